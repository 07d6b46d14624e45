/*
 * Grants one reward to a player named by both an external account id (EFUNID) and PLAYERID,
 * replying with a JSON code/message object. proc maps EFUNID to an account index through
 * queryPlayerIdByEfunId, requires it to be non-zero and equal to PLAYERID, and confirms the player
 * exists in the area. It then turns RESOURCEID and AMOUNT into a Reward by testing the id as
 * avatar, equipment, skill, then item or fragment, in that order. The reward is sent through the
 * shared sync client; failures return pair code 0 with their own code string, and success returns
 * 1 with "0000".
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.gmtools.CheckParameter;
import com.jalrevex.corgi.server.manageserver.gmtools.CommonUtil;
import com.jalrevex.gamedata.player.costandreward.Consume;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Efun_Get_Reward extends CmdProc
{
	private static Logger logger = LoggerFactory.getLogger(Cmd_Efun_Get_Reward.class);
	
	public Cmd_Efun_Get_Reward(boolean needLog)
	{
		this.needLog = needLog;
	}
	
	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		Reward reward = new Reward();
		// One JSON object collects the code/message pair, and each path returns right after
		// filling it, so no key is ever written twice.
		JSONObject object = new JSONObject();
		// 获取区域id
		if (ctx.paramList.get("AREA") == null)
		{
			object.accumulate("code", "1039");
			object.accumulate("message", "不存在的服务器id");
			return new Pair<Integer, String>(0, object.toString());
		}
		
		int areaId = Integer.parseInt(ctx.paramList.get("AREA"));
		// 获取id
		if (ctx.paramList.get("EFUNID") == null)
		{
			object.accumulate("code", "1038");
			object.accumulate("message", "该用户无此角色");
			return new Pair<Integer, String>(0, object.toString());
		}
		String efunId = ctx.paramList.get("EFUNID");
		// Yields 0 for a non-numeric id, no matching row, or a SQL error, so all of these fall
		// into the mismatch branch below.
		int temp_playerId = queryPlayerIdByEfunId(efunId);
		
		// 参数验证
		//获取playerId
		int playerId = CommonUtil.parseInt(ctx.paramList.get("PLAYERID"), 0);
		
		// Example: EFUNID maps to account 1234 and PLAYERID is 1234, so processing continues; with
		// PLAYERID absent the default 0 never equals a non-zero lookup, and the reply is code
		// 1038.
		if(temp_playerId!=0 && temp_playerId== playerId)
		{
			// 验证角色存不存在
			if (!ServerDataMS.syncClient.checkPlayerId(playerId, areaId))
			{
				object.accumulate("code", "1038");
				object.accumulate("message", "该用户无此角色");
				return new Pair<Integer, String>(0, object.toString());
			}
			// AMOUNT and RESOURCEID must both be present and numeric or parseInt throws out of
			// proc; RESOURCEID is read in base 16, so "1a" becomes 26.
			int amount = Integer.parseInt(ctx.paramList.get("AMOUNT"));
			int resourceId = Integer.parseInt(ctx.paramList.get("RESOURCEID"), 16);
			//验证礼包存不存在
			if(CheckParameter.checkAvatarId(resourceId))
			{
				// Avatars, equipment and skills are generated one object per unit, so AMOUNT 3
				// adds three instances; zero or negative AMOUNT adds none, yet the empty reward is
				// still sent.
				for (int i = 0; i < amount; i++)
				{
					Avatar avatar = Avatar.genNewAvatar(resourceId);
					reward.getAvatars().add(avatar);
				}
			}
			else if(CheckParameter.checkEquipId(resourceId))
			{
				for (int i = 0; i < amount; i++)
				{
					Equipment equipment = Equipment.genNewEquip(resourceId);
					reward.getEquipments().add(equipment);
				}
			}
			else if(CheckParameter.checkSkillId(resourceId))
			{
				for (int i = 0; i < amount; i++)
				{
					Skill skill = Skill.genNewSkill(resourceId);
					reward.getSkills().add(skill);
				}
			}
			else if (CheckParameter.checkItemId(resourceId) || CheckParameter.checkFragmentId(resourceId))
			{
				// Items and fragments go in as a single Consume carrying the whole amount rather
				// than one entry per unit.
				reward.getConsumables().add(new Consume(resourceId, amount));
			}
			else
			{
				object.accumulate("code", "1034");
				object.accumulate("message", "不存在的礼包");
				return new Pair<Integer, String>(0, object.toString());
			}
			CostAndRewardAndSync costAndRewardAndSync = new CostAndRewardAndSync();
			costAndRewardAndSync.mergeReward(reward);
			// 13202 is passed as a fixed constant alongside player and area; a false return maps
			// to code 1002.
			boolean result = ServerDataMS.syncClient.setCostAndRewardAndSync(playerId, costAndRewardAndSync, 13202, areaId);
			if (result)
			{
				object.accumulate("code", "0000");
				object.accumulate("message", "发送奖励成功");
				return new Pair<Integer, String>(1, object.toString());
			}
			else
			{
				object.accumulate("code", "1002");
				object.accumulate("message", "系统异常");
				return new Pair<Integer, String>(0, object.toString());
			}
		}
		else
		{
			object.accumulate("code", "1038");
			object.accumulate("message", "该用户无此角色");
			return new Pair<Integer, String>(0, object.toString());
		}
	}
	
	/**
	 * Maps an external user id to an account index via the account database, returning 0 whenever
	 * no index is found.
	 */
	private int queryPlayerIdByEfunId(String efunId)
	{
		// The id is put into the query unquoted, so only plain digits are accepted
		if (efunId == null || !efunId.matches("\\d+"))
			return 0;
		
		String sql = String.format("select account_idx from account_efun where userid=%s ",efunId);
		DBClient dbClient = ServerDataMS.dbCluster.getAccountDBClient();
		
		CachedRowSet rs = null;
		try
		{
			rs = dbClient.executeQuery(sql);
			// Only the first row is read; if several rows match, later ones are ignored.
			if (rs.next())
			{
				return rs.getInt("account_idx");
			}
		}
		catch (SQLException e)
		{
			// SQL errors are logged and swallowed, so control falls through to return 0 after the
			// finally block closes the row set.
			logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
		}
		finally
		{
			// rs stays null if executeQuery throws, so close is attempted only on a row set that
			// was obtained.
			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (SQLException e)
				{
					logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				}
			}
		}
		
		return 0;
	}
}
