/*
 * Reads and writes a data set as an XML file plus a bin file with the same base name. Each item
 * keeps its signal both as two float arrays and as a packed byte record. saveBin packs the arrays
 * into the record, save appends every record to the bin file and stores its offset and length in
 * the item's XML, load slices the records back out, and loadBin unpacks them. Callers therefore
 * run saveBin before save and loadBin after load. makeQuery builds a filtered view that shares its
 * objects with this one.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A data file: the XML file holds the description, the language, the fasteners and the items; the
 * bin file beside it holds the items' signals, each at the offset and length its item names.
 */
public class Data {

    /**
     * The pattern has no zone or milliseconds, so times are written in the default time zone and
     * cut to whole seconds: 13:05:30.250 reads back as 13:05:30.000.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public Description description = new Description();
    public Language language = new Language();
    public FastenerList fastenerList = new FastenerList();
    public List list = new List();
    /**
     * The target of save; only create and load set it, and it may lack the .xml ending because the
     * file name helpers add it.
     */
    private String fileName = "";

    /**
     * makeQuery passes each Item to accept as an Object.
     */
    public interface Filterable {
        boolean accept(Object o);
    }

    public static class Description {
        public String text = "";
    }

    public static class Language {
        public String name = LanguageResource.ENGLISH;
    }

    public static class Fastener {
        public int id;
        public String name = "";
        public String language = "";
        public boolean checked;
    }

    public static class FastenerList extends ArrayList<Fastener> {

        public int find(int id) {
            for (int i = 0; i < size(); i++)
                if (get(i).id == id) return i;
            return -1;
        }

        /**
         * The name must match exactly while the language ignores case, so a fastener stored with
         * "ru" is found by "RU".
         */
        public int find(String name, String language) {
            for (int i = 0; i < size(); i++)
                if (get(i).name.equals(name) && get(i).language.equalsIgnoreCase(language)) return i;
            return -1;
        }

        public Fastener getItem(int index) {
            return get(index);
        }

        /**
         * Largest id in the list, or 0 when the list is empty; ids 3 and 7 give 7, and negative
         * ids never pull the result below 0.
         */
        public int getLastId() {
            int last = 0;
            for (Fastener f : this)
                last = Math.max(last, f.id);
            return last;
        }

        public String getNameById(int id) {
            int index = find(id);
            return index < 0 ? "" : get(index).name;
        }
    }

    public class List extends ArrayList<Item> {

        /**
         * The new item is not added; the caller adds it to whichever list it belongs in.
         */
        public Item createItem() {
            return new Item();
        }

        /**
         * Matches the exact instant in milliseconds and skips items without a date; the argument
         * itself must not be null.
         */
        public boolean has(GregorianCalendar date) {
            for (Item item : this)
                if (item.date != null && item.date.getTimeInMillis() == date.getTimeInMillis()) return true;
            return false;
        }
    }

    public class Item {
        public GregorianCalendar date;
        /**
         * Boxed so that a value never set stays null; save omits it from the XML and load turns
         * the missing attribute back into null.
         */
        public Integer number;
        public Integer measureMode;
        public Integer fastenerLength;
        public Integer fastenerDiameter;
        public Float f0;
        public Float s0;
        public Float fLast;
        public Float sLast;
        public Integer fastenerRus;
        public Integer fastenerEng;
        public String comments = "";
        /**
         * Marks items added since the last commit: rollbackNewAdded removes them and
         * commitNewAdded clears the mark.
         */
        public boolean newAdded = false;
        private float[] fi;
        private float[] si;
        /** The item's record in the bin file: point count, then the forces, then the displacements. */
        private byte[] bin;

        public float[] getFi() { return fi; }
        public void setFi(float[] value) { fi = value; }
        public float[] getSi() { return si; }
        public void setSi(float[] value) { si = value; }

        /** The signal's time axis: the point index 0..n-1, null without a signal. */
        public float[] getTi() {
            if (fi == null) return null;
            float[] ti = new float[fi.length];
            for (int i = 0; i < ti.length; i++)
                ti[i] = i;
            return ti;
        }

