/*
 * Static helpers for the stock client. They cover UTF-16 and big-endian field coding, price and
 * clock formatting for a trading day that starts at 9:30, parsing of the server configuration,
 * blocking network fetches, text wrapping, and small drawing and screen helpers. Network replies
 * from fetchResultRecords or fetchWithStatusCheck are split by splitBySeparator into fields, and
 * decodeUnicodeText turns those fields into strings; the first field is a status code. The public
 * static server fields are shared state that parseServerConfig fills; they stay null until it
 * runs.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import k.StockMain;

public class StockUtils {

	/**
	 * Quote server addresses as host:port strings. The vector is rebuilt on each parseServerConfig
	 * call and is null before the first one.
	 */
	public static Vector quoteServers = null;
	/**
	 * Trade server addresses in the same host:port form, rebuilt alongside quoteServers.
	 */
	public static Vector tradeServers = null;
	/**
	 * URLs from the infoservers section. Each stays null until parseServerConfig sees its key, and
	 * a later call only overwrites the keys it finds.
	 */
	public static String f10Url = null;
	public static String stockInfoUrl = null;
	public static String helpUrl = null;
	public static String messageUrl = null;
	public static String zytzUrl = null;
	
	/**
	 * Thread recorded by captureThread; null means no thread is recorded.
	 */
	private static Thread ownerThread = null;

	public static void captureThread () {
		ownerThread = Thread.currentThread ();
	}

	public static void releaseThread () {
		ownerThread = null;
	}

	/**
	 * Compares by identity with the recorded thread. The current thread is never null, so after
	 * releaseThread this returns true on every thread.
	 */
	public static boolean isNotOwnerThread () {
		return Thread.currentThread () != ownerThread;
	}

	/**
	 * Exact, case-sensitive match against Resources.marketCodes; a null code throws
	 * NullPointerException from equals.
	 */
	public static boolean isKnownCode (String code) {
		for (int i = 0; i < Resources.marketCodes.length; i++) {
			if (code.equals (Resources.marketCodes[i]))
				return true;
		}
		return false;
	}

	/**
	 * Accepts six-character strings that either appear in Resources.marketCodes or are all ASCII
	 * digits, so a listed code of any other length fails here. For example 600000 passes, and
	 * 60000A fails unless it is listed.
	 */
	public static boolean isValidCode (String code) {
		if (code.length () != 6)
			return false;

		for (int i = 0; i < Resources.marketCodes.length; i++) {
			if (code.equals (Resources.marketCodes[i]))
				return true;
		}

		for (int i = 0; i < 6; i++) {
			char c = code.charAt (i);
			if (c < '0' || c > '9')
				return false;
		}
		return true;
	}

	/**
	 * Only ASCII A to Z count, so lowercase or fullwidth letters fail; the empty string gives
	 * false.
	 */
	public static boolean isAllUpperLetters (String str) {
		if (str.length () == 0)
			return false;

		for (int i = 0; i < str.length (); i++) {
			char c = str.charAt (i);
			if (c < 'A' || c > 'Z')
				return false;
		}
		return true;
	}

	/**
	 * Writes two bytes per char, low byte first, with no byte-order mark. This matches the
	 * little-endian default of decodeUnicodeText; for example 'A' becomes 0x41, 0x00.
	 */
	public static byte [] stringToUtf16Bytes (String str) {
		int nLen = str.length ();
		byte [] buf = new byte [nLen + nLen];
		for (int i = 0, j = 0; i < nLen; i++, j += 2) {
			char c = str.charAt (i);
			buf[j] = (byte) ( c        & 0xFF);
			buf[j+1]= (byte) ((c >> 8) & 0xFF);
		}
		return buf;
	}

	public static String decodeUnicodeText (byte [] buf) {
		return decodeUnicodeText (buf, 0, buf.length);
	}

	/**
	 * Decodes UTF-16 with an optional byte-order mark and stops at the first NUL char. Fullwidth
	 * A–Z and a–z become plain letters, parenthesized numbers one to nine become single digits,
	 * ten to nineteen become '1' plus a digit, and twenty becomes "20". Odd lengths throw
	 * IllegalArgumentException, and zero length gives the empty string.
	 */
	public static String decodeUnicodeText (byte [] buf, int offset, int len) {
		final int imin =  65; //0x0041
		final int iA   = 65313; //0xFF21
		final int iZ   = 65338; //0xFF3A
		final int imin2=  97; //0x0061
		final int iA2 = 65345; //0xFF41
		final int iZ2 = 65370; //0xFF5A

		final int i0  = 9332; //0x2474
		final int i9  = 9340; //0x247C
		final int i10 = 9341; //0x247D
		final int i20 = 9350; //0x2486
		final int i20_2 = 9351; //0x2487

		if (len % 2 != 0)
			throw new IllegalArgumentException ();

		if (len > 0) {
			StringBuffer ret = new StringBuffer ();
			// Without a mark the bytes are read as little-endian, so the high byte is the second
			// of each pair.
			int offsetHigh = 1, offsetLow = 0, step = 2;
			// Bytes FF FE are the little-endian mark and FE FF the big-endian one; either mark is
			// skipped and never reaches the output.
			if (buf [offset] == -1 && buf [offset+1] == -2) {
				//ok, little endian, do nothing
				offset += 2; len -= 2;
			}
			else if (buf [offset] == -2 && buf [offset+1] == -1) {
				//ok, big endian
				offsetHigh = 0; offsetLow = 1;
				offset += 2;
				len -=2;
			}

			for (int i = 0, j, k; i < len; i += step) {
				int prefix = 0;
				// Masking with 0xFF undoes the sign extension of the byte, so byte -2 gives 254.
				j = (char) buf [offset + i + offsetHigh] & 0xFF;
				k = (char) buf [offset + i + offsetLow ] & 0xFF;
				char c = (char) ((j << 8) | k);
				if (c == 0x0000) //already the end
					break;

				if (c >= iA && c <= iZ) {
					c = (char) (c - iA + imin);
					prefix = 0;
				}
				else if (c >= iA2 && c <= iZ2) {
					c = (char) (c - iA2 + imin2);
					prefix = 0;
				}
				else if (c >= i0 && c <= i9) {
					c = (char) (c - i0 + '1');
					prefix = 0;
				}
				else if (c >= i10 && c <= i20) {
					c = (char) (c - i10 + '0');
					prefix = 49; // '1'
				}
				else if (c == i20_2) {
					c = '0';
					prefix = 50; // '2'
				}

				if (prefix == 49 || prefix == 50)
					ret.append ((char) prefix);
				ret.append (c);
			}
			return ret.toString ();
		}
		else
			return "";
	}

	/**
	 * Divides by ten with half-up rounding on the dropped digit, then prints one decimal place.
	 * For example 1234 gives 123 and "12.3", and 1235 gives "12.4"; zero and negative inputs print
	 * "0".
	 */
	public static String formatOneDecimal (int value) {
		if (value <= 0)
			return "0";

		int rounded = value / 10 + (value % 10 > 4 ? 1 : 0);
		return "" + (rounded / 10) + "." + (rounded % 10);
	}

	/**
	 * Takes a value with three implied decimals and prints two, rounding half up on the magnitude
	 * so both signs round alike. For example 12345 gives 1235 and "12.35", -7 gives "-0.01", and
	 * 1005 gives 101 and "1.01" after the zero pad.
	 */
	public static String formatPriceHundredths (int hundredths) {
		String result = "";
		if (hundredths < 0) {
			result += '-';
			hundredths = 0 - hundredths;
		}

		int rounded = hundredths / 10 + (hundredths % 10 > 4 ? 1 : 0);
		result += rounded / 100;
		result += ".";
		if (rounded % 100 < 10)
			result += 0;
		result += rounded % 100;
		return result;
	}

	/**
	 * With threeDecimals false this defers to formatPriceHundredths. Otherwise it prints all three
	 * implied decimals with the fraction zero-padded, so 5 gives "0.005" and -12345 gives
	 * "-12.345".
	 */
	public static String formatPrice (int value, Boolean threeDecimals) {
		if (!threeDecimals)
			return formatPriceHundredths (value);

		String result = "";
		if (value < 0) {
			value = 0 - value;
			result += '-';
		}

		result += value / 1000;
		result += ".";
		int frac = value % 1000;
		if (frac < 100)
			result += 0;
		if (frac < 10)
			result += 0;
		result += frac;
		return result;
	}

	/**
	 * Same output as formatPrice, with the decimal count taken from the shared
	 * StockScreen.threeDecimalPrices flag at call time.
	 */
	public static String formatPriceAuto (int value) {
		if (!StockScreen.threeDecimalPrices)
			return formatPriceHundredths (value);

		String result = "";
		if (value < 0) {
			value = 0 - value;
			result += '-';
		}

		result += value / 1000;
		result += ".";
		int frac = value % 1000;
		if (frac < 100)
			result += 0;
		if (frac < 10)
			result += 0;
		result += frac;
		return result;
	}

	/**
	 * Returns exactly length bytes: the decimal digits of value, right-aligned behind ASCII '0'
	 * fill. For example 42 with length 5 gives "00042".
	 */
	public static byte [] intToZeroPaddedAscii (int value, int length) {
		byte [] ret = new byte [length];
		Integer num = new Integer (value);
		byte [] buf = num.toString ().getBytes ();
		
		int i;
		for (i = 0; i < length - buf.length; i++)
			ret [i] = '0';

		for (int j = 0; i < length; i++, j++) {
			ret [i] = buf [j]; 
		}

		return ret;
	}

	/**
	 * Blocks the caller for up to 30 seconds while an HttpFetcher thread downloads url. A byte
	 * array result is returned, a stored Exception is rethrown, null counts as a connection
	 * failure, and any other type is an internal error.
	 */
	public static byte [] fetchRawBytes (String url) throws Exception {
		String proxy = null;
		// With the proxy setting on (AppConfig.rememberLogin), the configured server host and port
		// are passed to the fetcher as the proxy.
		if (AppConfig.instance.rememberLogin)
			proxy = AppConfig.instance.serverHost + ":" + AppConfig.instance.serverPort;

		HttpFetcher fetcher = new HttpFetcher (url, proxy);
		// Start and wait both run under the fetcher's monitor, so a notify issued under that
		// monitor cannot land between them; wait releases the monitor while it sleeps.
		synchronized (fetcher) {
			fetcher.start ();
			fetcher.wait (30 * 1000); //timeout
		}

		// A result still null when the wait ends, whether by timeout or by wake-up, is reported as
		// a connection failure.
		if (fetcher.result == null)
			throw new Exception ("连接服务器失败！请检查网络设置，或拨打1860咨询。");
		else if (fetcher.result instanceof byte []) {
			return (byte []) fetcher.result;
		}
		else if (fetcher.result instanceof Exception) {
			throw (Exception) fetcher.result;
		}
		else {
			throw new Exception ("内部错误！");
		}
	}

	/**
	 * Reads four bytes big-endian, the inverse of writeInt; for example 00 00 01 02 gives 258.
	 */
	public static int readInt (byte [] buf, int offset) {
		int v = ((buf [offset++] & 0xff) << 24) | ((buf [offset++] & 0xff) << 16);
		v |= ((buf [offset++] & 0xff) << 8) | ((buf [offset++]) & 0xff);
		return v;
	}

	/**
	 * Stores value big-endian at offset and returns the 4 bytes written, so callers can advance
	 * their cursor.
	 */
	public static int writeInt (byte [] buf, int offset, int value) {
		buf [offset++] = (byte) ((value >> 24) & 0xFF);
		buf [offset++] = (byte) ((value >> 16) & 0xFF);
		buf [offset++] = (byte) ((value >> 8) & 0xFF);
		buf [offset++] = (byte) ((value ) & 0xFF);
		return 4;
	}

	/**
	 * Joins two bytes big-endian. Masking keeps a negative lo byte from setting the high bits, so
	 * 0x01 and 0xFF give 511.
	 */
	public static short bytesToShort (byte hi, byte lo) {
		short s = (short) (((hi & 0xFF) << 8) | (lo & 0xFF));
		return s;
	}

	/**
	 * Big-endian counterpart of bytesToShort, returning the 2 bytes written.
	 */
	public static int writeShort (byte [] buf, int offset, short value) {
		buf [offset++] = (byte) ((value >> 8) & 0xFF);
		buf [offset++] = (byte) ((value ) & 0xFF);
		return 2;
	}

	/**
	 * Splits a UTF-16 buffer on a two-byte separator matched only at even offsets, so matches line
	 * up with char boundaries. Each separator closes one field, and bytes after the last one are
	 * dropped: bytes a b, sep, c d, sep, e f yield [ab, cd]. Null input gives null and an odd
	 * length gives an empty vector.
	 */
	public static Vector splitBySeparator (byte [] buf, byte [] sp) {
		if (buf == null)
			return null;

		int nLen = buf.length;
		if ((nLen % 2) == 0) {
			Vector v = new Vector ();
			int nStart = 0, nNext = -1;
			for (int i = 0; i < nLen - 1; i+=2) {
				if (sp [0] == buf [i] && sp [1] == buf [i+1]) {
					nNext = i;
					int n = nNext - nStart;
					byte [] buf2 = new byte [n];
					System.arraycopy (buf, nStart, buf2, 0, n);
					v.addElement (buf2);

					// The next field starts right after the separator, so two adjacent separators
					// produce an empty field.
					nStart = nNext + 2; //skip separator
				}
			}
			return v;
		}
		else {
			return new Vector ();
		}
	}

	///////////////////////////////////////////////////////////////

	//minutes since the open, eg 0 -> 9:30
	public static String formatClock (short minutes) {
		// Example: 35 goes through minutesToClock to 1005 and prints as "10:05"; minute parts
		// below ten get a leading zero.
		int t = minutesToClock (minutes);
		return "" + (t/100) + ":" + ((t%100 < 10) ? ("0" + (t%100)) : ("" + (t%100)));
	}

	/**
	 * Makes a MessageScreen with no OK command, stores display and prev in it, and then makes it
	 * current.
	 */
	public static void showMessageScreen (String message, Displayable prev, Display display) {
		MessageScreen ws = new MessageScreen (message);
		ws.setDisplay (display);
		ws.setPrevious (prev);
		ws.removeOkCommand ();
		ws.setPassThrough (false);
		display.setCurrent (ws);
	}

	//////////////////////////////////////////////////

	public static int parsePrice (String s) throws NumberFormatException {
		// Parses a decimal price into hundredths: "7" gives 700, "12.3" gives 1230, ".5" gives 50,
		// and "12." gives 1200. Extra decimals are cut, not rounded, so "12.345" gives 1234. Whole
		// parts larger in size than Integer.MAX_VALUE/100 throw NumberFormatException instead of
		// overflowing.
		if (s.length () == 0)
			throw new NumberFormatException ();

		int dot = s.indexOf ('.');
		if (dot == -1) {
			//no dot
			int value = Integer.parseInt (s);
			if (value > (Integer.MAX_VALUE/100) || value < (Integer.MIN_VALUE/100))
				throw new NumberFormatException ();
			return value * 100;
		}

		int yuans, decs;
		if (dot == 0)
			yuans = 0;
		else
			yuans = Integer.parseInt (s.substring (0, dot));

		if (yuans > (Integer.MAX_VALUE/100) || yuans < (Integer.MIN_VALUE/100))
			throw new NumberFormatException ();

		s = s.substring (dot + 1);
		if (s.length () == 0) {
			decs = 0;
		}
		else {
			if (s.length () < 2)
				s += "0";
			else if (s.length ()> 2)
				s = s.substring(0, 2);
			// A sign after the dot, as in "1.-5", parses as negative and is rejected below.
			decs = Integer.parseInt (s);
		}

		if (decs < 0)
			throw new NumberFormatException ();
		
		// For a negative whole part the fraction is subtracted, so "-1.5" gives -150.
		return yuans < 0 ? (yuans * 100 - decs) : (yuans * 100 + decs);
	}

	/**
	 * Turns minutes since 9:30 into an HHMM number. Ranges 0–59 and 60–119 start at 9:30 and 10:30
	 * and add 40 once past the half hour, so 30 gives 1000 and 90 gives 1100. 120 starts at 1300,
	 * 180 at 1400, and 240 gives 1500. From 300 up, t stays 0 and only the minute remainder is
	 * returned.
	 */
	public static int minutesToClock (short minutes) {
		int hour = minutes / 60 , mins = minutes % 60;
		int t = 0;

		switch (hour) {
		case 0:
			t = 930;
			if (mins >= 30)
				t += 40;
			break;
		case 1:
			t = 1030;
			if (mins >= 30)
				t += 40;
			break;
		case 2:
			t = 1300;
			break;
		case 3: 
			t = 1400;
			break;
		case 4:
			t = 1500;
			break;
		}
		return t + mins;
	}

	/**
	 * This is the inverse of minutesToClock. It maps an HHMM time to minutes since 9:30; for
	 * example 1305 gives 125 and 930 gives 0. Hours outside the listed cases add no offset.
	 */
	public static int convertTimeCode (int time) {
		int mm = 0;

		// Each case is the start of that hour in minutes from 9:30, so 1030 gives 30 + 30 = 60 and
		// 1500 gives 240.
		switch (time / 100) {
		case 9: mm -= 30; break;
		case 10: mm += 30; break;
		case 11: mm += 90; break;
		case 13: mm += 120; break;
		case 14: mm += 180; break;
		case 15: mm += 240; break;
		default: break;
		}
		mm += (time % 100);

		return mm;
	}

	/**
	 * Expects at least eight characters in yyyyMMdd form and inserts slashes; shorter input throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String formatDateSlashed (String date) {
		return date.substring (0, 4) + "/" + date.substring (4, 6) + "/" + date.substring (6, 8);
	}

	///////////////////////////////////////////////////////////////

	public static String dateStringDaysAgo (int days) {
		// Steps back whole 24-hour periods in milliseconds and formats the result as yyyyMMdd in
		// the default time zone. The long literal keeps the product from overflowing int.
		Calendar cal = Calendar.getInstance ();
		Date date = cal.getTime ();
		date.setTime (date.getTime () - days * 1000L * 3600 * 24);
		cal.setTime (date);

		int year = cal.get (Calendar.YEAR);
		int month = cal.get (Calendar.MONTH) + 1;
		int day = cal.get (Calendar.DATE);
		String value = "";

		value += new Integer (year).toString ();
		value += month < 10 ? "0" + new Integer (month).toString () : new Integer (month).toString ();
		value += day < 10 ? "0" + new Integer (day).toString () : new Integer (day).toString ();

		return value;
	}

	/**
	 * Parses ASCII digits after skipping leading NUL bytes. An empty or all-NUL array gives -1,
	 * and so does text that Integer.parseInt rejects, trailing NULs included.
	 */
	public static int parseAsciiInt (byte [] ascii) {
		int nLen = ascii.length;
		int off = 0;

		for (; off < nLen; off++) {
			if (ascii [off] != 0x00)
				break;
		}
		if (off >= nLen)
			return -1;

		char [] chars = new char [nLen - off];
		for (int i = 0; i < chars.length; i++) {
			chars [i] = (char) ascii [i + off];
		}

		try {
			int v = Integer.parseInt (new String (chars));
			return v;
		}
		catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Same zero-padded yyyyMMdd format as dateStringDaysAgo, for the current day.
	 */
	public static String todayDateString () {
		Calendar cal = Calendar.getInstance ();
		int year = cal.get (Calendar.YEAR);
		int month = cal.get (Calendar.MONTH) + 1;
		int day = cal.get (Calendar.DATE);
		String value = "";

		value += new Integer (year).toString ();
		value += month < 10 ? "0" + new Integer (month).toString () : new Integer (month).toString ();
		value += day < 10 ? "0" + new Integer (day).toString () : new Integer (day).toString ();

		return value;
	}

	/**
	 * Sets ints[pos], and when pos is past the end first copies into a new array of pos+10
	 * entries. Callers must keep the returned array: length 10 with pos 10 returns a new 20-entry
	 * copy, and any skipped slots stay 0.
	 */
	public static int [] setIntGrowing (int [] ints, int pos, int value) {
		if (pos >= ints.length) {
			int [] buf = new int [pos+10]; //+10 for grow
			System.arraycopy (ints, 0, buf, 0, ints.length);
			buf [pos] = value;
			return buf;
		}
		else {
			ints[pos] = value;
			return ints;
		}
	}

	//returns {line start offsets, line widths}
	public static Object [] wrapText (String text, int firstLen, Font font, int width0) {
		// Returns {starts, widths}: line i runs from starts[i] to starts[i+1] and is widths[i]
		// pixels wide. A positive firstLen forces the first line to end there. Each char below
		// 0xFF gets one extra pixel, and a line breaks before the char that would push it past
		// width0. Example: with width0 10 and 4-pixel letters, two letters reach 10 and the third
		// breaks, so five letters give starts {0,2,4,5} and widths {10,10,5}.
		int first = 0, j;
		int w, wt = 0;
		int [] starts = new int [10+1];
		int [] widths = new int [10];
		int num = 0;

		starts [0] = first;
		if (firstLen > 0) {
			starts [1] = firstLen;
			num = 1;

			widths [0] = font.substringWidth (text, 0, firstLen);
			first = firstLen;
			j = first;
		}
		else {
			j = 0;
		}

		for (; j < text.length (); j++) {
			// A newline closes the current line at its own index, even an empty line, and the
			// width count restarts at zero.
			if (text.charAt (j) == '\n') {
				starts = setIntGrowing (starts, num+1, j);
				widths = setIntGrowing (widths, num, wt);

				num++;
				wt = 0;
				continue;
			}

			char c = text.charAt (j);
			w = font.charWidth (c);
			if (c < 0xFF)
				w++;
			// The wt != 0 test lets a char wider than width0 sit alone on a line instead of
			// producing an empty one.
			if (wt != 0 && wt + w > width0) {
				//break the line

				starts = setIntGrowing (starts, num+1, j);
				widths = setIntGrowing (widths, num, wt);

				num++;
				// The char that caused the break opens the new line, so its width starts the new
				// total.
				wt = w;
				continue;
			}

			wt += w;
		}
		// Text not yet closed by a newline or a break becomes the last line.
		if (wt > 0) {
			starts  = setIntGrowing (starts, num+1, text.length ());
			widths = setIntGrowing (widths, num, wt);

			num++;
		}

		// Copies into exact-size arrays because setIntGrowing may have left spare zero slots.
		int [] starts2 = new int [num+1];
		int [] widths2 = new int [num];
		System.arraycopy (starts, 0, starts2, 0, num+1);
		System.arraycopy (widths, 0, widths2, 0, num);

		Object [] ret = new Object [2];
		ret [0] = starts2; ret [1] = widths2;
		return ret;
	}

	//draws digits and a few symbols as thin segments, 6 pixels per char
	public static void drawSegmentText (Graphics g, String text, int x, int y) {
		final int h = 8;
		final int seg = 4;
		for (int i = 0; i < text.length (); i++) {
			char c = text.charAt (i);
			int ox = x + 6 * i;

			switch (c) {
			case '.':
				g.fillRect (ox + 1, y + h, 1, 1);
				break;
			case '1':
				g.drawLine (ox + 2, y, ox + 2, y + h);
				break;
			case ':':
				g.fillRect (ox + 1, y + 2, 1, 1);
				g.fillRect (ox + 1, y + 4, 1, 1);
				break;
			case '%':
				g.fillRect (ox, y, 1, 1);
				g.fillRect (ox + seg, y + h, 1, 1);
				g.drawLine (ox + seg, y, ox, y + h);
				break;
			case '-':
				g.drawLine (ox, y + seg, ox + seg, y + seg);
				break;
			case '0':
				g.drawLine (ox, y, ox, y + h);
				g.drawLine (ox, y, ox + seg, y);
				g.drawLine (ox, y + h, ox + seg, y + h);
				g.drawLine (ox + seg, y, ox + seg, y + h);
				break;
			case '2':
				g.drawLine (ox, y + seg, ox, y + h);
				g.drawLine (ox, y, ox + seg, y);
				g.drawLine (ox, y + seg, ox + seg, y + seg);
				g.drawLine (ox, y + h, ox + seg, y + h);
				g.drawLine (ox + seg, y, ox + seg, y + seg);
				break;
			case '3':
				g.drawLine (ox, y, ox + seg, y);
				g.drawLine (ox, y + seg, ox + seg, y + seg);
				g.drawLine (ox, y + h, ox + seg, y + h);
				g.drawLine (ox + seg, y, ox + seg, y + h);
				break;
			case '4':
				g.drawLine (ox, y, ox, y + seg);
				g.drawLine (ox, y + seg, ox + seg, y + seg);
				g.drawLine (ox + seg, y, ox + seg, y + h);
				break;
			case '5':
				g.drawLine (ox, y, ox, y + seg);
				g.drawLine (ox, y, ox + seg, y);
				g.drawLine (ox, y + seg, ox + seg, y + seg);
				g.drawLine (ox, y + h, ox + seg, y + h);
				g.drawLine (ox + seg, y + seg, ox + seg, y + h);
				break;
			case '6':
				g.drawLine (ox, y, ox, y + h);
				g.drawLine (ox, y, ox + seg, y);
				g.drawLine (ox, y + seg, ox + seg, y + seg);
				g.drawLine (ox, y + h, ox + seg, y + h);
				g.drawLine (ox + seg, y + seg, ox + seg, y + h);
				break;
			case '7':
				g.drawLine (ox, y, ox + seg, y);
				g.drawLine (ox + seg, y, ox + seg, y + h);
				break;
			case '8':
				g.drawLine (ox, y, ox, y + h);
				g.drawLine (ox, y, ox + seg, y);
				g.drawLine (ox, y + seg, ox + seg, y + seg);
				g.drawLine (ox, y + h, ox + seg, y + h);
				g.drawLine (ox + seg, y, ox + seg, y + h);
				break;
			case '9':
				g.drawLine (ox, y, ox, y + seg);
				g.drawLine (ox, y, ox + seg, y);
				g.drawLine (ox, y + seg, ox + seg, y + seg);
				g.drawLine (ox, y + h, ox + seg, y + h);
				g.drawLine (ox + seg, y, ox + seg, y + h);
				break;
			default:
				;
			}
		}
	}

	//type 0: pressed, type 1: released; topmost component first
	public static void dispatchPointerEvent (int x, int y, int type, ItemListCanvas container) {
		// Delivers a touch to at most one item, scanning from the last item back. The first item
		// that contains the point, is visible and active, and implements TouchListener gets
		// onPressed or onReleased in its own coordinates. Any other type value stops the scan
		// without a call.
		int count = container.getItemCount ();
		for (int i = count - 1; i >= 0; i--) {
			FormItem comp = container.getItem (i);
			int left = comp.getX ();
			int top = comp.getY ();
			int width = comp.getWidth ();
			int height = comp.getHeight ();
			int rx = x - left;
			int ry = y - top;
			// The right and bottom edges are exclusive, so a point at left+width misses the item.
			if (rx < 0 || ry < 0 || rx >= width || ry >= height || !comp.isVisible () || !comp.isActive () || !(comp instanceof TouchListener))
				continue;

			TouchListener target = (TouchListener) comp;
			if (type == 0)
				target.onPressed (rx, ry);
			else if (type == 1)
				target.onReleased (rx, ry);
			break;
		}
	}

    /**
     * Sends requestMessage through a SocketTask, waits up to 30 seconds, then splits the reply on
     * TradeConstants.zeroPair. Fewer than two fields throws the busy message. Only status "0" or
     * "0000" succeeds; otherwise field 1's decoded text becomes the thrown message. On success
     * every field is returned, with status and text still at 0 and 1.
     */
    public static Vector fetchResultRecords(byte[] requestMessage, byte[] endTag) throws Exception {
        Vector result = new Vector();

        SocketTask socketTask = null;
        try {
            socketTask = new SocketTask(requestMessage, endTag);
            synchronized (socketTask) {
                socketTask.start();
                socketTask.wait(30 * 1000);
            }

            result = splitBySeparator(socketTask.response, TradeConstants.zeroPair);

            if (result == null || result.size () < 2)
                throw new Exception("网络忙，请稍候再试。");

            String status = StockUtils.decodeUnicodeText((byte[]) result.elementAt(0));
            if (status.equals("0") || status.equals("0000")) {
                //ok
            } else {
                throw new ClassNotFoundException(StockUtils.decodeUnicodeText((byte[]) result.elementAt(1)));
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // closeStreams runs on success and on every exception once the task has been created.
            if (socketTask != null)
                socketTask.closeStreams();
        }

        return result;
    }

    /**
     * Like fetchResultRecords, but waits up to 60 seconds and reshapes the reply after the
     * zeroPair status check. The whole buffer is split again on TradeConstants.onePair into
     * records, and a Boolean from isSuccess is inserted at index 0, moving every record up by one.
     * A failed status throws with the description; no records throws the no-records message.
     */
    public static Vector fetchWithStatusCheck(byte[] requestMessage, byte endTag[])
            throws Exception {
        Vector result = new Vector();
        SocketTask socketTask = null;

        try {
            socketTask = new SocketTask(requestMessage, endTag);
            synchronized (socketTask) {
                socketTask.start();
                socketTask.wait(60 * 1000);
            }

            byte[] buf = socketTask.response;

            Vector v = splitBySeparator(buf, TradeConstants.zeroPair);

            if (v == null || v.size() < 2)
                throw new Exception("网络忙，请稍候再试。");
            String status = decodeUnicodeText((byte[]) v.elementAt(0));
            String desc = decodeUnicodeText((byte[]) v.elementAt(1));
            if (status.equals("0") || status.equals("0000")) {
                //ok
            } else {
                //failed
                throw new Exception("失败:" + desc + "。");
            }

            // The split starts from the buffer's beginning, so the first record still holds the
            // status and description bytes.
            result = splitBySeparator(buf, TradeConstants.onePair);
            if (result == null || result.size() == 0)
                throw new Exception("没有记录。");

            result.insertElementAt(new Boolean(socketTask.isSuccess()), 0);
        } catch (Exception e) {
            throw e;
        } finally {
            if (socketTask != null)
                socketTask.closeStreams();
        }

        return result;
    }

	public static ImageButton createImageItem (Image normalImage, Image disabledImage, String text) {
		ImageButton ii = new ImageButton (normalImage, disabledImage, text);
		// Image items made here all use Resources.fontNormal16.
		ii.setFont (Resources.fontNormal16);
		return ii;
	}
	
	/**
	 * A choice shown as its current text with the drop-down arrow to its right; a touch on it
	 * fires the button event, on which the screen opens an OptionScreen.
	 */
	public static ButtonItem createChoiceButton (String text) {
		// A missing or unreadable arrow image is ignored, and the button is then built with null
		// images.
		Image downImage = null;
		try {
			downImage = Image.createImage ("/images/downbtn.png");
		}
		catch (Exception e) {
		}
		ButtonItem button = new ButtonItem (downImage, downImage, text);
		button.labelFont = Resources.fontNormal16;
		button.setFont (Resources.fontNormal16);
		button.layoutMode = 256;
		return button;
	}

	/**
	 * Maps value from min..max onto 0..scaled at 1/1000 resolution, with the intermediate product
	 * in long. For example 50 in 0..200 with scaled 80 gives round 250 and result 20. Equal min
	 * and max give 0, and values outside the range are not clamped.
	 */
	public static int ratioScaled (int value, int min, int max, short scaled) {
		if (max - min == 0)
			return 0;
		long round = (1000L * (value - min) / (max - min));
		int result = (int) (scaled * round / 1000L);
		return result;
	}

	////////////////////////////////////////////////////////////////////////

	public static boolean parseServerConfig (String config) {
		// Reads [section] blocks whose lines end in CRLF; each block runs from one '[' to the next
		// and its later lines are key=value. In status the value must be exactly "1", untrimmed.
		// In quoteservers and tradeservers the trimmed key, with commas turned to colons, is
		// appended. In infoservers, lowercase keys set the URL fields and authurl sets
		// ActivationClient.serverUrl. A header without brackets, a non-blank line without '=', or
		// a bad status returns false.
		quoteServers = new Vector ();
		tradeServers = new Vector ();

		int offset = 0, nextBracket = -1;
		String ln = null;
		String SKV = null;

		// Text with no '[' runs neither loop and returns true with the new, empty server vectors.
		offset = config.indexOf ("[", offset);
		nextBracket = config.indexOf ("[", offset+1);
		// The last or only block runs to the end of the text.
		if (offset != -1 && nextBracket == -1)
			nextBracket = config.length ();

		while (nextBracket != -1) {
			ln = config.substring (offset, nextBracket);

			int iline = 0;
			int next = ln.indexOf ("\r\n", iline);
			
			while (next != -1) {
				String box = ln.substring (iline, next);

				//section header, eg [QuoteServers]
				if (iline == 0) {
					int ib, ie;
					ib = ln.indexOf ("[");
					ie = ln.indexOf ("]");
					if (ib == -1 || ie == -1)
						return false;
					// The header is the text between the block's first '[' and ']', lowercased so
					// section names match in any case.
					SKV = ln.substring (ib+1, ie).toLowerCase ();
				}
				else {
					//xx=aa,bb\r\n
					int ib;
					ib = box.indexOf ("=");
					if (ib == -1) {
						//blank line

						String tmp = box.trim ();
						if (tmp.length () != 0) {
							//invalid chars
							return false;
						}
						else {
							// A blank last line ends the block; other blank lines are skipped with
							// the same advance used below.
							if (next == ln.length () || next == ln.length () - 2) {
								// end
								break;
							}
							else {
								iline = next + 2;
								next = ln.indexOf ("\r\n", iline);
								if (next == -1)
									next = ln.length ();
								continue;
							}
						}
					}

					if (SKV.equals ("status")) {
						String st = box.substring (ib+1, box.length ());
						if (st.compareTo ("1") != 0) {
							return false;
						}
					}
					else if (SKV.equals ("quoteservers")) {
						// Only the part before '=' is kept, so a key "host,80" is stored as
						// "host:80".
						String x = new String (box.substring (0, ib)).replace (',', ':').trim ();
						quoteServers.addElement (x);
					}
					else if (SKV.equals ("tradeservers")) {
						String x = box.substring (0, ib).replace (',', ':').trim ();
						tradeServers.addElement (x);
					}
					else if (SKV.equals ("infoservers")) {
						String kk = box.substring (0, ib).toLowerCase ();
						String vv = box.substring (ib+1, box.length());

						kk = kk.trim ();
						vv = vv.trim ();

						if (kk.equals ("f10")) {
							f10Url = vv;
						}
						else if (kk.equals ("stockinfo")) {
							stockInfoUrl = vv;
						}
						else if (kk.equals ("help")) {
							helpUrl = vv;
						}
						else if (kk.equals ("message")) {
							messageUrl = vv;
						}
						else if (kk.equals ("zytz")) {
							zytzUrl = vv;
							return true;
						}
						else if (kk.equals ("authurl")) {
							ActivationClient.serverUrl = vv;
						}
					}
				}

				// next at the block's end, or two short of it when the block ends in CRLF, marks
				// the last line. Otherwise the scan moves past the CRLF, and a final line without
				// one is treated as ending at the block's end.
				if (next == ln.length () || next == ln.length () -2) {
					break;
				}
				else {
					iline = next + 2;
					next = ln.indexOf ("\r\n", iline);
					if (next == -1)
						next = ln.length ();
				}
			} //loop

			// Finishing a block that reaches the end of config ends the parse with success.
			if (nextBracket == config.length ()) {
				return true;
			}
			else {
				offset = nextBracket;
				nextBracket = config.indexOf ("[", offset+1);
				if (nextBracket == -1)
					nextBracket = config.length ();
				continue;
			}
		} //end input loop
		return true;
	}

	/**
	 * Display loading screen, returns immediately.
	 */
	public static LoadingCanvas showLoadingScreen (boolean withLogo) {
		// Makes a LoadingCanvas current on StockMain.display and returns it at once. With withLogo
		// it uses the logo image, printing any load failure and continuing with a null image;
		// otherwise it shows the wait message with the second constructor argument true.
		final String [] msgs = {"请稍候..."};
		LoadingCanvas loader;
		Image img = null;

		if (withLogo) {
			try {
				img = Image.createImage ("/images/logo.png");
			}
			catch (Exception e) {
				e.printStackTrace ();
			}		
			loader = new LoadingCanvas (img);
		}
		else {
			loader = new LoadingCanvas (msgs, true);
		}

		StockMain.display.setCurrent (loader);
		return loader;
	}

	/**
	 * Like the no-logo case of showLoadingScreen, but on the given display and with dot3 passed
	 * through.
	 */
	public static LoadingCanvas showLoadingDialog (Display display, boolean dot3) {
		final String [] msgs = {"请稍候..."};
		LoadingCanvas loader = new LoadingCanvas (msgs, dot3);
		display.setCurrent (loader);
		return loader;
	}

	public static void showAlert (Displayable current, String title, String text, Image image, AlertType type) {
		Alert alert = new Alert (title, text, image, type);
		// Alert.FOREVER keeps the alert up until the user dismisses it; the display then returns
		// to current.
		alert.setTimeout (Alert.FOREVER);
		StockMain.display.setCurrent (alert, current);
	}
}
