/*
 * Three small config types, one per parser base, let tests see what the config loader hands each
 * kind of config and whether it calls parseConfig inside a procedure. Each parseConfig copies the
 * "value" entry out of its input, then records TestSupport.inProcedure(). The fields are volatile
 * because the test reads them from its own thread after a load that may have run on another.
 */
package com.jalrevex.corgi.core.sample;

import com.alibaba.fastjson.JSONObject;
import com.jalrevex.corgi.core.TestSupport;
import com.jalrevex.corgi.core.config.parser.JsonConfigType;
import com.jalrevex.corgi.core.config.parser.PropConfigType;
import com.jalrevex.corgi.core.config.parser.XmlConfigType;

import java.util.Properties;

import org.dom4j.Element;

/**
 * Configs of each kind that ConfigManager finds in this package; each keeps its value and whether
 * its last parse ran inside a procedure.
 */
public final class Samples
{
	private Samples()
	{
	}

	public static class Xml extends XmlConfigType
	{
		public volatile String value;
		public volatile boolean inProcedure;

		public Xml()
		{
			// All three samples pass the same name to their base and differ only in the parser
			// type they extend.
			super("sample");
		}

		@Override
		public void parseConfig(Element root)
		{
			value = root.elementText("value");
			inProcedure = TestSupport.inProcedure();
		}
	}

	public static class Prop extends PropConfigType
	{
		public volatile String value;
		public volatile boolean inProcedure;

		public Prop()
		{
			super("sample");
		}

		@Override
		public void parseConfig(Properties properties)
		{
			value = properties.getProperty("value");
			inProcedure = TestSupport.inProcedure();
		}
	}

	public static class Json extends JsonConfigType
	{
		public volatile String value;
		public volatile boolean inProcedure;

		public Json()
		{
			super("sample");
		}

		@Override
		public void parseConfig(String content)
		{
			value = JSONObject.parseObject(content).getString("value");
			inProcedure = TestSupport.inProcedure();
		}
	}
}
