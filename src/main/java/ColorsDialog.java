/*
 * Builds a modal dialog for choosing two colours, stored in Global.foregroundImageColor and
 * Global.backgroundImageColor, each edited in its own ColorSelectPanel. The constructor lays out
 * the panels, sets the texts from Global.getResText, and then loads both colours into the panels
 * before packing and centring the dialog. Inside a panel, the three sliders hold the colour. Each
 * slider and its spinner copy their value to each other through change listeners, and every change
 * repaints a preview square. OK copies both panel colours back into Global and calls
 * Global.save(); Cancel only hides the dialog, so its edits are dropped.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorsDialog extends JDialog
{
  private final JPanel mainPanel=new JPanel();
  private final JPanel colorsPanel=new JPanel();
  private final ColorSelectPanel frColorSelectPanel=new ColorSelectPanel();
  private final ColorSelectPanel bkColorSelectPanel=new ColorSelectPanel();
  private final JPanel buttonsPanel=new JPanel();   
  private final JButton okButton=new JButton();
  private final JButton cancelButton=new JButton();

  /**
   * The order matters: the panels must exist before the texts are set, and the texts and colours
   * must be in place before pack() so the computed size fits them. Being modal, the shown dialog
   * blocks input to the owner frame until it is hidden.
   */
  public ColorsDialog(Frame mainFrame)
  {
    super(mainFrame);
    this.setContentPane(mainPanel);
    this.getRootPane().setDefaultButton(okButton);
    this.setModal(true);
    this.setResizable(false); 
    this.createMainPanel();    
    this.useLanguage();
    this.frColorSelectPanel.setImageColor(Global.foregroundImageColor);
    this.bkColorSelectPanel.setImageColor(Global.backgroundImageColor);
    this.pack();
    // Centres the dialog on the screen. For example, a 1920 by 1080 screen and a 600 by 400 dialog
    // give a location of (660, 340).
    Dimension scrSize=Toolkit.getDefaultToolkit().getScreenSize();
    this.setLocation((int)(scrSize.getWidth()-this.getWidth())/2,(int)(scrSize.getHeight()-this.getHeight())/2);            
  }

  private void createMainPanel()
  {
    JPanel mp=mainPanel;
    mp.setLayout(new BorderLayout());
    mp.add(colorsPanel,BorderLayout.CENTER);
    mp.add(buttonsPanel,BorderLayout.SOUTH);    
    this.createColorsPanel();
    this.createButtonsPanel();
  }
  
  private void createColorsPanel()
  {
    JPanel cp=colorsPanel;
    cp.setBorder(new EmptyBorder(8,8,8,8));
    cp.setLayout(new BoxLayout(cp,BoxLayout.Y_AXIS));    
    cp.add(this.frColorSelectPanel);
    cp.add(Box.createVerticalStrut(8));
    cp.add(this.bkColorSelectPanel);
  }
  
  private void createButtonsPanel()
  {
    JPanel bp=buttonsPanel;
    BzBorder bz=new BzBorder();
    bz.setOuterBevelType(2);
    // The compound border puts the outer border around an 8-pixel empty margin.
    bp.setBorder
    (
      BorderFactory.createCompoundBorder
      (
        bz,
        new EmptyBorder(8,8,8,8)
      )                  
    );
    bp.setLayout(new BoxLayout(bp,BoxLayout.X_AXIS));
    // The glue takes all free width, which pushes both buttons to the right edge.
    bp.add(Box.createHorizontalGlue());    
    bp.add(okButton);   
    bp.add(Box.createHorizontalStrut(8));    
    bp.add(cancelButton);
    this.createButton(okButton);
    this.createButton(cancelButton); 
  }
  
  /**
   * Only attaches the shared listener; the button text is set later in useLanguage.
   */
  private void createButton(JButton b)
  {
    b.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          buttonActionPerformed(e);
        }
      }
    );  
  }  
 
  /**
   * A single handler serves both buttons and tells them apart by comparing the event source by
   * identity.
   */
  private void buttonActionPerformed(ActionEvent e)
  {
    Object source=e.getSource();
    if (source==okButton) okButton_actionPerformed(e);
    if (source==cancelButton) cancelButton_actionPerformed(e);
  }

  private void useLanguage() 
  {
    this.setTitle(Global.getResText(1700));
    this.okButton.setText(Global.getResText(1000));
    this.cancelButton.setText(Global.getResText(1001));    
    this.frColorSelectPanel.setTitle(Global.getResText(1701));
    this.bkColorSelectPanel.setTitle(Global.getResText(1702));    
    // Refreshes the red, green and blue labels inside each panel; the panel titles are set just
    // above.
    this.frColorSelectPanel.languageChanged();
    this.bkColorSelectPanel.languageChanged();
  }  
  
  /**
   * Stores the colours that the sliders of each panel hold at this moment, so the values typed in
   * the spinners count only after they have reached the sliders.
   */
  private void okButton_actionPerformed(ActionEvent e)
  {
    this.setVisible(false);
    
    Global.foregroundImageColor=this.frColorSelectPanel.getImageColor();
    Global.backgroundImageColor=this.bkColorSelectPanel.getImageColor();
    
    Global.save();
  }
  
  /**
   * Leaves Global untouched, so the next dialog built from Global starts from the last saved
   * colours.
   */
  private void cancelButton_actionPerformed(ActionEvent e)
  {
    this.setVisible(false);  
  }

  /**
   * Edits one RGB colour by three linked routes: a 16-swatch palette, three sliders and three
   * spinners. A 64 by 64 preview shows the result.
   */
  private class ColorSelectPanel extends JPanel
  {
    /**
     * Laid out row by row in the 4 by 4 grid, so index 0 is the top-left swatch and index 15 is
     * the bottom-right one.
     */
    private final Color paletteColors[]=
    {
      new Color(0,0,0), new Color(128,0,0), 
      new Color(0,128,0), new Color(128,128,0), 
      new Color(0,0,128), new Color(128,0,128),
      new Color(0,128,128), new Color(192,192,192),
      new Color(128,128,128), new Color(255,0,0), 
      new Color(0,255,0), new Color(255,255,0),
      new Color(0,0,255), new Color(255,0,255),
      new Color(0,255,255), new Color(255,255,255)
    };    
    
    private final int PALETTE_SIZE=paletteColors.length;
  
    /**
     * An alias for this panel, so createMainPanel reads like the builders of the outer dialog.
     */
    private final JPanel mainPanel=this;
    private final JPanel titlePanel=new JPanel(); 
    private final JLabel titleLabel=new JLabel();
    private final JPanel selectPanel=new JPanel();
    private final JPanel canvasPanel=new JPanel();
    private final JPanel palettePanel=new JPanel();
    /**
     * The array is only allocated here; its elements stay null until the constructor fills them.
     */
    private final JPanel colorPanels[]=new JPanel[PALETTE_SIZE];
    private final JPanel sliderPanel=new JPanel();    
    private final JPanel canvasPanel0=new JPanel();
    private final JLabel canvasLabel=new JLabel();
    private final JPanel canvasPanel01=new JPanel();
    private final JLabel redLabel=new JLabel(); 
    private final JLabel greenLabel=new JLabel();
    private final JLabel blueLabel=new JLabel(); 
    private final JSlider redSlider=new JSlider();
    private final JSlider greenSlider=new JSlider();    
    private final JSlider blueSlider=new JSlider();
    private final JSpinner redSpinner=new JSpinner();
    private final JSpinner greenSpinner=new JSpinner();    
    private final JSpinner blueSpinner=new JSpinner();    
    
    public ColorSelectPanel()
    {
      super();
      // This must run before createMainPanel, because createPalettePanel adds each element to the
      // grid and adding a null component throws.
      for (int i=0;i<colorPanels.length;i++) colorPanels[i]=new JPanel();
      this.createMainPanel();
    }
    
    private void createMainPanel()
    {
      JPanel mp=mainPanel;
      mp.setLayout(new BorderLayout());
      mp.add(titlePanel,BorderLayout.NORTH);
      mp.add(selectPanel,BorderLayout.CENTER);
      this.createTitlePanel();
      this.createSelectPanel();
    }
            
    private void createTitlePanel()
    {
      JPanel tp=titlePanel;
      // Derives the title strip colour from the panel's own default background, so it is a shade
      // darker than the surrounding panel.
      tp.setBackground(this.getBackground().darker());
      BzBorder bz=new BzBorder();
      bz.setOuterBevelType(1);
      tp.setBorder
      (
        BorderFactory.createCompoundBorder
        (
          bz,
          new EmptyBorder(2,2,2,2)
        )        
      );  	
      tp.setLayout(new BorderLayout());
      tp.add(titleLabel,BorderLayout.NORTH);      
    }
    
    /**
     * Arranges the preview, the palette and the slider grid left to right, with fixed gaps of 24
     * and 16 pixels.
     */
    private void createSelectPanel()
    {
      JPanel sp=selectPanel;
      BzBorder bz=new BzBorder();
      bz.setOuterBevelType(1);
      sp.setBorder
      (
        BorderFactory.createCompoundBorder
        (
          bz,
          new EmptyBorder(2,24,2,2)
        )        
      );
      sp.setLayout(new BoxLayout(sp,BoxLayout.X_AXIS));
      sp.add(canvasPanel);
      sp.add(Box.createHorizontalStrut(24));
      sp.add(palettePanel);
      sp.add(Box.createHorizontalStrut(16));
      sp.add(sliderPanel); 
      this.createCanvasPanel();
      this.createPalettePanel();
      this.createSliderPanel();
    }
    
    /**
     * The preview square's background is repainted with the current colour on every slider or
     * spinner change. Its minimum, preferred and maximum sizes are all set so that BoxLayout keeps
     * it at 64 by 64 instead of stretching it.
     */
    private void createCanvasPanel()
    {
      JPanel cp=canvasPanel;
      BzBorder bz=new BzBorder();
      bz.setOuterBorderWidth(1);
      cp.setBorder(bz);
      Dimension d=new Dimension(64,64);
      cp.setPreferredSize(d);
      cp.setMinimumSize(d);
      cp.setMaximumSize(d);                  
    }
    
    private void createPalettePanel()
    {
      JPanel pp=palettePanel;
      pp.setLayout(new GridLayout(4,4,2,2));
      for (JPanel p:colorPanels) pp.add(p);
      this.createColorPanels();
    }
    
    /**
     * A single border object is shared by all 16 swatches. Each swatch's background is its palette
     * colour, which is later read back on a click.
     */
    private void createColorPanels()
    {
      BzBorder bz=new BzBorder();
      bz.setOuterBorderWidth(1);      
      Dimension d=new Dimension(21,21);
      for (int i=0;i<colorPanels.length;i++)
      {
        JPanel p=colorPanels[i];
        p.setBorder(bz);
        p.setBackground(paletteColors[i]);
        p.setPreferredSize(d);
        p.addMouseListener
        (
          new MouseAdapter()
          {
            // Wraps the click in an ActionEvent whose id is -1 and whose command is null; the
            // handler reads only the source.
            public void mouseClicked(MouseEvent e)
            {
              ActionEvent ae=new ActionEvent(e.getSource(),-1,null);
              colorPanel_actionPerformed(ae);
            }
          }
        ); 
      }        
    }
    
    /**
     * Applies the clicked swatch's background. For example, clicking index 9 loads 255, 0 and 0,
     * which moves the red slider to 255 and the others to 0.
     */
    private void colorPanel_actionPerformed(ActionEvent e)
    {
      JPanel p=(JPanel)e.getSource();
      this.setImageColor(p.getBackground());
    }
          
    /**
     * Fills a 3 by 3 grid: rows 0, 1 and 2 are red, green and blue, and columns 0, 1 and 2 are the
     * label, the slider and the spinner. A fresh constraints object is made for each cell so that
     * no setting carries over.
     */
    private void createSliderPanel()
    {
      JPanel sp=sliderPanel;
      GridBagLayout gl=new GridBagLayout();
      sp.setLayout(gl);
      Insets i=new Insets(4,4,4,4);
      GridBagConstraints c=null;
      c=new GridBagConstraints(); 
      c.gridx=0; c.gridy=0; c.insets=i;
      gl.setConstraints(redLabel,c);
      sp.add(redLabel);
      c=new GridBagConstraints(); 
      c.gridx=1; c.gridy=0; c.insets=i;
      gl.setConstraints(redSlider,c);
      sp.add(redSlider);
      c=new GridBagConstraints(); 
      c.gridx=2; c.gridy=0; c.insets=i;
      gl.setConstraints(redSpinner,c);
      sp.add(redSpinner);
      
      c=new GridBagConstraints(); 
      c.gridx=0; c.gridy=1; c.insets=i;
      gl.setConstraints(greenLabel,c);
      sp.add(greenLabel);
      c=new GridBagConstraints(); 
      c.gridx=1; c.gridy=1; c.insets=i;
      gl.setConstraints(greenSlider,c);
      sp.add(greenSlider);
      c=new GridBagConstraints(); 
      c.gridx=2; c.gridy=1; c.insets=i;
      gl.setConstraints(greenSpinner,c);
      sp.add(greenSpinner);  
      
      c=new GridBagConstraints(); 
      c.gridx=0; c.gridy=2; c.insets=i;
      gl.setConstraints(blueLabel,c);
      sp.add(blueLabel);
      c=new GridBagConstraints(); 
      c.gridx=1; c.gridy=2; c.insets=i;
      gl.setConstraints(blueSlider,c);
      sp.add(blueSlider);
      c=new GridBagConstraints(); 
      c.gridx=2; c.gridy=2; c.insets=i;
      gl.setConstraints(blueSpinner,c);
      sp.add(blueSpinner);  
      
      this.createSlider(redSlider);
      this.createSlider(greenSlider);
      this.createSlider(blueSlider);
      this.createSpinner(redSpinner);
      this.createSpinner(greenSpinner);
      this.createSpinner(blueSpinner);
    }
   
    /**
     * Fixes the width at 120 while keeping the default height, and limits the range to 0 to 255,
     * the same range as a Color channel.
     */
    private void createSlider(JSlider slider)
    {
      Dimension d=slider.getPreferredSize();
      d.width=120;
      slider.setPreferredSize(d);
      slider.setMinimum(0);
      slider.setMaximum(0xff);
      slider.addChangeListener
      (
        new ChangeListener()
        {
          public void stateChanged(ChangeEvent e)
          {
            slider_stateChanged(e);
          }
        }
      );       
    }
    
    /**
     * Mirrors the slider into its spinner. This cannot loop without end: a number model fires only
     * when its value changes, and spinner_stateChanged sets the slider only when the values
     * differ.
     */
    private void slider_stateChanged(ChangeEvent e)
    {
      Object source=e.getSource();
      JSlider slider=(JSlider)source;
      int value=slider.getValue();
      JSpinner spinner=null;
      
      if (source==redSlider) spinner=redSpinner;
      if (source==greenSlider) spinner=greenSpinner;
      if (source==blueSlider) spinner=blueSpinner;
      
      if (spinner!=null) spinner.setValue(new Integer(value)); 
     
      canvasPanel.setBackground(getImageColor());      
    }
    
    /**
     * The model starts at 0, runs from 0 to 255 and steps by 1, which matches the slider range.
     */
    private void createSpinner(JSpinner spinner)
    {
      Dimension d=spinner.getPreferredSize();
      d.width=48;
      spinner.setPreferredSize(d);
      spinner.setModel(new SpinnerNumberModel(0,0,0xff,1));
      spinner.addChangeListener
      (
        new ChangeListener()
        {
          public void stateChanged(ChangeEvent e)
          {
            spinner_stateChanged(e);
          }
        }
      );        
    }
    
    /**
     * Reads the spinner value through toString, clamps it to the slider's range and pushes it to
     * the slider only if it differs. An unparsable value is ignored, so the slider keeps its
     * value. The preview is still repainted either way.
     */
    private void spinner_stateChanged(ChangeEvent e)
    {
      Object source=e.getSource();
      JSpinner spinner=(JSpinner)source;
      Object value=spinner.getValue();
      JSlider slider=null;      
      if (source==redSpinner) slider=redSlider;
      if (source==greenSpinner) slider=greenSlider;
      if (source==blueSpinner) slider=blueSlider;
      
      if ((slider!=null)&&(value!=null))
      {
        try 
        {
          int intValue=Integer.parseInt(value.toString());
          if (intValue<slider.getMinimum()) intValue=slider.getMinimum();
          else if (intValue>slider.getMaximum()) intValue=slider.getMaximum();
          if (intValue!=slider.getValue()) slider.setValue(intValue);
        }
        catch(Exception ee) {}
      }
      
      canvasPanel.setBackground(getImageColor());       
    }
    
    public void setTitle(String title)
    {
      this.titleLabel.setText(title);
    }
    
    /**
     * Alpha is ignored; only red, green and blue reach the sliders and the spinners. The colour
     * must not be null.
     */
    public void setImageColor(Color color)
    {
      int red=color.getRed();
      int green=color.getGreen();
      int blue=color.getBlue();
      redSlider.setValue(red);
      greenSlider.setValue(green);
      blueSlider.setValue(blue);
      // The spinners and the preview are set here as well, since a slider set to the value it
      // already holds fires no change event.
      redSpinner.setValue(new Integer(red));
      greenSpinner.setValue(new Integer(green));
      blueSpinner.setValue(new Integer(blue));
      canvasPanel.setBackground(getImageColor());      
    }
       
    /**
     * The sliders alone decide the colour; the spinners only mirror them. The result is always
     * opaque.
     */
    public Color getImageColor()
    {
      return (new Color(redSlider.getValue(),greenSlider.getValue(),blueSlider.getValue()));
    } 

    public void languageChanged()
    {      
      this.redLabel.setText(Global.getResText(1703));
      this.greenLabel.setText(Global.getResText(1704));
      this.blueLabel.setText(Global.getResText(1705));
    }       
  }

}
