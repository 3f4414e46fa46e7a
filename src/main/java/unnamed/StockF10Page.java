/*
 * Shows a stock's F10 text as word-wrapped pages of seven lines. onIdle builds a URL from the
 * shared stockCode, fetches it, and passes the bytes to parseContent. parseContent decodes and
 * wraps the text and sets lineStarts and pageCount, then the display mode is set to 0. paint draws
 * only the page at pageIndex, and keyPressed and the 507/508 item actions move pageIndex within
 * 1..pageCount.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import k.StockMain;

public class StockF10Page extends StockScreen {
   private final int linesPerPage = 7;
   /**
    * Start offsets of the wrapped lines; paint uses entry i+1 as the end of line i, so n entries
    * give n-1 drawable lines.
    */
   public int[] lineStarts;
   public int[] lineEnds;
   /**
    * One-based: page p covers wrapped lines (p-1)*7 through p*7-1.
    */
   public int pageIndex = 1;
   public int pageCount = 0;
   private String contentText = null;

   public StockF10Page() {
      this.lineStarts = null;
      this.lineEnds = null;
      super.stage = 3;
      this.setPageState(2);
      super.prevButton.setVisible(false);
      super.rightButton.setVisible(false);
   }

   public void keyPressed(int keyCode) {
      super.keyPressed(keyCode);
      // Key codes -4 and -3 page forward and back like the down and up codes; paging only happens
      // in display mode 0 and is clamped, so down on the last page just repaints.
      if (keyCode == super.downKeyCode || keyCode == -4) {
         if (super.displayMode == 0 && this.pageIndex < this.pageCount) {
            ++this.pageIndex;
         }
      } else if (keyCode == super.upKeyCode || keyCode == -3) {
         if (super.displayMode == 0 && this.pageIndex > 1) {
            --this.pageIndex;
         }
      }

      this.repaint();
   }

   public void handleItemAction(int action, boolean flag) {
      switch(action) {
         // Item actions 507 and 508 page backward and forward the same way the up and down keys do.
         case 507:
            this.keyPressed(super.upKeyCode);
            break;
         case 508:
            this.keyPressed(super.downKeyCode);
            break;
         default:
            super.handleItemAction(action, flag);
      }

   }

   public void paint(Graphics g) {
      boolean skipContent = StockScreen.repaintNeeded;
      super.paint(g);
      if (!skipContent) {
         if (super.displayMode == 0 || super.displayMode == 1 && !super.networkError) {
            if (!super.scrolling) {
               if (super.displayMode == 0 || super.displayMode == 1 && !super.networkError) {
                  super.paint(g);
                  g.setColor(16777215);
                  g.drawString(StockScreen.stockCode, 0, 30, 4 | 16);
                  if (super.displayMode != 0) {
                     this.drawDialog(g);
                     return;
                  }

                  this.clearAbortCommand();
                  int y = 52;
                  // seven lines per page
                  int end = this.pageIndex * 7 > this.lineStarts.length ? this.lineStarts.length : this.pageIndex * 7;

                  for(int line = (this.pageIndex - 1) * 7; line < end; ++line) {
                     if (line == this.lineStarts.length - 1) {
                        break;
                     }

                     int start = this.lineStarts[line];
                     int next = this.lineStarts[line + 1];
                     // Moves past a newline that opens a wrapped line, so it is not drawn.
                     if (this.contentText.charAt(start) == '\n') {
                        ++start;
                     }

                     g.drawSubstring(this.contentText, start, next - start, 0, y, 20);
                     y += 22;
                  }
               }

            }
         }
      }
   }

   public void onPacketReceived(byte[] data) {
      StockDataParser.parseNowDataList(data, 0);
      this.onIdle();
   }

   private void parseContent(byte[] data) {
      // Drops the two header bytes and trims an odd remainder by one byte, so the decoder gets an
      // even byte count.
      int length = data.length - 2;
      if (length % 2 != 0) {
         --length;
      }

      // skip the two-byte header
      byte[] textBytes = new byte[length];
      int src = 2;

      for(int dst = 0; dst < length; ++dst) {
         textBytes[dst] = data[src];
         ++src;
      }

      this.contentText = StockUtils.decodeUnicodeText(textBytes);
      if (this.contentText.length() >= 2 && this.contentText.charAt(1) == '\t') {
         this.contentText = this.contentText.substring(2);
      } else if (this.contentText.length() > 0) {
         this.contentText = this.contentText.substring(1);
      }

      Object[] lines = StockUtils.wrapText(this.contentText, 0, super.font, this.getWidth() - 10);
      this.lineStarts = (int[])lines[0];
      this.lineEnds = (int[])lines[1];
      // Ceiling of (entries-1)/7: 15 entries give 14 lines, 14/7+1 = 3, and the exact multiple
      // lowers it to 2; one entry gives 0, which is raised to 1 below.
      this.pageCount = (this.lineStarts.length - 1) / 7 + 1;
      if ((this.lineStarts.length - 1) % 7 == 0) {
         --this.pageCount;
      }

      if (this.pageCount == 0) {
         this.pageCount = 1;
      }

   }

   public void onIdle() {
      PacketReader.setCurrentCommand((short)-32000);
      // Codes that fail isValidCode are sent as a session request with command -32000 instead of
      // being fetched over HTTP.
      if (!StockUtils.isValidCode(StockScreen.stockCode)) {
         String[] codes = new String[]{StockScreen.stockCode};
         StockMain.session.sendRequest((short)-32000, (short)1, (short)0, codes);
      } else {
         String market = "sh";
         char firstDigit = StockScreen.stockCode.charAt(0);
         // E.g. 000001 maps to sz and 600000 to sh.
         if (firstDigit == '0' || firstDigit == '2') {
            market = "sz";
         }

         String url = null;
         if (StockUtils.f10Url != null) {
            url = StockUtils.f10Url + market + "/" + StockScreen.stockCode + "/f10.htm";
         } else {
            url = "http://mobile.stockdata.example/stock/" + market + "/" + StockScreen.stockCode + "/f10.htm";
         }

         byte[] page = null;

         try {
            page = StockUtils.fetchRawBytes(url);
            // If mode 2 was set during the blocking fetch, the result or error is discarded so
            // that state stays.
            if (super.displayMode == 2) {
               return;
            }

            this.parseContent(page);
            this.setDisplayMode((byte)0);
         } catch (Exception e) {
            if (super.displayMode == 2) {
               return;
            }

            super.message = e.getMessage();
            this.setDisplayMode((byte)2);
         }

      }
   }
}
