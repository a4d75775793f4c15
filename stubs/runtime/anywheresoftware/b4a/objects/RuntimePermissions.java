// Stand-in for the B4A RuntimePermissions library: Android's runtime permission checks and requests.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import anywheresoftware.b4a.BA;

import java.io.File;

public class RuntimePermissions {
	public boolean Check(String permission) {
		return BA.applicationContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** Raises activity_permissionresult(permission, result) on ba later, asking the shown activity when needed. */
	public void CheckAndRequest(BA ba, String permission) {
		Activity a = Check(permission) ? null : ba.getActivity();
		if (a != null)
			a.requestPermissions(new String[] {permission}, 1);
		else
			ba.raiseEventFromDifferentThread(null, null, 0, "activity_permissionresult", false,
					new Object[] {permission, Check(permission)});
	}

	/** The app's own folder on external storage (or the internal one when there is none). */
	public String GetSafeDirDefaultExternal(String subFolder) {
		Context c = BA.applicationContext;
		File d = c.getExternalFilesDir(null);
		if (d == null)
			d = c.getFilesDir();
		if (subFolder.length() > 0) {
			d = new File(d, subFolder);
			d.mkdirs();
		}
		return d.toString();
	}
}
