/*
 * Application-wide static state and helpers: settings backed by two config files, the shared
 * language resource, the open data set and query, filter and print settings, and formatters that
 * turn item fields into display text. load() reads both config files into the fields, and save()
 * writes the language to the common file and everything else to the base file. load() also fills
 * the page fields that getPageFormat() later turns into a cached PageFormat. Most formatters
 * return an empty string for a null value or item, so table cells can be filled without checks.
 * fastenerToStr needs query to be set before it is given a non-null fastener.
 */
import bsh.Interpreter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import javax.print.PrintService;

public class Global
{
   /**
    * Base config file, holding window size, printing, units, colours, path and recent-file
    * entries.
    */
   public static final String CFG_FILE_NAME = "OnyxVd.config";
   /**
    * Common config file, which save() uses only for the language key.
    */
   public static final String COMMON_CFG_FILE_NAME = "OnyxVdCommon.config";
   /**
    * Stays empty until load() runs, so a save() before load() uses names relative to the working
    * directory.
    */
   public static String cfgFilePath = "";
   public static final boolean DEBUG = false;
   // item types
   public static final int DESCRIPTION = 0;
   public static final int DATA = 1;
   public static final int SIGNAL = 2;
   public static MainFrame mainFrame = null;
   public static int mainFrameWidth = 800;
   public static int mainFrameHeight = 640;
   public static LanguageResource langRes = new LanguageResource();
   public static int deviceModel, deviceVersion;
   public static int dataRead = 0;
   public static int dataAdded = 0;
   public static int dataMatched = 0;
   public static boolean startupDialogEnabled = true;
   public static boolean fastenerFilterEnabled = false; // disabled by default
   public static boolean calendarFilterEnabled = false; // disabled by default
   public static GregorianCalendar dateFrom = null;
   public static GregorianCalendar timeFrom = null;
   public static GregorianCalendar dateTo = null;
   public static GregorianCalendar timeTo = null;
   /**
    * Unit mode for fToUnits and fToStr: 0 and 1 are handled, any other value gives 0.0f or an
    * empty string. It is stored under the key "units".
    */
   public static int fUnits = 0;
   public static String currentPath = ".";
   public static boolean dataFileOpened = false;
   public static boolean dataFileEdited = false;
   public static String dataFileName = "";
   /**
    * Incremented before use, so the first generated name ends in "1.xml", the next in "2.xml".
    */
   public static int newDataFileNameCount = 0;
   public static Data data = new Data();
   /**
    * Stays null until assigned elsewhere, and fastenerToStr dereferences it for every non-null
    * fastener.
    */
   public static Data query = null;
   public static final int MRU_COUNT = 8;
   /**
    * The static block fills every slot with an empty string, so entries are never null even if
    * load() is not called.
    */
   public static String[] mru = new String[MRU_COUNT];
   /**
    * Null until getPageFormat() builds it or setPageFormat() sets it. While it is null, save()
    * writes no page keys.
    */
   public static PageFormat pageFormat = null;
   public static String printerName = "";
   /**
    * The page fields below are kept in portrait terms; getPageFormat() exchanges horizontal and
    * vertical values for landscape.
    */
   private static double pageWidth = 595.2756; // A4 in 1/72 inches
   private static double pageHeight = 841.8898; // A4 in 1/72 inches
   private static String pageOrientation = "portrait";
   private static double pageImageableX = 56.692913; // 2cm in 1/72 inches
   private static double pageImageableY = 14.173237; // 0.5cm in 1/72 inches
   private static double pageImageableWidth = 524.4094; // width - 4cm
   private static double pageImageableHeight = 813.54333; // height - 1cm
   public static boolean reportChartEnabled = false;
   public static boolean reportTableEnabled = false;
   public static boolean reportSFChartEnabled = false;
   public static boolean reportTFChartEnabled = false;
   public static boolean reportTSChartEnabled = false;
   public static boolean reportTFSChartEnabled = false;
   public static SignalFrame signalFrame = null;
   public static Color foregroundImageColor = Color.BLACK;
   public static Color backgroundImageColor = Color.WHITE;

