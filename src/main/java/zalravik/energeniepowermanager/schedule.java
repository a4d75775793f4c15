/*
 * Android activity for editing the on/off schedule of one socket on the selected power device. It
 * builds schedule rows from the local database and lets the user set each row's date, time, On/Off
 * state and once/periodic mode, plus a loop period. The result is sent as an SMS command text for
 * device type 11, or for other devices as server requests built with the soap class. Download and
 * clear actions follow the same two routes. The lifecycle methods wait for the first layout, then
 * raise the globals, activity_create and activity_resume handlers through processBA, and the
 * static handlers reach the live instance through mostCurrent. State is shared through statics:
 * the selected device and socket in main and device, the database in starter, request plumbing in
 * inetsrv, and outgoing uploads queued in _pendingrequests.
 */
package zalravik.energeniepowermanager;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.agraham.dialogs.InputDialog;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Only one instance is active at a time. mostCurrent points to it and processBA lives for the
 * whole process, while each instance gets its own activityBA once its layout has been measured.
 */
public class schedule extends Activity implements B4AActivity{
	/**
	 * Set in onCreate and onResume, and cleared in onPause unless dontPause is set. The static
	 * handlers reach views and activityBA through it, so it is null while the activity is paused.
	 */
	public static schedule mostCurrent;
	/**
	 * Reset in every onCreate and set by WaitForLayout, so a pending layout poll cannot run
	 * afterFirstLayout twice.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create of the process has been raised. It is passed as that
	 * event's FirstTime argument and gates the SHELL event.
	 */
	static boolean isFirst = true;
	private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Built by the first onCreate of the process and reused by later instances. It holds the sub
	 * table loaded from this class and raises every event.
	 */
	public static BA processBA;
	/**
	 * Per-instance context. It is null from onCreate until afterFirstLayout, which lets onResume
	 * tell a real resume from the create phase.
	 */
	BA activityBA;
	ActivityWrapper _activity;
	/**
	 * Filled through addMenuItem while activity_create runs, then turned into Android menu entries
	 * in onCreateOptionsMenu.
	 */
	java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = true;
    /**
     * Weak link to an instance that paused without finishing, so a later onCreate can finish it
     * and leave only one alive. onDestroy clears it.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause still raises activity_pause but keeps mostCurrent and does not mark
     * processBA as paused.
     */
    public static boolean dontPause;
    /**
     * Cached per instance, so the sub table is searched only on the first key press.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	mostCurrent = this;
		// The first creation in the process builds processBA and sets the device scale used by
		// layouts. A later creation finishes any older instance still held in previousOne instead.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "zalravik.energeniepowermanager", "zalravik.energeniepowermanager.schedule");
			processBA.loadHtSubs(this.getClass());
			float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
			BALayout.setDeviceScale(deviceScale);
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			// The p != this test keeps the instance being created from finishing itself.
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (schedule).");
				p.finish();
			}
		}
        // Events stay paused until afterFirstLayout, so no handler runs before the views exist.
        // Clearing the shared activityBA link drops the context of any earlier instance.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        // wl is handed to the starter helper. This method posts it itself, with a 5 ms delay, only
        // when the helper returns true.
        WaitForLayout wl = new WaitForLayout();
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Polls every 5 ms until the root layout has a non-zero width. It then pins the layout params
	 * to the measured size, so later sizes taken as percentages of the screen use a fixed frame,
	 * and calls afterFirstLayout once.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			// If the activity paused before its first layout, mostCurrent is null and the poll
			// stops without posting itself again.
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
	 * Builds the per-instance BA bound to the layout and publishes it through sharedProcessBA. It
	 * then runs the globals, activity_create and activity_resume handlers in that order: the views
	 * from _globals and LoadLayout must exist before _activity_resume touches them.
	 */
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "zalravik.energeniepowermanager", "zalravik.energeniepowermanager.schedule");
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // In shell mode the CREATE event is raised with this module's objects and the activity
        // wrapper is bound again; otherwise this block is skipped.
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "zalravik.energeniepowermanager.schedule", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        // Process globals are set up through main before this module's own _globals, which
        // allocate fresh view wrappers for this instance.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (schedule) Create " + (isFirst ? "(first time)" : "") + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// If mostCurrent moved to another instance while the create handlers ran, the resume step
		// belongs to that instance and is skipped here.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (schedule) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // Menu items are added inside activity_create, possibly after the options menu was already
        // built. The menu is therefore invalidated through reflection, on API 11 and later, so
        // that it is rebuilt.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
             try {
                 android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
             } catch (Exception e) {
            	 e.printStackTrace();
             }
        }
    }
	@Override
	public void addMenuItem(B4AMenuItem item) {
		// The list is created on first use. Items are only collected here and appear in the next
		// onCreateOptionsMenu.
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // The home button is enabled through reflection only when a home-click handler exists.
            // Any failure, for example with no action bar, is printed and ignored.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        // A hook that returns true takes over the menu completely.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		// With no collected items, no menu is shown.
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
				try {
                    // The value 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM, which puts the item in the
                    // action bar when there is space.
                    if (bmi.addToBar) {
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
			// The event name is lower-cased and _click is appended later. For example, SetSchedule
			// becomes setschedule_click, which processBA matches to _setschedule_click.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}   
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
     // android.R.id.home is the action-bar home button. Other items go to default handling,
     // because the menu entries are served by their own click listeners.
     if (item.getItemId() == android.R.id.home) {
         processBA.raiseEvent(null, "activity_actionbarhomeclick");
         return true;
     }
     else
         return super.onOptionsItemSelected(item); 
}
@Override
 public boolean onPrepareOptionsMenu(android.view.Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // The hook's result is ignored, and returning true keeps the menu shown.
    processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
    return true;
    
 }
 protected void onStart() {
    super.onStart();
    processBA.runHook("onstart", this, null);
}
 protected void onStop() {
    super.onStop();
    processBA.runHook("onstop", this, null);
}
public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       // The focus change is forwarded only when a handler for it exists.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
}
	/**
	 * Raises eventName_click through raiseEventFromUI, with the item title as the sender.
	 */
	private class B4AMenuItemsClickListener implements android.view.MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(android.view.MenuItem item) {
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    /**
     * Handed to customlistview in _activity_create as the module that receives the list's events.
     */
    public static Class<?> getObject() {
		return schedule.class;
	}
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		// Looked up only once; after that the cached answer is used for every key.
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// On API 18 and later the Back key is consumed at once. The keypress handler then runs
			// on a later handler turn and decides whether to finish.
			if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK &&
					android.os.Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hk = new HandleKeyDelayed();
				hk.kc = keyCode;
				BA.handler.post(hk);
				return true;
			}
			else {
				// Other keys are handled synchronously, and a false result falls through to the
				// default handling.
				boolean res = new HandleKeyDelayed().runDirectly(keyCode);
				if (res)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * runDirectly raises activity_keypress. A null or true result counts as consumed, while false
	 * consumes only Back, by finishing the activity.
	 */
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			// A null result is treated the same as true.
			if (res == null || res == true) {
                return true;
            }
            else if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK) {
				finish();
				return true;
			}
            return false;
		}
		
	}
    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        // Same rule as for key down: a null or true result from activity_keyup consumes the key.
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent for any code that reads it afterwards.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
       
	}
    @Override 
	public void onPause() {
		super.onPause();
        // _activity is null until afterFirstLayout, so a pause during the create phase raises
        // nothing.
        if (_activity == null)
            return;
        // An older instance that pauses after a newer one took over must not raise events for it.
        if (this != mostCurrent)
			return;
		// Any open message box is dismissed before the pause handlers run.
		anywheresoftware.b4a.Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (schedule) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (schedule) Pause event (activity is not paused). **");
        // isFinishing is passed as UserClosed; it is true when the activity is finishing rather
        // than only being hidden.
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // Only an instance that may come back is kept, so that onCreate of a new instance can
        // finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}
	@Override
	public void onDestroy() {
        super.onDestroy();
		// Drops the weak link, so a destroyed instance is never finished again.
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        // mostCurrent is claimed again before the resume message is posted, so the message's
        // identity check passes.
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Raises activity_resume on a later handler turn, and only if the instance that posted it is
     * still mostCurrent. The weak reference does not keep that instance alive.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
            schedule current = mostCurrent;
			if (current == null || current != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (schedule) Resume **");
		    if (current != mostCurrent)
		        return;
		    processBA.raiseEvent(current._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	    android.content.Intent data) {
		// The result goes to processBA first. The hook then receives the request and result codes,
		// but not the data intent.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	private static void initializeGlobals() {
		// Raises the globals event, which runs _globals for this instance.
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    /**
     * A grant result of 0 is PackageManager.PERMISSION_GRANTED. Each permission is reported as its
     * own event, with a true or false flag, raised as if from another thread.
     */
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        for (int i = 0;i < permissions.length;i++) {
            Object[] o = new Object[] {permissions[i], grantResults[i] == 0};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
        }
            
    }

/**
 * Used in two phases by _setschedule_click. First it gathers one ScheduleRecord field string per
 * ticked row; then it is cleared and holds the soap request that _send_next_schedule sends.
 */
public static anywheresoftware.b4a.objects.collections.List _pendingrequests = null;
/**
 * True from the start of an upload in _setschedule_click until _send_next_schedule sends the last
 * queued request or finds the queue empty.
 */
public static boolean _uploadinprogress = false;
public static int _retrycount = 0;
public static int _pendingindex = 0;
/**
 * Set by _exitapp. Any later _activity_resume exits the application instead of drawing the screen.
 */
public static boolean _exitrequested = false;
public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.LabelWrapper _lbldevice = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnl = null;
/**
 * Holds one panel per schedule row. Each panel's item value is its row index, which the handlers
 * read back through _getitemfromview.
 */
public zalravik.energeniepowermanager.customlistview _listview = null;
public anywheresoftware.b4a.objects.LabelWrapper _label1 = null;
/**
 * Together, the four spinners give the socket's loop period. Each entry's index equals its value,
 * so setSelectedIndex(n) selects n.
 */
public anywheresoftware.b4a.objects.SpinnerWrapper _spdays = null;
public anywheresoftware.b4a.objects.SpinnerWrapper _sphours = null;
public anywheresoftware.b4a.objects.SpinnerWrapper _spminutes = null;
public anywheresoftware.b4a.objects.SpinnerWrapper _spseconds = null;
/**
 * Open only while _load_records runs.
 */
public anywheresoftware.b4a.sql.SQL.CursorWrapper _cursor = null;
public zalravik.energeniepowermanager.main _main = null;
public zalravik.energeniepowermanager.device _device = null;
public zalravik.energeniepowermanager.others _others = null;
public zalravik.energeniepowermanager.inetsrv _inetsrv = null;
public zalravik.energeniepowermanager.starter _starter = null;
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

/**
 * Finds main by package name at run time and calls its initializeProcessGlobals. Any failure, such
 * as a missing class or method, is rethrown unchecked and stops the create.
 */
public static void initializeProcessGlobals() {
    try {
        Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
    } catch (Exception e) {
        throw new RuntimeException(e);
    }
}
/**
 * Resets the process-wide upload state to an empty queue with nothing in progress and no exit
 * requested.
 */
public static String _process_globals() throws Exception{
 _pendingrequests = new anywheresoftware.b4a.objects.collections.List();
 _uploadinprogress = false;
 _retrycount = 0;
 _pendingindex = 0;
 _exitrequested = false;
 return "";
}
/**
 * Loads the layout, adds the menu entries whose event names map to the _click handlers here, fills
 * the loop spinners and places the list inside pnl. The rows themselves are built on each resume
 * by _load_records.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
int _i = 0;
 mostCurrent._activity.LoadLayout("schedule",mostCurrent.activityBA);
 mostCurrent._activity.AddMenuItem3(BA.ObjectToCharSequence("Upload"),"SetSchedule",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),anywheresoftware.b4a.keywords.Common.True);
 mostCurrent._activity.AddMenuItem3(BA.ObjectToCharSequence("Download"),"GetSchedule",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),anywheresoftware.b4a.keywords.Common.True);
 mostCurrent._activity.AddMenuItem3(BA.ObjectToCharSequence("Clear"),"ClearSchedule",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),anywheresoftware.b4a.keywords.Common.True);
 // Log gets an icon from the assets, and the others get none. All four ask to be shown in the
 // action bar.
 mostCurrent._activity.AddMenuItem3(BA.ObjectToCharSequence("Log"),"Log",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"notepad.png").getObject()),anywheresoftware.b4a.keywords.Common.True);
 // Only device type 11 gets the sensor events entry, which is handled by _events_click.
 if ((main._devicetype).equals(BA.NumberToString(11))) { 
 mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Sensors events"),"events");};
 mostCurrent._spdays.setColor(anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (120),(int) (120),(int) (120)));
 mostCurrent._sphours.setColor(anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (130),(int) (130),(int) (130)));
 mostCurrent._spminutes.setColor(anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (140),(int) (140),(int) (140)));
 mostCurrent._spseconds.setColor(anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (150),(int) (150),(int) (150)));
 mostCurrent._spdays.setDropdownBackgroundColor(anywheresoftware.b4a.keywords.Common.Colors.White);
 mostCurrent._sphours.setDropdownBackgroundColor(anywheresoftware.b4a.keywords.Common.Colors.White);
 mostCurrent._spminutes.setDropdownBackgroundColor(anywheresoftware.b4a.keywords.Common.Colors.White);
 mostCurrent._spseconds.setDropdownBackgroundColor(anywheresoftware.b4a.keywords.Common.Colors.White);
 // Days run from 0 to 180, which gives 181 entries. Hours run from 0 to 23, and minutes and
 // seconds from 0 to 59. Clearing first stops repeated creates from appending duplicates.
 mostCurrent._spdays.Clear();
{
final int step27 = 1;
final int limit27 = (int) (180);
_i = (int) (0) ;
for (;_i <= limit27 ;_i = _i + step27 ) {
mostCurrent._spdays.Add(BA.NumberToString(_i));
 }
};
mostCurrent._spdays.setSelectedIndex((int) (0));
mostCurrent._sphours.Clear();
{
final int step31 = 1;
final int limit31 = (int) (23);
_i = (int) (0) ;
for (;_i <= limit31 ;_i = _i + step31 ) {
mostCurrent._sphours.Add(BA.NumberToString(_i));
 }
};
mostCurrent._sphours.setSelectedIndex((int) (0));
mostCurrent._spminutes.Clear();
{
final int step35 = 1;
final int limit35 = (int) (59);
_i = (int) (0) ;
for (;_i <= limit35 ;_i = _i + step35 ) {
mostCurrent._spminutes.Add(BA.NumberToString(_i));
 }
};
mostCurrent._spminutes.setSelectedIndex((int) (0));
mostCurrent._spseconds.Clear();
{
final int step39 = 1;
final int limit39 = (int) (59);
_i = (int) (0) ;
for (;_i <= limit39 ;_i = _i + step39 ) {
mostCurrent._spseconds.Add(BA.NumberToString(_i));
 }
};
mostCurrent._spseconds.setSelectedIndex((int) (0));
// Row events from the list are raised on this module with the clv prefix.
mostCurrent._listview._initialize(mostCurrent.activityBA,schedule.getObject(),"clv");
// The list panel fills pnl; it stays there while the activity is paused, since a resume does not add it again.
mostCurrent._pnl.AddView((android.view.View)(mostCurrent._listview._asview().getObject()),(int) (0),(int) (0),mostCurrent._pnl.getWidth(),mostCurrent._pnl.getHeight());
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
// Rows are dropped on every pause and rebuilt from the database on resume, so row edits that were
// not uploaded are lost when the activity pauses.
mostCurrent._listview._clear();
return "";
}
/**
 * Refreshes the screen. It shows a progress dialog with empty text, labels the device and socket,
 * starts a schedule download and rebuilds the rows from the local table.
 */
public static String  _activity_resume() throws Exception{
if (_exitrequested) { 
anywheresoftware.b4a.keywords.Common.ExitApplication();
if (true) return "";
 };
// Nothing in this method hides the dialog; _close and the cancel branches of the SMS prompts do.
anywheresoftware.b4a.keywords.Common.ProgressDialogShow(mostCurrent.activityBA,BA.ObjectToCharSequence(""));
try {
// The socket number shown is clickedSocket + 1, so index 0 appears as socket 1. The query uses the
// raw index in idx.
mostCurrent._lbldevice.setText(BA.ObjectToCharSequence((main._devicename)+" (socket "+BA.NumberToString((device.clickedSocket+1))+": ''"+starter._database.ExecQuerySingleResult2("SELECT name FROM sockets WHERE id = ? AND idx = ?",new String[] {main._deviceto,BA.NumberToString(device.clickedSocket)})+"'')"));
 } 
       catch (Exception e5) {
			// If the label cannot be built, for example because the socket query fails, the screen
			// goes back to main, which is started only if it is paused, and this activity
			// finishes.
			processBA.setLastException(e5);
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,main.getObject())) { 
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(main.getObject()));};
mostCurrent._activity.Finish();
if (true) return "";
 };
// The formats are global, so they are set again here and before every parse, because DateParse,
// TimeParse, Date and Time all follow them.
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy.MM.dd");
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("HH:mm:ss");
mostCurrent._activity.setTitle(BA.ObjectToCharSequence("Power Manager: schedule, timezone = "+BA.NumberToString(others._timezoneoffset)));
// _getschedule_click runs only until its first Sleep. For non-GSM devices it shows Sync and
// returns there, so _load_records draws the current local rows before the download deletes them on
// a later turn.
_getschedule_click();
_load_records();
// A type 11 device with no stored time cannot be scheduled, so the user is sent to gsmsensors to
// set it. Other device types continue without a stored time.
if (starter._database.ExecQuerySingleResult2("SELECT time FROM devices WHERE id = ?",new String[] {main._deviceto})== null) { 
if ((main._devicetype).equals(BA.NumberToString(11))) { 
others._showtoast(mostCurrent.activityBA,"Set up device's time first",anywheresoftware.b4a.keywords.Common.True);
others._addtostatuses(mostCurrent.activityBA,"Set up device's time first: "+main._devicename);
mostCurrent._activity.Finish();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(gsmsensors.getObject()));
 };
 };
