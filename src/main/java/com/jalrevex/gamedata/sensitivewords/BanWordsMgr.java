/*
 * Keeps one banned-word list per kind, name or gag, and loads each from its own XML file into a
 * Trie plus an id-to-word map. reload picks the file by banType and hands it to xmlConfig, which
 * calls back reload(Element) with the root element. That callback builds a whole new BanWords and
 * assigns it to the volatile field in one step, so getCfg callers see the old set until the new
 * one is complete.
 */
package com.jalrevex.gamedata.sensitivewords;

import com.jalrevex.corgi.gameconfiguration.AppPath;
import com.jalrevex.gamedata.xml.IXmlLoader;
import com.jalrevex.gamedata.xml.xmlConfig;

import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;

public class BanWordsMgr implements IXmlLoader
{
	/**
	 * Filled once by the static block with the two instances; getInstance returns null for any
	 * other type.
	 */
	private static HashMap<Integer, BanWordsMgr> nameAndGagBanWordsMgrs = new HashMap<Integer, BanWordsMgr>();

	static
	{
		nameAndGagBanWordsMgrs.put(BanWordsMgr.nameBanWords, new BanWordsMgr(BanWordsMgr.nameBanWords));
		nameAndGagBanWordsMgrs.put(BanWordsMgr.gagBanWords, new BanWordsMgr(BanWordsMgr.gagBanWords));
	}

	public static final int nameBanWords = 1;
	public static final int gagBanWords  = 2;

	public static BanWordsMgr getInstance(int banType)
	{
		return nameAndGagBanWordsMgrs.get(banType);
	}

	private int      banType = nameBanWords;

	private volatile BanWords cfg     = new BanWords();

	private BanWordsMgr(int banType)
	{
		this.banType = banType;
	}

	// 加载XML文件
	public boolean reload()
	{
		switch (banType)
		{
			case nameBanWords:
				return xmlConfig.load(AppPath.file_NameBanWords, this);

			default:
				return xmlConfig.load(AppPath.file_gagBanWords, this);
		}
		
	}

	// 获取XML的数据
	public BanWords getCfg()
	{
		return this.cfg;
	}

	// 解析XML
	@Override
	public boolean reload(Element root)
	{
		// Ids start at 1 because the Trie treats a state above zero as a word end, and blank
		// entries take no id; Word elements ab, empty and abc give ab id 1 and abc id 2.
		BanWords temp = new BanWords();
		Trie trie = new Trie();
		HashMap<Integer, String> words = new HashMap<Integer, String>();
		int i = 1;
		List<Element> wordsXml = root.elements("Word");

		for (Element tempE : wordsXml)
		{
			String word = xmlConfig.parseStr(tempE.getText(), "");
			if (word != null && word != "")
			{
				trie.insert(word, i);
				words.put(i, word);
				i++;
			}
		}

		temp.setTrie(trie);
		temp.setWords(words);

		this.cfg = temp;
		return true;
	}

	@Override
	public boolean reloadFromMemory(String key, String value)
	{
		// Either known file key is parsed into this instance, whatever its banType; true only says
		// that the key matched, not that the parse worked.
		if (key.equals(AppPath.file_NameBanWords))
		{
			xmlConfig.loadFromMemory(value, this);
			return true;
		}
		else if (key.equals(AppPath.file_gagBanWords))
		{
			xmlConfig.loadFromMemory(value, this);
			return true;
		}
		else
		{
			return false;
		}
	}
}
