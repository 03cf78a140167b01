// Stand-in for Firebase Auth: accounts in memory; tasks and auth-state listeners run on the main thread.
package com.google.firebase.auth;

import android.os.*;
import com.google.android.gms.tasks.Task;
import java.util.*;
import java.util.concurrent.Callable;

public class FirebaseAuth {
	public interface AuthStateListener { void onAuthStateChanged(FirebaseAuth auth); }

	private static FirebaseAuth instance;
	final Map<String, FirebaseUser> users = new HashMap<>();
	public final List<String> resetMails = new ArrayList<>();
	private final List<AuthStateListener> listeners = new ArrayList<>();
	private FirebaseUser current;

	public static FirebaseAuth getInstance() { return instance == null ? instance = new FirebaseAuth() : instance; }
	public FirebaseUser getCurrentUser() { return current; }

	public void addAuthStateListener(AuthStateListener l) { listeners.add(l); tell(l); }
	public void signOut() { setUser(null); }

	private void tell(AuthStateListener l) { new Handler(Looper.getMainLooper()).post(() -> l.onAuthStateChanged(this)); }

	private void setUser(FirebaseUser u) { current = u; listeners.forEach(this::tell); }

	private Task<AuthResult> signIn(Callable<FirebaseUser> c) {
		return new Task<>(() -> { FirebaseUser u = c.call(); setUser(u); return () -> u; });
	}

	public Task<AuthResult> signInAnonymously() { return signIn(() -> new FirebaseUser(null, null)); }

	public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
		return signIn(() -> {
			// Fails with a plain Exception here; Firebase uses FirebaseAuthUserCollisionException
			// or FirebaseAuthWeakPasswordException.
			if (users.containsKey(email) || password.length() < 6) throw new Exception("E-mail in use or password too short");
			users.put(email, new FirebaseUser(email, password));
			return users.get(email);
		});
	}

	public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
		return signIn(() -> {
			FirebaseUser u = users.get(email);
			if (u == null || !password.equals(u.password)) throw new Exception("Wrong e-mail or password");
			return u;
		});
	}

	public Task<Void> sendPasswordResetEmail(String email) {
		return new Task<>(() -> {
			// No mail is sent; the address is only added to resetMails.
			if (users.containsKey(email) && resetMails.add(email)) return null;
			throw new Exception("Unknown e-mail");
		});
	}
}
