/*
 * Wraps a Firebase DataSnapshot for B4A and converts its value into B4A collections. getValue
 * turns a list or map value into a B4A List or Map and returns other values as they are.
 * getChildren and getChild wrap child snapshots, and getRef wraps the snapshot's location as a
 * DatabaseReferenceWrapper. setEventname stores the BA, prefix and tag in the snapshot's extra
 * tags; the child and reference wrappers get none of them.
 */
package de.torviro;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@BA.ShortName("DocumentSnapshot")
public class DocumentSnapshotWrapper extends AbsObjectWrapper<DataSnapshot> {
	private String eventName ;
	private BA ba;
 
	public DocumentSnapshotWrapper() {
		
	}
	 
	public DocumentSnapshotWrapper(DataSnapshot snapshot) {
		setObject(snapshot);
	 }
	
	/**
	 * Sets only the field; getBA reads the extra tags, which only setEventname fills.
	 */
	public void Initialize(BA ba,DataSnapshot snapshot) {
		this.ba = ba;
		setObject(snapshot);
	 }
	
	BA getBA() {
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
	 * Overwrites any tag that setTag stored earlier on this snapshot.
	 */
	public DocumentSnapshotWrapper setEventname(BA ba, String eh,Object tag) {
		this.eventName = eh.toLowerCase(BA.cul);
		 getExtraTags(getObject()).put("ba",ba);
		 getExtraTags(getObject()).put("eventName",eventName);
		 getExtraTags(getObject()).put("tag",tag);
		return this;
	}
	
	
	public boolean hasChildren(){
	    return getObject().hasChildren();
	}
	public boolean hasChild(final String path){
		return getObject().hasChild(path);
	}

	public DocumentSnapshotWrapper getChild(final String path){
		// The child wrapper gets no BA, prefix or tag.
		return AbsObjectWrapper.ConvertToWrapper(new DocumentSnapshotWrapper(), getObject().child(path));
	}
	
	/**
	 * Only for snapshots whose value is a map; the map is copied one level deep into a MyMap.
	 */
	public Object getValue2() {
		java.util.Map<Object,Object> v = (java.util.Map<Object, Object>)getObject().getValue();
		anywheresoftware.b4a.objects.collections.Map.MyMap m = new anywheresoftware.b4a.objects.collections.Map.MyMap();
		for(Object mykey : v.keySet()) {
			m.put(mykey,v.get(mykey));
		}
		return m;
	}
	  
    java.util.Map<String, Object> B4AMapToJMap(anywheresoftware.b4a.objects.collections.Map b4amap) {
    	return (java.util.Map<String, Object>)b4amap.getObject();
    }
    
    anywheresoftware.b4a.objects.collections.Map.MyMap JMapToB4AMap(java.util.Map<String, Object> javamap){
    	anywheresoftware.b4a.objects.collections.Map b4amap = new anywheresoftware.b4a.objects.collections.Map();
    	b4amap.Initialize();
    	b4amap.getObject().putAll(javamap);
    	// Returns the underlying MyMap of a new B4A map, which holds a top-level copy of javamap.
    	return b4amap.getObject();
    }
    
    
	public Object getValue() {
		// The SDK gives a Map, a List, a scalar value or null here.
		Object o = getObject().getValue();
	    
		if (o != null)  {
	    if (o instanceof ArrayList) {
	    	List lst = new List();
	    	lst.Initialize();
	        for (Object jmap : (ArrayList<?>) o) {
	        	// Null elements are skipped, so indexes shift: [null, {a:1}] becomes a one-element
	        	// list. Maps become B4A maps, other elements are added as they are.
	        	if (jmap instanceof Map) 
	        		lst.Add(JMapToB4AMap((Map<String, Object>) jmap));
	        	else if (jmap != null) 
	        		lst.Add(jmap);
	    	} 
	        	// Returns the list's underlying Java list, not the B4A List wrapper.
	        	o = lst.getObject();
	        } 	
	    	else if (o instanceof Map)
	    		o = JMapToB4AMap((Map<String, Object>) o);
	        	else if (o instanceof HashMap)
	        		o = JMapToB4AMap((HashMap<String, Object>) o);
	    
		}
		
	   // Scalars and null pass through unchanged.
	   return o;
	}

	   public Object Value2Map(final Object v1) {
	        java.util.Map<Object, Object> v = (java.util.Map<Object, Object>) v1;
	        anywheresoftware.b4a.objects.collections.Map.MyMap m = new anywheresoftware.b4a.objects.collections.Map.MyMap();
	        for (Object key : v.keySet()) {
	            m.put(key, v.get(key));
	        }
	        return m;
	    }
	   
	   public boolean exists(){
		   return getObject().exists();
	   }
	   public long getChildrenCount(){
		   return getObject().getChildrenCount();
	   }
	   
	   /**
	    * Hidden from B4A; gives Java callers the raw child snapshots without wrapping them.
	    */
	   @BA.Hide
	   public Iterable<DataSnapshot> getChildren2(){
	    	return getObject().getChildren();
	    }
	   
	   public String getKey(){
		   return getObject().getKey();
	   }
	   
	   public Object getPriority(){
		   return getObject().getPriority();
	   }
	  
	   public DatabaseReferenceWrapper getRef(){
		   // The reference wrapper has no BA or prefix, so setEventname must run on it before its
		   // writes or listeners can raise events.
		   return AbsObjectWrapper.ConvertToWrapper(new DatabaseReferenceWrapper(), getObject().getRef());
	   }
	    public List getChildren() {
        	List lst = new List();
        	lst.Initialize();
        	
        	Iterable<DataSnapshot> jlist = getObject().getChildren();
        	
        	for (Object o : jlist){
        		// Each child becomes its own DocumentSnapshotWrapper, added in the order the SDK
        		// iterates them, and none of them gets this snapshot's tags.
        		lst.Add(AbsObjectWrapper.ConvertToWrapper(new DocumentSnapshotWrapper(), o));
        	}
        	return lst; 
        }

}
