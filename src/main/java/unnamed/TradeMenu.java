/*
 * Top-level trading menu of ten numbered entries. Choosing one from the list or by shortcut key
 * builds the matching screen, links it to the same Display with this menu as its previous screen,
 * and shows it. The static instance points at the most recently constructed menu. Going back opens
 * a logout screen instead of leaving directly.
 */
package unnamed;

public class TradeMenu extends ListScreen {

    private static TradeMenu instance = null;
    /**
     * The shortcut characters line up with menuLabels by index, so entry 9 uses '0'; both arrays
     * must keep the same length and order.
     */
    private static int[] keyCodes = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
    private static String[] menuLabels = {
        "1. 买入股票", "2. 卖出股票", "3. 委托撤单", "4. 委托查询",
        "5. 成交查询", "6. 股票查询", "7. 资金查询", "8. 资金流水",
        "9. 配号中签", "0. 密码修改"
    };
    private TextBlock[] menuItems = null;

    public TradeMenu() {
        instance = this;
        addRows();
    }

    public static TradeMenu getInstance() {
        return instance;
    }

    public TextBlock[] getItems() {
        // Built once on first use; later calls return the same blocks.
        if (menuItems == null) {
            int count = menuLabels.length;
            menuItems = new TextBlock[count];
            for (int i = 0; i < count; i++) {
                menuItems[i] = new TextBlock(menuLabels[i], i);
                menuItems[i].shortcutKey = keyCodes[i];
            }
        }
        return menuItems;
    }

    public void goBack() {
        // The logout screen is given this menu as its previous screen and the menu's own previous
        // screen as its return target. With no previous screen, the key does nothing.
        if (previous != null) {
            LogoutScreen screen = new LogoutScreen();
            screen.setDisplay(display);
            screen.setPrevious(this);
            screen.setReturnScreen(previous);
            display.setCurrent(screen);
        }
    }

    public void onItemSelected(int index) {
        // Each index calls one open method; indexes outside 0 to 9 are ignored.
        if (index == 0) {
            openBuy();
        } else if (index == 1) {
            openSell();
        } else if (index == 2) {
            openCancelOrder();
        } else if (index == 3) {
            openEntrustQuery();
        } else if (index == 4) {
            openTradeQuery();
        } else if (index == 5) {
            openStockQuery();
        } else if (index == 6) {
            openFundQuery();
        } else if (index == 7) {
            openFundFlow();
        } else if (index == 8) {
            openLotteryResult();
        } else if (index == 9) {
            openPasswordChange();
        }
    }

    public void openBuy() {
        // OrderScreen takes 0 here and 1 in openSell, and the screen is shown at once.
        OrderScreen screen = new OrderScreen(0);
        screen.setDisplay(display);
        screen.setPrevious(this);
        display.setCurrent(screen);
    }

    public void openTradeQuery() {
        QueryMenuScreen screen = new QueryMenuScreen(0);
        screen.setDisplay(display);
        screen.setPrevious(this);
        display.setCurrent(screen);
    }

    public void openFundFlow() {
        QueryMenuScreen screen = new QueryMenuScreen(1);
        screen.setDisplay(display);
        screen.setPrevious(this);
        display.setCurrent(screen);
    }

    public void openFundQuery() {
        // Screens built with TradeQueryScreen are not made current here, unlike the other entries.
        // startQuery gets the same code the screen was built with: 7 here, and 0 and 5 in the
        // other two entries.
        TradeQueryScreen screen = new TradeQueryScreen(7);
        screen.setDisplay(display);
        screen.setPrevious(this);
        screen.startQuery(7);
    }

    public void openLotteryResult() {
        QueryMenuScreen screen = new QueryMenuScreen(2);
        screen.setDisplay(display);
        screen.setPrevious(this);
        display.setCurrent(screen);
    }

    public void openPasswordChange() {
        ChangePasswordScreen screen = new ChangePasswordScreen();
        screen.setDisplay(display);
        screen.setPrevious(this);
        display.setCurrent(screen);
    }

    public void openStockQuery() {
        TradeQueryScreen screen = new TradeQueryScreen(0);
        screen.setDisplay(display);
        screen.setPrevious(this);
        screen.startQuery(0);
    }

    public void openEntrustQuery() {
        TradeQueryScreen screen = new TradeQueryScreen(5);
        screen.setDisplay(display);
        screen.setPrevious(this);
        screen.startQuery(5);
    }

    public void openSell() {
        OrderScreen screen = new OrderScreen(1);
        screen.setDisplay(display);
        screen.setPrevious(this);
        display.setCurrent(screen);
    }

    public void openCancelOrder() {
        // QueryMenuScreen is built with 3 here, against 0, 1 and 2 in the other three entries that
        // use it.
        QueryMenuScreen screen = new QueryMenuScreen(3);
        screen.setDisplay(display);
        screen.setPrevious(this);
        display.setCurrent(screen);
    }
}
