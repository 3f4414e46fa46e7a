/*
 * Decodes the quote protocol's binary replies into Hashtables, Vectors and IntArrayHolder arrays
 * keyed by the protocol's field names. Each list or block parser reads a two-byte count and clamps
 * it to the whole records the buffer still holds. It then passes each record's offset to a
 * single-record parser, which reads shorts, ints and text through StockUtils and the quote header
 * through QuoteRecord. Some parsers also write StockScreen fields, so a screen sees what the last
 * parser left. parseHistory depends on indexCode being set by the parseCodeInfo call it makes
 * first.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Static parsers for the fixed-size binary records of the quote protocol. Each parser checks the
 * buffer length first and returns zero or empty values when the buffer is short. Several parsers
 * also write shared state into StockScreen and indexCode, so the order of calls matters.
 */
public class StockDataParser {

    /**
     * Whether the code info parsed most recently is an index's. Set by every parseCodeInfo call
     * and read later by parseHistory.
     */
    public static boolean indexCode = false;

    /**
     * A code info record holds 1 type byte, 12 bytes of code text and 12 bytes of name text, 25
     * bytes in all.
     */
    public static int codeInfoSize() {
        return 25;
    }

    /**
     * A now record is a 2-byte index and a 4-byte current value ahead of a QuoteRecord header.
     */
    public static int nowRecordSize() {
        return 6 + QuoteRecord.headerSize;
    }

    /**
     * A current record is a 4-byte value ahead of a QuoteRecord header.
     */
    public static int currentRecordSize() {
        return 4 + QuoteRecord.headerSize;
    }

    /**
     * A price block is twelve 4-byte ints, as read by parseStatsBlock.
     */
    public static int priceBlockSize() {
        return 48;
    }

    /**
     * A day record is six 4-byte ints, as read by parseDayData.
     */
    public static int dayRecordSize() {
        return 24;
    }

    /**
     * A list item is a 2-byte index, a 14-byte other-data block and a QuoteRecord header, in that
     * order.
     */
    public static int listItemSize() {
        return 2 + otherDataSize() + QuoteRecord.headerSize;
    }

    /**
     * A history record is two 4-byte ints.
     */
    public static int hisRecordSize() {
        return 8;
    }

    /**
     * The stock now block is eighteen ints (72 bytes), one short and one more int, so 72 + 2 + 4 =
     * 78.
     */
    public static int stockNowDataSize() {
        return 78;
    }

    /**
     * The other-data block is a short and three ints, 2 + 12 = 14 bytes.
     */
    public static int otherDataSize() {
        return 14;
    }

    /**
     * A trader record is a short and four ints, 2 + 16 = 18 bytes.
     */
    public static int traderRecordSize() {
        return 18;
    }

