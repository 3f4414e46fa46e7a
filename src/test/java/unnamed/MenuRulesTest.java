/*
 * Checks the rules behind the main menu's items against the WebServer from the stubs package. It
 * covers how ActivationClient turns server replies into return codes and keeps accepted codes, how
 * StockUtils.parseServerConfig reads sections, line ends and the status stop, which screen
 * StockQuery opens for each kind of info reply, and how marketOf splits codes between sz and sh.
 * The app is started once at the main menu. Tests that change static URLs or server lists save
 * them first and put them back in finally blocks, so later tests see the values they expect.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import k.StockMain;
import stubs.WebServer;

/**
 * The rules behind the main menu's items: the subscription check's statuses and cache, the config
 * parser's sections and stops, the info pages' reply kinds and the code form's market rule.
 */
public class MenuRulesTest {
    @BeforeClass
    public static void start() throws Exception {
        // Runs once before any test, so every test shares one app instance and its static state,
        // including StockMain.display and the codes ActivationClient has kept.
        App.toMainMenu();
    }

    @Test
    public void activationMapsStatusesAndKeepsAcceptedCodes() throws Exception {
        // getLastError is checked right after each call, before the next call can set a different
        // message.
        assertEquals(1, ActivationClient.activate("03", null)); // 001: the offer
        assertTrue(ActivationClient.getLastError().startsWith("\u60A8\u5C1A\u672A\u8BA2\u9605\u80A1\u5E02\u8D44\u8BAF\u901A"));
        // A refused subscription gives 2, the same result as an unknown request or a connection
        // failure below, so only the message tells these cases apart.
        assertEquals(2, ActivationClient.confirm("03", null)); // 003: refused
        assertTrue(ActivationClient.getLastError().startsWith("\u8BA2\u9605\u672A\u6210\u529F"));
        assertEquals(2, ActivationClient.activate("04", null)); // 009
        assertEquals("\u65E0\u6CD5\u8BC6\u522B\u7684\u8BA2\u9605\u8BF7\u6C42\u3002", ActivationClient.getLastError());
        String url = ActivationClient.serverUrl;
        // No server listens on CONFIG + 3, so the request fails to connect; that also yields 2,
        // with its own message.
        ActivationClient.serverUrl = "http://127.0.0.1:" + (App.CONFIG + 3) + "/auth"; // nothing listens
        try {
            assertEquals(2, ActivationClient.activate("01", null));
            assertEquals("\u8FDE\u63A5\u670D\u52A1\u5668\u5931\u8D25\uFF01", ActivationClient.getLastError());
        } finally {
            // Restored in finally so that a failed assertion does not leave later calls pointing
            // at the dead port.
            ActivationClient.serverUrl = url;
        }

        // With the server accepting, both calls return 0; setPaid(false) in finally turns
        // acceptance off for the rest of the test.
        App.paid();
        try {
            assertEquals(0, ActivationClient.activate("02", "123456"));
            assertEquals(0, ActivationClient.confirm("01", null));
        } finally {
            WebServer.setPaid(false);
        }
        // Acceptance is off, yet the same service and code still give 0, because accepted pairs
        // are kept on the client and not sent again. A different code for service 02 is still sent
        // to the server and gets the offer, 1.
        assertEquals(0, ActivationClient.activate("02", "123456")); // kept: not asked again
        assertEquals(0, ActivationClient.activate("01", null));
        assertEquals(1, ActivationClient.activate("02", "654321")); // another broker code is asked
    }

