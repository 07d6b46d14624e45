/*
 * Handles a client request to place one of the player's items into a location of one of their
 * positions, and optionally to displace the item already there (named by offGuid). The item kind
 * comes from ItemType applied to the request's resource id: avatar, equipment, dan, beast or
 * skill. While the player is locked, the handler checks the player, the position and the location
 * id. It then runs a do/while(false) block whose breaks leave a failure code in result. Only if
 * result still holds the success value does it apply the change through PositionMgr, refresh
 * positions, put the updated position into the response and recompute power. After unlocking, it
 * sends the response with result and the request callback.
 */
package com.jalrevex.corgi.server.gameserver.position.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.DanConfig;
import ClientServerCommon.EquipmentConfig;
import ClientServerCommon.SkillConfig;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.avatar.data.AvatarMgr;
import com.jalrevex.corgi.server.gameserver.beast.data.Beast;
import com.jalrevex.corgi.server.gameserver.beast.data.BeastMgr;
import com.jalrevex.corgi.server.gameserver.dan.data.Dan;
import com.jalrevex.corgi.server.gameserver.dan.data.DanMgr;
import com.jalrevex.corgi.server.gameserver.diner.data.DinerData;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.equipment.data.EquipmentMgr;
import com.jalrevex.corgi.server.gameserver.partner.data.PartnerManager;
import com.jalrevex.corgi.server.gameserver.position.data.Location;
import com.jalrevex.corgi.server.gameserver.position.data.Position;
import com.jalrevex.corgi.server.gameserver.position.data.PositionMgr;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.corgi.server.gameserver.skill.data.SkillMgr;
import com.jalrevex.gamedata.player.PlayerAttributeMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.ItemType;
import com.jalrevex.gamedata.player.genplayer.PowerMgr;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_ChangeLocationReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_ChangeLocationReqHandler.class);


	/**
	 * Returns TERMINAL after sending the response on every path that does not throw. It reads
	 * positionId, locationId, resourceId, guid, index, callback and the optional offGuid from the
	 * request.
	 */
	@Override
	public HandlerAction handleClientMessage(ClientNode node, Protocol protocol)
	{
		
		GameProtocolsForClient.CG_ChangeLocationReq req = (GameProtocolsForClient.CG_ChangeLocationReq)protocol.getProtoBufMessage();
		this.setExceptionCallbackForClient(req.getCallback());
		this.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_ChangeLocationRes.Builder res = GameProtocolsForClient.GC_ChangeLocationRes.newBuilder();
		Protocol resProtocol = new Protocol(196637);
		res.setCallback(req.getCallback());
        
		int playerId = node.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		// Guid of the item being placed. Later code checks it against the item managers and
		// against existing entries in the position.
		Guid guid = Guid.genNewGuid(req.getGuid());
		// success code
        int result = 1245213;
        
        logger.info("recv CG_ChangeLocationReq, playerId = {}, positionId = {}, resourceId = {}", playerId, req.getPositionId(), req.getResourceId());
		
		// The lock is taken before the player node is read and released in the finally block, so
		// every exit, including an exception, unlocks. The response is sent only after release.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			PlayerNode player = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (player == null || player.getPlayerInfo() == null)
			{
				logger.warn("get playerInfo failed, playerId = {}", playerId);
				result = 2293789;
			}
			else
			{
				// Positions are keyed by the request's positionId; if no position has that key,
				// the request fails before any item checks.
				Position position = player.getPlayerInfo().getPositionData().getPositions().get(req.getPositionId());
				if(null == position)
				{
					result = 3342365;
				}
				else if(false == PositionMgr.checkLocationId(player, req.getLocationId(), cd))
				{
					result = 13828125;
				}
				else
				{
					int toLocationId = req.getLocationId();
					int index = req.getIndex();
					// The target Location is built up front so every branch compares location ids
					// against it, and it is the object later passed to changeLocation.
					Location toLocation = new Location(guid, toLocationId, req.getResourceId(), index);
					// guid of the item being replaced at the target location
					Guid offGuid = null;
					// Runs exactly once. Each break leaves with result set to a failure code,
					// except that the avatar branches can also end normally with result unchanged.
					do 
					{
						// Avatars take one of two paths, depending on whether the target location
						// is the position's employ location.
						if(ItemType.isAvatar(req.getResourceId()) && position.getEmployLocationId() != toLocationId)
						{
							Avatar toAvatar = AvatarMgr.getAvatar(guid, player);
							if(toAvatar == null)
							{
								result = 4390941;
								logger.error("E_GAME_CHANGE_LOCATION_FAILED_GUID_ERROR");
								break;
							}
							// An avatar whose guid is already a key in this position's locations
							// is rejected, so an avatar that is already placed cannot be placed
							// again through this path.
							if (position.getLocations().containsKey(guid))
							{
								result = 5439517;
								break;
							}
							
							if(PartnerManager.checkAvatarAlreadySetup(player, req.getPositionId(), toAvatar))
							{
								result = 5439517;
								break;
							}
							
							if(false == player.getPlayerInfo().getPositionData().checkReourceId(req.getPositionId(), toAvatar.getResourceId()))
							{
								result = 5439517;
								break;
							}
							
							// Finds an avatar already at the target location and records it as
							// offGuid; the break exits only this for loop. If none is found,
							// offGuid stays null and nothing is displaced. The avatar paths ignore
							// the request's offGuid.
							for (Map.Entry<Guid, Location> entry : position.getLocations().entrySet()) 
							{
								Location fromLocation = entry.getValue();

								if(ItemType.isAvatar(fromLocation.getResourceId()) && fromLocation.getLocationId() == toLocation.getLocationId())
								{
									offGuid = fromLocation.getGuid();
									break;
								}
							}					
						}
						else if(ItemType.isAvatar(req.getResourceId()) && position.getEmployLocationId() == toLocationId)
						{
							// For the employ location, the guid must exist in the player's diner
							// data instead of being looked up through AvatarMgr.
							DinerData dinerData = player.getPlayerInfo().getDinerInfoData().getDinerData();
							if(false == dinerData.isExistGuid(guid))
							{				
								result = 5439517;
								break;
							}
							
							for (Map.Entry<Guid, Location> entry : position.getLocations().entrySet()) 
							{
								Location fromLocation = entry.getValue();

								if(ItemType.isAvatar(fromLocation.getResourceId()) && fromLocation.getLocationId() == toLocation.getLocationId())
								{
									offGuid = fromLocation.getGuid();
									break;
								}
							}					
						}
						else if(ItemType.isEquipment(req.getResourceId()))
						{
							Equipment toEquipment = EquipmentMgr.getEquipment(guid, player);
							if(toEquipment == null)
							{
								result = 4390941;
								logger.error("E_GAME_CHANGE_LOCATION_FAILED_GUID_ERROR");
								break;
							}
							
							EquipmentConfig.Equipment toEquipmentCfg = cd.get_EquipmentConfig().GetEquipmentById(toEquipment.getResourceId());
							if(toEquipmentCfg == null)
							{
								result = 7536669;
								break;
							}
							
							// Rejects the item if it already sits at the target. Without offGuid,
							// it also rejects an equipment of the same config type already there.
							// Example: the target holds a type-2 piece and the request brings
							// another type-2 piece with no offGuid, so it fails; with offGuid it
							// continues to the checks below. A break here exits only the loop,
							// hence the result test that follows.
							for (Map.Entry<Guid, Location> entry : position.getLocations().entrySet()) 
							{
								Location fromLocation = entry.getValue();
								if(fromLocation.getGuid().equals(guid) && fromLocation.getLocationId() == toLocation.getLocationId())
								{
									result = 9633821;
									break;
								}
								else if(ItemType.isEquipment(fromLocation.getResourceId()) && fromLocation.getLocationId() == toLocation.getLocationId() && !req.hasOffGuid())
								{
									EquipmentConfig.Equipment fromEquipmentCfg = cd.get_EquipmentConfig().GetEquipmentById(fromLocation.getResourceId());
									if(fromEquipmentCfg.get_type() == toEquipmentCfg.get_type()) 
									{
										result = 7536669;
										break;
									}
								}
							}
							// Carries a failure found inside the loop out of the do block.
							if(result != 1245213)
							{
								break;
							}
							// The displaced entry must exist in this position, sit at the same
							// location id, and have the same equipment type as the incoming piece.
							if(req.hasOffGuid())
							{
								offGuid = Guid.genNewGuid(req.getOffGuid());
								Location offLocation = position.getLocations().get(offGuid);
								if(offLocation == null || offLocation.getLocationId() != toLocationId)
								{
									result = 4390941;
									logger.error("E_GAME_CHANGE_LOCATION_FAILED_GUID_ERROR");
									break;
								}
								EquipmentConfig.Equipment offEquipmentCfg = cd.get_EquipmentConfig().GetEquipmentById(offLocation.getResourceId());
								if(offEquipmentCfg == null || offEquipmentCfg.get_type() != toEquipmentCfg.get_type())
								{
									result = 7536669;
									break;
								}
							}
						}
						else if(ItemType.isDan(req.getResourceId()))
						{
							Dan toDan = DanMgr.getDan(guid, player);
							if(toDan == null)
							{
								result = 4390941;
								break;
							}
							
							DanConfig.Dan toDanCfg = cd.get_DanConfig().GetDanById(toDan.getResourceId());
							if(toDanCfg == null)
							{
								result = 14876701;
								break;
							}
							
							// Uses the same pattern as equipment, but compares dan types with
							// get_Type.
							for (Map.Entry<Guid, Location> entry : position.getLocations().entrySet()) 
							{
								Location fromLocation = entry.getValue();
								if(fromLocation.getGuid().equals(guid) && fromLocation.getLocationId() == toLocation.getLocationId())
								{
									result = 15925277;
									break;
								}			
								else if(ItemType.isDan(fromLocation.getResourceId()) && fromLocation.getLocationId() == toLocation.getLocationId() && !req.hasOffGuid())
								{
									DanConfig.Dan fromDanCfg = cd.get_DanConfig().GetDanById(fromLocation.getResourceId());
									if( fromDanCfg.get_Type() == toDanCfg.get_Type() )
									{
										result = 14876701;
										break;
									}
								}
							}
							if(result != 1245213)
							{
								break;
							}
							if(req.hasOffGuid())
							{
								// Unlike the equipment path, the displaced dan's location id is
								// not compared with the target here.
								offGuid = Guid.genNewGuid(req.getOffGuid());
								Location offLocation = position.getLocations().get(offGuid);
								if(offLocation == null)
								{
									result = 4390941;
									break;
								}
								DanConfig.Dan offDanCfg = cd.get_DanConfig().GetDanById(offLocation.getResourceId());
								if(offDanCfg == null || offDanCfg.get_Type() != toDanCfg.get_Type())
								{
									result = 14876701;
									break;
								}
							}
						}
						else if(ItemType.isBeast(req.getResourceId()))
						{
							Beast toBeast = BeastMgr.getBeast(guid, player);
							if(toBeast == null)
							{
								result = 4390941;
								break;
							}
							
							// Counts the beasts already at the target location. Without offGuid,
							// the first beast found fails the request inside the loop. With
							// offGuid, one existing beast is allowed and two or more are rejected
							// at the count check.
							int numberOfBeast = 0;
							for (Map.Entry<Guid, Location> entry : position.getLocations().entrySet())
							{
								Location fromLocation = entry.getValue();
								if (fromLocation.getGuid().equals(guid) && fromLocation.getLocationId() == toLocation.getLocationId())
								{
									result = 16973853;
									break;
								}
								if (ItemType.isBeast(fromLocation.getResourceId())
										&& fromLocation.getLocationId() == toLocation.getLocationId())
								{
									numberOfBeast++;
									if(!req.hasOffGuid())
									{
										result = 4390941;
										break;
									}
								}
							}
							if(result != 1245213)
							{
								break;
							}
							if(numberOfBeast > 1 || (numberOfBeast == 1 && !req.hasOffGuid()))
							{
								result = 18022429;
								break;
							}
							// The displaced guid must name an entry of this position at the target
							// location.
							if(req.hasOffGuid())
							{
								offGuid = Guid.genNewGuid(req.getOffGuid());
								Location offLocation = position.getLocations().get(offGuid);
								if(offLocation == null || position.getLocations().get(offGuid).getLocationId() != toLocationId)
								{
									result = 4390941;
									break;
								}
							}
						}
						else if(ItemType.isSkill(req.getResourceId()))
						{
							Skill toSkill = SkillMgr.getSkill(guid, player);
							if(toSkill == null)
							{
								result = 4390941;
								logger.error("E_GAME_CHANGE_LOCATION_FAILED_GUID_ERROR");
								break;
							}
							SkillConfig.Skill toSkillCfg = cd.get_SkillConfig().GetSkillById(toSkill.getResourceId());
							if(toSkillCfg == null)
							{
								result = 10682397;
								break;
							}
							// Counts the skills at the target location. Up to five may sit there.
							// Example: with 4 present a new skill is accepted without offGuid;
							// with 5 present an offGuid is required; with 6 present the request is
							// rejected.
							int numberOfSkill = 0;
							for(Map.Entry<Guid, Location> entry : position.getLocations().entrySet())
							{
								Location fromLocation = entry.getValue();
								if(fromLocation.getGuid().equals(guid) && fromLocation.getLocationId() == toLocation.getLocationId())
								{
									result = 11730973;
									break;
								}
								if(ItemType.isSkill(fromLocation.getResourceId()) && fromLocation.getLocationId() == toLocation.getLocationId())
								{
									numberOfSkill++;
								}
							}
							if(result != 1245213)
							{
								break;
							}
							if(numberOfSkill > 5 || (numberOfSkill == 5 && !req.hasOffGuid()))
							{
								result = 12779549;
								break;
							}
							if(req.hasOffGuid())
							{
								offGuid = Guid.genNewGuid(req.getOffGuid());
								// The displaced skill must both exist for the player in SkillMgr
								// and occupy the target location in this position.
								Skill offSkill = SkillMgr.getSkill(offGuid, player);
								if(offSkill == null)
								{
									result = 4390941;
									logger.error("E_GAME_CHANGE_LOCATION_FAILED_GUID_ERROR");
									break;
								}
								if(position.getLocations().get(offGuid) == null || position.getLocations().get(offGuid).getLocationId() != toLocationId)
								{
									result = 4390941;
									logger.error("E_GAME_CHANGE_LOCATION_FAILED_GUID_ERROR");
									break;
								}
							}
						}
						else
						{
							// Any resource id that matches none of the item kinds above ends with
							// its own failure code.
							result = 8585245;
							break;
						}
					} while(false);
					if(result == 1245213)
					{
						// An item cannot displace itself. If the chosen offGuid equals the
						// incoming guid, the request fails, either by the client's choice or
						// because an avatar-path scan found the same avatar.
						if(offGuid != null && toLocation.getGuid().equals(offGuid))
						{
							result = 4390941;
							logger.error("Guid Error , offGuid = {}, locationId = {}, resourceId = {}, guid = {}", offGuid, toLocation.getLocationId(), toLocation.getResourceId(), toLocation.getGuid());
						}
						else
						{
							// Order matters. The change is applied and the player's position
							// refreshed before the positions are serialized and power is
							// recalculated, so both reflect the new layout.
							// Registers the target location in battlePosition2Location, with the location
							// id as both key and value, only if no entry maps to it yet. The position is
							// then updated.
							if(!position.getBattlePosition2Location().containsValue(req.getLocationId()))
							{
								position.getBattlePosition2Location().put(req.getLocationId(), req.getLocationId());
								
								PositionMgr.updatePosition(player, req.getPositionId());
							}
							// Passes offGuid, which stays null when no item was chosen to
							// displace.
							PositionMgr.changeLocation(player, toLocation, req.getPositionId(), offGuid);
							PositionMgr.refeshGamePlayerPositon(player);
							res.setPositions(position.toProtoBuffer(player));

							// The float power is truncated by the cast, so for example 1234.9 is
							// stored as 1234.
							float power = PowerMgr.calPower(player, cd);
							PlayerAttributeMgr.setPlayerPower(player, (int)power);
						}
					}
				}
			}
		} 
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
			
		// The response carries whichever result survived validation, so failures are reported
		// through the same message as success.
		res.setResult(result);
		res.setCallback(req.getCallback());
		resProtocol.setProtoBufMessage(res.build());
		ServerDataGS.transmitter.sendToClient(node, resProtocol);
		
		return MessageHandler.HandlerAction.TERMINAL;
	}
}
