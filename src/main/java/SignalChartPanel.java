/*
 * Shows one data item through four chart views in tabs, under a toolbar row holding a caption
 * label and three icon buttons for export, print and toggling a separate SignalFrame window.
 * setItem stores the item in currItem and hands it to all four charts, and every button handler
 * works from that stored item. The constructor leaves the caption, tooltips and tab titles empty,
 * so languageChanged must run before they show text. The static export method asks for a file,
 * picks Excel or CSV output, confirms any overwrite and runs a BeanShell script to write it, and
 * SignalFrame calls it as well.
 */
import bsh.Interpreter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jfree.chart.ChartPanel;

public class SignalChartPanel extends JPanel {
  /**
   * The layout methods build directly on this panel through this alias.
   */
  private final JPanel mainPanel = this;
  private final JPanel toolbarPanel0 = new JPanel();
  private final JLabel  signalLabel = new JLabel();
  private final JButton exportButton = new JButton();
  private final JButton printButton = new JButton();
  private final JButton signalFrameButton = new JButton();
  private final JTabbedPane chartTabbedPane = new JTabbedPane();
  private final SFChart sfChart = new SFChart();
  private final TFChart tfChart = new TFChart();
  private final TSChart tsChart = new TSChart();
  private final TFSChart tfsChart = new TFSChart();
  private final ChartPanel sfChartPanel = new ChartPanel(sfChart);
  private final ChartPanel tfChartPanel = new ChartPanel(tfChart);
  private final ChartPanel tsChartPanel = new ChartPanel(tsChart);
  private final ChartPanel tfsChartPanel = new ChartPanel(tfsChart);
  
  /**
   * Stays null until setItem is called; the handlers pass it on unchecked to export, SignalFrame
   * and the print dialog.
   */
  private Data.Item currItem = null;
  

  public SignalChartPanel() {
    super();
    createMainPanel();
  }

  ///////////////////////////////////////////////////////////////////////////
  // UI create methods

  private void createMainPanel() {
    JPanel panel = mainPanel;
    panel.setLayout(new BorderLayout());
    panel.add(toolbarPanel0, BorderLayout.NORTH);
    panel.add(chartTabbedPane, BorderLayout.CENTER);
    createToolbarPanel0();
    createChartTabbedPane();
  }

  /**
   * One GridBag row: the label in column 0 takes all extra width (weightx 1.0, horizontal fill),
   * while the buttons in columns 1 to 3 keep their own size with 1-pixel insets.
   */
  private void createToolbarPanel0() {
    JPanel panel = toolbarPanel0;
    // A zero minimum size lets an enclosing layout shrink this row instead of being held to the
    // children's combined minimum.
    panel.setMinimumSize(new Dimension(0, 0));
    panel.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add(signalLabel, c);  
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(1, 1, 1, 1);
    panel.add(exportButton, c);
    c = new GridBagConstraints();
    c.gridx = 2;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(1, 1, 1, 1);
    panel.add(printButton, c);
    c = new GridBagConstraints();
    c.gridx = 3;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(1, 1, 1, 1);
    panel.add(signalFrameButton, c);
    createButton(exportButton, "excel.gif");
    createButton(printButton, "print.gif");
    createButton(signalFrameButton, "signalchartframe.gif");
  }

