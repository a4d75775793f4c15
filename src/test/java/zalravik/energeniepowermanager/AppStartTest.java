/*
 * Checks a first launch with no stored data: after h.advance(5000) the main screen is current, the
 * starter and inetsrv services run, the database is open with zero devices rows, the prompt label
 * is visible and no dialog remains showing.
 */
package zalravik.energeniepowermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void newUserStartsTheApp() throws Exception {
		Host h = Host.launch();
		h.advance(5000);
		assertTrue(h.current() instanceof main);
		assertTrue(h.isRunning(starter.class));
		assertTrue(h.isRunning(inetsrv.class));
		assertTrue(starter._database.IsInitialized());
		assertEquals("0", starter._database.ExecQuerySingleResult("SELECT count(*) FROM devices"));
		assertEquals(View.VISIBLE, main.mostCurrent._lblprompt.getObject().getVisibility());
		Dialog d = ShadowDialog.getLatestDialog();
		// ShadowDialog.getLatestDialog gives null when no dialog was ever shown, so both null and
		// a dismissed spinner pass.
		assertTrue("no spinner left over the prompt", d == null || !d.isShowing());
	}
}
