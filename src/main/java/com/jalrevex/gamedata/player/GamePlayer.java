/*
 * Holds one player's profile: name, level and experience, many currency balances, formation arrays
 * and sub-objects for stamina, energy, arena, guild and friend-campaign score. Each currency
 * changes through a testAdd/add pair that applies a change only if the balance stays at or above
 * zero. addExperience turns experience into levels using LevelConfig, logs any level-up through
 * BPUtil and KodLogUtil, and notifies level observers. setVipLevel notifies VIP observers and can
 * refresh stamina and friend-campaign ranking.
 */
package com.jalrevex.gamedata.player;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.LevelConfig;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.dbclient.KodLogUtil;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.arena.data.ArenaPlayerData;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.data.FCScoreData;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.util.FCRankTimeUtil;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayer;

/**
 * 游戏中玩家信息
 */
public class GamePlayer 
{
	/**
	 * Prefix for the fallback name that getFixName builds.
	 */
	public static final String PLAYER_PREFIX_NAME = "$";
	
	private PlayerNode playerNode;
	
	private String name = "";		// 玩家名
	
	private int level = 1;			// 玩家等级
	private int experience;			// 当前等级经验条经验数
	
	private int gameMoney;			// 玩家游戏金钱数(铜钱)
	private int realMoney;			// 玩家真实货币数(元宝)	
	private int badge;				// 徽章
	private int soul;				// 魂魄
	private int spirit;				// 附灵石
	private int iron;				// 炼魂石
	private int token;				// 三国令牌
	private int vipLevel;			// vip等级
	private int trialStamp;			// 试炼勋章
	private int medals;				// 团队勋章	
	private int channelId = 0;			// 渠道ID
	
	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	private long loginTime = 0;		// 登陆时间
	private long lastLogoutTime = 0;//上次退出登陆时间
	
	private int wineSoul; // 酒魂数量
	
	private int zentia; // 60-聚贤堂（转盘）货币，转盘点兵积分，和兑换积分是同一个
	
	// 系统雇佣信息
	private long employEndTime;		// 雇佣结束时间
	private int employBattlePositon;	// 雇佣的的英雄的阵型位置
	
	/**
	 * Getters return these arrays themselves and setters replace the reference, so callers edit
	 * the formation in place.
	 */
	private int[] avatarIds = new int[6];			// 出战阵形英雄的id
	
	private int[] avatarBattlePositions = new int[6];			// 出战阵形英雄所处的位置
	
	private ArenaPlayerData arenaPlayerData = new ArenaPlayerData();
	/**
	 * Both start at zero, with construction time as their regeneration start. setStamina and
	 * setEnergy can replace them with loaded data.
	 */
	private Stamina stamina = new Stamina(0,System.currentTimeMillis());				// 精力值，包括最大值，已恢复的精力值，以及恢复精力的周期（配置文件中）
	private Energy energy = new Energy(0,System.currentTimeMillis());				// 耐力值，包括最大值，已恢复的耐力值，以及恢复耐力的周期（配置文件中）
	private FCScoreData fcScoreData = new FCScoreData(); // 离线时生成fcScoreData中个人奖励
	private GuildPlayer guildPlayer = new GuildPlayer();
	
	private int power; // 良驹能量
	
	public int getZentia() {
		return zentia;
	}

	public void setZentia(int zentia) {
		this.zentia = zentia;
	}

	public int getWineSoul() {
		return wineSoul;
	}

	public void setWineSoul(int wineSoul) {
		this.wineSoul = wineSoul;
	}

	public int[] getAvatarIds() {
		return avatarIds;
	}

	public void setAvatarIds(int[] avatarIds) {
		this.avatarIds = avatarIds;
	}

	public int[] getAvatarBattlePositions() {
		return avatarBattlePositions;
	}

	public void setAvatarBattlePositions(int[] avatarBattlePositions) {
		this.avatarBattlePositions = avatarBattlePositions;
	}

	public long getEmployEndTime() {
		return employEndTime;
	}

	public void setEmployEndTime(long employEndTime) {
		this.employEndTime = employEndTime;
	}

	public int getEmployBattlePositon() {
		return employBattlePositon;
	}

	public void setEmployBattlePositon(int employBattlePositon) {
		this.employBattlePositon = employBattlePositon;
	}

	public long getLastLogoutTime() {
		return lastLogoutTime;
	}

	public void setLastLogoutTime(long lastLogoutTime) {
		this.lastLogoutTime = lastLogoutTime;
	}

	/**
	 * Only the node is stored; every other field keeps its declared default, such as level 1 and
	 * an empty name.
	 */
	public GamePlayer(PlayerNode playerNode, ConfigDatabase cd)
	{
		this.playerNode = playerNode;
	}
	
