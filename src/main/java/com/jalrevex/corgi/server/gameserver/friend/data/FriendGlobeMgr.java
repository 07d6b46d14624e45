/*
 * Process-wide singleton that keeps the friend graph in memory, plus a set of player ids for each
 * player level that callers can pick from at random. init must run before the level methods: it
 * calls FriendMgr.initFriendData, reads the max level from config, creates one sorted set per
 * level from 0 to max, and fills them from the players in the player manager. makeFriend and
 * removeFriend change both directions of a pair under the instance lock. Readers receive copied
 * FriendInfo objects through getFriendInfos. RowFriend feeds makeFriend while loading the friend
 * table.
 */
package com.jalrevex.corgi.server.gameserver.friend.data;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public class FriendGlobeMgr
{
    /**
     * Maps a player id to that player's friend list. Entries are added only through makeFriend, so
     * each friendship appears in both players' lists.
     */
    private ConcurrentHashMap<Integer, Vector<FriendInfo>> id_friendInfos = new ConcurrentHashMap<Integer, Vector<FriendInfo>>();// 好友信息

    /**
     * Set by init from the level config. The bounds checks in add and remove treat it inclusively,
     * so valid levels run from 0 to MAX_PLAYERLEVEL.
     */
    private static int MAX_PLAYERLEVEL;    // 最大玩家等级
    
    // 玩家等级,pId
    private Vector<ConcurrentSkipListSet<Integer>> randomPlayerIds = null;
    
    /**
     * Levels outside 0..MAX_PLAYERLEVEL are ignored silently. The sets are concurrent skip-list
     * sets, so adding an id that is already present leaves the set unchanged, and iteration is in
     * ascending id order.
     */
    public void addRanddomPlayerId(int level, int pId)
    {
        if (level < 0 || level > MAX_PLAYERLEVEL)
        {
            return;     // 严重错误
        }

        ConcurrentSkipListSet<Integer> randomIds = randomPlayerIds.get(level);
        if (randomIds != null)
        {
            randomIds.add(pId);
        }
    }
    
    public void removeRanddomPlayerId(int level, int pId)
    {
        if (level < 0 || level > MAX_PLAYERLEVEL)
        {
            return;     // 严重错误
        }

        ConcurrentSkipListSet<Integer> randomIds = randomPlayerIds.get(level);
        if (randomIds != null)
        {
            randomIds.remove(pId);
        }
    }
    
    /**
     * Returns a shallow copy of one level's set, so the caller can iterate it or remove candidates
     * without touching the shared set. An out-of-range level gives null.
     */
    public ConcurrentSkipListSet<Integer> getRandomPlayerIdClone(int level)
    {
        if (level < 0 || level >= randomPlayerIds.size())
        {
            return null;
        }
        
        return randomPlayerIds.get(level).clone();
    }

    /**
     * Removes the pair in both directions under the instance lock, so the synchronized
     * getFriendInfos never sees one side removed and the other still present.
     */
    public synchronized void removeFriend(int playerId, int friendId)
    {
        deleteFriend(playerId, friendId);
        deleteFriend(friendId, playerId);
    }

    // 增加玩家为朋友
    public synchronized void makeFriend(int playerId, int friendId, Long time)
    {
        // Appends without checking for an existing entry, so calling this twice for the same pair
        // leaves two entries in each list.
        addFriend(playerId, friendId, time);
        addFriend(friendId, playerId, time);
    }

    /**
     * Removes every entry for friendId. The iterator's remove lets the vector change while it is
     * being walked.
     */
    private void deleteFriend(int playerId, int friendId)
    {
        Vector<FriendInfo> friendInfos = id_friendInfos.get(playerId);
        Iterator<FriendInfo> iterator = friendInfos.iterator();
        while(iterator.hasNext())
        {
            FriendInfo friendInfo = iterator.next();
            if (friendInfo.getPlayerId() == friendId)
            {
                iterator.remove();
            }
        }
    }

    /**
     * Creates the list when a player gets a first friend. This is reached only from the
     * synchronized makeFriend, so two threads cannot both create a list for the same player.
     */
    private void addFriend(int playerId, int friendId, Long time)
    {
        Vector<FriendInfo> friendInfos = id_friendInfos.get(playerId);
        if (friendInfos == null)
        {
            friendInfos = new Vector<FriendInfo>();
            friendInfos.add(new FriendInfo(friendId, time));
            id_friendInfos.put(playerId, friendInfos);
        }
        else
        {
            friendInfos.add(new FriendInfo(friendId, time));
        }
    }

    /**
     * Returns a new list of copies. An unknown player or an empty list gives an empty list, not
     * null.
     */
    public synchronized List<FriendInfo> getFriendInfos(int playerId)
    {
        List<FriendInfo> result = new ArrayList<FriendInfo>();
        Vector<FriendInfo> friendInfos = id_friendInfos.get(playerId);
        if (friendInfos != null && 0 != friendInfos.size())
        {
            for (FriendInfo friendInfo : friendInfos)
            {
                result.add(friendInfo.copy());
            }
            return result;
        }

        return result;
    }

    public List<Integer> getFriendIds(int playerId)
    {
        List<FriendInfo> friendInfos = getFriendInfos(playerId);
        List<Integer> friendIds = new ArrayList<Integer>();
        if (friendInfos == null || 0 == friendInfos.size())
        {
            return friendIds;
        }
        for (FriendInfo friendInfo : friendInfos)
        {
            friendIds.add(friendInfo.getPlayerId());
        }
        return friendIds;
    }

    /**
     * Scans the copied list, so the returned object is a copy and setting its fields does not
     * change the stored friendship. Returns null when friendId is not a friend.
     */
    public FriendInfo getFriendInfoByFriendId(int playerId, int friendId)
    {
        List<FriendInfo> friendInfos = getFriendInfos(playerId);
        if (friendInfos != null && friendInfos.size() > 0)
        {
            for (FriendInfo friendInfo : friendInfos)
            {
                if (friendInfo.getPlayerId() == friendId)
                {
                    return friendInfo;
                }
            }
        }
        return null;
    }
    
    private static FriendGlobeMgr friendGlobeMgr = new FriendGlobeMgr();
    
    private FriendGlobeMgr()
    {
       
    }

    public static FriendGlobeMgr getInstance()
    {
        return friendGlobeMgr;
    }

    public synchronized boolean init()
    {
        FriendMgr.initFriendData();


        MAX_PLAYERLEVEL = CfgDB.getDefautConfig().get_LevelConfig().get_playerMaxLevel();

        //等级上限
        randomPlayerIds = new Vector<ConcurrentSkipListSet<Integer>>(MAX_PLAYERLEVEL + 1);

        // Index equals level. For example, a max level of 80 gives 81 sets, for levels 0 through
        // 80.
        for (int i = 0; i < MAX_PLAYERLEVEL + 1; i++)
        {
            randomPlayerIds.add(new ConcurrentSkipListSet<Integer>());
        }

        // Null nodes are skipped. Each loaded player goes into the set for the level they have
        // now.
        for (Map.Entry<Integer, PlayerNode> kv : ServerDataGS.playerManager.getPlayerNodes().entrySet())
        {
            PlayerNode playerNode = kv.getValue();
            if (playerNode != null)
            {
                addRanddomPlayerId(playerNode.getGamePlayer().getLevel(), playerNode.getPlayerId());
            }
        }

        return true;
    }
}