return "";
}
/**
 * Edits the time of the tapped row. It finds the row from the clicked button, lets the user pick
 * hours and minutes, then optionally the seconds, writes the result to the button and ticks the
 * row if its date is set too.
 */
public static String  _btntime_click() throws Exception{
InputDialog.TimeDialog _ti = null;
InputDialog.NumberDialog _nd = null;
int _i = 0;
int _x = 0;
int _snd = 0;
anywheresoftware.b4a.objects.ButtonWrapper _btn = null;
anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _chk = null;
anywheresoftware.b4a.objects.LabelWrapper _lbl = null;
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy.MM.dd");
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("HH:mm:ss");
// The sender's item value is the row index stored by _load_records, for example "3" for the fourth
// row. It is parsed as a double and then cast to int.
_i = (int)(Double.parseDouble(mostCurrent._listview._getitemfromview(((anywheresoftware.b4a.objects.ConcreteViewWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ConcreteViewWrapper(), (android.view.View)(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA)))))));
mostCurrent._pnl = new anywheresoftware.b4a.objects.PanelWrapper();
// _load_records adds each row's views in a fixed order: 0 checkbox, 1 state spinner, 2 date label,
// 3 time button, 4 once/periodic spinner. Every GetView index in this class depends on that order.
mostCurrent._pnl = mostCurrent._listview._getpanel(_i);
_btn = new anywheresoftware.b4a.objects.ButtonWrapper();
_btn = (anywheresoftware.b4a.objects.ButtonWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ButtonWrapper(), (android.widget.Button)(mostCurrent._pnl.GetView((int) (3)).getObject()));
_ti = new InputDialog.TimeDialog();
_nd = new InputDialog.NumberDialog();
// The placeholder text Time means no time has been chosen yet, so the dialog starts at the current
// time; otherwise it starts at the parsed button text.
if ((_btn.getText()).equals("Time")) { 
_ti.setTimeTicks(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
 }else {
_ti.setTimeTicks(anywheresoftware.b4a.keywords.Common.DateTime.TimeParse(_btn.getText()));
 };
_ti.setIs24Hours(anywheresoftware.b4a.keywords.Common.True);
_x = _ti.Show("Select hours and minutes :","Schedule time of "+BA.NumberToString((_i+1))+" item: ","OK","Cancel","",mostCurrent.activityBA,(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null));
// Cancel leaves both the button and the checkbox unchanged.
if (_x==anywheresoftware.b4a.keywords.constants.DialogResponse.CANCEL) { 
if (true) return "";
 };
_btn.setText(BA.ObjectToCharSequence(anywheresoftware.b4a.keywords.Common.DateTime.Time(_ti.getTimeTicks())));
_nd.setDecimal((int) (0));
_nd.setDigits((int) (2));
_nd.setShowSign(anywheresoftware.b4a.keywords.Common.False);
// At this point the button already shows the chosen time, so the dialog starts at its seconds; the
// current seconds are used only if the text is still the placeholder.
if ((_btn.getText()).equals("Time")) { 
_nd.setNumber(anywheresoftware.b4a.keywords.Common.DateTime.GetSecond(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
 }else {
_nd.setNumber(anywheresoftware.b4a.keywords.Common.DateTime.GetSecond(anywheresoftware.b4a.keywords.Common.DateTime.TimeParse(_btn.getText())));
 };
// Ignore keeps the time from the first dialog. Add adds the chosen seconds times 1000 ms, so 15
// adds 15000 ms to the picked ticks.
_snd = _nd.Show("Select seconds of "+BA.NumberToString((_i+1))+" schedule item: ","Add","Ignore","",mostCurrent.activityBA,(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null));
if (_snd==anywheresoftware.b4a.keywords.constants.DialogResponse.POSITIVE) { 
_btn.setText(BA.ObjectToCharSequence(anywheresoftware.b4a.keywords.Common.DateTime.Time(_ti.getTimeTicks()+_nd.getNumber()*1000L)));
 };
_chk = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
_lbl = new anywheresoftware.b4a.objects.LabelWrapper();
_chk = (anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper(), (android.widget.CheckBox)(mostCurrent._pnl.GetView((int) (0)).getObject()));
_lbl = (anywheresoftware.b4a.objects.LabelWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.LabelWrapper(), (android.widget.TextView)(mostCurrent._pnl.GetView((int) (2)).getObject()));
// a row with both date and time set gets enabled
if ((_lbl.getText()).equals("Date")) { 
 }else {
_chk.setChecked(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Runs whenever a row checkbox changes, including changes made in code by _btntime_click,
 * _lbldate_click and this sub itself.
 */
public static void  _chk_checkedchange(boolean _checked) throws Exception{
ResumableSub_chk_CheckedChange rsub = new ResumableSub_chk_CheckedChange(null,_checked);
rsub.resume(processBA, null);
}
/**
 * The states follow the handler's flow: 1 tests the new value, 3 finds the row's views, 4 checks
 * whether the date and time are set, 8 warns and sleeps, 11 unticks, and 10 ends.
 */
public static class ResumableSub_chk_CheckedChange extends BA.ResumableSub {
public ResumableSub_chk_CheckedChange(zalravik.energeniepowermanager.schedule parent,boolean _checked) {
this.parent = parent;
this._checked = _checked;
}
zalravik.energeniepowermanager.schedule parent;
boolean _checked;
int _index = 0;
anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _chk = null;
anywheresoftware.b4a.objects.LabelWrapper _lbl = null;
anywheresoftware.b4a.objects.ButtonWrapper _btn = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 10;
// Unticking needs no check, so a false value goes straight to state 10.
if (_checked==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
_index = (int) (0);
_index = (int)(Double.parseDouble(mostCurrent._listview._getitemfromview(((anywheresoftware.b4a.objects.ConcreteViewWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ConcreteViewWrapper(), (android.view.View)(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA)))))));
mostCurrent._pnl = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._pnl = mostCurrent._listview._getpanel(_index);
_chk = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
_lbl = new anywheresoftware.b4a.objects.LabelWrapper();
_btn = new anywheresoftware.b4a.objects.ButtonWrapper();
_chk = (anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper(), (android.widget.CheckBox)(mostCurrent._pnl.GetView((int) (0)).getObject()));
_lbl = (anywheresoftware.b4a.objects.LabelWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.LabelWrapper(), (android.widget.TextView)(mostCurrent._pnl.GetView((int) (2)).getObject()));
_btn = (anywheresoftware.b4a.objects.ButtonWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ButtonWrapper(), (android.widget.Button)(mostCurrent._pnl.GetView((int) (3)).getObject()));
if (true) break;

case 4:
// a row can only be enabled once its date and time are set
this.state = 9;
if (!(_lbl.getText()).equals("Date") && !(_btn.getText()).equals("Time")) { 
this.state = 6;
}else {
this.state = 8;
}if (true) break;

case 6:
this.state = 9;
 if (true) break;

case 8:
this.state = 9;
others._showtoast(mostCurrent.activityBA,"Set all in the line.",anywheresoftware.b4a.keywords.Common.False);
// Sleep(0) returns now and resumes at state 11 on a later turn, so the checkbox is reset only
// after the current change has completed. That reset raises this event again with false, which
// ends at once.
anywheresoftware.b4a.keywords.Common.Sleep(mostCurrent.activityBA,this,(int) (0));
this.state = 11;
return;
case 11:
this.state = 9;
_chk.setChecked(anywheresoftware.b4a.keywords.Common.False);
 if (true) break;

case 9:
this.state = 10;
;
 if (true) break;

case 10:
this.state = -1;
;
 if (true) break;

            }
        }
    }
}
/**
 * Clears the current socket's schedule. Type 11 devices are cleared by SMS after a confirmation.
 * Other devices are cleared through the server after checks for an internet connection and the
 * device's online state, and a final confirmation.
 */
public static void  _clearschedule_click() throws Exception{
ResumableSub_ClearSchedule_Click rsub = new ResumableSub_ClearSchedule_Click(null);
rsub.resume(processBA, null);
}
public static class ResumableSub_ClearSchedule_Click extends BA.ResumableSub {
public ResumableSub_ClearSchedule_Click(zalravik.energeniepowermanager.schedule parent) {
this.parent = parent;
}
zalravik.energeniepowermanager.schedule parent;
int _a = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_a = 0;
if (true) break;

case 1:
this.state = 34;
// GSM devices (device type 11) are cleared by SMS command "31" plus the two digit socket, others through
// the server.
if ((main._devicetype).equals(BA.NumberToString(11))) { 
this.state = 3;
}else {
this.state = 11;
}if (true) break;

case 3:
this.state = 4;
// Msgbox2 waits for the user's answer, so _a already holds it in the next state.
_a = anywheresoftware.b4a.keywords.Common.Msgbox2(BA.ObjectToCharSequence("Clearing schedule SMS is to be sent now to this device for socket "+BA.NumberToString((device.clickedSocket+1))),BA.ObjectToCharSequence("GSM device schedule clear:"),"Send now","Cancel","",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),mostCurrent.activityBA);
if (true) break;

case 4:
this.state = 9;
if (_a==anywheresoftware.b4a.keywords.constants.DialogResponse.CANCEL) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 9;
if (true) return ;
 if (true) break;

case 9:
this.state = 34;
anywheresoftware.b4a.keywords.Common.ProgressDialogShow(mostCurrent.activityBA,BA.ObjectToCharSequence("Schedule clear: wait for reply from GSM-device..."));
// The local rows and loop period are removed before the SMS goes out, without waiting for the
// device's reply.
starter._database.ExecNonQuery2("DELETE FROM schedule WHERE id = ? AND socket = ?",Common.ArrayToList(new Object[] {main._deviceto,BA.NumberToString(device.clickedSocket)}));
starter._database.ExecNonQuery2("UPDATE sockets SET loop = ? WHERE id = ? AND idx = ?",Common.ArrayToList(new Object[] {BA.NumberToString(0),main._deviceto,BA.NumberToString(device.clickedSocket)}));
// The socket index is formatted as two digits, so index 3 becomes 03.
anywheresoftware.b4a.keywords.Common.CallSubDelayed3(processBA,smservice.getObject(),"Send_SMS",main._deviceaddress,smservice._devicesmsprefix+main._devicepassword+"31"+anywheresoftware.b4a.keywords.Common.NumberFormat(device.clickedSocket,(int) (2),(int) (0)));
// After Sleep(0), the activity finishes on a later turn, and the progress dialog is left up for
// the reply.
anywheresoftware.b4a.keywords.Common.Sleep(mostCurrent.activityBA,this,(int) (0));
this.state = 35;
return;
case 35:
this.state = 34;
mostCurrent._activity.Finish();
 if (true) break;

case 11:
this.state = 12;
if (true) break;

case 12:
this.state = 17;
// Without an internet connection the sub ends here and changes nothing.
if (others._internet_connected(mostCurrent.activityBA)==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 14;
}if (true) break;

case 14:
this.state = 17;
if (true) return ;
 if (true) break;

case 17:
this.state = 18;
;
if (true) break;

case 18:
this.state = 27;
// An offline device can only be synced again: Sync starts a device sync and opens logs, while
// Cancel ends the sub.
if (others._deviceonline==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 20;
}if (true) break;

case 20:
this.state = 21;
_a = anywheresoftware.b4a.keywords.Common.Msgbox2(BA.ObjectToCharSequence("Device "+main._devicename+" looks to be offline. Re-check device status ?"),BA.ObjectToCharSequence("WARNING: impossible to proceed"),"Sync","Cancel","",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),mostCurrent.activityBA);
if (true) break;

case 21:
this.state = 26;
if (_a==anywheresoftware.b4a.keywords.constants.DialogResponse.POSITIVE) { 
this.state = 23;
}else {
this.state = 25;
}if (true) break;

case 23:
this.state = 26;
others._syncdevices(mostCurrent.activityBA);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(logs.getObject()));
if (true) return ;
 if (true) break;

