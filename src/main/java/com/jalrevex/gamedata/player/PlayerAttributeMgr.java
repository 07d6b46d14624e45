/*
 * Static helpers that change one player attribute at a time, keeping the in-memory player, its
 * database row and the logs in step. Most adders follow the same order: read the old value, ask
 * the owning object's testAdd method whether the change is allowed, apply it, write the new value
 * through PlayerDB or GuildPlayerDB, then send a KodLogUtil record of the new and old value. Many
 * also send a BPUtil acquire or moneyCost record. When the test fails the method returns false
 * before anything is changed or logged, so callers can use the boolean to decide whether a cost
 * was paid. Some adders also update shared server state: friend level pools, the zentia ranking,
 * cumulative spending and virtual-currency statistics.
 */
package com.jalrevex.gamedata.player;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.corgi.server.common.SQLFilter;
import com.jalrevex.corgi.server.dbclient.KodLogUtil;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.arena.data.ArenaPlayerData;
import com.jalrevex.corgi.server.gameserver.cumulative.data.CumulativeMgr;
import com.jalrevex.corgi.server.gameserver.friend.data.FriendGlobeMgr;
import com.jalrevex.corgi.server.gameserver.guild.db.GuildPlayerDB;
import com.jalrevex.corgi.server.gameserver.playername.db.NameMgrDB;
import com.jalrevex.corgi.server.gameserver.qininfo.data.struct.QinInfoAnswerCount;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaMgr;
import com.jalrevex.datatrans.logic.DataManager;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfig;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;

/**
 * Holds no fields; every method is static and acts only on the PlayerNode argument and the global
 * singletons it calls.
 */
public class PlayerAttributeMgr
{
	/**
	 * 增加玩家的经验
	 * 
	 * @param playerNode
	 * @param change
	 * @param cd
	 * @param KodLogEventId
	 */
	static public void addPlayerExp(PlayerNode playerNode, int change, ConfigDatabase cd, int KodLogEventId)
	{
		// The level is read before and after addExperience because one experience gain may cross a
		// level boundary inside that call; comparing the two reads is the only way this method
		// learns of a level-up.
		int oldLevel = playerNode.getGamePlayer().getLevel();

		playerNode.getGamePlayer().addExperience(change, cd, KodLogEventId);

		int newLevel = playerNode.getGamePlayer().getLevel();

		// When the level changed, the player id is moved from the old level's random-player pool
		// to the new one, so it is not left listed under the old level; going from 9 to 11 removes
		// it from pool 9 and adds it to pool 11, and pool 10 is never touched.
		if(oldLevel != newLevel)
		{
			FriendGlobeMgr.getInstance().removeRanddomPlayerId(oldLevel, playerNode.getPlayerId());
			FriendGlobeMgr.getInstance().addRanddomPlayerId(newLevel, playerNode.getPlayerId());
		}

		// 更新玩家等级数据
		PlayerDB.updatePlayerLevelAndExp(playerNode.getGamePlayer());
	}

	/**
	 * 设置玩家的vip等级
	 * 
	 * @param playerNode
	 * @param newVipLevel
	 * @param KodLogEventId
	 * @return
	 */
	static public boolean setPlayerVipLevel(PlayerNode playerNode, int newVipLevel, int KodLogEventId)
	{
		// Vip levels below 1 are rejected: nothing is logged, set or saved, and false is returned.
		if(newVipLevel >= 1)
		{
			// The old level is read before setVipLevel runs so both log calls can report the
			// transition as new and old values.
			int oldVipLevel = playerNode.getGamePlayer().getVipLevel();

			// KodLog
			KodLogUtil.special_id_change(playerNode, KodLogEventId, -16777205, newVipLevel, oldVipLevel);
			// bplog
			BPUtil.vip(playerNode, newVipLevel, oldVipLevel, KodLogEventId, 0);

			// The in-memory change comes only after both log calls, so if either of them throws
			// the player keeps the old vip level.
			playerNode.getGamePlayer().setVipLevel(newVipLevel, true);

			// Vip level and real money share one PlayerDB update, so the current real-money
			// balance is written again along with the new level.
			PlayerDB.updatePlayerRealMoneyAndVip(playerNode.getPlayerId(), playerNode.getGamePlayer().getRealMoney(), newVipLevel);

			// Stamina is saved as well; the stamina methods in this class take the vip level as an
			// input, so the stored stamina record is rewritten after the vip level moves.
			PlayerDB.updateStamina(playerNode.getPlayerId(), playerNode.getGamePlayer().getStamina());

			return true;
		}
		return false;
	}

