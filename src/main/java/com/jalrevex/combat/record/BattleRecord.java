package com.jalrevex.combat.record;

import com.jalrevex.corgi.protocol.CommonProtocols;

import java.util.ArrayList;
import java.util.List;

/**
 * One battle of a combat: a team record per side, in the order the sides were given (0 the
 * active side, 1 the passive one).
 */
public class BattleRecord
{
	private List<TeamRecord>	teamRecords	= new ArrayList<TeamRecord>();

	public List<TeamRecord> getTeamRecords()
	{
		return teamRecords;
	}

	public CommonProtocols.BattleRecord toProtoBufClass()
	{
		CommonProtocols.BattleRecord.Builder builder = CommonProtocols.BattleRecord.newBuilder();
		for (TeamRecord teamRecord : teamRecords)
		{
			builder.addTeamRecords(teamRecord.toProtoBufClass());
		}
		return builder.build();
	}

	public void fromProtoBufClass(CommonProtocols.BattleRecord proto)
	{
		teamRecords.clear();
		for (CommonProtocols.TeamRecord teamRecordProto : proto.getTeamRecordsList())
		{
			TeamRecord teamRecord = new TeamRecord();
			teamRecord.fromProtoBufClass(teamRecordProto);
			teamRecords.add(teamRecord);
		}
	}
}
