package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable form screen. The items are drawn downward from topY, which
 * scrolls between AppStatus.topLimit and AppStatus.menuBottom.
 * Two Vectors drive everything: items holds the form items,
 * commands holds the softkey labels.
 */

public class ItemListScreen extends PaintedWidget {
    // Item storage
    public Vector items;
    // Drill-into-command submenu mode 
    private boolean submenuActive;
    /**
     * Set by addCommand with id -101 and copied to AppStatus.leftText on each paint while the
     * submenu is closed. The empty string means the current label is left alone.
     */
    private String backLabel;

    //layout
    private int marginX;
    private int topY;
    /**
     * Y of the focused input box, recorded during drawItems. The picker opened by the -5 key is
     * placed here, so it uses the position from the previous paint.
     */
    private int focusY;

    // Inline option picker shown when editing is true
    private ScrollableList editor;
    public boolean editing;

    /**
     * Softkey labels as Strings. The count decides what -7 does: one entry fires event 101
     * directly, more than one opens the submenu.
     */
    public Vector commands;

    // Selection state
    private int focusIndex;
    /**
     * -1 means no item is selected. lastSelectedIndex is the navigation cursor and may rest on an
     * item that cannot be selected.
     */
    public int selectedIndex;
    public int lastSelectedIndex;
    /**
     * Set in the constructor so the first paint picks the first selectable item before anything is
     * drawn.
     */
    private boolean needsSelectionScan;

    /**
     * Static, so every instance shares it. The screen painted last sets it, and moveUp, moveDown
     * and paint read it.
     */
    public static int contentHeight = 0;

    // Layout
    private int lineHeight;
    public static int pageOffset = 0;

    // Scratch holder for the wrapped lines of the current item
    private String[] itemLines;

    // Scrolling bookkeeping
    public int scrollLimit;    
    public int scrollPos;      // scroll step, kept between 0 and scrollLimit
    public int spacing;
    private static int scrollMax = 0;      // derived from the share of content that overflows the view

    private int focusColor;
    private int maskCharWidth;

    private String header;

    /**
     * When true, moving past either end stops at that end. When false, it jumps to the opposite
     * end. A visible scroll bar forces the stopping behaviour either way.
     */
    private boolean wrapAround;

    public ItemListScreen() {
        // The default screen stops at the ends instead of jumping to the other end.
        this(true);
    }

    public ItemListScreen(boolean wrapAround) {
        items            = new Vector();
        backLabel        = "";
        commands         = new Vector();
        focusIndex       = -1;
        selectedIndex    = -1;
        lastSelectedIndex = 0;
        needsSelectionScan = true;
        // Two pixels of leading per row. For example, a 14 px font gives 16 px rows.
        lineHeight       = AppConfig.fontRegular.getHeight() + 2;
        itemLines        = null;
        scrollLimit      = 0;
        scrollPos        = 0;
        spacing          = 0;
        focusColor       = AppConfig.colorPurple;
        // Step between masked characters, and the unit for the 20-character masked box.
        maskCharWidth    = AppConfig.fontRegular.stringWidth("*");
        focusY           = 0;
        editing          = false;
        this.wrapAround = wrapAround;
        // Pulls margin and top from AppStatus. Calling onActivate again resets topY to topLimit,
        // which scrolls the list back to the top.
        onActivate();
    }

    public void onActivate() {
        marginX = AppStatus.padding;
        topY    = AppStatus.topLimit;
        lineHeight = AppConfig.fontRegular.getHeight() + 2;
    }


    public void addItem(Object item) {
        // Any Object is accepted, but getItem casts to FormItem. Key handling and navigation
        // therefore need every element to be a FormItem.
        items.addElement(item);
    }

    // Locate the first selectable item and make it selected. Called from paint
    // while needsSelectionScan is set.
    private void selectFirstItem() {
        int grabbed = 0;
        // count runs down while the index items.size() - count runs up. With 3 items, count goes
        // 3, 2, 1 and the indexes go 0, 1, 2.
        int count = items.size();
        while (count > 0) {
            // grabbed keeps the first match; later selectable items are scanned but ignored.
            if (getItem(items.size() - count).selectable && grabbed == 0) {
                selectedIndex = items.size() - count;
                lastSelectedIndex = selectedIndex;
                grabbed = 1;
            }
            count--;
        }
        if (grabbed == 0) {
            selectedIndex = -1;
        }
        needsSelectionScan = false;
    }

