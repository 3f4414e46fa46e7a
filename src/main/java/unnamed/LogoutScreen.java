package unnamed;

import javax.microedition.lcdui.Displayable;

import k.StockMain;

public class LogoutScreen extends CommandScreen {
	private Displayable returnScreen = null;
	private ImageButton prompt = null;
	private CheckBox logoutItem = null;

	public LogoutScreen() {
		int w = getWidth();
		int h = getHeight();
		this.prompt = StockUtils.createImageItem(null, null, "退出在线交易系统？");
		// Centres the prompt horizontally and vertically; setPrevious recomputes the vertical
		// offset if a checkbox is added.
		this.prompt.setLayout(0, (w - this.prompt.getContentWidth()) / 2);
		this.prompt.setAlignment(8, (h - this.prompt.getContentHeight()) / 2);
		addItem(this.prompt);
	}

	/**
	 * logoutItem exists only when previous is a TradeMenu, so the instanceof check must come first
	 * to avoid a null dereference.
	 */
	public void onOk() {
		if (((this.previous instanceof TradeMenu)) && (this.logoutItem.getChecked())) {
			StockSession.getInstance().reset();
		}
		if ((this.previous instanceof MainMenu)) {
			StockMain.mainMenu.stockMain.exit();
		}

		this.display.setCurrent(this.returnScreen);
	}

	public void setPrompt(String prompt) {
		this.prompt.setText(prompt);
	}

	public void setReturnScreen(Displayable returnScreen) {
		this.returnScreen = returnScreen;
	}

	/**
	 * Must be called once; each call with a TradeMenu adds another checkbox item. The prompt is
	 * re-centred to leave room for the checkbox plus a 5-pixel gap.
	 */
	public void setPrevious(Displayable s) {
		this.previous = s;
		int w = getWidth();
		if ((this.previous instanceof TradeMenu)) {
			this.logoutItem = new CheckBox("退出登录");
			this.logoutItem.setFont(Resources.fontNormal16);
			this.logoutItem.setChecked(false);
			this.logoutItem.setLayout(0, (w - this.logoutItem.getContentWidth()) / 2);

			this.prompt.setAlignment(8, (getHeight() - this.prompt.getContentHeight() - this.logoutItem
					.getContentHeight() - 5) / 2);
			this.logoutItem.setAlignment(11, 5);
			addItem(this.logoutItem);
			this.logoutItem.requestFocus();
		}
	}
}
