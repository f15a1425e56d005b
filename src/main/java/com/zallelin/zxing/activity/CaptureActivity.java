package com.zallelin.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import com.zallelin.R;

/**
 * 二维码扫描 (started for a result by ScanCodeActivity and ScanMeanDailActivity2): scans with the
 * camera until a code is read, then returns RESULT_OK with the text in extra "result". Cancel or
 * Back returns RESULT_CANCELED. The camera and decoding are the QR tab's Scanner.
 */
public class CaptureActivity extends Activity {

	private com.zxing.zxingdemoforlm.CaptureActivity.Scanner scanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scancode_zxing_camera);
		SurfaceView previewView = (SurfaceView) findViewById(R.id.preview_view);
		scanner = new com.zxing.zxingdemoforlm.CaptureActivity.Scanner(this, previewView,
				new com.zxing.zxingdemoforlm.CaptureActivity.Scanner.Listener() {
					@Override
					public void onScanned(String text) {
						Intent data = new Intent();
						data.putExtra("result", text);
						setResult(RESULT_OK, data);
						finish();
					}
				});
		View cancel = findViewById(R.id.btn_cancel_scan);
		if (cancel != null) {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		scanner.start();
	}

	@Override
	protected void onPause() {
		scanner.stop();
		super.onPause();
	}
}
