/*
 * Loads and first writes the player's skill tables by delegating to CardRows, with the per-player
 * table name taken from TableSelect. The select methods pass each loaded card into the player's
 * SkillData. Full rows become Skill objects through Skill::genNewSkill and addSkill, while each
 * basic resource id becomes a new Skill plus a basic-card entry. The insert methods write the
 * current skill list and the basic-skill map, and return CardRows' result.
 */
package com.jalrevex.corgi.server.gameserver.skill.db;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.common.TableSelect;
import com.jalrevex.corgi.server.gameserver.avatar.db.CardRows;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.corgi.server.gameserver.skill.data.SkillData;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * Loads and first writes the player's skill tables (the rows SkillDB keeps up): skills with their
 * own row, and a count per resource of basic skills, which get a fresh guid each on loading.
 */
public class RowSkill
{
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, ConfigDatabase cd)
		throws SQLException
	{
		int playerId = playerNode.getPlayerId();
		// The same false flag is passed to CardRows.insert in insertPrivateList, so reading and
		// writing this table go through CardRows with matching arguments.
		CardRows.select(queryIndex, con, vps, vrs, playerId, TableSelect.get_skill(playerId), false, Skill::genNewSkill,
			playerNode.getPlayerInfo().getSkillData()::addSkill);
	}

	public static void selectBasicPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, ConfigDatabase cd)
		throws SQLException
	{
		int playerId = playerNode.getPlayerId();
		SkillData data = playerNode.getPlayerInfo().getSkillData();
		// For every resource id CardRows hands to this lambda, addSkill runs before addBasicCard,
		// so each basic entry also shows up in the SkillData's skill list with its own new guid.
		CardRows.selectBasic(queryIndex, con, vps, vrs, playerId, TableSelect.get_skill_basic(playerId), resourceId ->
		{
			data.addSkill(Skill.genNewSkill(resourceId));
			data.addBasicCard(resourceId);
		});
	}

	public static boolean insertPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
		throws SQLException
	{
		return CardRows.insert(queryIndex, con, vps, playerNode, TableSelect.get_skill(playerNode.getPlayerId()), false,
			playerNode.getPlayerInfo().getSkillData().getSkills());
	}

	public static boolean insertBasicPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
		throws SQLException
	{
		int playerId = playerNode.getPlayerId();
		return CardRows.insertBasic(queryIndex, con, vps, playerId, TableSelect.get_skill_basic(playerId),
			playerNode.getPlayerInfo().getSkillData().getBasicSkillMap());
	}
}
