/*
 * Keeps one player's guild stage state: the index reached on each map, the current map, the guild
 * id and reset count of the last reset, and a bounded list of personal messages. Messages are
 * stored as strings, normally "<millis>|text", and genPersonMsgList parses them back into protocol
 * messages and drops any older than the cutoff StageUtil supplies. The two reset methods wipe map
 * progress and record which guild and reset count the player's data now belongs to.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.data;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.server.gameserver.guild.util.CircleArrayList;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 玩家的伏魔战数据
 */
public class GuildStageData
{
	// 每个采集地当前打的脚标,-1代表没有进入过
	private Map<Integer, Integer> map_Index = new HashMap<>();
	// 本周重置的公会id
	private int lastGuildId;
	// 上次重置次数
	private int lastGuildResetCount;
	// 上次刷新的时间
	private long lastRefreshTime;
	// 本公会当前打的是哪一个采集地
	private int mapNum;
	// 最大缓存个数
	private static final int CacheRewardMsgCount = 100;

	/**
	 * The capacity is the guild stage config's MaxMsgCount, read once when the object is built.
	 */
	private CircleArrayList<String> messages = new CircleArrayList<String>(CfgDB.getDefautConfig().get_GuildStageConfig().get_BaseInfos().get_MaxMsgCount());

	// 个人消息,自动增加时间缀
	public void addPersonMessage(String msg, boolean autoGenTime)
	{
		// Only the timestamped form "<millis>|msg" can be listed later by genPersonMsgList; an
		// entry added with autoGenTime false is shown only if msg already has exactly that form.
		if(autoGenTime)
		{
			messages.add(System.currentTimeMillis() + "|" + msg);
		}
		else
		{
			messages.add(msg);
		}
	}

	// 生成消息列表
	public List<CommonGuild.GuildStageMsg> genPersonMsgList(ConfigDatabase cd)
	{
		// Messages stamped at or before this time are dropped, because the filter below uses a
		// strict greater-than.
		long lastServenTime = StageUtil.getLastConfigSevenRefreshTime(cd);

		List<CommonGuild.GuildStageMsg> guildStageMsgs = new ArrayList<>();
		List<String> messageList = this.messages.getCopyArray();
		for(String msg : messageList)
		{
			// The split must give exactly two parts, so a text that itself contains '|' gives
			// three and is skipped. A non-numeric first part makes Long.parseLong throw. Example:
			// "5000|hi" gives time 5000 and text "hi".
			String[] msgs = msg.split("\\|");
			if(msgs.length == 2)
			{
				CommonGuild.GuildStageMsg.Builder builder = CommonGuild.GuildStageMsg.newBuilder();

				long time = Long.parseLong(msgs[0]);
				if(time > lastServenTime)
				{
					builder.setTime(time);
					builder.setMsg(msgs[1]);

					guildStageMsgs.add(builder.build());
				}
			}
		}

		return guildStageMsgs;
	}

	/**
	 * Sets the refresh time, moves back to map 0 and clears every map index, so getIndex then
	 * returns -1 for all maps. It also records the guild id and reset count the reset was taken
	 * against.
	 */
	public void resetForWeek(int guildId, int guildResetCount, long now)
	{
		this.setLastRefreshTime(now);
		this.setMapNum(0);
		this.getMap_Index().clear();
		this.setLastGuildId(guildId);
		this.setLastGuildResetCount(guildResetCount);

	}

	/**
	 * Does the same steps as resetForWeek; it is kept as a separate entry point for the case where
	 * the stored reset count no longer matches.
	 */
	public void resetForResetCountNotMatch(int guildId, int guildResetCount, long now)
	{
		this.setLastRefreshTime(now);
		this.setMapNum(0);
		this.getMap_Index().clear();
		this.setLastGuildId(guildId);
		this.setLastGuildResetCount(guildResetCount);
	}

	/**
	 * Entering a map makes it the current map and overwrites any index stored earlier for that
	 * map.
	 */
	public void playerGetIn(int mapNum, int index)
	{
		this.setMapNum(mapNum);
		this.updateIndex(mapNum, index);
	}

	public void updateIndex(int mapNum, int index)
	{
		this.getMap_Index().put(mapNum, index);
	}

	/**
	 * A map with no stored entry reports -1, meaning it was never entered; otherwise the stored
	 * index is returned.
	 */
	public int getIndex(int mapNum)
	{
		Integer tmpIndex = this.getMap_Index().get(mapNum);
		if(tmpIndex == null)
			return -1;

		return tmpIndex;
	}

	public long getLastRefreshTime()
	{
		return this.lastRefreshTime;
	}

	public void setLastRefreshTime(long lastRefreshTime)
	{
		this.lastRefreshTime = lastRefreshTime;
	}

	public int getLastGuildId()
	{
		return this.lastGuildId;
	}

	public void setLastGuildId(int lastGuildId)
	{
		this.lastGuildId = lastGuildId;
	}

	public int getLastGuildResetCount()
	{
		return this.lastGuildResetCount;
	}

	public void setLastGuildResetCount(int lastGuildResetCount)
	{
		this.lastGuildResetCount = lastGuildResetCount;
	}

	public static int getCacherewardmsgcount()
	{
		return CacheRewardMsgCount;
	}

	public int getMapNum()
	{
		return this.mapNum;
	}

	public void setMapNum(int mapNum)
	{
		this.mapNum = mapNum;
	}

	/**
	 * Returns the live map, so any change a caller makes alters this player's progress directly.
	 */
	public Map<Integer, Integer> getMap_Index()
	{
		return this.map_Index;
	}

	public void setMap_Index(Map<Integer, Integer> map_Index)
	{
		this.map_Index = map_Index;
	}

	public CircleArrayList<String> getMessages()
	{
		return this.messages;
	}

	public void setMessages(CircleArrayList<String> messages)
	{
		this.messages = messages;
	}

}
