/*
 * Builds threads named by a fixed prefix plus a running number, each placed in the thread group of
 * the thread that created the factory.
 */
package tasty.common.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class SimpleThreadFactory implements ThreadFactory {

	private final String prefix;
	/**
	 * Starts at 1, so prefix "worker" yields "worker-1", "worker-2" and so on, and getAndIncrement
	 * keeps names distinct under concurrent calls.
	 */
	private final AtomicInteger counter = new AtomicInteger(1);
	private final ThreadGroup threadGroup;

	public SimpleThreadFactory(String prefix) {
		// add a dash suffix if missing.
		this.prefix = prefix.endsWith("-") ? prefix : prefix + "-";
		this.threadGroup = Thread.currentThread()
		                         .getThreadGroup();
	}

	@Override
	public Thread newThread(final Runnable runnable) {
		String name = prefix + counter.getAndIncrement();
		return new Thread(threadGroup, runnable, name);
	}
}
