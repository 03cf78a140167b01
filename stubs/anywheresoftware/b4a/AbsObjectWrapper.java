// Stand-in for the B4A runtime: the base of the wrappers that hold one object.
package anywheresoftware.b4a;

import java.util.HashMap;
import java.util.WeakHashMap;

public abstract class AbsObjectWrapper<T> {
	private static WeakHashMap<Object, java.util.Map<String, Object>> extraTags = new WeakHashMap<Object, java.util.Map<String, Object>>();
	private Object object;

	public T getObject() {
		// Returns null when unset, unlike B4A, which throws for an uninitialized object.
		return (T) object;
	}

	public void setObject(T object) {
		this.object = object;
	}

	public boolean IsInitialized() {
		return object != null;
	}

	public static <W> W ConvertToWrapper(W wrapper, Object o) {
		((AbsObjectWrapper<Object>) wrapper).setObject(o);
		return wrapper;
	}

	public static synchronized java.util.Map<String, Object> getExtraTags(Object o) {
		java.util.Map<String, Object> m = extraTags.get(o);
		if (m == null)
			extraTags.put(o, m = new HashMap<String, Object>());
		return m;
	}
}
