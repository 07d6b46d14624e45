/*
 * Handles the client's one-click request to strip a formation down to the avatar at location 0.
 * Under the player lock it checks that the feature is open, that the requested position exists,
 * and that location 0 holds an avatar found in the player's avatar data. Only then does it remove
 * every other entry, set fromBasic to false on each removed equipment, skill or non-employ avatar,
 * persist the position, detach and persist the partners worn for that position, and recompute
 * player power. The response carries the result code and, on success, the remaining position.
 */
package com.jalrevex.corgi.server.gameserver.position.logic;

import ClientServerCommon.ConfigDatabase;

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
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.equipment.data.EquipmentMgr;
import com.jalrevex.corgi.server.gameserver.partner.db.PartnerDB;
import com.jalrevex.corgi.server.gameserver.position.data.Location;
import com.jalrevex.corgi.server.gameserver.position.data.Position;
import com.jalrevex.corgi.server.gameserver.position.data.PositionMgr;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.corgi.server.gameserver.skill.data.SkillMgr;
import com.jalrevex.gamedata.player.PlayerAttributeMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.ItemType;
import com.jalrevex.gamedata.player.genplayer.PowerMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_OneClickPositionOffReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_OneClickPositionOffReqHandler.class);

	@Override

	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		GameProtocolsForClient.CG_OneClickPositionOffReq req = (GameProtocolsForClient.CG_OneClickPositionOffReq)message.getProtoBufMessage();

		super.setExceptionCallbackForClient(req.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_OneClickPositionOffRes.Builder builder = GameProtocolsForClient.GC_OneClickPositionOffRes.newBuilder();
		Protocol protocol = new Protocol(196903);
		builder.setCallback(req.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		int positionId = req.getPositionId();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		// Default result. Every failure branch below overwrites it, so this value reaches the
		// client only when the position is actually cleared.
		int result = 1245479;

		logger.info("recv CG_OneClickPositionOffReq, playerId = {}", playerId);

		// All reads and writes of the player's data happen between this lock and the unlock in the
		// finally block, which also runs if a step throws.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			// A missing node or player info skips all work and only logs a warning, and the
			// response still goes out with result 3342631.
			if (playerNode != null && playerNode.getPlayerInfo() != null)
			{
				/** 判断功能开启 **/
				if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 58))
				{
					result = 4391207;
				}
				else
				{
					// The id comes straight from the request. An id with no opened position gives
					// null and result 5439783, with nothing changed.
					Position position = playerNode.getPlayerInfo().getPositionData().getPositions().get(positionId);

					if (null != position)
					{
						// 判断有没有神兽在上阵
						boolean isFirstLocationHasAvatar = false;
						Guid firstAvatarGuid = null;
						// Scans for the entry at location id 0 whose guid resolves in the player's
						// avatar data, and the first match stops the scan. A location-0 guid that
						// does not resolve counts as empty; if nothing matches, the result is
						// 6488359 and the position is untouched.
						for (Map.Entry<Guid, Location> entry : position.getLocations().entrySet())
						{
							// 判断第一个阵位里有没有神兽
							if (entry.getValue().getLocationId() == 0)
							{
								// 做个客户端错误防护，这个guid要能够取到这个神兽
								if (playerNode.getPlayerInfo().getAvatarData().getAvatar(entry.getKey()) != null)
								{
									isFirstLocationHasAvatar = true;
									firstAvatarGuid = entry.getKey();
									break;
								}
							}
						}
						if (isFirstLocationHasAvatar == false)
						{
							result = 6488359;
						}
						else
						{
							// Guids are gathered first and removed in a second loop, so the
							// locations map is not modified while its key set is being iterated.
							List<Guid> removeGuids = new ArrayList<Guid>();
							for (Guid offGuid : position.getLocations().keySet())
							{
								// Only the avatar found at location 0 is kept. Every other entry,
								// including other avatars, equipment and skills, is collected for
								// removal.
								if (offGuid.equals(firstAvatarGuid) == true)
								{
									// 先留下第一个阵位上的神兽
									continue;
								}

								removeGuids.add(offGuid);
							}

							for (Guid offGuid : removeGuids)
							{
								// 清除阵位上数据
								Location offLocation = position.getLocations().get(offGuid);
								// The Location was read out just above, before removal, because
								// its location id and resource id are still needed for logging and
								// for the type checks below.
								position.getLocations().remove(offGuid);
								int resourceId = offLocation.getResourceId();

								BPUtil.cardchange(playerNode, positionId, offLocation.getLocationId(), offLocation, resourceId, offGuid, 0, null);
								// 更新元素装备状态
								if (ItemType.isEquipment(resourceId))
								{
									// The resource id decides which manager owns the guid. A
									// resource that is not equipment, skill or avatar is only
									// removed and logged.
									Equipment equip = EquipmentMgr.getEquipment(offGuid, playerNode);
									equip.setFromBasic(false);
								}
								else if (ItemType.isSkill(resourceId))
								{
									// 更新元素技能状态
									Skill skill = SkillMgr.getSkill(offGuid, playerNode);
									skill.setFromBasic(false);
								}
								else if (ItemType.isAvatar(resourceId))
								{
									// An avatar whose location id equals the position's employ
									// location id keeps its fromBasic flag. Any other removed
									// avatar has it set to false.
									if (position.getEmployLocationId() != offLocation.getLocationId())
									{
										// 更新元素神兽状态
										Avatar avatar = AvatarMgr.getAvatar(offGuid, playerNode);

										avatar.setFromBasic(false);
									}
								}
							}

							// Runs once, after all removals, so it sees the final locations map
							// before the position is persisted.
							position.refreshBattlePosition2Location();

							// 一键下阵成功刷库
							PositionMgr.updatePosition(playerNode, positionId);

							// 下阵同时下阵伙伴
							HashMap<Integer, Guid> partnerMap = playerNode.getPlayerInfo().getPartnerData().getPartners(positionId);
							// A null map means no partners are recorded for this position, and the
							// partner step and its persist are then skipped.
							if (partnerMap != null)
							{
								Avatar avatar_off;

								for (Map.Entry<Integer, Guid> entry : partnerMap.entrySet())
								{
									// 对应的Avatar解除佩戴伙伴状态
									avatar_off = playerNode.getPlayerInfo().getAvatarData().getAvatar(entry.getValue());
									avatar_off.setFromBasic(false);
									// Partner removals are reported with -1 as the position and
									// the partner map key as the location, using the avatar's own
									// resource id and guid.
									BPUtil.cardchange(playerNode, -1, entry.getKey(), null, avatar_off.getResourceId(), avatar_off.getGuid(), 0, null);
								}

								// 清空佩戴伙伴数据
								partnerMap.clear();

								// 刷库
								PartnerDB.updatePartner(playerNode, positionId);
							}

							// 计算队伍战斗力
							float power = PowerMgr.calPower(playerNode, cd);
							// Computed only after the position and partner data were changed
							// above. The int cast truncates, so 1234.9 becomes 1234.
							PlayerAttributeMgr.setPlayerPower(playerNode, (int)power);
							PositionMgr.refeshGamePlayerPositon(playerNode);
							// 组装阵位数据
							builder.setPosition(position.toProtoBuffer(playerNode));
						}
					}
					else
					{
						result = 5439783;
					}
				}
			}
			else
			{
				logger.warn("get playerInfo failed, playerId = {}", playerId);
				result = 3342631;
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// Built and sent after the lock is released, once per request, on every path that does not
		// throw.
		builder.setResult(result);
		builder.setCallback(req.getCallback());
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}

}
