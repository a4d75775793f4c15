/*
 * Runs as the app's starter service and sets up process-wide state once per process. onCreate
 * builds the shared processBA, runs main's process-global setup through reflection, loads the
 * event-sub table and raises service_create. _service_create starts capturing logcat into a
 * bounded buffer, loads stored log entries and registers connectivity events. Start commands go
 * through StarterHelper, which either runs handleStart at once or queues it to run later.
 * Connectivity events keep the shared _internetconnected flag current, and an application error
 * turns the buffered log into an email the user can send.
 */
package zalravik.energeniepowermanager;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class starter extends  android.app.Service{
	/**
	 * Forwards any broadcast to the starter service, wrapping the received intent under the
	 * "b4a_internal_intent" extra so the start handling can recover it.
	 */
	public static class starter_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			BA.LogInfo("** Receiver (starter) OnReceive **");
			android.content.Intent in = new android.content.Intent(context, starter.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			ServiceHelper.StarterHelper.startServiceFromReceiver(context, in, true, BA.class);

		}

	}
    static starter mostCurrent;
	/**
	 * Shared by all instances and built only when null, so a recreated service reuses the subs and
	 * globals that were already loaded.
	 */
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return starter.class;
	}
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        if (processBA == null) {
		processBA = new BA(this, null, null, "zalravik.energeniepowermanager", "zalravik.energeniepowermanager.starter");
		if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "SHELL", false);
		}
        try {
            // Looks up initializeProcessGlobals on the package's main class and calls it. Any
            // failure is rethrown unchecked, which aborts service creation.
            Class<?> c = Class.forName(BA.applicationContext.getPackageName() + ".main");
            c.getMethod("initializeProcessGlobals").invoke(null, null);
        } catch (Exception e) {
                    throw new RuntimeException(e);
        }
		// Fills htSubs, the table that handleStart searches for "service_start".
		processBA.loadHtSubs(this.getClass());
        ServiceHelper.init();
        }
        // A fresh ServiceHelper is made on every onCreate, even when processBA is reused.
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "zalravik.energeniepowermanager.starter", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
		processBA.setActivityPaused(false);
        BA.LogInfo("*** Service (starter) Create ***");
        processBA.raiseEvent(null, "service_create");
        processBA.runHook("oncreate", this, null);
        // When runWaitForLayouts returns false, the service stops itself right after being
        // created.
        if (!ServiceHelper.StarterHelper.runWaitForLayouts()) {
            BA.LogInfo("stopping spontaneous created service");
            stopSelf();
        }
    }
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		// The legacy start callback reuses onStartCommand, passing zero for flags and startId.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// If StarterHelper does not accept the runnable, a wait-for-layout task is queued instead.
    	// That task raises service_create again, then runs handleStart, then removes its own wait
    	// entry. The hook below runs in both cases.
    	if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
			ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
                public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (starter) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
				ServiceHelper.StarterHelper.removeWaitForLayout();
                }
            });
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY means the system does not restart this service by itself after killing
		// it.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        processBA.raiseEvent(null, "service_taskremoved");
        
    }
    private void handleStart(android.content.Intent intent) {
        BA.LogInfo("** Service (starter) Start **");
        // If no service_start sub is registered, nothing is raised. A sub that takes parameters
        // receives the start intent wrapped by handleStartIntent; otherwise the event is raised
        // with no arguments.
        java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
        if (startEvent != null) {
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
    	 BA.LogInfo("** Service (starter) Timeout **");
    	 // The timeout handler receives the start id in a Map under the key "StartId".
    	 anywheresoftware.b4a.objects.collections.Map params = new anywheresoftware.b4a.objects.collections.Map();
    	 params.Initialize();
    	 params.Put("StartId", startId);
    	 processBA.raiseEvent(null, "service_timeout", params);
	}
	@Override
	public void onDestroy() {
        super.onDestroy();
        // Only logs. No service_destroy event is raised here and logcat capture is not stopped.
        BA.LogInfo("** Service (starter) Destroy (ignored)**");
    }
    @Override
    public android.os.IBinder onBind(android.content.Intent intent) {
		// Binding is not supported, so clients always get null.
		return null;
	}public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Set by _ph_connectivitychanged and reset by _process_globals.
 */
public static boolean _internetconnected = false;
public static String _emailaddress = "";
public static anywheresoftware.b4a.sql.SQL _database = null;
public static anywheresoftware.b4a.objects.RuntimePermissions _runtimepermissions = null;
public static anywheresoftware.b4a.phone.Phone.LogCat _logcat = null;
/**
 * Holds recent logcat text, kept short by _logcat_logcatdata, and is read by _application_error.
 */
public static anywheresoftware.b4a.keywords.StringBuilderWrapper _logbuffer = null;
public static String _devicedescription = "";
public static anywheresoftware.b4a.phone.PhoneEvents _phoneevents = null;
public static String _decodedkey1 = "";
public static String _decodedkey2 = "";
public static String _decodedkey3 = "";
public zalravik.energeniepowermanager.main _main = null;
public zalravik.energeniepowermanager.device _device = null;
public zalravik.energeniepowermanager.others _others = null;
public zalravik.energeniepowermanager.inetsrv _inetsrv = null;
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
/**
 * Waits, stops logcat capture so the buffer stops growing, and appends the stacked events. It then
 * builds an email from the device details, the buffer and every stored log entry, and opens it for
 * the user to send.
 */
public static boolean  _application_error(anywheresoftware.b4a.objects.B4AException _error,String _stackedevents) throws Exception{
anywheresoftware.b4j.object.JavaObject _thread = null;
anywheresoftware.b4a.phone.Phone.Email _email = null;
anywheresoftware.b4a.phone.Phone _ph = null;
String _entries = "";
int _n = 0;
 //give the log cat a moment to deliver the last output before it is stopped
_thread = new anywheresoftware.b4j.object.JavaObject().InitializeStatic("java.lang.Thread");
// Calls Thread.sleep through reflection, which blocks the calling thread for 500 ms.
_thread.RunMethod("sleep",new Object[]{(Object)(500L)});
_logcat.LogCatStop();
_logbuffer.Append(_stackedevents);
_email = new anywheresoftware.b4a.phone.Phone.Email();
_email.To.Add((Object)(_emailaddress));
_ph = new anywheresoftware.b4a.phone.Phone();
_email.Subject = anywheresoftware.b4a.keywords.Common.Application.getLabelName()+""+anywheresoftware.b4a.keywords.Common.Application.getVersionName()+": app crash log";
_email.Body = "Manufacturer="+_ph.getManufacturer()+"; Model="+_ph.getModel()+"; Product="+_ph.getProduct()+"; SdkVersion="+BA.NumberToString(_ph.getSdkVersion())+"\n"+BA.ObjectToString(_logbuffer)+"\n\n";
 //append the stored log entries as "key: value" lines
{
// With an empty entry map the limit is -1, the loop body never runs and no entry lines are added.
final int limit = (int) (logs._logentries.getSize()-1);
_n = (int) (0) ;
for (;_n <= limit ;_n = _n + 1 ) {
// Each entry starts with its own newline, so entries follow the body's blank line one per line.
_entries = _entries+"\n"+BA.ObjectToString(logs._logentries.GetKeyAt(_n))+": "+BA.ObjectToString(logs._logentries.GetValueAt(_n));
 }
};
_email.Body = _email.Body+_entries;
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Crash error-log can be emailed now..."),anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Crash error-log can be emailed now..."),anywheresoftware.b4a.keywords.Common.True);
// Starts the email intent so the user can choose an app and send the message. Nothing is sent
// automatically.
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(_email.GetIntent()));
return anywheresoftware.b4a.keywords.Common.True;
}
public static String  _logcat_logcatdata(byte[] _data,int _length) throws Exception{
// Decodes bytes 0 to _length of the chunk as UTF-8 and appends them.
_logbuffer.Append(anywheresoftware.b4a.keywords.Common.BytesToString(_data,(int) (0),_length,"utf8"));
 //keep only the most recent part of the log
if (_logbuffer.getLength()>5000) { 
// Removes everything except the last 4000 characters. For example, at 5200 characters the first
// 1200 are cut. Because trimming starts only above 5000, the buffer grows by at least another 1000
// characters between trims.
_logbuffer.Remove((int) (0),_logbuffer.getLength()-4000);
 };
return "";
}
public static String  _ph_connectivitychanged(String _networktype,String _state,anywheresoftware.b4a.objects.IntentWrapper _intent) throws Exception{
// Only the exact state "CONNECTED" sets the flag. Any other state string clears it.
if ((_state).equals("CONNECTED")) { 
_internetconnected = anywheresoftware.b4a.keywords.Common.True;
others._logmessage(processBA,"Internet OK");
others._handleinternetconnected(processBA);
 }else {
_internetconnected = anywheresoftware.b4a.keywords.Common.False;
 //show the message only while one of these activities is in the foreground
if ((anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.IsPaused(processBA,main.getObject())) || anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.IsPaused(processBA,device.getObject())) || anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.IsPaused(processBA,schedule.getObject())) || anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.IsPaused(processBA,settings.getObject())))) { 
others._showstatus(processBA,"Check Internet connection...",anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.False,main.getObject());
 };
