/*
 * Full-screen canvas that shows one current Widget and can lay a modal message over it: a note, a
 * confirmation, an error, or a progress screen with animated dots. recalculateLayout derives the
 * static layout metrics that other screens read, and it runs at construction, on a font change and
 * on a width change. Each paint checks the inactivity timeout, fills the background, and draws the
 * progress dots, the message box, or the current screen with an optional scrollbar. It then draws
 * the header, bottom bar, soft-key labels and popup menu. Keys go to the message while a
 * non-passive one is shown, and to the current screen otherwise; a progress message starts a
 * thread on run() that repaints every 200 ms until busy is cleared.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable so that the same canvas instance drives the progress animation thread that showMessage
 * starts.
 */
public class AppStatus extends FullCanvas implements Runnable {

    // Font sizes
    public static Font largeFont = AppConfig.fontSmall;
    /**
     * These starting values are read from AppConfig when the class loads; recalculateLayout
     * assigns them again so that later font changes are picked up.
     */
    public static Font mediumFont = AppConfig.fontRegular;
    public static Font smallFont = AppConfig.fontHint;

    // Font heights
    public static int largeFontHeight = largeFont.getHeight();
    public static int mediumFontHeight = mediumFont.getHeight();

    public static int smallFontHeight = smallFont.getHeight();
    
	/**
	 * Both bar heights are final and computed once at class load: the header is the asset header
	 * height plus 4 px, and the bottom bar is the small font height at that moment plus 2 px.
	 * recalculateLayout does not change them.
	 */
	public static final int headerHeight = Assets.headerHeight + 2 + 2;
	public static final int bottomBarHeight = smallFontHeight + 2;
	public static final int headerHeightRef = headerHeight;

    // Some default settings
    public static int padding = 15;
    /**
     * recalculateLayout sets this to the canvas being laid out, and showMessage hands it to the
     * progress thread.
     */
    public static AppStatus instance;
    public static int screenWidth, screenHeight;
    public static int contentHeight;
    public static int previousWidth;
    private static WidgetListener callback = null;
    public static int menuBottom = 0;
    /**
     * Non-null while a message overlay is shown; paint and both key handlers check it before they
     * look at the current screen.
     */
    private static String message = null;
    // Message kind: 0 note, 1 confirm, 2 error, 3 progress, 6 passive (keys go to the screen)
    private static int state = 0;
    /**
     * Volatile because the progress thread loops on it while the UI side clears it in setScreen,
     * getCurrentScreen, showMessage and on cancel.
     */
    private static volatile boolean busy = false;
    public static String leftText = "";
    public static String rightText = "";
    public static int maxTextWidth = 0;
    // First y under the header, and the y where list screens start their first item
    public static int minVisibleY;
    public static int topLimit;
    public static Font titleFont;
    // True while a list screen's option picker is open
    public static boolean editing;
    // 1 while a native input form covers the canvas
    public int actionMode;

    private Widget currentScreen = null;
    /**
     * The screen to switch to when a note or error is dismissed, or when a progress message is
     * cancelled and has no callback.
     */
    private static Widget pendingScreen;
    public int lastCount = 0;
    public boolean showScrollbar = false;
    /**
     * Index of the first wrapped line shown when a message is taller than the content area; keys
     * move it without bounds and drawMessage clamps it.
     */
    private int scrollOffset = 0;
    public static int lineHeight = mediumFontHeight;
    private KeyCanvas keyMapper;
    public int anchor = 0;
    private static Thread worker;
    public static int charsPerLine = 0;
    public int keyHeld = 0;

