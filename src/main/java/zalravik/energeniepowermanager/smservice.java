/*
 * Runs as an Android service that intercepts incoming SMS, matches each sender's last 10
 * characters against devices of type '11' in the starter module's database, and parses the reply
 * text into updates of the devices, sockets, gsmsensors and schedule tables. After parsing it
 * logs, notifies the user and resumes whichever related activities are running. Outgoing texts go
 * through _send_sms; entries queued in _pendingsms are sent one per timer tick by
 * _smspooltimer_tick, and the phs_ handlers log sent and delivered results. onCreate builds the
 * process-wide processBA once and raises service_create, which initializes the interceptor, phone
 * events, pending map and timer; handleStart raises service_start, and onDestroy raises
 * service_destroy to stop listening. State is shared through static fields and through module
 * references reached via mostCurrent, so those handlers need a live instance.
 */
package zalravik.energeniepowermanager;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

/**
 * Android creates the instances; the static fields below live for the whole process, and
 * mostCurrent points at the instance that is currently alive.
 */
public class smservice extends  android.app.Service{
	/**
	 * Turns a broadcast into a start of this service, so broadcast-triggered work reaches the same
	 * start path as a direct start.
	 */
	public static class smservice_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			BA.LogInfo("** Receiver (smservice) OnReceive **");
			android.content.Intent in = new android.content.Intent(context, smservice.class);
			// A null intent still starts the service, just without the wrapped original; otherwise
			// the received broadcast is attached under 'b4a_internal_intent' for the start
			// handling to read.
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startServiceFromReceiver(context, in, false, BA.class);
		}
	
	}

	/**
	 * Set in onCreate and cleared in onDestroy; every static handler below dereferences it to
	 * reach other modules, so calling one while it is null throws.
	 */
	static smservice mostCurrent;
	/**
	 * Created only when null, and never reset in this class, so a service re-created in the same
	 * process reuses the existing runtime and its loaded subs.
	 */
	public static BA processBA;
    private anywheresoftware.b4a.objects.ServiceHelper _service;
    /**
     * Used as the target object when this service stops itself or queues a call to its own
     * Send_SMS.
     */
    public static Class<?> getObject() {
		return smservice.class;
	}
    @Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // Everything inside this block runs only on the first creation in the process; later
        // creations skip straight to building the per-instance helper.
        if (processBA == null) {
            processBA = new BA(this, null, null, "zalravik.energeniepowermanager", "zalravik.energeniepowermanager.smservice");
            if (BA.isShellModeRuntimeCheck(processBA)) {processBA.raiseEvent2(null, true, "SHELL", false);}
            try {
                // Calls main.initializeProcessGlobals reflectively; any failure is rethrown
                // unchecked, so creation aborts instead of running with uninitialized globals.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Fills processBA.htSubs, which handleStart later searches for "service_start".
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new anywheresoftware.b4a.objects.ServiceHelper(this);
        // Published so the runtime can reach this instance; onDestroy sets it back to null.
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "zalravik.energeniepowermanager.smservice", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // service_create is raised here only when the helper allows it; otherwise the deferred
        // runnable in onStartCommand raises it just before handleStart, so on either path create
        // always precedes start.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (smservice) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }
	@Override
	public void onStart(android.content.Intent intent, int startId) {
		// The legacy start callback forwards to onStartCommand with zero flags and id so both
		// entry points share one path.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// When the helper accepts the runnable it runs handleStart itself; when it returns false
    	// the empty statement falls through to the else branch, which defers both create and start
    	// until layout.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
			public void run() {
				handleStart(intent);
			}}))
			;
		else {
			// The queued runnable un-pauses processBA, raises service_create, then handles the
			// start, and only afterwards removes the wait so later starts are not held back.
			ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (smservice) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY means Android does not recreate the service with a null intent after
		// killing it.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        
    }
    /**
     * Raises service_start only if such a sub was loaded into htSubs; if the sub declares a
     * parameter, the intent is first wrapped by the helper, otherwise the event is raised with no
     * arguments.
     */
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (smservice) Start **");
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		} else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
    /**
     * Packs the start id into a Map under the key "StartId" and raises service_timeout with it.
     */
    @Override
	public void onTimeout(int startId) {
    	BA.LogInfo("** Service (smservice) Timeout **");
        anywheresoftware.b4a.objects.collections.Map m = new anywheresoftware.b4a.objects.collections.Map();
        m.Initialize();
        m.Put("StartId", startId);
        processBA.raiseEvent(null, "service_timeout", m);
	}
    @Override
	public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (smservice) Destroy **");
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}

/**
 * Record type whose Initialize marks it initialized and sets both strings to empty; toString
 * renders the fields through the runtime.
 */
public static class _message {
public boolean IsInitialized;
public String Address;
public String Body;
public void Initialize() {
IsInitialized = true;
Address = "";
Body = "";
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
/**
 * Same pattern as _message: Initialize sets the flag and empties tel and text.
 */
public static class _smspooltype {
public boolean IsInitialized;
public String tel;
public String text;
public void Initialize() {
IsInitialized = true;
tel = "";
text = "";
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}

public anywheresoftware.b4a.keywords.Common __c = null;
public static anywheresoftware.b4a.phone.PhoneEvents.SMSInterceptor _smsinterceptor = null;
public static anywheresoftware.b4a.phone.Phone.PhoneSms _phonesms = null;
/**
 * Concatenated in front of the GSM device password when a registration reply is recognized;
 * process_globals sets it to an empty string.
 */
public static String _devicesmsprefix = "";
public static anywheresoftware.b4a.sql.SQL.CursorWrapper _devicecursor = null;
/**
 * Set true by any alarm branch of the SMS parser and set false only when POWER OK follows a
 * recorded outage; because it is static and not reset per message, a true value carries over and
 * makes later messages flush alerts too.
 */
public static boolean _alarmactive = false;
/**
 * Its values are the texts waiting to be sent; the timer tick always takes the entry at index 0
 * and removes it afterwards.
 */
public static anywheresoftware.b4a.objects.collections.Map _pendingsms = null;
/**
 * Holds the last sent text with its first 8 characters dropped, or a placeholder for short texts;
 * delivery clears it and the sent-status log reads it when the pool is empty.
 */
public static String _lastsmstext = "";
public static anywheresoftware.b4a.objects.Timer _smspooltimer = null;
public static anywheresoftware.b4a.phone.PhoneEvents _phoneevents = null;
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
 * Sets the others module's exit flag, stops inetsrv if it is running, and lets pending messages
 * run via DoEvents. Then, for each listed module that is not paused, it queues a "Close" call;
 * paused modules are left alone, so nothing is started just to close it.
 */
public static String  _exitservice() throws Exception{
mostCurrent._others._exitrequested = anywheresoftware.b4a.keywords.Common.True;
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._inetsrv.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.StopService(processBA,(Object)(mostCurrent._inetsrv.getObject()));
 };
anywheresoftware.b4a.keywords.Common.DoEvents();
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._device.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._device.getObject()),"Close");
 };
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._gsmsensors.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._gsmsensors.getObject()),"Close");
 };
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._schedule.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._schedule.getObject()),"Close");
 };
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._sensorevents.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._sensorevents.getObject()),"Close");
 };
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._main.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._main.getObject()),"Close");
 };
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._status.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._status.getObject()),"Close");
 };
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._about.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._about.getObject()),"Close");
 };
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._settings.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._settings.getObject()),"Close");
 };
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._gsmdevice.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._gsmdevice.getObject()),"Close");
 };
