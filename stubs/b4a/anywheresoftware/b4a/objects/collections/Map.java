// Stand-in for B4A's runtime: the Map wrapper.
package anywheresoftware.b4a.objects.collections;

import java.util.LinkedHashMap;

import anywheresoftware.b4a.AbsObjectWrapper;

public class Map extends AbsObjectWrapper<Map.MyMap> {
	public static class MyMap extends LinkedHashMap<Object, Object> {
	}

	public void Initialize() {
		setObject(new MyMap());
	}

	public Object Get(Object key) {
		return getObject().get(key);
	}

	public void Put(Object key, Object value) {
		getObject().put(key, value);
	}

	public boolean ContainsKey(Object key) {
		return getObject().containsKey(key);
	}

	public void Clear() {
		getObject().clear();
	}
}
