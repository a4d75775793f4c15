// Stand-in for the B4A runtime's NotificationWrapper: a status bar notification built with Notification.Builder.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class NotificationWrapper extends AbsObjectWrapper<Notification> {
	private String icon = "icon";
	private boolean vibrate = true, sound = true;

	public void Initialize() {
		icon = "icon";
		vibrate = sound = true;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public void setSound(boolean sound) {
		this.sound = sound;
	}

	/** Builds the notification; a tap opens the activity (its class, or its module name). */
	public void SetInfoNew(BA ba, CharSequence title, CharSequence body, Object activity) throws ClassNotFoundException {
		Context c = ba.context;
		Class<?> cls = activity instanceof Class ? (Class<?>) activity : Class.forName(BA.packageName + "." + String.valueOf(activity).toLowerCase(BA.cul));
		PendingIntent pi = PendingIntent.getActivity(c, 0, new Intent(c, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		int iconId = c.getResources().getIdentifier(icon, "drawable", c.getPackageName());
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			String channel = sound || vibrate ? "b4a" : "b4a_silent";
			manager().createNotificationChannel(new NotificationChannel(channel, channel,
					sound || vibrate ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW));
			b = new Notification.Builder(c, channel);
		} else {
			b = new Notification.Builder(c).setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0));
		}
		setObject(b.setSmallIcon(iconId != 0 ? iconId : android.R.drawable.stat_notify_more).setContentTitle(title)
				.setContentText(body).setContentIntent(pi).build());
	}

	public void Notify(int id) {
		manager().notify(id, getObject());
	}

	public void Cancel(int id) {
		manager().cancel(id);
	}

	private static NotificationManager manager() {
		return (NotificationManager) BA.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
