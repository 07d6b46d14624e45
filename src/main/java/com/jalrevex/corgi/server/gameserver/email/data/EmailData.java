package com.jalrevex.corgi.server.gameserver.email.data;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A player's email state: unread count per email type, the friend invitations not answered yet
 * (email id by inviting player id) and the ids of the group emails received.
 */
public class EmailData
{
	private Map<Integer, Integer> unReadEmailCounts = new ConcurrentHashMap<Integer, Integer>();
	private Map<Integer, Long> unDoInviteEmials = new ConcurrentHashMap<Integer, Long>();
	private Set<Long> groupIds = ConcurrentHashMap.newKeySet();

	public int getUnReadEmailCount(int emailType)
	{
		Integer count = unReadEmailCounts.get(emailType);
		return count == null ? 0 : count;
	}

	public void setUnReadEmailCount(int emailType, int count)
	{
		unReadEmailCounts.put(emailType, count);
	}

	public void addUnReadEmailCount(int emailType)
	{
		unReadEmailCounts.put(emailType, getUnReadEmailCount(emailType) + 1);
	}

	public boolean hasUnDoInviteEmial(int invitorId)
	{
		return unDoInviteEmials.containsKey(invitorId);
	}

	/**
	 * Returns -1 when the player holds no unanswered invitation from invitorId.
	 */
	public long getUnDoInviteEmialId(int invitorId)
	{
		Long emailId = unDoInviteEmials.get(invitorId);
		return emailId == null ? -1 : emailId;
	}

	public void putUnDoInviteEmial(int invitorId, long emailId)
	{
		unDoInviteEmials.put(invitorId, emailId);
	}

	public void removeUnDoInviteEmial(long emailId)
	{
		unDoInviteEmials.values().remove(emailId);
	}

	public boolean hasGroupId(long groupId)
	{
		return groupIds.contains(groupId);
	}

	public void addGroupId(long groupId)
	{
		groupIds.add(groupId);
	}
}
