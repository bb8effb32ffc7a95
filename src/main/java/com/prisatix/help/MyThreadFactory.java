package com.prisatix.help;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work such as the version check.
 */
public class MyThreadFactory {

	private static ExecutorService executor;

	public static synchronized ExecutorService getInstance() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}
}
