package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Base of the application MIDlet: exposes the start-up progress that ProgressCanvas shows, and the
 * screen it opens once loading is complete. destroyApp ends the MIDlet.
 */
public abstract class BaseMidlet extends MIDlet {

    public abstract int getProgress();

    public abstract String getProgressText();

    public abstract void initScreen();

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
