// Stand-in for the B4A runtime: Timer, ticking on the main thread; Initialize stops it.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

public class Timer implements Runnable {
	private BA ba;
	private String eventName;
	private long interval;
	private boolean enabled;

	public void Initialize(BA ba, String eventName, long interval) {
		setEnabled(false);
		this.ba = ba;
		this.eventName = eventName.toLowerCase(BA.cul) + "_tick";
		this.interval = interval;
	}

	public void setEnabled(boolean enabled) {
		BA.handler.removeCallbacks(this);
		this.enabled = enabled;
		if (enabled)
			BA.handler.postDelayed(this, interval);
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void run() {
		BA.handler.postDelayed(this, interval);
		ba.raiseEvent2(this, false, eventName, false);
	}
}
