package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TradeQueryScreen extends BaseScreen implements ResultListener,
        Runnable, CommandListener {
    private String accountPassword;

    private String accountCode;

    private String userName;

    private Command backCommand;

    private String queryDate;

    private ButtonItem backButton;

    private ButtonItem nextButton;

    private ButtonItem prevButton;

    private ButtonItem cancelButton;

    private int currentIndex;

    private int pageNumber;

    private String orderNo;

    private Font font;

    public boolean hasMore;

    private String[] columnNames;

    private TextBlock[] records;

    private int recordCount;

    private byte[] requestBody;

    private byte[] requestPacket;

    private TitleBar pageIndicator;

    private String[] menuTitles;

    public int mode;

    private Vector pages;

    private Vector response;

    private Vector entrustList;

    public LoadingCanvas loadingScreen;
    private Command cancelCommand;

    public TradeQueryScreen(int mode) {
        this.hasMore = false;
        this.loadingScreen = null;
        this.queryDate = null;
        this.orderNo = null;
        this.accountPassword = "0";
        this.userName = StockSession.getInstance().getUserName();
        this.accountCode = StockSession.getInstance().getAccountCode();
        this.pageIndicator = null;
        String[] titles = new String[]{
                "股票查询",
                "成交查询",
                "中签查询",
                "配号查询",
                "资金流水查询",
                "委托查询",
                "委托撤单",
                "余额查询"
        };
        this.menuTitles = titles;
        this.columnNames = null;
        this.records = null;
        this.entrustList = new Vector();
        this.backCommand = new Command("返回", Command.BACK, 1);
        this.cancelCommand = new Command("撤单", Command.OK, 1);
        this.font = Resources.fontNormal16;
        this.pages = new Vector();
        this.nextButton = null;
        this.prevButton = null;
        this.backButton = null;
        this.cancelButton = null;
        this.currentIndex = 0;
        this.pageNumber = 1;

        this.mode = mode;

        this.pageIndicator = new TitleBar(titles[mode]);
        this.pageIndicator.setCountText("1");
        this.pageIndicator.setLayout(0, 0);
        this.pageIndicator.setAlignment(8, 0);
        this.addItem(this.pageIndicator);

        if (mode == 6) {
            Image up = null;
            Image up_clicked = null;
            try {
                up = Image.createImage("/images/button.PNG");
                up_clicked = Image.createImage("/images/buttonPressed.PNG");
            } catch (Exception ex) {
            }

            this.backButton = new ButtonItem(up, up_clicked, "返回");
            this.backButton.setAlignment(8, 205);
            this.backButton.setLayout(0, 0);
            this.backButton.setListener(this);
            this.cancelButton = new ButtonItem(up, up_clicked, "撤单");
            this.cancelButton.setAlignment(8, 205);
            this.cancelButton.setLayout(5, 0);
            this.cancelButton.setListener(this);

            this.addCommand(this.backCommand);
            this.addCommand(this.cancelCommand);

            this.setCommandListener(this);

            this.prevButton = new ButtonItem(up, up, up_clicked, "上一条");
            int w = this.prevButton.getContentWidth();
            this.prevButton.setVisible(false);
            this.prevButton.setAlignment(8, 205);
            this.prevButton.setLayout(0, (this.getWidth() - 2 * w) / 3);
            this.addItem(this.prevButton);
            this.prevButton.setListener(this);

            this.nextButton = new ButtonItem(up, up, up_clicked, "下一条");
            this.nextButton.setAlignment(8, 205);
            this.nextButton.setLayout(5, (this.getWidth() - 2 * w) / 3);
            this.addItem(this.nextButton);
            this.nextButton.setListener(this);
        } else {
            Image up = null;

            Image up_down = null;
            try {
                up = Image.createImage("/images/button.PNG");
                up_down = Image.createImage("/images/buttonPressed.PNG");
            } catch (Exception ex) {
            }

            this.backButton = new ButtonItem(up, up, "返回");
            this.backButton.setAlignment(8, 205);
            this.backButton.setLayout(0, 0);
            this.backButton.setListener(this);

            this.addCommand(this.backCommand);
            this.setCommandListener(this);
            
            this.prevButton = new ButtonItem(up, up, up_down, "上一条");
            int w = this.prevButton.getContentWidth();
            this.prevButton.setVisible(false);
            this.prevButton.setAlignment(8, 205);
            this.prevButton.setLayout(0, (this.getWidth() - 2 * w) / 3);
            this.addItem(this.prevButton);
            this.prevButton.setListener(this);

            this.nextButton = new ButtonItem(up, up, up_down, "下一条");
            this.nextButton.setAlignment(8, 205);
            this.nextButton.setLayout(5, (this.getWidth() - 2 * w) / 3);
            this.addItem(this.nextButton);
            this.nextButton.setListener(this);
        }
    }

    private void showInfo(String title, String val) {
        Alert a = new Alert(title, val, null, AlertType.INFO);
        a.setTimeout(Alert.FOREVER);
        this.display.setCurrent(a, this.previous);
    }

    private void showError(String title, String val) {
        Alert a = new Alert(title, val, null, AlertType.ERROR);
        a.setTimeout(Alert.FOREVER);
        this.display.setCurrent(a, this.previous);
    }

    private Vector buildLines(int offset, Vector items, int mode) {
        String uv = "";

        Vector v = new Vector();
        switch (mode) {
            case 0:
                v.addElement("股票名称:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(5 - offset)));
                v.addElement("代码" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(4 - offset)));
                v.addElement("托管股数:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(6 - offset)) + " 股");
                v.addElement("可用股数:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(7 - offset)) + " 股");
                v.addElement("当前市值:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(10 - offset)) + " 元");
                break;
            case 1:
                int od = Integer.parseInt(StockUtils.decodeUnicodeText((byte[]) items.elementAt(4 - offset)));

                String od_txt = TradeConstants.orderTypeNames[od];
                if (!this.queryDate.equals(this.orderNo)) {
                    uv = StockUtils.decodeUnicodeText((byte[]) items.elementAt(18 - offset));

                    v.addElement("成交日期:" + StockUtils.formatDateSlashed(uv));
                }
                v.addElement("委托合同号:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(9 - offset)));
                v.addElement("委托类型:" + od_txt);
                v.addElement("股票名称:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(6 - offset)));
                v.addElement("成交价:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(12 - offset)) + "元");
                v.addElement("成交数量:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(11 - offset)) + "股");
                break;
            case 2:
                v.addElement("股票代码:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(4 - offset)));

                uv = StockUtils.decodeUnicodeText((byte[]) items.elementAt(6 - offset));

                v.addElement("日期:" + StockUtils.formatDateSlashed(uv));

                uv = "中签号:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(5 - offset));

                Object[] wrapped = StockUtils.wrapText(uv, 0, this.font, 240);
                int[] numArray = (int[]) wrapped[0];
                for (int j = 0; j < numArray.length - 1; j++) {
                    int st = numArray[j];
                    int ed = numArray[(j + 1)];
                    if (uv.charAt(st) == '\n')
                        st++;

                    v.addElement(uv.substring(st, ed));
                }
                break;
            case 3:
                v.addElement("股票代码:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(4 - offset)));
                uv = StockUtils.decodeUnicodeText((byte[]) items.elementAt(8 - offset));

                v.addElement("本次日期:" + StockUtils.formatDateSlashed(uv));

                uv = "起始配号:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(5 - offset));

                wrapped = StockUtils.wrapText(uv, 0, this.font, 240);
                numArray = (int[]) wrapped[0];
                for (int j = 0; j < numArray.length - 1; j++) {
                    int st = numArray[j];
                    int ed = numArray[(j + 1)];
                    if (uv.charAt(st) == '\n')
                        st++;

                    v.addElement(uv.substring(st, ed));
                }

                v.addElement("配号数量:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(6 - offset)));
                break;
            case 4:
                int cf = Integer.parseInt(StockUtils.decodeUnicodeText((byte[]) items.elementAt(3 - offset)));

                String cf_txt = TradeConstants.currencyNames[cf];

                v.addElement("资金类型:" + cf_txt);
                if (!this.queryDate.equals(this.orderNo)) {
                    uv = StockUtils.decodeUnicodeText((byte[]) items.elementAt(9 - offset));
                    v.addElement("发生日期:" + StockUtils.formatDateSlashed(uv));
                }
                v.addElement("摘要:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(11 - offset)));
                v.addElement("发生金额:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(7 - offset)));
                v.addElement("本次余额:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(8 - offset)));
                break;
            case 5:
                int j = Integer.parseInt(StockUtils.decodeUnicodeText((byte[]) items.elementAt(4 - offset)));

                String j_txt = TradeConstants.orderTypeNames[j];

                j = Integer.parseInt(StockUtils.decodeUnicodeText((byte[]) items.elementAt(11 - offset)));

                String st_txt = TradeConstants.orderStatusNames[j];

                v.addElement("委托号:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(10 - offset)));
                v.addElement("委托类型:" + j_txt);
                v.addElement("股票名称:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(6 - offset)));
                v.addElement("委托数量:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(7 - offset)) + "股");
                v.addElement("委托价:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(8 - offset)) + "元");
                v.addElement("委托状态:" + st_txt);
                break;
            case 6:
                j = Integer.parseInt(StockUtils.decodeUnicodeText((byte[]) items.elementAt(4 - offset)));

                j_txt = TradeConstants.orderTypeNames[j];

                j = Integer.parseInt(StockUtils.decodeUnicodeText((byte[]) items.elementAt(11 - offset)));

                st_txt = TradeConstants.orderStatusNames[j];

                v.addElement("委托号:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(10 - offset)));
                v.addElement("委托类型:" + j_txt);
                v.addElement("股票名称:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(6 - offset)));
                v.addElement("委托数量:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(7 - offset)) + "股");
                v.addElement("委托价:" + StockUtils.decodeUnicodeText((byte[]) items.elementAt(8 - offset)) + "元");
                v.addElement("委托状态:" + st_txt);

                // fields needed later to cancel this entrust
                String[] stuff = new String[3];

                stuff[0] = StockUtils.decodeUnicodeText((byte[]) items.elementAt(2 - offset));
                stuff[1] = StockUtils.decodeUnicodeText((byte[]) items.elementAt(3 - offset));
                stuff[2] = StockUtils.decodeUnicodeText((byte[]) items.elementAt(10 - offset));
                this.entrustList.addElement(stuff);
                break;
            case 7:
                j = Integer.parseInt(StockUtils.decodeUnicodeText((byte[]) items.elementAt(2 - offset)));
                v.addElement("资金类型:" + TradeConstants.currencyNames[j]);
                
                // the length of the balance decides the layout of all following lines
                String aux = StockUtils.decodeUnicodeText((byte[]) items.elementAt(7 - offset));
                if (aux.length() < 10) {
                    v.addElement("资金余额:" + aux);
                } else {
                    v.addElement("资金余额:");
                    v.addElement("  " + aux);
                }

                String available = StockUtils.decodeUnicodeText((byte[]) items.elementAt(4 - offset));
                if (aux.length() < 10) {
                    v.addElement("可用余额:" + available);
                } else {
                    v.addElement("可用余额:");
                    v.addElement("  " + available);
                }
                String withdrawable = StockUtils.decodeUnicodeText((byte[]) items.elementAt(5 - offset));
                if (aux.length() < 10) {
                    v.addElement("可取余额:" + withdrawable);
                } else {
                    v.addElement("可取余额:");
                    v.addElement("  " + withdrawable);
                }
                
                String totalAssets = StockUtils.decodeUnicodeText((byte[]) items.elementAt(11 - offset));
                if (aux.length() < 10) {
                    v.addElement("总资产:" + totalAssets);
                } else {
                    v.addElement("总资产:");
                    v.addElement("  " + totalAssets);
                }
                break;
            default:
                break;
        }

        return v;
    }

    private void loadPages(int mode) throws Exception {
        try {
            this.response = StockUtils.fetchWithStatusCheck(this.requestPacket, this.requestBody);

            if (StockUtils.isNotOwnerThread()) {
                return;
            }
            // the first element tells whether more pages are available
            this.hasMore = ((Boolean) this.response.elementAt(0)).booleanValue();
            this.response.removeElementAt(0);

            this.recordCount = this.response.size();

            byte[] rec = null;

            Vector item = null;

            this.getPageNumber();

            int offset = 0;

            for (int i = 0; i < this.recordCount; i++) {
                rec = (byte[]) this.response.elementAt(i);

                item = StockUtils.splitBySeparator(rec, TradeConstants.zeroPair);

                if (item == null) {
                    throw new Exception("记录里缺少字段。");
                }

                offset = i == 0 ? 0 : 2;

                Vector lines = buildLines(offset, item, mode);

                this.pages.addElement(lines);
            }

            if (!StockUtils.isNotOwnerThread()) {
                // a next page's first record is shown once the page is in
                if (this.pageNumber > 1)
                    this.pageIndicator.setCountText(new Integer(++this.currentIndex + 1).toString());
                this.display.setCurrent(this);
            }
        } catch (Exception e) {
            if (StockUtils.isNotOwnerThread())
                return;
            throw e;
        }
    }

    public int getHeight() {
        return 276;
    }

    public void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, getWidth(), getHeight());

        paintItems(g);

        int y = 30;

        int x = 0;

        int pos = currentIndex;

        g.setFont(font);

        int lineHeight = this.font.getHeight() + 4;

        Vector lines = (Vector) this.pages.elementAt(pos);

        g.setColor(0);
        for (int i = 0; i < lines.size(); i++) {
            String text = (String) lines.elementAt(i);

            g.drawString(text, x, y, 20);

            y += lineHeight;
        }
    }

    public void onResult(Object sender, int type) {
        if ((type != ImageButton.clickEvent) || (!(sender instanceof ButtonItem)))
            return;
        if (sender.equals(this.backButton)) {
            goBack();
        }
        if (sender.equals(this.nextButton)) {
            showNextPage();
        }
        if (sender.equals(this.prevButton)) {
            showPreviousPage();
        }
        if ((this.mode == 6) &&
                (sender.equals(this.cancelButton)))
            confirmCancel(this.currentIndex);
    }

    public void run() {
        StockUtils.captureThread();
        switch (this.mode) {
            case 0:
                queryStocks();
                break;
            case 1:
                queryDeals();
                break;
            case 2:
                queryLotteryResults();
                break;
            case 3:
                queryAllotments();
                break;
            case 4:
                queryCashFlow();
                break;
            case 5:
                queryEntrusts();
                break;
            case 6:
                cancelEntrust();
                break;
            case 7:
                runBalanceQuery();
                break;
        }
        if (this.pages.size() == 1) {
            try {
                this.nextButton.setVisible(false);
                this.pageIndicator.setCountText(null);
                this.prevButton.setVisible(false);
            } catch (Throwable localThrowable1) {
            }
        }
    }

    private String buildCancelRequest() {
        String date = StockUtils.todayDateString();

        return this.userName.concat("\0").concat(this.accountPassword).concat("\0").concat(this.accountCode).concat("\0").concat("\0").concat(date).concat("\0").concat("\u0001");
    }

    private String buildHeader() {
        return this.userName.concat("\0").concat(this.accountPassword).concat("\0").concat(this.accountCode).concat("\0").concat("").concat("\0");
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setQueryDate(String date) {
        this.queryDate = date;
    }

    public void queryStocks() {
        this.requestBody = new StringBuffer().append(buildHeader()).append("\u0001").toString().getBytes();

        StockPacket packet = new StockPacket();
        packet.setCode(StockSession.getInstance().getBrokerCode());
        packet.setFlags("03");
        packet.setSequence(getPageNumber());
        packet.setTimestamp(this.requestBody.length);

        this.requestPacket = packet.toBytes();
        try {
            loadPages(0);
        } catch (Exception ex) {
            showError("股票查询", ex.getMessage());
        }
    }

    public void queryDeals() {
        this.requestBody = new StringBuffer().append(buildHeader()).append(this.queryDate).append("\0").toString().concat(this.orderNo).concat("\0").concat("\u0001").getBytes();
        StockPacket packet = new StockPacket();
        packet.setCode(StockSession.getInstance().getBrokerCode());
        packet.setFlags("06");
        packet.setSequence(getPageNumber());
        packet.setTimestamp(this.requestBody.length);

        this.requestPacket = packet.toBytes();
        try {
            loadPages(1);
        } catch (Exception ex) {
            showError("成交查询", ex.getMessage());
        }
    }

    public void queryAllotments() {
        this.requestBody = buildHeader().concat("\u0001").getBytes();
        StockPacket packet = new StockPacket();
        packet.setCode(StockSession.getInstance().getBrokerCode());
        packet.setFlags("09");
        packet.setSequence(getPageNumber());
        packet.setTimestamp(this.requestBody.length);

        this.requestPacket = packet.toBytes();
        try {
            loadPages(3);
        } catch (Exception ex) {
            showError("配号查询", ex.getMessage());
        }
    }

    public void queryCashFlow() {
        this.requestBody = this.userName.concat("\0").concat(this.accountPassword).concat("\0").concat(
                this.accountCode).concat("\0").concat(this.queryDate).concat("\0").concat(this.orderNo).concat("\0").concat("\u0001").getBytes();
        StockPacket packet = new StockPacket();
        packet.setCode(StockSession.getInstance().getBrokerCode());
        packet.setFlags("11");
        packet.setSequence(getPageNumber());
        packet.setTimestamp(this.requestBody.length);

        this.requestPacket = packet.toBytes();
        try {
            loadPages(4);
        } catch (Exception ex) {
            showError("资金流水", ex.getMessage());
        }
    }

    public void queryLotteryResults() {
        this.requestBody = buildHeader().concat("\u0001").getBytes();
        StockPacket packet = new StockPacket();
        packet.setCode(StockSession.getInstance().getBrokerCode());
        packet.setFlags("10");
        packet.setSequence(getPageNumber());
        packet.setTimestamp(this.requestBody.length);

        this.requestPacket = packet.toBytes();
        try {
            loadPages(2);
        } catch (Exception ex) {
            showError("中签查询", ex.getMessage());
        }
    }

    public void queryEntrusts() {
        this.requestBody = buildCancelRequest().getBytes();

        StockPacket packet = new StockPacket();
        packet.setCode(StockSession.getInstance().getBrokerCode());
        packet.setFlags("05");
        packet.setSequence(getPageNumber());
        packet.setTimestamp(this.requestBody.length);

        this.requestPacket = packet.toBytes();
        try {
            loadPages(5);
        } catch (Exception ex) {
            showError("委托查询", ex.getMessage());
        }
    }

    public void cancelEntrust() {
        this.requestBody = buildCancelRequest().getBytes();

        StockPacket packet = new StockPacket();
        packet.setCode(StockSession.getInstance().getBrokerCode());
        packet.setFlags("21");
        packet.setSequence(getPageNumber());
        packet.setTimestamp(this.requestBody.length);

        this.requestPacket = packet.toBytes();
        try {
            loadPages(6);
        } catch (Exception ex) {
            showError("委托撤单", ex.getMessage());
        }
    }

    private void showNextPage() {
        if (this.currentIndex < this.pages.size() - 1) {
            this.pageIndicator.setCountText(new Integer(++this.currentIndex + 1).toString());

            repaint();
        } else if (this.hasMore) {
            // the page of a fetch whose loading dialog was cancelled is asked for again
            if (!this.loadingScreen.cancelled)
                this.pageNumber += 1;
            startQuery(this.mode);

            repaint();
        }
        if (!this.prevButton.isVisible()) {
            this.prevButton.setVisible(true);
        }
        if ((this.currentIndex == this.pages.size() - 1) && (!this.hasMore))
            this.nextButton.setVisible(false);
    }

    private void showPreviousPage() {
        if (this.currentIndex > 0) {
            this.pageIndicator.setCountText(new Integer(--this.currentIndex + 1).toString());

            repaint();
        }
        if (!this.nextButton.isVisible()) {
            this.nextButton.setVisible(true);
        }
        if (this.currentIndex == 0)
            this.prevButton.setVisible(false);
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public void startQuery(int mode) {
        this.mode = mode;

        this.loadingScreen = StockUtils.showLoadingDialog(this.display, true);
        new Thread(this).start();
    }

    public void cancelOrder(final int startIndex) {
        // the entrust shown on the current page is cancelled
        final int current = this.currentIndex;
        String[] messages = new String[1];

        messages[0] = "请稍候...";
        LoadingCanvas loadingScreen = new LoadingCanvas(messages, false);
        this.display.setCurrent(loadingScreen);

        new Thread() {
            private int index = current;

            public void run() {
                String[] entrust = (String[]) entrustList.elementAt(this.index);

                String buffer = new StringBuffer().append(entrust[0]).append("\000").toString();

                buffer = buffer.concat(entrust[1]).concat("\0").concat(accountCode).concat("\0").concat(entrust[2]).concat("\0").concat("\u0001");
                requestBody = buffer.getBytes();
                StockPacket packet = new StockPacket();
                packet.setCode(StockSession.getInstance().getBrokerCode());
                packet.setFlags("02");
                packet.setSequence(1);
                packet.setTimestamp(requestBody.length);
                requestPacket = packet.toBytes();
                try {
                    Vector res = StockUtils.fetchResultRecords(requestPacket, requestBody);

                    if ((res == null) || (res.size() < 2)) {
                        throw new Exception("没有返回代码。");
                    }
                    String code = StockUtils.decodeUnicodeText((byte[]) res.elementAt(0));
                    String msg = StockUtils.decodeUnicodeText((byte[]) res.elementAt(1));

                    showInfo("委托撤单", new StringBuffer().append("撤单").append(msg).toString());
                } catch (ClassNotFoundException e) {
                    showError("委托撤单", e.getMessage());
                } catch (Exception e) {
                    ErrorNoticeScreen ens = new ErrorNoticeScreen(
                            display,
                            previous, 1);

                    display.setCurrent(ens);
                }
            }
        }.start();
    }

    private void runBalanceQuery() {
        try {
            loadBalance();
            if (!this.loadingScreen.cancelled)
                this.display.setCurrent(this);
        } catch (Exception e) {
            if (!this.loadingScreen.cancelled)
                showError("错误", "查询失败");
        }
    }

    private void loadBalance() throws Exception {
        String header = "";

        header = this.userName.concat("\0").concat(this.accountPassword).concat("\0").concat(this.accountCode).concat("\0").concat("\u0001");
        byte[] mode = header.getBytes();
        StockPacket packet = new StockPacket();
        packet.setCode(StockSession.getInstance().getBrokerCode());
        packet.setFlags("20");
        packet.setSequence(1);
        packet.setTimestamp(mode.length);
        Vector response = StockUtils.fetchWithStatusCheck(packet.toBytes(), mode);

        Vector item = null;

        response.removeElementAt(0);

        int recordCount = response.size();

        int offset = 0;
        for (int i = 0; i < recordCount; i++) {
            item = StockUtils.splitBySeparator((byte[]) response.elementAt(i), TradeConstants.zeroPair);

            if (item == null) {
                throw new Exception("记录里缺少字段。");
            }
            offset = i == 0 ? 0 : 2;
            Vector lines = buildLines(offset, item, 7);
            this.pages.addElement(lines);
        }
    }

    public void confirmCancel(int index) {
        CommandScreen ms = null;

        switch (this.mode) {
            case 6:
                ms = new MessageScreen("是否确认撤消此委托?");

                ms.setDisplay(this.display);

                ms.setPrevious(this);
                this.display.setCurrent(ms);
                break;
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == this.backCommand) {
            goBack();
        } else if (c == this.cancelCommand) {
            confirmCancel(this.currentIndex);
        } else {
            String label = c.getLabel();

            if (label.equals("返回"))
                goBack();
        }
    }
}
