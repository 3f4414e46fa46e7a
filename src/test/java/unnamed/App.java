/*
 * Test harness for driving the MIDlet end to end. The servers from StubServers are started once
 * per JVM, then MicroEmulator's headless mode is launched with a copy of StockMain.jad rewritten
 * to the chosen config port. Screens are then driven through reflection. The MIDlet runs on its
 * own threads, so every step is followed by a polling wait (waitUntil, waitFor, loaded) of up to
 * 20 seconds. Input helpers call a canvas's key and pointer handlers directly. textOf flattens a
 * screen's texts so assertions can search them.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import k.StockMain;
import stubs.StubServers;
import stubs.WebServer;

/**
 * Runs the MIDlet in MicroEmulator's headless mode with the stand-ins on the JAD's loopback ports,
 * and drives it as a user would: commands, keys, touches.
 */
public class App {
    /** The stand-ins' ports: the JAD's, or from -DportBase so that runs can go side by side. */
    public static final int CONFIG = Integer.getInteger("portBase", 17000).intValue(), QUOTE = CONFIG + 1,
            TRADE = CONFIG + 2, HTTP = CONFIG + 80;
    /**
     * Null until startServers first runs; trade() needs it set.
     */
    private static StubServers servers;

    /**
     * Ports follow portBase: for example, -DportBase=18000 gives config 18000, quote 18001, trade
     * 18002 and HTTP 18080. A second call reuses the running servers.
     */
    public static void startServers() throws Exception {
        if (servers == null)
            servers = StubServers.startAll(CONFIG, QUOTE, TRADE, HTTP);
    }

