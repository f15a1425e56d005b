// Stand-in for the Netroid HTTP library's FileDownloader: real, resumable HTTP file downloads.
// Each task downloads url with HttpURLConnection into storeFilePath + ".tmp", resuming from the
// temp file's length with a Range header, and renames it to storeFilePath when complete. At most
// parallelTaskCount tasks run at once; the others wait. Every callback runs on the main thread.
package com.duowan.mobile.netroid.toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RequestQueue;

public class FileDownloader {

	private static final int TIMEOUT_MS = 15000;
	/** Least time between two progress reports. */
	private static final long PROGRESS_INTERVAL_MS = 200;

	private final RequestQueue mRequestQueue;
	private final int mParallelTaskCount;
	/** Tasks not yet finished or discarded, in the order they were added. Main thread only. */
	private final LinkedList<DownloadController> mTaskQueue = new LinkedList<DownloadController>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public FileDownloader(RequestQueue queue, int parallelTaskCount) {
		if (parallelTaskCount >= queue.getThreadPoolSize()) {
			throw new IllegalArgumentException("parallelTaskCount[" + parallelTaskCount
					+ "] must be less than threadPoolSize[" + queue.getThreadPoolSize() + "] of the RequestQueue");
		}
		mRequestQueue = queue;
		mParallelTaskCount = parallelTaskCount;
	}

	/** Queues a download of url to storeFilePath. Must be called on the main thread. */
	public DownloadController add(String storeFilePath, String url, Listener<Void> listener) {
		throwIfNotOnMainThread();
		DownloadController controller = new DownloadController(storeFilePath, url, listener);
		mTaskQueue.add(controller);
		schedule();
		return controller;
	}

	/** Starts waiting tasks while fewer than parallelTaskCount are downloading. */
	private void schedule() {
		int running = 0;
		for (DownloadController c : mTaskQueue) {
			if (c.mStatus == DownloadController.STATUS_DOWNLOADING) {
				running++;
			}
		}
		for (DownloadController c : new ArrayList<DownloadController>(mTaskQueue)) {
			if (running >= mParallelTaskCount) {
				return;
			}
			if (c.deploy()) {
				running++;
			}
		}
	}

	private void remove(DownloadController controller) {
		mTaskQueue.remove(controller);
		schedule();
	}

