/*
 * Keeps the server-wide state of the current points activity in one shared instance: the server
 * point total, ranked player ids with the totals used to order them, whether rank mail has gone
 * out, a bounded deque of flow messages and how many server rewards are unlocked. Player point
 * gains enter through addServerZentiaPointAndRank, which adds to the server total, re-checks
 * unlocked server rewards, reorders the rank and saves through ZentiaRankDB. checkAndResetData
 * clears everything once Logic_Zentia reports a different activity number. sendEmailForRank first
 * mails rank rewards for the finished activity and then calls it. setActivityHandle has to run
 * before any method that asks Logic_Zentia.
 */
package com.jalrevex.corgi.server.gameserver.zentia.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.ZentiaConfig;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.assistant.data.ObserverMgr;
import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailZentiaUtil;
import com.jalrevex.corgi.server.gameserver.zentia.Logic_Zentia;
import com.jalrevex.corgi.server.gameserver.zentia.db.ZentiaRankDB;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.player.costandreward.RewardGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZentiaMgr
{
	private final static Logger logger = LoggerFactory.getLogger(ZentiaMgr.class);
	
	//最大飘动消息存储条数
	private final static int maxFlowMessageCount = 200;
	//存储activityNum， realRank的内存对象
	private static ZentiaMgr zentiaMgr = new ZentiaMgr();
	//服务器积分，用AtomicLong保证原子操作
	private AtomicLong serverZentiaPoint = new AtomicLong(0);
	//活动id
	private int activityNum = -1;
	//排行榜是否已经发送过邮件了
	private boolean isEmailSend = false;
	//排行榜的最小积分(当前积分大于该积分，或者排行榜不足该排行榜最大数量时， 进排行榜)
	private int rankMinPoint;
	//排行榜数据
	private ArrayList<Integer> rank = new ArrayList<Integer>();
	//活动玩家信息(key为playerId,value为玩家活动总积分)
	private ConcurrentHashMap<Integer, Integer> playerZentiaPointMap = new ConcurrentHashMap<Integer, Integer> ();
	//飘动消息
	private ConcurrentLinkedDeque<String> flowMessages = new ConcurrentLinkedDeque<String>();
	
	/**
	 * Supplies activity numbers, open checks and refresh times; it stays null until
	 * setActivityHandle is called.
	 */
	private Logic_Zentia logic_Zentia = null;
	
	//已激活的服务器奖励数量
	private int activedServerRewardCount = 0;
	
	private ZentiaMgr()
	{
	}
	
	/**
	 * Returns the single instance built when the class loads.
	 */
	public synchronized static ZentiaMgr getInstance()
	{
		return zentiaMgr;
	}
	
	public void setActivityHandle(Logic_Zentia logic_Zentia)
	{
		this.logic_Zentia = logic_Zentia;
	}
	
	/**
	 * Loads the stored rank data through ZentiaRankDB and always reports success.
	 */
	public synchronized boolean init()
	{
		//初始化全服赛排行榜数据
		ZentiaRankDB.loadAllRank();
		return true;
	}
	
	/**
	 * Counts server rewards from the start of the configured list and stops at the first one whose
	 * required server points exceed the current total, so only a prefix is counted. With
	 * thresholds 100, 500 and 1000 and a total of 600, the count is 2, and a reward after an unmet
	 * one is never counted.
	 */
	private void activeNewServerReward()
	{
		ConfigDatabase cd = CfgDB.getDefautConfig();
		ZentiaConfig zentiaConfig = cd.get_ZentiaConfig();//从配置表获取全服赛配置
		if (zentiaConfig == null)
		{
			logger.error("can't find ZentiaConfig");
			return;
		}
		ZentiaConfig.ZentiaActivity zentiaActivity = zentiaConfig.GetZentiaActivityByActivityNum(activityNum);  //获取当前活动数据
		if (zentiaActivity == null)
		{
			logger.error("can't get ZentiaConfig.ZentiaActivity with activityNum={}", activityNum);
			return;
		}
		
		ZentiaConfig.ServerReward serverReward = null;
		int tmpRewardCount = 0;
		//遍历服务器所有达成奖励，判断是否激活
		for(int i=0;i<zentiaActivity.Get_ServerRewardsCount(); i++)
		{
			serverReward = zentiaActivity.Get_ServerRewardsByIndex(i);
			if(serverZentiaPoint.get() < serverReward.get_ServerZentiaPoint())
			{
				break;
			}
			tmpRewardCount++;
		}
				
		//激活了新的服务器奖励
		if(tmpRewardCount != activedServerRewardCount)
		{
			// Fires whenever the count differs, whether up or down, for example after a negative
			// point value is passed to addServerZentiaPointAndRank.
			ObserverMgr.getInstance().changeZentiaServerRewardStatus();
			activedServerRewardCount = tmpRewardCount;
		}
	}
	
	/**
	 * 添加飘动消息到队首,超过maxFlowMessageCount时删除最后的元素
	 */
	public synchronized void addFlowMessage(String flowMessage)
	{
		// The newest message goes to the head, so readers iterating from the head see the latest
		// first; trimming the tail keeps at most 200 and drops the oldest.
		flowMessages.addFirst(flowMessage);
		while(flowMessages.size()>maxFlowMessageCount)
		{
			flowMessages.removeLast();
		}
	}
	
	public long getServerZentiaPoint()
	{
		return serverZentiaPoint.get();
	}

	public void setServerZentiaPoint(long serverZentiaPoinit)
	{
		this.serverZentiaPoint = new AtomicLong(serverZentiaPoinit);
	}

	public int getActivityNum()
	{
		return activityNum;
	}

	public void setActivityNum(int activityNum)
	{
		this.activityNum = activityNum;
	}

	public int getRankMinPoint()
	{
		return rankMinPoint;
	}

	public void setRankMinPoint(int rankMinPoint)
	{
		this.rankMinPoint = rankMinPoint;
	}

	public ArrayList<Integer> getRank()
	{
		return rank;
	}

	public void setRank(ArrayList<Integer> rank)
	{
		this.rank = rank;
	}
	
	/**
	 * Joins rank player ids in rank order with backslash and pipe, so [12, 5] gives 12\|5.
	 */
	public String getRankString()
	{
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<rank.size();i++)
		{
			sb.append(rank.get(i));
			if(i != rank.size() - 1)
			{
				sb.append("\\|");
			}
		}
		return sb.toString();
	}

	public ConcurrentHashMap<Integer, Integer> getPlayerZentiaPointMap()
	{
		return playerZentiaPointMap;
	}

	public void setPlayerZentiaPointMap(ConcurrentHashMap<Integer, Integer> playerZentiaPointMap)
	{
		this.playerZentiaPointMap = playerZentiaPointMap;
	}

	/**
	 * Packs every player-to-total entry into the storage message, in the map's iteration order
	 * rather than rank order.
	 */
	public DBProtocolsForServer.PlayerZentiaPointMapDB getPlayerZentiaPointMapDBBuffer()
	{
		DBProtocolsForServer.PlayerZentiaPointMapDB.Builder builder = DBProtocolsForServer.PlayerZentiaPointMapDB.newBuilder();
		for(Map.Entry<Integer, Integer> entry : playerZentiaPointMap.entrySet())
		{
			DBProtocolsForServer.PlayerZentiaPointMapDB.PointMapDB.Builder pointMapDBBuilder = DBProtocolsForServer.PlayerZentiaPointMapDB.PointMapDB.newBuilder();
			pointMapDBBuilder.setPlayerId(entry.getKey());
			pointMapDBBuilder.setTotalPoint(entry.getValue());
			builder.addPointMapDBs(pointMapDBBuilder.build());
		}
		return builder.build();
	}
	
	public boolean isSendEmail()
	{
		return isEmailSend;
	}

	public void setIsSendEmail(boolean isEmailSend)
	{
		this.isEmailSend = isEmailSend;
	}
	
	public ConcurrentLinkedDeque<String> getFlowMessages()
	{
		return flowMessages;
	}
	
	/**
	 * Compares the stored activity number with the one Logic_Zentia computes for now. On a change
	 * it zeroes server points, the rank threshold and the unlocked count, empties the rank, totals
	 * and flow messages, clears the mail flag, adopts the new number and saves. With no change
	 * nothing is touched or saved.
	 */
	public synchronized void checkAndResetData(ConfigDatabase cd)
	{
		long nowTime = System.currentTimeMillis();//获取当前时间
		int newActivityNum = logic_Zentia.getCurrentActivityNum(nowTime, cd);  //得到当前活动Id
		logger.info("ZentiaMgr checkAndResetData oldActivityNum={},newActivityNum={}", this.activityNum, newActivityNum);
		if (this.activityNum != newActivityNum)
		{
			this.serverZentiaPoint = new AtomicLong(0);
			this.rankMinPoint = 0;
			this.rank.clear();
			this.playerZentiaPointMap.clear();
			this.flowMessages.clear();

			this.isEmailSend = false;
			this.activityNum = newActivityNum;
			this.activedServerRewardCount = 0;
			ZentiaRankDB.updateZentiaRank();
		}
	}
	
	/**
	 * 判断排行奖励是否已结算, 未结算过，给排行发邮件
	 */
	public synchronized void sendEmailForRank(ConfigDatabase cd)
	{
		//获取当前时间
		long nowTime = System.currentTimeMillis();
		//得到当前活动Id
		int newActivityNum = logic_Zentia.getCurrentActivityNum(nowTime, cd);
		boolean isRankOpen = cd.get_ZentiaConfig().get_RankIsOpen();
		logger.info("ZentiaRankSendEmail, isRankOpen={},oldActivityNum={}, newActivityNum={}, isEmailSend before={}", 
				isRankOpen, this.activityNum, newActivityNum, isEmailSend);
		//排行开启，老活动存在，排行榜奖励未发放
		if(isRankOpen && this.activityNum != -1 && false == isEmailSend)
		{
			// The open check uses this configured activity id and no player node.
			int activityId = cd.get_ZentiaConfig().get_ActivityId();
			//活动开启的时间(判断不准的, 检查当前活动Id和老的活动Id是否相同， 如果活动是X月初到X月末的，只判断时间是不准的)
			boolean isOpenTime = isActivityOpen(null,activityId);
			// Mail waits only while the activity is open and is still the same one; if it still
			// reads as open but the number has moved on, the old activity's rank is paid now.
			if(isOpenTime && this.activityNum == newActivityNum)
			{
				//活动正在开启中  	
				return;
			}
			ZentiaConfig zentiaConfig = cd.get_ZentiaConfig();
			if (zentiaConfig == null)
			{
				logger.error("_______sendEmailForRank failed, can't find ZentiaConfig");				
				return;				
			}
			ZentiaConfig.ZentiaActivity zentiaActivity = zentiaConfig.GetZentiaActivityByActivityNum(this.activityNum);
			if (zentiaActivity == null)
			{
				logger.error("_______sendEmailForRank failed, can't get ZentiaConfig.ZentiaActivity with activityNum={}", this.activityNum);
				return;				
			}
			
			ZentiaConfig.ZentiaRank zentiaRank = null;
			Map<Integer, Reward> emailMap = new HashMap<Integer, Reward>();
			Map<Integer, Integer> rankMap = new HashMap<Integer, Integer>();
			// Rewards go to at most the smaller of the rank length and RankShowCount, stopping at
			// the first position with no rank config. With 5 ranked players, a show count of 3 and
			// configs for ranks 1 to 3, three mails are built.
			int rankCountMax = zentiaActivity.get_RankShowCount();//获取配置文件定义的最大排行榜数量
			//组装排行榜玩家的奖励
			for(int i=0;i<rank.size() && i < rankCountMax ;i++)
			{
				zentiaRank = zentiaActivity.GetZentiaRankFromRank(i+1);//从配置表中获取对应的排行奖励信息
				if(zentiaRank == null)
				{
					break;
				}
				int playerId = rank.get(i);
				Reward reward = new Reward();
				//组装奖励
				reward.megerReward(RewardGen.getRewardFromCfgRewardList(zentiaRank.get_Rewards()));
				emailMap.put(playerId, reward);
				// Positions are 1-based; rankMap carries each player's position to the mail step
				// because emailMap holds only rewards.
				rankMap.put(playerId,i+1);
			}

			//给排行榜人发邮件
			long now = System.currentTimeMillis();
			// Mails go out in HashMap order, not rank order, and each carries its own rank number.
			for (Map.Entry<Integer, Reward> entry : emailMap.entrySet())
			{
				int playerId = entry.getKey();
				Reward reward = entry.getValue();
				int rank = rankMap.get(playerId);
				EmailZentiaUtil.sendPlayerEmailsByReward(playerId, rank, reward, now);
			}
			//标记排行奖励已发放
			this.isEmailSend = true;
		}
		// Reached on every path except the three early returns, so when mail is due it is sent
		// before checkAndResetData clears the old rank. The save below also runs when nothing
		// changed.
		checkAndResetData(cd);
		//更新数据到db
		ZentiaRankDB.updateZentiaRank(); 
	}
	
	/**
	 * 获取排名信息
	 */
	public synchronized List<CommonProtocols.ZentiaRank> getRankList(ZentiaConfig.ZentiaActivity zentiaActivity)
	{
		// Builds one entry per position up to RankShowCount and stops at the first position with
		// no rank config. Positions beyond the current rank length are still listed with id -1, an
		// empty name and 0 points, so each slot's icon and reward are shown.
		List<CommonProtocols.ZentiaRank> list = new ArrayList<CommonProtocols.ZentiaRank>();
		ZentiaConfig.ZentiaRank zentiaRankConfig = null;
		int rankSize = rank.size();
		for(int i=0;i<zentiaActivity.get_RankShowCount();i++)
		{
			int playerId = -1;
			String playerName = "";
			int playerZentiaPoint = 0;
			
			if(i<rankSize)
			{
				playerId = rank.get(i);
				// Name and points are filled only for players whose node is in memory; others keep
				// their real id but show an empty name and 0 points.
				PlayerNode playerNodeRecord = ServerDataGS.playerManager.getMemoryPlayerNode(playerId);
				if ( playerNodeRecord != null && playerNodeRecord.getGamePlayer() != null)
				{
					playerName = playerNodeRecord.getGamePlayer().getFixName();
					playerZentiaPoint = playerZentiaPointMap.get(playerId);
				}
				else 
				{
					logger.warn("________getRankList warn: can't find playerNode or gamePlayer where playerId={}", playerId);
				}
			}
			//解析排行信息到protobuf
			CommonProtocols.ZentiaRank.Builder builder = CommonProtocols.ZentiaRank.newBuilder();
			zentiaRankConfig = zentiaActivity.GetZentiaRankFromRank(i+1);
			if(zentiaRankConfig == null)
			{
				break;
			}
			builder.setPlayerId(playerId);
			builder.setPlayerName(playerName);
			builder.setIconId(zentiaRankConfig.get_IconId());
			builder.setPlayerZentiaPoint(playerZentiaPoint);
			builder.setRank(i+1);
			Reward reward = new Reward();
			reward.megerReward(RewardGen.getRewardFromCfgRewardList(zentiaRankConfig.get_Rewards()));
			builder.setReward(reward.toProtobuf());
			list.add(builder.build());
		}
		return list;
	}
	
	/**
	 * Returns the newest messages first, at most flowMessageCount of them; a zero or negative
	 * count yields an empty list.
	 */
	public List<String> getFlowMessage(int flowMessageCount)
	{
		int size = flowMessages.size();
		List<String> list = new ArrayList<String>();
		
		int count = size > flowMessageCount ? flowMessageCount : size;
		Iterator<String> iterator = flowMessages.iterator();
		for(int i=0;iterator.hasNext() && i < count;i++)
		{
			String str = iterator.next();
			list.add(str);
		}
		logger.info("_____getFlowMessage message count={}", list.size());
		return list;
	}
	
	/**
	 * Only the 20 newest messages are kept for storage, joined newest first with backslash and
	 * pipe.
	 */
	public String getFlowMessageStringToDB()
	{
		StringBuffer sb = new StringBuffer();
		Iterator<String> iterator = flowMessages.iterator();
		int size = flowMessages.size();
		int count = size > 20 ? 20 : size;
		for(int i=0;iterator.hasNext() && i < count;i++)
		{
			sb.append(iterator.next());
			if(i != count - 1)
			{
				sb.append("\\|");
			}
		}
		return sb.toString();
	}
	
	/**
	 * 获取服务器奖励列表，标记每项奖励是否已激活、是否已领取
	 */
	public List<CommonProtocols.ZentiaServerReward> getZentiaServerReward(List<Integer> isGetList,long serverZentiaPoint,long playerTotalPoint,ZentiaConfig.ZentiaActivity zentiaActivity)
	{

		// Builds one entry per configured server reward in config order. The activated flag
		// compares only the passed server total with each threshold. The got flag is whether that
		// reward level id appears in isGetList.
		int serverRewardCount = zentiaActivity.Get_ServerRewardsCount();//服务器资源奖励数量
		List<CommonProtocols.ZentiaServerReward> list = new ArrayList<CommonProtocols.ZentiaServerReward>();
		ZentiaConfig.ServerReward serverReward = null;
		for(int i=0;i<serverRewardCount;i++)
		{
			//服务器资源奖励信息
			serverReward = zentiaActivity.Get_ServerRewardsByIndex(i);
			CommonProtocols.ZentiaServerReward.Builder builder = CommonProtocols.ZentiaServerReward.newBuilder();
			
			//组装服务器奖励数据
			builder.setRewardLevelId(serverReward.get_RewardLevel());
			long needServerPoint = serverReward.get_ServerZentiaPoint();
			builder.setServerZentiaPoint(needServerPoint);
			long needPlayerTotalPoint = serverReward.get_PlayerZentiaPoint();
			// The required player points are narrowed to int for the message field.
			builder.setTotalZentiaPoint((int)needPlayerTotalPoint);
			boolean isActiveServer = (serverZentiaPoint >= needServerPoint);
			builder.setIsActived(isActiveServer);
			builder.setIsRewardGet(isGetList.contains(serverReward.get_RewardLevel()));
			
			Reward reward = new Reward();
			reward.megerReward(RewardGen.getRewardFromCfgRewardList(serverReward.get_Rewards()));
			builder.setReward(reward.toProtobuf());
			list.add(builder.build());
		}
		return list;
	}
	
	/**
	 * 添加服务器积分和排行，保证原子操作（积分、排行，都通过该函数添加）
	 */
	public synchronized void addServerZentiaPointAndRank(int playerTotalPoint, int point, int playerId)
	{		
		// Config is read on each call; missing config, no activity (-1) or no config entry for the
		// stored activity leaves server points and rank untouched.
		ConfigDatabase cd = CfgDB.getDefautConfig();
		ZentiaConfig zentiaConfig = cd.get_ZentiaConfig();//从配置表获取全服赛配置
		if(zentiaConfig == null)
		{
			return;
		}
		ZentiaConfig.ZentiaActivity zentiaActivityCfg = zentiaConfig.GetZentiaActivityByActivityNum(this.activityNum);  //获取当前活动数据
		//活动未开启  不添加玩家的积分信息
		if(-1 == this.activityNum || zentiaActivityCfg == null)
		{
			return;
		}
		// The server total grows before the reward check, so a threshold reached by this gain
		// unlocks at once.
		serverZentiaPoint.addAndGet(point);
		//判断活动是否激活新的服务器奖励
		this.activeNewServerReward();
		int rankCountMax = zentiaActivityCfg.get_RankShowCount();//获取配置文件定义的最大排行榜数量
		//-----排行榜玩家数据更新------//
		
		//玩家没达到排行榜资格，或排行榜满了并且没有超过最低积分时，不更新排行榜
		boolean isRankNeedChange = true;
		// playerTotalPoint is the player's whole activity total, not this gain, and it is the
		// value the rank sorts on.
		if(playerTotalPoint < zentiaActivityCfg.get_RankTotalZentiaPoint())
		{
			//未达到排行榜最低积分
			isRankNeedChange = false;
		}
		// When the rank is full, a total equal to last place does not enter.
		if(rank.size() >= rankCountMax && rankMinPoint >= playerTotalPoint)
		{
			//排行榜已满且积分未超过最低积分
			isRankNeedChange = false;
		}
		//处理排行榜数据
		if(isRankNeedChange)
		{
			//删除老排行，插入新排行
			rank.remove(Integer.valueOf(playerId));
			// Removing the player first lets a ranked player move instead of appearing twice; the
			// map entry is overwritten before the scan compares against it.
			playerZentiaPointMap.put(playerId, playerTotalPoint);//更新玩家数据
			
			boolean isInsert = false;
			//拿排行榜玩家数据做比较，插入排行榜
			for(int i=0;i<rank.size();i++)
			{
				// Inserts before the first player with a strictly lower total, so on a tie the
				// earlier entrant stays ahead. With a show count of 3, rank A 50, B 40, C 30, and
				// D reaching 35, D goes before C. The list grows to four, C and its total are
				// dropped, and rankMinPoint becomes 35.
				int playerIdRank = rank.get(i);
				long totalZentiaRankPoint = playerZentiaPointMap.get(playerIdRank);
				if(playerTotalPoint > totalZentiaRankPoint)
				{
					isInsert = true;
					rank.add(i,Integer.valueOf(playerId));
					break;    
				}
			}
			if(false == isInsert)
			{
				rank.add(Integer.valueOf(playerId));
			}
			//判断排行榜大小
			if(rank.size() > rankCountMax)
			{
				//删除排行榜最后一名及其积分数据
				int playerIdRemove = rank.get(rank.size()-1);
				rank.remove(rank.size()-1);
				playerZentiaPointMap.remove(playerIdRemove);
			}
			// The rank is non-empty here because the player was just added; rankMinPoint always
			// ends as last place's total.
			int playerIdLast = rank.get(rank.size()-1);
			rankMinPoint = playerZentiaPointMap.get(playerIdLast);
		}
		//保存到数据库
		ZentiaRankDB.updateZentiaRank();
	}
	
	public long getNextRefreshTime(long time, ConfigDatabase cd)
	{
		return logic_Zentia.getNextRefrehTime(time, cd);
	}
	
	public boolean isActivityOpen(PlayerNode playerNode, int activityId)
	{
		// sendEmailForRank passes a null player node here.
		return logic_Zentia.isActivityActivate(activityId, playerNode);
	}
	
	public long getOpenTime(long time, ConfigDatabase cd)
	{
		return logic_Zentia.getOpenTime(time, cd);
	}
}
