package com.zallelin;

import android.app.Application;

import com.zallelin.Individual.DownloadFileBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用全局对象: the download task map shared by the players and MyDownloadActivity, and the
 * cache clearing used by the settings screen.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	/** 下载任务，按文件名保存，应用运行期间一直保留 */
	private final Map<String, DownloadFileBean> fileMap = new HashMap<String, DownloadFileBean>();

	/** 扫码结果的处理方式: 0 = treat the scanned text as an e-code, otherwise open it as a url */
	private int APP_ECODE = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public Map<String, DownloadFileBean> getFileMap() {
		return fileMap;
	}

	public int getAPP_ECODE() {
		return APP_ECODE;
	}

	/**
	 * 清除缓存: empties filesDir, cacheDir and externalCacheDir (the folders themselves stay).
	 */
	public void clearAppCache() {
		clearDir(getFilesDir());
		clearDir(getCacheDir());
		clearDir(getExternalCacheDir());
	}

	private static void clearDir(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				clearDir(file);
			}
			file.delete();
		}
	}
}
