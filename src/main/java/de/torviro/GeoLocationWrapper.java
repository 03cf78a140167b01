/*
 * Wraps a GeoFire latitude/longitude pair for B4A code, set either by wrapping an existing
 * GeoLocation or by Initialize; the getters read its coordinate fields.
 */
package de.torviro;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import com.firebase.geofire.GeoLocation;

@BA.ShortName("GeoLocation")
public final class GeoLocationWrapper extends AbsObjectWrapper<GeoLocation>{
	
	public GeoLocationWrapper(GeoLocation geoloc) {
		// Lets code wrap a GeoLocation it already has, such as one passed to a GeoFire event.
		setObject(geoloc);
	}
	public GeoLocationWrapper() {
	}
	public void Initialize(double latitude, double longitude) {
		setObject(new GeoLocation(latitude, longitude));
	}
	
	public double getlatitude() {
		return getObject().latitude;
	}
	
	public double getlongitude() {
		return getObject().longitude;
	}

}
