/*
 * Robolectric tests that drive the forum screens against the stub server set up by AppTest,
 * checking both what the screens show and what lands in the server's store. Each test seeds or
 * reads the store, builds an activity, taps views, then calls waitFor to pump the main looper
 * until replies from network threads arrive. The screens keep their rows in static lists, so those
 * are emptied before every test. The helpers at the end find rows by title, read TextViews, tap
 * rows of the latest popup list, bind reply rows, find replies by their text, write a picture file
 * and insert posts straight into the store.
 */
package com.zallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelin.Community.CommunityFragment;
import com.zallelin.Community.MyCommunityActivity;
import com.zallelin.Community.PostDetailActivity;
import com.zallelin.Community.ReleaseActivity;
import com.zallelin.Community.ReleasePostActivity;
import com.zallelin.Community.ShowWebImageActivity;
import com.zallelin.Community.TwoLevelActivity;
import com.zallelin.Home.SearchActivity;
import com.zallelin.Menu.FunctionHomePageActivity;
import com.zallelin.util.AutoTextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/** Jobs 21-26: the forum tab, a board, a post, new and edited posts, my posts and replies. */
public class CommunityTest extends AppTest {

	/**
	 * The lists are static and outlive their activities; without clearing, a wait on a title could
	 * succeed on rows loaded by an earlier test.
	 */
	@Before
	public void forgetListsOfEarlierScreens() {
		CommunityFragment.items.clear();
		TwoLevelActivity.items.clear();
		PostDetailActivity.items.clear();
		MyCommunityActivity.items.clear();
	}