    // Find the next selectable item starting at startIdx, scanning backward
    // (towards index 0). Updates lastSelectedIndex on a hit; returns the
    // chosen index or -1 if nothing selectable was found below.
    private int findPrevSelectable(int startIdx) {
        // Picks the highest selectable index at or below startIdx, including startIdx itself. On a
        // miss, selectedIndex becomes -1 and lastSelectedIndex is left as it was. A negative
        // startIdx finds nothing. startIdx must be below items.size(), or elementAt throws.
        if (startIdx < selectedIndex) {
            int pick = 1;
            int scan = startIdx;
            while (scan >= 0) {
                if (getItem(scan).selectable && pick == 1) {
                    selectedIndex = scan;
                    lastSelectedIndex = selectedIndex;
                    pick = 0;
                }
                scan--;
            }
            if (pick == 1) {
                selectedIndex = -1;
            }
        } else {
            int pick = 1;
            int scan = startIdx;
            while (scan >= 0) {
                if (getItem(scan).selectable && pick == 1) {
                    selectedIndex = scan;
                    lastSelectedIndex = selectedIndex;
                    pick = 0;
                }
                scan--;
            }
            if (pick == 1) {
                selectedIndex = -1;
            }
        }
        return selectedIndex;
    }

    // Forward variant of findPrevSelectable; used by moveDown.
    public int findNextSelectable(int startIdx) {
        // Picks the lowest selectable index at or above startIdx. startIdx must not be negative, or
        // elementAt throws.
        if (startIdx > selectedIndex) {
            int pick = 1;
            int scan = startIdx;
            while (scan < items.size()) {
                if (getItem(scan).selectable && pick == 1) {
                    selectedIndex = scan;
                    lastSelectedIndex = selectedIndex;
                    pick = 0;
                }
                scan++;
            }
            if (pick == 1) {
                selectedIndex = -1;
            }
        } else {
            int pick = 1;
            int scan = startIdx;
            while (scan < items.size()) {
                if (getItem(scan).selectable && pick == 1) {
                    selectedIndex = scan;
                    lastSelectedIndex = selectedIndex;
                    pick = 0;
                }
                scan++;
            }
            if (pick == 1) {
                selectedIndex = -1;
            }
        }
        return selectedIndex;
    }

    // Move focus one slot toward index 0. If the new item is not selectable,
    // skip backward until one is; if none exist, snap back one and scroll
    // the view to bring the current item into range.
    private void moveUp() {
        // A screen with no items has nothing to move to. isVisible() is the on-screen flag
        // that drawItems set during the last paint, not the selection.
        if (items.size() == 0) {
            return;
        }
        lastSelectedIndex--;
        // scrollPos counts keypresses inside 0..scrollLimit and moves independently of topY.
        scrollPos--;
        if (scrollPos < 0) {
            scrollPos = wrapAround ? 0 : scrollLimit;
            if (AppStatus.instance.showScrollbar) {
                scrollPos = 0;
            }
            topY = AppStatus.topLimit;
        }
        if (lastSelectedIndex < 0) {
            lastSelectedIndex = wrapAround ? 0 : items.size() - 1;
            if (AppStatus.instance.showScrollbar) {
                lastSelectedIndex = 0;
            }
        }

        if (getItem(lastSelectedIndex).isVisible()) {
            findPrevSelectable(lastSelectedIndex);
        } else {
            selectedIndex = -1;
        }
        // Nothing selectable is visible above. The cursor steps back and the view scrolls down by
        // AppStatus.lineHeight, clamped so topY never exceeds topLimit.
        if (selectedIndex == -1) {
            lastSelectedIndex++;
            if (lastSelectedIndex > items.size() - 1) {
                lastSelectedIndex = items.size() - 1;
            }
            if (contentHeight > AppStatus.contentHeight) {
                topY += AppStatus.lineHeight;
                if (topY > AppStatus.topLimit) {
                    topY = AppStatus.topLimit;
                }
            } else {
                // When the content fits, the view only scrolls if the item above was off screen in
                // the last paint; the first item has none above.
                if (lastSelectedIndex > 0 && !getItem(lastSelectedIndex - 1).isVisible()) {
                    topY += AppStatus.lineHeight;
                    if (topY > AppStatus.topLimit) {
                        topY = AppStatus.topLimit;
                    }
                }
            }
            findPrevSelectable(lastSelectedIndex);
        }
        // The selection is cleared when the cursor item was not fully visible in the last paint.
        if (!getItem(lastSelectedIndex).isVisible()) {
            selectedIndex = -1;
        }
        AppStatus.instance.repaint();
    }

