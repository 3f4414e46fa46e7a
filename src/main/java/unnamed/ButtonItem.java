/*
 * Draws a touchable button made of an optional image and an optional text label. The pressed and
 * hovered flags choose which image is shown, and the align and layoutMode codes place the image
 * and the label. onPressed and onReleased flip pressed and, when a pressed-state image exists,
 * request a repaint. clickEvent fires on press when deferRepaint is set and on release otherwise.
 * Each paint recomputes textWidth, textHeight, imageWidth and imageHeight from the current font
 * and image, so these public fields hold the sizes from the last paint.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ButtonItem extends ImageButton implements TouchListener {
    public Font labelFont;
    public int imageHeight;
    public int imageWidth;
    public int textWidth;
    public int textHeight;
    /**
     * Places the content box inside the button: 1 centres it, 2 centres it horizontally at the
     * top, 4 centres it horizontally at the bottom, 8 puts it at the right edge centred
     * vertically, and 16 puts it at the left edge centred vertically. Any other value leaves it at
     * the top-left.
     */
    public int align;
    private Image defaultImage;
    private Image hoverImage;
    private Image disabledImage;
    /**
     * Set only by the four-argument constructor; paint never reads it.
     */
    private Image background;
    private String text;
    private int state;
    /**
     * Arranges image and text inside the content box: 32 puts the image above the text, 64 the
     * text above the image, 128 centres both on each other, 256 the text left of the image, and
     * 512 the image left of the text. Other values draw both at the box origin.
     */
    public int layoutMode;
    public boolean pressed;
    private boolean locked;
    public boolean hovered;
    public boolean deferRepaint;

    public ButtonItem(Image image, Image bg, Image highlight, String label) {
        super(image, bg, highlight, label);
        text = null;
        align = 1;
        layoutMode = 128;
        pressed = false;
        hovered = false;
        deferRepaint = false;
        labelFont = Resources.buttonFont;
        defaultImage = image;
        hoverImage = highlight;
        // disabledImage is the image drawn while pressed and not hovered, and its presence is what
        // makes press and release repaint. Here it is the same image as the hover image.
        disabledImage = highlight;
        background = bg;
        text = label;
    }

    public ButtonItem(Image image, Image highlight, String label) {
        super(image, highlight, highlight, label);
        text = null;
        align = 1;
        layoutMode = 128;
        pressed = false;
        hovered = false;
        deferRepaint = false;
        labelFont = Resources.buttonFont;
        defaultImage = image;
        // With no hover image and no background, a pressed and hovered button of this kind picks a
        // null image and skips drawing one.
        hoverImage = null;
        disabledImage = highlight;
        text = label;
    }

    public int getState() {
        return state;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isHeld() {
        return pressed;
    }

    public synchronized void paint(Graphics g) {
        Image mainImage;
        int width = getWidth();
        int height = getHeight();
        // Text metrics are refreshed on every paint, so a setText or font change takes effect on
        // the next draw.
        if (text != null) {
            textWidth = labelFont.stringWidth(text);
            textHeight = labelFont.getHeight();
        }
        Image bg = null;
        mainImage = null;
        g.setColor(getColour());
        if (isCurrent()) {
            g.drawRect(0, 0, width - 1, height - 1);
        }
        if (mainImage == null) {
            mainImage = defaultImage;
        }
        // Image choice while pressed: the hover image if hovered, else the pressed image if there
        // is one, else the normal image.
        if (pressed) {
            if (hovered) {
                mainImage = hoverImage;
            } else if (disabledImage != null) {
                mainImage = disabledImage;
            } else {
                mainImage = defaultImage;
            }
            if (bg != null) {
                g.fillRect(0, 0, width, height);
                g.setColor(0xffffff);
            }
        }
        if (isCurrent()) {
            g.drawRect(0, 0, width - 1, height - 1);
        }
        // When no image is chosen, imageWidth and imageHeight keep their earlier values, so the
        // layout below can still reserve room for an earlier image.
        if (mainImage != null) {
            imageWidth = mainImage.getWidth();
            imageHeight = mainImage.getHeight();
        }
        int imgW = imageWidth;
        int imgH = imageHeight;
        g.setFont(labelFont);
        boolean isCentered = false;
        int originX = 0;
        int originY = 0;
        int contentW = getContentWidth();
        int contentH = getContentHeight();
        // Example: a 100x40 button with a 60x20 content box and align 1 gets origin ((100-60)>>1,
        // (40-20)>>1) = (20, 10).
        if (align == 2) {
            originX = (width - contentW) >> 1;
        } else if (align == 4) {
            originX = (width - contentW) >> 1;
            originY = height - contentH;
        } else if (align == 8) {
            originX = width - contentW;
            originY = (height - contentH) >> 1;
        } else if (align == 16) {
            originY = (height - contentH) >> 1;
        } else if (align == 1) {
            originX = (width - contentW) >> 1;
            originY = (height - contentH) >> 1;
        }
        int imgX = 0;
        int imgY = 0;
        int txtX = 0;
        int txtY = 0;
        // From here on, every coordinate is relative to the top-left of the content box.
        g.translate(originX, originY);
        int drawAnchor = 0x14;
        int gap = 0;
        // The 2-pixel gap between image and text is used only when both are present.
        if (textWidth > 0 && imgW > 0) {
            gap = 2;
        }
        switch (layoutMode) {
            case 32:
                imgX = contentW >> 1;
                txtX = contentW >> 1;
                txtY = imgH + gap;
                drawAnchor = 17;
                break;
            case 64:
                imgX = contentW >> 1;
                txtX = contentW >> 1;
                imgY = textHeight + gap;
                drawAnchor = 17;
                break;
            // The image is drawn with anchor 3 (HCENTER|VCENTER) at the box centre, and the text
            // is top-centred so that it sits vertically centred. For example, contentH 30 and
            // textHeight 12 give txtY 9.
            case 128:
                imgX = contentW >> 1;
                txtX = contentW >> 1;
                imgY = contentH >> 1;
                txtY = (contentH - textHeight) >> 1;
                isCentered = true;
                drawAnchor = 17;
                break;
            case 256:
                imgX = textWidth + gap;
                imgY = (contentH - imgH) >> 1;
                txtY = (contentH - textHeight) >> 1;
                break;
            case 512:
                imgY = (contentH - imgH) >> 1;
                txtX = imgW + gap;
                txtY = (contentH - textHeight) >> 1;
                break;
        }
        if (mainImage != null) {
            // drawAnchor 0x14 is TOP|LEFT and 17 is TOP|HCENTER in MIDP Graphics terms.
            g.drawImage(mainImage, imgX, imgY, isCentered ? 3 : drawAnchor);
        }
        if (text != null) {
            // The label is drawn in the button colour while pressed with a pressed image,
            // otherwise in black, and in grey 0x808080 when isVisible is false.
            if (isVisible()) {
                if (pressed && disabledImage != null) {
                    g.setColor(getColour());
                } else {
                    g.setColor(0);
                }
            } else {
                g.setColor(0x808080);
            }
            g.setFont(labelFont);
            g.drawString(text, txtX, txtY, drawAnchor);
        }
    }

    /**
     * With deferRepaint set, the click fires here and the owner's repaint is not forced. Otherwise
     * the repaint is serviced at once and the click waits for release.
     */
    public void onPressed(int x, int y) {
        pressed = true;
        if (disabledImage != null) {
            repaint2();
            if (!deferRepaint) {
                getOwner().serviceRepaints();
            }
        }
        if (deferRepaint) {
            fireEvent(clickEvent);
        }
    }

    public void onReleased(int x, int y) {
        pressed = false;
        if (disabledImage != null) {
            repaint2();
            if (!deferRepaint) {
                getOwner().serviceRepaints();
            }
        }
        if (!deferRepaint) {
            fireEvent(clickEvent);
        }
    }

    public void setDeferRepaint(boolean value) {
        deferRepaint = value;
    }

    public void setState(int value) {
        state = value;
    }

    /**
     * Keeps a local copy because paint reads text rather than the superclass value.
     */
    public void setText(String value) {
        super.setText(value);
        text = value;
    }

    /**
     * Restores the normal image and clears the pressed state after asking for a repaint.
     */
    public void reset() {
        setNormalImage(defaultImage);
        repaint2();
        pressed = false;
    }

    public void setLocked(boolean value) {
        locked = value;
    }
}
