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
			if (StockMain.account.f10Page == null) {
				StockMain.account.f10Page = new StockF10Page();
			} else {
				StockMain.account.f10Page.pageIndex = 1;
			}
			StockMain.account.f10Page.setDisplay(StockScreen.findDisplay(this.owner));
			final StockF10Page f10Page = StockMain.account.f10Page;
			StockScreen.stockCode = this.stockCode;
			StockMain.account.f10Page.setPageState(2);
			StockMain.account.showScreen(StockMain.account.f10Page);
			break;
		}
		case 5: {
			if (StockMain.account.tradesScreen == null) {
				StockMain.account.tradesScreen = new RecentTradesScreen();
			}
			StockMain.account.tradesScreen.setDisplay(StockScreen.lookupDisplay(this.owner));
			final RecentTradesScreen display3 = StockMain.account.tradesScreen;
			StockScreen.stockCode = this.stockCode;
			StockMain.account.tradesScreen.setPageState(5);
			StockMain.account.showScreen(StockMain.account.tradesScreen);
			break;
		}
		default: {
		}
		}
	}

}