        public void saveBin() {
            // Cleared first, so an item lacking either array is saved without a bin record.
            bin = null;
            if (fi == null || si == null) return;
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                // The record is big-endian: a 4-byte count, then the forces, then the
                // displacements at 4 bytes each, so 3 points take 4 + 12 + 12 = 28 bytes.
                out.writeInt(fi.length);
                for (float f : fi) out.writeFloat(f);
                for (float s : si) out.writeFloat(s);
                bin = bytes.toByteArray();
            } catch (Exception ex) {
            }
        }

        public void loadBin() {
            // Both arrays are cleared first and set only after the whole record has been read, so
            // a missing or short record leaves both null.
            fi = null;
            si = null;
            if (bin == null) return;
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(bin));
                int n = in.readInt();
                float[] f = new float[n];
                float[] s = new float[n];
                for (int i = 0; i < n; i++) f[i] = in.readFloat();
                for (int i = 0; i < n; i++) s[i] = in.readFloat();
                fi = f;
                si = s;
            } catch (Exception ex) {
            }
        }
    }

    public static String getXmlFileName(String fileName) {
        // The check ignores case, so "a.XML" is kept as it is and "a" becomes "a.xml".
        return fileName.toLowerCase().endsWith(".xml") ? fileName : fileName + ".xml";
    }

    public static String getBinFileName(String fileName) {
        String xml = getXmlFileName(fileName);
        // Drops the four-character extension whatever its case, so "a.XML" maps to "a.bin".
        return xml.substring(0, xml.length() - 4) + ".bin";
    }

    public boolean create(String fileName) {
        description = new Description();
        language = new Language();
        // A new file takes the language currently selected in Global.langRes.
        language.name = Global.langRes.getLanguage();
        fastenerList = new FastenerList();
        list = new List();
        this.fileName = fileName;
        // Writes the empty XML and an empty bin file at once, so the pair exists on disk from
        // creation; the result is save's.
        return save();
    }

    public Data makeQuery(Filterable filter) {
        // The result shares the description, language, fastener list and item objects with this
        // data, so edits through it show up here. Only its item list is new, and its file name
        // stays empty.
        Data query = new Data();
        query.description = description;
        query.language = language;
        query.fastenerList = fastenerList;
        for (Item item : list)
            if (filter.accept(item)) query.list.add(item);
        return query;
    }

    public void commitNewAdded() {
        for (Item item : list)
            item.newAdded = false;
    }

    public void rollbackNewAdded() {
        list.removeIf(item -> item.newAdded);
    }

    public boolean save() {
        try {
            // The whole XML tree is built in memory before anything is written; any exception in
            // the method makes it return false.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("data");
            doc.appendChild(root);
            root.setAttribute("language", language.name);
            Element e = doc.createElement("description");
            e.setTextContent(description.text);
            root.appendChild(e);
            for (Fastener f : fastenerList) {
                e = doc.createElement("fastener");
                e.setAttribute("id", Integer.toString(f.id));
                e.setAttribute("name", f.name);
                e.setAttribute("language", f.language);
                e.setAttribute("checked", Boolean.toString(f.checked));
                root.appendChild(e);
            }
            // Collects the items' bin records back to back. Its size before each write is that
            // item's offset, so records of 28 and 40 bytes get offsets 0 and 28.
            ByteArrayOutputStream bins = new ByteArrayOutputStream();
            SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
            for (Item item : list) {
                e = doc.createElement("item");
                if (item.date != null) e.setAttribute("date", df.format(item.date.getTime()));
                setAttribute(e, "number", item.number);
                setAttribute(e, "measureMode", item.measureMode);
                setAttribute(e, "fastenerLength", item.fastenerLength);
                setAttribute(e, "fastenerDiameter", item.fastenerDiameter);
                setAttribute(e, "f0", item.f0);
                setAttribute(e, "s0", item.s0);
                setAttribute(e, "fLast", item.fLast);
                setAttribute(e, "sLast", item.sLast);
                setAttribute(e, "fastenerRus", item.fastenerRus);
                setAttribute(e, "fastenerEng", item.fastenerEng);
                if (item.bin != null) {
                    setAttribute(e, "binOffset", bins.size());
                    setAttribute(e, "binLength", item.bin.length);
                    bins.write(item.bin);
                }
                // The comment is stored as the item element's text, so the XML writer escapes any
                // markup characters in it.
                e.setTextContent(item.comments);
                root.appendChild(e);
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            // The XML file is written before the bin file, so a failure on the bin file returns
            // false after the XML has already been replaced.
            try (FileOutputStream out = new FileOutputStream(getXmlFileName(fileName))) {
                t.transform(new DOMSource(doc), new StreamResult(out));
            }
            Files.write(new File(getBinFileName(fileName)).toPath(), bins.toByteArray());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean load(String fileName) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(getXmlFileName(fileName))).getDocumentElement();
            if (!root.getTagName().equals("data")) return false;
            // The bin file must exist even when no item has a record; a missing one makes the load
            // fail.
            byte[] bins = Files.readAllBytes(new File(getBinFileName(fileName)).toPath());
            // Everything is read into a separate Data and copied over only at the end, so a failed
            // load leaves this object as it was.
            Data d = new Data();
            d.language.name = root.getAttribute("language");
            // A file without a description element fails here, and the load returns false.
            d.description.text = root.getElementsByTagName("description").item(0).getTextContent();
            NodeList nodes = root.getElementsByTagName("fastener");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                Fastener f = new Fastener();
                f.id = Integer.parseInt(e.getAttribute("id"));
                f.name = e.getAttribute("name");
                f.language = e.getAttribute("language");
                f.checked = Boolean.parseBoolean(e.getAttribute("checked"));
                d.fastenerList.add(f);
            }
            SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
            nodes = root.getElementsByTagName("item");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                Item item = d.list.createItem();
                if (e.hasAttribute("date")) {
                    item.date = new GregorianCalendar();
                    item.date.setTime(df.parse(e.getAttribute("date")));
                }
                item.number = getInteger(e, "number");
                item.measureMode = getInteger(e, "measureMode");
                item.fastenerLength = getInteger(e, "fastenerLength");
                item.fastenerDiameter = getInteger(e, "fastenerDiameter");
                item.f0 = getFloat(e, "f0");
                item.s0 = getFloat(e, "s0");
                item.fLast = getFloat(e, "fLast");
                item.sLast = getFloat(e, "sLast");
                item.fastenerRus = getInteger(e, "fastenerRus");
                item.fastenerEng = getInteger(e, "fastenerEng");
                if (e.hasAttribute("binOffset")) {
                    int offset = getInteger(e, "binOffset");
                    // Copies the record out of the shared bin bytes by the offset and length the
                    // XML gives; Arrays.copyOfRange pads with zero bytes if that range runs past
                    // the end of the file.
                    item.bin = Arrays.copyOfRange(bins, offset, offset + getInteger(e, "binLength"));
                }
                item.comments = e.getTextContent();
                d.list.add(item);
            }
            description = d.description;
            language = d.language;
            fastenerList = d.fastenerList;
            list = d.list;
            this.fileName = fileName;
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private static void setAttribute(Element e, String name, Object value) {
        // Null values leave the attribute out; Float.toString writes 0.0125f as "0.0125", which
        // Float.valueOf reads back as the same float.
        if (value != null) e.setAttribute(name, value.toString());
    }

    private static Integer getInteger(Element e, String name) {
        // A missing attribute gives null; text that is not a number throws, which load turns into
        // a false result.
        return e.hasAttribute(name) ? Integer.valueOf(e.getAttribute(name)) : null;
    }

    private static Float getFloat(Element e, String name) {
        return e.hasAttribute(name) ? Float.valueOf(e.getAttribute(name)) : null;
    }
}
