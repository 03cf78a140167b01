// Stand-in for the B4A Phone library: the wake lock.
package anywheresoftware.b4a.phone;

import android.content.Context;
import android.os.PowerManager;

import anywheresoftware.b4a.BA;

public class Phone {
	public static class PhoneWakeState {
		private static PowerManager.WakeLock partial;

		public void PartialLock(BA ba) {
			if (partial == null)
				partial = ((PowerManager) BA.applicationContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "B4A:partial");
			if (!partial.isHeld())
				partial.acquire();
		}
	}
}
