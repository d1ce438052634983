/*
 * Draws a drop-down list of strings below or above a parent field and moves its highlight on key
 * codes -1 and -2. The constructor stores position and size, then computeLayout picks the
 * direction from posY and the screen size and works out how many rows fit. After that the strings
 * are wrapped in FormItem objects, and the first visible row is placed around the initial
 * selection. The key handlers change selectedIndex and firstVisible, and paint reads both to draw
 * the visible rows and a scroll bar.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ScrollableList extends PaintedWidget {
    /**
     * Index into items. Item 0 is drawn nearest the parent field in both directions.
     */
    private  int selectedIndex = 0;
    /**
     * Index of the first row drawn. The movement code keeps it between 0 and itemCount -
     * visibleCount when the list is longer than visibleCount.
     */
    private int firstVisible = 0;
    /**
     * Number of rows that fit, set by computeLayout; it is 0 when less than one row fits.
     */
    private  int visibleCount = 0;
    private  int itemHeight = 0;
    private Vector items;
    private  int width = 0;
    private  int posX = 0;
    /**
     * ypos plus 2; this is the list's edge next to the parent field.
     */
    private  int posY;
    private  int anchorX;
    private  int anchorY;
    private  int scrollBarWidth = 0;
    /**
     * computeLayout leaves exactly one of these two true. With openUp, item 0 is drawn at the
     * bottom and the list grows upward.
     */
    private boolean openUp = false;
    private boolean openDown = false;
    private  int itemCount;
    /**
     * Taken from parentYpos; this is the lower limit that the downward layout fills toward.
     */
    private  int maxHeight;

    /**
     * A selectedIndex of -1 becomes 0. computeLayout can run before items exist because it needs
     * only posY, maxHeight and font heights.
     */
    public ScrollableList(int parentYpos, int parentAnchorX, int parentAnchorY,
            int parentWidth, int ypos, String[] optns, int xPos,
            int selectedIndex, int scrollListWidth) {
        anchorX = parentAnchorX;
        width = parentWidth;
        anchorY = parentAnchorY;
        scrollBarWidth = scrollListWidth;
        posY = ypos + 2;
        maxHeight = parentYpos;
        this.selectedIndex = selectedIndex;
        posX = xPos;
        if (this.selectedIndex == -1) {
            this.selectedIndex = 0;
        }

        computeLayout();

        items = new Vector();
        if (optns != null && optns.length > 0) {
            for (int i = 0; i < optns.length; i++) {
                FormItem choiceItem = new FormItem();
                choiceItem.setValue(optns[i]);
                items.addElement(choiceItem);
            }
        }

        itemCount = items.size();

        // For example, with 20 items, 8 visible and selection 10, firstVisible becomes 9 and rows
        // 9 to 16 show. With selection 15, firstVisible becomes 12 and rows 12 to 19 show. With
        // selection 3, firstVisible is 0.
        if (visibleCount < itemCount) {
            if (this.selectedIndex >= visibleCount &&
                this.selectedIndex < this.itemCount - visibleCount) {
                firstVisible = this.selectedIndex - 1;
            } else if (this.selectedIndex >= this.itemCount - visibleCount) {
                firstVisible = itemCount - visibleCount;
            } else if (this.selectedIndex < visibleCount) {
                firstVisible = 0;
            }
        }
    }

    /**
     * Any other key is ignored. onKey returns 2 for every key and asks for no repaint itself.
     */
    public int onKey(int key) {
        switch (key) {
            case -1:
                moveSelectionUp();
                break;
            case -2:
                moveSelectionDown();
                break;
        }

        return 2;
    }

    public void paint(Graphics g, AppStatus screen) {
        super.paint(g, screen);

        //draw items
        drawItems(g, screen);

        //draw scroll
        int scrollBarXPos = posX - 3 - scrollBarWidth + width;
        drawScrollBar(g, screen, scrollBarXPos);
    }

    private void moveSelectionUp() {
        // In an upward list, item 0 sits at the bottom, so the up key raises the index. In a
        // downward list it lowers it.
        if (openUp) {
            selectedIndex++;
            // With an empty list this clamp sets selectedIndex to -1.
            if (selectedIndex >= itemCount) {
                selectedIndex = itemCount - 1;
            }

            if (itemCount > visibleCount) {
                // With 8 visible rows, every step past index 6 scrolls the window by one row, and
                // the next check stops at itemCount - visibleCount.
                if (selectedIndex > visibleCount - 2) {
                    firstVisible++;
                }

                if (firstVisible + visibleCount >= itemCount) {
                    firstVisible = itemCount - visibleCount;
                }
            }
        } else if (openDown) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            if (itemCount > visibleCount) {
                // Scrolls back one row once the selection reaches the top of the window, and never
                // past 0.
                if (selectedIndex <= firstVisible) {
                    firstVisible--;
                }

                if (firstVisible < 0) {
                    firstVisible = 0;
                }
            }
        }
    }

    private void moveSelectionDown() {
        // Mirrors moveSelectionUp with the two directions swapped, so the down key moves the
        // highlight down on screen either way.
        if (openDown) {
            selectedIndex++;
            if (selectedIndex >= itemCount) {
                selectedIndex = itemCount - 1;
            }

            if (itemCount > visibleCount) {
                if (selectedIndex > visibleCount - 2) {
                    firstVisible++;
                }

                if (firstVisible + visibleCount >= itemCount) {
                    firstVisible = itemCount - visibleCount;
                }
            }
        } else if (openUp) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            if (itemCount > visibleCount) {
                if (selectedIndex <= firstVisible) {
                    firstVisible--;
                }

                if (firstVisible < 0) {
                    firstVisible = 0;
                }
            }
        }
    }

    private void computeLayout() {
        itemHeight = AppConfig.fontRegular.getHeight();

        // On a 240x320 screen the threshold is 320 - 120 = 200, so a posY of 210 opens upward.
        if (posY > (AppStatus.screenHeight - (AppStatus.screenWidth / 2))) {
            openDown = false;
            openUp = true;
        } else {
            openUp = false;
            openDown = true;
        }

        if (openDown) {
            // For example, maxHeight 300, hint height 14, posY 100 and itemHeight 20 give (300 -
            // 134) / 20 = 8 rows.
            visibleCount = ((this.maxHeight -
                (AppConfig.fontHint.getHeight() + 
                (posY + itemHeight))) / itemHeight);
        } else if (openUp) {
            // For example, posY 250, small font 12 and itemHeight 20 give (250 - 18) / 20 = 11
            // rows.
            visibleCount = ((posY - AppConfig.fontSmall.getHeight() - 6) / itemHeight);
        }
    }

    private void drawItems(Graphics g, AppStatus screen) {
        if (openDown) {
            int startY = 0;
            int i;

            //if count is not more than the displayable count
            if (itemCount <= visibleCount) {
                // The box starts one row below posY, leaving that row free for the parent field.
                startY = posY + itemHeight;

                g.setColor(AppConfig.colorWhite);
                g.fillRect(posX - 3, startY, width, itemHeight * itemCount);
                g.setColor(AppConfig.colorSoft);
                g.drawRect(posX - 3, startY, width, itemHeight * itemCount);

                for (i = 0; i < itemCount; i++) {
                    //if selected item
                    if (selectedIndex == i) {
                        g.setColor(AppConfig.colorMauve);
                        g.fillRect(posX - 2, startY, width, itemHeight);

                    }
                    FormItem item = (FormItem) items.elementAt(i);
                    g.setColor(AppConfig.colorGray);
                    g.drawString(item.getText(), posX, startY, Graphics.LEFT | Graphics.TOP);

                    startY = startY + itemHeight;
                    // Records the row's x and the y of its bottom edge on the item, after startY
                    // has advanced.
                    item.spacing = posX - 2;
                    item.tag = startY;
                }
            } else if (itemCount > visibleCount) {
                startY = posY + itemHeight;

                g.setColor(AppConfig.colorWhite);
                g.fillRect(posX - 3, startY, width, itemHeight * visibleCount);
                g.setColor(AppConfig.colorSoft);
                g.drawRect(posX - 3, startY, width, itemHeight * visibleCount);

                // Reads items firstVisible to firstVisible + visibleCount - 1, so the clamps on
                // firstVisible must keep this window inside the item list.
                for (i = firstVisible; i < (visibleCount + firstVisible); i++) {
                    //if selected item
                    if (selectedIndex == i) {
                        g.setColor(AppConfig.colorMauve);
                        g.fillRect(posX - 2, startY, width, itemHeight);

                    }
                    FormItem item = (FormItem) items.elementAt(i);
                    g.setColor(AppConfig.colorGray);
                    g.drawString(item.getText(), posX, startY, Graphics.LEFT | Graphics.TOP);

                    startY = startY + itemHeight;
                    item.spacing = posX - 2;
                    item.tag = startY;

                }
            }
        } else if (openUp) {
            int startY = 0;
            int i;

            if (itemCount <= visibleCount) {

                // Upward rows are anchored at their bottom edge, starting at posY and moving up.
                // The highlight therefore sits one itemHeight above startY.
                startY = posY;

                g.setColor(AppConfig.colorWhite);
                g.fillRect(posX - 3, startY - itemHeight * itemCount, width, itemHeight * itemCount);
                g.setColor(AppConfig.colorSoft);
                g.drawRect(posX - 3, startY - itemHeight * itemCount, width, itemHeight * itemCount);

                for (i = 0; i < itemCount; i++) {
                    //if selected item
                    if (selectedIndex == i) {
                        g.setColor(AppConfig.colorMauve);
                        g.fillRect(posX - 2, startY - itemHeight, width, itemHeight);
                    }

                    FormItem item = (FormItem) items.elementAt(i);

                    g.setColor(AppConfig.colorGray);
                    g.drawString(item.getText(), posX, startY, Graphics.LEFT | Graphics.BOTTOM);

                    startY = startY - itemHeight;
                    item.spacing = posX - 2;
                    // Here tag holds the row's top edge, because startY has already moved up.
                    item.tag = startY;

                }

            } else if (itemCount > visibleCount) {
                startY = posY;

                g.setColor(AppConfig.colorWhite);
                g.fillRect(posX - 3, startY - itemHeight * visibleCount, width, itemHeight * visibleCount);
                g.setColor(AppConfig.colorSoft);
                g.drawRect(posX - 3, startY - itemHeight * visibleCount, width, itemHeight * visibleCount);

                for (i = firstVisible; i < (visibleCount + firstVisible); i++) {

                    //if selected item
                    if (selectedIndex == i) {
                        g.setColor(AppConfig.colorMauve);
                        g.fillRect(posX - 2, startY - itemHeight, width, itemHeight);

                    }

                    FormItem item = (FormItem) items.elementAt(i);
                    g.setColor(AppConfig.colorGray);
                    g.drawString(item.getText(), posX, startY, Graphics.LEFT | Graphics.BOTTOM);

                    startY = startY - itemHeight;
                    item.spacing = posX - 2;
                    item.tag = startY;

                }
            }
        }
    }

    private void drawScrollBar(Graphics g, AppStatus screen, int xPos) {
        //if no of items > visibleCount
        //draw scroll bar
        if (itemCount > visibleCount) {
            if (openDown) {
                // The track spans the full list height, with 10-pixel end caps cut off by lines,
                // so height is the inner run.
                int height = (itemHeight * visibleCount) - 20;

                g.setColor(AppConfig.colorLightGray);
                g.fillRect(xPos, posY + itemHeight, scrollBarWidth, height + 20);
                g.setColor(AppConfig.colorPale);
                g.drawRect(xPos, posY + itemHeight, scrollBarWidth, height + 20);
                g.drawLine(xPos, posY + itemHeight + 10, xPos + scrollBarWidth, posY + itemHeight + 10);
                g.drawLine(xPos, (posY + height) + itemHeight + 10, xPos + scrollBarWidth, (posY + height) + itemHeight + 10);

                // For example, itemHeight 20, 8 visible and 20 items give height 140, a thumb of
                // 56 and a step of 84 / 20 = 4. Selection 9 sits 40 pixels down the inner run.
                int scrollAreaHeight = (visibleCount * height) / itemCount;
                int scrollAreaYpos = (height - scrollAreaHeight) / itemCount;

                int addition = scrollAreaYpos * (getSelectedIndex() + 1);
                scrollAreaYpos = posY + itemHeight + 10 + addition;
                // Integer steps undershoot the far end (index 18 gives 76 rather than 84), so the
                // first and last indexes are pinned to the two ends.
                if (getSelectedIndex() == 0) {
                    scrollAreaYpos = posY + itemHeight + 10;
                }

                if (getSelectedIndex() == (itemCount - 1)) {
                    scrollAreaYpos = (posY + itemHeight + 10) + (height - scrollAreaHeight);
                }

                g.setColor(AppConfig.colorSoft);
                g.fillRect(xPos, scrollAreaYpos, scrollBarWidth, scrollAreaHeight);

            } else if (openUp) {
                int height = (itemHeight * visibleCount) - 20;

                g.setColor(AppConfig.colorLightGray);
                g.fillRect(xPos, (posY - 20) - height, scrollBarWidth, height + 20);

                g.setColor(AppConfig.colorSteel);
                g.drawRect(xPos, (posY - 20) - height, scrollBarWidth, height + 20);
                g.drawLine(xPos, (posY - 10) - height, xPos + scrollBarWidth, (posY - 10) - height);
                g.drawLine(xPos, (posY - 10), xPos + scrollBarWidth, (posY - 10));

                int scrollAreaHeight = (visibleCount * height) / itemCount;
                int scrollAreaYpos = (height - scrollAreaHeight) / itemCount;

                int addition = scrollAreaYpos * (getSelectedIndex() + 1);
                // The thumb rises from the bottom cap as the index grows, matching the upward row
                // order.
                scrollAreaYpos = (posY - 10) - scrollAreaHeight - addition;
                if (getSelectedIndex() == 0) {
                    scrollAreaYpos = (posY - 10) - scrollAreaHeight;
                }

                if (getSelectedIndex() == (itemCount - 1)) {
                    scrollAreaYpos = (posY - 10) - (height);
                }

                g.setColor(AppConfig.colorSoft);
                g.fillRect(xPos, scrollAreaYpos, scrollBarWidth, scrollAreaHeight);

            }
        }
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Same movement as onKey, but it repaints at once through AppStatus.instance and returns 1.
     */
    public int onKeyRepeat(int key) {
        switch (key) {
            case -1:
                moveSelectionUp();
                break;
            case -2:
                moveSelectionDown();
                break;
        }

        AppStatus.instance.repaint();
        return 1;
    }

    /**
     * The list never reports a scroll offset; this always returns 0.
     */
    public int getScrollOffset() {
        return 0;
    }
}
