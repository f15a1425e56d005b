/*
 * Shows the user's most recently viewed courses in a list that supports pull-to-refresh and
 * load-more. When the view is created it wires up the list and adapter, then asks the server for
 * the account's login code. Only a code matching the stored tel_code, or an empty one, triggers
 * the first page load. Page requests go through IndividualImplement, and the JSON comes back to
 * the handler as message 0 (refresh, which replaces the rows) or 1 (load more, which appends
 * them). The adapter wraps the same items list that the handler changes, so each change is
 * followed by notifyDataSetChanged.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
 * 浏览记录
 * @Package com.zallelin.Individual
 */
public class MyScanFragment extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{

    private View view;
    private LinearLayout ll_no_course;
    private AutoListView hdList;// 显示数据
    /**
     * The adapter holds this same list instance, so it must be changed in place (clear/addAll)
     * rather than reassigned, or the adapter would keep showing the old rows.
     */
    private List<Map<String, String>> items = new ArrayList<Map<String, String>>();// 数据源
    /**
     * Row map of the last clicked item, read by the click listener.
     */
    private Map<String, String> map;
    private MyCollectAdapter adapter;// 显示数据适配器
    private Handler handler;
    private static final String TAG = "MyScanFragment";
    private static final int LOADING = 100;
    private static final int ERROR = 101;
    private static final int SUCC = 102;
    private static final int ALL_COLLECT = 101;
    private HomeImplement homeImp;
    private ProgressDialog dialog;
    private IndividualInterface individualImpl;
    private IndividualInterface individualImplement;
    private static final int TEL_CODE = 205;//验证在其他终端是否有登录
    public static final int OUTLINE_CHOOSE_ITEM = 0x1008;
    private SharedPreferences sp;
    private String userId;
    private String entityId;
    private String title;
    /**
     * One-based page number sent in the request URL; refresh resets it to 1 and load more
     * increments it.
     */
    private int page = 1;
    /**
     * Login code saved in the "login" preferences, compared against the server's code in telCode.
     */
    private String tel_code;
    /** 初始化处理请求结果的Handler */
    private void initProgressDialog(){
        // Created inside onCreateView, so the no-argument Handler binds to the main looper and all
        // list updates below run on the UI thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOADING:
                        dialog = DialogUtil.queryProgrees(getActivity());
                        break;
                    case SUCC:
                        // The dialog is only created by a LOADING message, so this case expects
                        // one to have arrived first.
                        dialog.dismiss();
                        break;
                    case TEL_CODE:
                        // The login-code check runs only when the response body is present.
                        if ((String)msg.obj!=null) {
                            telCode((String)msg.obj);
                        }
                        break;
                    case 0:
                        // Message 0 is a refresh, so the current rows are cleared and replaced;
                        // addItem returns null only for a null body, otherwise a list that may be
                        // empty.
                        List<Map<String, String>> list = addItem((String) msg.obj);
                        hdList.onRefreshComplete();
                        items.clear();
                        if (list != null) {
                            items.addAll(list);
                            hdList.setResultSize(list.size());
                            adapter.notifyDataSetChanged();
                            // Scrolls back to the first row after a refresh.
                            hdList.setSelection(0);
                        } else {
                            // With no body, the list is told zero rows arrived and the flag is
                            // false.
                            hdList.setResultSize(0, false);
                        }
                        break;
                    case 1:
                        // Message 1 is load more, so the new rows are appended after the existing
                        // ones and nothing is cleared.
                        List<Map<String, String>> new_list = addItem((String) msg.obj);
                        hdList.onLoadComplete();
                        if (new_list != null) {
                            items.addAll(new_list);
                            hdList.setResultSize(new_list.size(), true);
                            adapter.notifyDataSetChanged();
                        } else {
                            hdList.setResultSize(0, false);
                        }
                        break;
                    // Dismisses the dialog only if it is showing, then reports zero results to
                    // stop the list's loading state.
                    case ERROR:
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        hdList.setResultSize(0, false);
                        break;
                }
            }
        };
    }

    /** 初始化数据 */
    private void initData() {
        // The first load is treated as a refresh, so page starts at 1.
        loadData(0);
    }
    
    /** 初始化UI，监听事件 */
    private void initViewsAndData() {
        initProgressDialog();
        // Reads the user id from the "login" preferences, giving an empty string when it is
        // absent.
        sp=getActivity().getSharedPreferences("login", Activity.MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        individualImplement = new IndividualImplement();
        ll_no_course = (LinearLayout) view.findViewById(R.id.ll_no_course);
        hdList = (AutoListView) view.findViewById(R.id.listView);
        adapter = new MyCollectAdapter(getActivity(), items);
        hdList.setAdapter(adapter);
        hdList.setOnRefreshListener(this);
        hdList.setOnLoadListener(this);
        hdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // The row map is read back from the list's adapter at the clicked position; its
                // keys are the ones filled in by addItem.
                map = (Map<String, String>) hdList.getAdapter().getItem(position);
                entityId = map.get("entity_id");
                title = map.get("title");
                String type = map.get("type");
                String courseType = map.get("course_type");
                Intent intent = new Intent();
                intent.putExtra("entity_id", entityId);
                intent.putExtra("title", title);
                intent.putExtra("course_type", courseType);
                // Type "0" opens the course system screen and "1" the video player; any other type
                // leaves the intent without a target class.
                if("0".equals(type)){
                    intent.setClass(getActivity(), CourseSystemActivity.class);
                }
                if("1".equals(type)){
                    intent.setClass(getActivity(), VideoMediaPlayPage.class);
                }
                getActivity().startActivity(intent);
            }
        });
        homeImp=new HomeImplement();
        /**账号确认是否能在当前终端登录**/
        tel_code = sp.getString("tel_code", "");
        // The list is not loaded here; the TEL_CODE reply reaches telCode, which starts loading
        // only when the codes match.
        String imeiUrl = HomeUrlPath.GETMOBILEIMEI;
        // This local map holds the request parameters and hides the items field within this
        // method.
        Map<String, String> items = new HashMap<String, String>();
        items.put("user_id", userId);
        homeImp.search(getActivity(),handler, imeiUrl, items, TEL_CODE);
    }

    /**
     * 加载数据
     * 
     * @param what
     *            0-刷新 1-加载更多
     */
    private void loadData(int what) {
        try {
            // Waits 700 ms on the calling thread before building the request.
            Thread.sleep(700);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        handler.obtainMessage().what = what;
        // 0 resets page to 1 and 1 increments it; for example, a refresh followed by two
        // load-mores requests pages 1, 2, then 3. Other values leave page unchanged.
        if (0 == what) {
            page = 1;
        } else if (1 == what) {
            page++;
        }
        getData(what);// 发送请求获取数据
    }
    private void telCode(String object) {
        String code;
        try {
            Logger.e(TAG, "===========object============"+object);
            // The server's "code" field is cast to String.
            code = (String) new JSONObject(object).get("code");
            // A matching code, or an empty one from the server, loads the list; otherwise a
            // "com.telcodeFragment" broadcast and a toast tell the user to log in again.
            if(code.equals(tel_code)||code.equals("")){
                initData();
            }else{
                Intent intent=new Intent();
                intent.setAction("com.telcodeFragment");
                // Stops when the fragment is detached, since both the broadcast and the toast need
                // the activity.
                if (getActivity() == null) {
                    return;
                }
                getActivity().sendBroadcast(intent);
                Toast.makeText(getActivity() ,"您的账号已经在其它终端登录，请重新登录",Toast.LENGTH_LONG).show();
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
    /**
     * 处理返回数据
     * 
     * @param json
     * @return
     */
    public List<Map<String, String>> addItem(String json) {
        // A null body gives null, which the handler treats as no data; a parse failure part-way
        // gives the rows parsed so far.
        if (json == null) {
            return null;
        } else {
            List<Map<String, String>> items = new ArrayList<Map<String, String>>();
            Map<String, String> map;// 每行数据
            try {
                JSONObject object = new JSONObject(json);
                // Expects a top-level "result" array; when it is empty, an empty list is returned.
                JSONArray array = (JSONArray) object.get("result");
                int length;
                if ((array != null) && ((length = array.length()) > 0)) {
                    for (int i = 0; i < length; i++) {
                        map = new HashMap<String, String>();
                        JSONObject item = (JSONObject) array.get(i);
                        map.put("entity_id", item.getString("entity_id"));
                        // course_name is stored under "title", the key the click listener passes
                        // on.
                        map.put("title", item.getString("course_name"));// 标题
                        map.put("type", item.getString("type"));// 类别
                        // The integer course_type is turned into text, for example 2 becomes "2".
                        map.put("course_type", item.getInt("course_type")+"");
                        map.put("cover", item.getString("cover"));// 图标
                        map.put("class_hour", item.getString("class_hour"));// 节数
                        items.add(map);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "json数据转换错误");
            }
            return items;
        }
    }
    
    /**
     * 获取网络数据
     */
    public void getData(int signal) {
        // With user id "u1" on page 2 the path ends in "/user_id/u1/type/latest/page/2/rows/10",
        // so each page holds up to 10 rows.
        String new_Http=IndividualUrlPath.MEMBER_COURSE_BY_TYPE_LIST_URL+"/user_id/"+userId+"/type/"+
        "latest"+"/page/"+page+"/rows/"+10;
        individualImpl=new IndividualImplement();
        // signal is passed along as the reply's message code, so a refresh lands in case 0 and a
        // load more in case 1.
        individualImpl.getMemberCourseListByType(getActivity(), handler, new_Http, signal);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must exist before initViewsAndData, which looks up the list inside it.
        view = inflater.inflate(R.layout.my_collect_fragment, container, false);
        initViewsAndData();
        return view;
    }
    
    // 上拉加载
    @Override
    public void onLoad() {
        // Load more: requests the next page and appends it.
        loadData(1);
        
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // Refresh: requests page 1 again and replaces the rows.
        loadData(0);
        
    }

}
