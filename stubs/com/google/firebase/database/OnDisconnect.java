// Stand-in for onDisconnect(): writes queued on a location, applied when the database goes offline.
package com.google.firebase.database;

public class OnDisconnect {
    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) { this.ref = ref; }

    public void setValue(Object value, DatabaseReference.CompletionListener l) { FirebaseDatabase.onDisconnect(ref, value, true, l); }

    public void removeValue(DatabaseReference.CompletionListener l) { setValue(null, l); }

    public void cancel(DatabaseReference.CompletionListener l) { FirebaseDatabase.onDisconnect(ref, null, false, l); }
}