case 25:
this.state = 26;
if (true) return ;
 if (true) break;

case 26:
this.state = 27;
;
 if (true) break;

case 27:
this.state = 28;
;
_a = anywheresoftware.b4a.keywords.Common.Msgbox2(BA.ObjectToCharSequence("Confirm clearing schedule of the socket "+BA.NumberToString((device.clickedSocket+1))),BA.ObjectToCharSequence("Delete socket schedule:"),"DELETE","Cancel","",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),mostCurrent.activityBA);
if (true) break;

case 28:
this.state = 33;
if (_a==anywheresoftware.b4a.keywords.constants.DialogResponse.CANCEL) { 
this.state = 30;
}if (true) break;

case 30:
this.state = 33;
if (true) return ;
 if (true) break;

case 33:
this.state = 34;
// After confirmation, _delete_schedule removes the local schedule and the server's schedule
// together.
_delete_schedule();
 if (true) break;

case 34:
this.state = -1;
;
if (true) break;

            }
        }
    }

}
public static String  _close() throws Exception{
// Hides any progress dialog and finishes the activity.
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
mostCurrent._activity.Finish();
return "";
}
/**
 * Deletes the socket's local rows and resets its loop to 0, then sends a DeleteSchedule request.
 * inetsrv's request name, http job and error message are set up for DeleteSchedule before the
 * send, with inetsrv as the target.
 */
