package com.jalrevex.corgi.server.gameserver.avatar.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.DinerConfig;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.diner.data.Diner;
import com.jalrevex.corgi.server.gameserver.domineer.data.Domineer;
import com.jalrevex.corgi.server.gameserver.meridian.data.Meridian;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.HashMap;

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
		return newCard(new Avatar(), resourceId);
	}

	@Override
	public Avatar copy(Card other)
	{
		copyCard(other);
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

	/**
	 * An NPC's card: the card with the NPC's trait type and name.
	 */
	public CommonProtocols.Avatar toProtoBuffer(int traitType, String name)
	{
		return toProtoBuffer().toBuilder().setTraitType(traitType).setName(name).build();
	}

	/**
	 * The card as the client sees it in its player: with the meridians and domineers the player
	 * gave it.
	 */
	public CommonProtocols.Avatar toProtoBuffer(PlayerNode playerNode, ConfigDatabase cd)
	{
		CommonProtocols.Avatar.Builder builder = toProtoBuffer().toBuilder().setIsAvatar(true);
		HashMap<Integer, Meridian> meridians = playerNode.getPlayerInfo().getMeridianData().getMeridianDatas().get(getGuid());
		if (meridians != null)
		{
			for (Meridian meridian : meridians.values())
				builder.addMeridianData(meridian.toProtoBuf());
		}
		Domineer domineer = playerNode.getPlayerInfo().getDomineerData().getDomineer(getGuid());
		if (domineer != null)
		{
			CommonProtocols.DomineerData.Builder domineerData = CommonProtocols.DomineerData.newBuilder();
			for (int domineerId : domineer.getDomineers())
				domineerData.addDomineers(CommonProtocols.Domineer.newBuilder().setDomineerId(domineerId).setLevel(domineer.getLevel()));
			builder.setDomineerData(domineerData);
		}
		return builder.build();
	}

	/**
	 * A hired diner shown as an avatar: the avatar slice of its config (meridian id to buff id,
	 * domineer id to level) under the diner's avatar guid.
	 */
	public CommonProtocols.Avatar toProtoBuffer(ConfigDatabase cd, Diner diner)
	{
		DinerConfig.AvatarSlice slice = cd.get_DinerConfig().GetDinerById(diner.getDinerId()).get_AvatarSlice();
		CommonProtocols.Avatar.Builder builder = CommonProtocols.Avatar.newBuilder();
		builder.setGuid(diner.getAvatarGuid().toString());
		builder.setResourceId(slice.get_AvatarId());
		builder.setLevelAttrib(CommonProtocols.LevelAttrib.newBuilder().setLevel(slice.get_AvatarLevel()).setExperience(0));
		builder.setBreakthoughtLevel(slice.get_BreakThroughLevel());
		builder.setIsAvatar(false);
		for (int i = 0; i < slice.Get_MeridiansMapCount(); i++)
		{
			Meridian meridian = new Meridian(slice.Get_MeridiansMapByIndex(i).get_Key());
			meridian.setBuffId(slice.Get_MeridiansMapByIndex(i).get_Value());
			builder.addMeridianData(meridian.toProtoBuf());
		}
		CommonProtocols.DomineerData.Builder domineerData = CommonProtocols.DomineerData.newBuilder();
		for (int i = 0; i < slice.Get_DomineeringMapCount(); i++)
		{
			DinerConfig.ItemTuple tuple = slice.Get_DomineeringMapByIndex(i);
			domineerData.addDomineers(CommonProtocols.Domineer.newBuilder().setDomineerId(tuple.get_Key()).setLevel(tuple.get_Value()));
		}
		builder.setDomineerData(domineerData);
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
