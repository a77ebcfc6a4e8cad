/*
 * Lets buttons answer bare key codes per top-level window. registerAction files a key code to
 * button mapping under a parent component. processKeyEvent looks up the table whose parent is the
 * same object as the event source's top-level ancestor. On the key release of a mapped code it
 * clicks that button and consumes the event. Everything else goes to the default handling.
 */
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultFocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * The focus manager for Font Downloader GUI.
 */

public class FdlFocusManager extends DefaultFocusManager {

    /**
     * Holds ActionTable entries, searched linearly and matched by object identity.
     */
    Vector componentList = new Vector();

    public void processKeyEvent(Component comp, KeyEvent evt) {

	// Key events with Ctrl or Alt never trigger a mapped button.
	if (evt.isControlDown() || evt.isAltDown()) {
	    super.processKeyEvent(comp, evt);
	    return;
	}
	// The source must be a JComponent or this cast throws, and a mapping only applies if it was
	// registered with this exact ancestor object.
	Component container = ((JComponent)comp).getTopLevelAncestor();
	Hashtable ht=null;
	for (int i=0; i<componentList.size(); i++) {
	    ActionTable actTable = (ActionTable)componentList.elementAt(i);
	    if (actTable.parentContainer == container) {
		ht=actTable.keytable;
		break;
	    }
	}
	if (ht == null) {
	    super.processKeyEvent(comp, evt);
	    return;
	}
	if (ht.isEmpty()==false) {
	    int keycode = evt.getKeyCode();
	    // Only KEY_RELEASED fires a button, so the press and typed events for the same key still
	    // reach the default handler.
	    if (evt.getID() == KeyEvent.KEY_RELEASED) {
		JButton button = (JButton)ht.get(new Integer(keycode));
		if (button != null) {
		    button.doClick();
		    evt.consume();
		    return;
		}
	    }
	}
	super.processKeyEvent(comp, evt);
    }

    // register the default button to respond to the keycode.
    public void registerAction(int keycode, JButton button, Component parent) {

	// A null button is ignored, so no table is created for it.
	Hashtable ht=null;
	if (button == null)
	    return;

	for (int i=0; i<componentList.size(); i++) {
	    ActionTable actTable = (ActionTable)componentList.elementAt(i);
	    if (actTable.parentContainer == parent) {
		ht=actTable.keytable;
		break;
	    }
	}
	if (ht == null) { // didn't find
	    ActionTable actTable = new ActionTable();
	    actTable.parentContainer=parent;
	    actTable.keytable=new Hashtable();
	    ht=actTable.keytable;
	    componentList.addElement(actTable);
	}
	// Registering the same key code twice for one parent replaces the earlier button.
	ht.put(new Integer(keycode), button);
    }

    class ActionTable {
	public Hashtable keytable;
	public Component parentContainer;
    }

}
