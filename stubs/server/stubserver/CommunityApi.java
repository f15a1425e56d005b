package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Params;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The forum: boards ("forums", parent_id "0" for the four areas), posts, replies (reply_id "0"
 * answers the post, else the reply it answers), one praise or criticism per user and target
 * ("post_operations"), new and edited posts with their area/board/theme/book/catalog chain,
 * and post images (multipart field "image").
 */
class CommunityApi {

	private final StubServer server;
	private final Store db;

	CommunityApi(StubServer s) {
		server = s;
		db = s.store();
		s.route("API/community", this::community);
		s.route("API/getSonCategory", this::sonCategory);
		s.route("API/forumIndex", this::forumIndex);
		s.route("API/getForumDatas", this::forumDatas);
		s.route("API/getMyPost", this::myPost);
		s.route("API/getMyReply", this::myReply);
		s.route("API/postview", this::postView);
		s.route("API/forumOperate", this::operate);
		s.route("API/saveForumReply", this::saveReply);
		s.route("API/editSubPost", this::editReply);
		s.route("API/saveSubPost", this::saveEditedReply);
		s.route("API/deleteSubPost", this::deleteReply);
		s.route("API/deleteMainPost", this::deletePost);
		s.route("API/newpost", this::areas);
		s.route("API/getBbsForums", this::bbsForums);
		s.route("API/getBbsThemes", this::bbsThemes);
		s.route("API/getBbsBooks", this::bbsBooks);
		s.route("API/getBbsCatalogs", this::bbsCatalogs);
		s.route("API/editMainPost", this::editPost);
		s.route("API/publishPost", this::publishPost);
		s.route("API/savePostImage", this::savePostImage);
	}

	/** {type: all|hot|digest, page, rows} → {goodDatas:[{entity_id, title}], datas:[row]} */
	Object community(Params p) throws Exception {
		JSONArray good = new JSONArray();
		for (JSONObject post : newestFirst(db.all("posts", "digest", "1"))) {
			good.put(Store.pick(post, "entity_id", "title"));
		}
		List<JSONObject> posts = filter(newestFirst(db.all("posts")), p.val("type"));
		return Store.obj("goodDatas", good, "datas", rows(Store.page(posts, p)));
	}

