package com.jalrevex.corgi.core;

/**
 * Gives the handler for one message id each time a message of that id arrives.
 */
public interface MessageHandlerFactory
{
	public MessageHandler getHandler();
}
