// Stand-in for the B4A runtime's IME: input type and accepted characters of EditTexts.
package anywheresoftware.b4a.objects;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

public class IME {
	public void Initialize(String eventName) {
	}

	/** Sets the input type and drops every typed or set character that is not in acceptedChars. */
	public void SetCustomFilter(EditText editText, int inputType, final String acceptedChars) {
		boolean password = editText.getTransformationMethod() instanceof PasswordTransformationMethod;
		editText.setInputType(inputType);
		if (password)
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		editText.setFilters(new InputFilter[] {new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++)
					if (acceptedChars.indexOf(source.charAt(i)) >= 0)
						sb.append(source.charAt(i));
				return sb.length() == end - start ? null : sb;
			}
		}});
	}
}