	/** {id} → [{entity_id, catename}]: the board, then its sub-boards. */
	Object sonCategory(Params p) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject f : family(p.val("id"))) {
			out.put(Store.pick(f, "entity_id", "catename"));
		}
		return out;
	}

	/**
	 * {id} → {info:{catename, cover, today_post_num, today_rank, favtimes}, children:[{entity_id,
	 * catename, cover}]}: children are the board and its sub-boards (the board alone when it has
	 * none); today_rank is its place among its siblings by today's posts.
	 */
	Object forumIndex(Params p) throws Exception {
		JSONObject board = db.find("forums", "entity_id", p.val("id"));
		if (board == null) {
			return Store.obj("info", null, "children", new JSONArray());
		}
		int today = todayPosts(board);
		int rank = 1;
		for (JSONObject f : db.all("forums", "parent_id", board.optString("parent_id"))) {
			rank += todayPosts(f) > today ? 1 : 0;
		}
		JSONObject info = Store.pick(board, "catename", "cover", "favtimes");
		info.put("today_post_num", String.valueOf(today));
		info.put("today_rank", String.valueOf(rank));
		JSONArray children = new JSONArray();
		for (JSONObject f : family(board.optString("entity_id"))) {
			children.put(Store.pick(f, "entity_id", "catename", "cover"));
		}
		return Store.obj("info", info, "children", children);
	}

	/** {id, type: all|hot|digest|solved|pending, page, rows} → {datas:[row]}: the board and its sub-boards. */
	Object forumDatas(Params p) throws Exception {
		List<String> boards = new ArrayList<String>();
		for (JSONObject f : family(p.val("id"))) {
			boards.add(f.optString("entity_id"));
		}
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (JSONObject post : newestFirst(db.all("posts"))) {
			if (boards.contains(post.optString("forum_id"))) {
				posts.add(post);
			}
		}
		return Store.obj("datas", rows(Store.page(filter(posts, p.val("type")), p)));
	}

	/** {user_id, page, rows} → {datas:[row]}: the user's posts. */
	Object myPost(Params p) throws Exception {
		List<JSONObject> posts = newestFirst(db.all("posts", "user_id", p.val("user_id")));
		return Store.obj("datas", rows(Store.page(posts, p)));
	}

	/** {user_id, page, rows} → {datas:[row]}: posts the user replied to, dateline = the latest reply's. */
	Object myReply(Params p) throws Exception {
		Map<String, String> latest = new LinkedHashMap<String, String>();
		for (JSONObject r : newestFirst(db.all("replies", "user_id", p.val("user_id")))) {
			if (!latest.containsKey(r.optString("post_id"))) {
				latest.put(r.optString("post_id"), r.optString("dateline"));
			}
		}
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (Map.Entry<String, String> e : latest.entrySet()) {
			JSONObject post = db.find("posts", "entity_id", e.getKey());
			if (post != null) {
				posts.add(row(post).put("dateline", e.getValue()));
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject o : Store.page(posts, p)) {
			out.put(o);
		}
		return Store.obj("datas", out);
	}

	/**
	 * {id, user_id, page, rows} → {info:{...}, reply:[...]}: page 1 counts a view. operable is 1
	 * for the author's own post and replies; reply_reply is the reply answered (empty fields for
	 * a reply to the post).
	 */
	Object postView(Params p) throws Exception {
		JSONObject post = db.find("posts", "entity_id", p.val("id"));
		if (post == null) {
			return Store.obj("info", null, "reply", new JSONArray());
		}
		if (p.num("page", 1) == 1) {
			post.put("view_num", String.valueOf(post.optInt("view_num") + 1));
		}
		String me = p.val("user_id");
		JSONObject info = author(post.optString("user_id"));
		for (String k : new String[] {"entity_id", "title", "content", "dateline", "praise_num", "criticise_num",
				"reward", "from"}) {
			info.put(k, post.optString(k));
		}
		info.put("forum", forumName(post));
		List<JSONObject> replies = db.all("replies", "post_id", post.optString("entity_id"));
		info.put("reply_num", String.valueOf(replies.size()));
		info.put("operable", operable(post, me));
		Collections.sort(replies, (a, b) -> a.optString("dateline").compareTo(b.optString("dateline")));
		JSONArray out = new JSONArray();
		for (JSONObject r : Store.page(replies, p)) {
			JSONObject o = author(r.optString("user_id"));
			for (String k : new String[] {"entity_id", "content", "dateline", "praise_num", "criticise_num"}) {
				o.put(k, r.optString(k));
			}
			o.put("operable", operable(r, me));
			JSONObject answered = db.find("replies", "entity_id", r.optString("reply_id"));
			JSONObject rr = Store.obj("username", "", "dateline", "", "content", "");
			if (answered != null) {
				rr = Store.obj("username", author(answered.optString("user_id")).optString("username"),
						"dateline", answered.optString("dateline"), "content", answered.optString("content"));
			}
			out.put(o.put("reply_reply", rr));
		}
		return Store.obj("info", info, "reply", out);
	}

	/** {id, type: 1 praise | 2 criticise, flag: post|reply, user_id} → {status, msg}; once per user and target. */
	Object operate(Params p) throws Exception {
		String flag = p.val("flag");
		JSONObject target = db.find("reply".equals(flag) ? "replies" : "posts", "entity_id", p.val("id"));
		if (db.user(p.val("user_id")) == null) {
			return status(0, "请先登录");
		}
		if (target == null || !("post".equals(flag) || "reply".equals(flag))) {
			return status(0, "内容不存在");
		}
		String type = p.val("type");
		if (!"1".equals(type) && !"2".equals(type)) {
			return status(0, "操作失败");
		}
		for (JSONObject o : db.all("post_operations", "user_id", p.val("user_id"))) {
			if (flag.equals(o.optString("flag")) && p.val("id").equals(o.optString("id"))) {
				return status(0, "您已经评价过了");
			}
		}
		String key = "1".equals(type) ? "praise_num" : "criticise_num";
		target.put(key, String.valueOf(target.optInt(key) + 1));
		db.add("post_operations", Store.obj("user_id", p.val("user_id"), "flag", flag, "id", p.val("id"),
				"type", type, "time", Store.now()));
		return status(1, "1".equals(type) ? "点赞成功" : "踩成功");
	}

	/** {post_id, reply_id ("0" = to the post), content, user_id} → {status, msg} */
	Object saveReply(Params p) throws Exception {
		JSONObject post = db.find("posts", "entity_id", p.val("post_id"));
		if (db.user(p.val("user_id")) == null) {
			return status(0, "请先登录");
		}
		if (post == null) {
			return status(0, "帖子不存在");
		}
		if (p.val("content").trim().isEmpty()) {
			return status(0, "回复内容不能为空");
		}
		String replyId = p.val("reply_id").isEmpty() ? "0" : p.val("reply_id");
		if (!"0".equals(replyId) && db.find("replies", "entity_id", replyId) == null) {
			return status(0, "回复不存在");
		}
		db.add("replies", Store.obj("entity_id", db.nextId("replies", "entity_id"), "post_id",
				post.optString("entity_id"), "reply_id", replyId, "user_id", p.val("user_id"), "content",
				p.val("content"), "dateline", Store.now(), "praise_num", "0", "criticise_num", "0"));
		return status(1, "回复成功");
	}

	/** {reply_id} → {content} ("" when there is no such reply) */
	Object editReply(Params p) throws Exception {
		JSONObject r = db.find("replies", "entity_id", p.val("reply_id"));
		return Store.obj("content", r == null ? "" : r.optString("content"));
	}

	/** {reply_id, content} → {status, msg} */
	Object saveEditedReply(Params p) throws Exception {
		JSONObject r = db.find("replies", "entity_id", p.val("reply_id"));
		if (r == null) {
			return status(0, "回复不存在");
		}
		if (p.val("content").trim().isEmpty()) {
			return status(0, "回复内容不能为空");
		}
		r.put("content", p.val("content"));
		return status(1, "修改成功");
	}

	/** {reply_id, user_id} → {status, msg}: only its author may delete a reply. */
	Object deleteReply(Params p) throws Exception {
		JSONObject r = db.find("replies", "entity_id", p.val("reply_id"));
		if (r == null) {
			return status(0, "回复不存在");
		}
		if (!r.optString("user_id").equals(p.val("user_id"))) {
			return status(0, "只能删除自己的回复");
		}
		db.remove("replies", r);
		return status(1, "删除成功");
	}

	/** {post_id, user_id} → {status, msg}: only its author may delete a post; its replies go with it. */
	Object deletePost(Params p) throws Exception {
		JSONObject post = db.find("posts", "entity_id", p.val("post_id"));
		if (post == null) {
			return status(0, "帖子不存在");
		}
		if (!post.optString("user_id").equals(p.val("user_id"))) {
			return status(0, "只能删除自己的帖子");
		}
		for (JSONObject r : db.all("replies", "post_id", post.optString("entity_id"))) {
			db.remove("replies", r);
		}
		db.remove("posts", post);
		return status(1, "删除成功");
	}

	/** {user_id} → [{entity_id, catename}]: the areas one may post in. */
	Object areas(Params p) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject f : db.all("forums", "parent_id", "0")) {
			out.put(Store.pick(f, "entity_id", "catename"));
		}
		return out;
	}

	/** {id: area, user_id} → {available_credit, forum:[{entity_id, catename}]} */
	Object bbsForums(Params p) throws Exception {
		JSONObject u = db.user(p.val("user_id"));
		JSONArray forums = new JSONArray();
		for (JSONObject f : db.all("forums", "parent_id", p.val("id"))) {
			forums.put(Store.pick(f, "entity_id", "catename"));
		}
		return Store.obj("available_credit", u == null ? "0" : u.optString("available_credit", "0"), "forum", forums);
	}

	/** {id: board} → {themes:[{entity_id, catename, selected}]} */
	Object bbsThemes(Params p) throws Exception {
		JSONArray themes = new JSONArray();
		for (JSONObject t : db.all("themes", "forum_id", p.val("id"))) {
			themes.put(Store.pick(t, "entity_id", "catename").put("selected", themes.length() == 0 ? "1" : "0"));
		}
		return Store.obj("themes", themes);
	}

	/** {id: theme} → [{entity_id, bookname}] */
	Object bbsBooks(Params p) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject b : db.all("books", "theme_id", p.val("id"))) {
			out.put(Store.obj("entity_id", b.optString("book_id"), "bookname", b.optString("book_name")));
		}
		return out;
	}

	/** {id: book} → [{entity_id, catalog_name}] */
	Object bbsCatalogs(Params p) throws Exception {
		JSONObject b = db.find("books", "book_id", p.val("id"));
		JSONArray out = new JSONArray();
		JSONArray catalogs = b == null ? null : b.optJSONArray("catalogs");
		for (int i = 0; catalogs != null && i < catalogs.length(); i++) {
			out.put(Store.pick(catalogs.getJSONObject(i), "entity_id", "catalog_name"));
		}
		return out;
	}

	/** {post_id} → the post's fields for the edit form, every one a string. */
	Object editPost(Params p) throws Exception {
		JSONObject post = db.find("posts", "entity_id", p.val("post_id"));
		if (post == null) {
			return status(0, "帖子不存在");
		}
		JSONObject area = areaOf(post.optString("forum_id"));
		JSONObject o = Store.pick(post, "theme_id", "book_id", "book_catalog_id", "start_page", "end_page", "title",
				"content", "reward");
		o.put("forum_id", post.optString("forum_id"));
		o.put("area_id", area == null ? "" : area.optString("entity_id"));
		o.put("area_name", area == null ? "" : area.optString("catename"));
		return o;
	}

	/**
	 * {area, forum, theme, title, content, user_id, reward, book_id, book_catalog_id, start_page,
	 * end_page, [post_id]} → {status, msg}. A new post takes its reward from the author's
	 * available credit; an edit (post_id, author only) keeps the reward it had.
	 */
	Object publishPost(Params p) throws Exception {
		JSONObject u = db.user(p.val("user_id"));
		JSONObject forum = db.find("forums", "entity_id", p.val("forum"));
		if (u == null) {
			return status(0, "请先登录");
		}
		if (forum == null || !forum.optString("parent_id").equals(p.val("area"))) {
			return status(0, "请选择版块");
		}
		if (p.val("title").trim().isEmpty() || p.val("content").trim().isEmpty()) {
			return status(0, "标题和内容不能为空");
		}
		JSONObject post;
		if (!p.val("post_id").isEmpty()) {
			post = db.find("posts", "entity_id", p.val("post_id"));
			if (post == null) {
				return status(0, "帖子不存在");
			}
			if (!post.optString("user_id").equals(u.optString("user_id"))) {
				return status(0, "只能编辑自己的帖子");
			}
		} else {
			int reward = p.num("reward", 0);
			if (reward < 0 || reward > u.optInt("available_credit")) {
				return status(0, "学分不够");
			}
			u.put("available_credit", String.valueOf(u.optInt("available_credit") - reward));
			post = db.add("posts", Store.obj("entity_id", db.nextId("posts", "entity_id"), "user_id",
					u.optString("user_id"), "dateline", Store.now(), "reward", String.valueOf(reward), "view_num", "0",
					"praise_num", "0", "criticise_num", "0", "digest", "0", "hot", "0", "solved", "0", "from",
					"手机客户端"));
		}
		post.put("forum_id", p.val("forum"));
		for (String k : new String[] {"title", "content", "book_id", "book_catalog_id", "start_page", "end_page"}) {
			post.put(k, p.val(k));
		}
		post.put("theme_id", p.val("theme"));
		return status(1, p.val("post_id").isEmpty() ? "发帖成功" : "修改成功");
	}

	/** multipart "image" → {status, msg: the image's URL} */
	Object savePostImage(Params p) throws Exception {
		byte[] image = p.files.get("image");
		if (image == null || image.length == 0) {
			return status(0, "请选择图片");
		}
		String name = p.val("image");
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".png";
		String id = db.nextId("post_images", "id");
		db.add("post_images", Store.obj("id", id, "name", name, "time", Store.now()));
		return status(1, server.saveFile("Public/uploads/post/" + id + ext, image));
	}

	// ---- helpers ----

	private static JSONObject status(int status, String msg) {
		return Store.obj("status", status, "msg", msg);
	}

	/** The board and its sub-boards (none when there is no such board). */
	private List<JSONObject> family(String id) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONObject board = db.find("forums", "entity_id", id);
		if (board != null) {
			out.add(board);
			out.addAll(db.all("forums", "parent_id", id));
		}
		return out;
	}

	/** The top-level area a board belongs to (the board itself when it is one). */
	private JSONObject areaOf(String forumId) {
		JSONObject f = db.find("forums", "entity_id", forumId);
		while (f != null && !"0".equals(f.optString("parent_id"))) {
			f = db.find("forums", "entity_id", f.optString("parent_id"));
		}
		return f;
	}

	private int todayPosts(JSONObject board) {
		String day = Store.now().substring(0, 10);
		int n = 0;
		for (JSONObject f : family(board.optString("entity_id"))) {
			for (JSONObject post : db.all("posts", "forum_id", f.optString("entity_id"))) {
				n += post.optString("dateline").startsWith(day) ? 1 : 0;
			}
		}
		return n;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> l) {
		Collections.sort(l, (a, b) -> b.optString("dateline").compareTo(a.optString("dateline")));
		return l;
	}

	/** Posts of a list tab: all, hot, digest, solved or pending (unknown types: all). */
	private static List<JSONObject> filter(List<JSONObject> posts, String type) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject post : posts) {
			boolean keep = "hot".equals(type) ? "1".equals(post.optString("hot"))
					: "digest".equals(type) ? "1".equals(post.optString("digest"))
					: "solved".equals(type) ? "1".equals(post.optString("solved"))
					: "pending".equals(type) ? !"1".equals(post.optString("solved")) : true;
			if (keep) {
				out.add(post);
			}
		}
		return out;
	}

	private JSONArray rows(List<JSONObject> posts) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject post : posts) {
			out.put(row(post));
		}
		return out;
	}

	/** A list row: entity_id, header, username, vip_level, vip_icon, title, dateline, reward, forum, view_num, reply_num. */
	private JSONObject row(JSONObject post) throws Exception {
		JSONObject o = author(post.optString("user_id"));
		for (String k : new String[] {"entity_id", "title", "dateline", "reward", "view_num"}) {
			o.put(k, post.optString(k));
		}
		o.put("forum", forumName(post));
		o.put("reply_num", String.valueOf(db.all("replies", "post_id", post.optString("entity_id")).size()));
		return o;
	}

	/** {header, username, vip_level, vip_icon} of a user. */
	private JSONObject author(String userId) {
		JSONObject u = db.user(userId);
		JSONObject vip = u == null ? null : db.find("vip_types", "level", u.optString("new_vip_level"));
		return Store.obj("header", u == null ? "" : u.optString("cover"), "username",
				u == null ? "" : u.optString("username"), "vip_level", u == null ? "0" : u.optString("new_vip_level", "0"),
				"vip_icon", vip == null ? "" : vip.optString("picture"));
	}

	private String forumName(JSONObject post) {
		JSONObject f = db.find("forums", "entity_id", post.optString("forum_id"));
		return f == null ? "" : f.optString("catename");
	}

	private static int operable(JSONObject o, String userId) {
		return !userId.isEmpty() && userId.equals(o.optString("user_id")) ? 1 : 0;
	}
}
