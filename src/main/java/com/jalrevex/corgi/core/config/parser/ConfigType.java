/*
 * Base for configs fetched from Apollo by namespace name and file format. loadConfig fetches the
 * file, registers a listener that reloads on change if reload is set, then performs the first
 * load. Both paths call the subclass's load under one lock, inside a ZDB procedure when the
 * message dispatcher asks for it. Subclasses turn the raw content into their own data and can use
 * isInitialized to tell the first load from a reload.
 */
package com.jalrevex.corgi.core.config.parser;

import com.ctrip.framework.apollo.ConfigFile;
import com.ctrip.framework.apollo.ConfigFileChangeListener;
import com.ctrip.framework.apollo.ConfigService;
import com.ctrip.framework.apollo.core.enums.ConfigFileFormat;
import com.ctrip.framework.apollo.model.ConfigFileChangeEvent;
import com.jalrevex.corgi.core.net.handler.message.MessageDispatcher;

import limax.zdb.Procedure;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConfigType
{
	protected static Logger logger = LoggerFactory.getLogger(ConfigType.class);

	protected String configName;
	protected ConfigFileFormat configFileFormat;
	private boolean reload;
	/**
	 * Set only after the first load returns, so it is still false while that load runs; volatile
	 * so listener threads see the update.
	 */
	private volatile boolean initialized;
	private final Object loadLock = new Object();

	protected ConfigType(String configName, ConfigFileFormat configFileFormat)
	{
		this(configName, configFileFormat, true);
	}

	protected ConfigType(String configName, ConfigFileFormat configFileFormat, boolean reload)
	{
		this.configName = configName;
		this.configFileFormat = configFileFormat;
		this.reload = reload;
	}

	public void loadConfig()
	{
		ConfigFile configFile = ConfigService.getConfigFile(configName, configFileFormat);

		// Each call adds another listener, so calling loadConfig twice gives two reloads per
		// change.
		if (reload)
		{
			configFile.addChangeListener(new ConfigFileChangeListener()
			{
				@Override
				public void onChange(ConfigFileChangeEvent changeEvent)
				{
					logger.warn("Config reload {}.", configName);
					ConfigFile updatedConfig = ConfigService.getConfigFile(configName, configFileFormat);
					synchronized (loadLock)
					{
						if (MessageDispatcher.getInstance().isUseZDBProcedure())
						{
							Procedure.call(() ->
							{
								load(updatedConfig);
								return true;
							});
						}
						else
						{
							load(updatedConfig);
						}
					}
				}
			});
		}

		synchronized (loadLock)
		{
			if (MessageDispatcher.getInstance().isUseZDBProcedure())
			{
				//在存储过程内同步更新数据
				Procedure.call(() ->
				{
					load(configFile);
					initialized = true;
					return true;
				});
			}
			else
			{
				load(configFile);
				initialized = true;
			}
		}
	}

	protected abstract void load(ConfigFile firstLoadConfig);

	protected boolean isInitialized()
	{
		return initialized;
	}
}
