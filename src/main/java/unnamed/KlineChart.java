/*
 * Draws a candlestick chart for one stock, with volume bars and 5, 10 and 20 bar moving averages,
 * and keeps the bars current. onIdle asks the session for up to maxDays bars of the current period
 * at the current offset. onPacketReceived fills candles, count and the price range from the reply.
 * onPushReceived merges a live quote into the newest bar or appends a new bar, but only while
 * offset is 0. paint lays out price and volume areas from sizes fixed in the constructor and
 * scales each price between minValue and maxValue. The left and right keys move offset, and
 * setPeriod and cyclePeriod change the period and reset offset.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import k.StockMain;

public class KlineChart extends StockScreen {
    /**
     * The number of bars onIdle asks for.
     */
    private static byte maxDays = 50;
    public static final byte margin = (byte)Resources.lineHeight;
    private short chartLeft;
    private short chartTop;
    private short chartBottom;
    private short chartWidth;
    private short chartHeight;
    private short volumeTop;
    private short volumeBottom;
    private short volumeHeight;
    /**
     * The period code sent in each request. periodLabel and cyclePeriod use the same seven values:
     * 0x10 is 16, 0x30 is 48, and so on.
     */
    private short period;
    /**
     * Sent to the server with each request. The left key raises it and the right key lowers it,
     * never below 0. Pushed quotes are applied only at 0.
     */
    private short offset;
    private int lastTimestamp;
    private int firstTimestamp;
    private String stockName;
    private int maxValue;
    private int minValue;
    /**
     * The cumulative volume of the last pushed quote. It turns the next cumulative total into the
     * volume for a single bar.
     */
    public int lastVolume;
    private Candle[] candles;
    private int count;
    /**
     * The high and low of the newest bar as built from pushes. They are seeded from the last
     * loaded candle and reset to the price when a new bar starts.
     */
    private int peakHigh;
    private int bottomLow;

    public KlineChart() {
        stage = 1;
        chartLeft = 36;
        // The width assumes a 240px screen. The candles array has 51 slots at 4px each, which
        // fills the 204px width exactly.
        chartWidth = (short)(240 - chartLeft);
        // The height left after a fixed 68px and the margin is split by integer division: 4/6 for
        // prices and 3/9 for volume. Example: screenHeight 320 and margin 16 leave 236, which
        // gives chartHeight 153 and volumeHeight 78.
        chartHeight = (short)((screenHeight - 60 - margin - 8) / 6 * 4 - 3);
        chartTop = (short)(30 + margin);
        chartBottom = (short)(chartTop + chartHeight);
        volumeHeight = (short)((screenHeight - 60 - margin - 8) / 9 * 3);
        volumeTop = (short)(chartBottom + 1);
        volumeBottom = (short)(volumeTop + volumeHeight);
        period = 16;
        // The array has one slot more than the maxDays candles requested. onPacketReceived and
        // onPushReceived both cap count at maxDays + 1.
        candles = new Candle[maxDays + 1];
        offset = 0;
        setPageState(1);
        updatePeriodName();
        upButton.setVisible(false);
        pageDownButton.setVisible(false);
    }

    /**
     * Returns one simple moving average per loaded candle, taken over candles[].close. The first
     * n-1 entries average only the candles seen so far, so the line starts at the first candle and
     * is not left empty. With count 0 the result is empty.
     */
    public int[] movingAverage(int n) {
        int total = count;
        int[] result = new int[total];
        int sum = 0;
        for (int i = 0; i < (n < total ? n : total); i++) {
            int val = candles[i].close;
            sum = sum + val;
            result[i] = sum / (i + 1);
        }
        // The sum drops the close n places back as it adds the new one, keeping a window of n.
        // Example with n 2 and closes 10, 20, 30, 40: the first loop gives 10 and 15, then the sum
        // slides to 50 and 70, giving 25 and 35. Division truncates.
        for (int i = n; i < total; i++) {
            sum = sum + (candles[i].close - candles[i - n].close);
            result[i] = sum / n;
        }
        return result;
    }

    public int getLastTimestamp() {
        return lastTimestamp;
    }

    public int getFirstTimestamp() {
        return firstTimestamp;
    }

    public short getPeriod() {
        return period;
    }

    public String periodLabel() {
        switch (period) {
            // Any code outside these seven gives an empty label, so nothing is drawn beside the
            // stock name.
            case 0x0010: return "\u65E5";
            case 0x0030: return "5\u5206";
            case 0x0040: return "15\u5206";
            case 0x0050: return "30\u5206";
            case 0x0060: return "60\u5206";
            case 0x0080: return "\u5468";
            case 0x0090: return "\u6708";
            default: return "";
        }
    }

    public void keyPressed(int key) {
        super.keyPressed(key);
        // Each change re-shows this screen through the main menu. The right key is ignored at
        // offset 0, so offset never goes negative.
        if (key == leftKeyCode) {
            offset = (short)(offset + 1);
            StockMain.mainMenu.showScreen(this);
        } else if (key == rightKeyCode) {
            if (offset > 0) {
                offset = (short)(offset - 1);
                StockMain.mainMenu.showScreen(this);
            }
        }
    }

    public void handleItemAction(int screenId, boolean isHardware) {
        switch (screenId) {
            // 505 and 506 act as the left and right keys, so on-screen controls follow the same
            // offset rules as keyPressed.
            case 505: keyPressed(leftKeyCode); break;
            case 506: keyPressed(rightKeyCode); break;
            default: super.handleItemAction(screenId, isHardware); break;
        }
        updatePeriodName();
    }

    public void paint(Graphics g) {
        // This is read before super.paint runs. When it was set, only the base screen is drawn.
        boolean errorState = repaintNeeded;
        if (scrolling) {
            super.paint(g);
            return;
        }
        super.paint(g);
        if (errorState) return;
        // The frame and grid are drawn in mode 0, and in mode 1 unless a network error is flagged.
        // Mode 1 then shows the dialog over them instead of the bars.
        if (displayMode == 0 || (displayMode == 1 && !networkError)) {
            // chart border
            g.setColor(0xff0000);
            g.drawRect(chartLeft, chartTop, chartWidth - 1, chartHeight);
            // horizontal grid lines
            g.setColor(0xff8000);
            for (int i = 1; i <= 3; i++) {
                // Three lines split the price area into quarters, matching the five price labels
                // drawn below.
                g.drawLine(chartLeft, chartTop + chartHeight / 4 * i,
                        chartLeft + chartWidth, chartTop + chartHeight / 4 * i);
            }
            // volume area border
            g.setColor(0xff8000);
            g.drawRect(chartLeft, volumeTop, chartWidth - 1, volumeHeight);
            // volume grid lines
            for (int i = 1; i <= 2; i++) {
                // Two lines split the volume area into thirds, measured up from volumeBottom.
                g.drawLine(chartLeft, volumeBottom - volumeHeight / 3 * i,
                        chartLeft + chartWidth, volumeBottom - volumeHeight / 3 * i);
            }
            if (displayMode == 0) {
                clearAbortCommand();
                // stock name (left)
                g.setColor(0x00ff00);
                g.drawString(stockName, chartLeft, 30, Graphics.TOP | Graphics.LEFT);
                // period label (right)
                g.drawString(periodLabel(), 240, 30, Graphics.TOP | Graphics.RIGHT);

                int minVolume = 0;
                int maxVolume = 0;

                // draw candles with body and shadow lines
                for (int i = 0; i < count; i++) {
                    Candle candle = candleAt(i);
                    // Each bar gets a 4px slot and starts one pixel in from the slot's left edge.
                    // The 3px body with its wick at xPos + 1 leaves a 1px gap between bars.
                    int xPos = chartLeft + 4 * i + 1;

                    // The scaled value is a height above chartBottom, so subtracting it gives a y,
                    // and larger prices sit higher. maxY is the body's upper edge.
                    int maxY = chartBottom - StockUtils.ratioScaled(candle.bodyTop,
                            minValue, maxValue, chartHeight);
                    // The body height is found by scaling bodyHeight as an offset above minValue.
                    // That gives a pixel height, not a y position.
                    int bodyMin = minValue + candle.bodyHeight;
                    int bodyH = StockUtils.ratioScaled(bodyMin, minValue, maxValue, chartHeight);

                    // Rising bars are a red outline (drawRect with width 2 covers 3px), and
                    // falling bars are a filled cyan body. Both get wicks from the body top up to
                    // the high and from the body bottom down to the low.
                    if (candle.rising) {
                        g.setColor(0xff0000);
                        g.drawRect(xPos, maxY, 2, bodyH);
                        g.drawLine(xPos + 1, maxY, xPos + 1,
                                chartBottom - StockUtils.ratioScaled(candle.high, minValue, maxValue, chartHeight));
                        g.drawLine(xPos + 1, maxY + bodyH, xPos + 1,
                                chartBottom - StockUtils.ratioScaled(candle.low, minValue, maxValue, chartHeight));
                    } else {
                        g.setColor(0x00ffff);
                        g.fillRect(xPos, maxY, 3, bodyH);
                        g.drawLine(xPos + 1, maxY, xPos + 1,
                                chartBottom - StockUtils.ratioScaled(candle.high, minValue, maxValue, chartHeight));
                        g.drawLine(xPos + 1, maxY + bodyH, xPos + 1,
                                chartBottom - StockUtils.ratioScaled(candle.low, minValue, maxValue, chartHeight));
                    }

                    // Both extremes start at 0, so the volume scale always includes 0 even when
                    // every volume is positive.
                    minVolume = (minVolume < candle.volume) ? minVolume : candle.volume;
                    maxVolume = (maxVolume > candle.volume) ? maxVolume : candle.volume;
                }

                // volume bars (yellow)
                g.setColor(0xFFFF00);
                for (int i = 0; i < count; i++) {
                    Candle candle = candleAt(i);
                    int xPos = chartLeft + 4 * i + 1;
                    // Each volume bar is a 1px line at the wick's x, running from the scaled
                    // volume down to volumeBottom.
                    g.drawLine(xPos + 1,
                            volumeBottom - StockUtils.ratioScaled(candle.volume, minVolume, maxVolume, volumeHeight),
                            xPos + 1, volumeBottom);
                }

                // 5-period moving average (white)
                int[] ma5 = movingAverage(5);
                int len5 = ma5.length;
                int[] ma5Y = new int[ma5.length];
                for (int i = 0; i < len5; i++) {
                    ma5Y[i] = chartBottom - StockUtils.ratioScaled(ma5[i], minValue, maxValue, chartHeight);
                }
                g.setColor(0xFFFFFF);
                for (int i = 0; i < len5 - 1; i++) {
                    // Line points sit at the slot's left edge, 1px left of the body, and each
                    // average joins the next, so count bars give count - 1 segments.
                    g.drawLine(chartLeft + i * 4, ma5Y[i], chartLeft + (i + 1) * 4, ma5Y[i + 1]);
                }

                // 10-period moving average (yellow)
                int[] ma10 = movingAverage(10);
                int len10 = ma10.length;
                int[] ma10Y = new int[ma10.length];
                for (int i = 0; i < len10; i++) {
                    ma10Y[i] = chartBottom - StockUtils.ratioScaled(ma10[i], minValue, maxValue, chartHeight);
                }
                g.setColor(0xFFFF00);
                for (int i = 0; i < len10 - 1; i++) {
                    g.drawLine(chartLeft + i * 4, ma10Y[i], chartLeft + (i + 1) * 4, ma10Y[i + 1]);
                }

                // 20-period moving average (magenta)
                int[] ma20 = movingAverage(20);
                int len20 = ma20.length;
                int[] ma20Y = new int[ma20.length];
                for (int i = 0; i < len20; i++) {
                    ma20Y[i] = chartBottom - StockUtils.ratioScaled(ma20[i], minValue, maxValue, chartHeight);
                }
                g.setColor(0xFF00FF);
                for (int i = 0; i < len20 - 1; i++) {
                    g.drawLine(chartLeft + i * 4, ma20Y[i], chartLeft + (i + 1) * 4, ma20Y[i + 1]);
                }

                g.setColor(0x00ffff);
                // price axis labels (left side)
                for (int i = 0; i < 5; i++) {
                    // Labels step up from minValue by a quarter of the range. Example: min 1000
                    // and max 1400 give 1000 to 1400 in steps of 100, each raised 3px to sit on
                    // its line.
                    int val = minValue + (maxValue - minValue) / 4 * i;
                    StockUtils.drawSegmentText(g,
                            StockUtils.formatPriceAuto(val),
                            0, chartBottom - chartHeight / 4 * i - 3);
                }

                // volume axis labels
                g.setColor(0xFFFF00);
                // The minimum volume is labelled at the bottom and the maximum at the upper volume
                // grid line.
                StockUtils.drawSegmentText(g, "" + minVolume, 0, volumeBottom - 8);
                StockUtils.drawSegmentText(g, "" + maxVolume, 0, volumeBottom - volumeHeight / 3 * 2 - 8);

                // time labels at bottom
                g.setColor(0xff0000);
                // Timestamps are printed at fixed positions, x 36 and 192 at y 200, not at the
                // chart's computed bottom.
                StockUtils.drawSegmentText(g, "" + getFirstTimestamp(), chartLeft, 200);
                StockUtils.drawSegmentText(g, "" + getLastTimestamp(), 192, 200);
            } else {
                drawDialog(g);
            }
        }
    }

    public Candle candleAt(int index) {
        // An index out of range gives null. paint only asks for 0 to count - 1.
        if (index >= 0 && index < candles.length) {
            return candles[index];
        }
        return null;
    }

    public void onPacketReceived(byte[] data) {
        // count is cleared first, so a null, short or empty reply leaves an empty chart for paint
        // and the moving averages.
        count = 0;
        if (data == null) return;
        // The reply must be longer than the code info block plus two bytes before it is parsed.
        if (data.length <= StockDataParser.codeInfoSize() + 2) return;

        Hashtable parsed = StockDataParser.parseDayInfoBlock(data, 0);
        stockName = (String)((Hashtable)parsed.get("m_cCodeInfo")).get("m_cName");
        short n = (short)((Short)parsed.get("m_nDayLen")).shortValue();
        int skip = 0;
        if (n > maxDays + 1) {
            n = (short)(maxDays + 1);
            skip = n - maxDays - 1;
        }
        Vector rows = (Vector)parsed.get("m_sData");
        // n is also limited to the rows actually present.
        if (n > rows.size() - skip) {
            n = (short)(rows.size() - skip);
        }
        if (n <= 0) return;
        int[] firstRow = ((IntArrayHolder)rows.elementAt(skip)).vector;
        // firstRow[0] is the oldest bar's timestamp. The price range starts at that row's low and
        // at 0, then widens over every row.
        firstTimestamp = firstRow[0];
        minValue = firstRow[3];
        maxValue = 0;

        for (int i = skip; i < n + skip; i++) {
            int[] row = ((IntArrayHolder)rows.elementAt(i)).vector;

            int low = row[3];
            int high = row[2];
            // Columns follow the Candle argument order used in onPushReceived (open, close, low,
            // high, volume): row[1] open, row[4] close, row[3] low, row[2] high, row[5] volume.
            candles[i] = new Candle(row[1], row[4], low, high, row[5]);

            minValue = (minValue < low) ? minValue : low;
            maxValue = (maxValue > high) ? maxValue : high;
        }
        lastTimestamp = ((IntArrayHolder)rows.elementAt(skip + n - 1)).vector[0];
        count = n;

        // The newest bar's high and low seed the running extremes that onPushReceived uses when it
        // rebuilds a bar.
        peakHigh = candles[count - 1].high;
        int idx = count - 1;
        bottomLow = candles[idx].low;
    }

    public void onPushReceived(byte[] data) {
        int adjust = 0;
        // Pushes apply only to the live view at offset 0, and only once bars are loaded, because
        // the newest bar is read at count - 1.
        if (offset != 0 || count <= 0) return;

        Hashtable parsed = StockDataParser.parseItemList(data, 0);
        short n = (short)((Short)parsed.get("m_nSize")).shortValue();
        if (n <= 0) return;

        int lastIdx = n - 1;
        int adjust2 = 0;
        // Only the last entry of the pushed list is used.
        Hashtable entry = (Hashtable)((Vector)parsed.get("m_pstData")).elementAt(lastIdx);
        QuoteRecord quote = (QuoteRecord)entry.get("m_nowData");
        // m_othData[0] is compared with the bar length below: a multiple of the length starts a
        // new bar.
        short quoteIdx = (short)((IntArrayHolder)entry.get("m_othData")).vector[0];
        int adjust3 = 0;

        int price = quote.close;
        int high = quote.low;
        int low = quote.high;
        int volume = quote.volume;

        // Periods 48, 64, 80 and 96 use bars of 5, 15, 30 and 60 units, stored in adjust3 below.
        // Every other period takes this first branch.
        if (period != 48 && period != 64 && period != 80 && period != 96) {
            // day, week and month charts: update the last bar in place
            int newLow = high;
            newLow = (newLow < candles[count - 1].low) ? newLow : candles[count - 1].low;
            int newHigh = low;
            newHigh = (newHigh > candles[count - 1].high) ? newHigh : candles[count - 1].high;
            Candle cur = candles[count - 1];
            // The open is kept and the close becomes the pushed price. The range widens to cover
            // the quote, and the volume is replaced by the pushed figure.
            candles[count - 1] = new Candle(cur.open, price, newLow, newHigh, volume);
        } else {
            // minute charts: merge into the current bar or start a new one
            switch (period) {
                case 80:
                    adjust3 = 30;
                    // A value above the bar length has convertTimeCode of lastTimestamp's last
                    // four digits subtracted. adjust is flagged as -1 so the pushed volume is
                    // treated as a cumulative total.
                    if (quoteIdx > 30) {
                        quoteIdx = (short)(quoteIdx - StockUtils.convertTimeCode(lastTimestamp % 10000));
                        adjust = -1;
                    }
                    if (quoteIdx % 30 == 0) adjust2 = 1;
                    break;
                case 48:
                    adjust3 = 5;
                    if (quoteIdx > 5) {
                        quoteIdx = (short)(quoteIdx - StockUtils.convertTimeCode(lastTimestamp % 10000));
                        adjust = -1;
                    }
                    if (quoteIdx % 5 == 0) adjust2 = 1;
                    break;
                case 64:
                    adjust3 = 15;
                    if (quoteIdx > 15) {
                        quoteIdx = (short)(quoteIdx - StockUtils.convertTimeCode(lastTimestamp % 10000));
                        adjust = -1;
                    }
                    if (quoteIdx % 15 == 0) adjust2 = 1;
                    break;
                case 96:
                    adjust3 = 60;
                    if (quoteIdx > 60) {
                        quoteIdx = (short)(quoteIdx - StockUtils.convertTimeCode(lastTimestamp % 10000));
                        adjust = -1;
                    }
                    if (quoteIdx % 60 == 0) adjust2 = 1;
                    break;
                default:
                    break;
            }
            if (adjust2 == 0) {
                // The newest bar is rebuilt in place: count drops here and the count++ after the
                // branch restores it. The bar keeps its open and takes the running bottomLow and
                // peakHigh.
                count--;
                int newLow = high;
                newLow = (newLow < candles[count].low) ? newLow : candles[count].low;
                int newHigh = low;
                newHigh = (newHigh > candles[count].high) ? newHigh : candles[count].high;
                peakHigh = (price > peakHigh) ? price : peakHigh;
                bottomLow = (price < bottomLow) ? price : bottomLow;
                // When flagged, the bar's volume is the cumulative total minus what was traded
                // before this bar: the last cumulative total less this bar's volume so far.
                adjust = (adjust == -1) ? lastVolume - candles[count].volume : adjust;
                lastVolume = volume;
                // Example: lastVolume 1300 with 300 already in this bar makes adjust 1000, so a
                // cumulative 1500 stores 500 for the bar.
                candles[count] = new Candle(candles[count].open, price, bottomLow, peakHigh, volume - adjust);
            } else {
                // When all 51 slots are full, the oldest bar is dropped by shifting the rest left,
                // and firstTimestamp moves forward by one bar length.
                if (count == maxDays + 1) {
                    for (int i = 0; i < count - 1; i++) {
                        candles[i] = candles[i + 1];
                    }
                    count--;
                    firstTimestamp = StockUtils.minutesToClock((short)((StockUtils.convertTimeCode(firstTimestamp % 10000)) + adjust3));
                }
                // Example: lastVolume 1000 and a cumulative 1300 start the new bar at 300. Without
                // the flag, the whole pushed volume is used.
                adjust = (adjust == -1) ? lastVolume : adjust;
                lastVolume = volume;
                // A new bar opens, closes and spans only the pushed price.
                candles[count] = new Candle(price, price, price, price, volume - adjust);
                peakHigh = price;
                bottomLow = price;
            }
            // lastTimestamp moves forward by quoteIdx from its own last four digits, converted
            // through convertTimeCode and back with minutesToClock.
            lastTimestamp = StockUtils.minutesToClock((short)(StockUtils.convertTimeCode(lastTimestamp % 10000) + quoteIdx));

            count++;
        }
        // Both branches widen the stored price range to cover the quote, so paint scales the
        // updated bars inside it.
        minValue = (minValue < high) ? minValue : high;
        maxValue = (maxValue > low) ? maxValue : low;
    }

    public void onIdle() {
        String code = StockScreen.stockCode;
        // The command is 0x8900 with the period in the low bits, for example 0x8910 for 16.
        // PacketReader is set to the same command before the request is sent.
        PacketReader.setCurrentCommand((short)(0xFFFF8900 | period));
        String[] codes = { code };
        StockMain.session.sendRequest((short)(0xFFFF8900 | period), (short)maxDays, offset, codes);
    }

    private void updatePeriodName() {
        // the label is built but not used
        switch (period) {
            case 16: {
                String label = "\u65E5K\u7EBF";
                break;
            }
            case 128: {
                String label = "\u5468K\u7EBF";
                break;
            }
            case 144: {
                String label = "\u6708K\u7EBF";
                break;
            }
            case 48: {
                String label = "5\u5206\u949FK\u7EBF";
                break;
            }
            case 64: {
                String label = "15\u5206\u949FK\u7EBF";
                break;
            }
            case 80: {
                String label = "30\u5206\u949FK\u7EBF";
                break;
            }
            case 96: {
                String label = "60\u5206\u949FK\u7EBF";
                break;
            }
            default:
                break;
        }
    }

    public void setPeriod(short p) {
        // Resetting offset returns to the newest bars, where pushes apply.
        period = p;
        offset = 0;
    }

    public void cyclePeriod() {
        // Cycles 16, 128, 144, 48, 64, 80, 96 and back to 16. An unknown period is left unchanged,
        // but offset is still reset.
        switch (period) {
            case 16:
                period = 128;
                break;
            case 128:
                period = 144;
                break;
            case 144:
                period = 48;
                break;
            case 48:
                period = 64;
                break;
            case 64:
                period = 80;
                break;
            case 80:
                period = 96;
                break;
            case 96:
                period = 16;
                break;
        }
        updatePeriodName();
        offset = 0;
    }
}
