/*
 * Wraps a Firebase Realtime Database reference for B4A code and turns SDK callbacks into B4A
 * events whose sub names are a lowercase prefix plus a suffix such as _oncomplete or
 * _ondatachange. Initialize stores the BA, the prefix and a tag in the extra tags of the wrapped
 * reference and builds one completion listener that the write methods pass to the SDK. The
 * navigation methods (Child, push, getParent, getRef, getRoot) wrap the new reference and call
 * setEventname on it, so the new wrapper raises events under the same prefix and tag. The query
 * methods give the ba and prefix fields to FBQuerywrapper, so Initialize or setEventname must run
 * before them.
 */
package de.torviro;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DatabaseReference.CompletionListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

@BA.ShortName("DatabaseReference")
public class DatabaseReferenceWrapper extends AbsObjectWrapper<DatabaseReference> {
	
	/**
	 * Lowercased event prefix; listeners build their sub names from it, for example "db" gives
	 * "db_ondatachange".
	 */
	private String eventName;
	private BA ba;
	/**
	 * Built only by Initialize and shared by every write method, so all write results arrive in
	 * <eventName>_oncomplete.
	 */
	private CompletionListener complListener;
	/**
	 * Last persistent listener registered through this wrapper instance, kept so that a later call
	 * can remove it.
	 */
	private ValueEventListener valueListener;
	private ChildEventListener childListener;
	
	public DatabaseReferenceWrapper(DatabaseReference dbr) {
		setObject(dbr);
		
	}
	
	public DatabaseReferenceWrapper() {
	}

	public void Initialize(final BA ba,String eh, DatabaseReference dbr, Object tag) {
		// Lowercased with BA.cul so the names passed to subExists keep one casing whatever casing
		// the caller used.
		this.eventName = eh.toLowerCase(BA.cul);
		this.ba = ba;
		// A null reference falls back to the root of the default database instance.
		if (dbr == null) {
			setObject(FirebaseDatabase.getInstance().getReference());
		}
		else {
			setObject(dbr);
		}
		

		// Tags are stored on the wrapped object, so setObject has to run before setTag and the two
		// puts below.
		setTag(tag);
		getExtraTags(getObject()).put("ba",this.ba);
		getExtraTags(getObject()).put("eventName",this.eventName);
		
		// Shared listener for write operations; raises <eventName>_oncomplete
		complListener = new CompletionListener() {
		    
			// On success raises (0, "", ref); on failure raises the SDK error code and message
			// with the same reference.
			public void onComplete(DatabaseError databaseError,
		            DatabaseReference databaseReference) {
		        
				// A missing sub is only logged, so the write result is dropped silently apart from
				// that log line.
				if (!ba.subExists(eventName + "_oncomplete")) {
					BA.Log("lib: NOTFOUND '"+eventName+"_oncomplete"  );
					return;
				} 
				if (databaseError == null) {
		            ba.raiseEventFromDifferentThread(this,null,0,eventName + "_oncomplete", true , new Object[]{0,"",databaseReference});
		        } else {
		            int errorCode = databaseError.getCode();
		            String errorMessage = databaseError.getMessage();
		            ba.raiseEventFromDifferentThread(this,null,0,eventName + "_oncomplete", true , new Object[]{errorCode,errorMessage,databaseReference });
		        }
		    }
		};
	} 
	
	public BA getBA() {
		// Reads the extra tags rather than the field, which lets navigation methods pass settings
		// along from the wrapped object.
		return (BA) getExtraTags(getObject()).get("ba");
	}
	
	public String getEventName() {
		return (String) getExtraTags(getObject()).get("eventName");
	}
	
	
	public void setTag(Object tag){
		getExtraTags(getObject()).put("tag",tag);
	}
	
	public Object getTag(){
		 return getExtraTags(getObject()).get("tag");
	}
	
