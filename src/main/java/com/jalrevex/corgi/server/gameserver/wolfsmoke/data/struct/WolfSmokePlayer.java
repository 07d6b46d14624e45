/*
 * Wraps one side of a wolf smoke match as a stored MirrorPlayerDB snapshot plus a robot id, where
 * a nonzero robot id marks a robot. The default constructor gives an empty snapshot and robot id
 * 0, which hasWolfPlayer treats as no player. getWolfPlayerProtoBuffer copies the snapshot field
 * by field into the client Player message.
 */
package com.jalrevex.corgi.server.gameserver.wolfsmoke.data.struct;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.dan.data.Dan;

public class WolfSmokePlayer
{
	private int robotId;
	public WolfSmokePlayer()
	{
		// 默认构造一个空player玩家数据
		this.robotId = 0;
		this.wolfPlayer = DBProtocolsForServer.MirrorPlayerDB.newBuilder().build();
	}

	public boolean hasWolfPlayer()
	{
		// True when the snapshot has a nonzero playerId or a robot id is set. The fresh default,
		// with both at 0, gives false.
		return this.wolfPlayer.getPlayerId() != 0 || this.robotId != 0;
	}

	/**
	 * 判断是否为Robot(假人),是则true
	 *
	 * @return
	 */
	public boolean isRobot()
	{
		return this.robotId != 0;
	}

	public CommonProtocols.Player getWolfPlayerProtoBuffer(ConfigDatabase cd)
	{
		CommonProtocols.Player.Builder player = CommonProtocols.Player.newBuilder();
		player.setPlayerId(this.wolfPlayer.getPlayerId());
		player.setName(this.wolfPlayer.getName());
		player.addAllAvatars(this.wolfPlayer.getAvatarsList());
		player.addAllEquipments(this.wolfPlayer.getEquipmentsList());
		// Dans are stored in database form and are converted one by one through Dan.toProtoBuffer.
		// Avatars, equipment and skills are copied as they are.
		for(DBProtocolsForServer.DanDB dan : this.wolfPlayer.getDansList())
		{
			player.addDans(Dan.toProtoBuffer(dan));
		}
		player.addAllSkills(this.wolfPlayer.getSkillsList());
		player.setHireDinerData(this.wolfPlayer.getHireDinerData());
		CommonProtocols.PositionData.Builder posData = CommonProtocols.PositionData.newBuilder();
		// The snapshot holds a single position, which is wrapped here into a one-entry
		// PositionData.
		posData.addPositions(this.wolfPlayer.getPosition());
		player.setPositionData(posData.build());

		return player.build();
	}

	/**
	 * The information of wolfSmoke player, composed by the battle structure.
	 */
	private DBProtocolsForServer.MirrorPlayerDB wolfPlayer;

	public DBProtocolsForServer.MirrorPlayerDB getWolfPlayer()
	{
		return wolfPlayer;
	}

	public void setWolfPlayer(DBProtocolsForServer.MirrorPlayerDB wolfPlayer)
	{
		this.wolfPlayer = wolfPlayer;
	}

	public int getRobotId()
	{
		return robotId;
	}

	public void setRobotId(int robotId)
	{
		this.robotId = robotId;
	}
}
