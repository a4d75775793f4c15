/*
 * Runs as an Android background service that keeps a local SQLite database in step with a remote
 * server of switchable sockets and meters, and tracks socket switches. On create it posts a
 * foreground notification, opens or creates the database, and creates two timers. Each SyncTimer
 * tick sends a DeviceInfo SOAP request. A finished httpjob reaches JobDone, which streams the XML
 * reply through the Parser_StartElement and Parser_EndElement callbacks; these write devices,
 * sockets, measures and schedules and set shared flags. After an on or off answer, WaitTimer
 * re-polls once a second to confirm the switch. All handlers share static fields, so _requesturl,
 * _errormessage and the scratch records must describe the reply currently being parsed.
 */
package zalravik.energeniepowermanager;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.B4AApplication;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.RuntimePermissions;
import anywheresoftware.b4a.objects.SaxParser;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.sql.SQL;

import java.lang.reflect.Method;

public class inetsrv extends Service {

	/**
	 * The live service instance, set in onCreate and cleared in onDestroy. The static handlers
	 * reach every other module through it, so they fail with a null pointer if they run while no
	 * instance exists.
	 */
	static inetsrv mostCurrent;
	/**
	 * Process-wide runtime context. It is created by the first instance in a process and reused by
	 * later instances, and every raiseEvent and helper call below passes it.
	 */
	public static BA processBA;
	private ServiceHelper _service;
    /**
     * Gives the class object that CallSubDelayed, StartService and the job and SOAP initializers
     * use to route calls back to this service.
     */
    public static Class<?> getObject() {
		return inetsrv.class;
	}
    @Override
	public void onCreate() {
    	super.onCreate();
        mostCurrent = this;
    	// Process-level setup runs only once per process; a service recreated later skips it and
    	// keeps the loaded handler table.
    	if (processBA == null) {
    		processBA = new BA(this, null, null, "zalravik.energeniepowermanager", "zalravik.energeniepowermanager.inetsrv");
    		if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
		    }
            try {
                // Calls the main module's initializeProcessGlobals by reflection before any event
                // is raised. Any failure aborts creation as a RuntimeException.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Fills processBA.htSubs from this class's methods; handleStart looks up service_start
            // in that table.
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        // A new helper is bound to each instance, because the foreground calls in _service_create
        // and _service_destroy go through mostCurrent._service.
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "zalravik.energeniepowermanager.inetsrv", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // service_create is raised here only when the starter helper allows it. Otherwise it is
        // raised later from the queued runnable in onStartCommand, just before service_start.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (inetsrv) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }
		@Override
		public void onStart(Intent intent, int startId) {
			// Forwards the legacy start callback with zero flags and a zero start id.
			onStartCommand(intent, 0, 0);
        }
        @Override
        public int onStartCommand(final Intent intent, int flags, int startId) {
        	// If the starter helper can run the start now, it calls handleStart through the
        	// runnable. Otherwise the start is queued until the wait ends, and the queued code
        	// first raises service_create, then service_start, then removes the wait.
        	if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
                public void run() {
                    handleStart(intent);
                }}))
				;
			else {
				ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
					public void run() {
                        processBA.setActivityPaused(false);
                        BA.LogInfo("** Service (inetsrv) Create **");
                        processBA.raiseEvent(null, "service_create");
						handleStart(intent);
                        ServiceHelper.StarterHelper.removeWaitForLayout();
					}
				});
			}
            processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
			
			// The system will not recreate this service on its own after killing it; only a new
			// start request brings it back.
			return android.app.Service.START_NOT_STICKY;
        }
        @Override
        public void onTaskRemoved(Intent rootIntent) {
            super.onTaskRemoved(rootIntent);

        }
        /**
         * Passes the start intent wrapped in an IntentWrapper only when the service_start handler
         * declares a parameter, as _service_start does. If no handler is registered, nothing runs.
         */
        private void handleStart(Intent intent) {
        	BA.LogInfo("** Service (inetsrv) Start **");
        	Method startEvent = processBA.htSubs.get("service_start");
        	if (startEvent != null) {
        		if (startEvent.getParameterTypes().length > 0) {
        			IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
        			processBA.raiseEvent(null, "service_start", iw);
        		}
        		else {
        			processBA.raiseEvent(null, "service_start");
        		}
        	}
        }
    
    @Override
	public void onTimeout(int startId) {
    	// Passes the start id to any service_timeout handler, inside a Map under the key StartId.
    	BA.LogInfo("** Service (inetsrv) Timeout **");
        Map params = new Map();
        params.Initialize();
        params.Put("StartId", startId);
        processBA.raiseEvent(null, "service_timeout", params);
	}
		   
    @Override
	public void onDestroy() {
        super.onDestroy();
        // service_destroy is raised before the service and mostCurrent are cleared, so
        // _service_destroy can still reach mostCurrent._service and the logs module.
        BA.LogInfo("** Service (inetsrv) Destroy **");
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; clients can only start the service.
		return null;
	}

public Common __c = null;
/**
 * The reply parser is given the event prefix "Parser" in JobDone, which is why its element events
 * arrive in _parser_startelement and _parser_endelement.
 */
public static SaxParser _xmlparser = null;
/**
 * Built in SyncTimer_Tick. The parser callbacks decide what a reply means only by testing
 * substrings of it, such as "&op=info", "&op=on&" and "Schedule".
 */
