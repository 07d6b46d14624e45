/*
 * Keeps weights and data in two parallel lists, where index i of one list belongs to index i of
 * the other. totalValue is a cached sum that addValue does not update, so SetTotalValue must run
 * after values are added and before Random is called. removeValue subtracts the removed weight
 * itself.
 */
package com.jalrevex.common;

import java.util.ArrayList;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Weighted random pick: values are added with a weight, SetTotalValue sums the weights, and a pick
 * falls on each value with the chance weight / total.
 */
public class ValueRandomer
{
	private ArrayList<Float> weights = new ArrayList<Float>();
	private ArrayList<Object> datas = new ArrayList<Object>();
	private float totalValue = 0;

	public void addValue(float weight, Object data)
	{
		weights.add(weight);
		datas.add(data);
	}

	public void SetTotalValue()
	{
		totalValue = 0;
		for (float weight : weights)
			totalValue += weight;
	}

	// 返回选中的下标, 没有可选的值时返回-1
	public int Random()
	{
		if (totalValue <= 0 || weights.isEmpty())
			return -1;
		// For example, with weights 1 and 3 the total is 4. A draw of 2.5 minus 1 leaves 1.5,
		// which is not below 0; minus 3 it becomes negative, so index 1 is picked. Every draw in
		// [1, 4) picks index 1.
		float value = ThreadLocalRandom.current().nextFloat() * totalValue;
		for (int i = 0; i < weights.size(); i++)
		{
			value -= weights.get(i);
			if (value < 0)
				return i;
		}
		// 浮点误差时落在最后一个权重非0的值上
		for (int i = weights.size() - 1; i >= 0; i--)
		{
			if (weights.get(i) > 0)
				return i;
		}
		return -1;
	}

	public Object GetData(int index)
	{
		if (index < 0 || index >= datas.size())
			return null;
		return datas.get(index);
	}

	public Object RandomData()
	{
		return GetData(Random());
	}

	public Object RandomDataAndRemove()
	{
		int index = Random();
		Object data = GetData(index);
		// A value is removed only when something was picked, so a randomer that is empty or has a
		// zero total returns null and is left unchanged.
		if (index != -1)
			removeValue(index);
		return data;
	}

	public void removeValue(int index)
	{
		totalValue -= weights.remove(index);
		datas.remove(index);
	}

	public boolean isEmpty()
	{
		return datas.isEmpty();
	}

	public void Clear()
	{
		weights.clear();
		datas.clear();
		totalValue = 0;
	}
}