    /**
     * Reads one 25-byte code info record. It also updates indexCode, StockScreen.stockCode and
     * StockScreen.threeDecimalPrices as side effects.
     */
    public static Hashtable parseCodeInfo(byte[] data, int offset) {
        Hashtable result = new Hashtable();

        // On a short buffer only these three defaults are returned: m_b3Bits is absent, and
        // indexCode, stockCode and threeDecimalPrices keep their previous values.
        if (data == null || data.length < codeInfoSize() + offset) {
            result.put("m_cCodeType", new Byte((byte) 0));
            result.put("m_cCode", "");
            result.put("m_cName", "");
            return result;
        }

        byte codeType = data[0 + offset];

        // Bytes 1 to 12 of the record hold the code text; the same 12-byte array is reused below
        // for the name.
        byte[] codeBytes = new byte[12];
        for (int i = 0; i < 12; i++) {
            codeBytes[i] = data[offset + 1 + i];
        }
        // The code is stored in StockScreen before the known-code check runs, so it is stored even
        // when it is not an index code.
        String code = StockUtils.decodeUnicodeText(codeBytes);
        StockScreen.stockCode = code;

        for (int i = 0; i < 12; i++) {
            codeBytes[i] = data[offset + 13 + i];
        }
        // Count the empty two-byte characters so they can be cut from the name
        int zeroCount = 0;
        for (int i = 0; i < 12; i += 2) {
            codeBytes[i] = data[offset + 13 + i];
            codeBytes[i + 1] = data[offset + 13 + i + 1];
            if (data[offset + 13 + i] == 0 && data[offset + 13 + i + 1] == 0 && i < 11) {
                zeroCount += 2;
            }
        }

        byte[] trimmedName;
        // For example, when the last two slots of the name are empty, zeroCount is 4 and only the
        // first 8 bytes are decoded; with no empty slot all 12 are.
        if (zeroCount > 0) {
            trimmedName = new byte[12 - zeroCount];
            for (int i = 0; i < 12 - zeroCount; i++) {
                trimmedName[i] = codeBytes[i];
            }
        } else {
            trimmedName = codeBytes;
        }
        String name = StockUtils.decodeUnicodeText(trimmedName);

        result.put("m_cCodeType", new Byte(codeType));
        result.put("m_cCode", code);

        // parseHistory reads indexCode right after it calls this method for its own record, so the
        // flag must be set here and not later.
        if (StockUtils.isKnownCode(code)) {
            indexCode = true;
        } else {
            indexCode = false;
        }

        // Example: code "500123" has prefix3 "500" and turns three-decimal prices on, while
        // "600123" with a type other than 18 turns them off.
        String prefix2 = code.substring(0, 2);
        String prefix3 = code.substring(0, 3);
        // Type 18, or a code starting with 17, 18, 500 or 550, sets m_b3Bits and
        // StockScreen.threeDecimalPrices together.
        if (codeType == 18 || prefix2.equals("17") || prefix2.equals("18") ||
            prefix3.equals("500") || prefix3.equals("550")) {
            StockScreen.threeDecimalPrices = true;
            result.put("m_b3Bits", new Boolean(true));
        } else {
            StockScreen.threeDecimalPrices = false;
            result.put("m_b3Bits", new Boolean(false));
        }

        result.put("m_cName", name);
        return result;
    }

    public static Hashtable parseItemList(byte[] data, int offset) {
        Hashtable result = new Hashtable();

        if (data == null || data.length < 2 + offset) {
            result.put("m_nSize", new Short((short) 0));
            return result;
        }

        // The count is the first two bytes, and a negative count is treated as zero.
        short count = StockUtils.bytesToShort(data[offset + 0], data[offset + 1]);
        if (count < 0) count = 0;

        // The count is clamped to the items actually present. With 2 + 3 * listItemSize() + 5
        // bytes after offset, this division gives 3, so a count of 5 yields 3 items and a count of
        // 2 yields 2.
        int maxItems = (data.length - 2 - offset) / listItemSize();
        if (count < maxItems) {
            maxItems = count;
        }
        // The item count is carried as a short
        maxItems = (short) maxItems;

        // m_nSize equals the number of elements put in m_pstData, so callers may loop on either.
        result.put("m_nSize", new Short((short) maxItems));

        Vector items = new Vector();
        for (int i = 0; i < maxItems; i++) {
            // Item i starts after the 2-byte count plus i whole list items, the same stride as
            // listItemSize().
            int itemOffset = offset + 2 + (2 + otherDataSize() + QuoteRecord.headerSize) * i;
            items.addElement(parseOtherData(data, itemOffset));
        }
        result.put("m_pstData", items);
        return result;
    }

    public static Hashtable parseItemListWithBuy(byte[] data, int offset) {
        Hashtable result = new Hashtable();

        if (data == null || data.length < 2 + offset) {
            result.put("m_nSize", new Short((short) 0));
            return result;
        }

        short count = StockUtils.bytesToShort(data[offset + 0], data[offset + 1]);
        if (count < 0) count = 0;

        // Each item here is a list item followed by a 48-byte price block, so both the clamp and
        // the loop stride use listItemSize() + priceBlockSize().
        int maxItems = (data.length - 2 - offset) / (listItemSize() + priceBlockSize());
        if (count < maxItems) {
            maxItems = count;
        }
        // maxItems is at most count, a non-negative short, so this cast leaves its value
        // unchanged.
        maxItems = (short) maxItems;

        result.put("m_nSize", new Short((short) maxItems));

        Vector items = new Vector();
        for (int i = 0; i < maxItems; i++) {
            int itemOffset = offset + 2 + (2 + priceBlockSize() + otherDataSize() + QuoteRecord.headerSize) * i;
            items.addElement(parseBuySellItem(data, itemOffset));
        }
        result.put("m_pstData", items);
        return result;
    }

