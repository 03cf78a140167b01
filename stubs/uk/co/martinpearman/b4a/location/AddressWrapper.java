// Stand-in for the B4A Geocoder library: an android.location.Address.
package uk.co.martinpearman.b4a.location;

import android.location.Address;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;

/**
 * Exposes only the lines, street parts, postal code and locality of an Address.
 */
public class AddressWrapper extends AbsObjectWrapper<Address> {
	public List getAddressLines() {
		List l = new List();
		l.Initialize();
		for (int i = 0; i <= getObject().getMaxAddressLineIndex(); i++)
			l.Add(getObject().getAddressLine(i));
		return l;
	}

	public String getThoroughfare() {
		return getObject().getThoroughfare();
	}

	public String getSubThoroughfare() {
		return getObject().getSubThoroughfare();
	}

	public String getPostalCode() {
		return getObject().getPostalCode();
	}

	public String getLocality() {
		return getObject().getLocality();
	}
}
