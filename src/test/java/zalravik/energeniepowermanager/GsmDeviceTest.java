/*
 * Exercises the SMS-controlled device flow with a GsmDevice that records in received the texts the
 * app sends it and whose alarm and reply calls reach the app. Each test starts with telephony
 * enabled, a GsmDevice for TEL and PASS and a launched app, usually registers the device as
 * Garage, and then acts through the main list, its long-tap menu and the device screen. Results
 * are read from the messages received, the devices, sockets and gsmsensors tables, the log,
 * notifications and images on screen.
 */
package zalravik.energeniepowermanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;

import anywheresoftware.b4a.keywords.Common;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.device.GsmDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GsmDevice.Radio.class)
public class GsmDeviceTest {
	static final String TEL = "+447700900123", PASS = "Pw123456";
	static final String[] SMS = {Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS};
	GsmDevice dev;
	Host h;

	@Before
	public void up() {
		// Telephony is turned on before launch, so the app sees a phone-capable device.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		dev = new GsmDevice(TEL, PASS);
		h = Host.launch();
	}

	/** Taps a menu item; its event is posted (raiseEventFromUI), so a dialog's answer is posted after the tap. */
	View find(String text) {
		// Searches the current screen's whole window for a view showing text; the tests treat null
		// as the text not being on screen.
		return Host.find(h.current().getWindow().getDecorView(), text);
	}

	/**
	 * Fills the current gsmdevice form and saves it; addsADevice shows that this both stores the
	 * device and sends the registration SMS.
	 */
	void fillAndSave(String name, String tel, String pass) {
		gsmdevice g = (gsmdevice) h.current();
		g._txtname.setText(name);
		g._txttel.setText(tel);
		g._txtpass.setText(pass);
		h.click("Save and register");
		h.advance(1500);
	}

	void addDevice(String name) {
		h.menu("Add device", () -> Host.chooseNextListItem(0));
		fillAndSave(name, TEL, PASS);
	}

	/** Long-taps the device's name on main and picks item of its list; button answers the dialog that follows. */
	void longTap(String name, int item, int... button) {
		// The list choice and the dialog answers are queued before the long tap, in the order the
		// screens will ask for them.
		Host.chooseNextListItem(item);
		for (int b : button)
			Host.answerNextDialog(b);
		find(name).performLongClick();
		h.advance(1500);
	}

	void open(String name) {
		// Both SMS permissions are granted first, so opening the device screen does not stop at
		// permission requests.
		shadowOf(h.app).grantPermissions(SMS);
		find(name).performClick();
		h.advance(1000);
	}

	String log() {
		return logs._logentries.getObject().toString();
	}

	String q(String sql) {
		return starter._database.ExecQuerySingleResult(sql);
	}

