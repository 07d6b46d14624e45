/*
 * Carries one stored player email and turns it into the EmailPlayer protobuf message; picked holds
 * whatever the loader mapped from the status column, which in EmailGMUtil is true for any nonzero
 * status.
 */
package com.jalrevex.corgi.server.gameserver.email.data.struct;

import com.jalrevex.corgi.protocol.CommonProtocols;

/**
 * One email of a player as stored in email_player; the reward is kept as it was stored.
 */
public class PlayerEmail
{
	private long emailId;
	private int receiverId;
	private String emailTitle;
	private String emailBody;
	private boolean picked;
	private CommonProtocols.Reward reward;

	public PlayerEmail(long emailId, int receiverId, String emailTitle, String emailBody, boolean picked, CommonProtocols.Reward reward)
	{
		this.emailId = emailId;
		this.receiverId = receiverId;
		this.emailTitle = emailTitle;
		this.emailBody = emailBody;
		this.picked = picked;
		this.reward = reward;
	}

	public long getEmailId()
	{
		return emailId;
	}

	public CommonProtocols.EmailPlayer toProtoBuffer()
	{
		CommonProtocols.EmailPlayer.Builder builder = CommonProtocols.EmailPlayer.newBuilder();
		builder.setEmailId(emailId);
		builder.setReceiverId(receiverId);
		// Protobuf string setters reject null, so a missing title or body goes out as an empty
		// string.
		builder.setEmailTitle(emailTitle == null ? "" : emailTitle);
		builder.setEmailBody(emailBody == null ? "" : emailBody);
		builder.setStatusDidPick(picked);
		// The attachment rewards field is left unset when there is no reward, because the builder
		// also rejects a null message.
		if (reward != null)
		{
			builder.setAttachmentRewards(reward);
		}
		return builder.build();
	}
}
