/*
 * Shows a fading splash image for three seconds, then opens the guide on the first launch and the
 * function home page on later launches, and finishes itself. initView reads the first-launch flag
 * from this activity's preferences before initRunnable schedules the switch. The handler then
 * starts the next activity on the main thread.
 */
package com.zallelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zallelin.Menu.FunctionHomePageActivity;

/** 这是主界面引导类
 *
 */
public class MainActivity extends Activity { 
	
	private SharedPreferences sp;
	private ImageView iv_welcome;
	private Animation alphaAnimation=null;
	private boolean isFrist;
	private static final String IS_FISRT = "isFirst";
	private Intent intent;
	
	private static final int Guide = 100; // 引导页面的Handler消息 
	private static final int Home = 101; // 主页面的Handler消息 
	
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Guide: //引导页面 
				startActivity(new Intent(MainActivity.this,GuidePageActivity.class));
				break;
			case Home: //主页面 
				startActivity(new Intent(MainActivity.this,FunctionHomePageActivity.class));
				break;
			}
		}

	};
	
	/** 开始进行延时处理 */
	private void initRunnable() {
		// Runs after 3000 ms. If the activity is already finishing, for example after Back was
		// pressed, nothing is started.
		iv_welcome.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(MainActivity.this.isFinishing()){
					return;
				}
				if(isFrist){
					// Writes false before showing the guide, so later launches go straight to the
					// home page; commit saves synchronously.
					sp.edit().putBoolean(IS_FISRT, false).commit();
					/*跳转至引导界面*/
					handler.sendEmptyMessage(Guide);
				}else{
					handler.sendEmptyMessage(Home);
				}
				// Finishing keeps the splash off the back stack behind the next screen.
				MainActivity.this.finish();//关闭该界面
			}
		}, 3000);
	}
	
	/** 这是一个初始化视图的方法 */
	private void initView() {
		iv_welcome = (ImageView)findViewById(R.id.iv_welcome);
		iv_welcome.setBackgroundResource(R.drawable.bg_transit);
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha);
        alphaAnimation.setFillEnabled(true);
        // These fill settings keep the animation's end state after it finishes.
        alphaAnimation.setFillAfter(true);
        iv_welcome.setAnimation(alphaAnimation);//渐变动画
        // getPreferences is private to this activity, so the first-launch flag lives apart from
        // the app's other preference files.
        sp = getPreferences(Context.MODE_PRIVATE);//获取share对象
        isFrist = sp.getBoolean(IS_FISRT, true);//第一为true
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_main);
		initView();
		initRunnable();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
