package com.jalrevex.corgi.server.gameserver.chat.data;

/**
 * Chat state of one player: how many private messages are still unread.
 */
public class ChatData
{
	private int unreadPrivateMsgCount;

	public int getUnreadPrivateMsgCount()
	{
		return unreadPrivateMsgCount;
	}

	public void setUnreadPrivateMsgCount(int unreadPrivateMsgCount)
	{
		this.unreadPrivateMsgCount = unreadPrivateMsgCount;
	}
}
