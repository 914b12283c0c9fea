/*
 * Builds a modal, fixed-size dialog that shows four centered labels above a bordered strip holding
 * one close button, with every visible text filled in through Global from numeric resource keys.
 * The constructor wires the layout first, then the texts, then sizes the window to its content and
 * centers it on the screen. Pressing the button or Enter only hides the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

class AboutDialog extends JDialog
{
  private final JPanel mainPanel = new JPanel ();
  private final JPanel infoPanel0 = new JPanel ();
  private final JLabel manufacturerLabel = new JLabel ();
  private final JLabel programLabel = new JLabel ();
  private final JLabel versionLabel = new JLabel ();
  private final JLabel cityLabel = new JLabel ();
  private final JPanel buttonsPanel0 = new JPanel ();
  private final JButton closeButton = new JButton ();
  
  public AboutDialog (Frame parent)
  {
    super (parent);
    setContentPane (mainPanel);
    setModal (true);
    setResizable (false);
    createMainPanel ();
    // Making the close button the root pane's default lets Enter close the dialog without a click.
    getRootPane ().setDefaultButton (closeButton);
    // Texts are assigned before pack so the packed size fits the localized strings rather than
    // empty labels.
    useLanguage ();
    pack ();
    // Centering relies on the size set by pack; for example a 400x300 dialog on a 1920x1080 screen
    // lands at (760, 390).
    Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();
    setLocation ((int) (screenSize.getWidth () - getWidth ())/2,
      (int) (screenSize.getHeight () - getHeight ())/2);
  }  
  
  private void createMainPanel ()
  {
    JPanel panel = mainPanel;
    panel.setLayout (new BorderLayout ());
    panel.add (infoPanel0, BorderLayout.CENTER);
    panel.add (buttonsPanel0, BorderLayout.SOUTH);
    createInfoPanel0 ();
    createButtonsPanel0 ();
  }

  private void createInfoPanel0 ()
  {
    JPanel panel = infoPanel0;
    panel.setBorder (new EmptyBorder (8, 20, 8, 20));
    panel.setLayout (new BzCenterLayout ());
    panel.add (manufacturerLabel);
    // One-pixel struts separate the labels; the two placed in a row give the city label a double
    // gap.
    panel.add (Box.createVerticalStrut (1));
    panel.add (programLabel);
    panel.add (Box.createVerticalStrut (1));
    panel.add (versionLabel);
    panel.add (Box.createVerticalStrut (1));
    panel.add (Box.createVerticalStrut (1));
    panel.add (cityLabel);
    createManufacturerLabel ();
    createProgramLabel ();
    createVersionLabel ();
    createCityLabel ();
  }

  private void createManufacturerLabel ()
  {
    JLabel label = manufacturerLabel;
    // Alignment 0.5 plus centered text keeps the label centered whatever width it gets; the other
    // three label methods repeat this and change only colour and font size.
    label.setAlignmentX (0.5f);
    label.setHorizontalAlignment (SwingConstants.CENTER);
    label.setForeground (new Color (80, 80, 128));
    label.setFont (new Font ("Serif", Font.PLAIN, 18));
  }

  private void createProgramLabel ()
  {
    JLabel label = programLabel;
    label.setAlignmentX (0.5f);
    label.setHorizontalAlignment (SwingConstants.CENTER);
    label.setForeground (new Color (128, 0, 0));
    label.setFont (new Font ("Serif", Font.BOLD, 28));
  }

  private void createVersionLabel ()
  {
    JLabel label = versionLabel;
    label.setAlignmentX (0.5f);
    label.setHorizontalAlignment (SwingConstants.CENTER);
    label.setForeground (new Color (80, 80, 128));
    label.setFont (new Font ("Serif", Font.PLAIN, 12));
  }

  private void createCityLabel ()
  {
    JLabel label = cityLabel;
    label.setAlignmentX (0.5f);
    label.setHorizontalAlignment (SwingConstants.CENTER);
    label.setForeground (new Color (80, 80, 128));
    label.setFont (new Font ("Serif", Font.PLAIN, 12));
  }
  
  private void createButtonsPanel0 ()
  {
    JPanel panel = buttonsPanel0;
    BzBorder bzBorder = new BzBorder (); 
    bzBorder.setOuterBevelType (2);
    EmptyBorder border = new EmptyBorder (8, 8, 8, 8);
    // The bevel border sits outside and the 8-pixel empty border inside, so the padding lies
    // between the bevel and the button.
    panel.setBorder (BorderFactory.createCompoundBorder (bzBorder, border));
    panel.setLayout (new FlowLayout ());
    panel.add (closeButton);
    createButton (closeButton);
  }

  private void createButton (JButton button)
  {
    button.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent e)
        {
          button_actionPerformed (e);
        }
      });
  }

  /**
   * Routes clicks by source component; only the close button is matched and any other source is
   * ignored.
   */
  private void button_actionPerformed (ActionEvent e)
  {
    Object source = e.getSource ();
    if (source == closeButton)
      closeButton_actionPerformed (e);
  }

  private void closeButton_actionPerformed (ActionEvent e)
  {
    // Hiding ends the modal wait in the caller's setVisible(true); the dialog is not disposed, so
    // it can be shown again.
    setVisible (false);
  }
  
  private void useLanguage ()
  {
    setTitle (Global.getResText (1400));
    // Flat array of alternating resource numbers and target components handed to
    // Global.assignLangText.
    Object [] langRes =
    {
      1002, closeButton,
      1401, manufacturerLabel,
      1402, programLabel,
      1403, versionLabel,
      1405, cityLabel
    };
    Global.assignLangText (langRes);
  }
}
