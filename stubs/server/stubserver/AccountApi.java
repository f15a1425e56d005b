package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Params;

import java.util.ArrayList;
import java.util.List;

/**
 * Account endpoints: register, login, quickLogin, getUserInfo, the device-code checks
 * (getMobileImei, getUserUniqid), LOGOUT, password changes and findPhoneNumber.
 * Users live in the store's "users" list; passwords are the md5 hex the app sends.
 */
class AccountApi {

	private final Store db;

	AccountApi(StubServer s) {
		db = s.store();
		s.route("Index/API/register", this::register);
		s.route("Index/API/login", this::login);
		s.route("Index/API/quickLogin", this::quickLogin);
		s.route("Index/API/getUserInfo", this::userInfo);
		s.route("API/getMobileImei", this::deviceCode);
		s.route("API/getUserUniqid", this::deviceCode);
		s.route("Index/API/LOGOUT", this::logout);
		s.route("Index/API/updatePassword", this::updatePassword);
		s.route("Index/API/updatePasswordByPhoneNumber", this::updatePasswordByPhone);
		s.route("Index/API/findPhoneNumber", this::findPhoneNumber);
	}

	/** {phone, password} → {result:{status, message, user_id}} */
	Object register(Params p) throws Exception {
		String phone = p.val("phone").trim();
		String password = p.val("password").trim().toLowerCase();
		if (!phone.matches("1\\d{10}")) {
			return StubServer.result(0, "手机号不正确");
		}
		if (password.isEmpty()) {
			return StubServer.result(0, "密码不能为空");
		}
		if (byAccount(phone) != null) {
			return StubServer.result(0, "该手机号已注册");
		}
		JSONObject u = newUser(phone);
		u.put("phone", phone);
		u.put("password", password);
		JSONObject r = StubServer.result(1, "注册成功");
		r.getJSONObject("result").put("user_id", u.getString("user_id"));
		return r;
	}

	/** {username (name, phone or email), password, tel_code} → {result:{status, message, user_id}} */
	Object login(Params p) throws Exception {
		JSONObject u = byAccount(p.val("username").trim());
		if (u == null) {
			return StubServer.result(0, "用户不存在");
		}
		if (!u.optString("password").equalsIgnoreCase(p.val("password").trim())) {
			return StubServer.result(0, "密码错误");
		}
		return signedIn(u, p);
	}

	/** {type, openid, nickname, [unionid], tel_code}: signs in the bound user, or makes one. */
	Object quickLogin(Params p) throws Exception {
		String type = p.val("type");
		String openid = p.val("openid");
		String unionid = p.val("unionid");
		if (type.isEmpty() || openid.isEmpty()) {
			return StubServer.result(0, "登录失败");
		}
		JSONObject u = null;
		for (JSONObject o : db.all("users")) {
			JSONArray third = o.optJSONArray("third");
			for (int i = 0; third != null && i < third.length() && u == null; i++) {
				JSONObject t = third.getJSONObject(i);
				boolean sameId = openid.equals(t.optString("openid"))
						|| (!unionid.isEmpty() && unionid.equals(t.optString("unionid")));
				if (type.equals(t.optString("type")) && sameId) {
					u = o;
				}
			}
		}
		if (u == null) {
			String name = p.val("nickname").trim().isEmpty() ? type + "_" + openid : p.val("nickname").trim();
			String unique = name;
			for (int n = 2; byAccount(unique) != null; n++) {
				unique = name + n;
			}
			u = newUser(unique);
			u.put("third", new JSONArray().put(Store.obj("type", type, "openid", openid, "unionid", unionid)));
		}
		return signedIn(u, p);
	}

	/** {user_id} → {result:{status, data:{...}}}, every data value a string. */
	Object userInfo(Params p) throws Exception {
		JSONObject u = db.user(p.val("user_id"));
		if (u == null) {
			return StubServer.result(0, "用户不存在");
		}
		JSONObject d = Store.pick(u, "user_id", "username", "realname", "cover", "qq", "email_bind", "sex",
				"sign", "introduce", "credits", "available_credit", "is_admin", "new_vip_level");
		d.put("tel", u.optString("phone"));
		d.put("career", title("careers", "value", u.optString("career"), "title"));
		d.put("work_time", title("work_times", "value", u.optString("work_time"), "title"));
		List<String> what = new ArrayList<String>();
		for (String id : u.optString("what").split(",")) {
			if (!id.trim().isEmpty()) {
				what.add(title("languages", "entity_id", id.trim(), "cate_name"));
			}
		}
		d.put("what", String.join(",", what));
		int credits = u.optInt("credits");
		d.put("level", level(credits));
		int rank = 1;
		for (JSONObject o : db.all("users")) {
			rank += o.optInt("credits") > credits ? 1 : 0;
		}
		d.put("rank", String.valueOf(rank));
		int unread = 0;
		for (JSONObject m : db.all("messages", "user_id", u.optString("user_id"))) {
			unread += "0".equals(m.optString("is_read")) ? 1 : 0;
		}
		d.put("unReadMsgCount", String.valueOf(unread));
		JSONObject vip = db.find("vip_types", "level", u.optString("new_vip_level"));
		d.put("new_vip_name", vip == null ? "" : vip.optString("level_name"));
		d.put("vip_info", Store.obj("level_name", vip == null ? "" : vip.optString("level_name"),
				"picture", vip == null ? db.root().optString("vip_default_picture") : vip.optString("picture"),
				"end_time", u.optString("vip_end_time")));
		JSONObject r = StubServer.result(1, "获取成功");
		r.getJSONObject("result").put("data", d);
		return r;
	}