    @Test
    public void serverConfigSectionsAndStops() throws Exception {
        // Each field the parser can overwrite is saved here and restored in finally, because other
        // tests read these URLs and server lists.
        Object[] saved = { StockUtils.quoteServers, StockUtils.tradeServers, StockUtils.f10Url, StockUtils.stockInfoUrl,
                StockUtils.helpUrl, StockUtils.messageUrl, ActivationClient.serverUrl };
        try {
            // One full config: section names match in any case, blank lines are skipped, and an
            // "ip,port=1" line becomes "ip:port". InfoServers keys and values are trimmed, authurl
            // sets ActivationClient.serverUrl, and when a key repeats the first value wins (help
            // keeps help.txt, not late.txt).
            assertTrue(StockUtils.parseServerConfig("[status]\r\nstatus=1\r\n[QuoteServers]\r\n10.0.1.1,7001=1\r\n"
                    + "10.0.1.2,7002=1\r\n\r\n[tradeservers]\r\n10.0.1.3,7003=1\r\n[InfoServers]\r\n F10 = http://h/f10/ \r\n"
                    + "stockinfo=http://h/i.txt\r\nhelp=http://h/help.txt\r\nmessage=http://h/m.txt\r\n"
                    + "authurl=http://h/auth\r\nzytz=http://h/z.txt\r\nhelp=http://h/late.txt\r\n"));
            assertEquals(Arrays.asList("10.0.1.1:7001", "10.0.1.2:7002"), StockUtils.quoteServers);
            assertEquals(Arrays.asList("10.0.1.3:7003"), StockUtils.tradeServers);
            assertEquals("http://h/f10/ http://h/i.txt http://h/help.txt http://h/m.txt http://h/auth http://h/z.txt",
                    StockUtils.f10Url + " " + StockUtils.stockInfoUrl + " " + StockUtils.helpUrl + " "
                            + StockUtils.messageUrl + " " + ActivationClient.serverUrl + " " + StockUtils.zytzUrl);
            // the last line may go without CRLF; LF alone ends no line
            assertTrue(StockUtils.parseServerConfig("[status]\r\nstatus=1\r\n[tradeservers]\r\n10.0.1.4,7004=1"));
            // The final line had no CRLF and was still read, so the end of the text also ends a
            // line.
            assertEquals(Arrays.asList("10.0.1.4:7004"), StockUtils.tradeServers);
            assertTrue(StockUtils.parseServerConfig("[status]\nstatus=1\n[quoteservers]\n10.0.1.1,7001=1\n"));
            // quoteServers held two entries from the first parse and is empty now, so each parse
            // starts its lists anew.
            assertTrue(StockUtils.quoteServers.isEmpty());
            // a status other than 1 stops; a lone section is read
            assertFalse(StockUtils.parseServerConfig("[status]\r\nstatus=0\r\n[quoteservers]\r\n10.0.1.1,7001=1\r\n"));
            assertTrue(StockUtils.quoteServers.isEmpty());
            // A text with no [status] section is still accepted and its section is read.
            assertTrue(StockUtils.parseServerConfig("[quoteservers]\r\n127.0.0.1,7001=1\r\n"));
            assertEquals(Arrays.asList("127.0.0.1:7001"), StockUtils.quoteServers);
        } finally {
            StockUtils.quoteServers = (Vector) saved[0];
            StockUtils.tradeServers = (Vector) saved[1];
            StockUtils.f10Url = (String) saved[2];
            StockUtils.stockInfoUrl = (String) saved[3];
            StockUtils.helpUrl = (String) saved[4];
            StockUtils.messageUrl = (String) saved[5];
            ActivationClient.serverUrl = (String) saved[6];
        }
    }

