/*
 * A media controller for VideoPlayVideoView that replaces the stock bar with its own layout.
 * MediaController calls makeControllerView when the view is built; that method wires the
 * play/pause button, a seek bar scaled to 1000 steps, and the full-screen button. While the bar is
 * showing, mProgressRun refreshes the views once a second; hide stops it, and dragging the seek
 * bar pauses the refresh through mDragging. toggleFullScreen flips orientation, window flags,
 * label visibility and video height together, and uses mVideoHeight to put the height back.
 */
package com.zallelin.VideoMedia;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zallelin.R;

import java.util.Locale;

/**
 * 视频播放控制条，基于 android.widget.MediaController，使用 R.layout.mediacontroller：
 * 播放/暂停、进度条、当前/总时长、文件名和全屏按钮。
 * Full screen turns the page to landscape, hides labelLayout (the labels under the video) and
 * lets the video view fill the screen; a second tap restores it.
 */
public class VideoPlayMediaController extends MediaController {

	private static final String TAG = "VideoPlayMediaController";
	/**
	 * Default auto-hide timeout in milliseconds after each tap.
	 */
	private static final int SHOW_TIME = 3000;
	private Context context;
	private VideoPlayVideoView mVideoView;
	private LinearLayout labelLayout;
	private String mFileName;
	private ImageButton mPauseButton, mFillButton;
	private SeekBar mSeekBar;
	private TextView mCurrentTime, mEndTime, mFileNameView;
	/**
	 * True while the finger is on the seek bar, so the timer does not move the thumb under it.
	 */
	private boolean mDragging = false;
	private boolean mFullScreen = false;
	/** Height of the video view before full screen, restored afterwards. */
	private int mVideoHeight;

	/**
	 * labelLayout may be null, as VideoPlayMediaControllerLocal passes; full screen then skips the
	 * label step.
	 */
	public VideoPlayMediaController(Context context, VideoPlayVideoView videoView, LinearLayout labelLayout) {
		super(context);
		this.context = context;
		this.mVideoView = videoView;
		this.labelLayout = labelLayout;
	}

	/**
	 * 设置控制条上显示的视频名称
	 */
	public void setFileName(String name) {
		// The name is kept so makeControllerView can apply it when the text view is created later;
		// until then only the field changes.
		mFileName = name;
		if (mFileNameView != null) {
			mFileNameView.setText(name == null ? "" : name);
		}
	}

	@Override
	protected View makeControllerView() {
		View root = LayoutInflater.from(context).inflate(R.layout.mediacontroller, null);
		mPauseButton = (ImageButton) root.findViewById(R.id.mediacontroller_play_pause);
		mFillButton = (ImageButton) root.findViewById(R.id.mediacontroller_fill);
		mSeekBar = (SeekBar) root.findViewById(R.id.mediacontroller_seekbar);
		mCurrentTime = (TextView) root.findViewById(R.id.mediacontroller_time_current);
		mEndTime = (TextView) root.findViewById(R.id.mediacontroller_time_total);
		mFileNameView = (TextView) root.findViewById(R.id.mediacontroller_file_name);
		// Applies a name set before the view existed.
		setFileName(mFileName);
		// Progress is in thousandths of the duration: at 30 000 ms of 120 000 ms the bar reads
		// 250.
		mSeekBar.setMax(1000);
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles on the current state, then redraws the icon at once instead of waiting
				// for the next tick.
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
				} else {
					mVideoView.start();
				}
				updateViews();
				show(SHOW_TIME);
			}
		});
		// The layout may lack a fill button, so full screen is wired only when it exists.
		if (mFillButton != null) {
			mFillButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleFullScreen();
					show(SHOW_TIME);
				}
			});
		}
		return root;
	}

	@Override
	public void show(int timeout) {
		// The views are refreshed right after the bar appears, so stale times never show.
		super.show(timeout);
		updateViews();
		// Removing before posting keeps a single refresh chain when show is called repeatedly.
		removeCallbacks(mProgressRun);
		post(mProgressRun);
	}

	@Override
	public void hide() {
		// Stops the refresh before hiding so the runnable does not keep posting.
		removeCallbacks(mProgressRun);
		super.hide();
	}

	// 显示时每秒刷新一次进度
	private Runnable mProgressRun = new Runnable() {
		@Override
		public void run() {
			// While dragging, onProgressChanged writes the time itself, so the tick skips it.
			if (!mDragging) {
				updateViews();
			}
			// Reschedules only while the bar is visible; after a timeout hide, the chain ends.
			if (isShowing()) {
				postDelayed(this, 1000);
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			// A one-hour timeout keeps the bar up for the whole drag; onStopTrackingTouch puts
			// back the 3-second timeout.
			show(3600000); // stays up while dragging
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			// Progress set by updateViews is ignored, so only user drags seek.
			if (!fromUser) {
				return;
			}
			// The long math avoids overflow: for 3 h (10 800 000 ms), ×1000 exceeds int range. For
			// example, 120 000 ms at 250 gives 30 000 ms.
			long newPosition = (long) mVideoView.getDuration() * progress / 1000L;
			mVideoView.seekTo(newPosition);
			if (mCurrentTime != null) {
				mCurrentTime.setText(formatTime(newPosition));
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			show(SHOW_TIME);
		}
	};

	private void updateViews() {
		// show can run before makeControllerView, and then the views are still null.
		if (mPauseButton == null) {
			return; // controller view not made yet
		}
		mPauseButton.setImageResource(mVideoView.isPlaying() ? R.drawable.mediacontroller_pause
				: R.drawable.mediacontroller_play);
		long position = mVideoView.getCurrentPosition();
		long duration = mVideoView.getDuration();
		// An unknown or zero duration leaves the bar where it is rather than dividing by zero.
		if (duration > 0) {
			mSeekBar.setProgress((int) (1000L * position / duration));
		}
		// Buffer percentage 0–100 is scaled to the 0–1000 bar, so 40 % becomes 400.
		mSeekBar.setSecondaryProgress(mVideoView.getBufferPercentage() * 10);
		mCurrentTime.setText(formatTime(position));
		mEndTime.setText(formatTime(duration));
	}

	private void toggleFullScreen() {
		mFullScreen = !mFullScreen;
		// Without an Activity context, only the labels and video height change.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.setRequestedOrientation(mFullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (mFullScreen) {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		if (labelLayout != null) {
			labelLayout.setVisibility(mFullScreen ? View.GONE : View.VISIBLE);
		}
		ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
		if (params != null) {
			if (mFullScreen) {
				// The pre-full-screen height, including WRAP_CONTENT, is saved here and put back
				// on the next toggle.
				mVideoHeight = params.height;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				params.height = mVideoHeight;
			}
			// setLayoutParams is needed for the changed height to trigger a new layout.
			mVideoView.setLayoutParams(params);
		}
	}

	/**
	 * 毫秒转为 mm:ss 或 h:mm:ss；未知时长（负数）显示 00:00
	 */
	private static String formatTime(long msec) {
		// Negative values clamp to 0. For example, 3 725 000 ms gives 3725 s, which is 1 h, 2 min,
		// 5 s.
		long totalSeconds = Math.max(0, msec) / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			// Hours appear only when nonzero, giving "1:02:05"; shorter times are "01:05" for 65
			// 000 ms. Locale.US keeps ASCII digits.
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
