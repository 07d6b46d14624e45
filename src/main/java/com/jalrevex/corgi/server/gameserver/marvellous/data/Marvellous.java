/*
 * Holds one player's marvellous progress: per-world challenge counters, the current world,
 * marvellous, scenario and event, the set of finished scenarios, the zone map, and delayed
 * rewards. toProtoBuf builds the client view, which leaves out the world map and the rewards. The
 * world map round-trips through the DB message by marvellousWorldIdMapToDBBuff and
 * fromWorldDBProtoBuff, and the other collections flatten to delimited text. Getters hand back the
 * live collections, so callers that change them change this object.
 */
package com.jalrevex.corgi.server.gameserver.marvellous.data;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Marvellous
{
	// 世界id和世界挑战信息
	private Map<Integer, MarvellousWorldStatus> marvellousWorldIdMap = new HashMap<Integer, MarvellousWorldStatus>();

	private int worldId = 0;
	private int marvellousId = 0;

	// 已完成剧本存hashSet
	private Set<Integer> completedMarvellousScenario = new HashSet<Integer>();
	private int currentmarvellousScenario = 0;

	private int currentEventId = 0;

	// 0占位 1在场 -1不在场
	private List<Integer> visitZones = new ArrayList<Integer>();

	/**
	 * Each entry carries an event id, the time the reward was gained and the time it can be
	 * picked.
	 */
	private List<CommonProtocols.DelayReward> delayRewards = new ArrayList<CommonProtocols.DelayReward>();

	public Marvellous()
	{

	}

	public List<CommonProtocols.DelayReward> getDelayRewards()
	{
		return delayRewards;
	}

	public void setDelayRewards(List<CommonProtocols.DelayReward> delayRewards)
	{
		this.delayRewards = delayRewards;
	}

	public int getWorldId()
	{
		return worldId;
	}

	public void setWorldId(int worldId)
	{
		this.worldId = worldId;
	}

	public int getMarvellousId()
	{
		return marvellousId;
	}

	public void setMarvellousId(int marvellousId)
	{
		this.marvellousId = marvellousId;
	}

	public Set<Integer> getCompletedMarvellousScenario()
	{
		return completedMarvellousScenario;
	}

	public void setCompletedMarvellousScenario(Set<Integer> completedMarvellousScenario)
	{
		this.completedMarvellousScenario = completedMarvellousScenario;
	}

	public int getCurrentmarvellousScenario()
	{
		return currentmarvellousScenario;
	}

	public void setCurrentmarvellousScenario(int currentmarvellousScenario)
	{
		this.currentmarvellousScenario = currentmarvellousScenario;
	}

	public int getCurrentEventId()
	{
		return currentEventId;
	}

	public void setCurrentEventId(int currentEventId)
	{
		this.currentEventId = currentEventId;
	}

	public Map<Integer, MarvellousWorldStatus> getMarvellousWorldIdMap()
	{
		return marvellousWorldIdMap;
	}

	public void setMarvellousWorldIdMap(Map<Integer, MarvellousWorldStatus> marvellousWorldIdMap)
	{
		this.marvellousWorldIdMap = marvellousWorldIdMap;
	}

	public List<Integer> getVisitZones()
	{
		return visitZones;
	}

	public void setVisitZones(List<Integer> visitZones)
	{
		this.visitZones = visitZones;
	}

	/**
	 * 转换为客户端需要的信息
	 */
	public CommonProtocols.MarvellousProto toProtoBuf()
	{
		CommonProtocols.MarvellousProto.Builder builder = CommonProtocols.MarvellousProto.newBuilder();

		// A HashSet has no fixed order, so scenario ids may come out in any order here and in the
		// string form.
		builder.addAllCompletedMarvellousScenarios(completedMarvellousScenario);

		builder.setCurrentEventId(getCurrentEventId());

		builder.setCurrentmarvellousScenario(getCurrentmarvellousScenario());

		builder.setMarvellousId(getMarvellousId());

		builder.setWorldId(getWorldId());

		builder.addAllVisitZones(visitZones);

		return builder.build();
	}

	/**
	 * Joins with commas and trims the trailing one: {3, 7} gives "3,7" or "7,3", and an empty set
	 * gives "".
	 */
	public String completedMarvellousScenarioToString()
	{
		StringBuffer sb = new StringBuffer();
		Iterator<Integer> iterator = completedMarvellousScenario.iterator();
		while (iterator.hasNext())
		{
			sb.append(iterator.next() + ",");
		}

		if (sb.length() >= 1)
		{
			return sb.substring(0, sb.length() - 1);
		}
		else
		{
			return "";
		}
	}

	/**
	 * Keeps list order, e.g. [-1, 0, 1] gives "-1,0,1".
	 */
	public String visitZonesToString()
	{
		StringBuffer sb = new StringBuffer();
		Iterator<Integer> iterator = visitZones.iterator();
		while (iterator.hasNext())
		{
			sb.append(iterator.next() + ",");
		}

		if (sb.length() >= 1)
		{
			return sb.substring(0, sb.length() - 1);
		}
		else
		{
			return "";
		}
	}

	public DBProtocolsForServer.MarvellousWorldIdDB marvellousWorldIdMapToDBBuff()
	{
		DBProtocolsForServer.MarvellousWorldIdDB.Builder builder = DBProtocolsForServer.MarvellousWorldIdDB.newBuilder();

		// One status per world, with the map key written back as worldId so the load can rebuild
		// the key.
		for (Map.Entry<Integer, MarvellousWorldStatus> entrySet : marvellousWorldIdMap.entrySet())
		{
			DBProtocolsForServer.MarvellousWorldStatus.Builder statusBuilder = DBProtocolsForServer.MarvellousWorldStatus.newBuilder();

			statusBuilder.setDailyCount(entrySet.getValue().getDailyCount());
			statusBuilder.setLastFreshTime(entrySet.getValue().getLastFreshTime());
			statusBuilder.setMaxCount(entrySet.getValue().getMaxCount());
			statusBuilder.setWorldId(entrySet.getKey());

			builder.addMarvellousWorldStatus(statusBuilder);
		}

		return builder.build();
	}

	public void fromWorldDBProtoBuff(DBProtocolsForServer.MarvellousWorldIdDB worldDB)
	{
		// Clearing first makes a load replace the map instead of merging; if two entries share a
		// worldId, the later one wins.
		marvellousWorldIdMap.clear();

		for (int i = 0; i < worldDB.getMarvellousWorldStatusCount(); i++)
		{
			DBProtocolsForServer.MarvellousWorldStatus status = worldDB.getMarvellousWorldStatus(i);

			MarvellousWorldStatus marvellousWorldStatus = new MarvellousWorldStatus(status.getLastFreshTime(), status.getDailyCount(),
					status.getMaxCount());

			marvellousWorldIdMap.put(status.getWorldId(), marvellousWorldStatus);
		}
	}

	/**
	 * Each reward becomes "eventId,gainTime,pickTime", and rewards are joined by "|" with the last
	 * "|" trimmed.
	 */
	public String delayRewardToString()
	{
		StringBuffer sb = new StringBuffer();
		for (CommonProtocols.DelayReward delayReward : delayRewards)
		{
			sb.append(delayReward.getEventId() + "," + delayReward.getGainRewardTime() + "," + delayReward.getCouldPickTime());
			sb.append("|");
		}

		if (sb.length() >= 1)
		{
			return sb.substring(0, sb.length() - 1);
		}
		else
		{
			return "";
		}
	}

	/**
	 * 初始化visitZones,随机打乱下标列表,然后将前availableSize个下标对应的区域设为0
	 */
	public void initVisitZones(int maxSize, int availableSize)
	{
		// Negative sizes become 0 and availableSize is capped at maxSize; a negative availableSize
		// leaves every zone at -1.
		if (maxSize < 0)
			maxSize = 0;
		if (availableSize >= maxSize)
			availableSize = maxSize;
		List<Integer> tempCollection = new ArrayList<>(maxSize);
		List<Integer> targetCollection = new ArrayList<>(maxSize);
		for (int i = 0; i < maxSize; i++)
		{
			tempCollection.add(i);
			targetCollection.add(-1);
		}

		// For example, maxSize 5 and availableSize 2 with a shuffle giving [3,0,4,1,2] set indices
		// 3 and 0: [0,-1,-1,0,-1].
		Collections.shuffle(tempCollection);

		for (int i = 0; i < availableSize; i++)
		{
			int index = tempCollection.get(i);
			targetCollection.set(index, 0);
		}

		visitZones = targetCollection;
	}

	/**
	 * 去新的区域应该是nextZoneIndex标记的zone
	 */
	public void visitZone(int nextZoneIndex)
	{
		// An index out of range is ignored silently.
		if (nextZoneIndex < 0 || nextZoneIndex >= visitZones.size())
			return;

		// 目标区域可访问
		if (visitZones.get(nextZoneIndex) == 0)
		{
			// 旧的区域变-1
			for (int i = 0; i < visitZones.size(); i++)
			{
				// Only the first zone marked 1 is cleared. On a first visit no zone is 1, so
				// nothing changes here. For example, [0,1,0] visiting 2 gives [0,-1,1]. A target
				// that is already 1 or -1 leaves the list unchanged.
				if (visitZones.get(i) == 1)
				{
					visitZones.set(i, -1);
					break;
				}
			}

			// 新的设为1
			visitZones.set(nextZoneIndex, 1);
		}

	}
}
