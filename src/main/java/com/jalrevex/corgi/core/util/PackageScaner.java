/*
 * Lists the classes of one package by asking the context class loader for every classpath root
 * that holds the package's folder. File URLs lead to a directory walk and jar URLs to a walk over
 * the jar's entries; any other protocol is skipped. Both walks load each matching name through
 * that same loader and append it to one shared list, so a package spread over several roots yields
 * classes from all of them. An IOException is logged and the classes found so far are returned.
 */
package com.jalrevex.corgi.core.util;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the classes of a package on the classpath, in folders and jars.
 */
public final class PackageScaner
{
	private static final Logger logger = LoggerFactory.getLogger(PackageScaner.class);

	private PackageScaner()
	{
	}

	/**
	 * @param packageName package to scan
	 * @param suffix file suffix of a class, ".class"
	 * @param recursive whether sub-packages are scanned too
	 */
	@SuppressWarnings("rawtypes")
	public static List<Class> getClasses(String packageName, String suffix, boolean recursive) throws ClassNotFoundException
	{
		List<Class> classes = new ArrayList<>();
		String path = packageName.replace('.', '/');
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try
		{
			Enumeration<URL> urls = loader.getResources(path);
			while (urls.hasMoreElements())
			{
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol()))
				{
					// The URL path is percent-decoded first, e.g. a space stored as %20, or the
					// File would name a folder that doesn't exist.
					scanFolder(new File(URLDecoder.decode(url.getFile(), StandardCharsets.UTF_8)), packageName, suffix, recursive, loader, classes);
				}
				else if ("jar".equals(url.getProtocol()))
				{
					scanJar(((JarURLConnection) url.openConnection()).getJarFile(), path, suffix, recursive, loader, classes);
				}
			}
		}
		catch (IOException e)
		{
			logger.error("scan package {} failed", packageName, e);
		}
		return classes;
	}

	@SuppressWarnings("rawtypes")
	private static void scanFolder(File folder, String packageName, String suffix, boolean recursive, ClassLoader loader, List<Class> classes) throws ClassNotFoundException
	{
		File[] files = folder.listFiles();
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			String name = file.getName();
			if (file.isDirectory())
			{
				if (recursive)
				{
					scanFolder(file, packageName + "." + name, suffix, recursive, loader, classes);
				}
			}
			else if (name.endsWith(suffix))
			{
				// Strips the suffix to get the simple name, e.g. Foo.class with ".class" gives
				// packageName + ".Foo"; a class the loader can't find ends the whole scan with
				// ClassNotFoundException.
				classes.add(loader.loadClass(packageName + "." + name.substring(0, name.length() - suffix.length())));
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private static void scanJar(JarFile jar, String path, String suffix, boolean recursive, ClassLoader loader, List<Class> classes) throws ClassNotFoundException
	{
		Enumeration<JarEntry> entries = jar.entries();
		while (entries.hasMoreElements())
		{
			String name = entries.nextElement().getName();
			if (!name.startsWith(path + "/") || !name.endsWith(suffix))
			{
				continue;
			}
			// A non-recursive scan keeps only entries with no further '/' after the package
			// prefix, e.g. for path a/b, a/b/C.class passes and a/b/c/D.class is skipped.
			if (!recursive && name.indexOf('/', path.length() + 1) >= 0)
			{
				continue;
			}
			classes.add(loader.loadClass(name.substring(0, name.length() - suffix.length()).replace('/', '.')));
		}
	}
}
