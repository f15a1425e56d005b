/*
 * Shows and edits the signed-in user's profile. onCreate sets up the image loader and binds the
 * avatar and every row to the shared onClick. initData then asks the server for the device code
 * stored against the user id. If that code matches the one saved in the "login" preferences, or is
 * empty, the profile is fetched and written into the text views; otherwise a broadcast and a toast
 * report a login on another device. Server replies arrive on mHandler, keyed by the what value
 * passed with each request, while edits come back from child screens through onActivityResult, the
 * sex popup, or a phone broadcast.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.zallelin.Home.HomeBitmapCache;
import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.LoginRegistration.SetPasswordActivity;
import com.zallelin.R;
import com.zallelin.util.HeadDialog;
import com.zallelin.util.SingleRequestQueue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人信息Activity
 */
public class SetInformationActivity extends Activity implements View.OnClickListener {


	// 请求码
	private static final int USERNAME_REQUEST_CODE = 201;
	/**
	 * Request codes for the field-editing child screens; onActivityResult matches each one to the
	 * extra key it reads and the text view it fills. They share one switch with IMAGE_CODE,
	 * CAPTURE_CODE and CUT_CODE, so every value there must differ.
	 */
	private static final int QQ_REQUEST_CODE = 202;
	private static final int SIGN_REQUEST_CODE = 203;
	private static final int INTRODUCE_REQUEST_CODE = 204;
	private static final int REALNAME_REQUEST_CODE = 205;
	private static final int CAREER_REQUEST_CODE = 206;
	private static final int WHAT_REQUEST_CODE = 207;
	private static final int WORK_TIME_REQUEST_CODE = 208;
	private static final int Email_CODE = 999;

	/**
	 * These are Message.what values for mHandler, not request codes, so TEL_CODE having the same
	 * value 205 as REALNAME_REQUEST_CODE does not clash: one travels through the handler, the
	 * other through onActivityResult. SEX only selects the list contents in popupWidow.
	 */
	public static final int COMMON_USER_INFO = 102;// 获取用户信息
	private static final int SEX = 103;// 选择性别信息
	private static final int UPDATE_SEX = 104; // 修改用户性别
	private static final int TEL_CODE = 205;

	private ImageView iv_back;// 返回
	private ImageView iv_head;// 头像

	private LinearLayout ll_username;// 用户名布局
	private LinearLayout ll_realname;// 真实姓名布局
	private LinearLayout ll_qq;// QQ号布局
	private LinearLayout ll_email;// 电子邮箱布局
	private LinearLayout ll_tel;// 手机号布局
	private LinearLayout ll_password;// 登陆密码布局
	private LinearLayout ll_sex;// 性别布局
	private LinearLayout ll_career;// 我的职业布局
	private LinearLayout ll_what;// 我是布局
	private LinearLayout ll_work_time;// 从业时间布局
	private LinearLayout ll_sign;// 签名布局
	private LinearLayout ll_introduce;// 自我介绍布局

	private TextView tv_username;// 用户名
	private TextView tv_realname;// 真实姓名
	private TextView tv_qq;// QQ号
	private TextView tv_email;// 电子邮箱
	private TextView tv_tel;// 手机号
	private TextView tv_password;// 登陆密码
	private TextView tv_sex;// 性别
	private TextView tv_career;// 我的职业
	private TextView tv_what;// 我是
	private TextView tv_work_time;// 从业时间
	private TextView tv_sign;// 签名
	private TextView tv_introduce;// 自我介绍

	/**
	 * Holds the popup from the latest popupWidow call; onKeyDown and the popup's cancel button
	 * both close it through onPopupPressBack.
	 */
	private PopupWindow popupWindow;// 性别选择popupWindow
	private IndividualImplement individualImpl = new IndividualImplement();// 请求实现类
	private SharedPreferences sp;// 存储

	/**
	 * Read from the "login" preferences in initData and sent as user_id with every request; it is
	 * an empty string when nothing is stored.
	 */
	private String userId;
	/**
	 * title and value hold the label and code of the last item picked in the popup. title is read
	 * again in updateUserInfoResult when the reply arrives, so a second pick before the first
	 * reply changes what is shown.
	 */
	private String title;
	private String value;
	/**
	 * Device code read at startup; telCode compares it with the code the server returns.
	 */
	private String tel_code;
	/**
	 * Directory for the captured avatar, set by initHead or lazily by getImage; refreshUri builds
	 * imageUri inside it.
	 */
	private String cachePath;// 缓存路径
	private Uri imageUri;// 图片uri地址
	private HomeImplement homeImp;

