package com.zallelin.util;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.toolbox.FileDownloader;

/**
 * The app's single Netroid file downloader: resumable video downloads, two at a time.
 */
public class Netroid {

	/** 线程池大小, one more than the parallel downloads */
	private static final int POOL_SIZE = 3;
	private static final int PARALLEL_TASKS = 2;

	private static FileDownloader mFileDownloader;

	/**
	 * 添加下载任务: downloads url into storeFilePath. Call it on the main thread.
	 */
	public static synchronized FileDownloader.DownloadController addFileDownload(
			String storeFilePath, String url, Listener<Void> listener) {
		if (mFileDownloader == null) {
			RequestQueue queue = new RequestQueue(POOL_SIZE);
			queue.start();
			mFileDownloader = new FileDownloader(queue, PARALLEL_TASKS);
		}
		return mFileDownloader.add(storeFilePath, url, listener);
	}
}
