package com.quatarel.smartsante.soap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * HTTP layer of the web service clients: builds a request for a URL (a GET without body, or a POST
 * carrying a body such as a SOAP envelope) and runs it on the calling thread.
 */
public class MyHttpConnectionManager {
    public static final String LOG_TAG = MyHttpConnectionManager.class.getSimpleName();

    private static final int TIMEOUT = 30000;

    /**
     * A request without body (HTTP GET) for the given URL.
     */
    public static MyHttpConnection getConnectionForEmptyRequest(String url) {
        return new MyHttpConnection(url, null, null);
    }

    /**
     * A POST carrying the given body, sent with the given content type.
     */
    public static MyHttpConnection getConnectionForRequest(String url, String contentType, byte[] body) {
        return new MyHttpConnection(url, contentType, body);
    }

    public static class MyHttpConnection {
        private final String mUrl;
        private final String mContentType;
        private final byte[] mBody;
        private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

        MyHttpConnection(String url, String contentType, byte[] body) {
            mUrl = url;
            mContentType = contentType;
            mBody = body;
        }

        public MyHttpConnection setHeader(String name, String value) {
            mHeaders.put(name, value);
            return this;
        }

        /**
         * Sends the request and returns the body of the answer, read in full. An HTTP error status
         * throws an IOException.
         */
        public InputStream execute() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            try {
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                connection.setUseCaches(false);
                for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (mBody != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    if (mContentType != null) {
                        connection.setRequestProperty("Content-Type", mContentType);
                    }
                    connection.setFixedLengthStreamingMode(mBody.length);
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(mBody);
                    } finally {
                        out.close();
                    }
                } else {
                    connection.setRequestMethod("GET");
                }

                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " for " + mUrl);
                }
                InputStream in = connection.getInputStream();
                try {
                    return new ByteArrayInputStream(IOUtils.toByteArray(in));
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