public static String  _delete_schedule() throws Exception{
zalravik.energeniepowermanager.soap _s1 = null;
starter._database.ExecNonQuery2("DELETE FROM schedule WHERE id = ? AND socket = ?",Common.ArrayToList(new Object[] {main._deviceto,BA.NumberToString(device.clickedSocket)}));
starter._database.ExecNonQuery2("UPDATE sockets SET loop = ? WHERE id = ? AND idx = ?",Common.ArrayToList(new Object[] {BA.NumberToString(0),main._deviceto,BA.NumberToString(device.clickedSocket)}));
inetsrv._requesturl = "DeleteSchedule";
inetsrv._httpjob._initialize(processBA,"DeleteSchedule",inetsrv.getObject());
_s1 = new zalravik.energeniepowermanager.soap();
inetsrv._errormessage = "";
_s1._initialize(processBA,main._host,"DeleteSchedule",(java.lang.Object)(inetsrv.getObject()),"Result");
_s1._addelement("Login",_s1._type_string,main._user);
_s1._addelement("Password",_s1._type_string,others._encodepassword(mostCurrent.activityBA,main._password));
_s1._addelement("DeviceId",_s1._type_string,main._deviceto);
_s1._addelement("ScheduleID",_s1._type_string,"");
_s1._addelement("SocketNum",_s1._type_string,BA.NumberToString(device.clickedSocket));
_s1._send();
return "";
}
public static String  _events_click() throws Exception{
// Opens the sensor events screen; its menu entry exists only for device type 11.
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(sensorevents.getObject()));
return "";
}
public static String  _exitapp() throws Exception{
// The flag makes any later _activity_resume exit again. Services are stopped before the
// application exits.
_exitrequested = anywheresoftware.b4a.keywords.Common.True;
others._stopservices(mostCurrent.activityBA);
anywheresoftware.b4a.keywords.Common.ExitApplication();
mostCurrent._activity.Finish();
return "";
}
public static void  _getschedule_click() throws Exception{
ResumableSub_GetSchedule_Click rsub = new ResumableSub_GetSchedule_Click(null);
rsub.resume(processBA, null);
}
/**
 * Downloads the socket's schedule. Type 11 devices get SMS command 32 after a confirmation. Other
 * devices need an internet connection and an online device; the local rows are then deleted and a
 * GetSchedule request is sent.
 */
