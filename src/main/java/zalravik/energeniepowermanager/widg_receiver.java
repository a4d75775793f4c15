/*
 * Drives a home-screen widget that shows one chosen power socket and toggles it. Each broadcast
 * enters onReceive, which builds the shared process context once and forwards the intent to
 * _receiver_receive. That method rebuilds the widget views and timer, lets the widget framework
 * dispatch its own events, and otherwise redraws through _rv_requestupdate. A knob tap either
 * starts the inetsrv service or shows "Wait..." and arms _synctimer, whose tick sends the toggle
 * as an SMS through smservice or as a SOAP switch request through inetsrv. All state lives in
 * static fields, and the handlers read the selected device and socket from inetsrv's widget data.
 */
package zalravik.energeniepowermanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.B4AApplication;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.ReceiverHelper;
import anywheresoftware.b4a.objects.RemoteViewsWrapper;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.sql.SQL;

public class widg_receiver extends BroadcastReceiver {
	/**
	 * Holds 1 or 0 for each socket row of the SMS-switched device; it starts empty and is rebuilt
	 * on every SMS toggle.
	 */
	public static int[] _socketstates;
	public static Timer _synctimer;
	public static RemoteViewsWrapper _widgetviews;
	/**
	 * True only for the first broadcast handled in this process; onReceive passes it to
	 * receiver_receive and then clears it.
	 */
	private static boolean firstTime = true;
	/**
	 * Set to the newest receiver at each onReceive; the static handlers reach the other modules
	 * through its fields, so they depend on onReceive having run first.
	 */
	static widg_receiver mostCurrent;
	public static BA processBA;
	private ReceiverHelper receiverHelper;
	public Common __c = null;
	public ReceiverHelper _receivermodule = null;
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
	public zalravik.energeniepowermanager.httputils2service _httputils2service = null;

