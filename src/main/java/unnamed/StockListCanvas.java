package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import k.StockMain;

/**
 * Ranking list of one market, requested a page of seven rows at a time. Each row shows the name,
 * the price and the figure the server ranked by; the page is requested again every 30 seconds
 * while it is on screen.
 */
public class StockListCanvas extends StockScreen {

    private static final int ROWS_PER_PAGE = 7;
    /**
     * Row i is drawn at y 52 + 22·i, so the seven rows span y 52 to 206, inside the black area
     * from 30 to 210.
     */
    private static final int ROW_HEIGHT = 22;
    /** The title row sits at y 30, so row 0 sits one row below it. */
    private static final int LIST_TOP = 52;
    /**
     * Right edge of the price column; the ranked figure is right-aligned at 238.
     */
    private static final int PRICE_RIGHT = 162;
    private static final long REFRESH_DELAY = 30000L;

    /**
     * These must equal the entries of RankMenu.RANK_CODES, or title() finds no ranking name. They
     * are also the command sent with the request.
     */
    private static final short RANK_RISE = (short) 0x8801;
    private static final short RANK_AMPLITUDE = (short) 0x8802;
    private static final short RANK_VOLUME_RATIO = (short) 0x8803;
    private static final short RANK_VOLUME = (short) 0x8804;
    private static final short RANK_AMOUNT = (short) 0x8808;
    private static final short RANK_FALL = (short) 0x8809;

    private byte marketType = 17;
    private short sortMode = RANK_RISE;
    private int page = 0;
    private int selectedRow = 0;
    /** The rows of the page last received, as parsed by parseTimeList; null while a page loads. */
    private Vector rows = null;
    private Timer timer = null;
    private RefreshTask refreshTask = null;

    public StockListCanvas() {
        super.stage = 6;
        super.upButton.setEnabled(true);
        super.pageDownButton.setEnabled(true);
    }

    /**
     * A new market starts again at the top of page 0.
     */
    public void setMarketType(byte marketType) {
        this.marketType = marketType;
        resetPage();
    }

    /**
     * One of RankMenu.RANK_CODES; a new ranking starts again at the top of page 0.
     */
    public void setSortMode(short sortMode) {
        this.sortMode = sortMode;
        resetPage();
    }

    public int getPageIndex() {
        return page;
    }

    private void resetPage() {
        page = 0;
        selectedRow = 0;
        rows = null;
    }

    public void onIdle() {
        // Requests ROWS_PER_PAGE rows of the current page; the market goes as decimal text, so 17
        // is sent as "17".
        PacketReader.setCurrentCommand(sortMode);
        StockMain.session.sendRequest(sortMode, (short) ROWS_PER_PAGE, (short) page,
                new String[] { String.valueOf(marketType) });
    }

    /**
     * Parses one page and schedules its refresh. An empty page (N = 0, or a body too short to
     * hold a count) leaves an empty row list.
     */
    public void onPacketReceived(byte[] data) {
        Hashtable result = StockDataParser.parseTimeList(data, 0);
        Vector list = (Vector) result.get("m_prptData");
        // A missing list counts as an empty page, so paint shows 没有数据 instead of drawing the page
        // as still loading.
        if (list == null) {
            list = new Vector();
        }
        rows = list;
        int count = rowCount();
        // Keeps the highlight on a row that exists. For example, with 3 rows a highlight at 6
        // moves to 2; this is what pulls back the last-row highlight set by previousPage.
        if (selectedRow >= count) {
            selectedRow = count > 0 ? count - 1 : 0;
        }
        // The parse left stockCode at the last row's code; like the watchlist, point it at the
        // highlighted row so the toolbar acts on that stock.
        updateStockCode();
        // Every reply, including one to a refresh, schedules the next refresh.
        scheduleRefresh();
    }

    /**
     * Replaces any pending refresh, so paging or reloading never leaves more than one.
     */
    private synchronized void scheduleRefresh() {
        cancelRefresh();
        refreshTask = new RefreshTask(this, true);
        // The task is tagged with the page it refreshes.
        refreshTask.setIndex(page);
        // One Timer per canvas, created on first use and reused for every later refresh.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(refreshTask, REFRESH_DELAY);
    }

    private synchronized void cancelRefresh() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    private QuoteRecord quoteAt(Vector list, int row) {
        // Each row is a Hashtable built by parseTimeList, with its quote under "m_nowData".
        return (QuoteRecord) ((Hashtable) list.elementAt(row)).get("m_nowData");
    }

    private void updateStockCode() {
        Vector list = rows;
        // Leaves stockCode unchanged when no row is highlighted, for example on an empty page.
        if (list != null && selectedRow < list.size()) {
            stockCode = (String) quoteAt(list, selectedRow).extraData.get("m_cCode");
        }
    }

