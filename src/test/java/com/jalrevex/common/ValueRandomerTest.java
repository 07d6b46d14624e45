/*
 * Checks ValueRandomer's weighted draws, calling SetTotalValue after the values change and before
 * each draw. One test counts 10000 draws to check the weights. The other draws and removes until
 * the randomer is empty, then checks what an empty one returns.
 */
package com.jalrevex.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class ValueRandomerTest
{
	@Test
	void picksByWeightAndNeverAZeroWeight()
	{
		ValueRandomer random = new ValueRandomer();
		random.addValue(1F, "rare");
		random.addValue(0F, "never");
		random.addValue(9F, "common");
		random.SetTotalValue();
		int rare = 0;
		for (int i = 0; i < 10000; i++)
		{
			Object data = random.RandomData();
			assertTrue(!"never".equals(data));
			if ("rare".equals(data))
				rare++;
		}
		// Weights 1, 0 and 9 total 10, so rare should come up about 1000 times in 10000. The range
		// 700 to 1300 leaves room for chance.
		assertTrue(rare > 700 && rare < 1300, "rare picked " + rare + " times");
	}

	@Test
	void pickAndRemoveGivesEachValueOnce()
	{
		ValueRandomer random = new ValueRandomer();
		for (int i = 1; i <= 5; i++)
			random.addValue(i, i);
		Set<Object> picked = new HashSet<Object>();
		for (int i = 0; i < 5; i++)
		{
			// Recomputed before every draw because the previous draw removed a value.
			random.SetTotalValue();
			picked.add(random.RandomDataAndRemove());
		}
		assertEquals(Set.of(1, 2, 3, 4, 5), picked);
		assertTrue(random.isEmpty());
		random.SetTotalValue();
		// Once the randomer is empty, a removing draw gives null and Random gives -1.
		assertNull(random.RandomDataAndRemove());
		assertEquals(-1, random.Random());
	}
}
