/*
 * Holds the two sets of name parts, first and second, from which player names are formed by
 * joining one of each. The setters replace a whole set, and the getters return the live set.
 */
package com.jalrevex.gamedata.name;

import java.util.HashSet;

public class NameConfig {
	
	private HashSet<String> firstNames = new HashSet<String>();	//front name
	private HashSet<String> secondNames = new HashSet<String>();	//behind name
	
	//获得前缀和后缀名
	public HashSet<String> getFirstNames() {
		return firstNames;
	}
	public synchronized void setFirstNames(HashSet<String> firstNames) {
		this.firstNames = firstNames;
	}
	public HashSet<String> getSecondNames() {
		return secondNames;
	}
	public synchronized void setSecondNames(HashSet<String> secondNames) {
		this.secondNames = secondNames;
	}
}
