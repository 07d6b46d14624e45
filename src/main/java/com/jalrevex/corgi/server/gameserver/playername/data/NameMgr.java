/*
 * Keeps in-memory dictionaries of player names for the game server: name to player id for every
 * loaded name, and id to name for robots, which are the entries with negative ids. Lookups by
 * exact name use only the memory map. findPlayersByName instead goes through NameMgrDB and then
 * keeps only players whose nodes are loaded.
 */
package com.jalrevex.corgi.server.gameserver.playername.data;

import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.playername.db.NameMgrDB;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class NameMgr
{
	/**
	 * A later put for the same name overwrites the earlier id, and nothing here removes a player's
	 * old name.
	 */
	private ConcurrentHashMap<String, Integer> playerNameIds = new ConcurrentHashMap<String, Integer>();

	public PlayerNode findPlayerNodeByName(String name)
	{
		Integer id = playerNameIds.get(name);
		if (id != null)
		{
			return ServerDataGS.playerManager.getMemoryPlayerNode(id);
		}

		return null;
	}

	/**
	 * 获取名字词典
	 */
	public ConcurrentHashMap<String, Integer> getPlayerNameIds()
	{
		// Returns the live map, so changes made by callers affect every later lookup.
		return playerNameIds;
	}

	private ConcurrentHashMap<Integer, String> robotIdNames = new ConcurrentHashMap<Integer, String>();

	public ConcurrentHashMap<Integer, String> getRobotIdNames()
	{
		return robotIdNames;
	}

	/**
	 * Null or empty names are skipped, and nothing is written to the database.
	 */
	public void insertNameOnlyMemory(int playerId, String playerName)
	{
		if(playerName != null && false == playerName.equals(""))
		{
			playerNameIds.put(playerName, playerId);
			if (playerId < 0) 
				robotIdNames.put(playerId, playerName);
		}
	}
	
	// 名字词典插入数据
	public void insertNames(int playerId, String playerName)
	{
		if(playerName != null && false == playerName.equals(""))
		{
			playerNameIds.put(playerName, playerId);
			NameMgrDB.insertPlayerNameIds(playerId, playerName);
			if (playerId < 0) 
				robotIdNames.put(playerId, playerName);
		}
	}

	// 机器人特殊处理，按id查昵称
	public String findRobPlayerNameById(int robotPlayerId)
	{
		return robotIdNames.get(robotPlayerId);
	}

	// 返回的list只包含内存中已加载的playerNode，
	// 内存中找不到的玩家会直接跳过。
	public ArrayList<PlayerNode> findPlayersByName(String name)
	{
		ArrayList<Integer> idList = NameMgrDB.findPlayerNamesIds(name);
		ArrayList<PlayerNode> list = new ArrayList<PlayerNode>();

		for (Integer id : idList)
		{
			PlayerNode player = ServerDataGS.playerManager.getMemoryPlayerNode(id);
			if (player != null && player.getGamePlayer() != null)
			{
				list.add(player);
			}
		}

		return list;
	}
}
