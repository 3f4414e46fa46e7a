/*
 * Base for list-style screens: paint clears the whole canvas to white and then draws the items,
 * and goBack returns to the screen stored by setPrevious, using the Display given to setDisplay.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen extends ItemListCanvas {
    
    public BaseScreen() {
        ready = false;
    }
    
    public boolean ready;

    public Display display = null;
    public Displayable previous = null;

    public void dispatchPointer(int action, int offset, int delta) {
        StockUtils.dispatchPointerEvent(action, offset, delta, this);
    }

    public void goBack() {
        // Without a previous screen the call does nothing; display must already be set, since it
        // is dereferenced here.
        if (previous != null) {
            display.setCurrent(previous);
        }
    }

    public void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        paintItems(g);
    }

    public void setDisplay(Display d) {
        display = d;
    }

    public void setPrevious(Displayable d) {
        previous = d;
    }
}
