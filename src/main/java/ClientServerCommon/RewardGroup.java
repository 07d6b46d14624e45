/*
 * Holds one group of rewards inside a RewardSet: a float possibility, a list of Reward entries and
 * a list of RewardTypeCount entries. read fills the possibility and both lists from the element.
 * The getters expose the lists only by count and index, so callers cannot replace them.
 */
package ClientServerCommon;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class RewardGroup
{
	private float possibility;
	private List_1<Reward> rewards = new List_1<Reward>();
	private List_1<RewardTypeCount> rewardTypeCounts = new List_1<RewardTypeCount>();

	public float get_possibility()
	{
		return possibility;
	}

	public int Get_rewardsCount()
	{
		return rewards.size();
	}

	public Reward Get_rewardsByIndex(int index)
	{
		return rewards.get(index);
	}

	public int Get_rewardTypeCountsCount()
	{
		return rewardTypeCounts.size();
	}

	public RewardTypeCount Get_rewardTypeCountsByIndex(int index)
	{
		return rewardTypeCounts.get(index);
	}

	public static RewardGroup read(Element e)
	{
		RewardGroup item = new RewardGroup();
		item.possibility = Configuration.getFloat(e, "possibility");
		item.rewards = Configuration.readList(e, "rewards", Reward::read);
		item.rewardTypeCounts = Configuration.readList(e, "rewardTypeCounts", RewardTypeCount::read);
		return item;
	}
}
