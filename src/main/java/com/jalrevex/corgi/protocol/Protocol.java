/*
 * Pairs a message id, fixed when constructed, with a protobuf body that stays null until
 * setProtoBufMessage is called.
 */
package com.jalrevex.corgi.protocol;

import com.google.protobuf.MessageLite;

/**
 * One message: its id and its protobuf body.
 */
public class Protocol
{
	private int			id;
	private MessageLite	protoBufMessage;

	public Protocol(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	public MessageLite getProtoBufMessage()
	{
		return protoBufMessage;
	}

	public void setProtoBufMessage(MessageLite protoBufMessage)
	{
		this.protoBufMessage = protoBufMessage;
	}
}
