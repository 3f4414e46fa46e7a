/*
 * Keeps a set of check boxes either as independent toggles (mode 1) or as one exclusive choice. It
 * reports each effective change to an optional listener, and setSelected does the switching with
 * findSelected and applyChecked.
 */
package unnamed;

public class ChoiceGroup {
    public ResultListener listener = null;
    public int mode = 0;
	
    private int count = 0;
    private CheckBox[] items = null;
	
    public void notifyChanged(int index) {
        if (this.listener != null) 
			this.listener.onResult(this, index); 
	}

    public int indexOf(CheckBox item) {
        for (int i = this.count - 1; i >= 0; i--)
            if (this.items[i] == item)
                return i;

        return -1;
    }

    /**
     * Multiple mode has no single choice, so it gives -1; otherwise the scan runs from the end and
     * returns the highest checked index.
     */
    public int findSelected() {
        if (this.mode == 1) return -1;

        for (int i = this.count - 1; i >= 0; i--)
            if (this.items[i].checked)
                return i;

        return -1;
    }

    public synchronized void setSelected(int index, boolean opt) {
        if (index < 0 || index >= this.count) {
            throw new IndexOutOfBoundsException();
        }

        if (this.mode == 1) { //multiple
            if (this.items[index].applyChecked(opt))
                notifyChanged(1);

        } else if (opt) {

            // In single mode a request to uncheck is ignored, and re-checking the index already
            // chosen fires nothing.
            int selected = findSelected();

            if (selected != index) {

                if (selected != -1)
                    this.items[selected].applyChecked(false);

                this.items[index].applyChecked(true);
                notifyChanged(1);
            }
        }

    }

}
