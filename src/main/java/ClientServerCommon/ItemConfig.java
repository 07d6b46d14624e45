/*
 * Loads the item table, the multipart special recruits and the reward groups, then indexes items
 * and reward groups by id once the lists are read. Each item holds gating levels, counter ids, two
 * reward group ids, consumption costs and a list of private reward groups. Each of those groups
 * splits its rewards into a consume list and a fix list. Group accessors without a group index
 * default to group 0, and the count accessors guard the group index while the element accessors do
 * not. Recruits are found by a linear search over id and priority.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class ItemConfig extends Configuration
{
	private List_1<Item> items = new List_1<Item>();
	private List_1<MultipartSpecialRecruit> specialRecruits = new List_1<MultipartSpecialRecruit>();
	private List_1<RewardGroup> rewardGroups = new List_1<RewardGroup>();
	/**
	 * Both maps are filled only in load, after their lists are read. If an id is repeated, the map
	 * keeps the later entry.
	 */
	private HashMap<Integer, Item> itemsById = new HashMap<Integer, Item>();
	private HashMap<Integer, RewardGroup> rewardGroupsById = new HashMap<Integer, RewardGroup>();

	public static class _Type
	{
		// The item subtype is bits 16-23 of the item id, e.g. 0x07040012 gives 4.
		public static int ToItemType(int itemId)
		{
			// Shifting right by 16 drops the low 16 bits, and masking with 0xff keeps one byte, so
			// the top byte of the id is ignored.
			return (itemId >>> 16) & 0xff;
		}
	}

	public static class Item
	{
		private int id;
		private int type;
		private int playerLevel;
		private int vipLevel;
		private int allPlayerGiftCounterId;
		private int singlePlayerGiftCounterId;
		private int firstOpenRewardGroupId;
		private int normalOpenRewardGroupId;
		/**
		 * Holds the costs of using the item. readList replaces this empty default when the item is
		 * read.
		 */
		private List_1<Cost> consumeCost = new List_1<Cost>();
		private List_1<ConsumeRewardGroup> consumeRewardGroup = new List_1<ConsumeRewardGroup>();

		public int get_id()
		{
			return id;
		}

		public int get_type()
		{
			return type;
		}

		public int get_playerLevel()
		{
			return playerLevel;
		}

		public int get_vipLevel()
		{
			return vipLevel;
		}

		public int get_allPlayerGiftCounterId()
		{
			return allPlayerGiftCounterId;
		}

		public int get_singlePlayerGiftCounterId()
		{
			return singlePlayerGiftCounterId;
		}

		public int get_firstOpenRewardGroupId()
		{
			return firstOpenRewardGroupId;
		}

		public int get_normalOpenRewardGroupId()
		{
			return normalOpenRewardGroupId;
		}

		public int Get_consumeCostCount()
		{
			return consumeCost.size();
		}

		public Cost Get_consumeCostByIndex(int index)
		{
			return consumeCost.get(index);
		}

		public int Get_consumeRewardGroupCount()
		{
			return consumeRewardGroup.size();
		}

		// Without a group index the first reward group is meant.
		public int GetConsumeRewardCount()
		{
			return GetConsumeRewardCount(0);
		}

		public int GetConsumeRewardCount(int groupIndex)
		{
			// A group index out of range, negative or at least the group count, gives 0, so a loop
			// bounded by this count simply does not run. For example, an item with 2 groups gives
			// 0 for GetConsumeRewardCount(2).
			return groupIndex >= 0 && groupIndex < consumeRewardGroup.size() ? consumeRewardGroup.get(groupIndex).consumeRewards.size() : 0;
		}

		public Reward GetConsumeReward(int index)
		{
			return GetConsumeReward(0, index);
		}

		public Reward GetConsumeReward(int groupIndex, int index)
		{
			// Neither index is checked here. Call it only with a group index below the group count
			// and a reward index below GetConsumeRewardCount for that group.
			return consumeRewardGroup.get(groupIndex).consumeRewards.get(index);
		}

		public int GetFixRewardCount()
		{
			return GetFixRewardCount(0);
		}

		public int GetFixRewardCount(int groupIndex)
		{
			return groupIndex >= 0 && groupIndex < consumeRewardGroup.size() ? consumeRewardGroup.get(groupIndex).fixRewards.size() : 0;
		}

		public Reward GetFixReward(int index)
		{
			return GetFixReward(0, index);
		}

		public Reward GetFixReward(int groupIndex, int index)
		{
			// As with GetConsumeReward, both indexes go straight to the lists, so bound them with
			// GetFixRewardCount first.
			return consumeRewardGroup.get(groupIndex).fixRewards.get(index);
		}

		public static Item read(Element e)
		{
			Item item = new Item();
			item.id = getInt(e, "id");
			item.type = getInt(e, "type");
			item.playerLevel = getInt(e, "playerLevel");
			item.vipLevel = getInt(e, "vipLevel");
			item.allPlayerGiftCounterId = getInt(e, "allPlayerGiftCounterId");
			item.singlePlayerGiftCounterId = getInt(e, "singlePlayerGiftCounterId");
			item.firstOpenRewardGroupId = getInt(e, "firstOpenRewardGroupId");
			item.normalOpenRewardGroupId = getInt(e, "normalOpenRewardGroupId");
			item.consumeCost = readList(e, "consumeCost", Cost::read);
			item.consumeRewardGroup = readList(e, "consumeRewardGroup", ConsumeRewardGroup::read);
			return item;
		}
	}

	/**
	 * Private, so its two lists are reached only through the Item accessors that take a group
	 * index.
	 */
	private static class ConsumeRewardGroup
	{
		private List_1<Reward> consumeRewards = new List_1<Reward>();
		private List_1<Reward> fixRewards = new List_1<Reward>();

		public static ConsumeRewardGroup read(Element e)
		{
			ConsumeRewardGroup item = new ConsumeRewardGroup();
			item.consumeRewards = readList(e, "consumeRewards", Reward::read);
			item.fixRewards = readList(e, "fixRewards", Reward::read);
			return item;
		}
	}

	/**
	 * The lookup identifies an entry by the pair of recruitId and priority. Neither value is
	 * indexed on its own.
	 */
	public static class MultipartSpecialRecruit
	{
		private int recruitId;
		private int priority;
		private int rewardGroupId;
		private int activeNum;
		private int thresholdNum;
		private int closeActiveTime;
		private boolean isResetRandom;

		public int get_recruitId()
		{
			return recruitId;
		}

		public int get_priority()
		{
			return priority;
		}

		public int get_rewardGroupId()
		{
			return rewardGroupId;
		}

		public int get_activeNum()
		{
			return activeNum;
		}

		public int get_thresholdNum()
		{
			return thresholdNum;
		}

		public int get_closeActiveTime()
		{
			return closeActiveTime;
		}

		public boolean get_isResetRandom()
		{
			return isResetRandom;
		}

		public static MultipartSpecialRecruit read(Element e)
		{
			MultipartSpecialRecruit item = new MultipartSpecialRecruit();
			item.recruitId = getInt(e, "recruitId");
			item.priority = getInt(e, "priority");
			item.rewardGroupId = getInt(e, "rewardGroupId");
			item.activeNum = getInt(e, "activeNum");
			item.thresholdNum = getInt(e, "thresholdNum");
			item.closeActiveTime = getInt(e, "closeActiveTime");
			item.isResetRandom = getBool(e, "isResetRandom");
			return item;
		}
	}

	/**
	 * Reached only by id through GetRewardGroupById, because the config offers no by-index
	 * accessor for reward groups.
	 */
	public static class RewardGroup
	{
		private int id;
		private List_1<Reward> rewards = new List_1<Reward>();

		public int Get_rewardsCount()
		{
			return rewards.size();
		}

		public Reward Get_rewardsByIndex(int index)
		{
			return rewards.get(index);
		}

		public static RewardGroup read(Element e)
		{
			RewardGroup item = new RewardGroup();
			item.id = getInt(e, "id");
			item.rewards = readList(e, "rewards", Reward::read);
			return item;
		}
	}

	public int Get_itemsCount()
	{
		return items.size();
	}

	public Item Get_itemsByIndex(int index)
	{
		return items.get(index);
	}

	public int Get_specialRecruitsCount()
	{
		return specialRecruits.size();
	}

	public MultipartSpecialRecruit Get_specialRecruitsByIndex(int index)
	{
		return specialRecruits.get(index);
	}

	public Item GetItemById(int key)
	{
		return itemsById.get(key);
	}

	public RewardGroup GetRewardGroupById(int key)
	{
		return rewardGroupsById.get(key);
	}

	public MultipartSpecialRecruit GetMultipartSpecialRecruitByIdAndPriority(int recruitId, int priority)
	{
		// A linear scan that returns the first entry matching both values, or null if none
		// matches. Position in the list decides which of two matching entries wins.
		for (MultipartSpecialRecruit recruit : specialRecruits)
		{
			if (recruit.recruitId == recruitId && recruit.priority == priority)
			{
				return recruit;
			}
		}
		return null;
	}

	@Override
	public void load(Element root)
	{
		// All three lists are read before either map is built, because the maps are filled from
		// these lists.
		this.items = readList(root, "items", Item::read);
		this.specialRecruits = readList(root, "specialRecruits", MultipartSpecialRecruit::read);
		this.rewardGroups = readList(root, "rewardGroups", RewardGroup::read);
		for (Item entry : this.items)
		{
			this.itemsById.put(entry.id, entry);
		}
		for (RewardGroup entry : this.rewardGroups)
		{
			this.rewardGroupsById.put(entry.id, entry);
		}
	}
}