	/**
	 * Sets ba, eventName and tag as Initialize does, so writes and listeners raise events, and
	 * returns this for chaining.
	 */
	public DatabaseReferenceWrapper setEventname(BA ba, String eh,Object tag) {
		// Reuses Initialize with the current reference, so the fields and the completion listener
		// are rebuilt and the tag is replaced.
		Initialize(ba, eh, getObject(), tag);
		 
		return this;
	}
		
	/**
	 * Adds a persistent listener. A new call removes the one that the last call added, so every
	 * event comes once.
	 */
	public void addValueEventListener() {
		// Only the listener stored in this wrapper instance is removed; a wrapper returned by
		// Child starts with none of its own.
		if (valueListener != null) getObject().removeEventListener(valueListener);
		ValueEventListener valueEventListener = new ValueEventListener() {
			public void onCancelled(final DatabaseError error) {
			    // Only the cancel event is checked with subExists here; _ondatachange is raised
			    // without that check.
			    if (!ba.subExists(eventName + "_oncancelled")) {
			        BA.Log("lib: NOTFOUND '"+eventName+"_oncancelled" );
			        return;
			    } else {
			    	BA.Log("lib:Raising.. "+eventName+"_oncancelled()");
			        // Event arguments are error code, message, the DatabaseError itself and the
			        // tag.
			        ba.raiseEventFromDifferentThread(this,null,0,eventName + "_oncancelled", true , new Object[]{error.getCode(), error.getMessage(), error, getTag()});
			        
			    }
			}
			
			public void onDataChange(final DataSnapshot dataSnapshot) {
				BA.Log("lib1:Raising.. "+eventName+"_ondatachange()");
				ba.raiseEventFromDifferentThread(this,null,0,eventName + "_ondatachange", true , new Object[]{dataSnapshot, getTag()});
		}
		};
		// The SDK returns the listener it registered, and that value is kept for the removal at
		// the start of the next call.
		valueListener = getObject().addValueEventListener(valueEventListener);
		
	}
	/**
	 * The SDK delivers one value event to this listener and then drops it, so it is not stored for
	 * removal.
	 */
	public void addListenerForSingleValueEvent() {
		ValueEventListener valueEventListener = new ValueEventListener() {
			public void onCancelled(final DatabaseError error) {
			    if (!ba.subExists(eventName + "_oncancelled")) {
			        return;
			    } else {
			        ba.raiseEventFromDifferentThread(this,null,0,eventName + "_oncancelled", true , new Object[]{error.getCode(), error.getMessage(), error, getTag()});
			        
			    }
			}
			
			public void onDataChange(final DataSnapshot dataSnapshot) {
				BA.Log("lib2:Raising.. "+eventName+"_ondatachange()");
				ba.raiseEventFromDifferentThread(this,null,0,eventName + "_ondatachange", true , new Object[]{dataSnapshot, getTag()});
			}
		};
		getObject().addListenerForSingleValueEvent(valueEventListener);
		
	}
	public void addChildEventListener(){
	    // Removing the previous child listener first means repeated calls do not deliver each
	    // child event twice.
	    if (childListener != null) getObject().removeEventListener(childListener);
	    ChildEventListener childEventListener = new ChildEventListener() {
			public void onCancelled(final DatabaseError error) {
			    if (!ba.subExists(eventName + "_oncancelled")) {
			        return;
			    }
			    ba.raiseEventFromDifferentThread(this,null,0,eventName + "_oncancelled", true , new Object[]{error.getCode(), error.getMessage(), error, getTag()});
			}
			
			public void onChildAdded(final com.google.firebase.database.DataSnapshot dataSnapshot,final String previousChild) {
			    if (!ba.subExists(eventName + "_onchildadded")) {
			        return;
			    }
			    // Passes the child's own key as the second argument, whereas changed and moved
			    // pass previousChild, the key of the sibling before it.
			    ba.raiseEventFromDifferentThread(this,null,0,eventName + "_onchildadded", true , new Object[]{dataSnapshot,dataSnapshot.getKey(), getTag()});
			}
			
			public void onChildChanged(final com.google.firebase.database.DataSnapshot dataSnapshot,final String previousChild) {
			    if (!ba.subExists(eventName + "_onchildchanged")) {
			        BA.Log("lib: NOTFOUND '"+eventName+"_onchildchanged" );
			        return;
			    } 
			    BA.Log("lib3:Raising.. "+eventName+"_onchildchanged()");
			    ba.raiseEventFromDifferentThread(this,null,0,eventName + "_onchildchanged", true , new Object[]{dataSnapshot,previousChild, getTag()});
			    
			    
			}
			public void onChildMoved(final com.google.firebase.database.DataSnapshot dataSnapshot,final String previousChild) {
			    if (!ba.subExists(eventName + "_onchildmoved")) {
			        return;
			    }
			    ba.raiseEventFromDifferentThread(this,null,0,eventName + "_onchildmoved", true , new Object[]{dataSnapshot,previousChild, getTag()});
			    
			}
			public void onChildRemoved(final com.google.firebase.database.DataSnapshot dataSnapshot) {
			    if (!ba.subExists(eventName + "_onchildremoved")) {
			        return;
			    }
			            
			    ba.raiseEventFromDifferentThread(this,null,0,eventName + "_onchildremoved", true , new Object[]{dataSnapshot, getTag()});
			   
			}
		};
		// Stored the same way as valueListener so that the next call can remove it.
		childListener = getObject().addChildEventListener(childEventListener);
	    
		
		
	}
	
		
	/**
	 * Creates a child location with a key generated by the SDK and gives it this wrapper's BA,
	 * prefix and tag.
	 */
	public DatabaseReferenceWrapper push() {
		DatabaseReferenceWrapper dbr = AbsObjectWrapper.ConvertToWrapper(new DatabaseReferenceWrapper(), getObject().push());
		dbr.setEventname(getBA(),getEventName(),getTag());
		return dbr;
	}
	
