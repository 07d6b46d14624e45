/*
 * One side of a friendship: the friend's player id and the time the friendship was made.
 * toProtocolBuf combines these with the friend's player record to build the client message. It
 * returns null when that player is not in memory.
 */
package com.jalrevex.corgi.server.gameserver.friend.data;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.player.GamePlayer;
import com.jalrevex.gamedata.player.PlayerNode;

public class FriendInfo
{
    private int playerId;
    /**
     * Whatever the creator passed in. When RowFriend loads it, the value comes from
     * UNIX_TIMESTAMP, so it is in seconds.
     */
    private long time;

    public FriendInfo copy()
    {
        return new FriendInfo(playerId, time);
    }

    public CommonProtocols.FriendInfo toProtocolBuf()
    {
        // Looks the player up only among players in memory. Name, level, VIP level and login time
        // come from that record, and the online flag comes from the player manager.
        PlayerNode playerNode = ServerDataGS.playerManager.getMemoryPlayerNode(playerId);
        if (playerNode == null || playerNode.getGamePlayer() == null)
        {
            return null;
        }
        
        GamePlayer gamePlayer = playerNode.getGamePlayer();
        CommonProtocols.FriendInfo.Builder builder = CommonProtocols.FriendInfo.newBuilder();
        builder.setPlayerId(playerId);
        builder.setName(gamePlayer.getFixName());
        builder.setLevel(gamePlayer.getLevel());
        builder.setVipLevel(gamePlayer.getVipLevel());
        builder.setLastLoginTime(gamePlayer.getLoginTime());
        builder.setIsOnLine(ServerDataGS.playerManager.isOnline(playerId));
        // 好友状态固定为3
        builder.setStatus(3);
        builder.setMakeFriendTime(time);

        return builder.build();
    }

    public FriendInfo()
    {

    }
    public FriendInfo(int playerId, long time)
    {
        this.playerId = playerId;
        this.time = time;
    }

    public int getPlayerId()
    {
        return playerId;
    }

    public void setPlayerId(int playerId)
    {
        this.playerId = playerId;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }


}
