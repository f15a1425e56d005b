package com.zallelin.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update package on the caller's thread; close() from another thread stops it.
 */
public class DownLoadManager {

	private static final int TIMEOUT = 10000;
	private static volatile boolean cancelled;
	private static volatile InputStream input;
	private static volatile HttpURLConnection connection;

	/**
	 * 从服务器下载文件. Progress goes to pb and to handler as message what with arg1 = total
	 * bytes and arg2 = bytes done. The file lands in the app's external files dir when there is
	 * one, else in external storage.
	 */
	public static File getFileFromServer(String path, ProgressBar pb, Handler handler, int what)
			throws Exception {
		cancelled = false;
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		connection = conn;
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code + " for " + path);
			}
			int total = conn.getContentLength();
			if (pb != null && total > 0) {
				pb.setMax(total);
			}
			File file = new File(downloadDir(pb), fileName(path));
			InputStream is = conn.getInputStream();
			input = is;
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int len;
				int done = 0;
				int lastSent = -1;
				while (!cancelled && (len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
					done += len;
					if (pb != null) {
						pb.setProgress(done);
					}
					// Send at most about a hundred progress messages.
					if (handler != null && (total <= 0 || done - lastSent >= total / 100 || done == total)) {
						handler.sendMessage(handler.obtainMessage(what, total > 0 ? total : done, done));
						lastSent = done;
					}
				}
				if (cancelled) {
					throw new IOException("download cancelled");
				}
			} finally {
				fos.close();
				is.close();
			}
			return file;
		} finally {
			conn.disconnect();
			input = null;
			connection = null;
		}
	}

	/**
	 * 关闭下载流: stops a running download, whose getFileFromServer then throws.
	 */
	public static void close() throws IOException {
		cancelled = true;
		InputStream is = input;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
		if (is != null) {
			is.close();
		}
	}

	private static File downloadDir(ProgressBar pb) {
		File dir = null;
		if (pb != null) {
			Context context = pb.getContext();
			dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (dir == null) {
				dir = context.getFilesDir();
			}
		}
		if (dir == null) {
			dir = Environment.getExternalStorageDirectory();
		}
		dir.mkdirs();
		return dir;
	}

	private static String fileName(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		return name.length() > 0 ? name : "update.apk";
	}
}
