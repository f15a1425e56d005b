package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Params;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The Me part's endpoints (see StubServer.route). */
class MeApi {

	private final Store db;

	MeApi(StubServer s) {
		db = s.store();
		meOne(s);
		new Me2(s);
	}

	// ==== [Me 1]: my courses, messages, credits, ranking, sign-in, honours, my e-codes, study and VIP codes ====
	// Lists used: study_records {user_id, video_id, course_id, status (1 learning, 2 done), addtime},
	// collect_courses {user_id, course_id, addtime}, collect_videos {user_id, video_id, addtime},
	// messages {entity_id, user_id, title, content, addtime, is_read, [url], [post_id]},
	// credit_logs {user_id, credit, content, addtime}, sign_ins {user_id, emot, todaysay, addtime},
	// user_honours {user_id, honor_id, addtime}, honours, ecode_collects {user_id, resource_id, addtime}
	// and ecode_notes {user_id, resource_id, content} (as EcodeApi keeps them), study_codes, vip_codes.

	/** Credits a daily sign-in adds. */
	private static final int SIGN_IN_CREDIT = 5;

	private void meOne(StubServer s) {
		s.route("Index/API/getMemberCourseByType", this::memberCourses);
		s.route("Index/API/messageLists", this::messageLists);
		s.route("Index/API/messageDetail", this::messageDetail);
		s.route("Index/API/setMessageReadStatus", this::setMessageRead);
		s.route("Index/API/deleteMessage", this::deleteMessage);
		s.route("Index/API/getUserCreditLogs", this::creditLogs);
		s.route("Index/API/getRankingInfo", this::ranking);
		s.route("Index/API/todayIsSignIn", this::todayIsSignIn);
		s.route("Index/API/signInGetCredit", this::signIn);
		s.route("Index/API/myHonor", this::myHonor);
		s.route("Index/API/honorCenter", this::honorCenter);
		s.route("API/eCodeMyCollect", this::ecodeMyCollect);
		s.route("API/eCodeMyCollectDeleteAll", this::ecodeMyCollectDeleteAll);
		s.route("API/getStudyCodeInfo", this::studyCodeInfo);
		s.route("API/checkStudyCode", this::checkStudyCode);
		s.route("API/checkVipCode", this::checkVipCode);
	}

	/**
	 * {user_id, type, page, rows} → {result:[{entity_id, course_name, course_type:int, type, cover,
	 * class_hour}]}. type studying / finish: the courses the user has begun, by whether every video
	 * is done; collect: favourite courses (type 0) and videos (type 1); latest: the videos last
	 * watched (type 1). Newest first.
	 */
	Object memberCourses(Params p) throws Exception {
		String uid = p.val("user_id");
		String type = p.val("type");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if ("collect".equals(type)) {
			List<JSONObject> favs = mine("collect_courses", uid);
			favs.addAll(mine("collect_videos", uid));
			favs.sort(NEWEST_FIRST);
			for (JSONObject f : favs) {
				JSONObject row = f.has("course_id") ? courseRow(f.optString("course_id")) : videoRow(f.optString("video_id"));
				if (row != null) {
					rows.add(row);
				}
			}
		} else {
			List<JSONObject> records = mine("study_records", uid);
			records.sort(NEWEST_FIRST);
			Set<String> seen = new LinkedHashSet<String>();
			for (JSONObject r : records) {
				if ("latest".equals(type)) {
					JSONObject row = seen.add(r.optString("video_id")) ? videoRow(r.optString("video_id")) : null;
					if (row != null) {
						rows.add(row);
					}
				} else if (seen.add(r.optString("course_id"))) {
					JSONObject course = db.find("courses", "entity_id", r.optString("course_id"));
					if (course != null && finished(course, uid) == "finish".equals(type)) {
						rows.add(courseRow(r.optString("course_id")));
					}
				}
			}
		}
		return Store.obj("result", new JSONArray(Store.page(rows, p)));
	}

