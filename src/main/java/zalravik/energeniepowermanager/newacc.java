/*
 * Runs an account-registration screen on the BA runtime. The lifecycle methods create one
 * process-wide BA dispatcher, wait for the first layout pass, and then build a per-activity BA.
 * They then raise the globals, activity_create and activity_resume events, which the
 * underscore-prefixed static handlers receive. Those handlers load the form, fill its spinners and
 * restrict its input fields. On the login button they build a query string from the form, with
 * login, password and email encrypted into one parameter, and start an HTTP job whose reply
 * arrives in _jobdone. State is shared through static fields, above all mostCurrent, which the
 * handlers dereference without a null check.
 */
package zalravik.energeniepowermanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.ActivityWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class newacc extends Activity implements B4AActivity{
	/**
	 * Live instance that each static handler reaches. It is set in onCreate and onResume and
	 * cleared in onPause unless dontPause is set.
	 */
	public static newacc mostCurrent;
	/**
	 * Becomes true once WaitForLayout sees a nonzero width. Each onCreate resets it, so every new
	 * instance waits for its own layout.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create has been raised in this process. It is passed on as the
	 * firstTime argument and then cleared.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Process-wide dispatcher, built on the first onCreate and reused by every later instance, so
	 * it outlives any single activity.
	 */
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean includeTitle = true;
    /**
     * Weak handle on an instance that paused without finishing. A later onCreate finishes it so
     * that only one copy stays alive, and onDestroy clears it.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause still raises activity_pause but leaves mostCurrent and the paused flag
     * unchanged.
     */
    public static boolean dontPause;
    public static final boolean fullScreen = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
		// Only the first instance in a process builds processBA, loads its handler table and sets
		// the device scale. Later instances instead finish any stale paused instance that is not
		// themselves.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "zalravik.energeniepowermanager", "zalravik.energeniepowermanager.newacc");
			processBA.loadHtSubs(this.getClass());
            float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
            BALayout.setDeviceScale(deviceScale);
            
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (newacc).");
				p.finish();
			}
		}
		// Events stay paused until afterFirstLayout runs. The activity-level BA reference is
		// dropped so that nothing targets a layout that is not built yet.
		processBA.setActivityPaused(true);
		processBA.runHook("oncreate", this, null);
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        // The layout poll is posted here, 5 ms out, only when startFromActivity returns true.
        WaitForLayout wl = new WaitForLayout();
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Polls every 5 ms until the root layout reports a nonzero width, then calls afterFirstLayout
	 * once. It stops early if layout has already been handled or no instance is current.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
            
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			// Copies the measured height and width into the layout params, so later layout passes
			// keep the size the views were built for.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	private void afterFirstLayout() {
        // An instance that was replaced while it waited for layout builds nothing.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "zalravik.energeniepowermanager", "zalravik.energeniepowermanager.newacc");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // View ids restart from 0 for each newly built activity.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // In shell mode, SHELL is raised only on the first creation, and CREATE carries the
        // objects the shell side needs before the activity wrapper is reinitialised.
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "zalravik.energeniepowermanager.newacc", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        // Process globals are set up before activity globals, and both before activity_create, so
        // the handlers find their fields already created.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (newacc) Create " + (isFirst ? "(first time)" : "") + " **");
        // activity_create receives isFirst, which is cleared afterwards. If the handler swapped or
        // exited the instance, the mostCurrent check below stops the resume.
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (newacc) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // invalidateOptionsMenu exists only from API 11 on, so it is called by reflection, and a
        // failure is printed rather than thrown.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
             try {
                 android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
             } catch (Exception e) {
                 e.printStackTrace();
             }
        }
    }
	/**
	 * Collects menu items added from handler code. onCreateOptionsMenu later turns them into real
	 * menu entries.
	 */
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	 public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
		    // The action-bar home button is enabled only when a handler for its click exists.
		    // Reflection keeps this working on platforms without getActionBar, where the exception
		    // is just printed.
		    if (processBA.subExists("activity_actionbarhomeclick")) {
			    Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
			    	getClass().getMethod("getActionBar").invoke(this), true);
		    }
        } catch (Exception e) {
            e.printStackTrace();
        }	
        // A hook that returns true takes over menu creation entirely.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;		
		// With no items, returning false means no menu is shown.
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				try {
                    // Items flagged addToBar are asked to show in the action bar, on API 11 and
                    // later only.
                    if (bmi.addToBar) {
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Event names are lower-cased with the BA locale, so the item added with event name
			// Status raises status_click, which _status_click handles.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}	 
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    // Only the action-bar home item is handled here, and every other item goes to the platform.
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
    // Returns true whatever the hook does, so the menu is always allowed to show.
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
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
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
    public static Class<?> getObject() {
		return newacc.class;
	}
	/**
	 * Cached result of subExists. It is looked up on the first key press and reused afterwards;
	 * the same holds for the key-up field below.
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
			// From API 18 on, Back is reported as consumed at once and handled on a later
			// message-loop turn, where the handler's answer decides whether to finish.
			if (keyCode == KeyEvent.KEYCODE_BACK &&
					android.os.Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hk = new HandleKeyDelayed();
				hk.kc = keyCode;
				BA.handler.post(hk);
				return true;
			}
			else {
				// Other keys are handled inline, and a false result lets the platform process the
				// key.
				boolean res = new HandleKeyDelayed().runDirectly(keyCode);
				if (res)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Raises activity_keypress and turns its answer into a consumed flag. It runs either posted,
	 * through run, or directly, through runDirectly.
	 */
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			// A null or true answer counts as consumed. False on Back finishes the activity, and
			// false on any other key passes it on. Because _activity_keypress returns False for
			// Back, Back always closes this screen.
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
			// Same rule as key-down, without the Back special case: a null or true answer consumes
			// the key.
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // No pause event is raised before afterFirstLayout has built the wrapper, or for an
        // instance that is no longer current.
        if (_activity == null)
            return;
		if (this != mostCurrent)
			return;
		// Any open message box is dismissed before the pause event is raised.
		anywheresoftware.b4a.Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (newacc) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (newacc) Pause event (activity is not paused). **");
        if (mostCurrent != null)
		    processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        // A real pause blocks further events and clears mostCurrent, so the static handlers must
        // not run until onResume sets it again.
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // An instance that paused without finishing is remembered, so that a recreated instance
        // can finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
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
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// The resume event is posted rather than raised, so it runs after this lifecycle call
        	// has returned.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Holds the activity weakly, so a queued resume neither keeps the activity alive nor fires for
     * an instance that has since been replaced.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (newacc) Resume **");
		    if (mostCurrent != null) {
                if (mostCurrent == activity.get())
                    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
            }
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	      android.content.Intent data) {
		processBA.onActivityResult(requestCode, resultCode, data);
        // processBA gets the full result first, while the hook sees only the request and result
        // codes.
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, null);
	}
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        // Raises one activity_permissionresult event per permission. Its flag is true when the
        // grant result is 0, the platform's granted value.
        for (int i = 0;i < permissions.length;i++) {
            Object[] o = new Object[] {permissions[i], grantResults[i] == 0};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
        }
            
    }

