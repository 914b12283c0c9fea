/*
 * Main window of a desktop tool that works on one data file at a time. Every menu item and toolbar
 * button goes through one dispatcher to a handler for its command. A tabbed pane with a
 * description panel and a data panel is shown only while a file is open. The state these paths
 * share lives in static Global fields: the open and edited flags, the file name, the current
 * folder, the query and the read counters. setMenuItemsState reads those flags to enable commands,
 * and each path that changes them calls it. New, Open and Re-open all call closeDataFile first,
 * which can prompt to save and returns false to abort. Open, create, read and query all end with
 * queryData and then gotoFirstRecord, so the panels show the filtered record list. Recently used
 * names live in an Mru bound to the Re-open menu; they are loaded from Global.mru at startup and
 * written back on close.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Main frame.
 */
public class MainFrame extends JFrame {
	
	// --- Panels ---
	private final JPanel mainPanel = new JPanel(); // main panel
	
	// --- Menu ---
	private final JMenuBar menuBar = new JMenuBar(); // menu
	
	// File
	private final JMenu fileMenu = new JMenu(); // File
	/**
	 * The File items have no text until languageChanged runs; createMenuItem gives each one the
	 * shared listener, and menuItem_actionPerformed tells them apart by reference.
	 */
	private final JMenuItem newMenuItem = new JMenuItem(); // File->New...
	private final JMenuItem openMenuItem = new JMenuItem(); // File->Open...
	/**
	 * Filled by the Mru in createMru with one entry per recent file name; its title comes from
	 * resource 1150.
	 */
	private final JMenu reopenMenu = new JMenu(); // File->Re-open
	private final JMenuItem closeMenuItem = new JMenuItem(); // File->Close
	/**
	 * Enabled only when a file is open and also edited, as set in setMenuItemsState.
	 */
	private final JMenuItem saveMenuItem = new JMenuItem(); // File->Save
	private final JMenuItem exitMenuItem = new JMenuItem(); // File->Exit
	private final JMenuItem exportToFileMenuItem = new JMenuItem(); // File->Export to file
	/**
	 * setMenuItemsState never disables this item, and readMenuItem_actionPerformed clicks it to
	 * show the summary after a successful read.
	 */
	private final JMenuItem summaryMenuItem = new JMenuItem(); // File->Summary
	private final JMenuItem readMenuItem = new JMenuItem(); // File->Read...
	private final JMenuItem queryMenuItem = new JMenuItem(); // File->Query...
	private final JMenuItem deleteMenuItem = new JMenuItem(); // File->Delete
	/**
	 * Like Summary, Printer setup stays enabled with no file open, since setMenuItemsState does
	 * not touch it.
	 */
	private final JMenuItem pageMenuItem = new JMenuItem(); // File->Printer setup...
	/**
	 * Enabled only while a file is open; its handler may first ask for report contents when the
	 * data tab is selected.
	 */
	private final JMenuItem reportMenuItem = new JMenuItem(); // File->Report...
	
	// Options
	private final JMenu optionsMenu = new JMenu(); // Options
	/**
	 * Created without an icon, because createMenuItem skips the lookup for an empty name.
	 */
	private final JMenuItem languageMenuItem = new JMenuItem(); // Options->Change language...
	
	// Help
	private final JMenu helpMenu = new JMenu(); // Help
	/**
	 * Created without an icon, like the language item.
	 */
	private final JMenuItem aboutMenuItem = new JMenuItem(); // Help->About...
	
	// --- Tool bar ---
	private final JToolBar toolBar = new JToolBar(); // tool bar
	/**
	 * The toolbar has no buttons for Exit, Summary, Printer setup, language or About; each button
	 * here calls the same handler as its File menu twin.
	 */
	private final JButton newButton = new JButton(); // New button
	private final JButton openButton = new JButton(); // Open button
	private final JButton closeButton = new JButton(); // Close button
	private final JButton saveButton = new JButton(); // Save button
	private final JButton exportToFileButton = new JButton(); // Export to file button
	/**
	 * Enabled only while a file is open, like the other file commands except New and Open.
	 */
	private final JButton readButton = new JButton(); // Read button
	private final JButton queryButton = new JButton(); // Query button
	private final JButton deleteButton = new JButton(); // Delete button
	/**
	 * Shares reportMenuItem_actionPerformed with the Report menu item.
	 */
	private final JButton reportButton = new JButton(); // Report button
	
	// --- File panel ---
	private final JPanel filePanel = new JPanel();
	
	// --- File name panel ---
	private final JPanel fileNamePanel = new JPanel();
	/**
	 * The caption text comes from resource 1180 in languageChanged.
	 */
	private final JLabel fileNameCaptionLabel = new JLabel();
	/**
	 * Holds Global.dataFileName, written by setFileNameLabel, and is empty after a file is closed.
	 */
	private final JLabel fileNameValueLabel = new JLabel();
	
	// File tab panel
	private final JTabbedPane fileTabbedPane = new JTabbedPane();
	
	// File tab
	private final DescriptionPanel descriptionPanel = new DescriptionPanel();
	/**
	 * Besides its own edits, this panel is told through activated() whether its tab is currently
	 * selected; see createFileTabbedPane.
	 */
	private final DataPanel dataPanel = new DataPanel();
	
	// List of recently opened files
	private final Mru mru = new Mru();
	
	/**
	 * Constructor.
	 */
	public MainFrame() {
		// set close policy: window manager will do nothing
		// when user closes window.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		// add window listener
		addWindowListener(new java.awt.event.WindowAdapter() {
			// The default close operation does nothing, so the window stays open unless
			// mainFrame_windowClosing gets past closeDataFile and reaches System.exit.
			@Override
			public void windowClosing(WindowEvent e) {
				// Clicking the close box and File->Exit both arrive here.
				mainFrame_windowClosing(e);
			}
			// Fires the first time the window is made visible, so labels and the startup dialog
			// are set up then rather than in the constructor.
			@Override
			public void windowOpened(WindowEvent e) {
				mainFrame_windowOpened(e);
			}
		});

		// init content pane
		this.setContentPane(this.mainPanel);
		
		// init menu
		this.setJMenuBar(this.menuBar);
		// The menu bar is built before the main panel, but no menu texts exist until
		// languageChanged runs on window open.
		this.createMenuBar();
	
		// init main panel
		this.createMainPanel();
		
		// install icon
		ImageIcon icon = new ImageIcon(this.getClass().getResource("/resources/main.png"));
		this.setIconImage(icon.getImage());
		
		// set size and location
		this.setSize(new Dimension(Global.mainFrameWidth, Global.mainFrameHeight)); 
		
		// If the saved size is larger than the screen, the window is clamped on each axis. For
		// example, 1600x1200 on a 1280x1024 screen becomes 1280x1024 and is placed at 0,0.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		if (screenSize.getWidth() < this.getWidth() || screenSize.getHeight() < this.getHeight()) {
			int newWidth = (screenSize.getWidth() < this.getWidth()) ?	
					(int)screenSize.getWidth() : this.getWidth();
			int newHeight = (screenSize.getHeight() < this.getHeight()) ?	
					(int)screenSize.getHeight() : this.getHeight();
			this.setSize(new Dimension(newWidth, newHeight)); 
		}
		// The window is centred by casting the spare space to int and halving it. For example, a
		// 1024x768 window on a 1920x1080 screen goes to 448,156.
		this.setLocation((int)(screenSize.getWidth() -  this.getWidth()) / 2,
						 (int)(screenSize.getHeight() - this.getHeight()) / 2);
			
