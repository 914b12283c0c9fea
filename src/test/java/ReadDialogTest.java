/*
 * Drives ReadDialog against a device described by a text file whose path comes from
 * USB_DEVICE_FILE, and checks what the read adds to Global.data. Each test writes that file with
 * device(), listing product, model, fastener names and hex-encoded cells made by cell(). read()
 * then shows the modal dialog, which does the read and closes. setUp gives each test a fresh
 * Global.data and tearDown deletes the file, so no test sees earlier items or an earlier device.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Reads from the USB stand-in (stubs/usb), whose device file the surefire environment names. */
public class ReadDialogTest {
    /**
     * This is read once when the class loads. If the variable is unset, the File constructor
     * receives null and class initialisation fails.
     */
    private static final File DEVICE = new File(System.getenv("USB_DEVICE_FILE"));

    @Before
    public void setUp() {
        Global.data = new Data();
    }

    @After
    public void tearDown() {
        DEVICE.delete();
    }

    /** A cell made on March {day} 2024 at 10:15:00, fastener 2 (device name 0), forces and displacements in pairs. */
    private static String cell(int model, int day, int next, int mode, float... points) {
        // 301 bytes is only a capacity. Just the bytes up to position() are hex-encoded, so the
        // cell's length follows its point count.
        ByteBuffer b = ByteBuffer.allocate(301).order(ByteOrder.LITTLE_ENDIAN);
        // The date bytes are day, month 3, year 24, hour 10, minute 15 and second 0. Then come a
        // 16-bit -1, the next-cell index, the cell number (the same as day), a zero byte, the mode
        // and fastener 2.
        b.put(new byte[] {(byte) day, 3, 24, 10, 15, 0}).putShort((short) -1).putShort((short) next)
                .putShort((short) day).put((byte) 0).put((byte) mode).put((byte) 2);
        // Model 1 stores the fastener length in one byte (80) and other models in a 16-bit short
        // (300), which is the difference model2CellsHoldASixteenBitFastenerLength checks.
        if (model == 1) b.put((byte) 80); else b.putShort((short) 300);
        // The fixed fields are diameter 10, force 12 with displacement 50, force 11 with
        // displacement 45, and the point count as a byte. The tests expect s0 4.5 and sLast 5, so
        // displacements are in tenths.
        b.put((byte) 10).putFloat(12f).putShort((short) 50).putFloat(11f).putShort((short) 45)
                .put((byte) (points.length / 2));
        // Each pair is force and then displacement, with the displacement rounded to tenths: 0.5
        // is stored as 5 and 1 as 10.
        for (int i = 0; i < points.length; i += 2)
            b.putFloat(points[i]).putShort((short) Math.round(points[i + 1] * 10));
        StringBuilder s = new StringBuilder();
        // Each byte becomes two uppercase hex digits, for example day 14 gives 0E.
        for (int i = 0; i < b.position(); i++)
            s.append(String.format("%02X", b.get(i)));
        return s.toString();
    }

