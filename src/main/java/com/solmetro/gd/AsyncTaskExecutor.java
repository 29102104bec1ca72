/*
 * Builds one shared thread pool once, when the class loads, and publishes it through the static
 * executor field. Tasks wait in a queue of up to 128 before threads beyond the core count start.
 */
package com.solmetro.gd;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class AsyncTaskExecutor {
	public static final Executor executor;

	private final static int cpuCount = Runtime.getRuntime()
			.availableProcessors();
	/**
	 * Clamped to the range 2 to 4: with 8 CPUs, min(7,4)=4; with 2 CPUs, min(1,4)=1, which is
	 * raised to 2.
	 */
	private final static int corePoolSize = Math.max(2,
			Math.min(cpuCount - 1, 4));
	private final static int maximumPoolSize = cpuCount * 2 + 1;

	private final static ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadCount = new AtomicInteger(1);

		@Override
		public final Thread newThread(final Runnable r) {
			return new Thread(r, "GDAsyncTask #" + threadCount.getAndIncrement());
		}
	};

	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(
			128);

	static {
		final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
				corePoolSize, maximumPoolSize, 30, TimeUnit.SECONDS,
				workQueue, threadFactory);

		// Core threads also exit after 30 idle seconds, so an idle pool can shrink to zero
		// threads.
		threadPoolExecutor.allowCoreThreadTimeOut(true);

		executor = threadPoolExecutor;
	};
}
