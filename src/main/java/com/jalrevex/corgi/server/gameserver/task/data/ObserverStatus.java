/*
 * The activation flag behind AssisstantConcreteObserver.isActive, which is true only for ACTIVE.
 */
package com.jalrevex.corgi.server.gameserver.task.data;

public enum ObserverStatus
{
	ACTIVE, NOACTIVE
}
