/*
 * Keeps at most sizeLimit items, overwriting the oldest once full, and hands them back oldest
 * first. add appends until the limit, then overwrites the slot at nextWriteIndex; getCopyArray
 * starts reading at getFirstIndex, which is that oldest slot once the list is full.
 * changeSizeLimit rebuilds the list in oldest-first order, so writing can resume at its end. All
 * public methods synchronize on the instance.
 */
package com.jalrevex.corgi.server.gameserver.guild.util;

import java.util.ArrayList;

public class CircleArrayList<T>
{
	private ArrayList<T> list;
	private int sizeLimit;
	private int nextWriteIndex = 0;
	public CircleArrayList(int sizeLimit)
	{
		list = new ArrayList<T>(sizeLimit <= 1 ? 1 : (sizeLimit >= 1000 ? 1000 : sizeLimit)); 
		this.sizeLimit = sizeLimit;
	}
	
	public synchronized ArrayList<T> getCopyArray()
	{
		ArrayList<T> temp = new ArrayList<T>();
		int startIndex = getFirstIndex();
		
		for (int i = 0; i < list.size(); i++)
		{
			// With limit 3, after adding a, b, c, d the list holds d, b, c and nextWriteIndex is
			// 1, so the copy reads b, c, d.
			temp.add(list.get((startIndex + i) % this.sizeLimit));
		}
		
		return temp;
	}
	
	public synchronized void add(T data)
	{
		if (this.list.size() < this.sizeLimit)
		{
			this.list.add(data);
		} else
		{
			this.list.set(this.nextWriteIndex % this.sizeLimit, data);
		}
		
		nextWriteIndex = ((nextWriteIndex + 1) % sizeLimit);
	}
	
	public synchronized void changeSizeLimit(int changeSizeLimit)
	{
		if (changeSizeLimit == this.sizeLimit)
		{
			return;
		}
		
		ArrayList<T> tmp;
		if (changeSizeLimit > this.sizeLimit)
		{
			tmp = getCopyArray();
			this.list.clear();
			this.list.addAll(tmp);
		}
		else
		{
			tmp = getCopyArray();
			
			if (this.list.size() <= changeSizeLimit)
			{
				this.list.clear();
				this.list.addAll(tmp);
			}
			else
			{
				int size = this.list.size();
				this.list.clear();
				// Shrinking keeps the newest items: with b, c, d and a new limit of 2, the sublist
				// from index 1 to 3 gives c, d.
				this.list.addAll(tmp.subList(size - changeSizeLimit, size));
			}
		}
		
		this.sizeLimit = changeSizeLimit;
		this.nextWriteIndex = this.list.size();
	}
	
	private int getFirstIndex()
	{
		int startIndex = 0;
		if ( this.list.size() < this.sizeLimit )
		{
			startIndex = 0;
		}
		else
		{
			startIndex = this.nextWriteIndex;
		}
		
		return startIndex;
	}
}
