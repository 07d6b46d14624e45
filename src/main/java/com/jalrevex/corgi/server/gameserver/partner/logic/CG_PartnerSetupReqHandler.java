/*
 * Handles a client request to place one of the player's avatars into a partner slot at a position.
 * Under the player's lock it checks, in order, that the function is open, the avatar exists, the
 * partner is configured and open, the player has opened that partner, the avatar is not already in
 * this slot, and the position data accepts the avatar guid. On success it adds the avatar's
 * earlier placement (if any) and the new partner to the response. It then stores the new mapping,
 * updates basic-card status for the displaced and moved avatars, writes a BP log record and
 * recalculates the player's power. The response is sent after the lock is released.
 */
package com.jalrevex.corgi.server.gameserver.partner.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.PartnerConfig;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.avatar.data.AvatarMgr;
import com.jalrevex.corgi.server.gameserver.avatar.data.Card;
import com.jalrevex.corgi.server.gameserver.partner.data.Partner;
import com.jalrevex.corgi.server.gameserver.partner.data.PartnerManager;
import com.jalrevex.gamedata.player.PlayerAttributeMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.genplayer.PowerMgr;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_PartnerSetupReqHandler extends MessageHandler
{

	private static Logger logger = LoggerFactory.getLogger(CG_PartnerSetupReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_PartnerSetupReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_PartnerSetupReq request = (GameProtocolsForClient.CG_PartnerSetupReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_PartnerSetupRes.Builder builder = GameProtocolsForClient.GC_PartnerSetupRes.newBuilder();
		builder.setCallback(request.getCallback());

		Protocol protocol = new Protocol(196647);
		// Default result, reported only when all checks pass; every failure branch overwrites it.
		int result = 1245223;
		int playerId = sender.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		int positionId = request.getPositionId();
		int partnerId = request.getPartnerId();
		// The Guid built from the request field is used both for the avatar lookup and inside the
		// new Partner.
		Guid avatarGuid = Guid.genNewGuid(request.getAvatarGuid());

		PlayerNode playerNode = null;
		// Every read and change of the player node happens under this lock; the finally block
		// releases it even when a step throws.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode != null && playerNode.getPlayerInfo() != null)
			{
				//0、功能开放
				if (FunctionOpenUtil.isFunctionOpen(cd, playerNode, 21) == false)
				{
					result = 10682405;
				}
				else
				{
					Avatar avatar = AvatarMgr.getAvatar(avatarGuid, playerNode);

					//1、状态判断
					if (avatar == null)
					{
						result = 4390951;
					}
					else
					{

						//1、是否有开启该伙伴的配置
						PartnerConfig cfg_partner = cd.get_PartnerConfig();
						// A missing partner table and an unknown partnerId share one error code.
						if (cfg_partner == null)
						{
							result = 5439527;
						}
						//2、是否有partnerId对应的静态配置
						else
						{
							PartnerConfig.Partner partner_Cfg = cfg_partner.GetPartnerById(partnerId);
							if (partner_Cfg == null)
							{
								result = 5439527;
							}
							else
							{
								//3、是否设置了开启
								if (partner_Cfg.get_IsOpen() == false)
								{
									result = 6488103;
								}
								//4、玩家是否已经开启该伙伴
								else if (playerNode.getPlayerInfo().getPartnerData().checkPartnerOpen(partnerId) == false)
								{
									result = 7536679;
								}
								//5、该卡牌是否已经上阵在此位置
								else if (playerNode.getPlayerInfo().getPartnerData().checkAvatarAlreadySetup(positionId, partnerId, avatarGuid))
								{
									// Two different checks give this same code: the avatar already
									// sits in this partner slot, or the position data rejects the
									// guid for this position.
									result = 8585255;
								}
								else if (playerNode.getPlayerInfo().getPositionData().checkGuid(positionId, avatarGuid) == false)
								{
									result = 8585255;
								}
								else
								{
									//7、数据合并分析，判断当前 positionId 是否已经存在 partnerId 数据

									//9A、取旧的 partnerId -- avatarGuid 映射，然后取出映射的 avatarObject 对象
									Guid offGuid = null;
									Avatar avatar_off = null;

									// partners maps positionId to a map from partnerId to the
									// avatar guid placed there. The old guid is read before
									// setupPartner stores the new partner, since the displaced
									// avatar is found through it.
									HashMap<Integer, HashMap<Integer, Guid>> partners = playerNode.getPlayerInfo().getPartnerData().getPartners();
									if (true == partners.containsKey(positionId))
									{
										offGuid = partners.get(positionId).get(partnerId);
										if (offGuid != null)
										{
											avatar_off = playerNode.getPlayerInfo().getAvatarData().getAvatar(offGuid);
										}
									}

									//9B isBasicCardBefore	修改之前该卡牌是否为基本卡牌
									//9C partner_Off		该卡牌已在其他位置上阵时对应的伙伴(如果有), 下发给前端用于数据修改
									boolean isBasicCardBefore = Card.isBasicCard(playerNode, avatar);
									// Basic-card status is captured before setupPartner, so the
									// later update uses the status the avatar had before the
									// change.
									Partner partner_Off = playerNode.getPlayerInfo().getPartnerData().checkAvatarAlreadySetupOtherPlace(positionId, avatarGuid);
									if (partner_Off != null)
									{
										// The avatar's earlier placement, if any, is added first
										// so the client can update it; the new partner is added
										// after it.
										builder.addPartners(partner_Off.toProtoBuffer());
									}

									//9、数据转换
									Partner partner = new Partner(positionId, partnerId, avatar.getResourceId(), avatarGuid);
									builder.addPartners(partner.toProtoBuffer());//9C partner_New		修改位置新关联的伙伴, 下发给前端用于数据修改
									
									//9D 数据存储
									PartnerManager.setupPartner(playerNode, positionId, partner);

									//九E， 老的avatar转换到基本卡牌
									if(avatar_off != null && Card.isBasicCard(playerNode, avatar_off))
										AvatarMgr.moveAvatarToBasic(playerNode, avatar_off);
									
									// 若该卡牌原本为基本卡牌，更新其状态
									if(isBasicCardBefore)
										AvatarMgr.updateAvatar(playerNode, avatar, isBasicCardBefore);
									
									//9F BP日志，区分有没有替换
									if(avatar_off == null)	// 没有旧卡牌时，旧卡牌号为0
										BPUtil.cardchange(playerNode, -1, partnerId, null, 0, null, avatar.getResourceId(), avatarGuid);
									else
										BPUtil.cardchange(playerNode, -1, partnerId, null, avatar_off.getResourceId(), avatar_off.getGuid(), avatar.getResourceId(), avatarGuid);
									
									// 重新计算玩家战斗力
									float power = PowerMgr.calPower(playerNode,cd);
									// The power is truncated to an int, so 1234.9 is stored as
									// 1234.
									PlayerAttributeMgr.setPlayerPower(playerNode,(int) power);
								}
							}
						}
					}
				}
			}
			else
			{
				result = 3342375;
			}
		}
		finally
		{
			// Released in finally so a throwing step cannot leave the player locked.
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);

		return HandlerAction.TERMINAL;
	}
}
