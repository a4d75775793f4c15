// Stand-in for the B4A runtime's RemoteViewsWrapper: a home-screen widget's views, updates and click events.
package anywheresoftware.b4a.objects;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.lang.reflect.Field;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class RemoteViewsWrapper extends AbsObjectWrapper<RemoteViews> {
	/** Extra of the broadcast sent when a view is clicked: the view's name, lower-cased. */
	public static final String CLICK_EXTRA = "b4a_widget_click";
	private String eventName;

	/** Builds the views of layoutId; each view with a <name>_Click sub sends a click broadcast to the receiver. */
	public static RemoteViewsWrapper createRemoteViews(BA ba, int layoutId, String layoutName, String eventName) throws Exception {
		RemoteViewsWrapper w = new RemoteViewsWrapper();
		Context c = ba.context;
		RemoteViews rv = new RemoteViews(c.getPackageName(), layoutId);
		for (Field f : Class.forName(c.getPackageName() + ".R$id").getFields()) {
			String name = f.getName().toLowerCase(BA.cul);
			if (!ba.subExists(name + "_click"))
				continue;
			Intent i = new Intent(c, Class.forName(ba.className)).putExtra(CLICK_EXTRA, name);
			rv.setOnClickPendingIntent(f.getInt(null), PendingIntent.getBroadcast(c, f.getInt(null), i,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		w.setObject(rv);
		w.eventName = eventName.toLowerCase(BA.cul);
		return w;
	}

	private static int id(BA ba, String viewName) {
		return ba.context.getResources().getIdentifier(viewName, "id", ba.context.getPackageName());
	}

	public void SetText(BA ba, String viewName, CharSequence text) {
		getObject().setTextViewText(id(ba, viewName), text);
	}

	public void SetTextColor(BA ba, String viewName, int color) {
		getObject().setTextColor(id(ba, viewName), color);
	}

	public void SetImage(BA ba, String viewName, Bitmap bitmap) {
		getObject().setImageViewBitmap(id(ba, viewName), bitmap);
	}

	public void UpdateWidget(BA ba) throws ClassNotFoundException {
		AppWidgetManager m = AppWidgetManager.getInstance(ba.context);
		m.updateAppWidget(m.getAppWidgetIds(new ComponentName(ba.context, Class.forName(ba.className))), getObject());
	}

	/** Raises the click, RequestUpdate or Disabled event the intent stands for; false if it is none of them. */
	public boolean HandleWidgetEvents(BA ba, Intent intent) {
		String view = intent.getStringExtra(CLICK_EXTRA);
		if (view != null)
			ba.raiseEvent(null, view + "_click");
		else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()))
			ba.raiseEvent(null, eventName + "_requestupdate");
		else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction()))
			ba.raiseEvent(null, eventName + "_disabled");
		else
			return false;
		return true;
	}
}
