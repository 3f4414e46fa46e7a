/*
 * Walks the trading screens as a user does, then compares what they show with the TradeServer's
 * orders, holdings, cash and password. Shared helpers show a screen and wait for the next one,
 * read and set fields by name through App.field, touch items, and step through option lists with
 * key codes. Static fields carry state between tests: j01 stores the trading menu, j03 stores the
 * sell number that j05 cancels, and j12 sets the password j13 logs in with. Most query checks go
 * through list, forward and all, which read the TradeQueryScreen's pages and currentIndex.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import k.StockMain;
import stubs.TradeServer;

/**
 * The trading menu's items from the app's own start, behind the subscription check, through the
 * screens a user reaches, against the trade stand-in's account state. The tests share one run and
 * one account, in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradingTest {
    /**
     * Key codes given to App.key to move down a row and to select it, as choose and openRow do.
     */
    static final int DOWN = -2, FIRE = -5;
    /**
     * Set by start here or by TradeRulesTest.start, so login always has a main menu to return to.
     */
    static MainMenu menu;
    static TradeServer trade;
    /**
     * The logged-in trading menu, stored by j01 and again by j13 after logging out; open shows it
     * before each key press.
     */
    static TradeMenu trading;
    /**
     * Number of the sell order placed in j03, which j05 then finds and cancels.
     */
    static String sellNo;

    @BeforeClass
    public static void start() throws Exception {
        menu = App.toMainMenu();
        App.paid();
        trade = App.trade();
    }

    // ---- steps a user takes ----

    static void show(final Displayable d) throws Exception {
        // setCurrent need not take effect at once, so the helper waits until the display reports
        // d.
        StockMain.display.setCurrent(d);
        App.waitUntil("" + d, new App.Check() {
            public boolean ok() {
                return App.current() == d;
            }
        });
    }

    /** A screen of this type that is not the one given. */
    static Displayable next(final Class type, final Displayable old) throws Exception {
        // A null old accepts any current screen of the type.
        App.waitUntil(type.getName(), new App.Check() {
            public boolean ok() {
                return type.isInstance(App.current()) && App.current() != old;
            }
        });
        return App.current();
    }

    static String alert() throws Exception {
        // Many results, such as new order numbers and some refusals, arrive as an Alert, and this
        // returns its text.
        return App.textOf(next(Alert.class, null));
    }

    static void set(Object screen, String field, String text) throws Exception {
        ((TextInputField) App.field(screen, field)).setText(text);
    }

    static void touch(BaseScreen screen, String item) throws Exception {
        FormItem i = (FormItem) App.field(screen, item);
        App.paint(screen); // lays the items out
        // Touches two pixels inside the item's top-left corner; the position is only valid after
        // the paint above.
        App.touch(screen, i.getX() + 2, i.getY() + 2);
    }

    /** Types digits as a user does: a touch on the field, then on the keys of its keypad. */
    static void type(BaseScreen screen, String field, String digits) throws Exception {
        touch(screen, field);
        App.paint(screen); // the keypad shows
        // The keypad belongs to the input field itself and is looked up only after the paint has
        // shown it.
        DigitInputItem pad = (DigitInputItem) App.field(App.field(screen, field), "keypad");
        for (int i = 0; i < digits.length(); i++) {
            int key = pad.charset.indexOf(digits.charAt(i));
            // Keys sit in rows of six, each a sixth of the pad wide and 36 pixels high. For key
            // index 8 the touch lands in column 2 of row 1, at the pad's x plus 2 * width / 6 + 4
            // and its y plus 40.
            App.touch(screen, pad.getX() + key % 6 * pad.getWidth() / 6 + 4, pad.getY() + key / 6 * 36 + 4);
        }
    }

    /** Picks row n of an option list with the keys. */
    static void choose(int n) throws Exception {
        OptionScreen options = (OptionScreen) App.waitFor(OptionScreen.class);
        for (int i = 0; i < n; i++)
            App.key(options, DOWN);
        // After n moves down, FIRE selects, so row 0 is picked with FIRE alone.
        App.key(options, FIRE);
    }

    /** Shows the trading menu again, as dismissing an alert does, and presses an entry's number. */
    static void open(char key) throws Exception {
        show(trading);
        App.key(trading, key);
    }

    static QueryMenuScreen openRow(char key, int row) throws Exception {
        open(key);
        QueryMenuScreen rows = (QueryMenuScreen) App.waitFor(QueryMenuScreen.class);
        // The row list is made current before the keys and returned, so a test can come back to it
        // for another row.
        show(rows);
        for (int i = 0; i < row; i++)
            App.key(rows, DOWN);
        App.key(rows, FIRE);
        return rows;
    }

    static TradeMenu login(String number, String password) throws Exception {
        // The main menu is shown first because a test may be on any screen; key 2 opens the login
        // form while logged out.
        show(menu);
        App.key(menu, '2');
        LoginScreen form = (LoginScreen) App.waitFor(LoginScreen.class);
        set(form, "numberField", number);
        set(form, "passwordField", password);
        App.command(form, form.okCommand);
        return (TradeMenu) App.waitFor(TradeMenu.class);
    }

    static StockTradePage buyPage(String code, String price, String qty) throws Exception {
        open('1');
        OrderScreen form = (OrderScreen) App.waitFor(OrderScreen.class);
        // The code goes straight into the field, skipping the keypad that j02 uses; price and
        // quantity are set but not submitted.
        form.codeField.setText(code);
        App.command(form, form.okCommand);
        StockTradePage page = (StockTradePage) App.waitFor(StockTradePage.class);
        set(page, "priceField", price);
        set(page, "quantityField", qty);
        return page;
    }

    static MessageScreen confirm(BaseScreen page, String label) throws Exception {
        App.command(page, label);
        return (MessageScreen) App.waitFor(TradeConfirmScreen.class);
    }

    /** The query screen once its reply is shown. */
    static TradeQueryScreen list() throws Exception {
        // A one-element array lets the anonymous Check hand back the screen it found.
        final Displayable[] s = { null };
        App.waitUntil("the records", new App.Check() {
            public boolean ok() throws Exception {
                s[0] = App.current();
                // Ready once a TradeQueryScreen is current and its loaded pages reach its index,
                // that is, once the record to show has arrived.
                return s[0] instanceof TradeQueryScreen && ((Vector) App.field(s[0], "pages")).size() > index((TradeQueryScreen) s[0]);
            }
        });
        return (TradeQueryScreen) s[0];
    }

    static int index(TradeQueryScreen s) throws Exception {
        // 0-based index into pages; the counter shows this index plus one, as r7 and j04 check.
        return ((Integer) App.field(s, "currentIndex")).intValue();
    }

    /** The lines the query screen paints for its current record. */
    static String record(TradeQueryScreen s) throws Exception {
        // Each element of pages is one record, and its toString gives the bracketed text the tests
        // match with regular expressions.
        return ((Vector) App.field(s, "pages")).elementAt(index(s)).toString();
    }

    static String counter(TradeQueryScreen s) throws Exception {
        // The counter text is null where the screen has no counter, as j09 shows for the fund
        // balance.
        return (String) App.field(App.field(s, "pageIndicator"), "countText");
    }

    /** 下一条: the next record, from a new query when the loaded pages are used up; on the last record it only hides the button. */
    static void forward(final TradeQueryScreen s) throws Exception {
        final int at = index(s);
        // On the final loaded record, with no more pages on the server, a touch only hides the
        // button and the index stays put, so there is nothing to wait for.
        boolean last = at == ((Vector) App.field(s, "pages")).size() - 1 && !((Boolean) App.field(s, "hasMore")).booleanValue();
        touch(s, "nextButton");
        if (!last)
            App.waitUntil("the next record", new App.Check() {
                public boolean ok() throws Exception {
                    return App.current() == s && index(s) > at;
                }
            });
    }

    /** Every record of a list, read with 下一条 up to the end. */
    static List<String> all(TradeQueryScreen s) throws Exception {
        List<String> r = new ArrayList<String>();
        r.add(record(s));
        // Loops only while more than one record is loaded and the next button shows, so a
        // one-record list is returned as it is.
        while (((Vector) App.field(s, "pages")).size() > 1 && ((ButtonItem) App.field(s, "nextButton")).isVisible()) {
            int at = index(s);
            forward(s);
            // Adds a record only when the index moved, so the last touch, which only hides the
            // button, adds nothing.
            if (index(s) > at)
                r.add(record(s));
        }
        return r;
    }

    static String today() {
        // Today as the trade server dates orders, used to pick out today's orders and deals.
        return trade.today();
    }

    // ---- the tests ----

    @Test
    public void j01_logInOnceWithABrokerCodeAndComeStraightBack() throws Exception {
        // With an empty broker code, key 2 shows a message asking for a 6-digit code instead of
        // the login form.
        AppConfig.instance.account = "";
        App.key(menu, '2');
        App.assertShows("\u8BF7\u5230\u7CFB\u7EDF\u8BBE\u7F6E\u83DC\u5355\u4E2D\u8BBE\u7F6E6\u4F4D\u5238\u5546\u4EE3\u7801",
                next(MessageScreen.class, null)); // 请到系统设置菜单中设置6位券商代码
        AppConfig.instance.account = "888888";
        show(menu);
        App.key(menu, '2');
        LoginScreen form = (LoginScreen) App.waitFor(LoginScreen.class);
        touch(form, "typeButton");
        // Row 2 of the type list makes the type button read 深A, so the login below uses a holder
        // code of type "2".
        choose(2);
        App.waitFor(LoginScreen.class);
        assertEquals("\u6DF1A", ((ButtonItem) App.field(form, "typeButton")).getText()); // 深A
        set(form, "numberField", trade.holderCodes("2").get(0));
        set(form, "passwordField", trade.password());
        App.command(form, form.okCommand);
        trading = (TradeMenu) App.waitFor(TradeMenu.class);
        // two 沪A codes come from 16, the one 深A code from the login reply
        assertEquals(trade.holderCodes("1"), Arrays.asList((String[]) StockSession.getInstance().getResultMap().get("1")));
        assertEquals(trade.holderCodes("2"), Arrays.asList((String[]) StockSession.getInstance().getResultMap().get("2")));

        QuoteMenu quotesMenu = new QuoteMenu();
        quotesMenu.setDisplay(StockMain.display);
        show(quotesMenu);
        // While logged in, key 5 on a freshly made QuoteMenu returns to the stored trading menu,
        // not a new login.
        App.key(quotesMenu, '5'); // 5. 在线交易
        App.waitUntil("the trading menu", new App.Check() {
            public boolean ok() {
                return App.current() == trading;
            }
        });
        assertSame(quotesMenu, menu.displayable);
    }

    @Test
    public void j02_buyWithTheSecondShareholderCode() throws Exception {
        open('1');
        OrderScreen form = (OrderScreen) App.waitFor(OrderScreen.class);
        // Typed through the keypad, so the touch layout that type computes is exercised too.
        type(form, "codeField", "600000");
        assertEquals("600000", form.codeField.getText());
        App.command(form, form.okCommand);
        StockTradePage page = (StockTradePage) App.waitFor(StockTradePage.class);
        App.assertShows("\u5356\u4E00:" + trade.askPrice("600000"), page); // 卖一
        touch(page, "listButton");
        // Row 1 of the account list picks the second holder code of type "1".
        choose(1);
        App.waitFor(StockTradePage.class);
        String holder = trade.holderCodes("1").get(1);
        assertEquals(holder, ((ImageButton) App.field(page, "accountField")).getText());
        set(page, "priceField", "10");
        set(page, "decimalField", "01");
        set(page, "quantityField", "100");
        touch(page, "quantityField"); // leaving the price asks for the buyable quantity
        final CursorItem buyable = (CursorItem) App.field(page, "resultField");
        // Cash over the cost of one 100-share lot at 10.01, which is 1001, rounded down and then
        // turned back into shares: cash of 50000 gives 49 lots, 4900 shares.
        final String max = new BigDecimal(trade.cashAvailable()).divide(new BigDecimal("1001"), 0, BigDecimal.ROUND_DOWN)
                .multiply(new BigDecimal(100)).toString();
        App.waitUntil("可买数量", new App.Check() {
            public boolean ok() {
                return buyable.text.equals("\u53EF\u4E70\u6570\u91CF:" + max);
            }
        });

        MessageScreen confirm = confirm(page, "\u4E70\u5165"); // 买入
        App.assertShows("\u8BC1\u5238\u4EE3\u7801:600000", confirm);
        App.assertShows("\u59D4\u6258\u4EF7\u683C:10.01", confirm);
        App.command(confirm, confirm.okCommand);
        String text = alert();
        assertTrue(text, text.startsWith("\u6210\u529F\uFF0C\u59D4\u6258\u53F7:")); // 成功，委托号:
        // The order number follows the first colon of the alert's text.
        TradeServer.OrderInfo order = trade.order(text.substring(text.indexOf(':') + 1));
        assertEquals("buy 600000 100@10.01 " + holder + " status 2",
                "buy " + order.code + " " + order.qty + "@" + order.price + " " + order.holder + " status " + order.status);

        String[][] refused = { { "123456", "\u80A1\u7968\u4EE3\u7801\u9519\u8BEF" }, // 股票代码错误
                { "900901", "\u60A8\u65E0\u6CAAB\u80A1\u4E1C\u4EE3\u7801" } }; // 您无沪B股东代码
        // Each code must end in its refusal alert; next skips the previous form, so every try uses
        // a fresh OrderScreen.
        for (int i = 0; i < refused.length; i++) {
            open('1');
            form = (OrderScreen) next(OrderScreen.class, form);
            form.codeField.setText(refused[i][0]);
            App.command(form, form.okCommand);
            assertEquals(refused[i][1], alert());
        }
    }

    @Test
    public void j03_sellIsRefusedBeyondTheAvailableSharesThenPlaced() throws Exception {
        // Read before selling so the drop of exactly 300 can be checked.
        int available = trade.holdingAvailable("600000");
        open('2');
        OrderScreen form = (OrderScreen) App.waitFor(OrderScreen.class);
        form.codeField.setText("123456");
        App.command(form, form.okCommand);
        assertEquals("\u80A1\u7968\u4EE3\u7801\u9519\u8BEF", alert()); // 股票代码错误
        // After refusing an unknown code, the same form stays usable for another code.
        form.codeField.setText("600000");
        App.command(form, form.okCommand);
        SellOrderScreen sell = (SellOrderScreen) App.waitFor(SellOrderScreen.class);
        App.assertShows("\u4E70\u4E00:" + trade.bidPrice("600000"), sell); // 买一
        String[] accounts = (String[]) App.field(sell, "accountNames"), counts = (String[]) App.field(sell, "availableQuantities");
        assertEquals(trade.holderCodes("1"), Arrays.asList(accounts));
        // The sell page lists both type "1" holder codes, and their sellable counts add up to the
        // server's available total.
        assertEquals(available, Integer.parseInt(counts[0]) + Integer.parseInt(counts[1]));
        set(sell, "priceField", "10");
        set(sell, "priceDecimalField", "5");
        set(sell, "quantityField", String.valueOf(Integer.parseInt(counts[0]) + 100));
        MessageScreen confirm = confirm(sell, "\u5356\u51FA"); // 卖出
        App.command(confirm, confirm.okCommand);
        MessageScreen refusal = (MessageScreen) next(MessageScreen.class, confirm);
        assertEquals("\u53EF\u5356\u6570\u91CF\u4E0D\u8DB3\n", App.textOf(refusal)); // 可卖数量不足
        App.command(refusal, refusal.backCommand);

        set(sell, "quantityField", "300");
        confirm = confirm(sell, "\u5356\u51FA");
        App.command(confirm, confirm.okCommand);
        String text = alert();
        sellNo = text.substring(text.indexOf(':') + 1);
        TradeServer.OrderInfo order = trade.order(sellNo);
        assertEquals(1, order.side);
        assertEquals("600000 300@10.50 " + accounts[0], order.code + " " + order.qty + "@" + order.price + " " + order.holder);
        assertEquals(available - 300, trade.holdingAvailable("600000"));

        show(form); // the same form again, with a quoted code that is not held
        form.codeField.setText("600028");
        App.command(form, form.okCommand);
        assertEquals("\u60A8\u65E0\u6B64\u79CD\u80A1\u7968", alert()); // 您无此种股票
    }

    @Test
    public void j04_holdingsShowTheSellWithAPageCounter() throws Exception {
        open('6');
        TradeQueryScreen holdings = list();
        assertEquals("1", counter(holdings));
        int held = 0, available = 0;
        List<String> records = all(holdings);
        // Held and available shares are summed over every 600000 record, one per holder code that
        // holds it.
        for (String r : records) {
            if (r.indexOf("600000") < 0)
                continue;
            held += Integer.parseInt(r.replaceAll(".*\u6258\u7BA1\u80A1\u6570:(\\d+).*", "$1")); // 托管股数
            available += Integer.parseInt(r.replaceAll(".*\u53EF\u7528\u80A1\u6570:(\\d+).*", "$1")); // 可用股数
        }
        // After reading to the end, the counter shows the last record's number, which equals the
        // count.
        assertEquals(String.valueOf(records.size()), counter(holdings));
        assertEquals(trade.holdingHeld("600000"), held);
        assertEquals(trade.holdingAvailable("600000"), available);
    }

    @Test
    public void j05_cancelTheSellOrder() throws Exception {
        openRow('3', 0); // 选择撤消委托单
        TradeQueryScreen orders = list();
        // At most 9 steps; the trailing comma keeps a longer order number with the same leading
        // digits from matching.
        for (int i = 0; i < 9 && record(orders).indexOf("\u59D4\u6258\u53F7:" + sellNo + ",") < 0; i++)
            forward(orders);
        App.command(orders, "\u64A4\u5355"); // 撤单
        MessageScreen confirm = (MessageScreen) App.waitFor(MessageScreen.class);
        App.assertShows("\u662F\u5426\u786E\u8BA4\u64A4\u6D88\u6B64\u59D4\u6258?", confirm);
        App.command(confirm, confirm.okCommand);
        assertEquals("\u64A4\u5355\u6210\u529F", alert()); // 撤单成功
        assertEquals(6, trade.order(sellNo).status);
    }

    @Test
    public void j06_cancelAllOfTodaysOrders() throws Exception {
        int open = 0;
        // Orders with status 0, 1, 2 or 7 are the ones counted as open here; the alert must report
        // that count, and none may stay open.
        for (TradeServer.OrderInfo o : trade.orders())
            if (o.status == 0 || o.status == 1 || o.status == 2 || o.status == 7)
                open++;
        assertTrue(open > 1);
        openRow('3', 1); // 撤消全部委托单
        MessageScreen confirm = (MessageScreen) next(MessageScreen.class, null);
        App.assertShows("\u662F\u5426\u786E\u8BA4\u64A4\u6D88\u5F53\u65E5\u5168\u90E8\u59D4\u6258?", confirm);
        App.command(confirm, confirm.okCommand);
        assertEquals("\u64A4\u5355\u6210\u529F\uFF0C\u5171\u64A4\u9500" + open + "\u7B14\u59D4\u6258", alert()); // 撤单成功，共撤销n笔委托
        for (TradeServer.OrderInfo o : trade.orders())
            assertFalse(o.toString(), o.status == 0 || o.status == 1 || o.status == 2 || o.status == 7);
    }

    @Test
    public void j07_aFailedSubmitLeadsToTodaysOrders() throws Exception {
        StockTradePage page = buyPage("000001", "12", "100");
        MessageScreen confirm = confirm(page, "\u4E70\u5165");
        Object server = StockUtils.tradeServers.elementAt(0);
        StockUtils.tradeServers.setElementAt("127.0.0.1:" + (App.CONFIG + 50), 0); // nothing listens there
        int count = trade.orders().size();
        try {
            App.command(confirm, confirm.okCommand);
            ErrorNoticeScreen notice = (ErrorNoticeScreen) App.waitFor(ErrorNoticeScreen.class);
            App.assertShows("\u9009\u786E\u8BA4\u67E5\u8BE2\u59D4\u6258\u8BB0\u5F55", notice); // 选确认查询委托记录
            // The real server is put back before 确认, because that command queries today's orders;
            // finally restores it again if an assertion fails first.
            StockUtils.tradeServers.setElementAt(server, 0);
            App.command(notice, "\u786E\u8BA4"); // 确认
        } finally {
            StockUtils.tradeServers.setElementAt(server, 0);
        }
        // The failed submit stored no order.
        assertEquals(count, trade.orders().size());
        TradeQueryScreen orders = list();
        TradeServer.OrderInfo first = null;
        for (TradeServer.OrderInfo o : trade.orders())
            if (first == null && o.date.equals(today()))
                first = o;
        // The first record shown must be the server's first order dated today.
        assertTrue(record(orders), record(orders).startsWith("[\u59D4\u6258\u53F7:" + first.number + ","));
        // The query screen's previous field must be the order page this flow started from.
        assertSame(page, orders.previous);
    }

    @Test
    public void j08_tradesOfTodayAndOfTheLastWeek() throws Exception {
        QueryMenuScreen trades = openRow('5', 0); // 当日成交查询
        // Filled orders (status 8) since today must match the contract numbers of the listed
        // records, in the same order.
        assertEquals(deals(today()), numbers(all(list())));

        show(trades);
        App.key(trades, DOWN);
        App.key(trades, FIRE); // 历史成交查询
        DateRangeForm form = (DateRangeForm) App.waitFor(DateRangeForm.class);
        String from = StockUtils.dateStringDaysAgo(7);
        // The history form starts filled with the date seven days ago and today.
        assertEquals(from + "\n" + today(), ((TextInputField) App.field(form, "startInput")).getText() + "\n"
                + ((TextInputField) App.field(form, "endInput")).getText());
        App.command(form, form.okCommand);
        List<String> records = all(list());
        assertEquals(deals(from), numbers(records));
        assertTrue(records.get(0), records.get(0).startsWith("[\u6210\u4EA4\u65E5\u671F:")); // 成交日期
    }

    /** Numbers of the filled orders from a date to today. */
    static List<String> deals(String from) {
        List<String> r = new ArrayList<String>();
        for (TradeServer.OrderInfo o : trade.orders())
            if (o.status == 8 && o.date.compareTo(from) >= 0)
                r.add(o.number);
        return r;
    }

    static List<String> numbers(List<String> records) {
        List<String> r = new ArrayList<String>();
        for (String s : records)
            r.add(s.replaceAll(".*\u59D4\u6258\u5408\u540C\u53F7:(\\d+).*", "$1")); // 委托合同号
        return r;
    }

    @Test
    public void j09_fundBalance() throws Exception {
        open('7');
        TradeQueryScreen funds = list();
        // The record up to the 可取 part must show the server's cash balance and available amount.
        assertEquals("[\u8D44\u91D1\u7C7B\u578B:\u4EBA\u6C11\u5E01, \u8D44\u91D1\u4F59\u989D:" + trade.cashBalance()
                + ", \u53EF\u7528\u4F59\u989D:" + trade.cashAvailable(), record(funds).substring(0, record(funds).indexOf(", \u53EF\u53D6")));
        assertEquals(null, counter(funds));
    }

    @Test
    public void j10_fundFlowOfTodayAndOfTheLastWeek() throws Exception {
        QueryMenuScreen flow = openRow('8', 0); // 当日流水查询
        List<String> today = all(list());
        for (String r : today) {
            assertTrue(r, r.startsWith("[\u8D44\u91D1\u7C7B\u578B:\u4EBA\u6C11\u5E01, \u6458\u8981:")); // 资金类型:人民币, 摘要
        }
        String last = today.get(today.size() - 1);
        // The label 本次余额 plus its colon is five chars, so +5 skips it, and length - 1 drops the
        // closing bracket.
        assertEquals(trade.cashBalance(), last.substring(last.indexOf("\u672C\u6B21\u4F59\u989D:") + 5, last.length() - 1)); // 本次余额

        show(flow);
        App.key(flow, DOWN);
        App.key(flow, FIRE); // 历史流水查询
        DateRangeForm form = (DateRangeForm) App.waitFor(DateRangeForm.class);
        // Submitted with the default range, which j08 shows is the last seven days.
        App.command(form, form.okCommand);
        List<String> week = all(list());
        assertTrue(week.size() > today.size());
        assertTrue(week.get(0), week.get(0).indexOf("\u53D1\u751F\u65E5\u671F:") > 0); // 发生日期
    }

    @Test
    public void j11_allotmentNumbersAndLotteryResults() throws Exception {
        String allot = null, lottery = null;
        for (String line : Files.readAllLines(Paths.get("stubs/data/account.txt"), java.nio.charset.StandardCharsets.UTF_8)) {
            if (allot == null && line.startsWith("allot "))
                allot = line;
            if (lottery == null && line.startsWith("lottery "))
                lottery = line;
        }
        // Fields are split on whitespace; field 2 is matched with the stock code, and fields 5 and
        // 6 with the first number and count, or field 5 with the winning number.
        String[] a = allot.split("\\s+"), l = lottery.split("\\s+");
        QueryMenuScreen rows = openRow('9', 0); // 配号查询
        String r = record(list());
        assertTrue(r, r.startsWith("[\u80A1\u7968\u4EE3\u7801:" + a[2] + ",")
                && r.indexOf("\u8D77\u59CB\u914D\u53F7:" + a[5] + ", \u914D\u53F7\u6570\u91CF:" + a[6] + "]") > 0);
        show(rows);
        App.key(rows, DOWN);
        App.key(rows, FIRE); // 中签查询
        r = record(list());
        assertTrue(r, r.startsWith("[\u80A1\u7968\u4EE3\u7801:" + l[2] + ",") && r.endsWith("\u4E2D\u7B7E\u53F7:" + l[5] + "]"));
    }

    @Test
    public void j12_changeThePassword() throws Exception {
        String old = trade.password();
        // Three tries: two new passwords that differ, a wrong old password, and a valid change.
        // The server's password must stay the old one after the first two.
        String[][] tries = { { old, "111111", "222222", "\u4E24\u6B21\u8F93\u5165\u7684\u65B0\u5BC6\u7801\u4E0D\u4E00\u81F4\u3002" },
                { "000000", "654321", "654321", "\u539F\u5BC6\u7801\u9519\u8BEF" }, // 原密码错误
                { old, "654321", "654321", "\u4FEE\u6539\u6210\u529F" } }; // 修改成功
        open('0');
        ChangePasswordScreen form = (ChangePasswordScreen) App.waitFor(ChangePasswordScreen.class);
        for (int i = 0; i < tries.length; i++) {
            show(form);
            set(form, "oldField", tries[i][0]);
            set(form, "newField", tries[i][1]);
            set(form, "confirmField", tries[i][2]);
            App.command(form, form.okCommand);
            MessageScreen answer = (MessageScreen) next(MessageScreen.class, null);
            assertEquals(tries[i][3] + "\n", App.textOf(answer));
            assertEquals(i < 2 ? old : "654321", trade.password());
        }
    }

    @Test
    public void j13_leaveTradingKeepingOrEndingTheLogin() throws Exception {
        // Three rounds: cancel the prompt, then leave keeping the login so key 2 returns to
        // trading, then leave with 退出登录 checked so key 2 shows the login form.
        for (int i = 0; i < 3; i++) {
            show(trading);
            App.command(trading, trading.backCommand);
            LogoutScreen leave = (LogoutScreen) next(LogoutScreen.class, null);
            App.assertShows("\u9000\u51FA\u5728\u7EBF\u4EA4\u6613\u7CFB\u7EDF\uFF1F", leave); // 退出在线交易系统？
            if (i == 0) {
                App.command(leave, leave.backCommand); // cancel
                App.waitFor(TradeMenu.class);
                continue;
            }
            if (i == 2)
                App.key(leave, FIRE); // checks 退出登录
            App.command(leave, leave.okCommand);
            App.waitFor(MainMenu.class);
            App.key(menu, '2');
            App.waitFor(i == 1 ? (Class) TradeMenu.class : LoginScreen.class);
            assertEquals(i == 1, StockSession.getInstance().loggedIn);
        }
        // Logs in again with the password set in j12, leaving a trading menu for j14.
        trading = login(trade.accountNumber(), "654321");
    }

    @Test
    public void j14_pagingThroughTodaysOrders() throws Exception {
        open('4');
        TradeQueryScreen orders = list();
        List<String> shown = new ArrayList<String>(), stored = new ArrayList<String>();
        for (String r : all(orders))
            shown.add(r.replaceAll(".*\u59D4\u6258\u53F7:(\\d+),.*\u59D4\u6258\u72B6\u6001:(.*)]", "$1 $2")); // 委托号 委托状态
        for (TradeServer.OrderInfo o : trade.orders())
            if (o.date.equals(today()))
                stored.add(o.number + " " + TradeConstants.orderStatusNames[o.status]);
        assertEquals(stored, shown);
        // Pages loaded are the order count rounded up to whole pages: 7 orders with a page size of
        // 3 give (7 + 2) / 3 = 3.
        assertEquals((stored.size() + TradeServer.PAGE_SIZE - 1) / TradeServer.PAGE_SIZE, ((Integer) App.field(orders, "pageNumber")).intValue());
        assertEquals(String.valueOf(stored.size()), counter(orders));
        assertFalse(((ButtonItem) App.field(orders, "nextButton")).isVisible());
        // At the end the next button is hidden, and 上一条 steps back one record, so the counter
        // drops by one.
        touch(orders, "prevButton"); // 上一条
        assertEquals(String.valueOf(stored.size() - 1), counter(orders));
    }
}
