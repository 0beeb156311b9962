/*
 * Holds one process-wide thread pool behind static methods. init builds the pool once and ignores
 * later calls. execute and remove need init to have run first, because the pool is null until
 * then.
 */
package app.util;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 共享的 ThreadPoolExecutor 管理线程
 */
public class ThreadPoolHelper {

	private static TimeUnit timeUnit = TimeUnit.HOURS;

	private ThreadPoolHelper() {

	}

	private static ThreadPoolExecutor threadPool = null;

	/**
	 * 添加任务队列
	 * 
	 * @param run
	 */
	public static void execute(Runnable run) {
		if (run == null) {
			return;
		}
		// A null task is dropped silently before it reaches the pool.
		threadPool.execute(run);
	}

	public static void init() {
		if(threadPool!=null){
			return;
		}
		// 核心线程池大小
		final int CORE_THREAD_POOL_COUNT = Runtime.getRuntime()
				.availableProcessors() * 2 + 1;
		// The core and maximum sizes are equal, so 4 processors give 9 threads. The queue is
		// unbounded, so extra tasks wait in line.
		threadPool = new ThreadPoolExecutor(CORE_THREAD_POOL_COUNT,
				CORE_THREAD_POOL_COUNT, 1l, timeUnit,
				new LinkedBlockingQueue<Runnable>(),
				Executors.defaultThreadFactory(),
				new ThreadPoolExecutor.AbortPolicy());
	}

	/**
	 * 移除任务
	 * 
	 * @param run
	 */
	public static void remove(Runnable run) {
		if (run == null) {
			return;
		}
		// Only a task still waiting in the queue can be removed; a task already running is not
		// affected.
		threadPool.remove(run);
	}
}
