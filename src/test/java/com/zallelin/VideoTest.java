/*
 * Exercises the player screens and the offline download list against the stub server. Each player
 * is started with the extras its callers send, and the test waits until the VideoView has a path.
 * It then drives the shadow video's duration and seek position and advances the main looper so the
 * players' timed work runs. Server effects are read back by scanning a store list for one user's
 * row; local effects are read from SharedPreferences and from the download database through
 * UserDao. Popups are taken as the application's latest PopupWindow, so each one must be read
 * right after it is opened.
 */
package com.zallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallelin.DB.UserDao;
import com.zallelin.Individual.DownloadFileBean;
import com.zallelin.Individual.MyDownloadActivity;
import com.zallelin.Menu.FunctionHomePageActivity;
import com.zallelin.VideoMedia.ECodeMediaPlayPage;
import com.zallelin.VideoMedia.ReadVideoMediaPlayPage;
import com.zallelin.VideoMedia.VideoMediaPlayPage;
import com.zallelin.VideoMedia.VideoMediaPlayPageLocal;
import com.zallelin.VideoMedia.VideoPlayVideoView;
import com.zallelin.util.VideoSetPopupWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Jobs 17-20: the course, book and e-code players, and offline downloads. */
public class VideoTest extends AppTest {

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Lets video play (and download, if asked) on the phone's data network, which the host reports. */
	private static void allow(boolean download) {
		// commit() writes synchronously, before the player reads the flags.
		prefs("myset").edit().putBoolean("is_allow_watch", true).putBoolean("is_allow_download", download).commit();
	}

	/** Starts a player with the extras its callers pass and waits until its video is set. */
	private static <T extends Activity> ActivityController<T> open(Class<T> page, Intent extras) {
		// setClass sets the component on the given Intent, so an Intent recorded from another
		// screen can be reused. The path is set only after the reply, hence the wait.
		ActivityController<T> c = Robolectric.buildActivity(page, extras.setClass(RuntimeEnvironment.getApplication(), page)).setup();
		waitFor(() -> video(c.get()).getVideoPath() != null);
		// Runs the UI work posted along with the path.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static VideoPlayVideoView view(Activity a) {
		return (VideoPlayVideoView) a.findViewById(R.id.surface_view);
	}

	private static ShadowVideoView video(Activity a) {
		return shadowOf(view(a));
	}

	private static String path(String file) {
		return server.baseUrl() + "Public/uploads/video/" + file;
	}

	private static JSONObject record(String list, String userId, String videoId) {
		// Returns the first row matching both the video and the user, or null. The scan runs while
		// holding the store's monitor.
		synchronized (server.store()) {
			for (JSONObject o : server.store().all(list, "video_id", videoId)) {
				if (userId.equals(o.optString("user_id"))) {
					return o;
				}
			}
			return null;
		}
	}

	/** A view of the popup window shown last, which must be showing. */
	private static View popup(int id) {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Fails fast on a popup that has already closed.
		assertTrue(w.isShowing());
		return w.getContentView().findViewById(id);
	}

	private static List<DownloadFileBean> downloads() {
		UserDao dao = new UserDao(RuntimeEnvironment.getApplication());
		List<DownloadFileBean> l = dao.queryUser();
		// The DAO is closed after one query; the returned beans are kept.
		dao.close();
		return l;
	}

