/*
 * Checks the program's text resources and the dialogs that read them. It loads each language's
 * text and fastener tables and requires every listed id to be non-empty. It compares the about
 * dialog's texts with the ids it should show under Russian. It saves a text holding special
 * characters and loads it back. It presses OK in the language dialog with no language row
 * selected.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.Test;

public class LanguageResourceTest {
    /** Ranges of the text ids the program reads. */
    private static final int[][] IDS = {
        {1000, 1006}, {1100, 1105}, {1108, 1113}, {1116, 1137}, {1139, 1147}, {1150, 1153},
        {1158, 1158}, {1161, 1168}, {1173, 1178}, {1180, 1182}, {1185, 1191}, {1208, 1221},
        {1400, 1403}, {1405, 1405}, {1600, 1602}, {1700, 1705}, {1800, 1803}, {2000, 2008},
        {2100, 2110}, {2200, 2204}, {2300, 2300}, {2302, 2313}, {2700, 2707}, {2709, 2711},
        {2713, 2713}, {2715, 2715}, {2717, 2720}, {2800, 2802}, {2900, 2915}, {2922, 2925},
        {3000, 3001}, {3100, 3102}, {4100, 4104}};

    @Test
    public void everyLanguageHasEveryTextAndFastener() {
        for (String language : new String[] {LanguageResource.ENGLISH, LanguageResource.RUSSIAN}) {
            LanguageResource texts = new LanguageResource(language);
            assertTrue(language, texts.load());
            // Each id in each range must give a non-empty string, and the failure message names
            // the language and the id, so one run reports exactly which text is blank.
            for (int[] range : IDS)
                for (int id = range[0]; id <= range[1]; id++)
                    assertNotEquals(language + " " + id, "", texts.getValue(Integer.toString(id)));
            // Fastener names sit in a separate file per language, built from the language
            // constant; ids 1000 to 1007 inclusive, eight entries, must all be non-empty.
            TextResource fasteners = new TextResource("resources/fasteners_" + language + ".txt");
            assertTrue(language, fasteners.load());
            for (int id = 1000; id <= 1007; id++)
                assertNotEquals(language + " fastener " + id, "", fasteners.getValue(Integer.toString(id)));
        }
    }

    @Test
    public void aboutDialogGetsItsTextsThroughTheScript() {
        Global.langRes.setLanguage(LanguageResource.RUSSIAN);
        Global.langRes.load();
        List<String> texts = new ArrayList<>();
        collectTexts(new AboutDialog(null).getContentPane(), texts);
        List<String> expected = new ArrayList<>();
        // The order must follow collectTexts' pre-order walk of the content pane, so the labels
        // and buttons have to appear as 1401, 1402, 1403, 1405 and then 1002, position by
        // position.
        for (int id : new int[] {1401, 1402, 1403, 1405, 1002})
            expected.add(Global.getResText(id));
        // English is restored before any assertion runs, so a failure here cannot leave later
        // tests reading Russian texts through the shared Global.langRes.
        Global.langRes.setLanguage(LanguageResource.ENGLISH);
        Global.langRes.load();
        assertFalse(expected.contains(""));
        assertEquals(expected, texts);
    }

    @Test
    public void savedTextsWithEscapedCharactersLoadBack() throws Exception {
        TextResource texts = new TextResource("saved.txt");
        // The value holds a percent sign and angle brackets, which must survive the save and load
        // round trip unchanged.
        texts.add("1", "100% <sure>");
        assertTrue(texts.save());
        // load reads from the class path, as the program's own text files are read
        Files.copy(Paths.get("saved.txt"), Paths.get(TextResource.class.getResource("/").toURI()).resolve("saved.txt"),
                StandardCopyOption.REPLACE_EXISTING);
        assertTrue(texts.load());
        assertEquals("100% <sure>", texts.getValue("1"));
    }

    @Test
    public void okWithTheLanguageRowClearedKeepsTheLanguage() {
        LanguageDialog dialog = new LanguageDialog(null);
        List<Component> all = new ArrayList<>();
        collect(dialog.getContentPane(), all);
        for (Component c : all)
            if (c instanceof JList)
                ((JList<?>) c).clearSelection();
        // The dialog's default button is pressed while no list row is selected, and the shared
        // language must stay English afterwards.
        dialog.getRootPane().getDefaultButton().doClick();
        dialog.dispose();
        assertEquals(LanguageResource.ENGLISH, Global.langRes.getLanguage());
    }

    /**
     * Walks depth first in pre-order: each component is added before its children, so the list
     * starts with c itself.
     */
    private static void collect(Component c, List<Component> all) {
        all.add(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                collect(child, all);
    }

    /**
     * Gathers only JLabel and AbstractButton texts, in collect's order, and skips every other
     * component kind.
     */
    private static void collectTexts(Component c, List<String> texts) {
        List<Component> all = new ArrayList<>();
        collect(c, all);
        for (Component x : all)
            if (x instanceof JLabel)
                texts.add(((JLabel) x).getText());
            else if (x instanceof AbstractButton)
                texts.add(((AbstractButton) x).getText());
    }
}
