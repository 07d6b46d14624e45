/*
 * Posts a byte array to one URL built from host, port and path, and returns the response body
 * decoded as UTF-8.
 */
package com.jalrevex.corgi.server.gameserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts gzip-compressed data to the analytics collector at host:port and path and gives back the
 * answer's body.
 */
public class TalkingGameHttpClient
{
	private final String url;

	public TalkingGameHttpClient(String host, String port, String path)
	{
		this.url = "http://" + host + ":" + port + path;
	}

	public String doPost(byte[] data)
	{
		try
		{
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			// The header only labels the body; data must already be gzip-compressed, since doPost
			// sends it unchanged.
			con.setRequestProperty("Content-Encoding", "gzip");
			try (OutputStream out = con.getOutputStream())
			{
				out.write(data);
			}
			try (InputStream in = con.getInputStream())
			{
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo(body);
				return body.toString(StandardCharsets.UTF_8);
			}
		}
		catch (IOException e)
		{
			// Failures, an HTTP error status included, leave as an unchecked exception naming the
			// URL.
			throw new RuntimeException("post to " + url + " failed", e);
		}
	}
}