	/**
	 * Request codes for the avatar flow: camera and gallery results are handed to CutActivity,
	 * whose result returns under CUT_CODE.
	 */
	private final int IMAGE_CODE = 0;// 本地照片返回码
	private final int CAPTURE_CODE = 1;// 拍照返回码
	private final int CUT_CODE = 2;// 裁剪后返回码

	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	private com.android.volley.toolbox.ImageLoader mImageLoader;
	private DisplayImageOptions options;
	/**
	 * Filled by popupWidow and read by position in MyOnItemClickListener, so the adapter and the
	 * click handler work on the same rows.
	 */
	private ArrayList<Map<String, String>> list;// 性别数据源

	/**
	 * 初始化view
	 */
	private void initView() {
		// Looks up every view in the my_set_information layout. All rows and the avatar route to
		// onClick, which dispatches on the view id, so a new row needs both a listener here and a
		// case there.
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_head = (ImageView) findViewById(R.id.iv_head);

		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_realname = (TextView) findViewById(R.id.tv_realname);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_password = (TextView) findViewById(R.id.tv_password);

		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_career = (TextView) findViewById(R.id.tv_career);
		tv_what = (TextView) findViewById(R.id.tv_what);
		tv_work_time = (TextView) findViewById(R.id.tv_work_time);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_introduce = (TextView) findViewById(R.id.tv_introduce);

		ll_username = (LinearLayout) findViewById(R.id.ll_username);
		ll_realname = (LinearLayout) findViewById(R.id.ll_realname);
		ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
		ll_email = (LinearLayout) findViewById(R.id.ll_email);
		ll_tel = (LinearLayout) findViewById(R.id.ll_tel);
		ll_password = (LinearLayout) findViewById(R.id.ll_password);
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		ll_career = (LinearLayout) findViewById(R.id.ll_career);
		ll_what = (LinearLayout) findViewById(R.id.ll_what);
		ll_work_time = (LinearLayout) findViewById(R.id.ll_work_time);
		ll_sign = (LinearLayout) findViewById(R.id.ll_sign);
		ll_introduce = (LinearLayout) findViewById(R.id.ll_introduce);

		// 返回点击事件
		iv_back.setOnClickListener(this);

		// 设置点击事件
		iv_head.setOnClickListener(this);
		ll_username.setOnClickListener(this);
		ll_realname.setOnClickListener(this);
		ll_qq.setOnClickListener(this);
		ll_email.setOnClickListener(this);
		ll_tel.setOnClickListener(this);
		ll_password.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
		ll_career.setOnClickListener(this);
		ll_what.setOnClickListener(this);
		ll_work_time.setOnClickListener(this);
		ll_sign.setOnClickListener(this);
		ll_introduce.setOnClickListener(this);
	}

