/*
 * Loads a list of NPC descriptions from the configuration XML and indexes them by id. load reads
 * the "npcs" children through the nested Npc.read, then puts each entry into npcsById, and
 * GetNpcById answers from that map, giving null for an id that was not loaded. Inside this class
 * the name Npc means the nested type, not the top-level Npc class of the package.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class NpcConfig extends Configuration
{
	private List_1<Npc> npcs = new List_1<Npc>();
	private HashMap<Integer, Npc> npcsById = new HashMap<Integer, Npc>();

	public static class Npc
	{
		private int id;
		private int avatarId;
		private String name = "";
		private int level;
		private int breakthroughLevel;
		private int qualityType;
		private int traitType;

		public int get_avatarId()
		{
			return avatarId;
		}

		public String get_name()
		{
			return name;
		}

		public int get_level()
		{
			return level;
		}

		public int get_breakthroughLevel()
		{
			return breakthroughLevel;
		}

		public int get_qualityType()
		{
			return qualityType;
		}

		public int get_traitType()
		{
			return traitType;
		}

		public static Npc read(Element e)
		{
			Npc item = new Npc();
			item.id = getInt(e, "id");
			item.avatarId = getInt(e, "avatarId");
			item.name = getStr(e, "name");
			item.level = getInt(e, "level");
			item.breakthroughLevel = getInt(e, "breakthroughLevel");
			item.qualityType = getInt(e, "qualityType");
			item.traitType = getInt(e, "traitType");
			return item;
		}
	}

	public Npc GetNpcById(int key)
	{
		return npcsById.get(key);
	}

	@Override
	public void load(Element root)
	{
		this.npcs = readList(root, "npcs", Npc::read);
		for (Npc entry : this.npcs)
		{
			// id has no getter, so only the enclosing class reads it here; if two entries share an
			// id, the later one replaces the earlier one in the map.
			this.npcsById.put(entry.id, entry);
		}
	}
}
