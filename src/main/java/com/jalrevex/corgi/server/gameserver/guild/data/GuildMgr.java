package com.jalrevex.corgi.server.gameserver.guild.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildStageConfig;

import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.db.DoTransact_LoadAllGuild;
import com.jalrevex.corgi.server.gameserver.guild.db.GuildApplyDB;
import com.jalrevex.corgi.server.gameserver.guild.db.GuildDB;
import com.jalrevex.corgi.server.gameserver.guild.db.GuildMemberDB;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.StageRank;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageUtil;
import com.jalrevex.corgi.server.gameserver.initinfo.data.LoginMessageMgr;
import com.jalrevex.corgi.server.gameserver.marquee.data.FlowMessageBroadcaster;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 *服务器内存里面的工会全体数据管理.
 * 与DB访问相关的方法,没有同步块,只有在server start时启用一次,其他时间不应调用.
 */
public class GuildMgr
{
	private static final Logger logger = LoggerFactory.getLogger(GuildMgr.class);
	
	/**
	 * Eager singleton; loadAllGuildFromDB writes through getInstance() rather than this, so only
	 * this shared instance ever receives loaded data.
	 */
	private static GuildMgr instance = new GuildMgr();
	public static GuildMgr getInstance()
	{
		return instance;
	}

    /**
     * Replaced wholesale through the setter when loading completes, so callers should read it
     * through the getter each time rather than keeping an old reference.
     */
    private ConcurrentHashMap<Integer, Guild> guildId_guild = new ConcurrentHashMap<Integer, Guild>();
    /**
     * addGuild stores names lowercased and existGuildName lowercases its argument, so name
     * uniqueness is case-insensitive: "Wolf" and "wolf" clash.
     */
    private	ConcurrentSkipListSet<String> guildNames = new ConcurrentSkipListSet<String>();//并发安全,0值的GC(里面只有string信息,无真正的有状态的任何实体)
    private ConcurrentHashMap<Integer, Guild> playerId_guild = new ConcurrentHashMap<Integer, Guild>();

    /**
     * Both order holders are rebuilt together by sortImm; the normal order supplies the guild ids
     * that quickJoin tries and that getCopyGuildRecords lists.
     */
    private GuildRankMgr guildRankMgr = new GuildRankMgr();
    /**
     * Weekly stage ranks: progressRank is rebuilt by genProgressRank, speedRank by genSpeedRank,
     * both through rankRefresh.
     */
    private StageRank progressRank = new StageRank();
    private StageRank speedRank = new StageRank();
    
    private GuildNormalOrderMgr guildNormalOrderMgr = new GuildNormalOrderMgr();

    //公会活动期数
    private int stageActivityNum;
    
    /**
     * Returns null for an id with no loaded guild.
     */
    public Guild getGuildByGuildId(int guildId)
    {
    	if (guildId_guild == null)
   		{
   			logger.error("guildId_guild is null");
   		}
        return guildId_guild.get(guildId);
    }
    
    /**
     * Returns null when the player is in no guild.
     */
    public Guild getGuildByPlayerId(int playerId)
    {
    	if (playerId_guild == null)
   		{
   			logger.error("playerId_guild is null");
   		}
        return playerId_guild.get(playerId);
    }
    
    /**
     * Delegates to the guild's own lock; each membership-changing method below pairs lockGuild and
     * unlockGuild in try/finally so the lock is released on exceptions and early returns.
     */
    public static void lockGuild(Guild guild)
	{
		guild.lock();
	}
    
    public static void unlockGuild(Guild guild)
	{
		guild.unlock();
	}
   
    public ConcurrentHashMap<Integer, Guild> getGuildId_guild()
    {
        return guildId_guild;
    }

	public void setGuildId_guild(ConcurrentHashMap<Integer, Guild> guildId_guild)
	{
		this.guildId_guild = guildId_guild;
	}

	public ConcurrentSkipListSet<String> getGuildNames()
	{
		return guildNames;
	}

	public void setGuildNames(ConcurrentSkipListSet<String> guildNames)
	{
		this.guildNames = guildNames;
	}

	public ConcurrentHashMap<Integer, Guild> getPlayerId_guild()
    {
        return playerId_guild;
    }
	