	/**
	 * 更新玩家聊天次数
	 * 
	 * @param playerNode
	 * @param change
	 * @param KodLogEventId
	 */
	static public boolean addPlayerWorldChatCount(PlayerNode playerNode, int change, int KodLogEventId)
	{
		WorldChat worldChat = playerNode.getPlayerInfo().getWorldChat();
		// The world-chat object's own test decides whether the change fits; on false nothing is
		// stored. Unlike the currency adders, this path sends no KodLog or BPLog record, and the
		// count is stored together with the last reset time.
		if(playerNode.getPlayerInfo().getWorldChat().testAddWorldChatCount(change))
		{
			playerNode.getPlayerInfo().getWorldChat().addWorldChatCount(change);

			PlayerDB.updateChatCount(playerNode.getPlayerId(), worldChat.getWorldChatCount(), worldChat.getLastResetChatTime());

			return true;
		}
		return false;
	}

	/**
	 * 增加玩家的游戏币
	 * 
	 * @param playerNode
	 * @param change
	 * @param KodLogEventId
	 * @return
	 */
	static public boolean addPlayerGameMoney(PlayerNode playerNode, int change, int KodLogEventId)
	{
		// The balance is captured before the test so the KodLog record can pair the new balance
		// with the one before the change.
		int iFrom = playerNode.getGamePlayer().getGameMoney();
		if(playerNode.getGamePlayer().testAddGameMoney(change))
		{
			playerNode.getGamePlayer().addGameMoney(change);

			PlayerDB.updateGameMoney(playerNode.getPlayerId(), playerNode.getGamePlayer().getGameMoney());

			// kod
			KodLogUtil.special_id_change(playerNode, KodLogEventId, -16777215, playerNode.getGamePlayer()
					.getGameMoney(), iFrom);

			// Positive changes are logged as an acquisition and everything else, including a
			// change of 0, as a cost; the cost record receives the signed change, e.g. spending 30
			// from 100 logs -30 with a balance of 70.
			if(change > 0)
				// BPLog 加钱
				BPUtil.acquire(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getGameMoney(), 2);
			else
				// BPLog 减钱
				BPUtil.moneyCost(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getGameMoney(), 2);
			return true;
		}
		return false;
	}

	/**
	 * 更新玩家体力
	 * 
	 * @param playerNode
	 * @param change
	 * @param cd
	 * @param KodLogEventId
	 * @return
	 */
	static public boolean addStamina(PlayerNode playerNode, int change, ConfigDatabase cd, int KodLogEventId)
	{
		// The old stamina and the vip level are each read once up front; the same vipLevel goes to
		// both the test and the add, so both check against the same vip-dependent limits.
		int iFrom = playerNode.getGamePlayer().getStamina().getStamina();
		int vipLevel = playerNode.getGamePlayer().getVipLevel();
		if(playerNode.getGamePlayer().getStamina().testAddStamina(change, cd, vipLevel))
		{
			playerNode.getGamePlayer().getStamina().addStamina(change, cd, vipLevel);

			PlayerDB.updateStamina(playerNode.getPlayerId(), playerNode.getGamePlayer().getStamina());

			// Observers of the assistant stamina data are notified only for a non-zero change; a
			// zero change still passes the test, is saved and logged, but wakes no observers.
			if(change != 0)
			{
				playerNode.getPlayerInfo().getAssisantData().getPlayerStamina().notifyObservers();
			}

			// kod
			KodLogUtil.special_id_change(playerNode, KodLogEventId, -16777212, playerNode.getGamePlayer().getStamina()
					.getStamina(), iFrom);

			if(change > 0)
				// BPLog 加钱
				BPUtil.acquire(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getStamina().getStamina(),
						10);
			else
				// BPLog 减钱
				BPUtil.moneyCost(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getStamina().getStamina(),
						10);
			return true;
		}
		return false;
	}

