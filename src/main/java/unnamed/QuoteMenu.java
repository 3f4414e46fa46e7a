/*
 * Builds the top-level quote menu: a bold title item, a spacer, and six numbered rows with the
 * keys 1 to 6 as shortcuts. Each of the first four rows opens a new screen on the same display,
 * linked back here through setPrevious. The fifth row hands work to the main menu's runnable on a
 * fresh thread, and the sixth ends the session and returns to the main menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import k.StockMain;

public class QuoteMenu extends ListScreen {
    private final int ITEM_WATCHLIST = 0;
    private final int ITEM_RANKING = 1;
    private final int ITEM_MOVERS = 2;
    private final int ITEM_INDEX = 3;
    private final int ITEM_TRADE = 4;
    private final int ITEM_EXIT = 5;
    private ImageButton quoteItem = null;
    private String[] labels = {"1. \u81ea\u9009\u80a1", "2. \u7efc\u5408\u6392\u540d", "3. \u6da8\u8dcc\u6392\u884c", "4. \u5927\u76d8\u884c\u60c5", "5. \u5728\u7ebf\u4ea4\u6613", "6. \u9000\u51fa\u884c\u60c5"};
    private int[] keyCodes = {Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6};
    private TextBlock[] menuItems = null;

    public QuoteMenu() {
        buildItems();
        addRows();
    }

    /**
     * Built once and cached. labels and keyCodes are parallel arrays indexed together, so keyCodes
     * must be at least as long as labels or building the rows fails with an index error.
     */
    public TextBlock[] getItems() {
        if (this.menuItems == null) {
            int length = this.labels.length;
            this.menuItems = new TextBlock[length];
            for (int i = 0; i < length; i++) {
                this.menuItems[i] = new TextBlock(this.labels[i], i);
                this.menuItems[i].setAlign(0);
                this.menuItems[i].shortcutKey = this.keyCodes[i];
            }
        }
        return this.menuItems;
    }

    /**
     * Indices follow the order of labels: 0 to 3 open new screens, 4 and 5 act on the main menu,
     * and any other index does nothing.
     */
    public void onItemSelected(int i) {
        switch (i) {
            case 0:
                WatchlistMenu watchlistMenu = new WatchlistMenu();
                watchlistMenu.setDisplay(this.display);
                watchlistMenu.setPrevious(this);
                this.display.setCurrent(watchlistMenu);
                return;
            case 1:
                MarketMenu marketMenu = new MarketMenu();
                marketMenu.setDisplay(this.display);
                marketMenu.setPrevious(this);
                this.display.setCurrent(marketMenu);
                return;
            case 2:
                MarketSelectMenu marketSelectMenu = new MarketSelectMenu();
                marketSelectMenu.setDisplay(this.display);
                marketSelectMenu.setPrevious(this);
                this.display.setCurrent(marketSelectMenu);
                return;
            case 3:
                IndexListCanvas indexListCanvas = new IndexListCanvas();
                indexListCanvas.setDisplay(this.display);
                indexListCanvas.setPrevious(this);
                this.display.setCurrent(indexListCanvas);
                return;
            case 4:
                // pendingAction and displayable are set before the thread starts, so run finds
                // them already in place.
                StockMain.mainMenu.pendingAction = 1;
                StockMain.mainMenu.displayable = this;
                new Thread(StockMain.mainMenu).start();
                return;
            case 5:
                StockMain.endSession();
                StockMain.display.setCurrent(StockMain.mainMenu);
                return;
            default:
                return;
        }
    }
	
    public void buildItems() {
        this.quoteItem = StockUtils.createImageItem(null, null, "\u5b9e\u65f6\u884c\u60c5");
        this.quoteItem.setFont(Resources.fontBold16);
        this.quoteItem.setLayout(0, 2);
        this.quoteItem.setAnchor(2, 2);
        this.quoteItem.setAlignment(8, 0);
        addItem(this.quoteItem);
        FormItem spaceItem = StockUtils.createImageItem(null, null, "");
        spaceItem.setAlignment(11, -15);
        addItem(spaceItem);
    }
	
}
