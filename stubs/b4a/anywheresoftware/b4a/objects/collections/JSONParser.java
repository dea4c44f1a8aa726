// Stand-in for B4A's runtime: the JSON parser, on org.json.
package anywheresoftware.b4a.objects.collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;

import anywheresoftware.b4a.AbsObjectWrapper;

public class JSONParser {
	private JSONTokener tokener;

	public void Initialize(String text) {
		tokener = new JSONTokener(text);
	}

	public Map NextObject() throws JSONException {
		return AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) convert(tokener.nextValue()));
	}

	@SuppressWarnings("unchecked")
	public List NextArray() throws JSONException {
		return AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List<Object>) convert(tokener.nextValue()));
	}

	/** Objects become Map.MyMap, arrays java.util.List and JSON null null. */
	private static Object convert(Object o) throws JSONException {
		if (o instanceof JSONObject) {
			Map.MyMap m = new Map.MyMap();
			JSONObject json = (JSONObject) o;
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String k = keys.next();
				m.put(k, convert(json.get(k)));
			}
			return m;
		}
		if (o instanceof JSONArray) {
			JSONArray json = (JSONArray) o;
			ArrayList<Object> l = new ArrayList<>();
			for (int i = 0; i < json.length(); i++)
				l.add(convert(json.get(i)));
			return l;
		}
		return o == JSONObject.NULL ? null : o;
	}
}
