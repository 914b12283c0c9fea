/*
 * Modal dialog with one checkbox asking whether a signal table should be included, plus OK and
 * Cancel. Since it is modal, a caller's setVisible(true) returns only after OK, Cancel or the
 * close box hides it; then isOk tells whether OK was pressed and isSignalTableEnabled gives the
 * choice. The choice lives in a static field, so all instances share it and the last confirmed
 * value preselects the checkbox next time.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

//======================================================================//

public class
ExcelContentsDialog extends JDialog {
private final JPanel mainPanel = new JPanel();
private final JPanel contentsPanel = new JPanel();
private final JCheckBox signalTableCheckBox = new JCheckBox();
private final JPanel buttonsPanel = new JPanel();
private final JButton okButton = new JButton();
private final JButton cancelButton = new JButton();
/**
 * Set only by OK; Cancel and the window close box, which hides a JDialog by default, leave it
 * false.
 */
private boolean ok = false;
private static boolean signalTableEnabled = false;

//----------------------------------------------------------------------//

public
ExcelContentsDialog(Frame owner) {
	super(owner);

	setModal(true);
	setResizable(false);
	setContentPane(mainPanel);
	createMainPanel();
	// Enter in the dialog triggers OK.
	getRootPane().setDefaultButton(okButton);
	useLanguage();
	signalTableCheckBox.setSelected(signalTableEnabled);
	// Packing first gives the dialog its real size; before that getWidth and getHeight are 0 and
	// centering would be off. Example: a 300-pixel-wide dialog on a 1920-pixel screen gets x =
	// (1920 - 300) / 2 = 810.
	pack();

	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	setLocation(
		(int)(screenSize.getWidth() - getWidth()) / 2,
		(int)(screenSize.getHeight() - getHeight()) / 2
	);
}

//----------------------------------------------------------------------//

private void
createMainPanel() {
	JPanel panel = mainPanel;

    	panel.setLayout(new BorderLayout());
	panel.add(contentsPanel, BorderLayout.CENTER);
	panel.add(buttonsPanel, BorderLayout.EAST);

	createContentsPanel();
	createButtonsPanel();
}

//----------------------------------------------------------------------//

private void
createContentsPanel() {
	JPanel panel = contentsPanel;

	// An untitled TitledBorder draws a frame around the checkbox, with 8 pixels of padding outside
	// and inside it.
	panel.setBorder(BorderFactory.createCompoundBorder(
		new EmptyBorder(8, 8, 8, 8),
		BorderFactory.createCompoundBorder(
			new TitledBorder(""),
			new EmptyBorder(8, 8, 8, 8)
		)
	));
	panel.add(signalTableCheckBox);
}

//----------------------------------------------------------------------//

private void
createButtonsPanel() {
	JPanel panel = buttonsPanel;

	BzBorder buttonsBorder = new BzBorder();
	buttonsBorder.setOuterBevelType(2);

	panel.setBorder(BorderFactory.createCompoundBorder(
		buttonsBorder,
		new EmptyBorder(8, 8, 8, 8)
	));
	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	panel.add(okButton);
	panel.add(Box.createVerticalStrut(8));
	panel.add(cancelButton);
	// Glue takes the spare height, keeping both buttons at the top of the east panel.
	panel.add(Box.createVerticalGlue());

	createButton(okButton);
	createButton(cancelButton);
}

//----------------------------------------------------------------------//

private void
createButton(JButton button) {
	Dimension size = button.getMaximumSize();
	// An unbounded maximum width lets BoxLayout stretch the button to the panel width, so OK and
	// Cancel end up the same width.
	size.width = Integer.MAX_VALUE;
	button.setMaximumSize(size);

	button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			buttons_actionPerformed(e);
		}
	});
}

//----------------------------------------------------------------------//

private void
useLanguage() {
    	okButton.setText(Global.getResText(1000));
    	cancelButton.setText(Global.getResText(1001));
	setTitle(Global.getResText(3000));
	signalTableCheckBox.setText(Global.getResText(3001));
}

//----------------------------------------------------------------------//

private void
buttons_actionPerformed(ActionEvent e) {
	Object source = e.getSource();

	// Dispatch is by object identity, because the listener logic from createButton is shared by
	// both buttons.
	if (source == okButton) {
		okButton_actionPerformed(e);
	}
	if (source == cancelButton) {
		cancelButton_actionPerformed(e);
	}
}

//----------------------------------------------------------------------//

private void
okButton_actionPerformed(ActionEvent e) {
	// The choice and ok are stored before hiding, because hiding is what returns control to the
	// caller waiting on the modal dialog.
	signalTableEnabled = signalTableCheckBox.isSelected();
	ok = true;
	setVisible(false);
}

//----------------------------------------------------------------------//

private void
cancelButton_actionPerformed(ActionEvent e) {
	setVisible(false);
}

//----------------------------------------------------------------------//

public boolean
isOk() {
	return ok;
}

//----------------------------------------------------------------------//

public boolean
isSignalTableEnabled() {
	// Reads the static field, not the checkbox, so after Cancel it is the previous confirmed
	// choice, or false if there was none.
	return signalTableEnabled;
}

//----------------------------------------------------------------------//

}

//======================================================================//
