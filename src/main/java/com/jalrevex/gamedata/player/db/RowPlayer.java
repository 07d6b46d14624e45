/*
 * Converts between one row of the player table and the in-memory player objects: a PlayerNode
 * holding a GamePlayer and usually a PlayerInfo. Every method takes a connection, a statement
 * array, a row-set array and an index into both. It prepares its SQL into vps[queryIndex], runs it
 * through DBEasy and, for queries, stores the CachedRowSet in vrs[queryIndex] after closing
 * whatever that slot held. insertPrivate writes a new row and insertChannelId changes one column.
 * The select methods rebuild players at different depths, from the full login load to a paged scan
 * of all players that also fills ServerDataGS.udids.
 */
package com.jalrevex.gamedata.player.db;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.StartServerRewardConfig;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.arena.data.ArenaPlayerData;
import com.jalrevex.corgi.server.gameserver.dungeon.data.DungeonData;
import com.jalrevex.corgi.server.gameserver.fivestarevaluatereward.data.EvaluateData;
import com.jalrevex.corgi.server.gameserver.initinfo.data.ClientLoginMessage;
import com.jalrevex.corgi.server.gameserver.levelreward.data.LevelRewardMgr;
import com.jalrevex.corgi.server.gameserver.levelupreward.data.LevelUpRewardData;
import com.jalrevex.corgi.server.gameserver.notice.data.NoticeData;
import com.jalrevex.corgi.server.gameserver.qininfo.data.struct.QinInfoAnswerCount;
import com.jalrevex.corgi.server.gameserver.sign.data.SignData;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.Energy;
import com.jalrevex.gamedata.player.GamePlayer;
import com.jalrevex.gamedata.player.PlayerInfo;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.Stamina;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;

import org.perf4j.StopWatch;
import org.perf4j.slf4j.Slf4JStopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state besides the logger. Every method is static and uses only the arrays it is handed,
 * so two calls that share a queryIndex on the same arrays overwrite each other's statement and row
 * set.
 */
