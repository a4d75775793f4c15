// Stand-in for the B4A runtime's EditTextWrapper: an EditText raising TextChanged and FocusChanged.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import anywheresoftware.b4a.BA;

public class EditTextWrapper extends TextViewWrapper<EditText> {
	@Override
	public EditText newView(Context context) {
		return new EditText(context);
	}

	@Override
	public void innerInitialize(final BA ba, final String eventName) {
		super.innerInitialize(ba, eventName);
		final EditText et = getObject();
		if (ba.subExists(eventName + "_textchanged"))
			et.addTextChangedListener(new TextWatcher() {
				private String old = "";

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					old = s.toString();
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					String o = old;
					ba.raiseEvent(et, eventName + "_textchanged", o, s.toString());
				}
			});
		if (ba.subExists(eventName + "_focuschanged"))
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					ba.raiseEvent(et, eventName + "_focuschanged", hasFocus);
				}
			});
	}

	public void SelectAll() {
		getObject().selectAll();
	}
}
