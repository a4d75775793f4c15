// Stand-in for the GSM socket box (device type 11): reads the SMS commands the app sends to its number and answers by SMS.
package standin.device;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * One device per phone number. Commands: password (8 characters) + 2-digit code + data; the password
 * alone is the registration check, echoed back. A wrong password gets no answer. Replies come 500 ms
 * later on the main looper as an SMS_RECEIVED broadcast from the device's number.
 */
public class GsmDevice {
	static final Map<String, GsmDevice> DEVICES = new HashMap<>();
	static final String NO_SCHEDULE = "e5" + code(0);
	public final String number, password;
	public final boolean[] sockets;
	/** Per socket: the schedule items (10 characters each), "e5" and the 8-character period. */
	public final String[] schedules;
	/** Per socket: temperature event enabled, its switch, tmin, tmax, NCC enabled, NCC switch, NOC enabled, NOC switch. */
	public final int[][] events;
	/** Temperature in °C, null when the sensor is out. */
	public Integer temperature = 22;
	public int tmin = 0, tmax = 40;
	public boolean tempOn, lockerOn, waterOn, ackOn, lockerAlarm, waterAlarm, power = true;
	/** The device clock minus System.currentTimeMillis(); null until the app sets the time. */
	Long clockOffset;
	/** Every SMS this device received, whole. */
	public final List<String> received = new ArrayList<>();
	private long nextReply;

	public GsmDevice(String number, String password, int socketCount) {
		this.number = number;
		this.password = password;
		sockets = new boolean[socketCount];
		schedules = new String[socketCount];
		java.util.Arrays.fill(schedules, NO_SCHEDULE);
		events = new int[socketCount][8];
		DEVICES.put(key(number), this);
	}

	public GsmDevice(String number, String password) {
		this(number, password, 4);
	}

	/** The device clock in ms, null when it is not set. */
	public Long clock() {
		return clockOffset == null ? null : System.currentTimeMillis() + clockOffset;
	}

	/** Sets an alarm state ("LOCKER", "WATER", "NO POWER", or "POWER OK" for the mains coming back) and reports it. */
	public void alarm(String what) {
		switch (what) {
			case "LOCKER": lockerAlarm = true; break;
			case "WATER": waterAlarm = true; break;
			case "NO POWER": power = false; break;
			case "POWER OK": power = true; break;
			default: throw new IllegalArgumentException(what);
		}
		reply(status("ALARM"));
	}

	/** The device starts again after its backup power ran out: its clock is lost and it says so. */
	public void powerUp() {
		power = true;
		clockOffset = null;
		reply("TIMED OUT");
	}

	void receive(String text) {
		received.add(text);
		if (!text.startsWith(password))
			return;
		String r = null;
		if (text.length() == password.length())
			r = password;
		else
			try {
				r = answer(text.substring(password.length(), password.length() + 2), text.substring(password.length() + 2));
			} catch (RuntimeException e) {
				// a malformed command is ignored
			}
		if (r != null)
			reply(r);
	}

	private String answer(String cmd, String d) {
		int n;
		switch (cmd) {
			case "10":
				return status("STATUS");
			case "20":
				for (int i = 0; i < sockets.length && d.length() >= 2 * i + 2; i++)
					sockets[i] = d.startsWith("01", 2 * i);
				StringBuilder b = new StringBuilder("SWITCH SOCKETS:");
				for (boolean s : sockets)
					b.append(s ? " ON" : " OFF");
				return b.toString();
			case "30":
				int e = 0;
				for (; !d.regionMatches(true, e, "e5", 0, 2); e += 10)
					if (e > d.length())
						return null;
				n = Integer.parseInt(d.substring(e + 10, e + 12));
				schedules[n] = d.substring(0, e + 10);
				return "30" + schedules[n] + nn(n);
			case "31":
				schedules[n = Integer.parseInt(d)] = NO_SCHEDULE;
				return "TIME SCHEDULE CLEARED " + nn(n);
			case "32":
				return "32" + schedules[n = Integer.parseInt(d)] + nn(n);
			case "50":
				events[n = Integer.parseInt(d.substring(0, 2), 16)] = new int[] {hex(d, 2, 4), hex(d, 4, 6), (short) hex(d, 6, 10),
						(short) hex(d, 10, 14), hex(d, 14, 16), hex(d, 16, 18), hex(d, 18, 20), hex(d, 20, 22)};
				return events("50", n);
			case "51":
				events[n = Integer.parseInt(d)] = new int[8];
				return "SENSORS SCHEDULE CLEARED " + nn(n);
			case "52":
				return events("52", Integer.parseInt(d));
			case "60":
				clockOffset = Long.parseLong(d.substring(0, 8), 16) * 1000 - System.currentTimeMillis();
				return "TIME SET: " + code(clock());
			case "61":
				tempOn = d.startsWith("01");
				lockerOn = d.startsWith("01", 2);
				waterOn = d.startsWith("01", 4);
				ackOn = d.startsWith("01", 6);
				tmin = (short) hex(d, 8, 12);
				tmax = (short) hex(d, 12, 16);
				return "SENSORS SET: " + flags();
			case "62":
				lockerAlarm = waterAlarm = false;
				return "ALARMS CLEARED";
			default:
				return null;
		}
	}

