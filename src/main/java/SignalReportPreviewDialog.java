/*
 * A modal dialog that shows a zoomable on-screen preview of a one-page chart report and lets the
 * user print it or change the page setup. When the window opens, makeBook wraps a SignalReport in
 * a Book using the page format held by Global, setViewport sizes the preview panel from that
 * format, the screen resolution and the zoom, and PrintPreview paints page 0 by calling the book's
 * Printable with a scaled Graphics2D. The shared `zoom` field, always clamped to 25–200, drives
 * both panel sizing and painting; the toolbar buttons and the editable combo box change it.
 * Report's four-argument print both counts and draws pages, and getPageCount calls it with null
 * graphics just to count. setItem and setWhat must be called before the dialog is shown, because
 * the chart is chosen from them when the book is first built.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.text.DateFormat;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public final class SignalReportPreviewDialog extends JDialog {

  private final JPanel mainPanel  = new JPanel();

  private final JToolBar  toolBar  = new JToolBar();

  private final JButton printerSetupButton = new JButton();
  private final JButton printButton        = new JButton();

  private final JButton zoomInButton       = new JButton();
  private final JButton zoomOutButton      = new JButton();
  private final JLabel  zoomLabel1         = new JLabel();
  private final JLabel  zoomLabel2         = new JLabel();
  private final JComboBox      zoomComboBox      = new JComboBox();

  private final JScrollPane scrollPane = new JScrollPane();

  /**
   * Panel inside the scroll pane; its preferred size is recomputed by setViewport whenever the
   * zoom or page format changes.
   */
  private final PrintPreview preview = new PrintPreview();

  /**
   * The one report instance; makeBook appends it to each new Book, so its cached date and chart
   * persist across rebuilds.
   */
  private final SignalReport report = new SignalReport();

  /**
   * Stays null until the window opens; while null, PrintPreview paints only the empty background.
   */
  private Book book = null;

  private int zoom = 100; // percentage

  /**
   * Read by SignalReport.createChart: currItem is handed to the chart, and what (0 to 3) selects
   * the chart type, with -1 meaning no chart.
   */
  protected Data.Item currItem = null;
  protected int       what     = -1;

  private static final int ZOOM_MIN = 25;
  private static final int ZOOM_MAX = 200;

  /**
   * Band heights in points, the units of PageFormat; header and footer are subtracted from the
   * imageable height when rows and chart area are laid out.
   */
  private static final int ROW_HEIGHT       = 12;
  private static final int HEADER_HEIGHT    = 30;
  private static final int FOOTER_HEIGHT    = 15;
  private static final int SEPARATOR_HEIGHT = 4;

  public SignalReportPreviewDialog(Frame parent) {
    super(parent);

    setModal(true);

    setContentPane(mainPanel);
    createMainPanel();
    useLanguage();

    validate();

    Dimension size = new Dimension(600,600);
    setSize(size);

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation(
      (int)(screenSize.getWidth()-getWidth()) / 2,
      (int)(screenSize.getHeight()-getWidth()) / 2
    );

    // The book is built on windowOpened rather than in the constructor, so setItem and setWhat
    // calls made after construction still reach the chart.
    this.addWindowListener(new WindowAdapter(){
      public void windowOpened(WindowEvent e) {
        dialog_windowOpened(e);
      }
    });
  }

  /**
   * The book is built first so the controls and later repaints see a ready book.
   */
  private void dialog_windowOpened(WindowEvent e) {
    book = makeBook();
    setViewport();
    setControlsState();
  }

    public void createMainPanel() {
      final JPanel panel = mainPanel;

      panel.setLayout(new BorderLayout());

      panel.add(toolBar   ,BorderLayout.NORTH);
      panel.add(scrollPane,BorderLayout.CENTER);

      createToolBar();
      createScrollPane();
    }

