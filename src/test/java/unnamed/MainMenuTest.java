/*
 * End-to-end tests of the main menu's rows, which depend on running in name order on one MIDlet
 * instance. Each test reuses the state the earlier ones leave: b accepts the subscription that c
 * relies on, and e saves settings and restarts the app. z ends the MIDlet, so it must stay last.
 * menu() launches the app or shows the menu again. choose walks the focus with Down and Fire.
 * shows polls for a screen holding a text. type presses on-screen keypad cells by computing their
 * coordinates.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import k.StockMain;
import stubs.WebServer;

/**
 * The main menu's items, one test each, in order on one run of the app against the stand-ins.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    /** The main menu, shown again (a test may end on another screen). */
    static MainMenu menu() throws Exception {
        // Only the first test to run launches the app; later ones reuse its menu.
        if (StockMain.mainMenu == null)
            return App.toMainMenu();
        StockMain.display.setCurrent(StockMain.mainMenu);
        return (MainMenu) App.waitFor(MainMenu.class);
    }

    /** Moves the focus down to the row, as the Down key does, and selects it with Fire. */
    static void choose(ListScreen s, int row) throws Exception {
        // At most 12 Down presses; the assert below catches a row that was never reached.
        for (int i = 0; i < 12 && ((TextBlock) s.getFocusedItem()).rowIndex != row; i++)
            App.key(s, -2);
        assertEquals(row, ((TextBlock) s.getFocusedItem()).rowIndex);
        // -5 is the select key, the code StockListCanvas also treats as select.
        App.key(s, -5);
    }

    /** Waits for a screen of this type showing the text. */
    static Displayable shows(final Class type, final String text) throws Exception {
        App.waitUntil(type.getName() + " showing " + text,
                () -> type.isInstance(App.current()) && App.textOf(App.current()).indexOf(text) >= 0);
        return App.current();
    }

    /** Waits until this screen is shown. */
    static void at(final Displayable d) throws Exception {
        App.waitUntil(d.toString(), () -> App.current() == d);
    }

    static void tap(Canvas c, FormItem f) throws Exception {
        App.touch(c, f.getX() + 3, f.getY() + 3);
        // A paint follows each tap, as the display would repaint after one.
        App.paint(c);
    }

    /** Taps the field, then the keys of the on-screen keypad ('<' is backspace). */
    static void type(Canvas c, FormItem field, String keys) throws Exception {
        tap(c, field);
        DigitInputItem pad = (DigitInputItem) App.field(c, "keypad");
        // The keypad has six columns and backspace sits in the last cell of the last row. For
        // example, the 11 characters "1234567890." give (11+6)/6*6-1 = 11, the cell right after
        // '.' at index 10.
        int last = (pad.charset.length() + 6) / 6 * 6 - 1;
        for (int i = 0; i < keys.length(); i++) {
            int cell = keys.charAt(i) == '<' ? last : pad.charset.indexOf(keys.charAt(i));
            // Each cell is a sixth of the pad's width and 36 pixels tall; this touches its centre.
            // For example, '.' at cell 10 is column 4, row 1: x = pad.x + 9*width/12, y = pad.y +
            // 54.
            App.touch(c, pad.getX() + (2 * (cell % 6) + 1) * pad.getWidth() / 12, pad.getY() + cell / 6 * 36 + 18);
        }
    }

    @Test
    public void a_unpaidItemStopsAtTheOfferAndTheRefusal() throws Exception {
        // Nothing is paid yet, so confirming the offer ends at the refusal, which has no OK
        // command.
        choose(menu(), 0);
        // 您尚未订阅实时行情
        MessageScreen offer = (MessageScreen) shows(MessageScreen.class, "\u60A8\u5C1A\u672A\u8BA2\u9605\u5B9E\u65F6\u884C\u60C5");
        App.command(offer, "\u786E\u5B9A");
        MessageScreen refusal = (MessageScreen) shows(MessageScreen.class, "\u8BA2\u9605\u672A\u6210\u529F"); // 订阅未成功
        assertNull(refusal.okCommand);
        App.command(refusal, "\u8FD4\u56DE");
        App.waitFor(MainMenu.class);
    }

    @Test
    public void b_paidConfirmOpensTheInfoMenu() throws Exception {
        choose(menu(), 2);
        MessageScreen offer = (MessageScreen) shows(MessageScreen.class, "\u60A8\u5C1A\u672A\u8BA2\u9605");
        // Set only after the offer is on screen, so the check made on confirming sees the account
        // as paid.
        App.paid();
        try {
            App.command(offer, "\u786E\u5B9A");
            MessageScreen done = (MessageScreen) shows(MessageScreen.class, "\u6210\u529F\u8BA2\u9605"); // 成功订阅
            assertNull(done.backCommand);
            App.command(done, "\u786E\u5B9A");
            shows(StockQuery.class, "\u4E2A\u80A1\u70B9\u8BC4"); // 个股点评
        } finally {
            // Reset even on failure, so later tests see the account as unpaid again.
            WebServer.setPaid(false);
        }
    }

    @Test
    public void c_infoMenuTextPageAndCodeForm() throws Exception {
        choose(menu(), 2); // accepted once in this run: no second check
        StockQuery info = (StockQuery) shows(StockQuery.class, "\u4E2A\u80A1\u70B9\u8BC4");
        choose(info, 1);
        App.command(shows(MessageScreen.class, "\u4ECA\u65E5\u8981\u95FB\uFF08"), "\u8FD4\u56DE"); // 今日要闻（
        at(info);

        choose(info, 0);
        StockQuery form = (StockQuery) shows(StockQuery.class, "\u80A1\u7968\u4EE3\u7801\uFF1A"); // 股票代码：
        type(form, form.codeField, "000001");
        App.key(form, -5);
        // 平安银行（000001）个股点评 … 深圳: fetched from /sz/000001/qgdp.htm
        String page = App.textOf(shows(MessageScreen.class, "\u5E73\u5B89\u94F6\u884C\uFF08000001\uFF09"));
        // The fetched page must mention the second text and have no tab characters left in it.
        assertTrue(page, page.indexOf("\u6DF1\u5733") > 0 && page.indexOf('\t') < 0);
        App.command(App.current(), "\u8FD4\u56DE");
        // Six backspaces clear the previous code before "12" is typed; a two-digit code is refused
        // with an Alert.
        type(form, form.codeField, "<<<<<<12");
        App.key(form, -5);
        shows(javax.microedition.lcdui.Alert.class, "\u8BF7\u8F93\u5165\u5408\u6CD5\u80A1\u7968\u4EE3\u7801\u6216\u62FC\u97F3\u7B80\u7801");
    }

    @Test
    public void d_helpAndNoticesGoBackToTheMenu() throws Exception {
        MainMenu menu = menu();
        choose(menu, 3);
        App.command(shows(MessageScreen.class, "\u4F7F\u7528\u5E2E\u52A9"), "\u8FD4\u56DE"); // 使用帮助
        at(menu);
        choose(menu, 4);
        App.command(shows(MessageScreen.class, "\u7CFB\u7EDF\u516C\u544A"), "\u8FD4\u56DE"); // 系统公告
        at(menu);
    }

    @Test
    public void e_settingsAreSavedLoadedAtTheNextStartAndUsedForFetches() throws Exception {
        choose(menu(), 5);
        ServerSettingsScreen s = (ServerSettingsScreen) App.waitFor(ServerSettingsScreen.class);
        type(s, (FormItem) App.field(s, "codeField"), "123456");
        // Option row 1 turns the proxy on, as ServerSettingsScreen.onChoice maps it.
        tap(s, (FormItem) App.field(s, "proxyButton"));
        choose((OptionScreen) App.waitFor(OptionScreen.class), 1);
        at(s);
        type(s, (FormItem) App.field(s, "hostField"), "127.0.0.1");
        // Two backspaces come first, then the HTTP server's port is typed.
        type(s, (FormItem) App.field(s, "portField"), "<<" + App.HTTP);
        App.command(s, "\u786E\u5B9A");
        App.waitFor(MainMenu.class);

        final MainMenu first = StockMain.mainMenu;
        // A fresh AppConfig, so the values shown after the restart can only come from what save()
        // stored.
        AppConfig.instance = new AppConfig();
        StockMain.instance.destroyApp(false);
        StockMain.instance.startApp();
        // Waits for a menu other than the old one, so the restarted app is the one being tested.
        App.waitUntil("a new main menu", () -> App.current() instanceof MainMenu && App.current() != first);
        MainMenu menu = StockMain.mainMenu;
        choose(menu, 5);
        // The regex drops each label line ending in a full-width colon, leaving the field values
        // in form order.
        assertEquals("123456\n\u4F7F\u7528\u4EE3\u7406\n127.0.0.1\n" + App.HTTP + "\n", // 使用代理
                App.textOf((Displayable) App.waitFor(ServerSettingsScreen.class)).replaceAll(".*\uFF1A\n", ""));

        // No request has gone through a host yet; the help page fetch must then use the saved
        // proxy host and port.
        assertNull(WebServer.lastOnlineHost());
        choose(menu(), 3);
        shows(MessageScreen.class, "\u4F7F\u7528\u5E2E\u52A9");
        assertEquals("127.0.0.1:" + App.HTTP, WebServer.lastOnlineHost());
    }

    @Test
    public void f_numberKeysOpenTheirRows() throws Exception {
        // The character '6' is the key code of number key 6; it opens the sixth row, the settings
        // screen.
        App.key(menu(), '6');
        App.waitFor(ServerSettingsScreen.class);
        ListScreen[] menus = { new QuoteMenu(), new TradeMenu() };
        Class[] opened = { WatchlistMenu.class, ChangePasswordScreen.class };
        char[] keys = { '1', '0' };
        for (int i = 0; i < menus.length; i++) {
            // Built directly instead of through the menu, so each one needs the display before it
            // is shown.
            menus[i].setDisplay(StockMain.display);
            StockMain.display.setCurrent(menus[i]);
            at(menus[i]);
            App.key(menus[i], keys[i]);
            App.waitFor(opened[i]);
        }
    }

    @Test
    public void z_exitConfirmCancelsOrEndsTheMidlet() throws Exception {
        MainMenu menu = menu();
        // Row 6 asks for confirmation first; Back must return to the same menu instance.
        choose(menu, 6);
        LogoutScreen logout = (LogoutScreen) shows(LogoutScreen.class, "\u9000\u51FA\u79FB\u52A8\u8BC1\u5238\u7CFB\u7EDF\uFF1F");
        App.command(logout, "\u8FD4\u56DE");
        at(menu);
        // Leaving the main menu asks the same exit question.
        menu.goBack();
        App.command(shows(LogoutScreen.class, "\u9000\u51FA\u79FB\u52A8"), "\u786E\u5B9A");
        // Once confirmed, the emulator no longer holds a StockMain as its current MIDlet.
        App.waitUntil("the MIDlet to end", () -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof StockMain));
    }
}
