/*
 * Shows a line chart of one device's power or energy readings, which it fetches as XML from a
 * server, and lets the user drag or pinch the chart to ask for a different time window. On first
 * creation onCreate builds a process-wide BA and then polls until the layout has been measured.
 * Next it runs the process globals, then _globals, then activity_create and activity_resume, each
 * reaching the matching underscore-prefixed static method. _downloadchart sends a request built
 * from main's host and credentials, the chart type and _datestart/_dateend, and _jobdone feeds the
 * reply to the SAX callbacks, which fill _points and the range fields. A closing html element
 * queues Refresh_Info, which draws through charts, while a lifted finger starts the timer whose
 * tick calls _check_zoom to request a new window. All these steps share state through the static
 * fields below, and the static methods reach views through mostCurrent.
 */
package zalravik.energeniepowermanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.agraham.gestures.Gestures;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.SaxParser;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.sql.SQL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class powerstat extends Activity implements B4AActivity{
	/**
	 * The instance whose views the static methods use; set on create and resume, and cleared by a
	 * real pause.
	 */
	public static powerstat mostCurrent;
	/**
	 * Stops WaitForLayout from finishing its work twice for one creation.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create has been raised in this process; it is passed on as
	 * that event's FirstTime flag.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Built once per process by the first onCreate and reused by every later instance.
	 */
	public static BA processBA;
	BA activityBA;
    ActivityWrapper _activity;
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = true;
    /**
     * Weak reference to an instance that paused without finishing, so that a newer instance can
     * finish it.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When set, onPause still raises activity_pause but leaves mostCurrent in place and does not
     * mark the activity paused.
     */
    public static boolean dontPause;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
		// Only the first instance in the process creates processBA and records the display
		// density; later instances instead finish a surviving earlier instance other than
		// themselves.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "zalravik.energeniepowermanager", "zalravik.energeniepowermanager.powerstat");
			processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (powerstat).");
				p.finish();
			}
		}
        // The activity counts as paused until afterFirstLayout resumes it, and the shared weak BA
        // reference is cleared so nothing reaches the previous instance's views meanwhile.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // wl is handed to the starter helper; when the helper returns true the layout poll is also
        // scheduled here after 5 ms.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
            // the layout has not been measured yet, try again shortly
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			// Pins the layout params to the measured pixel size before any layout is loaded into
			// it.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
    private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		// The activity BA is bound to this instance's layout, and the shared process BA keeps only
		// a weak reference to it.
		activityBA = new BA(this, layout, processBA, "zalravik.energeniepowermanager", "zalravik.energeniepowermanager.powerstat");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // View ids restart from zero for the views this instance creates.
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "zalravik.energeniepowermanager.powerstat", processBA, activityBA, _activity, Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // Order matters: _activity_create uses the timer made in _process_globals and the parser,
        // gesture wrapper and touch map made in _globals.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (powerstat) Create " + (isFirst ? "(first time)" : "") + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// An instance replaced while activity_create ran stops here and is never resumed.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (powerstat) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // On API 11 and later the options menu is rebuilt by reflection so that items added during
        // activity_create appear.
        if (Build.VERSION.SDK_INT >= 11) {
			try {
				Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
	@Override
	public void addMenuItem(B4AMenuItem item) {
		// The list is created lazily, so an activity that adds no items keeps it null and
		// onCreateOptionsMenu returns false.
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // The action bar home button is enabled only when an activity_actionbarhomeclick
            // handler exists; failures are printed and ignored.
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
		if (menuItems == null)
			return false;
		for (final B4AMenuItem bmi : menuItems) {
			MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (Build.VERSION.SDK_INT >= 11) {
				try {
                    if (bmi.addToBar) {
				        // The value 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM.
				        MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The event name is lower-cased, so the "Sync" item raises sync_click and reaches
			// _sync_click, and "Log" reaches _log_click.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}   
 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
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
       // Raised only when a handler exists, so nothing is raised for this activity otherwise.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(MenuItem item) {
			// The item title is passed as the event sender.
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    public static Class<?> getObject() {
		return powerstat.class;
	}
    /**
     * Looked up on the first key event and cached for the life of the instance.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// On API 18 and later Back is consumed at once and its event runs later from the
			// handler; other keys run inline and fall through to the default handling when the
			// event declines them.
			if (keyCode == KeyEvent.KEYCODE_BACK &&
					Build.VERSION.SDK_INT >= 18) {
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
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		/**
		 * A null or true result consumes the key; a false result on Back finishes the activity;
		 * any other false result returns false.
		 */
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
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
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			// Same rule as for key down: null or true consumes the key release.
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it instead of the launching
		// one.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // Before afterFirstLayout has run there is no activity wrapper, so no pause event is
        // raised.
        if (_activity == null)
            return;
		if (this != mostCurrent)
			return;
		// Closes any open message box before the pause is reported.
		Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (powerstat) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (powerstat) Pause event (activity is not paused). **");
		if (mostCurrent != null)
		    processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        // A real pause clears mostCurrent, so a resume message posted for another instance returns
        // early.
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }
        // Only an instance that is not finishing is remembered, so the next onCreate can finish
        // it.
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
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// The resume event is posted rather than raised inline, so it runs after onResume
        	// returns.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Checks, when it runs, that its activity is still the current one, and checks again after
     * logging because mostCurrent can change in between.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
            powerstat mc = mostCurrent;
            if (mc == null || mc != activity.get())
                return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (powerstat) Resume **");
            if (mc != mostCurrent)
                return;
		    processBA.raiseEvent(mc._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	      Intent data) {
		// Results go to processBA first, then the hook receives only the request and result codes.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}

@Override
public void onRequestPermissionsResult(int requestCode,
    String permissions[], int[] grantResults) {
    // Each permission is raised as its own event; a grant value of 0 is PERMISSION_GRANTED, sent
    // as true.
    for (int i = 0;i < permissions.length;i++) {
        Object[] o = new Object[] {permissions[i], grantResults[i] == 0};
        processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
    }
    
}
    /**
     * Calls initializeProcessGlobals on the package's main class by reflection; any failure is
     * rethrown unchecked.
     */
    public static void initializeProcessGlobals() {
        try {
            Class<?> pmc = Class.forName(BA.applicationContext.getPackageName() + ".main"
            );
            pmc.getMethod("initializeProcessGlobals").invoke(null, (Object[])null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    

    public Common __c = null;
    public static String _errormessage = "";
    public static String _charttype = "";
    /**
     * Number of points requested per chart; set to 100 in _process_globals.
     */
    public static int _pointcount = 0;
    public static boolean _exiting = false;
    public static String _charttitle = "";
    /**
     * List of _pointformat entries from the last reply; it stays uninitialized until the first
     * points element is parsed.
     */
    public static List _points = null;
    public LabelWrapper _lblcurrentdevicename = null;
    public LabelWrapper _lblparameter = null;
    public PanelWrapper _pnl = null;
    public PanelWrapper _bgd = null;
    /**
     * One-shot 200 ms timer started when the last finger lifts; its tick runs _check_zoom.
     */
    public static Timer _refreshtimer = null;
    /**
     * Chart width in pixels at rest, changed when a pinch ends; _chartwidth is the width shown
     * during a gesture.
     */
    public static float _zoombase = 0f;
    public static int _chartwidth = 0;
    public static int _scrollx = 0;
    /**
     * Read as factors of the base width by _activity_create, which turns them into pixel limits.
     */
    public static float _minzoom = 0f;
    public static float _maxzoom = 0f;
    public Gestures _gestures = null;
    public static int _pinchdelta = 0;
    /**
     * Maps each finger's pointer id to the x position where it touched down.
     */
    public Map _touchpoints = null;
    /**
     * Finger span in dip recorded at the start of a pinch; 0 means none is recorded yet.
     */
    public static int _initialpinchdistance = 0;
    public static float _pinchbase = 0f;
    public SaxParser _xmlparser = null;
    /**
     * Window bounds sent to the server as "yyyy-MM-dd HH:mm" text; empty after _pnl_click.
     */
    public static String _datestart = "";
    public static String _dateend = "";
    public static String _xmlmax_x = "";
    public static String _xmlmax_y = "";
    /**
     * True when the single finger moved left or stayed put, false when it moved right.
     */
    public static boolean _zoomingin = false;
    public static String _xmlmean_value = "";
    public static String _xmlmoney_spent = "";
    public static String _xmlmin_x = "";
    public static String _xmlmin_y = "";
    /**
     * Span in ms of the server's x range, from _xmlmin_x to _xmlmax_x.
     */
    public static long _fulltime_step = 0L;
    /**
     * Time in ms between the first two points of the last reply; _check_zoom multiplies it by the
     * point count to size windows.
     */
    public static long _time_step = 0L;
    public main _main = null;
    public device _device = null;
    public others _others = null;
    public inetsrv _inetsrv = null;
    public starter _starter = null;
    public schedule _schedule = null;
    public logs _logs = null;
    public status _status = null;
    public gsmdevice _gsmdevice = null;
    public gsmsensors _gsmsensors = null;
    public about _about = null;
    public smservice _smservice = null;
    public charts _charts = null;
    public cr _cr = null;
    public dateutils _dateutils = null;
    public dbutils _dbutils = null;
    public newacc _newacc = null;
    public reqs _reqs = null;
    public sensorevents _sensorevents = null;
    public serv _serv = null;
    public settings _settings = null;
    public statemanager _statemanager = null;
    public widg_receiver _widg_receiver = null;
    public httputils2service _httputils2service = null;

/**
 * One chart point: x is a "yyyy-MM-dd HH:mm" timestamp, y is a number as text or empty, and
 * labeltext is the x-axis label.
 */
public static class _pointformat{
public boolean IsInitialized;
public String x;
public String y;
public String labeltext;
public void Initialize() {
IsInitialized = true;
x = "";
y = "";
labeltext = "";
}
@Override
        public String toString() {
            return BA.TypeToString(this, false);
        }}
/**
 * Loads the PowerStat layout and adds the Sync and Log menu items, then sets the sizes. On a 1080
 * px wide screen _zoombase and _chartwidth become 1080, _scrollx 540, _minzoom 540 and _maxzoom
 * 3240.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("PowerStat",mostCurrent.activityBA);
mostCurrent._activity.AddMenuItem2(BA.ObjectToCharSequence("Sync"),"Sync",Common.LoadBitmap(File.getDirAssets(),"sync.png").getObject());
mostCurrent._activity.AddMenuItem2(BA.ObjectToCharSequence("Log"),"Log",Common.LoadBitmap(File.getDirAssets(),"notepad.png").getObject());
mostCurrent._xmlparser.Initialize(processBA);
// The event prefix "tim" makes each tick reach _tim_tick.
_refreshtimer.Initialize(processBA,"tim",(long) (200));
_zoombase = Common.PerXToCurrent((float) (100),mostCurrent.activityBA);
_chartwidth = (int) (_zoombase);
_scrollx = Common.PerXToCurrent((float) (50),mostCurrent.activityBA);
// zoom limits are factors of the base width
_minzoom = _minzoom*_zoombase;
_maxzoom = _zoombase*_maxzoom;
// Every touch on the background panel is passed to _pinch_zoom.
mostCurrent._gestures.SetOnTouchListener(mostCurrent.activityBA,mostCurrent._bgd.getObject(),"Pinch_Zoom");
mostCurrent._touchpoints.Initialize();
return "";
}
/**
 * Turns the finished gesture into a new date window and downloads it. A wider chart narrows the
 * window around the viewed point, a narrower one widens it around the middle point, and an equal
 * width shifts it.
 */
public static String  _check_zoom() throws Exception{
// With no points there is no time to zoom around.
if (_points.getSize()==0) { 
return "";};
float _widthratio = (float) (_chartwidth/(double)Common.PerXToCurrent((float) (100),mostCurrent.activityBA));
float _scrollratio = (float) (_scrollx/(double)Common.PerXToCurrent((float) (100),mostCurrent.activityBA));
if (_chartwidth>Common.PerXToCurrent((float) (100),mostCurrent.activityBA)) { 
// The viewed point's index is count / widthRatio * scrollRatio: with 100 points, a 2160 px chart
// on a 1080 px screen and _scrollx 540, it is 100 / 2 * 0.5 = 25. The window is then that time
// plus or minus a third of the current span.
double _centertime = _gettime_step(((_pointformat)(_points.Get((int)(_points.getSize()/(double)_widthratio*_scrollratio)))).x);
_datestart = _getdatetime((long)(_centertime-(_time_step*_points.getSize())/3.0));
_dateend = _getdatetime((long)(_centertime+(_time_step*_points.getSize())/3.0));
 }else if(_chartwidth<Common.PerXToCurrent((float) (100),mostCurrent.activityBA)) { 
_pointformat _pointarray = (_pointformat)(_points.Get((int)(_points.getSize()/2.0)));
// The step grows by half, so with the window at plus or minus step * count around the middle point
// the span becomes three times the current one.
_time_step = (long) (_time_step*1.5);
long _centertime = _gettime_step(_pointarray.x);
_datestart = _getdatetime(_centertime-(_time_step*_points.getSize()));
_dateend = _getdatetime(_centertime+(_time_step*_points.getSize()));
 }else {
// At equal width with an unchanged base width no gesture moved the chart, so nothing is requested.
if (_zoombase==Common.PerXToCurrent((float) (100),mostCurrent.activityBA)) { 
return "";
 }
// The scroll position picks a point index, clamped to 0 through count-1, and the window is then
// moved two thirds of a span later when _zoomingin is set or earlier otherwise.
long _tempstart = (long) (_points.getSize()*_scrollratio);
if (_tempstart<0) { 
_tempstart = 0L;};
if (_tempstart>_points.getSize()-1) { 
_tempstart = _points.getSize()-1;};
_tempstart = _gettime_step(((_pointformat)(_points.Get((int)(_tempstart)))).x);
if (_zoomingin) { 
_tempstart = (long) (_tempstart+(_time_step*_points.getSize()*2L)/3.0);
 }else {
_tempstart = (long) (_tempstart-(_time_step*_points.getSize()*2L)/3.0);
 };
_datestart = _getdatetime(_tempstart);
_dateend = _getdatetime(_tempstart+(_time_step*_points.getSize()));
 };
// After clamping to the server range both ends can give the same text; the start is then moved
// back one step so the window is never empty.
if ((_datestart).equals(_dateend) == false) { 
_downloadchart();
 }else {
_datestart = _getdatetime(_gettime_step(_dateend)-_time_step);
_downloadchart();
 };
return "";
}
public static String  _close() throws Exception{
Common.ProgressDialogHide();
mostCurrent._activity.Finish();
return "";
}
/**
 * Starts the download state machine; it runs synchronously up to its Sleep(0) and continues after
 * the yield.
 */
public static void  _downloadchart() throws Exception{
ResumableSub_DownloadChart rsub = new ResumableSub_DownloadChart(null);
rsub.resume(processBA, null);
}
/**
 * This is a state machine that suspends at Sleep(0), which yields once before the HTTP job starts
 * so the progress dialog can appear. The chart type comes from device.lastListIndex; an index
 * outside 0..2 shows a toast and sends no request.
 */
public static class ResumableSub_DownloadChart extends BA.ResumableSub {
public ResumableSub_DownloadChart(powerstat parent) {
this.parent = parent;
}
powerstat parent;
StringUtils _su = null;
String _urlstr = "";
httpjob _task = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
// A new StringUtils is created each run only to URL-encode the user name.
_su = new StringUtils();
if (true) break;

case 1:
this.state = 10;
switch (BA.switchObjectToInt(device.lastListIndex,(int) (0),(int) (1),(int) (2))) {
case 0: {
this.state = 3;
if (true) break;
}
case 1: {
this.state = 5;
if (true) break;
}
case 2: {
this.state = 7;
if (true) break;
}
default: {
this.state = 9;
if (true) break;
}
}
;
 if (true) break;

case 3:
this.state = 10;
_charttype = "power";
mostCurrent._lblparameter.setText(BA.ObjectToCharSequence("Power: "));
_charttitle = "Power, W";
 if (true) break;

case 5:
this.state = 10;
_charttype = "energy_day";
mostCurrent._lblparameter.setText(BA.ObjectToCharSequence("Energy (day): "));
_charttitle = "Energy (day), WH";
 if (true) break;

case 7:
this.state = 10;
_charttype = "energy_night";
mostCurrent._lblparameter.setText(BA.ObjectToCharSequence("Energy (night): "));
_charttitle = "Energy (night), WH";
 if (true) break;

case 9:
this.state = 10;
Common.ToastMessageShow(BA.ObjectToCharSequence("Wrong parameter for the chart request."),false);
return;

case 10:
this.state = -1;
_urlstr = "";
// Spaces in the window bounds, between date and time, are replaced by %20.
_urlstr = main._host+"?user="+_su.EncodeUrl(main._user,"UTF8")+"&pwd="+others._encodepassword(mostCurrent.activityBA,main._password)+"&op=graph&deviceid="+main._deviceto+"&points="+BA.NumberToString(_pointcount)+"&type="+_charttype+"&DateStart="+_datestart.replace(" ","%20")+"&DateEnd="+_dateend.replace(" ","%20");
Common.ProgressDialogShow2(mostCurrent.activityBA,BA.ObjectToCharSequence("Loading..."),true);
Common.Sleep(mostCurrent.activityBA,this,(int) (0));
this.state = 11;
return;
case 11:
this.state = -1;
// A new httpjob named "Charts" is created for each download, with this activity's class as its
// target.
_task = new httpjob();
_task._initialize(processBA,"Charts",powerstat.getObject());
others._logmessage(mostCurrent.activityBA,"Downloading chart data... deviceid="+main._deviceto);
_task._download(_urlstr);
if (true) break;

            }
        }
    
}
}
/**
 * Takes a finished job's httpjob and processes its reply.
 */
public static void  _jobdone(httpjob _job) throws Exception{
ResumableSub_JobDone rsub = new ResumableSub_JobDone(null,_job);
rsub.resume(processBA, null);
}
/**
 * State machine for a reply. A successful job is read as UTF-8 and parsed with parse errors sent
 * to state 8, a failed job gets a connection message, and any message is shown before the job is
 * released.
 */
public static class ResumableSub_JobDone extends BA.ResumableSub {
public ResumableSub_JobDone(powerstat parent,httpjob _job) {
this.parent = parent;
this._job = _job;
}
powerstat parent;
httpjob _job;
String _url = "";
File.TextReaderWrapper _trw = null;
String _errortext = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {

        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_url = "";
if (true) break;

case 1:
this.state = 12;
// State 3 opens the reader on success; state 11 records a connection error on failure.
if (_job._success) { 
this.state = 3;
}else {
this.state = 11;
}
if (true) break;

case 3:
this.state = 4;
_trw = new File.TextReaderWrapper();
_trw.Initialize2(_job._getinputstream().getObject(),"UTF8");
if (true) break;

case 4:
this.state = 9;
// While catchState is 8, any exception from the parser jumps to state 8 instead of leaving the
// method.
this.catchState = 8;
this.state = 6;
if (true) break;

case 6:
this.state = 9;
this.catchState = 8;
_errormessage = "";
// The parser callbacks fill _points, the range fields and _errormessage as each element is met.
mostCurrent._xmlparser.Parse2(_trw.getObject(),"Parser");
 if (true) break;

case 8:
this.state = 9;
this.catchState = 0;
// The job name is appended to the message so the failing job is identified in the logs.
_errortext = "XML-parsing error, please, inform application developers, if error is being repeated: "+_job._jobname;
others._showstatus(mostCurrent.activityBA,_errortext,false,true,status.getObject());
others._logmessage(mostCurrent.activityBA,_errortext);
Common.Sleep(mostCurrent.activityBA,this,(int) (0));
this.state = 16;
return;
case 16:
this.state = 9;
others._showtoast(mostCurrent.activityBA,_errortext,true);
others._logerror(mostCurrent.activityBA,_errortext,"","");
Common.ProgressDialogHide();
 if (true) break;

case 9:
this.state = 12;
this.catchState = 0;
// The reader is closed whether parsing succeeded or failed.
_trw.Close();
 if (true) break;

case 11:
this.state = 12;
_errormessage = "No internet or server connection ! ("+_job._errormessage+")";
Common.ProgressDialogHide();
 if (true) break;

case 12:
this.state = 15;
// A message from the server's error element or from a failed connection is shown here.
if ((_errormessage).equals("") == false) { 
this.state = 14;
}
if (true) break;

case 14:
this.state = 15;
others._showstatus(mostCurrent.activityBA,_errormessage,false,false,main.getObject());
others._logmessage(mostCurrent.activityBA,"WARNING: "+_errormessage);
others._showtoast(mostCurrent.activityBA,"WARNING: "+_errormessage,true);
Common.ProgressDialogHide();
 if (true) break;

case 15:
this.state = -1;
// The job is released on every path that reaches the end.
_job._release();
if (true) break;

            }
        }
        catch (Exception e) {
            // With no catch state set the exception leaves the method; otherwise the machine
            // continues at the catch state and records the exception.
            if (this.catchState == 0)
                throw e;
            this.state = this.catchState;
            processBA.setLastException(e);
        }
    }
    
}
}
/**
 * Parses a "yyyy-MM-dd HH:mm" string into ms: characters 0 to 9 are the date, character 10 is
 * skipped and the rest is the time. It changes the global DateTime formats as a side effect.
 */
public static long  _gettime_step(String _timestr) throws Exception{
DateTime.setDateFormat("yyyy-MM-dd");
DateTime.setTimeFormat("HH:mm");
return DateTime.DateTimeParse(_timestr.substring((int) (0),(int) (10)),_timestr.substring((int) (11)));
}
/**
 * Sets _time_step from the first two points and _fulltime_step from the server range. Points 15
 * minutes apart give 900000 ms.
 */
public static int  _gettime_steps() throws Exception{
// A reply with fewer than two points has no step between them; the steps are kept.
if (_points.getSize()<2) { 
return 0;};
String _timestr1 = ((_pointformat)(_points.Get((int) (0)))).x;
String _timestr2 = ((_pointformat)(_points.Get((int) (1)))).x;
DateTime.setDateFormat("yyyy-MM-dd");
DateTime.setTimeFormat("HH:mm");
long _min1 = DateTime.DateTimeParse(_timestr1.substring((int) (0),(int) (10)),_timestr1.substring((int) (11)));
long _stepdiff = (long) (Common.Abs(DateTime.DateTimeParse(_timestr2.substring((int) (0),(int) (10)),_timestr2.substring((int) (11)))-_min1));
// Two points with the same time double the previous step when it is above 1 ms; otherwise the step
// becomes 1 ms.
if (_stepdiff==0) { 
if (_time_step>1) { 
_time_step = _time_step*2;
 }else {
_time_step = 1L;
 };
 }else {
_time_step = _stepdiff;
 };
String _fulltimestr1 = _xmlmin_x;
String _fulltimestr2 = _xmlmax_x;
long _fullmin1 = DateTime.DateTimeParse(_fulltimestr1.substring((int) (0),(int) (10)),_fulltimestr1.substring((int) (11)));
_fulltime_step = (long) (Common.Abs(DateTime.DateTimeParse(_fulltimestr2.substring((int) (0),(int) (10)),_fulltimestr2.substring((int) (11)))-_fullmin1));
return 0;
}
/**
 * Creates this activity's view wrappers and parser, and resets zoom and window state; it runs
 * before each activity_create.
 */
public static String  _globals() throws Exception{
mostCurrent._lblcurrentdevicename = new LabelWrapper();
mostCurrent._lblparameter = new LabelWrapper();
mostCurrent._pnl = new PanelWrapper();
mostCurrent._bgd = new PanelWrapper();
mostCurrent._gestures = new Gestures();
mostCurrent._touchpoints = new Map();
_initialpinchdistance = 0;
_pinchdelta = 0;
_zoombase = 0f;
_pinchbase = 0f;
// Zoom limits start as factors, 0.5 and 3, of the base width.
_minzoom = 0.5f;
_maxzoom = 3f;
_chartwidth = 0;
_scrollx = 0;
mostCurrent._xmlparser = new SaxParser();
_errormessage = "";
_datestart = "";
_dateend = "";
_zoomingin = false;
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
/**
 * With no open database, main is started if it is paused and this activity closes. Otherwise the
 * chart is downloaded when there are no points, and both steps are then reset to 1; with points it
 * is redrawn and their steps are kept.
 */
public static String  _activity_resume() throws Exception{
if (_exiting) { 
Common.ExitApplication();
return "";};
if (starter._database.IsInitialized()==false) { 
if (Common.IsPaused(processBA,main.getObject())) { 
Common.StartActivity(processBA,main.getObject());};
mostCurrent._activity.Finish();
return "";};
SQL _sql = starter._database;
// Shows the name of the device whose id is main._deviceto.
mostCurrent._lblcurrentdevicename.setText(BA.ObjectToCharSequence(_sql.ExecQuerySingleResult2("SELECT name FROM devices WHERE id = ?",new String[] {main._deviceto})));
if (_points.IsInitialized()==false) { 
_downloadchart();}
else if(_points.getSize()>0) { 
_refresh_info();return "";}
else {
_downloadchart();};
// Reached only on the download paths, so a redraw of existing points keeps both steps.
_fulltime_step = 1L;
_time_step = 1L;
return "";
}
/**
 * Formats a timestamp as "yyyy-MM-dd HH:mm", the form that _gettime_step parses.
 */
public static String  _getdatetime(long _timestamp) throws Exception{
DateTime.setDateFormat("yyyy-MM-dd");
DateTime.setTimeFormat("HH:mm");
// keep the timestamp inside the range sent by the server
long _mintimestamp = _gettime_step(_xmlmin_x);
if (_timestamp<_mintimestamp) { 
_timestamp = _mintimestamp;};
long _maxtimestamp = _gettime_step(_xmlmax_x);
if (_timestamp>_maxtimestamp) { 
_timestamp = _maxtimestamp;};
String _date = DateTime.Date(_timestamp);
return _date+" "+DateTime.Time(_timestamp);
}
/**
 * _exiting makes any later resume of this activity exit the application at once.
 */
public static String  _appclose() throws Exception{
_exiting = true;
others._stopservices(mostCurrent.activityBA);
Common.ExitApplication();
mostCurrent._activity.Finish();
return "";
}
/**
 * Builds one red line from _points, labelled by labeltext, and draws it on _pnl with a white
 * background; with no points the panel is hidden instead.
 */
public static String  _getdata() throws Exception{
charts._linedata _ld = new charts._linedata();
_ld.Initialize();
_ld.Target = mostCurrent._pnl;
charts._addlinecolor(mostCurrent.activityBA,_ld,Colors.Red);
if (_points.getSize()==0) { 
mostCurrent._pnl.setVisible(false);
return "";
 };
final int limit = _points.getSize()-1;
for (int _i = 0;_i <= limit ;_i++) {
_pointformat _pointarray = (_pointformat)(_points.Get(_i));
String _x = _pointarray.labeltext;
if ((_pointarray.y).equals("") == false) { 
charts._addlinepoint(mostCurrent.activityBA,_ld,_x,(float)(Double.parseDouble(_pointarray.y)),true);
 }else {
// points without a value are drawn just below the axis
charts._addlinepoint(mostCurrent.activityBA,_ld,_x,(float) (-0.1),true);
 };
 }
charts._graph _g = new charts._graph();
_g.Initialize();
_g.Title = _charttitle;
_g.XAxis = "Time";
_g.YAxis = "";
_g.YStart = (float) (0);
// When the maximum y is not the text "0", the y axis ends 5% above it with an interval of
// round((max-min)/100)*10. For max 500 and min 0 the interval is 50.
if ((_xmlmax_y).equals(BA.NumberToString(0)) == false) { 
_g.YEnd = (float) ((Double.parseDouble(_xmlmax_y)*1.05));
_g.YInterval = Common.Round((Double.parseDouble(_xmlmax_y)-Double.parseDouble(_xmlmin_y))/100.0)*10L;
 }else {
_g.YEnd = (float) (1);
_g.YInterval = (float) (1);
 };
// A rounded interval of 0 becomes 1. For max 100 and min 95, round(0.05) is 0, so 1; then 100 / 1
// is above 20, so the interval becomes 100 / 20 = 5.
if (_g.YInterval==0) { 
_g.YInterval = (float) (1);};
if ((_xmlmax_y).equals(BA.NumberToString(0)) == false) { 
if ((Double.parseDouble(_xmlmax_y)/(double)_g.YInterval)>20) { 
_g.YInterval = (float) (Common.Round2(Double.parseDouble(_xmlmax_y)/20.0,(int) (0)));};
 };
_g.AxisColor = Colors.Black;
charts._drawlinechart(mostCurrent.activityBA,_g,_ld,Colors.White);
// After drawing, the shown width returns to the full screen width.
_chartwidth = Common.PerXToCurrent((float) (100),mostCurrent.activityBA);
return "";
}
/**
 * Shows any pending error text as a status, a log line and a toast; nothing is shown when it is
 * empty.
 */
public static String  _showerrormessage() throws Exception{
if ((_errormessage).equals("") == false) { 
others._showstatus(mostCurrent.activityBA,_errormessage,false,false,main.getObject());
others._logmessage(mostCurrent.activityBA,"WARNING: "+_errormessage);
others._showtoast(mostCurrent.activityBA,"WARNING: "+_errormessage,true);
};
return "";
}
public static String  _log_click() throws Exception{
// Starts the Logs activity by name.
Common.StartActivity(processBA,"Logs");
return "";
}
/**
 * Error element text is appended after "; " to any message taken from its attribute.
 */
public static String  _parser_endelement(String _uri,String _name,StringBuilderWrapper _text) throws Exception{
if (_name.equals("error") && (_text.ToString()).equals("") == false) { 
_errormessage = _errormessage.trim()+"; "+_text.ToString().trim();
 };
// The closing html element, matched in any case, marks the end of the reply: steps are computed
// and the redraw is queued before the dialog is hidden.
if (_name.toLowerCase().equals("html")) { 
_gettime_steps();
Common.CallSubDelayed(processBA,getObject(),"Refresh_Info");
Common.ProgressDialogHide();
 };
return "";
}
/**
 * Maps reply elements to state: error sets the message from its first attribute, info gives the
 * mean and money values, rangeX and rangeY give min then max by position, and each point is
 * appended.
 */
public static String  _parser_startelement(String _uri,String _name,SaxParser.AttributesWrapper _attributes) throws Exception{
if (_name.equals("error") && _attributes.getSize()>0) { 
_errormessage = _attributes.GetValue((int) (0));
 };
if (_name.equals("info") && _attributes.getSize()>0) { 
_xmlmean_value = _attributes.GetValue2("","mean_value");
_xmlmoney_spent = _attributes.GetValue2("","money_spent");
 };
if (_name.equals("rangeX") && _attributes.getSize()>0) { 
_xmlmin_x = _attributes.GetValue((int) (0));
_xmlmax_x = _attributes.GetValue((int) (1));
 };
if (_name.equals("rangeY") && _attributes.getSize()>0) { 
_xmlmin_y = _attributes.GetValue((int) (0));
_xmlmax_y = _attributes.GetValue((int) (1));
 };
if (_name.equals("points")) { 
// The list is reset only when a points element arrives, so a reply without one leaves the previous
// points in place.
_points.Initialize();
 };
if (_name.equals("point")) { 
_pointformat _point = new _pointformat();
_point.x = _attributes.GetValue2("","x");
_point.y = _attributes.GetValue2("","y");
_point.labeltext = _attributes.GetValue2("","label");
_points.Add((Object)(_point));
 };
return "";
}
/**
 * Handles every touch on the background and always consumes it. A single moving finger sets the
 * scroll position, a pinch sets the shown width, and lifting the last finger starts the refresh
 * timer.
 */
public static boolean  _pinch_zoom(Object _viewtag,int _pointerid,int _action,float _x,float _y) throws Exception{
// one finger moving: scroll
if (mostCurrent._touchpoints.getSize()==1 && _action==mostCurrent._gestures.ACTION_MOVE) { 
float _newbase = (float) (BA.ObjectToNumber(mostCurrent._touchpoints.GetValueAt((int) (0))));
if (_newbase<_x) { 
_zoomingin = false;}
else {
_zoomingin = true;};
// Scroll is the x where that finger touched down, minus 60 dip, floored at 0.
_scrollx = (int) (_newbase-Common.DipToCurrent((int) (60)));
if (_scrollx<0) { 
_scrollx = (int) (0);};
 };
switch (BA.switchObjectToInt(_action,mostCurrent._gestures.ACTION_DOWN,mostCurrent._gestures.ACTION_POINTER_DOWN,mostCurrent._gestures.ACTION_POINTER_UP,mostCurrent._gestures.ACTION_UP)) {
case 0: 
case 1: {
// Both the first finger and any further finger store their down x under their pointer id.
mostCurrent._touchpoints.Put((Object)(_pointerid),(Object)(_x));
 break; }
case 2: {
mostCurrent._touchpoints.Remove((Object)(_pointerid));
_initialpinchdistance = (int) (0);
// When one finger of a pinch lifts, the pinch change is committed to the base width, clamped
// between the zoom limits.
_zoombase = _zoombase+_pinchdelta;
_zoombase = (float) (Common.Min(_zoombase,_maxzoom));
_zoombase = (float) (Common.Max(_zoombase,_minzoom));
 break; }
case 3: {
mostCurrent._touchpoints.Clear();
// Lifting the last finger starts the timer, so _check_zoom runs once 200 ms later.
_refreshtimer.setEnabled(true);
 break; }
}
;
// two fingers: pinch zoom
if (mostCurrent._touchpoints.getSize()-1==1) { 
if (_pinchbase==0) { 
_pinchbase = _zoombase;};
int _distancex = (int) (Common.Abs(mostCurrent._gestures.GetX((int) (0))-mostCurrent._gestures.GetX((int) (1))));
int _distancey = (int) (Common.Abs(mostCurrent._gestures.GetY((int) (0))-mostCurrent._gestures.GetY((int) (1))));
// Span in dip between the two fingers.
int _currentspan = (int) (Common.Sqrt(Common.Power(_distancex,2)+Common.Power(_distancey,2))/(double)Common.Density);
if (_initialpinchdistance==0) { 
_initialpinchdistance = _currentspan;
 };
// The change is twice the span change: fingers 100 dip apart spread to 150 give 100, which is
// added to the base width and clamped to the zoom limits.
_pinchdelta = (int) ((_currentspan-_initialpinchdistance)*2);
_chartwidth = (int) (Common.Max((int) (Common.Min((int) (_zoombase+_pinchdelta),_maxzoom)),_minzoom));
// Scroll follows the midpoint of the two fingers, minus 60 dip and floored at 0.
_scrollx = (int) (((mostCurrent._gestures.GetX((int) (0))+mostCurrent._gestures.GetX((int) (1)))/(double)2)-Common.DipToCurrent((int) (60)));
if (_scrollx<0) { 
_scrollx = (int) (0);};
 };
return true;
}
/**
 * Resets zoom to the full screen width and clears the window bounds, so the next request is sent
 * with empty DateStart and DateEnd.
 */
public static String  _pnl_click() throws Exception{
_chartwidth = Common.PerXToCurrent((float) (100),mostCurrent.activityBA);
_zoombase = Common.PerXToCurrent((float) (100),mostCurrent.activityBA);
_datestart = "";
_dateend = "";
_downloadchart();
return "";
}
/**
 * Process-wide state is reset once per process, before the first activity_create.
 */
public static String  _process_globals() throws Exception{
_charttype = "";
_pointcount = (int) (100);
_exiting = false;
_charttitle = "";
// The new list stays uninitialized, which _activity_resume reads as no chart loaded yet.
_points = new List();
_xmlmean_value = "";
_xmlmoney_spent = "";
_xmlmin_x = "";
_xmlmax_x = "";
_xmlmin_y = "";
_xmlmax_y = "";
_refreshtimer = new Timer();
_fulltime_step = 0L;
_time_step = 0L;
return "";
}
/**
 * Sets the label and title for the chart type in device.lastListIndex, appends the mean value and
 * money spent, and draws the chart; an index outside 0..2 shows a toast and draws nothing.
 */
public static String  _refresh_info() throws Exception{
switch (BA.switchObjectToInt(device.lastListIndex,(int) (0),(int) (1),(int) (2))) {
case 0: {
mostCurrent._lblparameter.setText(BA.ObjectToCharSequence("Power: "));
_charttitle = "Power, W";
 break; }
case 1: {
mostCurrent._lblparameter.setText(BA.ObjectToCharSequence("Energy (day): "));
_charttitle = "Energy (day), WH";
 break; }
case 2: {
mostCurrent._lblparameter.setText(BA.ObjectToCharSequence("Energy (night): "));
_charttitle = "Energy (night), WH";
 break; }
default: {
Common.ToastMessageShow(BA.ObjectToCharSequence("Wrong parameter for the chart request."),false);
return "";
 }
}
;
mostCurrent._lblparameter.setText(BA.ObjectToCharSequence(mostCurrent._lblparameter.getText()+" mean value = "+_xmlmean_value+"; spent money = "+_xmlmoney_spent));
_getdata();
return "";
}
public static String  _sync_click() throws Exception{
// Sync does the same as tapping the chart: full width, cleared window, new download.
_pnl_click();
return "";
}
public static String  _tim_tick() throws Exception{
// Disabling the timer first makes each started timer tick only once.
_refreshtimer.setEnabled(false);
_check_zoom();
return "";
}
}
