package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import k.StockMain;
import stubs.ConfigServer;

/**
 * Start-up without the config server (the error form, then a retry once it is up) and refusing
 * the terms, on one run of the app with no other stand-ins.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupFailureTest {
    @Test
    public void a_configServerDownShowsTheErrorAndRetryConnects() throws Exception {
        // The config server is not up yet, so accepting the terms ends in the error form.
        App.command(App.launch(), "\u540C\u610F"); // 同意
        Displayable error = MainMenuTest.shows(ErrorForm.class, "\u8FDE\u63A5\u670D\u52A1\u5668\u5931\u6548"); // 连接服务器失效
        // Started only after the error has shown, so that the retry finds it.
        ConfigServer.start(App.CONFIG, App.QUOTE, App.TRADE, App.HTTP);
        App.command(error, "\u91CD\u8BD5"); // 重试
        App.waitFor(MainMenu.class);
    }

    @Test
    public void b_refusingTheTermsExits() throws Exception {
        // Without the stored acceptance, the next start shows the terms again.
        RecordStore.deleteRecordStore("claim");
        StockMain.instance.destroyApp(false);
        StockMain.instance.startApp();
        App.command((Displayable) App.waitFor(MessageScreen.class), "\u4E0D\u540C\u610F"); // 不同意
        // Refusing ends the MIDlet, so the current MIDlet stops being this app.
        App.waitUntil("the MIDlet to end", () -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof StockMain));
    }
}
