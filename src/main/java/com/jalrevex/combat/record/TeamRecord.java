/*
 * Holds one side's battle result and converts it to and from the TeamRecord protobuf message. A
 * call to toProtoBufClass followed by fromProtoBufClass restores the winner flag and one new
 * AvatarResult for each entry, keeping their order.
 */
package com.jalrevex.combat.record;

import com.jalrevex.corgi.protocol.CommonProtocols;

import java.util.ArrayList;
import java.util.List;

/**
 * One side's outcome of a battle: whether it won and each avatar's end state.
 */
public class TeamRecord
{
	private boolean				isWinner;
	private List<AvatarResult>	avatarResults	= new ArrayList<AvatarResult>();

	public boolean isWinner()
	{
		return isWinner;
	}

	public void setWinner(boolean isWinner)
	{
		this.isWinner = isWinner;
	}

	/**
	 * Returns the held list itself, not a copy, so changes made through it appear in the next
	 * toProtoBufClass.
	 */
	public List<AvatarResult> getAvatarResults()
	{
		return avatarResults;
	}

	public CommonProtocols.TeamRecord toProtoBufClass()
	{
		CommonProtocols.TeamRecord.Builder builder = CommonProtocols.TeamRecord.newBuilder();
		builder.setIsWinner(isWinner);
		for (AvatarResult avatarResult : avatarResults)
		{
			builder.addAvatarResults(avatarResult.toProtoBufClass());
		}
		return builder.build();
	}

	public void fromProtoBufClass(CommonProtocols.TeamRecord proto)
	{
		isWinner = proto.getIsWinner();
		// The list is cleared first, so loading a record replaces the earlier results instead of
		// appending to them.
		avatarResults.clear();
		for (CommonProtocols.AvatarResult avatarResultProto : proto.getAvatarResultsList())
		{
			AvatarResult avatarResult = new AvatarResult();
			avatarResult.fromProtoBufClass(avatarResultProto);
			avatarResults.add(avatarResult);
		}
	}
}