    public static Hashtable parseDayInfoBlock(byte[] data, int offset) {
        Hashtable result = new Hashtable();

        int infoSize = codeInfoSize();
        // The short path still calls parseCodeInfo, which updates the shared code state whenever
        // the 25-byte record itself fits, even if the 2-byte day count does not.
        if (data == null || data.length < offset + infoSize + 2) {
            result.put("m_cCodeInfo", parseCodeInfo(data, offset));
            // On this path m_nDayLen is an Integer, while the full path stores a Short.
            result.put("m_nDayLen", new Integer(0));
            return result;
        }

        result.put("m_cCodeInfo", parseCodeInfo(data, offset));

        short dayCount = StockUtils.bytesToShort(data[offset + infoSize], data[offset + infoSize + 1]);
        if (dayCount < 0) dayCount = 0;

        // The day records follow the 25-byte code info and the 2-byte count. Example: 27 + 24 * 2
        // + 10 bytes after offset gives 58 / 24 = 2 records.
        int maxRecords = (data.length - offset - 2 - infoSize) / dayRecordSize();
        if (dayCount < maxRecords) {
            maxRecords = dayCount;
        }
        maxRecords = (short) maxRecords;

        result.put("m_nDayLen", new Short((short) maxRecords));

        Vector dayRecords = new Vector();
        for (int i = 0; i < maxRecords; i++) {
            // Each parseDayData call overwrites StockScreen.referencePrice, so after the loop it
            // holds the fifth field of the last day record read.
            int recordOffset = offset + infoSize + 2 + i * dayRecordSize();
            dayRecords.addElement(parseDayData(data, recordOffset));
        }
        result.put("m_sData", dayRecords);
        return result;
    }

    public static Hashtable parseHistory(byte[] data, int offset) {
        Hashtable result = new Hashtable();

        // The header is a 2-byte count, a 25-byte code info record starting at offset + 2, and a
        // 4-byte previous close, 31 bytes in all. The 8-byte records follow it.
        if (data == null || data.length < offset + 6 + codeInfoSize()) {
            result.put("m_nHisLen", new Integer(0));
            result.put("m_cCodeInfo", parseCodeInfo(data, offset + 2));
            result.put("m_lPrevClose", new Integer(0));
            return result;
        }

        short histCount = StockUtils.bytesToShort(data[offset + 0], data[offset + 1]);
        if (histCount < 0) histCount = 0;

        int maxRecords = (data.length - 6 - codeInfoSize() - offset) / hisRecordSize();
        if (histCount < maxRecords) {
            maxRecords = histCount;
        }
        maxRecords = (short) maxRecords;

        result.put("m_nHisLen", new Integer(maxRecords));
        // The code info is parsed before the loop, which makes the indexCode test below describe
        // this record's code.
        result.put("m_cCodeInfo", parseCodeInfo(data, offset + 2));

        int prevClose = StockUtils.readInt(data, offset + 2 + codeInfoSize());
        result.put("m_lPrevClose", new Integer(prevClose));
        // StockScreen.referencePrice is overwritten by whichever parser ran last: this one,
        // parseDayData or parseStockNowData.
        StockScreen.referencePrice = prevClose;

        // Each row holds the record's two ints plus a copy of the second. Column 2 keeps the
        // scaled value before the zero fill below, and column 1 holds it after the fill.
        int[][] histData = new int[maxRecords][3];
        for (int i = 0; i < maxRecords; i++) {
            int recordOffset = offset + 6 + codeInfoSize() + i * hisRecordSize();
            histData[i][0] = StockUtils.readInt(data, recordOffset);
            histData[i][1] = StockUtils.readInt(data, recordOffset + 4);

            if (!indexCode) {
                // For a stock, not an index, the second value is scaled down by 100 with integer
                // truncation, so 12345 becomes 123.
                histData[i][1] = histData[i][1] / 100;
            }

            histData[i][2] = histData[i][1];

            // Empty values repeat the previous record (or the previous close)
            if (histData[i][0] == 0) {
                // Example: with prevClose 1000 and first values 0, 0 and 1020, column 0 becomes
                // 1000, 1000 and 1020.
                if (i == 0) {
                    histData[i][0] = prevClose;
                } else {
                    histData[i][0] = histData[i - 1][0];
                }
            }

            // A zero in column 1 of the first row stays zero, since no earlier row exists to copy
            // from.
            if (histData[i][1] == 0 && i > 0) {
                histData[i][1] = histData[i - 1][1];
            }
        }
        result.put("m_pHisData", new IntArrayHolder(histData));
        return result;
    }