	@Test
	public void communityTabListsPostsRollsGoodTitlesAndOpensPostsBoardsAndRelease() throws Exception {
		logIn("1");
		FunctionHomePageActivity home = Robolectric.buildActivity(FunctionHomePageActivity.class).setup().get();
		// Opening the forum tab starts its list request; the wait pumps the looper until the
		// seeded post is among the rows.
		home.findViewById(R.id.ll_community).performClick();
		waitFor(() -> title(CommunityFragment.items, "第2章的例子运行报错怎么办？") != null);
		View tab = home.getSupportFragmentManager().findFragmentById(R.id.fl_function).getView();
		Map<String, String> row = title(CommunityFragment.items, "第2章的例子运行报错怎么办？");
		// Three fields are joined so one assertion covers them: forum Java图书答疑, reward 10, two
		// replies.
		assertEquals("Java图书答疑 10 2", row.get("forum") + " " + row.get("reward") + " " + row.get("reply_num"));

		// idleFor runs the looper tasks due within the next two seconds, so the rolling view is
		// read only after that delay has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AutoTextView rolling = (AutoTextView) tab.findViewById(R.id.autoTextView);
		assertEquals("发帖规则与积分说明", ((TextView) rolling.getCurrentView()).getText().toString());
		rolling.performClick();
		// Tapping the rolling title opens post 25840, the same post the guest test opens by id.
		assertEquals("25840", shadowOf(home).getNextStartedActivity().getStringExtra("entity_id"));

		ListView list = (ListView) tab.findViewById(R.id.listView);
		String views = CommunityFragment.items.get(0).get("view_num");
		// Position 2 reaches items.get(0), as the entity_id check shows; the tap must also raise
		// that row's view_num locally, e.g. "5" becomes 6.
		list.performItemClick(null, 2, 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(CommunityFragment.items.get(0).get("entity_id"), open.getStringExtra("entity_id"));
		assertEquals(Integer.parseInt(views) + 1, Integer.parseInt(CommunityFragment.items.get(0).get("view_num")));

		tab.findViewById(R.id.ll_allLaAbel2).performClick();
		// The wait compares with the store's count of hot posts instead of a fixed number, so it
		// holds whatever the seed holds.
		waitFor(() -> CommunityFragment.items.size() == server.store().all("posts", "hot", "1").size());
		tab.findViewById(R.id.ll_achievementaanking).performClick();
		// The ranking entry opens board 16, handed over as extra id.
		assertEquals("16", shadowOf(home).getNextStartedActivity().getStringExtra("id"));
		tab.findViewById(R.id.iv_release).performClick();
		assertEquals(ReleaseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		tab.findViewById(R.id.iv_queryFunction).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void boardShowsSubBoardsSwitchesCategoryAndFiltersPending() throws Exception {
		// A solved post in board 22 gives the pending filter below something to leave out.
		String solved = newPost("2", "22");
		server.store().find("posts", "entity_id", solved).put("solved", "1");
		TwoLevelActivity board = Robolectric.buildActivity(TwoLevelActivity.class,
				new Intent().putExtra("id", "16")).setup().get();
		waitFor(() -> title(TwoLevelActivity.items, "第2章的例子运行报错怎么办？") != null);
		View strip = board.findViewById(R.id.hsView);
		waitFor(() -> strip.getVisibility() == View.VISIBLE);
		// tv_backname is asserted at once, but tv_username needs a wait, as it is filled only
		// after a reply arrives.
		assertEquals("图书答疑", text(board, R.id.tv_backname));
		waitFor(() -> "图书答疑".equals(text(board, R.id.tv_username)));
		// Board 16 is expected to list three sub-boards in its grid.
		assertEquals(3, ((GridView) board.findViewById(R.id.tools_gv)).getAdapter().getCount());

		board.findViewById(R.id.iv_topbottom).performClick();
		// Row 1 of the top popup switches to the sub-board Java图书答疑, after which the sub-board
		// strip is hidden.
		pick(1);
		waitFor(() -> "Java图书答疑".equals(text(board, R.id.tv_username)));
		assertEquals(View.GONE, strip.getVisibility());

		board.findViewById(R.id.ll_allLaAbel4).performClick();
		// Row 1 of the fourth label's popup is the pending filter; one wait checks both that the
		// unsolved post remains and that the solved one is gone.
		pick(1);
		assertEquals("待解决", text(board, R.id.tv_label4));
		waitFor(() -> title(TwoLevelActivity.items, "第2章的例子运行报错怎么办？") != null
				&& TwoLevelActivity.items.stream().noneMatch(row -> solved.equals(row.get("entity_id"))));
	}

	@Test
	public void postShowsCleanedBodyTakesPraiseRepliesWithImageEditsDeletesAndOpensImages() throws Exception {
		logIn("1");
		PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class,
				new Intent().putExtra("entity_id", "25841")).setup().get();
		// Post 25841 starts with two stored replies; the reply added below makes three, which
		// index 2 later refers to.
		waitFor(() -> PostDetailActivity.items.size() >= 2);
		WebView body = (WebView) post.findViewById(R.id.webview);
		// The shadow keeps the last HTML passed to loadDataWithBaseURL, which is how the body text
		// is checked.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<p>按照书上第35页输入代码"));
		assertEquals(View.VISIBLE, post.findViewById(R.id.ll_reward).getVisibility());

		// The count is read before the tap and compared after, so any seed works: 3 must become 4.
		String praise = text(post, R.id.tv_praise_num);
		post.findViewById(R.id.ll_praise_num).performClick();
		waitFor(() -> !praise.equals(text(post, R.id.tv_praise_num)));
		assertEquals(Integer.parseInt(praise) + 1, Integer.parseInt(text(post, R.id.tv_praise_num)));
		// rowView binds a fresh row through the adapter, and tapping its criticise control must
		// set that reply's count to 1 in items.
		rowView(post, 1, R.id.ll_criticise_num).performClick();
		waitFor(() -> "1".equals(PostDetailActivity.items.get(1).get("criticise_num")));

		post.findViewById(R.id.ll_huifu).performClick();
		// The reply box is a popup window, reached through the shadow application's latest popup.
		View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText input = (EditText) box.findViewById(R.id.et_counts);
		input.setText("类名要和文件名一致");
		input.setSelection(input.length());
		box.findViewById(R.id.bt_insetig).performClick();
		// bt_insetig starts the picture picker; receiveResult answers it with the generated PNG's
		// file Uri.
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture())));
		box.findViewById(R.id.tv_comm).performClick();
		// The wait needs both the stored reply and the third list row, so the server write and the
		// refreshed list are both seen.
		waitFor(() -> reply("类名要和文件名一致") != null && PostDetailActivity.items.size() == 3);
		// The picked picture is uploaded and its server address under Public/uploads/post/ ends up
		// in the reply content.
		assertTrue(reply("类名要和文件名一致").getString("content").contains(server.baseUrl() + "Public/uploads/post/"));

