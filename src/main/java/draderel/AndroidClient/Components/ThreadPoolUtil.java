/*
 * Runs tasks on one shared static executor made by Executors.newCachedThreadPool, which reuses
 * idle threads and starts new ones when none is free. execute is fire-and-forget: it prints a
 * message and swallows any exception thrown while handing the task over. exFuture lets such
 * exceptions propagate and returns a Future the caller can wait on or cancel.
 */
package draderel.AndroidClient.Components;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池工具类
 * 
 */
public class ThreadPoolUtil {
	private static final int CORE_POOL_SIZE = 5;// 线程池中保有的线程数量

	private static final int MAX_POOL_SIZE = 20;// 线程池中允许的最大线程数量

	private static final int KEEP_ALIVE_TIME = 5 * 1000;// 线程保持存活时间

	private static final BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(
			3);// 任务队列

	/*
	 * 通过ThreadFactory来创建线程
	 */
	private static ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger integer = new AtomicInteger();

		public Thread newThread(Runnable arg0) {
			return new Thread(arg0, "myThreadPool thread:"
					+ integer.getAndIncrement());
		}
	};

	/**
	 * A cached pool has no upper bound on thread count, and it drops threads left idle for sixty
	 * seconds.
	 */
	private static ExecutorService threadPool = Executors.newCachedThreadPool();

	private ThreadPoolUtil() {

	}
	
	public static void execute(Runnable runnable) {
		try {
			threadPool.execute(runnable);
		} catch (Exception e) {
			System.out.println("从线程池中抽取线程，执行指定的Runnable对象出现异常");
		}
	}
	
	public static Future<?> exFuture(Runnable runnable) {
		return threadPool.submit(runnable);
	}

}
