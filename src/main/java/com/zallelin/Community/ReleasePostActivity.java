/*
 * Edits an existing forum post. Startup requests the post by the post_id extra, and the Handler
 * reply fills the fields and editor. It then starts a chain of requests in which each reply
 * triggers the next: forums, then themes, books and catalogs. Picking an item in a
 * ReleasePopupWindow stores its id and re-requests the lists below it. Publishing validates the
 * title and content, uploads every local image named in an img tag, swaps in the returned
 * addresses and sends all values with the post_id. Images appear in the editor as ImageSpans laid
 * over img tag text, so the editor's plain text is still HTML-like markup.
 */
package com.zallelin.Community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.Individual.IndividualUrlPath;
import com.zallelin.R;
import com.zallelin.util.CTagHandler;
import com.zallelin.util.HttpUtil;
import com.zallelin.util.ImageUtil;
import com.zallelin.util.Logger;
import com.zallelin.util.ReleasePopupWindow;
import com.zallelin.util.URLImageParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * All request replies come back through the Handler built in initHandler, so every field below is
 * read and written on the thread that created that Handler.
 */
@SuppressLint("HandlerLeak")
public class ReleasePostActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Each code is passed with a request to homeImp.search and comes back as msg.what, which tells
	 * handleMessage which reply it is parsing.
	 */
	private final static int MSG_NEWPOST = 100;
	private final static int MSG_GETBBSFORUMS = 101;
	private final static int MSG_GETBBSBOOKS = 102;
	private final static int MSG_GETBBSCATALOGS = 103;
	private final static int MSG_GETBBSTHEMES = 104;
	private final static int MSG_PUBLISHPOST = 105;
	private final static int MSG_eCodeIndex = 8;
	private final static int MSG_eCodeCollect = 9;
	private final static int MSG_eCodeNote = 10;
	private final static int MSG_geteCodeNote = 11;
	private final static String TAG = "ReleaseActivity";
	/**
	 * request 从相册中选取
	 */
	private static final int PICK_PIC = 12;

	/**
	 * These blocks are shown or hidden by ChangeView and by the books reply. PUBLISHPOSTData reads
	 * their visibility to decide which values to clear.
	 */
	private LinearLayout ll_themes; // 主题帖区域，这里指整块主题内容
	private LinearLayout ll_books; // 书籍
	private LinearLayout ll_book_catalog; // 书籍目录
	private LinearLayout ll_start_page; // 起始页
	private LinearLayout ll_available_credit; // 可用积分
	private SharedPreferences spLogin;
	private HomeImplement homeImp;
	// 变量声明
	private String userId;// 用户ID
	private String entity_id;
	private ImageView iv_back;
	private TextView tv_title; // 标题
	private TextView tv_newpost; // 版块
	private TextView tv_forum; // 分区
	private TextView tv_themes;// 主题
	private TextView tv_gzsm; // 规则说明
	private TextView tv_available_credit; // 我的可用积分
	private EditText et_start_page; // 有效起始页
	private EditText et_end_page;// 有效结束页
	private EditText et_title; // 主题
	private EditText et_reward; // 悬赏积分
	private EditText et_count; // 详细内容
	private TextView tv_comm;
	private Button bt_insetig;
	// 书籍模块
	private TextView tv_books; // 书籍
	private TextView tv_book_catalog; // 目录
	/**
	 * These lists are static, so all instances of this activity share them. Each Handler case
	 * replaces the reference with a freshly parsed list, and the pos* indexes below point into
	 * them.
	 */
	public static List<Map<String, String>> resultNewpost = new ArrayList<Map<String, String>>();// 请求新贴服务的请求结果存放于此
	public static List<Map<String, String>> resultForm = new ArrayList<Map<String, String>>();// 请求新贴服务的请求结果存放于此
	public static List<Map<String, String>> resultThemes = new ArrayList<Map<String, String>>();// 请求新贴服务的请求结果存放于此
	public static List<Map<String, String>> resultBooks = new ArrayList<Map<String, String>>();// 请求新贴服务的请求结果存放于此
	public static List<Map<String, String>> resultBook_catalog = new ArrayList<Map<String, String>>();// 请求新贴服务的请求结果存放于此
	// 变量声明
	private String sIdNewpost; // 项目列表ID
	private String sIdForums; // 分区列表ID
	private String sIdThemes; // 主题列表ID
	private String sIdBooks; // 书籍列表ID
	/**
	 * Values sent on publish. They are loaded from the existing post and overwritten by popup
	 * selections. An empty string stands for "not set" and is sent that way.
	 */
	private String area = "";
	private String forum = "";
	private String theme = "";
	private String book_id = "";
	private String book_catalog_id = "";
	private String reward = "";
	private String start_page = "";
	private String end_page = "";
	private String title = "";
	private String content = "";
	/**
	 * Display names in the same order as the matching result list, so a popup position indexes
	 * both lists. A parse method appends to its list, so the list must exist before the parse
	 * runs.
	 */
	private List<String> TOPNewpost; // 项目列表的分区列表
	private List<String> TOPForm; // 项目列表的分区列表
	private List<String> TOPThemes; // 分区列表的主题列表
	private List<String> TOPBooks; // 主题列表的书籍列表
	private List<String> TOPBook_catalog; // 书籍列表的目录列表
	private Handler handler;
	/**
	 * Popup position of the current selection, used to pass the current label to the popup.
	 * postheme and posbook_id are reset to 0 whenever their list is reloaded.
	 */
	private int posarea = 0;
	private int postheme = 0;
	private int posforum = 0;
	private int posbook_id = 0;
	private int posbook_catalog_id = 0;
	private Button bt_comm;
	ReleasePopupWindow mWindow;
	private LinearLayout fl_count;
	private String area_name = "";
	/**
	 * Set once, after the first layout of et_count; it is 0 until then.
	 */
	int mImgViewWidth;
	private String post_id;
	private static final String coverUrl = "http://www.edu-site.example/Public/images/cover.png";// 封面
	/**
	 * Filled by getNewContents with every img src in document order.
	 * updateUserInfoResulteditMainPost then reads it by the running index y.
	 */
	private static ArrayList<String> Surl;
	private CTagHandler cTagHandler;
	private static String cachePath = "";
	private int y = 0;
	private URLImageParser urlImageParser;
	private Bitmap bitmap;
	/**
	 * indexs and edits are keyed by image URL. They keep the cursor position and Editable from the
	 * moment an async image load starts, and the load callback reads them back. If the same URL
	 * appears twice, the second put overwrites the first.
	 */
	private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	private Map<String, Integer> indexs = new HashMap<String, Integer>();
	private Map<String, Editable> edits = new HashMap<String, Editable>();

	private JSONObject object;
	private List<String> mContentList;
	int mInsertedImgWidth;

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.iv_back:
			finish();
			break;
		// 发布
		case R.id.tv_comm:
			// Disabling the button blocks a second submit while one is running. Every path that
			// fails or returns re-enables it.
			tv_comm.setEnabled(false);
			PUBLISHPOSTData();
			break;
		// 编辑框插入图片
		case R.id.bt_insetig:
			getImage();
			break;
		case R.id.tv_forum:
			// The forum list is only filled after the MSG_GETBBSFORUMS reply, so before that the
			// popup has nothing to show.
			if (TOPForm == null || TOPForm.isEmpty()) {
				Toast.makeText(getApplicationContext(), "请先选择分区",
						Toast.LENGTH_SHORT).show();
			} else {
				// The listener has to be built before the window, because the window is given the
				// listener field when it is created.
				setPopupWindowListenerForum();
				mWindow = null;
				mWindow = new ReleasePopupWindow(ReleasePostActivity.this,
						TOPForm, resultForm.get(posforum).get("catename"),
						listenerforum, fl_count);
			}
			break;
		// 主题
		case R.id.tv_themes:
			if (TOPThemes == null || TOPThemes.isEmpty()) {
				Toast.makeText(getApplicationContext(), "请先选择分区",
						Toast.LENGTH_SHORT).show();
			} else {
				setPopupWindowListenerThemes();
				mWindow = null;
				mWindow = new ReleasePopupWindow(ReleasePostActivity.this,
						TOPThemes, resultThemes.get(postheme).get("catename"),
						listenerthemes, fl_count);
			}
			break;
		// 书籍
		case R.id.tv_books:

			// With no books loaded, the tap does nothing and shows no message.
			if (TOPBooks != null && !TOPBooks.isEmpty()) {
				setPopupWindowListenerBooks();
				mWindow = null;
				mWindow = new ReleasePopupWindow(ReleasePostActivity.this,
						TOPBooks, resultBooks.get(posbook_id).get("bookname"),
						listenerbooks, fl_count);
			}
			break;
		// 目录
		case R.id.tv_book_catalog:
			if (TOPBook_catalog != null && !TOPBook_catalog.isEmpty()) {
				setPopupWindowListenerBook_catalog();
				mWindow = null;
				mWindow = new ReleasePopupWindow(
						ReleasePostActivity.this,
						TOPBook_catalog,
						resultBook_catalog.get(posbook_catalog_id).get(
								"catalog_name"), listenerbook_catalog, fl_count);
			}
			break;
		// 规则说明
		case R.id.tv_gzsm:
			// Opens the rules text as a post, using a fixed entity id.
			Intent intent = new Intent(this, PostDetailActivity.class);
			intent.putExtra("entity_id", "25840");
			startActivity(intent);
			break;
		}
	}

	// plist分区关于主题接口请求的返回结果的解析
	public List<Map<String, String>> addItemThemes(String result) {
		// Expects an object holding a "themes" array. Each element's entity_id, catename and
		// selected go into a map, and catename is also appended to TOPThemes. For example,
		// {"themes":[{"entity_id":"3","catename":"A","selected":"0"}]} gives one map and TOPThemes
		// ["A"]. A null result returns null. Bad JSON or a missing key is logged, and the maps
		// parsed so far are returned, which may be an empty list.
		if (result == null) {
			return null;
		}
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		try {
			JSONObject mainJson = new JSONObject(result);
			JSONArray jsonArray = (JSONArray) mainJson.get("themes");
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {

					Map<String, String> map = new HashMap<String, String>();
					JSONObject object = (JSONObject) jsonArray.get(i);
					map.put("entity_id", object.getString("entity_id"));
					map.put("catename", object.getString("catename"));
					map.put("selected", object.getString("selected"));
					TOPThemes.add(object.getString("catename"));
					items.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "json数据转换错误");
		}
		return items;
	}

	// plist分区关于书籍接口请求的返回结果的解析
	public List<Map<String, String>> addItemBooks(String result) {
		// Unlike the themes reply, this reply is a bare JSON array. Each element gives entity_id
		// and bookname, and bookname is appended to TOPBooks.
		if (result == null) {
			return null;
		}
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		try {
			JSONArray jsonArray = new JSONArray(result);

			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {

					Map<String, String> map = new HashMap<String, String>();
					JSONObject object = (JSONObject) jsonArray.get(i);
					map.put("entity_id", object.getString("entity_id"));
					map.put("bookname", object.getString("bookname"));
					TOPBooks.add(object.getString("bookname"));
					items.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "json数据转换错误");
		}
		return items;
	}

	// plist分区接口请求的返回结果的解析
	public List<Map<String, String>> addItemTopForm(String result) {
		// Sets the available-credit text before it parses the "forum" array. If "available_credit"
		// is missing, the exception skips the whole array and an empty list comes back.
		if (result == null) {
			return null;
		}
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		try {
			JSONObject mainJson = new JSONObject(result);
			String available_credit = mainJson.getString("available_credit");// 动态赋值，余额值
			tv_available_credit.setText(available_credit);
			JSONArray jsonArray = (JSONArray) mainJson.get("forum");

			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {

					Map<String, String> map = new HashMap<String, String>();
					JSONObject object = (JSONObject) jsonArray.get(i);
					map.put("entity_id", object.getString("entity_id"));
					map.put("catename", object.getString("catename"));
					TOPForm.add(object.getString("catename"));
					items.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "json数据转换错误");
		}
		return items;
	}

	// plist书籍目录接口请求的返回结果的解析
	public List<Map<String, String>> addItemTopBook_catalogs(String result) {
		// A bare JSON array whose elements give entity_id and catalog_name. The names are appended
		// to TOPBook_catalog in the same order as the returned maps.
		if (result == null) {
			return null;
		}
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		try {
			JSONArray jsonArray = new JSONArray(result);

			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {

					Map<String, String> map = new HashMap<String, String>();
					JSONObject object = (JSONObject) jsonArray.get(i);
					map.put("entity_id", object.getString("entity_id"));
					map.put("catalog_name", object.getString("catalog_name"));
					TOPBook_catalog.add(object.getString("catalog_name"));
					items.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "json数据转换错误");
		}
		return items;
	}

	/**
	 * Requires sIdNewpost to be set first, which updateUserInfoResulteditMainPost does. For any
	 * area id other than "16" it hides the theme, book, page and credit blocks and clears their
	 * values, so a publish sends empty strings for them.
	 */
	public void ChangeView() {
		if (!sIdNewpost.equals("16")) {
			ll_themes.setVisibility(View.GONE);
			ll_books.setVisibility(View.GONE);
			ll_book_catalog.setVisibility(View.GONE);
			ll_start_page.setVisibility(View.GONE);
			ll_available_credit.setVisibility(View.GONE);
			theme = "";
			book_id = "";
			book_catalog_id = "";
			reward = "";
			start_page = "";
			end_page = "";
		} else {
			ll_themes.setVisibility(View.VISIBLE);
			ll_books.setVisibility(View.VISIBLE);
			ll_book_catalog.setVisibility(View.VISIBLE);
			ll_start_page.setVisibility(View.VISIBLE);
			ll_available_credit.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks for the forums of area sIdNewpost. The reply arrives as MSG_GETBBSFORUMS and starts the
	 * rest of the chain.
	 */
	private void GETBBSFORUMSData() {
		Map<String, String> queries = new HashMap<String, String>();
		// 设置请求参数项目
		queries.put("id", sIdNewpost);
		queries.put("user_id", userId);
		// 调用底层数据请求方法进行请求
		homeImp.search(ReleasePostActivity.this, handler,
				HomeUrlPath.GETBBSFORUMS, queries, MSG_GETBBSFORUMS);
	}

	/**
	 * Asks for the themes of forum sIdForums; the reply is MSG_GETBBSTHEMES.
	 */
	private void GETBBSTHEMESData() {
		Map<String, String> queries = new HashMap<String, String>();
		// 设置请求参数项目
		queries.put("id", sIdForums);
		// 调用底层数据请求方法进行请求
		homeImp.search(ReleasePostActivity.this, handler,
				HomeUrlPath.GETBBSTHEMES, queries, MSG_GETBBSTHEMES);
	}

	/**
	 * Asks for the books of theme sIdThemes; the reply is MSG_GETBBSBOOKS.
	 */
	private void GETBBSBOOKSData() {
		Map<String, String> queries = new HashMap<String, String>();
		// 设置请求参数项目
		queries.put("id", sIdThemes);
		// 调用底层数据请求方法进行请求
		homeImp.search(ReleasePostActivity.this, handler,
				HomeUrlPath.GETBBSBOOKS, queries, MSG_GETBBSBOOKS);
	}

	/**
	 * Asks for the catalogs of book sIdBooks; the reply is MSG_GETBBSCATALOGS.
	 */
	private void GETBBSCATALOGSData() {
		Map<String, String> queries = new HashMap<String, String>();
		// 设置请求参数项目
		queries.put("id", sIdBooks);
		// 调用底层数据请求方法进行请求
		homeImp.search(ReleasePostActivity.this, handler,
				HomeUrlPath.GETBBSCATALOGS, queries, MSG_GETBBSCATALOGS);
	}

	/**
	 * Checks the title first, then the content, and shows a toast only for the first empty one.
	 * The content is the editor's plain text, which still holds the img tags laid under the image
	 * spans.
	 */
	private boolean validateTitle() {
		boolean bool = false;
		if (TextUtils.isEmpty(et_title.getText().toString())) {
			Toast.makeText(ReleasePostActivity.this, "标题不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			title = et_title.getText().toString();
			if (TextUtils.isEmpty(et_count.getText().toString())) {
				Toast.makeText(ReleasePostActivity.this, "内容不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				content = et_count.getText().toString();
				Logger.e(TAG, "======content=====" + et_count.getText().toString());
				bool = true;
			}
		}
		return bool;
	}

	/**
	 * area comes only from the loaded post, so it stays empty until the MSG_NEWPOST reply has been
	 * parsed.
	 */
	private void PUBLISHPOSTData() {
		if (TextUtils.isEmpty(area)) {
			Toast.makeText(ReleasePostActivity.this, "请选择分区",
					Toast.LENGTH_SHORT).show();
			tv_comm.setEnabled(true);
		} else {
			// Block visibility decides what is sent. If the themes block is hidden, every theme
			// and book value is cleared. If only the books block is hidden, the book values are
			// cleared. Otherwise the page numbers are read from their fields. reward keeps the
			// value loaded with the post, because et_reward is read-only.
			if (ll_themes.getVisibility() == View.GONE) {
				theme = "";
				book_id = "";
				book_catalog_id = "";
				reward = "";
				start_page = "";
				end_page = "";
			} else {
				if (ll_books.getVisibility() == View.GONE) {
					book_id = "";
					book_catalog_id = "";
					start_page = "";
					end_page = "";
				} else {
					start_page = et_start_page.getText().toString();
					end_page = et_end_page.getText().toString();
				}
			}
			// The order is validation first, then upload. validateTitle sets content, and
			// uploadPictures rewrites that content.
			if (validateTitle() == false) {
				tv_comm.setEnabled(true);
			} else {
				if (uploadPictures() == false) {
					tv_comm.setEnabled(true);
				} else {
				// This must run after uploadPictures, because only then does content hold server
				// addresses instead of local paths. Newlines become <br> so that line breaks
				// survive as HTML.
				String content1 = getNewContentImg(content.replaceAll("\n",
						"<br>"));

				// post_id from the launching intent goes with the rest of the values. The reply is
				// handled as MSG_PUBLISHPOST.
				Map<String, String> queries = new HashMap<String, String>();
				// 设置请求参数项目
				queries.put("area", area);
				queries.put("forum", forum);
				queries.put("theme", theme);
				queries.put("title", title);
				queries.put("content", content1);
				queries.put("user_id", userId);
				queries.put("reward", reward);
				queries.put("book_id", book_id);
				queries.put("book_catalog_id", book_catalog_id);
				queries.put("start_page", start_page);
				queries.put("end_page", end_page);
				queries.put("post_id", post_id);
				// 调用底层数据请求方法进行请求
				homeImp.search(ReleasePostActivity.this, handler,
						HomeUrlPath.PUBLISHPOST, queries, MSG_PUBLISHPOST);

			}
			}
		}
	}

	/**
	 * Characters 0–255 are copied unchanged, including spaces and ASCII punctuation. Every other
	 * char is turned into its UTF-8 bytes, each written as %XX. For example, U+4E2D gives bytes E4
	 * B8 AD, and the signed byte -28 plus 256 is 228, which is E4, so the output is "%E4%B8%AD".
	 * Bytes for chars above 255 are always 0x80 or more, so each hex string is two digits.
	 */
	public String Utf8URLencode(String text) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= 0 && c <= 255) {
				sb.append(c);
			} else {
				byte[] b;
				try {
					b = Character.toString(c).getBytes("UTF-8");
				} catch (Exception ex) {
					b = new byte[0];
				}
				for (int j = 0; j < b.length; j++) {
					int k = b[j];
					if (k < 0)
						k += 256;
					sb.append("%" + Integer.toHexString(k).toUpperCase());
				}
			}
		}
		return sb.toString();
	}

	@SuppressLint("SdCardPath")
	// 初始化控件
	void initViews() {
		// With no extras, only a toast is shown. post_id stays null and is still sent by
		// DownloadData.
		if (getIntent().getExtras() != null) {
			post_id = getIntent().getExtras().getString("post_id");
		} else {
			Toast.makeText(ReleasePostActivity.this, "网络连接错误",
					Toast.LENGTH_SHORT).show();
		}
		spLogin = getSharedPreferences("login", MODE_PRIVATE);
		// Empty if no login value has been stored.
		userId = spLogin.getString("user_id", "");
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);// 注册监听器
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_newpost = (TextView) this.findViewById(R.id.tv_newpost);
		tv_forum = (TextView) this.findViewById(R.id.tv_forum);
		tv_forum.setOnClickListener(this);// 注册监听器
		tv_themes = (TextView) this.findViewById(R.id.tv_themes);
		tv_themes.setOnClickListener(this);// 注册监听器
		tv_books = (TextView) this.findViewById(R.id.tv_books);
		tv_books.setOnClickListener(this);// 注册监听器
		tv_book_catalog = (TextView) this.findViewById(R.id.tv_book_catalog);
		tv_book_catalog.setOnClickListener(this);// 注册监听器
		tv_available_credit = (TextView) this
				.findViewById(R.id.tv_available_credit);
		et_start_page = (EditText) this.findViewById(R.id.et_start_page);
		et_end_page = (EditText) this.findViewById(R.id.et_end_page);
		et_title = (EditText) this.findViewById(R.id.et_title);
		et_reward = (EditText) this.findViewById(R.id.et_reward);
		tv_comm = (TextView) this.findViewById(R.id.tv_comm);
		tv_comm.setOnClickListener(this);// 注册监听器
		et_count = (EditText) this.findViewById(R.id.et_counts);
		et_count.setOnTouchListener(this);
		bt_insetig = (Button) this.findViewById(R.id.bt_insetig);
		bt_insetig.setOnClickListener(this);// 注册监听器
		tv_gzsm = (TextView) this.findViewById(R.id.tv_gzsm);
		tv_gzsm.setOnClickListener(this);// 注册监听器
		fl_count = (LinearLayout) this.findViewById(R.id.fl_count);
		ll_themes = (LinearLayout) this.findViewById(R.id.ll_themes);
		ll_books = (LinearLayout) this.findViewById(R.id.ll_books);
		ll_book_catalog = (LinearLayout) this.findViewById(R.id.ll_book_catalog);
		ll_start_page = (LinearLayout) this.findViewById(R.id.ll_start_page);
		ll_available_credit = (LinearLayout) this
				.findViewById(R.id.ll_available_credit);

		// 判断是SD卡上的缓存路径还是内部存储空间的缓存路径,优先选择SD卡上的缓存路径
		cachePath = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) ? getExternalCacheDir().getPath()
				: getCacheDir().getPath();
		// getWidth returns 0 before layout, so the width is read here. The listener removes itself
		// so it runs only once. For example, a 1000 px editor gives mInsertedImgWidth 800.
		et_count.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						et_count.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						mImgViewWidth = et_count.getWidth();
						
						mInsertedImgWidth = (int) (mImgViewWidth * 0.8f);

					}
				});

		// homeImp and the handler must exist before DownloadData, because the first request needs
		// both.
		homeImp = new HomeImplement();
		initHandler();
		DownloadData();
	}

	/**
	 * Loads the post being edited. Its reply, MSG_NEWPOST, fills the form and starts the forum
	 * request.
	 */
	private void DownloadData() {
		Map<String, String> queries = new HashMap<String, String>();
		// 设置请求参数项目
		queries.put("post_id", post_id);
		// 调用底层数据请求方法进行请求
		homeImp.search(ReleasePostActivity.this, handler,
				HomeUrlPath.EDITMAINPOST, queries, MSG_NEWPOST);
	}

	// 处理解析服务器请求下来的数据回调处理
	private void initHandler() {
		// msg.obj holds the raw response string. Each case builds a fresh name list before
		// parsing, because the parse methods append to that list.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				switch (msg.what) {
				case MSG_NEWPOST:
					TOPNewpost = new ArrayList<String>();
					updateUserInfoResulteditMainPost(result);
					break;
				case MSG_GETBBSFORUMS:
					TOPForm = new ArrayList<String>();
					resultForm = addItemTopForm(result);// 返回的是个主题帖的列表
					if (resultForm != null) {
						for (int i = 0; i < resultForm.size(); i++) {
							// Finds the forum whose id matches the one loaded from the post and
							// shows its name. With no match, the label stays as it was.
							if (resultForm.get(i).get("entity_id")
									.equals(forum)) {
								tv_forum.setText(resultForm.get(i).get(
										"catename"));
							}
						}
						// Themes are requested only for area "16", which matches the blocks
						// ChangeView shows.
						sIdForums = forum;
						if (sIdNewpost.equals("16")) {
							GETBBSTHEMESData();
						}

					}
					break;
				case MSG_GETBBSTHEMES:
					TOPThemes = new ArrayList<String>();
					postheme = 0;
					resultThemes = addItemThemes(result);// 返回的是个主题帖的列表
					// An empty or null themes list ends the chain here, so no books are requested.
					if (resultThemes != null && resultThemes.size() != 0) {
						for (int i = 0; i < resultThemes.size(); i++) {
							if (resultThemes.get(i).get("entity_id")
									.equals(theme)) {
								tv_themes.setText(resultThemes.get(i).get(
										"catename"));
							}
						}
						sIdThemes = theme;

						GETBBSBOOKSData();
					}
					break;
				case MSG_GETBBSBOOKS:
					TOPBooks = new ArrayList<String>();
					posbook_id = 0;
					resultBooks = addItemBooks(result);// 返回的是个主题帖的列表
					// A non-empty book list shows the book blocks and requests catalogs for the
					// current book_id. An empty list hides them and clears the book values, but
					// the credit block stays visible.
					if (resultBooks != null && resultBooks.size() != 0) {
						for (int i = 0; i < resultBooks.size(); i++) {
							if (resultBooks.get(i).get("entity_id")
									.equals(book_id)) {
								tv_books.setText(resultBooks.get(i).get(
										"bookname"));
							}
						}
						ll_books.setVisibility(View.VISIBLE);
						ll_book_catalog.setVisibility(View.VISIBLE);
						ll_start_page.setVisibility(View.VISIBLE);
						ll_available_credit.setVisibility(View.VISIBLE);
						sIdBooks = book_id;
						GETBBSCATALOGSData();
					} else {
						ll_books.setVisibility(View.GONE);
						ll_book_catalog.setVisibility(View.GONE);
						ll_start_page.setVisibility(View.GONE);
						ll_available_credit.setVisibility(View.VISIBLE);
						book_id = "";
						book_catalog_id = "";
						start_page = "";
						end_page = "";
					}
					break;
				case MSG_GETBBSCATALOGS:
					TOPBook_catalog = new ArrayList<String>();
					resultBook_catalog = addItemTopBook_catalogs(result);// 返回的是个主题帖的列表
					// Shows the name of the catalog whose id matches book_catalog_id; nothing is
					// requested after this level.
					if (resultBook_catalog != null
							&& resultBook_catalog.size() != 0) {
						for (int i = 0; i < resultBook_catalog.size(); i++) {
							if (resultBook_catalog.get(i).get("entity_id")
									.equals(book_catalog_id)) {
								tv_book_catalog.setText(resultBook_catalog
										.get(i).get("catalog_name"));
							}
						}
						book_catalog_id = book_catalog_id;
					}
					break;
				case MSG_PUBLISHPOST:
					// Parses the publish reply. That method finishes the activity on success.
					updateUserInfoResults(result);
					break;
				}

			}

		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.releaseweburl);
		// initViews ends by sending the first request, so the layout must be set before it.
		initViews();
	}

	// 主题弹出框的选择监听
	private void setPopupWindowListenerThemes() {
		listenerthemes = null;
		listenerthemes = new ReleasePopupWindow.Listener() {

			@Override
			public void onPopupWindowDismissListener() {
			}

			@Override
			public void onItemClickListener(int position) {
				postheme = position;
				tv_themes
						.setText(resultThemes.get(position).get("catename"));
				sIdThemes = resultThemes.get(position).get("entity_id");
				theme = sIdThemes;
				book_id = "";
				book_catalog_id = "";
				GETBBSBOOKSData();

			}
		};
	}

	// 分区弹出框的选择监听
	private void setPopupWindowListenerForum() {
		listenerforum = null;
		listenerforum = new ReleasePopupWindow.Listener() {

			@Override
			public void onPopupWindowDismissListener() {
			}

			@Override
			public void onItemClickListener(int position) {
				posforum = position;
				tv_forum
						.setText(resultForm.get(position).get("catename"));
				sIdForums = resultForm.get(position).get("entity_id");
				forum = sIdForums;
				theme = "";
				book_id = "";
				book_catalog_id = "";
				if (sIdNewpost.equals("16")) {
					GETBBSTHEMESData();
				}
			}
		};
	}

	// 书籍弹出框的选择监听
	private void setPopupWindowListenerBooks() {
		listenerbooks = null;
		listenerbooks = new ReleasePopupWindow.Listener() {

			@Override
			public void onPopupWindowDismissListener() {
			}

			@Override
			public void onItemClickListener(int position) {
				posbook_id = position;
				tv_books.setText(resultBooks.get(position)
						.get("bookname"));
				sIdBooks = resultBooks.get(position).get("entity_id");
				book_id = sIdBooks;
				GETBBSCATALOGSData();
			}
		};
	}

	// 目录弹出框的选择监听
	private void setPopupWindowListenerBook_catalog() {
		listenerbook_catalog = null;
		listenerbook_catalog = new ReleasePopupWindow.Listener() {

			@Override
			public void onPopupWindowDismissListener() {
			}

			@Override
			public void onItemClickListener(int position) {
				posbook_catalog_id = position;
				tv_book_catalog.setText(resultBook_catalog.get(position)
						.get("catalog_name"));
				book_catalog_id = resultBook_catalog.get(position).get(
						"entity_id");
			}
		};
	}

	/**
	 * Rebuilt each time the matching popup opens, just before the window is created.
	 */
	ReleasePopupWindow.Listener listenerbook_catalog;
	ReleasePopupWindow.Listener listenerforum;
	ReleasePopupWindow.Listener listenerbooks;
	ReleasePopupWindow.Listener listenerthemes;

	/**
	 * Expects {"status": int, "msg": string}. Status 1 sets RESULT_OK and finishes. In every
	 * parsed case the msg is shown as a toast. A parse or cast failure, such as a status sent as a
	 * string, only re-enables the button.
	 */
	void updateUserInfoResults(String result) {
		try {
			JSONObject mainJson = new JSONObject(result);
			Integer status = (Integer) mainJson.get("status");
			String msg = (String) mainJson.get("msg");

			if (status == 1) {
				tv_comm.setEnabled(true);
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			} else {

				tv_comm.setEnabled(true);
			}
			Toast.makeText(ReleasePostActivity.this, msg, Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			tv_comm.setEnabled(true);
			e.printStackTrace();
		}
	}

	/**
	 * While the content can still scroll, the parent is told not to intercept touches, so the drag
	 * scrolls the editor and not the outer view. The block is released on ACTION_UP. Returning
	 * false lets the EditText handle the event as usual.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.et_counts:
			if (canVerticalScroll(et_count)) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
		}
		return false;
	}

	/**
	 * EditText竖直方向是否可以滚动
	 * 
	 * @param editText
	 *            需要判断的EditText
	 * @return true：可以滚动 false：不可以滚动
	 */
	private boolean canVerticalScroll(EditText editText) {
		// 滚动的距离
		int scrollY = editText.getScrollY();
		// 控件内容的总高度
		int scrollRange = editText.getLayout().getHeight();
		// 控件实际显示的高度
		int scrollExtent = editText.getHeight()
				- editText.getCompoundPaddingTop()
				- editText.getCompoundPaddingBottom();
		// 控件内容总高度与实际显示高度的差值
		int scrollDifference = scrollRange - scrollExtent;

		// Text that fits gives a difference of 0 or less. For example, a layout height of 400 with
		// an extent of 460 gives -60, scrollY 0 fails both tests, and the result is false. With a
		// height of 1200 and an extent of 460, the difference is 740 and scrollY 0 < 739 gives
		// true.
		if (scrollDifference == 0) {
			return false;
		}
		return (scrollY > 0) || (scrollY < scrollDifference - 1);
	}

	void updateUserInfoResulteditMainPost(String result) {
		try {
			JSONObject mainJson = new JSONObject(result);
			area = (String) mainJson.get("area_id");
			area_name = (String) mainJson.get("area_name");
			forum = (String) mainJson.get("forum_id");
			theme = (String) mainJson.get("theme_id");
			book_id = (String) mainJson.get("book_id");
			book_catalog_id = (String) mainJson.get("book_catalog_id");
			start_page = (String) mainJson.get("start_page");
			end_page = (String) mainJson.get("end_page");
			title = (String) mainJson.get("title");
			content = (String) mainJson.get("content");
			reward = (String) mainJson.get("reward");

			tv_newpost.setText(area_name);
			sIdNewpost = area;// 项目列表的主题列表
			ChangeView();
			GETBBSFORUMSData();
			et_start_page.setText(start_page);
			et_end_page.setText(end_page);
			et_title.setText(title);
			et_reward.setText(reward);
			et_reward.setKeyListener(null); // 置为不可编辑状态
			et_reward.setInputType(InputType.TYPE_NULL);
			// Surl must be a new list before getNewContents runs, because that call appends every
			// img src to it.
			Surl = new ArrayList<String>();
			mContentList = new ArrayList<String>();
			String newContents = getNewContents(content);
			if (newContents.contains("http://")){
				Logger.e(TAG, "======et_count111111111=====" + et_count.getText().toString());
				// Each img tag becomes ☆[图片]☆, and the string is split on ☆. Each "[图片]" piece is
				// then swapped for the next Surl address plus a ☆ marker. For example, "a<img
				// src=x>b" gives ["a","[图片]","b"], which becomes ["a", Surl[0]+"☆", "b"].
				newContents = newContents.replaceAll(
						"<(img|IMG)(.*?)(/>|></img>|>)", "☆[图片]☆");
				String[] strings = newContents.split("☆");
				y = 0;
				for (int i = 0; i < strings.length; i++) {
					Logger.e(TAG, "======all=====" + strings[i]);
					if ("[图片]".equals(strings[i])) {
						mContentList.add(Surl.get(y) + "☆");
						y++;
					} else {
						mContentList.add(strings[i]);
					}
				}
				insertData();
			}else{
				et_count.setText(Html.fromHtml(getNewContents(content)));
				Logger.e(TAG, "======et_count=====" + et_count.getText().toString());
			}
			Logger.e(TAG, "======et_count.getText().toString()=====" + et_count.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把图片拼成img标签并以ImageSpan显示，宽度不小于200时缩放到200
	 * 
	 * @param bitmap
	 * @return
	 */
	private SpannableString getBitmapMime(Bitmap bitmap, String pathName) {
		// 拼装成android识别的img标签,ev_content部分是EditText的内容.
		String tag = "<img src=\"" + pathName + "\" /> ";
		// The span covers the whole tag text, so getText().toString() still returns the img tag
		// with the local path. That is what uploadPictures later finds and uploads.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Any bitmap 200 px wide or wider is scaled to exactly 200 px wide, keeping its aspect
		// ratio. For example, 800×600 uses a scale of 0.25 and gives 200×150. Narrower bitmaps
		// keep their size.
		if (width >= 200) {
			float wscale = 200 / (float) width;
			Matrix matrix = new Matrix();
			matrix.setScale(wscale, wscale);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
					true);
		}
		SpannableString ss = new SpannableString(tag);
		ImageSpan span = new ImageSpan(this, bitmap);
		ss.setSpan(span, 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * 通过uri获取到图片的bitmap对象
	 * 
	 * @param uri
	 * @return
	 */
	private Bitmap getOriginalBitmap(Uri uri) {
		// Returns null when the URI is null or the MediaStore read throws; the error is only
		// logged.
		if (uri == null) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(
					this.getContentResolver(), uri);
		} catch (Exception e) {
			Log.e(TAG, "Media.getBitmap failed", e);
		}
		return bitmap;

	}

	/**
	 * 把图片以span的形式添加到EditText中去
	 * 
	 * @param ss
	 */
	private void insertIntoEditText(SpannableString ss) {
		// The span is inserted at the cursor. After setText, the cursor is moved past the inserted
		// tag so typing continues after the image.
		Editable et = et_count.getText();
		int start = et_count.getSelectionStart();
		et.insert(start, ss);
		et_count.setText(et);

		et_count.setSelection(start + ss.length());
	}

	public void getImage() {
		// The reply comes back to onActivityResult with request code PICK_PIC.
		Intent in = new Intent(Intent.ACTION_PICK);
		in.setType("image/*");
		// 需要指定类型,否则所有用android.intent.action.PICK的activity都会被打开,这样就不能进入android图库
		startActivityForResult(in, PICK_PIC);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = null;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_PIC:
				String path = null;
				if (data == null) {
					Toast.makeText(ReleasePostActivity.this, "请重新选择",
							Toast.LENGTH_SHORT).show();
					return;
				}
				uri = data.getData();
				// A URI with an authority is resolved through its DATA column to a file path, and
				// otherwise the URI path is used as is. That path serves both for the EXIF
				// rotation and as the img src that uploadPictures later uploads. The cursor is
				// closed on every path out.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					if (null == cursor) {
						Toast.makeText(ReleasePostActivity.this, "图片没找到",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!cursor.moveToFirst()) {
						cursor.close();
						Toast.makeText(ReleasePostActivity.this, "图片没找到",
								Toast.LENGTH_SHORT).show();
						return;
					}
					path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
				} else {
					path = uri.getPath();
				}
				Bitmap bm = getOriginalBitmap(uri);

				// 读取图片的旋转角度
				int degree = ImageUtil.readPictureDegree(path);
				// 把图片旋转为正的方向
				bm = ImageUtil.rotaingImageView(degree, bm);

				// 生成显示图片的span
				SpannableString ss = getBitmapMime(bm, path);
				// EditText 的insert()是在光标处插入内容,所以直接插入.
				insertIntoEditText(ss);
				break;
			}
		}
	}

	/**
	 * Places the image on its own line at index. For example, with "AB" and index 1, the first
	 * "\n" gives "A\nB", the tag goes in at 1, and the second "\n" at 1 gives "A\n" + tag + "\nB".
	 * Scaling follows the same 200 px rule as getBitmapMime.
	 */
	private SpannableString insertBitmap(String src, Bitmap bit, Editable et,
			int index) {

		// 添加换行
		SpannableString spannableString1 = new SpannableString("\n");
		et.insert(index, spannableString1);

		String tag = "<img src=\"" + src + "\" /> ";

		SpannableString ss = new SpannableString(tag);
		int width = bit.getWidth();
		int height = bit.getHeight();
		if (width >= 200) {
			float wscale = 200 / (float) width;
			Matrix matrix = new Matrix();
			matrix.setScale(wscale, wscale);
			bit = Bitmap.createBitmap(bit, 0, 0, width, height, matrix, true);
		}
		ImageSpan span = new ImageSpan(this, bit);
		ss.setSpan(span, 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (index < 0 || index >= et.length()) {
			et.append(ss);
		} else {
			et.insert(index, ss);
		}
		et.insert(index, spannableString1);

		return ss;
	}

	/**
	 * Uploads one file and returns only after the response is parsed. On status 1, msg holds the
	 * server address, and every occurrence of the local path in content is replaced with it. Any
	 * other status, or any exception, returns false; an exception also shows a toast.
	 */
	public boolean uploadPicture(String path) {
		boolean bool = false;

		File filenurl;
		System.out.println("===filenurl内容====" + path);
		filenurl = new File(path);
		/*--------------------------上传图片到服务器--------------------------------*/
		try {
			String result = HttpUtil.postRequestWithFile1(
					IndividualUrlPath.SAVEPOSTIMAGE, "image", filenurl);

			JSONObject obj = new JSONObject(result);
			Integer status = (Integer) obj.get("status");
			String msg = (String) obj.get("msg");
			if (status == 1) {
				content = content.replace(path, msg);
				System.out.println("===EditText内容====" + content);
				bool = true;
			} else {
				bool = false;
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "帖子上传失败请重新提交",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		return bool;
	}

	/**
	 * Finds every img tag in content and takes its src. Images with a web address, including the
	 * site and emoticon ones, are left as they are. Every other src is treated as a local file and uploaded
	 * in turn. The first failed upload returns false, and any later images are not uploaded.
	 */
	private boolean uploadPictures() {
		boolean bool = false;
		// The outer pattern finds an img tag. Because `.*` is greedy, one match can run across
		// several tags on the same line. The inner loop calls find repeatedly, so every src inside
		// such a match is still visited.
		String regex = "<img.*src\\s*=\\s*(.*?)[^>]*?>";

		Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

		System.out.println("===EditText内容====" + content);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String s = m.group();

			// Takes the src value up to a quote, '>' or whitespace. For example, <img
			// src="/sdcard/a.jpg" /> captures /sdcard/a.jpg.
			String srcText = "src\\s*=\\s*\"?(.*?)(\"|>|\\s+)";
			Pattern pattern = Pattern.compile(srcText);

			Matcher matcher = pattern.matcher(s);
			while (matcher.find()) {
				System.out.println("===1111EditText内容====" + matcher.group(1));
				// 网络图片（含站点图片和表情图片）不需要上传，其余的本地图片逐个上传
				if (matcher.group(1).contains("http://www.edu-site.example")
						|| matcher.group(1).contains("http://img.baidu.com/hi")
						|| matcher.group(1).startsWith("http://")
						|| matcher.group(1).startsWith("https://")) {
				} else {
					if (uploadPicture(matcher.group(1)) != true) {
						Toast.makeText(getApplicationContext(), "帖子上传失败请重新提交", Toast.LENGTH_SHORT).show();
						return bool;
					}
				}
			}

		}
		bool = true;

		return bool;

	}

	private Editable getEditableText() {
		return null;
	}

	/**
	 * 处理img标签的src属性
	 * 
	 * @param text
	 *            HTML格式的内容
	 * @return 处理后的HTML
	 */
	public static String getNewContentImg(String text) {
		// Jsoup.parse wraps the text in html, head and body elements, so the string returned is a
		// whole document, not just the fragment.
		Document doc = Jsoup.parse(text);
		Elements elements = doc.getElementsByTag("img");

		for (Element element : elements) {
			// Emoticon images are left alone. For site images, the site address is removed, which
			// leaves a relative path for the server.
			if (!element.attr("src").contains(
							"http://img.baidu.com/hi/")) {

				if (element.attr("src").contains("http://www.edu-site.example")) {
					element.attr("src", element.attr("src").replaceAll(
							"http://www.edu-site.example", ""));
				}
			}
		}
		return doc.toString();
	}

	
	public static String getNewContents(String text) {
		Document doc = Jsoup.parse(text);
		// 相对路径的图片补全站点地址，所有图片地址放到Surl图片集合里面去
		Elements elements = doc.getElementsByTag("img");

		for (Element element : elements) {
			if (!element.attr("src").contains("http://") && !element.attr("src").contains("https://")) {
				if (!element.attr("src").contains("http://img.baidu.com/hi/")) {
					element.attr("src", "http://www.edu-site.example"
							+ element.attr("src"));
				}
			} else {
				Logger.e(TAG, "======element.attr=====" + element.attr("src"));
			}
		
			Surl.add(element.attr("src"));

		}
		return doc.toString();
	}

	// 数据更新
	private void insertData() {
		// Text pieces are inserted at once at the cursor, or appended when the cursor is out of
		// range. Each image piece starts an async load, keeping the current cursor position and
		// Editable. insertBitmap runs when the bitmap arrives and places it at that saved index.
		if (mContentList.size() > 0) {

			for (String str : mContentList) {
				if (str.indexOf("☆") != -1) {
					str = str.replaceAll("☆", "");
					Logger.e(TAG, "======str=====" + et_count.getText().toString());
					Editable editable = et_count.getEditableText();
					int index = et_count.getSelectionStart();
					// The marker is removed first, so the plain URL is the key. ImageLoader passes
					// the same URI back to onLoadingComplete, and the callback looks its data up
					// under that key.
					indexs.put(str, index);
					edits.put(str, editable);
					ImageLoader.getInstance().loadImage(str,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									insertBitmap(
											imageUri,
											loadedImage,
											edits.get(imageUri),
											indexs.get(imageUri));
									Logger.e(TAG, "======et_count.getText().toString()=====" + et_count.getText().toString());
								}
							});
				} else {
					SpannableString ss = new SpannableString(str);
					int index = et_count.getSelectionStart(); // 获取光标所在位置
					Editable edit = et_count.getEditableText();

					if (index < 0 || index >= edit.length()) {
						edit.append(Html.fromHtml(str));
					} else {
						edit.insert(index, Html.fromHtml(str)); // 光标所在位置插入文字
					}
				}
			}
		}
	}

}
