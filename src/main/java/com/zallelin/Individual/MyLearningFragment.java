/*
 * Shows the logged-in user's in-progress ("studying") courses in a list that supports
 * pull-to-refresh and load-more. When the view is created, it reads user_id and tel_code from the
 * "login" preferences, wires up the list, and sends a device check whose reply arrives on the
 * handler as TEL_CODE. Only a matching or empty code leads to the first page load. Every load goes
 * through loadData, which sets page and calls getData to request that page, passing the handler
 * and the flag. The handler's cases 0 and 1 then parse the reply with addItem and either replace
 * or extend items, which the adapter displays. A tapped row opens the course-series or video
 * screen.
 */
package com.zallelin.Individual;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zallelin.Course.CourseSystemActivity;
import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.R;
import com.zallelin.VideoMedia.VideoMediaPlayPage;
import com.zallelin.util.AutoListView;
import com.zallelin.util.DialogUtil;
import com.zallelin.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人学习---学习中 (第二页)
 * 
 */
public class MyLearningFragment extends Fragment implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener{
	private static final String TAG="MyLearningFragment";
	private View view;
	/**
	 * The handler also receives the raw flags 0 (refresh) and 1 (load more) as message codes, so
	 * these constants must not take those values.
	 */
	private static final int LOADING=100,SUCC=102,ERROR=101;//正在加载提示，成功加载，加载错误
	private static final int TEL_CODE=205;//验证是否是本机登录
	
	
	private ProgressDialog dialog;
	private SharedPreferences sp;//保存登录成功之后的userid
	private String userId;//用户id
	private AutoListView hdList;//自定义 listView
	private List<Map<String, String>> items=new ArrayList<Map<String, String>>();//分装 listView 展示的数据信息
	private Map<String, String> map;//存放选中条目数据
	private MyCollectAdapter adapter;//适配器
	private IndividualInterface individualImpl;//借口
	/**
	 * Pages start at 1 and hold 10 rows. A refresh resets page to 1, and load-more increments it
	 * before the request, so the first load-more asks for page 2.
	 */
	private int page=1;//加载(之后每次加载10条数据,page++)
	private HomeImplement homeImp; //判断是否是本机登录
	private String tel_code;
	private String entityId;//条目id
	private String title;//标题
	//加载第一页数据
	private void initData(){
		loadData(0);
	};
	//加载数据
	private void loadData(final int flag) {
		//这里不做异步加载
		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		handler.obtainMessage().what=flag;
		// Any flag other than 0 or 1 leaves page unchanged but still issues a request.
		if (flag == 0)// 下拉刷新
		{
			page = 1;
		} else if (1 == flag)// 加载更多
		{
			page++;
		}
		getData(flag);
	}
	
