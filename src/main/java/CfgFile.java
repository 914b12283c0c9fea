/*
 * Keeps string key/value pairs in memory in insertion order, converts typed values to and from
 * text, and loads from or saves to a text file of key=value lines. Typed reads fall back to the
 * given default when a key is missing or its text does not parse.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class CfgFile
{
  private final List list = new List ();

  public CfgFile ()
  {
  }

  public void clear ()
  {
    list.clear ();
  }

  public void write (String key, String value)
  {
    // Overwrites the first entry with this key in place, or appends a new one, so the order of
    // first appearance is kept.
    int index = list.find (key);
    if (index < 0)
      list.add (key, value);
    else
      list.get (index).value = value;
  }

  public void write (String key, boolean value)
  {
    write (key, Boolean.toString (value));
  }

  public void write (String key, int value)
  {
    write (key, Integer.toString (value));
  }

  public void write (String key, float value)
  {
    write (key, Float.toString (value));
  }

  public String read (String key, String def)
  {
    int index = list.find (key);
    if (index < 0) return def;
    return list.get (index).value;
  }

  public boolean read (String key, boolean def)
  {
    // Matching is case-insensitive; a missing key reads as "" and so yields def.
    String value = read (key, "").toLowerCase ();
    if (value.equals ("true")) return true;
    if (value.equals ("false")) return false;
    return def;
  }

  public int read (String key, int def)
  {
    try
    {
      // A missing key gives "", which fails to parse and lands in the catch, returning def.
      return Integer.parseInt (read (key, ""));
    }
    catch (Exception exception)
    {
      return def;
    }
  }

  public float read (String key, float def)
  {
    try
    {
      return Float.parseFloat (read (key, ""));
    }
    catch (Exception exception)
    {
      return def;
    }
  }

  public boolean load (String fileName)
  {
    BufferedReader reader;
    String line, key, value;
    int pos;
    boolean result = false;

    try
    {
      reader = new BufferedReader (new FileReader (fileName));
    }
    catch (Exception exception)
    {
      return result;
    }

    try
    {
      // Splits at the first '=', so "a = b=c" gives key "a" and value "b=c"; lines without '=' are
      // skipped. Entries are appended without a lookup, so a repeated key keeps both and read
      // returns the first; entries already present are not cleared.
      while ((line = reader.readLine ()) != null)
      {
        pos = line.indexOf ('=');
        if (pos < 0) continue;
        key = line.substring (0, pos).trim ();
        value = line.substring (pos + 1).trim ();
        list.add (key, value);
      }
      // Reached only after the whole file was read; on an I/O error the lines read so far stay in
      // the list and false is returned.
      result = true;
    }
    catch (Exception exception)
    {
    }

    try
    {
      reader.close ();
    }
    catch (Exception exception)
    {
    }
    return result;
  }

  public boolean save (String fileName)
  {
    FileWriter writer;
    boolean result = false;

    try
    {
      writer = new FileWriter (fileName);
    }
    catch (Exception exception)
    {
      return result;
    }

    try
    {
      for (Item item : list)
        writer.write (item.key + "=" + item.value +
          System.getProperty ("line.separator"));
      result = true;
    }
    catch (Exception exception)
    {
    }

    // A failed close can lose buffered output, so it turns the result to false.
    try
    {
      writer.close ();
    }
    catch (Exception exception)
    {
      result = false;
    }
    return result;
  }

  private static class Item
  {
    String key = "";
    String value = "";

    public Item (String key, String value)
    {
      this.key = key;
      this.value = value;
    }
  }

  private static class List extends ArrayList<Item>
  {
    public void add (String key, String value)
    {
      add (new Item (key, value));
    }

    public int find (String key)
    {
      int n = size ();
      for (int i = 0; i < n; i++)
        if (key.equals (get (i).key))
          return i;
      return -1;
    }
  }
}
