package com.zallelin.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 后台工作线程, holding the handler of the screen that made it
 */
public class MyHandlerThread extends HandlerThread {

	/** 主线程Handler */
	private Handler mMainHandler;

	public MyHandlerThread(String name) {
		super(name);
	}

	public void setmMainHandler(Handler mainHandler) {
		this.mMainHandler = mainHandler;
	}
}
