/*
 * Logs one line of load figures per update call, each read fresh: system load, heap used, heap
 * limit and active threads.
 */
package com.jalrevex.corgi.server.common;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

import org.hyperic.sigar.SigarException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Load figures of this server process (system load, memory, threads), logged on each update.
 */
public class Statistics
{
	private static final Logger logger = LoggerFactory.getLogger(Statistics.class);

	private final String serverName;
	private final OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();

	public Statistics(String serverName) throws SigarException
	{
		this.serverName = serverName;
	}

	public void update()
	{
		Runtime runtime = Runtime.getRuntime();
		// >> 20 turns bytes into whole MiB, so 536870912 bytes logs as 512; the load average is
		// negative where the platform gives none.
		logger.info("statistics server={} load={} usedMemoryMB={} maxMemoryMB={} threads={}", serverName,
			os.getSystemLoadAverage(), (runtime.totalMemory() - runtime.freeMemory()) >> 20, runtime.maxMemory() >> 20,
			Thread.activeCount());
	}
}
