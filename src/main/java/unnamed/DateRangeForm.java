/*
 * Collects a start date and an end date as eight-character YYYYMMDD text. The two input fields
 * share one on-screen digit keypad and are prefilled with the date seven days ago and today. onOk
 * checks each date and then their order. On a failure it shows a message and refocuses the field
 * at fault; otherwise it opens a trade query screen whose kind depends on the type string given at
 * construction. Pointer events are forwarded through dispatchPointer, and the keypad's active
 * state is synced from its pressed flag on each release.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public class DateRangeForm extends CommandScreen {
    private DigitInputItem keypad;
    private ImageButton startLabel;
    private ImageButton endLabel;
    private ImageButton formatLabel;
    private ImageButton exampleLabel;
    private TextInputField startInput;
    private TextInputField endInput;
    public String startDate;
    public String endDate;
    private String type;

    public DateRangeForm(String type) {
        keypad = null;
        startLabel = null;
        endLabel = null;
        endInput = null;
        startDate = null;
        endDate = null;
        startInput = null;
        formatLabel = null;
        exampleLabel = null;
        this.type = null;
        this.type = type;
        buildForm();
    }

    /**
     * Accepts only an eight-character string whose year, month and day survive a round trip
     * through a Calendar. Fields 1, 2 and 5 are YEAR, MONTH and DATE, and MONTH is zero-based,
     * hence month - 1. Text that parseInt rejects throws and returns false.
     */
    private boolean isValidDate(String d) {
        if (d.length() != 8) {
            return false;
        }
        try {
            int year = Integer.parseInt(d.substring(0, 4));
            int month = Integer.parseInt(d.substring(4, 6));
            int day = Integer.parseInt(d.substring(6, 8));
            Calendar cal = Calendar.getInstance();
            cal.set(1, year);
            cal.set(2, month - 1);
            cal.set(5, day);
            Date date = cal.getTime();
            long ms = date.getTime();
            // Feb 29 outside a Gregorian leap year is rejected outright. For example, 19000229
            // fails because 1900 is divisible by 100 but not by 400.
            if (month == 2 && day == 29 && (year % 4 != 0 || (year % 100 == 0 && year % 400 != 0))) {
                return false;
            }
            // The date passes only if the values read back equal the ones set.
            return year == cal.get(1) && month - 1 == cal.get(2)
                    && day == cal.get(5);
        } catch (Exception e) {
            return false;
        }
    }

    private void buildForm() {
        keypad = new DigitInputItem();
        // 起始日期：
        startLabel = StockUtils.createImageItem(null, null, "\u8D77\u59CB\u65E5\u671F\uFF1A");
        startLabel.setLayout(0, 10);
        startLabel.setAlignment(11, 0x14);
        addItem(startLabel);
        int pad = startLabel.getContentWidth() + 4;
        startInput = new TextInputField(keypad, 8);
        startInput.setLayout(5, 4);
        startInput.setAlignment(9, -4);
        // Defaults: the start date is seven days back and the end date is today.
        startInput.setText(StockUtils.dateStringDaysAgo(7));
        // The limit of 8 matches the exact length isValidDate demands.
        startInput.setMaxLength(8);
        addItem(startInput);
        endLabel = StockUtils.createImageItem(null, null, "\u7ED3\u675F\u65E5\u671F\uFF1A");
        endLabel.setLayout(0, 10);
        endLabel.setAlignment(11, 8);
        addItem(endLabel);
        endInput = new TextInputField(keypad, 8);
        endInput.setLayout(5, 4);
        endInput.setAlignment(9, -4);
        endInput.setText(StockUtils.todayDateString());
        endInput.setMaxLength(8);
        addItem(endInput);
        formatLabel = StockUtils.createImageItem(null, null, "\u683C\u5F0F\uFF1AYYYYMMDD");
        formatLabel.setLayout(0, 10);
        formatLabel.setAlignment(11, 8);
        addItem(formatLabel);
        exampleLabel = StockUtils.createImageItem(null, null, "\u4F8B\u5982\uFF1A20030521");
        exampleLabel.setLayout(0, 10);
        exampleLabel.setAlignment(11, 8);
        addItem(exampleLabel);
        keypad.setLayout(0, 2);
        keypad.setAlignment(8, 200);
        // The shared keypad starts inactive; pointerReleased switches it on or off.
        keypad.setActive(false);
        addItem(keypad);
    }

    public void onOk() {
        startDate = startInput.getText();
        endDate = endInput.getText();
        if (!isValidDate(startDate)) // 请输入合法起始日期。例如20030304。
        {
            StockUtils.showMessageScreen("\u8BF7\u8F93\u5165\u5408\u6CD5\u8D77\u59CB\u65E5\u671F\u3002\u4F8B\u598220030304\u3002",
                    this, display);
            startInput.requestFocus();
        } else if (!isValidDate(endDate)) // 请输入合法结束日期。例如20030304。
        {
            StockUtils.showMessageScreen("\u8BF7\u8F93\u5165\u5408\u6CD5\u7ED3\u675F\u65E5\u671F\u3002\u4F8B\u598220030304\u3002",
                    this, display);
            endInput.requestFocus();
        } else // 您的结束日期小于起始日期。
        if (Integer.parseInt(startDate) > Integer.parseInt(endDate)) {
            StockUtils.showMessageScreen("\u60A8\u7684\u7ED3\u675F\u65E5\u671F\u5C0F\u4E8E\u8D77\u59CB\u65E5\u671F\u3002", this,
                    display);
            startInput.requestFocus();
        } else {
            openList();
        }
    }

    public void pointerPressed(int i, int j) {
        dispatchPointer(i, j, 0);
    }

    public void pointerReleased(int i, int j) {
        // The keypad state must be synced before the release is dispatched.
        setKeypadActive(keypad.pressed);
        dispatchPointer(i, j, 1);
    }

    /**
     * Calls setActive only when the state actually changes.
     */
    public void setKeypadActive(boolean flag) {
        if (keypad.isActive() != flag) {
            keypad.setActive(flag);
        }
    }

    /**
     * "Flow" opens query kind 4 and "Bargain" opens kind 1. The end date is passed through
     * setOrderNo, and any other type string does nothing.
     */
    public void openList() {
        if (type.equals("Flow")) {
            TradeQueryScreen tradeQueryScreen = new TradeQueryScreen(4);
            tradeQueryScreen.setDisplay(display);
            tradeQueryScreen.setPrevious(this);
            tradeQueryScreen.setQueryDate(startDate);
            tradeQueryScreen.setOrderNo(endDate);
            tradeQueryScreen.startQuery(4);
        } else if (type.equals("Bargain")) {
            TradeQueryScreen tradeQueryScreen = new TradeQueryScreen(1);
            tradeQueryScreen.setDisplay(display);
            tradeQueryScreen.setPrevious(this);
            tradeQueryScreen.setQueryDate(startDate);
            tradeQueryScreen.setOrderNo(endDate);
            tradeQueryScreen.startQuery(1);
        }
    }
}
