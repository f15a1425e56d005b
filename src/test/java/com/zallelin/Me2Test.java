/*
 * Exercises the Me tab's settings, help and feedback, VIP and profile screens under Robolectric
 * against the test server's store. A test usually logs in, builds the home activity and walks from
 * screen to screen with open, which clicks a view and builds whichever activity that click
 * started. The static started field remembers that Intent, so back can hand a child's result to
 * its parent the way the system would. Because the tests write to the store, keepStore snapshots
 * its root before each test and restoreStore puts it back afterwards. The helpers used by
 * Me2PayTest are static and package-visible for that reason.
 */
package com.zallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallelin.Individual.MySetActivity;
import com.zallelin.Menu.FunctionHomePageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

/** Jobs 39-43: settings, help and feedback, VIP, the profile and the phone. */
public class Me2Test extends AppTest {

	/**
	 * Deep copy of the store's root, taken before each test.
	 */
	private JSONObject seed;
	/** The Intent of the screen open or start last started. */
	static Intent started;

	/** Each test leaves the server's store as it found it. */
	@Before
	public void keepStore() throws Exception {
		// Serialising and reparsing makes a deep copy, so writes to the live root during the test
		// do not reach seed.
		seed = new JSONObject(server.store().root().toString());
	}

	@After
	public void restoreStore() throws Exception {
		// The store's monitor is held for the whole swap, so other code that locks the same object
		// never sees the root half emptied.
		synchronized (server.store()) {
			JSONObject root = server.store().root();
			// The keys come from a copy of the root, since removing entries from the object whose
			// key iterator is in use could break the iteration.
			for (Iterator<String> k = new JSONObject(root.toString()).keys(); k.hasNext(); ) {
				root.remove(k.next());
			}
			for (Iterator<String> k = seed.keys(); k.hasNext(); ) {
				String key = k.next();
				// The top-level values of seed go back in as they are. seed itself is rebuilt
				// before the next test.
				root.put(key, seed.get(key));
			}
		}
	}

