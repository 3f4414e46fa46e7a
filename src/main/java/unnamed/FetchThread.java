/*
 * Runs on its own thread to open one of the shared pages held by mainMenu for a given stock code:
 * state 1 opens the detail page, 2 the F10 page and 5 the recent-trades page. Each case creates
 * its page when absent, points it at the owner's display, stores the code in the static
 * StockScreen.stockCode, sets the page state and shows the page.
 */
package unnamed;

import k.StockMain;

public class FetchThread extends Thread {
	public int state;
	public String stockCode;
	private final StockScreen owner;

	public FetchThread(final StockScreen owner, final int state, final String stockCode) {
		this.state = 0;
		this.stockCode = "";
		this.owner = owner;
		this.state = state;
		this.stockCode = stockCode;
	}

	@Override
	public void run() {
		switch (this.state) {
		case 1: {
			if (StockMain.mainMenu.detailPage == null) {
				StockMain.mainMenu.detailPage = new StockDetailPage();
			}
			StockScreen.stockCode = this.stockCode;
			StockMain.mainMenu.detailPage.setDisplay(this.owner.display);
			StockMain.mainMenu.detailPage.setPageState(1);
			StockMain.mainMenu.showScreen(StockMain.mainMenu.detailPage);
            break;
		}
		case 2: {
			if (StockMain.mainMenu.f10Page == null) {
				StockMain.mainMenu.f10Page = new StockF10Page();
			} else {
				// A reused F10 page is sent back to its first page.
				StockMain.mainMenu.f10Page.pageIndex = 1;
			}
			StockMain.mainMenu.f10Page.setDisplay(this.owner.display);
			StockScreen.stockCode = this.stockCode;
			StockMain.mainMenu.f10Page.setPageState(2);
			StockMain.mainMenu.showScreen(StockMain.mainMenu.f10Page);
			break;
		}
		case 5: {
			if (StockMain.mainMenu.tradesScreen == null) {
				StockMain.mainMenu.tradesScreen = new RecentTradesScreen();
			}
			StockMain.mainMenu.tradesScreen.setDisplay(this.owner.display);
			StockScreen.stockCode = this.stockCode;
			StockMain.mainMenu.tradesScreen.setPageState(5);
			StockMain.mainMenu.showScreen(StockMain.mainMenu.tradesScreen);
			break;
		}
		// Any other state does nothing.
		default: {
		}
		}
	}

}
