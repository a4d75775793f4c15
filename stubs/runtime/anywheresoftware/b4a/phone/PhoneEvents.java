// Stand-in for the B4A Phone library's PhoneEvents and SmsInterceptor: broadcast receivers raising B4A events.
package anywheresoftware.b4a.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import anywheresoftware.b4a.BA;

/**
 * Listens only for connectivity changes and for SMS sent and delivered results; the B4A
 * PhoneEvents also raises battery, screen on and off, airplane mode and other events.
 */
public class PhoneEvents {
	private BroadcastReceiver receiver;

	/** Raises eventName_ConnectivityChanged, eventName_SmsSentStatus and eventName_SmsDelivered. */
	@SuppressWarnings("deprecation")
	public void Initialize(final BA ba, String eventName) {
		StopListening();
		final String ev = eventName.toLowerCase(BA.cul);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String a = intent.getAction();
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(a)) {
					NetworkInfo ni = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					if (ni == null)
						return;
					int t = ni.getType();
					String type = t == ConnectivityManager.TYPE_WIFI ? "WIFI" : t == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : ni.getTypeName();
					ba.raiseEvent(PhoneEvents.this, ev + "_connectivitychanged", type, ni.getState().toString(), intent);
				} else if (Phone.PhoneSms.SENT.equals(a)) {
					int r = getResultCode();
					ba.raiseEvent(PhoneEvents.this, ev + "_smssentstatus", r == Activity.RESULT_OK, sentError(r),
							intent.getStringExtra("phone"), intent);
				} else if (Phone.PhoneSms.DELIVERED.equals(a)) {
					ba.raiseEvent(PhoneEvents.this, ev + "_smsdelivered", intent.getStringExtra("phone"), intent);
				}
			}
		};
		IntentFilter f = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		f.addAction(Phone.PhoneSms.SENT);
		f.addAction(Phone.PhoneSms.DELIVERED);
		// All three actions are registered whether or not their subs exist, whereas B4A adds to
		// the filter only the actions whose event subs exist.
		register(receiver, f);
	}

	private static String sentError(int resultCode) {
		switch (resultCode) {
			case Activity.RESULT_OK: return "";
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE: return "GENERIC_FAILURE";
			case SmsManager.RESULT_ERROR_NO_SERVICE: return "NO_SERVICE";
			case SmsManager.RESULT_ERROR_NULL_PDU: return "NULL_PDU";
			case SmsManager.RESULT_ERROR_RADIO_OFF: return "RADIO_OFF";
			default: return "ERROR " + resultCode;
		}
	}

	static void register(BroadcastReceiver r, IntentFilter f) {
		if (Build.VERSION.SDK_INT >= 33)
			BA.applicationContext.registerReceiver(r, f, Context.RECEIVER_EXPORTED);
		else
			BA.applicationContext.registerReceiver(r, f);
	}

	public void StopListening() {
		if (receiver != null)
			BA.applicationContext.unregisterReceiver(receiver);
		receiver = null;
	}

	/** Raises eventName_MessageReceived(from, body) for each incoming SMS; a True return aborts the broadcast. */
	public static class SMSInterceptor {
		private BroadcastReceiver receiver;

		public void Initialize2(String eventName, final BA ba, int priority) {
			StopListening();
			final String ev = eventName.toLowerCase(BA.cul) + "_messagereceived";
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
					if (pdus == null)
						return;
					String format = intent.getStringExtra("format");
					String from = null;
					StringBuilder body = new StringBuilder();
					for (Object pdu : pdus) {
						SmsMessage m = SmsMessage.createFromPdu((byte[]) pdu, format == null ? "3gpp" : format);
						if (m == null)
							continue;
						if (from == null)
							from = m.getOriginatingAddress();
						body.append(m.getMessageBody());
					}
					if (from != null && Boolean.TRUE.equals(ba.raiseEvent(SMSInterceptor.this, ev, from, body.toString()))
							&& isOrderedBroadcast())
						abortBroadcast();
				}
			};
			IntentFilter f = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			f.setPriority(priority);
			register(receiver, f);
		}

		public void StopListening() {
			if (receiver != null)
				BA.applicationContext.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
