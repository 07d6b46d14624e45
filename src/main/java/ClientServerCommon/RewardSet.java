/*
 * Groups reward groups under an id and a dropAll flag, all read from one XML element and collected
 * by RewardConfig.load.
 */
package ClientServerCommon;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class RewardSet
{
	/**
	 * Package-private and without a getter; RewardConfig reads it to build its lookup map.
	 */
	int id;
	private boolean dropAll;
	private List_1<RewardGroup> rewardGroups = new List_1<RewardGroup>();

	public boolean get_dropAll()
	{
		return dropAll;
	}

	public int Get_rewardGroupsCount()
	{
		return rewardGroups.size();
	}

	public RewardGroup Get_rewardGroupsByIndex(int index)
	{
		return rewardGroups.get(index);
	}

	public static RewardSet read(Element e)
	{
		RewardSet item = new RewardSet();
		item.id = Configuration.getInt(e, "id");
		item.dropAll = Configuration.getBool(e, "dropAll");
		item.rewardGroups = Configuration.readList(e, "rewardGroups", RewardGroup::read);
		return item;
	}
}
