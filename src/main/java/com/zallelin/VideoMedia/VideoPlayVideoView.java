package com.zallelin.VideoMedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.zallelin.R;

/**
 * 视频播放控件，基于 android.widget.VideoView。
 * Adds long seeking, release(boolean) and getMyPlayState(), which gives the string id of the last
 * playback error (0 while there is none). A video set with setVideoPath plays as soon as it is ready.
 */
public class VideoPlayVideoView extends VideoView {

	private static final String TAG = "VideoPlayVideoView";
	private int myPlayState = 0;

	public VideoPlayVideoView(Context context) {
		super(context);
		init();
	}

	public VideoPlayVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoPlayVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Records the error; returning false lets VideoView show its own error dialog.
		setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
					myPlayState = R.string.VideoView_error_text_invalid_progressive_playback;
				} else {
					myPlayState = R.string.VideoView_error_text_unknown;
				}
				return false;
			}
		});
	}

	@Override
	public void setVideoPath(String path) {
		myPlayState = 0;
		super.setVideoPath(path);
		start();
	}

	/**
	 * 跳到 msec 毫秒处；负数按 0 处理
	 */
	public void seekTo(long msec) {
		super.seekTo((int) Math.max(0, Math.min(Integer.MAX_VALUE, msec)));
	}

	/**
	 * 释放播放器：clearTargetState 为 true 时停止播放，否则只挂起，resume() 可恢复
	 */
	public void release(boolean clearTargetState) {
		if (clearTargetState) {
			stopPlayback();
		} else {
			suspend();
		}
	}

	/**
	 * R.string.VideoView_error_text_unknown or _invalid_progressive_playback after an error,
	 * otherwise 0.
	 */
	public int getMyPlayState() {
		return myPlayState;
	}
}
