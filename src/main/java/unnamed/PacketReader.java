/*
 * Reads framed replies from a stock data connection on a background thread and hands each payload
 * to the screen that the current command belongs to. The static currentCommand names the reply
 * awaited and expectedTag the sequence it must carry. readHeader checks both and returns the
 * payload length, or 0 when the frame was consumed or dropped, and run then reads the payload and
 * dispatches it. After a delivered reply the thread calls notify on itself, waking whoever waits
 * on this reader's monitor. Read failures end the thread.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import k.StockMain;

public class PacketReader extends Thread {

    private DataInputStream input;
    private short expectedTag = 0;
    /**
     * Always assigned from shorts, so values above 0x7FFF are stored sign-extended, for example
     * 0x8401 as -31743; the comparisons below rely on that.
     */
    private static int currentCommand = 0;
    /**
     * Set when a 0x8B08 frame arrives while another command is current; run then passes the
     * payload to parseResponse instead of the normal dispatch.
     */
    private boolean awaitingReply = false;
    public int requestId = 0;

    public PacketReader(DataInputStream input) {
        this.input = input;
    }

    public int readHeader(short seq) throws Exception {

        // After these 4 bytes come a 4-byte length, then a 2-byte command, a 2-byte sequence and
        // 16 more header bytes, all counted in length, which leaves length - 20 bytes of payload.
        skipBytes(4);

        int length = this.input.readInt();

        // While 0x50 is current, the whole frame is skipped and the login status is reset, waking
        // the waiter; no command word is read.
        if (PacketReader.currentCommand == (short) 0x50) {

            skipBytes(length);

            synchronized (this) {
                StockMain.mainMenu.setLoginStatus(0);
                notify();
            }

            return 0;
        }

        short command = this.input.readShort();

        if (command != PacketReader.currentCommand) {

            // A frame for another command is consumed whole, since length - 2 covers everything
            // after the command word. Two commands are exceptions: one switches the reader over,
            // and one is handled entirely by readBody.
            if (command == (short) 0x8B08) {

                PacketReader.currentCommand = (short) 0x8B08;
                this.awaitingReply = true;

            } else if (command == (short) 0x8A00) {

                readBody(length);
                return 0;

            } else {

                skipBytes(length - 2);
                return 0;
            }

        }

        short sub = this.input.readShort();

        if (sub != seq) {
            skipBytes(length - 4);
            return 0;
        }

        // Each branch consumes exactly 16 header bytes, so the stream stays aligned. The kline
        // command is 0x8900 ORed with the chart period and is compared in sign-extended form.
        if (StockMain.mainMenu.klineChart != null && PacketReader.currentCommand == (0xffff8900 | StockMain.mainMenu.klineChart.getPeriod())) {

            skipBytes(12);

            StockMain.mainMenu.klineChart.lastVolume = this.input.readInt();

            if (!StockUtils.isKnownCode(StockScreen.stockCode))
                StockMain.mainMenu.klineChart.lastVolume /= 100;

        } else if (StockMain.mainMenu.indexPage != null && PacketReader.currentCommand == (short) 0x8401) {

            skipBytes(8);
            StockMain.mainMenu.indexPage.lastVolume = this.input.readInt();
            skipBytes(4);

        } else {
            skipBytes(16);
        }

        return length - 20;
    }

    public void readBody(int length) {

        byte[] body = null;

		try {

        // On a sequence mismatch, length - 4 skips the rest of the frame after the command and
        // sequence words.
        if (this.input.readShort() != expectedTag) {
            skipBytes(length - 4);
            return;
        }

        skipBytes(16);

        body = readBlock(length - 20);

		} catch (Exception e) {
			return;
		}

        StockMain.mainMenu.currentScreen.setDisplayMode((byte) 3);

        // The code list screen is created once and then reused, with its selection and scroll
        // reset for each new result.
        if (StockMain.mainMenu.codeListScreen == null)
            StockMain.mainMenu.codeListScreen = new CodeListScreen();
        else {
            StockMain.mainMenu.codeListScreen.selectedIndex = 0;
            StockMain.mainMenu.codeListScreen.scrollOffset = 0;
		}

        StockMain.mainMenu.codeListScreen.onPacketReceived(body);
        StockMain.mainMenu.currentScreen.repaint();

        synchronized (this) {
            notify();
        }
    }

    public void run() {

        try {

        while (true) {

            byte[] data = new byte[0];

            try {

                Thread.sleep(1000);

                skipBytes(4);

                // Snapshot of the tag before reading. If setExpectedTag changes it meanwhile, the
                // reply belongs to an older request, and the dispatch below drops it with
                // continue, skipping notify and repaint.
                this.requestId = this.expectedTag;

                int length = readHeader(this.expectedTag);

                if (length == 0)
                    continue;

                data = readBlock(length);

            } catch (Exception e) {
                synchronized (this) {

                // Any read failure ends the loop; the link is marked with state "5" only when the
                // app is still running.
                if (StockMain.mainMenu == null || !StockMain.mainMenu.stockMain.isStarted()) {

                    notify();
                    break;
                }

                StockMain.session.setLinkState("5");
                notify();
                break;
                }
            }

                synchronized (this) {

                    if (this.awaitingReply) {

                        if (StockMain.mainMenu == null) {
                            notify();
                            break;
                        }

                        // Falls back to the index page when no screen is current, so parseResponse
                        // has a target.
                        if (StockMain.mainMenu.currentScreen == null) {
                            StockMain.mainMenu.currentScreen = StockMain.mainMenu.indexPage;
                        }

                        StockMain.mainMenu.currentScreen.setDisplayMode((byte) 2);
                        StockMain.mainMenu.currentScreen.parseResponse(data);

                        notify();
                        this.awaitingReply = false;

                    } else if (StockMain.mainMenu.klineChart != null && PacketReader.currentCommand == (short) (0x8900 | StockMain.mainMenu.klineChart.getPeriod())) {

                        if (this.requestId != this.expectedTag) {
                            continue;
                        }

                        StockMain.mainMenu.klineChart.onPacketReceived(data);

                        StockMain.mainMenu.klineChart.setDisplayMode((byte) 0);
                        // After a kline reply the command becomes 0x8500, so the frames that
                        // follow are taken as live updates.
                        PacketReader.setCurrentCommand((short) 0x8500);

                        notify();

                    } else {
                        // Case labels are sign-extended command words: -32255 is 0x8201, -31488 is
                        // 0x8500, and -30719 to -30711 are the RankMenu.RANK_CODES values.
                        switch (PacketReader.currentCommand) {

                            case -32255:
                                if (this.requestId != this.expectedTag) {
                                    continue;
                                }

                                StockMain.mainMenu.tradesScreen.onPacketReceived(data);

                                StockMain.mainMenu.tradesScreen.setDisplayMode((byte) 0);
                                notify();
                                break;

                            case -32000:
                                if (this.requestId != this.expectedTag) {
                                    continue;
                                }

                                StockMain.mainMenu.currentScreen.onPacketReceived(data);
                                StockMain.mainMenu.currentScreen.setDisplayMode((byte) 0);
                                notify();
                                break;

                            case -31743:
                                if (this.requestId != this.expectedTag) {
                                    continue;
                                }

                                StockMain.mainMenu.indexPage.onPacketReceived(data);

                                StockMain.mainMenu.indexPage.setDisplayMode((byte) 0);
                                notify();

                                break;

                            case -31742:
                                if (this.requestId != this.expectedTag) {
                                    continue;
                                }

                                StockMain.mainMenu.detailPage.applyQuoteData(data);

                                StockMain.mainMenu.detailPage.setDisplayMode((byte) 0);
                                notify();

                                break;

                            case -31488:
                                // live update, applied only while the screen is visible and idle
                                if (StockMain.mainMenu.currentScreen.displayMode == 0 && StockMain.mainMenu.currentScreen.isShown()) {
                                    StockMain.mainMenu.currentScreen.onPushReceived(data);
                                    StockMain.mainMenu.currentScreen.repaint();
                                }

                                notify();
                                break;

                            // This case neither checks the tag nor calls notify.
                            case -31487:
                                StockMain.mainMenu.detailPage.onPushReceived(data);
                                StockMain.mainMenu.detailPage.repaint();
                                break;

                            case -30719:
                            case -30718:
                            case -30717:
                            case -30716:
                            case -30712:
                            case -30711:
                                if (this.requestId != this.expectedTag) {
                                    continue;
                                }

                                StockMain.mainMenu.stockListCanvas.onPacketReceived(data);

                                StockMain.mainMenu.stockListCanvas.setDisplayMode((byte) 0);
                                notify();
                                break;

                            default:
                                break;

                        }

                        // After dispatch, 0x8402 moves on to 0x8501, an active 0x8501 is kept, and
                        // every other command moves to 0x8500.
                        if (PacketReader.currentCommand == (short) 0x8402) {
                            PacketReader.setCurrentCommand((short) 0x8501);
                        } else if (PacketReader.currentCommand != (short) 0x8501) {
                            PacketReader.setCurrentCommand((short) 0x8500);
                        }
                    }
                    StockMain.mainMenu.currentScreen.repaint();

                }

        }

        } catch (Throwable e) {
            // Any other failure ends the reader too: mark the link dropped, so that the next request
            // opens it again, and wake a waiting login.
            if (StockMain.session != null)
                StockMain.session.setLinkState("5");
            synchronized (this) {
                notify();
            }
        }

    }

    public void setExpectedTag(short command) {
        this.expectedTag = command;
    }

    public static synchronized void setCurrentCommand(short command) {
        PacketReader.currentCommand = command;
    }

    /**
     * Reads exactly length bytes in chunks of at most 1024, looping because read may return fewer;
     * 2500 bytes take at least three reads. A negative length or end of stream throws, which ends
     * the run loop.
     */
    private byte[] readBlock(int length) throws IOException {

        if (length < 0)
            throw new IOException();

        byte[] chunk = new byte[Math.min(length, 1024)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;

        while (remaining > 0) {
            int n = this.input.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0)
                throw new EOFException();
            out.write(chunk, 0, n);
            remaining -= n;
        }

        return out.toByteArray();
    }

    /**
     * Discards count bytes with single-byte reads; a count of 0 or less reads nothing.
     */
    private void skipBytes(int count) throws IOException {

        for (int i = 0; i < count; i++) {
            this.input.read();
        }
    }

}
