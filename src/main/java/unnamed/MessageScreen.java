/*
 * Shows a block of text, centred on the screen and scrolled one screen height per UP or DOWN
 * press, with soft keys that callers can replace or remove. What OK does depends on the type of
 * the previous screen: it calls startSubmit, revokeAllOrders or cancelOrder on the matching
 * screen, confirms through ActivationClient, or connects when there is no previous screen. For
 * screens that are not special-cased, the mode field picks the action.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import k.StockMain;

public class MessageScreen extends CommandScreen {

    protected String text = null;
    public TextBlock content = null;
    private boolean passThrough = false;
    private int mode = 0;
    private String subtitle;
    private int index;
    private String detail;

    public MessageScreen(String text, String subtitle, String detail) {
        this.text = text;
        layoutContent();
        this.subtitle = subtitle;
        this.detail = detail;
    }

    public MessageScreen(String text) {
        this.text = text;
        layoutContent();
    }

    /**
     * The text is laid out twice. The first block, at width getWidth() - 4, measures the total
     * height and the widest line. A fresh block is then placed using those numbers and centred
     * horizontally by the widest line.
     */
    public void layoutContent() {
        content = new TextBlock(text);
        content.setFixedWidth(getWidth() - 4);
        int contentHeight = content.getContentHeight();
        int lineHeight = content.maxLineWidth();
        content = new TextBlock(text);
        content.setEnabled(false);
        content.setAlign(0);
        content.setLayout(0, (getWidth() - lineHeight) / 2);
        // Text taller than the screen starts near the top; shorter text is centred, so a screen
        // height of 320 and text height of 100 give an offset of 110.
        if (contentHeight > getHeight()) {
            content.setAlignment(8, 2);
        } else {
            content.setAlignment(8, (getHeight() - contentHeight) / 2);
        }
        content.setAnchor(2, -2);
        addItem(content);
    }

    public void clearLeftCommand() {
        removeCommand(backCommand);
        backCommand = null;
    }

    public void clearRightCommand() {
        removeCommand(okCommand);
        okCommand = null;
    }

    public void keyPressed(int keyCode) {
        if (keyCode == getKeyCode(Canvas.UP)) {
            int pageStep = getHeight();
            int scroll = getScrollOffset();
            setScrollOffset(scroll > pageStep ? scroll - pageStep : 0);
        } else if (keyCode == getKeyCode(Canvas.DOWN)) {
            int pageStep = getHeight();
            int maxScroll = content.getY() + content.getHeight();
            int scroll = getScrollOffset();
            // Scrolling down stops one page above the content bottom: with a page of 200, a bottom
            // of 500 and an offset of 250, the next offset is 300, not 450.
            setScrollOffset(scroll + pageStep > (maxScroll - pageStep) ? maxScroll - pageStep : scroll + pageStep);
        } else if (keyCode == -5 && okCommand != null) {
            onOk();
        }
        // With passThrough set, the key also reaches the parent handler. Otherwise a screen that
        // has an OK command goes back once the inherited closed flag is true.
        if (passThrough) {
            super.keyPressed(keyCode);
        } else if (okCommand != null && closed == true) {
            goBack();
        }
    }

    public void goBack() {
        // With no screen to return to, going back exits the application.
        if (super.previous == null) {
            StockMain.instance.exit();
        } else {
            super.goBack();
        }
    }

    public void onOk() {
        // Without a previous screen, OK marks the claim and connects, and nothing below runs.
        if (super.previous == null) {
            StockMain.instance.markClaimed();
            StockMain.instance.connect();
            return;
        }
        if (super.previous instanceof StockTradePage) {
            ((StockTradePage) super.previous).startSubmit();
        } else if (super.previous instanceof SellOrderScreen) {
            ((SellOrderScreen) super.previous).startSubmit();
        } else if (super.previous instanceof QueryMenuScreen) {
            ((QueryMenuScreen) super.previous).revokeAllOrders();
        } else if (super.previous instanceof TradeQueryScreen) {
            ((TradeQueryScreen) super.previous).cancelOrder(index);
        } else if (!(super.previous instanceof TradeMenu)) {
            // A TradeMenu previous screen passes every branch, so OK does nothing there; a
            // MainMenu returns to the menu unless mode is 1.
            if (super.previous instanceof MainMenu) {
                if (mode == 1) {
                    showOrderResult();
                } else {
                    super.display.setCurrent(super.previous);
                }
            } else {
                if (mode == 1) {
                    showOrderResult();
                } else {
                    // Mode 2 passes subtitle to the main menu's dispatchKey; any other mode
                    // returns to the previous screen only while an OK command exists.
                    if (mode == 2) {
                        StockMain.mainMenu.dispatchKey(subtitle);
                    } else if (okCommand != null) {
                        super.display.setCurrent(super.previous);
                    }
                }
            }
        }
    }

    private void showOrderResult() {
        // Result 2 shows the returned text in a message screen, 0 shows it in a new message without
        // a back key, and 1 does nothing.
        switch (ActivationClient.confirm(subtitle, detail)) {
            case 2:
                StockUtils.showMessageScreen(ActivationClient.getLastError(), super.previous, StockMain.display);
                break;
            case 0:
                // The new screen keeps subtitle and detail so that, in mode 2, its OK passes
                // subtitle to the main menu's dispatchKey.
                MessageScreen mainScreen = new MessageScreen(ActivationClient.getLastError(), subtitle, detail);
                mainScreen.clearLeftCommand();
                // Not a MainMenu, so its OK opens the item instead of returning to the menu.
                mainScreen.setPrevious(this);
                mainScreen.setMode(2);
                StockMain.display.setCurrent(mainScreen);
                break;
            case 1:
                break;
        }
    }

    public void setSoftKeyLabels(String leftLabel, String rightLabel) {
        // The old commands are removed first, so repeated calls do not stack duplicate soft keys.
        removeCommand(okCommand);
        removeCommand(backCommand);
        // Left label goes to the OK command and right to the BACK command.
        okCommand = new Command(leftLabel, Command.OK, 1);
        backCommand = new Command(rightLabel, Command.BACK, 1);
        addCommand(okCommand);
        addCommand(backCommand);
    }

    public void relayoutBottom() {
        // Places the text at half the screen height minus 15, then lays out all items again.
        content.setAlignment(8, getHeight() / 2 - 15);
        layoutItems();
    }

    public void setPassThrough(boolean b) {
        passThrough = b;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
