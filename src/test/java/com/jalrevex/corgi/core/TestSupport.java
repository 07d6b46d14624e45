/*
 * Sets up Apollo in local mode over a temporary copy of config/apollo and writes namespace files
 * into its cache directory. initApollo must run before writeConfig or pushChange, since both
 * resolve paths against cacheDir, which only initApollo sets. pushChange feeds a written file to
 * Apollo's config file as a repository change, so the listeners fire without a config service.
 * await polls a condition, and inProcedure checks the current stack for a ZDB procedure call.
 */
package com.jalrevex.corgi.core;

import com.ctrip.framework.apollo.ConfigService;
import com.ctrip.framework.apollo.core.enums.ConfigFileFormat;
import com.ctrip.framework.apollo.internals.RepositoryChangeListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Apollo in local mode over a copy of config/apollo, and waiting for asynchronous results.
 */
public final class TestSupport
{
	/**
	 * The app id goes into the system property, the cache path and every file name.
	 */
	public static final String APP_ID = "corgi";

	/**
	 * Null until initApollo has run, and a non-null value marks setup as done.
	 */
	private static Path cacheDir;

	private TestSupport()
	{
	}

	public static synchronized void initApollo() throws IOException
	{
		// Synchronized and guarded, so calls from several test classes set up only once per JVM.
		if (cacheDir != null)
		{
			return;
		}
		Path root = Files.createTempDirectory("core-apollo");
		Path source = Paths.get("config/apollo");
		List<Path> paths;
		// Files.walk lists a directory before its contents, so each directory is created before
		// files are copied into it. The source root maps to root itself.
		try (Stream<Path> walk = Files.walk(source))
		{
			paths = walk.collect(Collectors.toList());
		}
		for (Path path : paths)
		{
			// Converted to a string so the relative path resolves on the temporary directory's
			// file system.
			Path target = root.resolve(source.relativize(path).toString());
			if (Files.isDirectory(path))
			{
				Files.createDirectories(target);
			}
			else
			{
				Files.copy(path, target);
			}
		}
		// Set after the copy and before any Apollo call reads them.
		System.setProperty("env", "LOCAL");
		System.setProperty("app.id", APP_ID);
		System.setProperty("apollo.cache-dir", root.toString());
		cacheDir = root.resolve(APP_ID).resolve("config-cache");
		Files.createDirectories(cacheDir);
	}

	private static Path file(String namespace, ConfigFileFormat format)
	{
		// For example, namespace sample in XML gives corgi+default+sample.xml.properties in the
		// cache directory.
		return cacheDir.resolve(APP_ID + "+default+" + namespace + "." + format.getValue() + ".properties");
	}

	/**
	 * Writes a namespace's file; XML and JSON namespaces keep their text under "content".
	 */
	public static void writeConfig(String namespace, ConfigFileFormat format, Properties properties) throws IOException
	{
		try (OutputStream out = Files.newOutputStream(file(namespace, format)))
		{
			properties.store(out, null);
		}
	}

	public static void writeConfig(String namespace, ConfigFileFormat format, String content) throws IOException
	{
		Properties properties = new Properties();
		properties.setProperty("content", content);
		writeConfig(namespace, format, properties);
	}

	/**
	 * Hands the namespace's changed file to its Apollo config file, as Apollo's repository does when
	 * the config service reports a change; the change listeners then run.
	 */
	public static void pushChange(String namespace, ConfigFileFormat format) throws IOException
	{
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(file(namespace, format)))
		{
			properties.load(in);
		}
		RepositoryChangeListener configFile = (RepositoryChangeListener) ConfigService.getConfigFile(namespace, format);
		// The namespace is named with its format, as in sample.xml. The cast relies on the
		// returned config file also being a RepositoryChangeListener.
		configFile.onRepositoryChange(namespace + "." + format.getValue(), properties);
	}

	public static boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException
	{
		// The condition is checked before the deadline, so it is tested at least once even with a
		// timeout of 0. After that it is polled every 20 ms.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				return false;
			}
			Thread.sleep(20);
		}
		return true;
	}

	public static boolean inProcedure()
	{
		// True when any frame on the calling thread's stack is limax.zdb.Procedure.call.
		return StackWalker.getInstance().walk(frames -> frames.anyMatch(f -> f.getClassName().equals("limax.zdb.Procedure") && f.getMethodName().equals("call")));
	}
}