	public static Class<?> getObject() {
		return widg_receiver.class;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mostCurrent = this;
		// The process context is created only once per process, so process globals and sub lookup
		// are set up once and reused by later broadcasts.
		if (processBA == null) {
			processBA = new BA(context, null, null, BA.SharedProcessBA.ModuleType.RECEIVER, "zalravik.energeniepowermanager.widg_receiver");
			if (BA.isShellModeRuntimeCheck(processBA)) {
				processBA.raiseEvent2(null, true, "SHELL", false);
			}
			try {
				// Runs the main module's process-global setup by reflection; any failure is
				// rethrown unchecked and aborts this broadcast.
				Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// Registers this class's subs so that raiseEvent can find handlers such as
			// receiver_receive by name.
			processBA.loadHtSubs(this.getClass());
		}
		receiverHelper = new ReceiverHelper(this);
		if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "zalravik.energeniepowermanager.widg_receiver", processBA, receiverHelper, Common.Density);
		}
		processBA.setActivityPaused(false);
		BA.LogInfo("*** Receiver (widg_receiver) Receive " + (firstTime ? "(first time)" : "") + " ***");
		IntentWrapper iw = new IntentWrapper();
		iw.setObject(intent);
		// firstTime is read here before it is cleared on the next line, so only the first
		// broadcast passes true.
		processBA.raiseEvent(null, "receiver_receive", firstTime, iw);
		firstTime = false;
	}

	/**
	 * A knob tap has two paths: if inetsrv is paused, it is started and nothing is toggled this
	 * time; otherwise the label shows "Wait..." and the timer runs _timsync_tick after 500 ms.
	 */
	public static String _ivknob_click() throws Exception {
		if (Common.IsPaused(processBA, mostCurrent._inetsrv.getObject())) {
			Common.StartService(processBA, mostCurrent._inetsrv.getObject());
			// DoEvents gives the newly started service a chance to run before its widget data is
			// read.
			Common.DoEvents();
			_widgetviews.SetText(processBA, "lblWait", BA.ObjectToCharSequence(""));
			_widgetviews.UpdateWidget(processBA);
			try {
				// An id of zero or below means no device was chosen yet, so the setup prompt is
				// shown instead.
				if (mostCurrent._inetsrv._widgetdata.widgDevice.id <= 0) {
					_ivsetup_click();
				} else {
					Common.ToastMessageShow(BA.ObjectToCharSequence("Widget is ready: tap to toggle socket"), false);
				}
			} catch (Exception e) {
				processBA.setLastException(e);
				Common.ToastMessageShow(BA.ObjectToCharSequence("Error: check the socket"), true);
				mostCurrent._inetsrv._widgetdata.Initialize();
				mostCurrent._others._save_widget(processBA);
				_widgetviews.UpdateWidget(processBA);
				Common.StartActivity(processBA, mostCurrent._main.getObject());
			}
			return "";
		}
		_widgetviews.SetText(processBA, "lblWait", BA.ObjectToCharSequence("Wait..."));
		_widgetviews.UpdateWidget(processBA);
		// The toggle itself waits for the tick, which disables the timer first, so one tap gives
		// one toggle.
		_synctimer.setEnabled(true);
		return "";
	}

	public static String _ivlogo_click() throws Exception {
		Common.StartActivity(processBA, Phone.PhoneIntents.OpenBrowser("http://vendor.example/products.aspx?sg=239"));
		return "";
	}

	/**
	 * Only prompts and opens main; the actual choice of socket happens there by long tap.
	 */
	public static String _ivsetup_click() throws Exception {
		Common.ToastMessageShow(BA.ObjectToCharSequence("Choose device and long tap the needed knob for Widget"), true);
		Common.StartActivity(processBA, mostCurrent._main.getObject());
		return "";
	}

	/**
	 * Creates empty placeholders; the usable timer and views are built in receiver_receive on each
	 * broadcast.
	 */
	public static String _process_globals() throws Exception {
		_widgetviews = new RemoteViewsWrapper();
		_synctimer = new Timer();
		_socketstates = new int[0];
		return "";
	}

	public static String _receiver_receive(boolean _firsttime, IntentWrapper _startingintent) throws Exception {
		try {
			// Timer and views are rebuilt on every broadcast; a failure is only logged, and
			// handling goes on with the views object that already exists.
			_synctimer.Initialize(processBA, "timSync", 500L);
			_widgetviews = RemoteViewsWrapper.createRemoteViews(processBA, R.layout.widg_receiver_layout, "widg", "rv");
		} catch (Exception e) {
			processBA.setLastException(e);
			mostCurrent._others._logmessage(processBA, "WidgetService.Create=" + Common.LastException(processBA).getMessage());
		}
		// A deleted widget needs no redraw, so handling stops here.
		if (_startingintent.getAction().equals("android.appwidget.action.APPWIDGET_DELETED")) {
			return "";
		}
		// HandleWidgetEvents returns true when it dispatched the intent to an rv_ event such as
		// rv_disabled; otherwise the views are redrawn here.
		if (!_widgetviews.HandleWidgetEvents(processBA, _startingintent.getObject())) {
			_rv_requestupdate();
		}
		_startingintent.getAction().equals("android.appwidget.action.APPWIDGET_DISABLED");
		return "";
	}

	public static String _rv_disabled() throws Exception {
		Common.CancelScheduledService(processBA, "");
		Common.StopService(processBA, "");
		return "";
	}

	/**
	 * Reloads the three fixed images on every call and then picks one of three states: inetsrv
	 * paused shows unknown, no device shows unknown plus the setup prompt, and otherwise the names
	 * and knob come from the socket data. The views are pushed once at the end.
	 */
	public static String _rv_requestupdate() throws Exception {
		_widgetviews.SetTextColor(processBA, "lblWait", Colors.Black);
		_widgetviews.SetImage(processBA, "ivLogo", Common.LoadBitmap(File.getDirAssets(), "eee.png").getObject());
		_widgetviews.SetImage(processBA, "ivSetup", Common.LoadBitmap(File.getDirAssets(), "settings2.png").getObject());
		_widgetviews.SetImage(processBA, "iv", Common.LoadBitmap(File.getDirAssets(), "background.jpg").getObject());
		if (Common.IsPaused(processBA, mostCurrent._inetsrv.getObject())) {
			_unknown_state();
		} else if (mostCurrent._inetsrv._widgetdata.widgDevice.id <= 0) {
			_unknown_state();
			_ivsetup_click();
		} else {
			_widgetviews.SetText(processBA, "lblDevice", BA.ObjectToCharSequence(mostCurrent._inetsrv._widgetdata.widgDevice.name));
			_widgetviews.SetText(processBA, "lblSocket", BA.ObjectToCharSequence(mostCurrent._inetsrv._widgetdata.widgSocket.name));
			_widgetviews.SetText(processBA, "lblWait", BA.ObjectToCharSequence(""));
			// Only an S of "0" shows the off image; any other value, "1" included, shows on.
			if (mostCurrent._inetsrv._widgetdata.widgSocket.S.equals("0")) {
				_widgetviews.SetImage(processBA, "ivKnob", Common.LoadBitmap(File.getDirAssets(), "off-switch.png").getObject());
			} else {
				_widgetviews.SetImage(processBA, "ivKnob", Common.LoadBitmap(File.getDirAssets(), "on-switch.png").getObject());
			}
		}
		_widgetviews.UpdateWidget(processBA);
		return "";
	}

	public static String _timsync_tick() throws Exception {
		int _i = 0;
		String _switchenc = "";
		// Disabled first, so the 500 ms timer does not fire again and repeat the toggle.
		_synctimer.setEnabled(false);
		if (mostCurrent._inetsrv._widgetdata.widgDevice.id <= 0) {
			_rv_requestupdate();
			return "";
		}
		// The device id is kept as a string in main; it serves as the SQL key below and as the
		// argument to Get_DeviceProp.
		mostCurrent._main._deviceto = BA.NumberToString(mostCurrent._inetsrv._widgetdata.widgDevice.id);
		Common.LogImpl("127328516", "Main.CurrentDeviceID = " + mostCurrent._main._deviceto, 0);
		// Device type 11 is switched by SMS
		if (mostCurrent._inetsrv._widgetdata.widgDevice.typ == 11) {
			Common.LogImpl("127328518", "toggle gsm", 0);
			if (Common.IsPaused(processBA, mostCurrent._smservice.getObject())) {
				Common.StartService(processBA, mostCurrent._smservice.getObject());
				Common.DoEvents();
			}
			// Get_DeviceProp is called directly here, before curTel is logged and used as the SMS
			// number.
			Common.CallSubNew2(processBA, mostCurrent._smservice.getObject(), "Get_DeviceProp", mostCurrent._main._deviceto);
			Common.LogImpl("127328525", "inetsrv.Widget.curTel = " + mostCurrent._inetsrv._widgetdata.curTel, 0);
			// Reads the socket rows stored for this device into inetsrv's shared cursor; their
			// count sets the size of the mask.
			mostCurrent._inetsrv._cursor = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._starter._database.ExecQuery("SELECT * FROM sockets WHERE id = '" + mostCurrent._main._deviceto + "'"));
			// One slot per socket row of the device, holding its stored state. widgIdx must be
			// below the row count.
			_socketstates = new int[mostCurrent._inetsrv._cursor.getRowCount()];
			for (_i = 0; _i <= _socketstates.length - 1; _i++) {
				mostCurrent._inetsrv._cursor.setPosition(_i);
				_socketstates[_i] = "1".equals(mostCurrent._inetsrv._cursor.GetString("s")) ? 1 : 0;
			}
			// The widget's socket gets the opposite of its current state
			if (BA.switchObjectToInt(mostCurrent._inetsrv._widgetdata.widgSocket.S, "1") != 0) {
				_socketstates[mostCurrent._inetsrv._widgetdata.widgIdx] = 1;
			} else {
				_socketstates[mostCurrent._inetsrv._widgetdata.widgIdx] = 0;
			}
			if (mostCurrent._inetsrv._widgetdata.widgIdx + 1 > -1) {
				// Gather the per-socket state mask for the SMS command
				for (_i = 0; _i <= _socketstates.length - 1; _i++) {
					if (_socketstates[_i] == 1) {
						_switchenc = _switchenc + "01";
					} else {
						_switchenc = _switchenc + "00";
					}
				}
				mostCurrent._others._logmessage(processBA, "Widget: switching sockets of " + mostCurrent._main._devicename);
				// The message is the device prefix, the password, "20" and the mask.
				// CallSubDelayed3 makes smservice run Send_SMS after the current events are done.
				Common.CallSubDelayed3(processBA, mostCurrent._smservice.getObject(), "Send_SMS", mostCurrent._inetsrv._widgetdata.curTel, mostCurrent._smservice._devicesmsprefix + mostCurrent._main._devicepassword + "20" + _switchenc);
				Common.DoEvents();
			} else {
				mostCurrent._others._logmessage(processBA, "Widget: syncronization of " + mostCurrent._main._devicename);
				Common.CallSubDelayed3(processBA, mostCurrent._smservice.getObject(), "Send_SMS", mostCurrent._inetsrv._widgetdata.curTel, mostCurrent._smservice._devicesmsprefix + mostCurrent._main._devicepassword + "10");
				Common.DoEvents();
			}
			// The label stays at "Wait..." until a later redraw replaces it.
			_widgetviews.SetText(processBA, "lblWait", BA.ObjectToCharSequence("Wait..."));
			_widgetviews.UpdateWidget(processBA);
		} else {
			// The LAN path needs a connection; without one it stops after a short toast.
			if (!mostCurrent._others._internet_connected(processBA)) {
				Common.ToastMessageShow(BA.ObjectToCharSequence("Check Internet connection..."), false);
				return "";
			}
			// Another socket switch is still pending
			if (!mostCurrent._device.currentSocket.equals("")) {
				return "";
			}
			// _checkdevicestatus sets others._deviceonline, which is read just below.
			mostCurrent._others._checkdevicestatus(processBA);
			if (!mostCurrent._others._deviceonline) {
				Common.ToastMessageShow(BA.ObjectToCharSequence("Device ''" + mostCurrent._inetsrv._widgetdata.widgDevice.name + "'' looks to be offline: impossible to switch"), true);
				// The pending state is cleared and main is opened, so the user sees why nothing
				// was switched.
				mostCurrent._others._clearpending(processBA);
				Common.StartActivity(processBA, mostCurrent._main.getObject());
				return "";
			}
			Common.LogImpl("127328571", "toggle LAN", 0);
			Common.LogImpl("127328573", "Device.SwitchingSocket = " + mostCurrent._device.currentSocket, 0);
			StringUtils _mutils = new StringUtils();
			String _switchcmd;
			// As in the SMS branch, an S of "1" leads to "off" and any other value leads to "on".
			// The socket number sent is widgIdx + 1, so widgIdx 0 addresses socket 1.
			if (BA.switchObjectToInt(mostCurrent._inetsrv._widgetdata.widgSocket.S, "1") != 0) {
				mostCurrent._inetsrv._requesturl = mostCurrent._main._host + "?user=" + _mutils.EncodeUrl(mostCurrent._main._user, "UTF8") + "&pwd=" + mostCurrent._others._encodepassword(processBA, mostCurrent._main._password) + "&op=on&id=" + BA.NumberToString(mostCurrent._inetsrv._widgetdata.widgDevice.id) + "&soc=" + BA.NumberToString(mostCurrent._inetsrv._widgetdata.widgIdx + 1);
				_switchcmd = "on";
			} else {
				mostCurrent._inetsrv._requesturl = mostCurrent._main._host + "?user=" + _mutils.EncodeUrl(mostCurrent._main._user, "UTF8") + "&pwd=" + mostCurrent._others._encodepassword(processBA, mostCurrent._main._password) + "&op=off&id=" + BA.NumberToString(mostCurrent._inetsrv._widgetdata.widgDevice.id) + "&soc=" + BA.NumberToString(mostCurrent._inetsrv._widgetdata.widgIdx + 1);
				_switchcmd = "off";
			}
			// The job is named "Switching" and has inetsrv as its target, so the reply is handled
			// in that service and not here.
			mostCurrent._inetsrv._httpjob._initialize(processBA, "Switching", mostCurrent._inetsrv.getObject());
			soap _s = new soap();
			mostCurrent._inetsrv._errormessage = "";
			// The SOAP request goes to the same host with the SwitchCommand operation and inetsrv
			// as target; the elements added next carry the same login, device, socket and command
			// as the URL above.
			_s._initialize(processBA, mostCurrent._main._host, "SwitchCommand", mostCurrent._inetsrv.getObject(), "Result");
			_s._addelement("Login", _s._type_string, mostCurrent._main._user);
			_s._addelement("Password", _s._type_string, mostCurrent._others._encodepassword(processBA, mostCurrent._main._password));
			_s._addelement("DeviceId", _s._type_string, BA.NumberToString(mostCurrent._inetsrv._widgetdata.widgDevice.id));
			_s._addelement("SocketId", _s._type_string, BA.NumberToString(mostCurrent._inetsrv._widgetdata.widgIdx + 1));
			_s._addelement("SwitchCommand", _s._type_string, _switchcmd);
			_s._addelement("AppType", _s._type_string, "Widget_of_" + B4AApplication.getLabelName() + " v." + B4AApplication.getVersionName());
			_s._addelement("OSVersion", _s._type_string, "Android_" + mostCurrent._starter._devicedescription);
			_s._send();
			// Changes inetsrv's own timer, not this module's _synctimer, to a 2000 ms interval.
			mostCurrent._inetsrv._synctimer.setInterval(2000L);
			Common.DoEvents();
			_widgetviews.SetText(processBA, "lblWait", BA.ObjectToCharSequence("Wait..."));
			_widgetviews.UpdateWidget(processBA);
		}
		return "";
	}

	/**
	 * Only sets the views and never pushes them; the caller must call UpdateWidget, as
	 * _rv_requestupdate does at its end.
	 */
	public static String _unknown_state() throws Exception {
		_widgetviews.SetTextColor(processBA, "lblWait", Colors.Red);
		_widgetviews.SetImage(processBA, "ivKnob", Common.LoadBitmap(File.getDirAssets(), "unknown-switch.png").getObject());
		_widgetviews.SetText(processBA, "lblWait", BA.ObjectToCharSequence("Sync now"));
		_widgetviews.SetText(processBA, "lblDevice", BA.ObjectToCharSequence("unknown device"));
		_widgetviews.SetText(processBA, "lblSocket", BA.ObjectToCharSequence("unknown socket"));
		Common.LogImpl("127066375", "unknown", 0);
		return "";
	}
}
