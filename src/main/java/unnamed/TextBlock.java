/*
 * Shows a block of text as a focusable form item, wrapped to its width. layout gets line start
 * offsets and widths from StockUtils.wrapText and keeps them until the width changes; paint and
 * getContentHeight call it first, then size and draw from those arrays. Colors switch to the
 * selected set while the item is current, and an optional first line gets its own header band.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextBlock extends FormItem
{
	public int align;
	public int bgColor;
	public Font font;
	public int rowIndex;
	public String text = null;
	/**
	 * Width of the last wrap; layout skips rewrapping while it matches.
	 */
	public int cachedWidth;
	public int padding;
	/**
	 * Start offset of each line plus one end entry, so n lines use n+1 entries.
	 */
	public int[] lineStarts;
	public int[] lineWidths;
	/**
	 * Above 0, used for wrapping and reported width; -1 means the item's own width.
	 */
	public int fixedWidth;
	public int paddingRight;
	public int selectedBg;
	public int selectedFg;
	public int selectedHoverBg;
	public int highlightFg;
	public int shortcutKey = -1;
	public int textColor;
	public boolean laidOut;
	public int hoverColor;
	public int hoverTextColor;
	/**
	 * Above 0, the first line is drawn on a header band; the value also goes to wrapText.
	 */
	public int highlightFirstLine;

	public TextBlock(String aText)
	{
		 this.font = Resources.fontNormal16;		 this.align = 1;		 this.padding = 2;		 this.paddingRight = 2;		 this.bgColor = 16777215;		 this.textColor = 0;		 this.selectedBg = 0;		 this.selectedFg = 65280;		 this.fixedWidth = -1;		 this.highlightFirstLine = 0;		 this.hoverTextColor = 16777215;		 this.hoverColor = 0;		 this.highlightFg = 65280;		 this.selectedHoverBg = 4473924;		 this.laidOut = false;		 this.cachedWidth = 0;		 this.lineStarts = null;		 this.lineWidths = null;		 this.rowIndex = -1;		   this.text = aText;		   this.focusable = true;	}

	public TextBlock(String aText, int rowIndex)
	{
		 this.font = Resources.fontNormal16;		 this.align = 1;		 this.padding = 2;		 this.paddingRight = 2;		 this.bgColor = 16777215;		 this.textColor = 0;		 this.selectedBg = 0;		 this.selectedFg = 65280;		 this.fixedWidth = -1;		 this.highlightFirstLine = 0;		 this.hoverTextColor = 16777215;		 this.hoverColor = 0;		 this.highlightFg = 65280;		 this.selectedHoverBg = 4473924;		 this.laidOut = false;		 this.cachedWidth = 0;		 this.lineStarts = null;		 this.lineWidths = null;		 this.rowIndex = -1;		 this.text = aText;		   this.rowIndex = rowIndex;		   this.focusable = true;	}

	public int maxLineWidth()
	{
		if (this.lineWidths == null) {			 return 0;		}		 int maxWidth = 0;		 for (int i = 0; i < this.lineWidths.length; i++) {			 if (this.lineWidths[i] > maxWidth) {				 maxWidth = this.lineWidths[i];			}		}		 return maxWidth;	}

	/**
	 * Three lines of a font 16 pixels high give 3 * 16 + 6 = 54.
	 */
	public int getContentHeight()
	{
		layout();
		return this.font.getHeight() * (this.lineStarts.length - 1) + 6;	}

	/**
	 * Otherwise the unwrapped single-line width plus both paddings.
	 */
	public int getContentWidth()
	{
		if (this.fixedWidth > 0) {			 return this.fixedWidth;		}		   return this.font.stringWidth(this.text) + this.padding + this.paddingRight;	}

	public boolean matchesKey(int keyCode)
	{
		return (this.shortcutKey != -1) && (this.shortcutKey == keyCode);	}

	public void paint(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();
		int lineHeight = this.font.getHeight();
						   layout();
						
						   g.setColor(isCurrent() ? this.selectedBg : this.bgColor);
						   g.fillRect(0, 0, w - 1, h - 1);
						
						   // Centers the lines vertically: a 60-pixel item with two 16-pixel lines
						   // starts at (60 - 32) / 2 - 1 = 13.
						   int yOffset = (h - lineHeight * (this.lineStarts.length - 1)) / 2 - 1;
						   g.setFont(this.font);
						   g.setColor(isCurrent() ? this.selectedFg : this.textColor);
						
						   for (int i = 0; i < this.lineStarts.length - 1; i++) {
						     int start = this.lineStarts[i];
						     int end = this.lineStarts[(i + 1)];
						     // A line after a break starts on its newline, which is skipped so it
						     // is not drawn.
						     if (this.text.charAt(start) == '\n') {
						       start++;
						     }
						
						     int xOffset = this.padding;
						     // align 1 centers, 2 right-aligns, anything else keeps the left
						     // padding; width 100, paddings 2 and a 40-pixel line give x 30
						     // centered or 58 right-aligned.
						     switch (this.align) {
						     case 1: 
						       xOffset = (w + this.padding - this.paddingRight - this.lineWidths[i]) / 2;
						       break;
						     case 2: 
						       // The anchor is fixed to LEFT|TOP, so the line's width is taken off
						       // to make it end at the right padding edge.
						       xOffset = w - this.paddingRight - this.lineWidths[i];
						     }
						
						
						     // first line drawn as a highlighted header
						     if ((this.highlightFirstLine > 0) && (i == 0)) {
						       g.setColor(isCurrent() ? this.selectedHoverBg : this.hoverColor);
						       g.fillRect(0, 0, w - 1, yOffset + lineHeight - 1);
						       g.setColor(isCurrent() ? this.highlightFg : this.hoverTextColor);
						     }
						
						     g.drawSubstring(this.text, start, end - start, xOffset, yOffset, 0x14);
						
						     if ((this.highlightFirstLine > 0) && (i == 0)) {
						       g.setColor(isCurrent() ? this.selectedFg : this.textColor);
						     }
						     yOffset += lineHeight;
						   }	}

	public void layout()
	{
		// Returns early while the width equals cachedWidth.
		int width = this.fixedWidth > 0 ? this.fixedWidth : getWidth();
		if (this.laidOut = width == this.cachedWidth) {			 return;		}
		Object[] results = StockUtils.wrapText(this.text, this.highlightFirstLine, this.font, width);
		this.lineStarts = ((int[])results[0]);
		this.lineWidths = ((int[])results[1]);
		this.laidOut = true;
		this.cachedWidth = width;
	}

	/**
	 * Takes focus only while focusable, which setEnabled sets.
	 */
	public void onPressed(int x, int y)
	{
		if (this.focusable) {			 requestFocus();		}	}

	public void setEnabled(boolean enabled)
	{
		this.focusable = enabled;	}

	public void setAlign(int align)
	{
		this.align = align;	}

	public void setFixedWidth(int width)
	{
		this.fixedWidth = width;	}
}
