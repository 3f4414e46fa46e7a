/*
 * Asks the user to confirm removing one watchlist entry from the "selfsel" record store. CANCEL
 * returns to the delete screen unchanged. OK deletes the record and re-reads the list. If entries
 * remain, the user goes back to the refreshed delete screen. If the list is now empty, an alert is
 * shown over the delete screen's parent.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import k.StockMain;

public class DeleteConfirmForm extends Form implements CommandListener {

    public int recordIndex;
    public WatchlistDeleteScreen returnScreen;
    public Command yesCommand;
    public Command noCommand;

    public DeleteConfirmForm(WatchlistDeleteScreen parent, String label) {
        super("\u786e\u8ba4\u5220\u9664");
        returnScreen = parent;
        // The label must be the numeric record ID; a non-numeric label makes the constructor throw
        // NumberFormatException.
        recordIndex = Integer.parseInt(label);
        this.append("\u786e\u5b9a\u5220\u9664\uff1f");
        yesCommand = new Command("\u662f", Command.OK, 3);
        noCommand = new Command("\u5426", Command.CANCEL, 3);
        this.addCommand(noCommand);
        this.addCommand(yesCommand);
        this.setCommandListener(this);
    }

    public void commandAction(Command cmd, Displayable disp) {
        switch (cmd.getCommandType()) {
            case 3: // Command.CANCEL
                StockMain.display.setCurrent(returnScreen);
                break;
            case 4: // Command.OK
                deleteRecord(recordIndex);
                // The count is re-read from the store after the delete rather than tracked
                // locally.
                int count = WatchlistScreen.loadWatchlistNames(1).length;
                if (count == 0) {
                    Alert alert = new Alert("\u81ea\u9009\u80a1\u5217\u8868", "\u6ca1\u6709\u81ea\u9009\u80a1", null, null);
                    StockMain.display.setCurrent(alert, returnScreen.parent);
                } else {
                    returnScreen.reloadList();
                    StockMain.display.setCurrent(returnScreen);
                }
                break;
        }
    }

    public void deleteRecord(int index) {
        try {
            // With create set to false, a missing store throws, and that exception is swallowed
            // here like any delete error. The finally block closes the store whether or not the
            // delete succeeds.
            RecordStore store = RecordStore.openRecordStore("selfsel", false);
            try {
                store.deleteRecord(index);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
