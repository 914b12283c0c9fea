/*
 * Shows the records of Global.query.list in a table, with a second table and a chart for the
 * per-sample arrays of the selected record, and a text area for that record's comments. A
 * selection in the main table calls setCurrentItem, which writes the text area back into the
 * previous item, loads the new item's arrays into currTi, currFi and currSi for XiTableModel to
 * read, and passes the item on to the chart panels. The navigator buttons only move that
 * selection. The units combo box writes Global.fUnits, which both models read for unit-dependent
 * headers. Edits and deletions are reported through the optional onChange callback.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

class DataPanel extends JPanel
{
  private final JPanel        toolBar              = new JPanel();
  private final JLabel        unitsLabel           = new JLabel();
  private final JComboBox     unitsComboBox        = new JComboBox();
  private final JSplitPane    mainSplitPane        = new JSplitPane();
  private final JSplitPane    xSplitPane           = new JSplitPane();
  private final JSplitPane    xiSplitPane          = new JSplitPane();
  private final JScrollPane   xScrollPane          = new JScrollPane();
  private final JTable        xTable               = new JTable();
  private final XTableModel   xTableModel          = new XTableModel();
  private final JScrollPane   xiScrollPane         = new JScrollPane();
  private final JTable        xiTable              = new JTable();
  private final XiTableModel  xiTableModel         = new XiTableModel();
  private final JPanel        commentsPanel        = new JPanel();
  private final JLabel        commentsLabel        = new JLabel();
  private final JScrollPane   commentsScrollPane   = new JScrollPane();
  private final JTextArea     commentsTextArea     = new JTextArea();
  private final SignalChartPanel signalChartPanel  = new SignalChartPanel();
  private final JPanel        navigatorPanel       = new JPanel();
  private final BzNavigator   navigator            = new BzNavigator();
  /**
   * Callback for user edits; null means nothing is notified, and setCurrentItem sets it to null
   * for a while so that loading text is not reported.
   */
  private       Changeable    onChange             = null;
  /**
   * Item whose comments are shown in the text area; the text is copied back into it when another
   * item is selected or commitData runs.
   */
  private       Data.Item   currItem             = null;
  /**
   * Per-sample arrays of currItem, fetched after loadBin; all three are null when no item is
   * current, and XiTableModel then shows no rows.
   */
  private       float []    currTi               = null;
  private       float []    currFi               = null;
  private       float []    currSi               = null;
  /**
   * Gates whether refreshSignalChart also pushes the current item to Global.signalFrame.
   */
  private       boolean     activated            = false;

  public DataPanel()
  {
    super();
    // The stored units index is read before the panel is built because languageChanged rebuilds
    // the combo box, and the selection events this fires run unitsComboBox_actionPerformed, which
    // can overwrite Global.fUnits; reselecting the saved index restores it.
    int index = Global.fUnits;
    createPanel();
    languageChanged();
    unitsComboBox.setSelectedIndex(index);
  }

  private void createPanel()
  {
    this.setLayout(new BorderLayout());
    this.add(navigatorPanel, BorderLayout.SOUTH);
    this.add(toolBar, BorderLayout.NORTH);
    this.add(mainSplitPane, BorderLayout.CENTER);
    createNavigatorPanel();
    createToolBar();
    createSplitPane0();
  }

  private void createNavigatorPanel()
  {
    navigatorPanel.setLayout(new BorderLayout());
    navigatorPanel.add(navigator, BorderLayout.WEST);
    createNavigator();
  }

  private void createNavigator()
  {
    navigator.setFirstButtonIcon ( loadIcon("firstrecord.gif" ) );
    navigator.setPriorButtonIcon ( loadIcon("priorrecord.gif" ) );
    navigator.setNextButtonIcon  ( loadIcon("nextrecord.gif"  ) );
    navigator.setLastButtonIcon  ( loadIcon("lastrecord.gif"  ) );
    navigator.setDeleteButtonIcon( loadIcon("deleterecord.gif") );
    navigator.addFirstButtonActionListener
      ( new java.awt.event.ActionListener()
          { public void actionPerformed( ActionEvent e )
            { navigatorFirstButton_actionPerformed( e ); }
          }
      );
    navigator.addPriorButtonActionListener
      ( new java.awt.event.ActionListener()
          { public void actionPerformed( ActionEvent e )
            { navigatorPriorButton_actionPerformed( e ); }
          }
      );
    navigator.addNextButtonActionListener
      ( new java.awt.event.ActionListener()
          { public void actionPerformed( ActionEvent e )
            { navigatorNextButton_actionPerformed( e ); }
          }
      );
    navigator.addLastButtonActionListener
      ( new java.awt.event.ActionListener()
          { public void actionPerformed( ActionEvent e )
            { navigatorLastButton_actionPerformed( e ); }
          }
      );
    navigator.addDeleteButtonActionListener
      ( new java.awt.event.ActionListener()
          { public void actionPerformed( ActionEvent e )
            { navigatorDeleteButton_actionPerformed( e ); }
          }
      );
  }

  /**
   * Loads an image from the "/resources/" folder on the classpath; if the resource is missing,
   * ImageIcon is handed a null URL, and the exception this throws is swallowed, so the button gets
   * a null icon.
   */
  private Icon loadIcon(String fileName)
  {
    try
    {
      return new ImageIcon(this.getClass().getResource( "/resources/" + fileName));
    }
    catch (Exception e) {}
    return null;
  }

  private void createToolBar()
  {
    toolBar.setLayout( new BoxLayout(toolBar, BoxLayout.X_AXIS) );
    toolBar.add( Box.createGlue() );
    toolBar.add( unitsLabel    );
    toolBar.add( Box.createHorizontalStrut(4) );
    toolBar.add( unitsComboBox );
    createUnitsComboBox();
  }

  /**
   * The width is fixed in both preferred and maximum size so that the X-axis BoxLayout cannot
   * stretch the box. The two empty items only reserve indices 0 and 1 until languageChanged puts
   * translated names in their place, and the listener is attached after them so that adding them
   * does not write Global.fUnits.
   */
  private void createUnitsComboBox()
  {
    Dimension size = unitsComboBox.getPreferredSize();
    size.width = 100;
    unitsComboBox.setPreferredSize(size);
    unitsComboBox.setMaximumSize(size);
    unitsComboBox.addItem( "" );
    unitsComboBox.addItem( "" );
    unitsComboBox.setRenderer(new IndexedTextComboBoxRenderer());
    unitsComboBox.addActionListener
      (  new java.awt.event.ActionListener()
           { public void actionPerformed(ActionEvent e)
               { unitsComboBox_actionPerformed(e);  }
           }
      );
  }

  /**
   * Both tables are refreshed so that cells and headers that depend on the units are rendered
   * again.
   */
  private void unitsComboBox_actionPerformed(ActionEvent e)
  {
    Global.fUnits = unitsComboBox.getSelectedIndex();
    languageChanged();
    xTable.tableChanged(new TableModelEvent(xTableModel));
    xiTable.tableChanged(new TableModelEvent(xiTableModel));
  }

  private void createSplitPane0()
  {
    mainSplitPane.setOrientation( JSplitPane.VERTICAL_SPLIT );
    mainSplitPane.setDividerLocation( 0.75D );
    // A resize weight of 0.75 gives three quarters of any extra height to the tables and the rest
    // to the comments.
    mainSplitPane.setResizeWeight( 0.75D );
    mainSplitPane.setOneTouchExpandable( true );
    mainSplitPane.setTopComponent( xSplitPane );
    mainSplitPane.setBottomComponent( commentsPanel );
    createSplitPane1();
    createCommentsPanel();
  }

  private void createSplitPane1()
  {
    xSplitPane.setOrientation( JSplitPane.HORIZONTAL_SPLIT );
    xSplitPane.setResizeWeight( 0.75D );
    xSplitPane.setDividerLocation( 0.75D );
    xSplitPane.setOneTouchExpandable( true );
    xSplitPane.setBorder(null);
    xSplitPane.setLeftComponent( xScrollPane );
    xSplitPane.setRightComponent( xiSplitPane );
    createXScrollPane();

    createSplitPane2();
  }

  private void createXScrollPane()
  {
    xScrollPane.setViewportView( xTable );
    createXTable();
  }

  /**
   * The column indices 0 to 9 below must match XTableModel's ten columns, which JTable builds from
   * the model when setModel runs; a shorter model would make getColumn fail. Column 3 holds the
   * fastener text and is left-aligned, while all the others are right-aligned.
   */
  private void createXTable()
  {
    xTable.setModel( xTableModel);
    xTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    xTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    DefaultTableCellRenderer cr;

    TableColumnModel columnModel = xTable.getColumnModel();
    columnModel.getColumn(0).setPreferredWidth( 60);
    columnModel.getColumn(1).setPreferredWidth( 60);
    columnModel.getColumn(2).setPreferredWidth( 60);
    columnModel.getColumn(3).setPreferredWidth(108);
    columnModel.getColumn(4).setPreferredWidth( 54);
    columnModel.getColumn(5).setPreferredWidth( 54);
    columnModel.getColumn(6).setPreferredWidth( 54);
    columnModel.getColumn(7).setPreferredWidth( 54);
    columnModel.getColumn(8).setPreferredWidth(140);
    columnModel.getColumn(9).setPreferredWidth(140);

    cr = new DefaultTableCellRenderer(); cr.setHorizontalAlignment(SwingConstants.RIGHT);
    columnModel.getColumn(0).setCellRenderer(cr);
    columnModel.getColumn(1).setCellRenderer(cr);
    columnModel.getColumn(2).setCellRenderer(cr);
    columnModel.getColumn(4).setCellRenderer(cr);
    columnModel.getColumn(5).setCellRenderer(cr);
    columnModel.getColumn(6).setCellRenderer(cr);
    columnModel.getColumn(7).setCellRenderer(cr);
    columnModel.getColumn(8).setCellRenderer(cr);
    columnModel.getColumn(9).setCellRenderer(cr);

    cr = new DefaultTableCellRenderer(); cr.setHorizontalAlignment(SwingConstants.LEFT);
    columnModel.getColumn(3).setCellRenderer(cr);

    xTable.getSelectionModel().addListSelectionListener
      (  new ListSelectionListener()
           { public void valueChanged(ListSelectionEvent e)
               { xTableSelectionModel_valueChanged(e); }
           }
      );
  }

  private void createSplitPane2()
  {
    xiSplitPane.setOrientation( JSplitPane.VERTICAL_SPLIT );
    xiSplitPane.setOneTouchExpandable( true );

    // A weight of 0.25 gives most extra height to the signal chart below the sample table.
    xiSplitPane.setResizeWeight( 0.25D );

    xiSplitPane.setTopComponent( xiScrollPane );
    xiSplitPane.setBottomComponent( signalChartPanel );
    createXiScrollPane();
    createSignalChartPanel();
  }

  private void createXiScrollPane()
  {
    xiScrollPane.setViewportView( xiTable );
    createXiTable();
  }

  /**
   * Three columns for the sample index, the S value and the unit-dependent F value; the index
   * column is centred.
   */
  private void createXiTable()
  {
    xiTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    xiTable.setModel( xiTableModel );
    xiTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    DefaultTableCellRenderer cr;

    TableColumnModel columnModel = xiTable.getColumnModel();
    columnModel.getColumn(0).setPreferredWidth( 30);
    columnModel.getColumn(1).setPreferredWidth( 60);
    columnModel.getColumn(2).setPreferredWidth( 60);

    cr = new DefaultTableCellRenderer(); cr.setHorizontalAlignment(SwingConstants.CENTER);
    columnModel.getColumn(0).setCellRenderer(cr);

    cr = new DefaultTableCellRenderer(); cr.setHorizontalAlignment(SwingConstants.RIGHT);
    columnModel.getColumn(1).setCellRenderer(cr);
    columnModel.getColumn(2).setCellRenderer(cr);
  }

  private void createSignalChartPanel()
  {
  }

  private void createCommentsPanel()
  {
    commentsPanel.setLayout( new BorderLayout());
    commentsPanel.add( commentsLabel,      BorderLayout.NORTH  );
    commentsPanel.add( commentsScrollPane, BorderLayout.CENTER );
    createCommentsScrollPane();
  }

  private void createCommentsScrollPane()
  {
    commentsScrollPane.setViewportView( commentsTextArea );
    createCommentsTextArea();
  }

  /**
   * Every document change, including setText called from code, reaches changed(), so code that
   * loads text has to null onChange first, as setCurrentItem does.
   */
  private void createCommentsTextArea()
  {
    commentsTextArea.setLineWrap(false);
    commentsTextArea.getDocument().addDocumentListener
      (  new DocumentListener()
           { public void changedUpdate(DocumentEvent e)
               { commentsTextArea_changeUpdate(e); }
             public void removeUpdate(DocumentEvent e)
               { commentsTextArea_removeUpdate(e); }
             public void insertUpdate(DocumentEvent e)
               { commentsTextArea_insertUpdate(e); }
           }
      );
  }

  private void commentsTextArea_changeUpdate(DocumentEvent e)
  {
    changed();
  }

  private void commentsTextArea_removeUpdate(DocumentEvent e)
  {
    changed();
  }

  private void commentsTextArea_insertUpdate(DocumentEvent e)
  {
    changed();
  }

  /**
   * Removes from Global.data.list each item in the query list, matched by identity (==) rather
   * than equals, and then empties the query list. For example, query [A, B] and data [X, A, Y, B]
   * leave data as [X, Y]. If no query item is found in the data list, it returns before the query
   * list is cleared or the table refreshed. Clearing a non-empty text area has already gone
   * through the document listener.
   */
  public void delete()
  {
    commentsTextArea.setText("");
    boolean removed = false;

    for ( int i = Global.query.list.size()-1; i >= 0; --i )
    {
      Data.Item item = Global.query.list.get(i);
      for ( int j = Global.data.list.size()-1; j >= 0; --j )
      {
        if (Global.data.list.get(j) == item) { Global.data.list.remove(j--); removed = true; break; }
      }
    }
    if (!removed) return;
    Global.query.list.clear();
    xTable.tableChanged(new TableModelEvent(xTableModel));
    changed();
  }

  private void changed()
  {
    if (onChange != null) onChange.changed();
  }

  public void setOnChange(Changeable onChange)
  {
    this.onChange = onChange;
  }

  private void navigatorFirstButton_actionPerformed(ActionEvent e)
  {
    gotoFirstRecord();
  }

  /**
   * getMinSelectionIndex is -1 when nothing is selected; the post-decrement tests the old value,
   * so row 3 moves to row 2, and row 0 or no selection does nothing.
   */
  private void navigatorPriorButton_actionPerformed(ActionEvent e)
  {
    int n = xTable.getSelectionModel().getMinSelectionIndex();
    if (n-- > 0) xTable.getSelectionModel().setSelectionInterval(n,n);
  }

  /**
   * With no selection, n goes from -1 to 0, so the first row gets selected; at the last row
   * nothing happens.
   */
  private void navigatorNextButton_actionPerformed(ActionEvent e)
  {
    int n = xTable.getSelectionModel().getMinSelectionIndex();
    if (++n < Global.query.list.size()) xTable.getSelectionModel().setSelectionInterval(n,n);
  }

  private void navigatorLastButton_actionPerformed(ActionEvent e)
  {
    gotoLastRecord();
  }

  /**
   * Removes the selected record from both lists. The selection then stays on the same index, which
   * is now the next record, or steps back one if the last row was removed. For example, with five
   * rows and row 4 selected, the size drops to 4, so row 3 is selected; if the list becomes empty,
   * the current item is cleared instead. Any exception in these steps is swallowed.
   */
  private void navigatorDeleteButton_actionPerformed(ActionEvent e)
  {
    int n = xTable.getSelectionModel().getMinSelectionIndex();
    try
    {
      Data.Item item = Global.query.list.get(n);
      Global.query.list.remove( n );
      Global.data.list.remove( item );
      dataChanged();
      if (n == Global.query.list.size()) --n;
      if (n < 0) setCurrentItem(null); else
        xTable.getSelectionModel().setSelectionInterval(n,n);
      changed();
    }
    catch (Exception ex) {}
  }

  public void languageChanged()
  { //Замена текста элементов управления.

    commentsLabel.setText( " " + Global.getResText( 2700) );
    unitsLabel.setText( Global.getResText( 2701) );

    // Headers are looked up by each column's model index, so the right text still lands on columns
    // the user has reordered.
    int index;
    for ( int i = xTable.getColumnCount() - 1; i >= 0; --i )
    {
      index = xTable.getColumnModel().getColumn(i).getModelIndex();
      xTable.getColumnModel().getColumn(i).setHeaderValue( xTableModel.getColumnName( index ) );
    }

    for ( int i = xiTable.getColumnCount() - 1; i >= 0; --i )
    {
      index = xiTable.getColumnModel().getColumn(i).getModelIndex();
      xiTable.getColumnModel().getColumn(i).setHeaderValue ( xiTableModel.getColumnName(index) );
    }

    // The selected units index is saved before the items are replaced, since removeAllItems drops
    // the selection.
    index = unitsComboBox.getSelectedIndex();
    unitsComboBox.removeAllItems();
    unitsComboBox.addItem(Global.getResText(2706));
    unitsComboBox.addItem(Global.getResText(2707));
    unitsComboBox.setSelectedIndex( index);

    xTable.tableChanged( new TableModelEvent( xTableModel ) );
    xiTable.tableChanged( new TableModelEvent( xiTableModel ) );

    signalChartPanel.languageChanged();
  }

  public void clear()
  {
    commentsTextArea.setText("");
  }

  /**
   * When the table is empty, no selection event fires, so the current item is cleared directly.
   */
  public void gotoFirstRecord()
  {
    if (xTable.getRowCount() > 0) xTable.getSelectionModel().setSelectionInterval(0,0);
    else setCurrentItem( null);
  }

  /**
   * An empty query list gives n = -1, and nothing is selected.
   */
  public void gotoLastRecord()
  {
    int n = Global.query.list.size() - 1;
    if (n >= 0) xTable.getSelectionModel().setSelectionInterval(n,n);
  }

  public void dataChanged()
  {
    xTable.tableChanged(new TableModelEvent(xTableModel));
  }

  /**
   * Events marked as adjusting are skipped, so dragging the selection loads only the final row. An
   * index of -1, or one past the end of the list, gives a null item. The navigator is given the
   * raw index and the row count.
   */
  private void xTableSelectionModel_valueChanged(ListSelectionEvent e)
  {
    if (e.getValueIsAdjusting()) return;

    ListSelectionModel listSelectionModel = (ListSelectionModel)e.getSource();
    int index = listSelectionModel.getMinSelectionIndex();

    Data.Item item = null;
    if ((index >= 0) && (index < Global.query.list.size())) item = Global.query.list.get(index);
    setCurrentItem ( item );
    navigator.applyPosition  ( index, Global.query.list.size() );
  }

  /**
   * The order matters here. The old item's comments are saved before currItem is replaced.
   * onChange stays null while the new text is loaded, so the load does not count as an edit.
   * loadBin runs before getTi, getFi and getSi read the arrays. The navigator is reset only for a
   * null item, because for a real selection the selection handler sets its position.
   */
  public void setCurrentItem (Data.Item item)
  {
    Changeable savedOnChange = onChange;
    onChange = null;
    if (currItem != null)
    {
      currItem.comments = commentsTextArea.getText();
    }
    currItem = item;
    if (currItem == null) {
      currTi = null;
      currFi = null;
      currSi = null;
    } else {
      currItem.loadBin();
      currTi = currItem.getTi();
      currFi = currItem.getFi();
      currSi = currItem.getSi();
    }

    commentsTextArea.setText( ((currItem==null)) ? "" : currItem.comments );
    commentsTextArea.setCaretPosition(0);

    onChange = savedOnChange;
    xiTable.tableChanged( new TableModelEvent( xiTableModel));

    if (currItem == null) navigator.applyPosition( 0,0 );
    xiTable.getSelectionModel().setSelectionInterval(0,0);

    signalChartPanel.setItem(item);
    if (Global.signalFrame != null) Global.signalFrame.setItem(item);
  }

  /**
   * Copies any pending comment edits into the current item without changing the selection.
   */
  public void commitData()
  {
    if (currItem != null) currItem.comments = commentsTextArea.getText();
  }

  /**
   * On activation, the chart is refreshed only if a signal frame exists.
   */
  public void activated(boolean activated)
  {
    this.activated = activated;
    if (activated) if (Global.signalFrame != null) refreshSignalChart();
  }

  /**
   * The external signal frame is updated only while this panel is active, with setWhat(1) before
   * setItem; the embedded chart is always updated.
   */
  private void refreshSignalChart()
  {
    if (activated) if (Global.signalFrame != null) {
      Global.signalFrame.setWhat(1);
      Global.signalFrame.setItem(currItem);
    }

    signalChartPanel.setItem(currItem);
  }

  /**
   * Rows come straight from Global.query.list. The -1 ids at columns 4 and 6 are replaced by
   * unit-dependent names in getColumnName.
   */
  private class XTableModel extends AbstractTableModel
  {
    private final int   [] columnTextIds = { 2702, 2703, 2704, 2709,   -1, 2713,   -1, 2705, 2710, 2711 };

    public Object getValueAt(int row, int col)
    {
      if (Global.query == null) return "";
      Data.List list = Global.query.list;
      // Returns an empty cell for a row past the end of the list, which can happen when the list
      // shrinks before the table is refreshed.
      if (list.size() <= row) return "";
      Data.Item r = list.get(row);
      switch (col)
      {
        case 0: return Global.dateToStr(r);
        case 1: return Global.timeToStr(r);
        case 2: return Global.numberToStr(r);
        case 3: return Global.fastenerToStr(r);
        case 4: return Global.f0ToStr(r);
        case 5: return Global.s0ToStr(r);
        case 6: return Global.fLastToStr(r);
        case 7: return Global.sLastToStr(r);
        case 8: return Global.fastenerDiameterToStr(r);
        case 9: return Global.fastenerLengthToStr(r);
      }
      return "";
    }
    public int getColumnCount()
    {
      return columnTextIds.length;
    }
    public int getRowCount()
    {
      if (Global.query == null) return 0;
      return Global.query.list.size();
    }
    /**
     * Columns 4 and 6 take their header from Global.fUnits: index 0 picks the first id of the pair
     * and index 1 the second; all other columns use columnTextIds.
     */
    public String getColumnName(int col)
    {
      int index;
      switch (col)
      {
        case 4: {
          index = Global.fUnits;
          int []names = {2717, 2718};
          // An out-of-range units index falls through to columnTextIds, giving the text for
          // resource id -1.
          if ((index<0)||(index >= names.length)) break;
          return Global.getResText( names[index] );
        }
        case 6: {
          index = Global.fUnits;
          int []names = {2719, 2720};
          if ((index<0)||(index >= names.length)) break;
          return Global.getResText( names[index] );
        }
      }
      return Global.getResText( columnTextIds[col] );
    }
  }

  /**
   * Reads the arrays cached by setCurrentItem. The row count is the length of currFi, but columns
   * 0 and 1 are bounded by the length of currSi. For example, with 100 F values and 80 S values,
   * rows 80 to 99 show only column 2.
   */
  private class XiTableModel extends AbstractTableModel
  {
    private final int []    columnTextIds = { 2715, 2705, -1 };

    public Object getValueAt(int row, int col)
    {
      if ((currItem == null) || (currTi == null) || (currFi == null) || (currSi == null)) return "";

      switch (col)
      {
        case 0: if (row < currSi.length) return Global.tToStr(currTi[row]);
          break;
        case 1: if (row < currSi.length) return Global.sToStr(currSi[row]);
          break;
        case 2: if (row < currFi.length) return Global.fToStr(currFi[row]);
          break;
      }
      return "";
    }
    public int getColumnCount()
    {
      return columnTextIds.length;
    }
    public int getRowCount()
    {
      return (currItem != null && currFi != null && currSi != null) ? currFi.length : 0;
    }
    /**
     * Column 2 follows Global.fUnits like the F column of XTableModel, but an out-of-range index
     * gives an empty header here instead of falling through to columnTextIds.
     */
    public String getColumnName(int col)
    {
      int index;
      switch (col)
      {
        case 2: {
          index = Global.fUnits;
          int []names = {2719, 2720};
          if ((index<0)||(index >= names.length)) return "";
          return Global.getResText( names[index] );
        }
      }
      return Global.getResText( columnTextIds[col] );
    }
  }
}
