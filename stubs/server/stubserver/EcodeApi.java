package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Params;

/**
 * E-code endpoints: an e-code's page (eCodeIndex, eCodeSpecialResource), a resource's address
 * (eCodeResource), collecting and notes (eCodeCollect, eCodeNote), the e-code books with their
 * catalogues and each section's e-codes (eCodeBookList, eCodeCatalogList, eCodeResourceList).
 * E-codes and their resources live in "ecodes" (a resource's "special" is 0 for the catalogue
 * tab, 1 for online and 2 for hot resources), the catalogues in "ecode_catalogs", a user's
 * collects in "ecode_collects" and notes in "ecode_notes". Calls that send a token must send
 * the store's "ecode_token"; a user_id with a uniqid must still be signed in on that device.
 */
class EcodeApi {

	private final Store db;

	EcodeApi(StubServer s) {
		db = s.store();
		s.route("API/eCodeIndex", this::index);
		s.route("API/eCodeSpecialResource", this::special);
		s.route("API/eCodeResource", this::resource);
		s.route("API/eCodeCollect", this::collect);
		s.route("API/eCodeNote", this::note);
		s.route("API/eCodeBookList", this::bookList);
		s.route("API/eCodeCatalogList", this::catalogList);
		s.route("API/eCodeResourceList", this::resourceList);
	}

	/** {ecode, user_id, [token, uniqid]} → {introduce:{title, introduce}, resource:[...]} or {error} */
	Object index(Params p) throws Exception {
		JSONObject e = db.find("ecodes", "ecode", p.val("ecode"));
		String denied = denied(p);
		if (denied != null || e == null) {
			return Store.obj("error", denied != null ? denied : "该e学码不存在");
		}
		JSONObject r = Store.obj("introduce", Store.pick(e, "title", "introduce"));
		r.put("resource", resources(e, "0", p.val("user_id")));
		return r;
	}

	/** {ecode, type (1 online, 2 hot), user_id} → {resource:[...]} or {error} */
	Object special(Params p) throws Exception {
		JSONObject e = db.find("ecodes", "ecode", p.val("ecode"));
		if (e == null) {
			return Store.obj("error", "该e学码不存在");
		}
		return Store.obj("resource", resources(e, p.val("type"), p.val("user_id")));
	}

	/** {id} → {status:1, video_id, url}, or {status:0, error, msg} */
	Object resource(Params p) throws Exception {
		JSONObject r = findResource(p.val("id"));
		String error = r == null ? "资源不存在"
				: "2".equals(r.optString("type")) && r.optString("video_id").isEmpty() ? "该视频不存在" : null;
		if (error != null) {
			return Store.obj("status", 0, "error", error, "msg", error);
		}
		return Store.obj("status", 1, "video_id", r.optString("video_id"), "url", r.optString("url"));
	}

	/** {id, user_id, [token, uniqid]} → {status, msg}: collects the resource, or takes it back. */
	Object collect(Params p) throws Exception {
		Object refused = refused(p);
		if (refused != null) {
			return refused;
		}
		JSONObject c = mine("ecode_collects", p);
		if (c != null) {
			db.remove("ecode_collects", c);
			return Store.obj("status", 1, "msg", "已取消收藏");
		}
		db.add("ecode_collects", Store.obj("user_id", p.val("user_id"), "resource_id", p.val("id"), "addtime", Store.now()));
		return Store.obj("status", 1, "msg", "收藏成功");
	}

	/**
	 * {id, user_id, [token, uniqid]} → {status:1, msg: the note ("" when none)}; with content it
	 * saves the note (empty content deletes it) → {status, msg}.
	 */
	Object note(Params p) throws Exception {
		Object refused = refused(p);
		if (refused != null) {
			return refused;
		}
		JSONObject n = mine("ecode_notes", p);
		if (!p.containsKey("content")) {
			return Store.obj("status", 1, "msg", n == null ? "" : n.optString("content"));
		}
		String content = p.val("content").trim();
		if (content.isEmpty()) {
			if (n != null) {
				db.remove("ecode_notes", n);
			}
			return Store.obj("status", 1, "msg", "笔记已删除");
		}
		if (n == null) {
			n = db.add("ecode_notes", Store.obj("user_id", p.val("user_id"), "resource_id", p.val("id")));
		}
		n.put("content", content);
		n.put("addtime", Store.now());
		return Store.obj("status", 1, "msg", "笔记保存成功");
	}

	/** {token} → {status:1, msg:[{entity_id, bookname}]}: the books that have e-codes. */
	Object bookList(Params p) throws Exception {
		if (!tokenOk(p)) {
			return Store.obj("status", 0, "msg", "token无效");
		}
		JSONArray books = new JSONArray();
		for (JSONObject b : db.all("books")) {
			if (db.find("ecodes", "book_id", b.optString("book_id")) != null) {
				books.put(Store.obj("entity_id", b.optString("book_id"), "bookname", b.optString("book_name")));
			}
		}
		return Store.obj("status", 1, "msg", books);
	}

	/** {token, book_id} → {status:1, msg:[{entity_id, catalog_name, child:[{entity_id, catalog_name}]}]} */
	Object catalogList(Params p) throws Exception {
		if (!tokenOk(p)) {
			return Store.obj("status", 0, "msg", "token无效");
		}
		JSONArray chapters = new JSONArray();
		for (JSONObject c : db.all("ecode_catalogs", "book_id", p.val("book_id"))) {
			chapters.put(Store.obj("entity_id", c.optString("entity_id"), "catalog_name", c.optString("catalog_name"),
					"child", c.optJSONArray("child")));
		}
		return Store.obj("status", 1, "msg", chapters);
	}

