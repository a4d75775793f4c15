/*
 * Covers the set-up screens of a registered SMS device: clock and sensor setup, socket schedules,
 * sensor events, power-loss recovery and time-zone change. up() registers Garage, grants both SMS
 * permissions and opens its device screen, so every test begins there; down() restores the default
 * time zone and DateTime's zone field, which the time-zone test changes. Dialog answers are posted
 * ahead of the action that shows the dialog and poll until it appears. Results are read from the
 * SMS texts the GsmDevice received, its fields, database queries and the text on screen.
 */
package zalravik.energeniepowermanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.SpinnerWrapper;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.device.GsmDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GsmDevice.Radio.class)
public class GsmSetupTest {
	static final String TEL = "+447700900123", PASS = "Pw123456";
	static final int SEND = DialogInterface.BUTTON_POSITIVE, CANCEL = DialogInterface.BUTTON_NEUTRAL;
	/**
	 * Shared by all pending answer calls, so answers queued together each take a different dialog,
	 * in the order they were queued.
	 */
	static final Set<Dialog> answered = new HashSet<>();
	final TimeZone zone = TimeZone.getDefault();
	Object appZone;
	GsmDevice dev;
	Host h;

	@Before
	public void up() {
		// Saved so down() can restore it after the time-zone test and later tests see the original
		// zone.
		appZone = ReflectionHelpers.getStaticField(DateTime.class, "zone");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		dev = new GsmDevice(TEL, PASS);
		h = Host.launch();
		h.menu("Add device", () -> Host.chooseNextListItem(0));
		gsmdevice g = (gsmdevice) h.current();
		g._txtname.setText("Garage");
		g._txttel.setText(TEL);
		g._txtpass.setText(PASS);
		h.click("Save and register");
		h.advance(1500);
		shadowOf(h.app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS);
		tap("Garage");
	}

	@After
	public void down() {
		TimeZone.setDefault(zone);
		ReflectionHelpers.setStaticField(DateTime.class, "zone", appZone);
	}

