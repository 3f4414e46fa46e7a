package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public class QueryMenuScreen extends ListScreen {
    public int mode;
    public String[] titles;
    public int[] codes;
    private static String[] tradeTitles;
    private static int[] tradeCodes;
    private static String[] flowTitles;
    private static int[] flowCodes;
    private static String[] configTitles;
    private static int[] configCodes;
    private static String[] revokeTitles;
    private static int[] revokeCodes;
    public TextBlock[] menuItems = null;

    static {
        tradeTitles = new String[]{
                "\u5f53\u65e5\u6210\u4ea4\u67e5\u8be2",
                "\u5386\u53f2\u6210\u4ea4\u67e5\u8be2"
        };
        tradeCodes = new int[]{49, 50};

        flowTitles = new String[]{
                "\u5f53\u65e5\u6d41\u6c34\u67e5\u8be2",
                "\u5386\u53f2\u6d41\u6c34\u67e5\u8be2"
        };
        flowCodes = new int[]{49, 50};

        configTitles = new String[]{
                "\u914d\u53f7\u67e5\u8be2",
                "\u4e2d\u7b7e\u67e5\u8be2"
        };
        configCodes = new int[]{49, 50};

        revokeTitles = new String[]{
                "\u9009\u62e9\u64a4\u6d88\u59d4\u6258\u5355",
                "\u64a4\u6d88\u5168\u90e8\u59d4\u6258\u5355"
        };
        revokeCodes = new int[]{49, 50};
    }

    public QueryMenuScreen(int mode) {
        this.mode = mode;
        switch (mode) {
            case 0:
                titles = tradeTitles;
                codes = tradeCodes;
                break;
            case 1:
                titles = flowTitles;
                codes = flowCodes;
                break;
            case 2:
                titles = configTitles;
                codes = configCodes;
                break;
            case 3:
                titles = revokeTitles;
                codes = revokeCodes;
                break;
        }
        addRows();
    }

    public TextBlock[] getItems() {
        if (menuItems == null) {
            int count = titles.length;
            menuItems = new TextBlock[count];
            for (int i = 0; i < count; i++) {
                menuItems[i] = new TextBlock(titles[i], i);
            }
        }
        return menuItems;
    }

    public void onItemSelected(int index) {
        if (mode == 0) {
            switch (index) {
                case 0: openTodayTrades(); break;
                case 1: openBargainInfo(); break;
            }
        } else if (mode == 1) {
            switch (index) {
                case 0: openHistoryTrades(); break;
                case 1: openFlowInfo(); break;
            }
        } else if (mode == 2) {
            switch (index) {
                case 0: openNumberQuery(); break;
                case 1: openLotteryQuery(); break;
            }
        } else if (mode == 3) {
            switch (index) {
                case 0: openRevokeQuery(); break;
                case 1:
                    MessageScreen confirm = new MessageScreen("是否确认撤消当日全部委托?");
                    confirm.setDisplay(display);
                    confirm.setPrevious(this);
                    display.setCurrent(confirm);
                    break;
            }
        }
    }

    public void openBargainInfo() {
        DateRangeForm form = new DateRangeForm("Bargain");
        form.setDisplay(display);
        form.setPrevious(this);
        display.setCurrent(form);
    }

    public void openTodayTrades() {
        TradeQueryScreen screen = new TradeQueryScreen(1);
        screen.setDisplay(display);
        screen.setPrevious(this);
        screen.setQueryDate(StockUtils.todayDateString());
        screen.setOrderNo(StockUtils.todayDateString());
        screen.startQuery(1);
    }

    public void openNumberQuery() {
        TradeQueryScreen screen = new TradeQueryScreen(3);
        screen.setDisplay(display);
        screen.setPrevious(this);
        screen.startQuery(3);
    }

    public void openHistoryTrades() {
        TradeQueryScreen screen = new TradeQueryScreen(4);
        screen.setDisplay(display);
        screen.setPrevious(this);
        screen.setQueryDate(StockUtils.todayDateString());
        screen.setOrderNo(StockUtils.todayDateString());
        screen.startQuery(4);
    }

    public void openFlowInfo() {
        DateRangeForm form = new DateRangeForm("Flow");
        form.setDisplay(display);
        form.setPrevious(this);
        display.setCurrent(form);
    }

    public void openLotteryQuery() {
        TradeQueryScreen screen = new TradeQueryScreen(2);
        screen.setDisplay(display);
        screen.setPrevious(this);
        screen.startQuery(2);
    }

    public void openRevokeQuery() {
        TradeQueryScreen screen = new TradeQueryScreen(6);
        screen.setDisplay(display);
        screen.setPrevious(this);
        screen.startQuery(6);
    }

    public void revokeAllOrders() {
        StockUtils.showLoadingDialog(display, false);
        new Thread() {
            public void run() {
                String result = null;
                String revokeType = "0";
                String userName = StockSession.getInstance().getUserName();
                int serial = 1;
                String accountCode = StockSession.getInstance().getAccountCode();
                String orderInfo = "";

                byte[] payload = userName.concat("\u0000")
                        .concat(revokeType).concat("\u0000")
                        .concat(accountCode).concat("\u0000")
                        .concat("\u0001").getBytes();

                StockPacket pkt = new StockPacket();
                pkt.setCode(StockSession.getInstance().getBrokerCode());
                pkt.setFlags("19");
                pkt.setSequence(serial);
                pkt.setTimestamp(payload.length);
                byte[] data = pkt.toBytes();

                boolean error = false;
                try {
                    result = StockUtils.decodeUnicodeText((byte[]) StockUtils.fetchResultRecords(data, payload).elementAt(1));
                } catch (ClassNotFoundException e) {
                    result = e.getMessage();
                } catch (Exception e) {
                    error = true;
                    ErrorNoticeScreen errScreen = new ErrorNoticeScreen(display, previous, 1);
                    display.setCurrent(errScreen);
                }

                if (!error) {
                    Alert alert = new Alert("\u59d4\u6258\u64a4\u5355", result, null, AlertType.INFO);
                    alert.setTimeout(Alert.FOREVER);
                    display.setCurrent(alert, previous);
                }
            }
        }.start();
    }
}
