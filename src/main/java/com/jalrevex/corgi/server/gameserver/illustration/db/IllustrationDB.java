/*
 * Saves a player's card ids. updateCards encodes the set with ServerUtil.toHexString, builds an
 * update statement for the player's row, and queues it on the game DB client keyed by player id.
 * Because the write is asynchronous, the row may not be updated yet when the method returns.
 */
package com.jalrevex.corgi.server.gameserver.illustration.db;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.illustration.data.IllustrationData;
import com.jalrevex.gamedata.player.PlayerNode;

public class IllustrationDB
{

	public static void updateCards(PlayerNode playerNode)
	{
		IllustrationData illustrationData = playerNode.getPlayerInfo().getIllustrationData();
		String cardIds = ServerUtil.toHexString(illustrationData.getCardIds());

		// 存入数据库
		String sqlCommand = String.format(" update player set card_ids = '%s' where player_id = %d", cardIds, playerNode.getPlayerId());
		ServerDataGS.dbCluster
				.getGameDBClient()
				.executeAsynchronousUpdate(TableChangeEvent.getKey(playerNode.getPlayerId(), 125), playerNode.getPlayerId(), sqlCommand);
	}
}
