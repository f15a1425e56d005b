/*
 * Lets the user pick where downloads are stored: primary external storage, a card at
 * /storage/sdcard1, or another folder chosen in MyDownloadPathActivity. The choice is kept in the
 * "myset" preferences as download_path, path_type (0, 1 or 2 for those three options) and sd_type,
 * and onCreate uses path_type to mark the current option. getFileDir scans /storage to fill the
 * path and space labels and creates the mingri/download folders. Leaving by the back icon or the
 * back key hands the stored download_path back to the caller with DOWNLOAD_PATH_RESULT_CODE.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.R;

import java.io.File;

/**
 * 下载路径选择：内置SD卡、外置SD卡或其他目录
 */
public class DownloadPathListActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "bb";
	private ImageView iv_back;
	private TextView tv_sd0_path;
	private TextView tv_sd1_path;
	private TextView tv_sd0_size;
	private TextView tv_sd1_size;
	private LinearLayout ll_sd1;
	private ImageView iv_sd0;
	private ImageView iv_sd1;
	private TextView tv_other_path;
	private File path;
	private TextView tv_current_path;
	private SharedPreferences sp;
	private String rootPath = "/storage";
	private String curPath = "/storage";
	/**
	 * Static; stays empty until getFileDir finds a readable /storage/sdcard1, and is then the
	 * app's internal data directory plus /mingri/download.
	 */
	private static String realPath = "";
	public static final int DOWNLOAD_PATH_REQUEST_CODE = 101;
	public static final int DOWNLOAD_PATH_RESULT_CODE = 201;
	private LinearLayout ll_other_path;
	private static int pathType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_download_path);
		tv_sd0_path = (TextView) findViewById(R.id.tv_sd0_path);
		tv_sd1_path = (TextView) findViewById(R.id.tv_sd1_path);
		tv_sd0_size = (TextView) findViewById(R.id.tv_sd0_size);
		tv_sd1_size = (TextView) findViewById(R.id.tv_sd1_size);
		tv_other_path = (TextView) findViewById(R.id.tv_other_path);
		tv_current_path = (TextView) findViewById(R.id.tv_current_path);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_sd0 = (ImageView) findViewById(R.id.iv_sd0);
		iv_sd1 = (ImageView) findViewById(R.id.iv_sd1);
		ll_sd1 = (LinearLayout) findViewById(R.id.ll_sd1);
		ll_other_path = (LinearLayout) findViewById(R.id.ll_other_path);
		iv_sd0.setOnClickListener(this);
		iv_sd1.setOnClickListener(this);
		tv_other_path.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		sp = getSharedPreferences("myset", MODE_PRIVATE);
		pathType = sp.getInt("path_type", 0);
		// ico_download_03 marks the selected option and ico_download_04 an unselected one, the
		// same pairing onClick applies.
		if (pathType == 0) {
			iv_sd0.setImageResource(R.drawable.ico_download_03);
			iv_sd1.setImageResource(R.drawable.ico_download_04);
			tv_current_path.setText("");
		}
		if (pathType == 1) {
			iv_sd0.setImageResource(R.drawable.ico_download_04);
			iv_sd1.setImageResource(R.drawable.ico_download_03);
			tv_current_path.setText("");
		}
		if (pathType == 2) {
			iv_sd0.setImageResource(R.drawable.ico_download_04);
			iv_sd1.setImageResource(R.drawable.ico_download_04);
			// Only the "other" option shows its path here, because the two card rows already show
			// theirs in their own labels.
			tv_current_path.setText(sp.getString("download_path", ""));
		}
		this.getFileDir(rootPath);
	}

	private void getFileDir(String filePath) {
		File root = new File(filePath);
		File[] files = root.listFiles();
		// listFiles returns null for an unreadable or missing directory; the labels then keep
		// their layout defaults.
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isDirectory()) {
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					String sdCardPath = Environment
							.getExternalStorageDirectory().getPath();
					// Matches a /storage child whose path is contained in the primary storage
					// path, e.g. "/storage/emulated" inside "/storage/emulated/0".
					if (sdCardPath.contains(f.getPath())) {
						path = new File(sdCardPath + "/mingri/download");
						if (!path.exists()) {
							path.mkdirs();
						}
						tv_sd0_path.setText(sdCardPath + "/mingri/download");
						tv_sd0_size.setText("共" + getSDAvailableSize(sdCardPath)
								+ "，" + getSDTotalSize(sdCardPath) + "可用");
					}
				}
				// An unreadable card gives a null listing, which hides the second row and moves on
				// to the next entry.
				if (f.getPath().equals("/storage/sdcard1")) {
					File files2 = new File(f.getPath());
					File[] listFiles = files2.listFiles();
					if (listFiles == null) {
						ll_sd1.setVisibility(View.GONE);
						continue;
					}
					path = new File(f.getPath() + "/mingri/download");
					if (!path.exists()) {
						path.mkdirs();
					}
					ll_sd1.setVisibility(View.VISIBLE);
					tv_sd1_size.setText("共" + getSDAvailableSize(f.getPath())
							+ "，" + getSDTotalSize(f.getPath()) + "可用");
					String data = this.getCacheDir().getPath();
					// Removes the last six characters, the "/cache" part, so
					// "/data/data/pkg/cache" becomes "/data/data/pkg"; this local shadows the
					// field path.
					String path = data.substring(0, data.length() - 6);
					realPath = path + "/mingri/download";
					String sdcard1_path = "/storage/sdcard1/Android/data/"
							+ getPackageName() + "/mingri/download";
					// The label names a path on the card, while realPath points to internal
					// storage; onClick saves the label as download_path and realPath as real_path.
					tv_sd1_path.setText(sdcard1_path);
				}
			}
		}
	}

	/** 获得SD卡剩余容量，即可用大小 */
	private String getSDAvailableSize(String sd_path) {
		StatFs stat = new StatFs(sd_path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Bytes free are block size times available blocks, e.g. 4096 * 1000 = 4,096,000, which
		// Formatter then turns into readable units.
		return Formatter.formatFileSize(this, blockSize * availableBlocks);
	}

	/** 获得sd卡总容量 */
	private String getSDTotalSize(String sd_path) {
		StatFs stat = new StatFs(sd_path);
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return Formatter.formatFileSize(this, blockSize * totalBlocks);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// goBack finishes with a result, and the key event still goes on to the default
			// handling in super.
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		Intent data = new Intent(DownloadPathListActivity.this,
				MySetActivity.class);
		// Hands back the stored preference rather than a label, so it reflects the last saved
		// choice, or "" if none was ever made.
		data.putExtra("download_path", sp.getString("download_path", ""));
		setResult(DOWNLOAD_PATH_RESULT_CODE, data);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a child that ends with DOWNLOAD_PATH_RESULT_CODE is handled, and its data is then
		// read as carrying download_path and sd_type extras.
		if (DOWNLOAD_PATH_REQUEST_CODE == requestCode
				&& DOWNLOAD_PATH_RESULT_CODE == resultCode) {
			String download_path = data.getExtras().getString("download_path");
			int sd_type = data.getExtras().getInt("sd_type");
			iv_sd0.setImageResource(R.drawable.ico_download_04);
			iv_sd1.setImageResource(R.drawable.ico_download_04);
			tv_current_path.setText(download_path);
			sp.edit().putString("download_path", download_path).commit();
			// Each commit writes synchronously before the next edit starts.
			sp.edit().putInt("path_type", 2).commit();
			sp.edit().putInt("sd_type", sd_type).commit();
			Toast.makeText(this, "已成功设置到其他目录", Toast.LENGTH_SHORT).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			goBack();
			break;
		case R.id.iv_sd0:
			iv_sd0.setImageResource(R.drawable.ico_download_03);
			iv_sd1.setImageResource(R.drawable.ico_download_04);
			tv_current_path.setText("");
			// Saves whatever the sd0 label holds, i.e. the path getFileDir set, or the layout
			// default if the scan found no match.
			sp.edit().putString("download_path", tv_sd0_path.getText().toString()).commit();
			sp.edit().putInt("path_type", 0).commit();
			sp.edit().putInt("sd_type", 0).commit();
			File sdcard0 = new File(tv_sd0_path.getText().toString());
			if(!sdcard0.exists())
				sdcard0.mkdirs();
			break;
		case R.id.iv_sd1:
			iv_sd0.setImageResource(R.drawable.ico_download_04);
			iv_sd1.setImageResource(R.drawable.ico_download_03);
			tv_current_path.setText("");
			sp.edit().putString("download_path", tv_sd1_path.getText().toString()).commit();
			// real_path is written only for this option, so it keeps its old value when another
			// option is chosen.
			sp.edit().putString("real_path", realPath).commit();
			sp.edit().putInt("path_type", 1).commit();
			sp.edit().putInt("sd_type", 1).commit();
			File sdcard1 = new File(realPath);
			if(!sdcard1.exists())
				sdcard1.mkdirs();
			break;
		case R.id.tv_other_path:
			// The result comes back to onActivityResult under DOWNLOAD_PATH_REQUEST_CODE.
			Intent otherPath = new Intent(this, MyDownloadPathActivity.class);
			startActivityForResult(otherPath, DOWNLOAD_PATH_REQUEST_CODE);
			break;
		}
	}
}