    public static Hashtable parseCodeInfoList(byte[] data, int offset) {
        Hashtable result = new Hashtable();

        if (data == null || data.length < offset + 2) {
            result.put("m_nSize", new Integer(0));
            return result;
        }

        short count = StockUtils.bytesToShort(data[offset], data[offset + 1]);
        if (count < 0) count = 0;

        int maxItems = (data.length - 2 - offset) / codeInfoSize();
        if (count < maxItems) {
            maxItems = count;
        }
        maxItems = (short) maxItems;

        result.put("m_nSize", new Short((short) maxItems));

        Vector codeInfos = new Vector();
        // Every item goes through parseCodeInfo, so after the loop indexCode, stockCode and
        // threeDecimalPrices reflect the last item in the list.
        for (int i = 0; i < maxItems; i++) {
            int itemOffset = offset + 2 + codeInfoSize() * i;
            codeInfos.addElement(parseCodeInfo(data, itemOffset));
        }
        result.put("m_cCodeInfo", codeInfos);
        return result;
    }

    public static Hashtable parseNowDataList(byte[] data, int offset) {
        Hashtable result = new Hashtable();

        if (data == null || data.length < offset + 2) {
            // As in parseCodeInfoList, m_nSize is an Integer on a short buffer and a Short
            // otherwise.
            result.put("m_nSize", new Integer(0));
            return result;
        }

        short count = StockUtils.bytesToShort(data[offset], data[offset + 1]);
        if (count < 0) count = 0;

        int maxItems = (data.length - 2 - offset) / nowRecordSize();
        if (count < maxItems) {
            maxItems = count;
        }
        maxItems = (short) maxItems;

        result.put("m_nSize", new Short((short) maxItems));

        Vector nowDataList = new Vector();
        for (int i = 0; i < maxItems; i++) {
            // Records sit nowRecordSize() bytes apart, starting right after the 2-byte count.
            int recordOffset = offset + 2 + nowRecordSize() * i;
            nowDataList.addElement(parseNowData(data, recordOffset));
        }
        result.put("m_pnowData", nowDataList);
        return result;
    }

    public static Hashtable parseTimeList(byte[] data, int offset) {
        Hashtable result = new Hashtable();

        if (data == null || data.length < 4 + offset) {
            result.put("m_nTime", new Short((short) 0));
            result.put("m_nSize", new Short((short) 0));
            return result;
        }

        // The header is a 2-byte time and a 2-byte count. The time is stored as read, without the
        // negative clamp the count gets.
        short time = StockUtils.bytesToShort(data[offset + 0], data[offset + 1]);
        result.put("m_nTime", new Short(time));

        short count = StockUtils.bytesToShort(data[offset + 2], data[offset + 3]);
        if (count < 0) count = 0;

        int maxItems = (data.length - 4 - offset) / currentRecordSize();
        if (count < maxItems) {
            maxItems = count;
        }
        maxItems = (short) maxItems;

        result.put("m_nSize", new Short((short) maxItems));

        Vector timeList = new Vector();
        for (int i = 0; i < maxItems; i++) {
            // Records start after the 4-byte header, one currentRecordSize() apart.
            int recordOffset = offset + 4 + currentRecordSize() * i;
            timeList.addElement(parseCurrentData(data, recordOffset));
        }
        result.put("m_prptData", timeList);
        return result;
    }

