// Stand-in for the Netroid HTTP library (com.duowan.mobile.netroid): the callbacks of one
// request. Netroid calls each of them on the main thread.
package com.duowan.mobile.netroid;

public abstract class Listener<T> {

	/** The request is about to start. */
	public void onPreExecute() {
	}

	/** The request ended, after onSuccess or onError (not after a cancel). */
	public void onFinish() {
	}

	public abstract void onSuccess(T response);

	public void onError(NetroidError error) {
	}

	/** The request was cancelled (a download paused or discarded). */
	public void onCancel() {
	}

	/** Download progress: total size in bytes (-1 if unknown) and bytes so far. */
	public void onProgressChange(long fileSize, long downloadedSize) {
	}
}