	static FunctionHomePageActivity meTab(String userId) throws Exception {
		// Logs in, builds the home activity and switches to the Me tab. It returns only once the
		// username is filled in, that is, once the profile has loaded.
		logIn(userId);
		FunctionHomePageActivity home = Robolectric.buildActivity(FunctionHomePageActivity.class).setup().get();
		click(home, R.id.ll_individual);
		waitFor(() -> !text(home, R.id.tv_username).isEmpty());
		return home;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs what the click posted, so the caller sees its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view and starts the screen it asks for, with the Intent it built. */
	static <T extends Activity> T open(Activity a, int id) throws Exception {
		click(a, id);
		return start(a);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Activity a) throws Exception {
		// Takes the Intent off the shadow's queue and keeps it in started for back. The activity
		// must have started something since the last call, otherwise the null Intent fails on
		// getComponent.
		started = shadowOf(a).getNextStartedActivity();
		// The class is loaded by the component's name, so the caller's T is only checked when the
		// result is assigned.
		Class<T> c = (Class<T>) Class.forName(started.getComponent().getClassName());
		return Robolectric.buildActivity(c, started).setup().get();
	}

	/** Hands the finished child's result to the parent that started it (with the last open). */
	static void back(Activity parent, Activity child) {
		// receiveResult must be given the Intent the parent used to start the child. started holds
		// it only if no other screen was opened in between, which is why settings saves it and
		// puts it back.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Object from, int id) {
		// Accepts an Activity or a View, such as a list row or popup content. Anything else ends
		// in a ClassCastException.
		View v = from instanceof Activity ? ((Activity) from).findViewById(id) : ((View) from).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void type(Object in, int id, String s) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		((EditText) v).setText(s);
	}

	static void toast(String s) {
		waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for n data rows (an AutoListView adds a header and a footer); row i's view. */
	private static View row(AdapterView<?> list, int n, int i) {
		// An AutoListView's adapter also counts a header and a footer, so n data rows show as n +
		// 2 items and data row i sits at position i + 1. For example, n = 2 and i = 0 waits for 4
		// items and returns position 1.
		int head = list instanceof com.zallelin.util.AutoListView ? 1 : 0;
		waitFor(() -> list.getAdapter().getCount() == n + 2 * head);
		return list.getAdapter().getView(i + head, null, list);
	}

	private static void tapRow(ListView list, int n, int i) {
		row(list, n, i);
		// Unlike row, the click position is not shifted for a header, so this is only used on
		// plain ListViews.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static JSONObject user(String id) {
		return server.store().user(id);
	}

	static JSONObject last(String list) {
		JSONObject o = null;
		// Walks the whole list and keeps the last record in the store's order. The result is null
		// when the list is empty.
		for (JSONObject x : server.store().all(list)) {
			o = x;
		}
		return o;
	}

	/** Cache size and clearing, mobile-data switch, another download folder, log out. */
	@Test
	public void settings() throws Exception {
		File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
		// 4096 bytes in the cache directory make the size shown non-zero, in KB, and give the
		// clearing something to delete.
		java.nio.file.Files.write(junk.toPath(), new byte[4096]);
		// A Movies folder on external storage gives the folder picker a known entry to choose.
		new File(Environment.getExternalStorageDirectory(), "Movies").mkdirs();
		FunctionHomePageActivity home = meTab("1");
		MySetActivity set = open(home, R.id.img_set);
		assertTrue(text(set, R.id.tv_cache).endsWith("KB"));
		click(set, R.id.ll_cache);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the dialog clears the cache. The idle lets the deletion and the label refresh
		// run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(junk.exists());
		assertEquals("0KB", text(set, R.id.tv_cache));

		// Toggling the switch saves is_allow_watch as true in the "myset" preferences.
		click(set, R.id.tb_is_allow_watch);
		assertTrue(set.getSharedPreferences("myset", Context.MODE_PRIVATE).getBoolean("is_allow_watch", false));

		Activity list = open(set, R.id.ll_download_path);
		// started is overwritten when the picker opens. The Intent for the download-path list is
		// kept here and put back before the list's result goes to the settings screen.
		Intent toList = started;
		Activity picker = open(list, R.id.tv_other_path);
		ListView folders = (ListView) picker.findViewById(R.id.lv_list);
		int movies = 0;
		// Scans the adapter items from position 0 for the Movies entry.
		while (!"Movies".equals(folders.getAdapter().getItem(movies))) {
			movies++;
		}
		folders.performItemClick(null, movies, movies);
		String chosen = text(picker, R.id.mPath);
		assertTrue(chosen.endsWith("/Movies"));
		click(picker, R.id.bn_confirm);
		// Confirming finishes the picker with the chosen path. back delivers it to the list
		// screen, which saves path_type 2 and shows the path.
		back(list, picker);
		assertEquals(2, list.getSharedPreferences("myset", Context.MODE_PRIVATE).getInt("path_type", 0));
		assertEquals(chosen, text(list, R.id.tv_current_path));
		click(list, R.id.iv_back);
		started = toList;
		back(set, list);
		assertEquals(chosen, text(set, R.id.tv_download_path));

		click(set, R.id.bn_login_out);
		ShadowDialog.getLatestDialog().findViewById(R.id.bn_positive).performClick();
		assertTrue(set.isFinishing());
		// After the custom dialog is confirmed, logging out finishes settings with result code
		// 203.
		assertEquals(203, shadowOf(set).getResultCode());
	}

	/** About shows the version; sharing needs a login. */
	@Test
	public void aboutAndShare() throws Exception {
		// Built directly, before this test logs anyone in, so sharing is refused with a toast.
		Activity about = Robolectric.buildActivity(com.zallelin.Individual.AboutUsActivity.class).setup().get();
		assertEquals("当前版本：1.0", text(about, R.id.tv_versionName));
		click(about, R.id.ll_share);
		assertEquals("登录后才能推荐", ShadowToast.getTextOfLatestToast());

		FunctionHomePageActivity home = meTab("2");
		MySetActivity set = open(home, R.id.img_set);
		about = open(set, R.id.ll_about);
		click(about, R.id.ll_share);
		// Once logged in as user 2, the same link opens the share popup. Its ll_qq item ends in
		// the share-success toast.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		share.getContentView().findViewById(R.id.ll_qq).performClick();
		toast("分享成功");
	}

	/** Help → new feedback (type and text are checked) → thanks → my feedback list. */
	@Test
	public void feedback() throws Exception {
		FunctionHomePageActivity home = meTab("1");
		Activity help = open(home, R.id.ll_help);
		Activity suggest = open(help, R.id.ll_suggest);
		click(suggest, R.id.bn_submit);
		// Submitting with no type picked is refused on the screen at once.
		assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());
		click(suggest, R.id.rg_suggust_type_technology);
		type(suggest, R.id.et_content, "离线视频下载太慢");
		click(suggest, R.id.bn_submit);
		waitFor(suggest::isFinishing);
		// This takes the Intent the finished suggest screen started. Only its class is checked.
		start(suggest);
		assertEquals(".Individual.MySuggestSuccessActivity", started.getComponent().getShortClassName());
		// The technology type is stored as "3" on the newest feedback record.
		assertEquals("3", last("feedback").optString("type"));

		suggest = open(help, R.id.ll_suggest);
		Activity mine = open(suggest, R.id.tv_my_suggest_list);
		// Here user 1 is not an admin, so the link to everyone's feedback stays hidden.
		assertEquals(View.GONE, mine.findViewById(R.id.tv_my_suggest_list_all).getVisibility());
		// User 1 has two feedback rows, and the new one comes first.
		View newest = row((AdapterView<?>) mine.findViewById(R.id.listView), 2, 0);
		assertEquals("离线视频下载太慢", text(newest, R.id.tv_content));
		assertEquals("技术问题", text(newest, R.id.tv_type));
		open(help, R.id.ll_common_problem);
		assertEquals(".Individual.MyHelpproblemActivity", started.getComponent().getShortClassName());
	}

	/** An admin's feedback manager: type tabs, reply and delete. */
	@Test
	public void feedbackManager() throws Exception {
		// User 1 is made an admin in the store before the Me tab loads, so the all-feedback link
		// shows. restoreStore undoes this.
		user("1").put("is_admin", "1");
		FunctionHomePageActivity home = meTab("1");
		Activity suggest = open(open(home, R.id.ll_help), R.id.ll_suggest);
		Activity mine = open(suggest, R.id.tv_my_suggest_list);
		Activity manager = open(mine, R.id.tv_my_suggest_list_all);
		ViewPager pages = (ViewPager) manager.findViewById(R.id.vp_suggest);
		click(manager, R.id.tv_label4);
		// tv_label4 selects the fourth tab, which is the adapter's item 3. Its fragment has a view
		// only once the pager has built it.
		Fragment technology = ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(3);
		waitFor(() -> technology.getView() != null);
		assertEquals("播放页面偶尔黑屏", text(row((AdapterView<?>) technology.getView().findViewById(R.id.listView), 1, 0),
				R.id.tv_content));

		AdapterView<?> all = (AdapterView<?>) ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(0).getView()
				.findViewById(R.id.listView);
		// The all tab holds two records. Row 1 is the one without a reply, and its feedback_id is
		// 1.
		View unanswered = row(all, 2, 1);
		assertEquals("反馈用户：mingri", text(unanswered, R.id.tv_user));
		unanswered.findViewById(R.id.bn_reply).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		type(popup, R.id.et_reply_content, "下个版本支持倍速");
		popup.findViewById(R.id.bn_submit).performClick();
		toast("回复成功");
		assertEquals("下个版本支持倍速", last("feedback_replies").optString("content"));
		assertEquals("1", last("feedback_replies").optString("feedback_id"));

		// Row 0 is removed after the confirm dialog, which deletes the record whose entity_id is
		// 2.
		row(all, 2, 0).findViewById(R.id.bn_remove).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bn_positive).performClick();
		toast("删除成功");
		assertNull(server.store().find("feedback", "entity_id", "2"));
	}