return "";
}
/**
 * Runs four single-value queries on the devices row for this id and copies name, type, tel and
 * pass into main's fields, which the parser's messages then use. The stored pass is replaced by
 * the result of _ciphertext with mode 1. For an id with no row, ExecQuerySingleResult yields null,
 * so these fields become null.
 */
public static String  _get_deviceprop(String _deviceid) throws Exception{
mostCurrent._main._deviceto = _deviceid;
mostCurrent._main._devicename = mostCurrent._starter._database.ExecQuerySingleResult("SELECT name FROM devices WHERE id ='"+_deviceid+"'");
mostCurrent._main._devicetype = mostCurrent._starter._database.ExecQuerySingleResult("SELECT type FROM devices WHERE id ='"+_deviceid+"'");
mostCurrent._main._deviceaddress = mostCurrent._starter._database.ExecQuerySingleResult("SELECT tel FROM devices WHERE id ='"+_deviceid+"'");
mostCurrent._main._devicepassword = mostCurrent._starter._database.ExecQuerySingleResult("SELECT pass FROM devices WHERE id ='"+_deviceid+"'");
// Runs after the raw pass was read on the line above, so main._devicepassword ends up holding the
// _ciphertext output, not the stored value.
mostCurrent._main._devicepassword = mostCurrent._cr._ciphertext(processBA,mostCurrent._main._devicepassword,(int) (1));
return "";
}
/**
 * Stops at the first element that contains _str and splits that element on _str, which is used as
 * a regex. It returns the piece at _pos, or "" if there are too few pieces; it never looks at
 * later elements, even when the first match yields nothing. Example: parts {"STATUS SOCKETS: ON",
 * "TEMP +23C OK"} with "TEMP " and 1: the second element splits into {"", "+23C OK"}, so the
 * result is "+23C OK".
 */
public static String  _extractfromarray(String[] _arr,String _str,int _pos) throws Exception{
int _i = 0;
String[] _arrout = null;
_arrout = new String[(int) (0)];
java.util.Arrays.fill(_arrout,"");
while (_i<=_arr.length-1) {
if (_arr[_i].contains(_str)) { 
_arrout = anywheresoftware.b4a.keywords.Common.Regex.Split(_str,_arr[_i]);
// Requiring more than one piece means an element whose only content is the separator, which splits
// to nothing or a single empty piece, gives "".
if (_arrout.length>=_pos+1 && _arrout.length>1) { 
return _arrout[_pos];
 };
return "";
 };
_i = (int) (_i+1);
 }
;
return "";
}
/**
 * Returns "" when the separator is absent; otherwise it splits on _sep as a regex and returns the
 * piece at _pos. Example: "+23C OK" with "C OK" and 0 splits to {"+23"} and returns "+23".
 */
public static String  _extractvalue(String _str,String _sep,int _pos) throws Exception{
String[] _arrout = null;
if (_str.contains(_sep)==anywheresoftware.b4a.keywords.Common.False) { 
return "";
 };
_arrout = new String[(int) (0)];
java.util.Arrays.fill(_arrout,"");
_arrout = anywheresoftware.b4a.keywords.Common.Regex.Split(_sep,_str);
if (_arrout.length>=_pos+1) { 
return _arrout[_pos];
 };
return "";
}
/**
 * Logs success and clears _lastsmstext, or logs a generic error if logging throws. The progress
 * dialog is hidden outside the try, so it closes on both paths.
 */
public static String  _phs_smsdelivered(String _phonenumber,anywheresoftware.b4a.objects.IntentWrapper _intent) throws Exception{
try { 
mostCurrent._others._logmessage(processBA,"SMS delivered OK.");
_lastsmstext = "";
 } 
       catch (Exception e9) {
			processBA.setLastException(e9);
mostCurrent._others._logmessage(processBA,"SMS sending system error.");
 };
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
return "";
}
/**
 * Success is logged with either _lastsmstext, when no SMS is pending, or with the first pending
 * text minus its first 8 characters. Failure is logged, alerted and notified unless the newest log
 * entry already contains the same text.
 */
public static String  _phs_smssentstatus(boolean _success,String _errormessage,String _phonenumber,anywheresoftware.b4a.objects.IntentWrapper _intent) throws Exception{
String _logstr = "";
String _pendingtext = "";
try { 
if (_success==anywheresoftware.b4a.keywords.Common.True) { 
if (_pendingsms.getSize()==0) { 
_logstr = "SMS sent OK: "+_lastsmstext;
 }else {
_pendingtext = BA.ObjectToString(_pendingsms.GetValueAt((int) (0)));
// Example: a pending text "abcdefghSTATUS" is logged as ''STATUS''; a text of 8 characters or
// fewer shows as ''''.
_logstr = "SMS sent OK to: "+_phonenumber+": ''"+(_pendingtext.length()>8?_pendingtext.substring((int) (8)):"")+"''";
 };
mostCurrent._others._logmessage(processBA,_logstr);
 }else {
_logstr = "SMS sending error: "+_errormessage;
// avoid logging the same error twice in a row
if (BA.ObjectToString(mostCurrent._logs._logentries.GetValueAt((int) (mostCurrent._logs._logentries.getSize()-1))).toLowerCase().contains(_logstr.toLowerCase())==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._others._logmessage(processBA,_logstr);
mostCurrent._others._showalert(processBA,_logstr,anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.True,(Object)(mostCurrent._main.getObject()));
mostCurrent._others._notifyuser(processBA,_logstr+". See the log.",anywheresoftware.b4a.keywords.Common.True);
 };
 };
 } 
       catch (Exception e14) {
			processBA.setLastException(e14);
mostCurrent._others._logmessage(processBA,"SMS sending system error.");
 };
return "";
}
/**
 * Only constructs the objects; the interceptor, map, phone events and timer still need the
 * Initialize calls in _service_create before use.
 */
