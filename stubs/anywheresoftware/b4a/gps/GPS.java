// Stand-in for the B4A GPS library over the host's LocationManager and GNSS status.
package anywheresoftware.b4a.gps;

import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

public class GPS {
	private String eventName;
	private LocationListener listener;
	private GnssStatus.Callback status;

	public void Initialize(String eventName) {
		this.eventName = eventName.toLowerCase(BA.cul);
	}

	public boolean IsInitialized() {
		return eventName != null;
	}

	private static LocationManager manager() {
		return (LocationManager) BA.applicationContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean getGPSEnabled() {
		return manager().isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public Intent getLocationSettingsIntent() {
		return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}

	/** Fixes raise <event>_LocationChanged; GNSS status raises <event>_GpsStatus with a list of GpsSatellite. */
	public void Start(final BA ba, long minimumTime, float minimumDistance) {
		// This stub raises only LocationChanged and GpsStatus. Unlike the B4A GPS library, it
		// never raises UserEnabled or NMEA events.
		Stop();
		listener = new LocationListener() {
			public void onLocationChanged(Location l) {
				LocationWrapper w = new LocationWrapper();
				w.setObject(l);
				ba.raiseEvent(this, eventName + "_locationchanged", w);
			}
		};
		status = new GnssStatus.Callback() {
			public void onSatelliteStatusChanged(GnssStatus s) {
				List sats = new List();
				sats.Initialize();
				try {
					Constructor<GpsSatellite> c = GpsSatellite.class.getDeclaredConstructor(int.class);
					c.setAccessible(true);
					Field used = GpsSatellite.class.getDeclaredField("mUsedInFix");
					used.setAccessible(true);
					for (int i = 0; i < s.getSatelliteCount(); i++) {
						GpsSatellite g = c.newInstance(s.getSvid(i));
						used.setBoolean(g, s.usedInFix(i));
						sats.Add(g);
					}
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
				ba.raiseEvent(this, eventName + "_gpsstatus", sats);
			}
		};
		manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, minimumTime, minimumDistance, listener);
		manager().registerGnssStatusCallback(status, BA.handler);
	}

	public void Stop() {
		if (listener != null) {
			manager().removeUpdates(listener);
			manager().unregisterGnssStatusCallback(status);
			listener = null;
		}
	}
}
