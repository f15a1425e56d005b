/*
 * Drives the home tab and the screens it opens under Robolectric against the stub server, checking
 * list contents, the screen and entity_id each tap starts, paging, the batch change and the
 * category switch. Small helpers read an AdapterView's count or a row's map value, perform a click
 * and return the next started Intent. That intent is then either checked for its target and
 * entity_id, or used to build the target activity so a test can go on from there. Tests that add
 * rows to the server store remove them in finally blocks, so later tests see the seeded data.
 */
package com.zallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallelin.Community.PostDetailActivity;
import com.zallelin.Course.CourseSystemActivity;
import com.zallelin.DB.SearchKeywordDao;
import com.zallelin.Home.AchievementRankingActivity;
import com.zallelin.Home.ReadingListActivity;
import com.zallelin.Home.SearchActivity;
import com.zallelin.Home.SearchKeywordBean;
import com.zallelin.Home.SiegeCollectionActivity;
import com.zallelin.Home.StarLecturerActivity;
import com.zallelin.Menu.FunctionHomePageActivity;
import com.zallelin.VideoMedia.VideoMediaPlayPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import stubserver.Store;

/** Jobs 2 and 4-8: the home tab and the screens it opens. */
public class HomeTest extends AppTest {

	/**
	 * Builds the home activity through create, start and resume; its lists fill only as replies
	 * arrive, so callers wait before reading them.
	 */
	private static FunctionHomePageActivity home() {
		return Robolectric.buildActivity(FunctionHomePageActivity.class).setup().get();
	}

	/**
	 * The view with this id must be an AdapterView with an adapter set; otherwise the cast or the
	 * getCount call fails.
	 */
	private static int count(Activity a, int id) {
		return ((AdapterView<?>) a.findViewById(id)).getAdapter().getCount();
	}

	/**
	 * Each row item must be a Map of strings, as these lists are filled; an item of another type
	 * throws ClassCastException, and a missing key gives null.
	 */
	@SuppressWarnings("unchecked")
	private static String item(Activity a, int id, int position, String key) {
		return ((Map<String, String>) ((AdapterView<?>) a.findViewById(id)).getAdapter().getItem(position)).get(key);
	}

	/** Clicks item position of the list and returns the screen it started. */
	private static Intent clickItem(Activity a, int id, int position) {
		((AdapterView<?>) a.findViewById(id)).performItemClick(null, position, position);
		// The row view passed is null and the id equals the position; this returns null when the
		// click started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent click(Activity a, View v) {
		v.performClick();
		// Idles the main looper after the click so work the click posted runs before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Passing null for entityId checks that no entity_id extra was set, as for the carousel page
	 * that opens the reading list.
	 */
	private static void opens(Intent i, Class<?> c, String entityId) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		assertEquals(entityId, i.getStringExtra("entity_id"));
	}

