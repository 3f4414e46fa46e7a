package unnamed;

/**
 * Callback pair for drag movement and its release.
 */
public interface ScrollListener {
    void onDragged(int v, int w);
    void onReleased(int v, int w);
}