   static
   {
      for ( int i = 0; i < MRU_COUNT; i ++ )
         mru[i] = "";
   }

   /**
    * Must run before any getResText call, because it selects and loads the language resource.
    */
   public static void load()
   {
      // store the path to the configuration files
      try
      {
         // The trailing separator is joined directly to the file names below; if canonicalisation
         // fails the path stays empty and files resolve against the working directory.
         cfgFilePath = new File(".").getCanonicalPath() + File.separator;
      }
      catch(Exception ex)
      {
      }

      // load from cfg files directly
      CfgFile cfg = new CfgFile();
      // Both files are loaded into the same CfgFile before any read, so the reads below see keys
      // from either file.
      cfg.load(cfgFilePath + COMMON_CFG_FILE_NAME);
      cfg.load(cfgFilePath + CFG_FILE_NAME);
      // Each read passes the field's current value as its default, so a missing key keeps the
      // built-in value.
      mainFrameWidth = cfg.read( "mainFrameWidth", mainFrameWidth );
      mainFrameHeight = cfg.read( "mainFrameHeight", mainFrameHeight );
      // An empty or unknown language falls back in setLanguage to the default locale, giving
      // Russian for "ru" and English otherwise.
      String language = cfg.read( "language", "" );
      langRes.setLanguage( language );
      langRes.load();
      printerName = cfg.read( "printerName", printerName );
      // Page values are read and written as float and widened back to double, so they keep only
      // float precision.
      pageWidth = cfg.read( "pageWidth", (float)pageWidth );
      pageHeight = cfg.read( "pageHeight", (float)pageHeight );
      pageOrientation = cfg.read( "pageOrientation", pageOrientation );
      pageImageableX = cfg.read( "pageImageableX", (float)pageImageableX );
      pageImageableY = cfg.read( "pageImageableY", (float)pageImageableY );
      pageImageableWidth = cfg.read( "pageImageableWidth", (float)pageImageableWidth );
      pageImageableHeight = cfg.read( "pageImageableHeight", (float)pageImageableHeight );
      startupDialogEnabled = cfg.read( "startupDialogEnabled", true );
      fUnits = cfg.read( "units", 0 );
      currentPath = cfg.read( "currentPath", "." );
      // Colours are stored as packed ints from getRGB; Color(int) takes only the RGB bits and
      // makes the colour opaque.
      foregroundImageColor = new Color( cfg.read( "foregroundImageColor", foregroundImageColor.getRGB() ) );
      backgroundImageColor = new Color( cfg.read( "backgroundImageColor", backgroundImageColor.getRGB() ) );
      for ( int i = 0; i < MRU_COUNT; i ++ )
      {
         mru[i] = cfg.read( "mru" + i, "" );
      }
   }

