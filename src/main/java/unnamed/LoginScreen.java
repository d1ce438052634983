/*
 * Draws two labelled boxes, user id above password, and turns key presses into moves between them
 * or listener events. The text itself is edited elsewhere and arrives through setField. The
 * selected index is the only state the keys change, and paint reads it to outline the active box.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Login screen: a user id field and a masked password field. Fire or a digit on a field sends -99
 * with the field index as a String, the right soft key sends 101 (login) and the left one -101.
 */
public class LoginScreen extends PaintedWidget {
    private String userId = "";
    private String password = "";
    private int selected = 0;

    public LoginScreen(AppStatus screen) {
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Puts text into field 0 (user id) or 1 (password).
     */
    public void setField(int index, String text) {
        // Any index other than 0 goes to the password, so 1 and any stray value both overwrite it.
        if (index == 0) {
            userId = text;
        } else {
            password = text;
        }
    }

    public void paint(Graphics g, AppStatus screen) {
        // Each paint sets the shared soft key labels, so they show quit and login whenever this
        // screen is drawn.
        AppStatus.leftText = AppConfig.labelQuit;
        AppStatus.rightText = AppConfig.labelLogin;
        int lineHeight = AppConfig.fontRegular.getHeight() + 2;
        int x = AppStatus.padding;
        int width = AppStatus.screenWidth - x * 2;
        // Rows start one line below topLimit; each field takes a label line, a box line and a gap
        // line, so the two fields span six lines.
        int y = AppStatus.topLimit + lineHeight;
        g.setFont(AppConfig.fontRegular);
        for (int i = 0; i < 2; i++) {
            g.setColor(AppConfig.colorBlack);
            g.drawString(AppConfig.getLabelWithColon(i == 0 ? "title.userid" : "title.password"), x, y,
                    Graphics.TOP | Graphics.LEFT);
            y += lineHeight;
            g.setColor(AppConfig.colorWhite);
            g.fillRect(x, y, width, lineHeight);
            g.setColor(i == selected ? AppConfig.colorMauve : AppConfig.colorSteel);
            g.drawRect(x, y, width, lineHeight);
            if (i == selected) {
                // The selected box gets a second rectangle one pixel outside the first, which
                // thickens its border.
                g.drawRect(x - 1, y - 1, width + 2, lineHeight + 2);
            }
            g.setColor(AppConfig.colorBlack);
            String text = i == 0 ? userId : password;
            // The password is drawn as one asterisk per character, so "abc" shows as "***".
            if (i == 1) {
                StringBuffer mask = new StringBuffer();
                for (int k = 0; k < text.length(); k++) {
                    mask.append('*');
                }
                text = mask.toString();
            }
            g.drawString(text, x + 3, y + 1, Graphics.TOP | Graphics.LEFT);
            y += lineHeight * 2;
        }
    }

    public int onKey(int key) {
        switch (key) {
            case -1:
            case -2:
                // With two fields, 1 - selected flips 0 to 1 and back; these keys return 2 where
                // every other key returns 1.
                selected = 1 - selected;
                return 2;
            case -6:
                listener.onEvent(this, -101, null);
                return 1;
            case -7:
                listener.onEvent(this, 101, null);
                return 1;
            case -5:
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
                listener.onEvent(this, -99, String.valueOf(selected));
                return 1;
        }
        return 1;
    }

    public int onKeyRepeat(int key) {
        return 1;
    }

    public int getScrollOffset() {
        return 0;
    }
}
