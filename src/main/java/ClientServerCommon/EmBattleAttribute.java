/*
 * Holds one battle attribute read from a dom4j element: a type number and an ordered list of
 * PropertyModifier entries, read by index with a matching count. The class does not extend
 * Configuration, so it calls the helpers through the class name.
 */
package ClientServerCommon;

import org.dom4j.Element;
import system.Collections.Generic.List_1;

public class EmBattleAttribute
{
	private int type;
	private List_1<PropertyModifier> modifiers = new List_1<PropertyModifier>();

	public static EmBattleAttribute read(Element e)
	{
		EmBattleAttribute o = new EmBattleAttribute();
		o.type = Configuration.getInt(e, "type");
		o.modifiers = Configuration.readList(e, "modifiers", PropertyModifier::read);
		return o;
	}

	public int get_type()
	{
		return type;
	}

	public PropertyModifier Get_modifiersByIndex(int index)
	{
		return modifiers.get_Item(index);
	}

	public int Get_modifiersCount()
	{
		return modifiers.get_Count();
	}
}
