/*
 * Stand-in for local runs and tests: the startup config server. It reads the client's hello
 * (2-byte big-endian length + that many bytes) and answers with a 2-byte length and an ASCII INI
 * text (CRLF lines) that points the client at the other stand-ins on 127.0.0.1.
 */
package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class ConfigServer {

    private final ServerSocket socket;
    private final byte[] reply;

    private ConfigServer(ServerSocket socket, String text) {
        this.socket = socket;
        this.reply = text.getBytes(StandardCharsets.US_ASCII);
    }

    public static ConfigServer start(int port, int quotePort, int tradePort, int httpPort) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        final ConfigServer cs = new ConfigServer(ss, configText(quotePort, tradePort, httpPort));
        Thread t = new Thread(cs::acceptLoop, "config-accept");
        t.setDaemon(true);
        t.start();
        return cs;
    }

    /** The reply text. */
    public static String configText(int quotePort, int tradePort, int httpPort) {
        String web = "http://127.0.0.1:" + httpPort;
        return "[status]\r\nstatus=1\r\n"
            + "[quoteservers]\r\n127.0.0.1," + quotePort + "=1\r\n"
            + "[tradeservers]\r\n127.0.0.1," + tradePort + "=1\r\n"
            + "[infoservers]\r\n"
            + "f10=" + web + "/f10/\r\n"
            + "stockinfo=" + web + "/info/index.txt\r\n"
            + "help=" + web + "/help/help.txt\r\n"
            + "message=" + web + "/msg/notice.txt\r\n"
            + "authurl=" + web + "/auth\r\n"
            + "zytz=" + web + "/zytz.txt\r\n";
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "config-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket c = s) {
            c.setSoTimeout(15000);
            DataInputStream in = new DataInputStream(c.getInputStream());
            byte[] hello = new byte[in.readUnsignedShort()];
            in.readFully(hello);
            DataOutputStream out = new DataOutputStream(c.getOutputStream());
            out.writeShort(reply.length);
            out.write(reply);
            out.flush();
        } catch (IOException e) {
            // a broken or silent client: nothing to answer
        }
    }
}
