/*
 * A modal, fixed-size progress window shows status text in a scrolling area, an optional progress
 * bar on a 0 to 100 scale, and a Close button that appears only when the dialog is asked to stay
 * open. Both constructors place the dialog at the parent's location and then call Init, which
 * builds the widgets and hands them to PMDPanelLayout for absolute positioning. Two volatile flags
 * coordinate threads. run() polls booleanflag every 100 ms and hides the dialog once it is true.
 * setTrue either sets that flag at once or, after keepOpen(), shows Close and waits until the
 * button sets it.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

class ProgressMonitorDialog extends JDialog implements Runnable {
    ResourceBundle bundle;
    ProgressMonitorDialog pmd;

    JTextArea messageText;
    JScrollPane scrollpane;
    JButton closeButton;
    JProgressBar bar;
    /**
     * Set to true to let run() hide the dialog. It is replaced with a new Boolean rather than
     * changed in place, and it is volatile so the polling thread sees the replacement.
     */
    volatile Boolean booleanflag;
    /**
     * When true, setTrue waits for the user to press Close instead of finishing at once. Pressing
     * Close clears it again.
     */
    volatile Boolean keepopenflag;
    String newName = null;
    /**
     * Fixed window size, also reported as both the minimum and the preferred size by
     * PMDPanelLayout.
     */
    final int PMD_WIDTH = 410;
    final int PMD_HEIGHT = 210;
    static int BUTTON_WIDTH = 87;
    static int BUTTON_HEIGHT = 37;

    public ProgressMonitorDialog(JDialog myparent, String message) {
	super(myparent);
	setLocation(myparent.getLocation());
	Init(message);
    }

    public ProgressMonitorDialog(JFrame myparent, String message) {
	super(myparent);
	setLocation(myparent.getLocation());
	Init(message);

    }

    public void Init(String message) {
	keepopenflag = new Boolean(false);
	booleanflag = new Boolean(false);

	// Four newlines come before the initial message, so it starts below blank lines in the
	// three-row text area.
	messageText = new JTextArea("\n\n\n\n" + message, 3, 1);
	messageText.setLineWrap(true);
	messageText.setWrapStyleWord(true);

	messageText.setEditable(false);
	messageText.setBackground(Color.white);

	scrollpane = new JScrollPane(messageText);
	scrollpane.setHorizontalScrollBarPolicy(
		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	scrollpane.setVerticalScrollBarPolicy(
		ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

	closeButton = new JButton(getMessage("progressmonitordialog.close"));
	// Stays hidden until setTrue runs while keepopenflag is set.
	closeButton.setVisible(false);
	closeButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		// Pressing Close releases both run() and any setTrue caller that is polling booleanflag.
		booleanflag = new Boolean(true);
		keepopenflag = new Boolean(false);
	    }
	});
	bar = new JProgressBar();
	bar.setMaximum(100);
	// The bar starts hidden. Callers reveal it with showBar(true) and drive it with setBar values
	// between 0 and 100.
	showBar(false);

	setCursor(new Cursor(Cursor.WAIT_CURSOR));
	pmd = this;
	JPanel panel = new JPanel();
	panel.setLayout(new PMDPanelLayout(panel));
	getContentPane().add(panel);

	setSize(PMD_WIDTH, PMD_HEIGHT);
	setModal(true);
	setResizable(false);
    }

    /**
     * Loads the ResourceStrings bundle lazily on the first call and exits the process if it cannot
     * be loaded. A missing key is logged and yields an empty string rather than an exception.
     */
    public String getMessage(String key) {

	if (bundle == null) {
	    try {
		bundle = ResourceBundle.getBundle("ResourceStrings");
	    } catch (MissingResourceException e) {
		System.out.println("Could not load Resources");
		System.exit(0);
	    }
	}

	String value = "";
	try {
	    value = (String) bundle.getObject(key);
	} catch (MissingResourceException e) {
	    System.out.println("Could not find " + key);
	}
	return value;
    }

    void keepOpen() {
	keepopenflag = new Boolean(true);
    }

    /**
     * Runs on its own thread, polling booleanflag every 100 ms and ignoring interrupts, then hides
     * the dialog. Because the dialog is modal, hiding it also returns control to any thread
     * blocked in setVisible(true).
     */
    public void run() {

	synchronized (booleanflag) {
	    while (booleanflag.booleanValue() != true) {
		try {
		    Thread.sleep(100);
		} catch (InterruptedException ex) {
		}
	    }

	    setVisible(false);
	}
    }

    void setBar(int n) {
	bar.setValue(n);
    }

    void setFalse() {
	booleanflag = new Boolean(false);
    }

    /**
     * Appends text with no line break, then queues a scroll on the event thread so it runs after
     * the append has been laid out.
     */
    void setMessage(String text) {
	messageText.append(text);

	Runnable scrolling = new Runnable() {
	    public void run() {
		// Moving the rectangle to just below the text's current bounds and asking for it to be
		// visible scrolls the view to the end.
		Rectangle r = messageText.getBounds();
		r.y += r.height;
		messageText.scrollRectToVisible(r);
	    }
	};

	SwingUtilities.invokeLater(scrolling);
    }

    /**
     * Same as setMessage, except the text starts on a new line.
     */
    void setMessageNL(String text) {
	messageText.append("\n" + text);

	Runnable scrolling = new Runnable() {
	    public void run() {
		Rectangle r = messageText.getBounds();
		r.y += r.height;
		messageText.scrollRectToVisible(r);
	    }
	};

	SwingUtilities.invokeLater(scrolling);
    }

    /**
     * Signals completion. Without keepOpen, the flag is set and run() hides the dialog within
     * about 100 ms. With keepOpen, the Close button is shown and this call blocks, polling every
     * 100 ms, until the user presses it.
     */
    void setTrue() {
	if (keepopenflag.booleanValue()) {
	    closeButton.setVisible(true);

	    while (booleanflag.booleanValue() != true) {
		try {
		    Thread.sleep(100);
		} catch (InterruptedException ex) {
		}
	    }
	} else
	    booleanflag = new Boolean(true);
    }

    void showBar(boolean flag) {
	bar.setVisible(flag);
    }
    
    /**
     * The constructor adds the three children to the panel itself, and layoutContainer puts them
     * at fixed coordinates whatever the panel's size.
     */
    public class PMDPanelLayout implements LayoutManager {
        JPanel panel;
        int panelWidth, panelHeight;

        public PMDPanelLayout(Container c) {
            panel = (JPanel) c;
            panel.add(scrollpane);
            panel.add(bar);
            panel.add(closeButton);
        }

        public void addLayoutComponent(String name, Component comp) {
        }

        public void layoutContainer(Container parent) {
            Dimension d = new Dimension();
            d = panel.getSize(d);

            panelWidth = d.width;
            panelHeight = d.height;

            scrollpane.setBounds(25, 15, 350, 90);
            bar.setBounds(25, 120, 350, 17);
            // Places the button below the bar near the text area's right edge: 375 - 87 + 8 = 296,
            // so the button spans x 296 to 383, ending 8 pixels past the area's edge at 375.
            closeButton.setBounds(375 - BUTTON_WIDTH + 8, 142,
                            BUTTON_WIDTH, BUTTON_HEIGHT);
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension minimumLayoutSize(Container parent) {
            Dimension dim = new Dimension(0, 0);
            dim.width = PMD_WIDTH;
            dim.height = PMD_HEIGHT;
            return dim;
        }

        public Dimension preferredLayoutSize(Container parent) {
            Dimension dim = new Dimension(0, 0);
            dim.width = PMD_WIDTH;
            dim.height = PMD_HEIGHT;
            return dim;
        }
    }
}
