// Stand-in for the sign-in result: the user signed in.
package com.google.firebase.auth;

public interface AuthResult {
	FirebaseUser getUser();
}
