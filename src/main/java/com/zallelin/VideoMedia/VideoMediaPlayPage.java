/*
 * Plays one course video and surrounds it with a three-page ViewPager holding the outline, details
 * and related courses, plus buttons for previous and next lesson, favourite, download and share.
 * onCreate must run initViews, then initHandler, then initData, because the requests started in
 * initData post their results to mHandler and the handlers use the views. The vReturn_Data reply
 * drives initViewPager, which fills the video fields and then reaches playVideoLimit and
 * playVideo. From then on progressRun polls the player every 3 seconds, saves the position to the
 * "video" preferences and reports study progress. Favourite, study-progress and share-error
 * replies all come back through the same Handler, keyed by the message codes.
 */
package com.zallelin.VideoMedia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zallelin.Course.CourseUrlPath;
import com.zallelin.DB.UserDao;
import com.zallelin.Individual.DownloadFileBean;
import com.zallelin.MyApplication;
import com.zallelin.R;
import com.zallelin.util.Logger;
import com.zallelin.util.MyHandlerThread;
import com.zallelin.util.Utils;
import com.zallelin.util.VideoSetPopupWindow;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放页面
 * 
 * 
 */
public class VideoMediaPlayPage extends FragmentActivity {
	
	private static final String TAG = "VideoMediaPlayPage";
	/**
	 * Message "what" codes. Each request made through videoImplement carries one of them, and
	 * initHandler switches on the same value, so every code must stay unique.
	 */
	private static final int vReturn_Data = 100;
	private final static int IS_COLLECT_VIDEO = 101;
	private static final int COLLECT_VIDEO = 102;
	private static final int CANCEL_COLLECT_VIDEO = 103;
	private static final int STUDYING_OR_SCAN = 104;
	private static final int STUDY_FINISH = 105;
	private static final int IMAGE = 106;
	private static final int SHARE_ERROR = 107;
	/**
	 * Flattened outline built by getCourseOutlineList. Catalog rows have type "0" and video rows
	 * type "1", and the indices in this list are what lastPosition and nextPosition point at.
	 */
	private List<Map<String, String>> courseOutlineList;

	private SharedPreferences spLogin;
	private SharedPreferences spMySet;
	private SharedPreferences spVideo;
	private String userId;
	private String newVipLevel;
	private String jsonStr;
	private final static String String = null;

	// imageview
	private ImageView iv_last, iv_next, iv_share, iv_collect,iv_download;
	private ImageView iv_picture;

	/**
	 * Index of the tab the indicator currently sits under. onPageSelected uses it as the start
	 * point of its slide animation.
	 */
	private int currIndex = 0;
	/**
	 * Width of one tab label in pixels. It stays 0 until it is first read from tv_label1 after
	 * layout.
	 */
	private int textViewW = 0;

	private Handler mHandler;
	private VideoPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private VideoPlayVideoView mVideoView;
	private ArrayList fragList;

	private static int TYPE_SHARE = 0;
	private static int TYPE_DOWNLOAD = 1;
	public static final int LAST_START = 0;
	public static final int NEXT_END = -1;
	private String courseUrl;
	private String entityId;
	private JSONObject object;
	private String videoPath = "";
	private String title;
	private String classHour;
	private String description;
	private String levelResource;
	private String coverUrl;
	private String shareUrl;
	private Bitmap bmp = null;
	private Button btn_positive,btn_negative;
	private TextView tv_label1, tv_label2, tv_label3;
	private LinearLayout ll_allLaAbel, ll_course_label;
	private LinearLayout ll_qq, ll_qq_zone, ll_weixin_friend,
			ll_weixin_friend_circle, ll_weibo_sina;
	/**
	 * Mirrors the server's favourite state for this video. initCollect sets it, and
	 * collectOrCancelCourse uses it to choose between collecting and cancelling.
	 */
	private boolean isCollect = false;
	/**
	 * Outline index of the previous video. 0 means there is none, which is safe because index 0 is
	 * always a catalog row.
	 */
	private int lastPosition = 0;
	/**
	 * Outline index of the next video. -1 means there is none.
	 */
	private int nextPosition = -1;
	private String lastEntityId, nextEntityId;
	private Integer position = 0;
	private String courseType;
	/**
	 * Start offset taken from the launching intent. It is null only when the intent has no extras
	 * at all, since getLong returns 0 for a missing key.
	 */
	private Long playCurrentPosition;
	/**
	 * Download map shared through the application object. videoDownload adds entries keyed by the
	 * file name.
	 */
	private Map<String, DownloadFileBean> fileMap;
	/**
	 * Both flags flip to true only when the server answers with status 1. Until then progressRun
	 * resends its report on every tick that qualifies.
	 */
	private boolean isAddStudyingOrScan = false;
	private boolean isModifyFinished = false;
	private Map<String, String> studyScanFinishMap;
	private PopupWindow sharePopupWindow;
	private PopupWindow downPopupWindow;
	private String fileName;
	private String videoName;
	private MyHandlerThread myHandlerThread;
	private VideoInterface videoImplement;
	private VideoSetPopupWindow menuWindow; // 可设置弹框
	private int chooseItem;

