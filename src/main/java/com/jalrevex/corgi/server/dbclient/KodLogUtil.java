/*
 * Writes one '|' separated line per player event to this class's logger. log builds every line as
 * event name, player id and current role level, followed by the fields; each public method fixes
 * its own event name and field order.
 */
package com.jalrevex.corgi.server.dbclient;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.CorgiUID;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.dungeon.data.Dungeon;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ClientServerCommon.ConfigDatabase;

/**
 * Operation records of a player's role, items, cards and currencies (one line per event, fields
 * joined by '|'), written to the operation log file (logger of this class, see config/logback.xml).
 */
public class KodLogUtil
{
	private static final Logger logger = LoggerFactory.getLogger(KodLogUtil.class);

	private static void log(String event, PlayerNode playerNode, Object... fields)
	{
		StringBuilder sb = new StringBuilder(event);
		// Level is read at logging time: role_levelup(node, 7, 9) for a player now at level 10
		// writes role_levelup|id|10|7|9, with id his player id.
		sb.append('|').append(playerNode.getPlayerId()).append('|').append(playerNode.getGamePlayer().getLevel());
		for (Object field : fields)
			sb.append('|').append(field);
		logger.info(sb.toString());
	}

	public static void role_create(PlayerNode playerNode, CorgiUID corgiUID)
	{
		// A missing uid or device info logs an empty field, so the field count stays the same.
		log("role_create", playerNode, corgiUID == null || corgiUID.getDeviceInfo() == null ? "" : corgiUID.getDeviceInfo().getUDID());
	}

	public static void role_login(PlayerNode playerNode, ClientNode client)
	{
		// The remote socket address is written through its toString; the field is empty when the
		// client has no channel.
		log("role_login", playerNode, client.getChannel() == null ? "" : client.getChannel().getRemoteAddress());
	}

	public static void role_logout(PlayerNode playerNode)
	{
		log("role_logout", playerNode);
	}

	public static void role_levelup(PlayerNode playerNode, int eventId, int oldLevel)
	{
		log("role_levelup", playerNode, eventId, oldLevel);
	}

	public static void item(PlayerNode playerNode, int eventId, int itemId, int oldAmount, int newAmount)
	{
		log("item", playerNode, eventId, itemId, oldAmount, newAmount);
	}

	public static void realmoney(PlayerNode playerNode, int eventId, int oldNum, int newNum, int itemId, int count)
	{
		log("realmoney", playerNode, eventId, oldNum, newNum, itemId, count);
	}

	public static void special_id_change(PlayerNode playerNode, int eventId, int specialId, int newValue, int oldValue)
	{
		// Here the new value comes before the old one, unlike item, which writes the old amount
		// first.
		log("special_id_change", playerNode, eventId, specialId, newValue, oldValue);
	}

	public static void avatar_create(PlayerNode playerNode, Avatar avatar, ConfigDatabase cd, int eventId)
	{
		// Create and destroy records of avatars, equipment and skills share one layout: event id,
		// guid, resource id, level.
		log("avatar_create", playerNode, eventId, avatar.getGuid(), avatar.getResourceId(), avatar.getLevel());
	}

	public static void avatar_Destory(PlayerNode playerNode, Avatar avatar, ConfigDatabase cd, int eventId)
	{
		log("avatar_destory", playerNode, eventId, avatar.getGuid(), avatar.getResourceId(), avatar.getLevel());
	}

	public static void equip_create(PlayerNode playerNode, Equipment equipment, ConfigDatabase cd, int eventId)
	{
		log("equip_create", playerNode, eventId, equipment.getGuid(), equipment.getResourceId(), equipment.getLevel());
	}

	public static void equip_destory(PlayerNode playerNode, Equipment equipment, ConfigDatabase cd, int eventId)
	{
		log("equip_destory", playerNode, eventId, equipment.getGuid(), equipment.getResourceId(), equipment.getLevel());
	}

	public static void skill_create(PlayerNode playerNode, Skill skill, ConfigDatabase cd, int eventId)
	{
		log("skill_create", playerNode, eventId, skill.getGuid(), skill.getResourceId(), skill.getLevel());
	}

	public static void skill_destory(PlayerNode playerNode, Skill skill, ConfigDatabase cd, int eventId)
	{
		log("skill_destory", playerNode, eventId, skill.getGuid(), skill.getResourceId(), skill.getLevel());
	}

	public static void skill_levelup(PlayerNode playerNode, Skill skill, ConfigDatabase cd, int oldLevel)
	{
		// Writes guid, resource id, the old level and then the current level, with no event id.
		log("skill_levelup", playerNode, skill.getGuid(), skill.getResourceId(), oldLevel, skill.getLevel());
	}

	public static void campaign_record(PlayerNode playerNode, Dungeon dungeon)
	{
		// The text of toProtoBuffer() may span lines; newlines become spaces so the record stays
		// on one log line.
		log("campaign_record", playerNode, String.valueOf(dungeon.toProtoBuffer()).replace('\n', ' '), dungeon.getBestRecord());
	}
}