	/** My VIP, levels and prices, records and renewing from one, free VIP marks, then an upgrade that stays unpaid. */
	@Test
	public void vipUpgradeStaysUnpaid() throws Exception {
		FunctionHomePageActivity home = meTab("1");
		Activity vip = open(home, R.id.ll_vip);
		// User 1 is seeded as a V1 member, so My VIP shows that level and its end date.
		waitFor(() -> "V1会员".equals(text(vip, R.id.tv_vip_level_name)));
		assertEquals("2099-12-31", text(vip, R.id.tv_vip_end_time));
		Activity levels = open(vip, R.id.ll_vip_level);
		waitFor(() -> "98元/年".equals(text(levels, R.id.tv_price_sale1)));
		assertEquals("360元/年", text(levels, R.id.tv_price2));
		Activity records = open(vip, R.id.ll_vip_record);
		// The one VIP record offers renewal, which opens the open-VIP screen in renew mode.
		View record = row((AdapterView<?>) records.findViewById(R.id.listView), 1, 0);
		assertEquals("V1级会员", text(record, R.id.tv_level_name));
		SharedPreferences login = records.getSharedPreferences("login", Context.MODE_PRIVATE);
		login.edit().remove("new_vip_level").commit(); // written again once the end date is in
		record.findViewById(R.id.bn_renew).performClick();
		Activity renew = start(records);
		waitFor(() -> "98".equals(text(renew, R.id.tv_price_sale1)) && login.contains("new_vip_level"));
		// For a member of the same level, the first button reads as renewal, and one year at 98
		// gives ￥98 on both order screens.
		assertEquals("续费", text(renew, R.id.bn_vip_a));
		Activity renewFirst = open(renew, R.id.bn_vip_a);
		assertEquals("￥98", text(renewFirst, R.id.tv_price));
		Activity renewSecond = open(renewFirst, R.id.bn_submit);
		assertEquals("￥98", text(renewSecond, R.id.tv_total));
		Activity free = open(vip, R.id.ll_vip_free);
		// The email mark shows the got drawable for user 1. The email binding link then refuses
		// with the already-bound toast.
		assertEquals(R.drawable.my_honor_get,
				shadowOf(((ImageView) free.findViewById(R.id.iv_is_get_email)).getDrawable()).getCreatedFromResId());
		free.sendBroadcast(new Intent("100").putExtra("phone_num", "13800138000"));
		click(free, R.id.ll_binding_email);
		assertEquals("您已经绑定过邮箱", ShadowToast.getTextOfLatestToast());

		Activity open = open(vip, R.id.tv_vip_open);
		waitFor(() -> "298".equals(text(open, R.id.tv_price_sale2)));
		assertEquals("升级", text(open, R.id.bn_vip_b));
		Activity first = open(open, R.id.bn_vip_b);
		// The V2 upgrade is priced at ￥200.00 on the first order screen, and the same total
		// reaches the payment screen.
		waitFor(() -> "￥200.00".equals(text(first, R.id.tv_price)));
		Activity second = open(first, R.id.bn_submit);
		waitFor(() -> "￥200.00".equals(text(second, R.id.tv_total)));
		click(second, R.id.rl_zhifubao);
		click(second, R.id.bn_submit);
		// Without the shadow Me2PayTest installs, the Alipay path ends in the failure toast.
		toast("支付失败");
		click(second, R.id.rl_weixin);
		click(second, R.id.bn_submit);
		// Each payment attempt leaves an order, so the rl_weixin attempt makes the second.
		waitFor(() -> server.store().all("orders").size() == 2);
		// Idling after the second order appears runs whatever its reply posted, before checking
		// that no success screen started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(second).getNextStartedActivity());
		assertEquals(2, server.store().all("orders", "status", "0").size());
		// Both orders stay at status 0 and the level stays 1.
		assertEquals("1", user("1").optString("new_vip_level"));
	}