	/**
	 * 增加玩家的能量
	 * 
	 * @param playerNode
	 * @param change
	 * @param cd
	 * @param KodLogEventId
	 * @return
	 */
	static public boolean addEnergy(PlayerNode playerNode, int change, ConfigDatabase cd, int KodLogEventId)
	{
		int energy = playerNode.getGamePlayer().getEnergy().getEnergy();
		// The energy test takes only the config database and no vip level, unlike stamina; its
		// result gates the change, the save and all logging.
		if(playerNode.getGamePlayer().getEnergy().testAddEnergy(change, cd))
		{
			playerNode.getGamePlayer().getEnergy().addEnergy(change, cd);

			PlayerDB.updateEnergy(playerNode.getPlayerId(), playerNode.getGamePlayer().getEnergy());

			// kod
			KodLogUtil.special_id_change(playerNode, KodLogEventId, -16777196, playerNode.getGamePlayer().getEnergy()
					.getEnergy(), energy);

			if(change > 0)
				// BPLog 加钱
				BPUtil.acquire(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getEnergy().getEnergy(),
						11);
			else
				// BPLog 减钱
				BPUtil.moneyCost(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getEnergy().getEnergy(),
						11);
			return true;
		}

		return false;
	}

	/**
	 * 增加玩家的三选一令牌
	 * 
	 * @param playerNode
	 * @param change
	 * @param KodLogEventId
	 * @return
	 */
	static public boolean addThreeToken(PlayerNode playerNode, int change, int KodLogEventId)
	{
		// Token changes are saved and written to KodLog only; no BPUtil record is produced for
		// this attribute.
		int iFrom = playerNode.getGamePlayer().getToken();
		if(playerNode.getGamePlayer().testAddThreeToken(change))
		{
			playerNode.getGamePlayer().addThreeToken(change);

			PlayerDB.updateThreeToken(playerNode.getPlayerId(), playerNode.getGamePlayer().getToken());

			// KodLog
			KodLogUtil.special_id_change(playerNode, KodLogEventId, -16777204, playerNode.getGamePlayer().getToken(),
					iFrom);

			return true;
		}
		return false;
	}

	/**
	 * 增加玩家的勋章数
	 * 
	 * @param playerNode
	 * @param change
	 * @param KodLogEventId
	 */
	static public boolean addPlayerMedals(PlayerNode playerNode, int change, int KodLogEventId)
	{
		int iFrom = playerNode.getGamePlayer().getMedals();
		// Medals follow the same read, test, apply, save and log order as game money, with the
		// medal count as the logged value.
		if(playerNode.getGamePlayer().testAddMedals(change))
		{
			playerNode.getGamePlayer().addMedals(change);

			PlayerDB.updateMedals(playerNode.getPlayerId(), playerNode.getGamePlayer().getMedals());

			// kod
			KodLogUtil.special_id_change(playerNode, KodLogEventId, -16777199, playerNode.getGamePlayer().getMedals(), iFrom);
			if(change > 0)
				// BPLog 加钱
				BPUtil.acquire(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getMedals(), 8);
			else
				BPUtil.moneyCost(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getMedals(), 8);
			return true;
		}
		return false;
	}

	/**
	 * 增加玩家酒魂
	 * 
	 * @param playerNode
	 * @param change
	 * @param KodLogEventId
	 * @return
	 */
	static public boolean addWineSoul(PlayerNode playerNode, int change, int KodLogEventId)
	{
		int iFrom = playerNode.getGamePlayer().getWineSoul();
		// The new wine-soul value is written through PlayerDB.updateWineSoul before either log
		// call, so both logs report the value that was just saved.
		if(playerNode.getGamePlayer().testAddWineSoul(change))
		{
			playerNode.getGamePlayer().addWineSoul(change);

			PlayerDB.updateWineSoul(playerNode.getPlayerId(), playerNode.getGamePlayer().getWineSoul());

			// kod
			KodLogUtil.special_id_change(playerNode, KodLogEventId, -16777195,
					playerNode.getGamePlayer().getWineSoul(), iFrom);

			if(change > 0)
				// BPLog 加钱
				BPUtil.acquire(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getWineSoul(), 12);
			else
				// BPLog 减钱
				BPUtil.moneyCost(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getWineSoul(), 12);
			return true;
		}
		return false;
	}

