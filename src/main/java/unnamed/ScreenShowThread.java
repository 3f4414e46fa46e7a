package unnamed;

import k.StockMain;

/**
 * Loads a quote screen for MainMenu.showScreen: once the screen is shown it becomes the screen
 * that replies are routed to, and its onIdle sends its request.
 */
public class ScreenShowThread extends Thread {
    private StockScreen screen;
    private boolean alreadyShown;

    public ScreenShowThread(StockScreen screen, boolean alreadyShown) {
        this.screen = screen;
        this.alreadyShown = alreadyShown;
    }

    public void run() {
        try {
            // Polls every 10 ms until the screen is on display, unless the caller says it already
            // is.
            while (!alreadyShown && !screen.isShown()) {
                Thread.sleep(10L);
            }
        } catch (InterruptedException e) {
            // An interrupt abandons the load: replies are not routed to the screen and no request
            // is sent.
            return;
        }
        // Routing is switched before onIdle sends the request, so the reply reaches this screen.
        StockMain.mainMenu.currentScreen = screen;
        screen.onIdle();
        screen.repaint();
    }
}
