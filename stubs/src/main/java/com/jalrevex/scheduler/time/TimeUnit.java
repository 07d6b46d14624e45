// Stand-in for com.jalrevex.scheduler.time.TimeUnit of the maker's scheduler library (outside library).
package com.jalrevex.scheduler.time;

public enum TimeUnit
{
	SECOND(1000L);

	private final long millis;

	TimeUnit(long millis)
	{
		this.millis = millis;
	}

	public long toMillis(long duration)
	{
		return duration * millis;
	}
}
