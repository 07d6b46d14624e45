/*
 * Checks and masks text against the two banned-word lists held by BanWordsMgr. Each method fetches
 * the current BanWords once and uses only that object, so its trie and its word map always come
 * from the same load.
 */
package com.jalrevex.gamedata.sensitivewords;

import java.util.ArrayList;

public class SensitiveworldsMgr
{
	private static SensitiveworldsMgr instance = new SensitiveworldsMgr();

	public static SensitiveworldsMgr getInstance()
	{
		return instance;
	}

	private SensitiveworldsMgr()
	{
	}

	/**
	 * Returns true when the name holds no word from the name list, and false when it holds one or
	 * is null or empty.
	 */
	public boolean testNameNoBanWords(String name)
	{
		if (name != null && name != "")
		{
			BanWords nameBanWords = BanWordsMgr.getInstance(BanWordsMgr.nameBanWords).getCfg();
			return nameBanWords.getTrie().checkBannedWordsExists(name);
		}
		return false;
	}

	/**
	 * The inverse of the name check, so it uses the name list, not the gag list, and gives true
	 * for null or empty text.
	 */
	public boolean testContainSensiviveWords(String text)
	{
		return !getInstance().testNameNoBanWords(text);
	}

	/**
	 * Masks every name-list match with Trie.FIX_CHAR and returns "" for null or empty text; when
	 * bannedWords is given, each matched id is mapped back to its word and appended once per
	 * match, so a repeated word is appended repeatedly.
	 */
	public String getNameStringNoBanWords(String text, ArrayList<String> bannedWords)
	{
		if (text != null && text != "")
		{
			ArrayList<Integer> bannedWordsId = null;
			if (bannedWords != null)
			{
				bannedWordsId = new ArrayList<Integer>();
			}

			BanWords nameBanWords = BanWordsMgr.getInstance(BanWordsMgr.nameBanWords).getCfg();

			String fixedText = nameBanWords.getTrie().checkAndFixProc(text, bannedWordsId);
			if (bannedWordsId != null && bannedWords != null)
			{
				for (Integer id : bannedWordsId)
				{
					if (nameBanWords.getWords().containsKey(id))
					{
						bannedWords.add(nameBanWords.getWords().get(id));
					}
				}
			}
			return fixedText;
		}

		return "";
	}

	public String getGagStringNoBanWords(String text, ArrayList<String> bannedWords)
	{
		if (text != null && text != "")
		{
			ArrayList<Integer> bannedWordsId = null;
			if (bannedWords != null)
			{
				bannedWordsId = new ArrayList<Integer>();
			}

			BanWords gagBanWords = BanWordsMgr.getInstance(BanWordsMgr.gagBanWords).getCfg();

			String fixedText = gagBanWords.getTrie().checkAndFixProc(text, bannedWordsId);

			if (bannedWordsId != null && bannedWords != null)
			{
				for (Integer id : bannedWordsId)
				{
					if (gagBanWords.getWords().containsKey(id))
					{
						bannedWords.add(gagBanWords.getWords().get(id));
					}
				}
			}
			return fixedText;
		}

		return "";
	}
}
