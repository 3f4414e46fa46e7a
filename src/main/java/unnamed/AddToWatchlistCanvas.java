/*
 * Adds one stock code to the "selfsel" record store once its quote arrives, then reports the
 * outcome on screen. onIdle clears the error flags and sends a -32000 request for that single
 * code. onPacketReceived parses the reply, enforces the nine-record cap, rejects duplicates and
 * appends a record built from the code, the padded name and the record id. paint then picks the
 * message from displayMode and the flags that onPacketReceived left set. The back command and keys
 * -20/-21 return to the code-entry screen.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import k.StockMain;

public class AddToWatchlistCanvas extends StockScreen implements CommandListener {
	private boolean					alreadyExists;
	private StockCodeScreen			previousScreen;
	private boolean					limitReached	= false;
	private boolean					storageFull;
	public Command					backCommand;

	public AddToWatchlistCanvas(String stockCode, StockCodeScreen previousScreen) {
		alreadyExists		= false;
		storageFull			= false;
		super.stage			= 8;
		this.stockCode		= stockCode;
		this.previousScreen	= previousScreen;
		backCommand			= new Command("返回", Command.OK, 0);
		setCommandListener(this);
		addCommand(backCommand);
	}

 	public void commandAction(Command arg0, Displayable arg1) {
 		// If the array from WatchlistScreen.loadWatchlistNames(1) has more than nine entries, this
 		// goes to previousScreen.returnScreen instead of the code-entry screen.
 		if(WatchlistScreen.loadWatchlistNames(1).length > 9)
 			StockMain.display.setCurrent(previousScreen.returnScreen);
 		else
 			StockMain.display.setCurrent(previousScreen);
 	}

 	public void setupExitCommand() {
 	}

 	public void keyPressed(int key) {
 		if (key == -20 || key == -21)
 			StockMain.display.setCurrent(previousScreen);
	}

	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(0xffffff);
		// Blanks a 240-pixel-wide area over whatever super.paint drew.
		g.fillRect(0, 0, 240, getHeight());
		switch(displayMode) {
		case 0:
			// The flags are checked in priority order: limit, then storage, then duplicate;
			// success shows only when none is set.
			if(limitReached) {
				g.setColor(0xff0000);
				g.drawString("自选股数已达到最大值", 120, 60, Graphics.HCENTER | Graphics.TOP);
			} else if(storageFull) {
				g.setColor(0xff0000);
				g.drawString("存储空间不足", 120, 60, Graphics.HCENTER | Graphics.TOP);
			} else if(alreadyExists) {
				g.setColor(0xff0000);
				g.drawString("已存在", 120, 60, Graphics.HCENTER | Graphics.TOP);
			} else {
				g.setColor(0);
				g.drawString("添加成功", 120, 60, Graphics.HCENTER | Graphics.TOP);
			}
			break;
		case 1:
			if(networkError) {
				g.setColor(0xff0000);
				g.drawString("添加失败", 120, 60, Graphics.HCENTER | Graphics.TOP);
			} else {
				drawDialog(g);
			}
			break;
		case 2:
			g.setColor(0xff0000);
			// The message wraps at 16 characters per line, 14 pixels apart: a length of 40 gives
			// lineCnt 3, so characters 0–15 go at y 25, 16–31 at y 39 and 32–39 at y 53.
			int lineCnt = message.length() / 16 + 1;
			int ptr		= 0;
			int i;
			for(i = 0; i < lineCnt - 1; ++i) {
				g.drawString(message.substring(i * 16, i * 16 + 16), 0, 25 + i * 14, Graphics.TOP | Graphics.LEFT);
			}
			g.drawString(message.substring(i * 16, message.length()), 0, 25 + i * 14, Graphics.TOP | Graphics.LEFT);
			break;
		}
	}

	public void onPacketReceived(byte[] pkt) {
		int i;
		Hashtable tbl = StockDataParser.parseNowDataList(pkt, 0);
		try {
			RecordStore r = RecordStore.openRecordStore("selfsel", true);
			int stockNum = r.getNumRecords();
			// Nine records is the cap: with 9 already stored the store is closed, the add is
			// refused and limitReached is set by the catch below.
			if(stockNum > 8) {
				r.closeRecordStore();
				throw new IllegalArgumentException();
			}
			alreadyExists = false;
			if(stockNum > 0) {
				RecordEnumeration rEnum = r.enumerateRecords(null, null, false);
				byte[] recData;
				String tempCode;
				i = 0;
				while(rEnum.hasNextElement()) {
					recData		= rEnum.nextRecord();
					tempCode	= StockUtils.decodeUnicodeText(recData);
					// Each record begins with the six-character code written at the add step
					// below, so only that prefix is compared.
					if(stockCode.equals(tempCode.substring(0, 6))) {
						alreadyExists = true;
						break;
					}
					++i;
				}
			}
			// A duplicate leaves the store unchanged, closes it and shows "已存在".
			if(alreadyExists) {
				r.closeRecordStore();
				return;
			}
			int id = r.getNextRecordID();
			// The name comes from the first entry of the parsed m_pnowData vector, through its
			// QuoteRecord's m_cName.
			String stockName = (String) ((QuoteRecord) ((Hashtable) ((Vector) tbl.get("m_pnowData")).elementAt(0)).get("m_nowData")).extraData.get("m_cName");
			// pad the name to six characters
			int len = 6 - stockName.length();
			// A four-character name gets two spaces. The stored text is then code (0–5), name
			// (6–11) and the record id digits.
			for(i = 0; i < len; ++i)
				stockName += " ";
			byte[] buf = StockUtils.stringToUtf16Bytes(stockCode + stockName + id);
			r.addRecord(buf, 0, buf.length);
			r.closeRecordStore();
		} catch (IllegalArgumentException e) {
			limitReached = true;
		} catch (Exception e) {
			// Any other exception, whether from the store or from reading the parsed table, is
			// reported as a storage shortage.
			storageFull = true;
		}
	}

	public void onIdle() {
		limitReached	= false;
		storageFull		= false;
		// The same command value is set as current in PacketReader and sent with a count of 1 and
		// the single code.
		PacketReader.setCurrentCommand((short) -32000);
		String[] stockCodes = new String[1];
		stockCodes[0] = stockCode;
		StockMain.session.sendRequest((short) -32000, (short) 1, (short) 0, stockCodes);
	}

}
