/*
 * Adds nothing to VideoPlayVideoView: each constructor forwards to the matching parent one, so
 * error tracking, auto-start on setVideoPath and clamped long seeking all apply.
 */
package com.zallelin.VideoMedia;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 本地（已下载）视频的播放控件，与 VideoPlayVideoView 相同
 */
public class VideoPlayVideoViewLocal extends VideoPlayVideoView {

	public VideoPlayVideoViewLocal(Context context) {
		super(context);
	}

	public VideoPlayVideoViewLocal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoPlayVideoViewLocal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