public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * View wrappers that _globals creates fresh and that loading the newacc layout binds to views by
 * name.
 */
public anywheresoftware.b4a.objects.EditTextWrapper _txtlogin = null;
public anywheresoftware.b4a.objects.EditTextWrapper _txtpass = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnlogin = null;
public anywheresoftware.b4a.objects.IME _ime = null;
public anywheresoftware.b4a.objects.EditTextWrapper _txtemail = null;
public anywheresoftware.b4a.objects.SpinnerWrapper _sppages = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnl2 = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _chknews = null;
public anywheresoftware.b4a.objects.SpinnerWrapper _spcountry = null;
public anywheresoftware.b4a.objects.SpinnerWrapper _spcurrency = null;
public anywheresoftware.b4a.objects.EditTextWrapper _txtaddress = null;
public anywheresoftware.b4a.objects.EditTextWrapper _txtfname = null;
public anywheresoftware.b4a.objects.EditTextWrapper _txtlname = null;
public anywheresoftware.b4a.objects.EditTextWrapper _txtppm1 = null;
public anywheresoftware.b4a.objects.EditTextWrapper _txtppm2 = null;
public anywheresoftware.b4a.objects.EditTextWrapper _txtsday = null;
public anywheresoftware.b4a.objects.EditTextWrapper _txtsnight = null;
public anywheresoftware.b4a.objects.EditTextWrapper _txttimezone = null;
public anywheresoftware.b4a.objects.EditTextWrapper _txtzip = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnl1 = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnl3 = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnl4 = null;
/**
 * Handles on other modules. The handlers read shared values through them, such as main's user,
 * password, userid and host, and others' countries.
 */
