/*
 * Runs a first start against locally started servers: accepting the terms reaches the main menu,
 * writes a record into the "claim" record store and fills the quote, trade and activation
 * addresses from the config reply. It then restarts the same MIDlet and waits until a main menu
 * other than the first is current.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import k.StockMain;

/**
 * First run: the terms, the config download and the main menu; a later start connects at once.
 */
public class StartupTest {
    @Test
    public void acceptingTheTermsConnectsAndALaterStartSkipsThem() throws Exception {
        App.startServers();
        MessageScreen terms = (MessageScreen) App.launch();
        App.assertShows("\u4E0D\u540C\u610F", terms); // the terms mention 不同意
        assertEquals("\u540C\u610F", terms.okCommand.getLabel());
        assertEquals("\u4E0D\u540C\u610F", terms.backCommand.getLabel());

        App.command(terms, "\u540C\u610F");
        App.waitFor(MainMenu.class);
        RecordStore claim = RecordStore.openRecordStore("claim", false);
        assertTrue(claim.getNumRecords() > 0);
        claim.closeRecordStore();
        assertEquals("127.0.0.1:" + App.QUOTE, StockUtils.quoteServers.elementAt(0));
        assertEquals("127.0.0.1:" + App.TRADE, StockUtils.tradeServers.elementAt(0));
        assertEquals("http://127.0.0.1:" + App.HTTP + "/auth", ActivationClient.serverUrl);

        StockMain main = StockMain.instance;
        // The first menu is kept so the wait below can tell the menu built by the restart from the
        // old one.
        MainMenu first = StockMain.mainMenu;
        main.destroyApp(false);
        main.startApp();
        App.waitUntil("a new main menu", new App.Check() {
            public boolean ok() {
                return App.current() instanceof MainMenu && App.current() != first;
            }
        });
    }
}
