/*
 * Persists a player's illusion data by delegating to IllusionDB.updateIllusion.
 */
package com.jalrevex.corgi.server.gameserver.illusion.data;

import com.jalrevex.corgi.server.gameserver.illusion.db.IllusionDB;
import com.jalrevex.gamedata.player.PlayerNode;

public class IllusionMgr
{
	public static void updateDB(PlayerNode playerNode)
	{
		IllusionDB.updateIllusion(playerNode);
	}
}