    public static int topGap;
    public static int lineGap;
    public static int statusBarHeight;
    public static int rowHeight;
    private static int buttonWidth;
    private static int menuWidth;
    private static int mainAreaHeight;
    private static Font systemFont;
    private static int bodyHeight;
    private static int boxSize;
    public static int textWidth;
    /**
     * Popup menu entries, drawn above the bottom bar; selectedIndex counts from the top entry.
     */
    public static Vector menuItems = new Vector();
    public int selectedIndex = 0;
    public String menuLabel = "Menu";
    public static boolean fullRepaint = false;
    private int animFrame = 0;
    private int cornerRadius = 0;
    public static String titleText;
    public static String footerText;
    private int scrollStep = 0;
    private long lastActivityTime;
    public boolean timedOut;
    private boolean widthChanged;
    private static int rowSpacing;
    private static int menuTop;
    private static int menuLeft;
    private static int columnStep;

    /**
     * Constructor for AppStatus.
     */
    public AppStatus() {
        super();
        keyMapper = new KeyCanvas();
        // Computed before recalculateLayout because the menuWidth calculation there subtracts it.
        buttonWidth = AppConfig.fontSmall.stringWidth("cba") + 10;
        recalculateLayout();
        widthChanged = false;
        timedOut = false;
        lastActivityTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();
    }

	public static boolean wideScreen;

    /**
     * Recalculates layout dimensions when screen changes.
     */
    public void recalculateLayout() {
        // Full-screen mode is set first so that the getWidth and getHeight values read below are
        // taken in full-screen mode.
        setFullScreenMode(true);
        showScrollbar = false;
        largeFont = AppConfig.fontSmall;
        mediumFont = AppConfig.fontRegular;
        smallFont = AppConfig.fontHint;
        largeFontHeight = largeFont.getHeight();
        mediumFontHeight = mediumFont.getHeight();
        lineHeight = mediumFontHeight;
        smallFontHeight = smallFont.getHeight();
        rowSpacing = AppConfig.fontRegular.getHeight() + 4;

        // Update instance reference
        instance = this;
        screenWidth = getWidth();
        screenHeight = getHeight();
        wideScreen = screenWidth > 500;
        systemFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        maxTextWidth = screenWidth - 20;
        padding = 15;
        // Rough characters per line, based on the width of 'a': a 240 px screen gives 220 px of
        // text width, and a 7 px 'a' gives 220 / 7 - 3 = 28.
        charsPerLine = maxTextWidth / mediumFont.stringWidth("a") - 3;
        menuBottom = screenHeight - bottomBarHeight;
        menuWidth = screenWidth - buttonWidth - 12;
        columnStep = menuWidth / 4;
        // The integer division happens first, so a 16 px font gives 16 / 10 * 2 = 2 px, and any
        // font under 10 px gives 0.
        topGap = AppConfig.fontSmall.getHeight() / 10 * 2;
        lineGap = systemFont.getHeight() / 10 * 2;
        textWidth = systemFont.stringWidth("bla bla bla bla ")+lineGap*4;
        statusBarHeight = Assets.headerHeight;
        rowHeight = systemFont.getHeight() + 2 * lineGap;
        mainAreaHeight = screenHeight - statusBarHeight - 2 * topGap;
        bodyHeight = 6*rowHeight + 5*lineGap;
        // Centres a six-row block in the area under the status bar. Take a 320 px screen, a 30 px
        // status bar, a 2 px topGap and a 20 px system font (lineGap 4, rowHeight 28): the area is
        // 286 px and the block is 188 px, so the block starts at (286 - 188) / 2 + 30 = 79.
        menuTop = (mainAreaHeight - bodyHeight) / 2 + statusBarHeight;
        boxSize = rowHeight + 2 * topGap+textWidth;
        menuLeft = (screenWidth - boxSize) / 2;
        // Height between the header and the bottom bar, less 4 px; the message box and the
        // scrollbar are sized against it.
        contentHeight = screenHeight - bottomBarHeight - statusBarHeight - 4;
        minVisibleY = statusBarHeight;
        topLimit = statusBarHeight + 2;
        titleFont = AppConfig.fontBold;
		// Corner radius for the bottom bar and the message box: 5 up to 128 px wide, 8 from 129 to
		// 176 px, and 10 above that.
		if (screenWidth <= 128) {
			cornerRadius = 5;
		} else {
			if (screenWidth > 128 && screenWidth <= 176) {
				cornerRadius = 8;
			} else {
				cornerRadius = 10;
			}
		}
    }

