/*
 * Checks online sync end to end against a server fixture seeded before each test with one socket
 * manager whose first socket is on. synced() launches, saves the online settings and waits for the
 * first sync to fill the device list; tests then change the server and sync from the menu, by
 * pulling down or by the timer, or restart the process through Host. Results are read as text:
 * bars() describes each device bar by matching its images to asset bitmaps, rows() prints query
 * results from starter's database, and items() lists a ListView's entries. Native graphics mode
 * gives loaded bitmaps real pixels for sameAs to compare.
 */
package zalravik.energeniepowermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.streams.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.server.OnlineServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineSyncTest {
	OnlineServer server;

	@Before
	public void up() throws Exception {
		server = new OnlineServer().start(0);
		server.addAccount("anna", "secret1", "anna@example.org");
		server.addSocketManager("anna", 7, "Kitchen", 3);
		server.setSocket(7, 0, true);
	}

	@After
	public void down() {
		server.stop();
	}

	/** Each device bar: name, online icon, socket icons (file names without .png, "-" for none). */
	static String bars() throws Exception {
		StringBuilder s = new StringBuilder();
		ViewGroup list = (ViewGroup) main.mostCurrent._sv.getPanel().getObject();
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup bar = (ViewGroup) list.getChildAt(i);
			for (int v = 0; v < bar.getChildCount(); v++) {
				View c = bar.getChildAt(v);
				// The first child gets no leading space; any child that is not a TextView is taken
				// as an ImageView, giving lines such as "status Kitchen plug-connect plug".
				s.append(v == 0 ? "" : " ").append(c instanceof TextView ? ((TextView) c).getText() : image((ImageView) c));
			}
			s.append('\n');
		}
		return s.toString();
	}

	static String image(ImageView iv) throws Exception {
		// A view without a BitmapDrawable gives "-", and a bitmap equal to none of the listed
		// assets gives "?".
		Bitmap b = iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
		if (b == null)
			return "-";
		for (String n : new String[] {"status", "status-offline", "plug-connect", "plug-disconnect", "plug", "light-bulb--plus", "light-bulb-off"})
			if (b.sameAs((Bitmap) Common.LoadBitmap(File.getDirAssets(), n + ".png").getObject()))
				return n;
		return "?";
	}

	/** A new user sets up the account; the start sync brings the list. */
	Host synced() {
		Host h = Host.launch();
		h.setupOnline("anna", "secret1", server.baseUrl());
		// Waits for main to exist, the list to hold at least one bar and no sync to be running,
		// then lets 500 ms pass for what the sync's end triggers.
		h.waitUntil(() -> main.mostCurrent != null && main.mostCurrent._sv.getPanel().getNumberOfViews() > 0 && !inetsrv._syncing, 10000);
		h.advance(500);
		return h;
	}

	/** The sync in flight ends first: its answer would otherwise reach the next process. */
	static void restart(Host h) {
		h.waitUntil(() -> !inetsrv._syncing, 10000);
		h.advance(500);
		h.restart();
	}

	void waitForBars(Host h, String expected) {
		h.waitUntil(() -> {
			try {
				return bars().equals(expected);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, 10000);
	}

	@Test
	public void onlineSettingsAreKeptAndSetupIsAskedWhileAFieldIsEmpty() {
		Host h = Host.launch();
		// The first launch with nothing saved asks for setup.
		assertTrue(ShadowToast.showedToast("Setup the application."));
		h.setupOnline("anna", "secret1", server.baseUrl());
		ShadowToast.reset();
		restart(h);
		assertFalse(ShadowToast.showedToast("Setup the application."));
		h.menu("Online settings");
		settings s = (settings) h.current();
		assertEquals("anna", s._txtlogin.getText());
		assertEquals("secret1", s._txtpassword.getText());
		assertEquals(server.baseUrl(), s._txthost.getText());
		// Clearing the address alone and saving brings the setup prompt back after the next
		// restart.
		s._txthost.setText("");
		h.click("Save");
		restart(h);
		assertTrue(ShadowToast.showedToast("Setup the application."));
	}

	@Test
	public void syncFromTheMenuByPullingDownAndByTheTimerShowsTheDevices() throws Exception {
		server.addMeter("anna", 9, "Meter");
		server.addSample(9, System.currentTimeMillis(), 120);
		Host h = synced();
		// The change is on the server only, so the list shows the third socket on only after the
		// menu sync.
		server.setSocket(7, 2, true);
		h.menu("Sync");
		String meter = "status Meter light-bulb--plus - - -\n";
		waitForBars(h, "status Kitchen plug-connect plug-disconnect plug-connect plug\n" + meter);
		assertEquals(server.account("anna").login, server.lastRequest("DeviceInfo").get("Login"));
		server.setSocket(7, 1, true);
		View swipe = (View) main.mostCurrent._swipe.getObject();
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
		waitForBars(h, "status Kitchen plug-connect plug-connect plug-connect plug\n" + meter);
		// After 50 s the bar still shows the first socket on, so no timer sync has run yet; the
		// next 10 s and the wait must bring one that shows it off.
		server.setSocket(7, 0, false);
		h.advance(50000);
		assertTrue(bars().startsWith("status Kitchen plug-connect"));
		h.advance(10000);
		waitForBars(h, "status Kitchen plug-disconnect plug-connect plug-connect plug\n" + meter);
	}

	@Test
	public void aWrongPasswordWarnsTheUserAndTheLogAndKeepsTheList() throws Exception {
		Host h = synced();
		String list = bars();
		// The server now refuses the saved password, so the sync fails while the shown list stays
		// as it was.
		server.account("anna").password = "changed on the web";
		sync(h);
		assertTrue(ShadowToast.showedToast("WARNING: Wrong login or password"));
		assertEquals(list, bars());
		h.menu("Log");
		// Newest entry first, so index 0 holds the warning.
		assertTrue(items(logs.mostCurrent._lvlog).get(0).endsWith(": WARNING: Wrong login or password"));
		h.current().finish();
		h.settle();
		h.setupOnline("anna", "changed on the web", server.baseUrl());
		h.waitUntil(() -> rows("SELECT id FROM devices").equals("7|"), 10000);
	}

	@Test
	public void theLogListsWhatHappenedNewestFirstAndKeepsItAfterARestart() throws Exception {
		Host h = synced();
		h.menu("Log");
		List<String> log = items(logs.mostCurrent._lvlog);
		// The entry begins with a stamp such as "2020.01.31 12:34:56" and ends with the sync
		// message.
		assertTrue(log.get(0), log.get(0).matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d.*: Sync OK,s\\.time: .*"));
		assertTrue(log.get(log.size() - 1).endsWith(": App has just been started."));
		restart(h);
		h.menu("Log");
		List<String> after = items(logs.mostCurrent._lvlog);
		// After a restart the newest entry is the new start message, while every earlier entry is
		// still listed.
		assertTrue(after.get(0).endsWith(": App has just been started."));
		assertTrue(after.containsAll(log));
	}

	@Test
	public void theStatusScreenShowsTheLastSyncsMessages() throws Exception {
		Host h = synced();
		h.menu("Online settings");
		h.click("New account");
		h.menu("Status");
		List<String> st = items(status.mostCurrent._lvstatus);
		assertTrue(st.get(0), st.get(0).startsWith("Sync OK,s.time: "));
		assertTrue(st.contains("Synchronizing..."));
	}

	@Test
	public void exitStopsTheServicesSavesAndForgetsThePasswordWhenAsked() throws Exception {
		Host h = synced();
		h.menu("Online settings");
		((settings) h.current())._chkforgetpassword.setChecked(true);
		h.click("Save");
		// The sync started by Save ends before Exit, so its answer cannot arrive after the
		// services stop.
		h.waitUntil(() -> !inetsrv._syncing, 10000);
		h.menu("Exit");
		assertEquals(null, h.current());
		assertTrue(h.services.isEmpty());
		ShadowToast.reset();
		h.restart();
		// The login is kept after Exit, but the password is saved empty because the forget box was
		// checked.
		assertEquals("anna", main._user);
		assertEquals("", main._password);
		assertTrue(ShadowToast.showedToast("Setup the application."));
	}

	@Test
	public void theAnswerFillsTheTablesAndTheNextOneReplacesThem() throws Exception {
		server.addMeter("anna", 9, "Meter");
		server.addSample(9, System.currentTimeMillis() - 3600000, 100);
		server.addSample(9, System.currentTimeMillis(), 120);
		Host h = synced();
		assertEquals("7 1 Kitchen|9 3 Meter|", rows("SELECT id, type, name FROM devices ORDER BY id"));
		assertEquals("7 0 Socket 1 1|7 1 Socket 2 0|7 2 Socket 3 0|", rows("SELECT id, idx, name, s FROM sockets ORDER BY idx"));
		assertEquals("9 0 Power|9 1 Energy (day)|9 2 Energy (night)|", rows("SELECT id, idx, name FROM measures ORDER BY idx"));
		// The power row holds the newest sample, 120, and the other measure rows sum to 100, which
		// prints as "120 100" once the row marks are removed.
		assertEquals("120 100", rows("SELECT v, (SELECT sum(v) FROM measures WHERE idx > 0) FROM measures WHERE idx = 0").replace("|", ""));
		// Device 7 is removed and a newer zero sample added, so the next sync must drop Kitchen's
		// rows and show power 0; three measure rows in all means the old rows were replaced, not
		// added to.
		server.account("anna").devices.remove(7);
		server.addSample(9, System.currentTimeMillis() + 1, 0);
		sync(h);
		assertEquals("9 3 Meter|", rows("SELECT id, type, name FROM devices"));
		assertEquals("", rows("SELECT id FROM sockets"));
		assertEquals("9 0 Power 0|", rows("SELECT id, idx, name, v FROM measures WHERE idx = 0"));
		assertEquals("3", starter._database.ExecQuerySingleResult("SELECT count(*) FROM measures"));
		assertEquals("status Meter light-bulb-off - - -\n", bars());
	}

	@Test
	public void aDeviceIsOnlineWhileTheServerSawItLately() throws Exception {
		server.addSocketManager("anna", 8, "Garage", 2);
		server.setOffline(8, System.currentTimeMillis() - 3600000);
		Host h = synced();
		// Garage sorts before Kitchen; its last sighting an hour ago makes it offline, with online
		// 0.
		assertEquals("8 0|7 1|", rows("SELECT id, online FROM devices ORDER BY name"));
		assertTrue(bars().startsWith("status-offline Garage"));
		h.click("Garage");
		// The answer is queued before the tap so it handles the warning the tap opens on an
		// offline device.
		Host.answerNextDialog(android.content.DialogInterface.BUTTON_NEGATIVE);
		((device) h.current())._btnsocket.getObject().performClick();
		assertEquals("WARNING: impossible to switch", org.robolectric.Shadows.shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getTitle());
		server.setOnline(8);
		h.current().finish();
		h.settle();
		sync(h);
		assertEquals("8 1|7 1|", rows("SELECT id, online FROM devices ORDER BY name"));
		assertTrue(bars().startsWith("status Garage"));
	}

	void sync(Host h) {
		ShadowToast.reset();
		h.menu("Sync");
		h.waitUntil(() -> !inetsrv._syncing, 10000);
		h.advance(500);
	}

	static List<String> items(anywheresoftware.b4a.objects.ListViewWrapper lv) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getSize(); i++)
			out.add(String.valueOf(lv.getObject().getAdapter().getItem(i)));
		return out;
	}

	/**
	 * Joins each row's columns with spaces and ends the row with "|", so two rows read "a b|c d|"
	 * and no rows give ""; the cursor is closed when done.
	 */
	static String rows(String sql) {
		StringBuilder s = new StringBuilder();
		try (android.database.Cursor c = starter._database.ExecQuery(sql).getObject()) {
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++)
					s.append(i == 0 ? "" : " ").append(c.getString(i));
				s.append('|');
			}
		}
		return s.toString();
	}
}
