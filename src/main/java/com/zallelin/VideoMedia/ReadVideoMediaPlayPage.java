/*
 * Plays one video lesson, picked by the video_id extra, and lets the user move through its course
 * outline. onCreate binds the views, creates mHandler, then asks videoImplement for the course
 * data. The vReturn_Data reply drives initViewPager, which flattens the outline, finds the
 * previous and next playable items, reads the video path and level, and then checks network and
 * settings before playback starts. While a video plays, progressRun saves the position to the
 * "video1" preferences every 3 seconds, and onResume seeks back to it. Previous and next start a
 * new instance of this activity, and the share and download popups act on the current video.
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zallelin.DB.UserDao;
import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.Individual.DownloadFileBean;
import com.zallelin.MyApplication;
import com.zallelin.R;
import com.zallelin.util.Logger;
import com.zallelin.util.MyHandlerThread;
import com.zallelin.util.ToastUtil;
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

/**
 * Most fields are filled in stages: first by initViews, then by initData, then by the asynchronous
 * vReturn_Data reply handled in initViewPager.
 */
public class ReadVideoMediaPlayPage extends FragmentActivity {
	public final static int LAST_START = 1;
	public final static int NEXT_END = -1;

	private final static String TAG = "ReadVideoMediaPlayPage";
	private ViewPager mViewPager; // 页卡内容
	private ArrayList fragList;// Fragment集合
	/**
	 * Page index the indicator image was last moved to. onPageSelected uses it as the start offset
	 * of the slide animation.
	 */
	private int currIndex = 0;
	/**
	 * Width of tv_label1, measured lazily. 0 means it has not been measured yet, because a view
	 * reports width 0 before layout.
	 */
	private int textViewW = 0;
	private VideoPagerAdapter mAdapter;
	private VideoPlayVideoView mVideoView;
	/**
	 * Flattened outline: a header map with type "0" for each catalog, followed by that catalog's
	 * videos with type "1". Built by getCourseOutlineList.
	 */
	private List<Map<String, String>> courseOutlineList;
	private TextView tv_label1; // 主播信息
	private LinearLayout ll_course_label; // 课名+音、视频标签+下载标签+播放次数
	private LinearLayout ll_allLaAbel; // 除播放次数外所有标签
	private ImageView iv_picture;
	private ImageView iv_last; // 上一个
	private ImageView iv_next; // 下一个
	private ImageView iv_collect; // 收藏
	private ImageView iv_download; // 下载
	private ImageView iv_tongbu; // 同步课程
	private ImageView iv_share; // 分享
	private SharedPreferences spLogin;
	private SharedPreferences spMySet;
	private String userId;
	/**
	 * Defaults to "0" when no level was stored. playVideoLimit and downloadLimit parse it with
	 * Integer.valueOf, so it must hold digits.
	 */
	private String newVipLevel;
	private String studyCode_count;
	private PopupWindow downPopupWindow; // 下载弹出窗口
	private VideoSetPopupWindow menuWindow;
	private PopupWindow sharePopupWindow; // 分享弹出窗口
	private Button btn_positive; // 确认下载
	private Button btn_negative; // 取消下载
	private static final String String = null;
	private LinearLayout ll_qq;
	private LinearLayout ll_qq_zone;
	private LinearLayout ll_weixin_friend;
	private LinearLayout ll_weixin_friend_circle;
	private LinearLayout ll_weibo_sina;
	private String shareUrl;
	private String title;
	private String description;
	private String coverUrl;
	private DownloadFileBean downloadFile;
	private static int TYPE_SHARE = 0;
	private static int TYPE_DOWNLOAD = 1;
	private VideoInterface videoImplement;
	private int chooseItem;

