package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Params;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Home part's endpoints: the home tab's language grid (getIndexSystemLists), hot and newest
 * videos (getHomeInfo), hot posts (IndexHotPost), categories and discover courses
 * (LanguageCategory, DiscoverCourse), video search (searchVideo), and the home entries'
 * lists: achievement ranking (users by credits, "levels"), star lecturers ("teachers"), the book
 * collection and the reading list ("books").
 */
class HomeApi {

	private final Store db;

	HomeApi(StubServer s) {
		db = s.store();
		s.route("Index/API/getIndexSystemLists", this::indexSystemLists);
		s.route("Index/API/getHomeInfo", this::homeInfo);
		s.route("Index/API/searchVideo", this::searchVideo);
		s.route("API/IndexHotPost", this::hotPosts);
		s.route("API/LanguageCategory", p -> categories());
		s.route("API/DiscoverCourse", this::discoverCourse);
		s.route("API/rankAchieve.html", p -> ranking());
		s.route("API/starTeacher.html", p -> teachers());
		s.route("API/siegeCollection.html", p -> books(false));
		s.route("API/projectDevelop.html", p -> books(true));
	}

	/** → {result:[{course_id, course_name, picture}]}: the course systems (type 1), at most 8. */
	Object indexSystemLists(Params p) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject c : db.all("courses", "course_type", "1")) {
			if (out.length() < 8) {
				out.put(Store.obj("course_id", c.optString("entity_id"), "course_name", c.optString("course_name"),
						"picture", c.optString("picture")));
			}
		}
		return Store.obj("result", out);
	}

	/**
	 * → {hotVideo, newVideo}: four videos each, [{entity_id, title, class_hour, study_num, cover,
	 * course_id, sztype, course_type}]; hot = most learners, new = newest course first, then last
	 * video first.
	 */
	Object homeInfo(Params p) throws Exception {
		List<JSONObject> videos = videos();
		List<JSONObject> hot = new ArrayList<JSONObject>(videos);
		hot.sort((a, b) -> Integer.compare(b.optInt("study_num"), a.optInt("study_num")));
		List<JSONObject> newest = new ArrayList<JSONObject>(videos);
		newest.sort((a, b) -> {
			int byDate = b.optString("addtime").compareTo(a.optString("addtime"));
			return byDate != 0 ? byDate : Long.compare(b.optLong("entity_id"), a.optLong("entity_id"));
		});
		return Store.obj("hotVideo", homeVideos(hot), "newVideo", homeVideos(newest));
	}

	/**
	 * keyword, page, rows → {result:[{entity_id, title, cover, course_name, class_hour,
	 * course_type}]}: videos whose title or course name holds the keyword (any case).
	 */
	Object searchVideo(Params p) throws Exception {
		String keyword = p.val("keyword").trim().toLowerCase();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject v : videos()) {
			if (!keyword.isEmpty() && (v.optString("title").toLowerCase().contains(keyword)
					|| v.optString("course_name").toLowerCase().contains(keyword))) {
				found.add(v);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject v : Store.page(found, p)) {
			out.put(Store.pick(v, "entity_id", "title", "cover", "course_name", "class_hour", "course_type"));
		}
		return Store.obj("result", out);
	}

	/**
	 * id1, id2, id3 (the posts shown) → [{entity_id, title, forum}]: the next three posts (hot
	 * ones first, then by views) that are not shown, topped up with shown ones when too few.
	 */
	Object hotPosts(Params p) throws Exception {
		List<String> shown = Arrays.asList(p.val("id1"), p.val("id2"), p.val("id3"));
		List<JSONObject> posts = db.all("posts");
		posts.sort((a, b) -> a.optInt("hot") != b.optInt("hot") ? Integer.compare(b.optInt("hot"), a.optInt("hot"))
				: Integer.compare(b.optInt("view_num"), a.optInt("view_num")));
		List<JSONObject> pick = new ArrayList<JSONObject>();
		for (JSONObject o : posts) {
			if (pick.size() < 3 && !shown.contains(o.optString("entity_id"))) {
				pick.add(o);
			}
		}
		for (JSONObject o : posts) {
			if (pick.size() < 3 && !pick.contains(o)) {
				pick.add(o);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject o : pick) {
			JSONObject forum = db.find("forums", "entity_id", o.optString("forum_id"));
			out.put(Store.obj("entity_id", o.optString("entity_id"), "title", o.optString("title"),
					"forum", forum == null ? "" : forum.optString("catename")));
		}
		return out;
	}

	/** → [{entity_id, cate_name}] */
	Object categories() throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject c : db.all("categories")) {
			out.put(Store.pick(c, "entity_id", "cate_name"));
		}
		return out;
	}

	/**
	 * id (a category, or "0" for the user's preference), user_id → {my_preference,
	 * category_name, course:[{entity_id, cover, title, sztype (its name), cate_name, study_num,
	 * course_type}]}. The preference is the user's languages ("what"); with none, every course.
	 */
	Object discoverCourse(Params p) throws Exception {
		String id = p.val("id").isEmpty() ? "0" : p.val("id");
		JSONObject category = db.find("categories", "entity_id", id);
		if (category == null) {
			id = "0";
		}
		JSONObject user = db.user(p.val("user_id"));
		List<String> wanted = new ArrayList<String>();
		if ("0".equals(id)) {
			for (String w : (user == null ? "" : user.optString("what")).split(",")) {
				if (!w.trim().isEmpty()) {
					wanted.add(w.trim());
				}
			}
		} else {
			wanted.add(id);
		}
		String[] types = { "实例", "项目", "模块", "体系" };
		JSONArray out = new JSONArray();
		for (JSONObject c : db.all("courses")) {
			if (wanted.isEmpty() || wanted.contains(c.optString("category_id"))) {
				JSONObject o = Store.pick(c, "entity_id", "cover", "title", "cate_name", "study_num", "course_type");
				int type = "1".equals(c.optString("course_type")) ? 3 : c.optInt("sztype", 0);
				o.put("sztype", types[Math.max(0, Math.min(3, type))]);
				out.put(o);
			}
		}
		return Store.obj("my_preference", id, "category_name", category == null ? "" : category.optString("cate_name"),
				"course", out);
	}

	/**
	 * → [{rank, username, head_image, level_image, credits, credits_level}]: users by credits;
	 * the level is the first whose score is above the credits (else the last).
	 */
	Object ranking() throws Exception {
		List<JSONObject> users = db.all("users");
		users.sort((a, b) -> Integer.compare(b.optInt("credits"), a.optInt("credits")));
		List<JSONObject> levels = db.all("levels");
		JSONArray out = new JSONArray();
		for (JSONObject u : users) {
			JSONObject level = levels.isEmpty() ? new JSONObject() : levels.get(levels.size() - 1);
			for (JSONObject l : levels) {
				if (l.optInt("score") > u.optInt("credits")) {
					level = l;
					break;
				}
			}
			out.put(Store.obj("rank", String.valueOf(out.length() + 1), "username", u.optString("username"),
					"head_image", u.optString("cover"), "level_image", level.optString("picture"),
					"credits", u.optString("credits"), "credits_level", level.optString("level_name")));
		}
		return out;
	}

	/** → [{username, head_image, teacher_level, introduce}] */
	Object teachers() throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject t : db.all("teachers")) {
			out.put(Store.pick(t, "username", "head_image", "teacher_level", "introduce"));
		}
		return out;
	}

	/**
	 * → [{bookname, bookcover, publishing, publishtime, fixed_price, purchase_url}], or for the
	 * reading list purchase_url1 and purchase_url2 (the book's second shop, "" when none).
	 */
	Object books(boolean readingList) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject b : db.all("books")) {
			JSONObject o = Store.obj("bookname", b.optString("book_name"), "bookcover", b.optString("book_cover"));
			o.put("publishing", b.optString("publishing"));
			o.put("publishtime", b.optString("publishtime"));
			o.put("fixed_price", b.optString("fixed_price"));
			if (readingList) {
				o.put("purchase_url1", b.optString("purchase_url"));
				o.put("purchase_url2", b.optString("purchase_url2"));
			} else {
				o.put("purchase_url", b.optString("purchase_url"));
			}
			out.put(o);
		}
		return out;
	}

	// ---- helpers ----

	/** Every course video, with its course's id, name, type and date added. */
	private List<JSONObject> videos() throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : db.all("courses")) {
			JSONArray cats = c.optJSONArray("catalogs");
			for (int i = 0; cats != null && i < cats.length(); i++) {
				JSONArray vs = cats.getJSONObject(i).optJSONArray("video");
				for (int j = 0; vs != null && j < vs.length(); j++) {
					JSONObject v = Store.pick(vs.getJSONObject(j), "entity_id", "title", "class_hour", "study_num",
							"cover", "sztype");
					v.put("course_id", c.optString("entity_id"));
					v.put("course_name", c.optString("course_name"));
					v.put("course_type", c.optString("course_type"));
					v.put("addtime", c.optString("addtime"));
					out.add(v);
				}
			}
		}
		return out;
	}

	/** The first four, with the fields the home lists read. */
	private static JSONArray homeVideos(List<JSONObject> videos) {
		JSONArray out = new JSONArray();
		for (JSONObject v : videos.subList(0, Math.min(4, videos.size()))) {
			out.put(Store.pick(v, "entity_id", "title", "class_hour", "study_num", "cover", "course_id", "sztype",
					"course_type"));
		}
		return out;
	}
}
