/*
 * Sends text fields and one file as a multipart/form-data POST and returns the reply body as UTF-8
 * text. postRequestWithFile hands the work to a shared pool and blocks on get() until post
 * finishes, then rethrows the worker's exception itself. postRequestWithFile1 does the same with
 * no text fields. post writes each field part, then the file part, then the closing boundary, and
 * reads the reply through HttpRequest.readAll.
 */
package com.zallelin.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Multipart file uploads. Callers call these on the main thread, so the request runs on a worker
 * thread and the call waits for its reply.
 */
public class HttpUtil {

	private static final int TIMEOUT = 20000;
	private static final String LINE_END = "\r\n";
	/**
	 * The cached pool starts a thread for each concurrent upload and reuses idle ones; daemon
	 * threads do not keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtil");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * POST params and file (under fileField) as multipart/form-data; returns the reply body.
	 */
	public static String postRequestWithFile(final String url, final Map<String, String> params,
			final String fileField, final File file) throws Exception {
		try {
			return EXECUTOR.submit(new Callable<String>() {
				@Override
				public String call() throws Exception {
					return post(url, params, fileField, file);
				}
			}).get();
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			// Unwrapping lets callers catch the IOException thrown by post instead of an
			// ExecutionException; a cause that is an Error stays wrapped.
			throw cause instanceof Exception ? (Exception) cause : e;
		}
	}

	/**
	 * POST only the file, under fileField; returns the reply body.
	 */
	public static String postRequestWithFile1(String url, String fileField, File file) throws Exception {
		return postRequestWithFile(url, Collections.<String, String>emptyMap(), fileField, file);
	}

	private static String post(String url, Map<String, String> params, String fileField, File file)
			throws IOException {
		// A fresh random boundary for each request makes it unlikely to occur inside the file
		// bytes.
		String boundary = "----" + UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					out.writeBytes("--" + boundary + LINE_END);
					// The header goes out as UTF-8 bytes because writeBytes keeps only the low
					// byte of each char, which would garble non-ASCII field names.
					out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\""
							+ LINE_END + LINE_END).getBytes("UTF-8"));
					// String.valueOf sends a null value as the text "null".
					out.write(String.valueOf(entry.getValue()).getBytes("UTF-8"));
					out.writeBytes(LINE_END);
				}
			}
			out.writeBytes("--" + boundary + LINE_END);
			out.write(("Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
					+ file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
			// Two line ends close the part headers; the raw file bytes follow directly.
			out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
			// The line end closes the file data, and the trailing "--" marks the last part.
			out.writeBytes(LINE_END + "--" + boundary + "--" + LINE_END);
			out.flush();
			out.close();
			// Asking for the response code completes the request and waits for the server's status
			// line.
			int code = conn.getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			return HttpRequest.readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}
