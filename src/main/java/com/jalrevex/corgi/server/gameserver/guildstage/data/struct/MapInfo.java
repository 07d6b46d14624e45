/*
 * Holds one map's guild stage state. Stages are kept by their index, the ids of players who
 * entered are kept in a set, and separate counts are kept of killed pass bosses and killed
 * challenge bosses.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.data.struct;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 伏魔战的地图数据
 * @see Stage
 *
 */
public class MapInfo
{
	// 地图默认序号
	private int mapNum;

	// 地图中的所有事件，key为事件索引
	private ConcurrentHashMap<Integer, Stage> stages = new ConcurrentHashMap<>();

	// 进入过地图的玩家id
	private CopyOnWriteArraySet<Integer> playerIds = new CopyOnWriteArraySet<>();

	// 地图中已击杀的Pass_Boss个数
	private int killedPassBossCount;

	// 地图中已击杀的Challenge_Boss个数
	private int killedChallengeBossCount;

	public MapInfo(int mapNum)
	{
		this.mapNum = mapNum;
	}

	public void addKilledChallengeBossCount()
	{
		this.killedChallengeBossCount++;
	}

	public void addKilledPassBossCount()
	{
		this.killedPassBossCount++;
	}

	/**
	 * The starting point is stored as a stage that already has status 3, which the stage rendering
	 * code treats as completed, and it has no event id or type.
	 */
	public void addInitPointStage(int index)
	{
		Stage stage = new Stage(index);
		// 初始点直接置为完成状态
		stage.setStatus(3);

		this.stages.put(index, stage);
	}

	/**
	 * The key is the stage's own index, so adding a stage with an index already present replaces
	 * the stored one.
	 */
	public void addStage(Stage point)
	{
		this.stages.put(point.getIndex(), point);
	}

	/**
	 * Adding a player id that is already in the set changes nothing.
	 */
	public void addEnteredPlayerId(int playerId)
	{
		this.playerIds.add(playerId);
	}

	public int getMapNum()
	{
		return mapNum;
	}

	public void setMapNum(int mapNum)
	{
		this.mapNum = mapNum;
	}

	public ConcurrentHashMap<Integer, Stage> getStages()
	{
		return stages;
	}

	public void setStages(ConcurrentHashMap<Integer, Stage> stages)
	{
		this.stages = stages;
	}

	public CopyOnWriteArraySet<Integer> getPlayerIds()
	{
		return playerIds;
	}

	public void setPlayerIds(CopyOnWriteArraySet<Integer> playerIds)
	{
		this.playerIds = playerIds;
	}

	public int getKilledPassBossCount()
	{
		return killedPassBossCount;
	}

	public void setKilledPassBossCount(int killedPassBossCount)
	{
		this.killedPassBossCount = killedPassBossCount;
	}

	public int getKilledChallengeBossCount()
	{
		return killedChallengeBossCount;
	}

	public void setKilledChallengeBossCount(int killedChallengeBossCount)
	{
		this.killedChallengeBossCount = killedChallengeBossCount;
	}
}
