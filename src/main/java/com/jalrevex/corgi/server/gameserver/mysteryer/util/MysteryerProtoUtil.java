/*
 * Converts a player's mystery-shop state between in-memory structures and protobuf messages. The
 * goods list and the refresh counter groups are written out for database storage and read back,
 * and goods are combined with config pricing for the client. The loaders add into the given
 * MysteryerData without clearing it first, so they expect an empty object. Client goods carry
 * their list position as place, and that place is used again to look up each good's bought flag.
 */
package com.jalrevex.corgi.server.gameserver.mysteryer.util;

import ClientServerCommon.Goods;
import ClientServerCommon.MysteryerConfig;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.mysteryer.data.MysteryerData;
import com.jalrevex.corgi.server.gameserver.mysteryer.data.struct.Counter;
import com.jalrevex.corgi.server.gameserver.mysteryer.data.struct.CounterGroup;
import com.jalrevex.corgi.server.gameserver.mysteryer.data.struct.Good;
import com.jalrevex.gamedata.player.costandreward.Consume;
import com.jalrevex.gamedata.player.costandreward.Cost;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MysteryerProtoUtil {
    private final static Logger logger = LoggerFactory.getLogger(MysteryerProtoUtil.class);

    public static DBProtocolsForServer.MysteryerGoods genGoodsForDB(MysteryerData myData) {
        DBProtocolsForServer.MysteryerGoods.Builder builder = DBProtocolsForServer.MysteryerGoods.newBuilder();
        // Goods are written in list order, so reloading rebuilds the same order and each good
        // keeps its place index.
        for (Good g : myData.getGoods()) {
            builder.addGoods(g.genGoodsInfoForDB());
        }
        return builder.build();
    }

    public static void fromGoodsDBProtoBuf(MysteryerData myData, DBProtocolsForServer.MysteryerGoods goodsDB) {
        // Each stored good is appended after any goods already present, so loading into a filled
        // object would produce duplicates.
        for (DBProtocolsForServer.MysteryerGoods.Good tmpDB : goodsDB.getGoodsList()) {
            Good good = new Good(tmpDB.getGoodsId(), tmpDB.getAlreadyBuy());
            myData.getGoods().add(good);
        }
    }

    public static DBProtocolsForServer.MysteryerCounters genCounterGroupsForDB(MysteryerData myData) {
        DBProtocolsForServer.MysteryerCounters.Builder builder = DBProtocolsForServer.MysteryerCounters.newBuilder();

        // Only the map values are serialized, so each group is identified by the refreshId stored
        // inside it rather than by its map key.
        for (CounterGroup counterGroup : myData.getRefreshId_CounterGroup().values()) {
            DBProtocolsForServer.MysteryerCounters.CounterGroup.Builder groupBuilder = DBProtocolsForServer.MysteryerCounters.CounterGroup.newBuilder();
            groupBuilder.setRefreshId(counterGroup.getRefreshId());

            for (Counter counter : counterGroup.getCounters().values()) {
                DBProtocolsForServer.MysteryerCounters.Counter.Builder counterBuilder = DBProtocolsForServer.MysteryerCounters.Counter.newBuilder();
                counterBuilder.setCounterId(counter.getId());
                counterBuilder.setRefreshTimes(counter.getRefreshTimes());
                counterBuilder.setActivateTimes(counter.getActivateTimes());
                
                groupBuilder.addCounters(counterBuilder.build());
            }

            builder.addCounterGroups(groupBuilder.build());
        }
        return builder.build();
    }

    public static void fromCounterGroupDBProtoBuf(MysteryerData myData, DBProtocolsForServer.MysteryerCounters mysteryerCounters) {

        for (DBProtocolsForServer.MysteryerCounters.CounterGroup groupDB : mysteryerCounters.getCounterGroupsList()) {

            // Counters are keyed by their id, so if the stored data repeats an id, the later
            // counter replaces the earlier one.
            CounterGroup counterGroup = new CounterGroup(groupDB.getRefreshId());

            for (DBProtocolsForServer.MysteryerCounters.Counter counterDB : groupDB.getCountersList()) {

                Counter counter = new Counter(counterDB.getCounterId(), counterDB.getRefreshTimes(), counterDB.getActivateTimes());

                counterGroup.getCounters().put(counter.getId(), counter);
            }

            myData.addCounterGroup(counterGroup.getRefreshId(), counterGroup);
        }
    }


    public static List<CommonProtocols.MysteryerGood> getGoodsToProtoBuf(MysteryerData myData, MysteryerConfig mysteryerCfg) {

        List<CommonProtocols.MysteryerGood> allGoods = new ArrayList<CommonProtocols.MysteryerGood>();

        // An index loop is used because the index itself becomes the place sent to the client.
        for (int i = 0; i < myData.getGoods().size(); i++) {
            Good good = myData.getGoods().get(i);

            Goods goodsCfg = mysteryerCfg.GetGoodsById(good.getId());
            // Goods missing from the config are logged and skipped, so the result can be shorter
            // than the stored list and can have gaps in places. For example, stored [A, B, C] with
            // B unknown yields places 0 and 2.
            if (goodsCfg == null) {
                logger.error("goodsCfg is null, goodId = 0x{}", good.getId());
                continue;
            }
            allGoods.add(goodsToProtoBuf(myData, good.getId(), i, goodsCfg));
        }

        return allGoods;
    }

    public static CommonProtocols.MysteryerGood goodsToProtoBuf(MysteryerData myData, int goodsId, int place, Goods goodsCfg) {
        CommonProtocols.MysteryerGood.Builder builder = CommonProtocols.MysteryerGood.newBuilder();

        builder.setGoodsId(goodsId);
        builder.setPlace(place);
        // The lookup uses both id and place, so two slots holding the same goods id each report
        // their own bought flag.
        builder.setBuyOrNot(myData.getGoodByIdAndPlace(goodsId, place).isAlreadyBuy());
        builder.setReward(new Consume(goodsCfg.get_reward().get_id(), goodsCfg.get_reward().get_count()).toProtobuf());
        builder.setCost(new Cost(goodsCfg.get_cost().get_id(), goodsCfg.get_cost().get_count()).toProtobuf());
        // Reward and cost are always filled from the config, but a discount cost is set only when
        // the config defines one.
        if (goodsCfg.get_discountCost() != null) {
            builder.setDiscountCost(new Cost(goodsCfg.get_discountCost().get_id(), goodsCfg.get_discountCost().get_count()).toProtobuf());
        }

        return builder.build();
    }
}