public zalravik.energeniepowermanager.main _main = null;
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
public zalravik.energeniepowermanager.reqs _reqs = null;
public zalravik.energeniepowermanager.sensorevents _sensorevents = null;
public zalravik.energeniepowermanager.serv _serv = null;
public zalravik.energeniepowermanager.settings _settings = null;
public zalravik.energeniepowermanager.statemanager _statemanager = null;
public zalravik.energeniepowermanager.widg_receiver _widg_receiver = null;
public zalravik.energeniepowermanager.httputils2service _httputils2service = null;
/**
 * Process-wide timer, created in _process_globals and initialised in _activity_create with a 3000
 * ms interval and the event prefix CheckTimer.
 */
public static anywheresoftware.b4a.objects.Timer _checktimer = null;

/**
 * Delegates to main's initializeProcessGlobals, which it finds by reflection from the package
 * name. Any failure is rethrown unchecked and aborts creation.
 */
public static void initializeProcessGlobals() {
             try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
    }

public static String  _activity_create(boolean _firsttime) throws Exception{
// When an exit has been requested elsewhere, the app exits before any layout is loaded.
if (mostCurrent._others._exitrequested) { 
anywheresoftware.b4a.keywords.Common.ExitApplication();
if (true) return "";
 };
// Loading the layout binds the wrappers that _globals just created.
mostCurrent._activity.LoadLayout("newacc",mostCurrent.activityBA);
_checktimer.Initialize(processBA,"CheckTimer",(long) (3000));
// Both menu items go through addMenuItem and appear in onCreateOptionsMenu. Log also gets the
// notepad.png asset icon and a True flag.
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Status"),"Status");
mostCurrent._activity.AddMenuItem3(BA.ObjectToCharSequence("Log"),"Log",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"notepad.png").getObject()),anywheresoftware.b4a.keywords.Common.True);
// Positions 0 to 3 map to pnl1 through pnl4 in _sppages_itemclick, so this order must match that
// switch.
mostCurrent._sppages.Add("Required");
mostCurrent._sppages.Add("Options");
mostCurrent._sppages.Add("Preferences");
mostCurrent._sppages.Add("Account ID");
mostCurrent._spcurrency.Add("EUR");
mostCurrent._spcurrency.Add("USD");
mostCurrent._ime.Initialize("IME");
// input types: 1 = text, 2 = number, 12290 = signed decimal number
mostCurrent._ime.SetCustomFilter((android.widget.EditText)(mostCurrent._txtpass.getObject()),1,"0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_-");
mostCurrent._ime.SetCustomFilter((android.widget.EditText)(mostCurrent._txtppm1.getObject()),12290,"0123456789.-");
mostCurrent._ime.SetCustomFilter((android.widget.EditText)(mostCurrent._txtppm2.getObject()),12290,"0123456789.-");
mostCurrent._ime.SetCustomFilter((android.widget.EditText)(mostCurrent._txtsday.getObject()),2,"0123456789");
mostCurrent._ime.SetCustomFilter((android.widget.EditText)(mostCurrent._txtsnight.getObject()),2,"0123456789");
mostCurrent._ime.SetCustomFilter((android.widget.EditText)(mostCurrent._txttimezone.getObject()),2,"0123456789-");
mostCurrent._ime.SetCustomFilter((android.widget.EditText)(mostCurrent._txtzip.getObject()),2,"0123456789");
mostCurrent._others._get_countries(mostCurrent.activityBA);
return "";
}
public static boolean  _activity_keypress(int _keycode) throws Exception{
// Back always returns False, so HandleKeyDelayed finishes the activity. The toast only warns when
// login, password or email is still empty.
if (_keycode==anywheresoftware.b4a.keywords.Common.KeyCodes.KEYCODE_BACK) { 
if (((mostCurrent._txtlogin.getText()).equals("")) || ((mostCurrent._txtpass.getText()).equals("")) || ((mostCurrent._txtemail.getText()).equals(""))) { 
mostCurrent._others._showtoast(mostCurrent.activityBA,"No registration is finished.",anywheresoftware.b4a.keywords.Common.False);
 };
if (true) return anywheresoftware.b4a.keywords.Common.False;
 };
return false;
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
public static String  _activity_resume() throws Exception{
// The exit check repeats here because resume runs on every return to the screen, not only at
// creation.
if (mostCurrent._others._exitrequested) { 
anywheresoftware.b4a.keywords.Common.ExitApplication();
if (true) return "";
 };
// Reloads saved settings, then refills the three required fields from main each time the screen
// comes back.
mostCurrent._others._loadsettings(mostCurrent.activityBA);
mostCurrent._txtlogin.setText(BA.ObjectToCharSequence(mostCurrent._main._user));
mostCurrent._txtpass.setText(BA.ObjectToCharSequence(mostCurrent._main._password));
mostCurrent._txtemail.setText(BA.ObjectToCharSequence(mostCurrent._main._userid));
// Every resume starts again on the first page.
mostCurrent._sppages.setSelectedIndex((int) (0));
mostCurrent._pnl1.BringToFront();
// The country spinner is rebuilt from the map's keys on each resume, so entries are not duplicated
// across resumes.
mostCurrent._spcountry.Clear();
{
final int step3 = 1;
final int limit3 = (int) (mostCurrent._others._countries.getSize()-1);
// With step 1, only the first half of the condition matters. For 3 countries, limit3 is 2 and i
// runs 0, 1, 2; for an empty map, limit3 is -1 and the body never runs.
for (int i = (int) (0) ;(step3 > 0 && i <= limit3) || (step3 < 0 && i >= limit3) ;i = ((int)(0 + i + step3)) ) {
mostCurrent._spcountry.Add(BA.ObjectToString(mostCurrent._others._countries.GetKeyAt(i)));}
};
mostCurrent._spcountry.setSelectedIndex((int) (0));
return "";
}
public static void  _btnlogin_click() throws Exception{
// parent is null, but every member reached through it is static, so Java resolves those accesses
// without dereferencing it.
ResumableSub_btnLogin_Click rsub = new ResumableSub_btnLogin_Click(null);
rsub.resume(processBA, null);
}
/**
 * State machine: each case sets the next state, then either breaks to loop again or returns to
 * wait. Case 59 is where Sleep resumes it, and -1 ends it.
 */
public static class ResumableSub_btnLogin_Click extends BA.ResumableSub {
public ResumableSub_btnLogin_Click(zalravik.energeniepowermanager.newacc parent) {
this.parent = parent;
}
zalravik.energeniepowermanager.newacc parent;
zalravik.energeniepowermanager.httpjob _j = null;
anywheresoftware.b4a.objects.StringUtils _su = null;
String _params = "";
String _logincredentials = "";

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
this.state = 4;
if (((parent.mostCurrent._txtlogin.getText().trim()).equals("")) || ((parent.mostCurrent._txtpass.getText().trim()).equals("")) || (parent.mostCurrent._txtemail.getText().trim().length()<6)) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Fill the required data in."),anywheresoftware.b4a.keywords.Common.False);
// Returning here ends this run, so no request is built or sent.
if (true) return ;

case 4:
this.state = 5;
// The 10 ms Sleep yields so the progress dialog can draw before the request is built; the sub
// resumes at state 59.
anywheresoftware.b4a.keywords.Common.ProgressDialogShow2(parent.mostCurrent.activityBA,BA.ObjectToCharSequence("Attempt to create a user account.."),anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.Sleep(parent.mostCurrent.activityBA,this,(int) (10));
this.state = 59;
return;

case 59:
this.state = 5;
_j = new zalravik.energeniepowermanager.httpjob();
// The job reports back to this module, so its completion arrives in _jobdone.
_j._initialize(processBA,"newaccount",newacc.getObject());
parent.mostCurrent._others._logmessage(parent.mostCurrent.activityBA,"Attempt to create a user account..");
_su = new anywheresoftware.b4a.objects.StringUtils();
_params = "";
_logincredentials = "";
_logincredentials = parent.mostCurrent._txtlogin.getText()+";"+parent.mostCurrent._txtpass.getText()+";"+parent.mostCurrent._txtemail.getText();
// the login data is sent AES-encrypted; key and IV come from the crypto module
_params = parent.mostCurrent._main._host+"?login="+_encryptaespayload(_logincredentials,parent.mostCurrent._cr._ciphertext(parent.mostCurrent.activityBA,"89C1CA08FEC226C585B74E1E9E32485B",1),parent.mostCurrent._cr._ciphertext(parent.mostCurrent.activityBA,"EA369214411766B89AA4B0FA031ABC72",1));
if (true) break;

case 5:
// States 5 to 57 append each optional field only when its trimmed text is non-empty. The value is
// sent untrimmed and URL-encoded as UTF-8.
this.state = 10;
if ((parent.mostCurrent._txtppm1.getText().trim()).equals("") == false) { 
this.state = 7;
}if (true) break;

case 7:
this.state = 10;
_params = _params+"&ppm1="+_su.EncodeUrl(parent.mostCurrent._txtppm1.getText(),"UTF8");
 if (true) break;

case 10:
this.state = 11;
if (true) break;

case 11:
this.state = 16;
if ((parent.mostCurrent._txtppm2.getText().trim()).equals("") == false) { 
this.state = 13;
}if (true) break;

case 13:
this.state = 16;
_params = _params+"&ppm2="+_su.EncodeUrl(parent.mostCurrent._txtppm2.getText(),"UTF8");
 if (true) break;

case 16:
this.state = 17;
if (true) break;

case 17:
this.state = 20;
// Currency is sent whenever any item is selected, since index -1 means no selection.
if (parent.mostCurrent._spcurrency.getSelectedIndex()>-1) { 
this.state = 19;
}if (true) break;

case 19:
this.state = 20;
_params = _params+"&currency="+_su.EncodeUrl(parent.mostCurrent._spcurrency.getSelectedItem(),"UTF8");
 if (true) break;

case 20:
this.state = 25;
if ((parent.mostCurrent._txttimezone.getText().trim()).equals("") == false) { 
this.state = 22;
}if (true) break;

case 22:
this.state = 25;
_params = _params+"&tzone="+_su.EncodeUrl(parent.mostCurrent._txttimezone.getText(),"UTF8");
 if (true) break;

case 25:
this.state = 26;
if (true) break;

case 26:
this.state = 31;
if ((parent.mostCurrent._txtsday.getText().trim()).equals("") == false) { 
this.state = 28;
}if (true) break;

case 28:
this.state = 31;
_params = _params+"&sday="+_su.EncodeUrl(parent.mostCurrent._txtsday.getText(),"UTF8");
 if (true) break;

case 31:
this.state = 32;
if (true) break;

case 32:
this.state = 37;
if ((parent.mostCurrent._txtsnight.getText().trim()).equals("") == false) { 
this.state = 34;
}if (true) break;

case 34:
this.state = 37;
_params = _params+"&snight="+_su.EncodeUrl(parent.mostCurrent._txtsnight.getText(),"UTF8");
 if (true) break;

case 37:
this.state = 38;
// newsletter and fname are always appended, with fname sent even when empty. The checkbox state
// goes as the string form of the boolean.
_params = _params+"&newsletter="+_su.EncodeUrl(BA.ObjectToString(parent.mostCurrent._chknews.getChecked()),"UTF8");
_params = _params+"&fname="+_su.EncodeUrl(parent.mostCurrent._txtfname.getText(),"UTF8");
if (true) break;

case 38:
this.state = 43;
if ((parent.mostCurrent._txtlname.getText().trim()).equals("") == false) { 
this.state = 40;
}if (true) break;

case 40:
this.state = 43;
_params = _params+"&lname="+_su.EncodeUrl(parent.mostCurrent._txtlname.getText(),"UTF8");
 if (true) break;

case 43:
this.state = 44;
if (true) break;

case 44:
this.state = 47;
// The spinner shows the map's keys, and the value stored under the selected key is what gets sent.
if (parent.mostCurrent._others._countries.ContainsKey(parent.mostCurrent._spcountry.getSelectedItem())) { 
this.state = 46;
}if (true) break;

case 46:
this.state = 47;
_params = _params+"&country="+_su.EncodeUrl(BA.ObjectToString(parent.mostCurrent._others._countries.Get(parent.mostCurrent._spcountry.getSelectedItem())),"UTF8");
 if (true) break;

case 47:
this.state = 52;
if ((parent.mostCurrent._txtzip.getText().trim()).equals("") == false) { 
this.state = 49;
}if (true) break;

case 49:
this.state = 52;
_params = _params+"&zcode="+_su.EncodeUrl(parent.mostCurrent._txtzip.getText(),"UTF8");
 if (true) break;

case 52:
this.state = 53;
if (true) break;

case 53:
this.state = 58;
if ((parent.mostCurrent._txtaddress.getText().trim()).equals("") == false) { 
this.state = 55;
}if (true) break;

case 55:
this.state = 58;
_params = _params+"&address="+_su.EncodeUrl(parent.mostCurrent._txtaddress.getText(),"UTF8");
 if (true) break;

case 58:
this.state = -1;
// os=Android always ends the query. State -1 finishes the sub after the download starts.
_params = _params+"&os=Android";
_j._download(_params);
 if (true) break;

    }
}
}
}
public static String  _chknews_checkedchange(boolean _checked) throws Exception{
return "";
}
public static String  _close() throws Exception{
// Hides any progress dialog, then closes the screen.
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
mostCurrent._activity.Finish();
return "";
}
// AES/CBC encryption with the key and IV zero-padded to 32 and 16 bytes;
// the Base64 result spells out "+", "/" and "=" so it can go into a URL
public static String  _encryptaespayload(String _plaintext,String _key,String _iv) throws Exception{
anywheresoftware.b4a.agraham.byteconverter.ByteConverter _bc = null;
anywheresoftware.b4a.agraham.encryption.Base64 _b64 = null;
anywheresoftware.b4a.agraham.encryption.CipherWrapper.KeyGeneratorWrapper _ks = null;
anywheresoftware.b4a.agraham.encryption.CipherWrapper _cp = null;
byte[] _encryptedbytes = null;
String _encryptedbase64 = "";
byte[] _keybytes = null;
byte[] _ivbytes = null;
byte[] _b = null;
_bc = new anywheresoftware.b4a.agraham.byteconverter.ByteConverter();
_b64 = new anywheresoftware.b4a.agraham.encryption.Base64();
_ks = new anywheresoftware.b4a.agraham.encryption.CipherWrapper.KeyGeneratorWrapper();
// The key buffer has 32 bytes and the IV buffer 16; each string's ASCII bytes are copied to the
// front of its buffer.
_keybytes = new byte[(int) (32)];
;
_ivbytes = new byte[(int) (16)];
;
_b = _iv.getBytes("ASCII");
_bc.ArrayCopy(_b,(int) (0),_ivbytes,(int) (0),_b.length);
_cp = new anywheresoftware.b4a.agraham.encryption.CipherWrapper();
_cp.Initialize("AES/CBC/PKCS5Padding");
_cp.setInitialisationVector(_ivbytes);
_ks.Initialize("AES");
_b = _key.getBytes("ASCII");
_bc.ArrayCopy(_b,(int) (0),_keybytes,(int) (0),_b.length);
_ks.KeyFromBytes(_keybytes);
// With PKCS5 padding the ciphertext is a multiple of 16 bytes, so a 20-byte payload becomes 32
// bytes, which Base64 encodes as 44 characters.
_encryptedbytes = _cp.Encrypt(_bc.StringToBytes(_plaintext,"ASCII"),_ks.getKey(),anywheresoftware.b4a.keywords.Common.True);
_encryptedbase64 = _b64.EncodeBtoS(_encryptedbytes,(int) (0),_encryptedbytes.length);
// For example, ab+c/d== becomes abpluscslashdequalequal. The replacements run in this order, and
// the receiving side must reverse them.
_encryptedbase64 = _encryptedbase64.replace("+","plus");
_encryptedbase64 = _encryptedbase64.replace("/","slash");
_encryptedbase64 = _encryptedbase64.replace("=","equal");
if (true) return _encryptedbase64;
return "";
}
/**
 * Creates every view wrapper anew on each activity creation, so none keeps a view from an earlier
 * instance.
 */
