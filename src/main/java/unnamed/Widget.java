package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Base for on-screen controls: subclasses supply drawing, key handling and a scroll offset. onActivate
 * does nothing unless overridden.
 */
public abstract class Widget {
  public Command primaryCommand;
  public Command secondaryCommand;
  public WidgetListener listener;
  private String label;

  public abstract void paint(Graphics g, AppStatus screen);
  public abstract int onKey(int key);
  public abstract int onKeyRepeat(int key);
  public abstract int getScrollOffset();

  public void onActivate() { }

  public void setListener(WidgetListener listener) {
      this.listener = listener;
  }

  public void setLabel(String label) {
    this.label = label;
  }
}
