package com.jalrevex.corgi.server.gameserver.exchangeCode.data;

import java.util.HashSet;
import java.util.Set;

public class ConfigInfo
{
	// how many players may use one code; how many codes of the batch one account may use
	private int	codeMaxPlyerUseNum;
	private int	codeMaxUseNum;

	public ConfigInfo(int codeMaxPlyerUseNum, int codeMaxUseNum)
	{
		this.codeMaxPlyerUseNum = codeMaxPlyerUseNum;
		this.codeMaxUseNum = codeMaxUseNum;
	}

	public int getCodeMaxPlyerUseNum()
	{
		return codeMaxPlyerUseNum;
	}

	public int getCodeMaxUseNum()
	{
		return codeMaxUseNum;
	}

	/**
	 * The ids of a comma-separated list such as an area limit ("1,2,5"; -1 stands for all);
	 * blank pieces are skipped.
	 */
	public static Set<Integer> parseConfig(String text)
	{
		Set<Integer> ids = new HashSet<Integer>();
		if (text == null)
			return ids;

		for (String piece : text.split(","))
		{
			if (piece.trim().length() > 0)
				ids.add(Integer.parseInt(piece.trim()));
		}
		return ids;
	}
}
