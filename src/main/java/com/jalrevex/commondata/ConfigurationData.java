/*
 * Holds collection settings that analyzeProperties reads from a Properties object: an on/off flag,
 * two recycle-time strings kept unparsed, and a set of item ids stored as map keys. isNeedToColc
 * turns an int id into its decimal string and checks the keys, so the properties must list ids in
 * that same plain decimal form.
 */
package com.jalrevex.commondata;

import java.util.HashMap;
import java.util.Properties;

/**   
 * @Description: 配置数据
 */
public class ConfigurationData
{
	private String accountRecycleTime;						//账户循环时间
	private String dataRecycleTime;							//数据循环时间
	private boolean functionOpen;							//功能开启
	
	private HashMap<String, Integer> articleStatistics = new HashMap<String, Integer>();				//文章统计项
	
	public String getAccountRecycleTime() {
		return accountRecycleTime;
	}
	public void setAccountRecycleTime(String accountRecycleTime) {
		this.accountRecycleTime = accountRecycleTime;
	}
	public String getDataRecycleTime() {
		return dataRecycleTime;
	}
	public void setDataRecycleTime(String dataRecycleTime) {
		this.dataRecycleTime = dataRecycleTime;
	}
	public boolean isFunctionOpen() {
		return functionOpen;
	}
	public void setFunctionOpen(boolean functionOpen) {
		this.functionOpen = functionOpen;
	}
	public HashMap<String, Integer> getArticleStatistics() {
		return articleStatistics;
	}
	public void setArticleStatistics(HashMap<String, Integer> articleStatistics) {
		this.articleStatistics = articleStatistics;
	}
	
	/**
	 * 	判断这个物品的数据是否需要收集
	 * @param item
	 * @return
	 * */
	public boolean isNeedToColc(int item){
		boolean result = false;
		
		String itemid = String.valueOf(item);
		
		// For example, item 1001 becomes "1001" and matches only that exact key; an entry with
		// spaces or leading zeros would not match.
		if(articleStatistics.containsKey(itemid))
		{
			result = true;
		}
		
		return result;
	}
	public void analyzeProperties(Properties properties){
		// getProperty returns null when functionOpen is missing, so equals then throws
		// NullPointerException; any value other than exactly "true" turns the flag off.
		this.functionOpen 			= properties.getProperty("functionOpen").equals("true");			//功能开启	
		this.accountRecycleTime 		= properties.getProperty("accountRecycleTime");						//账户循环时间
		this.dataRecycleTime 		= properties.getProperty("dataRecycleTime");						//数据循环时间
		
		String articlestatistics 			= properties.getProperty("articleStatistics");			//文章统计
		
		// When articleStatistics is absent, entries already in the map are kept; otherwise they
		// are replaced.
		if(null != articlestatistics){
			// For example, "1001;1002" gives keys "1001" and "1002", each mapped to 1; only the
			// keys are ever checked.
			String[] items = articlestatistics.split(";");
			if(items.length > 0){
				articleStatistics.clear();
				for(int i = 0; i < items.length; i++){
					articleStatistics.put(items[i], 1);
				}
			}
		}
	}
}