	private static <T extends Activity> T open(Intent i, Class<T> c) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		// Building with the intent lets the new screen read the extras it was started with.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@Test
	public void homeTabListsOpenTheirItemsChangeBatchAndSwitchCategory() throws Exception {
		// Signs in as user 1 before building the home screen; the device check later in this test
		// is made against this user.
		logIn("1");
		FunctionHomePageActivity home = home();
		// Waits for each list the home tab loads: 2 grid items, 4 hot and 4 new courses, 3 hot
		// posts and at least one preference row.
		waitFor(() -> count(home, R.id.gv_gridView) == 2 && count(home, R.id.lv_explosive) == 4
				&& count(home, R.id.lv_newClass) == 4 && count(home, R.id.lv_hotpost) == 3 && count(home, R.id.lv_dcourse) > 0);
		assertEquals("我的偏好", ((TextView) home.findViewById(R.id.tv_dcourses)).getText().toString());
		assertEquals(2, count(home, R.id.lv_dcourse)); // user 1 prefers Java and Android

		// Each tap must start the named screen with the row's entity_id; for example, the grid's
		// first item starts the course system for course 115.
		opens(clickItem(home, R.id.gv_gridView, 0), CourseSystemActivity.class, "115");
		opens(clickItem(home, R.id.lv_explosive, 0), VideoMediaPlayPage.class, "5007");
		opens(clickItem(home, R.id.lv_newClass, 3), VideoMediaPlayPage.class, "5004");
		opens(clickItem(home, R.id.lv_dcourse, 1), VideoMediaPlayPage.class, "116");
		opens(clickItem(home, R.id.lv_hotpost, 0), PostDetailActivity.class, "25840");
		opens(click(home, home.findViewById(R.id.iv_banner)), CourseSystemActivity.class, "115");
		ViewPager carousel = (ViewPager) home.findViewById(R.id.viewPager);
		assertEquals(5, carousel.getAdapter().getCount()); // 3 images, with a copy at each end
		// Two seconds of looper time let the carousel's timer step once, from index 1 (the first
		// image after the leading copy) to index 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, carousel.getCurrentItem()); // the wheel moved on from the first image
		carousel.setCurrentItem(1);
		// Back on index 1, a tap on the pager's child 0 opens the reading list with no entity_id.
		opens(click(home, carousel.getChildAt(0)), ReadingListActivity.class, null);

		// "change batch" sends the ids shown and gets the posts not shown first
		JSONObject extra = server.store().add("posts", Store.obj("entity_id", "25899", "forum_id", "17",
				"title", "换一批的新帖", "hot", "1", "view_num", "1"));
		// The added post is removed even if the wait fails, so other tests still see three hot
		// posts.
		try {
			home.findViewById(R.id.ll_hyh).performClick();
			waitFor(() -> "换一批的新帖".equals(item(home, R.id.lv_hotpost, 0, "title")));
			// Forum 17 of the new post is shown by its forum name, not by its id.
			assertEquals("攻城宝典", item(home, R.id.lv_hotpost, 0, "forum"));
		} finally {
			server.store().remove("posts", extra);
		}

		// the category switch lists the categories, checks the device, then shows that category
		home.findViewById(R.id.tv_dcourse).performClick();
		// popup() ignores popups without the category list, so this waits for the category popup
		// itself rather than an update prompt.
		waitFor(() -> popup() != null);
		((ListView) popup().getContentView().findViewById(R.id.lv_ranking_classify)).performItemClick(null, 5, 5);
		waitFor(() -> "Android".equals(((TextView) home.findViewById(R.id.tv_dcourses)).getText().toString())
				&& count(home, R.id.lv_dcourse) == 1);
		assertEquals("116", item(home, R.id.lv_dcourse, 0, "entity_id"));

		// signed in elsewhere since: the switch is refused
		server.store().user("1").put("tel_code", "another-device");
		home.findViewById(R.id.tv_dcourse).performClick(); // categories already loaded: at once
		((ListView) popup().getContentView().findViewById(R.id.lv_ranking_classify)).performItemClick(null, 0, 0);
		// The refusal shows only as a toast; the list keeps course 116 from the Android category.
		waitFor(() -> "您的账号已经在其它终端登录，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("116", item(home, R.id.lv_dcourse, 0, "entity_id"));
	}

	/** The category popup (the update prompt is a popup too). */
	private static PopupWindow popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Only the latest popup is looked at; this returns null when it is hidden or lacks the
		// category list view.
		return p != null && p.isShowing() && p.getContentView().findViewById(R.id.lv_ranking_classify) != null ? p : null;
	}

