/*
 * Starts the app under Robolectric with native graphics. After five simulated seconds it prints
 * the current screen's texts and the running services, then saves that screen as a PNG under
 * target.
 */
package zalravik.energeniepowermanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: opens the app under Robolectric, prints the main screen and writes its picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void run() throws Exception {
		// Sends Android log output to standard output so it shows next to the printed lines.
		org.robolectric.shadows.ShadowLog.stream = System.out;
		Host h = Host.launch();
		h.advance(5000);
		System.out.println("Screen: " + h.current().getClass().getSimpleName() + " " + Host.texts(h.current().getWindow().getDecorView()));
		System.out.println("Services running: " + h.services.keySet());
		shot(h.current().getWindow().getDecorView(), "target/main-screen.png");
		System.out.println("Picture: target/main-screen.png");
	}

	static void shot(View root, String file) throws Exception {
		// The bitmap is as large as the laid-out root view, so that view must already have a
		// nonzero size.
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		try (FileOutputStream o = new FileOutputStream(file)) {
			// PNG is lossless; the quality argument has no effect on it.
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
