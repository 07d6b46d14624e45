/*
 * Handles a client's tavern recruitment request while holding the player's lock. It checks the
 * player, the feature gate, the tavern config and the level and VIP limits. It then draws cards,
 * either free (no draw yet, or the cooldown has passed) or by charging the single or ten-draw
 * cost. Drawn cards become new avatars that are merged with configured, component and activity
 * rewards, granted, saved and broadcast, and paid draws may also trigger a first-three-day email.
 * Each failed check only sets the result code, so control always reaches the single response sent
 * after the lock is released.
 */
package com.jalrevex.corgi.server.gameserver.tavern.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MysteryerConfig;
import ClientServerCommon.TavernConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityMgr;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailFirstThreeDayUtil;
import com.jalrevex.corgi.server.gameserver.firstthree.db.FirstThreeDayDB;
import com.jalrevex.corgi.server.gameserver.marquee.data.FlowMessageBroadcaster;
import com.jalrevex.corgi.server.gameserver.mysteryer.util.MysteryerActivityUtil;
import com.jalrevex.corgi.server.gameserver.mysteryer.util.MysteryerUtil;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestEventFactory;
import com.jalrevex.corgi.server.gameserver.tavern.data.SpecialExtraPartData;
import com.jalrevex.corgi.server.gameserver.tavern.data.SpecialMultiPartData;
import com.jalrevex.corgi.server.gameserver.tavern.data.Tavern;
import com.jalrevex.corgi.server.gameserver.tavern.data.TavernData;
import com.jalrevex.corgi.server.gameserver.tavern.data.TavernMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Consume;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_TavernBuyReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_TavernBuyReqHandler.class);

	/**
	 * Takes the request through validation, drawing and rewarding inside one labelled try block.
	 * It replies with a GC_TavernBuyRes whose result is whatever code the checks left behind.
	 */
	@Override
	public MessageHandler.HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		GameProtocolsForClient.CG_TavernBuyReq request = (GameProtocolsForClient.CG_TavernBuyReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_TavernBuyRes.Builder builder = GameProtocolsForClient.GC_TavernBuyRes.newBuilder();
		// Initial result value. Later code compares against it to tell whether any branch stored a
		// failure code, and it is sent unchanged when none did.
		int result = 1245256;
		builder.setCallback(request.getCallback());

		int playerId = sender.getClientUID().getPlayerID();

		logger.info("recv CG_TavernBuyReq playerId = {}", playerId);

		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

		// Becomes true for every ten-draw and for single draws whose cost id equals the configured
		// constant below. It later gates the first-three-day activity handling.
		boolean isMoney = false;
		// Captured once, so the email and the recorded ten/normal time share the same timestamp.
		long nowTime = System.currentTimeMillis();

		// The lock is taken before the try. The finally block releases it on every exit, including
		// the labelled break and thrown exceptions.
		ServerDataGS.playerManager.lockPlayer(playerId);
		// The label lets a failed cost check skip all drawing and rewarding and jump straight to
		// the unlock and the response.
		buyBlock:
		try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 2293832;
			}
			else if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 15))
			{
				result = 7536712;
			}
			else
			{
				MysteryerConfig mysteryerConfig = cd.get_MysteryerConfig();
				if (mysteryerConfig == null)
				{
					result = 8585288;
				}
				else
				{
					// 奇遇者活动刷新
					MysteryerUtil.activityChange(playerNode, cd, true);

					// 查看酒馆配置
					TavernConfig.Tavern tavernCfg = cd.get_TavernConfig().GetTavernById(request.getTavernId());
					if (tavernCfg == null)
					{
						result = 3342408;
					}
					else if (!tavernCfg.get_IsOpen())
					{// 检查酒馆是否开放
						result = 7536712;
					}
					else if ((request.getTavernType() == 2) && (!tavernCfg.get_CanTenTavern()))
					{
						result = 7536712;
					}
					// 非免费、非付费拉取卡片
					else if (((request.getTavernType() != 2) && (request.getTavernType() != 1)))
					{
						result = 7536712;
					}
					else
					{
						TavernData tavernData = playerNode.getPlayerInfo().getTavernData();
						// A tavern present in config may still have no entry in the player's own
						// tavern data, which is rejected the same way as a missing config.
						Tavern tavern = tavernData.getTaverns().get(request.getTavernId());
						if (tavern == null)
						{
							result = 3342408;
						}
						// 查看当前英雄酒馆是否可用
						else if (isLevelAndVipOk(tavernCfg, playerNode.getGamePlayer().getLevel(),
								playerNode.getGamePlayer().getVipLevel()))
						{
							Reward reward = new Reward();
							Reward viewRandomReward = new Reward();
							ArrayList<TavernConfig.Card> cards = new ArrayList<TavernConfig.Card>();
							// 免费
							if (request.getTavernType() == 1 && (tavernCfg.get_CoolDownTime() > 0)
									&& (tavern.getAlreadyTavernCount() <= 0 || tavern.getLastFreeTavernTime()
											+ (tavernCfg.get_CoolDownTime() * 3600 * 1000) < System.currentTimeMillis()))
							{
								int cardGroupId;
								// The very first draw at this tavern uses a separate free card
								// group from later free draws.
								if (tavern.getAlreadyTavernCount() <= 0)
								{
									cardGroupId = tavernCfg.get_FreeFirstCardGroupId();
								}
								else
								{
									cardGroupId = tavernCfg.get_FreeCardGroupId();
								}

								// The count and free time are updated before drawing. A null card
								// is only detected after both branches.
								tavern.addAlreadyTavernCount();
								tavern.setLastFreeTavernTime(System.currentTimeMillis());
								// 随机CardGroup
								TavernConfig.Card card = TavernData.randomCardGroup(cardGroupId, cd, new HashSet<String>());
								cards.add(card);
								// Notifies the assistant's free-draw observers and rebuilds its
								// timer from the updated free time.
								playerNode.getPlayerInfo().getAssisantData().getTavernFree().notifyObservers();
								playerNode.getPlayerInfo().getAssisantData().getTimerData()
										.refreshTavernFree(playerNode.getPlayerInfo().getTavernData().getTaverns());
							}
							// 付费
							else
							{
								ArrayList<Cost> costs = new ArrayList<Cost>();
								int num = 1;
								if (request.getTavernType() == 2)
								{
									isMoney = true;
									num = 10;
									// 10连消耗
									costs.add(new Cost(tavernCfg.get_TenTavernCost().get_id()
											, tavernCfg.get_TenTavernCost().get_count()));
								}
								else
								{
									// 1连消耗
									if (-16777214 == tavernCfg.get_Cost().get_id())
									{
										isMoney = true;
									}
									costs.add(new Cost(tavernCfg.get_Cost().get_id()
											, tavernCfg.get_Cost().get_count()));
								}

								// 校验消耗
								Cost notEnoughCost = new Cost();
								// When the player lacks a cost, the missing item goes into the
								// response sync and the labelled break leaves before anything is
								// consumed or drawn.
								if (false == CostAndRewardManager.checkCosts(playerNode, costs, cd
										, 11500, notEnoughCost))
								{
									crsForClient.setNotEnoughCost(notEnoughCost);
									builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
									result = 6488136;
									break buyBlock;
								}
								// 扣除消耗
								CostAndRewardAndSync crsForRes = new CostAndRewardAndSync();
								// The cost for the whole batch is consumed once, before any card
								// is drawn.
								CostAndRewardManager.consumeCosts(playerNode, costs, cd
										, 11500, 0, 0);
								crsForRes.setCosts(costs);
								crsForClient.megerCostAndRewardAndSync(crsForRes);

								// The component data is fetched once, updated on every iteration,
								// and written back in one call after the loop.
								SpecialMultiPartData specialMultiPartData = tavernData
										.getSpecialMultiPartData(playerId, cd);
								SpecialExtraPartData specialExtraPartData = tavernData
										.getSpecialExtraPartData(playerId, cd);
								Reward multiPartReward = new Reward();

								// In each iteration a tavern with total cost ≤ 0 draws from the
								// first-paid group. Because total cost grows inside the loop, a
								// fresh tavern with cost count c > 0 uses that group only on
								// iteration 0; iterations 1 to 9 of a ten draw see c and go to the
								// component or normal draw.
								for (int i = 0; i < num; i++)
								{
									TavernConfig.Card card = null;

									// 第一次花钱招募直接用配置的cardGroupId
									if (tavern.getTotoalCost() <= 0)
									{
										logger.debug("首次花钱招募， {}", tavernCfg.get_NormalFirstCardGroupId());
										card = TavernData.randomCardGroup(tavernCfg.get_NormalFirstCardGroupId(), cd
												, new HashSet<String>());
									}

									// 添加基本数据
									tavern.addAlreadyTavernCount();
									// Every iteration adds the single-draw cost count, in ten-draw
									// batches as well.
									tavern.addTotalCost(tavernCfg.get_Cost().get_count());

									// 以下是组件次数增加和随机卡片
									int recruitId = tavernCfg.get_RecruitId();
									specialMultiPartData.addSpecialMultiPartCost(recruitId, tavernCfg.get_Cost().get_count());
									// Any reward earned from the extra-part counter is merged into
									// multiPartReward, which is later shown and granted.
									specialExtraPartData.addCostAndMergeReward(recruitId,
											tavernCfg.get_Cost().get_count(), cd, multiPartReward);

									// 如果没随机出卡片
									if (card == null)
									{
										logger.debug("花钱招募，总花费{}", tavern.getTotoalCost());
										// 尝试组件随机
										card = specialMultiPartData.specialRandomCardGroup(recruitId, cd, multiPartReward);
										if (card == null)
										{
											// 普通随机
											TavernConfig.MultipartNormalRecruit normalRecruit = cd.get_TavernConfig()
													.GetMultipartNormalRecruitByIdAndCost(recruitId
															, tavern.getTotoalCost());
											logger.debug("普通随机， {}", normalRecruit.get_CardGroupId());
											card = TavernData.randomCardGroup(normalRecruit.get_CardGroupId(), cd
													, new HashSet<String>());
										}
									}

									cards.add(card);
								}

								// Component rewards are both granted and listed in the random view
								// sent to the client.
								reward.megerReward(multiPartReward);
								viewRandomReward.megerReward(multiPartReward);

								// 更新数据
								TavernMgr.replaceSpecialMultiPart(playerNode, specialMultiPartData, specialExtraPartData);
							}

							// A null card means a card group produced nothing. The failure code
							// set here stops the granting, saving and tavern info below.
							for (TavernConfig.Card card : cards)
							{
								if (card == null)
								{// 配置有问题
									result = 3342408;
									break;
								}
							}
							// Proceeds only if no branch replaced the initial result.
							if (result == 1245256)
							{
								// 10连第一次，用首次十连卡组随机出的卡片替换
								if (request.getTavernType() == 2 && !tavern.isAlreadyTenTavern())
								{
									tavern.setAlreadyTenTavern(true);
									TavernConfig.Card card = TavernData.randomCardGroup(tavernCfg.get_FirstTenTavernId(), cd
											, new HashSet<String>());
									if (card != null)
									{
										cards = TavernData.replaceCard(card, cards, cd);
									}
								}

								// 随机卡牌在显示时候，刷新随机次序
								cards = TavernData.randomCards(cards);

								// Each card becomes a new avatar carrying the card's resource id,
								// breakthrough level and level.
								Reward avatarReward = new Reward();
								for (TavernConfig.Card card : cards)
								{
									Avatar avatar = Avatar.genNewAvatar(card.get_ResourceId());
									avatar.setBreakthoughtLevel(card.get_BreakThoughLevel());
									avatar.setLevel(card.get_Level());
									avatarReward.getAvatars().add(avatar);
								}

								// 奇遇者活动中该酒馆的额外奖励配置
								MysteryerConfig.MysteryActivity mysteryActivityCfg = mysteryerConfig
										.GetMysteryActivityByNum(MysteryerActivityUtil
												.getActivityNum(cd));
								// Looked up for the current activity number and this tavern. It
								// may stay null, and it is reused for both the extra rewards and
								// the tavern info below.
								MysteryerConfig.TavernRewardInfo tRewardInfoCfg = null;
								if (mysteryActivityCfg != null)
								{
									tRewardInfoCfg = mysteryActivityCfg
											.GetTavernRewardInfoByTavernId(tavern.getTavernId());
								}
								// Single draws add the tavern's single reward, ten draws its
								// ten-draw reward. The activity's matching extra is added only
								// while the activity is open and configured. Each reward goes both
								// into the granted reward and into the random view.
								if (request.getTavernType() == 1)
								{
									reward.fromClientServerCommon(tavernCfg.get_Reward());
									viewRandomReward.fromClientServerCommon(tavernCfg.get_Reward());
									if (MysteryerActivityUtil.isActivityOpen(cd))
									{
										// 加入一次酒馆的额外奖励
										if (tRewardInfoCfg != null && tRewardInfoCfg.get_Reward() != null)
										{
											reward.fromClientServerCommon(tRewardInfoCfg.get_Reward());
											viewRandomReward.fromClientServerCommon(tRewardInfoCfg.get_Reward());
										}
									}
								}
								else
								{
									reward.fromClientServerCommon(tavernCfg.get_TenTavernReward());
									viewRandomReward.fromClientServerCommon(tavernCfg.get_TenTavernReward());
									if (MysteryerActivityUtil.isActivityOpen(cd))
									{
										// 加入10次酒馆的额外奖励
										if (tRewardInfoCfg != null && tRewardInfoCfg.get_TenTavernReward() != null)
										{
											reward.fromClientServerCommon(tRewardInfoCfg.get_TenTavernReward());
											viewRandomReward.fromClientServerCommon(tRewardInfoCfg.get_TenTavernReward());
										}
									}
								}

								// Type 1 and type 2 each select their own first-three-day activity
								// id, open flag and start check.
								if (isMoney)
								{
									boolean isStart = false;
									boolean isFunctionOpen = false;
									if (1 == request.getTavernType())
									{
										int activityId = cd.get_FirstThreeDayConfig().get_NormalActivityId();
										isFunctionOpen = cd.get_FirstThreeDayConfig().get_IsNormalActivityOpen();
										isStart = ActivityMgr.getInstance().checkIsStart(
												15
												, activityId, playerNode);
									}

									if (2 == request.getTavernType())
									{
										int activityId = cd.get_FirstThreeDayConfig().get_TenActivityId();
										isFunctionOpen = cd.get_FirstThreeDayConfig().get_IsTenActivityOpen();
										isStart = ActivityMgr.getInstance().checkIsStart(
												14
												, activityId, playerNode);
									}
									logger.debug("playerId={}, tavernId={}, tavernType={}, isFunctionOpen={}, isStart={}"
											, playerId, request.getTavernId(), request.getTavernType(), isFunctionOpen
											, isStart);

									// The email is sent only when the activity is configured open,
									// has started, and is not yet completed for this type. The
									// time is then recorded and the first-three-day data saved.
									if (isFunctionOpen && isStart)
									{
										if (false == TavernMgr.isComplated(playerNode, cd, request.getTavernType()
												, nowTime))
										{
											List<Avatar> avatarList = new ArrayList<Avatar>();

											ArrayList<TavernConfig.Card> cardsOther = new ArrayList<TavernConfig.Card>();
											// The email avatars are generated separately from
											// those granted, from a freshly ordered card list.
											cardsOther = TavernData.randomCards(cards);
											for (TavernConfig.Card card : cardsOther)
											{
												Avatar avatar = Avatar.genNewAvatar(card.get_ResourceId());
												avatar.setBreakthoughtLevel(card.get_BreakThoughLevel());
												avatar.setLevel(card.get_Level());

												avatarList.add(avatar);
											}

											EmailFirstThreeDayUtil
													.sendPlayerEmailsBuyTavernRewardList(playerId, avatarList, nowTime
															, request.getTavernType());

											TavernMgr.setTenOrNormalTime(playerNode, cd, request.getTavernType()
													, nowTime);

											FirstThreeDayDB.replaceToFirstThree(playerNode);
										}
									}
								}

								// 加入酒馆奖励
								reward.megerReward(avatarReward);
								// The avatars are shown as the fixed view. The reward merged above
								// holds the avatars plus every configured and component reward,
								// and all of it is granted.
								crsForClient.setViewFixReward(avatarReward);
								crsForClient.setViewRandomReward(viewRandomReward);

								CostAndRewardAndSync crsForRes = new CostAndRewardAndSync();
								// The reward is granted under the same source code used for the
								// costs, then merged into the client sync.
								CostAndRewardManager.addReward(playerNode, reward, cd
										, 11500);
								crsForRes.mergeReward(reward);

								crsForClient.megerCostAndRewardAndSync(crsForRes);

								// 存入数据库
								TavernMgr.addTavern(playerNode, tavern);

								// 广播
								FlowMessageBroadcaster.prepareBroadcastRewardMsg(playerNode, reward
										, FlowMessageBroadcaster.Position.TAVERN);

								// The tavern info is built from the state after this request's
								// draws.
								CommonProtocols.TavernInfo.Builder tavernInfoBuidler = CommonProtocols.TavernInfo.newBuilder();

								tavernInfoBuidler.setId(tavernCfg.get_Id());
								tavernInfoBuidler.setAlreadyTenTavern(tavern.isAlreadyTenTavern());
								List<Integer> specialRewardIds = new ArrayList<Integer>();
								for (int index = 0; index < tavernCfg.Get_SepicalRewardIdCount(); index++)
								{
									specialRewardIds.add(tavernCfg.Get_SepicalRewardIdByIndex(index));
								}
								tavernInfoBuidler.addAllSepicalRewardIds(specialRewardIds);
								// 首次花钱招募
								if (tavern.getTotoalCost() <= 0)
								{
									// Reports true only if the total cost is still ≤ 0 after this
									// request's updates.
									tavernInfoBuidler.setIsFirstMoneyBuy(true);
								}
								else
								{
									tavernInfoBuidler.setIsFirstMoneyBuy(false);
								}
								// With a cooldown that has passed, one free draw is reported. With
								// no cooldown, none are reported and there is no next time.
								// Otherwise the next free time is the last free time plus the
								// cooldown, e.g. T + 28,800,000 for 8 hours.
								if ((tavernCfg.get_CoolDownTime() > 0)
										&& (tavern.getLastFreeTavernTime() + (tavernCfg.get_CoolDownTime() * 3600
												* 1000) < System.currentTimeMillis()))
								{
									// 免费招募
									tavernInfoBuidler.setLeftFreeCount(1);
									tavernInfoBuidler.setNextFreeStartTime(0);
								}
								else if (tavernCfg.get_CoolDownTime() <= 0)
								{
									// 无CD
									tavernInfoBuidler.setLeftFreeCount(0);
									tavernInfoBuidler.setNextFreeStartTime(0);
								}
								else
								{
									// 免费招募但是还在CD时间内
									tavernInfoBuidler.setLeftFreeCount(0);
									tavernInfoBuidler.setNextFreeStartTime(tavern.getLastFreeTavernTime()
											+ (tavernCfg.get_CoolDownTime() * 3600 * 1000));
								}

								// Activity reward info is attached whenever the lookup found an
								// entry. The single and ten-draw rewards are each included only if
								// configured.
								if (tRewardInfoCfg != null)
								{
									CommonProtocols.TavernRewardInfo.Builder tRewardInfoBuilder = CommonProtocols.TavernRewardInfo.newBuilder();
									tRewardInfoBuilder.setTavernId(tRewardInfoCfg.get_TavernId());
									ClientServerCommon.Reward r = tRewardInfoCfg.get_Reward();
									if (r != null)
										tRewardInfoBuilder
												.setReward(new Consume(r.get_id(), r.get_count()).toProtobuf());
									r = tRewardInfoCfg.get_TenTavernReward();
									if (r != null)
										tRewardInfoBuilder.setTenTavernReward(new Consume(
												tRewardInfoCfg.get_TenTavernReward().get_id(),
												tRewardInfoCfg.get_TenTavernReward().get_count()).toProtobuf());
									tavernInfoBuidler.setTavernRewardInfo(tRewardInfoBuilder.build());
								}

								builder.setTavernInfo(tavernInfoBuidler.build());
								// The sync and the quest event below are produced only on the
								// success path.
								builder.setCostAndRewardAndSync(crsForClient.toProtobuf());

								//触发英雄酒馆抽卡事件
								QuestEventFactory.createBuyTavernEvent(playerNode, cd);
							}
						}
						// 当前无法使用的英雄酒馆等级限制
						else
						{
							// Level or VIP below the tavern's requirement.
							result = 5439560;
						}
					}
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// The result is set and the response sent after the lock is released, for success and
		// failure alike.
		builder.setResult(result);
		ServerDataGS.transmitter.sendToClient(sender, 196680, builder.build());

		return MessageHandler.HandlerAction.TERMINAL;
	}

	/**
	 * Both limits are inclusive; for example, a player at level 30 meets a required level of 30.
	 */
	public boolean isLevelAndVipOk(TavernConfig.Tavern tavernCfg, int level, int vipLevel)
	{
		return level >= tavernCfg.get_Level() && vipLevel >= tavernCfg.get_VipLevel();
	}

}
