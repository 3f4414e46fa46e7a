/*
 * Asks for a stock code with a StockCodeKeypad drawn under the prompt 请输入股票代码 and passes the
 * result on. submitCode accepts codes that pass isValidCode or consist only of upper-case letters,
 * and shows them in an AddToWatchlistCanvas through the main menu. An invalid code brings a
 * one-second alert, and a null code returns to the watchlist menu. Key code -5 and the next
 * command both submit through the keypad, while the prev command goes back.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import k.StockMain;

public class StockCodeScreen extends StockScreen implements CommandListener {
    public String code;
    public boolean busy;
    public String label;
    public WatchlistMenu returnScreen;
    public int inputLength;
    public int inputIndex;
    public int keyCode;
    public int cursor;
    public String text = "";

    public StockCodeScreen(WatchlistMenu menuref) {
        label = "";
        code = "";
        inputIndex = 0;
        inputLength = 0;
        busy = false;
        returnScreen = menuref;
        setupNavCommands();
        // The keypad is given this screen so its submit can call back into submitCode.
        keypad = new StockCodeKeypad(this, 0x28);
    }

    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == prevCommand) {
            StockMain.display.setCurrent(returnScreen);
            return;
        }
        if (cmd == nextCommand) {
            keypad.submit();
            return;
        }
        if (cmd == abortCommand) {
            clearAbortCommand();
            return;
        }
    }

    /**
     * Appends the character for keyCode from its keyTable row, so keyCode must be a digit
     * character for keyCode - '0' to index a row. With cursor at zero or below, it takes the last
     * entry that is not '\0'; otherwise it steps one entry back. cursor is then reset to 0, so the
     * next call again takes the last entry unless cursor is changed in between.
     */
    public void appendDigit() {
        inputIndex++;
        inputLength++;
        if (cursor <= 0) {
            cursor = keyTable[keyCode - '0'].length - 1;
            while (keyTable[keyCode - '0'][cursor] == '\0') {
                cursor--;
            }
        } else {
            cursor--;
        }
        code = (new StringBuffer()).append(code).append(keyTable[keyCode - '0'][cursor]).toString();
        cursor = 0;
        repaint();
    }

    /**
     * Only key code -5 submits; every other release is ignored.
     */
    public void keyReleased(int keycode) {
        if (keycode == -5) {
            keypad.submit();
            return;
        } else {
            return;
        }
    }

    public void paint(Graphics g) {
        g.setColor(0xffffff);
        // Clears a fixed 240x240 area before drawing the prompt and keypad.
        g.fillRect(0, 0, 240, 240);
        g.setColor(0);
        g.setFont(font);
        g.drawString("\u8bf7\u8f93\u5165\u80a1\u7968\u4ee3\u7801", 0, 10, 20);
        keypad.paint(g);
    }

    public void pointerPressed(int i, int j) {
        keypad.handlePointer(i, j);
    }

    public void submitCode(String code) {
        scrolling = false;
        if (code != null) {
            if ((!(StockUtils.isValidCode(code)) && !(StockUtils.isAllUpperLetters(code)))) {
                // The alert reads 请输入合法的股票代码 and stays up for 0x3e8 = 1000 ms before this screen
                // returns.
                Alert alert = new Alert("", "\u8bf7\u8f93\u5165\u5408\u6cd5\u7684\u80a1\u7968\u4ee3\u7801", null, null);

                alert.setTimeout(0x3e8);
                StockMain.display.setCurrent(alert, this);
            } else {
                AddToWatchlistCanvas watchlistCanvas = new AddToWatchlistCanvas(code, this);

                StockMain.mainMenu.showScreen(watchlistCanvas);
            }
        } else {
            StockMain.display.setCurrent(returnScreen);
        }
    }
}
