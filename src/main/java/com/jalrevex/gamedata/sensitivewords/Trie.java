/*
 * Finds listed words anywhere inside a string with a prefix tree over chars. insert lays each word
 * down as a path whose last node carries the word's id. The two check methods restart a walk from
 * the root at every position of the input and act on each node with a positive state that they
 * reach.
 */
package com.jalrevex.gamedata.sensitivewords;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Trie
{

	private TrieNode root;
	public static final char FIX_CHAR = '*';

	public Trie()
	{
		this.root = new TrieNode(0);
	}

	// 整串插入
	public void insert(String word, int id)
	{
		if (word == null || word.length() == 0) return;
		TrieNode node = root;
		char[] letters = word.toCharArray();

		for (int i = 0; i < word.length(); i++)
		{
			char oneChar = letters[i];
			if (!node.sons.containsKey(oneChar))
			{
				node.sons.put(oneChar, new TrieNode());
			}
			node = node.sons.get(oneChar);
		}
		// Inserting the same word again overwrites its id.
		node.state = id;
	}

	public TrieNode getRoot()
	{
		return root;
	}

	/**
	 * Walks the nodes breadth first, queueing only those with children, and builds no result.
	 */
	public void layerTraverse()
	{
		ConcurrentLinkedQueue<TrieNode> queue = new ConcurrentLinkedQueue<TrieNode>();
		if (root.sons.size() <= 0) return;
		TrieNode node = root;
		queue.add(node);
		do
		{
			TrieNode oneNode = queue.poll();
			if (oneNode.sons.size() > 0)
			{
				Set<Map.Entry<Character, TrieNode>> entrySet = oneNode.sons.entrySet();
				for (Map.Entry<Character, TrieNode> entry : entrySet)
				{
					if (entry.getValue().sons.size() > 0)
					{
						queue.add(entry.getValue());
					}
				}
			}
		} while (!queue.isEmpty());
	}

	/**
	 * Masks every match, overlapping ones included: with ab as 1 and abc as 2, xabcy gives x***y
	 * and records ids 1 then 2; bannedWords may be null.
	 */
	public String checkAndFixProc(String content, ArrayList<Integer> bannedWords)
	{
		if (content == null || content.equals("")) return "";
		TrieNode node = root;
		char[] chars = content.toCharArray();
		StringBuffer sb = new StringBuffer(content);

		for (int i = 0; i < chars.length; i++)
		{
			for (int j = i; j < chars.length && node.sons.containsKey(chars[j]);)
			{

				if (node.sons.get(chars[j]).state > 0)
				{
					if (bannedWords != null)
					{
						bannedWords.add(node.sons.get(chars[j]).state);

					}

					for (int k = i; k <= j; k++)
					{
						sb.setCharAt(k, FIX_CHAR);
					}

				}
				node = node.sons.get(chars[j]);
				j++;
			}
			node = root;
		}
		return sb.toString();
	}

	/**
	 * Returns true when no listed word occurs, and false at the first one found or for null or
	 * empty input.
	 */
	public boolean checkBannedWordsExists(String name)
	{
		if (name == null || name.equals("")) return false;

		TrieNode node = root;
		char[] chars = name.toCharArray();

		for (int i = 0; i < chars.length; i++)
		{
			for (int j = i; j < chars.length && node.sons.containsKey(chars[j]);)
			{
				if (node.sons.get(chars[j]).state > 0)
				{
					return false;
				}
				else if (node.sons.get(chars[j]).state == -1)
				{
					node = node.sons.get(chars[j]);
				}
				j++;
			}
			node = root;
		}
		return true;

	}

}
