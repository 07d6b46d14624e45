/*
 * Wraps one campaign participant, either a robot identified by robotId or a real player captured
 * as a MirrorPlayerDB snapshot. It also turns that snapshot into the client-facing
 * CommonProtocols.Player. A nonzero robotId marks a robot whatever the mirror holds; otherwise the
 * mirror's player id decides whether anyone is set.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaign.data.struct;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.dan.data.Dan;

public class FriendCampaignPlayer
{
	private int robotId = 0;
	/**
	 * Starts as an empty message, so getPlayerId is 0 and hasFriendPlayer is false until a mirror
	 * with a nonzero id or a robot id is set.
	 */
	private DBProtocolsForServer.MirrorPlayerDB friendPlayer = DBProtocolsForServer.MirrorPlayerDB.newBuilder().build();
	
	public boolean hasFriendPlayer()
	{
		return friendPlayer.getPlayerId() != 0 || robotId != 0;
	}
	
	public boolean isRobot()
	{
		return robotId != 0;
	}
	
	
	/**
	 * Copies id, name, level, avatars, equipment, skills and hire diner data from the mirror.
	 * Experience is fixed at 0, dans are converted one by one through Dan.toProtoBuffer, and the
	 * position data holds only the mirror's single position.
	 */
	public CommonProtocols.Player getPlayerPro()
	{
		CommonProtocols.Player.Builder playerBuilder = CommonProtocols.Player.newBuilder();
		playerBuilder.setPlayerId(friendPlayer.getPlayerId());
		playerBuilder.setName(friendPlayer.getName());
		
		CommonProtocols.LevelAttrib.Builder levelAttributeBuilder = CommonProtocols.LevelAttrib.newBuilder();
		levelAttributeBuilder.setLevel(friendPlayer.getLevel());
		levelAttributeBuilder.setExperience(0);
		playerBuilder.setLevelAttrib(levelAttributeBuilder.build());

		playerBuilder.addAllAvatars(friendPlayer.getAvatarsList());
		playerBuilder.addAllEquipments(friendPlayer.getEquipmentsList());
		
		for (DBProtocolsForServer.DanDB dan : friendPlayer.getDansList())
		{
            playerBuilder.addDans(Dan.toProtoBuffer(dan));
		}

		playerBuilder.addAllSkills(friendPlayer.getSkillsList());
        playerBuilder.setHireDinerData(friendPlayer.getHireDinerData());
		CommonProtocols.PositionData.Builder builder9 = CommonProtocols.PositionData.newBuilder();
		builder9.addPositions(friendPlayer.getPosition());
		
		playerBuilder.setPositionData(builder9.build());
		
		return playerBuilder.build();
	}
	
	public int getRobotId()
	{
		return robotId;
	}
	
	public void setRobotId(int robotId)
	{
		this.robotId = robotId;
	}
	
	public DBProtocolsForServer.MirrorPlayerDB getFriendPlayer()
	{
		return friendPlayer;
	}
	
	public void setFriendPlayer(DBProtocolsForServer.MirrorPlayerDB friendPlayer)
	{
		this.friendPlayer = friendPlayer;
	}
}
