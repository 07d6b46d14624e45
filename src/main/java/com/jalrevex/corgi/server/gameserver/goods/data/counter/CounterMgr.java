/*
 * Works out which reward a purchase of one item yields and saves the counters it touched. The
 * server-wide check runs first and changes the shared counter, and the player's own gift check
 * runs only when that check returns false. The guarantee counter is asked only if neither produced
 * a reward, though its merge and count steps run for every purchase. A copy of the server-wide
 * counter, taken after the check, and the player's counters are then written to the database.
 */
package com.jalrevex.corgi.server.gameserver.goods.data.counter;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.gameserver.goods.db.counterDB.AllPlayerGiftCounterDB;
import com.jalrevex.corgi.server.gameserver.goods.db.counterDB.PlayerGiftCounterDB;
import com.jalrevex.gamedata.player.PlayerNode;

public class CounterMgr
{
    /**
     * 更新全服计数器和个人计数器,并且返回礼包Id
     */
    public static CounterRewardTpye updateCounterAndGetRewardSetId(PlayerNode playerNode, ConfigDatabase cd, int itemId)
    {
        int vipLevel = playerNode.getGamePlayer().getVipLevel();
        CounterRewardTpye counterRewardTpye = null;

        PlayerGiftCounterData playerCounterData = playerNode.getPlayerInfo().getPlayerGiftCounterData();

        // canGetSpecialGift counts this purchase on the shared counter, so it has to run exactly
        // once per purchase and before the copy below is taken.
        if (AllPlayerGiftCounterMgr.getInstance().canGetSpecialGift(itemId, vipLevel))
        {
            counterRewardTpye = AllPlayerGiftCounterMgr.getAllPlayerGiftIdByItemId(itemId);
        }
        else if (playerCounterData.canGetSingleGift(playerNode, cd, itemId, vipLevel))
        {
            counterRewardTpye = playerCounterData.getSinglePlayerGiftIdByItemId(cd, itemId);
        }

        // 这里获取保底计数器的rewardsId
        playerCounterData.mergeGuaranteeDataFromCfg(playerNode, cd);
        playerCounterData.addSpecialGuaranteePartTotalCount(playerNode, itemId);
        if (counterRewardTpye == null)
        {
            counterRewardTpye = playerCounterData.getSpecialCounterGiftIdByItemId(playerNode, cd, itemId);
        }

        // 更新全服计数器
        int allCounterId = cd.get_ItemConfig().GetItemById(itemId).get_allPlayerGiftCounterId();
        AllPlayerGiftCounter allPlayerCounter = AllPlayerGiftCounterMgr.getInstance()
                .getPlayerGiftCounterByCounterId(allCounterId);
        if (allPlayerCounter != null)
        {
            AllPlayerGiftCounterDB.updateAllPlayerGiftCounter(allPlayerCounter);
        }

        // 更新玩家的计数器
        PlayerGiftCounterDB.updatePlayerGiftCounter(playerNode);

        return counterRewardTpye;
    }

}