//// toolbar

    private void createToolBar() {
      JToolBar t = toolBar;

      t.setFloatable(false);

      t.add(printerSetupButton);
      t.add(printButton);

      t.addSeparator();

      t.add(zoomInButton);
      t.add(zoomOutButton);

      t.addSeparator();

      t.add(zoomLabel1);

      t.addSeparator();

      t.add(zoomComboBox);

      t.addSeparator(new Dimension(2,0));

      t.add(zoomLabel2);

      t.addSeparator();

      // Glue at the end soaks up the remaining toolbar width, keeping the controls packed on the
      // left.
      t.add(Box.createGlue());


      createToolBarButton(printerSetupButton,"printersetup.gif");
      createToolBarButton(printButton,"print.gif");

      createToolBarButton(zoomInButton,"zoomin.gif");
      createToolBarButton(zoomOutButton,"zoomout.gif");

      createZoomComboBox();
    }

    private void createToolBarButton(JButton button, String fileName) {
      button.setIcon(new ImageIcon(getClass().getResource("resources/" + fileName)));
      button.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) { button_actionPerformed(e); }
      });
    }

    /**
     * One listener serves all four buttons; the action is chosen by comparing the event source by
     * identity.
     */
    private void button_actionPerformed(ActionEvent e) {
      Object o = e.getSource();

      if(o == zoomInButton) zoomInButton_actionPerformed(e);
      if(o == zoomOutButton) zoomOutButton_actionPerformed(e);

      if(o == printButton) printButton_actionPerformed(e);
      if(o == printerSetupButton) printerSetupButton_actionPerformed(e);
    }


//// zoom/print/setup

    private void zoomInButton_actionPerformed(ActionEvent e) {
      // Steps by 25 and clamps, e.g. 200 + 25 = 225 becomes 200; the zoom-in button is then
      // disabled by setControlsState.
      zoom += 25;
      if(zoom > ZOOM_MAX) zoom = ZOOM_MAX;

      setViewport();
      updatePreview();
    }

    private void zoomOutButton_actionPerformed(ActionEvent e) {
      zoom -= 25;
      if(zoom < ZOOM_MIN) zoom = ZOOM_MIN;

      setViewport();
      updatePreview();
    }

    /**
     * Any failure, including a null job from Global, is caught and reported in an error dialog
     * whose texts come from the resource table.
     */
    private void printButton_actionPerformed(ActionEvent e) {
      try {
        PrinterJob job = Global.getPrinterJob();
        job.setPageable(book);
        job.print();
      } catch(Exception ex) {
        Object[] buttons = {Global.getResText(1006)};
        new JOptionPane(Global.getResText(2925), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION,
          null, buttons, buttons[0]).createDialog(this, Global.getResText(2922)).setVisible(true);
      }
    }

    private void printerSetupButton_actionPerformed(ActionEvent e) {
      PrinterJob job = Global.getPrinterJob();

      // With no printer job available, the setup request is silently ignored.
      if(job == null) return;

      // pageDialog returns the very object it was given when the user cancels, so the reference
      // comparison below detects whether a new format was chosen.
      PageFormat pf = job.pageDialog(getPageFormat());

      Global.printerName = job.getPrintService().getName();

      if(pf != getPageFormat()) {
        Global.setPageFormat(pf);
        Global.save();

        // The page count and preview size depend on the format, so the book and viewport are
        // rebuilt before repainting.
        book = makeBook();
        setViewport();
        updatePreview();
      }
    }

    private void updatePreview() {
      setControlsState();
      preview.repaint();
    }

//// zoom combo box

    private void createZoomComboBox() {
      JComboBox c = zoomComboBox;
      // Editable so any number can be typed, not just the listed steps.
      c.setEditable(true);

      Dimension size = c.getPreferredSize();
      size.width = 80;
      c.setPreferredSize(size);
      c.setMinimumSize(size);
      c.setMaximumSize(size);

      c.addItem("25");
      c.addItem("50");
      c.addItem("75");
      c.addItem("100");
      c.addItem("125");
      c.addItem("150");
      c.addItem("175");
      c.addItem("200");

      // Index 3 is "100", matching the initial zoom.
      c.setSelectedIndex(3);

      c.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) { zoomComboBox_actionPerformed(e); }
      });

    }

    private void zoomComboBox_actionPerformed(ActionEvent e) {
      JComboBox c = zoomComboBox;

      String text = c.getEditor().getItem().toString();

      // Text equal to the current zoom is ignored, avoiding a needless relayout.
      if(text.trim().equals(zoom + "")) return;

      try {
        // Parsed as a float and truncated: "87.9" gives 87, "10" clamps to 25, and text such as
        // "abc" throws, leaving zoom unchanged so the editor is reset to the old value below.
        int temp = (int)Float.parseFloat(text);

        if(temp < ZOOM_MIN) temp = ZOOM_MIN;
        if(temp > ZOOM_MAX) temp = ZOOM_MAX;

        zoom = temp;

      } catch(Exception ex) {
      }

      c.getEditor().setItem(zoom + "");

      setViewport();
      updatePreview();
    }