    /**
     * Rows beyond a page, should a reply carry more, are never shown or selected.
     */
    private int rowCount() {
        Vector list = rows;
        if (list == null) {
            return 0;
        }
        return list.size() < ROWS_PER_PAGE ? list.size() : ROWS_PER_PAGE;
    }

    /**
     * Only a full page can have a next one; paging past the last row shows an empty page.
     */
    private void nextPage() {
        if (rowCount() < ROWS_PER_PAGE) {
            return;
        }
        showPage(page + 1, 0);
    }

    private void previousPage(int row) {
        // Page 0 has no previous page, so up on its first row does nothing.
        if (page == 0) {
            return;
        }
        showPage(page - 1, row);
    }

    private void showPage(int newPage, int row) {
        // The pending refresh is cancelled first so it cannot fire after the switch. rows is
        // cleared so the page draws as loading until its reply comes in.
        cancelRefresh();
        page = newPage;
        selectedRow = row;
        rows = null;
        // showScreen runs onIdle again, which requests newPage.
        StockMain.mainMenu.showScreen(this);
    }

    private void openSelected() {
        Vector list = rows;
        if (list == null || selectedRow >= list.size()) {
            return;
        }
        stockCode = (String) quoteAt(list, selectedRow).extraData.get("m_cCode");
        // Created on first use and then shared through MainMenu.indexPage.
        if (StockMain.mainMenu.indexPage == null) {
            StockMain.mainMenu.indexPage = new MinuteChart();
        }
        StockMain.mainMenu.showScreen(StockMain.mainMenu.indexPage);
    }