	public void setPlayerId_guild(ConcurrentHashMap<Integer, Guild> playerId_guild)
	{
		this.playerId_guild = playerId_guild;
	}

	public GuildRankMgr getGuildRankMgr()
	{
		return guildRankMgr;
	}

	public void setGuildRankMgr(GuildRankMgr guildRankMgr)
	{
		this.guildRankMgr = guildRankMgr;
	}


	public GuildNormalOrderMgr getGuildNormalOrderMgr()
	{
		return guildNormalOrderMgr;
	}

	public void setGuildNormalOrderMgr(GuildNormalOrderMgr guildNormalOrderMgr)
	{
		this.guildNormalOrderMgr = guildNormalOrderMgr;
	}

	public StageRank getProgressRank()
	{
		return progressRank;
	}

	public void setProgressRank(StageRank progressRank)
	{
		this.progressRank = progressRank;
	}

	public StageRank getSpeedRank()
	{
		return speedRank;
	}

	public void setSpeedRank(StageRank speedRank)
	{
		this.speedRank = speedRank;
	}

	public int getStageActivityNum()
	{
		return stageActivityNum;
	}

	public void setStageActivityNum(int stageActivityNum)
	{
		this.stageActivityNum = stageActivityNum;
	}

	public boolean init()
	{
		// Returns false only when loading fails, e.g. no DB connection; the two dumps let trace
		// logs compare guilds before and after the role-id refresh.
		if (loadAllGuildFromDB(ServerDataGS.playerManager.getPlayerNodes()) == false)
        {
            return false;
        }
		this.dump();
	
    	//恢复,要等待玩家名对应的所有必需信息被读取之后.
    	for (Map.Entry<Integer, Guild> kv : this.guildId_guild.entrySet())
    	{
    		Guild guild = kv.getValue();
    		guild.refreshRoleIds(0, ConfigDatabase.get_DefaultCfg());//应该在GS init阶段调用,p之间不应该有依赖.
    	}
    	this.dump();
    	
    	return true;
	}
	
    //确保playerid->guild (多余的player,将被剔除)
    public static void fixMemAndDB(ConcurrentHashMap<Integer, Guild> guildId_guild, ConcurrentHashMap<Integer, Guild> playerId_guild)
    {
    	//无会长的公会先删除
    	ArrayList<Integer> removeGuildIds = new ArrayList<Integer>();
    	// First pass keeps a guild only if its leader appears among its members and no earlier
    	// guild already claimed that leader. Example: guilds 1 and 2 both led by player 7;
    	// whichever is iterated first maps 7, the other is queued for removal. A guild is mapped
    	// only when kept, so no playerId_guild entry ever points at a removed guild.
    	for (Map.Entry<Integer, Guild> kv : guildId_guild.entrySet())
    	{
    		Guild guild = kv.getValue();
    		if(guild != null)
    		{
    			//检测公会连接角色Id信息
    			GuildMemberMgr.GuildMember member = guild.getGuildMemberMgr().getGuildMemberById(guild.getGuildLeaderId());
    			if(member != null)
    			{
    				//检测会长是否已在其他公会
        			if(playerId_guild.containsKey(guild.getGuildLeaderId()))
        			{
        				removeGuildIds.add(guild.getGuildId());
        				logger.error("fixMemAndDB : exist same leaderId={} will removed guild={} ", guild.getGuildLeaderId(), guild);
        			}
        			else 
        			{
        				playerId_guild.put(guild.getGuildLeaderId(), guild);
        			}
    			}
    			else
    			{
    				removeGuildIds.add(guild.getGuildId());
    				logger.error("fixMemAndDB : no leaderId={} will removed guild={} ", guild.getGuildLeaderId(), guild);
    			}
    		}
    	}

    	// Removal runs after the scan; each removed guild is deleted from the map and the DB, and
    	// every one of its members is deleted from the DB only, since none of them was put into
    	// playerId_guild.
    	for(int guildId : removeGuildIds)
    	{
    		Guild guild = guildId_guild.remove(guildId);
    		if (guild != null)
			{
				GuildDB.deleteGuild(guild.getGuildId());
				logger.error("fixMemAndDB : now remove guild={} ", guild);
				
				for (Map.Entry<Integer, GuildMemberMgr.GuildMember> memberKv : guild.getGuildMemberMgr().getPlayerId_members().entrySet())
				{
					GuildMemberDB.deleteGuildMember(guildId, memberKv.getKey());
					logger.error("fixMemAndDB : now remove member : guildId={}, guildMember={} ", guild.getGuildId(), memberKv.getValue().toString());
				}
			}
    	}
    	
    	//会长删除之后,再检查成员是否在其他公会,剔除多余数据
    	for (Map.Entry<Integer, Guild> kv : guildId_guild.entrySet())
    	{
    		int guildId = kv.getKey();
    		Guild guild = kv.getValue();
    		if(guild != null)
    		{
    			ArrayList<Integer> removePlayerIds = new ArrayList<Integer>();   			
				for (Map.Entry<Integer, GuildMemberMgr.GuildMember> memberKv : guild.getGuildMemberMgr().getPlayerId_members().entrySet())
				{
					int playerId = memberKv.getValue().getPlayerId();
					if (playerId_guild.containsKey(playerId) == false)
					{
						//加入main,没有重复
						playerId_guild.put(playerId, guild);
					}
					else
					{
						if (guild.getGuildLeaderId() != playerId)//重复的, 本guild中的非会长
						{
							//该情况几乎不存在，因为入会后，申请自动清除了,况且会长已经被剔除
							removePlayerIds.add(playerId);
						}
					}
				}
				// Removals are applied after iterating the member map; the DB delete runs even
				// when the in-memory entry is already gone, and only the log line differs.
				for(int playerId : removePlayerIds) 
				{
					GuildMemberMgr.GuildMember member = guild.getGuildMemberMgr().getPlayerId_members().remove(playerId);
					GuildMemberDB.deleteGuildMember(guildId, playerId);
					if (member != null)
					{
						logger.error("fixMemAndDB : now remove member : guildId={}, guildMember={} ", guild.getGuildId(), member.toString());
					}
					else 
					{
						logger.error("fixMemAndDB : now remove member : guildId={}, guildMemberId={} ", guild.getGuildId(), playerId);
					}
				}
    		}
    	}
    }
    
