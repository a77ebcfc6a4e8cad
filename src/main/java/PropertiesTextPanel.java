/*
 * Holds a single-line, borderless text field in a FlowLayout with no horizontal gap, and filters
 * its keys so it can only be viewed. A key listener consumes key events other than the main and
 * keypad left and right arrows, which stops the text being changed through typing. setText is how
 * content is replaced.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class PropertiesTextPanel extends JPanel {
    public FixedTextField textf;
    int textWidth;
    int mywidth;

    public PropertiesTextPanel(int width) {
	mywidth = width;
	textWidth = width - 50;
	// The initial text is blank. For example, PropertiesTextPanel(300) gives a 250-pixel field
	// inside a panel sized 280 by 20.
	textf = new FixedTextField(this, "         ", textWidth);
	// Drops the field's registered keyboard actions before the key filter is attached.
	textf.resetKeyboardActions();
	FlowLayout flowLayout = new FlowLayout();
	flowLayout.setHgap(0);
	setLayout(flowLayout);
	setSize(width - 20, 20);
	setVisible(true);
	add(textf);
	addActions();
    }

    void addActions() {
	// Listener to capture keyboard inputs, letting only the
	// left and right arrow keys through
	textf.addKeyListener(new KeyAdapter() {

	    public void keyPressed(KeyEvent evt) {
		int code = evt.getKeyCode();
		if (code == KeyEvent.VK_RIGHT) 
		    return;
		if (code == KeyEvent.VK_LEFT) 
		    return;
		if (code == KeyEvent.VK_KP_RIGHT) 
		    return;
		if (code == KeyEvent.VK_KP_LEFT) 
		    return; 
		evt.consume();
	    }

	    public void keyReleased(KeyEvent evt){
		int code = evt.getKeyCode();
		if (code == KeyEvent.VK_RIGHT) 
		    return;
		if (code == KeyEvent.VK_LEFT) 
		    return;
		if (code == KeyEvent.VK_KP_RIGHT) 
		    return;
		if (code == KeyEvent.VK_KP_LEFT) 
		    return; 
		evt.consume();
	    }

	    // For typed events getKeyCode returns VK_UNDEFINED, so none of the arrow checks match and
	    // every typed character is consumed.
	    public void keyTyped(KeyEvent evt) {
		int code = evt.getKeyCode();
		if (code == KeyEvent.VK_RIGHT) 
		    return;
		if (code == KeyEvent.VK_LEFT) 
		    return;
		if (code == KeyEvent.VK_KP_RIGHT) 
		    return;
		if (code == KeyEvent.VK_KP_LEFT) 
		    return; 
		evt.consume();
	    }

	});

    }

    public void setText(String text) {
	textf.setText(text);
    }

    static class FixedTextField extends JTextField {
	private final PropertiesTextPanel outer;
	int textLen;

	public FixedTextField(PropertiesTextPanel outer, String text, int widthX) {
	    super(text);
	    this.outer = outer;
	    textLen = widthX;
	    setFont(FontDownloaderMainFrame.defaultFont);
	    setBorder(null); // no border
	    setOpaque(true);
	}

	/**
	 * Fixes the width at textLen but takes the height from the normal preferred size, so
	 * FlowLayout does not size the field to its text.
	 */
	public Dimension getPreferredSize() {
	    return new Dimension(textLen, super.getPreferredSize().height);
	}
    }
}
