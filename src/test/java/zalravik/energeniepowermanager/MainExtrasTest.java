package zalravik.energeniepowermanager;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainExtrasTest {
	/** Taps a menu item whose event is raised later (from the UI queue), then queues the answer to the dialog it opens. */
	static void menu(Host h, String title, Runnable answer) {
		RoboMenu m = new RoboMenu(h.current());
		h.current().onCreateOptionsMenu(m);
		for (int i = 0; i < m.size(); i++)
			if (m.getItem(i).getTitle().toString().equals(title))
				((RoboMenuItem) m.getItem(i)).click();
		answer.run();
		h.settle();
	}
}
