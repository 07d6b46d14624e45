/*
 * Holds one player's wolf smoke run state: the join flag, current stage, failure and reset
 * counters, both sides' snapshots, avatars, additions, shop goods and passed stages. joinWolfSmoke
 * starts a run by moving to the first stage and building both sides from the player nodes.
 * resetWolf clears the run but keeps passed stages, and refreshWolfSmoke zeroes the reset counter
 * once the configured reset time has passed. The DB proto and string methods flatten state for
 * storage, and initBaseValue loads the scalar fields back. Only refreshWolfSmoke saves on its own;
 * other changes are saved by WolfSmokeMgr.
 */
package com.jalrevex.corgi.server.gameserver.wolfsmoke.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.WolfSmokeConfig;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.illusion.util.IllusionUtil;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.struct.Goods;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.struct.WolfAvatar;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.struct.WolfSmokePlayer;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.util.WolfProtoUtil;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.util.WolfSmokeUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WolfSmokeData
{
	private static final Logger logger = LoggerFactory.getLogger(WolfSmokeData.class);
	/**
	 * Stored as an int flag: 0 means not joined, and any other value counts as joined in isJoin().
	 */
	private int isJoin;
	/**
	 * Zero means no stage set yet; getStageId(config) and isNowFirstStage both treat zero as the
	 * config's first stage.
	 */
	private int stageId;
	private int failedTimes;
	private int resetTimes;
	private long lastSystemResetTime;
	private List<WolfAvatar> wolfAvatars = new ArrayList<WolfAvatar>();
	private WolfSmokePlayer wolfPlayer = new WolfSmokePlayer();
	private WolfSmokePlayer enemyPlayer = new WolfSmokePlayer();
	private Map<Integer, Integer> additions = new HashMap<Integer, Integer>();
	private List<Goods> goods = new ArrayList<Goods>();
	private List<Integer> passStageIds = new ArrayList<Integer>();
	private int lastPositionId;
	private List<Integer> thisTimePassStageIds = new ArrayList<Integer>();
	private Map<String, Integer> battleLocations = new HashMap<String, Integer>();
	/**
	 * Starts at 1, the same value updateHpVersion in WolfSmokeMgr writes back.
	 */
	private int hpVersion = 1;
	
	/**
	 * Both battle snapshots start as empty built messages rather than null, so a reader gets a
	 * message even before any run has been joined.
	 */
	private DBProtocolsForServer.IllusionDB wolfIllusionDB = DBProtocolsForServer.IllusionDB.newBuilder().build(); //自己的战斗信息;
	private DBProtocolsForServer.IllusionDB enemyIllusionDB = DBProtocolsForServer.IllusionDB.newBuilder().build();//对手的战斗信息;
	
	/**
	 * Keeps the list free of duplicates, so a stage cleared twice in one run is recorded once;
	 * resetWolf empties this list while passStageIds is kept.
	 */
	public void addThisTimePassStageId(int stageId)
	{
		if(!thisTimePassStageIds.contains(stageId))
		{
			thisTimePassStageIds.add(stageId);
		}
	}

	/**
	 * Returns a new map holding the same entries, so callers can add or remove keys without
	 * touching additions.
	 */
	public Map<Integer, Integer> getAdditionsClone()
	{
		Map<Integer, Integer> tmp = new HashMap<Integer, Integer>();
		for(Map.Entry<Integer, Integer> entry:additions.entrySet())
		{
			tmp.put(entry.getKey(),entry.getValue());
		}
		return tmp;
	}

	/**
	 * Walks the configured stages in config order and keeps the last one found in passStageIds, so
	 * the result is the furthest passed stage by config position, not the largest number. Example:
	 * stages 5, 3, 8 with 5 and 3 passed gives 3; with nothing passed it gives 0.
	 */
	public int getMaxPassStageId(WolfSmokeConfig wolfSmokeCfg)
	{
		int maxPassStageId = 0;
		for(int i=0;i<wolfSmokeCfg.Get_StagesCount();i++)
		{
			int stageId = wolfSmokeCfg.Get_StagesByIndex(i).get_StageId();
			if(passStageIds.contains(stageId))
			{
				maxPassStageId = stageId;
			}
		}
		return maxPassStageId;
	}

	/**
	 * Replaces the previous locations entirely, keyed by avatar guid; if a guid appears twice in
	 * the position, the later location id wins.
	 */
	public void saveBattleLocations(CommonProtocols.Position battlePosition)
	{
		battleLocations.clear();
		for(CommonProtocols.Location location:battlePosition.getAvatarLocationsList())
		{
			battleLocations.put(location.getGuid(),location.getLocationId());
		}
	}

	/**
	 * Starts a run: marks joined, moves to the first configured stage and remembers the chosen
	 * formation, then builds this player's side from that formation and the opponent's side from
	 * enemyPlayerId or its node.
	 */
	public void joinWolfSmoke(PlayerNode playerNode,int positionId,PlayerNode enemyPlayerNode,int enemyPlayerId,ConfigDatabase cd)
	{
		setIsJoin(1);
		setStageId(cd.get_WolfSmokeConfig().GetFirstStage().get_StageId());
		setLastPositionId(positionId);
		genWolfPlayer(playerNode,cd,positionId);
		genEnemyPlayer(playerNode,enemyPlayerNode,enemyPlayerId,cd);
	}

	/**
	 * Returns a new list holding getCopyAvatar() of each avatar, so reordering or replacing
	 * entries in the result leaves the stored list alone.
	 */
	public List<WolfAvatar> getCopyWolfAvatars()
	{
		List<WolfAvatar> wolfAvatars = new ArrayList<WolfAvatar>();
		for(WolfAvatar wolfAvatar:this.wolfAvatars)
		{
			wolfAvatars.add(wolfAvatar.getCopyAvatar());
		}
		return  wolfAvatars;
	}

	/**
	 * Linear search that returns the first avatar at that battle position, or null when no avatar
	 * sits there.
	 */
	public WolfAvatar getWolfAvatar(int battlePosition)
	{
		for(WolfAvatar avatar : wolfAvatars)
		{
			if(avatar.getBattlePosition() == battlePosition)
			{
				return avatar;
			}
		}
		return null;
	}

	/**
	 * Flattens additions as key&value| per entry in HashMap iteration order, so {3=50, 7=20} gives
	 * 3&50| and 7&20| joined in either order; an empty map yields no text.
	 */
	public String getAdditionsString()
	{
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<Integer, Integer> entry:additions.entrySet())
		{
			sb.append((entry.getKey()+"&"+entry.getValue()+"|"));
		}
		return sb.toString();
	}

	/**
	 * Same key&value| format as getAdditionsString, with the avatar guid as key and its location
	 * id as value.
	 */
	public String getBattleLocationsString()
	{
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String,Integer> entry:battleLocations.entrySet())
		{
			sb.append((entry.getKey()+"&"+entry.getValue()+"|"));
		}
		return sb.toString();
	}

	/**
	 * Loads only the scalar fields, as when restoring saved state; the lists, maps and snapshots
	 * are set through their own setters.
	 */
	public void initBaseValue(int isJoin,int stageId,int failedTimes,int resetTimes,long lastSystemResetTime,int lastPositionId,int hpVersion)
	{
		setIsJoin(isJoin);
		setStageId(stageId);
		setFailedTimes(failedTimes);
		setResetTimes(resetTimes);
		setLastSystemResetTime(lastSystemResetTime);
		setLastPositionId(lastPositionId);
		setHpVersion(hpVersion);
	}
	
	/**
	 * Ends the current run: clears the join flag, returns to the first stage, zeroes failures and
	 * counts one more reset. Run state is replaced with fresh empty objects, while passStageIds,
	 * lastPositionId, hpVersion and lastSystemResetTime carry over.
	 */
	public void resetWolf(PlayerNode playerNode, WolfSmokeConfig wolfSmokeCfg)
	{
		isJoin = 0;
		stageId = wolfSmokeCfg.GetFirstStage().get_StageId();
		failedTimes = 0;
		resetTimes ++;
		wolfAvatars = new ArrayList<WolfAvatar>();
		wolfPlayer = new WolfSmokePlayer();
		enemyPlayer = new WolfSmokePlayer();
		additions = new HashMap<Integer, Integer>();
		goods = new ArrayList<Goods>();
		battleLocations = new HashMap<String, Integer>();
		// Cleared in place rather than replaced, unlike the collections above, so any holder of
		// the list from getThisTimePassStageIds also sees it empty.
		thisTimePassStageIds.clear();
		wolfIllusionDB = DBProtocolsForServer.IllusionDB.newBuilder().build();
		enemyIllusionDB = DBProtocolsForServer.IllusionDB.newBuilder().build();
	}

	/**
	 * Compares the configured reset time with the last stamp; when a reset is due it zeroes
	 * resetTimes, saves through WolfSmokeMgr and returns true.
	 */
	public boolean refreshWolfSmoke(PlayerNode playerNode,WolfSmokeConfig wolfSmokeCfg)
	{
		// 判断是否需要刷新
		if(ServerUtil.isNeedRefresh(wolfSmokeCfg.get_ResetTimeDateTime(), lastSystemResetTime))
		{
			resetTimes = 0;
			lastSystemResetTime = System.currentTimeMillis();
			WolfSmokeMgr.refreshWolfSmoke(playerNode);
			return true;
		}
		else
		{
			// The stamp advances even when no reset is due, so the next check measures from now;
			// this branch does not save, leaving that to the caller.
			lastSystemResetTime = System.currentTimeMillis();
			return false;
		}
	}
	/**
	 * Builds the avatar list for the given formation, a database snapshot of this player, and this
	 * player's battle snapshot; autoUpdateStatus runs first so genIllusionDB works on the updated
	 * status.
	 */
	public void genWolfPlayer(PlayerNode playerNode,ConfigDatabase cd,Integer positionId)
	{
		setWolfAvatars(WolfSmokeUtil.genWolfAvatarList(playerNode,positionId));
		WolfSmokePlayer wolfPlayer = new WolfSmokePlayer();
		wolfPlayer.setWolfPlayer(WolfProtoUtil.toWolfDBProtoBuffer(cd, playerNode,positionId));
		playerNode.getPlayerInfo().getWolfSmokeData().setWolfPlayer(wolfPlayer);
		IllusionUtil.autoUpdateStatus(playerNode);
		this.setWolfIllusionDB(IllusionUtil.genIllusionDB(playerNode, cd));
	}

	/**
	 * For a robot id only the robot id is recorded and enemyIllusionDB keeps its previous value;
	 * for a real player the enemy's master formation is snapshotted and its battle snapshot
	 * regenerated. The result goes to the data reached through playerNode.
	 */
	public void genEnemyPlayer(PlayerNode playerNode,PlayerNode enemyPlayerNode,int enemyPlayerId,ConfigDatabase cd)
	{
		WolfSmokePlayer wolfPlayer = new WolfSmokePlayer();
		if(WolfSmokeUtil.isRobot(enemyPlayerId))
		{
			wolfPlayer.setRobotId(enemyPlayerId);
		}
		else
		{
			int positionId = enemyPlayerNode.getPlayerInfo().getPositionData().getMasterPositionId();
			logger.debug("genWolfSmokeEnemyPlayer playerId = " + enemyPlayerNode.getPlayerId() + " positionId =" + positionId);
			wolfPlayer.setWolfPlayer(WolfProtoUtil.toWolfDBProtoBuffer(cd, enemyPlayerNode,positionId));
			IllusionUtil.autoUpdateStatus(enemyPlayerNode);
			this.setEnemyIllusionDB(IllusionUtil.genIllusionDB(enemyPlayerNode, cd));
		}
		playerNode.getPlayerInfo().getWolfSmokeData().setEnemyPlayer(wolfPlayer);
	}

	/**
	 * Needs both the goods id and the stored goods index to match; returns the first such entry,
	 * or null.
	 */
	public Goods getGoodsByIndex(int goodId , int index)
	{
		for(Goods tmp : goods)
		{
			if(tmp.getGoodsIndex() == index && tmp.getGoodsId() == goodId)
			{
				return tmp;
			}
		}
		return null;
	}

	/**
	 * Treats index as a list position, which matches goods index because refreshShop numbers goods
	 * by position. An out-of-range index, a null slot or a different id each give false.
	 */
	public boolean checkIdAndIndex(int id, int index)
	{
		if(index < 0 || index >= goods.size())
		{
			return false;
		}
		Goods good = goods.get(index);
		if(good == null)
		{
			return false;
		}
		if(good.getGoodsId() != id)
		{
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds the whole shop from goods ids picked for the current avatars, numbering them 0, 1,
	 * 2 and so on so list position and goods index agree; all start unbought.
	 */
	public void refreshShop(WolfSmokeConfig.WolfShop wolfShopCfg)
	{
		goods.clear();
		List<Integer> goodsIds = WolfSmokeUtil.randomGoodsId(wolfAvatars,wolfShopCfg);
		for(int i=0;i<goodsIds.size();i++)
		{
			goods.add(new Goods(goodsIds.get(i),i,false));
		}
	}

	/**
	 * Does nothing when id and index don't match, and does not look at whether the good was
	 * already bought.
	 */
	public void buyGoods(int goodsId,int goodsIndex)
	{
		if(checkIdAndIndex(goodsId,goodsIndex))
		{
			goods.get(goodsIndex).setAlreadyBuy(true);
		}
	}

	/**
	 * Converts each good into its stored form in list order; an empty shop gives a message with no
	 * goods.
	 */
	public DBProtocolsForServer.WolfSmokeGoods getGoodsDBProtoBuff()
	{
		DBProtocolsForServer.WolfSmokeGoods.Builder builder = DBProtocolsForServer.WolfSmokeGoods.newBuilder();
		for(int i=0; i< goods.size();i++)
		{
			builder.addGoods(goods.get(i).toDBProtocolBuf());
		}
		return builder.build();
	}

	/**
	 * Converts each avatar into its stored form, keeping list order.
	 */
	public DBProtocolsForServer.WolfAvatarDB getWolfAvatarsDBProtoBuff()
	{
		DBProtocolsForServer.WolfAvatarDB.Builder builder = DBProtocolsForServer.WolfAvatarDB.newBuilder();
		for(int i= 0;i<wolfAvatars.size();i++)
		{
			builder.addWolfAvatars(wolfAvatars.get(i).toDBProtocolBuf());
		}
		return builder.build();
	}

	/**
	 * Replaces a zero stage with the first configured stage and stores it, so later calls to the
	 * plain getStageId() see that stage too.
	 */
	public int getStageId(WolfSmokeConfig wolfSmokeCfg)
	{
		if(stageId == 0)
		{
			setStageId(wolfSmokeCfg.GetFirstStage().get_StageId());
		}
		return  stageId;
	}

	/**
	 * True when no stage is set yet or the current stage is the first configured one.
	 */
	public boolean isNowFirstStage(WolfSmokeConfig wolfSmokeCfg)
	{
		if(stageId == 0 || stageId == wolfSmokeCfg.GetFirstStage().get_StageId())
		{
			return  true;
		}
		return false;
	}

	public boolean isJoin()
	{
		return isJoin != 0;
	}

	public void addFailedTimes()
	{
		failedTimes++;
	}

	public int getIsJoin()
	{
		return isJoin;
	}

	public void setIsJoin(int isJoin)
	{
		this.isJoin = isJoin;
	}

	public int getFailedTimes()
	{
		return failedTimes;
	}

	public void setFailedTimes(int failedTimes)
	{
		this.failedTimes = failedTimes;
	}

	public int getResetTimes()
	{
		return resetTimes;
	}

	public void setResetTimes(int resetTimes)
	{
		this.resetTimes = resetTimes;
	}

	public long getLastSystemResetTime()
	{
		return lastSystemResetTime;
	}

	public void setLastSystemResetTime(long lastSystemResetTime)
	{
		this.lastSystemResetTime = lastSystemResetTime;
	}

	public List<WolfAvatar> getWolfAvatars()
	{
		return wolfAvatars;
	}

	public void setWolfAvatars(List<WolfAvatar> wolfAvatars)
	{
		this.wolfAvatars = wolfAvatars;
	}

	public WolfSmokePlayer getWolfPlayer()
	{
		return wolfPlayer;
	}

	public void setWolfPlayer(WolfSmokePlayer wolfPlayer)
	{
		this.wolfPlayer = wolfPlayer;
	}

	public WolfSmokePlayer getEnemyPlayer()
	{
		return enemyPlayer;
	}

	public void setEnemyPlayer(WolfSmokePlayer enemyPlayer)
	{
		this.enemyPlayer = enemyPlayer;
	}

	public Map<Integer, Integer> getAdditions()
	{
		return additions;
	}

	public void setAdditions(Map<Integer, Integer> additions)
	{
		this.additions = additions;
	}

	public List<Goods> getGoods()
	{
		return goods;
	}

	public void setGoods(List<Goods> goods)
	{
		this.goods = goods;
	}

	public List<Integer> getPassStageIds()
	{
		return passStageIds;
	}

	public void setPassStageIds(List<Integer> passStageIds)
	{
		this.passStageIds = passStageIds;
	}

	public void setStageId(int stageId)
	{
		this.stageId = stageId;
	}

	public int getStageId()
	{
		return stageId;
	}

	public int getLastPositionId()
	{
		return lastPositionId;
	}

	public void setLastPositionId(int lastPositionId)
	{
		this.lastPositionId = lastPositionId;
	}

	public Map<String, Integer> getBattleLocations()
	{
		return battleLocations;
	}

	public void setBattleLocations(Map<String, Integer> battleLocations)
	{
		this.battleLocations = battleLocations;
	}

	public List<Integer> getThisTimePassStageIds()
	{
		return thisTimePassStageIds;
	}

	public void setThisTimePassStageIds(List<Integer> thisTimePassStageIds)
	{
		this.thisTimePassStageIds = thisTimePassStageIds;
	}

	public int getHpVersion()
	{
		return hpVersion;
	}

	public void setHpVersion(int hpVersion)
	{
		this.hpVersion = hpVersion;
	}
    
    public DBProtocolsForServer.IllusionDB getWolfIllusionDB()
    {
        return wolfIllusionDB;
    }

    public void setWolfIllusionDB(DBProtocolsForServer.IllusionDB wolfIllusionDB)
    {
        this.wolfIllusionDB = wolfIllusionDB;
    }

    public DBProtocolsForServer.IllusionDB getEnemyIllusionDB()
    {
        return enemyIllusionDB;
    }

    public void setEnemyIllusionDB(DBProtocolsForServer.IllusionDB enemyIllusionDB)
    {
        this.enemyIllusionDB = enemyIllusionDB;
    }
}
