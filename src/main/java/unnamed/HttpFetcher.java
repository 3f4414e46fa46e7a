package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpFetcher extends Thread {
    private String url;
    private String onlineHost;
    public Object result;

    public HttpFetcher(String url, String host) {
        this.url = url;
        this.onlineHost = host;
        this.result = null;
    }

    public void run() {
        InputStream in = null;
        HttpConnection conn = null;
        byte[] buf = null;

        try {
            if (onlineHost != null && url.length() > 7 && url.substring(0, 7).equals("http://")) {
                int idx = url.indexOf('/', 7);
                String redirectUrl = url.substring(0, 7) + onlineHost + "/";
                if (idx >= 0) {
                    redirectUrl = redirectUrl + url.substring(idx + 1);
                }
                conn = (HttpConnection) Connector.open(redirectUrl);
                String hostHeader = idx >= 0 ? url.substring(7, idx) : url.substring(7);
                conn.setRequestProperty("X-Online-Host", hostHeader);
            } else {
                conn = (HttpConnection) Connector.open(url);
            }

            in = conn.openInputStream();
            int responseCode = conn.getResponseCode();

            if (responseCode == 404) {
                result = new Exception("页面未找到！");
            } else {
                // The buffer starts at 256 bytes and doubles whenever it fills, so a read never
                // asks for zero bytes; at end of stream it is trimmed to the bytes read, e.g. 300
                // bytes grows it to 512, then trims it to 300.
                int capacity = 256;
                int offset = 0;
                buf = new byte[capacity];
                while (true) {
                    int bytesRead = in.read(buf, offset, capacity - offset);
                    if (bytesRead < 0) {
                        if (capacity > offset) {
                            byte[] trimmed = new byte[offset];
                            System.arraycopy(buf, 0, trimmed, 0, offset);
                            buf = trimmed;
                        }
                        break;
                    }
                    offset += bytesRead;
                    if (offset == capacity) {
                        byte[] doubled = new byte[capacity << 1];
                        System.arraycopy(buf, 0, doubled, 0, capacity);
                        buf = doubled;
                        capacity <<= 1;
                    }
                }
                result = buf;
            }
        } catch (Exception e) {
            result = new Exception("连接服务器失败！");
        } finally {
            try {
                if (in != null) { in.close(); }
                if (conn != null) { conn.close(); }
            } catch (Exception e) {}
        }

        // This runs after both the success and failure paths, so a waiting caller is woken either
        // way.
        try {
            synchronized (this) {
                notify();
            }
        } catch (Exception e) {}
    }
}
