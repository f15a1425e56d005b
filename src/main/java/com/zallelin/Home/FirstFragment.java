/*
 * Builds the home screen: a carousel, a grid of course-language buttons, hot and new course lists,
 * a discover-course list with a switchable category, hot posts, a banner and a scan button, plus
 * an in-app update check. initViews wires all views and adapters, creates the data handler, then
 * fires the network requests through HomeImplement, whose replies come back as messages on handler
 * and are parsed into the list fields behind each adapter. A second handler, mHandler, drives the
 * update flow: network check, version fetch, prompt popup, APK download, signature check and
 * install. A broadcast receiver registered in initViews and unregistered in onDestroyView reloads
 * the discover-course list.
 */
package com.zallelin.Home;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valnerel.ecode.FileUtil;
import com.zallelin.CarouselFigure.CarouselInfo;
import com.zallelin.CarouselFigure.CarouselViewFactory;
import com.zallelin.CarouselFigure.CarouselViewPager;
import com.zallelin.Community.PostDetailActivity;
import com.zallelin.Course.CourseSystemActivity;
import com.zallelin.Individual.UpdateInfoBean;
import com.zallelin.R;
import com.zallelin.VideoMedia.VideoMediaPlayPage;
import com.zallelin.util.CarouselFigureUrl;
import com.zallelin.util.DownLoadManager;
import com.zallelin.util.HttpRequest;
import com.zallelin.util.Logger;
import com.zallelin.util.MyGridView;
import com.zallelin.util.ReleasePopupWindow;
import com.zallelin.util.SingleRequestQueue;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *系统首页默认的Fragment界面
 */
public class FirstFragment extends Fragment implements View.OnClickListener{

	private static final String TAG = "FirstFragment";


	/**
	 * Filled by NewCheckVersionTask from the XML version reply. updatePopupWindow reads its
	 * content and the download thread reads its URL, so both need a finished XML check first.
	 */
	private UpdateInfoBean updateInfoBean;
	private PopupWindow updatePopupWindow;
	/**
	 * Version name from the XML reply, shown in the update popup title; getVersionName has a
	 * separate local variable of the same name.
	 */
	private String version;
	private Button bn_update;
	private Button btn_cancel;
	
	private MyGridView gv_gridView;
	private SimpleAdapter myGridViewAdapter;
	
	private LinearLayout ll_achievementaanking;
	private LinearLayout ll_siegecollection;
	private LinearLayout ll_starlecturer;
	private LinearLayout ll_hyh;
	private LinearLayout ll_dcourse;

	private HomeExplosiveAdapter adapter;
	private HomeDiscoverCourseAdapter DCadapter;
	private HomeNewestAdapter newestAdapter;
	
	/**
	 * Issues every home-page request; each call is given handler and a message code, and the reply
	 * is routed back to handler under that code.
	 */
	private HomeImplement homeImp;
	/**
	 * Receives the home-page data replies. It is created by initHandler, which must run before
	 * DownloadData because each request is handed this reference.
	 */
	private Handler handler;
	private MyGridView lv_explosive;// 火热爆款
	private ExplosiveListView lv_newClass;// 最新课程
	private MyGridView lv_dcourse;//发现好课 
	private ImageView iv_top_sao;
	private ImageView iv_queryFunction;
	private ImageView iv_banner;
	private TextView tv_dcourse;//切换课程分类按钮
	private TextView tv_dcourses;//课程分类名
	private ScrollView sl_scrollview;
	private int sctop;
	
	/**
	 * These lists are shared with the adapters built in initViews; the parsers change them in
	 * place and then notify the adapter, so the fields must not be pointed at new list objects.
	 */
	private ArrayList<Map<String, String>> listExplosive;// 火热爆款
	private ArrayList<Map<String, String>> listNewest;// 最新课程
	private ArrayList<Map<String, String>> DClistExplosive;// 发现好课
	
	/*
	 * 轮播图
	 */
	private String imageUrls[];
	/**
	 * Looked up from the fragment manager by id rather than created here.
	 */
	private CarouselViewPager cycleViewPager;
	/**
	 * Image views handed to the pager: one per carousel URL, plus a copy of the last image at the
	 * front and of the first at the end, so its size is infos.size() + 2.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<CarouselInfo> infos = new ArrayList<CarouselInfo>();

	private SharedPreferences sp;
	
	/** 请求消息标识 **/
	private static final int INDEX_SYSTEM_LIST = 100;//获取轮播图八个按钮

	private static final int hReturn_Data = 101;// 接收热门课程数据
	private static final int nReturn_data = 102;// 接收新课数据

	private static final int HOTPOST = 103;// 接收热门帖子数据
	
	private static final int DISCOVERCOURSE = 104;// 接收发现好课数据
	
	private static final int LANGUAGECATEGOURY = 105;// 课程分类切换
	
	private static final int REQUEST_CODE_CAMERA = 108;
	
	/**
	 * Last JSON object received by handler; each INDEX_SYSTEM_LIST, hReturn_Data and nReturn_data
	 * message overwrites it.
	 */
	private JSONObject object;

	private String homeUrls;// 首页接口Url
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	
	private ArrayList<Map<String, String>> listHotPost = new ArrayList<Map<String, String>>();// 接收热门帖子数据
	
	private ReceiveBroadCast receiveBroadCast;
	private static final int TEL_CODE = 205;
	private String tel_code;
	
	/**
	 * Read from the login preferences by DownloadDiscoverCourse and set to "0" when no user is
	 * stored; the category selection sends it as user_id.
	 */
	private String userId;
	ReleasePopupWindow.Listener Twolistener;
	ReleasePopupWindow TwomWindow;
	/**
	 * Each entry holds course_id, course_name and picture from the INDEX_SYSTEM_LIST reply;
	 * eightLanguage replaces the whole list on each reply.
	 */
	private ArrayList<Map<String, String>> eightLanguageList = new ArrayList<Map<String,String>>();//八种编程语言列表数据
	/**
	 * One value per grid slot; myGridViewAdapter indexes it by row number, so it covers eight
	 * rows.
	 */
	private String[] groupId = {
			"201","202","203","204","205","206","207","208"//跳转值
	};
	/**
	 * Default grid icons, used only while eightLanguageList is empty.
	 */
	private int[] images = { R.drawable.index_language_click_1,R.drawable.index_language_click_2,R.drawable.index_language_click_3,
			R.drawable.index_language_click_4,R.drawable.index_language_click_5,R.drawable.index_language_click_6,
			R.drawable.index_language_click_7,R.drawable.index_language_click_8 };
	/**
	 * Maps a short key derived from a course name to its grid icon; filled in initViews and read
	 * by myGridViewAdapter.
	 */
	private Map eightImageMap;
	
		

