package com.jalrevex.corgi.server.gameserver.task.data;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A subject holding its observers in registration order; notifying flags each of them.
 */
public class ConcreteSubject implements ISubject
{
	private CopyOnWriteArrayList<IObserver> observers = new CopyOnWriteArrayList<IObserver>();

	@Override
	public void registerObserver(IObserver observer)
	{
		observers.add(observer);
	}

	@Override
	public void notifyObservers()
	{
		for (IObserver observer : observers)
		{
			observer.update();
		}
	}
}
