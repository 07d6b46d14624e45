package com.jalrevex.corgi.server.gameserver.diner.data;

import java.util.HashMap;

/**
 * The last refreshed diner offer of each tavern quality type.
 */
public class RecordDinerData
{
	private HashMap<Integer, RecordDiner> recordDiners = new HashMap<Integer, RecordDiner>();

	public HashMap<Integer, RecordDiner> getRecordDiners()
	{
		return recordDiners;
	}

	/**
	 * A quality type seen for the first time gets an empty record, which is kept.
	 */
	public RecordDiner getRecordDiner(int qualityType)
	{
		RecordDiner recordDiner = recordDiners.get(qualityType);
		if (recordDiner == null)
		{
			recordDiner = new RecordDiner();
			recordDiner.setQualityType(qualityType);
			recordDiners.put(qualityType, recordDiner);
		}
		return recordDiner;
	}

	public boolean existsRecordDiner(int qualityType, int dinerId)
	{
		RecordDiner recordDiner = recordDiners.get(qualityType);
		return recordDiner != null && recordDiner.getDinerIds().contains(dinerId);
	}
}
