/*
 * A timer task tied to one stock screen. While that screen is shown with displayMode 0, it either
 * shows the screen again through the main menu or just repaints it.
 */
package unnamed;

import java.util.TimerTask;

import k.StockMain;

public class RefreshTask extends TimerTask {

    public boolean isRefresh = false;
    public int index = 0;

    public StockScreen screen = null;

    public RefreshTask(StockScreen screen, boolean flag) {
        this.isRefresh = flag;
        this.screen = screen;
    }

    public RefreshTask(StockScreen screen) {
        this.screen = screen;
        this.isRefresh = false;
    }

    public void run() {

        if (!this.screen.isShown() || this.screen.displayMode != 0)
            return;

        try {

            if (this.isRefresh) {

                if (StockMain.session.linkState == null)
                    return;

                this.screen.setDialogText("\u5237\u65b0\u6392\u884c");
                StockMain.mainMenu.showScreen(this.screen);

            } else {

                // Repaints only while this screen is still current and, for a list canvas, still
                // on the page recorded with setIndex.
                if (!StockMain.mainMenu.currentScreen.equals(this.screen))
                    return;

                if (this.screen instanceof StockListCanvas && this.index != ((StockListCanvas) this.screen).getPageIndex())
                    return;

                this.screen.repaint();
            }

        } catch (Exception e) {

            // Any failure, including a null current screen, switches this screen to display mode
            // 2.
            this.screen.setDisplayMode((byte) 2);
            this.screen.repaint();
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
