/*
 * A standalone window showing the same four chart tabs for one item, with point shapes turned on,
 * plus a toolbar that resets the zoom of the selected chart by width, height or both, exports and
 * opens a print preview. SignalChartPanel creates it, calls setItem, shows it and then setWhat
 * with its own selected tab, so the tab order here must match that panel's. Export delegates to
 * SignalChartPanel.export, and the constructor runs languageChanged after the tabs exist.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.jfree.chart.ChartPanel;

public final class SignalFrame extends JFrame {
  private final JPanel mainPanel = new JPanel();
  private final JToolBar toolBar = new JToolBar();
  private final JButton toSizeButton = new JButton();
  private final JButton toWidthButton = new JButton();
  private final JButton toHeightButton = new JButton();
  private final JButton exportButton = new JButton();
  private final JButton printButton = new JButton();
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
   * Set only by setItem; export and print read it as-is, so they may get null.
   */
  private Data.Item currItem = null;

  public SignalFrame() {
    super();
    // Takes its icon from the main frame, so Global.mainFrame must exist before this window is
    // built.
    this.setIconImage(Global.mainFrame.getIconImage());
    this.setContentPane(mainPanel);
    createMainPanel();
    // Must follow createMainPanel, since setTitleAt in languageChanged needs tabs 0 to 3 to exist.
    languageChanged();
  }

  private void createMainPanel() {
    JPanel panel = mainPanel;
    panel.setLayout(new BorderLayout());
    panel.add(toolBar, BorderLayout.NORTH);
    panel.add(chartTabbedPane, BorderLayout.CENTER);
    createToolBar();
    createChartTabbedPane();
  }

  private void createToolBar() {
    JToolBar toolbar = toolBar;
    toolbar.setFloatable(false);
    toolbar.add(toWidthButton);
    toolbar.add(toHeightButton);
    toolbar.add(toSizeButton);
    // A 2-pixel separator splits the three zoom buttons from export and print.
    toolbar.addSeparator(new Dimension(2, 0));
    toolbar.add(exportButton);
    toolbar.add(printButton);
    toolbar.addSeparator();
    createButton(toWidthButton, "towidth.gif");
    createButton(toHeightButton, "toheight.gif");
    createButton(toSizeButton, "tosize.gif");
    createButton(exportButton, "excel.gif");
    createButton(printButton, "print.gif");
  }

  private void createButton(JButton button, String filename) {
    button.setIcon(loadIcon(filename));
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        button_actionPerformed(e);
      }
    });
  }

  /**
   * Any exception while loading yields null, leaving that button without an icon instead of
   * failing construction.
   */
  private Icon loadIcon(String fileName) {
    try {
      return new ImageIcon(this.getClass().getResource("/resources/" + fileName));
    } catch (Exception exception) {
      return null;
    }
  }

  private void createChartTabbedPane() {
    JTabbedPane pane = chartTabbedPane;
    pane.addTab("", this.sfChartPanel);
    pane.addTab("", this.tfChartPanel);
    pane.addTab("", this.tsChartPanel);
    pane.addTab("", this.tfsChartPanel);
    // Point shapes are turned on for all four charts here, which the embedded panel never does.
    sfChart.setShapesVisible(true);
    tfChart.setShapesVisible(true);
    tsChart.setShapesVisible(true);
    tfsChart.setShapesVisible(true);
  }

  //////////////////////////////////////////////////////////////////////////////

  private void button_actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == toWidthButton) {toWidthButton_actionPerformed(e);}
    if (source == toHeightButton) {toHeightButton_actionPerformed(e);}
    if (source == toSizeButton) {toSizeButton_actionPerformed(e);}
    if (source == printButton) {printButton_actionPerformed(e);}
    if (source == exportButton) {exportButton_actionPerformed(e);}
  }

  private void toWidthButton_actionPerformed(ActionEvent e) {
    // The array follows the tab order, so the selected index picks the visible chart; this one
    // resets only the horizontal (domain) zoom.
    ChartPanel[] panels = {sfChartPanel, tfChartPanel, tsChartPanel, tfsChartPanel};
    panels[chartTabbedPane.getSelectedIndex()].restoreAutoDomainBounds();
  }

  private void toHeightButton_actionPerformed(ActionEvent e) {
    ChartPanel[] panels = {sfChartPanel, tfChartPanel, tsChartPanel, tfsChartPanel};
    // Same lookup as the width button, but resets only the vertical (range) zoom.
    panels[chartTabbedPane.getSelectedIndex()].restoreAutoRangeBounds();
  }

  private void toSizeButton_actionPerformed(ActionEvent e) {
    ChartPanel[] panels = {sfChartPanel, tfChartPanel, tsChartPanel, tfsChartPanel};
    // Resets both axes of the selected chart at once.
    panels[chartTabbedPane.getSelectedIndex()].restoreAutoBounds();
  }

  /**
   * Same print flow as the embedded panel, using this window's own selected tab.
   */
  private void printButton_actionPerformed(ActionEvent e) {
    SignalReportPreviewDialog dlg = new SignalReportPreviewDialog(Global.mainFrame);
    dlg.setItem(currItem);
    dlg.setWhat(chartTabbedPane.getSelectedIndex());
    dlg.setVisible(true);
  }

  private void exportButton_actionPerformed(ActionEvent e) {
    // Export reuses the panel's static dialog flow, so both places write files identically.
    SignalChartPanel.export(currItem);
  }

  //////////////////////////////////////////////////////////////////////////////

  public void languageChanged() {
    this.setTitle(Global.getResText(4100));
    toWidthButton.setToolTipText(Global.getResText(4101));
    toHeightButton.setToolTipText(Global.getResText(4102));
    toSizeButton.setToolTipText(Global.getResText(4103));
    printButton.setToolTipText(Global.getResText(4104));
    exportButton.setToolTipText(Global.getResText(1124));
    tfChart.languageChanged();
    tsChart.languageChanged();
    sfChart.languageChanged();
    tfsChart.languageChanged();

    // Uses the same caption ids as the embedded panel, so both show identical tab titles.
    int[] paneCapId = {1214, 1215, 1216, 1217};
    for (int i = 0; i < paneCapId.length; i++) {
      chartTabbedPane.setTitleAt(i, Global.getResText(paneCapId[i]));
    }
  }

  public void setItem(Data.Item item) {
    currItem = item;
    sfChart.setItem(item);
    tfChart.setItem(item);
    tsChart.setItem(item);
    tfsChart.setItem(item);
  }

  /**
   * what is a tab index 0 to 3 in sf, tf, ts, tfs order; JTabbedPane rejects any index outside
   * that range with an exception.
   */
  public void setWhat(int what) {
    chartTabbedPane.setSelectedIndex(what);
  }
}
