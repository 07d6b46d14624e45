/*
 * One trie node: children keyed by char; state 0 for the root, -1 where no word ends, otherwise
 * the word's id.
 */
package com.jalrevex.gamedata.sensitivewords;

import java.util.HashMap;

public class TrieNode
{

	public HashMap<Character, TrieNode> sons;

	public int state;

	TrieNode(int st)
	{
		sons = new HashMap<Character, TrieNode>();
		state = st;
	}
	
	TrieNode()
	{
		sons = new HashMap<Character, TrieNode>();
		state = -1;
	}
}
