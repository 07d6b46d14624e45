package ClientServerCommon;

import org.dom4j.Element;

public class PowerAttribute
{
	private float baseValue;
	float levelValue;

	public float get_baseValue()
	{
		return baseValue;
	}

	// The power grows by levelValue for every level above the first.
	public float GetValue(int level)
	{
		return baseValue + levelValue * (level - 1);
	}

	public static PowerAttribute read(Element e)
	{
		PowerAttribute item = new PowerAttribute();
		item.baseValue = Configuration.getFloat(e, "baseValue");
		item.levelValue = Configuration.getFloat(e, "levelValue");
		return item;
	}
}
