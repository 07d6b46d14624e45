/*
 * Holds one remote HTTP endpoint as a URL prefix plus host and port, built either by parsing a
 * prefix string or from host, port and a scheme flag; senders append request paths to the prefix
 * and key their node maps by host and port.
 */
package com.jalrevex.net.netty3;

public class CommunicationClientNode
{
    /**
     * Shared by every instance: when set, isSsl reports true whatever the prefix.
     */
    public static boolean ssl = false;

    private String urlPrefix = null;
    
    private String host = null;

    private int port;

    public CommunicationClientNode(String urlPrefix)
    {
        this.urlPrefix = urlPrefix;
        // https is tested before http because any string containing https also contains http; only
        // the parameter is trimmed, the field keeps the full string.
        if (urlPrefix.contains("https"))
        {
            urlPrefix = urlPrefix.substring(7);
        }
        else if (urlPrefix.contains("http"))
        {
            urlPrefix = urlPrefix.substring(6);
        }
        else
        {
            urlPrefix = urlPrefix.substring(1);
        }
        int index = urlPrefix.indexOf(":");
        if(index > 0){
	        this.host = urlPrefix.substring(0, index);
	        this.port = Integer.parseInt(urlPrefix.substring(index + 1, urlPrefix.length()));
        }
    }
    
    public CommunicationClientNode(String host,int port,boolean ssl){
    	if(ssl){
    		this.urlPrefix = "https://"+host+":"+port;
    	}else{
    		this.urlPrefix = "http://"+host+":"+port;
    	}
    	this.host = host;
    	this.port = port;
    }

    public String getUrlPrefix()
    {
        return urlPrefix;
    }

    /**
     * Writes the slash form the first constructor parses; the port field is left unchanged.
     */
    public void setUrlPrefix(int port)
    {
        urlPrefix = "/"+this.host+":"+port;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public boolean isSsl()
    {
        return ssl || urlPrefix.startsWith("https");
    }
}
