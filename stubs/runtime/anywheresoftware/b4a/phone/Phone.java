// Stand-in for the B4A Phone library: device facts, SMS sending, e-mail intents, logcat and browser intents.
package anywheresoftware.b4a.phone;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Only a handful of the B4A Phone object's members exist in this stub; its settings, volume and
 * screen calls are absent.
 */
public class Phone {
	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getProduct() {
		return Build.PRODUCT;
	}

	public int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static class PhoneIntents {
		public static Intent OpenBrowser(String url) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
	}

	/** Sends SMS; PhoneEvents raises SmsSentStatus and SmsDelivered for them. */
	public static class PhoneSms {
		static final String SENT = "b4a.smssent", DELIVERED = "b4a.smsdelivered";
		private static int requestCode;

		/**
		 * This stub always asks for both the sent and the delivered report, while the B4A library
		 * adds Send2 to choose which of them to request.
		 */
		public void Send(String phoneNumber, String text) {
			BA.applicationContext.getSystemService(SmsManager.class).sendTextMessage(phoneNumber, null, text, pending(SENT, phoneNumber),
					pending(DELIVERED, phoneNumber));
		}

		private static PendingIntent pending(String action, String phoneNumber) {
			Intent i = new Intent(action).setPackage(BA.packageName).putExtra("phone", phoneNumber);
			return PendingIntent.getBroadcast(BA.applicationContext, ++requestCode, i,
					PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0));
		}
	}

	/** An e-mail to send through the user's mail app. */
	public static class Email {
		/**
		 * Only To, Subject and Body exist in this stub; the B4A Email also has CC, BCC and
		 * Attachments lists.
		 */
		public List To = new List();
		public String Subject = "", Body = "";

		public Email() {
			To.Initialize();
		}

		public Intent GetIntent() {
			Intent i = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
			String[] to = new String[To.getSize()];
			for (int n = 0; n < to.length; n++)
				to[n] = String.valueOf(To.Get(n));
			return i.putExtra(Intent.EXTRA_EMAIL, to).putExtra(Intent.EXTRA_SUBJECT, Subject).putExtra(Intent.EXTRA_TEXT, Body);
		}
	}

	/** Runs logcat and raises eventName_LogCatData(buffer, length) on the main thread. */
	public static class LogCat {
		private Thread thread;
		private Process process;

		public synchronized void LogCatStart(final BA ba, String[] args, String eventName) {
			LogCatStop();
			final String ev = eventName.toLowerCase(BA.cul) + "_logcatdata";
			ArrayList<String> cmd = new ArrayList<String>(Arrays.asList(args));
			cmd.add(0, "logcat");
			final ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
			thread = new Thread(new Runnable() {
				public void run() {
					try {
						Process p = pb.start();
						synchronized (LogCat.this) {
							if (thread != Thread.currentThread()) {
								p.destroy();
								return;
							}
							process = p;
						}
						InputStream in = p.getInputStream();
						byte[] b = new byte[4096];
						for (int n; (n = in.read(b)) > 0;)
							ba.raiseEventFromDifferentThread(LogCat.this, null, 0, ev, false, new Object[] {Arrays.copyOf(b, n), n});
					} catch (Exception e) {
						// logcat could not run or was stopped: no more data comes
					}
				}
			}, "logcat");
			thread.start();
		}

		public synchronized void LogCatStop() {
			thread = null;
			if (process != null)
				process.destroy();
			process = null;
		}
	}
}
