/*
 * Loads game-area settings and IP whitelist ranges from an AreaConfig XML element, and can build
 * that element from database row sets. init takes the compressed XML from ConfigMgr, parses it and
 * calls reload. reload builds a new area list, a channel-to-areas index and a range list, then
 * assigns all three to the fields, so lookups keep reading the old data while loading runs.
 * Lookups go through the shared instance returned by getInstance.
 */
package com.jalrevex.gamedata.area;

import com.jalrevex.corgi.gameconfiguration.AppPath;
import com.jalrevex.corgi.gameconfiguration.AreaData;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.common.ZipUtil;
import com.jalrevex.corgi.server.gameserver.notice.data.NoticeMgr;
import com.jalrevex.corgi.server.manageserver.ConfigMgr;
import com.jalrevex.gamedata.xml.IXmlLoader;
import com.jalrevex.gamedata.xml.xmlConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.LoggerFactory;

public class AreaConfigMgr implements IXmlLoader {
	
	/**
	 * Start and end of one whitelist range as longs from ServerUtil; both stay 0 when the
	 * addresses fail to parse.
	 */
	public static class WhiteIPRange {
        private long startIp = 0;
        private long endIp = 0;
      
        public long getStartIp() {
            return startIp;
        }
        public void setStartIp(long startIp) {
            this.startIp = startIp;
        }
        public long getEndIp() {
            return endIp;
        }
        public void setEndIp(long endIp) {
            this.endIp = endIp;
        }
        
        public String toString(){
        	return ServerUtil.transferLongToIP(this.startIp)  + "---" + ServerUtil.transferLongToIP(this.endIp);
        }
        
        
    }
	private List<WhiteIPRange> whiteIPRanges = new ArrayList<WhiteIPRange>();
	private static AreaConfigMgr areaConfigMgr = new AreaConfigMgr();
	private ArrayList<Area> areas = new ArrayList<Area>();
	/**
	 * Maps each channel id to the areas that list it; an area with several channels appears in
	 * several lists.
	 */
	private HashMap<Integer, ArrayList<Area>> areasDictionary = new HashMap<Integer, ArrayList<Area>>();
	
	public static AreaConfigMgr getInstance(){
		return areaConfigMgr;
	}
	
	/**
	 * Takes the AreaConfig entry from the server configs stored under key 1, uncompresses it and
	 * reloads; any failure is logged and the previous data stays, and true is returned either way.
	 */
	public boolean init(){
		try{
			String xmlString = ZipUtil.uncompress((String) ((HashMap) ConfigMgr.getInstance().getAllServerConfigs().get(1)).get(AppPath.file_AreaConfig));
			Document doc = DocumentHelper.parseText(xmlString);
			Element root = doc.getRootElement();
			reload(root);
		}catch(Exception e){
			LoggerFactory.getLogger(NoticeMgr.class).error("load config Area from DB error, {}",ExceptionUtils.getStackTrace(e));
		}
		
		return true;
	}

	@Override
	public boolean reloadFromMemory(String key, String value) {
		boolean ret = xmlConfig.loadFromMemory(value, this);
		return ret;
	}

	@Override
	public boolean reload(Element xml) {
		
		// Builds into temporaries first, so an exception part way through leaves the current
		// fields unchanged.
		ArrayList<Area> temp_Areas = new ArrayList<Area>();
		HashMap<Integer, ArrayList<Area>> temp_AreasDictionary = new HashMap<Integer, ArrayList<Area>>();
		List<Element> xml_areas = xml.elements("Area");
		for(Element tempE : xml_areas){
			Area area = loadAreaFromXml(tempE);
			if(area == null)
				continue;
			temp_Areas.add(area);
			Set<Integer> channelIds = area.getChannelIds();
			Iterator <Integer> iter = channelIds.iterator();
			while(iter.hasNext()){
				Integer channelId = iter.next();
				// Areas A with channels {1,2} and B with {2} give 1→[A] and 2→[A,B].
				if(!temp_AreasDictionary.containsKey(channelId)){
					ArrayList<Area> arr = new ArrayList<Area>();
					arr.add(area);
					temp_AreasDictionary.put(channelId, arr);
				}else{
					temp_AreasDictionary.get(channelId).add(area);
				}
			}
		}
		
		ArrayList<WhiteIPRange> temp_whiteIPRanges = new ArrayList<WhiteIPRange>();
		List<Element> xml_whiteIPRanges = xml.elements("WhiteIPRange");
		for(Element tempIP : xml_whiteIPRanges){
			temp_whiteIPRanges.add(loadWhiteIPRangeFromXml(tempIP));
		}
		
		this.areasDictionary = temp_AreasDictionary;
		this.areas = temp_Areas;
		this.whiteIPRanges = temp_whiteIPRanges;
		
		return true;
	}
	
	public ArrayList<Area> getAreas(){
		return this.areas;
	}
	
