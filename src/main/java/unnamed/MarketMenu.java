package unnamed;

import k.StockMain;

/**
 * The market choice of 综合排名: the chosen market goes to the ranking list, then a RankMenu picks
 * the ranking to show.
 */
public class MarketMenu extends ListScreen {

    /**
     * In the order the shortcut codes 81 to 86 set them; indexed by the position of the chosen
     * label, so both arrays must keep the same order.
     */
    public static final String[] MARKET_NAMES = { "\u4e0aA", "\u4e0aB", "\u6df1A", "\u6df1B", "\u4e0a\u503a",
            "\u6df1\u503a" }; // 上A 上B 深A 深B 上债 深债
    /**
     * Passed to StockListCanvas.setMarketType; a ranking request then sends the market type in
     * decimal as its code, for example 33 as "33".
     */
    public static final byte[] MARKET_CODES = { 17, 18, 33, 34, 19, 35 };

    private TextBlock[] entries = null;

    public MarketMenu() {
        addRows();
    }

    public TextBlock[] getItems() {
        if (entries == null) {
            int count = MARKET_NAMES.length;
            entries = new TextBlock[count];
            for (int i = 0; i < count; i++) {
                entries[i] = new TextBlock(MARKET_NAMES[i], i);
            }
        }
        return entries;
    }

    public void onItemSelected(int index) {
        // The ranking list is created once and shared through the main menu, so each choice
        // replaces its market type.
        if (StockMain.mainMenu.stockListCanvas == null) {
            StockMain.mainMenu.stockListCanvas = new StockListCanvas();
        }
        StockMain.mainMenu.stockListCanvas.setMarketType(MARKET_CODES[index]);
        RankMenu next = new RankMenu();
        next.setDisplay(display);
        next.setPrevious(this);
        display.setCurrent(next);
    }
}
