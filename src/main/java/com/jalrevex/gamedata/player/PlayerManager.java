/*
 * Holds PlayerNodes in memory and decides which players are online, which stay cached after
 * leaving, and which must be loaded from the database. Callers lock a node through lockNode or
 * lockPlayer before using it. getLocalPlayerInfo_Common then either reuses the node's in-memory
 * data or merges a fresh database load into that same node object, and refreshes the player's
 * daily values. clearCachePlayer later evicts cached players by count and age by dropping their
 * PlayerInfo. init must run first, because loadAllGamePlayer replaces playerNodes with the map
 * loaded at startup before the other managers start.
 */
package com.jalrevex.gamedata.player;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.ConvertTicksToMs;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;
import com.jalrevex.corgi.core.CorgiUID;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.SafeCheck;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.arena.data.ArenaManager;
import com.jalrevex.corgi.server.gameserver.assistant.AssisantHelper;
import com.jalrevex.corgi.server.gameserver.chat.data.GagMgr;
import com.jalrevex.corgi.server.gameserver.chat.data.WorldMessageMgr;
import com.jalrevex.corgi.server.gameserver.cumulative.data.CumulativeMgr;
import com.jalrevex.corgi.server.gameserver.dungeon.util.DungeonUtil;
import com.jalrevex.corgi.server.gameserver.email.data.GroupEmailMgr;
import com.jalrevex.corgi.server.gameserver.friend.data.FriendGlobeMgr;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.db.RowContributeFCScoreInfos;
import com.jalrevex.corgi.server.gameserver.gmtools.freeze.FreezeMgr;
import com.jalrevex.corgi.server.gameserver.goods.data.counter.AllPlayerGiftCounterMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.initinfo.data.LoginMessageMgr;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.RankMgr;
import com.jalrevex.corgi.server.gameserver.startserverreward.data.StartServerRewardData;
import com.jalrevex.corgi.server.gameserver.tavern.data.TavernMgr;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaMgr;
import com.jalrevex.gamedata.commonconfig.CommonConfigMgr;
import com.jalrevex.gamedata.player.db.accountclear.AccountClearUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import org.perf4j.StopWatch;
import org.perf4j.slf4j.Slf4JStopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerManager
{
	private static final Logger		logger				= LoggerFactory.getLogger(PlayerManager.class);

	// 当前在玩家自己的像内存中（真正在线）
	private ConcurrentSkipListSet<Integer>			onlinePlayerIds		= new ConcurrentSkipListSet<>();
	/**
	 * Id to node; besides loaded players, this can hold a freshly created node that has no
	 * GamePlayer yet, which unlockNode removes again once nobody holds its lock.
	 */
	private ConcurrentHashMap<Integer, PlayerNode>	playerNodes			= new ConcurrentHashMap<>();
    
	// 已经退出的Player的缓存
	private ConcurrentLinkedHashMap<Integer, Long> cachePlayers = new ConcurrentLinkedHashMap.Builder<Integer, Long>()
																						.maximumWeightedCapacity(Integer.MAX_VALUE)
																						.build();
	
	public int getAllMemoryPlayerNum()
	{
		// Login removes a player from the cache and resetPlayerNode removes it from the online
		// set, so the two counts do not overlap.
		return cachePlayers.size() + onlinePlayerIds.size();
	}
	
	public int getOnlinePlayerNum()
	{
		return onlinePlayerIds.size();
	}
	
	public boolean isOnline(int playerId)
	{
		return onlinePlayerIds.contains(playerId);
	}
	
	public ConcurrentSkipListSet<Integer> getOnlinePlayerIdsClone()
	{
		// The clone is a separate set, so callers can iterate it while players keep logging in and
		// out.
		return onlinePlayerIds.clone();
	}
	
	public ConcurrentHashMap<Integer, PlayerNode> getPlayerNodes()
	{
		return playerNodes;
	}
	/**
	 * 通过playerId得到playerNode(若找不到该playerNode，则生成新的放入缓存并返回)
	 * 
	 * @param playerId
	 * @return playerId不大于0时返回null
	 */
	private synchronized PlayerNode getAndGenPlayerNode(int playerId)
	{
		if(playerId <= 0) return null;
		
		// This method and unlockNode are both synchronized on the manager. A node therefore cannot
		// be removed between this lookup and the put, and two threads asking for an unknown id get
		// the same new node.
		PlayerNode playerNode = playerNodes.get(playerId);
		
		if (playerNode == null)
		{
			playerNode = new PlayerNode(playerId);
			playerNodes.put(playerId, playerNode);
		}
		
		return playerNode;
	}
	
	/**
	 * 锁定playerNodes中当前的playerNode(锁定前已被移除的节点会重新获取)
	 */
	private PlayerNode lockNode(int playerId)
	{
		while (true)
		{
			// Another thread's unlockNode may remove the node after this call returns but before
			// lock() is reached. The identity check below catches that case, releases the orphaned
			// node and retries, so the caller always ends up holding the node that is currently in
			// the map.
			PlayerNode playerNode = getAndGenPlayerNode(playerId);
			if (playerNode == null) return null;
			playerNode.lock();
			if (playerNodes.get(playerId) == playerNode) return playerNode;
			playerNode.unlock();
		}
	}
	
	/**
	 * Moves a player from the online set into the cache; the node and its data stay in memory.
	 */
	public void resetPlayerNode(int playerId)
	{
		PlayerNode playerNode = lockNode(playerId);
		if(playerNode != null)
		{
			try
			{
				// Both steps run under the node lock, so a login running at the same time on this
				// id cannot interleave between them.
				onlinePlayerIds.remove(playerId);
				
				// 玩家退出，但缓存对象
				cachePlayers.put(playerId, System.currentTimeMillis());
			}
			finally
			{
				playerNode.unlock();
			}
		}
	}
	/**
	 * 上层调用
	 * 
	 * @param playerId
	 * @param cd
	 * @param willSetPlayerValue  是否有必要设置playerNode的玩家存活相关数值
	 * @param corgiUID 用来记录登录逻辑调用是哪个client登录时产生的
	 * @return 玩家数据不完整时返回null
	 */
	public PlayerNode getLocalPlayerInfo_Common(int playerId, ConfigDatabase cd, boolean willSetPlayerValue,CorgiUID corgiUID)
	{
		PlayerNode playerNode = lockNode(playerId);
		if (playerNode == null) return null;
		
		try
		{
			// 如果在玩家自己的内存中，不用重新加载
			if ((playerNode.getGamePlayer() != null) && (playerNode.getPlayerInfo() != null))
			{
				if(willSetPlayerValue)
				{
					// 玩家登录
					onlinePlayerIds.add(playerId);
					// Leaving the id in the cache would let clearCachePlayer evict an online
					// player's PlayerInfo.
					cachePlayers.remove(playerId);
					
					refreshPlayerData(playerNode, cd);
					loginInitPlayerData(playerNode, cd,corgiUID);
				}
				else
				{
					// 后台加载不用加入在线列表，只刷新已缓存玩家的时间
					if(cachePlayers.containsKey(playerId))
						cachePlayers.put(playerId, System.currentTimeMillis());
				}

				// 返回玩家节点
				return playerNode;
			}
			
			logger.info("load playerId={}",playerId);

			// 从DB中加载玩家数据
			PlayerNode playerNodeTemp = PlayerDB.InsertAndLoadPlayer(playerId,corgiUID);
			
			// 设置基础玩家数据
			if ((playerNode.getGamePlayer() == null) &&(playerNodeTemp != null) && (playerNodeTemp.getGamePlayer() != null) && (playerNodeTemp.getPlayerInfo()!= null))
			{
				// Back-references are repointed before the parts are adopted, so both objects
				// refer to the node held in the map rather than the temporary one.
				playerNodeTemp.getPlayerInfo().setPlayerNode(playerNode);
				playerNodeTemp.getGamePlayer().setPlayerNode(playerNode);
			
				playerNode.setGamePlayer(playerNodeTemp.getGamePlayer());
				playerNode.setPlayerInfo(playerNodeTemp.getPlayerInfo());
			}
			else if(playerNode.getGamePlayer() != null && playerNodeTemp != null && playerNodeTemp.getPlayerInfo().getFlag() == 0)
			{
				// 保留跨服的玩家信息
				String playerName = playerNode.getGamePlayer().getFixName();
				// This branch is reached with a GamePlayer already in memory but no PlayerInfo,
				// and only while the stored flag is still 0, which loginInitPlayerData sets to 1
				// on the first login.
				int vip = playerNode.getGamePlayer().getVipLevel();
				int realMoney = playerNode.getGamePlayer().getRealMoney();
				long employEndTime = playerNode.getGamePlayer().getEmployEndTime();
				int employBattlePositon = playerNode.getGamePlayer().getEmployBattlePositon();
				int[] avatarIds = playerNode.getGamePlayer().getAvatarIds();
				int[] avatarBattlePositions = playerNode.getGamePlayer().getAvatarBattlePositions();

				playerNodeTemp.getPlayerInfo().setPlayerNode(playerNode);
				playerNodeTemp.getGamePlayer().setPlayerNode(playerNode);
			
				playerNode.setGamePlayer(playerNodeTemp.getGamePlayer());
				playerNode.setPlayerInfo(playerNodeTemp.getPlayerInfo());
				
				// 设置跨服的玩家信息
				playerNode.getGamePlayer().setVipLevel(vip, true);
				playerNode.getGamePlayer().setRealMoney(realMoney);
				playerNode.getGamePlayer().setName(playerName);
				playerNode.getGamePlayer().setEmployEndTime(employEndTime);
				playerNode.getGamePlayer().setEmployBattlePositon(employBattlePositon);
				playerNode.getGamePlayer().setAvatarIds(avatarIds);
				playerNode.getGamePlayer().setAvatarBattlePositions(avatarBattlePositions);
			}
			// 如果为空，尝试从另一个库中读取
			else if (playerNode.getPlayerInfo() == null && playerNodeTemp != null && playerNodeTemp.getGamePlayer() != null && playerNodeTemp.getPlayerInfo() != null)
			{
				// Only PlayerInfo is replaced here; the in-memory GamePlayer is kept and takes the
				// channel id from the freshly loaded one.
				int channelId = playerNodeTemp.getGamePlayer().getChannelId();
				// Since the first branch failed, a complete load reaching here means GamePlayer is
				// already in memory and the flag is not 0. The loaded GamePlayer is discarded
				// apart from its channel id.
				playerNodeTemp.getPlayerInfo().setPlayerNode(playerNode);
				playerNodeTemp.getGamePlayer().setPlayerNode(playerNode);
			
				playerNode.setPlayerInfo(playerNodeTemp.getPlayerInfo());
				// 设置跨服渠道ID
				playerNode.getGamePlayer().setChannelId(channelId);
			}
			
			// Null when the database gave no usable data
			if ((playerNode.getPlayerInfo() == null) || (playerNode.getGamePlayer() == null))
			{
				return null;
			}
			
			// Observers are registered only on this loading path; the cached path above returns
			// before reaching it.
			AssisantHelper.registerObservers(playerNode, cd);

			// 登录初始化玩家部分数据
			refreshPlayerData(playerNode, cd);
			
			if(willSetPlayerValue)
			{
				//对于需要加入在线列表的，在这里也加的，和上面初始化在线玩家时做的事一模一样
				// 玩家登录
				onlinePlayerIds.add(playerId);
				// 登录则移除缓存，避免登录后缓存轮询误删除
				cachePlayers.remove(playerId);
				
				loginInitPlayerData(playerNode, cd,corgiUID);
			}
			else
			{
				// 后台加载不用加入在线列表，放入缓存
				cachePlayers.put(playerId, System.currentTimeMillis());
			}

			// 返回玩家节点
			return playerNode;
		}
		finally
		{
			// When loading failed and the node still has no GamePlayer, this also removes it from
			// playerNodes.
			unlockNode(playerId, playerNode);
		}
	}
	
	/**
	 * A node that holds no player leaves playerNodes once nobody holds its lock, so the id stays
	 * unknown.
	 */
	private synchronized void unlockNode(int playerId, PlayerNode playerNode)
	{
		playerNode.unlock();
		// The two-argument remove only deletes the entry while it still maps to this exact node.
		if (playerNode.getGamePlayer() == null && !playerNode.isLocked()) playerNodes.remove(playerId, playerNode);
	}
	
	/**
	 * 缓存的角色过期删除检测，cacheMaxPlayerNum最大缓存个数和cachePlayerExpiredTimeSecond过期时间
	 */
	public void clearCachePlayer()
	{
		HashMap<Integer, Long> delMap = new HashMap<>();	
		int remainNum = cachePlayers.size();
		
		// 顺序搜索待删除的对象KEY
		Iterator<Map.Entry<Integer, Long>> it = cachePlayers.ascendingMap().entrySet().iterator();
		
		while (it.hasNext()) 
		{
		    Map.Entry<Integer, Long> entry = (Map.Entry<Integer, Long>)it.next();
		    
		    // 如果当前LRU缓存大小超过最大值，则最近最少使用的删除
		    if (remainNum >= CommonConfigMgr.getInstance().getCfg().getCacheMaxPlayerNum()) 
		    {
		    	delMap.put(entry.getKey(), entry.getValue());
		    	remainNum--;
		    }
		    else
		    {
		    	// 过期时间判断
		    	if (((System.currentTimeMillis() - entry.getValue()) / 1000) > CommonConfigMgr.getInstance().getCfg().getCachePlayerExpiredTimeSecond())
		    	{
		    		delMap.put(entry.getKey(), entry.getValue());
		    	}
		    	else
		    	{
		    		// The first entry that has not expired ends the scan, relying on the order to
		    		// put older timestamps first.
		    		break;
		    	}
		    }
		}

		// 执行延迟删除
		for(Map.Entry<Integer, Long> entry : delMap.entrySet())
		{
			int playerId = entry.getKey();
			PlayerNode playerNode = playerNodes.get(playerId);
			if(playerNode != null){
				// The node is locked directly, not through lockNode, because it is looked up
				// without creating one. A missing node is skipped.
				playerNode.lock();
				
				try
				{
					// 如果在线,或者正在下库，则不用处理
					if(onlinePlayerIds.contains(playerId) || ServerDataGS.dbCluster.getGameDBClient().isContain(playerId))
						continue;
					
					// 删除缓存
					cachePlayers.remove(playerId, entry.getValue());
					// Only PlayerInfo is cleared; the node and its GamePlayer stay in playerNodes,
					// which is why the loader has a branch for a missing PlayerInfo alone.
					playerNode.setPlayerInfo(null);
				}
				finally
				{
					playerNode.unlock();
				}
			}
		}
	}
	
	public void lockPlayer(int playerId)
	{
		// The second id is 0, for which getAndGenPlayerNode returns null, so only one node is
		// locked.
		lockPlayer(playerId, 0);
	}
	
	public void unlockPlayer(int playerId)
	{
		unlockPlayer(playerId, 0);
	}
	
	/**
	 * Locks are always taken in ascending id order and released in reverse, so two threads locking
	 * the same pair from opposite sides cannot deadlock.
	 */
	public void lockPlayer(int playerID1, int playerID2)
	{
		int smallerPlayerID = 0;
		int biggerPlayerID = 0;
		PlayerNode smallerPlayerNode = null;
		PlayerNode biggerPlayerNode = null;
		
		if(playerID1 < playerID2)
		{
			smallerPlayerID = playerID1;
			biggerPlayerID = playerID2;
		}
		else
		{
			smallerPlayerID = playerID2;
			biggerPlayerID = playerID1;
		}
		
		// 占位playerNode可以保证锁定时有playerNodes
		smallerPlayerNode = lockNode(smallerPlayerID);
		// The smaller id is locked first even when it came second in the call. For lockPlayer(7,
		// 3), node 3 is locked and then node 7.
		biggerPlayerNode = lockNode(biggerPlayerID);
		
		// SafeCheck receives the ids in the caller's order, and unlockPlayer passes them to end in
		// the same order.
		SafeCheck.getInstance().start(playerID1, playerID2);
	}
	
	public void unlockPlayer(int playerID1, int playerID2)
	{
		int smallerPlayerID = 0;
		int biggerPlayerID = 0;
		PlayerNode smallerPlayerNode = null;
		PlayerNode biggerPlayerNode = null;
		
		if(playerID1 < playerID2)
		{
			smallerPlayerID = playerID1;
			biggerPlayerID = playerID2;
		}
		else
		{
			smallerPlayerID = playerID2;
			biggerPlayerID = playerID1;
		}

		// The nodes are looked up again rather than passed in. While the locks are held the nodes
		// cannot have been removed, so this finds the same objects lockPlayer locked.
		smallerPlayerNode = getAndGenPlayerNode(smallerPlayerID);
		biggerPlayerNode = getAndGenPlayerNode(biggerPlayerID);

		SafeCheck.getInstance().end(playerID1, playerID2);
		
		// Release runs in reverse order of locking: bigger id first, then smaller.
		if(biggerPlayerNode != null)
			unlockNode(biggerPlayerID, biggerPlayerNode);
		
		if(smallerPlayerNode != null)
			unlockNode(smallerPlayerID, smallerPlayerNode);
	}
	/** 
	 * 供外部调用
	 * @param playerId
	 */
	public PlayerNode getPlayerNode(int playerId)
	{
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		// This is a background read: the player is not marked online, and no client id is
		// recorded. It returns null when the database has no usable data.
		return getLocalPlayerInfo_Common(playerId, cd, false,null);
	}
	
	public PlayerNode getMemoryPlayerNode(int playerId)
	{
		// No loading and no locking. The node may lack PlayerInfo after eviction, or it may be a
		// placeholder that another thread is still filling.
		return playerNodes.get(playerId);
	}
	
	/**
	 * Managers load in this order and startup stops at the first failure; player nodes load first.
	 */
	public boolean init()
	{
		//加载所有的PlayerNode
		//这里的加载会判断是否删除账号
		StopWatch stopWatch0 = new Slf4JStopWatch("loadAllGamePlayer");
		if(!loadAllGamePlayer())
			return false;
		stopWatch0.stop();
		
		//聊天数据 世界Chat
		StopWatch stopWatch1 = new Slf4JStopWatch("loadAllWorldMessage");		
		if(!WorldMessageMgr.getInstance().init())
			return false;
		stopWatch1.stop();
		
		StopWatch stopWatch2 = new Slf4JStopWatch("loadAllGagManager");		
		if(!GagMgr.getInstance().init())
			return false;
		stopWatch2.stop();
		
		StopWatch stopWatch3 = new Slf4JStopWatch("loadAllArenaManager");		
		if(!ArenaManager.getInstance().init())
			return false;
		stopWatch3.stop();
		
		StopWatch stopWatch4 = new Slf4JStopWatch("loadAllGroupEmail");		
		if(!GroupEmailMgr.getInstance().init())
			return false;
		stopWatch4.stop();
		
		StopWatch stopWatch5 = new Slf4JStopWatch("loadAllRank");		
		if(!RankMgr.getInstance().init())
			return false;
		stopWatch5.stop();
		
		StopWatch stopWatch6 = new Slf4JStopWatch("loadFriendData");		
		if(!FriendGlobeMgr.getInstance().init())
			return false;
		stopWatch6.stop();
		
		StopWatch stopWatch7 = new Slf4JStopWatch("loadAllPlayerGiftCounter");		
		if(!AllPlayerGiftCounterMgr.getInstance().init())
			return false;
		stopWatch7.stop();

		StopWatch stopWatch8 = new Slf4JStopWatch("loadFCRank");		
		if(!RowContributeFCScoreInfos.init())
			return false;
		stopWatch8.stop();
		
		StopWatch stopWatch9 = new Slf4JStopWatch("loadZentiaRank");		
		if(!ZentiaMgr.getInstance().init())
			return false;
		stopWatch9.stop();

		StopWatch stopWatch10 = new Slf4JStopWatch("loadFreezePlayer");		
		if(!FreezeMgr.getInstance().init())
			return false;
		stopWatch10.stop();
		
		StopWatch stopWatch11 = new Slf4JStopWatch("loadAllGuild");		
		if(!GuildMgr.getInstance().init())
			return false;
		stopWatch11.stop();
		
		StopWatch stopWatch12 = new Slf4JStopWatch("loadAllCumulative");		
		if(!CumulativeMgr.getInstance().init())
			return false;
		stopWatch12.stop();
		
		return true;
	}

	/**
	 * 载入所有角色
	 * 
	 * @return 是否载入成功
	 */
	private boolean loadAllGamePlayer()
	{
		//是否有必要清除账号
		if(CommonConfigMgr.getInstance().getCfg().isClearAccount())
		{
			
			int num = 0;
			long now = System.currentTimeMillis();
			// Accounts are cleared before the load below, so they are not read into memory.
			ArrayList<Integer> clearPlayerIds = AccountClearUtil.getClearPlayerIds();
			
			//剩下需要清除的账号数量
			int remainCout = clearPlayerIds.size();
			
			for (Integer playerId : clearPlayerIds) 
			{
				//每清除1000个账号，打印一条日志，日志里有统计需要清除的账号数量和这次清除耗时
				if(num <= 0)
				{
					logger.warn("___Remain Need Clear Account Number:"+remainCout);
					logger.warn("___ThisTime Clear Account CostTime:"+(System.currentTimeMillis()-now)/1000+"s");
					num = 1000;
					now = System.currentTimeMillis();
				}
				
				num--;
				remainCout--;
				
				AccountClearUtil.accountClear(playerId);
			}
		}
		
		// 加载全部角色
		playerNodes = PlayerDB.loadAllGamePlayer();
		
		// The whole map is replaced, so any node created before this call is dropped. A null map
		// fails init.
		if (playerNodes != null)
			return true;
		else
			return false;
	}
	
	private void refreshPlayerData(PlayerNode playerNode, ConfigDatabase cd)
	{
		// 签到数据(签到)
		playerNode.getPlayerInfo().getSignData().refreshSignData();
		
		//竞技场数据
		playerNode.getGamePlayer().getArenaPlayerData().refresh(cd, playerNode.getGamePlayer().getVipLevel());
		
		//刷新体力
		playerNode.getGamePlayer().getStamina().refresh(cd, playerNode.getGamePlayer().getVipLevel());

		//刷新每天发言次数
		playerNode.getPlayerInfo().getWorldChat().refresh_worldChatTime(cd);
		
		//刷新每天问答次数
		playerNode.getPlayerInfo().getQinInfoAnswerCount().refresh(cd);
		
		//刷新每个神殿的免费信息
		playerNode.getPlayerInfo().getPositionData().refresh(cd);
		
		//刷新精力值
		playerNode.getGamePlayer().getEnergy().refresh(cd);
	}
	
	// 登录时初始化玩家数据，包括累计登录天数处理
	private void loginInitPlayerData(PlayerNode playerNode, ConfigDatabase cd,CorgiUID corgiUID)
	{
		//玩家登录会记录这个玩家的corgiUID
		playerNode.getPlayerInfo().getClientLoginMessage().setCorgiUID(corgiUID);
		
		long now = System.currentTimeMillis();
		LoginMessageMgr.updatePlayerLoginTime(playerNode, now);
		
		// 到达下次重置时间后累计登录天数，并记录本次计数时间
		{
			long loginDayCountTime = playerNode.getPlayerInfo().getStartServerRewardData().getLoginDayCountTime();
			// The configured reset time is converted to milliseconds and then shifted into the
			// server's time zone before the next reset after the last counted time is computed.
			long noZone_ConfigTime = ConvertTicksToMs.DateTimeToInt64(cd.get_StartServerRewardConfig().get_resetDateTime());
			long cfgTime_withZone = ServerUtil.getLongForJava(noZone_ConfigTime, TimeZoneData.getTimeZone());
			//获得下次重置时间点
			long nextResetTime = ServerUtil.getNextRefreshTime(loginDayCountTime, cfgTime_withZone);
			StartServerRewardData info = playerNode.getPlayerInfo().getStartServerRewardData();

			// Counts at most one day per login, however many reset times have passed; the stored
			// time becomes now.
			if(now >= nextResetTime)
			{
				info.addLoginDayCount();
				info.setLoginDayCountTime(now);
			}

			
		}

		// 玩家首次登录
		if (playerNode.getPlayerInfo().getFlag() == 0)
		{
			// Runs only while the flag is 0. Setting it to 1 in memory and in the database stops a
			// repeat on later logins and closes the flag-0 merge branch in the loader.
			DungeonUtil.firstPassCompensate(playerNode, cd);
			
			//处理老版本的酒馆数据
			TavernMgr.resetOldTavernData(playerNode);
			
			// 首次登录处理完成，标识值置1
			playerNode.getPlayerInfo().setFlag(1);

			PlayerDB.updateFlag(playerNode.getPlayerId(), 1);
		}
	}
}
