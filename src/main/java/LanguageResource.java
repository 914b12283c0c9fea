/*
 * Holds the current interface language and the text resource for it. setLanguage() reduces any
 * input to one of two language ids and points the resource at that language's locale and file.
 * load() must then be called to read the texts. The remaining methods forward directly to the
 * resource.
 */
import java.util.Locale;

@SuppressWarnings( "deprecation" ) public final class LanguageResource
{
   /**
    * Used by LanguageDialog to size its item array and list rows.
    */
   public static int LANGUAGE_COUNT = 2;
   public static final String RUSSIAN = "russian";
   public static final String ENGLISH = "english";
   private String language = ENGLISH;
   private final TextResource resource = new TextResource();

   public LanguageResource()
   {
      this( ENGLISH );
   }

   public LanguageResource( String language )
   {
      setLanguage( language );
   }

   public String getLanguage()
   {
      return language;
   }

   public void setLanguage( String language )
   {
      // Trimming and lowercasing lets " Russian " match "russian".
      language = language.trim().toLowerCase();
      String languageTemp = null;
      if ( language.equals( RUSSIAN ) )
         languageTemp = RUSSIAN;
      if ( language.equals( ENGLISH ) )
         languageTemp = ENGLISH;
      // An empty or unknown name falls back to the default locale's language, giving Russian for
      // "ru" and English otherwise.
      if ( languageTemp == null )
      {
         languageTemp = ENGLISH;
         Locale locale = Locale.getDefault();
         if ( locale.getLanguage().equals( "ru" ) )
            languageTemp = RUSSIAN;
      }
      this.language = languageTemp;
      // Only repoints the resource and does not reload it. Texts change only after load().
      resource.setLocale( createLocale() );
      resource.setFileName( createFileName() );
   }

   public boolean load()
   {
      return resource.load();
   }

   public boolean save()
   {
      return resource.save();
   }

   private Locale createLocale()
   {
      if ( language.equals( RUSSIAN ) )
         return new Locale( "ru", "" );
      return new Locale( "en", "" );
   }

   private String createFileName()
   {
      // For English this gives "resources/resource_english.txt".
      return "resources/resource_" + language + ".txt";
   }

   public int getCount()
   {
      return resource.getCount();
   }

   public boolean isSorted()
   {
      return resource.isSorted();
   }

   public void setSorted( boolean sorted )
   {
      resource.setSorted( sorted );
   }

   public String getFileName()
   {
      return resource.getFileName();
   }

   public void setFileName( String fileName )
   {
      resource.setFileName( fileName );
   }

   public String getKey( int index )
   {
      return resource.getKey( index );
   }

   public int setKey( int oldIndex, String newKey )
   {
      return resource.setKey( oldIndex, newKey );
   }

   public String getValue( int index )
   {
      return resource.getValue( index );
   }

   public String getValue( String key )
   {
      return resource.getValue( key );
   }

   public void setValue( int index, String value )
   {
      resource.setValue( index, value );
   }

   public void setValue( String key, String value )
   {
      resource.setValue( key, value );
   }

   public int add( String key, String value )
   {
      return resource.add( key, value );
   }

   public void clear()
   {
      resource.clear();
   }

   public void remove( int index )
   {
      resource.remove( index );
   }

   public void remove( String key )
   {
      resource.remove( key );
   }

   public Locale getLocale()
   {
      return resource.getLocale();
   }
}
