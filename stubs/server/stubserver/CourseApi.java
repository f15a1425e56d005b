package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Params;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Course part's endpoints: the course list by filters (getAllCourse), a course with its
 * catalogs (getSystemCourseInfo), course favourites, and the books tab (BookIndex, getBookInfo).
 * Courses live in the store's "courses" list with their "catalogs", books in "books", favourites
 * in "collect_courses", study progress in "study_records".
 */
class CourseApi {

	private final Store db;

	CourseApi(StubServer s) {
		db = s.store();
		s.route("Index/API/getAllCourse", this::allCourse);
		s.route("Index/API/getSystemCourseInfo", this::systemCourseInfo);
		s.route("Index/API/isCollectCourse", this::isCollectCourse);
		s.route("Index/API/collectCourse", this::collectCourse);
		s.route("Index/API/cancleCollectVideo", this::cancelCollect);
		s.route("API/BookIndex", this::bookIndex);
		s.route("API/getBookInfo", this::bookInfo);
	}

	/**
	 * category, type, order (hot|recommend), level ("all" = any), page, rows →
	 * {result:[{course_type, entity_id, study_num, description, cover, class_hour, cate_name,
	 * course_name + main_teacher (type 1) | title + sztype (type 2)}]}
	 */
	Object allCourse(Params p) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : db.all("courses")) {
			if (matches(p, "category", c, "category_id") && matches(p, "type", c, "course_type")
					&& matches(p, "level", c, "level")
					&& (!"recommend".equals(p.val("order")) || "1".equals(c.optString("recommend")))) {
				found.add(c);
			}
		}
		found.sort((a, b) -> Integer.compare(b.optInt("study_num"), a.optInt("study_num")));
		JSONArray out = new JSONArray();
		for (JSONObject c : Store.page(found, p)) {
			JSONObject o = Store.pick(c, "course_type", "entity_id", "study_num", "description", "cover",
					"class_hour", "cate_name");
			if ("1".equals(c.optString("course_type"))) {
				o.put("course_name", c.optString("course_name"));
				o.put("main_teacher", c.optString("main_teacher"));
			} else {
				o.put("title", c.optString("title"));
				o.put("sztype", c.optString("sztype"));
			}
			out.put(o);
		}
		return Store.obj("result", out);
	}

	private static boolean matches(Params p, String key, JSONObject c, String field) {
		String v = p.val(key);
		return v.isEmpty() || "all".equals(v) || v.equals(c.optString(field));
	}

	/**
	 * course_id, [user_id] → {dCatalog:[{entity_id, catalog_name, video:[{entity_id, title,
	 * study_progress, level_resource}]}], course:{course_name, class_hour, study_num, description,
	 * main_teacher, teacher_info, teacher_pic}}; study_progress is the user's record status
	 * (0 none, 1 studying, 2 finished).
	 */
	Object systemCourseInfo(Params p) throws Exception {
		JSONObject c = db.find("courses", "entity_id", p.val("course_id"));
		if (c == null) {
			return Store.obj("dCatalog", new JSONArray(), "course", new JSONObject());
		}
		JSONArray catalogs = new JSONArray();
		JSONArray src = c.optJSONArray("catalogs");
		for (int i = 0; src != null && i < src.length(); i++) {
			JSONObject cat = src.getJSONObject(i);
			JSONArray videos = new JSONArray();
			JSONArray v = cat.optJSONArray("video");
			for (int j = 0; v != null && j < v.length(); j++) {
				JSONObject video = v.getJSONObject(j);
				JSONObject o = Store.pick(video, "entity_id", "title");
				o.put("level_resource", video.optInt("level_resource"));
				o.put("study_progress", progress(p.val("user_id"), video.optString("entity_id")));
				videos.put(o);
			}
			catalogs.put(Store.obj("entity_id", cat.optString("entity_id"), "catalog_name",
					cat.optString("catalog_name"), "video", videos));
		}
		return Store.obj("dCatalog", catalogs, "course", Store.pick(c, "course_name", "class_hour", "study_num",
				"description", "main_teacher", "teacher_info", "teacher_pic"));
	}

	private int progress(String userId, String videoId) {
		for (JSONObject r : db.all("study_records", "video_id", videoId)) {
			if (r.optString("user_id").equals(userId)) {
				return r.optInt("status");
			}
		}
		return 0;
	}

	/** {user_id, course_id} → {result:{status}}: 1 when the user has the course as a favourite. */
	Object isCollectCourse(Params p) throws Exception {
		return StubServer.result(collected(p) == null ? 0 : 1, "");
	}

	/** {user_id, course_id} → {result:{status, message}}; adds the favourite. */
	Object collectCourse(Params p) throws Exception {
		if (db.user(p.val("user_id")) == null || db.find("courses", "entity_id", p.val("course_id")) == null) {
			return StubServer.result(0, "收藏失败");
		}
		if (collected(p) == null) {
			db.add("collect_courses", Store.obj("user_id", p.val("user_id"), "course_id", p.val("course_id"),
					"addtime", Store.now()));
		}
		return StubServer.result(1, "收藏成功");
	}

	/**
	 * {user_id, course_id | video_id} → {result:{status, message}}: the app cancels course and
	 * video favourites at this one path, told apart by the id they send.
	 */
	Object cancelCollect(Params p) throws Exception {
		JSONObject fav;
		String list;
		if (p.containsKey("course_id")) {
			list = "collect_courses";
			fav = collected(p);
		} else {
			list = "collect_videos";
			fav = null;
			for (JSONObject o : db.all(list, "video_id", p.val("video_id"))) {
				fav = o.optString("user_id").equals(p.val("user_id")) ? o : fav;
			}
		}
		return fav != null && db.remove(list, fav) ? StubServer.result(1, "取消收藏成功")
				: StubServer.result(0, "取消收藏失败");
	}

	private JSONObject collected(Params p) {
		for (JSONObject o : db.all("collect_courses", "course_id", p.val("course_id"))) {
			if (o.optString("user_id").equals(p.val("user_id"))) {
				return o;
			}
		}
		return null;
	}

	/** → {result:[{name, list:[{book_id, book_name, book_cover, publishing, publishtime}]}]}, by category. */
	Object bookIndex(Params p) throws Exception {
		Map<String, JSONArray> byCategory = new LinkedHashMap<String, JSONArray>();
		for (JSONObject b : db.all("books")) {
			byCategory.computeIfAbsent(b.optString("category"), k -> new JSONArray())
					.put(Store.pick(b, "book_id", "book_name", "book_cover", "publishing", "publishtime"));
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, JSONArray> e : byCategory.entrySet()) {
			out.put(Store.obj("name", e.getKey(), "list", e.getValue()));
		}
		return Store.obj("result", out);
	}

	/**
	 * {book_id} → {catalogs:[{entity_id, catalog_name, video:[{video_id, level_resource,
	 * catalog_name}]}], course:{book_name, introduce}}
	 */
	Object bookInfo(Params p) throws Exception {
		JSONObject b = db.find("books", "book_id", p.val("book_id"));
		if (b == null) {
			return Store.obj("catalogs", new JSONArray(), "course", new JSONObject());
		}
		JSONArray catalogs = new JSONArray();
		JSONArray src = b.optJSONArray("catalogs");
		for (int i = 0; src != null && i < src.length(); i++) {
			JSONObject cat = src.getJSONObject(i);
			JSONArray videos = new JSONArray();
			JSONArray v = cat.optJSONArray("video");
			for (int j = 0; v != null && j < v.length(); j++) {
				videos.put(Store.pick(v.getJSONObject(j), "video_id", "level_resource", "catalog_name"));
			}
			catalogs.put(Store.obj("entity_id", cat.optString("entity_id"), "catalog_name",
					cat.optString("catalog_name"), "video", videos));
		}
		return Store.obj("catalogs", catalogs, "course", Store.pick(b, "book_name", "introduce"));
	}
}
