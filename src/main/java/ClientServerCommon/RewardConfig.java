/*
 * Loads reward sets and indexes them by id; GetRewardSetById returns null for an id that was not
 * loaded.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class RewardConfig extends Configuration
{
	private List_1<RewardSet> rewardSets = new List_1<RewardSet>();
	private HashMap<Integer, RewardSet> rewardSetsById = new HashMap<Integer, RewardSet>();

	public RewardSet GetRewardSetById(int key)
	{
		return rewardSetsById.get(key);
	}

	@Override
	public void load(Element root)
	{
		this.rewardSets = readList(root, "rewardSets", RewardSet::read);
		for (RewardSet entry : this.rewardSets)
		{
			// Reads RewardSet's package-private id directly; when an id repeats, the last set is
			// kept.
			this.rewardSetsById.put(entry.id, entry);
		}
	}
}
