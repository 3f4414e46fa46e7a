/*
 * Holds a growable array of FormItem objects on a canvas and handles their layout, painting,
 * focus, key and pointer input, and vertical scrolling. requestLayout only marks the layout dirty.
 * The real pass happens in updateLayout, which runs from paintItems and showNotify. That pass
 * places each item against contentWidth and, when contentHeight exceeds the canvas height,
 * reserves an 18-pixel scrollbar column and lays out again. Painting shifts items up by
 * scrollOffset and clips each one to its own box. Key events go to the focused item first, and
 * pointer events go to the scrollbar column or to the topmost item under the pointer. The thumb
 * and arrow images are shared across instances and decoded once, when the class is loaded.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 回调式 FormItem 列表画布类，可自由控制绘图操作
 * 管理表单元素的布局、焦点、拖拽和滚动
 */
public class ItemListCanvas extends Canvas {

    /** 条目数组，数量可动态增长 */
    public FormItem[] items = new FormItem[10];

    /** 实际添加的条目数量 */
    public int itemCount = 0;

    /** 内容总高度（布局后计算） */
    public int contentHeight = 0;

    /** 当前焦点条目的索引，-1 表示无焦点 */
    public int focusIndex = -1;

    /** 正在拖拽的条目 */
    public FormItem dragItem = null;

    /** 当前垂直滚动偏移量 */
    public int scrollOffset = 0;

    /** 布局是否需要重新计算 */
    public boolean layoutDirty = false;

    /** 上键的键码（用于焦点移动） */
    public int upKey;

    /** 下键的键码 */
    public int downKey;

    /** 滚动条是否可见 */
    public boolean scrollbarVisible = false;

    /** 滚动条滑块的 Y 偏移（相对于滚动条顶部） */
    public int thumbY = 0;

    /** 拖拽滑块时鼠标的初始偏移量 */
    public int dragOffset = 0;

    /** 是否正在拖拽滚动条滑块 */
    public boolean draggingThumb = false;

    /** 滑块图片 */
    public static Image thumbImage;

    /** 箭头图片 */
    public static Image arrowImage;

    /** 表单内容宽度（预留滚动条空间后） */
    public int contentWidth = 0;

    static {
        // Each long packs eight image bytes, lowest byte first. decodeImage takes only as many
        // bytes as the size argument, so 157 bytes need these 20 longs and 238 bytes need the 30
        // in arrowData.
        long[] thumbData = {727905341920923785L, 5927942488114331648L, 2017612633363972096L,
                -5715269137761042424L, 4702964604727197947L, -4606679316705806252L, 3091919717020142624L,
                7147837444253262933L, 8495489996911550968L, 5936016648325827117L, -9222242565827765824L,
                2925452262501586309L, -2164566290754195668L, -1770020596576474009L, -7130898963883438759L,
                -5257706968349358415L, -330286243682366036L, 4765569019252722177L, 5639994372700242167L,
                559960731204L};
        long[] arrowData = {727905341920923785L, 5927942488114331648L, 2161727821423050752L,
                7086771354946503176L, 4702964952619548792L, -4389248405527037868L, -8002582205018404832L,
                6138655462095734904L, -4064361088261240086L, 1844374387884918237L, -6644160385511951591L,
                -568477301245533555L, 1861155246694288542L, -8434406458392963935L, 766145380054428260L,
                2461302992867087362L, 2758268522189908625L, 6601869653071948501L, 4464566997557252371L,
                3735095800473871031L, -3048321557600493278L, 7070472619626276161L, -2592993221512871661L,
                3656825835602254419L, 5629781228344816603L, -5168350571320011426L, 9223368170774386451L,
                -2043544066624256004L, 4992521661916948716L, 143349947188302L};

        // 初始化滑块图片和箭头图片
        thumbImage = decodeImage(thumbData, 157);
        // If image creation fails, decodeImage returns null and the field holds null.
        arrowImage = decodeImage(arrowData, 238);
    }

    /**
     * 构造方法
     * 获取上/下方向键对应的键码
     */
    public ItemListCanvas() {

        // UP and DOWN are game actions. They are mapped to raw key codes here so that the key
        // handlers can compare them directly with the codes they receive.
        this.upKey = getKeyCode(UP);
        this.downKey = getKeyCode(DOWN);
    }

