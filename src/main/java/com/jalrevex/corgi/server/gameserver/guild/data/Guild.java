/*
 * Holds one guild's in-memory state (identity, level, construction points, the auto-enter flag)
 * and the sub-managers for its members, applications, chat, news, messages, activity, shop and
 * stage. Membership changes such as create, quick join, approval, kick, leave, transfer and role
 * change first update the member manager in memory. They then call refreshRoleIds to reconcile
 * roles, and write member rows and guild news. createGuild, transfer and changeGuildName borrow a
 * pooled game-DB connection and run a transaction object, touching in-memory state only when its
 * result is 1. Callers serialize access with lock() and unlock(); none of the methods here take
 * the lock themselves.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildConfig;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailGuildUtil;
import com.jalrevex.corgi.server.gameserver.guild.db.DoTransact_Change_GuildName;
import com.jalrevex.corgi.server.gameserver.guild.db.DoTransact_CreateGuild;
import com.jalrevex.corgi.server.gameserver.guild.db.DoTransact_GuildTransfer;
import com.jalrevex.corgi.server.gameserver.guild.db.GuildApplyDB;
import com.jalrevex.corgi.server.gameserver.guild.db.GuildDB;
import com.jalrevex.corgi.server.gameserver.guild.db.GuildMemberDB;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.corgi.server.gameserver.initinfo.data.LoginMessageMgr;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Guild
{	
	private static final Logger logger = LoggerFactory.getLogger(Guild.class);
	
	private int guildId;
	private String guildName;
	private int guildLeaderId;
	private int guildLevel;
	private long guildCreateTime;
	private String guildAnnouncement;
	private String guildDeclaration;
	/**
	 * Total construction points, which only grow here; guildLevelUp recomputes the level from this
	 * total rather than from the latest increment.
	 */
	private int guildConstruct;
	private long guildConstructTime;
	/**
	 * Count of construction actions in the current daily period; refreshGuildConstructPerDay
	 * resets it to 0 and addGuildConstructCount raises it.
	 */
	private int guildAccomplishConstructCount;
	private long guildConstructLastRefreshTime;
	
	/**
	 * When false, quickJoin rejects every player; reviewApply ignores this flag.
	 */
	private boolean guildAllowAutoEnter;
	
	private GuildPublicShop guildPublicShop = new GuildPublicShop();
	private GuildApplyMgr guildApplyMgr = new GuildApplyMgr();
	private GuildMemberMgr guildMemberMgr = new GuildMemberMgr();
	private GuildChatMgr guildChatMgr = new GuildChatMgr();
	private GuildNewsMgr guildNewsMgr = new GuildNewsMgr();
	private GuildMsgMgr guildMsgMgr = new GuildMsgMgr();
	private GuildActiveList guildActiveList = new GuildActiveList();
	private GuildStageMgr guildStageMgr = new GuildStageMgr();
	
	/**
	 * Reentrant, so a thread already holding it may lock again, but each lock() must be matched by
	 * its own unlock().
	 */
	private Lock lock = new ReentrantLock();

	/**
	 * Fills the fields for a brand-new guild with guildId 0, which createGuild replaces with the
	 * id from the create transaction. The construct count and last refresh time are left as they
	 * are.
	 */
	private void initByCreateGuild(String guildName, PlayerNode leaderPlayerNode, boolean guildAllowAutoEnter)
	{
		this.guildId = 0;
		this.guildName = guildName;
		this.guildLeaderId = leaderPlayerNode.getPlayerId();
		this.guildLevel = 1;
		this.guildCreateTime = System.currentTimeMillis();
		this.guildAnnouncement = "";
		this.guildDeclaration = "";
		this.guildConstruct = 0;
		this.guildConstructTime = System.currentTimeMillis();
		
		this.guildAllowAutoEnter = guildAllowAutoEnter;
	}

	/**
	 * The member goes into memory before refreshRoleIds, so the role resort already sees them and
	 * their role is part of its before-snapshot. The leader gets no join news, so the founder
	 * added by createGuild produces none.
	 */
	public void addMember(int playerId, GuildMemberMgr.GuildMember guildMember, ConfigDatabase cd, long lastOfflineTime)
	{
		this.guildMemberMgr.addMember(playerId, guildMember);		
		refreshRoleIds(0, cd);
		// insert member
		GuildMemberDB.insertGuildMember(getGuildId(), guildMember, lastOfflineTime);
		
		LoginMessageMgr.updateGuildActiveDataUnsafe(this, playerId);
		
		if (playerId != this.getGuildLeaderId())
			GuildManager.genGuildNewsJoin(this, guildMember);
	}

	/**
	 * With bKickedOrLeave true, playerIdActive kicks playerIdPassive, and the kicker is looked up
	 * before removal so the news can name both. With false, playerIdActive leaves and
	 * playerIdPassive is ignored.
	 */
	public void removeMember(boolean bKickedOrLeave, int playerIdActive, int playerIdPassive, ConfigDatabase cd)
	{
		if (bKickedOrLeave)
		{
			GuildMemberMgr.GuildMember memberActive = this.guildMemberMgr.getGuildMemberById(playerIdActive);
			GuildMemberMgr.GuildMember memberPassive = this.guildMemberMgr.removeMember(playerIdPassive);
			
			refreshRoleIds(0, cd);
			// delete member
			GuildMemberDB.deleteGuildMember(this.guildId, playerIdPassive);
			
			GuildManager.genGuildNewsKicked(this, memberActive, memberPassive);
		}
		else
		{
			GuildMemberMgr.GuildMember member = this.guildMemberMgr.removeMember(playerIdActive);
			
			refreshRoleIds(0, cd);
			// delete member
			GuildMemberDB.deleteGuildMember(this.guildId, playerIdActive);
			
			GuildManager.genGuildNewsLeave(this, member);
		}
	}
	
	/**
	 * Holds this guild's lock for a caller-defined critical section; pair every call with unlock()
	 * in a finally block.
	 */
	public void lock() {
		this.lock.lock();
	}
	
	public void unlock() {
		this.lock.unlock();
	}
	
	public int getGuildId()
	{
		return guildId;
	}

	public void setGuildId(int guildId)
	{
		this.guildId = guildId;
	}

	public String getGuildName()
	{
		return guildName;
	}

	public void setGuildName(String guildName)
	{
		this.guildName = guildName;
	}

	public int getGuildLeaderId()
	{
		return guildLeaderId;
	}

	public void setGuildLeaderId(int guildLeaderId)
	{
		this.guildLeaderId = guildLeaderId;
	}

	public int getGuildLevel()
	{
		return guildLevel;
	}

	public void setGuildLevel(int guildLevel)
	{
		this.guildLevel = guildLevel;
	}

	public long getGuildCreateTime()
	{
		return guildCreateTime;
	}

	public void setGuildCreateTime(long guildCreateTime)
	{
		this.guildCreateTime = guildCreateTime;
	}

	public String getGuildAnnouncement()
	{
		return guildAnnouncement;
	}

	public void setGuildAnnouncement(String guildAnnouncement)
	{
		this.guildAnnouncement = guildAnnouncement;
	}
	
	public String getGuildDeclaration()
	{
		return guildDeclaration;
	}

	public void setGuildDeclaration(String guildDeclaration)
	{
		this.guildDeclaration = guildDeclaration;
	}
	
	public int getGuildConstruct()
	{
		return guildConstruct;
	}

	public void setGuildConstruct(int guildConstruct)
	{
		this.guildConstruct = guildConstruct;
	}

	public long getGuildConstructTime()
	{
		return guildConstructTime;
	}

	public void setGuildConstructTime(long guildConstructTime)
	{
		this.guildConstructTime = guildConstructTime;
	}

	public int getGuildAccomplishConstructCount()
	{
		return guildAccomplishConstructCount;
	}

	public void setGuildAccomplishConstructCount(int guildAccomplishConstructCount)
	{
		this.guildAccomplishConstructCount = guildAccomplishConstructCount;
	}

	public long getGuildConstructLastRefreshTime()
	{
		return guildConstructLastRefreshTime;
	}

	public void setGuildConstructLastRefreshTime(long guildConstructLastRefreshTime)
	{
		this.guildConstructLastRefreshTime = guildConstructLastRefreshTime;
	}

	public boolean isGuildAllowAutoEnter()
	{
		return this.guildAllowAutoEnter;
	}
	
	public void setGuildAllowAutoEnter(boolean guildAllowAutoEnter)
	{
		this.guildAllowAutoEnter = guildAllowAutoEnter;
	}
	
	public GuildPublicShop getGuildPublicShop()
	{
		return guildPublicShop;
	}

	public void setGuildPublicShop(GuildPublicShop guildPublicShop)
	{
		this.guildPublicShop = guildPublicShop;
	}

	public GuildApplyMgr getGuildApplyMgr()
	{
		return guildApplyMgr;
	}
	
	public void setGuildApplyMgr(GuildApplyMgr guildApplyMgr)
	{
		this.guildApplyMgr = guildApplyMgr;
	}
	
	public GuildMemberMgr getGuildMemberMgr()
	{
		return guildMemberMgr;
	}

	public void setGuildMemberMgr(GuildMemberMgr guildMemberMgr)
	{
		this.guildMemberMgr = guildMemberMgr;
	}
	
	public GuildChatMgr getGuildChatMgr()
	{
		return guildChatMgr;
	}

	public void setGuildChatMgr(GuildChatMgr guildChatMgr)
	{
		this.guildChatMgr = guildChatMgr;
	}

	public GuildNewsMgr getGuildNewsMgr()
	{
		return guildNewsMgr;
	}

	public void setGuildNewsMgr(GuildNewsMgr guildNewsMgr)
	{
		this.guildNewsMgr = guildNewsMgr;
	}
	
	public GuildMsgMgr getGuildMsgMgr() {
		return guildMsgMgr;
	}

	public void setGuildMsgMgr(GuildMsgMgr guildMsgMgr) {
		this.guildMsgMgr = guildMsgMgr;
	}

	public GuildActiveList getGuildActiveList()
	{
		return guildActiveList;
	}

	public void setGuildActiveList(GuildActiveList guildActiveList)
	{
		this.guildActiveList = guildActiveList;
	}
	
	public GuildStageMgr getGuildStageMgr() {
		return guildStageMgr;
	}

	public void setGuildStageMgr(GuildStageMgr guildStageMgr) {
		this.guildStageMgr = guildStageMgr;
	}

	/**
	 * A failed connection is logged, leaves con null, and makes the method return false. This
	 * object and the player's guild state are initialised before the transaction runs. The founder
	 * is added with the configured leader role only after the transaction reports success.
	 */
	public boolean createGuild(String guildName, PlayerNode playerNode, boolean allowAutoEnter, ConfigDatabase cd)
	{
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
			// This check sits inside the try so the finally block still runs, and it skips
			// returning a connection that was never obtained.
			if (con == null)
				return false;
			
			this.initByCreateGuild(guildName, playerNode, allowAutoEnter);
			GuildPlayer guildPlayer = playerNode.getGamePlayer().getGuildPlayer();
			guildPlayer.initByCreateGuild();
			
			GuildMemberMgr.GuildMember guildMember = new GuildMemberMgr.GuildMember();
			guildMember.initByCreateGuild(playerNode.getPlayerId(), cd.get_GuildConfig().get_RoleIdLeader());
			DoTransact_CreateGuild tt = new DoTransact_CreateGuild(playerNode.getPlayerId(), this, guildPlayer, guildMember);
			DBEasy.doTransact(con, tt);
			// Any result other than 1 counts as failure, and no member is added.
			if (tt.getResult() != 1) {
				return false;
			}
			
			// The id must be stored before addMember, because insertGuildMember and the role
			// updates key their rows by getGuildId().
			int guildId = tt.getGuildId();
			this.guildId = guildId;
			
			addMember(playerNode.getPlayerId(), guildMember, cd, playerNode.getGamePlayer().getLastLogoutTime());
			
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
	
	/**
	 * Snapshots every member's role, forces the leader's role to the configured leader role, and
	 * lets the role-order manager resort roles. It then writes only the rows whose role changed.
	 * Example: if only C moves from role x to y, one update for C is issued. Every caller here
	 * passes nowMS as 0.
	 */
	public void refreshRoleIds(long nowMS, ConfigDatabase cd) {
		HashMap<Integer,Integer> old_playerId_roleIds = new HashMap<Integer,Integer>();
		for (GuildMemberMgr.GuildMember member : this.guildMemberMgr.getPlayerId_members().values()) {
			old_playerId_roleIds.put(member.getPlayerId(), member.getRoleId());
		}
		logger.debug("guild********* refresh before.\n{}", old_playerId_roleIds);
		
		int leaderRoleId = cd.get_GuildConfig().get_RoleIdLeader();
		GuildMemberMgr.GuildMember leader = this.guildMemberMgr.getGuildMemberById(getGuildLeaderId());
		// A missing leader is allowed, such as a leader id not present in the member map; the
		// resort still runs.
		if (leader != null) {
			leader.setRoleId(leaderRoleId);
		}
		this.guildMemberMgr.getGuildMemberRoleOrderMgr().resort(nowMS, this, cd, leaderRoleId);
		
		HashMap<Integer,Integer> new_playerId_roleIds = new HashMap<Integer,Integer>();
		for (GuildMemberMgr.GuildMember member : this.guildMemberMgr.getPlayerId_members().values()) {
			new_playerId_roleIds.put(member.getPlayerId(), member.getRoleId());
		}
		logger.debug("guild********* refresh after.\n{}", new_playerId_roleIds);
		for (Map.Entry<Integer,Integer> kv : new_playerId_roleIds.entrySet()) {
			int tempPlayerId = kv.getKey();
			int tempRoleId = kv.getValue();
			Integer oldRoleId = old_playerId_roleIds.get(tempPlayerId);
			// A player absent from the before-snapshot has a null old role and is always written.
			if (oldRoleId != null && oldRoleId.intValue() == kv.getValue().intValue()) {
				continue;
			}
			GuildMemberDB.updateGuildMemberRoleId(this.getGuildId(), tempPlayerId, tempRoleId);
		}
	}
	/**
	 * Logs at trace level only, then delegates to the member manager's own dump.
	 */
	public void dump() {
		String str = String.format("GuildDump guildId=%d guildName=%s leaderPlayerId=%d guildLevel=%d guildConstruct=%d guildAllowAutoEnter=%s guildAnnouncement=[%s] guildDeclaration=[%s]",
				guildId, guildName, guildLeaderId, guildLevel, guildConstruct, guildAllowAutoEnter?"true":"false", guildAnnouncement, guildDeclaration);
		logger.trace(str);
		getGuildMemberMgr().dump();
	}
	
	/**
	 * Uses the default config rather than a passed one. Rank is set to -1 because this method
	 * computes no position, and the leader's name is resolved through GuildUtil.
	 */
	public CommonGuild.GuildRankRecord.Builder genNewGuildRankRecord() {
		ConfigDatabase cd = CfgDB.getDefautConfig();
	
		CommonGuild.GuildRankRecord.Builder builder = CommonGuild.GuildRankRecord.newBuilder();
		builder.setRank(-1);
		builder.setGuildId(guildId);
		builder.setGuildName(guildName);
		builder.setGuildLevel(guildLevel);
		builder.setCurrentGuildMemberCount(guildMemberMgr.getPlayerId_members().size());
		builder.setLeaderPlayerName(GuildUtil.getPlayerName(guildLeaderId));
		builder.setGuildConstruct(guildConstruct);
		builder.setGuildConstructTime(guildConstructTime);
		builder.setGuildMemberMax(GuildUtil.getGuildLevelConfig(cd, guildLevel).get_MemberMax());
		
		return builder;
	}
	
	/**
	 * underApply tells the viewer tempPlayerId whether they already have a pending application
	 * here. The active value is yesterday's total, not today's.
	 */
	public CommonGuild.GuildRecord.Builder genNewGuildRecord(int tempPlayerId, ConfigDatabase cd) {
		CommonGuild.GuildRecord.Builder builder = CommonGuild.GuildRecord.newBuilder();
		builder.setGuildId(guildId);
		builder.setGuildName(guildName);
		builder.setGuildLevel(guildLevel);
		builder.setLeaderPlayerName(GuildUtil.getPlayerName(guildLeaderId));
		builder.setDeclaration(guildDeclaration);
		builder.setUnderApply(guildApplyMgr.existApply(tempPlayerId));
		builder.setGuildMemberNum(guildMemberMgr.getPlayerId_members().size());
		builder.setGuildMemberMax(GuildUtil.getGuildLevelConfig(cd, guildLevel).get_MemberMax());
		builder.setActiveValue(guildActiveList.getYesterdayActive());
		return builder;
	}
	
	/**
	 * Adds one member entry per member-map value, in that map's iteration order.
	 */
	public CommonGuild.GuildInfoSimple.Builder genNewGuildInfoSimple(ConfigDatabase cd) {
		CommonGuild.GuildInfoSimple.Builder builder = CommonGuild.GuildInfoSimple.newBuilder();
		builder.setGuildId(this.guildId);
		builder.setGuildLevel(this.guildLevel);
		builder.setGuildName(this.guildName);
		builder.setDeclaration(this.guildDeclaration);
		for (GuildMemberMgr.GuildMember member : this.guildMemberMgr.getPlayerId_members().values()) {
			builder.addMembers(GuildUtil.genNetProtoBuilder_GuildMember(cd, member));
		}
		return builder;
	}
	
	/**
	 * Packs free slots, level, yesterday's activity, member count and id into the value held by
	 * GuildNormalOrderMgr.
	 */
	public GuildNormalOrderMgr.GuildNormal genNewGuildNormal(ConfigDatabase cd) {
		int yesterdayActive = this.guildActiveList.getYesterdayActive();
		GuildNormalOrderMgr.GuildNormal normal = new GuildNormalOrderMgr.GuildNormal(this.calcMemberLeftCount(cd), this.getGuildLevel(), yesterdayActive, guildMemberMgr.getPlayerId_members().size(), this.getGuildId());
		return normal;
	}

	/**
	 * Free slots for the current level. Example: max 30 with 28 members gives 2, and 31 members
	 * gives 0. A non-positive max from the level config also yields 0, so that guild is treated as
	 * full.
	 */
	public int calcMemberLeftCount(ConfigDatabase cd) {
		int memberMax = GuildUtil.getGuildLevelConfig(cd, guildLevel).get_MemberMax();
		int memberNum = guildMemberMgr.getPlayerId_members().size();
		if (memberMax <= 0) {
			return 0;
		}
		if (memberMax <= memberNum) {
			return 0;
		}
		return memberMax - memberNum;
	}
	
	/**
	 * Checks run in order (auto-enter flag, free slots, existing membership), and each failure
	 * returns its own nonzero code. The result is 0 only after the player has been added.
	 */
	public int quickJoin(PlayerNode playerNode, ConfigDatabase cd) {
		int ret = 0;
		
		if (false == this.guildAllowAutoEnter) {
			ret = 8585577;
			return ret;
		}
		
		if (this.calcMemberLeftCount(cd) <= 0) {
			ret = 9634153;
			return ret;
		}
		// validation
		GuildMemberMgr.GuildMember member = this.guildMemberMgr.getGuildMemberById(playerNode.getPlayerId());
		if (member != null) {
			ret = 10682729;
			return ret;
		}
		
		member = new GuildMemberMgr.GuildMember();
		member.initByEnterGuild(this.guildId, playerNode.getPlayerId());
		this.addMember(playerNode.getPlayerId(), member, cd, playerNode.getGamePlayer().getLastLogoutTime());
		// The viewed indices for messages, news and chat restart at 0 for the new member.
		playerNode.getGamePlayer().getGuildPlayer().setGuildMsgIdxViewed(0);
		playerNode.getGamePlayer().getGuildPlayer().setGuildNewsIdxViewed(0);
		playerNode.getGamePlayer().getGuildPlayer().setGuildChatIdxViewed(0);
		BPUtil.guild(playerNode, 0, this.getGuildId(), this.getGuildLevel(), 1);
		
		return ret;
	}
	
	@Override
	public String toString() {
		return "Guild [guildId=" + guildId + ", guildName=" + guildName + ", guildLeaderId="
				+ guildLeaderId + "]";
	}

	/**
	 * The DB transaction runs first, and memory changes only when its result is 1. Before
	 * refreshRoleIds, the target takes the old leader's role and the old leader drops to role 0;
	 * refreshRoleIds then applies the leader role to the new leader id and resorts everyone.
	 */
	public boolean transfer(int leaderId, GuildMemberMgr.GuildMember leader, int targetId, GuildMemberMgr.GuildMember targetMember, ConfigDatabase cd) {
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
		
		try {
			if (con == null)
				return false;
			// The transaction receives both players' current roles, read before any in-memory
			// change.
			DoTransact_GuildTransfer tt = new DoTransact_GuildTransfer(leaderId, targetMember.getRoleId(), targetId, this.getGuildId(), leader.getRoleId());
			DBEasy.doTransact(con, tt);
			if (tt.getResult() != 1) {
				return false;
			}
			
			// set leaderId
			this.setGuildLeaderId(targetId);
			// change role-Ids.
			targetMember.setRoleId(leader.getRoleId());
			leader.setRoleId(0);
			refreshRoleIds(0,cd);
			
			GuildManager.genGuildNewsChangeLeader(this, leader, targetMember);
			// send leader-transfer-email
			String fmt = cd.get_StringsConfig().GetString("UI", "ServerText_EmailBody_Guild_Transfer_ToNewLeader");
			// The configured string is sent as is, with no String.format arguments, unlike the
			// refuse and join emails.
			String emailBody = fmt;
			EmailGuildUtil.sendPlayerEmail(targetId, emailBody, null);
			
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

	/**
	 * On refusal the applicant is emailed and the application is removed from memory and the DB,
	 * returning 0. On approval, any early failure returns a nonzero code and leaves the
	 * application in place.
	 */
	public int reviewApply(int targetPlayerId, boolean refuse, ConfigDatabase cd)
	{
		int ret = 0;
		if (refuse) {
			// refuse.
			// email
			String fmt = cd.get_StringsConfig().GetString("UI", "ServerText_EmailBody_Guild_Refuse");
			String emailBody = String.format(fmt, this.guildName);
			EmailGuildUtil.sendPlayerEmail(targetPlayerId, emailBody, null);
			// update applyDB
			this.getGuildApplyMgr().removeApply(targetPlayerId);
			GuildApplyDB.deleteGuildApply(this.getGuildId(), targetPlayerId);
			return ret;
		}
		// review.
		if (this.calcMemberLeftCount(cd) <= 0) {
			ret = 9634153;
			return ret;
		}
		
		// pre validation
		GuildMemberMgr.GuildMember member = this.guildMemberMgr.getGuildMemberById(targetPlayerId);
		if (member != null) {
			ret = 10682729;
			return ret;
		}
		// add member.
		PlayerNode targetPlayerNode = ServerDataGS.playerManager.getMemoryPlayerNode(targetPlayerId);
		// The applicant must be loaded in memory with a game player, because their last logout
		// time and guild-view state are needed below.
		if (targetPlayerNode == null || targetPlayerNode.getGamePlayer() == null) {
			ret = 11731305;
			return ret;
		}
		member = new GuildMemberMgr.GuildMember();
		member.initByEnterGuild(this.guildId, targetPlayerId);
		this.addMember(targetPlayerNode.getPlayerId(), member, cd, targetPlayerNode.getGamePlayer().getLastLogoutTime());
		targetPlayerNode.getGamePlayer().getGuildPlayer().setGuildMsgIdxViewed(0);
		targetPlayerNode.getGamePlayer().getGuildPlayer().setGuildNewsIdxViewed(0);
		targetPlayerNode.getGamePlayer().getGuildPlayer().setGuildChatIdxViewed(0);
		// The notify runs after addMember, so the applicant is already a member when it is sent.
		GuildManager.guildApplyNotify(targetPlayerNode, this, member, cd);
		// email.
		
		String fmt = cd.get_StringsConfig().GetString("UI", "ServerText_EmailBody_Guild_Join");
		String emailBody = String.format(fmt, this.guildName);
		EmailGuildUtil.sendPlayerEmail(targetPlayerId, emailBody, null);
		
		// update applyDB
		this.getGuildApplyMgr().removeApply(targetPlayerId);
		GuildApplyDB.deleteGuildApply(this.getGuildId(), targetPlayerId);
		
		return ret;
	}

	/**
	 * Returns 0 on success or the first failing check's code. The checks are: actor differs from
	 * target, actor is a member, actor's role has right 3, destination role exists, actor's sort
	 * index is below the destination's, target exists, target's current role sorts after the
	 * actor's, the role actually changes, it can be offered, and level config and limits allow it.
	 */
	public int changeRoleId(long now, ConfigDatabase cd, GuildConfig guildCfg, int activePlayerId, int targetPlayerId, int destRoleId) {
		int ret = 0;
		if (activePlayerId == targetPlayerId) {
			ret = 6488469;
			return ret;
		}
		GuildMemberMgr.GuildMember guildMember = this.getGuildMemberMgr().getGuildMemberById(activePlayerId);
		if (guildMember == null) {
			ret = 5439893;
			return ret;
		}

		// do change.
		GuildConfig.Role roleConfig = guildCfg.GetRoleByRoleId(guildMember.getRoleId());
		// right 3: change member roles
		if (roleConfig == null || roleConfig.hasRight(3) == false) {
			ret = 7537045;
			return ret;
		}
		GuildConfig.Role roleCfg = guildCfg.GetRoleByRoleId(destRoleId);
		if (roleCfg == null) {
			ret = 10682773;
			return ret;
		}
		// An equal index is rejected as well: an actor with sort index 1 cannot assign a role with
		// index 1, but can assign one with index 2.
		if (roleConfig.get_SortIndex() >= roleCfg.get_SortIndex()) {
			ret = 7537045;
			return ret;
		}
		GuildMemberMgr.GuildMember destMember = this.getGuildMemberMgr().getGuildMemberById(targetPlayerId);
		if (destMember == null) {
			ret = 9634197;
			return ret;
		}

		// The target's current role must also sort strictly after the actor's own.
		GuildConfig.Role destCurRoleCfg = guildCfg.GetRoleByRoleId(destMember.getRoleId());
		// A target whose current role has no config entry skips this check.
		if (destCurRoleCfg != null && roleConfig.get_SortIndex() >= destCurRoleCfg.get_SortIndex()) {
			ret = 7537045;
			return ret;
		}
		if (destRoleId == destMember.getRoleId()) {
			ret = 8585621;
			return ret;
		}

		if (false == roleCfg.get_CanOffered()) {
			ret = 13828501;
			return ret;
		}
		// check limit.
		GuildConfig.GuildLevel guildLevelCfg = guildCfg.GetGuildLevelByLevel(this.getGuildLevel());
		if (guildLevelCfg == null) {
			ret = 4391317;
			return ret;
		}
		int roleLimit = guildLevelCfg.GetRoleLimitCoutByRoleId(destRoleId);
		// A negative limit from the level config is rejected before any counting.
		if (roleLimit < 0) {
			ret = 11731349;
			return ret;
		}
		int roleCount = cd.get_GuildConfig().Get_RolesCount();
		// The last role in the configured list is exempt from the per-level count limit. For every
		// other role, if the limit is 2 and two members already hold it, the change is refused.
		int memberRoleId = cd.get_GuildConfig().Get_RolesByIndex(roleCount-1).get_Id();
		if (memberRoleId != destRoleId) {
			// check limit num.
			if (this.getGuildMemberMgr().getRoleCount(destRoleId) >= roleLimit) {
				ret = 12779925;
				return ret;
			}
		}
		
		// The target's row is written directly because refreshRoleIds only writes roles that its
		// own resort changes, and its before-snapshot already contains destRoleId.
		destMember.setRoleId(destRoleId);
		GuildMemberDB.updateGuildMemberRoleId(this.getGuildId(), destMember);
		refreshRoleIds(0,cd);

		return ret;
	}
	
	/**
	 * Resets the daily count and stamps the refresh time when ServerUtil.isNeedRefresh says the
	 * configured refresh time has passed since the last refresh. Only then is the count persisted
	 * through GuildDB. Returns whether a reset happened.
	 */
	public boolean refreshGuildConstructPerDay(GuildConfig config) {
		boolean bRefresh = false;
		if (ServerUtil.isNeedRefresh(config.get_Construction().get_RefreshDateTime(), this.guildConstructLastRefreshTime)) {
			this.guildAccomplishConstructCount = 0;
			this.guildConstructLastRefreshTime = System.currentTimeMillis();
			
			GuildDB.updateGuildConstructCount(this);
			bRefresh = true;
		}
		return bRefresh;
	}
	
	/**
	 * Changes memory only; nothing is persisted here.
	 */
	public void addGuildConstructCount() {
		this.guildAccomplishConstructCount++;
	}
	
	/**
	 * Zero or negative changes are ignored and return false. A positive change adds to the total,
	 * stamps the construct time, and recomputes the level. Level-up news and the BPUtil record are
	 * produced only when the level actually changed. Nothing here writes to the DB.
	 */
	public boolean addGuildConstruct(int change, GuildConfig config, PlayerNode playerNode) {
		boolean bRet = false;
		if (change > 0) {
			this.guildConstruct += change;
			this.guildConstructTime = System.currentTimeMillis();
			int oldLevel = this.guildLevel;
			this.guildLevelUp(change, config);
			if (this.guildLevel != oldLevel) {
				GuildManager.genGuildNewsLevelUp(this, this.guildLevel);
				BPUtil.guild(playerNode, 0, this.guildId, this.guildLevel, 2);
			}
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Walks the level table, subtracting each entry's next-level requirement from the total, and
	 * takes the first level where the remainder turns negative. Example: with requirements 100 and
	 * 200, a total of 250 gives 150 then -50, so the second entry's level; a total of 50 gives the
	 * first. If the remainder never turns negative, the configured max level is used.
	 */
	public void guildLevelUp(int constructChange, GuildConfig config) {
		int maxLevel = config.get_MaxGuildLevel();
		if (constructChange > 0) {
			// Already at max level, so the table walk is skipped.
			if (this.guildLevel == maxLevel) {
				return;
			}
			int tempConstruct = this.guildConstruct;
			for (int i=0; i<config.Get_GuildLevelsCount(); ++i) {
				GuildConfig.GuildLevel gl = config.Get_GuildLevelsByIndex(i);
				tempConstruct -= gl.get_NextLevelNeedConstruct();
				if (tempConstruct < 0) {
					this.guildLevel = gl.get_Level();
					return;
				}
			}
			// max level.
			this.guildLevel = maxLevel;
		}
	}

	/**
	 * The transaction uses the guildId parameter rather than this.guildId. After success, the
	 * shared lower-cased name set in GuildMgr drops the old name before this object takes the new
	 * one, and then gains the new one.
	 */
	public boolean changeGuildName(int guildId, String guildName) {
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
				return false;
			
			DoTransact_Change_GuildName tt = new DoTransact_Change_GuildName(guildName, guildId);
			DBEasy.doTransact(con, tt);
			if (tt.getResult() != 1) {
				return false;
			}
			
			// succ.
			GuildMgr.getInstance().getGuildNames().remove(this.getGuildName().toLowerCase());
			this.setGuildName(guildName);
			GuildMgr.getInstance().getGuildNames().add(this.getGuildName().toLowerCase());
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
}
