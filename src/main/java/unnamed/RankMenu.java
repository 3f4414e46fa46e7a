/*
 * Lists six ranking titles; choosing one gives the shared stock list canvas the matching command
 * code and shows that canvas.
 */
package unnamed;

import k.StockMain;

public class RankMenu extends ListScreen {

    /**
     * Parallel to RANK_CODES: selecting the title at an index sends the code at the same index, so
     * both arrays must keep the same order and length.
     */
    public static final String[] RANK_TITLES = {
        "\u4eca\u65e5\u6da8\u5e45\u6392\u540d", // 0
        "\u4eca\u65e5\u8dcc\u5e45\u6392\u540d", // 1
        "\u4eca\u65e5\u632f\u5e45\u6392\u540d", // 2
        "\u4eca\u65e5\u91cf\u6bd4\u6392\u540d", // 3
        "\u4eca\u65e5\u6210\u4ea4\u91cf\u6392\u540d", // 4
        "\u4eca\u65e5\u603b\u91d1\u989d\u6392\u540d"  // 5
    };

    public static final short[] RANK_CODES = {
        (short) 0x8801, // 0
        (short) 0x8809, // 1
        (short) 0x8802, // 2
        (short) 0x8803, // 3
        (short) 0x8804, // 4
        (short) 0x8808  // 5
    };

    private TextBlock[] menuItems = null;

    public RankMenu() {

        this.addRows();
    }

    public TextBlock[] getItems() {

        if (this.menuItems == null) {

            int count = RANK_TITLES.length;

            this.menuItems = new TextBlock[count];

            for (int i = 0; i < count; i++) {

                this.menuItems[i] = new TextBlock(RANK_TITLES[i], i);
            }
        }

        return this.menuItems;
    }

    public void onItemSelected(int index) {

        // The list canvas is created once on the main menu and reused for every ranking.
        if (StockMain.mainMenu.stockListCanvas == null)
            StockMain.mainMenu.stockListCanvas = new StockListCanvas();

        StockMain.mainMenu.stockListCanvas.setSortMode(RANK_CODES[index]);
        StockMain.mainMenu.showScreen(StockMain.mainMenu.stockListCanvas);
    }

}