    /**
     * 向列表末尾添加元素
     *
     * @see #addItemAt(FormItem, int)
     */
    public synchronized void addItem(FormItem item) {
        // Appending is an insert at index itemCount, so it goes through the same growth, ownership
        // and relayout steps as addItemAt.
        this.addItemAt(item, this.itemCount);
    }

    // 内部实现：布局所有条目，计算位置和内容高度
    public void layoutItems() {
        int x, y;
        FormItem prev = null;
        // contentHeight is rebuilt from scratch as the largest bottom edge of any active item.
        contentHeight = 0;
        for (int i = 0; i < itemCount; i++) {
            FormItem e = items[i];
            // Inactive items are skipped and keep their previous position. They never become prev,
            // so relative codes chain from the last active item.
            if (e.active) {
                // compute x-location
                x = e.layoutOffset;
                // The left edge starts at layoutOffset and is shifted by the code. For example,
                // with prev at posX 10 and width 40, code 5 and offset 5 give x = 5 + 10 + 40 =
                // 55. Other codes leave the offset as an absolute x.
                switch (e.layout) {
                    case 1: // center of content width
                        x += contentWidth >> 1;
                        break;
                    case 2: // right of content width
                        x += contentWidth;
                        break;
                    case 3: // after previous item's left edge
                        if (prev != null) {
                            x += prev.posX;
                        }
                        break;
                    case 4: // after previous item's center
                        if (prev != null) {
                            x += prev.posX + (prev.width >> 1);
                        }
                        break;
                    case 5: // after previous item's right edge
                        if (prev != null) {
                            x += prev.posX + prev.width;
                        }
                        break;
                    default:
                        break;
                }

                // compute right-location
                y = e.anchorOffset;
                // This switch computes the right edge, and the width is that edge minus the left
                // edge. With the default code, anchorOffset is an absolute right edge. With code
                // 7, an offset of 0 and a content width of 30, an item at x 55 gets a right edge
                // of 85 and a width of 30.
                switch (e.anchor) {
                    case 1:
                        y += contentWidth >> 1;
                        break;
                    case 2:
                        y += contentWidth;
                        break;
                    case 3:
                        if (prev != null) {
                            y += prev.posX;
                        } else {
                            // When there is no previous item, the offset is dropped and the right
                            // edge falls back to the item's own content width.
                            y = x + items[i].getContentWidth();
                        }
                        break;
                    case 4:
                        if (prev != null) {
                            y += prev.posX + (prev.width >> 1);
                        } else {
                            y = x + items[i].getContentWidth();
                        }
                        break;
                    case 5:
                        if (prev != null) {
                            y += prev.posX + prev.width;
                        } else {
                            y = x + items[i].getContentWidth();
                        }
                        break;
                    case 6: // relative to own left edge
                        y += x;
                        break;
                    case 7: // relative to own left edge plus content width
                        y += x + items[i].getContentWidth();
                        break;
                    default:
                        break;
                }
                e.posX = x;
                e.width = y - x;

                // compute up-location
                x = e.alignOffset;
                // Codes 9 to 11 place the top relative to the previous item. Every other code uses
                // alignOffset as an absolute y, which is how buildItems positions its buttons.
                switch (e.alignment) {
                    case 9: // after previous item's top
                        if (prev != null) {
                            x += prev.posY;
                        }
                        break;
                    case 10: // after previous item's center
                        if (prev != null) {
                            x += prev.posY + (prev.height >> 1);
                        }
                        break;
                    case 11: // after previous item's bottom
                        if (prev != null) {
                            x += prev.posY + prev.height;
                        }
                        break;
                    default:
                }

                // compute bottom-location
                y = e.bottomOffset;
                // The bottom edge codes 9 to 13 match the top edge codes.
                switch (e.bottomAlignment) {
                    // With no previous item, the bottom falls back to the top plus the item's own
                    // content height, which mirrors the right-edge fallback.
                    case 9:
                        if (prev != null) {
                            y += prev.posY;
                        } else {
                            y = x + items[i].getContentHeight();
                        }
                        break;
                    case 10:
                        if (prev != null) {
                            y += prev.posY + (prev.height >> 1);
                        } else {
                            y = x + items[i].getContentHeight();
                        }
                        break;
                    case 11:
                        if (prev != null) {
                            y += prev.posY + prev.height;
                        } else {
                            y = x + items[i].getContentHeight();
                        }
                        break;
                    case 12: // relative to own top
                        y += x;
                        break;
                    case 13: // relative to own top plus content height
                        y += x + items[i].getContentHeight();
                        break;
                    default:
                        break;
                }
                e.posY = x;
                e.height = y - x;
                // Bottoms are in document coordinates, so contentHeight is what setScrollOffset
                // and updateLayout compare against the visible height.
                if (y > contentHeight) {
                    contentHeight = y;
                }
                prev = e;
            }
        }
    }

