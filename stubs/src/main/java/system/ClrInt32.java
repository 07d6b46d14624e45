// Stands in for the C#-to-Java runtime's boxed System.Int32 (system.ClrInt32): a mutable int box.
package system;

public class ClrInt32
{
	private int value;

	public void setValue(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
