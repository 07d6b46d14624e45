package com.jalrevex.corgi.server.gameserver.exchangeCode.data;

/**
 * An exchange code of the batch configId (ExchangeCodeConfig id) and the number of players who
 * have used it. A code built from its string alone belongs to batch 0 and is not used yet.
 */
public class ExchangeCode
{
	private String	code;
	private int		configId;
	private int		playerUsedNum;

	public ExchangeCode(String code)
	{
		this(code, 0, 0);
	}

	public ExchangeCode(String code, int configId, int playerUsedNum)
	{
		this.code = code;
		this.configId = configId;
		this.playerUsedNum = playerUsedNum;
	}

	public String getCode()
	{
		return code;
	}

	public int getConfigId()
	{
		return configId;
	}

	public int getPlayerUsedNum()
	{
		return playerUsedNum;
	}

	// one more player has used the code
	public void useCode()
	{
		playerUsedNum++;
	}
}
