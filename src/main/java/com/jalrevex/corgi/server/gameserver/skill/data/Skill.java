package com.jalrevex.corgi.server.gameserver.skill.data;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.avatar.data.Card;

/**
 * A Skill card of a player: its guid, config resource id, level, experience and breakthrough level.
 */
public class Skill extends Card
{
	/**
	 * A new card of this resource id with a fresh guid, level 1.
	 */
	public static Skill genNewSkill(int resourceId)
	{
		return newCard(new Skill(), resourceId);
	}

	@Override
	public Skill copy(Card other)
	{
		copyCard(other);
		return this;
	}

	@Override
	public CommonProtocols.Skill toProtoBuffer()
	{
		CommonProtocols.Skill.Builder builder = CommonProtocols.Skill.newBuilder();
		builder.setGuid(getGuid().toString());
		builder.setResourceId(getResourceId());
		builder.setLevelAttrib(CommonProtocols.LevelAttrib.newBuilder().setLevel(getLevel()).setExperience(getExperience()));
		return builder.build();
	}

	public Skill fromProtobuf(CommonProtocols.Skill proto)
	{
		setGuid(Guid.genNewGuid(proto.getGuid()));
		setResourceId(proto.getResourceId());
		setLevel(proto.getLevelAttrib().getLevel());
		setExperience(proto.getLevelAttrib().getExperience());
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
