/*
 * Wraps a JSONArray of {"name", "value"} objects that serves as an ordered parameter list. get
 * returns the first entry with a given name, and mergeArray builds a new list in which another
 * array's entries override this one's.
 */
package io.presage.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonList {

	@Override
	public Object clone() {
		return copy();
	}

	protected JSONArray array;

	public JsonList() {
		array = new JSONArray();
	}

	public JsonList(JSONArray array) {
		this.array = array;
	}

	public JsonList mergeArray(JSONArray array) {
		// The argument's entries come first, then this list's entries whose name the argument
		// lacks: [a=1, b=2] merged with [b=3] gives [b=3, a=1]. Entries that are not objects are
		// dropped.
		JSONArray tmpArray = new JSONArray();
		for (int i = 0, len = array.length(); i < len; i++) {
			try {
				tmpArray.put(array.getJSONObject(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0, len = this.array.length(); i < len; i++) {
			JSONObject obj = null;
			boolean found = false;

			try {
				obj = this.array.getJSONObject(i);
				for (int j = 0, len1 = array.length(); j < len1; j++) {
					if (array.getJSONObject(j).getString("name")
							.equals(obj.getString("name"))) {
						found = true;
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (!found && obj != null) {
				tmpArray.put(obj);
			}
		}
		return new JsonList(tmpArray);
	}

	public JsonList merge(JsonList list) {
		return mergeArray(list.copy().array);
	}

	public JsonList copy() {
		int size = this.array.length();
		// The new array holds the same JSONObject instances, so a change to one entry is seen
		// through both lists.
		JSONArray ar = new JSONArray();
		for (int i = 0; i < size; ++i) {
			try {
				ar.put(this.array.getJSONObject(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new JsonList(ar);
	}

	public void put(String key, Object value) {
		JSONObject o = new JSONObject();

		try {
			o.put("name", key);
			o.put("value", value);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// Appends even when the name already exists, and get still returns the older entry.
		this.array.put(o);
	}

	public Object get(String key) {
		JSONObject o;
		for (int i = 0, len = this.array.length(); i < len; i++) {
			try {
				o = this.array.getJSONObject(i);
				if (o.getString("name").equals(key)) {
					return o.get("value");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public JSONArray getArray() {
		// Returns the live array, not a copy.
		return array;
	}

	public String getString(String key) {
		Object value = get(key);
		if (value == null) {
			return null;
		}
		if (value instanceof String) {
			return (String) value;
		}
		return String.valueOf(value);
	}

}