	public PlayerNode getPlayerNode()
	{
		return playerNode;
	}
	
	public void setPlayerNode(PlayerNode playerNode)
	{
		this.playerNode = playerNode;
	}
	
	// 没有取名字，则返回 $ + 玩家id
	public String getFixName(){
		if(!haveSetName()){
			return PLAYER_PREFIX_NAME+playerNode.getPlayerId();
		}
		return name;
	}
	
	// 是否设置了name
	public boolean haveSetName()
	{
		// Null and the empty string both count as unnamed.
		if (name == null || name.equals(""))
			return false;
		else
			return true;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public int getSoul() {
		return soul;
	}

	public void setSoul(int soul) {
		this.soul = soul;
	}

	public int getSpirit() {
		return spirit;
	}

	public void setSpirit(int spirit) {
		this.spirit = spirit;
	}

	public int getMedals() {
		return medals;
	}

	public void setMedals(int medals) {
		this.medals = medals;
	}
	
	public int getIron() {
		return iron;
	}

	public void setIron(int iron) {
		this.iron = iron;
	}

	public int getToken() {
		return token;
	}
	
	public int getTrialStamp() 
	{
		return trialStamp;
	}
	
	public void setTrialStamp(int trialStamp) 
	{
		this.trialStamp = trialStamp;
	}

	public void setToken(int token) {
		this.token = token;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}
	
	public int getExperience()
	{
		return experience;
	}

	public int getBadge() {
		return badge;
	}

	public void setBadge(int badge) {
		this.badge = badge;
	}

	public void setExperience(int experience)
	{
		this.experience = experience;
	}
	
	// 玩家升级
	public void addExperience(int delta, ConfigDatabase cd, int KodLogEventId)
	{
		LevelConfig levelConfig = cd.get_LevelConfig();
		// At the maximum level with a full bar, nothing is added, so experience stops growing
		// there.
		if (level >= levelConfig.get_playerMaxLevel() && experience >= levelConfig.GetLevelByLevel(level).get_playerExp())
			return;
		
		experience += delta;
		int oldLevel = level;
		
		//升级
		for(int i = level; levelConfig.GetLevelByLevel(i) != null;)
		{	
		    int upgrateExp = levelConfig.GetLevelByLevel(i).get_playerExp();
		    
			if (experience < upgrateExp)
			   break;
			
			//满级了
			if(level >= levelConfig.get_playerMaxLevel() )
			{
				// At the maximum level, experience is clamped to that level's threshold, so the
				// early return above catches later calls.
				experience = upgrateExp;
				break;
			}
					
		    level++;
		    experience -= upgrateExp;
		    
		    i++;
		}

		//升级了,日志记录
		if(oldLevel != level)
		{
			// LevelUpTo2 is sent only when the final level is exactly 2, so one call that jumps
			// from 1 to 3 does not send it.
			BPUtil.levelUp(playerNode, oldLevel);
			if(level == 2) //玩家达到2级,统计服务端事件
			{
				BPUtil.serverEvent(BPUtil.getVersion(playerNode), "", BPUtil.getGameChannelId(playerNode), 
						BPUtil.getUserId(playerNode), BPUtil.getUdid(playerNode), "LevelUpTo2");
			}
		}
		
		if (oldLevel != level)
		{				
			// Level observers are notified only when a PlayerInfo is attached to the node.
			KodLogUtil.role_levelup(playerNode, KodLogEventId, oldLevel);
			// 刷新玩家信息
			if (oldLevel != level)
			{
				PlayerInfo playerInfo = playerNode.getPlayerInfo();
				if (playerInfo != null)
					playerInfo.getAssisantData().getPlayerLevel().notifyObservers();
			}
		}
	}
	
	public int getGameMoney() {
		return gameMoney;
	}

	public Stamina getStamina() {
		return stamina;
	}

	public void setStamina(Stamina stamina) {
		this.stamina = stamina;
	}

	public ArenaPlayerData getArenaPlayerData() {
		return arenaPlayerData;
	}
	
	
	public Energy getEnergy() {
		return energy;
	}

	public void setEnergy(Energy energy) {
		this.energy = energy;
	}

	public void setArenaPlayerData(ArenaPlayerData arenaPlayerData) {
		this.arenaPlayerData = arenaPlayerData;
	}

	public void setGameMoney(int gameMoney) {
		this.gameMoney = gameMoney;
	}

	public int getRealMoney() {
		return realMoney;
	}

	public void setRealMoney(int realMoney) {
		this.realMoney = realMoney;
	}
	
	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	/**
	 * The per-player configuration is looked up by player id. Observers are notified only when the
	 * value differs, while the stamina refresh and the FCRankTimeUtil call depend only on
	 * isRefresh.
	 */
	public void setVipLevel(int vipLevel, boolean isRefresh) 
	{
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerNode.getPlayerId());
		
		if (this.vipLevel != vipLevel)
		{
			// 更新刷新消息
			PlayerInfo playerInfo = playerNode.getPlayerInfo();
			if (playerInfo != null)
				playerInfo.getAssisantData().getPlayerVipLevel().notifyObservers();		
		}
		
		// 重置精力
		if (isRefresh)
			getStamina().refresh(cd, this.vipLevel);
		
		this.vipLevel = vipLevel;
		if(isRefresh) FCRankTimeUtil.vipChangeForBetterScore(playerNode);
		
	}
	
