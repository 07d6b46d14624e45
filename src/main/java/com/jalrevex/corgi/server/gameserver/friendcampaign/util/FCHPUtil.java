/*
 * Tracks friend-campaign avatar hit points between battles, keeping them in FriendCampaignData as
 * fractions of max HP and turning them into absolute values before a fight. After a battle,
 * saveFriendLeftHP and saveEnemyLeftHP read the last BattleRecord and store leftHP/maxHP for team
 * 0 and team 1. Before a battle, turnHpFromPercentToValue multiplies the stored fractions by
 * attribute 1 of each CombatAvatarData. The saveHpToCombatPlayer methods then copy the stored
 * values into the combat avatars unchanged, so those values should already be absolute. The check
 * methods count an avatar as alive only while its leftHP is above zero.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaign.util;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.EmBattleAttribute;
import ClientServerCommon.FriendCampaignConfig;
import ClientServerCommon.PropertyModifier;
import ClientServerCommon.PropertyModifierSet;

import com.jalrevex.combat.record.Attribute;
import com.jalrevex.combat.record.AvatarResult;
import com.jalrevex.combat.record.BattleRecord;
import com.jalrevex.combat.record.CombatAvatarData;
import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.combat.record.TeamRecord;
import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.FriendCampaignData;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.struct.FriendAvatar;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.genplayer.GenCombatNormalPlayer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class FCHPUtil
{
    /**
     * Returns true as soon as one avatar of this friend has leftHP above 0. An empty list, or a
     * list of avatars all at 0 or below, gives false. It reads only the list from
     * getCopyFriendAvatars and changes nothing.
     */
    public static boolean checkFriendLeftHp(FriendCampaignData fcData, int friendId)
    {
        List<FriendAvatar> friendAvatars = fcData.getCopyFriendAvatars(friendId);

        for (FriendAvatar avatar : friendAvatars)
        {
            if (avatar.getLeftHP() > 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if any position still has a living avatar, and false only when every one is at
     * 0 or below. The player's own avatars, stored under their own player id, are checked first,
     * then each id from getLastFriendIds, stopping at the first hit.
     */
    public static boolean ckeckAllPositioinDead(PlayerNode playerNode)
    {
        FriendCampaignData fcData = playerNode.getPlayerInfo().getFriendCampaignData();
        if (FCHPUtil.checkFriendLeftHp(fcData, playerNode.getPlayerId()))
        {
            return true;
        }
        for (int friendId : fcData.getLastFriendIds())
        {
            if (FCHPUtil.checkFriendLeftHp(fcData, friendId))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets any leftHP above 1 or below 0 to exactly 1, so values from 0 to 1 pass through
     * unchanged. For example, 0.4 stays 0.4, 1.5 becomes 1 and -0.2 becomes 1, while 0 stays dead.
     */
    public static void fixMaxHp(List<FriendAvatar> copyAvatars)
    {
        for (FriendAvatar avatar : copyAvatars)
        {
            if (avatar.getLeftHP() > 1 || avatar.getLeftHP() < 0)
            {
                avatar.setLeftHP(1);
            }
        }
    }

    /**
     * Only the last BattleRecord counts, so an empty list fails at get(-1). Team index 1 is the
     * side whose results are written to the enemy entries. Example: with leftHp 300, maxHp 1000
     * and recover 0.2 the stored value is 0.5, while leftHp 900 gives 1.1, which is capped to 1.
     */
    public static void saveEnemyLeftHP(FriendCampaignData fcData, List<BattleRecord> battleRecords, double recover)
    {
        int battleRecordsCount = battleRecords.size();
        BattleRecord battleRecord = battleRecords.get(battleRecordsCount - 1);
        TeamRecord teamRecord = battleRecord.getTeamRecords().get(1);
        for (AvatarResult avatarResult : teamRecord.getAvatarResults())
        {
            double leftHp = avatarResult.getLeftHP();
            double maxHp = avatarResult.getMaxHP();
            int battlePosition = avatarResult.getCombatAvatarData().getBattlePosition();
            // Results whose battle position has no stored enemy entry are skipped.
            FriendAvatar avatar = fcData.getEnemyAvatar(battlePosition);
            if (avatar != null)
            {
                double tmpLeftHp = leftHp / maxHp + recover;
                tmpLeftHp = tmpLeftHp > 1 ? 1 : tmpLeftHp;
                avatar.setLeftHP(tmpLeftHp);
            }
        }
    }

    /**
     * Reads team index 0 of the last record and stores the plain fraction with no recovery and no
     * cap, so 250 of 500 is stored as 0.5.
     */
    public static void saveFriendLeftHP(FriendCampaignData fcData, int friendId, List<BattleRecord> battleRecords)
    {
        int battleRecordsCount = battleRecords.size();
        BattleRecord battleRecord = battleRecords.get(battleRecordsCount - 1);
        TeamRecord teamRecord = battleRecord.getTeamRecords().get(0);
        for (AvatarResult avatarResult : teamRecord.getAvatarResults())
        {
            double leftHp = avatarResult.getLeftHP();
            double maxHp = avatarResult.getMaxHP();
            int battlePosition = avatarResult.getCombatAvatarData().getBattlePosition();
            FriendAvatar avatar = fcData.getFriendAvatar(friendId, battlePosition);
            if (avatar != null)
            {
                avatar.setLeftHP(leftHp / maxHp);
            }
        }
    }

    /**
     * Zero is the value the checks above treat as dead, because they need leftHP above 0.
     */
    public static void saveFriendDeadHP(FriendCampaignData fcData, int friendId)
    {
        List<FriendAvatar> friendAvatars = fcData.getFriendAvatarsByFriendId(friendId);

        for (FriendAvatar avatar : friendAvatars)
        {
            avatar.setLeftHP(0);
        }
    }

    /**
     * Adds the modifiers in list order, so an empty list gives an empty set.
     */
    public static PropertyModifierSet genModifierSet(List<PropertyModifier> modifiers)
    {
        PropertyModifierSet modifierSet = new PropertyModifierSet();
        for (PropertyModifier properModifier : modifiers)
        {

            modifierSet.AddOneModifier(properModifier);
        }
        return modifierSet;
    }

    /**
     * Appends the stage's enemy-addition modifiers to alls only when its type is -1; any other
     * type leaves alls as it was. The stage id must exist in the config, since its result is used
     * without a check.
     */
    public static void loadEnemyModifierList(FriendCampaignConfig friendCampaignCfg, int stageId, List<PropertyModifier> alls)
    {
        EmBattleAttribute emBattleAttribute = friendCampaignCfg.GetStageById(stageId).get_EnemyAddition();
        switch (emBattleAttribute.get_type())
        {
            case -1:
                for (int j = 0; j < emBattleAttribute.Get_modifiersCount(); j++)
                {
                    PropertyModifier propertyModifier = emBattleAttribute.Get_modifiersByIndex(j);
                    alls.add(propertyModifier);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Matches avatars by Guid with no null check, so every combat avatar needs a stored entry.
     * leftHP is copied as stored, and leftMaxHP comes from attribute 1.
     */
    public static void saveHpToCombatPlayer(List<FriendAvatar> avatars, CombatPlayer combatPlayer)
    {
        for (int i = 0; i < combatPlayer.getCombatAvatarDatas().size(); ++i)
        {
            CombatAvatarData combatAvatar = combatPlayer.getCombatAvatarDatas().get(i);
            FriendAvatar friendAvatar = FCUtil.getAvatarByGuid(avatars, combatAvatar.getGuid());
            double leftHP = friendAvatar.getLeftHP();
            Attribute attributeMaxHp = combatAvatar.getAttribute(1);
            combatAvatar.leftHP = leftHP;
            combatAvatar.leftMaxHP = attributeMaxHp.getValue();
        }
    }

    public static void saveHpToCombatPlayerForEnemy(List<FriendAvatar> avatars, CombatPlayer combatPlayer)
    {
        for (int i = 0; i < combatPlayer.getCombatAvatarDatas().size(); ++i)
        {
            CombatAvatarData combatAvatar = combatPlayer.getCombatAvatarDatas().get(i);
            // Matching here is by battle position. A position with no stored entry starts at full
            // health, with leftHP equal to attribute 1.
            FriendAvatar friendAvatar = FCUtil.getAvatarByBattlePosition(avatars, combatAvatar.getBattlePosition());
            Attribute attributeMaxHp = combatAvatar.getAttribute(1);
            if (friendAvatar == null)
            {
                combatAvatar.leftHP = attributeMaxHp.getValue();
                combatAvatar.leftMaxHP = attributeMaxHp.getValue();
            }
            else
            {
                double leftHP = friendAvatar.getLeftHP();
                combatAvatar.leftHP = leftHP;
                combatAvatar.leftMaxHP = attributeMaxHp.getValue();
            }

        }
    }

    /**
     * For an entry matched by battle position the fraction becomes an absolute value, so 0.5 with
     * attribute 1 at 2000 gives 1000. The conversion is in place, so calling it twice on the same
     * list would multiply again. Positions with no match get a new entry at 1 in the enemy list of
     * fcData, not in copyAvatars. An empty copyAvatars returns early, so no entries are added.
     */
    public static void turnHpFromPercentToValue(PlayerNode playerNode, FriendCampaignData fcData, List<FriendAvatar> copyAvatars, ConfigDatabase cd,
        CommonProtocols.Position clientBattlePosition, CombatPlayer combatPlayer)
    {
        if (copyAvatars.size() <= 0)
        {
            return;
        }

        for (CombatAvatarData combatAvatar : combatPlayer.getCombatAvatarDatas())
        {
            double maxHp = combatAvatar.getAttribute(1).getValue();
            FriendAvatar friendAvatar = FCUtil.getAvatarByBattlePosition(copyAvatars, combatAvatar.getBattlePosition());
            if (friendAvatar != null)
                friendAvatar.setLeftHP(maxHp * friendAvatar.getLeftHP());
            else
            {
                // Positions without a stored avatar are added as full-HP enemies
                FriendAvatar robotAvatar = new FriendAvatar();
                robotAvatar.setBattlePosition(combatAvatar.getBattlePosition());
                robotAvatar.setLeftHP(1);
                fcData.getEnemyAvatars().add(robotAvatar);
            }
        }
    }

    /**
     * Friend-side version: it builds the friend's CombatPlayer from the stored friend player and
     * its illusion data only to read attribute 1 for each avatar. It matches by Guid, and combat
     * avatars with no stored entry are ignored rather than added.
     */
    public static void turnHpFromPercentToValue(PlayerNode playerNode, FriendCampaignData fcData, List<FriendAvatar> copyAvatars, ConfigDatabase cd,
        CommonProtocols.Position clientBattlePosition, int playerId)
    {
        if (copyAvatars.size() <= 0)
        {
            return;
        }
        CombatPlayer combatPlayer = GenCombatNormalPlayer.loadCombatPlayerForWolfSmokePlayer(fcData.getFriendPlayerById(playerNode, playerId).getFriendPlayer(),
            clientBattlePosition, cd, null, null, fcData.getIllusionDB(playerId));
        for (CombatAvatarData combatAvatar : combatPlayer.getCombatAvatarDatas())
        {
            double maxHp = combatAvatar.getAttribute(1).getValue();
            Guid guid = combatAvatar.getGuid();
            FriendAvatar friendAvatar = FCUtil.getAvatarByGuid(copyAvatars, guid);
            if (friendAvatar != null)
                friendAvatar.setLeftHP(maxHp * friendAvatar.getLeftHP());

        }
    }

    /**
     * Returns divisor / dividend cut toward zero at 10 decimal places, so divide(2, 3) gives
     * 0.6666666666. A dividend of 0 makes BigDecimal throw ArithmeticException. new
     * BigDecimal(double) takes the exact binary value of the double.
     */
    public static double divide(double divisor, int dividend)
    {
        BigDecimal divisorBig = new BigDecimal(divisor);
        BigDecimal dividendBig = new BigDecimal(dividend);
        return divisorBig.divide(dividendBig, 10, RoundingMode.DOWN).doubleValue();

    }
}
