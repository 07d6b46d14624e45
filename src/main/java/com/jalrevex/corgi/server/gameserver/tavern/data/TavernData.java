/*
 * Keeps a player's taverns by id, plus two special recruit data sets. Those sets stay null until
 * first requested and are then loaded through LazyRowTavern with the player id and config. Only
 * the tavern map goes through this class's protobuf conversion; the special sets are written by
 * TavernMgr.replaceSpecialMultiPart instead. Static helpers choose cards in three ways: a weighted
 * draw from a config card group that skips already drawn cards, a list that puts a given card
 * first and drops one random card of the lowest quality present, and a shuffle of a copy of a
 * list.
 */
package com.jalrevex.corgi.server.gameserver.tavern.data;

import ClientServerCommon.AvatarConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.TavernConfig;

import com.jalrevex.common.ValueRandomer;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.tavern.db.LazyRowTavern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

public class TavernData
{
    // 按酒馆id索引的酒馆数据
    private HashMap<Integer, Tavern> taverns = new HashMap<Integer, Tavern>();
    // 特殊多部数据，按需从数据库加载
    private SpecialMultiPartData specialMultiPartData = null;

    private SpecialExtraPartData specialExtraPartData = null;

    public HashMap<Integer, Tavern> getTaverns()
    {
        return taverns;
    }

    public void setTaverns(HashMap<Integer, Tavern> taverns)
    {
        this.taverns = taverns;
    }

    /**
     * The first call loads and caches the data. Later calls return the cached instance whatever
     * playerId or config is passed. After setSpecialMultiPartData(null), the next call loads
     * again.
     */
    public SpecialMultiPartData getSpecialMultiPartData(int playerId, ConfigDatabase cd)
    {

        if (specialMultiPartData == null)
            specialMultiPartData = LazyRowTavern.getSpecialMultiPartData(playerId, cd);

        return specialMultiPartData;
    }

    public void setSpecialMultiPartData(SpecialMultiPartData specialMultiPartData)
    {
        this.specialMultiPartData = specialMultiPartData;
    }

    /**
     * Caches the same way as the multi-part data: loaded once, then reused until set back to null.
     */
    public SpecialExtraPartData getSpecialExtraPartData(int playerId, ConfigDatabase cd)
    {

        if (specialExtraPartData == null)
            specialExtraPartData = LazyRowTavern.getSpecialExtraPartData(playerId, cd);

        return specialExtraPartData;
    }

    public void setSpecialExtraPartData(SpecialExtraPartData specialExtraPartData)
    {
        this.specialExtraPartData = specialExtraPartData;
    }

    /**
     * Adds to the existing map: a saved tavern replaces an entry with the same id, and taverns not
     * in the record are kept.
     */
    public void fromProtoBuf(DBProtocolsForServer.TavernData tavernData)
    {
        for(DBProtocolsForServer.Tavern tavernProto : tavernData.getTavernsList())
        {
            Tavern tavern = new Tavern(tavernProto.getTavernId());

            tavern.fromProtoBuf(tavernProto);
            this.getTaverns().put(tavern.getTavernId(), tavern);
        }
    }

    public DBProtocolsForServer.TavernData toPorotBuf()
    {
        DBProtocolsForServer.TavernData.Builder builder = DBProtocolsForServer.TavernData.newBuilder();

        for (Map.Entry<Integer, Tavern> kv : this.getTaverns().entrySet())
            builder.addTaverns(kv.getValue().toPorotBuf());

        return builder.build();
    }

    /**
     * Returns null when the group id has no config. A card whose genCardMessage key is in
     * alreadyGetCards never enters the draw. The set is only read here; the caller records new
     * draws.
     */
    public static TavernConfig.Card randomCardGroup(int cardGroupId, ConfigDatabase cd, HashSet<String> alreadyGetCards)
    {
        TavernConfig.CardGroup cardGroupCfg = cd.get_TavernConfig().GetCardGroupById(cardGroupId);

        if (cardGroupCfg == null)
            return null;

        ValueRandomer valueRandomer = new ValueRandomer();

        int count = cardGroupCfg.Get_CardsCount();

        for (int i = 0; i < count; i++)
        {
            TavernConfig.Card card = cardGroupCfg.Get_CardsByIndex(i);

            String cardMessage = MultiPart.genCardMessage(card);
            if (alreadyGetCards.contains(cardMessage) == false)
                valueRandomer.addValue(card.get_Weight(), card);
        }

        valueRandomer.SetTotalValue();

        return (TavernConfig.Card)valueRandomer.RandomData();
    }

    /**
     * Returns a new list that starts with card, followed by the other cards grouped as quality 3,
     * then 4, then any other quality. A card whose resource id has no avatar config is dropped.
     * Exactly one card is removed at random from the first non-empty group. For example, cards of
     * quality 3, 4 and 5 give [card, q4, q5]. An empty input gives just [card].
     */
    public static ArrayList<TavernConfig.Card> replaceCard(TavernConfig.Card card, ArrayList<TavernConfig.Card> cards, ConfigDatabase cd)
    {
        ArrayList<TavernConfig.Card> temp = new ArrayList<TavernConfig.Card>();
        ArrayList<TavernConfig.Card> threeCards = new ArrayList<TavernConfig.Card>();
        ArrayList<TavernConfig.Card> fourCards = new ArrayList<TavernConfig.Card>();
        ArrayList<TavernConfig.Card> fiveCards = new ArrayList<TavernConfig.Card>();

        temp.add(card);

        for (TavernConfig.Card cardTemp : cards)
        {
            AvatarConfig.Avatar avatar = cd.get_AvatarConfig().GetAvatarById(cardTemp.get_ResourceId());

            if (avatar != null)
            {
                // Any quality other than 3 or 4, lower ones included, goes into fiveCards.
                if (avatar.get_qualityLevel() == 3)
                    threeCards.add(cardTemp);
                else if (avatar.get_qualityLevel() == 4)
                    fourCards.add(cardTemp);
                else
                    fiveCards.add(cardTemp);
            }
        }

        // Only one card is removed in total. A quality-4 card goes only when there is no quality-3
        // card, and a card of another quality only when neither exists.
        if (threeCards.size() > 0)
            threeCards.remove(new Random().nextInt(threeCards.size()));
        else if(fourCards.size() > 0)
            fourCards.remove(new Random().nextInt(fourCards.size()));
        else if (fiveCards.size() > 0)
            fiveCards.remove(new Random().nextInt(fiveCards.size()));

        temp.addAll(threeCards);
        temp.addAll(fourCards);
        temp.addAll(fiveCards);

        return temp;
    }

    /**
     * Shuffles a copy, so the order of the caller's list is not changed.
     */
    public static ArrayList<TavernConfig.Card> randomCards(ArrayList<TavernConfig.Card> cards)
    {
        ArrayList<TavernConfig.Card> cardsCopy = new ArrayList<TavernConfig.Card>();

        cardsCopy.addAll(cards);

        Collections.shuffle(cardsCopy);

        return cardsCopy;
    }

    /**
     * Clears only each tavern's ten-recruit flag; counts, costs and free times are kept.
     */
    public void resetOldTavernData()
    {
        for (Tavern tavern : taverns.values())
        {
            tavern.setAlreadyTenTavern(false);
        }
    }
}