public static class ResumableSub_GetSchedule_Click extends BA.ResumableSub {
public ResumableSub_GetSchedule_Click(zalravik.energeniepowermanager.schedule parent) {
this.parent = parent;
}
zalravik.energeniepowermanager.schedule parent;
int _a = 0;
soap _s1 = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_a = 0;
if (true) break;

case 1:
this.state = 26;
if ((main._devicetype).equals(BA.NumberToString(11))) { 
this.state = 3;
}else {
this.state = 9;
}if (true) break;

case 3:
this.state = 4;
_a = anywheresoftware.b4a.keywords.Common.Msgbox2(BA.ObjectToCharSequence("Getting schedule SMS is to be sent now to this device for socket "+BA.NumberToString((device.clickedSocket+1))),BA.ObjectToCharSequence("GSM device schedule download:"),"Send now","Cancel","",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),mostCurrent.activityBA);
if (true) break;

case 4:
this.state = 7;
if (_a==anywheresoftware.b4a.keywords.constants.DialogResponse.CANCEL) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
// Cancel hides the dialog that _activity_resume showed.
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
if (true) return ;
 if (true) break;

case 7:
this.state = 26;
// The dialog stays up after the sub ends, while it waits for the device's reply.
anywheresoftware.b4a.keywords.Common.ProgressDialogShow(mostCurrent.activityBA,BA.ObjectToCharSequence("Schedule downloading: wait for reply from GSM-device..."));
anywheresoftware.b4a.keywords.Common.CallSubDelayed3(processBA,smservice.getObject(),"Send_SMS",main._deviceaddress,smservice._devicesmsprefix+main._devicepassword+"32"+anywheresoftware.b4a.keywords.Common.NumberFormat(device.clickedSocket,(int) (2),(int) (0)));
anywheresoftware.b4a.keywords.Common.Sleep(mostCurrent.activityBA,this,(int) (0));
this.state = 27;
return;
case 27:
this.state = 26;
 if (true) break;

case 9:
this.state = 10;
if (true) break;

case 10:
this.state = 15;
if (others._internet_connected(mostCurrent.activityBA)==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 15;
if (true) return ;
 if (true) break;

case 15:
this.state = 16;
;
if (true) break;

case 16:
this.state = 25;
if (others._deviceonline==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 18;
}if (true) break;

case 18:
this.state = 19;
_a = anywheresoftware.b4a.keywords.Common.Msgbox2(BA.ObjectToCharSequence("Device "+main._devicename+" looks to be offline. Re-check device status ?"),BA.ObjectToCharSequence("WARNING: impossible to proceed"),"Sync","Cancel","",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),mostCurrent.activityBA);
if (true) break;

case 19:
this.state = 24;
if (_a==anywheresoftware.b4a.keywords.constants.DialogResponse.POSITIVE) { 
this.state = 21;
}else {
this.state = 23;
}if (true) break;

case 21:
this.state = 24;
others._syncdevices(mostCurrent.activityBA);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(logs.getObject()));
if (true) return ;
 if (true) break;

case 23:
this.state = 24;
if (true) return ;
 if (true) break;

case 24:
this.state = 25;
;
 if (true) break;

case 25:
this.state = 26;
// Sleep(0) lets the Sync dialog appear and lets the caller, _activity_resume, finish _load_records
// before the rows are deleted in state 28.
anywheresoftware.b4a.keywords.Common.ProgressDialogShow(mostCurrent.activityBA,BA.ObjectToCharSequence("Sync..."));
anywheresoftware.b4a.keywords.Common.Sleep(mostCurrent.activityBA,this,(int) (0));
this.state = 28;
return;
case 28:
this.state = 26;
// Only the schedule rows are removed here; unlike _delete_schedule, the socket's loop value is
// kept.
starter._database.ExecNonQuery2("DELETE FROM schedule WHERE id = ? AND socket = ?",Common.ArrayToList(new Object[] {main._deviceto,BA.NumberToString(device.clickedSocket)}));
inetsrv._requesturl = "GetSchedule";
inetsrv._httpjob._initialize(processBA,"GetSchedule",inetsrv.getObject());
_s1 = new zalravik.energeniepowermanager.soap();
inetsrv._errormessage = "";
_s1._initialize(processBA,main._host,"GetSchedule",(java.lang.Object)(inetsrv.getObject()),"Result");
_s1._addelement("Login",_s1._type_string,main._user);
_s1._addelement("Password",_s1._type_string,others._encodepassword(mostCurrent.activityBA,main._password));
_s1._addelement("DeviceId",_s1._type_string,main._deviceto);
// AppType joins the app's label and version name with " v.", for example "label v.version".
_s1._addelement("AppType",_s1._type_string,anywheresoftware.b4a.keywords.Common.Application.getLabelName()+" v."+anywheresoftware.b4a.keywords.Common.Application.getVersionName());
_s1._addelement("OSVersion",_s1._type_string,"Android_"+starter._devicedescription);
_s1._send();
 if (true) break;

case 26:
this.state = -1;
;
if (true) break;

            }
        }
    }

}
/**
 * Creates fresh wrappers for each new instance, before _activity_create loads the layout into
 * them.
 */
public static String  _globals() throws Exception{
mostCurrent._lbldevice = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._pnl = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._listview = new zalravik.energeniepowermanager.customlistview();
mostCurrent._label1 = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._spdays = new anywheresoftware.b4a.objects.SpinnerWrapper();
mostCurrent._sphours = new anywheresoftware.b4a.objects.SpinnerWrapper();
mostCurrent._spminutes = new anywheresoftware.b4a.objects.SpinnerWrapper();
mostCurrent._spseconds = new anywheresoftware.b4a.objects.SpinnerWrapper();
mostCurrent._cursor = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
return "";
}
/**
 * Follows the same flow as _btntime_click, but for the date label. The picked date is shown as
 * yyyy.MM.dd, and the row is ticked if its time is set too.
 */
