// Stand-in for the B4A GPS library: Location.
package anywheresoftware.b4a.gps;

import android.location.Location;

import anywheresoftware.b4a.AbsObjectWrapper;

public class LocationWrapper extends AbsObjectWrapper<Location> {
	public void Initialize() {
		setObject(new Location(""));
	}

	public double getLatitude() {
		return getObject().getLatitude();
	}

	public double getLongitude() {
		return getObject().getLongitude();
	}

	public double getAltitude() {
		return getObject().getAltitude();
	}

	public float getSpeed() {
		return getObject().getSpeed();
	}
}
