/*
 * Keeps one wolf avatar's state for the mode: a Guid, a resource id, remaining HP, an HP bonus
 * ratio and a packed battle position. The default constructor starts HP and the bonus ratio at
 * 1.0. toDBProtocolBuf saves only the guid, resource id and leftHP, which is all RowWolfSmoke sets
 * when loading. Loaded avatars therefore come back with battlePosition 0 and addHPPercent 1.0.
 */
package com.jalrevex.corgi.server.gameserver.wolfsmoke.data.struct;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;

/**
 * 算法里面的WolfAvatar
 *
 */
public class WolfAvatar
{
	private Guid guid;
	private int resourceId;
	private double leftHP;
	//狼里面的狼使用默认值1.0
	private double addHPPercent = 1;
	private int battlePosition;

	/**
	 * 默认值是带默认值的数据
	 */
	public WolfAvatar()
	{
		this.leftHP = 1.0;
		this.addHPPercent = 1.0;
	}

	/**
	 * 获取战斗数据里面的行(高16位)
	 *
	 * @return
	 */
	public int getBattlePositionRow()
	{
		// The row is the upper 16 bits; for example, battlePosition 0x00030005 gives 3. The
		// unsigned shift keeps the result in 0..65535 even when the top bit is set.
		return (this.battlePosition >>> 16) & 0xffff;
	}

	public WolfAvatar getCopyAvatar()
	{
		// The copy gets the same Guid object by reference, not a cloned one.
		WolfAvatar newAvatar = new WolfAvatar();
		newAvatar.setGuid(this.getGuid());
		newAvatar.setResourceId(this.getResourceId());
		newAvatar.setLeftHP(this.getLeftHP());
		newAvatar.setBattlePosition(this.getBattlePosition());
		return newAvatar;
	}

	public DBProtocolsForServer.WolfAvatarDB.WolfAvatar toDBProtocolBuf()
	{
		DBProtocolsForServer.WolfAvatarDB.WolfAvatar.Builder data = DBProtocolsForServer.WolfAvatarDB.WolfAvatar.newBuilder();
		// guid must be set before saving, because toString is called on it directly.
		data.setGuid(this.guid.toString());
		data.setResourceId(this.resourceId);
		data.setLeftHP(leftHP);
		return data.build();
	}

	public Guid getGuid()
	{
		return guid;
	}

	public void setGuid(Guid guid)
	{
		this.guid = guid;
	}

	public int getResourceId()
	{
		return resourceId;
	}

	public void setResourceId(int resourceId)
	{
		this.resourceId = resourceId;
	}

	public double getLeftHP()
	{
		return leftHP;
	}

	public void setLeftHP(double leftHP)
	{
		this.leftHP = leftHP;
	}

	public int getBattlePosition()
	{
		return battlePosition;
	}


	public void setBattlePosition(int battlePosition)
	{
		this.battlePosition = battlePosition;
	}

	public double getAddHPPercent()
	{
		return addHPPercent;
	}

	public void setAddHPPercent(double addHPPercent)
	{

		this.addHPPercent = addHPPercent;
	}
}
