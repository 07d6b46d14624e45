/*
 * Builds thread names from one counter shared by every caller, so numbers rise across all names.
 */
package com.jalrevex.corgi.gameconfiguration;

import java.util.concurrent.atomic.AtomicInteger;

public class KodThreadName
{
	private static final AtomicInteger index = new AtomicInteger(0);

	// 线程名加序号, 同名线程可区分
	public static String genName(String name)
	{
		return name + "-" + index.incrementAndGet();
	}
}
