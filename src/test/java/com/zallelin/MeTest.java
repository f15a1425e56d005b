/*
 * Drives the Me tab of the home screen and the screens it opens under Robolectric, against the
 * stub server's store, and checks both what the UI shows and what the store holds afterwards. Each
 * test seeds the store or logs a user in, builds the home activity and clicks an entry. It then
 * starts the activity named by the recorded Intent, using that same Intent, so the extras carry
 * over. Replies land after the click returns, so checks on lists, toasts and store records poll
 * through waitFor instead of asserting at once. The helpers share the main looper and the shadow's
 * queue of started activities, which each read consumes.
 */
package com.zallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.zallelin.Individual.MyIntegralDetailListActivity;
import com.zallelin.Individual.MyVipCodeListActivity;
import com.zallelin.Menu.FunctionHomePageActivity;
import com.zallelin.util.AutoListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.Store;

/** Jobs 31-38: the Me tab and the user's own lists. */
public class MeTest extends AppTest {

	/** The home screen with the Me tab open. */
	private static FunctionHomePageActivity meTab() {
		// setup() runs create, start and resume, so the tab bar exists before the click switches
		// to the Me tab.
		FunctionHomePageActivity home = Robolectric.buildActivity(FunctionHomePageActivity.class).setup().get();
		click(home, R.id.ll_individual);
		return home;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs the work the click posted, such as tab switches and toasts, so the caller inspects
		// the state after the click rather than before it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent next(Activity a) {
		// Robolectric pops the Intent off the queue, so each started activity can be read once.
		// After one click, a second call returns null.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String nextClass(Activity a) {
		Intent i = next(a);
		// Null when nothing was started, so callers can compare it with a class name without a
		// null check.
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Clicks the view and starts the screen it asks for, with the Intent it built. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity a, int id) throws Exception {
		// Throws a NullPointerException below if the click started nothing.
		click(a, id);
		Intent i = next(a);
		// The recorded Intent is passed on so extras such as entity_id reach the new screen. The
		// cast is unchecked because the class is only known by name at run time.
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	/** Waits until the list shows n data rows (an AutoListView adds a header and a footer). */
	private static ListAdapter rows(AdapterView<?> list, int n) {
		// An AutoListView's adapter counts one header and one footer, so the first data row sits
		// at position 1. For example, n = 1 waits for a count of 3. Plain grids and lists get no
		// offset and start at 0.
		int extra = list instanceof AutoListView ? 2 : 0;
		waitFor(() -> list.getAdapter().getCount() == n + extra);
		return (ListAdapter) list.getAdapter();
	}

	private static String text(View v, int id) {
		// Throws a ClassCastException if the id is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void toast(String s) {
		try {
			// Polls until the latest toast matches.
			waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// When polling gives up, this repeats the check as assertEquals, so the failure shows
			// the expected and the actual text.
			assertEquals(s, ShadowToast.getTextOfLatestToast());
		}
	}

	private static String login(String key) {
		// Reads the prefs the app saves its login in. A missing key yields "", so a cleared login
		// compares equal to "".
		return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).getString(key, "");
	}

