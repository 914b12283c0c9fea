/*
 * Modal dialog for picking the interface language from a list. The languages are named in the
 * current language, sorted with that locale's collator, and written into list rows, so row i
 * always maps to languages[i]. OK stores the chosen id in Global.langRes and saves the whole
 * configuration, while Cancel only hides the dialog. In the constructor, the list must be created
 * with its placeholder rows before useLanguage() fills them, and the current language is
 * preselected after sorting.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class LanguageDialog extends JDialog
{
   private JPanel mainPanel = new JPanel();
   private JPanel languagePanel0 = new JPanel();
   private JList languageList = new JList();
   private JPanel buttonsPanel0 = new JPanel();
   private JButton okButton = new JButton();
   private JButton cancelButton = new JButton();
   /**
    * useLanguage fills entries 0 and 1, matching a LANGUAGE_COUNT of 2.
    */
   private Item[] languages = new Item[LanguageResource.LANGUAGE_COUNT];

   private static class Item implements Comparable
   {
      public Item()
      {
      }

      public Item( String id, String text )
      {
         this.id = id;
         this.text = text;
      }

      /**
       * Compares display texts with a collator for the current language's locale, created anew on
       * each comparison.
       */
      public int compareTo( Object o )
      {
         Locale locale = Global.langRes.getLocale();
         Collator collator = Collator.getInstance( locale );
         return collator.compare( text, ( (Item)o ).text );
      }

      String id = "";
      String text = "";
   }

   public LanguageDialog( Frame frame )
   {
      super( frame );
      setModal( true );
      setResizable( false );
      setContentPane( mainPanel );
      createMainPanel();
      getRootPane().setDefaultButton( okButton );
      useLanguage();
      // Preselection searches the sorted array, so the selected row matches the current language.
      // If no id matches, nothing is selected.
      for ( int i = 0; i < LanguageResource.LANGUAGE_COUNT; i ++ )
      {
         if ( Global.langRes.getLanguage().equals( languages[i].id ) )
         {
            languageList.setSelectedIndex( i );
            break;
         }
      }
      pack();
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      // Centres the dialog on the screen: a 1920-pixel-wide screen and a 300-pixel-wide dialog
      // give x = 810.
      int x = (int)( d.getWidth() - getWidth() ) / 2;
      int y = (int)( d.getHeight() - getHeight() ) / 2;
      setLocation( x, y );
   }

   private void createMainPanel()
   {
      JPanel c = mainPanel;
      c.setLayout( new BorderLayout() );
      c.add( languagePanel0, BorderLayout.CENTER );
      c.add( buttonsPanel0, BorderLayout.EAST );
      createLanguagePanel0();
      createButtonsPanel0();
   }

   private void createLanguagePanel0()
   {
      JPanel c = languagePanel0;
      c.setBorder( new EmptyBorder( 8, 8, 8, 8 ) );
      c.setLayout( new BorderLayout() );
      c.add( languageList, BorderLayout.CENTER );
      createLanguageList();
   }

   private void createLanguageList()
   {
      JList c = languageList;
      c.setPreferredSize( new Dimension( 100, 120 ) );
      BzBorder b1 = new BzBorder();
      b1.setOuterBevelType( 2 );
      b1.setInnerBorderWidth( 1 );
      c.setBorder( b1 );
      DefaultListModel dlm = new DefaultListModel();
      // Placeholder rows exist so that useLanguage can call set(i), which needs the index to
      // already exist.
      for ( int i = 0; i < LanguageResource.LANGUAGE_COUNT; i ++ )
         dlm.addElement( "" );
      c.setModel( dlm );
   }

   private void createButtonsPanel0()
   {
      JPanel c = buttonsPanel0;
      BzBorder b1 = new BzBorder();
      b1.setOuterBevelType( 2 );
      // The extra bottom padding leaves space below the buttons in the bordered panel.
      EmptyBorder b2 = new EmptyBorder( 8, 8, 40, 8 );
      c.setBorder( BorderFactory.createCompoundBorder( b1, b2 ) );
      c.setLayout( new BoxLayout( c, BoxLayout.Y_AXIS ) );
      c.add( okButton );
      c.add( Box.createVerticalStrut( 8 ) );
      c.add( cancelButton );
      c.add( Box.createGlue() );
      createButton( okButton, 1000 );
      createButton( cancelButton, 1001 );
   }

   private void createButton( JButton button, int resource_id )
   {
      button.setText( Global.getResText( resource_id ) );
      Dimension d = button.getMaximumSize();
      // An unbounded maximum width lets BoxLayout stretch both buttons to the column's width.
      d.width = Integer.MAX_VALUE;
      button.setMaximumSize( d );
      button.addActionListener( new ActionListener()
      {
         public void actionPerformed( ActionEvent e )
         {
            button_actionPerformed( e );
         }
      } );
   }

   private void button_actionPerformed( ActionEvent e )
   {
      Object c = e.getSource();
      if ( c == okButton )
         okButton_actionPerformed( e );
      if ( c == cancelButton )
         cancelButton_actionPerformed( e );
   }

   private void okButton_actionPerformed( ActionEvent e )
   {
      // The constructor preselects the current language; with the row cleared, the language stays.
      int selectedIndex = languageList.getSelectedIndex();
      if ( selectedIndex >= 0 )
         Global.langRes.setLanguage( languages[selectedIndex].id );
      // Writes the whole configuration, not just the language, through Global.save().
      Global.save();
      setVisible( false );
   }

   private void cancelButton_actionPerformed( ActionEvent e )
   {
      setVisible( false );
   }

   private void useLanguage()
   {
      setTitle( Global.getResText( 1600 ) );
      // The leading space indents each name inside the list's border.
      languages[0] = new Item( LanguageResource.ENGLISH, " " + Global.getResText( 1601 ) );
      languages[1] = new Item( LanguageResource.RUSSIAN, " " + Global.getResText( 1602 ) );
      Arrays.sort( languages );
      DefaultListModel dlm = (DefaultListModel)languageList.getModel();
      for ( int i = 0; i < LanguageResource.LANGUAGE_COUNT; i ++ )
         dlm.set( i, languages[i].text );
   }
}
