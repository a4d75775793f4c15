/*
 * Drives main's About and Add device menu paths, the starter service's error report and
 * connectivity broadcasts through Host, against a server fixture rebuilt for each test with one
 * account and one socket manager. Menu events that open dialogs are answered by runnables posted
 * to the main looper one after another, and button() notes each answered dialog's message in said
 * so tests can check it by position. Tests that need a signed-in app call online() first, which
 * launches and saves the online settings; the others launch with nothing set up.
 */
package zalravik.energeniepowermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.server.OnlineServer;

/** main's About and Add device (WiFi, LAN), starter's crash report and the connectivity changes. */
@RunWith(RobolectricTestRunner.class)
public class MainExtrasTest {
	OnlineServer server;
	Host h;
	/**
	 * Messages of the dialogs answered through button(), in answer order, so said.get(2) is the
	 * third such dialog in the test.
	 */
	final List<String> said = new ArrayList<>();

	@Before
	public void up() throws Exception {
		server = new OnlineServer().start(0);
		server.addAccount("anna", "secret1", "anna@example.org");
		server.addSocketManager("anna", 7, "Kitchen", 4);
	}

	@After
	public void down() {
		server.stop();
	}

	/** Taps a menu item whose event is raised later (from the UI queue), then answers the dialogs it opens, one after the other. */
	static void menu(Host h, String title, Runnable... answers) {
		// The chain starts from the runnable Host.menu runs after the click, so the first answer
		// is posted to the main looper and runs when Host.menu settles.
		h.menu(title, () -> chain(answers, 0));
	}

	/**
	 * Posts s[i] and posts s[i + 1] only after s[i] has run, so each answer runs in a later looper
	 * pass, after the dialog the previous answer led to has opened; i equal to s.length ends the
	 * chain, and an empty array posts nothing.
	 */
	static void chain(Runnable[] s, int i) {
		if (i < s.length)
			new Handler(Looper.getMainLooper()).post(() -> {
				s[i].run();
				chain(s, i + 1);
			});
	}

	static Runnable item(int i) {
		// Taps list position i of the newest dialog, passing i as the item id too.
		return () -> ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
	}