    public static Hashtable parseNowData(byte[] data, int offset) {
        Hashtable result = new Hashtable();

        // The short path still builds a QuoteRecord at offset + 6, so m_nowData is present in
        // either case.
        if (data == null || data.length < offset + nowRecordSize()) {
            result.put("m_nIndex", new Short((short) 0));
            result.put("m_lCurrent", new Integer(0));
            result.put("m_nowData", new QuoteRecord(data, offset + 6));
            return result;
        }

        // The layout is a 2-byte index at offset, a 4-byte current value at offset + 2, and the
        // quote header at offset + 6.
        short index = StockUtils.bytesToShort(data[offset], data[offset + 1]);
        result.put("m_nIndex", new Short(index));

        int current = StockUtils.readInt(data, offset + 2);
        result.put("m_lCurrent", new Integer(current));

        QuoteRecord quote = new QuoteRecord(data, offset + 6);
        result.put("m_nowData", quote);
        return result;
    }

    public static Hashtable parseCurrentData(byte[] data, int offset) {
        Hashtable result = new Hashtable();

        // The current value stays 0 when its 4 bytes are missing, while the QuoteRecord is built
        // regardless.
        int current = 0;
        if (data != null && data.length >= offset + 4) {
            current = StockUtils.readInt(data, offset);
        }
        result.put("m_lCurrent", new Integer(current));

        QuoteRecord quote1 = new QuoteRecord(data, offset + 4);
        result.put("m_nowData", quote1);
        return result;
    }

    public static Hashtable parseStockData(byte[] data, int offset) {
        Hashtable result = new Hashtable();

        // The three blocks lie back to back: code info at offset, other data at offset + 25, and
        // stock now data at offset + 39. Both parseCodeInfo and parseStockNowData update
        // StockScreen.
        result.put("m_cCodeInfo", parseCodeInfo(data, offset));
        result.put("m_stockOtherData", parseOtherDataInts(data, offset + codeInfoSize()));
        result.put("m_stockNowData", parseStockNowData(data, offset + codeInfoSize() + otherDataSize()));
        return result;
    }

    public static IntArrayHolder parseStatsBlock(byte[] data, int offset) {
        int[] stats = new int[12];
        for (int i = 0; i < 12; i++) {
            stats[i] = 0;
        }

        // On a short buffer all twelve values stay zero.
        if (data == null || data.length < offset + priceBlockSize()) {
            return new IntArrayHolder(stats);
        }

        // The twelve ints alternate: even indexes are kept as read, and odd ones are divided by
        // 100 with truncation, so a raw 150099 at offset + 4 becomes 1500.
        stats[0] = StockUtils.readInt(data, offset);
        stats[1] = StockUtils.readInt(data, offset + 4) / 100;
        stats[2] = StockUtils.readInt(data, offset + 8);
        stats[3] = StockUtils.readInt(data, offset + 12) / 100;
        stats[4] = StockUtils.readInt(data, offset + 16);
        stats[5] = StockUtils.readInt(data, offset + 20) / 100;
        stats[6] = StockUtils.readInt(data, offset + 24);
        stats[7] = StockUtils.readInt(data, offset + 28) / 100;
        stats[8] = StockUtils.readInt(data, offset + 32);
        stats[9] = StockUtils.readInt(data, offset + 36) / 100;
        stats[10] = StockUtils.readInt(data, offset + 40);
        stats[11] = StockUtils.readInt(data, offset + 44) / 100;

        return new IntArrayHolder(stats);
    }