public static String  _process_globals() throws Exception{
_smsinterceptor = new anywheresoftware.b4a.phone.PhoneEvents.SMSInterceptor();
_phonesms = new anywheresoftware.b4a.phone.Phone.PhoneSms();
_devicesmsprefix = "";
_devicecursor = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
_alarmactive = false;
_pendingsms = new anywheresoftware.b4a.objects.collections.Map();
_lastsmstext = "";
_smspooltimer = new anywheresoftware.b4a.objects.Timer();
_phoneevents = new anywheresoftware.b4a.phone.PhoneEvents();
return "";
}
/**
 * Returns false without sending if either argument is blank after trimming. A true result only
 * means Send did not throw; the outcome arrives later through the phs_ handlers.
 */
public static boolean  _send_sms(String _number,String _strtosend) throws Exception{
if (_number.trim().equals("") || _strtosend.trim().equals("")) { 
return anywheresoftware.b4a.keywords.Common.False;
 };
try { 
_phonesms.Send(_number,_strtosend);
// Drops the first 8 characters before remembering the text, so the sent-status log shows only what
// follows them. Texts of 8 characters or fewer are remembered as the "%password_value%"
// placeholder.
if (_strtosend.length()>8) { 
_lastsmstext = _strtosend.substring((int) (8));
 }else {
_lastsmstext = "%password_value%";
 };
 } 
       catch (Exception e21) {
			processBA.setLastException(e21);
mostCurrent._others._logmessage(processBA,"ERROR sending SMS to "+_number+": ''"+_strtosend+"''"+". See the log, check the SIM-card and SMS-settings.");
mostCurrent._others._notifyuser(processBA,"ERROR sending SMS to "+_number+": ''"+_strtosend+"''",anywheresoftware.b4a.keywords.Common.True);
return anywheresoftware.b4a.keywords.Common.False;
 };
return anywheresoftware.b4a.keywords.Common.True;
}
public static String  _service_create() throws Exception{
// The event prefix "SMS" routes incoming messages to _sms_messagereceived; 999 is passed as the
// interceptor's priority argument.
_smsinterceptor.Initialize2("SMS",processBA,(int) (999));
_pendingsms.Initialize();
// The "phs" prefix routes delivery and sent-status events to _phs_smsdelivered and
// _phs_smssentstatus.
_phoneevents.Initialize(processBA,"phs");
// Ticks every 1500 ms into _smspooltimer_tick, which sends one pending SMS per tick.
_smspooltimer.Initialize(processBA,"SMSpoolTimer",(long) (1500));
return "";
}
public static String  _service_destroy() throws Exception{
_phoneevents.StopListening();
_smsinterceptor.StopListening();
return "";
}
/**
 * Only a time-zone change intent is acted on. The new offset comes from the "time-zone" extra and
 * is applied to DateTime, the change is logged and toasted, and running screens get a queued
 * Activity_Resume so they redraw with the new offset.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
String _newtimezone = "";
String _changemsg = "";
String _sign = "";
if (_startingintent.getAction().equals("android.intent.action.TIMEZONE_CHANGED")) { 
_newtimezone = BA.ObjectToString(_startingintent.GetExtra("time-zone"));
mostCurrent._others._timezoneoffset = mostCurrent._others._parsetimezone(processBA,_newtimezone);
anywheresoftware.b4a.keywords.DateTime.SetTimeZone(mostCurrent._others._timezoneoffset);
// Only positive offsets get an explicit "+"; negatives already carry "-" from NumberToString and
// zero has no sign. For example, 3 gives "+3" and -5 gives "-5".
_sign = mostCurrent._others._timezoneoffset>0 ? "+" : "";
_changemsg = "Time zone has been changed ("+_sign+BA.NumberToString(mostCurrent._others._timezoneoffset)+" now "+_newtimezone+")"+", restart Power Manager app.";
mostCurrent._others._logmessage(processBA,_changemsg);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence(_changemsg),anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence(_changemsg),anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence(_changemsg),anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.DoEvents();
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._device.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._device.getObject()),"Activity_Resume");
 };
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._gsmsensors.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._gsmsensors.getObject()),"Activity_Resume");
 };
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._schedule.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._schedule.getObject()),"Activity_Resume");
 };
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._sensorevents.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._sensorevents.getObject()),"Activity_Resume");
 };
 };
// Runs for every start, whatever the action: without an open database the service stops itself,
// because the handlers here all query it.
if (mostCurrent._starter._database.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.StopService(processBA,smservice.getObject());
};
return "";
}
/**
 * Handles every intercepted SMS. A sender matching a type '11' device has its body parsed into
 * database and UI updates and the method returns true; otherwise it checks for a registration
 * reply from an unregistered device and returns false for anything else. Keyword checks below are
 * independent ifs, so one body can trigger several of them.
 */
