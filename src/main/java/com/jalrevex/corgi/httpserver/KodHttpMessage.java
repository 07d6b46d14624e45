/*
 * Wraps one received HTTP request for an IRequestListener: HttpServerHandler fills in the request,
 * its content, the remote IP, the channel and any long-link flag before calling execute. Getters
 * parse the body or query string into maps, read headers, or decode a form field.
 * sendResponseAndClose writes a reply directly on the channel, which is how a listener answers
 * after returning NO_RETURN. The handler releases the content buffer once execute returns, so the
 * body getters only work during execute.
 */
package com.jalrevex.corgi.httpserver;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.handler.codec.DecoderResult;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpContent;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KodHttpMessage
{
	private Logger logger = LoggerFactory.getLogger(KodHttpMessage.class);
	
	private HttpRequest request;
	
	private HttpContent content;
	
	private Channel channel;

	private String remoteIP;
	// The 4-byte flag of the server's own long-link request, -1 when none was read.
	private int msgFlag = -1;
	public String getRemoteIP()
	{
		return remoteIP;
	}

	public void setRemoteIP(String remoteIP)
	{
		this.remoteIP = remoteIP;
	}

	
	public void setRequest(HttpRequest request)
	{
		this.request = request;
	}
	
	public void setContent(HttpContent content)
	{
		this.content = content;
	}
	
	/**
	 * Decodes the readable bytes as UTF-8, starting after any flag the handler has already read;
	 * returns null when nothing is left.
	 */
	public String getRealContent()
	{
		ByteBuf buf = content.content();
		if (buf.readableBytes() <= 0)
		{
			return null;
		}
		return buf.toString(Charset.forName("UTF-8"));
	}
	
	public void setMsgFlag(int msgFlag)
	{
		this.msgFlag = msgFlag;
	}

	public void setChannel(Channel channel)
	{
		this.channel = channel;
	}
	
	public Channel getChannel()
	{
		return channel;
	}
	
    /**
     * Parses a form-style body such as a=1&b=2 into a map through splitRevMap; an empty body gives
     * null rather than an empty map.
     */
    public Map<String,Object> getMapContent()
    {
        ByteBuf buf = content.content();
        if (buf.readableBytes() <= 0)
        {
            return null;
        }
        String temp = buf.toString(Charset.forName("UTF-8"));
        return splitRevMap(temp);
    }

	/**
	 * Keeps the query part from the first ? on; for /q?x=1&y=2 that is ?x=1&y=2, giving {x=1,
	 * y=2}, and a URI with no ? gives an empty map.
	 */
	public Map<String, Object> getMapUri()
	{
		String temp_uri = this.getUri();
		int index = temp_uri.indexOf("?");
		temp_uri = (index >= 0  ? temp_uri.substring(index):"");
		return splitRevMap(temp_uri);
	}
	
	/**
	 * Splits on & and then on =, URL-decoding each key and value as UTF-8. A pair with no value
	 * stops parsing, so a=1&b&c=3 gives {a=1}, and a= counts as valueless because split drops the
	 * trailing empty part. A pair with an extra = keeps only the part before the second =, so
	 * a=1=2 maps a to 1.
	 */
	public Map<String,Object> splitRevMap(String str)
	{
        Map<String,Object> map = new HashMap<>();
		if (str.length() > 0)
		{
			if(str.startsWith("?"))
			{
				str = str.substring(1);
			}
			String[] temp_1 = str.split("&");
			for (int i = 0 ; i<temp_1.length ; i++)
			{
				String[] temp_2 = temp_1[i].split("=");
				if(temp_2.length < 2)
				{
					logger.error("wrongful data");
					return map;
				}
				try 
				{
					map.put(URLDecoder.decode(temp_2[0], "UTF-8"), URLDecoder.decode(temp_2[1], "UTF-8"));
				} 
				catch (UnsupportedEncodingException | IllegalArgumentException e) 
				{
					logger.error("invaile url={},error={}",str,e.getMessage());
					// Unlike a malformed pair, a decoding failure discards every pair already
					// read.
					return new HashMap<>();
				}
			}
		}
		return map;
	}
	
	public HashMap<String, Object> headers()
	{
		// Repeated header names keep only the last value, because each entry overwrites the map.
		HashMap<String, Object> headersMap = new HashMap<>();
		List<Map.Entry<String, String>> listEntries = request.headers().entries();
		for(Map.Entry<String, String> entry : listEntries)
		{
			headersMap.put(entry.getKey(), entry.getValue());
		}
		return headersMap;
	}
	
	public String getUri()
	{
		return request.getUri();
	}
	
	public DecoderResult getDecoderResult()
	{
		return request.getDecoderResult();
	}
	
	public HttpMethod getMethod()
	{
		return request.getMethod();
	}

	public HttpVersion getHttpVersion()
	{
		return request.getProtocolVersion();
	}

	/**
	 * Only logs when no channel has been set; otherwise the connection is closed once the write
	 * completes, whatever the keep-alive state.
	 */
	public void sendResponseAndClose(String resp)
	{
		if(channel == null)
		{
			logger.error("channel is null ,resp={}",resp);
			return;
		}
		FullHttpResponse response = createResponse(resp);
		ChannelFuture future = channel.writeAndFlush(response);
        future.addListener(ChannelFutureListener.CLOSE);
	}
	
    private FullHttpResponse createResponse(String responseContent)
    {
    	byte[] data = null;
    	if (null != responseContent)
    	{
    		data = responseContent.getBytes(Charset.forName("UTF-8"));
    	}
    	else
    	{
    		data = "".getBytes(Charset.forName("UTF-8"));
    	}
    	ByteBuf buf;
    	// Content-Length counts the bytes written, UTF-8 bytes and not characters. Like a direct
    	// reply, it puts the request's long-link flag first.
    	buf = UnpooledByteBufAllocator.DEFAULT.directBuffer(data.length + 4);
    	if (msgFlag != -1)
    		buf.writeInt(msgFlag);
		buf.writeBytes(data);
		FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, buf);
		response.headers().set("Content-Type", "text/html; charset=UTF-8");
		response.headers().set("Content-Length", response.content().readableBytes());
        return response;
    }
    
    /**
     * Decodes the request body with Netty's POST decoder and returns the named field only when it
     * is a plain attribute; other data types and any exception yield null. The decoder is
     * destroyed on every path, including the early returns.
     */
    public String parsePostData(String formField)
    {
    	HttpPostRequestDecoder decoder = null;
    	try
    	{
        	decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), request, Charset.forName("UTF-8"));
        	InterfaceHttpData data = decoder.getBodyHttpData(formField);
        	if (data.getHttpDataType() == InterfaceHttpData.HttpDataType.Attribute)
        	{
        		Attribute attribute = (Attribute) data;
        		return attribute.getValue();
        	}
        	else
        	{
        		logger.error("invalid http data type {}", data.getHttpDataType().toString());
        		return null;
        	}
    	}
    	catch(Exception e)
    	{
    		logger.error("exception in parsePostData: {}", e.getMessage());
    		return null;
    	}
    	finally
    	{
    		if (decoder != null)
    		{
    			decoder.destroy();
    		}
    	}
    }
    
	/**
	 * Requires setChannel to have been called first.
	 */
	public void closeResponse()
	{
		channel.close();
	}
}
