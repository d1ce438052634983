package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Start-up screen: draws the MIDlet's progress value and text until the value reaches 100, then
 * calls initScreen once. It uses only the system font, since the application fonts, AppStatus and
 * FormItem are not ready while it shows.
 */
public class ProgressCanvas extends Canvas implements Runnable {
    private BaseMidlet midlet;

    public ProgressCanvas(BaseMidlet midlet) {
        this.midlet = midlet;
        new Thread(this).start();
    }

    public void run() {
        while (midlet.getProgress() < 100) {
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        midlet.initScreen();
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        Font font = Font.getDefaultFont();
        g.setColor(AppConfig.colorWhite);
        g.fillRect(0, 0, width, height);
        g.setColor(AppConfig.colorPurple);
        g.drawRect(10, height / 2, width - 20, 8);
        g.fillRect(10, height / 2, (width - 20) * midlet.getProgress() / 100, 8);
        g.setFont(font);
        g.setColor(AppConfig.colorBlack);
        if (midlet.getProgressText() != null) {
            g.drawString(midlet.getProgressText(), width / 2, height / 2 + 12, Graphics.HCENTER | Graphics.TOP);
        }
        g.drawString(midlet.getProgress() + "%", width / 2, height / 2 - 4, Graphics.HCENTER | Graphics.BOTTOM);
    }
}
