/*
 * Runs a file export in a background thread and shows its progress in a modal dialog with a Cancel
 * button. A caller sets the export kind, file type, file name and signal-table flag, then shows
 * the dialog; the first windowOpened starts the export thread and a 100 ms Swing timer. The thread
 * evaluates a BeanShell script loaded from the jar, handing it the Exporter, through which it can
 * report progress and poll for abort, and the timer copies that progress into the bar on the event
 * thread. Finishing and cancelling both end in the window-closing handler, which waits for the
 * thread, hides the dialog and reports failure.
 */
import bsh.Interpreter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

//======================================================================//

class
ExportToFileDialog extends JDialog {
public static final int EXCEL_FILE = 0;
public static final int TEXT_FILE = 1;
public static final int CSV_FILE = 2;
/**
 * Lets the inner classes reach the dialog's fields; the local dlg in the closing handler shadows
 * it.
 */
protected ExportToFileDialog dlg = this;
private final JPanel mainPanel = new JPanel();
private final JPanel progressPanel = new JPanel();
private final JProgressBar progressBar = new JProgressBar();
private final JPanel buttonsPanel = new JPanel();
private final JButton cancelButton = new JButton();
/**
 * Must be set through setWhat before the dialog is shown; it picks the branch in Exporter.export.
 */
private int what = -1;
private final Exporter exporter = new Exporter();
private Timer timer = null;
/**
 * Written by the export thread through Exporter.setProgress and read by the timer; the bar's range
 * is 0 to 100.
 */
private int progress = 0;
/**
 * A Thread can be started only once and windowOpened fires only on the first show, so each dialog
 * runs one export.
 */
private final ExportThread exportThread = new ExportThread();
/**
 * Replaced by export's result when the thread ends; the close handler reads it only after joining
 * the thread.
 */
private boolean jobDone = true;
/**
 * Set on the event thread and read by the export thread and, through getAbort, by the script,
 * hence volatile.
 */
private volatile boolean abort = false;
private boolean signalTableEnabled = false;
/**
 * Only EXCEL_FILE is tested, so TEXT_FILE and CSV_FILE both take the non-Excel branch: text for a
 * description, CSV for data.
 */
private int fileType = EXCEL_FILE;
private String fileName = "";

//----------------------------------------------------------------------//

public
ExportToFileDialog(Frame parent) {
	super(parent);

	// Closing the window is routed through exportToFileDialog_windowClosing. That handler sets
	// abort and waits for the export thread before hiding the dialog.
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	setModal(true);
	setResizable(false);
	setContentPane(mainPanel);
	createMainPanel();
	useLanguage();
	// Enter cancels the export.
	getRootPane().setDefaultButton(cancelButton);

	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
			exportToFileDialog_windowClosing(e);
		}
		public void windowOpened(WindowEvent e) {
			exportToFileDialog_windowOpened(e);
		}
	});

	pack();

	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	setLocation(
		(int)(screenSize.getWidth() - getWidth()) / 2,
		(int)(screenSize.getHeight() - getHeight()) / 2
	);
	createTimer();
}

//----------------------------------------------------------------------//

private void
createMainPanel() {
	JPanel panel = mainPanel;

    	panel.setLayout(new BorderLayout());
	panel.add(progressPanel, BorderLayout.CENTER);
	panel.add(buttonsPanel, BorderLayout.SOUTH);

	createProgressPanel();
	createButtonsPanel();
}

//----------------------------------------------------------------------//

private void
createProgressPanel() {
	JPanel panel = progressPanel;

	panel.setBorder(new EmptyBorder(16, 16, 16, 16));
	panel.setLayout(new BzCenterLayout());
	panel.add(progressBar);

	createProgressBar();
}

//----------------------------------------------------------------------//

private void
createProgressBar() {
	JProgressBar bar = progressBar;

	bar.setPreferredSize(new Dimension(240, 20));
	bar.setMinimum(0);
	bar.setMaximum(100);
	bar.setStringPainted(true);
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
	panel.setLayout(new FlowLayout());
	panel.add(cancelButton);

	createButton(cancelButton);
}

//----------------------------------------------------------------------//

private void
createButton(JButton button) {
	button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			button_actionPerformed(e);
		}
	});
}

//----------------------------------------------------------------------//

private void
button_actionPerformed(ActionEvent e) {
	Object source = e.getSource();

	if (source == cancelButton) {
		cancelButton_actionPerformed(e);
	}
}

//----------------------------------------------------------------------//

private void
cancelButton_actionPerformed(ActionEvent e) {
	// Routes Cancel through the same close handler as the close box, synchronously on the event
	// thread.
	processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
}

//----------------------------------------------------------------------//