public static String  _lbldate_click() throws Exception{
InputDialog.DateDialog _dd = null;
int _i = 0;
int _x = 0;
anywheresoftware.b4a.objects.LabelWrapper _lbl = null;
anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _chk = null;
anywheresoftware.b4a.objects.ButtonWrapper _btn = null;
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy.MM.dd");
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("HH:mm:ss");
_i = (int)(Double.parseDouble(mostCurrent._listview._getitemfromview(((anywheresoftware.b4a.objects.ConcreteViewWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ConcreteViewWrapper(), (android.view.View)(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA)))))));
mostCurrent._pnl = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._pnl = mostCurrent._listview._getpanel(_i);
_lbl = new anywheresoftware.b4a.objects.LabelWrapper();
_lbl = (anywheresoftware.b4a.objects.LabelWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.LabelWrapper(), (android.widget.TextView)(mostCurrent._pnl.GetView((int) (2)).getObject()));
_dd = new InputDialog.DateDialog();
// The placeholder Date means no date has been chosen yet, so the dialog starts at today.
if ((_lbl.getText()).equals("Date")) { 
_dd.setDateTicks(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
 }else {
_dd.setDateTicks(anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_lbl.getText()));
 };
_x = _dd.Show("Select date of"+" "+BA.NumberToString((_i+1))+" item:","Schedule date:","OK","Cancel","",mostCurrent.activityBA,(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null));
if (_x==anywheresoftware.b4a.keywords.constants.DialogResponse.CANCEL) { 
if (true) return "";
 };
_lbl.setText(BA.ObjectToCharSequence(anywheresoftware.b4a.keywords.Common.DateTime.Date(_dd.getDateTicks())));
_chk = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
_btn = new anywheresoftware.b4a.objects.ButtonWrapper();
_chk = (anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper(), (android.widget.CheckBox)(mostCurrent._pnl.GetView((int) (0)).getObject()));
_btn = (anywheresoftware.b4a.objects.ButtonWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ButtonWrapper(), (android.widget.Button)(mostCurrent._pnl.GetView((int) (3)).getObject()));
// a row with both date and time set gets enabled
if ((_btn.getText()).equals("Time")) { 
 }else {
_chk.setChecked(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Rebuilds the list from the local schedule table. It creates a fixed number of rows, fills them
 * in order of ascending datetime, then splits the socket's loop period across the four spinners.
 */
public static String  _load_records() throws Exception{
int _cnt = 0;
int _i = 0;
anywheresoftware.b4a.objects.PanelWrapper _pnlq = null;
anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _chk = null;
anywheresoftware.b4a.objects.SpinnerWrapper _spstate = null;
anywheresoftware.b4a.objects.LabelWrapper _lbl = null;
anywheresoftware.b4a.objects.ButtonWrapper _btn = null;
anywheresoftware.b4a.objects.SpinnerWrapper _spchk = null;
int _h = 0;
double _df = 0;
long _loop = 0L;
String _loopvalue = null;
mostCurrent._listview._clear();
// GSM devices (device type 11) show 10 schedule rows, others show 16.
if ((main._devicetype).equals(BA.NumberToString(11))) { 
_cnt = (int) (10);
 }else {
_cnt = (int) (16);
 };
// Rows are matched to cursor positions by index, so row i shows the i-th earliest entry, not the
// stored idx. Rows beyond the row count keep their placeholders.
mostCurrent._cursor = (anywheresoftware.b4a.sql.SQL.CursorWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.CursorWrapper(), starter._database.ExecQuery2("SELECT * FROM schedule WHERE id = ? AND socket = ? ORDER by datetime ASC",new String[] {main._deviceto,BA.NumberToString(device.clickedSocket)}));
{
final int step16 = 1;
final int limit16 = (int) (_cnt-1);
_i = (int) (0) ;
for (;_i <= limit16 ;_i = _i + step16 ) {
_pnlq = new anywheresoftware.b4a.objects.PanelWrapper();
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy.MM.dd");
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("HH:mm:ss");
// An empty event prefix means the panel raises no events.
_pnlq.Initialize(mostCurrent.activityBA,"");
_pnlq.setColor(anywheresoftware.b4a.keywords.Common.Colors.White);
_chk = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
// The event prefixes chk, lblDate and btnTime route to _chk_checkedchange, _lbldate_click and
// _btntime_click.
_chk.Initialize(mostCurrent.activityBA,"chk");
_chk.setChecked(anywheresoftware.b4a.keywords.Common.False);
_chk.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
_chk.setColor(anywheresoftware.b4a.keywords.Common.Colors.White);
_spstate = new anywheresoftware.b4a.objects.SpinnerWrapper();
_spstate.Initialize(mostCurrent.activityBA,"spState");
_spstate.setPrompt(BA.ObjectToCharSequence("Switch the socket:"));
_spstate.Add("Off");
_spstate.Add("On");
_spstate.setSelectedIndex((int) (0));
_spstate.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
_spstate.setColor(anywheresoftware.b4a.keywords.Common.Colors.White);
_spstate.setDropdownBackgroundColor(anywheresoftware.b4a.keywords.Common.Colors.White);
_lbl = new anywheresoftware.b4a.objects.LabelWrapper();
_lbl.Initialize(mostCurrent.activityBA,"lblDate");
_lbl.setGravity(anywheresoftware.b4a.keywords.Common.Gravity.CENTER);
_lbl.setText(BA.ObjectToCharSequence("Date"));
_lbl.setTextSize((float) (13));
_lbl.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
_lbl.setColor(anywheresoftware.b4a.keywords.Common.Colors.White);
_btn = new anywheresoftware.b4a.objects.ButtonWrapper();
_btn.Initialize(mostCurrent.activityBA,"btnTime");
_btn.setGravity(anywheresoftware.b4a.keywords.Common.Gravity.CENTER);
_btn.setText(BA.ObjectToCharSequence("Time"));
_btn.setTextSize((float) (10));
_btn.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
_btn.setColor(anywheresoftware.b4a.keywords.Common.Colors.White);
_spchk = new anywheresoftware.b4a.objects.SpinnerWrapper();
_spchk.Initialize(mostCurrent.activityBA,"sp");
_spchk.setPrompt(BA.ObjectToCharSequence("Running:"));
_spchk.Add("Once");
_spchk.Add("Periodic");
_spchk.setSelectedIndex((int) (0));
_spchk.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
_spchk.setColor(anywheresoftware.b4a.keywords.Common.Colors.White);
_spchk.setDropdownBackgroundColor(anywheresoftware.b4a.keywords.Common.Colors.White);
// Row height depends on orientation. In portrait, for example on a 1080 × 1920 screen, it is 10%
// of the height, which is 192 px; otherwise it is 15%.
if (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)<anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)) { 
_h = anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (10),mostCurrent.activityBA);
 }else {
_h = anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (15),mostCurrent.activityBA);
 };
// The views are added in the order the handlers rely on through GetView: checkbox, state, date,
// time, mode.
_pnlq.AddView((android.view.View)(_chk.getObject()),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2)),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (12),mostCurrent.activityBA),_h);
_pnlq.AddView((android.view.View)(_spstate.getObject()),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (12),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2)),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (27),mostCurrent.activityBA),_h);
_pnlq.AddView((android.view.View)(_lbl.getObject()),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (29),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2)),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (25),mostCurrent.activityBA),_h);
_pnlq.AddView((android.view.View)(_btn.getObject()),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (54),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2)),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (20),mostCurrent.activityBA),_h+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (4)));
_pnlq.AddView((android.view.View)(_spchk.getObject()),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (74),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2)),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (40),mostCurrent.activityBA),_h);
// The row index is stored as the item value and read back by the click handlers.
mostCurrent._listview._add(_pnlq,_h,_i);
// Only rows with a stored entry are filled. The s and loop columns select Off/On and Once/Periodic
// by index, and a zero datetime leaves the date, the time and the tick empty.
if (mostCurrent._cursor.getRowCount()>0 && mostCurrent._cursor.getRowCount()-1>=_i) { 
mostCurrent._cursor.setPosition(_i);
_spstate.setSelectedIndex(mostCurrent._cursor.GetInt("s"));
_spchk.setSelectedIndex(mostCurrent._cursor.GetInt("loop"));
if (mostCurrent._cursor.GetLong("datetime")!=0) { 
_lbl.setText(BA.ObjectToCharSequence(anywheresoftware.b4a.keywords.Common.DateTime.Date(mostCurrent._cursor.GetLong("datetime"))));
_btn.setText(BA.ObjectToCharSequence(anywheresoftware.b4a.keywords.Common.DateTime.Time(mostCurrent._cursor.GetLong("datetime"))));
_chk.setChecked(anywheresoftware.b4a.keywords.Common.True);
 };
 };
 }
};
mostCurrent._cursor.Close();
// split the stored loop period (ms) into the days, hours, minutes and seconds spinners
try {
_loopvalue = starter._database.ExecQuerySingleResult2("SELECT loop FROM sockets WHERE id = ? AND idx = ?",new String[] {main._deviceto,BA.NumberToString(device.clickedSocket)});
// A missing loop value counts as 0, which selects zero in all four spinners.
_loop = _loopvalue != null ? (long)(Double.parseDouble(_loopvalue)) : 0L;
_df = _loop;
// For example, 93784000 ms gives 1 day (93784000 / 86400000, truncated), then 2 hours from the
// 7384000 left, 3 minutes from 184000 and 4 seconds from 4000. Each step reads the spinners
// already set, so these steps must run in this order.
mostCurrent._spdays.setSelectedIndex((int) (_df/86400000.0));
mostCurrent._sphours.setSelectedIndex((int) ((_df-Double.parseDouble(mostCurrent._spdays.getSelectedItem())*86400000.0)/3600000.0));
mostCurrent._spminutes.setSelectedIndex((int) ((_df-Double.parseDouble(mostCurrent._spdays.getSelectedItem())*86400000.0-Double.parseDouble(mostCurrent._sphours.getSelectedItem())*3600000.0)/60000.0));
mostCurrent._spseconds.setSelectedIndex((int) ((_df-Double.parseDouble(mostCurrent._spdays.getSelectedItem())*86400000.0-Double.parseDouble(mostCurrent._sphours.getSelectedItem())*3600000.0-Double.parseDouble(mostCurrent._spminutes.getSelectedItem())*60000.0)/1000.0));
 } 
       catch (Exception e111) {
			// Any failure here, such as a loop value that cannot be parsed, is recorded and logged
			// instead of stopping the resume.
			processBA.setLastException(e111);
anywheresoftware.b4a.keywords.Common.LogImpl("17536740","Schedule.Active_Resume.error",(int) (0));
 };