others._logmessage(processBA,"Check Internet connection...");
 };
return "";
}
/**
 * Resets the shared fields and creates their objects without initializing them. _logbuffer and
 * PhoneEvents are set up later in _service_create, so that must run after this.
 */
public static String  _process_globals() throws Exception{
_decodedkey1 = "";
_decodedkey2 = "";
_decodedkey3 = "";
_decodedkey1 = main.xorDecode(new byte[]{},(int) (56167));
_decodedkey2 = main.xorDecode(new byte[]{},(int) (86936));
_decodedkey3 = main.xorDecode(new byte[]{},(int) (260207));
// Only creates the SQL object; no database is opened here.
_database = new anywheresoftware.b4a.sql.SQL();
_devicedescription = "";
_internetconnected = false;
_phoneevents = new anywheresoftware.b4a.phone.PhoneEvents();
_logbuffer = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_logcat = new anywheresoftware.b4a.phone.Phone.LogCat();
_emailaddress = main.xorDecode(new byte[]{},(int) (240345));
_runtimepermissions = new anywheresoftware.b4a.objects.RuntimePermissions();
return "";
}
public static String  _service_create() throws Exception{
anywheresoftware.b4a.phone.Phone _ph = null;
String _mess = "";
// The buffer is initialized before logcat starts, so _logcat_logcatdata never appends to an
// uninitialized buffer.
_logbuffer.Initialize();
_logcat.LogCatStart(processBA,new String[]{"","","",""},"logcat");
// Starts with an empty map and replaces it with the saved map when the log file exists in internal
// storage.
logs._logentries.Initialize();
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),logs._logfilename)) { 
logs._logentries = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),logs._logfilename);
 };
// If reading the phone details or registering events fails, the error is shown, logged and
// recorded, and creation continues. _devicedescription then stays empty and no connectivity events
// are received.
try {
_ph = new anywheresoftware.b4a.phone.Phone();
// "API" and the SDK number are followed directly by the manufacturer with no separator; for SDK 30
// the text starts "API30" and the manufacturer name comes right after.
_devicedescription = "API"+BA.NumberToString(_ph.getSdkVersion())+""+_ph.getManufacturer()+"; Model="+_ph.getModel()+"; Product="+_ph.getProduct();
// The "ph" prefix sends connectivity events to _ph_connectivitychanged.
_phoneevents.Initialize(processBA,"ph");
 } 
       catch (Exception e) {
			processBA.setLastException(e);
_mess = "Android system error, restart app: "+anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage();
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence(_mess),anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.LogImpl("",_mess,0);
others._logmessage(processBA,_mess);
 }
;
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
// All start handling is passed to others._handleservicestart.
others._handleservicestart(processBA);
return "";
}
}
