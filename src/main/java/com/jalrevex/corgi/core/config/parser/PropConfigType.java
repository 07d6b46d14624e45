/*
 * Turns the namespace's properties text into a Properties object for the subclass. Parse failures
 * are logged with the namespace and are not rethrown.
 */
package com.jalrevex.corgi.core.config.parser;

import com.ctrip.framework.apollo.ConfigFile;
import com.ctrip.framework.apollo.core.enums.ConfigFileFormat;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public abstract class PropConfigType extends ConfigType {
    public PropConfigType(String configName) {
        this(configName, true);
    }

    public PropConfigType(String configName, boolean reload) {
        super(configName, ConfigFileFormat.Properties, reload);
    }

    @Override
    protected void load(ConfigFile firstLoadConfig) {
        try (
                InputStream inputStream = new ByteArrayInputStream(firstLoadConfig.getContent().getBytes(StandardCharsets.UTF_8))) {
            Properties properties = new Properties();
            properties.load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            parseConfig(properties);
        } catch (Exception e) {
            // If getContent returns null, the NullPointerException from getBytes also ends up
            // here.
            logger.error("Config:{} load failed, reason is {}", firstLoadConfig.getNamespace(), e);
        }
    }

    /**
     * parse properties config
     * 
     * @param properties Properties
     */
    public abstract void parseConfig(Properties properties) throws Exception;
}