public static String _requesturl = "";
/**
 * Drives the periodic sync. Its interval comes from main._syncinterval, in milliseconds.
 */
public static Timer _synctimer = null;
/**
 * Ticks every 1000 ms while a switch is being confirmed; see WaitTimer_Tick.
 */
public static Timer _waittimer = null;
/**
 * True from the start of a sync until an answer, html or body closing tag is seen.
 */
public static boolean _syncing = false;
public static SQL.CursorWrapper _cursor = null;
public static NotificationWrapper _notification = null;
/**
 * Holds the server's error text for the current reply. SyncTimer_Tick clears it before each
 * request, and JobDone reports it whenever it is not empty.
 */
public static String _errormessage = "";
public static String _servertime = "";
public static String _lastts = "";
/**
 * These three scratch records are reused for each element and cleared by Initialize. _devicedata
 * keeps the current manager or meter while its child socket and measure elements are read.
 */
public static inetsrv._devicedata _devicedata = null;
public static inetsrv._socketdata _socketdata = null;
public static inetsrv._measuredata _measuredata = null;
/**
 * Zero-based position of a socket within the current manager. It is reset at each manager and
 * stored in the idx column.
 */
public static int _socketindex = 0;
/**
 * Zero-based position of a measure within the current meter. It is reset at each meter.
 */
public static int _measureindex = 0;
/**
 * Its job name is checked for "Auto" during socket confirmation. SyncTimer_Tick names it
 * "AutoSync".
 */
public static httpjob _httpjob = null;
public static String _db_dir = "";
/**
 * Filled at process start from main.xorDecode.
 */
public static String _db_filename = "";
/**
 * 0 until opened, 1 when opened from the external safe directory, 2 when opened from internal
 * storage; _db_start reads it to close a previous open.
 */
public static int _db_opened = 0;
/**
 * Set when the database file was just copied from the assets; _db_start consumes it.
 */
public static boolean _newdatabase = false;
/**
 * Set by an on or off answer. It is cleared when a state change is seen or when the wait steps run
 * out.
 */
public static boolean _switchrequested = false;
/**
 * The socket shown on the widget. Each incoming socket state is compared with its stored state.
 */
public static inetsrv._widgetdata _widgetdata = null;
/**
 * WaitTimer step counter; it goes from 0 to 4.
 */
public static int _statecount = 0;
/**
 * Set when a reply shows that the watched socket changed state.
 */
public static boolean _switched = false;
public static RuntimePermissions _runtimepermissions = null;
public zalravik.energeniepowermanager.main _main = null;
public zalravik.energeniepowermanager.device _device = null;
public zalravik.energeniepowermanager.others _others = null;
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
public static String  _db_start() throws Exception{
// A positive _db_opened means an earlier call opened the starter database, so that database is
// closed before it is reopened.
if (_db_opened>0) { 
mostCurrent._starter._database.Close();
_db_opened = 0;
 };
// Defaults to the external safe directory; the branches below may switch to internal storage.
_db_dir = _runtimepermissions.GetSafeDirDefaultExternal("");
try { //Write to external storage when it is writable
if (anywheresoftware.b4a.keywords.Common.File.getExternalWritable()==anywheresoftware.b4a.keywords.Common.True) { 
if (anywheresoftware.b4a.keywords.Common.File.Exists(_runtimepermissions.GetSafeDirDefaultExternal(""),_db_filename)==anywheresoftware.b4a.keywords.Common.False) { 
// The file exists only in internal storage, so it is moved outward by a copy followed by a delete.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_db_filename)) { 
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_db_filename,_runtimepermissions.GetSafeDirDefaultExternal(""),_db_filename);
if (anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_db_filename)) { 
}else {
mostCurrent._others._showtoast(processBA,"Cannot delete internal memory's DB after moving to SD",anywheresoftware.b4a.keywords.Common.True);
// Returns without opening anything when the internal copy cannot be deleted, so _db_opened stays
// 0.
if (true) return "";
 };
 }else {
// Neither location has the file, so a fresh copy from the assets goes to external storage and is
// flagged as new.
_db_dir = _runtimepermissions.GetSafeDirDefaultExternal("");
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),_db_filename,_db_dir,_db_filename);
_newdatabase = anywheresoftware.b4a.keywords.Common.True;
 };
 }else {
_db_dir = _runtimepermissions.GetSafeDirDefaultExternal("");
 };
 }else { 
// Storage is not writable: any open database is closed, and the internal directory is used, with
// an asset copy made if the file is missing.
if (mostCurrent._starter._database.IsInitialized()) {
mostCurrent._starter._database.Close();};
_db_dir = anywheresoftware.b4a.keywords.Common.File.getDirInternal();
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_db_filename)==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),_db_filename,_db_dir,_db_filename);
_newdatabase = anywheresoftware.b4a.keywords.Common.True;
 };
 };
 } 
       catch (Exception e39) {
			processBA.setLastException(e39);
// Any failure above falls back to internal storage, copying the asset file if it is absent. This
// path sets _newdatabase in every case.
_db_dir = anywheresoftware.b4a.keywords.Common.File.getDirInternal();
if (anywheresoftware.b4a.keywords.Common.File.Exists(_db_dir,_db_filename)==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),_db_filename,_db_dir,_db_filename);
 };