		// 广播接收者
		class ReceiveBroadCast extends BroadcastReceiver {

			/**
			 * Any broadcast with the com.mrFragment action re-requests the discover-course list,
			 * using the stored user and the current category id.
			 */
			@Override
			public void onReceive(Context context, Intent intent) {
				DownloadDiscoverCourse();
			}
		}
		/**
		 * Codes handled only by mHandler: 288 to 291 run the version check chain, and 1 to 6
		 * report update and download outcomes.
		 */
		private static final int MSG_CHECKNET = 288;
		private static final int MSG_CHECKVER = 289;
		private static final int MSG_GET_FINISH = 290;
		private static final int MSG_CHECKVER_GO = 291;
		private final int UPDATA_CLIENT = 1;
		private final int GET_UNDATAINFO_ERROR = 2;
		private final int GET_UNDATAINFO_FAIL = 3;
		private final int SDCARD_NOMOUNTED = 4;
		private final int DOWN_ERROR = 5;
		private final int DOWN_PRECENCE = 6;

		/**
		 * Created with the fragment, so it handles messages on that thread's looper; the download
		 * thread and the version task post results here so views and toasts are handled there.
		 */
		private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				//文件更新
				case MSG_CHECKNET:
					// The chain continues to the version check only when a network is connected;
					// otherwise checkNet has already shown a toast and the chain stops.
					if (checkNet()) {
						sendEmptyMessage(MSG_CHECKVER);// 检查版本
					}
					break;
				case MSG_CHECKVER:
					// The first request goes to the url_server string resource. Its reply may be
					// an HTML redirect page, which loops back through MSG_CHECKVER_GO with the
					// extracted address.
					String versonURL = getResources().getString(R.string.url_server);
					new NewCheckVersionTask().execute(new String[] {versonURL });
					break;
				case MSG_CHECKVER_GO:
					String url_html=(String)msg.obj;
					new NewCheckVersionTask().execute(new String[] {url_html });
					break;
					
				//apk更新
				case UPDATA_CLIENT:
					updatePopupWindow();
					break;
				case GET_UNDATAINFO_ERROR:
					// 访问版本信息异常
					Toast.makeText(getActivity(), "访问版本信息异常", Toast.LENGTH_LONG).show();
					break;
				case GET_UNDATAINFO_FAIL:
					// 获取版本失败
					Toast.makeText(getActivity(), "网络异常，获取版本更新信息失败", Toast.LENGTH_LONG).show();
					break;
				case SDCARD_NOMOUNTED:
					// sdcard不存在或发生错误
					Toast.makeText(getActivity(), "SD卡不可用", Toast.LENGTH_LONG).show();
					break;
				case DOWN_ERROR:
					// 下载新版本失败
					Toast.makeText(getActivity(), "下载新版本失败", Toast.LENGTH_LONG).show();
					break;
				case DOWN_PRECENCE:
					// arg1 and arg2 carry the total and downloaded byte counts; the code is given
					// to DownLoadManager.getFileFromServer with this handler. Example: total
					// 2097152 and now 524288 give 25%, "0.5MB" and "2.0MB".
					int totalSize = msg.arg1;
					int nowSize = msg.arg2;
					DecimalFormat df = new DecimalFormat("0.0");
					String s_nowSize=df.format(nowSize / 1024.0 / 1024.0)+"MB";
					String s_totalSize=df.format(totalSize / 1024.0 / 1024.0)+"MB";
					
