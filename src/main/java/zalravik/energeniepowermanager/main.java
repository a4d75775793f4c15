/*
 * The app's main Android screen. It shows a pull-to-refresh scroll list with one bar per device
 * stored in the local SQLite devices table, and an options menu for sync, logs, settings, about,
 * adding devices and exit. Lifecycle callbacks go to the shared process BA, which raises named
 * events such as activity_create, activity_resume, activity_pause and "<name>_click"; the static
 * underscore subs below handle them and reach the live views through mostCurrent. A 4-second timer
 * checks the database, fills the list through the resumable Load_Records state machine and starts
 * the SMS service when GSM devices exist. A tapped device's row is copied into static fields
 * before the device screen opens.
 */
package zalravik.energeniepowermanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.DialogResponse;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.AnalyticsTracker;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ScrollViewWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.PackageManagerWrapper;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.sql.SQL;
import anywheresoftware.b4j.object.JavaObject;

import com.maximus.id.id;

import de.amberhome.strefresh.AHSwipeToRefresh;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class main extends Activity implements B4AActivity{
	/**
	 * Set in onCreate and onResume and cleared in onPause unless dontPause is set. The static subs
	 * read their views through it, so they depend on a current instance existing.
	 */
	public static main mostCurrent;
	/**
	 * Reset to false by each onCreate. WaitForLayout sets it once a measured layout has started
	 * the create sequence, and it stops further polling.
	 */
	static boolean afterFirstLayout;
	/**
	 * Stays true until the first activity_create of the process has been raised. Its value is
	 * passed to that sub as FirstTime.
	 */
	static boolean isFirst = true;
    /**
     * Guards initializeProcessGlobals so the process globals of every module are reset at most
     * once per process.
     */
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Created by the first onCreate in the process and reused by later instances. Hooks, sub
	 * lookups and event raising all go through it.
	 */
	public static BA processBA;
	/**
	 * A per-instance BA bound to this instance's layout. It is built in afterFirstLayout, so it
	 * stays null until the first layout pass has finished.
	 */
	BA activityBA;
    ActivityWrapper _activity;
    /**
     * Filled through addMenuItem during activity_create and turned into real menu entries by
     * onCreateOptionsMenu.
     */
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = true;
    /**
     * Holds an instance that paused without finishing. A later onCreate finishes it so that two
     * copies of this screen do not stay alive; onDestroy clears it.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause still raises activity_pause but leaves processBA unpaused and mostCurrent
     * set.
     */
    public static boolean dontPause;
    /**
     * Cached subExists results for the key subs. Null means the lookup has not run yet; after it
     * runs, the lookup is not repeated for this instance.
     */
    private Boolean onKeyUpSubExist = null;
    private Boolean onKeySubExist = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		// The first instance in the process creates processBA, loads the sub table and records the
		// display density. Later instances instead finish a leftover paused instance.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "zalravik.energeniepowermanager", "zalravik.energeniepowermanager.main");
			processBA.loadHtSubs(this.getClass());
			BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
		} else if (previousOne != null) {
			Activity previous = previousOne.get();
			if (previous != null && previous != this) {
				BA.LogInfo("Killing previous instance (main).");
				previous.finish();
			}
		}
		// Events are held back as paused until the layout is measured and the activity BA exists.
		processBA.setActivityPaused(true);
		processBA.runHook("oncreate", this, null);
		// Drops the reference to the old instance's BA. afterFirstLayout installs the new one.
		processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
		// The create sequence cannot run until the layout has a size. wl is handed to the starter
		// helper, and when that call returns true the first poll is posted here after 5 ms.
		WaitForLayout wl = new WaitForLayout();
		if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
			BA.handler.postDelayed(wl, 5);
	}

	/**
	 * Re-posts itself every 5 ms while the layout width is still 0. It then pins the layout params
	 * to the measured size and runs afterFirstLayout once. It does nothing if that already
	 * happened or if no instance is current.
	 */
	static class WaitForLayout implements Runnable {
		@Override
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}

	/**
	 * Builds the activity BA and runs process globals, then per-activity globals, then
	 * activity_create and activity_resume. Globals must come first because they create the view
	 * wrappers that the layout in activity_create binds to. The repeated mostCurrent check skips
	 * resume if the create sub made another instance current.
	 */
	private void afterFirstLayout() {
		if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "zalravik.energeniepowermanager", "zalravik.energeniepowermanager.main");
		processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
		// Restarts the view id counter for the views this instance is about to create.
		ViewWrapper.lastId = 0;
		_activity = new ActivityWrapper(activityBA, "activity");
		Msgbox.isDismissing = false;
		// Runs only under the shell-mode runtime check. It raises the SHELL and CREATE events
		// there and reinitializes the activity wrapper for that mode.
		if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "zalravik.energeniepowermanager.main", processBA, activityBA, _activity, Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
		}
		initializeProcessGlobals();
		initializeGlobals();
		BA.LogInfo("** Activity (main) Create " + (isFirst ? "(first time)" : "") + " **");
		processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		if (this != mostCurrent)
			return;
		processBA.setActivityPaused(false);
		BA.LogInfo("** Activity (main) Resume **");
		processBA.raiseEvent(null, "activity_resume");
		// On API 11 and later the menu is rebuilt through reflection, so items added during
		// activity_create show up in the action bar.
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				Activity.class.getMethod("invalidateOptionsMenu").invoke(this, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new java.util.ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The home button is enabled only when a handler for activity_actionbarhomeclick exists. A
		// hook returning true replaces the default building, and having no items returns false so
		// no menu is shown.
		super.onCreateOptionsMenu(menu);
		try {
			if (processBA.subExists("activity_actionbarhomeclick")) {
				Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
						getClass().getMethod("getActionBar").invoke(this), true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
			return true;
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
			if (Build.VERSION.SDK_INT >= 11) {
				try {
					if (bmi.addToBar) {
						// The value 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM. Items added with
						// addToBar go to the action bar when there is space.
						MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The event name is lowercased and "_click" is appended when the item is tapped. For
			// example, the "Sync" item raises sync_click, which is handled by _sync_click.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the action bar home button, enabled in onCreateOptionsMenu.
		if (item.getItemId() == android.R.id.home) {
			processBA.raiseEvent(null, "activity_actionbarhomeclick");
			return true;
		}
		else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		processBA.runHook("onstart", this, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		processBA.runHook("onstop", this, null);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Raised only if a handler exists, so focus changes cost nothing otherwise.
		if (processBA.subExists("activity_windowfocuschanged"))
			processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
	}

	private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
		private final String eventName;

		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// The item title is passed as the event sender.
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}

	/**
	 * Used as the target class for StartActivity and CallSubDelayed, and by _getprocessba to find
	 * this class by name.
	 */
	public static Class<?> getObject() {
		return main.class;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hooks get the key first. Then, if activity_keypress exists, Back on API 18 and later is
		// handled by a posted runnable and reported as consumed at once. Other keys are handled
		// synchronously and fall through to the default handling when the event returns false.
		if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
			return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hk = new HandleKeyDelayed();
				hk.kc = keyCode;
				BA.handler.post(hk);
				return true;
			}
			else {
				boolean res = new HandleKeyDelayed().runDirectly(keyCode);
				if (res)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds the key code so the Back press can be handled after onKeyDown has returned.
	 */
	private class HandleKeyDelayed implements Runnable {
		int kc;

		@Override
		public void run() {
			runDirectly(kc);
		}

		public boolean runDirectly(int keyCode) {
			// A null or true result consumes the key. A false result for Back finishes the
			// activity, and a false result for any other key is passed on to the default handling.
			Boolean res = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			if (res == null || res == true) {
				return true;
			}
			else if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
			return false;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Same rule as onKeyDown: a null or true result from activity_keyup consumes the key.
		if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
			return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the stored one, so later getIntent calls see it.
		this.setIntent(intent);
		processBA.runHook("onnewintent", this, new Object[] {intent});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Skips the pause when create never finished (_activity is null) or when another instance
		// is already current. It dismisses open message boxes and raises activity_pause with
		// isFinishing as UserClosed.
		if (_activity == null)
			return;
		if (this != mostCurrent)
			return;
		Msgbox.dismiss(true);
		if (!dontPause)
			BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
		else
			BA.LogInfo("** Activity (main) Pause event (activity is not paused). **");
		if (mostCurrent != null)
			processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
		// Only a real pause marks processBA paused and clears mostCurrent. With dontPause set, the
		// static subs keep working against this instance.
		if (!dontPause) {
			processBA.setActivityPaused(true);
			mostCurrent = null;
		}
		// An instance that is not finishing is remembered, so a fresh onCreate can finish it.
		if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
		Msgbox.isDismissing = false;
		processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		previousOne = null;
		processBA.runHook("ondestroy", this, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		mostCurrent = this;
		Msgbox.isDismissing = false;
		// On the first start activityBA is still null and afterFirstLayout raises the resume
		// event. On later resumes it is raised through the posted ResumeMessage.
		if (activityBA != null) {
			BA.handler.post(new ResumeMessage(mostCurrent));
		}
		processBA.runHook("onresume", this, null);
	}

	/**
	 * Holds the instance weakly. When run, it unpauses and raises activity_resume only if that
	 * same instance is still current, so a resume queued for an instance that has since paused is
	 * dropped.
	 */
	private static class ResumeMessage implements Runnable {
		private final WeakReference<Activity> activity;

		public ResumeMessage(Activity activity) {
			this.activity = new WeakReference<Activity>(activity);
		}

		@Override
		public void run() {
			main current = mostCurrent;
			if (current == null || current != activity.get())
				return;
			processBA.setActivityPaused(false);
			BA.LogInfo("** Activity (main) Resume **");
			if (current != mostCurrent)
				return;
			processBA.raiseEvent(current._activity, "activity_resume", (Object[]) null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// processBA passes the result on to its registered result listeners, such as the one
		// created in _startintentforresult, before hooks see it.
		processBA.onActivityResult(requestCode, resultCode, data);
		processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}

	private static void initializeGlobals() {
		// Raising globals runs _globals, which creates fresh view wrappers for this instance.
		processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (int i = 0; i < permissions.length; i++) {
			// Each permission is raised as its own activity_permissionresult event with its name
			// and a granted flag (a result of 0 is PERMISSION_GRANTED). SMS_Permissions waits on
			// this event.
			Object[] o = new Object[] {permissions[i], grantResults[i] == 0};
			processBA.raiseEventFromDifferentThread(null, null, 0, "activity_permissionresult", true, o);
		}
	}

	// State machine of the resumable Load_Records sub: builds one device bar per row of the devices table.
	public static class ResumableSub_Load_Records extends BA.ResumableSub {
		public ResumableSub_Load_Records(zalravik.energeniepowermanager.main parent) {
			this.parent = parent;
		}
		zalravik.energeniepowermanager.main parent;
		/**
		 * Assigned once per device in states 22, 24 or 26 to that device's rows from the sockets
		 * or measures table.
		 */
		SQL.CursorWrapper _cur = null;
		/**
		 * The row index in the devices cursor. It also sets the bar's vertical slot in the list.
		 */
		int _i = 0;
		String _id = "";
		PanelWrapper _p = null;
		boolean _meter = false;
		/**
		 * Point to the next measures or sockets row to show; both are reset for each device. Only
		 * _socketindex moves, one row for each socket image filled.
		 */
		int _measureindex = 0;
		int _socketindex = 0;
		int _v = 0;
		ImageViewWrapper _iv = null;
		String _online = "";
		LabelWrapper _lbl = null;
		/**
		 * _r holds the raw value of the current sockets or measures row. _r2 is the chosen socket
		 * icon and _r3 the chosen bulb icon.
		 */
		String _r = "";
		String _r2 = "";
		String _r3 = "";
		/**
		 * The height of the last TextView found in the bar, kept as a string. It sets the row
		 * height of every bar.
		 */
		String _h = "";
		/**
		 * Counters for the two for-loops: step16 and limit16 go over the device rows, step49 and
		 * limit49 over the child views of one bar.
		 */
		int step16;
		int limit16;
		int step49;
		int limit49;

		@Override
		public void resume(BA ba, Object[] result) throws Exception{

				while (true) {
					try {
					switch (state) {
						case -1:
							return;

						case 0:
							this.state = 1;
							mostCurrent._sv.setVisible(true);
							mostCurrent._others._preparelist(mostCurrent.activityBA);
							// Sleep suspends the sub for 50 ms and later calls resume again, which
							// continues at state 116.
							Common.Sleep(mostCurrent.activityBA,this,50);
							this.state = 116;
							return;
						case 116:
							this.state = 1;
							break;

						case 1:
							// States 1, 3 and 5 form a try block around clearing the list panel. A
							// failure goes to state 5, is recorded and ignored, and loading goes
							// on.
							this.state = 6;
							this.catchState = 5;
							this.state = 3;
							break;

						case 3:
							this.state = 6;
							this.catchState = 5;
							mostCurrent._sv.getPanel().RemoveAllViews();
							break;

						case 5:
							this.state = 6;
							this.catchState = 0;
							break;

						case 6:
							this.state = 7;
							this.catchState = 0;
							_cur = new SQL.CursorWrapper();
							// All devices sorted by name are stored in the inetsrv module's
							// _cursor field. The device loop below reads every row from that
							// field.
							mostCurrent._inetsrv._cursor = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._starter._database.ExecQuery("SELECT * FROM devices ORDER BY name ASC"));
							break;

						case 7:
							this.state = 10;
							// With no devices, state 9 shows the prompt label, hides the progress
							// dialog and returns without building any bars.
							if (mostCurrent._inetsrv._cursor.getRowCount()==0) {
							this.state = 9;
							}
							break;

						case 9:
							this.state = 10;
							mostCurrent._lblprompt.setVisible(Common.True);
							mostCurrent._lblprompt.BringToFront();
							Common.ProgressDialogHide();
							return;

						case 10:
							this.state = 11;
							mostCurrent._lblprompt.setVisible(Common.False);
							break;

						case 11:
							// Runs for _i from 0 to rowCount - 1 in steps of 1. State 117 tests
							// the bound, state 118 increments, and the loop exits to state 111.
							this.state = 111;
							step16 = 1;
							limit16 = mostCurrent._inetsrv._cursor.getRowCount()-1;
							_i = 0;
							this.state = 117;
							break;

						case 13:
							this.state = 14;
							mostCurrent._inetsrv._cursor.setPosition(_i);
							_id = "";
							_id = mostCurrent._inetsrv._cursor.GetString("id");
							_p = new PanelWrapper();
							_p.Initialize(mostCurrent.activityBA,"");
							_p.setTag((Object)(mostCurrent._inetsrv._cursor.GetString("id")));
							// The bar is added with a temporary height of 10 at top _i*10. State
							// 107 corrects both once the label height is known.
							mostCurrent._sv.getPanel().AddView((android.view.View)(_p.getObject()),0,_i*10,mostCurrent._sv.getPanel().getWidth(),10);
							// The devicebar layout holds the label and socket views that the next
							// states size and place through the named fields.
							_p.LoadLayout("devicebar.bal",mostCurrent.activityBA);
							break;

						case 14:
							this.state = 19;
							// When the screen is narrower than it is tall (portrait), the name
							// label takes 50% of the width; otherwise it takes 60%.
							if (Common.PerXToCurrent((float) (100),mostCurrent.activityBA)<Common.PerYToCurrent((float) (100),mostCurrent.activityBA)) {
							this.state = 16;
							}else {
							this.state = 18;
							}
							break;

						case 16:
							this.state = 19;
							mostCurrent._lbldevicename.setWidth(Common.PerXToCurrent((float) (50),mostCurrent.activityBA));
							break;

						case 18:
							this.state = 19;
							mostCurrent._lbldevicename.setWidth(Common.PerXToCurrent((float) (60),mostCurrent.activityBA));
							break;

						case 19:
							this.state = 20;
							// Views are placed left to right: status icon, a 10 dip gap, the name,
							// then four socket icons each 5 dip apart. For example, with the
							// status icon at left 0 and width 40 px on a 1.0 density, the name
							// starts at 50.
							mostCurrent._lbldevicename.setLeft(mostCurrent._ivstatus.getLeft()+mostCurrent._ivstatus.getWidth()+Common.DipToCurrent(10));
							mostCurrent._ivsocket0.setLeft(mostCurrent._lbldevicename.getLeft()+mostCurrent._lbldevicename.getWidth()+Common.DipToCurrent(5));
							mostCurrent._ivsocket1.setLeft(mostCurrent._ivsocket0.getLeft()+mostCurrent._ivsocket0.getWidth()+Common.DipToCurrent(5));
							mostCurrent._ivsocket2.setLeft(mostCurrent._ivsocket1.getLeft()+mostCurrent._ivsocket1.getWidth()+Common.DipToCurrent(5));
							mostCurrent._ivsocket3.setLeft(mostCurrent._ivsocket2.getLeft()+mostCurrent._ivsocket2.getWidth()+Common.DipToCurrent(5));
							// This writes the shared static _devicetype. After a full load it
							// holds the type of the last listed device.
							_devicetype = mostCurrent._inetsrv._cursor.GetString("type");
							_meter = Common.False;
							_measureindex = 0;
							_socketindex = 0;
							break;

						case 20:
							this.state = 27;
							// Types 1, 2, 4, 17 and 24 read socket rows. Type 3 reads measure rows
							// and sets the meter flag. Type 11 reads socket rows without the meter
							// flag.
							if (_devicetype.equals(BA.NumberToString(1)) || _devicetype.equals(BA.NumberToString(2)) || _devicetype.equals(BA.NumberToString(4)) || _devicetype.equals(BA.NumberToString(17)) || _devicetype.equals(BA.NumberToString(24))) {
							this.state = 22;
							}else if (_devicetype.equals(BA.NumberToString(3))) {
							this.state = 24;
							}else if (_devicetype.equals(BA.NumberToString(11))) {
							this.state = 26;
							}
							break;

						case 22:
							this.state = 27;
							_cur = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._starter._database.ExecQuery2("SELECT * FROM sockets WHERE id = ?", new String[]{_id}));
							break;

						case 24:
							this.state = 27;
							_cur = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._starter._database.ExecQuery2("SELECT * FROM measures WHERE id = ?", new String[]{_id}));
							_meter = Common.True;
							break;

						case 26:
							this.state = 27;
							_cur = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._starter._database.ExecQuery2("SELECT * FROM sockets WHERE id = ?", new String[]{_id}));
							_meter = Common.False;
							break;

						case 27:
							this.state = 30;
							if (_cur.getRowCount()>0) {
							this.state = 29;
							}
							break;

						case 29:
							this.state = 30;
							_cur.setPosition(0);
							break;

						case 30:
							// Visits every child view of the bar, with _v from 0 to count - 1.
							// States 119 and 120 test and increment, and the loop exits to state
							// 104.
							this.state = 104;
							step49 = 1;
							limit49 = _p.getNumberOfViews()-1;
							_v = 0;
							this.state = 119;
							break;

						case 32:
							this.state = 33;
							break;

						case 33:
							this.state = 46;
							// An image whose tag is the string "0" is taken as the status icon. A
							// null or "0" online value shows the offline icon, and any other value
							// shows the online icon. Retagging it with the device id keeps the
							// later empty-tag checks from matching it.
							if (_p.GetView(_v).getObjectOrNull() instanceof ImageView) {
							this.state = 35;
							}
							break;

						case 35:
							this.state = 36;
							_iv = (ImageViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper(), (ImageView)(_p.GetView(_v).getObject()));
							break;

						case 36:
							this.state = 45;
							if (_iv.getTag().equals("0")) {
							this.state = 38;
							}
							break;

						case 38:
							this.state = 39;
							_online = mostCurrent._starter._database.ExecQuerySingleResult2("SELECT online FROM devices WHERE id = ?", new String[]{_id});
							break;

						case 39:
							this.state = 44;
							if (_online!= null && !_online.equals("0")) {
							this.state = 43;
							}else {
							this.state = 41;
							}
							break;

						case 41:
							this.state = 44;
							_iv.setBitmap((Bitmap)(Common.LoadBitmap(File.getDirAssets(),"status-offline.png").getObject()));
							break;

						case 43:
							this.state = 44;
							_iv.setBitmap((Bitmap)(Common.LoadBitmap(File.getDirAssets(),"status.png").getObject()));
							break;

						case 44:
							this.state = 45;
							_iv.setTag((Object)(_id));
							break;

						case 45:
							this.state = 46;
							break;

						case 46:
							this.state = 53;
							// Every TextView gets the device id as its tag, which the click
							// handlers use, and the device name as its text. _lbl ends as the last
							// one found.
							if (_p.GetView(_v).getObjectOrNull() instanceof TextView) {
							this.state = 48;
							}
							break;

						case 48:
							this.state = 49;
							_lbl = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView)(_p.GetView(_v).getObject()));
							_lbl.setTag((Object)(_id));
							_lbl.setText(BA.ObjectToCharSequence(mostCurrent._inetsrv._cursor.GetString("name")));
							break;

						case 49:
							this.state = 52;
							if (_devicetype.equals(BA.NumberToString(11))) {
							this.state = 51;
							}
							break;

						case 51:
							this.state = 52;
							break;

						case 52:
							this.state = 53;
							break;

						case 53:
							this.state = 103;
							// For socket types, which here include 11, each image still tagged ""
							// gets the next socket row's icon.
							if (_devicetype.equals(BA.NumberToString(1)) || _devicetype.equals(BA.NumberToString(2)) || _devicetype.equals(BA.NumberToString(11)) || _devicetype.equals(BA.NumberToString(4)) || _devicetype.equals(BA.NumberToString(17)) || _devicetype.equals(BA.NumberToString(24))) {
							this.state = 55;
							}else if(_devicetype.equals(BA.NumberToString(3))) {
							this.state = 77;
							}
							break;

						case 55:
							this.state = 56;
							break;

						case 56:
							this.state = 75;
							if (_p.GetView(_v).getObjectOrNull() instanceof ImageView) {
							this.state = 58;
							}
							break;

						case 58:
							this.state = 59;
							_iv = (ImageViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper(), (ImageView)(_p.GetView(_v).getObject()));
							break;

						case 59:
							this.state = 74;
							if (_iv.getTag().equals("")) {
							this.state = 61;
							}
							break;

						case 61:
							this.state = 62;
							break;

						case 62:
							this.state = 73;
							if (_cur.getRowCount()>_socketindex) {
							this.state = 64;
							}else {
							this.state = 72;
							}
							break;

						case 64:
							this.state = 65;
							_cur.setPosition(_socketindex);
							_r = _cur.GetString("s");
							break;

						case 65:
							this.state = 70;
							// switchObjectToInt returns 0 for "1" (connected icon) and 1 for "0"
							// (disconnected icon). Any other value keeps the previous _r2 but
							// still uses up the row. For example, rows "1","0" with four empty-tag
							// images give connect, disconnect, plug and plug.
							switch (BA.switchObjectToInt(_r,BA.NumberToString(1),BA.NumberToString(0))) {
							case 0: {
								this.state = 67;
								break;
							}
							case 1: {
								this.state = 69;
								break;
							}
							}
							break;

						case 67:
							this.state = 70;
							_r2 = "plug-connect.png";
							break;

						case 69:
							this.state = 70;
							_r2 = "plug-disconnect.png";
							break;

						case 70:
							this.state = 73;
							_socketindex = _socketindex+1;
							break;

						case 72:
							this.state = 73;
							_r2 = "plug.png";
							break;

						case 73:
							this.state = 74;
							_iv.setBitmap((Bitmap)(Common.LoadBitmap(File.getDirAssets(),_r2).getObject()));
							_iv.setTag((Object)(_id));
							break;

						case 74:
							this.state = 75;
							break;

						case 75:
							this.state = 103;
							break;

						case 77:
							this.state = 78;
							break;

						case 78:
							this.state = 102;
							// For a type 3 meter, the first empty-tag image shows a bulb based on
							// measure row 0, and _meter is then cleared. Each later empty-tag
							// image gets a null bitmap, so only one icon shows.
							if (_p.GetView(_v).getObjectOrNull() instanceof ImageView) {
							this.state = 80;
							}
							break;

						case 80:
							this.state = 81;
							_iv = (ImageViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper(), (ImageView)(_p.GetView(_v).getObject()));
							break;

						case 81:
							this.state = 101;
							if (_iv.getTag().equals("")) {
							this.state = 83;
							}
							break;

						case 83:
							this.state = 84;
							break;

						case 84:
							this.state = 95;
							if (_cur.getRowCount()>0) {
							this.state = 86;
							}else {
							this.state = 94;
							}
							break;

						case 86:
							this.state = 87;
							_cur.setPosition(_measureindex);
							_r = _cur.GetString("v");
							break;

						case 87:
							this.state = 92;
							// switchObjectToInt returns 0 only when _r equals "0". So "0" gives
							// the off bulb and any other value gives the plus bulb.
							if (BA.switchObjectToInt(_r,"0") != 0) {
							this.state = 91;
							}else {
							this.state = 89;
							}
							break;

						case 89:
							this.state = 92;
							_r3 = "light-bulb-off.png";
							break;

						case 91:
							this.state = 92;
							_r3 = "light-bulb--plus.png";
							break;

						case 92:
							this.state = 95;
							break;

						case 94:
							this.state = 95;
							_r3 = "light-bulb-off.png";
							break;

						case 95:
							this.state = 100;
							if (_meter) {
							this.state = 97;
							}else {
							this.state = 99;
							}
							break;

						case 97:
							this.state = 100;
							_iv.setBitmap((Bitmap)(Common.LoadBitmap(File.getDirAssets(),_r3).getObject()));
							_meter = Common.False;
							break;

						case 99:
							this.state = 100;
							_iv.setBitmap((Bitmap)(Common.Null));
							break;

						case 100:
							this.state = 101;
							_iv.setTag((Object)(_id));
							break;

						case 101:
							this.state = 102;
							break;

						case 102:
							this.state = 103;
							break;

						case 103:
							this.state = 120;
							break;

						case 104:
							this.state = 105;
							_h = BA.NumberToString(_lbl.getHeight());
							break;

						// States 105 to 109 form a try block. The bar is moved to top _i*h with
						// height h; for example, h = 60 and _i = 2 give top 120. A parse failure
						// is recorded and skipped.
						case 105:
							this.state = 110;
							this.catchState = 109;
							this.state = 107;
							break;

						case 107:
							this.state = 110;
							this.catchState = 109;
							_p.setTop((int) (_i*Double.parseDouble(_h)));
							_p.setHeight((int) (Double.parseDouble(_h)));
							break;

						case 109:
							this.state = 110;
							this.catchState = 0;
							break;

						case 110:
							this.state = 118;
							this.catchState = 0;
							// The panel gets one spare row below the bars. For example, _i = 2 and
							// h = 60 give 60*4 = 240 px for three bars of 180 px. This parse is
							// outside the try, so a failure here is rethrown.
							mostCurrent._sv.getPanel().setHeight((int) (Double.parseDouble(_h)*(_i+2)));
							break;

						case 111:
							// After the last device the list is shown and the progress is hidden.
							// A refresh started by _swipe_refresh is stopped and pulling is
							// enabled again.
							this.state = 112;
							mostCurrent._sv.setVisible(Common.True);
							Common.ProgressDialogHide();
							break;

						case 112:
							this.state = 115;
							if (mostCurrent._swipe.getRefreshing()) {
							this.state = 114;
							}
							break;

						case 114:
							this.state = 115;
							mostCurrent._swipe.setRefreshing(Common.False);
							mostCurrent._swipe.setEnabled(Common.True);
							break;

						case 115:
							this.state = -1;
							break;

						case 117:
							this.state = 111;
							// The bound test handles both step signs, although the step is always
							// 1 here.
							if ((step16 > 0 && _i <= limit16) || (step16 < 0 && _i >= limit16)) this.state = 13;
							break;

						case 118:
							this.state = 117;
							_i = _i + step16;
							break;

						case 119:
							this.state = 104;
							if ((step49 > 0 && _v <= limit49) || (step49 < 0 && _v >= limit49)) this.state = 32;
							break;

						case 120:
							this.state = 119;
							_v = _v + step49;
							break;

						default:
							break;
					}
					} catch (Exception e) {
						// catchState 0 means no try block is active, so the exception leaves
						// resume. Otherwise the state jumps to the catch state and the exception
						// is kept as the last exception.
						if (this.catchState == 0)
							throw e;
						this.state = this.catchState;
						processBA.setLastException(e);
					}
				}
		}
}
// State machine of the resumable SMS_Permissions sub.
public static class ResumableSub_SMS_Permissions extends BA.ResumableSub {
		public ResumableSub_SMS_Permissions(zalravik.energeniepowermanager.main parent) {
			this.parent = parent;
		}
		zalravik.energeniepowermanager.main parent;
		String _permission = "";
		boolean _result = false;
		int _res = 0;
		BA.IterableList group3;
		int index3;
		int groupLen3;

		@Override
		public void resume(BA ba, Object[] result) throws Exception{

			while (true) {
				switch (state) {
					case -1:
						return;

					case 0:
						this.state = 1;
						break;

					case 1:
						this.state = 6;
						if (!mostCurrent._others._hasfeature(mostCurrent.activityBA,"android.hardware.telephony")) {
						this.state = 3;
						}
						break;

					case 3:
						this.state = 6;
						return;

					case 6:
						this.state = 7;
						break;

					case 7:
						this.state = 22;
						group3 = _permissionlist;
						index3 = 0;
						groupLen3 = group3.getSize();
						this.state = 23;
						break;

					case 9:
						this.state = 10;
						break;

					case 10:
						this.state = 21;
						if (!mostCurrent._starter._runtimepermissions.Check(_permission)) {
						this.state = 12;
						}
						break;

					case 12:
						this.state = 13;
						Common.Sleep(mostCurrent.activityBA, this, 200);
						this.state = 25;
						return;

					case 25:
						this.state = 13;
						mostCurrent._starter._runtimepermissions.CheckAndRequest(processBA,_permission);
						// Suspends until activity_permissionresult is raised by
						// onRequestPermissionsResult. Execution continues at state 26 with the
						// permission name and granted flag in result.
						Common.WaitFor("activity_permissionresult", processBA, this, null);
						this.state = 26;
						return;

					case 26:
						this.state = 13;
						_permission = (String) result[0];
						_result = (Boolean) result[1];
						Common.LogImpl("",_permission,0);
						break;

					case 13:
						this.state = 20;
						// _result starts false and is set only by a permission answer. A
						// permission that is already granted skips this check through state 21.
						if (!_result) {
						this.state = 15;
						}
						break;

					case 15:
						this.state = 16;
						_res = Common.Msgbox2(BA.ObjectToCharSequence("Would you like to work with SMS-controlled device ?"),BA.ObjectToCharSequence("Permission is required:"),"OK","Cancel","",(Bitmap)(Common.Null),mostCurrent.activityBA);
						break;

					case 16:
						this.state = 19;
						if (_res != DialogResponse.POSITIVE) {
						this.state = 18;
						}
						break;

					case 18:
						this.state = 19;
						return;

					case 19:
						this.state = 20;
						// After OK the permission is requested again. The loop moves on 200 ms
						// later without waiting for that answer.
						mostCurrent._starter._runtimepermissions.CheckAndRequest(processBA,_permission);
						Common.Sleep(mostCurrent.activityBA, this, 200);
						this.state = 27;
						return;

					case 27:
						this.state = 20;
						break;

					case 20:
						this.state = 21;
						break;

					case 21:
						this.state = 24;
						break;

					case 22:
						this.state = -1;
						break;

					case 23:
						this.state = 22;
						// The list size is read once before iterating, at state 7.
						if (index3 < groupLen3) {
							this.state = 9;
							_permission = BA.ObjectToString(group3.Get(index3));}
						break;

					case 24:
						this.state = 23;
						index3++;
						break;

					default:
						break;
				}
			}
		}

}
	/**
	 * Filled once per process with the package name bytes, the version name bytes and the low byte
	 * of the version code. Slot 3 is rewritten on every call from the key.
	 */
	private static byte[][] decodeKeys;

	// Decodes a string that was XOR-ed with the package name, version name, version code and a value derived from key.
	public static String xorDecode(final byte[] bytes, final int key) throws Exception{
		// All the work happens in the initializer block of an anonymous Runnable, which runs when
		// the object is built. Its run method is empty and is never called.
		new Runnable() {
			{
				// Integer division: key 18 gives shift 2 + 470326 = 470328. Its four bytes, most
				// significant first, form key slot 3.
				int shift = key / 9 + 470326;
				if (decodeKeys == null) {
					decodeKeys = new byte[4][];
					decodeKeys[0] = BA.packageName.getBytes("UTF8");
					decodeKeys[1] = BA.applicationContext.getPackageManager().getPackageInfo(BA.packageName, 0).versionName.getBytes("UTF8");
					if (decodeKeys[1].length == 0)
						decodeKeys[1] = "".getBytes("UTF8");
					// The cast keeps only the low 8 bits of versionCode.
					decodeKeys[2] = new byte[] {(byte) BA.applicationContext.getPackageManager().getPackageInfo(BA.packageName, 0).versionCode};
				}
				decodeKeys[3] = new byte[]{(byte) (shift >>> 24), (byte) (shift >>> 16), (byte) (shift >>> 8), (byte) shift};
				// The four keys are applied in turn, each repeated cyclically over the data by j %
				// length. The input array is changed in place, and any failure is rethrown as a
				// RuntimeException.
				for (int i = 0; i < 4; i++) {
					try {
						for (int j = 0; j < bytes.length; j++) {
							bytes[j] ^= decodeKeys[i][j % decodeKeys[i].length];
						}
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}

			@Override
			public void run() {
			}
		};
		return new String(bytes, "UTF8");
	}
public Common __c = null;
/**
 * A 4000 ms timer that raises tim_tick. It is initialized on the first create, enabled in
 * activity_resume and disabled in activity_pause.
 */
public static Timer _tim = null;
/**
 * Account credentials. If any of these is empty or null, activity_create shows the setup prompt.
 */
public static String _user = "";
public static String _password = "";
public static String _host = "";
public static String _userid = "";
public static String _syncinterval = "";
/**
 * The device the user selected, filled by _open_device or _lbldevicename_longclick before another
 * screen starts. Load_Records also overwrites _devicetype.
 */
public static String _deviceto = "";
public static String _devicetype = "";
public static String _devicename = "";
public static String _deviceaddress = "";
public static String _devicepassword = "";
public static boolean _startup = false;
public static boolean _energenie_setup_installed = false;
/**
 * Holds the result listener created in _startintentforresult.
 */
public static Object _activityresultlistener = null;
public static List _permissionlist = null;
/**
 * These view wrappers are recreated by _globals for each activity instance. The layout-loading
 * calls then bind them to views.
 */
public ScrollViewWrapper _sv = null;
public AnalyticsTracker _at = null;
public LabelWrapper _lblprompt = null;
public ImageViewWrapper _ivstatus = null;
public LabelWrapper _lbldevicename = null;
public ImageViewWrapper _ivsocket0 = null;
public ImageViewWrapper _ivsocket1 = null;
public ImageViewWrapper _ivsocket2 = null;
public ImageViewWrapper _ivsocket3 = null;
public AHSwipeToRefresh _swipe = null;
public zalravik.energeniepowermanager.device _device = null;
public zalravik.energeniepowermanager.others _others = null;
public zalravik.energeniepowermanager.inetsrv _inetsrv = null;
public zalravik.energeniepowermanager.starter _starter = null;
public zalravik.energeniepowermanager.schedule _schedule = null;
public zalravik.energeniepowermanager.logs _logs = null;
public zalravik.energeniepowermanager.status _status = null;
public zalravik.energeniepowermanager.gsmdevice _gsmdevice = null;
public zalravik.energeniepowermanager.gsmsensors _gsmsensors = null;
public zalravik.energeniepowermanager.about _about = null;
public zalravik.energeniepowermanager.smservice _smservice = null;
public zalravik.energeniepowermanager.powerstat _powerstat = null;
public zalravik.energeniepowermanager.charts _charts = null;
public zalravik.energeniepowermanager.cr _cr = null;
public zalravik.energeniepowermanager.dateutils _dateutils = null;
public zalravik.energeniepowermanager.dbutils _dbutils = null;
public zalravik.energeniepowermanager.newacc _newacc = null;
public zalravik.energeniepowermanager.reqs _reqs = null;
public zalravik.energeniepowermanager.sensorevents _sensorevents = null;
public zalravik.energeniepowermanager.serv _serv = null;
public zalravik.energeniepowermanager.settings _settings = null;
public zalravik.energeniepowermanager.statemanager _statemanager = null;
public zalravik.energeniepowermanager.widg_receiver _widg_receiver = null;
public zalravik.energeniepowermanager.httputils2service _httputils2service = null;

public static boolean isAnyActivityVisible() {
    // The result is true while any activity module listed here has a current instance. Each
    // onPause that really pauses clears that pointer.
    boolean vis = false;
vis = vis | (main.mostCurrent != null);
vis = vis | (device.mostCurrent != null);
vis = vis | (schedule.mostCurrent != null);
vis = vis | (logs.mostCurrent != null);
vis = vis | (status.mostCurrent != null);
vis = vis | (gsmdevice.mostCurrent != null);
vis = vis | (gsmsensors.mostCurrent != null);
vis = vis | (about.mostCurrent != null);
vis = vis | (powerstat.mostCurrent != null);
vis = vis | (newacc.mostCurrent != null);
vis = vis | (sensorevents.mostCurrent != null);
vis = vis | (settings.mostCurrent != null);
    return vis;}
public static String  _about_click() throws Exception{
Common.StartActivity(processBA,(Object)("About"));
return "";
}
 public static String _activity_create(boolean _firsttime) throws Exception{
// Re-initializing on every create keeps the two SMS permissions from being added again when the
// activity is re-created.
_permissionlist.Initialize();
_permissionlist.Add((Object)("android.permission.RECEIVE_SMS"));
_permissionlist.Add((Object)("android.permission.SEND_SMS"));
mostCurrent._others._exitrequested = Common.False;
DateTime.setDateFormat("yyyy.MM.dd");
DateTime.setTimeFormat("HH:mm:ss");
mostCurrent._activity.LoadLayout("Actions",mostCurrent.activityBA);
// The scroll view is taken out of the loaded layout and re-added inside the full-screen swipe
// container, so pulling down raises swipe_refresh.
mostCurrent._sv.RemoveView();
mostCurrent._swipe.SetLayout(0,0,Common.PerXToCurrent((float) (100),mostCurrent.activityBA),Common.PerYToCurrent((float) (100),mostCurrent.activityBA));
mostCurrent._swipe.SetColorScheme(Colors.RGB(102,204,0),Colors.Red,Colors.Blue,Colors.Yellow);
mostCurrent._swipe.AddView((android.view.View)(mostCurrent._sv.getObject()));
// Each event name maps to a "<name>_click" sub, so "Sync" goes to _sync_click and "FullExit" to
// _fullexit_click.
mostCurrent._activity.AddMenuItem3(BA.ObjectToCharSequence("Sync"),"Sync",(Bitmap)(Common.LoadBitmap(File.getDirAssets(),"sync.png").getObject()),Common.True);
mostCurrent._activity.AddMenuItem3(BA.ObjectToCharSequence("Log"),"Log",(Bitmap)(Common.LoadBitmap(File.getDirAssets(),"notepad.png").getObject()),Common.True);
mostCurrent._activity.AddMenuItem3(BA.ObjectToCharSequence("Online settings"),"Settings",(Bitmap)(Common.LoadBitmap(File.getDirAssets(),"settings.png").getObject()),Common.True);
mostCurrent._activity.AddMenuItem3(BA.ObjectToCharSequence("About"),"About",(Bitmap)(Common.LoadBitmap(File.getDirAssets(),"about.png").getObject()),Common.True);
// Added without an icon or bar flag. Tapping it runs _gsmdevices_click.
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Add device"),"GSMdevices");
mostCurrent._activity.AddMenuItem3(BA.ObjectToCharSequence("Exit"),"FullExit",(Bitmap)(Common.LoadBitmap(File.getDirAssets(),"exit.png").getObject()),Common.True);
mostCurrent._others._initview(mostCurrent.activityBA);
// First-time work: show the prompt, send one analytics event, save the time zone offset, log the
// start and create the timer. The timer object lives in process globals, so later re-creates reuse
// it.
if (_firsttime) { 
mostCurrent._lblprompt.setVisible(Common.True);
mostCurrent._lblprompt.BringToFront();
mostCurrent._at.Start(mostCurrent.activityBA);
mostCurrent._others._timezoneoffset = DateTime.getTimeZoneOffset();
mostCurrent._others._logmessage(mostCurrent.activityBA,"App has just been started.");
_tim.Initialize(processBA,"tim",(long) (4000));
mostCurrent._at.TrackEvent(mostCurrent.activityBA,"FormMain","FirstTime","user:"+_user,(long) (0));
mostCurrent._at.Dispatch(mostCurrent.activityBA);
mostCurrent._at.Stop(mostCurrent.activityBA);
 };
// Any missing credential shows the setup progress message before the loading message.
if (_userid == null || _user== null || _password== null || _host== null || _userid.equals("") || _user.equals("") || _password.equals("") || _host.equals("")) { 
mostCurrent._others._showprogress(mostCurrent.activityBA,"Setup the application.",Common.True);
 };
if (_firsttime) { 
_startup = Common.True;};
// The loading progress is hidden by Load_Records when the list is empty (state 9) or fully built
// (state 111).
mostCurrent._others._showprogress(mostCurrent.activityBA,"Loading status...",Common.False);
return "";
}
public static String  _activity_openmenu() throws Exception{
mostCurrent._activity.OpenMenu();
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
// The timer is stopped while paused, and the saved state is written first.
_tim.setEnabled(Common.False);
mostCurrent._others._savestate(mostCurrent.activityBA);
return "";
}
public static String  _activity_resume() throws Exception{
// After a full exit has been requested, any resume ends the process.
if (mostCurrent._others._exitrequested) { 
Common.ExitApplication();
return "";
 };
// Runs one check at once instead of waiting the 4-second interval, then re-enables the timer
// below.
_tim_tick();
if (mostCurrent._smservice._alarmactive) { 
mostCurrent._others._logmessage(mostCurrent.activityBA,"GSM device sensor was alarmed recently! Check and reset the alarm to get new alarms later.");
Common.ToastMessageShow(BA.ObjectToCharSequence("GSM device sensor was alarmed recently! Check and reset the alarm to get new alarms later."),Common.True);
Common.ToastMessageShow(BA.ObjectToCharSequence("GSM device sensor was alarmed recently! Check and reset the alarm to get new alarms later."),Common.True);
mostCurrent._others._showalert(mostCurrent.activityBA,"GSM device sensor was alarmed recently! Check and reset the alarm to get new alarms later.",Common.False,Common.True,getObject());
 };
_tim.setEnabled(Common.True);
try {
// The widget is refreshed only when a widget device id above 0 is set. Any exception here is
// logged and ignored.
if (mostCurrent._inetsrv._widgetdata.widgDevice.id>0) { 
mostCurrent._others._update_widget(mostCurrent.activityBA);
 };
 } 
       catch (Exception e16) {
			processBA.setLastException(e16);
Common.LogImpl("","inetsrv.Widget.widgDevice.id <0",0);
 };
return "";
}
public static String  _close() throws Exception{
Common.ProgressDialogHide();
mostCurrent._activity.Finish();
return "";
}
public static String  _fullexit_click() throws Exception{
_performfullexit();
return "";
}
public static String  _performfullexit() throws Exception{
// The exit flag is set before stopping services, so a later resume also exits.
mostCurrent._others._exitrequested = Common.True;
mostCurrent._others._stopservices(mostCurrent.activityBA);
// When forgetpassword is set, the password is cleared before the state is saved, so the empty
// value is the one stored.
if (mostCurrent._settings._forgetpassword) { 
_password = "";
mostCurrent._settings._forgetpassword = Common.False;
 };
mostCurrent._others._savestate(mostCurrent.activityBA);
mostCurrent._activity.Finish();
Common.ExitApplication();
return "";
}
// Returns the static processBA field of this class, found through the class name ("class " prefix stripped).
public static JavaObject  _getprocessba() throws Exception{
JavaObject _jo = new JavaObject();
_jo.InitializeStatic(BA.ObjectToString(getObject()).substring(6));
return _jo.GetFieldJO("processBA");
}
public static JavaObject  _getcontext() throws Exception{
// The context field of processBA holds the application context passed to it in onCreate.
return (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _getprocessba().GetField("context"));
}
public static boolean  _checksetupinstalled() throws Exception{
PackageManagerWrapper _pm = new PackageManagerWrapper();
List _packages = new List();
_packages.Initialize();
_packages = _pm.GetInstalledPackages();
int _last = _packages.getSize()-1;
for (int _n = 0; _n <= _last; _n++) {
// Any installed package whose lowercased name contains "energenie.setup" counts. The first match
// sets the flag and returns true.
if (BA.ObjectToString(_packages.Get(_n)).toLowerCase().contains("energenie.setup")) { 
_energenie_setup_installed = Common.True;
return true;
 };
}
_energenie_setup_installed = Common.False;
return false;
}
public static String  _gsmdevices_click() throws Exception{
List _li = null;
int _ind = 0;
int _dr = 0;
IntentWrapper _i = null;
// The serv service is stopped before the device choice, and it is restarted only on the manual
// Wi-Fi path.
Common.StopService(processBA,(Object)(mostCurrent._serv.getObject()));
_li = new List();
_li.Initialize();
if (mostCurrent._others._hasfeature(mostCurrent.activityBA,"android.hardware.telephony")) { 
_li.Add((Object)("EG-SMS (GSM controlled device)"));
 }else {
_li.Add((Object)("EG-SMS is not supported on this Android"));
 };
_li.Add((Object)("EG-PM1W (WiFi controlled device)"));
_li.Add((Object)("LAN or WLAN controlled device"));
_ind = id.InputList1(_li,"Choose device to be added:",mostCurrent.activityBA);
// Index 0 runs the SMS path even when the list entry said EG-SMS is unsupported. Any index other
// than 0, 1 or 2 does nothing.
if (_ind==0) { 
mostCurrent._others._get_sms_version(mostCurrent.activityBA);
return "";
 }
if(_ind==1) { 
Common.ProgressDialogShow2(mostCurrent.activityBA,BA.ObjectToCharSequence(""),Common.False);
_checksetupinstalled();
Common.ProgressDialogHide();
if (!_energenie_setup_installed) { 
// Yes returns POSITIVE and opens the store page, "No, thanks" returns NEGATIVE and starts manual
// setup, and Cancel does nothing.
_dr = Common.Msgbox2(BA.ObjectToCharSequence("Would you like to install Energenie Setup Wizard for help ?"),BA.ObjectToCharSequence("App from Play Market:"),"Yes","Cancel","No, thanks",(Bitmap)(Common.Null),mostCurrent.activityBA);
if (_dr==DialogResponse.POSITIVE) { 
Common.StartActivity(processBA,(Object)(Phone.PhoneIntents.OpenBrowser("https://play.google.com/store/apps/details?id=energenie.setup")));}
else if(_dr==DialogResponse.NEGATIVE) { 
Common.Msgbox(BA.ObjectToCharSequence("* Plug EG-PM1W product into the AC power socket, \n* make hardware reset (press and hold for 5 seconds the hidden reset button), \n* tap OK and connect to the WiFi network of the device manually."),BA.ObjectToCharSequence(""),mostCurrent.activityBA);
_i = new IntentWrapper();
_i.Initialize("android.settings.WIFI_SETTINGS","");
// Opens the system Wi-Fi settings after starting the serv service, so the user can join the device
// network.
_i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
Common.StartService(processBA,(Object)(mostCurrent._serv.getObject()));
Common.ToastMessageShow(BA.ObjectToCharSequence("Select and connect to the network of your WiFi device"),Common.True);
Common.ToastMessageShow(BA.ObjectToCharSequence("Select and connect to the network of your WiFi device"),Common.True);
Common.StartActivity(processBA,(Object)(_i.getObject()));
 }
 }else {
Common.Msgbox(BA.ObjectToCharSequence("* Plug EG-PM1W product into the AC power socket, \n* make hardware reset (press and hold for 5 seconds the hidden reset button), \n* tap OK for setting up the device."),BA.ObjectToCharSequence(""),mostCurrent.activityBA);
_i = new IntentWrapper();
_i.Initialize("android.intent.action.MAIN","");
// Launches the wizard's network selector with the login and the password passed through
// others._encryptpassword. The result comes back through _ion_event.
_i.SetComponent("energenie.setup/energenie.setup.NetworkSelector");
_i.PutExtra("login",(Object)(_user));
_i.PutExtra("password",(Object)(mostCurrent._others._encryptpassword(mostCurrent.activityBA,_password)));
Common.LogImpl("","starting wizard...",0);
_startintentforresult(_i);
 }
 }else if(_ind==2) { 
_tip_forlandevice();
 };
return "";
}
/**
 * Fresh wrappers for each activity instance. LoadLayout later binds those whose names match layout
 * views.
 */
public static String  _globals() throws Exception{
mostCurrent._sv = new ScrollViewWrapper();
mostCurrent._at = new AnalyticsTracker();
mostCurrent._lblprompt = new LabelWrapper();
mostCurrent._ivstatus = new ImageViewWrapper();
mostCurrent._lbldevicename = new LabelWrapper();
mostCurrent._ivsocket0 = new ImageViewWrapper();
mostCurrent._ivsocket1 = new ImageViewWrapper();
mostCurrent._ivsocket2 = new ImageViewWrapper();
mostCurrent._ivsocket3 = new ImageViewWrapper();
mostCurrent._swipe = new AHSwipeToRefresh();
return "";
}
/**
 * Raised by the listener that _startintentforresult creates with the prefix "ion". args[0] is the
 * boxed result code and args[1] the returned intent.
 */
public static Object  _ion_event(String _methodname,Object[] _args) throws Exception{
IntentWrapper _resultintent = null;
String _registercode = "";
String _msg = "";
Common.LogImpl("","resultCode = "+BA.ObjectToString(_args[0]),0);
// RESULT_OK shows success and syncs, and RESULT_CANCELED does nothing. RESULT_FIRST_USER reads the
// registerCode extra, syncs and shows the matching message.
if (_args[0].equals(Activity.RESULT_OK)) { 
Common.Msgbox(BA.ObjectToCharSequence("It has been registered in your server's account and activated succesfully. Tap OK to synchronize the device list (Internet connection is required)."),BA.ObjectToCharSequence("New EG-PM1W device:"),mostCurrent.activityBA);
Common.ToastMessageShow(BA.ObjectToCharSequence("Syncronization after Energenie Wizard..."),Common.True);
mostCurrent._others._syncdevices(mostCurrent.activityBA);
 }else if(_args[0].equals(Activity.RESULT_CANCELED)) { 
 }else if(_args[0].equals(Activity.RESULT_FIRST_USER)) { 
_resultintent = (IntentWrapper) AbsObjectWrapper.ConvertToWrapper(new IntentWrapper(), (Intent)(_args[1]));
if (_resultintent.HasExtra("registerCode")) { 
mostCurrent._others._syncdevices(mostCurrent.activityBA);
_registercode = BA.ObjectToString(_resultintent.GetExtra("registerCode"));
Common.LogImpl("","registerCode = "+_registercode,0);
_msg = "";
// Each code maps by its position in the list. For example, "-2" is index 4, the rejected address
// message. A code not in the list leaves _msg empty, so an empty toast is shown.
switch (BA.switchObjectToInt(_registercode,"0","3","10","-1","-2","-4","-10","-11")) {
case 0: {
_msg = "Warning: device is registered OK, but not activated. Re-try.";
 break; }
case 1: {
_msg = "Warning: device is already registered.";
 break; }
case 2: {
_msg = "Error: not registered, set up login/password.";
 break; }
case 3: {
_msg = "Error: server authentification was failed, re-check login/password.";
 break; }
case 4: {
_msg = "Error: device's MAC-address is rejected by server, apply to the server support team.";
 break; }
case 5: {
_msg = "Error: device is already registered for another account, unregistration is required first.";
 break; }
case 6: {
_msg = "Error: re-try and check messages during Wizard work.";
 break; }
case 7: {
_msg = "Error: connection problem (WLAN, Internet or server). Re-try.";
 break; }
}
;
Common.ToastMessageShow(BA.ObjectToCharSequence(_msg),Common.True);
mostCurrent._others._logmessage(mostCurrent.activityBA,"New EG-PM1W device: "+_msg);
Common.LogImpl("",_msg,0);
 }else {
Common.LogImpl("","no registerCode",0);
 };
 };
return Common.Null;
}
/**
 * The sender's tag is the device id that Load_Records set on socket images, so a tap opens that
 * device.
 */
public static String  _ivsocket0_click() throws Exception{
ImageViewWrapper _iv = null;
_iv = (ImageViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper(), (ImageView)(Common.Sender(mostCurrent.activityBA)));
_open_device(BA.ObjectToString(_iv.getTag()));
return "";
}
public static String  _ivsocket1_click() throws Exception{
ImageViewWrapper _iv = null;
_iv = (ImageViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper(), (ImageView)(Common.Sender(mostCurrent.activityBA)));
_open_device(BA.ObjectToString(_iv.getTag()));
return "";
}
public static String  _ivsocket2_click() throws Exception{
ImageViewWrapper _iv = null;
_iv = (ImageViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper(), (ImageView)(Common.Sender(mostCurrent.activityBA)));
_open_device(BA.ObjectToString(_iv.getTag()));
return "";
}
public static String  _ivsocket3_click() throws Exception{
ImageViewWrapper _iv = null;
_iv = (ImageViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper(), (ImageView)(Common.Sender(mostCurrent.activityBA)));
_open_device(BA.ObjectToString(_iv.getTag()));
return "";
}
public static String  _ivsocket4_click() throws Exception{
ImageViewWrapper _iv = null;
_iv = (ImageViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper(), (ImageView)(Common.Sender(mostCurrent.activityBA)));
_open_device(BA.ObjectToString(_iv.getTag()));
return "";
}
public static String  _lbldevicename_click() throws Exception{
LabelWrapper _lab = null;
// A failed cast or lookup is recorded and ignored, so a tap on an untagged label does nothing
// visible.
try {
_lab = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView)(Common.Sender(mostCurrent.activityBA)));
_open_device(BA.ObjectToString(_lab.getTag()));
 } 
       catch (Exception e8) {
			processBA.setLastException(e8);
 };
return "";
}
public static String  _lbldevicename_longclick() throws Exception{
LabelWrapper _l = null;
SQL.CursorWrapper _cur = null;
List _li = null;
String _com = "";
int _answer = 0;
_l = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView)(Common.Sender(mostCurrent.activityBA)));
_deviceto = BA.ObjectToString(_l.getTag());
// Reads row 0 for the tagged id. Only type 11 (GSM) devices get the action list; for other types a
// long click does nothing.
_cur = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._starter._database.ExecQuery2("SELECT * FROM devices WHERE id = ?", new String[]{_deviceto}));
_cur.setPosition(0);
_devicetype = _cur.GetString("type");
_devicename = _cur.GetString("name");
if ((_devicetype).equals(BA.NumberToString(11))) { 
_deviceaddress = _cur.GetString("tel");
_devicepassword = mostCurrent._cr._ciphertext(mostCurrent.activityBA,_cur.GetString("pass"),1);
_li = new List();
_li.Initialize();
_li.Add((Object)("Delete device"));
_li.Add((Object)("Edit device settings"));
_li.Add((Object)("Get status"));
_com = BA.NumberToString(id.InputList1(_li,"GSM device ''"+_devicename+"''",mostCurrent.activityBA));
if ((_com).equals(BA.NumberToString(0))) { 
_answer = Common.Msgbox2(BA.ObjectToCharSequence("Are you sure ?"),BA.ObjectToCharSequence("Delete GSM device:"),"DELETE","Cancel","",(Bitmap)(Common.Null),mostCurrent.activityBA);
// Only the Cancel button returns early. Any other result of the dialog goes on to delete the
// device.
if (_answer==DialogResponse.CANCEL) { 
return "";};
mostCurrent._others._deletedevice(mostCurrent.activityBA,_deviceto);
 }else if((_com).equals(BA.NumberToString(1))) { 
Common.StartActivity(processBA,(Object)(mostCurrent._gsmdevice.getObject()));
 }else if((_com).equals(BA.NumberToString(2))) { 
mostCurrent._others._logmessage(mostCurrent.activityBA,"Requesting GSM device status...");
// Queues Send_SMS in smservice with the device number and the prefix plus password plus "10" as
// text.
Common.CallSubDelayed3(processBA,(Object)(mostCurrent._smservice.getObject()),"Send_SMS",(Object)(_deviceaddress),(Object)(mostCurrent._smservice._devicesmsprefix+_devicepassword+"10"));
 };
 };
return "";
}
public static String  _lblprompt_click() throws Exception{
_settings_click();
return "";
}
public static void  _load_records() throws Exception{
// Starts the state machine at state 0 with no parent. Sleep resumes the same object later.
ResumableSub_Load_Records rsub = new ResumableSub_Load_Records(null);
rsub.resume(processBA, null);
}
public static String  _log_click() throws Exception{
Common.StartActivity(processBA,(Object)("Logs"));
return "";
}
public static String  _open_device(String _id) throws Exception{
SQL.CursorWrapper _cur = null;
// Copies the device row into the static fields before the device screen starts; that screen reads
// them. The cursor is closed once the values are copied.
_deviceto = _id;
_cur = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._starter._database.ExecQuery2("SELECT * FROM devices WHERE id = ?", new String[]{_deviceto}));
_cur.setPosition(0);
_devicetype = _cur.GetString("type");
_devicename = _cur.GetString("name");
_deviceaddress = _cur.GetString("tel");
_devicepassword = mostCurrent._cr._ciphertext(mostCurrent.activityBA,_cur.GetString("pass"),1);
_cur.Close();
Common.StartActivity(processBA,(Object)(mostCurrent._device.getObject()));
return "";
}
public static void initializeProcessGlobals() {
	// Resets each module's process globals, main first, at most once per process. Any failure is
	// rethrown unchecked.
	if (!processGlobalsRun) {
		processGlobalsRun = true;
		try {
			main._process_globals();
			device._process_globals();
			others._process_globals();
			inetsrv._process_globals();
			starter._process_globals();
			schedule._process_globals();
			logs._process_globals();
			status._process_globals();
			gsmdevice._process_globals();
			gsmsensors._process_globals();
			about._process_globals();
			smservice._process_globals();
			powerstat._process_globals();
			charts._process_globals();
			cr._process_globals();
			dateutils._process_globals();
			dbutils._process_globals();
			newacc._process_globals();
			reqs._process_globals();
			sensorevents._process_globals();
			serv._process_globals();
			settings._process_globals();
			statemanager._process_globals();
			widg_receiver._process_globals();
			httputils2service._process_globals();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
public static String  _process_globals() throws Exception{
_user = "";
_password = "";
_host = "";
_userid = "";
// Sync interval default, kept as a string.
_syncinterval = "60000";
_deviceto = "";
_devicetype = "";
_devicename = "";
_deviceaddress = "";
_devicepassword = "";
_deviceto = xorDecode(new byte[] {}, 47461);
_startup = Common.False;
_tim = new Timer();
_energenie_setup_installed = false;
// A placeholder; _startintentforresult replaces it with the real listener.
_activityresultlistener = new Object();
_permissionlist = new List();
return "";
}
public static String  _settings_click() throws Exception{
Common.StopService(processBA,(Object)(mostCurrent._serv.getObject()));
Common.StartActivity(processBA,(Object)("Settings"));
return "";
}
public static void  _sms_permissions() throws Exception{
ResumableSub_SMS_Permissions rsub = new ResumableSub_SMS_Permissions(null);
rsub.resume(processBA, null);
}
// Starts the intent for a result through processBA; the result is raised as an event.
public static String  _startintentforresult(IntentWrapper _in) throws Exception{
JavaObject _jo = _getprocessba();
// CreateEvent makes an IOnActivityResult proxy with the prefix "ion", so the result is handled by
// _ion_event. The proxy is kept in _activityresultlistener.
_jo.RunMethod("startActivityForResult",new Object[]{_activityresultlistener = _jo.CreateEvent(processBA,"anywheresoftware.b4a.IOnActivityResult","ion",Common.Null),_in.getObject()});
return "";
}
public static String  _swipe_refresh() throws Exception{
// Shows the spinner and blocks further pulls. _sync_click undoes this when offline, and otherwise
// Load_Records state 114 undoes it after a reload.
mostCurrent._swipe.setRefreshing(Common.True);
mostCurrent._swipe.setEnabled(Common.False);
_sync_click();
return "";
}
public static String  _sync_click() throws Exception{
if (!mostCurrent._others._internet_connected(mostCurrent.activityBA)) { 
mostCurrent._swipe.setRefreshing(Common.False);
mostCurrent._swipe.setEnabled(Common.True);
return "";};
mostCurrent._others._syncdevices(mostCurrent.activityBA);
return "";
}
public static String  _tim_tick() throws Exception{
// The timer is off while the tick runs and is re-enabled on both exits.
_tim.setEnabled(Common.False);
try {
// The list loads only when devices exist and the panel is empty, so a filled list is not rebuilt
// by the timer. The count comes back as text and is parsed.
if ((int)(Double.parseDouble(mostCurrent._starter._database.ExecQuerySingleResult("SELECT count(*) FROM devices")))>0 && mostCurrent._sv.getPanel().getNumberOfViews()==0) { 
mostCurrent._lblprompt.setVisible(Common.False);
_load_records();
 }else if(mostCurrent._lblprompt.getVisible() && mostCurrent._sv.getPanel().getNumberOfViews()>0) { 
mostCurrent._lblprompt.setVisible(Common.False);
 };
 } 
       catch (Exception e11) {
			// A database failure starts the inetsrv service, re-enables the timer and skips the
			// SMS check for this tick.
			processBA.setLastException(e11);
Common.StartService(processBA,(Object)(mostCurrent._inetsrv.getObject()));
_tim.setEnabled(Common.True);
return "";
 };
// Type '11' devices need the SMS service, so it is started whenever it is paused.
if ((int)(Double.parseDouble(mostCurrent._starter._database.ExecQuerySingleResult("SELECT count(*) FROM devices WHERE type = '11'")))>0) {
if (Common.IsPaused(processBA,(Object)(mostCurrent._smservice.getObject()))) { 
Common.StartService(processBA,(Object)(mostCurrent._smservice.getObject()));
 };
 };
_tim.setEnabled(Common.True);
return "";
}
public static String  _tip_forlandevice() throws Exception{
Common.Msgbox(BA.ObjectToCharSequence("* Power up your Energenie LAN or WLAN product and connect to the Internet, \n* open and log in device's internal web-page, \n* register the device on your account to see in this app."),BA.ObjectToCharSequence(""),mostCurrent.activityBA);
return "";
}
public static String  _ontimezonechanged() throws Exception{
Common.Msgbox(BA.ObjectToCharSequence("Restart is required: tap \"OK\" and start the application again."),BA.ObjectToCharSequence("WARNING: time zone changed"),mostCurrent.activityBA);
// Flags the exit, queues PerformFullExit to run after this sub and finishes the screen.
mostCurrent._others._exitrequested = Common.True;
Common.CallSubDelayed(processBA,(Object)(getObject()),"PerformFullExit");
mostCurrent._activity.Finish();
return "";
}

public static void _activity_permissionresult(String _permission, boolean _result) throws Exception{
}
}
