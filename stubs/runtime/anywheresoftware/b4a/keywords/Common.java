// Stand-in for the B4A runtime's Common keywords (the B4A language's built-in subs and constants), on Android's own classes.
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.DialogResponse;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.keywords.constants.KeyCodes;
import anywheresoftware.b4a.objects.B4AException;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;

public class Common {
	public static final boolean True = true, False = false;
	public static final Object Null = null;
	public static final String CRLF = "\n";
	public static float Density = Resources.getSystem().getDisplayMetrics().density;
	public static final DateTime DateTime = new DateTime();
	public static final Regex Regex = new Regex();
	public static final File File = new File();
	public static final Colors Colors = new Colors();
	public static final Gravity Gravity = new Gravity();
	public static final KeyCodes KeyCodes = new KeyCodes();
	public static final B4AApplication Application = new B4AApplication();
	private static ProgressDialog progress;

	public static class BitmapWrapper extends AbsObjectWrapper<Bitmap> {
	}

	public static boolean Not(boolean value) {
		return !value;
	}

	public static double Abs(double n) {
		return Math.abs(n);
	}

	public static double Min(double a, double b) {
		return Math.min(a, b);
	}

	public static double Max(double a, double b) {
		return Math.max(a, b);
	}

	public static double Power(double base, double exponent) {
		return Math.pow(base, exponent);
	}

	public static double Sqrt(double n) {
		return Math.sqrt(n);
	}

	public static long Round(double n) {
		return Math.round(n);
	}

	public static double Round2(double n, int digits) {
		double m = Math.pow(10, digits);
		return Math.round(n * m) / m;
	}

	public static String NumberFormat(double number, int minimumIntegers, int maximumFractions) {
		java.text.NumberFormat f = java.text.NumberFormat.getInstance(BA.cul);
		f.setMinimumIntegerDigits(minimumIntegers);
		f.setMaximumFractionDigits(maximumFractions);
		return f.format(number);
	}

	public static String BytesToString(byte[] data, int start, int length, String charset) throws UnsupportedEncodingException {
		return new String(data, start, length, charset);
	}

	/** A smart string's ${...} part; every one here has the empty format. */
	public static String SmartStringFormatter(String format, Object value) {
		return BA.ObjectToString(value);
	}

	public static List ArrayToList(Object[] array) {
		List l = new List();
		l.setObject(new ArrayList<Object>(Arrays.asList(array)));
		return l;
	}

	public static void LogImpl(String id, String message, int color) {
		// The id and color arguments are ignored here, and every message goes to Log.i under the
		// tag B4A, so a LogColor call loses the color that B4A shows in its IDE log.
		Log.i("B4A", message);
	}

	public static Object Sender(BA ba) {
		return BA.senderHolder.get();
	}

	public static B4AException LastException(BA ba) {
		B4AException e = new B4AException();
		e.setObject(ba.getLastException());
		return e;
	}

	public static int DipToCurrent(int length) {
		return (int) (length * Density + 0.5f);
	}

	public static int PerXToCurrent(float percent, BA ba) {
		int w = ba.vg != null && ba.vg.getWidth() > 0 ? ba.vg.getWidth() : ba.context.getResources().getDisplayMetrics().widthPixels;
		return (int) (w * percent / 100);
	}

	public static int PerYToCurrent(float percent, BA ba) {
		int h = ba.vg != null && ba.vg.getHeight() > 0 ? ba.vg.getHeight() : ba.context.getResources().getDisplayMetrics().heightPixels;
		return (int) (h * percent / 100);
	}

	public static BitmapWrapper LoadBitmap(String dir, String fileName) throws IOException {
		BitmapWrapper b = new BitmapWrapper();
		try (InputStream in = File.OpenInput(dir, fileName).getObject()) {
			b.setObject(BitmapFactory.decodeStream(in));
		}
		return b;
	}