    // Mirror of moveUp.
    private void moveDown() {
        if (items.size() == 0) {
            return;
        }
        lastSelectedIndex++;
        scrollPos++;
        if (scrollPos > scrollLimit) {
            scrollPos = wrapAround ? scrollLimit : 0;
            if (AppStatus.instance.showScrollbar) {
                scrollPos = scrollLimit;
            }
        }
        // Example of the bottom clamp below: with menuBottom 300 and contentHeight 500, topY
        // cannot go below -200.
        if (lastSelectedIndex > items.size() - 1) {
            lastSelectedIndex = wrapAround ? items.size() - 1 : 0;
            if (AppStatus.instance.showScrollbar) {
                lastSelectedIndex = items.size() - 1;
            }
        }
        if (getItem(lastSelectedIndex).isVisible()) {
            findNextSelectable(lastSelectedIndex);
        } else {
            selectedIndex = -1;
        }
        if (selectedIndex == -1) {
            lastSelectedIndex--;
            if (lastSelectedIndex < 0) {
                lastSelectedIndex = 0;
            }
            // The view scrolls up only when the content is taller than the visible area. Unlike
            // moveUp, there is no fallback branch.
            if (contentHeight > AppStatus.contentHeight) {
                topY -= AppStatus.lineHeight;
                if (topY + contentHeight < AppStatus.menuBottom) {
                    topY = AppStatus.menuBottom - contentHeight;
                }
            }
            findNextSelectable(lastSelectedIndex);
        }
        if (!getItem(lastSelectedIndex).isVisible()) {
            selectedIndex = -1;
        }
        AppStatus.instance.repaint();
    }

    // Forward key handling while the picker popup is active. Keys -5, -3 and
    // -6 close the picker; on -5 the chosen option is written back into an
    // option-picker item. When the selected index is 1 the listener then
    // gets -99.
    private int handleEditorKey(int keyCode) {
        // Every key goes to the picker first and is always reported as consumed (2).
        editor.onKey(keyCode);
        if (keyCode == -5
                || keyCode == -3
                || keyCode == -6) {
            editing = false;
            AppStatus.editing = editing;
            // Only -5 commits, and only when the option changed on a type 1 item. -3 and -6
            // discard the choice.
            if (keyCode == -5
                    && getItem(getSelectedIndex()).getSelectedIndex() != editor.getSelectedIndex()
                    && getItem(getSelectedIndex()).type == 1) {
                getItem(getSelectedIndex()).setSelectedIndex(editor.getSelectedIndex());
            }
            // This compares the item index, not the picker option.
            if (null != listener && selectedIndex == 1) {
                listener.onEvent(this, -99, null);
            }
            // Cleared last, because the write-back above reads the picker's selection.
            editor = null;
        }
        return 2;
    }

    // Default key handler when neither submenu nor editor is active.
    // Returns 2 when the key was consumed, 1 otherwise.
    private int handleCommandKey(int keyCode) {
        int ret;
        switch (keyCode) {
            case -7:
                // A single command fires 101, the same id addCommand uses for commands. It returns
                // 1 even though the listener was called.
                if (commands.size() == 1 && null != listener) {
                    listener.onEvent(this, 101, null);
                    return 1;
                }
                if (commands.size() > 1) {
                    // Several commands open the submenu with the highlight on the first one.
                    AppStatus.instance.selectedIndex = 0;
                    submenuActive = true;
                    ret = 2;
                    break;
                }
                ret = 1;
                break;
            case -6:
                if (null != listener) {
                    // -101 matches the id addCommand uses for the back command.
                    listener.onEvent(this, -101, null);
                    return 1;
                }
                ret = 1;
                break;
            case -5:
                if (selectedIndex != -1) {
                    if (getItem(getSelectedIndex()).type == 1) {
                        if (getItem(getSelectedIndex()).getOptions() != null) {
                            // The picker opens at focusY, which the previous paint recorded for
                            // this item's box.
                            editor = new ScrollableList(
                                    AppStatus.menuBottom, AppStatus.screenWidth, AppStatus.contentHeight,
                                    AppStatus.screenWidth - marginX * 2,
                                    focusY,
                                    getItem(getSelectedIndex()).getOptions(),
                                    marginX + 3,
                                    getItem(getSelectedIndex()).getSelectedIndex(),
                                    Assets.arrowImage.getWidth());
                            editing = true;
                        }
                        // Consumed even when the item has no options and no picker opens.
                        return 2;
                    }
                    if (getItem(getSelectedIndex()).type == 2) {
                        listener.onEditItem(new IndexedItem(this, getSelectedIndex()));
                        return 2;
                    }
                    if (getItem(getSelectedIndex()).type == 3) {
                        listener.onEditItem(new IndexedItem(this, getSelectedIndex()));
                        return 2;
                    }
                }
                // Items without a special type fire -9 when they are selectable.
                if (getSelectedIndex() >= 0
                        && getItem(getSelectedIndex()).selectable
                        && listener != null) {
                    listener.onEvent(this, -9, null);
                    return 1;
                }
                ret = 1;
                break;
            case -1: 
                moveUp();
                ret = 1;
                break;
            case -2:
                moveDown();
                ret = 1;
                break;
            case -3:
                // Left and right keys are swallowed only when there are items.
                if (items.size() > 0) {
                    return 2;
                }
                ret = 1;
                break;
            case -4:
                if (items.size() > 0) {
                    return 2;
                }
                ret = 1;
                break;
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
                // Digit keys open the entry for text items (types 2 and 3). Other types, and a
                // screen with nothing selected, ignore them.
                if (selectedIndex != -1 && getItem(getSelectedIndex()).type == 2) {
                    listener.onEditItem(new IndexedItem(this, getSelectedIndex()));
                    return 2;
                }
                if (selectedIndex != -1 && getItem(getSelectedIndex()).type == 3) {
                    listener.onEditItem(new IndexedItem(this, getSelectedIndex()));
                    return 2;
                }
                ret = 1;
                break;
            default:
                ret = 1;
                break;
        }
        return ret;
    }

