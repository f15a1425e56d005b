package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Params;

/**
 * The Video part's endpoints: the course player's video info, video favourites, study progress
 * (saveStudyingOrScan, updateStudyFinish), the book and e-code players' video info, and the
 * book player's sync to PC. Course videos live in "courses" → "catalogs" → "video" (entity_id),
 * book videos in "books" → "catalogs" → "video" (video_id); favourites in "collect_videos",
 * progress in "study_records" (status 1 studying, 2 finished), syncs in "pc_syncs".
 * (Index/API/cancleCollectVideo, shared with course favourites, is in CourseApi.)
 */
class VideoApi {

	private final Store db;

	VideoApi(StubServer s) {
		db = s.store();
		s.route("Index/API/getVideoInfo", this::videoInfo);
		s.route("Index/API/isCollectVideo", this::isCollectVideo);
		s.route("Index/API/collectVideo", this::collectVideo);
		s.route("Index/API/saveStudyingOrScan", p -> study(p, "1"));
		s.route("Index/API/updateStudyFinish", p -> study(p, "2"));
		s.route("API/getBookViewInfo", this::bookViewInfo);
		s.route("API/getEcodeVideoInfo", this::ecodeVideoInfo);
		s.route("API/saveUrlToPc", this::saveUrlToPc);
	}

	/**
	 * video_id (a course video, or a course whose first video is meant), course_type →
	 * {dCatalog:[{entity_id, catalog_name, video:[{entity_id, title, level_resource}]}],
	 * video:{file_path, class_hour, cover, title, description, level_resource, sztype, study_num},
	 * course:{main_teacher, teacher_info, teacher_pic}, relatedCourse:[{entity_id, title,
	 * class_hour, study_num, cover, course_id, sztype}]}; {} when there is no such video.
	 */
	Object videoInfo(Params p) throws Exception {
		JSONObject[] found = courseVideo(p.val("video_id"));
		if (found == null) {
			return new JSONObject();
		}
		JSONObject course = found[0];
		JSONArray catalogs = new JSONArray();
		JSONArray src = course.optJSONArray("catalogs");
		for (int i = 0; i < src.length(); i++) {
			JSONObject cat = src.getJSONObject(i);
			JSONArray videos = new JSONArray();
			JSONArray v = cat.getJSONArray("video");
			for (int j = 0; j < v.length(); j++) {
				JSONObject o = Store.pick(v.getJSONObject(j), "entity_id", "title");
				o.put("level_resource", v.getJSONObject(j).optInt("level_resource"));
				videos.put(o);
			}
			catalogs.put(Store.obj("entity_id", cat.optString("entity_id"), "catalog_name",
					cat.optString("catalog_name"), "video", videos));
		}
		// The first video of every other course.
		JSONArray related = new JSONArray();
		for (JSONObject c : db.all("courses")) {
			JSONArray cats = c.optJSONArray("catalogs");
			if (c == course || cats == null || cats.length() == 0
					|| cats.getJSONObject(0).getJSONArray("video").length() == 0) {
				continue;
			}
			JSONObject first = cats.getJSONObject(0).getJSONArray("video").getJSONObject(0);
			JSONObject o = Store.pick(first, "entity_id", "title", "class_hour", "study_num", "cover", "sztype");
			o.put("course_id", c.optString("entity_id"));
			related.put(o);
		}
		return Store.obj("dCatalog", catalogs,
				"video", Store.pick(found[1], "file_path", "class_hour", "cover", "title", "description",
						"level_resource", "sztype", "study_num"),
				"course", Store.pick(course, "main_teacher", "teacher_info", "teacher_pic"),
				"relatedCourse", related);
	}

	/** {user_id, video_id} → {result:{status}}: 1 when the user has the video as a favourite. */
	Object isCollectVideo(Params p) throws Exception {
		return StubServer.result(collected(p) == null ? 0 : 1, "");
	}

	/** {user_id, video_id} → {result:{status, message}}; adds the favourite. */
	Object collectVideo(Params p) throws Exception {
		if (db.user(p.val("user_id")) == null || courseVideo(p.val("video_id")) == null) {
			return StubServer.result(0, "收藏失败");
		}
		if (collected(p) == null) {
			db.add("collect_videos", Store.obj("user_id", p.val("user_id"), "video_id", p.val("video_id"),
					"addtime", Store.now()));
		}
		return StubServer.result(1, "收藏成功");
	}

	/**
	 * {user_id, video_id} → {result:{status, message}}: records the user's study of the video
	 * with this status ("1" studying, "2" finished); a finished video stays finished.
	 */
	Object study(Params p, String status) throws Exception {
		JSONObject[] found = courseVideo(p.val("video_id"));
		if (db.user(p.val("user_id")) == null) {
			return StubServer.result(0, "未登录");
		}
		if (found == null) {
			return StubServer.result(0, "视频不存在");
		}
		String videoId = found[1].optString("entity_id");
		JSONObject rec = null;
		for (JSONObject r : db.all("study_records", "video_id", videoId)) {
			rec = r.optString("user_id").equals(p.val("user_id")) ? r : rec;
		}
		if (rec == null) {
			rec = db.add("study_records", Store.obj("user_id", p.val("user_id"), "video_id", videoId,
					"course_id", found[0].optString("entity_id"), "status", status));
		} else if (!"2".equals(rec.optString("status"))) {
			rec.put("status", status);
		}
		rec.put("addtime", Store.now());
		return StubServer.result(1, "2".equals(status) ? "已学完" : "正在学习");
	}

