/*
 * Checks the home-screen widget through Robolectric's AppWidgetManager shadow. The widget is bound
 * under a fixed id, sent update broadcasts, and read back through its inflated view. A socket is
 * assigned by long-tapping its button on the device screen. Taps on the knob are then checked
 * against the OnlineServer or against a GSM device that receives SMS. Each test creates h itself,
 * so the widget helpers work only after Host.launch.
 */
package zalravik.energeniepowermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.device.GsmDevice;
import standin.server.OnlineServer;

/** The home-screen widget, bound in Android's AppWidgetManager and driven by the broadcasts Android sends it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GsmDevice.Radio.class)
public class WidgetTest {
	/**
	 * The only widget id used; it is both bound and named in every update.
	 */
	static final int WID = 1;
	OnlineServer server;
	Host h;

	@Before
	public void up() throws Exception {
		server = new OnlineServer().start(0);
		server.addAccount("anna", "secret1", "anna@example.org");
		server.addSocketManager("anna", 7, "Kitchen", 4);
	}

	@After
	public void down() {
		server.stop();
	}

	/** The user puts the widget on the home screen: Android binds it and sends it APPWIDGET_UPDATE. */
	void addWidget() {
		// Binding makes getViewFor work; the update then lets the receiver fill the widget's
		// views.
		shadowOf(AppWidgetManager.getInstance(h.app)).bindAppWidgetId(WID, new ComponentName(h.app, widg_receiver.class));
		update();
	}

	void update() {
		// An explicit component, so only the app's widget receiver gets the broadcast, with WID as
		// its only id.
		h.app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(h.app, widg_receiver.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {WID}));
		h.settle();
	}

	View view(String id) {
		View w = shadowOf(AppWidgetManager.getInstance(h.app)).getViewFor(WID);
		// Ids are looked up by name in the app's resources, so view("lblDevice") needs no
		// generated R class.
		return w.findViewById(h.app.getResources().getIdentifier(id, "id", h.app.getPackageName()));
	}

	String shows() {
		return ((TextView) view("lblDevice")).getText() + "/" + ((TextView) view("lblSocket")).getText();
	}

	/** The knob's picture: "on", "off" or "unknown". */
	String knob() {
		// Compares the knob's bitmap pixel for pixel with each asset "<name>-switch.png" and
		// returns the first that matches, or "?" if none does.
		for (String s : new String[] {"on", "off", "unknown"})
			try (java.io.InputStream in = h.app.getAssets().open(s + "-switch.png")) {
				if (((BitmapDrawable) ((ImageView) view("ivKnob")).getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(in)))
					return s;
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		return "?";
	}

	/** A tap on a widget view: Android sends the view's pending intent. */
	void tap(String id) {
		view(id).performClick();
		h.settle();
	}

	void online() {
		h = Host.launch();
		h.advance(2000);
		// The widget exists before online setup and Sync, so it is already there when the device
		// list arrives.
		addWidget();
		h.setupOnline("anna", "secret1", server.baseUrl());
		h.menu("Sync");
		h.waitUntil(() -> main.mostCurrent._sv.getPanel().getNumberOfViews() > 0, 10000);
	}

	/** Opens the device from the main list and long-taps the button of socket idx. */
	void assign(String device, int idx) {
		h.click(device);
		ViewGroup rows = (ViewGroup) ((device) h.current())._sv.getPanel().getObject();
		ViewGroup row = (ViewGroup) rows.getChildAt(idx);
		// Every Button in the row is long-clicked.
		for (int i = 0; i < row.getChildCount(); i++)
			if (row.getChildAt(i) instanceof Button)
				row.getChildAt(i).performLongClick();
		h.settle();
	}

	@Test
	public void withNoSocketTheWidgetIsUnknownAndItsSetupOpensTheApp() throws Exception {
		h = Host.launch();
		h.advance(2000);
		addWidget();
		assertEquals("unknown device/unknown socket", shows());
		assertEquals("unknown", knob());
		android.app.Activity shown = h.current();
		tap("ivSetup");
		// The setup tap must bring a new activity, not leave the one shown before.
		assertNotSame(shown, h.current());
		assertTrue(h.current() instanceof main);
	}

	@Test
	public void aLongTapAssignsTheSocketAndTheKnobSwitchesIt() throws Exception {
		// The server's socket 2 starts on, so the knob must show "on" right after assignment.
		server.setSocket(7, 1, true);
		online();
		assign("Kitchen", 1);
		assertEquals("Kitchen/Socket 2", shows());
		assertEquals("on", knob());
		tap("ivKnob");
		// Switching goes through the server, hence the longer wait for both the server state and
		// the picture.
		h.waitUntil(() -> !server.device(7).sockets.get(1).on && knob().equals("off"), 15000);
		tap("ivKnob");
		h.waitUntil(() -> server.device(7).sockets.get(1).on && knob().equals("on"), 15000);
	}

	@Test
	public void theKnobSwitchesAGsmSocketBySms() throws Exception {
		GsmDevice box = new GsmDevice("+15550001111", "pass1234");
		box.sockets[0] = true;
		h = Host.launch();
		h.advance(2000);
		addWidget();
		// Telephony is switched on so the app can offer a GSM device.
		shadowOf(h.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		MainExtrasTest.menu(h, "Add device", MainExtrasTest.item(0));
		gsmdevice g = (gsmdevice) h.current();
		g._txtname.setText("Garage");
		g._txttel.setText(box.number);
		g._txtpass.setText(box.password);
		h.click("Save and register");
		h.advance(3000);
		Host.chooseNextListItem(2);
		Host.find(h.current().getWindow().getDecorView(), "Garage").performLongClick();
		h.advance(3000);
		assign("Garage", 2);
		assertEquals("Garage/Socket 3", shows());
		tap("ivKnob");
		h.advance(3000);
		assertTrue(box.sockets[2]);
		// Only socket 3 changes; socket 1, on from the start, stays on across both taps.
		assertTrue(box.sockets[0]);
		assertEquals("on", knob());
		tap("ivKnob");
		h.advance(3000);
		assertFalse(box.sockets[2]);
		assertTrue(box.sockets[0]);
		assertEquals("off", knob());
	}

	@Test
	public void theAssignmentSurvivesARestart() throws Exception {
		online();
		assign("Kitchen", 3);
		// After a restart and a new update the widget still shows socket 4, read from what the app
		// saved.
		h.restart();
		h.advance(2000);
		update();
		assertEquals("Kitchen/Socket 4", shows());
		assertEquals("off", knob());
	}

	@Test
	public void aSocketOfAnOfflineDeviceIsNotSwitched() {
		server.setOffline(7, 1000000L);
		online();
		assign("Kitchen", 0);
		h.restart();
		h.advance(2000);
		android.app.Activity shown = h.current();
		tap("ivKnob");
		h.advance(1000);
		assertEquals("Device ''Kitchen'' looks to be offline: impossible to switch", ShadowToast.getTextOfLatestToast());
		// A refused switch still opens the main screen in a new activity.
		assertNotSame(shown, h.current());
		assertTrue(h.current() instanceof main);
		// The server's socket 1 stays off, and the widget text is unchanged.
		assertFalse(server.device(7).sockets.get(0).on);
		assertEquals("Kitchen/Socket 1", shows());
	}
}
