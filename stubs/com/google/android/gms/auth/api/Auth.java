// Stand-in for the Play services Auth entry point: Google sign-out is only counted (no real account).
package com.google.android.gms.auth.api;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
	public static class SignInApi {
		public int signOuts;
		/**
		 * Play services returns a PendingResult here; this stub returns null.
		 */
		public Object signOut(GoogleApiClient client) { signOuts++; return null; }
	}

	public static final Object GOOGLE_SIGN_IN_API = "GOOGLE_SIGN_IN_API";
	public static final SignInApi GoogleSignInApi = new SignInApi();
}