	private static int hex(String d, int from, int to) {
		return Integer.parseInt(d.substring(from, to), 16);
	}

	private static String nn(int n) {
		return String.format(Locale.US, "%02d", n);
	}

	/** The app's 8-character time: hex seconds. */
	static String code(long ms) {
		return String.format(Locale.US, "%08X", (ms / 1000) & 0xFFFFFFFFL);
	}

	private String events(String cmd, int n) {
		int[] v = events[n];
		return String.format(Locale.US, "%s%s%02d%02d%+04d%+04d%02d%02d%02d%02d", cmd, nn(n), v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7]);
	}

	private String flags() {
		return "TEMP " + (tempOn ? "ON" : "OFF") + ", LOCKER " + (lockerOn ? "ON" : "OFF") + ", WATER " + (waterOn ? "ON" : "OFF")
				+ ", ACKNOWLEDGE " + (ackOn ? "ON" : "OFF") + String.format(Locale.US, ", RANGE%+04d%+04d", tmin, tmax);
	}

	/** The whole state; the temperature reading comes before "TEMP ON/OFF" and the clock last, as the app's parser needs. */
	String status(String word) {
		StringBuilder b = new StringBuilder(word).append(" SOCKETS:");
		for (boolean s : sockets)
			b.append(s ? " ON" : " OFF");
		if (temperature == null)
			b.append(", TERM-SENSOR OUT");
		else
			b.append(String.format(Locale.US, ", TEMP %+dC %s", temperature, tempOn && (temperature < tmin || temperature > tmax) ? "ALARM" : "OK"));
		b.append(", LOCKER ").append(lockerAlarm ? "ALARM" : "OK").append(", WATER ").append(waterAlarm ? "ALARM" : "OK");
		b.append(power ? ", POWER OK, " : ", NO POWER, ").append(flags());
		if (clockOffset != null)
			b.append(", TIME").append(code(clock()));
		return b.toString();
	}

	/** Sends an SMS to the app 500 ms later, and 500 ms after its previous one: the device sends one SMS at a time. */
	public void reply(String text) {
		nextReply = Math.max(SystemClock.uptimeMillis(), nextReply) + 500;
		new Handler(Looper.getMainLooper()).postAtTime(() -> RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus(number, text)).putExtra("format", "3gpp")), nextReply);
	}

	/** 3GPP SMS-DELIVER PDUs, 7-bit; over 160 characters, parts of 153 with a concatenation header. */
	static Object[] pdus(String from, String text) {
		int parts = text.length() <= 160 ? 1 : (text.length() + 152) / 153;
		Object[] r = new Object[parts];
		for (int p = 0; p < parts; p++) {
			String t = parts == 1 ? text : text.substring(p * 153, Math.min(text.length(), p * 153 + 153));
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			String digits = from.replace("+", "");
			o.write(0);
			o.write(parts == 1 ? 0x04 : 0x44);
			o.write(digits.length());
			o.write(from.startsWith("+") ? 0x91 : 0x81);
			String f = digits.length() % 2 == 1 ? digits + "F" : digits;
			for (int i = 0; i < f.length(); i += 2)
				o.write(Character.digit(f.charAt(i + 1), 16) << 4 | Character.digit(f.charAt(i), 16));
			o.write(0);
			o.write(0);
			o.write(new byte[] {0x42, 0x10, 0x10, 0, 0, 0, 0}, 0, 7);
			int skip = parts == 1 ? 0 : 7;
			o.write(skip + t.length());
			byte[] ud = new byte[((skip + t.length()) * 7 + 7) / 8];
			if (parts > 1)
				System.arraycopy(new byte[] {5, 0, 3, (byte) text.hashCode(), (byte) parts, (byte) (p + 1)}, 0, ud, 0, 6);
			for (int i = 0; i < t.length(); i++) {
				int bit = (skip + i) * 7, v = (t.charAt(i) & 0x7f) << (bit % 8);
				ud[bit / 8] |= v;
				if (bit % 8 > 1)
					ud[bit / 8 + 1] |= v >> 8;
			}
			o.write(ud, 0, ud.length);
			r[p] = o.toByteArray();
		}
		return r;
	}

	static String key(String number) {
		return number.length() > 10 ? number.substring(number.length() - 10) : number;
	}

	/** The radio: Robolectric's record of the sent SMS, the sent and delivery reports, and the device at that number. */
	@Implements(SmsManager.class)
	public static class Radio extends ShadowSmsManager {
		@Implementation
		@Override
		protected void sendTextMessage(String to, String sc, String text, PendingIntent sent, PendingIntent delivered) {
			super.sendTextMessage(to, sc, text, sent, delivered);
			GsmDevice d = DEVICES.get(key(to));
			fire(sent);
			if (d != null) {
				fire(delivered);
				d.receive(text);
			}
		}

		private static void fire(PendingIntent p) {
			if (p != null)
				try {
					p.send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
				} catch (PendingIntent.CanceledException e) {
					throw new IllegalStateException(e);
				}
		}
	}
}