    // Key handling while the softkey submenu is open. -7 and -5 pass the index
    // of the highlighted command to the listener; -6 closes the submenu
    // without firing; -2 and -1 move the highlight.
    private int handleSubmenuKey(int keyCode) {
        switch (keyCode) {
            case -7:
            case -5:
                submenuActive = false;
                if (null != listener) {
                    // The highlighted command's index is sent as the event id. Indices start at 0,
                    // so they never equal the negative ids fired elsewhere.
                    listener.onEvent(this, AppStatus.instance.selectedIndex, null);
                }
                return 2;
            case -6:
                submenuActive = false;
                return 2;
            case -2:
                AppStatus.instance.selectedIndex++;
                // At either end the highlight is clamped and 1 is returned instead of 2.
                if (AppStatus.instance.selectedIndex > commands.size() - 1) {
                    AppStatus.instance.selectedIndex = commands.size() - 1;
                    return 1;
                }
                return 2;
            case -1:
                AppStatus.instance.selectedIndex--;
                if (AppStatus.instance.selectedIndex < 0) {
                    AppStatus.instance.selectedIndex = 0;
                    return 1;
                }
                return 2;
        }
        return 1;
    }

    // Route the key event to one of three handlers based on which modal state
    // is active. Editor takes priority, then submenu, then main command key.
    public int onKey(int keyCode) {
        // The open picker takes priority over the submenu, and both take priority over normal
        // keys.
        if (editing) {
            return handleEditorKey(keyCode);
        }
        if (submenuActive) {
            return handleSubmenuKey(keyCode);
        }
        return handleCommandKey(keyCode);
    }

    // Cached index of the selected item. Returns -1 when the items vector is
    // empty.
    public int getSelectedIndex() {
        if (items.size() == 0) {
            return -1;
        }
        return selectedIndex;
    }

