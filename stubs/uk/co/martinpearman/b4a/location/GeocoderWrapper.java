// Stand-in for the B4A Geocoder library over android.location.Geocoder (the host answers).
package uk.co.martinpearman.b4a.location;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/**
 * Geocodes synchronously on the caller's thread; a null lookup result raises the event with an
 * empty array.
 */
public class GeocoderWrapper extends AbsObjectWrapper<Geocoder> {
	private String eventName;

	public void Initialize(BA ba, String eventName) {
		this.eventName = eventName.toLowerCase(BA.cul);
		setObject(new Geocoder(ba.context));
	}

	// Raises <event>_GeocodeDone(addresses, tag).
	public void GetFromLocation(BA ba, double latitude, double longitude, int maxResults, Object tag) throws Exception {
		List<Address> found = getObject().getFromLocation(latitude, longitude, maxResults);
		AddressWrapper[] a = new AddressWrapper[found == null ? 0 : found.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = AbsObjectWrapper.ConvertToWrapper(new AddressWrapper(), found.get(i));
		ba.raiseEventFromDifferentThread(this, null, 0, eventName + "_geocodedone", false, new Object[] { a, tag });
	}
}
