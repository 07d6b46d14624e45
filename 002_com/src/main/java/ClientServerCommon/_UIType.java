package ClientServerCommon;

public class _UIType
{
	// A UI type is written as its number, decimal or "0x" hex; anything else gives defaultValue.
	public static int ParseUIType(String text, int defaultValue)
	{
		if (text == null || text.trim().length() == 0)
		{
			return defaultValue;
		}
		try
		{
			return Integer.decode(text.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
