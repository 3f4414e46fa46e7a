/*
 * Decodes one quote from a byte array: seven 4-byte ints and a 2-byte flag short at the given
 * offset, followed by code info that StockDataParser reads. Data too short for that header leaves
 * every price and volume at zero. The change, percent and amplitude methods are derived from the
 * decoded fields.
 */
package unnamed;

import java.util.Hashtable;

public class QuoteRecord {
    public int prevClose;
    public int open;
    public int high;
    public int low;
    public int close;
    public int volume;
    public int amount;
    public int count;
    public short flags;
    public Hashtable extraData;
    public boolean loaded = false;

    /**
     * The 30 fixed bytes are the seven ints plus the flag short.
     */
    public static final int headerSize = 30 + StockDataParser.codeInfoSize();

    public QuoteRecord(byte[] data, int offset) {
        if (data == null || data.length < offset + 30 + StockDataParser.codeInfoSize()) {
            prevClose = 0;
            open = 0;
            high = 0;
            low = 0;
            close = 0;
            volume = 0;
            amount = 0;
            flags = 0;
            extraData = StockDataParser.parseCodeInfo(data, offset + 30);
        } else {
            int idx = offset;
            prevClose = StockUtils.readInt(data, offset);
            // As a side effect, every successful decode overwrites the shared static reference
            // price with this record's previous close.
            StockScreen.referencePrice = prevClose;
            idx = offset + 4;
            open = StockUtils.readInt(data, idx);
            idx += 4;
            high = StockUtils.readInt(data, idx);
            idx += 4;
            low = StockUtils.readInt(data, idx);
            idx += 4;
            close = StockUtils.readInt(data, idx);
            idx += 4;
            volume = StockUtils.readInt(data, idx);
            idx += 4;
            amount = StockUtils.readInt(data, idx);
            idx += 4;
            flags = StockUtils.bytesToShort(data[idx], data[idx + 1]);
            idx += 2;
            extraData = StockDataParser.parseCodeInfo(data, idx);
            // A stock's volume and amount are scaled down by 100, an index's are kept, e.g. 12345
            // becomes 123.
            if (!StockDataParser.indexCode) {
                volume /= 100;
                amount /= 100;
            }
        }
    }

    public int change() {
        return close - prevClose;
    }

    public int changePercent() {
        // The result is the percentage times 1000, e.g. prevClose 1000 and close 1050 gives
        // 50*100000/1000 = 5000, meaning 5.000%; the long math keeps the product from overflowing,
        // and prevClose 0 yields 1 instead of dividing by zero.
        return prevClose == 0 ? 1 : (int) ((close - prevClose) * 100000L / prevClose);
    }

    public int amplitude() {
        return prevClose == 0 ? 1 : (int) ((high - low) * 100000L / prevClose);
    }
}
