/*
 * Builds a flat view of a player's state from a Player protobuf message for the admin tools.
 * fromPlayer copies the scalar stats and then fills four lists: consumables, avatars, skills and
 * equipment. The three card lists are built through SimpleCard's factories. userid is not filled
 * by fromPlayer and stays null unless setUserid is called.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd.data;

import com.jalrevex.corgi.protocol.CommonProtocols;

import java.util.ArrayList;
import java.util.List;

public class SimplePlayer
{
	private String userid;
	private int playerId;
	/**
	 * Starts as the empty string, so getName never returns null before fromPlayer or setName runs.
	 */
	private String name = "";
	private int level;
	private int experience;
	private int gameMoney;
	private int realMoney;
	private int stamina;
	private int soul;
	private int spirit;
	private int iron;
	private int worldChatTimes;
	private int gradePoint;
	private int arenaChallengePoint;
	private int badge;
	private int vipLevel;
	private int staminaBuyCount;
	private int threeToken;
	private int mfDayPoint;
	private int trialstamp;
	private int medals;
	private int energy;
	private int wineSoul;

	/**
	 * Each list starts empty and fromPlayer only appends to it, so calling fromPlayer twice on one
	 * instance leaves every entry listed twice.
	 */
	private List<SimpleCard> avatars = new ArrayList<>();
	private List<SimpleCard> equipments = new ArrayList<>();
	private List<SimpleCard> skills = new ArrayList<>();
	private List<SimpleConsumable> consumables = new ArrayList<>();
	
	public int getPlayerId()
	{
		return playerId;
	}

	public void setPlayerId(int playerId)
	{
		this.playerId = playerId;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String playerName)
	{
		this.name = playerName;
	}

	public int getLevel()
	{
		return level;
	}
	
	public void setLevel(int level)
	{
		this.level = level;
	}

	public int getExperience()
	{
		return experience;
	}
	
	public int getGameMoney()
	{
		return gameMoney;
	}

	public void setGameMoney(int gameMoney)
	{
		this.gameMoney = gameMoney;
	}
	
	public int getRealMoney()
	{
		return realMoney;
	}
	
	public void setRealMoney(int realMoney)
	{
		this.realMoney = realMoney;
	}
	
	public void setExperience(int experience)
	{
		this.experience = experience;
	}
	
	public List<SimpleConsumable> getConsumables()
	{
		return consumables;
	}
	
	/**
	 * Replaces the list with the one passed in, keeping the caller's reference; a later fromPlayer
	 * call appends to that same list.
	 */
	public void setConsumables(ArrayList<SimpleConsumable> consumables)
	{
		this.consumables = consumables;
	}
	
	public List<SimpleCard> getAvatars()
	{
		return avatars;
	}
	
	public void setAvatars(ArrayList<SimpleCard> avatars)
	{
		this.avatars = avatars;
	}
	
	public List<SimpleCard> getEquipments()
	{
		return equipments;
	}
	
	public void setEquipments(ArrayList<SimpleCard> equipments)
	{
		this.equipments = equipments;
	}
	
	public List<SimpleCard> getSkills()
	{
		return skills;
	}
	
	public void setSkills(ArrayList<SimpleCard> skills)
	{
		this.skills = skills;
	}

	public int getVipLevel()
	{
		return vipLevel;
	}

	public void setVipLevel(int vipLevel)
	{
		this.vipLevel = vipLevel;
	}

	public int getStamina()
	{
		return stamina;
	}

	public void setStamina(int stamina)
	{
		this.stamina = stamina;
	}

	public int getSoul()
	{
		return soul;
	}

	public void setSoul(int soul)
	{
		this.soul = soul;
	}

	public int getSpirit()
	{
		return spirit;
	}

	public void setSpirit(int spirit)
	{
		this.spirit = spirit;
	}

	public int getIron()
	{
		return iron;
	}

	public void setIron(int iron)
	{
		this.iron = iron;
	}

	public int getWorldChatTimes()
	{
		return worldChatTimes;
	}

	public void setWorldChatTimes(int worldChatTimes)
	{
		this.worldChatTimes = worldChatTimes;
	}

	public int getGradePoint()
	{
		return gradePoint;
	}

	public void setGradePoint(int gradePoint)
	{
		this.gradePoint = gradePoint;
	}

	public int getArenaChallengePoint()
	{
		return arenaChallengePoint;
	}

	public void setArenaChallengePoint(int arenaChallengePoint)
	{
		this.arenaChallengePoint = arenaChallengePoint;
	}

	public int getBadge()
	{
		return badge;
	}

	public void setBadge(int badge)
	{
		this.badge = badge;
	}

	public int getStaminaBuyCount()
	{
		return staminaBuyCount;
	}

	public void setStaminaBuyCount(int staminaBuyCount)
	{
		this.staminaBuyCount = staminaBuyCount;
	}

	public int getThreeToken()
	{
		return threeToken;
	}

	public void setThreeToken(int threeToken)
	{
		this.threeToken = threeToken;
	}

	public int getMfDayPoint()
	{
		return mfDayPoint;
	}

	public void setMfDayPoint(int mfDayPoint)
	{
		this.mfDayPoint = mfDayPoint;
	}

	public int getTrialstamp()
	{
		return trialstamp;
	}

	public void setTrialstamp(int trialstamp)
	{
		this.trialstamp = trialstamp;
	}

	public int getMedals()
	{
		return medals;
	}

	public void setMedals(int medals)
	{
		this.medals = medals;
	}

	public String getUserid()
	{
		return userid;
	}

	public void setUserid(String userid)
	{
		this.userid = userid;
	}

	public int getEnergy()
	{
		return energy;
	}

	public void setEnergy(int energy)
	{
		this.energy = energy;
	}

	public int getWineSoul()
	{
		return wineSoul;
	}
	
	public void setWineSoul(int wineSoul)
	{
		this.wineSoul = wineSoul;
	}

	/**
	 * Scalar fields are overwritten, but the four lists are appended to rather than cleared. Level
	 * and experience both come from the nested level attribute.
	 */
	public void fromPlayer(CommonProtocols.Player player)
	{
		this.playerId = player.getPlayerId();
		this.name = player.getName();
		this.level = player.getLevelAttrib().getLevel();
		this.gameMoney = player.getGameMoney();
		this.realMoney = player.getRealMoney();
		this.stamina = player.getStamina();
		this.soul = player.getSoul();
		this.spirit = player.getSpirit();
		this.iron = player.getIron();
		this.experience = player.getLevelAttrib().getExperience();
		// The stored value is the current chat count, so this reflects chats already used rather
		// than a limit.
		this.worldChatTimes = player.getCurrentChatCount();
		this.gradePoint = player.getGradePoint();
		// The arena value is taken from the message's challenge point field.
		this.arenaChallengePoint = player.getChallengePoint();
		this.badge = player.getBadge();
		this.vipLevel = player.getVipLevel();
		this.staminaBuyCount = player.getStaminaBuyCount();
		this.threeToken = player.getThreeToken();
		this.trialstamp = player.getTrialStamp();
		this.medals = player.getMedals();
		this.mfDayPoint = player.getMfDayPoint();
		this.energy = player.getEnergy();
		this.wineSoul = player.getWineSoul();

		for (CommonProtocols.Consumable consumable : player.getConsumablesList())
		{
			SimpleConsumable simpleConsumable = new SimpleConsumable();
			// Each consumable keeps only its id and amount, passed to fromConsumable in that
			// order.
			simpleConsumable.fromConsumable(consumable.getId(), consumable.getAmount());
			this.consumables.add(simpleConsumable);
		}

		// Only entries flagged as avatars are listed
		for (CommonProtocols.Avatar avatar : player.getAvatarsList())
		{
			if (avatar.getIsAvatar())
				avatars.add(SimpleCard.fromProtoBuf(avatar));
		}

		// Skills and equipment are added without filtering, in the order the message lists them.
		for (CommonProtocols.Skill skill : player.getSkillsList())
			skills.add(SimpleCard.fromProtoBuf(skill));

		for (CommonProtocols.Equipment equip : player.getEquipmentsList())
			equipments.add(SimpleCard.fromProtoBuf(equip));
	}
}
