/*
 * Paints the about image stretched to the canvas size, then draws the version, build and
 * compile-date lines at fixed pixel positions on top of it. The text comes from the lazily loaded
 * "ResourceStrings" bundle, and the build and date values come from fdlVersion.
 */
import java.awt.Canvas;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

class FdlCanvas extends Canvas {

  /**
   * ICON_WIDTH and ICON_HEIGHT match the canvas size, so the image fills the whole canvas with its
   * corner at 0,0.
   */
  int WIDTH=350, HEIGHT=180, ICON_WIDTH=350, ICON_HEIGHT=180;

  //Fonts used in the "about" panel.

  Font smallFont = new Font("sansserif", Font.PLAIN, 10);
  ResourceBundle bundle;


  public FdlCanvas() {
    setSize(WIDTH, HEIGHT);
   }

  /**
   * A missing bundle ends the program, while a missing key prints a line and yields the empty
   * string.
   */
  public String getMessage(String key) {
    if (bundle == null) {
      try {
        bundle = ResourceBundle.getBundle( "ResourceStrings" );
      } catch (MissingResourceException e) {
        System.out.println("Could not load Resources");
        /** Since we can't recover from a missing resource, quit **/ 
        System.exit(0);
      }
    }
    String value="";
    try {
      value = (String)bundle.getObject(key);
    } catch (MissingResourceException e) {
      System.out.println("Could not find " + key );
    }
    return value;
  }



  /**
   * The icon is reloaded from disk on every repaint. The strings are drawn after the image so that
   * they appear over it.
   */
  public void paint(Graphics g) {

        String version=getMessage("fontdownloadermainframe.version_2_dot_0_for_solaris_os");
        String buildNum = getMessage("fontdownloadermainframe.build") + " " + fdlVersion.build();
        String date =  getMessage("fontdownloadermainframe.compiled") + " " + fdlVersion.date();

        // The file name is appended with no separator, so ICON_HOME has to end with one.
        String iconpath = (FontDownloaderMainFrame.ICON_HOME + "fdl_about.gif");
        ImageIcon fdlicon = new ImageIcon(iconpath);
        if (fdlicon != null) {
          Image img = fdlicon.getImage();
          if (img != null) {
            g.drawImage(img, 0, 0, ICON_WIDTH, ICON_HEIGHT, this);
          }
        }

         g.drawString(version, 103, 77);
        g.drawString(buildNum, 185, 144);
        g.drawString(date,  185, 159);
  }

}
