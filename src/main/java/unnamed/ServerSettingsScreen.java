package unnamed;

import javax.microedition.lcdui.Image;

/**
 * "6. 系统设置": edits AppConfig.instance, namely the 6-character broker code that trading needs and
 * whether HTTP goes through the gateway proxy at host:port. OK saves and confirms; Back leaves the
 * settings unchanged.
 */
public class ServerSettingsScreen extends BaseScreen2 implements ResultListener {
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
    /** Keypad characters for the other fields, and for the host, which also needs the dot. */
    private String digitChars = null;
    private String hostChars = null;

    public ServerSettingsScreen() {
        useProxy = AppConfig.instance.rememberLogin;
        buildForm();
    }

    private void buildForm() {
        keypad = new DigitInputItem();
        digitChars = keypad.charset;
        if (digitChars == null) {
            digitChars = "0123456789";
        }
        hostChars = digitChars.indexOf('.') < 0 ? digitChars + "." : digitChars;

        // 券商代码：  代理设置：  代理地址：  代理端口：
        ImageButton codeLabel = StockUtils.createImageItem(null, null, "\u5238\u5546\u4EE3\u7801\uFF1A");
        ImageButton proxyLabel = StockUtils.createImageItem(null, null, "\u4EE3\u7406\u8BBE\u7F6E\uFF1A");
        ImageButton hostLabel = StockUtils.createImageItem(null, null, "\u4EE3\u7406\u5730\u5740\uFF1A");
        ImageButton portLabel = StockUtils.createImageItem(null, null, "\u4EE3\u7406\u7AEF\u53E3\uFF1A");
        // The inputs start in one column right of the widest label.
        int fieldX = 10 + codeLabel.getContentWidth() + 4;

        codeLabel.setLayout(0, 10);
        codeLabel.setAlignment(8, 12);
        addItem(codeLabel);

        codeField = new TextInputField(keypad, 6);
        codeField.setLayout(0, fieldX);
        codeField.setAlignment(8, 10);
        codeField.setMaxLength(6);
        codeField.setText(AppConfig.instance.account);
        addItem(codeField);

        proxyLabel.setLayout(0, 10);
        proxyLabel.setAlignment(8, 44);
        addItem(proxyLabel);

        Image downImage = null;
        try {
            downImage = Image.createImage("/images/downbtn.png");
        } catch (Exception e) {
        }
        // The shown proxy choice is itself the button that opens the choice list, with the
        // drop-down arrow to its right; it is drawn in the label font.
        proxyButton = new ButtonItem(downImage, downImage, proxyOptions[useProxy ? 1 : 0]);
        proxyButton.font2 = Resources.fontNormal16;
        proxyButton.setFont(Resources.fontNormal16);
        proxyButton.layoutMode = 256;
        proxyButton.setLayout(0, fieldX);
        proxyButton.setAlignment(8, 44);
        proxyButton.setListener(this);
        addItem(proxyButton);

        hostLabel.setLayout(0, 10);
        hostLabel.setAlignment(8, 76);
        addItem(hostLabel);

        hostField = new TextInputField(keypad, 12);
        hostField.setLayout(0, fieldX);
        hostField.setAlignment(8, 74);
        hostField.setMaxLength(64);
        hostField.setText(AppConfig.instance.serverHost);
        addItem(hostField);

        portLabel.setLayout(0, 10);
        portLabel.setAlignment(8, 108);
        addItem(portLabel);

        portField = new TextInputField(keypad, 5);
        portField.setLayout(0, fieldX);
        portField.setAlignment(8, 106);
        portField.setMaxLength(5);
        portField.setText(AppConfig.instance.serverPort);
        addItem(portField);

        keypad.setLayout(0, 2);
        keypad.setAlignment(8, 200);
        keypad.setActive(false);
        addItem(keypad);
    }

    /**
     * Called by the OptionScreen: 0 turns the proxy off, 1 turns it on. Saved only by OK.
     */
    public void onChoice(int index) {
        if (index < 0 || index >= proxyOptions.length) {
            return;
        }
        useProxy = index == 1;
        proxyButton.setText(proxyOptions[index]);
    }

    public void onResult(Object source, int code) {
        if (code == ImageButton.defaultAlignment && source == proxyButton) {
            OptionScreen options = new OptionScreen(proxyOptions, this);
            options.setDisplay(display);
            options.setPrevious(this);
            display.setCurrent(options);
        }
    }

    public void onOk() {
        String code = codeField.getText();
        String host = hostField.getText().trim();
        String port = portField.getText();
        if (port.length() == 0) {
            port = "80";
        }
        // An empty broker code is kept (trading then asks for one); any other length is refused.
        if (code.length() != 0 && code.length() != 6) {
            // 请输入6位券商代码。
            StockUtils.showMessageScreen("\u8BF7\u8F93\u51656\u4F4D\u5238\u5546\u4EE3\u7801\u3002", this, display);
            return;
        }
        if (useProxy && host.length() == 0) {
            // 请输入代理地址。
            StockUtils.showMessageScreen("\u8BF7\u8F93\u5165\u4EE3\u7406\u5730\u5740\u3002", this, display);
            return;
        }
        if (useProxy && !isValidPort(port)) {
            // 请输入正确的代理端口。
            StockUtils.showMessageScreen("\u8BF7\u8F93\u5165\u6B63\u786E\u7684\u4EE3\u7406\u7AEF\u53E3\u3002", this,
                    display);
            return;
        }
        // A trading login belongs to the broker it was made with, so a new code logs out.
        if (!code.equals(AppConfig.instance.account) && StockSession.getInstance().loggedIn) {
            StockSession.getInstance().reset();
        }
        AppConfig.instance.account = code;
        AppConfig.instance.rememberLogin = useProxy;
        AppConfig.instance.serverHost = host;
        AppConfig.instance.serverPort = port;
        AppConfig.instance.save();
        // 设置已保存。
        StockUtils.showMessageScreen("\u8BBE\u7F6E\u5DF2\u4FDD\u5B58\u3002", previous, display);
    }

    private boolean isValidPort(String port) {
        try {
            int p = Integer.parseInt(port);
            return p > 0 && p <= 65535;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void pointerPressed(int x, int y) {
        dispatchPointer(x, y, 0);
        // A touched field takes focus; only the host field gets the dot key. Presses elsewhere,
        // such as on the keypad itself, leave the keys as they are.
        FormItem focused = getFocusedItem();
        if (focused instanceof TextInputField) {
            String chars = focused == hostField ? hostChars : digitChars;
            if (!chars.equals(keypad.charset)) {
                keypad.charset = chars;
                keypad.relayout();
            }
        }
    }

    public void pointerReleased(int x, int y) {
        // The keypad state must be synced before the release is dispatched.
        setKeypadActive(keypad.pressed);
        dispatchPointer(x, y, 1);
    }

    private void setKeypadActive(boolean flag) {
        if (keypad.isActive() != flag) {
            keypad.setActive(flag);
        }
    }
}
