// Stand-in for Firebase Realtime Database: one in-process tree for all URLs, listeners called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.firebase.FirebaseApp;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {
    private static final FirebaseDatabase DB = new FirebaseDatabase();
    static Node root;
    static final List<Reg> regs = new CopyOnWriteArrayList<>();
    static final Map<String, Node> disconnect = new LinkedHashMap<>();
    static boolean offline, persistence;
    static Logger.Level logLevel;

    public static FirebaseDatabase getInstance() { return DB; }

    public FirebaseApp getApp() { return FirebaseApp.getInstance(); }

    public DatabaseReference getReference() { return new DatabaseReference(""); }

    public DatabaseReference getReference(String path) { return new DatabaseReference(path); }

    /**
     * Any host is accepted and dropped here, where Firebase throws a DatabaseException for a URL
     * that is not this database's.
     */
    public DatabaseReference getReferenceFromUrl(String url) { return new DatabaseReference(url.replaceFirst("^\\w+://[^/]*", "").replaceFirst("[?#].*", "")); }

    // Like the server, runs the queued onDisconnect writes when the connection drops.
    public void goOffline() {
        synchronized (FirebaseDatabase.class) {
            if (offline) return;
            offline = true;
            Map<String, Node> d = new LinkedHashMap<>(disconnect);
            disconnect.clear();
            write(getReference(), d, null);
        }
    }

    public void goOnline() { offline = false; }

    // Writes apply at once, so nothing is ever outstanding.
    public void purgeOutstandingWrites() { }

    public void setLogLevel(Logger.Level level) { logLevel = level; }

    /**
     * Only the flag is stored and nothing is kept on disk; Firebase throws a DatabaseException
     * when this is called after the database has been used.
     */
    public void setPersistenceEnabled(boolean enabled) { persistence = enabled; }

    static synchronized void write(DatabaseReference ref, Map<String, Node> upd, DatabaseReference.CompletionListener l) {
        for (Map.Entry<String, Node> e : upd.entrySet()) root = Node.set(root, Node.seg(ref.child(e.getKey()).path), 0, e.getValue());
        for (Reg r : regs) update(r, false);
        // The error passed here is always null, so a write never fails, whereas Firebase can
        // report an error such as a permission denial.
        if (l != null) post(null, () -> l.onComplete(null, ref));
    }

    static synchronized void onDisconnect(DatabaseReference ref, Object v, boolean set, DatabaseReference.CompletionListener l) {
        String p = ref.path;
        if (set) disconnect.put(p, Node.of(v));
        else disconnect.keySet().removeIf(k -> p.isEmpty() || k.equals(p) || k.startsWith(p + "/"));
        if (l != null) post(null, () -> l.onComplete(null, ref));
    }

    static synchronized void listen(Query q, Object l) {
        Reg r = new Reg(q, l);
        regs.add(r);
        update(r, true);
    }

    static synchronized void once(Query q, ValueEventListener l) {
        DataSnapshot s = new DataSnapshot(q.getRef(), q.value(root));
        post(null, () -> l.onDataChange(s));
    }

    static void unlisten(Query q, Object l) { regs.removeIf(r -> r.l == l && r.q.id().equals(q.id())); }

    private static void post(Reg r, Runnable x) {
        new Handler(Looper.getMainLooper()).post(() -> { if (r == null || regs.contains(r)) x.run(); });
    }

    private static void update(Reg r, boolean first) {
        Query q = r.q;
        if (r.l instanceof ValueEventListener) {
            Node n = q.value(root);
            if (!first && Node.eq(n, r.last)) return;
            r.last = n;
            DataSnapshot s = new DataSnapshot(q.getRef(), n);
            post(r, () -> ((ValueEventListener) r.l).onDataChange(s));
            return;
        }
        ChildEventListener l = (ChildEventListener) r.l;
        Map<String, Node> om = r.view, nm = new LinkedHashMap<>();
        for (Map.Entry<String, Node> e : q.view(root)) nm.put(e.getKey(), e.getValue());
        r.view = nm;
        List<String> ok = new ArrayList<>(om.keySet()), nk = new ArrayList<>(nm.keySet());
        ok.retainAll(nm.keySet());
        nk.retainAll(om.keySet());
        om.forEach((k, n) -> {
            if (!nm.containsKey(k)) {
                DataSnapshot s = snap(q, k, n);
                post(r, () -> l.onChildRemoved(s));
            }
        });
        String prev = null;
        for (Map.Entry<String, Node> e : nm.entrySet()) {
            String k = e.getKey(), p = prev;
            Node o = om.get(k);
            DataSnapshot s = snap(q, k, e.getValue());
            if (o == null) post(r, () -> l.onChildAdded(s, p));
            else if (!Node.eq(o, e.getValue())) {
                if (!Objects.equals(before(ok, k), before(nk, k))) post(r, () -> l.onChildMoved(s, p));
                post(r, () -> l.onChildChanged(s, p));
            }
            prev = k;
        }
    }

    private static String before(List<String> keys, String k) {
        int i = keys.indexOf(k);
        return i > 0 ? keys.get(i - 1) : null;
    }

    private static DataSnapshot snap(Query q, String k, Node n) { return new DataSnapshot(q.getRef().child(k), n); }

    static final class Reg {
        final Query q;
        final Object l;
        Node last;
        Map<String, Node> view = new LinkedHashMap<>();

        Reg(Query q, Object l) { this.q = q; this.l = l; }
    }
}