    /**
     * Lays the screens out again after a font change; the grid redoes its layout on its next
     * paint.
     */
    public void clearScreens() {
        recalculateLayout();
        ButtonGrid.initialized = false;
    }

    /**
     * Sets the current screen/widget to display.
     * @param screen the widget to show
     */
    public void setScreen(Widget screen) {
    	// Clearing message and busy stops any progress animation loop, and state 6 sends keys to
    	// the new screen.
    	this.currentScreen = screen;
        message = null;
        busy = false;
        showScrollbar = false;
        state = 6;
        animFrame = 0;
        repaint();
    }

    /**
     * Gets the current screen widget.
     * @return current widget
     */
    public Widget getCurrentScreen() {
        // Clears busy as a side effect, so any call to this getter also stops a running progress
        // animation.
        busy = false;
        return currentScreen;
    }

    
    private long startTime;
    
    protected void paint(Graphics g) {
        // The limit is timeoutMinutes × 60 000 ms, so 5 gives 300 000 ms; a value of 0 or less
        // disables it. Every paint that doesn't time out resets the clock, so each repaint counts
        // as activity.
        if( !timedOut && AppConfig.timeoutMinutes>0 && message == null && System.currentTimeMillis()-lastActivityTime >= AppConfig.timeoutMinutes*60*1000 ) {
            timedOut = true;
            // The message is passive (kind 6), so keys still reach the screen, and drawMessage
            // shows the Quit and Login labels because timedOut is set. This paint draws nothing
            // and relies on the repaint that showMessage requests; the next paint skips the
            // timeout check because message is set.
            showMessage("Application Timeout ...", 6, getCurrentScreen());
            return;
        } else {
            lastActivityTime = System.currentTimeMillis();
        }

        // The labels are cleared every frame; the current screen or drawMessage sets them again
        // during this paint, and a null label is not drawn.
        leftText = "";
        rightText = "";
        
        g.setColor(AppConfig.colorWhite);
        g.fillRect(0, 0, screenWidth, screenHeight);
        
        int x = screenWidth / 2;
        // Centres the background between the status bar and a strip one small-font line high at
        // the bottom.
        int y = statusBarHeight + (screenHeight - statusBarHeight - AppStatus.smallFont.getHeight()) / 2;
        g.drawImage(Assets.background, x, y, Graphics.HCENTER | Graphics.VCENTER);

        // Check if showing message
        if (null != message && state == 3) {
            // Paint a busy screen
            drawProgress(g);
            // The cancel label goes on the left; key -6 on a progress message cancels it.
            leftText = AppConfig.labelCancel;
            // Draw bottom label
            drawBottomBar(g);
            drawBottomText(g);
        } else {
            g.setFont(mediumFont);
            // Check if message exist
            if (null != message) {
                // Show message screen
                drawMessage(g);
            } else {
                // Draw screen content
            	currentScreen.paint(g, this);
                // Drawn after the screen so that the bar sits on top of its content.
                if (showScrollbar) {
                    drawScrollbar(g);
                }
            }
            // Draw bottom label
            drawBottomBar(g);
            drawBottomText(g);
        }
        
        System.gc();

    }
    
    private int scrollbarWidth = 10;
    
