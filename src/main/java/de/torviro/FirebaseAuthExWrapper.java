/*
 * Signs users in and out through Firebase Auth and keeps a Google API client connected for the
 * Google sign-out step. Initialize must run first: it sets auth and googleClient and registers an
 * auth state listener that raises _signedin whenever a user is present. Email, anonymous and
 * account-creation calls raise _signedin or _usercreated only when their task succeeds. SignOut
 * works with onConnected through the signOut flag, so the Google sign-out still happens when the
 * client was not connected. The nested FirebaseAuthUser wrapper exposes the user's properties and
 * account actions.
 */
package de.torviro;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.IOnActivityResult;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import java.util.List;

@BA.ShortName("FirebaseAuthEx")
@BA.Version(1.13F)
public class FirebaseAuthExWrapper implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {
	private String eventName;
	@BA.Hide
	public FirebaseAuth auth;
	/**
	 * Set by SignOut when the Google client is not connected, then applied and cleared by
	 * onConnected.
	 */
	private boolean signOut;
	private IOnActivityResult ion;
	@BA.Hide
	public GoogleApiClient googleClient;

	/**
	 * Initializes the object and connects the Google API client.
	 * @param eventName Event sub name. For example "Authentication".
	 */
	public void Initialize(final BA ba,String eventName){
		auth=FirebaseAuth.getInstance();
		this.eventName = eventName.toLowerCase(BA.cul);
		// The listener raises _signedin for each state change that leaves a user signed in; a
		// change to no user raises nothing.
		auth.addAuthStateListener(new FirebaseAuth.AuthStateListener() {
			@Override
			public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
				FirebaseUser user = firebaseAuth.getCurrentUser();
				if (user != null) {
					ba.raiseEventFromDifferentThread(FirebaseAuthExWrapper.this, null,	0, FirebaseAuthExWrapper.this.eventName +"_signedin", false, new Object[] {
							AbsObjectWrapper.ConvertToWrapper(new FirebaseAuthUserWrapper(), user)});
				} 
			}
		});
		
		
		// The ID token request needs a string resource named default_web_client_id in the app
		// package; if it is missing, GetResourceId returns 0 and getString throws.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(BA.applicationContext.getResources().getString(GetResourceId("string", "default_web_client_id")))
	            .requestEmail()
	            .build();
		
		
		 

		googleClient = new GoogleApiClient.Builder(ba.context)
	            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
	            .addConnectionCallbacks(this)
	            .addOnConnectionFailedListener(this)
	            .build();
		
