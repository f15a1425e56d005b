/*
 * Shows the resource list for the e-code held by ScanMeanDailActivity and lets the user open,
 * bookmark or annotate each entry. Every server call goes through HomeImplement.search with this
 * fragment's handler and a message code, and handleMessage sends each reply to a parser chosen by
 * that code. When the view is created, the stored tel_code is checked against the server; a
 * matching or empty code triggers DownloadData, whose reply rebuilds eListcode and the adapter.
 * Tapping a row opens a web page, a video player or an outside viewer, depending on its "type".
 * The note popup relies on enoteId, which Note sets and the save click sends back.
 */
package com.zallelin.Home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zallelin.R;
import com.zallelin.VideoMedia.ECodeMediaPlayPage;
import com.zallelin.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanDailTwoFragment extends Fragment implements OnClickListener{
	
     private ListView mu1;
	 private HomeImplement homeImp;
	 private Handler handler;
	 private static final String TAG = "ScanDailTwoFragment";
	 /**
	  * Message codes tag each request so handleMessage can tell replies apart; MSG_eCodeCollect
	  * and MSG_geteCodeNote both end in updateUserInfoResult.
	  */
	 private static final int MSG_eCodeIndex = 8;
	 private static final int MSG_eCodeCollect = 9;
	 private static final int MSG_eCodeNote = 10;
	 private static final int MSG_geteCodeNote = 11;
	 private static final int MSG_eCodeResource2 = 12;
	 private static final int MSG_eCodeResource3 = 13;
	 private static final int TEL_CODE = 205;
	 /**
	  * Rows parsed from the "resource" array, each a map with entity_id, title, type, is_note and
	  * is_collect; indexed by list position in both the row click and the adapter callback.
	  */
	 private ArrayList<Map<String, String>> eListcode;
	 private PopupWindow sharePopupWindow;
	 private EditText et_beizhu;
	 private Button bt_comment;
	 private ImageView iv_close;
	 /**
	  * Entity id of the note last opened through Note; the save click in onClick sends it, so it
	  * must still match the popup being shown.
	  */
	 private String enoteId;
	 /**
	  * Read from the "login" preferences in initViews; an empty string means no logged-in user,
	  * which Collection and Note test before sending anything.
	  */
	 private static String userId;
	 private String homeUrls;
	 private String tel_code;
	 private String eCode,e_url,e_title,e_book_id;
	 private SharedPreferences sp;
	 private String catalog_name;

	 private JSONObject object;
	
	 private ScanDailAdapter scanDailAdapter;
	 
	/**
	 * Adapter callback for the note and collection icons; the row index comes from the view's tag
	 * stored under the icon's own id, not from the position argument.
	 */
	private ScanDailAdapter.MyClickListener mListener =new ScanDailAdapter.MyClickListener() {
		
		
		@Override
		public void myOnClick(int position, View v) {
            switch (v.getId()) {
			case R.id.iv_note://笔记
				int noteId = (Integer) v.getTag(R.id.iv_note);
				Note(eListcode.get(noteId).get("entity_id"));
				break;
			case R.id.iv_collection://收藏
				int cellId = (Integer) v.getTag(R.id.iv_collection);
				Collection(eListcode.get(cellId).get("entity_id"));
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the container to the fragment machinery.
		View view = inflater.inflate(R.layout.scandailtwo_fragment,container, false);
		initViews(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the list and its note and collect flags are fetched again after
		// returning from an opened page; this can overlap with the reload that a matching TEL_CODE
		// reply triggers.
		DownloadData();
	}

	private void initHandler() {
		// Created on the thread running onCreateView, so replies posted to this handler are
		// processed on the UI thread and may touch views directly.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_eCodeIndex:
					if (msg.obj != null) {
						try {
							// A reply that is not valid JSON is only logged, and the list on
							// screen stays as it was.
							object = new JSONObject((String) msg.obj);
							Logger.e("ScanDailTwoFragment","===========object.length()============"+object.length());
							readbooklist(object);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case MSG_eCodeCollect:
					updateUserInfoResult((String) msg.obj);
					break;
				case MSG_eCodeNote:// 获取笔记
					ecodeNote((String) msg.obj);
					break;
				case MSG_geteCodeNote:
					updateUserInfoResult((String) msg.obj);
					break;
				case MSG_eCodeResource2:// 获取视频文件
					downloadVieoResult((String) msg.obj);
					break;
				case MSG_eCodeResource3:// 获取下载路径
					downloadResult((String) msg.obj);
					break;
				// Null replies for the login check are ignored, so no list load or logout
				// broadcast follows from them.
				case TEL_CODE:// 防止重复登录
					if (msg.obj != null) {
						telCode((String) msg.obj);

					}
					break;
				}
			}

		};
	}

	private void initViews(View view){
	// The same "login" preference file supplies both user_id here and tel_code below.
	sp = getActivity().getSharedPreferences("login", Activity.MODE_PRIVATE);
	userId = sp.getString("user_id", "");
	mu1 = (ListView) view.findViewById(R.id.mu1);
	
	mu1.setOnItemClickListener(new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			// Types "0" and "1" both open UrlWebActivity with identical extras; "2" requests a
			// video id (answer in MSG_eCodeResource2) and "3" a file URL (MSG_eCodeResource3); any
			// other value does nothing.
			String url_type = eListcode.get(position).get("type");
			Logger.e("ScanDailTwoFragment","===========木============"+url_type);
			if(url_type.equals("0")){
				Intent intent = new Intent(getActivity(),UrlWebActivity.class);
				intent.putExtra("title", eListcode.get(position).get("title"));
				intent.putExtra("entity_id", eListcode.get(position).get("entity_id"));
				intent.putExtra("is_note", eListcode.get(position).get("is_note"));
				intent.putExtra("is_collect", eListcode.get(position).get("is_collect"));
				startActivity(intent);
			}
			else if(url_type.equals("1")){
				Logger.e("ScanDailTwoFragment","===========木====11111111111111=========");
				Intent intent = new Intent(getActivity(),UrlWebActivity.class);
				intent.putExtra("title", eListcode.get(position).get("title"));
				intent.putExtra("entity_id", eListcode.get(position).get("entity_id"));
				intent.putExtra("is_note", eListcode.get(position).get("is_note"));
				intent.putExtra("is_collect", eListcode.get(position).get("is_collect"));
				startActivity(intent);
			}
			else if(url_type.equals("2")){
				Logger.e("ScanDailTwoFragment","===========木==222222222222===========");
	            // Kept in a field because the player is started later from downloadVieoResult,
	            // which has no access to the tapped row.
	            catalog_name = eListcode.get(position).get("title");
				homeImp = new HomeImplement();
				Map<String, String> param = new HashMap<String, String>();
				param.put("id", eListcode.get(position).get("entity_id"));
				homeImp.search(getActivity(), handler, HomeUrlPath.URL_eCodeResource, param, MSG_eCodeResource2);
			}
			else if(url_type.equals("3")){
				Logger.e("ScanDailTwoFragment","===========木===3333333333333==========");
				homeImp = new HomeImplement();
				Map<String, String> param = new HashMap<String, String>();
				param.put("id", eListcode.get(position).get("entity_id"));
				homeImp.search(getActivity(), handler, HomeUrlPath.URL_eCodeResource, param, MSG_eCodeResource3);
			}
		}
	});
	// The handler has to exist before the first search below, and before onResume calls
	// DownloadData, because both pass it to HomeImplement.
	initHandler();
	tel_code = sp.getString("tel_code", "");
	homeImp = new HomeImplement();
	String url =HomeUrlPath.GETMOBILEIMEI; 
	HashMap<String,String> param = new HashMap<String, String>();
	param.put("user_id", userId);
	// The reply lands in telCode, which decides between loading the list and signalling that the
	// account was used elsewhere.
	homeImp.search(getActivity(), handler, url,param,TEL_CODE); 
	}
	
  //解析资源列表
  private void readbooklist(JSONObject object){
	  try {
		if(object!= null){
			// The reply replaces the whole list rather than merging into it.
			eListcode = new ArrayList<Map<String, String>>();
			JSONArray jsonArray =object.getJSONArray("resource");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject obj =(JSONObject)jsonArray.get(i);
				Map<String, String> map= new HashMap<String, String>();
			    // getString throws JSONException when any of the five keys is missing, which ends
			    // the loop and skips setting a new adapter.
			    map.put("entity_id", obj.getString("entity_id"));
			    map.put("title", obj.getString("title"));
			    map.put("type", obj.getString("type"));
			    map.put("is_note", obj.getString("is_note"));
			    map.put("is_collect", obj.getString("is_collect"));
			    
			    
				eListcode.add(map);
			}
			// A fresh adapter per reply is given mListener so icon clicks reach Note and
			// Collection.
			scanDailAdapter = new ScanDailAdapter(getActivity(), eListcode,mListener);
			mu1.setAdapter(scanDailAdapter);
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}		
  }
	
  
  
  
  //获取数据
  private void DownloadData(){
	Logger.e(TAG, "===========ScanMeanDailActivity.geteCode()============="+ScanMeanDailActivity.geteCode());
  homeImp = new HomeImplement();			
  HashMap<String, String> param = new HashMap<String, String>();
  // The e-code is read from the hosting activity's static field at call time; type is always "1"
  // and user_id may be empty for a guest.
  param.put("ecode", ScanMeanDailActivity.geteCode());
  param.put("type", "1");
  param.put("user_id", userId);
  homeImp.search(getActivity(), handler, HomeUrlPath.URL_eCodeSpecialResource, param, MSG_eCodeIndex);
  }
  
  //检查账号是否已在其它终端登录
  private void telCode(String obj){
		try {
			Logger.e("ScanDailTwoFragment","===========object============"+obj);
			JSONObject tobject = new JSONObject(obj);
			String code = (String) tobject.get("code");
			// Example: the stored code is "x" and the server answers "x" or "", so the list loads;
			// any other answer sends the "com.telcodeFragment" broadcast and shows the re-login
			// toast instead.
			if(code.equals(tel_code)|| code.equals("")){
				  DownloadData();
			}else{
				Intent intent = new Intent();
				intent.setAction("com.telcodeFragment");
				// A detached fragment has no activity to broadcast from, so the method returns
				// without the broadcast or the toast.
				if (getActivity() == null) {
					return;
				}
				getActivity().sendBroadcast(intent);

				Toast.makeText(getActivity(), "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		
	}
  	
  //	下载视频
  	void downloadVieoResult(String obj) {
  		try {
  			JSONObject object = new JSONObject(obj);
  			Integer status = (Integer) object.get("status");
  			// Status 1 opens the player with the returned video_id and the title saved at tap
  			// time; any other status shows the server's "error" text.
  			if (status == 1) {

			String vieo_id = (String) object.get("video_id");
			Intent intent = new Intent(getActivity(),ECodeMediaPlayPage.class);
			intent.putExtra("video_id", vieo_id);
			intent.putExtra("catalog_name", catalog_name);
			getActivity().startActivity(intent);

		} else {

			String msg = (String) object.get("error");
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

		}

	} catch (JSONException e) {
		e.printStackTrace();
	}

}
	//获取文件路径
	void downloadResult(String obj) {
		try {
			JSONObject object = new JSONObject(obj);
			Integer status = (Integer) object.get("status");
			// "url" is read before status is checked, so a reply without it throws and is dropped
			// even when status is not 1; non-1 statuses otherwise do nothing.
			String pdf_url = (String) object.get("url");
			if (status == 1) 
			{
				Intent intent = new Intent();        
				// A plain VIEW intent with the parsed URI leaves the choice of app to the system.
				intent.setAction("android.intent.action.VIEW");    
				Uri content_url = Uri.parse(pdf_url);   
				intent.setData(content_url);  
				startActivity(intent);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			onSharePressBack() ;
			break;
		case R.id.bt_comment://评论
			// Saving posts to the same URL_eCodeNote as Note, adding content and using
			// MSG_geteCodeNote so the reply goes to updateUserInfoResult.
			String comment = et_beizhu.getText().toString();
			Log.e("toa", "---"+comment);
			Map<String, String> params = new HashMap<String, String>();
			params.put("id",enoteId);
			params.put("user_id",userId);
			params.put("content",comment);
			homeImp.search(getActivity(), handler,HomeUrlPath.URL_eCodeNote, params, MSG_geteCodeNote);
			// The popup closes right after sending, without waiting for the server's answer.
			onSharePressBack() ;
			break;
		default:
			break;
		}
	}
	
	//	收藏
	 public void Collection(String ecoode) {
			// homeImp is the instance last assigned in initViews, DownloadData or a row click;
			// guests get a toast and no request.
			if(!"".equals(userId)){
				Map<String, String> param = new HashMap<String, String>();
				param.put("id", ecoode);
				param.put("user_id", userId);
				homeImp.search(getActivity(), handler, HomeUrlPath.URL_eCodeCollect, param, MSG_eCodeCollect);
			}
			else{
				Toast.makeText(getActivity(), "登录后才能收藏", Toast.LENGTH_SHORT).show();
			}

	    }
		//获取笔记
		public void Note(String ecode_id) {
			if(!"".equals(userId)){
			Logger.e("ScanDailTwoFragment","===========id============"+ecode_id);
			// Stored before the request so a later save targets the same entity.
			this.enoteId = ecode_id;
			Map<String, String> param = new HashMap<String, String>();
			param.put("id", ecode_id);
			param.put("user_id", userId);
			homeImp.search(getActivity(), handler, HomeUrlPath.URL_eCodeNote, param,	MSG_eCodeNote);
			}
			else{
				Toast.makeText(getActivity(), "登录后才能编辑", Toast.LENGTH_SHORT).show();
			}

		}
		void ecodeNote(String obj) {
			try {
				JSONObject object = new JSONObject(obj);
				Integer status = (Integer) object.get("status");
				// "msg" carries the existing note text; the popup opens only when status is 1.
				String e_beizhu = (String) object.get("msg");
				if (status == 1) {
					notePopupWindow(e_beizhu);	
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		//笔记弹框
		private void notePopupWindow(String e_beizhu){  
			// The popup view is built fresh on each call and the field references are rebound to
			// it, so onClick always reads the newest EditText.
			View popupWindow = LayoutInflater.from(getActivity()).inflate(R.layout.ecodenote_popo, null);  
			iv_close = (ImageView) popupWindow.findViewById(R.id.iv_close);
			et_beizhu= (EditText) popupWindow.findViewById(R.id.et_beizhu);
			et_beizhu.setInputType(InputType.TYPE_CLASS_TEXT);
			// This call replaces the input type set just above, leaving multi-line text input.
			et_beizhu.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			et_beizhu.setGravity(Gravity.TOP);
			et_beizhu.setSingleLine(false);
			et_beizhu.setHorizontallyScrolling(false);
			bt_comment = (Button) popupWindow.findViewById(R.id.bt_comment);
			iv_close.setOnClickListener(this);
			bt_comment.setOnClickListener(this);
			// An empty saved note leaves the field blank for new input.
			if(!"".equals(e_beizhu)){
				et_beizhu.setText(e_beizhu);
			}
	        sharePopupWindow= new PopupWindow(popupWindow, LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);  
	        sharePopupWindow.setOutsideTouchable(true);  
	        sharePopupWindow.setFocusable(true);
	        // A background drawable combined with outside-touchable lets touches outside and the
	        // back key dismiss the popup on older platform versions.
	        sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());  
	        if (!sharePopupWindow.isShowing()) 
	        {  
	        	sharePopupWindow.showAtLocation(mu1, Gravity.CENTER, 0, 0);  
			} 
			
		}
		/**
		 * Returns true only when a visible popup was dismissed.
		 */
		public boolean onSharePressBack() {
			boolean handled = false;
			if (sharePopupWindow != null&& sharePopupWindow.isShowing()) {
				sharePopupWindow.dismiss();
				handled = true;
			}
			return handled;
		}
		void updateUserInfoResult(String obj) {
			try {
				JSONObject object = new JSONObject(obj);
				Integer status = (Integer) object.get("status");
				String collect_id = (String) object.get("msg");
				// Success reloads the list so the is_note and is_collect flags update; the "msg"
				// text is toasted whether the call succeeded or not.
				if (status == 1) {
					DownloadData();

				}
				Toast.makeText(getActivity(), collect_id, Toast.LENGTH_SHORT).show();

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	
}
