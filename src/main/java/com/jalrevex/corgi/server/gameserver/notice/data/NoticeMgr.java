/*
 * Keeps the server-wide notice list and the per-player show cap, loaded from compressed XML in the
 * server configuration and replaced as a whole by reload. A query selects the notices that pass
 * the channel, current area and time checks and attaches them to the init-info response. It then
 * decides whether the client should display them by comparing the player's NoticeData with the
 * newest notice id and the cap. createXml builds the same XML shape from database rows, so its
 * output can feed reload. The list and cap are read and swapped under the instance lock.
 */
package com.jalrevex.corgi.server.gameserver.notice.data;

import ClientServerCommon._UIType;

import com.jalrevex.corgi.gameconfiguration.AppPath;
import com.jalrevex.corgi.gameconfiguration.AreaData;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ZipUtil;
import com.jalrevex.corgi.server.manageserver.ConfigMgr;
import com.jalrevex.gamedata.player.PlayerDB;
import com.jalrevex.gamedata.player.PlayerInfo;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.xml.IXmlLoader;
import com.jalrevex.gamedata.xml.xmlConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.LoggerFactory;

public class NoticeMgr implements IXmlLoader
{
	private ArrayList<Notice> notices = new ArrayList<Notice>();
	private int maxShowNum = 1;

	private static NoticeMgr instance = new NoticeMgr();

	private NoticeMgr()
	{

	}

	public static NoticeMgr getInstance()
	{
		return instance;
	}

	public boolean init()
	{
		try
		{
			// Takes the notice entry from config set 1 and decompresses it before parsing. Any
			// failure along the way is only logged, init still returns true, and the previous list
			// stays in place.
			String xmlString = ConfigMgr.getInstance().getAllServerConfigs().get(1).get(AppPath.file_notice);
			xmlString = ZipUtil.uncompress(xmlString);

			reload(DocumentHelper.parseText(xmlString).getRootElement());
		}
		catch (Exception e)
		{
			LoggerFactory.getLogger(NoticeMgr.class).error("load config Notice from DB error, {}", ExceptionUtils.getStackTrace(e));
		}

		return true;
	}

	@Override
	public boolean reload(Element ned)
	{
		HashMap<String, String> kv = xmlConfig.getAttribute(ned);

		// MaxShowNum falls back to 1 when absent. The new list is built completely before set
		// swaps it in, so readers never see a half-filled list.
		int maxShowNum = xmlConfig.parseInt(((String) kv.get("MaxShowNum")), 1);
		List<Element> xml_notices = ned.elements("Notice");
		ArrayList<Notice> tempConfigs = new ArrayList<Notice>();
		for (Element notice : xml_notices)
		{
			Notice config = loadFromXml(notice);
			if (config != null)
			{
				tempConfigs.add(config);
			}
		}

		set(maxShowNum, tempConfigs);
		return true;
	}

	/**
	 * Swaps both values under the same lock that getEffectiveNotices and getMaxShowNum use, so
	 * readers see them change together.
	 */
	public synchronized void set(int maxShowNum, ArrayList<Notice> notices)
	{
		this.maxShowNum = maxShowNum;
		this.notices = notices;
	}

	public Notice loadFromXml(Element element)
	{
		Notice notice = new Notice();
		HashMap<String, String> kv = xmlConfig.getAttribute(element);

		notice.setId(xmlConfig.parseInt(((String) kv.get("Id")), 0));
		notice.setTitle(xmlConfig.parseStr(((String) kv.get("Title")), ""));
		// Missing limits default to "-1", which parseConfig turns into the no-limit marker.
		// Missing times default to 0, which turns that window off.
		notice.setAreaLimit(xmlConfig.parseStr(((String) kv.get("AreaLimit")), "-1"));
		notice.setChannelLimit(xmlConfig.parseStr(((String) kv.get("ChannelLimit")), "-1"));
		notice.setGotoUI(_UIType.ParseUIType(((String) kv.get("GoToUI")), 0));
		
		notice.setAbsoluteTimeBegin(xmlConfig.parseDatetime(((String) kv.get("AbsoluteTimeBegin")), TimeZoneData.getTimeZone(), 0L));
		notice.setAbsoluteTimeEnd(xmlConfig.parseDatetime(((String) kv.get("AbsoluteTimeEnd")), TimeZoneData.getTimeZone(), 0L));
		notice.setRelativeTimeBegin(xmlConfig.parseTimeString(((String) kv.get("RelativeTimeBegin")), "0-0-0 0:0:0", 0L, TimeZoneData.getTimeZone()));
		notice.setRelativeTimeEnd(xmlConfig.parseTimeString(((String) kv.get("RelativeTimeEnd")), "0-0-0 0:0:0", 0L, TimeZoneData.getTimeZone()));
		notice.setIconId(xmlConfig.parseHexInt(((String) kv.get("IconId")), 0));
		notice.setIsActive(xmlConfig.parseBool(((String) kv.get("IsActive")), false));

		List<Element> xml_contents = element.elements("Content");
		// Each Content element overwrites the previous one, so only the last counts; with none,
		// content stays null.
		for(Element tempE : xml_contents) {
			String str = tempE.getText();
			notice.setContent(xmlConfig.parseStr(str, ""));
		}

		return notice;
	}
	
