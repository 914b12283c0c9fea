/*
 * Edits the free-text description of Global.query in a text area. dataChanged loads
 * Global.query.description.text with onChange suspended, so loading is not reported as an edit,
 * and commitData writes the text back. User edits, and setText calls made while the callback is
 * set, go through the document listener to onChange.
 */
import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DescriptionPanel extends JPanel
{
  private final JScrollPane scrollPane = new JScrollPane();
  private final JTextArea   textArea   = new JTextArea();
  private       Changeable  onChange   = null;

  public DescriptionPanel()
  {
    createPanel();
    languageChanged();
  }

  private void createPanel()
  {
    this.setLayout(new BorderLayout());
    this.add(scrollPane, BorderLayout.CENTER);
    createScrollPane();
  }

  private void createScrollPane()
  {
    scrollPane.setViewportView( textArea );
    createTextArea();
  }

  private void createTextArea()
  {
    textArea.getDocument().addDocumentListener
      (  new DocumentListener()
           { public void changedUpdate(DocumentEvent e)
               { descriptionTextArea_changeUpdate(e); }
             public void removeUpdate(DocumentEvent e)
               { descriptionTextArea_removeUpdate(e); }
             public void insertUpdate(DocumentEvent e)
               { descriptionTextArea_insertUpdate(e); }
           }
      );
  }
  private void descriptionTextArea_changeUpdate(DocumentEvent e)
  {
    changed();
  }
  private void descriptionTextArea_removeUpdate(DocumentEvent e)
  {
    changed();
  }
  private void descriptionTextArea_insertUpdate(DocumentEvent e)
  {
    changed();
  }

  public void setOnChange(Changeable onChange)
  {
    this.onChange = onChange;
  }

  /**
   * Notifies explicitly, so a change is reported even when the area was already empty and the
   * listener saw nothing.
   */
  public void delete()
  {
    textArea.setText("");
    changed();
  }

  /**
   * onChange is not suspended here, so clearing non-empty text is still reported through the
   * document listener.
   */
  public void clear()
  {
    textArea.setText("");
  }

  private void changed()
  {
    if (onChange != null) onChange.changed();
  }

  public void languageChanged()
  {
  }

  /**
   * The caret is moved to the start so that long descriptions open at their beginning.
   */
  public void dataChanged()
  {
    Changeable savedOnChange = onChange;
    onChange = null;
    textArea.setText( Global.query.description.text );
    textArea.setCaretPosition(0);
    onChange = savedOnChange;
  }

  public void gotoFirstRecord()
  {
    textArea.setCaretPosition(0);
  }

  public void gotoLastRecord()
  {
  }

  /**
   * Overwrites the query description with whatever the area holds, including an empty string.
   */
  public void commitData()
  {
    Global.query.description.text = textArea.getText();
  }
}