	public FCScoreData getFcScoreData() {
		return fcScoreData;
	}

	public GuildPlayer getGuildPlayer() {
		return guildPlayer;
	}

	/**
	 * Example: with 100 game money, a change of -150 gives -50 and is rejected. A sum past
	 * Integer.MAX_VALUE wraps negative and is also rejected.
	 */
	public boolean testAddGameMoney(int change)
	{
		if (gameMoney + change < 0)
			return false;
		
		return true;
	}
	
	/**
	 * @param change:添加金钱的数量，可以为负数
	 * @return ：true:添加成功，false:添加失败
	 */
	public boolean addGameMoney(int change)
	{
		// The check comes before the change, so a rejected change leaves the balance untouched;
		// testAddGameMoney alone previews the result.
		if (testAddGameMoney(change))
		{
			gameMoney += change;
			
			return true;
		}
		return false;
	}
	
	public boolean testAddRealMoney(int change)
	{
		if (realMoney + change < 0)
			return false;
		return true;
	}
	/**
	 * @param change:添加元宝的数量，可以为负数
	 * @return ：true:添加成功，false:添加失败
	 */
	public boolean addRealMoney(int change)
	{
		if (testAddRealMoney(change))
		{
			realMoney += change;
			return true;
		}
		return false;
	}
	
	/**
	 * The badge, token, soul, iron, spirit, trial stamp, medal, wine soul and zentia pairs below
	 * follow the same rule: a change applies only if the result stays at or above zero.
	 */
	public boolean testAddBadge(int change)
	{
		if (badge + change < 0)
			return false;
		return true;
	}
	public boolean addBadge(int change)
	{
		if (testAddBadge(change))
		{
			badge += change;
			return true;
		}
		return false;
	}
	
	public boolean testAddThreeToken(int change)
	{
		if (token + change < 0)
			return false;
		return true;
	}
	
	public boolean addThreeToken(int change)
	{
		if (testAddThreeToken(change))
		{
			token += change;
			return true;
		}
		return false;
	}
	
	public boolean testAddSoul(int change)
	{
		if (soul + change < 0)
			return false;
		return true;
	}
	
	public boolean addSoul(int change)
	{
		if (testAddSoul(change))
		{
			soul += change;
			return true;
		}
		return false;
	}
	
	public boolean testAddIron(int change)
	{
		if (iron + change < 0)
			return false;
		return true;
	}
	
	public boolean addIron(int change)
	{
		if (testAddIron(change))
		{
			iron += change;
			return true;
		}
		return false;
	}
	
	public boolean testAddSpirit(int change)
	{
		if (spirit + change < 0)
			return false;
		return true;
	}
	
	public boolean addSpirit(int change)
	{
		if (testAddSpirit(change))
		{
			spirit += change;
			return true;
		}
		return false;
	}
	
	public boolean testAddTrialStamp(int change)
	{
		if (trialStamp + change < 0)
			return false;
		
		return true;
	}
	
	public boolean addTrialStamp(int change)
	{
		if (testAddTrialStamp(change))
		{
			trialStamp += change;
			return true;
		}
		
		return false;
	}
	
	public boolean testAddMedals(int change) 
	{
		if (medals + change < 0)
			return false;
		return true;
	}
	
	public boolean addMedals(int change) 
	{
		if (testAddMedals(change))
		{
			medals += change;
			return true;
		}
		return false;
	}
	
	
	public boolean testAddWineSoul(int change)
	{
		if (wineSoul + change < 0)
			return false;
		return true;
	}

	public boolean addWineSoul(int change)
	{
		if (testAddWineSoul(change))
		{
			wineSoul += change;
			return true;
		}
		return false;
	}
	

	public boolean testAddZentia(int change)
	{
		if (zentia + change < 0)
			return false;
		return true;
	}

	/**
	 * Zentia shares the zero floor with the other currencies and has no upper cap here.
	 */
	public boolean addZentia(int change)
	{
		if (testAddZentia(change))
		{
			zentia += change;
			return true;
		}
		return false;
	}

	/**
	 * Power is a plain stored value with no floor check, unlike the currencies above.
	 */
	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}
}
