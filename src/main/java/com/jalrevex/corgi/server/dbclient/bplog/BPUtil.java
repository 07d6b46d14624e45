/*
 * Writes one line per player behaviour event to this class's logger, the event name first and each
 * field after a '|'. Most methods pass their fields through player, which puts the player id, role
 * level and game channel id in front; serverEvent and heart log their fields as given. The get
 * helpers return single values (version, game channel id, account id, device id) and log nothing.
 */
package com.jalrevex.corgi.server.dbclient.bplog;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.CorgiUID;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.position.data.Location;
import com.jalrevex.corgi.server.manageserver.SvnVersionManager;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Behaviour records of players (one line per event, fields joined by '|'), written to the
 * operation log file (logger of this class, see config/logback.xml).
 */
public class BPUtil
{
	private static final Logger logger = LoggerFactory.getLogger(BPUtil.class);

	private static void log(String event, Object... fields)
	{
		// Each field goes through StringBuilder.append, so a null shows as null and objects such
		// as Guid as their toString; heart(25) writes heart|25.
		StringBuilder sb = new StringBuilder(event);
		for (Object field : fields)
			sb.append('|').append(field);
		logger.info(sb.toString());
	}

	private static Object[] player(PlayerNode playerNode, Object... fields)
	{
		// Three leading slots, then the caller's fields in order: player(node, 7, 9) gives
		// [playerId, level, channelId, 7, 9].
		Object[] all = new Object[fields.length + 3];
		all[0] = playerNode.getPlayerId();
		// Requires the player's game player to be set; level and channel id are read at logging
		// time.
		all[1] = playerNode.getGamePlayer().getLevel();
		all[2] = playerNode.getGamePlayer().getChannelId();
		// With no extra fields only the three player values remain, as in logout.
		System.arraycopy(fields, 0, all, 3, fields.length);
		return all;
	}

	public static String getVersion(PlayerNode playerNode)
	{
		// A new SvnVersionManager is created and loadVersion called on every call; nothing is
		// cached here.
		return new SvnVersionManager().loadVersion();
	}

	public static int getGameChannelId(PlayerNode playerNode)
	{
		return playerNode.getGamePlayer().getChannelId();
	}

	public static String getUserId(PlayerNode playerNode)
	{
		// The account id is derived from the player id by ServerUtil.getAccountId and returned as
		// decimal text.
		return String.valueOf(ServerUtil.getAccountId(playerNode.getPlayerId()));
	}

	// 玩家当前连接的设备号, 不在线时为空串
	public static String getUdid(PlayerNode playerNode)
	{
		// Looks up the live session by player id; a missing session, uid or device info each give
		// the empty string instead of null.
		ServerDataGS.ClientSession session = ServerDataGS.sessions.get(playerNode.getPlayerId());
		if (session == null)
			return "";
		CorgiUID corgiUID = session.getCorgiUID();
		if (corgiUID == null || corgiUID.getDeviceInfo() == null)
			return "";
		return corgiUID.getDeviceInfo().getUDID();
	}

	public static void serverEvent(Object version, String extra, Object channelId, Object userId, String udid, String event)
	{
		log("serverEvent", version, extra, channelId, userId, udid, event);
	}

	public static void heart(int onlineNum)
	{
		log("heart", onlineNum);
	}

	public static void login(PlayerNode playerNode, ClientNode client)
	{
		// Logs the remote address, empty when the client has no channel, and then the device id
		// from the session.
		log("login", player(playerNode, client.getChannel() == null ? "" : client.getChannel().getRemoteAddress(), getUdid(playerNode)));
	}

	public static void logout(PlayerNode playerNode)
	{
		log("logout", player(playerNode));
	}

	public static void roleBuild(PlayerNode playerNode)
	{
		log("roleBuild", player(playerNode, getUdid(playerNode)));
	}

	public static void levelUp(PlayerNode playerNode, int oldLevel)
	{
		log("levelUp", player(playerNode, oldLevel));
	}