	/**
	 * 增加玩家的库宙灵
	 * 
	 * @param playerNode
	 * @param change
	 * @param KodLogEventId
	 * @return
	 */
	static public boolean addZentia(PlayerNode playerNode, int change, int KodLogEventId)
	{
		int iFrom = playerNode.getGamePlayer().getZentia();
		if(playerNode.getGamePlayer().testAddZentia(change))
		{
			playerNode.getGamePlayer().addZentia(change);

			PlayerDB.updateZentia(playerNode.getPlayerId(), playerNode.getGamePlayer().getZentia());

			// kod
			KodLogUtil
					.special_id_change(playerNode, KodLogEventId, -16777193, playerNode.getGamePlayer().getZentia(), iFrom);
			// A gain also grows the player's total zentia points, and the total returned by
			// addTotalZentiaPoint plus the change are passed to the server-wide zentia ranking;
			// spending lowers only the balance, so this method never lowers the ranking total.
			if(change > 0)
			{
				int playerTotalPoint = playerNode.getPlayerInfo().getZentiaData().addTotalZentiaPoint(change);
				ZentiaMgr.getInstance().addServerZentiaPointAndRank(playerTotalPoint, change, playerNode.getPlayerId());
				// BPLog 加钱
				BPUtil.acquire(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getZentia(), 13);
			}
			else
				// BPLog 减钱
				BPUtil.moneyCost(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getZentia(), 13);
			return true;
		}
		return false;
	}

	/**
	 * 增加玩家的试炼灵魂值
	 * 
	 * @param playerNode
	 * @param change
	 * @param KodLogEventId
	 * @return
	 */
	static public boolean addTrialStamp(PlayerNode playerNode, int change, int KodLogEventId)
	{
		int iFrom = playerNode.getGamePlayer().getTrialStamp();
		// Trial stamps use the same test, apply, save and log sequence, with the trial stamp count
		// as the logged value.
		if(playerNode.getGamePlayer().testAddTrialStamp(change))
		{
			playerNode.getGamePlayer().addTrialStamp(change);

			PlayerDB.updateTrialStamp(playerNode.getPlayerId(), playerNode.getGamePlayer().getTrialStamp());

			// kod
			KodLogUtil.special_id_change(playerNode, KodLogEventId, -16777200, playerNode.getGamePlayer()
					.getTrialStamp(), iFrom);
			if(change > 0)
				// BPLog 加钱
				BPUtil.acquire(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getTrialStamp(), 9);
			else
				// BPLog 减钱
				BPUtil.moneyCost(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getTrialStamp(), 9);
			return true;
		}
		return false;
	}

	/**
	 * 增加玩家的灵魂
	 * 
	 * @param playerNode
	 * @param change
	 * @param KodLogEventId
	 * @return
	 */
	static public boolean addSoul(PlayerNode playerNode, int change, int KodLogEventId)
	{
		int iFrom = playerNode.getGamePlayer().getSoul();
		// Soul follows the same pattern; as elsewhere, the old value read above and the value
		// after addSoul form the KodLog pair.
		if(playerNode.getGamePlayer().testAddSoul(change))
		{
			playerNode.getGamePlayer().addSoul(change);

			PlayerDB.updateSoul(playerNode.getPlayerId(), playerNode.getGamePlayer().getSoul());

			// kod
			KodLogUtil.special_id_change(playerNode, KodLogEventId, -16777206, playerNode.getGamePlayer().getSoul(), iFrom);

			if(change > 0)
				// BPLog 加钱
				BPUtil.acquire(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getSoul(), 5);
			else
				// BPLog 减钱
				BPUtil.moneyCost(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getSoul(), 5);

			return true;
		}
		return false;
	}

	/**
	 * 增加购买体力的次数
	 * 
	 * @param playerNode
	 * @param amount
	 * @param cd
	 * @param KodLogEventId
	 * @return
	 */
	static public boolean addBuyStaminaCount(PlayerNode playerNode, int amount, ConfigDatabase cd, int KodLogEventId)
	{
		// The buy-count limit depends on config and vip level, so both go into the test and the
		// add; the stamina limit record, not the stamina value, is what gets written back.
		int iFrom = playerNode.getGamePlayer().getStamina().getBuyStaminaCount();
		int vipLevel = playerNode.getGamePlayer().getVipLevel();

		if(playerNode.getGamePlayer().getStamina().testAddBuyStaminaCount(amount, cd, vipLevel))
		{
			playerNode.getGamePlayer().getStamina().addBuyStaminaCount(amount, cd, vipLevel);

			PlayerDB.updateStaminaLimit(playerNode.getPlayerId(), playerNode.getGamePlayer().getStamina());

			// Buy counts are only written to KodLog; no BPUtil record is produced.
			KodLogUtil.special_id_change(playerNode, KodLogEventId, -16777198, playerNode.getGamePlayer()
					.getStamina().getBuyStaminaCount(), iFrom);
			return true;
		}
		return false;
	}

