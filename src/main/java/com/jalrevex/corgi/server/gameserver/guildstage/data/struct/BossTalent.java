package com.jalrevex.corgi.server.gameserver.guildstage.data.struct;

/**
 * A guild boss talent learned by a guild, and its level.
 */
public class BossTalent
{
	private int talentId;
	private int level;

	public BossTalent(int talentId, int level)
	{
		this.talentId = talentId;
		this.level = level;
	}

	public int getTalentId()
	{
		return talentId;
	}

	public int getLevel()
	{
		return level;
	}

	public void addLevel()
	{
		level++;
	}
}
