/*
 * Mails a MyCard activity reward to a player. It scans the configured activities for entries whose
 * code matches and whose start/end window contains the current time. For each such entry it merges
 * all of that entry's rewards into one Reward and mails it with the entry's email body. Everything
 * runs inside one try block, so config, time-parse or mail failures are logged with their stack
 * trace and never reach the caller.
 */
package com.jalrevex.corgi.server.gameserver.mycard;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MyCardConfig;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailMyCardUtil;
import com.jalrevex.gamedata.player.costandreward.Reward;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyCardUtil
{
	private static final Logger logger = LoggerFactory.getLogger(MyCardUtil.class);

	public static void doMyCard(int playerId, String activiyCode)
	{
		try
		{
			// A null or empty code returns at once, so no config is read and no mail is sent.
			if(activiyCode == null || "".equals(activiyCode))
				return;
			
			// 从配置表获取奖励
			ConfigDatabase cd = CfgDB.getDefautConfig();
			
			MyCardConfig myCardCfg = cd.get_MyCardConfig();
			for(int i = 0; i < myCardCfg.Get_MyCardActivityInfosCount(); i ++)
			{
				MyCardConfig.MyCardActivityInfo activityInfo = myCardCfg.Get_MyCardActivityInfosByIndex(i);
				if(activityInfo.get_Code().equals(activiyCode))
				{
					long startTime = ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), activityInfo.get_StartTime());
					long endTime = ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), activityInfo.get_EndTime());
					long now = System.currentTimeMillis();
					// Both bounds are inclusive and both times are parsed in the zone from
					// TimeZoneData. The loop does not stop at a match, so two open entries with
					// the same code send two mails.
					if(startTime <= now && now <= endTime )
					{
						// Starts from an empty Reward and folds in each configured reward in turn,
						// so an entry with no rewards still sends a mail with an empty reward.
						Reward rewardAll = new Reward();
						for (int j = 0; j < activityInfo.Get_RewardsCount(); j++)
						{
							rewardAll.megerReward(new Reward().fromClientServerCommon(activityInfo.Get_RewardsByIndex(j)));
						}
						// send email
						logger.info("___MyCard Reward SendEmail. playerId: " + playerId + " MyCardActivityCode: " + activiyCode);
						EmailMyCardUtil.sendMyCardEmail(playerId, activityInfo.get_EmailBody(), rewardAll);
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.error("{}", ExceptionUtils.getStackTrace(e));
		}
	}
}
