package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import k.StockMain;

/**
 * The stocks matching an entered letter code, one "code name" row each. PacketReader fills it from
 * a 0x8A00 reply and the quote screen behind it shows it; choosing a row opens that stock's minute
 * chart.
 */
public class CodeListScreen extends ListScreen {

    /** The row chosen last; PacketReader resets it, with scrollOffset, before a new list. */
    public int selectedIndex = 0;

    /**
     * entries and codes stay parallel: row i shows codes[i] followed by the name.
     */
    private TextBlock[] entries = new TextBlock[0];
    private String[] codes = new String[0];
    private TextBlock emptyNotice = null;

    public TextBlock[] getItems() {
        return entries;
    }

    /**
     * Replaces the rows with the parsed list and focuses the row at selectedIndex. The parse sets
     * StockScreen.stockCode (and threeDecimalPrices) for every record it reads, so both are put
     * back: the screen behind keeps its state until a row is chosen.
     */
    public void onPacketReceived(byte[] body) {
        String savedCode = StockScreen.stockCode;
        boolean savedFlag = StockScreen.threeDecimalPrices;
        Hashtable result = StockDataParser.parseCodeInfoList(body, 0);
        StockScreen.stockCode = savedCode;
        StockScreen.threeDecimalPrices = savedFlag;

        // A body too short for the count has no list at all.
        Vector infos = (Vector) result.get("m_cCodeInfo");
        int count = infos == null ? 0 : infos.size();

        // Old rows and any empty notice are removed before the new rows are built, so repeated
        // replies never stack up.
        for (int i = 0; i < entries.length; i++) {
            removeItem(entries[i]);
        }
        if (emptyNotice != null) {
            removeItem(emptyNotice);
            emptyNotice = null;
        }
        entries = new TextBlock[count];
        codes = new String[count];
        for (int i = 0; i < count; i++) {
            Hashtable info = (Hashtable) infos.elementAt(i);
            codes[i] = (String) info.get("m_cCode");
            entries[i] = new TextBlock(new StringBuffer().append(codes[i]).append(' ')
                    .append((String) info.get("m_cName")).toString(), i);
            entries[i].setAlign(0);
        }
        addRows();
        // With no rows a disabled notice takes their place; keyPressed then swallows select
        // because nothing has focus.
        if (count == 0) {
            emptyNotice = new TextBlock("\u6ca1\u6709\u5339\u914d\u7684\u80a1\u7968"); // 没有匹配的股票
            emptyNotice.setEnabled(false);
            emptyNotice.setAlign(0);
            emptyNotice.setLayout(0, 2);
            emptyNotice.setAnchor(2, 2);
            emptyNotice.setAlignment(11, 0);
            addItem(emptyNotice);
        } else if (selectedIndex > 0 && selectedIndex < count) {
            entries[selectedIndex].requestFocus();
        }
    }

    /**
     * With no rows nothing has focus, so select is ignored instead of reaching ListScreen.
     */
    public void keyPressed(int keyCode) {
        // -5 is the select key.
        if (keyCode == -5 && getFocusedItem() == null) {
            return;
        }
        super.keyPressed(keyCode);
    }

    public void onItemSelected(int index) {
        // Indexes outside the current rows are ignored, for example after a shorter list replaced
        // a longer one.
        if (index < 0 || index >= codes.length) {
            return;
        }
        selectedIndex = index;
        StockScreen.stockCode = codes[index];
        // The minute chart is created once and reused for every chosen code.
        if (StockMain.mainMenu.indexPage == null) {
            StockMain.mainMenu.indexPage = new MinuteChart();
        }
        StockMain.mainMenu.showScreen(StockMain.mainMenu.indexPage);
    }

    /**
     * Returns to the quote screen that received the list. That screen is still in display mode
     * 3, which would show this list again, so it is either reloaded with the code entered before
     * the letter code (StockScreen.previousInput) or, without a valid one, shown again with its
     * old data in mode 0.
     */
    public void goBack() {
        StockScreen screen = StockMain.mainMenu.currentScreen;
        // Falls back to the index page when no quote screen is current.
        if (screen == null) {
            screen = StockMain.mainMenu.indexPage;
        }
        String previousCode = StockScreen.previousInput;
        if (previousCode != null && StockUtils.isValidCode(previousCode)) {
            StockScreen.stockCode = previousCode;
            StockMain.mainMenu.showScreen(screen);
        } else {
            // Leaving mode 3 is what keeps this list from showing again.
            screen.setDisplayMode((byte) 0);
            StockMain.display.setCurrent(screen);
        }
    }
}
