/*
 * Runs one HTTP GET or POST per job and reports the outcome to a target module. _download or
 * _poststring builds an HttpRequest, stores it in _request and queues the send. On a later
 * main-loop turn a worker thread runs _execute, which fills _success, _errormessage and _response,
 * and then JobDone is called on _target with this job. The caller reads the body through
 * _getstring or _getinputstream and drops it with _release. _initialize must run first, because it
 * supplies the BA and the target that _send uses.
 */
package zalravik.energeniepowermanager;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.streams.File;

public class httpjob extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Sub table loaded once per class by the first instance and handed to every later instance's
     * BA.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Builds this instance's BA only once, but raises class_globals on every call, which resets
     * the job fields.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "zalravik.energeniepowermanager.httpjob");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

// The request that the next main-loop turn sends: headers and content type may be set until then.
public static class HttpRequest{
public final String url, method;
public final byte[] body;
/**
 * Sent only when the request has a body, so a GET never carries this header.
 */
public String contentType = "application/x-www-form-urlencoded";
/**
 * Insertion order is kept, so headers reach the connection in the order they were set; setting a
 * name again replaces its value.
 */
public final java.util.LinkedHashMap<String, String> headers = new java.util.LinkedHashMap<String, String>();
HttpRequest(String _url, String _method, byte[] _body) { url = _url; method = _method; body = _body; }
public void SetHeader(String _name, String _value) { headers.put(_name, _value); }
public void SetContentType(String _type) { contentType = _type; }
}

/**
 * _success, _errormessage and _response are written on the worker thread in _execute and are meant
 * to be read once JobDone arrives on the main thread.
 */
public String  _jobname = "";
public boolean  _success = false;
public String  _errormessage = "";
public Object _target = null;
public HttpRequest _request = null;
public byte[] _response = null;
public String  _class_globals() throws Exception{
_jobname = "";
_success = false;
_errormessage = "";
_target = null;
_request = null;
_response = null;
return "";
}
public String  _initialize(BA _ba,String _name,Object _targetmodule) throws Exception{
innerInitialize(_ba);
// Assigned after innerInitialize, because the class_globals reset it raises would otherwise clear
// the name and target.
_jobname = _name;
_target = _targetmodule;
return "";
}
public String  _download(String _link) throws Exception{
return _send(new HttpRequest(_link, "GET", null));
}
public String  _poststring(String _link,String _text) throws Exception{
return _send(new HttpRequest(_link, "POST", _text.getBytes("UTF-8")));
}
/**
 * Null until _download or _poststring has run; afterwards it is the request that is still waiting
 * to be sent.
 */
public HttpRequest  _getrequest() throws Exception{
return _request;
}
// Sent from a background thread once the caller's event has finished; JobDone is raised on the
// target on the main thread.
private String  _send(final HttpRequest _req) throws Exception{
// Stored before anything is posted, so the caller can still get the request back and add headers
// in the same event.
_request = _req;
BA.handler.post(new Runnable() {
public void run() {
new Thread(new Runnable() {
public void run() {
_execute(_req);
BA.handler.post(new Runnable() {
public void run() {
Common.CallSubDelayed2(ba, _target, "JobDone", httpjob.this);
}
});
}
}).start();
}
});
return "";
}
private void _execute(HttpRequest _req) {
java.net.HttpURLConnection _con = null;
try {
_con = (java.net.HttpURLConnection) new java.net.URL(_req.url).openConnection();
// 30-second limits for connecting and for each read; hitting either lands in the catch block below
// as a failed job.
_con.setConnectTimeout(30000);
_con.setReadTimeout(30000);
_con.setRequestMethod(_req.method);
// Caller headers go on first, so a caller-set Content-Type is replaced by contentType whenever
// there is a body.
for (java.util.Map.Entry<String, String> _h : _req.headers.entrySet()) _con.setRequestProperty(_h.getKey(), _h.getValue());
if (_req.body != null) {
_con.setDoOutput(true);
_con.setRequestProperty("Content-Type", _req.contentType);
// The exact body length is declared up front, so the body is streamed and not buffered by the
// connection.
_con.setFixedLengthStreamingMode(_req.body.length);
java.io.OutputStream _out = _con.getOutputStream();
_out.write(_req.body);
_out.close();
}
int _code = _con.getResponseCode();
// Only 2xx codes count as success; for example, a 301 or 404 is reported as a failure.
boolean _ok = _code >= 200 && _code < 300;
// The error stream can be null when the server sends no error body; _readall then yields an empty
// array.
byte[] _data = _readall(_ok ? _con.getInputStream() : _con.getErrorStream());
if (_ok) {
_response = _data;
_errormessage = "";
} else {
_response = null;
// A non-empty error body becomes the message; otherwise the code and reason phrase are used, e.g.
// a bare 404 becomes "404" plus the server's phrase.
_errormessage = _data.length > 0 ? new String(_data, "UTF-8") : _code + " " + _con.getResponseMessage();
}
_success = _ok;
} catch (Exception e) {
_response = null;
_success = false;
// Uses the exception's message, or its toString when the message is null.
_errormessage = String.valueOf(e.getMessage() == null ? e : e.getMessage());
} finally {
if (_con != null) _con.disconnect();
}
}
/**
 * Collects a stream into a byte array in 8 KB reads and closes the stream; a null stream gives an
 * empty array.
 */
private static byte[] _readall(java.io.InputStream _in) throws java.io.IOException {
java.io.ByteArrayOutputStream _b = new java.io.ByteArrayOutputStream();
if (_in == null) return _b.toByteArray();
byte[] _buf = new byte[8192];
for (int _n; (_n = _in.read(_buf)) > 0;) _b.write(_buf, 0, _n);
_in.close();
return _b.toByteArray();
}
public String  _getstring() throws Exception{
// _response is null after a failed job or after _release, and then this throws.
return new String(_response, "UTF-8");
}
// A new stream over the body on each call, so the body can be read after _getstring.
public File.InputStreamWrapper  _getinputstream() throws Exception{
File.InputStreamWrapper _in = new File.InputStreamWrapper();
_in.setObject(new java.io.ByteArrayInputStream(_response));
return _in;
}
public String  _release() throws Exception{
// Drops the body so it can be collected; _getstring and _getinputstream will not work on this job
// after this.
_response = null;
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Records the sender and reports every sub as not found, so nothing is dispatched through this
// path.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
