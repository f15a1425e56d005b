/*
 * Hosts three tab fragments in R.id.fl_function and shares the scanned e-code with them through
 * the static geteCode. The code arrives in the "eCode" extra read by initView. Each fragment is
 * created on its first selection, tagged "tab0" to "tab2" and tracked in fragmentList, and every
 * tab switch hides all tracked fragments before showing or adding one. After recreation, fragments
 * still held by the FragmentManager are looked up by tag and put back into fragmentList, so they
 * are hidden and reused instead of added twice. A scan result of the right length restarts the
 * activity with the new code.
 */
package com.zallelin.Home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.R;
import com.zallelin.util.CallBacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanMeanDailActivity extends FragmentActivity implements CallBacks, OnClickListener{

	private static final String TAG = "ScanMeanDailActivity";
	private TextView tv_ml;
	private TextView tv_zxzy;
	private TextView tv_rmzy;
	private LinearLayout ll_ml,ll_zxzy,ll_rmzy;
    private ImageView iv_back,iv_top_sao;
    private List<Fragment> fragmentList;
    private Map<Integer, Fragment> fragmentMap;
    private FragmentManager fragmentManager;
    private ScanDailOneFragment  firstFragment;
    private ScanDailTwoFragment secondFragment;
    private ScanDailThreeFragment thirdFragment;
    private static final int FirstTag= 0;
	private static final int SecondTag= 1;
	private static final int ThirdTag = 2;
	/**
	 * Starts at 5, a value no tab uses, so the first selection of tab 1 or 2 always passes the
	 * swiIndex != index guard.
	 */
	private int swiIndex=5;
	private FragmentTransaction transaction;
	private long playCurrentPosition;
	private Fragment currentFragment = null;
	/**
	 * Static, so it keeps the value from the last instance that received an extra; an intent
	 * without extras leaves the previous code in place.
	 */
	private static String eCode;
	private String title;
	private SharedPreferences sp;
	private String entityId;
	
	public static String geteCode() {
		return eCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_scandail_fragment);
		initView();
		if(savedInstanceState != null){
			// Restored fragments are looked up by the tags used in setTabSelection; a missing tag
			// gives null and is left out of the list.
			firstFragment = (ScanDailOneFragment) fragmentManager.findFragmentByTag("tab0");
			secondFragment = (ScanDailTwoFragment) fragmentManager.findFragmentByTag("tab1");
			thirdFragment = (ScanDailThreeFragment) fragmentManager.findFragmentByTag("tab2");
			for (Fragment f : new Fragment[]{firstFragment, secondFragment, thirdFragment}) {
				if (f != null) {
					fragmentList.add(f);
				}
			}
		}
		// Tab 0 is selected on every create, including after recreation, so the previously visible
		// tab is not restored.
		setTabSelection(0);
		
	}
	private void initView(){
		fragmentMap = new HashMap<Integer, Fragment>();
		fragmentList = new ArrayList<Fragment>();		
		fragmentManager = getSupportFragmentManager();
		iv_back = (ImageView) ScanMeanDailActivity.this.findViewById(R.id.iv_back);
		ll_ml = (LinearLayout) ScanMeanDailActivity.this.findViewById(R.id.ll_ml);
		ll_zxzy = (LinearLayout) ScanMeanDailActivity.this.findViewById(R.id.ll_zxzy);
		ll_rmzy = (LinearLayout) ScanMeanDailActivity.this.findViewById(R.id.ll_rmzy);
        tv_ml = (TextView) ScanMeanDailActivity.this.findViewById(R.id.tv_ml);
        tv_zxzy = (TextView) ScanMeanDailActivity.this.findViewById(R.id.tv_zxzy);
        tv_rmzy = (TextView) ScanMeanDailActivity.this.findViewById(R.id.tv_rmzy);
        iv_top_sao = (ImageView) ScanMeanDailActivity.this.findViewById(R.id.iv_top_sao);
        iv_top_sao.setOnClickListener(this);
        ll_ml.setOnClickListener(this);
        ll_zxzy.setOnClickListener(this);
        ll_rmzy.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        if(ScanMeanDailActivity.this.getIntent().getExtras()!= null){
        	eCode = ScanMeanDailActivity.this.getIntent().getExtras().getString("eCode");	
        }
	}

	public void goBack(View v) {
		finish();
	}
	@Override
	public void onItemSelected(Integer index, Bundle directions) {

	}
	/**
	 * 
	 * 将所有的Fragment都置为隐藏状态
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		 if(fragmentList!= null){
			 for (int i = 0; i <fragmentList.size(); i++) {
				 transaction.hide(fragmentList.get(i));
	    	}
	     }
	}
	
	//点击事件对应选中和没选中的ui状态
	private void setTabSelection(int index) {
		clearSelection(index);
		// Hiding and the show or add for the chosen tab share one transaction, so only one
		// fragment is visible after the commit.
		transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
			case FirstTag:
				// contains is false both before the first creation, when the field is null, and
				// after a recreation that found no "tab0".
				if(!fragmentList.contains(firstFragment)){
					firstFragment = new ScanDailOneFragment();
					fragmentList.add(firstFragment);
					transaction.add(R.id.fl_function, firstFragment, "tab0");
				}
				else{	
					transaction.show(firstFragment);
				}
				// Tab 0 has no repeat guard, so tapping it again commits a hide and show of the
				// same fragment.
				swiIndex=index;
				commitTransactions();	
				break;
			case SecondTag:
				// Reselecting the current tab skips the commit; the begun transaction is simply
				// replaced by the next call.
				if(swiIndex!=index){
					if(!fragmentList.contains(secondFragment)){
						secondFragment = new ScanDailTwoFragment();
						fragmentList.add(secondFragment);
						transaction.add(R.id.fl_function, secondFragment, "tab1");
					}
					else{	
						transaction.show(secondFragment);
					}
					swiIndex=index;
					commitTransactions();
				}
				break;
			case ThirdTag:
				if(swiIndex!=index){
					if(!fragmentList.contains(thirdFragment)){
						thirdFragment = new ScanDailThreeFragment();
						fragmentList.add(thirdFragment);
						transaction.add(R.id.fl_function, thirdFragment, "tab2");
					}
					else{	
						transaction.show(thirdFragment);
					}
					swiIndex=index;
					commitTransactions();
				}
					break;
			default:
			break;
		}
}
	/**
	   * 提交事务
	   * */
	  private void commitTransactions() {
	    // An empty transaction is not committed; clearing the field makes the next switch start
	    // from a fresh transaction.
	    if ((transaction != null) && !transaction.isEmpty()) {
	      transaction.commit();
	      transaction = null;
	    }
	  }
 
	/**
	 * 根据选中项设置各标签的文字颜色。
	 */
	private void clearSelection(int index) {
		// The selected tab's label gets text_label1 and the other two get text_label3; an index
		// outside 0 to 2 changes no color.
		if(index== FirstTag){
			tv_ml.setTextColor(getResources().getColor(R.color.text_label1));
			tv_zxzy.setTextColor(getResources().getColor(R.color.text_label3));
			tv_rmzy.setTextColor(getResources().getColor(R.color.text_label3));
		}
		else if(index== SecondTag){
			tv_ml.setTextColor(getResources().getColor(R.color.text_label3));
			tv_zxzy.setTextColor(getResources().getColor(R.color.text_label1));
			tv_rmzy.setTextColor(getResources().getColor(R.color.text_label3));

		}	
		else if(index== ThirdTag){
			tv_ml.setTextColor(getResources().getColor(R.color.text_label3));
			tv_zxzy.setTextColor(getResources().getColor(R.color.text_label3));
			tv_rmzy.setTextColor(getResources().getColor(R.color.text_label1));	
		}
	}
	//点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_sao:
			openScan();
			break;
		case R.id.ll_ml:
			setTabSelection(0);
			break;
		case R.id.ll_zxzy:
			setTabSelection(1);
			break;
		case R.id.ll_rmzy:
			setTabSelection(2);
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	//关闭当前页面
	private void openScan(){
		finish();
	}
	private boolean getExplain() {
		return true;

	}
	//接收值做相对应的事
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 200 with result 20 carries the scanned text in "recECode".
		case 200://扫描二维码
			if (resultCode == 20) {
				Log.e("&&&&&&&&&&&&&&", "========================================================");			
				if (data != null) {								
					CharSequence recECode = data.getCharSequenceExtra("recECode");
					// A missing extra becomes "null" here, length 4, so it falls through to
					// openScan and the activity closes.
					String csCode = String.valueOf(recECode);
					Log.e("&&&&&&&&&&&&&&","===="+csCode);
					// Only a 24-character code starts a new instance of this activity, which then
					// replaces this one through finish.
					if(csCode.length() == 24){
						Intent intent = new Intent(this, ScanMeanDailActivity.class);
						intent.putExtra("eCode", csCode);
						startActivity(intent);
						finish();
						getExplain();					
					}
					else{
						openScan();
					}
				}
			}
			break;
		}
	}

	//点击物理返回键触发事件（屏蔽系统方返回键）
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the activity and consumes the event; every other key returns false without
		// calling the superclass.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return false; 
	}

}