	@Test
	public void searchPagesResultsKeepsKeywordsAndOpensVideo() throws Exception {
		// eight more Java videos, so that the results take two pages of ten
		JSONArray catalogs = server.store().find("courses", "entity_id", "115").getJSONArray("catalogs");
		JSONArray more = new JSONArray();
		// Adds videos 591 to 598; with the existing matches, page one holds 10 and page two 2
		// more, giving 14 rows with header and footer.
		for (int i = 1; i <= 8; i++) {
			more.put(Store.obj("entity_id", "59" + i, "title", "Java练习" + i, "class_hour", "05:00",
					"cover", server.baseUrl() + "Public/uploads/cover/v59.png", "study_num", "1", "sztype", "0"));
		}
		catalogs.put(Store.obj("entity_id", "1099", "catalog_name", "练习", "video", more));
		try {
			FunctionHomePageActivity home = home();
			SearchActivity search = open(click(home, home.findViewById(R.id.iv_queryFunction)), SearchActivity.class);
			search.findViewById(R.id.bn_search).performClick();
			// An empty keyword is refused with a toast and no result list.
			assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

			((EditText) search.findViewById(R.id.et_keyword)).setText("java");
			search.findViewById(R.id.bn_search).performClick();
			ListView results = (ListView) search.findViewById(R.id.listView);
			waitFor(() -> results.getAdapter().getCount() == 12); // 10 videos, the header and the footer
			// Once results show, the keyword history panel is hidden.
			assertEquals(View.GONE, search.findViewById(R.id.ll_search_history).getVisibility());
			search.onLoad(); // scrolled to the end: page 2
			waitFor(() -> results.getAdapter().getCount() == 14);
			// Position 1 is the first video, since position 0 is the header.
			opens(clickItem(search, R.id.listView, 1), VideoMediaPlayPage.class, "5001");
		} finally {
			// Drops the appended catalog so course 115 lists only its seeded catalogs again.
			catalogs.remove(catalogs.length() - 1);
		}

		// A fresh search screen shows the keyword saved by the search above as its only history
		// entry.
		SearchActivity again = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class), SearchActivity.class);
		assertEquals(1, count(again, R.id.gv_gridView));
		assertEquals("java", ((SearchKeywordBean) ((AdapterView<?>) again.findViewById(R.id.gv_gridView))
				.getAdapter().getItem(0)).getKeyword());
		// Clear empties the history grid at once, with no wait before the check.
		again.findViewById(R.id.bn_clear).performClick();
		assertEquals(0, count(again, R.id.gv_gridView));
	}

	@Test
	public void keywordHistoryKeepsNineNewestDistinct() {
		// Ten inserts of k1 to k10 leave nine rows, newest first, and the oldest, k1, is no longer
		// found.
		SearchKeywordDao dao = new SearchKeywordDao(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= 10; i++) {
			SearchKeywordBean b = new SearchKeywordBean();
			b.setKeyword("k" + i);
			dao.insert(b);
		}
		ArrayList<SearchKeywordBean> recent = dao.querySearch();
		assertEquals(9, recent.size());
		assertEquals("k10", recent.get(0).getKeyword());
		SearchKeywordBean old = new SearchKeywordBean();
		old.setKeyword("k1");
		assertEquals(0, dao.querySearchByCondition(old).size());
		dao.close();
	}

	@Test
	public void achievementRankingListsUsersByCreditsWithMedalsOnTopThree() {
		// Adds users 3 and 4 with zero credits, so the ranking has four rows.
		for (String id : new String[] {"3", "4"}) {
			server.store().add("users", Store.obj("user_id", id, "username", "user" + id, "cover", "", "credits", "0"));
		}
		FunctionHomePageActivity home = home();
		Activity ranking = open(click(home, home.findViewById(R.id.ll_achievementaanking)), AchievementRankingActivity.class);
		waitFor(() -> count(ranking, R.id.lv_ranking) == 4);
		assertEquals("mingri", item(ranking, R.id.lv_ranking, 0, "username"));
		// The user with the most credits comes first and carries a level name; ranks are held as
		// strings.
		assertEquals("小有所成", item(ranking, R.id.lv_ranking, 0, "credits_level"));
		assertEquals("2", item(ranking, R.id.lv_ranking, 1, "rank"));
		// a row view that showed rank 4, reused for rank 1, shows the medal alone
		ListView list = (ListView) ranking.findViewById(R.id.lv_ranking);
		// Rank 4 shows its number; rebinding the same view for row 0 must clear that text, or the
		// medal row would keep "4".
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("4", ((TextView) row.findViewById(R.id.tv_ranking)).getText().toString());
		list.getAdapter().getView(0, row, list);
		assertEquals("", ((TextView) row.findViewById(R.id.tv_ranking)).getText().toString());
	}

	@Test
	public void starLecturersListed() {
		FunctionHomePageActivity home = home();
		Activity stars = open(click(home, home.findViewById(R.id.ll_starlecturer)), StarLecturerActivity.class);
		// Three lecturers are listed; the first carries its level title.
		waitFor(() -> count(stars, R.id.lv_ranking) == 3);
		assertEquals("金牌讲师", item(stars, R.id.lv_ranking, 0, "teacher_level"));
	}

	@Test
	public void bookCollectionPairsBooksKeepsOddLastAndOpensPurchaseLink() {
		FunctionHomePageActivity home = home();
		Activity books = open(click(home, home.findViewById(R.id.ll_siegecollection)), SiegeCollectionActivity.class);
		// The books are paired two per row; the second row holds the odd last book and hides the
		// container of its empty second slot.
		waitFor(() -> count(books, R.id.lv_ranking) == 2);
		ListView list = (ListView) books.findViewById(R.id.lv_ranking);
		View last = list.getAdapter().getView(1, null, list);
		assertEquals("PHP从入门到精通", ((TextView) last.findViewById(R.id.tv_bookname1)).getText().toString());
		assertEquals(View.INVISIBLE, ((View) last.findViewById(R.id.tv_bookname2).getParent()).getVisibility());
		// The first slot's detail button opens the book's purchase page as an ACTION_VIEW intent
		// on book/3.html under the server's base url.
		Intent shop = click(books, last.findViewById(R.id.iv_ckxq1));
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals(server.baseUrl() + "book/3.html", shop.getDataString());
	}

	@Test
	public void readingListFromLimitedToday() {
		FunctionHomePageActivity home = home();
		Activity reading = open(click(home, home.findViewById(R.id.ll_limitedtoday)), ReadingListActivity.class);
		waitFor(() -> count(reading, R.id.lv_ranking) == 3);
		assertEquals("Java从入门到精通（第4版）", item(reading, R.id.lv_ranking, 0, "bookname"));
		ListView list = (ListView) reading.findViewById(R.id.lv_ranking);
		// The purchase button of row 0's first book opens that book's page, book/1.html.
		Intent shop = click(reading, list.getAdapter().getView(0, null, list).findViewById(R.id.bt_purchase_url1));
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertTrue(shop.getDataString().endsWith("book/1.html"));
	}
}
