/*
 * Starts the application. The first startApp call takes the Display, vibrates, shows a
 * ProgressCanvas built on this MIDlet and steps a progress value from 20 to 100 while fonts,
 * images and the settings store are prepared, pausing 100 ms between steps. The current step is
 * exposed through getProgress and getProgressText. initScreen starts a BankingController, and
 * destroyApp logs storeName before clearing the display.
 */
package ajf.muamalat;

import javax.microedition.lcdui.Display;

import unnamed.AppConfig;
import unnamed.AppState;
import unnamed.Assets;
import unnamed.BankingController;
import unnamed.BaseMidlet;
import unnamed.ProgressCanvas;
import unnamed.RecordStoreUtil;
import unnamed.SettingRecord;
import unnamed.Ui;

public class MMOBILEMIDlet extends BaseMidlet {
    private Display display;
    private int progress;
    private String message;
    public static String storeName;

    public MMOBILEMIDlet() {
    }

    public void startApp() {
        // A null display marks the first start. Later calls, such as after pauseApp, only re-show
        // the current screen instead of reloading everything.
        if (display == null) {
            display = Display.getDisplay(this);
            display.vibrate(500);
            ProgressCanvas progressCanvas = new ProgressCanvas(this);
            display.setCurrent(progressCanvas);
            // loading configuration
            setProgress(20, "loading configuration");
            try {Thread.sleep(100);} catch (Exception e) {e.printStackTrace();}
           
            Ui.initFonts();
            // loading img
            setProgress(50, "loading images");
            try {Thread.sleep(100);} catch (Exception e) {e.printStackTrace();}
            
            // loading img
            Assets.loadAll(AppConfig.fontHint.getHeight());
            setProgress(80, "loading database");
            try {Thread.sleep(100);} catch (Exception e) {e.printStackTrace();}
            
            // Despite the "loading database" text, this step only makes sure the settings store
            // exists.
            checkConnection();
            try {Thread.sleep(100);} catch (Exception e) {e.printStackTrace();}
            setProgress(90, "Application initialized");
            try {Thread.sleep(100);} catch (Exception e) {e.printStackTrace();}
            setProgress(100, "Application initialized");
        }
        else {
            display.setCurrent(display.getCurrent());
        }
    }

    public void initScreen() {
		new BankingController(this).start();
	}
	
	public void pauseApp() {
        System.gc();
    }

    public void destroyApp(boolean flag) {
        // storeName is public and static, so the value logged is whatever was last assigned to it,
        // or null if nothing was.
        AppState.logLogin(storeName);
        display = null;
        super.destroyApp(flag);
    }

    /**
     * The progress value and message are read back only through getProgress and
     * getProgressText.
     */
    private void setProgress(int progress, String text) {
        this.progress = progress;
        this.message = text;
    }

    public int getProgress() {
        return progress;
    }

    public String getProgressText() {
        return message;
    }
    
    private void checkConnection(){
    	// The default settings (font 0, "in", no timeout) are written on a first run, when the
    	// settings store does not exist yet; later starts keep the stored choices.
    	if(!RecordStoreUtil.exists(AppConfig.settingStoreName)){
    		SettingRecord.save(0, "in", 0);
    	}
    }
}
