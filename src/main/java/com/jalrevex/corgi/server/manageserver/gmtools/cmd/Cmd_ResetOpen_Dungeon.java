/*
 * Asks the game side, through syncClient, to reset open-dungeon state for one player in one area,
 * with an optional star count, zone and difficulty. The player id is checked with checkPlayerId. A
 * nonzero zone, and a nonzero difficulty within it, are checked against the default campaign
 * config, so an unknown zone or a difficulty that zone lacks fails before any reset request.
 * Returns code 2 on success and 0 otherwise.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import ClientServerCommon.CampaignConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.gmtools.CommonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_ResetOpen_Dungeon extends CmdProc
{
	private static final Logger	logger	= LoggerFactory.getLogger(Cmd_ResetOpen_Dungeon.class);

	/**
	 * This constructor does not set needLog, so it keeps whatever value CmdProc gives it.
	 */
	public Cmd_ResetOpen_Dungeon()
	{
	}

	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		logger.info("Rev Cmd_ResetOpen_Dungeon");
		if (ctx.paramList.get("AREA") == null)
		{
			return new Pair<>(0, "Failed bad input Area");
		}
		int areaId = Integer.parseInt(ctx.paramList.get("AREA"));

		int playerId = CommonUtil.parseInt(ctx.paramList.get("PLAYERID"), 0);
		if (ServerDataMS.syncClient.checkPlayerId(playerId, areaId) == false)
		{
			return new Pair<>(0, "Failed bad input playerId or playerName");
		}


		// STARS and DIFFICULTY default to 0 and are parsed as decimal; a non-numeric value throws
		// NumberFormatException.
		int stars = 0;
		if (ctx.paramList.get("STARS") != null)
		{
			stars = Integer.parseInt(ctx.paramList.get("STARS"));
		}

		int zoneId = 0;
		// ZONEID is parsed as hex, so "1A" gives 26; an empty string is treated like an absent
		// value and leaves 0.
		if (ctx.paramList.get("ZONEID") != null && ctx.paramList.get("ZONEID").length() > 0)
		{
			zoneId = Integer.parseInt(ctx.paramList.get("ZONEID"), 16);
		}

		int difficulty = 0;
		if (ctx.paramList.get("DIFFICULTY") != null)
		{
			difficulty = Integer.parseInt(ctx.paramList.get("DIFFICULTY"));
		}

		ConfigDatabase cd = CfgDB.getDefautConfig();
		if (zoneId != 0)
		{
			CampaignConfig.Zone zoneCfg = cd.get_CampaignConfig().GetZoneById(zoneId);
			if (zoneCfg == null)
			{
				return new Pair<>(0, "Failed bad input zoneId");
			}

			// Difficulty is validated only when a zone is given, so with zone 0 any difficulty is
			// passed through unchecked.
			if (difficulty != 0)
			{
				CampaignConfig.DungeonDifficulty dungeonDifficulty = zoneCfg.GetDungeonDifficultyByDifficulty(difficulty);
				if (dungeonDifficulty == null)
				{
					return new Pair<>(0, "Failed bad input difficulty");
				}
			}
		}


		// The zero defaults for stars, zone and difficulty are sent as they are, and a false
		// result maps to code 0.
		boolean result  = ServerDataMS.syncClient.resetOpenDungeon(playerId, areaId,  stars, zoneId, difficulty);
		if (result)
		{
			return new Pair<>(2, "Success");
		}

		return new Pair<>(0, "Failed");
	}
}
