/*
 * connPost does the whole exchange in one call: it writes every param part, then each file part
 * streamed from disk in 8 KB chunks, then the closing delimiter, closes the body and reads the
 * status. Any IOException on the way, a missing file included, is logged and becomes false, so
 * callers get only a boolean. Parts go out in their maps' iteration order, and both maps must be
 * non-null.
 */
package com.zalvalio.putaotang.live.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts params as form fields and files (field name to path) in one multipart/form-data request.
 */
public class HttpPostUtils {
    private static final String TAG = "HttpPostUtils";
    private static final String BOUNDARY = "NEVideoPlayerUploadBoundary";
    private static final String LINE_END = "\r\n";
    private final String mUrl;
    private final Map<String, String> mParams;
    private final Map<String, String> mFilepaths;

    public HttpPostUtils(String url, Map<String, String> params, Map<String, String> filepaths) {
        mUrl = url;
        mParams = params;
        mFilepaths = filepaths;
    }

    /**
     * True only when the server answers 200.
     */
    public boolean connPost() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            try (OutputStream out = conn.getOutputStream()) {
                for (Map.Entry<String, String> param : mParams.entrySet()) {
                    // A text part is the delimiter line, the Content-Disposition line, a blank
                    // line, then the value and CRLF; appKey set to k1 ends as name="appKey", blank
                    // line, k1.
                    writeText(out, partHeader(param.getKey()) + param.getValue() + LINE_END);
                }
                for (Map.Entry<String, String> filepath : mFilepaths.entrySet()) {
                    File file = new File(filepath.getValue());
                    // With key log and a file named a.txt the header reads name="log";
                    // filename="a.txt", partHeader adding the outer quotes.
                    writeText(out, partHeader(filepath.getKey() + "\"; filename=\"" + file.getName()));
                    try (InputStream in = new FileInputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // CRLF after the raw bytes separates them from the next delimiter.
                    writeText(out, LINE_END);
                }
                // The delimiter followed by two dashes marks the last part.
                writeText(out, "--" + BOUNDARY + "--" + LINE_END);
            }
            // The body stream is closed by this point, so the request is complete before the
            // status is read.
            int code = conn.getResponseCode();
            conn.disconnect();
            return code == 200;
        } catch (IOException e) {
            Log.e(TAG, "connPost failed: " + e.getMessage());
            return false;
        }
    }

    private static String partHeader(String name) {
        return "--" + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\"" + name + "\""
                + LINE_END + LINE_END;
    }

    private static void writeText(OutputStream out, String text) throws IOException {
        // UTF-8 keeps the bytes of non-ASCII names and values.
        out.write(text.getBytes("UTF-8"));
    }
}