	public void keepSynced(boolean keepsynced){
		getObject().keepSynced(keepsynced);
	}
	
	public void removeValue(){
		 // Like the onDisconnect methods below, it reports its result through the shared
		 // completion listener.
		 getObject().removeValue(complListener);
	}
	public void onDisconnectRemove() {
		 getObject().onDisconnect().removeValue(complListener);
	}
	  
	public void onDisconnectCancel() {
	   
		 getObject().onDisconnect().cancel(complListener); 
	}
	  
	public void onDisconnectSetValue(final anywheresoftware.b4a.objects.collections.Map map){
 
		// The B4A map's underlying Java map is handed to the SDK without being copied.
		getObject().onDisconnect().setValue(B4AMapToJMap(map), complListener);
		
	}
	
	public void updateChildren(final BA ba,final anywheresoftware.b4a.objects.collections.Map  b4map) {
		// Keys and values are copied one level deep into a plain HashMap before the update.
		java.util.Map<Object,Object> b4javamap = b4map.getObject();
		java.util.Map jmap = new HashMap();
		for (Object mykey : b4javamap.keySet()) {
			 jmap.put(mykey, b4javamap.get(mykey));
			 
		}
		
		getObject().updateChildren(jmap, complListener);
	}
	
	public void setValue(final BA ba ,final anywheresoftware.b4a.objects.collections.Map b4amap,String priority,String id){
			// Writes the map with the given priority string; the result arrives in
			// <eventName>_oncomplete.
			getObject().setValue(B4AMapToJMap(b4amap),priority,complListener);
	}
	

	public DatabaseReferenceWrapper Child(String path) {
		DatabaseReferenceWrapper dbr = AbsObjectWrapper.ConvertToWrapper(new DatabaseReferenceWrapper(), getObject().child(path));
		// Passes the settings on, so writes and listeners on the child raise events under the same
		// prefix.
		dbr.setEventname(getBA(),getEventName(),getTag());
		return dbr;
	}
	 
	public DatabaseReferenceWrapper getParent(){
		DatabaseReferenceWrapper dbr = AbsObjectWrapper.ConvertToWrapper(new DatabaseReferenceWrapper(), getObject().getParent());
		dbr.setEventname(getBA(),getEventName(),getTag());
		return dbr;
	}
	 
