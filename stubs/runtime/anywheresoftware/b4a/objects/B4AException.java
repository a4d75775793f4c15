// Stand-in for the B4A runtime's B4AException: a wrapper of the last caught exception.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.AbsObjectWrapper;

public class B4AException extends AbsObjectWrapper<Exception> {
	public String getMessage() {
		Exception e = getObject();
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}
}
