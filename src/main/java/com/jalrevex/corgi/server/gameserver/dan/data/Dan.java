package com.jalrevex.corgi.server.gameserver.dan.data;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.avatar.data.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * A dan of a player: its guid, config resource id, level, experience, breakthrough level and the ids
 * of its attribute groups.
 */
public class Dan extends Card
{
	private List<Integer> attributes = new ArrayList<Integer>();

	/**
	 * A new card of this resource id with a fresh guid, level 1.
	 */
	public static Dan genNewDan(int resourceId)
	{
		return newCard(new Dan(), resourceId);
	}

	@Override
	public Dan copy(Card other)
	{
		copyCard(other);
		if (other instanceof Dan)
		{
			this.attributes = new ArrayList<Integer>(((Dan) other).attributes);
		}
		return this;
	}

	@Override
	public CommonProtocols.Dan toProtoBuffer()
	{
		CommonProtocols.Dan.Builder builder = CommonProtocols.Dan.newBuilder();
		builder.setGuid(getGuid().toString());
		builder.setResourceId(getResourceId());
		builder.setLevelAttrib(CommonProtocols.LevelAttrib.newBuilder().setLevel(getLevel()).setExperience(getExperience()));
		builder.setBreakthoughtLevel(getBreakthoughtLevel());
		builder.addAllAttributes(attributes);
		return builder.build();
	}

	public DBProtocolsForServer.DanDB toDBProtoBuf()
	{
		return DBProtocolsForServer.DanDB.newBuilder().setGuid(getGuid().toString()).setResourceId(getResourceId()).setLevel(getLevel())
				.setBreakthoughtLevel(getBreakthoughtLevel()).addAllAttributeIds(attributes).build();
	}

	public static CommonProtocols.Dan toProtoBuffer(DBProtocolsForServer.DanDB dan)
	{
		return CommonProtocols.Dan.newBuilder().setGuid(dan.getGuid()).setResourceId(dan.getResourceId())
				.setLevelAttrib(CommonProtocols.LevelAttrib.newBuilder().setLevel(dan.getLevel())).setBreakthoughtLevel(dan.getBreakthoughtLevel())
				.addAllAttributes(dan.getAttributeIdsList()).build();
	}

	public Dan fromProtoBuffer(CommonProtocols.Dan proto)
	{
		setGuid(Guid.genNewGuid(proto.getGuid()));
		setResourceId(proto.getResourceId());
		setLevel(proto.getLevelAttrib().getLevel());
		setExperience(proto.getLevelAttrib().getExperience());
		setBreakthoughtLevel(proto.getBreakthoughtLevel());
		this.attributes = new ArrayList<Integer>(proto.getAttributesList());
		return this;
	}

	/**
	 * The values of the card's row in the order the card tables' inserts name them: guid,
	 * player_id, resource_id, level, experience, breakthought_level.
	 */
	@Override
	public Object[] getObjectListForInsertRow(int playerId, int index)
	{
		return new Object[] { getGuid().toString(), playerId, getResourceId(), getLevel(), getExperience(), getBreakthoughtLevel() };
	}

	public List<Integer> getAttributes()
	{
		return attributes;
	}

	public void setAttributes(List<Integer> attributes)
	{
		this.attributes = attributes;
	}
}