    //-----------------------load---------
    /*
     * @return 是否读取成功
     */
    public boolean loadAllGuildFromDB(ConcurrentHashMap<Integer, PlayerNode> players)
    {
    	// A failed getConnection is only logged; con stays null and the method then returns false.
    	DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
        Connection con = null;
        try
        {
            con = dbClient.getConnection();
        }
        catch (SQLException e)
        {
            logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
        }
        try
        {
            if (con == null)
            {
                return false;
            }
            
            // Guilds load into a fresh map that is swapped in only after the transaction and
            // repair succeed, so an exception from doTransact leaves the current map unchanged;
            // guildNames, however, is the live set.
            ConcurrentHashMap<Integer, Guild> _guildId_guild = new ConcurrentHashMap<Integer, Guild>();
            ArrayList<Integer> idxs = new ArrayList<Integer>();
            DoTransact_LoadAllGuild tt = new DoTransact_LoadAllGuild(_guildId_guild
            		, GuildMgr.getInstance().getGuildNames(), idxs, players);
            
            DBEasy.doTransact(con, tt);
            
            ConcurrentHashMap<Integer, Guild> playerId_guild = new ConcurrentHashMap<Integer, Guild>();
            fixMemAndDB(_guildId_guild, playerId_guild);
            
            GuildMgr.getInstance().setGuildId_guild(_guildId_guild);
            GuildMgr.getInstance().setPlayerId_guild(playerId_guild);
            // Sorting runs after the swap so the orders are built from the newly loaded guilds.
            GuildMgr.getInstance().sortImm();//一开始没任何竟争,释放

            return true;
        }
        finally
        {
            if (con != null)
            {
                try
                {
                    dbClient.returnConnection(con);
                }
                catch (SQLException e)
                {
                    logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
                }
            }
        }
    }
    
