/*
 * A one-row status bar built with GridBagLayout: a stretching text label on the left and a
 * progress bar at its preferred width on the right, each inside a lowered bevel border.
 * displayStatus replaces the label text and revalidates the bar so the new text is laid out.
 * getProgressBar and setMinMaxValue let callers drive the bar.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class StatusBarPanel extends JPanel {

    JLabel              statusText;
    JProgressBar        progressBar;

    public StatusBarPanel() {
	GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();
	setLayout(gbl);

	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 0;
	gbc.gridy = 0;
	// A weightx of 1.0 gives all extra width to the text panel. The bar panel later gets 0.0 and
	// keeps its preferred width.
	gbc.weightx = 1.0;
	gbc.weighty = 0.0;
	gbc.gridwidth = 2;
	gbc.gridheight = 1;

	JPanel  textPanel = new JPanel();
	textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
        textPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
	// The blank initial text gives the label a non-zero preferred width before any status is
	// shown.
	statusText = new JLabel("                                     ",
				SwingConstants.LEFT);
	// Rigid 4-pixel spacers above and below the label add vertical padding inside the bevel.
	textPanel.add(Box.createRigidArea(new Dimension(1, 4)));
	textPanel.add(statusText);
	statusText.validate();
	textPanel.add(Box.createRigidArea(new Dimension(1, 4)));
	gbl.setConstraints(textPanel, gbc);
	add(textPanel);
	textPanel.validate();

	JPanel barPanel = new JPanel();
	barPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
	progressBar = new JProgressBar();
	progressBar.setBorderPainted(false);
	progressBar.setForeground(Color.blue);
	barPanel.add(progressBar);
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.gridx = 3;
	gbc.gridy = 0;
	gbl.setConstraints(barPanel, gbc);
	add(barPanel);
    }

    public void displayStatus(String status) {
	statusText.invalidate();
	statusText.setText(status);
	// The label's grandparent is this panel (label, then textPanel, then StatusBarPanel), so the
	// whole bar is revalidated for the new text width.
	statusText.getParent().getParent().validate();
    }

    public JProgressBar getProgressBar() {
	return progressBar;
    }

    public void setMinMaxValue(int min, int max) {
	progressBar.setMinimum(min);
	progressBar.setMaximum(max);
    }
}
