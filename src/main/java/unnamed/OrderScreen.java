/*
 * Lets the user enter a six-digit stock code and, by mode, start a buy (0) or a sell (1). onOk
 * checks the code length, shows a loading dialog and runs the request on a new thread, building a
 * StockPacket header from the session's broker code around a NUL-separated payload. Buying reads
 * price, volume and market from the quote reply, finds the user's holder codes for that market in
 * the session's result map and opens StockTradePage; selling gets a bid summary, then the user's
 * holdings of the stock, and opens SellOrderScreen. Failures end in an error alert that returns to
 * this form, and new screens go back to it.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public class OrderScreen extends CommandScreen
{
  public TextInputField codeField;
  /**
   * Set by fetchRows only when it returns rows; the sell path clears it first and reads it
   * afterwards to tell success from failure.
   */
  public boolean loaded;
  private DigitInputItem keypad;
  private String heading = "";
  private String titleText;
  private String stockName;
  private String userName;
  private String accountCode;
  private String[] rowNames;
  private String[] rowCodes;
  private String[] rowTypes;
  /**
   * 0 buys and 1 sells; any other value makes the worker thread do nothing.
   */
  private int mode = -1;

  public OrderScreen()
  {
    this.codeField = null;
    this.keypad = null;
    this.stockName = null;
    this.titleText = null;
    this.userName = StockSession.getInstance().getUserName();
    this.accountCode = StockSession.getInstance().getAccountCode();
    this.loaded = false;

    this.rowNames = null;
    this.rowCodes = null;
    this.rowTypes = null;
  }

  /**
   * Only this constructor builds the form; an unlisted mode leaves the heading empty.
   */
  public OrderScreen(int paramInt)
  {
    this.codeField = null;
    this.keypad = null;
    this.stockName = null;
    this.titleText = null;
    this.userName = StockSession.getInstance().getUserName();
    this.accountCode = StockSession.getInstance().getAccountCode();
    this.loaded = false;

    this.rowNames = null;
    this.rowCodes = null;
    this.rowTypes = null;

    this.mode = paramInt;
    switch (paramInt) {
    case 0:
      this.heading = "买入股票";
      break;
    case 1:
      this.heading = "卖出股票";
    }

    buildForm();
  }

  private void buildForm()
  {
    this.keypad = new DigitInputItem();

    FormItem localItem1 = new TitleBar(this.heading);
    localItem1.setLayout(0, 0);
    localItem1.setAlignment(8, 0);
    localItem1.setVisible(false);
    addItem(localItem1);

    ImageButton localItem2 = StockUtils.createImageItem(null, null, "请您输入股票代码:");
    localItem2.setFocusable(false);
    localItem2.setLayout(0, 10);
    localItem2.setAlignment(11, 20);

    addItem(localItem2);

    // The code field takes its input from the keypad item and holds at most 6 characters, matching
    // the length onOk demands.
    this.codeField = new TextInputField(this.keypad, 6);
    this.codeField.setLayout(0, 20);
    this.codeField.setAlignment(11, 6);
    this.codeField.setMaxLength(6);
    addItem(this.codeField);

    this.keypad.setLayout(0, 2);
    this.keypad.setAlignment(8, 200);
    // The keypad starts inactive; pointerReleased turns it on or off from its pressed flag.
    this.keypad.setActive(false);
    addItem(this.keypad);
  }

  public void onOk()
  {
    // Only the length is checked before the request.
    if (this.codeField.getText().length() != 6) {
      StockUtils.showMessageScreen("请输入正确的股票代码。", this, super.display);
    }
    else {
      StockUtils.showLoadingDialog(super.display, true);
      // Both fields of the worker refer to this screen: screen for its state and resultListener as
      // the screen the next page returns to.
      new Thread()
      {
        private final OrderScreen screen = OrderScreen.this;
        public OrderScreen resultListener = OrderScreen.this;

        public void run() {
          switch (this.screen.mode) {
          case 0:
            buy();
            break;
          case 1:
            sell();
          }
        }

        private void buy()
        {
          String code = this.screen.codeField.getText();
          // The payload is the code followed by NUL and 0x01, and setTimestamp receives its byte
          // length.
          byte[] localObject1 = code.concat("\000").concat("\001").getBytes();
          StockPacket localObject4 = new StockPacket();
          localObject4.setCode(StockSession.getInstance().getBrokerCode());
          localObject4.setFlags("22");
          localObject4.setSequence(1);
          localObject4.setTimestamp(localObject1.length);
          byte[] localObject6 = localObject4.toBytes();
          try {
            Vector records = StockUtils.fetchResultRecords(localObject6, localObject1);

            // Reply fields 14, 27 and 2 are read as price, volume and market; a reply that is too
            // short throws and ends in the error alert.
            String price = StockUtils.decodeUnicodeText((byte[])records.elementAt(14));
            String volume = StockUtils.decodeUnicodeText((byte[])records.elementAt(27));
            String market = StockUtils.decodeUnicodeText((byte[])records.elementAt(2));

            // A price such as .85 becomes 0.85; an empty price throws and is caught below.
            if (price.charAt(0) == '.')
              price = "0" + price;
            String[] holderCodes = null;
            Hashtable localObject7 = StockSession.getInstance().getResultMap();
            // The holder codes are taken from the first level code that both equals the market and
            // has an entry in the result map.
            for (int i = 0; i < TradeConstants.levelCodes.length; i++) {
              if ((!localObject7.containsKey(TradeConstants.levelCodes[i])) || (!market.equals(TradeConstants.levelCodes[i])))
                continue;
              holderCodes = (String[])localObject7.get(TradeConstants.levelCodes[i]);
              break;
            }

            if (holderCodes == null) {
              // The market is parsed as an index into accountTypes for the message; a non-numeric
              // market throws NumberFormatException instead, which the catch also shows.
              String localObject9 = "您无" + TradeConstants.accountTypes[Integer.parseInt(market)] + "股东代码";

              throw new Exception(localObject9);
            }

            BaseScreen localObject8 = new StockTradePage(market, code, holderCodes, price, volume, null);
            localObject8.setPrevious(this.resultListener);
            localObject8.setDisplay(this.screen.display);
            this.screen.display.setCurrent(localObject8);
          } catch (Exception localException) {
            this.screen.showError("错误", localException.getMessage());
          }
        }

        private void sell() {
          String[][] localObject1 = null;
          // buildSummary runs its own quote request on this worker thread before the holdings are
          // fetched.
          String str1 = this.screen.buildSummary();
          String str2 = "";
          // Any text but a "买一:" summary is buildSummary's error, such as "股票代码错误" on a bad
          // code: it is shown as the error and no sell screen is opened.
          if (!str1.startsWith("买一:")) {
            this.screen.loaded = false;
            this.screen.showError("错误", str1);
          } else {
            this.screen.loaded = false;
            try {
              localObject1 = this.screen.fetchRows();
            } catch (Exception localException1) {
              str2 = localException1.getMessage();
            }
            // loaded is cleared above and set only by a successful fetchRows, so an exception
            // leaves it false and str2 holds the message that is shown.
            if (this.screen.loaded) {
              // fetchRows returns names, codes and types in that order, one entry per holding.
              this.screen.rowNames = localObject1[0];
              this.screen.rowCodes = localObject1[1];
              this.screen.rowTypes = localObject1[2];
              String localObject3 = this.screen.codeField.getText();
              BaseScreen localObject4 = new SellOrderScreen(localObject3, str1, this.screen.rowNames, this.screen.rowCodes, this.screen.rowTypes);

              localObject4.setPrevious(this.resultListener);
              localObject4.setDisplay(this.screen.display);
              this.screen.display.setCurrent(localObject4);
            } else {
              this.screen.showError("错误", str2);
            }
          }
        }
      }
      .start();
    }
  }

  public void pointerPressed(int paramInt1, int paramInt2)
  {
    dispatchPointer(paramInt1, paramInt2, 0);
  }

  public void pointerReleased(int paramInt1, int paramInt2) {
    // The keypad state follows its pressed flag before the release reaches the items.
    setKeypadActive(this.keypad.pressed);
    dispatchPointer(paramInt1, paramInt2, 1);
  }

  public void setKeypadActive(boolean paramBoolean)
  {
    if (this.keypad.isActive() != paramBoolean)
      this.keypad.setActive(paramBoolean);
  }

  private void showError(String paramString1, String paramString2)
  {
    Alert localAlert = new Alert(paramString1, paramString2, null, AlertType.ERROR);

    // The error stays until dismissed; the form is shown again after that.
    localAlert.setTimeout(Alert.FOREVER);
    super.display.setCurrent(localAlert, this);
  }

  /**
   * Asks with flags 03 for the user's holdings of the entered code and returns three parallel
   * arrays of row names, codes and types.
   */
  private String[][] fetchRows()
    throws Exception
  {
    String str1 = this.codeField.getText();

    // Request fields are NUL-separated and end with a 0x01 marker
    String str2 = this.userName.concat("\000").concat(Resources.defaultValue);
    str2 = str2.concat("\000").concat(this.accountCode);
    str2 = str2.concat("\000").concat(str1);
    str2 = str2.concat("\000").concat("\001");
    byte[] arrayOfByte1 = str2.getBytes();
    StockPacket localStockPacket = new StockPacket();
    localStockPacket.setCode(StockSession.getInstance().getBrokerCode());
    localStockPacket.setFlags("03");
    localStockPacket.setSequence(1);
    localStockPacket.setTimestamp(arrayOfByte1.length);
    byte[] requestData = localStockPacket.toBytes();
    try
    {
      Vector records = StockUtils.fetchWithStatusCheck(requestData, arrayOfByte1);

      // The first record is dropped, so the remaining records are the rows counted in j.
      records.removeElementAt(0);

      int j = records.size();
      if (j > 0) {
        String[][] rows = new String[3][j];
        for (int i = 0; i < j; i++) {
          Vector localVector3 = StockUtils.splitBySeparator(
            (byte[])records.elementAt(i), 
            TradeConstants.zeroPair);

          // The first record carries two extra leading fields
          int k = i == 0 ? 0 : 2;

          if (i == 0) {
            this.stockName = StockUtils.decodeUnicodeText(
              (byte[])localVector3.elementAt(2));
          }

          // With k = 0 the first row reads fields 3, 7 and 2, and with k = 2 later rows read
          // fields 1, 5 and 0 for the same three values.
          rows[0][i] = StockUtils.decodeUnicodeText(
            (byte[])localVector3.elementAt(3 - k));
          rows[1][i] = StockUtils.decodeUnicodeText(
            (byte[])localVector3.elementAt(7 - k));
          rows[2][i] = StockUtils.decodeUnicodeText(
            (byte[])localVector3.elementAt(2 - k));
        }
        loaded = true;
        return rows;
      }
      // Reached only when no rows remain; the catch below rethrows this message unchanged.
      throw new Exception("您无此种股票");
    } catch (Exception localException) {
      // A reply reporting 没有记录。 is turned into the same 您无此种股票 message as an empty result.
      if (localException.getMessage().equals("没有记录。")) {
        throw new Exception("您无此种股票");
      }
      throw localException;
    }
  }

  /**
   * Sends the same flags 22 quote request as buy and returns 买一: plus fields 13 and 26, for
   * example .85 and 300 giving 买一:0.85量:300; on any exception it returns that exception's message
   * instead.
   */
  private String buildSummary() {
    String str1 = null;
    String str2 = null;
    String str3 = null;
    String str4 = null;

    str4 = this.codeField.getText();
    str4 = str4.concat("\000").concat("\001");
    byte[] localObject2 = str4.getBytes();
    StockPacket localStockPacket = new StockPacket();
    localStockPacket.setCode(StockSession.getInstance().getBrokerCode());
    localStockPacket.setFlags("22");
    localStockPacket.setSequence(1);
    localStockPacket.setTimestamp(localObject2.length);
    byte[] localObject1 = localStockPacket.toBytes();
    try
    {
      Vector localObject3 = StockUtils.fetchResultRecords(localObject1, localObject2);

      str1 = StockUtils.decodeUnicodeText(
        (byte[])localObject3.elementAt(13));
      str2 = StockUtils.decodeUnicodeText(
        (byte[])localObject3.elementAt(26));
      if (str1.startsWith("."))
        str1 = "0" + str1;
      str1 = "买一:" + str1;
      str3 = str1 + "量:" + str2;
    }
    catch (Exception localException)
    {
      str3 = localException.getMessage();
    }
    return str3;
  }
}
