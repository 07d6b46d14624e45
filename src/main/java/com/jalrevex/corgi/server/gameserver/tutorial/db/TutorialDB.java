/*
 * Persists a player's finished tutorial ids by serialising the whole list with
 * ServerUtil.listToString into the tutorial_ids column of that player's row. The statement goes to
 * the game DB client's asynchronous update, keyed by TableChangeEvent.getKey for the player.
 */
package com.jalrevex.corgi.server.gameserver.tutorial.db;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.tutorial.data.TutorialData;
import com.jalrevex.gamedata.player.PlayerNode;

public class TutorialDB
{
	public static void updateTutorial(PlayerNode playerNode)
	{
		TutorialData tutorialData = playerNode.getPlayerInfo().getTutorialData();
		String sqlCommand = String.format("update player set tutorial_ids ='%s' where player_id= %d ", ServerUtil.listToString(tutorialData.getTutorialIds()), playerNode.getPlayerId());
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerNode.getPlayerId(), 120), playerNode.getPlayerId(),sqlCommand);
	}
}