return "";
}
public static String  _log_click() throws Exception{
// Menu handler for Log. It starts the target given by the name Logs.
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)("Logs"));
return "";
}
/**
 * Sends one queued request per call, front first, and removes it after the send. When the queue is
 * empty, it marks the upload as done and starts a fresh download, which refreshes the screen.
 */
public static String  _send_next_schedule() throws Exception{
zalravik.energeniepowermanager.soap _s1 = null;
if (_pendingrequests.getSize()==0) { 
_uploadinprogress = anywheresoftware.b4a.keywords.Common.False;
_pendingrequests.Clear();
_getschedule_click();
if (true) return "";
 };
// The items here are soap objects, because _setschedule_click leaves only its request in the queue
// before the upload starts.
_s1 = (zalravik.energeniepowermanager.soap)(_pendingrequests.Get((int) (0)));
inetsrv._requesturl = "SetSchedule";
inetsrv._httpjob._initialize(processBA,"SetSchedule",inetsrv.getObject());
inetsrv._errormessage = "";
anywheresoftware.b4a.keywords.Common.ProgressDialogShow(mostCurrent.activityBA,BA.ObjectToCharSequence("Uploading ..."));
// The flag is cleared as the last queued request goes out, so with one soap queued it drops to
// false before that send.
if (_pendingrequests.getSize()==1) { 
_uploadinprogress = anywheresoftware.b4a.keywords.Common.False;
 };
// The request is removed only after _send returns, so if _send throws, it stays at the front of
// the queue.
_s1._send();
_pendingrequests.RemoveAt((int) (0));
return "";
}
/**
 * Asks before sending the assembled SMS text. After the send is queued, it runs _activity_resume
 * again to reload the screen.
 */
public static void  _sendschedulesms(String _text) throws Exception{
ResumableSub_SendScheduleSMS rsub = new ResumableSub_SendScheduleSMS(null,_text);
rsub.resume(processBA, null);
}
public static class ResumableSub_SendScheduleSMS extends BA.ResumableSub {
public ResumableSub_SendScheduleSMS(zalravik.energeniepowermanager.schedule parent,String _text) {
this.parent = parent;
this._text = _text;
}
zalravik.energeniepowermanager.schedule parent;
String _text;
String _a = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
// The answer is kept as a string and compared with CANCEL converted to a string the same way.
_a = BA.NumberToString(anywheresoftware.b4a.keywords.Common.Msgbox2(BA.ObjectToCharSequence("Schedule SMS is to be sent now to this device for socket "+BA.NumberToString((device.clickedSocket+1))),BA.ObjectToCharSequence("GSM device schedule set:"),"Send now","Cancel","",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),mostCurrent.activityBA));
if (true) break;

case 1:
this.state = 4;
 if ((_a).equals(BA.NumberToString(anywheresoftware.b4a.keywords.constants.DialogResponse.CANCEL))) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
if (true) return ;
 if (true) break;

case 4:
this.state = 5;
;
anywheresoftware.b4a.keywords.Common.ProgressDialogShow(mostCurrent.activityBA,BA.ObjectToCharSequence("Schedule: wait for reply from GSM-device..."));
// CallSubDelayed3 has smservice send the SMS on a later turn. Sleep(0) then yields before the
// screen reloads.
anywheresoftware.b4a.keywords.Common.CallSubDelayed3(processBA,smservice.getObject(),"Send_SMS",main._deviceaddress,_text);
anywheresoftware.b4a.keywords.Common.Sleep(mostCurrent.activityBA,this,(int) (0));
this.state = 6;
return;
case 6:
this.state = 5;
_activity_resume();
 if (true) break;

case 5:
this.state = -1;
;
if (true) break;

            }
        }
    }

}
/**
 * Saves the rows and loop period locally and then sends them. Device type 11 gets one SMS; other
 * devices get a SetScheduleArray request queued behind a DeleteSchedule request.
 */
