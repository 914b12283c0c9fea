/*
 * Modal, non-resizable dialog with three mutually exclusive radio buttons and a checkbox on the
 * left, and OK and Cancel stacked in a column on the right. The constructor builds the nested
 * panels, fills every caption from Global.getResText, then packs and centres the window. A caller
 * shows it, waits while it is modal, and reads getChoice once OK, Cancel or the window close hides
 * it. OK maps the selected radio button to 0, 1 or 2, while Cancel and closing leave -1. All three
 * exits call saveState, which stores the checkbox in Global.startupDialogEnabled and calls
 * Global.save.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

class StartupDialog extends JDialog {
    private final JPanel         mainPanel           = new JPanel();
    private final JPanel         choicePanel         = new JPanel();
    private final JPanel         optionsPanel        = new JPanel();
    private final TitledBorder   optionsBorder       = BorderFactory.createTitledBorder("");
    private final JRadioButton   openExistingRadioButton = new JRadioButton();
    private final JRadioButton   openLastRadioButton = new JRadioButton();
    private final JRadioButton   createNewRadioButton= new JRadioButton();
    private final JCheckBox      startupDisabledCheckBox = new JCheckBox();
    private final JPanel         buttonsPanel        = new JPanel();
    private final JButton        okButton            = new JButton();
    private final JButton        cancelButton        = new JButton();
    /**
     * Result read by getChoice: -1 until OK is pressed, then 0, 1 or 2 for openExisting, openLast
     * or createNew.
     */
    int        choice;

    public StartupDialog(Frame parent) {
        super(parent);

        choice = -1;
        // Modality means a caller's setVisible(true) blocks until one of the handlers below hides
        // the dialog, so choice is settled by the time it returns.
        setModal(true);
        setResizable(false);
        setContentPane(mainPanel);
        createMainPanel();
        // Pressing Enter triggers OK, so the default selection can be accepted with one key.
        getRootPane().setDefaultButton(okButton);
        // Pre-selecting one button means the group always has a selection, so OK always sets
        // choice to 0, 1 or 2.
        openExistingRadioButton.setSelected(true);

        // Captions are set before pack so the packed size fits the resource texts.
        useLanguage();
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                startupDialog_windowClosing(e);
            }
        });
        
        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centring casts the difference before halving it. For example, a 1920x1080 screen and a
        // 400x200 dialog give 1520/2 = 760 and 880/2 = 440.
        setLocation((int) (screenSize.getWidth() - getWidth()) / 2, (int) (screenSize.getHeight() - getHeight()) / 2);
    }

    /**
     * Runs on a title-bar close, which JDialog's default close operation answers by hiding the
     * dialog. choice stays -1, but the checkbox is still saved.
     */
    private void startupDialog_windowClosing(WindowEvent e) {
        saveState();
    }

    private void createMainPanel() {
        JPanel  panel;

        panel = mainPanel;
        panel.setLayout(new BorderLayout());
        panel.add(choicePanel, BorderLayout.CENTER);
        panel.add(buttonsPanel, BorderLayout.EAST);
        createChoicePanel();
        createButtonsPanel();
    }

    private void createChoicePanel() {
        JPanel  panel;

        panel = choicePanel;
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));
        panel.setLayout(new BorderLayout());
        panel.add(optionsPanel, BorderLayout.CENTER);
        panel.add(startupDisabledCheckBox, BorderLayout.SOUTH);
        createOptionsPanel();
    }

    private void createOptionsPanel() {
        JPanel  panel;
        ButtonGroup grp;

        panel = optionsPanel;
        panel.setBorder(
            BorderFactory.createCompoundBorder(
                optionsBorder,
                new EmptyBorder(8, 16, 8, 16)
            )
        );
        // The panel lays the buttons out and the ButtonGroup makes them exclusive, so each button
        // must be added to both.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(openExistingRadioButton);
        panel.add(openLastRadioButton);
        panel.add(createNewRadioButton);
        grp = new ButtonGroup();
        grp.add(openExistingRadioButton);
        grp.add(openLastRadioButton);
        grp.add(createNewRadioButton);
    }

    private void createButtonsPanel() {
        JPanel  panel;
        BzBorder outerBorder;

        panel = buttonsPanel;
        outerBorder = new BzBorder();
        outerBorder.setOuterBevelType(2);
        panel.setBorder(
            BorderFactory.createCompoundBorder(
                outerBorder,
                new EmptyBorder(8, 8, 8, 8)
            )
        );
        // OK and Cancel form a column with an 8-pixel gap between them. The trailing glue takes
        // the spare height, so the buttons stay at the top.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(okButton);
        panel.add(Box.createVerticalStrut(8));
        panel.add(cancelButton);
        panel.add(Box.createGlue());
        createButton(okButton);
        createButton(cancelButton);
    }

    private void createButton(JButton button) {
        Dimension maximumSize;

        maximumSize = button.getMaximumSize();
        // BoxLayout never stretches a component past its maximum size, so raising the maximum
        // width lets both buttons fill the column at equal width.
        maximumSize.width = Integer.MAX_VALUE;
        button.setMaximumSize(maximumSize);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                button_actionPerformed(e);
            }
        });
    }

    /**
     * Shared handler for both buttons, which dispatches on the event source.
     */
    private void button_actionPerformed(ActionEvent e) {
        Object source;

        source = e.getSource();
        if (source == okButton) {
            okButton_actionPerformed(e);
        }
        if (source == cancelButton) {
            cancelButton_actionPerformed(e);
        }
    }

    private void okButton_actionPerformed(ActionEvent e) {
        // Separate ifs are enough because the ButtonGroup allows only one selected button at a
        // time.
        if (openExistingRadioButton.isSelected())
            choice = 0;
        if (openLastRadioButton.isSelected())
            choice = 1;
        if (createNewRadioButton.isSelected())
            choice = 2;
        // Saving happens before hiding, so the state is written before the caller's blocked
        // setVisible returns.
        saveState();
        setVisible(false);
    }

    private void cancelButton_actionPerformed(ActionEvent e) {
        saveState();
        setVisible(false);
    }

    private void useLanguage() {
        setTitle(Global.getResText(2200));
        okButton.setText(Global.getResText(1000));
        cancelButton.setText(Global.getResText(1001));
        startupDisabledCheckBox.setText(Global.getResText(2204));
        openExistingRadioButton.setText(Global.getResText(2201));
        openLastRadioButton.setText(Global.getResText(2202));
        createNewRadioButton.setText(Global.getResText(2203));
    }

    /**
     * Only disables the button and leaves the selection alone. If openLast were already selected,
     * OK would still give 1.
     */
    public void disableOpenLastRadioButton() {
        openLastRadioButton.setEnabled(false);
    }

    public int getChoice() {
        return choice;
    }

    /**
     * The flag is the inverse of the checkbox: ticking it makes startupDialogEnabled false.
     */
    private void saveState() {
        Global.startupDialogEnabled = !startupDisabledCheckBox.isSelected();
        Global.save();
    }
}