public static boolean  _sms_messagereceived(String _from,String _body) throws Exception{
String _tel = "";
String _deviceid = "";
String _cipherpassword = "";
boolean _knowndevice = false;
int _i = 0;
int _i2 = 0;
int _nextpos = 0;
int _n = 0;
int _n2 = 0;
long _n3 = 0L;
boolean _enabled = false;
String _s = "";
String[] _parts = null;
String[] _ssparts = null;
long _time = 0L;
String _str = "";
String _remotetel = "";
int _senssocketnumber = 0;
int _sockstate = 0;
String _temp = "";
int _loop = 0;
long _act = 0L;
long _schedts = 0L;
anywheresoftware.b4a.keywords.Common.DoEvents();
try { 
// Defaults to main's current target device; if reading it throws, the id starts empty and is set
// only when the sender matches below.
_deviceid = mostCurrent._main._deviceto;
 } 
       catch (Exception e20) {
			processBA.setLastException(e20);
_deviceid = "";
 };
// Only devices of type '11' are candidates; column 0 is id and column 1 is tel.
_devicecursor = (anywheresoftware.b4a.sql.SQL.CursorWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.CursorWrapper(), mostCurrent._starter._database.ExecQuery("SELECT id, tel FROM devices WHERE type = '11'"));
// numbers are compared by their last 10 digits
if (_from.length()>=10) { 
// For example, a 13-character sender keeps its last 10 characters, so numbers with and without a
// country prefix compare equal.
_remotetel = _from.substring(_from.length()-10);
 }else {
_remotetel = _from;
 };
// Applies the same last-10-character cut to each stored number and takes the first row that
// matches case-insensitively.
for (_i = 0 ; _i <= _devicecursor.getRowCount()-1; _i++) {
_devicecursor.setPosition(_i);
_tel = _devicecursor.GetString2((int) (1)).toLowerCase();
if (_tel.length()>=10) { 
_tel = _tel.substring(_tel.length()-10);
 };
if (_tel.toLowerCase().equals(_remotetel.toLowerCase())) { 
_deviceid = _devicecursor.GetString2((int) (0));
_knowndevice = anywheresoftware.b4a.keywords.Common.True;
break;
 };
 };
// The cursor is closed before branching, so no path below leaves it open.
_devicecursor.Close();
if (_knowndevice==anywheresoftware.b4a.keywords.Common.True) { 
try { 
_cipherpassword = mostCurrent._starter._database.ExecQuerySingleResult("SELECT pass FROM devices WHERE id = '"+_deviceid+"'");
mostCurrent._cr._ciphertext(processBA,_cipherpassword,(int) (1));
// Records the current timestamp in inetsrv._lastts for every message from a known device, before
// any parsing can fail.
mostCurrent._inetsrv._lastts = mostCurrent._others._currenttimestamp(processBA);
// A registration reply is exactly 8 characters and starts with the prefix plus the non-empty GSM
// device password. The password is cleared and the screen closed only if the gsmdevice activity is
// running, but success is logged and true returned either way, skipping all parsing below.
if (_body.length()==8 && !mostCurrent._gsmdevice._devicepassword.equals("") && _body.startsWith(_devicesmsprefix+mostCurrent._gsmdevice._devicepassword)) { 
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._gsmdevice.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._gsmdevice._devicepassword = "";
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._gsmdevice.getObject()),"Close");
 };
mostCurrent._others._logmessage(processBA,"Device "+mostCurrent._main._devicename+" was registered OK");
mostCurrent._others._notifyuser(processBA,"Device "+mostCurrent._main._devicename+" was registered OK",anywheresoftware.b4a.keywords.Common.False);
return anywheresoftware.b4a.keywords.Common.True;
 };
// Stamps the device's lts column with the current timestamp, then reloads the device's name and
// other fields into main for the messages below.
mostCurrent._starter._database.ExecNonQuery("UPDATE devices SET lts = '"+mostCurrent._others._currenttimestamp(processBA)+"' WHERE id = '"+_deviceid+"'");
_get_deviceprop(_deviceid);
mostCurrent._others._logmessage(processBA,"body: "+_body);
if (_body.startsWith("TIME SET")) { 
mostCurrent._others._logmessage(processBA,"Device "+mostCurrent._main._devicename+" : time was set OK.");
mostCurrent._others._notifyuser(processBA,"Device "+mostCurrent._main._devicename+" : time was set OK.",anywheresoftware.b4a.keywords.Common.False);
};
// gsmsensors idx 0 to 3 hold the temperature, locker, water and acknowledge flags, and idx 4 holds
// power. In each ON/OFF pair ON is tested first, so a body containing both only enables.
if (_body.contains("TEMP ON")) { 
mostCurrent._starter._database.ExecNonQuery("UPDATE gsmsensors SET enabled = '"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.True)+"' WHERE id = '"+_deviceid+"' AND idx = '0'");
 }else if(_body.contains("TEMP OFF")) { 
mostCurrent._starter._database.ExecNonQuery("UPDATE gsmsensors SET enabled = '"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.False)+"' WHERE id = '"+_deviceid+"' AND idx = '0'");
 };
if (_body.contains("LOCKER ON")) { 
mostCurrent._starter._database.ExecNonQuery("UPDATE gsmsensors SET enabled = '"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.True)+"' WHERE id = '"+_deviceid+"' AND idx = '1'");
 }else if(_body.contains("LOCKER OFF")) { 
mostCurrent._starter._database.ExecNonQuery("UPDATE gsmsensors SET enabled = '"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.False)+"' WHERE id = '"+_deviceid+"' AND idx = '1'");
 };
if (_body.contains("WATER ON")) { 
mostCurrent._starter._database.ExecNonQuery("UPDATE gsmsensors SET enabled = '"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.True)+"' WHERE id = '"+_deviceid+"' AND idx = '2'");
 }else if(_body.contains("WATER OFF")) { 
mostCurrent._starter._database.ExecNonQuery("UPDATE gsmsensors SET enabled = '"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.False)+"' WHERE id = '"+_deviceid+"' AND idx = '2'");
 };
if (_body.contains("ACKNOWLEDGE ON")) { 
mostCurrent._starter._database.ExecNonQuery("UPDATE gsmsensors SET enabled = '"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.True)+"' WHERE id = '"+_deviceid+"' AND idx = '3'");
 }else if(_body.contains("ACKNOWLEDGE OFF")) { 
mostCurrent._starter._database.ExecNonQuery("UPDATE gsmsensors SET enabled = '"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.False)+"' WHERE id = '"+_deviceid+"' AND idx = '3'");
 };
