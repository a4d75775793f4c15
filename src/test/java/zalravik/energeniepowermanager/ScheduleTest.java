/*
 * Drives the socket-schedule screen of an online device against a local OnlineServer, with the
 * phone three hours east of UTC. Each test opens the second socket through the app's own screens
 * and waits for the "received OK" toast. It then reads rows and period spinners, or fills rows
 * through the date, time and seconds dialogs. Finally it checks what the server holds after
 * Upload, Download or Clear. Setup and teardown change the JVM default zone and the app's DateTime
 * zone field. Those two globals must be restored, or later tests run in the wrong zone.
 */
package zalravik.energeniepowermanager;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import anywheresoftware.b4a.keywords.DateTime;
import standin.server.OnlineServer;

/** The socket schedule of a server device, on a phone three hours east of UTC. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	/**
	 * Started fresh on a free port for each test and stopped in down.
	 */
	OnlineServer server;
	/**
	 * The JVM default zone from before the test, restored in down.
	 */
	TimeZone zone = TimeZone.getDefault();
	/**
	 * The DateTime class's private static zone as it was before up, so down can put it back.
	 */
	Object appZone;

	@Before
	public void up() throws Exception {
		// Read before SetTimeZone below; otherwise the value restored in down would be the test's
		// own +3 zone.
		appZone = zoneField().get(null);
		// Both the JVM default and DateTime are set, so that app and test agree on the +3 offset.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
		DateTime.SetTimeZone(3);
		server = new OnlineServer().start(0);
		server.addAccount("anna", "secret1", "anna@example.org");
		// Device 7 with four sockets; "Socket 2" in the app is index 1 of the server's socket
		// list.
		server.addSocketManager("anna", 7, "Kitchen", 4);
	}

	@After
	public void down() throws Exception {
		server.stop();
		TimeZone.setDefault(zone);
		zoneField().set(null, appZone);
	}

	/**
	 * Reflection opens the private static field; get and set use null because it belongs to the
	 * class.
	 */
	static Field zoneField() throws Exception {
		Field f = DateTime.class.getDeclaredField("zone");
		f.setAccessible(true);
		return f;
	}

	static OnlineServer.Item item(String utc, int state, int periodic) {
		OnlineServer.Item t = new OnlineServer.Item();
		// Accepts "yyyy-MM-dd HH:mm:ss" in UTC: the space becomes 'T' for LocalDateTime.parse.
		t.releaseTime = LocalDateTime.parse(utc.replace(' ', 'T'));
		t.timeStamp = t.releaseTime;
		t.state = state;
		t.periodic = periodic;
		return t;
	}

	/** From the app's start: online settings, sync, the device from the main list, the name of its second socket. */
	Host openSocket2() {
		Host h = Host.launch();
		h.setupOnline("anna", "secret1", server.baseUrl());
		h.menu("Sync");
		h.waitUntil(() -> main.mostCurrent != null && main.mostCurrent._sv.getPanel().getNumberOfViews() > 0, 10000);
		h.click("Kitchen");
		h.click("Socket 2");
		assertTrue(h.current() instanceof schedule);
		// The schedule is only filled once the server's reply has arrived.
		awaitToast(h, "Schedule: received OK");
		return h;
	}

	/** Waits for the toast that tells of the server's reply, then lets the screen reload. */
	static void awaitToast(Host h, String text) {
		h.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
		// Lets the screen finish reloading after the toast.
		h.advance(500);
		// The reset keeps a later wait for the same text from matching this toast.
		ShadowToast.reset();
	}

	static ViewGroup row(int i) throws Exception {
		return (ViewGroup) schedule.mostCurrent._listview._getpanel(i).getObject();
	}

	/** A row as shown: checked, state, date, time, period. */
	static String shown(int i) throws Exception {
		// Children by index: 0 enabled checkbox, 1 state spinner, 2 date label, 3 time label, 4
		// period spinner.
		ViewGroup r = row(i);
		return ((CheckBox) r.getChildAt(0)).isChecked() + " " + ((Spinner) r.getChildAt(1)).getSelectedItem() + " " + ((TextView) r.getChildAt(2)).getText()
				+ " " + ((TextView) r.getChildAt(3)).getText() + " " + ((Spinner) r.getChildAt(4)).getSelectedItem();
	}

	static String period() {
		schedule s = schedule.mostCurrent;
		return s._spdays.getSelectedItem() + "d " + s._sphours.getSelectedItem() + "h " + s._spminutes.getSelectedItem() + "m " + s._spseconds.getSelectedItem() + "s";
	}

	/** Answers the next modal dialogs in turn: each, once shown, gets its pickers set, then its positive button. */
	@SafeVarargs
	static void answer(Consumer<View>... steps) {
		// Must be called before the click that opens the first dialog: the check is posted to the
		// main looper and only runs afterwards. The dialog already showing is taken as the one to
		// skip.
		answer(ShadowDialog.getLatestDialog(), new ArrayList<>(List.of(steps)), 100);
	}

	static void answer(Dialog before, List<Consumer<View>> steps, int tries) {
		new Handler(Looper.getMainLooper()).post(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// A dialog counts as new only if it differs from the last one answered, is showing and
			// is no progress dialog. Otherwise the check is reposted, up to 100 times, and then
			// dropped without failing.
			if (d == before || !d.isShowing() || d instanceof ProgressDialog) {
				if (tries > 0)
					answer(before, steps, tries - 1);
				return;
			}
			// Each step is removed as it is used; the dialog just answered becomes the one to skip
			// while waiting for the next.
			steps.remove(0).accept(d.getWindow().getDecorView());
			((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			if (!steps.isEmpty())
				answer(d, steps, 100);
		});
	}

	/**
	 * Depth-first, parent before children; returns the first match or null.
	 */
	static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v))
			return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = find(((ViewGroup) v).getChildAt(i), c);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Sets row i with the date, time and number dialogs, then its state and period spinners. */
	static void setRow(Host h, int i, int y, int mo, int d, int hh, int mi, int ss, int state, int periodic) throws Exception {
		// mo is 1-based: 5 becomes May, month index 4, in DatePicker.
		answer(v -> find(v, DatePicker.class).updateDate(y, mo - 1, d));
		row(i).getChildAt(2).performClick();
		// The time label opens two dialogs in turn: hour and minute first, then seconds on a
		// NumberPicker.
		answer(v -> {
			find(v, TimePicker.class).setHour(hh);
			find(v, TimePicker.class).setMinute(mi);
		}, v -> find(v, NumberPicker.class).setValue(ss));
		row(i).getChildAt(3).performClick();
		((Spinner) row(i).getChildAt(1)).setSelection(state);
		((Spinner) row(i).getChildAt(4)).setSelection(periodic);
		h.settle();
	}

	/** The period row (label1 and the spinners under their captions) ends at the screen's bottom, one column per spinner. */
	static void assertPeriodRowFits() {
		schedule s = schedule.mostCurrent;
		// A tolerance of 2 px allows for rounding in the layout.
		assertEquals(s._activity.getHeight(), s._label1.getTop() + s._label1.getHeight(), 2);
		anywheresoftware.b4a.objects.SpinnerWrapper[] sp = {s._spdays, s._sphours, s._spminutes, s._spseconds};
		// Each spinner must start at or right of the previous one's right edge.
		for (int i = 1; i < sp.length; i++)
			assertTrue("spinner " + i + " overlaps the one before", sp[i].getLeft() >= sp[i - 1].getLeft() + sp[i - 1].getWidth());
		assertTrue(sp[3].getLeft() + sp[3].getWidth() <= s._activity.getWidth());
	}

	@Test
	@Config(qualifiers = "land")
	public void thePeriodRowFitsInLandscape() throws Exception {
		openSocket2();
		assertPeriodRowFits();
	}

	@Test
	public void openingShowsTheSocketsRowsAndLoop() throws Exception {
		OnlineServer.Socket k = server.device(7).sockets.get(1);
		k.items.add(item("2030-02-03 09:08:07", 1, 1));
		k.items.add(item("2030-01-04 22:00:00", 0, 0));
		k.loopSeconds = 93784;
		server.device(7).sockets.get(2).items.add(item("2030-03-03 03:03:03", 1, 0));
		Host h = openSocket2();
		// Rows are shown sorted by time in the +3 zone: the January item, added second, comes
		// first, and 22:00 UTC shows as 01:00 the next day.
		assertEquals("true Off 2030.01.05 01:00:00 Once", shown(0));
		assertEquals("true On 2030.02.03 12:08:07 Periodic", shown(1));
		// An empty row shows "Date" and "Time" placeholders, unchecked.
		assertEquals("false Off Date Time Once", shown(2));
		// 93784 s = 86400 + 2·3600 + 3·60 + 4, so 1d 2h 3m 4s.
		assertEquals("1d 2h 3m 4s", period());
		assertPeriodRowFits();
	}

	@Test
	public void uploadedRowsAreWhatTheServerHolds() throws Exception {
		Host h = openSocket2();
		setRow(h, 0, 2030, 5, 17, 6, 45, 30, 1, 1);
		setRow(h, 1, 2030, 5, 18, 21, 10, 5, 0, 0);
		schedule s = (schedule) h.current();
		// Index equals value here: index 30 shows "30d", as the check after Download confirms.
		s._spdays.setSelectedIndex(30);
		s._sphours.setSelectedIndex(2);
		s._spminutes.setSelectedIndex(3);
		s._spseconds.setSelectedIndex(4);
		h.menu("Upload");
		awaitToast(h, "Schedule: saved 2 items");
		OnlineServer.Socket k = server.device(7).sockets.get(1);
		assertEquals(2, k.items.size());
		// Local 06:45:30 is stored as 03:45:30 UTC.
		assertEquals("2030-05-17T03:45:30 1 1", k.items.get(0).releaseTime + " " + k.items.get(0).state + " " + k.items.get(0).periodic);
		assertEquals("2030-05-18T18:10:05 0 0", k.items.get(1).releaseTime + " " + k.items.get(1).state + " " + k.items.get(1).periodic);
		assertEquals(30 * 86400 + 2 * 3600 + 3 * 60 + 4, k.loopSeconds);
		h.menu("Download");
		awaitToast(h, "Schedule: received OK");
		assertEquals("true On 2030.05.17 06:45:30 Periodic", shown(0));
		assertEquals("true Off 2030.05.18 21:10:05 Once", shown(1));
		assertEquals("30d 2h 3m 4s", period());
	}

	@Test
	public void tickingAnUnsetRowIsRefused() throws Exception {
		Host h = openSocket2();
		// Only the date is set; time, state and period stay unset.
		answer(v -> find(v, DatePicker.class).updateDate(2030, 0, 2));
		row(0).getChildAt(2).performClick();
		row(0).getChildAt(0).performClick();
		h.settle();
		assertEquals("Set all in the line.", ShadowToast.getTextOfLatestToast());
		assertEquals("false Off 2030.01.02 Time Once", shown(0));
	}

	@Test
	public void clearEmptiesTheSocketsSchedule() throws Exception {
		OnlineServer.Socket k = server.device(7).sockets.get(1);
		k.items.add(item("2030-02-03 09:08:07", 1, 1));
		k.loopSeconds = 60;
		server.device(7).sockets.get(2).items.add(item("2030-03-03 03:03:03", 1, 0));
		Host h = openSocket2();
		assertEquals("true On 2030.02.03 12:08:07 Periodic", shown(0));
		// Confirms the dialog Clear opens, with nothing to set.
		answer(v -> {});
		h.menu("Clear");
		awaitToast(h, "Schedule: deleted");
		assertEquals(0, k.items.size());
		assertEquals(0, k.loopSeconds);
		// Only the opened socket is cleared; socket 3 keeps its item.
		assertEquals(1, server.device(7).sockets.get(2).items.size());
		assertEquals("false Off Date Time Once", shown(0));
		assertEquals("0d 0h 0m 0s", period());
	}

	@Test
	public void logOpensFromTheMenuAndBackShowsTheScheduleAgain() throws Exception {
		Host h = openSocket2();
		h.menu("Log");
		assertTrue(h.current() instanceof logs);
		assertTrue(Host.texts(h.current().getWindow().getDecorView()).toString().contains("Schedule: received OK"));
		h.current().onBackPressed();
		h.settle();
		assertTrue(h.current() instanceof schedule);
		// Coming back reloads the schedule from the server, so the toast appears again.
		awaitToast(h, "Schedule: received OK");
		assertTrue(row(0).isShown());
	}

	@Test
	public void gsmTimesParseBack() throws Exception {
		long t = 1905000123456L;
		String s = others._sec2time(null, t);
		assertEquals(8, s.length());
		// Parsing the 8-character string gives the time back cut to whole seconds: 1905000123456
		// becomes 1905000123000.
		assertEquals(t / 1000 * 1000, others._parsedatetime(null, s));
		assertEquals(93784000L, others._parsedatetime(null, others._sec2time(null, 93784000L)));
	}
}