					// The int cast truncates, so 99.9% is shown as 99%.
					tv_down_precent.setText((int) (nowSize * 1.0 / totalSize * 100) + "%");
					tv_finish_size.setText(s_nowSize);
					tv_total_size.setText(s_totalSize);
					break;

				}
			}
		};

		/**
		 * Returns the installed versionCode of this app. A lookup failure reaches the caller, and
		 * NewCheckVersionTask reports it as GET_UNDATAINFO_ERROR.
		 */
		private int getVersionCode() throws Exception {
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo packInfo = null;
			packInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
			return packInfo.versionCode;
		}

		// 检查网路连接
		boolean checkNet() {
			// The device counts as online only when an active network exists and reports itself
			// connected; a null active network counts as offline and shows the toast.
			boolean isOK = false;
			ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				isOK = true;
			} else {
				Toast.makeText(getActivity(), "请检查网络是否连接", Toast.LENGTH_SHORT).show();
			}
			return isOK;
		}

		// 获取版本号
		private String getVersionName() {
			// Returns an empty string if the package lookup fails.
			String version = "";
			try {
				PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0);
				version = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return version;
		}

		void downLoadApk() {
			// Builds the non-cancellable progress dialog, then downloads on a new thread if
			// external storage is mounted. The progress text views are stored in fields because
			// mHandler updates them from DOWN_PRECENCE messages. Only bn_cancel can end the dialog
			// early, through cancelDownApkTask.
			View dialogChangePsw = LayoutInflater.from(getActivity()).inflate(R.layout.my_set_version_download, null);
			LinearLayout dialog_view = (LinearLayout) dialogChangePsw.findViewById(R.id.dialog_view);
			final ProgressBar progressBar = (ProgressBar) dialogChangePsw.findViewById(R.id.progressBar1);
			
			tv_down_precent = (TextView) dialogChangePsw.findViewById(R.id.tv_down_precent);
			tv_finish_size= (TextView) dialogChangePsw.findViewById(R.id.tv_finish_size);
			tv_total_size= (TextView) dialogChangePsw.findViewById(R.id.tv_total_size);
			
			bn_cancel = (Button) dialogChangePsw.findViewById(R.id.bn_cancel);
			bn_cancel.setOnClickListener(this);
	
			/*
			 * 显示loading 动画的Dialog，用户不能手动撤销
			 */
			loadingDialog = new Dialog(getActivity(), R.style.Dialog);
			/*
			 * 设置点击loadingDialog之外的区域不消失以及不能取消
			 */
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);
	
			/*
			 * 设置Dialog的View
			 */
			loadingDialog.setContentView(dialog_view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	
			loadingDialog.show();
			/*
			 * 如果sdcard无法使用
			 */
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				Message msg = new Message();
				msg.what = SDCARD_NOMOUNTED;
				mHandler.sendMessage(msg);
			} else {
				loadingDialog.show();
				isCancel = false;
				new Thread() {
					@Override
					public void run() {
						try {
							// 从服务器上下载文件
							File file = DownLoadManager.getFileFromServer(updateInfoBean.getUrl(),progressBar,mHandler,DOWN_PRECENCE);
							sleep(1000);
							// 安装包须与当前应用的包名和签名一致
							if (!matchesInstalledPackage(file)) {
								throw new Exception("安装包签名不一致");
							}
							// 下载完成后，调用安装方法
							installApk(file);
							loadingDialog.dismiss();
						} catch (Exception e) {
							// isCancel is set by cancelDownApkTask before it closes the download.
							// If the thread then fails, no error toast is shown. downLoadApk
							// clears the flag before each new download.
							if (!isCancel) {
								// 向消息处理器发送下载新版本失败的通知
								Message msg = new Message();
								msg.what = DOWN_ERROR;
								mHandler.sendMessage(msg);
							}
							e.printStackTrace();
	
						}
					}
				}.start();
			}
	
		}	

	/**
	 * Reads the signers of the downloaded archive and of the installed app and compares them as
	 * sets: order does not matter, but an extra or missing signer fails. Returns false when the
	 * archive cannot be parsed or has no signatures, when the installed info has no signatures,
	 * when the package names differ, or when the app's own package lookup fails.
	 */
	private boolean matchesInstalledPackage(File file) {
		PackageManager pm = getActivity().getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || !installed.packageName.equals(archive.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 下载是否已被取消 **/
	private volatile boolean isCancel = false;

	Runnable cancelDownApkTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Set before the dialog is dismissed and the stream closed. isCancel is volatile,
				// so the download thread sees this write when its own read then fails.
				isCancel = true;
				loadingDialog.dismiss();
				DownLoadManager.close();
			} catch (Exception e) {
				// Any exception from dismissing or closing is logged and otherwise ignored.
				Log.e(TAG, "关闭下载流失败");
				e.printStackTrace();
			}
		}
	};
	/*
	 * 下载进度
	 */
	Dialog loadingDialog;
	private Button bn_cancel;
	
	private TextView tv_down_precent;
	private TextView tv_finish_size;
	private TextView tv_total_size;
	
	/**
	 * Opens the course system page for the grid entry at position, always with course_type 1. Does
	 * nothing while eightLanguageList is empty; position must be below the list size.
	 */
	void toCourseSystemActivity(int position){
		
		
		if(eightLanguageList.size()>0){
			final String entityId= eightLanguageList.get(position).get("course_id");
			intent = new Intent(getActivity(), CourseSystemActivity.class);
			intent.putExtra("entity_id",entityId);
			intent.putExtra("course_type","1");
			startActivity(intent);
		}
	}

	/**
	 * Returns the text between the first occurrence of member and the first occurrence of over.
	 * Example: "<version>2.3</version>" with "<version>" and "</version>" gives "2.3". Both tags
	 * must be present with over after member, or substring throws.
	 */
	private String getXmlString(String Str, String member, String over) {
		String s = Str;
		String B = s.substring(s.indexOf(member) + member.length(), s
				.indexOf(over));
		return B;
	}

	
	
	/*
	 * 请求服务器获取版本信息，html格式时跳转到其中的地址，xml格式时解析版本信息
	 */
	public class NewCheckVersionTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread. Any request exception leaves the response as an empty
			// string, which onPostExecute treats as a connection failure.
			String urlStr = params[0];
			String responses = "";
			try {
				responses = HttpRequest.getRequest(urlStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responses;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		// 返回HTML页面的内容
		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread. "</html>" is tested first, so a page containing both
			// markers takes the redirect branch. A non-empty reply with neither marker sends no
			// message.
			super.onPostExecute(result);
			if (result != null && !"".equals(result)) {
				if (result.contains("</html>")) {
					Log.d("===html===", "=====进入html格式===" + result);

					String[] padtemp = result.split("<meta");
					String url_tmp = "";
					if (padtemp.length < 2) {
						mHandler.sendEmptyMessage(GET_UNDATAINFO_FAIL);
						return;
					}
	
					// Takes the text after "url=" up to the next "\">" in the part following the
					// first "<meta". Example: content="0; url=X"> yields X. A page with no
					// "<meta" is reported as GET_UNDATAINFO_FAIL.
					url_tmp  = padtemp[1].substring(padtemp [1].indexOf("url=")+"url=".length(), padtemp[1].indexOf("\">"));
Log.d("===html=url==", "======"+padtemp);
					Message msg=new Message();
					msg.what=MSG_CHECKVER_GO;
					msg.obj=url_tmp;
					// The extracted address goes back through mHandler, which starts a new
					// NewCheckVersionTask on it. If that address returns another redirect page,
					// this step repeats.
					mHandler.sendMessage(msg);
					
	
				} 
				else if (result.contains("</info>")) {
					Log.d("===xml===", "=====进入xml格式===");

					// Each field is cut from the first pair of its tags; versioncode must be a
					// plain integer for parseInt below.
					version = getXmlString(result, "<version>", "</version>");
					String versionc = getXmlString(result, "<versioncode>","</versioncode>");
					String url = getXmlString(result, "<url>", "</url>");
					String description = getXmlString(result,"<description>", "</description>");
					String Content = getXmlString(result, "<content>","</content>");
					
					Log.d("==版本信息==", "=="+ version+"=="+versionc+"=cont="+Content);
					
					updateInfoBean = new UpdateInfoBean();
					updateInfoBean.setVersionCode(Integer.parseInt(versionc));
					updateInfoBean.setVersion(version);
					updateInfoBean.setUrl(url);
					updateInfoBean.setDescription(description);
					updateInfoBean.setContent(Content);
					try {

						// Example: server code 12 and installed code 11 send UPDATA_CLIENT and
						// open the prompt; a server code of 11 or less only logs.
						int code=updateInfoBean.getVersionCode();
						int codeCurrent= getVersionCode();

						if (code <= codeCurrent) {
							Log.i("版本更新","服务器上版本号小于等于当前apk版本号，不用升级");
							
						} else {
							Log.i("版本更新","版本号大于当前用户的版本号 ，提示用户进行升级");
							// 如果用户的版本号小于服务器的版本号,提示用户进行软件更新。
							
							Message msg = new Message();
							msg.what = UPDATA_CLIENT;
							mHandler.sendMessage(msg);
						}

					} catch (Exception e) {
						e.printStackTrace();
						// getVersionCode declares Exception; a failure in the local lookup shows
						// the version error toast and stops here.
						Message msg = new Message();
						msg.what = GET_UNDATAINFO_ERROR;
						mHandler.sendMessage(msg);
						e.printStackTrace();
						return;
					}
					
					
				}
				
			} else {
				// 服务器连接失败
				Message msg = new Message();
				// An empty reply, including the empty string from a failed request in
				// doInBackground, shows the network failure toast.
				msg.what = GET_UNDATAINFO_FAIL;
				mHandler.sendMessage(msg);
			}

		}
	}

	
	
	
	/**
	 * 安装程序
	 * 
	 * @param file 下载的安装包
	 */
	protected void installApk(File file) {
		try {
			// Opens the file through a file URI with a VIEW intent typed as an Android package
			// archive. Exceptions from starting the activity are only printed.
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	
	/**
	 * Set by HotPostData from the first three rows of the latest reply and empty until then.
	 * DownloadHotPost sends them back as id1 to id3.
	 */
	private String hotpostid1 = "";
	private String hotpostid2 = "";
	private String hotpostid3 = "";
	/**
	 * Category id for the discover-course request: "0" selects the user's preference. Each reply's
	 * my_preference replaces it, and so does a category chosen in the popup.
	 */
	private String disCoverCourseid = "0";// 发现好课
	private Intent intent;
	private static final int sTime = 2000;

	private LinearLayout ll_limitedtoday;

	private ExplosiveListView lv_hotpost;
	private HotPostAdapter hotPostAdapter;

	/**
	 * When cycling is on, the position is reduced by one. Only a result of 0 opens
	 * ReadingListActivity; other images, and any click with cycling off, do nothing.
	 */
	private CarouselViewPager.ImageCycleViewListener mAdCycleViewListener = new CarouselViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(CarouselInfo info, int position, View imageView) {
			
			if (cycleViewPager.isCycle()) {
				position = position - 1;
				if (position == 0) {

					intent = new Intent(getActivity(), ReadingListActivity.class);
					startActivity(intent);
				}
			}

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// configImageLoader runs before initViews, so the shared universal image loader is set up
		// before any view built there is created.
		View view = inflater.inflate(R.layout.home_view_fragment, container,
				false);
		/**
		 * 初始化程序数据
		 */
		configImageLoader();
		initViews(view);

		return view;
	}

	/**
	 * 初始化imageLoader
	 */
	private void configImageLoader() {
		/**
		 * 缓存配置
		 */
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_stub) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_error) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build();

		// Tasks run last-in first-out at priority NORM_PRIORITY - 2, which is 3. Disk cache files
		// are named by the MD5 of the URI, and only one size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this.getActivity()).defaultDisplayImageOptions(defaultOptions)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initialize ImageLoader with configuration.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
	}

	/**
	 * 初始化Views
	 * 
	 * @param view
	 */
	@SuppressWarnings("rawtypes")
	private void initViews(View view) {
		// mImageLoader pairs the shared Volley queue with HomeBitmapCache and is used only for the
		// banner in initVipImage.
		mQueue = SingleRequestQueue.getRequestQueue(getActivity());// 网络缓存
		mImageLoader = new ImageLoader(mQueue, new HomeBitmapCache());// 图片缓存

		ll_achievementaanking = (LinearLayout) view
				.findViewById(R.id.ll_achievementaanking);// 成就排行
		ll_achievementaanking.setOnClickListener(this);
		ll_limitedtoday = (LinearLayout) view
				.findViewById(R.id.ll_limitedtoday);// 限时免费
		ll_limitedtoday.setOnClickListener(this);
		
		
		ll_starlecturer = (LinearLayout) view
				.findViewById(R.id.ll_starlecturer);// 全部课程
		ll_starlecturer.setOnClickListener(this);
		
		ll_siegecollection = (LinearLayout) view
				.findViewById(R.id.ll_siegecollection);// 课程体系
		ll_siegecollection.setOnClickListener(this);

		ll_dcourse = (LinearLayout) view.findViewById(R.id.ll_siegecollection);
		ll_hyh = (LinearLayout) view.findViewById(R.id.ll_hyh);// 换一换
		ll_hyh.setOnClickListener(this);

		
		gv_gridView = (MyGridView) view.findViewById(R.id.gv_gridView);		
		 // Built first from the still-empty eightLanguageList, so the grid shows the eight default
		 // icons until INDEX_SYSTEM_LIST data arrives.
		 myGridViewAdapter = myGridViewAdapter(getActivity(), eightLanguageList);		
		 gv_gridView.setAdapter(myGridViewAdapter);
	

		iv_top_sao = (ImageView) view.findViewById(R.id.iv_top_sao);// 扫描
		iv_top_sao.setOnClickListener(this);
		sl_scrollview = (ScrollView) view.findViewById(R.id.sl_scrollview);
		gv_gridView.setOnItemClickListener(new myGridViewOnItemClickListener());
		homeImp = new HomeImplement();
		listExplosive = new ArrayList<Map<String, String>>();
		listNewest = new ArrayList<Map<String, String>>();
		DClistExplosive = new ArrayList<Map<String, String>>();
		DCadapter = new HomeDiscoverCourseAdapter(getActivity(), DClistExplosive);
		adapter = new HomeExplosiveAdapter(getActivity(), listExplosive);
		newestAdapter = new HomeNewestAdapter(getActivity(), listNewest);
		hotPostAdapter = new HotPostAdapter(getActivity(), listHotPost);
		// handler must exist before DownloadData below, because each request takes the reference
		// it is given at call time.
		initHandler();
		lv_explosive = (MyGridView) view.findViewById(R.id.lv_explosive);// 火热爆款
		lv_dcourse = (MyGridView) view.findViewById(R.id.lv_dcourse);// 发现好课
		tv_dcourse = (TextView) view.findViewById(R.id.tv_dcourse);
		tv_dcourses = (TextView) view.findViewById(R.id.tv_dcourses);
		sctop = ll_dcourse.getTop();

	

		lv_newClass = (ExplosiveListView) view
				.findViewById(R.id.lv_newClass);// 最新课程
		lv_hotpost = (ExplosiveListView) view.findViewById(R.id.lv_hotpost);// 热贴
		tv_dcourse.setOnClickListener(this);
		iv_queryFunction = (ImageView) view.findViewById(R.id.iv_queryFunction);// 查询按钮
		iv_queryFunction.setOnClickListener(this);
		
		iv_banner = (ImageView) view.findViewById(R.id.iv_banner);// 横幅广告图
		iv_banner.setOnClickListener(this);
		// One CarouselInfo per static URL; content is only "image" plus the index.
		imageUrls = CarouselFigureUrl.imageUrls;
		cycleViewPager = (CarouselViewPager) getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		for (int i = 0; i < imageUrls.length; i++) {
			CarouselInfo info = new CarouselInfo();
			info.setUrl(imageUrls[i]);
			info.setContent("image" + i);
			infos.add(info);
		}
		
		//这是八大语言按钮
		eightImageMap=new HashMap();
		// Keys match what myGridViewAdapter derives from a course name: the first three
		// characters, or the whole words JavaScript, Java and C#.
		eightImageMap.put("Jav", R.drawable.index_language_click_1);
		eightImageMap.put("Ora", R.drawable.index_language_click_2);
		eightImageMap.put("JavaScript", R.drawable.index_language_click_3);
		eightImageMap.put("C++", R.drawable.index_language_click_4);
		eightImageMap.put("And", R.drawable.index_language_click_5);
		eightImageMap.put("C#", R.drawable.index_language_click_6);
		eightImageMap.put("Php", R.drawable.index_language_click_7);
		eightImageMap.put("C语言", R.drawable.index_language_click_8);
		eightImageMap.put("Java", R.drawable.index_language_click_9);
		

		// Example: URLs a, b, c give views c, a, b, c, a for the cycling pager.
		views.add(CarouselViewFactory.getImageView(getActivity(),
				infos.get(infos.size() - 1).getUrl()));// url 最后一张图+infos
		for (int i = 0; i < infos.size(); i++) {
			views.add(CarouselViewFactory.getImageView(getActivity(), infos
					.get(i).getUrl()));
		}

		views.add(CarouselViewFactory.getImageView(getActivity(), infos.get(0)// url
				.getUrl()));// 第一张图+views

		// 配置
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		cycleViewPager.setWheel(true);
		// 设置轮播时间
		cycleViewPager.setTime(sTime);

		HotPostInitViews();
		ExplosiveInitViews();
		ExplosiveListener();
		NewestListener();
		NewClassInitViews();

		// Starts all home-page requests; the replies arrive later on handler.
		DownloadData();// 下载信息
		initVipImage(HomeUrlPath.baseUrl + "Public/images/advertise.jpg");

		//更新文件
		mHandler.sendEmptyMessage(MSG_CHECKNET);// 初始化消息判断升级模块
		receiveBroadCast = new ReceiveBroadCast();
		// 注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mrFragment");
		// Must stay paired with unregisterReceiver in onDestroyView, which throws for a receiver
		// that was never registered.
		getActivity().registerReceiver(receiveBroadCast, filter);
	}

	// 下载数据
	private void DownloadData() {

		// 选项按钮下载
		homeImp.getIndexSystemLists(getActivity(), handler,HomeUrlPath.URL_HOME_INDEX_SYSTEM_LIST, INDEX_SYSTEM_LIST);
		
		
		// 首页专业的列表
		homeUrls = HomeUrlPath.Url_Home_JsonData;
		homeImp.obtainHomePageData(getActivity(), handler, homeUrls,hReturn_Data);

		// 最新专业列表
		homeImp.obtainHomeNewClassData(getActivity(), handler, homeUrls, nReturn_data);

		DownloadHotPost();
		DownloadDiscoverCourse();
	}

	private void DownloadDiscoverCourse() {
		
		// Re-reads user_id and tel_code from the login preferences on every call, so a login or
		// logout since the last call is picked up. With no stored user, both ids become "0" and
		// the category switch button is hidden.
		sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = sp.getString("user_id", "");
		tel_code = sp.getString("tel_code", "");
		if (userId.equals("")) {
			disCoverCourseid = "0";
			userId = "0";
			tv_dcourse.setVisibility(View.GONE);
		} else {
			tv_dcourse.setVisibility(View.VISIBLE);
		}
		// 发现好课列表
		String url = HomeUrlPath.DiscouverCourseUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", disCoverCourseid);// 课程分类id
		params.put("user_id", userId);// 用户id

		homeImp.search(getActivity(), handler, url, params, DISCOVERCOURSE);
	}

	private void DownloadHotPost() {
		
		// 热点帖子列表
		String url = HomeUrlPath.INDEXHOTPOST;

		Map<String, String> params = new HashMap<String, String>();
		params.put("id1", hotpostid1);// 上次显示的帖子id
		params.put("id2", hotpostid2);// 上次显示的帖子id
		params.put("id3", hotpostid3);// 上次显示的帖子id
		homeImp.search(getActivity(), handler, url, params, HOTPOST);
	}
	
	/**
	 * Replaces the contents of eightLanguageList, then rebuilds the grid adapter from
	 * the whole list.
	 */
	private void eightLanguage(JSONObject object){
		try {
			if(null != object) {
				JSONArray jsonArray = object.getJSONArray("result");
				// The list is cleared only after getJSONArray succeeds, so a reply without result
				// keeps the old entries.
				eightLanguageList.clear();
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					
					Map<String , String> map = new HashMap<String, String>();
					map.put("course_id", jsonObject.getString("course_id"));
					map.put("course_name", jsonObject.getString("course_name"));
					map.put("picture", jsonObject.getString("picture"));
					eightLanguageList.add(map);
				}
				
				
				 // A new adapter is needed because myGridViewAdapter copies the entries into its
				 // own list; notifying the old adapter would show the old rows.
				 myGridViewAdapter = myGridViewAdapter(getActivity(), eightLanguageList);		
				 gv_gridView.setAdapter(myGridViewAdapter);	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Appends each hotVideo entry to listExplosive without clearing it first. If a JSONException
	 * occurs partway through, rows added before the bad entry stay and notifyDataSetChanged is
	 * skipped.
	 */
	private void ExplosiveJsonData(JSONObject object) {
		try {
			if (null != object) {
				JSONArray jsonArray = object.getJSONArray("hotVideo");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);

					Map<String, String> map = new HashMap<String, String>();
					map.put("entity_id", jsonObject.getString("entity_id"));
					map.put("title", jsonObject.getString("title"));
					map.put("class_hour", jsonObject.getString("class_hour"));
					map.put("study_num", jsonObject.getString("study_num"));
					map.put("cover", jsonObject.getString("cover"));
					map.put("course_id", jsonObject.getString("course_id"));

					map.put("sztype", jsonObject.getString("sztype"));
					map.put("course_type", jsonObject.getString("course_type"));
					listExplosive.add(map);
				}
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Compares the code the server holds for this user with the tel_code saved at login. A match
	 * or an empty code reloads the discover list with the newly chosen category. Any other code
	 * broadcasts com.telcodeFragment and shows the logged-in-elsewhere toast without reloading.
	 */
	private void telCode(String result) {
		try {
			Logger.e(TAG, "===========object============" + result);
			JSONObject object = new JSONObject(result);
			
			String code = (String) object.get("code");
			if (code.equals(tel_code) || code.equals("")) {
				DownloadDiscoverCourse();
			} else {
				
				
				Intent i = new Intent();  
		        i.setAction("com.telcodeFragment");  
		        getActivity().sendBroadcast(i);
				
				Toast.makeText(getActivity(), "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	

	private void ExplosiveInitViews() {
		lv_dcourse.setAdapter(DCadapter);
		lv_explosive.setAdapter(adapter);

	}

	// 发现好课监听
	private void ExplosiveListener() {
		// Clicks on rows of the three course lists open VideoMediaPlayPage with extras taken from
		// the row map; description is always sent empty.
		lv_dcourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Map<String, String> map = DClistExplosive.get(position);
				final String entityId = map.get("entity_id");
				String title = map.get("title");
				String cover = map.get("cover");
				String course_type = map.get("course_type");
				intent = new Intent(getActivity(), VideoMediaPlayPage.class);
				intent.putExtra("entity_id", entityId);
				intent.putExtra("title", title);
				intent.putExtra("description", "");
				intent.putExtra("cover", cover);
				intent.putExtra("course_type", course_type);
				startActivity(intent);
			}
		});

		lv_explosive.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Map<String, String> map = listExplosive.get(position);
				final String entityId = map.get("entity_id");
				String title = map.get("title");
				String cover = map.get("cover");
				String course_type = map.get("course_type");
				intent = new Intent(getActivity(), VideoMediaPlayPage.class);
				intent.putExtra("entity_id", entityId);
				intent.putExtra("title", title);
				intent.putExtra("description", "");
				intent.putExtra("cover", cover);
				intent.putExtra("course_type", course_type);
				startActivity(intent);
			}
		});
	}

	private void NewestListener() {
		lv_newClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Map<String, String> map = listNewest.get(position);
				final String entityId = map.get("entity_id");
				String title = map.get("title");
				String cover = map.get("cover");
				String course_type = map.get("course_type");
				intent = new Intent(getActivity(), VideoMediaPlayPage.class);
				intent.putExtra("entity_id", entityId);
				intent.putExtra("title", title);
				intent.putExtra("description", "");
				intent.putExtra("cover", cover);
				intent.putExtra("course_type", course_type);
				startActivity(intent);
			}
		});
	}

	private void NewClassInitViews() {
		lv_newClass.setAdapter(newestAdapter);

	}

	private void HotPostInitViews() {
		lv_hotpost.setAdapter(hotPostAdapter);
		// The row index is used directly into listHotPost, which HotPostData keeps in step with
		// this adapter.
		lv_hotpost.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String> map = listHotPost.get(position);
				final String entityId = map.get("entity_id");
				intent = new Intent(getActivity(), PostDetailActivity.class);
				intent.putExtra("entity_id", entityId);
				startActivity(intent);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void initHandler() {
		// Each case ignores a null obj. Codes 100 to 102 carry a JSONObject; HOTPOST,
		// DISCOVERCOURSE, LANGUAGECATEGOURY and TEL_CODE carry a String that is parsed here.
		handler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {

				switch (msg.what) {
				
				case INDEX_SYSTEM_LIST:
					if (null != msg.obj) {
						object = (JSONObject) msg.obj;
						eightLanguage(object);
			
					}
					break;
				
				case hReturn_Data:// 热门课程列表
					if (null != msg.obj) {
						object = (JSONObject) msg.obj;
						ExplosiveJsonData(object);
					}

					break;
				case nReturn_data:// 最新课程
					if (null != msg.obj) {
						object = (JSONObject) msg.obj;
						NewestClassJsonData(object);
					}
					break;

				case HOTPOST:// 热门帖子列表
					if (null != msg.obj) {
						HotPostData((String) msg.obj);
					}
					break;
				case DISCOVERCOURSE:// 发现好课
					if (null != msg.obj) {
						DiscoverCourseJsonData((String) msg.obj);
					}
					break;
				case LANGUAGECATEGOURY:
					if (null != msg.obj) {
						LANGUAGECATEGOURYJsonData((String) msg.obj);
					}
					break;
				case TEL_CODE:
					if (null != msg.obj) {
						telCode((String) msg.obj);
					}
					break;
				}

			}
		};
	}

	private void HotPostData(String object) {
		try {
			if (null != object) {
				
				JSONArray jsonArray = new JSONArray(object);

				// Cleared only after new JSONArray succeeds, so a reply that is not an array keeps
				// the old rows.
				listHotPost.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);

					Map<String, String> map = new HashMap<String, String>();
					map.put("entity_id", jsonObject.getString("entity_id"));
					// Example: a reply with two posts sets id1 and id2, while id3 keeps its value
					// from an earlier reply.
					if (i == 0) {
						hotpostid1 = jsonObject.getString("entity_id");
					}
					if (i == 1) {
						hotpostid2 = jsonObject.getString("entity_id");
					}
					if (i == 2) {
						hotpostid3 = jsonObject.getString("entity_id");
					}
					map.put("title", jsonObject.getString("title"));
					map.put("forum", jsonObject.getString("forum"));
					listHotPost.add(map);
				}

				hotPostAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 发现好课数据
	private void DiscoverCourseJsonData(String object) {
		try {
			if (null != object) {
				// Cleared before parsing, so a reply that fails to parse leaves the list empty and
				// the adapter is not notified.
				DClistExplosive.clear();
				JSONObject jsonArray = new JSONObject(object);
				String my_preference = jsonArray.getString("my_preference");
				// my_preference becomes the id sent on the next discover request. The value "0"
				// shows the preference label, and category_name is then not read.
				disCoverCourseid = my_preference;
				if (my_preference.equals("0")) {
					tv_dcourses.setText("我的偏好");
				} else {
					String category_name = jsonArray.getString("category_name");
					tv_dcourses.setText(category_name);
				}

				JSONArray array = jsonArray.getJSONArray("course");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = (JSONObject) array.get(i);

					Map<String, String> map = new HashMap<String, String>();
					map.put("entity_id", jsonObject.getString("entity_id"));
					map.put("cover", jsonObject.getString("cover"));
					map.put("title", jsonObject.getString("title"));

					map.put("sztype", jsonObject.getString("sztype"));
					map.put("cate_name", jsonObject.getString("cate_name"));
					map.put("study_num", jsonObject.getString("study_num"));
					map.put("course_type",
							jsonObject.getString("course_type"));
					DClistExplosive.add(map);
				}
				DCadapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 切换专业
	private void LANGUAGECATEGOURYJsonData(String object) {
		try {
			if (null != object) {
				JSONArray jsonArray = new JSONArray(object);
				// Both lists are filled in the same loop, so one index gives a category's name in
				// TWTOPS and its id and name in QUESELANGUAGE. The popup is built from TWTOPS, and
				// the listener reads QUESELANGUAGE at the same position.
				QUESELANGUAGE.clear();
				TWTOPS.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);

					Map<String, String> map = new HashMap<String, String>();
					map.put("entity_id", jsonObject.getString("entity_id"));
					map.put("cate_name", jsonObject.getString("cate_name"));

					TWTOPS.add(jsonObject.getString("cate_name"));
					QUESELANGUAGE.add(map);
				}
				if (TWTOPS != null && !TWTOPS.isEmpty()) {
					// The listener is rebuilt first because the popup receives Twolistener as a
					// constructor argument.
					setTwoPopupWindowListeners();
					TwomWindow = null;
					TwomWindow = new ReleasePopupWindow(this.getActivity(),
							TWTOPS, tv_dcourses.getText().toString(),
							Twolistener, tv_dcourse);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private ArrayList<Map<String, String>> QUESELANGUAGE = new ArrayList<Map<String, String>>();
	private List<String> TWTOPS = new ArrayList<String>();

	/**
	 * On selection, the label and disCoverCourseid are updated first. A new HomeImplement then
	 * requests GETMOBILEIMEI under TEL_CODE, and the discover list reloads only after telCode
	 * accepts that reply.
	 */
	private void setTwoPopupWindowListeners() {

		Twolistener = null;
		Twolistener = new ReleasePopupWindow.Listener() {

			@Override
			public void onItemClickListener(int position) {
				tv_dcourses.setText(QUESELANGUAGE.get(position).get(
						"cate_name"));
				disCoverCourseid = QUESELANGUAGE.get(position).get("entity_id");
				homeImp = new HomeImplement();

				String url = HomeUrlPath.GETMOBILEIMEI;

				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", userId);
				homeImp.search(getActivity(), handler, url, params, TEL_CODE);

			}

			@Override
			public void onPopupWindowDismissListener() {

			}
		};
	}

	/**
	 * Appends each newVideo entry to listNewest without clearing it, in the same way as
	 * ExplosiveJsonData.
	 */
	private void NewestClassJsonData(JSONObject object) {
		try {
			if (null != object) {
				JSONArray jsonArray = object.getJSONArray("newVideo");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);

					Map<String, String> map = new HashMap<String, String>();
					map.put("entity_id", jsonObject.getString("entity_id"));
					map.put("title", jsonObject.getString("title"));
					map.put("class_hour", jsonObject.getString("class_hour"));
					map.put("study_num", jsonObject.getString("study_num"));
					map.put("cover", jsonObject.getString("cover"));
					map.put("course_id", jsonObject.getString("course_id"));
					map.put("sztype", jsonObject.getString("sztype"));
					map.put("course_type", jsonObject.getString("course_type"));
					listNewest.add(map);
				}
				newestAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取explain内容
	 * 
	 * @return
	 */
	private boolean getExplain() {
		// Always returns true; the call after a scan does not use the value.
		boolean result = true;

		return result;
	}

	/**
	 * Needs updateInfoBean and version from a finished XML check. The PopupWindow is created on
	 * first use and reused afterwards. It is shown only if not already showing, so repeated
	 * UPDATA_CLIENT messages do not stack popups.
	 */
	private void updatePopupWindow() {

		View dialogChangePsw = LayoutInflater.from(getActivity()).inflate(
				R.layout.my_set_version, null);
		bn_update = (Button) dialogChangePsw.findViewById(R.id.bn_update);
		btn_cancel = (Button) dialogChangePsw.findViewById(R.id.btn_cancel);

		TextView tv_title = (TextView) dialogChangePsw
				.findViewById(R.id.tv_title);
		TextView tv_cont = (TextView) dialogChangePsw.findViewById(R.id.tv_cont);
		tv_title.setText("有新版本啦-" + version);
		tv_cont.setText(updateInfoBean.getContent());

		bn_update.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		if (updatePopupWindow == null) {
			updatePopupWindow = new PopupWindow(dialogChangePsw,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			updatePopupWindow.setFocusable(false);
			updatePopupWindow.setOutsideTouchable(true);
		}

		if (!updatePopupWindow.isShowing()) {
			updatePopupWindow.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 0);

		}

	}

	/**
	 * Returns true only when it dismissed a visible update popup, so a caller can tell whether a
	 * back press was used. Both popup buttons also call it to close the prompt.
	 */
	public boolean onUpdatePressBack() {
		boolean result = false;
		if (updatePopupWindow != null && updatePopupWindow.isShowing()) {
			result = true;
			updatePopupWindow.dismiss();
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// One dispatcher for every view that has this fragment as its listener, including the
		// update popup and download dialog buttons.
		switch (v.getId()) {
		case R.id.iv_top_sao:
			openScan();
			break;
		case R.id.iv_queryFunction:
			intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_banner:
			
			intent = new Intent(getActivity(), CourseSystemActivity.class);
			intent.putExtra("entity_id","115");

			intent.putExtra("course_type","1");
			startActivity(intent);
			break;
		case R.id.ll_limitedtoday:
			intent = new Intent(getActivity(), ReadingListActivity.class);

			startActivity(intent);
			break;

		case R.id.ll_achievementaanking:
			intent = new Intent(getActivity(), AchievementRankingActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_siegecollection:
			intent = new Intent(getActivity(), SiegeCollectionActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_starlecturer:
			intent = new Intent(getActivity(), StarLecturerActivity.class);
			startActivity(intent);
			break;

		case R.id.ll_hyh:
			// Re-requests hot posts, sending the ids of the posts from the latest reply.
			DownloadHotPost();//推荐热帖
			break;
		case R.id.tv_dcourse:
			// Opens the category popup from the cached names once a category list has loaded.
			// Otherwise it requests the list, and LANGUAGECATEGOURYJsonData opens the popup when
			// the reply arrives.
			if (TWTOPS != null && !TWTOPS.isEmpty()) {
				setTwoPopupWindowListeners();
				TwomWindow = null;
				TwomWindow = new ReleasePopupWindow(this.getActivity(), TWTOPS,
						tv_dcourses.getText().toString(), Twolistener,
						tv_dcourse);

			} else {
				String url = HomeUrlPath.LanguageCategoryUrl;
				Map<String, String> params = new HashMap<String, String>();
				homeImp.search(getActivity(), handler, url, params,
						LANGUAGECATEGOURY);
			}
			break;
		case R.id.bn_update:// 更新
			// The prompt is closed before downLoadApk opens the progress dialog.
			onUpdatePressBack();
			downLoadApk();
			break;
		case R.id.btn_cancel:
			onUpdatePressBack();// 取消更新
			break;
		case R.id.bn_cancel:// 取消下载
			// cancelDownApkTask runs on a new thread and dismisses the dialog from there.
			new Thread(cancelDownApkTask).start();
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 expects a URL in the RESULT extra and opens it with a VIEW intent. An
		// empty value shows the empty-URL toast, and a parse or start failure shows the
		// invalid-URL toast.
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getStringExtra("RESULT");

				if (!TextUtils.isEmpty(result)) {
					Uri webUri = null;
					try {
						webUri = Uri.parse(result);

						Intent viewIntent = new Intent();
						viewIntent.setAction("android.intent.action.VIEW");
						viewIntent.setData(webUri);
						// 跳转至浏览器
						startActivity(viewIntent);

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "无效的URL", Toast.LENGTH_LONG).show();

					}
				
				} else {
					Toast.makeText(getActivity(), "url为空", Toast.LENGTH_LONG).show();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getActivity(), "没有获取到信息", Toast.LENGTH_LONG).show();
			}
			break;
		// Request 200 comes from openScan. Result 20 carries recECode: a 24-character code opens
		// ScanMeanDailActivity, and anything else reopens the scanner. Example: a missing extra
		// becomes the string "null", which has length 4, so the scanner opens again.
		case 200:
			if (resultCode == 20) {

				Log.e("&&&&&&&&&&&&&&", "========================================================");

				if (data != null) {
					CharSequence sb = data.getCharSequenceExtra("recECode");
					String rsl = String.valueOf(sb);
					Log.e("&&&&&&&&&&&&&&", "====" + rsl);
					if (rsl.length() == 24) {
						intent = new Intent(getActivity(),
								ScanMeanDailActivity.class);
						intent.putExtra("eCode", rsl);
						startActivity(intent);
						getExplain();// 获取解释
					} else {
						openScan();
					}
				} else {
					openScan();
				}
			} else if (resultCode == 30) {
				// Result 30 carries a URL in RESULT and is handled the same way as request 0's OK
				// result.
				String result = data.getStringExtra("RESULT");
				if (!TextUtils.isEmpty(result)) {
					Uri webUri = null;
					try {
						webUri = Uri.parse(result);

						Intent viewIntent = new Intent();
						viewIntent.setAction("android.intent.action.VIEW");
						viewIntent.setData(webUri);
						// 跳转至浏览器
						startActivity(viewIntent);

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "无效的URL", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getActivity(), "url为空", Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	private void openScan() {
		// Starts ScanPageActivity with an output path from FileUtil and request code 200, which
		// onActivityResult handles.
		Intent nFullIntent = new Intent(getActivity(), ScanPageActivity.class);
		String outputPath = FileUtil.getSaveFile(this.getActivity())
				.getAbsolutePath();
		nFullIntent.putExtra("outputFilePath", outputPath);
		nFullIntent.putExtra("contentType", "IDCardBack");
		startActivityForResult(nFullIntent, 200);
	}

	class myGridViewOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// The row comes from the adapter, so the map is one built by myGridViewAdapter. Rows
			// with default icons have no course_id and send a null entity_id.
			Map<String,String> map=(Map<String, String>) parent.getAdapter().getItem(position);
			final String entityId = map.get("course_id");
			Intent intent = new Intent(getActivity(), CourseSystemActivity.class);
			intent.putExtra("entity_id",entityId);
			intent.putExtra("course_type","1");
			startActivity(intent);
		}
	}

	/**
	 * Builds a new data list for a SimpleAdapter that binds only the image key to img_item. Each
	 * icon is looked up in eightImageMap by a key from the course name: names containing
	 * JavaScript, Java入门第二季 or C# give those keys, and any other name gives its first three
	 * characters. Example: "Php进阶" gives "Php"; a key not in the map leaves image null.
	 */
	private SimpleAdapter myGridViewAdapter(Context context,
			List<Map<String, String>> list) {

		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		if (list.size()>0) {
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				
				Map<String,String> mapStr =  list.get(i);
				String course_name =  mapStr.get("course_name");
				String Str;

				if(course_name.contains("JavaScript")){
					Str = "JavaScript";						
				}else if(course_name.contains("Java入门第二季")){
					Str = "Java";	
				}else if(course_name.contains("C#")){
					Str = "C#";	
				}else{
					Str = course_name.substring(0, 3);
				}
				
				map.put("image", eightImageMap.get(Str));
				
				map.put("groupId", groupId[i]);
				map.put("course_id", mapStr.get("course_id"));
				data.add(map);
			}
		} else {
			// Empty input falls back to the eight default icons, with groupId but no course_id.
			for (int i = 0; i < images.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
			
					map.put("image",images[i]);
				
				map.put("groupId", groupId[i]);
				data.add(map);
			}
		}
		
		SimpleAdapter saImageItems = new SimpleAdapter(context,
				data,// 数据来源
				R.layout.home_grid_item_arg,// 子项布局

				// 动态数组与ImageItem对应的子项
				new String[] { "image" },

				// 子项布局中的ImageView ID
				new int[] { R.id.img_item });
		return saImageItems;
	}

	public void initVipImage(String url) {

		// Loads the banner through Volley's ImageLoader; the two zeros mean no placeholder image
		// and no error image are set.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_banner,
				0, 0);
		mImageLoader.get(url, listener);

	}

	@Override
	public void onDestroyView() {

		// 注销广播接收者
		getActivity().unregisterReceiver(receiveBroadCast);
		super.onDestroyView();
	}
}
