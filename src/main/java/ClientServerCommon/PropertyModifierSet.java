/*
 * Wraps an ordered list of PropertyModifier entries. read replaces the list with the modifiers
 * parsed from the "modifiers" children, and AddOneModifier appends to whatever list is current, so
 * indexes follow read order first and then add order.
 */
package ClientServerCommon;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class PropertyModifierSet
{
	private List_1<PropertyModifier> modifiers = new List_1<PropertyModifier>();

	public int Get_modifiersCount()
	{
		return modifiers.size();
	}

	public PropertyModifier Get_modifiersByIndex(int index)
	{
		return modifiers.get(index);
	}

	public void AddOneModifier(PropertyModifier modifier)
	{
		modifiers.add(modifier);
	}

	public static PropertyModifierSet read(Element e)
	{
		PropertyModifierSet item = new PropertyModifierSet();
		item.modifiers = Configuration.readList(e, "modifiers", PropertyModifier::read);
		return item;
	}
}
