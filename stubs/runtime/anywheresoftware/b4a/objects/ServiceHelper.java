// Stand-in for the B4A runtime's ServiceHelper: a service module's foreground state, and the start order
// of activities and services behind the starter service (StarterHelper).
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import anywheresoftware.b4a.BA;

public class ServiceHelper {
	/** Calls waiting for a service module to be started (Common.CallSubDelayed to a service not running). */
	private static final HashMap<Class<?>, ArrayList<Runnable>> whenStarted = new HashMap<Class<?>, ArrayList<Runnable>>();
	private final Service service;

	public ServiceHelper(Service service) {
		this.service = service;
	}

	/** Runs r on the main thread once the service module cls has handled its start command. */
	public static void runWhenStarted(Class<?> cls, Runnable r) {
		ArrayList<Runnable> l = whenStarted.get(cls);
		if (l == null)
			whenStarted.put(cls, l = new ArrayList<Runnable>());
		l.add(r);
	}

	/** Posts the waiting calls of the services that now run. */
	private static void deliverWhenStarted() {
		BA.handler.post(new Runnable() {
			public void run() {
				for (Class<?> c : new ArrayList<Class<?>>(whenStarted.keySet())) {
					BA m;
					try {
						m = (BA) c.getField("processBA").get(null);
					} catch (ReflectiveOperationException e) {
						throw new RuntimeException(e);
					}
					if (m != null && m.service != null)
						for (Runnable r : whenStarted.remove(c))
							r.run();
				}
			}
		});
	}

	/** Nothing to prepare: the helpers keep their state in static fields. */
	public static void init() {
	}

	public void StartForeground(int id, Notification notification) {
		service.startForeground(id, notification);
	}

	public void StopForeground(int id) {
		service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
	}

	/** Every module waits for the starter service: its Service_Create runs before any other module's code. */
	public static class StarterHelper {
		private static final ArrayList<Runnable> waiting = new ArrayList<Runnable>();
		/** Services whose Service_Create waits for the starter. */
		private static final ArrayList<BA> createPending = new ArrayList<BA>();

		private static Class<?> starter() {
			try {
				return Class.forName(BA.packageName + ".starter");
			} catch (ClassNotFoundException e) {
				return null;
			}
		}

		private static boolean starterCreated() {
			Class<?> c = starter();
			try {
				return c == null || c.getField("processBA").get(null) != null;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}

		private static void startStarter(Context context) {
			context.startService(new Intent(context, starter()));
		}

		/** True when the activity may go on at once; else the starter is started and wl runs once it is created. */
		public static boolean startFromActivity(Activity activity, BA processBA, Runnable wl, boolean unused) {
			if (starterCreated())
				return true;
			waiting.add(wl);
			startStarter(activity);
			return false;
		}

		/** True when the service may raise Service_Create at once; else it is raised from the start command queued for the starter. */
		public static boolean startFromServiceCreate(BA processBA, boolean unused) {
			if (starterCreated())
				return true;
			createPending.add(processBA);
			startStarter(processBA.context);
			return false;
		}

		/** Runs handleStart now and returns true, unless the service's creation still waits for the starter. */
		public static boolean onStartCommand(BA processBA, Runnable handleStart) {
			if (!createPending.remove(processBA) && starterCreated()) {
				handleStart.run();
				if (processBA.className.endsWith(".starter"))
					runWaiting();
				deliverWhenStarted();
				return true;
			}
			return false;
		}

		public static void addWaitForLayout(Runnable r) {
			if (starterCreated())
				r.run();
			else
				waiting.add(r);
		}

		/** Nothing to do: runWaiting empties the queue before it runs the waiting code. */
		public static void removeWaitForLayout() {
		}

		/** Called by the starter once created: the code that waited for it runs after the starter's Service_Start. */
		public static boolean runWaitForLayouts() {
			return true;
		}

		private static void runWaiting() {
			ArrayList<Runnable> l = new ArrayList<Runnable>(waiting);
			waiting.clear();
			for (Runnable r : l)
				r.run();
		}

		/** The intent that started the service, unwrapped when a receiver forwarded it. */
		public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA processBA) {
			IntentWrapper iw = new IntentWrapper();
			if (intent != null && intent.hasExtra("b4a_internal_intent"))
				intent = intent.getParcelableExtra("b4a_internal_intent", Intent.class);
			iw.setObject(intent);
			return iw;
		}

		public static void startServiceFromReceiver(Context context, Intent intent, boolean unused, Class<?> unused2) {
			context.startService(intent);
		}
	}
}
