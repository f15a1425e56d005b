/*
 * Shows the personal-center screen and switches it between a logged-out layout and a logged-in
 * layout driven by the "login" SharedPreferences. onCreateView builds the views, then initData
 * picks the layout from the stored user_id. Each onResume asks the server for the user's profile,
 * and the reply comes back through mHandler as COMMON_USER_INFO to fill the name, level, credits
 * bar, avatar, VIP icon and unread badge. Logout can start from a settings-screen result code or
 * from a "com.telcodeFragment" broadcast. Either way it clears the ShareSDK accounts and calls the
 * server; the LOGIN_OUT reply wipes the stored identity and broadcasts "com.mrFragment".
 */
package com.zallelin.Individual;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.zallelin.Community.MyCommunityActivity;
import com.zallelin.Home.HomeBitmapCache;
import com.zallelin.LoginRegistration.EnterActivity;
import com.zallelin.LoginRegistration.LoginRegistImplement;
import com.zallelin.LoginRegistration.LoginRegistInterface;
import com.zallelin.LoginRegistration.RegisterActivity;
import com.zallelin.R;
import com.zallelin.util.SingleRequestQueue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FourthFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "FourthFragment";
	/**
	 * Reused by every branch of onClick for the activity it launches; it is not kept in any other
	 * state.
	 */
	private Intent intent;
	private ImageView img_set;
	private LinearLayout ll_my_collect, ll_msg, ll_myHelp, ll_vip, ll_sign,
			ll_learning, ll_message,ll_ecodes, ll_integral, ll_myVip, ll_myIntegral,
			ll_my_download, ll_my_honour, studycode;
	private LinearLayout ll_not_login, ll_already_login, tv_vip_open;
	private Button bt_enter, bt_register;
	private SharedPreferences sp;
	/**
	 * userId doubles as the logged-in flag: the click guards and the COMMON_USER_INFO handler
	 * treat an empty string as logged out.
	 */
	private String userId, userLoginType, end_time;
	private BadgeView badge;
	/**
	 * Used both as the handler code for the logout reply and as the result code EnterActivity
	 * returns after a login; onActivityResult refreshes the profile when it sees it with request
	 * code 0.
	 */
	public static final int LOGIN_OUT = 103;
	public static final int COMMON_USER_INFO = 102;
	private static final int END_SINA = 100;
	private static final int HEAD = 101;
	private static final int HEAD_FAIL = 999;
	private ImageView iv_vip_level, iv_my_top_head, iv_msg;
	private TextView tv_username;
	private TextView tv_integral_level;
	private TextView tv_current_value;
	private TextView tv_total_value;
	private ProgressBar pb_growth_value;
	private static String qqOpenId;
	private IndividualInterface individualImpl;
	private LoginRegistInterface loginRegistImpl;
	private ReceiveLoginOut receiveLoginOut;
	private int isLogin;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * network replies posted here touch views on that thread; msg.what selects the case and
	 * msg.obj carries the raw reply or a Bitmap.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case COMMON_USER_INFO:
				try {
					// Re-reads user_id from preferences instead of trusting the field, so a
					// profile reply that lands after a logout has cleared user_id is dropped
					// without touching the views.
					userId = sp.getString("user_id", "");
					if (!"".equals(userId)) {
						// Values are cast straight to Integer or String, so the reply must send
						// "status" as a JSON number and every data field, including credits and
						// score, as a string.
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						JSONObject jsonObject2 = (JSONObject) jsonObject
								.get("result");
						int status = (Integer) jsonObject2.get("status");
						if (status == 1) {
							JSONObject jsonObject3 = (JSONObject) jsonObject2
									.get("data");
							JSONObject jsonObject4 = (JSONObject) jsonObject3
									.get("level");
							JSONObject jsonObject5 = (JSONObject) jsonObject3
									.get("vip_info");
							String levelName = (String) jsonObject4
									.get("level_name");
							String cover = (String) jsonObject3.get("cover");
							newVipLevel = (String) jsonObject3
									.get("new_vip_level");
							String username = (String) jsonObject3
									.get("username");
							String creditsStr = (String) jsonObject3
									.get("credits");
							String isAdmin = (String) jsonObject3
									.get("is_admin");
							String sex = (String) jsonObject3.get("sex");
							String scoreStr = (String) jsonObject4
									.get("score");
							String picture = (String) jsonObject5
									.get("picture");
							// is_admin and new_vip_level are written back to the "login"
							// preferences; newVipLevel is also kept in the field so the VIP-open
							// button can pass it on.
							sp.edit().putString("is_admin", isAdmin).commit();
							sp.edit()
									.putString("new_vip_level", newVipLevel)
									.commit();
							String unReadMsgCount = (String) jsonObject3
									.get("unReadMsgCount");
							// The badge is hidden only for the exact string "0"; any other value,
							// such as "3", is shown as the badge text.
							if ("0".equals(unReadMsgCount)) {
								badge.hide();
							} else {
								badge.setText(unReadMsgCount);
								badge.show();
							}
							tv_username.setText(username);
							tv_integral_level.setText(levelName);
							tv_current_value.setText(creditsStr);
							tv_total_value.setText(scoreStr);
							// The maximum of 1000 gives the bar per-mille resolution instead of
							// whole percents.
							pb_growth_value.setMax(1000);
							

							// Integer math, multiplied before dividing: credits "37" and score
							// "200" give 37 * 1000 / 200 = 185, so the bar is 18.5% full. Both
							// strings must parse with Integer.valueOf, and score must not be "0".
							int progress = Integer.valueOf(creditsStr)
									* 1000 / Integer.valueOf(scoreStr);
							pb_growth_value.setProgress(progress);
							
							tv_vip_open.setVisibility(View.VISIBLE);
							ll_already_login.setVisibility(View.VISIBLE);
							ll_not_login.setVisibility(View.GONE);
							// An empty cover makes the image loader show the empty-URI drawable
							// set in the options.
							initHead(cover);
							initVipImage(picture);
							
							

							// Runs after initHead, so for an empty cover the default picture for
							// the stored gender is what stays on the view ("女" picks the female
							// drawable; any other value picks the male one).
							if ("".equals(cover)) {
								if (sex.equals("女")) {
									iv_my_top_head
											.setImageResource(R.drawable.womanmm);
								} else {
									iv_my_top_head
											.setImageResource(R.drawable.mannan);
								}

							}
						} else {
							Toast.makeText(getActivity(), "获取用户信息失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case LOGIN_OUT:
				try {
					// Unlike the profile case, this reply is handled without checking user_id
					// first.
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					JSONObject jsonObject2 = (JSONObject) jsonObject
							.get("result");
					int status = (Integer) jsonObject2.get("status");
					// On success the layout returns to logged-out, the stored user_id,
					// userLoginType and tel_code are blanked, and the field is cleared so the
					// click guards start refusing.
					if (status == 1) {
						badge.hide();
						ll_already_login.setVisibility(View.GONE);
						tv_vip_open.setVisibility(View.GONE);
						ll_not_login.setVisibility(View.VISIBLE);
						iv_my_top_head
								.setImageResource(R.drawable.ico_my_top_head);
						sp.edit().putString("user_id", "").commit();
						sp.edit().putString("userLoginType", "").commit();
						sp.edit().putString("tel_code", "").commit();
						userId = "";
						Intent intent = new Intent();
						intent.setAction("com.mrFragment");
						// The reply can arrive after the fragment has detached, so the broadcast
						// is sent only while an activity is still attached.
						if (getActivity() != null) {
							getActivity().sendBroadcast(intent);
						}
					} else {
						Toast.makeText(getActivity(), "退出失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case HEAD_FAIL:
				Toast.makeText(getActivity(), "头像加载失败", Toast.LENGTH_SHORT).show();

				break;
			case HEAD:
				// Expects msg.obj to be a decoded Bitmap, which is placed on the avatar as is.
				Bitmap bitmap = (Bitmap) msg.obj;
				iv_my_top_head.setImageBitmap(bitmap);
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Null until the first successful profile reply; it is forwarded to MyVipOpenActivity as the
	 * "vip_level" extra.
	 */
	private String newVipLevel;
	private RequestQueue mQueue;
	private com.android.volley.toolbox.ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	/**
	 * The image-loader options round avatar corners with radius 90, cache in memory and on disc,
	 * and stretch the bitmap to the view. initView must run before initData, because initData sets
	 * the visibility of views that initView looks up.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.individual_view_fragment,
				container, false);

		// 网络图片处理器
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				getActivity()).build();
		// ImageLoader is a process-wide singleton; it is initialized here each time the fragment
		// view is created.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ico_my_top_head_none)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(90))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		initView(view);
		initData();
		return view;
	}

	/**
	 * 获取用户数据
	 */
	public void getUserInfo(String userLoginType) {
		// Rebuilds the implementation and re-reads preferences so the request always uses the
		// user_id stored at call time.
		individualImpl = new IndividualImplement();
		sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = sp.getString("user_id", "");
		// Only the "common" login type sends a request, and nothing is sent while user_id is
		// empty; the reply reaches mHandler tagged COMMON_USER_INFO.
		if (userLoginType.equals("common")) {
			if (!"".equals(userId)) {
				String path = IndividualUrlPath.USER_INFO_URL;
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", userId);
				individualImpl.userInfo(getActivity(), mHandler, path, params,
						COMMON_USER_INFO);
			}

		}

	}

	void getMyHead(String path) {
		/**
		 * params：param1：图片的url地址 param2：加载到哪个imageview上 param3：配置图片加载及显示选项
		 */
		imageLoader.displayImage(path, iv_my_top_head, options);

	}

	/**
	 * 获取头像
	 */
	public void initHead(String path) {
		/**
		 * params：param1：图片的url地址 param2：加载到哪个imageview上 param3：配置图片加载及显示选项
		 */
		imageLoader.displayImage(path, iv_my_top_head, options);

	}

	/**
	 * 获取vip等级图片
	 */
	public void initVipImage(String path) {
		// The 0 arguments set no placeholder or error drawable. The request goes through
		// mImageLoader, which exists only after initData has run, and the bitmaps are cached in
		// HomeBitmapCache.
		ImageListener listener = com.android.volley.toolbox.ImageLoader
				.getImageListener(iv_vip_level, 0, 0);
		mImageLoader.get(path, listener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the login screen. Request code 1 is the settings screen, whose results
		// 201, 202 and 203 choose QQ, Sina Weibo or plain logout.
		if (requestCode == 0 && resultCode == LOGIN_OUT) {
			userId = sp.getString("user_id", "");
			userLoginType = sp.getString("userLoginType", "");
			getUserInfo("common");
		}
		if (requestCode == 1 && resultCode == 201) {
			qqLoginOut();
		}
		if (requestCode == 1 && resultCode == 202) {
			sinaLoginOut();
		}
		if (requestCode == 1 && resultCode == 203) {
			commonLoginOut();
		}
		// The "com.mrFragment" broadcast goes out for every returning result, including a
		// cancelled one, not only after a login or logout.
		Intent intent = new Intent();
		intent.setAction("com.mrFragment");
		getActivity().sendBroadcast(intent);

	}

	/**
	 * Removes the Weibo account, then falls through to the shared logout. That shared logout also
	 * removes the Weibo, QQ and Wechat accounts.
	 */
	private void sinaLoginOut() {
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.removeAccount(true);
		commonLoginOut();
	}

	/**
	 * 退出登陆方法
	 */
	private void commonLoginOut() {
		// Third-party sessions are removed locally before the server call, whatever the server
		// answers. The request sends the current userId field, and the LOGIN_OUT reply finishes
		// the logout.
		Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		sinaWeibo.removeAccount(true);
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.removeAccount(true);
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.removeAccount(true);

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		loginRegistImpl.loginOut(getActivity(), mHandler,
				IndividualUrlPath.LOGIN_OUT_URL, params, LOGIN_OUT);
	}

	/**
	 * Same pattern as sinaLoginOut: drop the QQ account, then run the full logout.
	 */
	private void qqLoginOut() {
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.removeAccount(true);
		commonLoginOut();
	}

	/**
	 * 初始化界面
	 */
	private void initView(View view) {
		// 学习码
		studycode = (LinearLayout) view.findViewById(R.id.studycode);
		tv_vip_open = (LinearLayout) view.findViewById(R.id.tv_vip_open);

		ll_msg = (LinearLayout) view.findViewById(R.id.ll_msg);
		//e学码
		ll_ecodes = (LinearLayout) view.findViewById(R.id.ll_ecodes);
		// The unread badge is attached to ll_msg; the profile reply shows or hides it.
		badge = new BadgeView(getActivity(), ll_msg);

		iv_my_top_head = (ImageView) view.findViewById(R.id.iv_my_top_head);
		ll_already_login = (LinearLayout) view
				.findViewById(R.id.ll_already_login);
		ll_not_login = (LinearLayout) view.findViewById(R.id.ll_not_login);
		bt_enter = (Button) view.findViewById(R.id.bt_enter);
		bt_register = (Button) view.findViewById(R.id.bt_register);
		img_set = (ImageView) view.findViewById(R.id.img_set);
		ll_my_collect = (LinearLayout) view.findViewById(R.id.ll_my_collect);
		ll_myHelp = (LinearLayout) view.findViewById(R.id.ll_help);
		ll_vip = (LinearLayout) view.findViewById(R.id.ll_vip);
		ll_sign = (LinearLayout) view.findViewById(R.id.ll_sign);
		ll_message = (LinearLayout) view.findViewById(R.id.ll_message);
		ll_integral = (LinearLayout) view.findViewById(R.id.ll_integral);
		ll_learning = (LinearLayout) view.findViewById(R.id.ll_learning);
		ll_my_download = (LinearLayout) view
				.findViewById(R.id.ll_my_download);
		ll_my_honour = (LinearLayout) view.findViewById(R.id.ll_my_honour);
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		iv_vip_level = (ImageView) view.findViewById(R.id.iv_vip_level);
		tv_integral_level = (TextView) view
				.findViewById(R.id.tv_integral_level);
		tv_current_value = (TextView) view.findViewById(R.id.tv_current_value);
		tv_total_value = (TextView) view.findViewById(R.id.tv_total_value);
		pb_growth_value = (ProgressBar) view
				.findViewById(R.id.pb_growth_value);
		img_set.setOnClickListener(this);
		bt_enter.setOnClickListener(this);
		bt_register.setOnClickListener(this);
		ll_my_collect.setOnClickListener(this);
		ll_myHelp.setOnClickListener(this);
		ll_vip.setOnClickListener(this);
		ll_sign.setOnClickListener(this);
		ll_message.setOnClickListener(this);
		ll_integral.setOnClickListener(this);
		ll_learning.setOnClickListener(this);
		ll_my_download.setOnClickListener(this);
		ll_my_honour.setOnClickListener(this);
		tv_vip_open.setOnClickListener(this);
		studycode.setOnClickListener(this);
		ll_ecodes.setOnClickListener(this);

		// 注册广播，收到时退出登录
		receiveLoginOut = new ReceiveLoginOut();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telcodeFragment");
		getActivity().registerReceiver(receiveLoginOut, filter);
	}
	

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The Volley queue comes from the shared SingleRequestQueue. The image loader built on it
		// serves initVipImage.
		mQueue = SingleRequestQueue.getRequestQueue(getActivity());
		mImageLoader = new com.android.volley.toolbox.ImageLoader(mQueue,
				new HomeBitmapCache());
		sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = sp.getString("user_id", "");
		// An empty user_id shows the login and register buttons; any stored id shows the profile
		// block and the VIP-open entry before any server data has arrived.
		if ("".equals(userId)) {
			ll_not_login.setVisibility(View.VISIBLE);
			ll_already_login.setVisibility(View.GONE);
			tv_vip_open.setVisibility(View.GONE);

		} else {
			ll_not_login.setVisibility(View.GONE);
			ll_already_login.setVisibility(View.VISIBLE);
			tv_vip_open.setVisibility(View.VISIBLE);
		}
		userLoginType = sp.getString("userLoginType", "");
		isLogin = sp.getInt("isLogin", 1);
		individualImpl = new IndividualImplement();
		// loginRegistImpl must exist before commonLoginOut runs, whether that is from the
		// broadcast receiver or from an activity result.
		loginRegistImpl = new LoginRegistImplement();
	}

	/**
	 * Any "com.telcodeFragment" broadcast triggers the full logout, including the server request,
	 * without a user-id check.
	 */
	class ReceiveLoginOut extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			commonLoginOut();
		}

	}

	@Override
	public void onDestroyView() {
		// Balances the registerReceiver call in initView; skipping it would leak the receiver
		// across view recreation.
		getActivity().unregisterReceiver(receiveLoginOut);
		super.onDestroyView();
	}

	/**
	 * Most entries are allowed only while userId is non-empty and show a login-required toast
	 * otherwise. Help, register, login, settings and VIP-open open without that check.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_vip_open:
			intent = new Intent(getActivity(), MyVipOpenActivity.class);
			intent.putExtra("vip_level", newVipLevel);
			startActivity(intent);
			break;
		case R.id.img_set:
			intent = new Intent(getActivity(), MySetActivity.class);
			intent.putExtra("userLoginType", userLoginType);
			// Request code 1 routes the settings screen's logout result codes back through
			// onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.bt_enter:
			intent = new Intent(getActivity(), EnterActivity.class);
			// Request code 0 lets a successful login, returned as LOGIN_OUT, refresh the profile
			// immediately.
			startActivityForResult(intent, 0);
			break;
		case R.id.bt_register:
			intent = new Intent(getActivity(), RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_message:
			if (!"".equals(userId)) {
				intent = new Intent(getActivity(), MyMessageActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "登录后才能查看'消息'", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_integral:
			if (!"".equals(userId)) {
				intent = new Intent(getActivity(), MyIntegralActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "登录后才能查看'学分'", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_sign:
			if (!"".equals(userId)) {
				intent = new Intent(getActivity(), MySignActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "登录后才能查看'签到'", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_learning:
			if (!"".equals(userId)) {
				intent = new Intent(getActivity(),
						MyCourseActivity.class);
				// The "index" extra of 0 is the starting position passed to MyCourseActivity.
				intent.putExtra("index", 0);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "登录后才能查看'最近学习'", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_my_collect:
			if (!"".equals(userId)) {
				intent = new Intent(getActivity(), MyCommunityActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "登录后才能查看'我的社区'", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_vip:
			if (!"".equals(userId)) {
				intent = new Intent(getActivity(), MyVipActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "登录后才能查看'我的VIP'", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.studycode:
			if (!"".equals(userId)) {
				intent = new Intent(getActivity(),
						MyStudyCodeListActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "登录后才能查看'学习码'", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_my_download:
			if (!"".equals(userId)) {
				intent = new Intent(getActivity(), MyDownloadActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "登录后才能查看'我的下载'", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_ecodes:
			if(!"".equals(userId)){
				intent = new Intent(getActivity(), MyECodeListActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), "登录后才能查看收藏的'e学码'", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_my_honour:
			if (!"".equals(userId)) {
				intent = new Intent(getActivity(), MyHonorActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "登录后才能查看'我的荣誉'", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_help:
			intent = new Intent(getActivity(),MyHelpActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// Refreshes the profile each time the fragment resumes, so coming back from login,
		// settings or any detail screen reloads the name, credits and badge.
		getUserInfo("common");
		super.onResume();
	}

}
