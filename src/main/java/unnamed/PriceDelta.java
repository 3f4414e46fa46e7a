package unnamed;

/**
 * rising is true when value equals base; maxValue and absDiff are fixed at construction and not
 * updated if fields change later.
 */
public class PriceDelta {
	public int base;
	public int value;
	public boolean rising;
	public int count;
	public int volume;
	public int extra;
	public int maxValue;
	public int absDiff;

	public PriceDelta(int b, int v, int c, int vol, int extra) {
		this.base = b;
		this.value = v;
		this.count = c;
		this.volume = vol;
		this.extra = extra;
		this.rising = (v >= b);
		this.maxValue = (v >= b ? v : b);
		this.absDiff = Math.abs(v - b);
	}
}
