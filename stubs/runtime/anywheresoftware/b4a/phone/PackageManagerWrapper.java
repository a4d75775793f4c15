// Stand-in for the B4A Phone library's PackageManager: the installed packages.
package anywheresoftware.b4a.phone;

import android.content.pm.PackageInfo;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

public class PackageManagerWrapper {
	/** The package names of the installed packages. */
	public List GetInstalledPackages() {
		List l = new List();
		l.Initialize();
		for (PackageInfo p : BA.applicationContext.getPackageManager().getInstalledPackages(0))
			l.Add(p.packageName);
		return l;
	}
}
