/*
 * Keeps one player's gift counters and decides, per item use, whether an extra reward is due.
 * Single counters, keyed by counter id, fire once per round at a randomly drawn call number.
 * Special guarantee counters, keyed by item id, hold priority parts that fire once their
 * accumulated count reaches a configured threshold. Both maps start null and are filled by
 * fromProtoBuff, by the setters, or after the getters call LazyRowPlayerGiftCounter; methods that
 * read a field right after calling its getter depend on that load. toProtoBuff and fromProtoBuff
 * convert the whole state to and from the database message.
 */
package com.jalrevex.corgi.server.gameserver.goods.data.counter;

import ClientServerCommon.AllPlayerGiftCounterConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.goods.db.counterDB.LazyRowPlayerGiftCounter;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class PlayerGiftCounterData
{
    // 单个道具计数器列表
    private Map<Integer, SinglePlayerGiftCounter> singleCounters = null;
    
    // 特殊保底部分计数器列表
    private Map<Integer, SpecialGuaranteePartCounter> specialCounters = null;
    
    /**
     * Returns true when this use of itemId triggers the item's single counter. A round triggers at
     * most once, at call number randomActiveNum, and ends on the call that finds operateCount at
     * RangeMax - 1; ending a round adds one to alreadyActiveCount, so at most ActiveCount rounds
     * run. Example with RangeMin 3, RangeMax 5, ActiveCount 2 and a drawn target of 4: calls one
     * to three count up and return false, the fourth returns true, and the fifth closes the round
     * with false.
     */
    public boolean canGetSingleGift(PlayerNode playerNode,
                                    ConfigDatabase cd,
                                    int itemId,
                                    int vipLevel)
    {
        // Unknown items never trigger and create no counter.
        if (cd.get_ItemConfig().GetItemById(itemId) == null)
        {
            return false;
        }
        
        //根据道具id拿到对应的随机计数器id
        int counterId = cd.get_ItemConfig().GetItemById(itemId).get_singlePlayerGiftCounterId();
        
        //拿到配置
        AllPlayerGiftCounterConfig.SinglePlayerGiftCounter singlePlayerCounterCfg =
            cd.get_AllPlayerGiftCounterConfig().GetSinglePlayerGiftCounterById(counterId);
        
        //拿到玩家对应counter
        SinglePlayerGiftCounter singleCounter = getSingleCounters(playerNode).get(counterId);
        
        // Checked before the counter is created, so a missing or closed config leaves the map
        // untouched.
        if (singlePlayerCounterCfg == null || !singlePlayerCounterCfg.get_IsOpen())
        {
            //如果没开启或者不存在, 直接false
            return false;
        }
        
        // 如果不存在这个计数器, 先创建
        if (singleCounter == null)
        {
            // Stored in the map at once, so toProtoBuff saves it even when this call returns
            // false.
            singleCounter = new SinglePlayerGiftCounter(counterId);
            getSingleCounters(playerNode).put(counterId, singleCounter);
        }
        
        // 如果已经激活次数大于配置次数, 说明配置改了, 直接false
        if (singleCounter.getAlreadyActiveCount() > singlePlayerCounterCfg.get_ActiveCount())
        {
            // Returns without touching the counter, so later calls keep landing here until
            // ActiveCount is raised to the count already reached.
            return false;
        }
        
        // 已经激活次数等于配置次数并且随机到的操作次数为0, 说明激活次数已用完, 返回false
        if (singleCounter.getAlreadyActiveCount() == singlePlayerCounterCfg.get_ActiveCount()
            && singleCounter.getRandomActiveNum() == 0)
        {
            return false;
        }
        
        // 如果已经激活次数小于配置次数并且随机到的操作次数为0, 重新生成随机次数
        if (singleCounter.getAlreadyActiveCount() < singlePlayerCounterCfg.get_ActiveCount()
            && singleCounter.getRandomActiveNum() == 0)
        {
            // A target of 0 means none is drawn yet; drawing here starts the round with a value in
            // [RangeMin, RangeMax].
            singleCounter.genRandomActiveNum(singlePlayerCounterCfg);
        }
        
        //计数达到最大值-1时结束本轮
        if (singleCounter.getOperateCount() >= singlePlayerCounterCfg.get_RangeMax() - 1)
        {
            // This call ends the round and triggers only if the target was not yet passed, which
            // covers a target equal to RangeMax: with RangeMax 5 and target 5 this call sees
            // operateCount 4 and returns true.
            boolean flag = false;
            
            //还没达到随机次数, 本次触发
            if (singleCounter.getOperateCount() < singleCounter.getRandomActiveNum())
            {
                flag = true;
            }
            
            //达到最大值重新开始计数
            singleCounter.resetSinglePlayerGiftCounter();
            
            //返回是否触发
            return flag;
        }
        
        // 比随机次数小1的时候, 说明该触发了, 默认为这次可以触发
        if (singleCounter.getOperateCount() == singleCounter.getRandomActiveNum() - 1)
        {
            //计数, 如果计完超过最大值重新开始计数
            if (singleCounter.addAndGetOperateCount() >= singlePlayerCounterCfg.get_RangeMax())
            {
                // Closing the round also counts it in alreadyActiveCount; a new target is drawn
                // only while rounds remain, otherwise randomActiveNum stays 0 and later calls stop
                // at the exhausted check.
                singleCounter.resetSinglePlayerGiftCounter();
                if (singleCounter.getAlreadyActiveCount() < singlePlayerCounterCfg.get_ActiveCount())
                {
                    singleCounter.genRandomActiveNum(singlePlayerCounterCfg);
                }
            }
            
            return true;
        }
        
        //如果这次没有随机到, 则计数, 如果计完超过最大值重新开始计数
        if (singleCounter.addAndGetOperateCount() >= singlePlayerCounterCfg.get_RangeMax())
        {
            singleCounter.resetSinglePlayerGiftCounter();
            if (singleCounter.getAlreadyActiveCount() < singlePlayerCounterCfg.get_ActiveCount())
            {
                singleCounter.genRandomActiveNum(singlePlayerCounterCfg);
            }
        }
        
        return false;
    }
    
    /**
     * Maps an item to the reward set of its single counter, wrapped with type 2 where the special
     * path uses 3. Returns null for an unknown item, a missing counter config or a RewardsetId of
     * 0, and reads no player state and no IsOpen flag.
     */
    public CounterRewardTpye getSinglePlayerGiftIdByItemId(ConfigDatabase cd,
                                                           int itemId)
    {
        if (cd.get_ItemConfig().GetItemById(itemId) != null)
        {
            //根据道具id拿到对应的随机计数器id
            int counterId = cd.get_ItemConfig().GetItemById(itemId).get_singlePlayerGiftCounterId();

            //拿到配置
            AllPlayerGiftCounterConfig.SinglePlayerGiftCounter singleCounterCfg =
                cd.get_AllPlayerGiftCounterConfig().GetSinglePlayerGiftCounterById(counterId);
            if (singleCounterCfg != null && singleCounterCfg.get_RewardsetId() != 0)
            {
                return new CounterRewardTpye(singleCounterCfg.get_RewardsetId(),
                    2);
            }
        }
        return null;
    }
    
    /**
     * Adds one to the total count of every guarantee part of the item, whatever its priority or
     * config; items with no entry are ignored, so counting starts only after
     * mergeGuaranteeDataFromCfg has created the entry.
     */
    public void addSpecialGuaranteePartTotalCount(PlayerNode playerNode,
                                                  int itemId)
    {
        //拿到玩家的计数保底信息
        if (getSpecialCounters(playerNode).containsKey(itemId))
        {
            //拿到数据
            SpecialGuaranteePartCounter specialCounter = specialCounters.get(itemId);
            Iterator<Entry<Integer, GuaranteePart>> iter = specialCounter.getGuaranteeParts().entrySet().iterator();
            while (iter.hasNext())
            {
                //取出优先级档次信息
                Entry<Integer, GuaranteePart> entry = iter.next();
                //计数+1
                entry.getValue().addTotalCount();
            }
        }
    }
    
    /**
     * Picks at most one guarantee part of itemId to fire and returns its reward set wrapped with
     * type 3, or null. Parts are visited from highest priority down; a part qualifies when its
     * config row exists, its alreadyActiveCount is below CloseActiveTime and its totalCount has
     * reached ActiveNum. Example: with parts 3 and 1, where part 3 has totalCount 2 against
     * ActiveNum 5, part 3 is skipped and part 1 is tried.
     */
    public CounterRewardTpye getSpecialCounterGiftIdByItemId(PlayerNode playerNode,
                                                             ConfigDatabase cd,
                                                             int itemId)
    {
        //拿到玩家的计数保底信息
        int rewardSetId = 0;
        if (getSpecialCounters(playerNode).containsKey(itemId))
        {
            //拿到数据
            SpecialGuaranteePartCounter specialGuaranteePartCounter = specialCounters.get(itemId);
            Iterator<Entry<Integer, GuaranteePart>> iter =
                specialGuaranteePartCounter.getGuaranteeParts().entrySet().iterator();
            while (iter.hasNext())
            {
                //取出优先级档次信息
                Entry<Integer, GuaranteePart> entry = iter.next();
                GuaranteePart guaranteePart = entry.getValue();
                
                //拿到配置档次信息
                AllPlayerGiftCounterConfig.SpecialGuaranteePartCounter specialCounterCfg =
                    cd.get_AllPlayerGiftCounterConfig().GetSpecialGuaranteeItemIdByIdAndPriority(itemId,
                                                                                                 guaranteePart.getPriority());
                //如果存在,并且还有刷新次数, 并且已经累计次数大于生效基值
                if (specialCounterCfg != null
                    && guaranteePart.getAlreadyActiveCount() < specialCounterCfg.get_CloseActiveTime()
                    && guaranteePart.getTotalCount() >= specialCounterCfg.get_ActiveNum())
                {
                    //先刷新次数
                    guaranteePart.refresh(cd, specialCounterCfg);

                    //如果有可激活次数
                    if (guaranteePart.getCanActiveCount() > 0)
                    {
                        // Only the first qualifying part with a positive count after refresh is
                        // used; raising its alreadyActiveCount makes it stop qualifying once it
                        // reaches CloseActiveTime.
                        guaranteePart.addAlreadyActiveCount();
                        rewardSetId = specialCounterCfg.get_RewardsetId();
                        break;
                    }
                }
            }
        }
        // A reward set id of 0 counts as no reward, so null is returned in that case too.
        if (rewardSetId != 0)
        {
            return new CounterRewardTpye(rewardSetId, 3);
        }
        
        return null;
    }
    
    /**
     * Brings the player's guarantee data in line with every config row: for each item and priority
     * pair it adds the part if missing and leaves existing parts with their counts. Parts without
     * a config row are kept, and a repeated config row adds nothing the second time.
     */
    public void mergeGuaranteeDataFromCfg(PlayerNode playerNode,
                                          ConfigDatabase cd)
    {
        //初始化数据
        for (int i = 0; i < cd.get_AllPlayerGiftCounterConfig().Get_SpecialGuaranteePartCountersCount(); i++)
        {
            //读取配置档次信息
            AllPlayerGiftCounterConfig.SpecialGuaranteePartCounter specialCounterCfg =
                cd.get_AllPlayerGiftCounterConfig().Get_SpecialGuaranteePartCountersByIndex(i);
            if (getSpecialCounters(playerNode).containsKey(specialCounterCfg.get_ItemId()))
            {
                //如果该道具计数包含, 存在就不处理, 否则追加
                SpecialGuaranteePartCounter temp = specialCounters.get(specialCounterCfg.get_ItemId());
                // Existing parts keep their progress, so running this again only adds parts for
                // new config rows.
                if (temp.getGuaranteeParts().containsKey(specialCounterCfg.get_Priority()))
                {
                    continue;
                } else
                {
                    GuaranteePart guaranteePart = new GuaranteePart();
                    guaranteePart.setPriority(specialCounterCfg.get_Priority());
                    guaranteePart.setTotalCount(0);
                    temp.getGuaranteeParts().put(specialCounterCfg.get_Priority(), guaranteePart);
                }
            } else
            {
                //如果该道具计数不存在, 创建一份信息
                GuaranteePart guaranteePart = new GuaranteePart();
                guaranteePart.setPriority(specialCounterCfg.get_Priority());
                SpecialGuaranteePartCounter temp = new SpecialGuaranteePartCounter(specialCounterCfg.get_ItemId());
                temp.getGuaranteeParts().put(guaranteePart.getPriority(), guaranteePart);
                // Writes the field directly; it was loaded by the getSpecialCounters call in the
                // condition above.
                specialCounters.put(specialCounterCfg.get_ItemId(), temp);
            }
        }
    }
    
    /**
     * 将playerGiftCounterData转换为PlayerGiftCounterDB
     */
    public DBProtocolsForServer.PlayerGiftCounterDB toProtoBuff(PlayerNode playerNode)
    {
        // Goes through the getters, so data not yet loaded is loaded first; single counters are
        // written before special ones, each in its map's iteration order.
        DBProtocolsForServer.PlayerGiftCounterDB.Builder playerCounterBuilder = DBProtocolsForServer.PlayerGiftCounterDB.newBuilder();
        for (SinglePlayerGiftCounter singleCounter : getSingleCounters(playerNode).values())
        {
            playerCounterBuilder.addSinglePlayerGiftCounter(singleCounter.toProtoBuff());
        }
        
        for (SpecialGuaranteePartCounter specialCounter : getSpecialCounters(playerNode).values())
        {
            playerCounterBuilder.addSpecialGuaranteePartCounter(specialCounter.toProtoBuf());
        }
        return playerCounterBuilder.build();
    }
    
    /**
     * When the map is null this calls LazyRowPlayerGiftCounter for the player, then returns
     * whatever the field holds after that call.
     */
    public Map<Integer, SinglePlayerGiftCounter> getSingleCounters(PlayerNode playerNode)
    {
        if (singleCounters == null)
        {
            LazyRowPlayerGiftCounter.getPlayerGiftCounterData(playerNode);
        }
        return singleCounters;
    }
    
    public void setSingleCounters(Map<Integer, SinglePlayerGiftCounter> singleCounters)
    {
        this.singleCounters = singleCounters;
    }
    
    public Map<Integer, SpecialGuaranteePartCounter> getSpecialCounters(PlayerNode playerNode)
    {
        if (specialCounters == null)
        {
            LazyRowPlayerGiftCounter.getPlayerGiftCounterData(playerNode);
        }
        return specialCounters;
    }
    
    public void setSpecialCounters(Map<Integer, SpecialGuaranteePartCounter> specialCounters)
    {
        this.specialCounters = specialCounters;
    }
    
    /**
     * Replaces both maps with new ones built from the message, so any state held before is
     * discarded.
     */
    public void fromProtoBuff(DBProtocolsForServer.PlayerGiftCounterDB playerGiftCounterDB)
    {
        singleCounters = new HashMap<>();
        specialCounters = new HashMap<>();
        for (DBProtocolsForServer.SpecialGuaranteePartCounter specialCounter : playerGiftCounterDB.getSpecialGuaranteePartCounterList())
        {
            // The 0 passed in is overwritten by fromProtoBuf; the map key is the item id from the
            // message.
            SpecialGuaranteePartCounter specialGuaranteePartCounter = new SpecialGuaranteePartCounter(0);
            specialGuaranteePartCounter.fromProtoBuf(specialCounter);
            specialCounters.put(specialCounter.getItemId(), specialGuaranteePartCounter);
        }
        
        for (DBProtocolsForServer.SinglePlayerGiftCounter singleCounter : playerGiftCounterDB.getSinglePlayerGiftCounterList())
        {
            SinglePlayerGiftCounter singlePlayerGiftCounter = new SinglePlayerGiftCounter(0);
            singlePlayerGiftCounter.fromProtoBuf(singleCounter);
            // Keyed by the decoded counter id; if the message repeats an id, the later entry wins.
            singleCounters.put(singlePlayerGiftCounter.getCounterId(), singlePlayerGiftCounter);
        }
    }
}
