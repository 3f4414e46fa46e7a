package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Title strip at the top of a screen: the title centred on a dark bar across the full width, and
 * an optional counter (such as the page number) at the right end.
 */
public class TitleBar extends FormItem
{
    private String title;
    private String countText;
    private Font font;

    public TitleBar(String title)
    {
        // null becomes empty, so measuring and painting never see null.
        this.title = (title == null) ? "" : title;
        this.countText = null;
        this.font = Resources.fontBold16;
        this.focusable = false;
        // The right edge follows the canvas content width, so the bar spans the screen.
        setAnchor(2, 0);
    }

    /**
     * Sets the counter drawn at the right end, e.g. "2" for the second page; null hides it.
     */
    public void setCountText(String text)
    {
        this.countText = text;
        repaint2();
    }

    public int getContentWidth()
    {
        // 4 pixels of padding on each side of each text. For example, a title 60 wide and a
        // counter 10 wide give 60 + 8 + 10 + 8 = 86.
        int w = this.font.stringWidth(this.title) + 8;
        if (this.countText != null) {
            w += this.font.stringWidth(this.countText) + 8;
        }
        return w;
    }

    public int getContentHeight()
    {
        // 3 pixels above and below the text.
        return this.font.getHeight() + 6;
    }

    /**
     * A hidden bar keeps its place in the layout but draws nothing.
     */
    public void paint(Graphics g)
    {
        if (!this.visible) {
            return;
        }
        // Centres the text vertically: a 30-pixel bar with a 22-pixel font puts it at y 4.
        int textTop = (this.height - this.font.getHeight()) / 2;
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        g.setFont(this.font);
        g.setColor(0xFFFFFF);
        g.drawString(this.title, this.width / 2, textTop, Graphics.TOP | Graphics.HCENTER);
        if (this.countText != null) {
            g.setColor(0x00FF00);
            // Right-aligned 4 pixels in from the edge; a long title can run under it.
            g.drawString(this.countText, this.width - 4, textTop, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
