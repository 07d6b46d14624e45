package com.jalrevex.corgi.server.gameserver.avatar.data;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;

/**
 * An Avatar card of a player: its guid, config resource id, level, experience and breakthrough level.
 */
public class Avatar extends Card
{
	/**
	 * A new card of this resource id with a fresh guid, level 1.
	 */
	public static Avatar genNewAvatar(int resourceId)
	{
		Avatar card = new Avatar();
		card.setGuid(new Guid());
		card.setResourceId(resourceId);
		card.setLevel(1);
		return card;
	}

	@Override
	public Avatar copy(Card other)
	{
		setGuid(other.getGuid());
		setResourceId(other.getResourceId());
		setLevel(other.getLevel());
		setExperience(other.getExperience());
		setBreakthoughtLevel(other.getBreakthoughtLevel());
		setFromBasic(other.isFromBasic());
		return this;
	}

	@Override
	public CommonProtocols.Avatar toProtoBuffer()
	{
		CommonProtocols.Avatar.Builder builder = CommonProtocols.Avatar.newBuilder();
		builder.setGuid(getGuid().toString());
		builder.setResourceId(getResourceId());
		builder.setLevelAttrib(CommonProtocols.LevelAttrib.newBuilder().setLevel(getLevel()).setExperience(getExperience()));
		builder.setBreakthoughtLevel(getBreakthoughtLevel());
		return builder.build();
	}

	public Avatar fromProtoBuffer(CommonProtocols.Avatar proto)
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
