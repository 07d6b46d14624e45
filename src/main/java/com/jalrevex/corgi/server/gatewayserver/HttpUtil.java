/*
 * Collects request parameters into one flat map, from the query string and, for POST requests,
 * from decoded form fields.
 */
package com.jalrevex.corgi.server.gatewayserver;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.multipart.Attribute;
import org.jboss.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import org.jboss.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import org.jboss.netty.handler.codec.http.multipart.InterfaceHttpData;
import org.jboss.netty.util.CharsetUtil;

public class HttpUtil
{
	public static Map<String, String> parseParam(HttpRequest request) throws Exception
	{
		Map<String, String> paramMap = new HashMap<String, String>();
		
		String uri =request.getUri();
	    String params;
        // Everything after the first "?" is split on "&" and each pair on its first "=", and then
        // both sides are URL-decoded. So "a=1&b&c=x%3Dy+z" yields a="1" and c="x=y z", while "b"
        // has no "=" and is skipped. A repeated key keeps its last value.
        if (uri.contains("?"))
        {
        	params = uri.substring(uri.indexOf("?")+1);
            if(params!=null)
            {
            	String[] queryParam = params.split("&");
            	
            	for(int i = 0;i<queryParam.length;i++)
            	{
            		int index = queryParam[i].indexOf("=");
                    if (index != -1) 
                    {
                        String paramKey = URLDecoder.decode(queryParam[i].substring(0, index), "UTF-8");
                        String paramValue = URLDecoder.decode(queryParam[i].substring(index + 1, queryParam[i].length()), "UTF-8");
                        paramMap.put(paramKey, paramValue);
                    }
            	}
            }
        }

        // Body attributes are added after the query values, so a form field overrides a query
        // parameter of the same name. File uploads and other non-attribute parts are ignored, and
        // the data factory is told not to use disk.
        if (request.getMethod() == HttpMethod.POST)
        {
        	HttpPostRequestDecoder decoder = new  HttpPostRequestDecoder(new  DefaultHttpDataFactory(false), request, CharsetUtil.UTF_8);
            List<InterfaceHttpData> dataList = decoder.getBodyHttpDatas();
            for(InterfaceHttpData data :dataList)
            {
            	switch(data.getHttpDataType())
            	{
            		case Attribute:
            			Attribute attr = (Attribute)data;
            			paramMap.put(attr.getName(), attr.getValue());
            			break;
				default:
					break;
            	}
            }
        }
        
        return paramMap;
	}
}
