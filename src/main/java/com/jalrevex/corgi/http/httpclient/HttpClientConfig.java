package com.jalrevex.corgi.http.httpclient;

/**
 * Settings of an HttpClient; times in milliseconds, sizes in bytes.
 */
public class HttpClientConfig {
    public int connectionTimeOutInMs = 5000;
    public int requestTimeoutInMs = 30000;
    /** How often finished and timed-out futures are pruned. */
    public long timerInterval = 1000;
    public int maxLength = 10 * 1024 * 1024;
    public int maxChunkSize = 8192;
    public int receiveBuffer = 64 * 1024;
    public int sendBuffer = 64 * 1024;
    public int maxConcurentHttpRequest = 10000;
    public int maxLongLinkHttpRequest = 10000;
    public int maxEachLongLinkHttpRequest = 10000;
    public String userAgent = "corgi-httpclient";
    /** Content types a short-link response may have; null accepts any. */
    public String[] acceptedContentTypes = null;

    public void setMaxConcurentRequests(int maxConcurentHttpRequest) {
        this.maxConcurentHttpRequest = maxConcurentHttpRequest;
    }
}
