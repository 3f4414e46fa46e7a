/*
 * Shows the user's saved stocks as a price list in pages of seven rows. loadWatchlistNames reads
 * the names, sorted, from the "selfsel" record store into a shared static cache, and onIdle sends
 * that cache as a request. onPacketReceived replaces the quote array, and onPushReceived updates
 * single rows and flags those whose close price changed. paint draws the current page with the
 * selection highlighted, one value column chosen by sortMode, and changed rows flashed in yellow.
 * Keys and taps are ignored until paint has drawn the list once.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import k.StockMain;

public class WatchlistScreen extends StockScreen {

    /**
     * Set by the first full list paint; the key and pointer handlers do nothing before that.
     */
    private boolean loaded = false;
    public boolean needsRedraw = false;
    /**
     * The selection before the last move; paint uses it to erase the old highlight row.
     */
    public int lastIndex;
    private QuoteRecord[] stocks;
    /**
     * Picks which value column is shown, from 0 to 4; the left and right keys cycle it with
     * wraparound.
     */
    private int sortMode = 0;
    /**
     * Runs parallel to stocks. A 1 marks a row whose close changed in a push, and it is cleared
     * after the row is drawn once in yellow.
     */
    private int[] changedFlags;
    private Timer timer = null;
    public int selectedIndex;
    /**
     * Shared by all instances; it holds the last result of loadWatchlistNames and is what onIdle
     * sends.
     */
    private static String[] cachedNames;

    public static String[] loadWatchlistNames(int flag) {
        String[] names = new String[0];
        try {
            RecordOrderComparator comparator = new RecordOrderComparator();
            // The store is not created if absent, so a missing store throws, and the method
            // returns and caches an empty array.
            RecordStore store = RecordStore.openRecordStore("selfsel", false);
            int count = store.getNumRecords();
            if (count > 0) {
                // Records come in RecordOrderComparator order, sorted by decoded text, with no
                // filter.
                RecordEnumeration enumerator = store.enumerateRecords(null, comparator, false);
                names = new String[count];
                int i = 0;
                while (enumerator.hasNextElement()) {
                    byte[] data = enumerator.nextRecord();
                    String name = StockUtils.decodeUnicodeText(data);
                    names[i] = name;
                    // With flag 0 only the first six characters are kept. A shorter name makes
                    // substring throw, which also gives an empty result.
                    if (flag == 0) {
                        names[i] = name.substring(0, 6);
                    }
                    i++;
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            return cachedNames = new String[0];
        }
        cachedNames = names;
        return names;
    }

    public void keyPressed(int keyCode) {
        int count;
        if (!loaded) return;
        super.keyPressed(keyCode);
        count = stocks.length;

        if (keyCode == downKeyCode) {
            lastIndex = selectedIndex;
            // Moves wrap: down from the last item goes to 0, and up from 0 goes to the last.
            selectedIndex = (lastIndex + 1) % count;
            // needsRedraw is set only when the move stays on the same page. With 10 stocks the
            // last page holds indexes 7 to 9, so moving down from 8 sets it, while moving down
            // from 9 wraps to page 0 and does not. On full pages, row 6 is the last row.
            if (lastIndex / 7 == count / 7) {
                int remainder = count % 7;
                if (lastIndex != count - 1) {
                    needsRedraw = true;
                }
            } else {
                if (lastIndex % 7 != 6) {
                    needsRedraw = true;
                }
            }
            repaint();
            serviceRepaints();
        } else if (keyCode == upKeyCode) {
            lastIndex = selectedIndex;
            // Adding count before subtracting keeps the operand non-negative, so 0 with 10 stocks
            // gives 9.
            selectedIndex = (lastIndex + count - 1) % count;
            // Moving up from a page's top row changes the page, so needsRedraw stays unset.
            if (lastIndex % 7 != 0) {
                needsRedraw = true;
            }
            repaint();
            serviceRepaints();
        } else if (keyCode == leftKeyCode) {
            System.out.println(" keyLeft be called");
            if (sortMode > 0) {
                sortMode--;
            } else {
                sortMode = 4;
            }
            repaint();
        } else if (keyCode == rightKeyCode) {
            if (sortMode < 4) {
                sortMode++;
            } else {
                sortMode = 0;
            }
            repaint();
        } else if (keyCode == -5 && pendingCode.length() == 0 && !scrolling) {
            // Select opens the highlighted stock; with the keypad open, keyReleased submits its code.
            stockCode = (String) stocks[selectedIndex].extraData.get("m_cCode");
            StockMain.mainMenu.showScreen(StockMain.mainMenu.indexPage);
        }
        // After any key the current stock code follows the selection, so stocks must be non-empty
        // here.
        stockCode = (String) stocks[selectedIndex].extraData.get("m_cCode");
    }

    public void handleItemAction(int policy, boolean confirmed) {
        int offset = 0;
        int total;
        switch (policy) {
            // Codes 505 and 506 act like the left and right keys and cycle the column.
            case 505:
                keyPressed(leftKeyCode);
                return;
            case 506:
                keyPressed(rightKeyCode);
                return;
            case 507:
                // Jumps to the first row of the previous page; on page 0 nothing changes.
                int page = selectedIndex / 7;
                if (page > 0) {
                    selectedIndex = (page - 1) * 7;
                    repaint();
                }
                return;
            case 508:
                total = stocks.length;
                // Moves one page down, clamped to the last stock: with 10 stocks, 2 goes to 9 and
                // 3 also goes to 9.
                if (selectedIndex / 7 < total / 7) {
                    selectedIndex += 7;
                    selectedIndex = selectedIndex >= total - 1 ? total - 1 : selectedIndex;
                    repaint();
                }
                return;
            default:
                super.handleItemAction(policy, confirmed);
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (scrolling) {
            super.paint(g);
            return;
        }
        if (!isReady() || active) {
            super.paint(g);
            setReady(true);
        }
        // The list is drawn only in display mode 0, or in mode 1 without a network error, and
        // never while a repaint is pending.
        if (repaintNeeded) {
            return;
        }
        if (displayMode != 0 && (displayMode != 1 || networkError)) {
            return;
        }
        int blinkCounter = 0;
        int top = 30;
        int leftMargin = 0;
        int rightEdge = 240;
        int height = 180;
        g.setColor(0);
        // Clears a 240 by 180 black area below the 30-pixel top band before the header and rows
        // are drawn.
        g.fillRect(rightEdge + leftMargin - 240, top, 240, height);
        int textPadding = 2;
        g.setColor(16777215);
        g.drawString("股票名称", 0, 30, Graphics.LEFT | Graphics.TOP);
        switch (sortMode) {
            case 0: g.drawString("最新价", rightEdge + leftMargin, 30, Graphics.RIGHT | Graphics.TOP); break;
            case 1: g.drawString("振幅", rightEdge + leftMargin, 30, Graphics.RIGHT | Graphics.TOP); break;
            case 2: g.drawString("开盘价", rightEdge + leftMargin, 30, Graphics.RIGHT | Graphics.TOP); break;
            case 3: g.drawString("涨跌", rightEdge + leftMargin, 30, Graphics.RIGHT | Graphics.TOP); break;
            case 4: g.drawString("幅度", rightEdge + leftMargin, 30, Graphics.RIGHT | Graphics.TOP); break;
        }
        switch (displayMode) {
            case 0:
                clearAbortCommand();
                int group = selectedIndex / 7;
                int offset = selectedIndex % 7;
                // Full pages have 7 rows and the last page has count % 7; 10 stocks with selection
                // 8 give page 1, row 1 and 3 rows.
                int rowCount = group < stocks.length / 7 ? 7 : stocks.length % 7;
                // Erase the previous selection highlight before drawing the new one
                g.setColor(0);
                // Row i is drawn at y = 30 + 22 * (i + 1), so the highlight band for row 0 starts
                // just below the header line.
                g.fillRect(0, 30 + 22 * (lastIndex % 7) + 22, 240, 23);
                g.setColor(255);
                g.fillRect(0, 30 + 22 * offset + 22, 240, 23);
                g.setColor(16777215);
                stockCode = (String) stocks[selectedIndex].extraData.get("m_cCode");
                for (int i = 0; i < rowCount; ++i) {
                    int idx = group * 7 + i;
                    g.setColor(16777215);
                    g.drawString((String) stocks[idx].extraData.get("m_cName"), leftMargin,
                            30 + 22 * (i + 1), Graphics.LEFT | 16);
                    // A quote with open, high and low all zero has every price field set to the
                    // previous close, so the row shows the previous close as its price.
                    if (stocks[idx].open == 0 && stocks[idx].high == 0 && stocks[idx].low == 0) {
                        stocks[idx].loaded = true;
                        stocks[idx].high = stocks[idx].prevClose;
                        stocks[idx].amount = stocks[idx].prevClose;
                        stocks[idx].low = stocks[idx].prevClose;
                        stocks[idx].close = stocks[idx].prevClose;
                        stocks[idx].open = stocks[idx].prevClose;
                    }
                    int diff = stocks[idx].change();
                    // A flagged row is drawn yellow and its flag is cleared in the same pass, so
                    // the flash lasts for one paint.
                    if (changedFlags[idx] == 0) {
                        setChangeColor(g, diff);
                    } else {
                        g.setColor(16776960);
                        blinkCounter = 1;
                        changedFlags[idx] = 0;
                    }
                    switch (sortMode) {
                        case 0:
                            g.drawString(StockUtils.formatPrice(stocks[idx].close, (Boolean) stocks[idx].extraData.get("m_b3Bits")), leftMargin + rightEdge - textPadding, 30 + 22 * (i + 1), Graphics.RIGHT | Graphics.TOP);
                            break;
                        case 1:
                            g.setColor(16777215);
                            g.drawString(StockUtils.formatPriceHundredths(stocks[idx].amplitude()), leftMargin + rightEdge - textPadding, 30 + 22 * (i + 1), Graphics.RIGHT | Graphics.TOP);
                            break;
                        case 2:
                            int openDiff = stocks[idx].open;
                            // Stores the previous close in referencePrice to colour the open price
                            // against it.
                            referencePrice = stocks[idx].prevClose;
                            setChangeColor(g, openDiff - referencePrice);
                            g.drawString(StockUtils.formatPrice(openDiff, (Boolean) stocks[idx].extraData.get("m_b3Bits")), leftMargin + rightEdge - textPadding, 30 + 22 * (i + 1), Graphics.RIGHT | Graphics.TOP);
                            break;
                        case 3:
                            String change = StockUtils.formatPrice(stocks[idx].change(), (Boolean) stocks[idx].extraData.get("m_b3Bits"));
                            // A plus sign is added only when the change is positive.
                            if (diff > 0) {
                                change = new StringBuffer().append("+").append(change).toString();
                            }
                            g.drawString(change, leftMargin + rightEdge - textPadding, 30 + 22 * (i + 1), Graphics.RIGHT | Graphics.TOP);
                            break;
                        case 4:
                            String pct = StockUtils.formatPriceHundredths(stocks[idx].changePercent());
                            if (diff > 0) {
                                pct = new StringBuffer().append("+").append(pct).toString();
                            }
                            g.drawString(pct, leftMargin + rightEdge - textPadding, 30 + 22 * (i + 1), Graphics.RIGHT | Graphics.TOP);
                            break;
                    }
                }
                // Any yellow row schedules a repaint after 200 ms on the screen's one timer, which
                // draws it again in its normal colour.
                if (blinkCounter != 0) {
                    RefreshTask task = new RefreshTask(this);
                    if (timer == null) {
                        timer = new Timer();
                    }
                    timer.schedule(task, 200L);
                    blinkCounter = 0;
                }
                loaded = true;
                break;
            case 1:
                // In mode 1 the header is still drawn, followed by the dialog instead of rows.
                drawDialog(g);
        }
    }

    public void pointerPressed(int x, int y) {
        if (!loaded) {
            return;
        }
        if (scrolling) {
            super.pointerPressed(x, y);
            return;
        }
        // Taps above y 30 or below y 198 go to the parent handler.
        if (y < 30) {
            super.pointerPressed(x, y);
            return;
        }
        if (y > 198) {
            super.pointerPressed(x, y);
            return;
        }
        // For y 80, 50 / 22 is 2 with remainder 6, so row 1. For y 74, it is 2 with remainder 0,
        // so row 0. y 52 gives -1 and is ignored.
        int index = (y - 30) / 22;
        index = (y - 30) % 22 != 0 ? index - 1 : index - 2;
        if (index < 0) {
            return;
        }
        if (index >= stocks.length) {
            return;
        }
        int savedIndex = lastIndex;
        lastIndex = selectedIndex;
        int total = stocks.length;
        // On the last, partial page, taps below its last row restore lastIndex and are ignored;
        // with 10 stocks, rows 3 to 6 of page 1 do nothing.
        if (lastIndex / 7 == total / 7) {
            int remainder = total % 7;
            if (index + 1 > remainder) {
                lastIndex = savedIndex;
                return;
            }
        }
        // The tapped row is offset by the start of the current page, and the new selection also
        // becomes lastIndex.
        selectedIndex = (index + (lastIndex / 7) * 7) % total;
        lastIndex = selectedIndex;
        needsRedraw = true;
        repaint();
    }

    public void onPacketReceived(byte[] data) {
        Hashtable result = StockDataParser.parseNowDataList(data, 0);
        short count = ((Short) result.get("m_nSize")).shortValue();
        // Each full list replaces the quote array and resets all change flags to the new size.
        stocks = new QuoteRecord[count];
        for (int i = 0; i < count; ++i) {
            stocks[i] = (QuoteRecord) ((Hashtable) ((Vector) result.get("m_pnowData")).elementAt(i)).get("m_nowData");
        }
        changedFlags = new int[count];
    }

    public void onPushReceived(byte[] data) {
        Hashtable result = StockDataParser.parseItemList(data, 0);
        short count = ((Short) result.get("m_nSize")).shortValue();
        for (int i = 0; i < count; ++i) {
            int idx = ((Integer) ((Hashtable) ((Vector) result.get("m_pstData")).elementAt(i)).get("m_nIndex")).intValue();
            // Pushed rows are matched by their m_nIndex; indexes beyond the current array are
            // dropped.
            if (idx < stocks.length) {
                QuoteRecord updated = (QuoteRecord) ((Hashtable) ((Vector) result.get("m_pstData")).elementAt(i)).get("m_nowData");
                // A row is flagged for a yellow flash only when its close price differs from the
                // stored one; the record is replaced either way.
                if (updated.close != stocks[idx].close) {
                    changedFlags[idx] = 1;
                }
                stocks[idx] = updated;
            }
        }
    }

    public void onIdle() {
        // Relies on cachedNames having been filled by loadWatchlistNames; all cached names are
        // sent together with their count.
        PacketReader.setCurrentCommand((short) -32000);
        StockMain.session.sendRequest((short) -32000, (short) cachedNames.length, (short) 0, cachedNames);
    }

    public WatchlistScreen() {
        super.stage = 7;
        super.upButton.setEnabled(true);
        super.pageDownButton.setEnabled(true);
    }
}
