package com.jalrevex.corgi.server.gameserver.guildstage.data.struct;

/**
 * Which player fights a guild stage npc and which boss talent the npc has.
 */
public class GuildStageCombat
{
	private int	playerId;
	private int	talentId;

	public GuildStageCombat(int playerId, int talentId)
	{
		this.playerId = playerId;
		this.talentId = talentId;
	}

	public int getPlayerId()
	{
		return playerId;
	}

	public int getTalentId()
	{
		return talentId;
	}
}
