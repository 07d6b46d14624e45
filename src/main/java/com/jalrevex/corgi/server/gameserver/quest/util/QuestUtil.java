/*
 * Builds a player's quest state from configuration and counts how many quests are ready to be
 * picked up. initQuest creates one Quest per configured quest id in the player's QuestData, then
 * lets QuestData refresh them against the config. genQuestQuick refreshes the same QuestData and
 * updates quest states through QuestManager. It then counts phase-3 quests by configured type and
 * pairs the counts with a daily reset time. genQuestQuickPro only converts that result to its
 * protocol form.
 */
package com.jalrevex.corgi.server.gameserver.quest.util;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.ConvertTicksToMs;
import ClientServerCommon.QuestConfig;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.quest.data.Quest;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestData;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestManager;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestQuick;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.HashSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestUtil
{
	private final static Logger logger = LoggerFactory.getLogger(QuestUtil.class);
	
	/**
	 * Returns false without touching QuestData when the config has no quest section; otherwise
	 * each configured quest id is passed to update before the single refreshQuest call.
	 */
	public static boolean initQuest(PlayerNode playerNode, ConfigDatabase cd)
	{
		QuestData questData = playerNode.getPlayerInfo().getQuestData();
		QuestConfig configCfg = cd.get_QuestConfig();
		if(configCfg == null)
		{
			logger.error("load quest config error. quest config is null.");
			return false;
		}
		
		for(int i = 0 ; i < configCfg.get_quests().get_Count(); i ++)
		{
			QuestConfig.Quest questCfg = configCfg.Get_questsByIndex(i);
			Quest quest = new Quest(questCfg.get_questId());
			questData.update(quest);
		}
		
		questData.refreshQuest(configCfg);
		return true;
	}
	
	
	//生成快速接任务
	public static CommonProtocols.QuestQuick genQuestQuickPro(PlayerNode playerNode, ConfigDatabase cd)
	{
		return genQuestQuick(playerNode,cd).toProtoBuf();
	}
	
	public static QuestQuick genQuestQuick(PlayerNode playerNode, ConfigDatabase cd)
	{
		int canPickGoal = 0;
		int canPickRepeated = 0;
		int canPickDaily = 0;
		QuestConfig questCfg = cd.get_QuestConfig();
		QuestData questData = playerNode.getPlayerInfo().getQuestData();
		// Refresh and state update run before counting, so the phases read below reflect the
		// current config and time.
		questData.refreshQuest(cd.get_QuestConfig());
		QuestManager.updateQuestState(new HashSet<Integer>(),playerNode,cd.get_QuestConfig());
		
		for (Map.Entry<Integer, Quest> entry : questData.getQuestMap().entrySet()){
		    Quest quest = (Quest) entry.getValue();
		    // phase 3: quest can be picked
		    if(quest.getPhase() != 3){
				continue;
			}
		    
		    QuestConfig.Quest questConfig= questCfg.GetQuestById(quest.getQuestId());
		    // type 2: goal, 3: repeated, 1: daily
		    if(questConfig.get_type() == 2){
		    	canPickGoal++;
		    }
		    else if(questConfig.get_type() == 3)
		    {
		    	canPickRepeated++;
		    }
		    else if(questConfig.get_type() == 1)
		    {
		    	canPickDaily++;
		    }
		}
		long refreshTime = ServerUtil.getLongForJava(ConvertTicksToMs.DateTimeToInt64(cd.get_QuestConfig().get_dailyResetDateTime()), TimeZoneData.getTimeZone());
		// Subtracting 86,400,000 ms (one day) from the next reset moment gives the reset moment
		// one day earlier, and that earlier moment is what QuestQuick receives.
		long nextRefreshTime = ServerUtil.getNextRefreshTime(System.currentTimeMillis(), refreshTime) - 86400 * 1000;
		return new QuestQuick(nextRefreshTime, canPickGoal, canPickDaily, canPickRepeated);
	}
	
	
	
}
