/*
 * Describes one attribute change: a type, a modify type, the attribute type it targets and a float
 * value. read fills all four fields from an XML element. The public setters let code build or
 * change modifiers in memory, and PropertyModifierSet.AddOneModifier accepts such modifiers
 * outside of reading.
 */
package ClientServerCommon;

import org.dom4j.Element;

public class PropertyModifier
{
	private int type;
	private int modifyType;
	private int attributeType;
	private float attributeValue;

	public int get_type()
	{
		return type;
	}

	public void set_type(int type)
	{
		this.type = type;
	}

	public int get_modifyType()
	{
		return modifyType;
	}

	public void set_modifyType(int modifyType)
	{
		this.modifyType = modifyType;
	}

	public int get_attributeType()
	{
		return attributeType;
	}

	public void set_attributeType(int attributeType)
	{
		this.attributeType = attributeType;
	}

	public float get_attributeValue()
	{
		return attributeValue;
	}

	public void set_attributeValue(float attributeValue)
	{
		this.attributeValue = attributeValue;
	}

	/**
	 * Creates a new object on each call, so modifiers read from different elements are never the
	 * same instance.
	 */
	public static PropertyModifier read(Element e)
	{
		PropertyModifier item = new PropertyModifier();
		item.type = Configuration.getInt(e, "type");
		item.modifyType = Configuration.getInt(e, "modifyType");
		item.attributeType = Configuration.getInt(e, "attributeType");
		item.attributeValue = Configuration.getFloat(e, "attributeValue");
		return item;
	}
}
