/*
 * Lets the user pick one of a fixed set of strings. It reports the chosen index to the opening
 * screen through the method that matches that screen's type, then goes back.
 */
package unnamed;

public class OptionScreen extends ListScreen {

    private String[] options = null;
    private TextBlock[] choices = null;
    private ItemListCanvas owner = null;
    private int selectedIndex = 0;

    public OptionScreen(String[] options, ItemListCanvas parent) {
        this.options = options;
        owner = parent;
        addRows();
    }

    public TextBlock[] getItems() {
        // The blocks are built once and reused; each carries its position as its index.
        if (choices == null) {
            choices = new TextBlock[options.length];
            for (int i = 0; i < options.length; i++) {
                choices[i] = new TextBlock(options[i], i);
            }
        }
        return choices;
    }

    public void onItemSelected(int index) {
        onOk();
    }

    /**
     * Without a focused item the previous selectedIndex, 0 at first, is reported.
     */
    public void onOk() {
        // The first focused block wins.
        for (int i = 0; i < choices.length; i++) {
            if (choices[i].isCurrent()) {
                selectedIndex = i;
                break;
            }
        }
        // Owners of any other type get no callback, but the screen still closes.
        if (owner instanceof StockTradePage) {
            ((StockTradePage) owner).selectAccount(selectedIndex);
        } else if (owner instanceof SellOrderScreen) {
            ((SellOrderScreen) owner).selectAccount(selectedIndex);
        } else if (owner instanceof LoginScreen) {
            ((LoginScreen) owner).selectAccountType(selectedIndex);
        } else if (owner instanceof ServerSettingsScreen) {
            ((ServerSettingsScreen) owner).onChoice(selectedIndex);
        }
        goBack();
    }
}
