/*
 * Base class for items laid out and painted by an ItemListCanvas owner: each holds layout, anchor
 * and alignment codes with offsets, its position and size, and flags for active, visible and
 * focusable. The layout setters check their code ranges and ask the owner for a new layout; state
 * changes ask the owner to repaint the item's rectangle. Without an owner, repaint, relayout and
 * focus requests do nothing, so items can be set up before they are added. Subclasses provide
 * paint and content size; key and pointer hooks are empty by default.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class FormItem
{
  public boolean active;
  public boolean visible;
  public int layout;
  public int layoutOffset = 0;
  public int anchor;
  public int anchorOffset;
  public int alignment;
  public int alignOffset;
  public int bottomOffset;
  public int bottomAlignment;
  public int posX;
  public int posY;
  public int width;
  public int height;
  public ItemListCanvas owner;
  public boolean focusable;

  public FormItem()
  {
    this.layout = 0;
    this.anchorOffset = 0;
    this.anchor = 7;
    this.alignOffset = 0;
    this.alignment = 11;
    this.bottomOffset = 0;
    this.bottomAlignment = 13;
    this.posX = 0;
    this.posY = 0;
    this.width = 0;
    this.height = 0;

    this.active = true;
    this.visible = true;

    this.owner = null;
    this.focusable = false;
  }

  public boolean isInteractive() {
    // An item can take focus only while it is focusable, active and visible at once.
    return (this.focusable & this.active & this.visible);
  }

  public boolean handlesKeyPress(int paramInt) {
    return false;
  }

  public boolean handlesKeyRelease(int paramInt) {
    return false;
  }

  public boolean handlesKeyRepeat(int paramInt) {
    return false;
  }

  /**
   * The point is made item-relative and the right and bottom edges are excluded: posX 10 with
   * width 20 contains x 10 through 29.
   */
  public boolean containsPoint(int paramInt1, int paramInt2) {
    paramInt1 -= this.posX;
    paramInt2 -= this.posY;
    return (paramInt1 >= 0) && (paramInt2 >= 0) && (paramInt1 < this.width) && (paramInt2 < this.height);
  }

  public void invalidate()
  {
    repaint2();
  }

  public abstract void paint(Graphics paramGraphics);

  public void onDragged(int paramInt1, int paramInt2)
  {
  }

  public void onPressed(int paramInt1, int paramInt2)
  {
  }

  public void onReleased(int paramInt1, int paramInt2)
  {
  }

  /**
   * Only the default bottom alignment 13 depends on content height, so only it triggers a new
   * layout; onContentWidthChanged does the same for the default anchor 7.
   */
  public void onContentHeightChanged()
  {
    if (this.bottomAlignment == 13)
      relayout();
  }

  public void onContentWidthChanged()
  {
    if (this.anchor == 7)
      relayout();
  }

  public void requestFocus()
  {
    if ((this.owner != null) && (isInteractive()))
      this.owner.focusItem(this);
  }

  public void setVisible(boolean paramBoolean)
  {
    if (this.visible != paramBoolean) {
      this.visible = paramBoolean;
      repaint2();
    }
  }

  public boolean isVisible() {
    return this.visible;
  }
  /**
   * Layout codes run 0 to 5, anchors 0 to 7 and alignments 8 to 11; a code out of range throws
   * before any field changes.
   */
  public void setLayout(int paramInt1, int paramInt2) throws IllegalArgumentException {
    if ((paramInt1 < 0) || (paramInt1 > 5)) {
      throw new IllegalArgumentException();
    }

    this.layout = paramInt1;
    this.layoutOffset = paramInt2;
    relayout();
  }

  public void setAnchor(int paramInt1, int paramInt2) throws IllegalArgumentException {
    if ((paramInt1 < 0) || (paramInt1 > 7)) {
      throw new IllegalArgumentException();
    }

    this.anchor = paramInt1;
    this.anchorOffset = paramInt2;
    relayout();
  }

  public void setAlignment(int paramInt1, int paramInt2) throws IllegalArgumentException {
    if ((paramInt1 < 8) || (paramInt1 > 11)) {
      throw new IllegalArgumentException();
    }

    this.alignment = paramInt1;
    this.alignOffset = paramInt2;
    relayout();
  }

  public void repaint2()
  {
    if ((this.owner != null) && (this.active)) {
      // Subtracting the owner's scroll offset puts the area into screen coordinates for the repaint.
      this.owner.repaint(this.posX, this.posY - this.owner.scrollOffset, this.width, this.height);
    }
  }

  public boolean isCurrent() {
    return (this.owner != null) && (this.owner.getFocusedItem() == this);
  }

  public abstract int getContentWidth();

  public abstract int getContentHeight();

  public void relayout()
  {
    if (this.owner != null)
      this.owner.requestLayout();
  }

  /**
   * The repaint comes before the flag changes because repaint2 skips inactive items, so a
   * deactivated item still clears its old area; the owner then lays out and repaints fully.
   */
  public void setActive(boolean paramBoolean)
  {
    if (this.active != paramBoolean) {
      repaint2();
      this.active = paramBoolean;
      if (this.owner != null)
      {
        this.owner.requestLayout();
        this.owner.repaint();
      }
    }
  }

  public boolean isActive() {
    return this.active;
  }

  public int getWidth() {
    return this.width;
  }

  public int getHeight() {
    return this.height;
  }

  public int getX() {
    return this.posX;
  }

  public int getY() {
    return this.posY;
  }

  public ItemListCanvas getOwner() {
    return this.owner;
  }

  public void refresh() {
    repaint2();
  }
}
