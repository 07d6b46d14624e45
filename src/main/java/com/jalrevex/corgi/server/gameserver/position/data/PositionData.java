/*
 * Keeps a player's formations in memory: a map from position id to Position, each holding its
 * placed cards as Location entries keyed by Guid, plus the id of the master position. The guid and
 * resource checks answer "is this card or resource free?" by returning false on a conflict.
 * refresh fixes a master id that names no stored position, and toProtoBuffer copies the whole
 * state into the protocol message.
 */
package com.jalrevex.corgi.server.gameserver.position.data;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.HashMap;
import java.util.Map;

public class PositionData
{
	//posiitonId->position
	private HashMap<Integer, Position> positions = new HashMap<Integer, Position>();

	/**
	 * Id of the active formation; it is only checked against the map in refresh, so it can name a
	 * position that is not stored.
	 */
	private int masterPositionId;

	public int getMasterPositionId()
	{
		return masterPositionId;
	}

	public void setMasterPositionId(int masterPositionId)
	{
		this.masterPositionId = masterPositionId;
	}

	public HashMap<Integer, Position> getPositions()
	{
		return positions;
	}

	public void setPositions(HashMap<Integer, Position> positions)
	{
		this.positions = positions;
	}

	/**
	 * Drops the location silently if the position is unknown or its locationId is not a key of
	 * that position's battlePosition2Location map; a location with an already present Guid
	 * replaces the old entry.
	 */
	public void addLocation(int positionId, Location location)
	{
		if(positions.containsKey(positionId))
		{
			if(positions.get(positionId).getBattlePosition2Location().containsKey(location.getLocationId()))
			{
				positions.get(positionId).getLocations().put(location.getGuid(), location);
			}
		}
	}

	/**
	 * True means the Guid is placed in no position at all; the scan stops at the first position
	 * that holds it.
	 */
	public boolean checkGuid(Guid guid)
	{
		for (Map.Entry<Integer, Position> entry : positions.entrySet())
		{
			if(entry.getValue().getLocations().containsKey(guid))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Same test limited to one position; an unknown positionId counts as free and yields true.
	 */
	public boolean checkGuid(int positionId, Guid guid)
	{
		if(positions.containsKey(positionId))
		{
			Position position = positions.get(positionId);
			if(position.getLocations().containsKey(guid))
			{
				return false;
			}
		}

		return true;
	}
	public boolean checkReourceId(int positionId, int resourceId)
	{
		if (positions.containsKey(positionId))
		{
			Position position = positions.get(positionId);
			// 遍历中查找是否有resourceId，如果找到，并且不在已上阵的位置，则返回false
			for (Location location : position.getLocations().values())
			{
				// A match at the employ location is ignored, so the employ slot may hold a
				// resourceId that a regular slot also uses without failing the check.
				if (location.getResourceId() == resourceId && location.getLocationId() != position.getEmployLocationId())
				{
					return false;
				}
			}
		}

		return true;
	}
	public CommonProtocols.PositionData toProtoBuffer(PlayerNode playerNode)
	{
		CommonProtocols.PositionData.Builder builder = CommonProtocols.PositionData.newBuilder();

		builder.setMasterPositionId(masterPositionId);
		for (Map.Entry<Integer, Position> entry : positions.entrySet())
		{			
			// Positions are added in HashMap iteration order, so their order in the message is not
			// tied to position id.
			builder.addPositions(entry.getValue().toProtoBuffer(playerNode));
		}
		
		return builder.build();
	}

	public void refresh(ConfigDatabase cd)
	{
		// With no positions the master id is kept as is; otherwise an id that names no stored
		// position falls back to the first configured default position.
		if (positions.size() > 0 && !positions.containsKey(masterPositionId))
		{
			masterPositionId = cd.get_PositionConfig().GetDefaultPosition(0);
		}
	}
}
