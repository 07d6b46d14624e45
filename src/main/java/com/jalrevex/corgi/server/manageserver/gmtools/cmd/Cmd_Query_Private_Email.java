/*
 * Lists a player's private emails in one area for the GM tool. After the area and player id are
 * validated through syncClient, it fetches the emails of the requested type. Each email's
 * attachment reward is flattened into one list of rewardId/count entries: avatars, equipment and
 * skills count as one item each, while consumables carry their own amount. It returns code 1 with
 * a JSON object holding the email array as a string and its total.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.gmtools.CommonUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Query_Private_Email extends CmdProc
{
	private static Logger	logger	= LoggerFactory.getLogger(Cmd_Query_Private_Email.class);

	public Cmd_Query_Private_Email(boolean needLog)
	{
		super.needLog = needLog;
	}

	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		logger.info("Rev Cmd_Query_Private_Email");
		if (ctx.paramList.get("AREA") == null)
		{
			return new Pair<>(0, "Failed bad input Area");
		}

		// Unlike PLAYERID, AREA gets no fallback, so a non-numeric value throws
		// NumberFormatException.
		int areaId = Integer.parseInt(ctx.paramList.get("AREA"));

		int playerId = CommonUtil.parseInt(ctx.paramList.get("PLAYERID"), 0);

		if (ServerDataMS.syncClient.checkPlayerId(playerId, areaId) == false)
		{
			return new Pair<>(0, "Failed bad input playerId or playerName");
		}

		// EMAILTYPE defaults to 1 when absent; a present but non-numeric value throws
		// NumberFormatException.
		int emailType = 1;
		if (ctx.paramList.get("EMAILTYPE") != null)
		{
			emailType = Integer.parseInt(ctx.paramList.get("EMAILTYPE"));
		}

		JSONArray ja = new JSONArray();

		ServersProtocolsForServer.Sync_GX_QueryPrivateEmailInfoRes res = ServerDataMS.syncClient.queryPrivateEmailInfo(playerId, emailType, areaId);
		for (CommonProtocols.EmailPlayer email : res.getEmailPlayersList())
		{
			JSONObject obj = new JSONObject();
			obj.element("emailId", email.getEmailId());
			obj.element("receiverId", email.getReceiverId());
			obj.element("emailBody", email.getEmailBody());
			obj.element("emailTitle", email.getEmailTitle());
			obj.element("didPick", email.getStatusDidPick());

			JSONArray rewards = new JSONArray();
			// Entries are appended in a fixed order: avatars, then equipment, then skills, then
			// consumables.
			CommonProtocols.Reward reward = email.getAttachmentRewards();
			for (CommonProtocols.Avatar avatar : reward.getAvatarsList())
			{
				JSONObject rObj = new JSONObject();
				// Ids are rendered as uppercase hex, so resource id 255 becomes "FF".
				rObj.element("rewardId", Integer.toHexString(avatar.getResourceId()).toUpperCase());
				rObj.element("count", 1);
				rewards.add(rObj);
			}

			for (CommonProtocols.Equipment equipment : reward.getEquipsList())
			{
				JSONObject rObj = new JSONObject();
				rObj.element("rewardId", Integer.toHexString(equipment.getResourceId()).toUpperCase());
				rObj.element("count", 1);
				rewards.add(rObj);
			}

			for (CommonProtocols.Skill skill : reward.getSkillsList())
			{
				JSONObject rObj = new JSONObject();
				rObj.element("rewardId", Integer.toHexString(skill.getResourceId()).toUpperCase());
				rObj.element("count", 1);
				rewards.add(rObj);
			}

			for (CommonProtocols.Consumable consumable : reward.getConsumablesList())
			{
				JSONObject rObj = new JSONObject();
				rObj.element("rewardId", Integer.toHexString(consumable.getId()).toUpperCase());
				rObj.element("count", consumable.getAmount());
				rewards.add(rObj);
			}

			obj.element("rewards", rewards);

			ja.add(obj);
		}

		JSONObject result = new JSONObject();
		// The emails go in as a string, and total equals the number of entries in that array.
		result.element("emails", ja.toString());
		result.element("total", res.getEmailPlayersList().size());

		return new Pair<>(1, result.toString());
	}
}
