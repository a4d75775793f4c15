/*
 * Provides the screen where a user sets temperature and two other sensor-event rules for one
 * socket of a GSM-controlled power device, stores them in the sockets table and sends them to the
 * device as an SMS command. The Android lifecycle methods hand each event to the BA runtime, which
 * calls the underscore-prefixed static subs by lowercase name. The static subs reach the live
 * screen through mostCurrent and share device, socket and database state held by other modules.
 * The three resumable-sub classes run the confirm-then-send flows as state machines that can
 * suspend on Sleep. activity_create fills the spinners once, and activity_resume reloads the
 * selected socket's stored values into the controls.
 */
package zalravik.energeniepowermanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.CompoundButtonWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.SpinnerWrapper;
import anywheresoftware.b4a.objects.Timer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * One Activity instance is live at a time, while static fields keep process-wide state that lasts
 * across instances.
 */
public class sensorevents extends Activity implements B4AActivity{
	/**
	 * The instance the static subs act on; onResume and onCreate set it, and a real pause clears
	 * it to null, so the subs must only run while the screen is active.
	 */
	public static sensorevents mostCurrent;
	/**
	 * Set false in onCreate and true once WaitForLayout sees a measured layout, so the polling
	 * runnable stops rescheduling itself.
	 */
	static boolean afterFirstLayout;
	/**
	 * Stays true until the first activity_create has been raised, so the create sub can tell a
	 * first start from a re-creation.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	public static BA processBA;
	BA activityBA;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = true;
    /**
     * Weak reference to an instance that paused without finishing; the next onCreate finishes it
     * if it is still alive and differs from the new one.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * When true, onPause raises activity_pause but leaves the runtime unpaused and keeps
     * mostCurrent set.
     */
    public static boolean dontPause;
public Common __c = null;
public LabelWrapper _lbldevice = null;
public ButtonWrapper _btnsave = null;
public SpinnerWrapper _sptmin = null;
public SpinnerWrapper _sptmax = null;
public static int _savedminindex = 0;
public static int _savedmaxindex = 0;
public LabelWrapper _lbltime = null;
public static Timer _timer = null;
public static long _devicetime = 0L;
public CompoundButtonWrapper.CheckBoxWrapper _chktenable = null;
public CompoundButtonWrapper.CheckBoxWrapper _chknccenable = null;
public CompoundButtonWrapper.CheckBoxWrapper _chknocenable = null;
public ButtonWrapper _btnreset = null;
/**
 * Phone number and decoded password of the selected device, loaded in activity_resume and used to
 * address the SMS commands in sendsensorssetup and sendsyncrequest.
 */
public static String _devicetel = "";
public static String _devicepass = "";
public SpinnerWrapper _spswitcht = null;
public SpinnerWrapper _spswitchncc = null;
public SpinnerWrapper _spswitchnoc = null;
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
public powerstat _powerstat = null;
public charts _charts = null;
public cr _cr = null;
public dateutils _dateutils = null;
public dbutils _dbutils = null;
public newacc _newacc = null;
public reqs _reqs = null;
public serv _serv = null;
public settings _settings = null;
public statemanager _statemanager = null;
public widg_receiver _widg_receiver = null;
public httputils2service _httputils2service = null;

/**
 * Runs the Save button flow: make sure the SMS service is running, ask for confirmation, then
 * store the settings and send them.
 */
public static class ResumableSub_btnSave_Click extends BA.ResumableSub {
public ResumableSub_btnSave_Click(sensorevents parent) {
this.parent = parent;
}
sensorevents parent;
String _msgresult = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each pass runs one state and picks the next; a return with a state other than -1 suspends
    // the flow until the runtime calls resume again, and -1 ends it.
    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
break;

case 1:
this.state = 6;
// The SMS service is started only when it is paused, so the later send reaches a running service.
if (Common.IsPaused(processBA,mostCurrent._smservice.getObject())) { 
this.state = 3;
}
break;

case 3:
this.state = 6;
Common.StartService(processBA,mostCurrent._smservice.getObject());
break;

case 6:
this.state = 7;
// Sleep(0) yields to the message loop before the modal dialog, so the service start can be
// processed; the flow resumes at state 13.
Common.Sleep(mostCurrent.activityBA,this,(int) (0));
this.state = 13;
return;

case 13:
this.state = 7;
// The button result is stored as text, so Cancel is detected by comparing against the string form
// of DialogResponse.CANCEL.
_msgresult = BA.NumberToString(Common.Msgbox2(BA.ObjectToCharSequence("Events settings SMS is to be sent now to this device."),BA.ObjectToCharSequence("GSM device setup:"),"Send now","Cancel","",(Bitmap)(Common.Null),mostCurrent.activityBA));
break;

case 7:
this.state = 12;
// the "Cancel" button: stop without saving
if (_msgresult.equals(BA.NumberToString(anywheresoftware.b4a.keywords.constants.DialogResponse.CANCEL))) { 
this.state = 9;
}
break;

case 9:
this.state = 12;
return;

case 12:
this.state = -1;
// Saving first means the activity_resume call at the end of sendsensorssetup reloads the values
// just stored rather than the older ones.
_savedevicesetup();
_sendsensorssetup();
break;
            }
        }

    }
}
/**
 * Asks the device by SMS to report the stored events of the selected socket, after a confirmation;
 * other device types only get a toast.
 */
