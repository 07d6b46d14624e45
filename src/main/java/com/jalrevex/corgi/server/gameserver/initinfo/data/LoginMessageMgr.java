/*
 * Records player login and logout times and updates guild activity. A login writes the time to the
 * in-memory client login message, to the game player and to PlayerDB, then adds the player to
 * their guild's active list. The guild activity update comes in three forms: one that looks up the
 * guild by player id, one that takes a guild, and one that does the same work without taking the
 * guild lock. The locked forms hold the guild lock around both the in-memory list change and the
 * GuildDB write.
 */
package com.jalrevex.corgi.server.gameserver.initinfo.data;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.db.GuildDB;
import com.jalrevex.gamedata.player.PlayerDB;
import com.jalrevex.gamedata.player.PlayerNode;

public class LoginMessageMgr
{
    /**
     * The same timestamp is written to two in-memory places and to the database, so all three
     * agree; the guild update then uses the current system time rather than this value.
     */
    public static void updatePlayerLoginTime(PlayerNode playerNode, long now)
    {
        playerNode.getPlayerInfo().getClientLoginMessage().setLoginTime(now);
        
        playerNode.getGamePlayer().setLoginTime(now);
        
        PlayerDB.updateLastLoginTime(playerNode.getPlayerId(), now);
        
        // 更新工会活跃数据数据
        updateGuildActiveData(playerNode.getPlayerId());
        
    }

    /**
     * Unlike login, logout does not touch guild activity or the client login message.
     */
    public static void updatePlayerLogoutTime(PlayerNode playerNode, long now)
    {
        playerNode.getGamePlayer().setLastLogoutTime(now);
        PlayerDB.updateLastLogoutTime(playerNode.getPlayerId(), now);
    }
    
    /**
     *  更新工会活跃数据数据
     *  上锁
     * @param playerId
     */
    public static void updateGuildActiveData(int playerId)
    {
        // A player with no guild is skipped without error.
        Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
        if (guild != null)
        {
            // Holding the lock across both the list change and the database write keeps the stored
            // list the same as the one in memory.
            guild.lock();
            try
            {
                guild.getGuildActiveList().addPlayerId(System.currentTimeMillis(), TimeZoneData.getTimeZone(), playerId);
                GuildDB.updateGuildActiveList(guild);
            }
            finally
            {
                guild.unlock();
            }
        }
        
    }
    
    /**
     *  更新工会活跃数据数据
     *  上锁
     * @param guild
     * @param playerId
     */
    public static void updateGuildActiveData(Guild guild, int playerId)
    {
        // A null guild is skipped, matching the lookup version above.
        if (guild != null)
        {
            guild.lock();
            try
            {
                guild.getGuildActiveList().addPlayerId(System.currentTimeMillis(), TimeZoneData.getTimeZone(), playerId);
                GuildDB.updateGuildActiveList(guild);
            }
            finally
            {
                guild.unlock();
            }
        }
    }
    
    /**
     *  更新工会活跃数据数据
     *  不上锁
     * @param guild
     * @param playerId
     */
    public static void updateGuildActiveDataUnsafe(Guild guild, int playerId)
    {
        // Does the same work without taking the guild lock and without a null check, so a null
        // guild throws NullPointerException.
        guild.getGuildActiveList().addPlayerId(System.currentTimeMillis(), TimeZoneData.getTimeZone(), playerId);
        GuildDB.updateGuildActiveList(guild);
    }
}