    private void drawScrollbar(Graphics g) {
        // The bar uses the right-hand 10 px column but fills only half of it. The track is cleared
        // to white over the full screen height before the purple thumb is drawn.
        int x = screenWidth - scrollbarWidth;
        int cursorHeight = ItemListScreen.getScrollMax();
        int scrollHeight = contentHeight - cursorHeight;
        int scrollRange = ItemListScreen.getContentHeight() - contentHeight;
        // currentScreen.getScrollOffset() is the scroll position. For example, a 200 px view with
        // a 40 px cursor leaves a 160 px track; a 600 px list gives a 400 px range, so position
        // 100 maps to 40 px. The range must be non-zero.
        int scrollPos = scrollHeight * currentScreen.getScrollOffset() / scrollRange;
        // The thumb is offset below the status bar, so position 0 sits just under the header.
        int y = statusBarHeight + scrollPos;
        g.setColor(AppConfig.colorWhite);
        g.fillRect(x, 0, scrollbarWidth / 2, screenHeight);
        g.setColor(AppConfig.colorPurple);
        g.fillRect(x, y, scrollbarWidth / 2, cursorHeight + 1);
    }

    /**
     * A progress kind (3) starts the animation thread only when none is running, so repeated
     * progress calls just replace the text. This path does not call repaint and relies on the
     * thread's repaints. Any other kind stops the animation and repaints at once.
     */
    private void showMessage(String msg, int kind, WidgetListener listener, Widget next) {
        AppStatus.callback = listener;
        message = msg;
        pendingScreen = next;
        state = kind;
        if (state == 3) {
            titleText = message;
            if (!busy) {
                busy = true;
                worker = new Thread(instance);
                worker.start();
            }
        } else {
            busy = false;
            repaint();
        }
        
    }

    /**
     * The listener is kept in a static field. An unhandled key, or -101 when a progress message is
     * cancelled, is passed to it once, and then it is dropped.
     */
    public void showMessage(String msg, int kind, WidgetListener listener) {
        showMessage(msg, kind, listener, null);
    }

    public void showMessage(String msg, int kind) {
        showMessage(msg, kind, null, null);
    }

    public void showMessage(String msg, int kind, Widget next) {
        showMessage(msg, kind, null, next);
    }

