/*
 * Covers creating an account from the settings screen's New account button against a server
 * fixture: a full sign-up followed by a sync, a login the server already holds, missing required
 * fields, the page spinner with back navigation, and a stopped server. openNewAccount reaches
 * newacc with the server address typed but not saved, and fill and pick write straight into the
 * views of newacc.mostCurrent. Results are read from the server's stored accounts and requests and
 * from main's static user and password fields.
 */
package zalravik.energeniepowermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.OnlineServer;

@RunWith(RobolectricTestRunner.class)
public class NewAccountTest {
	// its payload's Base64 holds "+", "/" and "=", sent as "plus", "slash" and "equal"
	static final String LOGIN = "bob";
	OnlineServer server;
	Host h;

	@Before
	public void up() throws Exception {
		server = new OnlineServer().start(0);
		server.addAccount("anna", "secret1", "anna@example.org");
	}

	@After
	public void down() {
		server.stop();
	}

	/** A new user: Online settings from main's menu, the server address, "New account". */
	void openNewAccount() {
		h = Host.launch();
		h.menu("Online settings");
		((settings) h.current())._txthost.setText(server.baseUrl());
		h.click("New account");
		assertTrue(h.current() instanceof newacc);
	}

	void fill(String login, String password, String email) {
		newacc.mostCurrent._txtlogin.setText(login);
		newacc.mostCurrent._txtpass.setText(password);
		newacc.mostCurrent._txtemail.setText(email);
	}

	static void pick(anywheresoftware.b4a.objects.SpinnerWrapper s, String item) {
		((Spinner) s.getObject()).setSelection(s.IndexOf(item));
	}

	/**
	 * A down then an up of BACK, as a real key press sends, followed by settle so the finish and
	 * the return to the previous screen take place.
	 */
	void back() {
		h.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		h.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		h.settle();
	}

	@Test
	public void newUserCreatesAnAccountAndSyncsWithIt() {
		openNewAccount();
		fill(LOGIN, "pass_1", "bob@example.org");
		pick(newacc.mostCurrent._spcountry, "Germany");
		h.click("Create the account");
		h.waitUntil(() -> h.current() instanceof settings, 10000);
		String payload = server.lastRequest("register").get("login");
		assertTrue(payload, payload.contains("plus") && payload.contains("slash") && payload.contains("equal"));
		OnlineServer.Account a = server.account(LOGIN);
		assertEquals("pass_1", a.password);
		assertEquals("bob@example.org", a.email);
		assertEquals("DE", a.profile.get("country"));
		// The new credentials are already in main's static fields and in the settings login field
		// before Save is tapped.
		assertEquals(LOGIN, main._user);
		assertEquals("pass_1", main._password);
		assertEquals(LOGIN, ((settings) h.current())._txtlogin.getText());
		h.click("Save");
		h.menu("Sync");
		h.waitUntil(() -> others._statuses.getSize() > 0 && String.valueOf(others._statuses.Get(others._statuses.getSize() - 1)).startsWith("Sync OK"), 10000);
		assertEquals(LOGIN, server.lastRequest("DeviceInfo").get("Login"));
	}

	@Test
	public void aLoginTheServerHoldsIsRefused() {
		h = Host.launch();
		h.setupOnline("anna", "secret1", server.baseUrl());
		h.menu("Online settings");
		h.click("New account");
		fill("anna", "other22", "anna2@example.org");
		h.click("Create the account");
		h.waitUntil(() -> "WARNING: This login name already exists. Try another.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
		assertTrue(h.current() instanceof newacc);
		// A refused sign-up changes neither the app's credentials nor the server's password.
		assertEquals("anna", main._user);
		assertEquals("secret1", main._password);
		assertEquals("secret1", server.account("anna").password);
	}

	@Test
	public void requiredDataMissingSendsNothing() {
		openNewAccount();
		// An e-mail of five characters counts as missing required data, just as an empty login
		// does below.
		fill(LOGIN, "pass_1", "b@e.o");
		h.click("Create the account");
		assertEquals("Fill the required data in.", ShadowToast.getTextOfLatestToast());
		fill("", "pass_1", "bob@example.org");
		// Resetting makes the second check see only a toast raised by the second tap.
		ShadowToast.reset();
		h.click("Create the account");
		assertEquals("Fill the required data in.", ShadowToast.getTextOfLatestToast());
		// A second of the clock gives any request time to reach the server before checking that
		// none arrived.
		h.advance(1000);
		assertNull(server.lastRequest("register"));
		assertTrue(h.current() instanceof newacc);
	}

	@Test
	public void pagesLogAndStatus() {
		openNewAccount();
		newacc n = newacc.mostCurrent;
		View[][] pages = {{n._txtlogin.getObject(), n._txtemail.getObject()}, {n._txtppm1.getObject(), n._spcurrency.getObject()},
				{n._txttimezone.getObject(), n._chknews.getObject()}, {n._txtfname.getObject(), n._spcountry.getObject()}};
		String[] names = {"Required", "Options", "Preferences", "Account ID"};
		// Pages are picked from last to first, so each pick moves a different panel to the front,
		// and each page's views must sit in that panel.
		for (int i = 3; i >= 0; i--) {
			pick(n._sppages, names[i]);
			for (View v : pages[i])
				assertSame(v.getParent(), front());
		}
		// The country count is kept to check that leaving for Log and Status and coming back
		// leaves the spinner's item count unchanged.
		int countries = n._spcountry.getSize();
		h.menu("Log");
		assertTrue(h.current() instanceof logs);
		back();
		h.menu("Status");
		assertTrue(h.current() instanceof status);
		back();
		assertTrue(h.current() instanceof newacc);
		assertEquals(countries, n._spcountry.getSize());
		// The third back leaves newacc without registering, which the toast reports.
		back();
		assertEquals("No registration is finished.", ShadowToast.getTextOfLatestToast());
		assertTrue(h.current() instanceof settings);
	}

	@Test
	public void noServerNoAccount() {
		openNewAccount();
		// The server stops after newacc is open, so only the sign-up request finds no server.
		server.stop();
		fill(LOGIN, "pass_1", "bob@example.org");
		h.click("Create the account");
		h.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("WARNING: No internet or server connection !"), 10000);
		assertTrue(h.current() instanceof newacc);
		assertEquals("", main._user);
	}

	/** The page panel drawn over the others. */
	static View front() {
		// Walks the root's children in drawing order and keeps the last one that is one of the
		// four page panels; later children draw over earlier ones, so that one is in front.
		// Returns null if no page panel is a child.
		newacc n = newacc.mostCurrent;
		ViewGroup root = (ViewGroup) n._pnl1.getObject().getParent();
		View top = null;
		for (int i = 0; i < root.getChildCount(); i++)
			for (anywheresoftware.b4a.objects.PanelWrapper p : new anywheresoftware.b4a.objects.PanelWrapper[] {n._pnl1, n._pnl2, n._pnl3, n._pnl4})
				if (root.getChildAt(i) == p.getObject())
					top = root.getChildAt(i);
		return top;
	}
}
