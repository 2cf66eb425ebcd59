/*
 * Stand-in for the Fuel HTTP client (see fuel.Fuel): a GET request run with HttpURLConnection.
 */
package fuel.core;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Request {

    private final String mUrl;

    public Request(String url) {
        mUrl = url;
    }

    /**
     * Runs the request off the main thread, then calls back on the main looper: success for a 2xx
     * answer, failure for any other answer or an I/O error.
     */
    public void responseString(final fuel.core.Handler<String> handler) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            public void run() {
                Response response = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
                    int status = connection.getResponseCode();
                    response = new Response(status);
                    if (status < 200 || status > 299) throw new IOException("HTTP " + status);
                    final String body = read(connection.getInputStream());
                    final Response ok = response;
                    main.post(new Runnable() {
                        public void run() {
                            handler.success(Request.this, ok, body);
                        }
                    });
                } catch (final IOException e) {
                    final Response failed = response;
                    main.post(new Runnable() {
                        public void run() {
                            handler.failure(Request.this, failed, new FuelError(e));
                        }
                    });
                }
            }
        }.start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
