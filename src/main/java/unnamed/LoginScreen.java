package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * Trading login form shown by StockSession.show while not logged in: account type (picked from an
 * OptionScreen), account number and password. OK logs in on a worker thread behind a loading
 * dialog and then shows the next screen; Back returns to the previous screen.
 */
public class LoginScreen extends CommandScreen implements ResultListener {
    private DigitInputItem keypad = null;
    private ButtonItem typeButton = null;
    private TextInputField numberField = null;
    private TextInputField passwordField = null;
    /** Index into TradeConstants.accountTypes, sent to the server as a decimal string. */
    private int accountType = 0;
    /** Shown after a successful login. */
    private Displayable next = null;

    public LoginScreen() {
        buildForm();
    }

    private void buildForm() {
        // Created first, because the fields take it in their constructors and register with it
        // when touched.
        keypad = new DigitInputItem();

        // 账户类型：  账号：  密码：
        ImageButton typeLabel = StockUtils.createImageItem(null, null, "\u8D26\u6237\u7C7B\u578B\uFF1A");
        ImageButton numberLabel = StockUtils.createImageItem(null, null, "\u8D26\u53F7\uFF1A");
        ImageButton passwordLabel = StockUtils.createImageItem(null, null, "\u5BC6\u7801\uFF1A");
        // The inputs start in one column right of the widest label.
        int fieldX = 10 + typeLabel.getContentWidth() + 4;

        typeLabel.setLayout(0, 10);
        typeLabel.setAlignment(8, 12);
        addItem(typeLabel);

        // The button shows the current type's name; selectAccountType keeps its text and
        // accountType in step.
        typeButton = StockUtils.createChoiceButton(TradeConstants.accountTypes[accountType]);
        typeButton.setLayout(0, fieldX);
        typeButton.setAlignment(8, 12);
        typeButton.setListener(this);
        addItem(typeButton);

        numberLabel.setLayout(0, 10);
        numberLabel.setAlignment(8, 44);
        addItem(numberLabel);

        numberField = new TextInputField(keypad, 12);
        numberField.setLayout(0, fieldX);
        // Each field sits 2 pixels above its label, for example a label at 44 and a field at 42.
        numberField.setAlignment(8, 42);
        numberField.setMaxLength(20);
        addItem(numberField);

        passwordLabel.setLayout(0, 10);
        passwordLabel.setAlignment(8, 76);
        addItem(passwordLabel);

        passwordField = new TextInputField(keypad, 12);
        passwordField.setLayout(0, fieldX);
        passwordField.setAlignment(8, 74);
        passwordField.setMaxLength(16);
        passwordField.setMaskChar('*');
        addItem(passwordField);

        keypad.setLayout(0, 2);
        // At y 200 the two key rows end at 272.
        keypad.setAlignment(8, 200);
        // Hidden until a field or key is touched; pointerReleased shows or hides it.
        keypad.setActive(false);
        addItem(keypad);
    }

    /**
     * The screen made current after a successful login.
     */
    public void setNextDisplayable(Displayable d) {
        // Must be set before OK, since a successful login shows whatever is held here.
        next = d;
    }

    /**
     * Called by the OptionScreen with the index of the chosen account type.
     */
    public void selectAccountType(int index) {
        // index must lie within TradeConstants.accountTypes.
        accountType = index;
        typeButton.setText(TradeConstants.accountTypes[index]);
    }

    public void onResult(Object source, int code) {
        // Only clicks on the type button open the chooser.
        if (code == ImageButton.clickEvent && source == typeButton) {
            OptionScreen options = new OptionScreen(TradeConstants.accountTypes, this);
            options.setDisplay(display);
            options.setPrevious(this);
            display.setCurrent(options);
        }
    }

    public void onOk() {
        // Read on the UI thread before the worker starts.
        final String number = numberField.getText();
        final String password = passwordField.getText();
        progress = StockUtils.showLoadingDialog(display, true);
        new Thread() {
            public void run() {
                login(number, password);
            }
        }.start();
    }

    /**
     * Runs on the worker thread. The broker code from the settings goes in every trade packet.
     */
    private void login(String number, String password) {
        StockUtils.captureThread();
        StockSession session = StockSession.getInstance();
        // The type is sent as its decimal index, for example "0" for the first entry.
        boolean ok = session.login(number, String.valueOf(accountType), password, AppConfig.instance.account);
        // Cancelling the loading dialog releases the thread, and the result is then dropped.
        if (StockUtils.isNotOwnerThread()) {
            return;
        }
        if (ok) {
            display.setCurrent(next);
        } else {
            // A failed login clears only the password; the account number stays.
            passwordField.setText("");
            StockUtils.showMessageScreen(session.getErrorMessage(), this, display);
        }
    }

    public void pointerPressed(int x, int y) {
        dispatchPointer(x, y, 0);
    }

    public void pointerReleased(int x, int y) {
        // The keypad state must be synced before the release is dispatched.
        setKeypadActive(keypad.pressed);
        dispatchPointer(x, y, 1);
    }

    private void setKeypadActive(boolean flag) {
        // setActive is called only when the state actually changes.
        if (keypad.isActive() != flag) {
            keypad.setActive(flag);
        }
    }
}
