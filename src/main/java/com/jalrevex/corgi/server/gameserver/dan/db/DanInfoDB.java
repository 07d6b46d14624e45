/*
 * Persists a player's dans to the dan_info table as asynchronous updates queued under the player's
 * id; DanMgr calls it after each add or remove of a dan.
 */
package com.jalrevex.corgi.server.gameserver.dan.db;

import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.dan.data.Dan;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DanInfoDB
{
	/**
	 * Rewrites all the player's dan rows: the old rows are deleted and every dan held now is
	 * inserted, one row per dan with its attribute group ids joined by "|".
	 */
	public static void updateDanInfo(PlayerNode playerNode)
	{
		int playerId = playerNode.getPlayerId();
		// The delete must run before the insert, or the freshly inserted rows would be wiped.
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, "delete from dan_info where player_id=?", playerId);

		StringBuilder values = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		for (Dan dan : playerNode.getPlayerInfo().getDanData().getDans())
		{
			StringBuilder attributes = new StringBuilder();
			for (int attributeId : dan.getAttributes())
			{
				if (attributes.length() > 0)
					attributes.append('|');
				attributes.append(attributeId);
			}
			if (values.length() > 0)
				values.append(',');
			// One placeholder group per dan, with six params in the same column order; two dans
			// give "(?,?,?,?,?,?),(?,?,?,?,?,?)" with twelve params.
			values.append("(?,?,?,?,?,?)");
			Collections.addAll(params, playerId, dan.getGuid().toString(), dan.getResourceId(), dan.getLevel(), dan.getBreakthoughtLevel(),
					attributes.toString());
		}
		// A player with no dans gets only the delete.
		if (values.length() > 0)
		{
			String sql = "insert into dan_info (player_id,guid,resource_id,level,breakthought_level,attributes) VALUES " + values;
			ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql, params.toArray());
		}
	}
}
