/*
 * Posts a UTF-8 text body with 15-second connect and read timeouts and returns the status code and
 * body. It reads the error stream for codes of 400 and above, so HTTP errors come back as a
 * Response and only I/O failures throw.
 */
package app.sdk.core.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The SDK's one HTTP POST. */
public final class HttpHelper {
    private static final int TIMEOUT_MS = 15000;

    public static final class Response {
        public final int code;
        public final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private HttpHelper() {
    }

    public static Response post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            // Closing the output stream finishes the request body before getResponseCode waits for
            // the answer.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // getErrorStream can return null when the server sends no error body. The null check
            // below then leaves the body empty.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = stream.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                    }
                }
            }
            return new Response(code, bytes.toString("UTF-8"));
        } finally {
            // Runs on every path, including when the write or the read throws.
            conn.disconnect();
        }
    }
}
