/*
 * Replaces logback's running configuration with the file's, and skips the reload when the file is
 * missing so the current setup stays in force.
 */
package com.jalrevex.corgi.gameconfiguration;

import java.io.File;

import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.util.StatusPrinter;

/**
 * Configures logback from config/logback.xml under the working directory.
 */
public class LogBackConfigLoader
{
	private static final String file_logback = "config/logback.xml";

	public static void load()
	{
		File file = new File(file_logback);
		if (!file.isFile())
		{
			System.err.println("logback config not found: " + file.getAbsolutePath());
			return;
		}
		LoggerContext context = (LoggerContext)LoggerFactory.getILoggerFactory();
		JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(context);
		// reset clears the context's current configuration before the file is applied, so once
		// past this point a configure error can leave logging without the earlier setup.
		context.reset();
		try
		{
			configurator.doConfigure(file);
		}
		catch (JoranException e)
		{
			// Prints the context's status messages, which hold the configure errors.
			StatusPrinter.print(context);
		}
	}
}