	/**
	 * 增加购买能量的次数
	 * 
	 * @param playerNode
	 * @param amount
	 * @param cd
	 * @param KodLogEventId
	 * @return
	 */
	static public boolean addBuyEnergyCount(PlayerNode playerNode, int amount, ConfigDatabase cd, int KodLogEventId)
	{
		// Same shape as the stamina buy count, using the energy object's counter and writing the
		// energy limit record.
		int iFrom = playerNode.getGamePlayer().getEnergy().getBuyEnergyCount();
		int vipLevel = playerNode.getGamePlayer().getVipLevel();

		if(playerNode.getGamePlayer().getEnergy().testAddBuyEnergyCount(amount, cd, vipLevel))
		{
			playerNode.getGamePlayer().getEnergy().addBuyEnergyCount(amount, cd, vipLevel);

			PlayerDB.updateEnergyLimit(playerNode.getPlayerId(), playerNode.getGamePlayer().getEnergy());

			KodLogUtil.special_id_change(playerNode, KodLogEventId, -16777194, playerNode.getGamePlayer()
					.getEnergy().getBuyEnergyCount(), iFrom);
			return true;
		}
		return false;
	}

	/**
	 * 增加玩家的勋章
	 * 
	 * @param playerNode
	 * @param change
	 * @param KodLogEventId
	 * @return
	 */
	static public boolean addPlayerBadge(PlayerNode playerNode, int change, int KodLogEventId)
	{
		int iFrom = playerNode.getGamePlayer().getBadge();
		// Badge is a separate counter from medals, with its own getter, PlayerDB column and log
		// codes.
		if(playerNode.getGamePlayer().testAddBadge(change))
		{
			playerNode.getGamePlayer().addBadge(change);
			// 更新勋章数据
			PlayerDB.updateBadge(playerNode.getPlayerId(), playerNode.getGamePlayer().getBadge());
			KodLogUtil.special_id_change(playerNode, KodLogEventId, -16777207, playerNode.getGamePlayer().getBadge(),
					iFrom);
			if(change > 0)
				// BPLog 结算勋章
				BPUtil.acquire(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getBadge(), 4);
			else
				BPUtil.moneyCost(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getBadge(), 4);
			return true;
		}
		return false;
	}

	/**
	 * 增加钢铁
	 * 
	 * @param playerNode
	 * @param change
	 * @param KodLogEventId
	 * @return
	 */
	static public boolean addPlayerIron(PlayerNode playerNode, int change, int KodLogEventId)
	{
		int iFrom = playerNode.getGamePlayer().getIron();
		// Iron is checked by testAddIron; a rejected change leaves the iron value, the database
		// and the logs untouched.
		if(playerNode.getGamePlayer().testAddIron(change))
		{
			playerNode.getGamePlayer().addIron(change);
			// 更新Iron数据
			PlayerDB.updateIron(playerNode.getPlayerId(), playerNode.getGamePlayer().getIron());
			KodLogUtil.special_id_change(playerNode, KodLogEventId, -16777202, playerNode.getGamePlayer().getIron(), iFrom);
			if(change > 0)
				// BPLog 结算钢铁
				BPUtil.acquire(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getIron(), 6);
			else
				BPUtil.moneyCost(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getIron(), 6);
			return true;
		}
		return false;
	}

	/**
	 * 增加精元
	 * 
	 * @param playerNode
	 * @param change
	 * @param KodLogEventId
	 * @return
	 */
	static public boolean addPlayerSpirit(PlayerNode playerNode, int change, int KodLogEventId)
	{
		int iFrom = playerNode.getGamePlayer().getSpirit();
		// Spirit follows the same sequence, saved through PlayerDB.updateSpirit before logging.
		if(playerNode.getGamePlayer().testAddSpirit(change))
		{
			playerNode.getGamePlayer().addSpirit(change);
			// 更新Spirit数据
			PlayerDB.updateSpirit(playerNode.getPlayerId(), playerNode.getGamePlayer().getSpirit());
			KodLogUtil.special_id_change(playerNode, KodLogEventId, -16777203, playerNode.getGamePlayer().getSpirit(),
					iFrom);
			if(change > 0)
				// BPLog 结算精元
				BPUtil.acquire(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getSpirit(), 7);
			else
				BPUtil.moneyCost(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getSpirit(), 7);
			return true;
		}
		return false;
	}

