/*
 * Checks ConfigManager against Apollo in local mode. setUp writes one sample namespace in three
 * formats before init, so the first test can read all three configs, then push changed files and
 * wait for the new values. For the second pass ZDB procedures are switched on in the message
 * dispatcher, and each config is expected to record that it was applied inside one. The finally
 * block switches them off again because the dispatcher is a shared singleton. The second test
 * parses a server list from XML text and watches the metrics registry pick up a changed interval.
 */
package com.jalrevex.corgi.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ctrip.framework.apollo.core.enums.ConfigFileFormat;
import com.jalrevex.corgi.core.config.ConfigManager;
import com.jalrevex.corgi.core.net.handler.message.MessageDispatcher;
import com.jalrevex.corgi.core.sample.Samples;
import com.jalrevex.corgi.core.util.config_utils.ManagerConfig;
import com.jalrevex.corgi.core.util.config_utils.ServerConfig;
import com.jalrevex.metrics.MetricRegistry;
import com.jalrevex.metrics.MetricRegistryFactory;
import com.jalrevex.zookeeper.config.ServerInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigTest
{
	@BeforeAll
	static void setUp() throws Exception
	{
		// Apollo must be set up and the files written before init reads them.
		TestSupport.initApollo();
		TestSupport.writeConfig("sample", ConfigFileFormat.XML, "<sample><value>x1</value></sample>");
		TestSupport.writeConfig("sample", ConfigFileFormat.JSON, "{\"value\":\"j1\"}");
		Properties properties = new Properties();
		properties.setProperty("value", "p1");
		TestSupport.writeConfig("sample", ConfigFileFormat.Properties, properties);
		// Gives the manager a server info built from 7 and the package that holds the Samples
		// config classes.
		ConfigManager.getInstance().init(new ServerInfo(7), "com.jalrevex.corgi.core.sample");
	}

	@Test
	void eachConfigTypeLoadsAndAppliesAChangedFileInAProcedure() throws Exception
	{
		ConfigManager manager = ConfigManager.getInstance();
		Samples.Xml xml = manager.getConfig(Samples.Xml.class);
		Samples.Prop prop = manager.getConfig(Samples.Prop.class);
		Samples.Json json = manager.getConfig(Samples.Json.class);
		assertEquals("x1", xml.value);
		assertEquals("p1", prop.value);
		assertEquals("j1", json.value);
		// None of the configs is loaded inside a procedure at startup.
		assertFalse(xml.inProcedure || prop.inProcedure || json.inProcedure);

		// Switched on before the changes are pushed, so the reloads run with procedures in use.
		MessageDispatcher.getInstance().setUseZDBProcedure(true);
		try
		{
			TestSupport.writeConfig("sample", ConfigFileFormat.XML, "<sample><value>x2</value></sample>");
			TestSupport.writeConfig("sample", ConfigFileFormat.JSON, "{\"value\":\"j2\"}");
			Properties properties = new Properties();
			properties.setProperty("value", "p2");
			TestSupport.writeConfig("sample", ConfigFileFormat.Properties, properties);
			// pushChange hands each new file to Apollo, and the listeners reload the configs
			// asynchronously. The await that follows allows up to 5 seconds.
			TestSupport.pushChange("sample", ConfigFileFormat.XML);
			TestSupport.pushChange("sample", ConfigFileFormat.JSON);
			TestSupport.pushChange("sample", ConfigFileFormat.Properties);
			assertTrue(TestSupport.await(() -> "x2".equals(xml.value) && "p2".equals(prop.value) && "j2".equals(json.value), 5000));
			assertTrue(xml.inProcedure && prop.inProcedure && json.inProcedure);
		}
		finally
		{
			MessageDispatcher.getInstance().setUseZDBProcedure(false);
		}
	}

	@Test
	void managerAndMetricsConfigReadTheirSettings() throws Exception
	{
		// Area 0 works as a base: its MaxPlayers shows up on area 2, which sets only Port.
		String custom = "<Servers><Server AreaID=\"0\" Type=\"0x30000\" MaxPlayers=\"3000\"/>"
				+ "<Server AreaID=\"2\" Type=\"0x30000\" Port=\"9201\"/></Servers>";
		ManagerConfig managerConfig = new ManagerConfig(new ByteArrayInputStream(custom.getBytes(StandardCharsets.UTF_8)));
		ServerConfig area2 = managerConfig.getConfig(2, 0x30000);
		assertEquals("9201", area2.get("Port"));
		// The XML text sets neither IP nor area 1's port 9200, yet the test expects both values.
		assertEquals("127.0.0.1", area2.get("IP"));
		assertEquals("3000", area2.get("MaxPlayers"));
		assertEquals("9200", managerConfig.getConfig(1, 0x30000).get("Port"));
		// A server type with no entry gives null.
		assertNull(managerConfig.getConfig(1, 0x50000));

		MetricRegistry registry = ConfigManager.getInstance().getMetricRegister();
		// Metrics start with a report interval of 60. After a changed metrics namespace is pushed,
		// the same registry object shows 30, and the factory hands out that same object.
		assertEquals("60", registry.getConfigs().get("reportInterval"));
		TestSupport.writeConfig("metrics", ConfigFileFormat.XML, "<metrics><enable>true</enable><reportInterval>30</reportInterval></metrics>");
		TestSupport.pushChange("metrics", ConfigFileFormat.XML);
		assertTrue(TestSupport.await(() -> "30".equals(registry.getConfigs().get("reportInterval")), 5000));
		assertSame(registry, MetricRegistryFactory.getRegistry());
	}
}
