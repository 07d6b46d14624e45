package com.jalrevex.common;

import java.util.concurrent.ThreadLocalRandom;

public class RandomWrapper
{
	// [min, max] 闭区间
	public static int getRandInt(int min, int max)
	{
		// The bound is exclusive, hence the +1. When min equals max the result is min; when min is
		// greater than max, nextInt throws.
		return ThreadLocalRandom.current().nextInt(min, max + 1);
	}
}