    /** Starts the MIDlet (once a JVM); the first screen is the terms or, with a claim, the menu. */
    public static Displayable launch() throws Exception {
        // Resolved against the working directory, so the tests must run where StockMain.jad sits.
        String jad = new String(Files.readAllBytes(Paths.get("StockMain.jad")), "UTF-8");
        Path copy = Files.createTempFile("StockMain", ".jad");
        // Only the config address is rewritten; with the default portBase of 17000 the copy is
        // identical to the original.
        Files.write(copy, jad.replace("127.0.0.1:17000", "127.0.0.1:" + CONFIG).getBytes("UTF-8"));
        org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", copy.toString(),
                "k.StockMain" });
        // The MIDlet sets up its display on its own, so the first screen is polled for rather than
        // assumed.
        waitUntil("the first screen", new Check() {
            public boolean ok() {
                // Both checks are needed: display stays null until the MIDlet has started.
                return StockMain.display != null && StockMain.display.getCurrent() != null;
            }
        });
        return current();
    }

    /** Servers up, terms accepted: the main menu. */
    public static MainMenu toMainMenu() throws Exception {
        startServers();
        MessageScreen terms = (MessageScreen) launch();
        command(terms, "\u540C\u610F"); // 同意
        return (MainMenu) waitFor(MainMenu.class);
    }

    /** Behind the subscription check: a test's own call sets the billing stand-in paid. */
    public static void paid() {
        WebServer.setPaid(true);
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    public static void waitUntil(String what, Check check) throws Exception {
        // A 20 second deadline, polled every 50 ms. An exception thrown by the check ends the wait
        // at once instead of retrying.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (check.ok())
                return;
            Thread.sleep(50);
        }
        // The failure message names the screen actually shown, to point at where the flow went
        // instead.
        fail("timed out waiting for " + what + "; showing " + current());
    }

    public static Displayable current() {
        return StockMain.display == null ? null : StockMain.display.getCurrent();
    }

    public static Object waitFor(final Class type) throws Exception {
        waitUntil(type.getName(), new Check() {
            public boolean ok() {
                return type.isInstance(current());
            }
        });
        return current();
    }

    /** Waits until a quote screen is shown and has its reply (displayMode 0). */
    public static StockScreen loaded(final StockScreen screen) throws Exception {
        waitUntil(screen.getClass().getName() + " loaded", new Check() {
            public boolean ok() {
                // Both conditions are needed: the screen must still be current, and displayMode 0
                // means its reply has been handled.
                return current() == screen && screen.displayMode == 0;
            }
        });
        return screen;
    }

    /** Runs the command with this label, as the soft key does. */
    public static void command(Displayable d, String label) throws Exception {
        // getCommands is not public MIDP API, so it is reached through the emulator's Displayable
        // by reflection.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(d);
        // The first command whose label matches exactly wins.
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (label.equals(c.getLabel())) {
                command(d, c);
                return;
            }
        }
        fail("no command " + label + " on " + d);
    }

    public static void command(Displayable d, Command c) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        ((CommandListener) m.invoke(d)).commandAction(c, d);
    }

    public static void key(Canvas c, int keyCode) throws Exception {
        call(c, "keyPressed", keyCode);
        // A full key stroke, press then release; press sends only the first half, for keys that
        // stay held.
        call(c, "keyReleased", keyCode);
    }

    public static void press(Canvas c, int keyCode) throws Exception {
        call(c, "keyPressed", keyCode);
    }

    /** A touch at x, y: pressed then released. */
    public static void touch(Canvas c, int x, int y) throws Exception {
        call(c, "pointerPressed", x, y);
        call(c, "pointerReleased", x, y);
    }

    /** Paints the canvas offscreen, as the display would, and returns the picture. */
    public static Image paint(Canvas c) throws Exception {
        Image image = Image.createImage(c.getWidth(), c.getHeight());
        // paint may be declared on a base class and may not be public, hence the lookup up the
        // hierarchy.
        Method m = findMethod(c.getClass(), "paint", new Class[] { Graphics.class });
        // Drawing goes to the offscreen image, so the display itself is untouched.
        m.invoke(c, image.getGraphics());
        return image;
    }

    private static void call(Object target, String name, int a) throws Exception {
        findMethod(target.getClass(), name, new Class[] { int.class }).invoke(target, a);
    }

    private static void call(Object target, String name, int a, int b) throws Exception {
        findMethod(target.getClass(), name, new Class[] { int.class, int.class }).invoke(target, a, b);
    }

    private static Method findMethod(Class type, String name, Class[] args) throws Exception {
        // Walks from the runtime class upward, so the most derived declaration wins. Only exact
        // parameter types match, e.g. int and not Integer.
        for (Class t = type; t != null; t = t.getSuperclass()) {
            try {
                Method m = t.getDeclaredMethod(name, args);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
            }
        }
        // Reached only when no class in the chain declares the method.
        throw new NoSuchMethodException(name);
    }

    /** Reads a field of any screen, private ones included. */
    public static Object field(Object target, String name) throws Exception {
        // Same upward walk as findMethod; a subclass field hides a same-named field in its
        // superclass.
        for (Class t = target.getClass(); t != null; t = t.getSuperclass()) {
            try {
                java.lang.reflect.Field f = t.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void assertShows(String text, Displayable d) throws Exception {
        // A substring match, so a prefix of a longer text is enough.
        assertTrue(d + " should show " + text, textOf(d).indexOf(text) >= 0);
    }

    /** The texts of a screen's items, one a line. */
    public static String textOf(Displayable d) throws Exception {
        StringBuffer sb = new StringBuffer();
        // Only text-bearing item types contribute; other items, and any other kind of screen, add
        // nothing, so assertShows fails on them.
        if (d instanceof ItemListCanvas) {
            ItemListCanvas c = (ItemListCanvas) d;
            for (int i = 0; i < c.getItemCount(); i++) {
                FormItem item = c.getItem(i);
                if (item instanceof TextBlock)
                    sb.append(((TextBlock) item).text).append('\n');
                else if (item instanceof TextItem)
                    sb.append(((TextItem) item).getText()).append('\n');
                else if (item instanceof TextInputField)
                    sb.append(((TextInputField) item).getText()).append('\n');
            }
        } else if (d instanceof javax.microedition.lcdui.Form) {
            javax.microedition.lcdui.Form f = (javax.microedition.lcdui.Form) d;
            for (int i = 0; i < f.size(); i++) {
                javax.microedition.lcdui.Item item = f.get(i);
                if (item instanceof javax.microedition.lcdui.StringItem)
                    sb.append(((javax.microedition.lcdui.StringItem) item).getText()).append('\n');
            }
        } else if (d instanceof javax.microedition.lcdui.Alert) {
            sb.append(((javax.microedition.lcdui.Alert) d).getString());
        }
        return sb.toString();
    }

    /** The trade stand-in, for its account state. */
    public static stubs.TradeServer trade() {
        // Valid only after startServers.
        return (stubs.TradeServer) servers.trade();
    }
}
