package unnamed;

import java.util.Vector;

/**
 * "0. 密码修改" of the trading menu: old password, new password and the new password again, all
 * masked. OK sends trade request "08" on a worker thread behind a loading dialog.
 */
public class ChangePasswordScreen extends CommandScreen {
    private DigitInputItem keypad = null;
    private TextInputField oldField = null;
    private TextInputField newField = null;
    private TextInputField confirmField = null;

    public ChangePasswordScreen() {
        buildForm();
    }

    private void buildForm() {
        keypad = new DigitInputItem();

        // 原密码：  新密码：  确认新密码：
        ImageButton oldLabel = StockUtils.createImageItem(null, null, "\u539F\u5BC6\u7801\uFF1A");
        ImageButton newLabel = StockUtils.createImageItem(null, null, "\u65B0\u5BC6\u7801\uFF1A");
        ImageButton confirmLabel = StockUtils.createImageItem(null, null,
                "\u786E\u8BA4\u65B0\u5BC6\u7801\uFF1A");
        // The inputs start in one column right of the widest label.
        int fieldX = 10 + confirmLabel.getContentWidth() + 4;

        oldField = addRow(oldLabel, fieldX, 12);
        newField = addRow(newLabel, fieldX, 44);
        confirmField = addRow(confirmLabel, fieldX, 76);

        keypad.setLayout(0, 2);
        keypad.setAlignment(8, 200);
        keypad.setActive(false);
        addItem(keypad);
    }

    /**
     * Adds a label at y and a masked password field beside it.
     */
    private TextInputField addRow(ImageButton label, int fieldX, int y) {
        label.setLayout(0, 10);
        label.setAlignment(8, y);
        addItem(label);

        TextInputField field = new TextInputField(keypad, 10);
        field.setLayout(0, fieldX);
        field.setAlignment(8, y - 2);
        field.setMaxLength(16);
        field.setMaskChar('*');
        addItem(field);
        return field;
    }

    public void onOk() {
        final String oldPassword = oldField.getText();
        final String newPassword = newField.getText();
        if (!newPassword.equals(confirmField.getText())) {
            // 两次输入的新密码不一致。 Nothing is sent.
            confirmField.setText("");
            StockUtils.showMessageScreen(
                    "\u4E24\u6B21\u8F93\u5165\u7684\u65B0\u5BC6\u7801\u4E0D\u4E00\u81F4\u3002", this, display);
            return;
        }
        progress = StockUtils.showLoadingDialog(display, true);
        new Thread() {
            public void run() {
                sendChange(oldPassword, newPassword);
            }
        }.start();
    }

    /**
     * Runs on the worker thread. Body fields are NUL-separated and end with the 0x01 marker: user,
     * old password, account code, new password.
     */
    private void sendChange(String oldPassword, String newPassword) {
        StockUtils.captureThread();
        String message = null;
        boolean changed = false;
        try {
            StockSession session = StockSession.getInstance();
            String request = session.getUserName().concat("\0").concat(oldPassword);
            request = request.concat("\0").concat(session.getAccountCode());
            request = request.concat("\0").concat(newPassword);
            request = request.concat("\0").concat("\u0001");
            byte[] body = request.getBytes();

            StockPacket packet = new StockPacket();
            packet.setCode(session.getBrokerCode());
            packet.setFlags("08");
            packet.setSequence(1);
            packet.setTimestamp(body.length);
            byte[] header = packet.toBytes();

            Vector records = StockUtils.fetchResultRecords(header, body);
            message = StockUtils.decodeUnicodeText((byte[]) records.elementAt(1));
            changed = true;
        } catch (Exception e) {
            // A refusal arrives as a ClassNotFoundException carrying the server's text; anything
            // else is network trouble.
            message = e.getMessage();
        }
        // Cancelling the loading dialog releases the thread, and the result is then dropped.
        if (StockUtils.isNotOwnerThread()) {
            return;
        }
        if (changed) {
            // After a change the message leads back to the trading menu.
            StockUtils.showMessageScreen(message, previous, display);
        } else {
            StockUtils.showMessageScreen(message, this, display);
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
        if (keypad.isActive() != flag) {
            keypad.setActive(flag);
        }
    }
}
