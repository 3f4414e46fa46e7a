/*
 * Drives the quote screens through one app session, with tests run in name order, each starting
 * from the screen the previous test left current. Helpers read screen fields by name through
 * App.field, wait until a screen has drawn its reply, type codes by touching keypad cells, and
 * compare parsed values with what QuoteServer computes for a stock at a given minute. Pushes keep
 * arriving while tests run, so checks that read several fields lock the session's reader object to
 * keep them from one reply. The minute a reply belongs to is recovered from the cumulative volume
 * it carried.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import k.StockMain;
import stubs.QuoteServer;

/**
 * The quote screens' tasks, one test each, in order on one run of the app: each starts where the
 * last left off and checks what the screens parsed against what the quote stand-in computes from
 * its data.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuoteScreensTest {
    static MinuteChart chart() {
        // One MinuteChart, the main menu's index page, serves every code, so open and the later
        // tests wait on this same object.
        return StockMain.mainMenu.indexPage;
    }

    static Object reader() throws Exception {
        // The synchronized blocks below lock this object so that the fields they read together
        // come from one parsed reply.
        return App.field(StockMain.session, "reader");
    }

    static int i(Object o, String f) throws Exception {
        // Accepts any Number field (short, int or long) and returns it as an int.
        return ((Number) App.field(o, f)).intValue();
    }

    /** The minute a reply was computed at, found from the day's cumulative volume it carried. */
    static int minuteOf(QuoteServer.Stock s, long volume) {
        // Returns the first minute of the day whose cumulative volume equals the given one.
        // Screens that hold stock volumes divided by 100 must be scaled back first, as the callers
        // do with * 100L; when no minute matches, an AssertionError names the code.
        for (int m = 0; m < QuoteServer.MINUTES; m++)
            if (s.volume(m) == volume)
                return m;
        throw new AssertionError("no minute of " + s.code + " with volume " + volume);
    }

    /** Waits until a quote screen has its reply and has drawn it (drawing drops the abort command). */
    static StockScreen shown(final StockScreen s) throws Exception {
        // App.loaded waits for the reply itself; the second wait then confirms that a paint has
        // taken place.
        App.loaded(s);
        App.waitUntil("the drawn reply", () -> s.abortCommand == null);
        return s;
    }

    /** Types a code on the change-stock keypad of the shown quote screen: the minute chart opens. */
    static MinuteChart open(String code) throws Exception {
        StockScreen s = (StockScreen) App.current();
        // Action 200 opens the change-stock keypad, and submitCode sends the code as if it had
        // been typed; every accepted code ends on chart().
        s.handleItemAction(200, false);
        s.submitCode(code);
        return (MinuteChart) shown(chart());
    }

    /** Taps a key of the open keypad: a digit, 拼 or '<' (backspace), or a letter in letter mode. */
    static void tap(StockScreen s, char key) throws Exception {
        StockCodeKeypad p = s.keypad;
        // The key's index in the current mode's label string picks a cell. Numeric mode has 3
        // columns 80 px wide and rows 36 px high, starting 37 px below the keypad top; letter mode
        // has 7 columns 34 px wide, starting 36 px below. The touch lands at the cell's centre:
        // digit index 4 gives x = 4 % 3 * 80 + 40 = 120 and y = top + 37 + 1 * 36 + 18 = top + 91.
        int i = p.mode == StockCodeKeypad.MODE_NUMERIC ? p.digitLabels.indexOf(key) : p.letterLabels.indexOf(key);
        if (p.mode == StockCodeKeypad.MODE_NUMERIC)
            App.touch(s, i % 3 * 80 + 40, p.top + 37 + i / 3 * 36 + 18);
        else
            App.touch(s, i % 7 * 34 + 17, p.top + 36 + i / 7 * 36 + 18);
    }

    /** Chooses a row of a menu: focus it, then the select key. */
    static void choose(ListScreen l, int row) throws Exception {
        l.getItems()[row].requestFocus();
        App.key(l, -5);
    }

    /** A minute chart's last point and the point count agree with the stand-in's minutes. */
    static void assertMinutes(MinuteChart c, String code) throws Exception {
        // Under the lock a pushed minute cannot change pointCount between reading it and reading
        // the history row.
        synchronized (reader()) {
            int n = i(c, "pointCount");
            int[][] h = (int[][]) App.field(c, "history");
            assertTrue(n > QuoteServer.startMinute());
            // Point n-1 must carry the server's price for minute n-1, so a point's index is the
            // server minute it stands for.
            assertEquals(QuoteServer.stock(code).price(n - 1), h[n - 1][0]);
            assertEquals(h[n - 1][0], c.lastPrice); // the header's price
            assertEquals(QuoteServer.stock(code).prevClose, i(c, "prevClose"));
        }
    }

    @Test
    public void t01_enterQuotesOpensTheIndexMinuteChart() throws Exception {
        // Acceptance is switched on first, so key '1' passes the subscription check and enters
        // quotes.
        App.paid();
        App.key(App.toMainMenu(), '1');
        MinuteChart c = (MinuteChart) shown((StockScreen) App.waitFor(MinuteChart.class));
        assertEquals("1A0001", StockScreen.stockCode);
        assertEquals("\u4E0A\u8BC1\u6307\u6570", App.field(c, "stockName")); // 上证指数
        assertMinutes(c, "1A0001");
        // A touch on the bottom bar away from its buttons must neither open the keypad nor fail,
        // and the paint then draws that state.
        App.touch(c, 225, 260); // the bottom bar beside its buttons, the keypad never opened
        App.paint(c);
    }

    @Test
    public void t02_pushesRefreshTheShownScreen() throws Exception {
        MinuteChart c = open("600000");
        final int n = i(c, "pointCount");
        // The chart must grow by at least one pushed minute; the header price is then checked
        // under the lock against the server price of the newest point.
        App.waitUntil("a pushed minute", () -> i(c, "pointCount") > n);
        synchronized (reader()) {
            assertEquals(QuoteServer.stock(StockScreen.stockCode).price(i(c, "pointCount") - 1), c.lastPrice);
        }
        // From the minute chart, code 05 moves to the k-line chart, and from there 05 moves to the
        // detail page.
        c.submitCode("05");
        shown(StockMain.mainMenu.klineChart).submitCode("05");
        StockDetailPage d = (StockDetailPage) shown(StockMain.mainMenu.detailPage);
        // marketFlag serves as the detail quote's minute: each push raises it, and the server's
        // prices are looked up at it.
        final int m = i(d, "marketFlag");
        App.waitUntil("a pushed quote", () -> i(d, "marketFlag") > m);
        synchronized (reader()) {
            QuoteServer.Stock s = QuoteServer.stock(StockScreen.stockCode);
            assertEquals(s.price(i(d, "marketFlag")), i(d, "latestPrice"));
            // The first ask sits one tick above the latest price.
            assertEquals(s.price(i(d, "marketFlag")) + s.tick(), i(d, "sellPrice1"));
        }
        // While the lock is held the trades screen cannot receive its reply, so key -2 reaches a
        // screen with no data and must be ignored.
        synchronized (reader()) { // the ticks: a key before their reply does nothing
            d.submitCode("01");
            App.key(StockMain.mainMenu.tradesScreen, -2);
        }
        RecentTradesScreen t = (RecentTradesScreen) shown(StockMain.mainMenu.tradesScreen);
        // Element 0 of the newest tick is its minute, and element 2 equals the day's volume gain
        // over the previous minute.
        final int top = tick(t)[0];
        App.waitUntil("a pushed tick", () -> tick(t)[0] > top);
        synchronized (reader()) {
            QuoteServer.Stock s = QuoteServer.stock(StockScreen.stockCode);
            assertEquals(s.volume(tick(t)[0]) - s.volume(tick(t)[0] - 1), tick(t)[2]);
        }
    }

    static int[] tick(RecentTradesScreen t) throws Exception {
        // The newest tick is the first element of trades; t06 shows that the minutes fall from
        // there.
        return ((IntArrayHolder) ((Vector) App.field(t, "trades")).elementAt(0)).vector;
    }

    @Test
    public void t03_aTypedCodeOpensItsMinuteChartAndTheArrowsCycleTheScale() throws Exception {
        MinuteChart c = open("600519");
        assertEquals("\u8D35\u5DDE\u8305\u53F0", App.field(c, "stockName")); // 贵州茅台
        assertMinutes(c, "600519");
        // Actions 505 and 506 step the chart's scale mode: two presses of 505 give 0 and then -1,
        // and two presses of 506 bring it up to 1.
        c.handleItemAction(505, false);
        assertEquals(0, i(c, "mode"));
        c.handleItemAction(505, false);
        assertEquals(-1, i(c, "mode"));
        c.handleItemAction(506, false);
        c.handleItemAction(506, false);
        assertEquals(1, i(c, "mode"));
    }

    @Test
    public void t04_klineChartPagesAndCyclesToWeeks() throws Exception {
        QuoteServer.Stock s = QuoteServer.stock("600000");
        open("600000").submitCode("05");
        KlineChart k = (KlineChart) shown(StockMain.mainMenu.klineChart);
        // Bars of period 0x10 are the daily series. The chart first loads the newest 50, so its
        // first candle is the bar at days.size() - 50.
        List<int[]> days = s.bars(0x10, 0);
        assertEquals(50, i(k, "count"));
        assertBar(days.get(days.size() - 50), k, 0);
        assertEquals(QuoteServer.date(), i(k, "lastTimestamp"));
        // Paging older shows the remaining days.size() - 50 bars from the first day; 506 returns
        // to the newest 50.
        k.handleItemAction(505, false); // older
        shown(k);
        assertEquals(days.size() - 50, i(k, "count"));
        assertBar(days.get(0), k, 0);
        k.handleItemAction(506, false); // newer
        shown(k);
        assertEquals(50, i(k, "count"));

        // Code 08 cycles the period; one press from days gives weeks, 0x80.
        k.submitCode("08");
        shown(k);
        assertEquals(0x80, k.getPeriod());
        // lastVolume is held divided by 100, so * 100L turns it back to find the minute the weekly
        // bars were computed at.
        List<int[]> weeks = s.bars(0x80, minuteOf(s, i(k, "lastVolume") * 100L));
        assertEquals(weeks.size(), i(k, "count"));
        assertBar(weeks.get(0), k, 0);
        synchronized (reader()) {
            assertEquals(QuoteServer.date(), i(k, "lastTimestamp"));
            // Read under the lock because live quotes may update this last candle.
            assertEquals(weeks.get(weeks.size() - 1)[1], ((Candle[]) App.field(k, "candles"))[weeks.size() - 1].open);
        }
    }

    /** A bar {time, open, high, low, close, volume} against the chart's candle at an index. */
    static void assertBar(int[] bar, KlineChart k, int index) throws Exception {
        Candle p = ((Candle[]) App.field(k, "candles"))[index];
        // The first candle's time is kept separately as firstTimestamp, so only index 0 checks a
        // time.
        if (index == 0)
            assertEquals(bar[0], i(k, "firstTimestamp"));
        assertEquals(bar[1], p.open);
        assertEquals(bar[2], p.high);
        assertEquals(bar[3], p.low);
        assertEquals(bar[4], p.close);
        assertEquals(bar[5], p.volume);
    }

    @Test
    public void t05_detailedQuoteHasThreePagesAndAnIndexASummary() throws Exception {
        // The k-line chart is still current from t04, so 05 moves on to the detail page.
        StockMain.mainMenu.klineChart.submitCode("05");
        StockDetailPage d = (StockDetailPage) shown(StockMain.mainMenu.detailPage);
        QuoteServer.Stock s = QuoteServer.stock("600000");
        synchronized (reader()) {
            int m = i(d, "marketFlag");
            assertEquals(s.price(m), i(d, "latestPrice"));
            assertEquals(s.prevClose, i(d, "prevClose"));
            assertEquals(s.open(), i(d, "openPrice"));
            assertEquals(s.high(m), i(d, "highPrice"));
            assertEquals(s.low(m), i(d, "lowPrice"));
            // For a stock, volume and amount are shown divided by 100.
            assertEquals(s.volume(m) / 100, i(d, "tradeCount"));
            assertEquals(s.amount(m) / 100, i(d, "turnover"));
            // Asks rise one tick per level from the price (ask 3 = price + 3 ticks), while bid 3 =
            // price - 2 ticks, so the bids step down from the price itself.
            assertEquals(s.price(m) + 3 * s.tick(), i(d, "sellPrice3"));
            assertEquals(s.price(m) - 2 * s.tick(), i(d, "buyPrice3"));
        }
        // After three presses of 508 pageIndex is 2, so it stops at the last of three pages; 507
        // steps back to 1.
        d.handleItemAction(508, false);
        d.handleItemAction(508, false);
        d.handleItemAction(508, false);
        assertEquals(2, i(d, "pageIndex"));
        d.handleItemAction(507, false);
        assertEquals(1, i(d, "pageIndex"));

        open("1A0001").submitCode("05");
        shown(StockMain.mainMenu.klineChart).submitCode("05");
        shown(d);
        QuoteServer.Stock x = QuoteServer.stock("1A0001");
        synchronized (reader()) {
            assertTrue(((Boolean) App.field(d, "summaryMode")).booleanValue());
            // For an index the page is in summary mode and tradeCount holds the raw cumulative
            // volume, so minuteOf takes it unscaled, as it does turnover for the amount.
            int m = minuteOf(x, i(d, "tradeCount"));
            assertEquals(x.price(m), i(d, "currentPrice"));
            assertEquals(x.high(m), i(d, "highPrice"));
            assertEquals(x.amount(m), i(d, "turnover"));
        }
    }

    @Test
    public void t06_recentTicksAreTheNewestSevenMinutes() throws Exception {
        QuoteServer.Stock s = QuoteServer.stock("000001");
        open("000001").submitCode("01");
        RecentTradesScreen t = (RecentTradesScreen) shown(StockMain.mainMenu.tradesScreen);
        synchronized (reader()) {
            Vector ticks = (Vector) App.field(t, "trades");
            // Seven ticks, newest first: each tick's minute is one less than the minute before it,
            // with the server's price and that minute's volume gain.
            assertEquals(7, ticks.size());
            for (int k = 1; k < 7; k++) {
                int[] tick = ((IntArrayHolder) ticks.elementAt(k)).vector;
                int m = ((IntArrayHolder) ticks.elementAt(k - 1)).vector[0] - 1;
                assertEquals(m, tick[0]);
                assertEquals(s.price(m), tick[1]);
                assertEquals(s.volume(m) - s.volume(m - 1), tick[2]);
            }
        }
        // Action 505 on the trades screen sets sortMode to 1.
        t.handleItemAction(505, false);
        assertEquals(1, i(t, "sortMode"));
    }

    @Test
    public void t07_f10PageOfAStockOfALetterCodeAndNoneForAnIndex() throws Exception {
        // Code 10 opens the F10 page of the current stock, 000001.
        StockMain.mainMenu.tradesScreen.submitCode("10");
        StockF10Page f = (StockF10Page) shown(StockMain.mainMenu.f10Page);
        String text = (String) App.field(f, "contentText");
        assertTrue(text, text.indexOf("\u8BC1\u5238\u4EE3\u7801\uFF1A000001") >= 0); // 证券代码：
        assertTrue(text, text.endsWith("\u65B9\u6848\u3002")); // the page's last character is kept
        assertTrue(f.pageCount >= 2);
        // One press of 508 moves pageIndex to 2.
        f.handleItemAction(508, false);
        assertEquals(2, f.pageIndex);

        MinuteChart c = open("1A0001");
        // Action 2 is the F10 button; for the index 1A0001 it brings up an alert instead of a
        // page, so the chart is made current again by hand.
        c.handleItemAction(2, false);
        App.assertShows("\u5927\u76D8\u65E0F10\u4FE1\u606F\uFF01", (Alert) App.waitFor(Alert.class));
        StockMain.display.setCurrent(c);
        App.waitUntil("the chart", () -> App.current() == c);

        // the F10 button right after a typed letter code: the page resolves the letters first
        synchronized (reader()) {
            c.handleItemAction(200, false);
            c.submitCode("WLY");
            // Both waits run while the lock is held, so each request is seen as sent before any
            // reply is parsed: 0x8401 from the chart for the letters, then the page's own 0x8300.
            App.waitUntil("the chart's request", () -> i(reader(), "currentCommand") == (short) 0x8401);
            c.handleItemAction(2, false);
            App.waitUntil("the page's request", () -> i(reader(), "currentCommand") == (short) 0x8300);
        }
        shown(f);
        text = (String) App.field(f, "contentText");
        assertTrue(text, text.indexOf("\u4E94\u7CAE\u6DB2 000858") >= 0); // 五粮液
    }

    @Test
    public void t08_theKeypadAndTheHardwareKeysEnterCodes() throws Exception {
        StockScreen f = StockMain.mainMenu.f10Page;
        // The buttons get their positions only when painted, so the touch below needs this paint.
        App.paint(f); // lays the top row out
        ButtonItem change = (ButtonItem) App.field(f, "centerButton");
        App.touch(f, change.getX() + change.getWidth() / 2, change.getY() + change.getHeight() / 2);
        assertTrue(f.scrolling);
        App.touch(f, 135, f.keypad.top + 18); // 000
        // After 000, the taps 8, 5, 9 give 000859; '<' removes the 9 and the final 8 makes 000858.
        for (char k : "859<8".toCharArray())
            tap(f, k);
        App.key(f, -5);
        shown(chart());
        assertEquals("000858", StockScreen.stockCode);

        chart().handleItemAction(200, false);
        // Two digits alone are not a code: the select key brings up an alert, and the chart is
        // then made current again.
        tap(chart(), '1');
        tap(chart(), '2');
        App.key(chart(), -5);
        App.waitFor(Alert.class);
        StockMain.display.setCurrent(chart());
        App.waitUntil("the chart", () -> App.current() == chart());

        for (int k : new int[] { '1', '*', '0', -5 })
            App.key(chart(), k); // 1, cursor left, 0: "01"
        // The keys typed 01, which leads to the trades screen.
        shown(StockMain.mainMenu.tradesScreen);
    }

    @Test
    public void t09_marketIndexesOpenTheirMinuteCharts() throws Exception {
        // Action 4 opens the quote menu; key 4 there opens the index list, whose row 6 is 2A0001.
        StockMain.mainMenu.tradesScreen.handleItemAction(4, false);
        App.key((QuoteMenu) App.waitFor(QuoteMenu.class), '4');
        IndexListCanvas l = (IndexListCanvas) App.waitFor(IndexListCanvas.class);
        choose(l, 6); // 深成指
        assertMinutes((MinuteChart) shown(chart()), "2A0001");
        assertEquals("2A0001", StockScreen.stockCode);
    }

    @Test
    public void t10_rankingsAreInTheStandInsOrder() throws Exception {
        chart().handleItemAction(4, false);
        App.key((QuoteMenu) App.waitFor(QuoteMenu.class), '3');
        choose((MarketSelectMenu) App.waitFor(MarketSelectMenu.class), 0); // 上A涨跌
        StockListCanvas r = (StockListCanvas) shown((StockScreen) App.waitFor(StockListCanvas.class));
        // The command and market passed here select the order QuoteServer.ranking computes.
        assertRanking(r, 0x8801, 0x11);

        r.submitCode("83"); // 深A
        RankMenu menu = (RankMenu) App.waitFor(RankMenu.class);
        choose(menu, 1); // 今日跌幅排名
        assertRanking((StockListCanvas) shown(r), 0x8809, 0x21);
        // The first row is highlighted and its code is current, so the select key opens that
        // stock's chart.
        String top = StockScreen.stockCode; // the highlighted first row
        App.key(r, -5);
        shown(chart());
        assertEquals(top, StockScreen.stockCode);
    }

    static void assertRanking(StockListCanvas r, int cmd, int market) throws Exception {
        Vector rows = (Vector) App.field(r, "rows");
        QuoteRecord first = (QuoteRecord) ((Hashtable) rows.elementAt(0)).get("m_nowData");
        // The first row's volume * 100 finds the minute the ranking was computed at. Every row
        // must then match QuoteServer.ranking in length, code order and rank value for that
        // minute.
        int m = minuteOf(QuoteServer.stock((String) first.extraData.get("m_cCode")), first.volume * 100L);
        List<QuoteServer.Stock> order = QuoteServer.ranking(cmd, market, m);
        assertEquals(order.size(), rows.size());
        for (int k = 0; k < rows.size(); k++) {
            Hashtable row = (Hashtable) rows.elementAt(k);
            assertEquals(order.get(k).code, ((QuoteRecord) row.get("m_nowData")).extraData.get("m_cCode"));
            assertEquals(order.get(k).rankValue(cmd, m), ((Integer) row.get("m_lCurrent")).intValue());
        }
    }

    @Test
    public void t11_addToWatchlistSavesOnceAndSaysSo() throws Exception {
        // Code 06 opens the watchlist menu.
        chart().submitCode("06");
        WatchlistMenu menu = (WatchlistMenu) App.waitFor(WatchlistMenu.class);
        choose(menu, 0); // 添加自选股
        StockCodeScreen code = (StockCodeScreen) App.waitFor(StockCodeScreen.class);
        // The keys 600 and then 000 type 600000.
        App.touch(code, 205, code.keypad.top + 18); // 600
        App.touch(code, 135, code.keypad.top + 18); // 000
        App.key(code, -5);
        StockScreen add = shown((StockScreen) App.waitFor(AddToWatchlistCanvas.class));
        // A first add finds the stock neither stored already nor blocked by full storage.
        assertEquals(Boolean.FALSE, App.field(add, "alreadyExists"));
        assertEquals(Boolean.FALSE, App.field(add, "storageFull"));

        App.command(add, "\u8FD4\u56DE"); // 返回
        App.waitFor(StockCodeScreen.class);
        // The first tap switches to letter mode; WLY resolves to 000858, which is then added.
        tap(code, '\u62FC');
        for (char k : "WLY".toCharArray())
            tap(code, k);
        App.key(code, -5);
        shown((StockScreen) App.waitFor(AddToWatchlistCanvas.class));
        App.command(App.current(), "\u8FD4\u56DE");
        App.waitFor(StockCodeScreen.class);
        // Back in numeric mode, 600000 is typed again, so this add finds it already stored.
        tap(code, '\u6570');
        App.touch(code, 205, code.keypad.top + 18);
        App.touch(code, 135, code.keypad.top + 18);
        App.key(code, -5);
        add = shown((StockScreen) App.waitFor(AddToWatchlistCanvas.class));
        assertEquals(Boolean.TRUE, App.field(add, "alreadyExists"));
        // Each entry starts with the 6-digit code and a 6-character name padded with spaces;
        // 000858 comes first although 600000 was added first.
        assertEquals("000858\u4E94\u7CAE\u6DB2   ", WatchlistScreen.loadWatchlistNames(1)[0].substring(0, 12));
        assertEquals("600000\u6D66\u53D1\u94F6\u884C  ", WatchlistScreen.loadWatchlistNames(1)[1].substring(0, 12));
    }

    @Test
    public void t12_deleteFromWatchlistReloadsTheList() throws Exception {
        App.command(App.current(), "\u8FD4\u56DE");
        StockCodeScreen code = (StockCodeScreen) App.waitFor(StockCodeScreen.class);
        // prevCommand leaves the code screen for the watchlist menu.
        App.command(code, code.prevCommand);
        WatchlistMenu menu = (WatchlistMenu) App.waitFor(WatchlistMenu.class);
        choose(menu, 1); // 删除自选股
        WatchlistDeleteScreen del = (WatchlistDeleteScreen) App.waitFor(WatchlistDeleteScreen.class);
        // Row 1 is 600000; after both confirmations the list reloads with one row left, whose name
        // keeps its padding.
        del.setSelectedIndex(1, true); // 浦发银行
        App.command(del, "\u786E\u8BA4"); // 确认
        App.command((DeleteConfirmForm) App.waitFor(DeleteConfirmForm.class), "\u662F"); // 是
        App.waitUntil("the reloaded list", () -> App.current() == del);
        assertEquals(1, del.size());
        assertEquals("\u4E94\u7CAE\u6DB2   ", del.getString(0));
        App.command(del, "\u8FD4\u56DE");
    }

    @Test
    public void t13_watchlistQuotesCycleColumnsPageAndOpenAStock() throws Exception {
        // Eight records are written straight to the selfsel store in the same form: the code, a
        // name cut or padded to 6 characters, then the next record id as text. That brings the
        // list to nine stocks.
        RecordStore store = RecordStore.openRecordStore("selfsel", true);
        String[] more = { "600519", "600028", "601088", "000001", "000002", "900901", "200002", "600000" };
        for (int k = 0; k < more.length; k++) {
            String name = QuoteServer.stock(more[k]).name + "      ";
            byte[] rec = StockUtils.stringToUtf16Bytes(more[k] + name.substring(0, 6) + store.getNextRecordID());
            store.addRecord(rec, 0, rec.length);
        }
        store.closeRecordStore();
        WatchlistMenu menu = (WatchlistMenu) App.waitFor(WatchlistMenu.class);
        choose(menu, 2); // 自选股列表
        WatchlistScreen w = (WatchlistScreen) shown((StockScreen) App.waitFor(WatchlistScreen.class));
        QuoteRecord[] q = (QuoteRecord[]) App.field(w, "stocks");
        String[] codes = WatchlistScreen.loadWatchlistNames(0);
        assertEquals(9, q.length);
        synchronized (reader()) {
            for (int k = 0; k < 9; k++) {
                QuoteServer.Stock s = QuoteServer.stock(codes[k]);
                assertEquals(codes[k], q[k].extraData.get("m_cCode"));
                // Each quote's volume * 100 gives the minute it was computed at, so its price is
                // checked at that minute.
                assertEquals(s.price(minuteOf(s, q[k].volume * 100L)), q[k].close);
            }
        }
        // Action 506 sets sortMode to 1.
        w.handleItemAction(506, false);
        assertEquals(1, i(w, "sortMode"));
        // Paging moves the selection to 7; key -2 then moves it to 8, the last row, and the select
        // key opens that stock's chart.
        w.handleItemAction(508, false); // next page
        assertEquals(7, w.selectedIndex);
        App.key(w, -2);
        App.key(w, -5);
        shown(chart());
        assertEquals(codes[8], StockScreen.stockCode);
    }

    /** On a new connection, so that pushes come: rows that change blink on the one timer. */
    @Test
    public void t13b_watchlistRowsBlinkOnOneTimer() throws Exception {
        StockScreen s = (StockScreen) App.current();
        // Leaving quotes and entering again opens a new connection, and its watchlist receives
        // pushes.
        App.command(s, s.exitCommand);
        App.key((MainMenu) App.waitFor(MainMenu.class), '1');
        shown((StockScreen) App.waitFor(MinuteChart.class)).submitCode("06");
        choose((WatchlistMenu) App.waitFor(WatchlistMenu.class), 2); // 自选股列表
        WatchlistScreen w = (WatchlistScreen) shown(StockMain.mainMenu.watchlistScreen);
        // Threads named "Timer-" are counted before and after three pushes; at most one new timer
        // means the blinking rows share one timer.
        int timers = timers();
        final int m = minuteOf(w);
        App.waitUntil("three pushes", () -> minuteOf(w) >= m + 3);
        assertTrue(timers() <= timers + 1);
    }

    static int minuteOf(WatchlistScreen w) throws Exception {
        QuoteRecord q = ((QuoteRecord[]) App.field(w, "stocks"))[0];
        return minuteOf(QuoteServer.stock((String) q.extraData.get("m_cCode")), q.volume * 100L);
    }

    static int timers() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet())
            n += t.getName().startsWith("Timer-") ? 1 : 0;
        return n;
    }

    @Test
    public void t14_leavingQuotesClosesTheConnection() throws Exception {
        // Exit drops the session at once and marks the old connection closed; its reader thread
        // ends shortly after.
        QuoteConnection first = StockMain.session;
        StockScreen s = (StockScreen) App.current();
        App.command(s, s.exitCommand);
        assertNull(StockMain.session);
        assertTrue(first.closed);
        MainMenu menu = (MainMenu) App.waitFor(MainMenu.class);
        App.waitUntil("the reader's end", () -> !((Thread) App.field(first, "reader")).isAlive());

        App.key(menu, '1');
        // Entering again creates a new session; key 6 in the quote menu leaves quotes and clears
        // the session as well.
        shown((StockScreen) App.waitFor(MinuteChart.class)).handleItemAction(4, false);
        assertNotNull(StockMain.session);
        App.key((QuoteMenu) App.waitFor(QuoteMenu.class), '6'); // 退出行情
        App.waitFor(MainMenu.class);
        assertNull(StockMain.session);

        App.key(menu, '1');
        // Code 9 from the chart goes to trading, which also ends the session.
        shown((StockScreen) App.waitFor(MinuteChart.class)).submitCode("9"); // to trading
        assertNull(StockMain.session);
        App.waitUntil("the trading path", () -> !(App.current() instanceof StockScreen));
    }
}
