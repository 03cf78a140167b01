// Stand-in for the B4A Phone library: the battery and connectivity broadcasts as events.
package anywheresoftware.b4a.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.IntentWrapper;

public class PhoneEvents {
	private BroadcastReceiver receiver;

	/** Listens to the broadcasts whose subs exist; a second Initialize replaces the first. */
	public void Initialize(final BA ba, String eventName) {
		final String ev = eventName.toLowerCase(BA.cul);
		if (receiver != null)
			BA.applicationContext.unregisterReceiver(receiver);
		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				IntentWrapper iw = new IntentWrapper();
				iw.setObject(intent);
				if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
					ba.raiseEvent(this, ev + "_batterychanged", intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
							intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100), intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0, iw);
				} else {
					NetworkInfo ni = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					ba.raiseEvent(this, ev + "_connectivitychanged", ni.getTypeName(), ni.getState().toString(), iw);
				}
			}
		};
		// Only the battery and connectivity broadcasts are handled in this stub; B4A's PhoneEvents
		// also raises events for other broadcasts, such as screen on and off.
		IntentFilter f = new IntentFilter();
		if (ba.subExists(ev + "_batterychanged"))
			f.addAction(Intent.ACTION_BATTERY_CHANGED);
		if (ba.subExists(ev + "_connectivitychanged"))
			f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		BA.applicationContext.registerReceiver(receiver, f, Context.RECEIVER_EXPORTED);
	}
}