	/** {user_id, page, rows} → {result:{data:[{user_id, entity_id, title, content, dateline, url, new}]}}, newest first. */
	Object messageLists(Params p) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : db.all("messages")) {
			if (m.optString("user_id").equals(p.val("user_id")) || "0".equals(m.optString("user_id"))) {
				list.add(m);
			}
		}
		list.sort(NEWEST_FIRST);
		JSONArray data = new JSONArray();
		for (JSONObject m : Store.page(list, p)) {
			JSONObject o = Store.pick(m, "user_id", "entity_id", "title", "content", "url");
			o.put("dateline", m.optString("addtime"));
			o.put("new", "0".equals(m.optString("is_read")) ? "1" : "0");
			data.put(o);
		}
		return Store.obj("result", Store.obj("data", data));
	}

	/** {message_id, user_id} → {result:{status, data:{new, url, title, content, dateline, post_id}}} */
	Object messageDetail(Params p) throws Exception {
		JSONObject m = db.find("messages", "entity_id", p.val("message_id"));
		if (m == null) {
			return StubServer.result(0, "消息不存在");
		}
		JSONObject d = Store.pick(m, "url", "title", "content");
		d.put("new", "0".equals(m.optString("is_read")) ? "1" : "0");
		d.put("dateline", m.optString("addtime"));
		d.put("post_id", m.optString("post_id", "0"));
		JSONObject r = StubServer.result(1, "");
		r.getJSONObject("result").put("data", d);
		return r;
	}

	/** {message_id} → {result:{status, message}}; marks it read. */
	Object setMessageRead(Params p) throws Exception {
		JSONObject m = db.find("messages", "entity_id", p.val("message_id"));
		if (m == null) {
			return StubServer.result(0, "消息不存在");
		}
		m.put("is_read", "1");
		return StubServer.result(1, "已读");
	}

	/** {message_id} → {result:{status, message}} */
	Object deleteMessage(Params p) throws Exception {
		JSONObject m = db.find("messages", "entity_id", p.val("message_id"));
		return m != null && db.remove("messages", m) ? StubServer.result(1, "删除成功") : StubServer.result(0, "删除失败");
	}

	/** {user_id, page, rows} → {result:[{addtime, credit, content}]}, newest first. */
	Object creditLogs(Params p) throws Exception {
		List<JSONObject> logs = mine("credit_logs", p.val("user_id"));
		logs.sort(NEWEST_FIRST);
		JSONArray out = new JSONArray();
		for (JSONObject l : Store.page(logs, p)) {
			out.put(Store.pick(l, "addtime", "credit", "content"));
		}
		return Store.obj("result", out);
	}

	/** {user_id} → {result:[{rank, cover, credits, username, sex, vip_info:{picture}}]}: every user by credits. */
	Object ranking(Params p) throws Exception {
		List<JSONObject> users = db.all("users");
		users.sort(Comparator.comparingInt((JSONObject u) -> u.optInt("credits")).reversed());
		JSONArray out = new JSONArray();
		for (JSONObject u : users) {
			int rank = 1;
			for (JSONObject o : users) {
				rank += o.optInt("credits") > u.optInt("credits") ? 1 : 0;
			}
			JSONObject vip = db.find("vip_types", "level", u.optString("new_vip_level"));
			JSONObject row = Store.pick(u, "cover", "credits", "username", "sex");
			row.put("rank", String.valueOf(rank));
			row.put("vip_info", Store.obj("picture",
					vip == null ? db.root().optString("vip_default_picture") : vip.optString("picture")));
			out.put(row);
		}
		return Store.obj("result", out);
	}

	/** {user_id} → {result:{status:1 signed in today | 0, message, data:{todaysay}}} */
	Object todayIsSignIn(Params p) throws Exception {
		JSONObject today = signedToday(p.val("user_id"));
		JSONObject r = StubServer.result(today == null ? 0 : 1, today == null ? "今天还没有签到" : "今天已经签到");
		r.getJSONObject("result").put("data", Store.obj("todaysay", today == null ? "" : today.optString("todaysay")));
		return r;
	}

	/** {user_id, emot, todaysay} → {result:{status, message}}: once a day, adds the sign-in credit. */
	Object signIn(Params p) throws Exception {
		JSONObject u = db.user(p.val("user_id"));
		String say = p.val("todaysay").trim();
		if (u == null) {
			return StubServer.result(0, "用户不存在");
		}
		if (signedToday(p.val("user_id")) != null) {
			return StubServer.result(0, "今天已经签到过了");
		}
		if (say.isEmpty() || say.length() > 15) {
			return StubServer.result(0, "最想说的内容为1到15个字");
		}
		db.add("sign_ins", Store.obj("user_id", p.val("user_id"), "emot", p.val("emot"), "todaysay", say, "addtime", Store.now()));
		u.put("credits", String.valueOf(u.optInt("credits") + SIGN_IN_CREDIT));
		u.put("available_credit", String.valueOf(u.optInt("available_credit") + SIGN_IN_CREDIT));
		db.add("credit_logs", Store.obj("user_id", p.val("user_id"), "credit", "+" + SIGN_IN_CREDIT, "content", "每日签到",
				"addtime", Store.now()));
		return StubServer.result(1, "签到成功，学分+" + SIGN_IN_CREDIT);
	}

	/** {user_id, page, rows} → {result:{data:[{honor_id, addtime, honor_img}]}} */
	Object myHonor(Params p) throws Exception {
		List<JSONObject> mine = mine("user_honours", p.val("user_id"));
		mine.sort(NEWEST_FIRST);
		JSONArray data = new JSONArray();
		for (JSONObject h : Store.page(mine, p)) {
			JSONObject honour = db.find("honours", "honor_id", h.optString("honor_id"));
			if (honour != null) {
				data.put(Store.obj("honor_id", h.optString("honor_id"), "addtime", h.optString("addtime"),
						"honor_img", honour.optString("honor_img")));
			}
		}
		return Store.obj("result", Store.obj("data", data));
	}

	/** {page, rows} → {result:{data:[{honor_id, honor_img, score, post_num, reply_num, video_num, exam_num, exercise_num}]}} */
	Object honorCenter(Params p) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject h : Store.page(db.all("honours"), p)) {
			data.put(Store.pick(h, "honor_id", "honor_img", "score", "post_num", "reply_num", "video_num", "exam_num",
					"exercise_num"));
		}
		return Store.obj("result", Store.obj("data", data));
	}

	/** {user_id, page, rows} → [{entity_id, title, type, is_note, is_collect}]: the e-code resources the user collected. */
	Object ecodeMyCollect(Params p) throws Exception {
		List<JSONObject> favs = mine("ecode_collects", p.val("user_id"));
		favs.sort(NEWEST_FIRST);
		JSONArray out = new JSONArray();
		for (JSONObject f : Store.page(favs, p)) {
			JSONObject res = resource(idOf(f));
			if (res != null) {
				JSONObject o = Store.pick(res, "entity_id", "title", "type");
				o.put("is_note", hasNote(p.val("user_id"), idOf(f)) ? "1" : "0");
				o.put("is_collect", "1");
				out.put(o);
			}
		}
		return out;
	}

	/** {user_id, ids: "1,2"} → {status, msg}: removes those resources from the user's collection. */
	Object ecodeMyCollectDeleteAll(Params p) throws Exception {
		int n = 0;
		for (String id : p.val("ids").split(",")) {
			for (JSONObject f : mine("ecode_collects", p.val("user_id"))) {
				n += idOf(f).equals(id.trim()) && db.remove("ecode_collects", f) ? 1 : 0;
			}
		}
		return Store.obj("status", n > 0 ? 1 : 0, "msg", n > 0 ? "取消收藏成功" : "取消收藏失败");
	}

	/** {user_id} → [{book_id, studyCode, bookName, addtime}]: the study codes the user activated. */
	Object studyCodeInfo(Params p) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject c : mine("study_codes", p.val("user_id"))) {
			JSONObject book = db.find("books", "book_id", c.optString("book_id"));
			JSONObject o = Store.pick(c, "book_id", "studyCode", "addtime");
			o.put("bookName", book == null ? "" : book.optString("book_name"));
			out.put(o);
		}
		return out;
	}

	/** {user_id, studyCode} → {status, msg}: activates an unused code for the user. */
	Object checkStudyCode(Params p) throws Exception {
		JSONObject c = db.find("study_codes", "studyCode", p.val("studyCode").trim());
		if (db.user(p.val("user_id")) == null) {
			return Store.obj("status", 0, "msg", "用户不存在");
		}
		if (c == null) {
			return Store.obj("status", 0, "msg", "学习码不存在");
		}
		if (!c.optString("user_id").isEmpty()) {
			return Store.obj("status", 0, "msg", "学习码已被使用");
		}
		c.put("user_id", p.val("user_id"));
		c.put("addtime", Store.now());
		return Store.obj("status", 1, "msg", "激活成功");
	}

	/**
	 * {token, user_id, uniqid, [vipCode]} → {status, msg, datas:[{code, type, endTime}]}. status 0 for a
	 * token other than the store's "ecode_token", 4 when uniqid is not the device the user last signed
	 * in with. With vipCode, redeems an unused code:
	 * the user becomes that VIP level until today + the code's days.
	 */
	Object checkVipCode(Params p) throws Exception {
		JSONObject u = db.user(p.val("user_id"));
		if (u == null || !db.root().optString("ecode_token").equals(p.val("token"))) {
			return vipCodes(0, "请求无效", null);
		}
		if (!u.optString("tel_code").equals(p.val("uniqid"))) {
			return vipCodes(4, "您的账号已经在其它终端登录，请重新登录", null);
		}
		if (!p.containsKey("vipCode")) {
			return vipCodes(1, "", u);
		}
		JSONObject c = db.find("vip_codes", "code", p.val("vipCode").trim());
		if (c == null) {
			return vipCodes(0, "会员码不存在", u);
		}
		if (!c.optString("user_id").isEmpty()) {
			return vipCodes(0, "会员码已被使用", u);
		}
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, c.optInt("days"));
		String endTime = new SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
		c.put("user_id", u.optString("user_id"));
		c.put("endTime", endTime);
		JSONObject vip = db.find("vip_types", "level_name", c.optString("type"));
		if (vip != null) {
			u.put("new_vip_level", vip.optString("level"));
			u.put("vip_end_time", endTime);
		}
		return vipCodes(1, "会员码激活成功", u);
	}

	private JSONObject vipCodes(int status, String msg, JSONObject u) throws Exception {
		JSONArray datas = new JSONArray();
		for (JSONObject c : u == null ? new ArrayList<JSONObject>() : mine("vip_codes", u.optString("user_id"))) {
			datas.put(Store.pick(c, "code", "type", "endTime"));
		}
		return Store.obj("status", status, "msg", msg, "datas", datas);
	}

	private static final Comparator<JSONObject> NEWEST_FIRST =
			Comparator.comparing((JSONObject o) -> o.optString("addtime")).reversed();

	/** The records of list that belong to the user (a new, modifiable list). */
	private List<JSONObject> mine(String list, String userId) {
		return userId.isEmpty() ? new ArrayList<JSONObject>() : db.all(list, "user_id", userId);
	}

	private JSONObject courseRow(String courseId) throws Exception {
		JSONObject c = db.find("courses", "entity_id", courseId);
		if (c == null) {
			return null;
		}
		JSONObject row = Store.pick(c, "entity_id", "course_name", "cover", "class_hour");
		row.put("course_type", c.optInt("course_type"));
		row.put("type", "0");
		return row;
	}

	/** A video row: the video's title, its course's type and cover. */
	private JSONObject videoRow(String videoId) throws Exception {
		for (JSONObject c : db.all("courses")) {
			for (JSONObject v : videos(c)) {
				if (v.optString("entity_id").equals(videoId)) {
					JSONObject row = Store.obj("entity_id", videoId, "course_name", v.optString("title"),
							"cover", c.optString("cover"), "class_hour", v.optString("class_hour"));
					row.put("course_type", c.optInt("course_type"));
					row.put("type", "1");
					return row;
				}
			}
		}
		return null;
	}

	private static List<JSONObject> videos(JSONObject course) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray cats = course.optJSONArray("catalogs");
		for (int i = 0; cats != null && i < cats.length(); i++) {
			JSONArray v = cats.optJSONObject(i).optJSONArray("video");
			for (int j = 0; v != null && j < v.length(); j++) {
				out.add(v.optJSONObject(j));
			}
		}
		return out;
	}

	/** Every video of the course has a done (status 2) record of the user. */
	private boolean finished(JSONObject course, String userId) {
		for (JSONObject v : videos(course)) {
			boolean done = false;
			for (JSONObject r : mine("study_records", userId)) {
				done |= r.optString("video_id").equals(v.optString("entity_id")) && "2".equals(r.optString("status"));
			}
			if (!done) {
				return false;
			}
		}
		return true;
	}

	private JSONObject signedToday(String userId) {
		String today = Store.now().substring(0, 10);
		for (JSONObject s : mine("sign_ins", userId)) {
			if (s.optString("addtime").startsWith(today)) {
				return s;
			}
		}
		return null;
	}

	/** The e-code resource with this entity_id, or null. */
	private JSONObject resource(String id) {
		for (JSONObject e : db.all("ecodes")) {
			JSONArray res = e.optJSONArray("resources");
			for (int i = 0; res != null && i < res.length(); i++) {
				if (res.optJSONObject(i).optString("entity_id").equals(id)) {
					return res.optJSONObject(i);
				}
			}
		}
		return null;
	}

	/** A collect or note record's resource id. */
	private static String idOf(JSONObject o) {
		return o.optString("resource_id");
	}

	private boolean hasNote(String userId, String id) {
		for (JSONObject n : mine("ecode_notes", userId)) {
			if (idOf(n).equals(id) && !n.optString("content").isEmpty()) {
				return true;
			}
		}
		return false;
	}
	// ==== end [Me 1] ====

	// ==== [Me 2]: settings, feedback, VIP and payment, profile, email and phone ====

	/**
	 * Feedback (userFeedback, myFeedbackLists, allFeedbackLists for admins, reply and delete), VIP
	 * (getVipType, vipLogs, getOrderFinalPrice, the Alipay and WeChat orders and return_url, which
	 * marks an order paid only when the payment result names it with its amount), profile edits
	 * (updateUserInfo, editUserName, updateHeadimg, getCareer/getWorkTime/getLanguage), the email
	 * code (checkUserEmail keeps it and puts a mail in the store's "mails"; editUserEmail checks
	 * it) and verifyPassword.
	 */
	static class Me2 {

		private final StubServer server;
		private final Store db;

		Me2(StubServer s) {
			server = s;
			db = s.store();
			s.route("Index/API/userFeedback", this::addFeedback);
			s.route("Index/API/myFeedbackLists", this::myFeedback);
			s.route("Index/API/allFeedbackLists", this::allFeedback);
			s.route("Index/API/deleteUserFeedback", this::deleteFeedback);
			s.route("Index/API/replyUserFeedback", this::replyFeedback);
			s.route("API/getVipType", p -> new JSONArray(db.all("vip_types")));
			s.route("Index/API/vipLogs", this::vipLogs);
			s.route("API/getOrderFinalPrice", this::finalPrice);
			s.route("Index/API/generateSign", this::alipayOrder);
			s.route("API/generateSignWx", this::wxOrder);
			s.route("API/return_url", this::returnUrl);
			s.route("Index/API/updateUserInfo", this::updateUserInfo);
			s.route("Index/API/editUserName", this::editUserName);
			s.route("Index/API/updateHeadimg", this::updateHead);
			s.route("Index/API/getCareer", p -> Store.obj("result", new JSONArray(db.all("careers"))));
			s.route("Index/API/getWorkTime", p -> Store.obj("result", new JSONArray(db.all("work_times"))));
			s.route("Index/API/getLanguage", p -> Store.obj("result", new JSONArray(db.all("languages"))));
			s.route("API/checkUserEmail", this::checkUserEmail);
			s.route("API/editUserEmail", this::editUserEmail);
			s.route("Index/API/verifyPassword", this::verifyPassword);
		}

		// -- feedback --

		/** {user_id, type 1-4, content} → {result:{status, message}} */
		Object addFeedback(Params p) throws Exception {
			JSONObject u = db.user(p.val("user_id"));
			String content = p.val("content").trim();
			if (u == null) {
				return StubServer.result(0, "请先登录");
			}
			if (!p.val("type").matches("[1-4]")) {
				return StubServer.result(0, "请选择反馈类型");
			}
			if (content.isEmpty()) {
				return StubServer.result(0, "请输入反馈内容");
			}
			String contact = u.optString("phone").isEmpty() ? u.optString("email_bind") : u.optString("phone");
			db.add("feedback", Store.obj("entity_id", db.nextId("feedback", "entity_id"), "user_id", u.optString("user_id"),
					"type", p.val("type"), "content", content, "images", new JSONArray(), "addtime", Store.now(),
					"flag", "1", "ip", "", "area", "", "address", contact));
			return StubServer.result(1, "提交成功");
		}

		/** user_id, page, rows → {result:{data:[feedback with its replies]}}, newest first. */
		Object myFeedback(Params p) throws Exception {
			JSONArray data = new JSONArray();
			for (JSONObject f : Store.page(newestFirst(db.all("feedback", "user_id", p.val("user_id"))), p)) {
				data.put(feedbackRow(f, false));
			}
			return Store.obj("result", Store.obj("status", 1, "data", data));
		}

		/** user_id (an admin), type 0 = all or 1-4, page, rows → {result:{status, data}} */
		Object allFeedback(Params p) throws Exception {
			JSONObject u = db.user(p.val("user_id"));
			JSONArray data = new JSONArray();
			if (u == null || !"1".equals(u.optString("is_admin"))) {
				return Store.obj("result", Store.obj("status", 0, "message", "没有权限", "data", data));
			}
			List<JSONObject> all = "0".equals(p.val("type")) || p.val("type").isEmpty() ? db.all("feedback")
					: db.all("feedback", "type", p.val("type"));
			for (JSONObject f : Store.page(newestFirst(all), p)) {
				data.put(feedbackRow(f, true));
			}
			return Store.obj("result", Store.obj("status", 1, "data", data));
		}

		/** feedback_id → {result:{status, message}}; its replies go with it. */
		Object deleteFeedback(Params p) throws Exception {
			JSONObject f = db.find("feedback", "entity_id", p.val("feedback_id"));
			if (f == null) {
				return StubServer.result(0, "反馈不存在");
			}
			db.remove("feedback", f);
			for (JSONObject r : db.all("feedback_replies", "feedback_id", p.val("feedback_id"))) {
				db.remove("feedback_replies", r);
			}
			return StubServer.result(1, "删除成功");
		}

		/** {feedback_id, content} → {result:{status, message}} */
		Object replyFeedback(Params p) throws Exception {
			if (db.find("feedback", "entity_id", p.val("feedback_id")) == null) {
				return StubServer.result(0, "反馈不存在");
			}
			if (p.val("content").trim().isEmpty()) {
				return StubServer.result(0, "请输入回复内容");
			}
			db.add("feedback_replies", Store.obj("entity_id", db.nextId("feedback_replies", "entity_id"),
					"feedback_id", p.val("feedback_id"), "content", p.val("content").trim(), "addtime", Store.now()));
			return StubServer.result(1, "回复成功");
		}

		/** A feedback as the lists show it: type a number, images a JSON text, the replies. */
		private JSONObject feedbackRow(JSONObject f, boolean manager) throws Exception {
			JSONObject o = Store.pick(f, "entity_id", "user_id", "content", "addtime");
			o.put("type", f.optInt("type"));
			JSONArray images = f.optJSONArray("images");
			o.put("images", images == null ? "[]" : images.toString());
			o.put("feedback_reply", new JSONArray(db.all("feedback_replies", "feedback_id", f.optString("entity_id"))));
			if (manager) {
				JSONObject u = db.user(f.optString("user_id"));
				o.put("user", u == null ? "" : u.optString("username"));
				for (String k : new String[] { "flag", "area", "ip", "address" }) {
					o.put(k, f.optString(k));
				}
			}
			return o;
		}

		private static List<JSONObject> newestFirst(List<JSONObject> l) {
			List<JSONObject> out = new ArrayList<JSONObject>(l);
			out.sort((a, b) -> Long.compare(b.optLong("entity_id"), a.optLong("entity_id")));
			return out;
		}

		// -- VIP --

		/** user_id, page, rows → {result:{data:[vip log]}}, newest first. */
		Object vipLogs(Params p) throws Exception {
			List<JSONObject> logs = new ArrayList<JSONObject>(db.all("vip_logs", "user_id", p.val("user_id")));
			java.util.Collections.reverse(logs);
			JSONArray data = new JSONArray();
			for (JSONObject l : Store.page(logs, p)) {
				data.put(Store.pick(l, "level", "level_name", "buy_num", "start_time", "end_time", "note"));
			}
			return Store.obj("result", Store.obj("status", 1, "data", data));
		}

		/** {user_id, level_name, count} → the upgrade price as plain text, e.g. "200.00". */
		Object finalPrice(Params p) throws Exception {
			JSONObject u = db.user(p.val("user_id"));
			JSONObject vip = db.find("vip_types", "level_name", p.val("level_name"));
			if (u == null || vip == null) {
				return "0.00";
			}
			return money(amount(u, vip, "3", Math.max(1, p.num("count", 1))));
		}

		/** user_id, level_name, count, type (path segments) → the Alipay order string. */
		Object alipayOrder(Params p) throws Exception {
			JSONObject order = newOrder(p, "alipay");
			if (order == null) {
				return "";
			}
			JSONObject biz = Store.obj("out_trade_no", order.getString("out_trade_no"), "total_amount",
					order.getString("total_amount"), "subject", order.getString("level_name") + "会员",
					"product_code", "QUICK_MSECURITY_PAY");
			String content = "app_id=" + ALIPAY_APP_ID + "&biz_content=" + enc(biz.toString())
					+ "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + enc(Store.now())
					+ "&version=1.0";
			return content + "&sign=" + md5(content + SIGN_KEY);
		}

		/** {user_id, level_name, count, type} → the WeChat pay request fields, or {retcode, retmsg}. */
		Object wxOrder(Params p) throws Exception {
			JSONObject order = newOrder(p, "weixin");
			if (order == null) {
				return Store.obj("retcode", -1, "retmsg", "订单参数错误");
			}
			String nonce = md5(order.getString("out_trade_no")).substring(0, 16);
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			String prepay = "wx" + md5(order.getString("out_trade_no") + time).substring(0, 24);
			String sign = md5("appid=" + WX_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
					+ WX_PARTNER_ID + "&prepayid=" + prepay + "&timestamp=" + time + "&key=" + SIGN_KEY).toUpperCase();
			return Store.obj("appid", WX_APP_ID, "partnerid", WX_PARTNER_ID, "prepayid", prepay, "noncestr", nonce,
					"timestamp", time, "package", "Sign=WXPay", "sign", sign, "out_trade_no",
					order.getString("out_trade_no"));
		}

		/**
		 * {result: the Alipay result text} → {status}: 1 only when it is a successful payment
		 * response (code 10000) of an unpaid order of this server, with the order's amount; the
		 * order is then paid and the user's VIP level and end date follow from it.
		 */
		Object returnUrl(Params p) throws Exception {
			JSONObject res;
			try {
				res = new JSONObject(p.val("result")).getJSONObject("alipay_trade_app_pay_response");
			} catch (Exception e) {
				return Store.obj("status", 0, "message", "支付结果无效");
			}
			JSONObject order = db.find("orders", "out_trade_no", res.optString("out_trade_no"));
			if (order == null || !"10000".equals(res.optString("code")) || !"0".equals(order.optString("status"))
					|| !order.optString("total_amount").equals(res.optString("total_amount"))) {
				return Store.obj("status", 0, "message", "支付未完成");
			}
			order.put("status", "1");
			order.put("trade_no", res.optString("trade_no"));
			order.put("paytime", Store.now());
			JSONObject u = db.user(order.getString("user_id"));
			String today = Store.now().substring(0, 10);
			String end = u.optString("vip_end_time");
			boolean renew = "2".equals(order.optString("type")) && end.compareTo(today) > 0;
			String start = renew ? end : today;
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(start));
			c.add(java.util.Calendar.YEAR, order.optInt("count", 1));
			String newEnd = new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
			u.put("new_vip_level", order.getString("level"));
			u.put("vip_end_time", newEnd);
			String note = "2".equals(order.optString("type")) ? "续费会员" : "3".equals(order.optString("type")) ? "升级会员" : "购买会员";
			db.add("vip_logs", Store.obj("user_id", u.getString("user_id"), "level", order.getString("level"),
					"level_name", order.getString("level_name"), "buy_num", order.getString("count"),
					"start_time", start, "end_time", newEnd, "note", note));
			return Store.obj("status", 1, "message", "支付成功");
		}

		/** An unpaid order for user_id, level_name, count and type (1 open, 2 renew, 3 upgrade). */
		private JSONObject newOrder(Params p, String payType) throws Exception {
			JSONObject u = db.user(p.val("user_id"));
			JSONObject vip = db.find("vip_types", "level_name", p.val("level_name"));
			int count = p.num("count", 0);
			if (u == null || vip == null || count < 1 || !p.val("type").matches("[123]")) {
				return null;
			}
			String id = db.nextId("orders", "order_id");
			String no = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + id;
			return db.add("orders", Store.obj("order_id", id, "out_trade_no", no, "user_id", u.getString("user_id"),
					"level", vip.getString("level"), "level_name", vip.getString("level_name"), "count",
					String.valueOf(count), "type", p.val("type"), "total_amount", money(amount(u, vip, p.val("type"), count)),
					"pay_type", payType, "status", "0", "addtime", Store.now()));
		}

		/**
		 * The price of count years of vip; an upgrade (type 3) is credited with the unused part
		 * (at most count years) of the current level's sale price.
		 */
		private double amount(JSONObject u, JSONObject vip, String type, int count) throws Exception {
			double total = vip.optDouble("price_sale") * count;
			JSONObject current = db.find("vip_types", "level", u.optString("new_vip_level"));
			String end = u.optString("vip_end_time");
			if ("3".equals(type) && current != null && current.optInt("level") < vip.optInt("level") && !end.isEmpty()) {
				long days = (new java.text.SimpleDateFormat("yyyy-MM-dd").parse(end).getTime() - System.currentTimeMillis())
						/ 86400000L;
				total -= current.optDouble("price_sale") * Math.max(0, Math.min(days, 365L * count)) / 365.0;
			}
			return Math.max(0, total);
		}

		private static String money(double v) {
			return String.format(java.util.Locale.US, "%.2f", v);
		}

		// -- profile --

		/** {user_id, field, value} → {result:{status, message}}, each field with its own check. */
		Object updateUserInfo(Params p) throws Exception {
			JSONObject u = db.user(p.val("user_id"));
			String v = p.val("value").trim();
			if (u == null) {
				return StubServer.result(0, "用户不存在");
			}
			String key = p.val("field");
			String bad = null;
			switch (key) {
			case "sex":
				String[] sexes = { "保密", "男", "女" };
				bad = v.matches("[012]") ? null : "性别不正确";
				v = bad == null ? sexes[Integer.parseInt(v)] : v;
				break;
			case "username":
				bad = v.isEmpty() ? "请输入用户名" : taken("username", v, u) ? "用户名已存在" : null;
				break;
			case "qq":
				bad = v.matches("\\d{5,20}") ? null : "QQ号长度不符合";
				break;
			case "truename":
				key = "realname";
				bad = v.isEmpty() || v.length() > 30 ? "真实姓名应为1-30个字" : null;
				break;
			case "sign":
				bad = v.length() > 20 ? "最多只能输入20个字" : null;
				break;
			case "introduce":
				bad = v.length() > 200 ? "最多只能输入200个字" : null;
				break;
			case "career":
				bad = db.find("careers", "value", v) == null ? "职业不存在" : null;
				break;
			case "work_time":
				bad = db.find("work_times", "value", v) == null ? "从业时间不存在" : null;
				break;
			case "what":
				for (String id : v.split(",")) {
					bad = !id.isEmpty() && db.find("languages", "entity_id", id) == null ? "语言不存在" : bad;
				}
				break;
			case "tel":
				key = "phone";
				bad = !v.matches("1\\d{10}") ? "手机号不正确" : taken("phone", v, u) ? "该手机号已被绑定" : null;
				break;
			default:
				bad = "不能修改该项";
			}
			if (bad != null) {
				return StubServer.result(0, bad);
			}
			u.put(key, v);
			return StubServer.result(1, "修改成功");
		}

		/** {user_id, username, password} → {status, message}: a third-party account's name and password. */
		Object editUserName(Params p) throws Exception {
			JSONObject u = db.user(p.val("user_id"));
			String name = p.val("username").trim();
			if (u == null) {
				return Store.obj("status", 0, "message", "用户不存在");
			}
			if (name.isEmpty() || taken("username", name, u)) {
				return Store.obj("status", 0, "message", name.isEmpty() ? "请输入用户名" : "用户名已存在");
			}
			if (!p.val("password").matches("\\S{6,16}")) {
				return Store.obj("status", 0, "message", "密码长度应是6-16位");
			}
			u.put("username", name);
			u.put("password", md5(p.val("password")));
			return Store.obj("status", 1, "message", "修改成功");
		}

		/** Multipart {user_id, cover (file)} → {status, message, cover}: the file becomes the head image. */
		Object updateHead(Params p) throws Exception {
			JSONObject u = db.user(p.val("user_id"));
			byte[] file = p.files.get("cover");
			if (u == null || file == null || file.length == 0) {
				return Store.obj("status", 0, "message", "头像上传失败");
			}
			String url = server.saveFile("Public/uploads/head/" + u.getString("user_id") + "_"
					+ System.currentTimeMillis() + ".png", file);
			u.put("cover", url);
			return Store.obj("status", 1, "message", "头像上传成功", "cover", url);
		}

		/** {user_id, email} → {status, message}: keeps a 6-digit code for the address and mails it. */
		Object checkUserEmail(Params p) throws Exception {
			JSONObject u = db.user(p.val("user_id"));
			String email = p.val("email").trim();
			if (u == null) {
				return Store.obj("status", 0, "message", "用户不存在");
			}
			if (!email.matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+")) {
				return Store.obj("status", 0, "message", "邮箱号不正确");
			}
			if (taken("email_bind", email, u)) {
				return Store.obj("status", 0, "message", "该邮箱已被绑定");
			}
			String code = String.format("%06d", new java.util.Random().nextInt(1000000));
			db.add("email_codes", Store.obj("email", email, "user_id", u.getString("user_id"), "code", code,
					"time", Store.now()));
			db.add("mails", Store.obj("to", email, "content", "您的邮箱验证码是：" + code + "。", "time", Store.now()));
			return Store.obj("status", 1, "message", "验证码已发送到您的邮箱");
		}

		/** {email, code} → {status, message}: the last code kept for the address binds it. */
		Object editUserEmail(Params p) throws Exception {
			JSONObject kept = null;
			for (JSONObject c : db.all("email_codes", "email", p.val("email").trim())) {
				kept = c;
			}
			if (kept == null || p.val("code").trim().isEmpty() || !kept.optString("code").equals(p.val("code").trim())) {
				return Store.obj("status", 0, "message", "验证码不正确");
			}
			JSONObject u = db.user(kept.optString("user_id"));
			if (u == null || taken("email_bind", kept.optString("email"), u)) {
				return Store.obj("status", 0, "message", "该邮箱已被绑定");
			}
			db.remove("email_codes", kept);
			u.put("email_bind", kept.optString("email"));
			return Store.obj("status", 1, "message", "邮箱绑定成功");
		}

		/** {user_id, password (md5)} → {result:{status, message}} */
		Object verifyPassword(Params p) throws Exception {
			JSONObject u = db.user(p.val("user_id"));
			if (u == null || p.val("password").isEmpty() || !u.optString("password").equalsIgnoreCase(p.val("password"))) {
				return StubServer.result(0, "登录密码不正确");
			}
			return StubServer.result(1, "验证通过");
		}

		/** Whether another user than u has value under key. */
		private boolean taken(String key, String value, JSONObject u) {
			for (JSONObject o : db.all("users", key, value)) {
				if (o != u) {
					return true;
				}
			}
			return false;
		}

		private static final String ALIPAY_APP_ID = "2016000000000001";
		private static final String WX_APP_ID = "wx0000000000000001";
		private static final String WX_PARTNER_ID = "1900000001";
		/** The key this server signs its orders with. */
		private static final String SIGN_KEY = "stubserver-order-key";

		private static String enc(String s) throws Exception {
			return java.net.URLEncoder.encode(s, "UTF-8");
		}

		private static String md5(String s) throws Exception {
			byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		}
	}
	// ==== end [Me 2] ====
}
