/*
 * Lets a fragment report a chosen id and extras to its activity.
 */
package com.zallelin.util;

import android.os.Bundle;

/**
 * Fragment与所在Activity通信的回调接口
 */
public interface CallBacks {

	void onItemSelected(Integer id, Bundle bundle);
}
