// Stand-in for the Netroid HTTP library: the queue requests run on, here a plain fixed pool of
// worker threads (daemon threads, so they never keep the process alive).
package com.duowan.mobile.netroid;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

	private final int threadPoolSize;
	private ExecutorService executor;

	public RequestQueue(int threadPoolSize) {
		this.threadPoolSize = threadPoolSize;
	}

	public int getThreadPoolSize() {
		return threadPoolSize;
	}

	/** Starts the worker threads. */
	public synchronized void start() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(threadPoolSize, r -> {
				Thread t = new Thread(r, "netroid");
				t.setDaemon(true);
				return t;
			});
		}
	}

	/** Stops the workers; running requests are interrupted. */
	public synchronized void stop() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	/** Runs work on a worker thread, starting the queue if needed. */
	public synchronized void add(Runnable work) {
		start();
		executor.execute(work);
	}
}
