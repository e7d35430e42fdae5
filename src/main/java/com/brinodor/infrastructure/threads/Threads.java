package com.brinodor.infrastructure.threads;

import com.brinodor.infrastructure.log.ILogger;

public final class Threads {

	private Threads() {}

	/**
	 * Runs the task on a new thread of that name, logging what it throws.
	 */
	public static void execute(String name, ILogger logger, Runnable task) {
		Thread thread = new Thread(() -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				logger.error("Thread " + name + " failed", e);
			}
		}, name);
		thread.start();
	}

	public static void Sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
