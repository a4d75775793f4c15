/*
 * Android service that watches connectivity changes and, when the device joins a WiFi network,
 * sends an HTTP request to a target URL; when a request succeeds it opens that URL in the browser
 * and stops itself. onCreate and onStartCommand pass lifecycle calls to the service_create and
 * service_start handlers, and service_start sets up a 3000 ms timer and a phone-event listener
 * whose prefixes route callbacks to tim_tick and ph_connectivitychanged. These handlers and
 * jobdone share the static flags _wificonnected and _connectionvalid and one reused httpjob.
 */
package zalravik.energeniepowermanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.phone.PhoneEvents;

public class serv extends Service {
	/**
	 * Any broadcast starts serv, and the original intent rides along under the extra key
	 * b4a_internal_intent.
	 */
	public static class serv_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			BA.LogInfo("** Receiver (serv) OnReceive **");
			android.content.Intent in = new android.content.Intent(context, serv.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startServiceFromReceiver (context, in, false, BA.class);
		}

	}
    static serv mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return serv.class;
	}
	@Override
	public void onCreate() {
		super.onCreate();
        mostCurrent = this;
        // processBA is static, so only the first onCreate in a process builds it, runs global
        // setup and loads the event subs; later creations reuse it.
        if (processBA == null) {
			processBA = new BA(this, null, null, "zalravik.energeniepowermanager", "zalravik.energeniepowermanager.serv");
			if (BA.isShellModeRuntimeCheck(processBA)) {
				processBA.raiseEvent2(null, true, "SHELL", false);
			}
            try {
                // The main module's initializeProcessGlobals is called by reflection before subs
                // are loaded, and any failure is rethrown unchecked, which aborts onCreate.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
				throw new RuntimeException(e);
			}
            // This fills htSubs, the table handleStart searches for service_start.
            processBA.loadHtSubs(this.getClass());
	        ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "zalravik.energeniepowermanager.serv", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // When this returns false, service_create is not raised here but later, by the runnable
        // queued in onStartCommand.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
				processBA.setActivityPaused(false);
                BA.LogInfo("*** Service (serv) Create ***");
                processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// If the starter helper takes the runnable, handleStart runs through it; otherwise a
    	// waiting runnable raises service_create first and then handleStart, so create always
    	// comes before start.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
			;
		else {
			ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (serv) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY means the system does not restart the service on its own after killing
		// it.
		return Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (serv) Start **");
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		// service_start in this class takes one parameter, so the start intent is wrapped and
    		// passed to it.
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
    
	@Override
	public void onTimeout(int startId) {
		BA.LogInfo("** Service (serv) Timeout **");
		// The start id reaches service_timeout inside a map under the key StartId.
		Map startArgs = new Map();
		startArgs.Initialize();
		startArgs.Put("StartId", startId);
        processBA.raiseEvent(null, "service_timeout", startArgs);

	}
    @Override
    public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (serv) Destroy **");
        processBA.raiseEvent(null, "service_destroy");
        // The shared references are cleared after service_destroy runs, so the handler can still
        // use them.
        processBA.service = null;
        mostCurrent = null;
        processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);

    }

public Common __c = null;
public static PhoneEvents _phoneevents = null;
/**
 * True only while the latest WIFI event reported CONNECTED; tim_tick reads it before sending
 * another request.
 */
public static boolean _wificonnected = false;
public static anywheresoftware.b4a.objects.Timer _connectiontimer = null;
/**
 * Set by jobdone from the last request result and read by tim_tick.
 */
public static boolean _connectionvalid = false;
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
public zalravik.energeniepowermanager.newacc _newacc = null;
public zalravik.energeniepowermanager.reqs _reqs = null;
public zalravik.energeniepowermanager.sensorevents _sensorevents = null;
public zalravik.energeniepowermanager.settings _settings = null;
public zalravik.energeniepowermanager.statemanager _statemanager = null;
public zalravik.energeniepowermanager.widg_receiver _widg_receiver = null;
public zalravik.energeniepowermanager.httputils2service _httputils2service = null;
public static zalravik.energeniepowermanager.httpjob _httpjob = null;
public static String _targeturl = "";
/**
 * On success the listener and timer are stopped, so no further checks run before the browser opens
 * and the service stops. On failure the flag is cleared and the timer keeps running, so the next
 * tick decides what happens.
 */
public static String  _jobdone(zalravik.energeniepowermanager.httpjob _job) throws Exception{
if (_job._success /*boolean*/ ) { 
_connectionvalid = anywheresoftware.b4a.keywords.Common.True;
_phoneevents.StopListening();
_connectiontimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_job._release /*String*/ ();
_opentargetinbrowser();
// Stopping the service leads to onDestroy, which raises service_destroy.
anywheresoftware.b4a.keywords.Common.StopService(processBA,(Object)(serv.getObject()));
		 }else {
_connectionvalid = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.LogImpl("","HTTP Request Error: "+_job._errormessage /*String*/ ,0);
_job._release /*String*/ ();
		 };
return "";
}
public static String  _opentargetinbrowser() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(Phone.PhoneIntents.OpenBrowser(_targeturl)));
return "";
}
/**
 * Example: network WIFI with state CONNECTED starts a request to _targeturl and enables the timer,
 * so tim_tick fires 3000 ms later; any other state or any other network clears _wificonnected and
 * disables the timer.
 */
public static String  _ph_connectivitychanged(String _network,String _state,anywheresoftware.b4a.objects.IntentWrapper _intentdata) throws Exception{
anywheresoftware.b4a.keywords.Common.LogImpl("","ConnectivityChanged: "+_network+", state = "+_state,0);
 // only WiFi connections are checked
if ((_network).equals("WIFI")) { 
if ((_state).equals("CONNECTED")) { 
_wificonnected = anywheresoftware.b4a.keywords.Common.True;
// The job is initialized again on every WIFI connect, named URL1, with this service as the module
// that receives jobdone.
_httpjob._initialize /*String*/ (processBA,"URL1",serv.getObject());
_httpjob._download /*String*/ (_targeturl);
_connectiontimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 }else {
_wificonnected = anywheresoftware.b4a.keywords.Common.False;
_connectiontimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 };
 }else {
_wificonnected = anywheresoftware.b4a.keywords.Common.False;
_connectiontimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
public static String  _process_globals() throws Exception{
_phoneevents = new PhoneEvents();
_wificonnected = false;
_connectiontimer = new anywheresoftware.b4a.objects.Timer();
_connectionvalid = false;
_httpjob = new zalravik.energeniepowermanager.httpjob();
_targeturl = main.xorDecode(new byte[]{}, 743893);
return "";
}
public static String  _service_create() throws Exception{
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startintent) throws Exception{
// The prefixes tim and ph bind this timer and these phone events to tim_tick and
// ph_connectivitychanged, so those handlers only fire after service_start has run.
_connectiontimer.Initialize(processBA,"tim",(long) (3000));
_phoneevents.Initialize(processBA,"ph");
return "";
}
public static String  _tim_tick() throws Exception{
// The timer is disabled first, so each enable yields one tick; only a new WIFI connect event
// enables it again.
_connectiontimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
if (_connectionvalid==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Selected connection is wrong: select another WiFi or reset the device firstly"),anywheresoftware.b4a.keywords.Common.False);
_httpjob._release /*String*/ ();
 // the next WiFi connection makes a new request and starts the check again
 }else {
if (_wificonnected==anywheresoftware.b4a.keywords.Common.True) { 
// With a valid connection and WiFi still up, the request is repeated; timer state is left
// unchanged here.
_httpjob._download /*String*/ (_targeturl);
 };
 };
return "";
}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