		// set initial states
		this.setMenuItemsState();
	}
	
	// ----------
	
	/**
	 * On main frame closing.
	 * @param e
	 */
	private void mainFrame_windowClosing(WindowEvent e) {

		// close data file
		if (!this.closeDataFile()) {
			// Returning here leaves the window open and the settings unsaved, which happens when
			// the user cancels the save prompt or saving fails.
			return;
		}
		
		// save settings
		Global.mainFrameWidth = this.getWidth();
		// The current size is stored so the next constructor call can restore it.
		Global.mainFrameHeight = this.getHeight();
		
		// n is the smaller of the Mru length and Global.MRU_COUNT. With a capacity of 5 and three
		// recent files, slots 0 to 2 get the names and slots 3 and 4 are blanked.
		int n = Global.MRU_COUNT;
		if (this.mru.getCount() < n) {
			n = this.mru.getCount();
		}
		
		int i; 
		for (i = 0; i < n; i++) {
			Global.mru[i] = this.mru.getItem(i).getText();
		}
		// Unused slots are set to empty strings, which createMru skips on the next start after
		// trimming.
		for (; i < Global.MRU_COUNT; i++) {
			Global.mru[i] = "";
		}
		
		// Global.save writes the size and the Mru list before the process ends.
		Global.save();
						
		// exit
		System.exit(0);
	}

	private void mainFrame_windowOpened(WindowEvent e) {
		
		// set labels
		this.languageChanged();
		
		// show startup dialog
		if (Global.startupDialogEnabled) {
			// The startup dialog only appears when Global.startupDialogEnabled is set.
			StartupDialog dialog = new StartupDialog(this);
			// Case 1 below reads Mru item 0, so the open-last choice is disabled when the list is
			// empty.
			if (this.mru.getCount() == 0) {
				dialog.disableOpenLastRadioButton();
			}
			dialog.setVisible(true);
			
			// In this switch, choice 0 opens a file, 1 reopens the most recent file and 2 creates
			// a new file; any other value opens nothing.
			switch (dialog.getChoice()) {
			case 0:
				// The handlers do not read their event, so null is passed.
				this.openMenuItem_actionPerformed(null);
				break;
			case 1:
				{
					// The event's source is the top Re-open menu item, because mru_actionPerformed
					// takes the file name from the source's text.
					ActionEvent event = new ActionEvent(this.mru.getItem(0), ActionEvent.ACTION_PERFORMED, "");
					this.mru_actionPerformed(event);
					break;
				}
			case 2:
				this.newMenuItem_actionPerformed(null);
				break;
			}
		}
	}

	
	/**
	 * Create top level menu bar.
	 */
	private void createMenuBar() {
		
		JMenuBar bar = this.menuBar;
		
		// set border
		BzBorder border = new BzBorder();
		// Only the bottom edge stays enabled, because left, right and top are turned off below.
		border.setOuterBevelType(2);
		border.setInnerBevelType(1);
		border.setLeftEnabled(false);
		border.setRightEnabled(false);
		border.setTopEnabled(false);
		bar.setBorder(border);
		
		// add top level menues
		bar.add(this.fileMenu);
		bar.add(this.optionsMenu);
		bar.add(this.helpMenu);
				
		// The four menus are filled after being attached to the bar; createReopenMenu only sets
		// the Re-open icon.
		this.createFileMenu();
		this.createOptionsMenu();
		this.createHelpMenu();
		this.createReopenMenu();
	}

	/**
	 * Create menu File.
	 */
	private void createFileMenu() {
		
		JMenu menu = this.fileMenu;
		
		// add submenues
		menu.add(this.newMenuItem);
		menu.add(this.openMenuItem);
		// The Re-open submenu sits between Open and Close, and its entries are managed by the Mru
		// rather than by createMenuItem.
		menu.add(this.reopenMenu);
		menu.add(this.closeMenuItem);
		menu.addSeparator();
		menu.add(this.saveMenuItem);
		menu.addSeparator();
		menu.add(this.exportToFileMenuItem);
		menu.addSeparator();
		menu.add(this.summaryMenuItem);
		menu.add(this.readMenuItem);
		menu.addSeparator();
		menu.add(this.queryMenuItem);
		menu.add(this.deleteMenuItem);
		menu.addSeparator();
		menu.add(this.pageMenuItem);
		menu.add(this.reportMenuItem);
		menu.addSeparator();
		menu.add(this.exitMenuItem);

		// init submenues
		
		this.createMenuItem(this.newMenuItem, "new.gif");
		this.createMenuItem(this.openMenuItem, "open.gif");
		this.createMenuItem(this.closeMenuItem, "close.gif");
		this.createMenuItem(this.saveMenuItem, "save.gif");
		this.createMenuItem(this.exportToFileMenuItem, "excel.gif");
		this.createMenuItem(this.summaryMenuItem, "empty.gif");
		this.createMenuItem(this.readMenuItem, "read.gif");
		this.createMenuItem(this.queryMenuItem, "query.gif");
		this.createMenuItem(this.deleteMenuItem, "delete.gif");
		this.createMenuItem(this.pageMenuItem, "empty.gif");
		this.createMenuItem(this.reportMenuItem, "print.gif");
		this.createMenuItem(this.exitMenuItem, "empty.gif");
		
		// The Mru is set up after reopenMenu has been added to the File menu.
		this.createMru();
	}
	
	/**
	 * Make Mru.
	 */
	private void createMru() {
		
		// The Mru is capped at Global.MRU_COUNT entries, the same number of slots that
		// mainFrame_windowClosing writes back.
		this.mru.setMaxCount(Global.MRU_COUNT);
		this.mru.setMenu(this.reopenMenu);
		
		for (int i = 0; i < Global.MRU_COUNT; i++) {

			// Saved names are trimmed, and blank slots, such as those blanked on the last close,
			// are skipped.
			String text = Global.mru[i].trim();
			if (text.length() > 0) {
				this.mru.add(text);
			}
		}
		
		// Clicks on Re-open entries bypass menuItem_actionPerformed and go straight to
		// mru_actionPerformed.
		this.mru.setActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				mru_actionPerformed(e);
			}
		});
	}
	
	/**
	 * On Mru does it.
	 * @param e
	 */
	private void mru_actionPerformed(ActionEvent e) {

		// close current file
		if (!this.closeDataFile()) {
			// If the user cancels or saving fails, the current file stays open and the chosen one
			// is not loaded.
			return;
		}
		
		// The menu item text is the full path stored in the Mru; the startup dialog's reopen
		// choice builds an event with the same kind of source.
		JMenuItem menuItem = (JMenuItem)e.getSource();
		// A load failure is reported by openDataFile itself, so the return value is not needed
		// here.
		this.openDataFile(menuItem.getText());
	}

	/**
	 * Create menu Options.
	 */
	private void createOptionsMenu() {

		JMenu menu = this.optionsMenu;

		// add submenu
		menu.add(this.languageMenuItem);

		// init submenues
		this.createMenuItem(this.languageMenuItem, "");
	}

	/**
	 * Create menu Help.
	 */
	private void createHelpMenu() {

		JMenu menu = this.helpMenu;

		// add submenu
		menu.add(this.aboutMenuItem);

		// init submenues
		this.createMenuItem(this.aboutMenuItem, "");
	}
	
	/**
	 * Set Reopen menu look.
	 */
	private void createReopenMenu() {
		
		JMenu menu = this.reopenMenu;
		// The empty icon here gives Re-open an icon slot like its neighbours.
		menu.setIcon(new ImageIcon(this.getClass().getResource("/resources/empty.gif")));
	}
	
	/**
	 * Create menu item.
	 * @param menuItem - item to init.
	 * @param imageFileName - icon file name.
	 */
	private void createMenuItem(JMenuItem menuItem, String imageFileName) {
		
		// An empty name skips the resource lookup, which the Options and Help items rely on.
		if (imageFileName.length() > 0) {
			ImageIcon icon = new ImageIcon(this.getClass().getResource("/resources/" + imageFileName));
			menuItem.setIcon(icon);
		}
		
		// add action listener
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Every File, Options and Help item reports to the one dispatcher below.
				menuItem_actionPerformed(e);
			}
		});
	}

	/**
	 * Create main panel.
	 */
	private void createMainPanel() {
						
		// set properties
		JPanel panel = this.mainPanel;
		// The toolbar goes NORTH and the file panel fills the CENTER.
		panel.setLayout(new BorderLayout());
		
		// add panels
		panel.add(this.toolBar, BorderLayout.NORTH);
		panel.add(this.filePanel, BorderLayout.CENTER);

		this.createToolBar();
		this.createFilePanel();
	}
	
	/**
	 * Create tool bar.
	 */
	private void createToolBar() {

		JToolBar toolbar = this.toolBar;
		
		// set properties
		toolbar.setFloatable(false);
		
		// add buttons
		toolbar.add(this.newButton);
		toolbar.add(this.openButton);
		toolbar.add(this.closeButton);
		toolbar.add(this.saveButton);
		toolbar.addSeparator();
		toolbar.add(this.exportToFileButton);
		toolbar.addSeparator();
		toolbar.add(this.readButton);
		toolbar.addSeparator();
		toolbar.add(this.queryButton);
		toolbar.add(this.deleteButton);
		toolbar.addSeparator();
		toolbar.add(this.reportButton);
		
		// init buttons
		this.createToolBarButton(this.newButton, "new.gif");
		this.createToolBarButton(this.openButton, "open.gif");
		this.createToolBarButton(this.closeButton, "close.gif");
		this.createToolBarButton(this.saveButton, "save.gif");
		this.createToolBarButton(this.exportToFileButton, "excel.gif");
		this.createToolBarButton(this.readButton, "read.gif");
		this.createToolBarButton(this.queryButton, "query.gif");
		this.createToolBarButton(this.deleteButton, "delete.gif");
		this.createToolBarButton(this.reportButton, "print.gif");
	}
	
	/**
	 * Create tool bar button.
	 * @param button
	 * @param fileName - icon file name.
	 */
	private void createToolBarButton(JButton button, String fileName) {
		
		// Unlike createMenuItem, this always loads an icon, so fileName must name a resource under
		// /resources.
		button.setIcon(new ImageIcon(this.getClass().getResource("/resources/" + fileName)));
		
		// add action listener
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Buttons use the same dispatcher as menu items, which maps each button to the
				// handler of its menu twin.
				menuItem_actionPerformed(e);
			}
		});
	}
	
	/*
	 * On MenuItem or ToolBarButton does it. 
	 */
	
	/**
	 * Manage actionPerformed events.
	 * @param e - event.
	 */
	private void menuItem_actionPerformed(ActionEvent e) {
		
		// The source is compared by reference with every item and button. Each one is a distinct
		// instance, so at most one line matches, and an unknown source does nothing.
		Object source = e.getSource();
		
		if (source == this.exitMenuItem) this.exitMenuItem_actionPerformed(e);
		if (source == this.languageMenuItem) this.languageMenuItem_actionPerformed(e);
		if (source == this.aboutMenuItem) this.aboutMenuItem_actionPerformed(e);
		if (source == this.pageMenuItem) this.pageMenuItem_actionPerformed(e);
		if (source == this.summaryMenuItem) this.summaryMenuItem_actionPerformed(e);
		if (source == this.readMenuItem) this.readMenuItem_actionPerformed(e);
		if (source == this.queryMenuItem) this.queryMenuItem_actionPerformed(e);
		if (source == this.deleteMenuItem) this.deleteMenuItem_actionPerformed(e);
		if (source == this.newMenuItem) this.newMenuItem_actionPerformed(e);
		if (source == this.openMenuItem) this.openMenuItem_actionPerformed(e);
		if (source == this.closeMenuItem) this.closeMenuItem_actionPerformed(e);
		if (source == this.saveMenuItem) this.saveMenuItem_actionPerformed(e);
		if (source == this.exportToFileMenuItem) this.exportToFileMenuItem_actionPerformed(e);
		if (source == this.reportMenuItem) this.reportMenuItem_actionPerformed(e);

		// This second group maps toolbar buttons to the same handlers as their menu items.
		if (source == this.readButton) this.readMenuItem_actionPerformed(e);
		if (source == this.queryButton) this.queryMenuItem_actionPerformed(e);
		if (source == this.deleteButton) this.deleteMenuItem_actionPerformed(e);
		if (source == this.newButton) this.newMenuItem_actionPerformed(e);
		if (source == this.openButton) this.openMenuItem_actionPerformed(e);
		if (source == this.closeButton) this.closeMenuItem_actionPerformed(e);
		if (source == this.saveButton) this.saveMenuItem_actionPerformed(e);
		if (source == this.exportToFileButton) this.exportToFileMenuItem_actionPerformed(e);
		if (source == this.reportButton) this.reportMenuItem_actionPerformed(e);
	}
	
	/**
	 * On File->Exit or the same button does it.
	 * @param e
	 */
	private void exitMenuItem_actionPerformed(ActionEvent e) {
		
		// call main window closing
		WindowEvent event = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		// Dispatching WINDOW_CLOSING takes the same path as the close box, so Exit also prompts to
		// save, stores settings and exits.
		this.dispatchEvent(event);
	}

	/**
	 * Options->Change language... 
	 * @param e
	 */
	private void languageMenuItem_actionPerformed(ActionEvent e) {
		LanguageDialog dialog = new LanguageDialog(this);
		dialog.setVisible(true);
		
		// Language resources are reloaded after the dialog closes, then every text is applied
		// again.
		Global.langRes.load();
		
		// set labels
		this.languageChanged();
	}

	/**
	 * On Help->About... does it.
	 * @param e
	 */
	private void aboutMenuItem_actionPerformed(ActionEvent e) {

		AboutDialog dialog = new AboutDialog(this);
		dialog.setVisible(true);
	}

	/**
	 * On export to file does it.
	 * @param e
	 */
	private void exportToFileMenuItem_actionPerformed(ActionEvent e) {
		// The tab is read first because it decides the export format offered and what is exported.
		Component component = this.fileTabbedPane.getSelectedComponent();
		
		// commit all data to data list
		this.commitData();

		// select file dialog
		JFileChooser fileChooser = new JFileChooser();
		
		fileChooser.setDialogTitle(Global.getResText(1163)); 
		fileChooser.setApproveButtonText(Global.getResText(1168));
		fileChooser.setCurrentDirectory(new File(Global.currentPath));
		// The built-in all-files filter is switched off, and FileFilters.AllFilesFilter is added
		// in its place.
		fileChooser.setAcceptAllFileFilterUsed(false);
		
		FileFilters.AllFilesFilter allFilesFilter = new FileFilters.AllFilesFilter();
		FileFilter exportFilter;
		// The description tab offers a text export and any other tab offers CSV; Excel is always
		// offered and preselected.
		if (component == this.descriptionPanel) {
			exportFilter = new FileFilters.TextFileFilter();
		}
		else {
			exportFilter = new FileFilters.CsvFileFilter();
		}
		FileFilters.ExcelFileFilter excelFilter = new FileFilters.ExcelFileFilter();
		fileChooser.addChoosableFileFilter(allFilesFilter);
		fileChooser.addChoosableFileFilter(exportFilter);
		fileChooser.addChoosableFileFilter(excelFilter);
		fileChooser.setFileFilter(excelFilter);
		// This walks the chooser's components and replaces known English labels with resource
		// texts.
		this.setSaveFileChooserText(fileChooser);
		
		int result = fileChooser.showDialog(this, null);
		
		// The folder is remembered and saved even when the dialog is cancelled.
		Global.currentPath = fileChooser.getCurrentDirectory().getAbsolutePath();
		Global.save();
		
		if (result != JFileChooser.APPROVE_OPTION) {
			return;
		}
		
		File file = fileChooser.getSelectedFile();
				
		// 0 - Excel, 1 - text, 2 - CSV
		int fileTypeId = ExportToFileDialog.EXCEL_FILE;
		// The file type comes from the typed extension first, then the selected filter. On the
		// data tab, "r.csv" gives CSV whatever the filter, and "r" with the CSV filter gives
		// r.csv. "r.txt" with the Excel filter becomes r.txt.xls.
		if (exportFilter instanceof FileFilters.TextFileFilter && 
				file.getAbsolutePath().toLowerCase().endsWith(".txt")) {
			fileTypeId = ExportToFileDialog.TEXT_FILE;
		}
		else if (exportFilter instanceof FileFilters.CsvFileFilter && 
				file.getAbsolutePath().toLowerCase().endsWith(".csv")) {
			fileTypeId = ExportToFileDialog.CSV_FILE;
		}
		else if (file.getAbsolutePath().toLowerCase().endsWith(".xls")) {
			fileTypeId = ExportToFileDialog.EXCEL_FILE;
		}
		else {
			// With no recognised extension, the selected filter picks the type and the matching
			// extension is appended; any other filter falls back to Excel with .xls.
			if (fileChooser.getFileFilter() == exportFilter) {
				if (exportFilter instanceof FileFilters.TextFileFilter) {
					fileTypeId = ExportToFileDialog.TEXT_FILE;
					file = new File(file.getAbsolutePath() + ".txt");
				}
				else {
					fileTypeId = ExportToFileDialog.CSV_FILE;
					file = new File(file.getAbsolutePath() + ".csv");
				}
			}
			else {
				file = new File(file.getAbsolutePath() + ".xls");
			}
		}
		
		// overwrite
		if (file.exists()) {
			Object[] buttons = new Object[] {
				Global.getResText(1004), 
				Global.getResText(1005) 
			};
			JOptionPane optionPane = new JOptionPane(
					Global.getResText(1178), 
					JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
			JDialog dialog = optionPane.createDialog(this, Global.getResText(1100));
			dialog.setVisible(true);
			
			Object selectedValue = optionPane.getValue();
			// A null value means the dialog was closed without a button; that, like any answer but
			// the first button, cancels the export.
			if (selectedValue == null) {
				return;
			}
			if (!buttons[0].equals(selectedValue)) {
				return;
			}
		}

		// set export file dialog
		ExportToFileDialog dlg = new ExportToFileDialog(this);
		dlg.setFileName(file.getAbsolutePath());
		// This switch only passes the chosen type on; an unmatched value would leave the dialog's
		// own default.
		switch (fileTypeId) {
		case ExportToFileDialog.EXCEL_FILE:
			dlg.setFileType(ExportToFileDialog.EXCEL_FILE);
			break;
		case ExportToFileDialog.TEXT_FILE:
			dlg.setFileType(ExportToFileDialog.TEXT_FILE);
			break;
		case ExportToFileDialog.CSV_FILE:
			dlg.setFileType(ExportToFileDialog.CSV_FILE);
			break;
		}
		// setWhat is only called when the selected tab is one of the two panels.
		if (component == this.descriptionPanel) {
			dlg.setWhat(Global.DESCRIPTION);
		}
		if (component == this.dataPanel) {
			dlg.setWhat(Global.DATA);
		}
		
		// get contents
		boolean signalTableEnabled = false;
		// Asking for sheet contents applies only to the non-description tab; cancelling it stops
		// before the export dialog appears.
		if (component != this.descriptionPanel) {
			ExcelContentsDialog contentsDialog = new ExcelContentsDialog(this);
			contentsDialog.setVisible(true);
			if (!contentsDialog.isOk()) {
				return;
			}
			signalTableEnabled = contentsDialog.isSignalTableEnabled();
		}
		// For the description tab this stays false.
		dlg.setSignalTableEnabled(signalTableEnabled);
		dlg.setVisible(true);
	}

	/**
	 * On print report does it.
	 * @param e
	 */
	private void reportMenuItem_actionPerformed(ActionEvent e) {
		// Unlike export, the report asks for its contents before committing the panels' data.
		Component component = this.fileTabbedPane.getSelectedComponent();

		// set report contents dialog
		if (component != this.descriptionPanel) {
			ReportContentsDialog contentsDialog = new ReportContentsDialog(this);
			contentsDialog.setVisible(true);
			// Cancelling the contents dialog returns before any data is committed.
			if (!contentsDialog.isOk()) {
				return;
			}
		}
		
		// commit all data to data list
		this.commitData();
		
		// set report preview dialog
		ReportPreviewDialog dlg = new ReportPreviewDialog(this);
		if (component == this.descriptionPanel) {
			dlg.setWhat(Global.DESCRIPTION);
		}
		if (component == this.dataPanel) {
			dlg.setWhat(Global.DATA);
		}
		// Any exception thrown while showing the preview is caught and turned into an error
		// message using resources 2922 and 2923.
		try {
			dlg.setVisible(true);
		} catch (Exception exception) {
			
			// something wrong
			Object[] buttons = new Object[] {
				Global.getResText(1006) 
			};
			JOptionPane optionPane = new JOptionPane(
					Global.getResText(2923), 
					JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
			JDialog optionPaneDlg = optionPane.createDialog(this, Global.getResText(2922));
			optionPaneDlg.setVisible(true);
		}
	}
	
	/**
	 * On page setup does it.
	 * @param e
	 */
	private void pageMenuItem_actionPerformed(ActionEvent e) {
		
		// With no printer job available, the command does nothing.
		PrinterJob job = Global.getPrinterJob();
		if (job == null) {
			return;
		}
		PageFormat pf = job.pageDialog(Global.getPageFormat());
		if (pf == null) {
			return;
		}
		// The chosen printer's name and page format are stored in Global and saved with the other
		// settings.
		Global.printerName = job.getPrintService().getName(); 
		Global.setPageFormat(pf);
		Global.save();
	}

	/**
	 * On summary does it.
	 * @param e
	 */
	private void summaryMenuItem_actionPerformed(ActionEvent e) {
		SummaryDialog dialog = new SummaryDialog(this);
		dialog.setVisible(true);
	}

	/**
	 * On read does it.
	 * @param e
	 */
	private void readMenuItem_actionPerformed(ActionEvent e) {
		
		// commit all data to data list
		this.commitData();
		
		// clear read data
		Global.dataAdded = 0;
		Global.dataMatched = 0;
		Global.dataRead = 0;
		
		// read dialog
		ReadDialog dialog = new ReadDialog(this);
		
		// check for errors
		if (!dialog.isConnectionOpened()) {

			Object[] buttons = new Object[] {
					Global.getResText(1006)
			};
			JOptionPane optionPane = new JOptionPane(
					Global.getResText(2102), 
					JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
			JDialog dlg = optionPane.createDialog(this, Global.getResText(2101));
			dlg.setVisible(true);
			return;
		}
		
		// do!
		dialog.setVisible(true);

		// A failed read shows a message for its error code. WRONG_DEVICE and WRONG_VERSION share
		// one message, USER_ABORT shows none, and unlisted codes get the generic message.
		if (!dialog.isJobDone())
		{
			// check for errors
			
			Object[] buttons = new Object[] {
					Global.getResText(1006)
			};
			JOptionPane optionPane;
			
			switch (dialog.getError()) {
			case ReadDialog.WRONG_DEVICE:
			case ReadDialog.WRONG_VERSION:
				optionPane = new JOptionPane(
						Global.getResText(2108),
						JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
				optionPane.createDialog(this, Global.getResText(2107)).setVisible(true);
				break;
				
			case ReadDialog.WRONG_MODEL:
				optionPane = new JOptionPane(
						Global.getResText(2110), 
						JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
				optionPane.createDialog(this, Global.getResText(2109)).setVisible(true);
				break;
				
			case ReadDialog.USER_ABORT:
				break;
				
			case ReadDialog.DATA_CHANGED_ERROR:
				optionPane = new JOptionPane(
						Global.getResText(2106), 
						JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
				optionPane.createDialog(this, Global.getResText(2105)).setVisible(true);
				break;
				
			default:
				optionPane = new JOptionPane(
						Global.getResText(2104),
						JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
				optionPane.createDialog(this, Global.getResText(2103)).setVisible(true);
				break;
			}
			// After a failed read, the query, the selected record and the edited flag are all left
			// unchanged.
			return;
		}
				
		// execute query
		this.queryData();

		// go to first record in query
		this.gotoFirstRecord();
		
		// mark data file edited
		this.dataChanged();
		
		// show summary dialog
		this.summaryMenuItem.doClick();
	}
	
	/**
	 * On query does it.
	 * @param e
	 */
	private void queryMenuItem_actionPerformed(ActionEvent e) {
		
		QueryDialog dialog = new QueryDialog(this);
		dialog.setVisible(true);
		
		// Only OK rebuilds the query. Because dataChanged is also called, changing the filter
		// alone marks the file edited.
		if (dialog.isOk()) {
		
			// commit all data to data list
			this.commitData();
			
			// execute query
			this.queryData();
	
			// go to first record in query
			this.gotoFirstRecord();
			
			// mark data file edited
			this.dataChanged();
		}
	}

	/**
	 * On delete does it.
	 * @param e
	 */
	private void deleteMenuItem_actionPerformed(ActionEvent e) {
		
		// ask for delete
		Object[] buttons = new Object[] {
				Global.getResText(1004), 
				Global.getResText(1005) 
		};
		// The second button is the initial selection, and only the first button confirms the
		// delete.
		JOptionPane optionPane = new JOptionPane(
				Global.getResText(1182), 
				JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[1]);
		JDialog dialog = optionPane.createDialog(this, Global.getResText(1181));
		dialog.setVisible(true);
		
		Object selectedValue = optionPane.getValue();
		if (selectedValue == null) {
			return;
		}
		// Comparing toString with the first button's text gives the same result as equals for
		// these String labels.
		if (!selectedValue.toString().equals(buttons[0])) {
			return;
		}

		// Only the panel of the selected tab is asked to delete.
		Component component = this.fileTabbedPane.getSelectedComponent();
		if (component == this.descriptionPanel) {
			descriptionPanel.delete();
		}
		if (component == this.dataPanel) {
			dataPanel.delete();
		}
	}

	/**
	 * On new does it.
	 * @param e
	 */
	private void newMenuItem_actionPerformed(ActionEvent e) {
		
		// select new data file dialog
		JFileChooser fileChooser = new JFileChooser();
		
		fileChooser.setDialogTitle(Global.getResText(1211)); 
		fileChooser.setApproveButtonText(Global.getResText(1211));
		fileChooser.setCurrentDirectory(new File(Global.currentPath));
		fileChooser.setAcceptAllFileFilterUsed(false);
		// The chooser suggests a name made by Global.generateNewDataFileName.
		fileChooser.setSelectedFile(new File(Global.generateNewDataFileName()));
		
		FileFilters.AllFilesFilter allFilesFilter = new FileFilters.AllFilesFilter();
		fileChooser.addChoosableFileFilter(allFilesFilter);
		
		FileFilters.DataFileFilter dataFileFilter = new FileFilters.DataFileFilter();
		fileChooser.addChoosableFileFilter(dataFileFilter);
		this.setOpenFileChooserText(fileChooser);
		
		int result = fileChooser.showDialog(this, null);
		
		Global.currentPath = fileChooser.getCurrentDirectory().getAbsolutePath();
		Global.save();
		
		// A cancel returns after the folder is saved but before any file is closed.
		if (result != JFileChooser.APPROVE_OPTION) {
			return;
		}
		
		// close current file
		if (!this.closeDataFile()) {
			return;
		}
		
		// create new file
		String fileName = Data.getXmlFileName(fileChooser.getSelectedFile().getAbsolutePath());
		
		// overwrite file?
		String xmlFileName = Data.getXmlFileName(fileName);
		String binFileName = Data.getBinFileName(fileName);
		File xmlFile = new File(xmlFileName);
		File binFile = new File(binFileName);
		
		File[] files = new File[] {
			xmlFile,
			binFile,
		};
		// Each existing companion file is confirmed and deleted separately. The old file is
		// already closed here, so refusing either prompt leaves no file open.
		boolean done = true;
		for (File file : files) {
			if (file.exists()) {

				Object[] buttons = new Object[] {
					Global.getResText(1004), 
					Global.getResText(1005) 
				};
				JOptionPane optionPane = new JOptionPane(
					Global.getResText(1208) + " " + file.getAbsolutePath() + '\n' +
					Global.getResText(1209) + '\n' +
					Global.getResText(1210), 
					JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, 
					null, buttons, buttons[0]);
				JDialog dialog = optionPane.createDialog(this, Global.getResText(1158));
				dialog.setVisible(true);
				
				Object selectedValue = optionPane.getValue();
				if (selectedValue == null) {
					return;
				}
				if (!buttons[0].equals(selectedValue)) {
					return;
				}
				
				try {
					// An exception from the delete sets done to false, which skips creation and
					// shows the error message.
					file.delete();
				} catch (Exception exception) {
					done = false;
				}
			}
		}
		
		// open new file
		if (done) {
			// newDataFile runs only when no delete threw; its own failure also leads to the error
			// message.
			done = this.newDataFile(fileName);
		}
		if (!done) {
			Object[] buttons = new Object[] {
					Global.getResText(1002) 
			};
			JOptionPane optionPane = new JOptionPane(
					Global.getResText(1212), 
					JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
			JDialog dialog = optionPane.createDialog(this, Global.getResText(1213));
			dialog.setVisible(true);
		}
	}
	
	/**
	 * On open does it.
	 * @param e
	 */
	private void openMenuItem_actionPerformed(ActionEvent e) {
		
		JFileChooser fileChooser = new JFileChooser();
		
		fileChooser.setDialogTitle(Global.getResText(1162)); 
		fileChooser.setApproveButtonText(Global.getResText(1164));
		fileChooser.setCurrentDirectory(new File(Global.currentPath));
		fileChooser.setAcceptAllFileFilterUsed(false);
		
		FileFilters.AllFilesFilter allFilesFilter = new FileFilters.AllFilesFilter();
		fileChooser.addChoosableFileFilter(allFilesFilter);
		
		FileFilters.DataFileFilter dataFileFilter = new FileFilters.DataFileFilter();
		fileChooser.addChoosableFileFilter(dataFileFilter);
		this.setOpenFileChooserText(fileChooser);
		
		// The open chooser uses the same text rewriting as the new-file chooser.
		int result = fileChooser.showDialog(this, null);
		
		Global.currentPath = fileChooser.getCurrentDirectory().getAbsolutePath();
		Global.save();
		
		if (result != JFileChooser.APPROVE_OPTION) {
			return;
		}
		
		// close current file
		if (!this.closeDataFile()) {
			// Cancelling or failing to save keeps the current file and skips the open.
			return;
		}

		// open file
		File file = fileChooser.getSelectedFile();
		String fileName = file.getAbsolutePath();
		// A path that is not an existing file and lacks .xml gets .xml appended. For example, a
		// typed "run1" that does not exist becomes run1.xml, while an existing run1.bin is passed
		// unchanged.
		if (!file.isFile() && !fileName.toLowerCase().endsWith(".xml")) {
			fileName = file.getAbsolutePath() + ".xml";
		}
		openDataFile(fileName);
	}
	
	/**
	 * Set file chooser look.
	 * @param parent - component to modify the look.
	 */
	private void setOpenFileChooserText(Component parent) {
		// JLabel and JButton are themselves Containers, so they are tested first and their
		// children are not visited.
		if (parent instanceof JLabel) {
			JLabel label = (JLabel)parent;
			String text = label.getText();
			if (text != null) {
				// Labels are matched by their English prefix or suffix: "File " gives 1165,
				// "Files" gives 1166, and text ending "In:" gives 1167.
				if (text.startsWith("File ")) {
					label.setText(Global.getResText(1165));
				}
				if (text.startsWith("Files")) {
					label.setText(Global.getResText(1166));
				}
				if (text.endsWith("In:")) {
					label.setText(Global.getResText(1167));
				}
			}
		}
		else if (parent instanceof JButton) {
			JButton button = (JButton)parent;
			String text = button.getText();
			if (text != null) {
				// Only a button reading Cancel, in any case, is renamed, but every button's
				// tooltip is cleared.
				if (text.equalsIgnoreCase("Cancel")) {
					button.setText(Global.getResText(1001));
				}
			}
			button.setToolTipText(null);
		}
		else if (parent instanceof Container) {
			Container container = (Container)parent;
			// The walk is recursive over all children, from the last index down to 0.
			for (int i = container.getComponentCount() - 1; i >= 0; i--) {
				this.setOpenFileChooserText(container.getComponent(i));
			}
		}
	}
	
	/**
	 * On close file does it.
	 * @param e
	 */
	private void closeMenuItem_actionPerformed(ActionEvent e) {
		// Whether the close went ahead or was cancelled, the menu state has already been updated
		// inside closeDataFile.
		this.closeDataFile();
	}

	/**
	 * On save file does it.
	 * @param e
	 */
	private void saveMenuItem_actionPerformed(ActionEvent e) {
		// Save failures are reported by saveDataFile.
		this.saveDataFile();
	}
	
	/**
	 * Set file chooser look.
	 * @param parent - component to modify the look.
	 */
	private void setSaveFileChooserText(Component parent) {
		// This has the same body as setOpenFileChooserText and is used by the export chooser.
		if (parent instanceof JLabel) {
			JLabel label = (JLabel)parent;
			String text = label.getText();
			if (text != null) {
				if (text.startsWith("File ")) {
					label.setText(Global.getResText(1165));
				}
				if (text.startsWith("Files")) {
					label.setText(Global.getResText(1166));
				}
				if (text.endsWith("In:")) {
					label.setText(Global.getResText(1167));
				}
			}
		}
		else if (parent instanceof JButton) {
			JButton button = (JButton)parent;
			String text = button.getText();
			if (text != null) {
				if (text.equalsIgnoreCase("Cancel")) {
					button.setText(Global.getResText(1001));
				}
			}
			button.setToolTipText(null);
		}
		else if (parent instanceof Container) {
			Container container = (Container)parent;
			for (int i = container.getComponentCount() - 1; i >= 0; i--) {
				this.setSaveFileChooserText(container.getComponent(i));
			}
		}
	}

	/*
	 * Internal interface and methods.
	 */
	/**
	 * Set menu items enable/disable state.
	 */
	private void setMenuItemsState() {
		
		// Only file commands are switched here; New, Open, Exit, Summary, Printer setup, language
		// and About stay as they are.
		boolean opened = Global.dataFileOpened;
		boolean edited = Global.dataFileEdited;
		
		// set menu items state
		
		this.closeMenuItem.setEnabled(opened);	// File->Close
		// Save needs both flags, so a file just opened is not saveable until an edit, read or
		// query marks it edited.
		this.saveMenuItem.setEnabled(opened && edited);	// File->Save
		this.exportToFileMenuItem.setEnabled(opened);	// File->Export to file
		this.readMenuItem.setEnabled(opened);	// File->Read
		this.queryMenuItem.setEnabled(opened);	// File->Query
		this.deleteMenuItem.setEnabled(opened);	// File->Delete
		this.reportMenuItem.setEnabled(opened);	// File->Report
		this.closeButton.setEnabled(opened);	// Close button
		this.saveButton.setEnabled(opened && edited);	// Save button
		this.exportToFileButton.setEnabled(opened);	// Export to button
		this.readButton.setEnabled(opened);		// Read button
		this.queryButton.setEnabled(opened);	// Query button
		this.deleteButton.setEnabled(opened);	// Delete button
		this.reportButton.setEnabled(opened);	// Report button
	}
	
	/**
	 * Set labels in selected language.
	 */
	private void languageChanged() {

		// set labels
		
		this.setTitle(Global.getResText(1158));
		
		// Menu title
		this.setMenuText(this.fileMenu, 1100);
		this.setMenuText(this.optionsMenu, 1102);
		this.setMenuText(this.helpMenu, 1104);
		this.setMenuText(this.reopenMenu, 1150);

		// Menu items
		
		// File menu
		this.setMenuItemText(this.exitMenuItem, 1112);
		
		// Options menu
		this.setMenuItemText(this.languageMenuItem, 1108);
		
		// Help menu
		this.setMenuItemText(this.aboutMenuItem, 1110);
		
		// File menu
		this.setMenuItemText(this.newMenuItem, 1116);
		this.setMenuItemText(this.openMenuItem, 1118);
		this.setMenuItemText(this.closeMenuItem, 1120);
		this.setMenuItemText(this.saveMenuItem, 1122);
		this.setMenuItemText(this.exportToFileMenuItem, 1124);
		this.setMenuItemText(this.summaryMenuItem, 1126);
		this.setMenuItemText(this.readMenuItem, 1128);
		this.setMenuItemText(this.queryMenuItem, 1130);
		this.setMenuItemText(this.deleteMenuItem, 1132);
		this.setMenuItemText(this.pageMenuItem, 1134);
		this.setMenuItemText(this.reportMenuItem, 1136);

		// Tool buttons
		this.newButton.setToolTipText(Global.getResText(1147));
		this.openButton.setToolTipText(Global.getResText(1146));
		this.closeButton.setToolTipText(Global.getResText(1145));
		this.saveButton.setToolTipText(Global.getResText(1144));
		this.exportToFileButton.setToolTipText(Global.getResText(1143));
		this.readButton.setToolTipText(Global.getResText(1142));
		this.queryButton.setToolTipText(Global.getResText(1141));
		this.deleteButton.setToolTipText(Global.getResText(1140));
		this.reportButton.setToolTipText(Global.getResText(1139));
		
		// Index 0 is the description tab and index 1 the data tab, in the order they were added in
		// createFileTabbedPane.
		this.fileTabbedPane.setTitleAt(0, Global.getResText(1152));
		this.fileTabbedPane.setTitleAt(1, Global.getResText(1153));
					
		// panels
		this.descriptionPanel.languageChanged();
		this.dataPanel.languageChanged();
		
		// set label in reopen menu
		this.mru.setClearMenuItemText(Global.getResText(1177));
		this.fileNameCaptionLabel.setText(Global.getResText(1180));
		
		// signal frame
		if (Global.signalFrame != null) {
			Global.signalFrame.languageChanged();
		}
	}
	
	/*
	 * Change language utilities.
	 */
	/**
	 * Set internal file name.
	 */
	private void setFileNameLabel() {
		// After closeDataFile this shows an empty string, because Global.dataFileName is cleared
		// there.
		this.fileNameValueLabel.setText(Global.dataFileName);
	}

	/**
	 * Set menu text.
	 * @param menu - menu.
	 * @param resource_id - menu text resource identifier.
	 */
	private void setMenuText(JMenu menu, int resource_id) {
		menu.setText(Global.getResText(resource_id));
		// The mnemonic is the first character of resource id+1. For example, menu id 1100 takes
		// its mnemonic from 1101, and an empty resource leaves the mnemonic unchanged.
		String mnemonic = Global.getResText(resource_id + 1);
		if (mnemonic.length() > 0) {
			menu.setMnemonic(mnemonic.charAt(0));
		}
	}
	
	/**
	 * Set menu item text.
	 * @param menuItem - item.
	 * @param resource_id - menu item text resource identifier.
	 */
	private void setMenuItemText(JMenuItem menuItem, int resource_id) {
		menuItem.setText(Global.getResText(resource_id));
		String mnemonic = Global.getResText(resource_id + 1);
		if (mnemonic.length() > 0) {
			menuItem.setMnemonic(mnemonic.charAt(0));
		}
	}
	
	/*
	 * File panel.
	 */
	private void createFilePanel() {
		
		JPanel panel = this.filePanel;
		
		// add border
		BzBorder border1 = new BzBorder();
		border1.setOuterBevelType(2);
		EmptyBorder border2 = new EmptyBorder(0, 0, 0, 0);
		// The compound border adds zero padding inside the bevel.
		panel.setBorder(BorderFactory.createCompoundBorder(border1, border2));
		
		// add layout
		panel.setLayout(new BorderLayout());
		
		// add components
		panel.add(this.fileNamePanel, BorderLayout.NORTH);
		
		this.createFileNamePanel();
		this.createFileTabbedPane();
	}
	
	/*
	 * File name panel.
	 */
	private void createFileNamePanel() {
		
		JPanel panel = this.fileNamePanel;
		
		// add border
		BzBorder border1 = new BzBorder();
		border1.setOuterBevelType(1);
		border1.setLeftEnabled(false);
		border1.setRightEnabled(false);
		// Two pixels of padding sit inside the top and bottom bevel, whose left and right edges
		// are off.
		EmptyBorder border2 = new EmptyBorder(2, 2, 2, 2);
		panel.setBorder(new CompoundBorder(border1, border2));
		
		// add layout
		panel.setLayout(new BorderLayout());
		panel.add(this.fileNameCaptionLabel, BorderLayout.WEST);
		panel.add(this.fileNameValueLabel, BorderLayout.CENTER);

		// set labels look
		this.createFileNameLabel(this.fileNameCaptionLabel);
		this.createFileNameLabel(this.fileNameValueLabel);
	}
	
	/**
	 * Set file label look.
	 * @param label
	 */
	private void createFileNameLabel(JLabel label) {
		
		// set look
		label.setFont(new Font("SansSerif", Font.PLAIN, 11));
		// Labels are not opaque by default in Swing, so without this the black background would
		// not be painted.
		label.setOpaque(true);
		label.setBackground(Color.BLACK);
		label.setForeground(Color.WHITE);
	}

	/**
	 * Create file tab.
	 */
	private void createFileTabbedPane() {
		
		JTabbedPane pane = this.fileTabbedPane;
		
		// init
		pane.setTabPlacement(JTabbedPane.LEFT);
		pane.addTab("", this.descriptionPanel);
		pane.addTab("", this.dataPanel);
		
		// set on change event
		Changeable changed = new Changeable() {
			public void changed() {
				dataChanged();
			}
		};
		this.descriptionPanel.setOnChange(changed);
		this.dataPanel.setOnChange(changed);
		
		// the data panel refreshes the signal frame while its tab is selected
		pane.addChangeListener(e -> this.dataPanel.activated(pane.getSelectedComponent() == this.dataPanel));
	}
	
	/**
	 * A panel has been changed.
	 */
	private void dataChanged() {
		// Only the first change after a clean state touches the flags and menus; later changes do
		// nothing until a save or open clears the edited flag.
		if (!Global.dataFileEdited) {
			// The opened flag is set here too, so any edit leaves the file counted as open.
			Global.dataFileOpened = true;
			Global.dataFileEdited = true;
			this.setMenuItemsState();
		}
	}
	
	/*
	 * New data file.
	 */

	/**
	 * Create new data file.
	 * @param fileName - data file path.
	 * @return false on error.
	 */
	private boolean newDataFile(String fileName) {

		// Creation goes through the shared Global.data; on failure the flags and menus are left as
		// closeDataFile set them, and the caller shows the error.
		Data data = Global.data;

		// create and fill initial data
		
		if (!data.create(fileName)) {
			return false;
		}
		
		Global.dataFileOpened = true;
		// A new file starts out edited, so Save is enabled and closing will ask to save it.
		Global.dataFileEdited = true;
		Global.dataFileName = fileName;
		Global.dataAdded = 0;
		Global.dataMatched = 0;
		Global.dataRead = 0;
		
		// go to first record
		this.queryData();
		this.gotoFirstRecord();
		
		// show tab panel
		this.setFileNameLabel();
		// With no constraint, BorderLayout puts the tabbed pane in the CENTER of the file panel.
		this.filePanel.add(this.fileTabbedPane);
		this.filePanel.validate();
		this.filePanel.repaint();
					
		// mark data file edited
		this.setMenuItemsState();
		
		return true;
	}
	
	/*
	 * Open data file.
	 */
	/**
	 * Open data file and fill fields.
	 * @param fileName - file name to open.
	 * @return false on error.
	 */
	private boolean openDataFile(String fileName) {
		
		// read data file
		if (!Global.data.load(fileName)) {

			Object[] buttons = new Object[] {
					Global.getResText(1002) 
			};
			JOptionPane optionPane = new JOptionPane(
					Global.getResText(1176) + fileName + ".", 
					JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
			JDialog dialog = optionPane.createDialog(this, Global.getResText(1175));
			dialog.setVisible(true);
			return false;
		}
		
		// show tab panel
		this.filePanel.add(this.fileTabbedPane);
		this.filePanel.validate();
		this.filePanel.repaint();
		
		// delete opened file from mru
		for (int i = this.mru.getCount() - 1; i >= 0; i--) {
			JMenuItem menuItem = this.mru.getItem(i);
			if (menuItem.getText().equals(fileName)) {
				this.mru.remove(menuItem);
			}
		}
		
		// go to first record
		this.queryData();
		this.gotoFirstRecord();
		
		// enable visible/available items
		Global.dataFileOpened = true;
		// A freshly loaded file starts unedited, so Save stays disabled until a change.
		Global.dataFileEdited = false;
		Global.dataFileName = fileName;
		Global.dataAdded = 0;
		Global.dataMatched = 0;
		Global.dataRead = 0;
		this.setFileNameLabel();
		this.setMenuItemsState();
		return true;
	}
	
	/*
	 * Close data file.
	 */
	/**
	 * Close data file and clear fields.
	 * @return false on error or cancel.
	 */
	private boolean closeDataFile() {
		
		// save file if user wants
		
		// the file must be opened
		if (!Global.dataFileOpened) {
			// With nothing open there is nothing to save, so callers go ahead.
			return true;
		}

		// ask for save: 0 - save, 1 - don't save, -1 - cancel
		int choice = -1;
		if (Global.dataFileEdited) {
			
			Object[] buttons = new Object[] {
				Global.getResText(1004), 
				Global.getResText(1005), 
				Global.getResText(1001), 
			};
			JOptionPane optionPane = new JOptionPane(
					Global.getResText(1173), 
					JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
			JDialog dialog = optionPane.createDialog(this, Global.getResText(1158));
			dialog.setVisible(true);
			
			Object selectedValue = optionPane.getValue();
			if (selectedValue != null) {
				if (buttons[0].equals(selectedValue)) {
					choice = 0;
				}
				if (buttons[1].equals(selectedValue)) {
					choice = 1;
				}
			}
			
			switch (choice) {
			case 0:	// save file
				// If saving fails the close is cancelled, so the file stays open and the user
				// keeps the unsaved data.
				if (!this.saveDataFile()) {
					return false;
				}
				break;
			case 1:	// don't save
				break;
			default:
				return false;
			}
		}

		// close file
		this.descriptionPanel.clear();
		this.dataPanel.clear();
		
		// delete closed file from mru
		for (int i = this.mru.getCount() - 1; i >= 0; i--) {
			JMenuItem menuItem = this.mru.getItem(i);
			if (menuItem.getText().equals(Global.dataFileName)) {
				this.mru.remove(menuItem);
			}
		}
		// This runs for every close of an open file, so closing always moves that file to the top
		// of Re-open.
		this.mru.addToTop(Global.dataFileName);
		
		// disable visible/available items
		Global.dataFileEdited = false;
		Global.dataFileOpened = false;
		Global.dataFileName = "";
		this.setFileNameLabel();
		// The signal frame is hidden along with the file.
		if (Global.signalFrame != null) {
			Global.signalFrame.setVisible(false);
		}
		// The tabbed pane is taken out, leaving only the empty name bar under the toolbar.
		this.filePanel.remove(this.fileTabbedPane);
		this.filePanel.repaint();
		this.setMenuItemsState();
		
		return true;
	}
	
	/*
	 * Save data file.
	 */
	/**
	 * Save data file.
	 * @return false on error.
	 */
	private boolean saveDataFile() {
		
		// save data
		
		// commit all data to data list
		this.commitData();
		
		// write file
		if (Global.data.save()) {
			
			// mark file saved
			Global.dataFileEdited = false;
			
			// disable available items
			this.setMenuItemsState();
			// After a successful save only the edited flag clears; the file stays open.
			return true;
		}
		
		// On failure the edited flag stays set, so closeDataFile treats the file as unsaved and
		// returns false.
		Object[] buttons = new Object[] {
				Global.getResText(1002) 
		};
		JOptionPane optionPane = new JOptionPane(
				Global.getResText(1174) + Global.dataFileName + ".", 
				JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
		JDialog dialog = optionPane.createDialog(this, Global.getResText(1175));
		dialog.setVisible(true);
		return false;
	}
	
	/*
	 * Commit data
	 */
	
	/**
	 * A panel is asked to save user typed data to data list.
	 */
	private void commitData() {
		
		// Both panels commit even if only one tab is visible.
		this.descriptionPanel.commitData();
		this.dataPanel.commitData();
	}
		
	/*
	 * Goto records.
	 */
	
	/**
	 * Make queries by data panels.
	 */
	private void gotoFirstRecord() {

		// Each panel is told the data changed before it moves to its first record.
		this.descriptionPanel.dataChanged();
		this.dataPanel.dataChanged();
		
		this.descriptionPanel.gotoFirstRecord();
		this.dataPanel.gotoFirstRecord();
	}
	
	/**
	 * Make queries by data panels.
	 */
	private void gotoLastRecord() {

		// Works like gotoFirstRecord but moves each panel to its last record.
		this.descriptionPanel.dataChanged();
		this.dataPanel.dataChanged();
		
		this.descriptionPanel.gotoLastRecord();
		this.dataPanel.gotoLastRecord();
	}
	
	// ----------
	
	/**
	 * Make new query.
	 */
	public void queryData() {
		
		// The result replaces Global.query, which holds every record Global.data passes through
		// queryData_accept.
		Global.query =  Global.data.makeQuery(new Data.Filterable() {
			public boolean accept(Object o){
				return queryData_accept(o);
			}
		});
	}
	
	/**
	 * Filter records. 
	 * @param o - record.
	 * @return true for a record to be inserted to query list.
	 */
	public boolean queryData_accept(Object o) {
		
		// A record starts as accepted, and each enabled filter can reject it.
		boolean accept = true;
		
		Data.Item item = (Data.Item)o;
		
		// filter by calendar
		if (Global.calendarFilterEnabled) {

			GregorianCalendar calendar = item.date;
			
			// The date range is half-open: a record at exactly dateFrom passes and one at exactly
			// dateTo is rejected.
			if (Global.dateFrom != null) {
				if (calendar.getTime().compareTo(Global.dateFrom.getTime()) < 0)
				{
					accept = false;
				}
			}
			if (Global.dateTo != null) {
				if (calendar.getTime().compareTo(Global.dateTo.getTime()) >= 0)
				{
					accept = false;
				}
			}

			// Time of day is compared in seconds since midnight, whatever the date. For example,
			// with 08:00 to 17:30 the bounds are 28800 and 63000, so 08:00:00 passes and 17:30:00
			// fails. If the start is later than the end, nothing passes.
			int time = calendar.get(Calendar.HOUR_OF_DAY)  * 3600 + 
					   calendar.get(Calendar.MINUTE) * 60 +
					   calendar.get(Calendar.SECOND);
			if (Global.timeFrom != null) {
				int timeFrom = 
					   Global.timeFrom.get(Calendar.HOUR_OF_DAY)  * 3600 + 
					   Global.timeFrom.get(Calendar.MINUTE) * 60 +
					   Global.timeFrom.get(Calendar.SECOND); 
				if (timeFrom > time) {
					accept = false;
				}
			}
			if (Global.timeTo != null) {
				int timeTo = 
					   Global.timeTo.get(Calendar.HOUR_OF_DAY)  * 3600 + 
					   Global.timeTo.get(Calendar.MINUTE) * 60 +
					   Global.timeTo.get(Calendar.SECOND);
				if (timeTo <= time) {
					accept = false;
				}
			}
		}

		// filter by fastener
		if (Global.fastenerFilterEnabled) {
			
			// The fastener check runs only for records still accepted, and it must then find a
			// checked fastener to accept again.
			if (accept) {

				accept = false;
					
				// The fastener id comes from the field for the current language; for any language
				// other than these two it stays -1.
				int fastenerId = -1;
				String language = Global.langRes.getLanguage();
				if (language.equalsIgnoreCase(LanguageResource.RUSSIAN)) {
					fastenerId = item.fastenerRus;
				}
				if (language.equalsIgnoreCase(LanguageResource.ENGLISH)) {
					fastenerId = item.fastenerEng;
				}
				
				Data.FastenerList fasteners = Global.data.fastenerList;
				// An id not found in the fastener list leaves accept false, so the record is
				// filtered out.
				int i = fasteners.find(fastenerId);
				if (i >= 0) {

					// get fastener
					Data.Fastener fastener = fasteners.get(i);
					
					if (fastener.checked) {
						accept = true;
					}
				}
			}
		}
		
		return accept;
	}

}
