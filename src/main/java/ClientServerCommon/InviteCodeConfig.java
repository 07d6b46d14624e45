/*
 * Loads invite-code settings: a quest id, a share percentage, a description, the reward for using
 * a code, and a list of invite rewards. After the list is read, load indexes the invite rewards by
 * Id. An invite reward can then be reached by position, with or without a bounds check, or by Id
 * through that map.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class InviteCodeConfig extends Configuration
{
	private int FacebookQuestId;
	private double FirstMoneySharePercent;
	private String RewardDesc = "";
	/**
	 * Starts as an empty UseCodeReward. load replaces it only when a "UseCodeRewards" child
	 * exists, so the getter does not return null.
	 */
	private UseCodeReward UseCodeRewards = new UseCodeReward();
	private List_1<InviteReward> InviteRewards = new List_1<InviteReward>();
	/**
	 * Filled from InviteRewards after the list is read. If an Id appears twice, the map keeps the
	 * later entry while the list keeps both.
	 */
	private HashMap<Integer, InviteReward> inviteRewardsById = new HashMap<Integer, InviteReward>();

	public static class UseCodeReward
	{
		private int IconId;
		private List_1<Reward> Rewards = new List_1<Reward>();

		public int get_IconId()
		{
			return IconId;
		}

		public List_1<Reward> get_Rewards()
		{
			return Rewards;
		}

		public static UseCodeReward read(Element e)
		{
			UseCodeReward item = new UseCodeReward();
			item.IconId = getInt(e, "IconId");
			item.Rewards = readList(e, "Rewards", Reward::read);
			return item;
		}
	}

	public static class InviteReward
	{
		private int Id;
		private int RequireCount;
		private int RequireLevel;
		private List_1<Reward> Rewards = new List_1<Reward>();

		public int get_Id()
		{
			return Id;
		}

		public int get_RequireCount()
		{
			return RequireCount;
		}

		public int get_RequireLevel()
		{
			return RequireLevel;
		}

		public List_1<Reward> get_Rewards()
		{
			return Rewards;
		}

		public static InviteReward read(Element e)
		{
			InviteReward item = new InviteReward();
			item.Id = getInt(e, "Id");
			item.RequireCount = getInt(e, "RequireCount");
			item.RequireLevel = getInt(e, "RequireLevel");
			item.Rewards = readList(e, "Rewards", Reward::read);
			return item;
		}
	}

	public int get_FacebookQuestId()
	{
		return FacebookQuestId;
	}

	public double get_FirstMoneySharePercent()
	{
		return FirstMoneySharePercent;
	}

	public String get_RewardDesc()
	{
		return RewardDesc;
	}

	public UseCodeReward get_UseCodeRewards()
	{
		return UseCodeRewards;
	}

	public int Get_InviteRewardsCount()
	{
		return InviteRewards.size();
	}

	public InviteReward Get_InviteRewardsByIndex(int index)
	{
		return InviteRewards.get(index);
	}

	public InviteReward GetIniteRewardById(int key)
	{
		// Returns null for an Id that is not in the map.
		return inviteRewardsById.get(key);
	}

	// The reward entry at the given position in the list; null past the end.
	public InviteReward GetInvitereward(int index)
	{
		// Negative indexes also give null. Get_InviteRewardsByIndex, by contrast, checks nothing.
		return index >= 0 && index < InviteRewards.size() ? InviteRewards.get(index) : null;
	}

	@Override
	public void load(Element root)
	{
		this.FacebookQuestId = getInt(root, "FacebookQuestId");
		this.FirstMoneySharePercent = getDouble(root, "FirstMoneySharePercent");
		this.RewardDesc = getStr(root, "RewardDesc");
		if (root.element("UseCodeRewards") != null)
		{
			this.UseCodeRewards = UseCodeReward.read(root.element("UseCodeRewards"));
		}
		this.InviteRewards = readList(root, "InviteRewards", InviteReward::read);
		for (InviteReward entry : this.InviteRewards)
		{
			this.inviteRewardsById.put(entry.Id, entry);
		}
	}
}
