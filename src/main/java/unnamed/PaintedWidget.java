/*
 * Widget base whose paint draws nothing, so subclasses override only what they draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class PaintedWidget extends Widget {
    public void paint(Graphics g, AppStatus screen) {}
}
