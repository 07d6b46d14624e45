/*
 * Static operations that change a player's formation data and persist each change right away.
 * Location ids pack a row in the high 16 bits and a column in the low 16 bits, and checkLocationId
 * tests them against the formation size limits from config. initPosition seeds the default
 * positions and master on first use, and changeLocation and emBattle move cards or swap battle
 * slots within one position before writing it. refeshGamePlayerPositon turns the master position
 * into the flat avatar arrays on GamePlayer that are stored for battle.
 */
package com.jalrevex.corgi.server.gameserver.position.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GameConfig;
import ClientServerCommon.PositionConfig;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.avatar.data.AvatarMgr;
import com.jalrevex.corgi.server.gameserver.avatar.data.Card;
import com.jalrevex.corgi.server.gameserver.diner.data.Diner;
import com.jalrevex.corgi.server.gameserver.diner.data.DinerData;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.equipment.data.EquipmentMgr;
import com.jalrevex.corgi.server.gameserver.position.db.PositionDB;
import com.jalrevex.corgi.server.gameserver.position.db.PositionMasterDB;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.corgi.server.gameserver.skill.data.SkillMgr;
import com.jalrevex.gamedata.player.GamePlayer;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.ItemType;

import java.util.HashMap;
import java.util.Map;

public class PositionMgr
{
	public static boolean checkGuid(Guid guid, PlayerNode playerNode)
	{
		return playerNode.getPlayerInfo().getPositionData().checkGuid(guid);
	}

	static public int getRow(int locationId)
	{
		// Unsigned shift keeps the row non-negative: 0x00020003 gives row 2.
		return (locationId >>> 16) & 0x0000FFFF;
	}

	static public int getColumn(int locationId)
	{
		// Low half only: 0x00020003 gives column 3.
		return (locationId) & 0x0000FFFF;
	}

	public static boolean checkLocationId(PlayerNode playerNode, int locationId, ConfigDatabase cd)
	{
		int row = getRow(locationId);
		int column = getColumn(locationId);

		GameConfig gameConfig = cd.get_GameConfig();

		// A missing GameConfig rejects every id; both parts are already non-negative, so only the
		// upper limits need checking.
		if (gameConfig != null && row < gameConfig.get_maxRowInFormation() && column < gameConfig.get_maxColumnInFormation())
		{
			return true;
		}

		return false;
	}

	//给gamePlayer设置战斗上阵数据
	public static void refeshGamePlayerPositon(PlayerNode playerNode)
	{
		PositionData positionData = playerNode.getPlayerInfo().getPositionData();
		GamePlayer gamePlayer = playerNode.getGamePlayer();

		int masterPositionId = positionData.getMasterPositionId();
		// If the master position is not stored, the GamePlayer fields stay as they were, and they
		// are still written to the database below.
		if (positionData.getPositions().containsKey(masterPositionId))
		{
			//战斗位置->avatarId
			HashMap<Integer, Integer> battlePosition2ResourceId = new HashMap<Integer, Integer>();

			Position position = positionData.getPositions().get(masterPositionId);

			for (Map.Entry<Guid, Location> entry : position.getLocations().entrySet())
			{
				if (ItemType.isAvatar(entry.getValue().getResourceId()))
				{
					// The avatar at the employ location also supplies the employ end time, taken
					// from the diner entry with the same Guid when one exists.
					if (entry.getValue().getLocationId() == position.getEmployLocationId())
					{
						DinerData dinerData = playerNode.getPlayerInfo().getDinerInfoData().getDinerData();
						Diner diner = dinerData.getDiner(entry.getValue().getGuid());

						if (diner != null)
						{
							gamePlayer.setEmployEndTime(diner.getDeadLineTime());
						}
					}
					int locationId = entry.getValue().getLocationId();
					// Keyed by battle position, so a second avatar mapping to the same battle
					// position overwrites the first.
					battlePosition2ResourceId.put(position.getBattlePositon(locationId), entry.getValue().getResourceId());
				}
			}

			int employLocation = position.getEmployLocationId();
			int employBattlePosition = position.getBattlePositon(employLocation);
			
			gamePlayer.setEmployBattlePositon(employBattlePosition);
			// Both arrays are always six long; unused slots remain 0. Filling follows HashMap
			// order and stops after six entries, so a seventh avatar would be dropped.
			gamePlayer.setAvatarBattlePositions(new int[6]);
			gamePlayer.setAvatarIds(new int[6]);

			int i = 0;
			for (Map.Entry<Integer, Integer> entry : battlePosition2ResourceId.entrySet())
			{
				gamePlayer.getAvatarIds()[i] = entry.getValue();
				gamePlayer.getAvatarBattlePositions()[i] = entry.getKey();
				i++;
				
				if(i >= gamePlayer.getAvatarIds().length)
				{
					break;
				}
			}
		}

		PositionDB.repalcePositionAvatarOn(playerNode.getPlayerId(), gamePlayer);
	}

