package com.jalrevex.gamedata.sensitivewords;

import java.util.HashMap;

/**
 * One loaded ban word list: the trie that finds the words in a text, and the words by their id in
 * the trie.
 */
public class BanWords
{
	private Trie trie = new Trie();
	private HashMap<Integer, String> words = new HashMap<Integer, String>();

	public Trie getTrie()
	{
		return trie;
	}

	public void setTrie(Trie trie)
	{
		this.trie = trie;
	}

	public HashMap<Integer, String> getWords()
	{
		return words;
	}

	public void setWords(HashMap<Integer, String> words)
	{
		this.words = words;
	}
}
