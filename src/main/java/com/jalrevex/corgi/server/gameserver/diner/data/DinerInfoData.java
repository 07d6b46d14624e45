package com.jalrevex.corgi.server.gameserver.diner.data;

/**
 * A player's diner state: the hired diners and, per quality type, the last refreshed offer.
 */
public class DinerInfoData
{
	private DinerData dinerData = new DinerData();
	private RecordDinerData recordDinerData = new RecordDinerData();

	public DinerData getDinerData()
	{
		return dinerData;
	}

	public RecordDinerData getRecordDinerData()
	{
		return recordDinerData;
	}
}
