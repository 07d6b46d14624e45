package com.jalrevex.corgi.server.gameserver.dungeon.data;

import ClientServerCommon.CampaignConfig;

import com.jalrevex.corgi.protocol.CommonProtocols;

/**
 * A travel trader a player has opened at a dungeon.
 */
public class Travel
{
	public CommonProtocols.TravelData toProtoBuffer(CampaignConfig campaignCfg, int dungeonId)
	{
		CommonProtocols.TravelData.Builder builder = CommonProtocols.TravelData.newBuilder();
		builder.setDungeonId(dungeonId);
		return builder.build();
	}
}
