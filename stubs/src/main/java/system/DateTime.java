// Stands in for the C#-to-Java runtime's System.DateTime (system.DateTime): a point in time held as
// ticks, 100-nanosecond units counted from 0001-01-01 00:00:00 with no time zone.
package system;

public class DateTime
{
	private final long ticks;

	public DateTime(long ticks)
	{
		this.ticks = ticks;
	}

	public long get_Ticks()
	{
		return ticks;
	}
}
