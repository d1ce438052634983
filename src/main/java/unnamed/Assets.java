/*
 * Loads the application's PNG resources into static fields, caching each successfully created
 * Image by resource path so a repeated path returns the same object. loadAll must run before the
 * fields are read; it picks one of three header banners by font height and sums two header images
 * into headerHeight. stretch resizes an image separately by nearest-pixel sampling.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Assets {
    
    /**
     * Maps resource path to Image; only non-null loads are stored and nothing here removes
     * entries.
     */
    private static Hashtable cache = new Hashtable();
    
    public static Image logo;
    public static Image background;
    public static Image dot;
    public static Image headerBanner;
    public static Image banking;
    public static Image product;
    public static Image custCare;
    public static Image news;
    public static Image security;
    public static Image setting;
    public static Image headerCurve;
    public static Image headerLogoInd;
    public static Image headerLogoArab;
    public static Image arrowImage;
    public static int headerHeight;
        
    public static void loadAll (int fontHeight) {
        logo = loadImage ("/x-logo.png");
        
        dot = loadImage ("/dot.png");
        
        background = loadImage ("/bg.png");
        
        loadHeaderBanner(fontHeight);      
        
        banking = loadImage ("/Banking.png");
        product = loadImage ("/Product.png");
        custCare = loadImage ("/CustCare.png");
        news = loadImage ("/News.png");
        security = loadImage ("/Security.png");
        setting = loadImage ("/Setting.png");
        
        headerCurve = loadImage ("/header-lengkung.png");
        headerLogoInd = loadImage ("/header-logo-ind.png");
        headerLogoArab = loadImage ("/header-logo-arab.png");
        arrowImage = loadImage ("/arrow.png");
        // Both images must have loaded, since loadImage yields null on failure.
        headerHeight = headerLogoInd.getHeight() +
                headerCurve.getHeight();
    }

    public static Image loadImage (String path) {
        Image img = null;
        
        // Check in the loaded images
        if (cache.containsKey(path)) {
            img = (Image)cache.get (path);
            return img;
        }
        
        // On IOException the trace is printed and null returned; null is not cached, so a later
        // call retries the path.
        try {
            img = Image.createImage ( path);
        }catch (IOException ex) {
            ex.printStackTrace();
        }
        if (img != null) {
            cache.put (path, img);
        }
        return img;
    }    
    
    private static void loadHeaderBanner (int fontHeight) {
        // E.g. fontHeight 16 selects /a2.png, 18 or more selects /a3.png, and 14 or less selects
        // /a1.png.
        if (fontHeight > 14 && fontHeight < 18 ) {
            headerBanner = loadImage("/a2.png");
            
        }else if (fontHeight >= 18) {
            headerBanner = loadImage("/a3.png");
            
        }else {
            headerBanner = loadImage("/a1.png");
            
        }        
    }

    /**
     * Returns a version of the given image stretched to the given size
     * by using sampling.
     *
     * @param src original image
     * @param w required width after stretch
     * @param h required height after stretch
     * @return stretched image
     */
      public static Image stretch(Image src, int w, int h) {
          Image tmp;
         int srcWidth = src.getWidth();
         int srcHeight = src.getHeight();
         tmp = Image.createImage(w, srcHeight);
         Graphics g = tmp.getGraphics();
         int so = 0;
         // The step per output column is in 16.16 fixed point, started half a step in so each
         // column samples near a source column's centre; e.g. width 100 to 50 gives speed 131072
         // (2.0), so column 0 shows source column 1 and column 1 shows column 3.
         int speed = (srcWidth << 16) / w;
         so += speed >> 1;
         for (int i = 0; i < w; i++) {
             // The one-pixel clip plus the left shift by so>>16 places exactly that source column
             // at x = i.
             g.setClip(i, 0, 1, srcHeight);
             g.drawImage(src, i - (so >> 16), 0, Graphics.TOP |
                     Graphics.LEFT);
             so += speed;
         }

         // The second pass scales the rows of the width-stretched image the same way to reach
         // height h.
         Image r = Image.createImage(w, h);
         g = r.getGraphics();
         so = 0;
         speed = (srcHeight << 16) / h;
         so += speed >> 1;
         for (int i = 0; i < h; i++) {
             g.setClip(0, i, w, 1);
             g.drawImage(tmp, 0, i - (so >> 16), Graphics.TOP |
                     Graphics.LEFT);
             so += speed;
         }

         return r;
    }
}
