/*
 * Draws an optional image with a text label to its right, picking the disabled, pressed or normal
 * image from the item's enabled and held state. The size methods and paint all use that same
 * choice of image, so a state change can change the item's width. Activation fires clickEvent,
 * which screens such as LoginScreen compare against to detect a click.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image with a text to its right, used as a label; ButtonItem makes it a touch button.
 */
public class ImageButton extends TextItem {
    /** The event code fired when a button is clicked. */
    public static int clickEvent = 3;

    public Image normalImage;
    public Image disabledImage;
    public Image pressedImage;
    public int colour = 0;

    public ImageButton(Image normal, Image disabled, String text) {
        this(normal, disabled, null, text);
    }

    public ImageButton(Image normal, Image disabled, Image pressed, String text) {
        super(text);
        normalImage = normal;
        disabledImage = disabled;
        pressedImage = pressed;
        focusable = false;
    }

    public void setNormalImage(Image image) {
        normalImage = image;
        repaint2();
    }

    public int getColour() {
        return colour;
    }

    public void setColour(int colour) {
        this.colour = colour;
        repaint2();
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        repaint2();
    }

    public int getItemWidth() {
        return getContentWidth();
    }

    /**
     * Disabled takes priority over held; when the image for a state is null, the normal image is
     * used instead.
     */
    private Image currentImage() {
        if (!enabled && disabledImage != null)
            return disabledImage;
        if (held && pressedImage != null)
            return pressedImage;
        return normalImage;
    }

    /**
     * With a 16px image and 40px of text the width is 16 + 2 + 40 = 58; text alone gives just
     * textWidth.
     */
    public int getContentWidth() {
        Image image = currentImage();
        int w = image == null ? 0 : image.getWidth();
        // A 2px gap separates the image from the text when both are present.
        if (w > 0 && textWidth > 0)
            w += 2;
        return w + textWidth;
    }

    public int getContentHeight() {
        Image image = currentImage();
        int h = image == null ? 0 : image.getHeight();
        return h > textHeight ? h : textHeight;
    }

    /**
     * Image and text are each centred vertically in the item's height, and the text starts 2px
     * past the image, as getContentWidth allows for.
     */
    public void paint(Graphics g) {
        Image image = currentImage();
        int x = 0;
        int h = getHeight();
        if (image != null) {
            g.drawImage(image, 0, (h - image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            x = image.getWidth() + 2;
        }
        if (text != null) {
            g.setFont(font);
            // Disabled text is always drawn grey, whatever colour is set.
            g.setColor(enabled ? colour : 0x808080);
            g.drawString(text, x, (h - textHeight) / 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * clickEvent is a shared static, so changing it changes the code that every ImageButton fires
     * and that every listener checks for.
     */
    public void onActivate() {
        fireEvent(clickEvent);
    }
}
