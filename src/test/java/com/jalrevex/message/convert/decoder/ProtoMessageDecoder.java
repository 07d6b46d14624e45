package com.jalrevex.message.convert.decoder;

import com.jalrevex.corgi.core.util.trace.collect.MessageDecoder;

/**
 * Test double of the message decoder that MessageCollector loads by this name.
 */
public class ProtoMessageDecoder implements MessageDecoder
{
	public static final String VERSION = "test-1";

	private static final ProtoMessageDecoder instance = new ProtoMessageDecoder();

	public static ProtoMessageDecoder getInstance()
	{
		return instance;
	}

	@Override
	public String decode(int protocolId, String messageJson)
	{
		return messageJson;
	}

	@Override
	public String getVersion()
	{
		return VERSION;
	}

	@Override
	public String getClasses()
	{
		return "{}";
	}

	@Override
	public String getComponents()
	{
		return "{}";
	}
}
