/*
 * Holds one snapshot of the common game settings as plain fields with getters and setters: server
 * display texts keyed by name, a set of flow-message item ids, and chat, cache, mail,
 * account-clearing, statistics and auth limits. CommonConfigMgr fills a fresh instance from XML
 * and then swaps the whole instance in. A directly constructed instance holds Java defaults (0,
 * false, null) apart from the two empty collections, because the fallback values live in the
 * loader.
 */
package com.jalrevex.gamedata.commonconfig;

import java.util.HashMap;
import java.util.HashSet;

public class CommonConfig
{
	/**
	 * Filled by the loader with each String element's name attribute mapped to its text, so a
	 * later duplicate name overwrites an earlier one. The getter returns this map itself, so
	 * changes made through it alter the live config.
	 */
	private HashMap<String, String> serverTexts = new HashMap<String, String>();
	/**
	 * Holds item ids parsed from hexadecimal text by the loader, so "1A" becomes 26.
	 * CommonConfigMgr.isNeedSycFlowMsg tests membership here, and like serverTexts the getter
	 * hands out the set itself.
	 */
	private HashSet<Integer> flowMsgitemIds = new HashSet<Integer>();
	
	/**
	 * Read from the IsRandom attribute of the Friend element, with true as the loader's fallback.
	 */
	private boolean isRandom;
	private int sendToClientLimitNum;
	private int randomNameSize;
	/**
	 * Loaded with a fallback of 300. The int fields around it likewise come from GameServer child
	 * elements, each with its own fallback in the loader.
	 */
	private int noNewFlowMsgTimeDelaySeconds;
	private int talkContentRefreshTimeSeconds;
	private int talkForbidEndTimeSeconds;
	private int talkNoForbidVipLevel;
	private int openWorldChatLevel;
	private int openWorldChatVipLevel;
	/**
	 * Fallbacks when loaded are 600 for this field and 10000 for cacheMaxPlayerNum.
	 */
	private int cachePlayerExpiredTimeSecond;
	private int cacheMaxPlayerNum;

    private int emailMaxShowNum;
    private int emailMaxLiveNum;

    private boolean clearAccount;
    private int clearLevel;
    /**
     * Declared long, but the loader fills it through parseInt, so XML cannot supply a value beyond
     * the int range; the fallback is 30.
     */
    private long clearTimeDays;
    
    private String talkingGameAppId;
    private String talkingGameAddress;
    /**
     * Loaded as a float with 1.0f as fallback. The setter needs no this because its parameter name
     * starts lowercase.
     */
    private float PurchaseMulriple;
    private String StatisticsIp;
    private int StatisticsPort;
	// authServer
	private int accountMax;
	private int pwdMax;

	public boolean isRandom()
	{
		return isRandom;
	}
	public void setRandom(boolean isRandom)
	{
		this.isRandom = isRandom;
	}
	
	public int getSendToClientLimitNum()
	{
		return sendToClientLimitNum;
	}
	public void setSendToClientLimitNum(int sendToClientLimitNum)
	{
		this.sendToClientLimitNum = sendToClientLimitNum;
	}
	public int getRandomNameSize()
	{
		return randomNameSize;
	}
	public void setRandomNameSize(int randomNameSize)
	{
		this.randomNameSize = randomNameSize;
	}
	public int getNoNewFlowMsgTimeDelaySeconds()
	{
		return noNewFlowMsgTimeDelaySeconds;
	}
	public void setNoNewFlowMsgTimeDelaySeconds(int noNewFlowMsgTimeDelaySeconds)
	{
		this.noNewFlowMsgTimeDelaySeconds = noNewFlowMsgTimeDelaySeconds;
	}
	
