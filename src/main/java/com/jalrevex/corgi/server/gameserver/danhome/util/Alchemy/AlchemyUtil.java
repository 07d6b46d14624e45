package com.jalrevex.corgi.server.gameserver.danhome.util.Alchemy;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.Reward;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.dan.util.DanUtil;
import com.jalrevex.gamedata.player.costandreward.ItemType;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;

public class AlchemyUtil
{
	/**
	 * The shown form of one configured reward; a dan gets attribute groups drawn by the reward's
	 * algorithm id.
	 */
	public static CommonProtocols.ShowReward GenShowReward(ConfigDatabase cd, Reward reward)
	{
		CommonProtocols.ShowReward.Builder builder = CommonProtocols.ShowReward.newBuilder();
		builder.setId(reward.get_id());
		builder.setCount(reward.get_count());
		builder.setLevel(reward.get_level());
		builder.setBreakthought(reward.get_breakthoughtLevel());
		if (ItemType.isDan(reward.get_id()))
		{
			List<Integer> attributes = DanUtil.genAttributesByAlgorithmId(reward.get_id(), reward.get_level(), reward.get_breakthoughtLevel(), reward.get_attributeAlgorithmId());
			builder.addAllAttributeIds(attributes);
			builder.addAllDanAttributeGroups(DanUtil.getDanAttributeGroupProList(cd, reward.get_id(), attributes));
		}
		return builder.build();
	}

	/**
	 * The config holds no alchemy activity and the dan home no alchemy state, so a change of
	 * activity leaves the player as it is.
	 */
	public static void activityChange(PlayerNode playerNode, ConfigDatabase cd)
	{
	}
}
