/*
 * Base for focusable text items that the FIRE key or a pointer can press. A press calls
 * onActivate, and results reach a listener through fireEvent. Text and font changes go through
 * updateText, which caches the pixel width and height and calls the FormItem change hooks only
 * when a size changes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class TextItem extends FormItem {

    public String text = null;
    public Font font = Font.getDefaultFont();
    public int textWidth = 0;
    public int textHeight = 0;
    public boolean enabled = true;
    public boolean held = false;
    public ResultListener listener = null;

    public TextItem(String s) {

        setText(s);
        this.focusable = true;
    }

    public abstract void onActivate();

    public final void fireEvent(int arg) {

        if (this.listener != null)
            this.listener.onResult(this, arg);
    }

    public void refresh() {

        repaint2();
    }

    public String getText() {

        return this.text;
    }

    public boolean isHeld() {

        return this.held;
    }

    public boolean handlesKeyPress(int key) {

        if (this.enabled && getOwner().getGameAction(key) == Canvas.FIRE) {

            setHeld(true);

            return true;
        }

        return false;
    }

    /**
     * Activates on FIRE release even if no press was seen, then clears the held state.
     */
    public boolean handlesKeyRelease(int key) {

        if (this.enabled && getOwner().getGameAction(key) == Canvas.FIRE) {

            onActivate();
            setHeld(false);
            return true;
        }

        return false;
    }

    public void invalidate() {
        repaint2();
    }

    public abstract void paint(Graphics g);

    /**
     * getX and getY turn the item-relative point back into the coordinates containsPoint takes, so
     * the held state tracks whether the pointer is still over the item, and a release outside then
     * does not activate.
     */
    public void onDragged(int x, int y) {

        if (this.enabled)
            setHeld(containsPoint(x + getX(), y + getY()));
    }

    public void onPressed(int x, int y) {

        if (this.enabled) {

            requestFocus();
            setHeld(true);
        }
    }

    public void onReleased(int x, int y) {

        if (this.enabled && this.held) {

            onActivate();
            setHeld(false);
        }
    }

    public void setListener(ResultListener obj) {

        this.listener = obj;
    }

    public synchronized void setFont(Font font) {

        // A null font falls back to the default font, so updateText always has something to
        // measure with.
        updateText(this.text, font != null ? font : Font.getDefaultFont());
    }

    public void setText(String text) {

        updateText(text, this.font);
    }

    public void setHeld(boolean held) {

        if (held != this.held) {

            this.held = held;
            repaint2();
        }
    }

    private void updateText(String s, Font font) {

        this.text = s;
        this.font = font;

        // Null text measures 0 by 0. Each dimension fires its own hook: a new font with the same
        // string width but a different height calls only onContentHeightChanged.
        int newWidth = s == null ? 0 : font.stringWidth(s);

        if (newWidth != this.textWidth) {
            this.textWidth = newWidth;
            onContentWidthChanged();
        }

        int newHeight = s == null ? 0 : font.getHeight();

        if (newHeight != this.textHeight) {
            this.textHeight = newHeight;
            onContentHeightChanged();
        }

        repaint2();
    }

}
