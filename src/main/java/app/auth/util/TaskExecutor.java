/*
 * Runs tasks on one shared cached thread pool that the first execute call creates.
 */
package app.auth.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskExecutor {
	
	private static volatile TaskExecutor instance;

	private TaskExecutor() {
		super();
	}

	public static TaskExecutor getInstance() {
		
		if (instance==null) {
			synchronized(TaskExecutor.class) {
				if (instance==null)
					instance = new TaskExecutor();
			}
		}
		return instance;
	}
	
	private ExecutorService executor;
	
	
	/**
	 * Synchronized so that concurrent first calls create only one pool; the pool is never shut
	 * down here.
	 */
	public synchronized void execute(Runnable task) {
	
		if (executor == null)
			executor = Executors.newCachedThreadPool();
		
		executor.execute(task);
	}
}
