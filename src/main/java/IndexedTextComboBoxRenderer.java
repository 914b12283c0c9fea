/*
 * Draws list and combo box entries whose text contains inline markers: '#' switches to normal
 * text, '&' to a lowered index and '^' to a raised index. The markers themselves are never drawn.
 * The outer label only sets the selection colours on one inner Renderer and returns it for every
 * cell. That Renderer paints the text character by character in its paintComponent.
 */
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class IndexedTextComboBoxRenderer extends JLabel implements ListCellRenderer
{
   /**
    * One instance serves every cell, so the colours and text are reset on each call.
    */
   private final Renderer renderer = new Renderer();

   public IndexedTextComboBoxRenderer()
   {
      renderer.setOpaque( true );
      // A single space gives the label a line-high preferred size, while the real text is painted
      // separately.
      renderer.setText( " ");
   }

   public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
   {
      if ( isSelected )
      {
         renderer.setBackground( list.getSelectionBackground() );
         renderer.setForeground( list.getSelectionForeground() );
      }
      else
      {
         renderer.setBackground( list.getBackground() );
         renderer.setForeground( list.getForeground() );
      }
      renderer.setIndexedText( value.toString() );
      return renderer;
   }

   private class Renderer extends JLabel
   {
      String indexedText = "";

      public void setIndexedText( String txt )
      {
         indexedText = txt;
      }

      public String getIndexedText()
      {
         return indexedText;
      }

      protected void paintComponent( Graphics g )
      {
         super.paintComponent( g );

         Graphics2D g2D = (Graphics2D)g;
         String text = indexedText;
         int n = text.length();
         Font normalFont = g.getFont();
         // The index font is three quarters of the normal size, truncated: a 12-point font gives
         // 9.
         Font indexFont = new Font( normalFont.getName(), normalFont.getStyle(), (int)( 0.75 * normalFont.getSize() ) );
         int style = 0;
         Font font = normalFont;
         // "Wg" measures ascent plus descent to centre the line vertically. A height of 20 with an
         // ascent plus descent of 14 gives top = 3.
         TextLayout layout = new TextLayout( "Wg", normalFont, g2D.getFontRenderContext() );
         double top = ( getHeight() - ( layout.getAscent() + layout.getDescent() ) ) / 2.0f;
         double bottom = top + layout.getAscent() + layout.getDescent();
         double normalBaseLine = top + layout.getAscent();
         layout = new TextLayout( "Wg", indexFont, g2D.getFontRenderContext() );
         // The raised baseline sits one pixel above the small font's ascent from the line top. The
         // lowered baseline sits one pixel below the normal baseline.
         double upperIndexBaseLine = top + layout.getAscent() - 1;
         double lowerIndexBaseLine = normalBaseLine + 1;
         String tempText;
         double x = 1;
         // The style set by a marker stays in force until the next marker. For example, "H&2#O"
         // draws H normally, 2 small and lowered, and O normally.
         for ( int i = 0; i < n; i ++ )
         {
            switch ( text.charAt( i ) )
            {
               case '#':
                  style = 0;
                  font = normalFont;
                  g2D.setFont( font );
                  continue;
               case '&':
                  style = -1;
                  font = indexFont;
                  g2D.setFont( font );
                  continue;
               case '^':
                  style = 1;
                  font = indexFont;
                  g2D.setFont( font );
                  continue;
            }
            tempText = text.substring( i, i + 1 );
            layout = new TextLayout( tempText, font, g2D.getFontRenderContext() );
            switch ( style )
            {
               case -1: // lower index
                  g2D.drawString( tempText, (float)x, (float)lowerIndexBaseLine );
                  break;
               case 0: // normal text
                  g2D.drawString( tempText, (float)x, (float)normalBaseLine );
                  break;
               case 1: // upper index
                  g2D.drawString( tempText, (float)x, (float)upperIndexBaseLine );
                  break;
            }
            // Characters are laid out one at a time with one pixel between them, so no kerning is
            // applied; a space, whose bounds are empty, takes its advance.
            x += ( tempText.equals( " " ) ? layout.getAdvance() : layout.getBounds().getWidth() ) + 1;
         }
      }
   }
}
