/*
 * Modal dialog for choosing the parts of a report: a chart with four sub-chart options, and a
 * table. The constructor copies the six Global report flags into the checkboxes. OK writes all six
 * back and sets ok, while Cancel only hides, so Global stays unchanged. The sub-chart boxes are
 * enabled only while the chart box is selected, and the caller checks isOk once the modal dialog
 * returns.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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

public class ReportContentsDialog extends JDialog {

    private final JPanel mainPanel = new JPanel();
    private final JPanel contentsPanel = new JPanel();
    private final JPanel checkBoxPanel = new JPanel();
    private final JCheckBox chartCheckBox = new JCheckBox();
    private final JCheckBox sfChartCheckBox = new JCheckBox();
    private final JCheckBox tfChartCheckBox = new JCheckBox();
    private final JCheckBox tsChartCheckBox = new JCheckBox();
    private final JCheckBox tfsChartCheckBox = new JCheckBox();
    private final JCheckBox tableCheckBox = new JCheckBox();
    private final JPanel buttonsPanel = new JPanel();
    private final JPanel footerPanel = new JPanel();
    private final JButton okButton = new JButton();
    private final JButton cancelButton = new JButton();
    /**
     * Becomes true only through OK. Closing from the title bar hides the dialog with the JDialog
     * default and leaves it false.
     */
    private boolean ok = false;

    public ReportContentsDialog(Frame parent) {
        super(parent);

        setModal(true);
        setResizable(false);
        setContentPane(mainPanel);
        createMainPanel();
        useLanguage();
        chartCheckBox.setSelected(Global.reportChartEnabled);
        tableCheckBox.setSelected(Global.reportTableEnabled);
        sfChartCheckBox.setSelected(Global.reportSFChartEnabled);
        tfChartCheckBox.setSelected(Global.reportTFChartEnabled);
        tsChartCheckBox.setSelected(Global.reportTSChartEnabled);
        tfsChartCheckBox.setSelected(Global.reportTFSChartEnabled);
        // Called with null to set the initial enabled state of the sub-chart boxes from the loaded
        // flag; the handler ignores its argument.
        checkBox_actionPerformed(null);
        pack();
        Dimension d =Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((int)(d.getWidth() - getWidth())/2, (int)(d.getHeight() - getHeight())/2);
    }

    private void createMainPanel() {
        JPanel mp = mainPanel;
        mp.setLayout(new BorderLayout());
        mp.add(contentsPanel, BorderLayout.CENTER);
        mp.add(buttonsPanel, BorderLayout.EAST);
        createContentsPanel0();
        createButtonsPanel();
    }

    private void createContentsPanel0() {
        JPanel p = contentsPanel;
        p.setLayout(new BorderLayout());
        p.add(checkBoxPanel, BorderLayout.CENTER);
        p.add(footerPanel, BorderLayout.SOUTH);
        createContentsPanel01();
        createContentsPanel02();
    }

    private void createContentsPanel01() {
        JPanel p = checkBoxPanel;
        EmptyBorder b0 = new EmptyBorder(8, 8, 0, 8);
        TitledBorder b1 = new TitledBorder("");
        EmptyBorder b2 = new EmptyBorder(8, 8, 8, 8);
        p.setBorder(BorderFactory.createCompoundBorder(b0,
                        BorderFactory.createCompoundBorder(b1, b2)));
        p.setLayout(new GridBagLayout());
        // Rows 0 to 5: chart first, then the four sub-chart boxes indented in column 1, and the
        // table last on row 5.
        int i = 0;
        p.add(chartCheckBox, createGBC(0, i++));
        p.add(sfChartCheckBox, createGBC(1, i++));
        p.add(tfChartCheckBox, createGBC(1, i++));
        p.add(tsChartCheckBox, createGBC(1, i++));
        p.add(tfsChartCheckBox, createGBC(1, i++));
        p.add(tableCheckBox, createGBC(0, i));
        createCheckBox(chartCheckBox);
        createCheckBox(sfChartCheckBox);
        createCheckBox(tfChartCheckBox);
        createCheckBox(tsChartCheckBox);
        createCheckBox(tfsChartCheckBox);
    }

    /**
     * Column 0 spans both columns with no inset, and column 1 gets a 20 px left inset. Both fill
     * horizontally with weightx 1, so the boxes share the panel's width.
     */
    private GridBagConstraints createGBC(int x, int y) {
        GridBagConstraints c = new GridBagConstraints();
        c.insets = x == 0 ? new Insets(0, 0, 0, 0) : new Insets(0, 20, 0, 0);
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = x == 0 ? 2 : 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        return c;
    }

    private void createCheckBox(JCheckBox cb) {
        cb.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                buttons_actionPerformed(e);
            }
        });
    }

    /**
     * Holds no components; its border only adds space below the checkbox group.
     */
    private void createContentsPanel02() {
        JPanel p = footerPanel;
        p.setBorder(new EmptyBorder(4, 8, 8, 8));
        p.setLayout(new BorderLayout());
    }

    private void createButtonsPanel() {
        JPanel p = buttonsPanel;
        BzBorder b0 = new BzBorder();
        b0.setOuterBevelType(2);
        EmptyBorder b1 = new EmptyBorder(8, 8, 8, 8);
        p.setBorder(BorderFactory.createCompoundBorder(b0, b1));
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.add(okButton);
        p.add(Box.createVerticalStrut(8));
        p.add(cancelButton);
        p.add(Box.createVerticalGlue());
        createButton(okButton);
        createButton(cancelButton);
    }

    private void createButton(JButton b) {
        // An unlimited maximum width lets the vertical BoxLayout stretch both buttons to the same
        // width.
        Dimension d = b.getMaximumSize();
        d.width = Integer.MAX_VALUE;
        b.setMaximumSize(d);
        b.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                buttons_actionPerformed(e);
            }
        });
    }

    /**
     * Buttons and checkboxes share this dispatcher, which routes by the identity of the event
     * source.
     */
    private void buttons_actionPerformed(ActionEvent ev) {
        Object source = ev.getSource();

        if(source == okButton) {
            okButton_actionPerformed(ev);
        }
        if(source == cancelButton) {
            cancelButton_actionPerformed(ev);
        }
        if(source == chartCheckBox) {
            checkBox_actionPerformed(ev);
        }
        if(source == sfChartCheckBox) {
            checkBox_actionPerformed(ev);
        }
        if(source == tfChartCheckBox) {
            checkBox_actionPerformed(ev);
        }
        if(source == tsChartCheckBox) {
            checkBox_actionPerformed(ev);
        }
        if(source == tfsChartCheckBox) {
            checkBox_actionPerformed(ev);
        }
        if(source == tableCheckBox) {
            checkBox_actionPerformed(ev);
        }
    }

    private void checkBox_actionPerformed(ActionEvent e) {
        // Disabling the sub-chart boxes keeps their selection, so their flags are still saved on
        // OK while the chart is unchecked.
        boolean b = chartCheckBox.isSelected();
        sfChartCheckBox.setEnabled(b);
        tfChartCheckBox.setEnabled(b);
        tsChartCheckBox.setEnabled(b);
        tfsChartCheckBox.setEnabled(b);
    }

    private void okButton_actionPerformed(ActionEvent e) {
        // All six flags are written together, so a report reads a consistent set.
        Global.reportChartEnabled = chartCheckBox.isSelected();
        Global.reportTableEnabled = tableCheckBox.isSelected();
        Global.reportSFChartEnabled = sfChartCheckBox.isSelected();
        Global.reportTFChartEnabled = tfChartCheckBox.isSelected();
        Global.reportTSChartEnabled = tsChartCheckBox.isSelected();
        Global.reportTFSChartEnabled = tfsChartCheckBox.isSelected();
        ok = true;
        setVisible(false);
    }

    private void cancelButton_actionPerformed(ActionEvent e) {
        setVisible(false);
    }

    private void useLanguage() {
        okButton.setText(Global.getResText(1000));
        cancelButton.setText(Global.getResText(1001));
        setTitle(Global.getResText(3100));
        tableCheckBox.setText(Global.getResText(3101));
        chartCheckBox.setText(Global.getResText(3102));
        sfChartCheckBox.setText(Global.getResText(1214));
        tfChartCheckBox.setText(Global.getResText(1215));
        tsChartCheckBox.setText(Global.getResText(1216));
        tfsChartCheckBox.setText(Global.getResText(1217));
    }

    public boolean isOk() {
        return ok;
    }
}
