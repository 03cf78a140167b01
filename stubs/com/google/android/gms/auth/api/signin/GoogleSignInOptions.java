// Stand-in for Google sign-in options (no real Google sign-in here, so they hold nothing).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

	public static class Builder {
		public Builder(GoogleSignInOptions from) { }
		public Builder requestIdToken(String id) { return this; }
		public Builder requestEmail() { return this; }
		/**
		 * The ID token and e-mail requests are ignored, unlike in Play services.
		 */
		public GoogleSignInOptions build() { return new GoogleSignInOptions(); }
	}
}
