/*
 * Handles a GM request to mail the same rewards to a group of players in one area, chosen by a
 * level range, a time window and a player creation window. It reads all parameters, checks title
 * and body lengths against the limits in Cmd_Send_Email_New, and builds a Reward from a JSON array
 * using the same rules as the single-player command. The four time strings are converted with the
 * configured time zone before the range checks. If all checks pass, it calls
 * ServerDataMS.sendGroupRewardEmail. Failures return code 0 and success returns code 2.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.beast.data.Beast;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.gmtools.CheckParameter;
import com.jalrevex.gamedata.player.costandreward.Consume;
import com.jalrevex.gamedata.player.costandreward.ItemType;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Send_Group_Email_New extends CmdProc
{
	private static final Logger logger = LoggerFactory.getLogger(Cmd_Send_Group_Email_New.class);
	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		logger.info("Rev Cmd_Send_Group_Email");
		
		
		if(ctx.paramList.get("AREA") == null){
			return new Pair<Integer, String>(0, "Failed bad input Area");
		}
		int areaId = Integer.parseInt(ctx.paramList.get("AREA"));
		
		// MINLEVEL and MAXLEVEL have no null check: if either is missing, Integer.parseInt throws
		// out of proc.
		int minLevel = Integer.parseInt(ctx.paramList.get("MINLEVEL"));
		int maxLevel = Integer.parseInt(ctx.paramList.get("MAXLEVEL"));
		// The four time strings are kept raw here and converted only after the rewards are built.
		String startTimeString = ctx.paramList.get("STARTTIME");
		String endTimeString = ctx.paramList.get("ENDTIME");
		String createPlayerDataStartTime = ctx.paramList.get("CREATEPLAYERSTARTTIME");
		String createPlayerDataEndTime = ctx.paramList.get("CREATEPLAYERENDTIME");
		String title = "";
		String body = "";

		// Unlike the single-player command, title and body are checked before the rewards are
		// parsed.
		if (null != ctx.paramList.get("TITLE"))
		{
			title = ctx.paramList.get("TITLE");
			
			if(title.length() > Cmd_Send_Email_New.TITEL_MAX_LENGTH)
			{
				return new Pair<Integer, String>(0, "Title is too long");
			}
			
		}

		if (null != ctx.paramList.get("BODY"))
		{
			body = ctx.paramList.get("BODY");
			
			if(body.length() > Cmd_Send_Email_New.BODY_MAX_LENGTH)
			{
				return new Pair<Integer, String>(0, "Body is too long");
			}
		}
		

		ArrayList<Equipment> equipments = new ArrayList<Equipment>();
		ArrayList<Avatar> avatars = new ArrayList<Avatar>();
		ArrayList<Skill> skills = new ArrayList<Skill>();
		ArrayList<Consume> consumables = new ArrayList<Consume>();
		ArrayList<Beast> beasts = new ArrayList<Beast>();
		
		if(ctx.paramList.get("REWARDS") != null)
		{
			JSONArray rewards = null;
			try{
				rewards = JSONArray.fromObject(ctx.paramList.get("REWARDS"));	
			}catch(JSONException je)
			{
				return new Pair<Integer, String>(0, "bad rewards format.");
			}
			
			// This reuses the single-player entry limit, so both commands reject the same arrays.
			if(rewards.size() > Cmd_Send_Email_New.REWERD_MAX_LENGTH)
				return new Pair<Integer, String>(0, "too many rewards, max 8 rewrads");
			
			for(int i = 0; i < rewards.size(); i++)
			{
				JSONObject obj = rewards.getJSONObject(i);
				int rewardId = 0;
				int count = 0;
				try {
					// The hex parse goes through a long and is then cast, so ids above 0x7FFFFFFF
					// wrap to negative ints. A parse or count failure gives the same message.
					rewardId = (int) Long.parseLong(obj.getString("rewardId"), 16);
					count = obj.getInt("count");
					if (count <= 0)
						return new Pair<Integer, String>(0, "Failed bad input rewardID or Count");
				} catch (Exception e) {
					return new Pair<Integer, String>(0, "Failed bad input rewardID or Count");
				}
	
				// Stackable ids are stored once with their count. The later branches expand count
				// into separate generated objects, e.g. beast count 2 yields two Beast instances.
				if (CheckParameter.checkItemId(rewardId) || 
					ItemType.isSpecialType(rewardId) || 
					CheckParameter.checkFragmentId(rewardId) ||
					CheckParameter.checkBeastFragmentId(rewardId) || 
					CheckParameter.checkBeastPartId(rewardId))
				{
					consumables.add(new Consume(rewardId, count));
				}
				else if (CheckParameter.checkEquipId(rewardId)) {
					for (int j = 0; j < count; j++) {
						equipments.add(Equipment.genNewEquip(rewardId));
					}
				}
				else if (CheckParameter.checkAvatarId(rewardId)) {
					for (int j = 0; j < count; j++) {
						avatars.add(Avatar.genNewAvatar(rewardId));
					}
				}
				else if (CheckParameter.checkSkillId(rewardId)) {
					for (int j = 0; j < count; j++) {
						skills.add(Skill.genNewSkill(rewardId));
					}
				}
				else if(CheckParameter.checkBeastId(rewardId)){
					for(int j = 0; j < count; j++){
						beasts.add(Beast.genNewBeast(rewardId));
					}
				}
				else{
					return new Pair<Integer, String>(0, "error reward Id : " + Integer.toHexString(rewardId).toUpperCase());
				}
			}
		}
		Reward reward = new Reward();
		reward.setAvatars(avatars);
		reward.setConsumables(consumables);
		reward.setEquipments(equipments);
		reward.setSkills(skills);
		reward.setBeasts(beasts);
		
		// All four strings are read with the same TimeZoneData zone, so the windows compare
		// consistently with each other.
		long startTime = ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), startTimeString);
		long endTime = ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), endTimeString);
		long createStartTime = ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(),createPlayerDataStartTime);
		long createEndTime = ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(),createPlayerDataEndTime);
		
		
		// Equal bounds pass, so min 10 and max 10 targets a single level.
		if(minLevel > maxLevel)
		{
			return new Pair<Integer, String>(0, "最小等级不能小于最大等级");
		}
		
		// The send window must be strictly increasing (start equal to end is rejected), while the
		// creation window may be a single instant. Either failure returns the same message.
		if(startTime < endTime && createStartTime <= createEndTime)
		{
			ServerDataMS.sendGroupRewardEmail(reward, minLevel, maxLevel, startTime, endTime, title, body, createStartTime, createEndTime, areaId);
		}
		else
		{
			return new Pair<Integer,String>(0, "结束时间不能早于开始时间");
		}
		

		return new Pair<Integer, String>(2, "Success");
	}

}
