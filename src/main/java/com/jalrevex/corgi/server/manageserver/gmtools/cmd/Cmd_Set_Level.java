/*
 * Changes one player attribute in an area. Dispatcher maps request parameter names to the numeric
 * codes passed to syncClient.changeLevel. proc walks the constants in declaration order and acts
 * only on the first whose name is present. For card attributes it first validates GUID against the
 * card type, then parses the value and returns code 2 or 0 from the change result. If no known
 * parameter is present, it returns a failure.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.gmtools.CheckParameter;
import com.jalrevex.corgi.server.manageserver.gmtools.CommonUtil;

public class Cmd_Set_Level extends CmdProc
{
	/**
	 * Each constant pairs a parameter key (src) with the code sent to changeLevel (dest). LEVEL
	 * and EXPERIENCE reuse the codes of PLAYERLEVEL and PLAYEREXP, and declaration order decides
	 * which key wins when several are present.
	 */
	public enum Dispatcher
	{
		PLAYERLEVEL("PLAYERLEVEL",             1),
		AVATARLEVEL("AVATARLEVEL",             2),
		SKILLLEVEL("SKILLLEVEL",               3),
		EQUIPMENTLEVEL("EQUIPMENTLEVEL",       4),
		EQUIPBREAKLEVEL("EQUIPBREAKLEVEL",     5),
		AVATARBREAKLEVEL("AVATARBREAKLEVEL",   6),
		GAMEMONEY("GAMEMONEY",                 7),
		REALMONEY("REALMONEY",                 8),
		STAMINA("STAMINA",                     9),
		SOUL("SOUL",                           10),
		SPIRIT("SPIRIT",                       11),
		IRON("IRON",                           12),
		PLAYER_EXPERIENCE("PLAYEREXP",         13),
		WORLD_CHAT_ITEM_TIMES("WORLDCHATTIMES",14),
		ARENA_GRADE_POINT("GRADEPOINT",        15),
		ARENA_CHALLENGE_TIMES("ARENACHALLENGEPOINT",16),
		BADGE("BADGE", 17),
		PLAYER_VIP_LEVEL("VIPLEVEL", 18),
		STAMINA_USEITEM_TIMES("STAMINAUSEITEMCOUNT", 19),
		THREETOKEN("THREETOKEN", 20),
		MF_DAY_POINT("MFDAYPOINT", 21),
		TRIALSTAMP("TRIALSTAMP", 22),
		MEDALS("MEDALS",						23),
		ENERGY("ENERGY",						24),
		WINE_SOUL("WINESOUL",					25),
		ZENTIA("ZENTIA",							27),
		GUILD_MONEY("GUILDMONEY",	 				28),

		GUILD_MOVE_COUNT("GUILDMOVECOUNT", 29),
		GUILD_BOSS_COUNT("GUILDBOSSCOUNT", 30),
		level("LEVEL",1),
		experience("EXPERIENCE",13);
		private String src;
		private int dest;

		Dispatcher(String src, int dest) {
			this.src = src;
			this.dest = dest;
		}

		public String getSrc() {
			return src;
		}

		public void setSrc(String src) {
			this.src = src;
		}

		public int getDest() {
			return dest;
		}

		/**
		 * The setters change the shared enum constant, so a change affects every later request.
		 */
		public void setDest(int dest) {
			this.dest = dest;
		}
	}

	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception {
		boolean result = true;
		if (ctx.paramList.get("AREA") == null) {
			return new Pair<Integer, String>(0, "Failed bad input Area");
		}
		int areaId = Integer.parseInt(ctx.paramList.get("AREA"));

		int playerId = CommonUtil.parseInt(ctx.paramList.get("PLAYERID"), 0);

		if (!ServerDataMS.syncClient.checkPlayerId(playerId, areaId)) {
			return new Pair<Integer, String>(0, "Failed bad input playerId or playerName");
		}

		// Non-card attributes keep this empty guid when calling changeLevel.
		String guid = "";

		// The method returns inside the first match, so a request with both GAMEMONEY and SOUL
		// changes only GAMEMONEY.
		for (Dispatcher dis : Dispatcher.values()) {
			if (ctx.paramList.containsKey(dis.getSrc())) {
				int type = 0;
				// Cases fall through so that card types needing a guid pick their type, then check the guid
				switch (dis) {
					case AVATARLEVEL:
					case AVATARBREAKLEVEL:
						// type starts at 0, so the first case reached sets it and later ones keep
						// it: AVATARLEVEL falls through to the guid check with TYPE_AVATAR, and
						// SKILLLEVEL with TYPE_SKILL.
						type = type == 0?CheckParameter.TYPE_AVATAR:type;
					case SKILLLEVEL:
						type = type == 0?CheckParameter.TYPE_SKILL:type;
					case EQUIPMENTLEVEL:
					case EQUIPBREAKLEVEL:
						type = type == 0?CheckParameter.TYPE_EQUIP:type;
						guid = ctx.paramList.get("GUID");
						if (!CheckParameter.checkGuid(playerId, areaId, type, guid)) {
							return new Pair<Integer, String>(0, "CheckGuid : bad guid,please enter the correct guid");
						}
						break;
					default:
						break;
				}

				// The value must be a decimal integer, or parseInt throws out of proc.
				int value2 = Integer.parseInt(ctx.paramList.get(dis.getSrc()));
				result = ServerDataMS.syncClient.changeLevel(playerId, guid, value2, dis.getDest(), areaId);
				if (result)
					return new Pair<Integer, String>(2, "Success");
				else
					return new Pair<Integer, String>(0, "Failed");
			}
		}

		return new Pair<Integer, String>(0, "can not modify this attribute.");
	}
}
