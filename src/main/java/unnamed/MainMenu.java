/*
 * Builds the main menu of seven numbered entries, each with a digit shortcut key. Some selections
 * open a screen directly; others hand work to a background thread through run(). onItemSelected
 * stores the choice in pendingAction before starting the thread, and run() branches on it. -1
 * opens the info query, 0 to 2 go through ActivationClient in handleMenuItem, and other values
 * open a StockQuery source. pendingAction is shared between the UI thread and worker threads and
 * returns to -1 after each run. showScreen resets a StockScreen's flags before showing it and
 * starts its load thread directly or through callSerially.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

import k.StockMain;

public class MainMenu extends ListScreen implements Runnable {
    private ImageButton titleItem;
    private TextBlock[] menuItems;
    private int menuRow;
    private int[] keyCodes;
    public StockF10Page f10Page;
    private int pendingIndex;
    public MinuteChart indexPage;
    private QuoteMenu quoteMenu;
    public KlineChart klineChart;
    public CodeListScreen codeListScreen;
    public Displayable displayable;
    public StockListCanvas stockListCanvas;
    /**
     * Action codes set in the constructor; they follow the label order (0 realtime, 1 trade, 2
     * news, 5 settings, 6 exit).
     */
    private final int actionSettings;
    private final int actionExit;
    private final int actionRealtime;
    private final int actionNews;
    public final int ACTION_TRADE;
    public static final byte KEY_BASE;
    public static final byte KEY_PLAIN;
    public static final byte KEY_MENU;
    public WatchlistScreen watchlistScreen;
    private String[] menuLabels;
    public RecentTradesScreen tradesScreen;
    public StockMain stockMain;
    public StockDetailPage detailPage;
    private int loginStatus;
    public StockScreen currentScreen;
    public int pendingAction;

    public MainMenu(StockMain main) {
        actionRealtime = 0;
        ACTION_TRADE = 1;
        actionNews = 2;
        actionSettings = 5;
        actionExit = 6;
        // -1 makes run() open the info query instead of an action.
        pendingAction = -1;
        quoteMenu = null;

        menuLabels = new String[] {
                "1. \u5B9E\u65F6\u884C\u60C5",        // 实时行情
                "2. \u5728\u7EBF\u4EA4\u6613",        // 在线交易
                "3. \u80A1\u5E02\u8D44\u8BAF\u901A",  // 股市资讯通
                "4. \u7CFB\u7EDF\u5E2E\u52A9",        // 系统帮助
                "5. \u901A\u77E5\u516C\u544A",        // 通知公告
                "6. \u7CFB\u7EDF\u8BBE\u7F6E",        // 系统设置
                "7. \u9000\u51FA\u7CFB\u7EDF"        // 退出系统
        };
        // ASCII codes for the characters '1' to '7', matching the number printed on each label.
        keyCodes = new int[] { 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37 };
        menuItems = null;
        titleItem = null;
        stockMain = main;
        initMenu();
        addRows();
        menuRow = 0;
        pendingIndex = 0;
        removeCommand(backCommand);
    }

    /**
     * Runs on a worker thread. Entries 0 to 2 map to service codes 01, 02 and 03, and trading also
     * needs a six-character account. activate's result is then handled: 0 opens the entry, 1 shows
     * a MessageScreen in mode 1 carrying the credentials, 2 shows the last error, and 3 saves the
     * fallback gateway settings and then shows the error. For any other menuItem, username stays
     * null.
     */
    private void handleMenuItem(int menuItem) {
        String username = null;
        String password = null;
        switch (menuItem) {
            case 0: // 实时行情
                username = "01";
                break;
            case 1: // 在线交易
                username = "02";
                password = AppConfig.instance.account;
                if (password == null || password.length() != 6) {
                    // 请到系统设置菜单中设置6位券商代码 (Please set 6-digit broker code in system settings menu)
                    StockUtils.showMessageScreen(
                            "\u8BF7\u5230\u7CFB\u7EDF\u8BBE\u7F6E\u83DC\u5355\u4E2D\u8BBE\u7F6E6\u4F4D\u5238\u5546\u4EE3\u7801",
                            displayable, StockMain.display);
                    return;
                }
                break;
            case 2: // 股市资讯通
                username = "03";
                break;
        }
        int result = ActivationClient.activate(username, password);
        // The result is dropped when StockUtils reports the calling thread is no longer the owner,
        // so no screen changes.
        if (StockUtils.isNotOwnerThread()) {
            return;
        }
        switch (result) {
            case 0:
                dispatchItem(menuItem);
                break;
            case 1: {
                MessageScreen msgScreen = new MessageScreen(ActivationClient.getLastError(), username, password);
                msgScreen.setDisplay(StockMain.display);
                msgScreen.setPrevious(displayable);
                msgScreen.setMode(1);
                StockMain.display.setCurrent(msgScreen);
                break;
            }
            case 2:
                StockUtils.showMessageScreen(ActivationClient.getLastError(), displayable, StockMain.display);
                break;
            case 3: {
                // Fall back to the gateway proxy settings and save them
                AppConfig.instance.rememberLogin = true;
                AppConfig.instance.serverHost = "10.0.0.172";
                AppConfig.instance.serverPort = "80";
                AppConfig.instance.save();
                StockUtils.showMessageScreen(ActivationClient.getLastError(), displayable, StockMain.display);
                break;
            }
        }
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    /**
     * Built lazily on first call and cached; each block is left-aligned and keyed to its digit
     * shortcut.
     */
    public TextBlock[] getItems() {
        if (menuItems == null) {
            int numItems = menuLabels.length;
            menuItems = new TextBlock[numItems];
            for (int i = 0; i < numItems; i++) {
                menuItems[i] = new TextBlock(menuLabels[i], i);
                menuItems[i].setAlign(0);
                menuItems[i].shortcutKey = keyCodes[i];
            }
        }
        return menuItems;
    }

    /**
     * Menu indices here follow the order of the labels.
     */
    public void dispatchItem(int menuItem) {
        switch (menuItem) {
            case 0:
                openQuotes();
                break;
            case 1:
                StockSession.getInstance().show(display, this);
                break;
            case 2:
                // run() must open the info menu, not activate again.
                pendingAction = -1;
                new Thread(this).start();
                break;
        }
    }

    /**
     * Uses the same service codes as handleMenuItem: 01 quotes, 02 trading, 03 the info query run
     * in the background.
     */
    public void dispatchKey(String key) {
        if (key.equals("01")) {
            openQuotes();
        } else if (key.equals("02")) {
            StockSession.getInstance().show(display, this);
        } else if (key.equals("03")) {
            // pendingAction is not set here, so run() depends on it already being -1, its value
            // after construction and after every run.
            progress = StockUtils.showLoadingDialog(StockMain.display, false);
            new Thread(this).start();
        }
    }

    public void openQuotes() {
        currentScreen = indexPage;
        // The shared stock code and current screen are set before LoginThread starts, which then
        // works from them.
        StockScreen.stockCode = "1A0001";
        progress = StockUtils.showLoadingDialog(StockMain.display, true);
        LoginThread t = new LoginThread(progress);
        t.start();
    }

    /**
     * Resets display mode and the ready, scrolling, error and connecting flags. An
     * AddToWatchlistCanvas gets no abort command. A screen not yet shown is made current and its
     * load thread started; a visible screen is repainted and reloaded through callSerially.
     */
    public void showScreen(StockScreen screen) {
        screen.setDisplayMode((byte) 1);
        screen.setReady(false);
        screen.setScrolling(false);
        screen.networkError = false;
        if (screen instanceof AddToWatchlistCanvas) {
            screen.clearAbortCommand();
        } else {
            screen.setupAbortCommand();
        }
        screen.connecting = false;
        if (!screen.isShown()) {
            Thread thread = new ScreenShowThread(screen, false);
            StockMain.display.setCurrent(screen);
            thread.start();
        } else {
            screen.repaint();
            StockMain.display.callSerially(new ScreenShowThread(screen, true));
        }
    }

    public void goBack() {
        // Backing out of the main menu asks to confirm exit, the same as entry 6.
        onItemSelected(6);
    }

    /**
     * Entries 0 to 2 also set displayable to this menu, which handleMenuItem's messages return to.
     * Entries 3 and 4 become StockQuery actions in run(), 5 opens server settings at once, and 6
     * asks to confirm exit with 退出移动证券系统？.
     */
    public void onItemSelected(int action) {
        switch (action) {
            case 0:
            case 1:
            case 2:
                progress = StockUtils.showLoadingDialog(StockMain.display, true);
                pendingAction = action;
                displayable = this;
                new Thread(this).start();
                break;
            case 3:
                progress = StockUtils.showLoadingDialog(StockMain.display, true);
                pendingAction = 3;
                new Thread(this).start();
                break;
            case 4:
                progress = StockUtils.showLoadingDialog(StockMain.display, true);
                pendingAction = 4;
                new Thread(this).start();
                break;
            case 5: {
                ServerSettingsScreen settingsScreen = new ServerSettingsScreen();
                settingsScreen.setDisplay(display);
                settingsScreen.setPrevious(this);
                display.setCurrent(settingsScreen);
                break;
            }
            case 6: {
                LogoutScreen logoutScreen = new LogoutScreen();
                logoutScreen.setPrevious(this);
                logoutScreen.setDisplay(StockMain.display);
                logoutScreen.setPrompt("\u9000\u51FA\u79FB\u52A8\u8BC1\u5238\u7CFB\u7EDF\uFF1F"); // 退出移动证券系统？
                StockMain.display.setCurrent(logoutScreen);
                break;
            }
        }
    }

    public void run() {
        StockUtils.captureThread();
        StockQuery query = null;
        StockQuery query2 = null;
        if (pendingAction == -1) {
            try {
                // If building the query fails, the run ends without showing anything.
                query = new StockQuery();
            } catch (Exception e) {
                return;
            }
            // The query is shown only while this thread is still the owner.
            if (!StockUtils.isNotOwnerThread()) {
                query.setDisplay(StockMain.display);
                query.setPrevious(this);
                // A text reply has no rows and is already shown by the query.
                if (query.getItems().length > 0)
                    StockMain.display.setCurrent(query);
                return;
            }
        } else if (pendingAction == 0 || pendingAction == 1 || pendingAction == 2) {
            handleMenuItem(pendingAction);
            pendingAction = -1;
        } else {
            // Codes 3 and 4 from onItemSelected arrive here. Failures in openSource are ignored,
            // and the display is given to the query afterwards.
            query = new StockQuery(pendingAction);
            query.setPrevious(this);
            try {
                query.openSource();
            } catch (Exception e) {
            }
            query.setDisplay(StockMain.display);
            pendingAction = -1;
        }
    }

    public void setCurrentScreen(StockScreen screen) {
        currentScreen = screen;
    }

    public void setLoginStatus(int status) {
        loginStatus = status;
    }

    /**
     * Adds the bold title 移动证券V1.0.10 in colour 255 (0x0000FF, blue) followed by an empty spacer
     * item.
     */
    public void initMenu() {
        titleItem = StockUtils.createImageItem(null, null, "\u79fB\u52A8\u8BC1\u5238V1.0.10");
        titleItem.setFont(Resources.fontBold16);
        titleItem.setLayout(0, 2);
        titleItem.setAnchor(2, 2);
        titleItem.setAlignment(8, 10);
        titleItem.setColour(255);
        addItem(titleItem);
        FormItem spacer = StockUtils.createImageItem(null, null, "");
        spacer.setAlignment(11, -10);
        addItem(spacer);
    }

    static {
        // KEY_BASE and KEY_PLAIN both equal the line height plus 2, and KEY_MENU adds 5. For
        // example, a 14-pixel line gives 16, 16 and 21; the byte cast wraps any sum above 127.
        KEY_BASE = (byte) (Resources.lineHeight + 2);
        KEY_PLAIN = (byte) (Resources.lineHeight + 2);
        KEY_MENU = (byte) (KEY_BASE + 0 + 5);
    }
}
