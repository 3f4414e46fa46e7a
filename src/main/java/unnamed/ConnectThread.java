/*
 * Opens the server session once a loading screen is shown. It polls every 10 ms until the screen
 * is visible, then opens the stream connection named by the Config-Server application property. It
 * sends one length-prefixed request and reads a length-prefixed reply, which
 * StockUtils.parseServerConfig consumes. On success it builds a fresh MainMenu with chart pages
 * and makes it current. Any exception instead shows an ErrorForm saying that connecting to the
 * server failed. The streams and the connection are closed in finally however the attempt ends.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import k.StockMain;

public class ConnectThread extends Thread {
    public LoadingCanvas screen;
    public StockMain midlet;
    /**
     * The byte written after every request field.
     */
    public byte protocolFlag;

    public ConnectThread(LoadingCanvas loadingCanvas, StockMain s) {
        screen = null;
        midlet = null;
        protocolFlag = 1;
        screen = loadingCanvas;
        midlet = s;
    }

    /**
     * Copies data into packet at pos, adds protocolFlag after it and returns the next free index.
     * For example, a 4-byte field at pos 2 fills indexes 2 to 5, puts the flag at 6 and returns 7.
     */
    private int appendField(byte[] data, byte[] packet, int pos) {
        System.arraycopy(data, 0, packet, pos, data.length);
        pos += data.length;
        packet[pos++] = protocolFlag;
        return pos;
    }

    public void run() {
        StreamConnection streamConnection = null;
        DataInputStream dataInput = null;
        DataOutputStream dataOutput = null;
        try {
            while (true) {
                // Busy-waits with short sleeps, so the thread can be started before its loading
                // screen is displayed.
                if (!screen.isShown()) {
                    Thread.sleep(10L);
                } else {
                    streamConnection = ((StreamConnection) Connector.open(midlet.getAppProperty("Config-Server")));
                    dataInput = streamConnection.openDataInputStream();
                    dataOutput = streamConnection.openDataOutputStream();
                    String report = "Motorola 388C";
                    byte[] repBytes = report.getBytes();
                    byte[] username = "2".getBytes();
                    byte[] pidKey = "P_ID".getBytes();
                    byte[] descKey = "P_Desc".getBytes();
                    byte[] version = "1003".getBytes();
                    // Two bytes of length prefix plus each of the five fields with its trailing
                    // flag byte: with these strings, 2 + 2 + 5 + 7 + 5 + 14 = 35.
                    int totalLen = 2 + username.length + 1 + pidKey.length + 1 + descKey.length + 1 + version.length + 1 + repBytes.length + 1;
                    byte[] packet = new byte[totalLen];
                    // The prefix counts only the body, so 35 bytes in total gives a prefix of 33.
                    StockUtils.writeShort(packet, 0, (short) (totalLen - 2));
                    int pos = 2;
                    pos = appendField(username, packet, pos);
                    pos = appendField(pidKey, packet, pos);
                    pos = appendField(descKey, packet, pos);
                    pos = appendField(version, packet, pos);
                    pos = appendField(repBytes, packet, pos);
                    dataOutput.write(packet);
                    dataOutput.flush();
                    // DataInputStream.readShort is big-endian. A negative length makes the array
                    // allocation throw, which lands in the catch and shows the error form.
                    short responseLen = dataInput.readShort();
                    byte[] responseData = new byte[responseLen];
                    dataInput.readFully(responseData);
                    // Decoded with the platform default encoding before parsing.
                    String responseStr = new String(responseData).substring(0, responseLen);
                    StockUtils.parseServerConfig(responseStr);
                    StockScreen.resetState();
                    // A new menu replaces any earlier one, and its index minute chart starts in
                    // page state 1 as the current screen.
                    StockMain.mainMenu = new MainMenu(midlet);
                    StockMain.mainMenu.setDisplay(StockMain.display);
                    if (StockMain.mainMenu.klineChart == null) {
                        StockMain.mainMenu.klineChart = new KlineChart();
                    }
                    if (StockMain.mainMenu.indexPage == null) {
                        StockMain.mainMenu.indexPage = new MinuteChart();
                        StockMain.mainMenu.indexPage.setPageState(1);
                        StockMain.mainMenu.currentScreen = StockMain.mainMenu.indexPage;
                    }
                    StockMain.display.setCurrent(StockMain.mainMenu);
                    // Leaves the loop after one successful exchange; there is no retry here.
                    break;
                }
            }
        } catch (Exception e) {
            ErrorForm errorForm = new ErrorForm("\u8FDE\u63A5\u670D\u52A1\u5668\u5931\u6548", midlet);
            StockMain.display.setCurrent(errorForm);
        } finally {
            try {
                if (dataOutput != null) dataOutput.close();
                if (dataInput != null) dataInput.close();
                if (streamConnection != null) streamConnection.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
