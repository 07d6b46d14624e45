/*
 * Holds one battle unit entry read from an XML element: its npc id, battle position, type, talent
 * id and a float scale. read builds a new instance for each element and fills every field through
 * Configuration's static attribute readers. The getters only return what read stored.
 */
package ClientServerCommon;

import org.dom4j.Element;

public class Npc
{
	private int npcId;
	private int battlePosition;
	private int npcType;
	private float scale;
	private int talentId;

	public int get_npcId()
	{
		return npcId;
	}

	public int get_battlePosition()
	{
		return battlePosition;
	}

	public int get_npcType()
	{
		return npcType;
	}

	public float get_scale()
	{
		return scale;
	}

	public int get_talentId()
	{
		return talentId;
	}

	public static Npc read(Element e)
	{
		Npc item = new Npc();
		item.npcId = Configuration.getInt(e, "npcId");
		item.battlePosition = Configuration.getInt(e, "battlePosition");
		item.npcType = Configuration.getInt(e, "npcType");
		item.scale = Configuration.getFloat(e, "scale");
		item.talentId = Configuration.getInt(e, "talentId");
		return item;
	}
}
