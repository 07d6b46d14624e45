/*
 * Runnable adapter that lets the timer thread pool call a TimerHandler with the ID its timer was
 * registered under.
 */
package com.jalrevex.corgi.server.timer;

public class TimeThreadActer implements Runnable
{
	private TimerHandler	handler;
	private int				timerID;

	public TimeThreadActer(TimerHandler handler, int timerID)
	{
		this.handler = handler;
		this.timerID = timerID;
	}

	@Override
	public void run()
	{
		handler.handleTimeAction(this.timerID);
	}

}
