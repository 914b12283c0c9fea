/*
 * Shows a modal print preview of a report whose pages are drawn by a BeanShell script, one page at
 * a time on a scrollable, zoomable panel, and prints it through the printer job from Global. When
 * the window opens, makeBook asks the inner Report for its page count and wraps it in a Book. The
 * toolbar handlers then change currentPage or zoom and call setViewport and updatePreview, which
 * resync the controls and repaint. PrintPreview paints the current page by calling the Report's
 * print method. setWhat only affects a book built after it, so it has to be called before the
 * dialog is shown.
 */
import bsh.Interpreter;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
final class ReportPreviewDialog extends JDialog {

	private final JPanel mainPanel = new JPanel();

		private final JToolBar toolBar = new JToolBar();

			private final JButton printerSetupButton = new JButton();
			private final JButton printButton = new JButton();
			private final JButton zoomInButton = new JButton();
			private final JButton zoomOutButton = new JButton();
			private final JLabel zoomLabel1 = new JLabel();
			private final JLabel zoomLabel2 = new JLabel();
			private final JComboBox zoomComboBox = new JComboBox();
			private final JButton firstPageButton = new JButton();
			private final JButton lastPageButton = new JButton();
			private final JButton prevPageButton = new JButton();
			private final JButton nextPageButton = new JButton();
			private final JLabel pageLabel1 = new JLabel();
			private final JLabel pageLabel2 = new JLabel();
			private final JLabel pageLabel3 = new JLabel();
		    private final JSpinner pageSpinner = new JSpinner();

		private final JScrollPane scrollPane = new JScrollPane();

			/**
			 * Sized in setViewport to the scaled page plus a 10-pixel margin on each side,
			 * matching the translate in its paintComponent.
			 */
			private final PrintPreview preview = new PrintPreview();

	/**
	 * Selects the script function Report.print calls: Global.DESCRIPTION or Global.DATA. Any other
	 * value, including the initial -1, runs no function, so the report has 0 pages and
	 * setControlsState disables every control.
	 */
	private int what = -1;
	private Report report = new Report();
	/**
	 * Built only when the window opens or the page format changes; while it is null, getPageCount
	 * reports 0.
	 */
	private Book book = null;
	/**
	 * Zero-based index of the page shown; the spinner displays it plus one.
	 */
	private int currentPage = 0;
    /**
     * Zoom percent, kept within ZOOM_MIN..ZOOM_MAX by every handler that changes it.
     */
    private int zoom = 100;
	private static final int ZOOM_MIN = 25;
    private static final int ZOOM_MAX = 200;