	String notifications() {
		StringBuilder r = new StringBuilder();
		for (Notification n : shadowOf((NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			r.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		return r.toString();
	}

	static boolean shows(Drawable d, String asset) throws Exception {
		return ((BitmapDrawable) d).getBitmap().sameAs(Common.LoadBitmap(Common.File.getDirAssets(), asset).getObject());
	}

	List<Button> socketButtons() {
		List<Button> r = new ArrayList<>();
		ViewGroup p = (ViewGroup) device.mostCurrent._sv.getPanel().getObject();
		for (int i = 0; i < p.getChildCount(); i++)
			for (int j = 0; j < ((ViewGroup) p.getChildAt(i)).getChildCount(); j++)
				if (((ViewGroup) p.getChildAt(i)).getChildAt(j) instanceof Button)
					r.add((Button) ((ViewGroup) p.getChildAt(i)).getChildAt(j));
		return r;
	}

	String switches() throws Exception {
		String r = "";
		// One character per socket button: 1 for the on image, 0 for off, ? for neither, e.g.
		// "1010" after sockets 0 and 2 are switched on.
		for (Button b : socketButtons())
			r += shows(b.getBackground(), "on-switch.png") ? "1" : shows(b.getBackground(), "off-switch.png") ? "0" : "?";
		return r;
	}

	String info() {
		ListAdapter a = device.mostCurrent._lvinfo.getObject().getAdapter();
		String r = "";
		for (int i = 0; i < a.getCount(); i++)
			r += String.join(" ", Host.texts(a.getView(i, null, device.mostCurrent._lvinfo.getObject()))) + "\n";
		return r;
	}

	@Test
	public void addsADevice() {
		addDevice("Garage");
		// Registration sends exactly one SMS, the bare password.
		assertEquals(List.of(PASS), dev.received);
		assertTrue(h.current() instanceof main);
		assertTrue(log(), log().contains("Device Garage was registered OK"));
		assertEquals("1", q("SELECT id FROM devices WHERE name = 'Garage' AND type = '11'"));
		dev.received.clear();
		new GsmDevice("+447700900777", "Zz000777");
		h.menu("Add device", () -> Host.chooseNextListItem(0));
		fillAndSave("Shed", "+447700900777", "Zz000777");
		assertNotNull(find("Garage"));
		assertNotNull(find("Shed"));
		// The second device gets id 2 and both names stay on the main list.
		assertEquals("2", q("SELECT id FROM devices WHERE name = 'Shed'"));
	}

	@Test
	public void getsItsStatus() throws Exception {
		addDevice("Garage");
		dev.sockets[1] = true;
		dev.temperature = 19;
		// Item 2 of the long-tap menu asks for status: the reply must set the sockets rows, read
		// in idx order, to 0100, sensor 0 to the temperature, and the matching plug images on
		// main.
		longTap("Garage", 2);
		// received[0] is the registration password, so the status request is the second message.
		assertEquals(PASS + "10", dev.received.get(1));
		assertEquals("0100", q("SELECT group_concat(s, '') FROM (SELECT s FROM sockets ORDER BY idx)"));
		assertEquals("19", q("SELECT s FROM gsmsensors WHERE idx = '0'"));
		assertTrue(shows(main.mostCurrent._ivsocket1.getObject().getDrawable(), "plug-connect.png"));
		assertTrue(shows(main.mostCurrent._ivsocket0.getObject().getDrawable(), "plug-disconnect.png"));
		open("Garage");
		assertTrue(info(), info().contains("Temperature sensor, Celsius degrees: 19"));
		// With no 220 V report yet its row must end with "(no info)"; (?s) lets .* run across the
		// row breaks.
		assertTrue(info(), info().matches("(?s).*220 V AC sensor: [^\n]*\\(no info\\)\n.*"));
		assertEquals("0100", switches());
	}

	@Test
	public void opensItAskingForSmsPermissions() throws Exception {
		addDevice("Garage");
		find("Garage").performClick();
		h.advance(500);
		device d = (device) h.current();
		assertArrayEquals(new String[] {SMS[0]}, shadowOf(d).getLastRequestedPermission().requestedPermissions);
		// Denying RECEIVE_SMS raises a yes/no question, which is answered yes; granting it then
		// leads to the SEND_SMS request.
		d.onRequestPermissionsResult(1, new String[] {SMS[0]}, new int[] {PackageManager.PERMISSION_DENIED});
		Host.answerNextDialog(DialogInterface.BUTTON_POSITIVE);
		h.advance(100);
		assertEquals("Would you like to work with SMS-controlled device ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(h.app).grantPermissions(SMS[0]);
		d.onRequestPermissionsResult(1, new String[] {SMS[0]}, new int[] {PackageManager.PERMISSION_GRANTED});
		h.advance(500);
		assertArrayEquals(new String[] {SMS[1]}, shadowOf(d).getLastRequestedPermission().requestedPermissions);
		String info = info();
		for (String row : new String[] {"Temperature sensor", "LOCKER sensor contact", "WATER sensor contact", "220 V AC sensor"})
			assertTrue(info, info.contains(row));
		assertEquals("0000", switches());
	}

	@Test
	public void switchesSockets() throws Exception {
		addDevice("Garage");
		longTap("Garage", 2);
		open("Garage");
		// Sockets 0 and 2 are tapped, then one SMS sync sends them together; the device, the
		// switch images and, back on main, socket 2's plug icon must agree.
		socketButtons().get(0).performClick();
		socketButtons().get(2).performClick();
		h.menu("SMS sync");
		h.advance(1500);
		assertEquals(PASS + "2001000100", dev.received.get(dev.received.size() - 1));
		assertTrue(dev.sockets[0] && !dev.sockets[1] && dev.sockets[2] && !dev.sockets[3]);
		assertEquals("1010", switches());
		h.current().finish();
		h.advance(500);
		assertTrue(shows(main.mostCurrent._ivsocket2.getObject().getDrawable(), "plug-connect.png"));
	}

	@Test
	public void alarmFromTheDevice() {
		addDevice("Garage");
		open("Garage");
		// A LOCKER alarm must reach a notification, the log, sensor row 1, the info list and, once
		// back on main, a toast.
		dev.alarm("LOCKER");
		h.advance(1000);
		assertTrue(notifications(), notifications().contains("WARNING: LOCKER has been alarmed ! Device: Garage"));
		assertTrue(log(), log().contains("WARNING: LOCKER has been alarmed ! Device: Garage"));
		assertEquals("1", q("SELECT s FROM gsmsensors WHERE idx = '1'"));
		assertTrue(info(), info().contains("LOCKER sensor contact: ALARMED !"));
		h.current().finish();
		h.advance(500);
		assertTrue(h.current() instanceof main);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("GSM device sensor was alarmed recently!"));
	}

	@Test
	public void editsAndDeletes() throws Exception {
		addDevice("Garage");
		GsmDevice other = new GsmDevice("+447700900999", "Qq654321");
		// Item 1 edits the device: saving a new name, number and password registers with the new
		// GsmDevice while the row keeps id 1.
		longTap("Garage", 1);
		fillAndSave("Shed", "+447700900999", "Qq654321");
		assertEquals(List.of("Qq654321"), other.received);
		assertEquals("1,Shed,+447700900999", q("SELECT id||','||name||','||tel FROM devices"));
		assertEquals("Qq654321", cr._ciphertext(null, q("SELECT pass FROM devices"), 1));
		assertNull(find("Garage"));
		// Item 0 deletes; the neutral answer cancels, so the device stays.
		longTap("Shed", 0, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("1", q("SELECT count(*) FROM devices"));
		assertNotNull(find("Shed"));
		addDevice("Garage");
		open("Garage");
		h.menu("Delete device", () -> Host.answerNextDialog(DialogInterface.BUTTON_POSITIVE));
		h.advance(500);
		assertNull(find("Garage"));
		assertNotNull(find("Shed"));
		// The positive answer deletes Shed together with its socket and sensor rows, leaving all
		// three tables empty.
		longTap("Shed", 0, DialogInterface.BUTTON_POSITIVE);
		assertEquals("000", q("SELECT count(*) FROM devices") + q("SELECT count(*) FROM sockets") + q("SELECT count(*) FROM gsmsensors"));
		assertNull(find("Shed"));
	}

	@Test
	public void smsFromAnUnknownNumberIsLeftAlone() {
		addDevice("Garage");
		String before = log();
		// An alarm from a number that was never registered must change no log, notification or
		// sensor value.
		new GsmDevice("+15550001111", "Xx000000").alarm("WATER");
		h.advance(1000);
		assertEquals(before, log());
		assertFalse(notifications().contains("5550001111"));
		assertEquals("0", q("SELECT count(*) FROM gsmsensors WHERE s IS NOT NULL"));
	}

	@Test
	public void repliesTheParserReadsAndOnesItLeaves() {
		addDevice("Garage");
		dev.alarm("WATER");
		dev.alarm("NO POWER");
		h.advance(1000);
		// WATER lands in sensor row 2 and NO POWER sets row 4, which POWER OK clears again.
		assertEquals("1", q("SELECT s FROM gsmsensors WHERE idx = '2'"));
		assertEquals("1", q("SELECT s FROM gsmsensors WHERE idx = '4'"));
		dev.alarm("POWER OK");
		h.advance(1000);
		assertEquals("0", q("SELECT s FROM gsmsensors WHERE idx = '4'"));
		dev.reply("TIME SET");
		h.advance(1000);
		// An unparsable status reply is logged as an error and leaves socket 0 unchanged.
		dev.reply("STATUS SOCKETS: ON, RANGE+1");
		h.advance(1000);
		String log = log();
		for (String s : new String[] {"WARNING: WATER has been alarmed ! Device: Garage", "WARNING: 220 VAC has disappeared ! Device: Garage",
				"INFO: 220 VAC has appeared. Device: Garage", "Device Garage : time was set OK.", "Error parsing SMS"})
			assertTrue(s + " in " + log, log.contains(s));
		// Counts occurrences: with limit -1, split keeps trailing empty parts, so text ending in
		// "registered OK" once splits into 2 pieces, giving 1.
		assertEquals(log, 1, log.split("registered OK", -1).length - 1);
		assertEquals("0", q("SELECT s FROM sockets WHERE idx = '0'"));
	}
}
