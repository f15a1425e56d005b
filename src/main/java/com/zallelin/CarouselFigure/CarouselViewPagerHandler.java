/*
 * Holds a Context for a Handler subclass that adds no message handling of its own.
 */
package com.zallelin.CarouselFigure;

import android.content.Context;
import android.os.Handler;

/** 这是一个定时的自定义界面类
 *
 */
public class CarouselViewPagerHandler extends Handler {
	Context context;
	
	public CarouselViewPagerHandler(Context context) {
		this.context = context;
	}
}