_newdatabase = anywheresoftware.b4a.keywords.Common.True;
 };
// The file must exist by this point, because it is opened with creation turned off.
mostCurrent._starter._database.Initialize(_db_dir,_db_filename,anywheresoftware.b4a.keywords.Common.False);
// Records where the file was opened, so the next call knows to close it first.
if (_db_dir.equals(_runtimepermissions.GetSafeDirDefaultExternal(""))) { 
_db_opened = (int) (1);
 }else if(_db_dir.equals(anywheresoftware.b4a.keywords.Common.File.getDirInternal())) { 
_db_opened = (int) (2);
 };
// A fresh asset copy counts as a new user. main._startup is set so that _service_start loads
// startup data on its next run, and the synchronization table is emptied.
if (_newdatabase) { 
_newdatabase = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.LogImpl("","DB inited !",0);
mostCurrent._others._logmessage(processBA,"New user, new database");
mostCurrent._main._startup = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._starter._database.ExecNonQuery("DELETE FROM synchronization");
 };
return "";
}
public static String  _init_db() throws Exception{
// Closes the database, deletes the file from both locations, and queues Service_Start with a Null
// intent so the service restarts its setup.
mostCurrent._starter._database.Close();
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_db_filename);
anywheresoftware.b4a.keywords.Common.File.Delete(_runtimepermissions.GetSafeDirDefaultExternal(""),_db_filename);
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,getObject(),"Service_Start",(Object)(anywheresoftware.b4a.keywords.Common.Null));
return "";
}
public static String  _jobdone(httpjob _job) throws Exception{
File.TextReaderWrapper _textreader = null;
String _errmessage = "";
// On success the body is logged and then read as UTF-8 XML. During this read the parser callbacks
// fill the tables and _errormessage.
if (_job._success) { 
anywheresoftware.b4a.keywords.Common.LogImpl("",_job._jobname+"="+_job._getstring(),0);
_textreader = new File.TextReaderWrapper();
_textreader.Initialize2((java.io.InputStream)(_job._getinputstream().getObject()),"UTF8");
try {
_xmlparser.Parse2((java.io.Reader)(_textreader.getObject()),"Parser");
 } 
       catch (Exception e7) {
			processBA.setLastException(e7);
// A parse failure is reported right here with a local message. It does not touch _errormessage, so
// the shared warning block below reports only server or connection errors.
_errmessage = "XML-parsing error, please, inform application developers, if error is being repeated: "+_job._jobname;
mostCurrent._others._showstatus(processBA,_errmessage,anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.True,mostCurrent._status.getObject());
mostCurrent._others._logmessage(processBA,_errmessage);
mostCurrent._others._showtoast(processBA,_errmessage,anywheresoftware.b4a.keywords.Common.True);
mostCurrent._others._logerror(processBA,_errmessage,"","");
 };
 }else {
// A failed job turns its HTTP error into the shared message, for example "No internet or server
// connection ! (timeout)".
_errormessage = "No internet or server connection ! ("+_job._errormessage+")";
 };
if (_errormessage.equals("")==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
// If the server denies access to the device and Settings is showing, Settings is closed, the user
// is told to add devices, and main's Tip_ForLANdevice is queued. Any other error becomes a warning
// toast.
if (_errormessage.toLowerCase().contains("access is denied to this device")) { 
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,mostCurrent._settings.getObject())==anywheresoftware.b4a.keywords.Common.False) {
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,mostCurrent._settings.getObject(),"Close");
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Add devices to the account"),anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,mostCurrent._main.getObject(),"Tip_ForLANdevice");
 };
 }else {
mostCurrent._others._showtoast(processBA,"WARNING: "+_errormessage,anywheresoftware.b4a.keywords.Common.True);
 };
// Every error, whatever its kind, also goes to main's status line and to the log.
mostCurrent._others._showstatus(processBA,_errormessage,anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.False,mostCurrent._main.getObject());
mostCurrent._others._logmessage(processBA,"WARNING: "+_errormessage);
 };