	/** The profile from the settings: sex through the popup, QQ (checked) and career editors. */
	@Test
	public void profile() throws Exception {
		FunctionHomePageActivity home = meTab("1");
		Activity info = open(open(home, R.id.img_set), R.id.ll_information);
		// The profile fills in after the screen opens. The languages read as names joined by
		// commas.
		waitFor(() -> "mingri".equals(text(info, R.id.tv_username)));
		assertEquals("Java,Android", text(info, R.id.tv_what));
		click(info, R.id.ll_sex);
		ListView sexes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_list);
		// Position 2 of the popup list is the entry expected to be shown and stored as the new
		// sex.
		sexes.performItemClick(null, 2, 2);
		waitFor(() -> "女".equals(text(info, R.id.tv_sex)));
		assertEquals("女", user("1").optString("sex"));

		Activity qq = open(info, R.id.ll_qq);
		type(qq, R.id.et_edit_content, "1234");
		click(qq, R.id.bn_save);
		// A four-digit QQ number fails the length check at once. The eight digits below pass and
		// are saved.
		assertEquals("QQ号长度不符合", ShadowToast.getTextOfLatestToast());
		type(qq, R.id.et_edit_content, "87654321");
		click(qq, R.id.bn_save);
		waitFor(qq::isFinishing);
		// back hands the editor's result to the profile, which updates its QQ row.
		back(info, qq);
		assertEquals("87654321", text(info, R.id.tv_qq));
		assertEquals("87654321", user("1").optString("qq"));

