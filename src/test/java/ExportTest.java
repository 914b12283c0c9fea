/*
 * Exercises the export of the description, the data table and a single signal to text, CSV and
 * Excel files, and checks the exact text or cells written. A shared fixture of two items, one with
 * a signal and one without, is placed in Global.query once. The class pins the locale to US so
 * that number and date formats are fixed, and it resets units and language after each test because
 * some tests change them. Results are read back as UTF-8 text or through jxl.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.Locale;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExportTest {
  /**
   * Expected text uses the platform line separator to match what the export writes.
   */
  static final String EOL = System.lineSeparator();
  /**
   * Saved so that restoreLocale can put back the locale in force before the class ran.
   */
  static final Locale LOCALE = Locale.getDefault();
  static Data.Item continuous, single;

  @BeforeClass public static void setUpData() {
    Locale.setDefault(Locale.US);
    Global.fUnits = 0;
    Global.langRes.setLanguage(LanguageResource.ENGLISH);
    Data d = new Data();
    // The newline, semicolon and quotes test how each format keeps field separators and line
    // breaks intact.
    d.description.text = "Site 4\nWall ;\"A\"";
    addFastener(d, 1, "Anchor M8", LanguageResource.ENGLISH);
    // A second fastener in another language lets the tests check which fastener field is shown for
    // each language.
    addFastener(d, 2, "Анкер М8", LanguageResource.RUSSIAN);
    continuous = d.list.createItem();
    continuous.date = new GregorianCalendar(2024, 2, 5, 14, 7, 9);
    continuous.number = 7;
    continuous.measureMode = 0;
    continuous.f0 = 1.2345f;
    continuous.s0 = 2.5f;
    continuous.fLast = 0.5f;
    continuous.sLast = 3.5f;
    continuous.fastenerDiameter = 8;
    continuous.fastenerLength = 60;
    continuous.fastenerEng = 1;
    continuous.fastenerRus = 2;
    continuous.comments = "a;b\nc";
    continuous.setFi(new float[] {0.0125f, 1.5f});
    continuous.setSi(new float[] {0.1f, 1.0f});
    continuous.saveBin();
    // dropped, so the export must reload the signal from the bin record
    continuous.setFi(null);
    continuous.setSi(null);
    // The second item has no signal and no fastener, so its columns stay empty in the data export.
    single = d.list.createItem();
    single.date = new GregorianCalendar(2024, 11, 31, 9, 0, 0);
    single.number = 8;
    single.measureMode = 1;
    single.f0 = 0.02f;
    single.s0 = 0.5f;
    single.comments = "ок";
    d.list.add(continuous);
    d.list.add(single);
    Global.query = d;
  }

  static void addFastener(Data d, int id, String name, String language) {
    Data.Fastener f = new Data.Fastener();
    f.id = id;
    f.name = name;
    f.language = language;
    d.fastenerList.add(f);
  }

  @AfterClass public static void restoreLocale() {
    Locale.setDefault(LOCALE);
  }

  @After public void restore() {
    Global.fUnits = 0;
    Global.langRes.setLanguage(LanguageResource.ENGLISH);
  }

  static File file(String name) throws Exception {
    // Each call makes a new temp directory, so tests never share a file.
    File file = new File(Files.createTempDirectory("export").toFile(), name);
    file.deleteOnExit();
    return file;
  }

  static ExportToFileDialog dialog(int type, File file, boolean signalTable) {
    ExportToFileDialog dlg = new ExportToFileDialog(null);
    dlg.setFileName(file.getAbsolutePath());
    dlg.setFileType(type);
    dlg.setSignalTableEnabled(signalTable);
    return dlg;
  }

  static boolean export(int what, int type, File file, boolean signalTable) {
    ExportToFileDialog dlg = dialog(type, file, signalTable);
    // Exporter is an inner class, so it is created through the dialog whose settings it reads.
    boolean result = dlg.new Exporter().export(what);
    dlg.dispose();
    return result;
  }

  static String text(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  static Sheet sheet(File file) throws Exception {
    return Workbook.getWorkbook(file).getSheet(0);
  }

  /**
   * Joins the resource texts with ";" to build an expected header row in the current language.
   */
  static String header(int... ids) {
    java.util.StringJoiner s = new java.util.StringJoiner(";");
    for (int id : ids) s.add(Global.getResText(id));
    return s.toString();
  }

  @Test public void descriptionToText() throws Exception {
    File file = file("d.txt");
    assertTrue(export(0, ExportToFileDialog.TEXT_FILE, file, false));
    // The text begins with the byte order mark, and the two description lines are joined by the
    // platform separator with none at the end.
    assertEquals("\uFEFFSite 4" + EOL + "Wall ;\"A\"", text(file));
  }

  @Test public void descriptionToExcel() throws Exception {
    File file = file("d.xls");
    assertTrue(export(0, ExportToFileDialog.EXCEL_FILE, file, false));
    Sheet sheet = sheet(file);
    assertEquals(2, sheet.getRows());
    assertEquals("Site 4", sheet.getCell(0, 0).getContents());
    assertEquals("Wall ;\"A\"", sheet.getCell(0, 1).getContents());
  }

  @Test public void dataToCsvWithSignalTable() throws Exception {
    File file = file("d.csv");
    assertTrue(export(1, ExportToFileDialog.CSV_FILE, file, true));
    // The signal table follows its item, with each row led by an empty cell, while the item
    // without a signal gets no table; the quoted field keeps the semicolon and newline of its
    // comment.
    assertEquals("\uFEFF"
      + header(2702, 2703, 2704, 2709, 2717, 2713, 2719, 2705, 2710, 2711, 2700) + EOL
      + "3/5/24;14:07:09;7;Anchor M8;1,234;2.5;500;3.5;8;60;\"a;b\nc\"" + EOL
      + ";" + header(2715, 2705, 2719) + EOL
      + ";0;0.1;12" + EOL
      + ";1;1.0;1,500" + EOL
      + "12/31/24;9:00:00;8;;20;0.5;;;;;ок" + EOL, text(file));
  }

  @Test public void dataToExcelInOtherUnitsAndLanguage() throws Exception {
    // Under the other units, header columns 4 and 6 are expected to use other resource texts, and
    // the other language picks the fastener stored in that language.
    Global.fUnits = 1;
    Global.langRes.setLanguage(LanguageResource.RUSSIAN);
    File file = file("d.xls");
    assertTrue(export(1, ExportToFileDialog.EXCEL_FILE, file, false));
    Sheet sheet = sheet(file);
    assertEquals(3, sheet.getRows());
    assertEquals(Global.getResText(2718), sheet.getCell(4, 0).getContents());
    assertEquals(Global.getResText(2720), sheet.getCell(6, 0).getContents());
    assertEquals("Анкер М8", sheet.getCell(3, 1).getContents());
    assertEquals(125.9, ((jxl.NumberCell) sheet.getCell(4, 1)).getValue(), 1e-9);
    assertEquals(51.0, ((jxl.NumberCell) sheet.getCell(6, 1)).getValue(), 1e-9);
    assertEquals("a;b\nc", sheet.getCell(10, 1).getContents());
    assertEquals("12/31/24", sheet.getCell(0, 2).getContents());
    assertEquals(8, ((jxl.NumberCell) sheet.getCell(2, 2)).getValue(), 0);
    // An absent value yields an empty cell rather than a number.
    assertEquals("", sheet.getCell(6, 2).getContents());
  }

  @Test public void signalToCsv() throws Exception {
    File file = file("s.csv");
    // The third argument picks the file type here: 1 gives CSV in this test and 0 gives Excel in
    // the next.
    assertTrue(SignalChartPanel.export(continuous, file.getAbsolutePath(), 1));
    assertEquals("\uFEFF" + header(2715, 2705, 2719) + EOL + "0;0.1;12" + EOL + "1;1.0;1,500" + EOL, text(file));
  }

  @Test public void signalToExcelInOtherUnits() throws Exception {
    Global.fUnits = 1;
    File file = file("s.xls");
    assertTrue(SignalChartPanel.export(continuous, file.getAbsolutePath(), 0));
    Sheet sheet = sheet(file);
    assertEquals(3, sheet.getRows());
    assertEquals(Global.getResText(2720), sheet.getCell(2, 0).getContents());
    assertEquals(1.2, ((jxl.NumberCell) sheet.getCell(2, 1)).getValue(), 1e-9);
    assertEquals(153.0, ((jxl.NumberCell) sheet.getCell(2, 2)).getValue(), 1e-9);
    assertEquals(1.0, ((jxl.NumberCell) sheet.getCell(1, 2)).getValue(), 1e-9);
  }

  @Test public void cancelledExportStopsAndFails() throws Exception {
    File file = file("a.csv");
    ExportToFileDialog dlg = dialog(ExportToFileDialog.CSV_FILE, file, false);
    // The dialog is closed before the export, so the export is expected to stop, return false and
    // leave a single line in the file.
    dlg.dispatchEvent(new java.awt.event.WindowEvent(dlg, java.awt.event.WindowEvent.WINDOW_CLOSING));
    assertFalse(dlg.new Exporter().export(1));
    assertEquals(1, Files.readAllLines(file.toPath()).size());
    dlg.dispose();
  }

  @Test public void unwritableFileFails() throws Exception {
    // The parent of d.csv is a path in a fresh temp directory that was never created, so the file
    // cannot be opened and the export must return false.
    assertFalse(export(1, ExportToFileDialog.CSV_FILE, new File(file("x"), "d.csv"), false));
  }
}