	private static void throwIfNotOnMainThread() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("FileDownloader must be used on the main thread");
		}
	}

	/** One download task; pause, resume and discard it from the main thread. */
	public class DownloadController {

		public static final int STATUS_WAITING = 0;
		public static final int STATUS_DOWNLOADING = 1;
		public static final int STATUS_PAUSE = 2;
		/** Finished, whether it succeeded or failed. */
		public static final int STATUS_SUCCESS = 3;
		public static final int STATUS_DISCARD = 4;

		private final String mStoreFilePath;
		private final String mUrl;
		private final Listener<Void> mListener;
		/** Held by a running download while it touches the temp file. */
		private final Object mFileLock = new Object();
		private int mStatus = STATUS_WAITING;
		private Download mDownload;

		private DownloadController(String storeFilePath, String url, Listener<Void> listener) {
			mStoreFilePath = storeFilePath;
			mUrl = url;
			mListener = listener;
		}

		private boolean deploy() {
			if (mStatus != STATUS_WAITING) {
				return false;
			}
			mStatus = STATUS_DOWNLOADING;
			mDownload = new Download(this);
			mRequestQueue.add(mDownload);
			return true;
		}

		public int getStatus() {
			return mStatus;
		}

		/** Stops a waiting or running task; the temp file is kept for resume(). */
		public boolean pause() {
			throwIfNotOnMainThread();
			switch (mStatus) {
			case STATUS_DOWNLOADING:
				mDownload.cancel();
				// fall through
			case STATUS_WAITING:
				mStatus = STATUS_PAUSE;
				schedule();
				return true;
			default:
				return false;
			}
		}

		/** Queues a paused task again; it goes on from the temp file's length. */
		public boolean resume() {
			throwIfNotOnMainThread();
			if (mStatus != STATUS_PAUSE) {
				return false;
			}
			mStatus = STATUS_WAITING;
			schedule();
			return true;
		}

		/** Drops the task for good; no more callbacks except onCancel. */
		public boolean discard() {
			throwIfNotOnMainThread();
			if (mStatus == STATUS_DISCARD || mStatus == STATUS_SUCCESS) {
				return false;
			}
			if (mStatus == STATUS_DOWNLOADING) {
				mDownload.cancel();
			}
			mStatus = STATUS_DISCARD;
			remove(this);
			return true;
		}

		/** Called on the main thread when a download that was not cancelled ends. */
		private void finish() {
			mStatus = STATUS_SUCCESS;
			mListener.onFinish();
			remove(this);
		}
	}

	/** One run of a task on a worker thread; a pause or discard cancels it. */
	private class Download implements Runnable {

		private final DownloadController mController;
		private volatile boolean mCanceled;

		Download(DownloadController controller) {
			mController = controller;
		}

		void cancel() {
			mCanceled = true;
		}

		public void run() {
			// A run cancelled by pause() may still be closing the temp file when resume() starts
			// the next one, so runs of one task take turns.
			synchronized (mController.mFileLock) {
				if (mCanceled) {
					postCancel();
					return;
				}
				post(new Runnable() {
					public void run() {
						mController.mListener.onPreExecute();
					}
				});
				try {
					download();
					if (mCanceled) {
						postCancel();
						return;
					}
					post(new Runnable() {
						public void run() {
							mController.mListener.onSuccess(null);
							mController.finish();
						}
					});
				} catch (final NetroidError e) {
					postError(e);
				} catch (final IOException e) {
					postError(new NetroidError(e));
				}
			}
		}

		private void download() throws IOException, NetroidError {
			File target = new File(mController.mStoreFilePath);
			File tmp = new File(mController.mStoreFilePath + ".tmp");
			File dir = target.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			long downloaded = tmp.isFile() ? tmp.length() : 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(mController.mUrl).openConnection();
			try {
				conn.setConnectTimeout(TIMEOUT_MS);
				conn.setReadTimeout(TIMEOUT_MS);
				if (downloaded > 0) {
					conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
				}
				int code = conn.getResponseCode();
				long fileSize;
				boolean append;
				if (code == HttpURLConnection.HTTP_PARTIAL && downloaded > 0) {
					long rest = conn.getContentLengthLong();
					fileSize = rest < 0 ? -1 : downloaded + rest;
					append = true;
				} else if (code == 416 && downloaded > 0) {
					// Nothing left past the temp file's end: it already holds the whole file.
					fileSize = downloaded;
					append = true;
				} else if (code == HttpURLConnection.HTTP_OK) {
					// The server ignored the Range header: start over.
					downloaded = 0;
					fileSize = conn.getContentLengthLong();
					append = false;
				} else {
					throw new NetroidError(code);
				}
				if (code != 416) {
					downloaded = copy(conn.getInputStream(), tmp, append, downloaded, fileSize);
					if (mCanceled) {
						return;
					}
				}
				if (fileSize >= 0 && downloaded < fileSize) {
					throw new IOException("connection closed at " + downloaded + " of " + fileSize + " bytes");
				}
				postProgress(fileSize < 0 ? downloaded : fileSize, downloaded);
				if (target.exists() && !target.delete()) {
					throw new IOException("cannot replace " + target);
				}
				if (!tmp.renameTo(target)) {
					throw new IOException("cannot rename " + tmp + " to " + target);
				}
			} finally {
				conn.disconnect();
			}
		}

		/** Writes in to tmp until the end or a cancel; returns the temp file's length. */
		private long copy(InputStream in, File tmp, boolean append, long downloaded, long fileSize)
				throws IOException {
			OutputStream out = new FileOutputStream(tmp, append);
			try {
				byte[] buf = new byte[8192];
				// Wall time, not SystemClock: a test host may hold the Android clock still.
				long lastReport = System.nanoTime() / 1000000 - PROGRESS_INTERVAL_MS;
				int n;
				while (!mCanceled && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					downloaded += n;
					long now = System.nanoTime() / 1000000;
					if (now - lastReport >= PROGRESS_INTERVAL_MS) {
						lastReport = now;
						postProgress(fileSize, downloaded);
					}
				}
				return downloaded;
			} finally {
				out.close();
				in.close();
			}
		}

		private void postProgress(final long fileSize, final long downloaded) {
			post(new Runnable() {
				public void run() {
					mController.mListener.onProgressChange(fileSize, downloaded);
				}
			});
		}

		private void postError(final NetroidError error) {
			post(new Runnable() {
				public void run() {
					mController.mListener.onError(error);
					mController.finish();
				}
			});
		}

		private void postCancel() {
			mMainHandler.post(new Runnable() {
				public void run() {
					mController.mListener.onCancel();
				}
			});
		}

		/** Runs r on the main thread unless this run is cancelled by then. */
		private void post(final Runnable r) {
			mMainHandler.post(new Runnable() {
				public void run() {
					if (!mCanceled) {
						r.run();
					}
				}
			});
		}
	}
}
