/*
 * Carries one combat request into AsyncClient.send and on to CombatRunnable: the sequence id that
 * keys the waiting result handler, the index-paired attacker and defender lists, per-battle round
 * counts and settings shared by every battle. Fields are set in any order before send, and the
 * getters hand out the live lists rather than copies.
 */
package com.jalrevex.corgi.server.asyncclient;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.combat.record.CombatPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A combat request: players.get(i) fights passivePlayers.get(i), battle after battle.
 */
public class CombatData
{
	/**
	 * AsyncClient.send stores the result handler under this id, and a second request with the same
	 * id replaces the first handler in the map, so take it from AsyncClient.getSequenceId.
	 */
	private int					sequenceId;
	private List<CombatPlayer>	players			= new ArrayList<CombatPlayer>();
	private List<CombatPlayer>	passivePlayers	= new ArrayList<CombatPlayer>();
	// Per battle, the round count used when maxRecordCount is not above 0; a battle added without
	// one (setRounds) has 0, the battle engine's own limit.
	private List<Integer>		rounds			= new ArrayList<Integer>();
	private int					maxRecordCount;
	private boolean				maxRoundWin;
	private int					isLoseAutoSkip;
	private int					sceneId;
	private ConfigDatabase		cd;

	public int getSequenceId()
	{
		return sequenceId;
	}

	public void setSequenceId(int sequenceId)
	{
		this.sequenceId = sequenceId;
	}

	public List<CombatPlayer> getPlayers()
	{
		return players;
	}

	public void addPlayer(CombatPlayer player)
	{
		players.add(player);
	}

	public List<CombatPlayer> getPassivePlayers()
	{
		return passivePlayers;
	}

	public void addPassivePlayers(CombatPlayer player)
	{
		passivePlayers.add(player);
		// Keeps rounds at one entry per defender: adding two defenders leaves rounds as [0, 0],
		// until setRounds replaces the whole list.
		rounds.add(0);
	}

	public List<Integer> getRounds()
	{
		return rounds;
	}

	public void setRounds(List<Integer> rounds)
	{
		this.rounds = rounds;
	}

	public int getMaxRecordCount()
	{
		return maxRecordCount;
	}

	public void setMaxRecordCount(int maxRecordCount)
	{
		this.maxRecordCount = maxRecordCount;
	}

	public boolean isMaxRoundWin()
	{
		return maxRoundWin;
	}

	public void setMaxRoundWin(boolean maxRoundWin)
	{
		this.maxRoundWin = maxRoundWin;
	}

	public int getIsLoseAutoSkip()
	{
		return isLoseAutoSkip;
	}

	public void setIsLoseAutoSkip(int isLoseAutoSkip)
	{
		this.isLoseAutoSkip = isLoseAutoSkip;
	}

	public int getSceneId()
	{
		return sceneId;
	}

	public void setSceneId(int sceneId)
	{
		this.sceneId = sceneId;
	}

	public ConfigDatabase getCd()
	{
		return cd;
	}

	public void setCd(ConfigDatabase cd)
	{
		this.cd = cd;
	}
}
