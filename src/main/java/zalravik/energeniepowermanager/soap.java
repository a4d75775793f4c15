/*
 * Builds a SOAP request as text and posts it over HTTP. _initialize stores the URL, method name
 * and callback object, then opens the envelope and the method element. _addelement appends child
 * elements, and _send closes the open tags and posts the text through an httpjob. When the job
 * finishes it reports back through callSub to _jobdone, which passes the job on to the stored
 * callback object. Calls must run in the order initialize, any number of addelement calls, then
 * send; each further send appends another set of closing tags.
 */
package zalravik.energeniepowermanager;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class soap extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so the sub table is loaded by the first instance and then shared by every later one.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // The BA is created only on the first initialize; a later initialize reuses it but still
        // resets the globals below.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "zalravik.energeniepowermanager.soap");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", zalravik.energeniepowermanager.soap.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public String  _type_string = "";
public String  _type_integer = "";
public String  _type_float = "";
public String  _type_date = "";
public String  _type_double = "";
public String  _type_binary = "";
public String  _url = "";
public String  _methodname = "";
public String  _requestbody = "";
public Object _callbacktarget = null;
public String  _eventname = "";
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
public zalravik.energeniepowermanager.serv _serv = null;
public zalravik.energeniepowermanager.settings _settings = null;
public zalravik.energeniepowermanager.statemanager _statemanager = null;
public zalravik.energeniepowermanager.widg_receiver _widg_receiver = null;
public zalravik.energeniepowermanager.httputils2service _httputils2service = null;
/**
 * Appends CRLF plus "<name>value</name>" to the open body. For example, name "Id" and value "5"
 * add "<Id>5</Id>".
 */
public String  _addelement(String _name,String _type,String _value) throws Exception{
_requestbody = _requestbody+__c.CRLF+"<"+__c.SmartStringFormatter("",(Object)(_name))+">"+__c.SmartStringFormatter("",(Object)(_value))+"</"+__c.SmartStringFormatter("",(Object)(_name))+">";
return "";
}
public String  _class_globals() throws Exception{
_type_string = "xsd:string";
_type_integer = "xsd:int";
_type_float = "xsd:float";
_type_date = "xsd:date";
_type_double = "xsd:double";
_type_binary = "xsd:base64Binary";
_url = "";
_methodname = "";
_requestbody = "";
// A placeholder target until _initialize replaces it with the caller's object.
_callbacktarget = new Object();
_eventname = "";
return "";
}
/**
 * Gives the same markup as _addelement but returns it instead of adding it to the request.
 */
public String  _create_field(String _name,String _type,String _value) throws Exception{
return "<"+__c.SmartStringFormatter("",(Object)(_name))+">"+__c.SmartStringFormatter("",(Object)(_value))+"</"+__c.SmartStringFormatter("",(Object)(_name))+">";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,String _url1,String _methodname1,Object _callback,String _eventname1) throws Exception{
// innerInitialize runs _class_globals, which clears these fields, so the assignments must come
// after it.
innerInitialize(_ba);
_url = _url1;
_methodname = _methodname1;
_eventname = _eventname1;
_callbacktarget = _callback;
// Starts the SOAP envelope; elements are appended until the request is sent
_requestbody = (""+"<?xml version=\"1.0\" encoding=\"utf-8\"?>"+"")+__c.CRLF+(""+"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"+"")+__c.CRLF+(""+"<soap:Body>"+"")+__c.CRLF+(""+"<"+__c.SmartStringFormatter("",(Object)(_methodname))+" xmlns=\"http://tempuri.org/\">"+"");
return "";
}
public String  _jobdone(zalravik.energeniepowermanager.httpjob _job) throws Exception{
// Delayed, so the callback runs after the current message is handled. The sub called is always
// "JobDone", and it receives the httpjob itself.
__c.CallSubDelayed2(ba,_callbacktarget,"JobDone",(Object)(_job));
return "";
}
// Returns the content of the first <return> element, or the whole message if there is none
public String  _extractresult(String _messagex) throws Exception{
anywheresoftware.b4a.keywords.Regex.MatcherWrapper _m = null;
try {
_m = new anywheresoftware.b4a.keywords.Regex.MatcherWrapper();
// The pattern needs a space after "return", so a bare <return> tag does not match and the whole
// message is returned. The lazy group stops at the first closing tag, so '<return
// xsi:type="xsd:string">ON</return>' yields "ON". Newlines are removed from the message first, so
// they never appear in the result.
_m = __c.Regex.Matcher("<return [^>]*>([\\s\\S]*?)<\\/return>",_messagex.replace("\n",""));
if (_m.Find()) { 
if (_m.getGroupCount()>0) { 
return _m.Group((int) (1));
 }else {
return "";
 }
 }else {
return _messagex;
 }
 } 
       catch (Exception e) {
			// Any regex failure is recorded on the BA and gives an empty result.
			ba.setLastException(e);
return "";
 }
}
public String  _send() throws Exception{
zalravik.energeniepowermanager.httpjob _job = null;
// Closes the method, body and envelope tags in the reverse of the order _initialize opened them.
_requestbody = _requestbody+__c.CRLF+"</"+__c.SmartStringFormatter("",(Object)(_methodname))+">";
_requestbody = _requestbody+__c.CRLF+"</soap:Body>";
_requestbody = _requestbody+__c.CRLF+"</soap:Envelope>";
_job = new zalravik.energeniepowermanager.httpjob();
// This instance is the job's target, so completion comes back to _jobdone here and not straight to
// the caller.
_job._initialize(ba,"send_data",this);
_job._poststring(_url,_requestbody);
_job._getrequest().SetHeader("SOAPAction","http://tempuri.org/"+_methodname);
_job._getrequest().SetHeader("Cache-Control","no-cache");
_job._getrequest().SetHeader("Pragma","no-cache");
_job._getrequest().SetContentType("text/xml; charset=utf-8");
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Stores the sender for the duration of the call. Only JOBDONE is handled; any other name returns
// SubNotFound.
BA.senderHolder.set(sender);
if (BA.fastSubCompare(sub, "JOBDONE"))
	return _jobdone((zalravik.energeniepowermanager.httpjob) args[0]);
return BA.SubDelegator.SubNotFound;
}
}