	/**
	 * 更新玩家战功
	 * 
	 * @param playerNode
	 * @param change
	 * @param KodLogEventId
	 * @return
	 */
	static public boolean addPlayerGradePoint(PlayerNode playerNode, int change, int KodLogEventId)
	{
		// The grade point is held in a non-int type and narrowed to int for the old value and
		// every log call, while the database write takes the value without narrowing.
		int iFrom = (int) playerNode.getGamePlayer().getArenaPlayerData().getGradePoint();
		if(playerNode.getGamePlayer().getArenaPlayerData().testAddGradePoint(change))
		{
			// The database write after this sends the point together with the last update time
			// read from the same arena data.
			playerNode.getGamePlayer().getArenaPlayerData().addGradePoint(change);

			// 更新竞技场玩家数据
			PlayerDB.updateGradePoint(playerNode.getPlayerId(), playerNode.getGamePlayer().getArenaPlayerData().getGradePoint(), playerNode.getGamePlayer()
					.getArenaPlayerData().getLastUpdateGradePointTime());

			KodLogUtil.special_id_change(playerNode, KodLogEventId, -16777209, (int) playerNode.getGamePlayer()
					.getArenaPlayerData().getGradePoint(), iFrom);
			if(change > 0)
				// BPLog 结算战功
				BPUtil.acquire(playerNode, KodLogEventId, change, (int) playerNode.getGamePlayer().getArenaPlayerData().getGradePoint(),
						3);
			else
				BPUtil.moneyCost(playerNode, KodLogEventId, change,(int) playerNode.getGamePlayer().getArenaPlayerData().getGradePoint(),
                    3);
			return true;
		}
		return false;
	}

	/**
	 * 更新玩家挑战次数
	 * 
	 * @param playerNode
	 * @param change
	 * @param KodLogEventId
	 * @param cd
	 * @return
	 */
	static public boolean addPlayerArenaChallengeTimes(PlayerNode playerNode, int change, int KodLogEventId, ConfigDatabase cd)
	{
		// Challenge points are checked against config and vip level; in this signature the config
		// parameter comes last, unlike the other adders.
		int iFrom = playerNode.getGamePlayer().getArenaPlayerData().getChallengePoint();
		if(playerNode.getGamePlayer().getArenaPlayerData().testAddChallengePoint(change, cd, playerNode.getGamePlayer().getVipLevel()))
		{
			playerNode.getGamePlayer().getArenaPlayerData().addChallengePoint(change, cd, playerNode.getGamePlayer().getVipLevel());

			ArenaPlayerData arenaPlayerData = playerNode.getGamePlayer().getArenaPlayerData();
			// The count is stored together with the reset time held in the same arena data object.
			PlayerDB.updateChallengePoint(playerNode.getPlayerId(), arenaPlayerData.getChallengePoint(), arenaPlayerData.getResetChallengePointTime());

			KodLogUtil.special_id_change(playerNode, KodLogEventId, -16777208, playerNode.getGamePlayer()
					.getArenaPlayerData().getChallengePoint(), iFrom);

			return true;
		}
		return false;
	}

