/*
 * Holds one group email's filter windows, text and reward, and at construction turns the reward
 * into a flat attachment list through the reward's show-reward list for the given config.
 * EmailUtil reads the windows as inclusive bounds on the current time, the player's level and the
 * player's creation time. The reward object is kept for sending, while getAttachmentsClone hands
 * out a new list on each call, so adding to or removing from it leaves the stored list unchanged.
 */
package com.jalrevex.corgi.server.gameserver.email.data.struct;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;
import java.util.List;

/**
 * An email sent to every player whose level and creation time fall in its windows while now is
 * in its start/end window. The reward is handed out with it; the attachments list its items.
 */
public class GroupEmail
{
	private long groupId;
	private int emailType;
	private String emailTitle;
	private String emailBody;
	private int receiverLevelMin;
	private int receiverLevelMax;
	private long startTime;
	private long endTime;
	private long createPlayerStartTime;
	private long createPlayerEndTime;
	private Reward reward;
	private List<Attachment> attachments = new ArrayList<Attachment>();

	public GroupEmail(long groupId, int emailType, String emailTitle, String emailBody, int receiverLevelMin, int receiverLevelMax,
			long startTime, long endTime, long createPlayerStartTime, long createPlayerEndTime, Reward reward, ConfigDatabase cd)
	{
		this.groupId = groupId;
		this.emailType = emailType;
		this.emailTitle = emailTitle;
		this.emailBody = emailBody;
		this.receiverLevelMin = receiverLevelMin;
		this.receiverLevelMax = receiverLevelMax;
		this.startTime = startTime;
		this.endTime = endTime;
		this.createPlayerStartTime = createPlayerStartTime;
		this.createPlayerEndTime = createPlayerEndTime;
		this.reward = reward;
		// With a null reward the attachments list stays empty rather than null.
		if (reward != null)
		{
			// Each shown reward entry becomes one attachment of id and count; cd selects the
			// config used to build that list.
			for (CommonProtocols.ShowReward showReward : reward.genShowRewardList(cd))
			{
				attachments.add(new Attachment(showReward.getId(), showReward.getCount()));
			}
		}
	}

	public long getGroupId()
	{
		return groupId;
	}

	public int getEmailType()
	{
		return emailType;
	}

	public String getEmailTitle()
	{
		return emailTitle;
	}

	public String getEmailBody()
	{
		return emailBody;
	}

	public int getReceiverLevelMin()
	{
		return receiverLevelMin;
	}

	public int getReceiverLevelMax()
	{
		return receiverLevelMax;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public long getCreatePlayerStartTime()
	{
		return createPlayerStartTime;
	}

	public long getCreatePlayerEndTime()
	{
		return createPlayerEndTime;
	}

	public Reward getReward()
	{
		return reward;
	}

	public List<Attachment> getAttachmentsClone()
	{
		return new ArrayList<Attachment>(attachments);
	}
}