// The job is released and the sync marked done whatever the outcome. The timer is then made sure
// to be running, so polling continues after failures too.
_job._release();
mostCurrent._others._onsyncdone(processBA);
if (_synctimer.getEnabled()==anywheresoftware.b4a.keywords.Common.False) { 
_synctimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);};
return "";
}
public static String  _parser_endelement(String _uri,String _name,StringBuilderWrapper _text) throws Exception{
String _message = "";
// Non-empty element text is appended after trimming both parts, so an attribute message set in
// StartElement and the body text are joined. For example, "Denied" followed by the text " bad id "
// gives "Deniedbad id".
if (_name.equals("error") && _text.ToString().equals("")==anywheresoftware.b4a.keywords.Common.False) { 
_errormessage = _errormessage.trim()+_text.ToString().trim();
 };
// The end of an info answer reports success with the server time only when no error arrived.
// Syncing ends in either case.
if (_requesturl.contains("&op=info") && _name.equals("answer")) { 
if (_errormessage.equals("")) { 
mostCurrent._others._showstatus(processBA,"Sync OK,s.time: "+mostCurrent._others._formatservertime(processBA,_servertime),anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.False,mostCurrent._main.getObject());
mostCurrent._others._logmessage(processBA,"Sync OK,s.time: "+mostCurrent._others._formatservertime(processBA,_servertime));
 };
_syncing = anywheresoftware.b4a.keywords.Common.False;
 };
// An on or off answer starts confirmation: the step counter returns to 0 and WaitTimer begins
// ticking every second.
if (_requesturl.contains("&op=off&") && _name.equals("answer")) { 
mostCurrent._others._showstatus(processBA,"Off was requested,s.time: "+mostCurrent._others._formatservertime(processBA,_servertime),anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.False,mostCurrent._main.getObject());
_switchrequested = anywheresoftware.b4a.keywords.Common.True;
_statecount = (int) (0);
_waittimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
if (_requesturl.contains("&op=on&") && _name.equals("answer")) { 
mostCurrent._others._showstatus(processBA,"On was requested,s.time: "+mostCurrent._others._formatservertime(processBA,_servertime),anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.False,mostCurrent._main.getObject());
_switchrequested = anywheresoftware.b4a.keywords.Common.True;
_statecount = (int) (0);
_waittimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
// When no upload is running, a schedule result is shown, using "received OK" when its text is
// empty, and a visible schedule screen reloads after a Get or Delete. During an upload, each
// DeleteSchedule result queues Send_Next_Schedule, so the upload advances by one item per reply.
if (_requesturl.contains("Schedule") && _name.equals("result")) { 
if (mostCurrent._schedule._uploadinprogress==anywheresoftware.b4a.keywords.Common.False) { 
if (_errormessage.equals("")) { 
_message = "";
if (_text.ToString().trim().equals("")) { 
_message = "received OK";
 }else {
_message = _text.ToString().trim();
 };
mostCurrent._others._showstatus(processBA,"Schedule: "+_message,anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.False,mostCurrent._schedule.getObject());
mostCurrent._others._showtoast(processBA,"Schedule: "+_message,anywheresoftware.b4a.keywords.Common.True);
mostCurrent._others._logmessage(processBA,"Schedule: "+_message);
 };
if (_requesturl.contains("GetSchedule") || _requesturl.contains("DeleteSchedule")) { 
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,mostCurrent._schedule.getObject())==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,mostCurrent._schedule.getObject(),"Load_Records");
 };
 };
 }else {
if (_requesturl.contains("DeleteSchedule")) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,mostCurrent._schedule.getObject(),"Send_Next_Schedule");
 };
 };
 };
// The closing html or body tag ends the document. Syncing stops, and main reloads if it is
// showing; otherwise the device screen resumes, but only when no switch is still awaited.
if (_name.toLowerCase().equals("html") || _name.toLowerCase().equals("body")) { 
_syncing = anywheresoftware.b4a.keywords.Common.False;
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,mostCurrent._main.getObject())==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,mostCurrent._main.getObject(),"Load_Records");
 }else {
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,mostCurrent._device.getObject())==anywheresoftware.b4a.keywords.Common.False && _switchrequested==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,mostCurrent._device.getObject(),"Activity_Resume");
 };
 };
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
 };
