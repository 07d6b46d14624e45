package com.jalrevex.corgi.server.gameserver.avatar.db;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.common.TableSelect;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.avatar.data.AvatarData;
import com.jalrevex.corgi.server.gameserver.avatar.data.Card;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

/**
 * Loads and first writes the player's avatar tables: avatars with their own row, and a count per
 * resource of basic avatars, which get a fresh guid each on loading.
 */
public class RowAvatar
{
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, ConfigDatabase cd)
		throws SQLException
	{
		int playerId = playerNode.getPlayerId();
		String sql = "select guid, resource_id, level, experience, breakthought_level from " + TableSelect.get_avatar(playerId) + " where player_id=? AND status_did_delete=0";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerId });

		AvatarData avatarData = playerNode.getPlayerInfo().getAvatarData();
		while (vrs[queryIndex] != null && vrs[queryIndex].next())
		{
			CachedRowSet rs = vrs[queryIndex];
			Guid guid = Guid.genNewGuid(rs.getString("guid"));
			if (null == guid)
			{
				continue;
			}
			Avatar avatar = new Avatar();
			avatar.setGuid(guid);
			avatar.setResourceId(rs.getInt("resource_id"));
			avatar.setLevel(rs.getInt("level"));
			avatar.setExperience(rs.getInt("experience"));
			avatar.setBreakthoughtLevel(rs.getInt("breakthought_level"));
			avatar.setFromBasic(false);
			avatarData.addAvatar(avatar);
		}
	}

	public static void selectBasicPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, ConfigDatabase cd)
		throws SQLException
	{
		int playerId = playerNode.getPlayerId();
		String sql = "select resource_id, amount from " + TableSelect.get_avatar_basic(playerId) + " where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerId });

		AvatarData avatarData = playerNode.getPlayerInfo().getAvatarData();
		while (vrs[queryIndex] != null && vrs[queryIndex].next())
		{
			int resourceId = vrs[queryIndex].getInt("resource_id");
			int amount = vrs[queryIndex].getInt("amount");
			for (int i = 0; i < amount; i++)
			{
				avatarData.addAvatar(Avatar.genNewAvatar(resourceId));
				avatarData.addBasicCard(resourceId);
			}
		}
	}

	/**
	 * Rows of a new player's avatars that are not basic cards.
	 */
	public static boolean insertPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
		throws SQLException
	{
		int playerId = playerNode.getPlayerId();
		String sql = "insert into " + TableSelect.get_avatar(playerId) + " (guid,player_id,resource_id,level,experience,breakthought_level,status_did_delete,create_time) values (?,?,?,?,?,?,0,?)";
		vps[queryIndex] = con.prepareStatement(sql);
		String createTimeStr = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), System.currentTimeMillis(), 1);
		for (Avatar avatar : playerNode.getPlayerInfo().getAvatarData().getAvatars())
		{
			if (Card.isBasicCard(playerNode, avatar))
			{
				continue;
			}
			if (!DBEasy.doPrivateUpdate(vps[queryIndex], sql, new Object[] { avatar.getGuid().toString(), playerId, avatar.getResourceId(), avatar.getLevel(),
					avatar.getExperience(), avatar.getBreakthoughtLevel(), createTimeStr }))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Rows of a new player's basic avatar counts.
	 */
	public static boolean insertBasicPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
		throws SQLException
	{
		int playerId = playerNode.getPlayerId();
		String sql = "replace into " + TableSelect.get_avatar_basic(playerId) + " (player_id, resource_id, amount) values (?,?,?)";
		vps[queryIndex] = con.prepareStatement(sql);
		for (Map.Entry<Integer, Integer> entry : playerNode.getPlayerInfo().getAvatarData().getBasicAvatarMap().entrySet())
		{
			if (!DBEasy.doPrivateUpdate(vps[queryIndex], sql, new Object[] { playerId, entry.getKey(), entry.getValue() }))
			{
				return false;
			}
		}
		return true;
	}
}
