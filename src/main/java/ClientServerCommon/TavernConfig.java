/*
 * Holds taverns, card groups and three kinds of multipart recruit entries, all read by load from
 * the root element. Taverns and card groups are indexed by Id in maps; normal recruits are reached
 * only through the cost lookup, and special and extra recruits through index getters or a linear
 * search by recruit id and priority. Tavern fields such as RecruitId and the card group ids are
 * plain ints, and nothing in this class resolves them. Unknown keys and unmatched searches give
 * null.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class TavernConfig extends Configuration
{
	private List_1<Tavern> Taverns = new List_1<Tavern>();
	/**
	 * CardGroups has no getters of its own; outside code reaches a group only through
	 * cardGroupsById.
	 */
	private List_1<CardGroup> CardGroups = new List_1<CardGroup>();
	/**
	 * Has no index or count getter; GetMultipartNormalRecruitByIdAndCost is the only reader.
	 */
	private List_1<MultipartNormalRecruit> NormalRecruits = new List_1<MultipartNormalRecruit>();
	private List_1<MultipartSpecialRecruit> SpecialRecruits = new List_1<MultipartSpecialRecruit>();
	private List_1<MultipartExtraRecruit> ExtraRecruits = new List_1<MultipartExtraRecruit>();
	/**
	 * Keyed by Tavern.Id; a repeated Id keeps the last tavern, though Get_TavernsByIndex still
	 * reaches both.
	 */
	private HashMap<Integer, Tavern> tavernsById = new HashMap<Integer, Tavern>();
	/**
	 * Keyed by CardGroup.Id with the same last-wins rule for repeated ids.
	 */
	private HashMap<Integer, CardGroup> cardGroupsById = new HashMap<Integer, CardGroup>();

	public static class Tavern
	{
		private int Id;
		/**
		 * Read with getBool; closed taverns are still returned by GetTavernById and the index
		 * getters, so callers must check get_IsOpen themselves.
		 */
		private boolean IsOpen;
		private int Priority;
		private int Level;
		private int VipLevel;
		private int CoolDownTime;
		private int RecruitId;
		/**
		 * Lowercase field read from the "Cost" child; the instance built here stays when that
		 * child is absent.
		 */
		private Cost cost = new Cost();
		private Cost TenTavernCost = new Cost();
		private boolean CanTenTavern;
		private int FirstTenTavernId;
		private int FreeCardGroupId;
		private int FreeFirstCardGroupId;
		private int NormalFirstCardGroupId;
		/**
		 * Read from the "Reward" child with the same rule as cost: the default instance remains
		 * when the child is missing.
		 */
		private Reward reward = new Reward();
		private Reward TenTavernReward = new Reward();
		/**
		 * The element name used in read matches this field's spelling, so renaming one means
		 * renaming both or the data stops matching.
		 */
		private List_1<Integer> SepicalRewardId = new List_1<Integer>();

		public int get_Id()
		{
			return Id;
		}

		public boolean get_IsOpen()
		{
			return IsOpen;
		}

		public int get_Priority()
		{
			return Priority;
		}

		public int get_Level()
		{
			return Level;
		}

		public int get_VipLevel()
		{
			return VipLevel;
		}

		public int get_CoolDownTime()
		{
			return CoolDownTime;
		}

		public int get_RecruitId()
		{
			return RecruitId;
		}

		public Cost get_Cost()
		{
			return cost;
		}

		public Cost get_TenTavernCost()
		{
			return TenTavernCost;
		}

		public boolean get_CanTenTavern()
		{
			return CanTenTavern;
		}

		public int get_FirstTenTavernId()
		{
			return FirstTenTavernId;
		}

		public int get_FreeCardGroupId()
		{
			return FreeCardGroupId;
		}

		public int get_FreeFirstCardGroupId()
		{
			return FreeFirstCardGroupId;
		}

		public int get_NormalFirstCardGroupId()
		{
			return NormalFirstCardGroupId;
		}

		public Reward get_Reward()
		{
			return reward;
		}

		public Reward get_TenTavernReward()
		{
			return TenTavernReward;
		}

		public int Get_SepicalRewardIdCount()
		{
			return SepicalRewardId.size();
		}

		public int Get_SepicalRewardIdByIndex(int index)
		{
			return SepicalRewardId.get(index);
		}

		public static Tavern read(Element e)
		{
			Tavern item = new Tavern();
			item.Id = getInt(e, "Id");
			item.IsOpen = getBool(e, "IsOpen");
			item.Priority = getInt(e, "Priority");
			item.Level = getInt(e, "Level");
			item.VipLevel = getInt(e, "VipLevel");
			item.CoolDownTime = getInt(e, "CoolDownTime");
			item.RecruitId = getInt(e, "RecruitId");
			// Optional child: when it is absent the field keeps the Cost from its initializer, so
			// get_Cost does not return null because of a missing element.
			if (e.element("Cost") != null)
			{
				item.cost = Cost.read(e.element("Cost"));
			}
			if (e.element("TenTavernCost") != null)
			{
				item.TenTavernCost = Cost.read(e.element("TenTavernCost"));
			}
			// Read independently of whether TenTavernCost or TenTavernReward were present, so the
			// flag and those two values are not tied together here.
			item.CanTenTavern = getBool(e, "CanTenTavern");
			item.FirstTenTavernId = getInt(e, "FirstTenTavernId");
			item.FreeCardGroupId = getInt(e, "FreeCardGroupId");
			item.FreeFirstCardGroupId = getInt(e, "FreeFirstCardGroupId");
			item.NormalFirstCardGroupId = getInt(e, "NormalFirstCardGroupId");
			if (e.element("Reward") != null)
			{
				item.reward = Reward.read(e.element("Reward"));
			}
			if (e.element("TenTavernReward") != null)
			{
				item.TenTavernReward = Reward.read(e.element("TenTavernReward"));
			}
			item.SepicalRewardId = getInts(e, "SepicalRewardId");
			return item;
		}
	}

	public static class CardGroup
	{
		private int Id;
		/**
		 * Card order follows the file, and Get_CardsByIndex exposes that order.
		 */
		private List_1<Card> Cards = new List_1<Card>();

		public int Get_CardsCount()
		{
			return Cards.size();
		}

		public Card Get_CardsByIndex(int index)
		{
			return Cards.get(index);
		}

		public static CardGroup read(Element e)
		{
			CardGroup item = new CardGroup();
			item.Id = getInt(e, "Id");
			item.Cards = readList(e, "Cards", Card::read);
			return item;
		}
	}

	public static class Card
	{
		private int ResourceId;
		private int Level;
		private int BreakThoughLevel;
		/**
		 * Read as a plain int; nothing here sums the weights of a group or checks them against
		 * zero.
		 */
		private int Weight;

		public int get_ResourceId()
		{
			return ResourceId;
		}

		public int get_Level()
		{
			return Level;
		}

		public int get_BreakThoughLevel()
		{
			return BreakThoughLevel;
		}

		public int get_Weight()
		{
			return Weight;
		}

		public static Card read(Element e)
		{
			Card item = new Card();
			item.ResourceId = getInt(e, "ResourceId");
			item.Level = getInt(e, "Level");
			item.BreakThoughLevel = getInt(e, "BreakThoughLevel");
			item.Weight = getInt(e, "Weight");
			return item;
		}
	}

	public static class MultipartNormalRecruit
	{
		private int RecruitId;
		/**
		 * The threshold the total cost must reach for this entry in the cost lookup below.
		 */
		private int CostNum;
		private int CardGroupId;

		public int get_CardGroupId()
		{
			return CardGroupId;
		}

		public static MultipartNormalRecruit read(Element e)
		{
			MultipartNormalRecruit item = new MultipartNormalRecruit();
			item.RecruitId = getInt(e, "RecruitId");
			item.CostNum = getInt(e, "CostNum");
			item.CardGroupId = getInt(e, "CardGroupId");
			return item;
		}
	}

	public static class MultipartSpecialRecruit
	{
		private int RecruitId;
		private int Priority;
		private int CardGroupId;
		private int ActiveCostNum;
		private int ThresholdCostNum;
		private int CloseActiveTime;
		private boolean IsResetRandom;
		private Reward reward = new Reward();

		public int get_RecruitId()
		{
			return RecruitId;
		}

		public int get_Priority()
		{
			return Priority;
		}

		public int get_CardGroupId()
		{
			return CardGroupId;
		}

		public int get_ActiveCostNum()
		{
			return ActiveCostNum;
		}

		public int get_ThresholdCostNum()
		{
			return ThresholdCostNum;
		}

		public int get_CloseActiveTime()
		{
			return CloseActiveTime;
		}

		public boolean get_IsResetRandom()
		{
			return IsResetRandom;
		}

		public Reward get_Reward()
		{
			return reward;
		}

		public static MultipartSpecialRecruit read(Element e)
		{
			MultipartSpecialRecruit item = new MultipartSpecialRecruit();
			item.RecruitId = getInt(e, "RecruitId");
			item.Priority = getInt(e, "Priority");
			item.CardGroupId = getInt(e, "CardGroupId");
			item.ActiveCostNum = getInt(e, "ActiveCostNum");
			item.ThresholdCostNum = getInt(e, "ThresholdCostNum");
			item.CloseActiveTime = getInt(e, "CloseActiveTime");
			item.IsResetRandom = getBool(e, "IsResetRandom");
			// Same optional-child rule as the tavern rewards: without a Reward child the default
			// instance stays.
			if (e.element("Reward") != null)
			{
				item.reward = Reward.read(e.element("Reward"));
			}
			return item;
		}
	}

	public static class MultipartExtraRecruit
	{
		private int RecruitId;
		private int Priority;
		private int RewardSetId;
		private int ActiveCostNum;
		private int ThresholdCostNum;
		private int CloseActiveTime;

		public int get_RecruitId()
		{
			return RecruitId;
		}

		public int get_Priority()
		{
			return Priority;
		}

		public int get_RewardSetId()
		{
			return RewardSetId;
		}

		public int get_ActiveCostNum()
		{
			return ActiveCostNum;
		}

		public int get_ThresholdCostNum()
		{
			return ThresholdCostNum;
		}

		public int get_CloseActiveTime()
		{
			return CloseActiveTime;
		}

		public static MultipartExtraRecruit read(Element e)
		{
			MultipartExtraRecruit item = new MultipartExtraRecruit();
			item.RecruitId = getInt(e, "RecruitId");
			item.Priority = getInt(e, "Priority");
			item.RewardSetId = getInt(e, "RewardSetId");
			item.ActiveCostNum = getInt(e, "ActiveCostNum");
			item.ThresholdCostNum = getInt(e, "ThresholdCostNum");
			item.CloseActiveTime = getInt(e, "CloseActiveTime");
			return item;
		}
	}

	/**
	 * Positions in all index getters follow the order of the file.
	 */
	public int Get_TavernsCount()
	{
		return Taverns.size();
	}

	public Tavern Get_TavernsByIndex(int index)
	{
		return Taverns.get(index);
	}

	public int Get_SpecialRecruitsCount()
	{
		return SpecialRecruits.size();
	}

	public MultipartSpecialRecruit Get_SpecialRecruitsByIndex(int index)
	{
		return SpecialRecruits.get(index);
	}

	public int Get_ExtraRecruitsCount()
	{
		return ExtraRecruits.size();
	}

	public MultipartExtraRecruit Get_ExtraRecruitsByIndex(int index)
	{
		return ExtraRecruits.get(index);
	}

	public Tavern GetTavernById(int key)
	{
		return tavernsById.get(key);
	}

	public CardGroup GetCardGroupById(int key)
	{
		return cardGroupsById.get(key);
	}

	// The normal recruit of the highest cost the total cost reaches.
	public MultipartNormalRecruit GetMultipartNormalRecruitByIdAndCost(int recruitId, int totalCost)
	{
		// Stays null and is returned as such when no entry with this recruit id has a CostNum at
		// or below totalCost.
		MultipartNormalRecruit found = null;
		for (MultipartNormalRecruit recruit : NormalRecruits)
		{
			// Among entries with the given recruit id, keeps the largest CostNum not above
			// totalCost. With CostNum 1, 10 and 50, a total of 30 picks 10, a total of 50 picks 50
			// and a total of 0 picks none; the strict > keeps the first of equal thresholds.
			if (recruit.RecruitId == recruitId && recruit.CostNum <= totalCost && (found == null || recruit.CostNum > found.CostNum))
			{
				found = recruit;
			}
		}
		return found;
	}

	public MultipartSpecialRecruit GetMultipartSpecialRecruitByIdAndPriority(int recruitId, int priority)
	{
		// First entry in list order matching both recruit id and priority wins; a later duplicate
		// pair is never returned.
		for (MultipartSpecialRecruit recruit : SpecialRecruits)
		{
			if (recruit.RecruitId == recruitId && recruit.Priority == priority)
			{
				return recruit;
			}
		}
		return null;
	}

	public MultipartExtraRecruit GetMultipartExtraRecruitByIdAndPriority(int recruitId, int priority)
	{
		// The same first-match search as for special recruits, run over ExtraRecruits.
		for (MultipartExtraRecruit recruit : ExtraRecruits)
		{
			if (recruit.RecruitId == recruitId && recruit.Priority == priority)
			{
				return recruit;
			}
		}
		return null;
	}

	@Override
	public void load(Element root)
	{
		// All five lists are read before the two maps are filled, since the maps are built from
		// Taverns and CardGroups.
		this.Taverns = readList(root, "Taverns", Tavern::read);
		this.CardGroups = readList(root, "CardGroups", CardGroup::read);
		this.NormalRecruits = readList(root, "NormalRecruits", MultipartNormalRecruit::read);
		this.SpecialRecruits = readList(root, "SpecialRecruits", MultipartSpecialRecruit::read);
		this.ExtraRecruits = readList(root, "ExtraRecruits", MultipartExtraRecruit::read);
		for (Tavern entry : this.Taverns)
		{
			this.tavernsById.put(entry.Id, entry);
		}
		for (CardGroup entry : this.CardGroups)
		{
			this.cardGroupsById.put(entry.Id, entry);
		}
	}
}
