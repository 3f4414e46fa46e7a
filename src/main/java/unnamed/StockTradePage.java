package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class StockTradePage extends BaseScreen implements ResultListener, CommandListener, Runnable {
   private DigitInputItem keypad;
   private TextInputField priceField;
   private TextInputField quantityField;
   private CursorItem resultField;
   private CursorItem priceResultField;
   private ImageButton accountField;
   private ImageButton spareLabel = null;
   private TextInputField decimalField;
   private TextInputField spareField;
   private TextInputField stockCodeField = null;
   private ButtonItem cancelButton;
   private ButtonItem clearButton;
   private ButtonItem buyButton;
   private ButtonItem listButton;
   private String stockCode;

   private int priceValue;
   private int quantityValue;
   private int pendingTask;
   public Vector stockCodes;
   private String securityCode;
   private String accountCode;
   private String extraFlag;
   private String quantityText;
   private String priceText;
   private String market;
   private String code;
   private String[] accountEntries;
   private String[] accountNames;
   private int selectedIndex;
   private static int MODE_SUBMIT = 0;
   private static int MODE_QUERY = 2;
   private static int MODE_PRICE = 1;
   private int mode;
   private String priceInput;
   private String volumeInput;
   private String lastPriceText;
   private String lastDecimalText;
   private String sellPrice;
   private String sellVolume;
   private boolean priceChanged;
   private boolean queryPending;
   private String title;
   private Command cancelCommand;
   private Command buyCommand;
   private Command clearCommand;

   public StockTradePage(String market, String code, String[] accounts, String price, String volume, String label) {
      this.keypad = null;
      this.priceField = null;
      this.quantityField = null;
      this.resultField = null;
      this.priceResultField = null;
      this.accountField = null;
      this.decimalField = null;
      this.spareField = null;
      this.cancelButton = null;
      this.clearButton = null;
      this.buyButton = null;
      this.listButton = null;
      this.stockCode = null;
      this.priceValue = 0;
      this.quantityValue = 0;
      this.pendingTask = 0;
      this.stockCodes = null;
      this.securityCode = null;
      this.accountCode = StockSession.getInstance().getAccountCode();
      this.extraFlag = "0";
      this.quantityText = null;
      this.priceText = null;
      this.accountEntries = null;
      this.selectedIndex = 0;
      this.priceInput = "";
      this.volumeInput = "";
      this.lastPriceText = "";
      this.lastDecimalText = "";
      this.priceChanged = false;
      this.queryPending = false;
      this.cancelCommand = new Command("取消", Command.CANCEL, 1);
      this.buyCommand = new Command("买入", Command.OK, 1);
      this.clearCommand = new Command("清空", Command.SCREEN, 2);
      this.market = market;
      this.stockCode = code;
      this.accountNames = accounts;
      this.accountEntries = accounts;
      this.sellPrice = price;
      this.sellVolume = volume;
      this.title = label;
      this.buildForm();
   }

   public StockTradePage() {
      this.keypad = null;
      this.priceField = null;
      this.quantityField = null;
      this.resultField = null;
      this.priceResultField = null;
      this.accountField = null;
      this.decimalField = null;
      this.spareField = null;
      this.cancelButton = null;
      this.clearButton = null;
      this.buyButton = null;
      this.listButton = null;
      this.stockCode = null;
      this.priceValue = 0;
      this.quantityValue = 0;
      this.pendingTask = 0;
      this.stockCodes = null;
      this.securityCode = null;
      this.accountCode = StockSession.getInstance().getAccountCode();
      this.extraFlag = "0";
      this.quantityText = null;
      this.priceText = null;
      this.accountEntries = null;
      this.selectedIndex = 0;
      this.priceInput = "";
      this.volumeInput = "";
      this.lastPriceText = "";
      this.lastDecimalText = "";
      this.priceChanged = false;
      this.queryPending = false;
      this.cancelCommand = new Command("取消", Command.CANCEL, 1);
      this.buyCommand = new Command("买入", Command.OK, 1);
      this.clearCommand = new Command("清空", Command.SCREEN, 2);
   }

   public void commandAction(Command command, Displayable displayable) {
      if (command == this.cancelCommand) {
         this.goBack();
      } else if (command == this.buyCommand) {
         this.confirmBuy();
      } else if (command == this.clearCommand) {
         this.onResult(this.clearButton, ImageButton.clickEvent);
      }

   }

   private void buildForm() {
      Image downImage = null;

      try {
         downImage = Image.createImage("/images/downbtn.png");
      } catch (Exception e) {
      }

      FormItem accountLabel = StockUtils.createImageItem(null, null, "股东帐户:");
      accountLabel.setLayout(0, 2);
      accountLabel.setAlignment(11, 2);
      this.addItem(accountLabel);
      if (this.title != null && !this.title.equals("")) {
         this.accountField = StockUtils.createImageItem(null, null, this.title);
         this.accountField.setLayout(0, 2);
         this.accountField.setAlignment(8, 25);
         this.addItem(this.accountField);
      } else {
         this.accountField = StockUtils.createImageItem(null, null, this.accountNames[0]);
         this.accountField.setLayout(0, 2);
         this.accountField.setAlignment(8, 25);
         this.addItem(this.accountField);
         if (this.accountNames.length > 1) {
            // drop-down button for choosing another account
            this.listButton = new ButtonItem(downImage, downImage, "");
            this.listButton.setLayout(5, 2);
            this.listButton.setAlignment(8, 23);
            this.listButton.setListener(this);
            this.addItem(this.listButton);
         }
      }

      FormItem codeLabel = StockUtils.createImageItem(null, null, "股票代码:" + this.stockCode);
      codeLabel.setLayout(0, 2);
      codeLabel.setAlignment(8, 50);
      this.addItem(codeLabel);
      this.keypad = new DigitInputItem();
      this.keypad.setLayout(0, 2);
      this.keypad.setAlignment(8, 200);
      this.keypad.setActive(false);
      this.addItem(this.keypad);
      FormItem priceLabel = StockUtils.createImageItem(null, null, "价格");
      priceLabel.setLayout(0, 2);
      priceLabel.setAlignment(8, 75);
      this.addItem(priceLabel);
      this.priceField = new TextInputField(this.keypad, 5);
      this.priceField.setLayout(0, 56);
      this.priceField.setAlignment(8, 75);
      this.addItem(this.priceField);
      FormItem pointLabel = StockUtils.createImageItem(null, null, ".");
      pointLabel.setLayout(5, 2);
      pointLabel.setAlignment(8, 75);
      this.addItem(pointLabel);
      this.decimalField = new TextInputField(this.keypad, 3);
      this.decimalField.setLayout(5, 2);
      this.decimalField.setAlignment(8, 75);
      this.addItem(this.decimalField);
      FormItem yuanLabel = StockUtils.createImageItem(null, null, "元");
      yuanLabel.setLayout(5, 2);
      yuanLabel.setAlignment(8, 75);
      this.addItem(yuanLabel);
      FormItem quantityLabel = StockUtils.createImageItem(null, null, "数量");
      quantityLabel.setLayout(0, 2);
      quantityLabel.setAlignment(8, 105);
      this.addItem(quantityLabel);
      this.quantityField = new TextInputField(this.keypad, 10);
      this.quantityField.setLayout(0, 56);
      this.quantityField.setAlignment(8, 105);
      this.addItem(this.quantityField);
      FormItem shareLabel = StockUtils.createImageItem(null, null, "股");
      shareLabel.setLayout(5, 2);
      shareLabel.setAlignment(8, 105);
      this.addItem(shareLabel);
      FormItem sellLabel = StockUtils.createImageItem(null, null, "卖一:" + this.sellPrice + "量:" + this.sellVolume);
      sellLabel.setLayout(0, 2);
      sellLabel.setAlignment(8, 130);
      this.addItem(sellLabel);
      this.resultField = new CursorItem("");
      this.resultField.setLayout(0, 2);
      this.resultField.setAlignment(8, 155);
      this.resultField.setActive(false);
      this.addItem(this.resultField);
      Image buttonImage = null;

      try {
         buttonImage = Image.createImage("/images/button.PNG");
      } catch (Exception e) {
      }

      this.cancelButton = new ButtonItem(buttonImage, buttonImage, "取消");
      this.cancelButton.setAlignment(8, 209);
      this.cancelButton.setLayout(0, 0);
      this.cancelButton.setHeld(true);
      this.cancelButton.setListener(this);
      this.clearButton = new ButtonItem(buttonImage, buttonImage, "清空");
      int buttonWidth = this.clearButton.getItemWidth();
      this.clearButton.setAlignment(8, 209);
      this.clearButton.setLayout(0, (this.getWidth() - 2 * buttonWidth) / 3);
      this.clearButton.setListener(this);
      this.buyButton = new ButtonItem(buttonImage, buttonImage, "买入");
      this.buyButton.setAlignment(8, 209);
      this.buyButton.setLayout(5, (this.getWidth() - 2 * buttonWidth) / 3);
      this.buyButton.setListener(this);
      this.addCommand(this.cancelCommand);
      this.addCommand(this.buyCommand);
      this.addCommand(this.clearCommand);
      this.setCommandListener(this);
   }

   // request type "01" places the buy order
   private void submitOrder() {
      String account = this.accountField.getText();
      this.quantityText = this.quantityField.getText();
      this.priceText = this.priceField.getText();
      if (!this.decimalField.getText().equals("")) {
         this.priceText = this.priceText + "." + this.decimalField.getText();
      }
      byte[] body = this.market.concat("\u0000").concat(account).concat("\u0000").concat(this.accountCode).concat("\u0000").concat(this.stockCode).concat("\u0000").concat(this.extraFlag).concat("\u0000").concat(this.quantityText).concat("\u0000").concat(this.priceText).concat("\u0000").concat("\u0001")
         .getBytes();
      StockPacket packet = new StockPacket();
      packet.setCode(StockSession.getInstance().getBrokerCode());
      packet.setFlags("01");
      packet.setSequence(1);
      packet.setTimestamp(body.length);
      byte[] header = packet.toBytes();

      try {
         Vector records = StockUtils.fetchResultRecords(header, body);
         String message = "成功，委托号:" + StockUtils.decodeUnicodeText((byte[])records.elementAt(2));
         Alert alert = new Alert("委托成功！", message, (Image)null, AlertType.INFO);
         alert.setTimeout(Alert.FOREVER);
         super.display.setCurrent(alert, TradeMenu.getInstance());
      } catch (ClassNotFoundException e) {
         StockUtils.showMessageScreen(e.getMessage(), this, super.display);
      } catch (Exception e) {
         ErrorNoticeScreen errorScreen = new ErrorNoticeScreen(super.display, this, 0);
         super.display.setCurrent(errorScreen);
      }

   }

   public int getHeight() {
      return 276;
   }

   public void confirmBuy() {
      try {
         this.priceValue = StockUtils.parsePrice(this.priceField.getText());
         this.priceText = this.priceField.getText();
         String decimalPart = this.decimalField.getText();
         if (decimalPart != null && !decimalPart.equals("")) {
            this.priceText = this.priceText + "." + decimalPart;
         }
      } catch (NumberFormatException e) {
         StockUtils.showMessageScreen("请输入合法的买入价格。", this, super.display);
         this.priceField.requestFocus();
         return;
      }

      try {
         this.quantityValue = Integer.parseInt(this.quantityField.getText());
         this.quantityText = this.quantityField.getText();
      } catch (Exception e) {
         StockUtils.showMessageScreen("请输入合法的买入数量。", this, super.display);
         this.quantityField.requestFocus();
         return;
      }

      String decimalPart = this.decimalField.getText();
      String price = this.priceField.getText();
      if (decimalPart != null && !decimalPart.equals("")) {
         price = price + "." + decimalPart;
      }

      String quantity = this.quantityField.getText();
      String account = this.accountField.getText();
      String code = this.stockCode;
      TradeConfirmScreen confirmScreen = new TradeConfirmScreen();
      confirmScreen.setOrder(quantity, account, code, price, true);
      confirmScreen.setDisplay(super.display);
      confirmScreen.setPrevious(this);
      super.display.setCurrent(confirmScreen);
   }

   public void pointerPressed(int x, int y) {
      if (y > this.getHeight() - 34) {
         super.ready = true;
      }

      this.dispatchPointer(x, y, 0);
      if (!this.priceField.isCurrent() && !this.decimalField.isCurrent() && (!this.priceField.getText().equals(this.lastPriceText) || !this.decimalField.getText().equals(this.lastDecimalText))) {
         this.startQuery();
      }

      if (this.priceChanged) {
         this.priceInput = this.stockCodeField.getText();
         this.priceChanged = false;
      }

      if (this.queryPending) {
         this.lastPriceText = this.priceField.getText();
         this.lastDecimalText = this.decimalField.getText();
         this.queryPending = false;
      }

   }

   public void pointerReleased(int x, int y) {
      this.setKeypadActive(this.keypad.pressed);
      this.dispatchPointer(x, y, 1);
      if (y > this.getHeight() - 34) {
         super.ready = false;
      }

   }

   public void onResult(Object source, int event) {
      if (event == ImageButton.clickEvent && source instanceof ButtonItem) {
         if (source.equals(this.cancelButton)) {
            this.goBack();
         }

         if (source.equals(this.buyButton)) {
            this.confirmBuy();
         }

         if (source.equals(this.listButton)) {
            OptionScreen optionScreen = new OptionScreen(this.accountEntries, this);
            optionScreen.setDisplay(super.display);
            optionScreen.setPrevious(this);
            super.display.setCurrent(optionScreen);
         }

         if (source.equals(this.clearButton)) {
            this.quantityField.setText("");
            this.priceField.setText("");
            this.decimalField.setText("");
            this.priceInput = "";
            this.volumeInput = "";
            this.lastPriceText = "";
            this.lastDecimalText = "";
            this.resultField.setActive(false);
         }

      }
   }

   // request type "18" returns the quantity that can be bought at the entered price
   private void queryBuyableQuantity() {
      String account = this.accountField.getText();
      this.priceText = this.priceField.getText() + "." + this.decimalField.getText();
      byte[] body = account
         .concat("\u0000")
         .concat(this.market)
         .concat("\u0000")
         .concat(this.accountCode)
         .concat("\u0000")
         .concat(this.stockCode)
         .concat("\u0000")
         .concat(this.priceText)
         .concat("\u0000")
         .concat("\u0001")
         .getBytes();
      StockPacket packet = new StockPacket();
      packet.setCode(StockSession.getInstance().getBrokerCode());
      packet.setFlags("18");
      packet.setSequence(1);
      packet.setTimestamp(body.length);
      byte[] header = packet.toBytes();
      String result = "";

      try {
         Vector records = StockUtils.fetchResultRecords(header, body);
         result = "可买数量:" + StockUtils.decodeUnicodeText((byte[])records.elementAt(2));
      } catch (Exception e) {
         result = e.getMessage();
         if (result.startsWith("非交易时间")) {
            result = "非交易时间.";
         }
      }

      this.resultField.setText(result);
      this.resultField.setActive(true);
   }

   // request type "17" returns quote fields; field 13 holds the first ask price
   private void queryPrice() {
      this.stockCode = this.stockCodeField.getText();
      int index = this.selectedIndex;
      this.securityCode = this.accountEntries[this.selectedIndex];
      this.securityCode = this.securityCode.substring(4, this.securityCode.length());
      this.market = (String)this.stockCodes.elementAt(index);
      byte[] body = this.securityCode.concat("\u0000").concat(this.market).concat("\u0000").concat(this.accountCode).concat("\u0000").concat(this.stockCode).concat("\u0000").concat("\u0001").getBytes();
      StockPacket packet = new StockPacket();
      packet.setCode(StockSession.getInstance().getBrokerCode());
      packet.setFlags("17");
      packet.setSequence(1);
      packet.setTimestamp(body.length);
      byte[] header = packet.toBytes();
      String result = "";

      try {
         Vector records = StockUtils.fetchResultRecords(header, body);
         result = StockUtils.decodeUnicodeText((byte[])records.elementAt(13));
         if (result.charAt(0) == '.') {
            result = "0" + result;
         }

         result = "卖一价:" + result;
      } catch (Exception e) {
         result = e.getMessage();
         if (result.equals("证券代码不存在")) {
            result = "本市场无此证券代码";
         }
      }

      this.priceResultField.setText(result);
      this.priceResultField.setActive(true);
   }

   public void run() {
      switch(this.mode) {
         case 0:
            this.submitOrder();
            return;
         case 1:
            this.queryPrice();
            break;
         case 2:
            this.queryBuyableQuantity();
            return;
      }

   }

   public void selectAccount(int index) {
      this.accountField.setText(this.accountEntries[index]);
      this.selectedIndex = index;
      this.repaint();
   }

   public void setKeypadActive(boolean enabled) {
      if (this.keypad.isActive() != enabled) {
         this.keypad.setActive(enabled);
      }

   }

   private void startQuery() {
      this.queryPending = true;
      this.mode = MODE_QUERY;
      this.resultField.setText("可买数量：查询中...");
      this.resultField.setActive(true);
      (new Thread(this)).start();
   }

   public void startSubmit() {
      this.mode = MODE_SUBMIT;
      StockUtils.showLoadingDialog(super.display, false);
      (new Thread(this)).start();
   }
}
