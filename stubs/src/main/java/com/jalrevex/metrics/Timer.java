// Stand-in for com.jalrevex.metrics.Timer of the maker's metrics library (outside library): counts timed calls and their total time.
package com.jalrevex.metrics;

import java.util.concurrent.atomic.AtomicLong;

public class Timer
{
	private final String name;
	private final AtomicLong count = new AtomicLong();
	private final AtomicLong totalNanos = new AtomicLong();

	Timer(String name)
	{
		this.name = name;
	}

	public Context time()
	{
		return new Context();
	}

	@Override
	public String toString()
	{
		return name + " count=" + count.get() + " totalNanos=" + totalNanos.get();
	}

	public class Context
	{
		private final long start = System.nanoTime();

		public void stop()
		{
			count.incrementAndGet();
			totalNanos.addAndGet(System.nanoTime() - start);
		}
	}
}
