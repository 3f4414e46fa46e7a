/*
 * Shows the quote of one stock, super.stockCode, in one of two modes held in summaryMode.
 * onPacketReceived fills a short summary and selects summary mode. applyQuoteData fills a full
 * quote with three bid and three ask levels, selects detail mode and returns to page 0.
 * onPushReceived updates whichever mode is active, using a parser that matches that mode. paint
 * draws the summary, or the detail page chosen by pageIndex, which the keys and actions 507/508
 * move within 0..2. onIdle sends the quote request for the code through StockMain.session.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import k.StockMain;

public class StockDetailPage extends StockScreen {

    /**
     * Picks which of the three detail pages drawDetail draws. keyPressed keeps it within 0..2 and
     * changes it only outside summary mode. applyQuoteData resets it to 0.
     */
    private int pageIndex; // 0..2 when in realtime mode
    /**
     * onPacketReceived sets this to true and applyQuoteData sets it to false. onPushReceived uses
     * it to choose its parser, and paint uses it to choose the layout.
     */
    private boolean summaryMode; // true = summary, false = detail/realtime
    private String stockName = "";
    private int openPrice;
    private int highPrice;
    private int lowPrice;
    /**
     * Only drawSummary shows this value. Detail pages show latestPrice, and a detail-mode push
     * sets both this and latestPrice from record.close.
     */
    private int currentPrice;
    private int prevClose;
    private int latestPrice;
    private int tradeCount;
    private int turnover;
    private int marketFlag;
    /**
     * applyQuoteData fills these from nowData[6..17] and onPushReceived from the buy-sell array
     * [0..11]. Both use the same order: buy 1 to 3, then sell 1 to 3, with each price followed by
     * its volume.
     */
    private int buyPrice1;
    private int buyVolume1;
    private int buyPrice2;
    private int buyVolume2;
    private int buyPrice3;
    private int buyVolume3;
    private int sellPrice1;
    private int sellVolume1;
    private int sellPrice2;
    private int sellVolume2;
    private int sellPrice3;
    private int sellVolume3;

    /**
     * Starts in detail mode on page 0, hiding the base class's previous and right buttons.
     */
    public StockDetailPage() {
        this.summaryMode = false;
        this.pageIndex = 0;
        super.stage = 2;
        setPageState(1);
        super.prevButton.setVisible(false);
        super.rightButton.setVisible(false);
    }

    /**
     * The base class handles the key first; paging follows only outside summary mode. Up or -3
     * moves back and down or -4 moves forward, clamped to 0..2. For example, a down key on page 2
     * leaves pageIndex at 2 and skips the repaint.
     */
    public void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        if (keyCode == super.upKeyCode || keyCode == -3) {
            if (this.pageIndex > 0 && !this.summaryMode) {
                this.pageIndex--;
                repaint();
            }
        } else if (keyCode == super.downKeyCode || keyCode == -4) {
            if (this.pageIndex < 2 && !this.summaryMode) {
                this.pageIndex++;
                repaint();
            }
        }
    }

    /**
     * Actions 507 and 508 act like the up and down keys, so on-screen buttons page the same way
     * the keys do.
     */
    public void handleItemAction(int action, boolean isAlt) {
        switch (action) {
            case 507:
                keyPressed(super.upKeyCode);
                break;
            case 508:
                keyPressed(super.downKeyCode);
                break;
            default:
                super.handleItemAction(action, isAlt);
        }
    }

    public void paint(Graphics g) {
        g.setFont(super.font);
        // The flag is read before super.paint runs, so the early return uses the value from before
        // the base class painted.
        boolean hasNotData = super.repaintNeeded;
        super.paint(g);
        if (hasNotData) {
            return;
        }
        if (super.scrolling) {
            return;
        }
        // Drawing continues only when displayMode is 0, or when it is 1 with no networkError. Mode
        // 1 then draws the dialog and mode 0 draws the quote.
        if (super.displayMode != 0 && (super.displayMode != 1 || super.networkError)) {
            return;
        }
        if (super.displayMode != 0) {
            drawDialog(g);
        } else {
            clearAbortCommand();
            // 16777215 is 0xFFFFFF, white; 16776960, used for the volume lines, is 0xFFFF00,
            // yellow.
            g.setColor(16777215);
            if (this.summaryMode) {
                drawSummary(g);
            } else {
                drawDetail(g);
            }
        }
    }

    /**
     * Rows sit 22 pixels apart from y=30, so row n is at y=30+22n. Row 0 holds the name. Rows 1 to
     * 4 hold open, high, current and low, each coloured against referencePrice. Rows 5 and 6 show
     * turnover and trade count in yellow.
     */
    public void drawSummary(Graphics g) {
        int row = 0;
        String label = null;
        g.setColor(16777215);
        g.drawString(this.stockName, 0, 30 + 22 * row++, 20);
        label = "开盘:";
        drawRow(g, label, this.openPrice, super.referencePrice, row++);
        label = "最高:";
        drawRow(g, label, this.highPrice, super.referencePrice, row++);
        label = "当前值:";
        drawRow(g, label, this.currentPrice, super.referencePrice, row++);
        String label2 = "最低:";
        drawRow(g, label2, this.lowPrice, super.referencePrice, row++);
        g.setColor(16776960);
        g.drawString(new StringBuffer().append("成交金额:").append(StockUtils.formatOneDecimal(this.turnover)).toString(), 0, 30 + 22 * row++, 20);
        g.drawString(new StringBuffer().append("成交数量:").append(this.tradeCount).toString(), 0, 30 + 22 * row++, 20);
    }

    /**
     * The code line sits at row 0 (y=30) on every page. Page 0 places the name at y=52, then uses
     * drawRow from row 2 (y=74, 96). Its fixed y values 118, 140, 162 and 184 continue the same
     * 22-pixel grid as rows 4 to 7. Pages 1 and 2 start at row 1 (y=52). Page 1 runs through row
     * 7, listing asks from level 3 down to level 1; page 2 lists bids from level 1 to 3.
     */
    public void drawDetail(Graphics g) {
        int row = 2;
        g.drawString(new StringBuffer().append("股票代码:").append(super.stockCode).toString(), 0, 30, 20);
        switch (this.pageIndex) {
            case 0:
                g.drawString(new StringBuffer().append("股票名称:").append(this.stockName).toString(), 0, 52, 20);
                // An openPrice of 0 is the only test deciding whether the latest, open, high and
                // low rows show prevClose. When it does, prevClose is also the base, so
                // setChangeColor receives 0.
                if (this.openPrice == 0) {
                    drawRow(g, "最新价:", this.prevClose, this.prevClose, row++);
                } else {
                    drawRow(g, "最新价:", this.latestPrice, super.referencePrice, row++);
                }
                if (this.openPrice == 0) {
                    drawRow(g, "涨跌:", this.latestPrice, 0, row++);
                } else {
                    drawRow(g, "涨跌:", this.latestPrice - this.prevClose, 0, row++);
                }
                g.setColor(16777215);
                g.drawString("幅度:", 0, 118, 20);
                if (this.openPrice == 0) {
                    setChangeColor(g, 0);
                    g.drawString(StockUtils.formatPriceAuto(0), 0 + super.font.stringWidth("幅度:"), 118, 20);
                } else {
                    // The colour comes from latestPrice minus referencePrice, while the text uses
                    // prevClose. These stay consistent only while referencePrice holds the previous
                    // close.
                    setChangeColor(g, this.latestPrice - super.referencePrice);
                    // The change percentage is (latest - prevClose) * 100000 / referencePrice,
                    // computed in long so large prices cannot overflow int. For example, a change
                    // of 50 on a base of 1000 gives 5000, which formatPriceHundredths shows as a
                    // percentage. A zero referencePrice would throw here, so this branch needs a
                    // nonzero base.
                    g.drawString(new StringBuffer().append(StockUtils.formatPriceHundredths((int)((long)(this.latestPrice - this.prevClose) * 100000L / (long)super.referencePrice))).append("%").toString(), 0 + super.font.stringWidth("幅度:"), 118, 20);
                }
                row++;
                g.setColor(16776960);
                g.drawString(new StringBuffer().append("成交数量:").append(this.tradeCount).toString(), 0, 140, 20);
                g.drawString(new StringBuffer().append("成交金额:").append(StockUtils.formatOneDecimal(this.turnover)).toString(), 0, 162, 20);
                g.setColor(16777215);
                g.drawString(new StringBuffer().append("昨收盘:").append(StockUtils.formatPriceAuto(this.prevClose)).toString(), 0, 184, 20);
                row += 3;
                break;
            case 1: {
                int row1 = 1;
                if (this.openPrice == 0) {
                    drawRow(g, "今开盘:", this.prevClose, this.prevClose, row1++);
                    drawRow(g, "最高价:", this.prevClose, this.prevClose, row1++);
                } else {
                    drawRow(g, "今开盘:", this.openPrice, super.referencePrice, row1++);
                    drawRow(g, "最高价:", this.highPrice, super.referencePrice, row1++);
                }
                if (this.openPrice == 0) {
                    drawRow(g, "最低价:", this.prevClose, this.prevClose, row1++);
                } else {
                    drawRow(g, "最低价:", this.lowPrice, super.referencePrice, row1++);
                }
                g.setColor(16777215);
                g.drawString("卖价:", 0, 30 + 22 * row1, 20);
                row1++;
                drawRow(g, "卖三:", this.sellPrice3, super.referencePrice, row1++);
                drawRow(g, "卖二:", this.sellPrice2, super.referencePrice, row1++);
                drawRow(g, "卖一:", this.sellPrice1, super.referencePrice, row1++);
                break;
            }
            case 2: {
                int row1 = 1;
                g.setColor(16777215);
                g.drawString("买价:", 0, 30 + 22 * row1, 20);
                row1++;
                drawRow(g, "买一:", this.buyPrice1, super.referencePrice, row1++);
                drawRow(g, "买二:", this.buyPrice2, super.referencePrice, row1++);
                drawRow(g, "买三:", this.buyPrice3, super.referencePrice, row1++);
                break;
            }
        }
    }

    /**
     * Draws the label in white at x=0 and the value right after the label's pixel width. The
     * value's colour comes from setChangeColor(value - base). For example, row 3 lands at
     * y=30+66=96. Anchor 20 is Graphics.TOP|Graphics.LEFT.
     */
    private void drawRow(Graphics g,String label,int value,int base,int row) {
        g.setColor(16777215);
        g.drawString(label, 0, 30 + 22 * row, 20);
        setChangeColor(g, value - base);
        g.drawString(StockUtils.formatPriceAuto(value), 0 + super.font.stringWidth(label), 30 + 22 * row, 20);
    }

    /**
     * Summary mode is set before parsing, so an empty list still leaves the screen in summary mode
     * with its old values. This path does not touch pageIndex, prevClose, latestPrice or the
     * bid/ask fields.
     */
    public void onPacketReceived(byte[] data) {
        this.summaryMode = true;
        Hashtable result = StockDataParser.parseNowDataList(data, 0);
        short recordCount = ((Short)result.get("m_nSize")).shortValue();
        if (recordCount <= 0) {
            return;
        } else {
            // Uses only the last record; with recordCount 3, element 2 is read.
            Hashtable resp = (Hashtable)((Vector)result.get("m_pnowData")).elementAt(recordCount - 1);
            QuoteRecord record = (QuoteRecord)resp.get("m_nowData");
            this.openPrice = record.open;
            this.highPrice = record.high;
            this.lowPrice = record.low;
            this.currentPrice = record.close;
            this.tradeCount = record.volume;
            this.turnover = record.amount;
            this.stockName = (String)record.extraData.get("m_cName");
            return;
        }
    }

    /**
     * nowData has a fixed layout: 0 to 5 are open, high, low, latest, trade count and turnover; 6
     * to 17 are bid/ask pairs; index 18 is skipped; 19 is the previous close.
     */
    public void applyQuoteData(byte[] data) {
        this.summaryMode = false;
        this.pageIndex = 0;
        Hashtable result = StockDataParser.parseStockData(data, 0);
        this.stockName = (String)((Hashtable)result.get("m_cCodeInfo")).get("m_cName");
        // The short cast keeps the low 16 bits with sign extension, so 65535 becomes -1.
        this.marketFlag = (short)((IntArrayHolder)result.get("m_stockOtherData")).vector[0];
        int[] nowData = ((IntArrayHolder)result.get("m_stockNowData")).vector;
        this.openPrice = nowData[0];
        this.highPrice = nowData[1];
        this.lowPrice = nowData[2];
        this.latestPrice = nowData[3];
        this.tradeCount = nowData[4];
        this.turnover = nowData[5];
        this.buyPrice1 = nowData[6];
        this.buyVolume1 = nowData[7];
        this.buyPrice2 = nowData[8];
        this.buyVolume2 = nowData[9];
        this.buyPrice3 = nowData[10];
        this.buyVolume3 = nowData[11];
        this.sellPrice1 = nowData[12];
        this.sellVolume1 = nowData[13];
        this.sellPrice2 = nowData[14];
        this.sellVolume2 = nowData[15];
        this.sellPrice3 = nowData[16];
        this.sellVolume3 = nowData[17];
        this.prevClose = nowData[19];
    }

    /**
     * Input that is null or shorter than 2 bytes is ignored. A count of 0 returns without changes,
     * and otherwise only the last item is applied.
     */
    public void onPushReceived(byte[] data) {
        if (data == null || data.length < 2) {
            return;
        } else {
            Hashtable itemList;
            short count;
            int index;
            QuoteRecord record;
            // The summary branch updates only the fields drawSummary shows. latestPrice, prevClose
            // and the bid/ask levels keep their last values.
            if (this.summaryMode) {
                itemList = StockDataParser.parseItemList(data, 0);
                count = ((Short)itemList.get("m_nSize")).shortValue();
                if (count == 0) {
                    return;
                }
                Hashtable item = (Hashtable)((Vector)itemList.get("m_pstData")).elementAt(count - 1);
                record = (QuoteRecord)item.get("m_nowData");
                this.openPrice = record.open;
                this.highPrice = record.high;
                this.lowPrice = record.low;
                this.tradeCount = record.volume;
                this.turnover = record.amount;
                this.stockName = (String)record.extraData.get("m_cName");
                this.currentPrice = record.close;
            } else {
                itemList = StockDataParser.parseItemListWithBuy(data, 0);
                count = ((Short)itemList.get("m_nSize")).shortValue();
                if (count == 0) {
                    return;
                }
                index = count - 1;
                Hashtable item = (Hashtable)((Vector)itemList.get("m_pstData")).elementAt(index);
                record = (QuoteRecord)item.get("m_nowData");
                this.openPrice = record.open;
                this.highPrice = record.high;
                this.lowPrice = record.low;
                this.tradeCount = record.volume;
                this.turnover = record.amount;
                this.stockName = (String)record.extraData.get("m_cName");
                this.currentPrice = record.close;
                // The same last item is fetched again to reach its other-data and buy-sell arrays.
                Hashtable vectorItem = (Hashtable)((Vector)itemList.get("m_pstData")).elementAt(index);
                int flagValue = (short)((IntArrayHolder)vectorItem.get("m_othData")).vector[0];
                this.marketFlag = flagValue;
                this.prevClose = record.prevClose;
                this.latestPrice = record.close;
                // The buy-sell array has no OHLC prefix, so its indexes run 6 lower than nowData's
                // in applyQuoteData.
                int[] quoteData = ((IntArrayHolder)vectorItem.get("m_lBuySellData")).vector;
                this.buyPrice1 = quoteData[0];
                this.buyVolume1 = quoteData[1];
                this.buyPrice2 = quoteData[2];
                this.buyVolume2 = quoteData[3];
                this.buyPrice3 = quoteData[4];
                this.buyVolume3 = quoteData[5];
                this.sellPrice1 = quoteData[6];
                this.sellVolume1 = quoteData[7];
                this.sellPrice2 = quoteData[8];
                this.sellVolume2 = quoteData[9];
                this.sellPrice3 = quoteData[10];
                this.sellVolume3 = quoteData[11];
            }
            return;
        }
    }

    /**
     * The command depends on StockUtils.isKnownCode. It is passed to
     * PacketReader.setCurrentCommand before the request for this single code goes through
     * StockMain.session.
     */
    public void onIdle() {
        short command = 0;
        if (StockUtils.isKnownCode(super.stockCode)) {
            command = -32000;
        } else {
            command = -31742;
        }
        PacketReader.setCurrentCommand(command);
        String[] codes = new String[] {super.stockCode};
        StockMain.session.sendRequest(command, (short)1, (short)1, codes);
    }
}