	/** {user_id, [token, uniqid]} → {code}: the device code the user last signed in with. */
	Object deviceCode(Params p) throws Exception {
		JSONObject u = db.user(p.val("user_id"));
		return Store.obj("code", u == null ? "" : u.optString("tel_code"));
	}

	/** {user_id} → {result:{status, message}}; marks the user signed out. */
	Object logout(Params p) throws Exception {
		JSONObject u = db.user(p.val("user_id"));
		if (u == null) {
			return StubServer.result(0, "退出失败");
		}
		u.put("online", "0");
		u.put("last_logout", Store.now());
		return StubServer.result(1, "退出成功");
	}

	/** {user_id, old_password, new_password} → {result:{status, message}} */
	Object updatePassword(Params p) throws Exception {
		JSONObject u = db.user(p.val("user_id"));
		if (u == null) {
			return StubServer.result(0, "用户不存在");
		}
		if (!u.optString("password").equalsIgnoreCase(p.val("old_password").trim())) {
			return StubServer.result(0, "原密码错误");
		}
		if (p.val("new_password").trim().isEmpty()) {
			return StubServer.result(0, "新密码不能为空");
		}
		u.put("password", p.val("new_password").trim().toLowerCase());
		return StubServer.result(1, "密码修改成功");
	}

	/** {phone_number, password} → {result:{status, message}} */
	Object updatePasswordByPhone(Params p) throws Exception {
		String phone = p.val("phone_number").trim();
		JSONObject u = phone.isEmpty() ? null : db.find("users", "phone", phone);
		if (u == null) {
			return StubServer.result(0, "该手机号未注册");
		}
		if (p.val("password").trim().isEmpty()) {
			return StubServer.result(0, "密码不能为空");
		}
		u.put("password", p.val("password").trim().toLowerCase());
		return StubServer.result(1, "密码重置成功");
	}

	/** phone_number (a path segment) → {result:{status, message}}: 1 when a user has it. */
	Object findPhoneNumber(Params p) throws Exception {
		String phone = p.val("phone_number").trim();
		boolean found = !phone.isEmpty() && db.find("users", "phone", phone) != null;
		return found ? StubServer.result(1, "手机号验证通过") : StubServer.result(0, "该手机号未注册");
	}

	// ---- helpers ----

	/** Records the device code and sign-in time; the reply the login screen reads. */
	private Object signedIn(JSONObject u, Params p) throws Exception {
		if (p.containsKey("tel_code")) {
			u.put("tel_code", p.val("tel_code"));
		}
		u.put("online", "1");
		u.put("last_login", Store.now());
		JSONObject r = StubServer.result(1, "登录成功");
		r.getJSONObject("result").put("user_id", u.getString("user_id"));
		return r;
	}

	/** The user whose username, phone or bound email is account, or null. */
	private JSONObject byAccount(String account) {
		if (account.isEmpty()) {
			return null;
		}
		for (JSONObject u : db.all("users")) {
			if (account.equals(u.optString("username")) || account.equals(u.optString("phone"))
					|| account.equals(u.optString("email_bind"))) {
				return u;
			}
		}
		return null;
	}

	/** Adds a user with the defaults of a new account. */
	private JSONObject newUser(String username) {
		JSONObject u = Store.obj("user_id", db.nextId("users", "user_id"), "username", username, "phone", "",
				"email_bind", "", "password", "", "tel_code", "", "online", "0", "cover", "", "realname", "",
				"qq", "", "sex", "保密", "career", "", "what", "", "work_time", "", "sign", "", "introduce", "",
				"credits", "0", "available_credit", "0", "is_admin", "0", "new_vip_level", "0", "vip_end_time", "",
				"third", new JSONArray(), "regtime", Store.now());
		return db.add("users", u);
	}

	/** The level row for these credits: the first whose score is above them (else the last). */
	private JSONObject level(int credits) {
		List<JSONObject> levels = db.all("levels");
		JSONObject pick = levels.isEmpty() ? Store.obj("level_name", "", "score", "1") : levels.get(levels.size() - 1);
		for (JSONObject l : levels) {
			if (l.optInt("score") > credits) {
				pick = l;
				break;
			}
		}
		return Store.pick(pick, "level_name", "score");
	}

	/** A field of the record in list whose key equals value, or "" when none. */
	private String title(String list, String key, String value, String field) {
		JSONObject o = value.isEmpty() ? null : db.find(list, key, value);
		return o == null ? "" : o.optString(field);
	}
}
