package com.jalrevex.corgi.server.gameserver.equipment.data;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.avatar.data.Card;

/**
 * An Equipment card of a player: its guid, config resource id, level, experience and breakthrough level.
 */
public class Equipment extends Card
{
	/**
	 * A new card of this resource id with a fresh guid, level 1.
	 */
	public static Equipment genNewEquip(int resourceId)
	{
		return newCard(new Equipment(), resourceId);
	}

	@Override
	public Equipment copy(Card other)
	{
		copyCard(other);
		return this;
	}

	@Override
	public CommonProtocols.Equipment toProtoBuffer()
	{
		CommonProtocols.Equipment.Builder builder = CommonProtocols.Equipment.newBuilder();
		builder.setGuid(getGuid().toString());
		builder.setResourceId(getResourceId());
		builder.setLevelAttrib(CommonProtocols.LevelAttrib.newBuilder().setLevel(getLevel()).setExperience(getExperience()));
		builder.setBreakthoughtLevel(getBreakthoughtLevel());
		return builder.build();
	}

	public Equipment fromProtoBuffer(CommonProtocols.Equipment proto)
	{
		setGuid(Guid.genNewGuid(proto.getGuid()));
		setResourceId(proto.getResourceId());
		setLevel(proto.getLevelAttrib().getLevel());
		setExperience(proto.getLevelAttrib().getExperience());
		setBreakthoughtLevel(proto.getBreakthoughtLevel());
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
}