    public static IntArrayHolder parseDayData(byte[] data, int offset) {
        int[] dayData = new int[6];

        if (data == null || data.length < offset + dayRecordSize()) {
            dayData[0] = 0;
            dayData[1] = 0;
            dayData[2] = 0;
            dayData[3] = 0;
            dayData[4] = 0;
            dayData[5] = 0;
            return new IntArrayHolder(dayData);
        }

        // Six ints are read at 4-byte steps, none of them scaled.
        dayData[0] = StockUtils.readInt(data, offset);
        dayData[1] = StockUtils.readInt(data, offset + 4);
        dayData[2] = StockUtils.readInt(data, offset + 8);
        dayData[3] = StockUtils.readInt(data, offset + 12);
        dayData[4] = StockUtils.readInt(data, offset + 16);
        // The fifth field is also published as StockScreen.referencePrice.
        StockScreen.referencePrice = dayData[4];
        dayData[5] = StockUtils.readInt(data, offset + 20);

        return new IntArrayHolder(dayData);
    }

    public static Hashtable parseOtherData(byte[] data, int offset) {
        Hashtable result = new Hashtable();

        short index = 0;
        // The index stays 0 when its two bytes are missing. It is stored as an Integer here, while
        // parseBuySellItem stores a Short.
        if (data != null && data.length >= offset + 2) {
            index = StockUtils.bytesToShort(data[offset], data[offset + 1]);
        }
        result.put("m_nIndex", new Integer(index));
        result.put("m_othData", parseOtherDataInts(data, offset + 2));

        // The quote header follows the 2-byte index and the 14-byte block, at offset + 16.
        QuoteRecord record = new QuoteRecord(data, offset + 2 + otherDataSize());
        result.put("m_nowData", record);
        return result;
    }

    public static Hashtable parseBuySellItem(byte[] data, int offset) {
        Hashtable result = new Hashtable();

        short index = 0;
        if (data != null && data.length >= offset + 2) {
            index = StockUtils.bytesToShort(data[offset], data[offset + 1]);
        }
        result.put("m_nIndex", new Short(index));
        result.put("m_othData", parseOtherDataInts(data, offset + 2));
        result.put("m_nowData", new QuoteRecord(data, offset + 2 + otherDataSize()));
        // The price block follows the quote header, at offset + 16 + QuoteRecord.headerSize, which
        // matches the stride in parseItemListWithBuy.
        result.put("m_lBuySellData", parseStatsBlock(data, offset + 2 + otherDataSize() + QuoteRecord.headerSize));
        return result;
    }

    public static IntArrayHolder parseStockNowData(byte[] data, int offset) {
        int[] nowData = new int[20];

        if (data == null || data.length < offset + stockNowDataSize()) {
            nowData[0] = 0;
            nowData[1] = 0;
            nowData[2] = 0;
            nowData[3] = 0;
            nowData[4] = 0;
            nowData[5] = 0;
            nowData[6] = 0;
            nowData[7] = 0;
            nowData[8] = 0;
            nowData[9] = 0;
            nowData[10] = 0;
            nowData[11] = 0;
            nowData[12] = 0;
            nowData[13] = 0;
            nowData[14] = 0;
            nowData[15] = 0;
            nowData[16] = 0;
            nowData[17] = 0;
            nowData[18] = 0;
            nowData[19] = 0;
            return new IntArrayHolder(nowData);
        }

        // Of the 18 leading ints, indexes 4, 5, 7, 9, 11, 13, 15 and 17 are divided by 100 with
        // truncation; the others are kept as read.
        nowData[0] = StockUtils.readInt(data, offset);
        nowData[1] = StockUtils.readInt(data, offset + 4);
        nowData[2] = StockUtils.readInt(data, offset + 8);
        nowData[3] = StockUtils.readInt(data, offset + 12);
        nowData[4] = StockUtils.readInt(data, offset + 16) / 100;
        nowData[5] = StockUtils.readInt(data, offset + 20) / 100;
        nowData[6] = StockUtils.readInt(data, offset + 24);
        nowData[7] = StockUtils.readInt(data, offset + 28) / 100;
        nowData[8] = StockUtils.readInt(data, offset + 32);
        nowData[9] = StockUtils.readInt(data, offset + 36) / 100;
        nowData[10] = StockUtils.readInt(data, offset + 40);
        nowData[11] = StockUtils.readInt(data, offset + 44) / 100;
        nowData[12] = StockUtils.readInt(data, offset + 48);
        nowData[13] = StockUtils.readInt(data, offset + 52) / 100;
        nowData[14] = StockUtils.readInt(data, offset + 56);
        nowData[15] = StockUtils.readInt(data, offset + 60) / 100;
        nowData[16] = StockUtils.readInt(data, offset + 64);
        nowData[17] = StockUtils.readInt(data, offset + 68) / 100;
        // Index 18 is a 2-byte short at offset + 72, so the last int starts at offset + 74 rather
        // than 76.
        nowData[18] = StockUtils.bytesToShort(data[offset + 72], data[offset + 73]);
        nowData[19] = StockUtils.readInt(data, offset + 74);
        // This last int also becomes StockScreen.referencePrice, replacing whatever parseHistory
        // or parseDayData left there.
        StockScreen.referencePrice = nowData[19];

        return new IntArrayHolder(nowData);
    }