public static class ResumableSub_GetEvents_Click extends BA.ResumableSub {
public ResumableSub_GetEvents_Click(sensorevents parent) {
this.parent = parent;
}
sensorevents parent;
int _msgresult = 0;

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
this.state = 12;
// Device type is compared as text, so only the string "11" takes the send path.
if (mostCurrent._main._devicetype.equals(BA.NumberToString(11))) { 
this.state = 3;
}else {
this.state = 11;
}
break;

case 3:
this.state = 4;
_msgresult = Common.Msgbox2(BA.ObjectToCharSequence("Getting events SMS is to be sent now to this device for socket "+BA.NumberToString((mostCurrent._device.clickedSocket+1))),BA.ObjectToCharSequence("GSM device events download:"),"Send now","Cancel","",(Bitmap)(Common.Null),mostCurrent.activityBA);
break;

case 4:
this.state = 9;
// the "Cancel" button
if (_msgresult==anywheresoftware.b4a.keywords.constants.DialogResponse.CANCEL) { 
this.state = 6;
}
break;

case 6:
this.state = 9;
return;

case 9:
this.state = 12;
Common.ProgressDialogShow(mostCurrent.activityBA,BA.ObjectToCharSequence("Events downloading: wait for reply from GSM-device..."));
// The command is the SMS prefix, the device password, "52" and the zero-based socket padded to two
// digits, so clickedSocket 0 (shown as socket 1) gives ...5200; it goes to main's address and
// password, not to devicetel and devicepass.
Common.CallSubDelayed3(processBA,mostCurrent._smservice.getObject(),"Send_SMS",(Object)(mostCurrent._main._deviceaddress),(Object)(mostCurrent._smservice._devicesmsprefix+mostCurrent._main._devicepassword+"52"+Common.NumberFormat(mostCurrent._device.clickedSocket,(int) (2),(int) (0))));
Common.Sleep(mostCurrent.activityBA,this,(int) (0));
this.state = 13;
return;

case 11:
this.state = 12;
Common.ToastMessageShow(BA.ObjectToCharSequence("Not ready for this device type yet, sorry."),anywheresoftware.b4a.keywords.Common.False);
break;

case 12:
this.state = -1;
break;

case 13:
this.state = 12;
break;
            }
        }

    }
}
/**
 * Clears the selected socket's event settings both in the database and on the device, after a
 * confirmation.
 */
