package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import k.StockMain;

/**
 * The persistent connection to the quote server (trading uses SocketTask). A PacketReader reads
 * the replies; requests mirror the reply frame, big-endian:
 *
 * <pre>
 * 0   4   reserved, 0
 * 4   4   reserved, 0
 * 8   4   int L = 20 + body length (the bytes after this field)
 * 12  2   short command, as PacketReader.setCurrentCommand
 * 14  2   short tag, new for each request; the server echoes it in every reply and push
 * 16  16  reserved, 0
 * 32      body: short count, short offset, then each code as 12 bytes of UTF-16LE, NUL-padded
 * </pre>
 *
 * The number of codes is (L - 24) / 12; count and offset are the command's own (bars and page for
 * a k-line, rows and page for a ranking, whose one code is the market type in decimal). Login is
 * command 0x50 with no codes.
 */
public class QuoteConnection {
    public Object lock = new Object();
    public boolean closed = false;
    /** Set once logged in; PacketReader sets "5" when the link drops. */
    public String linkState = null;

    private StreamConnection connection;
    private DataOutputStream output;
    private PacketReader reader;
    /**
     * Incremented for every request; as a short it wraps from 32767 to -32768.
     */
    private short tag = 0;

    public QuoteConnection() throws Exception {
        open();
    }

    /**
     * Connects to the first quote server and logs in; PacketReader answers the login by setting
     * the menu's login status to 0, so 1 is left on failure.
     */
    private void open() throws Exception {
        // Only the first quote server is tried.
        connection = (StreamConnection) Connector.open("socket://" + StockUtils.quoteServers.elementAt(0));
        output = connection.openDataOutputStream();
        reader = new PacketReader(connection.openDataInputStream());
        // Set to 1 before the login is sent; only PacketReader's reply changes it to 0.
        StockMain.mainMenu.setLoginStatus(1);
        // Set before the reader starts, so the login reply is read as command 0x50.
        PacketReader.setCurrentCommand((short) 0x50);
        // The reader is started and the login sent while holding its monitor. wait gives up after
        // 30 seconds, and the status is checked either way.
        synchronized (reader) {
            reader.start();
            sendRequest((short) 0x50, (short) 0, (short) 0, new String[0]);
            reader.wait(30000L);
        }
        // On failure linkState keeps its old value: null on the first open, "5" on a reconnect, so
        // the next request tries again.
        if (StockMain.mainMenu.getLoginStatus() == 0) {
            linkState = "0";
        }
    }

    /**
     * A dropped link is opened again before the request is written.
     */
    public void sendRequest(short cmd, short count, short offset, String[] codes) {
        try {
            if ("5".equals(linkState)) {
                closeConnection();
                open();
                // open left 0x50 as the current command, so the request's own command is set
                // again.
                PacketReader.setCurrentCommand(cmd);
            }
            // Serialised so that the tag, the expected tag and the frame stay matched when threads
            // send at once.
            synchronized (output) {
                tag++;
                reader.setExpectedTag(tag);
                // 36 is the 32-byte header plus count and offset, followed by 12 bytes per code.
                // For one code the frame is 48 bytes and L is 36.
                byte[] frame = new byte[36 + 12 * codes.length];
                // L excludes the first 12 bytes.
                StockUtils.writeInt(frame, 8, frame.length - 12);
                StockUtils.writeShort(frame, 12, cmd);
                StockUtils.writeShort(frame, 14, tag);
                StockUtils.writeShort(frame, 32, count);
                StockUtils.writeShort(frame, 34, offset);
                for (int i = 0; i < codes.length; i++) {
                    String code = codes[i];
                    // Codes are cut to 6 characters, and shorter codes leave NUL padding. Each
                    // character is written low byte first.
                    for (int j = 0; j < 6 && j < code.length(); j++) {
                        frame[36 + 12 * i + 2 * j] = (byte) code.charAt(j);
                        frame[37 + 12 * i + 2 * j] = (byte) (code.charAt(j) >> 8);
                    }
                }
                output.write(frame);
                output.flush();
            }
        } catch (Exception e) {
            // Any failure marks the link as dropped; the next request reconnects, but this request
            // is not sent again.
            linkState = "5";
        }
    }

    public void log(String message) {
        System.out.println("quote connection: " + message);
    }

    public void setLinkState(String state) {
        linkState = state;
    }

    public void closeConnection() {
        try {
            output.close();
            connection.close();
        } catch (IOException e) {
        }
    }
}