    public static IntArrayHolder parseOtherDataInts(byte[] data, int offset) {
        int[] otherData = new int[4];

        if (data == null || data.length < offset + otherDataSize()) {
            otherData[0] = 0;
            otherData[1] = 0;
            otherData[2] = 0;
            otherData[3] = 0;
            return new IntArrayHolder(otherData);
        }

        // A short at offset is followed by ints at offsets 2, 6 and 10; the short is widened into
        // an int slot.
        otherData[0] = StockUtils.bytesToShort(data[offset], data[offset + 1]);
        otherData[1] = StockUtils.readInt(data, offset + 2);
        otherData[2] = StockUtils.readInt(data, offset + 6);
        otherData[3] = StockUtils.readInt(data, offset + 10);

        return new IntArrayHolder(otherData);
    }

    public static IntArrayHolder parseTraderData(byte[] data, int offset) {
        int[] traderData = new int[5];

        if (data == null || data.length < offset + traderRecordSize()) {
            traderData[0] = 0;
            traderData[1] = 0;
            traderData[2] = 0;
            traderData[3] = 0;
            traderData[4] = 0;
            return new IntArrayHolder(traderData);
        }

        // A short at offset is followed by ints at offsets 2, 6, 10 and 14.
        traderData[0] = StockUtils.bytesToShort(data[offset], data[offset + 1]);
        traderData[1] = StockUtils.readInt(data, offset + 2);
        traderData[2] = StockUtils.readInt(data, offset + 6);
        traderData[3] = StockUtils.readInt(data, offset + 10);
        traderData[4] = StockUtils.readInt(data, offset + 14);

        return new IntArrayHolder(traderData);
    }

    public static Hashtable parseTraderList(byte[] data, int offset) {
        Hashtable result = new Hashtable();
        // The code info is parsed before the length check, so the shared code state changes
        // whenever the 25-byte record fits, even if the count does not.
        result.put("m_cCodeInfo", parseCodeInfo(data, offset));

        if (data == null || data.length < 2 + offset + codeInfoSize()) {
            result.put("m_nSize", new Integer(0));
            return result;
        }

        // The count sits right after the code info, at offset + 25 and offset + 26.
        short count = StockUtils.bytesToShort(data[offset + codeInfoSize()], data[offset + 1 + codeInfoSize()]);
        if (count < 0) count = 0;

        int maxItems = (data.length - 2 - offset - codeInfoSize()) / traderRecordSize();
        if (count < maxItems) {
            maxItems = count;
        }
        maxItems = (short) maxItems;

        result.put("m_nSize", new Short((short) maxItems));

        Vector traderList = new Vector();
        for (int i = 0; i < maxItems; i++) {
            // Trader records start after the code info and the count, 18 bytes apart.
            int recordOffset = offset + 2 + codeInfoSize() + traderRecordSize() * i;
            traderList.addElement(parseTraderData(data, recordOffset));
        }
        result.put("m_traData", traderList);
        return result;
    }
}
