/*
 * Tests the B4A database wrappers against the Firebase database as it runs under Robolectric. Each
 * test gets a fresh process and a wrapper initialised with the event prefix "DB", whose events
 * reach Subs' "_db_" methods. Tests call wrapper methods and then read events(): it idles the main
 * looper so that callbacks run, returns the log joined with "|", and clears it, so each assertion
 * covers only the events since the previous one. The expected strings use Subs' format: kind, key
 * with children or value, optional argument, tag.
 */
package de.torviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Logger;

import firebase.b4a.sotillo.Launcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseWrappersTest {
	/** A B4A module with the event subs of prefix "db": each event logged as "name key[=value or children] [arg] tag". */
	public static class Subs {
		/**
		 * One entry per raised event, in the order they were raised.
		 */
		final List<String> log = new ArrayList<>();
		/**
		 * The wrapper of the latest snapshot, which snapshotsTurnListsAndMapsIntoB4AOnes inspects
		 * after a single read of the root.
		 */
		DataSnapshotWrapper last;
		DataSnapshot raw;
		BA ba;

		/**
		 * A snapshot with children is logged with their keys in getChildren order, for example
		 * "data p[q] p". A leaf is logged with its value, for example "data p=null p". The
		 * argument is left out when it is null.
		 */
		private void add(String e, Object s, Object arg, Object tag) {
			raw = (DataSnapshot) s;
			last = new DataSnapshotWrapper();
			last.Initialize(ba, raw);
			List<String> keys = new ArrayList<>();
			for (Object c : last.getChildren().getObject()) keys.add(((DataSnapshotWrapper) c).getKey());
			log.add(e + " " + last.getKey() + (last.hasChildren() ? "[" + String.join(",", keys) + "]" : "=" + last.getValue()) + (arg == null ? "" : " " + arg) + " " + tag);
		}

		/**
		 * Code and message are joined with no space. On success the message is empty, so key q
		 * gives "complete 0 q", and the root, whose key is null, gives "complete 0 null".
		 */
		public void _db_oncomplete(int code, String message, Object ref) { log.add("complete " + code + message + " " + ((DatabaseReference) ref).getKey()); }
		public void _db_ondatachange(Object s, Object tag) { add("data", s, null, tag); }
		public void _db_onchildadded(Object s, String key, Object tag) { add("added", s, key, tag); }
		public void _db_onchildchanged(Object s, String previous, Object tag) { add("changed", s, previous, tag); }
		public void _db_onchildmoved(Object s, String previous, Object tag) { add("moved", s, previous, tag); }
		public void _db_onchildremoved(Object s, Object tag) { add("removed", s, null, tag); }
	}

	private final Subs subs = new Subs();
	private FirebaseDatabaseWrapper db = new FirebaseDatabaseWrapper();

	@Before
	public void setUp() throws Exception {
		Launcher.freshProcess();
		// A BA that sends its events to subs; loadHtSubs lets raised names such as
		// "db_ondatachange" find the matching _db_ methods.
		subs.ba = new BA(new BA(RuntimeEnvironment.getApplication(), null, null, "", "test"), subs, null, "subs");
		subs.ba.loadHtSubs(Subs.class);
		db.Initialize(subs.ba, "DB");
	}

	private String events() {
		shadowOf(Looper.getMainLooper()).idle();
		String s = String.join("|", subs.log);
		subs.log.clear();
		return s;
	}

	private static Map map(Object... kv) {
		Map m = new Map();
		m.Initialize();
		// Keys and values alternate; an odd number of arguments throws
		// ArrayIndexOutOfBoundsException on the missing value.
		for (int i = 0; i < kv.length; i += 2) m.Put(kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void databaseWrapper() {
		db.setPersistenceEnabled(true);
		db.setLogLevel(Logger.Level.DEBUG);
		db.getReference().updateChildren(null, map("b", 1, "a", 2, "c", "x"));
		db.getReferencefromUrl("https://demo.firebaseio.com/p/q").onDisconnectSetValue(map("on", "off"));
		db.getReference2("p").addValueEventListener();
		db.orderByValue().addListenerForSingleValueEvent();
		db.goOffline();
		db.goOnline();
		db.purgeOutstandingWrites();
		db.getReference2("p/r").onDisconnectSetValue(map("on", "off"));
		db.goOffline();
		// Trace: the root update completes with key null, and the onDisconnect set on p/q
		// completes with key q. The listener on p fires at once with p=null, tagged p (a
		// reference's default tag is its key), and the ordered query reads the root untagged.
		// goOffline then runs the pending onDisconnect, so p becomes p[q]. Registering p/r
		// completes with r, and the second goOffline adds it, giving p[q,r].
		assertEquals("complete 0 null|complete 0 q|data p=null p|data null[b,a,c] null|data p[q] p|complete 0 r|data p[q,r] p", events());
		assertEquals(1, ((Map.MyMap) db.Value2Map(Collections.singletonMap("k", 1))).get("k"));
	}

	@Test
	public void referenceWritesRaiseOnComplete() {
		DatabaseReferenceWrapper users = db.getReference2("users");
		users.setValue(null, map("ann", 1, "bob", 2), "", null);
		users.updateChildren(null, map("cid", 3, "ann", null));
		DatabaseReferenceWrapper pushed = users.push();
		pushed.setValue(null, map("x", 1), "", null);
		users.Child("bob").removeValue();
		users.onDisconnectSetValue(map("gone", true));
		users.onDisconnectCancel();
		users.Child("cid").onDisconnectRemove();
		db.goOffline();
		users.addListenerForSingleValueEvent();
		String k = pushed.getKey();
		// Every write completes once with the key of its reference. Setting ann to null in
		// updateChildren deletes it, and bob is removed. The onDisconnect set on users is
		// cancelled, so going offline only removes cid, leaving users with just the pushed key.
		assertEquals("complete 0 users|complete 0 users|complete 0 " + k + "|complete 0 bob|complete 0 users|complete 0 users|complete 0 cid|data users[" + k + "] users", events());
	}

	@Test
	public void referenceListenersAndNavigationKeepPrefixAndTag() {
		DatabaseReferenceWrapper rooms = db.getReference2("rooms");
		rooms.setTag("T");
		DatabaseReferenceWrapper r1 = rooms.Child("r1");
		assertEquals("rooms", r1.Child("n").getParent().getParent().getKey());
		assertNull(r1.getRoot().getKey());
		r1.getRef().addValueEventListener();
		rooms.addChildEventListener();
		r1.setValue(null, map("n", 1), "", null);
		rooms.Child("r2").setValue(null, map("n", 0), "5", null);
		rooms.addListenerForSingleValueEvent();
		// r1 inherits tag T from rooms. The listener on r1 fires at once with null, then again
		// with n after the write. Each child listener event comes before the write's completion.
		assertEquals("data r1=null T|data r1[n] T|added r1[n] r1 T|complete 0 r1|added r2[n] r2 T|complete 0 r2|data rooms[r1,r2] T", events());
		rooms.addChildEventListener(); // again: each event still comes once
		assertEquals("added r1[n] r1 T|added r2[n] r2 T", events());
		r1.setValue(null, map("n", 2), "9", null);
		rooms.Child("r2").removeValue();
		// r2 has priority "5" and r1 gets "9", so r1 moves after r2 (argument r2) and is also
		// reported as changed.
		assertEquals("data r1[n] T|moved r1[n] r2 T|changed r1[n] r2 T|complete 0 r1|removed r2[n] T|complete 0 r2", events());
	}

	@Test
	public void queryWrapperChainsAndCarriesTag() {
		DatabaseReferenceWrapper s = db.getReference2("s");
		s.updateChildren(null, map("a/lvl", "c", "b/lvl", "a", "c/lvl", "b", "d/lvl", "b", "e/x", 1));
		FBQuerywrapper q = s.orderByChild("lvl").startAt("b", "d").limitToFirst(1);
		q.setTag("Q");
		q.addValueEventListener();
		FBQuerywrapper top = s.orderByChild("lvl").limitToFirst(2);
		top.setTag("TOP");
		top.addChildEventListener();
		s.orderByChild("lvl").limitToLast(3).addListenerForSingleValueEvent();
		// Values of lvl are a=c, b=a, c=b and d=b; e has none, so it sorts first. startAt("b",
		// "d") starts at lvl b with key d, and limitToFirst(1) leaves d. The first two overall are
		// e and b, and the last three are c, d and a.
		assertEquals("complete 0 s|data s[d] Q|added e[x] e TOP|added b[lvl] b TOP|data s[c,d,a] null", events());
		q.addValueEventListener(); // again: each event still comes once
		top.addChildEventListener();
		assertEquals("data s[d] Q|added e[x] e TOP|added b[lvl] b TOP", events());
		s.Child("d").updateChildren(null, map("lvl", "0"));
		// d's lvl becomes "0", which sorts before "a", so the top two become e and d. The query
		// from ("b","d") now starts at c's "b", but c's key is before d, so the first child it
		// keeps is a.
		assertEquals("data s[a] Q|removed b[lvl] TOP|added d[lvl] d TOP|complete 0 d", events());
	}

	@Test
	public void orderOfValuesKeysAndPriorities() {
		DatabaseReferenceWrapper v = db.getReference2("v");
		v.updateChildren(null, map("a", "x", "b", 2, "c", true, "d", false, "e", 1.5, "10", 0, "9", 0));
		v.orderByValue().addListenerForSingleValueEvent();
		v.orderByKey().addListenerForSingleValueEvent();
		v.LimitToLast(2).addListenerForSingleValueEvent();
		v.Child("9").setValue(null, map("p", 1), "m", null);
		v.Child("10").setValue(null, map("p", 1), "m", null);
		v.equalTo2("m", "9").addListenerForSingleValueEvent();
		v.orderByPriority().limitToFirst(1).addListenerForSingleValueEvent();
		// By value: false, true, then numbers with ties broken by key (9 before 10), then strings,
		// giving d, c, 9, 10, e, b, a. By key: integer keys in numeric order, then the others.
		// LimitToLast(2) keeps the last two by key, d and e. Priority "m" with start key "9"
		// matches 9, and the lowest priority (none) comes first, so a.
		assertEquals("complete 0 v|data v[d,c,9,10,e,b,a] null|data v[9,10,a,b,c,d,e] null|data v[d,e] null|complete 0 9|complete 0 10"
				+ "|data v[9] null|data v[a] null", events());
	}

	@Test
	public void snapshotsTurnListsAndMapsIntoB4AOnes() {
		db.getReference().updateChildren(null, map("l/0/n", "a", "l/1/n", "b", "l/3/n", "d", "s/0/n", "a", "s/9/n", "b", "t/0", "x", "t/1", "y"));
		db.getReference2("m").setValue(null, map("k", 5), "pri", null);
		db.getReference().addListenerForSingleValueEvent();
		events();
		DataSnapshotWrapper root = subs.last, l = root.getChild("l"), m = root.getChild("m");
		List<?> list = (List<?>) l.getValue();
		// Keys 0, 1 and 3 turn into a list of three, with no gap, made of B4A maps; the sparse
		// keys 0 and 9 under s stay a map.
		assertEquals("[{n=a}, {n=b}, {n=d}]", list.toString());
		assertTrue(list.get(0) instanceof Map.MyMap);
		assertEquals("{0={n=a}, 9={n=b}}", root.getChild("s").getValue().toString());
		assertEquals("[x, y]", root.getChild("t").getValue().toString());
		assertEquals(3, l.getChildren().getSize());
		assertEquals("pri", m.getPriority());
		// Whole numbers come back as Long, so the expected value is 5L.
		assertEquals(5L, m.getChild("k").getValue());
		assertTrue(m.getValue2() instanceof Map.MyMap);
		assertEquals("l", l.getChild("3").getDBRef().getParent().getKey());
		DocumentSnapshotWrapper d = new DocumentSnapshotWrapper();
		d.Initialize(subs.ba, subs.raw);
		assertEquals("m", ((DocumentSnapshotWrapper) d.getChildren().Get(3)).getKey());
		assertEquals("[{n=a}, {n=b}, {n=d}]", d.getChild("l").getValue().toString());
		assertEquals("{k=5}", d.getChild("m").getValue().toString());
		assertEquals("[x, y]", d.getChild("t").getValue().toString());
		assertEquals("s", d.getChild("s").getRef().getKey());
	}
}
