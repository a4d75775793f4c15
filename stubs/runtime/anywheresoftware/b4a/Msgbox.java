// Stand-in for the B4A runtime's Msgbox helper: keeps modal dialogs modal by looping on the main thread's messages.
package anywheresoftware.b4a;

import android.app.Dialog;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

public class Msgbox {
	public static boolean isDismissing;
	private static Dialog current;
	private static Method next;
	private static Field head;

	public static void setCurrentDialog(Dialog d) {
		current = d;
	}

	/** Closes the modal dialog being shown (the activity is pausing); its waitUntil returns. */
	public static void dismiss(boolean closing) {
		isDismissing = true;
		if (current != null && current.isShowing())
			current.dismiss();
		current = null;
	}

	/** Dispatches the main thread's messages until done holds or the current dialog is no longer shown. */
	public static void waitUntil(BooleanSupplier done) {
		Dialog d = current;
		try {
			MessageQueue q = Looper.myQueue();
			while (!done.getAsBoolean() && (d == null || d.isShowing())) {
				Message m = (Message) next().invoke(q);
				if (m == null)
					break;
				m.getTarget().dispatchMessage(m);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			if (current == d)
				current = null;
		}
	}

	/** Common.DoEvents: dispatches the messages that are already due, without waiting for others. */
	public static void doEvents() {
		try {
			MessageQueue q = Looper.myQueue();
			if (head == null) {
				head = MessageQueue.class.getDeclaredField("mMessages");
				head.setAccessible(true);
			}
			long now = SystemClock.uptimeMillis();
			for (int i = 0; i < 1000; i++) {
				Message h = (Message) head.get(q);
				if (h == null || h.getTarget() == null || h.getWhen() > now)
					return;
				Message m = (Message) next().invoke(q);
				m.getTarget().dispatchMessage(m);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static Method next() throws NoSuchMethodException {
		if (next == null) {
			next = MessageQueue.class.getDeclaredMethod("next");
			next.setAccessible(true);
		}
		return next;
	}
}