public static String  _globals() throws Exception{
mostCurrent._txtlogin = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._txtpass = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._btnlogin = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._ime = new anywheresoftware.b4a.objects.IME();
mostCurrent._txtemail = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._sppages = new anywheresoftware.b4a.objects.SpinnerWrapper();
mostCurrent._pnl2 = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._chknews = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
mostCurrent._spcountry = new anywheresoftware.b4a.objects.SpinnerWrapper();
mostCurrent._spcurrency = new anywheresoftware.b4a.objects.SpinnerWrapper();
mostCurrent._txtaddress = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._txtfname = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._txtlname = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._txtppm1 = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._txtppm2 = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._txtsday = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._txtsnight = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._txttimezone = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._txtzip = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._pnl1 = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._pnl3 = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._pnl4 = new anywheresoftware.b4a.objects.PanelWrapper();
return "";
}
public static String  _jobdone(zalravik.energeniepowermanager.httpjob _j) throws Exception{
String _error = "";
// Runs when the HTTP job finishes. Success is judged by the reply text as well as by the job's
// success flag.
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
_error = "";
if (_j._success) { 
// A reply containing successfully, in any case, saves the new credentials. One containing already
// exist gives a name-taken message, and anything else gives a generic error.
if (_j._getstring().toLowerCase().contains("successfully")) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Registration completed successfully"),anywheresoftware.b4a.keywords.Common.True);
// Released here because the success branch returns before the release at the end of the method.
_j._release();
// accountchanged is called unless both login and password match the stored values, so the same
// login with a new password still counts as changed.
if (mostCurrent._main._user.equals(mostCurrent._txtlogin.getText())) { 
if (anywheresoftware.b4a.keywords.Common.Not(mostCurrent._main._password.equals(mostCurrent._txtpass.getText()))) { 
mostCurrent._others._accountchanged(mostCurrent.activityBA);
};
 }else {
mostCurrent._others._accountchanged(mostCurrent.activityBA);
 };
// The new credentials are stored in main and saved before the startup flag is set and the screen
// closes.
mostCurrent._main._user = mostCurrent._txtlogin.getText();
mostCurrent._main._password = mostCurrent._txtpass.getText();
mostCurrent._main._userid = mostCurrent._txtemail.getText();
mostCurrent._others._savestate(mostCurrent.activityBA);
mostCurrent._main._startup = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._activity.Finish();
if (true) return "";
 }else if(_j._getstring().toLowerCase().contains("already exist")) { 
_error = "This login name already exists. Try another.";
 }else {
_error = "Error during registration. Try later.";
 };
 }else {
// A failed job shows the job's own error message and logs which job failed.
_error = "No internet or server connection ! ("+_j._errormessage+")";
anywheresoftware.b4a.keywords.Common.LogImpl("122020127",_j._jobname+": downloading error",(int) (0));
 };