// Reads two signed 4-character values after "RANGE". A leading '+' is skipped and three digits are
// parsed; a '-' stays in the parsed text. Example: "RANGE-005+030" gives tmin -5 and tmax 30. A
// body too short for these offsets throws and ends in the catch below.
if (_body.contains("RANGE")) { 
_i = _body.indexOf("RANGE");
if (_body.substring((int) (_i+5),(int) (_i+6)).equals("+")) { 
_n = (int)(Double.parseDouble(_body.substring((int) (_i+6),(int) (_i+9))));
 }else {
_n = (int)(Double.parseDouble(_body.substring((int) (_i+5),(int) (_i+9))));
 };
mostCurrent._starter._database.ExecNonQuery("UPDATE devices SET tmin = '"+BA.NumberToString(_n)+"' WHERE id = '"+_deviceid+"'");
if (_body.substring((int) (_i+9),(int) (_i+10)).equals("+")) { 
_n2 = (int)(Double.parseDouble(_body.substring((int) (_i+10),(int) (_i+13))));
 }else {
_n2 = (int)(Double.parseDouble(_body.substring((int) (_i+9),(int) (_i+13))));
 };
mostCurrent._starter._database.ExecNonQuery("UPDATE devices SET tmax = '"+BA.NumberToString(_n2)+"' WHERE id = '"+_deviceid+"'");
mostCurrent._others._notifyuser(processBA,"Device "+mostCurrent._main._devicename+" : temperature range "+BA.NumberToString(_n)+"..."+BA.NumberToString(_n2)+" was got OK",anywheresoftware.b4a.keywords.Common.True);
 };
// Only a "TIME" found past index 1 counts, so bodies beginning with "TIME SET" or "TIME SCHEDULE
// CLEARED" are not parsed here. Whatever follows the first "TIME" goes to parsedatetime, including
// when that occurrence is part of "TIMED OUT".
_i = _body.indexOf("TIME");
if (_i>1) { 
_s = _body.substring((int) (_i+4));
_time = mostCurrent._others._parsedatetime(processBA,_s);
mostCurrent._starter._database.ExecNonQuery("UPDATE devices SET time = '"+BA.NumberToString(_time)+"' WHERE id = '"+_deviceid+"'");
mostCurrent._others._notifyuser(processBA,"Device "+mostCurrent._main._devicename+" : time was got OK: "+anywheresoftware.b4a.keywords.DateTime.Date(_time)+" "+anywheresoftware.b4a.keywords.DateTime.Time(_time),anywheresoftware.b4a.keywords.Common.False);
mostCurrent._others._logmessage(processBA,"Device "+mostCurrent._main._devicename+" : time was got OK: "+anywheresoftware.b4a.keywords.DateTime.Date(_time)+" "+anywheresoftware.b4a.keywords.DateTime.Time(_time));
};
if (_body.startsWith("SENSORS SET:")) { 
anywheresoftware.b4a.keywords.Common.DoEvents();
mostCurrent._others._logmessage(processBA,"Device "+mostCurrent._main._devicename+" sensors setup OK");
mostCurrent._others._notifyuser(processBA,"Device "+mostCurrent._main._devicename+" sensors setup OK",anywheresoftware.b4a.keywords.Common.False);
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._gsmsensors.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
// CallSubNew runs Activity_Resume immediately, unlike the queued CallSubDelayed calls elsewhere.
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._gsmsensors.getObject()),"Activity_Resume");
 };
 };
if (_body.startsWith("ALARMS CLEARED")) { 
// SaveDeviceSetup is only queued, while Close on the next line runs immediately, so Close executes
// before the save.
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._gsmsensors.getObject()),"SaveDeviceSetup");
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._gsmsensors.getObject()),"Close");
anywheresoftware.b4a.keywords.Common.DoEvents();
mostCurrent._others._logmessage(processBA,"Device "+mostCurrent._main._devicename+" : sensors alarms were reset OK.");
mostCurrent._others._notifyuser(processBA,"Device "+mostCurrent._main._devicename+" : sensors alarms were reset OK.",anywheresoftware.b4a.keywords.Common.False);
 };
_parts = new String[(int) (0)];
java.util.Arrays.fill(_parts,"");
// Comma-space separated parts feed both the socket-state parsing and the TEMP lookup below.
_parts = anywheresoftware.b4a.keywords.Common.Regex.Split(", ",_body);
if (_body.contains("SOCKETS: ")) { 
_ssparts = new String[(int) (0)];
java.util.Arrays.fill(_ssparts,"");
_ssparts = anywheresoftware.b4a.keywords.Common.Regex.Split(" ",_parts[(int) (0)]);
// socket states follow the first two words
for (_i = 2 ; _i <= _ssparts.length-1; _i++) {
// Example: "STATUS SOCKETS: ON OFF ON, TEMP +23C OK" has first part words {STATUS, SOCKETS:, ON,
// OFF, ON}, giving socket 0 = 1, socket 1 = 0 and socket 2 = 1. Any word other than "ON" counts as
// 0.
_sockstate = _ssparts[_i].equals("ON") ? 1 : 0;
_senssocketnumber = (int) (_i-2);
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET s = '"+BA.NumberToString(_sockstate)+"' WHERE id = '"+_deviceid+"' AND idx = '"+BA.NumberToString(_senssocketnumber)+"'");
// When this device and socket are the one shown on the widget, the widget's cached state is
// updated too, and the widget is redrawn if its receiver is running.
if (mostCurrent._inetsrv._widgetdata.widgDevice.id==Double.parseDouble(_deviceid)) { 
anywheresoftware.b4a.keywords.Common.LogImpl("113631650","CurID="+_deviceid,0);
if (_senssocketnumber==mostCurrent._inetsrv._widgetdata.widgIdx) { 
mostCurrent._inetsrv._widgetdata.widgSocket.S = BA.NumberToString(_sockstate);
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._widg_receiver.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._others._update_widget(processBA);
anywheresoftware.b4a.keywords.Common.LogImpl("113631656","sms toggled: Update_Widget",0);
 };
 };
 };
 };
 };
if (_body.contains("TERM-SENSOR OUT")) { 
_alarmactive = anywheresoftware.b4a.keywords.Common.True;
_get_deviceprop(_deviceid);
_str = "WARNING: temperature sensor problem ! Device: "+mostCurrent._main._devicename;
mostCurrent._others._logmessage(processBA,_str);
mostCurrent._others._notifyuser(processBA,_str,anywheresoftware.b4a.keywords.Common.True);
mostCurrent._others._showalert(processBA,_str,anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.True,(Object)(mostCurrent._device.getObject()));
 };
// "LOCKER ALARM/OK" set the sensor state column s, unlike "LOCKER ON/OFF" above, which set
// enabled.
if (_body.contains("LOCKER ALARM")) { 
_alarmactive = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._starter._database.ExecNonQuery("UPDATE gsmsensors SET s = '"+BA.NumberToString(1)+"' WHERE id = '"+_deviceid+"' AND idx = '1'");
_get_deviceprop(_deviceid);
_str = "WARNING: LOCKER has been alarmed ! Device: "+mostCurrent._main._devicename;
mostCurrent._others._logmessage(processBA,_str);
mostCurrent._others._notifyuser(processBA,_str,anywheresoftware.b4a.keywords.Common.True);
mostCurrent._others._showalert(processBA,_str,anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.True,(Object)(mostCurrent._device.getObject()));
 }else if(_body.contains("LOCKER OK")) { 
mostCurrent._starter._database.ExecNonQuery("UPDATE gsmsensors SET s = '"+BA.NumberToString(0)+"' WHERE id = '"+_deviceid+"' AND idx = '1'");
 };
