package unnamed;

/**
 * The multi-tap timer: unless a key cancels it first, the pending character is committed when it
 * runs out and the held key stops cycling.
 */
public class TimeoutThread extends Thread {
    private StockScreen screen;
    private boolean cancelled = false;

    public TimeoutThread(StockScreen screen) {
        this.screen = screen;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void run() {
        synchronized (this) {
            try {
                // A notify or an interrupt ends the wait early; the cancelled flag decides in
                // either case.
                wait(1000L);
            } catch (InterruptedException e) {
            }
            if (!cancelled) {
                screen.appendDigit();
                StockScreen.ignoreKeys = true;
            }
        }
    }
}
