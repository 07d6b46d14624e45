/*
 * Loads a player's illusion row when the player's data is read. It decodes the stored protobuf and
 * rebuilds the avatar-to-illusions map. Avatars and illusion ids that the current illusion config
 * no longer contains are dropped.
 */
package com.jalrevex.corgi.server.gameserver.illusion.db;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.IllusionConfig;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.illusion.data.Illusion;
import com.jalrevex.corgi.server.gameserver.illusion.data.IllusionData;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.db.RowWolfSmoke;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowIllusion
{
	private static final Logger logger = LoggerFactory.getLogger(RowWolfSmoke.class);

	/**
	 * Uses slot queryIndex of vps and vrs, closing any row set already held there before storing
	 * the new result.
	 */
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, ConfigDatabase cd) throws SQLException
	{
		String sql = null;
		sql = "select * from illusion where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);

		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });
		IllusionConfig illusionCfg = cd.get_IllusionConfig();
		if (vrs[queryIndex] != null)
		{
			CachedRowSet rs = vrs[queryIndex];
			while (rs.next())
			{
				IllusionData illusionData = playerNode.getPlayerInfo().getIllusionData();
				byte[] illusion_info = rs.getBytes("illusion_info");
				DBProtocolsForServer.IllusionDB.Builder illusionBuilder = DBProtocolsForServer.IllusionDB.newBuilder();
				// A null column leaves the builder empty, so the player ends up with an empty map.
				if (illusion_info != null)
				{
					try
					{
						illusionBuilder.mergeFrom(illusion_info);
					}
					catch (InvalidProtocolBufferException e)
					{
						// On a parse failure the error is logged and loading continues with
						// whatever the builder holds.
						logger.error("load illusion information failed.");
					}
				}
				// 载入数据
				Map<Integer, ArrayList<Illusion>> avatarId_illusions = new HashMap<Integer, ArrayList<Illusion>>();
				for (int i = 0; i < illusionBuilder.getIllusionAvatarsCount(); i ++)
				{
					CommonProtocols.IllusionAvatar illusionAvatarPro = illusionBuilder.getIllusionAvatars(i);
					int avatarId = illusionAvatarPro.getRecourseId();

					// Avatars missing from the config are skipped entirely and do not appear in
					// the loaded map.
					if(illusionCfg.GetIllusionAvatarByAvatarId(avatarId) == null)
					{
						continue;
					}

					ArrayList<Illusion> illusions = new ArrayList<Illusion>();
					for (int j = 0; j < illusionAvatarPro.getIllusionsCount(); j ++)
					{
						CommonProtocols.Illusion illusionPro = illusionAvatarPro.getIllusions(j);
						
						//存在配置中的幻化
						if(illusionCfg.GetIllusionAvatarByAvatarId(avatarId).ContainIllusion(illusionPro.getIllusionId()))
						{
							// The constructor takes the stored status as is, without the 3/4
							// combining done by setUseStatus.
							illusions.add(new Illusion(illusionPro.getIllusionId(), illusionPro.getUseStatus(), illusionPro.getEndTime()));
						}
					}
					avatarId_illusions.put(avatarId, illusions);

				}
				// Each row replaces the whole map, so if more than one row is returned the last
				// one wins.
				illusionData.setAvatarId_illusions(avatarId_illusions);
			}
		}
	}

}