return "";
}
public static String  _parser_startelement(String _uri,String _name,SaxParser.AttributesWrapper _attributes) throws Exception{
long _looptime = 0;
int _periodic = 0;
String _nf = "";
String _ns = "";
long _rt = 0L;
try {
// The first attribute of an error element becomes the message and replaces any earlier text.
if (_name.equals("error") && _attributes.getSize()>0) { 
_errormessage = _attributes.GetValue((int) (0));
 };
if (_requesturl.contains("&op=on") || _requesturl.contains("&op=off")) {
if (mostCurrent._device.currentSocket.equals("") == false && _errormessage.equals("")) {
mostCurrent._others._logmessage(processBA,"Socket "+mostCurrent._device.currentSocket+" switching is being executed on server.");
 };};
if (_requesturl.contains("&op=info")) { 
if (_name.equals("server")) { 
// The global date and time formats are saved and restored around reading the time attribute, so
// other code keeps its own formats.
_nf = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
_ns = anywheresoftware.b4a.keywords.Common.DateTime.getTimeFormat();
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd");
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("");
_servertime = _attributes.GetValue2("","time");
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_nf);
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat(_ns);
 };
if (_name.equals("managers")) { 
mostCurrent._others._loadmanagers(processBA);
 };
// Each manager resets the socket counter and fills _devicedata, whose id the sockets that follow
// use. Ids pass through Double.parseDouble, so "7.0" becomes 7. A failed insert is only logged.
if (_name.equals("manager")) { 
_devicedata.Initialize();
_socketindex = (int) (0);
_devicedata.name = _attributes.GetValue2("","name");
_devicedata.desc = _attributes.GetValue2("","desc");
_devicedata.id = (int)(Double.parseDouble(_attributes.GetValue2("","id")));
_devicedata.typ = (int)(Double.parseDouble(_attributes.GetValue2("","type")));
_devicedata.eip = _attributes.GetValue2("","eip");
_devicedata.iip = _attributes.GetValue2("","iip");
_devicedata.Mac = _attributes.GetValue2("","mac");
_devicedata.lts = _attributes.GetValue2("","lts");
try {
mostCurrent._starter._database.ExecNonQuery2("INSERT INTO devices (name,desc,id,type,eip,iip,mac,lts) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{_devicedata.name,_devicedata.desc,BA.NumberToString(_devicedata.id),BA.NumberToString(_devicedata.typ),_devicedata.eip,_devicedata.iip,_devicedata.Mac,_devicedata.lts}));
 } 
       catch (Exception e29) {
			processBA.setLastException(e29);
anywheresoftware.b4a.keywords.Common.LogImpl("","error inserting manager"+BA.NumberToString(_devicedata.id),0);
 };
 };
if (_name.equals("socket")) { 
_socketdata.Initialize();
_socketdata.name = _attributes.GetValue2("","name");
_socketdata.S = _attributes.GetValue2("","s");
mostCurrent._starter._database.ExecNonQuery2("INSERT INTO sockets (name,idx,id,s) VALUES (?, ?, ?, ?)",
anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{_socketdata.name,BA.NumberToString(_socketindex),BA.NumberToString(_devicedata.id),_socketdata.S}));
// Confirms a socket switched from the device screen, during automatic syncs only. currentSocket
// holds a one-based number, so "2" matches _socketindex 1. A state that differs from
// device.socketValues at that index means the switch took effect.
if (mostCurrent._device.currentSocket.equals("")==anywheresoftware.b4a.keywords.Common.False && _httpjob._jobname.contains("Auto")) { 
if (_devicedata.id==Double.parseDouble(mostCurrent._main._deviceto)) { 
if (mostCurrent._device.currentSocket.equals(BA.NumberToString(_socketindex+1)) && _errormessage.equals("")) { 
if (_socketdata.S.equals(mostCurrent._device.socketValues[_socketindex])==anywheresoftware.b4a.keywords.Common.False) { 
// On success the normal interval is restored and the target is cleared, so later syncs stop
// checking it.
_synctimer.setInterval((long) (Double.parseDouble(mostCurrent._main._syncinterval)));
_switchrequested = anywheresoftware.b4a.keywords.Common.False;
_switched = anywheresoftware.b4a.keywords.Common.True;
anywheresoftware.b4a.keywords.Common.LogImpl("","Switched OK!",0);
mostCurrent._device.currentSocket = "";
 }else {
// Unchanged: the request stays pending and sync stays enabled, so the next WaitTimer re-poll
// checks again.
_switched = anywheresoftware.b4a.keywords.Common.False;
_switchrequested = anywheresoftware.b4a.keywords.Common.True;
_synctimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.LogImpl("","Not switched yet :-(",0);
 };
anywheresoftware.b4a.keywords.Common.LogImpl("","StateCount="+BA.NumberToString(_statecount),0);
 };};
 };
// The same check for the widget's socket, where widgIdx is zero-based like _socketindex. On a
// change the widget takes the new state, is redrawn and saved, and both timers stop. When this
// parse runs inside JobDone, JobDone enables SyncTimer again afterwards.
if (_socketindex==_widgetdata.widgIdx && _devicedata.id==_widgetdata.widgDevice.id) { 
if (_socketdata.S.equals(_widgetdata.widgSocket.S)==anywheresoftware.b4a.keywords.Common.False) { 
_synctimer.setInterval((long) (Double.parseDouble(mostCurrent._main._syncinterval)));
_switchrequested = anywheresoftware.b4a.keywords.Common.False;
_switched = anywheresoftware.b4a.keywords.Common.True;
anywheresoftware.b4a.keywords.Common.LogImpl("","Switched OK!",0);
_widgetdata.widgSocket.S = _socketdata.S;
mostCurrent._others._update_widget(processBA);
mostCurrent._others._save_widget(processBA);
_synctimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_waittimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 }else {
_switched = anywheresoftware.b4a.keywords.Common.False;
_switchrequested = anywheresoftware.b4a.keywords.Common.True;
_synctimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.LogImpl("","Not switched yet :-(",0);
 };
 };
// The index moves on only after both checks, so they see the zero-based position.
_socketindex = (int) (_socketindex+1);
 };
// Before the meters arrive, all type-3 device rows and all measures are deleted, so each reply
// replaces them.
if (_name.equals("meters")) { 
mostCurrent._starter._database.ExecNonQuery("DELETE FROM devices WHERE type = 3");
mostCurrent._starter._database.ExecNonQuery("DELETE FROM measures");
 };
// A meter reuses _devicedata and resets the measure counter. It is inserted only when no device
// row already has its id.
if (_name.equals("meter")) { 
_devicedata.Initialize();
_measureindex = (int) (0);
_devicedata.name = _attributes.GetValue2("","name");
_devicedata.desc = _attributes.GetValue2("","desc");
_devicedata.id = (int)(Double.parseDouble(_attributes.GetValue2("","id")));
_devicedata.typ = (int)(Double.parseDouble(_attributes.GetValue2("","type")));
_devicedata.eip = _attributes.GetValue2("","eip");
_devicedata.iip = _attributes.GetValue2("","iip");
_devicedata.Mac = _attributes.GetValue2("","mac");
_devicedata.lts = _attributes.GetValue2("","lts");
if ((int)(Double.parseDouble(mostCurrent._starter._database.ExecQuerySingleResult2("SELECT COUNT(*) FROM devices WHERE id = ?",new String[]{BA.NumberToString(_devicedata.id)})))==0) { 
try {
mostCurrent._starter._database.ExecNonQuery2("INSERT INTO devices (name,desc,id,type,eip,iip,mac,lts) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{_devicedata.name,_devicedata.desc,BA.NumberToString(_devicedata.id),BA.NumberToString(_devicedata.typ),_devicedata.eip,_devicedata.iip,_devicedata.Mac,_devicedata.lts}));
 } 
       catch (Exception e50) {
			processBA.setLastException(e50);
anywheresoftware.b4a.keywords.Common.LogImpl("","error inserting meter"+BA.NumberToString(_devicedata.id),0);
 };
 };
 };
// Each measure is stored with its meter's id and its zero-based position.
if (_name.equals("measure")) { 
_measuredata.Initialize();
_measuredata.name = _attributes.GetValue2("","name");
_measuredata.v = _attributes.GetValue2("","v");
try {
mostCurrent._starter._database.ExecNonQuery2("INSERT INTO measures (name,idx,id,v) VALUES (?, ?, ?, ?)",
anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{_measuredata.name,BA.NumberToString(_measureindex),BA.NumberToString(_devicedata.id),_measuredata.v}));
 } 
       catch (Exception e57) {
			processBA.setLastException(e57);
anywheresoftware.b4a.keywords.Common.LogImpl("","error inserting measure"+BA.NumberToString(_devicedata.id)+"_"+_measuredata.v,0);
 };
_measureindex = (int) (_measureindex+1);
 };
 };
if (_requesturl.contains("GetSchedule") && _name.equals("schedule") && _errormessage.equals("")) { 
// LoopTime arrives in seconds and is stored in milliseconds; for example "90" becomes 90000. Any
// Periodic value other than "0" gives 1.
_looptime = (long) (Double.parseDouble(_attributes.GetValue2("","LoopTime")))*1000;
if (_attributes.GetValue2("","Periodic").equals(BA.NumberToString(0))==anywheresoftware.b4a.keywords.Common.False) { 
_periodic = (int) (1);};
mostCurrent._starter._database.ExecNonQuery2("UPDATE sockets SET loop = ? WHERE id = ? AND idx = ?",
anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{BA.NumberToString(_looptime),_attributes.GetValue2("","DeviceID"),_attributes.GetValue2("","SocketNum")}));
_nf = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
_ns = anywheresoftware.b4a.keywords.Common.DateTime.getTimeFormat();
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd HH:mm:ss");
// Only the first 19 characters are parsed, which match "yyyy-MM-dd HH:mm:ss"; a shorter value
// throws and is caught below.
anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_attributes.GetValue2("","TimeStamp").substring((int) (0),(int) (19)));
_rt = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_attributes.GetValue2("","ReleaseTime").substring((int) (0),(int) (19)));
// Only a release year after 2001 creates a schedule row; "2000-05-01 ..." is skipped. With a
// _timezoneoffset of 2, the stored time gains 7,200,000 ms.
if ((int)(Double.parseDouble(_attributes.GetValue2("","ReleaseTime").substring((int) (0),(int) (4))))>2001) { 
// the release time is shifted by the time offset in hours (3600000 ms per hour)
mostCurrent._starter._database.ExecNonQuery2("INSERT INTO schedule (id,idx,socket,datetime,loop,s) VALUES (?, ?, ?, ?, ?, ?)",
anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{_attributes.GetValue2("","DeviceID"),BA.NumberToString(0),_attributes.GetValue2("","SocketNum"),BA.NumberToString((long) (_rt+mostCurrent._others._timezoneoffset*3600000.0)),BA.NumberToString(_periodic),_attributes.GetValue2("","State")}));
 };
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_nf);
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat(_ns);
 };
 } 
       catch (Exception e83) {
			// Any error is logged with its message, and the parser moves on to the next element.
			processBA.setLastException(e83);
anywheresoftware.b4a.keywords.Common.LogImpl("","error parsing:"+anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage(),0);
mostCurrent._others._logmessage(processBA,"error parsing:"+anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage());
 };
