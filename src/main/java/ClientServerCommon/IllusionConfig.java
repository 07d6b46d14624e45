/*
 * Loads illusion definitions and the avatar-to-illusion lists from one dom4j element. load reads
 * both lists through readList and then indexes avatars by RecourseId and illusions by Id into two
 * HashMaps, so the lookup methods return null until load has run and for any unknown key. When two
 * entries share a key, the later one replaces the earlier in the map, while both stay in the list.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class IllusionConfig extends Configuration
{
	private List_1<IllusionAvatar> IllusionAvatars = new List_1<IllusionAvatar>();
	private List_1<Illusion> Illusions = new List_1<Illusion>();
	private HashMap<Integer, IllusionAvatar> illusionAvatarsByRecourseId = new HashMap<Integer, IllusionAvatar>();
	private HashMap<Integer, Illusion> illusionsById = new HashMap<Integer, Illusion>();

	public static class Illusion
	{
		private int Id;
		/**
		 * Starts as an empty Cost, and read keeps that object when ActivateCost is missing, so
		 * get_ActivateCost does not return null for a parsed illusion.
		 */
		private Cost ActivateCost = new Cost();
		private long ContinueTime;
		private List_1<Integer> DanAttributeIds = new List_1<Integer>();

		public Cost get_ActivateCost()
		{
			return ActivateCost;
		}

		public long get_ContinueTime()
		{
			return ContinueTime;
		}

		public int Get_DanAttributeIdsCount()
		{
			return DanAttributeIds.size();
		}

		public int Get_DanAttributeIdsByIndex(int index)
		{
			return DanAttributeIds.get(index);
		}

		public static Illusion read(Element e)
		{
			Illusion item = new Illusion();
			item.Id = getInt(e, "Id");
			if (e.element("ActivateCost") != null)
			{
				item.ActivateCost = Cost.read(e.element("ActivateCost"));
			}
			item.ContinueTime = getLong(e, "ContinueTime");
			// getInts fills the id list from DanAttributeIds; Get_DanAttributeIdsByIndex unboxes
			// each entry to int.
			item.DanAttributeIds = getInts(e, "DanAttributeIds");
			return item;
		}
	}

	public static class IllusionAvatar
	{
		private int RecourseId;
		private List_1<Integer> IllusionIds = new List_1<Integer>();

		public int get_RecourseId()
		{
			return RecourseId;
		}

		public int Get_IllusionIdsCount()
		{
			return IllusionIds.size();
		}

		public int Get_IllusionIdsByIndex(int index)
		{
			return IllusionIds.get(index);
		}

		/**
		 * A membership test over IllusionIds, with the int boxed for the comparison.
		 */
		public boolean ContainIllusion(int illusionId)
		{
			return IllusionIds.contains(illusionId);
		}

		public static IllusionAvatar read(Element e)
		{
			IllusionAvatar item = new IllusionAvatar();
			item.RecourseId = getInt(e, "RecourseId");
			item.IllusionIds = getInts(e, "IllusionIds");
			return item;
		}
	}

	public int Get_IllusionAvatarsCount()
	{
		return IllusionAvatars.size();
	}

	public IllusionAvatar Get_IllusionAvatarsByIndex(int index)
	{
		return IllusionAvatars.get(index);
	}

	/**
	 * The key is the avatar's RecourseId, the field load uses to fill this map.
	 */
	public IllusionAvatar GetIllusionAvatarByAvatarId(int key)
	{
		return illusionAvatarsByRecourseId.get(key);
	}

	public Illusion GetIllusionById(int key)
	{
		return illusionsById.get(key);
	}

	@Override
	public void load(Element root)
	{
		this.IllusionAvatars = readList(root, "IllusionAvatars", IllusionAvatar::read);
		this.Illusions = readList(root, "Illusions", Illusion::read);
		for (IllusionAvatar entry : this.IllusionAvatars)
		{
			this.illusionAvatarsByRecourseId.put(entry.RecourseId, entry);
		}
		for (Illusion entry : this.Illusions)
		{
			this.illusionsById.put(entry.Id, entry);
		}
	}
}