	/**
	 * {video_id, user_id} → {catalogs:[{catalog_name, video:[{video_id, catalog_name,
	 * level_resource, sort}]}], video:{file_path, level_resource, studyCode_count}}: the whole
	 * book of the video; studyCode_count = the user's study codes for that book.
	 */
	Object bookViewInfo(Params p) throws Exception {
		JSONObject[] found = bookVideo(p.val("video_id"));
		if (found == null) {
			return new JSONObject();
		}
		JSONArray catalogs = new JSONArray();
		JSONArray src = found[0].getJSONArray("catalogs");
		for (int i = 0; i < src.length(); i++) {
			JSONObject cat = src.getJSONObject(i);
			JSONArray videos = new JSONArray();
			JSONArray v = cat.getJSONArray("video");
			for (int j = 0; j < v.length(); j++) {
				videos.put(Store.pick(v.getJSONObject(j), "video_id", "catalog_name", "level_resource", "sort"));
			}
			catalogs.put(Store.obj("catalog_name", cat.optString("catalog_name"), "video", videos));
		}
		return Store.obj("catalogs", catalogs, "video", playInfo(found, p));
	}

	/**
	 * {video_id, user_id} → {catalog:{catalog_name, catalogs:[{entity_id, title}]}, video:{file_path,
	 * level_resource, studyCode_count}}: the book chapter of the video.
	 */
	Object ecodeVideoInfo(Params p) throws Exception {
		JSONObject[] found = bookVideo(p.val("video_id"));
		if (found == null) {
			return new JSONObject();
		}
		JSONArray rows = new JSONArray();
		JSONArray v = found[1].getJSONArray("video");
		for (int j = 0; j < v.length(); j++) {
			rows.put(Store.obj("entity_id", v.getJSONObject(j).optString("video_id"),
					"title", v.getJSONObject(j).optString("catalog_name")));
		}
		return Store.obj("catalog", Store.obj("catalog_name", found[1].optString("catalog_name"), "catalogs", rows),
				"video", playInfo(found, p));
	}

	/** {user_id, video_id} → {status}: 1 once the video is kept for the user's PC. */
	Object saveUrlToPc(Params p) throws Exception {
		if (db.user(p.val("user_id")) == null || bookVideo(p.val("video_id")) == null) {
			return Store.obj("status", 0);
		}
		db.add("pc_syncs", Store.obj("user_id", p.val("user_id"), "video_id", p.val("video_id"),
				"addtime", Store.now()));
		return Store.obj("status", 1);
	}

	// ---- helpers ----

	/** {course, video} for a course video's entity_id, or a course's first video; else null. */
	private JSONObject[] courseVideo(String id) throws Exception {
		for (JSONObject c : db.all("courses")) {
			JSONArray cats = c.optJSONArray("catalogs");
			for (int i = 0; cats != null && i < cats.length(); i++) {
				JSONArray v = cats.getJSONObject(i).getJSONArray("video");
				for (int j = 0; j < v.length(); j++) {
					if (id.equals(v.getJSONObject(j).optString("entity_id"))) {
						return new JSONObject[] { c, v.getJSONObject(j) };
					}
				}
			}
		}
		JSONObject c = db.find("courses", "entity_id", id);
		JSONArray cats = c == null ? null : c.optJSONArray("catalogs");
		if (cats == null || cats.length() == 0 || cats.getJSONObject(0).getJSONArray("video").length() == 0) {
			return null;
		}
		return new JSONObject[] { c, cats.getJSONObject(0).getJSONArray("video").getJSONObject(0) };
	}

	private JSONObject collected(Params p) {
		for (JSONObject o : db.all("collect_videos", "video_id", p.val("video_id"))) {
			if (o.optString("user_id").equals(p.val("user_id"))) {
				return o;
			}
		}
		return null;
	}

	/** {book, chapter, video} for a book video's video_id, or null. */
	private JSONObject[] bookVideo(String videoId) throws Exception {
		for (JSONObject b : db.all("books")) {
			JSONArray cats = b.optJSONArray("catalogs");
			for (int i = 0; cats != null && i < cats.length(); i++) {
				JSONArray v = cats.getJSONObject(i).getJSONArray("video");
				for (int j = 0; j < v.length(); j++) {
					if (videoId.equals(v.getJSONObject(j).optString("video_id"))) {
						return new JSONObject[] { b, cats.getJSONObject(i), v.getJSONObject(j) };
					}
				}
			}
		}
		return null;
	}

	/** {file_path, level_resource, studyCode_count} of a book video for the requesting user. */
	private JSONObject playInfo(JSONObject[] found, Params p) {
		int codes = 0;
		for (JSONObject c : db.all("study_codes", "book_id", found[0].optString("book_id"))) {
			codes += !p.val("user_id").isEmpty() && p.val("user_id").equals(c.optString("user_id")) ? 1 : 0;
		}
		JSONObject o = Store.pick(found[2], "file_path", "level_resource");
		Store.set(o, "studyCode_count", String.valueOf(codes));
		return o;
	}
}
