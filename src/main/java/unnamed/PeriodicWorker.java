/*
 * Draws the logo with a line of text centred below it, and schedules a one-shot timer task 500 ms
 * after construction. onDismiss cancels that timer and reports -101 to the listener.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen showing the logo with a line of text; it reports itself done after a short delay.
 */
public class PeriodicWorker extends PaintedWidget {
    private Timer timer;
    private String text;
    private int height, width;

    public PeriodicWorker(AppStatus display, String text) {
        this.text = text;
        // The screen size is captured at construction and is not updated if the canvas is later
        // resized.
        this.height = AppStatus.screenHeight;
        this.width = AppStatus.screenWidth;
        startTimer();
    }

    public void paint(Graphics g, AppStatus appStatus) {
        super.paint(g, appStatus);
        drawCenteredText(g, appStatus);
    }

    private void drawCenteredText(Graphics g, AppStatus appStatus) {
        // Null labels are skipped by AppStatus, so the bottom bar stays empty on this screen.
        appStatus.leftText = null;
        appStatus.rightText = null;
        g.setColor(AppConfig.colorBlack);
        g.setFont(AppConfig.fontError);
        final Image logo = Assets.logo;
        final int x = width / 2;
        g.drawImage(logo, x, (height - Assets.headerHeight) / 2 + Assets.headerHeight - AppConfig.fontHint.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
        g.drawString(text, x, Assets.headerHeight + AppConfig.fontRegular.getHeight() / 2 + (height - Assets.headerHeight) / 2 + logo.getHeight() / 2 - AppConfig.fontHint.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * The key code is returned unchanged, so AppStatus repaints only when the code itself equals
     * 2.
     */
    public int onKey(int event) {
    	return event;
    }

    /**
     * Always returns 2, so every held key causes a repaint.
     */
    public int onKeyRepeat(int event) {
    	return 2;
    }
    
    public int getScrollOffset() {
    	return 0;
    }

    private void startTimer() {
        final PeriodicWorkerTask task = new PeriodicWorkerTask(this);
        timer = new Timer();
        timer.schedule(task, 500);
    }

	/**
	 * The listener is called without a null check, so it must be set before this runs.
	 */
	protected void onDismiss() {
        timer.cancel();
        timer = null;
        listener.onEvent(this, -101, null);
	}
}
