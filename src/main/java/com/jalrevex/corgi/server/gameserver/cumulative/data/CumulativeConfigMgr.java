/*
 * Loads the cumulative recharge and consume activity settings into a process-wide singleton.
 * Settings arrive as XML, either from the configured file through init or as text through
 * reloadFromMemory. In both cases this object is passed to xmlConfig as the IXmlLoader, whose
 * reload(Element) parses each Activity element, files it by ActivityType into the purchase or cost
 * list and records its id. createXml turns database rows into an element with the same element and
 * attribute names that reload(Element) reads. CumulativeMgr reads the two lists to pay rewards,
 * and CumulativeData uses isContainActivity to keep only the reward ids of configured activities.
 */
package com.jalrevex.corgi.server.gameserver.cumulative.data;

import com.jalrevex.corgi.gameconfiguration.AppPath;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.gameserver.exchangeCode.data.ConfigInfo;
import com.jalrevex.corgi.server.gameserver.exchangeCode.data.ExchangeCodeConfigManager;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.xml.IXmlLoader;
import com.jalrevex.gamedata.xml.xmlConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CumulativeConfigMgr implements IXmlLoader
{
    /**
     * Activities whose ActivityType is 1 (RECHARGE_TYPE); each reload replaces the list as a
     * whole.
     */
    private List<Activity> purchaseActivities = new ArrayList<Activity>();
    /**
     * Activities whose ActivityType is 2 (CONSUME_TYPE).
     */
    private List<Activity> costActivities = new ArrayList<Activity>();

    /**
     * Ids of the activities kept in either list; elements with any other type or with id 0 are not
     * in it.
     */
    private Set<Integer> ids = new HashSet<>();
    
    /**
     * Created eagerly at class load, so getInstance never returns null; the collections stay empty
     * until a load fills them.
     */
    private static CumulativeConfigMgr instance = new CumulativeConfigMgr();

    /**
     * Values of the ActivityType attribute; CumulativeData.getTotalMonty and CumulativeMgr also
     * use them to choose between the purchase and cost histories.
     */
    public static final int RECHARGE_TYPE = 1;
    public static final int CONSUME_TYPE = 2;

    private static Logger logger = LoggerFactory.getLogger(CumulativeConfigMgr.class);
    
    private CumulativeConfigMgr()
    {

    }

    public static CumulativeConfigMgr getInstance()
    {
        return instance;
    }

    public boolean init()
    {
        return reload();
    }

    private boolean reload()
    {
        // Failure is reported only through the return value, which init passes straight up.
        if (false == xmlConfig.load(AppPath.file_CumulativeConfig, this))
            return false;
        return true;
    }

    @Override
    public boolean reload(Element root)
    {
        // Only direct Activity children of the root are read. New collections are filled here and
        // assigned to the fields at the end, so a reload never appends to lists already handed out
        // by the getters.
        List<Element> xml_activities = root.elements("Activity");
        List<Activity > rechargeActivities = new ArrayList<Activity>();
        List<Activity > consumeActivities = new ArrayList<Activity>();
        Set<Integer> ids = new HashSet<>();
        for (Element activityElement : xml_activities)
        {
            Activity activity = new Activity();
            HashMap<String, String> kv = xmlConfig.getAttribute(activityElement);
            
            // The 0 fallback doubles as the skip marker: an element whose ActivityId is absent or
            // parses to 0 is dropped before anything else is read.
            int activityId = xmlConfig.parseInt(kv.get("ActivityId"), 0);
            if (activityId == 0) continue;
            activity.setActivityId(activityId);
            
            // The fallback "-1" goes through ConfigInfo.parseConfig, and CumulativeMgr treats an
            // area set containing -1 as matching every area.
            activity.setAreaLimit(xmlConfig.parseStr(kv.get("AreaLimit"), "-1"));
            // Times are parsed in the configured time zone with 0 as the fallback. A CloseTime of
            // 0 makes CumulativeMgr's send window end two days after the epoch, so such an
            // activity is never paid, while an OpenTime of 0 opens it from the start.
            activity.setOpenTime(xmlConfig.parseDatetime(kv.get("OpenTime"), TimeZoneData.getTimeZone(), 0L));
            activity.setCloseTime(xmlConfig.parseDatetime(kv.get("CloseTime"), TimeZoneData.getTimeZone(), 0L));
            // This threshold is compared with >= against a player's summed amount. With 0, every
            // player record in CumulativeMgr qualifies, even one with no entries in the window.
            activity.setActiveMoney(xmlConfig.parseInt(kv.get("ActiveMoney"), 0));
            activity.setMailBody(xmlConfig.parseStr(kv.get("MailBody"), ""));
            activity.setLog(xmlConfig.parseBool(kv.get("Log"), false));
            // All Reward children merge into one Reward per activity; Id is read as hexadecimal
            // and Count as decimal.
            Reward reward = new Reward();
            for (Element xml_reward : activityElement.elements("Reward"))
            {
                HashMap<String, String> k_v = xmlConfig.getAttribute(xml_reward);
                reward.megerReward(ExchangeCodeConfigManager.getRewardFromXml(xmlConfig.parseHexInt(k_v.get("Id"), 0), xmlConfig.parseInt(k_v.get("Count"), 0)));
            }
            activity.setReward(reward);
            
            // A type other than 1 or 2, including a missing one, throws away the fully parsed
            // activity and leaves its id out of ids.
            int activityType = xmlConfig.parseInt(kv.get("ActivityType"), 0);
            if (activityType == RECHARGE_TYPE)
            {
                rechargeActivities.add(activity);
                ids.add(activity.getActivityId());
            }
            else if (activityType == CONSUME_TYPE)
            {
                consumeActivities.add(activity);
                ids.add(activity.getActivityId());
            }
        }
        purchaseActivities = rechargeActivities;
        costActivities = consumeActivities;
        this.ids = ids;
        
        return true;
    }

    @Override
    public boolean reloadFromMemory(String path, String content)
    {
        // The path argument is ignored; content is parsed as XML text with this object as the
        // loader.
        return xmlConfig.loadFromMemory(content, this);
    }

    /**
     * A null row set yields an empty root. Each row adds one Activity element, and Log is written
     * as "True" only when the column holds 1.
     */
    public Element createXml(CachedRowSet rs) throws SQLException
    {
        Element root = DocumentHelper.createElement("CumulativeConfig");
        if (rs != null)
        {
            while (rs.next())
            {
                Element activetyElement = root.addElement("Activity");
                activetyElement.addAttribute("ActivityId", rs.getString("activity_id"));
                activetyElement.addAttribute("ActivityType", rs.getString("activity_type"));
                activetyElement.addAttribute("AreaLimit", rs.getString("area_limit"));
                activetyElement.addAttribute("OpenTime", rs.getString("open_time"));
                activetyElement.addAttribute("CloseTime", rs.getString("close_time"));
                activetyElement.addAttribute("ActiveMoney", rs.getString("active_money"));
                activetyElement.addAttribute("MailBody", rs.getString("mail_body"));
                activetyElement.addAttribute("Log", rs.getInt("log") == 1 ? "True" : "False");
                JSONArray jsonRewards = null;
                try
                {
                    // If the rewards column is not a JSON array, the error is logged and this
                    // row's reward loop is skipped. The Activity element added above stays in the
                    // tree, so that activity later loads with an empty Reward.
                    jsonRewards = JSONArray.fromObject(rs.getString("rewards"));
                }
                catch (Exception e)
                {
                    logger.error("load exchangecode config error. {}", ExceptionUtils.getStackTrace(e));
                    continue;
                }

                for (int i = 0; i < jsonRewards.size(); i++)
                {
                    JSONObject jsonReward = jsonRewards.getJSONObject(i);

                    Element reward = activetyElement.addElement("Reward");
                    // rewardId is copied as a string and later read back by parseHexInt, so it
                    // must be stored in hexadecimal form.
                    reward.addAttribute("Id", jsonReward.getString("rewardId"));
                    reward.addAttribute("Count", jsonReward.getString("count"));
                }
            }
        }
        return root;
    }

    /**
     * Settings for one activity; reload(Element) fills every field through the setters below.
     */
    public static class Activity
    {
        private int activityId;// 活动id
        /**
         * Starts empty, and an empty set matches no area in CumulativeMgr.
         */
        private Set<Integer> areaLimit = new HashSet<>();// 区域限制
        private long openTime;// 开启时间
        private long closeTime;// 结束时间
        private int activeMoney;// 激活限制
        private String mailBody;
        private Reward reward;// 奖励
        private boolean log;// 是否记录log


        public int getActivityId()
        {
            return activityId;
        }

        public void setActivityId(int activityId)
        {
            this.activityId = activityId;
        }

        public Set<Integer> getAreaLimit()
        {
            return areaLimit;
        }

        public void setAreaLimit(Set<Integer> areaLimit)
        {
            this.areaLimit = areaLimit;
        }

        /**
         * Overload used by reload(Element); it replaces any set held before.
         */
        public void setAreaLimit(String limitString)
        {
            this.areaLimit = ConfigInfo.parseConfig(limitString);
        }

        public long getOpenTime()
        {
            return openTime;
        }

        public void setOpenTime(long openTime)
        {
            this.openTime = openTime;
        }

        public long getCloseTime()
        {
            return closeTime;
        }

        public void setCloseTime(long closeTime)
        {
            this.closeTime = closeTime;
        }

        public int getActiveMoney()
        {
            return activeMoney;
        }

        public void setActiveMoney(int activeMoney)
        {
            this.activeMoney = activeMoney;
        }

        public String getMailBody()
        {
            return mailBody;
        }

        public void setMailBody(String mailBody)
        {
            this.mailBody = mailBody;
        }

        public Reward getReward()
        {
            return reward;
        }

        public void setReward(Reward reward)
        {
            this.reward = reward;
        }

        public boolean isLog()
        {
            return log;
        }

        public void setLog(boolean log)
        {
            this.log = log;
        }

    }

    /**
     * Checks only the ids from the most recent reload, so before any load it returns false for
     * every id.
     */
    public boolean isContainActivity(int activityId)
    {
        return ids.contains(activityId);
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public List<Activity> getPurchaseActivities()
    {
        return purchaseActivities;
    }

    /**
     * Replaces the list without touching ids, so isContainActivity still reflects the last reload.
     */
    public void setPurchaseActivities(List<Activity> purchaseActivities)
    {
        this.purchaseActivities = purchaseActivities;
    }

    public List<Activity> getCostActivities()
    {
        return costActivities;
    }

    public void setCostActivities(List<Activity> costActivities)
    {
        this.costActivities = costActivities;
    }
  
}