	private static int icon(Activity a, int id) {
		// The resource id the drawable was created from, for comparing with R.drawable values.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void coursePlayerPlaysSavesProgressFavouritesSharesDownloadsAndResumes() throws Exception {
		logIn("1");
		// With watching and downloading allowed, no mobile data prompt appears.
		allow(true);
		VideoMediaPlayPage page = open(VideoMediaPlayPage.class, new Intent().putExtra("entity_id", "5003")
				.putExtra("title", "2.1 变量与数据类型").putExtra("course_type", "1")).get();
		assertEquals(path("5003.mp4"), video(page).getVideoPath());
		assertEquals(ShadowVideoView.START, video(page).getCurrentVideoState());
		ListView outline = (ListView) page.findViewById(R.id.lv_outline);
		// Six outline rows, with the playing lesson checked at position 4.
		assertEquals(6, outline.getCount());
		assertEquals(4, outline.getCheckedItemPosition());
		assertEquals("李明", ((TextView) page.findViewById(R.id.tv_mainteacher)).getText().toString());

		// Studying at the start, finished near the end; the position is kept for recent play.
		video(page).setDuration(600000);
		// A 10-minute duration gives the progress a scale; three seconds let the player report
		// that study has started.
		idle(3);
		waitFor(() -> record("study_records", "1", "5003") != null);
		// 2 s before the end, which the server records as status "2".
		view(page).seekTo(598000L);
		idle(3);
		waitFor(() -> "2".equals(record("study_records", "1", "5003").optString("status")));
		// The last position is saved for recent play on the home screen.
		assertEquals(598000L, prefs("video").getLong("play_current_postion", 0));

		Thread.sleep(2000); // the double-tap guard, which every screen shares
		click(page, R.id.iv_collect);
		waitFor(() -> "收藏成功".equals(toast()));
		assertTrue(record("collect_videos", "1", "5003") != null);
		click(page, R.id.iv_share);
		// Sharing through the QQ entry of the popup.
		popup(R.id.ll_qq).performClick();
		waitFor(() -> "分享成功".equals(toast()));
		click(page, R.id.iv_download);
		popup(R.id.btn_positive).performClick();
		assertEquals("已经添加到我的离线", toast());
		// The download row points at the file named after the entity.
		assertTrue(downloads().get(0).getStoreFilePath().endsWith("/example/download/5003.mp4"));
		click(page, R.id.iv_download);
		popup(R.id.btn_positive).performClick();
		assertEquals("您已经添加到我的离线，不能重复添加", toast());
		// The repeated add is refused and leaves one row.
		assertEquals(1, downloads().size());
		click(page, R.id.iv_next);
		assertEquals("5004", shadowOf(page).getNextStartedActivity().getStringExtra("entity_id"));
		click(page, R.id.iv_last);
		// Next and last open the neighbouring lessons, 5004 and 5002.
		assertEquals("5002", shadowOf(page).getNextStartedActivity().getStringExtra("entity_id"));

		// Recent play on the home screen resumes where it stopped; the favourite is shown and cancelled;
		// a related course opens in the player.
		FunctionHomePageActivity home = Robolectric.buildActivity(FunctionHomePageActivity.class).setup().get();
		click(home, R.id.ib_recent_play);
		// The recent play Intent from the home screen, reopened in a new player.
		VideoMediaPlayPage again = open(VideoMediaPlayPage.class, shadowOf(home).getNextStartedActivity()).get();
		assertEquals(598000, view(again).getCurrentPosition());
		// The icon shows the favourite only after the player's request returns.
		waitFor(() -> icon(again, R.id.iv_collect) == R.drawable.ico_course_tx_collect_2);
		Thread.sleep(2000);
		click(again, R.id.iv_collect);
		// A second tap cancels the favourite on the server.
		waitFor(() -> record("collect_videos", "1", "5003") == null);
		((ViewPager) again.findViewById(R.id.vp_pager)).setCurrentItem(2);
		// Runs tasks already due without moving the clock, so the third page is built.
		idle(0);
		ListView related = (ListView) again.findViewById(R.id.lv_course_relevant);
		assertEquals(2, related.getCount());
		// The first of the two related courses opens 5005.
		related.performItemClick(related.getChildAt(0), 0, 0);
		assertEquals("5005", shadowOf(again).getNextStartedActivity().getStringExtra("entity_id"));
	}

