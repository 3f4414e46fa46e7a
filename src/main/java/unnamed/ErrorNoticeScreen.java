/*
 * Shows one of two fixed warnings, chosen by index 0 or 1. Both say that incomplete data received
 * over an unstable network may hide an order or operation that did take effect. Confirming opens a
 * TradeQueryScreen in mode 5 for today, and going back returns to parent.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class ErrorNoticeScreen extends CommandScreen {
	public Displayable parent;
	public final String[] hints = {
			"由于GPRS网络不稳定而造成数据接收不完整，但您的委托可能有成交，请及时查询，选确认查询委托记录",
			"由于GPRS网络不稳定而造成数据接收不完整，但您的操作可能已生效，请及时查询，选确认查询委托记录" };
	public int index;
	public Display display2;

	public ErrorNoticeScreen(Display d, Displayable parent, int index) {
		// The inherited OK command is removed before being replaced, so only the "确认" command
		// stays attached. commandAction compares commands by reference against the field.
		super.removeCommand(okCommand);
		super.okCommand = new Command("确认", Command.OK, 5);
		super.addCommand(okCommand);
		this.display2 = d;
		this.parent = parent;
		this.index = index;
		setDisplay(d);
		setPrevious(parent);
		showHint();
	}

	public void commandAction(Command c, Displayable d) {
		if (c == this.backCommand)
			goBack();
		else if (c == this.okCommand)
			onOk();
	}

	/**
	 * Supplies the default command labels; the constructor then swaps in its own OK command.
	 */
	public void initCommands() {
		super.okCommand = new Command("察看", Command.OK, 5);
		super.backCommand = new Command("返回", Command.BACK, 1);
		setCommandListener(this);
		addCommand(this.okCommand);
		addCommand(this.backCommand);
	}

	public void showHint() {
		// Valid index values are only 0 and 1; any other value throws
		// ArrayIndexOutOfBoundsException here.
		TextBlock tb = new TextBlock(this.hints[this.index]);
		tb.setLayout(0, 10);
		tb.setAnchor(2, -10);
		tb.setEnabled(false);
		addItem(tb);
	}

	public void onOk() {
		openQuery();
	}

	public void openQuery() {
		TradeQueryScreen sq = new TradeQueryScreen(5);
		sq.setDisplay(this.display2);
		// A days-ago argument of 0 gives today's date string.
		sq.setQueryDate(StockUtils.dateStringDaysAgo(0));
		sq.setOrderNo(StockUtils.dateStringDaysAgo(0));
		// The query screen returns to the original parent rather than to this notice.
		sq.setPrevious(this.parent);
		sq.startQuery(5);
	}
}
