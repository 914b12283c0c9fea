/*
 * Lays out five record-navigation buttons (first, prior, next, last, delete) in a horizontal row
 * and republishes each button's click as an action event whose source is the navigator itself.
 * Each button has its own listener list, so callers subscribe per button through the add and
 * remove methods rather than on the buttons directly. Visibility, icon and tooltip accessors pass
 * straight through to the matching button. The navigator never updates enabled states by itself;
 * the owner calls applyPosition with the current index and record count to do so.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

public class BzNavigator extends JPanel
{
  /**
   * Alias for the navigator itself; the buttons are added straight to this panel.
   */
  private final JPanel mainPanel = this;
  private final JButton firstButton = new JButton ();
  private final JButton priorButton = new JButton ();
  private final JButton nextButton = new JButton ();
  private final JButton lastButton = new JButton ();
  private final JButton deleteButton = new JButton ();

  /**
   * One list per button; the buttons' own listeners are internal and only feed these lists.
   */
  private final EventListenerList firstButtonListenerList = new EventListenerList ();
  private final EventListenerList priorButtonListenerList = new EventListenerList ();
  private final EventListenerList nextButtonListenerList = new EventListenerList ();
  private final EventListenerList lastButtonListenerList = new EventListenerList ();
  private final EventListenerList deleteButtonListenerList = new EventListenerList ();
    
  public BzNavigator ()
  {
    JPanel panel = mainPanel;
    panel.setLayout (new BoxLayout (panel, BoxLayout.X_AXIS));
    panel.add (firstButton);
    panel.add (priorButton);
    panel.add (nextButton);
    panel.add (lastButton);
    panel.add (deleteButton);
    // A single shared listener serves all five buttons and tells them apart by event source in
    // button_actionPerformed.
    ActionListener listener = new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {
        button_actionPerformed (e);
      }
    };
    firstButton.addActionListener (listener);
    priorButton.addActionListener (listener);
    nextButton.addActionListener (listener);
    lastButton.addActionListener (listener);
    deleteButton.addActionListener (listener);
  }

  /**
   * Visibility setters hide a button without touching its enabled state, so applyPosition still
   * governs hidden buttons.
   */
  public boolean isFirstButtonVisible ()
  {
    return firstButton.isVisible ();
  }

  public void setFirstButtonVisible (boolean newVisible)
  {
    firstButton.setVisible (newVisible);
  }

  public boolean isPriorButtonVisible ()
  {
    return priorButton.isVisible ();
  }

  public void setPriorButtonVisible (boolean newVisible)
  {
    priorButton.setVisible (newVisible);
  }

  public boolean isNextButtonVisible ()
  {
    return nextButton.isVisible ();
  }

  public void setNextButtonVisible (boolean newVisible)
  {
    nextButton.setVisible (newVisible);
  }

  public boolean isLastButtonVisible ()
  {
    return lastButton.isVisible ();
  }

  public void setLastButtonVisible (boolean newVisible)
  {
    lastButton.setVisible (newVisible);
  }

  public boolean isDeleteButtonVisible ()
  {
    return deleteButton.isVisible ();
  }

  public void setDeleteButtonVisible (boolean newVisible)
  {
    deleteButton.setVisible (newVisible);
  }

  /**
   * Icons and tooltips live on the buttons themselves; the navigator keeps no copies.
   */
  public Icon getFirstButtonIcon ()
  {
    return firstButton.getIcon ();
  }
  
  public void setFirstButtonIcon (Icon newIcon)
  {
    firstButton.setIcon (newIcon);
  }

  public Icon getPriorButtonIcon ()
  {
    return priorButton.getIcon ();
  }
  
  public void setPriorButtonIcon (Icon newIcon)
  {
    priorButton.setIcon (newIcon);
  }

  public Icon getNextButtonIcon ()
  {
    return nextButton.getIcon ();
  }
  
  public void setNextButtonIcon (Icon newIcon)
  {
    nextButton.setIcon (newIcon);
  }

  public Icon getLastButtonIcon ()
  {
    return lastButton.getIcon ();
  }
  
  public void setLastButtonIcon (Icon newIcon)
  {
    lastButton.setIcon (newIcon);
  }

  public Icon getDeleteButtonIcon ()
  {
    return deleteButton.getIcon ();
  }
  
  public void setDeleteButtonIcon (Icon newIcon)
  {
    deleteButton.setIcon (newIcon);
  }

  public String getFirstButtonToolTipText ()
  {
    return firstButton.getToolTipText ();
  }
  
  public void setFirstButtonToolTipText (String newText)
  {
    firstButton.setToolTipText (newText);
  }

  public String getPriorButtonToolTipText ()
  {
    return priorButton.getToolTipText ();
  }
  
  public void setPriorButtonToolTipText (String newText)
  {
    priorButton.setToolTipText (newText);
  }

  public String getNextButtonToolTipText ()
  {
    return nextButton.getToolTipText ();
  }
  
  public void setNextButtonToolTipText (String newText)
  {
    nextButton.setToolTipText (newText);
  }

  public String getLastButtonToolTipText ()
  {
    return lastButton.getToolTipText ();
  }
  
  public void setLastButtonToolTipText (String newText)
  {
    lastButton.setToolTipText (newText);
  }

  public String getDeleteButtonToolTipText ()
  {
    return deleteButton.getToolTipText ();
  }
  
  public void setDeleteButtonToolTipText (String newText)
  {
    deleteButton.setToolTipText (newText);
  }
  
  /**
   * Enables buttons from a zero-based position and a record count n; a negative n counts as zero.
   * Example with n = 5: position 0 disables first and prior, position 4 disables next and last,
   * position 2 enables all. With n = 1 and position 0 this first-record branch wins, so only
   * delete stays enabled.
   */
  public void applyPosition (int position, int n)
  {
    if (n < 0) n = 0;
    if (n == 0)
    {
      firstButton.setEnabled (false);
      priorButton.setEnabled (false);
      nextButton.setEnabled (false);
      lastButton.setEnabled (false);
      deleteButton.setEnabled (false);
    }
    else if (position <= 0)
    {
      firstButton.setEnabled (false);
      priorButton.setEnabled (false);
      // Next and last need a second record to move to, so a single record leaves them disabled.
      nextButton.setEnabled (n > 1);
      lastButton.setEnabled (n > 1);
      deleteButton.setEnabled (true);
    }
    else if (position == n-1)
    {
      firstButton.setEnabled (true);
      priorButton.setEnabled (true);
      nextButton.setEnabled (false);
      lastButton.setEnabled (false);
      deleteButton.setEnabled (true);
    }
    else
    {
      firstButton.setEnabled (true);
      priorButton.setEnabled (true);
      nextButton.setEnabled (true);
      lastButton.setEnabled (true);
      deleteButton.setEnabled (true);
    }
  }
  
  /**
   * Listeners added here receive events whose source is the navigator, not the clicked button.
   */
  public void addFirstButtonActionListener (ActionListener listener)
  {
    firstButtonListenerList.add (ActionListener.class, listener);
  }
  
  public void addPriorButtonActionListener (ActionListener listener)
  {
    priorButtonListenerList.add (ActionListener.class, listener);
  }
  
  public void addNextButtonActionListener (ActionListener listener)
  {
    nextButtonListenerList.add (ActionListener.class, listener);
  }
  
  public void addLastButtonActionListener (ActionListener listener)
  {
    lastButtonListenerList.add (ActionListener.class, listener);
  }
  
  public void addDeleteButtonActionListener (ActionListener listener)
  {
    deleteButtonListenerList.add (ActionListener.class, listener);
  }
  
  /**
   * Removing a listener that was never added leaves the list unchanged.
   */
  public void removeFirstButtonActionListener (ActionListener listener)
  {
    firstButtonListenerList.remove (ActionListener.class, listener);
  }
  
  public void removePriorButtonActionListener (ActionListener listener)
  {
    priorButtonListenerList.remove (ActionListener.class, listener);
  }
  
  public void removeNextButtonActionListener (ActionListener listener)
  {
    nextButtonListenerList.remove (ActionListener.class, listener);
  }
  
  public void removeLastButtonActionListener (ActionListener listener)
  {
    lastButtonListenerList.remove (ActionListener.class, listener);
  }
  
  public void removeDeleteButtonActionListener (ActionListener listener)
  {
    deleteButtonListenerList.remove (ActionListener.class, listener);
  }

  /**
   * The checks are not chained with else, but a source can match only one button, so at most one
   * handler runs.
   */
  private void button_actionPerformed (ActionEvent e)
  {
    Object source = e.getSource ();
    if (source == firstButton) firstButton_actionPerformed (e);
    if (source == priorButton) priorButton_actionPerformed (e);
    if (source == nextButton) nextButton_actionPerformed (e);
    if (source == lastButton) lastButton_actionPerformed (e);
    if (source == deleteButton) deleteButton_actionPerformed (e);
  }
  
  private void firstButton_actionPerformed (ActionEvent e)
  {
    actionPerformed (this, firstButtonListenerList);
  }

  private void priorButton_actionPerformed (ActionEvent e)
  {
    actionPerformed (this, priorButtonListenerList);
  }

  private void nextButton_actionPerformed (ActionEvent e)
  {
    actionPerformed (this, nextButtonListenerList);
  }

  private void lastButton_actionPerformed (ActionEvent e)
  {
    actionPerformed (this, lastButtonListenerList);
  }

  private void deleteButton_actionPerformed (ActionEvent e)
  {
    actionPerformed (this, deleteButtonListenerList);
  }

  /**
   * Builds one fresh event with an empty action command and hands it to every listener registered
   * for the clicked button; the original button event is not passed on, so its modifiers and
   * timestamp are lost.
   */
  private void actionPerformed (Object source, EventListenerList list)
  {
    ActionEvent event = new ActionEvent (source, ActionEvent.ACTION_PERFORMED, "");
    ActionListener [] listeners = list.getListeners (ActionListener.class);
    if (listeners == null) return;
    for (ActionListener listener : listeners)
    {
      listener.actionPerformed (event);
    }
  }
}
