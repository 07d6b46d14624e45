/*
 * Replaces logback's running configuration with the logback.xml found in ../config, relative to
 * the working directory.
 */
package com.jalrevex.statics.data;

import java.io.File;

import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.util.StatusPrinter;

/**
 * Configures logback from the logback.xml of the config folder beside the working directory.
 */
public class LogBackConfigLoader
{
	public static void load() throws JoranException
	{
		String path = ".." + File.separator + "config" + File.separator + "logback.xml";
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(loggerContext);
		// reset drops the loggers and appenders set up so far, so only the file's settings apply.
		// A JoranException from doConfigure reaches the caller.
		loggerContext.reset();
		configurator.doConfigure(path);
		// Status messages are printed only when configuring produced warnings or errors.
		StatusPrinter.printInCaseOfErrorsOrWarnings(loggerContext);
	}
}
