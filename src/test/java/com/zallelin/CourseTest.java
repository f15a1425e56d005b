/*
 * Robolectric tests that drive the course tab, the books tab, the course page, the course list
 * screen and the book page through their views, and check both what they show and which screen
 * each tap starts. Each test builds an activity, taps views, idles the main looper, then uses
 * waitFor to wait for list adapters that fill from the test server inherited from AppTest. The
 * @Before step restores the static filter fields of SecondFragment and ThirdFragment.arg. Those
 * fields outlive one activity, so without the reset one test's filter would carry into the next.
 * Started screens are read off the shadow activity's queue of started intents, one per call.
 */
package com.zallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelin.Course.CourseListViewActivity;
import com.zallelin.Course.CourseSystemActivity;
import com.zallelin.Course.SecondFragment;
import com.zallelin.Home.SearchActivity;
import com.zallelin.Menu.FunctionHomePageActivity;
import com.zallelin.Resource.ReadSystemActivity;
import com.zallelin.Resource.ThirdFragment;
import com.zallelin.VideoMedia.ReadVideoMediaPlayPage;
import com.zallelin.VideoMedia.VideoMediaPlayPage;
import com.zallelin.util.AutoListView;
import com.zallelin.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/** Jobs 13-16: the course and books tabs, the course page, the course list, the book page. */
public class CourseTest extends AppTest {

	/** The tabs keep their filters, layout and chosen category in static fields. */
	@Before
	public void resetTabs() {
		// Each pair is a static field name and the value it is reset to. setStaticField looks the
		// field up by name through reflection, so a renamed field fails here at run time rather
		// than at compile time.
		for (String[] f : new String[][] { { "type", "all" }, { "category", "all" }, { "order", "hot" },
				{ "level", "all" }, { "listType", "vertical" } }) {
			ReflectionHelpers.setStaticField(SecondFragment.class, f[0], f[1]);
		}
		// Category 0 is the one the books tab opens on unless a test sets another one first.
		ThirdFragment.arg = 0;
	}

	/**
	 * Builds the home activity through its full lifecycle and taps the bottom tab with the given
	 * view id. It then idles the main looper so the fragment transaction commits before the caller
	 * looks for the tab's views.
	 */
	private static FunctionHomePageActivity tab(int id) {
		FunctionHomePageActivity home = Robolectric.buildActivity(FunctionHomePageActivity.class).setup().get();
		home.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** The open tab's view (the tabs added last are on top). */
	private static View shown(FunctionHomePageActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.fl_function).getView();
	}

	/** Course tab once rows (grid: rows of two) are shown, not counting the list's header and footer. */
	private static ListView courses(FunctionHomePageActivity home, int rows) {
		// The same lookup serves both the vertical list and the grid, since the grid also lives in
		// the listView id.
		ListView list = (ListView) shown(home).findViewById(R.id.listView);
		// The adapter count includes one header and one footer, hence rows + 2; three courses wait
		// for a count of 5. In grid layout two courses make one row, so they wait for 3.
		waitFor(() -> list.getAdapter().getCount() == rows + 2);
		return list;
	}

	/** Opens filter tab i and returns its panel. */
	private static View panel(FunctionHomePageActivity home, int i) {
		((ViewGroup) home.findViewById(R.id.expandtab_view)).getChildAt(i).performClick();
		// The filter panel is shown in a popup window, and its content view's first child is the
		// panel whose own views the tests look up.
		return ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
	}

