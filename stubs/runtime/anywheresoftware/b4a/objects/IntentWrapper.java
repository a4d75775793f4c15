// Stand-in for the B4A Intent object: a wrapper of android.content.Intent.
package anywheresoftware.b4a.objects;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import anywheresoftware.b4a.AbsObjectWrapper;

import java.io.Serializable;

public class IntentWrapper extends AbsObjectWrapper<Intent> {
	public void Initialize(String action, String uri) {
		setObject(new Intent(action, uri == null || uri.length() == 0 ? null : Uri.parse(uri)));
	}

	/** The intent's action, "" when it has none. */
	public String getAction() {
		String a = getObject().getAction();
		return a == null ? "" : a;
	}

	public void setFlags(int flags) {
		getObject().setFlags(flags);
	}

	/** Sets the component from "package/class". */
	public void SetComponent(String component) {
		getObject().setComponent(ComponentName.unflattenFromString(component));
	}

	public void PutExtra(String name, Object value) {
		getObject().putExtra(name, value instanceof Serializable ? (Serializable) value : String.valueOf(value));
	}

	public boolean HasExtra(String name) {
		return getObject().hasExtra(name);
	}

	@SuppressWarnings("deprecation")
	public Object GetExtra(String name) {
		return getObject().getExtras() == null ? null : getObject().getExtras().get(name);
	}
}