   /**
    * Loads each file before writing so that keys this method does not touch are kept when the file
    * is saved again.
    */
   public static void save()
   {
      // save to cfg files directly
      CfgFile cfg = new CfgFile();
      
      // load common configuration and update following :
      cfg.load( cfgFilePath + COMMON_CFG_FILE_NAME );
      cfg.write( "language", langRes.getLanguage() );
      cfg.save( cfgFilePath + COMMON_CFG_FILE_NAME );
      // Clearing here keeps the common file's language key out of the base file.
      cfg.clear();

      // load base configuration and update following :
      cfg.load( cfgFilePath + CFG_FILE_NAME );
      cfg.write( "mainFrameWidth", mainFrameWidth );
      cfg.write( "mainFrameHeight", mainFrameHeight );
      cfg.write( "printerName", printerName );
      if ( pageFormat != null )
      {
         PageFormat pf = pageFormat;
         cfg.write( "pageWidth", (float)pf.getWidth() );
         cfg.write( "pageHeight", (float)pf.getHeight() );
         // Only the two handled orientations are written; for reverse landscape the key keeps the
         // value loaded from the file.
         switch ( pf.getOrientation() )
         {
            case PageFormat.LANDSCAPE:
               cfg.write( "pageOrientation", "landscape" );
               break;
            case PageFormat.PORTRAIT:
               cfg.write( "pageOrientation", "portrait" );
               break;
         }
         cfg.write( "pageImageableX", (float)pf.getImageableX() );
         cfg.write( "pageImageableY", (float)pf.getImageableY() );
         cfg.write( "pageImageableWidth", (float)pf.getImageableWidth() );
         cfg.write( "pageImageableHeight", (float)pf.getImageableHeight() );
      }
      cfg.write( "startupDialogEnabled", startupDialogEnabled );
      cfg.write( "units", fUnits );
      cfg.write( "currentPath", currentPath );
      cfg.write( "foregroundImageColor", foregroundImageColor.getRGB() );
      cfg.write( "backgroundImageColor", backgroundImageColor.getRGB() );
      for ( int i = 0; i < MRU_COUNT; i ++ )
      {
         cfg.write( "mru" + i, mru[i] );
      }
      cfg.save( cfgFilePath + CFG_FILE_NAME );
   }

   /**
    * Turns the numeric id into its decimal string, so getResText(1000) looks up the key "1000".
    */
   public static String getResText( int id )
   {
      return langRes.getValue( Integer.toString( id ) );
   }

   public static String getResText( String id )
   {
      return langRes.getValue( id );
   }

   public static String generateNewDataFileName()
   {
      return getResText( 1161 ) + ( ++ newDataFileNameCount ) + ".xml";
   }

   /**
    * Scales by mode and drops the fraction. For f = 0.5, mode 0 gives floor(500) = 500, and mode 1
    * gives floor(510) / 10 = 51.0.
    */
   public static float fToUnits( float f )
   {
      switch ( fUnits )
      {
         case 0: return (float)Math.floor( 1000 * f );
         case 1: return (float)Math.floor( 1020 * f ) / 10.0f;
      }
      return 0.0f;
   }

   public static Float fToUnits( Float f )
   {
      if ( f == null )
         return null;
      return fToUnits( (float)f );
   }

   /**
    * Uses the same scaling as fToUnits but formats with the default locale's NumberFormat, so
    * grouping separators appear. For example, f = 1.5 in mode 0 gives "1,500" in an English
    * locale, and f = 0.5 in mode 1 gives "51.0".
    */
   public static String fToStr( float f )
   {
      NumberFormat nf = NumberFormat.getInstance();
      switch ( fUnits )
      {
         case 0:
            nf.setMinimumFractionDigits( 0 );
            nf.setMaximumFractionDigits( 0 );
            return nf.format( Math.floor( 1000 * f ) );
         case 1:
            nf.setMinimumFractionDigits( 1 );
            nf.setMaximumFractionDigits( 1 );
            return nf.format( Math.floor( 1020 * f ) / 10.0 );
      }
      return "";
   }

   public static String fToStr( Float f )
   {
      if ( f == null )
         return "";
      return fToStr( (float)f );
   }

   public static String f0ToStr( Data.Item item )
   {
      if ( item == null )
         return "";
      return fToStr( item.f0 );
   }

   /**
    * Always shows exactly one decimal, so 3 becomes "3.0". NumberFormat rounds half-even, so 2.25
    * becomes "2.2".
    */
   public static String sToStr( float s )
   {
      NumberFormat nf = NumberFormat.getInstance();
      nf.setMinimumFractionDigits( 1 );
      nf.setMaximumFractionDigits( 1 );
      return nf.format( s );
   }

   public static String sToStr( Float s )
   {
      if ( s == null )
         return "";
      return sToStr( (float)s );
   }

   public static String s0ToStr( Data.Item item )
   {
      if ( item == null )
         return "";
      return sToStr( item.s0 );
   }

