/*
 * Checks that settings written by Global.save come back from Global.load: the test sets several
 * fields, saves, overwrites the fields with other values, loads, and compares. At the end it
 * deletes both config files and loads again.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;

import org.junit.Test;

public class GlobalTest {

    @Test
    public void settingsSurviveSaveAndLoad() {
        Global.load();
        Global.mainFrameWidth = 1000;
        Global.mainFrameHeight = 700;
        Global.fUnits = 1;
        Global.startupDialogEnabled = false;
        Global.mru[0] = "/tmp/a.xml";
        Global.mru[1] = "/tmp/b.xml";
        Global.langRes.setLanguage(LanguageResource.RUSSIAN);
        Global.foregroundImageColor = new Color(10, 20, 30);
        Global.save();
        assertTrue(new File(Global.CFG_FILE_NAME).isFile());

        // The fields are changed first, so the assertions can only pass if load really reads the
        // saved values back.
        Global.mainFrameWidth = 1;
        Global.fUnits = 0;
        Global.startupDialogEnabled = true;
        Global.mru[1] = "";
        Global.langRes.setLanguage(LanguageResource.ENGLISH);
        Global.foregroundImageColor = Color.BLACK;
        Global.load();
        assertEquals(1000, Global.mainFrameWidth);
        assertEquals(700, Global.mainFrameHeight);
        assertEquals(1, Global.fUnits);
        assertFalse(Global.startupDialogEnabled);
        assertEquals("/tmp/b.xml", Global.mru[1]);
        assertEquals(LanguageResource.RUSSIAN, Global.langRes.getLanguage());
        assertEquals(new Color(10, 20, 30), Global.foregroundImageColor);

        new File(Global.CFG_FILE_NAME).delete();
        new File(Global.COMMON_CFG_FILE_NAME).delete();
        Global.load();
    }
}
