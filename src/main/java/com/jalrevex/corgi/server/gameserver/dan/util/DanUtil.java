package com.jalrevex.corgi.server.gameserver.dan.util;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.DanConfig;

import com.jalrevex.common.ValueRandomer;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.dan.data.Dan;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A dan holds one attribute group per breakthrough level plus one; each group is one of the
 * config's DanAttributeGroups.
 */
public class DanUtil
{
	private static final Random	random	= new Random();

	/**
	 * The attribute groups of a new dan: algorithm id 0 draws each group at random, any other id
	 * names the group every slot gets. Empty when the config has no groups.
	 */
	public static List<Integer> genAttributesByAlgorithmId(int resourceId, int level, int breakthoughtLevel, int algorithmId)
	{
		DanConfig danCfg = CfgDB.getDefautConfig().get_DanConfig();
		List<Integer> attributes = new ArrayList<Integer>();
		for (int i = 0; i <= breakthoughtLevel; i++)
		{
			int groupId = algorithmId != 0 && danCfg.GetDanAttributeGroup(algorithmId) != null ? algorithmId : randomGroupId(danCfg);
			if (groupId == 0)
				break;
			attributes.add(groupId);
		}
		return attributes;
	}

	/**
	 * Replaces the group id in the list by a random group; false when the list lacks it or the
	 * config has no groups.
	 */
	public static boolean refreshDanAttribute(ConfigDatabase cd, List<Integer> attributeGroupIds, int groupId)
	{
		int index = attributeGroupIds.indexOf(groupId);
		int newGroupId = randomGroupId(cd.get_DanConfig());
		if (index < 0 || newGroupId == 0)
			return false;
		attributeGroupIds.set(index, newGroupId);
		return true;
	}

	/**
	 * Draws the outcome of a breakthrough by the results' weights; null when there is none.
	 */
	public static DanConfig.BreakthoughtResult getResultAfterBreakthought(DanConfig.BreakthoughtDetial detialCfg)
	{
		ValueRandomer valueRandomer = new ValueRandomer();
		for (int i = 0; i < detialCfg.Get_ResultsCount(); i++)
			valueRandomer.addValue(detialCfg.Get_ResultsByIndex(i).get_Weight(), detialCfg.Get_ResultsByIndex(i));
		valueRandomer.SetTotalValue();
		return (DanConfig.BreakthoughtResult) valueRandomer.RandomData();
	}

	/**
	 * Brings the dan's group count to its breakthrough level plus one, adding random groups or
	 * dropping the last ones; false when a group is needed and the config has none.
	 */
	public static boolean fixDanAttributesCount(Dan dan)
	{
		DanConfig danCfg = CfgDB.getDefautConfig().get_DanConfig();
		List<Integer> attributes = dan.getAttributes();
		while (attributes.size() > dan.getBreakthoughtLevel() + 1)
			attributes.remove(attributes.size() - 1);
		while (attributes.size() < dan.getBreakthoughtLevel() + 1)
		{
			int groupId = randomGroupId(danCfg);
			if (groupId == 0)
				return false;
			attributes.add(groupId);
		}
		return true;
	}

	/**
	 * The groups of a dan with the attribute ids each holds; ids the config lacks are skipped.
	 */
	public static List<CommonProtocols.DanAttributeGroup> getDanAttributeGroupProList(ConfigDatabase cd, int resourceId, List<Integer> attributeGroupIds)
	{
		List<CommonProtocols.DanAttributeGroup> groups = new ArrayList<CommonProtocols.DanAttributeGroup>();
		for (int groupId : attributeGroupIds)
		{
			DanConfig.DanAttributeGroup groupCfg = cd.get_DanConfig().GetDanAttributeGroup(groupId);
			if (groupCfg == null)
				continue;
			CommonProtocols.DanAttributeGroup.Builder builder = CommonProtocols.DanAttributeGroup.newBuilder().setId(groupId);
			for (int i = 0; i < groupCfg.Get_AttributeIdsCount(); i++)
				builder.addAttributeIds(groupCfg.Get_AttributeIdsByIndex(i));
			groups.add(builder.build());
		}
		return groups;
	}

	private static int randomGroupId(DanConfig danCfg)
	{
		int count = danCfg.Get_DanAttributeGroupsCount();
		return count == 0 ? 0 : danCfg.Get_DanAttributeGroupsByIndex(random.nextInt(count)).get_id();
	}
}
