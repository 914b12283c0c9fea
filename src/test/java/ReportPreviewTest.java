/*
 * Builds report books from ReportPreviewDialog and SignalReportPreviewDialog for generated Data,
 * then checks page counts and what gets drawn. data() makes the items, book() sets the report kind
 * and calls makeBook, and image() prints one page onto a white image for print() to count pixels
 * of one colour. The dialogs read Global.query and the Global report flags, so tearDown clears
 * them after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import org.junit.After;
import org.junit.Test;

/** The report script's pages, counted and printed through ReportPreviewDialog.makeBook on A4. */
public class ReportPreviewTest {

    @After
    public void tearDown() {
        Global.query = null;
        Global.reportTableEnabled = Global.reportChartEnabled = false;
        Global.reportSFChartEnabled = Global.reportTFSChartEnabled = false;
    }

    /**
     * Each item gets number i+1, f0 0.01, and forces 0, 0.02, 0.01 against displacements 0, 1, 2.
     * saveBin runs before the item joins the list.
     */
    private static Data data(int items, String description) {
        Data data = new Data();
        data.description.text = description;
        for (int i = 0; i < items; i++) {
            Data.Item item = data.list.createItem();
            item.number = i + 1;
            item.f0 = 0.01f;
            item.setFi(new float[] { 0, 0.02f, 0.01f });
            item.setSi(new float[] { 0, 1, 2 });
            item.saveBin();
            data.list.add(item);
        }
        return data;
    }

    private static Book book(int what) {
        ReportPreviewDialog dialog = new ReportPreviewDialog(null);
        dialog.setWhat(what);
        Book book = dialog.makeBook();
        dialog.dispose();
        return book;
    }

    /** Prints the page into a white image. */
    private static BufferedImage image(Book book, int page) throws Exception {
        PageFormat pf = book.getPageFormat(page);
        // The page size in points is truncated to whole pixels, so a page of 595.3 by 841.9 points
        // becomes a 595 by 841 image.
        BufferedImage image = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        // Every requested page must report PAGE_EXISTS, so an index past the book fails here
        // instead of yielding a blank image.
        assertEquals(Printable.PAGE_EXISTS, book.getPrintable(page).print(g, pf, page));
        return image;
    }

    /** Prints the page and counts its pixels of the colour. */
    private static int print(Book book, int page, Color color) throws Exception {
        BufferedImage image = image(book, page);
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if (image.getRGB(x, y) == color.getRGB()) count++;
        return count;
    }

    @Test
    public void descriptionWrapsLongLinesOverPages() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 100; i++)
            text.append("Each of these lines is longer than an A4 page is wide, so the report breaks it in two "
                    + "at a word boundary, and the hundred lines need four pages of 63 lines.\n");
        Global.query = data(0, text.toString());
        // Report kind 0 prints the description. A hundred lines wrapped in two make 200 lines, and
        // at 63 a page three pages hold 189, so a fourth page is needed.
        Book book = book(0);
        assertEquals(4, book.getNumberOfPages());
        // Page index 3 must show black text, the remaining 11 wrapped lines.
        assertTrue(print(book, 3, Color.BLACK) > 0);
    }

    @Test
    public void dataReportPrintsTablePagesThenTickedCharts() throws Exception {
        Global.query = data(70, "");
        Global.reportTableEnabled = true;
        Global.reportSFChartEnabled = Global.reportTFSChartEnabled = true;
        // 70 rows at 62 a page under the header row.
        Book book = book(1);
        // 70 rows at 62 a page need 2 table pages. The SF and TFS chart flags add no pages while
        // reportChartEnabled is off.
        assertEquals(2, book.getNumberOfPages());
        assertTrue(print(book, 1, Color.BLACK) > 0);

        // Two charts an item, two charts a page.
        Global.reportChartEnabled = true;
        book = book(1);
        // With charts on, 70 chart pages follow the 2 table pages. Page index 2 is the first chart
        // page and must show the dark red.
        assertEquals(2 + 70, book.getNumberOfPages());
        assertTrue(print(book, 2, new Color(192, 0, 0)) > 0);
    }

    @Test
    public void signalReportChartReachesDownToTheFooter() throws Exception {
        SignalReportPreviewDialog dialog = new SignalReportPreviewDialog(null);
        dialog.setItem(data(1, "").list.get(0));
        dialog.setWhat(0);
        Book book = dialog.makeBook();
        dialog.dispose();
        PageFormat pf = book.getPageFormat(0);
        BufferedImage image = image(book, 0);
        // the chart ends 4 above the footer (15 high); its lowest mark, the axis label, stands
        // below where a chart cut short by the page's top margin would end
        int footer = (int) (pf.getImageableY() + pf.getImageableHeight()) - 15 - 4;
        int lowest = 0;
        for (int y = 0; y < footer; y++)
            for (int x = 0; x < image.getWidth(); x++)
                if (image.getRGB(x, y) != Color.WHITE.getRGB()) lowest = y;
        // lowest must lie below footer minus the top margin, which is where a chart shortened by
        // that margin would end. Only a chart reaching down to the footer passes.
        assertTrue(lowest + " " + footer, lowest > footer - pf.getImageableY());
    }
}
