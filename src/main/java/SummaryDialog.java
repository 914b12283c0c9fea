/*
 * Modal, non-resizable dialog showing three counters from Global (dataRead, dataAdded,
 * dataMatched) in a captioned grid above a single Close button. The constructor lays out the
 * panels, sets the captions from resource texts, copies the counter values into the value labels
 * once, and then packs and centres the window. The numbers are a snapshot, so later changes to the
 * Global counters do not reach an instance that already exists. Close only hides the dialog and
 * writes nothing back.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

class SummaryDialog extends JDialog {
    private final JPanel            mainPanel           = new JPanel();
    private final JPanel            summaryPanel        = new JPanel();
    private final JLabel            crossLabel          = new JLabel();
    private final JLabel            readCaptionLabel    = new JLabel();
    private final JLabel            readLabel           = new JLabel();
    private final JLabel            addedCaptionLabel   = new JLabel();
    private final JLabel            addedLabel          = new JLabel();
    private final JLabel            matchedCaptionLabel = new JLabel();
    private final JLabel            matchedLabel        = new JLabel();
    private final JPanel            buttonsPanel        = new JPanel();
    private final JButton           closeButton         = new JButton();

    public SummaryDialog(Frame parent) {
        super(parent);

        setModal(true);
        setResizable(false);
        setContentPane(mainPanel);
        createMainPanel();
        getRootPane().setDefaultButton(closeButton);

        useLanguage();
        
        // Values are filled in before pack, so the window is measured with its final contents. The
        // value labels also carry a fixed preferred size from createLabel.
        readLabel.setText(Integer.toString(Global.dataRead));
        addedLabel.setText(Integer.toString(Global.dataAdded));
        matchedLabel.setText(Integer.toString(Global.dataMatched));

        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Example of centring: a 1280x1024 screen and a 200x150 dialog give 1080/2 = 540 and 874/2
        // = 437.
        setLocation((int) (screenSize.getWidth() - getWidth()) / 2,
                (int) (screenSize.getHeight() - getHeight()) / 2);
    }

    private void createMainPanel() {
        JPanel  panel;

        panel = mainPanel;
        panel.setLayout(new BorderLayout());
        panel.add(summaryPanel, BorderLayout.CENTER);
        panel.add(buttonsPanel, BorderLayout.SOUTH);
        createSummaryPanel();
        createButtonsPanel();
    }

    private void createSummaryPanel() {
        JPanel  panel;
        GridBagLayout gridbag;

        panel = summaryPanel;
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));
        gridbag = new GridBagLayout();
        panel.setLayout(gridbag);
        // Resulting grid: crossLabel alone sits at row 0 column 0, the captions fill column 0 in
        // rows 1 to 3, and each value sits in column 1 beside its caption. createLabelConstraints
        // takes the row first.
        gridbag.setConstraints(crossLabel, createLabelConstraints(0, 0));
        panel.add(crossLabel);
        gridbag.setConstraints(readCaptionLabel, createLabelConstraints(1, 0));
        panel.add(readCaptionLabel);
        gridbag.setConstraints(addedCaptionLabel, createLabelConstraints(2, 0));
        panel.add(addedCaptionLabel);
        gridbag.setConstraints(matchedCaptionLabel, createLabelConstraints(3, 0));
        panel.add(matchedCaptionLabel);
        gridbag.setConstraints(readLabel, createLabelConstraints(1, 1));
        panel.add(readLabel);
        gridbag.setConstraints(addedLabel, createLabelConstraints(2, 1));
        panel.add(addedLabel);
        gridbag.setConstraints(matchedLabel, createLabelConstraints(3, 1));
        panel.add(matchedLabel);
        // Styling after the labels are added still counts, because nothing is measured until pack.
        createHorzCaptionLabel(readCaptionLabel);
        createHorzCaptionLabel(addedCaptionLabel);
        createHorzCaptionLabel(matchedCaptionLabel);
        createLabel(readLabel);
        createLabel(addedLabel);
        createLabel(matchedLabel);
    }

    /**
     * Takes row then column and stores them into gridy and gridx, so (2, 1) puts a component at
     * gridx 1, gridy 2. Equal weights with fill BOTH share any extra space evenly and stretch each
     * label to its cell. ipadx and ipady add internal padding on top of the label's own size.
     */
    GridBagConstraints createLabelConstraints(int row, int col) {
        GridBagConstraints c;

        c = new GridBagConstraints();
        c.gridx = col;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.ipadx = 8;
        c.ipady = 4;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        return c;
    }

    /**
     * Value cells get a fixed 48x19 preferred size, so the number boxes start equal whatever their
     * digit count. The text is centred and the background opaque, and bevel type 2 sets them apart
     * from the captions, which use 1.
     */
    private void createLabel(JLabel label) {
        BzBorder border;

        border = new BzBorder();
        border.setOuterBevelType(2);
        label.setPreferredSize(new Dimension(48, 19));
        label.setBorder(border);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setOpaque(true);
    }

    /**
     * Caption cells are centred and opaque, with bevel type 1 in contrast to the value cells.
     */
    private void createHorzCaptionLabel(JLabel label) {
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setOpaque(true);
        BzBorder border;
        border = new BzBorder();
        border.setOuterBevelType(1);
        label.setBorder(border);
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
        // FlowLayout centres the single Close button at its preferred size.
        panel.setLayout(new FlowLayout());
        panel.add(closeButton);
        createButton(closeButton);
    }

    private void createButton(JButton button) {
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                button_actionPerformed(e);
            }
        });
    }

    /**
     * Checks the source, so only closeButton's events hide the dialog.
     */
    private void button_actionPerformed(ActionEvent e) {
        Object source;

        source = e.getSource();
        if (source == closeButton) {
            closeButton_actionPerformed(e);
        }
    }

    /**
     * Hiding ends the modal wait in the caller. The dialog is not disposed here.
     */
    private void closeButton_actionPerformed(ActionEvent e) {
        setVisible(false);
    }

    private void useLanguage() {
        setTitle(Global.getResText(1800));
        closeButton.setText(Global.getResText(1002));
        readCaptionLabel.setText(Global.getResText(1801));
        addedCaptionLabel.setText(Global.getResText(1802));
        matchedCaptionLabel.setText(Global.getResText(1803));
    }
}