	/** Runs a on the next modal dialog: looks at once a few times (its modal loop would stop the clock), then each ms. */
	static void answer(Consumer<AlertDialog> a) {
		Dialog before = ShadowDialog.getLatestDialog();
		Handler hd = new Handler(Looper.getMainLooper());
		hd.post(new Runnable() {
			// Gives up 20000 ms after posting; at and n track how many runs in a row happened at
			// the same uptime.
			long at, end = SystemClock.uptimeMillis() + 20000;
			int n;

			public void run() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Takes only a new, showing AlertDialog that is not a progress dialog and not yet
				// answered; answered.add both checks and claims it.
				if (d != before && d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() && answered.add(d))
					a.accept((AlertDialog) d);
				else if (SystemClock.uptimeMillis() < end) {
					// Reposts with no delay while fewer than 20 runs in a row saw the same uptime,
					// then with 1 ms, so the 21st run at one instant waits for the clock to move.
					n = at == SystemClock.uptimeMillis() ? n + 1 : 0;
					at = SystemClock.uptimeMillis();
					hd.postDelayed(this, n < 20 ? 0 : 1);
				}
			}
		});
	}

	/**
	 * Queues one answer per button, so press(SEND, CANCEL) clicks send on the next dialog and
	 * cancel on the one after it.
	 */
	static void press(int... buttons) {
		for (int b : buttons)
			answer(d -> d.getButton(b).performClick());
	}

	void back() {
		h.current().finish();
		h.advance(500);
	}

	void tap(String text) {
		Host.find(h.current().getWindow().getDecorView(), text).performClick();
		h.advance(1000);
	}

	/** Opens a socket's schedule, declining the download it offers on opening. */
	void openSchedule(String socket) {
		press(CANCEL);
		tap(socket);
	}

	/** The screens in the back stack, sorted. */
	String opened() {
		return h.stack.stream().map(c -> c.get().getClass().getSimpleName()).sorted().collect(Collectors.toList()).toString();
	}

	String q(String sql) {
		return starter._database.ExecQuerySingleResult(sql);
	}

	/**
	 * All texts of the current window joined with |, so one contains check can cover a run of
	 * adjacent labels.
	 */
	String shown() {
		return String.join("|", Host.texts(h.current().getWindow().getDecorView()));
	}

	String log() {
		return logs._logentries.getObject().toString();
	}

	String notifications() {
		String r = "";
		for (Notification n : shadowOf((NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			r += n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\n";
		return r;
	}

	String last() {
		return dev.received.get(dev.received.size() - 1);
	}

	/** "Device setup" on the device screen: the clock (ticked while unknown), temperature on, 5..35 °C. */
	void setUpDevice() {
		h.menu("Device setup");
		gsmsensors g = (gsmsensors) h.current();
		g._chktemp.setChecked(true);
		g._txttmin.setText("5");
		g._txttmax.setText("35");
		h.click("Send to device");
		h.advance(6000);
	}

	/** Fills row i of the schedule through its date, time and seconds dialogs (January 2027) and its two spinners. */
	void row(int i, int day, int hour, int min, int sec, int state, int periodic) throws Exception {
		// The row panel holds the state spinner at child 1, date at 2, time at 3 and the periodic
		// spinner at 4.
		ViewGroup r = (ViewGroup) schedule.mostCurrent._listview._getpanel(i).getObject();
		answer(d -> {
			((DatePicker) shadowOf(d).getView()).updateDate(2027, 0, day);
			d.getButton(SEND).performClick();
		});
		r.getChildAt(2).performClick();
		// The time tap raises two dialogs in turn, hour and minute first, then seconds; both
		// answers are queued before the tap.
		answer(d -> {
			((TimePicker) shadowOf(d).getView()).setHour(hour);
			((TimePicker) shadowOf(d).getView()).setMinute(min);
			d.getButton(SEND).performClick();
		});
		answer(d -> {
			((NumberPicker) shadowOf(d).getView()).setValue(sec);
			d.getButton(SEND).performClick();
		});
		r.getChildAt(3).performClick();
		h.advance(100);
		((Spinner) r.getChildAt(1)).setSelection(state);
		((Spinner) r.getChildAt(4)).setSelection(periodic);
	}

	static String code(int day, int hour, int min, int sec) {
		// Epoch seconds of that local time in the current default zone, as 8 uppercase hex digits;
		// e.g. 93600 formats as 00016DA0.
		return String.format("%08X", LocalDateTime.of(2027, 1, day, hour, min, sec).atZone(TimeZone.getDefault().toZoneId()).toEpochSecond());
	}

	@Test
	public void deviceSetupSetsTheClockAndSensors() {
		// Before any setup, opening a schedule leads to the setup screen and a request to set the
		// time first.
		openSchedule("Socket 1");
		assertTrue(h.current() instanceof gsmsensors);
		assertEquals("Set up device's time first", ShadowToast.getTextOfLatestToast());
		back();
		setUpDevice();
		// Only the first 10 characters of received[1], PASS's 8 plus "60", are compared.
		assertEquals(List.of(PASS + "60", PASS + "610100000000050023", PASS + "10"), List.of(dev.received.get(1).substring(0, 10), dev.received.get(2), last()));
		assertTrue(dev.tempOn && !dev.lockerOn && dev.tmin == 5 && dev.tmax == 35);
		assertEquals(dev.clock(), Long.parseLong(q("SELECT time FROM devices")), 5000);
		assertTrue(shown(), shown().contains("Device's clock, last report: "));
		back();
		openSchedule("Socket 1");
		assertTrue(h.current() instanceof schedule);
	}

	@Test
	public void scheduleBySms() throws Exception {
		setUpDevice();
		back();
		openSchedule("Socket 2");
		row(0, 5, 10, 30, 15, 1, 0);
		row(2, 3, 8, 0, 0, 0, 1);
		// Indexes 1 and 2 are shown back later as "Period:|1|2|0|0"; the expected message carries
		// 93600 seconds, one day plus two hours, and sockets.loop holds 93600000 ms.
		schedule.mostCurrent._spdays.setSelectedIndex(1);
		schedule.mostCurrent._sphours.setSelectedIndex(2);
		press(SEND, CANCEL, CANCEL);
		h.menu("Upload");
		h.advance(2000);
		String items = "01" + code(5, 10, 30, 15) + "02" + code(3, 8, 0, 0) + "e5" + String.format("%08X", 93600);
		assertEquals(PASS + "30" + items + "01", last());
		assertEquals(items, dev.schedules[1]);
		String rows = "SELECT group_concat(idx||','||loop||','||s, ' ') FROM (SELECT * FROM schedule WHERE socket = '1' ORDER BY idx)";
		// Only the two filled rows are stored, numbered 0 and 1 with their loop flag and state, so
		// the empty row 1 leaves no gap.
		assertEquals("0,0,1 1,1,0", q(rows));
		assertEquals("93600000", q("SELECT loop FROM sockets WHERE idx = '1'"));
		// Local rows are deleted so the checks below show that Download alone refills the screen.
		starter._database.ExecNonQuery("DELETE FROM schedule");
		openSchedule("Socket 2");
		assertFalse(shown().contains("2027"));
		press(SEND, CANCEL);
		h.menu("Download");
		h.advance(1000);
		assertEquals(PASS + "3201", last());
		assertTrue(shown(), shown().contains("Off|2027.01.03|08:00:00|Periodic|On|2027.01.05|10:30:15|Once|Off|Date|Time|Once"));
		assertTrue(shown(), shown().contains("Period:|1|2|0|0"));
		press(SEND);
		h.menu("Clear");
		h.advance(1000);
		assertEquals(PASS + "3101", last());
		// Clear leaves the device holding only the e5 item followed by 00000000, and drops the
		// local rows and the loop.
		assertEquals("e500000000", dev.schedules[1]);
		assertEquals("0 0", q("SELECT count(*) FROM schedule") + " " + q("SELECT loop FROM sockets WHERE idx = '1'"));
		assertTrue(h.current() instanceof device);
	}

	String events() {
		sensorevents e = sensorevents.mostCurrent;
		// Fields in the same order as the device's events array: temperature enable, its switch,
		// min and max, then enable and switch for the ncc and noc contacts.
		return String.join(" ", e._chktenable.getChecked() + "", e._spswitcht.getSelectedItem(), e._sptmin.getSelectedItem(), e._sptmax.getSelectedItem(),
				e._chknccenable.getChecked() + "", e._spswitchncc.getSelectedItem(), e._chknocenable.getChecked() + "", e._spswitchnoc.getSelectedItem());
	}

	static void pick(SpinnerWrapper s, String item) {
		s.setSelectedIndex(s.IndexOf(item));
	}

	@Test
	public void sensorEventsBySms() {
		setUpDevice();
		back();
		openSchedule("Socket 2");
		h.menu("Sensors events");
		sensorevents e = sensorevents.mostCurrent;
		pick(e._sptmin, "-10");
		pick(e._sptmax, "30");
		pick(e._spswitcht, "On");
		pick(e._spswitchnoc, "On");
		e._chktenable.setChecked(true);
		e._chknccenable.setChecked(false);
		e._chknocenable.setChecked(true);
		press(SEND);
		h.click("Save and send to the device");
		h.advance(1000);
		assertEquals(PASS + "50010101FFF6001E00000101", last());
		assertArrayEquals(new int[] {1, 1, -10, 30, 0, 0, 1, 1}, dev.events[1]);
		// Local edits after sending, so Download events can be seen to restore the saved values.
		e._chktenable.setChecked(false);
		e._chknocenable.setChecked(false);
		pick(e._sptmin, "0");
		pick(e._spswitchnoc, "Off");
		h.menu("Download events", () -> press(SEND));
		h.advance(1000);
		assertEquals(PASS + "5201", last());
		assertEquals("true On -10 30 false Off true On", events());
		h.menu("Reset events", () -> press(SEND));
		h.advance(1000);
		assertEquals(PASS + "5101", last());
		assertArrayEquals(new int[8], dev.events[1]);
		assertEquals("false Off 0 0 false Off false Off", events());
	}

	@Test
	public void deviceThatLostItsClockSendsTheUserToSetup() {
		setUpDevice();
		back();
		back();
		assertTrue(h.current() instanceof main);
		// A power-up message while main is open must put the device and setup screens over it and
		// notify the user to set the time.
		dev.powerUp();
		h.advance(1000);
		assertEquals("[device, gsmsensors, main]", opened());
		assertTrue(notifications(), notifications().contains("WARNING: device has recovered the power supply - set up device's time"));
	}

	@Test
	public void timeZoneChangeRefreshesTheOpenScreen() throws Exception {
		setUpDevice();
		long t = Long.parseLong(q("SELECT time FROM devices"));
		// Marquesas is 9 hours 30 minutes behind UTC, so the offset must read -9.5 and the clock
		// line must match a GMT-09:30 format.
		TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Marquesas"));
		h.app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Pacific/Marquesas"));
		h.advance(500);
		assertEquals(-9.5, others._timezoneoffset, 0);
		assertTrue(log(), log().contains("Time zone has been changed (-9.5 now Pacific/Marquesas), restart Power Manager app."));
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT-09:30"));
		assertTrue(shown(), shown().contains("Device's clock, last report: " + f.format(t)));
	}

	@Test
	public void alarmsResetWhileTheSetupScreenIsClosed() {
		// A LOCKER alarm before setup makes the setup screen open with reset alarms ticked;
		// closing it right after Send must not stop the exchange, and the alarm is logged only
		// once.
		dev.alarm("LOCKER");
		h.advance(1000);
		h.menu("Device setup");
		gsmsensors g = (gsmsensors) h.current();
		assertTrue(g._chkresetalarms.getChecked());
		g._txttmin.setText("5");
		g._txttmax.setText("35");
		h.click("Send to device");
		g.finish();
		h.advance(8000);
		assertEquals(PASS + "10", last());
		assertFalse(dev.lockerAlarm);
		assertEquals("0", q("SELECT s FROM gsmsensors WHERE idx = '1'"));
		assertEquals(log(), 1, log().split("LOCKER has been alarmed", -1).length - 1);
		assertTrue(shown(), shown().contains("LOCKER sensor contact: OK"));
	}

	@Test
	public void deviceTimesAndTheEventsReply() throws Exception {
		// _sec2time and _parsedatetime must round-trip each value exactly, from 0 ms up to
		// 1799145015000 ms.
		for (long ms : new long[] {0, 1000, 93600000, 1799145015000L})
			assertEquals(ms, others._parsedatetime(null, others._sec2time(null, ms)));
		// This events reply must be stored in the event columns of the sockets row with idx 3.
		dev.reply("52030100-025+04001010001");
		h.advance(1000);
		assertEquals("true 0 -25 40 true 1 false 1", q("SELECT eventtenabled||' '||eventts||' '||eventtmin||' '||eventtmax||' '||eventnccenabled||' '||"
				+ "eventnccs||' '||eventnocenabled||' '||eventnocs FROM sockets WHERE idx = '3'"));
	}
}
