package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The stub server's in-memory data: one JSONObject seeded from data.json, whose top-level keys
 * are lists of records (users, courses, posts, ...). String values starting with "@/" are
 * turned into absolute URLs on this server when loaded. Callers hold the store's lock (the
 * server runs every handler synchronized on it).
 */
public class Store {

	private final JSONObject root;

	private Store(JSONObject root) {
		this.root = root;
	}

	/** Reads data.json from the class path beside this class. */
	static Store load(String base) throws IOException {
		InputStream in = Store.class.getResourceAsStream("data.json");
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream is = in) {
			byte[] b = new byte[8192];
			for (int n; (n = is.read(b)) > 0; ) {
				buf.write(b, 0, n);
			}
		}
		try {
			JSONObject root = new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
			return new Store((JSONObject) expand(root, base));
		} catch (JSONException e) {
			throw new IOException("bad data.json: " + e.getMessage(), e);
		}
	}

	private static Object expand(Object v, String base) throws JSONException {
		if (v instanceof String && ((String) v).startsWith("@/")) {
			return base + ((String) v).substring(2);
		}
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			for (Iterator<String> it = o.keys(); it.hasNext(); ) {
				String k = it.next();
				o.put(k, expand(o.get(k), base));
			}
		} else if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			for (int i = 0; i < a.length(); i++) {
				a.put(i, expand(a.get(i), base));
			}
		}
		return v;
	}

	/** Puts the store back to data.json's seed. */
	void reset(String base) throws IOException, JSONException {
		JSONObject seed = load(base).root;
		List<String> keys = new ArrayList<String>();
		for (Iterator<String> it = root.keys(); it.hasNext(); ) {
			keys.add(it.next());
		}
		for (String k : keys) {
			root.remove(k);
		}
		for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
			String k = it.next();
			root.put(k, seed.opt(k));
		}
	}

	public JSONObject root() {
		return root;
	}

	/** The named top-level list, created empty when missing. */
	public JSONArray list(String name) {
		JSONArray a = root.optJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			set(root, name, a);
		}
		return a;
	}

	/** Every record of a list. */
	public List<JSONObject> all(String list) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = list(list);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null) {
				out.add(o);
			}
		}
		return out;
	}

	/** Records whose key, as a string, equals value. */
	public List<JSONObject> all(String list, String key, String value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : all(list)) {
			if (o.has(key) && o.optString(key).equals(value)) {
				out.add(o);
			}
		}
		return out;
	}

	/** The first record whose key equals value, or null. */
	public JSONObject find(String list, String key, String value) {
		List<JSONObject> l = all(list, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	public JSONObject add(String list, JSONObject o) {
		list(list).put(o);
		return o;
	}

	/** Removes the record (by identity); true if it was there. */
	public boolean remove(String list, JSONObject o) {
		JSONArray a = list(list);
		for (int i = 0; i < a.length(); i++) {
			if (a.opt(i) == o) {
				a.remove(i);
				return true;
			}
		}
		return false;
	}

	/** One more than the largest numeric id under key in the list, as a string. */
	public String nextId(String list, String key) {
		long max = 0;
		for (JSONObject o : all(list)) {
			try {
				max = Math.max(max, Long.parseLong(o.optString(key)));
			} catch (NumberFormatException e) {
				// not numeric: ignored
			}
		}
		return String.valueOf(max + 1);
	}

	/** The user with this user_id, or null. */
	public JSONObject user(String userId) {
		return userId == null || userId.isEmpty() ? null : find("users", "user_id", userId);
	}

	/** Current time as "yyyy-MM-dd HH:mm:ss". */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A JSONObject from key, value pairs (in order). */
	public static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			set(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	/** put without the checked exception. */
	public static JSONObject set(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A copy of the given fields of src, as strings ("" when missing). */
	public static JSONObject pick(JSONObject src, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			set(o, k, src.optString(k));
		}
		return o;
	}

	/** One page of l by the params "page" (from 1) and "rows" (default 10). */
	public static <T> List<T> page(List<T> l, StubServer.Params p) {
		int rows = Math.max(1, p.num("rows", 10));
		int from = (Math.max(1, p.num("page", 1)) - 1) * rows;
		return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + rows)));
	}
}
