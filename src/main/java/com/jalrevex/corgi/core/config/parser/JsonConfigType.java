/*
 * Hands the raw JSON text of the namespace to the subclass's parseConfig. A parse failure is
 * logged with the namespace and swallowed, so loadConfig still marks the config initialized.
 */
package com.jalrevex.corgi.core.config.parser;

import com.ctrip.framework.apollo.ConfigFile;
import com.ctrip.framework.apollo.core.enums.ConfigFileFormat;

public abstract class JsonConfigType extends ConfigType
{
	public JsonConfigType(String configName)
	{
		// Reloading on change stays on unless a subclass passes false.
		this(configName, true);
	}

	public JsonConfigType(String configName, boolean reload)
	{
		super(configName, ConfigFileFormat.JSON, reload);
	}

	@Override
	protected void load(ConfigFile firstLoadConfig)
	{
		try
		{
			parseConfig(firstLoadConfig.getContent());
		}
		catch (Exception e)
		{
			logger.error("Config:{} load failed, reason is {}", firstLoadConfig.getNamespace(), e);
		}
	}

	/**
	 * parse json config string
	 * 
	 * @param content A string in JSON format
	 */
	public abstract void parseConfig(String content) throws Exception;
}