    @Test
    public void infoReplyKinds() throws Exception {
        // a menu whose last row is C, from a second web stand-in
        File dir = Files.createTempDirectory("info").toFile();
        new File(dir, "info").mkdir();
        // A MENU reply whose last row is of kind C and carries plain text where the other rows
        // have a path. Item 5 loads it and expects a MessageScreen that starts with that text.
        Files.write(new File(dir, "info/last.txt").toPath(), "MENU\nB|b|/info/b.txt\nC|c|\u6682\u505C\u66F4\u65B0".getBytes("UTF-8"));
        // Served on HTTP + 1 from the temporary directory, and closed in finally.
        WebServer second = WebServer.start(App.HTTP + 1, dir);
        String base = "http://127.0.0.1:" + App.HTTP;
        String[] urls = { "/info/news.txt", "/info/market.txt", "/info/reports.txt", "/info/index.txt",
                "/info/dp/sh/600000/qgdp.htm", "" };
        // A: after "A" and a separator; C: after the title; B and D: a menu; other: all of it
        String[] shown = { "\u4ECA\u65E5\u8981\u95FB\uFF08", "\u5E02\u573A\u7EFC\u8FF0\uFF08",
                "\u884C\u4E1A\u5468\u62A5\n\u6295\u8D44\u7B56\u7565\n\u4E2A\u80A1\u70B9\u8BC4\n",
                "\u4E2A\u80A1\u70B9\u8BC4\n\u4ECA\u65E5\u8981\u95FB\n\u5E02\u573A\u7EFC\u8FF0\n\u7814\u7A76\u62A5\u544A\n",
                "600000\t\u6D66\u53D1\u94F6\u884C", "\u6682\u505C\u66F4\u65B0" };
        Vector labels = new Vector(), rows = new Vector(), codes = new Vector();
        for (int i = 0; i < urls.length; i++) {
            labels.addElement("" + i);
            // Each row gets a full URL and code B; only row 5 points at the second server.
            rows.addElement(i == 5 ? "http://127.0.0.1:" + (App.HTTP + 1) + "/info/last.txt" : base + urls[i]);
            codes.addElement("B");
        }
        StockQuery q = new StockQuery(labels, rows, codes);
        q.setDisplay(StockMain.display);
        String info = StockUtils.stockInfoUrl, notices = StockUtils.messageUrl;
        try {
            for (int i = 0; i < urls.length; i++) {
                StockMain.display.setCurrent(q);
                MainMenuTest.at(q);
                q.onItemSelected(i);
                // Rows 2 and 3 reply with menus and so open another StockQuery; the other rows
                // open a MessageScreen.
                Class kind = i == 2 || i == 3 ? StockQuery.class : MessageScreen.class;
                String text = App.textOf(MainMenuTest.shows(kind, shown[i]));
                assertTrue(text, text.startsWith(shown[i]));
            }
            // the menu's own loads (info root once accepted, notices) have no dialog of their own
            StockUtils.stockInfoUrl = StockUtils.messageUrl = base + urls[1];
            for (int i = 0; i < 2; i++) {
                StockMain.display.setCurrent(StockMain.mainMenu);
                MainMenuTest.at(StockMain.mainMenu);
                if (i == 0)
                    StockMain.mainMenu.dispatchKey("03");
                else
                    StockMain.mainMenu.onItemSelected(4);
                MainMenuTest.shows(MessageScreen.class, shown[1]);
                // The pause gives any extra dialog time to appear; the current screen must still
                // be the MessageScreen.
                Thread.sleep(300);
                assertTrue(App.current() instanceof MessageScreen);
            }
        } finally {
            StockUtils.stockInfoUrl = info;
            StockUtils.messageUrl = notices;
            second.close();
        }
    }

    @Test
    public void marketOfCodes() throws Exception {
        StockQuery q = new StockQuery(0);
        // The lists hold near neighbours that fall in different markets, such as 100002 (sz)
        // against 100001 (sh) and 000001 against 000696, so marketOf must look past the first
        // digit. The index code 1A0001 and the one-letter code A count as sh.
        String[] sz = { "000001", "300750", "110001", "100002", "125001", "180001", "200002", "390001" };
        String[] sh = { "600000", "000696", "009908", "100001", "120001", "181009", "201001", "900901", "1A0001", "A" };
        for (int i = 0; i < sz.length; i++)
            assertEquals(sz[i], "sz", q.marketOf(sz[i]));
        for (int i = 0; i < sh.length; i++)
            assertEquals(sh[i], "sh", q.marketOf(sh[i]));
    }
}