// Any error is reported three ways: in the status line, in the app log with the login name, and as
// a toast.
if ((_error).equals("") == false) { 
mostCurrent._others._showstatus(mostCurrent.activityBA,_error,anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.False,(Object)(mostCurrent._main.getObject()));
mostCurrent._others._logmessage(mostCurrent.activityBA,"WARNING: "+mostCurrent._txtlogin.getText()+" :"+_error);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("WARNING: "+_error),anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
 };
_j._release();
return "";
}
public static String  _log_click() throws Exception{
// Handles the Log menu item, whose event name lower-cases to log_click.
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"Logs");
return "";
}
public static String  _process_globals() throws Exception{
_checktimer = new anywheresoftware.b4a.objects.Timer();
return "";
}
public static String  _spcountry_itemclick(int _position,Object _value) throws Exception{
return "";
}
public static String  _sppages_itemclick(int _position,Object _value) throws Exception{
// Positions follow the order added in _activity_create: 0 Required shows pnl1, and so on up to 3
// Account ID, which shows pnl4. Other positions change nothing.
switch (_position) {
case 0: {
mostCurrent._pnl1.BringToFront();
 break; }
case 1: {
mostCurrent._pnl2.BringToFront();
 break; }
case 2: {
mostCurrent._pnl3.BringToFront();
 break; }
case 3: {
mostCurrent._pnl4.BringToFront();
 break; }
}
;
return "";
}
public static String  _status_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"Status");
return "";
}
public static String  _sync_click() throws Exception{
// Passes the sync request on to the others module.
mostCurrent._others._syncdevices(mostCurrent.activityBA);
return "";
}
public static String  _txtemail_textchanged(String _old,String _new) throws Exception{
// A space typed anywhere resets the text to its trimmed form and shows a toast. For example, "
// bob" becomes "bob".
if (_new.contains(" ")) { 
mostCurrent._txtemail.setText(BA.ObjectToCharSequence(_new.trim()));
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("No spaces, please"),anywheresoftware.b4a.keywords.Common.False);};
return "";
}
public static String  _txtlogin_focuschanged(boolean _hasfocus) throws Exception{
// Runs on every focus change, gaining or losing, and selects all the text.
mostCurrent._txtlogin.SelectAll();
return "";
}
public static String  _txtlogin_textchanged(String _old,String _new) throws Exception{
// Same rule as the email field: a typed space trims the text and shows a toast.
if (_new.contains(" ")) { 
mostCurrent._txtlogin.setText(BA.ObjectToCharSequence(_new.trim()));
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("No spaces, please"),anywheresoftware.b4a.keywords.Common.False);};
return "";
}
public static String  _txtpass_focuschanged(boolean _hasfocus) throws Exception{
mostCurrent._txtpass.SelectAll();
return "";
}
public static String  _txtsday_textchanged(String _old,String _new) throws Exception{
// Reverts to the previous text once the trimmed text passes 2 characters, so typing a third digit
// onto 12 leaves 12.
if (_new.trim().length()>2) { 
mostCurrent._txtsday.setText(BA.ObjectToCharSequence(_old));};
return "";
}
public static String  _txtsnight_textchanged(String _old,String _new) throws Exception{
// Same two-character limit as the day field.
if (_new.trim().length()>2) { 
mostCurrent._txtsnight.setText(BA.ObjectToCharSequence(_old));};
return "";
}
public static String  _txttimezone_textchanged(String _old,String _new) throws Exception{
// The limit is 3 characters, so -12 is accepted while typing another digit onto it reverts to -12.
if (_new.trim().length()>3) { 
mostCurrent._txttimezone.setText(BA.ObjectToCharSequence(_old));};
return "";
}
}
