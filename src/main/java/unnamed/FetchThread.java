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
			if (StockMain.account.detailPage == null) {
				StockMain.account.detailPage = new StockDetailPage();
			}
			final StockDetailPage detailPage = StockMain.account.detailPage;
			StockScreen.stockCode = this.stockCode;
			StockMain.account.detailPage.setDisplay(StockScreen.getDisplay(this.owner));
			StockMain.account.detailPage.setPageState(1);
			StockMain.account.showScreen(StockMain.account.detailPage);
            break;
		}
		case 2: {
			if (StockMain.account.listener == null) {
				StockMain.account.listener = new StockF10Page();
			} else {
				StockMain.account.listener.pageIndex = 1;
			}
			StockMain.account.listener.setDisplay(StockScreen.findDisplay(this.owner));
			final StockF10Page f10Page = StockMain.account.listener;
			StockScreen.stockCode = this.stockCode;
			StockMain.account.listener.setPageState(2);
			StockMain.account.showScreen(StockMain.account.listener);
			break;
		}
		case 5: {
			if (StockMain.account.display3 == null) {
				StockMain.account.display3 = new RecentTradesScreen();
			}
			StockMain.account.display3.setDisplay(StockScreen.lookupDisplay(this.owner));
			final RecentTradesScreen display3 = StockMain.account.display3;
			StockScreen.stockCode = this.stockCode;
			StockMain.account.display3.setPageState(5);
			StockMain.account.showScreen(StockMain.account.display3);
			break;
		}
		default: {
		}
		}
	}

}
