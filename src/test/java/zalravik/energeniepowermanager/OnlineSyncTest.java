package zalravik.energeniepowermanager;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.OnlineServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineSyncTest {
	OnlineServer server;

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

	@Test
	public void syncFromTheMenuFillsTheList() {
		Host h = Host.launch();
		h.setupOnline("anna", "secret1", server.baseUrl());
		h.menu("Sync");
		h.waitUntil(() -> main.mostCurrent != null && main.mostCurrent._sv.getPanel().getNumberOfViews() > 0, 10000);
		assertEquals("1", starter._database.ExecQuerySingleResult("SELECT count(*) FROM devices"));
	}
}
