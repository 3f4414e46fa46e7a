package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import k.StockMain;
import stubs.QuoteServer;

/**
 * The rules the quote screens rest on: the record layouts, the 3-decimal and index-volume
 * branches, the price and clock formats, letter codes and the full watchlist. The formats run
 * without the emulator; the parsers touch StockScreen, whose fonts need it, so the rest starts
 * the app once.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuoteRulesTest {
    /** Big-endian ints and shorts, and UTF-16LE text of 6 characters, as the quote server sends. */
    static class Bytes extends ByteArrayOutputStream {
        Bytes i(int v) {
            // An int is sent as its high short, then its low short. For example, 0x00012345
            // becomes 00 01 23 45.
            return s(v >>> 16).s(v);
        }

        Bytes s(int v) {
            // write keeps only the low 8 bits of its argument, so no masking is needed.
            write(v >>> 8);
            write(v);
            return this;
        }

        Bytes code(int type, String code, String name) {
            write(type);
            // Code info is a type byte followed by 12 UTF-16LE characters, 6 for the code and 6
            // for the name. Each part is padded with 0 and cut at 6, for 25 bytes in all.
            for (int k = 0; k < 12; k++) {
                String t = k < 6 ? code : name;
                char c = k % 6 < t.length() ? t.charAt(k % 6) : 0;
                write(c);
                write(c >>> 8);
            }
            return this;
        }

        /** QuoteRecord: prevClose, open, high, low, close, volume, amount, flags, code info. */
        Bytes quote(String code, int close, int volume) {
            // A record is 7 ints, a short and code info: 28 + 2 + 25 = 55 bytes.
            return i(10000).i(10010).i(10300).i(9900).i(close).i(volume).i(500000).s(0).code(0x11, code, "N" + code);
        }
    }

    /** The emulator, at the main menu: no quote replies are parsed behind a test's back. */
    static void emulator() throws Exception {
        // The app is started only when no main menu exists, so all tests share one run.
        if (StockMain.mainMenu == null)
            App.toMainMenu();
    }

    /** Quotes entered: the index minute chart. */
    static void quotes() throws Exception {
        emulator();
        // A session exists only once quotes have been entered, and entering them needs paid
        // status.
        if (StockMain.session == null) {
            App.paid();
            App.key(StockMain.mainMenu, '1');
            QuoteScreensTest.shown((StockScreen) App.waitFor(MinuteChart.class));
        }
    }

    @Test
    public void a_pricesRoundToHundredthsAndTheClockMatchesTheServersMinutes() {
        // Prices are in thousandths. 12345 rounds up to 12.35, 12344 down to 12.34, and -50 gives
        // -0.05.
        assertEquals("12.35", StockUtils.formatPriceHundredths(12345));
        assertEquals("12.34", StockUtils.formatPriceHundredths(12344));
        assertEquals("-0.05", StockUtils.formatPriceHundredths(-50));
        // With the 3-decimal flag all thousandths show. Without it, 1005 rounds to 1.01.
        assertEquals("-1.005", StockUtils.formatPrice(-1005, Boolean.TRUE));
        assertEquals("1.01", StockUtils.formatPrice(1005, Boolean.FALSE));
        assertEquals("12.3", StockUtils.formatOneDecimal(1234));
        for (int m = 0; m < QuoteServer.MINUTES; m++) {
            int t = QuoteServer.hhmm(m);
            // Hours are unpadded and minutes take two digits, so 930 reads "9:30".
            assertEquals(t / 100 + ":" + (t % 100 < 10 ? "0" : "") + t % 100, StockUtils.formatClock((short) m));
            assertEquals(m, StockUtils.convertTimeCode(t));
        }
    }

    @Test
    public void b_recordLayouts() throws Exception {
        emulator();
        // minute chart: count, code info, previous close, (price, volume) a minute; 0 repeats the last
        byte[] b = new Bytes().s(2).code(0x11, "600000", "\u6D66\u53D1").i(10000).i(10020).i(120000).i(0).i(130000)
                .toByteArray();
        Hashtable h = StockDataParser.parseHistory(b, 0);
        int[][] points = ((IntArrayHolder) h.get("m_pHisData")).table;
        assertEquals("\u6D66\u53D1", ((Hashtable) h.get("m_cCodeInfo")).get("m_cName"));
        // Parsing sets StockScreen.stockCode as a side effect.
        assertEquals("600000", StockScreen.stockCode);
        assertEquals(10000, ((Integer) h.get("m_lPrevClose")).intValue());
        // The second point's price 0 repeats 10020. Its volume of 130000 is shown as 1300, divided
        // by 100.
        assertEquals(10020, points[1][0]);
        assertEquals(1300, points[1][1]);

        // quote list (0x8300): count, then index, current value and a QuoteRecord each
        b = new Bytes().s(2).s(0).i(1).quote("600000", 10100, 120000).s(1).i(2).quote("000002", 7810, 3400).toByteArray();
        Vector list = (Vector) StockDataParser.parseNowDataList(b, 0).get("m_pnowData");
        QuoteRecord q = (QuoteRecord) ((Hashtable) list.elementAt(1)).get("m_nowData");
        assertEquals("000002", q.extraData.get("m_cCode"));
        assertEquals(7810, q.close);
        // Volume 3400 is held as 34, divided by 100.
        assertEquals(34, q.volume);
        // (7810 - 10000) / 10000 = -21.9%, held as -21900.
        assertEquals(-21900, q.changePercent());

        // detail (0x8402): code info, other data (minute first), 18 ints, a short, previous close
        Bytes d = new Bytes().code(0x11, "600000", "N").s(201).i(0).i(0).i(0);
        for (int k = 0; k < 18; k++)
            d.i(1000 + k);
        int[] now = ((IntArrayHolder) StockDataParser.parseStockData(d.s(100).i(9999).toByteArray(), 0)
                .get("m_stockNowData")).vector;
        // Only index 4 is scaled: 1004 / 100 = 10. The other ints stay as sent, and the previous
        // close follows the short at index 19.
        assertEquals(1003, now[3]);
        assertEquals(10, now[4]);
        assertEquals(1012, now[12]);
        assertEquals(9999, now[19]);

        // detail push (0x8501): each entry is index, other data, QuoteRecord, then 3 bids and 3 asks
        Bytes p = new Bytes().s(2);
        for (int k = 0; k < 2; k++) {
            p.s(k).s(202).i(0).i(0).i(0).quote("600000", 10100 + k, 0);
            // Twelve ints give three bids and three asks as price and volume pairs. They are kept
            // unscaled, so entry 1's index 6 is 20006.
            for (int j = 0; j < 12; j++)
                p.i(20000 * k + j);
        }
        Hashtable e = (Hashtable) ((Vector) StockDataParser.parseItemListWithBuy(p.toByteArray(), 0).get("m_pstData"))
                .elementAt(1);
        assertEquals(10101, ((QuoteRecord) e.get("m_nowData")).close);
        assertEquals(20006, ((IntArrayHolder) e.get("m_lBuySellData")).vector[6]);
        // a count past the entries held, or a record past the end, reads only what is there
        byte[] three = p.toByteArray();
        // The count's low byte is set to 3 while only 2 entries follow. The size reports the 2
        // entries that were read.
        three[1] = 3;
        assertEquals(2, ((Short) StockDataParser.parseItemListWithBuy(three, 0).get("m_nSize")).intValue());
        // Offset 4 skips the leading int. The count is 1 but no point follows, so the length is 0.
        b = new Bytes().i(0).s(1).code(0x11, "600000", "N").s(0).toByteArray();
        assertEquals(0, ((Integer) StockDataParser.parseHistory(b, 4).get("m_nHisLen")).intValue());

        // k-line: code info, count, (time, open, high, low, close, volume) a bar
        b = new Bytes().code(0x11, "600000", "N").s(2).i(20240409).i(1).i(2).i(3).i(4).i(5).i(20240410).i(6).i(7)
                .i(8).i(9).i(10).toByteArray();
        // The second bar's close, at index 4, is 9.
        assertEquals(9, ((IntArrayHolder) ((Vector) StockDataParser.parseDayInfoBlock(b, 0).get("m_sData"))
                .elementAt(1)).vector[4]);

        // ticks (0x8201): code info, count, (minute, price, volume, 2 ints) a tick
        b = new Bytes().code(0x11, "600000", "N").s(2).s(200).i(10010).i(500).i(0).i(0).s(201).i(10020).i(800)
                .i(0).i(0).toByteArray();
        int[] tick = ((IntArrayHolder) ((Vector) StockDataParser.parseTraderList(b, 0).get("m_traData"))
                .elementAt(1)).vector;
        assertEquals(201, tick[0]);
        assertEquals(10020, tick[1]);

        // ranking: minute, count, then the ranked figure and a QuoteRecord each
        b = new Bytes().s(201).s(2).i(2500).quote("600000", 10250, 0).i(-300).quote("600028", 5982, 0).toByteArray();
        Hashtable row = (Hashtable) ((Vector) StockDataParser.parseTimeList(b, 0).get("m_prptData")).elementAt(1);
        assertEquals(-300, ((Integer) row.get("m_lCurrent")).intValue());
        assertEquals("600028", ((QuoteRecord) row.get("m_nowData")).extraData.get("m_cCode"));

        // code list (0x8A00): count, then code infos
        b = new Bytes().s(2).code(0x11, "600028", "A").code(0x11, "601088", "B").toByteArray();
        assertEquals("601088", ((Hashtable) ((Vector) StockDataParser.parseCodeInfoList(b, 0).get("m_cCodeInfo"))
                .elementAt(1)).get("m_cCode"));
    }

    @Test
    public void c_shBStocksShowThreeDecimalsAndIndexVolumesAreNotInLots() throws Exception {
        emulator();
        // Type 0x12 with a 900 code is read with 3 decimals. Its volume and amount are divided by
        // 100: 150000 → 1500 and 53400 → 534.
        Bytes b = new Bytes().i(350).i(351).i(357).i(350).i(356).i(150000).i(53400).s(0).code(0x12, "900901", "B");
        QuoteRecord shB = new QuoteRecord(b.toByteArray(), 0);
        assertEquals(Boolean.TRUE, shB.extraData.get("m_b3Bits"));
        assertEquals("0.356", StockUtils.formatPriceAuto(shB.close));
        assertEquals(1500, shB.volume);
        assertEquals(534, shB.amount);

        b = new Bytes().i(3050000).i(3052100).i(3070200).i(3049800).i(3063500).i(150000).i(53400).s(0)
                .code(0x10, "1A0001", "I");
        // An index of type 0x10 has no third decimal and keeps volume and amount as sent. Its
        // close of 3063500 shows as 3063.50.
        QuoteRecord index = new QuoteRecord(b.toByteArray(), 0);
        assertEquals(Boolean.FALSE, index.extraData.get("m_b3Bits"));
        assertEquals("3063.50", StockUtils.formatPriceAuto(index.close));
        assertEquals(150000, index.volume);
        assertEquals(53400, index.amount);
    }

    @Test
    public void d_aLetterCodeWithOneSeveralOrNoMatches() throws Exception {
        quotes();
        MinuteChart c = QuoteScreensTest.open("PFYH");
        assertEquals("600000", StockScreen.stockCode);
        assertEquals("\u6D66\u53D1\u94F6\u884C", App.field(c, "stockName")); // 浦发银行

        c.handleItemAction(200, false);
        c.submitCode("ZGSH");
        CodeListScreen list = (CodeListScreen) App.waitFor(CodeListScreen.class);
        assertEquals("600028 \u4E2D\u56FD\u77F3\u5316\n601088 \u4E2D\u56FD\u795E\u534E\n", App.textOf(list));
        QuoteScreensTest.choose(list, 1);
        QuoteScreensTest.shown(c);
        assertEquals("601088", StockScreen.stockCode);

        c.handleItemAction(200, false);
        c.submitCode("QQQ");
        // The wait ends when the screen is in mode 2 with no abort command.
        App.waitUntil("the server's message", () -> c.displayMode == 2 && c.abortCommand == null);
        assertEquals("\u4EE3\u7801\u4E0D\u5B58\u5728:QQQ", c.message); // 代码不存在
        Image shot = App.paint(c);
        int[] line = new int[shot.getWidth()];
        boolean red = false;
        // Only rows 40 to 53 are searched. The mask drops alpha, so any pure red pixel there
        // passes.
        for (int y = 40; y < 54; y++) {
            shot.getRGB(line, 0, line.length, 0, y, line.length, 1);
            for (int x = 0; x < line.length; x++)
                red |= (line[x] & 0xFFFFFF) == 0xFF0000;
        }
        assertTrue("the message is drawn in red", red);
    }

    @Test
    public void e_aFullWatchlistRefusesTheTenthStock() throws Exception {
        quotes();
        RecordStore store = RecordStore.openRecordStore("selfsel", true);
        // Nine records fill the watchlist, so the tenth is refused. Each record is a 6-digit code,
        // a 6-character padded name and a record id.
        for (int k = 0; k < 9; k++) {
            byte[] rec = StockUtils.stringToUtf16Bytes("60000" + k + "N     " + store.getNextRecordID());
            store.addRecord(rec, 0, rec.length);
        }
        store.closeRecordStore();
        QuoteScreensTest.chart().submitCode("06");
        QuoteScreensTest.choose((WatchlistMenu) App.waitFor(WatchlistMenu.class), 0); // 添加自选股
        ((StockCodeScreen) App.waitFor(StockCodeScreen.class)).submitCode("000001");
        StockScreen add = QuoteScreensTest.shown((StockScreen) App.waitFor(AddToWatchlistCanvas.class));
        assertEquals(Boolean.TRUE, App.field(add, "limitReached"));
        // The store still holds nine names after the refusal.
        assertEquals(9, WatchlistScreen.loadWatchlistNames(1).length);
    }

    @Test
    public void f_liveQuotesUpdateTheNewestMinuteBarAndLeaveAnEmptyChartEmpty() throws Exception {
        quotes();
        QuoteScreensTest.open("1A0001").submitCode("05");
        KlineChart k = (KlineChart) QuoteScreensTest.shown(StockMain.mainMenu.klineChart);
        for (int p = 0; p < 3; p++)
            QuoteScreensTest.shown(k).submitCode("08"); // week, month, 5 minutes
        QuoteScreensTest.shown(k);
        // After the three presses the period is 0x30, the 5-minute chart.
        assertEquals(0x30, k.getPeriod());
        QuoteServer.Stock s = QuoteServer.stock("1A0001");
        int loaded = QuoteScreensTest.minuteOf(s, k.lastVolume);
        // the first push inside a bar merges into it (a bar's first minute opens a new one)
        App.waitUntil("a quote merged into the newest bar", () -> {
            // Holding the reader's lock keeps pushes from changing the chart while it is compared.
            synchronized (QuoteScreensTest.reader()) {
                int m = QuoteScreensTest.minuteOf(s, k.lastVolume), n = QuoteScreensTest.i(k, "count");
                // A minute already loaded is skipped, as is a bar's first minute (a multiple of
                // 5). Only a push inside an existing bar tests the merge.
                if (m == loaded || m % 5 == 0)
                    return false;
                List<int[]> bars = s.bars(0x30, m);
                Candle last = ((Candle[]) App.field(k, "candles"))[n - 1];
                assertEquals(bars.size(), n);
                assertEquals(bars.get(n - 1)[4], last.close);
                assertEquals(bars.get(n - 1)[5], last.volume); // the bar's own volume
                assertEquals(QuoteServer.hhmm(m), k.getLastTimestamp());
                return true;
            }
        });

        // a reply without bars empties the chart; a live quote then leaves it empty
        synchronized (QuoteScreensTest.reader()) {
            // A k-line reply with zero bars.
            k.onPacketReceived(new Bytes().code(0x10, "1A0001", "I").s(0).toByteArray());
            // A live push after that reply must not create a bar.
            k.onPushReceived(new Bytes().s(1).s(0).s(230).i(0).i(0).i(0).quote("1A0001", 3060000, 150000).toByteArray());
            assertEquals(0, QuoteScreensTest.i(k, "count"));
        }
    }
}
