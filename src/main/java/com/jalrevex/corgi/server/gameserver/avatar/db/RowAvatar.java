/*
 * Fills a player's AvatarData from the avatar table and the basic-count table when the player
 * loads, and writes both when the player is first stored. CardRows builds and runs the SQL with
 * the breakthrough column turned on. Each method uses the caller's statement and row set arrays at
 * the slot queryIndex.
 */
package com.jalrevex.corgi.server.gameserver.avatar.db;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.common.TableSelect;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.avatar.data.AvatarData;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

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
		// A guid already in the list is not added a second time, because addAvatar rejects
		// duplicates.
		CardRows.select(queryIndex, con, vps, vrs, playerId, TableSelect.get_avatar(playerId), true, Avatar::genNewAvatar,
			playerNode.getPlayerInfo().getAvatarData()::addAvatar);
	}

	public static void selectBasicPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, ConfigDatabase cd)
		throws SQLException
	{
		int playerId = playerNode.getPlayerId();
		AvatarData data = playerNode.getPlayerInfo().getAvatarData();
		// A basic row with amount 3 gives three new avatars, each with a fresh guid, and raises
		// that resource's basic count to 3. Both calls are needed so the avatar list and the count
		// stay in step.
		CardRows.selectBasic(queryIndex, con, vps, vrs, playerId, TableSelect.get_avatar_basic(playerId), resourceId ->
		{
			data.addAvatar(Avatar.genNewAvatar(resourceId));
			data.addBasicCard(resourceId);
		});
	}

	public static boolean insertPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
		throws SQLException
	{
		// Avatars that Card.isBasicCard counts as basic are skipped here; insertBasicPrivateList
		// stores them as counts instead.
		return CardRows.insert(queryIndex, con, vps, playerNode, TableSelect.get_avatar(playerNode.getPlayerId()), true,
			playerNode.getPlayerInfo().getAvatarData().getAvatars());
	}

	public static boolean insertBasicPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
		throws SQLException
	{
		int playerId = playerNode.getPlayerId();
		// Uses replace, so a stored count for a resource is overwritten, not added to.
		return CardRows.insertBasic(queryIndex, con, vps, playerId, TableSelect.get_avatar_basic(playerId),
			playerNode.getPlayerInfo().getAvatarData().getBasicAvatarMap());
	}
}
