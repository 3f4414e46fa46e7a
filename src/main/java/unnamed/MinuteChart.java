/*
 * Draws an intraday minute chart of one stock: a price line over 240 one-pixel minute columns,
 * scaled evenly above and below the previous close, with per-minute volume-change bars beneath it.
 * onPacketReceived rebuilds the history from a full reply, onPushReceived appends newer minutes
 * from pushed quotes, and both recompute the range that paint and the scale painters read. onIdle
 * requests data for the current stock code. Left and right keys, or commands 505 and 506, step the
 * scale mode and force a short repaint of labels and price only.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import k.StockMain;

public class MinuteChart extends StockScreen
{
	public static final byte margin = (byte) Resources.headerHeight;
	/**
	 * Part of chartHeight left over after splitting it into sixths; it is taken off the volume
	 * area so the price area gets exactly four sixths.
	 */
	private short gridRemainder;
	/**
	 * When set, the next drawCurrentPrice shows the price in yellow and clears it, and paint
	 * schedules a RefreshTask.
	 */
	public boolean dirty;
	public int lastPrice;
	/**
	 * One row per minute: column 0 price, column 1 volume as received, column 2 the change from
	 * the previous row's column 1. The row index is also the pixel column.
	 */
	private int[][] history;
	private int pointCount;
	/**
	 * Larger distance of the high or low from prevClose; the price area spans prevClose minus
	 * range to prevClose plus range.
	 */
	private int range;
	/**
	 * Scale shown: 1 price labels, 0 none, -1 percent labels.
	 */
	private int mode = 1;
	private short chartHeight;
	// Cumulative day volume from the minute reply header, as KlineChart.lastVolume.
	public int lastVolume;
	private short chartWidth;
	private int maxPrice;
	private int maxDelta;
	private int prevClose;
	private short originX;
	private int minPrice;
	public RefreshTask repaintTask;
	/**
	 * True only while keyPressed forces a repaint, so paint takes its short path.
	 */
	public boolean repainting;
	private short volumeHeight;
	private short lowerY;
	private short bottomY;
	private short fullWidth;
	/**
	 * Both delta bounds start at 0, so minDelta stays at or below 0 and maxDelta at or above it.
	 */
	private int minDelta;
	private String stockName;
	private short priceHeight;
	private short topY;
	private short midY;

	/**
	 * Lays out the chart below a 30-pixel title band. For a chartHeight of 200: remainder 2,
	 * priceHeight 132, volumeHeight 66, and midY sits 132 pixels below topY.
	 */
	public MinuteChart()
	{
		 dirty = false;		 repainting = false;		 repaintTask = null;		   super.stage = 0;		 originX = 0;		 fullWidth = (short)(StockScreen.screenWidth - originX);		 chartWidth = 240;		 chartHeight = (short)(StockScreen.screenHeight - 60 - margin - 13);		 gridRemainder = (short)(chartHeight%6);		 priceHeight = (short)(chartHeight / 6 * 4);		 topY = (short)(30 + margin);		 midY = (short)(topY + priceHeight);		 volumeHeight = (short)(chartHeight - priceHeight - gridRemainder);		 lowerY = (short)(midY - gridRemainder);		 bottomY = (short)(StockScreen.screenHeight - 13 - 30);		   history = new int[240][3];		   setPageState(1);		   super.upButton.setVisible(false);		   super.pageDownButton.setVisible(false);	}

	public int getRangePercent()
	{
		// Returns range as a percentage of the previous close in thousandths of a percent, e.g.
		// range 50 on prevClose 1000 gives 5000. A zero previous close returns 1 so the division
		// never divides by zero.
		if (this.prevClose == 0) {			 return 1;		} 		 return (int)(this.range * 100000L / this.prevClose);	}

	/**
	 * Each key steps mode only while it is in range, so mode moves among 1, 0 and -1 and stops at
	 * the ends. serviceRepaints runs the paint before repainting is reset.
	 */
	public void keyPressed(int code)
	{
		super.keyPressed(code);

		if (code == super.leftKeyCode) {			 if (this.mode >= 0) {				 this.mode -= 1;				 this.repainting = true;				 repaint();				 serviceRepaints();				 this.repainting = false;			}		} else if (code == super.rightKeyCode) {			 if (this.mode <= 0) {				 this.mode += 1;				 this.repainting = true;				 repaint();				 serviceRepaints();				 this.repainting = false;			}		}	}

	/**
	 * Uses a new Timer each call and runs a RefreshTask for this chart once after 200 ms.
	 */
	private void scheduleRepaint(Graphics g)
	{   this.repaintTask = new RefreshTask(this);          Timer t = new Timer();          t.schedule(this.repaintTask, 200L);	}

	public void handleItemAction(int command, boolean fromUI)
	{
		switch (command) { 				case 506: keyPressed(super.rightKeyCode); 					break; 				case 505: keyPressed(super.leftKeyCode); 					break; 				default: super.handleItemAction(command, fromUI);		}	}

	/**
	 * The short path, for a key-driven repaint in display mode 0, draws the mode's scale and, if
	 * mode is not 0, the price, then stops unless scrolling. Otherwise the chart is drawn only
	 * after StockScreen paints, not while scrolling or with a repaint pending, and only in display
	 * mode 0, or 1 without a network error; mode 1 gets the dialog instead of data.
	 */
	public void paint(Graphics g)
	{
		g.setFont(super.font);

		// dirty is read before drawCurrentPrice clears it, so a paint that shows the yellow price
		// still schedules the RefreshTask at its end.
		if ((this.repainting) && (super.displayMode == 0)) {			 if (this.mode == 1) {				 drawPriceScale(g, this.range);			} else if (this.mode == -1) {				 drawPercentScale(g, getRangePercent());			}		}		 boolean needRepaint = this.dirty;		 if ((super.displayMode == 0) && (this.repainting) && (this.mode != 0)) {			 drawCurrentPrice(g);			 if (!super.scrolling) {				 return;			}		}		 super.paint(g);		 if (super.scrolling) {			 return;		}		 if (StockScreen.repaintNeeded) {			 return;		}		 if ((super.displayMode != 0) && ((super.displayMode != 1) || (super.networkError))) {			 return;		}
		g.setColor(16711680);

		g.drawRect(this.originX, this.topY, this.chartWidth - 1, this.chartHeight);
		       	g.drawLine(this.originX + this.chartWidth / 2, this.topY, this.originX + this.chartWidth / 2, this.bottomY);
		         	g.setColor(65280);
		         // Quarter lines of the price area; the middle, yellow one is at the
		         // previous-close level the scale labels mark.
		         for (int count = 1; count <= 3; count++) {
		         	if (count == 2) {
		         		g.setColor(16776960);		         	} else {
		         		g.setColor(16711680);		         	}		         	g.drawLine(this.originX, this.topY + this.priceHeight / 4 * count, this.originX + this.chartWidth, this.topY + this.priceHeight / 4 * count);		         }		         	g.setColor(16744448);
		         	// Three-pixel bar at midY divides price from volume; two lines then split the
		         	// volume area into thirds up from bottomY.
		         	g.fillRect(this.originX, this.topY + this.priceHeight, this.chartWidth, 3);
		         		         	for (int count = 1; count <= 2; count++) {
		         		g.drawLine(this.originX, this.bottomY - this.volumeHeight / 3 * count, this.originX + this.chartWidth, this.bottomY - this.volumeHeight / 3 * count);		         	}
		         	g.setColor(16776960);		         	StockUtils.drawSegmentText(g, "9:30", this.originX, this.bottomY + 3);		         	StockUtils.drawSegmentText(g, "11:30", this.originX + this.chartWidth / 2 - 15, this.bottomY + 3);		         	StockUtils.drawSegmentText(g, "15:00", this.originX + this.chartWidth - 30, this.bottomY + 3);
		         		         	if (super.displayMode == 0) {		         		clearAbortCommand();
		         				         		// range and its percentage are read once so the line
		         				         		// and the labels drawn after it use the same values.
		         				         		int oldRange = this.range;		         		int rangePercent = getRangePercent();		         		g.drawString(this.stockName, this.originX, 30, 4 | 0x10);
		         				         		drawCurrentPrice(g);
		         				         		// Price y values are stored first so a second pass
		         				         		// can join each minute to the next, n points giving
		         				         		// n-1 white segments.
		         				         		int segmentLength = this.pointCount;		         		int[] prevYs = new int[segmentLength];		         		g.setColor(16776960);
		         				         		// lower area: per-minute bars; upper area: price line scaled around the previous close
		         		for (int count = 0; count < segmentLength; count++) {		         			g.drawLine(this.originX + count, this.bottomY - StockUtils.ratioScaled(this.history[count][2], this.minDelta, this.maxDelta, this.volumeHeight), this.originX + count, this.bottomY);		         			prevYs[count] = (this.midY - StockUtils.ratioScaled(this.history[count][0], this.prevClose - oldRange, this.prevClose + oldRange, this.priceHeight));		         		}				         		g.setColor(16777215);		         		for (int count = 0; count < segmentLength - 1; count++) {		         			g.drawLine(this.originX + count, prevYs[count], this.originX + count + 1, prevYs[(count + 1)]);		         		}
		         		         		if (this.mode == 1) {		         			drawPriceScale(g, oldRange);		         		} else if (this.mode == -1) {		         			drawPercentScale(g, rangePercent);		         		}
		         		         		if (needRepaint) {		         			scheduleRepaint(g);		         		}		         	} else {		         		drawDialog(g);		         	}	}

	/**
	 * A dirty price is drawn in yellow once and the flag is cleared. Otherwise the color comes
	 * from the sign of lastPrice minus referencePrice.
	 */
	public void drawCurrentPrice(Graphics g)
	{		 String priceTxt = StockUtils.formatPriceAuto(this.lastPrice);		 if (this.dirty) {			 g.setColor(16776960);			 g.drawString(priceTxt, 238, 30, 8 | 0x10);			 this.dirty = false;		} else {			 setChangeColor(g, this.lastPrice - StockScreen.referencePrice);			 g.drawString(priceTxt, 238, 30, 8 | 0x10);		}	}

	/**
	 * Labels top to bottom: prevClose plus range, plus half range, prevClose, minus half, minus
	 * range; prevClose 1000 and range 50 give 1050, 1025, 1000, 975, 950. The volume bounds go in
	 * the volume area.
	 */
	private void drawPriceScale(Graphics g, int range)
	{
		if (this.mode == 1) {			 String midPrice = StockUtils.formatPriceAuto(this.prevClose);			 g.setColor(16777215);			 StockUtils.drawSegmentText(g, midPrice, this.originX + 2, this.topY + this.priceHeight / 2 + 2);			 midPrice = StockUtils.formatPriceAuto(this.prevClose + range);			 g.setColor(16711680);			 StockUtils.drawSegmentText(g, midPrice, this.originX + 2, this.topY + 2);			 midPrice = StockUtils.formatPriceAuto(this.prevClose + range / 2);			 StockUtils.drawSegmentText(g, midPrice, this.originX + 2, this.topY + this.priceHeight / 4 + 2);			 midPrice = StockUtils.formatPriceAuto(this.prevClose - range);			 g.setColor(65280);			 StockUtils.drawSegmentText(g, midPrice, this.originX + 2, this.midY + 2);			 midPrice = StockUtils.formatPriceAuto(this.prevClose - range / 2);			 StockUtils.drawSegmentText(g, midPrice, this.originX + 2, this.midY - this.priceHeight / 4 + 2);			 String minuteMin = new StringBuffer().append("").append(this.minDelta).toString();			 g.setColor(255);			 StockUtils.drawSegmentText(g, minuteMin, this.originX + 2, this.bottomY - 8);			 String minuteMax = new StringBuffer().append("").append(this.maxDelta).toString();			 StockUtils.drawSegmentText(g, minuteMax, this.originX + 2, this.bottomY - this.volumeHeight / 3 * 2 + 2);		}	}

	private void drawPercentScale(Graphics g, int rangePct)
	{
		// Labels are right-aligned at 6 pixels per character plus 2, so a five-character label
		// starts at x 208.
		if (this.mode == -1) {			 String percentTxt = "0";			 g.setColor(16777215);			 StockUtils.drawSegmentText(g, percentTxt, 240 - percentTxt.length() * 6 - 2, this.topY + this.priceHeight / 2 + 2);			 g.setColor(16711680);						 percentTxt = new StringBuffer().append(StockUtils.formatPriceHundredths(rangePct)).append('%').toString();			 StockUtils.drawSegmentText(g, percentTxt, 240 - percentTxt.length() * 6 - 2, this.topY + 2);						 percentTxt = new StringBuffer().append(StockUtils.formatPriceHundredths(rangePct / 2)).append('%').toString();			 StockUtils.drawSegmentText(g, percentTxt, 240 - percentTxt.length() * 6 - 2, this.topY + this.priceHeight / 4 + 2);			 g.setColor(65280);						 percentTxt = new StringBuffer().append('-').append(StockUtils.formatPriceHundredths(rangePct)).append('%').toString();			 StockUtils.drawSegmentText(g, percentTxt, 240 - percentTxt.length() * 6 - 2, this.midY + 2);			 percentTxt = new StringBuffer().append('-').append(StockUtils.formatPriceHundredths(rangePct / 2)).append('%').toString();			 StockUtils.drawSegmentText(g, percentTxt, 240 - percentTxt.length() * 6 - 2, this.midY - this.priceHeight / 4 + 2);		}	}

	/**
	 * Replaces the history: up to 240 rows, lastPrice from the last row, leftover rows zeroed.
	 * minPrice starts at prevClose and maxPrice at 0, so with no rows range equals prevClose;
	 * prevClose 1000, high 1030 and low 980 give range 30.
	 */
	public void onPacketReceived(byte[] stream)
	{
		// A reply no longer than 6 bytes plus the code info carries no minutes, so only the count
		// is reset.
		if (stream.length <= 6 + StockDataParser.codeInfoSize()) {			 this.pointCount = 0;			 return;		}		 int streamSlice = 1;		 int maxSlots = 240;		 Hashtable respData = StockDataParser.parseHistory(stream, 0);		 this.pointCount = ((Integer)respData.get("m_nHisLen")).intValue();		 this.stockName = ((String)((Hashtable)respData.get("m_cCodeInfo")).get("m_cName"));		 this.prevClose = ((Integer)respData.get("m_lPrevClose")).intValue();		 this.pointCount /= streamSlice;		 this.pointCount = (this.pointCount < maxSlots ? this.pointCount : maxSlots);		 for (int i = 0; i < this.pointCount; i++) {			 this.history[i] = ((IntArrayHolder)respData.get("m_pHisData")).table[(i * streamSlice)];		}		 if (this.pointCount > 0) {			 this.lastPrice = this.history[(this.pointCount - 1)][0];		}		 for (int i = this.pointCount; i < 240;) {			 this.history[i][0] = 0;			 this.history[i][1] = 0;			 this.history[i][2] = 0;				 i++;		}		 this.minPrice = this.prevClose;		 this.maxPrice = 0;		 this.maxDelta = 0;		 this.minDelta = 0;		 for (int i = this.pointCount - 1; i >= 0; i--) {			 if (i > 0) {				 this.history[i][2] = (this.history[i][1] - this.history[(i - 1)][1]);			}			 this.minPrice = (this.minPrice < this.history[i][0] ? this.minPrice : this.history[i][0]);			 this.maxPrice = (this.maxPrice > this.history[i][0] ? this.maxPrice : this.history[i][0]);			 this.minDelta = (this.minDelta < this.history[i][2] ? this.minDelta : this.history[i][2]);			 this.maxDelta = (this.maxDelta > this.history[i][2] ? this.maxDelta : this.history[i][2]);		}		 int maxDev = Math.abs(this.maxPrice - this.prevClose);		 int minDev = Math.abs(this.minPrice - this.prevClose);		 this.range = (maxDev > minDev ? maxDev : minDev);	}

	/**
	 * Works under a lock on the stock code. The item count is capped by how many fixed-size
	 * records fit after the 2-byte header. Each quote moves lastPrice and marks the index page
	 * dirty on change.
	 */
	public void onPushReceived(byte[] stream)
	{
		if ((stream != null) && (stream.length >= 2)) {			 synchronized (StockScreen.stockCode) {				 Hashtable respData = StockDataParser.parseItemList(stream, 0);				 short itemCount = ((Short)respData.get("m_nSize")).shortValue();				 short maxCount = (short)((stream.length - 2) / (2 + StockDataParser.otherDataSize() + QuoteRecord.headerSize));				 short outCount = (itemCount < maxCount ? itemCount : maxCount);				 for (int i = 0; i < outCount; i++) {					 Hashtable item = (Hashtable)((Vector)respData.get("m_pstData")).elementAt(i);					 int[] others = ((IntArrayHolder)item.get("m_othData")).vector;					 QuoteRecord quote = (QuoteRecord)item.get("m_nowData");					 short serverIndex = (short)others[0];					 int beforeMinute = this.lastPrice;					 this.lastPrice = quote.close;					 if (beforeMinute != this.lastPrice) {						 StockMain.mainMenu.indexPage.dirty = true;					}					 // only minutes not yet in the history are appended
					 // A quote is appended only at a minute index at or past pointCount. A zero
					 // close takes the last stored price, else prevClose. At 240 rows the newest
					 // overwrites row 239. The change is clamped at 0, which minDelta never
					 // exceeds, so only maxDelta is updated.
					 if (serverIndex * 240 / 240 >= this.pointCount) {						 if (quote.close == 0) {							 if (this.pointCount > 0) {								 quote.close = this.history[(this.pointCount - 1)][0];								} else {								 quote.close = this.prevClose;							}						}						 if (this.pointCount >= 240) {							 this.pointCount = (240 - 1);						}						 this.history[this.pointCount][0] = quote.close;						 this.history[this.pointCount][1] = quote.volume;						 this.history[this.pointCount][2] = this.history[this.pointCount][1];						 if (this.pointCount > 0) {							 this.history[this.pointCount][2] -= this.history[(this.pointCount - 1)][1];							 this.history[this.pointCount][2] = (this.history[this.pointCount][2] > 0 ? this.history[this.pointCount][2] : 0);						}						 this.minPrice = (this.minPrice < this.history[this.pointCount][0] ? this.minPrice : this.history[this.pointCount][0]);						 this.maxPrice = (this.maxPrice > this.history[this.pointCount][0] ? this.maxPrice : this.history[this.pointCount][0]);						 this.maxDelta = (this.maxDelta > this.history[this.pointCount][2] ? this.maxDelta : this.history[this.pointCount][2]);						 this.pointCount += 1;					}				}			}		} else {			 return;		}		 int maxDev = Math.abs(this.maxPrice - this.prevClose);		 int minDev = Math.abs(this.minPrice - this.prevClose);		 this.range = (maxDev > minDev ? maxDev : minDev);	}

	/**
	 * The same command value is registered with PacketReader, then sent with the stock code as the
	 * only parameter.
	 */
	public void onIdle()
	{
		PacketReader.setCurrentCommand((short)-31743);		   String[] params = new String[1];		   params[0] = StockScreen.stockCode;		   StockMain.session.sendRequest((short)-31743, (short)1, (short)0, params);	}
}
