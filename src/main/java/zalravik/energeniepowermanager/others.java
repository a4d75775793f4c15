/*
 * Static helpers shared by the app's activities and services, grouped by the comment headers: log
 * and user messages, settings files, server sync and device state, the home-screen widget, time
 * conversion, and password and device utilities. State lives in the static fields reset by
 * _process_globals, in fields of main and inetsrv, in starter._database and in map files in the
 * internal directory. Status messages reach the status screen through a delayed Refresh call.
 * Alarms wait in _alerttext until _flushalerts posts them as one notification.
 */
package zalravik.energeniepowermanager;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.B4AApplication;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.sql.SQL;

public class others{
	
 
    private static others mostCurrent = new others();

    public static Object getObject() {
        // Any call throws, so this module cannot be passed where a component object is expected.
        throw new RuntimeException("Code module does not support this method.");
    }

    public Common __c = null;
/**
 * Set by _stopservices before the services are stopped.
 */
public static boolean _exitrequested = false;
/**
 * In hours as a double, so half-hour zones keep the fraction; read once per process.
 */
public static double _timezoneoffset = 0;
public static boolean _deviceonline = false;
public static boolean _setupstarted = false;
public static List _statuses = null;
public static Map _countries = null;
/**
 * Alarm text buffered by _showalert and the screen its notification opens; _flushalerts empties
 * the text.
 */
private static String _alerttext = "";
private static Object _alerttarget = null;
private static NotificationWrapper _notification = null;
public static final String _settingsfile = "settings.map";
public static final String _widgetfile = "widget.map";
/**
 * Ten minutes in milliseconds, the online window used by _setonline.
 */
public static final long _onlinewindow = 600000L;

public static String _process_globals() throws Exception{
_exitrequested = false;
_timezoneoffset = Common.DateTime.getTimeZoneOffset();
_deviceonline = false;
_setupstarted = false;
_statuses = new List();
_statuses.Initialize();
_countries = new Map();
_countries.Initialize();
_alerttext = "";
_alerttarget = null;
_notification = null;
return "";
}
// ---- log, status, messages
public static String  _logmessage(BA _ba,String _msg) throws Exception{
// The shared log map is initialized on first use if it is not yet.
if (!logs._logentries.IsInitialized()) {
logs._logentries.Initialize();};
String _key = _fmt(Common.DateTime.getNow(),"yyyy.MM.dd HH:mm:ss");
String _k = _key;
// Entries in the same second get numbered keys, e.g. a third message in one second is stored under
// the timestamp plus ".2".
for (int _n = 1; logs._logentries.ContainsKey(_k); _n++) {
_k = _key+"."+_n;};
logs._logentries.Put(_k,_msg);
// The whole map is rewritten on every message, so the file always matches the in-memory log.
Common.File.WriteMap(Common.File.getDirInternal(),logs._logfilename,logs._logentries);
return "";
}
public static String  _logerror(BA _ba,String _msg,String _where,String _extra) throws Exception{
// Empty parts leave extra spaces, which trim removes at the ends, e.g. ("x","","") logs "x".
BA.LogError((_msg+" "+_where+" "+_extra).trim());
return "";
}
public static String  _addtostatuses(BA _ba,String _msg) throws Exception{
_statuses.Add(_msg);
// The status list is updated even when no screen shows it; only the refresh depends on the status
// screen.
_refreshscreen(_ba);
return "";
}
// toast: also a toast; notify: also a notification that opens target
public static String  _showstatus(BA _ba,String _msg,boolean _toast,boolean _notify,Object _target) throws Exception{
_addtostatuses(_ba,_msg);
if (_toast) {
_showtoast(_ba,_msg,false);};
if (_notify) {
_notify(_ba,4,"Power Manager:",_msg,false,_target);};
return "";
}
public static String  _showtoast(BA _ba,String _msg,boolean _long) throws Exception{
Common.ToastMessageShow(BA.ObjectToCharSequence(_msg),_long);
return "";
}
// setup: the settings are incomplete, say so in a toast; otherwise show a progress dialog
public static String  _showprogress(BA _ba,String _text,boolean _setup) throws Exception{
if (_setup) {
_showtoast(_ba,_text,true);
 }else {
// The second argument makes the dialog cancelable.
Common.ProgressDialogShow2(_ba,BA.ObjectToCharSequence(_text),true);
 };
return "";
}
public static String  _initnotification(BA _ba) throws Exception{
_notification = new NotificationWrapper();
_notification.Initialize();
_notification.setIcon("icon");
return "";
}
public static String  _notifyuser(BA _ba,String _msg,boolean _sound) throws Exception{
_notify(_ba,2,"Power Manager:",_msg,_sound,main.getObject());
return "";
}
// GSM alarm: kept for flushalerts unless the target screen is shown
public static String  _showalert(BA _ba,String _msg,boolean _toast,boolean _notify,Object _target) throws Exception{
_addtostatuses(_ba,_msg);
if (_toast) {
_showtoast(_ba,_msg,true);};
// Nothing is buffered while the target screen is shown, since the toast and status list already
// show the message there.
if (_notify && Common.IsPaused(_ba,_target)) {
// Alarms are joined with line breaks, so several arrive as one notification.
_alerttext = _alerttext.equals("") ? _msg : _alerttext+"\n"+_msg;
_alerttarget = _target;
 };
return "";
}
public static String  _flushalerts(BA _ba) throws Exception{
if (_alerttext.equals("")) {
return "";};
// The alarm is sent with sound and vibration, then the buffer is cleared so it is not sent twice.
_notify(_ba,3,"ALARM",_alerttext,true,_alerttarget);
_alerttext = "";
return "";
}
public static String  _refreshstatus(BA _ba) throws Exception{
_updateonline();
_refreshscreen(_ba);
// Queued, so main reloads its records after the current event ends.
Common.CallSubDelayed(_ba,main.getObject(),"Load_Records");
return "";
}
public static String  _onsyncdone(BA _ba) throws Exception{
_updateonline();
// Each check guards the next, so this also works when main or its refresh view has not been
// created; it only stops a refresh that is still running.
if (main.mostCurrent != null && main.mostCurrent._swipe != null && main.mostCurrent._swipe.IsInitialized() && main.mostCurrent._swipe.getRefreshing()) {
main.mostCurrent._swipe.setRefreshing(false);
main.mostCurrent._swipe.setEnabled(true);
 };
return "";
}
public static String  _preparelist(BA _ba) throws Exception{
_updateonline();
return "";
}
public static String  _initview(BA _ba) throws Exception{
_ba.getActivity().setTitle(B4AApplication.getLabelName()+" v."+B4AApplication.getVersionName());
return "";
}
private static void _refreshscreen(BA _ba) throws Exception{
// The Refresh call is queued only while the status screen is shown.
if (!Common.IsPaused(_ba,status.getObject())) {
Common.CallSubDelayed(_ba,status.getObject(),"Refresh");};
}
private static void _notify(BA _ba,int _id,String _title,String _msg,boolean _sound,Object _target) throws Exception{
// The notification object is built on first use.
if (_notification == null) {
_initnotification(_ba);};
_notification.setSound(_sound);
// One flag turns both sound and vibration on or off.
_notification.setVibrate(_sound);
_notification.SetInfoNew(_ba,BA.ObjectToCharSequence(_title),BA.ObjectToCharSequence(_msg),_target);
_notification.Notify(_id);
}
// ---- settings
public static String  _savestate(BA _ba) throws Exception{
// An empty userid falls back to the login before saving.
if (main._userid.equals("")) {
main._userid = main._user;};
Map _m = new Map();
_m.Initialize();
_m.Put("user",main._user);
_m.Put("password",main._password);
_m.Put("host",main._host);
_m.Put("userid",main._userid);
_m.Put("syncinterval",main._syncinterval);
_m.Put("forgetpassword",settings._forgetpassword);
Common.File.WriteMap(Common.File.getDirInternal(),_settingsfile,_m);
return "";
}
public static String  _loadsettings(BA _ba) throws Exception{
if (Common.File.Exists(Common.File.getDirInternal(),_settingsfile)) {
Map _m = Common.File.ReadMap(Common.File.getDirInternal(),_settingsfile);
// _get keeps the current value for keys missing from the file.
main._user = _get(_m,"user",main._user);
main._password = _get(_m,"password",main._password);
main._host = _get(_m,"host",main._host);
main._userid = _get(_m,"userid",main._userid);
// An empty stored sync interval leaves the current one in place.
if (!_get(_m,"syncinterval","").equals("")) {
main._syncinterval = _get(_m,"syncinterval","");};
// Anything other than the exact text "true" reads as false.
settings._forgetpassword = _get(_m,"forgetpassword","false").equals("true");
 };
// an account known by login and password only is identified by its login
if (main._userid.equals("")) {
main._userid = main._user;};
return "";
}
/**
 * Returns the stored value as text, or the default when the key is missing.
 */
private static String _get(Map _m,String _key,String _default) throws Exception{
Object _o = _m.Get(_key);
return _o == null ? _default : String.valueOf(_o);
}
public static String  _accountchanged(BA _ba) throws Exception{
if (starter._database.IsInitialized()) {
// Dependent rows go first, since their subqueries select from devices; deleting devices first
// would leave those rows behind.
for (String _t : new String[] {"sockets","measures","schedule"}) {
starter._database.ExecNonQuery("DELETE FROM "+_t+" WHERE id IN (SELECT id FROM devices WHERE type <> '11')");};
starter._database.ExecNonQuery("DELETE FROM devices WHERE type <> '11'");
 };
// The widget is reset and saved when it points to a device whose type was just deleted.
if (inetsrv._widgetdata.IsInitialized && inetsrv._widgetdata.widgDevice.typ != 11) {
inetsrv._widgetdata.Initialize();
_save_widget(_ba);
 };
return "";
}
public static String  _handleservicestart(BA _ba) throws Exception{
_loadsettings(_ba);
return "";
}
// ---- server sync and device state
public static boolean  _internet_connected(BA _ba) throws Exception{
// No active network gives null, which counts as offline.
android.net.NetworkInfo _ni = ((android.net.ConnectivityManager) BA.applicationContext.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
return _ni != null && _ni.isConnected();
}
public static String  _syncdevices(BA _ba) throws Exception{
if (!_internet_connected(_ba)) {
_showtoast(_ba,"Check Internet connection...",false);
return "";
 };
// The sync is queued as a call to inetsrv's timer tick.
Common.CallSubDelayed(_ba,inetsrv.getObject(),"SyncTimer_Tick");
return "";
}
public static String  _handleinternetconnected(BA _ba) throws Exception{
if (!Common.IsPaused(_ba,inetsrv.getObject())) {
_syncdevices(_ba);};
return "";
}
public static String  _loadstartup(BA _ba) throws Exception{
Common.CallSubDelayed(_ba,inetsrv.getObject(),"SyncTimer_Tick");
return "";
}
// the list of server devices follows: the old ones go first
public static String  _loadmanagers(BA _ba) throws Exception{
// Sockets are deleted while their devices still exist, because the subquery reads the devices
// table.
starter._database.ExecNonQuery("DELETE FROM sockets WHERE id IN (SELECT id FROM devices WHERE type NOT IN ('3','11'))");
starter._database.ExecNonQuery("DELETE FROM devices WHERE type NOT IN ('3','11')");
return "";
}
public static String  _checkdevicestatus(BA _ba) throws Exception{
_deviceonline = false;
if (starter._database.IsInitialized()) {
// With no row, the query result is null; _ticks turns that into 0, so the device is stored and
// reported as offline.
_deviceonline = _setonline(main._deviceto,starter._database.ExecQuerySingleResult2("SELECT lts FROM devices WHERE id = ?",new String[] {main._deviceto}));};
return "";
}
private static void _updateonline() throws Exception{
if (!starter._database.IsInitialized()) {
return;};
// Recomputes the online flag of each stored device from its lts.
SQL.CursorWrapper _c = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), starter._database.ExecQuery("SELECT id, lts FROM devices"));
for (int _i = 0; _i < _c.getRowCount(); _i++) {
_c.setPosition(_i);
_setonline(_c.GetString("id"),_c.GetString("lts"));
 };
_c.Close();
}
// the one online rule: last seen (lts) at most _onlinewindow before the later of now and the server's time
private static boolean _setonline(String _id,String _lts) throws Exception{
// For example, lts five minutes before now is online and eleven minutes before is offline; an
// unparseable lts gives 0 and is offline; an lts later than the reference time gives a negative
// difference and counts as online.
long _t = _ticks(_lts);
boolean _online = _t > 0 && Math.max(System.currentTimeMillis(),_ticks(inetsrv._servertime))-_t <= _onlinewindow;
starter._database.ExecNonQuery2("UPDATE devices SET online = ? WHERE id = ?",Common.ArrayToList(new Object[] {_online ? "1" : "0",_id}));
return _online;
}
public static String  _deletedevice(BA _ba,String _id) throws Exception{
// devices comes last in the list, so the other tables are emptied before the device row itself.
for (String _t : new String[] {"sockets","measures","schedule","gsmsensors","devices"}) {
starter._database.ExecNonQuery2("DELETE FROM "+_t+" WHERE id = ?",Common.ArrayToList(new Object[] {_id}));};
// The widget's numeric id is compared as text with _id; on a match the widget is reset, saved and
// redrawn.
if (inetsrv._widgetdata.IsInitialized && BA.NumberToString(inetsrv._widgetdata.widgDevice.id).equals(_id)) {
inetsrv._widgetdata.Initialize();
_save_widget(_ba);
_update_widget(_ba);
 };
Common.CallSubDelayed(_ba,main.getObject(),"Load_Records");
return "";
}
public static String  _clearpending(BA _ba) throws Exception{
device.currentSocket = "";
inetsrv._switchrequested = false;
if (!Common.IsPaused(_ba,inetsrv.getObject())) {
// The wait timer is only touched while inetsrv is running.
inetsrv._waittimer.setEnabled(false);};
return "";
}
public static String  _stopservices(BA _ba) throws Exception{
_exitrequested = true;
if (!Common.IsPaused(_ba,smservice.getObject())) {
// smservice gets its own exit call only while it is running, before all three services are
// stopped.
smservice._exitservice();};
Common.StopService(_ba,inetsrv.getObject());
Common.StopService(_ba,smservice.getObject());
Common.StopService(_ba,serv.getObject());
return "";
}
// ---- widget
public static String  _save_widget(BA _ba) throws Exception{
inetsrv._widgetdata _w = inetsrv._widgetdata;
// An uninitialized widget is initialized first, so empty defaults are saved.
if (!_w.IsInitialized) {
_w.Initialize();};
Map _m = new Map();
_m.Initialize();
_m.Put("id",_w.widgDevice.id);
_m.Put("name",_w.widgDevice.name);
_m.Put("typ",_w.widgDevice.typ);
_m.Put("lts",_w.widgDevice.lts);
_m.Put("idx",_w.widgIdx);
_m.Put("socket",_w.widgSocket.name);
_m.Put("s",_w.widgSocket.S);
_m.Put("tel",_w.curTel);
Common.File.WriteMap(Common.File.getDirInternal(),_widgetfile,_m);
return "";
}
public static String  _load_widget(BA _ba) throws Exception{
if (!Common.File.Exists(Common.File.getDirInternal(),_widgetfile)) {
return "";};
Map _m = Common.File.ReadMap(Common.File.getDirInternal(),_widgetfile);
inetsrv._widgetdata _w = inetsrv._widgetdata;
// Fields missing from the file come back as "0" or "".
_w.Initialize();
// Numbers are parsed as doubles and truncated, so both "5" and "5.0" read as 5; non-numeric text
// throws.
_w.widgDevice.id = (int) Double.parseDouble(_get(_m,"id","0"));
_w.widgDevice.name = _get(_m,"name","");
_w.widgDevice.typ = (int) Double.parseDouble(_get(_m,"typ","0"));
_w.widgDevice.lts = _get(_m,"lts","");
_w.widgIdx = (int) Double.parseDouble(_get(_m,"idx","0"));
_w.widgSocket.name = _get(_m,"socket","");
_w.widgSocket.S = _get(_m,"s","");
_w.curTel = _get(_m,"tel","");
return "";
}
public static String  _update_widget(BA _ba) throws Exception{
android.content.Context _c = BA.applicationContext;
android.content.ComponentName _cn = new android.content.ComponentName(_c,widg_receiver.class);
android.content.Intent _i = new android.content.Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(_cn);
// The update goes to every widget instance of widg_receiver.
_i.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS,android.appwidget.AppWidgetManager.getInstance(_c).getAppWidgetIds(_cn));
_c.sendBroadcast(_i);
return "";
}
// ---- times; the server's times (lts, server time, ReleaseTime) are UTC
private static java.text.SimpleDateFormat _utc() {
// A new formatter on each call, using the US locale and the UTC zone.
java.text.SimpleDateFormat _f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",java.util.Locale.US);
_f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
return _f;
}
// "yyyy-MM-dd HH:mm:ss" (or with T) UTC, or epoch seconds/ms; 0 when unknown
private static long _ticks(String _s) {
try {
_s = _s.trim();
// Digits only: values below 100000000000 are taken as seconds, e.g. "1500000000" becomes
// 1500000000000 ms; larger values are already ms.
if (_s.matches("\\d+")) {
long _v = Long.parseLong(_s);
return _v < 100000000000L ? _v*1000 : _v;
 };
// A T separator is turned into a space and anything after 19 characters is cut off; null, short or
// malformed text ends in the catch block and gives 0.
return _utc().parse(_s.replace('T',' ').substring(0,19)).getTime();
 } 
       catch (Exception e) {
return 0;
 }
}
private static String _fmt(long _t,String _df) throws Exception{
// The global date format is changed only for this call and restored in finally, even when
// formatting throws.
String _old = Common.DateTime.getDateFormat();
Common.DateTime.setDateFormat(_df);
try {
return Common.DateTime.Date(_t);
 } finally {
Common.DateTime.setDateFormat(_old);
 }
}
public static String  _currenttimestamp(BA _ba) throws Exception{
// Current time as "yyyy-MM-dd HH:mm:ss" in UTC, the form _ticks reads.
return _utc().format(new java.util.Date(System.currentTimeMillis()));
}
public static String  _formatservertime(BA _ba,String _s) throws Exception{
long _t = _ticks(_s);
// Text that cannot be parsed is returned unchanged, or as "" when null.
if (_t == 0) {
return _s == null ? "" : _s;};
return Common.DateTime.Date(_t)+" "+Common.DateTime.Time(_t);
}
// inverse of inetsrv's ReleaseTime parsing (which adds _timezoneoffset hours)
public static String  _formatreleasetime(BA _ba,long _ticks) throws Exception{
return _fmt(_ticks-(long) (_timezoneoffset*3600000.0),"yyyy-MM-dd HH:mm:ss");
}
public static double  _parsetimezone(BA _ba,String _id) throws Exception{
// The zone's current offset in hours, so 19800000 ms gives 5.5; an unknown id gives UTC, so 0.
return java.util.TimeZone.getTimeZone(_id).getOffset(System.currentTimeMillis())/3600000.0;
}
// GSM device times: 8 hex digits of seconds
public static String  _sec2time(BA _ba,long _ms) throws Exception{
// Milliseconds become seconds, kept to 32 bits, as eight uppercase hex digits, e.g. 4096000 ms
// gives "00001000".
return String.format(java.util.Locale.US,"%08X",(_ms/1000) & 0xFFFFFFFFL);
}
public static long  _parsedatetime(BA _ba,String _s) throws Exception{
_s = _s.trim();
// The reverse of _sec2time: only the first eight hex digits are read, e.g. "00001000" gives
// 4096000 ms; non-hex text throws.
return Long.parseLong(_s.length() > 8 ? _s.substring(0,8) : _s,16)*1000;
}
public static String  _tohexstring(BA _ba,int _v) throws Exception{
// Only the low 16 bits are kept, as four uppercase hex digits, e.g. -1 gives "FFFF".
return String.format(java.util.Locale.US,"%04X",_v & 0xFFFF);
}
// ---- passwords, features, countries, GSM device
public static String  _encodepassword(BA _ba,String _pwd) throws Exception{
StringBuilder _sb = new StringBuilder();
// MD5 of the UTF-8 bytes as 32 lowercase hex characters.
for (byte _b : java.security.MessageDigest.getInstance("MD5").digest(_pwd.getBytes("UTF8"))) {
_sb.append(String.format("%02x",_b & 0xff));};
return _sb.toString();
}
public static String  _encryptpassword(BA _ba,String _pwd) throws Exception{
return cr._ciphertext(_ba,_pwd,(int) (0));
}
public static boolean  _hasfeature(BA _ba,String _feature) throws Exception{
return BA.applicationContext.getPackageManager().hasSystemFeature(_feature);
}
public static String  _get_countries(BA _ba) throws Exception{
java.util.TreeMap<String,String> _t = new java.util.TreeMap<String,String>();
for (String _c : java.util.Locale.getISOCountries()) {
// The TreeMap sorts countries by their English name, so _countries gets them in that order,
// mapping each name to its ISO code.
_t.put(new java.util.Locale("",_c).getDisplayCountry(java.util.Locale.US),_c);};
// Re-initializing drops any earlier contents before the sorted list is copied in.
_countries.Initialize();
for (java.util.Map.Entry<String,String> _e : _t.entrySet()) {
_countries.Put(_e.getKey(),_e.getValue());};
return "";
}
// adds a GSM device (from main) or edits the current one (from device)
public static String  _get_sms_version(BA _ba) throws Exception{
if (!_hasfeature(_ba,"android.hardware.telephony")) {
_showtoast(_ba,"EG-SMS is not supported on this Android",true);
return "";
 };
// Only a caller whose BA class name ends in ".main" clears _deviceto before gsmdevice is started.
if (_ba.className.endsWith(".main")) {
main._deviceto = "";};
Common.StartActivity(_ba,gsmdevice.getObject());
return "";
}
}
