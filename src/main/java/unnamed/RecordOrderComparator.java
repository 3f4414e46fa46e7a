/*
 * Orders record-store records by the text decoded from their bytes, using String.compareTo; sorted
 * enumerations such as the watchlist use it.
 */
package unnamed;

import javax.microedition.rms.RecordComparator;

public class RecordOrderComparator implements RecordComparator {

    public int compare(byte[] rec1, byte[] rec2) {
        String s1 = StockUtils.decodeUnicodeText(rec1);
        String s2 = StockUtils.decodeUnicodeText(rec2);
        int result = s1.compareTo(s2);
        if (result == 0) {
            return RecordComparator.EQUIVALENT;
        }
        return result < 0 ? RecordComparator.PRECEDES : RecordComparator.FOLLOWS;
    }
}