	public static void replaceMasterPosition(PlayerNode playerNode, int masterPositionId)
	{
		// Writes to the database only when the id actually changes.
		if (playerNode.getPlayerInfo().getPositionData().getMasterPositionId() != masterPositionId)
		{
			playerNode.getPlayerInfo().getPositionData().setMasterPositionId(masterPositionId);
			PositionMasterDB.replaceMasterPosition(playerNode.getPlayerId(), masterPositionId);
		}
	}

	public static void addPosition(PlayerNode playerNode, int positionId)
	{
		PositionData positionData = playerNode.getPlayerInfo().getPositionData();
		// Idempotent: an existing position is left untouched and is not written again.
		if (!positionData.getPositions().containsKey(positionId))
		{
			positionData.getPositions().put(positionId, new Position(positionId));
			PositionDB.addPosition(playerNode.getPlayerId(), positionData.getPositions().get(positionId));
		}
	}

	public static void updatePosition(PlayerNode playerNode, int positionId)
	{
		PositionData positionData = playerNode.getPlayerInfo().getPositionData();
		if(null != positionData)
		{
			PositionDB.updatePosition(playerNode.getPlayerId(), positionData.getPositions().get(positionId));
		}
	}

	public static void emBattle(PlayerNode playerNode, int positionId, int battlePosition1, int battlePositon2)
	{
		//修改战斗位置
		Position position = playerNode.getPlayerInfo().getPositionData().getPositions().get(positionId);
		if (position != null)
		{
			// A battle position not yet in the map is treated as mapping to itself before the
			// swap. Example: map {1→5}, swapping 1 and 2 first adds 2→2, then gives {1→2, 2→5}.
			// Swapping a position with itself changes nothing.
			if (!position.getBattlePosition2Location().containsKey(battlePosition1))
			{
				position.getBattlePosition2Location().put(battlePosition1, battlePosition1);
			}

			if (!position.getBattlePosition2Location().containsKey(battlePositon2))
			{
				position.getBattlePosition2Location().put(battlePositon2, battlePositon2);
			}

			int temp1 = position.getBattlePosition2Location().get(battlePosition1);
			int temp2 = position.getBattlePosition2Location().get(battlePositon2);

			position.getBattlePosition2Location().put(battlePosition1, temp2);
			position.getBattlePosition2Location().put(battlePositon2, temp1);

			PositionDB.updatePosition(playerNode.getPlayerId(), position);
		}
	}
	
