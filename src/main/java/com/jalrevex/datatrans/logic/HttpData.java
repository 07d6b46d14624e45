package com.jalrevex.datatrans.logic;

import com.jalrevex.corgi.http.httpclient.HttpClientConfig;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP settings built by init in the constructor; DataManager passes config to HttpClient and the
 * header map to each POST.
 */
public class HttpData {
	private Proxy proxy;
	private Map<String, Object> header;
	private HttpClientConfig config;
	
	public HttpData()
	{
		init();
	}

	/**
	 * @return the proxy
	 */
	public Proxy getProxy() {
		return proxy;
	}

	/**
	 * @param proxy
	 *            the proxy to set
	 */
	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * @return the header
	 */
	public Map<String, Object> getHeader() {
		return header;
	}

	/**
	 * @param header the header to set
	 */
	public void setHeader(Map<String, Object> header) {
		this.header = header;
	}

	/**
	 * @return the config
	 */
	public HttpClientConfig getConfig() {
		return config;
	}

	/**
	 * @param config
	 *            the config to set
	 */
	public void setConfig(HttpClientConfig config) {
		this.config = config;
	}
	
	/**
	 * 构造函数中先初始化
	 */
	public void init()
	{
		// 初始配置
		config = new HttpClientConfig();

		// 请求头
		header = new HashMap<String, Object>();

		// 代理,地址为127.0.0.1:3128
		proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 3128));
	}

	/**
	 * 再初始化
	 */
	public void setup()
	{
		// 初始配置
		config = new HttpClientConfig();

		// 请求头
		header = new HashMap<String, Object>();
	}

}
