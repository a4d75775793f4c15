// Stand-in for the B4A runtime's ActivityWrapper: an activity's root panel, its menu and its window.
package anywheresoftware.b4a.objects;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;

public class ActivityWrapper extends PanelWrapper {
	private BA ba;

	public ActivityWrapper(BA ba, String name) {
		reinitializeForShell(ba, name);
	}

	public void reinitializeForShell(BA ba, String name) {
		this.ba = ba;
		setObject(ba.vg);
	}

	public void AddMenuItem(CharSequence title, String eventName) {
		AddMenuItem3(title, eventName, null, false);
	}

	public void AddMenuItem2(CharSequence title, String eventName, Bitmap bitmap) {
		AddMenuItem3(title, eventName, bitmap, false);
	}

	public void AddMenuItem3(CharSequence title, String eventName, Bitmap bitmap, boolean addToBar) {
		((B4AActivity) ba.activity).addMenuItem(new B4AMenuItem(String.valueOf(title),
				bitmap == null ? null : new BitmapDrawable(ba.activity.getResources(), bitmap), eventName, addToBar));
	}

	public void OpenMenu() {
		ba.activity.openOptionsMenu();
	}

	public void Finish() {
		ba.activity.finish();
	}

	public void setTitle(CharSequence title) {
		ba.activity.setTitle(title);
	}
}
