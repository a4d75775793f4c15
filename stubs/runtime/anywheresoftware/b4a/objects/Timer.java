// Stand-in for the B4A Timer: raises <event>_tick every Interval ms on the main thread (BA.handler) while enabled.
package anywheresoftware.b4a.objects;

import java.lang.ref.WeakReference;

import anywheresoftware.b4a.BA;

public class Timer {
	private BA ba;
	private String event;
	private long interval;
	private boolean enabled;
	private final Runnable tick = new Runnable() {
		public void run() {
			if (!enabled)
				return;
			if (!processAlive()) {
				enabled = false;
				return;
			}
			BA.handler.postDelayed(this, interval);
			ba.raiseEvent2(Timer.this, false, event, false);
		}
	};

	public void Initialize(BA ba, String eventName, long interval) {
		setEnabled(false);
		this.ba = ba;
		this.event = eventName.toLowerCase(BA.cul) + "_tick";
		this.interval = interval;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean value) {
		BA.handler.removeCallbacks(tick);
		enabled = value;
		if (value)
			BA.handler.postDelayed(tick, interval);
	}

	public void setInterval(long value) {
		interval = value;
		if (enabled)
			setEnabled(true);
	}

	/** False once the process that owns the timer's BA is gone (a new process has started). */
	private boolean processAlive() {
		for (WeakReference<BA> r : BA.processBAs)
			if (r.get() == ba.processBA)
				return true;
		return false;
	}
}
