/*
 * Lists six market choices as text rows. Selecting one shows a loading dialog and starts a thread.
 * That thread points the shared stock list canvas at the matching market code and a fixed sort
 * mode, then shows it. marketIndex carries the selection from the UI callback to the thread.
 */
package unnamed;

import k.StockMain;

public class MarketSelectMenu extends ListScreen implements Runnable {

	/**
	 * The order matches labels, so the row index picks the code.
	 */
	public static final byte[] MARKET_CODES = { 17, 18, 19, 33, 34, 35, };

    private TextBlock[ ] entries;
    private int marketIndex = 0;

    private String[ ] labels = {
				"上A涨跌",
				"上B涨跌",
				"上债涨跌",
				"深A涨跌",
				"深B涨跌",
				"深债涨跌",
					};

	public MarketSelectMenu() {
		addRows();
	}

    /**
     * Rows are built once and reused. Each TextBlock gets its array index, which later comes back
     * as the selected index.
     */
    public TextBlock[] getItems() {
        if (entries == null) {
            int n = labels.length;
            entries = new TextBlock[n];
            for (int i = 0; i < n; i += 1) {
                entries[i] = new TextBlock(labels[i], i);
            }
        }
        return entries;
    }

    public void onItemSelected(int index) {
    	this.marketIndex = index;
        StockUtils.showLoadingDialog(StockMain.display, true);
        new Thread(this).start();
    }

	public void run() {

		// One stock list canvas is created on first use and then reused for every market
		// selection.
		if (StockMain.mainMenu.stockListCanvas == null) {
			StockMain.mainMenu.stockListCanvas = new StockListCanvas();
		}
		StockMain.mainMenu.stockListCanvas.setMarketType(MARKET_CODES[marketIndex]);
		StockMain.mainMenu.stockListCanvas.setSortMode((short) -30719);
		StockMain.mainMenu.showScreen(StockMain.mainMenu.stockListCanvas);
	}
}
