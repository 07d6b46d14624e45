/*
 * Token bucket: permits refill continuously at average per second up to peak, and acquire spends
 * them or refuses at once without blocking.
 */
package com.jalrevex.corgi.core.util;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RateLimiter 简单的流量控制
 */
public class RateLimiter
{
    private static final Logger logger = LoggerFactory.getLogger(RateLimiter.class);

    /**
     * Converts elapsed milliseconds to seconds, i.e. 0.001.
     */
    private final static float SECONDS_PER_MS = 1f / TimeUnit.SECONDS.toMillis(1L);

    private float average;

    private float peak;

    private volatile float permits;

    private long time = System.currentTimeMillis();

    public static RateLimiter create(float average, float peak)
    {
        // Returns null for a non-positive average or a peak below 1; the one-argument form uses
        // peak = max(average, 1).
        return (average > Float.MIN_NORMAL && peak >= 1) ? new RateLimiter(average, peak) : null;
    }

    public static RateLimiter create(float average)
    {
        return (average > Float.MIN_NORMAL) ? new RateLimiter(average, Math.max(average, 1f)) : null;
    }

    private RateLimiter(float average, float peak)
    {
        this.average = average;
        this.peak = peak;
        // The bucket starts full.
        this.permits = Math.max(average, peak);
    }

    public synchronized boolean acquire(int count)
    {
        long now = System.currentTimeMillis();
        // E.g. average 5 and 400 ms elapsed adds 400 * 5 * 0.001 = 2 permits, then caps at peak.
        this.permits = Math.min(peak, permits + (now - time) * average * SECONDS_PER_MS);
        logger.debug("PERMITS: {}", permits);
        time = now;
        if (permits >= count)
        {
            permits -= count;
            return true;
        }
        logger.debug("-------- ACQUIRE FAILED --------");
        return false;
    }

    public boolean acquire()
    {
        return acquire(1);
    }
}
