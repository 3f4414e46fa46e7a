package unnamed;

/**
 * One k-line bar. rising is true when close equals open too; bodyTop and bodyHeight are fixed at
 * construction and not updated if fields change later.
 */
public class Candle {
	public int open;
	public int close;
	public boolean rising;
	public int low;
	public int high;
	public int volume;
	public int bodyTop;
	public int bodyHeight;

	/**
	 * bodyTop is the higher of open and close. For example, open 120 and close 100 give bodyTop
	 * 120, bodyHeight 20 and rising false.
	 */
	public Candle(int open, int close, int low, int high, int volume) {
		this.open = open;
		this.close = close;
		this.low = low;
		this.high = high;
		this.volume = volume;
		this.rising = (close >= open);
		this.bodyTop = (close >= open ? close : open);
		this.bodyHeight = Math.abs(close - open);
	}
}
