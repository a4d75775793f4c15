// Stand-in for the B4A JavaObject library: reflection on any Java object or class.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.ObjectWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Only part of the B4A JavaObject exists in this stub: InitializeNewInstance, InitializeContext,
 * SetField and RunMethodJO are absent.
 */
public class JavaObject extends AbsObjectWrapper<Object> {
	/** Wraps the class itself: fields and methods are then the static ones. */
	public JavaObject InitializeStatic(String className) throws ClassNotFoundException {
		setObject(Class.forName(className));
		return this;
	}

	private Class<?> cls() {
		return getObject() instanceof Class ? (Class<?>) getObject() : getObject().getClass();
	}

	private Object target() {
		return getObject() instanceof Class ? null : getObject();
	}

	public Object GetField(String name) throws Exception {
		for (Class<?> c = cls(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target());
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	public JavaObject GetFieldJO(String name) throws Exception {
		JavaObject jo = new JavaObject();
		jo.setObject(GetField(name));
		return jo;
	}

	/** Calls the method with this name and number of parameters that accepts the arguments. */
	public Object RunMethod(String name, Object[] args) throws Exception {
		Object[] a = args == null ? new Object[0] : args.clone();
		for (int i = 0; i < a.length; i++)
			if (a[i] instanceof ObjectWrapper)
				a[i] = ((ObjectWrapper<?>) a[i]).getObjectOrNull();
		for (Class<?> c = cls(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && accepts(m.getParameterTypes(), a)) {
					m.setAccessible(true);
					try {
						return m.invoke(target(), a);
					} catch (InvocationTargetException e) {
						Throwable t = e.getCause();
						throw t instanceof Exception ? (Exception) t : new RuntimeException(t);
					}
				}
			}
		}
		throw new NoSuchMethodException(cls().getName() + "." + name);
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length)
			return false;
		for (int i = 0; i < types.length; i++) {
			Class<?> t = types[i];
			if (t.isPrimitive())
				t = java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(t, 1), 0).getClass();
			if (args[i] == null ? types[i].isPrimitive() : !t.isInstance(args[i]))
				return false;
		}
		return true;
	}

	/**
	 * A proxy of the interface whose calls raise eventName_Event(methodName, args) on ba and return
	 * the sub's result, or defaultReturn when it returns nothing.
	 */
	public Object CreateEvent(final BA ba, String interfaceName, String eventName, final Object defaultReturn)
			throws ClassNotFoundException {
		final String ev = eventName.toLowerCase(BA.cul) + "_event";
		Class<?> c = Class.forName(interfaceName);
		return Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] {c}, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				if (m.getDeclaringClass() == Object.class) {
					if (m.getName().equals("equals"))
						return proxy == args[0];
					return m.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "JavaObject event " + ev;
				}
				Object r = ba.raiseEvent2(proxy, true, ev, false, new Object[] {m.getName(), args == null ? new Object[0] : args});
				return m.getReturnType() == void.class ? null : r != null ? r : defaultReturn;
			}
		});
	}
}
