/*
 * Plays one video chosen from a course catalog and lets the user move to the previous or next
 * video, share it, or queue it for offline download. onCreate wires the views, builds mHandler,
 * then asks videoImplement for the video info. The JSON reply comes back to mHandler, which calls
 * initViewPager. That method builds the outline rows, works out the neighbour rows and reads the
 * file path and level, then goes through initVideoMeida and playVideoLimit to playVideo. Once
 * playback starts, progressRun saves the play position to the "video1" preferences every three
 * seconds, and onResume seeks back to that saved position.
 */
package com.zallelin.VideoMedia;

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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.zallelin.DB.UserDao;
import com.zallelin.Individual.DownloadFileBean;
import com.zallelin.MyApplication;
import com.zallelin.R;
import com.zallelin.util.Logger;
import com.zallelin.util.MyHandlerThread;
import com.zallelin.util.VideoSetPopupWindow;

import io.vov.vitamio.LibsChecker;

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

public class ECodeMediaPlayPage extends FragmentActivity {
	private static final String TAG = "ReadVideoMediaPlayPage";
	/**
	 * Message.what codes that mHandler in initHandler switches on. The three collect codes are
	 * passed through to initCollect so that it knows which request the reply answers.
	 */
	private static final int vReturn_Data = 100;
	private static final int IS_COLLECT_VIDEO = 101;// 判断是否收藏该视频
	private static final int COLLECT_VIDEO = 102;// 收藏该视频
	private static final int CANCEL_COLLECT_VIDEO = 103;// 取消收藏
	private static final int STUDYING_OR_SCAN = 104;// 添加 学过或浏览
	private static final int STUDY_FINISH = 105;// 学习完成
	private static final int IMAGE =106;
	private static final int SHARE_ERROR=107;
	private static int TYPE_SHARE = 0;
	private static int TYPE_DOWNLOAD = 1;
	private VideoPlayVideoView mVideoView;
	private VideoInterface videoImplement;
	private JSONObject object;
	private String jsonStr;
	private String videoPath = "";
	private Bitmap bmp = null;
	private ImageView iv_picture;
	private ImageView iv_collect;
	private ImageView iv_download;
	private ImageView iv_share;
	private ImageView iv_last;
	private ImageView iv_next;
	private ViewPager mViewPager;
	private VideoPagerAdapter mAdapter;
	private ArrayList fragList;
	private String levelResource;
	private String studyCode_count;
	private String title;
	private String shareUrl;
	private String courseUrl;// 视频课程详细页接口；
	private String coverUrl; // 封面图路径；
	private String description;
	private String video_id;
	private String videoName;
	/**
	 * Static, so these values are shared by every instance of this activity. progressRun
	 * overwrites both on each tick.
	 */
	private static long currentPosition = 0;
	private static long duration = 0;
	/**
	 * Set only by initCollect, from the status in the server reply.
	 */
	private boolean isCollect = false;
	private SharedPreferences spVideo;
	/**
	 * 0 and NEXT_END (-1) are the "no previous" and "no next" values that the buttons and
	 * toLastCourse/toNextCourse check.
	 */
	private int lastPosition = 0;
	/**
	 * Stays NEXT_END unless getNextPostion finds a row after the current one.
	 */
	private int nextPosition = -1;
	private int chooseItem;
	private MyHandlerThread myHandlerThread;
	
	/**
	 * The application-wide map taken from MyApplication. videoDownload adds each new offline entry
	 * to it, keyed by file name.
	 */
	private Map<String, DownloadFileBean> fileMap;// 添加到我的离线
	/**
	 * Taken from the intent extra "play_current_position". Bundle.getLong returns 0 when the key
	 * is absent, so this is null only when the intent has no extras, and then playVideo skips the
	 * seek.
	 */
	private Long playCurrentPosition;
	private SharedPreferences spLogin;//
	private SharedPreferences spMySet;//
	private String userId;
	private String newVipLevel;
	/**
	 * Rebuilt by progressRun near the start and near the end of playback.
	 */
	private Map<String, String> studyScanFinishMap;
	private List<Map<String, String>> courseOutlineList;
	private String lastEntityId;
	private String nextEntityId;
	private boolean isAddStudyingOrScan = false;// 是否已添加学过或浏览
	private boolean isModifyFinished = false;// 是否修改完成；
	/**
	 * Set once the saved position has been written at the exact end of the video, so later ticks
	 * at the end do not write it again.
	 */
	private boolean isTimeEnd = false;
	private VideoSetPopupWindow menuWindow;

	private LinearLayout ll_course_label;// 标签
	private LinearLayout ll_allLaAbel;// 标签
	private LinearLayout ll_bottom;// 底部

	/**
	 * Index of the current video in courseOutlineList. It stays 0 when no row matches video_id.
	 */
	private Integer position = 0;
	private String classHour;// 课程课时名称
	private Handler mHandler;
	private static final String String = null;

	/**
	 * The value nextPosition holds when there is no next video. getNextPostion and toNextCourse
	 * compare against it.
	 */
	public static final int NEXT_END = -1;
	public static final int LAST_START = 1;

