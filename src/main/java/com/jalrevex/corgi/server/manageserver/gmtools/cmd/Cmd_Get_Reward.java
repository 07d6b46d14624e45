/*
 * Builds and sends a GM reward for one player in one area from whichever optional request
 * parameters are present. After AREA is required and PLAYERID is confirmed through the shared sync
 * client, currency-style keys each add a Consume with a fixed negative id, and CONSUMABLE, AVATAR,
 * EQUIPMENT, SKILL and BEAST each validate their id through CheckParameter and add AMOUNT units. A
 * failed id check returns before anything is sent. The combined reward goes out in one call, and
 * success returns pair code 2.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.beast.data.Beast;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.gmtools.CheckParameter;
import com.jalrevex.corgi.server.manageserver.gmtools.CommonUtil;
import com.jalrevex.gamedata.player.costandreward.Consume;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.Reward;

public class Cmd_Get_Reward extends CmdProc
{	
	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		Reward reward = new Reward();
		//参数验证
		if (ctx.paramList.get("AREA") == null)
		{
			return new Pair<Integer, String>(0, "Failed bad input Area");
		}
		int areaId = Integer.parseInt(ctx.paramList.get("AREA"));
		//逻辑验证
		int playerId = CommonUtil.parseInt(ctx.paramList.get("PLAYERID"), 0);
		
		if(!ServerDataMS.syncClient.checkPlayerId(playerId,areaId))
			return new Pair<Integer, String>(0, "Failed bad input playerId or playerName");
		
		// Each currency key maps to its own fixed negative resource id, so GAMEMONEY 100 becomes
		// Consume(-16777215, 100); keys are independent and can be combined in one request.
		if (ctx.paramList.containsKey("GAMEMONEY"))
		{
			int amount = Integer.parseInt(ctx.paramList.get("GAMEMONEY"));
			reward.getConsumables().add(new Consume(-16777215,amount));
		}
		
		if(ctx.paramList.containsKey("REPUTATION"))
		{
			Integer.parseInt(ctx.paramList.get("REPUTATION"));
		}
		
		if(ctx.paramList.containsKey("SOUL"))
		{
			int soul = Integer.parseInt(ctx.paramList.get("SOUL"));
			reward.getConsumables().add(new Consume(-16777206,soul));
		}
		
		if(ctx.paramList.containsKey("REALMONEY"))
		{
			int amount = Integer.parseInt(ctx.paramList.get("REALMONEY"));
			reward.getConsumables().add(new Consume(-16777214,amount));
		}
		
		if(ctx.paramList.containsKey("EXPERIENCE"))
		{
			int  amount = Integer.parseInt(ctx.paramList.get("EXPERIENCE"));
			reward.getConsumables().add(new Consume(-16777213,amount));
		}
		
		if(ctx.paramList.containsKey("STRENGTHPOINT"))
		{
			int  amount = Integer.parseInt(ctx.paramList.get("STRENGTHPOINT"));
			reward.getConsumables().add(new Consume(-16777212,amount));
		}
		
		if(ctx.paramList.containsKey("NEGONGPOINT"))
		{
			Integer.parseInt(ctx.paramList.get("NEGONGPOINT"));
		}
		
		if(ctx.paramList.containsKey("CONSUMABLE"))
		{
			int id = Integer.parseInt(ctx.paramList.get("CONSUMABLE"));
			// The id must pass at least one of four kind checks (item, fragment, beast fragment,
			// beast part), otherwise the request stops with nothing sent.
			if(!CheckParameter.checkItemId(id) && !CheckParameter.checkFragmentId(id) &&
					!CheckParameter.checkBeastFragmentId(id) && !CheckParameter.checkBeastPartId(id))
				return new Pair<Integer, String>(0, "bad itemId,please enter the correct itemId");
			
			// AMOUNT is shared by every kind in the request, e.g. AVATAR and SKILL with AMOUNT 2
			// give two of each; a missing AMOUNT makes parseInt throw.
			int amount = Integer.parseInt(ctx.paramList.get("AMOUNT"));
			reward.getConsumables().add(new Consume(id, amount));
		}
		
		if(ctx.paramList.containsKey("AVATAR"))
		{
			ConfigDatabase cd = CfgDB.getDefautConfig();
			// Here AMOUNT is parsed before the id check, so a missing AMOUNT throws even when the
			// avatar id is invalid.
			int amount = Integer.parseInt(ctx.paramList.get("AMOUNT"));
			int resourceId = Integer.parseInt(ctx.paramList.get("AVATAR"));
			if(!CheckParameter.checkAvatarId(resourceId))
				return new Pair<Integer, String>(0, "bad avatarId,please enter the correct avatarId");
			
			// One generated object per unit; AMOUNT 0 or less adds nothing.
			for(int i = 0; i < amount; i++)
			{
				Avatar avatar = Avatar.genNewAvatar(resourceId);
				cd.get_AvatarConfig().GetAvatarById(resourceId);
				reward.getAvatars().add(avatar);
			}
		}
		
		if(ctx.paramList.containsKey("EQUIPMENT"))
		{
			int resourceId = Integer.parseInt(ctx.paramList.get("EQUIPMENT"));
			if(!CheckParameter.checkEquipId(resourceId))
				return new Pair<Integer, String>(0, "bad equipId,please enter the correct equipId");
			
			int amount = Integer.parseInt(ctx.paramList.get("AMOUNT"));
			for(int i = 0; i < amount; i++)
			{
				Equipment equipment = Equipment.genNewEquip(resourceId);
				reward.getEquipments().add(equipment);
			}
		}
		
		if(ctx.paramList.containsKey("SKILL"))
		{
			int resourceId = Integer.parseInt(ctx.paramList.get("SKILL"));
			if(!CheckParameter.checkSkillId(resourceId))
				return new Pair<Integer, String>(0, "bad skillId,please enter the correct skillId");
			
			int amount = Integer.parseInt(ctx.paramList.get("AMOUNT"));
			for(int i = 0; i < amount; i++)
			{
				Skill skill = Skill.genNewSkill(resourceId);
				reward.getSkills().add(skill);
			}
		}
		
		if(ctx.paramList.containsKey("BEAST"))
		{
			int resourceId = Integer.parseInt(ctx.paramList.get("BEAST"));
			if(!CheckParameter.checkBeastId(resourceId))
				return new Pair<Integer, String>(0, "bad beastId,please enter the correct beastId");
			
			int amount = Integer.parseInt(ctx.paramList.get("AMOUNT"));
			
			for(int i = 0; i < amount; i++)
			{
				Beast beast = Beast.genNewBeast(resourceId);
				reward.getBeasts().add(beast);
			}
		}
		
		// Checks run in a fixed order and sending happens only here, so an invalid id in any
		// section stops the request with no partial reward delivered.
		CostAndRewardAndSync costAndRewardAndSync = new CostAndRewardAndSync();
		costAndRewardAndSync.mergeReward(reward);
		// 13202 is the same constant the EFUNID reward command passes; a false result returns 0
		// "Failed".
		boolean result = ServerDataMS.syncClient.setCostAndRewardAndSync(playerId, costAndRewardAndSync, 13202, areaId);
		if(result)
		{
			return new Pair<Integer, String>(2, "Success");
		}
		else
		{
			return new Pair<Integer, String>(0, "Failed");
		}
	}
}