if (_body.contains("WATER ALARM")) { 
mostCurrent._starter._database.ExecNonQuery("UPDATE gsmsensors SET s = '"+BA.NumberToString(1)+"' WHERE id = '"+_deviceid+"' AND idx = '2'");
_get_deviceprop(_deviceid);
_str = "WARNING: WATER has been alarmed ! Device: "+mostCurrent._main._devicename;
_alarmactive = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._others._logmessage(processBA,_str);
mostCurrent._others._notifyuser(processBA,_str,anywheresoftware.b4a.keywords.Common.True);
mostCurrent._others._showalert(processBA,_str,anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.True,(Object)(mostCurrent._device.getObject()));
 }else if(_body.contains("WATER OK")) { 
mostCurrent._starter._database.ExecNonQuery("UPDATE gsmsensors SET s = '"+BA.NumberToString(0)+"' WHERE id = '"+_deviceid+"' AND idx = '2'");
 };
// Example: a part "TEMP +23C OK" yields "+23C OK", then "+23", which is stored as 23 for idx 0.
// "TEMP -15C ALARM" yields -15 and raises a temperature alarm. A part like "TEMP ON" has neither
// suffix and stores nothing.
_temp = _extractfromarray(_parts,"TEMP ",(int) (1));
if (!_temp.equals("")) { 
_s = _extractvalue(_temp,"C OK",(int) (0));
if (!_s.equals("")) { 
// Converting through double and casting truncates, so "+23.6" would be stored as 23.
_n = (int)(Double.parseDouble(_s));
mostCurrent._starter._database.ExecNonQuery("UPDATE gsmsensors SET s = '"+BA.NumberToString(_n)+"' WHERE id = '"+_deviceid+"' AND idx = '0'");
 }else {
_s = _extractvalue(_temp,"C ALARM",(int) (0));
if (!_s.equals("")) { 
_n = (int)(Double.parseDouble(_s.replace("+","")));
mostCurrent._starter._database.ExecNonQuery("UPDATE gsmsensors SET s = '"+BA.NumberToString(_n)+"' WHERE id = '"+_deviceid+"' AND idx = '0'");
_str = "WARNING: temperature is out the limits ! "+BA.NumberToString(_n)+" \u00b0C of ''"+mostCurrent._main._devicename+"''";
_alarmactive = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._others._logmessage(processBA,_str);
mostCurrent._others._notifyuser(processBA,_str,anywheresoftware.b4a.keywords.Common.True);
mostCurrent._others._showalert(processBA,_str,anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.True,(Object)(mostCurrent._device.getObject()));
 };
 };
 };
// NO POWER records state 1 on idx 4 and raises an alarm. POWER OK checks the previous state: no
// row only logs, "1" announces that power came back and clears _alarmactive, and "0" stays silent.
// Every POWER OK then resets the state to 0.
if (_body.contains("NO POWER")) { 
mostCurrent._starter._database.ExecNonQuery("UPDATE gsmsensors SET s = '1' WHERE id = '"+_deviceid+"' AND idx = '4'");
_get_deviceprop(_deviceid);
_str = "WARNING: 220 VAC has disappeared ! Device: "+mostCurrent._main._devicename;
_alarmactive = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._others._logmessage(processBA,_str);
mostCurrent._others._notifyuser(processBA,_str,anywheresoftware.b4a.keywords.Common.True);
mostCurrent._others._showalert(processBA,_str,anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.True,(Object)(mostCurrent._device.getObject()));
 }else if(_body.contains("POWER OK")) { 
_s = mostCurrent._starter._database.ExecQuerySingleResult("SELECT s FROM gsmsensors WHERE id = '"+_deviceid+"' AND idx = '4'");
if (_s== null) { 
_str = "INFO: 220 VAC is OK. Device: "+mostCurrent._main._devicename;
mostCurrent._others._logmessage(processBA,_str);
 }else if(_s.equals("1")) { 
_get_deviceprop(_deviceid);
_str = "INFO: 220 VAC has appeared. Device: "+mostCurrent._main._devicename;
_alarmactive = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._others._logmessage(processBA,_str);
mostCurrent._others._notifyuser(processBA,_str,anywheresoftware.b4a.keywords.Common.True);
mostCurrent._others._showalert(processBA,_str,anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.True,(Object)(mostCurrent._device.getObject()));
 };
mostCurrent._starter._database.ExecNonQuery("UPDATE gsmsensors SET s = '"+BA.NumberToString(0)+"' WHERE id = '"+_deviceid+"' AND idx = '4'");
 };
// The same warning is sent twice, the device screen is started only if it is paused, and the
// gsmsensors screen is started unconditionally.
if (_body.contains("TIMED OUT")) { 
_alarmactive = anywheresoftware.b4a.keywords.Common.True;
_get_deviceprop(_deviceid);
mostCurrent._others._notifyuser(processBA,"WARNING: device has recovered the power supply - set up device's time",anywheresoftware.b4a.keywords.Common.True);
mostCurrent._others._notifyuser(processBA,"WARNING: device has recovered the power supply - set up device's time",anywheresoftware.b4a.keywords.Common.True);
mostCurrent._others._logmessage(processBA,"WARNING: device has recovered the power supply - set up device's time: "+mostCurrent._main._devicename);
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._device.getObject()))==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._device.getObject()));
 };
anywheresoftware.b4a.keywords.Common.DoEvents();
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._gsmsensors.getObject()));
 };
anywheresoftware.b4a.keywords.Common.DoEvents();
if (_body.contains("STATUS SOCKETS: ")) { 
mostCurrent._others._logmessage(processBA,"Device '"+mostCurrent._main._devicename+"' status got OK: "+_body);
mostCurrent._others._notifyuser(processBA,"Device '"+mostCurrent._main._devicename+"' status got OK: "+_body,anywheresoftware.b4a.keywords.Common.True);
 };