	public ReportPreviewDialog(Frame parent) {
		super(parent);

		// Modal, so showing the dialog blocks the caller until it is closed.
		setModal(true);
		setContentPane(mainPanel);

        createMainPanel();

        useLanguage();

        validate();

        Dimension size = new Dimension(600, 600);
        setSize(size);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((int)(screenSize.getWidth() - getWidth()) / 2, (int)(screenSize.getHeight() - getWidth()) / 2);

        // The book is built on first opening rather than in the constructor, so a setWhat call
        // made after construction still takes effect.
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                ReportPreviewDialog.this.dialog_windowOpened(e);
            }
        });
	}

	private void dialog_windowOpened(WindowEvent e) {
		// Runs the script once to count pages; setViewport follows so the preview is sized for the
		// page format before controls are set and the page is painted.
		book = makeBook();

		this.setViewport();
		this.setControlsState();
	}

    public void createMainPanel() {
    	JPanel panel = mainPanel;

    	panel.setLayout(new BorderLayout());
    	panel.add(this.toolBar, BorderLayout.NORTH);
    	panel.add(this.scrollPane, BorderLayout.CENTER);

    	this.createToolBar();
    	this.createScrollPane();
    }

	private void createToolBar() {
		JToolBar bar = this.toolBar;

		bar.setFloatable(false);

		bar.add(this.printerSetupButton);
		bar.add(this.printButton);
		bar.addSeparator();

		bar.add(this.zoomInButton);
		bar.add(this.zoomOutButton);
		bar.addSeparator();
        bar.add(this.zoomLabel1);
		bar.addSeparator();
        bar.add(this.zoomComboBox);
		bar.addSeparator(new Dimension(2, 0));
        bar.add(this.zoomLabel2);
		bar.addSeparator();

		bar.add(this.firstPageButton);
		bar.add(this.prevPageButton);
		bar.add(this.nextPageButton);
		bar.add(this.lastPageButton);
		bar.addSeparator();
		bar.add(Box.createGlue());
        bar.add(this.pageLabel1);
		bar.addSeparator();
        bar.add(this.pageSpinner);
		bar.addSeparator();
        bar.add(this.pageLabel2);
		bar.addSeparator();
        bar.add(this.pageLabel3);
		bar.addSeparator();

        this.createToolBarButton(this.printerSetupButton, "printersetup.gif");
        this.createToolBarButton(this.printButton       , "print.gif"       );
        this.createToolBarButton(this.zoomInButton      , "zoomin.gif"      );
        this.createToolBarButton(this.zoomOutButton     , "zoomout.gif"     );
        this.createToolBarButton(this.firstPageButton   , "firstpage.gif"   );
        this.createToolBarButton(this.prevPageButton    , "prevpage.gif"    );
        this.createToolBarButton(this.nextPageButton    , "nextpage.gif"    );
        this.createToolBarButton(this.lastPageButton    , "lastpage.gif"    );

        this.createZoomComboBox();
        this.createPageSpinner();
	}

    /**
     * Icons load from a resources folder next to this class; every button shares one listener,
     * which dispatches on the event source.
     */
    private void createToolBarButton(JButton button, String fileName) {
        button.setIcon(new ImageIcon(getClass().getResource("resources/" + fileName)));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ReportPreviewDialog.this.button_actionPerformed(e);
            }
        });
    }

    private void button_actionPerformed(ActionEvent e) {
    	Object source = e.getSource();

    	if(source == this.firstPageButton) {
            this.firstPageButton_actionPerformed(e);
    	}
    	if(source == this.prevPageButton) {
            this.prevPageButton_actionPerformed(e);
    	}
        if(source == this.nextPageButton) {
            this.nextPageButton_actionPerformed(e);
        }
        if(source == this.lastPageButton) {
            this.lastPageButton_actionPerformed(e);
        }

        if(source == this.zoomInButton) {
            this.zoomInButton_actionPerformed(e);
        }
        if(source == this.zoomOutButton) {
            this.zoomOutButton_actionPerformed(e);
        }

        if(source == this.printButton) {
            this.printButton_actionPerformed(e);
        }
        if(source == this.printerSetupButton) {
            this.printerSetupButton_actionPerformed(e);
        }
    }

    private void firstPageButton_actionPerformed(ActionEvent e) {
		this.currentPage = 0;

		this.updatePreview();
	}

    private void prevPageButton_actionPerformed(ActionEvent e) {
    	// Guarded so the index never goes below 0; setControlsState also disables the button on
    	// the first page.
    	if(this.currentPage > 0) {
    		this.currentPage--;

    		this.updatePreview();
    	}
	}

    private void nextPageButton_actionPerformed(ActionEvent e) {
    	// Guarded so the index never passes the last page; with 0 pages the condition is never
    	// true.
    	if(this.currentPage < this.getPageCount() - 1) {
    		this.currentPage++;

    		this.updatePreview();
    	}
	}

    private void lastPageButton_actionPerformed(ActionEvent e) {
    	// With an empty book this sets -1; setControlsState then disables the page controls and
    	// paintComponent returns early because the page count is below 1.
    	this.currentPage = this.getPageCount() - 1;

    	this.updatePreview();
    }

    private void zoomInButton_actionPerformed(ActionEvent e) {
    	// Steps of 25 are clamped, so from 200 it stays 200; a typed zoom such as 87 steps to 112.
    	this.zoom += 25;
    	if(this.zoom > ZOOM_MAX) {
    		this.zoom = ZOOM_MAX;
    	}

    	this.setViewport();
   		this.updatePreview();
    }

    private void zoomOutButton_actionPerformed(ActionEvent e) {
    	// From 25, subtracting gives 0, which clamps back to 25.
    	this.zoom -= 25;
    	if(this.zoom < ZOOM_MIN) {
    		this.zoom = ZOOM_MIN;
    	}

    	this.setViewport();
   		this.updatePreview();
    }

    private void printButton_actionPerformed(ActionEvent e) {
		try {
			// Any exception from getting the job, setting the book or printing is shown in an
			// error dialog whose message, title and single button come from resource texts.
			PrinterJob job = Global.getPrinterJob();
	        job.setPageable(this.book);
	        job.print();
		}
		catch(Exception ex) {
			Object[] buttons = { Global.getResText(1006) };
			new JOptionPane(Global.getResText(2925), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION,
				null, buttons, buttons[0]).createDialog(this, Global.getResText(2922)).setVisible(true);
		}
    }

    private void printerSetupButton_actionPerformed(ActionEvent e) {
    	PrinterJob job = Global.getPrinterJob();
    	if(job == null) return;

        // The new format is saved and the book rebuilt only when the returned object is not the
        // one getPageFormat gives; PrinterJob.pageDialog hands back the object it was passed when
        // the dialog is cancelled.
        PageFormat pf = job.pageDialog(this.getPageFormat());
        Global.printerName = job.getPrintService().getName();
        if(pf != this.getPageFormat()) {
            Global.setPageFormat(pf);
            Global.save();

            // Rebuilding recounts pages under the new paper size and margins; setControlsState
            // then pulls currentPage back if it now exceeds the count.
            this.book = this.makeBook();
            this.setViewport();
            this.updatePreview();
        }
    }

    /**
     * Controls are resynced before the repaint so the clamped currentPage is the one
     * paintComponent draws.
     */
    private void updatePreview() {
    	this.setControlsState();
   		this.preview.repaint();
    }

	private void createZoomComboBox() {
		JComboBox comboBox = this.zoomComboBox;

		comboBox.setEditable(true);

        Dimension size = comboBox.getPreferredSize();
        size.width = 80;
        comboBox.setPreferredSize(size);
        comboBox.setMinimumSize(size);
        comboBox.setMaximumSize(size);

        comboBox.addItem("25");
	    comboBox.addItem("50");
	    comboBox.addItem("75");
	    comboBox.addItem("100");
	    comboBox.addItem("125");
	    comboBox.addItem("150");
	    comboBox.addItem("175");
	    comboBox.addItem("200");
	    comboBox.setSelectedIndex(3);

	    comboBox.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	            ReportPreviewDialog.this.zoomComboBox_actionPerformed(e);
	        }
	    });
	}

	private void zoomComboBox_actionPerformed(ActionEvent e) {
        JComboBox comboBox = this.zoomComboBox;

		String text = comboBox.getEditor().getItem().toString();
        // Nothing is redone when the text already matches the current zoom, for example after
        // setControlsState wrote it.
        if(text.trim().equals(this.zoom + "")) return;
        try {
        	// Parsing as a float accepts input like "87.5", which truncates to 87. The result is
        	// clamped to ZOOM_MIN..ZOOM_MAX (25..200). Text that does not
        	// parse leaves the zoom unchanged, and the editor is reset to it.
        	int temp = (int)Float.parseFloat(text);
        	if(temp < ZOOM_MIN) temp = ZOOM_MIN;
        	else
        	if(temp > ZOOM_MAX) temp = ZOOM_MAX;
            this.zoom = temp ;
        }
        catch(Exception ex) { /* NOP */ }
        comboBox.getEditor().setItem(this.zoom + "");

        this.setViewport();
   		this.updatePreview();
	}

	private void createPageSpinner() {
		JSpinner spinner = this.pageSpinner;

        Dimension size = spinner.getPreferredSize();
        size.width = 48;
        spinner.setPreferredSize(size);
        spinner.setMinimumSize(size);
        spinner.setMaximumSize(size);

		spinner.setBorder(null);
   	    spinner.addChangeListener(new ChangeListener() {
   	        public void stateChanged(ChangeEvent e) {
   	        	ReportPreviewDialog.this.pageSpinner_stateChanged(e);
   	        }
        });
	}

	/**
	 * Spinner values are 1-based: choosing 3 sets currentPage to 2. A value that does not parse
	 * leaves currentPage unchanged.
	 */
	public void pageSpinner_stateChanged(ChangeEvent e) {
        JSpinner spinner = this.pageSpinner;

		try {
			this.currentPage = Integer.parseInt((spinner.getValue().toString())) - 1;
		}
		catch(Exception ex) { /* NOP */ }
		this.updatePreview();
	}

	private void createScrollPane() {
		JScrollPane pane = this.scrollPane;

		pane.getVerticalScrollBar().setUnitIncrement(5);
		pane.setViewportView(this.preview);

		this.createPreview();
	}

	private void createPreview() {
        // Initial size only; setViewport replaces it once a page format is known.
        Dimension size = new Dimension(400, 400);

		PrintPreview preview = this.preview;
		preview.setPreferredSize(size);
	}

    public void setWhat(int newWhat) {
        what = newWhat;
        // A new Report reloads and re-evaluates the script, so no script state carries over from
        // the previous selection.
        report = new Report();
    }

    private void useLanguage() {
        this.setTitle(Global.getResText(2900));

        this.lastPageButton.setToolTipText(Global.getResText(2901));
        this.prevPageButton.setToolTipText(Global.getResText(2902));
        this.nextPageButton.setToolTipText(Global.getResText(2903));
        this.firstPageButton.setToolTipText(Global.getResText(2904));
        this.zoomInButton.setToolTipText(Global.getResText(2905));
        this.zoomOutButton.setToolTipText(Global.getResText(2906));
        this.pageLabel1.setText(Global.getResText(2907));
        this.pageLabel2.setText(Global.getResText(2909));
        this.zoomLabel1.setText(Global.getResText(2908));
        this.zoomLabel2.setText(Global.getResText(2912));
        this.printButton.setToolTipText(Global.getResText(2910));
        this.printerSetupButton.setToolTipText(Global.getResText(2911));
    }

    /**
     * A single section holds every page, all with the current page format and rendered by the one
     * Report instance. The count comes from a script run with no Graphics and skipped set true.
     */
    public Book makeBook() {
        Book b = new Book();
        PageFormat pf = this.getPageFormat();

        int pageCount = this.report.getPageCount(pf);
        b.append(this.report, pf, pageCount);

        return b;
    }

	private int getPageCount() {
		if(this.book == null) return 0;

		return book.getNumberOfPages();
	}

    /**
     * With 0 pages, currentPage becomes -1 and every control, including print and zoom, is
     * disabled. Otherwise last and next are enabled only before the final page, and first and prev
     * only after page 0.
     */
    private void setControlsState() {
    	int pageCount = this.getPageCount();

    	if(this.currentPage >= pageCount)
    		this.currentPage = pageCount - 1;

    	this.pageLabel3.setText(pageCount + "");

    	if(pageCount == 0) {
            this.printButton.setEnabled(false);
            this.printerSetupButton.setEnabled(false);

            this.lastPageButton.setEnabled(false);
            this.prevPageButton.setEnabled(false);
            this.nextPageButton.setEnabled(false);
            this.firstPageButton.setEnabled(false);

            this.zoomInButton.setEnabled(false);
            this.zoomOutButton.setEnabled(false);

            this.pageSpinner.setEnabled(false);
            this.zoomComboBox.setEnabled(false);

            return;
    	}
        this.printButton.setEnabled(true);
        this.printerSetupButton.setEnabled(true);

        this.lastPageButton.setEnabled(this.currentPage < pageCount - 1);
        this.nextPageButton.setEnabled(this.lastPageButton.isEnabled());
        this.firstPageButton.setEnabled(this.currentPage > 0);
        this.prevPageButton.setEnabled(this.firstPageButton.isEnabled());

        this.pageSpinner.setEnabled(true);
        // A fresh model on each call keeps the spinner range at 1..pageCount and its value at
        // currentPage + 1, e.g. index 4 of 10 pages shows 5 within 1..10.
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(this.currentPage + 1, 1, pageCount, 1);
        this.pageSpinner.setModel(spinnerModel);

        this.zoomInButton.setEnabled(this.zoom < ZOOM_MAX);
        this.zoomOutButton.setEnabled(this.zoom > ZOOM_MIN);

        // Keeps the combo text equal to zoom after the buttons change it.
        String text = this.zoomComboBox.getEditor().getItem().toString();
        if(!text.equals(this.zoom + ""))
            this.zoomComboBox.getEditor().setItem(this.zoom + "");
    }

    private void setViewport() {
    	PageFormat pf = this.getPageFormat();

        // Points are 1/72 inch, so k converts points to screen pixels at the current zoom: at 96
        // dpi and zoom 100, k is 1.333, and a 595-point-wide page gives 793 + 20 = 813 pixels. The
        // 20 is the 10-pixel margin on both sides.
        double k = Toolkit.getDefaultToolkit().getScreenResolution() / 72.0 * (this.zoom / 100.0);
        double w = k * pf.getWidth () + 20;
        double h = k * pf.getHeight() + 20;

        Dimension previewSize = new Dimension((int)w, (int)h);
        this.preview.setPreferredSize(previewSize);
        // Clearing and resetting the view makes the scroll pane lay out again with the new
        // preferred size.
        this.scrollPane.setViewportView(null);
        this.scrollPane.setViewportView(this.preview);
    }

    private PageFormat getPageFormat() {
    	return Global.getPageFormat();
    }

    /**
     * Paints the current page in page units after scaling by the same factor as setViewport, then
     * hands the graphics to the Report, clipped to the imageable area.
     */
    private class PrintPreview extends JPanel {
		private final int SHADOW = 4;

		public PrintPreview() {
			super();
		}

		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			if(ReportPreviewDialog.this.book == null) return;

			Graphics2D g2 = (Graphics2D)g;

			int pageCount = ReportPreviewDialog.this.book.getNumberOfPages();
			if(pageCount < 1) return;

			// Each page's own format is used here, while setViewport sizes the panel from Global's
			// format; makeBook gives every page that same format.
			PageFormat pf = ReportPreviewDialog.this.book.getPageFormat(ReportPreviewDialog.this.currentPage);
			double x = 0;
			double y = 0;
			double w = pf.getWidth();
			double h = pf.getHeight();

			g2.translate(10, 10);

	        int screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
	        double k = screenResolution / 72.0 * (ReportPreviewDialog.this.zoom / 100.0);

			g2.scale(k, k);

			this.drawPageShadow (g2, x, y, w, h);
			this.drawPage       (g2, x, y, w, h);
			this.drawPageBorder (g2, x, y, w, h);

            // Clipping after the sheet, shadow and border are drawn keeps report output within the
            // printable margins while the whole sheet stays visible.
            Rectangle2D clip = new Rectangle2D.Double(pf.getImageableX(), pf.getImageableY(),
            										  pf.getImageableWidth(), pf.getImageableHeight());
            g2.clip(clip);

            // Errors from the script's page rendering are swallowed, leaving the page blank.
            try {
                ReportPreviewDialog.this.book.getPrintable(ReportPreviewDialog.this.currentPage).
                					   print(g2, pf, ReportPreviewDialog.this.currentPage);
            }
            catch(Exception ex) { /* NOP */ }
		}

		private void drawPageShadow(Graphics2D g2, double x, double y, double w, double h) {
			if(w <  1) return;
			if(h <  1) return;

			// The offset is divided by the zoom so that, after the k scale, the shadow lands about
			// 4 * dpi / 72 pixels away at any zoom: at zoom 200, (int)(4 / 2.0) = 2 points, times
			// k = 2.667 at 96 dpi, gives 5.3 pixels. The int cast truncates, so zoom 75 gives 5
			// points rather than 5.33.
			Rectangle2D rect = new Rectangle2D.Double(x + (int)(SHADOW / (ReportPreviewDialog.this.zoom / 100.0)),
											   		  y + (int)(SHADOW / (ReportPreviewDialog.this.zoom / 100.0)), w, h);
			g2.setPaint(Color.DARK_GRAY);
			g2.fill(rect);
		}

		private void drawPage(Graphics2D g2, double x, double y, double w, double h) {
			if(w <  1) return;
			if(h <  1) return;

			Rectangle2D rect = new Rectangle2D.Double(x, y, w, h);
			g2.setPaint(Color.WHITE);
			g2.fill(rect);
		}

		private void drawPageBorder(Graphics2D g2, double x, double y, double w, double h) {
			if(w <  1) return;
			if(h <  1) return;

			Rectangle2D rect = new Rectangle2D.Double(x, y, w, h);
			// Dividing by the zoom keeps the border about dpi / 72 pixels wide on screen whatever
			// the zoom.
			g2.setStroke(new BasicStroke(1f / (ReportPreviewDialog.this.zoom / 100f)));
			g2.setPaint(Color.BLACK);
			g2.draw(rect);
		}
    }

	private class Report implements Printable {

		private Interpreter ipr = null;

		/**
		 * The script is read from the jar and evaluated once. If loading or evaluation fails, the
		 * error is ignored, later calls fail inside print's catch, and the report has 0 pages.
		 */
		public Report() {
			this.ipr = new Interpreter();

			try {
			    this.ipr.eval(Global.loadTextFileFromJar("ReportPreviewDialog.bsh"));
			}
			catch(Exception ex) { /* NOP */ }
		}

		/**
		 * Counts pages by running the script for page 0 with no Graphics and skipped true, and
		 * taking its nextPage as the total.
		 */
		public int getPageCount(PageFormat pf) {
			return this.print(null, pf, 0, true);
		}

		// Runs the report script; returns the script's nextPage value, or 0 if it reports no result.
		protected int print(Graphics g, PageFormat pf, int page, boolean skipped) {
			int nextPage = 0;

			try {
				// result is reset to false on every run so a value from an earlier call is never
				// taken as success.
				this.ipr.set("result"    , false);
				this.ipr.set("graphics"  , g);
				this.ipr.set("pageFormat", pf);
	            this.ipr.set("page"      , page);
	            this.ipr.set("skipped"   , skipped);

				switch(what) {
				case Global.DESCRIPTION: this.ipr.eval("printDescription()"); break;
				case Global.DATA: this.ipr.eval("printData()"); break;
				}

				boolean result = ((Boolean)this.ipr.get("result")).booleanValue();
				if (result) nextPage = ((Integer)this.ipr.get("nextPage")).intValue();
			}
			catch(Exception ex) { /* NOP */ }

			return nextPage;
	    }

		/**
		 * A page exists when the script, run for that page with skipped false, reports a nextPage
		 * above it: nextPage 3 means pages 0..2 exist, and asking for page 3 gives NO_SUCH_PAGE.
		 */
		public int print(Graphics g, PageFormat pf, int page) {
            if(page < this.print(g, pf, page, false))
            	return Printable.PAGE_EXISTS;

			return Printable.NO_SUCH_PAGE;
		}
	}
}
