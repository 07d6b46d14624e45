package com.jalrevex.common;

/**
 * 32 flags in one int; index 0 is the lowest bit.
 */
public class Bit32
{
	private int bit32;

	public Bit32(int bit32)
	{
		this.bit32 = bit32;
	}

	public int getBit32()
	{
		return bit32;
	}

	public int getValue(int index)
	{
		return (bit32 >>> index) & 1;
	}

	public void setValue(int index)
	{
		bit32 |= (1 << index);
	}

	// 第一个未设置的位, 全部设置时返回32
	public int getFirstIndex()
	{
		for (int i = 0; i < 32; i++)
		{
			if (getValue(i) == 0)
				return i;
		}
		return 32;
	}
}