  /**
   * Fixes each button at 20 by 20 pixels with no margin, loads its icon from /resources/ on the
   * classpath, and routes its clicks to the shared dispatcher.
   */
  private void createButton(JButton button, String image_name) {
    Dimension size = new Dimension(20, 20);
    button.setMinimumSize(size);
    button.setPreferredSize(size);
    button.setMargin(new Insets(0, 0, 0, 0));
    button.setIcon(new ImageIcon(this.getClass().getResource("/resources/" + image_name)));
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        button_actionPerformed(e);
      }
    });
  }

  /**
   * Tab order sf, tf, ts, tfs fixes indices 0 to 3; languageChanged titles tabs by these indices,
   * and the selected index is passed as the view number to SignalFrame and the print dialog.
   */
  private void createChartTabbedPane() {
    JTabbedPane pane = chartTabbedPane;
    pane.addTab("", this.sfChartPanel);
    pane.addTab("", this.tfChartPanel);
    pane.addTab("", this.tsChartPanel);
    pane.addTab("", this.tfsChartPanel);
  }

  ///////////////////////////////////////////////////////////////////////////

  public void languageChanged() {
    signalLabel.setText(Global.getResText(1185));
    signalFrameButton.setToolTipText(Global.getResText(1186));
    exportButton.setToolTipText(Global.getResText(1143));
    printButton.setToolTipText(Global.getResText(1139));
    // Caption ids must stay in the same order as the tabs added in createChartTabbedPane.
    int[] paneCapId = {1214, 1215, 1216, 1217};
    for (int i = 0; i < paneCapId.length; i++) {
      chartTabbedPane.setTitleAt(i, Global.getResText(paneCapId[i]));
    }
    tfChart.languageChanged();
    tsChart.languageChanged();
    sfChart.languageChanged();
    tfsChart.languageChanged();
  }

  private void button_actionPerformed(ActionEvent e) {
    // Dispatches by identity of the clicked button; each button matches exactly one branch.
    Object source = e.getSource();
    if (source == exportButton) exportButton_actionPerformed(e);
    if (source == signalFrameButton) signalFrameButton_actionPerformed(e);
    if (source == printButton) printButton_actionPerformed(e);
  }

  private void exportButton_actionPerformed(ActionEvent e) {
    export(currItem);
  }

  /**
   * Asks for a file and exports the item's signal table to it; SignalFrame's export button uses it
   * too.
   */
  static void export(Data.Item item) {
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setDialogTitle(Global.getResText(1163));
    fileChooser.setApproveButtonText(Global.getResText(1168));
    // The chooser opens in the last directory remembered in Global.currentPath.
    fileChooser.setCurrentDirectory(new File(Global.currentPath));
    // Only the three filters below are offered, with Excel preselected.
    fileChooser.setAcceptAllFileFilterUsed(false);

    FileFilters.AllFilesFilter  allFilesFilter = new FileFilters.AllFilesFilter();
    FileFilters.CsvFileFilter   csvFilter      = new FileFilters.CsvFileFilter();
    FileFilters.ExcelFileFilter excelFilter    = new FileFilters.ExcelFileFilter();
    fileChooser.addChoosableFileFilter(allFilesFilter);
    fileChooser.addChoosableFileFilter(csvFilter);
    fileChooser.addChoosableFileFilter(excelFilter);
    fileChooser.setFileFilter(excelFilter);
    // Replaces the chooser's built-in English label and Cancel texts with resource texts.
    setSaveFileChooserText(fileChooser);

    int result = fileChooser.showDialog(Global.mainFrame, null);
    // The browsed directory is remembered and saved even when the dialog is cancelled, because
    // this runs before the result check.
    Global.currentPath = fileChooser.getCurrentDirectory().getAbsolutePath();
    Global.save();
    if (result != JFileChooser.APPROVE_OPTION) return;

    File file = fileChooser.getSelectedFile();
    // Example: "Data.CSV" gives fmt 1 whatever the filter, since the test is on the lower-cased
    // path; "report" under the Excel filter becomes "report.xls" with fmt 0; "report" under the
    // All Files filter becomes "report.csv" with fmt 1.
    int fmt; // 0 => export to excel, 1 => export to csv
    if (file.getAbsolutePath().toLowerCase().endsWith(".xls"))
      fmt = 0;
    else if (file.getAbsolutePath().toLowerCase().endsWith(".csv"))
      fmt = 1;
    else if (fileChooser.getFileFilter() == excelFilter) {
      file = new File(file.getAbsolutePath() + ".xls");
      fmt = 0;
    } else {
      file = new File(file.getAbsolutePath() + ".csv");
      fmt = 1;
    }

    // Overwrite needs confirmation: only the first button proceeds, and closing the dialog leaves
    // a null value, which also cancels.
    if (file.exists()) {
      // ask whether to replace the existing file
      Object[] buttons = {Global.getResText(1004), Global.getResText(1005)};
      JOptionPane optionPane = new JOptionPane(Global.getResText(1178),
        JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
      JDialog dialog = optionPane.createDialog(Global.mainFrame, Global.getResText(1100));
      dialog.setVisible(true);
      Object selectedValue = optionPane.getValue();
      if (selectedValue == null)
        return;
      if (!buttons[0].equals(selectedValue))
        return;
    }

    // A false return from the scripted export, including any exception inside it, shows a
    // single-button error dialog.
    if (!export(item, file.getAbsolutePath(), fmt)) {
      Object[] buttons = {Global.getResText(1006)};
      JOptionPane optionPane = new JOptionPane(Global.getResText(2801),
        JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
      optionPane.createDialog(Global.mainFrame, Global.getResText(2802)).setVisible(true);
    }
  }

  /**
   * Runs the BeanShell script ExportToFileDialog.bsh with fileName and the item bound as currItem,
   * then reads its boolean "result". Any exception makes it return false.
   */
  static boolean export(Data.Item item, String fileName, int fmt) {
    boolean result = false;
    try {
      // A fresh interpreter per call means no script state survives between exports.
      Interpreter ipr = new Interpreter();
      // The script is evaluated before the variables are set and the export function is called, so
      // its functions are defined by then.
      ipr.eval(Global.loadTextFileFromJar("ExportToFileDialog.bsh"));
      ipr.set("fileName", fileName);
      ipr.set("currItem", item);
      // Any fmt other than 0 or 1 calls no export function, and result is then read as the script
      // left it.
      switch (fmt) {
        case 0:
          ipr.eval("exportSignalToExcel()");
          break;
        case 1:
          ipr.eval("exportSignalToCsv()");
          break;
      }
      // Any exception here, including a result that is not a Boolean, is swallowed and false is
      // returned.
      result = (Boolean) ipr.get("result");
    } catch (Exception exception) {
    }
    return result;
  }

  /**
   * Walks the chooser's component tree depth-first, visiting children in reverse index order;
   * labels and buttons are handled and not descended into, though both are Containers too, because
   * their checks come first.
   */
  private static void setSaveFileChooserText(Component parent) {
    if (parent instanceof JLabel) {
      JLabel label = (JLabel) parent;
      String text = label.getText();
      if (text != null) {
        // Matches labels by text alone: starting with "File " or "Files", or ending with "In:"; a
        // label matching more than one test takes the last match.
        if (text.startsWith("File ")) label.setText(Global.getResText(1165));
        if (text.startsWith("Files")) label.setText(Global.getResText(1166));
        if (text.endsWith("In:")) label.setText(Global.getResText(1167));
      }
      return;
    }
    if (parent instanceof JButton) {
      JButton button = (JButton) parent;
      String text = button.getText();
      // Only a button whose text is "Cancel", ignoring case, is renamed, but every button in the
      // chooser loses its tooltip.
      if (text != null && text.equalsIgnoreCase("Cancel")) button.setText(Global.getResText(1001));
      button.setToolTipText(null);
      return;
    }
    if (parent instanceof Container) {
      Container container = (Container) parent;
      for (int i = container.getComponentCount() - 1; i >= 0; i--)
        setSaveFileChooserText(container.getComponent(i));
    }
  }

  /**
   * Toggles the shared window: it is created once at 520 by 480 pixels; if visible it is hidden
   * and nothing else happens; otherwise it receives the current item, is shown and switched to
   * this panel's selected tab.
   */
  private void signalFrameButton_actionPerformed(ActionEvent e) {
    if (Global.signalFrame == null) {
      Global.signalFrame = new SignalFrame();
      Global.signalFrame.setSize(new Dimension(520, 480));
    } else if (Global.signalFrame.isVisible()) {
      Global.signalFrame.setVisible(false);
      return;
    }
    Global.signalFrame.setItem(currItem);
    Global.signalFrame.setVisible(true);
    Global.signalFrame.setWhat(chartTabbedPane.getSelectedIndex());
  }
  
  public void printButton_actionPerformed(ActionEvent e) {
    // A new preview dialog is built on each click, seeded with the current item and the selected
    // tab index as the view to report.
    SignalReportPreviewDialog dlg = new SignalReportPreviewDialog(Global.mainFrame);
    dlg.setItem(currItem);
    dlg.setWhat(chartTabbedPane.getSelectedIndex());
    dlg.setVisible(true);
  }

  ///////////////////////////////////////////////////////////////////////////

  public void setItem(Data.Item item) {
    // All four charts always get the same item, matching what the buttons later act on.
    currItem = item;
    sfChart.setItem(item);
    tfChart.setItem(item);
    tsChart.setItem(item);
    tfsChart.setItem(item);
  }
}
