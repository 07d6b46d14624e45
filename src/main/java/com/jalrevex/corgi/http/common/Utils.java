package com.jalrevex.corgi.http.common;

import java.net.URI;

public class Utils {

    /**
     * Path and query of the URI as sent in the request line; "/" when the URI has no path.
     */
    public static String getPath(URI uri) {
        String path = uri.getRawPath();
        if (path == null || path.isEmpty()) {
            path = "/";
        }
        String query = uri.getRawQuery();
        return query == null ? path : path + "?" + query;
    }

    /**
     * The URI's port, or the scheme's default port (443 for https, else 80) when it has none.
     */
    public static int getPort(URI uri) {
        int port = uri.getPort();
        if (port == -1) {
            port = "https".equals(uri.getScheme()) ? 443 : 80;
        }
        return port;
    }
}
