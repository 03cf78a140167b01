/*
 * Wraps a Firebase DataSnapshot for B4A code. Child snapshots come back as new wrappers that share
 * the same BA, and Java lists and maps are turned into B4A collections. Initialize must be called
 * before any other method, because each method reads the stored snapshot. getValue converts any
 * value type, while getValue2 and Value2Map assume a map.
 */
package de.torviro;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@BA.ShortName("DataSnapshot")
public class DataSnapshotWrapper {

    private BA ba;
    private DataSnapshot snapshot;

    public void Initialize(final BA ba, DataSnapshot snapshot) {
        this.ba = ba;
        this.snapshot = snapshot;
    }

    public boolean hasChildren() {
        return snapshot.hasChildren();
    }

    public boolean hasChild(String path) {
        return snapshot.hasChild(path);
    }

    public DataSnapshotWrapper getChild(String path) {
        DataSnapshotWrapper snapshotA = new DataSnapshotWrapper();
        snapshotA.Initialize(ba, snapshot.child(path));
        return snapshotA;
    }

    public Object getValue2() {
		// The cast is unchecked. A value that is not a map throws ClassCastException, and an
		// absent value (null) throws NullPointerException at keySet. The copy is shallow, so
		// nested maps stay Java maps.
		Map source = (Map) snapshot.getValue();
		anywheresoftware.b4a.objects.collections.Map.MyMap mp = new anywheresoftware.b4a.objects.collections.Map.MyMap();
		for (Object key : source.keySet()) {
		    mp.put(key, source.get(key));
		}
		
		return mp;
	}

    /**
     * Only casts the B4A map's underlying object; keys are assumed to be strings without any
     * check.
     */
    Map<String, Object> B4AMapToJMap(anywheresoftware.b4a.objects.collections.Map b4aMap) {
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) b4aMap.getObject();
        return map;
    }

    /**
     * Copies the entries one level deep into a new B4A map and returns its underlying MyMap, which
     * B4A code receives as a Map.
     */
    anywheresoftware.b4a.objects.collections.Map.MyMap JMapToB4AMap(Map<String, Object> jMap) {
        anywheresoftware.b4a.objects.collections.Map b4aMap = new anywheresoftware.b4a.objects.collections.Map();
        b4aMap.Initialize();
        b4aMap.getObject().putAll(jMap);
        return b4aMap.getObject();
    }

    /**
     * Firebase values arrive as lists, maps or scalars. Strings, numbers, booleans and a null
     * value fall through the checks below and are returned unchanged.
     */
    public Object getValue() {
        Object vo = snapshot.getValue();
	
		if (vo != null) {
			if (vo instanceof java.util.ArrayList) {
				anywheresoftware.b4a.objects.collections.List b4aList = new anywheresoftware.b4a.objects.collections.List();
				b4aList.Initialize();

				@SuppressWarnings("unchecked")
				ArrayList<Object> jList = (ArrayList<Object>) vo;

				// Map elements become B4A maps, other elements are added as they are. Null entries
				// are skipped, so a Firebase array like [null, {a:1}] comes back as a list with one
				// element.
				for (Iterator<Object> iterator = jList.iterator(); iterator.hasNext();) {
					Object object = iterator.next();
					
					// Only maps that sit directly in the list are converted; maps nested deeper
					// remain Java maps.
					if (object instanceof Map){
						anywheresoftware.b4a.objects.collections.Map.MyMap b4aMap = JMapToB4AMap((Map<String, Object>) object);

						b4aList.Add(b4aMap);
					} else if (object != null) {
						b4aList.Add(object);
					}
				
				}

				vo = b4aList.getObject();
			} else if (vo instanceof java.util.Map) {
		
				@SuppressWarnings("unchecked")
				Map<String, Object> jMap2 = (Map<String, Object>) vo;
		
				// The top-level map is converted shallowly, so {a:{b:1}} gives a B4A map whose "a"
				// value is still a Java map.
				anywheresoftware.b4a.objects.collections.Map.MyMap b4aMap = JMapToB4AMap(jMap2);
				vo = b4aMap;
			} else if (vo instanceof java.util.HashMap) {
		
				@SuppressWarnings("unchecked")
				HashMap<String, Object> jMap2 = (HashMap<String, Object>) vo;
		
				anywheresoftware.b4a.objects.collections.Map.MyMap b4aMap = JMapToB4AMap(jMap2);
				vo = b4aMap;
			} 
		}

        return vo;
    }

    /**
     * Makes the same shallow copy as getValue2, but of the object passed in, which must be a
     * non-null Map.
     */
    public Object Value2Map(Object vo) {
		Map source = (Map) vo;
		anywheresoftware.b4a.objects.collections.Map.MyMap mp = new anywheresoftware.b4a.objects.collections.Map.MyMap();
		for (Object key : source.keySet()) {
		    mp.put(key, source.get(key));
		}
		
		return mp;
	}

    public boolean exists() {
        return snapshot.exists();
    }

    public long getChildrenCount() {
        return snapshot.getChildrenCount();
    }

	public List getChildren() {
        List children = new List();
        children.Initialize();
        // Each child gets its own wrapper sharing this BA, in the order that getChildren yields
        // them.
        for (DataSnapshot child : snapshot.getChildren()) {
            DataSnapshotWrapper snapshot2 = new DataSnapshotWrapper();
            snapshot2.Initialize(ba, child);
            children.Add(snapshot2);
        }
        return children;
    }

    public String getKey() {
        return snapshot.getKey();
    }

    public Object getPriority() {
        return snapshot.getPriority();
    }

    public DatabaseReferenceWrapper getDBRef() {
        DatabaseReferenceWrapper refW = new DatabaseReferenceWrapper();
        // The new reference wrapper receives this BA, an empty string, the snapshot's reference
        // and the snapshot's key.
        refW.Initialize(ba, "", snapshot.getRef(), snapshot.getKey());
        return refW;
    }
}
