/*
 * Show/hide contract implemented by the category container and by every panel, all with empty
 * bodies.
 */
package com.zallelin.Course;

public interface ViewBaseAction{

	//展示
	public void show();
	
	//隐藏
	public void hide();
}