public static class ResumableSub_ResetEvents_Click extends BA.ResumableSub {
public ResumableSub_ResetEvents_Click(sensorevents parent) {
this.parent = parent;
}
sensorevents parent;
int _msgresult = 0;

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
this.state = 12;
if (mostCurrent._main._devicetype.equals(BA.NumberToString(11))) { 
this.state = 3;
}else {
this.state = 11;
}
break;

case 3:
this.state = 4;
_msgresult = Common.Msgbox2(BA.ObjectToCharSequence("Resetting events SMS is to be sent now to this device for socket "+BA.NumberToString((mostCurrent._device.clickedSocket+1))),BA.ObjectToCharSequence("GSM device events reset:"),"Send now","Cancel","",(Bitmap)(Common.Null),mostCurrent.activityBA);
break;

case 4:
this.state = 9;
// the "Cancel" button
if (_msgresult==anywheresoftware.b4a.keywords.constants.DialogResponse.CANCEL) { 
this.state = 6;
}
break;

case 6:
this.state = 9;
return;

case 9:
this.state = 12;
Common.ProgressDialogShow(mostCurrent.activityBA,BA.ObjectToCharSequence("Events resetting: wait for reply from GSM-device..."));
// All eight event columns of this socket are reset before the SMS is queued: the enable flags
// become the text of False, and the switch and limit columns become '0'.
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventtenabled = '"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.False)+"' WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'");
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventnccenabled = '"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.False)+"' WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'");
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventnocenabled = '"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.False)+"' WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'");
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventts = '0' WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'");
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventnccs = '0' WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'");
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventnocs = '0' WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'");
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventtmin = '0' WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'");
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventtmax = '0' WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'");
// Same layout as the download command, with "51" in place of "52".
Common.CallSubDelayed3(processBA,mostCurrent._smservice.getObject(),"Send_SMS",(Object)(mostCurrent._main._deviceaddress),(Object)(mostCurrent._smservice._devicesmsprefix+mostCurrent._main._devicepassword+"51"+Common.NumberFormat(mostCurrent._device.clickedSocket,(int) (2),(int) (0))));
Common.Sleep(mostCurrent.activityBA,this,(int) (0));
this.state = 13;
return;

case 11:
this.state = 12;
Common.ToastMessageShow(BA.ObjectToCharSequence("Not applicable for this device type yet, sorry."),anywheresoftware.b4a.keywords.Common.False);
break;

case 12:
this.state = -1;
break;

case 13:
this.state = 12;
// Refreshing after the reset makes the controls show the cleared values: unchecked boxes, "Off"
// switches and "0" in both temperature spinners.
_activity_resume();
break;
            }
        }

    }
}
    public static Class<?> getObject() {
		return sensorevents.class;
	}
	private Boolean onKeySubExist = null;
	private Boolean onKeyUpSubExist = null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
			return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// On API 18 and later the back key is reported as handled at once, and the keypress
			// event runs later from a posted runnable.
			if (keyCode == KeyEvent.KEYCODE_BACK &&
					android.os.Build.VERSION.SDK_INT >= 18) {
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
		public boolean runDirectly(int keyCode) {
			// A null or true result from the keypress sub consumes the key; a false result for
			// back finishes the activity, and any other key falls through to the default handling.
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
    	// Same pattern as onKeyDown, without the delayed path: a null or true result from
    	// activity_keyup consumes the key.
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
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// The new intent replaces the stored one so later getIntent calls see it.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // Nothing is raised before the first layout has built _activity, or when an older instance
        // pauses after a newer one became current.
        if (_activity == null)
            return;
        if (this != mostCurrent)
            return;
		Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (sensorevents) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (sensorevents) Pause event (activity is not paused). **");
        if (mostCurrent != null) {
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());

        }
		// Only a real pause marks the runtime paused and clears mostCurrent; from then on the
		// static subs have no screen until the next resume.
		if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }
        // An instance left alive without finishing is remembered so the next onCreate can finish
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
            // The resume event is posted rather than raised here, so it runs after onResume
            // returns and only if this instance is still current then.
            ResumeMessage rm = new ResumeMessage(mostCurrent);
            BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
    }
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			sensorevents current = mostCurrent;
			// A newer instance, or a pause before the runnable ran, makes this message stale, so
			// it is dropped.
			if (current == null || current != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (sensorevents) Resume **");
            // mostCurrent is read again after logging, and activity_resume is skipped if it
            // changed in between.
            if (current != mostCurrent)
                return;
		    processBA.raiseEvent(current._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
    private static void initializeGlobals() {
        processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // One activity_permissionresult event is raised per permission; a grant result of 0 is
        // PackageManager.PERMISSION_GRANTED, so it maps to true and anything else to false.
        for (int i = 0;i < permissions.length;i++) {
            Object[] o;
            if (grantResults[i] == 0)
                o = new Object[] {permissions[i], true};
            else
                o = new Object[] {permissions[i], false};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
        }

    }

@Override
public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       if (processBA.subExists("activity_windowfocuschanged"))
    	   processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
}
	private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(MenuItem item) {
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    @Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // The ActionBar home button is enabled by reflection only when an
            // activity_actionbarhomeclick sub exists; a failure is printed and the menu is still
            // built.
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
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
				try {
                    if (bmi.addToBar) {
				        // The value 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM, so items marked addToBar
				        // appear in the action bar when there is space.
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Event names are lowercased to match how the runtime looks up subs, so the
			// "GetEvents" item raises getevents_click and reaches _getevents_click.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
		
		return true;
	}   
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    // The home button raises activity_actionbarhomeclick; every other item is left to the default
    // handling.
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
    /**
     * Items added by activity_create are only collected here; onCreateOptionsMenu turns them into
     * real menu entries.
     */
    @Override
    public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mostCurrent = this; 
        // The first instance in the process builds the shared BA, loads the sub table and sets the
        // display scale; later instances reuse it.
        if (processBA == null) {
		    processBA = new BA(this.getApplicationContext(), null, null, "zalravik.energeniepowermanager", "zalravik.energeniepowermanager.sensorevents");
			processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
            
        }
        else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (sensorevents).");
				p.finish();
			}
		}
        // The runtime stays paused until afterFirstLayout has created the activity objects and
        // raised create and resume.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
		
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The layout poll is scheduled here only when startFromActivity returns true.
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	public static void initializeProcessGlobals() {
	    try {
            Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
	}
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
            if (mostCurrent == null)
                return;
            
			// A zero width means the layout is not measured yet, so the check is posted again
			// after 5 ms until a size is known.
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			// The measured size is written into the layout params so the loaded layout works with
			// fixed dimensions.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		// Everything needing a measured layout starts here: the activity BA, the wrapper the
		// events are raised on, and a restart of view IDs from 0.
		activityBA = new BA(this, layout, processBA, "zalravik.energeniepowermanager", "zalravik.energeniepowermanager.sensorevents");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
            processBA.raiseEvent2(null, true, "CREATE", true, "zalravik.energeniepowermanager.sensorevents", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
            _activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals come before activity globals, and both come before activity_create, so
        // the subs find their objects already built.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (sensorevents) Create " + (isFirst ? "(first time)" : "") + " **");
        // isFirst is cleared only after the event, so activity_create sees true on the first
        // creation in this process.
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// activity_create can lead to another instance becoming current; in that case no resume is
		// raised here.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (sensorevents) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // The options menu is rebuilt so items added during activity_create appear even if the
        // menu was created earlier.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

/**
 * Loads the layout, adds menu items and fills the spinners with fixed choices; stored values are
 * applied later in activity_resume.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
int _i = 0;
mostCurrent._activity.LoadLayout("sensorevents",mostCurrent.activityBA);
// The event download and reset items exist only for device type "11", matching the checks in their
// click flows.
if (mostCurrent._main._devicetype.equals(BA.NumberToString(11))) { 
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Download events"),"GetEvents");
 };
if (mostCurrent._main._devicetype.equals(BA.NumberToString(11))) { 
mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Reset events"),"ResetEvents");
 };
// The last argument puts the Log item in the action bar, through the addToBar branch of
// onCreateOptionsMenu.
mostCurrent._activity.AddMenuItem3(BA.ObjectToCharSequence("Log"),"Log",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"notepad.png").getObject()),anywheresoftware.b4a.keywords.Common.True);
// temperature range offered in both spinners
{
final int step3 = 1;
final int limit3 = (int) (120);
// Adds each whole degree from -50 to 120 to both spinners, 171 entries each.
for (_i = (int) (-50) ; (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int)(0 + _i + step3))) {
mostCurrent._sptmin.Add(BA.NumberToString(_i));
mostCurrent._sptmax.Add(BA.NumberToString(_i));
 }
};
// Dropping the first entry leaves sptmax with -49..120, so its indices sit one below sptmin's for
// the same value: "0" is index 50 in sptmin and 49 in sptmax.
mostCurrent._sptmax.RemoveAt((int) (0));
mostCurrent._sptmin.setSelectedIndex((int) (0));
mostCurrent._sptmax.setSelectedIndex((int) (0));
mostCurrent._spswitcht.Add("Off");
mostCurrent._spswitcht.Add("On");
mostCurrent._spswitcht.setSelectedIndex((int) (0));
mostCurrent._spswitchncc.Add("Off");
mostCurrent._spswitchncc.Add("On");
mostCurrent._spswitchncc.setSelectedIndex((int) (0));
mostCurrent._spswitchnoc.Add("Off");
mostCurrent._spswitchnoc.Add("On");
mostCurrent._spswitchnoc.setSelectedIndex((int) (0));
// These formats apply to all DateTime formatting in the app, not just this screen.
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy.MM.dd");
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("HH:mm:ss");
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
/**
 * Exits at once if an exit was requested elsewhere; otherwise shows the selected socket and loads
 * its stored settings into the controls.
 */
public static String  _activity_resume() throws Exception{
if (mostCurrent._others._exitrequested) { 
anywheresoftware.b4a.keywords.Common.ExitApplication();
if (true) return "";
 };
// The socket number is shown 1-based and its stored name sits in doubled single quotes, so
// clickedSocket 2 named Heater shows "(socket 3: ''Heater'')".
mostCurrent._lbldevice.setText(BA.ObjectToCharSequence(mostCurrent._main._devicename+" (socket "+BA.NumberToString((mostCurrent._device.clickedSocket+1))+": ''"+mostCurrent._starter._database.ExecQuerySingleResult("SELECT name FROM sockets WHERE id = '"+mostCurrent._main._deviceto+"' AND idx ='"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'")+"'')"));
try {
// A stored limit is parsed as a double, truncated and turned back into text to find its spinner
// entry, so a stored "-10" selects "-10" and a reset value "0" selects index 50.
mostCurrent._sptmin.setSelectedIndex(mostCurrent._sptmin.IndexOf(BA.NumberToString((int) (Double.parseDouble(mostCurrent._starter._database.ExecQuerySingleResult("SELECT eventtmin FROM sockets WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'"))))));
mostCurrent._sptmax.setSelectedIndex(mostCurrent._sptmax.IndexOf(BA.NumberToString((int) (Double.parseDouble(mostCurrent._starter._database.ExecQuerySingleResult("SELECT eventtmax FROM sockets WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'"))))));
_devicetel = mostCurrent._starter._database.ExecQuerySingleResult("SELECT tel FROM devices WHERE id = '"+mostCurrent._main._deviceto+"'");
_devicepass = mostCurrent._starter._database.ExecQuerySingleResult("SELECT pass FROM devices WHERE id = '"+mostCurrent._main._deviceto+"'");
// The stored password is passed through _cr._ciphertext with mode 1 before it is used in SMS
// commands.
_devicepass = mostCurrent._cr._ciphertext /*String*/ (mostCurrent.activityBA,_devicepass,1);
// Checkbox states come from the text that savedevicesetup or the reset writes, converted by
// ObjectToBoolean.
mostCurrent._chktenable.setChecked(BA.ObjectToBoolean(mostCurrent._starter._database.ExecQuerySingleResult("SELECT eventtenabled FROM sockets WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'")));
mostCurrent._chknccenable.setChecked(BA.ObjectToBoolean(mostCurrent._starter._database.ExecQuerySingleResult("SELECT eventnccenabled FROM sockets WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'")));
mostCurrent._chknocenable.setChecked(BA.ObjectToBoolean(mostCurrent._starter._database.ExecQuerySingleResult("SELECT eventnocenabled FROM sockets WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'")));
// Switch columns hold the spinner index, with 0 for "Off" and 1 for "On", so they are applied as
// indices.
mostCurrent._spswitcht.setSelectedIndex((int) (Double.parseDouble(mostCurrent._starter._database.ExecQuerySingleResult("SELECT eventts FROM sockets WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'"))));
mostCurrent._spswitchncc.setSelectedIndex((int) (Double.parseDouble(mostCurrent._starter._database.ExecQuerySingleResult("SELECT eventnccs FROM sockets WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'"))));
mostCurrent._spswitchnoc.setSelectedIndex((int) (Double.parseDouble(mostCurrent._starter._database.ExecQuerySingleResult("SELECT eventnocs FROM sockets WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'"))));
 } 
       catch (Exception e10) {
			processBA.setLastException(e10); };
return "";
}
/**
 * The flow starts synchronously and runs until its first Sleep, then continues when the runtime
 * resumes it.
 */
public static void  _btnsave_click() throws Exception{
ResumableSub_btnSave_Click rsub = new ResumableSub_btnSave_Click(null);
rsub.resume(processBA, null);
}
/**
 * Hides the progress dialog left by a send and closes this screen.
 */
public static String  _close() throws Exception{
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
mostCurrent._activity.Finish();
return "";
}
/**
 * The exit flag is set before services are stopped, so any activity_resume that still runs calls
 * ExitApplication at once.
 */
public static String  _exitapp() throws Exception{
mostCurrent._others._exitrequested /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._others._stopservices(mostCurrent.activityBA);
anywheresoftware.b4a.keywords.Common.ExitApplication();
mostCurrent._activity.Finish();
return "";
}
public static void  _getevents_click() throws Exception{
ResumableSub_GetEvents_Click rsub = new ResumableSub_GetEvents_Click(null);
rsub.resume(processBA, null);
}
/**
 * Shows a waiting dialog and queues command "10" to the selected device with its stored number and
 * password.
 */
public static String  _sendsyncrequest() throws Exception{
anywheresoftware.b4a.keywords.Common.ProgressDialogShow(mostCurrent.activityBA,BA.ObjectToCharSequence("Wait for reply from GSM-device..."));
anywheresoftware.b4a.keywords.Common.CallSubDelayed3(processBA,mostCurrent._smservice.getObject(),"Send_SMS",_devicetel,mostCurrent._smservice._devicesmsprefix+_devicepass+"10");
return "";
}
/**
 * Runs for each new activity instance, replacing the view wrappers and resetting the device number
 * and password.
 */
public static String  _globals() throws Exception{
mostCurrent._lbldevice = new LabelWrapper();
mostCurrent._btnsave = new ButtonWrapper();
mostCurrent._sptmin = new SpinnerWrapper();
_savedminindex = (int) (0);
mostCurrent._sptmax = new SpinnerWrapper();
_savedmaxindex = (int) (0);
mostCurrent._lbltime = new LabelWrapper();
mostCurrent._chktenable = new CompoundButtonWrapper.CheckBoxWrapper();
mostCurrent._chknccenable = new CompoundButtonWrapper.CheckBoxWrapper();
mostCurrent._chknocenable = new CompoundButtonWrapper.CheckBoxWrapper();
mostCurrent._btnreset = new ButtonWrapper();
_devicetel = "";
_devicepass = "";
mostCurrent._spswitcht = new SpinnerWrapper();
mostCurrent._spswitchncc = new SpinnerWrapper();
mostCurrent._spswitchnoc = new SpinnerWrapper();
return "";
}
/**
 * Runs once per process, so the timer and device time outlive individual screens.
 */
public static String  _process_globals() throws Exception{
_timer = new Timer();
_devicetime = 0L;
return "";
}
public static String  _log_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,"Logs");
return "";
}
public static void  _resetevents_click() throws Exception{
ResumableSub_ResetEvents_Click rsub = new ResumableSub_ResetEvents_Click(null);
rsub.resume(processBA, null);
}
/**
 * Writes every control of the screen to the selected socket's row: flags as their boolean text,
 * switches as indices, limits as the chosen item text.
 */
public static String  _savedevicesetup() throws Exception{
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventtenabled = '"+BA.ObjectToString(mostCurrent._chktenable.getChecked())+"' WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'");
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventnccenabled = '"+BA.ObjectToString(mostCurrent._chknccenable.getChecked())+"' WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'");
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventnocenabled = '"+BA.ObjectToString(mostCurrent._chknocenable.getChecked())+"' WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'");
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventts = '"+BA.NumberToString(mostCurrent._spswitcht.getSelectedIndex())+"' WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'");
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventnccs = '"+BA.NumberToString(mostCurrent._spswitchncc.getSelectedIndex())+"' WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'");
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventnocs = '"+BA.NumberToString(mostCurrent._spswitchnoc.getSelectedIndex())+"' WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'");
// Limits are stored as the spinner text such as "-10", which activity_resume parses back to find
// the entry.
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventtmin = '"+mostCurrent._sptmin.getSelectedItem()+"' WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'");
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventtmax = '"+mostCurrent._sptmax.getSelectedItem()+"' WHERE id = '"+mostCurrent._main._deviceto+"' AND idx = '"+BA.NumberToString(mostCurrent._device.clickedSocket)+"'");
return "";
}
/**
 * Builds the settings command from the current controls, shows a waiting dialog, logs a status
 * line and queues the SMS.
 */
public static String  _sendsensorssetup() throws Exception{
String _smscommand = "";
// command "50" + socket, then enable/switch flags and the temperature limits, each as two hex digits
_smscommand = "50"+mostCurrent._others._tohexstring /*String*/ (mostCurrent.activityBA,mostCurrent._device.clickedSocket).substring((int) (2));
if (mostCurrent._chktenable.getChecked()) { 
_smscommand = _smscommand+"01";
 }else {
_smscommand = _smscommand+"00";
 };
if (mostCurrent._spswitcht.getSelectedIndex()==1) { 
_smscommand = _smscommand+"01";
 }else {
_smscommand = _smscommand+"00";
 };
// The order is fixed: temperature flag and switch, minimum, maximum, then flag and switch for the
// two other sensors; each flag is "01" when checked or "On", else "00".
_smscommand = _smscommand+mostCurrent._others._tohexstring /*String*/ (mostCurrent.activityBA,(int)(Double.parseDouble(mostCurrent._sptmin.getSelectedItem())));
_smscommand = _smscommand+mostCurrent._others._tohexstring /*String*/ (mostCurrent.activityBA,(int)(Double.parseDouble(mostCurrent._sptmax.getSelectedItem())));
if (mostCurrent._chknccenable.getChecked()) { 
_smscommand = _smscommand+"01";
 }else {
_smscommand = _smscommand+"00";
 };
if (mostCurrent._spswitchncc.getSelectedIndex()==1) { 
_smscommand = _smscommand+"01";
 }else {
_smscommand = _smscommand+"00";
 };
if (mostCurrent._chknocenable.getChecked()) { 
_smscommand = _smscommand+"01";
 }else {
_smscommand = _smscommand+"00";
 };
if (mostCurrent._spswitchnoc.getSelectedIndex()==1) { 
_smscommand = _smscommand+"01";
 }else {
_smscommand = _smscommand+"00";
 };
anywheresoftware.b4a.keywords.Common.ProgressDialogShow(mostCurrent.activityBA,BA.ObjectToCharSequence("Wait for reply from GSM-device..."));
mostCurrent._others._addtostatuses(mostCurrent.activityBA,"Setting up GSM device's sensors events...");
// The send is queued on the SMS service with CallSubDelayed3, so it runs after this sub returns.
anywheresoftware.b4a.keywords.Common.CallSubDelayed3(processBA,mostCurrent._smservice.getObject(),"Send_SMS",_devicetel,mostCurrent._smservice._devicesmsprefix+_devicepass+_smscommand);
// Reloads the controls from the database, which savedevicesetup has just updated.
_activity_resume();
return "";
}
/**
 * Compares the new sptmax index with sptmin's index and resets sptmin to -50 when it is lower;
 * sptmin at -40 (index 10) and sptmax set to -44 (position 5) resets sptmin, and choosing a
 * maximum also enables the temperature event.
 */
public static String  _sptmax_itemclick(int _position,Object _value) throws Exception{
if (_position<mostCurrent._sptmin.getSelectedIndex()) { 
mostCurrent._sptmin.setSelectedIndex((int) (0));};
mostCurrent._chktenable.setChecked(anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Sets sptmax to its last entry, 120, when the chosen sptmin index is above sptmax's index;
 * choosing a minimum also enables the temperature event.
 */
public static String  _sptmin_itemclick(int _position,Object _value) throws Exception{
if (_position>mostCurrent._sptmax.getSelectedIndex()) { 
mostCurrent._sptmax.setSelectedIndex((int) (mostCurrent._sptmax.getSize()-1));};
mostCurrent._chktenable.setChecked(anywheresoftware.b4a.keywords.Common.True);
return "";
}
}
