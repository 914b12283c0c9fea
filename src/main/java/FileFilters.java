/*
 * File chooser filters that match on the end of the lower-cased file name. Each takes the
 * description it shows from Global.getResText with its own resource id, and each public class only
 * fixes those two values.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filters; folders always pass so the chooser can browse.
 */
public class FileFilters {

    private static abstract class ExtensionFilter extends FileFilter {
        private final String extension;
        private final int resourceId;

        ExtensionFilter(String extension, int resourceId) {
            this.extension = extension;
            this.resourceId = resourceId;
        }

        public boolean accept(File f) {
            // Lower-casing the name lets "A.XLS" match ".xls"; the empty extension of
            // AllFilesFilter matches every name.
            return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
        }

        public String getDescription() {
            return Global.getResText(resourceId);
        }
    }

    public static class AllFilesFilter extends ExtensionFilter {
        public AllFilesFilter() { super("", 1187); }
    }

    public static class DataFileFilter extends ExtensionFilter {
        public DataFileFilter() { super(".xml", 1188); }
    }

    public static class TextFileFilter extends ExtensionFilter {
        public TextFileFilter() { super(".txt", 1189); }
    }

    public static class CsvFileFilter extends ExtensionFilter {
        public CsvFileFilter() { super(".csv", 1190); }
    }

    public static class ExcelFileFilter extends ExtensionFilter {
        public ExcelFileFilter() { super(".xls", 1191); }
    }
}
