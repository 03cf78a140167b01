// Stand-in for a Realtime Database location: navigation and writes on the in-process tree.
package com.google.firebase.database;

import com.google.firebase.tasks.Task;
import java.util.*;

public class DatabaseReference extends Query {
    private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastTime, seq = new Random().nextLong() >>> 2;

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String path) { super(path); }

    /**
     * No key check here; Firebase throws a DatabaseException for paths containing '.', '#', '$',
     * '[' or ']'.
     */
    public DatabaseReference child(String p) { return new DatabaseReference(path + "/" + p); }

    public DatabaseReference getParent() { return path.isEmpty() ? null : new DatabaseReference(path.replaceFirst("/?[^/]*$", "")); }

    public DatabaseReference getRoot() { return new DatabaseReference(""); }

    @Override
    public DatabaseReference getRef() { return this; }

    public String getKey() { return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1); }

    // 8 characters of time then 12 of a counter: keys ascend within the process.
    public DatabaseReference push() {
        StringBuilder b = new StringBuilder();
        synchronized (CHARS) {
            long t = lastTime = Math.max(lastTime, System.currentTimeMillis()), s = ++seq;
            for (int i = 0; i < 8; i++, t >>= 6) b.insert(0, CHARS.charAt((int) (t & 63)));
            for (int i = 0; i < 12; i++, s >>>= 6) b.insert(8, CHARS.charAt((int) (s & 63)));
        }
        return child(b.toString());
    }

    public void setValue(Object value, Object priority, CompletionListener l) {
        // Objects other than maps, lists and plain values are stored as they are, where Firebase
        // turns their bean properties into children.
        Node n = Node.of(value);
        if (n != null) n.priority = Node.num(priority);
        FirebaseDatabase.write(this, Collections.singletonMap("", n), l);
    }

    public void setValue(Object value, CompletionListener l) { setValue(value, null, l); }

    public Task<Void> setValue(Object value) { return setValue(value, (Object) null); }

    public Task<Void> setValue(Object value, Object priority) { setValue(value, priority, null); return new Task<>(); }

    public void removeValue(CompletionListener l) { setValue(null, null, l); }

    public void updateChildren(Map<String, Object> values, CompletionListener l) {
        Map<String, Node> u = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) values).entrySet()) u.put(String.valueOf(e.getKey()), Node.of(e.getValue()));
        FirebaseDatabase.write(this, u, l);
    }

    public OnDisconnect onDisconnect() { return new OnDisconnect(this); }

    // Everything is local, so every location is always in sync.
    public void keepSynced(boolean keep) { }

    public void goOffline() { FirebaseDatabase.getInstance().goOffline(); }

    public void goOnline() { FirebaseDatabase.getInstance().goOnline(); }
}