return "";
}
public static String  _process_globals() throws Exception{
// Gives each shared static a fresh object or an empty starting value; the database file name is
// produced here.
_xmlparser = new SaxParser();
_requesturl = "";
_synctimer = new Timer();
_waittimer = new Timer();
_syncing = false;
_cursor = new SQL.CursorWrapper();
_notification = new NotificationWrapper();
_errormessage = "";
_servertime = "";
_lastts = "";
_devicedata = new inetsrv._devicedata();
_socketdata = new inetsrv._socketdata();
_measuredata = new inetsrv._measuredata();
_socketindex = 0;
_measureindex = 0;
_httpjob = new httpjob();
_db_dir = "";
_db_filename = "";
_db_filename = main.xorDecode(new byte[]{47,57,-35,-95,32,33,-45,-93,109,124,-56,-76},(int) (443058));
_db_opened = (int) (0);
_cursor = new SQL.CursorWrapper();
_newdatabase = false;
_switchrequested = false;
_widgetdata = new inetsrv._widgetdata();
_statecount = (int) (0);
_switched = false;
_runtimepermissions = new RuntimePermissions();
return "";
}
public static String  _service_create() throws Exception{
// The widget record and parser are set up before any reply can be parsed, and the foreground
// notification with id 1 is posted before the database work starts.
_widgetdata.Initialize();
_xmlparser.Initialize(processBA);
_notification.Initialize();
mostCurrent._others._initnotification(processBA);
_notification.setIcon("icon");
_notification.setVibrate(anywheresoftware.b4a.keywords.Common.False);
_notification.setSound(anywheresoftware.b4a.keywords.Common.False);
_notification.SetInfoNew(processBA,BA.ObjectToCharSequence("Power Manager:"),BA.ObjectToCharSequence("Started OK"),mostCurrent._main.getObject());
_notification.Notify((int) (1));
mostCurrent._service.StartForeground((int) (1),(Notification)(_notification.getObject()));
_db_start();
// A schema version below 2 deletes both database files, reopens from the asset copy, and then
// records version 2.
if (mostCurrent._dbutils._getdbversion(processBA,mostCurrent._starter._database)<2) { 
_init_db();
_db_start();
mostCurrent._dbutils._getdbversion(processBA,mostCurrent._starter._database);
mostCurrent._dbutils._setdbversion(processBA,mostCurrent._starter._database,(int) (2));
 };
// With no interval set, one minute (60000 ms) is stored into main, so every later parse of the
// interval succeeds.
if (mostCurrent._main._syncinterval.equals("")) { 
mostCurrent._main._syncinterval = "60000";};
// Both timers are only created here. SyncTimer is started in _service_start, and WaitTimer by an
// on or off answer.
_synctimer.Initialize(processBA,"SyncTimer",(long) (Double.parseDouble(mostCurrent._main._syncinterval)));
_waittimer.Initialize(processBA,"WaitTimer",(long) (1000));
// Starts smservice if it is not running.
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,mostCurrent._smservice.getObject())) {
anywheresoftware.b4a.keywords.Common.StartService(processBA,mostCurrent._smservice.getObject());};
return "";
}
public static String  _service_destroy() throws Exception{
// Stops both timers, removes the notification and the foreground state, and writes any log entries
// to internal storage. Any failure is recorded and ignored, so destruction still finishes.
try {
_synctimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_waittimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_notification.Cancel((int) (1));
mostCurrent._service.StopForeground((int) (1));
if (mostCurrent._logs._logentries.IsInitialized()) { 
anywheresoftware.b4a.keywords.Common.File.WriteMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),mostCurrent._logs._logfilename,mostCurrent._logs._logentries);};
 } 
       catch (Exception e8) {
			processBA.setLastException(e8); };
