/*
 * Checks Data's round trip through its file pair, its refusal of files that are not data files,
 * the commit and rollback of newly added items, and the query and delete paths through MainFrame
 * and DataPanel. Each test builds its own Data, and the tests that go through those UI classes
 * also place it in Global.data. The helpers put the same fastener id into both fastener fields of
 * an item.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Data.Item addItem(Data data, GregorianCalendar date, int fastener) {
        Data.Item item = data.list.createItem();
        item.date = date;
        item.fastenerRus = fastener;
        item.fastenerEng = fastener;
        data.list.add(item);
        return item;
    }

    private static Data.Fastener addFastener(Data data, int id, boolean checked) {
        Data.Fastener f = new Data.Fastener();
        f.id = id;
        f.name = "Анкер " + id;
        f.language = Global.langRes.getLanguage();
        f.checked = checked;
        data.fastenerList.add(f);
        return f;
    }

    @Test
    public void createSaveLoadKeepsEverything() {
        // The base name has no extension, so create, save and the file checks all rely on Data
        // adding ".xml" and ".bin".
        String name = new File(tmp.getRoot(), "test").getPath();
        Data data = new Data();
        assertTrue(data.create(name));
        assertTrue(new File(name + ".xml").isFile());
        assertTrue(new File(name + ".bin").isFile());
        // Angle brackets, an ampersand, quotes and a newline check that the description survives
        // XML escaping.
        data.description.text = "first <line> & \"quoted\"\nsecond";
        addFastener(data, 3, true);
        Data.Item item = addItem(data, new GregorianCalendar(2026, 0, 2, 13, 5, 30), 3);
        item.number = 7;
        item.measureMode = 0;
        item.fastenerLength = 120;
        item.fastenerDiameter = 12;
        item.f0 = 0.0125f;
        item.s0 = 1.5f;
        item.fLast = 3.25f;
        item.sLast = 12.5f;
        item.comments = "comment";
        item.setFi(new float[] {0.1f, 1.5f, 3.25f});
        item.setSi(new float[] {0f, 4.2f, 12.5f});
        // saveBin must run before save, or the item would be written without a bin record.
        item.saveBin();
        Data.Item single = addItem(data, new GregorianCalendar(2026, 0, 3), 3);
        single.measureMode = 1;
        // An item with no signal gets no bin record, so after loading its arrays and time axis
        // stay null.
        single.saveBin();
        assertTrue(data.save());

        Data loaded = new Data();
        // Loading by the name with ".xml" reaches the same pair of files that were saved under the
        // bare name.
        assertTrue(loaded.load(name + ".xml"));
        assertEquals(data.description.text, loaded.description.text);
        assertEquals(data.language.name, loaded.language.name);
        assertEquals("Анкер 3", loaded.fastenerList.getNameById(3));
        assertTrue(loaded.fastenerList.getItem(0).checked);
        assertEquals(2, loaded.list.size());
        Data.Item back = loaded.list.get(0);
        // The date was built from whole seconds, so it survives the second-precision format
        // exactly.
        assertEquals(item.date.getTimeInMillis(), back.date.getTimeInMillis());
        assertEquals(Integer.valueOf(7), back.number);
        assertEquals(Integer.valueOf(120), back.fastenerLength);
        assertEquals(Float.valueOf(0.0125f), back.f0);
        assertEquals(Float.valueOf(12.5f), back.sLast);
        assertEquals("comment", back.comments);
        back.loadBin();
        assertArrayEquals(new float[] {0.1f, 1.5f, 3.25f}, back.getFi(), 0f);
        assertArrayEquals(new float[] {0f, 4.2f, 12.5f}, back.getSi(), 0f);
        assertArrayEquals(new float[] {0f, 1f, 2f}, back.getTi(), 0f);
        Data.Item backSingle = loaded.list.get(1);
        backSingle.loadBin();
        assertNull(backSingle.getFi());
        assertNull(backSingle.getTi());
        // has compares exact instants; this calendar has no time fields, the same as the second
        // item's date.
        assertTrue(loaded.list.has(new GregorianCalendar(2026, 0, 3)));
    }

    @Test
    public void loadFailsOnFilesThatAreNoDataFile() throws Exception {
        File xml = tmp.newFile("other.xml");
        // An empty file cannot be parsed. Next, a well-formed file with another root tag and an
        // empty bin file is refused by the root check, and last comes a name with no files behind
        // it.
        assertFalse(new Data().load(xml.getPath()));
        Files.write(xml.toPath(), "<html><body/></html>".getBytes());
        Files.write(new File(tmp.getRoot(), "other.bin").toPath(), new byte[0]);
        assertFalse(new Data().load(xml.getPath()));
        assertFalse(new Data().load(new File(tmp.getRoot(), "missing").getPath()));
    }

    @Test
    public void readItemsAreKeptOrDropped() {
        Data data = new Data();
        addItem(data, new GregorianCalendar(2026, 0, 1), 1);
        addItem(data, new GregorianCalendar(2026, 0, 2), 1).newAdded = true;
        // Only the flagged item goes; once commitNewAdded has cleared the flag, rollback removes
        // nothing.
        data.rollbackNewAdded();
        assertEquals(1, data.list.size());
        addItem(data, new GregorianCalendar(2026, 0, 2), 1).newAdded = true;
        data.commitNewAdded();
        data.rollbackNewAdded();
        assertEquals(2, data.list.size());
    }

    @Test
    public void queryFiltersByFastenerAndCalendar() {
        Data data = new Data();
        Global.data = data;
        addFastener(data, 1, true);
        addFastener(data, 2, false);
        Data.Item a = addItem(data, new GregorianCalendar(2026, 0, 1, 9, 0, 0), 1);
        Data.Item b = addItem(data, new GregorianCalendar(2026, 0, 2, 10, 0, 0), 1);
        Data.Item c = addItem(data, new GregorianCalendar(2026, 0, 3, 11, 0, 0), 2);
        Global.mainFrame = new MainFrame();
        Global.fastenerFilterEnabled = true;
        Global.calendarFilterEnabled = false;
        // With only the fastener filter on, the items of checked fastener 1 are expected in
        // Global.query and the item of unchecked fastener 2 is not.
        Global.mainFrame.queryData();
        assertEquals(java.util.Arrays.asList(a, b), Global.query.list);
        assertSame(data.description, Global.query.description);
        assertSame(data.fastenerList, Global.query.fastenerList);

        Global.fastenerFilterEnabled = false;
        Global.calendarFilterEnabled = true;
        // The range runs from b's instant to c's; the test expects an item exactly at dateFrom to
        // pass and one exactly at dateTo to be refused.
        Global.dateFrom = new GregorianCalendar(2026, 0, 2, 10, 0, 0);
        Global.dateTo = new GregorianCalendar(2026, 0, 3, 11, 0, 0);
        assertFalse(Global.mainFrame.queryData_accept(a));
        assertTrue(Global.mainFrame.queryData_accept(b));
        assertFalse(Global.mainFrame.queryData_accept(c));

        Global.dateFrom = null;
        Global.dateTo = null;
        // With no dates set, a time range in another year still selects by time of day: 9:00 is
        // refused, 10:00 passes and 11:00 at the upper bound is refused.
        Global.timeFrom = new GregorianCalendar(2000, 0, 1, 10, 0, 0);
        Global.timeTo = new GregorianCalendar(2000, 0, 1, 11, 0, 0);
        assertFalse(Global.mainFrame.queryData_accept(a));
        assertTrue(Global.mainFrame.queryData_accept(b));
        assertFalse(Global.mainFrame.queryData_accept(c));
        // The globals are reset so that later tests see no filters.
        Global.timeFrom = null;
        Global.timeTo = null;
        Global.calendarFilterEnabled = false;
        Global.mainFrame.dispose();
    }

    @Test
    public void deleteRemovesTheQueriedItemsFromTheFile() {
        Data data = new Data();
        Global.data = data;
        Data.Item a = addItem(data, new GregorianCalendar(2026, 0, 1), 1);
        Data.Item b = addItem(data, new GregorianCalendar(2026, 0, 2), 2);
        // The query holds only b, the item with fastener 2.
        Global.query = data.makeQuery(o -> ((Data.Item) o).fastenerEng == 2);
        DataPanel panel = new DataPanel();
        boolean[] changed = {false};
        panel.setOnChange(() -> changed[0] = true);
        // delete is expected to remove the queried items from the data's own list, empty the query
        // and report the change through the callback.
        panel.delete();
        assertEquals(java.util.Collections.singletonList(a), data.list);
        assertTrue(Global.query.list.isEmpty());
        assertTrue(changed[0]);
    }
}