		rowView(post, 0, R.id.tv_bjtz).performClick();
		// A new popup is told apart from the reply box by comparing content views, since both come
		// from getLatestPopupWindow.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView() != box);
		View edit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The edit box is prefilled with the text of reply 9001, trimmed before comparing.
		assertEquals("检查一下类名的大小写是否一致。", ((EditText) edit.findViewById(R.id.et_counts)).getText().toString().trim());
		((EditText) edit.findViewById(R.id.et_counts)).setText("大小写要一致");
		edit.findViewById(R.id.tv_comm).performClick();
		// Reply 9001 is the one shown in row 0, so its stored content must take the edit.
		waitFor(() -> server.store().find("replies", "entity_id", "9001").optString("content").contains("大小写要一致"));

		String mine = reply("类名要和文件名一致").getString("entity_id");
		String withPicture = reply("类名要和文件名一致").getString("content");
		String uploaded = withPicture.substring(withPicture.indexOf(server.baseUrl()), withPicture.indexOf(".png") + 4);
		rowView(post, 2, R.id.tv_bjtz).performClick(); // editing keeps the uploaded picture
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView() != edit);
		View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText editBox = (EditText) again.findViewById(R.id.et_counts);
		waitFor(() -> editBox.getText().toString().contains(uploaded)); // the picture comes in when loaded
		// Text goes in at position 0 so the picture markup later in the box stays untouched.
		editBox.getText().insert(0, "包名也要一致，");
		again.findViewById(R.id.tv_comm).performClick();
		waitFor(() -> server.store().find("replies", "entity_id", mine).optString("content").contains("包名也要一致"));
		assertTrue(server.store().find("replies", "entity_id", mine).getString("content").contains(uploaded));
		rowView(post, 2, R.id.tv_sctz).performClick();
		// Deletion is confirmed through the dialog's negative button; the wait then sees the reply
		// gone from the store.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> server.store().find("replies", "entity_id", mine) == null);

		// The page's script bridge is registered as imagelistner; calling openImage by reflection
		// does what a tapped image in the body would.
		Object bridge = shadowOf(body).getJavascriptInterface("imagelistner");
		bridge.getClass().getMethod("openImage", String.class).invoke(bridge, server.baseUrl() + "a.png");
		Intent image = shadowOf(post).getNextStartedActivity();
		// The viewer is built from the intent the post screen started, so the path shown is the
		// one openImage passed on.
		ShowWebImageActivity viewer = Robolectric.buildActivity(ShowWebImageActivity.class, image).setup().get();
		assertEquals(server.baseUrl() + "a.png", text(viewer, R.id.show_webimage_imagepath_textview));
	}

	@Test
	public void ownPostCanBeEditedAndDeleted() throws Exception {
		logIn("1");
		String id = newPost("1", "22");
		PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class,
				new Intent().putExtra("entity_id", id)).setup().get();
		// The title wait confirms the post loaded; for its author, user 1, the edit and delete row
		// ll_operable is visible.
		waitFor(() -> "我的帖子".equals(text(post, R.id.tv_title)));
		assertEquals(View.VISIBLE, post.findViewById(R.id.ll_operable).getVisibility());
		post.findViewById(R.id.tv_bjtz).performClick();
		// Edit hands the post id to the editor as post_id.
		assertEquals(id, shadowOf(post).getNextStartedActivity().getStringExtra("post_id"));
		post.findViewById(R.id.tv_sctz).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(post::isFinishing);
		// After deletion the screen finishes with RESULT_OK and the post is gone from the store.
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
		assertEquals(null, server.store().find("posts", "entity_id", id));
	}

	@Test
	public void newPostInArea16FollowsThemeBookCatalogChainAndPublishesWithImage() throws Exception {
		logIn("1");
		// Credit is read first so the final check is relative: a reward of 5 must lower it by
		// exactly 5.
		int credit = server.store().user("1").getInt("available_credit");
		// resultNewpost is static; a fresh list makes the wait for four areas count only this
		// screen's load.
		ReleaseActivity.resultNewpost = new ArrayList<Map<String, String>>();
		ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
		waitFor(() -> ReleaseActivity.resultNewpost.size() == 4);
		release.findViewById(R.id.tv_newpost).performClick();
		// Picking area row 1 fills forum, theme, book and catalog with their first choices; the
		// wait is on the catalog, the last of them.
		pick(1);
		waitFor(() -> "第1章 初识Java".equals(text(release, R.id.tv_book_catalog)));
		assertEquals("图书答疑 Java图书答疑 从入门到精通系列 Java从入门到精通（第4版） " + credit, text(release, R.id.tv_newpost)
				+ " " + text(release, R.id.tv_forum) + " " + text(release, R.id.tv_themes) + " " + text(release, R.id.tv_books)
				+ " " + text(release, R.id.tv_available_credit));
		release.findViewById(R.id.tv_books).performClick();
		// Switching the book to row 1 changes the catalog to that book's first chapter.
		pick(1);
		waitFor(() -> "第1章 Android简介".equals(text(release, R.id.tv_book_catalog)));

		((EditText) release.findViewById(R.id.et_title)).setText("Android环境搭不起来");
		((EditText) release.findViewById(R.id.et_reward)).setText("5");
		((EditText) release.findViewById(R.id.et_start_page)).setText("3");
		EditText content = (EditText) release.findViewById(R.id.et_counts);
		content.setText("模拟器启动失败\n");
		// The cursor goes to the end so the picture is inserted after the text and newline, which
		// the stored content shows as <br> before the img tag.
		content.setSelection(content.length());
		release.findViewById(R.id.bt_insetig).performClick();
		shadowOf(release).receiveResult(shadowOf(release).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture())));
		release.findViewById(R.id.tv_comm).performClick();
		waitFor(release::isFinishing);
		JSONObject created = server.store().find("posts", "title", "Android环境搭不起来");
		// Expected: forum 22, theme 1, book 2, catalog 2003, start page 3, reward 5.
		assertEquals("22 1 2 2003 3 5", created.getString("forum_id") + " " + created.getString("theme_id") + " "
				+ created.getString("book_id") + " " + created.getString("book_catalog_id") + " "
				+ created.getString("start_page") + " " + created.getString("reward"));
		assertTrue(created.getString("content").startsWith("模拟器启动失败<br><img src=\"" + server.baseUrl()));
		assertEquals(credit - 5, server.store().user("1").getInt("available_credit"));
		assertEquals(Activity.RESULT_OK, shadowOf(release).getResultCode());
	}

	@Test
	public void editPostFillsFormMatchedToItsIdsAndSavesItKeepingItsUploadedPicture() throws Exception {
		logIn("1");
		String id = newPost("1", "22");
		String uploaded = server.baseUrl() + "Public/uploads/post/p1.png";
		// The content already holds an uploaded picture, so the test can check that saving keeps
		// that same address.
		server.store().find("posts", "entity_id", id).put("content", "<p>书里的例子<img src=\"" + uploaded + "\"></p>");
		ReleasePostActivity edit = Robolectric.buildActivity(ReleasePostActivity.class,
				new Intent().putExtra("post_id", id)).setup().get();
		// The form is filled by matching the post's stored ids (forum 22, book 2, catalog 2003) to
		// picker names; the wait is on the catalog.
		waitFor(() -> "第1章 Android简介".equals(text(edit, R.id.tv_book_catalog)));
		assertEquals("图书答疑 Java图书答疑 从入门到精通系列 Android从入门到精通 我的帖子", text(edit, R.id.tv_newpost) + " "
				+ text(edit, R.id.tv_forum) + " " + text(edit, R.id.tv_themes) + " " + text(edit, R.id.tv_books) + " "
				+ text(edit, R.id.et_title));
		waitFor(() -> text(edit, R.id.et_counts).contains(uploaded)); // the picture comes in when loaded
		((EditText) edit.findViewById(R.id.et_title)).setText("我的帖子（修改）");
		edit.findViewById(R.id.tv_comm).performClick();
		waitFor(edit::isFinishing);
		JSONObject saved = server.store().find("posts", "entity_id", id);
		// Only the title was changed, and book 2 and catalog 2003 must come back unchanged from
		// the matched form.
		assertEquals("我的帖子（修改） 2 2003", saved.getString("title") + " " + saved.getString("book_id") + " "
				+ saved.getString("book_catalog_id"));
		assertTrue(saved.getString("content").contains("书里的例子"));
		assertTrue(saved.getString("content").contains(uploaded));
	}

	@Test
	public void myCommunityListsMyPostsThenMyRepliesAndOpensThem() throws Exception {
		logIn("2");
		MyCommunityActivity mine = Robolectric.buildActivity(MyCommunityActivity.class).setup().get();
		waitFor(() -> title(MyCommunityActivity.items, "第2章的例子运行报错怎么办？") != null);
		// The first tab lists every post of user 2, as many as the store holds.
		assertEquals(server.store().all("posts", "user_id", "2").size(), MyCommunityActivity.items.size());
		mine.findViewById(R.id.ll_allLaAbel2).performClick();
		// The second label switches to replies: one row, its dateline prefixed with 回帖时间.
		waitFor(() -> MyCommunityActivity.items.size() == 1
				&& MyCommunityActivity.items.get(0).get("dateline").startsWith("回帖时间："));
		((ListView) mine.findViewById(R.id.listView)).performItemClick(null, 1, 0);
		// Tapping the reply row opens the post it answers, 25841.
		assertEquals("25841", shadowOf(mine).getNextStartedActivity().getStringExtra("entity_id"));
	}

	@Test
	public void listsRefreshOnPullDownAndLoadTheNextPageAtTheEnd() throws Exception {
		server.store().add("users", Store.obj("user_id", "3", "username", "laowang", "cover", "", "new_vip_level", "0"));
		// Twelve posts for user 3 in board 21; datelines grow with i, so 旧帖12 is newest and 旧帖1
		// oldest.
		for (int i = 1; i <= 12; i++) {
			server.store().find("posts", "entity_id", newPost("3", "21")).put("title", "旧帖" + i)
					.put("dateline", "2016-01-" + (10 + i));
		}
		logIn("3");
		MyCommunityActivity mine = Robolectric.buildActivity(MyCommunityActivity.class).setup().get();
		// The first page holds ten rows, leaving two for the next page.
		waitFor(() -> MyCommunityActivity.items.size() == 10);
		// Renamed in the store after the first load, so 旧帖十二 can only appear through a refresh.
		server.store().find("posts", "title", "旧帖12").put("title", "旧帖十二");
		ListView list = (ListView) mine.findViewById(R.id.listView);
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// From y 10 to 1010 in 40 px steps: 26 moves, a 1000 px pull past the top.
		for (int y = 10; y <= 1010; y += 40) { // a finger dragging the list down past its top
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1010, 0));
		waitFor(() -> title(MyCommunityActivity.items, "旧帖十二") != null);

		list.setSelection(list.getCount() - 2); // the last row, the footer below it
		// Idling lets the selection take effect before the list, which is its own
		// OnScrollListener, is told scrolling stopped.
		shadowOf(Looper.getMainLooper()).idle();
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page adds the last two, and the oldest, 旧帖1, ends as index 11.
		waitFor(() -> MyCommunityActivity.items.size() == 12);
		assertEquals("旧帖1", MyCommunityActivity.items.get(11).get("title"));
	}

	@Test
	public void loginElsewhereIsReportedAndGuestsCannotPostOrRate() throws Exception {
		logIn("2");
		// A different stored device code makes the server see a login from another phone, so the
		// tab's request reports it.
		server.store().user("2").put("tel_code", "another-phone");
		FunctionHomePageActivity home = Robolectric.buildActivity(FunctionHomePageActivity.class).setup().get();
		home.findViewById(R.id.ll_community).performClick();
		waitFor(() -> "您的账号已经在其它终端登录，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// Besides the toast, a com.telcodeFragment broadcast is sent.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.telcodeFragment".equals(i.getAction())));

		// An empty user_id in the login preferences makes the checks below run as a guest.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("user_id", "").commit();
		TwoLevelActivity board = Robolectric.buildActivity(TwoLevelActivity.class,
				new Intent().putExtra("id", "12")).setup().get();
		board.findViewById(R.id.iv_release).performClick();
		assertEquals("登录后才能发布帖子", ShadowToast.getTextOfLatestToast());
		PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class,
				new Intent().putExtra("entity_id", "25840")).setup().get();
		waitFor(() -> "发帖规则与积分说明".equals(text(post, R.id.tv_title)));
		post.findViewById(R.id.ll_praise_num).performClick();
		assertEquals("登录后才能评价", ShadowToast.getTextOfLatestToast());
		post.findViewById(R.id.ll_huifu).performClick();
		assertEquals("登录后才能回复", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void releaseChecksAreaRewardTitleAndContent() throws Exception {
		logIn("2");
		ReleaseActivity.resultNewpost = new ArrayList<Map<String, String>>();
		ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
		// Submitting before any area is picked gives the first error.
		release.findViewById(R.id.tv_comm).performClick();
		assertEquals("请选择分区", ShadowToast.getTextOfLatestToast());
		waitFor(() -> ReleaseActivity.resultNewpost.size() == 4);
		release.findViewById(R.id.tv_newpost).performClick();
		pick(1);
		waitFor(() -> !text(release, R.id.tv_book_catalog).isEmpty());
		((EditText) release.findViewById(R.id.et_reward)).setText("81");
		release.findViewById(R.id.tv_comm).performClick();
		// User 2 holds 80 credits, as the final check confirms, so 81 is refused and 80 passes on
		// to the title check.
		assertEquals("学分不够请重新输入", ShadowToast.getTextOfLatestToast());
		((EditText) release.findViewById(R.id.et_reward)).setText("80");
		release.findViewById(R.id.tv_comm).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) release.findViewById(R.id.et_title)).setText("标题");
		release.findViewById(R.id.tv_comm).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// After the failed checks the submit view is still enabled, so the user can try again.
		assertTrue(release.findViewById(R.id.tv_comm).isEnabled());
		release.findViewById(R.id.tv_forum).performClick();
		pick(1);
		waitFor(() -> "PHP图书答疑".equals(text(release, R.id.tv_forum)));

		// Another area hides the reward row, so the reward typed for area 16 is not sent. Its one
		// forum's popup opens though the second forum of area 16 was picked last.
		release.findViewById(R.id.tv_newpost).performClick();
		pick(0);
		waitFor(() -> "免费资源".equals(text(release, R.id.tv_forum)));
		release.findViewById(R.id.tv_forum).performClick();
		pick(0);
		((EditText) release.findViewById(R.id.et_counts)).setText("内容");
		release.findViewById(R.id.tv_comm).performClick();
		waitFor(release::isFinishing);
		// Stored reward 0 and credit still 80 show nothing was deducted.
		assertEquals("0 80", server.store().find("posts", "title", "标题").getString("reward") + " "
				+ server.store().user("2").getString("available_credit"));
	}

	// ---- helpers ----

	private static Map<String, String> title(List<Map<String, String>> rows, String title) {
		// First row with that title, or null; inside waitFor, null means not loaded yet.
		for (Map<String, String> row : rows) {
			if (title.equals(row.get("title"))) {
				return row;
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a row of the popup list shown last. */
	private static void pick(int position) {
		// The most recent popup must be one holding lv_ranking_classify; the position is passed as
		// both position and id.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) content.findViewById(R.id.lv_ranking_classify)).performItemClick(null, position, position);
	}

	/** A view of reply row i, bound by the post's own adapter. */
	private static View rowView(PostDetailActivity post, int i, int id) {
		ListView list = (ListView) post.findViewById(R.id.listView);
		// The header count is added so i counts reply rows only; a null convertView makes the
		// adapter inflate and bind a new row.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list).findViewById(id);
	}

	private static JSONObject reply(String text) {
		// Replies are matched by text, since their ids come from the store; returns the first
		// match or null.
		for (JSONObject r : server.store().all("replies")) {
			if (r.optString("content").contains(text)) {
				return r;
			}
		}
		return null;
	}

	/** A picture file, as the gallery hands it back. */
	private static File picture() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 300 by 200 ARGB bitmap compressed to PNG in the cache dir, whose file Uri later
			// serves as the picker result.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** A post by user in board, on theme 1, book 2, catalog 2003. */
	private static String newPost(String user, String forum) throws Exception {
		// nextId gives the next free entity id for posts; the record has zero counts, empty pages
		// and the fields the screens read.
		String id = server.store().nextId("posts", "entity_id");
		server.store().add("posts", Store.obj("entity_id", id, "forum_id", forum, "user_id", user, "title", "我的帖子",
				"content", "<p>书里的例子</p>", "dateline", Store.now(), "reward", "0", "view_num", "0",
				"praise_num", "0", "criticise_num", "0", "digest", "0", "hot", "0", "solved", "0", "theme_id", "1",
				"book_id", "2", "book_catalog_id", "2003", "start_page", "", "end_page", "", "from", "手机客户端"));
		return id;
	}
}
