// Stand-in for the B4A runtime's BA class (not served by any registry): it holds a module's
// context and sub table and raises events to the module's "_name" subs by reflection, on
// Android's main thread. Written from the calls in this project's code.
package anywheresoftware.b4a;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BA {
	public static final Handler handler = new Handler(Looper.getMainLooper());
	public static final Locale cul = Locale.US;
	public static Context applicationContext;
	public static String packageName;
	/** The sender of the event being raised (Common.Sender reads it). */
	public static final ThreadLocal<Object> senderHolder = new ThreadLocal<Object>();
	/** Every module's process BA, for Common.ExitApplication. */
	public static final ArrayList<WeakReference<BA>> processBAs = new ArrayList<WeakReference<BA>>();

	public final Context context;
	public final Object eventsTarget;
	public final String className;
	public final BA processBA;
	public final BALayout vg;
	public Activity activity;
	public Service service;
	public SharedProcessBA sharedProcessBA;
	public HashMap<String, Method> htSubs;
	private Exception lastException;
	/** Resumable subs waiting for an event (Common.WaitFor), by lower-case event name. */
	private final HashMap<String, ArrayList<Object[]>> waitingFor = new HashMap<String, ArrayList<Object[]>>();

	public static class SharedProcessBA {
		public WeakReference<BA> activityBA;
		public boolean isActivityPaused = true;
		/** CallSubDelayed calls waiting for the paused activity to be resumed. */
		public final ArrayList<Runnable> whenResumed = new ArrayList<Runnable>();
		final HashMap<Integer, IOnActivityResult> onActivityResult = new HashMap<Integer, IOnActivityResult>();
		int nextRequestCode = 1;

		public enum ModuleType {
			ACTIVITY, SERVICE, RECEIVER
		}
	}

	/** Process or activity BA of an activity, service or receiver module. */
	public BA(Context context, BALayout vg, BA processBA, Object notUsed, String className) {
		this.context = context;
		this.vg = vg;
		this.className = className;
		this.eventsTarget = null;
		if (context instanceof Activity)
			activity = (Activity) context;
		if (context instanceof Service)
			service = (Service) context;
		if (applicationContext == null && context != null) {
			applicationContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
			packageName = applicationContext.getPackageName();
		}
		if (processBA == null) {
			this.processBA = this;
			sharedProcessBA = new SharedProcessBA();
			processBAs.add(new WeakReference<BA>(this));
		} else {
			this.processBA = processBA;
			sharedProcessBA = processBA.sharedProcessBA;
			htSubs = processBA.htSubs;
		}
	}

	/** BA of a class instance: events go to the instance's subs. */
	public BA(BA parent, Object eventsTarget, HashMap<String, Method> htSubs, String className) {
		this.context = parent.context;
		this.vg = parent.vg;
		this.activity = parent.activity;
		this.service = parent.service;
		this.processBA = parent.processBA;
		this.sharedProcessBA = parent.sharedProcessBA;
		this.eventsTarget = eventsTarget;
		this.htSubs = htSubs;
		this.className = className;
	}

	public void loadHtSubs(Class<?> cls) {
		htSubs = new HashMap<String, Method>();
		for (Method m : cls.getDeclaredMethods()) {
			String n = m.getName();
			if (n.startsWith("_") && !n.startsWith("__") && Modifier.isPublic(m.getModifiers())) {
				m.setAccessible(true);
				htSubs.put(n.substring(1).toLowerCase(cul), m);
			}
		}
	}

	public boolean subExists(String sub) {
		return htSubs != null && htSubs.containsKey(sub.toLowerCase(cul));
	}

	public boolean runHook(String name, Object target, Object[] args) {
		return false;
	}

	public void setActivityPaused(boolean paused) {
		sharedProcessBA.isActivityPaused = paused;
		if (!paused) {
			for (Runnable r : sharedProcessBA.whenResumed)
				handler.post(r);
			sharedProcessBA.whenResumed.clear();
		}
	}

	public boolean isActivityPaused() {
		return sharedProcessBA.isActivityPaused;
	}

	/** The activity whose module this BA belongs to, if it is shown. */
	public Activity getActivity() {
		if (activity != null)
			return activity;
		BA a = sharedProcessBA.activityBA == null ? null : sharedProcessBA.activityBA.get();
		return a == null ? null : a.activity;
	}

	public void setLastException(Exception e) {
		lastException = e;
		processBA.lastException = e;
	}

	public Exception getLastException() {
		return lastException != null ? lastException : processBA.lastException;
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}

	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
		String key = event.toLowerCase(cul);
		if (resumeWaiting(key, sender, params))
			return null;
		Method m = htSubs == null ? null : htSubs.get(key);
		if (m == null) {
			if (throwErrorIfMissingSub)
				throw new RuntimeException("Sub " + key + " was not found.");
			return null;
		}
		if (!allowDuringPause && activityModule() && isActivityPaused()) {
			LogInfo("ignoring event: " + key);
			return null;
		}
		Object old = senderHolder.get();
		senderHolder.set(sender);
		try {
			return m.invoke(eventsTarget, convertArgs(m, params));
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			senderHolder.set(old);
		}
	}

	private boolean activityModule() {
		return eventsTarget == null && processBA.context != null && !(processBA.context instanceof Service)
				&& processBA.sharedProcessBA.activityBA != null;
	}

	/** Wraps raw objects into the wrapper types that a sub's parameters declare. */
	static Object[] convertArgs(Method m, Object[] params) {
		Class<?>[] types = m.getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			Object p = params != null && i < params.length ? params[i] : null;
			if (p != null && ObjectWrapper.class.isAssignableFrom(types[i]) && !types[i].isInstance(p)) {
				try {
					@SuppressWarnings("unchecked")
					ObjectWrapper<Object> w = (ObjectWrapper<Object>) types[i].getDeclaredConstructor().newInstance();
					w.setObject(p instanceof ObjectWrapper ? ((ObjectWrapper<?>) p).getObjectOrNull() : p);
					p = w;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			} else if (p == null && types[i].isPrimitive()) {
				p = types[i] == boolean.class ? Boolean.FALSE : (Object) 0;
			} else if (p instanceof Number && types[i].isPrimitive() && types[i] != boolean.class) {
				Number n = (Number) p;
				if (types[i] == int.class) p = n.intValue();
				else if (types[i] == long.class) p = n.longValue();
				else if (types[i] == double.class) p = n.doubleValue();
				else if (types[i] == float.class) p = n.floatValue();
			} else if (p != null && types[i] == String.class && !(p instanceof String)) {
				p = String.valueOf(p);
			}
			args[i] = p;
		}
		return args;
	}

	public Object raiseEventFromUI(final Object sender, final String event, final Object... params) {
		handler.post(new Runnable() {
			public void run() {
				raiseEvent2(sender, false, event, false, params);
			}
		});
		return null;
	}

	public void raiseEventFromDifferentThread(final Object sender, Object container, int taskId, final String event,
			final boolean throwErrorIfMissingSub, final Object[] params) {
		handler.post(new Runnable() {
			public void run() {
				raiseEvent2(sender, true, event, throwErrorIfMissingSub, params);
			}
		});
	}

	/** Common.WaitFor: the next raise of the event resumes rs instead of calling the sub. */
	public void waitFor(String event, ResumableSub rs, Object senderFilter) {
		String key = event.toLowerCase(cul);
		ArrayList<Object[]> l = processBA.waitingFor.get(key);
		if (l == null)
			processBA.waitingFor.put(key, l = new ArrayList<Object[]>());
		l.add(new Object[] {rs, senderFilter, this});
	}

	private boolean resumeWaiting(String key, Object sender, Object[] params) {
		ArrayList<Object[]> l = processBA.waitingFor.get(key);
		if (l == null)
			return false;
		for (int i = 0; i < l.size(); i++) {
			Object[] w = l.get(i);
			if (w[1] == null || w[1] == sender || (sender != null && sender.equals(w[1]))) {
				l.remove(i);
				if (l.isEmpty())
					processBA.waitingFor.remove(key);
				((ResumableSub) w[0]).resumeSafely((BA) w[2], params);
				return true;
			}
		}
		return false;
	}

	public void startActivityForResult(IOnActivityResult callback, Intent intent) {
		Activity a = getActivity();
		if (a == null)
			throw new RuntimeException("StartActivityForResult needs a visible activity.");
		int code = sharedProcessBA.nextRequestCode++;
		sharedProcessBA.onActivityResult.put(code, callback);
		a.startActivityForResult(intent, code);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		IOnActivityResult r = sharedProcessBA.onActivityResult.remove(requestCode);
		if (r != null)
			r.ResultArrived(resultCode, data);
	}

	/**
	 * Gives false in every case in this stub, unlike the B4A runtime, where it reports whether the
	 * app runs in the rapid debugger's shell mode.
	 */
	public static boolean isShellModeRuntimeCheck(BA ba) {
		return false;
	}

	public static void LogInfo(String msg) {
		Log.i("B4A", msg);
	}

	public static void LogError(String msg) {
		Log.e("B4A", msg);
	}

	public static String NumberToString(double value) {
		if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 1e15)
			return String.valueOf((long) value);
		return String.valueOf(value);
	}

	public static String NumberToString(float value) {
		return NumberToString((double) value);
	}

	public static String NumberToString(int value) {
		return String.valueOf(value);
	}

	public static String NumberToString(long value) {
		return String.valueOf(value);
	}

	public static String NumberToString(Number value) {
		return NumberToString(value.doubleValue());
	}

	public static String ObjectToString(Object o) {
		if (o == null)
			return "null";
		if (o instanceof Double || o instanceof Float)
			return NumberToString(((Number) o).doubleValue());
		return String.valueOf(o);
	}

	public static CharSequence ObjectToCharSequence(Object o) {
		if (o instanceof CharSequence)
			return (CharSequence) o;
		return ObjectToString(o);
	}

	public static double ObjectToNumber(Object o) {
		if (o instanceof Number)
			return ((Number) o).doubleValue();
		if (o instanceof Character)
			return (Character) o;
		return Double.parseDouble(String.valueOf(o).trim());
	}

	public static boolean ObjectToBoolean(Object o) {
		if (o instanceof Boolean)
			return (Boolean) o;
		return Boolean.parseBoolean(String.valueOf(o).trim());
	}

	/** Select Case: the index of the first value equal to test, or -1. */
	public static int switchObjectToInt(Object test, Object... values) {
		if (test instanceof Number) {
			double t = ((Number) test).doubleValue();
			for (int i = 0; i < values.length; i++)
				if (values[i] instanceof Number && ((Number) values[i]).doubleValue() == t)
					return i;
		}
		for (int i = 0; i < values.length; i++) {
			if (test == null ? values[i] == null : (values[i] != null && ObjectToString(test).equals(ObjectToString(values[i]))))
				return i;
		}
		return -1;
	}

	public static boolean fastSubCompare(String s1, String s2) {
		return s1 == s2 || (s1 != null && s1.equalsIgnoreCase(s2));
	}

	/** A type's public fields as "[name=value, ...]". */
	public static String TypeToString(Object o, boolean isClass) {
		StringBuilder sb = new StringBuilder("[");
		for (java.lang.reflect.Field f : o.getClass().getDeclaredFields()) {
			if (!f.getName().startsWith("_") || Modifier.isStatic(f.getModifiers()))
				continue;
			try {
				f.setAccessible(true);
				if (sb.length() > 1)
					sb.append(", ");
				sb.append(f.getName().substring(1)).append('=').append(f.get(o));
			} catch (IllegalAccessException e) {
				// left out
			}
		}
		return sb.append(']').toString();
	}

	/** A class module's sub dispatcher. */
	public interface SubDelegator {
		Object SubNotFound = new Object();

		Object callSub(String sub, Object sender, Object[] args) throws Exception;
	}

	/** The list behind a For Each loop. */
	public interface IterableList {
		Object Get(int index);

		int getSize();
	}

	/** State machine of a sub that holds Sleep, Wait For or a resumable call. */
	public abstract static class ResumableSub {
		public int state;
		public int catchState;
		public boolean completed;
		/** Subs waiting for this one to complete. */
		ArrayList<Object[]> completeWaiters;
		Object returnValue;

		public abstract void resume(BA ba, Object[] result) throws Exception;

		public void resumeSafely(BA ba, Object[] result) {
			try {
				resume(ba, result);
			} catch (Exception e) {
				throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
			}
		}

		/** Called by Common.ReturnFromResumableSub. */
		public void complete(Object value) {
			completed = true;
			returnValue = value;
			if (completeWaiters != null)
				for (Object[] w : completeWaiters)
					((ResumableSub) w[0]).resumeSafely((BA) w[1], new Object[] {value});
		}

		public void addCompleteWaiter(BA ba, ResumableSub waiter) {
			if (completed) {
				waiter.resumeSafely(ba, new Object[] {returnValue});
				return;
			}
			if (completeWaiters == null)
				completeWaiters = new ArrayList<Object[]>();
			completeWaiters.add(new Object[] {waiter, ba});
		}
	}
}
