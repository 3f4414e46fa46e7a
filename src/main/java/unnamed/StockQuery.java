/*
 * Browses menus and text pages fetched from URLs and looks up stock quotes by code. A menu reply
 * becomes parallel vectors of codes, labels and URLs shown as rows; choosing a row either opens a
 * code entry form on that row's URL (code D) or fetches the URL on a worker thread, whose reply is
 * shown as a MessageScreen or a new menu screen. The form builds a quote URL from the base URL,
 * the exchange from marketOf and the code. Results are dropped when StockUtils.isNotOwnerThread
 * reports true after a fetch, and text pages appear only while the relevant loading dialog is not
 * cancelled.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import k.StockMain;

public class StockQuery extends ListScreen implements Runnable
{
  private TextBlock[] menuItems = null;
  private DigitInputItem keypad;
  public boolean inputMode;
  public TextInputField codeField;
  public String baseUrl;
  /**
   * urls, labels and codes are parallel: index i holds row i's URL, label and upper-cased code.
   */
  private Vector urls;
  private Vector labels;
  /**
   * Stays -1 unless set by the int constructor; it picks where a shown page goes back to and which
   * source openSource fetches.
   */
  private int mode;
  private Vector codes;
  public String currentUrl;
  private char kind = 'B';
  private int selectedIndex;

  /**
   * Fetches the stock info page into the vectors and builds rows from them; a failed fetch is
   * thrown out of the constructor after its alert.
   */
  public StockQuery()
    throws Exception
  {
    this.selectedIndex = 0;

    this.keypad = null;
    this.inputMode = false;
    this.codeField = null;

    this.currentUrl = null;
    this.baseUrl = null;

    this.mode = -1;

    this.currentUrl = StockUtils.stockInfoUrl;
    fetchPage(StockUtils.stockInfoUrl, true);
    addRows();
  }

  public StockQuery(Vector paramVector1, Vector paramVector2, Vector paramVector3)
  {
    this.selectedIndex = 0;

    this.keypad = null;
    this.inputMode = false;
    this.codeField = null;

    this.currentUrl = null;
    this.baseUrl = null;

    this.mode = -1;

    this.labels = paramVector1;
    this.urls = paramVector2;
    this.codes = paramVector3;

    addRows();
  }

  /**
   * Makes a code entry form whose quote URLs are built on this base URL.
   */
  public StockQuery(String paramString)
  {
    this.selectedIndex = 0;

    this.keypad = null;
    this.inputMode = false;
    this.codeField = null;

    this.currentUrl = null;
    this.baseUrl = null;

    this.mode = -1;

    this.inputMode = true;
    this.currentUrl = paramString;
    this.baseUrl = paramString;
    buildInputForm();
  }

  /**
   * Only records the mode; openSource does the fetching later.
   */
  public StockQuery(int paramInt)
  {
    this.selectedIndex = 0;

    this.keypad = null;
    this.inputMode = false;
    this.codeField = null;

    this.currentUrl = null;
    this.baseUrl = null;

    this.mode = -1;

    this.mode = paramInt;
  }

  private void buildInputForm()
  {
    this.inputMode = true;

    FormItem localItem1 = StockUtils.createImageItem(null, null, "股票代码：");
    localItem1.setLayout(0, 2);
    localItem1.setAlignment(8, 30);
    addItem(localItem1);

    this.keypad = new DigitInputItem();
    this.keypad.setLayout(0, 0);
    this.keypad.setAlignment(8, 200);
    this.keypad.setActive(false);
    addItem(this.keypad);

    this.codeField = new TextInputField(this.keypad, 8);
    this.codeField.setLayout(0, 5);
    this.codeField.setAlignment(8, 70);
    addItem(this.codeField);
  }

  /**
   * Mode 4 loads the message page and mode 3 a help page with _1003 inserted before the extension,
   * such as help.htm to help_1003.htm; other modes do nothing. Both fill the menu vectors rather
   * than opening a screen.
   */
  public void openSource()
    throws Exception
  {
    switch (this.mode) {
    case 4:
      this.currentUrl = StockUtils.messageUrl;
      fetchPage(StockUtils.messageUrl, true);
      return;
    case 3:
      // Insert "_1003" in front of the file extension
      String str1 = StockUtils.helpUrl;
      int i = str1.lastIndexOf('.');
      StringBuffer localStringBuffer3 = new StringBuffer();
      localStringBuffer3 = localStringBuffer3.append("_").append("1003");
      this.currentUrl = (str1.substring(0, i) + localStringBuffer3.toString() + str1.substring(i));

      fetchPage(this.currentUrl, true);
      return;
    default:
      return;
    }
  }

  public TextBlock[] getItems()
  {
    // Rows are built once and cached; with no labels the list is empty.
    if (this.menuItems == null) {
      int j = this.labels == null ? 0 : this.labels.size();
      this.menuItems = new TextBlock[j];
      int[] arrayOfInt = new int[j];
      for (int i = 0; i < j; i++) {
        arrayOfInt[i] = (49 + i);
        // The row index is passed as the block's second argument; ListScreen.keyPressed reads it
        // back as rowIndex to find which row to open.
        this.menuItems[i] = new TextBlock((String)this.labels.elementAt(i), i);
        this.menuItems[i].setAlign(0);
      }
    }
    return this.menuItems;
  }

  public void keyPressed(int paramInt)
  {
    // In input mode -5 submits the code here, since ListScreen's -5 handling casts the focused
    // item to a TextBlock row.
    if ((this.inputMode) && (paramInt == -5)) {
      onOk();
      return;
    }
    super.keyPressed(paramInt);
  }

  public void goBack()
  {
    if (this.previous != null)
      this.display.setCurrent(this.previous);
  }

  public void onItemSelected(int paramInt)
  {
    this.selectedIndex = paramInt;
    if (!this.inputMode) {
      String str = (String)this.codes.elementAt(paramInt);
      str = str.toUpperCase();
      // A D row opens a code entry form using the row's URL as its base, shown unless this
      // screen's loading dialog was cancelled; every other row is fetched on a worker thread.
      if (str.equals("D")) {
        CommandScreen localObject2 = new StockQuery((String)this.urls.elementAt(paramInt));
        localObject2.setPrevious(this);
        localObject2.setDisplay(this.display);
        if ((this.progress == null) || (!this.progress.cancelled))
          this.display.setCurrent(localObject2);
        return;
      }
    }
    // In input mode urls holds only the quote URL built by onOk at index 0, and run then calls
    // showQuote instead of fetchPage.
    this.currentUrl = ((String)this.urls.elementAt(paramInt));
    this.progress = StockUtils.showLoadingDialog(this.display, true);
    new Thread(this).start();
  }

  public void onOk()
  {
    if (this.inputMode) {
      String str = this.codeField.getText();
      // Accepts a pinyin code of upper-case letters or a valid stock code, then builds one URL:
      // with base B, code 600000 gives B/sh/600000/qgdp.htm.
      if ((StockUtils.isAllUpperLetters(str)) || (StockUtils.isValidCode(str))) {
        this.urls = new Vector();
        String localObject = marketOf(str);
        StringBuffer localStringBuffer = new StringBuffer();
        localStringBuffer = localStringBuffer.append(this.baseUrl).append("/").append((String)localObject).append("/").append(str);
        localStringBuffer = localStringBuffer.append("/qgdp.htm");
        this.urls.addElement(localStringBuffer.toString());
        onItemSelected(0);
      } else {
        StockUtils.showAlert(this, "错误", "请输入合法股票代码或拼音简码", null, null);
      }
      return;
    }
    super.onOk();
  }

  // Maps a six-digit stock code to its exchange ("sz" or "sh"); a pinyin code of any length gives "sh"
  public String marketOf(String paramString)
  {
    // The first two characters choose the exchange, except for the single codes listed and
    // prefixes 12 and 20, where the third digit decides: 125001 gives sz and 120001 gives sh.
    String str1 = paramString.substring(0, Math.min(2, paramString.length()));
    if ((str1.equals("07")) || (str1.equals("08")) || (str1.equals("11")) || (str1.equals("13")) || (str1.equals("28")) || (str1.equals("30")) || (str1.equals("37")) || (str1.equals("38")) || (str1.equals("39")))
      return "sz";
    if (str1.equals("00")) {
      if ((paramString.equals("000696")) || (paramString.equals("000896")) || (paramString.equals("009704")) || (paramString.equals("009905")) || (paramString.equals("009908")))
        return "sh";
      return "sz";
    }
    if (str1.equals("10")) {
      if ((paramString.equals("100001")) || (paramString.equals("100009")))
        return "sh";
      return "sz";
    }
    if (str1.equals("12")) {
      String str2 = paramString.substring(2, 3);
      if (str2.equals("5"))
        return "sz";
      return "sh";
    }
    if (str1.equals("18")) {
      if (paramString.equals("181009"))
        return "sh";
      return "sz";
    }
    if (str1.equals("20")) {
      String str2 = paramString.substring(2, 3);
      if (str2.equals("0"))
        return "sz";
      return "sh";
    }
    return "sh";
  }

  /**
   * Fetches a page and dispatches on its first character: A shows the text from index 2, C the
   * text after the first tab from index 2, B or D is parsed as a menu, anything else is shown
   * whole. With paramBoolean true the menu fills this screen's vectors, otherwise a new StockQuery
   * screen shows it.
   */
  private void fetchPage(String paramString, boolean paramBoolean)
    throws Exception
  {
    String str = "";
    try
    {
      byte[] localObject1 = StockUtils.fetchRawBytes(paramString);
      str = StockUtils.decodeUnicodeText(localObject1);

      if (StockUtils.isNotOwnerThread())
        return;
      int start = 0;
      Vector localVector1 = new Vector();
      Vector localVector2 = new Vector();
      Vector localVector3 = new Vector();
      str = str.trim();
      int i = str.indexOf("\r\n", start);

      // Replies starting with B or D are menus of tab-separated lines; anything else is shown as text
      if (str.charAt(0) == 'A') {
        showContent(str.substring(2, str.length()));

        return;
      }
      if (str.charAt(0) == 'C') {
        int j = str.indexOf('\t', 2);
        // progress is set only in onItemSelected; without it showContent checks the menu's dialog.
        if ((this.progress == null) || (!this.progress.cancelled))
          showContent(str.substring(j + 1, str.length()));

        return;
      }
      if ((str.charAt(0) != 'B') && (str.charAt(0) != 'D')) {
        showContent(str.substring(0, str.length()));

        return;
      }
      while (i != -1) {
        // Each CRLF-ended line is code, label and URL split by tabs: D, a tab, Quote, a tab and
        // q.htm give code D, label Quote and URL q.htm; a line with fewer than two tabs throws
        // into the catch.
        String line = str.substring(start, i);
        int k = line.indexOf('\t', 0);
        String code = line.substring(0, k);
        code = code.toUpperCase();
        localVector3.addElement(new String(code));
        int m = line.indexOf('\t', k + 1);
        localVector1.addElement(new String(line.substring(k + 1, m)));
        localVector2.addElement(new String(line.substring(m + 1, line.length())));
        start = i + 2;
        i = str.indexOf("\r\n", start);
      }
      // A last line without CRLF is parsed the same way; if its code is C its URL field is shown
      // as text and no menu is made.
      if (start != str.length()) {
        String line = str.substring(start, str.length());
        int n = line.indexOf('\t', 0);
        String code = line.substring(0, n);
        code = code.toUpperCase();
        localVector3.addElement(new String(code));
        int i1 = line.indexOf('\t', n + 1);
        localVector1.addElement(new String(line.substring(n + 1, i1)));
        localVector2.addElement(new String(line.substring(i1 + 1, line.length())));
        if (code.equals("C")) {
          showContent(line.substring(i1 + 1, line.length()));

          return;
        }
      }

      if (paramBoolean) {
        this.labels = localVector1;
        this.urls = localVector2;
        this.codes = localVector3;
        return;
      }
      CommandScreen localObject2 = new StockQuery(localVector1, localVector2, localVector3);
      localObject2.setPrevious(this);
      localObject2.setDisplay(this.display);

      if (!StockUtils.isNotOwnerThread())
        this.display.setCurrent(localObject2);
    }
    catch (Exception localException)
    {
      // The alert appears only on the owner thread, on the main menu when this screen has no
      // display yet, as during the first constructor; the exception is still rethrown.
      if (!StockUtils.isNotOwnerThread()) {
        String localObject1 = localException.getMessage();
        if (this.display == null)
          StockUtils.showAlert(StockMain.mainMenu, "错误", localObject1, null, AlertType.ERROR);
        else
          StockUtils.showAlert(this, "错误", localObject1, null, AlertType.ERROR);
      }
      throw localException;
    }
  }

  /**
   * keypad is non-null only in input mode, where pointer events are routed to the form items.
   */
  public void pointerPressed(int paramInt1, int paramInt2) {
    if (this.keypad != null)
      dispatchPointer(paramInt1, paramInt2, 0);
    else
      super.pointerPressed(paramInt1, paramInt2);
  }

  /**
   * As in pointerPressed, the keypad is switched from its pressed flag before the release is
   * routed to the items.
   */
  public void pointerReleased(int paramInt1, int paramInt2)
  {
    if (this.keypad != null) {
      setKeypadActive(this.keypad.pressed);
      dispatchPointer(paramInt1, paramInt2, 1);
    } else {
      super.pointerReleased(paramInt1, paramInt2);
    }
  }

  public void run() {
    // The thread is registered with StockUtils.captureThread before fetching; fetchPage has
    // already shown any failure, so its rethrown exception is ignored here.
    StockUtils.captureThread();
    if (this.inputMode)
      showQuote();
    else
      try {
        fetchPage(this.currentUrl, false);
      }
      catch (Exception localException)
      {
      }
  }

  public void setKeypadActive(boolean paramBoolean)
  {
    if (this.keypad.isActive() != paramBoolean)
      this.keypad.setActive(paramBoolean);
  }

  private void showQuote()
  {
    String str = "";
    try {
      byte[] localObject1 = StockUtils.fetchRawBytes(
        (String)this.urls.elementAt(this.selectedIndex));

      str = StockUtils.decodeUnicodeText(localObject1);

      if (StockUtils.isNotOwnerThread()) {
        return;
      }
      // The reply's text up to and including the first tab is dropped, so X, a tab and the quote
      // leave only the quote; with no tab the whole reply is shown.
      int i = str.indexOf('\t');
      if (i != -1) {
        str = str.substring(i + 1, str.length());
      }
      showContent(str);
    } catch (Exception localException) {
      if (StockUtils.isNotOwnerThread())
        return;
      StockUtils.showAlert(this, "错误", 
        localException.getMessage(), null, 
        AlertType.ERROR);
    }
  }

  private void showContent(String paramString) {
    CommandScreen localObject = new MessageScreen(paramString);

    if (this.display == null) {
      this.display = StockMain.display;
    }
    localObject.setDisplay(this.display);
    // Pages from a mode screen go back to the main menu, other pages back to this screen.
    if (this.mode == -1) {
      localObject.setPrevious(this);
    } else {
      localObject.setPrevious(StockMain.mainMenu);
    }

    localObject.removeOkCommand();
    // The page is shown only if this screen's loading dialog, or without one the main menu's, was
    // not cancelled.
    if (this.progress != null)
    {
      if (!this.progress.cancelled)
        this.display.setCurrent(localObject);
    }
    else if (!StockMain.mainMenu.progress.cancelled)
      this.display.setCurrent(localObject);
  }
}
