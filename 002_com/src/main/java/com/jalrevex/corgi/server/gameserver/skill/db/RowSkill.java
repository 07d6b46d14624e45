package com.jalrevex.corgi.server.gameserver.skill.db;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.common.TableSelect;
import com.jalrevex.corgi.server.gameserver.avatar.data.Card;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.corgi.server.gameserver.skill.data.SkillData;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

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
		String sql = "select guid, resource_id, level, experience from " + TableSelect.get_skill(playerId) + " where player_id=? AND status_did_delete=0";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerId });

		SkillData skillData = playerNode.getPlayerInfo().getSkillData();
		while (vrs[queryIndex] != null && vrs[queryIndex].next())
		{
			CachedRowSet rs = vrs[queryIndex];
			Guid guid = Guid.genNewGuid(rs.getString("guid"));
			if (null == guid)
			{
				continue;
			}
			Skill skill = new Skill();
			skill.setGuid(guid);
			skill.setResourceId(rs.getInt("resource_id"));
			skill.setLevel(rs.getInt("level"));
			skill.setExperience(rs.getInt("experience"));
			skill.setFromBasic(false);
			skillData.addSkill(skill);
		}
	}

	public static void selectBasicPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, ConfigDatabase cd)
		throws SQLException
	{
		int playerId = playerNode.getPlayerId();
		String sql = "select resource_id, amount from " + TableSelect.get_skill_basic(playerId) + " where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerId });

		SkillData skillData = playerNode.getPlayerInfo().getSkillData();
		while (vrs[queryIndex] != null && vrs[queryIndex].next())
		{
			int resourceId = vrs[queryIndex].getInt("resource_id");
			int amount = vrs[queryIndex].getInt("amount");
			for (int i = 0; i < amount; i++)
			{
				skillData.addSkill(Skill.genNewSkill(resourceId));
				skillData.addBasicCard(resourceId);
			}
		}
	}

	/**
	 * Rows of a new player's skills that are not basic cards.
	 */
	public static boolean insertPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
		throws SQLException
	{
		int playerId = playerNode.getPlayerId();
		String sql = "insert into " + TableSelect.get_skill(playerId) + " (guid,player_id,resource_id,level,experience,status_did_delete,create_time) values (?,?,?,?,?,0,?)";
		vps[queryIndex] = con.prepareStatement(sql);
		String createTimeStr = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), System.currentTimeMillis(), 1);
		for (Skill skill : playerNode.getPlayerInfo().getSkillData().getSkills())
		{
			if (Card.isBasicCard(playerNode, skill))
			{
				continue;
			}
			if (!DBEasy.doPrivateUpdate(vps[queryIndex], sql, new Object[] { skill.getGuid().toString(), playerId, skill.getResourceId(), skill.getLevel(),
					skill.getExperience(), createTimeStr }))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Rows of a new player's basic skill counts.
	 */
	public static boolean insertBasicPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
		throws SQLException
	{
		int playerId = playerNode.getPlayerId();
		String sql = "replace into " + TableSelect.get_skill_basic(playerId) + " (player_id, resource_id, amount) values (?,?,?)";
		vps[queryIndex] = con.prepareStatement(sql);
		for (Map.Entry<Integer, Integer> entry : playerNode.getPlayerInfo().getSkillData().getBasicSkillMap().entrySet())
		{
			if (!DBEasy.doPrivateUpdate(vps[queryIndex], sql, new Object[] { playerId, entry.getKey(), entry.getValue() }))
			{
				return false;
			}
		}
		return true;
	}
}
