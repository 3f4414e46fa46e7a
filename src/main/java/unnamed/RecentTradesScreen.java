/*
 * Shows the latest trades for StockScreen.stockCode as up to 7 rows, each with a time plus either
 * a price or a per-trade volume. onIdle sends a request with command -32255. onPacketReceived
 * rebuilds the list from the reply, turning cumulative volumes into per-row differences and
 * keeping the last total in lastVolume. onPushReceived then inserts each pushed tick at the top,
 * measuring its volume against that total; it works on the list onPacketReceived creates, so a
 * reply must arrive before any push. Keys and taps move index and selected or switch the shown
 * column, and paint draws the rows with the chosen one highlighted.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import k.StockMain;

public class RecentTradesScreen extends StockScreen
{
    public int selected;
    private int index;
    private Vector trades;
    private int sortMode;
    // The cumulative volume of the top tick, in shares, that the next pushed total is measured from.
    private int lastVolume;

    public RecentTradesScreen() {
        this.sortMode = 0;
        super.stage = 9;
        this.setPageState(5);
    }

    /**
     * Soft keys step the selection with wraparound; for example, 3 trades from selected 0 going
     * back gives (0 + 3 - 1) % 3 = 2. Up and down toggle the column between price (0) and volume
     * (1). Until a trade list with entries has arrived, keys do nothing here.
     */
    public void keyPressed(final int n) {
        // The base screen handles the key first. The guard after it keeps the modulo steps below
        // from dividing by a zero size.
        super.keyPressed(n);
        if (this.trades == null || this.trades.size() == 0) {
            return;
        }
        final int size = this.trades.size();
        // Down and up step index with wraparound; for example, 3 trades going up from row 0 give
        // (0 + 3 - 1) % 3 = 2. selected is updated only after the repaint, so paint can still
        // erase the old highlight at selected.
        if (n == super.downKeyCode) {
            this.index = (this.selected + 1) % size;
            ((Canvas)this).repaint();
            ((Canvas)this).serviceRepaints();
            this.selected = this.index;
        }
        else if (n == super.upKeyCode) {
            this.index = (this.selected + size - 1) % size;
            ((Canvas)this).repaint();
            ((Canvas)this).serviceRepaints();
            this.selected = this.index;
        }
        else if (n == super.leftKeyCode) {
            if (this.sortMode > 0) {
                --this.sortMode;
            }
            else {
                this.sortMode = 1;
            }
            ((Canvas)this).repaint();
            ((Canvas)this).serviceRepaints();
        }
        else if (n == super.rightKeyCode) {
            if (this.sortMode < 1) {
                ++this.sortMode;
            }
            else {
                this.sortMode = 0;
            }
            ((Canvas)this).repaint();
            ((Canvas)this).serviceRepaints();
        }
    }

    /**
     * Item codes 505 to 508 replay the left, right, up and down keys, so touch items share the key
     * logic. Any other code goes to the base screen.
     */
    public void handleItemAction(final int n, final boolean b) {
        switch (n) {
            case 505: {
                this.keyPressed(super.leftKeyCode);
                break;
            }
            case 506: {
                this.keyPressed(super.rightKeyCode);
                break;
            }
            case 507: {
                this.keyPressed(super.upKeyCode);
                break;
            }
            case 508: {
                this.keyPressed(super.downKeyCode);
                break;
            }
            default: {
                super.handleItemAction(n, b);
                break;
            }
        }
    }

    public void paint(final Graphics graphics) {
        // The static flag is read before super.paint runs. When it was set, only the base screen
        // is drawn.
        final boolean repaintNeeded = StockScreen.repaintNeeded;
        if (super.scrolling) {
            super.paint(graphics);
            return;
        }
        super.paint(graphics);
        if (repaintNeeded) {
            return;
        }
        // Trade rows are drawn only when displayMode is 0. When it is 1 without a network error,
        // just the header and a dialog appear.
        if (super.displayMode != 0 && (super.displayMode != 1 || super.networkError)) {
            return;
        }
        // The header row at y 30 holds the time label on the left and, right-aligned at x 240, the
        // label of the column chosen by sortMode.
        graphics.setColor(16777215);
        graphics.drawString("\u65f6\u95f4", 0, 30, 16 | 0x4);
        switch (this.sortMode) {
            case 0: {
                graphics.drawString("\u4ef7\u683c", 240, 30, 16 | 0x8);
                break;
            }
            case 1: {
                graphics.drawString("\u6210\u4ea4\u91cf", 240, 30, 16 | 0x8);
                break;
            }
        }
        if (super.displayMode != 0) {
            this.drawDialog(graphics);
            return;
        }
        this.clearAbortCommand();
        // index is split into a page and a row on that page. n3 is the row count for the page: 8
        // for a full page, otherwise the remainder.
        final int n = this.index / 8;
        final int n2 = this.index % 8;
        int n3 = 0;
        n3 = ((n < this.trades.size() / 8) ? 8 : (this.trades.size() % 8));
        graphics.setColor(0);
        // The old highlight at selected is painted over in black before the new row is filled in
        // blue. Rows are 22 pixels high starting at y 52, so row 2 fills from y 96.
        graphics.fillRect(0, 52 + 22 * (this.selected % 7), 240, 23);
        graphics.setColor(255);
        graphics.fillRect(0, 52 + 22 * n2, 240, 23);
        graphics.setColor(16777215);
        for (int i = 0; i < n3; ++i) {
            final int n4 = 7 * n + i;
            graphics.setColor(16777215);
            final int[] vector = ((IntArrayHolder)this.trades.elementAt(n4)).vector;
            // The text y, 30 + 22 * (i + 1), equals the highlight top 52 + 22 * i. The time comes
            // from the low 16 bits of the first value.
            graphics.drawString(StockUtils.formatClock((short)vector[0]), 0, 30 + 22 * (i + 1), 16 | 0x4);
            final int n5 = vector[1];
            switch (this.sortMode) {
                case 0: {
                    // The price is colored relative to StockScreen.referencePrice.
                    this.setChangeColor(graphics, n5 - StockScreen.referencePrice);
                    graphics.drawString(StockUtils.formatPriceHundredths(n5), 238, 30 + 22 * (i + 1), 16 | 0x8);
                    break;
                }
                case 1: {
                    // Volumes are drawn in yellow as plain integers.
                    graphics.setColor(16776960);
                    graphics.drawString(new StringBuffer().append("").append(vector[2]).toString(), 238, 30 + 22 * (i + 1), 16 | 0x8);
                    break;
                }
            }
        }
    }

    public void pointerPressed(final int n, final int n2) {
        if (super.scrolling) {
            super.pointerPressed(n, n2);
            return;
        }
        // Taps above y 30 or below y 198 are left to the base screen.
        if (n2 > 198) {
            super.pointerPressed(n, n2);
            return;
        }
        if (n2 < 30) {
            super.pointerPressed(n, n2);
            return;
        }
        // Rows are 22 pixels tall from y 30, minus the header row, and a tap exactly on a boundary
        // counts toward the row above. For example, y 80 gives 50 / 22 = 2 with remainder 6, so
        // row 1, while y 52 gives row -1 and is ignored as header.
        int row = (n2 - 30) / 22;
        if ((n2 - 30) % 22 == 0) {
            row -= 2;
        }
        else {
            --row;
        }
        if (row < 0) {
            return;
        }
        // Once index is 7 or more, the tapped row is offset by 7 and clamped to the last trade.
        if (this.index >= 7) {
            this.index = 7 + row;
            this.index = (this.index >= this.trades.size() - 1) ? (this.trades.size() - 1) : this.index;
        }
        else {
            this.index = row;
        }
        ((Canvas)this).repaint();
        ((Canvas)this).serviceRepaints();
        this.selected = this.index;
    }

    public void onPacketReceived(final byte[] array) {
        // min is the number of rows kept, at most 7. Entries min down to 1 become rows, and entry
        // 0 serves only as the volume baseline for the last row. With 5 entries, min is 4, and the
        // rows come from entries 4, 3, 2 and 1, the last with volume v1 - v0.
        final Vector vector = (Vector)StockDataParser.parseTraderList(array, 0).get("m_traData");
        final int size = vector.size();
        final int min = (size < 8) ? (size - 1) : 7;
        this.trades = new Vector();
        for (int i = 0; i < min; ++i) {
            final int[] values = new int[3];
            values[0] = ((IntArrayHolder)vector.elementAt(min - i)).vector[0];
            values[1] = ((IntArrayHolder)vector.elementAt(min - i)).vector[1];
            values[2] = ((IntArrayHolder)vector.elementAt(min - i)).vector[2] - ((IntArrayHolder)vector.elementAt(min - i - 1)).vector[2];
            this.trades.addElement(new IntArrayHolder(values));
        }
        // An empty reply leaves no rows and a zero baseline. Selection and column are reset for
        // the new list.
        this.lastVolume = (size > 0) ? ((IntArrayHolder)vector.elementAt(min)).vector[2] : 0;
        this.sortMode = 0;
        this.selected = 0;
        this.index = 0;
    }

    public void onPushReceived(final byte[] array) {
        // Pushes too short to parse, or holding no items, are ignored. Only the first item is
        // used.
        if (array == null || array.length < 2) {
            return;
        }
        final Hashtable parseItemList = StockDataParser.parseItemList(array, 0);
        if (((Short)parseItemList.get("m_nSize")).shortValue() <= 0) {
            return;
        }
        final Hashtable hashtable = (Hashtable)((Vector)parseItemList.get("m_pstData")).elementAt(0);
        final QuoteRecord quoteRecord = (QuoteRecord)hashtable.get("m_nowData");
        final int[] vector = ((IntArrayHolder)hashtable.get("m_othData")).vector;
        final int[] array2 = new int[5];
        array2[0] = vector[0];
        array2[1] = quoteRecord.close;
        // A non-positive volume returns before lastVolume changes, so the next push is still
        // measured from the old total.
        if (quoteRecord.volume <= 0) {
            return;
        }
        // The new tick's volume is the pushed cumulative total, which the quote record keeps in
        // hundreds of shares, less the top tick's cumulative total.
        array2[2] = quoteRecord.volume * 100 - this.lastVolume;
        // For example, lastVolume 150000 and a pushed volume of 1520 give a row volume of 2000,
        // and 152000 becomes the new baseline.
        this.lastVolume = quoteRecord.volume * 100;
        // Below 7 rows the list grows by an empty slot, which the shift then fills. At 7 rows the
        // oldest row falls off.
        if (this.trades.size() < 7) {
            this.trades.addElement(null);
        }
        final short n = (short)this.trades.size();
        for (int i = 1; i < this.trades.size(); ++i) {
            // Shifts entries down by one from the end, dropping the last once the list holds 7,
            // before the new tick fills slot 0.
            this.trades.setElementAt(this.trades.elementAt(n - i - 1), n - i);
        }
        // paint reads only the first three of the five values.
        this.trades.setElementAt(new IntArrayHolder(array2), 0);
    }

    public void onIdle() {
        // The current command is set before the request goes out with the stock code as its only
        // string.
        PacketReader.setCurrentCommand((short)(-32255));
        final String[] list1 = { StockScreen.stockCode };
        StockMain.session.sendRequest((short)(-32255), (short)1, (short)0, list1);
    }
}
