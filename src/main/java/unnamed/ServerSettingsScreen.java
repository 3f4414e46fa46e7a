package unnamed;

/**
 * "6. 系统设置": edits AppConfig.instance, namely the 6-character broker code that trading needs and
 * whether HTTP goes through the gateway proxy at host:port. OK saves them; Back leaves them unchanged.
 */
public class ServerSettingsScreen extends CommandScreen implements ResultListener {
    /** Option texts, indexed as reported by the OptionScreen: 不使用代理, 使用代理. */
    private static final String[] proxyOptions = {
        "\u4E0D\u4F7F\u7528\u4EE3\u7406", "\u4F7F\u7528\u4EE3\u7406"
    };

    private DigitInputItem keypad = null;
    private TextInputField codeField = null;
    private ButtonItem proxyButton = null;
    private TextInputField hostField = null;
    private TextInputField portField = null;
    private boolean useProxy = false;

    public ServerSettingsScreen() {
        // The proxy flag is kept in AppConfig.instance.rememberLogin, and onOk writes it back
        // there.
        useProxy = AppConfig.instance.rememberLogin;
        buildForm();
    }

    private void buildForm() {
        // One keypad serves all three inputs.
        keypad = new DigitInputItem();
        // The host needs the dot as well.
        keypad.charset = "1234567890.";

        // 券商代码：  代理设置：  代理地址：  代理端口：
        ImageButton codeLabel = StockUtils.createImageItem(null, null, "\u5238\u5546\u4EE3\u7801\uFF1A");
        ImageButton proxyLabel = StockUtils.createImageItem(null, null, "\u4EE3\u7406\u8BBE\u7F6E\uFF1A");
        ImageButton hostLabel = StockUtils.createImageItem(null, null, "\u4EE3\u7406\u5730\u5740\uFF1A");
        ImageButton portLabel = StockUtils.createImageItem(null, null, "\u4EE3\u7406\u7AEF\u53E3\uFF1A");
        // The inputs start in one column right of the widest label.
        int fieldX = 10 + codeLabel.getContentWidth() + 4;

        codeLabel.setLayout(0, 10);
        // Labels sit 2 pixels below their inputs (12 against 10, 76 against 74, 108 against 106),
        // while the proxy label shares the button's 44; keep these offsets when moving a row.
        codeLabel.setAlignment(8, 12);
        addItem(codeLabel);

        // 6 matches the 6-character broker code; the host gets 12 and the port 5, enough for
        // 65535.
        codeField = new TextInputField(keypad, 6);
        codeField.setLayout(0, fieldX);
        codeField.setAlignment(8, 10);
        codeField.setText(AppConfig.instance.account);
        addItem(codeField);

        proxyLabel.setLayout(0, 10);
        proxyLabel.setAlignment(8, 44);
        addItem(proxyLabel);

        // Shows the saved choice; index 1 means the proxy is on.
        proxyButton = StockUtils.createChoiceButton(proxyOptions[useProxy ? 1 : 0]);
        proxyButton.setLayout(0, fieldX);
        proxyButton.setAlignment(8, 44);
        // Clicks on the button come back through onResult.
        proxyButton.setListener(this);
        addItem(proxyButton);

        hostLabel.setLayout(0, 10);
        hostLabel.setAlignment(8, 76);
        addItem(hostLabel);

        hostField = new TextInputField(keypad, 12);
        hostField.setLayout(0, fieldX);
        hostField.setAlignment(8, 74);
        hostField.setText(AppConfig.instance.serverHost);
        addItem(hostField);

        portLabel.setLayout(0, 10);
        portLabel.setAlignment(8, 108);
        addItem(portLabel);

        portField = new TextInputField(keypad, 5);
        portField.setLayout(0, fieldX);
        portField.setAlignment(8, 106);
        portField.setText(AppConfig.instance.serverPort);
        addItem(portField);

        keypad.setLayout(0, 2);
        keypad.setAlignment(8, 200);
        // Starts inactive; pointerReleased turns it on or off to follow keypad.pressed.
        keypad.setActive(false);
        addItem(keypad);
    }

    /**
     * Called by the OptionScreen: 0 turns the proxy off, 1 turns it on. Saved only by OK.
     */
    public void onChoice(int index) {
        useProxy = index == 1;
        proxyButton.setText(proxyOptions[index]);
    }

    public void onResult(Object source, int code) {
        if (code == ImageButton.clickEvent && source == proxyButton) {
            // The option screen reports through onChoice and returns here.
            OptionScreen options = new OptionScreen(proxyOptions, this);
            options.setDisplay(display);
            options.setPrevious(this);
            display.setCurrent(options);
        }
    }

    public void onOk() {
        // All four values are set before the single save, which stores them together; the texts
        // are stored as typed.
        AppConfig.instance.account = codeField.getText();
        AppConfig.instance.rememberLogin = useProxy;
        AppConfig.instance.serverHost = hostField.getText();
        AppConfig.instance.serverPort = portField.getText();
        AppConfig.instance.save();
        goBack();
    }

    public void pointerPressed(int x, int y) {
        dispatchPointer(x, y, 0);
    }

    public void pointerReleased(int x, int y) {
        // The keypad state must be synced before the release is dispatched.
        setKeypadActive(keypad.pressed);
        dispatchPointer(x, y, 1);
    }

    /**
     * Calls setActive only when the state actually changes.
     */
    private void setKeypadActive(boolean flag) {
        if (keypad.isActive() != flag) {
            keypad.setActive(flag);
        }
    }
}