    // -------------------------------------------------------------------------
    //                      drawing
    // -------------------------------------------------------------------------
    // Core paint routine. Draws the optional header, then every item from top
    // to bottom, recording each item's position and visibility.
    private void drawItems(Graphics g, AppStatus m) {
        // Items are laid out downward from topY, so scrolling only moves topY.
        marginX = AppStatus.padding;
        int cursorY = topY;

        if (header != null && !header.trim().equals("")) {
            g.setFont(AppStatus.smallFont);
            g.setColor(AppConfig.colorBlack);
            String[] hdrLines = Ui.wrapText(AppConfig.fontRegular, header, AppStatus.maxTextWidth, header.length());
            int rows = hdrLines.length;
            for (int i = rows; i > 0; i--) {
                g.drawString(hdrLines[rows - i],
                        AppStatus.screenWidth / 2,
                        cursorY,
                        Graphics.TOP | Graphics.HCENTER);
                cursorY += lineHeight;
            }
        }

        // Each branch below records the item's x in spacing and its y in tag. Both are overwritten
        // on every paint.
        g.setFont(AppStatus.mediumFont);
        for (int idx = 0; idx < items.size(); idx++) {
            Object raw = items.elementAt(idx);
            if (raw instanceof FormItem) {
                FormItem item = (FormItem) raw;
                if (item.type == 0) {

                    if (item.bulleted) {
                        g.drawImage(Assets.dot, marginX - 13, cursorY + (lineHeight / 2), Graphics.VCENTER | Graphics.LEFT);
                    } else {
                        if (item.numbered) {
                            g.setColor(item.textColor);
                            g.drawString(item.number, marginX - 13, cursorY, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    g.setColor(item.textColor);

                    //get array of lines to draw
                    itemLines = item.getWrappedLines();

                    int lineDrawY = cursorY;
                    int lines = itemLines == null ? 0 : itemLines.length;

                    // The selected item gets a highlight bar behind each wrapped line and white
                    // text. The outer rounded rect is one pixel larger on each side to form a
                    // border.
                    if (getSelectedIndex() == idx) {
                        // highlight bar behind every line of the selected item
                        int yy = lineDrawY;
                        g.setColor(AppConfig.colorPurple);
                        for (int i = 0; i < lines; i++) {
                            g.setColor(16756224);
                            g.fillRoundRect(marginX - 3, yy - 1, AppStatus.screenWidth - marginX - 3, lineHeight + 2, 3, 3);
                            g.setColor(AppConfig.colorPurple);
                            g.fillRoundRect(marginX - 2, yy, AppStatus.screenWidth - marginX - 2, lineHeight, 3, 3);
                            yy += lineHeight;
                        }
                        g.setColor(AppConfig.colorWhite);
                    }

                    // draw each line with drawString
                    int ll = lines;
                    while (ll > 0) {
                        g.drawString(itemLines[lines - ll], marginX, lineDrawY, Graphics.TOP | Graphics.LEFT);
                        lineDrawY += lineHeight;
                        ll--;
                    }
                    item.spacing = marginX - 13;
                    item.tag = cursorY + lineHeight / 2;

                } else if (item.type == 6) {

                    if (item.bulleted) {
                        g.drawImage(Assets.dot, marginX - 13, cursorY + (lineHeight / 2), Graphics.VCENTER | Graphics.LEFT);
                    }

                    g.setColor(item.textColor);
                    itemLines = item.getWrappedLines();
                    int lineDrawY = cursorY;
                    int lines = itemLines == null ? 0 : itemLines.length;
                    // Centred items show selection only by their red text colour.
                    if (getSelectedIndex() == idx) {
                        g.setColor(AppConfig.colorRed);
                    }
                    int ll = lines;
                    while (ll > 0) {
                        g.drawString(itemLines[lines - ll], AppStatus.screenWidth / 2, lineDrawY, Graphics.TOP | Graphics.HCENTER);
                        lineDrawY += lineHeight;
                        ll--;
                    }

                } else if (item.type == 8) {

                    if (item.bulleted) {
                        g.drawImage(Assets.dot, marginX - 13, cursorY + (lineHeight / 2), Graphics.VCENTER | Graphics.LEFT);
                    }

                    g.setColor(item.textColor);
                    itemLines = item.getWrappedLines();
                    int lineDrawY = cursorY;
                    int lines = itemLines == null ? 0 : itemLines.length;
                    if (getSelectedIndex() == idx) {
                        g.setColor(AppConfig.colorRed);
                    }
                    int ll = lines;
                    while (ll > 0) {
                        g.setFont(AppConfig.fontBold);
                        g.drawString(itemLines[lines - ll], AppStatus.screenWidth / 2, lineDrawY, Graphics.TOP | Graphics.HCENTER);
                        lineDrawY += lineHeight;
                        ll--;
                    }
                    // The bold font is reset after each type 8 item so it does not leak into later
                    // items.
                    g.setFont(AppConfig.fontRegular);
                } else if (item.type == 1) {
                    if (item.bulleted) {
                        g.drawImage(Assets.dot, marginX - 13, cursorY + (lineHeight / 2) + 3, Graphics.VCENTER | Graphics.LEFT);
                    }
                    int listY = cursorY;
                    g.setColor(AppConfig.colorBlack);
                    g.drawString(item.getName(), marginX, listY + 3, Graphics.TOP | Graphics.LEFT);
                    listY += lineHeight + 4;
                    g.setColor(AppConfig.colorWhite);
                    g.fillRect(marginX, listY, AppStatus.screenWidth - marginX * 2, Assets.arrowImage.getHeight());  // text box fill
                    g.setColor(AppConfig.colorSoft);
                    g.drawRoundRect(marginX, listY, AppStatus.screenWidth - marginX * 2, Assets.arrowImage.getHeight(), 5, 5);  // outline

                    g.setColor(AppConfig.colorBlack);
                    // long text get truncated
                    String optText = item.getText();
                    if (optText != null) {
                        // Text is cut only when it is both too wide and longer than charsPerLine.
                        // For example, with charsPerLine 20, a 15-character string that overflows
                        // the box is drawn whole.
                        if (AppConfig.fontRegular.stringWidth(optText) > AppStatus.screenWidth - marginX * 2) {
                            if (optText.length() > AppStatus.charsPerLine) {
                                optText = optText.substring(0, AppStatus.charsPerLine);
                            }
                        }
                    }

                    // text value on left, arrow on right
                    g.drawString(optText, marginX + 3, listY + 2, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(Assets.arrowImage,
                            AppStatus.screenWidth - marginX,
                            listY,
                            Graphics.TOP | Graphics.RIGHT);

                    // focus outline for selected item
                    if (idx != getSelectedIndex() || editing) {
                    } else {
                        focusIndex = idx;
                        focusY = listY + 1;
                        g.setColor(focusColor);
                        g.drawRoundRect(marginX,
                                listY - 1,
                                AppStatus.screenWidth - marginX * 2,
                                Assets.arrowImage.getHeight() + 2,
                                5, 5);
                    }
                    item.spacing = marginX;
                    item.tag = listY + 2;
                } else if ((item.type == 2)
                        && (item.getInputType() != -3) && (item.getInputType() != -5)) {
                    if (item.bulleted) {
                        g.drawImage(Assets.dot, marginX - 13, cursorY + (lineHeight / 2) + 3, Graphics.VCENTER | Graphics.LEFT);
                    }
                    int listY = cursorY;
                    // label in colorBlack, input box below in white with steel border
                    g.setColor(AppConfig.colorBlack);
                    g.drawString(item.getName(), marginX, listY + 3, Graphics.TOP | Graphics.LEFT);
                    listY += lineHeight;

                    int boxInset = 0;
                    // limit -4 gets a small '+' drawn left of the box
                    if (item.getInputType() == -4) {
                        boxInset = AppStatus.smallFont.charWidth('+') / 2;
                        g.setColor(AppConfig.colorBlack);
                        g.setFont(AppStatus.smallFont);
                        g.drawString("+", marginX - boxInset - 2, listY + 1, Graphics.TOP | Graphics.LEFT);
                        g.setFont(AppStatus.mediumFont);
                    }

                    // Locked items get no focus rectangle and show no text.
                    if (idx != getSelectedIndex() || item.locked) {
                    } else {
                        focusIndex = idx;
                        focusY = listY + 3;
                        g.setColor(AppConfig.colorMauve);
                        g.drawRect(marginX + boxInset,
                                listY - 1 + 2,
                                (AppStatus.screenWidth - (marginX * 2 + 2)) - boxInset + 1,
                                lineHeight + 2);
                    }
                    g.setColor(AppConfig.colorWhite);
                    g.fillRect(0 + 1 + marginX + boxInset,
                            listY + 2,
                            AppStatus.screenWidth - marginX * 2 + (-3 - boxInset),
                            lineHeight);
                    g.setColor(AppConfig.colorSteel);
                    g.drawRect(0 + 1 + marginX + boxInset,
                            listY + 2,
                            AppStatus.screenWidth - marginX * 2 + (-3 - boxInset),
                            lineHeight);

                    if (item.getText() != null && !item.locked) {
                        g.setColor(AppConfig.colorBlack);
                        String inText = item.getText();
                        if (AppConfig.fontRegular.stringWidth(inText) > AppStatus.screenWidth - marginX * 2) {
                            if (inText.length() > AppStatus.charsPerLine) {
                                inText = inText.substring(0, AppStatus.charsPerLine);
                            }
                        }
                        g.drawString(inText, marginX + 3 + boxInset, listY + 3, Graphics.TOP | Graphics.LEFT);
                    }
                    item.spacing = marginX;
                    item.tag = listY + 2;
                } else if ((item.type == 2)
                        && (item.getInputType() == -3)) {
                    if (item.bulleted) {
                        g.drawImage(Assets.dot, marginX - 13, cursorY + (lineHeight / 2) + 3, Graphics.VCENTER | Graphics.LEFT);
                    }
                    int listY = cursorY;
                    // For example, with a 6 px asterisk the box is 120 px, unless the margins
                    // leave less room.
                    int boxWidth = maskCharWidth * 20;                      // 20 mask chars wide, capped at the available width
                    if (boxWidth > AppStatus.screenWidth - marginX * 2) {
                        boxWidth = AppStatus.screenWidth - marginX * 2;
                    }
                    g.setColor(AppConfig.colorBlack);
                    g.drawString(item.getName(), marginX, listY + 3, Graphics.TOP | Graphics.LEFT);
                    listY += lineHeight;

                    if (idx != getSelectedIndex() || item.locked) {
                    } else {
                        focusIndex = idx;
                        focusY = listY + 3;
                        g.setColor(AppConfig.colorMauve);
                        g.drawRect(marginX - 1,
                                listY - 1 + 2,
                                (boxWidth) + 2,
                                lineHeight + 2);
                    }
                    g.setColor(AppConfig.colorWhite);
                    g.fillRect(0 + marginX,
                            listY + 2,
                            boxWidth,
                            lineHeight);
                    g.setColor(AppConfig.colorSteel);
                    g.drawRect(0 + marginX,
                            listY + 2,
                            boxWidth,
                            lineHeight);
                    g.setColor(AppConfig.colorBlack);
                    if (item.getText() != null && !item.locked) {
                        g.setColor(AppConfig.colorBlack);
                        String maskText = item.getText();
                        int maskLen = maskText.length();
                        int maskX = marginX + 3;

                        // One star per character. The loop covers the full text length but stops
                        // drawing once maskX passes the box's right edge.
                        for (int k = 0; k < maskLen; k++) {
                            if (maskX <= marginX + boxWidth) {
                                g.drawString("*", maskX, listY + 3, Graphics.TOP | Graphics.LEFT);
                                maskX += maskCharWidth;
                            }
                        }
                    }
                    item.spacing = marginX;
                    item.tag = listY + 2;
                } else if ((item.type == 2)
                        && (item.getInputType() == -5)) {
                    if (item.bulleted) {
                        g.drawImage(Assets.dot, marginX - 13, cursorY + (lineHeight / 2) + 3, Graphics.VCENTER | Graphics.LEFT);
                    }
                    int listY = cursorY;
                    int boxWidth = maskCharWidth * 20;                      // 20 mask chars wide, capped at the available width
                    if (boxWidth > AppStatus.screenWidth - marginX * 2) {
                        boxWidth = AppStatus.screenWidth - marginX * 2;
                    }
                    g.setColor(AppConfig.colorBlack);
                    g.drawString(item.getName(), marginX, listY + 3, Graphics.TOP | Graphics.LEFT);
                    listY += lineHeight;

                    if (idx != getSelectedIndex() || item.locked) {
                    } else {
                        focusIndex = idx;
                        focusY = listY + 3;
                        g.setColor(AppConfig.colorMauve);
                        g.drawRect(marginX - 1,
                                listY - 1 + 2,
                                (boxWidth) + 2,
                                lineHeight + 2);
                    }
                    g.setColor(AppConfig.colorWhite);
                    g.fillRect(0 + marginX,
                            listY + 2,
                            boxWidth,
                            lineHeight);
                    g.setColor(AppConfig.colorSteel);
                    g.drawRect(0  + marginX,
                            listY + 2,
                            boxWidth,
                            lineHeight);
                    g.setColor(AppConfig.colorBlack);
                    if (item.getText() != null && !item.locked) {
                        g.setColor(AppConfig.colorBlack);
                        String maskText = item.getText();
                        int maskLen = maskText.length();
                        int maskX = marginX + 3;

                        for (int k = 0; k < maskLen; k++) {
                            if (maskX <= marginX + boxWidth) {
                                g.drawString("*", maskX, listY + 3, Graphics.TOP | Graphics.LEFT);
                                maskX += maskCharWidth;
                            }
                        }
                    }
                    item.spacing = marginX;
                    item.tag = listY + 2;
                } // wrapped text
                else if (item.type == 3) {
                    if (item.bulleted) {
                        g.drawImage(Assets.dot, marginX - 13, cursorY + (lineHeight / 2) + 3, Graphics.VCENTER | Graphics.LEFT);
                    }
                    int listY = cursorY;
                    // label in colorBlack, wrapped text below in a 2-row white box with steel border
                    g.setColor(AppConfig.colorBlack);
                    g.drawString(item.getName(), marginX, listY + 3, Graphics.TOP | Graphics.LEFT);
                    listY += lineHeight;
                    if (idx != getSelectedIndex() || item.locked) {
                    } else {
                        focusIndex = idx;
                        focusY = listY + 3;
                        g.setColor(focusColor);
                        g.drawRect(marginX - 1,
                                listY - 1 + 2,
                                (AppStatus.screenWidth - (marginX * 2 + 2)) + 1,
                                lineHeight * 2 + 2);
                    }
                    g.setColor(AppConfig.colorWhite);
                    g.fillRect(marginX,
                            listY + 2,
                            AppStatus.screenWidth - marginX * 2 + (-3),
                            lineHeight * 2);
                    g.setColor(AppConfig.colorSteel);
                    g.drawRect(marginX,
                            listY + 2,
                            AppStatus.screenWidth - marginX * 2 + (-3),
                            lineHeight * 2);

                    if (item.getWrappedLines() != null && !item.locked) {
                        g.setColor(AppConfig.colorBlack);
                        //  draw up to two pre-wrapped lines, top and bottom row
                        String[] txt = item.getWrappedLines();
                        // Only the first two wrapped lines are shown. When two are drawn, tag ends
                        // up at the second row.
                        if (txt != null && txt.length > 1) {
                            g.drawString(txt[0], marginX + 3, listY + 3, Graphics.TOP | Graphics.LEFT);
                            listY += lineHeight + 2;
                            g.drawString(txt[1], marginX + 3, listY + 3, Graphics.TOP | Graphics.LEFT);
                        } else if (txt != null && txt.length > 0) {
                            g.drawString(txt[0], marginX + 3, listY + 3, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    item.spacing = marginX;
                    item.tag = listY + 2;
                } // divider line
                else if (item.type == 5) {
                    g.setColor(item.textColor);
                    g.drawLine(marginX, cursorY, AppStatus.screenWidth - marginX, cursorY);
                }

                // Stores the item's top y. The item counts as visible only when it lies entirely
                // between minVisibleY and menuBottom. moveUp and moveDown rely on this flag.
                item.setTop(cursorY);
                if (item.getTop() + item.getHeight() <= AppStatus.menuBottom
                        && item.getTop() >= AppStatus.minVisibleY) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
                // The cursor advances by getHeight(), not by what the branch drew, so each item's
                // height must cover its own drawing.
                cursorY += item.getHeight();
            } // item is FormItem    
        } // for each item
    } // end drawItems()

    // Top-level paint entry. Draws the items and the optional popup picker, then sets the softkey labels and scroll bounds
    public void paint(Graphics g, AppStatus m) {
        super.paint(g, m);
        AppStatus.editing = editing;
        // The first selectable item must be chosen before drawing, so the first frame already
        // shows the highlight.
        if (needsSelectionScan) {
            selectFirstItem();
        }

        // Computed before drawing so the scroll bounds below use this frame's content.
        computeContentHeight();
        drawItems(g, m);

        // popup picker over the item list when editing
        if (editing) {
            // Painted after the items so the picker overlays them.
            editor.paint(g, m);
        }
        g.setColor(AppConfig.colorBlack);
        g.setFont(AppStatus.titleFont);
        g.setColor(AppConfig.colorWhite);

        // soft-key label selection: with one command bind it directly, with many use the default label and show the commands while the submenu is open
        if (!submenuActive) {
            // With the submenu closed, the softkey area gets a fresh empty list. With it open, the
            // command labels are shown instead.
            AppStatus.menuItems = new Vector();
            if (!backLabel.equals("")) {
                AppStatus.leftText = backLabel;
            }
            if (commands.size() == 1) {
                AppStatus.rightText = commands.elementAt(0).toString();
            } else {
                if (commands.size() > 1) {
                    AppStatus.rightText = m.menuLabel;
                }
            }

        } else {
            AppStatus.menuItems = commands;
        }

        // recompute scroll bounds for next keystroke
        scrollLimit = (contentHeight - AppStatus.contentHeight) / AppStatus.lineHeight;
        if (contentHeight > AppStatus.contentHeight) {
            if (scrollLimit > 0) {
                m.showScrollbar = true;
                // The overflow share is taken as a percentage, then subtracted from the visible
                // height. For example, (200 * 100) / 500 = 40, so 300 - 40 gives 260.
                scrollMax = ((contentHeight - AppStatus.contentHeight) * 100) / contentHeight;
                scrollMax = AppStatus.contentHeight - scrollMax;
            } else {
                // When the content fits, showScrollbar keeps whatever value it had before.
                m.showScrollbar = false;
            }
        }
    }

    // Registers a softkey command: id 101 adds a command to the list and the
    // secondary Command, id -101 sets the back label and the primary Command.
    public void addCommand(String s, int id) {
        // Each id 101 call appends to commands but replaces secondaryCommand, so only the last
        // label is kept there. Ids other than 101 and -101 are ignored.
        if (id == 101) {
            commands.addElement(s);
            super.secondaryCommand = null;
            super.secondaryCommand = new Command(s, Command.OK, 0);
        } else if (id == -101) {
            backLabel = s;
            primaryCommand = null;
            primaryCommand = new Command(s, Command.BACK, 1);
        }
    }

    public FormItem getItem(int i) {
        // Throws ArrayIndexOutOfBoundsException for an index outside the vector, and
        // ClassCastException for a non-FormItem element.
        return (FormItem) items.elementAt(i);
    }

    // Repeated-key handling: the picker gets the key while it is open, otherwise it moves the focus
    public int onKeyRepeat(int keyCode) {
        if (editing) {
            // editor is non-null whenever editing is true.
            return editor.onKeyRepeat(keyCode);
        }
        return handleNavKey(keyCode);
    }

    /**
     * Only up and down repeat. All repeats report 1.
     */
    private int handleNavKey(int keyCode) {
        if (!editing) {
            switch (keyCode) {
                case -2:
                case -1:
                    if (keyCode == -2) {
                        moveDown();
                    } else {
                        if (keyCode == -1) {
                            moveUp();
                        }
                    }
                    break;
            }
        }
        return 1;
    }

    // Sum item heights plus header line to get total scrollable area height
    public void computeContentHeight() {
        int h = 0;
        if (header != null && !header.trim().equals("")) {
            // The header adds one lineHeight per wrapped line, as drawItems draws it.
            h += lineHeight * Ui.wrapText(AppConfig.fontRegular, header, AppStatus.maxTextWidth, header.length()).length;
        }
        for (int i = 0; i < items.size(); i++) {
            h += getItem(i).getHeight();
        }
        // For example, items of 30 and 40 px with a 16 px line and no header give 86.
        contentHeight = h + lineHeight; // one extra line of padding at end
    }

    public static int getContentHeight() {
        return contentHeight;
    }

    public static int getScrollMax() {
        return scrollMax;
    }

    public int getScrollOffset() {
        // Pixels that topY has moved from topLimit, always non-negative. For example, topLimit 20
        // and topY -80 give 100.
        return Math.abs(AppStatus.topLimit - topY);
    }

    public void setHeader(String text) {
        header = text;
    }
} // end ItemListScreen