	/**
	 * The area comes from the server's own area id, so only the channel varies per caller. The
	 * returned list is new, but the Notice objects in it are shared with the loaded config.
	 */
	public synchronized ArrayList<Notice> getEffectiveNotices(int channel)
	{
		long now = System.currentTimeMillis();
		ArrayList<Notice> notices = new ArrayList<Notice>();
		for(Notice notice : this.notices)
		{
			if(notice.isChannelAccess(channel) && notice.isAreaAccess(AreaData.getAreaId()) && notice.isTimeValid(now))
			{
				notices.add(notice);
			}
		}
		
		return notices;
	}
	
	public synchronized int getMaxShowNum() {
		return maxShowNum;
	}

	/**
	 * Updates the cached PlayerInfo copy and writes the same two values to the player's database
	 * row.
	 */
	public static void replaceNoticeData(PlayerNode playerNode, NoticeData noticeData) {
		playerNode.getPlayerInfo().setNoticeData(noticeData);
		PlayerDB.updateNotice(playerNode.getPlayerId(), noticeData.getMaxNoticeId(), noticeData.getNoticeShowCount());
	}
	
	@Override
	public boolean reloadFromMemory(String projectKey, String fileKey)
	{
		return xmlConfig.loadFromMemory(fileKey, this);
	}

	public static void getAllNotice(PlayerNode playerNode, GameProtocolsForClient.GC_QueryInitInfoRes.Builder gc_queryInitInfoRes, int channelId)
	{
		PlayerInfo playerInfo = playerNode.getPlayerInfo();
		ArrayList<Notice> notices = NoticeMgr.getInstance().getEffectiveNotices(channelId);
		int maxNoticeId = 0;
		// Every effective notice is attached whether or not showNotice ends up true; the flag only
		// tells the client whether to display them.
		for (Notice notice : notices) {
			gc_queryInitInfoRes.addNotices(notice.toProtoBuffer());
			if (notice.getId() > maxNoticeId) {
				maxNoticeId = notice.getId();
			}
		}

		// Example with MaxShowNum 2 and stored data {max id 5, count 2}: a notice with id 7
		// appears, so the count resets to 0, becomes 1, and the notices are shown. The next query
		// makes the count 2 and shows them. The query after that finds 2 >= 2 and hides them until
		// a higher id arrives.
		if (notices.size() > 0)
		{
			NoticeData noticeData = playerInfo.getNoticeData();
			if (maxNoticeId > noticeData.getMaxNoticeId())
			{
				noticeData.setNoticeShowCount(0);
				noticeData.setMaxNoticeId(maxNoticeId);
			}

			// Only the show branch persists. If MaxShowNum is 0 or less, a raised max id from
			// above stays in memory only, and notices are never shown.
			if (noticeData.getNoticeShowCount() >= NoticeMgr.getInstance().getMaxShowNum())
			{
				gc_queryInitInfoRes.setShowNotice(false);
			}
			else
			{
				noticeData.setNoticeShowCount(noticeData.getNoticeShowCount() + 1);
				gc_queryInitInfoRes.setShowNotice(true);
				NoticeMgr.replaceNoticeData(playerNode, noticeData);
			}
		}
		else
		{
			gc_queryInitInfoRes.setShowNotice(false);
		}
	}


	/**
	 * Reads MaxShowNum from the first row of maxShowNumRs only. Writes one Notice element per row
	 * of noticeRs, using the attribute names loadFromXml expects. Either result set may be null.
	 */
	public Element createXml(CachedRowSet maxShowNumRs, CachedRowSet noticeRs) throws SQLException {
		Element root = DocumentHelper.createElement("NoticeConfig");
		if (maxShowNumRs != null && maxShowNumRs.next()) {
			root.addAttribute("MaxShowNum", maxShowNumRs.getString("maxShowNum"));
		}

		if (noticeRs != null) {
			while (noticeRs.next()) {
				Element notice = root.addElement("Notice");
				notice.addAttribute("Id", noticeRs.getString("noticeId"));
				notice.addAttribute("Title", noticeRs.getString("title"));
				notice.addAttribute("AreaLimit", noticeRs.getString("areaLimit"));
				notice.addAttribute("ChannelLimit", noticeRs.getString("channelLimit"));
				notice.addAttribute("GoToUI", noticeRs.getString("goToUI"));
				notice.addAttribute("AbsoluteTimeBegin", noticeRs.getString("absoluteTimeBegin"));
				notice.addAttribute("AbsoluteTimeEnd", noticeRs.getString("absoluteTimeEnd"));
				notice.addAttribute("RelativeTimeBegin", noticeRs.getString("relativeTimeBegin"));
				notice.addAttribute("RelativeTimeEnd", noticeRs.getString("relativeTimeEnd"));
				notice.addAttribute("IsActive", noticeRs.getString("isActive"));
				notice.addAttribute("IconId", noticeRs.getString("iconId"));
				Element ele = notice.addElement("Content");
				ele.setText(noticeRs.getString("content"));
			}
		}
		return root;
	}
}