	public DatabaseReferenceWrapper getRef(){
		// Wraps the same location again, with the settings copied to it.
		DatabaseReferenceWrapper dbr = AbsObjectWrapper.ConvertToWrapper(new DatabaseReferenceWrapper(), getObject().getRef());
		dbr.setEventname(getBA(),getEventName(),getTag());
		return dbr;
	}
	
	public DatabaseReferenceWrapper getRoot(){
		DatabaseReferenceWrapper dbr = AbsObjectWrapper.ConvertToWrapper(new DatabaseReferenceWrapper(), getObject().getRoot());
		dbr.setEventname(getBA(),getEventName(),getTag());
		return dbr;
	}
	public void goOffline(){
		// DatabaseReference.goOffline is static in the SDK, so it affects the whole client and not
		// only this location.
		getObject().goOffline();
	}
	
	public void goOnline(){
		getObject().goOnline();
	}
	
	public String getKey(){
		return getObject().getKey();
	}
	
	/**
	 * Uses the fields, not the extra tags; the tag is not passed on to the query wrapper.
	 */
	public FBQuerywrapper LimitToLast(int limit) {
		FBQuerywrapper query = new FBQuerywrapper();
		query.Initialize(ba,this.eventName, getObject().limitToLast(limit));
		return query;
	}
	public FBQuerywrapper LimitToFirst(int limit) {
		FBQuerywrapper query = new FBQuerywrapper();
		query.Initialize(ba,this.eventName, getObject().limitToFirst(limit));
		return query;
	}
	
	public FBQuerywrapper orderByChild(String key) {
		FBQuerywrapper query = new FBQuerywrapper();
		query.Initialize(ba,this.eventName, getObject().orderByChild(key));
		return query;
	}
	
	public FBQuerywrapper orderByKey() {
		FBQuerywrapper query = new FBQuerywrapper();
		query.Initialize(ba,this.eventName, getObject().orderByKey());
		return query;
	}
	public FBQuerywrapper orderByPriority(){
		FBQuerywrapper query = new FBQuerywrapper();
		query.Initialize(ba,this.eventName, getObject().orderByPriority());
		return query;
	}
	 
	public FBQuerywrapper equalTo(String value){
		FBQuerywrapper query = new FBQuerywrapper();
		query.Initialize(ba,this.eventName, getObject().equalTo(value));
		return query;
	}
	
	
	 
	public FBQuerywrapper equalTo2(String value,String key){
		FBQuerywrapper query = new FBQuerywrapper();
		// Matches value, with key as the child key that starts the range among equal values.
		query.Initialize(ba,this.eventName, getObject().equalTo(value,key));
		return query;
	}
	
	public FBQuerywrapper orderByValue(){
	    FBQuerywrapper query = new FBQuerywrapper();
		query.Initialize(ba,this.eventName, getObject().orderByValue());
		return query;
	}
	
	
	/**
	 * Shallow copy into a B4A MyMap; nested maps stay plain Java maps.
	 */
	@BA.Hide
	    public Object Value2Map(final Object v1) {
	        java.util.Map<Object, Object> v = (java.util.Map<Object, Object>) v1;
	        anywheresoftware.b4a.objects.collections.Map.MyMap m = new anywheresoftware.b4a.objects.collections.Map.MyMap();
	        for (Object key : v.keySet()) {
	            m.put(key, v.get(key));
	        }
	        return m;
	    }
	  
	    java.util.Map<String, Object> B4AMapToJMap(Map map1) {
	        // A cast of the wrapped map with no copy, so the SDK gets the same map object.
	        return (java.util.Map<String, Object>)map1.getObject();
	    }
	    
	    Map JMapToB4AMap(java.util.Map<String, Object> javamap){
	    	Map b4amap = new Map();
	    	b4amap.Initialize();
	    	// putAll copies only the top level into a new B4A map.
	    	b4amap.getObject().putAll(javamap);

	    	return b4amap;
	    }
	
}
