// Stand-in for the B4A Gravity keyword: android.view.Gravity values.
package anywheresoftware.b4a.keywords.constants;

public class Gravity {
	public static final int CENTER = android.view.Gravity.CENTER, FILL = android.view.Gravity.FILL,
			CENTER_HORIZONTAL = android.view.Gravity.CENTER_HORIZONTAL, CENTER_VERTICAL = android.view.Gravity.CENTER_VERTICAL;
}
