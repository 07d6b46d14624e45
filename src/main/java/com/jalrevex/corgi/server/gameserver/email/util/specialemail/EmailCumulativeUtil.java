/*
 * Sends a cumulative-login reward mail to one player by filling the fixed mail settings and
 * handing the caller's body text, reward set id, amount and reward to
 * SendEmailBase.sendPlayerEmailsByRewardSetId.
 */
package com.jalrevex.corgi.server.gameserver.email.util.specialemail;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.gameserver.email.util.EmailUtil;
import com.jalrevex.corgi.server.gameserver.email.util.SendEmailBase;
import com.jalrevex.gamedata.player.costandreward.Reward;

public class EmailCumulativeUtil
{
    /*
     * 累积奖励队列邮件
     */
    public static void sendPlayerEmailsByRewardSetId(int playerid, int cumulativeLoginSetId, int amount, Reward reward, String strEmailBody,
            long statisticsTime)
    {
        ConfigDatabase cd = CfgDB.getDefautConfig();
        int leftMinute = -1;
        int emailType = 1;
        String EmailSubject = "Cumulative";
        String EmailBody = strEmailBody;
        // The body goes through EmailUtil.rightWithColor with argument 1 before sending, the same
        // step the other special-mail senders take.
        EmailBody = EmailUtil.rightWithColor(EmailBody, 1);
        String Description = "cumulative_email";

        // The -1, 0, 0 after the subject fill the event config id, group and target progress
        // slots, matching the named values in the first-purchase sender, and the caller's amount
        // fills the slot those senders set to 1.
        SendEmailBase.sendPlayerEmailsByRewardSetId(playerid, emailType, Description, EmailBody, statisticsTime, leftMinute, EmailSubject, -1, 0,
                0, cumulativeLoginSetId, amount, cd, reward);
    }


}
