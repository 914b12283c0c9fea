/*
 * Reads recorded cells from a USB device into the shared data list on a worker thread, behind a
 * modal progress dialog. The constructor opens the connection, and the worker is started only once
 * the window opens. The worker checks the product, walks the device's linked chain of cells and
 * adds unseen ones as newly added items, then commits or rolls back that batch as a whole. A 100
 * ms Swing timer copies the worker's progress field to the bar. Cancel, worker completion and the
 * window's close button all end in one WINDOW_CLOSING handler, and callers read isJobDone and
 * getError once the modal dialog returns.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

class ReadDialog extends JDialog {

    /**
     * Codes stored in error and returned by getError; 0 means no code was set, which is also the
     * case when recover or the product query simply fails.
     */
    public static final int TIMEOUT_ERROR = 1;
    public static final int WRONG_DEVICE = 2;
    public static final int WRONG_VERSION = 3;
    public static final int WRONG_MODEL = 4;
    public static final int USER_ABORT = 5;
    public static final int DATA_CHANGED_ERROR = 6;

    private final JPanel mainPanel = new JPanel();
    private final JPanel progressPanel = new JPanel();
    private final JProgressBar progressBar = new JProgressBar();
    private final JPanel buttonsPanel = new JPanel();
    private final JButton cancelButton = new JButton();
    /**
     * Created and started in the constructor and stopped only by the closing handler.
     */
    private Timer timer = null;
    /**
     * Percentage written by the worker once per cell and read by the timer on the event thread.
     */
    private int progress = 0;
    /**
     * Set by the worker's run only when a connection was open; stays false otherwise.
     */
    private boolean jobDone = false;
    private ReadThread readThread = null;
    private int error = 0;
    /**
     * Set on the event thread and polled by the worker between cells, bulk chunks and timed-out
     * reads.
     */
    private volatile boolean abort = false;
    /**
     * These device values stay -1 until read and readImpl fill them from the device and the chosen
     * model.
     */
    private int productId = -1;
    private int productVersion = -1;
    private int productModel = -1;
    private int cellsAddr = -1;
    private int cellSize = -1;
    private int cellBaseSize = -1;
    /**
     * Picked in read from productModel and consulted by readImpl for sizes and item decoding.
     */
    private DeviceModel deviceModel = null;

    /**
     * The connection is opened here, before the dialog is shown, so a caller can test
     * isConnectionOpened and skip setVisible when no device answered.
     */
    public ReadDialog(Frame parent) throws HeadlessException {
        super(parent);

        // Closing from the title bar must run dialog_windowClosing, which stops the worker and
        // releases the device, instead of just hiding the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setModal(true);
        setResizable(false);
        setContentPane(mainPanel);
        createMainPanel();
        getRootPane().setDefaultButton(cancelButton);
        useLanguage();
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                dialog_windowOpened(e);
            }
            @Override
            public void windowClosing(WindowEvent e) {
                dialog_windowClosing(e);
            }
        });
        pack();
        Dimension d =Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the packed dialog on the screen.
        setLocation((int)(d.getWidth() - getWidth())/2, (int)(d.getHeight() - getHeight())/2);
        createTimer();
        readThread = new ReadThread();
        readThread.openConnection();
    }

    private void createMainPanel() {
        JPanel mp = mainPanel;
        mp.setLayout(new BorderLayout());
        mp.add(progressPanel, BorderLayout.CENTER);
        mp.add(buttonsPanel, BorderLayout.SOUTH);
        createProgressPanel0();
        createButtonsPanel0();
    }

    private void createProgressPanel0() {
        JPanel p = progressPanel;
        p.setBorder(new EmptyBorder(16, 16, 16, 16));
        p.setLayout(new BzCenterLayout());
        p.add(progressBar);
        createProgressBar();
    }

    private void createProgressBar() {
        JProgressBar b = progressBar;
        b.setPreferredSize(new Dimension(240, 20));
        b.setMinimum(0);
        b.setMaximum(100);
        b.setStringPainted(true);
    }

    private void createButtonsPanel0() {
        JPanel p = buttonsPanel;
        BzBorder b0 = new BzBorder();
        b0.setOuterBevelType(2);
        EmptyBorder b1 = new EmptyBorder(8, 8, 8, 8);
        p.setBorder(BorderFactory.createCompoundBorder(b0, b1));
        p.setLayout(new FlowLayout(FlowLayout.CENTER));
        p.add(cancelButton);
        createButton(cancelButton);
    }

    private void createButton(JButton b) {
        b.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                button_actionPerformed(e);
            }
        });
    }

    private void button_actionPerformed(ActionEvent ev) {
        Object source = ev.getSource();

        if(source == cancelButton) {
            cancelButton_actionPerformed(ev);
        }
    }

    private void cancelButton_actionPerformed(ActionEvent e) {
        // Only records the reason; the worker is stopped through the abort flag that the posted
        // closing event sets.
        error = USER_ABORT;
        closeDialog();
    }

    private void useLanguage() {
        setTitle(Global.getResText(2100));
        cancelButton.setText(Global.getResText(1001));
    }

    private void createTimer() {
        timer = new Timer(100, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                timer_actionPerformed(e);
            }
        });
        timer.start();
    }

    private void timer_actionPerformed(ActionEvent e) {
        JProgressBar b = progressBar;
        // Writes to the bar only when the value changed, so idle ticks do not repaint.
        if(b.getValue() != progress) {
            b.setValue(progress);
            b.setString(progress + "%");
        }
    }

    private void dialog_windowOpened(WindowEvent e) {
        try {
            // Starting here rather than in the constructor keeps the worker from posting its
            // closing event before the modal dialog is visible. A second start throws
            // IllegalThreadStateException, which is ignored.
            readThread.start();
        } catch(Exception ex) {}
    }

    private void dialog_windowClosing(WindowEvent e) {
        // abort is raised before join so the worker leaves at its next check, between cells, bulk
        // chunks or timed-out reads. join then blocks the event thread until it has, so the handle
        // is never closed while a transfer is in progress.
        abort = true;
        try {
            readThread.join();
        } catch(Exception ex) {}
        readThread.closeConnection();
        timer.stop();
        setVisible(false);
    }

    /**
     * Posts the event instead of calling the handler directly, so cleanup always runs on the event
     * thread. When the worker calls this, a direct call would make it join itself and wait
     * forever.
     */
    private void closeDialog() {
        WindowEvent e = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        queue.postEvent(e);
    }

    /**
     * True only when a worker exists and its handle reports valid.
     */
    public boolean isConnectionOpened() {
        if(readThread != null) {
            return readThread.isConnectionOpened();
        }
        return false;
    }

    public boolean isJobDone() {
        return jobDone;
    }

    public int getError() {
        return error;
    }

    /**
     * Thrown to abandon a read; performRead catches it, so its only effect is a false result and a
     * rollback.
     */
    public static class TimeoutException extends Exception {

    }

    /**
     * Raised when a device query returns null, when abort is set, when the flash changed mid-read,
     * or when bulk retries run out.
     */
    public static class FailureException extends Exception {

    }

    /**
     * Owns the USB handle. It is opened on the constructor's thread, used on this thread, and
     * closed by performRead and again by the closing handler.
     */
    private class ReadThread extends Thread {

        private UsbDriverCaller.Handle handle = null;

        public boolean isConnectionOpened() {
            if(handle == null) {
                return false;
            }
            return handle.isValid();
        }

        public void openConnection() {
            if(!isConnectionOpened()) {
                handle = Usb.open(null);
            }
        }

        public void closeConnection() {
            if(isConnectionOpened()) {
                Usb.close(handle);
            }
        }

        @Override
        public void run() {
            // With no connection nothing is read, but the closing event is still posted so the
            // modal dialog does not stay open.
            if(isConnectionOpened()) {
                jobDone = performRead();
            }
            closeDialog();
        }

        public boolean performRead() {
            // This local shadows the dialog's field; run stores the returned value there.
            boolean jobDone = false;
            try {
                jobDone = read();
            } catch(Exception ex) {}
            // The connection is released before the batch of new items is committed or rolled
            // back.
            closeConnection();
            if(jobDone) {
                Global.data.commitNewAdded();
            } else {
                Global.data.rollbackNewAdded();
            }
            return jobDone;
        }

        /**
         * The product specification is taken as [id, version, model]. Each mismatch sets its own
         * error code and returns false before any cell is touched.
         */
        protected boolean read() throws FailureException, WrongPlaceException {
            if(!Usb.recover(handle)) {
                return false;
            }
            int[] productSpec = Usb.getProductSpecification(handle);
            if(productSpec == null) {
                return false;
            }
            productId = productSpec[0];
            productVersion = productSpec[1];
            productModel = productSpec[2];
            if(productId != 60) {
                error = WRONG_DEVICE;
                return false;
            }
            if((productVersion != 256) &&
               (productVersion != 512))
            {
                error = WRONG_VERSION;
                return false;
            }
            if((productModel != 1) &&
               (productModel != 2))
            {
                error = WRONG_MODEL;
                return false;
            }
            switch(productModel) {
                case 1: {
                    deviceModel = new Model001();
                } break;
                case 2: {
                    deviceModel = new Model002();
                } break;
                // Not reached, because the model was already limited to 1 or 2 above.
                default: throw new WrongPlaceException();
            }
            return readImpl();
        }

        /**
         * Cells form a linked list: the next index is read from each cell's header, starting at
         * the device's first cell, for usedCells steps. Addresses are cellsAddr + cell * cellSize;
         * for example, base 0x1000, size 64 and cell 3 give 0x10C0. Only the header of
         * cellBaseSize bytes is read first, and the rest is fetched only for dates not already in
         * the list.
         */
        protected boolean readImpl() throws FailureException, WrongPlaceException {
            int dataRead = 0;
            int dataMatched = 0;
            byte[] bs;
            // The changed flag is cleared before the loop so that isFlashChanged reports only
            // writes made during this read.
            clearFlashChanged();
            cellsAddr = getCellsAddress();
            cellSize = deviceModel.getCellSize();
            cellBaseSize = deviceModel.getCellBaseSize();
            int usedCells = getUsedCells();
            int cell = getFirstCell();
            // Autorun value and fastener tables are given to the model before any cell is decoded
            // by createItem.
            deviceModel.setAutorunF(getAutorunF());
            deviceModel.setFasteners(getFasteners());
            Data data = Global.data;
            for(int i = 0; i < usedCells; i++) {
                checkAbort();
                // With 4 cells this yields 0, 25, 50 and 75; 100 is never written.
                progress = (int)((i * 100.0F) / usedCells);
                // If the device memory changed, the chain may no longer be consistent, so the read
                // fails and the batch is rolled back.
                if(isFlashChanged()) {
                    error = DATA_CHANGED_ERROR;
                    throw new FailureException();
                }
                int cellAddr = cellsAddr + cell * cellSize;
                bs = readCellBytes(cellAddr, cellBaseSize);
                checkResult(bs);
                GregorianCalendar date = DeviceModel.readDate(bs);
                // A cell whose date is already listed counts as matched and costs only the header
                // transfer.
                if(data.list.has(date)) {
                    dataMatched++;
                } else {
                    byte[] tail = readCellBytes(cellAddr + cellBaseSize, cellSize - cellBaseSize);
                    checkResult(tail);
                    // Header and tail are joined into one full cell of cellSize bytes for
                    // createItem.
                    byte[] cellBytes = new byte[bs.length + tail.length];
                    System.arraycopy(bs, 0, cellBytes, 0, bs.length);
                    System.arraycopy(tail, 0, cellBytes, bs.length, tail.length);
                    Data.Item item = deviceModel.createItem(cellBytes);
                    checkResult(item);
                    item.newAdded = true;
                    data.list.add(item);
                }
                // offset of the next cell index inside the cell header
                int b = -1;
                switch(productModel) {
                    case 1: b = DeviceModel.MEM_CELL_NEXT; break;
                    case 2: b = DeviceModel.MEM_CELL_NEXT; break;
                    default: throw new WrongPlaceException();
                }
                // The next index comes from the header bytes, so it is available whether or not
                // the tail was read.
                cell = DeviceModel.readInt16(bs, b);
                dataRead++;
            }
            Global.dataRead = dataRead;
            // For example, 10 cells read with 3 matched gives 7 added.
            Global.dataAdded = dataRead - dataMatched;
            Global.dataMatched = dataMatched;
            return true;
        }

        /**
         * Turns a null result from any device query into a FailureException, so callers can unbox
         * without further checks.
         */
        private void checkResult(Object value) throws FailureException {
            if(value == null) {
                throw new FailureException();
            }
        }

        private void checkAbort() throws FailureException {
            if(abort) {
                throw new FailureException();
            }
        }

        private void clearFlashChanged() throws FailureException {
            checkResult(Usb.clearFlashChanged(handle));
        }

        private boolean isFlashChanged() throws FailureException {
            Boolean b = Usb.isFlashChanged(handle);
            checkResult(b);
            return b;
        }

        private int getUsedCells() throws FailureException {
            Integer i = Usb.getUsedCells(handle);
            checkResult(i);
            return i;
        }

        private int getCellsAddress() throws FailureException {
            Integer i = Usb.getCellsAddress(handle);
            checkResult(i);
            return i;
        }

        private int getFirstCell() throws FailureException {
            Integer i = Usb.getFirstCell(handle);
            checkResult(i);
            return i;
        }

        /**
         * Uses the same formula readImpl applies inline.
         */
        public int getCellAddress(int cell) {
            return cellsAddr + cell * cellSize;
        }

        public Float getAutorunF() throws FailureException {
            Float f = Usb.getAutorun(handle);
            checkResult(f);
            return f;
        }

        /**
         * Each attempt re-requests the whole range from the original address, up to 10 times.
         * abort is checked before each attempt, and running out of attempts throws.
         */
        public byte[] getBulk(int addr, int size) throws FailureException {
            byte[] bs;
            for(int i = 0; i < 10; i++) {
                checkAbort();
                bs = getBulkImpl(addr, size);
                if(bs != null) {
                    return bs;
                }
            }
            throw new FailureException();
        }

        /**
         * Splits the range into chunks of at most 0x4000 bytes. For each chunk it sets the bulk
         * size, starts at the current address and reads endpoint buffers until the chunk is full.
         * For example, size 0x5000 becomes chunks of 0x4000 and 0x1000, with addr advanced by
         * 0x4000 between them. Any failure returns null so getBulk can retry.
         */
        public byte[] getBulkImpl(int addr, int size) {
            final int BUFFER_SIZE_10 = 0x1000;
            final int MAX_BULK_SIZE = 0x4000;

            int bufferSize;
            int chunkSize;
            byte[] bs = new byte[size];
            int result;

            bufferSize = BUFFER_SIZE_10;
            // The receive buffer is 0x1000 bytes unless getUsbVer reports 20, in which case a
            // single read can hold a whole chunk.
            if(Usb.getUsbVer() == 20) {
                bufferSize = MAX_BULK_SIZE;
            }
            byte[] endpointBuffer = new byte[bufferSize];

            for(int i = 0; i < size; i += chunkSize) {
                if((size - i) < MAX_BULK_SIZE) {
                    chunkSize = size - i;
                } else {
                    chunkSize = MAX_BULK_SIZE;
                }
                if(abort) {
                    return null;
                }
                if(!Usb.setBulkSize(handle, chunkSize)) {
                    return null;
                }
                if(!Usb.startBulk(handle, addr)) {
                    return null;
                }
                int k = 0;
                while(k < chunkSize) {
                    // The error value 500 checked below is treated as a timeout that can be retried.
                    result = Usb.read(handle, endpointBuffer, bufferSize, Usb.READ_TIMEOUT);
                    if(result < 0) {
                        // a receive timeout is retried until abort, any other error fails the bulk
                        if(Usb.getError() != 500 || abort) {
                            return null;
                        }
                    } else {
                        for(int j = 0; j < result; j++) {
                            // Bytes beyond the chunk in the last buffer are dropped.
                            if(k == chunkSize) {
                                break;
                            }
                            bs[i + k++] = endpointBuffer[j];
                        }
                    }
                }
                addr += chunkSize;
            }
            return bs;
        }

        private Data.Fastener[][] getFasteners() throws WrongPlaceException, FailureException {
            Data.Fastener[][] fs = getFastenersImpl();
            checkResult(fs);
            return fs;
        }

        private Data.Fastener[][] getFastenersImpl() throws WrongPlaceException {
            switch(productModel) {
                case 1: return getFastenersModel001();
                case 2: return getFastenersModel002();
            }
            throw new WrongPlaceException();
        }

        /**
         * Builds 2 languages by 8 fasteners. Default names come from text resources keyed 1000 to
         * 1007. The last 6 are then overwritten by non-empty names read from the device, and every
         * entry is given an id from the shared fastener list. It returns null if the name length
         * is below 1 or any device name read fails.
         */
        private Data.Fastener[][] getFastenersModel001() {
            final int LANGUAGE_COUNT = 2;
            final int CONST_FASTENERS_COUNT = 2;
            final int VAR_FASTENERS_COUNT = 6;
            final int FASTENERS_COUNT = VAR_FASTENERS_COUNT + CONST_FASTENERS_COUNT;

            Data.Fastener[][] fasteners = new Data.Fastener[LANGUAGE_COUNT][];
            TextResource russianTexts = new TextResource("resources/fasteners_russian.txt");
            TextResource englishTexts = new TextResource("resources/fasteners_english.txt");
            russianTexts.setLocale(new Locale("ru", ""));
            englishTexts.setLocale(new Locale("en", ""));
            russianTexts.load();
            englishTexts.load();
            for(int i = 0; i < LANGUAGE_COUNT; i++) {
                fasteners[i] = new Data.Fastener[FASTENERS_COUNT];
            }
            for(int i = 0; i < FASTENERS_COUNT; i++) {
                Data.Fastener f0 = new Data.Fastener();
                Data.Fastener f1 = new Data.Fastener();
                // For example, i = 0 gives key "1000" and i = 7 gives "1007".
                String id = Integer.toString(1000 + i);
                f0.name = russianTexts.getValue(id);
                f1.name = englishTexts.getValue(id);
                f0.checked = false;
                f1.checked = false;
                f0.language = LanguageResource.RUSSIAN;
                f1.language = LanguageResource.ENGLISH;
                fasteners[0][i] = f0;
                fasteners[1][i] = f1;
            }
            int len = Usb.getFastenerLength(handle);
            if(len < 1) {
                return null;
            }
            // The first 2 entries keep their resource names; positions 2 to 7 map to device
            // indices 0 to 5, queried per language j.
            for(int i = CONST_FASTENERS_COUNT; i < FASTENERS_COUNT; i++) {
                int index = i - CONST_FASTENERS_COUNT;
                for(int j = 0; j < LANGUAGE_COUNT; j++) {
                    String name = Usb.getFastener(handle, j, index, len);
                    if(name == null) {
                        return null;
                    }
                    if(name.length() > 0) {
                        fasteners[j][i].name = name;
                    }
                }
            }
            Data.FastenerList fastenerList = Global.data.fastenerList;
            for(int i = 0; i < fasteners.length; i++) {
                for(int j = 0; j < fasteners[i].length; j++) {
                    Data.Fastener f = fasteners[i][j];
                    // A fastener already listed under the same name and language reuses its id.
                    // Otherwise it takes one above the list's last id and is appended to the
                    // shared list.
                    int index = fastenerList.find(f.name, f.language);
                    if(index >= 0) {
                        f.id = fastenerList.get(index).id;
                    } else {
                        f.id = fastenerList.getLastId() + 1;
                        fastenerList.add(f);
                    }
                }
            }
            return fasteners;
        }

        private Data.Fastener[][] getFastenersModel002() {
            return getFastenersModel001();
        }

        /**
         * Dispatches on productModel, which read has already limited to 1 or 2; both models use
         * the same bulk read.
         */
        private byte[] readCellBytes(int cellAddr, int size) throws FailureException {
            switch(productModel) {
                case 1: return readCellBytesModel001(cellAddr, size);
                case 2: return readCellBytesModel002(cellAddr, size);
            }
            throw new FailureException();
        }

        private byte[] readCellBytesModel001(int cellAddr, int size) throws FailureException {
            return getBulk(cellAddr, size);
        }

        private byte[] readCellBytesModel002(int cellAddr, int size) throws FailureException {
            return readCellBytesModel001(cellAddr, size);
        }
    }
}