//// scroll pane

    private void createScrollPane() {
      JScrollPane s = scrollPane;

      s.getVerticalScrollBar().setUnitIncrement(5);
      s.setViewportView(preview);

      createPreview();
    }

    private void createPreview() {
      // Initial size only; setViewport replaces it from the page format once the window opens.
      Dimension size = new Dimension(400,400);
      preview.setPreferredSize(size);
    }

//// language

    private void useLanguage() {
      setTitle(Global.getResText(2900));

      zoomInButton.setToolTipText(Global.getResText(2905));
      zoomOutButton.setToolTipText(Global.getResText(2906));
      zoomLabel1.setText(Global.getResText(2908));
      zoomLabel2.setText(Global.getResText(2912));

      printButton.setToolTipText(Global.getResText(2910));
      printerSetupButton.setToolTipText(Global.getResText(2911));
    }

//// book/state

    public Book makeBook() {
      // The whole report is one Printable appended pageCount times with the same format; pageCount
      // may be 0.
      Book b = new Book();

      PageFormat pf = getPageFormat();
      // Counting pages calls the report's print, which also creates the chart for the current
      // `what`.
      int pageCount = report.getPageCount(pf);

      b.append(report,pf,pageCount);
      return b;
    }

    /**
     * Print and setup are always enabled; each zoom button is disabled at its limit, and the combo
     * editor is rewritten only when its text differs from the zoom.
     */
    private void setControlsState() {
      printButton.setEnabled(true);
      printerSetupButton.setEnabled(true);

      zoomInButton.setEnabled(zoom < ZOOM_MAX);
      zoomOutButton.setEnabled(zoom > ZOOM_MIN);

      String text = zoomComboBox.getEditor().getItem().toString();
      if(!text.equals(zoom + "")) zoomComboBox.getEditor().setItem(zoom + "");
    }

    private void setViewport() {
      PageFormat pf = getPageFormat();

      // page format is in points (1/72 inch)
      double k = Toolkit.getDefaultToolkit().getScreenResolution() / 72.0 * (zoom / 100.0);

      // The extra 20 pixels cover the 10-pixel offset used in paintComponent plus the same margin
      // on the far side.
      double w = k * pf.getWidth() + 20;
      double h = k * pf.getHeight() + 20;

      Dimension previewSize = new Dimension((int)w,(int)h);
      preview.setPreferredSize(previewSize);

      // Removing and re-adding the view makes the scroll pane pick up the new preferred size.
      scrollPane.setViewportView(null);
      scrollPane.setViewportView(preview);
    }

    private PageFormat getPageFormat() {
      return Global.getPageFormat();
    }

    public void setItem(Data.Item item) {
      currItem = item;
    }

    public void setWhat(int newWhat) {
      what = newWhat;
    }

    private class PrintPreview extends JPanel {

      /**
       * Offset of the drop shadow, in page points before the zoom correction applied in
       * drawPageShadow.
       */
      private final int SHADOW = 4;

      public void paintComponent(Graphics g) {
        super.paintComponent(g);

        // no preview available
        if(book == null) return;

        Graphics2D g2 = (Graphics2D)g;

        // nothing to print
        int pageCount = book.getNumberOfPages();
        if(pageCount < 1) return;

        // always print the first page
        PageFormat pf = book.getPageFormat(0);

        double x = 0;
        double y = 0;
        double w = pf.getWidth();
        double h = pf.getHeight();

        int x0 = 10;
        int y0 = 10;
        // Translating before scaling keeps the 10-pixel offset unscaled, matching the 20 pixels
        // added in setViewport.
        g2.translate(x0,y0);

        // page format is in points (1/72 inch)
        int screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
        double k = screenResolution / 72.0 * (zoom / 100.0);

        g2.scale(k,k);

        // Shadow first, then the white page over it, then the border, so only the bottom-right
        // strip of the shadow stays visible.
        drawPageShadow(g2,x,y,w,h);
        drawPage(g2,x,y,w,h);
        drawPageBorder(g2,x,y,w,h);

        // set clip to skip margins

        Rectangle2D clip = new Rectangle2D.Double(
                                 pf.getImageableX(),
                                 pf.getImageableY(),
                                 pf.getImageableWidth(),
                                 pf.getImageableHeight());

        // Clipping to the imageable area hides anything the report draws into the margins, as a
        // printer would.
        g2.clip(clip);

        // print the page 0

        try {
          // Exceptions from the report are swallowed so a drawing error leaves the blank page
          // instead of breaking the repaint.
          book.getPrintable(0).print(g2,pf,0);
        } catch(Exception ex) {
        }
      }

      private void drawPageShadow(Graphics2D g2, double x, double y, double w, double h) {
        if(w < 1.0) return;
        if(h < 1.0) return;

        // Dividing by the zoom fraction keeps the on-screen offset roughly constant: at 75 % the
        // offset is 4 / 0.75 = 5.33, truncated to 5 points.
        Rectangle2D rect = new Rectangle2D.Double(
          x + (int)(SHADOW /  (zoom / 100.0)),
          y + (int)(SHADOW /  (zoom / 100.0)),
          w,
          h
        );

        g2.setPaint(Color.DARK_GRAY);
        g2.fill(rect);
      }

      private void drawPage(Graphics2D g2, double x, double y, double w, double h) {
        if(w < 1.0) return;
        if(h < 1.0) return;

        Rectangle2D rect = new Rectangle2D.Double(x,y,w,h);

        g2.setPaint(Color.WHITE);
        g2.fill(rect);
      }

      private void drawPageBorder(Graphics2D g2, double x, double y, double w, double h) {
        if(w < 1.0) return;
        if(h < 1.0) return;

        Rectangle2D rect = new Rectangle2D.Double(x,y,w,h);

        // The stroke width is divided by the zoom fraction so the border keeps about the same
        // screen thickness at every zoom.
        g2.setStroke(new BasicStroke(1.0f /  (zoom / 100.0f)));
        g2.setPaint(Color.BLACK);
        g2.draw(rect);
      }


    /**
     * Outlines a rectangle with its own colour and width, then restores the caller's paint and
     * stroke.
     */
    protected void printCell(Graphics2D g, double x, double y, double w, double h, float lineWidth, Color color) {
      Paint  savedPaint  = g.getPaint();
      Stroke savedStroke = g.getStroke();

      g.setPaint(color);
      g.setStroke(new BasicStroke(lineWidth));
      Rectangle2D rectangle = new Rectangle2D.Double(x,y,w,h);
      g.draw(rectangle);

      g.setStroke(savedStroke);
      g.setPaint(savedPaint);
    }

    protected void printAlignedText(Graphics2D g2, double x, double y, double w, double h, 
                                    String text, Font font, int alignment, Color color)
    {
      Font  savedFont  = g2.getFont();
      Paint savedPaint = g2.getPaint();

      g2.setFont(font);
      g2.setPaint(color);

      FontRenderContext context = g2.getFontRenderContext();
      Rectangle2D r = font.getStringBounds(text,context);

      double textWidth  = r.getWidth();
      double textHeight = r.getHeight();

      // Bounds start above the baseline, so getY is negative and its negation is the ascent.
      double ascent = -r.getY(); // bounds start above the baseline

      // textHeight minus ascent is the part below the baseline, so the text's bottom sits on y +
      // h.
      double baseLine = y + h - (textHeight - ascent);

      if(alignment == SwingConstants.CENTER) g2.drawString(text, (float)(x + (w-textWidth)/2), (float)baseLine);
      // Any alignment value greater than CENTER puts the text's right edge at x + w; any value
      // less than CENTER starts it at x.
      if(alignment > SwingConstants.CENTER) g2.drawString(text, (float)(x + w - textWidth), (float)baseLine);
      if(alignment < SwingConstants.CENTER) g2.drawString(text, (float)x, (float)baseLine);

      g2.setFont(savedFont);
      g2.setPaint(savedPaint);
    }

    }

  /**
   * Printable base for reports: subclasses override the four-argument print, which returns the
   * page count and draws only when not skipped.
   */
  private class Report implements Printable {

    /**
     * Captured once per report, and the formatted text is cached, so every page and repaint shows
     * the same timestamp.
     */
    private final GregorianCalendar date = new GregorianCalendar();

    private String dateText     = null;
    private String manufacturer = null;
    private String pageText     = null;
    private String device       = null;

    public GregorianCalendar getDate() {
      return date;
    }

    public String getDateText() {
      if(dateText != null) return dateText;

      DateFormat df = DateFormat.getDateTimeInstance(
         DateFormat.MEDIUM,
         DateFormat.MEDIUM
      );

      dateText = df.format(date.getTime());
      return dateText;
    }

    public String getManufacturer() {
      // Resource texts are fetched on first use and cached for the life of the report.
      if(manufacturer == null) manufacturer = Global.getResText(2913);
      return manufacturer;
    }

    public String getPageText(int page) {
      if(pageText == null) pageText = Global.getResText(2914);
      // The page number is appended directly, e.g. page 2 gives the cached text followed by "2".
      return pageText + page;
    }

    public String getDevice() {
      if(device == null) device = Global.getResText(2915);
      return device;
    }

    /**
     * Example: an imageable height of 648 leaves 648 − 45 = 603, and 603 / 12 gives 50 rows; a
     * negative remainder gives 0.
     */
    protected int getRowsPerPage(PageFormat pf) {
      double height = pf.getImageableHeight() -
                      HEADER_HEIGHT - FOOTER_HEIGHT;

      if(height < 0) return 0;

      return (int)height / ROW_HEIGHT;
    }

    public int getPageCount(PageFormat pf) {
      // Null graphics with skipped set means only the count is computed.
      return print(null,pf,0,true);
    }

    // returns the number of pages; overridden by subclasses
    protected int print(Graphics g, PageFormat pf, int page, boolean skipped) {
      return 0;
    }

    public int print(Graphics g, PageFormat pf, int page) {
      // The overridden method draws the page and returns the count; the requested index is then
      // checked against it.
      if(page < print(g,pf,page,false)) return PAGE_EXISTS;
      return NO_SUCH_PAGE;
    }

/// helper methods

    protected void printHeader(Graphics g, int x, int y, int w, int h, String leftString) {
      final int m = 0; // margins
      Graphics2D g2 = (Graphics2D)g;

      g2.setPaint(Color.BLACK);
      Stroke savedStroke = g2.getStroke();

      g2.setStroke(new BasicStroke(1,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL));
      Line2D line = new Line2D.Double(x + m,y + h - 1,x + w - m,y + h - 1);
      g2.draw(line);

      g2.setStroke(new BasicStroke(2,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL));
      line = new Line2D.Double(x + m,y + h - 4,x + w - m,y + h - 4);
      g2.draw(line);

      g2.setStroke(savedStroke);

      Font font = new Font("Serif",Font.BOLD,18);
      g2.setFont(font);

      FontRenderContext context = g2.getFontRenderContext();

      // getY is minus the ascent, so the baseline is y + h − 6 − (height − ascent): the text
      // bottom sits 6 points above the band's bottom edge.
      int textY = y + h - 6 - (int)font.getStringBounds("Wg",context).getHeight() - 
                                                 (int)font.getStringBounds("Wg",context).getY();
      String text = leftString;
      g2.drawString(text,x + m,textY);

      text = getDevice();
      // The device text is right-aligned by subtracting its measured width from the band's right
      // edge.
      g2.drawString(text,x + w - m - (int)font.getStringBounds(text,context).getWidth(),textY);

    }

    protected void printFooter(Graphics g, int x, int y, int w, int h, int page) {
      final int m = 0; // margins
      Graphics2D g2 = (Graphics2D)g;

      g2.setPaint(Color.BLACK);
      Stroke savedStroke = g2.getStroke();

      g2.setStroke(new BasicStroke(1,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL));
      // The footer mirrors the header: rules 1 and 4 points below the band top.
      Line2D line = new Line2D.Double(x + m,y + 1,x + w - m,y + 1);
      g2.draw(line);

      g2.setStroke(new BasicStroke(2,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL));
      line = new Line2D.Double(x + m,y + 4,x + w - m,y + 4);
      g2.draw(line);

      g2.setStroke(savedStroke);

      Font font = new Font("Serif",Font.PLAIN,8);
      g2.setFont(font);

      FontRenderContext context = g2.getFontRenderContext();

      int boundsTop = (int)font.getStringBounds("Wg",context).getY(); // negative: bounds start above the baseline
      // Subtracting the negative top gives baseline = y + 6 + ascent, so the text's top sits 6
      // points below the band top.
      int textY = y + 6 - boundsTop;

      String text = getDateText();
      g2.drawString(text,x + m,textY);

      text = getPageText(page);
      g2.drawString(text,x + w - m - (int)font.getStringBounds(text,context).getWidth(),textY);
    }

    protected void printAlignedText(Graphics2D g2, double x, double y, double w, double h, 
                                    String text, Font font, int alignment, Color color)
    {
      // Same placement rules as PrintPreview.printAlignedText.
      Font  savedFont  = g2.getFont();
      Paint savedPaint = g2.getPaint();

      g2.setFont(font);
      g2.setPaint(color);

      FontRenderContext context = g2.getFontRenderContext();
      Rectangle2D r = font.getStringBounds(text,context);

      double textWidth  = r.getWidth();
      double textHeight = r.getHeight();

      double ascent = -r.getY(); // bounds start above the baseline

      double baseLine = y + h - (textHeight - ascent);

      if(alignment == SwingConstants.CENTER) g2.drawString(text, (float)(x + (w-textWidth)/2), (float)baseLine);
      if(alignment > SwingConstants.CENTER) g2.drawString(text, (float)(x + w - textWidth), (float)baseLine);
      if(alignment < SwingConstants.CENTER) g2.drawString(text, (float)x, (float)baseLine);

      g2.setFont(savedFont);
      g2.setPaint(savedPaint);
    }

  }

  /**
   * Single-page report that draws a header, the chosen chart and a footer.
   */
  private class SignalReport extends Report {

    /**
     * Imageable heights below this many points yield zero pages.
     */
    private final int minimalHeight = 10;

    // charts
    private SFChart     sfChart = null;
    private TFChart     tfChart = null;
    private TSChart     tsChart = null;
    private TFSChart    tfsChart = null;

    private SignalChart chart = null; // chart

//// constructor

    public SignalReport() {
      super();
    }

//// printing

    private void createChart() {
      // Each chart type is created only once; later calls for a type already built return early,
      // and any other `what` clears the chart so nothing is drawn.
      switch(what) {
        case 0: if(sfChart  != null) return; chart =     sfChart = new SFChart();     break;
        case 1: if(tfChart  != null) return; chart =     tfChart = new TFChart();     break;
        case 2: if(tsChart  != null) return; chart =     tsChart = new TSChart();     break;
        case 3: if(tfsChart != null) return; chart =     tfsChart = new TFSChart();     break;
        default: chart = null; return;
      }

      // The item's data is loaded before the chart receives the item.
      if(currItem != null) currItem.loadBin();

      chart.setItem(currItem);
      chart.languageChanged();
      chart.setShapesVisible(true);
      chart.setBackgroundPaint(null); // transparent background
      chart.getXYPlot().setBackgroundPaint(null);

    }

    protected int print(Graphics g, PageFormat pf, int page, boolean skipped) {
      createChart();

      // Null graphics always forces skipping, so getPageCount never draws.
      if(g == null) skipped = true;

      // Right-hand gap in points trimmed from the chart width.
      final int m = 20;

      double w = pf.getImageableWidth();
      int m2 = SEPARATOR_HEIGHT; // margins
      double h = pf.getImageableHeight();
      // Returning 0 gives the book no pages, so the preview shows nothing and printing has nothing
      // to send.
      if(h < minimalHeight) return 0;

      final Graphics2D g2 = (Graphics2D)g;

      // The chart starts below the header band and one separator gap.
      double y = pf.getImageableY() + HEADER_HEIGHT + m2;

      if(!skipped) {

          printDecoration(g2,pf,page);

          if(g2 != null && chart != null) {
            // Example: imageable Y 72 and height 648 give y = 106 and a chart height of 72 + 648 −
            // 106 − 15 − 4 = 595 points.
            chart.draw(g2,new Rectangle2D.Double(pf.getImageableX(),y,w - m,pf.getImageableY() + h - y - FOOTER_HEIGHT - m2));
          }

      }

      return 1; // single page
    }

    private void printDecoration(Graphics2D g, PageFormat pf, int page) {
      // Imageable bounds are truncated to whole points for the header and footer helpers.
      int x = (int)pf.getImageableX();
      int y = (int)pf.getImageableY();
      int w = (int)pf.getImageableWidth();
      int h = (int)pf.getImageableHeight();

      printHeader(g,x,y,w,HEADER_HEIGHT,Global.getResText(2924));
      // page is zero-based, so 1 is added for the printed page number.
      printFooter(g,x,y + h - FOOTER_HEIGHT,w,FOOTER_HEIGHT,page+1);
    }

  }

} // class SignalReportPreviewDialog