	/** Notes the dialog's message and taps its button. */
	Runnable button(int which) {
		// The message is read before the tap, since the tap can lead to the next dialog and change
		// what getLatestDialog returns.
		return () -> {
			said.add(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		};
	}

	void online() {
		h = Host.launch();
		h.setupOnline("anna", "secret1", server.baseUrl());
	}

	@Test
	public void aboutShowsTheLabelAndVersionOfTheManifest() throws Exception {
		h = Host.launch();
		// One second of the clock lets the start-up work finish before the menu is used.
		h.advance(1000);
		h.menu("About");
		PackageManager pm = h.app.getPackageManager();
		String label = pm.getApplicationInfo(h.app.getPackageName(), 0).loadLabel(pm).toString();
		String version = pm.getPackageInfo(h.app.getPackageName(), 0).versionName;
		assertTrue(h.current() instanceof about);
		assertEquals(label + " v." + version, ((about) h.current())._label1.getText());
	}

	@Test
	public void wifiDeviceWithoutTheWizard() {
		h = Host.launch();
		h.advance(1000);
		// With no wizard package installed, the positive answer to the WiFi choice sends a VIEW
		// intent to another app, which Host keeps in external.
		menu(h, "Add device", item(1), button(DialogInterface.BUTTON_POSITIVE));
		Intent store = h.external.get(h.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains("energenie.setup"));
		// Second pass: the negative answer leads to another dialog, and its message is said index
		// 2, after index 0 from the first pass and index 1 from this negative answer; its positive
		// answer opens the WiFi settings and starts serv.
		menu(h, "Add device", item(1), button(DialogInterface.BUTTON_NEGATIVE), button(DialogInterface.BUTTON_POSITIVE));
		assertTrue(said.get(2).contains("connect to the WiFi network of the device manually"));
		assertEquals(Settings.ACTION_WIFI_SETTINGS, h.external.get(h.external.size() - 1).getAction());
		assertTrue(h.isRunning(serv.class));
		// The WiFi joined answers nothing (the probe has no target): one warning, not one every 3 s.
		String wrong = "Selected connection is wrong: select another WiFi or reset the device firstly";
		network(NetworkInfo.State.CONNECTED);
		h.advance(4000);
		assertTrue(ShadowToast.showedToast(wrong));
		// Clearing the toast record makes the next check see only toasts shown during the
		// following 7 s.
		ShadowToast.reset();
		h.advance(7000);
		assertFalse(ShadowToast.showedToast(wrong));
	}

	@Test
	public void theWizardIsStartedAndEachResultIsReported() throws Exception {
		PackageInfo wizard = new PackageInfo();
		wizard.packageName = "energenie.setup";
		online();
		// The wizard package is installed after online(), so the app finds it when Add device is
		// next tapped.
		shadowOf(h.app.getPackageManager()).installPackage(wizard);
		Runnable ok = button(DialogInterface.BUTTON_POSITIVE);
		menu(h, "Add device", item(1), ok);
		// peek reads the intent started for a result without removing it, so it can be handed back
		// later through receiveResult.
		Intent started = shadowOf(h.current()).peekNextStartedActivityForResult().intent;
		assertEquals("energenie.setup", started.getComponent().getPackageName());
		assertEquals("anna", started.getStringExtra("login"));
		assertNotEquals("secret1", started.getStringExtra("password"));
		// The password extra is not the plain text, and cr._ciphertext with 1 turns it back into
		// the saved password.
		assertEquals("secret1", cr._ciphertext(null, started.getStringExtra("password"), 1));
		// The new device exists on the server before the result arrives, so the sync the result
		// starts can bring Plug into the list.
		server.addSocketManager("anna", 9, "Plug", 1);
		chain(new Runnable[] {ok}, 0);
		shadowOf(h.current()).receiveResult(started, Activity.RESULT_OK, null);
		h.settle();
		// said index 0 is the dialog answered at the first Add device; index 1 is the one raised
		// by the OK result.
		assertTrue(said.get(1).startsWith("It has been registered") && ShadowToast.showedToast("Syncronization after Energenie Wizard..."));
		h.waitUntil(() -> Host.find(h.current().getWindow().getDecorView(), "Plug") != null, 10000);
		HashSet<String> messages = new HashSet<>();
		// Each code must add exactly one log entry with the prefix, and the set rejects text seen
		// for an earlier code, so every code needs its own message.
		for (String code : new String[] {"0", "3", "10", "-1", "-2", "-4", "-10", "-11"}) {
			menu(h, "Add device", item(1), ok);
			// The map of the last DeviceInfo request is kept so that a later request is seen as a
			// different object.
			Map<String, String> last = server.lastRequest("DeviceInfo");
			shadowOf(h.current()).receiveResult(started, Activity.RESULT_FIRST_USER, new Intent().putExtra("registerCode", code));
			h.waitUntil(() -> server.lastRequest("DeviceInfo") != last, 10000);
			List<String> added = new ArrayList<>();
			for (Object v : logs._logentries.getObject().values())
				if (String.valueOf(v).startsWith("New EG-PM1W device: ") && messages.add(String.valueOf(v)))
					added.add(String.valueOf(v));
			assertEquals(code, 1, added.size());
			// substring(20) drops the 20-character prefix "New EG-PM1W device: ", leaving the text
			// the toast must show.
			assertTrue(ShadowToast.showedToast(added.get(0).substring(20)));
		}
	}

	@Test
	public void lanDeviceGetsTheTip() {
		h = Host.launch();
		h.advance(1000);
		menu(h, "Add device", item(2), button(DialogInterface.BUTTON_POSITIVE));
		assertTrue(said.get(0).contains("register the device on your account"));
	}

	@Test
	public void aCrashIsReportedByEmail() {
		h = Host.launch();
		h.advance(1000);
		// The first log entry is read before the error, so the mail body is checked for log
		// content as well as device data.
		String entry = String.valueOf(logs._logentries.GetValueAt(0));
		starter.processBA.raiseEvent(null, "application_error", new IllegalStateException("boom"), "java.lang.IllegalStateException: boom at main");
		h.settle();
		Intent mail = h.external.get(h.external.size() - 1);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("Model=") && body.contains("SdkVersion=") && body.contains("IllegalStateException: boom at main")
				&& body.contains(entry));
	}

	/**
	 * Sets the same WiFi NetworkInfo as the active network and as the broadcast extra, so code
	 * reading either sees one state, then settles so receivers run.
	 */
	void network(NetworkInfo.State state) {
		NetworkInfo ni = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
		shadowOf((ConnectivityManager) h.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ni);
		h.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ni));
		h.settle();
	}

	@Test
	public void connectivityLostAndBack() {
		online();
		h.waitUntil(() -> Host.find(h.current().getWindow().getDecorView(), "Kitchen") != null, 10000);
		Map<String, String> last = server.lastRequest("DeviceInfo");
		network(NetworkInfo.State.DISCONNECTED);
		assertTrue(logs._logentries.getObject().containsValue("Check Internet connection..."));
		assertEquals("Check Internet connection...", others._statuses.Get(others._statuses.getSize() - 1));
		View swipe = (View) main.mostCurrent._swipe.getObject();
		// A down at y 100 and a move to y 400 ten milliseconds later drag 300 px, which acts as a
		// pull-down on the swipe view.
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
		h.settle();
		assertFalse("pulled down offline: the indicator stops", main.mostCurrent._swipe.getRefreshing());
		assertTrue(swipe.isEnabled());
		network(NetworkInfo.State.CONNECTED);
		assertTrue(logs._logentries.getObject().containsValue("Internet OK"));
		// Coming back online must bring a new DeviceInfo request, seen as a map other than the one
		// kept before the loss.
		h.waitUntil(() -> server.lastRequest("DeviceInfo") != last, 10000);
	}
}
