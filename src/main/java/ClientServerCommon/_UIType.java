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
			String t = text.trim();
			int i = (t.startsWith("-") || t.startsWith("+")) ? 1 : 0;
			if (t.length() > i + 1 && t.charAt(i) == '0' && Character.isDigit(t.charAt(i + 1)))
			{
				return Integer.parseInt(t, 10);
			}
			return Integer.decode(t);
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