return "";
}
public static String  _service_start(IntentWrapper _startingintent) throws Exception{
// Opens the database only when it is not open and setup is not in progress.
if (mostCurrent._starter._database.IsInitialized()==anywheresoftware.b4a.keywords.Common.False && mostCurrent._others._setupstarted==anywheresoftware.b4a.keywords.Common.False) { 
_db_start();
 };
// Polling needs both an interval and a host. The startup data loads once after a new database, and
// the widget loads when no device is set, since an id of 0 or less means none.
if (mostCurrent._main._syncinterval.equals("")==anywheresoftware.b4a.keywords.Common.False && mostCurrent._main._host.equals("")==anywheresoftware.b4a.keywords.Common.False) { 
_synctimer.setInterval((long) (Double.parseDouble(mostCurrent._main._syncinterval)));
if (mostCurrent._main._startup==anywheresoftware.b4a.keywords.Common.True) { 
mostCurrent._main._startup = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._others._loadstartup(processBA);
 };
_synctimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
if (_widgetdata.widgDevice.id<=0) { 
mostCurrent._others._load_widget(processBA);
if (_widgetdata.widgDevice.id>0) { 
mostCurrent._others._update_widget(processBA);};
 };
 }else {
// Without that setup the user is prompted and SyncTimer is not enabled here.
mostCurrent._others._showstatus(processBA,"Setup is required.",anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.False,mostCurrent._main.getObject());
mostCurrent._others._showtoast(processBA,"Set up the server login.",anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
 };
return "";
}
public static String  _synctimer_tick() throws Exception{
StringUtils _u = null;
soap _soap = null;
// When offline, the tick returns without sending anything and leaves the timer unchanged.
if (mostCurrent._others._internet_connected(processBA)==anywheresoftware.b4a.keywords.Common.False) { 
return "";
 };
try {
// Missing login details or a closed database make the tick prompt for setup and return. A timer
// that is running keeps running, so the prompt repeats each interval.
if (mostCurrent._main._user.equals("") || mostCurrent._main._password.equals("") || mostCurrent._main._host.equals("") || mostCurrent._main._syncinterval.equals("") || mostCurrent._starter._database.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._others._showstatus(processBA,"Set up the server login.",anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.False,mostCurrent._main.getObject());
mostCurrent._others._showtoast(processBA,"Set up the server login.",anywheresoftware.b4a.keywords.Common.False);
return "";
 }else {
_synctimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// The toast appears only for regular syncs; during a switch wait the one-second re-polls update
// only the status line.
if (_waittimer.getEnabled()==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._others._showtoast(processBA,"Synchronizing...",anywheresoftware.b4a.keywords.Common.False);
 };
mostCurrent._others._showstatus(processBA,"Synchronizing...",anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.False,mostCurrent._main.getObject());
_syncing = anywheresoftware.b4a.keywords.Common.True;
_errormessage = "";
_u = new StringUtils();
// With host "h" and user "ab", this gives "h?user=ab", then the encoded password, then "&op=info".
// Because every tick uses "&op=info", the callbacks treat its reply as an info answer.
_requesturl = mostCurrent._main._host+"?user="+_u.EncodeUrl(mostCurrent._main._user,"UTF8")+""+mostCurrent._others._encodepassword(processBA,mostCurrent._main._password)+"&op=info";
// The "AutoSync" name is what lets the socket confirmation in Parser_StartElement act during this
// sync.
_httpjob._initialize(processBA,"AutoSync",getObject());
_soap = new soap();
_errormessage = "";
// Sends a DeviceInfo SOAP request with the login, the encoded password, the app label and version,
// and an OS description; its result event is "Result" on this service.
_soap._initialize(processBA,mostCurrent._main._host,"DeviceInfo",getObject(),"Result");
_soap._addelement("Login",_soap._type_string,mostCurrent._main._user);
_soap._addelement("Password",_soap._type_string,mostCurrent._others._encodepassword(processBA,mostCurrent._main._password));
_soap._addelement("AppType",_soap._type_string,B4AApplication.getLabelName()+""+B4AApplication.getVersionName());
_soap._addelement("OSVersion",_soap._type_string,"Android_"+mostCurrent._starter._devicedescription);
_soap._send();
 };
 } 
       catch (Exception e38) {
			processBA.setLastException(e38);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Error, see the log"),anywheresoftware.b4a.keywords.Common.False);
mostCurrent._others._logmessage(processBA,"Error: SyncTimer_Tick: "+anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage());
 };
// Enables the timer again after sending or after an error, so polling continues.
_synctimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
public static String  _waittimer_tick() throws Exception{
// While the switch is unconfirmed, each tick queues another sync.
if (_switched==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,getObject(),"SyncTimer_Tick");
 };
// Steps: the first three ticks move the counter 0→1→2→3. The fourth tick sets it to 4, clears the
// request and restores the normal interval. The fifth stops the timer, refreshes a visible device
// screen if the switch was not confirmed, and clears the target socket.
if (_statecount==0) { 
_statecount = (int) (1);
 }else if(_statecount==1) { 
_statecount = (int) (2);
 }else if(_statecount==2) { 
_statecount = (int) (3);
 }else if(_statecount==3) { 
_statecount = (int) (4);
_switchrequested = anywheresoftware.b4a.keywords.Common.False;
_synctimer.setInterval((long) (Double.parseDouble(mostCurrent._main._syncinterval)));
 }else if(_statecount==4) { 
_waittimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
if (_switched==anywheresoftware.b4a.keywords.Common.False) { 
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,mostCurrent._device.getObject())==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,mostCurrent._device.getObject(),"Activity_Resume");};
 };