    //-----------------------------贴近具体业务公会---------------------------------------------------------------
  //验证导致,默认不为空
  	public boolean existGuildName(String guildName)
  	{
  		// Names are compared in lowercase, matching how addGuild stores them.
  		if(guildName != null)
  			return guildNames.contains(guildName.toLowerCase());
  		else
  			return true;//起安全作用
  	}
  	/**
  	 * Synchronized on the manager, the same monitor as sortImm and the rank reads, so those
  	 * synchronized readers never see the maps updated without the matching re-sort.
  	 */
  	public synchronized void addGuild(Guild guild, int leaderPlayerId)
  	{
  		//1)添加
  		guildNames.add(guild.getGuildName().toLowerCase());
  		guildId_guild.put(guild.getGuildId(), guild);
  		playerId_guild.put(leaderPlayerId, guild);

  		//2)排序
  		this.sortImm();
  		
  		//3)更新公会活跃数据
  		LoginMessageMgr.updateGuildActiveData(guild, leaderPlayerId);
  	}
    
    //--------------------自省MAIN---------------------------------------------------------------
    public void dump()
    {
    	// Returns at once unless trace logging is on, so no guild is walked for nothing.
    	if (false == logger.isTraceEnabled()) return;
    	
    	logger.trace("----------------------------GuildMgr guild num={}------------------------------------------------------------------------------------", guildId_guild.size());
    	for (Map.Entry<Integer, Guild> kv : guildId_guild.entrySet())
    	{
    		Guild guild = kv.getValue();
    		guild.dump();
    	}
    	logger.trace("----------------------------END----------------------------------------------------------------------------------------------------------", guildId_guild.size());
    }
    //--------------------排名---------------------------------------------------------------
    public synchronized void sortImm()
    {
    	// Called after loading and after every addGuild so new guilds appear in the ranks and the
    	// recommended order.
    	guildRankMgr.resort(0);
    	guildNormalOrderMgr.resort(0, ConfigDatabase.get_DefaultCfg());
    }
    
    public synchronized ArrayList<CommonGuild.GuildRankRecord.Builder> getCopyRanks(long nowMS)
    {
    	// Runs under the manager monitor so it never interleaves with sortImm's resort.
    	return guildRankMgr.getCopyRanks(nowMS);
    }
    public synchronized int getRank(int guildId)
    {
    	return guildRankMgr.getRank(guildId);
    }
    //--------------------排名 end ---------------------------------------------------------------

    //--------------用户推荐排序--------------------------------------------------------------------
    //key:公会名称关键字
    public synchronized ArrayList<CommonGuild.GuildRecord.Builder> getCopyGuildRecords(int playerId, long nowMS, ConfigDatabase cd, String key)
    {
    	// A null or empty key keeps every guild in recommended order; otherwise the match is a
    	// case-insensitive substring test, e.g. key "OL" matches "Wolf". Ids whose guild is no
    	// longer in the map are skipped.
    	ArrayList<CommonGuild.GuildRecord.Builder> list = new ArrayList<CommonGuild.GuildRecord.Builder>();

    	ArrayList<Integer> guildIds = guildNormalOrderMgr.getCopyOrders(nowMS, cd);
    	
    	for (int id : guildIds)
	    {
			Guild guild = guildId_guild.get(id);
			if (guild != null)
			{
				boolean bAdd = false;
				if (key != null && key.equals("") == false)
				{
					if (guild.getGuildName().toLowerCase().contains(key.toLowerCase()))
					{
						bAdd = true;
					}
				}
				else
				{
					bAdd = true;
				}
				if (bAdd)
				{
					list.add(guild.genNewGuildRecord(playerId, cd));
				}
			}
		}
    	
    	return list;
    }
    
    //--------------------create----------------------------------------------------------
    //属于create-start
    public boolean createGuild(String guildName, PlayerNode playerNode, boolean allowAutoEnter, ConfigDatabase cd)
    {
    	// Guild.createGuild builds and checks the new guild; on false nothing is registered,
    	// broadcast or logged.
    	Guild guild = new Guild();
    	
    	if (false == guild.createGuild(guildName, playerNode, allowAutoEnter, cd))
    	{
    		return false;
    	}
    	
    	this.addGuild(guild, playerNode.getPlayerId());

		FlowMessageBroadcaster.prepareBroadcastGuildCreateMsg(playerNode.getGamePlayer().getFixName(), guildName);

		//创建公会后清除所有申请信息
		this.deleteGuildApplyAllThisPlayer(playerNode.getPlayerId());
		
		// The founder's other pending applications are cleared after registration, then the
		// creation is logged with 0 in both the player and last slots.
		BPUtil.guild(playerNode, 0, guild.getGuildId(), guild.getGuildLevel(), 0);
		return true;
    }
    