private void
useLanguage() {
	setTitle(Global.getResText(2800));
	cancelButton.setText(Global.getResText(1001));
}

//----------------------------------------------------------------------//

private void
exportToFileDialog_windowClosing(WindowEvent e) {
	Object[] buttons = { Global.getResText(1006) };
	JOptionPane optionPane;
	String message;
	JDialog dlg;

	// abort is raised before joining so a script polling getAbort can stop early; join blocks the
	// event thread until export returns, so the bar stops updating meanwhile.
	abort = true;
	try {
		exportThread.join();
	} catch(InterruptedException ex) {
	}
	timer.stop();
	setVisible(false);

	// When export returned true nothing more is shown; after a cancel, the error message appears
	// whenever export returned false.
	if (jobDone) {
		return;
	}

	message = Global.getResText(2801);
	optionPane = new JOptionPane(
		message, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION,
		null, buttons, buttons[0]
	);
	// The error box is owned by this now hidden dialog and blocks until dismissed.
	dlg = optionPane.createDialog(this, Global.getResText(2802));
	dlg.setVisible(true);
	return;
}

//----------------------------------------------------------------------//

private void
exportToFileDialog_windowOpened(WindowEvent e) {
	// Started here rather than in the constructor, since a modal setVisible(true) does not return
	// until the dialog is hidden.
	exportThread.start();
	timer.start();
}

//----------------------------------------------------------------------//

private void
createTimer() {
	timer = new Timer(100, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			timer_actionPerformed(e);
		}
	});
}
//----------------------------------------------------------------------//

private void
timer_actionPerformed(ActionEvent e) {
	JProgressBar bar = progressBar;

	// Updates only on change; example: progress 42 sets the value to 42 and the text to "42%".
	if (bar.getValue() != progress) {
		bar.setValue(progress);
		bar.setString(progress + "%");
	}
}

//----------------------------------------------------------------------//

public void
setWhat(int what) {
	this.what = what;
}

//----------------------------------------------------------------------//

public void
setFileType(int fileType) {
	this.fileType = fileType;
}

//----------------------------------------------------------------------//

public void
setFileName(String fileName) {
	this.fileName = fileName;
}

//----------------------------------------------------------------------//

public void
setSignalTableEnabled(boolean enabled) {
	this.signalTableEnabled = enabled;
}

//----------------------------------------------------------------------//

public class Exporter {

//----------------------------------------------------------------------//

public void
setProgress(int value) {
	// Called from the script on the export thread; the timer picks the value up within 100 ms.
	dlg.progress = value;
}

//----------------------------------------------------------------------//

public boolean
getAbort() {
	return dlg.abort;
}

//----------------------------------------------------------------------//

public boolean
export(int what) {
	boolean result = false;

	try {
		// A new interpreter per call; the script is evaluated first to define its functions, and
		// the variables are set afterwards but before any function is called.
		Interpreter ipr = new Interpreter();
		ipr.eval(Global.loadTextFileFromJar("ExportToFileDialog.bsh"));
		ipr.set("dlg", this);
		ipr.set("fileName", fileName);
		// DESCRIPTION exports the description and DATA exports the data. Any other value runs no
		// export function before "result" is read.
		switch (what) {
		case Global.DESCRIPTION:
			if (dlg.fileType == ExportToFileDialog.EXCEL_FILE) {
				ipr.eval("exportDescriptionToExcel()");
			} else {
				ipr.eval("exportDescriptionToText()");
			}
			break;
		case Global.DATA:
			// Only data export receives the signal-table flag.
			ipr.set("signalTableEnabled", dlg.signalTableEnabled);
			if (dlg.fileType == ExportToFileDialog.EXCEL_FILE) {
				ipr.eval("exportDataToExcel()");
			} else {
				ipr.eval("exportDataToCsv()");
			}
			break;
		}
		// Any exception here, including a failed cast of result or a script error, is caught and
		// export returns false.
		result = (Boolean)ipr.get("result");
	} catch (Exception ex) {
	}
	return result;
}

//----------------------------------------------------------------------//

}

//======================================================================//

private class
ExportThread extends Thread {

//----------------------------------------------------------------------//

public void
run() {
	WindowEvent event;
	EventQueue queue;

	// The join in the close handler makes this write visible to the event thread.
	jobDone = exporter.export(what);

	// On abort the event thread is already inside the close handler, waiting in join, so posting
	// another closing event is skipped.
	if (abort) {
		return;
	}

	// Posting to the system queue makes the close handler run on the event thread rather than on
	// this one.
	event = new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING);
	queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
	queue.postEvent(event);
}

//----------------------------------------------------------------------//

}

//======================================================================//

}

//======================================================================//