	/**
	 * Static, so these two values are shared by every instance of this activity. progressRun
	 * refreshes both on each tick.
	 */
	private static long currentPosition = 0;
	private static long duration = 0;
	/**
	 * Set when a tick sees the position equal to the duration. It makes sure the end position is
	 * written only once until playback moves again.
	 */
	private boolean isTimeEnd = false;
	private DownloadFileBean downloadFile;
	/** 为弹出窗口实现监听类 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_jxbo:
				playVideo();
				menuWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Polls the player every 3000 ms from the moment playVideo first posts it, and reposts itself
	 * at the end of every run. It stops only when onDestroy removes it.
	 */
	Runnable progressRun = new Runnable() {
		@Override
		public void run() {
			currentPosition = mVideoView.getCurrentPosition();
			duration = mVideoView.getDuration();
			// A duration of -1 means the player has no length yet, so nothing is reported or saved
			// on that tick.
			if (duration != -1) {
				// Within the first 3 seconds, a "studying" record is sent on each tick until the
				// server confirms it. A 3000 ms poll usually gives about one chance here.
				if (currentPosition >= 0 && currentPosition <= 3000
						&& duration != -1 && !isAddStudyingOrScan) {
					studyScanFinishMap = new HashMap<String, String>();
					studyScanFinishMap.put("user_id", userId);
					studyScanFinishMap.put("video_id", entityId);
					videoImplement.saveStudyingOrScan(VideoMediaPlayPage.this, mHandler,
							VideoUrlPath.URL_SAVE_STUDYING_OR_SCAN,
							studyScanFinishMap, STUDYING_OR_SCAN);
				}

				// Within the last 5 seconds the video counts as finished. For example, with a
				// duration of 600000 and a position of 596000, the gap is 4000, which is under
				// 5000, so updateStudyFinish is sent.
				if ((duration - currentPosition) < 5000 && !isModifyFinished) {
					studyScanFinishMap = new HashMap<String, String>();
					studyScanFinishMap.put("user_id", userId);
					studyScanFinishMap.put("video_id", entityId);
					videoImplement.updateStudyFinish(VideoMediaPlayPage.this, mHandler,
							VideoUrlPath.URL_UPDATE_STUDY_FINISH,
							studyScanFinishMap, STUDY_FINISH);
				}

				if (currentPosition != duration) {
					if (isTimeEnd) {
						isTimeEnd = false;
					}
					// onResume reads the key "play_current_postion" back, so the key spelling here
					// and there must stay identical.
					spVideo.edit()
							.putLong("play_current_postion", currentPosition)
							.commit();
					spVideo.edit().putString("title", title).commit();
					spVideo.edit().putString("entity_id", entityId).commit();
				}
				// At the very end the position is saved once, and isTimeEnd blocks any repeat
				// until the position differs from the duration again.
				if (currentPosition == duration && !isTimeEnd) {
					spVideo.edit()
							.putLong("play_current_postion", currentPosition)
							.commit();
					spVideo.edit().putString("title", title).commit();
					spVideo.edit().putString("entity_id", entityId).commit();
					isTimeEnd = true;
				}

			}
			mHandler.postDelayed(this, 3000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_page_view);
		initViews();
		initHandler();
		initData(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}



	@Override
	protected void onDestroy() {
		if (bmp != null) {
			bmp.recycle();
		}
		mHandler.removeCallbacks(progressRun);
		super.onDestroy();
	}

	/**
	 * Returns true only when it actually dismissed the download popup, so the caller knows the
	 * back press was used up.
	 */
	public boolean onDownPressBack() {
		boolean isConsum = false;
		if (downPopupWindow != null && downPopupWindow.isShowing()) {
			downPopupWindow.dismiss();
			isConsum = true;
		}
		return isConsum;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The share popup is checked first. Because of short-circuiting, one back press closes
			// at most one popup, and the page closes only when neither popup is showing.
			if (onSharePressBack() || onDownPressBack()) {
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onSharePressBack() {
		boolean isConsum = false;
		if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
			sharePopupWindow.dismiss();
			isConsum = true;
		}
		return isConsum;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// Restores the position that progressRun last saved. This also runs right after onCreate,
		// before playVideo has set a path.
		spVideo = getSharedPreferences("video", Context.MODE_PRIVATE);
		Long seek = spVideo.getLong("play_current_postion", 0);
		mVideoView.seekTo(seek);
		super.onResume();
	}

	/**
	 * 读取登录信息和启动参数，并请求页面数据
	 */
	private void initData(Bundle savedInstanceState) {
		// userId stays "" for a guest. Several paths below treat "" as not logged in: the
		// favourite query is skipped, download and share are refused, and a watch date is
		// recorded.
		spLogin = getSharedPreferences("login", Context.MODE_PRIVATE);
		spMySet = getSharedPreferences("myset", Context.MODE_PRIVATE);
		userId = spLogin.getString("user_id", "");
		newVipLevel = spLogin.getString("new_vip_level", "0");
		if (getIntent().getExtras() != null) {
			entityId = getIntent().getExtras().getString("entity_id");
			playCurrentPosition = getIntent().getExtras().getLong(
					"play_current_position");
			courseType = getIntent().getExtras().getString("course_type");
			// The same entityId builds both the data request URL and the public share page URL.
			courseUrl = VideoUrlPath.Url_Video_JsonData + "video_id/"
					+ entityId + "/course_type/" + courseType;
			shareUrl = VideoUrlPath.baseUrl + "video/" + entityId + ".html";
		} else {
			Log.d(TAG, "initData 获取初始数据错误");
		}
		fileMap = ((MyApplication) getApplication()).getFileMap();

		videoImplement = new VideoImplement();
		// The reply arrives as vReturn_Data and leads to initViewPager, which in turn starts
		// playback.
		videoImplement.ObtainVideoPageData(this, mHandler, courseUrl,
				vReturn_Data);

		if (!"".equals(userId)) {
			Map<String, String> collectMap = new HashMap<String, String>();
			collectMap.put("user_id", userId);
			collectMap.put("video_id", entityId);
			videoImplement.isCollectVideo(this, mHandler,
					CourseUrlPath.URL_IS_COLLECT_VIDEO, collectMap,
					IS_COLLECT_VIDEO);
		}

	}

	/**
	 * Built on the main thread, so every reply is handled there. This is why SHARE_ERROR is routed
	 * through it: it lets a Toast be shown from callbacks that may run elsewhere.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case vReturn_Data:
					if (msg.obj != null) {
						object = (JSONObject) msg.obj;
						initViewPager(object);
					}
					break;
				case IS_COLLECT_VIDEO:
					if (msg.obj != null) {
						jsonStr = (String) msg.obj;
						initCollect(jsonStr, IS_COLLECT_VIDEO);
					}
					break;
				case COLLECT_VIDEO:
					if (msg.obj != null) {
						jsonStr = (String) msg.obj;
						initCollect(jsonStr, COLLECT_VIDEO);
					}
					break;
				case CANCEL_COLLECT_VIDEO:
					if (msg.obj != null) {
						jsonStr = (String) msg.obj;
						initCollect(jsonStr, CANCEL_COLLECT_VIDEO);
					}
					break;
				case STUDYING_OR_SCAN:
					if (msg.obj != null) {
						jsonStr = (String) msg.obj;
						studyScanFinishResult(jsonStr, STUDYING_OR_SCAN);
					}
					break;
				case STUDY_FINISH:
					if (msg.obj != null) {
						jsonStr = (String) msg.obj;
						studyScanFinishResult(jsonStr, STUDY_FINISH);
					}
					break;
				case IMAGE:
					if (msg.obj != null) {
						// Keeps the cover bitmap that getImage requested so onDestroy can recycle
						// it.
						bmp = (Bitmap) msg.obj;
					}
					break;
				case SHARE_ERROR:
					jsonStr = (String) msg.obj;
					Toast.makeText(VideoMediaPlayPage.this, jsonStr, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	/**
	 * The returned map always has the Boolean "is_network_available". It has the Integer
	 * "network_type" only when a connected network was found. The first network in CONNECTED
	 * state, in the order getAllNetworkInfo lists them, decides the type.
	 */
	@SuppressWarnings({ "deprecation", "static-access" })
	public HashMap<String, Object> isNetworkAvailable(Activity activity) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Context context = activity.getApplicationContext(); // 获得应用上下文环境
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			// 网络错误
			map.put("is_network_available", false);
		} else {
			// 获取网络信息
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						map.put("is_network_available", true);
						map.put("network_type", info[i].getType());
						return map;
					}
				}
			}
			map.put("is_network_available", false);
		}
		return map;
	}

	/**
	 * Builds the three pages and copies the video fields. It must finish before initVideoMeida,
	 * because playVideoLimit parses levelResource and playVideo uses videoPath, and both are set
	 * here.
	 */
	@SuppressWarnings({ "unchecked" })
	private void initViewPager(JSONObject obj) {
		fragList = new ArrayList<Fragment>();
		CourseOutlineFragment fg1 = new CourseOutlineFragment();
		CourseDetailsFragment fg2 = new CourseDetailsFragment();
		CourseRelevantFragment fg3 = new CourseRelevantFragment();
		try {
			if (obj != null) {
				Bundle bundle = new Bundle();
				if (obj.has("dCatalog")) {
					String catalogString = obj.getString("dCatalog");
					bundle.putString("cd_dCatalog", catalogString);
					bundle.putString("course_type", courseType);
					courseOutlineList = getCourseOutlineList(catalogString);
					for (int i = 0; i < courseOutlineList.size(); i++) {
						Map<String, String> map = courseOutlineList.get(i);
						// When the current video is found in the outline, its index becomes the
						// page position and the neighbour lookups run from it.
						if (entityId.equals(map.get("entity_id"))) {
							position = i;
							// Index 0 is always a catalog row, so position 0 also stands for "not
							// found", and the outline page then receives 1 instead.
							if (position == 0) {
								bundle.putInt("position",
										position.intValue() + 1);
							} else {
								bundle.putInt("position", position);
							}
							getLastPostion(position);
							getNextPostion(position);
						}
					}
				}
				Logger.e(TAG, "===========position============" + position);
				if (position == 0) {
					bundle.putInt("position", position.intValue() + 1);
				}
				fg1.setArguments(bundle);
				fg1.setmVideoView(mVideoView);

				Bundle bundle1 = new Bundle();
				bundle1.putString("co_video", obj.getString("video"));
				bundle1.putString("co_course", obj.getString("course"));
				fg2.setArguments(bundle1);

				// If any getString here throws, the catch skips the remaining fields, yet all
				// three fragments are still added below with whatever arguments were already set.
				JSONObject video = new JSONObject(obj.getString("video"));
				if (video != null && video.length() > 0) {
					String path = video.getString("file_path");
					classHour = video.getString("class_hour");
					videoPath = path;
					coverUrl = video.getString("cover");
					title = video.getString("title");
					description = video.getString("description");
					levelResource = video.getString("level_resource");
					videoName = title;
				}


				Bundle bundle2 = new Bundle();
				bundle2.putString("cr_relatedCourse",
						obj.getString("relatedCourse"));
				bundle2.putString("course_type", courseType);
				fg3.setmVideoView(mVideoView);
				fg3.setArguments(bundle2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		fragList.add(fg1);
		fragList.add(fg2);
		fragList.add(fg3);

		mAdapter = new VideoPagerAdapter(
				this.getSupportFragmentManager(), fragList);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Uses the field object, which the handler assigned before calling this method. Without a
		// catalog, no next lesson exists, so the next button shows its inactive image.
		if (!object.has("dCatalog")) {
			iv_next.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_course_palyer_btm_02_2));
		}
		initVideoMeida();
		// The cover bitmap comes back as an IMAGE message and is only kept for recycling.
		videoImplement.getImage(this, mHandler, coverUrl, IMAGE);
	}

	/**
	 * 播放判断操作
	 */

	private void initVideoMeida() {
		// Playback starts only when the Vitamio native libraries are reported ready. A guest
		// passes today's date so playVideoLimit stores it as the watch date, while a logged-in
		// user passes null and nothing is stored.
		if (io.vov.vitamio.LibsChecker.checkVitamioLibs(this)) {
			spVideo = getSharedPreferences("video", Context.MODE_PRIVATE);
			if ("".equals(userId)) {
				Boolean isWatch = spVideo.getBoolean("isWatch", false);
				String date2 = DateFormat.getDateInstance().format(new Date());
				String date1 = spVideo.getString("watchDate", "");
				if (isWatch) {
					// 同一天
					if (date2.equals(date1)) {
					}
				}
				playVideoLimit(date2);
			} else {
				playVideoLimit(null);
			}
		}
	}
	
	// 监听事件
	

	private class MyLableOnClickListener implements View.OnClickListener {
		/**
		 * Page index to jump to. initViews creates one listener per tab label, with the values 0,
		 * 1 and 2.
		 */
		private int index = 0;

		public MyLableOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

			// The label width is 0 before layout, so it is read lazily on the first scroll, and
			// the indicator is then sized to match.
			if (textViewW == 0) {
				textViewW = tv_label1.getWidth();
				setImageViewWidth(textViewW);
			}
		}

		public void onPageSelected(int pageIndex) {
			if (textViewW == 0) {
				textViewW = tv_label1.getWidth();
			}

			// Slides the indicator from the old tab to the new one. For example, with a width of
			// 240 and a move from page 0 to page 2, it travels from x=0 to x=480, and setFillAfter
			// keeps it there.
			Animation animation = new TranslateAnimation(textViewW * currIndex,
					textViewW * pageIndex, 0, 0);

			currIndex = pageIndex;
			animation.setFillAfter(true);
			animation.setDuration(300);
			iv_picture.startAnimation(animation);
			setTextTitleSelectedColor(pageIndex);
			setImageViewWidth(textViewW);
		}
	}

	// 监听事件
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * One handler is shared by the page buttons, the share targets and the download dialog
		 * buttons, and it dispatches on the view id.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_qq:
				shareToQQ();
				// Each share target closes the share popup right after starting the share. Results
				// arrive later through MyPlatformActionListener.
				onSharePressBack();
				break;
			case R.id.ll_qq_zone:
				shareToQzone();
				onSharePressBack();
				break;
			case R.id.ll_weixin_friend:
				shareToWeiXin(1);
				onSharePressBack();
				break;
			case R.id.ll_weixin_friend_circle:
				shareToWeiXin(2);
				onSharePressBack();
				break;
			case R.id.ll_weibo_sina:
				shareToSinaWeibo();
				onSharePressBack();
				break;

			case R.id.iv_collect:
				// Guards against rapid repeated taps so that two collect or cancel requests are
				// not sent before the first reply has updated isCollect.
				if (Utils.isFastDoubleClick()) {
					break;
				}
				collectOrCancelCourse();
				break;
			case R.id.iv_last:
				toLastCourse();
				break;
			case R.id.iv_next:
				toNextCourse();
				break;
			case R.id.iv_download:
				if(!"".equals(userId)){
					downloadPopupWindow(v);
				}else{
					Toast.makeText(VideoMediaPlayPage.this, "登录后才能下载", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.iv_share:
				if(!"".equals(userId)){
					sharePopupWindow(v);
				}else{
					Toast.makeText(VideoMediaPlayPage.this, "登录后才能分享", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_positive:
				// downloadLimit runs first and the popup closes afterwards, whether or not the
				// network check allowed the download.
				downloadLimit();
				onDownPressBack();
				break;
			case R.id.btn_negative:
				onDownPressBack();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives the share result. Success is shown through runOnUiThread, while errors are sent as
	 * SHARE_ERROR to mHandler, so both end up on the main thread.
	 */
	class MyPlatformActionListener implements PlatformActionListener {
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(VideoMediaPlayPage.this, "分享成功", Toast.LENGTH_SHORT).show();
				}
			});
		}

		public void onError(Platform platform, int action, Throwable t) {
			String errorMsg = null;
			// The missing-client cases are told apart by the simple class name of the thrown
			// exception, so the two strings must match those names exactly.
			String tempClient = t.getClass().getSimpleName();
			String cannotInstallWeixinClient = "WechatClientNotExistException";
			String cannotInstallQQClient = "QQClientNotExistException";
			String platformName = platform.getClass().getSimpleName();
			if (cannotInstallWeixinClient.equals(tempClient)) {
				errorMsg = "没有安装微信客户端";
			} else if (cannotInstallQQClient.equals(tempClient)) {
				errorMsg = "没有安装QQ客户端";
			} else {
				errorMsg = "分享失败";
			}

			Message msg = new Message();
			msg.obj = errorMsg;
			msg.what = SHARE_ERROR;
			mHandler.sendMessage(msg);
		}

		public void onCancel(Platform platform, int action) {

		}
	}

	/**
	 * Returns early when the width already matches, which avoids setting the layout params again
	 * on every scroll callback.
	 */
	private void setImageViewWidth(int n) {
		if (n == iv_picture.getWidth()) {
			return;
		}
		LinearLayout.LayoutParams para;
		para = (LinearLayout.LayoutParams) iv_picture.getLayoutParams();
		para.width = n;
		iv_picture.setLayoutParams(para);
	}

	private void setTextTitleSelectedColor(int selectIndex) {
		// Every child of ll_allLaAbel is cast to TextView. The child at selectIndex gets the
		// selected colour and all others get the unselected one.
		int count = ll_allLaAbel.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView tv = (TextView) ll_allLaAbel.getChildAt(i);
			if (selectIndex == i) {
				tv.setTextColor(0xff07a6e6);
			} else {
				tv.setTextColor(0xffa6a6a6);
			}
		}
	}

	/**
	 * Opens this same activity again for the previous video, then closes the current one. The
	 * player is released before finish, and animations are turned off on both sides so the switch
	 * looks like a reload.
	 */
	private void toLastCourse() {
		if (lastPosition > 0) {
			Intent intent = new Intent(VideoMediaPlayPage.this,
					VideoMediaPlayPage.class);
			intent.putExtra("entity_id", lastEntityId);
			// The value goes under "position", while initData reads "play_current_position". The
			// new page therefore gets 0 from getLong and starts from the beginning.
			intent.putExtra("position", lastPosition);
			intent.putExtra("course_type", courseType);
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			mVideoView.release(true);
			finish();
			overridePendingTransition(0, 0);
			startActivity(intent);
		}
	}

	/**
	 * Mirrors toLastCourse in the other direction. It does nothing while nextPosition still holds
	 * its -1 default.
	 */
	private void toNextCourse() {
		if (nextPosition != -1) {
			Intent intent = new Intent(VideoMediaPlayPage.this,
					VideoMediaPlayPage.class);
			intent.putExtra("entity_id", nextEntityId);
			intent.putExtra("position", nextPosition);
			intent.putExtra("course_type", courseType);
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			mVideoView.release(true);
			finish();
			overridePendingTransition(0, 0);
			startActivity(intent);
		}
	}

	/**
	 * Flattens the catalog into one list, each catalog row followed by its videos. For example,
	 * [{A, video:[v1,v2]}, {B, video:[v3]}] becomes A(0), v1(1), v2(1), B(0), v3(1). On a JSON
	 * error, the rows parsed so far are returned.
	 */
	private List<Map<String, String>> getCourseOutlineList(
			String catalogString) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONArray dCatalog = new JSONArray(catalogString);
			for (int i = 0; i < dCatalog.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject dcatalog = (JSONObject) dCatalog.get(i);
				map.put("entity_id", dcatalog.getString("entity_id"));
				map.put("catalog_name", dcatalog.getString("catalog_name"));
				map.put("type", "0");
				list.add(map);
				JSONArray video = dcatalog.getJSONArray("video");
				if (video.length() > 0) {
					for (int j = 0; j < video.length(); j++) {
						JSONObject vObj = (JSONObject) video.get(j);
						Map<String, String> map2 = new HashMap<String, String>();
						map2.put("entity_id", vObj.getString("entity_id"));
						map2.put("title", vObj.getString("title"));
						map2.put("type", "1");
						list.add(map2);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Steps back one row, or two if the row just before is a catalog header. For example, in
	 * A,v1,v2,B,v3, from v3 at 4 the row at 3 is B, so lastPosition becomes 2 (v2). From v1 at 1
	 * nothing changes, and the button shows its inactive image.
	 */
	private void getLastPostion(int lastPos) {
		if (lastPos - 1 > 0) {
			Map<String, String> map = courseOutlineList.get(lastPos - 1);
			if ("0".equals(map.get("type"))) {
				if (lastPos - 2 > 0) {
					lastPosition = lastPos - 2;
					lastEntityId = courseOutlineList.get(lastPosition).get(
							"entity_id");
				}
			} else {
				lastPosition = lastPos - 1;
				lastEntityId = map.get("entity_id");
			}
		}

		if (lastPosition > 0) {
			iv_last.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_course_palyer_btm_01));
		} else {
			iv_last.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_course_palyer_btm_01_2));
		}
	}

	private void getNextPostion(int nextPos) {
		// Steps forward the same way. In A,v1,v2,B,v3, from v2 at 2 the row at 3 is B, and 4 is
		// inside the list of 5, so nextPosition becomes 4 (v3). From v3 at 4 it stays -1.
		if (nextPos + 1 < courseOutlineList.size()) {
			Map<String, String> map = courseOutlineList.get(nextPos + 1);
			if ("0".equals(map.get("type"))) {
				if (nextPos + 2 < courseOutlineList.size()) {
					nextPosition = nextPos + 2;
					nextEntityId = courseOutlineList.get(nextPosition).get(
							"entity_id");
				}
			} else {
				nextPosition = nextPos + 1;
				nextEntityId = map.get("entity_id");
			}
		}

		if (nextPosition != -1) {
			iv_next.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_course_palyer_btm_02));
		} else {
			iv_next.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_course_palyer_btm_02_2));
		}
	}

	private void initViews() {
		ll_course_label = (LinearLayout) findViewById(R.id.ll_course_label);
		ll_allLaAbel = (LinearLayout) findViewById(R.id.ll_allLaAbel);
		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		iv_last = (ImageView) findViewById(R.id.iv_last);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		iv_download = (ImageView) findViewById(R.id.iv_download);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		mViewPager = (ViewPager) findViewById(R.id.vp_pager);
		mVideoView = (VideoPlayVideoView) findViewById(R.id.surface_view);

		tv_label1 = (TextView) findViewById(R.id.tv_label1);
		tv_label2 = (TextView) findViewById(R.id.tv_label2);
		tv_label3 = (TextView) findViewById(R.id.tv_label3);

		tv_label1.setOnClickListener(new MyLableOnClickListener(0));
		tv_label2.setOnClickListener(new MyLableOnClickListener(1));
		tv_label3.setOnClickListener(new MyLableOnClickListener(2));
		iv_last.setOnClickListener(new MyOnClickListener());
		iv_next.setOnClickListener(new MyOnClickListener());
		iv_collect.setOnClickListener(new MyOnClickListener());
		iv_download.setOnClickListener(new MyOnClickListener());
		iv_share.setOnClickListener(new MyOnClickListener());
	}

	void playVideoLimit(String date2) {
		// Both level strings must be numeric, and levelResource must already be set by
		// initViewPager, because Integer.valueOf parses them here.
		int vipLevel = Integer.valueOf(newVipLevel).intValue();
		int resourceLevel = Integer.valueOf(levelResource).intValue();
		boolean isAllowWatch = spMySet.getBoolean("is_allow_watch", false);
		boolean isAllowDownload = spMySet.getBoolean("is_allow_download", false);
		Integer networkType = null;

		HashMap<String, Object> isNetworkAvaliable = isNetworkAvailable(this);
		boolean isOpenNetwork = (Boolean) isNetworkAvaliable
				.get("is_network_available");// 检查是否有网络
		if (isOpenNetwork) {
			networkType = (Integer) isNetworkAvaliable.get("network_type");
		}

		// With no connected network, or with a type that is neither Wi-Fi nor mobile, nothing is
		// played and no popup appears.
		if (networkType != null) {
			// Wi-Fi always plays. Mobile plays only when "is_allow_watch" in the "myset"
			// preferences is true.
			if (networkType == ConnectivityManager.TYPE_WIFI
					|| (networkType == ConnectivityManager.TYPE_MOBILE && isAllowWatch)) {
				if (date2 != null) {
					spVideo.edit().putBoolean("isWatch", true).commit();
					spVideo.edit().putString("watchDate", date2).commit();
				}
				playVideo();
			}
			// On mobile with watching turned off, a popup asks first, and its itemsOnClick handler
			// can still call playVideo.
			if (networkType == ConnectivityManager.TYPE_MOBILE
					&& !isAllowWatch) {
				menuWindow = new VideoSetPopupWindow(VideoMediaPlayPage.this,
						itemsOnClick);
				menuWindow
						.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				menuWindow.showAtLocation((View) this.findViewById(R.id.main),
						Gravity.CENTER, 0, 0);
			}
		}
	}

	/**
	 * With an empty path only a Toast is shown, and progressRun is never started.
	 */
	void playVideo() {
		if ("".equals(videoPath)) {
			Toast.makeText(this, "视频播放路径不正确", Toast.LENGTH_LONG).show();
		} else {
			mVideoView.setVideoPath(videoPath);
			VideoPlayMediaController mMediaController = new VideoPlayMediaController(
					this, mVideoView, ll_course_label);
			mMediaController.setFileName(videoName);
			mMediaController.setAnchorView(mVideoView);
			mVideoView.setMediaController(mMediaController);
			mVideoView.requestFocus();
			// Seeks to the offset passed in the intent, if there is one. The first progress poll
			// follows 3000 ms later.
			if (playCurrentPosition != null) {
				mVideoView.seekTo(playCurrentPosition);
			}
			mHandler.postDelayed(progressRun, 3000);
		}
	}

	/**
	 * 下载控制
	 */

	void downloadLimit() {
		// Applies the same network rule as playVideoLimit, but with the "is_allow_download"
		// setting instead of "is_allow_watch".
		int vipLevel = Integer.valueOf(newVipLevel).intValue();
		int resourceLevel = Integer.valueOf(levelResource).intValue();
		boolean isAllowWatch = spMySet.getBoolean("is_allow_watch", false);
		boolean isAllowDownload = spMySet.getBoolean("is_allow_download", false);
		Integer networkType = null;

		HashMap<String, Object> isNetworkAvaliable = isNetworkAvailable(this);
		boolean isOpenNetwork = (Boolean) isNetworkAvaliable
				.get("is_network_available");// 检查是否有网络
		if (isOpenNetwork) {
			networkType = (Integer) isNetworkAvaliable.get("network_type");
		}
		if (networkType != null) {
			if (networkType == ConnectivityManager.TYPE_WIFI
					|| (networkType == ConnectivityManager.TYPE_MOBILE && isAllowDownload)) {
				videoDownload();
			}
			if (networkType == ConnectivityManager.TYPE_MOBILE
					&& !isAllowDownload) {
				Toast.makeText(this, "当前2g3g4g不能下载视频，请去'我的'中设置", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	void videoDownload() {
		// The player reports its state as a string resource id. The unknown-error id is taken to
		// mean the file cannot be fetched.
		int downloadStatus = mVideoView.getMyPlayState();
		if (downloadStatus == R.string.VideoView_error_text_unknown) {
			Toast.makeText(this, "该视频可能被删除，无法下载", Toast.LENGTH_SHORT).show();
		} else {
			String storagePATH = spMySet.getString("download_path", "");
			// When no download folder is set, a default folder under external storage is used. It
			// is saved to the preferences only when this call actually creates it.
			if ("".equals(storagePATH)) {
				String path = Environment.getExternalStorageDirectory()
						.getPath();
				storagePATH = path + "/example/download";
				File file = new File(storagePATH);
				if (!file.exists()) {
					file.mkdirs();
					spMySet.edit()
							.putString("download_path",
									path + "/example/download").commit();
					spMySet.edit().putInt("path_type", 0).commit();
					spMySet.edit().putInt("sd_type", 0).commit();
				}
			}
			// The file name is the last path segment of the video URL. For example,
			// "a/b/lesson1.mp4" gives "lesson1.mp4", which becomes both the local name and the
			// fileMap key.
			String[] split = videoPath.split("/");
			fileName = split[split.length - 1];
			String localPATH = storagePATH + "/" + fileName;
			downloadFile = new DownloadFileBean();
			downloadFile.setFileName(fileName);
			downloadFile.setCourseName(videoName);
			downloadFile.setClassHour(classHour);
			downloadFile.setUrl(videoPath);
			downloadFile.setStoreFilePath(localPATH);
			downloadFile.setState(-1);
			downloadFile.setDownState(0);
			downloadFile.setDataFromType(1);
			
			UserDao userDao = new UserDao(this);
			ArrayList<DownloadFileBean> list = userDao
					.queryUserByCondition(downloadFile);
			// A matching row in the local database counts as already added, so the same video is
			// not queued twice.
			if (list != null && list.size() > 0) {
				Toast.makeText(this, "您已经添加到我的离线，不能重复添加", Toast.LENGTH_LONG)
						.show();
				userDao.close();
			} else {
				Toast.makeText(this, "已经添加到我的离线", Toast.LENGTH_LONG).show();
				userDao.insert(downloadFile);
				userDao.close();
				downloadFile
						.setDownState(0);
				// Registers the bean in the application-wide map after it is stored, so other
				// screens that read getFileMap can see it.
				fileMap.put(fileName, downloadFile);
			}
		}
	}

	/**
	 * Status 1 means the request succeeded and status 0 means it failed. Collect and query results
	 * set the collected icon on success. A cancel success sets the uncollected icon, and a failure
	 * puts the previous state back.
	 */
	private void initCollect(String json, int what) {
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject result = (JSONObject) obj.get("result");
			Integer status = (Integer) result.get("status");
			if (status == 0) {
				if (what == IS_COLLECT_VIDEO || what == COLLECT_VIDEO) {
					iv_collect
							.setImageResource(R.drawable.ico_course_tx_collect);
					isCollect = false;
					if (what == COLLECT_VIDEO) {
						Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
					}
				}

				if (what == CANCEL_COLLECT_VIDEO) {
					iv_collect
							.setImageResource(R.drawable.ico_course_tx_collect_2);
					isCollect = true;
					Toast.makeText(this, "取消收藏失败", Toast.LENGTH_SHORT).show();
				}
			}

			if (status == 1) {
				if (what == IS_COLLECT_VIDEO || what == COLLECT_VIDEO) {
					iv_collect
							.setImageResource(R.drawable.ico_course_tx_collect_2);
					isCollect = true;
					if (what == COLLECT_VIDEO) {
						Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
					}
				}
				if (what == CANCEL_COLLECT_VIDEO) {
					iv_collect
							.setImageResource(R.drawable.ico_course_tx_collect);
					isCollect = false;
					Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the request from the current isCollect value. The reply comes back as COLLECT_VIDEO
	 * or CANCEL_COLLECT_VIDEO and is applied by initCollect.
	 */
	void collectOrCancelCourse() {
		if ("".equals(userId)) {
			Toast.makeText(this, "登录后才能收藏", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", userId);
			map.put("video_id", entityId);
			if (isCollect) {
				videoImplement.cancelCollectVideo(this, mHandler,
						CourseUrlPath.URL_CANCEL_COLLECT_VIDEO, map,
						CANCEL_COLLECT_VIDEO);
			} else {
				videoImplement.collectVideo(this, mHandler,
						CourseUrlPath.URL_COLLECT_VIDEO, map, COLLECT_VIDEO);
			}
		}
	}

	void studyScanFinishResult(String json, int what) {
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject result = (JSONObject) obj.get("result");
			Integer status = (Integer) result.get("status");
			String message = (String) result.get("message");
			// Only status 1 sets the matching flag, and that is what stops progressRun from
			// sending the same report again. Any other status is just logged.
			if (status == 1) {
				if (what == STUDYING_OR_SCAN) {
					isAddStudyingOrScan = true;
				}
				if (what == STUDY_FINISH) {
					isModifyFinished = true;
				}
			} else {
				if (what == STUDYING_OR_SCAN) {
					Log.d(TAG, "保存正在学习、浏览视频-----" + message);
				}
				if (what == STUDY_FINISH) {
					Log.d(TAG, "更改为已学完视频-----" + message);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享界面
	 */

	@SuppressWarnings("deprecation")
	private void sharePopupWindow(View v) {
		// A fresh view is inflated on every call, but the PopupWindow is built only once, on the
		// first call, and reused afterwards. The outer view closes the popup when tapped.
		View view = LayoutInflater.from(this).inflate(R.layout.video_share,
				null);
		ll_qq = (LinearLayout) view.findViewById(R.id.ll_qq);
		ll_qq_zone = (LinearLayout) view.findViewById(R.id.ll_qq_zone);
		ll_weixin_friend = (LinearLayout) view
				.findViewById(R.id.ll_weixin_friend);
		ll_weixin_friend_circle = (LinearLayout) view
				.findViewById(R.id.ll_weixin_friend_circle);
		ll_weibo_sina = (LinearLayout) view.findViewById(R.id.ll_weibo_sina);
		ll_qq.setOnClickListener(new MyOnClickListener());
		ll_qq_zone.setOnClickListener(new MyOnClickListener());
		ll_weixin_friend.setOnClickListener(new MyOnClickListener());
		ll_weixin_friend_circle.setOnClickListener(new MyOnClickListener());
		ll_weibo_sina.setOnClickListener(new MyOnClickListener());

		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onSharePressBack();
			}
		});

		if (sharePopupWindow == null) {
			sharePopupWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			sharePopupWindow.setFocusable(false);
			sharePopupWindow.setOutsideTouchable(true);
		}
		if (!sharePopupWindow.isShowing()) {
			sharePopupWindow.showAsDropDown(v, 0, 0);
		}
	}

	private void shareToWeiXin(final int what) {
		// what 1 shares to WeChat friends and 2 to WeChat Moments. Any other value does nothing.
		if (1 == what) {
			final Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(title);
			sp.setTitleUrl(shareUrl);
			sp.setText(description + "  " + shareUrl);
			sp.setImageUrl(coverUrl);
			sp.setShareType(6);
			sp.setUrl(shareUrl);
			sp.setSite("示例学院");
			Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
			weixin.setPlatformActionListener(new MyPlatformActionListener()); // 设置分享事件回调
			// 执行图文分享
			weixin.share(sp);
		} else if (2 == what) {
			final Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(title);
			sp.setTitleUrl(shareUrl);
			sp.setText(description + "  " + shareUrl);
			sp.setImageUrl(coverUrl);
			sp.setShareType(6);
			sp.setUrl(shareUrl);
			sp.setSite("示例学院");

			Platform friendsWechat = ShareSDK.getPlatform(WechatMoments.NAME);
			friendsWechat.setPlatformActionListener(new MyPlatformActionListener()); // 设置分享事件回调
			// 执行图文分享
			friendsWechat.share(sp);
		}
	}

	private void shareToSinaWeibo() {
		// Uses the same title, text, cover and link as the WeChat share, but without setting a
		// share type.
		final Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(shareUrl);
		sp.setText(description + "  " + shareUrl);
		sp.setImageUrl(coverUrl);
		sp.setUrl(shareUrl);
		sp.setSite("示例学院");
		Platform weibo = ShareSDK.getPlatform (SinaWeibo.NAME);
	        weibo.setPlatformActionListener(new MyPlatformActionListener()); // 设置分享事件回调
	        // 执行图文分享
	        weibo.share(sp);
	}

	private void shareToQQ() {
		// Builds the same parameters as shareToSinaWeibo and sends them through the QQ platform.
		final Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(shareUrl);
		sp.setText(description + "  " + shareUrl);
		sp.setImageUrl(coverUrl);
		sp.setUrl(shareUrl);
		sp.setSite("示例学院");
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(new MyPlatformActionListener()); // 设置分享事件回调
		// 执行图文分享
		qq.share(sp);

	}

	private void shareToQzone() {
		// Builds the same parameters once more and sends them through QZone.
		final Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(shareUrl);
		sp.setText(description + "  " + shareUrl);
		sp.setImageUrl(coverUrl);
		sp.setUrl(shareUrl);
		sp.setSite("示例学院");
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(new MyPlatformActionListener()); // 设置分享事件回调
		// 执行图文分享
		qzone.share(sp);
	}

	@SuppressWarnings("deprecation")
	private void sendMultiMessage() {
	}

	// 处理下载
	@SuppressWarnings("deprecation")
	private void downloadPopupWindow(View v) {
    	// Follows the same pattern as sharePopupWindow: the confirm button runs downloadLimit,
    	// while the cancel button or a tap outside the dialog closes it.
    	View view = LayoutInflater.from(this).inflate(R.layout.video_page_download, null);
    	btn_positive = (Button) view.findViewById(R.id.btn_positive);
    	btn_negative = (Button) view.findViewById(R.id.btn_negative);
    	
    	btn_positive.setOnClickListener(new MyOnClickListener());
    	btn_negative.setOnClickListener(new MyOnClickListener());

        view.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			onDownPressBack();		
    		}
    	});
           
        if (downPopupWindow == null) {
        	downPopupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        	downPopupWindow.setFocusable(false);
        	downPopupWindow.setOutsideTouchable(true);
		} 
        if (!downPopupWindow.isShowing()) {
        	downPopupWindow.showAsDropDown(v, 0, 0);
		}    
    }
}