    //------------------------ guild join -----------------------
    //属于join mgr
 	public Guild quickJoin(PlayerNode playerNode, ConfigDatabase cd)
 	{
 		// Only copying the order needs the manager monitor; each candidate guild is then locked on
 		// its own while the monitor is not held.
 		ArrayList<Integer> guildIds = null;
		synchronized (this)
	    {
        	guildIds = guildNormalOrderMgr.getCopyOrders(System.currentTimeMillis(), cd);
		}
 		
	    //进入快速排序列表
 		for (int id : guildIds)
	    {
 			Guild guild = this.getGuildByGuildId(id);
 			if (guild != null)
 			{
 				//只试图进入一个公会
 				guild.lock();
 				try
 				{
 					int ret = guild.quickJoin(playerNode, cd);
 	 				if (ret == 0)//成功
 	 				{
 	 					playerId_guild.put(playerNode.getPlayerId(), guild);
 	 					//加入公会后清除所有申请信息
 	 					this.deleteGuildApplyAllThisPlayer(playerNode.getPlayerId());
 	 					return guild;
 	 				}
 				}
 				finally
 				{
 					guild.unlock();
 				}
 			}
	    }
 		return null;
 	}
 	//--------------------退出公会 ----------------------------------------------------------
 	//属于quit mgr
 	public void quit(PlayerNode playerNode, Guild guild, ConfigDatabase cd)
 	{
		lockGuild(guild);
		try
		{
			// Both the mapping removal and removeMember happen under the guild lock; the BP log
			// after unlocking reads the guild's id and level without it.
			playerId_guild.remove(playerNode.getPlayerId());//第一优先
			
			guild.removeMember(false, playerNode.getPlayerId(), 0, cd);//guild必需先加锁, 防止其他竟争.
		}
		finally
		{
			unlockGuild(guild);
		}	
		BPUtil.guild(playerNode, playerNode.getPlayerId(), guild.getGuildId(), guild.getGuildLevel(), -1);
 	}
 	
 	//-----------------------申请加入公会 ------------------------------------------------------
 	//属于apply mgr
 	public int apply(PlayerNode playerNode, Guild guild, ConfigDatabase cd)
 	{
 		// Applying uses guild.quickJoin, so it returns the same codes; on 0 the mapping and
 		// application cleanup happen while the guild is still locked.
 		lockGuild(guild);
 		try
 		{
 			int ret = guild.quickJoin(playerNode, cd);
 			if (ret == 0)//成功
 			{
 				playerId_guild.put(playerNode.getPlayerId(), guild);
 				//加入公会后清除所有申请信息
 				this.deleteGuildApplyAllThisPlayer(playerNode.getPlayerId());
 			}
 			return ret;
 		}
 		finally
 		{
 			unlockGuild(guild);
 		}
 	}
 	
 	//----------------------- 踢人公会------------------------------------------------------------
 	public void kick(PlayerNode playerNodeActive, int playerIdPassive, Guild guild, ConfigDatabase cd)
 	{
		// Unlike quit, no lock is taken here; the existing comments place that duty on the caller.
		// The kicked player is notified only after removeMember, and the log records the kicked
		// player's id.
		playerId_guild.remove(playerIdPassive);//发起kick的人,在guild中,已经加锁

		guild.removeMember(true, playerNodeActive.getPlayerId(), playerIdPassive, cd);//发起kick的人,在guild中,已经加锁		
		GuildManager.guildKickedNotify(playerIdPassive);//owner已成功kick掉,应通知playerId
		
		BPUtil.guild(playerNodeActive, playerIdPassive, guild.getGuildId(), guild.getGuildLevel(), -1);
 	}
 	
