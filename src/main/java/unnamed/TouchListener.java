package unnamed;

/**
 * Callback pair for a touch press and its release.
 */
public interface TouchListener {
    /**
     * Receives the point of the touch as the canvas reported it.
     */
    void onPressed(int x, int y);
    void onReleased(int x, int y);
}
