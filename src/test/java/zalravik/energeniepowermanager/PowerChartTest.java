package zalravik.energeniepowermanager;

import static android.view.MotionEvent.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.server.OnlineServer;

/** The power chart of a meter (powerstat), opened from its device screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class PowerChartTest {
	static final long MIN = 60000, H = 60 * MIN;
	final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	OnlineServer server;
	/** Two days of 10-minute samples, from first to last. */
	final long first = System.currentTimeMillis() / (10 * MIN) * (10 * MIN) - 48 * H, last = first + 48 * H;

	@Before
	public void up() throws Exception {
		server = new OnlineServer().start(0);
		server.addAccount("anna", "secret1", "anna@example.org").profile.put("ppm1", "0.2");
		server.addMeter("anna", 9, "Boiler meter");
		for (int i = 0; i <= 288; i++)
			server.addSample(9, first + i * 10 * MIN, 100 + i);
	}

	@After
	public void down() {
		server.stop();
	}

	/** From the app's start: online settings, Sync, the meter from the main list, then row `row` of its device screen. */
	Host openChart(int row) {
		Host h = openMeter();
		redrawn(h, () -> tapRow(h, row));
		return h;
	}

	Host openMeter() {
		Host h = Host.launch();
		h.setupOnline("anna", "secret1", server.baseUrl());
		h.menu("Sync");
		h.waitUntil(() -> main.mostCurrent != null && Host.find(main.mostCurrent._activity.getObject(), "Boiler meter") != null, 10000);
		h.click("Boiler meter");
		assertTrue(h.current() instanceof device);
		return h;
	}

	void tapRow(Host h, int row) {
		device.mostCurrent._lvsockets.getObject().performItemClick(null, row, row);
		h.settle();
		assertTrue(h.current() instanceof powerstat);
	}

	static Object chart() {
		return powerstat.mostCurrent == null ? null : powerstat.mostCurrent._pnl.getObject().getBackground();
	}

	/** Runs the action and waits until the chart panel shows a newly drawn chart. */
	static void redrawn(Host h, Runnable action) {
		Object before = chart();
		action.run();
		h.waitUntil(() -> chart() instanceof BitmapDrawable && chart() != before, 10000);
	}

	static MotionEvent ev(int action, float... xs) {
		PointerProperties[] pp = new PointerProperties[xs.length];
		PointerCoords[] pc = new PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			pp[i] = new PointerProperties();
			pp[i].id = i;
			pc[i] = new PointerCoords();
			pc[i].x = xs[i];
			pc[i].y = 300;
		}
		return obtain(0, 0, action, xs.length, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Touches the screen (bgd lies over the chart) and lets the refresh timer fire. */
	static void touch(Host h, MotionEvent... evs) {
		for (MotionEvent e : evs)
			assertTrue(h.current().getWindow().getDecorView().dispatchTouchEvent(e));
		h.advance(300);
	}

	/** Touches the screen and waits for the chart it brings. */
	static void gesture(Host h, MotionEvent... evs) {
		redrawn(h, () -> touch(h, evs));
	}

	/** Two fingers from a0 and a1 to b0 and b1. */
	static MotionEvent[] pinchEvents(float a0, float a1, float b0, float b1) {
		int second = 1 << ACTION_POINTER_INDEX_SHIFT;
		return new MotionEvent[] {ev(ACTION_DOWN, a0), ev(ACTION_POINTER_DOWN | second, a0, a1), ev(ACTION_MOVE, b0, b1),
				ev(ACTION_POINTER_UP | second, b0, b1), ev(ACTION_UP, b0)};
	}

	static void pinch(Host h, float a0, float a1, float b0, float b1) {
		gesture(h, pinchEvents(a0, a1, b0, b1));
	}

	/** The last chart request asked for [from, to], and the chart now shows the points from `from`. */
	void assertWindow(long from, long to) {
		Map<String, String> q = server.lastRequest("graph");
		assertEquals(f.format(from) + " .. " + f.format(to), q.get("DateStart") + " .. " + q.get("DateEnd"));
		assertEquals(q.get("DateStart"), appPoints().get(0).split("\\|")[0]);
	}

	/** The server's reply to the app's last chart request, asked again. */
	String serverReply() throws Exception {
		StringBuilder u = new StringBuilder(server.baseUrl() + "?");
		for (Map.Entry<String, String> e : server.lastRequest("graph").entrySet())
			u.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
		return new String(new URL(u.toString()).openStream().readAllBytes(), UTF_8);
	}

	static List<String> points(String xml) {
		List<String> out = new ArrayList<>();
		for (Matcher m = Pattern.compile("<point x=\"([^\"]*)\" y=\"([^\"]*)\" label=\"([^\"]*)\"").matcher(xml); m.find();)
			out.add(m.group(1) + "|" + m.group(2) + "|" + m.group(3));
		return out;
	}

	static String attr(String xml, String name) {
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(xml);
		assertTrue(m.find());
		return m.group(1);
	}

	static List<String> appPoints() {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < powerstat._points.getSize(); i++) {
			powerstat._pointformat p = (powerstat._pointformat) powerstat._points.Get(i);
			out.add(p.x + "|" + p.y + "|" + p.labeltext);
		}
		return out;
	}

	long x(int i) throws Exception {
		return f.parse(appPoints().get(i).split("\\|")[0]).getTime();
	}

	static String parameterLine() {
		return powerstat.mostCurrent._lblparameter.getText();
	}

	@Test
	public void powerChartShowsTheMetersSeries() throws Exception {
		openChart(0);
		Map<String, String> q = server.lastRequest("graph");
		assertEquals("power|9||", q.get("type") + "|" + q.get("deviceid") + "|" + q.get("DateStart") + "|" + q.get("DateEnd"));
		String xml = serverReply();
		assertEquals(96, appPoints().size());
		assertEquals(points(xml), appPoints());
		assertEquals("Boiler meter", powerstat.mostCurrent._lblcurrentdevicename.getText());
		assertEquals("Power:  mean value = " + attr(xml, "mean_value") + "; spent money = " + attr(xml, "money_spent"), parameterLine());
		Bitmap bm = ((BitmapDrawable) chart()).getBitmap();
		int red = 0;
		for (int y = 0; y < bm.getHeight(); y++)
			for (int x = 0; x < bm.getWidth(); x++)
				if (bm.getPixel(x, y) == Color.RED)
					red++;
		assertTrue("the line is drawn: " + red, red > 200);
	}

	@Test
	public void dayEnergyThenNightEnergy() throws Exception {
		Host h = openChart(1);
		assertEquals("energy_day", server.lastRequest("graph").get("type"));
		List<String> day = appPoints();
		assertEquals(points(serverReply()), day);
		assertTrue(parameterLine(), parameterLine().startsWith("Energy (day): "));
		h.current().onBackPressed();
		h.settle();
		redrawn(h, () -> tapRow(h, 2));
		assertEquals("energy_night", server.lastRequest("graph").get("type"));
		assertEquals(points(serverReply()), appPoints());
		assertNotEquals(day, appPoints());
		assertTrue(parameterLine(), parameterLine().startsWith("Energy (night): "));
	}

	@Test
	public void pinchInDragAndPinchOut() throws Exception {
		Host h = openChart(0);
		// the last day, 96 points 15 minutes apart. Pinch 100 px apart to 170 px: chart width 320+2*70 = 460 px,
		// scroll (80+250)/2-60 = 105 px; centre point int(96 / (460/320) * (105/320)) = 21, a third of the span on each side
		long step = x(1) - x(0), c = x(21);
		pinch(h, 100, 200, 80, 250);
		assertWindow(c - step * 96 / 3, c + step * 96 / 3);
		// 16 hours, 10 minutes apart. A drag to the right from 200 px: point 96*(200-60)/320 = 42, the window starts 2/3 of a span before it
		step = x(1) - x(0);
		long start = x(42) - step * 96 * 2 / 3;
		gesture(h, ev(ACTION_DOWN, 200), ev(ACTION_MOVE, 260), ev(ACTION_UP, 260));
		assertWindow(start, start + step * 96);
		// pinch 280 px apart to 20 px: width down to its least, 160 px; around point 48, 1.5 steps times the count on each side, within the data
		step = x(1) - x(0);
		c = x(48);
		pinch(h, 20, 300, 150, 170);
		assertWindow(Math.max(first, c - step * 3 / 2 * 96), Math.min(last, c + step * 3 / 2 * 96));
	}

	@Test
	public void aReplyWithNoPointsHidesTheChartAndAPinchDoesNothing() throws Exception {
		server.device(9).samples.clear();
		Host h = openMeter();
		tapRow(h, 0);
		h.waitUntil(() -> !powerstat.mostCurrent._pnl.getVisible(), 10000);
		assertEquals(0, powerstat._points.getSize());
		assertFalse(ShadowToast.getTextOfLatestToast(), String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("XML-parsing error"));
		touch(h, pinchEvents(100, 200, 80, 250));
		assertTrue(h.current() instanceof powerstat);
	}

	@Test
	public void serverErrorIsShownOnceAndLogged() throws Exception {
		Host h = openChart(0);
		server.account("anna").password = "changed elsewhere";
		h.menu("Sync");
		h.waitUntil(() -> ShadowToast.getTextOfLatestToast().contains("Wrong login or password"), 10000);
		h.advance(1000);
		assertEquals(1, logs._logentries.getObject().values().stream().filter(v -> v.toString().equals(ShadowToast.getTextOfLatestToast())).count());
		assertTrue(others._statuses.toString().contains("Wrong login or password"));
		server.stop();
		h.menu("Sync");
		h.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("WARNING: No internet or server connection !"), 10000);
		assertTrue(logs._logentries.getObject().values().toString().contains("WARNING: No internet or server connection !"));
		assertTrue(h.current() instanceof powerstat);
	}

	@Test
	public void syncAndLogFromTheMenu() throws Exception {
		Host h = openChart(0);
		pinch(h, 100, 200, 80, 250);
		assertNotEquals("", server.lastRequest("graph").get("DateStart"));
		redrawn(h, () -> h.menu("Sync"));
		assertEquals("|", server.lastRequest("graph").get("DateStart") + "|" + server.lastRequest("graph").get("DateEnd"));
		assertEquals(points(serverReply()), appPoints());
		h.menu("Log");
		assertTrue(h.current() instanceof logs);
		assertTrue(Host.texts(h.current().getWindow().getDecorView()).toString().contains("Downloading chart data... deviceid=9"));
	}

	@Test
	public void zoomAfterComingBackFromTheLogAndAtTheLeftEdge() throws Exception {
		Host h = openChart(0);
		h.menu("Log");
		h.current().onBackPressed();
		h.settle();
		assertTrue(h.current() instanceof powerstat);
		// the cached chart keeps its 15-minute step; a pinch centred at (5+105)/2 = 55 px scrolls to 0, point 0
		long step = x(1) - x(0), c = x(0);
		pinch(h, 10, 40, 5, 105);
		assertWindow(Math.max(first, c - step * 96 / 3), c + step * 96 / 3);
	}
}