    /**
     * 获取指定索引的条目
     *
     * @param index 条目索引（从 0 开始）
     * @return 对应的 FormItem 对象
     * @throws IndexOutOfBoundsException 如果索引越界
     * @see #getItemCount()
     */
    public synchronized FormItem getItem(int index) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index < itemCount)) {
            return items[index];
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * 获取列表中条目的总数量
     *
     * @return 条目数量
     * @see #getItem(int)
     */
    public synchronized int getItemCount() {
        return itemCount;
    }

    /**
     * 获取当前有焦点的条目
     *
     * @return 当前焦点条目，如果没有条目有焦点则返回 null
     * @see #setFocusIndex(int)
     * @see #focusItem(FormItem)
     */
    public synchronized FormItem getFocusedItem() {
        // An index of -1 means no item has focus.
        return focusIndex < 0 ? null : items[focusIndex];
    }

    /**
     * 获取当前垂直滚动偏移量
     *
     * @return 滚动偏移量
     * @see #setScrollOffset(int)
     * @see #scrollIntoView(FormItem)
     */
    public synchronized int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * 获取画布的可用宽度
     * 如果滚动条可见，减去滚动条宽度
     *
     * @return 可用宽度
     */
    public int getWidth() {
        // The width excludes the scrollbar column. paintItems draws the scrollbar starting at this
        // x, and it ignores the column for item content.
        return super.getWidth() - (scrollbarVisible ? 18 : 0);
    }

    /**
     * 在指定位置插入条目
     *
     * @param item  要插入的 FormItem 对象
     * @param index 插入位置索引
     * @see #addItem(FormItem)
     * @see #removeItemAt(int)
     */
    public synchronized void addItemAt(FormItem item, int index) {
        // An item belongs to at most one list, so it is first detached from any current owner.
        if (item.owner != null) {
            item.owner.removeItem(item);
        }

        // Out-of-range indexes are clamped instead of rejected. For example, inserting at 99 into
        // 3 items appends at 3, and inserting at -2 inserts at 0.
        if (index > itemCount) {
            index = itemCount;
        }
        if (index < 0) {
            index = 0;
        }

        FormItem[] source = items; // keep reference to source array
        FormItem[] dest = items; // a new array may be created
        // When the array is full it grows by 10. Only the prefix before the insert point is copied
        // here, because the tail copy below writes into the new array with a shift of one. With
        // the old array, that same call shifts in place.
        if (itemCount == items.length) {
            items = new FormItem[itemCount + 10];
            dest = items;
            if (index > 0) {
                System.arraycopy(source, 0, dest, 0, index);
            }
        }
        if (index < itemCount) {
            //copy remaining Elements to new position
            System.arraycopy(source, index, dest, index + 1, itemCount - index);
            // Items at or after the insert point move up one slot, so the focus index moves with
            // its item.
            if (focusIndex >= 0 && focusIndex >= index) {
                focusIndex++;
            }
        }
        items[index] = item;

        item.owner = this;
        itemCount++;

        requestLayout();
        repaint();
    }

    /**
     * 请求重新布局
     * 下次 paint 时触发
     */
    public void requestLayout() {
        // Only the first request since the last layout pass triggers a repaint, and updateLayout
        // clears the flag. The repaint uses the full canvas width so that the scrollbar column is
        // included.
        if (!layoutDirty) {
            layoutDirty = true;
            repaint(0, 0, super.getWidth(), getHeight());
        }
    }

    /**
     * 处理按键按下事件
     * 上键和下键用于移动焦点
     *
     * @param keyCode 按键码
     */
    public void keyPressed(int keyCode) {
        // The focused item can consume a key. Up and down move the focus only when that item
        // declines the key.
        if (focusIndex >= 0 && items[focusIndex].handlesKeyPress(keyCode)) {
            return;
        }

        if (keyCode == this.upKey) {
            this.focusPrevious();
        } else if (keyCode == this.downKey) {
            this.focusNext();
        }
    }

    /**
     * 处理按键释放事件
     * 转交给当前焦点条目
     *
     * @param keyCode 按键码
     */
    public void keyReleased(int keyCode) {
        if (focusIndex >= 0) {
            items[focusIndex].handlesKeyRelease(keyCode);
        }
    }

    /**
     * 处理按键重复事件
     * 上键和下键持续按下时会重复发送此事件
     *
     * @param keyCode 按键码
     */
    public void keyRepeated(int keyCode) {
        // Held up and down keys keep moving the focus one item per repeat, unless the focused item
        // handles the repeat itself.
        if (focusIndex >= 0 && items[focusIndex].handlesKeyRepeat(keyCode)) {
            return;
        }

        if (keyCode == this.upKey) {
            this.focusPrevious();
        } else if (keyCode == this.downKey) {
            this.focusNext();
        }
    }

    // 内部方法：解码图片数据
    public static Image decodeImage(long[] data, int size) {
        byte[] result = new byte[size];
        byte[] b = result;

        int dataIndex = 0;
        int resultIndex = 0;
        int next = 0;
        long value = 0;

        // A new long is loaded every eight bytes, and only its low byte is taken before each
        // shift. Sign extension from the arithmetic shift therefore never reaches the output.
        while (resultIndex < size) {
            if (next == 0) {
                next = 8;
                value = data[dataIndex++];
            }
            b[resultIndex++] = (byte) (value & 0xFF);
            value >>= 8;
            next--;
        }

        // Any failure while creating the image yields null instead of an exception, so class
        // loading does not fail.
        try {
            return Image.createImage(result, 0, size);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 绘制画布内容
     * 先填充白色背景，然后调用 paintItems 绘制表单内容
     *
     * @param g Graphics 对象
     */
    public void paint(Graphics g) {
        //背景
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        paintItems(g);
    }

    public void paintItems(Graphics g) {
        // With no items, nothing is drawn here, not even the scrollbar. paint has already cleared
        // the background.
        if (itemCount <= 0) {
            return;
        }

        // Layout must be current before the clip test reads item positions.
        updateLayout();

        int clipX = g.getClipX();
        // The clip's top and bottom are moved into document coordinates so they can be compared
        // directly with item Y values.
        int clipTop = g.getClipY() + scrollOffset;
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int clipRight = clipX + clipWidth;
        int clipBottom = clipTop + clipHeight;
        int originX = g.getTranslateX(); // save before translate, to restore later
        int originY = g.getTranslateY();
        for (int i = 0; i < itemCount; i += 1) {

            FormItem item = items[i];
            if (!item.isActive()) {
                continue;
            }

            // Items entirely outside the clip are skipped without painting.
            if (item.getX() >= clipRight
                    || item.getX() + item.getWidth() <= clipX ||
                    item.getY() >= clipBottom
                    || item.getY() + item.getHeight() <= clipTop) {
                continue;
            }

            // The clip is narrowed to the item's box and the origin is moved to its corner on
            // screen, so each item paints in its own coordinates starting at 0,0.
            g.clipRect(item.getX(), item.getY() - scrollOffset, item.getWidth(), item.getHeight());
            g.translate(item.getX(), item.getY() - scrollOffset);

            g.setColor(0x000000);
            g.setStrokeStyle(Graphics.SOLID);

            g.setFont(Font.getDefaultFont());
            // An exception from one item is printed and does not stop the remaining items from
            // painting.
            try {
                item.paint(g);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The translation is restored to the saved origin whatever the item did, so the next
            // item starts from a known state.
            g.translate(originX - g.getTranslateX(), originY - g.getTranslateY());

            // The clip is reset in screen coordinates, which is why scrollOffset is subtracted
            // again.
            g.setClip(clipX, clipTop - scrollOffset, clipWidth, clipHeight);
        }

        int screenClipTop = clipTop - scrollOffset;
        if (scrollbarVisible) {
            int height = getHeight();
            int width = getWidth();
            g.setColor(0xFFFFFF);
            // The 18-pixel column to the right of the content is cleared before the arrows, track
            // and thumb are drawn into it.
            g.fillRect(width, 0, 18, height);

            g.clipRect(width, 0, 18, 15);
            g.drawImage(arrowImage, width, 0, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, screenClipTop, clipWidth, clipHeight);

            // The bottom arrow clips a 15-pixel strip at the bottom and places the image 30 pixels
            // up, so rows 15 to 29 of arrowImage show there.
            g.clipRect(width, height - 15, 18, 15);
            g.drawImage(arrowImage, width, height - 30, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, screenClipTop, clipWidth, clipHeight);

            g.setColor(0x000000);
            // The track is a vertical line through the middle of the column, running between the
            // two 15-pixel arrow areas.
            g.drawLine(width + 9, 15, width + 9, height - 15);

            g.clipRect(width, 15 + thumbY, 18, 28);
            g.drawImage(thumbImage, width, 15 + thumbY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void pointerDragged(int x, int y) {
        // Item drags receive coordinates relative to the item's corner in document coordinates,
        // the same form as in onPressed.
        if (dragItem != null) {
            y += scrollOffset;
            dragItem.onDragged(x - dragItem.posX, y - dragItem.posY);
        } else if (draggingThumb) {
            // The old thumb area is repainted before thumbY changes and the new area after, so
            // both regions are redrawn.
            repaint(getWidth(), 15 + thumbY, 18, 28);
            // Subtracting dragOffset keeps the grab point under the pointer. thumbY is limited to
            // 0 through height minus 58, which covers two 15-pixel arrows and the 28-pixel thumb.
            // With a height of 271, the maximum is 213.
            thumbY = y - 15 - dragOffset;
            if (thumbY < 0) {
                thumbY = 0;
            }
            if (thumbY > getHeight() - 30 - 28) {
                thumbY = getHeight() - 30 - 28;
            }
            repaint(getWidth(), 15 + thumbY, 18, 28);
        }
    }

    public void pointerPressed(int x, int y) {
        // Presses at or below getHeight are ignored, which matters when that height is smaller
        // than the canvas, as in AbstractListScreen.
        if (y >= getHeight()) {
            return;
        }
        if (scrollbarVisible && x > contentWidth) {
            // Each arrow scrolls by a single pixel, while a press on the track above or below the
            // thumb pages by a full visible height.
            if (y < 15) {
                setScrollOffset(scrollOffset - 1);
            } else if (y > getHeight() - 15) {
                setScrollOffset(scrollOffset + 1);
            } else {
                dragOffset = y - (15 + thumbY);
                if (dragOffset < 0) {
                    // above thumb

                    setScrollOffset(scrollOffset - getHeight());
                } else if (dragOffset > 28) {
                    // below thumb

                    setScrollOffset(scrollOffset + getHeight());
                } else {
                    //within thumb
                    draggingThumb = true;
                }
            }

        } else {
            // The hit test runs from the last item to the first, so a later item that is drawn on
            // top wins. Only a visible item becomes the drag target.
            y += scrollOffset;// translate local coords to document coords
            dragItem = null;
            for (int i = itemCount - 1; i >= 0; i--) {
                FormItem item = items[i];
                if (item.containsPoint(x, y)) {
                    if (item.visible) {
                        dragItem = item;
                        dragItem.onPressed(x - dragItem.posX, y - dragItem.posY);
                        break;
                    }
                }
            }
        }
    }

    public void pointerReleased(int x, int y) {
        if (draggingThumb) {
            int height = getHeight();
            // The thumb position is mapped back to a scroll offset, rounded to the nearest value.
            // With a height of 271 (travel 213), contentHeight 700 and thumbY 100, the result is
            // (100*429 + 106) / 213 = 201.
            int localHeight = height - 30 - 28;
            setScrollOffset((thumbY * (contentHeight - height) + (localHeight >> 1)) / localHeight);
            draggingThumb = false;
            return;
        }
        // A release with no press target still clears dragItem, so later drags are not sent to a
        // stale item.
        y += scrollOffset; // translate local coords to document coords
        if (dragItem != null) {
            dragItem.onReleased(x - dragItem.posX, y - dragItem.posY);
        }
        dragItem = null;
    }

    /**
     * 从列表中删除指定条目
     *
     * @param item 要删除的 FormItem 对象
     * @see #removeItemAt(int)
     */
    public synchronized void removeItem(FormItem item) {
        // Items owned by another list or by no list are ignored without an error.
        if (item.owner != this) {
            return; //not a member of this list
        }
        for (int i = itemCount - 1; i >= 0; i--) {
            if (items[i] == item) {
                removeItemAt(i);
                break;
            }
        }
    }

    /**
     * 删除指定索引位置的条目
     *
     * @param index 要删除的条目索引
     * @throws IndexOutOfBoundsException 如果索引越界
     * @see #removeItem(FormItem)
     * @see #addItemAt(FormItem, int)
     */
    public synchronized void removeItemAt(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index >= itemCount) {
            throw new IndexOutOfBoundsException();
        }
        FormItem removed = items[index];
        // Clearing the owner lets the item be added to a list again.
        removed.owner = null;
        if (index < itemCount - 1) {
            System.arraycopy(items, index + 1, items, index, itemCount - index - 1);
        }
        requestLayout();
        // A removed focused item is invalidated and focus is cleared. If the focus was after the
        // removed slot, its index shifts down by one to keep the same item.
        if (focusIndex == index) {
            //item has focus, remove and reset focus
            removed.invalidate();
            focusIndex = -1;
        } else if (focusIndex > index) {
            focusIndex--;
        }

        itemCount--;
        // The slot freed at the end is nulled, so every slot from itemCount onward stays null.
        items[itemCount] = null; //remove reference for GC
        repaint();
    }

    /**
     * 通过滚动将指定条目显示到可见区域
     * 如果条目已完全可见，不会滚动
     *
     * @param item 要显示的 FormItem 对象
     * @see #setScrollOffset(int)
     */
    public void scrollIntoView(FormItem item) {
        if (item.owner != this) {
            return;
        }

        // check if scrolling is needed, otherwise just return
        int h = item.getHeight();
        // This local value is the visible height and hides the contentHeight field.
        int contentHeight = getHeight();
        int y = item.getY();
        // An item taller than the view is scrolled only far enough to fill the view with it.
        // Otherwise the shortest move that shows the whole item is used. For example, with a view
        // of 271, scrollOffset 0, and an item at y 300 with height 40, the offset becomes 69.
        if (h >= contentHeight) {
            // item is higher than form's view
            if (y + h < scrollOffset + contentHeight) {
                setScrollOffset((y + h) - contentHeight);
            } else if (y > scrollOffset) {
                setScrollOffset(y);
            }
        } else {
            // scroll if item is above or below the visible area
            if (y < scrollOffset) {
                setScrollOffset(y);
            } else if (y + h > scrollOffset + contentHeight) {
                setScrollOffset((y + h) - contentHeight);
            }
        }
    }

    // 内部方法：从指定位置向后循环查找可获得焦点的条目，找到后设置焦点
    private void focusNextFrom(int idx1) {
        // Searches forward with wraparound and sets nothing if no item is interactive or there are
        // no items.
        if (itemCount == 0) {
            return;
        }
        // The start wraps with modulo. When the last item has focus, focusNext passes itemCount,
        // and the search starts at index 0.
        int i = idx1 % itemCount;
        do {
            if (items[i].isInteractive()) {
                setFocusIndex(i);
                return;
            }
            i = (i + 1) % itemCount;
        } while (i != idx1);
    }

    /**
     * 将焦点设置到下一个可获得焦点的条目
     * 从当前焦点位置向后查找，循环回到开头
     *
     * @see #focusPrevious()
     * @see #setFocusIndex(int)
     */
    public void focusNext() {
        // With no focus, focusIndex + 1 is 0, so the search starts at the first item.
        focusNextFrom(focusIndex + 1);
    }

    /**
     * 将焦点设置到指定的条目
     * 如果传入的条目不在列表中，此方法无效
     *
     * @param item 要获得焦点的 FormItem 对象
     * @see #getFocusedItem()
     * @see #setFocusIndex(int)
     */
    public synchronized void focusItem(FormItem item) {
        // The match is by identity. An item that is not in the list leaves the focus unchanged.
        for (int i = itemCount - 1; i >= 0; i--) {
            if (item == items[i]) {
                setFocusIndex(i);
                return;
            }
        }
    }

    /**
     * 通过索引设置焦点
     *
     * @param index 要设置焦点的条目索引
     * @throws IndexOutOfBoundsException 如果索引越界
     * @see #getFocusedItem()
     * @see #focusItem(FormItem)
     */
    public synchronized void setFocusIndex(int index) throws IndexOutOfBoundsException {
        if ((index < 0) || (index >= itemCount)) {
            throw new IndexOutOfBoundsException();
        }
        // Setting the current index again does nothing. Otherwise the old item is invalidated, the
        // new one is refreshed, and the view scrolls until it is visible.
        if (index != focusIndex) {
            if (focusIndex >= 0) {
                items[focusIndex].invalidate();
            }
            focusIndex = index;
            items[index].refresh();
            scrollIntoView(items[index]);
        }
    }

    // 内部方法：从指定索引向前循环查找可获得焦点的条目，找到时设置焦点
    private void focusPrevFrom(int idx1) {
        // Adding itemCount before the modulo turns -1 into the last index. With 5 items and focus
        // at 0, the search starts at 4 and then steps backward with wraparound.
        int i = (idx1 + itemCount) % itemCount;
        do {
            if (items[i].isInteractive()) {
                setFocusIndex(i);
                return;
            }
            i = (i + itemCount - 1) % itemCount;

        } while (i != idx1);
    }

    /**
     * 将焦点设置到上一个可获得焦点的条目
     * 如果当前没有焦点，则设置到第一个可获得焦点的条目
     *
     * @see #focusNext()
     * @see #setFocusIndex(int)
     */
    public void focusPrevious() {
        if (focusIndex >= 0) {
            focusPrevFrom(focusIndex - 1);
        } else {
            // With no current focus, the up key starts a forward search from the first item
            // instead.
            focusNextFrom(0);
        }
    }

    /**
     * 设置视图的垂直滚动位置
     * 值会被限制在有效范围内
     *
     * @param scrollOffset 目标滚动偏移量
     * @see #getScrollOffset()
     * @see #scrollIntoView(FormItem)
     */
    public synchronized void setScrollOffset(int scrollOffset) {
        // range-check
        int h = contentHeight - getHeight();
        // When the content fits, h is negative, and the second check then clamps the offset to 0.
        // For example, content 200 with a height of 271 gives h = -71 and an offset of 0.
        if (scrollOffset > h) {
            scrollOffset = h;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (this.scrollOffset != scrollOffset) {
            // 更新状态
            this.scrollOffset = scrollOffset;

            if (scrollbarVisible) {
                int height = getHeight();

                // The thumb moves in proportion to the scroll position. With a height of 271,
                // contentHeight 700 and offset 201, thumbY = 201 * 213 / 429 = 99.
                thumbY = this.scrollOffset * (height - 30 - 28) / (contentHeight - height);

                // The repaint covers the full canvas width, so the scrollbar column is redrawn
                // along with the content.
                repaint(0, 0, super.getWidth(), getHeight());
            } else {
                repaint();
            }
        }
    }

    public void showNotify() {
        // Becoming visible forces a fresh layout at once, so that contentHeight and the scrollbar
        // state are ready before any scrolling.
        requestLayout();
        updateLayout();
    }

    public void updateLayout() {
        // update values & check sizing
        if (layoutDirty) {
            // The first pass uses the current scrollbar state. If that leaves the content taller
            // than the view, the scrollbar is turned on and the layout rerun 18 pixels narrower.
            // If the content fits, the scrollbar is turned off and the layout rerun 18 pixels
            // wider.
            contentWidth = super.getWidth() - (scrollbarVisible ? 18 : 0);
            layoutItems();
            if (contentHeight > getHeight()) {
                if (!scrollbarVisible) {
                    scrollbarVisible = true;
                    contentWidth -= 18;
                    layoutItems();
                }
            } else if (scrollbarVisible) {
                scrollbarVisible = false;
                contentWidth += 18;
                layoutItems();
            }
            layoutDirty = false;
        }
    }
}
