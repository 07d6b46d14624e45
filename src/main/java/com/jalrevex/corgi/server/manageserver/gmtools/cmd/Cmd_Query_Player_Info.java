/*
 * Builds the GM-tool view of one player in one area. It validates the area and player id through
 * syncClient and fetches the player record. It flags the equipment, avatar and skill cards whose
 * guids appear in the response's position-card list, sorts each list, and serializes the player to
 * JSON with extra money, time, account and hired-diner fields. The account userid comes from a
 * separate SQL lookup through queryPlayerUid. Success returns code 1 with a JSON object whose
 * "player" value is itself a JSON string.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.gmtools.CommonUtil;
import com.jalrevex.corgi.server.manageserver.gmtools.cmd.data.SimpleCard;
import com.jalrevex.corgi.server.manageserver.gmtools.cmd.data.SimpleConsumable;
import com.jalrevex.corgi.server.manageserver.gmtools.cmd.data.SimplePlayer;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;

import javax.sql.rowset.CachedRowSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Query_Player_Info extends CmdProc
{
	private static final Logger		logger	= LoggerFactory.getLogger(Cmd_Query_Player_Info.class);

	public Cmd_Query_Player_Info(boolean needLog)
	{
		super.needLog = needLog;
	}

	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		// Only a missing AREA is rejected here; a present but non-numeric value falls back to 0
		// through CommonUtil.parseInt's default.
		if (ctx.paramList.get("AREA") == null)
		{
			return new Pair<>(0, "Failed bad input Area");
		}
		int areaId = CommonUtil.parseInt(ctx.paramList.get("AREA"), 0);

		// A missing or unparsable PLAYERID becomes 0, and checkPlayerId then decides whether to
		// accept or reject it.
		int playerId = CommonUtil.parseInt(ctx.paramList.get("PLAYERID"), 0);

		if (ServerDataMS.syncClient.checkPlayerId(playerId, areaId) == false)
		{
			return new Pair<>(0, "Failed bad input playerId or playerName");
		}

		JSONObject result = new JSONObject();

		ServersProtocolsForServer.Sync_GX_QueryPlayerInfoRes response = ServerDataMS.syncClient.getPlayerInfo(playerId, areaId);
		// A passing checkPlayerId is not enough on its own, because a response without a player
		// record is still reported as bad input.
		if (response.getPlayer() == null)
		{
			return new Pair<>(0, "getPlayerInfo : bad playerId, please enter a correct PlayerId!");
		}

		SimplePlayer simPlayer = new SimplePlayer();
		simPlayer.fromPlayer(response.getPlayer());
		// The in-position flags must be set before the sorts below, because cardComparator orders
		// by that flag first; contains scans the position list once per card.
		for (SimpleCard equip : simPlayer.getEquipments())
		{
			if (response.getPositionCardsList().contains(equip.getGuid()) == true)
			{
				equip.setInPosition(true);
			}
		}

		for (SimpleCard avatar : simPlayer.getAvatars())
		{
			if (response.getPositionCardsList().contains(avatar.getGuid()) == true)
			{
				avatar.setInPosition(true);
			}
		}

		for (SimpleCard skill : simPlayer.getSkills())
		{
			if (response.getPositionCardsList().contains(skill.getGuid()) == true)
			{
				skill.setInPosition(true);
			}
		}

		// The lists returned by the getters are sorted in place, so fromObject below serializes
		// them in this order.
		Collections.sort(simPlayer.getEquipments(), cardComparator);
		Collections.sort(simPlayer.getAvatars(), cardComparator);
		Collections.sort(simPlayer.getSkills(), cardComparator);
		Collections.sort(simPlayer.getConsumables(), consumeComparator);

		// fromObject serializes simPlayer's bean properties, and the fields added afterwards
		// extend or overwrite that object.
		JSONObject jsonPlayer = JSONObject.fromObject(simPlayer);
		jsonPlayer.element("totalCostRMB", response.getPlayer().getTotalCostRMB());
		jsonPlayer.element("remainingCostRMB", response.getPlayer().getRemainningCostRMB());
		// The VIP cost is derived from the VIP level through CommonUtil rather than read from the
		// response.
		jsonPlayer.element("vipCostRMB", CommonUtil.getVipCostRmb(simPlayer.getVipLevel()));
		jsonPlayer.element("createTime", CommonUtil.formatDateTime(response.getCreateTime(), TimeZoneData.getTimeZone()));
		jsonPlayer.element("lastLoginTime", CommonUtil.formatDateTime(response.getLastLoginTime(), TimeZoneData.getTimeZone()));
		// This can be null when the account table has no matching row or the query throws.
		jsonPlayer.element("userid", queryPlayerUid(playerId));

		jsonPlayer.element("zentia", response.getPlayer().getZentia());

		JSONArray dinerJa = new JSONArray();
		for (CommonProtocols.HiredDiner diner : response.getPlayer().getHireDinerData().getHireDinersList())
		{
			JSONObject dinerObj = new JSONObject();
			// Integer.toHexString gives lowercase hex, so 255 becomes "ff".
			dinerObj.element("dinerId", Integer.toHexString(diner.getDinerId()));
			dinerObj.element("guid", diner.getAvatarGuid());
			dinerObj.element("hireTime", CommonUtil.formatDateTime(diner.getHireTime(), TimeZoneData.getTimeZone()));
			dinerObj.element("endTime", CommonUtil.formatDateTime(diner.getEndTime(), TimeZoneData.getTimeZone()));
			dinerObj.element("qualityType", diner.getQualityType());

			dinerJa.add(dinerObj);
		}
		jsonPlayer.element("diners", dinerJa);

		jsonPlayer.element("guildMoney", response.getPlayer().getGuildMoney());
		jsonPlayer.element("guildBossCount", response.getPlayer().getGuildBossCount());

		// The player is stored as a string, so a caller parses the outer object and then this
		// value.
		result.element("player", jsonPlayer.toString());

		return new Pair<>(1, result.toString());
	}

	/**
	 * Returns the userid of the first row matching account_idx. It returns null when there is no
	 * row or when the query throws SQLException, which is logged. The finally block closes the row
	 * set on every path, including the early return.
	 */
	private String queryPlayerUid(int playerId)
	{
		String sql = String.format("select userid from account_cyaggregate where account_idx=%d", playerId);
		DBClient dbClient = ServerDataMS.dbCluster.getAccountDBClient();
		CachedRowSet rs = null;
		try
		{
			rs = dbClient.executeQuery(sql);
			if (rs.next())
				return rs.getString("userid");
		}
		catch (SQLException e)
		{
			logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
		}
		finally
		{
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
		return null;
	}

	/**
	 * Cards in position sort before cards that are not in position. Within the same flag, cards
	 * sort ascending by resource id parsed as hex, then by guid. For example, "B" (11) sorts
	 * before "1A" (26). A resource id that is not valid hex throws NumberFormatException out of
	 * the sort.
	 */
	private Comparator<SimpleCard> cardComparator = new Comparator<SimpleCard>()
													{

														@Override
														public int compare(SimpleCard o1, SimpleCard o2)
														{
															if (o1.isInPosition() == true && o2.isInPosition() == false)
															{
																return -1;
															}
															else if (o1.isInPosition() == false && o2.isInPosition() == true)
															{
																return 1;
															}
															else
															{
																int r1 = Integer.parseInt(o1.getResourceId(), 16);
																int r2 = Integer.parseInt(o2.getResourceId(), 16);
																if (r1 != r2)
																{
																	// Only the sign matters, so 11 - 26 = -15 places the
																	// "B" card first.
																	return r1 - r2;
																}
																else
																{
																	return o1.getGuid().compareTo(o2.getGuid());
																}
															}
														}

													};

	/**
	 * Consumables sort ascending by id parsed as hex, so "0F" (15) precedes "10" (16). Equal ids
	 * compare as 0, and Collections.sort is stable, so those entries keep their input order.
	 */
	private Comparator<SimpleConsumable> consumeComparator = new Comparator<SimpleConsumable>()
															{

																@Override
																public int compare(SimpleConsumable o1, SimpleConsumable o2)
																{
																	return Integer.parseInt(o1.getId(), 16) - Integer.parseInt(o2.getId(), 16);
																}

															};
}
