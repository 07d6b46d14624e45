package com.jalrevex.corgi.server.asyncclient;

import ClientServerCommon.CampaignConfig;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands a combat result (544774 QueryCombatResultRes) to the handler that AsyncClient.send kept
 * under the result's callback; each handler is used once.
 */
public class QueryCombatResultResHandler
{
	private static final Logger					logger	= LoggerFactory.getLogger(QueryCombatResultResHandler.class);

	private Map<Integer, AsyncMessager>	messagers;

	public QueryCombatResultResHandler(Map<Integer, AsyncMessager> messagers)
	{
		this.messagers = messagers;
	}

	public void handleServerMessage(Protocol message)
	{
		ServersProtocolsForServer.QueryCombatResultRes res = (ServersProtocolsForServer.QueryCombatResultRes) message.getProtoBufMessage();
		AsyncMessager messager = messagers.remove(res.getCallback());
		if (messager == null)
		{
			logger.error("QueryCombatResultRes no handler for callback={}", res.getCallback());
			return;
		}
		messager.handlerMessage(message);
	}

	/**
	 * The star conditions a dungeon combat met, by index; the player's side is the first team of a
	 * record. 0: it fought and won every stage of the dungeon; 1: besides, none of its avatars fell;
	 * 2: besides, it ended the last battle with at least half its HP. Without the win none is met.
	 * A record does not tell which avatar is the npc, so npcResourceId does not change the count.
	 */
	public static List<Integer> getStarCompleteIndexs(List<CommonProtocols.BattleRecord> records, CampaignConfig.Dungeon dungeonCfg, int npcResourceId)
	{
		List<Integer> indexs = new ArrayList<Integer>();
		boolean win = records.size() >= dungeonCfg.Get_stagesCount(), noneFell = true;
		double leftHP = 0, maxHP = 0;
		for (CommonProtocols.BattleRecord record : records)
		{
			if (record.getTeamRecordsCount() == 0 || !record.getTeamRecords(0).getIsWinner())
				win = false;
			else
			{
				leftHP = maxHP = 0;
				for (CommonProtocols.AvatarResult avatarResult : record.getTeamRecords(0).getAvatarResultsList())
				{
					noneFell &= avatarResult.getLeftHP() > 0;
					leftHP += avatarResult.getLeftHP();
					maxHP += avatarResult.getMaxHP();
				}
			}
		}
		if (win)
			indexs.add(0);
		if (win && noneFell)
			indexs.add(1);
		if (win && leftHP * 2 >= maxHP)
			indexs.add(2);
		return indexs;
	}
}
