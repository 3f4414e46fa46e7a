/*
 * Logs in on a background thread. It polls every 10 ms until the loading page is shown, then
 * creates the shared QuoteConnection if none exists. Finally it shows either a connection or login
 * error, or the main menu's current screen.
 */
package unnamed;

import k.StockMain;

public class LoginThread extends Thread {
	public LoadingCanvas page;

	public LoginThread(LoadingCanvas c) {
		this.page = c;
	}

	public void run() {
		// Registers this thread as the owner so a newer login can later make this one quit.
		StockUtils.captureThread();
		try {
			while ((this.page != null) && (!this.page.isShown())) {
				Thread.sleep(10L);
			}

			if (StockMain.session == null) {
				StockMain.session = new QuoteConnection();
			}
		} catch (Exception e) {
			// If connecting fails, the session is cleared so the next attempt builds a fresh
			// connection.
			StockMain.session = null;
			ErrorForm ef = new ErrorForm("连接失败", StockMain.mainMenu.stockMain);
			StockMain.display.setCurrent(ef);
			return;
		}
		// Returns silently when another thread has claimed ownership since this one started.
		if (StockUtils.isNotOwnerThread())
			return;

		if (StockMain.mainMenu == null) {
			return;
		}
		// Login status 1 is treated as a failed login and shows an error instead of the current
		// screen.
		int loginStatus = StockMain.mainMenu.getLoginStatus();
		if (loginStatus == 1) {
			ErrorForm ef = new ErrorForm("登录失败", StockMain.mainMenu.stockMain);
			StockMain.display.setCurrent(ef);
			return;
		}
		StockMain.mainMenu.showScreen(StockMain.mainMenu.currentScreen);
	}
}
