/*
 * Tests the library's GeoFire, sign-in and FireLayout wrappers through the firebasedemo module
 * returned by LibraryExample.start. Every raised event shows up as a log line under tag "B4A".
 * events() idles the main looper and returns only the lines since its last call, tracked by seen,
 * sorted. expect sorts its own arguments, so comparisons ignore order. start() consumes the
 * startup events, so each test sees only its own.
 */
package de.torviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import anywheresoftware.b4a.BA;
import b4a.example.LibraryExample;
import b4a.example.firebasedemo;
import com.fs.firelayout.FireLayout;
import com.google.android.gms.auth.api.Auth;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The library's GeoFire, sign-in and FireLayout jobs, with the example class module receiving the events. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
	firebasedemo demo;
	/**
	 * How many "B4A" log lines have already been returned; the log itself is never cleared.
	 */
	int seen;

	@Before
	public void start() throws Exception {
		demo = LibraryExample.start();
		events();
	}

	/** The events logged since the last call, sorted (the two GeoFire listeners' order varies). */
	List<String> events() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> all = ShadowLog.getLogsForTag("B4A").stream().map(l -> l.msg).collect(Collectors.toList());
		List<String> r = new ArrayList<>(all.subList(seen, all.size()));
		seen = all.size();
		Collections.sort(r);
		return r;
	}

	void expect(String... e) {
		Arrays.sort(e);
		assertEquals(List.of(e), events());
	}

	/**
	 * Built through GeoLocationWrapper, so the test uses the library's own conversion to a
	 * GeoLocation.
	 */
	static com.firebase.geofire.GeoLocation at(double lat, double lon) {
		GeoLocationWrapper w = new GeoLocationWrapper();
		w.Initialize(lat, lon);
		return w.getObject();
	}

	@Test
	public void geoFireCircleQueryRaisesKeyAndDataEventsAndMoves() {
		GeoFireWrapper gf = demo._gf; // centre 40.4,-3.7, radius 10 km
		gf.setLocation("a", at(40.41, -3.7));
		gf.setLocation("b", at(41, -3.7));
		// a at 40.41 is about 1.1 km north of the centre, inside 10 km, while b at 41 is about 67
		// km away, so only a enters.
		expect("gf_oncomplete a null", "gf_oncomplete b null", "gf_ondataentered a GeoLocation(40.41, -3.7)", "gf_onkeyentered a GeoLocation(40.41, -3.7)");
		gf.setLocation("a", at(40.42, -3.7));
		expect("gf_oncomplete a null", "gf_ondatamoved a GeoLocation(40.42, -3.7)",
				"gf_ondatachanged a GeoLocation(40.42, -3.7)", "gf_onkeymoved a GeoLocation(40.42, -3.7)");
		gf.setCenter(at(41, -3.7));
		// With the centre at 41, a is about 64 km away and leaves, and b is at the centre and
		// enters. Each of the two listeners reports ready once.
		expect("gf_ondataexited a", "gf_onkeyexited a", "gf_ondataentered b GeoLocation(41.0, -3.7)",
				"gf_onkeyentered b GeoLocation(41.0, -3.7)", "gf_ongeoqueryready", "gf_ongeoqueryready");
		gf.setRadius(100);
		// At 100 km, a (about 64 km away) comes back; only that event is checked, and the others
		// are consumed.
		assertTrue(events().contains("gf_onkeyentered a GeoLocation(40.42, -3.7)"));
		gf.setQueryCenter(at(40.42, -3.6), 1);
		// At 1 km around 40.42,-3.6, a is 0.1° of longitude away, about 8.5 km at that latitude,
		// so both keys exit.
		expect("gf_ondataexited a", "gf_onkeyexited a", "gf_ondataexited b", "gf_onkeyexited b",
				"gf_ongeoqueryready", "gf_ongeoqueryready");
	}

	@Test
	public void signInSignOutAndTheUsersData() {
		FirebaseAuthExWrapper auth = demo._auth;
		BA ba = demo.getBA();
		int signOuts = Auth.GoogleSignInApi.signOuts;
		auth.createUserWithEmailAndPassword(ba, "ana@example.com", "secret1");
		expect("auth_usercreated ana@example.com", "auth_signedin ana@example.com");
		auth.SignOut();
		assertNull(auth.getCurrentUser().getObject());
		auth.SignInWithEmailAndPassword(ba, "ana@example.com", "wrong");
		// A wrong password logs the failure instead of raising a sign-in event.
		expect("signInWithEmail:onComplete: false", "signInWithEmail:failed java.lang.Exception: Wrong e-mail or password");
		auth.SignInWithEmailAndPassword(ba, "ana@example.com", "secret1");
		assertTrue(events().contains("auth_signedin ana@example.com"));
		FirebaseAuthExWrapper.FirebaseAuthUserWrapper u = auth.getCurrentUser();
		assertEquals(List.of("ana@example.com", false, List.of("password"), ""), List.of(u.getEmail(), u.getAnonymous(), u.getProviders(), u.getPhotoUrl()));
		auth.sendPasswordResetEmail(ba, "ana@example.com");
		events();
		assertEquals(List.of("ana@example.com"), FirebaseAuth.getInstance().resetMails);
		auth.signInAnonymously(ba);
		// An anonymous user has no e-mail, so the event carries null.
		expect("auth_signedin null", "auth_signedin null");
		assertTrue(auth.getCurrentUser().getAnonymous());
		FirebaseAuthExWrapper fresh = new FirebaseAuthExWrapper(); // its Google client not yet connected
		fresh.Initialize(ba, "other");
		fresh.SignOut();
		// Signing out through the second wrapper also clears the first one's user, because both
		// use the same FirebaseAuth.
		assertNull(auth.getCurrentUser().getObject());
		events();
		// Two SignOut calls were made, so the count grows by two; the sign-out is counted even for
		// a Google client that is not yet connected.
		assertEquals(signOuts + 2, Auth.GoogleSignInApi.signOuts);
	}

	@Test
	public void fireLayoutReplacesItsBaseAndRaisesChildClicks() {
		FireLayout fl = demo._fl.getObject();
		// The FireLayout stands in place of the demo's base view as the first child of the content
		// frame.
		assertSame(fl, ((ViewGroup) demo.getBA().activity.findViewById(android.R.id.content)).getChildAt(0));
		assertSame(FirebaseDatabase.getInstance(), fl.database);
		View v = new View(fl.getContext());
		fl.addView(v);
		v.performClick();
		v.performLongClick();
		expect("fl_onfirelayoutchildclicked 1", "fl_onfirelayoutchildlongclicked 1");
	}
}
