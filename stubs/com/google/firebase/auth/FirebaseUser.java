// Stand-in for a user of the in-memory FirebaseAuth stand-in.
package com.google.firebase.auth;

import android.net.Uri;
import java.util.*;

public class FirebaseUser {
	private final String uid = UUID.randomUUID().toString();
	String email, password;

	FirebaseUser(String email, String password) { this.email = email; this.password = password; }

	public String getUid() { return uid; }
	public String getEmail() { return email; }
	public String getDisplayName() { return null; }
	public boolean isAnonymous() { return email == null; }
	public String getProviderId() { return "firebase"; }
	public List<String> getProviders() { return email == null ? List.of() : List.of("password"); }
	public List<? extends UserInfo> getProviderData() { return List.of(); }
	public Uri getPhotoUrl() { return null; }
	public boolean isEmailVerified() { return false; }
	/**
	 * No mail is sent; Firebase returns a Task here, as for updatePassword, updateEmail and
	 * delete, which this stub runs at once.
	 */
	public void sendEmailVerification() { }
	public void updatePassword(String p) { password = p; }

	public void updateEmail(String e) {
		Map<String, FirebaseUser> m = FirebaseAuth.getInstance().users;
		m.remove(email);
		m.put(email = e, this);
	}

	public void delete() {
		FirebaseAuth a = FirebaseAuth.getInstance();
		a.users.remove(email);
		if (a.getCurrentUser() == this) a.signOut();
	}
}
