/*
 * Merges defaults with caller settings: the constructor fetches the XML file named default from
 * the Apollo config service, parses it into server configs keyed by type, then parses the custom
 * stream. getConfig lets the custom settings cover the default for an area and type.
 */
package com.jalrevex.corgi.core.util.config_utils;

import com.ctrip.framework.apollo.ConfigFile;
import com.ctrip.framework.apollo.ConfigService;
import com.ctrip.framework.apollo.core.enums.ConfigFileFormat;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

/*
 * 用于整合默认配置和外部自定义配置
 */
public class ManagerConfig
{
	public static final int AREA_COMMON = 0;

	private Map<Integer, ServerConfig> defaultServerConfigs;
	private CustomManagerConfig customConfig;

	public ManagerConfig(InputStream custom)
	{
		ConfigFile config = ConfigService.getConfigFile("default", ConfigFileFormat.XML);
        
        // The fetched text is turned back into bytes with the platform default charset for the
        // parser.
        DefaultParser dp = new DefaultParser(new ByteArrayInputStream(config.getContent().getBytes()));
        
		dp.read();
		defaultServerConfigs = dp.getConfigs();

		CustomManagerParser cp = new CustomManagerParser(custom);
		cp.read();
		customConfig = cp.getConfigs();
	}

	public ServerConfig getConfig(int area, int type)
	{
		// 需要注意，此处传入的默认配置可能不存在（为null）
		return customConfig.coverServerConfig(area, type, defaultServerConfigs.get(type));
	}
}
