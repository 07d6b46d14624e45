package com.jalrevex.corgi.server.gameserver.fivestarevaluatereward.data;

/**
 * Five-star evaluation state of one player: whether he has evaluated, and the level at which he
 * last cancelled the evaluation.
 */
public class EvaluateData
{
	private boolean hasEvaluate;
	private int cancelEvaluateLevel;

	public boolean isHasEvaluate()
	{
		return hasEvaluate;
	}

	public void setHasEvaluate(boolean hasEvaluate)
	{
		this.hasEvaluate = hasEvaluate;
	}

	public int getCancelEvaluateLevel()
	{
		return cancelEvaluateLevel;
	}

	public void setCancelEvaluateLevel(int cancelEvaluateLevel)
	{
		this.cancelEvaluateLevel = cancelEvaluateLevel;
	}
}