mostCurrent._device.currentSocket = "";
_switchrequested = anywheresoftware.b4a.keywords.Common.False;
 };
return "";
}
public static String  _wifi_btn_click() throws Exception{
IntentWrapper _i = null;
_i = new IntentWrapper();
_i.Initialize("android.settings.WIFI_SETTINGS","");
// A start from a service context must create a new task, as Android requires outside an activity.
_i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(_i.getObject()));
return "";
}
/**
 * A socket record; S holds the state as text, and a text change in S counts as a switch.
 */
public static class _socketdata{
public boolean IsInitialized;
public String name;
public String S;
public void Initialize() {
IsInitialized = true;
name = "";
S = "";
}
@Override
 public String toString() {
  return BA.TypeToString(this, false);}
}

/**
 * The widget's target: a device record, a zero-based socket index, and the last known state of
 * that socket.
 */
public static class _widgetdata{
public boolean IsInitialized;
public inetsrv._devicedata widgDevice;
public int widgIdx;
public inetsrv._socketdata widgSocket;
public String curTel;
public void Initialize() {
IsInitialized = true;
widgDevice = new zalravik.energeniepowermanager.inetsrv._devicedata();
widgIdx = 0;
widgSocket = new zalravik.energeniepowermanager.inetsrv._socketdata();
curTel = "";
}
@Override
 public String toString() {
  return BA.TypeToString(this, false);}
}

/**
 * A manager or meter as read from the reply; id and typ are parsed from text through double
 * values.
 */
public static class _devicedata{
public boolean IsInitialized;
public String name;
public String desc;
public int id;
public int typ;
public String eip;
public String iip;
public String Mac;
public String lts;
public void Initialize() {
IsInitialized = true;
name = "";
desc = "";
id = 0;
typ = 0;
eip = "";
iip = "";
Mac = "";
lts = "";
}
@Override
 public String toString() {
  return BA.TypeToString(this, false);}
}

/**
 * One measurement of a meter, kept as text.
 */
public static class _measuredata{
public boolean IsInitialized;
public String name;
public String v;
public void Initialize() {
IsInitialized = true;
name = "";
v = "";
}
@Override
 public String toString() {
  return BA.TypeToString(this, false);}
}

/**
 * Starts this service whenever a broadcast arrives, passing the received intent along under the
 * extra "b4a_internal_intent".
 */
public static class inetsrv_BR extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BA.LogInfo("** Receiver (inetsrv) OnReceive **");
        Intent serviceIntent = new Intent(context, inetsrv.class);
        if (intent != null) {
            serviceIntent.putExtra("b4a_internal_intent", intent);
        }
        ServiceHelper.StarterHelper.startServiceFromReceiver(context, serviceIntent, false, BA.class);
    }
}
}
