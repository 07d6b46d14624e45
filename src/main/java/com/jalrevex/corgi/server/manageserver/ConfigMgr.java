/*
 * Gathers the manager server's configuration documents into allServerConfigs. That map goes from
 * the MANAGER (1) or CLIENT (2) group to a map of name to ZipUtil-compressed text. loadAllXml
 * fills it in three steps: manager .xml and .bytes files from disk, then client files from the
 * newest zip package in the configs table (or from the client folder when that table has no row),
 * then six documents built from manager-database tables. Text files are stored as read and binary
 * files as hex strings, each compressed before it is stored. reloadClientConfig then feeds the
 * CLIENT .xml entries to GameConfigContainer and CfgDB, so it needs loadAllXml to have run first.
 */
package com.jalrevex.corgi.server.manageserver;

import ClientServerCommon.GameConfigContainer;

import com.jalrevex.corgi.gameconfiguration.AppPath;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.common.ZipUtil;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.cumulative.data.CumulativeConfigMgr;
import com.jalrevex.corgi.server.gameserver.exchangeCode.data.ExchangeCodeConfigManager;
import com.jalrevex.corgi.server.gameserver.notice.data.NoticeMgr;
import com.jalrevex.gamedata.appurl.AppURLConfigMgr;
import com.jalrevex.gamedata.area.AreaConfigMgr;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigMgr
{
	private static final Logger logger = LoggerFactory.getLogger(ConfigMgr.class);
	/**
	 * Chunk size in bytes for each read of a zip entry in compress; it limits one read, not the
	 * size of an entry.
	 */
	private static final int BUFFER = 2048;
	/**
	 * Created eagerly when the class loads; with the private constructor, getInstance is the only
	 * way to reach it.
	 */
	private static final ConfigMgr configMgr = new ConfigMgr();
	public static  final boolean isConfClientLoadFromDB = true;
	/**
	 * Keys of allServerConfigs: MANAGER holds manager files, the two client manifests and the
	 * database-built documents, while CLIENT holds client files keyed by PATH_conf_client plus
	 * file name.
	 */
	public static final int MANAGER = 1;
	public static final int CLIENT = 2;
	
	private ConfigMgr()
	{
		
	}
	
	public static ConfigMgr getInstance()
	{
		return configMgr;
	}

	//<Integer, HashMap<String, String>> allServerConfigs
	private HashMap<Integer, HashMap<String, String>> allServerConfigs = new HashMap<Integer, HashMap<String, String>>();
	/**
	 * Returns the live map itself, so callers see later loads and this class sees any change they
	 * make; the getter takes no lock.
	 */
	public HashMap<Integer, HashMap<String, String>> getAllServerConfigs()
	{
		return allServerConfigs;
	}
	
	/**
	 * Stops at the first step that fails and returns false, keeping whatever earlier steps stored.
	 * Order matters: loadClientXmlFromDB may put the manifests into MANAGER, and loadFromDB runs
	 * last, so its put replaces any MANAGER entry with the same key.
	 */
	public synchronized boolean loadAllXml()
	{
		if(!loadXmls(MANAGER, AppPath.PATH_conf_manager))
		{
			return false;
		}
		if(!loadClientXmlFromDB())
		{
			return false;
		}

		if(!loadFromDB())
		{
			return false;
		}
		
		return true;
	}
	
	private boolean loadClientXmlFromDB()
	{
		// Both groups must exist before compress runs, because it calls get(...).put(...) on them
		// with no null check.
		if(!allServerConfigs.containsKey(1))
		{
			allServerConfigs.put(1, new HashMap<String, String>());
		}
		
		if(!allServerConfigs.containsKey(2))
		{
			allServerConfigs.put(2, new HashMap<String, String>());
		}
		
		// Picks one package: the row with the highest active value, and among those the highest
		// config_id.
		String sql = "select * from configs order by active desc, config_id desc limit 1";
		
		CachedRowSet configRs = null;
		InputStream in = null;
		ZipInputStream zin = null;
		try
		{	
			configRs = ServerDataMS.dbCluster.getManagerDbClient().executeQuery(sql);
			
			// Without a row the client configs come from the client config folder.
			if(null == configRs || !configRs.next())
			{
				logger.warn("no client config package in table configs, loading {}", AppPath.PATH_conf_client);
				// The fallback reads the folder that package entries are keyed under, so both
				// sources produce keys of the form PATH_conf_client plus file name.
				return loadXmls(CLIENT, AppPath.PATH_conf_client);
			}
			
			in = configRs.getBinaryStream("config");
			// The config column holds a zip archive; each getNextEntry moves zin to the next file,
			// so compress reads only that entry's bytes.
			zin = new ZipInputStream(in);
			ZipEntry entry = null;		
			
			try
			{
				while((entry = zin.getNextEntry()) != null)
				{
					if(entry.isDirectory())
					{
						continue;
					}
	
					// Matching uses contains, not endsWith, so a name such as a.xml.meta is
					// accepted; compress keeps only names ending in .xml as text and hex-encodes
					// the rest.
					if(entry.getName().contains(".xml") || entry.getName().contains(".bytes") || entry.getName().contains(".meta"))
					{
						compress(zin, entry);
					}
				}
			}
			catch(Exception e)
			{
				logger.error(" zip compress xml failed, {}", ExceptionUtils.getStackTrace(e));
				// One failing entry aborts the whole package, and entries stored before it stay in
				// the maps.
				return false;
			}
		}			
		catch(Exception e)
		{
			logger.error("load client xml failed, {}", ExceptionUtils.getStackTrace(e));
			return false;
		}
		finally
		{

			// Each resource is closed in its own try, so a failing close is only logged, the next
			// close still runs and the return value is unchanged.
			if(configRs != null)
			{
				try
				{
					configRs.close();
				}
				catch(Exception e)
				{
					logger.error("configRs close failed {}", ExceptionUtils.getStackTrace(e));
				}
			}
			
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(Exception e)
				{
					logger.error("{}", ExceptionUtils.getStackTrace(e));
				}
			}
			
			if(zin != null)
			{
				try
				{
					zin.close();
				}
				catch(Exception e)
				{
					logger.error("{}", ExceptionUtils.getStackTrace(e));
				}
			}	
		}
		
		return true;
	}
	
	/**
	 * Reads the current zip entry to its end, turns it into text, stores ZipUtil.compress of that
	 * text, and either returns true or throws; it never returns false.
	 */
	public boolean compress(ZipInputStream zin, ZipEntry entry) throws Exception
	{
		ByteArrayOutputStream bos = null;
		try
		{
			bos = new ByteArrayOutputStream();
			String result = new String();
			int count = 0;
			byte data[] = new byte[BUFFER];
			// read returns -1 at the end of the current entry, not the whole archive, so this loop
			// consumes exactly one entry.
			while ((count = zin.read(data, 0, BUFFER)) != -1)
			{
				bos.write(data, 0, count);
			}
			bos.flush();
			
			// ByteArrayOutputStream.toString decodes with the platform default charset; every
			// other accepted entry is hex-encoded instead.
			if (entry.getName().endsWith(".xml"))
			{
				result = bos.toString();
			}
			else
			{
				result = ServerUtil.toHexString(bos.toByteArray());
			}
			
			// Only the base name is kept: conf\client\Item.xml becomes conf/client/Item.xml,
			// lastIndexOf gives 11, and the key is PATH_conf_client + Item.xml. The substring on
			// the raw name gives the same result because replace keeps the length.
			String entryName = entry.getName().replace('\\', '/');
			int beginIndex = entryName.lastIndexOf("/");
			String entryNameNew = entryName;
			if(-1 != beginIndex)
			{
				entryNameNew = AppPath.PATH_conf_client + entry.getName().substring(entryName.lastIndexOf("/")+1, entryName.length());
			}
			else
			{
				entryNameNew = AppPath.PATH_conf_client + entry.getName();
			}			
			
	        // Manifests go to MANAGER under fixed AppPath names instead of the folder key. The
	        // Android test checks the built key and the iPhone test checks the raw name, and both
	        // end with the same base name.
	        if(entryNameNew.endsWith("ClientManifest_Android.xml"))
	        {
	        	allServerConfigs.get(MANAGER).put(AppPath.file_ClientManifest_Android, ZipUtil.compress(result));
	        }
	        else if(entry.getName().endsWith("ClientManifest_iPhone.xml"))
	        {
	        	allServerConfigs.get(MANAGER).put(AppPath.file_ClientManifest_iPhone, ZipUtil.compress(result));
	        }
	        else
	        {
	        	// An entry with the same base name from another folder in the zip replaces the
	        	// earlier one here.
	        	allServerConfigs.get(CLIENT).put(entryNameNew, ZipUtil.compress(result));
	        }	
		}
		catch(Exception e)
		{
			logger.error("read zipentry failed {}", ExceptionUtils.getStackTrace(e));
			throw e;
		}
		finally
		{
			if(bos != null)
			{
				try
				{
					bos.close();
				}
				catch(Exception e)
				{
					logger.error("configRs close failed {}", ExceptionUtils.getStackTrace(e));
					throw e;
				}
			}
		}		
		
		return true;
	}
	
	/**
	 * Needs the CLIENT group, which loadClientXmlFromDB creates; if called before loadAllXml,
	 * get(CLIENT) is null and the loop fails. Only .xml entries reach the container, so
	 * hex-encoded .bytes and .meta entries are skipped.
	 */
	public static boolean reloadClientConfig()
	{
		GameConfigContainer instance = GameConfigContainer.Instance();
		instance.Clear();
		
		for(Map.Entry<String, String> entry : getInstance().getAllServerConfigs().get(CLIENT).entrySet())
		{
			try
			{
				String name = entry.getKey();
				if(name.endsWith(".xml"))
				{
					instance.Add(name, ZipUtil.uncompress(entry.getValue()));
				}
			}
			catch (IOException e)
			{
				logger.error("zipUnCompress {} failed, {}", entry.getKey(), ExceptionUtils.getStackTrace(e));
				// An entry that fails to uncompress stops the reload before CfgDB.initialize, and
				// the entries added so far stay in the container.
				return false;
			}
		}

		// CfgDB is initialised from the container's current contents, so the container is filled
		// first and emptied afterwards.
		CfgDB.initialize(false);
		instance.Clear();		 //清理xml文件缓存的数据
		
		return true;
	}
	
	/**
	 * 读取目录下的 .xml 和 .bytes 文件，压缩后存入 allServerConfigs 中（.bytes 文件先转为十六进制字符串）
	 * @param xmlFolderName
	 * @param folderPath
	 * @return
	 */
	private boolean loadXmls(int xmlFolderName, String folderPath)
	{
		// Listing goes through FileNameSelector, so only .xml and .bytes files are read here,
		// while the zip path also takes .meta. A missing folder makes list return null, and the
		// method then returns true with nothing stored.
		File files = new File(folderPath);
		String[] fileNames = files.list(new FileNameSelector());
		if(fileNames != null && fileNames.length > 0)
		{
			for(String fileName : fileNames)
			{
				// The key and path are folderPath + fileName with no separator added, so
				// folderPath must end with one.
				String filePath = folderPath + fileName;

				File file = new File(filePath);
				StringBuffer sb = new StringBuffer();

				if (fileName.endsWith(".xml"))
				{
					BufferedReader reader = null;
					try
					{
						reader = new BufferedReader(new FileReader(file));
						String temp = null;
						
						// readLine drops line endings and each line gets a \n, so CRLF files are
						// stored with LF and every line, including the last, ends in a newline.
						while((temp = reader.readLine()) != null)
						{
							sb.append(temp).append("\n");
						}
						reader.close();
					}
					catch (Exception e)
					{
						logger.error("read {} failed, {}", fileName, ExceptionUtils.getStackTrace(e));
						return false;
					}
					finally
					{
						if (reader != null)
						{
							try
							{
								reader.close();
							}
							catch(IOException e)
							{
								logger.error("close {} failed, {}", fileName, ExceptionUtils.getStackTrace(e));
							}
						}
					}
				}
				else
				{					
					InputStream input = null;
					try
					{
						// The array is sized from file.length() and filled with one read call per
						// byte.
						byte[] bytes = new byte[(int) file.length()];

						input = new FileInputStream(file);
						for (int i = 0; i < bytes.length; i++)
						{
							bytes[i] = (byte) input.read();
						}
						sb.append(ServerUtil.toHexString(bytes));
					}
					catch (Exception e)
					{
						logger.error("read {} failed, {}", fileName, ExceptionUtils.getStackTrace(e));
						return false;
					}finally{
						try
						{
							if (input != null)
							{
								input.close();
							}
						}
						catch(Exception e)
						{
							logger.error("close {} failed, {}", fileName, ExceptionUtils.getStackTrace(e));
						}
					}
				}
				
				// The group map is created lazily, so a folder with no matching files adds no
				// group.
				if(!allServerConfigs.containsKey(xmlFolderName))
				{
					allServerConfigs.put(xmlFolderName, new HashMap<String, String>());
				}
		
				try
				{
					// A compression failure returns false at once; files already stored in this
					// call remain.
					allServerConfigs.get(xmlFolderName).put(filePath, ZipUtil.compress(sb.toString()));
				}
				catch (IOException e)
				{
					logger.error("zipCompress {} failed, {}", fileName, ExceptionUtils.getStackTrace(e));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A non-static inner class, so it is built through a ConfigMgr instance as in loadXmls; it
	 * checks only the name suffix.
	 */
	public class FileNameSelector implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String name)
		{
			return (name.endsWith(".xml") || name.endsWith(".bytes"));
		}
	}
	
	/**
	 * All database documents are built first and copied only when every loader succeeds. A failing
	 * table therefore adds nothing from this call, and existing MANAGER entries keep their old
	 * values.
	 */
	private synchronized boolean loadFromDB()
	{
		if(!allServerConfigs.containsKey(1))
		{
			allServerConfigs.put(1, new HashMap<String, String>());
		}
		
		try
		{
			HashMap<String, String> xmlMap = loadXmlFromDB();
			for (Map.Entry<String, String> entry : xmlMap.entrySet()) {
				allServerConfigs.get(1).put(entry.getKey(), entry.getValue());
			}

		}
		catch(Exception e)
		{
			logger.error("load config from DB error, {}", ExceptionUtils.getStackTrace(e));
			return false;
		}

		return true;

	}
	
	/**
	 * Loaders run in this order; any exception skips the rest and reaches loadFromDB, and each
	 * loader puts one compressed document under its AppPath key.
	 */
	private static HashMap<String, String> loadXmlFromDB() throws Exception
	{
		HashMap<String, String> xmlMap = new HashMap<String, String>();
		
		loadAreaConfig(xmlMap);
		
		loadNoticeConfig(xmlMap);
		
		loadAppUrlConfig(xmlMap);
		
		loadBaseInfoConfig(xmlMap);
		
		loadExchangeCodeConfig(xmlMap);

		loadCumulativeConfig(xmlMap);//充值、消耗积分
		
		return xmlMap;
	}
	
	private static void loadAreaConfig(HashMap<String, String> xmlMap) throws Exception
	{	
		// Area rows reach createXml in ascending displayOrder.
		String areaSql = "select * from areaConfig order by displayOrder asc";
		String whiteIPSql = "select * from white_ip_range";
		
		CachedRowSet areaRs = null;
		CachedRowSet whiteIpRs = null;
	
		try
		{
			DBClient managerDb = ServerDataMS.dbCluster.getManagerDbClient();
			areaRs = managerDb.executeQuery(areaSql);
			whiteIpRs = managerDb.executeQuery(whiteIPSql);
			
			// createXml gets both row sets; the document is serialised with asXML and compressed
			// before it is stored.
			xmlMap.put(AppPath.file_AreaConfig, ZipUtil.compress(AreaConfigMgr.getInstance().createXml(areaRs, whiteIpRs).asXML()));
		}
		catch(Exception e)
		{
			logger.error("load area config from db error. {}", ExceptionUtils.getStackTrace(e));
			throw e;
		}
		finally
		{
			if (areaRs != null)
			{
				try
				{
					areaRs.close();
				} 
				catch (SQLException e)
				{
					logger.error("load area config from db error. {}", ExceptionUtils.getStackTrace(e));
				}
			}
			if (whiteIpRs != null)
			{
				try
				{
					whiteIpRs.close();
				} 
				catch (SQLException e)
				{
					logger.error("load area config from db error. {}", ExceptionUtils.getStackTrace(e));
				}
			}
		}
	}
	
	private static void loadNoticeConfig(HashMap<String, String> xmlMap) throws Exception
	{
		
		String noticeMaxShowNumSql = "select * from noticeConfig_MaxShowNum";
		// Notice rows reach createXml in descending displayOrder, the reverse of the area order.
		String noticeSql = "select * from noticeConfig order by displayOrder desc";
		
		CachedRowSet maxShowNumRs = null;
		CachedRowSet noticeRs = null;
	
		try
		{
			DBClient managerDb = ServerDataMS.dbCluster.getManagerDbClient();
			maxShowNumRs = managerDb.executeQuery(noticeMaxShowNumSql);
			noticeRs = managerDb.executeQuery(noticeSql);
			
			xmlMap.put(AppPath.file_notice, ZipUtil.compress(NoticeMgr.getInstance().createXml(maxShowNumRs, noticeRs).asXML()));
		}
		catch(Exception e)
		{
			logger.error("load notice config from db error. {}", ExceptionUtils.getStackTrace(e));
			throw e;
		}
		finally
		{
			if (maxShowNumRs != null)
			{
				try
				{
					maxShowNumRs.close();
				} 
				catch (SQLException e)
				{
					logger.error("load notice config from db error. {}", ExceptionUtils.getStackTrace(e));
				}
			}
			if (noticeRs != null)
			{
				try
				{
					noticeRs.close();
				} 
				catch (SQLException e)
				{
					logger.error("load notice config from db error. {}", ExceptionUtils.getStackTrace(e));
				}
			}
		}
	}

	
	private static void loadAppUrlConfig(HashMap<String, String> xmlMap) throws Exception
	{
		String appDownloadUrlSql = "select * from AppDownloadUrlConfig";
		String appDefaultVersionSql = "select * from AppDefaultVersionConfig";
		String appUrlSql = "select * from AppUrlConfig";
		
		CachedRowSet appDownloadUrlRs = null;
		CachedRowSet appUrlRs = null;
		CachedRowSet appDefaultVerionRs = null;
	
		try
		{
			DBClient managerDb = ServerDataMS.dbCluster.getManagerDbClient();
			appDownloadUrlRs = managerDb.executeQuery(appDownloadUrlSql);
			appUrlRs = managerDb.executeQuery(appUrlSql);
			appDefaultVerionRs = managerDb.executeQuery(appDefaultVersionSql);
			
			// createXml takes download URLs, app URLs, then default versions, which is not the
			// order of the queries above.
			xmlMap.put(AppPath.file_AppURL, ZipUtil.compress(AppURLConfigMgr.getInstance().createXml(appDownloadUrlRs, appUrlRs, appDefaultVerionRs).asXML()));
		}
		catch(Exception e)
		{
			logger.error("load appUrl config from db error. {}", ExceptionUtils.getStackTrace(e));
			throw e;
		}
		finally
		{
			if (appDownloadUrlRs != null)
			{
				try
				{
					appDownloadUrlRs.close();
				} 
				catch (SQLException e)
				{
					logger.error("load appUrl config from db error. {}", ExceptionUtils.getStackTrace(e));
				}
			}
			if (appUrlRs != null)
			{
				try
				{
					appUrlRs.close();
				} 
				catch (SQLException e)
				{
					logger.error("load appUrl config from db error. {}", ExceptionUtils.getStackTrace(e));
				}
			}
			if (appDefaultVerionRs != null)
			{
				try
				{
					appDefaultVerionRs.close();
				} 
				catch (SQLException e)
				{
					logger.error("load appUrl config from db error. {}", ExceptionUtils.getStackTrace(e));
				}
			}
		}
	}
	
	private static void loadBaseInfoConfig(HashMap<String, String> xmlMap) throws Exception
	{	
		String sql = "select * from BaseInfoConfig";
		
		CachedRowSet baseInfoRs = null;
	
		try
		{
			baseInfoRs = ServerDataMS.dbCluster.getManagerDbClient().executeQuery(sql);
			
			xmlMap.put(AppPath.file_BaseInfo, ZipUtil.compress(BaseInfoConfigMgr.getInstance().createXml(baseInfoRs).asXML()));
		}
		catch(Exception e)
		{
			logger.error("load baseInfo config from db error. {}", ExceptionUtils.getStackTrace(e));
			throw e;
		}
		finally
		{
			if (baseInfoRs != null)
			{
				try
				{
					baseInfoRs.close();
				} 
				catch (SQLException e)
				{
					logger.error("load baseInfo config from db error. {}", ExceptionUtils.getStackTrace(e));
				}
			}
		}
	}
	
	private static void loadExchangeCodeConfig(HashMap<String, String> xmlMap) throws Exception
	{	
		String sql = "select * from ExchangeCodeConfig";
		
		CachedRowSet exchangecodeRs = null;
	
		try
		{
			exchangecodeRs = ServerDataMS.dbCluster.getManagerDbClient().executeQuery(sql);
			
			xmlMap.put(AppPath.file_ExchangeCode, ZipUtil.compress(ExchangeCodeConfigManager.getInstance().createXml(exchangecodeRs).asXML()));
		}
		catch(Exception e)
		{
			logger.error("load exchangecode config from db error. {}", ExceptionUtils.getStackTrace(e));
			throw e;
		}
		finally
		{
			if (exchangecodeRs != null)
			{
				try
				{
					exchangecodeRs.close();
				} 
				catch (SQLException e)
				{
					logger.error("load exchangecode config from db error. {}", ExceptionUtils.getStackTrace(e));
				}
			}
		}
	}
	
	private static void loadCumulativeConfig(HashMap<String, String> xmlMap) throws Exception
	{	
		String sql = "select * from CumulativeConfig";
		
		CachedRowSet cumulativeRs = null;
	
		try
		{
			cumulativeRs = ServerDataMS.dbCluster.getManagerDbClient().executeQuery(sql);
			
			xmlMap.put(AppPath.file_CumulativeConfig, ZipUtil.compress(CumulativeConfigMgr.getInstance().createXml(cumulativeRs).asXML()));
		}
		catch(Exception e)
		{
			logger.error("load cumulative[recharge/consume] config from db error. {}", ExceptionUtils.getStackTrace(e));
			throw e;
		}
		finally
		{
			if (cumulativeRs != null)
			{
				try
				{
					cumulativeRs.close();
				} 
				catch (SQLException e)
				{
					logger.error("load cumulative[recharge/consume] config from db error. {}", ExceptionUtils.getStackTrace(e));
				}
			}
		}
	}
}
