/*
 * A two-value secondary status. AssisstantConcreteObserver starts at STATUS_ONE.
 */
package com.jalrevex.corgi.server.gameserver.task.data;

public enum ObserverExStatus
{
	STATUS_ONE, STATUS_TWO
}
