/*
 * Builds the text of an SQL INSERT that queues a command in the synchronization table, with the
 * current date and time, the request URL held by the inetsrv module, the command description and a
 * synchronized flag of 'False'. It only returns the statement and runs nothing against a database.
 */
package zalravik.energeniepowermanager;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

public class reqs{
	
 
    /**
     * This shared instance supplies the _inetsrv reference whose _requesturl is read each time a
     * statement is built.
     */
    private static reqs mostCurrent = new reqs();

    /**
     * This always throws, so this module can't be passed to calls that need a class object, as
     * services and activities can.
     */
    public static Object getObject() {
        throw new RuntimeException("Code module does not support this method.");
    }

    public Common __c = null;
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
public zalravik.energeniepowermanager.sensorevents _sensorevents = null;
public zalravik.energeniepowermanager.serv _serv = null;
public zalravik.energeniepowermanager.settings _settings = null;
public zalravik.energeniepowermanager.statemanager _statemanager = null;
public zalravik.energeniepowermanager.widg_receiver _widg_receiver = null;
public zalravik.energeniepowermanager.httputils2service _httputils2service = null;

 
/**
 * Nothing is held at process level, so there is nothing to set up here.
 */
public static String _process_globals() throws Exception{
return "";}
// Builds the SQL statement that queues a command for later synchronization.
public static String  _buildsynchronizationinsert(BA _ba,String _commanddescription) throws Exception{

		String _synchronizationquery = "";

// These formats are set on the shared DateTime settings before formatting, so any later DateTime
// formatting in the process also uses yyyy.MM.dd and HH:mm:ss.
Common.DateTime.setDateFormat("yyyy.MM.dd");
Common.DateTime.setTimeFormat("HH:mm:ss");
// getNow is read once for the date and once for the time, so the two parts come from two separate
// clock readings.
String _dd = Common.DateTime.Date(Common.DateTime.getNow());
String _tt = Common.DateTime.Time(Common.DateTime.getNow());
		// quotes in the description are doubled so they stay inside the SQL literal
String _escapeddescription = _commanddescription == null ? null : _commanddescription.replace("'", "''");
// The values fill entereddatetime, synchronization_url_string, commanddescription and synchronized
// in that order, with date and time joined by one space; a description of It's on is written as
// 'It''s on', and a null description becomes the text null inside the quotes.
_synchronizationquery = "INSERT INTO synchronization (entereddatetime, synchronization_url_string, commanddescription, synchronized) VALUES ('"+_dd+" "+_tt+"','"+mostCurrent._inetsrv._requesturl /*String*/ +"','"+_escapeddescription+"', 'False')";
return _synchronizationquery;
}
}