	public static void newStages(PlayerNode playerNode, int tutorialId)
	{
		log("newStages", player(playerNode, tutorialId));
	}

	public static void activity(PlayerNode playerNode, int activityId)
	{
		log("activity", player(playerNode, activityId));
	}

	public static void acquire(PlayerNode playerNode, int eventId, int change, int amount, int moneyType)
	{
		// acquire and moneyCost share one field order: event id, change, amount, money type; only
		// the event name tells them apart.
		log("acquire", player(playerNode, eventId, change, amount, moneyType));
	}

	public static void moneyCost(PlayerNode playerNode, int eventId, int change, int amount, int moneyType)
	{
		log("moneyCost", player(playerNode, eventId, change, amount, moneyType));
	}

	public static void getItem(PlayerNode playerNode, int itemType, int itemId, int eventId, int amount)
	{
		log("getItem", player(playerNode, itemType, itemId, eventId, amount));
	}

	public static void removeItem(PlayerNode playerNode, int itemType, int itemId, int eventId, int amount)
	{
		log("removeItem", player(playerNode, itemType, itemId, eventId, amount));
	}

	public static void recharge(PlayerNode playerNode, int rmb, int realMoneyDelta, int realMoney, String channelUniqueId, String marketChannelId)
	{
		log("recharge", player(playerNode, rmb, realMoneyDelta, realMoney, channelUniqueId, marketChannelId));
	}

	public static void vip(PlayerNode playerNode, int newVipLevel, int oldVipLevel, int eventId, int extra)
	{
		log("vip", player(playerNode, newVipLevel, oldVipLevel, eventId, extra));
	}

	public static void cardchange(PlayerNode playerNode, int positionId, int locationId, Location location, int oldResourceId, Guid oldGuid, int newResourceId, Guid newGuid)
	{
		// Fields after the player values: position id, location id, then the old and new resource
		// id and guid.
		log("cardchange", player(playerNode, positionId, locationId, oldResourceId, oldGuid, newResourceId, newGuid));
	}

	public static void dantp(PlayerNode playerNode, int danId, int breakthoughtBefore, int levelBefore, int breakthoughtAfter, int levelAfter)
	{
		// Before and after values come in pairs: breakthrough then level, first the before pair
		// and then the after pair.
		log("dantp", player(playerNode, danId, breakthoughtBefore, levelBefore, breakthoughtAfter, levelAfter));
	}

	public static void danxl(PlayerNode playerNode, int danId, int breakthoughtLevel)
	{
		log("danxl", player(playerNode, danId, breakthoughtLevel));
	}

	public static void guild(PlayerNode playerNode, int action, int guildId, int guildLevel, int count)
	{
		log("guild", player(playerNode, action, guildId, guildLevel, count));
	}

	public static void guildfight(PlayerNode playerNode, int guildId, int guildLevel, int mapNum, int value, Object result)
	{
		log("guildfight", player(playerNode, guildId, guildLevel, mapNum, value, result));
	}

	public static void pveFight(PlayerNode playerNode, int dungeonId, String fightType, Object dungeonType, String result, int zoneId, int starNum)
	{
		// dungeonType and result are logged through their string form; zone id and star count
		// follow.
		log("pveFight", player(playerNode, dungeonId, fightType, dungeonType, result, zoneId, starNum));
	}

	public static void qyfight(PlayerNode playerNode, int worldId, Object eventId, int result)
	{
		log("qyfight", player(playerNode, worldId, eventId, result));
	}

	public static void sjcw(PlayerNode playerNode, int skillId, int level, int oldLevel)
	{
		log("sjcw", player(playerNode, skillId, level, oldLevel));
	}

	public static void xkhh(PlayerNode playerNode, int avatarId, int illusionId)
	{
		log("xkhh", player(playerNode, avatarId, illusionId));
	}

	public static void xkjm(PlayerNode playerNode, int avatarId, int meridianId, int count)
	{
		log("xkjm", player(playerNode, avatarId, meridianId, count));
	}
}
