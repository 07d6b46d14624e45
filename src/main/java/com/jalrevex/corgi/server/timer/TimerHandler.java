/*
 * Callback for scheduled work, passed the timer ID that registration returned.
 */
package com.jalrevex.corgi.server.timer;

public interface TimerHandler
{
	void handleTimeAction(int timerID);
}
