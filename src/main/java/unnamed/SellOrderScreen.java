package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SellOrderScreen extends BaseScreen implements ResultListener, CommandListener, Runnable {
    private TextInputField quantityField;             // 数量输入框
    private TextInputField priceField = null;         // 价格整数部分输入框
    private TextInputField priceDecimalField = null;  // 价格小数部分输入框
    public boolean dirty;
    private ImageButton availableLabel;        // 可卖数量文字标签
    private ImageButton accountLabel;             // 当前股东帐户标签
    private ImageButton shareholderLabel;      // 股东账户标签
    private ImageButton stockLabel = null;     // 股票信息标签
    private ButtonItem cancelButton;           // 取消按钮
    private ButtonItem clearButton;            // 清空输入按钮
    private ButtonItem sellButton;             // 卖出按钮
    private ButtonItem dropdownButton;         // 下拉展开账户列表按钮
    private int priceCents;                    // 委托价格
    private int quantity;                      // 委托数量（股）
    private int state;
    private int selectedIndex;                 // 当前选中的账户索引
    private String stockInfo;                  // 股票信息显示文本
    private String[] accountNames;             // 各股东账户名称列表
    private String[] availableQuantities;      // 各账户可卖数量字符串
    private String[] marketIndexes;            // 各账户所属市场编号字符串
    private String[] marketPrefixes;           // 市场前缀
    private String shareholderCode;            // 当前选中账户的市场编号
    private String accountName;                // 股东帐号（从标签文本提取）
    private String accountCode;
    private String stockCode;                  // 股票代码
    private String marketCode;
    private String sellQuantity;               // 卖出数量字符串
    private String sellPrice;                  // 卖出价格字符串（整数部分）
    private String orderFlag;
    private String userName;
    private String[] pendingItems;
    private DigitInputItem keypad = null;
    private boolean repaintPending;
    private Command cancelCommand;
    private Command sellCommand;
    private Command clearCommand;

    public SellOrderScreen(String stockCode, String stockInfo, String[] accountNames,
                            String[] availableQuantities, String[] marketIndexes) {
        quantityField = null;
        availableLabel = null;
        accountLabel = null;
        shareholderLabel = null;
        dirty = false;
        priceCents = 0;
        quantity = 0;
        orderFlag = "0";
        sellButton = null;
        clearButton = null;
        cancelButton = null;
        dropdownButton = null;
        state = 0;
        selectedIndex = 0;
        this.stockInfo = null;
        this.accountNames = null;
        this.availableQuantities = null;
        this.marketIndexes = null;
        marketPrefixes = new String[]{"", "\u6caaA", "\u6df1A", "\u6caaB", "\u6df1B"};
        shareholderCode = null;
        accountName = null;
        accountCode = StockSession.getInstance().getAccountCode();
        this.stockCode = null;
        marketCode = "1";
        sellQuantity = null;
        sellPrice = null;
        pendingItems = null;
        userName = StockSession.getInstance().getUserName();
        repaintPending = true;
        cancelCommand = new Command("\u53d6\u6d88", Command.CANCEL, 1);
        sellCommand = new Command("\u5356\u51fa", Command.OK, 1);
        clearCommand = new Command("\u6e05\u7a7a", Command.SCREEN, 2);
        this.stockCode = stockCode;
        this.stockInfo = stockInfo;
        this.accountNames = accountNames;
        this.availableQuantities = availableQuantities;
        this.marketIndexes = marketIndexes;
        buildForm();
    }

    public SellOrderScreen() {
        quantityField = null;
        availableLabel = null;
        accountLabel = null;
        shareholderLabel = null;
        dirty = false;
        priceCents = 0;
        quantity = 0;
        orderFlag = "0";
        sellButton = null;
        clearButton = null;
        cancelButton = null;
        dropdownButton = null;
        state = 0;
        selectedIndex = 0;
        stockInfo = null;
        accountNames = null;
        availableQuantities = null;
        marketIndexes = null;
        marketPrefixes = new String[]{"", "\u6caaA", "\u6df1A", "\u6caaB", "\u6df1B"};
        shareholderCode = null;
        accountName = null;
        accountCode = StockSession.getInstance().getAccountCode();
        stockCode = null;
        marketCode = "1";
        sellQuantity = null;
        sellPrice = null;
        pendingItems = null;
        userName = StockSession.getInstance().getUserName();
        repaintPending = true;
        cancelCommand = new Command("\u53d6\u6d88", Command.CANCEL, 1);
        sellCommand = new Command("\u5356\u51fa", Command.OK, 1);
        clearCommand = new Command("\u6e05\u7a7a", Command.SCREEN, 2);
        buildForm();
    }

    public void commandAction(Command command, Displayable screen) {
        if (command == cancelCommand) {
            goBack();
        } else if (command == sellCommand) {
            confirmSell();
        } else if (command == clearCommand) {
            onResult(clearButton, ImageButton.clickEvent);
        }
    }

    private void buildForm() {
        keypad = new DigitInputItem();

        FormItem stockCodeLabel = StockUtils.createImageItem(null, null, "\u80a1\u7968\u4ee3\u7801: " + stockCode);
        stockCodeLabel.setLayout(0, 2);
        stockCodeLabel.setAlignment(8, 5);
        addItem(stockCodeLabel);

        FormItem priceLabel = StockUtils.createImageItem(null, null, "\u4ef7\u683c");
        priceLabel.setLayout(0, 2);
        priceLabel.setAlignment(8, 30);
        addItem(priceLabel);

        priceField = new TextInputField(keypad, 4);
        priceField.setLayout(0, 56);
        priceField.setAlignment(8, 30);
        addItem(priceField);

        FormItem dotLabel = StockUtils.createImageItem(null, null, ".");
        dotLabel.setLayout(5, 2);
        dotLabel.setAlignment(8, 30);
        addItem(dotLabel);

        priceDecimalField = new TextInputField(keypad, 3);
        priceDecimalField.setLayout(5, 2);
        priceDecimalField.setAlignment(8, 30);
        addItem(priceDecimalField);

        FormItem yuanLabel = StockUtils.createImageItem(null, null, "\u5143");
        yuanLabel.setLayout(5, 2);
        yuanLabel.setAlignment(8, 30);
        addItem(yuanLabel);

        FormItem quantityLabel = StockUtils.createImageItem(null, null, "\u6570\u91cf");
        quantityLabel.setLayout(0, 2);
        quantityLabel.setAlignment(8, 60);
        addItem(quantityLabel);

        quantityField = new TextInputField(keypad, 6);
        quantityField.setLayout(0, 56);
        quantityField.setAlignment(8, 60);
        addItem(quantityField);

        FormItem shareLabel = StockUtils.createImageItem(null, null, "\u80a1");
        shareLabel.setLayout(5, 2);
        shareLabel.setAlignment(8, 60);
        addItem(shareLabel);

        stockLabel = StockUtils.createImageItem(null, null, stockInfo);
        stockLabel.setLayout(0, 2);
        stockLabel.setAlignment(8, 85);
        addItem(stockLabel);

        shareholderLabel = null;
        shareholderLabel = StockUtils.createImageItem(null, null, "\u80a1\u4e1c\u5e10\u6237:");
        shareholderLabel.setLayout(0, 2);
        shareholderLabel.setAlignment(8, 110);
        addItem(shareholderLabel);

        // The no-argument screen has no accounts, so it has no account rows.
        if (accountNames != null) {
            int marketIdx = Integer.parseInt(marketIndexes[0]);
            accountLabel = StockUtils.createImageItem(null, null, "[" + marketPrefixes[marketIdx] + "]" + accountNames[0]);
            accountLabel.setLayout(0, 10);
            accountLabel.setAlignment(8, 135);
            addItem(accountLabel);

            if (accountNames.length > 1) {
                Image downIcon = null;
                try { downIcon = Image.createImage("/images/downbtn.png"); } catch (Exception e) {}
                dropdownButton = new ButtonItem(downIcon, downIcon, "");
                dropdownButton.setLayout(5, 2);
                dropdownButton.setAlignment(8, 131);
                dropdownButton.setListener(this);
                addItem(dropdownButton);
            }

            availableLabel = StockUtils.createImageItem(null, null, "\u53ef\u5356\u6570\u91cf:" + availableQuantities[0]);
            availableLabel.setLayout(0, 2);
            availableLabel.setAlignment(8, 160);
            addItem(availableLabel);
        }

        Image btnImage = null;
        try { btnImage = Image.createImage("/images/button.PNG"); } catch (Exception e) {}

        cancelButton = new ButtonItem(btnImage, btnImage, "\u53d6\u6d88");
        cancelButton.setAlignment(8, 210);
        cancelButton.setLayout(0, 0);
        cancelButton.setListener(this);

        clearButton = new ButtonItem(btnImage, btnImage, "\u6e05\u7a7a");
        clearButton.setAlignment(8, 210);
        clearButton.setLayout(0, 27);
        clearButton.setListener(this);

        sellButton = new ButtonItem(btnImage, btnImage, "\u5356\u51fa");
        sellButton.setAlignment(8, 210);
        sellButton.setLayout(0, 134);
        sellButton.setListener(this);

        keypad.setLayout(0, 2);
        keypad.setAlignment(8, 200);
        keypad.setActive(false);
        addItem(keypad);

        addCommand(cancelCommand);
        addCommand(sellCommand);
        addCommand(clearCommand);
        setCommandListener(this);
    }

    private void submitOrder() {
        int serial = 1;
        // 去掉标签文本开头 "[沪A]" 形式的市场前缀
        String acctName = accountLabel.getText();
        accountName = acctName.substring(4, acctName.length());
        shareholderCode = marketIndexes[selectedIndex];
        if (!priceDecimalField.getText().equals(""))
            sellPrice = sellPrice + "." + priceDecimalField.getText();

        byte[] payload = shareholderCode.concat("\u0000")
                .concat(accountName).concat("\u0000")
                .concat(accountCode).concat("\u0000")
                .concat(stockCode).concat("\u0000")
                .concat(marketCode).concat("\u0000")
                .concat(sellQuantity).concat("\u0000")
                .concat(sellPrice).concat("\u0000")
                .concat("\u0001").getBytes();

        StockPacket packet = new StockPacket();
        packet.setCode(StockSession.getInstance().getBrokerCode());
        packet.setFlags("01");
        packet.setSequence(serial);
        packet.setTimestamp(payload.length);
        byte[] packetBytes = packet.toBytes();

        try {
            Vector resultList = StockUtils.fetchResultRecords(packetBytes, payload);
            String orderMsg = "\u59d4\u6258\u6210\u529f\uff0c\u59d4\u6258\u53f7:"
                    + StockUtils.decodeUnicodeText((byte[]) resultList.elementAt(2));
            Alert alert = new Alert("\u59d4\u6258\u6210\u529f\uff01", orderMsg, null, AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert, TradeMenu.getInstance());
        } catch (ClassNotFoundException e) {
            StockUtils.showMessageScreen(e.getMessage(), this, display);
        } catch (Exception e) {
            ErrorNoticeScreen errorScreen = new ErrorNoticeScreen(display, this, 0);
            display.setCurrent(errorScreen);
        }
    }

    public int getHeight() {
        return 276;
    }

    public void confirmSell() {
        try {
            priceCents = StockUtils.parsePrice(priceField.getText());
            sellPrice = priceField.getText();
        } catch (NumberFormatException e) {
            showError("\u8f93\u5165\u9519\u8bef", "\u8bf7\u8f93\u5165\u5408\u6cd5\u7684\u5356\u51fa\u4ef7\u683c\u3002");
            priceField.setText("");
            return;
        }

        try {
            quantity = Integer.parseInt(quantityField.getText());
            sellQuantity = quantityField.getText();
        } catch (NumberFormatException e) {
            showError("\u8f93\u5165\u9519\u8bef", "\u8bf7\u8f93\u5165\u5408\u6cd5\u7684\u5356\u51fa\u6570\u91cf\u3002");
            quantityField.setText("");
            return;
        }

        String decimalPart = priceDecimalField.getText();
        String fullPrice = priceField.getText();
        if (decimalPart != null && !decimalPart.equals("")) {
            fullPrice = fullPrice + "." + decimalPart;
        }

        String qtyText = quantityField.getText();
        String acctInfo = accountLabel.getText();
        TradeConfirmScreen confirmScreen = new TradeConfirmScreen();
        confirmScreen.setOrder(qtyText, acctInfo, stockCode, fullPrice, false);
        confirmScreen.setDisplay(display);
        confirmScreen.setPrevious(this);
        display.setCurrent(confirmScreen);
    }

    public void paint(Graphics g) {
        if (!repaintPending) {
            paintItems(g);
        } else {
            repaintPending = true;
            super.paint(g);
        }
    }

    public void pointerPressed(int x, int y) {
        dispatchPointer(x, y, 0);
    }

    public void pointerReleased(int x, int y) {
        setKeypadActive(keypad.pressed);
        dispatchPointer(x, y, 1);
    }

    public void onResult(Object source, int flags) {
        if (flags == ImageButton.clickEvent && source instanceof ButtonItem) {
            if (source.equals(cancelButton)) {
                goBack();
            }
            if (source.equals(sellButton)) {
                confirmSell();
            }
            if (source.equals(clearButton)) {
                quantityField.setText("");
                priceField.setText("");
                priceDecimalField.setText("");
            }
            if (source.equals(dropdownButton)) {
                String[] options = new String[accountNames.length];
                for (int i = 0; i < accountNames.length; i++) {
                    int mIdx = Integer.parseInt(marketIndexes[i]);
                    options[i] = "\u5e10\u53f7:[" + marketPrefixes[mIdx] + "]" + accountNames[i]
                            + " " + "\u53ef\u5356\u6570\u91cf:" + availableQuantities[i];
                }
                OptionScreen optionScrn = new OptionScreen(options, this);
                optionScrn.setDisplay(display);
                optionScrn.setPrevious(this);
                display.setCurrent(optionScrn);
            }
        }
    }

    public void run() {
        submitOrder();
    }

    public void selectAccount(int index) {
        int mIdx = Integer.parseInt(marketIndexes[index]);
        accountLabel.setText("[" + marketPrefixes[mIdx] + "]" + accountNames[index]);
        availableLabel.setText("\u53ef\u5356\u6570\u91cf:" + availableQuantities[index]);
        selectedIndex = index;
    }

    public void setKeypadActive(boolean active) {
        if (keypad.isActive() != active) {
            keypad.setActive(active);
        }
    }

    private void showError(String header, String body) {
        Alert alert = new Alert(header, body, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, this);
    }

    public void startSubmit() {
        state = 0;
        StockUtils.showLoadingDialog(display, false);
        new Thread(this).start();
    }
}
