/*
 * Lays out a row of buttons near the bottom of a white list screen and turns their clicks into
 * calls to handleItemAction. Subclasses supply two button sets, a normal one and an alternate one,
 * and buildItems adds one set to the inherited item list. onResult receives ImageButton.clickEvent
 * from those buttons and passes back the state and locked flag that buildItems gave them.
 * getHeight is fixed at 271, so the inherited layout, scrolling and scrollbar code all work
 * against that height.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class AbstractListScreen extends ItemListCanvas implements ResultListener, CommandListener {

    public Display display = null;
    public Displayable displayable = null;

    public boolean active = false;
    public FormItem selectedItem = null;

    public AbstractListScreen() {
        super();

        // 初始化显示
        setScrollOffset(0);
    }

    public abstract void commandAction(Command c, Displayable d);

    public int getHeight() {
        // Every inherited height check uses this value, so pointer presses at y 271 or lower on
        // the canvas are ignored and the scroll range is contentHeight minus 271.
        return 271;
    }

    public abstract ButtonItem[] getNormalItems();

    public abstract ButtonItem[] getAltItems();

    public abstract void handleItemAction(int state, boolean isAlt);

    public void paint(Graphics g) {
        // 背景
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        paintItems(g);
    }

    public void onResult(Object source, int eventType) {
        // Only click events from ButtonItem sources are acted on. The locked flag is passed as
        // isAlt because buildItems locks every button in the alternate set.
        if (eventType == ImageButton.clickEvent) {
            if (source instanceof ButtonItem) {
                ButtonItem button = (ButtonItem) source;
                handleItemAction(button.getState(), button.isLocked());
            }
        }
    }

    public void setDisplay(Display display) {
        this.display = display;
    }

    public void setDisplayable(Displayable displayable) {
        this.displayable = displayable;
    }

    public void buildItems(boolean isAlt) {

        // The normal row has its top at 210 and the alternate row at 173.
        int y = 210;

        // 表单元素
        ButtonItem[] buttons = null;
        // The chosen array must hold at least one button, because buttons[0] is used without a
        // check.
        if (isAlt) {
            buttons = getAltItems();
            y = 173;
        } else {
            buttons = getNormalItems();
        }

        // 左边按钮
        buttons[0].setLayout(0, 0);
        buttons[0].setAlignment(8, y);
        buttons[0].setState(0);
        buttons[0].setLocked(isAlt);
        buttons[0].setListener(this);
        addItem(buttons[0]);
        // 右边按钮，依次排在前一个按钮之后
        int n = buttons.length;
        for (int i = 1; i < n; i++) {
            // Code 5 is the layoutItems case that places an item after the previous item's right
            // edge, so each button follows the one before it. The loop index becomes the state
            // that handleItemAction later receives.
            buttons[i].setLayout(5, 0);
            buttons[i].setAlignment(8, y);
            buttons[i].setState(i);
            buttons[i].setLocked(isAlt);
            buttons[i].setListener(this);
            addItem(buttons[i]);
        }

    }

}
