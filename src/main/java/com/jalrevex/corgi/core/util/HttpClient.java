/*
 * Wraps a single okhttp client whose calls are all enqueued rather than run on the caller's
 * thread, so results and failures reach the given Callback on okhttp's threads. The two-argument
 * post supplies its own callback that logs failures at debug level and closes each response.
 */
package com.jalrevex.corgi.core.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asynchronous HTTP calls over okhttp; posts send JSON.
 */
public class HttpClient
{
	private static final Logger logger = LoggerFactory.getLogger(HttpClient.class);
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	/**
	 * One client serves every call of this instance, so they share its connection pool and
	 * dispatcher.
	 */
	private final OkHttpClient client = new OkHttpClient();

	public void asyncGet(String url, Callback callback)
	{
		client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
	}

	public void asyncPost(String url, String json, Callback callback)
	{
		client.newCall(new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build()).enqueue(callback);
	}

	/**
	 * Posts without waiting for the answer; a failure is only logged.
	 */
	public void asyncPost(String url, String json)
	{
		asyncPost(url, json, new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				logger.debug("post to {} failed", url, e);
			}

			@Override
			public void onResponse(Call call, Response response)
			{
				// Closing releases the unread response body and hands its connection back to the
				// pool.
				response.close();
			}
		});
	}
}
