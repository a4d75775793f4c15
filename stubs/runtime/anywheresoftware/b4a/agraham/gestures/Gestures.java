// Stand-in for agraham's Gestures library: raw (multi-)touch events of a view sent to a sub.
package anywheresoftware.b4a.agraham.gestures;

import android.view.MotionEvent;
import android.view.View;

import anywheresoftware.b4a.BA;

public class Gestures {
	public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
	public static final int ACTION_UP = MotionEvent.ACTION_UP;
	public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
	public static final int ACTION_POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN;
	public static final int ACTION_POINTER_UP = MotionEvent.ACTION_POINTER_UP;
	private MotionEvent event;

	/** Calls sub(viewTag As Object, pointerId As Int, action As Int, x As Float, y As Float) As Boolean on each touch. */
	public void SetOnTouchListener(final BA ba, View view, String subName) {
		final String sub = subName.toLowerCase(BA.cul);
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent ev) {
				event = ev;
				int i = ev.getActionIndex();
				Object r = ba.raiseEvent(v, sub, v.getTag(), ev.getPointerId(i), ev.getActionMasked(), ev.getX(i), ev.getY(i));
				return Boolean.TRUE.equals(r);
			}
		});
	}

	public float GetX(int pointerId) {
		return event.getX(index(pointerId));
	}

	public float GetY(int pointerId) {
		return event.getY(index(pointerId));
	}

	private int index(int pointerId) {
		int i = event.findPointerIndex(pointerId);
		return i >= 0 ? i : Math.min(pointerId, event.getPointerCount() - 1);
	}
}
