/*
 * Three-entry watchlist menu: add, delete and list. Adding runs on the UI thread. It refuses when
 * the saved list already has ten or more names, and otherwise opens a stock code entry screen.
 * Delete and list show a loading dialog and continue in run on a new thread, which reads the
 * selection from the shared action field. goBack opens a fresh QuoteMenu when the previous screen
 * was the watchlist screen.
 */
package unnamed;

import javax.microedition.lcdui.Alert;

import k.StockMain;

public class WatchlistMenu extends ListScreen implements Runnable {

    private static final String[] MENU_LABELS = {
    		"添加自选股",
    		"删除自选股",
    		"自选股列表",
    };

    private TextBlock[] entries = null;
	private int action = 0;

	public WatchlistMenu() {
		setup();
		addRows();
	}

    /**
     * Rows are built once and reused. Each index is passed back through onItemSelected as the
     * action code.
     */
    public TextBlock[] getItems() {
        if (entries == null) {
            int n = MENU_LABELS.length;
            entries = new TextBlock[n];
            for (int i = 0; i < n; i += 1) {
                entries[i] = new TextBlock(MENU_LABELS[i], i);
            }
        }
        return entries;
    }

	public void goBack() {
		// Returning from the watchlist screen opens a new QuoteMenu with this menu as its previous
		// screen, instead of the default back step.
		if(previous instanceof WatchlistScreen) {
			CommandScreen menu = new QuoteMenu();
			menu.setPrevious(this);
			menu.setDisplay(StockMain.display);
			StockMain.display.setCurrent(menu);
		} else {
			super.goBack();
		}
	}

	public void onItemSelected(int code) {
		action = code;

		switch (action) {
		case 0: {

			// check watchlist
			String[] names = WatchlistScreen.loadWatchlistNames(1);
			// Ten or more saved names block the addition, so the entry screen opens only while
			// there are nine or fewer.
			if (names.length > 9) {
				MessageScreen alert = new MessageScreen("自选股数超出限制！");
				alert.clearRightCommand();
				alert.setPrevious(this);
				alert.relayoutBottom();
				alert.setDisplay(StockMain.display);
				StockMain.display.setCurrent(alert);
				return;
			}

			// display code input
			AbstractListScreen codeScreen = new StockCodeScreen(this);
			codeScreen.setDisplayable(this);
			codeScreen.setDisplay(display);
			StockMain.display.setCurrent(codeScreen);

			break;
		}
		case 1:
		case 2:
			// display loading
			StockUtils.showLoadingDialog(StockMain.display, true);

			// handle in async
			(new Thread(this)).start();

			break;
		}

	}

	public void setup() {
	}

	public void run() {
		switch (action) {
		case 1: {
			// load saved list
			String[] names = WatchlistScreen.loadWatchlistNames(1);
			// The delete screen opens only when names exist. Otherwise an alert is shown, and this
			// menu becomes current again after it.
			if (names.length > 0) {
				WatchlistDeleteScreen deleteScreen = new WatchlistDeleteScreen(this, names);

				StockMain.display.setCurrent(deleteScreen);
			} else {
				Alert alert = new Alert("删除自选股", "没有自选股", null, null);
				StockMain.display.setCurrent(alert, this);
			}
			break;
		}
		case 2:
			// The list screen is created once. On later visits its lastIndex and selectedIndex are
			// reset to 0.
			if (StockMain.mainMenu.watchlistScreen == null) {
				StockMain.mainMenu.watchlistScreen = new WatchlistScreen();
			} else {
				StockMain.mainMenu.watchlistScreen.lastIndex = 0;
				StockMain.mainMenu.watchlistScreen.selectedIndex = 0;
			}
			// This load passes 0, unlike the 1 used for the add and delete checks. With no names,
			// an alert is shown instead of the screen.
			String[] names = WatchlistScreen.loadWatchlistNames(0);
			if (names.length > 0) {
				StockMain.mainMenu.watchlistScreen.setDisplay(display);
				StockMain.mainMenu.showScreen(StockMain.mainMenu.watchlistScreen);
			} else {
				Alert alert = new Alert("自选股列表", "没有自选股", null, null);
				StockMain.display.setCurrent(alert, this);
			}
			break;

		// Action 0 never reaches run, because only codes 1 and 2 start the thread.
		default:
		}
	}
}
