/*
 * Exposes the mystery-shop activity schedule through static helpers that forward to a manager held
 * by one eagerly created shared instance. The manager must be injected with
 * setActivityHandleMystryerManager before any static helper is called, because the field starts
 * null and every helper dereferences it. The current-index helpers read the system clock, while
 * the refresh helpers use the time the caller passes in.
 */
package com.jalrevex.corgi.server.gameserver.mysteryer.util;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.gameserver.mysteryer.ActivityHandleMystryerManager;
import com.jalrevex.gamedata.player.PlayerNode;

public class MysteryerActivityUtil {
    private static MysteryerActivityUtil mysteryerActivityUtil = new MysteryerActivityUtil();

    private MysteryerActivityUtil(){}

    public synchronized static MysteryerActivityUtil getInstance(){
        return mysteryerActivityUtil;
    }

    /**
     * Shared by all static helpers through the single instance; the setter replaces it outright.
     */
    private ActivityHandleMystryerManager activityHandleMystryerManager = null;

    public void setActivityHandleMystryerManager(ActivityHandleMystryerManager activityHandleMystryerManager){
        this.activityHandleMystryerManager = activityHandleMystryerManager;
    }

    public static int getActivityNum(ConfigDatabase configDatabase) {
        int result = MysteryerActivityUtil.getInstance().activityHandleMystryerManager.getActivityCurrentIndex(System.currentTimeMillis(), configDatabase);
        return result;
    }

    public static int getLastActivityNum(ConfigDatabase configDatabase) {
        int result = MysteryerActivityUtil.getInstance().activityHandleMystryerManager.getLastActivityNum(System.currentTimeMillis(), configDatabase);
        return result;
    }

    public static long getNextRefreshTime(long time, ConfigDatabase configDatabase){
        return MysteryerActivityUtil.getInstance().activityHandleMystryerManager.getNextResetTime(time, configDatabase);
    }

    public static int getNextRefreshIndex(long time, ConfigDatabase configDatabase){
        return MysteryerActivityUtil.getInstance().activityHandleMystryerManager.getNextResetIndex(time, configDatabase);
    }

    public static boolean isActivityOpen(ConfigDatabase configDatabase) {
        // An index of 0 means no activity is running; any other value, such as 3, counts as open.
        boolean result = MysteryerActivityUtil.getActivityNum(configDatabase) != 0;
        return result;
    }

    /**
     * 判断记录的活动数据是否发生改变
     */
    public static boolean isActivityChange(PlayerNode playerNode, ConfigDatabase configDatabase) {
        int activityNum = playerNode.getPlayerInfo().getMysteryerData().getActivityNum();
        // The result is true whenever the index saved on the player differs from the live one. For
        // example, saved 2 against a current 3 is a change, and so is saved 2 against 0 after the
        // activity has ended.
        if (activityNum != MysteryerActivityUtil.getActivityNum(configDatabase))
        {
            return true;
        }

        return false;
    }

}