	/**
	 * {token, section_id, user_id, uniqid} → {status:1, vipLevel, studyCodeCount,
	 * msg:[{entity_id, title, ecode, child:[{entity_id, title, level_resource}]}]}; status 4 when
	 * the user signed in elsewhere.
	 */
	Object resourceList(Params p) throws Exception {
		Object refused = deniedReply(p);
		if (refused != null) {
			return refused;
		}
		JSONArray list = new JSONArray();
		String bookId = "";
		for (JSONObject e : db.all("ecodes", "section_id", p.val("section_id"))) {
			bookId = e.optString("book_id");
			JSONArray child = new JSONArray();
			JSONArray res = e.optJSONArray("resources");
			for (int i = 0; res != null && i < res.length(); i++) {
				JSONObject r = res.getJSONObject(i);
				child.put(Store.obj("entity_id", r.optString("entity_id"), "title", r.optString("title"),
						"level_resource", e.optString("level_resource", "0")));
			}
			list.put(Store.obj("entity_id", e.optString("ecode"), "title", e.optString("title"),
					"ecode", e.optString("ecode"), "child", child));
		}
		JSONObject u = db.user(p.val("user_id"));
		JSONObject r = Store.obj("status", 1, "vipLevel", vipLevel(u), "studyCodeCount", studyCodes(u, bookId));
		r.put("msg", list);
		return r;
	}

	// ---- helpers ----

	/** The resources of e-code e whose "special" is special, with this user's note and collect flags. */
	private JSONArray resources(JSONObject e, String special, String userId) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray res = e.optJSONArray("resources");
		for (int i = 0; res != null && i < res.length(); i++) {
			JSONObject r = res.getJSONObject(i);
			if (special.equals(r.optString("special"))) {
				JSONObject row = Store.pick(r, "entity_id", "title", "type");
				row.put("is_note", flag("ecode_notes", userId, r.optString("entity_id")));
				row.put("is_collect", flag("ecode_collects", userId, r.optString("entity_id")));
				out.put(row);
			}
		}
		return out;
	}

	/** "1" when the user has a record of the resource in list, else "0". */
	private String flag(String list, String userId, String resourceId) {
		for (JSONObject o : db.all(list, "user_id", userId)) {
			if (resourceId.equals(o.optString("resource_id"))) {
				return "1";
			}
		}
		return "0";
	}

	/** The user's record (user_id) of the resource (id) in list, or null. */
	private JSONObject mine(String list, Params p) {
		for (JSONObject o : db.all(list, "user_id", p.val("user_id"))) {
			if (p.val("id").equals(o.optString("resource_id"))) {
				return o;
			}
		}
		return null;
	}

	/** The resource with this entity_id in any e-code, or null. */
	private JSONObject findResource(String id) throws Exception {
		for (JSONObject e : db.all("ecodes")) {
			JSONArray res = e.optJSONArray("resources");
			for (int i = 0; res != null && i < res.length(); i++) {
				if (id.equals(res.getJSONObject(i).optString("entity_id"))) {
					return res.getJSONObject(i);
				}
			}
		}
		return null;
	}

	/** A collect or note call's refusal ({status, msg}), or null when it may go on. */
	private Object refused(Params p) throws Exception {
		Object denied = deniedReply(p);
		if (denied != null) {
			return denied;
		}
		if (db.user(p.val("user_id")) == null) {
			return Store.obj("status", 0, "msg", "请先登录");
		}
		return findResource(p.val("id")) == null ? Store.obj("status", 0, "msg", "资源不存在") : null;
	}

	/** {status: 0 for a bad token, 4 for another device, msg}, or null. */
	private Object deniedReply(Params p) {
		String denied = denied(p);
		return denied == null ? null : Store.obj("status", tokenOk(p) ? 4 : 0, "msg", denied);
	}

	/** Why a call with a token or a uniqid is turned away, or null. */
	private String denied(Params p) {
		if (!tokenOk(p)) {
			return "token无效";
		}
		JSONObject u = db.user(p.val("user_id"));
		if (u != null && p.containsKey("uniqid") && !u.optString("tel_code").equals(p.val("uniqid"))) {
			return "您的账号已经在其它终端登录，请重新登录";
		}
		return null;
	}

	/** True when no token is sent or it is the store's e-code token. */
	private boolean tokenOk(Params p) {
		return !p.containsKey("token") || db.root().optString("ecode_token").equals(p.val("token"));
	}

	/** The user's VIP level while the VIP lasts, else "0" (also for a guest). */
	private static String vipLevel(JSONObject u) {
		if (u == null || u.optString("vip_end_time").compareTo(Store.now().substring(0, 10)) < 0) {
			return "0";
		}
		return u.optString("new_vip_level", "0");
	}

	/** How many study codes the user has activated for the book, as text. */
	private String studyCodes(JSONObject u, String bookId) {
		int n = 0;
		for (JSONObject c : db.all("study_codes", "book_id", bookId)) {
			n += u != null && u.optString("user_id").equals(c.optString("user_id")) ? 1 : 0;
		}
		return String.valueOf(n);
	}
}