// Called for every known-device message, whatever its content.
mostCurrent._others._refreshstatus(processBA);
if (_body.startsWith("SWITCH SOCKETS: ")) { 
mostCurrent._others._logmessage(processBA,"Device '"+mostCurrent._main._devicename+"' sockets were switched OK: "+_body);
mostCurrent._others._notifyuser(processBA,"Device '"+mostCurrent._main._devicename+"' sockets were switched OK: "+_body,anywheresoftware.b4a.keywords.Common.True);
 };
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._device.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._device.getObject()),"Activity_Resume");
 };
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._gsmsensors.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._gsmsensors.getObject()),"Activity_Resume");
 };
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._main.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._main.getObject()),"Activity_Resume");
 };
if (_body.startsWith("TIME SCHEDULE CLEARED")) { 
mostCurrent._others._logmessage(processBA,"Device '"+mostCurrent._main._devicename+"' schedule was cleared OK: "+_body);
mostCurrent._others._notifyuser(processBA,"Device '"+mostCurrent._main._devicename+"' schedule was cleared OK: "+_body,anywheresoftware.b4a.keywords.Common.True);
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._schedule.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._schedule.getObject()),"Activity_Resume");
 };
 };
// The first two characters select a schedule reply: "30" means a schedule was set and "32" means
// one was downloaded. The socket's existing schedule rows are deleted before the entries are
// reinserted.
if (_body.startsWith("30") || _body.startsWith("32")) { 
// the socket number is in the last two characters
_n = (int)(Double.parseDouble(_body.substring((int) (_body.length()-2),_body.length())));
mostCurrent._starter._database.ExecNonQuery("DELETE FROM schedule WHERE id = '"+_deviceid+"' AND socket = '"+BA.NumberToString(_n)+"'");
_loop = 0;
_i2 = (int) (2);
// each entry: 2-char action code followed by an 8-char date/time, "E5" ends the list
for (_i = 0 ; _i <= 200; _i++) {
_nextpos = _i2+2;
_s = _body.substring(_i2,_nextpos);
if (_s.toLowerCase().contains("e5")) { 
_i2 = _nextpos;
break;
 };
_act = (long)(Double.parseDouble(_s));
if (_act==0L || _act==1L) { 
_loop = 0;
 }else if(_act==2L) { 
_act = 0L;
_loop = 1;
 }else if(_act==3L) { 
_act = 1L;
_loop = 1;
 };
// Example: "30" + "01" + 8 chars + "02" + 8 chars + "E5" + 8 chars + "01" stores idx 0 (s 1, loop
// 0) and idx 1 (s 0, loop 1) for socket 1. The 8 characters after "E5" are parsed and stored in
// sockets.loop.
_i2 = _i2+10;
_schedts = mostCurrent._others._parsedatetime(processBA,_body.substring(_nextpos,_i2));
mostCurrent._starter._database.ExecNonQuery("INSERT INTO schedule (id,idx,socket,datetime,loop,s) VALUES ('"+_deviceid+"','"+BA.NumberToString(_i)+"','"+BA.NumberToString(_n)+"','"+BA.NumberToString(_schedts)+"','"+BA.NumberToString(_loop)+"','"+BA.NumberToString(_act)+"')");
 };
// Once the loop has ended, _i2 points just past "E5", so the next 8 characters are the timestamp
// saved in the socket row.
_schedts = mostCurrent._others._parsedatetime(processBA,_body.substring(_i2,_i2+8));
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET loop = '"+BA.NumberToString(_schedts)+"' WHERE id = '"+_deviceid+"' AND idx ='"+BA.NumberToString(_n)+"'");
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._schedule.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._schedule.getObject()),"Activity_Resume");
 };
if (_body.startsWith("30")) { 
mostCurrent._others._logmessage(processBA,"Device '"+mostCurrent._main._devicename+"' schedule for socket "+BA.NumberToString(_n)+" was set OK: "+_body);
mostCurrent._others._notifyuser(processBA,"Device '"+mostCurrent._main._devicename+"' schedule for socket "+BA.NumberToString(_n)+" was set OK: "+_body,anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._schedule.getObject()),"Close");
 }else if(_body.startsWith("32")) { 
mostCurrent._others._logmessage(processBA,"Device '"+mostCurrent._main._devicename+"' schedule for socket "+BA.NumberToString(_n)+" was downloaded OK: "+_body);
mostCurrent._others._notifyuser(processBA,"Device '"+mostCurrent._main._devicename+"' schedule for socket "+BA.NumberToString(_n)+" was downloaded OK: "+_body,anywheresoftware.b4a.keywords.Common.True);
 };
 };
// A "50" reply only queues SaveDeviceSetup on sensorevents and reports success; it writes nothing
// to the database here.
if (_body.startsWith("50")) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._sensorevents.getObject()),"SaveDeviceSetup");
anywheresoftware.b4a.keywords.Common.DoEvents();
mostCurrent._others._logmessage(processBA,"Device "+mostCurrent._main._devicename+" : sensors events were set OK.");
mostCurrent._others._notifyuser(processBA,"Device "+mostCurrent._main._devicename+" : sensors events were set OK.",anywheresoftware.b4a.keywords.Common.False);
 };
if (_body.startsWith("SENSORS SCHEDULE CLEARED")) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._sensorevents.getObject()),"Activity_Resume");
anywheresoftware.b4a.keywords.Common.DoEvents();
mostCurrent._others._logmessage(processBA,"Device "+mostCurrent._main._devicename+" : sensors events were reset OK.");
mostCurrent._others._notifyuser(processBA,"Device "+mostCurrent._main._devicename+" : sensors events were reset OK.",anywheresoftware.b4a.keywords.Common.False);
 };
