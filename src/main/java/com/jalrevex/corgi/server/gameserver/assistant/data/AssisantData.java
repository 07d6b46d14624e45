/*
 * Holds one player's assistant subjects, timers and last pushed count. Every subject is created
 * eagerly and each getter returns the same object every time. Observers registered on a subject
 * therefore stay attached for as long as this AssisantData lives. AssisantHelper.registerObservers
 * reads these subjects, and AssistantNotifyRunnable reads and writes lastNotifyCount.
 */
package com.jalrevex.corgi.server.gameserver.assistant.data;

import com.jalrevex.corgi.server.gameserver.task.data.ConcreteSubject;

/**
 * One player's assistant state: a subject per thing the assistant watches (the code notifies it
 * when that thing changes), the player's timers, and the count last notified to the client.
 */
public class AssisantData
{
	private ConcreteSubject guildStage = new ConcreteSubject();
	/**
	 * Task type 12 observers register here, and their check calls GuildManager.checkConstruct.
	 */
	private ConcreteSubject guildConstruction = new ConcreteSubject();
	private ConcreteSubject beast = new ConcreteSubject();
	private ConcreteSubject friendCampaign = new ConcreteSubject();
	/**
	 * Task type 7 registers here and checks the invite data for a reward to pick.
	 */
	private ConcreteSubject inviteCode = new ConcreteSubject();
	private ConcreteSubject marvellousAdventure = new ConcreteSubject();
	private ConcreteSubject mysteryer = new ConcreteSubject();
	private ConcreteSubject realMoney = new ConcreteSubject();
	/**
	 * The qin info green point (52) registers here, together with playerLevel.
	 */
	private ConcreteSubject qinInfo = new ConcreteSubject();
	private ConcreteSubject sevenElevenGift = new ConcreteSubject();
	private ConcreteSubject wolfSmoke = new ConcreteSubject();
	private ConcreteSubject playerStamina = new ConcreteSubject();
	private ConcreteSubject melaleucaReward = new ConcreteSubject();
	/**
	 * Task type 3 registers here, so notifying it re-checks whether any month card reward can be
	 * taken.
	 */
	private ConcreteSubject monthCard = new ConcreteSubject();
	/**
	 * Task type 4 registers here. ObserverMgr.changeZentiaServerRewardStatus notifies this subject
	 * for every in-memory player at once.
	 */
	private ConcreteSubject zentiaSystem = new ConcreteSubject();
	private ConcreteSubject fragment = new ConcreteSubject();
	private ConcreteSubject gacha = new ConcreteSubject();
	private ConcreteSubject secretKey = new ConcreteSubject();
	private ConcreteSubject challengeTimeChange = new ConcreteSubject();
	/**
	 * This is separate from zentiaSystem. Task type 6, the goods-to-buy check, registers here.
	 */
	private ConcreteSubject zentia = new ConcreteSubject();
	private ConcreteSubject dungeonCombat = new ConcreteSubject();
	private ConcreteSubject shop = new ConcreteSubject();
	private ConcreteSubject levelReward = new ConcreteSubject();
	/**
	 * Task types 1 and 2 and green point 39 all register here, so one notification re-checks all
	 * three.
	 */
	private ConcreteSubject sign = new ConcreteSubject();
	private ConcreteSubject createAccount = new ConcreteSubject();
	private ConcreteSubject tavernFree = new ConcreteSubject();
	/**
	 * Both green points register here in addition to their own subject.
	 */
	private ConcreteSubject playerLevel = new ConcreteSubject();
	private ConcreteSubject playerVipLevel = new ConcreteSubject();
	private TimerData timerData = new TimerData();
	/**
	 * This starts at 0. A player whose first computed count is also 0 is never pushed a notice
	 * until the count changes.
	 */
	private int lastNotifyCount;

	public ConcreteSubject getGuildStage()
	{
		return guildStage;
	}

	public ConcreteSubject getGuildConstruction()
	{
		return guildConstruction;
	}

	public ConcreteSubject getBeast()
	{
		return beast;
	}

	public ConcreteSubject getFriendCampaign()
	{
		return friendCampaign;
	}

	public ConcreteSubject getInviteCode()
	{
		return inviteCode;
	}

	public ConcreteSubject getMarvellousAdventure()
	{
		return marvellousAdventure;
	}

	public ConcreteSubject getMysteryer()
	{
		return mysteryer;
	}

	public ConcreteSubject getRealMoney()
	{
		return realMoney;
	}

	public ConcreteSubject getQinInfo()
	{
		return qinInfo;
	}

	public ConcreteSubject getSevenElevenGift()
	{
		return sevenElevenGift;
	}

	public ConcreteSubject getWolfSmoke()
	{
		return wolfSmoke;
	}

	public ConcreteSubject getPlayerStamina()
	{
		return playerStamina;
	}

	public ConcreteSubject getMelaleucaReward()
	{
		return melaleucaReward;
	}

	public ConcreteSubject getMonthCard()
	{
		return monthCard;
	}

	public ConcreteSubject getZentiaSystem()
	{
		return zentiaSystem;
	}

	public ConcreteSubject getFragment()
	{
		return fragment;
	}

	public ConcreteSubject getGacha()
	{
		return gacha;
	}

	public ConcreteSubject getSecretKey()
	{
		return secretKey;
	}

	public ConcreteSubject getChallengeTimeChange()
	{
		return challengeTimeChange;
	}

	public ConcreteSubject getZentia()
	{
		return zentia;
	}

	public ConcreteSubject getDungeonCombat()
	{
		return dungeonCombat;
	}

	public ConcreteSubject getShop()
	{
		return shop;
	}

	public ConcreteSubject getLevelReward()
	{
		return levelReward;
	}

	public ConcreteSubject getSign()
	{
		return sign;
	}

	public ConcreteSubject getCreateAccount()
	{
		return createAccount;
	}

	public ConcreteSubject getTavernFree()
	{
		return tavernFree;
	}

	public ConcreteSubject getPlayerLevel()
	{
		return playerLevel;
	}

	public ConcreteSubject getPlayerVipLevel()
	{
		return playerVipLevel;
	}

	public TimerData getTimerData()
	{
		return timerData;
	}

	public int getLastNotifyCount()
	{
		return lastNotifyCount;
	}

	/**
	 * AssistantNotifyRunnable sets this before it sends, so the same count is not sent again on
	 * the next tick.
	 */
	public void setLastNotifyCount(int lastNotifyCount)
	{
		this.lastNotifyCount = lastNotifyCount;
	}
}
