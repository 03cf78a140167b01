// Stand-in for the Firebase app handle: one default app.
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp APP = new FirebaseApp();

    public static FirebaseApp getInstance() { return APP; }

    public String getName() { return "[DEFAULT]"; }
}
