/*
 * Holds one player's friend-campaign state: the join flag, stage progress, refresh and reset
 * counters, the friends picked for the run with their avatars, battle locations and illusion data,
 * and the enemy side. joinFriendCampaign fills the fields for a run, resetFriendCampaign clears
 * them and counts a reset, and systemRefresh zeroes the reset count once the configured refresh
 * time has passed. The get...ProtoBuff methods turn the collections into DB protobuf messages, and
 * initBaseValue sets only the scalar fields. The friend-player map and the enemy player start null
 * and are loaded through RowFriendCampaign the first time they are read.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaign.data;

import ClientServerCommon.FriendCampaignConfig;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.protocol.DBProtocolsForServer.FriendBattleLocationsDB;
import com.jalrevex.corgi.protocol.DBProtocolsForServer.FriendBattleLocationsDB.BattleLocationDB;
import com.jalrevex.corgi.protocol.DBProtocolsForServer.FriendBattleLocationsDB.PlayerBattleLocationDB;
import com.jalrevex.corgi.protocol.DBProtocolsForServer.FriendEnemyHPInfoDB;
import com.jalrevex.corgi.protocol.DBProtocolsForServer.FriendHpInfoDB;
import com.jalrevex.corgi.protocol.DBProtocolsForServer.FriendHpInfoDB.FriendHp;
import com.jalrevex.corgi.protocol.DBProtocolsForServer.FriendIllusionDB;
import com.jalrevex.corgi.protocol.DBProtocolsForServer.FriendPlayerDB;
import com.jalrevex.corgi.protocol.DBProtocolsForServer.HpInfoDB;
import com.jalrevex.corgi.protocol.DBProtocolsForServer.IllusionDB;
import com.jalrevex.corgi.protocol.DBProtocolsForServer.MirrorFriendsIllusionDB;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.struct.FriendAvatar;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.struct.FriendCampaignPlayer;
import com.jalrevex.corgi.server.gameserver.friendcampaign.db.RowFriendCampaign;
import com.jalrevex.corgi.server.gameserver.friendcampaign.util.FCHPUtil;
import com.jalrevex.corgi.server.gameserver.friendcampaign.util.FCUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendCampaignData
{
	/**
	 * Non-zero means the player has joined the current run; resetFriendCampaign sets it back to 0.
	 */
	private int isJoin;

	private int passStageId;

	/**
	 * Time in milliseconds of the last systemRefresh check, used to decide whether the next
	 * refresh is due.
	 */
	private long lastRefreshTime;

	/**
	 * Counts resets since the last system refresh; resetFriendCampaign adds one and systemRefresh
	 * sets it to 0.
	 */
	private int resetTimes;

	private int lastPositionId;

	private List<Integer> lastFriendIds = new ArrayList<Integer>();

	private List<Integer> historyStageIds = new ArrayList<Integer>();

	/**
	 * Maps a friend id to a map from avatar guid to battle location id.
	 */
	private Map<Integer, Map<String, Integer>> playerId_BattleLocations = new HashMap<Integer, Map<String, Integer>>();

	/**
	 * Null means not loaded, which makes getPlayerId_Player call RowFriendCampaign; the empty map
	 * left by a reset never starts that load.
	 */
	private Map<Integer, FriendCampaignPlayer> playerId_Player = null;

	private Map<Integer, List<FriendAvatar>> playerId_Avatars = new HashMap<Integer, List<FriendAvatar>>();

	private FriendCampaignPlayer enemyPlayer = null;

	private List<FriendAvatar> enemyAvatars = new ArrayList<FriendAvatar>();

	/**
	 * 0 means no friend id is stored, and getLastFriendId then falls back to the player's own id.
	 */
	private int lastFriendId;

	private Map<Integer, DBProtocolsForServer.IllusionDB> playerId_IllusionDBs = new HashMap<Integer, DBProtocolsForServer.IllusionDB>();
	
	/**
	 * Starts as an empty built message, so it is not null before a setter runs.
	 */
	private IllusionDB enemyIllusionDB = IllusionDB.newBuilder().build();

	public IllusionDB getIllusionDB(int friendId)
	{
		// Returns null for a friend id with no stored illusion data.
		return playerId_IllusionDBs.get(friendId);
	}

	public List<Integer> copyFriendIds()
	{
		// Returns a separate list, so changing it leaves lastFriendIds alone; getLastFriendIds
		// returns the live list instead.
		List<Integer> friendIds = new ArrayList<Integer>();

		for (int friendId : lastFriendIds)
		{
			friendIds.add(friendId);
		}
		return friendIds;
	}

	public void saveBattleLocations(int friendId, CommonProtocols.Position battlePosition)
	{
		Map<String, Integer> battleLocations = playerId_BattleLocations.get(friendId);

		// Any earlier map for this friend is replaced, not merged, so only the locations in
		// battlePosition remain; a guid listed twice keeps its last location id.
		battleLocations = new HashMap<String, Integer>();

		for (CommonProtocols.Location location : battlePosition.getAvatarLocationsList())
		{
			battleLocations.put(location.getGuid(), location.getLocationId());
		}

		playerId_BattleLocations.put(friendId, battleLocations);
	}

	public List<FriendAvatar> getFriendAvatarsByFriendId(int friendId)
	{
		return playerId_Avatars.get(friendId);
	}

	public FriendAvatar getFriendAvatar(int friendId, int battlePosition)
	{
		// friendId must have an avatar list, or the loop throws NullPointerException. If several
		// avatars share a battle position, the first in list order is returned; no match gives
		// null.
		List<FriendAvatar> avatars = playerId_Avatars.get(friendId);

		for (FriendAvatar avatar : avatars)
		{
			if (avatar.getBattlePosition() == battlePosition)
			{
				return avatar;
			}
		}
		return null;
	}

	public FriendAvatar getEnemyAvatar(int battlePosition)
	{
		for (FriendAvatar avatar : enemyAvatars)
		{
			if (avatar.getBattlePosition() == battlePosition)
			{
				return avatar;
			}
		}
		return null;
	}

	public List<FriendAvatar> getCopyEnemyAvatars()
	{
		// Builds a new list from getCopyAvatar results instead of returning enemyAvatars itself.
		List<FriendAvatar> friendAvatars = new ArrayList<FriendAvatar>();

		for (FriendAvatar friendAvatar : enemyAvatars)
		{
			friendAvatars.add(friendAvatar.getCopyAvatar());
		}

		return friendAvatars;
	}

	public List<FriendAvatar> getCopyFriendAvatars(int playerId)
	{
		List<FriendAvatar> friendAvatars = new ArrayList<FriendAvatar>();

		// playerId must have an avatar list here, because a null list makes the loop throw.
		List<FriendAvatar> avatars = playerId_Avatars.get(playerId);

		for (FriendAvatar friendAvatar : avatars)
		{
			friendAvatars.add(friendAvatar.getCopyAvatar());
		}

		return friendAvatars;
	}

	public FriendCampaignPlayer getFriendPlayerById(PlayerNode playerNode, int playerId)
	{
		// Goes through the lazy getter, so this call can start a RowFriendCampaign load; an
		// unknown id gives null.
		return getPlayerId_Player(playerNode).get(playerId);
	}

	public boolean isJoin()
	{
		return isJoin != 0;
	}

	public boolean systemRefresh(PlayerNode playerNode, FriendCampaignConfig friendCampaignCfg)
	{
		// lastRefreshTime is updated in both branches, so the next check measures from this call.
		// When a refresh is due, the reset count drops to 0 and FriendCampaignMgr.systemRefresh
		// runs before true is returned.
		if (ServerUtil.isNeedRefresh(friendCampaignCfg.get_RefreshTimeDateTime(), lastRefreshTime))
		{
			resetTimes = 0;
			lastRefreshTime = System.currentTimeMillis();
			FriendCampaignMgr.systemRefresh(playerNode);
			return true;
		}
		else
		{
			lastRefreshTime = System.currentTimeMillis();
		}
		return false;
	}

	/**
	 * 参与好友闯关
	 * @param friendPlayers
	 * @param friendIds
	 * @param friendAvatars
	 */
	public void joinFriendCampaign(PlayerNode playerNode, Map<Integer, FriendCampaignPlayer> friendPlayers, List<Integer> friendIds,
			Map<Integer, List<FriendAvatar>> friendAvatars, FriendCampaignPlayer enemyPlayer, List<FriendAvatar> enemyAvatars, int positionId,
			int enemyPlayerId, Map<Integer, IllusionDB> playerId_IllusionDBs, IllusionDB enemyIllusionDB)
	{
		// The given collections are stored by reference, not copied, so later changes by the
		// caller show up here. Stage progress restarts at 0, while battle locations, history stage
		// ids and lastFriendId keep their old values.
		setIsJoin(1);
		setPassStageId(0);
		setLastPositionId(positionId);
		setLastFriendIds(friendIds);
		setPlayerId_Avatars(friendAvatars);
		setPlayerId_Player(friendPlayers);
		setPlayerId_IllusionDBs(playerId_IllusionDBs);
		
		setEnemyPlayer(enemyPlayer);
		
		// setEnemyPlayer must run first so getEnemyPlayer returns the new enemy; a null
		// enemyPlayer would start the lazy load before setRobotId.
		if(FCUtil.isRobot(enemyPlayerId))
		{
			getEnemyPlayer(playerNode).setRobotId(enemyPlayerId);
		}

		setEnemyAvatars(enemyAvatars);

		setEnemyIllusionDB(enemyIllusionDB);
	}

	/**
	 * 得到最大闯过关卡
	 * @param friendCampaignConfig
	 */
	public int getMaxPassStageId(FriendCampaignConfig friendCampaignConfig)
	{
		// Walks the config stages in index order and keeps the last one found in the history, so
		// the result follows config order, not numeric size. Stages 101, 102 and 103 with history
		// 101 and 103 give 103, and an empty history gives 0.
		int maxPassStageId = 0;
		for (int i = 0; i < friendCampaignConfig.Get_StagesCount(); i++)
		{
			int stageId = friendCampaignConfig.Get_StagesByIndex(i).get_StageId();
			if (historyStageIds.contains(stageId))
			{
				maxPassStageId = stageId;
			}
		}
		return maxPassStageId;
	}

	public double getTotalLeftHpPercentByPlayerId(int playerId)
	{
		double totalLeftHp = 0;

		// playerId must have an avatar list. The summed leftHP is averaged over the avatar count
		// and raised to 0.01 when positive but smaller: 0.3, 0 and 0 give 0.1, while 0.006, 0 and
		// 0 give 0.002, which becomes 0.01.
		List<FriendAvatar> avatarsCopy = getCopyFriendAvatars(playerId);

		for (FriendAvatar friendAvatar : avatarsCopy)
		{
			totalLeftHp += friendAvatar.getLeftHP();
		}
		// A zero sum, including an empty avatar list, returns 0 before the divide, so the divide
		// never runs with a count of zero.
		if (totalLeftHp == 0)
		{
			return 0f;
		}
		totalLeftHp = FCHPUtil.divide(totalLeftHp, avatarsCopy.size());
		
		if (totalLeftHp < 0.01)
		{
			return 0.01;
		}

		return totalLeftHp;
	}

	public void resetFriendCampaign()
	{
		this.isJoin = 0;
		this.passStageId = 0;
		// Everything tied to the run is replaced with new empty objects, while historyStageIds,
		// lastPositionId, lastFriendIds and lastRefreshTime are kept. Because playerId_Player and
		// enemyPlayer are now non-null, their getters no longer start the lazy load after a reset.
		this.resetTimes++;

		playerId_BattleLocations = new HashMap<Integer, Map<String, Integer>>();
		playerId_Player = new HashMap<Integer, FriendCampaignPlayer>();
		playerId_Avatars = new HashMap<Integer, List<FriendAvatar>>();
		enemyPlayer = new FriendCampaignPlayer();
		enemyAvatars = new ArrayList<FriendAvatar>();
		playerId_IllusionDBs = new HashMap<Integer, DBProtocolsForServer.IllusionDB>();
		enemyIllusionDB = IllusionDB.newBuilder().build();
		lastFriendId = 0;
	}

	public MirrorFriendsIllusionDB getMirrorFriendsIllusionDBProtoBuff()
	{
		MirrorFriendsIllusionDB.Builder builder = MirrorFriendsIllusionDB.newBuilder();

		// Writes one FriendIllusionDB entry per stored friend id, in the map's iteration order.
		for (Map.Entry<Integer, IllusionDB> entry : playerId_IllusionDBs.entrySet())
		{
			FriendIllusionDB.Builder friendIllusionDBBuilder = FriendIllusionDB.newBuilder();
			friendIllusionDBBuilder.setPlayerId(entry.getKey());
			friendIllusionDBBuilder.setIllusionDB(entry.getValue());

			builder.addFriendIllusionDBs(friendIllusionDBBuilder.build());
		}
		return builder.build();
	}

	public FriendBattleLocationsDB getPlayerBattleLocationsDBProtoBuff()
	{
		FriendBattleLocationsDB.Builder builder = FriendBattleLocationsDB.newBuilder();

		// Each friend becomes one PlayerBattleLocationDB holding its guid-to-location pairs.
		for (Map.Entry<Integer, Map<String, Integer>> entry : getPlayerId_BattleLocations().entrySet())
		{
			PlayerBattleLocationDB.Builder playerBattleLocationBuilder = PlayerBattleLocationDB.newBuilder();
			playerBattleLocationBuilder.setPlayerId(entry.getKey());

			for (Map.Entry<String, Integer> locationEntry : entry.getValue().entrySet())
			{
				BattleLocationDB.Builder locationBuiler = BattleLocationDB.newBuilder();
				locationBuiler.setGuid(locationEntry.getKey());
				locationBuiler.setLocationId(locationEntry.getValue());
				playerBattleLocationBuilder.addBattleLocations(locationBuiler.build());
			}
			builder.addPlayerLocations(playerBattleLocationBuilder.build());
		}
		return builder.build();
	}

	public FriendPlayerDB getPlayerIdPlayerDBProtoBuff(PlayerNode playerNode)
	{
		FriendPlayerDB.Builder builder = FriendPlayerDB.newBuilder();

		// Uses the lazy getter, so saving can start a RowFriendCampaign load; only the player
		// values are written, not the map keys.
		for (FriendCampaignPlayer friendCampaignPlayer : getPlayerId_Player(playerNode).values())
		{
			builder.addFriendPlayers(friendCampaignPlayer.getFriendPlayer());
		}
		return builder.build();
	}

	public FriendHpInfoDB getPlayerIdAvatarsDBProtoBuff()
	{
		FriendHpInfoDB.Builder builder = FriendHpInfoDB.newBuilder();

		for (Map.Entry<Integer, List<FriendAvatar>> entry : getPlayerId_Avatars().entrySet())
		{
			FriendHp.Builder friendHpBuilder = FriendHp.newBuilder();
			friendHpBuilder.setPlayerId(entry.getKey());

			for (FriendAvatar friendAvatar : entry.getValue())
			{
				HpInfoDB.Builder hpInfoBuilder = HpInfoDB.newBuilder();
				// Friend HP entries store guid, left HP and resource id, but not the battle
				// position.
				hpInfoBuilder.setGuid(friendAvatar.getGuid().toString());
				hpInfoBuilder.setLeftHP(friendAvatar.getLeftHP());
				hpInfoBuilder.setResourceId(friendAvatar.getResourceId());
				friendHpBuilder.addAvatarHps(hpInfoBuilder.build());
			}
			builder.addFriendHps(friendHpBuilder.build());
		}
		return builder.build();
	}

	public FriendEnemyHPInfoDB getEnemyAvatarsDBProtoBuff()
	{
		FriendEnemyHPInfoDB.Builder builder = FriendEnemyHPInfoDB.newBuilder();

		// Enemy entries store left HP with the battle position as location id, and no guid.
		for (FriendAvatar enemyAvatar : getCopyEnemyAvatars())
		{
			HpInfoDB.Builder enemyLeftHpBuilder = HpInfoDB.newBuilder();
			enemyLeftHpBuilder.setLeftHP(enemyAvatar.getLeftHP());
			enemyLeftHpBuilder.setLocationId(enemyAvatar.getBattlePosition());
			builder.addEnemyLeftHP(enemyLeftHpBuilder.build());
		}
		return builder.build();
	}

	public void initBaseValue(int isJoin, int passStageId, long lastRefreshTime, int resetTimes, int lastPositionId, int lastFriendId)
	{
		// Sets only the scalar fields; the collections and the enemy side are left as they are.
		setIsJoin(isJoin);
		setPassStageId(passStageId);
		setLastRefreshTime(lastRefreshTime);
		setResetTimes(resetTimes);
		setLastPositionId(lastPositionId);
		setLastFriendId(lastFriendId);
	}

	public int getLastFriendId(PlayerNode playerNode)
	{
		// 0 counts as unset, so the player's own id is returned instead.
		if (this.lastFriendId == 0)
		{
			return playerNode.getPlayerId();
		}
		return lastFriendId;
	}

	public void setLastFriendId(int lastFriendId)
	{
		this.lastFriendId = lastFriendId;
	}

	public int getIsJoin()
	{
		return isJoin;
	}

	public void setIsJoin(int isJoin)
	{
		this.isJoin = isJoin;
	}

	public int getPassStageId()
	{
		return passStageId;
	}

	public void setPassStageId(int passStageId)
	{
		this.passStageId = passStageId;
	}

	public long getLastRefreshTime()
	{
		return lastRefreshTime;
	}

	public void setLastRefreshTime(long lastRefreshTime)
	{
		this.lastRefreshTime = lastRefreshTime;
	}

	public int getResetTimes()
	{
		return resetTimes;
	}

	public void setResetTimes(int resetTimes)
	{
		this.resetTimes = resetTimes;
	}

	public int getLastPositionId()
	{
		return lastPositionId;
	}

	public void setLastPositionId(int lastPositionId)
	{
		this.lastPositionId = lastPositionId;
	}

	public List<Integer> getLastFriendIds()
	{
		// Returns the live list, so changes by the caller alter this state directly.
		return lastFriendIds;
	}

	public void setLastFriendIds(List<Integer> lastFriendIds)
	{
		this.lastFriendIds = lastFriendIds;
	}

	public List<Integer> getHistoryStageIds()
	{
		return historyStageIds;
	}

	public void setHistoryStageIds(List<Integer> historyStageIds)
	{
		this.historyStageIds = historyStageIds;
	}

	public Map<Integer, Map<String, Integer>> getPlayerId_BattleLocations()
	{
		return playerId_BattleLocations;
	}

	public void setPlayerId_BattleLocations(Map<Integer, Map<String, Integer>> playerId_BattleLocations)
	{
		this.playerId_BattleLocations = playerId_BattleLocations;
	}

	public Map<Integer, FriendCampaignPlayer> getPlayerId_Player(PlayerNode playerNode)
	{
		// When the field is null, RowFriendCampaign.loadPlayerAndEnemyPosition is called and the
		// field is returned as it stands afterwards; it stays null if that load did not set it.
		if (playerId_Player == null)
		{
			RowFriendCampaign.loadPlayerAndEnemyPosition(playerNode);
		}
		return playerId_Player;
	}

	public void setPlayerId_Player(Map<Integer, FriendCampaignPlayer> playerId_Player)
	{
		this.playerId_Player = playerId_Player;
	}

	public Map<Integer, List<FriendAvatar>> getPlayerId_Avatars()
	{
		return playerId_Avatars;
	}

	public void setPlayerId_Avatars(Map<Integer, List<FriendAvatar>> playerId_Avatars)
	{
		this.playerId_Avatars = playerId_Avatars;
	}

	public FriendCampaignPlayer getEnemyPlayer(PlayerNode playerNode)
	{
		// The same lazy load as getPlayerId_Player, started by a null enemy.
		if (enemyPlayer == null)
		{
			RowFriendCampaign.loadPlayerAndEnemyPosition(playerNode);
		}
		return enemyPlayer;
	}

	public void setEnemyPlayer(FriendCampaignPlayer enemyPlayer)
	{
		this.enemyPlayer = enemyPlayer;
	}

	public List<FriendAvatar> getEnemyAvatars()
	{
		return enemyAvatars;
	}

	public void setEnemyAvatars(List<FriendAvatar> enemyAvatars)
	{
		this.enemyAvatars = enemyAvatars;
	}

	public Map<Integer, IllusionDB> getPlayerId_IllusionDBs()
	{
		return playerId_IllusionDBs;
	}

	public void setPlayerId_IllusionDBs(Map<Integer, IllusionDB> playerId_IllusionDBs)
	{
		this.playerId_IllusionDBs = playerId_IllusionDBs;
	}

	public IllusionDB getEnemyIllusionDB()
	{
		return enemyIllusionDB;
	}

	public void setEnemyIllusionDB(IllusionDB enemyIllusionDB)
	{
		this.enemyIllusionDB = enemyIllusionDB;
	}
}
