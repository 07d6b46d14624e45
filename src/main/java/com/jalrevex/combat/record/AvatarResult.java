package com.jalrevex.combat.record;

import com.jalrevex.corgi.protocol.CommonProtocols;

/**
 * An avatar's state at the end of a battle. avatarIndex is its index in its side's avatar list;
 * it is not sent, so a result read from a message only knows the avatar's battle position.
 */
public class AvatarResult
{
	private int					avatarIndex;
	private double				leftHP;
	private double				maxHP;
	private CombatAvatarData	combatAvatarData;

	public AvatarResult()
	{

	}

	public AvatarResult(int avatarIndex, CombatAvatarData combatAvatarData, double leftHP, double maxHP)
	{
		this.avatarIndex = avatarIndex;
		this.combatAvatarData = combatAvatarData;
		this.leftHP = leftHP;
		this.maxHP = maxHP;
	}

	public int getAvatarIndex()
	{
		return avatarIndex;
	}

	public double getLeftHP()
	{
		return leftHP;
	}

	public double getMaxHP()
	{
		return maxHP;
	}

	public CombatAvatarData getCombatAvatarData()
	{
		return combatAvatarData;
	}

	public CommonProtocols.AvatarResult toProtoBufClass()
	{
		CommonProtocols.AvatarResult.Builder builder = CommonProtocols.AvatarResult.newBuilder();
		builder.setLeftHP(leftHP);
		builder.setMaxHP(maxHP);
		builder.setBattlePosition(combatAvatarData.getBattlePosition());
		return builder.build();
	}

	public void fromProtoBufClass(CommonProtocols.AvatarResult proto)
	{
		leftHP = proto.getLeftHP();
		maxHP = proto.getMaxHP();
		combatAvatarData = new CombatAvatarData();
		combatAvatarData.setBattlePosition(proto.getBattlePosition());
	}
}
