package zalravik.energeniepowermanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Plays Android's part under Robolectric: builds the activities and services the app starts, and runs its main loop. */
public class Host {
	public final Application app = RuntimeEnvironment.getApplication();
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	public final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	/** Intents for other apps (browser, e-mail, settings, store). */
	public final List<Intent> external = new ArrayList<>();
	private int startId = 1;

	/** Starts the app from its launcher as Android does, with the state of a new process. */
	public static Host launch() {
		if (System.getProperty("applog") != null)
			org.robolectric.shadows.ShadowLog.stream = System.out;
		Host h = new Host();
		h.startProcess();
		return h;
	}

	public void startProcess() {
		resetStatics();
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, main.class);
		showActivity(main.class, i);
		settle();
	}

	/** Ends the process (activities and services gone, files kept) and launches the app again. */
	public void restart() {
		for (int i = stack.size() - 1; i >= 0; i--)
			stack.get(i).pause().stop().destroy();
		stack.clear();
		for (ServiceController<? extends Service> s : services.values())
			s.destroy();
		services.clear();
		anywheresoftware.b4a.BA.handler.removeCallbacksAndMessages(null);
		drainStarts();
		startProcess();
	}

	private void showActivity(Class<? extends Activity> cls, Intent intent) {
		if (!stack.isEmpty())
			top().pause().stop();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		c.setup();
	}

	public ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	public Activity current() {
		return stack.isEmpty() ? null : top().get();
	}

	/** Runs what is due on the main thread and plays the OS's part until nothing more happens. */
	public void settle() {
		for (int round = 0; round < 200; round++) {
			ShadowLooper.idleMainLooper();
			if (!step())
				return;
		}
	}

	@SuppressWarnings("unchecked")
	private boolean step() {
		ShadowApplication sa = shadowOf(app);
		boolean any = false;
		Intent i;
		while ((i = sa.getNextStoppedService()) != null) {
			ServiceController<? extends Service> s = services.remove(classOf(i));
			if (s != null)
				s.destroy();
			any = true;
		}
		while ((i = sa.getNextStartedService()) != null) {
			Class<?> cls = classOf(i);
			ServiceController<? extends Service> s = services.get(cls);
			if (s == null) {
				s = Robolectric.buildService((Class<? extends Service>) cls, i);
				services.put(cls, s);
				s.create();
			}
			s.get().onStartCommand(i, 0, startId++);
			any = true;
		}
		for (Class<?> cls : new ArrayList<>(services.keySet())) {
			if (shadowOf(services.get(cls).get()).isStoppedBySelf()) {
				services.remove(cls).destroy();
				any = true;
			}
		}
		List<Intent> started = new ArrayList<>();
		while ((i = sa.getNextStartedActivity()) != null)
			started.add(0, i); // Robolectric hands out the newest first
		for (Intent si : started) {
			i = si;
			Class<?> cls = classOf(i);
			if (cls == null || !Activity.class.isAssignableFrom(cls))
				external.add(i);
			else
				showActivity((Class<? extends Activity>) cls, i);
			any = true;
		}
		for (int k = stack.size() - 1; k >= 0; k--) {
			if (!stack.get(k).get().isFinishing())
				continue;
			boolean wasTop = k == stack.size() - 1;
			ActivityController<? extends Activity> c = stack.remove(k);
			(wasTop ? c.pause().stop() : c).destroy();
			if (wasTop && !stack.isEmpty())
				top().restart().resume();
			any = true;
		}
		return any;
	}

	private Class<?> classOf(Intent i) {
		if (i.getComponent() == null || !i.getComponent().getPackageName().equals(app.getPackageName()))
			return null;
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** Lets ms of the clock pass, settling after each step. */
	public void advance(long ms) {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
			settle();
		}
	}

	/** Settles until the condition holds, letting time pass (the app's clock with the real one) for background work (HTTP). */
	public void waitUntil(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			advance(20);
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached in " + timeoutMs + " ms");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Answers the next modal dialog that opens with the button `which` (DialogInterface.BUTTON_*). */
	public static void answerNextDialog(int which) {
		new Handler(Looper.getMainLooper()).post(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			((AlertDialog) d).getButton(which).performClick();
		});
	}

	/** Answers the next modal list dialog with item `index`. */
	public static void chooseNextListItem(int index) {
		new Handler(Looper.getMainLooper()).post(() -> {
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			d.getListView().performItemClick(null, index, index);
		});
	}

	/** Taps the current activity's options-menu item with that title. */
	public void menu(String title) {
		menu(title, () -> {
		});
	}

	/** Taps the menu item, then queues `answer` (e.g. answerNextDialog) for the dialog its event opens. */
	public void menu(String title, Runnable answer) {
		org.robolectric.fakes.RoboMenu m = new org.robolectric.fakes.RoboMenu(current());
		current().onCreateOptionsMenu(m);
		for (int i = 0; i < m.size(); i++)
			if (m.getItem(i).getTitle().toString().equals(title)) {
				((org.robolectric.fakes.RoboMenuItem) m.getItem(i)).click();
				answer.run();
				settle();
				return;
			}
		throw new AssertionError("no menu item " + title);
	}

	/** Enters login, password and server address in Online settings from main's menu and saves them. */
	public void setupOnline(String login, String password, String server) {
		menu("Online settings");
		settings s = (settings) current();
		s._txtlogin.setText(login);
		s._txtpassword.setText(password);
		s._txthost.setText(server);
		click("Save");
	}

	/** Taps the shown view whose text is `text`. */
	public void click(String text) {
		View v = find(current().getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("nothing shows " + text);
		v.performClick();
		settle();
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	public boolean isRunning(Class<? extends Service> cls) {
		return services.containsKey(cls);
	}

	/** Every text shown by the current activity's views, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	private void drainStarts() {
		ShadowApplication sa = shadowOf(app);
		while (sa.getNextStartedService() != null || sa.getNextStoppedService() != null || sa.getNextStartedActivity() != null)
			;
	}

	/** A new process: the app's static state as the class loader first made it. */
	static void resetStatics() {
		for (String n : APP_CLASSES) {
			try {
				Class<?> c = Class.forName("zalravik.energeniepowermanager." + n);
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					if (!Modifier.isStatic(m) || Modifier.isFinal(m))
						continue;
					f.setAccessible(true);
					Class<?> t = f.getType();
					if (f.getName().equals("isFirst"))
						f.set(null, true);
					else if (f.getName().equals("mostCurrent") && t == c && !Activity.class.isAssignableFrom(c) && !Service.class.isAssignableFrom(c))
						f.set(null, c.getDeclaredConstructor().newInstance());
					else if (t.isPrimitive())
						f.set(null, t == boolean.class ? (Object) false : t == long.class ? (Object) 0L : t == double.class ? (Object) 0d : t == float.class ? (Object) 0f : (Object) 0);
					else
						f.set(null, null);
				}
			} catch (ClassNotFoundException e) {
				// not part of this build
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
		for (Class<?> c : new Class<?>[] {anywheresoftware.b4a.objects.ServiceHelper.class, anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.class,
				anywheresoftware.b4a.keywords.Common.class, anywheresoftware.b4a.Msgbox.class})
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()))
					try {
						f.setAccessible(true);
						Object v = f.get(null);
						if (v instanceof Dialog)
							f.set(null, null);
						else if (v instanceof java.util.Collection)
							((java.util.Collection<?>) v).clear();
						else if (v instanceof Map)
							((Map<?, ?>) v).clear();
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
		anywheresoftware.b4a.BA.applicationContext = null;
		anywheresoftware.b4a.BA.packageName = null;
		anywheresoftware.b4a.BA.processBAs.clear();
	}

	static final String[] APP_CLASSES = {"main", "starter", "inetsrv", "smservice", "serv", "device", "schedule", "powerstat",
			"newacc", "sensorevents", "settings", "logs", "status", "about", "gsmdevice", "gsmsensors", "others", "cr", "dbutils",
			"charts", "dateutils", "statemanager", "httputils2service", "reqs", "widg_receiver"};
}