	public static void changeLocation(PlayerNode playerNode, Location location, int positionId, Guid offGuid)
	{
		Position position = playerNode.getPlayerInfo().getPositionData().getPositions().get(positionId);
		//修改战斗位置
		if (position != null)
		{
			// If the card is already in this position, its old entry is removed first so it ends
			// up under its new location instead of being duplicated.
			Location temp = position.getLocations().get(location.getGuid());
			if(temp != null)
			{
				position.getLocations().remove(temp.getGuid());
				BPUtil.cardchange(playerNode, positionId, temp.getLocationId(), temp, temp.getResourceId(), temp.getGuid(),0, null);
			}

			if (offGuid != null)
			{
				// offGuid names the card being replaced; it is read and removed before the new
				// card is put. A replaced basic equipment, skill or avatar card is then moved back
				// to basic storage, except for an avatar leaving the employ slot.
				int resourceId = position.getLocations().get(offGuid).getResourceId();
				position.getLocations().remove(offGuid);
				BPUtil.cardchange(playerNode, positionId, location.getLocationId(), location, resourceId, offGuid, location.getResourceId(), location.getGuid());
				
				if (ItemType.isEquipment(resourceId))
				{
					Equipment equip = EquipmentMgr.getEquipment(offGuid, playerNode);
					if (Card.isBasicCard(playerNode, equip))
					{
						EquipmentMgr.moveEquipToBasic(playerNode, equip);
					}
				}
				else if (ItemType.isSkill(resourceId))
				{
					Skill skill = SkillMgr.getSkill(offGuid, playerNode);
					if (Card.isBasicCard(playerNode, skill))
					{
						SkillMgr.moveSkillToBasic(playerNode, skill);
					}
				}
				else if (ItemType.isAvatar(resourceId) && position.getEmployLocationId() != location.getLocationId())
				{
					Avatar avatar = AvatarMgr.getAvatar(offGuid, playerNode);
					if (Card.isBasicCard(playerNode, avatar))
					{
						AvatarMgr.moveAvatarToBasic(playerNode, avatar);
					}
				}
			}
		
			// With nothing replaced, the change is logged as a plain placement with no outgoing
			// card.
			if(offGuid == null)
			{
				BPUtil.cardchange(playerNode, positionId, location.getLocationId(), location, 0, null, location.getResourceId(), location.getGuid());
			}
			// Only a card newly entering the position has its basic card record updated. A card
			// that only moved within the position skips this step, and so does an avatar going to
			// the employ slot.
			if(temp == null)
			{
				if (ItemType.isEquipment(location.getResourceId()))
				{
					Equipment equip = EquipmentMgr.getEquipment(location.getGuid(), playerNode);
					if (Card.isBasicCard(playerNode, equip))
					{
						EquipmentMgr.updateEquipment(playerNode, equip, true);
					}
				}
				else if (ItemType.isSkill(location.getResourceId()))
				{
					Skill skill = SkillMgr.getSkill(location.getGuid(), playerNode);
					if (Card.isBasicCard(playerNode, skill))
					{
						SkillMgr.updateSkill(playerNode, skill, true);
					}
				}
				else if (ItemType.isAvatar(location.getResourceId()) && position.getEmployLocationId() != location.getLocationId())
				{
					Avatar avatar = AvatarMgr.getAvatar(location.getGuid(), playerNode);
					if (avatar != null)
					{
						if (Card.isBasicCard(playerNode, avatar))
						{
							AvatarMgr.updateAvatar(playerNode, avatar,true);
						}
					}
				}
			}

			// Put last, after the removals above, so the new entry is not removed again before the
			// position is written.
			position.getLocations().put(location.getGuid(), location);

			PositionDB.updatePosition(playerNode.getPlayerId(), position);
		}
	}
	
	public static void initPosition(PlayerNode playerNode, ConfigDatabase cd)
	{
		PositionConfig positionConfig = cd.get_PositionConfig();
		boolean isFirstInitData = false;
		
		// Defaults are seeded only when the player has no positions at all; the flag in the loop
		// condition turns the whole loop off otherwise.
		if(playerNode.getPlayerInfo().getPositionData().getPositions().size() == 0)
		{
			isFirstInitData = true;
		}
		
		for(int i = 0; i < positionConfig.GetDefaultPositionCount() && isFirstInitData; i++)
		{
			PositionMgr.addPosition(playerNode, positionConfig.GetDefaultPosition(i));
			
			// The first configured default becomes the master position, matching the fallback in
			// PositionData.refresh.
			if(i == 0)
			{
				PositionMgr.replaceMasterPosition(playerNode, positionConfig.GetDefaultPosition(i));
			}
		}
	}
}
