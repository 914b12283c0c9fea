/*
 * Runs a device write job on a background thread inside a modal Swing dialog and shows its
 * progress as text. The constructor builds the panels and opens the USB connection. Opening the
 * window starts the worker, which checks the device's id, version and model, reads a field length,
 * then writes six entries of the fastener list, retrying each step up to ten times. The worker
 * never touches components itself. It posts custom AWTEvents that processEvent handles on the
 * event thread. Closing sets the volatile abort flag, joins the worker and hides the dialog, after
 * which callers read isConnectionOpened, isJobDone and getError.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/*
 *	Класс диалогового окна процесса записи
 */
class WriteDialog extends JDialog {

	// внешний вид
    private final JPanel mainPanel = new JPanel();
    private final JPanel readPanel = new JPanel();
    private final JScrollPane readScrollPane = new JScrollPane();
    private final JTextArea readTextArea = new JTextArea();
    private final JPanel buttonsPanel = new JPanel();
    private final JButton cancelButton = new JButton();

    // объекты
    private WriteDialog.WriteThread writeThread = null;
    /**
     * Written on the event thread in dialog_windowClosing and read by the worker, hence volatile.
     * The worker checks it only between attempts, so an abort takes effect once the current USB
     * call returns.
     */
    private volatile boolean abort = false;

    // переменные состояния
    private boolean jobDone = false;
    /**
     * Stays 0 when a failure sets no code, for example a failed recover or a null product
     * specification. Only the worker writes it and jobDone, and the join in dialog_windowClosing
     * makes both visible to the event thread afterwards.
     */
    private int error = 0;

    /**
     * Values stored in error. USER_ABORT has no case in run's switch, so an abort shows only the
     * generic failure lines.
     */
    public static final int TIMEOUT_ERROR               = 1;
    public static final int WRONG_DEVICE                = 2;
    public static final int WRONG_VERSION               = 3;
    public static final int WRONG_MODEL                 = 4;
    public static final int USER_ABORT                  = 5;
    public static final int NOT_SUPPORTED_LANGUAGE      = 6;
    public static final int NOT_SUPPORTED_MATERIAL      = 7;

    // создание объекта
    public WriteDialog(Frame parent) {
	// базовый конструктор
	super(parent);

	// модальное диалоговое окно
	setModal(true);
	// The window's close button only fires windowClosing, so the dialog hides only after the
	// handler has waited for the worker.
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

	// создание внешнего вида диалогового окна
	setContentPane(mainPanel);
	createMainPanel();

	// кнопка по умолчанию
	getRootPane().setDefaultButton(cancelButton);

	// перевод на активный язык
	useLanguage();

	// размеры и положение
	setSize(320, 240);
	// Centres the dialog, e.g. a 1920x1080 screen and a 320x240 dialog give location (800, 420).
	validate();
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	setLocation((int)(screenSize.getWidth() - getWidth()) / 2,
		(int)(screenSize.getHeight() - getHeight()) / 2);

	addWindowListener(new WindowAdapter() {
	    public void windowOpened(WindowEvent e) {
		dialog_windowOpened(e);
	    }
	    public void windowClosing(WindowEvent e) {
		dialog_windowClosing(e);
	    }
	});

	// создание потока и открытие соединения
	writeThread = new WriteThread();
	// The connection is opened before the dialog is shown, so a caller can test isConnectionOpened
	// first. The thread starts only in dialog_windowOpened.
	writeThread.openConnection();
    }

    // создание главной панели
    private void createMainPanel() {
	mainPanel.setLayout(new BorderLayout());

	mainPanel.add(readPanel, BorderLayout.CENTER);
	mainPanel.add(buttonsPanel, BorderLayout.SOUTH);

	createReadPanel();
	createButtonsPanel();
    }

    // создание панели вывода
    private void createReadPanel() {
	readPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
	readPanel.setLayout(new BorderLayout());

	readPanel.add(readScrollPane, BorderLayout.CENTER);

	createReadScrollPane();
    }

    // создание панели прокрутки вывода
    private void createReadScrollPane() {
	readScrollPane.setViewportView(readTextArea);

	createReadTextArea();
    }

