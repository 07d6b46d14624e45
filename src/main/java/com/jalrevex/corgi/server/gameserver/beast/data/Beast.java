package com.jalrevex.corgi.server.gameserver.beast.data;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.avatar.data.Card;

/**
 * A Beast card of a player: its guid, config resource id, level, experience and breakthrough level.
 */
public class Beast extends Card
{
	/**
	 * A new card of this resource id with a fresh guid, level 1.
	 */
	public static Beast genNewBeast(int resourceId)
	{
		return newCard(new Beast(), resourceId);
	}

	@Override
	public Beast copy(Card other)
	{
		copyCard(other);
		return this;
	}

	@Override
	public CommonProtocols.Beast toProtoBuffer()
	{
		CommonProtocols.Beast.Builder builder = CommonProtocols.Beast.newBuilder();
		builder.setGuid(getGuid().toString());
		builder.setResourceId(getResourceId());
		builder.setLevelAttrib(CommonProtocols.LevelAttrib.newBuilder().setLevel(getLevel()).setExperience(getExperience()));
		builder.setBreakthoughtLevel(getBreakthoughtLevel());
		return builder.build();
	}

	public DBProtocolsForServer.BeastDB toDBProtoBuf()
	{
		return DBProtocolsForServer.BeastDB.newBuilder().setResourceId(getResourceId()).setBreakthoughtLevel(getBreakthoughtLevel()).setLevel(getLevel())
				.setGuid(getGuid().toString()).build();
	}

	public Beast fromProtoBuffer(CommonProtocols.Beast proto)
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
