/*
 * Draws an on-screen keypad for typing a stock code in a 240 by 179 region whose upper edge is
 * top, and turns taps into edits of the text held by InputDisplay. The upper 37 pixels hold the
 * text box, overlapped by the 000 and 600 KeyButtons at x 100 and 170. Below it the grid has 3
 * columns of 80 pixels in numeric mode or 7 columns of 34 pixels in letter mode, with 4 rows of 36
 * pixels. handlePointer maps a tap to a key index with the same geometry paint draws, edits the
 * text or calls setMode, and repaints only the strip it touched. submit and clear hand the result
 * to the owning screen through submitCode.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class StockCodeKeypad
{
    public static int MODE_NUMERIC;
    public static int MODE_ALPHA;
    public String input;
    public int mode;
    public int rowHeight;
    public int keyWidth;
    public InputDisplay display;
    public KeyButton append600Button;
    public KeyButton append000Button;
    public String digitLabels;
    public StockScreen canvas;
    public int width;
    public int top;
    public String letterLabels;
    public int totalHeight;
    private Font font;

    public StockCodeKeypad(final StockScreen canvas, final int n) {
        this.input = "";
        this.mode = StockCodeKeypad.MODE_NUMERIC;
        this.digitLabels = "1234567890\u62fc<-";
        this.rowHeight = 36;
        this.keyWidth = 80;
        this.letterLabels = "ABCDEFGHIJKLMNOPQRSTUVWXYZ\u6570<";
        this.display = null;
        this.append600Button = null;
        this.append000Button = null;
        this.width = 240;
        this.totalHeight = 179;
        // The font must be assigned before the KeyButtons are built, because their constructor
        // measures the label width with it.
        this.font = Resources.fontNormal16;
        this.canvas = canvas;
        this.top = n;
        this.display = new InputDisplay(this);
        this.append000Button = new KeyButton(this, "000", 100, n);
        this.append600Button = new KeyButton(this, "600", 170, n);
    }

    /**
     * Both modes keep 36-pixel rows; only the key width changes. Each switch empties the text and
     * repaints the whole keypad region, since the grid layout differs.
     */
    public void setMode(final int n) {
        this.mode = n;
        if (n == StockCodeKeypad.MODE_NUMERIC) {
            this.keyWidth = 80;
            this.rowHeight = 36;
        }
        else {
            this.keyWidth = 34;
            this.rowHeight = 36;
        }
        this.display.setText("");
        ((Canvas)this.canvas).repaint(0, this.top, this.width, this.totalHeight);
    }

    /**
     * Passes null rather than the text, and repaints nothing itself.
     */
    public void clear() {
        this.display.setText("");
        this.canvas.submitCode(null);
    }

    /**
     * The text is sent even when empty. The display strip is redrawn afterwards unless the
     * submitted text is "9".
     */
    public void submit() {
        this.input = this.display.getText();
        this.canvas.submitCode(this.input);
        this.display.setText("");
        if (!this.input.equals("9")) {
            ((Canvas)this.canvas).repaint(0, this.top, this.display.width, this.display.height);
        }
    }

    public void paint(final Graphics graphics) {
        // A three-character glyph drawn on the last key of each grid in place of its label
        // character.
        final char[] vector = { '<', '-', '-' };
        graphics.setColor(16777215);
        graphics.fillRect(0, this.top, this.width, this.totalHeight);
        graphics.setFont(this.font);
        this.display.paint(graphics);
        graphics.setColor(0);
        // The grid's offset below the text box; handlePointer uses the same 37.
        final int n = 37;
        if (this.mode == StockCodeKeypad.MODE_NUMERIC) {
            // numeric mode: 3 columns x 4 rows
            this.append000Button.paint(graphics);
            this.append600Button.paint(graphics);
            // Horizontal lines sit at each row boundary, with the bottom line raised 2 pixels.
            graphics.drawLine(0, this.top + n, 3 * this.keyWidth, this.top + n);
            graphics.drawLine(0, this.top + n + this.rowHeight, 3 * this.keyWidth, this.top + n + this.rowHeight);
            graphics.drawLine(0, this.top + n + 2 * this.rowHeight, 3 * this.keyWidth, this.top + n + 2 * this.rowHeight);
            graphics.drawLine(0, this.top + n + 3 * this.rowHeight, 3 * this.keyWidth, this.top + n + 3 * this.rowHeight);
            graphics.drawLine(0, this.top + n + 4 * this.rowHeight - 2, 3 * this.keyWidth, this.top + n + 4 * this.rowHeight - 2);
            for (int i = 0; i < 3; ++i) {
                graphics.drawLine(i * this.keyWidth, this.top + n, i * this.keyWidth, this.top + n + 4 * this.rowHeight - 3);
            }
            graphics.drawLine(3 * this.keyWidth - 1, this.top + n, 3 * this.keyWidth - 1, this.top + n + 4 * this.rowHeight - 3);
            // Each label goes at the key centre minus 4 pixels, 8 pixels below its row line. Key k
            // sits in row k / 3 and column k % 3, so key 4 ("5") is drawn at x 40 + 80 - 4 = 116.
            for (int j = 0; j < 3; ++j) {
                graphics.drawChar(this.digitLabels.charAt(j), this.keyWidth / 2 + j * this.keyWidth - 4, n + 8 + this.top, 16 | 0x4);
            }
            for (int k = 3; k < 6; ++k) {
                graphics.drawChar(this.digitLabels.charAt(k), this.keyWidth / 2 + (k - 3) * this.keyWidth - 4, n + 8 + this.top + this.rowHeight, 16 | 0x4);
            }
            for (int l = 6; l < 9; ++l) {
                graphics.drawChar(this.digitLabels.charAt(l), this.keyWidth / 2 + (l - 6) * this.keyWidth - 4, n + 8 + this.top + 2 * this.rowHeight, 16 | 0x4);
            }
            // In the last row, key 9 shows "0", key 10 shows the mode switch label shifted 5
            // pixels further left, and key 11 shows the backspace glyph.
            for (int n2 = 9; n2 < 12; ++n2) {
                if (n2 == 9) {
                    graphics.drawChar(this.digitLabels.charAt(n2), this.keyWidth / 2 + (n2 - 9) * this.keyWidth - 4, n + 8 + this.top + 3 * this.rowHeight, 16 | 0x4);
                }
                else if (n2 == 10) {
                    graphics.drawChar(this.digitLabels.charAt(n2), this.keyWidth / 2 + (n2 - 9) * this.keyWidth - 9, n + 8 + this.top + 3 * this.rowHeight, 16 | 0x4);
                }
                else {
                    graphics.drawChars(vector, 0, 3, this.keyWidth / 2 + (n2 - 9) * this.keyWidth - 4, n + 8 + this.top + 3 * this.rowHeight, 16 | 0x4);
                }
            }
        }
        else {
            // alpha mode: 7 columns x 4 rows
            graphics.drawLine(0, this.top + n, 7 * this.keyWidth, this.top + n);
            graphics.drawLine(0, this.top + n + this.rowHeight, 7 * this.keyWidth, this.top + n + this.rowHeight);
            graphics.drawLine(0, this.top + n + 2 * this.rowHeight, 7 * this.keyWidth, this.top + n + 2 * this.rowHeight);
            graphics.drawLine(0, this.top + n + 3 * this.rowHeight, 7 * this.keyWidth, this.top + n + 3 * this.rowHeight);
            graphics.drawLine(0, this.top + n + 4 * this.rowHeight - 1, 7 * this.keyWidth, this.top + n + 4 * this.rowHeight - 1);
            for (int n3 = 0; n3 < 7; ++n3) {
                graphics.drawLine(n3 * this.keyWidth, this.top + n, n3 * this.keyWidth, n + this.top + 4 * this.rowHeight - 1);
            }
            // Letter cell n4 sits in row n4 / 7 and column n4 % 7. Cells 0 to 25 show A to Z, 26
            // switches back to digits, and 27 shows the backspace glyph.
            for (int n4 = 0; n4 < 28; ++n4) {
                final int n5 = n4 / 7;
                if (n4 == 26) {
                    graphics.drawChar(this.letterLabels.charAt(n4), this.keyWidth / 2 + (n4 - n5 * 7) * this.keyWidth - 9, n + 8 + n5 * this.rowHeight + this.top, 16 | 0x4);
                }
                else if (n4 == 27) {
                    graphics.drawChars(vector, 0, 3, this.keyWidth / 2 + (n4 - n5 * 7) * this.keyWidth - 4, n + 8 + n5 * this.rowHeight + this.top, 16 | 0x4);
                }
                else {
                    graphics.drawChar(this.letterLabels.charAt(n4), this.keyWidth / 2 + (n4 - n5 * 7) * this.keyWidth - 4, n + 8 + n5 * this.rowHeight + this.top, 16 | 0x4);
                }
            }
        }
    }

    public void handlePointer(final int n, final int n2) {
        // top is the tap's y relative to the keypad; the buttons are tested with the absolute y
        // again.
        final int top = n2 - this.top;
        // The shortcut buttons lie inside the text strip, so they are checked before the y < 37
        // return below. Only text shorter than 4 characters gets the suffix, which keeps codes to
        // at most 6 characters; for example, "12" becomes "12000".
        if (this.append000Button.contains(n, top + this.top) && this.mode == StockCodeKeypad.MODE_NUMERIC) {
            final String textInput = this.display.getText();
            if (textInput.length() < 4) {
                this.display.setText(textInput + "000");
                ((Canvas)this.canvas).repaint(0, this.top, this.display.width, this.display.height);
            }
        }
        if (this.append600Button.contains(n, top + this.top) && this.mode == StockCodeKeypad.MODE_NUMERIC) {
            final String textInput2 = this.display.getText();
            if (textInput2.length() < 4) {
                this.display.setText(textInput2 + "600");
                ((Canvas)this.canvas).repaint(0, this.top, this.display.width, this.display.height);
            }
        }
        // Any other tap in the text strip does nothing.
        if (top < 37) {
            return;
        }
        if (this.mode == StockCodeKeypad.MODE_NUMERIC) {
            // The numeric key is 3 * row + column, with rows counted from the grid top. A tap at x
            // 100 and relative y 77 gives row 1, column 1, key 4, which appends "5". Keys 12 and
            // up fall outside the grid and are ignored.
            final int n3 = (top - 37) / this.rowHeight;
            final int n4 = n / this.keyWidth;
            final String textInput3 = this.display.getText();
            if (n3 < 0 || n3 >= 5) {
                return;
            }
            final int n5 = 3 * n3 + n4;
            // Key 11 deletes the last character and key 10 switches to letters. Digits are refused
            // once the text has 6 characters.
            if (n5 == 11) {
                if (textInput3.length() > 0) {
                    this.display.setText(textInput3.substring(0, textInput3.length() - 1));
                    ((Canvas)this.canvas).repaint(0, this.top, this.display.width, this.display.height);
                }
            }
            else if (n5 == 10) {
                this.setMode(StockCodeKeypad.MODE_ALPHA);
            }
            else {
                if (n5 >= 12) {
                    return;
                }
                if (textInput3.length() == 6) {
                    return;
                }
                this.display.setText(textInput3 + this.digitLabels.substring(n5, n5 + 1));
                ((Canvas)this.canvas).repaint(0, this.top, this.display.width, this.display.height);
            }
        }
        else {
            // Letter rows are counted from the keypad top, so row 0 is the text strip and row n
            // maps to grid row n - 1. For example, x 40 and relative y 80 give column 1, row 2,
            // key 8, which appends "I".
            final int n6 = n / this.keyWidth;
            final int n7 = top / this.rowHeight;
            if (n7 <= 0 || n7 >= 6) {
                return;
            }
            final int n8 = 7 * (n7 - 1) + n6;
            final String text = this.display.getText();
            // Key 27 deletes and key 26 returns to digits. Letters stop at 4 characters.
            if (n8 == 27) {
                if (text.length() > 0) {
                    this.display.setText(text.substring(0, text.length() - 1));
                    ((Canvas)this.canvas).repaint(0, this.top, this.display.width, this.display.height);
                }
            }
            else if (n8 == 26) {
                this.setMode(StockCodeKeypad.MODE_NUMERIC);
            }
            else {
                if (n8 >= 28) {
                    return;
                }
                if (text.length() == 4) {
                    return;
                }
                this.display.setText(text + this.letterLabels.substring(n8, n8 + 1));
                ((Canvas)this.canvas).repaint(0, this.top, this.display.width, this.display.height);
            }
        }
    }

    static {
        StockCodeKeypad.MODE_NUMERIC = 0;
        StockCodeKeypad.MODE_ALPHA = 1;
    }

    /**
     * Holds the text being typed and paints it in a 240 by 37 white box with a black border at the
     * owner's top.
     */
    public static class InputDisplay
    {
        public String text;
        public int height;
        public int width;
        private final StockCodeKeypad owner;

        InputDisplay(final StockCodeKeypad owner) {
            this.owner = owner;
            this.text = "";
            this.height = 37;
            this.width = 240;
        }

        public String getText() {
            return this.text;
        }

        public void paint(final Graphics graphics) {
            graphics.setFont(this.owner.font);
            graphics.setColor(16777215);
            graphics.fillRect(0, this.owner.top, this.width, this.height);
            graphics.setColor(0);
            graphics.drawRect(0, this.owner.top, this.width - 1, this.height - 1);
            // The text is drawn 2 pixels from the left, at half the box height minus 10.
            graphics.drawString(this.text, 2, this.owner.top + this.height / 2 - 10, 16 | 0x4);
        }

        public void setText(final String text) {
            this.text = text;
        }
    }

    /**
     * A 70 by 37 bordered button whose label is centred using a width measured once in the
     * constructor.
     */
    public static class KeyButton
    {
        public int x;
        public String label;
        public int width;
        public int height;
        public int top;
        public int labelWidth;
        private final StockCodeKeypad owner;

        KeyButton(final StockCodeKeypad owner, final String label, final int x, final int top) {
            this.owner = owner;
            this.height = 37;
            this.width = 70;
            this.label = label;
            this.top = top;
            this.x = x;
            this.labelWidth = owner.font.stringWidth(label);
        }

        public void paint(final Graphics graphics) {
            graphics.setFont(this.owner.font);
            graphics.setColor(16777215);
            graphics.fillRect(this.x, this.top, this.width, this.height);
            graphics.setColor(0);
            graphics.drawRect(this.x, this.top, this.width - 1, this.height - 1);
            graphics.drawString(this.label, this.x + (this.width - this.labelWidth) / 2, this.top + this.height / 2 - 12, 16 | 0x4);
        }

        /**
         * The comparisons are strict, so edges miss. As a result the 000 button (100 < x < 170)
         * and the 600 button (170 < x < 240) never both match one tap.
         */
        public boolean contains(final int n, final int n2) {
            return n > this.x && n < this.x + this.width && n2 > this.top && n2 < this.top + this.height;
        }
    }
}