	public static void ToastMessageShow(CharSequence message, boolean longDuration) {
		Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void ProgressDialogShow(BA ba, CharSequence text) {
		ProgressDialogShow2(ba, text, true);
	}

	public static void ProgressDialogShow2(BA ba, CharSequence text, boolean cancelable) {
		ProgressDialogHide();
		Activity a = ba.getActivity();
		if (a == null || a.isFinishing())
			return;
		progress = new ProgressDialog(a);
		progress.setMessage(text);
		progress.setIndeterminate(true);
		progress.setCancelable(cancelable);
		progress.show();
	}

	public static void ProgressDialogHide() {
		if (progress != null && progress.isShowing())
			progress.dismiss();
		progress = null;
	}

	public static void Msgbox(CharSequence message, CharSequence title, BA ba) {
		Msgbox2(message, title, "OK", "", "", null, ba);
	}

	/** Modal: returns DialogResponse.POSITIVE, CANCEL or NEGATIVE (CANCEL also when no activity is shown). */
	public static int Msgbox2(CharSequence message, CharSequence title, String positive, String cancel, String negative, Bitmap icon,
			BA ba) {
		Activity a = ba.getActivity();
		if (a == null || a.isFinishing()) {
			BA.LogInfo("Msgbox skipped (no activity shown): " + message);
			return DialogResponse.CANCEL;
		}
		final int[] result = {DialogResponse.CANCEL};
		final boolean[] done = {false};
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				result[0] = which;
				done[0] = true;
			}
		};
		AlertDialog.Builder b = new AlertDialog.Builder(a).setMessage(message).setTitle(title).setCancelable(true);
		if (positive.length() > 0)
			b.setPositiveButton(positive, click);
		if (cancel.length() > 0)
			b.setNeutralButton(cancel, click);
		if (negative.length() > 0)
			b.setNegativeButton(negative, click);
		if (icon != null)
			b.setIcon(new BitmapDrawable(a.getResources(), icon));
		AlertDialog d = b.create();
		Msgbox.setCurrentDialog(d);
		d.show();
		Msgbox.waitUntil(() -> done[0]);
		return result[0];
	}

	public static void DoEvents() {
		Msgbox.doEvents();
	}

	/** A sub of a paused activity goes on when the activity is resumed. */
	public static void Sleep(final BA ba, final BA.ResumableSub rs, int milliseconds) {
		BA.handler.postDelayed(new Runnable() {
			public void run() {
				// an activity's sub goes on when the activity is resumed, and not at all once it is gone
				if (ba.activity != null && ba.isActivityPaused()) {
					if (!ba.activity.isDestroyed())
						BA.handler.postDelayed(this, 100);
					return;
				}
				rs.resumeSafely(ba, null);
			}
		}, milliseconds);
	}

	public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object sender) {
		if (event.equalsIgnoreCase("complete") && sender instanceof BA.ResumableSub)
			((BA.ResumableSub) sender).addCompleteWaiter(ba, rs);
		else
			ba.waitFor(event, rs, sender);
	}

	/** A module's class: the class itself, or a module name ("About" is class <package>.about); null if none. */
	private static Class<?> module(Object o) {
		if (o instanceof Class)
			return (Class<?>) o;
		try {
			return Class.forName(BA.packageName + "." + String.valueOf(o).toLowerCase(BA.cul));
		} catch (ClassNotFoundException e) {
			BA.LogInfo("No module named '" + o + "'.");
			return null;
		}
	}

	/** The process BA of an activity or service module (its static processBA field). */
	private static BA moduleBA(Class<?> c) {
		try {
			return (BA) c.getField("processBA").get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static Context context(BA ba) {
		return ba.context != null ? ba.context : BA.applicationContext;
	}

	public static boolean IsPaused(BA ba, Object module) {
		Class<?> c = module(module);
		BA m = moduleBA(c);
		if (Service.class.isAssignableFrom(c))
			return m == null || m.service == null;
		return m == null || m.isActivityPaused();
	}

	public static void StartActivity(BA ba, Object activity) {
		Intent i;
		if (activity instanceof IntentWrapper)
			i = ((IntentWrapper) activity).getObject();
		else if (activity instanceof Intent)
			i = (Intent) activity;
		else {
			Class<?> c = module(activity);
			if (c == null)
				return;
			i = new Intent(context(ba), c);
		}
		Context ctx = ba.getActivity() != null ? ba.getActivity() : context(ba);
		if (!(ctx instanceof Activity))
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
	}

	public static void StartService(BA ba, Object service) {
		Class<?> c = module(service);
		if (c != null)
			context(ba).startService(new Intent(context(ba), c));
	}

	public static void StopService(BA ba, Object service) {
		Class<?> c = module(service);
		if (c != null)
			context(ba).stopService(new Intent(context(ba), c));
	}

	public static void CancelScheduledService(BA ba, Object service) {
		Class<?> c = module(service);
		if (c == null)
			return;
		Context ctx = context(ba);
		PendingIntent p = PendingIntent.getService(ctx, 1, new Intent(ctx, c), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (p != null)
			((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(p);
	}

	/** Finishes the shown activities and stops the running services of every module. */
	public static void ExitApplication() {
		// Unlike B4A's ExitApplication, which ends the whole process, this only finishes the
		// activities and stops the services it can reach, so the process and all static state stay
		// alive. Entries whose BA has already been collected are skipped.
		for (WeakReference<BA> r : new ArrayList<WeakReference<BA>>(BA.processBAs)) {
			BA b = r.get();
			if (b == null)
				continue;
			Activity a = b.getActivity();
			if (a != null && !a.isFinishing())
				a.finish();
			if (b.service != null)
				b.service.stopSelf();
		}
	}

	public static Object CallSubNew(BA ba, Object component, String sub) throws Exception {
		return callSub(ba, component, sub);
	}

	public static Object CallSubNew2(BA ba, Object component, String sub, Object arg) throws Exception {
		return callSub(ba, component, sub, arg);
	}

	public static void CallSubDelayed(BA ba, Object component, String sub) {
		callSubDelayed(ba, component, sub);
	}

	public static void CallSubDelayed2(BA ba, Object component, String sub, Object arg) {
		callSubDelayed(ba, component, sub, arg);
	}

	public static void CallSubDelayed3(BA ba, Object component, String sub, Object arg1, Object arg2) {
		callSubDelayed(ba, component, sub, arg1, arg2);
	}

	/** On the main thread, after the current event: a service not running is started first; a paused activity still in the back stack gets the call once it is resumed. */
	private static void callSubDelayed(final BA ba, final Object component, final String sub, final Object... args) {
		final Runnable call = new Runnable() {
			public void run() {
				try {
					callSub(ba, component, sub, args);
				} catch (Exception e) {
					throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
				}
			}
		};
		BA.handler.post(new Runnable() {
			public void run() {
				// B4A brings a paused target activity to the front before the call. This stub
				// never starts an activity: one with no live, unfinished activity object falls
				// through to callSub, which logs the call and skips it.
				Class<?> c = component instanceof Class ? (Class<?>) component : null;
				if (c != null && Service.class.isAssignableFrom(c) && IsPaused(ba, c)) {
					ServiceHelper.runWhenStarted(c, call);
					StartService(ba, c);
				} else if (c != null && Activity.class.isAssignableFrom(c) && IsPaused(ba, c) && moduleBA(c) != null
						&& moduleBA(c).getActivity() != null && !moduleBA(c).getActivity().isFinishing())
					moduleBA(c).sharedProcessBA.whenResumed.add(call);
				else
					call.run();
			}
		});
	}

	/** Calls the sub of a module (activity or service class) or of a class instance; returns its result. */
	private static Object callSub(BA ba, Object component, String sub, Object... args) throws Exception {
		String s = sub.toLowerCase(BA.cul);
		if (component instanceof Class) {
			Class<?> c = (Class<?>) component;
			BA m = moduleBA(c);
			if (m == null || (!Service.class.isAssignableFrom(c) && m.isActivityPaused())) {
				BA.LogInfo("CallSub skipped, module not active: " + c.getSimpleName() + "." + sub);
				return null;
			}
			return m.raiseEvent2(null, true, s, false, args);
		}
		if (component instanceof BA.SubDelegator) {
			Object r = ((BA.SubDelegator) component).callSub(s, null, args);
			if (r != BA.SubDelegator.SubNotFound)
				return r;
		}
		BA t = component instanceof B4AClass ? ((B4AClass) component).getBA() : null;
		if (t == null || t.htSubs == null) {
			t = new BA(ba, component, null, component.getClass().getName());
			t.loadHtSubs(component.getClass());
		}
		return t.raiseEvent2(null, true, s, false, args);
	}
}
