/*
 * Runs submitted tasks on a shared pool of four threads; cancelAll interrupts them and starts a
 * fresh pool.
 */
package com.pelreren.aishangmei.service;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The background threads shared by the image and JSON requests. */
public class NetworkThread {
	private static ExecutorService sExecutor = Executors.newFixedThreadPool(4);

	/**
	 * Both methods lock the class, so a task never goes to a pool that cancelAll is shutting down.
	 * Runtime exceptions from a task are logged, not rethrown.
	 */
	public static synchronized void execute(final Runnable task) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} catch (RuntimeException e) {
					Log.e("NetworkThread", "task failed", e);
				}
			}
		});
	}

	public static synchronized void cancelAll() {
		sExecutor.shutdownNow();
		sExecutor = Executors.newFixedThreadPool(4);
	}
}
