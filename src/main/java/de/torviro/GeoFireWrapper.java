/*
 * Runs a GeoFire radius query over locations stored at the database root and raises its callbacks
 * as B4A events named with a lower-cased prefix. Initialize must run first: it creates the GeoFire
 * object and the query that every other method uses. Either listener kind can be attached; adding
 * one again replaces the earlier listener of that kind. If both kinds are attached,
 * _ongeoqueryready and _ongeoqueryerror are raised once by each. setLocation writes a key's
 * position and reports the write through _oncomplete, while the center and radius setters move the
 * running query.
 */
package de.torviro;

import anywheresoftware.b4a.BA;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryDataEventListener;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

@BA.ShortName("GeoFire")
public final class GeoFireWrapper  {
	private BA ba; 
	private String eventName;
	private GeoFire geoFire;
	private FirebaseDatabase fbdb;
	private GeoQuery query;
	private GeoQueryDataEventListener dataListener;
	private GeoQueryEventListener keyListener;
	
	/**
	 * Creates a GeoFire query at the given location and radius.
	 */
	public void Initialize(BA ba, String eventname, double latitude,double longitude,double radius) {
		this.eventName = eventname.toLowerCase(BA.cul);
		this.ba = ba;
		fbdb = FirebaseDatabase.getInstance();
		// Built on the root reference, so locations written by setLocation are stored under keys
		// directly below the database root.
		geoFire = new GeoFire(fbdb.getReference());
		// GeoFire measures the radius in kilometres.
		query = geoFire.queryAtLocation(new GeoLocation(latitude, longitude), radius);
		// Cleared so that after a repeated Initialize the add methods do not try to remove an old
		// listener from the new query.
		dataListener = null;
		keyListener = null;
	}	
	
	public void addGeoQueryDataEventListener() {
		// A new call removes the listener that the last one added.
		if (dataListener != null) query.removeGeoQueryEventListener(dataListener);
		// Assigning inside the call keeps the listener so the next call can remove it.
		query.addGeoQueryDataEventListener(dataListener = new GeoQueryDataEventListener() {
			@Override
			public void onDataEntered(DataSnapshot dataSnapshot, GeoLocation location) {
				ba.raiseEventFromDifferentThread(this, null,	0,  eventName +"_ondataentered", true, new Object[] {dataSnapshot,location});
			}

			@Override
			public void onDataExited(DataSnapshot dataSnapshot) {
				ba.raiseEventFromDifferentThread(this, null,	0, eventName +"_ondataexited", true, new Object[] {dataSnapshot});
			}

			@Override
			public void onDataMoved(DataSnapshot dataSnapshot, GeoLocation location) {
				ba.raiseEventFromDifferentThread(this, null,	0, eventName +"_ondatamoved", true, new Object[] {dataSnapshot,location});
			}

			@Override
			public void onDataChanged(DataSnapshot dataSnapshot, GeoLocation location) {
				ba.raiseEventFromDifferentThread(this, null,	0, eventName +"_ondatachanged", true, new Object[] {dataSnapshot,location});
			}

			@Override
			public void onGeoQueryReady() {
				// Raised with no arguments once the initial data for the query area has loaded.
				ba.raiseEventFromDifferentThread(this, null,	0, eventName +"_ongeoqueryready", true, new Object[] {});
			}

			@Override
			public void onGeoQueryError(DatabaseError error) {
				ba.raiseEventFromDifferentThread(this, null,	0, eventName +"_ongeoqueryerror", true, new Object[] {error});
			}
			
		});
		
	}
	
	public void addGeoQueryEventListener() {
		if (keyListener != null) query.removeGeoQueryEventListener(keyListener);
		// Key events carry only each key and its location, not the stored data.
		query.addGeoQueryEventListener(keyListener = new GeoQueryEventListener() {

			@Override
			public void onKeyEntered(String key, GeoLocation location) {
				ba.raiseEventFromDifferentThread(this, null,	0, eventName +"_onkeyentered", true, new Object[] {key,location});				
			}

			@Override
			public void onKeyExited(String key) {
				ba.raiseEventFromDifferentThread(this, null,	0, eventName +"_onkeyexited", true, new Object[] {key});				
			}

			@Override
			public void onKeyMoved(String key, GeoLocation location) {
				ba.raiseEventFromDifferentThread(this, null,	0, eventName +"_onkeymoved", true, new Object[] {key,location});				
			}

			@Override
			public void onGeoQueryReady() {
				ba.raiseEventFromDifferentThread(this, null,	0, eventName +"_ongeoqueryready", true, new Object[] {});		
				
			}

			@Override
			public void onGeoQueryError(DatabaseError error) {
				ba.raiseEventFromDifferentThread(this, null,	0, eventName +"_ongeoqueryerror", true, new Object[] {error});				
			}
			
		});
	}
	
	public void setQueryCenter(GeoLocation geoloc, double radius) {
		// Changes center and radius in one call instead of two separate updates.
		query.setLocation(geoloc, radius);
	}
	
	public void setLocation(String key,GeoLocation geoloc) {
	
		geoFire.setLocation(key,geoloc,new GeoFire.CompletionListener() {
			@Override
			public void onComplete(String key, DatabaseError error) {
				// error is null when the write succeeded.
				ba.raiseEventFromDifferentThread(this, null,	0, eventName +"_oncomplete", true, new Object[] {key,error});	
			}
			
		});
			
	}
	
	public void setRadius(double radius) {
		query.setRadius(radius);
	}
	
	/**
	 * Returns the radius in the same kilometre units that Initialize and setRadius take.
	 */
	public double getRadius() {
		return query.getRadius();
	}
	
	public void setCenter(GeoLocation geoloc) {
		query.setCenter(geoloc);
	}
	
	public GeoLocation getCenter() {
		return query.getCenter();
	}

}
