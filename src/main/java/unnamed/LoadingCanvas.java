/*
 * Shows a waiting screen of either centred text lines or a centred image, with a blue segment
 * sliding along a track below. Each constructor starts its own thread, and its loop advances a
 * tick every 100 ms and repaints until the canvas is no longer shown. After 200 ticks the content
 * is replaced by one fixed message. The text form can offer a cancel command that flags the wait
 * as cancelled and returns to the screen current at construction; the image form offers an exit
 * command.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import k.StockMain;

public class LoadingCanvas extends Canvas implements Runnable, CommandListener {

    private Image image = null;

    private boolean showImage = false;

    private int topOffset;

    private String[] messages;

    private int tick = 0;

    private int rowCount = 7;

    private boolean running = true;

    public Command cancelCommand = null;

    public Command exitCommand = null;

    public Displayable returnScreen = null;

    public boolean cancelled = false;

    public LoadingCanvas(String[] info, boolean opt) {

        this.messages = info;
        this.cancelled = false;
        // Centres the lines on y 120 at 30 pixels per line: three lines give 120 - 45 = 75.
        this.topOffset = 120 - 30 * info.length / 2;
        this.showImage = false;
        this.returnScreen = StockMain.display.getCurrent();

        if (opt) {
            this.cancelCommand = new Command("\u53d6\u6d88", Command.EXIT, 1);
            addCommand(this.cancelCommand);
        }

        this.rowCount = info.length;

        new Thread(this).start();
    }

    public LoadingCanvas(Image image) {

        this.image = image;
        this.showImage = true;

        this.exitCommand = new Command("\u9000\u51fa", Command.SCREEN, 1);
        addCommand(this.exitCommand);
        setCommandListener(this);

        new Thread(this).start();
    }

    public void commandAction(Command c, Displayable d) {

        if (c == this.exitCommand) {

            StockMain.instance.exit();

        } else if (c == this.cancelCommand) {

            // getCurrent may have been null at construction; then there is nowhere to go back to
            // and cancel is ignored.
            if (this.returnScreen == null)
                return;

            this.cancelled = true;
            StockUtils.releaseThread();

            StockMain.display.setCurrent(this.returnScreen);
        }
    }

    public int getHeight() {

        return 271;
    }

    public void paint(Graphics g) {

        g.setFont(Resources.fontNormal16);

        if (!this.showImage) {

            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 240, 240);

            g.setColor(0);

            for (int i = 0, count = this.messages.length; i < count; i++) {
                g.drawString(this.messages[i], 120, this.topOffset + i * 30, Graphics.HCENTER | Graphics.TOP);

            }

        } else {

            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(this.image,
					    getWidth() / 2 - this.image.getWidth() / 2,
                        getHeight() / 2 - this.image.getHeight() / 2,
                        Graphics.LEFT | Graphics.TOP);
        }

        g.setColor(210, 210, 255);
        g.fillRoundRect(5, this.topOffset + this.rowCount * 30, getWidth() - 10, 10, 3, 3);

        g.setColor(0, 0, 255);

        // The head moves 5 pixels per tick and wraps below 235, and past x 185 the 50-pixel
        // segment would overrun, so the excess is drawn again from x 5. At tick 40, x = 205 and
        // offset = 20, giving a 30-pixel piece at 205 and a 20-pixel piece at 5.
        int offset = ((5 + this.tick * 5) % 235) - 185;

        if (offset < 0)
            offset = 0;

        g.fillRoundRect((5 + this.tick * 5) % 235, this.topOffset + this.rowCount * 30, 50 - offset, 10, 3, 3);

        if (offset > 0) {
            g.fillRoundRect(5, this.topOffset + this.rowCount * 30, offset, 10, 3, 3);
        }

    }

    public void run() {

        while (true) {

            try {
                Thread.sleep(100);

                this.tick++;
                // Set on every tick because the text constructor never registers a listener
                // itself.
                setCommandListener(this);

                // This also ends the loop if the canvas is not yet shown at the first check, 100
                // ms after construction.
                if (!isShown())
                    break;

                if (this.tick == 200) {
                    this.messages = new String[] {"\u7f51\u7edc\u6162\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85..."};
                    this.showImage = false;
                }

                repaint();

            } catch (Exception e) {}
        }

    }

}
