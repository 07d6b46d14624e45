/*
 * Contract for managers that accept a batch of decoded message maps together with a type or table
 * name.
 */
package com.jalrevex.statics.data;

import java.util.HashMap;
import java.util.List;

/**
 * 统计服数据处理接口
 *
 */
public interface IStatisticsData {

	public void MsgProc(List<HashMap<String, Object>> msgDatas, String tableName);
}
