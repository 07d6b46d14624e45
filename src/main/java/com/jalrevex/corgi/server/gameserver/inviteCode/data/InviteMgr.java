/*
 * Static helpers for the invite module: saving InviteData and inviter rows through InviteCodeDB,
 * and handling a player's first payment. firstMoneyShareToFirend records the amount on the
 * player's InviteData and computes a game-money share from config. It then saves the data and,
 * when inviteId is positive, mails that share to the player in inviteId.
 */
package com.jalrevex.corgi.server.gameserver.inviteCode.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.InviteCodeConfig;

import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailInviteCodeUtil;
import com.jalrevex.corgi.server.gameserver.inviteCode.db.InviteCodeDB;
import com.jalrevex.gamedata.commonconfig.CommonConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InviteMgr
{
    private static final Logger logger = LoggerFactory.getLogger(InviteMgr.class);

    /**
     * The share is rounded up. Example: percent 0.07, rmb 6 and multiple 10 give 4.2, sent as 5.
     * Exceptions inside the try are logged and not rethrown, so callers never see a failure.
     */
    public static void firstMoneyShareToFirend(int rmb, PlayerNode playerNode, ConfigDatabase cd)
    {
        // Read outside the try, so a failure here or in unboxing inviteId reaches the caller.
        int invitedPlayerId = playerNode.getPlayerInfo().getInviteData().getInviteId();
        try
        {
            playerNode.getPlayerInfo().getInviteData().setFirstMoney(rmb);
            InviteCodeConfig inviteCodeConfig = cd.get_InviteCodeConfig();
            long now = System.currentTimeMillis();
            double firstMoneySharePercent = inviteCodeConfig.get_FirstMoneySharePercent();
            int gameMoney = (int)Math.ceil(firstMoneySharePercent * ((double)rmb)
                * CommonConfigMgr.getInstance().getCfg().getPurchaseMulriple());

            logger.info("firstMoneyShareToFirend playerId={}, rmb={}, invitePlayerId={}, gameMoney={}",
                new Object[] { playerNode.getPlayerId(), rmb, invitedPlayerId, gameMoney });

            // This runs before the mail. If anything before it throws, firstMoney stays set in
            // memory but is not saved, no mail is sent, and the exception is logged.
            replaceToInviteDB(playerNode.getPlayerId(), playerNode.getPlayerInfo().getInviteData());

            if (invitedPlayerId > 0)
            {
                String name = playerNode.getGamePlayer().getFixName();
                EmailInviteCodeUtil.sendPlayerEmailsByReward(invitedPlayerId, rmb, gameMoney, now, name);
            }
        }
        catch (Exception e)
        {
            // The exception is the last argument after the two placeholders, so SLF4J logs it as a
            // stack trace rather than as text.
            logger.error("firstMoneyShareToFirend , playerId={}, rmb={} ", new Object[] { playerNode.getPlayerId(), rmb,
                e });
        }
    }

    /**
     * Thin pass-through to InviteCodeDB, used both here and by InviteData.refreshFromCfg.
     */
    public static void replaceToInviteDB(int playerId, InviteData inviteData)
    {
        InviteCodeDB.replaceInviteCode(playerId, inviteData);
    }

    public static void insertToInvitePlayerDB(int myPlayerId, int otherPlayerId)
    {
        InviteCodeDB.insertInviters(myPlayerId, otherPlayerId);
    }
}