	/** A screen's private field (the popups the app keeps there). */
	private static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the runtime class, not its superclasses, so the field
			// must be declared on the concrete screen.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// Reflection failures fail the test with the cause attached.
			throw new AssertionError(e);
		}
	}

	/** Logged out the tab offers login and register, and the entries ask for a login. */
	@Test
	public void meTabLoggedOut() {
		// commit() writes synchronously, so the tab built next sees no saved login.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().commit();
		FunctionHomePageActivity home = meTab();
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_not_login).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.ll_already_login).getVisibility());
		click(home, R.id.ll_message);
		// A logged-out tap only toasts and starts nothing, which the null check below confirms.
		assertEquals("登录后才能查看'消息'", ShadowToast.getTextOfLatestToast());
		assertNull(next(home));
		click(home, R.id.bt_enter);
		// nextClass consumes this Intent, so the register check sees only its own.
		assertEquals("com.zallelin.LoginRegistration.EnterActivity", nextClass(home));
		click(home, R.id.bt_register);
		assertEquals("com.zallelin.LoginRegistration.RegisterActivity", nextClass(home));
	}

	/** Logged in: user info, level bar, unread badge, every entry, then logout from the settings. */
	@Test
	public void meTabLoggedInAndLogout() throws Exception {
		logIn("1");
		// Counts user 1's unread messages in the store before the tab loads; this is the number
		// the badge must show.
		int unread = server.store().all("messages", "is_read", "0").stream()
				.filter(m -> "1".equals(m.optString("user_id"))).toArray().length;
		FunctionHomePageActivity home = meTab();
		// The username appearing means the user info reply has been applied.
		waitFor(() -> "mingri".equals(text(home, R.id.tv_username)));
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_already_login).getVisibility());
		int credits = Integer.parseInt(text(home, R.id.tv_current_value));
		// Integer division, as the app is expected to do it. For example, 37 of 200 gives 37000 /
		// 200 = 185, and 1 of 3 gives 333.
		assertEquals(credits * 1000 / Integer.parseInt(text(home, R.id.tv_total_value)),
				((ProgressBar) home.findViewById(R.id.pb_growth_value)).getProgress());
		// The badge has no id here, so it is reached as the second child of the message entry's
		// parent.
		TextView badge = (TextView) ((android.view.ViewGroup) home.findViewById(R.id.ll_msg).getParent()).getChildAt(1);
		assertEquals(String.valueOf(unread), badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The default head image, created from its resource before any avatar is loaded.
		assertEquals(R.drawable.mannan, shadowOf(((ImageView) home.findViewById(R.id.iv_my_top_head)).getDrawable()).getCreatedFromResId());
		waitFor(() -> { // Volley's ImageLoader hands its images over 100 ms late
			// Each poll moves the clock 100 ms, so delayed posts get their turn to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return ((ImageView) home.findViewById(R.id.iv_vip_level)).getDrawable() != null;
		});
		// Parallel to screens: the entry at each index must open the screen at the same index, so
		// an added entry needs both arrays changed.
		int[] ids = { R.id.ll_message, R.id.ll_integral, R.id.ll_sign, R.id.ll_learning, R.id.ll_my_collect, R.id.ll_vip,
				R.id.studycode, R.id.ll_my_download, R.id.ll_ecodes, R.id.ll_my_honour, R.id.ll_help };
		String[] screens = { "Individual.MyMessageActivity", "Individual.MyIntegralActivity", "Individual.MySignActivity",
				"Individual.MyCourseActivity", "Community.MyCommunityActivity", "Individual.MyVipActivity",
				"Individual.MyStudyCodeListActivity", "Individual.MyDownloadActivity", "Individual.MyECodeListActivity",
				"Individual.MyHonorActivity", "Individual.MyHelpActivity" };
		for (int i = 0; i < ids.length; i++) {
			click(home, ids[i]);
			// nextClass consumes each Intent, so every iteration sees only its own click's start.
			assertEquals("com.zallelin." + screens[i], nextClass(home));
		}
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		// The platform is used before logging out, so the end of the test can check that logout
		// leaves its stored user id null.
		qq.showUser(null);
		click(home, R.id.img_set);
		Intent set = next(home);
		assertEquals("com.zallelin.Individual.MySetActivity", set.getComponent().getClassName());
		// Hands result code 203 to the home screen, as if the settings screen had returned it. The
		// checks below show that this code logs out: the prefs are cleared, the platform user is
		// gone and the server marks the user offline.
		shadowOf(home).receiveResult(set, 203, new Intent());
		waitFor(() -> home.findViewById(R.id.ll_not_login).getVisibility() == View.VISIBLE);
		assertEquals("", login("user_id"));
		assertEquals("", login("tel_code"));
		assertNull(qq.getDb().getUserId());
		assertEquals("0", server.store().user("1").optString("online"));
	}

	/** A screen that finds the account signed in on another device logs the Me tab out. */
	@Test
	public void loggedInElsewhere() throws Exception {
		logIn("1");
		FunctionHomePageActivity home = meTab();
		waitFor(() -> "mingri".equals(text(home, R.id.tv_username)));
		// The server now holds a different device code from the one saved in the login prefs.
		server.store().user("1").put("tel_code", "another-device");
		// The credits screen's request meets the mismatch. The screen it returns is not needed.
		open(home, R.id.ll_integral);
		toast("您的账号已经在其它终端登录，请重新登录");
		waitFor(() -> home.findViewById(R.id.ll_not_login).getVisibility() == View.VISIBLE);
		assertEquals("", login("user_id"));
	}

	/** My courses: learning, finished, favourites (cancel on long press), recently viewed. */
	@Test
	public void myCourses() throws Exception {
		logIn("1");
		// A second favourite, so the favourites page starts with two rows.
		server.store().add("collect_courses", Store.obj("user_id", "1", "course_id", "116", "addtime", Store.now()));
		Activity a = open(meTab(), R.id.ll_learning);
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp_my_course);
		FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
		AdapterView<?> learning = (AdapterView<?>) pages.getItem(0).getView().findViewById(R.id.listView);
		assertEquals("Java从入门到精通", ((java.util.Map<?, ?>) rows(learning, 1).getItem(1)).get("title"));
		// Position 1 is the first data row, after the header.
		learning.performItemClick(null, 1, 1);
		Intent course = next(a);
		assertEquals("com.zallelin.Course.CourseSystemActivity", course.getComponent().getClassName());
		// The row opens the course system screen for course 115.
		assertEquals("115", course.getStringExtra("entity_id"));
		// Each label tap moves the pager to that label's page before its list is read.
		a.findViewById(R.id.tv_label2).performClick();
		AdapterView<?> finished = (AdapterView<?>) pages.getItem(1).getView().findViewById(R.id.listView);
		assertEquals("PHP实战：留言板", ((java.util.Map<?, ?>) rows(finished, 1).getItem(1)).get("title"));
		a.findViewById(R.id.tv_label3).performClick();
		AdapterView<?> favs = (AdapterView<?>) pages.getItem(2).getView().findViewById(R.id.listView);
		assertEquals("Android开发入门", ((java.util.Map<?, ?>) rows(favs, 2).getItem(1)).get("title"));
		// A long press on the first favourite, then the dialog's positive button, cancels it, so
		// the list goes from 2 rows to 1.
		favs.getOnItemLongClickListener().onItemLongClick(favs, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.bn_positive).performClick();
		toast("取消收藏成功");
		rows(favs, 1);
		a.findViewById(R.id.tv_label4).performClick();
		AdapterView<?> latest = (AdapterView<?>) pages.getItem(3).getView().findViewById(R.id.listView);
		// Recently viewed holds three rows; the first opens the player on 5002.
		rows(latest, 3);
		latest.performItemClick(null, 1, 1);
		Intent video = next(a);
		assertEquals("com.zallelin.VideoMedia.VideoMediaPlayPage", video.getComponent().getClassName());
		assertEquals("5002", video.getStringExtra("entity_id"));
	}

	/** Messages: the unread mark, the detail (link, linked post, marked read), mark read and delete from the list. */
	@Test
	public void messages() throws Exception {
		logIn("2");
		Store db = server.store();
		// 9201 is newer and has a linked post and a URL; 9202 is older and has neither. Both start
		// unread.
		db.add("messages", Store.obj("entity_id", "9201", "user_id", "2", "title", "回复提醒", "content", "有人回复了你",
				"addtime", "2030-01-02 08:00:00", "is_read", "0", "post_id", "25841", "url", "http://127.0.0.1/a.html"));
		db.add("messages", Store.obj("entity_id", "9202", "user_id", "2", "title", "系统通知", "content", "维护通知",
				"addtime", "2030-01-01 08:00:00", "is_read", "0"));
		Activity list = open(meTab(), R.id.ll_message);
		AdapterView<?> lv = (AdapterView<?>) list.findViewById(R.id.listView);
		rows(lv, 2);
		// Rendering the first data row shows its unread mark.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_is_read).getVisibility());
		lv.performItemClick(null, 1, 1);
		Intent toDetail = next(list);
		// asSubclass checks the class at run time instead of using an unchecked cast.
		Activity detail = Robolectric.buildActivity(Class.forName(toDetail.getComponent().getClassName())
				.asSubclass(Activity.class), toDetail).setup().get();
		// Opening the detail alone sets is_read on the server.
		waitFor(() -> "1".equals(db.find("messages", "entity_id", "9201").optString("is_read")));
		assertEquals("回复提醒", text(detail, R.id.tv_title));
		// The URL row shows because this message has a url.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_url).getVisibility());
		click(detail, R.id.tv_content);
		Intent post = next(detail);
		assertEquals("com.zallelin.Community.PostDetailActivity", post.getComponent().getClassName());
		// The linked post opens with the message's post_id as its entity_id.
		assertEquals("25841", post.getStringExtra("entity_id"));
		click(detail, R.id.iv_back);
		assertEquals("1", shadowOf(detail).getResultIntent().getStringExtra("is_read"));
		// Activities built separately are not linked, so the detail's result is handed to the list
		// by hand. The list then sets the row's "new" flag to "0".
		shadowOf(list).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		waitFor(() -> "0".equals(((java.util.Map<?, ?>) lv.getAdapter().getItem(1)).get("new")));
		// Position 2 is the second data row, message 9202. Its popup is kept in the list's
		// showWindow field.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
		View popup = ((PopupWindow) field(list, "showWindow")).getContentView();
		popup.findViewById(R.id.ll_flag_have_read).performClick();
		toast("标为已读成功");
		assertEquals("1", db.find("messages", "entity_id", "9202").optString("is_read"));
		waitFor(() -> "0".equals(((java.util.Map<?, ?>) lv.getAdapter().getItem(2)).get("new")));
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
		// Once the row is read, a new long press hides the mark-read entry.
		assertEquals(View.GONE, popup.findViewById(R.id.ll_flag_have_read).getVisibility());
		popup.findViewById(R.id.ll_remove).performClick();
		toast("删除成功");
		rows(lv, 1);
		// Deleting removes both the row and the store record.
		assertNull(db.find("messages", "entity_id", "9202"));
	}

	/** Credits: totals and rank, the credit log, the description, the ranking with the user's own row marked. */
	@Test
	public void credits() throws Exception {
		logIn("1");
		JSONObject me = server.store().user("1");
		Activity a = open(meTab(), R.id.ll_integral);
		// The rank label gains its fixed prefix only once the reply is shown.
		waitFor(() -> text(a, R.id.tv_rank).startsWith("第"));
		assertEquals(me.optString("credits"), text(a, R.id.tv_total));
		assertEquals(me.optString("available_credit"), text(a, R.id.tv_can_change));
		// Exchanged credits are the total minus those still available. For example, 120 total and
		// 80 available shows 40.
		assertEquals(String.valueOf(me.optInt("credits") - me.optInt("available_credit")), text(a, R.id.tv_finish_change));
		Activity log = open(a, R.id.ll_detail);
		AdapterView<?> lv = (AdapterView<?>) log.findViewById(R.id.listView);
		// The first page holds at most 10 rows: 14 logs give 10, and 3 give 3.
		int n = Math.min(10, server.store().all("credit_logs", "user_id", "1").size());
		View row = rows(lv, n).getView(1, null, lv);
		// Each amount carries its sign.
		assertTrue(text(row, R.id.tv_credit).matches("[+-]\\d+"));
		Activity description = open(a, R.id.ll_description);
		click(description, R.id.iv_back);
		// The back button finishes the description screen.
		assertTrue(description.isFinishing());
		Activity ranking = open(a, R.id.ll_ranking_list);
		AdapterView<?> rank = (AdapterView<?>) ranking.findViewById(R.id.lv_ranking);
		// The ranking is not an AutoListView, so it has no header offset and holds one row per
		// user in the store.
		ListAdapter ad = rows(rank, server.store().all("users").size());
		for (int i = 0; i < ad.getCount(); i++) {
			boolean mine = "mingri".equals(((java.util.Map<?, ?>) ad.getItem(i)).get("username"));
			// Only the logged-in user's row has a background behind its rank.
			assertEquals(mine, ad.getView(i, null, rank).findViewById(R.id.tv_ranking).getBackground() != null);
		}
	}

	/** Jobs 32-34: the paged lists load 10 rows, then the next 10 when scrolled to the end. */
	@Test
	public void pagedListLoadsMore() throws Exception {
		// A fresh user with exactly 12 logs, dated 04-10 to 04-21, so the page split is known.
		server.store().add("users", Store.obj("user_id", "9104", "username", "me1page"));
		for (int i = 10; i < 22; i++) {
			server.store().add("credit_logs", Store.obj("user_id", "9104", "credit", "+1", "content", "观看视频", "addtime", "2017-04-" + i));
		}
		logIn("9104");
		Activity a = Robolectric.buildActivity(MyIntegralDetailListActivity.class).setup().get();
		AdapterView<?> lv = (AdapterView<?>) a.findViewById(R.id.listView);
		// Newest first: the first page shows 04-21 down to 04-12.
		assertEquals("2017-04-21", ((java.util.Map<?, ?>) rows(lv, 10).getItem(1)).get("addtime"));
		((AutoListView.OnLoadListener) a).onLoad();
		// 10 + 2 rows. The oldest, 04-10, is last, at position 12.
		assertEquals("2017-04-10", ((java.util.Map<?, ?>) rows(lv, 12).getItem(12)).get("addtime"));
	}

	/** Daily sign-in: the words are checked, the server adds the credit once a day. */
	@Test
	public void signIn() throws Exception {
		// Starts at 0 credits, so the single +5 can be checked exactly.
		server.store().add("users", Store.obj("user_id", "9102", "username", "me1sign", "credits", "0", "available_credit", "0"));
		logIn("9102");
		Activity a = open(meTab(), R.id.ll_sign);
		// The button text shows that today is not signed yet.
		waitFor(() -> "点击签到".equals(text(a, R.id.bn_submit)));
		// Parallel to toasts: empty words and 16 characters are refused, since the limit is 15,
		// and the third set signs in.
		String[] words = { "", "一二三四五六七八九十一二三四五六", "今天学会了Java" };
		String[] toasts = { "请填写最想说的内容", "最想说的内容字数上限为15个字", "签到成功，学分+5" };
		for (int i = 0; i < words.length; i++) {
			Thread.sleep(2100); // Utils.isFastDoubleClick drops taps less than 2 s apart
			type(a, R.id.et_content, words[i]);
			click(a, R.id.bn_submit);
			toast(toasts[i]);
		}
		// Only the accepted sign-in added credit.
		assertEquals(5, server.store().user("9102").optInt("credits"));
		Thread.sleep(2100);
		click(a, R.id.bn_submit);
		toast("今天已经签到过了");
		// A second sign-in on the same day adds nothing.
		assertEquals(5, server.store().user("9102").optInt("credits"));
		Activity again = open(meTab(), R.id.ll_sign);
		waitFor(() -> "已签到".equals(text(again, R.id.bn_submit)));
		// Reopening shows the signed state and the saved words.
		assertEquals("今天学会了Java", text(again, R.id.et_content));
		click(again, R.id.ll_explain);
		assertEquals("com.zallelin.Individual.MyIntegralDescriptionActivity", nextClass(again));
	}

	/** My honours, then the honour centre with each honour's requirements. */
	@Test
	public void honours() throws Exception {
		logIn("1");
		Activity a = open(meTab(), R.id.ll_my_honour);
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gv_grid_view);
		// A grid has no header, so position 0 is the first honour.
		assertEquals("2017-02-01", text(rows(grid, 1).getView(0, null, grid), R.id.tv_add_time));
		Activity center = open(a, R.id.bn_my_honor_center);
		AdapterView<?> all = (AdapterView<?>) center.findViewById(R.id.gv_grid_view);
		View star = rows(all, 2).getView(1, null, all);
		// The second honour lists three entries in each requirement row.
		assertEquals(3, ((android.view.ViewGroup) star.findViewById(R.id.ll_row2)).getChildCount());
		assertEquals(3, ((android.view.ViewGroup) star.findViewById(R.id.ll_row3)).getChildCount());
		click(center, R.id.bn_my_honor);
		// This button finishes the honour centre.
		assertTrue(center.isFinishing());
	}

	/** My e-codes: open by type, note, delete one, select all and delete. */
	@Test
	public void myEcodes() throws Exception {
		logIn("1");
		String[] ids = { "701", "702", "704", "703" };
		for (int i = 0; i < ids.length; i++) {
			// Four collects for user 1, with dates on 2030-01-01 to 04.
			server.store().add("ecode_collects", Store.obj("user_id", "1", "resource_id", ids[i], "addtime", "2030-01-0" + (i + 1)));
		}
		Activity a = open(meTab(), R.id.ll_ecodes);
		AdapterView<?> lv = (AdapterView<?>) a.findViewById(R.id.listView);
		ListAdapter ad = rows(lv, 4);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_alldel).getVisibility());
		// What each row launches: two web screens, one implicit ACTION_VIEW Intent and the e-code
		// player.
		String[] opens = { "com.zallelin.Home.UrlWebActivity", "com.zallelin.Home.UrlWebActivity", Intent.ACTION_VIEW,
				"com.zallelin.VideoMedia.ECodeMediaPlayPage" };
		for (int i = 0; i < opens.length; i++) {
			lv.performItemClick(null, i + 1, i + 1);
			// peek waits without consuming; next() then takes the Intent.
			waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
			Intent in = next(a);
			// An implicit Intent has no component, so its action is compared instead.
			assertEquals(opens[i], in.getComponent() == null ? in.getAction() : in.getComponent().getClassName());
		}
		ad.getView(1, null, lv).findViewById(R.id.iv_note).performClick();
		// The note popup is created on the tap and kept in the screen's sharePopupWindow field.
		waitFor(() -> field(a, "sharePopupWindow") != null);
		View note = ((PopupWindow) field(a, "sharePopupWindow")).getContentView();
		((EditText) note.findViewById(R.id.et_beizhu)).setText("先看第1章");
		note.findViewById(R.id.bt_comment).performClick();
		toast("笔记保存成功");
		// Saving a note sets the row's is_note flag to "1".
		waitFor(() -> "1".equals(((java.util.Map<?, ?>) ad.getItem(1)).get("is_note")));
		ad.getView(2, null, lv).findViewById(R.id.iv_del).performClick();
		// Confirming the dialog cancels one collect, so 4 rows become 3.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("已取消收藏");
		rows(lv, 3);
		((CheckBox) a.findViewById(R.id.checkall)).setChecked(true);
		click(a, R.id.tv_del);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("取消收藏成功");
		rows(lv, 0);
		// Select all plus delete empties both the list and user 1's records in the store.
		assertTrue(server.store().all("ecode_collects", "user_id", "1").isEmpty());
	}

	/** Study codes: an empty, unknown or used code is refused; an activated one lists its book, which opens. */
	@Test
	public void studyCodes() throws Exception {
		logIn("1");
		// An unused code for book 2. had counts the codes user 1 already holds, so the list should
		// grow to had + 1.
		server.store().add("study_codes", Store.obj("studyCode", "ME1STUDY01", "book_id", "2", "user_id", "", "addtime", ""));
		int had = server.store().all("study_codes", "user_id", "1").size();
		Activity a = open(meTab(), R.id.studycode);
		AdapterView<?> lv = (AdapterView<?>) a.findViewById(R.id.listView);
		String[] codes = { "", "NOSUCHCODE", "ME1STUDY01", "ME1STUDY01" };
		// Parallel to codes: empty, unknown, valid, then the same code again, now used.
		String[] toasts = { "请输入学习码", "学习码不存在", "激活成功", "学习码已被使用" };
		for (int i = 0; i < codes.length; i++) {
			type(a, R.id.et_edit_content, codes[i]);
			click(a, R.id.btn_submit);
			toast(toasts[i]);
		}
		ListAdapter ad = rows(lv, had + 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_studyname).getVisibility());
		// Row order is not fixed, so every data position is scanned for the activated code.
		for (int i = 1; i <= had + 1; i++) {
			if ("ME1STUDY01".equals(((java.util.Map<?, ?>) ad.getItem(i)).get("studyCode"))) {
				assertEquals(server.store().find("books", "book_id", "2").optString("book_name"),
						text(ad.getView(i, null, lv), R.id.tv_bookname));
				lv.performItemClick(null, i, i);
			}
		}
		// Only that one row was clicked, so this Intent opens the reader on book 2.
		Intent book = next(a);
		assertEquals("com.zallelin.Resource.ReadSystemActivity", book.getComponent().getClassName());
		assertEquals("2", book.getStringExtra("book_id"));
	}

	/** VIP codes (from the manifest entry): redeem one, a used one is refused, another device is logged out. */
	@Test
	public void vipCodes() throws Exception {
		// A fresh user at VIP level 0, so the raise to 2 can be seen.
		server.store().add("users", Store.obj("user_id", "9103", "username", "me1vip", "credits", "0", "new_vip_level", "0"));
		server.store().add("vip_codes", Store.obj("code", "ME1VIP0001", "type", "V2", "days", "30", "user_id", "", "endTime", ""));
		logIn("9103");
		Activity a = Robolectric.buildActivity(MyVipCodeListActivity.class).setup().get();
		AdapterView<?> lv = (AdapterView<?>) a.findViewById(R.id.listView);
		String[] toasts = { "会员码激活成功", "会员码已被使用" };
		// The same code twice: the first try redeems it and the second is refused.
		for (String t : toasts) {
			type(a, R.id.et_edit_content, "ME1VIP0001");
			click(a, R.id.btn_submit);
			toast(t);
		}
		assertEquals("V2", text(rows(lv, 1).getView(1, null, lv), R.id.tv_bookname));
		assertEquals("2", server.store().user("9103").optString("new_vip_level"));
		// With the server's device code changed, the next submit is told the account is in use
		// elsewhere and the screen finishes.
		server.store().user("9103").put("tel_code", "another-device");
		click(a, R.id.btn_submit);
		toast("您的账号已经在其它终端登录，请重新登录");
		assertTrue(a.isFinishing());
	}
}
