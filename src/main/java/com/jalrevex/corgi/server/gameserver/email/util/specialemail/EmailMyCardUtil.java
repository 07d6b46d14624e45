/*
 * Sends a MyCard reward mail to one receiver by passing a fixed subject and description, the
 * caller's body and the reward to SendEmailBase.sendPlayerEmailsByRewardSetId.
 */
package com.jalrevex.corgi.server.gameserver.email.util.specialemail;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.gameserver.email.util.EmailUtil;
import com.jalrevex.corgi.server.gameserver.email.util.SendEmailBase;
import com.jalrevex.gamedata.player.costandreward.Reward;

public class EmailMyCardUtil
{
    /*
     * MyCard奖励邮件
     */
    public static void sendMyCardEmail(int receiverId, String strEmailBody, Reward reward)
    {
        String EmailBody = strEmailBody;
        EmailBody = EmailUtil.rightWithColor(EmailBody, 1);
        ConfigDatabase cd = CfgDB.getDefautConfig();

        int emailType = 1;
        String EmailSubject = "MyCard邮件";
        String Description = "SystemMyCard";
        // Set id 0 and amount 1 match the first-purchase sender, so the reward object itself is
        // what is delivered.
        int setId = 0;

        // The send time is the current clock time, and the -1 expiry matches the other special
        // mails.
        SendEmailBase.sendPlayerEmailsByRewardSetId(receiverId, emailType, EmailSubject, EmailBody, System.currentTimeMillis(), -1, Description, -1,
                0, 0, setId, 1, cd, reward);
    }
}
