package zalravik.energeniepowermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.streams.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.server.OnlineServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineSyncTest {
	OnlineServer server;

	@Before
	public void up() throws Exception {
		server = new OnlineServer().start(0);
		server.addAccount("anna", "secret1", "anna@example.org");
		server.addSocketManager("anna", 7, "Kitchen", 4);
		server.setSocket(7, 0, true);
	}

	@After
	public void down() {
		server.stop();
	}

	/** Each device bar: name, online icon, socket icons (file names without .png, "-" for none). */
	static String bars() throws Exception {
		StringBuilder s = new StringBuilder();
		ViewGroup list = (ViewGroup) main.mostCurrent._sv.getPanel().getObject();
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup bar = (ViewGroup) list.getChildAt(i);
			for (int v = 0; v < bar.getChildCount(); v++) {
				View c = bar.getChildAt(v);
				s.append(v == 0 ? "" : " ").append(c instanceof TextView ? ((TextView) c).getText() : image((ImageView) c));
			}
			s.append('\n');
		}
		return s.toString();
	}

	static String image(ImageView iv) throws Exception {
		Bitmap b = iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
		if (b == null)
			return "-";
		for (String n : new String[] {"status", "status-offline", "plug-connect", "plug-disconnect", "plug", "light-bulb--plus", "light-bulb-off"})
			if (b.sameAs((Bitmap) Common.LoadBitmap(File.getDirAssets(), n + ".png").getObject()))
				return n;
		return "?";
	}

	Host synced() {
		Host h = Host.launch();
		h.setupOnline("anna", "secret1", server.baseUrl());
		h.menu("Sync");
		h.waitUntil(() -> main.mostCurrent != null && main.mostCurrent._sv.getPanel().getNumberOfViews() > 0, 10000);
		return h;
	}

	/** Host.restart keeps the old process's pending messages: the sync in flight ends first. */
	static void restart(Host h) {
		h.waitUntil(() -> !inetsrv._syncing, 10000);
		h.advance(500);
		h.restart();
	}

	void waitForBars(Host h, String expected) {
		h.waitUntil(() -> {
			try {
				return bars().equals(expected);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, 10000);
	}

	@Test
	public void onlineSettingsAreKeptAndSetupIsAskedWhileAFieldIsEmpty() {
		Host h = Host.launch();
		assertTrue(ShadowToast.showedToast("Setup the application."));
		h.setupOnline("anna", "secret1", server.baseUrl());
		ShadowToast.reset();
		restart(h);
		assertFalse(ShadowToast.showedToast("Setup the application."));
		h.menu("Online settings");
		settings s = (settings) h.current();
		assertEquals("anna", s._txtlogin.getText());
		assertEquals("secret1", s._txtpassword.getText());
		assertEquals(server.baseUrl(), s._txthost.getText());
		s._txthost.setText("");
		h.click("Save");
		restart(h);
		assertTrue(ShadowToast.showedToast("Setup the application."));
	}

	@Test
	public void syncFromTheMenuByPullingDownAndByTheTimerShowsTheDevices() throws Exception {
		server.addMeter("anna", 9, "Meter");
		server.addSample(9, System.currentTimeMillis(), 120);
		server.addSocketManager("anna", 8, "Garage", 2);
		server.setOffline(8, System.currentTimeMillis() - 3600000);
		Host h = synced();
		assertEquals("status-offline Garage plug-disconnect plug-disconnect plug plug\n"
				+ "status Kitchen plug-connect plug-disconnect plug-disconnect plug-disconnect\n"
				+ "status Meter light-bulb--plus - - -\n", bars());
		server.setSocket(7, 1, true);
		View swipe = (View) main.mostCurrent._swipe.getObject();
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
		waitForBars(h, "status-offline Garage plug-disconnect plug-disconnect plug plug\n"
				+ "status Kitchen plug-connect plug-connect plug-disconnect plug-disconnect\n"
				+ "status Meter light-bulb--plus - - -\n");
		server.setSocket(7, 0, false);
		h.advance(60000);
		waitForBars(h, "status-offline Garage plug-disconnect plug-disconnect plug plug\n"
				+ "status Kitchen plug-disconnect plug-connect plug-disconnect plug-disconnect\n"
				+ "status Meter light-bulb--plus - - -\n");
	}
}
