/*
 * Fetches a URL as UTF-8 text with 10-second connect and read timeouts, treating any status
 * outside 2xx as an IOException. readAll drains a stream into a byte array.
 */
package com.qdazzleh5;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Plain HTTP helpers.
public class NetHelper {
    public static String httpStringGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            int code = conn.getResponseCode();
            // For example, a 304 or 404 status throws, with the code in the message.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // The stream is closed here, so callers hand it over and must not reuse it.
        in.close();
        return out.toByteArray();
    }
}
