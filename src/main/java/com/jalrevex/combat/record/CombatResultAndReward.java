/*
 * Holds the outcome of one dungeon run, filled through setters and turned into a
 * CommonProtocols.CombatResultAndReward message by toProtobuf. Every field starts as an empty list
 * or a fresh Reward, so toProtobuf still builds a complete message when only some setters were
 * called. The setters keep the objects they are given without copying them, so a list changed
 * after being set still shows its changes in a later toProtobuf. The class has no getters;
 * toProtobuf is the only way its values are read.
 */
package com.jalrevex.combat.record;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;
import java.util.List;

/**
 * A dungeon combat's outcome as the client sees it: the battles, the star conditions met and the
 * rewards of the run (fixed exp and silver, pass, first pass).
 */
public class CombatResultAndReward
{
	private List<BattleRecord>	battleRecords		= new ArrayList<BattleRecord>();
	private int					starNum;
	private List<Integer>		starCompleteIndexs	= new ArrayList<Integer>();
	private int					combatNumMax;
	private int					combatNumReal;
	private Reward				dungeonReward		= new Reward();
	private Reward				dungeonReward_ExpSilver	= new Reward();
	private Reward				firstpassReward		= new Reward();

	public void setBattleRecords(List<BattleRecord> battleRecords)
	{
		this.battleRecords = battleRecords;
	}

	public void setStarNum(int starNum)
	{
		this.starNum = starNum;
	}

	public void setStarCompleteIndexs(List<Integer> starCompleteIndexs)
	{
		this.starCompleteIndexs = starCompleteIndexs;
	}

	public void setCombatNumMax(int combatNumMax)
	{
		this.combatNumMax = combatNumMax;
	}

	public void setCombatNumReal(int combatNumReal)
	{
		this.combatNumReal = combatNumReal;
	}

	public void setDungeonReward(Reward dungeonReward)
	{
		this.dungeonReward = dungeonReward;
	}

	public void setDungeonReward_ExpSilver(Reward dungeonReward_ExpSilver)
	{
		this.dungeonReward_ExpSilver = dungeonReward_ExpSilver;
	}

	public void setFirstpassReward(Reward firstpassReward)
	{
		this.firstpassReward = firstpassReward;
	}

	public CommonProtocols.CombatResultAndReward toProtobuf()
	{
		CommonProtocols.CombatResultAndReward.Builder builder = CommonProtocols.CombatResultAndReward.newBuilder();
		// Battle records go into the message in list order, each one converted by its own
		// toProtoBufClass.
		for (BattleRecord battleRecord : battleRecords)
		{
			builder.addBattleRecords(battleRecord.toProtoBufClass());
		}
		// Star indexes are added in list order. Each of the three Reward objects fills its own
		// message field, with dungeonReward_ExpSilver written to dungeonRewardExpSilver. A fresh
		// message is built on every call.
		return builder.setStarNum(starNum).addAllStarCompleteIndexs(starCompleteIndexs).setCombatNumMax(combatNumMax).setCombatNumReal(combatNumReal)
				.setDungeonReward(dungeonReward.toProtobuf()).setDungeonRewardExpSilver(dungeonReward_ExpSilver.toProtobuf())
				.setFirstpassReward(firstpassReward.toProtobuf()).build();
	}
}
