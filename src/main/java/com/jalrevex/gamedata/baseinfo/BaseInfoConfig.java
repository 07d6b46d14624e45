/*
 * Holds one snapshot of the base settings as plain fields: on/off flags, a server type and three
 * maximum counts, each with a getter and setter and no checks. BaseInfoConfigMgr fills a fresh
 * instance from the XML elements it parses and swaps it in whole. A new instance keeps Java's
 * defaults, false and 0, for any field that is not set.
 */
package com.jalrevex.gamedata.baseinfo;

public class BaseInfoConfig
{
	private boolean openWarmUpActivity;
	private int serverType;
	private boolean normalPurchase;
	private boolean talkingGameData;
	private boolean showExchange;
	private boolean showGiveMeFive;
	private boolean showGuild;
	/**
	 * Filled from the ReconnectFunc element rather than one named after the field; its getter is
	 * isReconnect and its setter is setReconnect.
	 */
	private boolean isReconnect;
	public boolean isOpenWarmUpActivity(){
		return openWarmUpActivity;	
	}
	
	public void setOpenWarmUpActivity(boolean openWarmUpActivity){
		this.openWarmUpActivity = openWarmUpActivity;
	}
	
	public int getServerType()
	{
		return serverType;
	}
	
	public void setServerType(int serverType)
	{
		this.serverType = serverType;
	}
	
	public boolean isNormalPurchase()
	{
		return normalPurchase;
	}
	
	public void setNormalPurchase(boolean normalPurchase)
	{
		this.normalPurchase = normalPurchase;
	}
	
	public boolean isTalkingGameData()
	{
		return talkingGameData;
	}
	
	public void setTalkingGameData(boolean talkingGameData)
	{
		this.talkingGameData = talkingGameData;
	}

	public boolean isShowExchange()
	{
		return showExchange;
	}

	public void setShowExchange(boolean showExchange)
	{
		this.showExchange = showExchange;
	}

	public boolean isShowGiveMeFive()
	{
		return showGiveMeFive;
	}

	public void setShowGiveMeFive(boolean showGiveMeFive)
	{
		this.showGiveMeFive = showGiveMeFive;
	}
	
	public boolean isShowGuild()
	{
		return showGuild;
	}

	public void setShowGuild(boolean showGuild)
	{
		this.showGuild = showGuild;
	}

	public boolean isReconnect()
	{
		return isReconnect;
	}

	public void setReconnect(boolean isReconnect)
	{
		this.isReconnect = isReconnect;
	}
	
	private boolean cyHttpMode;

	public boolean isCyHttpMode()
	{
		return cyHttpMode;
	}

	public void setCyHttpMode(boolean cyHttpMode)
	{
		this.cyHttpMode = cyHttpMode;
	}
	
	
	/**
	 * maxDevice, maxAccount and maxOnLine are declared further down; they are loaded from the
	 * MaxDevice, MaxAccount and MaxOnline elements, with 0 passed as the parser default.
	 */
	public int getMaxDevice() {
		return maxDevice;
	}

	public void setMaxDevice(int maxDevice) {
		this.maxDevice = maxDevice;
	}

	public int getMaxAccount() {
		return maxAccount;
	}

	public void setMaxAccount(int maxAccount) {
		this.maxAccount = maxAccount;
	}

	public int getMaxOnLine() {
		return maxOnLine;
	}

	public void setMaxOnLine(int maxOnLine) {
		this.maxOnLine = maxOnLine;
	}
	
	private boolean loginNumLimitOpen;
	private boolean showStartGameVideo;


	public boolean isLoginNumLimitOpen(){
		return loginNumLimitOpen;
	}
	
	public void setLoginNumLimitOpen(boolean open){
		loginNumLimitOpen = open;
	}
	
	public boolean isShowStartGameVideo(){
		return showStartGameVideo;
	}
	
	public void setShowStartGameVideo(boolean flag){
		showStartGameVideo = flag;
	}
	
	
	/**
	 * Stored without any range check, so a zero or negative count is kept exactly as given.
	 */
	private int maxDevice; 	
	private int maxAccount;
	private int maxOnLine;
	
	private boolean showInviteCode;			//是否显示邀请码输入窗口
	private boolean showSevenElevenGift;	//是否显示七十一社渠道赠送功能
	
	public boolean isShowInviteCode(){
		return showInviteCode;
	}
	
	public void setShowInviteCode(boolean flag){
		showInviteCode = flag;
	}
	
	public boolean isShowSevenElevenGift(){
		return showSevenElevenGift;
	}
	
	public void setShowSevenElevenGift(boolean flag){
		showSevenElevenGift = flag;
	}

	/**
	 * Loaded from the IsStatisticsOpen element, which createXml fills from the show_kod_statics
	 * column.
	 */
	private boolean isStatisticsOpen;
	
	public boolean isStatisticsOpen() {
		return isStatisticsOpen;
	}

	public void setStatisticsOpen(boolean isStatisticsOpen) {
		this.isStatisticsOpen = isStatisticsOpen;
	}
	
	/**
	 * When the XML comes from createXml, this flag is true only if the facebook_open column held
	 * exactly "1".
	 */
	private boolean faceBookOpen;
	
	public boolean isFaceBookOpen() {
		return faceBookOpen;
	}

	public void setFaceBookOpen(boolean faceBookOpen) {
		this.faceBookOpen = faceBookOpen;
	}
}
