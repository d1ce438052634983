/*
 * Draws a two-row, three-column menu of six images and moves a selection index over them with key
 * presses. Layout positions are computed once in onActivate, which paint calls lazily while the
 * static initialized flag is false; the constructor clears that flag, so each new grid recomputes
 * its layout. Each paint sets the soft-key labels in AppStatus, draws a highlight behind the
 * selected cell and then draws the images on top. onKey updates the selection and reports the
 * other handled keys to the listener inherited from PaintedWidget.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ButtonGrid extends PaintedWidget {
    private Image buttonTopLeft;
    private Image buttonTopMid;
    private Image buttonTopRight;
    private Image buttonBottomLeft;
    private Image buttonBottomMid;
    private Image buttonBottomRight;
    /**
     * Index 0-5 in reading order: 0-2 is the top row from left to right and 3-5 is the bottom row.
     */
    private int selected = 0;
    private int colX1;
    private int colX2;
    private int colX3;
    private int rowY1;
    private int rowY2;
    private int screenWidth;
    private int screenHeight;
    /**
     * Static, so it is shared by every instance: onActivate sets it, paint checks it and the
     * constructor clears it.
     */
    public static boolean initialized;

    public ButtonGrid(AppStatus status) {
        this.buttonTopLeft = Assets.banking;
        this.buttonTopMid = Assets.product;
        this.buttonTopRight = Assets.custCare;
        this.buttonBottomLeft = Assets.news;
        this.buttonBottomMid = Assets.security;
        this.buttonBottomRight = Assets.setting;
        initialized = false;
    }

    public void onActivate() {
        screenHeight = AppStatus.screenHeight;
        screenWidth = AppStatus.screenWidth;
        int offsetX = 0;
        int cx = screenWidth / 2;
        // All columns and rows are sized from buttonTopLeft, so the six images are laid out as if
        // they share its size.
        int w = buttonTopLeft.getWidth();
        int h = buttonTopLeft.getHeight();
        // Columns leave equal margins and gaps. With screenWidth 240 and w 60, cx is 120, colX1 =
        // (120-30-60)/2 = 15, colX2 = 90 and colX3 = 120+75-30 = 165, which leaves 15 px before,
        // between and after the 60 px images.
        colX1 = (cx - w / 2 - w) / 2;
        colX2 = cx - w / 2;
        colX3 = cx + (colX2 - colX1) - w / 2;
        colX1 += offsetX;
        colX2 += offsetX;
        colX3 += offsetX;
        int minY = Assets.headerHeight;
        // The vertical gap is a quarter of the height left after the header, one hint-font line
        // and two image rows. With height 320, header 40, font 16 and h 60, gap =
        // (320-40-16-120)/4 = 36.
        int gap = ((screenHeight - minY - AppConfig.fontHint.getHeight() - h * 2)) / 4;

        // The two-row block is centred in the area below the header and then raised by half the
        // bottom bar. Continuing the example, rowY1 = (40+140)-(120+36)/2 = 102; with a bottom bar
        // of 20 it becomes 92, so rowY2 = 92+60+36 = 188.
        rowY1 = (minY + (screenHeight - minY) / 2) - (h * 2 + gap) / 2;
        rowY1 = rowY1 - AppStatus.bottomBarHeight / 2;
        rowY2 = rowY1 + h + gap;
        initialized = true;
    }

    public void paint(Graphics g, AppStatus status) {
        if (!initialized) {
            onActivate();
        }

        // super.paint runs first, so the highlight and images are drawn over whatever it paints.
        super.paint(g, status);
        drawFrame(g, status);
    }

    private void drawFrame(Graphics g, AppStatus status) {
        // The soft-key labels are reassigned on every paint, so a label changed elsewhere is set
        // back whenever this grid repaints.
        AppStatus.leftText = AppConfig.labelQuit;
        AppStatus.rightText = AppConfig.labelSelect;
        drawSelection(g);
    }

    private void drawSelection(Graphics g) {
        // The highlight is three stacked rounded rectangles in steel, gray and then 0xFFAE00, each
        // 1 px to 3 px smaller than the one before. They start 2 px above the image's vertical
        // middle, so they show around its lower half. Only the column and row differ between the
        // six branches.
        if (selected == 0) {
            g.setColor(AppConfig.colorSteel);
            g.fillRoundRect(colX1 - 1, rowY1 + buttonTopLeft.getHeight() / 2 - 2, buttonTopLeft.getWidth() + 4, buttonTopLeft.getHeight() / 2 + 8, 150, 100);
            g.setColor(AppConfig.colorGray);
            g.fillRoundRect(colX1 - 1, rowY1 + buttonTopLeft.getHeight() / 2 - 2, buttonTopLeft.getWidth() + 3, buttonTopLeft.getHeight() / 2 + 7, 150, 100);
            g.setColor(0xFFAE00);
            g.fillRoundRect(colX1 - 1, rowY1 + buttonTopLeft.getHeight() / 2 - 2, buttonTopLeft.getWidth() + 2, buttonTopLeft.getHeight() / 2 + 5, 150, 100);
        } else if (selected == 1) {
            g.setColor(AppConfig.colorSteel);
            g.fillRoundRect(colX2 - 1, rowY1 + buttonTopLeft.getHeight() / 2 - 2, buttonTopLeft.getWidth() + 4, buttonTopLeft.getHeight() / 2 + 8, 150, 100);
            g.setColor(AppConfig.colorGray);
            g.fillRoundRect(colX2 - 1, rowY1 + buttonTopLeft.getHeight() / 2 - 2, buttonTopLeft.getWidth() + 3, buttonTopLeft.getHeight() / 2 + 7, 150, 100);
            g.setColor(0xFFAE00);
            g.fillRoundRect(colX2 - 1, rowY1 + buttonTopLeft.getHeight() / 2 - 2, buttonTopLeft.getWidth() + 2, buttonTopLeft.getHeight() / 2 + 5, 150, 100);
        } else if (selected == 2) {
            g.setColor(AppConfig.colorSteel);
            g.fillRoundRect(colX3 - 1, rowY1 + buttonTopLeft.getHeight() / 2 - 2, buttonTopLeft.getWidth() + 4, buttonTopLeft.getHeight() / 2 + 8, 150, 100);
            g.setColor(AppConfig.colorGray);
            g.fillRoundRect(colX3 - 1, rowY1 + buttonTopLeft.getHeight() / 2 - 2, buttonTopLeft.getWidth() + 3, buttonTopLeft.getHeight() / 2 + 7, 150, 100);
            g.setColor(0xFFAE00);
            g.fillRoundRect(colX3 - 1, rowY1 + buttonTopLeft.getHeight() / 2 - 2, buttonTopLeft.getWidth() + 2, buttonTopLeft.getHeight() / 2 + 5, 150, 100);
        } else if (selected == 3) {
            g.setColor(AppConfig.colorSteel);
            g.fillRoundRect(colX1 - 1, rowY2 + buttonTopLeft.getHeight() / 2 - 2, buttonTopLeft.getWidth() + 4, buttonTopLeft.getHeight() / 2 + 8, 150, 100);
            g.setColor(AppConfig.colorGray);
            g.fillRoundRect(colX1 - 1, rowY2 + buttonTopLeft.getHeight() / 2 - 2, buttonTopLeft.getWidth() + 3, buttonTopLeft.getHeight() / 2 + 7, 150, 100);
            g.setColor(0xFFAE00);
            g.fillRoundRect(colX1 - 1, rowY2 + buttonTopLeft.getHeight() / 2 - 2, buttonTopLeft.getWidth() + 2, buttonTopLeft.getHeight() / 2 + 5, 150, 100);
        } else if (selected == 4) {
            g.setColor(AppConfig.colorSteel);
            g.fillRoundRect(colX2 - 1, rowY2 + buttonTopLeft.getHeight() / 2 - 2, buttonTopLeft.getWidth() + 4, buttonTopLeft.getHeight() / 2 + 8, 150, 100);
            g.setColor(AppConfig.colorGray);
            g.fillRoundRect(colX2 - 1, rowY2 + buttonTopLeft.getHeight() / 2 - 2, buttonTopLeft.getWidth() + 3, buttonTopLeft.getHeight() / 2 + 7, 150, 100);
            g.setColor(0xFFAE00);
            g.fillRoundRect(colX2 - 1, rowY2 + buttonTopLeft.getHeight() / 2 - 2, buttonTopLeft.getWidth() + 2, buttonTopLeft.getHeight() / 2 + 5, 150, 100);
        } else if (selected == 5) {
            g.setColor(AppConfig.colorSteel);
            g.fillRoundRect(colX3 - 1, rowY2 + buttonTopLeft.getHeight() / 2 - 2, buttonTopLeft.getWidth() + 4, buttonTopLeft.getHeight() / 2 + 8, 150, 100);
            g.setColor(AppConfig.colorGray);
            g.fillRoundRect(colX3 - 1, rowY2 + buttonTopLeft.getHeight() / 2 - 2, buttonTopLeft.getWidth() + 3, buttonTopLeft.getHeight() / 2 + 7, 150, 100);
            g.setColor(0xFFAE00);
            g.fillRoundRect(colX3 - 1, rowY2 + buttonTopLeft.getHeight() / 2 - 2, buttonTopLeft.getWidth() + 2, buttonTopLeft.getHeight() / 2 + 5, 150, 100);
        }

        // The images are drawn after the highlight so they sit on top of it.
        g.drawImage(buttonTopLeft, colX1, rowY1, Graphics.TOP | Graphics.LEFT);
        g.drawImage(buttonTopMid, colX2, rowY1, Graphics.TOP | Graphics.LEFT);
        g.drawImage(buttonTopRight, colX3, rowY1, Graphics.TOP | Graphics.LEFT);
        g.drawImage(buttonBottomLeft, colX1, rowY2, Graphics.TOP | Graphics.LEFT);
        g.drawImage(buttonBottomMid, colX2, rowY2, Graphics.TOP | Graphics.LEFT);
        g.drawImage(buttonBottomRight, colX3, rowY2, Graphics.TOP | Graphics.LEFT);
    }

    // raw device key codes: arrows, fire and soft keys
    public int onKey(int key) {
        // Keys -5 and -7 both send event -73 to the listener, and -6 sends -101. These keys and
        // any unknown key return 1; 2 is returned only when the selection moved.
        if (key == -5 || key == -7) {
            listener.onEvent(this, -73, null);
        } else if (key == -4) {
            // -4 steps forward in reading order and -3 steps backward, both wrapping around: going
            // forward from 5 gives 0, and going back from 0 gives 5.
            ++selected;
            if (selected > 5) {
                selected = 0;
            }

            return 2;
        } else if (key == -3) {
            --selected;
            if (selected < 0) {
                selected = 5;
            }

            return 2;
        } else if (key == -2) {
            // -2 moves from the top row straight down, so 1 becomes 4. In the bottom row it falls
            // through and returns 1 with no change.
            if (selected < 3) {
                selected += 3;
                if (selected > 5) {
                    selected -= 3;
                }

                return 2;
            }
        } else if (key == -1) {
            // -1 moves from the bottom row straight up, so 5 becomes 2. In the top row nothing
            // changes and 1 is returned.
            if (selected >= 3) {
                selected -= 3;
                if (selected < 0) {
                    if (selected == -3) {
                        selected = 5;
                    } else if (selected == -1) {
                        selected = 4;
                    } else if (selected == -2) {
                        selected = 3;
                    }
                }

                return 2;
            }
        } else if (key == -6) {
            listener.onEvent(this, -101, null);
        }

        return 1;
    }

    /**
     * Held keys never move the selection; every repeat returns 1.
     */
    public int onKeyRepeat(int key) {
        return 1;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * The grid never scrolls, so the offset is always 0.
     */
    public int getScrollOffset() {
        return 0;
    }
}