    private static void device(int product, int model, String... cells) throws Exception {
        // The version, autorun, cells-address and first-cell values are fixed. used-cells equals
        // the number of cells passed, and each cell line carries its index.
        StringBuilder s = new StringBuilder("product " + product + "\nversion 256\nmodel " + model
                + "\nautorun 0.5\nfastener-length 17\nfastener 0 0 Анкер М10\nfastener 1 0 Anchor M10"
                + "\ncells-address 4096\nfirst-cell 0\nused-cells " + cells.length + "\n");
        for (int i = 0; i < cells.length; i++)
            s.append("cell ").append(i).append(' ').append(cells[i]).append('\n');
        Files.write(DEVICE.toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Shows the modal dialog from this thread, which waits until the read has closed it. */
    private static ReadDialog read() {
        ReadDialog dialog = new ReadDialog(null);
        // If the connection does not open, the dialog is never shown and the call returns at once,
        // so callers check isConnectionOpened or getError.
        if (dialog.isConnectionOpened())
            dialog.setVisible(true);
        dialog.dispose();
        return dialog;
    }

    @Test
    public void readAddsNewCellsAndMatchesThemTheSecondTime() throws Exception {
        // Three cells are chained by next index 1, 2 and then 0. The first has two points, the
        // second none and the third one.
        device(60, 1, cell(1, 14, 1, 0, 1.5f, 0.5f, 3f, 1f), cell(1, 15, 2, 1), cell(1, 16, 0, 0, 2f, 0.5f));
        assertTrue(read().isJobDone());
        assertEquals(3, Global.dataRead);
        assertEquals(3, Global.dataAdded);
        assertEquals(0, Global.dataMatched);
        assertEquals(3, Global.data.list.size());
        Data.Item item = Global.data.list.get(0);
        assertEquals(new GregorianCalendar(2024, 2, 14, 10, 15, 0), item.date);
        assertEquals(Integer.valueOf(14), item.number);
        assertEquals(Integer.valueOf(0), item.measureMode);
        assertEquals(Integer.valueOf(80), item.fastenerLength);
        assertEquals(Integer.valueOf(10), item.fastenerDiameter);
        assertEquals(11f, item.f0, 1e-6f);
        assertEquals(4.5f, item.s0, 1e-6f);
        assertEquals(12f, item.fLast, 1e-6f);
        assertEquals(5f, item.sLast, 1e-6f);
        assertEquals("Анкер М10", Global.data.fastenerList.getNameById(item.fastenerRus));
        assertEquals("Anchor M10", Global.data.fastenerList.getNameById(item.fastenerEng));
        // Two stored points come back as three: the arrays open with force 0.5 at displacement 0,
        // followed by the stored (1.5, 0.5) and (3, 1).
        assertArrayEquals(new float[] {0.5f, 1.5f, 3f}, item.getFi(), 0f);
        assertArrayEquals(new float[] {0f, 0.5f, 1f}, item.getSi(), 1e-6f);
        assertFalse(item.newAdded);
        // A cell with no points leaves its arrays null, while the one-point third cell gives two
        // entries.
        assertNull(Global.data.list.get(1).getFi());
        assertEquals(2, Global.data.list.get(2).getFi().length);

        // A second read of the same cells must match all three to existing items, adding neither
        // items nor fastener names.
        int fasteners = Global.data.fastenerList.size();
        assertTrue(read().isJobDone());
        assertEquals(3, Global.dataRead);
        assertEquals(0, Global.dataAdded);
        assertEquals(3, Global.dataMatched);
        assertEquals(3, Global.data.list.size());
        assertEquals(fasteners, Global.data.fastenerList.size());
    }

    @Test
    public void model2CellsHoldASixteenBitFastenerLength() throws Exception {
        device(60, 2, cell(2, 14, 1, 0, 1.5f, 0.5f), cell(2, 15, 0, 1));
        assertTrue(read().isJobDone());
        assertEquals(2, Global.data.list.size());
        Data.Item item = Global.data.list.get(0);
        assertEquals(Integer.valueOf(300), item.fastenerLength);
        assertEquals(Integer.valueOf(10), item.fastenerDiameter);
        assertEquals(12f, item.fLast, 1e-6f);
        assertEquals(4.5f, item.s0, 1e-6f);
        assertArrayEquals(new float[] {0.5f, 1.5f}, item.getFi(), 0f);
        assertEquals("Anchor M10", Global.data.fastenerList.getNameById(item.fastenerEng));
    }

    @Test
    public void otherDevicesAndNoDeviceAreRefused() throws Exception {
        // Product 61 is refused as a wrong device, and product 60 with model 3 as a wrong model;
        // neither adds items.
        device(61, 1, cell(1, 14, 0, 1));
        ReadDialog dialog = read();
        assertFalse(dialog.isJobDone());
        assertEquals(ReadDialog.WRONG_DEVICE, dialog.getError());
        device(60, 3, cell(1, 14, 0, 1));
        assertEquals(ReadDialog.WRONG_MODEL, read().getError());
        assertTrue(Global.data.list.isEmpty());
        DEVICE.delete();
        assertFalse(read().isConnectionOpened());
    }

    @Test(timeout = 20000)
    public void cancelEndsAReadWhoseDeviceKeepsTimingOut() throws Exception {
        device(60, 1, cell(1, 14, 0, 1));
        // Appending read-timeout 1 makes the device keep timing out. The one-shot timer presses
        // the default button after 1000 ms on the event thread while setVisible blocks, and the
        // 20-second limit bounds the whole test.
        Files.write(DEVICE.toPath(), "read-timeout 1\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        ReadDialog dialog = new ReadDialog(null);
        javax.swing.Timer cancel = new javax.swing.Timer(1000, e -> dialog.getRootPane().getDefaultButton().doClick());
        cancel.setRepeats(false);
        cancel.start();
        dialog.setVisible(true);
        dialog.dispose();
        assertFalse(dialog.isJobDone());
        assertEquals(ReadDialog.USER_ABORT, dialog.getError());
        assertTrue(Global.data.list.isEmpty());
    }
}