 	//----------------------审核入会---------------------------------------------------------------
 	public int reviewApply(int playerId, int targetPlayerId, boolean refuse, Guild guild, ConfigDatabase cd)
 	{
 		// Only a reviewer whose role passes haveRoleRight with right 1 may act; otherwise 8585615
 		// is returned and the application is left alone. Only an approval that returns 0 maps the
 		// target to this guild and clears its applications elsewhere; a refusal leaves
 		// playerId_guild unchanged.
 		int ret = 0;
 		lockGuild(guild);
 		try
 		{
 			GuildMemberMgr.GuildMember member = guild.getGuildMemberMgr().getGuildMemberById(playerId);
 			if (false == GuildUtil.haveRoleRight(member.getRoleId(), 1, cd))
 			{
 				ret = 8585615;
 			}
 			else
 			{
 				ret = guild.reviewApply(targetPlayerId, refuse, cd);
 				
 				if (ret == 0 && false == refuse)
 				{
 					playerId_guild.put(targetPlayerId, guild);
 					this.deleteGuildApplyAllThisPlayer(targetPlayerId);
 				}
 			}
 			return ret;
 		}
 		finally
 		{
 			unlockGuild(guild);
 		}
 	}
 	
	public void deleteGuildApplyAllThisPlayer(int playerId)
	{
		// Walks every guild in the live map, dropping the player's application from each guild's
		// in-memory list, then deletes all of that player's application rows in the DB.
		for (Guild tempGuild : GuildMgr.getInstance().getGuildId_guild().values())
		{
			if (tempGuild != null)
			{
				tempGuild.getGuildApplyMgr().removeApply(playerId);
			}
		}
		//数据库删除所有申请该玩家的申请条目
		GuildApplyDB.deleteGuildApplyAllThisPlayer(playerId);
	}
 	
 	//一鍵拒絕
 	public int oneKeyRefuse(int playerId, List<Integer> targetPlayerIds, Guild guild, ConfigDatabase cd )
 	{
 		// Uses the same right check as reviewApply; each target is refused through reviewApply
 		// with refuse true and its result is not kept, so the method returns 0 whenever the check
 		// passes.
 		int ret = 0;
 		lockGuild(guild);
 		try
 		{
 			GuildMemberMgr.GuildMember member = guild.getGuildMemberMgr().getGuildMemberById(playerId);
 			if (false == GuildUtil.haveRoleRight(member.getRoleId(), 1, cd))
 			{
 				ret = 8585615;
 			}
 			else
 			{
 				for (int i = 0; i < targetPlayerIds.size(); i++)
 				{
 					int targetPlayerId = targetPlayerIds.get(i);
					guild.reviewApply(targetPlayerId, true, cd);
 				}
 			}
 			return ret;
 		}
 		finally
 		{
 			unlockGuild(guild);
 		}
 	}
 	
 	//--------------------第七天进程公会排名管理----------------------------------		
 	public synchronized List<CommonProtocols.Rank> getProgressRankPro(ConfigDatabase cd)
 	{
		// The list length is capped by the configured progress-rank size, and no reward info is
		// passed.
		int maxSize = cd.get_GuildStageConfig().get_BaseInfos().get_GuildProgressRankSize();
 		return progressRank.getRankPros(2, cd, maxSize, null);
 	}
 	
 	//--------------------公会对应的排名和分数
 	public synchronized CommonProtocols.Rank getGuildRankPro(int type, int guildId)
 	{
 		CommonProtocols.Rank.Builder builder =CommonProtocols.Rank.newBuilder();
 		// Type 1 reads the progress rank and type 2 the speed rank; the rank is the 1-based
 		// position, e.g. a guild at index 2 gets rank 3. Any other type, or a guild absent from
 		// the list, yields a Rank with neither value set.
 		if (type == 1)//公会进程排名
 		{
			for (int i=0; i<progressRank.getRanks().size(); i++)		
			{
				if (progressRank.getRanks().get(i) == guildId)
				{
					builder.setRankValue(i + 1);
					builder.setIntValue(progressRank.getId_Points().get(guildId));
					break;
				}
			}
 		}
 		else if (type == 2)//公会快速排名
 		{
 			for (int i=0; i<speedRank.getRanks().size(); i++)		
			{
				if (speedRank.getRanks().get(i) == guildId)
				{
					builder.setRankValue(i + 1);
					builder.setIntValue(speedRank.getId_Points().get(guildId));
					break;
				}
			}	
 		}	
 		return builder.build(); 	
 	}
 	