    // настройка области вывода
    private void createReadTextArea() {
	readTextArea.setEditable(false);
    }

    // создание панели кнопок
    private void createButtonsPanel() {
	BzBorder topBorder = new BzBorder();

	topBorder.setOuterBevelType(2);

	buttonsPanel.setBorder(BorderFactory.createCompoundBorder(topBorder, new EmptyBorder(8, 8, 8, 8)));
	buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

	buttonsPanel.add(cancelButton);

	createButton(cancelButton);
    }

    private void createButton(JButton btn) {
	btn.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		button_actionPerformed(e);
	    }
	});
    }

    private void button_actionPerformed(ActionEvent e) {
	if(e.getSource() == cancelButton) {
	    cancelButton_actionPerformed(e);
	    return;
	}
    }

    private void cancelButton_actionPerformed(ActionEvent e) {
	// Cancel takes the same path as the window's close button, through dialog_windowClosing.
	WindowEvent windowEvent = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
	Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(windowEvent);
    }

    private void dialog_windowOpened(WindowEvent e) {
	cancelButton.requestFocus();
	// windowOpened is delivered only the first time the window is shown, so start is called once.
	writeThread.start();
    }

    private void dialog_windowClosing(WindowEvent e) {
	abort = true;
	try {
	    // Blocks the event thread until run returns. The worker only posts events and never waits
	    // on them, so it can still finish, but the wait lasts as long as the current USB call.
	    writeThread.join();
	}
	catch(InterruptedException ex) {
	}
	setVisible(false);
    }

    private void useLanguage() {
	cancelButton.setText(Global.getResText(1001));

	setTitle(Global.getResText(2300));
    }

    // возвращает true если связаны
    public boolean isConnectionOpened() {
	return writeThread.isConnectionOpened();
    }

    // возвращает true выполнено все успешно
    public boolean isJobDone() {
	return jobDone;
    }

    // возвращает ошибку
    public int getError() {
	return error;
    }

    // обработчики событий
    public void processEvent(AWTEvent e) {
	// Append events are consumed here. Every other event, including a button-text event after it
	// has been handled, goes on to super.processEvent.
	if(e instanceof CancelButtonTextChangeEvent)
	    changeCancelButtonText((CancelButtonTextChangeEvent)e);
	if(e instanceof ReadTextAreaTextAppendEvent)
	    appendTextToReadTextArea((ReadTextAreaTextAppendEvent)e);
	else
	    super.processEvent(e);
    }

    // события
    private class CancelButtonTextChangeEvent extends AWTEvent {
	/**
	 * Ids above AWTEvent.RESERVED_ID_MAX (1999) stay clear of AWT's own ids, and Component
	 * delivers such events to processEvent.
	 */
	public static final int CANCEL_BUTTON_TEXT_CHANGE_EVENT = 2009;

	public CancelButtonTextChangeEvent(Object o) {
	    super(o, CANCEL_BUTTON_TEXT_CHANGE_EVENT);
	}
    }

    private void changeCancelButtonText(CancelButtonTextChangeEvent e) {
	// Posted once when run ends, whether the job succeeded or failed.
	cancelButton.setText(Global.getResText(1002));
    }

    private class ReadTextAreaTextAppendEvent extends AWTEvent {
	public static final int READ_TEXT_AREA_TEXT_APPEND_EVENT = 2019;

	public Object resource = null;

	public ReadTextAreaTextAppendEvent(Object o, Object resource) {
	    super(o, READ_TEXT_AREA_TEXT_APPEND_EVENT);
	    this.resource = resource;
	}
    }

    private void appendTextToReadTextArea(ReadTextAreaTextAppendEvent e) {
	// An Integer resource is looked up as a text id, and a String is appended as is. A null or any
	// other type appends nothing.
	if(e.resource == null)
	    return;

	String s = null;
	if(e.resource instanceof Integer)
	    s = Global.getResText(((Integer)e.resource).intValue());
	if(e.resource instanceof String)
	    s = (String)e.resource;

	if(s != null)
	    readTextArea.append(s);
    }

    // запись в контроллер
    private class WriteThread extends Thread {
	// хэндлер
	private UsbDriverCaller.Handle handle = null;
	
	// объект для работы с прибором
	private Usb.Usb17 usb17 = null;

	// параметры прибора
	private int productId = -1;
	private int productVersion = -1;
	private int productModel = -1;

	// проверка открытого соединения
	public boolean isConnectionOpened() {
	    if(handle == null) return false;
	    return handle.isValid();
	}

	// открытие соединения
	public void openConnection() {
	    if(!isConnectionOpened()) {
		handle = Usb.open(null);
	    }
	}

	// закрытие соединения
	public void closeConnection() {
	    if(isConnectionOpened()) {
		Usb.close(handle);
	    }
	}

	// основной метод
	public void run() {
	    if(isConnectionOpened()) {
		// If the connection was not open, jobDone stays false and error stays 0, so only the
		// generic failure lines appear.
		jobDone = write();
		closeConnection();
	    }

	    // информация и послеоперационные действия
	    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new CancelButtonTextChangeEvent(WriteDialog.this.getDialog()));
	    if(jobDone) {
		appendTextToReadTextArea(2305);
		appendTextToReadTextArea("\n");
	    }
	    else {
		appendTextToReadTextArea(2306);
		appendTextToReadTextArea("\n");
		// WRONG_DEVICE and WRONG_VERSION share text 2311. A zero error or USER_ABORT matches no
		// case and adds only 2306 and 2308.
		switch(error) {
		case TIMEOUT_ERROR:
		    appendTextToReadTextArea(2309);
		    appendTextToReadTextArea(2310);
		    appendTextToReadTextArea("\n");
		    break;
		case WRONG_DEVICE:
		case WRONG_VERSION:
		    appendTextToReadTextArea(2309);
		    appendTextToReadTextArea(2311);
		    appendTextToReadTextArea("\n");
		    break;
		case WRONG_MODEL:
		    appendTextToReadTextArea(2309);
		    appendTextToReadTextArea(2313);
		    appendTextToReadTextArea("\n");
		    break;
		case NOT_SUPPORTED_MATERIAL:
		    appendTextToReadTextArea(2309);
		    appendTextToReadTextArea(2312);
		    appendTextToReadTextArea("\n");
		    break;
		case NOT_SUPPORTED_LANGUAGE:
		    appendTextToReadTextArea(2309);
		    appendTextToReadTextArea(2307);
		    appendTextToReadTextArea("\n");
		    break;
		}
		appendTextToReadTextArea(2308);
		appendTextToReadTextArea("\n");
	    }
	}

	// паузы
	protected void sleep(int value) {
	    try {
		// An interrupt just ends the pause early.
		Thread.sleep(value);
	    }
	    catch(InterruptedException ex) {
	    }
	}

	// методы посылки сообщения
	protected void appendTextToReadTextArea(int resourceId) {
	    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new ReadTextAreaTextAppendEvent(WriteDialog.this.getDialog(),
		    new Integer(resourceId)));
	}

	protected void appendTextToReadTextArea(String output) {
	    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new ReadTextAreaTextAppendEvent(WriteDialog.this.getDialog(),
		    output));
	}

	// преобразование в байты
	// lang - название языка интерфейса ("russian" или "english")
	protected byte[] stringToBytes(String value, int valueSize, String lang) {
		int		i;
		byte[]      result = new byte[valueSize + 1];
		byte[]      valueAsBytes = null;

		result[0] = (byte)0xFF; //по умолчанию строка затирается первым байтом 0xff
		if(value.length() == 0) {
			return result;
		}

		for(i = 1; i < result.length; i++) {
			result[i] = ' ';                                //перекрываем пробелами
		}

		try {
			if(lang.equalsIgnoreCase(LanguageResource.RUSSIAN))
				valueAsBytes = value.getBytes("Cp1251");
			if(lang.equalsIgnoreCase(LanguageResource.ENGLISH))
				valueAsBytes = value.getBytes("Cp1250");
		}
		catch(UnsupportedEncodingException e) {
		}

		if(valueAsBytes != null) {
			if(valueSize > valueAsBytes.length)
				valueSize = valueAsBytes.length;
			System.arraycopy(valueAsBytes, 0, result, 1, valueSize);
			result[0] = (byte)valueSize;
		}

		return result;
	}

	// функция передачи в контроллер данных для записи
	protected boolean write() {
		int		       i, j, tagCount;
		
		if(!isConnectionOpened()) return false;
		
		appendTextToReadTextArea(2302);
		// 1 шаг - связь в порядке
		if(!Usb.recover(handle)) {			
			return false;
		}

		// 1а шаг - проверка платы и версии
		int[] productSpec = Usb.getProductSpecification(handle);
 		// A null specification fails without setting error.
 		if(productSpec == null) return false;
		
		productId      = productSpec[0];
		productVersion = productSpec[1];
		productModel   = productSpec[2];
		
		if(productId != 60) { //идентификатор прибора 60 = 0x3C
			error = WRONG_DEVICE;
			closeConnection();
			return false;
		}
                
                // Created after the id check and before the version and model checks.
                // getFastenerLength and setFastener both use it.
                usb17 = new Usb.Usb17(handle);

		if((productVersion != 256) && (productVersion != 512)) {
			// проверка версии прибора
			error = WRONG_VERSION;
			closeConnection();
			return false;
		}
		
		if((productModel != 1) && (productModel != 2)) {
			// проверка модели прибора
			error = WRONG_MODEL;
			closeConnection();
			return false;
		}

                appendTextToReadTextArea(2303);
                appendTextToReadTextArea("\n");

		// 2 шаг - определение языка интерфейса: 0 - русский, 1 - английский
		int languageInterface = -1;
		// Stays -1 for any language name other than the two checked, and is passed on unchanged to
		// setFastener.
		if(Global.data.language.name.equalsIgnoreCase(LanguageResource.RUSSIAN))
			languageInterface = 0;
		if(Global.data.language.name.equalsIgnoreCase(LanguageResource.ENGLISH))
			languageInterface = 1;
		
		// 3 шаг - получение длины поля
		int fastenerSize = 0;
		boolean success = false;
		// Up to ten reads with no pause between them, with abort checked before each. A negative
		// length counts as a failed read. On timeout the connection is left for run to close.
		for(i = 0; i < 10; i++) {
			if(abort) {
				error = USER_ABORT;
				return false;
			}
			fastenerSize = getFastenerLength();
			if(fastenerSize >= 0) {
				success = true;
				break;
			}
		}
		if(!success) {
			error = TIMEOUT_ERROR;
			return false;
		}

		// 4 шаг - пошла запись
		tagCount = 6;

		// Writes list entries 0 to 5 in order, and any entry that fails after ten tries ends the
		// whole job.
		for(i = 0; i < tagCount; i++) {
			// A 100 ms pause before each entry.
			sleep(100);
			success = false;
			String fastenerName = Global.data.fastenerList.getItem(i).name;
			
			// пишем в лог пользователю номер тега
			appendTextToReadTextArea(2304);
			// The number shown is 1-based, e.g. i = 0 prints "1... ".
			appendTextToReadTextArea((i + 1) + "... ");

			for(j = 0; j < 10; j++) {
				if(abort) {
					error = USER_ABORT;
					return false;
				}
				// Each attempt targets the same index i, the shared field length and the chosen
				// language.
				if(setFastener(fastenerName, fastenerSize, languageInterface, i)) {
					success = true;
					break;
				}
			}
			if(!success) {
				error = TIMEOUT_ERROR;
				return false;
			}

			appendTextToReadTextArea(2303);
			appendTextToReadTextArea("\n");
		}
		return true;
	}
	
	// возвращает длину поля
	private int getFastenerLength() {
		return usb17.getFastenerLength();
	}
	
	// функция записи присланной строки в прибор в текущий тег
	private boolean setFastener(String value, int maxLength, int language, int index) {
		return usb17.setFastener(value, maxLength, language, index);
	}
    }

    // получение собственной ссылки
    private JDialog getDialog() {
	// Lets the inner thread use the dialog as event source, so the queue dispatches its events to
	// this dialog's processEvent.
	return this;
    }

}