   public static String fLastToStr( Data.Item item )
   {
      if ( item == null )
         return "";
      return fToStr( item.fLast );
   }

   public static String sLastToStr( Data.Item item )
   {
      if ( item == null )
         return "";
      return sToStr( item.sLast );
   }

   public static String fastenerLengthToStr( Integer length )
   {
      if ( length == null )
         return "";
      return Integer.toString( length );
   }

   public static String fastenerLengthToStr( Data.Item item )
   {
      if ( item == null )
         return "";
      return fastenerLengthToStr( item.fastenerLength );
   }

   public static String fastenerDiameterToStr( Integer diameter )
   {
      if ( diameter == null )
         return "";
      return Integer.toString( diameter );
   }

   public static String fastenerDiameterToStr( Data.Item item )
   {
      if ( item == null )
         return "";
      return fastenerDiameterToStr( item.fastenerDiameter );
   }

   /**
    * Picks the first print service whose name equals printerName exactly. If none matches, or
    * setPrintService throws, the job keeps the platform default service. Returns null only when no
    * job or no service list is available.
    */
   public static PrinterJob getPrinterJob()
   {
      PrinterJob job = PrinterJob.getPrinterJob();
      if ( job == null )
         return null;
      PrintService[] services = PrinterJob.lookupPrintServices();
      if ( services == null )
         return null;
      for ( PrintService service : services )
      {
         if ( service.getName().equals( printerName ) == false )
            continue;
         try
         {
            job.setPrintService( service );
         }
         catch ( Exception ex ) {}
         break;
      }
      job.setJobName( "Onyx-VD Report" );
      return job;
   }

   /**
    * Built once from the page fields and then cached, so later changes to those fields have no
    * effect unless setPageFormat replaces the cache. An orientation string other than the two
    * handled leaves the default page's orientation. Any exception inside the try leaves the
    * default page only partly adjusted.
    */
   public static PageFormat getPageFormat()
   {
      if ( pageFormat == null )
      {
         PrinterJob job = getPrinterJob();
         pageFormat = job.defaultPage();
         PageFormat pf = pageFormat;
         try
         {
            if ( pageOrientation.equalsIgnoreCase( "landscape" ) )
               pf.setOrientation( PageFormat.LANDSCAPE );
            if ( pageOrientation.equalsIgnoreCase( "portrait" ) )
               pf.setOrientation( PageFormat.PORTRAIT );
            Paper paper = new Paper();
            // save() stores values in the orientation's own coordinates, so for landscape the
            // sizes and imageable area are passed with horizontal and vertical values exchanged to
            // rebuild the paper.
            if ( pf.getOrientation() == PageFormat.PORTRAIT )
            {
               paper.setSize( pageWidth, pageHeight );
               paper.setImageableArea( pageImageableX, pageImageableY, pageImageableWidth, pageImageableHeight );
            }
            else
            {
               paper.setSize( pageHeight, pageWidth );
               paper.setImageableArea( pageImageableY, pageImageableX, pageImageableHeight, pageImageableWidth );
            }
            pf.setPaper( paper );
         }
         catch ( Exception ex ) {}
      }
      return pageFormat;
   }

   /**
    * Replaces the cached format; save() then writes this format's values.
    */
   public static void setPageFormat( PageFormat pf )
   {
      pageFormat = pf;
   }

   public static String dateToStr( GregorianCalendar date )
   {
      if ( date == null )
         return "";
      // Uses the locale's short date style, so the result depends on the default locale.
      DateFormat df = DateFormat.getDateInstance( DateFormat.SHORT );
      return df.format( date.getTime() );
   }

   public static String dateToStr( Data.Item item )
   {
      if ( item == null )
         return "";
      return dateToStr( item.date );
   }

   public static String timeToStr( GregorianCalendar date )
   {
      if ( date == null )
         return "";
      // Gives a 24-hour time with no leading zero on the hour, for example 9:05:07.
      DateFormat df = new SimpleDateFormat( "H:mm:ss" );
      return df.format( date.getTime() );
   }