    // Animates the busy dots while a progress message is shown
    public void run() {
        if(busy) {
            animFrame=0;
        }
        synchronized (this) {
            while (busy) {
                try {
                    Thread.sleep(200);
                    animFrame++;
                    // Frames cycle from 1 to 11 at 200 ms each, so one loop takes 2.2 s.
                    if (animFrame > 11) {
                        animFrame = 1;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                repaint();
            }
        }
    }

    protected void keyPressed(int keyCode) {
        final int action = keyMapper.mapKeyCode(keyCode);
        // Kind 6 is passive, so only notes, confirmations, errors and progress messages take keys
        // here; in every other case the current screen handles them.
        if (null != message && state != 6) {
            switch (action) {
                case -7:
                case -5:
                    // For codes -7 and -5: a progress message ignores them, a confirmation clears
                    // itself and sends -33 to the current screen's listener, and a note or error
                    // clears itself and moves to pendingScreen if one is set.
                    if (state != 0 &&
                        state != 2) {

                        if (state == 1) {
                            message = null;
                            currentScreen.listener.onEvent(currentScreen, -33, null);
                            return;

                        }
                        break;
                    }
                    message = null;
                    if (pendingScreen != null) {
                        setScreen(pendingScreen);
                        pendingScreen = null;
                        return;
                    }
                    state = 6;
                    break;

                case -6:
                    // Cancelling a progress message stops the animation and sends -101 to the
                    // callback, which is then dropped. Without a callback, it moves to
                    // pendingScreen if one is set.
                    if (state == 3 && null != message) {
                        message = null;
                        busy = false;
                        state = 6;
                        if (null != callback) {
                            callback.onEvent(this, -101, null);
                            callback = null;
                            return;
                        } else {
                            if (pendingScreen != null) {
                                setScreen(pendingScreen);
                                pendingScreen = null;
                                return;
                            }
                        }

                    }
                    // On a confirmation, -6 only clears the message and shows the current screen
                    // again; no event is sent.
                    if (state == 1) {
                        message = null;
                        setScreen(getCurrentScreen());
                        return;

                    }
                    break;

                // The scroll keys change the offset without bounds, and drawMessage clamps it on
                // the next paint. scrollStep is held between 0 and 1.
                case -2:
                    scrollOffset++;
                    scrollStep++;
                    if (scrollStep > 1) {
                        scrollStep = 1;
                    }
                    break;

                case -1:
                    scrollOffset--;
                    scrollStep--;
                    if (scrollStep < 0) {
                        scrollStep = 0;
                    }
                    break;

                default:
                    // Any other code goes once to the message callback and returns without a
                    // repaint; with no callback, the key only causes a repaint.
                    if (callback != null) {
                        callback.onEvent(this, action, null);
                        callback = null;
                        return;
                    }
                    break;
            }
            repaint();
        } else {
        	// The screen returns 2 to ask for a repaint; any other result leaves the canvas as it
        	// is.
        	if(currentScreen.onKey(action)==2) {
        		repaint();
        	}
        }
    }

    protected void keyRepeated(int keyCode) {
        final int action = keyMapper.mapKeyCode(keyCode);
        // While a message takes keys, only held -2 and -1 have an effect, each scrolling one line
        // per repeat.
        if (null != message && state != 6) {
            switch (action) {
                case -2:
                    scrollOffset++;
                    repaint();
                    break;

                case -1:
                    scrollOffset--;
                    repaint();
                    break;

            }
        } else {
        	if(currentScreen.onKeyRepeat(action)==2) {
        		repaint();
        	}
        }
    }

    private void drawBottomBar(Graphics g) {
        g.setColor(AppConfig.colorPurple);
    	// Also paints the header at the top: a purple band, the left logo, the right logo only on
    	// screens at least 200 px wide, and the curve stretched beneath them.
    	g.fillRect(0, -2, screenWidth+2, Assets.headerLogoInd.getHeight()+10);
    	Image img = Assets.headerLogoInd;
		final int height = img.getHeight();
		g.drawImage(img, 0, 0, Graphics.LEFT | Graphics.TOP);
    	if (screenWidth >= 200) { 
    	img = Assets.headerLogoArab;
		g.drawImage(img, screenWidth - img.getWidth()-5, 0, Graphics.LEFT | Graphics.TOP);
    	}
        
        // Stretch header curve to fit screen width
        img = Assets.stretch(Assets.headerCurve, screenWidth, Assets.headerCurve.getHeight());
        // The curve is scaled to the screen width on every paint and placed directly under the
        // left logo.
        g.drawImage(img, 0, height, Graphics.LEFT | Graphics.TOP);
    
        // The clip is reset to the whole screen so that the bottom bar is drawn in full even if
        // earlier drawing narrowed the clip.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(AppConfig.colorPurple);
        // A plain rectangle follows the rounded one, running from cornerRadius below the bar's top
        // down to its bottom. It squares the lower corners so that only the top corners stay
        // round; for example, a 14 px bar with radius 8 gets a 6 px square strip.
        g.fillRoundRect(0, screenHeight - bottomBarHeight,
            screenWidth, bottomBarHeight, cornerRadius, cornerRadius);
        g.fillRect(0, screenHeight - bottomBarHeight + cornerRadius,
            screenWidth, bottomBarHeight - cornerRadius);
    }

   

	private void drawBottomText(Graphics g) {
        g.setFont(smallFont);
        drawLabels(g);
    }

    private void drawLabels(Graphics g) {
        g.setColor(AppConfig.colorWhite);
        if(menuItems.size()>0 && null==message) {
            drawMenu(g);
        }
        // Display button label
        if (leftText != null) {             
            g.drawString(leftText, 3, screenHeight -1 , Graphics.BOTTOM
                | Graphics.LEFT);
        }
        if (rightText != null) {
            // The right label is inset 5 px on screens under 200 px wide and 10 px otherwise.
            g.drawString(rightText, screenWidth -(screenWidth<200?5:10), screenHeight -1  , Graphics.BOTTOM
                | Graphics.RIGHT);
        }
    }

	private void drawMenu(Graphics g) {
		// The popup is as wide as the widest entry plus 10 px and is aligned to the right edge;
		// each row is one small-font line plus 4 px. cy places the box above the bottom labels:
		// with a 12 px font and 3 entries, cy = screenHeight - 12 - 48 - 5 = screenHeight - 65.
		int popupWidth=0;
        g.setFont(AppConfig.fontHint);
		for(int i=menuItems.size()-1; i>=0; i--) {
		    int l = smallFont.stringWidth(menuItems.elementAt(i).toString());
		    if(popupWidth < l) {
		        popupWidth = l;
            }
        }
		popupWidth+=10;
		int x=screenWidth-popupWidth-1;
		int cy=screenHeight-smallFont.getHeight()-
                (smallFont.getHeight()+4)*menuItems.size()-5;
		g.setColor(AppConfig.colorWhite);
		g.fillRect(x-1, cy ,popupWidth+1,(smallFont.getHeight()+4)*menuItems.size()+2);
		g.setColor(AppConfig.colorPurple);
		g.drawRect(x-1, cy ,popupWidth+1,(smallFont.getHeight()+4)*menuItems.size()+2);
		// i runs from size down to 1, so size - i walks the entries 0, 1, 2 from the top, and the
		// row whose index equals selectedIndex is highlighted.
		for(int i=menuItems.size(); i>0; i--) {
		    if(menuItems.size()-i == selectedIndex) {
                g.setColor(AppConfig.colorPurple);
                g.fillRect(x+2, cy+3, popupWidth-4, smallFont.getHeight());
                g.setColor(AppConfig.colorWhite);
            } else {
                g.setColor(AppConfig.colorBlack);
            }
            g.drawString(menuItems.elementAt(menuItems.size()-i).toString(), x+4, cy+3, Graphics.LEFT|Graphics.TOP);
			cy+=smallFont.getHeight()+4;
		}
        g.setColor(AppConfig.colorWhite);
	}

    private void drawMessage(Graphics g) {
        String lines[] = Ui.wrapText(mediumFont, message, screenWidth - padding - 10, message.length());
        // Number of whole lines that fit: a 200 px content area with a 16 px font gives 196 / 16 =
        // 12.
        int h = (contentHeight - 4) / mediumFontHeight;
        if (lines.length > h) {
            int maxLen = 0;
            int y = screenHeight / 2 - h * mediumFontHeight / 2
                + 4 + mediumFontHeight;
            int count2 = h;

            g.setColor(AppConfig.colorPurple);
            // Calculate the border box size
            maxLen = 0;
            for (int n = 0; n < lines.length; n++) {
                int wid = mediumFont.stringWidth(lines[n]);
                if (wid > maxLen) {
                    maxLen = wid;
                }
            }

            int height = lineHeight * h;
            int xShadow;

            // Draw the border box

            g.setColor(AppConfig.colorWhite);
            xShadow = (screenWidth - maxLen) / 2;
            g.fillRoundRect(xShadow - cornerRadius + 2, y - cornerRadius / 2
                + 2, maxLen + 2 * cornerRadius - 4, height + cornerRadius - 4,
                cornerRadius, cornerRadius);

            // Validate scroll bounds

            if (scrollOffset + count2 > lines.length) {
                // Clamping keeps the window full: 20 lines with 12 visible allow offsets 0 to 8,
                // and any larger value is pulled back to 8.
                scrollOffset = lines.length - count2;
            }
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }

            // Errors are drawn in a different colour
            if (state == 2) {
                g.setColor(AppConfig.colorRed);
            } else {
                g.setColor(AppConfig.colorBlack);
            }

            // Draw the wrapped text in the middle of the screen
            {
                g.setFont(mediumFont);
                for (int i = 0 + scrollOffset; i < count2 + scrollOffset; i++) {
                    g.drawString(lines[i], screenWidth / 2, y, Graphics.HCENTER
                        | Graphics.TOP);
                    y += mediumFontHeight;
                }
            }
        } else {
            int count;
            int maxLen = 0;
            int y = screenHeight / 2 - lines.length * mediumFontHeight / 2
                + mediumFontHeight;
            count = lines.length;
            // if single text, vertical align middle to content
            // otherwise, vertical align middle to screen
            if (lines.length == 1) {
                y = statusBarHeight + contentHeight / 2 - mediumFontHeight / 2;
            }

            // Calculate the border box size
            if (count != 0) {
                maxLen = 0;
                for (int n = 0; n < lines.length; n++) {
                    int wid = mediumFont.stringWidth(lines[n]);
                    if (wid > maxLen) {
                        maxLen = wid;
                    }
                }

            }

            int height = lineHeight * lines.length;
            int xShadow;

            // Draw the border box
            g.setColor(AppConfig.colorWhite);
            xShadow = (screenWidth - maxLen) / 2;
            g.fillRoundRect(xShadow - cornerRadius + 2, y - cornerRadius / 2
                + 2, maxLen + 2 * cornerRadius - 4, height + cornerRadius - 4,
                cornerRadius, cornerRadius);

            // Draw the wrapped text in the middle of the screen
            if (state == 2) {
                g.setColor(AppConfig.colorRed);

            } else {
                g.setColor(AppConfig.colorBlack);
            }

            g.setFont(mediumFont);
            for (int i = 0; i < count; i++) {
                g.drawString(lines[i], screenWidth / 2, y + i * mediumFontHeight,
                    Graphics.HCENTER | Graphics.TOP);
            }
        }
        
        g.setFont(smallFont);
        // The labels follow the kind: a confirmation gets No on the left and Yes on the right, a
        // note or error gets only OK on the right, and a timed-out passive message gets Quit and
        // Login. Progress labels are set in paint.
        if (state == 1) {
            leftText = AppConfig.labelNo;
            rightText = AppConfig.labelYes;
        } else if (state == 0 ||
            state == 2 ) {
            rightText = AppConfig.labelOk;
            leftText = null;
        } else if (timedOut) {
        	leftText = AppConfig.labelQuit;
        	rightText = AppConfig.labelLogin;
        }

    }

    /**
     * Nine dots 10 px apart, starting 45 px left of centre; the dot whose index equals animFrame
     * is purple.
     */
    private void drawProgress(Graphics g) {
        // Draws busy dots
        final int y = statusBarHeight + contentHeight / 2 - mediumFontHeight / 2;
        // The title is drawn on the middle line of the content area, with the dots one font height
        // below it.
        g.setColor(AppConfig.colorBlack);
        g.setFont(mediumFont);
        int x0 = screenWidth / 2 - 45;
        if (titleText != null) {
            g.drawString(titleText, screenWidth / 2, y - 3, Graphics.HCENTER | Graphics.TOP);
        }
        // Dot indices 1 to 9 are compared with animFrame, which runs from 1 to 11, so two frames
        // in each cycle light no dot.
        for (int xi = 1; xi < 10; xi++) {
            g.setColor(AppConfig.colorGray);
            g.fillRoundRect(x0, y + mediumFontHeight, 8, 8, 5, 3);
            if (animFrame == xi) {
                g.setColor(AppConfig.colorPurple);
            } else {
                g.setColor(AppConfig.colorWhite);
            }
            g.fillRoundRect(x0 + 1, y + mediumFontHeight + 1, 6, 6, 5, 3);
            x0 += 10;
        }
    }

    protected void sizeChanged(int w, int h) {
        previousWidth = screenWidth;
        // Only a change of width lays the screen out again; a change of height alone keeps the old
        // metrics.
        widthChanged = screenWidth != w;
        if (widthChanged) {
            recalculateLayout();

            if (widthChanged && getCurrentScreen() != null) {
                // The grid is marked for a fresh layout, and the current screen is reactivated so
                // that it rebuilds for the new width.
                ButtonGrid.initialized = false;
                getCurrentScreen().onActivate();
            }

            // Force repaint with layout from new width
            repaint();
        }
    }
}
