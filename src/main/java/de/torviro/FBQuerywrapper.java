package de.torviro;

import anywheresoftware.b4a.BA;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

/**
 * Wraps a Firebase Query and raises B4A events named eventName plus a lowercase suffix. The tag is
 * always passed as the last event argument.
 */
@BA.ShortName("FBQuery")
public class FBQuerywrapper  {
	private String eventName;
	private BA ba;
	private Query qry;
	private Object tag;
	// The listeners this wrapper added last and the queries they were added to.
	private Query valueQry, childQry;
	private ValueEventListener valueListener;
	private ChildEventListener childListener;
	
	/**
	 * 
	 * @param ba the BA
	 * @param eventname example: Raise EventName_OnDataChange
	 * @param qry the Query
	 */
	public void Initialize(BA ba,String eventname,Query qry) {
		// All event suffixes are lowercase, so lowercasing the prefix makes the whole event name
		// lowercase.
		eventName = eventname.toLowerCase(BA.cul);
		this.ba=ba;
		this.qry=qry;
			
		
	}
	/**
	 * Tag some objects to send them with the raised event.
	 * @param object
	 */
	public void setTag(Object object) {
		this.tag=object;
	}
	public Object getTag() {
		return tag;
	}

	public Object getQueryObj() {
	
		return qry;
	}
	/** Orders the query by the given child path */
	public FBQuerywrapper orderByChild(String path) {
		// Query methods return a new Query rather than changing this one. Reassigning makes
		// chained calls build on each other. Listeners added before this call stay on the previous
		// query.
		qry=qry.orderByChild(path);
		return this;
	}

	/** Sets a limit on the number of children synchronized to this Firebase Database client
	 * 	from the first (smallest) to the last (largest)
	 * @param limit
	 */
	public FBQuerywrapper limitToFirst(int limit) {
		qry=qry.limitToFirst(limit);
		return this;
	}
	/**
	 * @see limitToFirst
	 */
	public FBQuerywrapper limitToLast(int limit) {
		qry=qry.limitToLast(limit);
		return this;
	}

	/**
	 * The key is only used to pick the starting child among children whose value equals the given
	 * value.
	 */
	public FBQuerywrapper startAt(String value, String key) {
		qry=qry.startAt(value ,key);
		return this;
	}

// ***** EVENTS ******	
	/**
	 * OnDataChange(DataSnapshot ds, Object tag)
	 * OnCancelled(int errorCode,String ErrorMessage, DatabaseError dbe, Object tag)
	 */
	
	public void addValueEventListener() {
		// A new call removes the listener that the last one added, so every event comes once.
		if (valueListener != null) valueQry.removeEventListener(valueListener);
		valueQry = qry;
		valueListener = qry.addValueEventListener(new ValueEventListener() {
			@Override
			public void onCancelled(DatabaseError dbe) {
				// OnCancelled is raised only when a handler sub exists. OnDataChange below is
				// raised without that check.
				if(ba.subExists(eventName +"_oncancelled")) {
					ba.raiseEventFromDifferentThread(this, null,	0, eventName +"_oncancelled", true, 
							new Object[] {dbe.getCode(),dbe.getMessage(), dbe, getTag()});
				}
			}

			@Override
			public void onDataChange(DataSnapshot ds) {
				BA.Log("lib2:" + "Raising.. " + eventName +"_ondatachange()");
				
				// getTag() is read when the event fires, so the event carries the tag current at
				// that moment, not the tag at registration.
				ba.raiseEventFromDifferentThread(this, null,	0, eventName +"_ondatachange", true, new Object[] {ds,getTag()});
			}
			
		});
		
	}
	
	/**
	 * OnDataChange(DataSnapshot ds, Object tag)
	 * OnCancelled(int errorCode,String ErrorMessage, DatabaseError dbe, Object tag)
	 */
	public void addListenerForSingleValueEvent() {
		
		// Firebase calls this listener once and then drops it, so at most one OnDataChange or
		// OnCancelled results per call.
		qry.addListenerForSingleValueEvent (new ValueEventListener() {
			@Override
			public void onCancelled(DatabaseError dbe) {
				if  (ba.subExists(eventName +"_oncancelled")){
					BA.Log("lib:" + "Raising.. " + eventName +"_oncancelled()");
					ba.raiseEventFromDifferentThread(this, null, 0, eventName +"_oncancelled", true, new Object[] {dbe.getCode(),dbe.getMessage(), dbe, getTag()});
					
				} else {
					
					BA.Log("lib: NOTFOUND '" + eventName +"_oncancelled");
				}
				
			}

			@Override
			public void onDataChange(DataSnapshot ds) {
				BA.Log("lib1:" +"Raising.. " + eventName +"_ondatachange()");
				ba.raiseEventFromDifferentThread(this, null,	0, eventName +"_ondatachange", true, new Object[] {ds,getTag() });
				
			}
			
		});

	}
	
	/**
	 * OnChildAdded (DataSnapshot snapshot,String key, Object tag)
	 * OnChildMoved (DataSnapshot snapshot,String prevChildKey, Object tag)
	 * OnChildRemoved (DataSnapshot snapshot, Object tag) 
	 * OnChildChanged (DataSnapshot snapshot,String prevChildKey, Object tag)
	 * OnCancelled(int errorCode,String ErrorMessage, DatabaseError dbe, Object tag)
	 */
	
	public void addChildEventListener() {
		
		if (childListener != null) childQry.removeEventListener(childListener);
		childQry = qry;
		childListener = qry.addChildEventListener( new ChildEventListener() {
			@Override
			public void onCancelled(DatabaseError dbe) {
				if  (ba.subExists(eventName +"_oncancelled")){
					ba.raiseEventFromDifferentThread(this, null, 0, eventName +"_oncancelled", true, 
							new Object[] {dbe.getCode(),dbe.getMessage(), dbe, getTag()});
				} 
				
			}
			
			
			@Override
			public void onChildAdded(DataSnapshot snapshot, String prevChildKey) {
				if  (ba.subExists(eventName +"_onchildadded")){
					// The second argument is the added child's own key, not prevChildKey as in
					// OnChildChanged and OnChildMoved.
					ba.raiseEventFromDifferentThread(this, null, 0, eventName +"_onchildadded", true, 
							new Object[] {snapshot,snapshot.getKey(), getTag()});
				}				
			}

			@Override
			public void onChildChanged(DataSnapshot snapshot, String prevChildKey) {
				
				if  (ba.subExists(eventName +"_onchildchanged")){
					BA.Log("lib3:"+"Raising.. " + eventName +"_onchildchanged()");
					ba.raiseEventFromDifferentThread(this, null, 0, eventName +"_onchildchanged", true, 
							new Object[] {snapshot,prevChildKey, getTag()});
					
				} else {
					
					BA.Log("lib: NOTFOUND '" + eventName +"_onchildchanged");
				}
				
			}

			@Override
			public void onChildMoved(DataSnapshot snapshot, String prevChildKey) {
				if  (ba.subExists(eventName +"_onchildmoved")){
					ba.raiseEventFromDifferentThread(this, null, 0, eventName +"_onchildmoved", true, 
							new Object[] {snapshot,prevChildKey, getTag()});
				}
			}

			@Override
			public void onChildRemoved(DataSnapshot snapshot) {
				// Firebase gives no sibling key for a removal, so only the snapshot and tag are
				// passed.
				if  (ba.subExists(eventName +"_onchildremoved")){
					ba.raiseEventFromDifferentThread(this, null, 0, eventName +"_onchildremoved", true, 
							new Object[] {snapshot,getTag()});
					
				} 
				
			}

		});

	}
	
}
