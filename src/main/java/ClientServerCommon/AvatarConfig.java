/*
 * Loads avatar definitions and sell-reward tables and answers lookups by id, breakthrough level
 * and quality. load reads the avatar list and the general sell rewards, then indexes avatars by id
 * into a map. Per-avatar breakthroughs and composite skill levels stay as lists that are searched
 * on each call. The range lookups pick the entry with the greatest threshold not above the given
 * value instead of requiring an exact match.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;
import system.Collections.Generic.List_1;

public class AvatarConfig extends Configuration
{
	public static class AvatarBreakthrough
	{
		private int breakThroughLevel;
		private boolean canGetSellItemGeneralRewards;
		private List_1<Reward> sellRewards = new List_1<Reward>();

		public static AvatarBreakthrough read(Element e)
		{
			AvatarBreakthrough o = new AvatarBreakthrough();
			o.breakThroughLevel = getInt(e, "breakThroughLevel");
			o.canGetSellItemGeneralRewards = getBool(e, "canGetSellItemGeneralRewards");
			o.sellRewards = readList(e, "sellRewards", Reward::read);
			return o;
		}

		public boolean get_canGetSellItemGeneralRewards()
		{
			return canGetSellItemGeneralRewards;
		}

		public Reward Get_sellRewardsByIndex(int index)
		{
			return sellRewards.get_Item(index);
		}

		public int Get_sellRewardsCount()
		{
			return sellRewards.get_Count();
		}
	}

	public static class CompositeSkillLevel
	{
		private int breakThroughLevel;
		/**
		 * The skill level that applies from this breakthrough level upward, as chosen by
		 * GetCompositeSkillLevelByBreakThroughLevel.
		 */
		private int skillLevel;

		public static CompositeSkillLevel read(Element e)
		{
			CompositeSkillLevel o = new CompositeSkillLevel();
			o.breakThroughLevel = getInt(e, "breakThroughLevel");
			o.skillLevel = getInt(e, "skillLevel");
			return o;
		}
	}

	public static class SellGeneralReward
	{
		private int qualityLevel;
		private int minLevel;
		private List_1<Reward> rewards = new List_1<Reward>();

		public static SellGeneralReward read(Element e)
		{
			SellGeneralReward o = new SellGeneralReward();
			o.qualityLevel = getInt(e, "qualityLevel");
			o.minLevel = getInt(e, "minLevel");
			o.rewards = readList(e, "rewards", Reward::read);
			return o;
		}

		// The rewards of the entry for this quality with the greatest minLevel not above level; empty when none.
		static List_1<Reward> find(List_1<SellGeneralReward> entries, int level, int qualityLevel)
		{
			SellGeneralReward found = null;
			for (SellGeneralReward entry : entries)
			{
				// Example: for this quality, entries at minLevel 1, 10 and 20 with level 15 pick
				// the one at 10. On equal minLevel the first in list order stays, since only a
				// strictly greater value replaces it.
				if (entry.qualityLevel == qualityLevel && entry.minLevel <= level && (found == null || entry.minLevel > found.minLevel))
				{
					found = entry;
				}
			}
			// A fresh empty list is returned when none match, so callers do not get null here. A
			// found list is the entry's own list, not a copy.
			return found == null ? new List_1<Reward>() : found.rewards;
		}
	}

	public static class Avatar
	{
		private int id;
		private int qualityLevel;
		private int countryType;
		private int compositeSkillId;
		private List_1<Integer> avatarDefaultSkillIds = new List_1<Integer>();
		private List_1<AvatarBreakthrough> breakthroughs = new List_1<AvatarBreakthrough>();
		private List_1<CompositeSkillLevel> compositeSkillLevels = new List_1<CompositeSkillLevel>();

		public static Avatar read(Element e)
		{
			Avatar o = new Avatar();
			o.id = getInt(e, "id");
			o.qualityLevel = getInt(e, "qualityLevel");
			o.countryType = getInt(e, "countryType");
			o.compositeSkillId = getInt(e, "compositeSkillId");
			o.avatarDefaultSkillIds = getInts(e, "avatarDefaultSkillIds");
			o.breakthroughs = readList(e, "breakthroughs", AvatarBreakthrough::read);
			o.compositeSkillLevels = readList(e, "compositeSkillLevels", CompositeSkillLevel::read);
			return o;
		}

		public int get_id()
		{
			return id;
		}

		public int get_qualityLevel()
		{
			return qualityLevel;
		}

		public int get_countryType()
		{
			return countryType;
		}

		public int get_compositeSkillId()
		{
			return compositeSkillId;
		}

		public int Get_avatarDefaultSkillIdsByIndex(int index)
		{
			return avatarDefaultSkillIds.get_Item(index);
		}

		public int Get_avatarDefaultSkillIdsCount()
		{
			return avatarDefaultSkillIds.get_Count();
		}

		/**
		 * Exact match on breakThroughLevel, first in list order; returns null when the avatar has
		 * no entry for that level.
		 */
		public AvatarBreakthrough GetAvatarBreakthrough(int breakThroughLevel)
		{
			for (AvatarBreakthrough breakthrough : breakthroughs)
			{
				if (breakthrough.breakThroughLevel == breakThroughLevel)
				{
					return breakthrough;
				}
			}
			return null;
		}

		// The level of the entry with the greatest breakthrough level not above the given one; 0 when none.
		public int GetCompositeSkillLevelByBreakThroughLevel(int breakThroughLevel)
		{
			// from starts at -1 so an entry at breakthrough 0 qualifies. For example, entries
			// (0→1), (3→2) and (6→3) with level 4 give 2. Ties keep the first entry.
			int from = -1;
			int skillLevel = 0;
			for (CompositeSkillLevel entry : compositeSkillLevels)
			{
				if (entry.breakThroughLevel <= breakThroughLevel && entry.breakThroughLevel > from)
				{
					from = entry.breakThroughLevel;
					skillLevel = entry.skillLevel;
				}
			}
			return skillLevel;
		}
	}

	private List_1<Avatar> avatars = new List_1<Avatar>();
	private List_1<SellGeneralReward> sellGeneralRewards = new List_1<SellGeneralReward>();
	private HashMap<Integer, Avatar> avatarsMap = new HashMap<Integer, Avatar>();

	@Override
	public void load(Element e)
	{
		avatars = readList(e, "avatars", Avatar::read);
		sellGeneralRewards = readList(e, "sellGeneralRewards", SellGeneralReward::read);
		for (Avatar item : avatars)
		{
			// With duplicate ids the later avatar wins in the map while both remain in the indexed
			// list. The map is not cleared, so a reload keeps ids absent from the new data.
			avatarsMap.put(item.id, item);
		}
	}

	public Avatar Get_avatarsByIndex(int index)
	{
		return avatars.get_Item(index);
	}

	public int Get_avatarsCount()
	{
		return avatars.get_Count();
	}

	public Avatar GetAvatarById(int id)
	{
		return avatarsMap.get(id);
	}

	/**
	 * The argument order is level then quality, the same as find.
	 */
	public List_1<Reward> GetSellGeneralRewardsByLevel(int level, int qualityLevel)
	{
		return SellGeneralReward.find(sellGeneralRewards, level, qualityLevel);
	}
}