	/**
	 * 更新玩家元宝
	 * 
	 * @param playerNode
	 * @param change
	 * @param KodLogEventId
	 * @param itemId
	 * @param count
	 */
	static public boolean addRealMoney(PlayerNode playerNode, int change, int KodLogEventId, int itemId, int count)
	{
		// The test runs before the old balance is read; a rejected change returns false with
		// nothing modified.
		if(playerNode.getGamePlayer().testAddRealMoney(change))
		{
			int oldNum = playerNode.getGamePlayer().getRealMoney();

			playerNode.getGamePlayer().addRealMoney(change);

			int newNum = playerNode.getGamePlayer().getRealMoney();

			// The database write decides success: when it fails, the in-memory balance is set back
			// to oldNum and false is returned, so memory does not run ahead of the stored balance.
			if(PlayerDB.updatePlayerRealMoneyAndVip(playerNode.getPlayerId(), playerNode.getGamePlayer().getRealMoney(), playerNode.getGamePlayer()
					.getVipLevel()))
			{
				// Logging uses the measured difference rather than change, so a call that leaves
				// the balance unchanged (for example change 0) still returns true but writes no
				// KodLog, BPLog, cumulative or statistics record.
				if((newNum - oldNum) != 0)
				{
					// KodLog
					KodLogUtil.realmoney(playerNode, KodLogEventId, oldNum, newNum, itemId, count);
					if(change > 0)
					{
						// BPLog 获得
						BPUtil.acquire(playerNode, KodLogEventId, change, newNum, 1);

						// DataGame 虚拟货币统计
						BaseInfoConfig baseInfoConfig = BaseInfoConfigMgr.getInstance().getCfg();
						// Statistics are sent only when the base-info config is loaded and its
						// statistics switch is on; the player's getAllCostRMB total, channel and
						// level go with the event.
						if(baseInfoConfig != null && baseInfoConfig.isStatisticsOpen())
						{
							int allCostRMB = playerNode.getPlayerInfo().getPurchaseData().getAllCostRMB();
							DataManager.getInstance().onVirtualCurrency(change, KodLogEventId, playerNode.getPlayerId(), playerNode.getGamePlayer().getChannelId(),
									playerNode.getGamePlayer().getLevel(), allCostRMB, BaseData.EventType.VIRTUALCURRENCY_REWARD_EVENTTYPE.getName());
						}

					}
					else
					{
						// BPLog 消费
						BPUtil.moneyCost(playerNode, KodLogEventId, change, newNum, 1);

						// 添加消费额度到累积消费
						CumulativeMgr.getInstance().addCost(playerNode.getPlayerId(), -change);
						
						// DataGame 虚拟货币统计
						BaseInfoConfig baseInfoConfig = BaseInfoConfigMgr.getInstance().getCfg();
						// Above, spending was added to the cumulative cost as a positive amount,
						// e.g. change -50 adds 50; here the statistics record also gets the
						// absolute value, under the used-currency event type.
						if(baseInfoConfig != null && baseInfoConfig.isStatisticsOpen())
						{
							int allCostRMB = playerNode.getPlayerInfo().getPurchaseData().getAllCostRMB();
							DataManager.getInstance().onVirtualCurrency(Math.abs(change), KodLogEventId, playerNode.getPlayerId(),
									playerNode.getGamePlayer().getChannelId(), playerNode.getGamePlayer().getLevel(), allCostRMB, BaseData.EventType.VIRTUALCURRENCY_USED_EVENTTYPE.getName());
						}
						
					}
				}
				return true;
			}
			else
				playerNode.getGamePlayer().setRealMoney(oldNum);
		}
		return false;
	}

	/**
	 * 增加元宝并更新vip等级
	 * 
	 * @param playerNode
	 * @param realMoneyChange
	 * @param vipLevel
	 * @return
	 */
	static public boolean addRealMoneyAndUpdateVipLevel(PlayerNode playerNode, int realMoneyChange, int vipLevel)
	{
		// Unlike addRealMoney, this path logs only a BPUtil acquire with the fixed event id 13601
		// and sends the vipLevel argument straight to the database; no KodLog, cumulative or
		// statistics record is made, and setVipLevel is not called in this method.
		if(playerNode.getGamePlayer().testAddRealMoney(realMoneyChange))
		{
			int oldNum = playerNode.getGamePlayer().getRealMoney();
			playerNode.getGamePlayer().addRealMoney(realMoneyChange);
			// Same rollback as addRealMoney: a failed write restores oldNum and returns false.
			if(PlayerDB.updatePlayerRealMoneyAndVip(playerNode.getPlayerId(), playerNode.getGamePlayer().getRealMoney(), vipLevel))
			{
				// BPLog 充值
				BPUtil.acquire(playerNode, 13601, realMoneyChange, playerNode.getGamePlayer().getRealMoney(),
						1);
				return true;
			}
			else
				playerNode.getGamePlayer().setRealMoney(oldNum);
		}
		return false;
	}

	/**
	 * 设置玩家名字
	 * 
	 * @param playerNode
	 * @param name
	 */
	static public boolean setName(PlayerNode playerNode, String name)
	{
		// 过滤关键字
		name = SQLFilter.sql_inj(name);
		// The name passes through SQLFilter.sql_inj before NameMgrDB stores it, and NameMgrDB's
		// result is returned as is.
		return NameMgrDB.updatePlayerName(playerNode, name);
	}

	/**
	 * Same filtering as setName, but the name goes to NameMgrDB.changePlayerName instead of
	 * updatePlayerName.
	 */
	static public boolean changeName(PlayerNode playerNode, String name)
	{
		// 过滤关键字
		name = SQLFilter.sql_inj(name);
		return NameMgrDB.changePlayerName(playerNode, name);
	}