public class RowPlayer
{
    private static final Logger logger = LoggerFactory.getLogger(RowPlayer.class);
    /**
     * Inserts a new player row from the node's current GamePlayer and PlayerInfo values and
     * returns whatever DBEasy.doPrivateUpdate reports. vrs is not used; udid_from_account is bound
     * last, as the 22nd parameter.
     */
    public static boolean insertPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, String udid_from_account) throws SQLException
    {

        // Read before the SQL is built because this value, like create_time, is formatted into the
        // SQL text rather than bound as a parameter.
        long loginDayCountTime = playerNode.getPlayerInfo().getStartServerRewardData().getLoginDayCountTime();
        // create_time is the current moment rendered as a string in the configured time zone.
        // selectPrivate parses it back with convertTimeStringWithTimezoneToLong in the same zone,
        // so the two conversions must agree on the format.
        String createTimeStr = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), System.currentTimeMillis(), 1);
        
        GamePlayer gamePlayer = playerNode.getGamePlayer();
        PlayerInfo playerInfo = playerNode.getPlayerInfo();
        
        // @formatter:off
        String sql = String.format("insert into player (" 
                + "player_id,"
                + "player_level,"
                + "player_experience,"
                + "game_money,"
                + "iron,"
                + "spirit,"
                + "medals,"
                + "wine_soul,"
                + "zentia,"
                + "three_token,"
                + "trial_stamp,"
                + "badge,"
                + "soul_count,"
                + "stamina,"
                + "last_interval_time,"
                + "qin_info_answer_count,"
                + "qin_info_answer_count_recover_time,"
                + "channel_id,"
                + "flag,"
                + "energy,"
                + " energy_last_interval_time,"
                + "create_time,"
                + "login_day_count_time ,"
                + "udid_from_account"
                + ")VALUES (" 
                + "?," 
                + "?," 
                + "?," 
                + "?,"
                + "?,"
                + "?,"
                + "?,"
                + "?,"
                + "?,"
                + "?,"
                + "?," 
                + "?," 
                + "?,"
                + "?,"
                + "?,"
                + "?," 
                + "?,"
                + "?,"
                + "?,"
                + "?,"
                + "?,"
                + "'%s',"
                + "%d,?"
                + ")", createTimeStr,loginDayCountTime);
        // @formatter:on
        vps[queryIndex] = con.prepareStatement(sql);
        // The 24 columns take 21 bound placeholders, then create_time as a quoted literal and
        // login_day_count_time as a number inserted by String.format, then one final placeholder.
        // The array below therefore holds 22 values whose order must mirror the column list; for
        // example, the tenth value, getToken(), lands in three_token.
        boolean ret = DBEasy.doPrivateUpdate(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId(),
                gamePlayer.getLevel(),
                gamePlayer.getExperience(),
                gamePlayer.getGameMoney(),
                gamePlayer.getIron(),
                gamePlayer.getSpirit(),
                gamePlayer.getMedals(),
                gamePlayer.getWineSoul(),
                gamePlayer.getZentia(),
                gamePlayer.getToken(),
                gamePlayer.getTrialStamp(),
                gamePlayer.getBadge(),
                gamePlayer.getSoul(),
                gamePlayer.getStamina().getStamina(),
                gamePlayer.getStamina().getLastIntervalTime(),
                playerInfo.getQinInfoAnswerCount().getAnswerCount(),
                playerInfo.getQinInfoAnswerCount().getAnswerCountRecoverTime(),
                gamePlayer.getChannelId(),
                playerInfo.getFlag(),
                gamePlayer.getEnergy().getEnergy(),
                gamePlayer.getEnergy().getEnergyLastIntervalTime(),
                udid_from_account});
        return ret;
    }

    /**
     * Sets channel_id on an existing row. Both ints are formatted straight into the SQL, so
     * nothing is bound and null is passed as the parameter list. If playerId has no row, no row
     * matches and nothing changes.
     */
    public static boolean insertChannelId(int queryIndex,Connection con, PreparedStatement[] vps, CachedRowSet[] vrs,int playerId,int channelId) throws SQLException
    {
        String sql = String.format("update player set channel_id = %d where player_id= %d ",channelId,playerId);
        vps[queryIndex] = con.prepareStatement(sql);
        boolean ret = DBEasy.doPrivateUpdate(vps[queryIndex], sql, null);
        return ret;
    }
    
    /**
     * Returns how many rows carry this player_id. count(*) yields a single result row, so LIMIT 1
     * does not cap the count itself.
     */
    public static int selectPrivateCount(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs,int playerId) throws SQLException
    {
        String sql = "select count(*) from player where player_id=? LIMIT 1";
        vps[queryIndex] = con.prepareStatement(sql);
        // Releases the row set left in this slot by an earlier call before the new query's result
        // replaces it; every select method below does the same.
        DBEasy.closeRowSet(vrs, queryIndex);
        vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerId });

        if (vrs[queryIndex] != null)
        {
            CachedRowSet rs = vrs[queryIndex];
            if (rs.next())
            {
                int count = rs.getInt(1);
                return count;
            }
        }

        // Reached only when DBEasy returned no row set or the set had no row. -1 stays distinct
        // from a real count of 0, so callers can tell a failed query from an absent player.
        return -1;
    }
    
    /**
     * Full load of a player: builds a fresh PlayerNode with a linked GamePlayer and PlayerInfo,
     * fills them from nearly every column of the row and returns the node. Returns null when the
     * row is absent or no row set comes back. Login-time fields are set to the moment of this call
     * rather than read from the row.
     */
    public static PlayerNode selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs,int playerId,ConfigDatabase cd) throws SQLException
    {
        String sql = "select * from player where player_id=? LIMIT 1";
        
        vps[queryIndex] = con.prepareStatement(sql);
        DBEasy.closeRowSet(vrs, queryIndex);
        vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] {playerId});

        if (vrs[queryIndex] != null)
        {
          // The perf4j timer is created only when a row set exists, and it is stopped on both the
          // found and the not-found path below.
          StopWatch loadPlayer1 = new Slf4JStopWatch("loadPlayer1");  
            CachedRowSet rs = vrs[queryIndex];
            if (rs.next())
            {
                PlayerNode playerNode = new PlayerNode(playerId);
                GamePlayer gamePlayer = new GamePlayer(playerNode,cd);
                PlayerInfo playerInfo = new PlayerInfo(playerNode,cd);
                // Both objects are linked to the node before the fields are filled. The getX()
                // chains below (purchase, world chat, dungeon, reward and tutorial data) fill
                // objects PlayerInfo already holds rather than replacing them.
                playerNode.setPlayerInfo(playerInfo);
                playerNode.setGamePlayer(gamePlayer);
                
                playerNode.getPlayerInfo().setFlag(rs.getInt("flag"));
                // Replaces the id given to the constructor with the stored one; both are equal
                // because the query filters on player_id.
                playerNode.setPlayerId(rs.getInt("player_id"));
                gamePlayer.setLevel(rs.getInt("player_level"));
                gamePlayer.setExperience(rs.getInt("player_experience"));
                gamePlayer.setGameMoney(rs.getInt("game_money"));
                gamePlayer.setToken(rs.getInt("three_token"));
                gamePlayer.setSoul(rs.getInt("soul_count"));
                gamePlayer.setSpirit(rs.getInt("spirit"));
                gamePlayer.setIron(rs.getInt("iron"));
                gamePlayer.setBadge(rs.getInt("badge"));
                gamePlayer.setChannelId(rs.getInt("channel_id"));
                gamePlayer.setTrialStamp(rs.getInt("trial_stamp"));
                gamePlayer.setMedals(rs.getInt("medals"));
                gamePlayer.setWineSoul(rs.getInt("wine_soul"));
                gamePlayer.setZentia(rs.getInt("zentia"));
                gamePlayer.setLastLogoutTime(rs.getLong("last_logout_time"));
                
                // One timestamp is shared by the GamePlayer login time, the ClientLoginMessage and
                // the Energy constructor, so they match exactly. Stamina and QinInfoAnswerCount
                // read the clock again instead.
                long now = System.currentTimeMillis();
                gamePlayer.setLoginTime(now);
                
                ClientLoginMessage clientLoginMessage = new ClientLoginMessage();
                clientLoginMessage.setLoginTime(now);
                
                // create_time was written by insertPrivate as a zone-formatted string, so it is
                // turned back into epoch milliseconds using the same time zone.
                long createTime = ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), rs.getString("create_time"));
                clientLoginMessage.setCreateTime(createTime);
                playerInfo.setClientLoginMessage(clientLoginMessage);
                
                ArenaPlayerData arenaPlayerData = new ArenaPlayerData();
                arenaPlayerData.setGradePoint(rs.getLong("grade_point"));
                arenaPlayerData.setChallengePoint(rs.getInt("challenge_point"));
                arenaPlayerData.setLastUpdateGradePointTime(rs.getLong("last_update_grade_point_time"));
                arenaPlayerData.setResetChallengePointTime(rs.getLong("reset_challenge_point_time"));
                arenaPlayerData.setArenaRewardTimes(rs.getInt("arena_reward_times"));
                arenaPlayerData.setArenaRewardDate(rs.getLong("arena_reward_date"));
                gamePlayer.setArenaPlayerData(arenaPlayerData);
                
                playerInfo.getPurchaseData().setRemainingCostRMB(rs.getInt("remaining_cost_RMB"));
                playerInfo.getPurchaseData().setAllCostRMB(rs.getInt("all_cost_RMB"));
                
                // The constructor's zero stamina and current time are immediately overwritten by
                // the stored stamina, interval time and purchase counters.
                Stamina stamina = new Stamina(0, System.currentTimeMillis());
                stamina.setStamina(rs.getInt("stamina"));
                stamina.setLastIntervalTime(rs.getLong("last_interval_time"));
                stamina.setBuyStaminaCount(rs.getInt("buy_stamina_count"));
                stamina.setBuyStaminaCountLastResetTime(rs.getLong("buy_stamina_count_last_reset_time"));
                gamePlayer.setStamina(stamina);
								
                // Same pattern as Stamina: constructor defaults are replaced by the four stored
                // energy columns.
                Energy energy = new Energy(0, now);
                energy.setEnergy(rs.getInt("energy"));
                energy.setEnergyLastIntervalTime(rs.getLong("energy_last_interval_time"));
                energy.setBuyEnergyCount(rs.getInt("buy_energy_count"));
                energy.setBuyEnergyCountLastResetTime(rs.getLong("buy_energy_count_last_reset_time"));
                gamePlayer.setEnergy(energy);

                EvaluateData evaluateData = new EvaluateData();
                evaluateData.setHasEvaluate(rs.getBoolean("has_evaluate"));
                evaluateData.setCancelEvaluateLevel(rs.getInt("cancel_evaluate_level"));
                playerInfo.setEvaluateData(evaluateData);

                // The initial count of 0 and the recover time are replaced by the stored answer
                // count and recover time.
                QinInfoAnswerCount qinInfoAnswerCount = new QinInfoAnswerCount(0, System.currentTimeMillis());
                qinInfoAnswerCount.setAnswerCount(rs.getInt("qin_info_answer_count"));
                qinInfoAnswerCount.setAnswerCountRecoverTime(rs.getLong("qin_info_answer_count_recover_time"));
                playerInfo.setQinInfoAnswerCount(qinInfoAnswerCount);
                
                // A NULL last_chat_time leaves the reset time at 0 instead of handing null to the
                // time parser; a present value is parsed in the configured zone.
                long lastResetChatTime = 0;
            		if(rs.getString("last_chat_time") != null)
            		{
            			lastResetChatTime = ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), rs.getString("last_chat_time"));	
            		}
            		
            		playerInfo.getWorldChat().setWorldChatCount((rs.getInt("current_chat_count")));
            		playerInfo.getWorldChat().setLastResetChatTime(lastResetChatTime);
                
                playerInfo.getChatData().setUnreadPrivateMsgCount(rs.getInt("unread_msg_count"));
                
                // NoticeData is built directly from the stored notice id and show count.
                NoticeData noticeData = new NoticeData(rs.getInt("notice_id"), rs.getInt("notice_show_count"));
                playerInfo.setNoticeData(noticeData);
                
                SignData signData = new SignData();
                signData.setFreeSignCount(rs.getInt("free_sign_count"));
                signData.setRemedySignCount(rs.getInt("remedy_sign_count"));
                signData.setServerTime(rs.getInt("server_time"));
                signData.setSignCount(rs.getInt("sign_count"));
                signData.setSignDetails(rs.getInt("sign_details"));
                playerInfo.setSignData(signData);
                
                // Dungeon progress is written into the object PlayerInfo already holds, not into a
                // new one.
                DungeonData dungeonData = playerInfo.getDungeonData();
                dungeonData.setLastZoneId(rs.getInt("last_zone_id"));
                dungeonData.setLastDungeonId(rs.getInt("last_dungeon_id"));
                dungeonData.setLastSecretZoneId(rs.getInt("last_secret_zone_id"));
                dungeonData.setLastSecretDungeonId(rs.getInt("last_secret_dungeon_id"));
                dungeonData.setLastPositionId(rs.getInt("last_position_id"));
                
                // The login-day counter and its timestamp are restored here; insertPrivate writes
                // the timestamp into the row as well.
                playerInfo.getStartServerRewardData().setDayCount(rs.getInt("login_day_count"));
                playerInfo.getStartServerRewardData().setLoginDayCountTime(rs.getLong("login_day_count_time"));
                
                // 等级奖励
                LevelUpRewardData levelUpRewardData = new LevelUpRewardData();
                levelUpRewardData.setCurrentPickedLevel(rs.getInt("current_picked_level"));
                playerInfo.setLevelUpRewardData(levelUpRewardData);
                
                // 等级礼包
                LevelRewardMgr.setLevelRewardSets(ServerUtil.convertDecsToIntList(rs.getString("level_reward")), playerNode);
                
                //图鉴正常卡牌
                String cardIdsString = rs.getString("card_ids");
                // card_ids is decoded with convertHexsToIntList, a different converter from the
                // convertDecsToIntList call used for level_reward just above.
                playerInfo.getIllustrationData().setCardIds(ServerUtil.convertHexsToIntList(cardIdsString));
				// The stored last_get_time goes into the fixed-time activity data.
				long lastGetTime = rs.getLong("last_get_time");
				playerInfo.getPlayerFixedTimeActivityData().setLastGetTime(lastGetTime);
				
				//千古七兵器塔
				playerInfo.getMelaleucaFloorData().setGetRewardWeek(rs.getInt("mf_get_reward_week"));
				// The tower data gets both the week of the last reward claim and the highest layer
				// passed.
				playerInfo.getMelaleucaFloorData().setMaxPassLayer(rs.getInt("mf_max_pass_layer"));
                
                //武魂
                playerInfo.getPositionData().setMasterPositionId(rs.getInt("master_position_id"));
                
                //新手引导ids
                String tutorial_Ids = rs.getString("tutorial_ids");
                // A NULL or empty column leaves the tutorial list as PlayerInfo created it.
                // Otherwise the comma-separated ids are parsed in order and repeats are dropped,
                // keeping the first occurrence: "3,5,3,7" becomes [3, 5, 7]. Unlike the reward ids
                // below, a parse failure here is not caught.
                if(tutorial_Ids != null && !tutorial_Ids.equals(""))
                {
                  //删除重复的元素
                    String[] tutorialIds = tutorial_Ids.split(",");
                    List<Integer> list = new ArrayList<Integer>();
                    Integer tutorialId;
                    for(int j = 0; j < tutorialIds.length; j++)
                    {
                        tutorialId = Integer.parseInt(tutorialIds[j]);
                        if(!list.contains(tutorialId))
                        {
                            list.add(tutorialId);
                        }
                    }
                    playerNode.getPlayerInfo().getTutorialData().setTutorialIds(list);
                }
                
                // already_pick_reward_id holds ids separated by '|'. The bar is escaped in the
                // split pattern because String.split takes a regular expression.
                String startServerRewardIds = rs.getString("already_pick_reward_id");
                if(startServerRewardIds != null && !startServerRewardIds.equals(""))
                {
                    StartServerRewardConfig startServerRewardCfg = cd.get_StartServerRewardConfig();
                    String[] startServerRewardIds_temp = startServerRewardIds.split("\\|");
                    for (int i = 0; i < startServerRewardIds_temp.length; i++) 
                    {
                        // An entry that fails to parse is logged and stays 0, then is looked up
                        // like any other id.
                        int startServerRewardId = 0;
                        try {
                            startServerRewardId = Integer.parseInt(startServerRewardIds_temp[i]);
                        } catch (Exception e) {
                            logger.error("Integer.parseInt() Exception");
                        }
                        // Only ids that StartServerRewardConfig knows are added to the pick ids;
                        // for "2|9" with only id 2 configured, just 2 is added.
                        StartServerRewardConfig.StartServerReward cfg = startServerRewardCfg.GetStartServerRewardByID(startServerRewardId);
                        if(cfg != null)
                        {
                            playerNode.getPlayerInfo().getStartServerRewardData().getPickIds().add(startServerRewardId);
                        }
                    }
                }
                loadPlayer1.stop();
                
                return playerNode;
                
            }
            // Reached when the row set has no row, meaning no player exists with this id.
            loadPlayer1.stop(); 
        }

        return null;
        
    }     
    /**
     * Lighter load of the same row. It fills level, most currencies, last logout time, arena data
     * and master position. Experience, token, badge, channel, trial stamp, stamina, energy, login
     * time and the other PlayerInfo sections keep whatever the constructors set. No timing is
     * recorded, and it returns null when the row is absent.
     */
    public static PlayerNode selectPrivateOfflineCache(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs,int playerId,ConfigDatabase cd) throws SQLException
    {
        String sql = "select * from player where player_id=? LIMIT 1";
        
        vps[queryIndex] = con.prepareStatement(sql);
        DBEasy.closeRowSet(vrs, queryIndex);
        vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] {playerId});

        if (vrs[queryIndex] != null)
        {
            CachedRowSet rs = vrs[queryIndex];
            if (rs.next())
            {
                PlayerNode playerNode = new PlayerNode(playerId);
                GamePlayer gamePlayer = new GamePlayer(playerNode,cd);
                PlayerInfo playerInfo = new PlayerInfo(playerNode,cd);
                playerNode.setPlayerInfo(playerInfo);
                playerNode.setGamePlayer(gamePlayer);
                
                playerNode.setPlayerId(rs.getInt("player_id"));
                gamePlayer.setLevel(rs.getInt("player_level"));
                gamePlayer.setGameMoney(rs.getInt("game_money"));
                gamePlayer.setSoul(rs.getInt("soul_count"));
                gamePlayer.setSpirit(rs.getInt("spirit"));
                gamePlayer.setIron(rs.getInt("iron"));
                gamePlayer.setMedals(rs.getInt("medals"));
                gamePlayer.setWineSoul(rs.getInt("wine_soul"));
                gamePlayer.setZentia(rs.getInt("zentia"));
                gamePlayer.setLastLogoutTime(rs.getLong("last_logout_time"));
                
                ArenaPlayerData arenaPlayerData = new ArenaPlayerData();
                arenaPlayerData.setGradePoint(rs.getLong("grade_point"));
                arenaPlayerData.setChallengePoint(rs.getInt("challenge_point"));
                arenaPlayerData.setLastUpdateGradePointTime(rs.getLong("last_update_grade_point_time"));
                arenaPlayerData.setResetChallengePointTime(rs.getLong("reset_challenge_point_time"));
                arenaPlayerData.setArenaRewardTimes(rs.getInt("arena_reward_times"));
                arenaPlayerData.setArenaRewardDate(rs.getLong("arena_reward_date"));
                gamePlayer.setArenaPlayerData(arenaPlayerData);
                
                playerInfo.getPositionData().setMasterPositionId(rs.getInt("master_position_id"));
                
                return playerNode;
                
            }
        }

        return null;
        
    }     

    /**
     * Loads every player row, page by page, into a map keyed by player id; the log lines label
     * this load RobPlayer. Each node gets only a GamePlayer, and setPlayerInfo is never called.
     * The map is empty if the first page has no rows or DBEasy returns no row set.
     */
    public static ConcurrentHashMap<Integer,PlayerNode> selectPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs,ConfigDatabase cd) throws SQLException
    {
        ConcurrentHashMap<Integer,PlayerNode> hashMapRobPlayer = new ConcurrentHashMap<Integer,PlayerNode>();
        // Running row count across all pages, used only in the two debug log lines.
        long totalNum = 0;
        int startIndex = 0;
        // Page size for the MySQL-style "LIMIT offset,count" clause, so the pages read rows
        // 0-4999, 5000-9999 and so on.
        int wantNum = 5000;
        // The loop ends only on a page with no rows or when no row set comes back; a short page
        // does not end it. With 12000 players the offsets are 0, 5000, 10000 (2000 rows) and 15000
        // (0 rows, break).
        while (true)
        {
            String sql = "select player_id,player_level,player_experience,trial_stamp,game_money,badge,soul_count,spirit,iron,medals,wine_soul,zentia,three_token,udid_from_account,channel_id," +
                    "grade_point,arena_reward_times,challenge_point,last_update_grade_point_time,reset_challenge_point_time," +  
                    "stamina,last_interval_time,buy_stamina_count,buy_stamina_count_last_reset_time," +
                    "last_get_time," + 
                    "arena_reward_date," +
                    "last_login_time, last_logout_time, "+
                    "energy, energy_last_interval_time, buy_energy_count,buy_energy_count_last_reset_time,power "+
                    "from player LIMIT " + startIndex + "," + wantNum;    
            // The SQL is rebuilt for each page because the offset is concatenated into the text,
            // so nothing is bound.
            vps[queryIndex] = con.prepareStatement(sql);
            DBEasy.closeRowSet(vrs, queryIndex);
            vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);

            if (vrs[queryIndex] != null)
            {
                CachedRowSet rs = vrs[queryIndex];
                int curLoadNum = 0;
                ArenaPlayerData arenaPlayerData = null;
                while (rs.next())
                {
                    ++curLoadNum;
                    ++totalNum;

                    int playerId = rs.getInt("player_id");
                    PlayerNode playerNode = new PlayerNode(playerId);
                    GamePlayer gamePlayer = new GamePlayer(playerNode,cd);
                    playerNode.setGamePlayer(gamePlayer);

                    playerNode.setPlayerId(playerId);
                    gamePlayer.setLevel(rs.getInt("player_level"));
                    gamePlayer.setExperience(rs.getInt("player_experience"));
                    gamePlayer.setGameMoney(rs.getInt("game_money"));
                    gamePlayer.setToken(rs.getInt("three_token"));
                    gamePlayer.setSoul(rs.getInt("soul_count"));
                    gamePlayer.setSpirit(rs.getInt("spirit"));
                    gamePlayer.setIron(rs.getInt("iron"));
                    gamePlayer.setBadge(rs.getInt("badge"));
                    
                    String udidFromAccount = rs.getString("udid_from_account");
                    gamePlayer.setChannelId(rs.getInt("channel_id"));
                    gamePlayer.setTrialStamp(rs.getInt("trial_stamp"));
                    gamePlayer.setMedals(rs.getInt("medals"));
                    // Unlike selectPrivate, login time comes from the stored last_login_time
                    // rather than the current clock.
                    gamePlayer.setLoginTime(rs.getLong("last_login_time"));
                    gamePlayer.setLastLogoutTime(rs.getLong("last_logout_time"));
                    gamePlayer.setWineSoul(rs.getInt("wine_soul"));
                    gamePlayer.setZentia(rs.getInt("zentia"));
                    // power is read only by this bulk load; the single-player loads above do not
                    // set it.
                    gamePlayer.setPower(rs.getInt("power"));
                    
                    // Records each udid_from_account in the shared static ServerDataGS.udids. The
                    // contains check skips values already present, so a udid shared by several
                    // player rows is added once.
                    if(!ServerDataGS.udids.contains(udidFromAccount))
                    {
                        ServerDataGS.udids.add(udidFromAccount);
                    }
                    
                    Stamina stamina = new Stamina(0, System.currentTimeMillis());
                    stamina.setStamina(rs.getInt("stamina"));
                    stamina.setLastIntervalTime(rs.getLong("last_interval_time"));
                    stamina.setBuyStaminaCount(rs.getInt("buy_stamina_count"));
                    stamina.setBuyStaminaCountLastResetTime(rs.getLong("buy_stamina_count_last_reset_time"));
                    gamePlayer.setStamina(stamina);
                    
                    Energy energy = new Energy(0, System.currentTimeMillis());
                    energy.setEnergy(rs.getInt("energy"));
                    energy.setEnergyLastIntervalTime(rs.getLong("energy_last_interval_time"));
                    energy.setBuyEnergyCount(rs.getInt("buy_energy_count"));
                    energy.setBuyEnergyCountLastResetTime(rs.getLong("buy_energy_count_last_reset_time"));
                    gamePlayer.setEnergy(energy);
                    
                    arenaPlayerData = new ArenaPlayerData();
                    arenaPlayerData.setGradePoint(rs.getLong("grade_point"));
                    arenaPlayerData.setChallengePoint(rs.getInt("challenge_point"));
                    arenaPlayerData.setLastUpdateGradePointTime(rs.getLong("last_update_grade_point_time"));
                    arenaPlayerData.setResetChallengePointTime(rs.getLong("reset_challenge_point_time"));
                    arenaPlayerData.setArenaRewardTimes(rs.getInt("arena_reward_times"));
                    arenaPlayerData.setArenaRewardDate(rs.getLong("arena_reward_date"));
                    gamePlayer.setArenaPlayerData(arenaPlayerData);
                    // A repeated player_id would replace the earlier node under the same key.
                    hashMapRobPlayer.put(playerNode.getPlayerId(), playerNode);
                }

                logger.debug("===server RobPlayer step=== loading...total={}", totalNum);

                // An empty page means the offset has passed the last row, so loading stops.
                if (curLoadNum == 0)
                {
                    break;
                }

                // Closes this page's statement before the next iteration overwrites
                // vps[queryIndex]; on the exit paths the last statement is left in the slot.
                vps[queryIndex].close();
                startIndex += wantNum;
            }

            else
            {
                // No row set came back, so paging stops with whatever has been loaded so far.
                break;
            }
        }

        logger.debug("===server RobPlayer step=== total={}", totalNum);

        return hashMapRobPlayer;
    }    
    
    /**
     * Minimal load of id, level and flag into a node with a fresh GamePlayer and PlayerInfo; all
     * other fields keep their constructor values. Returns null when the row is absent or no row
     * set comes back.
     */
    public static PlayerNode selectPrivateForTutorialDelete(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs,int playerId,ConfigDatabase cd) throws SQLException
    {
        String sql = "select player_id,player_level, flag from player where player_id=? LIMIT 1";
        
        vps[queryIndex] = con.prepareStatement(sql);
        DBEasy.closeRowSet(vrs, queryIndex);
        vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] {playerId});

        if (vrs[queryIndex] != null)
        {
          StopWatch loadPlayer1 = new Slf4JStopWatch("loadPlayer1");  
            CachedRowSet rs = vrs[queryIndex];
            if (rs.next())
            {
                PlayerNode playerNode = new PlayerNode(playerId);
                GamePlayer gamePlayer = new GamePlayer(playerNode,cd);
                PlayerInfo playerInfo = new PlayerInfo(playerNode,cd);
                playerNode.setPlayerInfo(playerInfo);
                playerNode.setGamePlayer(gamePlayer);
                
                playerNode.setPlayerId(rs.getInt("player_id"));
                // flag is read here, as in the full load, because it lives on PlayerInfo rather
                // than GamePlayer.
                playerNode.getPlayerInfo().setFlag(rs.getInt("flag"));
                gamePlayer.setLevel(rs.getInt("player_level"));
                
                return playerNode;
                
            }
            loadPlayer1.stop(); 
        }

        return null;
        
    }     
}
