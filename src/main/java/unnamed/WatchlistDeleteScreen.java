/*
 * Lists watchlist entries so one can be picked for deletion. Each row shows characters 6 to 11 of
 * its entry. Confirming opens a DeleteConfirmForm with the rest of the entry from index 12, and
 * cancel returns to parent. reloadList rebuilds the rows from
 * WatchlistScreen.loadWatchlistNames(1). Entries must be at least 12 characters long.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import k.StockMain;

public class WatchlistDeleteScreen extends List implements CommandListener
{
    public String[] codes;
    public WatchlistMenu parent;
    public Command confirmCommand;
    public Command cancelCommand;

    public WatchlistDeleteScreen(final WatchlistMenu parent, final String[] codes) {
        super("\u5220\u9664\u81ea\u9009\u80a1", List.IMPLICIT);
        this.parent = parent;
        this.codes = codes;
        for (int i = 0; i < codes.length; ++i) {
            this.append(codes[i].substring(6, 12), null);
        }
        this.confirmCommand = new Command("\u786e\u8ba4", Command.OK, 3);
        this.cancelCommand = new Command("\u8fd4\u56de", Command.EXIT, 3);
        this.addCommand(this.cancelCommand);
        this.addCommand(this.confirmCommand);
        this.setCommandListener(this);
    }

    public void commandAction(final Command command, final Displayable displayable) {
        switch (command.getCommandType()) {
            case Command.OK: {
                final int selectedIndex = ((List)displayable).getSelectedIndex();
                // -1 means no row is selected, so no form opens.
                if (selectedIndex == -1) {
                    return;
                }
                final DeleteConfirmForm screen = new DeleteConfirmForm(this, this.codes[selectedIndex].substring(12));
                StockMain.display.setCurrent(screen);
                break;
            }
            case Command.EXIT: {
                StockMain.display.setCurrent(this.parent);
                break;
            }
        }
    }

    public void reloadList() {
        // Removes as many rows as the old array had, before codes is replaced, so the rows and the
        // array stay in step.
        for (int i = 0; i < this.codes.length; ++i) {
            this.delete(0);
        }
        this.codes = WatchlistScreen.loadWatchlistNames(1);
        for (int i = 0; i < this.codes.length; ++i) {
            this.append(this.codes[i].substring(6, 12), null);
        }
    }
}
