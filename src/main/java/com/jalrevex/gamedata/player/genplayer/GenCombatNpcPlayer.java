/*
 * Builds NPC-side CombatPlayer lineups from config data for four sources: campaign dungeon stages,
 * guild stage events, numbered floors and robots. Each method creates a CombatPlayer with player
 * id 0. It adds one CombatAvatarData for each NPC entry whose npcId is non-zero, then copies
 * scale, type and id onto the avatar. Any missing config entry, failed avatar or empty lineup is
 * logged and turns the whole result into null, never a partial lineup. The only shared state is
 * the static logger.
 */
package com.jalrevex.gamedata.player.genplayer;

import ClientServerCommon.CampaignConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildStageConfig;
import ClientServerCommon.MelaleucaFloorConfig;
import ClientServerCommon.Npc;
import ClientServerCommon.PropertyModifierSet;
import ClientServerCommon.RobotConfig;

import com.jalrevex.combat.record.CombatAvatarData;
import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.GuildStageCombat;
import com.jalrevex.corgi.server.gameserver.position.data.Position;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenCombatNpcPlayer
{
	private static final Logger logger = LoggerFactory.getLogger(GenCombatNpcPlayer.class);

	/**
	 * 获取npc阵容.
	 */
	public static List<CombatPlayer> loadCombatNpc(int zoneId, int dungeonId, int dungeonDifficulity, ConfigDatabase cd)
	{
		// The result holds one CombatPlayer for each stage, in stage index order. A failure in any
		// stage discards the stages already built.
		List<CombatPlayer> combatNpcs = new ArrayList<CombatPlayer>();

		CampaignConfig.Zone zone = cd.get_CampaignConfig().GetZoneById(zoneId);

		if (zone == null)
		{
			logger.error("loadCombatNpc failed (zone == null) : zoneId={} dungeonId={}", zoneId, dungeonId);
			return null;
		}

		// 查找副本难度
		CampaignConfig.DungeonDifficulty dungeonDifficulty = zone.GetDungeonDifficultyByDifficulty(dungeonDifficulity);
		if (dungeonDifficulty == null)
		{
			logger.error("loadCombatNpc failed (dungeonDifficulty==null) : zoneId={} dungeonId={}", zoneId, dungeonId);
			return null;
		}

		CampaignConfig.Dungeon dungeon = dungeonDifficulty.GetDungeonById(dungeonId);

		if (dungeon == null)
		{
			logger.error("loadCombatNpc failed B(dungeon==null) : zoneId={} dungeonId={}", zoneId, dungeonId);
			return null;
		}

		CampaignConfig.Stage stage = null;
		Npc npc = null;

		for (int i = 0; i < dungeon.Get_stagesCount(); i++)
		{
			stage = dungeon.Get_stagesByIndex(i);
			if (null == stage)
			{
				logger.error("loadCombatNpc failed C(stage==null) : zoneId={} dungeonId={}", zoneId, dungeonId);
				return null;
			}

			CombatPlayer combatNpc = new CombatPlayer();

			// Id 0 is set on every NPC lineup built in this class.
			combatNpc.setPlayerId(0);
			
			for (int j = 0; j < stage.Get_npcsCount(); j++)
			{
				npc = stage.Get_npcsByIndex(j);
				if (null == npc)
				{
					logger.error("loadCombatNpc failed D(npc==null) : zoneId={} dungeonId={}", zoneId, dungeonId);
					return null;
				}

				// Entries with npcId 0 are skipped silently rather than treated as errors.
				if (npc.get_npcId() != 0)
				{
					// The last argument is null here, while the guild stage path passes a
					// GuildStageCombat in that position.
					CombatAvatarData combatAvatarNpcs = CombatAvatarData.createNpcCombatAvatar(cd, npc.get_npcId(), 0, npc.get_battlePosition(), null);
					if (null == combatAvatarNpcs)
					{
						logger.error("loadCombatNpc failed E(combatAvatarNpcs==null) : zoneId={} dungeonId={} npcId={}", zoneId, dungeonId, npc.get_npcId());
						return null;
					}

					combatAvatarNpcs.setScale(npc.get_scale());
					combatAvatarNpcs.setNpcType(npc.get_npcType());
					combatAvatarNpcs.setNpcId(npc.get_npcId());

					combatNpc.addCombatAvatarDatas(combatAvatarNpcs);
				}
			}

			// A stage whose entries all have npcId 0 fails the whole dungeon load, not just that
			// stage.
			if (combatNpc.getCombatAvatarDatas().size() == 0)
			{
				logger.error("loadCombatNpc failed F(combatNpc.getCombatAvatarDatas().size()==0) : zoneId={} dungeonId={}", zoneId, dungeonId);
				return null;
			}

			combatNpcs.add(combatNpc);
		}

		// This is reached only when the dungeon reports zero stages, because every other path
		// either adds a stage or returns early.
		if (combatNpcs.size() == 0)
		{
			logger.error("loadCombatNpc failed G(combatNpcs.size()==0) : zoneId={} dungeonId={}", zoneId, dungeonId);
			return null;
		}

		return combatNpcs;
	}

	// 公会关卡npc的获取
	public static CombatPlayer loadCombatNpcForGuildStage(GuildStageConfig.Event eventCfg, ConfigDatabase cd, int playerId)
	{
		// Returns a single lineup for one event rather than a list.
		CombatPlayer combatNpc = new CombatPlayer();

		Npc npc = null;
		combatNpc.setPlayerId(0);

		for (int j = 0; j < eventCfg.Get_NpcsCount(); j++)
		{
			npc = eventCfg.Get_NpcsByIndex(j);
			if (null == npc)
			{
				logger.error("loadCombatNpc failed1 EventId:" + eventCfg.get_Id());
				return null;
			}

			if (npc.get_npcId() != 0)
			{
				// 公式不同，npc不同
				GuildStageCombat guildStageCombat = new GuildStageCombat(playerId, npc.get_talentId());
				// Each NPC gets a GuildStageCombat built from the requesting playerId and that
				// NPC's talentId. Two players fighting the same event therefore produce different
				// avatar inputs.
				CombatAvatarData combatAvatarNpcs = CombatAvatarData.createNpcCombatAvatar(cd, npc.get_npcId(), 0, npc.get_battlePosition(),
						guildStageCombat);
				if (null == combatAvatarNpcs)
				{
					logger.error("loadCombatNpc failed2 EventId:" + eventCfg.get_Id());
					return null;
				}

				combatAvatarNpcs.setScale(npc.get_scale());
				combatAvatarNpcs.setNpcType(npc.get_npcType());
				combatAvatarNpcs.setNpcId(npc.get_npcId());

				combatNpc.addCombatAvatarDatas(combatAvatarNpcs);
			}
		}

		if (combatNpc.getCombatAvatarDatas().size() == 0)
		{
			logger.error("loadCombatNpc failed3 EventId:" + eventCfg.get_Id());
			return null;
		}

		return combatNpc;
	}

	/**
	 * 楼层Npc的获取.
	 */
	public static CombatPlayer loadMelaleucaFloorCombatNpc(int layer, ConfigDatabase cd)
	{
		MelaleucaFloorConfig config = cd.get_MelaleucaFloorConfig();
		if(config == null)
		{
			logger.error("loadMelaleucaFloorCombatNpc failed,MelaleucaFloorConfig is null");
			return null;
		}
		// Get_FloorsCount serves as the highest layer that has its own floor entry.
		int maxLayer = config.Get_FloorsCount();
		
		// Layers at or above the count reuse the top floor. For example, with 30 floors, layer 12
		// uses floor 12, while layers 30 and 35 both use floor 30.
		MelaleucaFloorConfig.Floor floor = layer>=maxLayer ? config.GetFloorByLayer(maxLayer) : config.GetFloorByLayer(layer);
		if(floor == null)
		{
			logger.error("loadMelaleucaFloorCombatNpc failed (floor==null) : layer={}", layer);
			return null;
		}
		
		CombatPlayer combatNpc = new CombatPlayer();
		combatNpc.setPlayerId(0);
		Npc npcInfo;
		for(int i=0;i<floor.Get_NpcsCount();i++)
		{
			npcInfo = floor.Get_NpcsByIndex(i);
			if(npcInfo == null)
			{
				logger.error("loadMelaleucaFloorCombatNpc failed (npcInfo==null)");
				return null;
			}
			
			if (npcInfo.get_npcId() != 0)
			{
				CombatAvatarData combatAvatarNpcs = null;
				// 超过最高层时按超出的层数强化最高层的npc
				if(layer>=maxLayer)
				{
					// For example, with 30 floors, layer 35 gives step 5, and that step is passed
					// to the step-based avatar builder.
					int step = layer - maxLayer;
					combatAvatarNpcs = CombatAvatarData.createStepNpcCombatAvatarForMelaleucaFloor(cd, npcInfo.get_npcId(), 0, npcInfo.get_battlePosition(), step);
					
				}
				else
				{					
					combatAvatarNpcs = CombatAvatarData.createNpcCombatAvatar(cd, npcInfo.get_npcId(), 0, npcInfo.get_battlePosition(), null);
				}
				
				if(combatAvatarNpcs == null)
				{
					logger.error("loadMelaleucaFloorCombatNpc failed E(combatAvatarNpcs==null) : npcId={}", npcInfo.get_npcId());
					return null;
				}
				
				// The battle position is assigned again from the config entry after creation, on
				// both the normal and the step branch.
				combatAvatarNpcs.setBattlePosition(npcInfo.get_battlePosition());
				combatAvatarNpcs.setScale(npcInfo.get_scale());
				combatAvatarNpcs.setNpcType(npcInfo.get_npcType());
				combatAvatarNpcs.setNpcId(npcInfo.get_npcId());
				
				combatNpc.addCombatAvatarDatas(combatAvatarNpcs);
			}
		}
	
		// The config string is used as a String.format pattern with layer as its only argument.
		// The name is set even when the lineup later turns out empty and null is returned.
		String displayeName = cd.get_StringsConfig().GetString("UI", "ServerText_MelaleucaFloor_Floor_NPC");
		combatNpc.setDisplayName(String.format(displayeName, layer));
		
		if (combatNpc.getCombatAvatarDatas().size() == 0)
		{
			logger.error("loadCombatNpc failed F(combatNpc.getCombatAvatarDatas().size()==0)");
			return null;
		}
		
		return combatNpc;		
	}
	
	/**
	 * 获取npc阵容.
	 */
	public static CombatPlayer loadRobotCombatPlayer(RobotConfig.Robot robot, ConfigDatabase cd,PropertyModifierSet propertyModifierSetFront,PropertyModifierSet propertyModifierSetBack)
	{
		CombatPlayer combatNpc = new CombatPlayer();

		combatNpc.setPlayerId(0); 
		// The display name is looked up by robot id in the shared name manager before any NPC is
		// built.
		combatNpc.setDisplayName(ServerDataGS.nameMgr.findRobPlayerNameById(robot.get_robetId()));
		
		Npc npc = null;


		for (int j = 0; j < robot.Get_npcsCount(); j++)
		{
			npc = robot.Get_npcsByIndex(j);
			if (null == npc)
			{
				logger.error("loadCombatNpc failed D(npc==null) : robot={} index={}", robot.get_robetId(), j);
				return null;
			}

			if (npc.get_npcId() != 0)
			{
				//前后排属性
				PropertyModifierSet propertyModifierSet = null;
				// Position.isFront picks which of the two modifier sets applies, so each NPC
				// receives the front or back set according to its own battle position.
				if(Position.isFront(npc.get_battlePosition()))
					propertyModifierSet = propertyModifierSetFront;
				else
					propertyModifierSet = propertyModifierSetBack;
				// This overload takes the chosen modifier set and null as its final arguments.
				CombatAvatarData combatAvatarNpcs = CombatAvatarData.createNpcCombatAvatar(cd, npc.get_npcId(), 0, npc.get_battlePosition(), propertyModifierSet,null);
				if (null == combatAvatarNpcs)
				{
					logger.error("loadCombatNpc failed E(combatAvatarNpcs==null) : robot={} npcId={}", robot.get_robetId(), npc.get_npcId());
					return null;
				}

				combatAvatarNpcs.setScale(npc.get_scale());
				combatAvatarNpcs.setNpcType(npc.get_npcType());
				combatAvatarNpcs.setNpcId(npc.get_npcId());

				combatNpc.addCombatAvatarDatas(combatAvatarNpcs);
			}
		}

		// A robot whose entries all have npcId 0 yields null here, even though it already received
		// a display name.
		if (combatNpc.getCombatAvatarDatas().size() == 0)
		{
			logger.error("loadCombatNpc failed F(combatNpc.getCombatAvatarDatas().size()==0) : robot={}", robot.get_robetId());
			return null;
		}

		return combatNpc;
	}
}
