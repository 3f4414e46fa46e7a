package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * On-screen digit keypad shown under the input fields of a form. A TextInputField registers itself
 * with setChangeListener when touched; a touch on a key then calls that field's handleKey with the
 * index of the key's character in charset, or -1 for the backspace key.
 *
 * The keys are laid out like StockCodeKeypad's grid, with 36-pixel rows, but in 6 columns of a
 * sixth of the width each (40 pixels on a 240-pixel screen), so that the 10 digits and backspace
 * fit in two rows: placed at y=200 the keypad ends at 272, inside a 276-pixel canvas. Cells are
 * filled in charset order and backspace always takes the last cell; cells in between stay blank.
 */
public class DigitInputItem extends FormItem implements TouchListener
{
    /** Height of a key row, as in StockCodeKeypad. */
    private static final int ROW_HEIGHT = 36;
    /** Number of key columns. */
    private static final int COLUMNS = 6;
    /** Returned by keyAt for a blank cell or a point outside the grid. */
    private static final int NO_KEY = -2;

    /**
     * True while a touch that belongs to the keypad (on an input field or on a key) is in
     * progress. The screens read it in pointerReleased, before the release is dispatched, to
     * decide whether the keypad stays shown.
     */
    public boolean pressed;
    /** Characters of the keys, in grid order; the fields append charset.charAt(index). */
    public String charset;
    /** The field that receives the keys. */
    private TextInputField listener;
    private Font font;

    public DigitInputItem()
    {
        this.pressed = false;
        this.charset = "1234567890";
        this.listener = null;
        this.font = Resources.fontNormal16;
        this.focusable = false;
        // The right edge follows the canvas content width, so the keypad spans the screen from its
        // layout offset.
        setAnchor(2, 0);
    }

    public void setChangeListener(TextInputField field)
    {
        this.listener = field;
    }

    private int getRows()
    {
        // One cell per character plus the backspace key, e.g. 10 digits give 11 cells in 2 rows.
        return (this.charset.length() + 1 + COLUMNS - 1) / COLUMNS;
    }

    /** Left edge of a column; the remainder of the width is spread over the columns. */
    private int columnX(int column)
    {
        // With width 240 the columns start at 0, 40, 80, 120, 160 and 200; with width 238 they
        // start at 0, 39, 79, 119, 158 and 198.
        return column * this.width / COLUMNS;
    }

    public int getContentWidth()
    {
        // Without an owner, the width is taken as 240.
        int w = (this.owner != null) ? this.owner.contentWidth : 240;
        return w - this.layoutOffset;
    }

    public int getContentHeight()
    {
        return getRows() * ROW_HEIGHT;
    }

    /**
     * Maps a point in item coordinates to a key: the index into charset, -1 for backspace, or
     * NO_KEY for a blank cell or a point outside the grid.
     */
    private int keyAt(int x, int y)
    {
        int rows = getRows();
        // Points left of or above the item, or past its width or last row, hit no key.
        if (x < 0 || y < 0 || x >= this.width || y >= rows * ROW_HEIGHT) {
            return NO_KEY;
        }
        int row = y / ROW_HEIGHT;
        // Scans from the rightmost column leftwards with the same columnX as paint, so uneven
        // widths still hit the drawn cell.
        int column = COLUMNS - 1;
        while (column > 0 && x < columnX(column)) {
            column--;
        }
        int cell = row * COLUMNS + column;
        // The last cell is always backspace, for example cell 11 with 2 rows; getRows leaves room
        // for it, so it never hides a charset key.
        if (cell == rows * COLUMNS - 1) {
            return -1;
        }
        if (cell < this.charset.length()) {
            return cell;
        }
        return NO_KEY;
    }

    public void paint(Graphics g)
    {
        int rows = getRows();
        int bottom = rows * ROW_HEIGHT;
        int cells = rows * COLUMNS;
        // Centres the text vertically in each row.
        int textTop = (ROW_HEIGHT - this.font.getHeight()) / 2;

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(0);
        g.setFont(this.font);

        // Grid lines; the last row and column lines are pulled in one pixel to stay inside the item.
        for (int r = 0; r <= rows; r++) {
            int y = (r == rows) ? bottom - 1 : r * ROW_HEIGHT;
            g.drawLine(0, y, this.width - 1, y);
        }
        for (int c = 0; c <= COLUMNS; c++) {
            int x = (c == COLUMNS) ? this.width - 1 : columnX(c);
            g.drawLine(x, 0, x, bottom - 1);
        }

        for (int i = 0; i < cells; i++) {
            int row = i / COLUMNS;
            int column = i % COLUMNS;
            // Centred between the column's own edges, since columns can differ by a pixel.
            int centerX = (columnX(column) + columnX(column + 1)) / 2;
            int top = row * ROW_HEIGHT + textTop;
            if (i == cells - 1) {
                g.drawString("<--", centerX, top, Graphics.TOP | Graphics.HCENTER);
            } else if (i < this.charset.length()) {
                g.drawChar(this.charset.charAt(i), centerX, top, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * A press on the keypad types the key at once and marks the keypad pressed, so the screen
     * keeps it shown when the touch is released.
     */
    public void onPressed(int x, int y)
    {
        this.pressed = true;
        int key = keyAt(x, y);
        // Blank cells, and presses before any field has registered, type nothing but still count
        // as a keypad touch.
        if (key != NO_KEY && this.listener != null) {
            this.listener.handleKey(key);
        }
    }

    public void onReleased(int x, int y)
    {
        // Cleared only when the release reaches the keypad, which happens after the screen has
        // read pressed in pointerReleased.
        this.pressed = false;
    }
}