	/*欲操作的事件*/
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			List<Map<String, String>> hdData = null;
			switch (msg.what) {
			
			// dialog is only assigned in the LOADING case, so SUCC depends on a LOADING message
			// having arrived first.
			case SUCC:
				dialog.dismiss();
				break;
				
			case ERROR:
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				// A zero result size with false tells the list there is nothing more to load.
				hdList.setResultSize(0, false);
				break;
				
			case LOADING:
				dialog = DialogUtil.queryProgrees(getActivity());
				break;
				
			case 0:
				hdData = addItem((String) msg.obj);

				// 刷新完成，清空原数据信息
				hdList.onRefreshComplete();
				// items is cleared before the null check, so a refresh whose reply was null leaves
				// the list empty.
				items.clear();
				if (hdData != null) {
					items.addAll(hdData);
					hdList.setResultSize(hdData.size());
					adapter.notifyDataSetChanged();
					hdList.setSelection(0);// 设置listView主动调用顶部
				}else {
					hdList.setResultSize(0,false);
				}
				break;
				
			// Load-more appends the new page after the existing rows instead of replacing them.
			case 1:
				hdData = addItem((String) msg.obj);
				hdList.onLoadComplete();
				if (hdData != null) {
					items.addAll(hdData);
					hdList.setResultSize(hdData.size(), true);
					adapter.notifyDataSetChanged();
				}else {
					//加载数据失败
					hdList.setResultSize(0,false);
				}
				break;
				
				/**
				 * 验证tel_code是否相等
				 */
			case TEL_CODE:
				 if(msg.obj!=null){
					 telCode((String) msg.obj);
				 }
				break;
			}
		};
	};
	
	private void telCode(String object){
		try {
			Logger.e(TAG, "===========object============"+object);
			String code=(String) new JSONObject(object).get("code");
			//验证是否是本机登录
			if(code.equals(tel_code)||code.equals("")){
				initData();
			}else {
				Intent intent=new Intent();
				intent.setAction("com.telcodeFragment");
				// If the fragment is already detached when the reply arrives, neither the
				// broadcast nor the toast happens.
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
	
	
	
	/*插入 项*/
	public List<Map<String, String>> addItem(String json) {
		
		// null is returned only for null input. On a parse error, the rows built so far are
		// returned; for example, if the third element lacks "cover", two maps come back.
		List<Map<String, String>> ret = null; 
		if(json==null) return null;
		ret=new ArrayList<>();
		String m="json数据转换错误";
		try {
			JSONObject object=new JSONObject(json);
			JSONArray array=(JSONArray) object.get("result");
			if (array==null||array.length()<=0) return ret;
			for (int i = 0; i < array.length(); i++) {
				Map<String, String> map=new HashMap<>();
				JSONObject json2=(JSONObject) array.get(i);
				map.put("entity_id", json2.getString("entity_id"));
				map.put("title", json2.getString("course_name"));
				map.put("type", json2.getString("type"));
				// course_type is read as an int and stored as text, so 2 becomes "2".
				map.put("course_type", json2.getInt("course_type")+"");
				map.put("cover", json2.getString("cover"));
				map.put("class_hour", json2.getString("class_hour"));
				ret.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, m);
		}
		return ret;
	}
	
	  /*加载数据*/
		public void getData(final int flag){
			// For user 42 on page 2, the path ends in "/user_id/42/type/studying/page/2/rows/10".
			String path=IndividualUrlPath.MEMBER_COURSE_BY_TYPE_LIST_URL+"/user_id/"+userId+"/type/"+"studying"
					+"/page/"+page+"/rows/"+10;
			individualImpl=new IndividualImplement();
			individualImpl.getMemberCourseListByType(getActivity(), handler, path, flag);
		}
	
	/*初始化 */
	void  initViewAndData(){
		//初始化数据信息
		sp=getActivity().getSharedPreferences("login", getActivity().MODE_PRIVATE);
		// If nobody is logged in, userId is the empty string, and that empty value is still placed
		// in the request path.
		userId=sp.getString("user_id", "");//保存登录成功之后的用户id(在个人中心 显示)
		
//		个人中心 初始化
		hdList = (AutoListView) view.findViewById(R.id.listView);
		adapter = new MyCollectAdapter(getActivity(), items);
		hdList.setAdapter(adapter);
		hdList.setOnRefreshListener(this);// 自定义刷新
		hdList.setOnLoadListener(this);// 自定义加载更多
		
		hdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				map = (Map<String, String>) hdList.getAdapter().getItem(position);
				// 1.获取选中条目的子ID
				entityId = map.get("entity_id");// 条目 ID
				title=map.get("title");//标题
				String type=map.get("type");//类型参数（0：系列课程 1：单个视频）
				String course_type=map.get("course_type");//系列课程或视频状态
				
				Intent intent=new Intent();
				intent.putExtra("entity_id", entityId);
				intent.putExtra("title", title);
				intent.putExtra("course_type", course_type);
				// A type of "0" opens the series screen and "1" opens the video player; no other
				// value sets a target class.
				if("0".equals(type)){//系列课程
					intent.setClass(getActivity(), CourseSystemActivity.class);
				}
				if("1".equals(type)){//视频
					intent.setClass(getActivity(), VideoMediaPlayPage.class);
				}
				getActivity().startActivity(intent);
				
			}
		});
		
		
		homeImp=new HomeImplement();
		//比较保存的tel_code 和tel_code
		tel_code=sp.getString("tel_code","");
		String url=HomeUrlPath.GETMOBILEIMEI;
		Map<String, String> params=new HashMap<>();
		params.put("user_id", userId);
		// The first page is not loaded here; it is loaded from telCode once this reply confirms
		// the device.
		homeImp.search(getActivity(), handler, url, params, TEL_CODE);
	}
	
	

	//创建视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// view must be assigned before initViewAndData, because that method looks up the list
		// through view.findViewById.
		view=inflater.inflate(R.layout.my_studying_fragment, container,false);
		initViewAndData();
		return view;
	}


	
	@Override
	public void onLoad() {
		loadData(1);
	}
	@Override
	public void onRefresh() {
		loadData(0);
	}
	
}
