/*
 * Answers a tavern query by building one TavernInfo per open, configured tavern from the player's
 * tavern data, plus the current activity's show cards and per-tavern rewards. The player is locked
 * from the data lookup until the response is fully assembled, and missing Tavern entries are
 * created in player data along the way. The entries are ordered by descending configured priority,
 * and a response carrying the request's callback and a result code is sent whichever check fails.
 */
package com.jalrevex.corgi.server.gameserver.tavern.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MysteryerConfig;
import ClientServerCommon.Reward;
import ClientServerCommon.TavernConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.mysteryer.util.MysteryerActivityUtil;
import com.jalrevex.corgi.server.gameserver.mysteryer.util.MysteryerUtil;
import com.jalrevex.corgi.server.gameserver.tavern.data.Tavern;
import com.jalrevex.corgi.server.gameserver.tavern.data.TavernData;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Consume;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_TavernQueryReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_TavernQueryReqHandler.class);

	/**
	 * 冒险列表查询请求处理函数
	 */
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		/// 消息转换
		GameProtocolsForClient.CG_TavernQueryReq request = (GameProtocolsForClient.CG_TavernQueryReq)message.getProtoBufMessage();

		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_TavernQueryRes.Builder builder = GameProtocolsForClient.GC_TavernQueryRes.newBuilder();
		// Starting result code; it is sent unchanged unless one of the checks below assigns
		// another code.
		int result = 1245258;
		builder.setCallback(request.getCallback());

		// 获取配置数据
		int playerId = sender.getClientUID().getPlayerID();
		logger.info("recv CG_TavernQueryReq playerId = {}", playerId);
		// The config is resolved per player before taking the lock, so every later config read in
		// this request uses the same database.
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		// The lock is taken before the try so that the finally block only unlocks a lock that was
		// actually acquired.
		ServerDataGS.playerManager.lockPlayer(playerId);

		try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode != null && null != playerNode.getPlayerInfo())
			{
			
				if (FunctionOpenUtil.isFunctionOpen(cd, playerNode, 15))
				{	
					TavernConfig tavernConfig = cd.get_TavernConfig();
					if (null == tavernConfig)
					{
						result = 3342410;
					}
					else
					{
	
						MysteryerConfig mysteryerConfig = cd.get_MysteryerConfig();
						if (null == mysteryerConfig)
						{
							result = 4390986;
						}
						else
						{
							//机关活动------------------------------------------start
							MysteryerUtil.activityChange(playerNode, cd, true);
							//活动配置信息
							MysteryerConfig.MysteryActivity mysteryActivityCfg = mysteryerConfig.GetMysteryActivityByNum(MysteryerActivityUtil.getActivityNum(cd));											
							
							// The three show card ids are added only when the current activity
							// number maps to an activity config; otherwise the response carries
							// none.
							if (null != mysteryActivityCfg)
							{
								builder.addMysteryerResourceIds(mysteryActivityCfg.get_ShowCardId1());
								builder.addMysteryerResourceIds(mysteryActivityCfg.get_ShowCardId2());
								builder.addMysteryerResourceIds(mysteryActivityCfg.get_ShowCardId3());
	
							}
							//机关活动------------------------------------------end
							// 按优先级从高到低排序
							TreeMap<Integer, CommonProtocols.TavernInfo> tavernInfos = new TreeMap<Integer, CommonProtocols.TavernInfo>(new Comparator<Integer>()
							{
								@Override
								public int compare(Integer o1, Integer o2)
								{
									// Equal priorities are kept, in configuration order.
									int cmp = o2.compareTo(o1);
									// Because this comparator never returns 0, put never replaces
									// an entry. For example, priorities 2, 7, 2 come out as 7
									// first, then the two 2s.
									return cmp != 0 ? cmp : 1;
								}
							});
							
							// The loop walks the configured taverns by index, not the player's
							// saved taverns. Saved taverns that are no longer configured or open
							// are not reported.
							int count = tavernConfig.Get_TavernsCount();
	
							TavernData tavernData = playerNode.getPlayerInfo().getTavernData();
							
							// 组包
							for (int i = 0; i < count; i++)
							{
								TavernConfig.Tavern tavernCfg = tavernConfig.Get_TavernsByIndex(i);
								if (null == tavernCfg)
								{
									continue;
								}
								
								if(!tavernCfg.get_IsOpen())
								{
									continue;
								}
								
								
								// A query can change player data here: a configured tavern with no
								// saved state gets a fresh Tavern stored under its config id. This
								// is one reason the player lock is held.
								Tavern tavern = tavernData.getTaverns().get(tavernCfg.get_Id());
								if(null == tavern)
								{
									tavern = new Tavern(tavernCfg.get_Id());
									tavernData.getTaverns().put(tavern.getTavernId(), tavern);
								}
								
								
								CommonProtocols.TavernInfo.Builder tavernInfoBuidler = CommonProtocols.TavernInfo.newBuilder();
								tavernInfoBuidler.setId(tavernCfg.get_Id());
								tavernInfoBuidler.setAlreadyTenTavern(tavern.isAlreadyTenTavern());
								
								List<Integer> specialRewardIds = new ArrayList<Integer>();
								for(int index = 0;index<tavernCfg.Get_SepicalRewardIdCount();index++)
								{
									specialRewardIds.add(tavernCfg.Get_SepicalRewardIdByIndex(index));
								}
								tavernInfoBuidler.addAllSepicalRewardIds(specialRewardIds);
								
								
								//当前冒险是否花钱购买过
								if(tavern.getTotoalCost() <= 0)
								{
									tavernInfoBuidler.setIsFirstMoneyBuy(true);
								}
								else
								{
									tavernInfoBuidler.setIsFirstMoneyBuy(false);
								}
								
								// 免费次数与下次免费时间
								if (tavernCfg.get_CoolDownTime() > 0 && tavern.getLastFreeTavernTime() + tavernCfg.get_CoolDownTime() * 3600 * 1000 < System.currentTimeMillis())
								{
									tavernInfoBuidler.setLeftFreeCount(1);
									tavernInfoBuidler.setNextFreeStartTime(0);
								}
								else
								{
									// While still cooling down, the client gets the absolute
									// millisecond time when the free draw returns. A cooldown of
									// zero or less means there is never a free draw and the next
									// time is 0.
									if (tavernCfg.get_CoolDownTime() > 0)
									{
										tavernInfoBuidler.setLeftFreeCount(0);
										tavernInfoBuidler.setNextFreeStartTime(tavern.getLastFreeTavernTime() + tavernCfg.get_CoolDownTime() * 3600 * 1000);
									}
									else
									{
										tavernInfoBuidler.setLeftFreeCount(0);
										tavernInfoBuidler.setNextFreeStartTime(0);
									}
								}
	
								// ----------------------------------机关活动-------start
								if (null != mysteryActivityCfg)
								{
									// Activity rewards are looked up by the tavern's id, so a
									// tavern missing from the activity config simply gets no
									// TavernRewardInfo.
									MysteryerConfig.TavernRewardInfo tRewardInfoCfg = mysteryActivityCfg.GetTavernRewardInfoByTavernId(tavern.getTavernId());
									if (null != tRewardInfoCfg)
									{
										CommonProtocols.TavernRewardInfo.Builder tRewardInfoBuilder = CommonProtocols.TavernRewardInfo.newBuilder();
										tRewardInfoBuilder.setTavernId(tRewardInfoCfg.get_TavernId());
										Reward reward = tRewardInfoCfg.get_Reward();
										if (null != reward)
										{
											// The configured Reward is converted through Consume
											// so that it goes out in the protobuf cost/reward
											// form.
											tRewardInfoBuilder.setReward(new Consume(reward.get_id(), reward.get_count()).toProtobuf());
										}
										Reward tenTavernReward = tRewardInfoCfg.get_TenTavernReward();
										if (null != tenTavernReward)
										{
											tRewardInfoBuilder.setTenTavernReward(new Consume(tRewardInfoCfg.get_TenTavernReward().get_id(), tRewardInfoCfg.get_TenTavernReward()
													.get_count()).toProtobuf());
										}
	
										tavernInfoBuidler.setTavernRewardInfo(tRewardInfoBuilder.build());
	
									}
								}
								// ---------------------------------机关活动-------end
	
								tavernInfos.put(tavernCfg.get_Priority(), tavernInfoBuidler.build());
							}
	
							// TreeMap iteration follows the comparator, so the infos are appended
							// from highest to lowest priority.
							for(Map.Entry<Integer, CommonProtocols.TavernInfo> kv : tavernInfos.entrySet())
							{
								builder.addInfos(kv.getValue());
							}
						}
					}
				}
				else
				{
					result = 7536712;
				}
	
			}
			else
			{
				result = 2293834;
			}
		}
		finally
		{
			// The unlock happens in finally, so an exception while building the infos does not
			// leave the player locked.
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		

		// The result and the send come after the unlock; building and sending the response does
		// not touch player data.
		builder.setResult(result);
		ServerDataGS.transmitter.sendToClient(sender, 196682, builder.build());

		return HandlerAction.TERMINAL;
	}
}
