package com.jalrevex.message.convert.decoder;

import com.jalrevex.corgi.core.util.trace.collect.MessageDecoder;

/**
 * Stand-in for the maker's message conversion library, which MessageCollector loads by this name:
 * it hands the message's JSON on as it is.
 */
public class ProtoMessageDecoder implements MessageDecoder
{
	public static final String VERSION = "1";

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