	public int getCachePlayerExpiredTimeSecond()
	{
		return cachePlayerExpiredTimeSecond;
	}
	public void setCachePlayerExpiredTimeSecond(int cachePlayerExpiredTimeSecond)
	{
		this.cachePlayerExpiredTimeSecond = cachePlayerExpiredTimeSecond;
	}
	public int getCacheMaxPlayerNum()
	{
		return cacheMaxPlayerNum;
	}
	public void setCacheMaxPlayerNum(int cacheMaxPlayerNum)
	{
		this.cacheMaxPlayerNum = cacheMaxPlayerNum;
	}
	public HashSet<Integer> getFlowMsgitemIds()
	{
		return flowMsgitemIds;
	}
	/**
	 * Replaces the set reference outright. The loader passes a freshly built set, so no set is
	 * shared with an earlier config.
	 */
	public void setFlowMsgitemIds(HashSet<Integer> flowMsgitemIds)
	{
		this.flowMsgitemIds = flowMsgitemIds;
	}
	public int getTalkContentRefreshTimeSeconds()
	{
		return talkContentRefreshTimeSeconds;
	}
	public void setTalkContentRefreshTimeSeconds(int talkContentRefreshTimeSeconds)
	{
		this.talkContentRefreshTimeSeconds = talkContentRefreshTimeSeconds;
	}
	public int getTalkForbidEndTimeSeconds()
	{
		return talkForbidEndTimeSeconds;
	}
	public void setTalkForbidEndTimeSeconds(int talkForbidEndTimeSeconds)
	{
		this.talkForbidEndTimeSeconds = talkForbidEndTimeSeconds;
	}
	public int getTalkNoForbidVipLevel()
	{
		return talkNoForbidVipLevel;
	}
	
	public void setTalkNoForbidVipLevel(int talkNoForbidVipLevel)
	{
		this.talkNoForbidVipLevel = talkNoForbidVipLevel;
	}
	public int getOpenWorldChatLevel()
	{
		return openWorldChatLevel;
	}
	public void setOpenWorldChatLevel(int openWorldChatLevel)
	{
		this.openWorldChatLevel = openWorldChatLevel;
	}
	public int getOpenWorldChatVipLevel()
	{
		return openWorldChatVipLevel;
	}
	public void setOpenWorldChatVipLevel(int openWorldChatVipLevel)
	{
		this.openWorldChatVipLevel = openWorldChatVipLevel;
	}
	
	public int getEmailMaxShowNum()
	{
		return emailMaxShowNum;
	}
	public void setEmailMaxShowNum(int emailMaxShowNum)
	{
		this.emailMaxShowNum = emailMaxShowNum;
	}
	public int getEmailMaxLiveNum()
	{
		return emailMaxLiveNum;
	}
	public void setEmailMaxLiveNum(int emailMaxLiveNum)
	{
		this.emailMaxLiveNum = emailMaxLiveNum;
	}
	public int getAccountMax() {
		return accountMax;
	}
	public void setAccountMax(int accountMax) {
		this.accountMax = accountMax;
	}
	public int getPwdMax() {
		return pwdMax;
	}
	public void setPwdMax(int pwdMax) {
		this.pwdMax = pwdMax;
	}
	public HashMap<String, String> getServerTexts()
	{
		return serverTexts;
	}
	public void setServerTexts(HashMap<String, String> serverTexts)
	{
		this.serverTexts = serverTexts;
	}

	public String getTalkingGameAppId()
	{
		return talkingGameAppId;
	}
	public void setTalkingGameAppId(String talkingGameAppId)
	{
		this.talkingGameAppId = talkingGameAppId;
	}
	public String getTalkingGameAddress()
	{
		return talkingGameAddress;
	}
	public void setTalkingGameAddress(String talkingGameAddress)
	{
		this.talkingGameAddress = talkingGameAddress;
	}
	public float getPurchaseMulriple()
	{
		return PurchaseMulriple;
	}
	public void setPurchaseMulriple(float purchaseMulriple)
	{
		PurchaseMulriple = purchaseMulriple;
	}
	public String getStatisticsIp()
	{
		return StatisticsIp;
	}
	public void setStatisticsIp(String statisticsIp)
	{
		StatisticsIp = statisticsIp;
	}
	public int getStatisticsPort()
	{
		return StatisticsPort;
	}
	public void setStatisticsPort(int statisticsPort)
	{
		StatisticsPort = statisticsPort;
	}
	public boolean isClearAccount()
	{
		return clearAccount;
	}
	public void setClearAccount(boolean clearAccount)
	{
		this.clearAccount = clearAccount;
	}
	public int getClearLevel()
	{
		return clearLevel;
	}
	public void setClearLevel(int clearLevel)
	{
		this.clearLevel = clearLevel;
	}
	public long getClearTimeDays()
	{
		return clearTimeDays;
	}
	public void setClearTimeDays(long clearTimeDays)
	{
		this.clearTimeDays = clearTimeDays;
	}


}
