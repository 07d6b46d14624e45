/*
 * Reads a classpath resource fully as UTF-8 text using Guava's Resources, returning null and
 * logging the path with the error when it is missing or unreadable.
 */
package com.jalrevex.corgi.core.util;

import com.google.common.io.Resources;

import java.net.URL;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通用资源加载器，现支持classpath
 */

public class ResourceLoader
{
    private final static Logger logger = LoggerFactory.getLogger(ResourceLoader.class);

    private ResourceLoader()
    {
    }

    public static String loadAsString(String path)
    {
        String certification = null;
        try
        {
            URL url = Resources.getResource(path);
            certification = Resources.toString(url, Charset.forName("UTF-8"));
        }
        catch (Exception e)
        {
            logger.error(path, e);
        }
        return certification;
    }
}