	/**
	 * Created during activity construction, so it runs on the main thread and may touch views. The
	 * network helpers are given this handler and a what code, and each branch casts msg.obj to the
	 * raw response String; TEL_CODE replies with a null obj are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMMON_USER_INFO:
				setUserInfo((String) msg.obj);
				break;
			case UPDATE_SEX:
				updateUserInfoResult((String) msg.obj, UPDATE_SEX);
				break;
			case TEL_CODE:
				if (msg.obj != null)
					telCode((String) msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	// iMEI返回结果
	private void telCode(String responseInfo) {
		// A matching or empty code lets the profile load proceed with a COMMON_USER_INFO request.
		// Any other code means the account is signed in elsewhere, so the profile is not loaded. A
		// reply that is not JSON or lacks "code" is only logged.
		try {
			JSONObject jsonObjResult = new JSONObject(responseInfo);

			// 获取登录设备标识
			String code = (String) jsonObjResult.get("code");

			if (code.equals(tel_code) || code.equals("")) {
				// 请求用户基本信息
				String UserInfoRequestUrl = IndividualUrlPath.USER_INFO_URL;

				Map<String, String> UserInfoRequestParams = new HashMap<String, String>();
				UserInfoRequestParams.put("user_id", userId);

				// 用户信息实现类
				individualImpl = new IndividualImplement();
				individualImpl.userInfo(SetInformationActivity.this,
						mHandler, UserInfoRequestUrl, UserInfoRequestParams,
						COMMON_USER_INFO);
			} else {
				// 已在其它终端登录，发送广播
				Intent intent = new Intent();
				// The com.telcodeFragment broadcast tells other receivers about the login on
				// another device; this activity itself only shows the toast.
				intent.setAction("com.telcodeFragment");
				sendBroadcast(intent);

				Toast.makeText(SetInformationActivity.this, "您的账号已经在其它终端登录，请重新登录",
						Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * popupWindow
	 * */
	void popupWidow(View parent, String json, int type) {
		// Builds a full-screen list popup over the clicked row. The row's view id is handed to the
		// item listener so it knows which field the picked value updates.
		View view = LayoutInflater.from(SetInformationActivity.this).inflate(
				R.layout.my_set_information_popup_list, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ListView lv_list = (ListView) view.findViewById(R.id.lv_list);
		Button bn_negative = (Button) view.findViewById(R.id.bn_negative);

		// Reusing the list object keeps it shared with MyOnItemClickListener, and clearing it
		// stops rows from piling up when the popup opens again.
		if (null == list) {
			list = new ArrayList<Map<String, String>>();
		} else {
			list.clear();
		}

		// 性别
		if (type == SEX) {
			tv_title.setText("性别");
			Map<String, String> map;
			// Builds three rows whose value is the code sent to the server: 0 for 保密, 1 for 男, 2
			// for 女. The title is shown in the list and later in tv_sex.
			for (int i = 0; i < 3; i++) {
				map = new HashMap<String, String>();
				if (i == 0) {
					map.put("title", "保密");
					map.put("value", "0");
				} else if (i == 1) {
					map.put("title", "男");
					map.put("value", "1");
				} else if (i == 2) {
					map.put("title", "女");
					map.put("value", "2");
				}
				list.add(map);
			}
		}

		// The cancel button inside the popup layout uses the activity's onClick, where the
		// bn_negative case dismisses the popup.
		bn_negative.setOnClickListener(this);
		lv_list.setOnItemClickListener(new MyOnItemClickListener(parent.getId()));

		MySetInformationPopupAdapter adapter = new MySetInformationPopupAdapter(
				SetInformationActivity.this, list);
		lv_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// The popup is not focusable, so the back key still reaches the activity's onKeyDown,
		// which dismisses it; outside touches also close it.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 点击回退键菜单可以退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 当按下的是回退键，事件为按下时触发
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// An open popup consumes the back press; only when none is showing does the activity
			// handle back normally and finish.
			if (onPopupPressBack()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * popupWindow点击返回
	 * */
	public boolean onPopupPressBack() {
		// Returns whether a popup was dismissed, which onKeyDown uses to decide whether the back
		// event is consumed.
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * ListView条目点击事件
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * View id of the row that opened the popup; onItemClick switches on it, so only ll_sex
		 * sends an update.
		 */
		int clickViewId;

		public MyOnItemClickListener(int clickViewId) {
			this.clickViewId = clickViewId;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Looks up the picked row by position in the shared list; for example, position 1
			// gives title 男 and value 1, so the request sends field sex with value 1.
			Map<String, String> listMap = list
					.get(position);
			// 内容
			title = listMap.get("title");
			// 值
			value = listMap.get("value");

			Map<String, String> requestParams = new HashMap<String, String>();
			switch (clickViewId) {
			// The reply comes back to mHandler as UPDATE_SEX, and updateUserInfoResult shows title
			// in tv_sex only when the server reports status 1.
			case R.id.ll_sex:
				// 用户ID
				requestParams.put("user_id", userId);
				// 修改的项
				requestParams.put("field", "sex");
				// 修改的内容
				requestParams.put("value", value);
				// 修改性别
				individualImpl.updateUserInfo(SetInformationActivity.this,
						mHandler, IndividualUrlPath.UPDATE_USER_IFNO_URL,
						requestParams, UPDATE_SEX);
				break;
			}

			// 关闭popupWindow
			onPopupPressBack();
		}
	}

	/**
	 * 初始化数据
	 * */
	void initData() {

		// Runs after onCreate has configured imageLoader and options. The reply to this request
		// leads to setUserInfo, which calls initHead and uses both.
		mQueue = SingleRequestQueue.getRequestQueue(this);
		mImageLoader = new com.android.volley.toolbox.ImageLoader(mQueue,
				new HomeBitmapCache());

		// Both the user id and the saved device code come from the private "login" preferences;
		// missing entries become empty strings.
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		// 获取用户的id
		userId = sp.getString("user_id", "");

		homeImp = new HomeImplement();
		tel_code = sp.getString("tel_code", "");

		// 请求登录设备标识
		String TelCodeRequestUrl = HomeUrlPath.GETMOBILEIMEI;

		Map<String, String> TelCodeRequestParams = new HashMap<String, String>();
		TelCodeRequestParams.put("user_id", userId);

		// The reply arrives on mHandler as TEL_CODE and is checked by telCode, which is the only
		// place in this class that requests the profile, so the profile fetch waits for this
		// check.
		homeImp.search(this, mHandler, TelCodeRequestUrl, TelCodeRequestParams,
				TEL_CODE);
	}

	/**
	 * Shows the avatar URL in iv_head with the rounded, cached options from onCreate; an empty URL
	 * shows the default head drawable. It also points cachePath at the external cache when storage
	 * is mounted, else the internal cache, so getImage can reuse it.
	 */
	public void initHead(String urls) {
		// 头像存储路径
		cachePath = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) ? getExternalCacheDir().getPath()
				: getCacheDir().getPath();

		// 显示头像
		imageLoader.displayImage(urls, iv_head, options);
	}

	/**
	 * Only RESULT_OK results are handled, so cancelled pickers and editors leave the screen
	 * unchanged. Each case has its own try/catch, so a null intent or a missing extra is logged
	 * instead of crashing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			String returnValue;
			Intent cutIntent;
			switch (requestCode) {
			case IMAGE_CODE:
				try {
					// A gallery pick returns the image Uri as data; a null Uri skips cropping.
					Uri uri = intent.getData();
					if (uri != null) {
						cutIntent = new Intent(SetInformationActivity.this,
								CutActivity.class);
						// 传递uri
						cutIntent.putExtra("uri", uri);
						cutIntent.putExtra("type", IMAGE_CODE);
						// 跳转页面
						startActivityForResult(cutIntent, CUT_CODE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The camera wrote the photo to imageUri set by getImage, so that file Uri is passed
			// on instead of anything from the result intent.
			case CAPTURE_CODE:
				try {
					// 跳转
					cutIntent = new Intent(SetInformationActivity.this,
							CutActivity.class);
					cutIntent.putExtra("uri", imageUri);
					cutIntent.putExtra("type", CAPTURE_CODE);
					startActivityForResult(cutIntent, CUT_CODE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CUT_CODE:
				try {
					// CutActivity returns the cropped image as the Parcelable extra "bm", which is
					// put straight into iv_head.
					Bitmap bmHead = (Bitmap) intent.getParcelableExtra("bm");
					iv_head.setImageBitmap(bmHead);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case USERNAME_REQUEST_CODE:
				try {
					returnValue = intent.getStringExtra("type");
					// tv_username changes only when the editor returns type "1"; any other type
					// leaves it as it was.
					if (returnValue.equals("1")) {
						returnValue = intent.getStringExtra("username");
						tv_username.setText(returnValue);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Email_CODE:
				try {
					returnValue = intent.getStringExtra("email");
					tv_email.setText(returnValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case QQ_REQUEST_CODE:
				try {
					returnValue = intent.getStringExtra("qq");
					tv_qq.setText(returnValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REALNAME_REQUEST_CODE:
				try {
					returnValue = intent.getStringExtra("realname");
					tv_realname.setText(returnValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CAREER_REQUEST_CODE:
				try {
					returnValue = intent.getStringExtra("career");
					tv_career.setText(returnValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case WHAT_REQUEST_CODE:
				try {
					returnValue = intent.getStringExtra("what");
					tv_what.setText(returnValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case WORK_TIME_REQUEST_CODE:
				try {
					returnValue = intent.getStringExtra("work_time");
					tv_work_time.setText(returnValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SIGN_REQUEST_CODE:
				try {
					returnValue = intent.getStringExtra("sign");
					tv_sign.setText(returnValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case INTRODUCE_REQUEST_CODE:
				try {
					returnValue = intent.getStringExtra("introduce");
					tv_introduce.setText(returnValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Shared click handler for the avatar, every editable row and the popup's cancel button. Text
	 * editors get the current value as an extra under the same key they later return it with.
	 */
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_head:
			getImage();
			break;
		case R.id.ll_username:
			intent = new Intent(this, SetUserNameActivity.class);
			intent.putExtra("username", tv_username.getText().toString());
			startActivityForResult(intent, USERNAME_REQUEST_CODE);
			break;
		case R.id.ll_email:
			intent = new Intent(this, SetEmailActivity.class);
			intent.putExtra("email", tv_email.getText().toString());
			startActivityForResult(intent, Email_CODE);
			break;
		case R.id.ll_qq:
			intent = new Intent(this, SetQQActivity.class);
			intent.putExtra("qq", tv_qq.getText().toString());
			startActivityForResult(intent, QQ_REQUEST_CODE);
			break;
		case R.id.ll_realname:
			intent = new Intent(this, SetRealNameActivity.class);
			intent.putExtra("realname", tv_realname.getText().toString());
			startActivityForResult(intent, REALNAME_REQUEST_CODE);
			break;
		case R.id.ll_tel:
			String tel = tv_tel.getText().toString();

			intent = new Intent();

			// 没有手机号码让绑定
			if (!tel.contains("1")) {
				intent.setClass(SetInformationActivity.this,
						SetPhoneFirstActivity.class);
			} else {
				intent.putExtra("phone_num", tel);
				intent.setClass(SetInformationActivity.this,
						SetPhoneSelectActivity.class);
			}

			// Started without a request code; a changed number comes back through
			// broadcastReceiver instead of onActivityResult.
			startActivity(intent);
			break;
		case R.id.ll_password:
			startActivity(new Intent(this, SetPasswordActivity.class));
			break;
		case R.id.ll_sex:
			popupWidow(view, null, SEX);
			break;
		case R.id.ll_career:
			intent = new Intent(this, SetCareerActivity.class);
			intent.putExtra("career", tv_career.getText().toString());
			startActivityForResult(intent, CAREER_REQUEST_CODE);
			break;
		case R.id.ll_what:
			intent = new Intent(this, SetWhatActivity.class);
			intent.putExtra("what", tv_what.getText().toString());
			startActivityForResult(intent, WHAT_REQUEST_CODE);
			break;
		case R.id.ll_work_time:
			intent = new Intent(this, SetWorkTimeActivity.class);
			intent.putExtra("work_time", tv_work_time.getText().toString());
			startActivityForResult(intent, WORK_TIME_REQUEST_CODE);
			break;
		case R.id.ll_sign:
			intent = new Intent(this, SetSignNameActivity.class);
			intent.putExtra("sign", tv_sign.getText().toString());
			startActivityForResult(intent, SIGN_REQUEST_CODE);
			break;
		case R.id.ll_introduce:
			intent = new Intent(this, SetIntroduceActivity.class);
			intent.putExtra("introduce", tv_introduce.getText().toString());
			startActivityForResult(intent, INTRODUCE_REQUEST_CODE);
			break;
		case R.id.bn_negative:
			onPopupPressBack();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_set_information);

		// RoundedBitmapDisplayer(90) rounds the corners with radius 90, EXACTLY_STRETCHED scales
		// the bitmap to the view, and images are cached in memory and on disc.
		ImageLoaderConfiguration cfg = new ImageLoaderConfiguration.Builder(
				this).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(cfg);
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ico_my_top_head_none)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(90))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();

		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver that onResume registered.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Writes the phone_num extra of an action "100" broadcast into tv_tel, so the phone screens
	 * started from onClick can report a new number.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();

			String content = (String) bundle.get("phone_num");

			// 填充
			tv_tel.setText(content);
		}
	};

	@Override
	protected void onResume() {
		IntentFilter filter = new IntentFilter();
		// Action "100" is the only action this receiver listens for.
		filter.addAction("100");
		registerReceiver(broadcastReceiver, filter);
		super.onResume();
	}

	/**
	 * 修改头像
	 * */
	public void getImage() {
		// initHead sets cachePath only after the profile loads, so it is computed here the same
		// way when still null.
		if (cachePath == null) {
			cachePath = Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()) ? getExternalCacheDir().getPath()
					: getCacheDir().getPath();
		}
		// imageUri is rebuilt before the dialog so the camera intent and the CAPTURE_CODE handling
		// refer to the same file.
		imageUri = refreshUri();
		HeadDialog.Builder builder = new HeadDialog.Builder(this);
		// 设置标题
		builder.setTitle("修改头像");
		// 拍照上传
		builder.setOneText("拍照上传", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// EXTRA_OUTPUT tells the camera to write the full photo to imageUri.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, CAPTURE_CODE);
				arg0.dismiss();
			}
		});

		// 从相册选择
		builder.setTwoText("选择本地照片", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(
						Intent.createChooser(intent, "选择图片"), IMAGE_CODE);
				arg0.dismiss();
			}
		});

		// 取消
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();

					}
				});
		builder.create().show();
	}

	/**
	 * 刷新uri
	 * */
	Uri refreshUri() {
		// Appends head_cache.png to the cache directory as a file Uri, for example
		// <cache>/head_cache.png, so each capture overwrites the same file.
		return Uri.fromFile(new File(cachePath)).buildUpon()
				.appendPath("head_cache.png").build();
	}

	/**
	 * 获取用户基本信息
	 * */
	void setUserInfo(String result) {
		// Every field is read before any view is touched, so a reply missing any key throws
		// JSONException and leaves all views unchanged. Status 1 fills the views, status 0 shows a
		// failure toast, and any other status does nothing.
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 获取结果
			JSONObject jsonObjResult = (JSONObject) jsonObject.get("result");
			// 状态码
			Integer status = (Integer) jsonObjResult.get("status");
			// 判断返回状态码 1请求成功
			if (status == 1) {
				// 获取用户信息
				JSONObject jsonObjData = (JSONObject) jsonObjResult.get("data");

				// 获取头像
				String cover = (String) jsonObjData.get("cover");

				// 获取用户名
				String username = (String) jsonObjData.get("username");
				// 获取真实姓名
				String realname = (String) jsonObjData.get("realname");
				// 获取qq
				String qq = (String) jsonObjData.get("qq");
				// 获取邮箱
				String email = (String) jsonObjData.get("email_bind");
				// 获取电话号码
				String tel = (String) jsonObjData.get("tel");
				// 获取性别
				String sex = (String) jsonObjData.get("sex");
				// 获取职业
				String career = (String) jsonObjData.get("career");
				// 获取我是
				String what = (String) jsonObjData.get("what");
				// 获取从业时间
				String work_time = (String) jsonObjData.get("work_time");
				// 获取签名信息
				String sign = (String) jsonObjData.get("sign");
				// 获取自我介绍
				String introduce = (String) jsonObjData.get("introduce");

				// 显示头像
				initHead(cover);
				// With no cover URL, the default drawable that initHead showed is replaced by a
				// gender image: 女 gives the woman image, any other sex text the man image.
				if ("".equals(cover)) {
					if (sex.equals("女")) {
						iv_head.setImageResource(R.drawable.womanmm);
					} else {
						iv_head.setImageResource(R.drawable.mannan);
					}
				}
				// 用户名不为空显示，为空不显示
				if (!"".equals(username)) {
					// Empty strings keep the layout's placeholder text, while sex, career, what
					// and work time are written even when empty.
					tv_username.setText(username);
				}

				// 真实姓名不为空显示，为空不显示
				if (!"".equals(realname)) {
					tv_realname.setText(realname);
				}

				// QQ号不为空显示，为空不显示
				if (!"".equals(qq)) {
					tv_qq.setText(qq);
				}

				// 邮箱不为空显示，为空不显示
				if (!"".equals(email)) {
					tv_email.setText(email);
				}

				// 电话不为空显示，为空不显示
				if (!"".equals(tel)) {
					tv_tel.setText(tel);

				}

				// 性别显示
				tv_sex.setText(sex);

				// 职业显示
				tv_career.setText(career);

				// 我是
				tv_what.setText(what);

				// 从业时间
				tv_work_time.setText(work_time);

				// 签名不为空显示，为空不显示
				if (!"".equals(sign)) {
					tv_sign.setText(sign);
				}

				// 自我介绍不为空显示，为空不显示
				if (!"".equals(introduce)) {
					tv_introduce.setText(introduce);
				}
			} else if (status == 0) {
				Toast.makeText(SetInformationActivity.this, "加载用户信息失败",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改用户信息结果
	 * */
	void updateUserInfoResult(String result, int type) {
		// Parses the reply to a field update; type selects which view shows the new value, and
		// UPDATE_SEX uses the title saved by MyOnItemClickListener.
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 获取结果
			JSONObject jsonObjResult = (JSONObject) jsonObject.get("result");
			// 状态码
			Integer status = (Integer) jsonObjResult.get("status");
			// 判断返回状态码 1请求成功
			if (status == 1) {
				// 修改性别成功，显示
				switch (type) {
				case UPDATE_SEX:
					tv_sex.setText(title);
					break;
				}
			} else {
				// Any status other than 1 shows a retry toast and leaves the shown value
				// unchanged; malformed JSON is only logged.
				Toast.makeText(SetInformationActivity.this, "修改失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
