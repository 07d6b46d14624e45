/*
 * Sends the first top-up reward mail, taking its text from the strings config given by the caller
 * and forwarding it with the reward to SendEmailBase.sendPlayerEmailsByRewardSetId.
 */
package com.jalrevex.corgi.server.gameserver.email.util.specialemail;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.gameserver.email.util.EmailUtil;
import com.jalrevex.corgi.server.gameserver.email.util.SendEmailBase;
import com.jalrevex.gamedata.player.costandreward.Reward;

public class EmailPurchaseUtil
{
    /*
     * 第一次充值奖励邮件
     */
    public static void sendPlayerEmailsByRewardForFirstPurchase(int playerid, Reward reward, ConfigDatabase cd)
    {
        // 发放第一次充值奖励的邮件
        // 邮件正文读取 StringsConfig 的 ServerText_EmailBody_Purchase 字段
        String EmailSubject = cd.get_StringsConfig().GetString("UI", "ServerText_EmailBody_Purchase");
        // The configured string becomes the body, while the subject slot in the send call gets the
        // literal "first_purchase".
        String EmailBody = EmailSubject;
        EmailBody = EmailUtil.rightWithColor(EmailBody, 1);
        int emailType = 1;
        // Expiry -1 is the same value the cumulative and MyCard mails pass.
        int expireTime = -1;
        String Description = "FirstPurchaseReward";
        int targetProgress = 0;
        int eventCfgId = -1;
        int group = 0;
        int setId = 0;

        SendEmailBase.sendPlayerEmailsByRewardSetId(playerid, emailType, "first_purchase", EmailBody, System.currentTimeMillis(), expireTime,
                Description, eventCfgId, group, targetProgress, setId, 1, cd, reward);
    }

}
