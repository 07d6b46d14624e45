/*
 * Builds SQL for partner changes and hands it to the game DB client for asynchronous execution.
 * Each write is keyed by TableChangeEvent.getKey from the player id, a fixed number and the row's
 * id. updatePartner stores a whole position's partner map as a hex-encoded PartnerInfos blob,
 * while addPartnerOpen records one opened partner.
 */
package com.jalrevex.corgi.server.gameserver.partner.db;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.player.PlayerNode;

public class PartnerDB
{
	public static void updatePartner(PlayerNode playerNode, Integer positionId)
	{
		// The position must already exist in the player's PartnerData, because genPartnerInfos
		// throws for a missing one.
		DBProtocolsForServer.PartnerInfos partnerInfos = playerNode.getPlayerInfo().getPartnerData().genPartnerInfos(positionId);

		String sql = String.format("update position set partner_info = %s where player_id = %d and position_id = %d ",
				ServerUtil.toHexString(partnerInfos.toByteArray()),
				playerNode.getPlayerId(),
				positionId);

		ServerDataGS.dbCluster.getGameDBClient()
				.executeAsynchronousUpdate(TableChangeEvent.getKey(playerNode.getPlayerId(), 202, positionId), playerNode.getPlayerId(),
						sql);
	}

	public static void addPartnerOpen(Integer playerId, Integer partnerId)
	{
		// When player_id and partner_id form the table's key, replace into overwrites a repeated
		// pair instead of inserting it twice.
		String sql = String.format("replace into partner_open (player_id,partner_id) VALUES ( %d,%d) ", playerId, partnerId);

		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
				TableChangeEvent.getKey(playerId, 1701, partnerId), playerId, sql);
	}
}