	@Test
	public void coursePlayerAsksBeforeMobileDataAndWantsALoginForDownloadAndShare() throws Exception {
		Intent extras = new Intent().putExtra("entity_id", "5001").putExtra("course_type", "1");
		// Not logged in and without the mobile data flag, so the player asks before playing.
		VideoMediaPlayPage guest = Robolectric.buildActivity(VideoMediaPlayPage.class,
				extras.setClass(RuntimeEnvironment.getApplication(), VideoMediaPlayPage.class)).setup().get();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof VideoSetPopupWindow);
		// No path is set until the user chooses to continue.
		assertNull(video(guest).getVideoPath());
		popup(R.id.bt_jxbo).performClick();
		assertEquals(path("5001.mp4"), video(guest).getVideoPath());
		click(guest, R.id.iv_download);
		// Download and share each need a login.
		assertEquals("登录后才能下载", toast());
		click(guest, R.id.iv_share);
		assertEquals("登录后才能分享", toast());

		logIn("2");
		// Logged in, but downloading on mobile data is not allowed.
		allow(false);
		VideoMediaPlayPage page = open(VideoMediaPlayPage.class, extras).get();
		click(page, R.id.iv_download);
		popup(R.id.btn_positive).performClick();
		assertEquals("当前2g3g4g不能下载视频，请去'我的'中设置", toast());
		// The refusal stores nothing.
		assertTrue(downloads().isEmpty());
	}

	@Test
	public void bookPlayerPlaysOutlinesStepsResumesAndSyncsToPc() throws Exception {
		logIn("1");
		allow(false);
		ActivityController<ReadVideoMediaPlayPage> book = open(ReadVideoMediaPlayPage.class, new Intent()
				.putExtra("video_id", "6002").putExtra("level_resource", "1").putExtra("catalog_name", "1.2 搭建开发环境"));
		ReadVideoMediaPlayPage page = book.get();
		assertEquals(path("6002.mp4"), video(page).getVideoPath());
		ListView outline = (ListView) page.findViewById(R.id.lv_outline);
		assertEquals(5, outline.getCount());
		// Five outline rows, with the current chapter at 2.
		assertEquals(2, outline.getCheckedItemPosition());
		// The plain next icon: unlike the e-code test, where the _2 icon appears and next starts
		// nothing, a next chapter exists here.
		assertEquals(R.drawable.ico_course_palyer_btm_02, icon(page, R.id.iv_next));

		click(page, R.id.iv_tongbu);
		waitFor(() -> "您的课程已同步到电脑端,\n请小主移驾继续观看学习!".equals(toast()));
		// The sync leaves a pc_syncs row for the user and video.
		assertTrue(record("pc_syncs", "1", "6002") != null);
		click(page, R.id.iv_share);
		popup(R.id.ll_qq).performClick();
		waitFor(() -> "分享成功".equals(toast()));

		// The position goes to "video1", apart from the course player's recent play, and is resumed.
		video(page).setDuration(300000);
		view(page).seekTo(42000L);
		idle(3);
		assertEquals("6002", prefs("video1").getString("entity_id", ""));
		assertEquals("", prefs("video").getString("entity_id", ""));
		// Seeking to 0 and then pausing and resuming shows that the saved 42 s, not the live
		// position, is restored.
		view(page).seekTo(0L);
		book.pause().resume();
		assertEquals(42000, view(page).getCurrentPosition());

		click(page, R.id.iv_next);
		Intent next = shadowOf(page).getNextStartedActivity();
		// The next Intent carries both the following video and its catalog name.
		assertEquals("6003", next.getStringExtra("video_id"));
		assertEquals("2.1 标识符与关键字", next.getStringExtra("catalog_name"));
		ReadVideoMediaPlayPage third = open(ReadVideoMediaPlayPage.class, next).get();
		click(third, R.id.iv_last);
		// From the third chapter, last goes back to 6002.
		assertEquals("6002", shadowOf(third).getNextStartedActivity().getStringExtra("video_id"));
	}

	@Test
	public void ecodePlayerPlaysItsChapterAndStepsBack() throws Exception {
		logIn("1");
		allow(false);
		ECodeMediaPlayPage page = open(ECodeMediaPlayPage.class, new Intent().putExtra("video_id", "6002")
				.putExtra("catalog_name", "1.2 搭建开发环境")).get();
		assertEquals(path("6002.mp4"), video(page).getVideoPath());
		ListView outline = (ListView) page.findViewById(R.id.lv_outline);
		// Three outline rows, with this chapter checked last at position 2.
		assertEquals(3, outline.getCount());
		assertEquals(2, outline.getCheckedItemPosition());
		assertEquals(R.drawable.ico_course_palyer_btm_02_2, icon(page, R.id.iv_next));
		click(page, R.id.iv_next);
		// On the last chapter, next starts nothing.
		assertNull(shadowOf(page).getNextStartedActivity());
		click(page, R.id.iv_last);
		Intent last = shadowOf(page).getNextStartedActivity();
		// Last opens the first chapter with its own catalog name.
		assertEquals("6001 1.1 Java简介", last.getStringExtra("video_id") + " " + last.getStringExtra("catalog_name"));
		click(page, R.id.iv_share);
		popup(R.id.ll_qq).performClick();
		waitFor(() -> "分享成功".equals(toast()));
	}

	/** A reply without the video: the book and e-code players, and their downloads, say the path is wrong. */
	@Test
	public void playersWithoutTheirVideoSayThePathIsWrong() throws Exception {
		logIn("1");
		allow(true);
		Class<?>[] pages = { ReadVideoMediaPlayPage.class, ECodeMediaPlayPage.class };
		for (Class<?> page : pages) {
			// Cleared before each player, so the wait cannot match the previous player's toast.
			ShadowToast.reset();
			Intent i = new Intent(RuntimeEnvironment.getApplication(), page).putExtra("video_id", "9999");
			Activity a = Robolectric.buildActivity(page.asSubclass(Activity.class), i).setup().get();
			waitFor(() -> "视频播放路径不正确".equals(toast()));
			// Cleared again, so the download check reads only its own toast.
			ShadowToast.reset();
			click(a, R.id.iv_download);
			popup(R.id.btn_positive).performClick();
			assertEquals("视频播放路径不正确", toast());
		}
	}

	@Test
	public void downloadsResumeFinishPlayOfflineAndDelete() throws Exception {
		logIn("1");
		allow(true);
		VideoMediaPlayPage page = open(VideoMediaPlayPage.class, new Intent().putExtra("entity_id", "5004")
				.putExtra("course_type", "1")).get();
		click(page, R.id.iv_download);
		// The entry added here stays in the download database.
		popup(R.id.btn_positive).performClick();
		((MyApplication) RuntimeEnvironment.getApplication()).getFileMap().clear(); // as after a restart

		MyDownloadActivity list = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.lsvTaskCollector);
		Button status = (Button) rows.getChildAt(0).findViewById(R.id.btnStatus);
		// After the in-memory map is cleared, the row shows the continue state.
		assertEquals("继续", status.getText().toString());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// An unfinished download refuses to play.
		assertEquals("请下载完成再播放!", toast());
		status.performClick();
		waitFor(() -> "完成".equals(status.getText().toString()));
		// The finish toast uses the lesson's title.
		assertEquals("2.2 流程控制下载成功!", toast());
		File file = new File(downloads().get(0).getStoreFilePath());
		assertTrue(file.isFile() && file.length() > 0);
		// State 0 once the file is complete.
		assertEquals(0, (int) downloads().get(0).getState());

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent local = shadowOf(list).getNextStartedActivity();
		VideoMediaPlayPageLocal player = Robolectric.buildActivity(VideoMediaPlayPageLocal.class, local).setup().get();
		// A finished row opens the local player on the stored file.
		assertEquals(file.getPath(), video(player).getVideoPath());

		list.onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.bn_positive).performClick();
		assertEquals(0, rows.getAdapter().getCount());
		// Confirming the long-press dialog removes both the row and the database entry.
		assertTrue(downloads().isEmpty());
	}
}