	private String courseType;
	private DownloadFileBean downloadFile;
	private String fileName;
	private PopupWindow downPopupWindow;// 下载PopupWindow
	private PopupWindow sharePopupWindow;// 分享PopupWindow

	private TextView tv_label1;

	private LinearLayout ll_qq;// qq分享
	private LinearLayout ll_qq_zone;// qq空间分享
	private LinearLayout ll_weixin_friend;// 微信好友分享
	private LinearLayout ll_weixin_friend_circle;// 微信朋友圈分享
	private LinearLayout ll_weibo_sina;// 新浪微博分享

	private Button btn_positive;// 下载确定
	private Button btn_negative;// 下载取消

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. initViews must run first because the handler's callbacks use the
		// views. initHandler must come before initData, because initData hands mHandler to the
		// request.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readvideo_page_view);
		initViews();// 初始化视频视图
		initHandler();// 初始化接口交互处理器
		initData(savedInstanceState);// 初始化获取视频等数据
	}

	private void initViews() {
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		// The bottom bar, collect icon and download icon all start hidden.
		ll_bottom.setVisibility(View.GONE);
		ll_course_label = (LinearLayout) findViewById(R.id.ll_course_label);
		ll_allLaAbel = (LinearLayout) findViewById(R.id.ll_allLaAbel);

		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		iv_last = (ImageView) findViewById(R.id.iv_last);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		iv_collect.setVisibility(View.GONE);
		iv_download = (ImageView) findViewById(R.id.iv_download);
		iv_download.setVisibility(View.GONE);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		mViewPager = (ViewPager) findViewById(R.id.vp_pager);
		mVideoView = (VideoPlayVideoView) findViewById(R.id.surface_view);
		tv_label1 = (TextView) findViewById(R.id.tv_label1);

		// Label 0 selects the single page the pager holds.
		tv_label1.setOnClickListener(new MyLableOnClickListener(0));

		// Every button gets its own MyOnClickListener, which dispatches on the view id.
		iv_last.setOnClickListener(new MyOnClickListener());
		iv_next.setOnClickListener(new MyOnClickListener());
		iv_collect.setOnClickListener(new MyOnClickListener());
		iv_download.setOnClickListener(new MyOnClickListener());
		iv_share.setOnClickListener(new MyOnClickListener());
	}

	/**
	 * 初始化接口交互处理器
	 */
	private void initHandler() {
		// Built in onCreate, so this Handler is bound to the main looper and handleMessage runs on
		// the UI thread. That is why share errors from ShareSDK callbacks are routed through it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case vReturn_Data:
					if (msg.obj != null) {
						jsonStr = (String) msg.obj;
						// If parsing fails on the first reply, object stays null. initViewPager
						// then builds an empty outline page and greys the next button.
						try {
							object = new JSONObject(jsonStr);
						} catch (JSONException e) {
							e.printStackTrace();
						}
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
				 case IMAGE: if (msg.obj != null) {
					// The cover bitmap is kept only so that onDestroy can recycle it.
					bmp = (Bitmap) msg.obj;
				 }
				 break;
				case SHARE_ERROR:
					// obj is the message text prepared by MyPlatformActionListener.onError.
					jsonStr=(String) msg.obj;
					Toast.makeText(ECodeMediaPlayPage.this, jsonStr,Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	/**
	 * 初始化获取视频等数据
	 * 
	 * @param savedInstanceState
	 */
	private void initData(Bundle savedInstanceState) {
		spLogin = getSharedPreferences("login", Context.MODE_PRIVATE);
		spMySet = getSharedPreferences("myset", Context.MODE_PRIVATE);
		// An empty user id means the user is not logged in, and sharing and downloading are
		// refused. The VIP level defaults to "0".
		userId = spLogin.getString("user_id", "");
		newVipLevel = spLogin.getString("new_vip_level", "0");

		// Without extras only a log line is written. video_id and courseUrl stay null, and the
		// request below is still sent.
		if (getIntent().getExtras() != null) {
			video_id = getIntent().getExtras().getString("video_id");
			videoName = getIntent().getExtras().getString("catalog_name");
			playCurrentPosition = getIntent().getExtras().getLong(
					 "play_current_position");
			courseType = getIntent().getExtras().getString("course_type");
			
			// The endpoint is fixed and does not depend on any extra.
			courseUrl = VideoUrlPath.Url_getEcodeVideoInfo;
		} else {// 出错处理
			Log.d(TAG, "initData 获取初始数据错误");
		}
		fileMap = ((MyApplication) getApplication()).getFileMap();

		// 获取video数据（接口交互）
		videoImplement = new VideoImplement();
		Map<String, String> params = new HashMap<String, String>();
		params.put("video_id", video_id);
		params.put("user_id", userId);
		// The reply arrives asynchronously on mHandler as vReturn_Data, which continues in
		// initViewPager.
		videoImplement.getBookViewinfo(this, mHandler, courseUrl, params,
				vReturn_Data);
	}

	private void initVideoMeida() {
		// 请务必在项目中使用该方法验证Vitamio SDK中附带的.so库个数
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		
		spVideo = getSharedPreferences("video1",Context.MODE_PRIVATE);
		// Today's date in the default locale's date format, used as the watch date that
		// playVideoLimit records.
		DateFormat otherFormat = DateFormat.getDateInstance();
	    String dateString = otherFormat.format(new Date());
	    if(!"".equals(userId)){
	    	playVideoLimit(dateString);
	    }else {
	    	// For an anonymous user, the previous watch flag and date are read from "video1" and
	    	// the stored date is compared with today. Both branches then call playVideoLimit with
	    	// the same date.
	    	Boolean isWatch = spVideo.getBoolean("isWatch1", false);
			String watchDate = spVideo.getString("watchDate1", "");
			boolean isSameDate =false; 
			if (isWatch) {
				isSameDate =dateString.equals(watchDate); 
			}
			playVideoLimit(dateString); 
		}
		
	}

	/**
	 * 初始化视频自定义视图 \ViewPager
	 */
	private void initViewPager(JSONObject object) {
		// Always builds exactly one ECodeOutlineFragment. It gets the raw catalog JSON as
		// "cd_dCatalog" and a "position" argument, even when the reply is null or incomplete.
		fragList = new ArrayList<Fragment>();
		ECodeOutlineFragment fragment = new ECodeOutlineFragment();
		if(object!=null){
			try {
				Bundle bundle = new Bundle();
				if (object.has("catalog")) {
					String catalog = object.getString("catalog");
					bundle.putString("cd_dCatalog", catalog);
					courseOutlineList = getCourseOutlineList(catalog);					

					// Finds the row whose video_id matches the current video and computes its
					// neighbours. The header row has no video_id, so map.get returns null and it
					// never matches. The loop does not stop at a match, so if an id repeats, the
					// last matching row wins. Example: the current video at row 3 gives position
					// 3, and the fragment also gets 3.
					for (int i = 0; i < courseOutlineList.size(); i++) {
						Map<String, String> map = courseOutlineList.get(i);
						if (video_id.equals(map.get("video_id"))) {
							position = i;
							if(position==0){
								bundle.putInt("position", position + 1);
							}else {
								bundle.putInt("position", position);
							}
							
							getLastPostion(position);
							getNextPostion(position);
						}
					}
				}
				Logger.e(TAG, "===========position============"+position);
				// Row 0 is the header, so "no match" and "match at row 0" both hand the fragment a
				// position of 1.
				if(position==0){
					bundle.putInt("position", position + 1);
				}
				fragment.setArguments(bundle);
				fragment.setmVideoView(mVideoView);
				            
				// getString throws JSONException when "video" is absent. The catch leaves
				// videoPath as "" and levelResource null, but the fragment arguments and video
				// view have already been set.
				JSONObject videoObject =new JSONObject(object.getString("video"));
				if (videoObject!=null&&videoObject.length() > 0) {
					videoPath = videoObject.getString("file_path");
					levelResource = videoObject.getString("level_resource");
					studyCode_count=videoObject.getString("studyCode_count");//观看次数
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		fragList.add(fragment);
		mAdapter = new VideoPagerAdapter(getSupportFragmentManager(), fragList);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// Without a catalog there are no neighbours, so the next icon is shown greyed.
		if (object == null || !object.has("catalog")) {
			iv_next.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_course_palyer_btm_02_2));
		}
		initVideoMeida();
		// The cover image request is answered on mHandler as IMAGE.
		videoImplement.getImage(ECodeMediaPlayPage.this, mHandler,coverUrl, IMAGE);
	}

	/**
	 * 点击下载按钮，下载
	 */
	void videoDownload() {
		// Refuses to queue the video when the player reports the unknown-error state.
		if (mVideoView.getMyPlayState() == R.string.VideoView_error_text_unknown) {
			Toast.makeText(ECodeMediaPlayPage.this, "该视频可能被删除，无法下载", Toast.LENGTH_SHORT).show();
			return;
		}
		String downloadPath = spMySet.getString("download_path", "");
		// With no saved download path, the default external-storage folder is used. The
		// preferences are written only when that folder had to be created, so if it already exists
		// the saved path stays empty and this branch runs again next time.
		if ("".equals(downloadPath)) {
			String url = Environment.getExternalStorageDirectory().getPath();
			downloadPath = url + "/mingri/download"; // 文件路径
			File fileTmp = new File(downloadPath);
			if (!fileTmp.exists()) {
				fileTmp.mkdirs();
				spMySet.edit()
						.putString("download_path",
								url + "/mingri/download")
						.commit();
				spMySet.edit()
						.putInt("path_type", 0)
						.commit();
				spMySet.edit()
						.putInt("sd_type", 0)
						.commit();
			}
		}

		// The file name is the last path segment of the video URL. For example, "a/b/c.mp4" gives
		// "c.mp4", stored at downloadPath + "/c.mp4".
		String[] spiltPath = videoPath.split("/");
		fileName = spiltPath[spiltPath.length - 1];
		String storeFilePath = downloadPath + "/" + fileName;
		downloadFile = new DownloadFileBean();
		downloadFile.setFileName(fileName);
		downloadFile.setCourseName(videoName);
		downloadFile.setClassHour(classHour);
		downloadFile.setUrl(videoPath);
		downloadFile.setStoreFilePath(storeFilePath);
		downloadFile.setState(-1);
		downloadFile.setDownState(0);
		downloadFile.setDataFromType(1);
		UserDao dao = new UserDao(ECodeMediaPlayPage.this);
		// The DAO lookup uses this bean as the condition. A hit means the entry is already in the
		// offline list, and nothing is inserted. The DAO is closed on both branches.
		List<DownloadFileBean> downloadFileList = dao
				.queryUserByCondition(downloadFile);
		if (downloadFileList != null && downloadFileList.size() > 0) {
			Toast.makeText(ECodeMediaPlayPage.this, "您已经添加到我的离线，不能重复添加", Toast.LENGTH_LONG)
					.show();
			dao.close();
		} else {
			Toast.makeText(ECodeMediaPlayPage.this, "已经添加到我的离线", Toast.LENGTH_LONG).show();
			dao.insert(downloadFile);
			dao.close();
			downloadFile.setDownState(0);
			// The new entry is also registered in the shared fileMap under its file name.
			fileMap.put(fileName, downloadFile);
		}
	}

	/**
	 * ViewPager切换监听方法(ViewPager滑动画字母)
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

			if (textViewW == 0) {
				textViewW = tv_label1.getWidth();
				setImageViewWidth(textViewW);
			}
		}

		@Override
		public void onPageSelected(int arg0) {
			if (textViewW == 0) {
				textViewW = tv_label1.getWidth();// 赋值父类的textView的宽度
			}

			// Moves the indicator from the old page's offset to the new one over 300 ms.
			// setFillAfter keeps it there. For example, with 120 px labels, going from page 0 to
			// page 1 moves it from 0 to 120.
			Animation animation = new TranslateAnimation(textViewW * currIndex,
					textViewW * arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
			iv_picture.startAnimation(animation);

			setTextTitleSelectedColor(arg0);
			setImageViewWidth(textViewW);
		}
	}

	/**
	 * iv手指图标按钮的宽度设置
	 * 
	 * @param width
	 *            宽度
	 */
	private void setImageViewWidth(int width) {
		// Layout params are replaced only when the width actually differs, which avoids needless
		// relayouts on every scroll callback.
		if (width != iv_picture.getWidth()) {
			LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) iv_picture
					.getLayoutParams();
			layoutParams.width = width;
			iv_picture.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 标签切换文字颜色的方法
	 * 
	 * @param position
	 *            作为判断
	 */
	private void setTextTitleSelectedColor(int position) {
		TextView lableTv;
		// Every child of ll_allLaAbel is cast to TextView. The label at the page index gets the
		// highlight colour and all others get the grey.
		int count = ll_allLaAbel.getChildCount();
		for (int i = 0; i < count; i++) {
			lableTv = (TextView) ll_allLaAbel.getChildAt(i);
			if (position == i) {
				lableTv.setTextColor(0xff07a6e6);
			} else {
				lableTv.setTextColor(0xffa6a6a6);
			}
		}
	}

	private int currIndex = 0;// 头标号
	/**
	 * 0 means the label width has not been measured yet.
	 */
	private int textViewW = 0;

	private class MyLableOnClickListener implements OnClickListener {
		private int index = 0;

		public MyLableOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			// Switches the pager to the page index fixed when this listener was created.
			mViewPager.setCurrentItem(index);
		}
	}

	@Override
	protected void onResume() {
		// Seeks to the position stored under "play_current_postion" in the "video1" preferences.
		spVideo = getSharedPreferences("video1", Context.MODE_PRIVATE);
		// The key spelling must match the one progressRun writes. The value is whatever position
		// was saved last, whichever video it came from.
		Long play_current_postion = spVideo.getLong("play_current_postion", 0);
		mVideoView.seekTo(play_current_postion);
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		if (bmp != null) {
			// Frees the cover bitmap received through the IMAGE message.
			bmp.recycle();
		}
		// progressRun reposts itself forever. removeCallbacks drops every pending post of it, so
		// the loop stops and the activity is no longer referenced by the handler.
		mHandler.removeCallbacks(progressRun);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back first closes the share popup. Only if that popup is not showing does it try the
			// download popup. The key is consumed when either one was closed.
			if (onSharePressBack()||onDownPressBack()) {
				return true;
			}
	    }
	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns whether a showing share popup was dismissed, so onKeyDown can decide whether to
	 * consume back.
	 */
	public boolean onSharePressBack() {
		if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
			sharePopupWindow.dismiss();
			return true;
		} else {
			return false;
		}
	}
	
	public boolean onDownPressBack() {
		if (downPopupWindow != null && downPopupWindow.isShowing()) {
			downPopupWindow.dismiss();
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 
	 * 获取目录及部分视频信息
	 * 
	 * @param jsonString
	 * @return
	 */
	private List<Map<String, String>> getCourseOutlineList(String jsonString) {
		List<Map<String, String>> playBillList = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			for (int i = 0; i < 1; i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("catalog_name", jsonObject.getString("catalog_name"));
				map.put("type", "0");
				playBillList.add(map);

				JSONArray catalogs = jsonObject.getJSONArray("catalogs");
				if (catalogs.length() > 0) {
					for (int j = 0; j < catalogs.length(); j++) {
						JSONObject catalogsjsonObject = (JSONObject) catalogs
								.get(j);
						map = new HashMap<String, String>();
						map.put("video_id",
								catalogsjsonObject.getString("entity_id"));
						map.put("catalog_name",
								catalogsjsonObject.getString("title"));
						map.put("type", "1");
						playBillList.add(map);
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playBillList;
	}

	/**
	 * Row 0 of courseOutlineList is always the catalog header (type "0"), and videos start at row
	 * 1. lastPosition only moves to an index above 0. Otherwise it keeps its start value 0, which
	 * greys the button and makes toLastCourse do nothing. Example: at position 4, a video at row 3
	 * gives 3, and a type "0" row at 3 gives 2.
	 */
	private void getLastPostion(int position) {
		if (position - 1 > 0) {
			Map<String, String> lastMap = courseOutlineList.get(position - 1);
			if ("0".equals(lastMap.get("type"))) {
				if (position - 2 > 0) {
					lastPosition = position - 2;
					lastEntityId = courseOutlineList.get(lastPosition).get(
							"video_id");
				}
			} else {
				lastPosition = position - 1;
				lastEntityId = lastMap.get("video_id");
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

	/**
	 * The mirror of getLastPostion. Example: with a header and two videos (size 3), row 1 gives
	 * next 2. Row 2 fails the 3 < 3 check, so nextPosition stays NEXT_END and the icon is greyed.
	 */
	private void getNextPostion(int position) {
		if (position + 1 < courseOutlineList.size()) {
			Map<String, String> nextMap = courseOutlineList.get(position + 1);
			if ("0".equals(nextMap.get("type"))) {
				if (position + 2 < courseOutlineList.size()) {
					nextPosition = position + 2;
					nextEntityId = courseOutlineList.get(nextPosition).get(
							"video_id");
				}
			} else {
				nextPosition = position + 1;
				nextEntityId = nextMap.get("video_id");
			}
		}
		if (nextPosition != NEXT_END) {
			iv_next.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_course_palyer_btm_02));
		} else {
			iv_next.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_course_palyer_btm_02_2));
		}
	}

	private class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener handles the toolbar, the share items and the download popup buttons.
			// Share and download need a non-empty userId. Each share item shares and then closes
			// its popup.
			switch (v.getId()) {
			case R.id.iv_last:
				toLastCourse();
				break;
			case R.id.iv_next:
				toNextCourse();
				break;
			case R.id.iv_download:// 下载
				if (!"".equals(userId)) {
					downloadPopupWindow(v);
				} else {
					Toast.makeText(ECodeMediaPlayPage.this, "登录后才能下载", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.iv_share:// 分享
				if (!"".equals(userId)) {
					sharePopupWindow(v);
				} else {
					Toast.makeText(ECodeMediaPlayPage.this, "登录后才能分享", Toast.LENGTH_SHORT).show();
				} 
				break;
			// 分享
			case R.id.ll_qq:
				shareToQQ();// 分享到QQ
				onSharePressBack();
				break;
			case R.id.ll_qq_zone:
				shareToQzone(); // 分享到qq空间
				onSharePressBack();
				break;
			case R.id.ll_weixin_friend:
				shareToWeiXin(1);// 分享到微信好友
				onSharePressBack();
				break;
			case R.id.ll_weixin_friend_circle:
				shareToWeiXin(2);// 分享到微信朋友圈
				onSharePressBack();
				break;
			case R.id.ll_weibo_sina:
				shareToSinaWeibo();// 分享到新浪微博
				onSharePressBack();
				break;
			case R.id.btn_positive:
				// The confirm button runs the network and permission check before any download,
				// then closes the popup.
				downloadLimit();
				onDownPressBack();
				break;// 确定
			case R.id.btn_negative:
				onDownPressBack();
				break;// 取消
			default:
				break;
			}
		}

	}

	/**
	 * ShareSDK calls these methods off the UI thread. onComplete uses runOnUiThread, and onError
	 * posts to mHandler.
	 */
	class MyPlatformActionListener implements PlatformActionListener {

		@Override
		public void onCancel(Platform platform, int action) {

		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(ECodeMediaPlayPage.this, "分享成功", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			// Known client-missing errors are matched by exception simple class name. Any other
			// error gives the generic failure text.
			String expName = t.getClass().getSimpleName();
			String platformName = platform.getClass().getSimpleName();
			String errorText = "分享失败";
			if ("WechatClientNotExistException".equals(expName)) {
				errorText = "没有安装微信客户端";
			} else if ("QQClientNotExistException".equals(expName)) {
				errorText = "没有安装QQ客户端";
			}
			Message msg=new Message();
			msg.obj=errorText;
			msg.what=SHARE_ERROR;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * 上一课
	 */
	private void toLastCourse() {
		// Starts a fresh instance of this activity for the previous row. It passes that row's id,
		// title, index and course type. No "play_current_position" extra is sent, so the new
		// instance reads 0.
		if (lastPosition > 0) {
			Intent intent = new Intent(ECodeMediaPlayPage.this,
					ECodeMediaPlayPage.class);
			intent.putExtra("video_id", lastEntityId);
			intent.putExtra("catalog_name", courseOutlineList.get(lastPosition).get("catalog_name"));
			intent.putExtra("position", lastPosition);
			intent.putExtra("course_type", courseType);

			// The transition overrides and NO_ANIMATION suppress animation. The player is released
			// before finish so the old instance lets go of it before the new one starts.
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			mVideoView.release(true);
			finish();
			overridePendingTransition(0, 0);
			startActivity(intent);
		}
	}

	/**
	 * 下一课
	 */
	private void toNextCourse() {
		// Same flow as toLastCourse, for the row after the current one.
		if (nextPosition != NEXT_END) {
			Intent intent = new Intent(ECodeMediaPlayPage.this,
					ECodeMediaPlayPage.class);
			intent.putExtra("video_id", nextEntityId);
			intent.putExtra("catalog_name", courseOutlineList.get(nextPosition).get("catalog_name"));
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
	 * 设置是否收藏
	 * 
	 * @param collect
	 * @param what
	 */
	private void initCollect(String collect, int what) {

		JSONObject jsonObject = null;
		Integer status = 0;
		try {
			jsonObject = new JSONObject(collect);
			JSONObject result = (JSONObject) jsonObject.get("result");
			status = (Integer) result.get("status");
			if (status.intValue() == 0) {
				if (what == IS_COLLECT_VIDEO || what == COLLECT_VIDEO) {
					iv_collect.setImageResource(R.drawable.ico_course_tx_collect);
					isCollect = false;
					if (what == COLLECT_VIDEO) {
						Toast.makeText(ECodeMediaPlayPage.this, "收藏失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
				if (what == CANCEL_COLLECT_VIDEO) {
					iv_collect
							.setImageResource(R.drawable.ico_course_tx_collect_2);
					isCollect = true;
					Toast.makeText(ECodeMediaPlayPage.this, "取消收藏失败",
							Toast.LENGTH_SHORT).show();
				}
			}
			if (status.intValue() == 1) {
				if (what == IS_COLLECT_VIDEO || what == COLLECT_VIDEO) {
					iv_collect
							.setImageResource(R.drawable.ico_course_tx_collect_2);
					isCollect = true;

					if (what == COLLECT_VIDEO) {
						Toast.makeText(ECodeMediaPlayPage.this, "收藏成功", Toast.LENGTH_SHORT)
								.show();
					}
				}
				if (what == CANCEL_COLLECT_VIDEO) {
					iv_collect.setImageResource(R.drawable.ico_course_tx_collect);
					isCollect = false;
					Toast.makeText(ECodeMediaPlayPage.this, "取消收藏成功",
							Toast.LENGTH_SHORT).show();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载PopupWindow
	 * 
	 * @param v
	 */
	private void downloadPopupWindow(View v) {
		// 获取layout布局
		View loginView = LayoutInflater.from(ECodeMediaPlayPage.this).inflate(
				R.layout.video_page_download, null);
		btn_positive = (Button) loginView.findViewById(R.id.btn_positive);
		btn_negative = (Button) loginView.findViewById(R.id.btn_negative);

		btn_positive.setOnClickListener(new MyOnClickListener());
		btn_negative.setOnClickListener(new MyOnClickListener());

		loginView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onDownPressBack();
			}
		});
		if (downPopupWindow == null) {
			downPopupWindow = new PopupWindow(loginView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// The popup is not focusable, so the back key still reaches onKeyDown, which dismisses
			// it. Tapping the full-screen background also dismisses it through onDownPressBack.
			downPopupWindow.setFocusable(false);
			downPopupWindow.setOutsideTouchable(true);
		}
		if (!downPopupWindow.isShowing()) {
			// 显示的效果就如同 PopupMenu一样
			downPopupWindow.showAsDropDown(v, 0, 0);
		}
	}

	/**
	 * 分享PopupWindow
	 * 
	 * @param v
	 */
	private void sharePopupWindow(View v) {
		// 获取layout布局
		View loginView = LayoutInflater.from(ECodeMediaPlayPage.this).inflate(
				R.layout.video_share, null);

		// Share items are looked up on the newly inflated layout and all routed to
		// MyOnClickListener.
		ll_qq = (LinearLayout) loginView.findViewById(R.id.ll_qq);
		ll_qq_zone = (LinearLayout) loginView.findViewById(R.id.ll_qq_zone);
		ll_weixin_friend = (LinearLayout) loginView
				.findViewById(R.id.ll_weixin_friend);
		ll_weixin_friend_circle = (LinearLayout) loginView
				.findViewById(R.id.ll_weixin_friend_circle);
		ll_weibo_sina = (LinearLayout) loginView
				.findViewById(R.id.ll_weibo_sina);

		ll_qq.setOnClickListener(new MyOnClickListener());
		ll_qq_zone.setOnClickListener(new MyOnClickListener());
		ll_weixin_friend.setOnClickListener(new MyOnClickListener());
		ll_weixin_friend_circle.setOnClickListener(new MyOnClickListener());
		ll_weibo_sina.setOnClickListener(new MyOnClickListener());

		loginView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onSharePressBack();
			}
		});
		if (sharePopupWindow == null) {
			sharePopupWindow = new PopupWindow(loginView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// As with the download popup, it is not focusable, so onKeyDown handles back.
			sharePopupWindow.setFocusable(false);
			sharePopupWindow.setOutsideTouchable(true);
		}
		if (!sharePopupWindow.isShowing()) {
			// 显示的效果就如同 PopupMenu一样
			sharePopupWindow.showAsDropDown(v, 0, 0);
		}
	}

	private void sendMultiMessage() {
	}

	/**
	 * 分享到QQ
	 */
	private void shareToQQ() {
		// Builds an image-and-text share with title link, text and cover image. The result comes
		// back to MyPlatformActionListener.
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setTitleUrl(shareUrl);
		params.setText(description);
		params.setImageUrl(coverUrl);

		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		// 设置分享事件回调（注：回调方法中的代码并不是在ui线程中执行）
		qq.setPlatformActionListener(new MyPlatformActionListener());
		// 执行图文分享
		qq.share(params);

	}

	/**
	 * 分享到QQ空间
	 */
	private void shareToQzone() {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setTitleUrl(shareUrl);
		params.setText(description);
		params.setImageUrl(coverUrl);
		// QZone also takes the site name and site URL, which reuse the title and share link.
		params.setSite(title);
		params.setSiteUrl(shareUrl);

		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		// 设置分享事件回调（注：回调方法中的代码并不是在ui线程中执行）
		qzone.setPlatformActionListener(new MyPlatformActionListener());
		// 执行图文分享
		qzone.share(params);

	}

	/**
	 * 分享到微信（1 好友，2 朋友圈）
	 */
	private void shareToWeiXin(int platform) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(description);
		// The Wechat share type is set to 6 and the link is passed with setUrl.
		sp.setShareType(6);
		sp.setImageUrl(coverUrl);
		sp.setUrl(shareUrl);

		// 1 shares to Wechat friends and 2 to Moments. Any other value shares nothing.
		if (1 == platform) {
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			wechat.setPlatformActionListener(new MyPlatformActionListener());
			wechat.share(sp);
		} else if (2 == platform) {
			Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
			moments.setPlatformActionListener(new MyPlatformActionListener());
			moments.share(sp);
		}
		
	}

	/**
	 * 分享到新浪微博
	 */
	private void shareToSinaWeibo() {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		// This share sets no title link, so the URL is appended to the text after a space.
		params.setText(description + " " + shareUrl);
		params.setImageUrl(coverUrl);

		Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		// 设置分享事件回调（注：回调方法中的代码并不是在ui线程中执行）
		sinaWeibo.setPlatformActionListener(new MyPlatformActionListener());
		// 执行图文分享
		sinaWeibo.share(params);
		
	}

	void downloadLimit() {
		if (levelResource == null) {
			Toast.makeText(this, "视频播放路径不正确", Toast.LENGTH_LONG).show();
			return;
		}
		// Integer.valueOf throws NumberFormatException when either string is not a decimal
		// integer.
		int netWorkLevel = Integer.valueOf(newVipLevel);
		int mChannelResourse = Integer.valueOf(levelResource);

		boolean allow_watch = spMySet.getBoolean("is_allow_watch", false);// 观看
		boolean allow_download = spMySet.getBoolean("is_allow_download", false);// 下载

		HashMap<String, Object> hasNet = isNetworkAvailable(this);
		boolean isAvailable = (Boolean) hasNet.get("is_network_available");
		Integer netType = null;
		if (isAvailable) {
			netType = (Integer) hasNet.get("network_type");
		}

		// With no connection, nothing happens and no message is shown. Wi-Fi, or mobile data with
		// downloads allowed, queues the file. Mobile data without watch permission shows the
		// settings popup. Both can fire at once, for example on mobile with downloads allowed but
		// watching off. Other network types do nothing.
		if (netType != null) {
			if (netType == ConnectivityManager.TYPE_WIFI
					|| (netType == ConnectivityManager.TYPE_MOBILE && allow_download)) {
				videoDownload();
			}
			if (netType == ConnectivityManager.TYPE_MOBILE && !allow_watch) {// 非wifi状态并且当前3g网络不允许观看
				menuWindow = new VideoSetPopupWindow(ECodeMediaPlayPage.this, itemsOnClick);
				menuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				menuWindow.showAtLocation((View) ECodeMediaPlayPage.this.findViewById(R.id.main), Gravity.CENTER, 0, 0);
			}

		}
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// Only the bt_jxbo button acts. It starts playback and then closes the popup.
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
	 * The result always holds "is_network_available" as a Boolean, and holds "network_type" as an
	 * Integer only when that is true. The first CONNECTED entry in getAllNetworkInfo order wins.
	 * For example, with Wi-Fi down and mobile connected, it reports TYPE_MOBILE.
	 */
	public HashMap<String, Object> isNetworkAvailable(Activity activity) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();

		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager == null) {
			mHashMap.put("is_network_available", false);
		} else {
			// 获取网络连接管理的对象
			NetworkInfo[] networkInfo = connectivityManager
					.getAllNetworkInfo();
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						mHashMap.put("is_network_available", true);
						mHashMap.put("network_type", networkInfo[i].getType());
						return mHashMap;
					}
				}
			}
			mHashMap.put("is_network_available", false);
		}
		return mHashMap;
	}

	void playVideoLimit(String datestring) {
		// Integer.valueOf throws NumberFormatException when newVipLevel or levelResource is not a
		// decimal integer. A response without "video" leaves levelResource null, and only the
		// bad-path toast is shown.
		if (levelResource == null) {
			Toast.makeText(this, "视频播放路径不正确", Toast.LENGTH_LONG).show();
			return;
		}
		if (Integer.valueOf(newVipLevel) < Integer.valueOf(levelResource)) {//非会员
			boolean isStudyCodeOne="1".equals(studyCode_count);//观看次数
		}
		// Wi-Fi, or mobile with watching allowed, records today as the watch date in "video1" and
		// plays. Mobile without that permission shows a toast. With no connection or another
		// network type, nothing happens.
		boolean allow_watch = spMySet.getBoolean("is_allow_watch", false);
		boolean allow_download = spMySet.getBoolean("is_allow_download", false);
		HashMap<String, Object> hasNet = isNetworkAvailable(this);
		boolean isAvailable = (Boolean) hasNet.get("is_network_available");
		Integer netType = null;
		if (isAvailable) {
			netType = (Integer) hasNet.get("network_type");
		}
		if (netType != null) {
			if (netType == ConnectivityManager.TYPE_WIFI|| (netType == ConnectivityManager.TYPE_MOBILE && allow_watch)) {
				if (datestring != null) {
					spVideo.edit().putBoolean("isWatch1", true).commit();
					spVideo.edit().putString("watchDate1", datestring).commit();
				}
				playVideo();
			}
			if (netType == ConnectivityManager.TYPE_MOBILE && !allow_watch) {// 非wifi状态并且当前3g网络不允许观看
				Toast.makeText(this, "当前2g3g4g不能观看视频，请去'我的'中设置", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 播放视频
	void playVideo() {
		// videoPath stays "" when the reply had no "video" object.
		if ("".equals(videoPath)) {
			Toast.makeText(ECodeMediaPlayPage.this, "视频播放路径不正确", Toast.LENGTH_LONG).show();
		} else {
			mVideoView.setVideoPath(videoPath);
			// The controller is given ll_course_label so it can work with that layout during
			// playback.
			VideoPlayMediaController mc = new VideoPlayMediaController(this, mVideoView, ll_course_label);
			mc.setFileName(videoName);
			mc.setAnchorView(mVideoView);
			mVideoView.setMediaController(mc);
			mVideoView.requestFocus();
			if (playCurrentPosition != null) {
				mVideoView.seekTo(playCurrentPosition);
			}
			// The first progress tick comes three seconds after playback is set up. Each call
			// posts another progressRun.
			mHandler.postDelayed(progressRun, 3 * 1000);
		}

	}

	Runnable progressRun = new Runnable() {
		public void run() {
			// Reads position and duration every three seconds. A duration of -1 means it is not
			// known yet, and the whole tick is skipped apart from the repost.
			currentPosition = mVideoView.getCurrentPosition();// 当前位置
			duration = mVideoView.getDuration();// 总长度
			if (duration != -1) {// 可以获取时间的时候
				// A map is built in the first 3000 ms if the study record has not been added, and
				// in the last 5000 ms if the finish has not been recorded. Example: duration
				// 600000 at 597000 leaves 3000, which is under 5000, so the finish map is built.
				if (currentPosition >= 0 && currentPosition <= 3000
						&& duration != -1 && !isAddStudyingOrScan) {
					studyScanFinishMap = new HashMap<String, String>();
					studyScanFinishMap.put("user_id", userId);
					studyScanFinishMap.put("video_id", video_id);
				}
				if (duration - currentPosition < 5000 && !isModifyFinished) {
					studyScanFinishMap = new HashMap<String, String>();
					studyScanFinishMap.put("user_id", userId);
					studyScanFinishMap.put("video_id", video_id);
				}
				// Away from the exact end, the position, title and id are saved on every tick and
				// isTimeEnd is cleared. At the exact end they are saved once, and isTimeEnd then
				// blocks repeat writes.
				if (!(currentPosition == duration)) {
					if (isTimeEnd) {
						isTimeEnd = false;
					}
					spVideo.edit().putLong("play_current_postion", currentPosition).commit();
					spVideo.edit().putString("title", title).commit();
					spVideo.edit().putString("entity_id", video_id).commit();
				}
				if (currentPosition == duration && !isTimeEnd) {
					spVideo.edit().putLong("play_current_postion", currentPosition).commit();
					spVideo.edit().putString("title", title).commit();
					spVideo.edit().putString("entity_id", video_id).commit();
					isTimeEnd = true;
				}
			}
			// The task reposts itself unconditionally. Only onDestroy's removeCallbacks ends the
			// loop.
			mHandler.postDelayed(this, 3 * 1000);
		}
	};

}
