/*
 * Entry point to the realtime database. Initialize stores the BA, a lower-cased event prefix and
 * the default instance. Each factory method builds a new FBQuery or DatabaseReference wrapper that
 * shares this BA and prefix, so its events reach subs with the same prefix. Value2Map turns a
 * plain Java map from a snapshot into a B4A Map.
 */
package de.torviro;

import anywheresoftware.b4a.BA;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Logger;

import java.util.Map;

@BA.Version(2.82f)
@BA.ShortName("FirebaseDatabase")
@BA.Author("ExampleDev")
public class FirebaseDatabaseWrapper {
	private BA ba;
	private FirebaseDatabase fbdb;
	private String eventName;
	
	public void Initialize(BA ba,String eventName) {
		this.eventName = eventName.toLowerCase(BA.cul);
		this.ba =ba;
		fbdb = FirebaseDatabase.getInstance();
	}
	
	public void setLogLevel(Logger.Level ll) {
		fbdb.setLogLevel(ll);
	}
	/**
	 * Firebase requires this before any other use of the instance, so call it right after
	 * Initialize.
	 */
	public void setPersistenceEnabled(boolean enabled) {
		fbdb.setPersistenceEnabled(enabled);
	}
	
	@BA.Hide
	public FirebaseApp getApp() {
		return fbdb.getApp();
	}
	

	public FBQuerywrapper orderByValue() {
		FBQuerywrapper query = new FBQuerywrapper();
		// The query orders the children of the database root by their values.
		query.Initialize(ba, eventName, fbdb.getReference().orderByValue());
		return query;
	}
	
	
	public DatabaseReferenceWrapper getReference() {
		DatabaseReferenceWrapper dbr = new DatabaseReferenceWrapper();
		// For the root reference getKey() returns null, so the wrapper gets a null key.
		dbr.Initialize(ba,eventName, fbdb.getReference(), fbdb.getReference().getKey());
		return dbr;
	}
	
	public DatabaseReferenceWrapper getReference2(String s) {
		DatabaseReferenceWrapper dbr = new DatabaseReferenceWrapper();
		dbr.Initialize(ba,eventName, fbdb.getReference(s), fbdb.getReference(s).getKey());
		return dbr;
	}
	
	public DatabaseReferenceWrapper getReferencefromUrl(String url) {
		DatabaseReferenceWrapper dbr = new DatabaseReferenceWrapper();
		// The URL must point into this instance's database; getReferenceFromUrl throws otherwise.
		dbr.Initialize(ba,eventName, fbdb.getReferenceFromUrl(url),fbdb.getReferenceFromUrl(url).getKey());
		return dbr;
	}
	
	public void goOffline() {
		fbdb.goOffline();
	}
	
	public void goOnline() {
		fbdb.goOnline();
	}
	
	public void purgeOutstandingWrites() {
		fbdb.purgeOutstandingWrites();
	}
	
	/**
	 * Makes a shallow copy, so nested maps stay as they are; for example {"a":1} becomes a B4A Map
	 * with a mapped to 1. A value that is not a java.util.Map throws ClassCastException.
	 */
	public Object Value2Map(Object value){
		Map map = (Map) value;
		anywheresoftware.b4a.objects.collections.Map.MyMap res = new anywheresoftware.b4a.objects.collections.Map.MyMap();
		for (Object o: map.keySet()){
			res.put(o, map.get(o));
		}
		return res;
	}
}
