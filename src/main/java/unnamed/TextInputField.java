/*
 * Draws a bordered one-line text box and edits its text from key indexes delivered by a
 * DigitInputItem keypad. onPressed makes the field the keypad's change listener and takes focus.
 * handleKey then appends a charset character or deletes the last one, and repaints. Only the tail
 * that fits visibleChars is drawn, shown as asterisks when the mask character is anything other
 * than a space.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A single-line input box that appends characters from the keypad's charset. Its width is sized for
 * visibleChars characters of the "A" width.
 */
public class TextInputField extends FormItem implements TouchListener {
   private int lineHeight;
   private int charWidth;
   private int fieldHeight;
   private int fieldWidth;
   private int visibleChars;
   public Font font;
   private DigitInputItem keypad;
   public int maxLength;
   private char maskChar;
   private String text;

   /**
    * The width is first computed for the default of 8 characters and then recomputed from the
    * visibleChars argument. For example, if "A" is 8 pixels wide, charWidth is 9 and 6 visible
    * characters give a 54-pixel field.
    */
   public TextInputField(DigitInputItem keypad, int visibleChars) {
      this.text = "";
      this.visibleChars = 8;
      // A maxLength of -1 means no limit on length; handleKey checks this value.
      this.maxLength = -1;
      this.font = Resources.fontNormal16;
      this.charWidth = 1 + this.font.stringWidth("A");
      this.lineHeight = 4 + this.font.getHeight();
      this.fieldWidth = this.visibleChars * this.charWidth;
      this.fieldHeight = this.lineHeight;
      // A space means the text is drawn unmasked; any other value makes paint draw asterisks.
      this.maskChar = ' ';
      this.fieldWidth = visibleChars * this.charWidth;
      this.keypad = keypad;
      this.visibleChars = visibleChars;
      this.focusable = true;
   }

   public TextInputField() {
      this.text = "";
      this.visibleChars = 8;
      this.maxLength = -1;
      this.font = Resources.fontNormal16;
      this.charWidth = 1 + this.font.stringWidth("A");
      this.lineHeight = 4 + this.font.getHeight();
      this.fieldWidth = this.visibleChars * this.charWidth;
      this.fieldHeight = this.lineHeight;
      this.maskChar = ' ';
      this.focusable = true;
   }

   // Only the last visibleChars characters fit in the field
   public String visibleText() {
      // Example: with visibleChars 8, the text "123456789" shows as "23456789".
      String visible = this.text;
      if (this.text.length() > this.visibleChars) {
         visible = this.text.substring(this.text.length() - this.visibleChars);
      }

      return visible;
   }

   public int getContentHeight() {
      return this.fieldHeight;
   }

   public int getContentWidth() {
      return this.fieldWidth;
   }

   public String getText() {
      return this.text;
   }

   public void paint(Graphics graphics) {
      // The inner rectangle is always drawn. A focused field gets a second one shifted up and left
      // by a pixel, which thickens the border.
      graphics.drawRect(1, 1, this.fieldWidth - 2, this.fieldHeight - 2);
      if (this.isCurrent()) {
         graphics.drawRect(0, 0, this.fieldWidth - 2, this.fieldHeight - 2);
      }

      graphics.setFont(this.font);
      // Masked text draws '*' for each visible character, not the mask character itself.
      if (this.maskChar != ' ') {
         char[] masked = new char[this.visibleText().length()];

         for (int i = 0; i < this.visibleText().length(); ++i) {
            masked[i] = '*';
         }

         // 4 | 16 is Graphics.LEFT | Graphics.TOP, which anchors the text's top-left corner at (2,
         // 2).
         graphics.drawString(new String(masked), 2, 2, 4 | 16);
      } else {
         graphics.drawString(this.visibleText(), 2, 2, 4 | 16);
      }

   }

   /**
    * Registers this field as the keypad's change target before taking focus, so the keys it
    * produces reach this field.
    */
   public void onPressed(int x, int y) {
      if (this.keypad != null) {
         this.keypad.setChangeListener(this);
      }

      if (!this.isCurrent()) {
         this.requestFocus();
      }

      if (this.keypad != null) {
         // pressed is set here and cleared again in onReleased.
         this.keypad.pressed = true;
      }
   }

   public void onReleased(int x, int y) {
      if (this.keypad != null) {
         this.keypad.pressed = false;
      }
   }

   // A valid index appends that charset character; -1 deletes the last one
   public void handleKey(int keyIndex) {
      if (keyIndex >= 0 && keyIndex < this.keypad.charset.length()) {
         // Once the text reaches maxLength, further keys are dropped without a repaint.
         if (this.maxLength == -1 || this.text.length() < this.maxLength) {
            this.text = this.text + this.keypad.charset.charAt(keyIndex);
            this.repaint2();
         }
      } else if (keyIndex == -1 && this.text.length() > 0) {
         this.text = this.text.substring(0, this.text.length() - 1);
         this.repaint2();
      }

   }

   public void setMaskChar(char maskChar) {
      this.maskChar = maskChar;
   }

   public void setMaxLength(int maxLength) {
      this.maxLength = maxLength;
   }

   public void setText(String text) {
      // The new text replaces the old one as given, without any maxLength check.
      this.text = text;
      this.repaint2();
   }
}