	/**
	 * Falls back to the areas under channel -1 when the channel has no entry, and to a new empty
	 * list when -1 has none either; the list returned otherwise is the one held in the index.
	 */
	public ArrayList<Area> getSpecifiedAreas(int channelId){
		int targetChannelId = (this.areasDictionary.containsKey(channelId) ? channelId : -1);
		return this.areasDictionary.containsKey(targetChannelId) ? this.areasDictionary.get(targetChannelId) : new ArrayList<Area>();
	}

    public List<WhiteIPRange> getWhiteIpRanges()
    {
        return this.whiteIPRanges;
    }

	private static Area loadAreaFromXml(Element element){
		
		HashMap<String, String> kv = xmlConfig.getAttribute(element);
		Area myArea = new Area();
		// NewAreaID becomes the area id and ID becomes the purchase area id, so the XML's ID
		// attribute is not what getAreaId returns.
		myArea.setAreaId(xmlConfig.parseInt(kv.get("NewAreaID"), 0));
		myArea.setStatus(xmlConfig.parseInt(kv.get("Status"), 0));
		myArea.setAreaName(xmlConfig.parseStr(kv.get("Name"), ""));
		myArea.setChannelIds(xmlConfig.parseStr(kv.get("ChannelId"), ""));
		myArea.setClientShowAreaId(xmlConfig.parseInt(kv.get("ClientShowAreaID"), 0));
		myArea.setPurchaseAreaId(xmlConfig.parseInt(kv.get("ID"), 0));
		myArea.setMergeAreaId(xmlConfig.parseInt(kv.get("MergeAreaID"), 0));
		
		// The current time is passed as the fallback for AreaStartTime.
		long areaStartTime = xmlConfig.parseDatetime(kv.get("AreaStartTime"), TimeZoneData.getTimeZone(), System.currentTimeMillis());
		myArea.setAreaStartTime(areaStartTime);
		//更新本区的开服时间
		if(myArea.getAreaId() == AreaData.getAreaId()){
			AreaData.setAreaStartTimeMS(myArea.getAreaStartTime());	
			
		}
		return myArea;
	}
	
	private static WhiteIPRange loadWhiteIPRangeFromXml(Element element){
		HashMap<String, String> kv = xmlConfig.getAttribute(element);
		WhiteIPRange whiteIPRange = new WhiteIPRange();
		long startIP = 0;
		long endIP = 0;
		// A bad address is logged and the range is kept as 0 to 0 rather than dropped.
		try{
			startIP = ServerUtil.transferIPToLong(xmlConfig.parseStr(kv.get("StartIP"), ""));
			endIP = ServerUtil.transferIPToLong(xmlConfig.parseStr(kv.get("EndIP"), ""));
		}catch(Exception e){
			LoggerFactory.getLogger(NoticeMgr.class).error("load config whiteIP from DB error, {}",ExceptionUtils.getStackTrace(e));
		}
		whiteIPRange.setStartIp(startIP);
		whiteIPRange.setEndIp(endIP);		
		return whiteIPRange;
	}

	/**
	 * Produces the element that reload reads: one Area per row, with the attribute names
	 * loadAreaFromXml looks up, and one WhiteIPRange per whitelist row.
	 */
	public Element createXml(CachedRowSet areaRs, CachedRowSet whiteIPRs) throws SQLException {
		Element root = DocumentHelper.createElement("AreaConfig");
		
		if(areaRs != null) {
			while(areaRs.next()) {
				Element area = root.addElement("Area");
				area.addAttribute("ChannelId", areaRs.getString("channelId"));
				area.addAttribute("ClientShowAreaID", areaRs.getString("clientShowAreaId"));
				area.addAttribute("ID", areaRs.getString("id"));
				area.addAttribute("AreaStartTime", ServerUtil.getStringTime(areaRs.getTime("areaStartTime")));
				area.addAttribute("Name", areaRs.getString("name"));
				area.addAttribute("Status", areaRs.getString("status"));
				area.addAttribute("NewAreaID", areaRs.getString("newAreaId"));
				area.addAttribute("MergeAreaID", areaRs.getString("mergeAreaId"));
			}
		}
		if(whiteIPRs!= null) {
			while(whiteIPRs.next()) {
				Element whiteIPRange = root.addElement("WhiteIPRange");
				whiteIPRange.addAttribute("StartIP", whiteIPRs.getString("ip_start"));
				whiteIPRange.addAttribute("EndIP", whiteIPRs.getString("ip_end"));
				
			} 
		}
		
		return root;
	}
	
	/**
	 * Linear search by area id; an unknown id gives "$" followed by the id, so 12 gives "$12".
	 */
	public String getAreaNameByAreaId(int areaId) {
		for( Area area : this.areas ) {
			if(area.getAreaId() == areaId)
			    return area.getAreaName();
			    
		}
		
		return "$" + areaId;
	}
	
	/**
	 * Returns the purchase area id (the XML ID) of the first area whose area id matches, or 0 when
	 * none does.
	 */
	public int getOldAreaNameByNewAreaId(int newAreaId) {
		for( Area area : this.areas ) {
			if(area.getAreaId() == newAreaId)
			    return area.getPurchaseAreaId();
			    
		}
		
		return 0;
	}

}
