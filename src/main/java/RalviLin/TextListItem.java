/*
 * A scrollable form item that draws rows of text supplied by a listener, one row per index, and
 * tracks a selected row and a scroll offset. setItemCount sets the row count, and row strings are
 * fetched from ListItemListener.getString on every paint, so rows show blank text until a listener
 * is set. Key traversal, taps and drags change selectedIndex and topIndex, and adjustScroll keeps
 * the selection inside the visible window. Sizes come from a full-screen canvas measurement taken
 * at construction and again in updateVisibleRows.
 */
package RalviLin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextListItem extends CustomItem
{
    private ListItemListener lsnr;
    /**
     * topIndex is the first drawn row, visibleRows is the window height in rows, and
     * contentWidth/contentHeight hold the measured full-screen canvas size.
     */
    private int itemCount, selectedIndex, topIndex, visibleRows, contentWidth, contentHeight, selectionColor, textColor, paddingX, paddingY;
    private boolean focused;
	/**
	 * A value of -1 in minHeight or prefHeight means the height is derived from the row height;
	 * pressY keeps the press position so pointerReleased can measure the drag.
	 */
	private int minHeight = -1, prefHeight = -1, pressY;
	/**
	 * Together with lastPressedIndex this detects a second tap on the same row.
	 */
	private long lastPressTime = 0;
    private int lastPressedIndex=0;

    TextListItem(String label)
    {
        super(null);
        // -1 means nothing is selected until traverse picks a row on first focus.
        selectedIndex = -1;
        visibleRows = 1;
        setLayout(LAYOUT_2 | LAYOUT_NEWLINE_BEFORE | LAYOUT_NEWLINE_AFTER | LAYOUT_TOP | LAYOUT_LEFT);
        selectionColor = 0xffffff;
        paddingY = 0;
        paddingX = 0;
        textColor = 0xFFFFFF;
        initCanvasSize();
    }

    private void initCanvasSize()
    {
        // a full screen canvas is only used to measure the available screen size
        Canvas cv = new BlankCanvas(this);
        cv.setFullScreenMode(true);
        contentWidth = cv.getWidth();
        contentHeight = cv.getHeight();
    }

    private int rowHeight()
    {
        // The extra 2 pixels leave one pixel above and below the text, which paint draws at y + 1.
        return Font.getDefaultFont().getHeight() + 2;
    }

    public final int getMinContentHeight()
    {
		// The -1 default is below any row height, so the minimum falls back to one row.
		int minHeight = this.minHeight;
        int rowHeight = rowHeight();
        
        if (minHeight < rowHeight)
			minHeight = rowHeight;

        return minHeight;
    }

    public final int getMinContentWidth()
    {
        // Leaves a margin one 'W' wide less than the screen width.
        return contentWidth - Font.getDefaultFont().charWidth('W');
    }

    public final int getPrefContentHeight(int width)
    {
        int h = prefHeight;

        if(h < 0)
            h = rowHeight() * visibleRows;

        return h;
    }

    public final int getPrefContentWidth(int w)
    {
        return contentWidth - Font.getDefaultFont().charWidth('W');
    }

    final int getSelectedIndex()
    {
        return selectedIndex;
    }

    final int getItemCount()
    {
        return itemCount;
    }

    private void adjustScroll()
    {
        // Example: topIndex 0, visibleRows 5, selectedIndex 7 gives 7 - 0 + 1 = 8 > 5, so topIndex
        // becomes 3 and rows 3 to 7 show.
        if(selectedIndex >= 0)
            if(selectedIndex < topIndex)
                topIndex = selectedIndex;
            else
                if((selectedIndex - topIndex) + 1 > visibleRows)
                    topIndex = selectedIndex - visibleRows + 1;
    }

    protected final void paint(Graphics g, int w, int h)
    {
        try
        {
            int y = 0;
            int rh = rowHeight();
            // Integer division draws only whole rows; any leftover strip is blanked below.
            int visibleCount = h / rh;
            int startIdx = topIndex;
            int endIdx = topIndex + visibleCount;
            g.setFont(Font.getDefaultFont());

            for(int i = startIdx; i < itemCount && i < endIdx; i++)
            {
                String text = null;

                if(lsnr != null)
                    text = lsnr.getString(this, i);
                if(text == null)
                    text = "";
                // The highlight depends on focus, so after traverseOut the row paints unselected
                // on the next paint.
                boolean rowSelected = i == selectedIndex && focused;
                g.setColor(rowSelected ? selectionColor : 0);
                g.fillRect(0, y, w, rh);
                g.setColor(rowSelected ? 0 : textColor);
                g.drawString(text, 0, y + 1, Graphics.TOP | Graphics.LEFT);
                y += rh;
            }

            // Fills the area below the last row with black so no stale rows remain.
            if(y < h)
            {
                g.setColor(0);
                g.fillRect(0, y, w, h - y);
            }
        }
        catch(Throwable t)
        {
        }
    }

    final void setListener(ListItemListener l)
    {
        lsnr = l;
    }

    final void setItemCount(int count)
    {
        try
        {
            itemCount = count;
            topIndex = 0;
            // Selection resets to row 0 even when count is 0.
            selectedIndex = 0;
            invalidate();
        }
        catch(Throwable t)
        {
        }
    }

    final void setVisibleRows(int rows)
    {
        try
        {
            visibleRows = rows <= 0 ? 1 : rows;
            topIndex = 0;
            selectedIndex = 0;
            invalidate();
        }
        catch(Throwable t)
        {
        }
    }

    protected final void updateVisibleRows()
    {
        initCanvasSize();
        // Example: a 320-pixel screen with 16-pixel rows gives 20 - 4 = 16 rows, cut to itemCount
        // when fewer; setVisibleRows then resets the selection.
        int v = contentHeight / rowHeight() - 4;

        if(itemCount < v)
            v = itemCount;
        setVisibleRows(v);
    }

    public final boolean traverse(int dir, int vw, int vh, int visRect_inout[])
    {
        try
        {
            // The first call only takes focus and returns true; the direction picks the last or
            // first row only when nothing is selected yet.
            if(!focused)
            {
                focused = true;
                if(selectedIndex < 0 && itemCount > 0)
                {
                    if(dir == Canvas.LEFT || dir == Canvas.UP)
                        selectedIndex = itemCount - 1;
                    else
                        if(dir == Canvas.RIGHT || dir == Canvas.DOWN)
                            selectedIndex = 0;
                    adjustScroll();
                    repaint();
                    notifyStateChanged();
                }
                return true;
            }
            boolean uiSupportsUpDown = (getInteractionModes() & TRAVERSE_VERTICAL) != 0;
            boolean movedSel = false;
            // left/right move the selection only when vertical traversal is not supported
            if(dir == Canvas.DOWN || dir == Canvas.RIGHT && !uiSupportsUpDown)
            {
                // Returning false at an end lets the form move focus out of this item.
                if(selectedIndex >= itemCount - 1)
                    return false;
                selectedIndex++;
                movedSel = true;
            }
            else
                if(dir == Canvas.UP || dir == Canvas.LEFT && !uiSupportsUpDown)
                {
                    if(selectedIndex <= 0)
                        return false;
                    selectedIndex--;
                    movedSel = true;
                }
            else
				if(dir != NONE)
					return false;

            adjustScroll();
            repaint();
            if(movedSel)
                notifyStateChanged();
        }
        catch(Throwable t)
        {
            return true;
        }
        
        return true;
    }

    public final void traverseOut()
    {
        focused = false;
    }

    protected final void pointerPressed(int px, int py)
    {
        try
        {
            focused = true;
            // Example: topIndex 3, a tap at py 40 with 16-pixel rows selects 3 + 40 / 16 = 5.
            selectedIndex = topIndex + py / rowHeight();
            pressY = py;
            repaint();
            notifyStateChanged();

            long currentTime = System.currentTimeMillis();
            // a second tap on the same row within 700 ms counts as a press
            if(lastPressedIndex == selectedIndex)
            {
                if(currentTime - lastPressTime < 700)
                {
                    lastPressTime = currentTime;
                    lastPressedIndex = selectedIndex;

                    if(lsnr != null)
                        lsnr.CustomPressed(this);
                }
            }
            // These update after every tap, so a third quick tap on the row fires again.
            lastPressTime = currentTime;
            lastPressedIndex = selectedIndex;
        }
        catch(Throwable t)
        {
        }
    }

    protected final void pointerReleased(int px, int py)
    {
        try
        {
            int rh = rowHeight();
            int scrollRows = 0;
            // Integer division ignores drags shorter than a row; dragging up scrolls forward, e.g.
            // pressY 100 to py 60 with 16-pixel rows moves 2 rows.
            if((scrollRows = (pressY - py) / rh) == 0)
                return;
            topIndex += scrollRows;
            if(topIndex < 0)
                topIndex = 0;
            // Stops scrolling past the point where the last row sits at the bottom of the window.
            if(topIndex > itemCount - visibleRows)
                topIndex = itemCount - visibleRows;
            repaint();
            notifyStateChanged();
        }
        catch(Throwable t)
        {
        }
    }
}
