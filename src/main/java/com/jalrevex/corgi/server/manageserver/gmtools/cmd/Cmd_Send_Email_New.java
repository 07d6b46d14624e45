/*
 * Handles a GM request to mail rewards, a title and a body to one player in one area. It checks
 * the area and player id, parses an optional JSON array of reward entries into five lists
 * (consumables, equipment, avatars, skills, beasts), and wraps them in a Reward. It then checks
 * the title and body lengths and hands everything to ServerDataMS.sendBatchRewardEmail. Every
 * failure returns code 0 with a message, and success returns code 2.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.beast.data.Beast;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.gmtools.CheckParameter;
import com.jalrevex.corgi.server.manageserver.gmtools.CommonUtil;
import com.jalrevex.gamedata.player.costandreward.Consume;
import com.jalrevex.gamedata.player.costandreward.ItemType;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Send_Email_New extends CmdProc
{
	private static final Logger logger = LoggerFactory.getLogger(Cmd_Send_Email_New.class);
	/**
	 * These limits are public so the group mail command can check against the same values.
	 */
	public static final int TITEL_MAX_LENGTH = 100;
	public static final int BODY_MAX_LENGTH = 500;
	/**
	 * Caps the number of entries in the REWARDS array, not the total item count: one entry with
	 * count 50 still counts as one.
	 */
	public static final int REWERD_MAX_LENGTH = 8;
	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		logger.info("Rev Cmd_Send_Email_New");
		
		
		// AREA is required; a non-numeric value makes Integer.parseInt throw out of proc rather
		// than return a failure pair.
		if(ctx.paramList.get("AREA") == null){
			return new Pair<Integer, String>(0, "Failed bad input Area");
		}
		int areaId = Integer.parseInt(ctx.paramList.get("AREA"));
		
		// PLAYERID goes through CommonUtil.parseInt with 0 as its second argument, then must pass
		// checkPlayerId for this area before anything is built.
		int playerId = CommonUtil.parseInt(ctx.paramList.get("PLAYERID"), 0);
		
		if(!ServerDataMS.syncClient.checkPlayerId(playerId, areaId))
		{
			return new Pair<Integer, String>(0, "Failed bad input playerId or playerName");
		}
		
		ArrayList<Equipment> equipments = new ArrayList<Equipment>();
		ArrayList<Avatar> avatars = new ArrayList<Avatar>();
		ArrayList<Skill> skills = new ArrayList<Skill>();
		ArrayList<Consume> consumables = new ArrayList<Consume>();
		ArrayList<Beast> beasts = new ArrayList<Beast>();

		// If REWARDS is absent, the mail is still sent, with all five reward lists empty.
		if(ctx.paramList.get("REWARDS") != null)
		{
			JSONArray rewards = null;
			try{
				rewards = JSONArray.fromObject(ctx.paramList.get("REWARDS"));	
			}catch(JSONException je)
			{
				return new Pair<Integer, String>(0, "bad rewards format.");
			}
			
			if(rewards.size() > REWERD_MAX_LENGTH)
				return new Pair<Integer, String>(0, "too many rewards, max 8 rewrads");
			
			for(int i = 0; i < rewards.size(); i++)
			{
				JSONObject obj = rewards.getJSONObject(i);
				int rewardId = 0;
				int count = 0;
				try {
					// The id is parsed as hex into a long and then cast to int, so "FFFFFFFF"
					// becomes 4294967295 and then -1. A missing key, non-hex text or non-integer
					// count all land in the catch and give the same failure.
					rewardId = (int) Long.parseLong(obj.getString("rewardId"), 16);
					count = obj.getInt("count");
					if (count <= 0)
						return new Pair<Integer, String>(0, "Failed bad input rewardID or Count");
				} catch (Exception e) {
					return new Pair<Integer, String>(0, "Failed bad input rewardID or Count");
				}
	
				// The consumable checks come first, so an id that would also pass a later check is
				// stored as a single Consume carrying the whole count.
				if (CheckParameter.checkItemId(rewardId) || 
					ItemType.isSpecialType(rewardId) || 
					CheckParameter.checkFragmentId(rewardId) ||
					CheckParameter.checkBeastFragmentId(rewardId) || 
					CheckParameter.checkBeastPartId(rewardId))
				{
					consumables.add(new Consume(rewardId, count));
				}
				else if (CheckParameter.checkEquipId(rewardId)) {
					// Non-stackable rewards are expanded, so an equipment entry with count 3 adds
					// three separately generated Equipment objects.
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
					// The first unrecognised id stops the whole request and is echoed in uppercase
					// hex, e.g. 0xab1 is shown as "AB1".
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
		
		
		// Title and body are checked only after the rewards are fully parsed, so a too-long title
		// is reported only once the rewards are valid; missing values become empty strings.
		String title = "";
		String body = "";
		String title_temp = ctx.paramList.get("TITLE");
		String body_temp = ctx.paramList.get("BODY");
		
		if (title_temp != null) {
			title = title_temp;
			if (title.length() > TITEL_MAX_LENGTH)
				return new Pair<Integer, String>(0, "Title is too long");
		}

		if (body_temp != null) {
			body = body_temp;
			if (body.length() > BODY_MAX_LENGTH)
				return new Pair<Integer, String>(0, "Body is too long");
		}

		ServerDataMS.sendBatchRewardEmail(playerId, reward, title, body, areaId);

		return new Pair<Integer, String>(2, "Success");
	}

}
