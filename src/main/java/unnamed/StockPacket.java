/*
 * Holds the fields of a fixed 70-byte packet header and converts between those fields and bytes.
 * Each field is followed by one separator byte of 0: kind at 0, subType 2, typeCode 4, code 6-11,
 * token 13-36, flags 38-39, sequence 41-44, flag 46, key 48-63 and timestamp 65-68, with the last
 * separator at 69. The array constructor reads this layout and the no-arg constructor fills
 * defaults. After the setters run, toBytes writes the same layout back.
 */
package unnamed;

public class StockPacket
{
    private byte[] key;
    private byte[] code;
    private byte typeCode;
    private byte flag;
    private byte kind;
    private byte[] timestamp;
    private byte subType;
    private byte[] sequence;
    private byte[] token;
    private byte[] flags;
    private byte[] buffer;
    private char separator;

    /**
     * The passed array becomes the buffer, so a later toBytes writes into the caller's array. The
     * array needs at least 69 bytes to parse and 70 to be written back.
     */
    public StockPacket(final byte[] array) {
        this.buffer = new byte[70];
        this.code = new byte[6];
        this.token = new byte[24];
        this.flags = new byte[2];
        this.sequence = new byte[4];
        this.key = new byte[16];
        this.timestamp = new byte[4];
        this.separator = '\0';
        this.buffer = array;
        // Offsets and lengths of the ten fields in matching positions. kind, subType, typeCode and
        // flag are single bytes read directly; the rest are copied.
        final int[] array2 = { 0, 2, 4, 6, 13, 38, 41, 46, 48, 65 };
        final int[] array3 = { 1, 1, 1, 6, 24, 2, 4, 1, 16, 4 };
        this.kind = this.buffer[array2[0]];
        this.subType = this.buffer[array2[1]];
        this.typeCode = this.buffer[array2[2]];
        System.arraycopy(this.buffer, array2[3], this.code, 0, array3[3]);
        System.arraycopy(this.buffer, array2[4], this.token, 0, array3[4]);
        System.arraycopy(this.buffer, array2[5], this.flags, 0, array3[5]);
        System.arraycopy(this.buffer, array2[6], this.sequence, 0, array3[6]);
        this.flag = this.buffer[array2[7]];
        System.arraycopy(this.buffer, array2[8], this.key, 0, array3[8]);
        System.arraycopy(this.buffer, array2[9], this.timestamp, 0, array3[9]);
    }

    /**
     * code, sequence and timestamp keep their zero bytes until set.
     */
    public StockPacket() {
        this.buffer = new byte[70];
        this.code = new byte[6];
        this.token = new byte[24];
        this.flags = new byte[2];
        this.sequence = new byte[4];
        this.key = new byte[16];
        this.timestamp = new byte[4];
        this.separator = '\0';
        this.setKind('C');
        this.setSubType('R');
        this.setTypeCode('\0');
        this.setToken("012345678901234567890123");
        this.setFlag('0');
        this.setKey("0123456789012345");
    }

    public String getTypeCodeText() {
        return new Character((char)this.typeCode).toString();
    }

    /**
     * Fields are copied with fixed lengths, so code, token, flags and key must hold at least 6,
     * 24, 2 and 16 bytes. Shorter values from the string setters make arraycopy throw, and longer
     * ones are cut. The internal buffer itself is returned.
     */
    public byte[] toBytes() {
        int n = 0;
        this.buffer[n++] = this.kind;
        this.buffer[n++] = (byte)this.separator;
        this.buffer[n++] = this.subType;
        this.buffer[n++] = (byte)this.separator;
        this.buffer[n++] = this.typeCode;
        this.buffer[n++] = (byte)this.separator;
        System.arraycopy(this.code, 0, this.buffer, n, 6);
        n += 6;
        this.buffer[n++] = (byte)this.separator;
        System.arraycopy(this.token, 0, this.buffer, n, 24);
        n += 24;
        this.buffer[n++] = (byte)this.separator;
        System.arraycopy(this.flags, 0, this.buffer, n, 2);
        n += 2;
        this.buffer[n++] = (byte)this.separator;
        System.arraycopy(this.sequence, 0, this.buffer, n, 4);
        n += 4;
        this.buffer[n++] = (byte)this.separator;
        this.buffer[n++] = this.flag;
        this.buffer[n++] = (byte)this.separator;
        System.arraycopy(this.key, 0, this.buffer, n, 16);
        n += 16;
        this.buffer[n++] = (byte)this.separator;
        System.arraycopy(this.timestamp, 0, this.buffer, n, 4);
        n += 4;
        this.buffer[n++] = (byte)this.separator;
        return this.buffer;
    }

    public String getFlagText() {
        return new Character((char)this.flag).toString();
    }

    public int getTimestampValue() {
        return StockUtils.parseAsciiInt(this.timestamp);
    }

    public void setKey(final String s) {
        this.key = s.getBytes();
    }

    public void setCode(final String s) {
        this.code = s.getBytes();
    }

    public void setTypeCode(final char c) {
        this.typeCode = (byte)c;
    }

    public void setFlag(final char c) {
        this.flag = (byte)c;
    }

    public void setKind(final char c) {
        this.kind = (byte)c;
    }

    /**
     * Stored as 4 bytes from StockUtils.intToZeroPaddedAscii; getTimestampValue reads them back
     * through StockUtils.parseAsciiInt.
     */
    public void setTimestamp(final int n) {
        this.timestamp = StockUtils.intToZeroPaddedAscii(n, 4);
    }

    public void setSubType(final char c) {
        this.subType = (byte)c;
    }

    public void setSequence(final int n) {
        this.sequence = StockUtils.intToZeroPaddedAscii(n, 4);
    }

    public void setToken(final String s) {
        this.token = s.getBytes();
    }

    public void setFlags(final String s) {
        this.flags = s.getBytes();
    }
}
