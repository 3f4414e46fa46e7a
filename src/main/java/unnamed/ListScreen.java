/*
 * Turns the TextBlock rows from getItems into a focusable list on a CommandScreen and reports a
 * chosen row to onItemSelected by its index.
 */
package unnamed;

public abstract class ListScreen extends CommandScreen
{
  public ListScreen()
  {
    setScrollOffset(10);
  }

  public abstract TextBlock[] getItems();

  public void keyPressed(int paramInt) {
    // Codes -3 and -4 are folded into -1 and -2, so they move the focus like those keys.
    if (paramInt == -3)
      paramInt = -1;
    if (paramInt == -4) {
      paramInt = -2;
    }
    TextBlock[] arrayOfTextBlock = getItems();

    if (paramInt == -5) {
      // The focused item must be a TextBlock; its rowIndex was set when the block was created.
      onItemSelected(((TextBlock)getFocusedItem()).rowIndex);
      return;
    }
    if (paramInt == -2) {
      focusNext();
    } else if (paramInt == -1) {
      focusPrevious();
    }
    // A row whose matchesKey accepts the code is focused and selected by its array position.
    for (int i = 0; i < arrayOfTextBlock.length; i++) {
      if (arrayOfTextBlock[i].matchesKey(paramInt)) {
        arrayOfTextBlock[i].requestFocus();
        onItemSelected(i);
        return;
      }
    }
    // Up and down have moved the focus above; ItemListCanvas.keyPressed would move it again.
    if ((paramInt != -1) && (paramInt != -2))
      super.keyPressed(paramInt);
  }

  public abstract void onItemSelected(int paramInt);

  public void onOk()
  {
    TextBlock[] arrayOfTextBlock = getItems();
    for (int i = 0; i < arrayOfTextBlock.length; i++)
      if (arrayOfTextBlock[i].isCurrent()) {
        onItemSelected(i);
        break;
      }
  }

  public void addRows()
  {
    // Each row gets the same layout, anchor and alignment before it is added; with no rows nothing
    // takes the focus.
    TextBlock[] arrayOfTextBlock = getItems();
    for (int i = 0; i < arrayOfTextBlock.length; i++) {
      arrayOfTextBlock[i].setLayout(0, 2);
      arrayOfTextBlock[i].setAnchor(2, 2);
      arrayOfTextBlock[i].setAlignment(11, 0);
      addItem(arrayOfTextBlock[i]);
    }
    if (arrayOfTextBlock.length > 0)
      arrayOfTextBlock[0].requestFocus();
  }
}