	/**
	 * 更新答题次数
	 * 
	 * @param playerNode
	 * @param change
	 * @param cd
	 * @param KodLogEventId
	 * @return
	 */
	static public boolean addQinInfoAnswerCount(PlayerNode playerNode, int change, ConfigDatabase cd, int KodLogEventId)
	{
		// The only adder here that checks for a missing PlayerInfo; without one it returns false
		// rather than reaching the answer-count object.
		PlayerInfo playerInfo = playerNode.getPlayerInfo();
		if(playerInfo == null)
		{
			return false;
		}
		QinInfoAnswerCount qinInfoAnswerCount = playerInfo.getQinInfoAnswerCount();

		int iFrom = qinInfoAnswerCount.getAnswerCount();

		if(qinInfoAnswerCount.testAddAnswerCount(change, cd))
		{
			qinInfoAnswerCount.addAnswerCount(change, cd);

			// The whole answer-count object is passed to PlayerDB, not just the count.
			PlayerDB.updateQinInfoAnswerCount(playerNode.getPlayerId(), qinInfoAnswerCount);

			// KodLog
			KodLogUtil.special_id_change(playerNode, KodLogEventId, -16777197,
					qinInfoAnswerCount.getAnswerCount(), iFrom);
			return true;
		}
		return false;
	}
	
	/**
	 * Guild money lives on the guild player record and is saved through GuildPlayerDB; otherwise
	 * it follows the same test, apply, save and log order as game money.
	 */
	static public boolean addGuildMoney(PlayerNode playerNode, int change, int KodLogEventId)
	{
		int iFrom = playerNode.getGamePlayer().getGuildPlayer().getGuildMoney();
		if(playerNode.getGamePlayer().getGuildPlayer().testAddGuildMoney(change))
		{
			playerNode.getGamePlayer().getGuildPlayer().addGuildMoney(change);
			GuildPlayerDB.updatePlayerGuildMoney(playerNode.getPlayerId(), playerNode.getGamePlayer().getGuildPlayer().getGuildMoney());
			
			// kod
			KodLogUtil.special_id_change(playerNode, KodLogEventId, -16777192, playerNode.getGamePlayer().getGuildPlayer().getGuildMoney(), iFrom);
			
			if(change > 0)
				// BPLog 加钱
				BPUtil.acquire(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getGuildPlayer().getGuildMoney(), 14);
			else
				// BPLog 减钱
				BPUtil.moneyCost(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getGuildPlayer().getGuildMoney(), 14);
			return true;
		}
		return false;
	}
	
	/**
	 * Guild boss count takes the same path as guild money, with its own log codes, and is logged
	 * through acquire or moneyCost like a currency.
	 */
	static public boolean addGuildBossCount(PlayerNode playerNode, int change, int KodLogEventId)
	{
		int iFrom = playerNode.getGamePlayer().getGuildPlayer().getGuildBossCount();
		if(playerNode.getGamePlayer().getGuildPlayer().testAddGuildBossCount(change))
		{
			playerNode.getGamePlayer().getGuildPlayer().addGuildBossCount(change);
			GuildPlayerDB.updatePlayerGuildBossCount(playerNode.getPlayerId(), playerNode.getGamePlayer().getGuildPlayer().getGuildBossCount());

			// kod
			KodLogUtil.special_id_change(playerNode, KodLogEventId, -16777190,
					playerNode.getGamePlayer().getGuildPlayer().getGuildBossCount(), iFrom);

			if(change > 0)
				// BPLog 加钱
				BPUtil.acquire(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getGuildPlayer().getGuildBossCount(),
						16);
			else
				// BPLog 减钱
				BPUtil.moneyCost(playerNode, KodLogEventId, change, playerNode.getGamePlayer().getGuildPlayer().getGuildBossCount(),
						16);
			return true;
		}
		return false;
	}

	/**
	 * 设置玩家战力值
	 * 
	 * @param playerNode
	 * @param power
	 */
	static public void setPlayerPower(PlayerNode playerNode, int power)
	{
		int oldPower  = playerNode.getGamePlayer().getPower();
		// Power is written only when it differs, so repeated calls with the same value make no
		// database update.
		if(oldPower != power) {
			playerNode.getGamePlayer().setPower(power);
			PlayerDB.upldatePlayerPower(playerNode.getPlayerId(), power);
		}
	}
}
