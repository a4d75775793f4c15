/*
 * Shows the screen for one selected device and lets the user switch its sockets. On each resume it
 * rebuilds the layout and reads the device row, its sockets, sensor values and measurements from
 * the starter database, using the id in main. The Activity overrides pass Android lifecycle, menu,
 * key and permission callbacks into the BA runtime, which then raises the named subs further down,
 * such as _activity_create, _activity_resume and the *_click handlers. A socket button tap does
 * one of two things. For most types it sends a SOAP switch command. For type 11 it only records a
 * pending state, which _syncsms_click later packs into one SMS through smservice. The subs share
 * state through static fields and through inetsrv's cursor, request URL and timers, and
 * afterFirstLayout runs globals, then activity_create, then activity_resume.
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
import android.widget.Button;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.B4AApplication;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.DialogResponse;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.AnalyticsTracker;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.ListViewWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ScrollViewWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.drawable.BitmapDrawable;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.sql.SQL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class device extends Activity implements B4AActivity {
    /**
     * Set in onCreate and onResume and cleared in a real onPause. Every static sub reaches its
     * views through it, so it is null between a real pause and the next resume.
     */
    public static device mostCurrent;
    /**
     * One entry per socket row, in the same order as socketValues. On the type 11 path an entry
     * becomes 1 or 0 as a pending state, and _syncsms_click sends these entries.
     */
    public static int[] socketStates;
    public static final boolean fullScreen = false;
    public static final boolean includeTitle = true;
    /**
     * When true, onPause still raises activity_pause but does not mark the process paused and does
     * not clear mostCurrent.
     */
    public static boolean dontPause;
    /**
     * Holds the last instance that paused without finishing, so the next onCreate can finish it
     * and only one instance stays alive.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * The socket number being switched on the network path, kept as a 1-based string.
     */
    public static String currentSocket = "";
    /**
     * A one-shot timer. _activity_create gives it a 1000 ms interval, _btnsocket_click starts it,
     * and _waittimer_tick stops it.
     */
    public static Timer waitTimer;
    /**
     * The idx tag of the socket label tapped last, for the schedule screen. It is -1 until a label
     * is tapped.
     */
    public static int clickedSocket;
    /**
     * The raw "s" column of each socket row, indexed by row position. _btnsocket_click and
     * _send_toserver index it with the button tag.
     */
    public static String[] socketValues;
    /**
     * Once set, every later _activity_resume exits the application instead of drawing the screen.
     */
    public static boolean exitRequested;
    /**
     * The measurements row opened last. Tapping a different row clears powerstat's points; tapping
     * the same row keeps them.
     */
    public static int lastListIndex;
    /**
     * The 1-based socket a tap has selected, or "-1" when no switch is pending. _send_toserver
     * returns early on "-1", and _syncsms_click chooses between the switch SMS and the sync SMS on
     * it.
     */
    public static String lastSwitchedSocket = "";
    /**
     * Created once per process and reused by every later instance. Static subs raise events and
     * start activities through it.
     */
    public static BA processBA;
    /**
     * Exists only after the first layout pass, so code that runs before afterFirstLayout must not
     * rely on it.
     */
    BA activityBA;
    ArrayList<B4AMenuItem> menuItems;
    /**
     * Guards WaitForLayout, so the create sequence runs once per onCreate even if several polls
     * are queued.
     */
    static boolean afterFirstLayout;
    /**
     * True only until the first activity_create of the process; it becomes the firstTime argument
     * of that event.
     */
    static boolean isFirst = true;
    private static boolean processGlobalsRun;
    BALayout layout;
    ActivityWrapper _activity;
    /**
     * Caches whether an activity_keypress sub exists, so the lookup happens on the first key only.
     * onKeyUpSubExist does the same for activity_keyup.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
    public Common __c = null;
    public LabelWrapper _lblcurrentdevicename = null;
    public ListViewWrapper _lvsockets = null;
    public ListViewWrapper _lvinfo = null;
    public ScrollViewWrapper _sv = null;
    public LabelWrapper _lblsocketname = null;
    public LabelWrapper _lblline2 = null;
    public AnalyticsTracker _analyticstracker = null;
    public ButtonWrapper _btnsocket = null;
    public main _main = null;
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
    public sensorevents _sensorevents = null;
    public serv _serv = null;
    public settings _settings = null;
    public statemanager _statemanager = null;
    public widg_receiver _widg_receiver = null;
    public httputils2service _httputils2service = null;

    public static void initializeProcessGlobals() {
        try {
            // Calls initializeProcessGlobals on the package's main class by reflection, so the
            // process globals are set up from main. Any failure is rethrown unchecked and stops
            // the create.
            Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        // Only the first instance in a process builds processBA and loads its event subs. Later
        // instances reuse it and may finish the instance left over from before.
        if (processBA == null) {
            processBA = new BA(this.getApplicationContext(), null, null, "zalravik.energeniepowermanager", "zalravik.energeniepowermanager.device");
            processBA.loadHtSubs(this.getClass());
            BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
        } else if (previousOne != null) {
            Activity p = previousOne.get();
            if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (device).");
                p.finish();
            }
        }
        // The process stays marked paused until afterFirstLayout has raised activity_create, so
        // events are held back until the views exist.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        // Drops the old activity BA reference; afterFirstLayout stores the new one once the layout
        // has a size.
        processBA.sharedProcessBA.activityBA = null;
        layout = new BALayout(this);
        setContentView(layout);
        afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The WaitForLayout is handed to the starter helper. When the call returns true, it is
        // also posted here to run after 5 ms.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
            BA.handler.postDelayed(wl, 5);
    }

    /**
     * Polls every 5 ms until the root layout has a non-zero width, then starts the create sequence
     * exactly once.
     */
    static class WaitForLayout implements Runnable {
        @Override
        public void run() {
            if (afterFirstLayout)
                return;
            if (mostCurrent == null)
                return;
            // A width of 0 means Android has not measured the layout yet, so the runnable re-posts
            // itself and tries again.
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5);
                return;
            }
            // Fixes the layout params to the measured size, so layouts loaded later scale against
            // stable dimensions.
            mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
            mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }

    private void afterFirstLayout() {
        // A newer instance may have replaced this one while the layout was being measured; a stale
        // instance does nothing.
        if (this != mostCurrent)
            return;
        activityBA = new BA(this, layout, processBA, "zalravik.energeniepowermanager", "zalravik.energeniepowermanager.device");
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        // Restarts view id numbering before any layout of this activity is loaded.
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        // Shell mode raises SHELL once per process and CREATE on every create, then rebinds the
        // activity wrapper for the shell.
        if (BA.isShellModeRuntimeCheck(processBA)) {
            if (isFirst)
                processBA.raiseEvent2(null, true, "SHELL", false);
            processBA.raiseEvent2(null, true, "CREATE", true, "zalravik.energeniepowermanager.device", processBA, activityBA, _activity, Common.Density, mostCurrent);
            _activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals run before globals, and globals runs before activity_create, because
        // _activity_create uses waitTimer and the view wrappers set up in those two steps.
        initializeProcessGlobals();
        initializeGlobals();

        BA.LogInfo("** Activity (device) Create " + (isFirst ? "(first time)" : "") + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
        // Cleared after the first activity_create, so every later create of this activity in the
        // same process gets firstTime = false.
        isFirst = false;
        // activity_create can finish this activity or start another one, so resume runs only if
        // this instance is still current.
        if (this != mostCurrent)
            return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (device) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                // Rebuilds the options menu, so the items that _activity_create added through
                // addMenuItem appear even if the menu was built earlier. On API levels below 11
                // this step is skipped.
                Activity.class.getMethod("invalidateOptionsMenu").invoke(this, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void addMenuItem(B4AMenuItem item) {
        if (menuItems == null)
            menuItems = new ArrayList<B4AMenuItem>();
        menuItems.add(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        try {
            // The action bar home button is enabled only when a handler for
            // activity_actionbarhomeclick exists. This is done by reflection, and a failure is
            // only printed.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                        getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // A hook that handles the menu replaces the item list entirely.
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
                        // The value 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM, so items added with
                        // addToBar go to the action bar when there is space.
                        MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
                } catch (Exception at) {
                    at.printStackTrace();
                }
            }
            // The event name is lowercased before "_click" is added. For example, "SyncSMS"
            // becomes "syncsms_click", which the runtime routes to _syncsms_click.
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here; every other item id goes to the default handling.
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
            // The item title is passed as the sender of the click event.
            processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
            return true;
        }
    }

    public static Class<?> getObject() {
        // Static subs pass this class to Common.StartActivity and Common.IsPaused to refer to this
        // screen.
        return device.class;
    }

    // Returns null when the key is not handled and the default handling should run.
    private Boolean onKeyDownHandler(int keyCode, KeyEvent event) {
        // A hook that consumes the key stops all further handling and returns true.
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
        if (onKeySubExist == null)
            onKeySubExist = processBA.subExists("activity_keypress");
        if (onKeySubExist) {
            // On API 18 and later, back is consumed at once, and activity_keypress runs on a later
            // turn of the message loop through HandleKeyDelayed.
            if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK &&
                    Build.VERSION.SDK_INT >= 18) {
                HandleKeyDelayed hke = new HandleKeyDelayed();
                hke.kc = keyCode;
                BA.handler.post(hke);
                return true;
            }
            else {
                HandleKeyDelayed hke = new HandleKeyDelayed();
                // Other keys run the sub right away. If it returns false, the method falls through
                // to null and the platform's default handling runs.
                if (hke.runDirectly(keyCode))
                    return true;
            }
        }
        return null;
    }

    private class HandleKeyDelayed implements Runnable {
        int kc;

        @Override
        public void run() {
            runDirectly(kc);
        }

        public boolean runDirectly(int keyCode) {
            Boolean res = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
            // A null result counts as handled, like true. Only an explicit false lets the key
            // continue.
            if (res == null || res == true) {
                return true;
            }
            else if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK) {
                // When the sub returns false for back, the activity finishes itself, because the
                // platform's back handling was already consumed.
                finish();
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Boolean handled = onKeyDownHandler(keyCode, event);
        // The handler has three outcomes: true or false decides the result directly, and null
        // defers to the platform's onKeyDown.
        if (handled != null)
            return handled;
        else
            return super.onKeyDown(keyCode, event);
    }

    private Boolean onKeyUpHandler(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
        if (onKeyUpSubExist == null)
            onKeyUpSubExist = processBA.subExists("activity_keyup");
        if (onKeyUpSubExist) {
            // As with key down, a null or true result from activity_keyup consumes the key.
            Boolean res = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
            if (res == null || res == true)
                return true;
        }
        return null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Boolean handled = onKeyUpHandler(keyCode, event);
        if (handled != null)
            return handled;
        else
            return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the newest one.
        this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null _activity means the create sequence has not finished, so there are no pause
        // events to raise yet.
        if (_activity == null)
            return;
        if (this != mostCurrent)
            return;
        // Dismisses any open message box before the pause event runs.
        Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (device) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (device) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        if (!dontPause) {
            // A real pause holds back events and clears mostCurrent. With dontPause, both stay as
            // they are.
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        if (!activityBA.activity.isFinishing())
            previousOne = new WeakReference<Activity>(this);
        Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so a destroyed instance is not finished again by the next onCreate.
        previousOne = null;
        processBA.runHook("ondestroy", this, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        mostCurrent = this;
        Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
            // Resume is posted rather than raised directly, so it runs after the current lifecycle
            // callback has returned.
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

        @Override
        public void run() {
            device current = mostCurrent;
            // The posted message does nothing when another instance has become current, or when
            // this one paused in the meantime.
            if (current == null || current != activity.get())
                return;
            processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (device) Resume **");
            // Checked again after setActivityPaused, because mostCurrent may have changed before
            // activity_resume is raised.
            if (current != mostCurrent)
                return;
            processBA.raiseEvent(current._activity, "activity_resume", (Object[]) null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The runtime gets the result first, then the hook receives only the request and result
        // codes, without the data intent.
        processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
    }

    private static void initializeGlobals() {
        // Raises the globals event, which _globals handles by creating fresh view wrappers for
        // this instance.
        processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            Object[] o;
            // A grant result of 0 is PackageManager.PERMISSION_GRANTED. Each permission is raised
            // as a separate activity_permissionresult event, which the WaitFor in
            // ResumableSub_SMS_Permissions receives as a name and a boolean.
            if (grantResults[i] == 0)
                o = new Object[] {permissions[i], true};
            else
                o = new Object[] {permissions[i], false};
            processBA.raiseEventFromDifferentThread(null, null, 0, "activity_permissionresult", true, o);
        }
    }

    public static String _activity_create(boolean _firsttime) throws Exception {
        // Type 11 gets the SMS menu items. The True argument puts "SMS sync" in the action bar,
        // and each event name maps to its lowercase "_click" sub.
        if ((main._devicetype).equals(BA.NumberToString(11))) {
            mostCurrent._activity.AddMenuItem3(BA.ObjectToCharSequence("SMS sync"), "SyncSMS", (Bitmap) (Common.LoadBitmap(File.getDirAssets(), "sync.png").getObject()), Common.True);
            mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Access to device"), "EditGSMdevice");
            mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Delete device"), "DeleteGSMdevice");
            mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence("Device setup"), "GSMdeviceSetup");
        } else {
            // Other types need the inetsrv service to sync, so it is started here when it is
            // paused.
            if (Common.IsPaused(processBA, inetsrv.getObject())) {
                Common.StartService(processBA, inetsrv.getObject());
            }
            mostCurrent._activity.AddMenuItem2(BA.ObjectToCharSequence("Sync"), "Sync", (Bitmap) (Common.LoadBitmap(File.getDirAssets(), "sync.png").getObject()));
        }
        // The Log item is added for every device type.
        mostCurrent._activity.AddMenuItem2(BA.ObjectToCharSequence("Log"), "Log", (Bitmap) (Common.LoadBitmap(File.getDirAssets(), "notepad.png").getObject()));
        // The "WaitTimer" event name ties ticks to _waittimer_tick. The timer is set up here but
        // starts only when a socket button is tapped.
        waitTimer.Initialize(processBA, "WaitTimer", (long) (1000));
        if (_firsttime) {
            Common.ToastMessageShow(BA.ObjectToCharSequence("Long tap the needed knob for Widget"), Common.True);
        }
        return "";
    }

    public static String _activity_pause(boolean _userclosed) throws Exception {
        if ((main._devicetype).equals(BA.NumberToString(11))) {
            // Only type 11 restarts inetsrv on pause.
            if (Common.IsPaused(processBA, inetsrv.getObject())) {
                Common.StartService(processBA, inetsrv.getObject());
            }
        }
        // Pairs with the tracker Start call at each exit of _activity_resume.
        mostCurrent._analyticstracker.Stop(mostCurrent.activityBA);
        return "";
    }

    public static String _activity_resume() throws Exception {
        // Set by _exitapp, so a resume after an exit request closes the application instead of
        // drawing the screen.
        if (exitRequested) {
            Common.ExitApplication();
            return "";
        }
        // The whole screen is rebuilt on every resume, so list contents and socket rows always
        // come from the current database state.
        mostCurrent._activity.RemoveAllViews();
        mostCurrent._activity.LoadLayout("Device", mostCurrent.activityBA);

        mostCurrent._lvsockets.getSingleLineLayout().Label.setTextColor(Colors.Black);
        mostCurrent._lvsockets.getTwoLinesLayout().Label.setTextColor(Colors.Black);
        mostCurrent._lvinfo.getSingleLineLayout().Label.setTextColor(Colors.Black);
        mostCurrent._lvinfo.getTwoLinesLayout().Label.setTextColor(Colors.Black);
        mostCurrent._lvinfo.getTwoLinesLayout().SecondLabel.setTextColor(Colors.Black);
        mostCurrent._lvinfo.getTwoLinesAndBitmap().Label.setTextColor(Colors.Black);
        mostCurrent._lvinfo.getTwoLinesAndBitmap().SecondLabel.setTextColor(Colors.Black);

        mostCurrent._lvsockets.getSingleLineLayout().Label.setTextSize((float) (14));
        mostCurrent._lvsockets.getTwoLinesLayout().Label.setTextSize((float) (14));
        mostCurrent._lvsockets.getTwoLinesLayout().SecondLabel.setTextSize((float) (12));
        // The rows shrink to 80% of the layout's item height. For example, a 60 px item becomes 48
        // px; the int cast drops any fraction.
        mostCurrent._lvsockets.getSingleLineLayout().setItemHeight((int) (mostCurrent._lvsockets.getSingleLineLayout().getItemHeight() * 0.8));
        mostCurrent._lvsockets.getTwoLinesLayout().setItemHeight((int) (mostCurrent._lvsockets.getTwoLinesLayout().getItemHeight() * 0.8));
        // Stretches the info list from its top edge down to the bottom of the screen (100% of the
        // height).
        mostCurrent._lvinfo.setHeight((int) (Common.PerYToCurrent((float) (100), mostCurrent.activityBA) - mostCurrent._lvinfo.getTop()));
        mostCurrent._lvinfo.getSingleLineLayout().Label.setTextSize((float) (13));
        mostCurrent._lvinfo.getTwoLinesLayout().Label.setTextSize((float) (14));
        mostCurrent._lvinfo.getTwoLinesLayout().SecondLabel.setTextSize((float) (12));
        mostCurrent._lvinfo.getTwoLinesAndBitmap().Label.setTextSize((float) (14));
        mostCurrent._lvinfo.getTwoLinesAndBitmap().SecondLabel.setTextSize((float) (12));

        // One white-image drawable is shared as the row background of both lists.
        BitmapDrawable _bd = new BitmapDrawable();
        _bd.Initialize((Bitmap) (Common.LoadBitmap(File.getDirAssets(), "white.png").getObject()));
        _bd.setGravity(Gravity.FILL);
        mostCurrent._lvsockets.getSingleLineLayout().Background = (android.graphics.drawable.Drawable) (_bd.getObject());
        mostCurrent._lvsockets.getTwoLinesLayout().Background = (android.graphics.drawable.Drawable) (_bd.getObject());
        mostCurrent._lvinfo.getSingleLineLayout().Background = (android.graphics.drawable.Drawable) (_bd.getObject());
        mostCurrent._lvinfo.getTwoLinesLayout().Background = (android.graphics.drawable.Drawable) (_bd.getObject());

        // Without an open database nothing can be shown, so main is started if it is paused and
        // this screen closes.
        if (!starter._database.IsInitialized()) {
            if (Common.IsPaused(processBA, main.getObject())) {
                Common.StartActivity(processBA, main.getObject());
            }
            mostCurrent._activity.Finish();
            return "";
        }

        // The device name comes from the devices row whose id matches main._deviceto.
        mostCurrent._lblcurrentdevicename.setText(BA.ObjectToCharSequence(starter._database.ExecQuerySingleResult2("SELECT name FROM devices WHERE id = ?", new String[] {main._deviceto})));
        mostCurrent._lvsockets.Clear();
        mostCurrent._lvinfo.Clear();

        // The shared cursor in inetsrv is replaced here and again below; the long-click handler
        // reads the sockets again for itself.
        inetsrv._cursor = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(),
                starter._database.ExecQuery2("SELECT * FROM devices WHERE id = ?", new String[] {main._deviceto}));
        try {
            inetsrv._cursor.setPosition((int) (0));

            // These types get four network rows. Each row's value is an IP address or "", and
            // _lvinfo_itemclick opens a browser only for a non-empty value.
            if ((main._devicetype).equals(BA.NumberToString(1)) || (main._devicetype).equals(BA.NumberToString(2)) || (main._devicetype).equals(BA.NumberToString(3)) || (main._devicetype).equals(BA.NumberToString(4)) || (main._devicetype).equals(BA.NumberToString(17)) || (main._devicetype).equals(BA.NumberToString(24)) || (main._devicetype).equals(BA.NumberToString(5))) {
                mostCurrent._lvinfo.AddSingleLine2(BA.ObjectToCharSequence("Last time seen: " + others._formatservertime(mostCurrent.activityBA, inetsrv._cursor.GetString("lts"))), (Object) (""));
                mostCurrent._lvinfo.AddTwoLinesAndBitmap2(BA.ObjectToCharSequence("External IP: " + inetsrv._cursor.GetString("eip")), BA.ObjectToCharSequence("Tap for web-interface"),
                        (Bitmap) (Common.LoadBitmap(File.getDirAssets(), "link.png").getObject()), (Object) (inetsrv._cursor.GetString("eip")));
                mostCurrent._lvinfo.AddSingleLine2(BA.ObjectToCharSequence("MAC address: " + inetsrv._cursor.GetString("mac")), (Object) (""));
                mostCurrent._lvinfo.AddTwoLinesAndBitmap2(BA.ObjectToCharSequence("Internal IP: " + inetsrv._cursor.GetString("iip")), BA.ObjectToCharSequence("Tap for web-interface"),
                        (Bitmap) (Common.LoadBitmap(File.getDirAssets(), "link.png").getObject()), (Object) (inetsrv._cursor.GetString("iip")));
            } else if ((main._devicetype).equals(BA.NumberToString(11))) {
                // Starts the permission check as a resumable sub. It runs only until its first
                // Sleep, WaitFor or return, so the sensor rows below are added before the check
                // completes.
                _sms_permissions();
                mostCurrent._lvinfo.AddSingleLine2(BA.ObjectToCharSequence("Last time seen: " + others._formatservertime(mostCurrent.activityBA, inetsrv._cursor.GetString("lts"))), (Object) (""));

                // Sensor values are read by idx: 0 is the temperature, 1 the locker contact, 2 the
                // water contact and 4 the AC sensor. Each idx has an "s" value and an "enabled"
                // flag.
                String _temperature = starter._database.ExecQuerySingleResult2("SELECT s FROM gsmsensors WHERE id = ? AND idx = '0'", new String[] {main._deviceto});
                String _tempenabled = starter._database.ExecQuerySingleResult2("SELECT enabled FROM gsmsensors WHERE id = ? AND idx = '0'", new String[] {main._deviceto});
                // A missing row reads "No info", and a value below -900 shows as blank. A value
                // that is not a number throws, which skips the remaining rows.
                if (_temperature == null) {
                    _temperature = "No info";
                } else if (Double.parseDouble(_temperature) < -900.0) {
                    _temperature = "";
                }
                // These defaults differ on purpose. Water shows as disabled unless its flag is
                // "true", and AC shows as enabled unless its flag is something other than "true".
                String _waterstate = " (disabled)";
                String _acstate = " (enabled)";
                // A missing flag gives "(no info)", "true" gives " (enabled)", and any other value
                // gives " (disabled)".
                String _tempstate = _tempenabled == null ? "(no info)"
                        : !_tempenabled.equals(BA.ObjectToString(Common.True)) ? " (disabled)" : " (enabled)";
                mostCurrent._lvinfo.AddSingleLine2(BA.ObjectToCharSequence("Temperature sensor, Celsius degrees: " + _temperature + _tempstate), (Object) ("T"));

                String _lockervalue = starter._database.ExecQuerySingleResult2("SELECT s FROM gsmsensors WHERE id = ? AND idx = '1'", new String[] {main._deviceto});
                String _lockerenabled = starter._database.ExecQuerySingleResult2("SELECT enabled FROM gsmsensors WHERE id = ? AND idx = '1'", new String[] {main._deviceto});
                String _lockerstate = _lockerenabled == null ? "(no info)"
                        : !_lockerenabled.equals(BA.ObjectToString(Common.True)) ? " (disabled)" : " (enabled)";
                String _lockertext;
                // "1" shows the alarm text, "0" shows OK, and anything else, including a missing
                // row, shows "No info".
                if (_lockervalue != null) {
                    if (_lockervalue.equals("1")) {
                        _lockertext = "ALARMED !";
                    } else if (_lockervalue.equals("0")) {
                        _lockertext = "OK";
                    } else {
                        _lockertext = "No info";
                    }
                } else {
                    _lockertext = "No info";
                }
                mostCurrent._lvinfo.AddSingleLine2(BA.ObjectToCharSequence("LOCKER sensor contact: " + _lockertext + _lockerstate), (Object) ("NCC"));

                String _watervalue = starter._database.ExecQuerySingleResult2("SELECT s FROM gsmsensors WHERE id = ? AND idx = '2'", new String[] {main._deviceto});
                String _waterenabled = starter._database.ExecQuerySingleResult2("SELECT enabled FROM gsmsensors WHERE id = ? AND idx = '2'", new String[] {main._deviceto});
                // For example, an enabled value of "false" leaves the default " (disabled)", while
                // a missing row replaces it with "(no info)".
                if (_waterenabled == null) {
                    _waterstate = "(no info)";
                } else if (_waterenabled.equals(BA.ObjectToString(Common.True))) {
                    _waterstate = " (enabled)";
                }
                String _watertext;
                if (_watervalue != null) {
                    if (_watervalue.equals("1")) {
                        _watertext = "ALARMED !";
                    } else if (_watervalue.equals("0")) {
                        _watertext = "OK";
                    } else {
                        _watertext = "No info";
                    }
                } else {
                    _watertext = "No info";
                }
                mostCurrent._lvinfo.AddSingleLine2(BA.ObjectToCharSequence("WATER sensor contact: " + _watertext + _waterstate), (Object) ("NOC"));

                String _acvalue = starter._database.ExecQuerySingleResult2("SELECT s FROM gsmsensors WHERE id = ? AND idx = '4'", new String[] {main._deviceto});
                String _acenabled = starter._database.ExecQuerySingleResult2("SELECT enabled FROM gsmsensors WHERE id = ? AND idx = '4'", new String[] {main._deviceto});
                // For example, an enabled value of "true" leaves the default " (enabled)", and "0"
                // turns it into " (disabled)".
                if (_acenabled == null) {
                    _acstate = "(no info)";
                } else if (!_acenabled.equals(BA.ObjectToString(Common.True))) {
                    _acstate = " (disabled)";
                }
                String _actext;
                if (_acvalue != null) {
                    if (_acvalue.equals("1")) {
                        _actext = "ABSENT !";
                    } else if (_acvalue.equals("0")) {
                        _actext = "OK";
                    } else {
                        _actext = "No info";
                    }
                } else {
                    _actext = "No info";
                }
                // Each sensor row carries a short value tag ("T", "NCC", "NOC" or "220VAC"). For
                // type 11, though, _lvinfo_itemclick ignores the value.
                mostCurrent._lvinfo.AddSingleLine2(BA.ObjectToCharSequence("220 V AC sensor: " + _actext + _acstate), (Object) ("220VAC"));
            }
        } catch (Exception e) {
            // Any failure while reading the device or sensor rows is shown as a toast and written
            // to the app log with the device id. Drawing then continues with the socket rows.
            processBA.setLastException(e);
            Common.ToastMessageShow(BA.ObjectToCharSequence("Error, see the log"), Common.False);
            others._logmessage(mostCurrent.activityBA, "Error: deviceID=" + main._deviceto + ": " + Common.LastException(mostCurrent.activityBA).getMessage());
        }

        // These types get one row per socket in the scroll view. Type 3 does not, so for type 3
        // the scroll view stays empty.
        if ((main._devicetype).equals(BA.NumberToString(1)) || (main._devicetype).equals(BA.NumberToString(2)) || (main._devicetype).equals(BA.NumberToString(11)) || (main._devicetype).equals(BA.NumberToString(4)) || (main._devicetype).equals(BA.NumberToString(17)) || (main._devicetype).equals(BA.NumberToString(24)) || (main._devicetype).equals(BA.NumberToString(5))) {
            mostCurrent._sv.setVisible(Common.True);
            _load_records("");
        }
        // Only types 3 and 5 go on to the measurements list.
        if (!(main._devicetype).equals(BA.NumberToString(3)) && !(main._devicetype).equals(BA.NumberToString(5))) {
            mostCurrent._analyticstracker.Start(mostCurrent.activityBA);
            return "";
        }

        // Replaces the shared cursor with the measures rows of this device.
        inetsrv._cursor = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(),
                starter._database.ExecQuery2("SELECT * FROM measures WHERE id = ?", new String[] {main._deviceto}));
        // When socket rows were added (type 5), the measurements list is moved into the scroll
        // panel, just below the last socket row. Otherwise (type 3) the scroll view is hidden.
        if (mostCurrent._sv.getPanel().getNumberOfViews() > 0) {
            mostCurrent._lvsockets.RemoveView();
            mostCurrent._sv.getPanel().AddView((android.view.View) (mostCurrent._lvsockets.getObject()), (int) (0), mostCurrent._sv.getPanel().getHeight(), mostCurrent._sv.getPanel().getWidth(), mostCurrent._lvsockets.getHeight());
        } else {
            mostCurrent._sv.setVisible(Common.False);
        }

        final int limit = inetsrv._cursor.getRowCount() - 1;
        // Only the first three measurement rows are listed. Row 0 is labelled W, and rows 1 and 2
        // are labelled Wh.
        for (int _i = 0; _i <= limit; _i++) {
            inetsrv._cursor.setPosition(_i);
            if (_i == 0) {
                mostCurrent._lvsockets.AddTwoLines(BA.ObjectToCharSequence(inetsrv._cursor.GetString("name") + ", W: " + inetsrv._cursor.GetString("v")), BA.ObjectToCharSequence("Tap for the chart"));
            } else if (_i == 1) {
                mostCurrent._lvsockets.AddTwoLines(BA.ObjectToCharSequence(inetsrv._cursor.GetString("name") + ", Wh: " + inetsrv._cursor.GetString("v")), BA.ObjectToCharSequence("Tap for the chart"));
            } else if (_i == 2) {
                mostCurrent._lvsockets.AddTwoLines(BA.ObjectToCharSequence(inetsrv._cursor.GetString("name") + ", Wh: " + inetsrv._cursor.GetString("v")), BA.ObjectToCharSequence("Tap for the chart"));
            }
        }

        // With no measurements, a toast is shown and the list is hidden.
        if (inetsrv._cursor.getRowCount() == 0) {
            others._showtoast(mostCurrent.activityBA, "No measurements found.", Common.True);
            mostCurrent._lvsockets.setVisible(Common.False);
        } else {
            if (mostCurrent._sv.getPanel().getNumberOfViews() > 0) {
                // The panel grows by one item height per measurement row. For example, a 156 px
                // panel with three 48 px rows becomes 300 px tall.
                mostCurrent._sv.getPanel().setHeight((int) (mostCurrent._sv.getPanel().getHeight() + mostCurrent._lvsockets.getSize() * mostCurrent._lvsockets.getTwoLinesLayout().getItemHeight()));
            }
            mostCurrent._lvsockets.setVisible(Common.True);
        }
        mostCurrent._analyticstracker.Start(mostCurrent.activityBA);
        return "";
    }

    /**
     * Handles a socket button tap. The button tag holds the socket's idx; the tapped socket is
     * sent as tag + 1.
     */
    public static String _btnsocket_click() throws Exception {
        ButtonWrapper _b = null;
        int _i = 0;
        try {
            _b = new ButtonWrapper();
            // If the sender is not a Button, the exception is recorded and the tap is ignored.
            _b.setObject((Button) (Common.Sender(mostCurrent.activityBA)));
        } catch (Exception e9) {
            processBA.setLastException(e9);
            return "";
        }
        if (!others._internet_connected(mostCurrent.activityBA)) {
            return "";
        }
        // The status check sets others._deviceonline. When the device is offline, the user can
        // sync instead, which also opens the logs screen.
        others._checkdevicestatus(mostCurrent.activityBA);
        if (!others._deviceonline) {
            if (Common.Msgbox2(BA.ObjectToCharSequence("Device " + main._devicename + " looks to be offline. Re-check device status ?"), BA.ObjectToCharSequence("WARNING: impossible to switch"), "Sync", "Cancel", "", (Bitmap) Common.Null, mostCurrent.activityBA) == DialogResponse.POSITIVE) {
                others._syncdevices(mostCurrent.activityBA);
                Common.StartActivity(processBA, logs.getObject());
            }
            return "";
        }
        // For example, a tag of "2" gives socket 3. Only a tag below -1 could make this negative.
        _i = (int) (BA.ObjectToNumber(_b.getTag())) + 1;
        if (_i < 0) {
            return "";
        }
        _b.setTextSize((float) (12));
        _b.setGravity(Bit.Or(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL));
        // The image shows the state being requested. If the stored value is "1" (on), the image
        // switches to off; otherwise it stays on.
        String _image = "on-switch.png";
        if (!(main._devicetype).equals(BA.NumberToString(11))) {
            // currentSocket and lastSwitchedSocket both take the 1-based number. _send_toserver
            // reads lastSwitchedSocket.
            currentSocket = BA.NumberToString(_i);
            lastSwitchedSocket = BA.NumberToString(_i);
            Common.LogImpl("12752544", "BeingSwitchedSocket = soc:" + BA.NumberToString(_i), 0);
            // switchObjectToInt returns 0 only when the socket value is "1" (currently on)
            if (BA.switchObjectToInt(socketValues[(int) (BA.ObjectToNumber(_b.getTag()))], "1") != 0) {
                others._logmessage(mostCurrent.activityBA, "Switching ON requested, dev.: " + main._devicename + ", id: " + main._deviceto + ", socket: " + lastSwitchedSocket);
            } else {
                others._logmessage(mostCurrent.activityBA, "Switching OFF requested, dev.: " + main._devicename + ", id: " + main._deviceto + ", socket: " + lastSwitchedSocket);
                _image = "off-switch.png";
            }
            // The button stays disabled with "Wait..." until the next _load_records rebuilds the
            // rows.
            _b.setText(BA.ObjectToCharSequence("Wait..."));
            _b.setEnabled(Common.False);
            _b.SetBackgroundImageNew((Bitmap) (Common.LoadBitmap(File.getDirAssets(), _image).getObject()));
            // Both inetsrv timers are stopped while the switch request is sent.
            inetsrv._synctimer.setEnabled(Common.False);
            inetsrv._waittimer.setEnabled(Common.False);
            others._showtoast(mostCurrent.activityBA, "Switching attempt...", Common.False);
            // waitTimer hides the progress dialog about 1000 ms later, through _waittimer_tick.
            waitTimer.setEnabled(Common.True);
            Common.ProgressDialogShow2(mostCurrent.activityBA, BA.ObjectToCharSequence(""), Common.False);
            _send_toserver();
        } else if ((main._devicetype).equals(BA.NumberToString(11))) {
            _b.setText(BA.ObjectToCharSequence("Use Sync"));
            lastSwitchedSocket = BA.NumberToString(_i);
            if (BA.switchObjectToInt(socketValues[(int) (BA.ObjectToNumber(_b.getTag()))], "1") != 0) {
                socketStates[(int) (BA.ObjectToNumber(_b.getTag()))] = (int) (1);
            } else {
                socketStates[(int) (BA.ObjectToNumber(_b.getTag()))] = (int) (0);
                _image = "off-switch.png";
            }
            _b.SetBackgroundImageNew((Bitmap) (Common.LoadBitmap(File.getDirAssets(), _image).getObject()));
            others._showtoast(mostCurrent.activityBA, "Use ''SMS sync'' menu to execute", Common.False);
        }
        // The device type is parsed as a number for the analytics value, so a non-numeric type
        // would throw here.
        mostCurrent._analyticstracker.TrackEvent(mostCurrent.activityBA, "FormDevice", "btnSocket_Click", "CurrentDeviceType", (long) (Double.parseDouble(main._devicetype)));
        mostCurrent._analyticstracker.Dispatch(mostCurrent.activityBA);
        return "";
    }

    /**
     * Long-clicking a socket stores that socket as the widget's target, then saves and refreshes
     * the widget.
     */
    public static String _btnsocket_longclick() throws Exception {
        ButtonWrapper _b = null;
        _b = new ButtonWrapper();
        _b.setObject((Button) (Common.Sender(mostCurrent.activityBA)));
        BA.ObjectToNumber(_b.getTag());
        inetsrv._widgetdata.Initialize();
        // The device id and type are parsed from their strings. For example, type "11" becomes 11.
        inetsrv._widgetdata.widgDevice.id = (int) (Double.parseDouble(main._deviceto));
        inetsrv._widgetdata.widgDevice.name = main._devicename;
        inetsrv._widgetdata.widgDevice.typ = (int) (Double.parseDouble(main._devicetype));
        if ((main._devicetype).equals(BA.NumberToString(11))) {
            // Only type 11 stores the device address as the widget's phone number.
            inetsrv._widgetdata.curTel = main._deviceaddress;
        }
        // The sockets are read again, since the measurements or a sync may have replaced the shared
        // cursor. The tag is used as a row number, which matches only while sockets are stored with
        // idx equal to their row position.
        inetsrv._cursor = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(),
                starter._database.ExecQuery2("SELECT * FROM sockets WHERE id = ?", new String[] {main._deviceto}));
        inetsrv._cursor.setPosition((int) (BA.ObjectToNumber(_b.getTag())));
        // The last-seen time is left blank for the widget.
        inetsrv._widgetdata.widgDevice.lts = "";
        inetsrv._widgetdata.widgIdx = (int) (BA.ObjectToNumber(_b.getTag()));
        inetsrv._widgetdata.widgSocket.name = inetsrv._cursor.GetString("name");
        if (inetsrv._widgetdata.widgSocket.name.trim().equals("")) {
            // An empty socket name is replaced by one built from idx + 1. For example, idx "2"
            // gives "Socket 3".
            inetsrv._widgetdata.widgSocket.name = "Socket " + BA.NumberToString(((int) (Double.parseDouble(inetsrv._cursor.GetString("idx"))) + 1));
        }
        inetsrv._widgetdata.widgSocket.S = inetsrv._cursor.GetString("s");
        Common.LogImpl("12818075", "widget set=" + BA.NumberToString(inetsrv._widgetdata.widgDevice.id) + ", " + BA.NumberToString(inetsrv._widgetdata.widgIdx), 0);
        // The widget data is saved first, and the refresh runs afterwards.
        others._save_widget(mostCurrent.activityBA);
        others._update_widget(mostCurrent.activityBA);
        others._showtoast(mostCurrent.activityBA, "Socket is set for the widget.", Common.True);
        return "";
    }

    public static String _close() throws Exception {
        // Hides any progress dialog first, so it does not stay on screen after the activity
        // finishes.
        Common.ProgressDialogHide();
        mostCurrent._activity.Finish();
        return "";
    }

    public static String _deletegsmdevice_click() throws Exception {
        // The two results are compared as strings. Only the CANCEL response (the "Cancel" button)
        // stops the deletion.
        if (BA.NumberToString(Common.Msgbox2(BA.ObjectToCharSequence("Are you sure ?"), BA.ObjectToCharSequence("Delete GSM device:"), "DELETE", "Cancel", "", (Bitmap) Common.Null, mostCurrent.activityBA)).equals(BA.NumberToString(DialogResponse.CANCEL))) {
            return "";
        }
        others._deletedevice(mostCurrent.activityBA, main._deviceto);
        mostCurrent._activity.Finish();
        return "";
    }

    public static String _editgsmdevice_click() throws Exception {
        // Opens the gsmdevice screen, reached from the "Access to device" menu item.
        Common.StartActivity(processBA, gsmdevice.getObject());
        return "";
    }

    public static String _exitapp() throws Exception {
        // The flag is set before the services stop, so a later resume of this screen exits instead
        // of redrawing.
        exitRequested = Common.True;
        others._stopservices(mostCurrent.activityBA);
        Common.ExitApplication();
        mostCurrent._activity.Finish();
        return "";
    }

    public static String _globals() throws Exception {
        // Runs on each create, before _activity_create, so every instance starts with new wrappers
        // that the loaded layouts then fill.
        mostCurrent._lblcurrentdevicename = new LabelWrapper();
        mostCurrent._lvsockets = new ListViewWrapper();
        mostCurrent._lvinfo = new ListViewWrapper();
        mostCurrent._sv = new ScrollViewWrapper();
        lastSwitchedSocket = "";
        // The value "-1" means no switch is pending. Each create resets it, so a switch pending
        // from before a re-create is dropped.
        lastSwitchedSocket = BA.NumberToString(-1);
        mostCurrent._lblsocketname = new LabelWrapper();
        mostCurrent._lblline2 = new LabelWrapper();
        mostCurrent._analyticstracker = new AnalyticsTracker();
        mostCurrent._btnsocket = new ButtonWrapper();
        return "";
    }

    public static String _gsmdevicesetup_click() throws Exception {
        // Opens the gsmsensors screen, reached from the "Device setup" menu item.
        Common.StartActivity(processBA, gsmsensors.getObject());
        return "";
    }

    public static String _lblline2_click() throws Exception {
        // Checks the tag of the lblline2 field, not the tapped label. The sender inside
        // _lblsocketname_click is still the tapped label.
        if (Common.Not(mostCurrent._lblline2.getTag().equals((Object) ("")))) {
            _lblsocketname_click();
        }
        return "";
    }

    public static String _lblsocketname_click() throws Exception {
        LabelWrapper _b = null;
        _b = new LabelWrapper();
        _b.setObject((TextView) (Common.Sender(mostCurrent.activityBA)));
        // The tag holds the socket's idx, as set by _load_records.
        clickedSocket = (int) (BA.ObjectToNumber(_b.getTag()));
        others._checkdevicestatus(mostCurrent.activityBA);
        // Type 11 opens the schedule screen at once. Other types need a connection, confirm if the
        // device looks offline, and sync before opening it.
        if ((main._devicetype).equals(BA.NumberToString(11))) {
            Common.StartActivity(processBA, schedule.getObject());
        } else {
            if (!others._internet_connected(mostCurrent.activityBA)) {
                return "";
            }
            if (!others._deviceonline) {
                if (Common.Msgbox2(BA.ObjectToCharSequence("Device looks to be offline. Continue ?"), BA.ObjectToCharSequence("WARNING:"), "OK", "Cancel", "", (Bitmap) Common.Null, mostCurrent.activityBA) != DialogResponse.POSITIVE) {
                    return "";
                }
            }
            others._syncdevices(mostCurrent.activityBA);
            Common.StartActivity(processBA, schedule.getObject());
        }
        return "";
    }

    /**
     * Builds one bar per socket row in the scroll panel. Each bar has a name label, a second line
     * and a switch button, all tagged with the row's idx.
     */
    public static String _load_records(String _waittext) throws Exception {
        mostCurrent._sv.getPanel().RemoveAllViews();
        inetsrv._cursor = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(),
                starter._database.ExecQuery2("SELECT * FROM sockets WHERE id = ?", new String[] {main._deviceto}));
        // Both arrays are sized to the row count and filled by row position, so they stay aligned
        // with the cursor order.
        socketValues = new String[inetsrv._cursor.getRowCount()];
        Arrays.fill(socketValues, "");
        socketStates = new int[inetsrv._cursor.getRowCount()];
        ButtonWrapper _b = null;

        final int limit = inetsrv._cursor.getRowCount() - 1;
        for (int _i = 0; _i <= limit; _i++) {
            inetsrv._cursor.setPosition(_i);
            String _idx = inetsrv._cursor.GetString("idx");
            socketValues[_i] = inetsrv._cursor.GetString("s");
            // Values are parsed as numbers. For example, "1" gives 1; a non-numeric value throws.
            socketStates[_i] = (int) (Double.parseDouble(socketValues[_i]));

            PanelWrapper _cp = new PanelWrapper();
            _cp.Initialize(mostCurrent.activityBA, "");
            _cp.setTag((Object) (_idx));
            // The panel first gets a temporary 10 px height, which is corrected once the button
            // height is known.
            mostCurrent._sv.getPanel().AddView((android.view.View) (_cp.getObject()), (int) (0), (int) (_i * 10), mostCurrent._sv.getPanel().getWidth(), (int) (10));
            // After each row's layout loads, the label and button fields refer to that row's
            // views, so the sizing below applies to the row just added.
            _cp.LoadLayout("managerbar.bal", mostCurrent.activityBA);

            // In portrait (width smaller than height), the labels take 50% of the width; otherwise
            // they take 60%.
            if (Common.PerXToCurrent((float) (100), mostCurrent.activityBA) < Common.PerYToCurrent((float) (100), mostCurrent.activityBA)) {
                mostCurrent._lblsocketname.setWidth((int) (Common.PerXToCurrent((float) (50), mostCurrent.activityBA)));
                mostCurrent._lblline2.setWidth((int) (Common.PerXToCurrent((float) (50), mostCurrent.activityBA)));
            } else {
                mostCurrent._lblsocketname.setWidth((int) (Common.PerXToCurrent((float) (60), mostCurrent.activityBA)));
                mostCurrent._lblline2.setWidth((int) (Common.PerXToCurrent((float) (60), mostCurrent.activityBA)));
            }
            // The button sits 10 dip to the right of the name label.
            mostCurrent._btnsocket.setLeft((int) (mostCurrent._lblsocketname.getLeft() + mostCurrent._lblsocketname.getWidth() + Common.DipToCurrent((int) (10))));

            final int viewLimit = _cp.getNumberOfViews() - 1;
            for (int _ret = 0; _ret <= viewLimit; _ret++) {
                if ((_cp.GetView(_ret).getObjectOrNull() instanceof TextView)) {
                    LabelWrapper _lbl = (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), (TextView) (_cp.GetView(_ret).getObject()));
                    // The label tagged "line2" gets the schedule hint; every other label gets the
                    // socket name. Both then take the idx as their tag.
                    if ((_lbl.getTag()).equals((Object) ("line2"))) {
                        _lbl.setText(BA.ObjectToCharSequence("Tap for socket schedule"));
                    } else {
                        _lbl.setText(BA.ObjectToCharSequence(inetsrv._cursor.GetString("name")));
                    }
                    _lbl.setTag((Object) (_idx));
                }
                if ((_cp.GetView(_ret).getObjectOrNull() instanceof Button)) {
                    _b = (ButtonWrapper) AbsObjectWrapper.ConvertToWrapper(new ButtonWrapper(), (Button) (_cp.GetView(_ret).getObject()));
                    _b.setTag((Object) (_idx));
                    // The wait text is set and then cleared a few lines later, so each button ends
                    // up blank with only its image.
                    _b.setText(BA.ObjectToCharSequence(_waittext));
                    _b.setGravity(Gravity.FILL);
                    // "0" shows the off image, and any other value shows the on image. For
                    // example, "1" gives 0 compared with "0" as -1, which is not 0, so the on
                    // image is used.
                    String _image = BA.switchObjectToInt(inetsrv._cursor.GetString("s"), "0") != 0 ? "on-switch.png" : "off-switch.png";
                    _b.SetBackgroundImageNew((Bitmap) (Common.LoadBitmap(File.getDirAssets(), _image).getObject()));
                    _b.setText(BA.ObjectToCharSequence(""));
                }
            }
            // The row height is the button height plus 6 dip. For example, a 40 px button at
            // density 2 gives 52 px, so row i sits at 52 × i.
            String _h = BA.NumberToString(_b.getHeight() + Common.DipToCurrent((int) (6)));
            _cp.setTop((int) (_i * Double.parseDouble(_h)));
            _cp.setHeight((int) (Double.parseDouble(_h)));
            // The panel height is recomputed on each pass. After the last row it equals the row
            // height times the row count.
            mostCurrent._sv.getPanel().setHeight((int) (Double.parseDouble(_h) * (_i + 1)));
        }
        mostCurrent._sv.setVisible(Common.True);
        return "";
    }

    public static String _log_click() throws Exception {
        // Opens the logs screen by name rather than by class.
        Common.StartActivity(processBA, "Logs");
        return "";
    }

    public static String _lvinfo_itemclick(int _position, Object _value) throws Exception {
        Phone.PhoneIntents _ci = null;
        // For type 11, every row tap only runs the SMS version query.
        if ((main._devicetype).equals(BA.NumberToString(11))) {
            others._get_sms_version(mostCurrent.activityBA);
            return "";
        }
        if (Common.Not(_value.equals((Object) ("")))) {
            _ci = new Phone.PhoneIntents();
            Common.StartActivity(processBA, (Object) (_ci.OpenBrowser("http://" + BA.ObjectToString(_value))));
        }
        return "";
    }

    public static String _lvsockets_itemclick(int _position, Object _value) throws Exception {
        // The chart points are cleared only when a different row is opened, so reopening the same
        // row keeps them.
        if (lastListIndex != _position) {
            lastListIndex = _position;
            powerstat._points.Initialize();
        }
        Common.StartActivity(processBA, powerstat.getObject());
        return "";
    }

    /**
     * Runs once per process. The "-1" values mark that no socket and no list row is selected, and
     * the arrays start empty until _load_records fills them.
     */
    public static String _process_globals() throws Exception {
        currentSocket = "";
        waitTimer = new Timer();
        socketValues = new String[(int) (0)];
        Arrays.fill(socketValues, "");
        socketStates = new int[(int) (0)];
        clickedSocket = (int) (-1);
        exitRequested = Common.False;
        lastListIndex = (int) (-1);
        return "";
    }

    /**
     * Sends the switch command for lastSwitchedSocket through a SOAP call, with inetsrv as the
     * event target.
     */
    public static String _send_toserver() throws Exception {
        StringUtils _su = null;
        String _comtype = "";
        _su = new StringUtils();
        // Returns early when no switch is pending, as after the reset at the end of this method.
        if (Double.parseDouble(lastSwitchedSocket) < 0.0) {
            return "";
        }
        // The command is the opposite of the stored state. If socket 2's value at index 1 is "1",
        // "off" is sent; any other value sends "on". This indexing assumes the tag equals the row
        // position.
        if (BA.switchObjectToInt(socketValues[(int) (Double.parseDouble(lastSwitchedSocket) - 1.0)], "1") != 0) {
            // The user name is URL-encoded as UTF-8, and the password goes through
            // others._encodepassword before both are put in the query.
            inetsrv._requesturl = main._host + "?user=" + _su.EncodeUrl(main._user, "UTF8") + "&pwd=" + others._encodepassword(mostCurrent.activityBA, main._password) + "&op=on&id=" + main._deviceto + "&soc=" + lastSwitchedSocket;
            _comtype = "on";
        } else {
            inetsrv._requesturl = main._host + "?user=" + _su.EncodeUrl(main._user, "UTF8") + "&pwd=" + others._encodepassword(mostCurrent.activityBA, main._password) + "&op=off&id=" + main._deviceto + "&soc=" + lastSwitchedSocket;
            _comtype = "off";
        }
        inetsrv._httpjob._initialize(processBA, "Switching", inetsrv.getObject());

        // The SOAP call's response is read under the "Result" name. The error message is cleared
        // before sending.
        soap _soap = new soap();
        inetsrv._errormessage = "";
        _soap._initialize(processBA, main._host, "SwitchCommand", inetsrv.getObject(), "Result");
        _soap._addelement("Login", _soap._type_string, main._user);
        _soap._addelement("Password", _soap._type_string, others._encodepassword(mostCurrent.activityBA, main._password));
        _soap._addelement("DeviceId", _soap._type_string, main._deviceto);
        _soap._addelement("SocketId", _soap._type_string, lastSwitchedSocket);
        _soap._addelement("SwitchCommand", _soap._type_string, _comtype);
        // The app's label and version, and the device description, are sent along with the switch
        // data.
        _soap._addelement("AppType", _soap._type_string, B4AApplication.getLabelName() + " v." + B4AApplication.getVersionName());
        _soap._addelement("OSVersion", _soap._type_string, "Android_" + starter._devicedescription);
        _soap._send();

        // The sync timer's interval is set to 1000 ms.
        inetsrv._synctimer.setInterval((long) (1000));
        // Reset so a repeated call sends nothing until a new tap selects a socket.
        lastSwitchedSocket = BA.NumberToString(-1);
        return "";
    }

    public static void _sms_permissions() throws Exception {
        // Starts a new resumable run on each call, without a parent instance.
        new ResumableSub_SMS_Permissions(null).resume(processBA, null);
    }

    public static String _sync_click() throws Exception {
        // Sync works through others._syncdevices for every type except 11.
        if ((main._devicetype).equals("11") == false) {
            others._syncdevices(mostCurrent.activityBA);
        }
        return "";
    }

    public static String _syncsms_click() throws Exception {
        String _sc = "";
        // A value above -1 means a type 11 tap left pending states, so the switch SMS is sent;
        // otherwise the sync SMS is sent.
        if (Double.parseDouble(lastSwitchedSocket) > -1.0) {
            final int limit = socketStates.length - 1;
            // Two characters per socket in row order: "01" for state 1 and "00" for anything else.
            // For example, states [1, 0, 1] give "010001".
            for (int _i = 0; _i <= limit; _i++) {
                if (socketStates[_i] == 1) {
                    _sc = _sc + "01";
                } else {
                    _sc = _sc + "00";
                }
            }
            others._logmessage(mostCurrent.activityBA, "Switching sockets of " + main._devicename);
            Common.ProgressDialogShow(mostCurrent.activityBA, BA.ObjectToCharSequence("Switching sockets: wait for reply from GSM-device..."));
            // The SMS text is the prefix, the device password, "20" and the state code. smservice
            // sends it on a later turn, through CallSubDelayed3.
            Common.CallSubDelayed3(processBA, (Object) (smservice.getObject()), "Send_SMS", (Object) (main._deviceaddress), (Object) (smservice._devicesmsprefix + main._devicepassword + "20" + _sc));
        } else {
            others._logmessage(mostCurrent.activityBA, "Syncronization of " + main._devicename);
            Common.ProgressDialogShow(mostCurrent.activityBA, BA.ObjectToCharSequence("Syncronization: wait for reply from GSM-device..."));
            Common.CallSubDelayed3(processBA, (Object) (smservice.getObject()), "Send_SMS", (Object) (main._deviceaddress), (Object) (smservice._devicesmsprefix + main._devicepassword + "10"));
        }
        // The rows are rebuilt from the stored values, so socketStates is read again from the
        // database.
        _load_records("Wait...");
        return "";
    }

    public static String _waittimer_tick() throws Exception {
        // Disables itself, so each tap gets only one tick that hides the progress dialog.
        waitTimer.setEnabled(Common.False);
        Common.ProgressDialogHide();
        return "";
    }

    public static void _activity_permissionresult(String _permission, boolean _result) throws Exception {
    }

    // Resumable form of the SMS permissions check: each state continues after a Sleep or WaitFor.
    public static class ResumableSub_SMS_Permissions extends BA.ResumableSub {
        /**
         * group3, groupLen3 and index3 walk main._permissionlist. _permission and _result hold the
         * permission being checked and the last grant result.
         */
        BA.IterableList group3;
        int groupLen3;
        int index3;
        String _permission = "";
        boolean _result = false;
        int _res = 0;
        device parent;

        public ResumableSub_SMS_Permissions(device parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                // Each return stops the run until Sleep or WaitFor resumes it, and the state set
                // just before the return picks the case that continues.
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        state = 1;
                        continue;
                    case 1:
                        state = 6;
                        // Without the telephony feature, case 3 returns and no permission is
                        // checked.
                        if (!others._hasfeature(mostCurrent.activityBA, "android.hardware.telephony")) {
                            state = 3;
                        }
                        continue;
                    case 3:
                        state = 6;
                        return;
                    case 6:
                        state = 7;
                        continue;
                    case 7:
                        // State 22 ends the run, and state 23 tests whether permissions remain.
                        state = 22;
                        group3 = main._permissionlist;
                        index3 = 0;
                        groupLen3 = group3.getSize();
                        state = 23;
                        continue;
                    case 9:
                        state = 10;
                        continue;
                    case 10:
                        state = 21;
                        // A permission that is already granted goes straight to case 21, then to
                        // the next permission.
                        if (!starter._runtimepermissions.Check(_permission)) {
                            state = 12;
                        }
                        continue;
                    case 12:
                        state = 13;
                        // Waits 200 ms, then resumes in case 25, which requests the permission.
                        Common.Sleep(mostCurrent.activityBA, this, (int) (200));
                        state = 25;
                        return;
                    case 13:
                        state = 20;
                        // Denied goes to the explanation dialog; granted moves on.
                        if (!_result) {
                            state = 15;
                        }
                        continue;
                    case 15:
                        state = 16;
                        _res = Common.Msgbox2(BA.ObjectToCharSequence("Would you like to work with SMS-controlled device ?"), BA.ObjectToCharSequence("Permission is required:"), "OK", "Cancel", "", (Bitmap) Common.Null, mostCurrent.activityBA);
                        continue;
                    case 16:
                        state = 19;
                        // Any answer other than OK ends the run at case 18, and the remaining
                        // permissions are not checked.
                        if (_res != DialogResponse.POSITIVE) {
                            state = 18;
                        }
                        continue;
                    case 18:
                        state = 19;
                        return;
                    case 19:
                        state = 20;
                        // Requests the permission again after OK, then waits 200 ms without
                        // reading a result before moving on.
                        starter._runtimepermissions.CheckAndRequest(processBA, _permission);
                        Common.Sleep(mostCurrent.activityBA, this, (int) (200));
                        state = 27;
                        return;
                    case 20:
                        state = 21;
                        continue;
                    case 21:
                        state = 24;
                        continue;
                    case 22:
                        state = -1;
                        continue;
                    case 23:
                        state = 22;
                        // Continues while index3 < groupLen3. An empty list goes straight to the
                        // end.
                        if (index3 < groupLen3) {
                            state = 9;
                            _permission = BA.ObjectToString(group3.Get(index3));
                        }
                        continue;
                    case 24:
                        state = 23;
                        index3++;
                        continue;
                    case 25:
                        state = 13;
                        starter._runtimepermissions.CheckAndRequest(processBA, _permission);
                        // Suspends until the next activity_permissionresult event, which
                        // onRequestPermissionsResult raises once per permission.
                        Common.WaitFor("activity_permissionresult", processBA, this, null);
                        state = 26;
                        return;
                    case 26:
                        state = 13;
                        _permission = (String) result[0];
                        // The granted flag from the event decides case 13. The logged value is the
                        // permission name only.
                        _result = (Boolean) result[1];
                        Common.LogImpl("13670027", _permission, 0);
                        continue;
                    case 27:
                        state = 20;
                        continue;
                    default:
                        continue;
                }
            }
        }
    }
}
