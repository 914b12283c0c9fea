/*
 * Modal dialog that edits the global query filters: a material filter picked from a checkbox list,
 * and a date and time range. The constructor builds the component tree through the create*
 * methods, sets the localized captions and sizes the window. It then loads the current state from
 * Global and calls the two checkbox handlers directly to match the enabled state and colours.
 * Every listener routes through button_actionPerformed, which dispatches by event source. Only the
 * OK handler writes back to Global and to the fastener objects and sets ok; because the dialog is
 * modal, a caller can read isOk once the dialog is hidden.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

class QueryDialog extends JDialog {
	private final JPanel mainPanel = new JPanel();
	private final JPanel queryPanel0 = new JPanel();
	private final JPanel materialPanel0 = new JPanel();
	private final JCheckBox materialCheckBox = new JCheckBox();
	private final JPanel materialPanel01 = new JPanel();
	private final JScrollPane materialScrollPane = new JScrollPane();
	private final JPanel materialCheckBoxListPanel = new JPanel();

	// Calendar filter
	private final JPanel calendarPanel0 = new JPanel();
	private final JCheckBox calendarCheckBox = new JCheckBox();
	private final JPanel calendarPanel01 = new JPanel();

    // Calendar captions
	private final JLabel dateLabel = new JLabel();
	private final JLabel timeLabel = new JLabel();

	private final JLabel dateFromLabel = new JLabel();
	private final JLabel timeFromLabel = new JLabel();
	private final JLabel dateToLabel = new JLabel();
	private final JLabel timeToLabel = new JLabel();

	private final JTextField dateFromTextField = new JTextField();
	private final JTextField timeFromTextField = new JTextField();
	private final JTextField dateToTextField = new JTextField();
	private final JTextField timeToTextField = new JTextField();

	private final JPanel buttonsPanel0 = new JPanel();
	private final JButton okButton = new JButton();
	private final JButton cancelButton = new JButton();
	private final JButton resetButton = new JButton();

	/**
	 * One entry per fastener whose language matches the current language, sorted by name; stays
	 * null when there is no query or no fastener matches, which is why every use checks for null
	 * first.
	 */
	private MaterialCheckBoxTag[] materialCheckBoxTag = null;

	/**
	 * Set to true only by the OK handler; cancelling or closing the window leaves it false.
	 */
	private boolean ok	= false;

	// <constructor>
	public QueryDialog(Frame parent) {
		super(parent);
		// Modal, so showing the dialog blocks input to the parent until the dialog is hidden.
		setModal(true);
		setResizable(false);
		setContentPane(mainPanel);
		// The tree must be built and the captions set before pack(), so that the preferred sizes
		// pack() measures include the final texts.
		createMainPanel();
        getRootPane().setDefaultButton(okButton);
        useLanguage();
        pack();
        // Centres the dialog; the difference is cast to int before the integer halving, e.g. a
        // 1920-pixel-wide screen and a 400-pixel dialog give x = 760.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((int)(screenSize.getWidth() - getWidth()) / 2,
                    (int)(screenSize.getHeight() - getHeight()) / 2);
        
        // State is restored after the tree exists because the material handler colours the entries
        // of materialCheckBoxTag, which createMainPanel fills; both handlers ignore their event,
        // so null is passed.
        materialCheckBox.setSelected(Global.fastenerFilterEnabled);
        calendarCheckBox.setSelected(Global.calendarFilterEnabled);
        materialCheckBox_actionPerformed(null);
        calendarCheckBox_actionPerformed(null);

		// Each stored bound is shown in MEDIUM style for the default locale; the OK handler parses
		// with the default style, which DateFormat defines as MEDIUM, so unchanged text
		// round-trips to the same value.
		if (Global.timeFrom != null) {
			DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
			timeFromTextField.setText(df.format(Global.timeFrom.getTime()));
		}
		if (Global.timeTo != null) {
			DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
			timeToTextField.setText(df.format(Global.timeTo.getTime()));
		}

		if (Global.dateFrom != null) {
			DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
			dateFromTextField.setText(df.format(Global.dateFrom.getTime()));
		}
		if (Global.dateTo != null) {
			DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
			dateToTextField.setText(df.format(Global.dateTo.getTime()));
		}
	} // QueryDialog

	private void createMainPanel() {
		// this
		JPanel panel = mainPanel;
		panel.setLayout(new BorderLayout());
		
		// children
		panel.add(queryPanel0, BorderLayout.CENTER);
		panel.add(buttonsPanel0, BorderLayout.EAST);

		// construct children
		createQueryPanel0();
		createButtonsPanel0();
	}

	private void createQueryPanel0() {
		// this
		JPanel panel = queryPanel0;
		EmptyBorder eb = new EmptyBorder(8, 8, 8, 8);
        panel.setBorder(eb);
		GridBagLayout gridbag = new GridBagLayout();
		// Material box on row 0, calendar box on row 1.
		panel.setLayout(gridbag);

		// children
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        // Only the material box has vertical weight, so extra dialog height all goes to the
        // material list while the calendar box keeps its preferred height.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(materialPanel0, c);
		panel.add(materialPanel0);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(8, 0, 0, 0);  //top padding
        gridbag.setConstraints(calendarPanel0, c);
		panel.add(calendarPanel0);

		// construct children
		createMaterialPanel0();
		createCalendarPanel0();
	}

	private void createMaterialPanel0() {
		// this
		JPanel panel = materialPanel0;
		BzBorder beb = new BzBorder();
		beb.setOuterBevelType(1);
		panel.setBorder(beb);
		GridBagLayout gridbag = new GridBagLayout();
		panel.setLayout(gridbag);

		// children
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The checkbox keeps its natural height (weighty 0) while the inner panel below takes all
        // extra height.
        gridbag.setConstraints(materialCheckBox, c);
		panel.add(materialCheckBox);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(materialPanel01, c);
		panel.add(materialPanel01);

        createMaterialCheckBox();
		createMaterialPanel01();
	}

    private void createMaterialCheckBox() {
        JCheckBox checkBox = materialCheckBox;
        // The enabling checkbox shares the dispatcher used by the buttons.
        checkBox.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    button_actionPerformed(e);
                }
            }
        );
    }

	private void createMaterialPanel01() {
		// this
		JPanel panel = materialPanel01;
		BzBorder beb = new BzBorder();
		beb.setOuterBevelType(2);
		EmptyBorder eb = new EmptyBorder(0, 0, 0, 0);
		panel.setBorder(
			BorderFactory.createCompoundBorder(
				beb,
				eb
			)
		);
		panel.setLayout(new BorderLayout());

		// children
		panel.add(materialScrollPane, BorderLayout.CENTER);

		// construct children
		createMaterialScrollPane();
	}

	private void createMaterialScrollPane() {
		// this
		JScrollPane pane = materialScrollPane;
		pane.setBorder(null);
		pane.setViewportView(materialCheckBoxListPanel);
		// Width 0 leaves the width to the enclosing layout, which stretches it; the height fixes
		// the visible list at 120 pixels, and longer lists scroll.
		Dimension size = new Dimension(0, 120);
		pane.setPreferredSize(size);
		// Scrolls 15 pixels per arrow click or wheel notch instead of the tiny default step.
		pane.getVerticalScrollBar().setUnitIncrement(15);

		// construct children
		createMaterialCheckBoxListPanel();
	}

    private void createMaterialCheckBoxListPanel() {
        JPanel panel = materialCheckBoxListPanel;
        BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
        panel.setLayout(boxLayout);
        // Without a query the panel stays empty and materialCheckBoxTag stays null.
        if (Global.query == null) return;
        Data.FastenerList materials = Global.query.fastenerList;

        // Two passes: the first counts matching fasteners so the array can be sized exactly, the
        // second fills it; the backwards order does not matter because the array is sorted
        // afterwards.
        String language = Global.langRes.getLanguage();
        int count = 0;
        int i;
        for (i = materials.size() - 1; i >= 0; --i) {
            // Language match ignores case, so a fastener tagged "EN" shows when the current
            // language is "en".
            if (materials.get(i).language.equalsIgnoreCase(language)) {
                ++count;
            }
        }
        if (count == 0) return;
        materialCheckBoxTag = new MaterialCheckBoxTag[count];

        int j = 0;
        for (i = materials.size() - 1; i >= 0; --i) {
            if (materials.get(i).language.equalsIgnoreCase(language)) {
                Data.Fastener material = materials.get(i);
                JCheckBox checkBox = new JCheckBox(material.name);
                // The checkbox starts from the fastener's stored flag; its changes reach the
                // fastener only when OK is pressed.
                checkBox.setSelected(material.checked);
                materialCheckBoxTag[j++] = new MaterialCheckBoxTag(
                    checkBox, material
                );
            }
        }
        // Sorts by fastener name through MaterialCheckBoxTag.compareTo; String comparison is
        // case-sensitive, so "Zinc" sorts before "bolt".
        Arrays.sort(materialCheckBoxTag);
        
        // Added in sorted order, so the list reads alphabetically from top to bottom.
        for (i = 0; i < count; ++i) {
            panel.add(materialCheckBoxTag[i].checkBox);
        }
    }

    private void createCalendarPanel0() {
		// this
		JPanel panel = calendarPanel0;
		BzBorder beb = new BzBorder();
		beb.setOuterBevelType(1);
		panel.setBorder(beb);
		GridBagLayout gridbag = new GridBagLayout();
		panel.setLayout(gridbag);

		// children
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(calendarCheckBox, c);
		panel.add(calendarCheckBox);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(calendarPanel01, c);
		panel.add(calendarPanel01);

		// construct children
        createCalendarCheckBox();
		createCalendarPanel01();
	}

    private void createCalendarCheckBox() {
        JCheckBox checkbox = calendarCheckBox;
        checkbox.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    button_actionPerformed(e);
                }
            }
        );
    }

	private void createCalendarPanel01() {
		// this
		JPanel panel = calendarPanel01;
		BzBorder beb = new BzBorder();
		beb.setOuterBevelType(2);
		EmptyBorder eb = new EmptyBorder(8, 8, 8, 8);
		panel.setBorder(
			BorderFactory.createCompoundBorder(
				beb,
				eb
			)
		);
		GridBagLayout gridbag = new GridBagLayout();
		panel.setLayout(gridbag);

		// children
        GridBagConstraints c;

        // Grid of four columns: row 0 holds the two captions, each spanning two columns; rows 1
        // and 2 hold the from and to entries, with a label and field for the date in columns 0 and
        // 1 and for the time in columns 2 and 3.
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(dateLabel, c);
		panel.add(dateLabel);

        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 0;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 8, 0, 0);  //left padding
        gridbag.setConstraints(timeLabel, c);
		panel.add(timeLabel);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 16, 0, 0);  //left padding
		gridbag.setConstraints(dateFromLabel, c);
		panel.add(dateFromLabel);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        // Only the date fields have horizontal weight, so they absorb extra width while the time
        // fields keep their fixed preferred width.
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(4, 4, 2, 0);
        gridbag.setConstraints(dateFromTextField, c);
		panel.add(dateFromTextField);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 16, 0, 0);  //left padding
        gridbag.setConstraints(dateToLabel, c);
		panel.add(dateToLabel);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 2;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 4, 0, 0);
        gridbag.setConstraints(dateToTextField, c);
		panel.add(dateToTextField);

        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        // The wider left inset separates the time column pair from the date fields.
        c.insets = new Insets(0, 24, 0, 0);  //left padding
		c.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(timeFromLabel, c);
		panel.add(timeFromLabel);

        c = new GridBagConstraints();
        c.gridx = 3;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(4, 4, 2, 0);
        gridbag.setConstraints(timeFromTextField, c);
		panel.add(timeFromTextField);

        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 2;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(0, 24, 0, 0);  //left padding
		c.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(timeToLabel, c);
		panel.add(timeToLabel);

        c = new GridBagConstraints();
        c.gridx = 3;
        c.gridy = 2;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 4, 0, 0);
        gridbag.setConstraints(timeToTextField, c);
		panel.add(timeToTextField);

		// construct children
		createCalendarCaptionLabel(dateLabel);
		createCalendarCaptionLabel(timeLabel);

		createCalendarLabel(dateFromLabel);
		createCalendarLabel(dateToLabel);
		createCalendarLabel(timeFromLabel);
		createCalendarLabel(timeToLabel);

		createCalendarTextField(dateFromTextField);
		createCalendarTextField(dateToTextField);
		createCalendarTextField(timeFromTextField);
		createCalendarTextField(timeToTextField);
	}

	/**
	 * Turns off the left, right and top edges of the caption border.
	 */
	private void createCalendarCaptionLabel(JLabel label) {
		BzBorder beb = new BzBorder();
		beb.setOuterBorderWidth(1);
		beb.setLeftEnabled(false);
		beb.setRightEnabled(false);
		beb.setTopEnabled(false);
		label.setBorder(beb);
	}

	private void createCalendarLabel(JLabel label) {
		label.setHorizontalAlignment(JLabel.RIGHT);
	}

	/**
	 * A JTextField created without columns prefers almost no width; this keeps its natural height
	 * but fixes the preferred width at 80 pixels.
	 */
	private void createCalendarTextField(JTextField textField) {
		Dimension size = textField.getPreferredSize();
		size.width = 80;
		textField.setPreferredSize(size);
	}

    private void createButtonsPanel0() {
        // this
		JPanel panel = buttonsPanel0;
		BzBorder beb = new BzBorder();
		beb.setOuterBevelType(2);
		EmptyBorder eb = new EmptyBorder(8, 8, 8, 8);
		panel.setBorder(
			BorderFactory.createCompoundBorder(
				beb,
				eb
			)
		);
        // Buttons stack vertically with 8-pixel gaps; the glue takes the spare height, pushing the
        // reset button to the bottom.
        BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
        panel.setLayout(boxLayout);

		// children
		panel.add(okButton);
		panel.add(Box.createVerticalStrut(8));
		panel.add(cancelButton);
		panel.add(Box.createVerticalStrut(8));
		panel.add(Box.createGlue());
		panel.add(resetButton);

		// construct children
		createButton(okButton);
		createButton(cancelButton);
		createButton(resetButton);
	}

	private void createButton(JButton button) {
		// An unbounded maximum width lets BoxLayout stretch every button to the panel width, so
		// all three end up equally wide.
		Dimension size = button.getMaximumSize();
		size.width = Integer.MAX_VALUE;
		button.setMaximumSize(size);
		button.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					button_actionPerformed(e);
				}
			}
		);
	}

	/**
	 * Single entry point for all buttons and both checkboxes; the source is one component, so at
	 * most one branch runs.
	 */
	private void button_actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == okButton) {
			okButton_actionPerformed(e);
		}
		if (source == cancelButton) {
			cancelButton_actionPerformed(e);
		}
		if (source == resetButton) {
			resetButton_actionPerformed(e);
		}
        if (source == materialCheckBox) {
            materialCheckBox_actionPerformed(e);
        }
        if (source == calendarCheckBox) {
            calendarCheckBox_actionPerformed(e);
        }
	}

	/**
	 * Commits the dialog: the filter flags and each fastener's checked flag are copied from the
	 * checkboxes, then each of the four text fields is parsed on its own.
	 */
	private void okButton_actionPerformed(ActionEvent e) {
        Global.fastenerFilterEnabled = materialCheckBox.isSelected();
        Global.calendarFilterEnabled = calendarCheckBox.isSelected();

        if (materialCheckBoxTag != null) {
            int i;
            for (i = materialCheckBoxTag.length - 1; i >= 0; --i) {
                materialCheckBoxTag[i].material.checked = materialCheckBoxTag[i].checkBox.isSelected();
            }
        }

		// time from
		Global.timeFrom = null;
		try {
			DateFormat df = DateFormat.getTimeInstance();
			Date time = df.parse(timeFromTextField.getText().trim());
			// Only the time-of-day fields reflect the entry; the date fields hold whatever the
			// time-only parser fills in.
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(time);
			Global.timeFrom = calendar;
		}
		catch (Exception exc) {}

		// time to
		Global.timeTo = null;
		try {
			DateFormat df = DateFormat.getTimeInstance();
			Date time = df.parse(timeToTextField.getText().trim());
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(time);
			Global.timeTo = calendar;
		}
		catch (Exception exc) {}

		// date from
		Global.dateFrom = null;
		try {
			// Same pattern as the time bounds, using the default date style; only date text in the
			// locale's MEDIUM form parses.
			DateFormat df = DateFormat.getDateInstance();
			java.util.Date date = df.parse(dateFromTextField.getText().trim());
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			Global.dateFrom = calendar;
		}
		catch (Exception exc) {}

		// date to
		Global.dateTo = null;
		try {
			DateFormat df = DateFormat.getDateInstance();
			java.util.Date date = df.parse(dateToTextField.getText().trim());
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			Global.dateTo = calendar;
		}
		catch (Exception exc) {}

        setVisible(false);
		// ok becomes true only on this path, after all values have been written.
		ok	= true;
	}

	/**
	 * Leaves Global, the fasteners and ok untouched, discarding every edit made in the dialog.
	 */
	private void cancelButton_actionPerformed(ActionEvent e) {
        setVisible(false);
	}

	/**
	 * Only unchecks both filters and refreshes their look; material selections and the typed dates
	 * stay, and nothing reaches Global unless OK is pressed afterwards.
	 */
	private void resetButton_actionPerformed(ActionEvent e) {
        materialCheckBox.setSelected(false);
        calendarCheckBox.setSelected(false);
        materialCheckBox_actionPerformed(null);
        calendarCheckBox_actionPerformed(null);
	}

    /**
     * When on, the list takes the look-and-feel text-field background, read from a fresh
     * JTextField; when off, it takes the content pane background. The entries are enabled or
     * disabled to match.
     */
    private void materialCheckBox_actionPerformed(ActionEvent e) {
        boolean selected = materialCheckBox.isSelected();
        Color color = this.getContentPane().getBackground();
        if (selected) {
            color = new JTextField().getBackground();
        }
        if (materialCheckBoxTag != null) {
            int i;
            for (i = materialCheckBoxTag.length - 1; i >= 0; --i) {
                JCheckBox checkBox = materialCheckBoxTag[i].checkBox;
                checkBox.setBackground(color);
                checkBox.setEnabled(selected);
            }
        }
        materialCheckBoxListPanel.setBackground(color);
    }

	/**
	 * Enables the four range fields only while the calendar filter is on, with the same background
	 * rule as the material list.
	 */
	private void calendarCheckBox_actionPerformed(ActionEvent e) {
		boolean selected = calendarCheckBox.isSelected();
        dateFromTextField.setEnabled(selected);
		dateToTextField.setEnabled(selected);
		timeFromTextField.setEnabled(selected);
		timeToTextField.setEnabled(selected);
        Color color = this.getContentPane().getBackground();
        if (selected) {
            color = new JTextField().getBackground();
        }
        dateFromTextField.setBackground(color);
		dateToTextField.setBackground(color);
		timeFromTextField.setBackground(color);
		timeToTextField.setBackground(color);
	}

    /**
     * Fills every visible caption from the resource text table by numeric id, so the dialog shows
     * the current language.
     */
    private void useLanguage() {
        setTitle(Global.getResText(2000));
        okButton.setText(Global.getResText(1000));
        cancelButton.setText(Global.getResText(1001));
        resetButton.setText(Global.getResText(1003));

        materialCheckBox.setText(Global.getResText(2001));
        calendarCheckBox.setText(Global.getResText(2002));

        dateFromLabel.setText(Global.getResText(2003));
        dateToLabel.setText(Global.getResText(2004));
        timeFromLabel.setText(Global.getResText(2005));
        timeToLabel.setText(Global.getResText(2006));
        dateLabel.setText(Global.getResText(2007));
        timeLabel.setText(Global.getResText(2008));
    }

	/**
	 * True only when the dialog was closed with OK; a cancelled dialog keeps returning false.
	 */
	public boolean isOk() {
		return ok;
	}

    /**
     * Pairs a list checkbox with its fastener so the OK handler can copy the selection back, and
     * orders pairs by fastener name for the sort. The raw Comparable cast means comparing with any
     * other type throws ClassCastException.
     */
    private static class MaterialCheckBoxTag implements Comparable {
        public JCheckBox checkBox = null;
        public Data.Fastener material = null;

        public MaterialCheckBoxTag(JCheckBox checkBox, Data.Fastener material) {
            this.checkBox = checkBox;
            this.material = material;
        }

        public int compareTo(Object o) {
            MaterialCheckBoxTag other = (MaterialCheckBoxTag)o;
            return material.name.compareTo(other.material.name);
        }
    }
} // QueryDialog
