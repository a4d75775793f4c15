/*
 * Drives the device screen of the app against an OnlineServer run inside the test, seeded before
 * each test with one account and a three-socket manager. Each test opens a device the way a new
 * user would: launch, set up the online account, sync, then tap the device's name on the main
 * list. The helpers turn the screen into plain strings, one per row of the info and sockets lists
 * and one per socket bar, so the assertions compare text. The switching tests check three things:
 * the bar shown, the last SwitchCommand request the server received, and the app's log entries.
 */
package zalravik.energeniepowermanager;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import anywheresoftware.b4a.objects.ListViewWrapper;
import standin.server.OnlineServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreenTest {
	OnlineServer server;
	Host h;

	/**
	 * Every test starts from manager 7, Kitchen, with three sockets, of which only the third is
	 * on: setSocket takes a zero-based index, shown as Socket 3.
	 */
	@Before
	public void up() throws Exception {
		server = new OnlineServer().start(0);
		server.addAccount("anna", "secret1", "anna@example.org");
		OnlineServer.Device d = server.addSocketManager("anna", 7, "Kitchen", 3);
		d.eip = "203.0.113.5";
		d.iip = "192.168.1.20";
		d.mac = "00:11:22:33:44:55";
		server.setSocket(7, 2, true);
	}

	@After
	public void down() {
		server.stop();
	}

	/** A new user sets up the online account, syncs, and taps the device's name on the main list. */
	device open(String name) {
		h = Host.launch();
		h.setupOnline("anna", "secret1", server.baseUrl());
		h.menu("Sync");
		// Sync completes asynchronously, so the test polls up to 10000 ms for the name in the
		// current window before tapping it.
		h.waitUntil(() -> Host.find(h.current().getWindow().getDecorView(), name) != null, 10000);
		h.click(name);
		assertTrue(h.current() instanceof device);
		return (device) h.current();
	}

	/**
	 * Turns each adapter row into one string by joining its texts with " | ", e.g. "Power, W: 250
	 * | Tap for the chart"; getView gets no recycled view, so every row is built anew.
	 */
	static List<String> rows(ListViewWrapper w) {
		ListView lv = w.getObject();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(String.join(" | ", Host.texts(lv.getAdapter().getView(i, null, lv))));
		return out;
	}

	/** The socket bars: name and button of each row. */
	static List<String> bars() {
		List<String> out = new ArrayList<>();
		ViewGroup p = device.mostCurrent._sv.getPanel().getObject();
		for (int i = 0; i < p.getChildCount(); i++) {
			Button b = button(i);
			// Each entry is the bar's first text, then " wait" while its button is disabled, then
			// on, off or ? from the button's background image, e.g. "Socket 1 wait on" right after
			// a tap.
			out.add(Host.texts(p.getChildAt(i)).get(0) + (b.isEnabled() ? "" : " wait") + (shows(b, "on-switch.png") ? " on" : shows(b, "off-switch.png") ? " off" : " ?"));
		}
		return out;
	}

	/**
	 * Returns the first Button child of bar i and fails the test with an AssertionError if the bar
	 * has none.
	 */
	static Button button(int i) {
		ViewGroup bar = (ViewGroup) device.mostCurrent._sv.getPanel().getObject().getChildAt(i);
		for (int k = 0; k < bar.getChildCount(); k++)
			if (bar.getChildAt(k) instanceof Button)
				return (Button) bar.getChildAt(k);
		throw new AssertionError("no button in bar " + i);
	}

	/**
	 * Compares the button's background bitmap pixel by pixel with the named asset decoded from the
	 * device screen's assets; an asset that cannot be opened fails the test as a RuntimeException.
	 */
	static boolean shows(Button b, String image) {
		try {
			Bitmap want = BitmapFactory.decodeStream(device.mostCurrent.getAssets().open(image));
			return ((BitmapDrawable) b.getBackground()).getBitmap().sameAs(want);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	static String log() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < logs._logentries.getSize(); i++)
			s.append(logs._logentries.GetValueAt(i)).append('\n');
		return s.toString();
	}

	/** Answers the next modal dialog with `which` and returns its message. */
	static StringBuilder answer(int which) {
		// The message is filled in later on the main looper, so the caller reads the returned
		// builder only after the action that shows the dialog has run.
		StringBuilder msg = new StringBuilder();
		new Handler(Looper.getMainLooper()).post(() -> {
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			msg.append(((TextView) d.findViewById(android.R.id.message)).getText());
			d.getButton(which).performClick();
		});
		return msg;
	}

	/**
	 * Taps the button, waits up to 15000 ms for its bar to read shown, then checks the switch flag
	 * and the last SwitchCommand request; the server numbers sockets from 1, so socket 1 with
	 * command on must arrive as "7 2 on".
	 */
	void tapAndConfirm(int socket, String command, String shown) {
		button(socket).performClick();
		h.settle();
		h.waitUntil(() -> bars().get(socket).equals(shown), 15000);
		assertTrue(inetsrv._switched);
		java.util.Map<String, String> r = server.lastRequest("SwitchCommand");
		assertEquals("7 " + (socket + 1) + " " + command, r.get("DeviceId") + " " + r.get("SocketId") + " " + r.get("SwitchCommand"));
	}

	@Test
	public void showsInformationAndSockets() {
		device d = open("Kitchen");
		assertEquals("Kitchen", d._lblcurrentdevicename.getText());
		List<String> info = rows(d._lvinfo);
		assertEquals(4, info.size());
		// Only the yyyy.MM.dd HH:mm:ss shape of the last-seen time is checked, not its value.
		assertTrue(info.get(0), info.get(0).matches("Last time seen: \\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("External IP: 203.0.113.5 | Tap for web-interface", info.get(1));
		assertEquals("MAC address: 00:11:22:33:44:55", info.get(2));
		assertEquals("Internal IP: 192.168.1.20 | Tap for web-interface", info.get(3));
		assertEquals(List.of("Socket 1 off", "Socket 2 off", "Socket 3 on"), bars());
	}

	@Test
	public void switchesASocketThroughTheServerAndBack() {
		open("Kitchen");
		tapAndConfirm(1, "on", "Socket 2 on");
		assertTrue(server.device(7).sockets.get(1).on);
		assertTrue(log(), log().contains("Switching ON requested, dev.: Kitchen, id: 7, socket: 2"));
		tapAndConfirm(1, "off", "Socket 2 off");
		assertFalse(server.device(7).sockets.get(1).on);
		assertTrue(log(), log().contains("Switching OFF requested, dev.: Kitchen, id: 7, socket: 2"));
		assertEquals(List.of("Socket 1 off", "Socket 2 off", "Socket 3 on"), bars());
	}

	@Test
	public void aStateTheServerDoesNotChangeIsShownAgainAfterTheLastPoll() {
		open("Kitchen");
		// Right after the tap the bar shows the requested state with its button disabled until the
		// app learns the outcome.
		button(0).performClick();
		h.settle();
		assertEquals("Socket 1 wait on", bars().get(0));
		h.waitUntil(() -> server.lastRequest("SwitchCommand") != null, 10000);
		server.setSocket(7, 0, false); // the device did not follow
		// Once the app stops waiting for a change the server never made, the bar must show off
		// again and the switch flag, current socket and wait timer must all be cleared.
		h.waitUntil(() -> bars().get(0).equals("Socket 1 off"), 20000);
		assertFalse(inetsrv._switched);
		assertEquals("", device.currentSocket);
		assertFalse(inetsrv._waittimer.getEnabled());
		server.device(7).sockets.get(0).name = "Lamp"; // a later sync still refreshes the screen
		h.menu("Sync");
		h.waitUntil(() -> bars().get(0).equals("Lamp off"), 10000);
	}

	@Test
	public void aSwitchTheServerRefusesIsWarnedAndTheStateShownAgain() {
		open("Kitchen");
		// The server is set offline with the current time after the screen has opened; the test
		// expects the refused switch to be logged as a warning and the bar to return to off within
		// 20000 ms.
		server.setOffline(7, System.currentTimeMillis());
		button(0).performClick();
		h.settle();
		h.waitUntil(() -> bars().get(0).equals("Socket 1 off"), 20000);
		assertTrue(log(), log().contains("WARNING: Device is offline"));
		assertFalse(server.device(7).sockets.get(0).on);
	}

	@Test
	public void anOfflineDeviceOffersARecheckAndSendsNothing() {
		// Offline since one hour ago (3600000 ms) before the screen opens: the tap must raise a
		// re-check question instead of switching, and answering yes opens the log screen.
		server.setOffline(7, System.currentTimeMillis() - 3600000);
		open("Kitchen");
		// Queued before the tap so the posted answer is waiting when the dialog appears.
		StringBuilder msg = answer(DialogInterface.BUTTON_POSITIVE);
		button(0).performClick();
		h.settle();
		assertEquals("Device Kitchen looks to be offline. Re-check device status ?", msg.toString());
		assertTrue(h.current() instanceof logs);
		h.advance(2000);
		assertNull(server.lastRequest("SwitchCommand"));
	}

	@Test
	public void externalIpRowOpensTheBrowser() {
		device d = open("Kitchen");
		d._lvinfo.getObject().performItemClick(null, 1, 1);
		h.settle();
		Intent i = h.external.get(h.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://203.0.113.5", i.getDataString());
	}

	@Test
	public void meterShowsPowerAndEnergy() {
		// Meter 9 gets samples of 100, 100 and 250 W taken two hours ago, one hour ago and now.
		server.addMeter("anna", 9, "Hall meter");
		long t = System.currentTimeMillis() - 7200000;
		server.addSample(9, t, 100);
		server.addSample(9, t + 3600000, 100);
		server.addSample(9, t + 7200000, 250);
		device d = open("Hall meter");
		List<String> r = rows(d._lvsockets);
		assertEquals(3, r.size());
		assertEquals("Power, W: 250 | Tap for the chart", r.get(0));
		double wh = 0;
		for (int i = 1; i < 3; i++) {
			assertTrue(r.get(i), r.get(i).matches("Energy \\((day|night)\\), Wh: [\\d.]+ \\| Tap for the chart"));
			wh += Double.parseDouble(r.get(i).replaceAll(".*Wh: ([\\d.]+).*", "$1"));
		}
		// Day and night energies must sum to 200 Wh, which matches 100 W held over each of the two
		// hours; averaging both ends of each hour would give 100 + 175 = 275 instead.
		assertEquals(200, wh, 0.01);
	}

	@Test
	public void longTapMakesTheWidgetsSocketAcrossARestart() {
		open("Kitchen");
		// Long tap on the third socket picks it for the widget; after a restart the widget data
		// must still name device 7, index 2, Socket 3 and state "1", the socket seeded on.
		button(2).performLongClick();
		h.settle();
		assertEquals("Socket is set for the widget.", ShadowToast.getTextOfLatestToast());
		h.restart();
		h.advance(1000);
		assertEquals(7, inetsrv._widgetdata.widgDevice.id);
		assertEquals(2, inetsrv._widgetdata.widgIdx);
		assertEquals("Socket 3", inetsrv._widgetdata.widgSocket.name);
		assertEquals("1", inetsrv._widgetdata.widgSocket.S);
	}

	@Test
	public void longTapOnASocketOfAManagerThatAlsoMeasures() {
		// A METERED_MANAGER device: its sockets list starts with a power row, yet its socket bars
		// still accept the long tap.
		server.addSocketManager("anna", 9, "Plug meter", 2).type = OnlineServer.METERED_MANAGER;
		server.addSample(9, System.currentTimeMillis(), 60);
		server.setSocket(9, 1, true);
		device d = open("Plug meter");
		assertEquals("Power, W: 60 | Tap for the chart", rows(d._lvsockets).get(0));
		button(1).performLongClick();
		h.settle();
		assertEquals("Socket is set for the widget.", ShadowToast.getTextOfLatestToast());
		assertEquals("Socket 2 1", inetsrv._widgetdata.widgSocket.name + " " + inetsrv._widgetdata.widgSocket.S);
	}

	@Test
	public void syncAndLogFromTheMenu() {
		open("Kitchen");
		// Renamed on the server after the screen is open, so only the menu sync can bring Lamp
		// onto the bar.
		server.device(7).sockets.get(0).name = "Lamp";
		h.menu("Sync");
		h.waitUntil(() -> bars().get(0).equals("Lamp off"), 10000);
		h.menu("Log");
		assertTrue(h.current() instanceof logs);
	}
}