public static String  _setschedule_click() throws Exception{
String _ss = "";
long _loop = 0L;
String _ts = "";
zalravik.energeniepowermanager.soap _s1 = null;
String _data = "";
long _datet = 0L;
int _i = 0;
int _state = 0;
int _periodic = 0;
int _a = 0;
String _s = "";
anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _chk = null;
anywheresoftware.b4a.objects.LabelWrapper _lbl = null;
anywheresoftware.b4a.objects.ButtonWrapper _btn = null;
anywheresoftware.b4a.objects.SpinnerWrapper _spchk = null;
anywheresoftware.b4a.objects.SpinnerWrapper _spstate = null;
// For device type 11 no request object is built. For other devices a missing connection ends the
// click before anything is saved.
if ((main._devicetype).equals(BA.NumberToString(11))) { 
_s1 = null;
 }else {
if (others._internet_connected(mostCurrent.activityBA)==anywheresoftware.b4a.keywords.Common.False) { 
if (true) return "";
 };
_pendingrequests.Initialize();
_s1 = new zalravik.energeniepowermanager.soap();
_s1._initialize(processBA,main._host,"SetScheduleArray",(java.lang.Object)(inetsrv.getObject()),"Result");
 };
// SMS command text for GSM devices, schedule items are appended below
_ss = smservice._devicesmsprefix+main._devicepassword+"30";
// All local rows of this socket are replaced: they are deleted here and re-inserted below for each
// ticked row.
starter._database.ExecNonQuery2("DELETE FROM schedule WHERE id = ? AND socket = ?",Common.ArrayToList(new Object[] {main._deviceto,BA.NumberToString(device.clickedSocket)}));
// The loop period in ms comes from the spinners. For example, 1 day 2 h 3 min 4 s gives 86400000 +
// 7200000 + 180000 + 4000 = 93784000.
_loop = (long) (Double.parseDouble(mostCurrent._spdays.getSelectedItem())*86400000);
_loop = (long) (_loop+Double.parseDouble(mostCurrent._sphours.getSelectedItem())*3600000);
_loop = (long) (_loop+Double.parseDouble(mostCurrent._spminutes.getSelectedItem())*60000);
_loop = (long) (_loop+Double.parseDouble(mostCurrent._spseconds.getSelectedItem())*1000);
starter._database.ExecNonQuery2("UPDATE sockets SET loop = ? WHERE id = ? AND idx = ?",Common.ArrayToList(new Object[] {BA.NumberToString(_loop),main._deviceto,BA.NumberToString(device.clickedSocket)}));
_ts = others._sec2time(mostCurrent.activityBA,_loop);
_datet = 0L;
_state = (int) (0);
_periodic = (int) (0);
{
final int step24 = 1;
// Every row of the list is visited, 10 or 16 as built by _load_records.
final int limit24 = (int) (mostCurrent._listview._getsize()-1);
_i = (int) (0) ;
for (;_i <= limit24 ;_i = _i + step24 ) {
mostCurrent._pnl = new anywheresoftware.b4a.objects.PanelWrapper();
_chk = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
_lbl = new anywheresoftware.b4a.objects.LabelWrapper();
_btn = new anywheresoftware.b4a.objects.ButtonWrapper();
_spchk = new anywheresoftware.b4a.objects.SpinnerWrapper();
_spstate = new anywheresoftware.b4a.objects.SpinnerWrapper();
mostCurrent._pnl = mostCurrent._listview._getpanel(_i);
_chk = (anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper(), (android.widget.CheckBox)(mostCurrent._pnl.GetView((int) (0)).getObject()));
_spstate = (anywheresoftware.b4a.objects.SpinnerWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.SpinnerWrapper(), (anywheresoftware.b4a.objects.SpinnerWrapper.B4ASpinner)(mostCurrent._pnl.GetView((int) (1)).getObject()));
_lbl = (anywheresoftware.b4a.objects.LabelWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.LabelWrapper(), (android.widget.TextView)(mostCurrent._pnl.GetView((int) (2)).getObject()));
_btn = (anywheresoftware.b4a.objects.ButtonWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ButtonWrapper(), (android.widget.Button)(mostCurrent._pnl.GetView((int) (3)).getObject()));
_spchk = (anywheresoftware.b4a.objects.SpinnerWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.SpinnerWrapper(), (anywheresoftware.b4a.objects.SpinnerWrapper.B4ASpinner)(mostCurrent._pnl.GetView((int) (4)).getObject()));
// A row that still shows a placeholder gets datetime 0, and its state and mode spinners are not
// read.
if ((_lbl.getText()).equals("Date") || (_btn.getText()).equals("Time")) { 
_datet = 0L;
 }else {
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy.MM.dd");
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("HH:mm:ss");
// TimeParse yields the time on today's date, so the next subtraction removes today's date part and
// leaves the chosen date plus its time of day.
_datet = (long) (anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_lbl.getText())+anywheresoftware.b4a.keywords.Common.DateTime.TimeParse(_btn.getText()));
// relative to the start of today
_datet = (long) (_datet-anywheresoftware.b4a.keywords.Common.DateTime.DateParse(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())));
_periodic = _spchk.getSelectedIndex();
_state = _spstate.getSelectedIndex();
if (_chk.getChecked()==anywheresoftware.b4a.keywords.Common.True) { 
// The row index i is stored as idx. Only ticked rows are saved, and every value is written as
// text.
starter._database.ExecNonQuery2("INSERT INTO schedule (id,idx,socket,datetime,loop,s) VALUES (?,?,?,?,?,?)",Common.ArrayToList(new Object[] {main._deviceto,BA.NumberToString(_i),BA.NumberToString(device.clickedSocket),BA.NumberToString(_datet),BA.NumberToString(_periodic),BA.NumberToString(_state)}));
 };
 };
// For device type 11 each ticked row appends a two-digit code and then its time: periodic On is
// 03, periodic Off 02, once On 01 and once Off 00.
if (_chk.getChecked()==anywheresoftware.b4a.keywords.Common.True) { 
if ((main._devicetype).equals(BA.NumberToString(11))) { 
if (_periodic==1) { 
if (_state==1) { 
_ss = _ss+"03";
 }else {
_ss = _ss+"02";
 };
 }else {
if (_state==1) { 
_ss = _ss+"01";
 }else {
_ss = _ss+"00";
 };
 };
_ss = _ss+others._sec2time(mostCurrent.activityBA,_datet);
anywheresoftware.b4a.keywords.Common.LogImpl("17667776","sending SCHEDULE TIME:"+BA.NumberToString(_datet),(int) (0));
 }else {
// For other devices each ticked row becomes a ScheduleRecord field holding State, Periodic and
// ReleaseTime fields, one per line, kept in _pendingrequests for now.
_s = ""+anywheresoftware.b4a.keywords.Common.CRLF;
_s = _s+_s1._create_field("State",_s1._type_string,BA.NumberToString(_state));
_s = _s+anywheresoftware.b4a.keywords.Common.CRLF+_s1._create_field("Periodic",_s1._type_string,BA.NumberToString(_periodic));
_s = _s+anywheresoftware.b4a.keywords.Common.CRLF+_s1._create_field("ReleaseTime",_s1._type_string,others._formatreleasetime(mostCurrent.activityBA,_datet));
_pendingrequests.Add((Object)(_s1._create_field("ScheduleRecord",_s1._type_string,_s)));
 };
 };
 }
};
if ((main._devicetype).equals(BA.NumberToString(11))) { 
if (_ss.length()>10) { 
_sendschedulesms(_ss+"e5"+_ts+anywheresoftware.b4a.keywords.Common.NumberFormat(device.clickedSocket,(int) (2),(int) (0)));
 };
 }else {
// When the device is offline the upload stops, but the local rows and loop have already been
// replaced above. Sync syncs the device and opens logs.
if (others._deviceonline==anywheresoftware.b4a.keywords.Common.False) { 
_a = anywheresoftware.b4a.keywords.Common.Msgbox2(BA.ObjectToCharSequence("Device "+main._devicename+" looks to be offline. Re-check device status ?"),BA.ObjectToCharSequence("WARNING: impossible to proceed"),"Sync","Cancel","",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),mostCurrent.activityBA);
if (_a==anywheresoftware.b4a.keywords.constants.DialogResponse.POSITIVE) { 
others._syncdevices(mostCurrent.activityBA);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(logs.getObject()));
 };
if (true) return "";
 };
anywheresoftware.b4a.keywords.Common.ProgressDialogShow(mostCurrent.activityBA,BA.ObjectToCharSequence("Uploading ..."));
// Marked as in progress before the request is built; _send_next_schedule clears it.
_uploadinprogress = anywheresoftware.b4a.keywords.Common.True;
inetsrv._requesturl = "SetScheduleArray";
inetsrv._httpjob._initialize(processBA,"SetScheduleArray",inetsrv.getObject());
inetsrv._errormessage = "";
_s1._addelement("Login",_s1._type_string,main._user);
_s1._addelement("Password",_s1._type_string,others._encodepassword(mostCurrent.activityBA,main._password));
_s1._addelement("DeviceId",_s1._type_string,main._deviceto);
_s1._addelement("SocketNum",_s1._type_string,BA.NumberToString(device.clickedSocket));
// LoopTime is sent in seconds, so 93784000 ms is sent as 93784.
_s1._addelement("LoopTime",_s1._type_string,BA.NumberToString(_loop/(double)1000));
{
// Each record field is appended after a line break, and the joined text becomes SchArray.
final int step104 = 1;
final int limit104 = (int) (_pendingrequests.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit104 ;_i = _i + step104 ) {
_data = _data+anywheresoftware.b4a.keywords.Common.CRLF+BA.ObjectToString(_pendingrequests.Get(_i));
 }
};
_s1._addelement("SchArray",_s1._type_string,_data);
_s1._addelement("Applied",_s1._type_string,"0");
_s1._addelement("Tries",_s1._type_string,"0");
// The list switches from field strings to the request queue, and now holds only the
// SetScheduleArray request for _send_next_schedule.
_pendingrequests.Clear();
_pendingrequests.Add((Object)(_s1));
// _delete_schedule sends DeleteSchedule right away. It also deletes the local rows and resets the
// loop that were written above, so after this call the socket's local rows are gone and its loop
// is 0.
_delete_schedule();
 };
return "";
}
}
