/*
 * Passes a null labelLayout, so full screen changes only orientation, window flags and video
 * height.
 */
package com.zallelin.VideoMedia;

import android.content.Context;

/**
 * 本地视频的播放控制条；页面下方没有标签栏，全屏按钮只切换横竖屏
 */
public class VideoPlayMediaControllerLocal extends VideoPlayMediaController {

	public VideoPlayMediaControllerLocal(Context context, VideoPlayVideoViewLocal videoView) {
		super(context, videoView, null);
	}
}
