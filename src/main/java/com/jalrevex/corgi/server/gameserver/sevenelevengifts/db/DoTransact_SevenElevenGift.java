/*
 * Runs one seven-eleven gift request inside a database transaction, choosing by request type
 * between reading the player's record, turning one digit of a three-digit number, or converting
 * the finished number into a reward or an exchange code. The constructor captures the request, and
 * doProc reads and writes rows on the caller's connection through RowSevenElevenGift and
 * RowSevenElevenGiftExchangeCode. The caller then reads the result code, the gift and any exchange
 * code through the getters. Each branch first sets result to its own default code and overwrites
 * it wherever it stops early, so getResult only means something after doProc has run.
 */
package com.jalrevex.corgi.server.gameserver.sevenelevengifts.db;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.SevenElevenGiftConfig;

import com.jalrevex.corgi.gameconfiguration.AreaData;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.GiftNunberCounter;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.SevenElevenGift;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.SevenElevenGiftExchangeCode;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.SevenElevenGiftMgr;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.TurnNumberCreator;
import com.jalrevex.gamedata.area.AreaConfigMgr;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoTransact_SevenElevenGift implements InterfaceTransact
{
	private static final Logger logger = LoggerFactory.getLogger(DoTransact_SevenElevenGift.class);

	private int playerId;
	private int accountId;
	private String deviceId;
	private int position;
	private String exchangeCode;
	private int convertType;

	/**
	 * Selects which branch of doProc runs; a value matching none of the three checks leaves result
	 * at 0 and touches no rows.
	 */
	private SevenElevenGiftMgr.SevenElevenGiftType type;

	private SevenElevenGift gift;

	/**
	 * The query branch fills this with an unused code for the current number, while the conversion
	 * branch fills it with a new object carrying the granted reward or with the code taken from
	 * the table.
	 */
	SevenElevenGiftExchangeCode sevenElevenGiftExchangeCode;

	/**
	 * Stays 0 until doProc enters a branch, and each branch replaces it with that branch's default
	 * before any check.
	 */
	private int result = 0;

	public DoTransact_SevenElevenGift(int playerId, String deviceId, int position, int convertType, SevenElevenGiftMgr.SevenElevenGiftType type)
	{
		// Rows are keyed by this account id, although the column that holds it is named player_id.
		this.accountId = ServerUtil.getAccountId(playerId);
		this.playerId = playerId;
		this.type = type;
		this.deviceId = deviceId;
		this.position = position;
		this.convertType = convertType;
	}
	
	@Override
	public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException 
	{
		// Every database call passes ++index, so the first call uses slot 0 and each later call
		// gets its own statement and row-set slot. The exchange-code conversion path uses four
		// slots (0 to 3), so vps and vrs must hold at least four entries.
		int index = -1;

		ConfigDatabase cfg = CfgDB.getPlayerConfig(playerId);

		// 查询
		if(type == SevenElevenGiftMgr.SevenElevenGiftType.QUERY_GIFT)
		{
			// 一进来，如果已经进行了查询操作，首先返回查询已经完成的结果
			result = 1245657;

			SevenElevenGiftConfig config = cfg.get_SevenElevenGiftConfig();
			if(config == null)
			{
				result = 3342811;
				return;
			}
			// 按道理，第一次进来应该是没有数据的
			gift = RowSevenElevenGift.selectSevenElevenGift(++index, con, vps, vrs, accountId);

			// The new gift is only returned to the caller with its convert flag set; nothing is
			// written to the table here.
			if(gift == null)
			{
				// 这样就是第一次来操作了，所以，需要查询一下 deviceId是否有新增？，因为可能同一个设备不同的id进行操作的
				gift = new SevenElevenGift();
				gift.setCanSevenElevenConvert(true);

				// A device that already made a record under another account gets its own code,
				// which is checked before the default first-visit result.
				boolean isUsed = RowSevenElevenGift.isDeviceIdUsed(++index, con, vps, vrs, deviceId);

				if(isUsed)
				{
					// 这个设备已使用过
					result = 7537113;
					return;
				}
				// 第一次进入查询界面，还没有任何数据，return即可
				result = 1245657;
				return;
			}

			// 当前共享数字值
			int convertNumber = getTotalNumber(gift);

			// 根据当前值，获取 numberConvert
			SevenElevenGiftConfig.NumberConvert numberCt = config.getNumberConvertByNumber(convertNumber);

			if(numberCt == null)
			{
				result = 3342811;
				return;
			}

			// 如果选择的是兑换码，去查询兑换码是否还有，并且判断，是否是在本区兑换过
			sevenElevenGiftExchangeCode = RowSevenElevenGiftExchangeCode.selectPrivate(++index, con, vps, vrs, convertNumber);

			// 查询是否在本区兑换过
			if(sevenElevenGiftExchangeCode != null && gift.getConvertArea() == AreaData.getAreaId())
			{
				gift.setCanSevenElevenConvert(true);
			}

			// Only a gift already converted as type 1 gets the configured reward attached for
			// display; any other gift ends here with result at its default.
			if(gift.getConvertType() == 1)
			{
				Reward reward = new Reward();
				reward = reward.fromClientServerCommon(config.getRewardByConvertNumber(convertNumber));
				gift.setReward(reward);
				// 直接回包了，当前只能选择领取奖励
				return;
			}
		}

		// 转动数字
		if(type == SevenElevenGiftMgr.SevenElevenGiftType.TURN_NUMBER)
		{
			result = 1245659;
			
			SevenElevenGiftConfig config = cfg.get_SevenElevenGiftConfig();
			if(config == null)
			{
				result = 3342811;
				return;
			}

			// 判断是否是转动第一位
			// 需要查询一下 deviceId是否有新增？，因为可能同一个设备不同的id进行操作的
			boolean isUsed = RowSevenElevenGift.isDeviceIdUsed(++index, con, vps, vrs, deviceId);
			if(isUsed && position == 1)
			{
				// 这个设备是否已经存在
				result = 8585691;
				return;
			}

			gift = RowSevenElevenGift.selectSevenElevenGift(++index, con, vps, vrs, accountId);

			if(gift != null)
			{
				// 第一条数据已经存在，还在转动第一个位置的话，就不合理
				if(this.position == 1)
				{
					result = 10682843;
					return;
				}
				// 非正常请求，直接提示错误
				int newPos = gift.getNowPos();
				// Positions must go up one at a time: a stored nowPos of 1 accepts only position
				// 2, and a nowPos of 2 accepts only position 3.
				if(position != newPos + 1)
				{
					result = 9634267;
					return;
				}
			}
			else
			{
				// 如果第一条数据不存在，看看如果转动第一条数据之外的条目，肯定不行，非正常请求
				if(position != 1)
				{
					logger.info("---------------->" + position);
					result = 9634267;
					return;
				}
			}

			// A new record stores the area where it was created, and the conversion step later
			// compares this area with the current one before it hands out an exchange code.
			if(gift == null)
			{
				gift = new SevenElevenGift();
				gift.setPlayerId(accountId);
				gift.setDeviceId(deviceId);
				// 记录一下创建时候的区域Id
				gift.setConvertArea(AreaData.getAreaId());
			}

			// 相应信息存储下当前转动的是哪个位置
			gift.setNowPos(position);

			// 数字生成器
			GiftNunberCounter giftNunberCounter = SevenElevenGiftMgr.getInstance().getNumberCounter();

			// 先判断是否需要增加幸运值
			int ret = giftNunberCounter.isLuckyCounter(config, position);

			int number = 0;

			if(ret == -1)
			{
				// 不能增加幸运值，走随机流程
				number = TurnNumberCreator.turnNumberCreator(config, position);
			}
			else
			{
				// 幸运值有设置
				number = ret;
			}

			gift.setTurnNumber(number);

			// Position 1 inserts the row and later positions update it; a position with no case
			// here passes the checks above but writes nothing.
			switch(position)
			{
				case 1:
				{
					gift.setUnitPos(number);
					RowSevenElevenGift.insertPrivate(++index, con, vps, vrs, gift);
				}
					break;

				case 2:
				{
					gift.setDecadePos(number);
					RowSevenElevenGift.updatePrivate(++index, con, vps, vrs, gift);
				}
					break;

				case 3:
				{
					gift.setHundredPos(number);
					RowSevenElevenGift.updatePrivate(++index, con, vps, vrs, gift);
				}
					break;
			}
		}

		if(type == SevenElevenGiftMgr.SevenElevenGiftType.NUMBER_CONVERT)
		{
			result = 1245661;
			
			SevenElevenGiftConfig config = cfg.get_SevenElevenGiftConfig();
			if(config == null)
			{
				result = 3342813;
				return;
			}

			SevenElevenGift gift = RowSevenElevenGift.selectSevenElevenGift(++index, con, vps, vrs, accountId);

			if(gift == null)
			{
				result = 8585693;
				return;
			}

			// A record already converted as type 1 or 2 is rejected, so each record converts only
			// once.
			if(gift.getConvertType() == 1 || gift.getConvertType() == 2)
			{
				result = 7537117;
				return;
			}

			// The creation area is saved before it is overwritten with the current area, because
			// the exchange-code path below compares against it.
			int createArea = gift.getConvertArea();
			// 默认记录当前区域
			gift.setConvertArea(AreaData.getAreaId());
			gift.setConvertAreaName(AreaConfigMgr.getInstance().getAreaNameByAreaId(AreaData.getAreaId()));

			// 获取数字 转化成个位十位百位的 数字
			int convertNumber = getTotalNumber(gift);

			// Type 1 grants the configured reward to the online player and type 2 hands out an
			// exchange code; any other value writes nothing and leaves result at its default.
			if(convertType == 1)
			{
				sevenElevenGiftExchangeCode = new SevenElevenGiftExchangeCode();

				CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

				Reward reward = new Reward();

				ClientServerCommon.Reward rewardClient = config.getRewardByConvertNumber(convertNumber);

				
				Reward rewardTemp = new Reward();
				rewardTemp = rewardTemp.fromClientServerCommon(rewardClient);
				reward.megerReward(rewardTemp);

				// The reward needs the loaded player node, and without it the branch stops before
				// any reward is granted or any row is updated.
				PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);

				if(playerNode == null)
				{
					result = 2294237;
					return;
				}

				CostAndRewardAndSync crsHere = new CostAndRewardAndSync();

				// The reward is added to the player first, and the same reward object is then
				// merged into the sync data for the client and set as its fixed display reward.
				CostAndRewardManager.addReward(playerNode, reward, cfg, 24000);

				crsHere.mergeReward(reward);

				crsForClient.megerCostAndRewardAndSync(crsHere);

				crsForClient.setViewFixReward(reward);

				sevenElevenGiftExchangeCode.setCostAndRewardAndSync(crsForClient);

				Reward rewardShow = new Reward();
				rewardShow = rewardShow.fromClientServerCommon(config.getRewardByConvertNumber(convertNumber));

				sevenElevenGiftExchangeCode.setReward(rewardShow);

				gift.setConvertType(convertType);
				// 金币的数量，兑换时候做展示
				gift.setGoldQuantity(rewardClient.get_count());
				RowSevenElevenGift.updatePrivate(++index, con, vps, vrs, gift);
			}
			else if(convertType == 2)
			{
				// index 一定是0 才能执行到这
				// 如果兑换码，检查一下是否有兑换码，还有放入的兑换码是不是在该区域，才执行操作
				if(createArea != AreaData.getAreaId())
				{
					// 已经在本区域兑换过一次了，不能再走兑换码流程
					result = 10682845;
					return;
				}

				sevenElevenGiftExchangeCode = RowSevenElevenGiftExchangeCode.selectPrivate(++index, con, vps, vrs, convertNumber);

				if(sevenElevenGiftExchangeCode != null)
				{
					exchangeCode = sevenElevenGiftExchangeCode.getExchangCode();

					// 更新一下兑换码
					RowSevenElevenGiftExchangeCode.updatePrivate(++index, con, vps, vrs, sevenElevenGiftExchangeCode.getIdx());

					gift.setExchageCode(exchangeCode);
					gift.setConvertType(convertType);

					RowSevenElevenGift.updatePrivate(++index, con, vps, vrs, gift);
				}
				else
				{
					result = 6488541;
					return;
				}
			}
		}
	}

	/**
	 * Builds unit + decade*10 + hundred*100, so digits 3, 2 and 1 give 123. A null gift gives 0,
	 * and a decade or hundred of zero or below adds nothing, while the unit digit is added as it
	 * stands.
	 */
	private int getTotalNumber(SevenElevenGift gift)
	{
		if(gift == null)
		{
			return 0 ;
		}

		int convertNumber = gift.getUnitPos();

		if(gift.getDecadePos() > 0)
		{
			convertNumber += gift.getDecadePos() * 10;
		}

		if(gift.getHundredPos() > 0)
		{
			convertNumber += gift.getHundredPos() * 100;
		}

		return convertNumber;
	}

	public SevenElevenGiftExchangeCode getSevenElevenGiftExchangeCode()
	{
		return this.sevenElevenGiftExchangeCode;
	}

	public String getExchangeCode()
	{
		return this.exchangeCode;
	}
	
	public SevenElevenGift getGift()
	{
		return this.gift;
	}

	public int getResult()
	{
		return this.result;
	}

	public int getAccountId()
	{
		return accountId;
	}

	public void setAccountId(int accountId)
	{
		this.accountId = accountId;
	}
	
	@Override
	public String getName()
	{
		return this.getClass().getSimpleName();
	}
}
