/*
 * Test helpers that make the Robolectric shadows report device state to the app: a Wi-Fi
 * connectivity change, a GNSS status and a GPS fix. Each report is followed by Launcher.run with a
 * zero duration, as the tests do after every change they make.
 */
package firebase.b4a.sotillo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the device reports to the app in the tests: its network, GNSS status and GPS fixes. */
final class Device {
	static LocationManager locations() {
		return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
	}

	static void network(NetworkInfo.State state) throws Exception {
		// The detailed state is looked up by the name of state, so only names that exist in both
		// enums work; any other throws IllegalArgumentException. The network is Wi-Fi, subtype 0
		// and available.
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state);
		// Sent as the connectivity broadcast with the NetworkInfo extra, the form receivers of
		// that action read.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ni));
		Launcher.run(Duration.ZERO);
	}

	/** A GNSS status listing one satellite per value given (used in the fix or not), none for none. */
	static void satellites(boolean... usedInFix) throws Exception {
		GnssStatus.Builder b = new GnssStatus.Builder();
		for (int i = 0; i < usedInFix.length; i++)
			b.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, 30f, 0f, 0f, false, false, usedInFix[i], false, 0f, false, 0f);
		shadowOf(locations()).simulateGnssStatus(b.build());
		Launcher.run(Duration.ZERO);
	}

	/** The host drops a fix sooner than 4 s (the service's interval) after the last one. */
	static void fix(double latitude, double longitude, double altitude, float speed) throws Exception {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setAltitude(altitude);
		l.setSpeed(speed);
		// Stamped with the current elapsed time, so the fix is as recent as the moment it is
		// reported.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations()).simulateLocation(l);
		Launcher.run(Duration.ZERO);
	}
}