	/**
	 * Application-wide map keyed by file name. videoDownload adds each newly queued download here.
	 */
	private Map<String, DownloadFileBean> fileMap;
	/**
	 * Cover image delivered by the IMAGE message. It is recycled in onDestroy.
	 */
	private Bitmap bmp = null;
	private MyHandlerThread myHandlerThread;
	/**
	 * Created in initHandler on the main thread. It receives every asynchronous reply below and
	 * also runs progressRun.
	 */
	private Handler mHandler;
	private JSONObject object;
	private String jsonStr;
	private String classHour;
	private boolean isCollect = false;
	/**
	 * Message codes used as msg.what. Each is sent with a request and dispatched in handleMessage.
	 */
	private static final int vReturn_Data = 100;
	private static final int IS_COLLECT_VIDEO = 101;
	private static final int COLLECT_VIDEO = 102;
	private static final int CANCEL_COLLECT_VIDEO = 103;
	private static final int STUDYING_OR_SCAN = 104;
	private static final int STUDY_FINISH = 105;
	private static final int IMAGE = 106;
	private static final int SHARE_ERROR = 107;
	private static final int TEL_CODE = 205;
	private String video_id; // 课程ID
	private String videoName; // 课程名称
	/**
	 * 0 means there is no previous item, so the previous button stays greyed and toLastCourse does
	 * nothing.
	 */
	private int lastPosition = 0;
	/**
	 * -1 means there is no next item. getNextPostion and toNextCourse test for that value.
	 */
	private int nextPosition = -1;
	/**
	 * Index of the current video in courseOutlineList. It stays 0 when the video is not found in
	 * the outline.
	 */
	private Integer position = 0;
	private String lastEntityId; // 上一个课程
	private String nextEntityId; // 下一个课程
	private String courseType;
	private String courseUrl;
	/**
	 * Stays null only when the intent had no extras. Otherwise Bundle.getLong gives 0 when the key
	 * is absent.
	 */
	private Long playCurrentPosition;
	private HomeImplement homeImp;
	/**
	 * An empty string means no path was received, and playVideo refuses to play.
	 */
	private String videoPath = "";
	private String levelResource;
	private String fileName;
	private SharedPreferences spVideo;
	/**
	 * Static, so these values are shared by every instance of this activity, including the one
	 * started by previous or next.
	 */
	private static long currentPosition = 0;
	private static long duration = 0;
	private LinearLayout ll_bottom;
	/**
	 * Flags for progressRun. isTimeEnd makes the end-of-video state be saved only once until
	 * playback moves away from the end again.
	 */
	private boolean isAddStudyingOrScan = false;
	private boolean isModifyFinished = false;
	private boolean isTimeEnd = false;
	private Map<String, String> studyScanFinishMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readvideo_page_view);
		// The order matters: initViews binds iv_last and iv_next, which initViewPager later
		// changes. initHandler must create mHandler before initData passes it to the request.
		initViews();
		initHandler();
		initData(savedInstanceState);

	}

	/**
	 * Maps a collect-state reply of the form {"result":{"status":n}} onto the collect icon and
	 * isCollect. Status 1 means the request succeeded: the query or collect request shows
	 * "collected", and the cancel request shows "not collected". Status 0 restores the opposite
	 * state and shows a failure toast for collect and cancel. Only the collect request shows a
	 * toast on success, and the plain query never shows one. Any other status value leaves the
	 * icon unchanged. A missing key throws JSONException, which is only printed.
	 */
	private void initCollect(String jsonStr, int State) {
		try {
			JSONObject object = new JSONObject(jsonStr);
			if (object != null) {
				JSONObject obb = (JSONObject) object.get("result");
				// The cast requires "status" to be a JSON integer. Any other type throws
				// ClassCastException, which the catch below does not handle.
				Integer b = (Integer) obb.get("status");
				if (b == 0) {
					if (State == IS_COLLECT_VIDEO || State == COLLECT_VIDEO) {
						iv_collect.setImageResource(R.drawable.ico_course_tx_collect);
						isCollect = false;
						if (State == COLLECT_VIDEO) {
							Toast.makeText(ReadVideoMediaPlayPage.this, "收藏失败", Toast.LENGTH_SHORT).show();
						}
					}
					if (State == CANCEL_COLLECT_VIDEO) {
						iv_collect.setImageResource(R.drawable.ico_course_tx_collect_2);
						isCollect = true;
						Toast.makeText(this, "取消收藏失败", Toast.LENGTH_SHORT).show();
					}
				}
				if (b == 1) {
					if (State == IS_COLLECT_VIDEO || State == COLLECT_VIDEO) {
						iv_collect.setImageResource(R.drawable.ico_course_tx_collect_2);
						isCollect = true;
						if (State == COLLECT_VIDEO) {
							Toast.makeText(ReadVideoMediaPlayPage.this, "收藏成功", Toast.LENGTH_SHORT).show();
						}
					}
					if (State == CANCEL_COLLECT_VIDEO) {
						iv_collect.setImageResource(R.drawable.ico_course_tx_collect);
						isCollect = false;
						Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the login state and the launch extras, then sends the course-info request. Its reply
	 * comes back to mHandler as vReturn_Data. userId defaults to "", and the click handler treats
	 * "" as not logged in.
	 */
	private void initData(Bundle b) {
		spLogin = getSharedPreferences("login", Context.MODE_PRIVATE);
		spMySet = getSharedPreferences("myset", Context.MODE_PRIVATE);
		userId = spLogin.getString("user_id", "");
		newVipLevel = spLogin.getString("new_vip_level", "0");
		if (getIntent().getExtras() != null) {
			video_id = getIntent().getExtras().getString("video_id");
			videoName = getIntent().getExtras().getString("catalog_name");
			// A relaunch from toLastCourse or toNextCourse does not pass this extra, so the new
			// video starts with 0 here.
			playCurrentPosition = getIntent().getExtras().getLong("play_current_position");
			courseType = getIntent().getExtras().getString("course_type");
			// The same read URL is used whatever course_type says.
			courseUrl = VideoUrlPath.Url_Video_Read;
		} else {
			Log.d(TAG, "initData 获取初始数据错误");
		}
		fileMap = ((MyApplication) this.getApplication()).getFileMap();
		videoImplement = new VideoImplement();
		Map<String, String> params = new HashMap<String, String>();
		params.put("video_id", video_id);
		params.put("user_id", userId);
		// The call is asynchronous, and its reply is handled in handleMessage under vReturn_Data.
		// If the extras were missing, video_id is null here.
		videoImplement.getBookViewinfo(this, mHandler, courseUrl, params, vReturn_Data);
	}

	private void initHandler() {

		// The Handler is created without a Looper argument while onCreate runs, so it binds to the
		// main thread. handleMessage may therefore touch views directly.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case vReturn_Data:
					if (msg.obj != null) {
						jsonStr = (String) msg.obj;
						try {
							// If parsing fails, object keeps its previous value, which is null on
							// the first reply. initViewPager accepts null and then skips the
							// outline and the video fields.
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
				case COLLECT_VIDEO: { // 收藏视频
					if (msg.obj != null) {
						jsonStr = (String) msg.obj;
						initCollect(jsonStr, COLLECT_VIDEO);
					}
					break;
				}
				case CANCEL_COLLECT_VIDEO: {
					if (msg.obj != null) {
						jsonStr = (String) msg.obj;
						initCollect(jsonStr, CANCEL_COLLECT_VIDEO);
					}
					break;
				}
				// Only stores the bitmap. It is not shown anywhere in this class, and it is
				// recycled in onDestroy.
				case IMAGE: {
					if (msg.obj != null) {
						bmp = (Bitmap) msg.obj;
					}
					break;
				}
				// Posted by MyPlatformActionListener.onError. Going through mHandler puts the
				// Toast on the main thread.
				case SHARE_ERROR:
					jsonStr = (String) msg.obj;
					Toast.makeText(ReadVideoMediaPlayPage.this, jsonStr, Toast.LENGTH_SHORT).show();
					break;
				// Reply to the sync-to-PC request sent by the iv_tongbu click in playVideo.
				case TEL_CODE: {
					if (msg.obj != null) {
						telCode((String) msg.obj);
					}
					break;
				}
				default:
					break;
				}
			}
		};
	}

	/**
	 * Outline entries with type "0" are chapter headers and cannot be played, so one header before
	 * the current item is stepped over. For example, at position 5 with entry 4 a header,
	 * lastPosition becomes 3. The header at index 0 is never chosen.
	 */
	private void getLastPostion(int postion) {

		if (postion - 1 > 0) {
			Map<String, String> map = courseOutlineList.get(postion - 1);
			if ("0".equals(map.get("type"))) {
				if (postion - 2 > 0) {
					lastPosition = postion - 2;
					lastEntityId = courseOutlineList.get(lastPosition).get("video_id");
				}
			} else {
				lastPosition = postion - 1;
				lastEntityId = map.get("video_id");
			}

		}

		// lastPosition starts at 0, which means there is no previous item, so only values above 0
		// enable the button.
		if (lastPosition > 0) {
			iv_last.setImageDrawable(getResources().getDrawable(R.drawable.ico_course_palyer_btm_01));
		} else {
			iv_last.setImageDrawable(getResources().getDrawable(R.drawable.ico_course_palyer_btm_01_2));
		}
	}

	/**
	 * Mirrors getLastPostion going forward: it steps over one header after the current item. For
	 * example, with size 6 and position 3, entry 4 is a header, so nextPosition becomes 5. At
	 * position 4 with entry 5 a header, there is no index 6, so nextPosition stays -1 and the
	 * button is greyed. Only one header is skipped, and a run of two headers is not stepped past.
	 */
	private void getNextPostion(int postion) {
		if (postion + 1 < courseOutlineList.size()) {
			Map<String, String> map = courseOutlineList.get((postion + 1));
			if ("0".equals(map.get("type"))) {
				if (postion + 2 < courseOutlineList.size()) {

					nextPosition = postion + 2;
					nextEntityId = courseOutlineList.get(nextPosition).get("video_id");
				}
			} else {
				nextPosition = postion + 1;
				nextEntityId = map.get("video_id");
			}
		}
		if (nextPosition != -1) {
			iv_next.setImageDrawable(getResources().getDrawable(R.drawable.ico_course_palyer_btm_02));
		} else {
			iv_next.setImageDrawable(getResources().getDrawable(R.drawable.ico_course_palyer_btm_02_2));
		}
	}

	/**
	 * Builds the single outline page, locates the current video, sets up previous and next, and
	 * reads the fields that playback needs. It then starts the playback checks and the cover
	 * request. This is called once per vReturn_Data reply.
	 */
	private void initViewPager(JSONObject object) {

		fragList = new ArrayList<Fragment>();

		// 课程大纲
	    ReadCourseOutlineFragment fg6 = new ReadCourseOutlineFragment();
        if (null != object) {
            try { 
                Bundle bb6 = new Bundle();
                if(object.has("catalogs")){
                    String catalogs = object.getString("catalogs");
                    bb6.putString("cd_dCatalog", catalogs);
                    courseOutlineList = getCourseOutlineList(catalogs);
                    // Header maps have no "video_id", so they never match. If several entries
                    // share the id, the last match wins, and getLastPostion and getNextPostion run
                    // again for it.
                    for (int i = 0; i < courseOutlineList.size(); i++) {
                        Map<String, String> mm = courseOutlineList.get(i);
                        if (video_id.equals(mm.get("video_id"))) {
                            position = i;
                            // Index 0 is always a header in a list built by getCourseOutlineList.
                            // The fragment is therefore given 1 instead of 0, which points at the
                            // first video.
                            if(position==0){
                                bb6.putInt("position", position + 1);
                            }else{
                                bb6.putInt("position", position);
                            }
                            getLastPostion(position);
                            getNextPostion(position);
                        }
                    }
                }
                Logger.e(TAG,"==========="+"position"+"============"+position);
                // Also covers the case where no entry matched, so the fragment still receives a
                // position.
                if(position==0){
                    bb6.putInt("position", position + 1);
                }
                fg6.setArguments(bb6);
                fg6.setmVideoView(mVideoView);
                // The bundle was already attached above. If "video" is missing or not an object,
                // the JSONException skips only the fields below, leaving videoPath "" and
                // levelResource null.
                JSONObject jsonVideo = new JSONObject(object.getString("video"));
                if(null != jsonVideo){
                    if(jsonVideo.length()>0){
                        // Read in this order. A missing key throws and leaves every later field
                        // unset, so for example a missing level_resource leaves levelResource null
                        // and playVideoLimit refuses to play.
                        videoPath = jsonVideo.getString("file_path");
                        levelResource = jsonVideo.getString("level_resource");
                        studyCode_count = jsonVideo.getString("studyCode_count");
                    }
            } 
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

		// 课程
		fragList.add(fg6);
		// 为适配器绑定上下文（当前类）和数据（fragList）
		mAdapter = new VideoPagerAdapter(getSupportFragmentManager(), fragList);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
		/**
		 * 监听手动左右滑动事件
		 */
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// When the response has no "catalogs" key, the next button is greyed, whatever
		// getNextPostion set before.
		if (object == null || !object.has("catalogs")) {
			iv_next.setImageDrawable(getResources().getDrawable(R.drawable.ico_course_palyer_btm_02_2));
		}
		// Must run after the fields above are read, because playVideoLimit checks levelResource
		// and playVideo uses videoPath.
		initVideoMeida();
		// The downloaded cover arrives later as an IMAGE message.
		videoImplement.getImage(this, mHandler, coverUrl, IMAGE);
	}

	/**
	 * Runs the playback checks only when LibsChecker.checkVitamioLibs reports the Vitamio
	 * libraries ready. The date string uses the default locale's date format and is passed on for
	 * the watch record.
	 */
	private void initVideoMeida() {
		if (LibsChecker.checkVitamioLibs(this)) {
			spVideo = getSharedPreferences("video1", Context.MODE_PRIVATE);
			String date = DateFormat.getDateInstance().format(new Date());
			playVideoLimit(date);
		}
	}

	/**
	 * Flattens the catalogs array. For example, [{A, video:[v1,v2]}, {B, video:[v3]}] gives [A(0),
	 * v1, v2, B(0), v3], with type shown in brackets. Each video map keeps video_id, catalog_name,
	 * level_resource and sort. A JSONException stops the loop, and the entries added so far are
	 * still returned.
	 */
	private List<Map<String, String>> getCourseOutlineList(String jsonString) {

		List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
		try {
			JSONArray array = new JSONArray(jsonString);
			for (int i = 0; i < array.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject object = (JSONObject) array.get(i);
				map.put("catalog_name", object.getString("catalog_name"));
				map.put("type", "0");
				listMap.add(map);

				JSONArray carray = object.getJSONArray("video");

				if (carray.length() > 0) {
					for (int j = 0; j < carray.length(); j++) {
						JSONObject cobject = (JSONObject) carray.get(j);
						map = new HashMap<String, String>();
						map.put("video_id", cobject.getString("video_id"));
						map.put("catalog_name", cobject.getString("catalog_name"));
						map.put("level_resource", cobject.getString("level_resource"));
						map.put("sort", cobject.getString("sort"));
						map.put("type", "1");
						listMap.add(map);
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listMap;

	}

	/**
	 * Collect, download and sync start hidden and ll_bottom is hidden. playVideo makes iv_tongbu
	 * visible once a path exists. Each button gets its own MyOnClickListener, which dispatches on
	 * the view id.
	 */
	private void initViews() {
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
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
		iv_tongbu = (ImageView) findViewById(R.id.iv_tongbu);
		iv_tongbu.setVisibility(View.GONE);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		mViewPager = (ViewPager) findViewById(R.id.vp_pager);
		mVideoView = (VideoPlayVideoView) findViewById(R.id.surface_view);

		tv_label1 = (TextView) findViewById(R.id.tv_label1);

		// The single label jumps the pager to page 0, the outline fragment.
		tv_label1.setOnClickListener(new MyLableOnClickListener(0));

		iv_last.setOnClickListener(new MyOnClickListener());
		iv_next.setOnClickListener(new MyOnClickListener());
		iv_collect.setOnClickListener(new MyOnClickListener());
		iv_download.setOnClickListener(new MyOnClickListener());
		iv_share.setOnClickListener(new MyOnClickListener());
		homeImp = new HomeImplement();
	}

	private void sendMultiMessage() {
	}

	/**
	 * 滑动页标题点击表情改变
	 */
	private void setTextTitleSelectedColor(int index) {
		// 改变导航栏个数
		int count = ll_allLaAbel.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView text = (TextView) ll_allLaAbel.getChildAt(i);
			if (index == i) {
				text.setTextColor(0xff07a6e6);
			} else {
				text.setTextColor(0xffa6a6a6);
			}
		}
	}

	/**
	 * 动态调整滑动页标题图片宽度
	 */
	private void setImageViewWidth(int w) {
		// The cast requires iv_picture to sit inside a LinearLayout. The width is set only when it
		// differs from the current one.
		if (w != iv_picture.getWidth()) {
			LayoutParams lp = (LayoutParams) iv_picture.getLayoutParams();
			lp.width = w;
			iv_picture.setLayoutParams(lp);
		}
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// The width is measured on the first scroll, because the label has width 0 before
			// layout.
			if (textViewW == 0) {
				textViewW = tv_label1.getWidth();
				setImageViewWidth(textViewW);
			}
		}

		@Override
		public void onPageSelected(int arg0) {
			if (textViewW == 0) {
				textViewW = tv_label1.getWidth();
			}
			// Slides the indicator from the old page's offset to the new one. For example, with a
			// width of 120 px, going from page 0 to page 1 moves it from 0 to 120.
			Animation animation = new TranslateAnimation(textViewW * currIndex, textViewW * arg0, 0, 0);
			// Updated after the animation is built, because the start offset needs the old index.
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			iv_picture.startAnimation(animation);
			setTextTitleSelectedColor(arg0);
			setImageViewWidth(textViewW);
		}

	}

	private class MyLableOnClickListener implements OnClickListener {
		private int index = 0;

		public MyLableOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	};

	private class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			// One listener class serves the main buttons and the buttons inside both popups, told
			// apart by view id.
			switch (view.getId()) {
			case R.id.iv_last: { // 上一个
				toLastCourse();
				break;
			}
			case R.id.iv_next: { // 下一个
				toNextCourse();
				break;
			}
			case R.id.iv_download: { // 下载
				// An empty userId comes from the "" default in initData, which means no stored
				// login.
				if (!"".equals(userId)) {
					downloadPopupWindow(view);
				} else {
					Toast.makeText(ReadVideoMediaPlayPage.this, "登录后才能下载", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.iv_share: { // 分享
				if (!"".equals(userId)) {
					sharePopupWindow(view);
				} else {
					Toast.makeText(ReadVideoMediaPlayPage.this, "登录后才能分享", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.ll_qq: { // QQshare
				// Each share target starts the share and then closes the popup right away. The
				// result arrives later through MyPlatformActionListener.
				shareToQQ();
				onSharePressBack();
				break;
			}
			case R.id.ll_qq_zone: { // QQ空间share
				shareToQzone();
				onSharePressBack();
				break;
			}
			case R.id.ll_weixin_friend: { // 微信好友share
				shareToWeiXin(1);
				onSharePressBack();
				break;
			}
			case R.id.ll_weixin_friend_circle: { // 微信朋友圈share
				shareToWeiXin(2);
				onSharePressBack();
				break;
			}
			case R.id.ll_weibo_sina: { // 新浪微博share
				shareToSinaWeibo();
				onSharePressBack();
				break;
			}
			case R.id.btn_positive: { // 确认下载
				// downloadLimit runs its network checks before the popup closes, whatever the
				// outcome.
				downloadLimit();
				onDownPressBack();
				break;
			}
			case R.id.btn_negative: { // 取消下载
				onDownPressBack();
				break;
			}
			default:
				break;
			}

		}

	}

	/**
	 * Runs every 3 seconds once playVideo posts it, and reschedules itself until onDestroy removes
	 * it. It does nothing while the duration is -1. It saves position, title and entity_id to the
	 * "video1" preferences, which onResume reads back.
	 */
	Runnable progressRun = new Runnable() {

		@Override
		public void run() {
			currentPosition = mVideoView.getCurrentPosition() ;
			duration = mVideoView.getDuration();
			// 添加学习或视频
			if (duration != -1) {
				// Within the first 3 seconds, and again within the last 5 seconds, it rebuilds
				// studyScanFinishMap with the user and video ids.
				if (currentPosition >= 0 && currentPosition <= 3 * 1000 && duration != -1 && !isAddStudyingOrScan) {
					studyScanFinishMap = new HashMap<String, String>();
					studyScanFinishMap.put("user_id", userId);
					studyScanFinishMap.put("video_id", video_id);
				}
				if (duration - currentPosition < 5 * 1000 && !isModifyFinished) {// 视频播放结束
					studyScanFinishMap = new HashMap<String, String>();
					studyScanFinishMap.put("user_id", userId);
					studyScanFinishMap.put("video_id", video_id);
				}

				// Before the end it saves on every tick and clears isTimeEnd, so a replay is
				// recorded again. At the exact end it saves once and sets isTimeEnd, so later
				// ticks stop rewriting.
				if (currentPosition != duration) {
					if (isTimeEnd) {
						isTimeEnd = false; // 如果再次重播 将值恢复 否则不能正常记录已学习时间
					}
					spVideo.edit().putLong("play_current_postion", currentPosition).commit();
					spVideo.edit().putString("title", title).commit();
					spVideo.edit().putString("entity_id", video_id).commit();
				}

				if (currentPosition == duration) {
					if (!isTimeEnd) {// 播放结束

						spVideo.edit().putLong("play_current_postion", currentPosition).commit();
						spVideo.edit().putString("title", title).commit();
						spVideo.edit().putString("entity_id", video_id).commit();
						isTimeEnd = true;
					}

				}
			}
			mHandler.postDelayed(this, 3000);
		}
	};

	// 同步课程到pc
	private void telCode(String jsonStr) {
		try {
			Logger.e("ReadVideoMediaPlayPage", "===========" + "object" + "============" + jsonStr);
			// 操作结果：1
			JSONObject obb = new JSONObject(jsonStr);
			Integer b = (Integer) obb.get("status");
			if (b == 1) {
				ToastUtil.showLongToastCenter("您的课程已同步到电脑端,\n请小主移驾继续观看学习!");
			} else {
				ToastUtil.showShortToastCenter("同步失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the previous item by starting this activity again and finishing this one. The player
	 * is released first. The zero transitions and FLAG_ACTIVITY_NO_ANIMATION suppress the
	 * screen-change animation. The new instance's initData does not read the "position" extra; it
	 * finds its index again from video_id.
	 */
	private void toLastCourse() {
		// 用播放器播放
		if (lastPosition > 0) {
			Intent intent = new Intent(ReadVideoMediaPlayPage.this, ReadVideoMediaPlayPage.class);
			intent.putExtra("video_id", lastEntityId);
			intent.putExtra("catalog_name", courseOutlineList.get(lastPosition).get("catalog_name"));
			intent.putExtra("position", lastPosition);
			intent.putExtra("course_type", courseType);
			//去除闪屏
			overridePendingTransition(0, 0);  
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			mVideoView.release(true);
			finish();
			overridePendingTransition(0, 0); 
			startActivity(intent);
		}

	}

	/**
	 * The same relaunch as toLastCourse, using nextPosition and nextEntityId. It does nothing when
	 * nextPosition is -1.
	 */
	private void toNextCourse() {
		// 用播放器播放
		if (nextPosition != -1) {
			Intent intent = new Intent(ReadVideoMediaPlayPage.this, ReadVideoMediaPlayPage.class);
			intent.putExtra("video_id", nextEntityId);
			intent.putExtra("catalog_name", courseOutlineList.get(nextPosition).get("catalog_name"));
			intent.putExtra("position", nextPosition);
			intent.putExtra("course_type", courseType);
			//去除闪屏
			overridePendingTransition(0, 0);  
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			mVideoView.release(true);
			finish();
			overridePendingTransition(0, 0); 
			startActivity(intent);
	   }

	}
	


	/**
	 * 下载pop
	 * 
	 * @param parent
	 */
	private void downloadPopupWindow(View parent) {
		View view = LayoutInflater.from(this).inflate(R.layout.video_page_download, null);
		btn_positive = (Button) view.findViewById(R.id.btn_positive);
		btn_negative = (Button) view.findViewById(R.id.btn_negative);
		btn_positive.setOnClickListener(new MyOnClickListener());
		btn_negative.setOnClickListener(new MyOnClickListener());

		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onDownPressBack();
			}
		});
		if (downPopupWindow == null) {
			downPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			downPopupWindow.setFocusable(false);
			downPopupWindow.setOutsideTouchable(true);
		}

		if (!downPopupWindow.isShowing())
			downPopupWindow.showAsDropDown(parent, 0, 0);


	}

	/**
	 * 分享view
	 * 
	 * @param parent
	 */
	private void sharePopupWindow(View parent) {
		View view = LayoutInflater.from(this).inflate(R.layout.video_share, null);
		ll_qq = (LinearLayout) view.findViewById(R.id.ll_qq);
		ll_qq_zone = (LinearLayout) view.findViewById(R.id.ll_qq_zone);
		ll_weixin_friend = (LinearLayout) view.findViewById(R.id.ll_weixin_friend);
		ll_weixin_friend_circle = (LinearLayout) view.findViewById(R.id.ll_weixin_friend_circle);
		ll_weibo_sina = (LinearLayout) view.findViewById(R.id.ll_weibo_sina);
		ll_qq.setOnClickListener(new MyOnClickListener());
		ll_qq_zone.setOnClickListener(new MyOnClickListener());
		ll_weixin_friend.setOnClickListener(new MyOnClickListener());
		ll_weixin_friend_circle.setOnClickListener(new MyOnClickListener());
		ll_weibo_sina.setOnClickListener(new MyOnClickListener());
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onSharePressBack();
			}
		});
		if (sharePopupWindow == null) {
			sharePopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			sharePopupWindow.setFocusable(false);
			sharePopupWindow.setOutsideTouchable(true);
		}

		if (!sharePopupWindow.isShowing())
			sharePopupWindow.showAsDropDown(parent, 0, 0);

	}

	/**
	 * Share callbacks. Success shows a Toast through runOnUiThread. An error is turned into a
	 * message and posted as SHARE_ERROR.
	 */
	class MyPlatformActionListener implements PlatformActionListener {

		@Override
		public void onCancel(Platform arg0, int arg1) {
		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(ReadVideoMediaPlayPage.this, "分享成功", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			// The error is matched on the class's simple name, so the check needs no reference to
			// those exception types. Any other error gives the generic failure text.
			String error = arg2.getClass().getSimpleName();
			if ("WechatClientNotExistException".equals(error)) // 微信未安装
				error = "没有安装微信客户端";
			else if ("QQClientNotExistException".equals(error)) // QQ未安装
				error = "没有安装QQ客户端";
			else
				error = "分享失败";
			Message m = new Message();
			m.obj = error;
			m.what = SHARE_ERROR;
			mHandler.sendMessage(m);

		}

	}

	// 1：微信好友，2：微信朋友圈
	private void shareToWeiXin(int type) {
		ShareParams sp = new ShareParams();
		sp.setTitle(title);
		sp.setText(description);
		sp.setShareType(6);
		sp.setImageUrl(coverUrl);
		sp.setUrl(shareUrl);
		if (1 == type) {
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			wechat.setPlatformActionListener(new MyPlatformActionListener());
			wechat.share(sp);
		} else if (2 == type) {
			Platform wechatmoments = ShareSDK.getPlatform(WechatMoments.NAME);
			wechatmoments.setPlatformActionListener(new MyPlatformActionListener());
			wechatmoments.share(sp);
		}

	}

	private void shareToQQ() {
		ShareParams sp = new ShareParams();
		sp.setTitle(title);
		// QQ takes the link as the title URL rather than as a separate url parameter.
		sp.setTitleUrl(shareUrl);
		sp.setText(description);
		sp.setImageUrl(coverUrl);
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(new MyPlatformActionListener());
		qq.share(sp);

	}

	private void shareToQzone() {
		ShareParams sp = new ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(shareUrl);
		sp.setText(description);
		sp.setImageUrl(coverUrl);
		sp.setSite(title);
		sp.setSiteUrl(shareUrl);
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(new MyPlatformActionListener());
		qzone.share(sp);
	}

	private void shareToSinaWeibo() {
		ShareParams sp = new ShareParams();
		sp.setTitle(title);
		// Weibo gets the link appended to the text, because no url parameter is set here.
		sp.setText(description + " " + shareUrl);
		sp.setImageUrl(coverUrl);
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(new MyPlatformActionListener());
		weibo.share(sp);
	}

	/**
	 * Returns true only when it actually closed a visible popup. onKeyDown uses this to consume
	 * the back key.
	 */
	public boolean onSharePressBack() {
		if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
			sharePopupWindow.dismiss();
			return true;
		} else
			return false;
	}

	public boolean onDownPressBack() {
		if (downPopupWindow != null && downPopupWindow.isShowing()) {
			downPopupWindow.dismiss();
			return true;
		} else
			return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The share popup is checked first. Because of short-circuiting, one back press closes
			// at most one popup, and with none open the normal back handling runs.
			if (onSharePressBack() || onDownPressBack())
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// spVideo is reopened here on the "video1" file, and the saved position is read with a
		// default of 0. On first launch this runs before initVideoMeida reassigns spVideo.
		spVideo = getSharedPreferences("video1", Context.MODE_PRIVATE);
		Long l = spVideo.getLong("play_current_postion", 0);
		mVideoView.seekTo(l);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removing progressRun stops it from rescheduling itself against a destroyed activity.
		if (bmp != null) {
			bmp.recycle();
		}
		mHandler.removeCallbacks(progressRun);
		super.onDestroy();
	}


	/**
	 * Returns a map that always holds "is_network_available". When it is true, "network_type"
	 * holds the type of the first connected network in getAllNetworkInfo order. For example, with
	 * both Wi-Fi and mobile connected, whichever is listed first is reported. Callers must read
	 * "network_type" only when available is true.
	 */
	public HashMap<String, Object> isNetworkAvailable(Activity activity) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			map.put("is_network_available", false);
		} else {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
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
	 * Does nothing but toast when videoPath is empty. Otherwise it shows the sync button, wires
	 * the media controller, seeks to the launch position, and starts progressRun after 3 seconds.
	 */
	void playVideo() {
		if ("".equals(videoPath)) {
			Toast.makeText(this, "视频播放路径不正确", Toast.LENGTH_LONG).show();
		} else {
			iv_tongbu.setVisibility(View.VISIBLE);
			iv_tongbu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Sends the user and video ids, and the reply is handled as TEL_CODE.
					String url = HomeUrlPath.SAVEURLTOPC;
					Map<String, String> map = new HashMap<String, String>();
					map.put("user_id", userId);
					map.put("video_id", video_id);
					homeImp.search(ReadVideoMediaPlayPage.this, mHandler, url, map, TEL_CODE);

				}
			});

			mVideoView.setVideoPath(videoPath);

			VideoPlayMediaController ctr = new VideoPlayMediaController(this, mVideoView, ll_course_label);
			ctr.setFileName(videoName);
			ctr.setAnchorView(mVideoView);
			mVideoView.setMediaController(ctr);
			mVideoView.requestFocus();
			if (playCurrentPosition != null) {
				mVideoView.seekTo(playCurrentPosition);
			}

			mHandler.postDelayed(progressRun, 3000);

		}

	}

	/**
	 * Gates playback on network type and settings. levelResource is null when the "video" object
	 * was missing or incomplete. Both level strings must parse as integers, or Integer.valueOf
	 * throws NumberFormatException. Without a connection, network_type stays -1 and nothing
	 * happens.
	 */
	void playVideoLimit(String date) {

		// 会员等级与课程等级须为数字
		if (levelResource == null) {
			Toast.makeText(this, "视频播放路径不正确", Toast.LENGTH_LONG).show();
			return;
		}
		int newVip = Integer.valueOf(newVipLevel);
		int levelResources = Integer.valueOf(levelResource);
		boolean isAllowWatch = spMySet.getBoolean("is_allow_watch", false);
		boolean isAllowDownload = spMySet.getBoolean("is_allow_download", false);
		HashMap<String, Object> net_map = isNetworkAvailable(ReadVideoMediaPlayPage.this);
		int network_type = -1;
		// The unboxing is safe because isNetworkAvailable always puts this key.
		boolean is_network_available = (boolean) net_map.get("is_network_available");
		if (is_network_available) {
			// 网络处于打开状态
			network_type = (int) net_map.get("network_type");
		}
		if (network_type != -1) {
			// Mobile plays only when the user allowed it in settings. Other types, or no
			// connection at all, do nothing here.
			if (network_type == ConnectivityManager.TYPE_WIFI || (network_type == ConnectivityManager.TYPE_MOBILE && isAllowWatch)) {
				// 如果为wifi或者2g3g4g开启观看的情况下
				if (date != null) {
					// Records that a video was watched on this date, in the same "video1" file.
					// The date from initVideoMeida is never null.
					spVideo.edit().putBoolean("isWatch1", true).commit();
					spVideo.edit().putString("watchDate1", date).commit();
				}
				playVideo();
			}
			// On mobile data with watching turned off, it shows a popup. Its continue button plays
			// anyway through itemsOnClick.
			if (network_type == ConnectivityManager.TYPE_MOBILE && !isAllowWatch) {
				// 2g3g4g没有开启观看
				menuWindow = new VideoSetPopupWindow(ReadVideoMediaPlayPage.this, itemsOnClick);
				menuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				// 显示窗口
				menuWindow.showAtLocation((View) ReadVideoMediaPlayPage.this.findViewById(R.id.main), Gravity.CENTER, 0, 0); // 居中显示
			}
		}
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		// Only bt_jxbo reacts: it starts playback despite the mobile-data setting and closes the
		// popup.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_jxbo: // 继续播放
				playVideo();
				// 隐藏弹出窗口
				menuWindow.dismiss();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Queues the current video for offline download. It refuses when the player reports the
	 * unknown-error state, and skips a file already recorded in UserDao.
	 */
	void videoDownload() {
		if (mVideoView.getMyPlayState() == R.string.VideoView_error_text_unknown) {
			Toast.makeText(ReadVideoMediaPlayPage.this, "该视频可能被删除，无法下载", Toast.LENGTH_SHORT).show();
		} else {

			String downPath = spMySet.getString("download_path", ""); // 下载路径

			// When no path is set, it uses a default folder on external storage. The default is
			// saved to the preferences only when that folder did not exist yet.
			if ("".equals(downPath)) {
				// 默认下载路径
				File sdCardDir = Environment.getExternalStorageDirectory();
				String path = sdCardDir.getPath();
				downPath = path + "/mingri/download";
				File file = new File(downPath);
				if (!file.exists()) {
					file.mkdirs();
					spMySet.edit().putString("download_path", path + "/mingri/download").commit();
					spMySet.edit().putInt("path_type", 0).commit();
					spMySet.edit().putInt("sd_type", 0).commit();
				}

			}

			// The file name is the last path segment. For example, "a/b/c.mp4" gives "c.mp4".
			// String.split drops trailing empty strings, so "a/b/" gives "b". An empty videoPath
			// gives "".
			String[] videoPaths = videoPath.split("/");

			int videoLength = videoPaths.length;
			fileName = videoPaths[videoLength - 1];

			String storeFile = downPath + "/" + fileName;
			downloadFile = new DownloadFileBean();
			downloadFile.setFileName(fileName);
			downloadFile.setCourseName(videoName);
			downloadFile.setClassHour(classHour);
			downloadFile.setUrl(videoPath);
			downloadFile.setStoreFilePath(storeFile);
			downloadFile.setState(-1);
			downloadFile.setDownState(0);
			downloadFile.setDataFromType(1);

			UserDao userDao = new UserDao(ReadVideoMediaPlayPage.this);

			// The query is built from the bean. A non-empty result means the file was already
			// queued, and nothing is inserted.
			ArrayList<DownloadFileBean> list = userDao.queryUserByCondition(downloadFile);

			if (list != null && list.size() > 0) {
				Toast.makeText(ReadVideoMediaPlayPage.this, "您已经添加到我的离线，不能重复添加", Toast.LENGTH_LONG).show();
				userDao.close();
			} else {
				Toast.makeText(ReadVideoMediaPlayPage.this, "已经添加到我的离线", Toast.LENGTH_LONG).show();
				userDao.insert(downloadFile);
				userDao.close();

				// 添加到下载列表
				downloadFile.setDownState(0);
				// The map is keyed by file name, so a later video with the same final segment
				// replaces the earlier entry.
				fileMap.put(fileName, downloadFile);
			}

		}

	}

	/**
	 * Mirrors playVideoLimit for downloads. It uses "is_allow_download", and network_type stays
	 * null when offline. On mobile data with downloads turned off, it only shows a toast.
	 */
	void downloadLimit() {
		if (levelResource == null) {
			Toast.makeText(this, "视频播放路径不正确", Toast.LENGTH_LONG).show();
			return;
		}
		int newVip = Integer.valueOf(newVipLevel);
		int levelResources = Integer.valueOf(levelResource);
		boolean isAllowDownload = spMySet.getBoolean("is_allow_download", false);

		HashMap<String, Object> map = isNetworkAvailable(ReadVideoMediaPlayPage.this);
		Integer network_type = null;
		boolean is_network_available = (boolean) map.get("is_network_available");
		if(is_network_available){
			  //网络处于打开状态
			network_type = (Integer) map.get("network_type");
		}

		if (network_type != null) {
			// Comparing the Integer with int constants unboxes it. That is safe because the null
			// case was excluded just above.
			if (network_type == ConnectivityManager.TYPE_WIFI || (network_type == ConnectivityManager.TYPE_MOBILE && isAllowDownload)) {
				// 如果为wifi或者2g3g4g开启下载的情况下
				videoDownload();
			}
			if (network_type == ConnectivityManager.TYPE_MOBILE && !isAllowDownload) {
				// 2g3g4g没有开启下载
				Toast.makeText(ReadVideoMediaPlayPage.this, "当前2g3g4g不能下载视频，请去'我的'中设置", Toast.LENGTH_LONG).show();
			}

		}

	}

}
