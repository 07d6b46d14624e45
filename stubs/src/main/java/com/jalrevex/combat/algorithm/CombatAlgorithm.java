// Stands in for the battle engine com.jalrevex.combat.algorithm.CombatAlgorithm (a separate combat
// server's code, not part of the project): a plain round-based fight worked out from the two
// sides' attributes.
package com.jalrevex.combat.algorithm;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.combat.record.Attribute;
import com.jalrevex.combat.record.AvatarResult;
import com.jalrevex.combat.record.BattleRecord;
import com.jalrevex.combat.record.CombatAvatarData;
import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.combat.record.TeamRecord;

import java.util.List;

public class CombatAlgorithm
{
	// Attribute type 1 is max HP.
	private static final int	MAX_HP_TYPE		= 1;
	private static final int	DEFAULT_ROUNDS	= 30;

	public static void initialize()
	{
	}

	/**
	 * players.get(0) (active) fights players.get(1). Each round every living avatar of a side hits
	 * the first living enemy for the sum of its attributes other than max HP, the active side
	 * first. An avatar with leftMaxHP set enters with leftHP. If both sides still stand after
	 * maxRecordCount rounds, the active side wins only when maxRoundWin is set.
	 */
	public static void process(ConfigDatabase cd, List<CombatPlayer> players, int sceneId, int maxRecordCount, boolean maxRoundWin, BattleRecord battleRecord)
	{
		List<CombatAvatarData> active = players.get(0).getCombatAvatarDatas();
		List<CombatAvatarData> passive = players.get(1).getCombatAvatarDatas();
		double[] activeHP = startHP(active);
		double[] passiveHP = startHP(passive);

		int rounds = maxRecordCount > 0 ? maxRecordCount : DEFAULT_ROUNDS;
		for (int round = 0; round < rounds && alive(activeHP) && alive(passiveHP); round++)
		{
			attack(active, activeHP, passiveHP);
			attack(passive, passiveHP, activeHP);
		}

		boolean activeWins = alive(activeHP) && (!alive(passiveHP) || maxRoundWin);
		battleRecord.getTeamRecords().clear();
		battleRecord.getTeamRecords().add(teamRecord(active, activeHP, activeWins));
		battleRecord.getTeamRecords().add(teamRecord(passive, passiveHP, !activeWins));
	}

	private static double maxHP(CombatAvatarData avatar)
	{
		return avatar.getAttribute(MAX_HP_TYPE).getValue();
	}

	private static double[] startHP(List<CombatAvatarData> avatars)
	{
		double[] hp = new double[avatars.size()];
		for (int i = 0; i < hp.length; i++)
		{
			CombatAvatarData avatar = avatars.get(i);
			hp[i] = avatar.leftMaxHP > 0 ? avatar.leftHP : maxHP(avatar);
		}
		return hp;
	}

	private static boolean alive(double[] hp)
	{
		for (double value : hp)
		{
			if (value > 0)
			{
				return true;
			}
		}
		return false;
	}

	private static void attack(List<CombatAvatarData> attackers, double[] attackerHP, double[] targetHP)
	{
		for (int i = 0; i < attackers.size(); i++)
		{
			if (attackerHP[i] <= 0)
			{
				continue;
			}
			double damage = 0;
			for (Attribute attribute : attackers.get(i).getAttributes().values())
			{
				if (attribute.getType() != MAX_HP_TYPE)
				{
					damage += attribute.getValue();
				}
			}
			for (int j = 0; j < targetHP.length; j++)
			{
				if (targetHP[j] > 0)
				{
					targetHP[j] = Math.max(0, targetHP[j] - damage);
					break;
				}
			}
		}
	}

	private static TeamRecord teamRecord(List<CombatAvatarData> avatars, double[] hp, boolean winner)
	{
		TeamRecord teamRecord = new TeamRecord();
		teamRecord.setWinner(winner);
		for (int i = 0; i < avatars.size(); i++)
		{
			teamRecord.getAvatarResults().add(new AvatarResult(i, avatars.get(i), hp[i], maxHP(avatars.get(i))));
		}
		return teamRecord;
	}
}
