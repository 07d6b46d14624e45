/*
 * Loads one player's row from guild_stage_player by player id and copies its columns into the
 * player's GuildStageData. The columns are the refresh time, the map number, the last guild id and
 * the last guild reset count. A map-index table is decoded from a delimited text column, and a
 * message list from a protobuf blob. The prepared statement and the result set go into the
 * caller's arrays at queryIndex, and any row set already held in that slot is closed first.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.db;

import ClientServerCommon.ConfigDatabase;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.guild.util.CircleArrayList;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageData;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowGuildStagePlayer
{
	private static final Logger				logger	= LoggerFactory.getLogger(RowGuildStagePlayer.class);


	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, ConfigDatabase cd) throws SQLException
	{
		/* create sql */
		String sql = "select * from guild_stage_player where player_id=?";
		/* create PreparedStatement */
		vps[queryIndex] = con.prepareStatement(sql);
		/* close previous RowSet */
		DBEasy.closeRowSet(vrs, queryIndex);
		/* do query */
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });
		/* set property */
		if (vrs[queryIndex] == null)
		{
			return;
		}
		CachedRowSet rs = vrs[queryIndex];

		// Each row overwrites the same GuildStageData, so if several rows match, the last one read
		// wins.
		while (rs.next())
		{
			GuildStageData guildStageData = playerNode.getPlayerInfo().getGuildStageData();
			long last_refresh_time = rs.getLong("last_refresh_time");
			int map_num = rs.getInt("map_num");
			int last_guild_id = rs.getInt("last_guild_id");
			int last_guild_reset_count = rs.getInt("last_guild_reset_count");
			guildStageData.setLastRefreshTime(last_refresh_time);
			guildStageData.setMapNum(map_num);
			guildStageData.setLastGuildId(last_guild_id);
			guildStageData.setLastGuildResetCount(last_guild_reset_count);

			String map_indexs = rs.getString("map_indexs");
			Map<Integer, Integer> map_Index = new HashMap<>();
			// A null or blank column yields an empty map rather than a parse.
			if (map_indexs == null || map_indexs.trim().equals(""))
			{
			}
			else
			{
				// Entries are separated by '|' and each has the form key&value, so "1&3|2&5"
				// becomes {1=3, 2=5}. Entries without exactly two parts are skipped, a repeated
				// key keeps its later value, and non-numeric parts throw NumberFormatException
				// from parseInt.
				String[] tmp = map_indexs.split("\\|");
				for (int j = 0; j < tmp.length; ++j)
				{
					String[] tmps = tmp[j].split("&");
					if (tmps.length == 2)
						map_Index.put(Integer.parseInt(tmps[0]), Integer.parseInt(tmps[1]));
				}
			}
			guildStageData.setMap_Index(map_Index);

			byte[] messages_db = rs.getBytes("messages");
			DBProtocolsForServer.StageMessageDB.Builder stageMessageDBBuilder = DBProtocolsForServer.StageMessageDB.newBuilder();
			// A null blob leaves the builder empty, so the player gets an empty message list.
			if (messages_db != null)
			{
				try
				{
					stageMessageDBBuilder.mergeFrom(messages_db);
				} catch (InvalidProtocolBufferException e)
				{
					// A parse failure is only logged; the row still loads, using whatever the
					// builder holds.
					logger.error("GuildStageData load messages information failed.");
				}
			}

			//消息
			CircleArrayList<String> messages = new CircleArrayList<String>(CfgDB.getDefautConfig().get_GuildStageConfig().get_BaseInfos().get_MaxMsgCount());
			// Messages are added in their stored order to a CircleArrayList sized by the
			// configured maximum message count.
			for (int i = 0; i < stageMessageDBBuilder.getMessgesCount(); i++)
			{
				messages.add(stageMessageDBBuilder.getMessges(i));
			}
			guildStageData.setMessages(messages);
		}
	}
}
