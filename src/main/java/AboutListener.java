/*
 * Builds a modal, non-resizable about dialog once, in the constructor, with an FdlCanvas on a
 * white panel. actionPerformed shows the same dialog on each call. A click on the dialog, the
 * panel or the canvas hides it, and so does a key press on the canvas. getMessage loads the
 * "ResourceStrings" bundle on first use and reuses it after that.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JPanel;

class AboutListener extends AbstractAction {

  /**
   * The constructor uses these per-instance sizes for the dialog, so changing them only affects
   * dialogs built afterwards.
   */
  int WIDTH=360;

  int HEIGHT=220;
  JDialog aboutBox;
  FdlCanvas fdlCanvas;
  AboutMouseListener aml;

  //Fonts used in the "about" panel.

  Font largeFont = new Font("serif", Font.PLAIN, 24);
  Font mediumFont = new Font("sansserif", Font.PLAIN, 14);
  Font smallFont = new Font("sansserif", Font.PLAIN, 10);


  ResourceBundle bundle;

  public AboutListener(FontDownloaderMainFrame frame) {
    // This works before any bundle is set because getMessage loads the bundle lazily the first
    // time it runs.
    aboutBox = new JDialog(frame, getMessage("fontdownloadermainframe.about_font_downloader"), true);
    aboutBox.setSize(WIDTH, HEIGHT);
    aboutBox.setModal(true);
    aboutBox.setBackground(Color.white);

    // One listener instance is shared by the dialog, panel and canvas, so a click on any of them
    // hides the dialog.
    aml = new AboutMouseListener(this);
    aboutBox.addMouseListener(aml);

    fdlCanvas = new FdlCanvas();
    fdlCanvas.addMouseListener(aml);
    JPanel iconPanel = new JPanel();
    iconPanel.setBackground(Color.white);
    iconPanel.add(fdlCanvas);
    iconPanel.addMouseListener(aml);

    aboutBox.getContentPane().add(iconPanel);
    aboutBox.setResizable(false);

    // Only the canvas gets a key listener, so a key press closes the box only while the canvas has
    // keyboard focus.
    fdlCanvas.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        aboutBox.setVisible(false);
      }
    } );
  }

  public void actionPerformed(ActionEvent e) {
      // The dialog is modal, so this call blocks until a click or key press hides it.
      aboutBox.setVisible(true);

  }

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
    // If the key is missing, the empty string is returned and only a console line is printed.
    String value="";
    try {
      value = (String)bundle.getObject(key);
    } catch (MissingResourceException e) {
      System.out.println("Could not find " + key );
    }
    return value;
  }

  /**
   * This is a static nested class, so it reaches the dialog through the explicit owner reference
   * rather than through an enclosing instance.
   */
  static class AboutMouseListener extends MouseAdapter {

    private final AboutListener owner;

    AboutMouseListener(AboutListener owner) {
      this.owner = owner;
    }

    public void mouseClicked(MouseEvent e) {
      owner.aboutBox.setVisible(false);
    }
  }

}
