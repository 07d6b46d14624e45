/*
 * Mutable key-value pair implementing Map.Entry; the key is fixed at construction, and setValue
 * swaps in the new value and returns the old one.
 */
package com.jalrevex.corgi.server.purchaseserver;

import java.util.Map;

/**
 * 键值对
 */
public class PurchaseEntry<K, V> implements Map.Entry<K, V>
{
	private K key;
	private V value;

	public PurchaseEntry(K key, V value)
	{
		this.key = key;
		this.value = value;
	}

	@Override
	public K getKey()
	{
		return key;
	}

	@Override
	public V getValue()
	{
		return value;
	}

	@Override
	public V setValue(V value)
	{
		V old = this.value;
		this.value = value;
		return old;
	}
}
