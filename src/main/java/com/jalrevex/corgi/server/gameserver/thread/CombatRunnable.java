/*
 * Runs the series of fights in a CombatData, pairing the i-th active player with the i-th passive
 * player through CombatAlgorithm and collecting each BattleRecord into a QueryCombatResultRes.
 * Optionally, HP carries from one fight into the next, and the series stops at the first loss. The
 * finished response is wrapped in a Protocol and passed straight to the async client's result
 * handler instead of being sent over the network. If combatData is null, nothing is produced.
 */
package com.jalrevex.corgi.server.gameserver.thread;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.combat.algorithm.CombatAlgorithm;
import com.jalrevex.combat.record.AvatarResult;
import com.jalrevex.combat.record.BattleRecord;
import com.jalrevex.combat.record.CombatAvatarData;
import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.combat.record.TeamRecord;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.asyncclient.CombatData;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.perf4j.StopWatch;
import org.perf4j.slf4j.Slf4JStopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CombatRunnable implements Runnable
{
	private static final Logger logger = LoggerFactory.getLogger(CombatRunnable.class);
	
	private CombatData combatData;

	public CombatRunnable(CombatData combatData)
	{
		this.combatData = combatData;
	}

	@Override
	public void run()
	{
		if (combatData != null)
		{
		
			logger.debug("recv QueryCombatResultReq");
			
			int result;
			
			ServersProtocolsForServer.QueryCombatResultRes.Builder builder = ServersProtocolsForServer.QueryCombatResultRes.newBuilder();
			StopWatch CombatThread = new Slf4JStopWatch("CombatThread");
			try
			{
				// Starting result code, kept when every fight runs; the avatar checks, count
				// checks and exception path replace it.
				result = 544773;
				
				int count1 = combatData.getPlayers().size();
				int count2 = combatData.getPassivePlayers().size();
				ConfigDatabase cd = combatData.getCd();
				
				// A series runs only if both sides have the same number of players and there is at
				// least one. Otherwise the first failing check chooses the code; for example,
				// counts 2 and 3 reach the final else branch.
				if(count1 == count2 && count1 >= 1)
				{
					int combatNumMax = count1;
					int combatNumReal = 0;
					BattleRecord lastBattle = null;
					for (int i = 0; i < count1; i++)
					{
						CombatPlayer c1 = combatData.getPlayers().get(i);
						CombatPlayer c2 = combatData.getPassivePlayers().get(i);
		
						int maxRecordCount = combatData.getMaxRecordCount();
						// A maxRecordCount of zero or less falls back to the per-fight round
						// value. For example, if the max is 0 and the rounds are [30, 20], fight 0
						// gets 30 and fight 1 gets 20.
						maxRecordCount = maxRecordCount <= 0 ? combatData.getRounds().get(i) : maxRecordCount;
		
						// An empty avatar list on either side stops the series. Fights already run
						// stay in the builder, and combatNumReal counts only those.
						if(c1.getCombatAvatarDatas().isEmpty())
						{
							result = 1048580;
							logger.error("E_COMBAT_SERVER_ERROR_PLAYER_1_AVATAR_NUM_IS_ZERO");
							break;
						}
		
						if(c2.getCombatAvatarDatas().isEmpty())
						{
							result = 2097156;
							logger.error("E_COMBAT_SERVER_ERROR_PLAYER_2_AVATAR_NUM_IS_ZERO");
							break;
						}
						
						//延续血量=true，把上一场的avatarResults 延续下来
						if (c1.isExtendsHP() && null != lastBattle)
						{
							// HP carries over only from the previous completed fight. The first
							// fight, with lastBattle still null, always starts from the avatars'
							// own data.
							extendsHP(c1, lastBattle);					
						}
						//战斗算法
						ArrayList<CombatPlayer> players = new ArrayList<CombatPlayer>();
						players.add(c1);
						players.add(c2);
						BattleRecord battleRecord = new BattleRecord();
						// CombatAlgorithm fills the supplied battleRecord in place. Its first team
						// record is what both the loss check and extendsHP read.
						CombatAlgorithm.process(cd, players, combatData.getSceneId(), maxRecordCount, combatData.isMaxRoundWin(), battleRecord);
						
						combatNumReal++;
						builder.addBatttleRecords(battleRecord.toProtoBufClass());

						//若combatData.getIsLoseAutoSkip() = true,则出现输的情况，就停止
						if(combatData.getIsLoseAutoSkip() != 0)
						{
							TeamRecord teamRecord = battleRecord.getTeamRecords().get(0) ;
							if( false == teamRecord.isWinner()){
								break;
							}
						}
						
						lastBattle = battleRecord;
					}
					
					
					// combatNumMax is always the full pair count, while combatNumReal can be
					// lower. For example, with 3 pairs and a loss in fight 2 under auto-skip, the
					// values are 3 and 2.
					builder.setCombatNumMax(combatNumMax);
					builder.setCombatNumReal(combatNumReal);
				}
				else if (count1 <= 0)
				{
					result = 3145732;
					logger.error("E_COMBAT_SERVER_ERROR_PLAYER_1_BAD_COUNT count1={}", count1);
				}
				else if (count2 <= 0)
				{
					result = 4194308;
					logger.error("E_COMBAT_SERVER_ERROR_PLAYER_2_BAD_COUNT count2={}", count2);
				}
				else
				{
					result = 5242884;
					logger.error("E_COMBAT_SERVER_ERROR_PLAYER_1_2_COUNT_NOT_SAME count1={} count2={}", count1, count2);
				}

				// The callback and the remaining fields are set on every non-exception path,
				// including the count errors, so the caller can match the response to its request.
				builder.setCallback(combatData.getSequenceId());

				builder.setResult(result);
				builder.setIsLoseAutoSkip(combatData.getIsLoseAutoSkip());
				builder.setSceneId(combatData.getSceneId());
						
				
			}
			catch (Exception ex)
			{
				logger.error(ExceptionUtils.getStackTrace(ex));
				
				// On an exception, only the callback and an error result are set. Battle records
				// added before the failure stay in the response, and the scene and skip fields are
				// left unset.
				builder.setCallback(combatData.getSequenceId());
				builder.setResult(2097153);
			}
			// The stopwatch is stopped after either path, so the logged time covers all fights
			// including failed runs.
			CombatThread.stop();

			Protocol proto = new Protocol(544774);
			proto.setProtoBufMessage(builder.build());
			ServerDataGS.asyncClient.getQueryCombatResultResHandler().handleServerMessage(proto);
		}
	}

	/**
	 * Copies each avatar's left HP and max HP from the previous fight's first team record onto
	 * this player's avatar at the same index. It relies on every avatar index in that record
	 * existing in the player's list.
	 */
	private void extendsHP(CombatPlayer player, BattleRecord lastBattle)
	{
		List<AvatarResult> results = lastBattle.getTeamRecords().get(0).getAvatarResults();

		for(AvatarResult result:results)
		{
			double leftHp = result.getLeftHP();
			double maxHp = result.getMaxHP();
			
			CombatAvatarData avatarData = player.getCombatAvatarDatas().get(result.getAvatarIndex());
			avatarData.leftHP = leftHp;
			avatarData.leftMaxHP = maxHp; 
		}
	}
}