		// connect is asynchronous; onConnected or onConnectionFailed is called later.
		googleClient.connect();
	}
	
	
	
	/**
	 * When nobody is signed in, auth.getCurrentUser() returns null, so the returned wrapper holds
	 * null.
	 */
	public FirebaseAuthUserWrapper getCurrentUser() {
		return AbsObjectWrapper.ConvertToWrapper(new FirebaseAuthUserWrapper(), auth.getCurrentUser());
	}
	
	
	@BA.Hide
	@Override
	public void onConnected(Bundle connectionHint) {
		
		// Finishes a sign-out that SignOut deferred while the client was disconnected.
		if (signOut) {
			Auth.GoogleSignInApi.signOut(googleClient);
		}
		signOut = false;
	}

	@BA.Hide
	@Override
	public void onConnectionSuspended(int cause) {
	}
	
	@BA.Hide
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Only logs; a pending signOut flag stays set and is applied on a later successful
		// connect.
		BA.Log("connection failed.");
	}
	
	public void SignOut() {
		if (googleClient.isConnected()) {
			Auth.GoogleSignInApi.signOut(googleClient);
			auth.signOut ();
		}
		else {
			// The flag is set before connect so that onConnected, which may run right after, sees
			// it.
			signOut = true;
			auth.signOut ();
			googleClient.connect();
		}
	}
	
	public void signInAnonymously(final BA ba) {
		// Get the Activity context of the Application
		final Activity mActivity = ba.sharedProcessBA.activityBA.get().activity;
		// The completion listener is tied to the current activity, which is taken from the shared
		// process BA.
		auth.signInAnonymously().addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
           @Override
           public void onComplete(Task<AuthResult> task) {
               // A failed task raises no event. On success the auth state listener from Initialize
               // may also raise _signedin for the same user.
               if (task.isSuccessful()) {
                   // Sign in success, raise the signedin event with the signed-in user

                   AuthResult result = task.getResult();
                   FirebaseUser user = result.getUser();
                   FirebaseAuthUserWrapper userWrapper=AbsObjectWrapper.ConvertToWrapper(new FirebaseAuthUserWrapper(), user);

                   ba.raiseEventFromDifferentThread(FirebaseAuthExWrapper.this, null,	0, eventName +"_signedin", false, new Object[] {userWrapper});
               }
           }
       });
	}
	
	public void createUserWithEmailAndPassword(final BA ba,String email, String password) {
		final Activity mActivity = ba.sharedProcessBA.activityBA.get().activity;
		auth.createUserWithEmailAndPassword(email, password)
		.addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
			public void onComplete(Task<AuthResult> task) {
				// A failure, such as an address already in use, is neither raised nor logged.
				if (task.isSuccessful()) {
					FirebaseUser user = task.getResult().getUser();
					FirebaseAuthUserWrapper userWrapper=AbsObjectWrapper.ConvertToWrapper(new FirebaseAuthUserWrapper(), user);
					ba.raiseEventFromDifferentThread(FirebaseAuthExWrapper.this, null,	0, eventName +"_usercreated", false, new Object[] {userWrapper});
				}
			}
		});
		
	}
	
	public void SignInWithEmailAndPassword(final BA ba,String email, String password) {
		final Activity mActivity = ba.sharedProcessBA.activityBA.get().activity;
		auth.signInWithEmailAndPassword(email, password)
		.addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
			public void onComplete(Task<AuthResult> task) {
				// Logs the outcome before branching, so both success and failure show in the log.
				BA.Log( "signInWithEmail:onComplete: "+task.isSuccessful());
				if (task.isSuccessful()){
					
					AuthResult result = task.getResult();
					FirebaseUser user = result.getUser();
					FirebaseAuthUserWrapper userWrapper=AbsObjectWrapper.ConvertToWrapper(new FirebaseAuthUserWrapper(), user);
					
					ba.raiseEventFromDifferentThread(FirebaseAuthExWrapper.this, null,	0, eventName +"_signedin", false, new Object[] {userWrapper});
				} else {
					// A failure is only logged with its exception; no event reaches the B4A code.
					BA.Log( "signInWithEmail:failed "+ task.getException());
				}
				
		}
			
		});
	}
	
	public void sendPasswordResetEmail(BA ba,String emailAddr) {
		// The returned task is ignored, so neither success nor failure is reported.
		auth.sendPasswordResetEmail(emailAddr);
	}
	
	
	
	
	/**
	 * Looks a resource up by name and type in the app's own package; getIdentifier returns 0 when
	 * no such resource exists.
	 */
	private int GetResourceId(String type, String name){
		return BA.applicationContext.getResources().getIdentifier(name, type, BA.packageName);
	}
	
	@BA.ShortName("FirebaseAuthUser")
	public static class FirebaseAuthUserWrapper extends AbsObjectWrapper<FirebaseUser> {
		
		public boolean getAnonymous() {
			return getObject().isAnonymous();
		}
		/**
		 * As with delete, updatePassword and sendEmailVerification, the returned task is
		 * discarded, so completion is not reported.
		 */
		public void updateEmail(String newEmail) {
			getObject().updateEmail(newEmail);
		}
		public void delete() {
			getObject().delete();
		}
		public void updatePassword(String newPassword) {
			getObject().updatePassword(newPassword);
		}
		public void sendEmailVerification() {
			getObject().sendEmailVerification();
		}
		public boolean getEmailVerified() {
			return getObject().isEmailVerified();
		}
		public String getEmail() {
			return getObject().getEmail();
		}
		public String getDisplayName() {
			return getObject().getDisplayName();
		}
		public String getUid() {
			return getObject().getUid();
		}
		public String getProviderId() {
			return getObject().getProviderId();
		}
		public List<String> getProviders() {
			return getObject().getProviders();
		}
		public List<? extends UserInfo> getProviderData() {
			return getObject().getProviderData();
		}
		public String getPhotoUrl() {
			// Returns an empty string instead of null when the user has no photo URL.
			return getObject().getPhotoUrl()==null?"":getObject().getPhotoUrl().toString();
		}
		
	}
}
