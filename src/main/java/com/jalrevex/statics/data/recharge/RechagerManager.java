/*
 * Implements IStatisticsData with an empty MsgProc, so any recharge rows handed to it are accepted
 * and dropped.
 */
package com.jalrevex.statics.data.recharge;

import com.jalrevex.statics.data.IStatisticsData;

import java.util.HashMap;
import java.util.List;

public class RechagerManager implements IStatisticsData{

	@Override
	public void MsgProc(List<HashMap<String, Object>> dataList, String msgType) {
	}

}
