/*
 * Calls the client's clearTimeOutReq and then sleeps for the configured timerInterval, repeating
 * until setClose(true) or an interrupt stops it.
 */
package com.jalrevex.corgi.http.httpclient.thread;

import com.jalrevex.corgi.http.httpclient.HttpClient;

/**
 * Prunes the client's finished and timed-out futures until it is closed.
 */
public class ClearTimeOutReq implements Runnable {
    private final HttpClient client;
    /**
     * volatile so that setClose from another thread is seen at the next check. A sleeping loop
     * still waits out its current interval first.
     */
    private volatile boolean close = false;

    public ClearTimeOutReq(HttpClient client) {
        this.client = client;
    }

    public void setClose(boolean close) {
        this.close = close;
    }

    @Override
    public void run() {
        while (!close) {
            client.clearTimeOutReq();
            try {
                Thread.sleep(client.getmConf().timerInterval);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