   public static String timeToStr( Data.Item item )
   {
      if ( item == null )
         return "";
      return timeToStr( item.date );
   }

   public static String fastenerToStr( Integer fastener )
   {
      if ( fastener == null )
         return "";
      return query.fastenerList.getNameById( fastener );
   }

   /**
    * Chooses the English or Russian fastener id by the current language.
    * LanguageResource.setLanguage only ever stores one of these two, so the final empty return
    * covers no case set through it.
    */
   public static String fastenerToStr( Data.Item item )
   {
      if ( item == null )
         return "";
      if ( Global.langRes.getLanguage().compareToIgnoreCase( LanguageResource.ENGLISH ) == 0 )
         return fastenerToStr( item.fastenerEng );
      else
         if ( Global.langRes.getLanguage().compareToIgnoreCase( LanguageResource.RUSSIAN ) == 0 )
            return fastenerToStr( item.fastenerRus );
      return "";
   }

   /**
    * Shows whole numbers only, and NumberFormat rounds half-even, so 2.5 becomes "2" and 3.5
    * becomes "4".
    */
   public static String tToStr( float t )
   {
      NumberFormat nf = NumberFormat.getInstance();
      nf.setMinimumFractionDigits( 0 );
      nf.setMaximumFractionDigits( 0 );
      return nf.format( t );
   }

   public static String numberToStr( int number )
   {
      return Integer.toString( number );
   }

   public static String numberToStr( Integer number )
   {
      if ( number == null )
         return "";
      return numberToStr( (int)number );
   }

   public static String numberToStr( Data.Item item )
   {
      if ( item == null )
         return "";
      return numberToStr( item.number );
   }

   /**
    * Line separators are dropped, so the lines are joined with nothing between them. Any failure,
    * including a null URL from a missing resource, gives null.
    */
   public static String loadTextFile( URL url )
   {
      try
      {
         BufferedReader reader = new BufferedReader( new InputStreamReader( url.openStream() ) );
         StringBuilder builder = new StringBuilder();
         String line;
         while ( (line = reader.readLine() ) != null )
            builder.append( line );
         reader.close();
         return builder.toString();
      }
      catch ( Exception ex ) { }
      return null;
   }

   public static String loadTextFileFromJar( String fileName )
   {
      // The leading slash makes the name absolute from the classpath root rather than relative to
      // this class's package.
      return loadTextFile( Global.class.getResource( "/" + fileName ) );
   }

   /**
    * Runs the BeanShell script Global.bsh from the classpath, binds the array as "langRes", then
    * calls the script's assignLangText(). Any exception, including one from a missing script, is
    * ignored, and the array is left as the script left it.
    */
   public static void assignLangText( Object[] langRes )
   {
      try
      {
         Interpreter ipr = new Interpreter();
         ipr.eval( loadTextFileFromJar( "Global.bsh" ) );
         ipr.set( "langRes", langRes );
         ipr.eval( "assignLangText()" );
      }
      catch ( Exception ex )
      {
      }
   }

   public static void drawString( Graphics g, String txt, int x, int y )
   {
      Graphics2D g2 = (Graphics2D)g;
      g2.drawString( txt, x, y );
   }

   /**
    * Drawing through double-precision shapes keeps fractional coordinates, which int-based
    * Graphics calls would truncate.
    */
   public static void drawLine( Graphics g, double x1, double y1, double x2, double y2 )
   {
      Graphics2D g2 = (Graphics2D)g;
      g2.draw( new Line2D.Double( x1, y1, x2, y2 ) );
   }

   public static void drawRect( Graphics g, double x, double y, double w, double h )
   {
      Graphics2D g2 = (Graphics2D)g;
      g2.draw( new Rectangle2D.Double( x, y, w, h ) );
   }

   /**
    * Graphics.create returns a separate context, which the caller owns and should dispose.
    */
   public static Graphics dupGraphics( Graphics g )
   {
      return g.create();
   }
}