    //--------------------第三天速度公会排名管理----------------------------------		
 	public synchronized List<CommonProtocols.Rank> getSpeedRankPro(ConfigDatabase cd, int activityNum)
 	{
		// Reward info is chosen by the activity number passed in.
		GuildStageConfig.RankRewardInfo rankRewardInfoCfg = cd.get_GuildStageConfig().GetSpeedRankRewardInfosByActivityNum(activityNum);
		int maxSize = cd.get_GuildStageConfig().get_BaseInfos().get_GuildSpeedRankSize();
 		return speedRank.getRankPros(2, cd, maxSize, rankRewardInfoCfg);
 	}
 	
	private boolean genProgressRank(ConfigDatabase cd, long now)
	{
		// Runs only when isNeedRefreshForWeek reports the configured weekly refresh time passed
		// since the last refresh. The rank is cleared first and refilled only when exactly one
		// week has passed: from week 4 to 5 it is rebuilt, from 4 to 6 it stays empty for the
		// week.
		if (ServerUtil.isNeedRefreshForWeek(
				StageUtil.getLongTime(cd.get_GuildStageConfig().get_BaseInfos().get_SevenDayRefreshTime()),
				progressRank.getLastRefreshTime(), now))
		{
			logger.debug("___________genProgressRank!");
			progressRank.clear();
			
			int week = StageUtil.getNowSevenDayWeeks(cd);
			if (progressRank.getWeek() + 1 == week)//不应该错过一个刷新周
			{
				for (Map.Entry<Integer, Guild> entry : guildId_guild.entrySet())
				{
					GuildStageMgr guildStageMgr = entry.getValue().getGuildStageMgr();
					int value = guildStageMgr.getFixProgressValue();
					progressRank.addGuildPoint(entry.getKey(), value);
					// Each guild's progress value is reset after being added, so points never
					// carry into the next week.
					guildStageMgr.setFixProgressValue(0);
				}
			}
			// Time and week are recorded even when the rank stayed empty, so the next check counts
			// from this refresh.
			progressRank.setLastRefreshTime(now);
			progressRank.setWeek(week);
			
			//更新本次生成的排行榜DB時間和周期
			GuildStageMgr.updateDB(null, -1);
			return true;
		}
		return false;
	}
	
	private boolean genSpeedRank(ConfigDatabase cd, long now, int activityNum)
	{
		if (ServerUtil.isNeedRefreshForWeek(
				StageUtil.getLongTime(cd.get_GuildStageConfig().get_BaseInfos().get_ThreeDayRefreshTime()),
				speedRank.getLastRefreshTime(), now))
		{
			logger.debug("___________ genSpeedRank!");
			speedRank.clear();
			
			int week = StageUtil.getNowThreeDayWeeks(cd);
			// Same one-week rule as the progress rank; rewards are sent only when the rank is
			// rebuilt, so a skipped week pays no speed-rank reward.
			if (speedRank.getWeek() + 1 == week)//不应该错过一个刷新周
			{		
				for (Map.Entry<Integer, Guild> entry : guildId_guild.entrySet())
				{
					GuildStageMgr guildStageMgr = entry.getValue().getGuildStageMgr();
					int value = guildStageMgr.getFixSpeedValue();
					speedRank.addGuildPoint(entry.getKey(), value);
					guildStageMgr.setFixSpeedValue(0);
				}
				//发放排名奖励
				GuildStageConfig.RankRewardInfo rankRewardInfoCfg = cd.get_GuildStageConfig().GetSpeedRankRewardInfosByActivityNum(activityNum);
				// Rewards go out after every guild's points are added, so the full ranking is in
				// place before they are sent.
				speedRank.sendSpeedRankReward(cd, rankRewardInfoCfg);
			}
			
			speedRank.setLastRefreshTime(now);
			speedRank.setWeek(week);
			
			//更新本次生成的排行榜DB時間和周期
			GuildStageMgr.updateDB(null, -1);
			return true;
		}
		return false;
	}
 		
 	public synchronized void rankRefresh(ConfigDatabase cd, long now, int activityNum)
	{
 		// Both refreshes run under the manager monitor, progress before speed, and their boolean
 		// results are not used.
 		genProgressRank(cd, now);
 		genSpeedRank(cd, now, activityNum);
	}
}
