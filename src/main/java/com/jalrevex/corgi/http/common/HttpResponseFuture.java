/*
 * Completion goes through finish, which under the listeners lock records the result, opens the
 * latch and takes the pending listeners. Only the first of done, abort or setBusy therefore takes
 * effect, and each listener runs exactly once: at finish, or immediately if added afterward. The
 * client prunes its tracked futures with isDone and isTimeout.
 */
package com.jalrevex.corgi.http.common;

import com.jalrevex.corgi.http.httpclient.ExecuteData;
import com.jalrevex.corgi.http.httpclient.HttpClient;

import io.netty.channel.Channel;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The answer to one request. It is finished once, by a response (done), a failure (abort) or
 * the client's refusal (setBusy); then its listeners run. get() waits for it, at most the
 * request timeout counted from the last sign of life (touch).
 */
public class HttpResponseFuture {

	private final int timeoutInMs;
	private final DefaultFullHttpRequest request;
	private final CountDownLatch latch = new CountDownLatch(1);
	private final List<Runnable> listeners = new ArrayList<Runnable>();
	/**
	 * Set at construction; touch moves it forward, which extends both the wait in get and the
	 * isTimeout window.
	 */
	private volatile long lastTouch = System.currentTimeMillis();
	private volatile FullHttpResponse response;
	private volatile Throwable cause;
	private volatile boolean busy;
	private volatile boolean done;
	private HttpClient httpClient;
	private Channel channel;
	private String attachment;

	public HttpResponseFuture(int timeoutInMs, DefaultFullHttpRequest request) {
		this.timeoutInMs = timeoutInMs;
		this.request = request;
	}

	public DefaultFullHttpRequest getRequest() {
		return request;
	}

	public void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public void touch() {
		lastTouch = System.currentTimeMillis();
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy() {
		busy = true;
		finish(null, null, false);
	}

	public void done(FullHttpResponse response) {
		finish(response, null, true);
	}

	public void abort(Throwable cause) {
		finish(null, cause, true);
	}

	/**
	 * Marks done without opening the latch or running listeners, so get() still waits.
	 */
	public void setDone() {
		done = true;
	}

	public boolean isDone() {
		return done;
	}

	public boolean isTimeout() {
		return !done && System.currentTimeMillis() - lastTouch > timeoutInMs;
	}

	/**
	 * Waits for the answer; a failure or a timeout is thrown as an ExecutionException, and a busy
	 * future gives null.
	 */
	public FullHttpResponse get() throws InterruptedException, ExecutionException {
		long left;
		// The wait is recomputed from lastTouch each round, so a touch extends it, and abort opens
		// the latch so the next await returns at once. E.g. timeout 3000 ms, touched at 1000 ms: a
		// get begun at 0 wakes at 3000 with 3000 left, then at 4000 with 1000 left, then aborts
		// with 0 left.
		while (!latch.await(left = lastTouch + timeoutInMs - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) {
			if (left <= 0) {
				abort(new TimeoutException("no answer from " + channel + " within " + timeoutInMs + " ms"));
			}
		}
		if (cause != null) {
			throw new ExecutionException(cause);
		}
		return response;
	}

	public void addListener(final ExecuteData data) {
		addListener(new Runnable() {
			@Override
			public void run() {
				data.execute();
			}
		});
	}

	public void addListener(Runnable listener) {
		synchronized (listeners) {
			// This check shares finish's lock, so a listener is either queued before completion or
			// run here after it, and is never lost or run twice.
			if (latch.getCount() > 0) {
				listeners.add(listener);
				return;
			}
		}
		listener.run();
	}

	private void finish(FullHttpResponse response, Throwable cause, boolean counted) {
		List<Runnable> toRun;
		synchronized (listeners) {
			if (latch.getCount() == 0) {
				return;
			}
			this.response = response;
			this.cause = cause;
			done = true;
			latch.countDown();
			toRun = new ArrayList<Runnable>(listeners);
			listeners.clear();
		}
		// Runs outside the lock; setBusy passes counted false because execRequest returns a busy
		// future before incrementing the count.
		if (counted && httpClient != null) {
			httpClient.recvRequest();
		}
		// Listeners run on the finishing thread, e.g. a network thread for done or the caller's
		// thread in get for a timeout.
		for (Runnable listener : toRun) {
			listener.run();
		}
	}

	@Override
	public String toString() {
		return "HttpResponseFuture[" + attachment + "]";
	}
}
