/*
 * Checks low-level trading rules against the local TradeServer after one class-wide setup. That
 * setup reaches the main menu, marks the subscription paid, sets a broker code and hands the trade
 * server to TradingTest's helpers. Tests run in name order and share app state: r3 ends by logging
 * in and storing the trading menu in TradingTest.trading, which r4, r5 and r7 then drive through
 * TradingTest.open. Tests that redirect StockUtils.tradeServers to a local socket put the old
 * entry or vector back in finally, so a failure does not break later tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.TradeServer;

/**
 * The rules trading rests on: the reply layout, paging, refusals by the server, the date
 * checks of the range form and the price parser. Uses the steps of TradingTest.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeRulesTest {
    /**
     * Shared with TradingTest.trade by start(), so both classes' helpers read the same account.
     */
    static TradeServer trade;

    @BeforeClass
    public static void start() throws Exception {
        // TradingTest.menu is set here because TradingTest.login, used at the end of r3, shows it
        // before pressing 2.
        TradingTest.menu = App.toMainMenu();
        App.paid();
        // A non-empty broker code; TradingTest.j01 shows that an empty one gets a message instead
        // of the login form.
        AppConfig.instance.account = "888888";
        trade = TradingTest.trade = App.trade();
    }

    /**
     * Field i of a split reply as text; the fields hold the little-endian bytes that utf16
     * produced.
     */
    static String text(Vector fields, int i) {
        return StockUtils.decodeUnicodeText((byte[]) fields.elementAt(i));
    }

    /**
     * In little-endian UTF-16 each ASCII char takes two bytes, so "\0" becomes 0,0 and "\1"
     * becomes 1,0.
     */
    static byte[] utf16(String s) throws Exception {
        return s.getBytes("UTF-16LE");
    }

    @Test
    public void r1_fieldsEndWithZeroPairsRecordsWithOnePairAndTheFirstRecordCarriesStatusAndMessage() throws Exception {
        // Two records: status "0", message 成功, then fields a and b, closed by "\1"; then c and d,
        // closed by another "\1"; then an unterminated tail e.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        String[] parts = { "0", "\0", "\u6210\u529F", "\0", "a", "\0", "b", "\0", "\1", "c", "\0", "d", "\0", "\1", "e" };
        for (int i = 0; i < parts.length; i++)
            b.write(utf16(parts[i]));
        byte[] reply = b.toByteArray(); // the tail "e" has no terminator

        // The six "\0" parts give six pieces, so the tail e, which no zero pair closes, is not
        // returned as a field.
        Vector flat = StockUtils.splitBySeparator(reply, TradeConstants.zeroPair);
        assertEquals(6, flat.size());
        assertEquals("0 \u6210\u529F a b", text(flat, 0) + " " + text(flat, 1) + " " + text(flat, 2) + " " + text(flat, 3));

        // Two "\1" parts give two records; again the tail after the last one gives no third
        // record.
        Vector records = StockUtils.splitBySeparator(reply, TradeConstants.onePair);
        assertEquals(2, records.size());
        Vector first = StockUtils.splitBySeparator((byte[]) records.elementAt(0), TradeConstants.zeroPair);
        Vector second = StockUtils.splitBySeparator((byte[]) records.elementAt(1), TradeConstants.zeroPair);
        // field j of a record is at j + 2 in the first record and at j in the others
        assertEquals("a b", text(first, 0 + 2) + " " + text(first, 1 + 2));
        assertEquals("c d", text(second, 0) + " " + text(second, 1));
        // The second record's bytes are c, a zero pair, d and a zero pair, so splitting leaves
        // exactly these two fields.
        assertEquals(2, second.size());

        // Three zero bytes yield no fields at all, while a null reply yields null rather than an
        // empty Vector.
        assertEquals(0, StockUtils.splitBySeparator(new byte[] { 0, 0, 0 }, TradeConstants.zeroPair).size());
        assertNull(StockUtils.splitBySeparator(null, TradeConstants.zeroPair));
    }

    /** Page n of the holdings list, as TradeQueryScreen asks for it. */
    static Vector holdings(int page) throws Exception {
        // The body uses one byte per ASCII char, unlike the UTF-16 replies.
        byte[] body = (trade.accountNumber() + "\0" + "0\0" + "0\0\0\1").getBytes();
        StockPacket packet = new StockPacket();
        packet.setCode(AppConfig.instance.account);
        packet.setFlags("03");
        // The page number travels in the sequence field; r2 shows that pages 1 and 2 return
        // different replies.
        packet.setSequence(page);
        // The timestamp field carries the body length in bytes; r2b's server reads exactly that
        // many bytes after the 70-byte header.
        packet.setTimestamp(body.length);
        // Element 0 of the result is a Boolean saying whether more pages follow, and every later
        // element holds one record's bytes.
        return StockUtils.fetchWithStatusCheck(packet.toBytes(), body);
    }

    @Test
    public void r2_theSequenceIsThePageAndTypeCodeOneSaysMoreFollowEvenInAcknowledgedChunks() throws Exception {
        // Page 1 is full and says more follow; page 2 holds at most one page and says none follow.
        Vector first = holdings(1), second = holdings(2);
        assertEquals(Boolean.TRUE, first.elementAt(0));
        assertEquals(Boolean.FALSE, second.elementAt(0));
        assertEquals(TradeServer.PAGE_SIZE, first.size() - 1);
        assertTrue(second.size() > 1 && second.size() - 1 <= TradeServer.PAGE_SIZE);

        trade.setMaxChunk(30); // a reply of several packets, each but the last acknowledged
        Vector chunked;
        try {
            chunked = holdings(1);
        } finally {
            // Restored in finally so that a failed fetch does not leave the small chunk size in
            // place for later tests.
            trade.setMaxChunk(9999);
        }
        assertEquals(first.size(), chunked.size());
        assertEquals(Boolean.TRUE, chunked.elementAt(0));
        // Compared as UTF-16LE text, since assertEquals on byte arrays compares identity, not
        // contents.
        for (int i = 1; i < first.size(); i++)
            assertEquals(new String((byte[]) first.elementAt(i), "UTF-16LE"), new String((byte[]) chunked.elementAt(i), "UTF-16LE"));
    }

    @Test
    public void r2b_aReplyCutOffInItsLastPacketIsNoReply() throws Exception {
        // A local server for one exchange only (backlog 1); port 0 takes any free port.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                // 70 bytes is the request header size read here; first is a complete record whose
                // status is 0 and whose header will say more packets follow.
                byte[] request = new byte[70], first = utf16("0\0ok\0a\0\1");
                in.readFully(request);
                // Reads the request body, whose length the client put in the header's timestamp
                // field.
                in.readFully(new byte[new StockPacket(request).getTimestampValue()]);
                StockPacket h = new StockPacket();
                h.setFlag('1'); // more packets follow
                h.setTimestamp(first.length);
                out.write(h.toBytes());
                out.write(first);
                in.readFully(request); // the ack
                h.setFlag('0'); // the last packet, saying success, whose body breaks off
                h.setTypeCode('1');
                // The header promises 100 body bytes but only 10 follow before the try block
                // closes the socket, so the client's read comes up short.
                h.setTimestamp(100);
                out.write(h.toBytes());
                out.write(new byte[10]);
            } catch (Exception e) {
            }
        }).start();
        Vector servers = StockUtils.tradeServers;
        // The whole list is replaced by this one entry, so the fetch can reach only this socket.
        StockUtils.tradeServers = new Vector();
        StockUtils.tradeServers.addElement("127.0.0.1:" + server.getLocalPort());
        try {
            holdings(1);
            fail("a cut-off reply was taken");
        } catch (Exception e) {
            // The cut-off reply surfaces as an exception carrying the busy-network message, not as
            // a partial Vector.
            assertEquals("\u7F51\u7EDC\u5FD9\uFF0C\u8BF7\u7A0D\u5019\u518D\u8BD5\u3002", e.getMessage()); // 网络忙，请稍候再试。
        } finally {
            StockUtils.tradeServers = servers;
            server.close();
        }
    }

    @Test
    public void r3_aRefusedLoginShowsTheServersMessage() throws Exception {
        App.key(TradingTest.menu, '2');
        LoginScreen form = (LoginScreen) App.waitFor(LoginScreen.class);
        TradingTest.set(form, "numberField", trade.accountNumber());
        // The server refuses this password; afterwards the form must show an empty password field.
        TradingTest.set(form, "passwordField", "999999");
        App.command(form, form.okCommand);
        MessageScreen refusal = (MessageScreen) App.waitFor(MessageScreen.class);
        assertEquals("\u5BC6\u7801\u9519\u8BEF\n", App.textOf(refusal)); // 密码错误
        assertFalse(StockSession.getInstance().loggedIn);
        assertEquals("", ((TextInputField) App.field(form, "passwordField")).getText());
        App.command(refusal, refusal.backCommand);
        App.waitFor(LoginScreen.class);

        // Leaves a logged-in trading menu for r4, r5 and r7.
        TradingTest.trading = TradingTest.login(trade.accountNumber(), trade.password());
    }

    @Test
    public void r4_aRefusedOrderShowsTheServersMessageAndIsNotPlaced() throws Exception {
        int count = trade.orders().size();
        // A quantity of 150 is not a multiple of 100, and the server refuses it with the message
        // checked below.
        StockTradePage page = TradingTest.buyPage("600000", "10", "150");
        MessageScreen confirm = TradingTest.confirm(page, "\u4E70\u5165");
        App.command(confirm, confirm.okCommand);
        // TradeConfirmScreen is itself a MessageScreen, so next must skip the confirm screen to
        // reach the refusal.
        MessageScreen refusal = (MessageScreen) TradingTest.next(MessageScreen.class, confirm);
        assertEquals("\u4E70\u5165\u6570\u91CF\u5FC5\u987B\u662F100\u7684\u6574\u6570\u500D\n", App.textOf(refusal)); // 买入数量必须是100的整数倍
        // The order count is unchanged, so the refusal happened before any order was stored.
        assertEquals(count, trade.orders().size());
        App.command(refusal, refusal.backCommand);
        App.waitFor(StockTradePage.class);
    }

    @Test
    public void r5_theRangeFormTakesOnlyRealDatesInOrder() throws Exception {
        String start = "\u8BF7\u8F93\u5165\u5408\u6CD5\u8D77\u59CB\u65E5\u671F\u3002\u4F8B\u598220030304\u3002\n"; // 请输入合法起始日期。
        String end = "\u8BF7\u8F93\u5165\u5408\u6CD5\u7ED3\u675F\u65E5\u671F\u3002\u4F8B\u598220030304\u3002\n"; // 请输入合法结束日期。
        String reversed = "\u60A8\u7684\u7ED3\u675F\u65E5\u671F\u5C0F\u4E8E\u8D77\u59CB\u65E5\u671F\u3002\n"; // 您的结束日期小于起始日期。
        // Each case holds a start date, an end date and the expected message. A seven-digit start,
        // February 31 and February 29 of 2003, which is not a leap year, all fail the start check.
        // Month 13 fails the end check, and an end before the start gives the order message.
        String[][] cases = { { "2003021", "20030304", start }, { "20030231", "20030304", start },
                { "20030229", "20030304", start }, { "20030201", "20031301", end }, { "20030305", "20030304", reversed } };
        TradingTest.openRow('5', 1); // 历史成交查询
        DateRangeForm form = (DateRangeForm) App.waitFor(DateRangeForm.class);
        for (int i = 0; i < cases.length; i++) {
            // Shown again before each try, because each answer screen replaces the form.
            TradingTest.show(form);
            TradingTest.set(form, "startInput", cases[i][0]);
            TradingTest.set(form, "endInput", cases[i][1]);
            App.command(form, form.okCommand);
            Displayable answer = TradingTest.next(MessageScreen.class, null);
            assertEquals(cases[i][0] + "-" + cases[i][1], cases[i][2], App.textOf(answer));
        }
        TradingTest.show(form);
        TradingTest.set(form, "startInput", "20040229"); // a leap day
        TradingTest.set(form, "endInput", "20040301");
        // 2004 is a leap year, so both dates pass the checks and the query reaches the server.
        App.command(form, form.okCommand);
        assertEquals("\u6CA1\u6709\u8BB0\u5F55\u3002", TradingTest.alert()); // 没有记录。: the query was sent
    }

    @Test
    public void r6_pricesParseToHundredths() throws Exception {
        String[] good = { "12", "12.5", "12.345", ".5", "12.", "-1.5" };
        // Prices become hundredths and digits past the second decimal are dropped, not rounded:
        // 12.345 gives 1234. A leading or trailing point is accepted, and a minus sign is kept.
        int[] cents = { 1200, 1250, 1234, 50, 1200, -150 };
        for (int i = 0; i < good.length; i++)
            assertEquals(good[i], cents[i], StockUtils.parsePrice(good[i]));
        // An empty string, a minus after the point and a letter must each throw
        // NumberFormatException.
        String[] bad = { "", "1.-5", "1a" };
        for (int i = 0; i < bad.length; i++) {
            try {
                StockUtils.parsePrice(bad[i]);
                fail(bad[i]);
            } catch (NumberFormatException e) {
                // refused
            }
        }
    }

    @Test
    public void r7_aCancelledNextPageKeepsTheRecordShownAndIsAskedForAgain() throws Exception {
        TradingTest.open('6'); // 股票查询: a page of 3 holdings, then 2
        TradeQueryScreen s = TradingTest.list();
        TradingTest.forward(s);
        // Two steps from record 1 reach record 3, the last of the first page, so the next step
        // needs page 2 from the server.
        TradingTest.forward(s);
        Object server = StockUtils.tradeServers.elementAt(0);
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")); // never answers
        // Only the first entry is redirected, so the next-page fetch connects to the silent
        // socket.
        StockUtils.tradeServers.setElementAt("127.0.0.1:" + silent.getLocalPort(), 0);
        Socket fetch = null;
        try {
            TradingTest.touch(s, "nextButton");
            LoadingCanvas loading = (LoadingCanvas) App.waitFor(LoadingCanvas.class);
            fetch = silent.accept(); // the fetch's thread has captured and connected
            // Cancelling while the fetch waits must return to the list without moving to another
            // record.
            loading.commandAction(loading.cancelCommand, loading); // 取消
            App.waitFor(TradeQueryScreen.class);
            App.paint(s);
            // Still record 3, so the cancel did not advance the index.
            assertEquals("3", TradingTest.counter(s));
        } finally {
            // Put back before the retry, which then fetches page 2 from the real trade server.
            StockUtils.tradeServers.setElementAt(server, 0);
            if (fetch != null)
                fetch.close();
            silent.close();
        }
        TradingTest.forward(s);
        // The retry reaches record 4, the first of page 2, so the cancelled page was asked for
        // again rather than skipped.
        assertEquals("4", TradingTest.counter(s));
        assertTrue(TradingTest.record(s), TradingTest.record(s).indexOf("\u4EE3\u7801000001") > 0); // 代码: page 2's first
    }
}
