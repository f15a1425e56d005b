/*
 * Plays a local video file whose path and title come from the launching intent's extras. onCreate
 * must call initViews before initVideoMeida, because the second step uses the video view found by
 * the first. When the path is null or empty, a toast is shown and no controller is attached.
 */
package com.zallelin.VideoMedia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zallelin.Individual.DownloadFileBean;
import com.zallelin.R;

import java.util.Map;

/**
 * 本地视频播放页面
 */
public class VideoMediaPlayPageLocal extends FragmentActivity {
    private static final String TAG = "VideoMediaPlayPage";
    private VideoPlayVideoViewLocal mVideoView;

    private String videoPath = "";
    private String courseName = "";
    private Map<String, DownloadFileBean> fileMap;

    private void initData(Bundle savedInstanceState) {
        // If there are no extras, videoPath stays "", which leads to the toast in initVideoMeida.
        if (this.getIntent().getExtras() != null) {
            videoPath = this.getIntent().getExtras().getString("videoPath");
            courseName = this.getIntent().getExtras().getString("courseName");
        }
    }

    private void initVideoMeida() {
        if (videoPath == null || "".equals(videoPath)) {
            Toast.makeText(this, "视频播放路径不正确", Toast.LENGTH_LONG).show();
        } else {
            mVideoView.setVideoPath(videoPath);
            // The controller shows courseName as its title and anchors to the video view, then the
            // video view takes focus.
            VideoPlayMediaControllerLocal mediaController = new VideoPlayMediaControllerLocal(
                    this, mVideoView);
            mediaController.setFileName(courseName);
            mediaController.setAnchorView(mVideoView);
            mVideoView.setMediaController(mediaController);
            mVideoView.requestFocus();
        }
    }

    private void initViews() {
        mVideoView = (VideoPlayVideoViewLocal) this.findViewById(R.id.surface_view);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_page_view_local);


        initViews();
        initData(savedInstanceState);
        initVideoMeida();
    }
}
