// Stands in for the C#-to-Java runtime's boxed System.Single (system.ClrSingle): a mutable float box.
package system;

public class ClrSingle
{
	private float value;

	public void setValue(float value)
	{
		this.value = value;
	}

	public float getValue()
	{
		return value;
	}
}