    /**
     * Up and down (upKeyCode and downKeyCode) move the highlight and turn the page at its ends;
     * left and right (leftKeyCode and rightKeyCode) turn the page; select opens the stock unless
     * a code is being typed.
     */
    public void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        // The base class has already handled the key. List keys act only in list mode and not
        // while scrolling.
        if (scrolling || displayMode != 0) {
            return;
        }
        int count = rowCount();
        if (keyCode == downKeyCode) {
            if (selectedRow < count - 1) {
                selectedRow++;
                updateStockCode();
                repaint();
            } else {
                // Down on the last row moves to the top row of the next page.
                nextPage();
            }
        } else if (keyCode == upKeyCode) {
            if (selectedRow > 0) {
                selectedRow--;
                updateStockCode();
                repaint();
            } else {
                // Up on the first row goes to the previous page with its last row highlighted.
                previousPage(ROWS_PER_PAGE - 1);
            }
        } else if (keyCode == leftKeyCode) {
            previousPage(0);
        } else if (keyCode == rightKeyCode) {
            nextPage();
        } else if (keyCode == -5 && pendingCode.length() == 0) {
            openSelected();
        }
    }

    public void handleItemAction(int action, boolean alt) {
        // 505 and 506 act as the left and right keys, so the same checks apply to them; 507 and
        // 508 turn the page only in list mode.
        switch (action) {
            case 505:
                keyPressed(leftKeyCode);
                return;
            case 506:
                keyPressed(rightKeyCode);
                return;
            case 507:
                if (displayMode == 0) {
                    previousPage(0);
                }
                return;
            case 508:
                if (displayMode == 0) {
                    nextPage();
                }
                return;
            default:
                super.handleItemAction(action, alt);
        }
    }

    /**
     * A tap on a row highlights and opens it; taps elsewhere go to the base screen.
     */
    public void pointerPressed(int x, int y) {
        // Taps from y 52 to 205 hit the list. For example, y 100 is row (100 − 52) / 22 = 2.
        if (scrolling || displayMode != 0 || y < LIST_TOP || y >= LIST_TOP + ROW_HEIGHT * ROWS_PER_PAGE) {
            super.pointerPressed(x, y);
            return;
        }
        int row = (y - LIST_TOP) / ROW_HEIGHT;
        // A tap below the last row of a short page does nothing.
        if (row < rowCount()) {
            selectedRow = row;
            repaint();
            openSelected();
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (scrolling) {
            return;
        }
        // Only list mode 0, or loading mode 1 without a network error, draws the list.
        if (displayMode != 0 && (displayMode != 1 || networkError)) {
            return;
        }
        g.setFont(font);
        g.setColor(0);
        // Clears the list area to black, from y 30 to 210.
        g.fillRect(0, 30, 240, 180);
        g.setColor(16777215);
        g.drawString(title(), 0, 30, Graphics.LEFT | Graphics.TOP);
        // Page numbers are shown counting from 1.
        g.drawString(new StringBuffer().append("\u7b2c").append(page + 1).append("\u9875").toString(), 238, 30,
                Graphics.RIGHT | Graphics.TOP); // 第 n 页
        if (displayMode == 0) {
            clearAbortCommand();
        }
        Vector list = rows;
        int count = list == null ? 0 : list.size();
        // Same cap as rowCount, so extra rows are never drawn.
        if (count > ROWS_PER_PAGE) {
            count = ROWS_PER_PAGE;
        }
        // The empty notice is drawn only in list mode; while loading, the area stays blank under
        // the dialog.
        if (displayMode == 0 && count == 0) {
            g.drawString("\u6ca1\u6709\u6570\u636e", 0, LIST_TOP, Graphics.LEFT | Graphics.TOP); // 没有数据
        }
        for (int i = 0; i < count; i++) {
            Hashtable row = (Hashtable) list.elementAt(i);
            QuoteRecord quote = (QuoteRecord) row.get("m_nowData");
            int figure = ((Integer) row.get("m_lCurrent")).intValue();
            int y = LIST_TOP + ROW_HEIGHT * i;
            if (i == selectedRow) {
                g.setColor(255);
                // 255 is blue. The bar is one pixel taller than the row.
                g.fillRect(0, y, 240, ROW_HEIGHT + 1);
            }
            g.setColor(16777215);
            g.drawString((String) quote.extraData.get("m_cName"), 2, y, Graphics.LEFT | Graphics.TOP);
            // A stock without a trade today has no close yet, so it shows the previous close.
            int price = quote.close != 0 ? quote.close : quote.prevClose;
            // The price is coloured by its change. For example, a close of 1050 against a previous
            // close of 1000 gives +50.
            int change = price - quote.prevClose;
            setChangeColor(g, change);
            g.drawString(StockUtils.formatPrice(price, (Boolean) quote.extraData.get("m_b3Bits")), PRICE_RIGHT, y,
                    Graphics.RIGHT | Graphics.TOP);
            // For rise and fall the figure keeps the price's colour; every other ranking draws it
            // in white.
            if (sortMode != RANK_RISE && sortMode != RANK_FALL) {
                g.setColor(16777215);
            }
            g.drawString(formatFigure(figure), 238, y, Graphics.RIGHT | Graphics.TOP);
        }
        if (displayMode == 1) {
            drawDialog(g);
        }
    }

    /**
     * The market name and the ranking name, e.g. "上A 今日涨幅排名".
     */
    private String title() {
        StringBuffer sb = new StringBuffer();
        // Every matching market is appended. An unknown market or ranking leaves that part out, so
        // the title can be empty.
        for (int i = 0; i < MarketMenu.MARKET_CODES.length; i++) {
            if (MarketMenu.MARKET_CODES[i] == marketType) {
                sb.append(MarketMenu.MARKET_NAMES[i]).append(' ');
            }
        }
        for (int i = 0; i < RankMenu.RANK_CODES.length; i++) {
            if (RankMenu.RANK_CODES[i] == sortMode) {
                sb.append(RankMenu.RANK_TITLES[i]);
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Formats the ranked figure: change and amplitude are thousandths of a percent, e.g. 5230
     * gives "+5.23%"; the volume ratio is times 1000, e.g. 1234 gives "1.23"; volume is in shares
     * and shown in lots of 100; the amount is in yuan and shown in 10 000 yuan (万) from 10 000 up.
     */
    private String formatFigure(int value) {
        if (sortMode == RANK_RISE || sortMode == RANK_FALL) {
            String pct = StockUtils.formatPriceHundredths(value);
            // Only positive values get '+'; zero is shown without a sign.
            if (value > 0) {
                pct = new StringBuffer().append('+').append(pct).toString();
            }
            return new StringBuffer().append(pct).append('%').toString();
        } else if (sortMode == RANK_AMPLITUDE) {
            return new StringBuffer().append(StockUtils.formatPriceHundredths(value)).append('%').toString();
        } else if (sortMode == RANK_VOLUME_RATIO) {
            return StockUtils.formatPriceHundredths(value);
        } else if (sortMode == RANK_VOLUME) {
            // Integer division drops part lots, so 12 345 shares shows as 123.
            return String.valueOf(value / 100);
        } else if (sortMode == RANK_AMOUNT) {
            if (value >= 10000) {
                // Rounds half up to whole 万. For example, 123 456 shows as 12万 and 125 000 as 13万.
                int tenThousands = value / 10000 + (value % 10000 >= 5000 ? 1 : 0);
                return new StringBuffer().append(tenThousands).append('\u4e07').toString(); // 万
            }
            return String.valueOf(value);
        }
        // An unknown sort mode shows the raw number.
        return String.valueOf(value);
    }
}
