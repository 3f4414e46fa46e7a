/*
 * Shows one line of text in black at the item's top-left while active, and a 6 by 12 filled block
 * in the incoming graphics colour while inactive; text and state changes call repaint2, and the
 * item reports a fixed 240 pixel width and one font line of height.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CursorItem extends FormItem
{
  public String text = "";
  public Font font;
  private boolean textActive;

  public CursorItem(String paramString)
  {
    this.textActive = true;
    this.font = Resources.fontNormal16;
    this.text = paramString;
    repaint2();
  }

  public boolean isActive() {
    return this.textActive;
  }

  public void setText(String paramString) {
    this.text = paramString;
    repaint2();
  }

  public void setActive(boolean paramBoolean) {
    if (paramBoolean != this.textActive) {
      this.textActive = paramBoolean;
      repaint2();
    }
  }

  public void paint(Graphics paramGraphics) {
    int i = paramGraphics.getColor();
    int j = this.textActive ? 0 : i;
    paramGraphics.setColor(j);
    paramGraphics.setFont(this.font);
    if (this.textActive)
      paramGraphics.drawString(this.text, 0, 0, 20);
    else
      paramGraphics.fillRect(0, 0, 6, 12);
  }

  public int getContentHeight()
  {
    return this.font.getHeight();
  }

  public int getContentWidth() {
    return 240;
  }
}
