/*
 * Runs one HTTP request on its own thread, configured through the setters before start. run
 * reports phase 1 before connecting and phase 2 once the reply stream opens, reads the whole
 * reply, and passes it to onResponse. The url, cancel flag and serial are static, so every
 * downloader shares them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends one request to the portal and hands the reply, or null on failure, to its listener.
 */
final class HttpDownloader extends Thread {
    static boolean cancelled = false;
    static int requestSerial = 0;
    static HttpConnection activeConnection = null;
    private static String url;
    private BrowserScreen listener;
    private String requestMethod = HttpConnection.GET;
    private byte[] postBody = null;

    static void setUrl(String value) {
        url = value;
    }

    void setListener(BrowserScreen listener) {
        this.listener = listener;
    }

    void setRequestMethod(String method) {
        this.requestMethod = method;
    }

    void setPostBody(byte[] body) {
        this.postBody = body;
    }

    /**
     * A reply is dropped when the request was cancelled or a newer one was started meanwhile.
     */
    public void run() {
        // The serial is read when the thread starts; if requestSerial has changed by the time the
        // reply is in, a newer request owns the listener and this result is discarded.
        int serial = requestSerial;
        byte[] reply = null;
        try {
            listener.setPhase(1);
            HttpConnection connection = (HttpConnection) Connector.open(url);
            // Published in a static field, where code outside this thread can reach the open
            // connection while the read blocks.
            activeConnection = connection;
            connection.setRequestMethod(requestMethod);
            // The body is written before openInputStream, because opening the input stream sends
            // the request.
            if (postBody != null) {
                OutputStream out = connection.openOutputStream();
                out.write(postBody);
                out.close();
            }
            InputStream in = connection.openInputStream();
            listener.setPhase(2);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            connection.close();
            reply = bytes.toByteArray();
        } catch (Exception e) {
            // Any failure, from connecting through reading, becomes a null reply, which still
            // reaches the listener unless the request was cancelled or superseded.
            reply = null;
        }
        if (cancelled || serial != requestSerial) {
            return;
        }
        listener.onResponse(reply);
    }
}