		Activity career = open(info, R.id.ll_career);
		ListView careers = (ListView) career.findViewById(R.id.lv_career);
		// Row 1 carries the mark of the current career.
		assertEquals(View.VISIBLE, row(careers, 4, 1).findViewById(R.id.iv_image).getVisibility());
		// Tapping data row 2 saves career "3", shows its name and finishes the picker.
		tapRow(careers, 4, 2);
		waitFor(career::isFinishing);
		back(info, career);
		assertEquals("教师", text(info, R.id.tv_career));
		assertEquals("3", user("1").optString("career"));
	}

	/** Work years move the mark to the last row tapped; language boxes toggle and save. */
	@Test
	public void workYearsAndLanguages() throws Exception {
		logIn("1");
		Intent years = new Intent(RuntimeEnvironment.getApplication(), com.zallelin.Individual.SetWorkTimeActivity.class);
		Activity workTime = Robolectric.buildActivity(com.zallelin.Individual.SetWorkTimeActivity.class,
				years.putExtra("work_time", "1-3年")).setup().get();
		ListView rows = (ListView) workTime.findViewById(R.id.lv_work_time);
		// Waits for the four rows before clicking.
		row(rows, 4, 0);
		rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		for (int i = 0; i < 4; i++) {
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, row(rows, 4, i).findViewById(R.id.iv_image).getVisibility());
		}
		waitFor(workTime::isFinishing);
		// The screen finishes on its own after a tap and returns the chosen label as work_time.
		assertEquals("1年以下", shadowOf(workTime).getResultIntent().getStringExtra("work_time"));

		Intent what = new Intent(RuntimeEnvironment.getApplication(), com.zallelin.Individual.SetWhatActivity.class);
		// A tick left unsaved on an earlier opening is not carried over.
		Activity left = Robolectric.buildActivity(com.zallelin.Individual.SetWhatActivity.class,
				new Intent(what).putExtra("what", "Java")).setup().get();
		tapRow((ListView) left.findViewById(R.id.lv_what), 4, 2);
		left.finish();
		Activity languages = Robolectric.buildActivity(com.zallelin.Individual.SetWhatActivity.class,
				what.putExtra("what", "Java,Android")).setup().get();
		ListView boxes = (ListView) languages.findViewById(R.id.lv_what);
		// Row 1 is ticked because the what extra names it.
		assertTrue(((CheckBox) row(boxes, 4, 1).findViewById(R.id.cb_check)).isChecked());
		tapRow(boxes, 4, 1);
		// Tapping toggles a box: row 1 goes off and row 2 comes on.
		tapRow(boxes, 4, 2);
		assertFalse(((CheckBox) row(boxes, 4, 1).findViewById(R.id.cb_check)).isChecked());
		click(languages, R.id.bn_save);
		waitFor(languages::isFinishing);
		// The result names the ticked languages, while the store gets their ids, here 1 and 38.
		assertEquals("Java,PHP", shadowOf(languages).getResultIntent().getStringExtra("what"));
		assertEquals("1,38", user("1").optString("what"));
	}

	/** A third-party account names itself with a password free of quotes and slashes. */
	@Test
	public void userNameOfThirdPartyAccount() throws Exception {
		logIn("2");
		// Setting the login type to a third-party kind is what shows the password fields on the
		// name screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userLoginType", "qq").commit();
		Activity name = Robolectric.buildActivity(com.zallelin.Individual.SetUserNameActivity.class,
				new Intent().putExtra("username", "xiaohong")).setup().get();
		assertEquals(View.VISIBLE, name.findViewById(R.id.ll_pw).getVisibility());
		type(name, R.id.et_edit_content, "小红_2017");
		type(name, R.id.et_new_password, "abc'123");
		type(name, R.id.et_confirm_new_password, "abc'123");
		click(name, R.id.bn_save);
		// The quote is refused before any request is made.
		assertEquals("密码不能包含敏感字符", ShadowToast.getTextOfLatestToast());
		type(name, R.id.et_new_password, "abc12345");
		type(name, R.id.et_confirm_new_password, "abc12345");
		click(name, R.id.bn_save);
		waitFor(name::isFinishing);
		assertEquals("1", shadowOf(name).getResultIntent().getStringExtra("type"));
		assertEquals("小红_2017", user("2").optString("username"));
		// The password is stored as its MD5.
		assertEquals(io.vov.vitamio.utils.Crypto.md5("abc12345"), user("2").optString("password"));
	}

	/** The email is bound only with the code the server mailed to it. */
	@Test
	public void emailCode() throws Exception {
		logIn("2");
		Activity email = Robolectric.buildActivity(com.zallelin.Individual.SetEmailActivity.class,
				new Intent().putExtra("email", "填写/修改")).setup().get();
		type(email, R.id.et_phone_num, "mingri@example.com");
		click(email, R.id.bn_sms_code);
		// An address already bound to an account is refused when the code is requested.
		toast("该邮箱已被绑定");
		type(email, R.id.et_phone_num, "hong@example.org");
		click(email, R.id.bn_sms_code);
		toast("验证码已发送到您的邮箱");
		// Keeps only the digits of the mailed text, which are taken as the code.
		String code = last("mails").optString("content").replaceAll("\\D", "");
		// Picks a code that cannot match. If the code is 482913 the test types 000000, and only a
		// code of 000000 makes it type 111111.
		type(email, R.id.et_sms_code, code.equals("000000") ? "111111" : "000000");
		click(email, R.id.bn_submit);
		toast("验证码不正确");
		type(email, R.id.et_sms_code, code);
		click(email, R.id.bn_submit);
		waitFor(email::isFinishing);
		assertEquals("hong@example.org", shadowOf(email).getResultIntent().getStringExtra("email"));
		assertEquals("hong@example.org", user("2").optString("email_bind"));
	}

	/** A gallery picture is cropped, made round and uploaded as the head image. */
	@Test
	public void headImage() throws Exception {
		logIn("1");
		Activity info = Robolectric.buildActivity(com.zallelin.Individual.SetInformationActivity.class).setup().get();
		waitFor(() -> "mingri".equals(text(info, R.id.tv_username)));
		click(info, R.id.iv_head);
		// The dialog's second option starts the gallery picker.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_text_view_2).performClick();
		Intent gallery = shadowOf(info).getNextStartedActivity();
		File picture = new File(info.getCacheDir(), "picked.png");
		// A 120×120 PNG is written to the cache and returned as the gallery's result with a file
		// URI.
		Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(picture));
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The picked picture starts the cutting screen, which in turn starts the system crop
		// action.
		Activity cut = start(info);
		Intent crop = shadowOf(cut).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop answer carries the bitmap in the data extra. The upload toast is read right
		// after delivery.
		shadowOf(cut).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
		back(info, cut);
		// The stored cover path holds the upload folder and the user id.
		assertTrue(user("1").optString("cover").contains("/Public/uploads/head/1_"));
	}

	/** Change the phone: SMS code to the old number, then to the new one; the chain closes. */
	@Test
	public void changePhone() throws Exception {
		logIn("1");
		Activity info = Robolectric.buildActivity(com.zallelin.Individual.SetInformationActivity.class).setup().get();
		waitFor(() -> "13800138000".equals(text(info, R.id.tv_tel)));
		Activity select = open(info, R.id.ll_tel);
		// The current number is shown with its middle four digits masked.
		assertEquals("138****8000", text(select, R.id.tv_phone_num));
		Activity old = open(select, R.id.ll_mobile_edit);
		click(old, R.id.bn_sms_code);
		toast("提交成功");
		// Types a code that cannot be the one sent, by the same choice as in emailCode.
		type(old, R.id.et_sms_code, "000000".equals(server.lastSmsCode("13800138000")) ? "111111" : "000000");
		click(old, R.id.bn_submit);
		assertEquals("短信验证码不正确", ShadowToast.getTextOfLatestToast());
		type(old, R.id.et_sms_code, server.lastSmsCode("13800138000"));
		// With the right code, the old-number step opens the new-number screen.
		Activity fresh = open(old, R.id.bn_submit);
		type(fresh, R.id.et_phone_num, "13900139000");
		click(fresh, R.id.bn_sms_code);
		toast("提交成功");
		type(fresh, R.id.et_sms_code, server.lastSmsCode("13900139000"));
		click(fresh, R.id.bn_submit);
		// 13900139000 already belongs to an account, so it is refused even with a valid code.
		toast("该手机号已被绑定");
		type(fresh, R.id.et_phone_num, "13700137000");
		click(fresh, R.id.bn_sms_code);
		waitFor(() -> server.lastSmsCode("13700137000") != null);
		type(fresh, R.id.et_sms_code, server.lastSmsCode("13700137000"));
		toast("提交成功");
		type(fresh, R.id.et_phone_num, "13600136000");
		click(fresh, R.id.bn_submit);
		// After the code was sent to 13700137000, swapping the number makes the same code fail.
		assertEquals("短信验证码不正确", ShadowToast.getTextOfLatestToast());
		type(fresh, R.id.et_phone_num, "13700137000");
		click(fresh, R.id.bn_submit);
		waitFor(fresh::isFinishing);
		Activity done = start(fresh);
		assertEquals("13700137000", user("1").optString("phone"));
		click(done, R.id.bn_back_individual);
		// Going back to the profile closes every screen of the chain, and the profile shows the
		// new number.
		assertTrue(select.isFinishing() && old.isFinishing() && done.isFinishing());
		assertEquals("13700137000", text(info, R.id.tv_tel));
	}

	/** The login password can stand in for the old phone's code. */
	@Test
	public void phoneByPassword() throws Exception {
		logIn("1");
		Activity select = Robolectric.buildActivity(com.zallelin.Individual.SetPhoneSelectActivity.class,
				new Intent().putExtra("phone_num", "13800138000")).setup().get();
		Activity password = open(select, R.id.ll_login_password);
		type(password, R.id.et_password, "654321");
		click(password, R.id.bn_submit);
		toast("登录密码不正确");
		type(password, R.id.et_password, "123456");
		click(password, R.id.bn_submit);
		// Peeking leaves the Intent queued so it can be read below.
		waitFor(() -> shadowOf(password).peekNextStartedActivity() != null);
		assertEquals(".Individual.SetPhoneNewActivity",
				shadowOf(password).getNextStartedActivity().getComponent().getShortClassName());
	}
}