	/**
	 * Pops the next started intent, so each call consumes one start, and asserts the target class
	 * by name. It does not wait, so the start must already have happened.
	 */
	private static Intent next(android.app.Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Each child of the expand-tab bar is a TextView, and the tests expect it to take the label of
	 * the option chosen in its panel.
	 */
	private static CharSequence title(FunctionHomePageActivity home, int i) {
		return ((TextView) ((ViewGroup) home.findViewById(R.id.expandtab_view)).getChildAt(i)).getText();
	}

	@Test
	public void courseTabFiltersByTypeAndOpensAVideo() {
		FunctionHomePageActivity home = tab(R.id.ll_course);
		// The seed data gives three courses before any filter is applied.
		courses(home, 3);
		((ListView) panel(home, 1).findViewById(R.id.listView)).performItemClick(null, 2, 2); // 视频
		// Position 1 is the first course, because position 0 is the list header; after the type
		// filter only one course is left.
		courses(home, 1).performItemClick(null, 1, 1);
		assertEquals("视频", title(home, 1));
		// The filtered course opens in the video player, with its id 117 and course type 2 passed
		// as string extras.
		Intent i = next(home, VideoMediaPlayPage.class);
		assertEquals("117", i.getStringExtra("entity_id"));
		assertEquals("2", i.getStringExtra("course_type"));
	}

	@Test
	public void languagePanelFiltersByTheChosenLanguage() {
		FunctionHomePageActivity home = tab(R.id.ll_course);
		courses(home, 3);
		// Panel 0 is the language panel. It is looked up again below, reopening the popup, before
		// the second choice.
		View languages = panel(home, 0);
		languages.findViewById(R.id.rb_mobileDevelopment).performClick();
		languages.findViewById(R.id.bn_android).performClick();
		// getItem(1) skips the header; with Android chosen, course 116 is the one row left.
		assertEquals("116", ((Map<?, ?>) courses(home, 1).getAdapter().getItem(1)).get("entity_id"));
		assertEquals("Android", title(home, 0));
		languages = panel(home, 0);
		languages.findViewById(R.id.rb_frontDevelopment).performClick();
		languages.findViewById(R.id.bn_html).performClick(); // no HTML courses
		// No HTML course exists, so the wait is for an adapter holding only the header and footer,
		// after which the no-data view shows.
		courses(home, 0);
		assertEquals(View.VISIBLE, shown(home).findViewById(R.id.noData).getVisibility());
	}

	@Test
	public void gridShowsEachHalfByItsTypeAndACellOpensItsCourse() {
		FunctionHomePageActivity home = tab(R.id.ll_course);
		courses(home, 3);
		((ListView) panel(home, 2).findViewById(R.id.listView)).performItemClick(null, 1, 1); // 推荐: 115, 117
		courses(home, 2);
		// iv_switch swaps the list layout to the grid, where the two remaining courses share one
		// row.
		home.findViewById(R.id.iv_switch).performClick();
		ListView grid = courses(home, 1);
		// getView(1) builds the first grid row, past the header, with a null convertView so it is
		// inflated fresh.
		View row = grid.getAdapter().getView(1, null, grid);
		// Each half of the row is laid out by its own course's type: the left half shows ll_tx,
		// while the right half hides ll_tx_right and shows its category text instead.
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_tx).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.ll_tx_right).getVisibility());
		assertEquals("项目", ((TextView) row.findViewById(R.id.tv_courseCategory_right)).getText());
		// The left cell is course 115. Unlike the list tap on 117, it opens CourseSystemActivity
		// with course type 1.
		row.findViewById(R.id.ll_left).performClick();
		Intent i = next(home, CourseSystemActivity.class);
		assertEquals("115", i.getStringExtra("entity_id"));
		assertEquals("1", i.getStringExtra("course_type"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		// Nine copies of course 116, with new ids and study_num 1, join the three seed courses to
		// make twelve: a first page of ten and two more. Each copy is built from the stored JSON
		// turned back into text, so the seed record itself is not modified.
		for (int n = 0; n < 9; n++) {
			server.store().add("courses", new JSONObject(server.store().find("courses", "entity_id", "116").toString())
					.put("entity_id", "90" + n).put("study_num", "1"));
		}
		// The copies are removed in finally, so later tests that expect three courses still see
		// three even when an assertion here fails.
		try {
			FunctionHomePageActivity home = tab(R.id.ll_course);
			AutoListView list = (AutoListView) courses(home, 10);
			// Selecting position 10 brings the end of the list into view, and a second of clock
			// lets pending posts run. The idle scroll state is then reported by hand, which is
			// what prompts the list to fetch the next page.
			list.setSelection(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			courses(home, 12);
			// After the second page arrives, all 12 courses are in the list and the loadFull view
			// is visible.
			assertEquals(View.VISIBLE, shown(home).findViewById(R.id.loadFull).getVisibility());
		} finally {
			for (int n = 0; n < 9; n++) {
				server.store().remove("courses", server.store().find("courses", "entity_id", "90" + n));
			}
		}
	}

	/**
	 * Opens the course page for an id with course type 1, then waits until the course name has
	 * text, which marks the details as loaded.
	 */
	private static CourseSystemActivity coursePage(String id) {
		Intent i = new Intent().putExtra("entity_id", id).putExtra("course_type", "1");
		CourseSystemActivity page = Robolectric.buildActivity(CourseSystemActivity.class, i).setup().get();
		TextView name = (TextView) page.findViewById(R.id.tv_course_name);
		waitFor(() -> name.getText().length() > 0);
		return page;
	}

	@Test
	public void coursePageShowsDetailsAndOutlineOpensAVideo() throws Exception {
		logIn("1");
		CourseSystemActivity page = coursePage("115");
		assertEquals("Java从入门到精通", ((TextView) page.findViewById(R.id.tv_course_name)).getText());
		assertEquals("1520", ((TextView) page.findViewById(R.id.tv_numPeople)).getText());
		assertEquals("零基础学习Java语言", ((TextView) page.findViewById(R.id.tv_desciption)).getText());
		// User 1 has course 115 collected, so the favourite label changes once that check returns;
		// the head image is awaited the same way.
		waitFor(() -> "已收藏".contentEquals(((TextView) page.findViewById(R.id.tv_collect)).getText()));
		waitFor(() -> ((ImageView) page.findViewById(R.id.img_head)).getDrawable() != null);
		// tv_label2 switches to the outline tab, and idling lets the switch finish before the
		// outline list is read.
		page.findViewById(R.id.tv_label2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView outline = (ListView) page.findViewById(R.id.lv_outline);
		// The outline starts with 2 collapsed rows; tapping row 0 expands it and adds two rows
		// beneath, for 4.
		assertEquals(2, outline.getAdapter().getCount());
		outline.performItemClick(null, 0, 0);
		assertEquals(4, outline.getAdapter().getCount());
		// The progress icon of row 1 is identified by the drawable resource it was created from.
		ImageView progress = (ImageView) outline.getAdapter().getView(1, null, outline).findViewById(R.id.iv_study_progress);
		assertEquals(R.drawable.ico_course_palyer_list_right_03, shadowOf(progress.getDrawable()).getCreatedFromResId());
		// Row 1 is the first video under the expanded chapter. The player receives its id 5001,
		// the course type, and the tapped position 1 as an int extra.
		outline.performItemClick(null, 1, 1);
		Intent i = next(page, VideoMediaPlayPage.class);
		assertEquals("5001", i.getStringExtra("entity_id"));
		assertEquals("1", i.getStringExtra("course_type"));
		assertEquals(1, i.getIntExtra("position", -1));
	}

	/** A tap on the favourite, past the 2 s guard against double taps (a real-time clock). */
	private static void tapFavourite(CourseSystemActivity page) {
		// Zeroing the stored last click time makes every tap look far from the previous one, so
		// two taps in one test both get through.
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
		page.findViewById(R.id.ll_collect).performClick();
	}

	@Test
	public void favouriteAddsAndCancelsForTheUserAndAsksGuestsToLogIn() throws Exception {
		// As a guest, the tap ends in a toast asking the user to log in.
		CourseSystemActivity guest = coursePage("116");
		tapFavourite(guest);
		assertEquals("登录后才能收藏", ShadowToast.getTextOfLatestToast());
		// User 2 does not start with course 116 collected. The first tap therefore adds it and the
		// second removes it, each checked through the label, the toast and the server's
		// collect_courses table.
		logIn("2");
		CourseSystemActivity page = coursePage("116");
		TextView state = (TextView) page.findViewById(R.id.tv_collect);
		tapFavourite(page);
		waitFor(() -> "已收藏".contentEquals(state.getText()));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(server.store().find("collect_courses", "course_id", "116"));
		tapFavourite(page);
		waitFor(() -> "收藏课程".contentEquals(state.getText()));
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertNull(server.store().find("collect_courses", "course_id", "116"));
	}

	@Test
	public void courseListFromItsManifestEntryShowsAllCoursesOpensOneAndTogglesItsDrawerAtTheEnd() {
		// The activity is named by package and class strings, so resolveActivity also proves the
		// manifest declares it.
		Intent start = new Intent().setClassName("com.zallelin", "com.zallelin.Course.CourseListViewActivity");
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(start, 0));
		CourseListViewActivity list = Robolectric.buildActivity(CourseListViewActivity.class, start).setup().get();
		ListView courses = (ListView) list.findViewById(R.id.lv_course);
		waitFor(() -> courses.getAdapter().getCount() >= 3); // hot first: 115, 116, 117
		// This list has no header, so adapter position 2 is the third course, 117, and the click
		// uses position 2 directly.
		View row = courses.getAdapter().getView(2, null, courses);
		// Title and study count are joined with a space so one assertion checks both.
		assertEquals("PHP实战：留言板 640", ((TextView) row.findViewById(R.id.tv_courseTitle)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tv_numPeople)).getText());
		courses.performItemClick(row, 2, 2);
		Intent play = next(list, VideoMediaPlayPage.class);
		assertEquals("117 2", play.getStringExtra("entity_id") + " " + play.getStringExtra("course_type"));
		DrawerLayout drawer = (DrawerLayout) list.findViewById(R.id.drawer_layout);
		// The filter button toggles the drawer at the END edge: the first tap opens it and the
		// second closes it.
		assertFalse(drawer.isDrawerOpen(Gravity.END));
		list.findViewById(R.id.iv_filter).performClick();
		assertTrue(drawer.isDrawerOpen(Gravity.END));
		list.findViewById(R.id.iv_filter).performClick();
		assertFalse(drawer.isDrawerOpen(Gravity.END));
		list.findViewById(R.id.iv_queryFunction).performClick();
		next(list, SearchActivity.class);
		// The return button finishes the activity, which isFinishing then reports.
		list.findViewById(R.id.iv_return).performClick();
		assertTrue(list.isFinishing());
	}

	private static ListView books(View tab) {
		// An adapter on the category list mu1 marks the books tab as loaded.
		ListView categories = (ListView) tab.findViewById(R.id.mu1);
		waitFor(() -> categories.getAdapter() != null);
		return categories;
	}

	@Test
	public void booksTabReopensOnTheCategoryLastChosen() {
		// Set before the tab is built, the static arg picks category 2 as the one shown on
		// opening.
		ThirdFragment.arg = 2;
		View tab = shown(tab(R.id.ll_resources));
		books(tab);
		assertEquals("PHP", ((TextView) tab.findViewById(R.id.tv_title)).getText());
		// The first book of that category, in the mu2 list, has book_id 3.
		assertEquals("3", ((Map<?, ?>) ((ListView) tab.findViewById(R.id.mu2)).getAdapter().getItem(0)).get("book_id"));
	}

	@Test
	public void booksTabOpensABookAndItsOutlineOpensAVideo() {
		FunctionHomePageActivity home = tab(R.id.ll_resources);
		View books = shown(home);
		ListView categories = books(books);
		// This list has no header: three categories, and position 1 is the second, titled Android.
		assertEquals(3, categories.getAdapter().getCount());
		categories.performItemClick(null, 1, 1);
		assertEquals("Android", ((TextView) books.findViewById(R.id.tv_title)).getText());
		((ListView) books.findViewById(R.id.mu2)).performItemClick(null, 0, 0);
		// The first book in the Android category opens ReadSystemActivity with book_id 2.
		Intent i = next(home, ReadSystemActivity.class);
		assertEquals("2", i.getStringExtra("book_id"));

		// The started intent is reused to build the book page, so the page gets exactly the extras
		// the tab sent.
		ReadSystemActivity book = Robolectric.buildActivity(ReadSystemActivity.class, i).setup().get();
		TextView name = (TextView) book.findViewById(R.id.tv_course_name);
		waitFor(() -> name.getText().length() > 0);
		assertEquals("Android从入门到精通", name.getText());
		assertEquals("全面介绍Android应用开发。", ((TextView) book.findViewById(R.id.tv_desciption)).getText());
		book.findViewById(R.id.tv_label2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView outline = (ListView) book.findViewById(R.id.lv_outline);
		// Row 0 expands the first chapter, and row 1 is then its first video, which opens
		// ReadVideoMediaPlayPage with video id, level and catalog name extras.
		outline.performItemClick(null, 0, 0);
		outline.performItemClick(null, 1, 1);
		Intent play = next(book, ReadVideoMediaPlayPage.class);
		assertEquals("6004", play.getStringExtra("video_id"));
		assertEquals("0", play.getStringExtra("level_resource"));
		assertEquals("1.1 Android发展史", play.getStringExtra("catalog_name"));
	}
}
