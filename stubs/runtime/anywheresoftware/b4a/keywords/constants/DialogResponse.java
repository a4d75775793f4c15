// Stand-in for the B4A DialogResponse keyword: the answers of Msgbox2 and the modal dialogs.
package anywheresoftware.b4a.keywords.constants;

import android.content.DialogInterface;

public class DialogResponse {
	public static final int POSITIVE = DialogInterface.BUTTON_POSITIVE, CANCEL = DialogInterface.BUTTON_NEUTRAL,
			NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
}
