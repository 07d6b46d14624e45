/*
 * Works out a player's zentia activity state. It checks whether server-wide reward tiers or shop
 * goods are available to the player, clears points and rebuilds the exchange list when the
 * activity changes, and refreshes that list on a schedule or when the player asks. refreshExchange
 * does the core work: it draws distinct exchange ids by weight from a group and shuffles them,
 * then overwrites the leading slots with items drawn from the groups of active counters.
 * activityChange, systemRefresh and playerRefresh all update counters through
 * ZentiaData.getCounterGroup before rebuilding the list and then persist through
 * ZentiaDB.updateZentia. The ZentiaMgr singleton supplies the current activity number and the
 * server point total.
 */
package com.jalrevex.corgi.server.gameserver.zentia.util;

import ClientServerCommon.AssetDescConfig;
import ClientServerCommon.AvatarConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.Cost;
import ClientServerCommon.EquipmentConfig;
import ClientServerCommon.IllustrationConfig;
import ClientServerCommon.SkillConfig;
import ClientServerCommon.ZentiaConfig;

import com.jalrevex.common.ValueRandomer;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.KodLogUtil;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.marquee.data.FlowMessageBroadcaster;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaData;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaMgr;
import com.jalrevex.corgi.server.gameserver.zentia.data.struct.CounterGroup;
import com.jalrevex.corgi.server.gameserver.zentia.data.struct.ZentiaExchange;
import com.jalrevex.corgi.server.gameserver.zentia.db.ZentiaDB;
import com.jalrevex.corgi.server.gameserver.zentia.db.ZentiaRankDB;
import com.jalrevex.gamedata.player.PlayerDB;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.ItemType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZentiaUtil
{
	private static final Logger logger = LoggerFactory.getLogger(ZentiaUtil.class);
	
	/**
	 * Color prefix that returns broadcast text to its base color after each highlighted segment;
	 * it also starts the timestamp.
	 */
	private static String defaultColor = "RGBA(0.941, 0.816, 0.557, 1.0)";
	/**
	 * Color prefix for quality-level-3 item names; levels 4 and 5 use FlowMessageBroadcaster
	 * colors instead.
	 */
	private static String quality3 = "RGBA(0.102,0.627,0.957,1.0)";

	/**
	 * Returns true on the first reward tier that the server total has reached, whose reward level
	 * is not in the player's claimed list, and whose player threshold the player's own total
	 * meets. For example, with a server total of 5000, a tier needing 4000 server and 300 player
	 * points, and a player with 200 points, the result is false. It also returns false when no
	 * activity config exists or the player is below MinLevel.
	 */
	public static boolean hasServerRewardCanGet(ConfigDatabase cd, PlayerNode playerNode)
	{
		ZentiaConfig.ZentiaActivity zentiaActivityCfg = getZentiaActivity(cd);
		if(zentiaActivityCfg == null
				|| zentiaActivityCfg.get_MinLevel() > playerNode.getGamePlayer().getLevel())
		{
			return false;
		}
		List<Integer> serverRewardLevelIds = playerNode.getPlayerInfo().getZentiaData().getServerRewardLevelIds();
		long serverTotalZentia = ZentiaMgr.getInstance().getServerZentiaPoint();
		int playertTotalZentia = playerNode.getPlayerInfo().getZentiaData().getTotalZentiaPoint();
		ZentiaConfig.ServerReward serverReward = null;
		for(int i = 0; i < zentiaActivityCfg.Get_ServerRewardsCount(); i++)
		{
			serverReward = zentiaActivityCfg.Get_ServerRewardsByIndex(i);
			if(serverTotalZentia >= serverReward.get_ServerZentiaPoint()
					&& !serverRewardLevelIds.contains(serverReward.get_RewardLevel()) 
					&& playertTotalZentia >= serverReward.get_PlayerZentiaPoint())
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same scan as hasServerRewardCanGet without the player-point condition, so it reports tiers
	 * the server has unlocked that the player has not claimed, even when the player cannot yet
	 * claim them.
	 */
	public static boolean hasServerRewardNotGet(ConfigDatabase cd, PlayerNode playerNode)
	{
		ZentiaConfig.ZentiaActivity zentiaActivityCfg = getZentiaActivity(cd);
		if(zentiaActivityCfg == null
				|| zentiaActivityCfg.get_MinLevel() > playerNode.getGamePlayer().getLevel())
		{
			return false;
		}
		List<Integer> serverRewardLevelIds = playerNode.getPlayerInfo().getZentiaData().getServerRewardLevelIds();
		long serverTotalZentia = ZentiaMgr.getInstance().getServerZentiaPoint();
		
		ZentiaConfig.ServerReward serverReward = null;
		for(int i = 0; i < zentiaActivityCfg.Get_ServerRewardsCount(); i++)
		{
			serverReward = zentiaActivityCfg.Get_ServerRewardsByIndex(i);
			if(serverTotalZentia >= serverReward.get_ServerZentiaPoint()
					&& !serverRewardLevelIds.contains(serverReward.get_RewardLevel()) )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike the two checks above, this applies no minimum level check; it reports true if the
	 * current zentia balance covers the price of any exchange good priced in the cost id checked
	 * below.
	 */
	public static boolean hasGoodsCanBuy(ConfigDatabase cd, PlayerNode playerNode)
	{
		ZentiaConfig.ZentiaActivity zentiaActivityCfg = getZentiaActivity(cd);
		if(zentiaActivityCfg == null)
		{
			return false;
		}
		
		int zentia = playerNode.getGamePlayer().getZentia();
		for(int i = 0; i < zentiaActivityCfg.Get_ZentiaExchangeGoodsCount(); i++)
		{
			Cost cost = zentiaActivityCfg.Get_ZentiaExchangeGoodsByIndex(i).get_Cost();
			// Goods priced under any other cost id are ignored; this is the same id that
			// deleteZentiaPoint passes to KodLogUtil when it logs the balance reset.
			if(cost.get_id() == - 16777193 && zentia >= cost.get_count())
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Looks up the activity entry for the activity number currently held by ZentiaMgr; returns
	 * null if ZentiaConfig is absent or has no entry for that number.
	 */
	private static ZentiaConfig.ZentiaActivity getZentiaActivity(ConfigDatabase cd)
	{
		ZentiaConfig zentiaCfg = cd.get_ZentiaConfig();
		if(zentiaCfg == null)
		{
			return null;
		}
		return zentiaCfg.GetZentiaActivityByActivityNum(ZentiaMgr.getInstance().getActivityNum());
	}
	
	public static boolean isLevelEnough(PlayerNode playerNode, ZentiaConfig.ZentiaActivity zentiaActivityCfg)
	{
		// A player exactly at MinLevel counts as high enough.
		if(playerNode.getGamePlayer().getLevel() < zentiaActivityCfg.get_MinLevel())
		{
			return false;
		}
		return true;
	}
	
	public static boolean isFunctionOpen(ConfigDatabase cd)
	{
		// The function is closed when ZentiaConfig is absent.
		if(cd.get_ZentiaConfig() != null){
			return cd.get_ZentiaConfig().get_IsOpen();
		}
		return false;
	}
	
	/**
	 * 活动切换时清零并重新生成交换列表
	 */
	public static void activityChange(PlayerNode playerNode, ConfigDatabase cd, boolean isNotifyClient)
	{
		ZentiaConfig zentiaCfg = cd.get_ZentiaConfig();
		if(zentiaCfg == null){
			logger.error("________activityChange error, get zentiaCfg is null");
			return;
		}
		
		ZentiaData zentiaData = playerNode.getPlayerInfo().getZentiaData();
		int activityNum = ZentiaMgr.getInstance().getActivityNum();
		// Nothing changes until the activity has started and ZentiaActivityUtil reports that this
		// player has not yet moved to the current activity.
		if(!ZentiaActivityUtil.isActivityStart())
		{
			return;
		}
		if(!ZentiaActivityUtil.isActivityChange(playerNode))
		{
			return;
		}
		// 清零
		deleteZentiaPoint(playerNode, isNotifyClient);
		// The balance, counters and point total are cleared before the activity config lookup, so
		// if that lookup fails the points stay cleared while the stored activity number stays
		// unchanged.
		zentiaData.clearCounterAndZentiaPoint();
		
		ZentiaConfig.ZentiaActivity zentiaActivityCfg = zentiaCfg.GetZentiaActivityByActivityNum(activityNum);
		if(zentiaActivityCfg == null){
			logger.error("________Get zentiaActivityCfg is null, activityNum: " + activityNum);
			return;
		}
		zentiaData.getCounterGroup(zentiaCfg, zentiaActivityCfg);//通过该方法更新计时器,相当于计时器数组初始化
		// 生成交换列表
		refreshExchange(zentiaData, zentiaCfg,  zentiaActivityCfg, 1, cd);
		
		// Storing the activity number and refresh time after the list is rebuilt is what lets
		// later calls treat this player as current; refresh type 1 above selects the system
		// exchange group.
		zentiaData.setActivityNum(activityNum);
		zentiaData.setLastRefreshTime(System.currentTimeMillis());
		// Saves first, then notifies the assistant observers of the zentia system.
		ZentiaDB.updateZentia(playerNode);
		playerNode.getPlayerInfo().getAssisantData().getZentiaSystem().notifyObservers();
		
	}
	
	/**
	 * Reads the old balance before zeroing it so both logs record the amount removed; for example,
	 * a balance of 120 is logged as a change of -120 with a resulting balance of 0. The client is
	 * told only when isNotifyClient is set.
	 */
	private static void deleteZentiaPoint(PlayerNode playerNode, boolean isNotifyClient)
	{
		int change = playerNode.getGamePlayer().getZentia();
		playerNode.getGamePlayer().setZentia( 0);
		PlayerDB.updateZentia(playerNode.getPlayerId(), playerNode.getGamePlayer().getZentia());
		if(isNotifyClient)
		{
			sendSyncZentia(playerNode.getPlayerId(), playerNode.getGamePlayer().getZentia());
		}
		BPUtil.moneyCost(playerNode, 19004, -change, playerNode.getGamePlayer().getZentia(), 13);		
		KodLogUtil.special_id_change(playerNode, 19004, -16777193, playerNode.getGamePlayer().getZentia(), change);
	}

	private static void sendSyncZentia(Integer playerId, int count)
	{
		// Wraps the new balance in a GC_SyncZentiaRes message and sends it to that one player's
		// client.
		GameProtocolsForClient.GC_SyncZentiaRes.Builder builder = GameProtocolsForClient.GC_SyncZentiaRes.newBuilder();
		builder.setCount(count);
		
		Protocol	protocol = new Protocol(196931);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(playerId, protocol);
	}	
	
	/* ---------------------------------------------------------------------------------------------
	 * 
	 * 											refreshExchange
	 * 
	 * ---------------------------------------------------------------------------------------------
	 */
	
	public static void refreshExchange(ZentiaData zentiaData, ZentiaConfig zentiaConfig, ZentiaConfig.ZentiaActivity zentiaActivityCfg, int refreshType, ConfigDatabase cd)
	{
		// Refresh type 2 (player) draws from ExchangeGroupId; any other value, such as the 1 used
		// by system refresh and activity change, draws from SysExchangeGroupId. The type is also
		// passed on to the counter logic.
		int exchangeGroupId = 0;
		String tmpRefreshType = "";
		if(refreshType == 2)
		{
			exchangeGroupId = zentiaActivityCfg.get_ExchangeGroupId();
			tmpRefreshType = "Player";
		}
		else
		{
			exchangeGroupId = zentiaActivityCfg.get_SysExchangeGroupId();
			tmpRefreshType = "System";
		}
		ZentiaConfig.ExchangeGroup exchangeGroup = zentiaConfig.GetExchangeGroupById(exchangeGroupId);
		// With no group found, the player's existing exchange list is left as it was.
		if(exchangeGroup == null){
			logger.error("_______refreshExchange error, wrong exchangGroupId={} from ZentiaActivityConfig, zentiaId={}, refreshType={}", exchangeGroupId, zentiaActivityCfg.get_ZentiaId(), tmpRefreshType);
			return ;
		}
		
		// The list doubles as the exclusion set for genExchangeId, so each draw differs from
		// earlier ones; if the group has 3 goods and ExchangeCount is 4, the fourth draw yields 0.
		List<Integer> list = new ArrayList<>();
		//1.生成zentiacOUNT个单次交换奖励
		for(int j = 0; j < zentiaActivityCfg.get_ExchangeCount(); j++)
		{
			int exchangeId = genExchangeId(exchangeGroup, list);
			list.add(exchangeId);
		}
		//2.随机顺序
		Collections.shuffle(list);
		logger.debug("_______refreshExchange,refreshType={} 1.gen exchangItem and shuffle, exchangId:{}",tmpRefreshType,list);
		//3.初始化全部商品index和exchangId
		zentiaData.getZentiaExchanges().clear();
		List<ZentiaExchange> tmp = new ArrayList<>();
		ZentiaExchange zentiaExchange = null;
		for(int i =0; i< list.size(); i++){
			// The index records each slot's position after the first shuffle.
			zentiaExchange = new ZentiaExchange(list.get(i), i);
			tmp.add(zentiaExchange);
		}
		
		//4.选取有效的计时器,随机并替换exchangeGroup相应index上的商品
		CounterGroup counterGroup = zentiaData.getCounterGroup(zentiaConfig, zentiaActivityCfg);//通过该方法更新计时器
		// Counter ids map one to one onto slots from the front; with 6 slots and 2 active
		// counters, slots 0 and 1 are replaced, and any counters beyond the slot count are
		// ignored.
		List<Integer> listCounter = counterGroup.getAndActiveCounters(zentiaConfig, zentiaActivityCfg, refreshType, cd);
		int listCounterSize = listCounter.size();
		ZentiaExchange zentiaCounterExchange = null;
		boolean hasActiveCounter = false;// 当前是否有有效计时器
		for(int i = 0; i < tmp.size() && i < listCounterSize; i++){
			int counterId  = listCounter.get(i).intValue();
			ZentiaConfig.Counter counterCfg = zentiaConfig.GetCounterByCounterId(counterId);
			// A skipped counter leaves the normal item in its slot.
			if(counterCfg == null)
			{
				logger.debug("_______refreshExchange error,refreshType={} can't find counterConfig with counterId={}", tmpRefreshType, counterId);
				continue;
			}
			ZentiaConfig.ExchangeGroup counterExchangeGroup = zentiaConfig.GetExchangeGroupById(counterCfg.get_ExchangeGroupId());
			if(counterExchangeGroup==null)
			{
				logger.error("_______refreshExchange error,refreshType={} can't find exchangeGroupConfig with exchangeGroupId={} from counterCfg,counterId={}", tmpRefreshType, counterCfg.get_ExchangeGroupId(), counterId);
				continue;
			}
			// Passing an empty exclusion list means a counter item may repeat an exchange id
			// already in the list.
			int counterExchangId = genExchangeId(counterExchangeGroup, new ArrayList<Integer>());		
			// Keeps the slot's original index and records the refresh type and counter id on the
			// replacement entry.
			zentiaCounterExchange = new ZentiaExchange(counterExchangId, tmp.get(i).getIndex(), refreshType, counterId);
			tmp.set(i,zentiaCounterExchange);
			hasActiveCounter  = true;
			logger.debug("_______refreshExchange,refreshType={} 2.gen counter exchangItem, replacedExchangId={}, counterId={}, new exchangId={}", tmpRefreshType, list.get(i), counterId, counterExchangId);
		}
		//5.count打破index信息后随机顺序
		if(hasActiveCounter){
			Collections.shuffle(tmp);	
			StringBuffer exchangString = new StringBuffer();
			for(int i = 0; i< tmp.size(); i++){
				exchangString.append(tmp.get(i).getExchangeId()).append(',');
			}
			logger.debug("_______refreshExchange,refreshType={} 3.shuffle exchangItem after all counter replaced, exchangId:{}", tmpRefreshType, exchangString);			
		}
		zentiaData.getZentiaExchanges().addAll(tmp);
	}
	
	private static int genExchangeId(ZentiaConfig.ExchangeGroup exchangeGroup, List<Integer> list)
	{
		// Adds every goods entry not already in the list to a ValueRandomer with its configured
		// weight and takes its pick; when every entry is excluded or the group is empty, the pick
		// is null.
		ValueRandomer  random = new ValueRandomer();
		for(int i = 0; i < exchangeGroup.Get_GoodsWeightsCount(); i++)
		{
			ZentiaConfig.GoodsWeight goodsWeight = exchangeGroup.Get_GoodsWeightsByIndex(i);
			int exchangeId = goodsWeight.get_ExchangeId();
			if(!list.contains(exchangeId))
			{
				random.addValue(goodsWeight.get_Weight(), goodsWeight.get_ExchangeId());
			}
		}
		random.SetTotalValue();
		Object res = random.RandomData();
		// 没有可选的商品时返回0
		if(res != null)
		{
			return (Integer) res;
		}
		else
		{
			logger.error("________genExchangeId error, config ZentiaConfig.ExchangeGroup wrong, exchangeGroupId={}", exchangeGroup.get_ExchangeGroupId());
			return 0;
		}
	}
	
	/**
	 * 系统刷新
	 * @param playerNode
	 * @param zentiaCfg
	 * @param zentiaActivityCfg
	 */
	public static void systemRefresh(PlayerNode playerNode, ZentiaConfig zentiaCfg, ZentiaConfig.ZentiaActivity zentiaActivityCfg, ConfigDatabase cd)
	{
		ZentiaData zentiaData = playerNode.getPlayerInfo().getZentiaData();
		// Skips the refresh unless a refresh boundary has passed since the last refresh.
		if(!isNeedSysRefresh(zentiaData.getLastRefreshTime(), cd))
		{
			return;
		}
		// The system refresh (type 1) is counted on the counters before regeneration, so counters
		// it activates are available to refreshExchange.
		zentiaData.getCounterGroup(zentiaCfg, zentiaActivityCfg).addRefreshTimes(zentiaCfg, 1, cd);
		refreshExchange(zentiaData, zentiaCfg, zentiaActivityCfg, 1, cd);
		// Only system refresh advances lastRefreshTime; player refreshes leave the schedule
		// untouched.
		zentiaData.setLastRefreshTime(System.currentTimeMillis());
		ZentiaDB.updateZentia(playerNode);
	}
	
	//玩家刷新方法
	public static void playerRefresh(PlayerNode playerNode, ZentiaConfig zentiaCfg, ZentiaConfig.ZentiaActivity zentiaActivityCfg, ConfigDatabase cd){
		ZentiaData zentiaData = playerNode.getPlayerInfo().getZentiaData();
		// Runs on every call with no time check, counting a type 2 refresh and drawing from the
		// player exchange group.
		zentiaData.getCounterGroup(zentiaCfg, zentiaActivityCfg).addRefreshTimes(zentiaCfg, 2, cd);
		refreshExchange(zentiaData, zentiaCfg, zentiaActivityCfg, 2, cd);
		ZentiaDB.updateZentia(playerNode);
	}
	
	private static boolean isNeedSysRefresh(long lastRefreshTime, ConfigDatabase cd)
	{
		// If the last refresh happened before a boundary and now is after it, the two computed
		// next-refresh times differ; within one interval they are equal.
		long nextRefreshTime = ZentiaActivityUtil.getNextRefreshTime(System.currentTimeMillis(), cd);
		long time = ZentiaActivityUtil.getNextRefreshTime(lastRefreshTime, cd);
		if(nextRefreshTime != time )
		{
			return true;
		}
		return false;
	}
	
	/* ---------------------------------------------------------------------------------------------
	 * 
	 * 								addActivedTimesWhenExchange
	 * 
	 * ---------------------------------------------------------------------------------------------
	 */
	
	public static void addActivedTimesWhenExchange(PlayerNode playerNode, ConfigDatabase cd, ZentiaExchange zentiaExchange, ZentiaConfig zentiaCfg, ZentiaConfig.ZentiaActivity zActivityCfg, ZentiaConfig.ZentiaExchange exchangeCfg){
		// Counters are updated first, and exceptions from message building are caught, so a
		// broadcast failure cannot stop the save below.
		CounterGroup counterGroup = playerNode.getPlayerInfo().getZentiaData().getCounterGroup(zentiaCfg, zActivityCfg);
		counterGroup.addActivedTimesWhenExchange(zentiaExchange, zentiaCfg, cd);
		try{
			genFlowMessage(playerNode, cd, zentiaExchange, zentiaCfg, zActivityCfg, exchangeCfg);
		} catch (Exception e){
			logger.error("Create zentia flowMessage failed, zentiaExchangId ={} \n{}", exchangeCfg.get_ExchangeId(), ExceptionUtils.getStackTrace(e));
		}
		ZentiaDB.updateZentia(playerNode);	
	}
	
	/**
	 * 生成广播信息
	 * @param playerNode
	 * @param cd
	 * @param zentiaExchange
	 * @param zentiaCfg
	 * @param zActivityCfg
	 * @param exchangeCfg
	 */
	private static void genFlowMessage(PlayerNode playerNode, ConfigDatabase cd, ZentiaExchange zentiaExchange, ZentiaConfig zentiaCfg, ZentiaConfig.ZentiaActivity zActivityCfg, ZentiaConfig.ZentiaExchange exchangeCfg){
		// No broadcast when the exchange has broadcasting disabled or an empty message template.
		if(!exchangeCfg.get_IsActiveFlowMessage()){
			return ;
		}
		String message = exchangeCfg.getMessage();
		if(message == null || message.trim().length() == 0){
			return ;
		}
		// Each {} placeholder becomes %s for String.format, which fills them in order: time plus
		// newline, player name, item text, zentia text.
		message = message.replaceAll("\\{}", "%s");		
		
		String time = defaultColor + ServerUtil.getTimeForTLog();
		// Each colored part is followed by defaultColor so the text after it returns to the base
		// color.
		String playerName = "RGBA(0.95,0.59,0.36,1.0)" +playerNode.getGamePlayer().getFixName()+ defaultColor;
		
		int id =  exchangeCfg.get_Reward().get_id();
		AssetDescConfig.AssetDesc assetCfg = cd.get_AssetDescConfig().GetAssetDescById(id);
		
		String itemName = "";
		int itemId = id;
		// A reward id with no AssetDesc is treated as a fragment: the illustration maps it to the
		// whole item, whose name gets a suffix string chosen by item type.
		if(assetCfg != null)
		{
			itemName = assetCfg.get_name();
		}
		else
		{
			//碎片
			IllustrationConfig.Illustration illustrationCfg = cd.get_IllustrationConfig().GetIllustrationByFragmentId(id);
			if(illustrationCfg == null)
			{
				logger.error("________zentia genFlowMessage error, can't get IllustrationConfig.Illustration by fragmentId={}, zentiaExchangeId={}", id, exchangeCfg.get_ExchangeId());
				return ;
			}
			itemId = illustrationCfg.get_Id();
			assetCfg = cd.get_AssetDescConfig().GetAssetDescById(itemId);
			if(assetCfg == null)
			{
				logger.error("________zentia genFlowMessage error, can't get AssetDescConfig.AssetDesc from IllustrationConfig.Illustration by fragmentId={}, itemId={}, zentiaExchangeId={}", id, illustrationCfg.get_Id(), exchangeCfg.get_ExchangeId());
				return;
			}
			itemName = assetCfg.get_name();
			if(ItemType.isAvatar(itemId)){
				itemName = itemName+ cd.get_StringsConfig().GetString("UI","ServerText_ZentiaMsg_Soul");
			} else if(ItemType.isEquipment(itemId)){
				itemName = itemName+ cd.get_StringsConfig().GetString("UI","ServerText_ZentiaMsg_Debris");
			} else if(ItemType.isSkill(itemId)){
				itemName = itemName+ cd.get_StringsConfig().GetString("UI","ServerText_ZentiaMsg_Debris");
			}
		}
		
		int itemCount = exchangeCfg.get_Reward().get_count();
		int breakThoughtLevel = exchangeCfg.get_Reward().get_breakthoughtLevel();
		
		int qualityLevel = 0;
		// Quality comes from the resolved item id, so a fragment takes its whole item's quality;
		// unknown items stay at 0 and get no color prefix.
		if(ItemType.isAvatar(itemId)){
			AvatarConfig.Avatar avatarCfg = cd.get_AvatarConfig().GetAvatarById(itemId);
			if(avatarCfg != null){
				qualityLevel = avatarCfg.get_qualityLevel();
			}
		} else if(ItemType.isEquipment(itemId)){
			EquipmentConfig.Equipment equipCfg = cd.get_EquipmentConfig().GetEquipmentById(itemId);
			if(equipCfg != null){
				qualityLevel = equipCfg.get_qualityLevel();
			}
		} else if(ItemType.isSkill(itemId)){
			SkillConfig.Skill skillCfg = cd.get_SkillConfig().GetSkillById(itemId);
			if(skillCfg != null){
				qualityLevel = cd.get_SkillConfig().GetSkillById(itemId).get_qualityLevel();
			}
		}
		
		String itemStr = "";
		switch(qualityLevel){
		case 3://蓝色
			itemName = quality3 + itemName;
			break;
		case 4://紫色
			itemName = FlowMessageBroadcaster.QualityColor.QUALITY4.getColorString() + itemName;
			break;
		case 5://黄色
			itemName = FlowMessageBroadcaster.QualityColor.QUALITY5.getColorString() + itemName;
			break;
		default:
			break;
		}
		
		String numColor = "RGBA(1.0,1.0,1.0,1.0)";
		// For a name X with count 2, this gives the colored name, a white x2, then the base color;
		// a breakthrough level of 1 or more is put in front together with the Break string.
		itemStr = itemName + numColor + "x"+ itemCount + defaultColor;
		if(breakThoughtLevel > 0){
			itemStr = breakThoughtLevel+cd.get_StringsConfig().GetString("UI","ServerText_ZentiaMsg_Break")+itemStr;
		}
		
		AssetDescConfig.AssetDesc zentiaAssetCfg = cd.get_AssetDescConfig().GetAssetDescById(exchangeCfg.get_ZentiaReward().get_id());
		String zentiaName = zentiaAssetCfg.get_name();
		int zentiaCount = exchangeCfg.get_ZentiaReward().get_count();
		// The zentia reward reads as a white count followed by its name in the base color.
		String zentiaStr = numColor + zentiaCount + defaultColor +zentiaName;

		message = String.format(message, time + "\n", playerName, itemStr, zentiaStr);
		logger.debug("_____genFlowMessage:{}", message);
		//广播
		ZentiaMgr.getInstance().addFlowMessage(message);
		ZentiaRankDB.updateZentiaRank();
	}

	/**
	 * 判断计时器是否在有效的活动日期
	 * @param counterCfg
	 * @param day
	 * @return
	 */
	public static boolean isCounterActivityDayRight(ZentiaConfig.Counter counterCfg, int day)
	{
		// A linear scan of the configured days; a counter with no days never matches.
		for(int i =0 ; i< counterCfg.Get_ActivityDayCount(); i++)
		{
			if(counterCfg.Get_ActivityDayByIndex(i) == day)
			{
				return true;
			}
		}
		return false;
	}
}