// A "52" reply is fixed-width: [2,4) socket, [4,6) eventtenabled (nonzero is true), [6,8) eventts,
// and [8,12) and [12,16) eventtmin and eventtmax, each with an optional leading '+'. Then [16,18)
// eventnccenabled, [18,20) eventnccs, [20,22) eventnocenabled and [22,24) eventnocs. A body
// shorter than 24 characters throws and ends in the catch.
if (_body.startsWith("52")) { 
_n = (int)(Double.parseDouble(_body.substring((int) (2),(int) (4))));
_enabled = (long)(Double.parseDouble(_body.substring((int) (4),(int) (6))))!=0L;
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventtenabled = '"+BA.ObjectToString(_enabled)+"' WHERE id = '"+_deviceid+"' AND idx = '"+BA.NumberToString(_n)+"'");
_n3 = (long)(Double.parseDouble(_body.substring((int) (6),(int) (8))));
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventts = '"+BA.NumberToString(_n3)+"' WHERE id = '"+_deviceid+"' AND idx = '"+BA.NumberToString(_n)+"'");
// Example: "+020" at [8,12) has '+' at 8, so only "020" is parsed, giving 20. "-005" keeps its
// sign and parses to -5.
_n3 = (long)(_body.substring((int) (8),(int) (9)).equals("+") ? Double.parseDouble(_body.substring((int) (9),(int) (12))) : Double.parseDouble(_body.substring((int) (8),(int) (12))));
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventtmin = '"+BA.NumberToString(_n3)+"' WHERE id = '"+_deviceid+"' AND idx = '"+BA.NumberToString(_n)+"'");
_n3 = (long)(_body.substring((int) (12),(int) (13)).equals("+") ? Double.parseDouble(_body.substring((int) (13),(int) (16))) : Double.parseDouble(_body.substring((int) (12),(int) (16))));
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventtmax = '"+BA.NumberToString(_n3)+"' WHERE id = '"+_deviceid+"' AND idx = '"+BA.NumberToString(_n)+"'");
_enabled = (long)(Double.parseDouble(_body.substring((int) (16),(int) (18))))!=0L;
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventnccenabled = '"+BA.ObjectToString(_enabled)+"' WHERE id = '"+_deviceid+"' AND idx = '"+BA.NumberToString(_n)+"'");
_n3 = (long)(Double.parseDouble(_body.substring((int) (18),(int) (20))));
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventnccs = '"+BA.NumberToString(_n3)+"' WHERE id = '"+_deviceid+"' AND idx = '"+BA.NumberToString(_n)+"'");
_enabled = (long)(Double.parseDouble(_body.substring((int) (20),(int) (22))))!=0L;
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventnocenabled = '"+BA.ObjectToString(_enabled)+"' WHERE id = '"+_deviceid+"' AND idx = '"+BA.NumberToString(_n)+"'");
_n3 = (long)(Double.parseDouble(_body.substring((int) (22),(int) (24))));
mostCurrent._starter._database.ExecNonQuery("UPDATE sockets SET eventnocs = '"+BA.NumberToString(_n3)+"' WHERE id = '"+_deviceid+"' AND idx = '"+BA.NumberToString(_n)+"'");
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._sensorevents.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._sensorevents.getObject()),"Activity_Resume");
 };
mostCurrent._others._logmessage(processBA,"Device '"+mostCurrent._main._devicename+"' events were downloaded OK: "+_body);
mostCurrent._others._notifyuser(processBA,"Device '"+mostCurrent._main._devicename+"' events were downloaded OK: "+_body,anywheresoftware.b4a.keywords.Common.True);
 };
// Runs only after all branches, so a message carrying several alarms flushes them in one call.
if (_alarmactive==anywheresoftware.b4a.keywords.Common.True) { 
mostCurrent._others._flushalerts(processBA);
 };
 } 
       catch (Exception e527) {
			// A parse error is logged with the device id, trimmed sender and body. Execution still
			// reaches the dialog hide and returns true, so a known device's message is always
			// reported as handled.
			processBA.setLastException(e527);
mostCurrent._others._notifyuser(processBA,"Error parsing SMS, see the log.",anywheresoftware.b4a.keywords.Common.True);
mostCurrent._others._logmessage(processBA,"Error parsing SMS, see the log."+"id: "+_deviceid+"; tel: "+_remotetel+"; "+_body);
 };
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
return anywheresoftware.b4a.keywords.Common.True;
 };
// Reached only for unknown senders: an 8-character body that starts with the prefix plus the
// current GSM device password counts as a registration reply. It is accepted only while the
// gsmdevice activity is running; otherwise it falls through to the unknown-number log below.
if (_body.length()==8 && _body.startsWith(_devicesmsprefix+mostCurrent._gsmdevice._devicepassword) && _knowndevice==anywheresoftware.b4a.keywords.Common.False) { 
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._gsmdevice.getObject()))==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._gsmdevice._devicepassword = "";
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._gsmdevice.getObject()),"Close");
mostCurrent._others._logmessage(processBA,"Device "+mostCurrent._main._devicename+" was registered OK");
mostCurrent._others._notifyuser(processBA,"Device "+mostCurrent._main._devicename+" was registered OK",anywheresoftware.b4a.keywords.Common.False);
return anywheresoftware.b4a.keywords.Common.True;
 };
 }else if(mostCurrent._gsmdevice._devicepassword.equals("") || !_body.contains(mostCurrent._gsmdevice._devicepassword)) { 
return anywheresoftware.b4a.keywords.Common.False;
 };
// Reached when an unknown sender's body contains the password but is not a valid registration
// reply; the SMS is logged and notified as unknown, and false is returned.
_str = "SMS from unknown number "+_remotetel+" and wrong body format: "+_body;
mostCurrent._others._logmessage(processBA,_str);
mostCurrent._others._notifyuser(processBA,_str,anywheresoftware.b4a.keywords.Common.True);
return anywheresoftware.b4a.keywords.Common.False;
}
/**
 * Sends at most one pending SMS per 1500 ms tick and disables the timer once the map is empty. For
 * example, three queued texts go out on three ticks, and the fourth tick stops the timer.
 */
public static String  _smspooltimer_tick() throws Exception{
String _text = "";
if (_pendingsms.getSize()==0) { 
_smspooltimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
 };
_text = BA.ObjectToString(_pendingsms.GetValueAt((int) (0)));
// Entries with an empty text, or any entry while main has no device address, are dropped without
// sending, so one bad entry cannot block the queue.
if (mostCurrent._main._deviceaddress.equals("") || _text.equals("")) { 
_pendingsms.Remove(_pendingsms.GetKeyAt((int) (0)));
 }else {
// The send is queued through CallSubDelayed3 and the entry is removed right away, so the removal
// does not wait for the send's result.
anywheresoftware.b4a.keywords.Common.CallSubDelayed3(processBA,smservice.getObject(),"Send_SMS",(Object)(mostCurrent._main._deviceaddress),(Object)(_text));
_pendingsms.Remove(_pendingsms.GetKeyAt((int) (0)));
 };
return "";
}
}
