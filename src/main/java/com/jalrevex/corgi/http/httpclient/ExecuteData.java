/*
 * Runs the subclass's run() and marks the future it returns as done.
 */
package com.jalrevex.corgi.http.httpclient;

import com.jalrevex.corgi.http.common.HttpResponseFuture;

public abstract class ExecuteData {
	public void execute() {
		HttpResponseFuture future = run();
		future.setDone();
	}

	public abstract HttpResponseFuture run();
}
