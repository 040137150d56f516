/*
 * Builds a Swing form for setting up a raster map: grid width and height, coordinate units per
 * cell, the west and south origin, a scale, and two linked tables. One table lists map values
 * (habitats) and the other lists groups with colours. setUpNewMapFileFrameRaster fills the fields
 * and tables from an InFileWithCoords. After that, key listeners keep the read-only E and N fields
 * equal to size times units per cell plus the origin. Edits to the habitat table relabel every
 * group from the habitats assigned to it, and row-level changes to the group table rebuild the
 * group choices offered in the habitat table.
 */
package ranges;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * Stacks its sections vertically; entered values live only in the public text fields and tables,
 * not in separate state.
 */
public class NewRasterFilePanel extends JPanel{

  public JTextField jTextFieldRasterWidth = new JTextField();
  public JTextField jTextFieldRasterHeight = new JTextField();
  private JLabel jLabelRasterWidth = new JLabel();
  private JLabel jLabelRasterHeight = new JLabel();
  /**
   * E and N are derived values: they are made non-editable and rewritten by updateRasterMaxE and
   * updateRasterMaxN.
   */
  public JTextField jTextFieldE = new JTextField();
  public JTextField jTextFieldN = new JTextField();
  public JTextField jTextFieldW = new JTextField();
  public JTextField jTextFieldS = new JTextField();
  private JLabel jLabelW = new JLabel();
  private JLabel jLabelS = new JLabel();
  private JLabel jLabelE = new JLabel();
  private JLabel jLabelN = new JLabel();
  private JLabel jLabelCoordUnitsPerCell = new JLabel();
  public JTextField jTextFieldCoordUnitsPerCell = new JTextField();
  private JLabel jLabelScale = new JLabel();
  public JTextField	jTextFieldScale = new JTextField();
  private JLabel jLabelCellValues = new JLabel();
  private JButton jButtonCellValues = new JButton();
  private JPanel jPanelCellValues = new JPanel();
  private JScrollPane jScrollPaneCellValues = new JScrollPane();
  public JTable jTableCellValues = new JTable();
  private JLabel jLabelCategories = new JLabel();
  private JButton jButtonAddCategories = new JButton();
  private JPanel jPanelCategories = new JPanel();
  private JScrollPane jScrollPaneCategories = new JScrollPane();
  public JTable jTableCategories = new JTable();
  private JButton   jButtonHelp     = new JButton();
  private JButton   jButtonCancel   = new JButton();
  public JButton   jButtonOK       = new JButton();
  private JPanel    jPanelButtons     = new JPanel();
  /**
   * Category rows hold number, label and colour; cell value rows hold map value, label and group
   * number.
   */
  private AndyTableModel defaultTableModelCategories = new AndyTableModel();
  private AndyTableModel defaultTableModelCellValues = new AndyTableModel();
  /**
   * Page reference passed to Err.openHelpPage when Help is pressed; it is read at press time, so a
   * value assigned before then is the one used.
   */
  public String helpFile = "Input_%26_Graphics#New";


  public NewRasterFilePanel() {
    // The layout must be set before createControlsEx adds children, since this BoxLayout is bound
    // to this panel.
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    this.setVisible(true);
    this.setToolTipText("");
    createControlsEx();
  }

  private void createControlsEx(){

    jLabelRasterWidth.setAlignmentX(0.0f);
    jLabelRasterWidth.setVisible(true);
    jLabelRasterWidth.setText("Width");

    jTextFieldRasterWidth.setAlignmentX(0.0f);
    jTextFieldRasterWidth.setVisible(true);
    jTextFieldRasterWidth.setText("0");
    // Each coordinate input gets a key-release listener so E or N follow every keystroke.
    jTextFieldRasterWidth.addKeyListener(new KeyAdapter(){
        public void keyReleased(KeyEvent e){
          jTextFieldRasterWidthKeyReleased(e);
        }
      });

    jLabelRasterHeight.setAlignmentX(0.0f);
    jLabelRasterHeight.setVisible(true);
    jLabelRasterHeight.setText("Height");
    // Height label and field are added here and again to sizePanel below; a Swing component has
    // only one parent, so they end up only in sizePanel.
    this.add(jLabelRasterHeight);

    jTextFieldRasterHeight.setAlignmentX(0.0f);
    jTextFieldRasterHeight.setVisible(true);
    jTextFieldRasterHeight.setText("0");
    jTextFieldRasterHeight.addKeyListener(new KeyAdapter(){
        public void keyReleased(KeyEvent e){
          jTextFieldRasterHeightKeyReleased(e);
        }
      });
    this.add(jTextFieldRasterHeight);

    jLabelCoordUnitsPerCell.setAlignmentX(0.0f);
    jLabelCoordUnitsPerCell.setVisible(true);
    jLabelCoordUnitsPerCell.setText("Units per cell");

    jTextFieldCoordUnitsPerCell.setAlignmentX(0.0f);
    jTextFieldCoordUnitsPerCell.setVisible(true);
    jTextFieldCoordUnitsPerCell.setText("1");
    jTextFieldCoordUnitsPerCell.addKeyListener(new KeyAdapter(){
        public void keyReleased(KeyEvent e){
          jTextFieldCoordUnitsPerCellKeyReleased(e);
        }
      });

    jLabelW.setAlignmentX(0.0f);
    jLabelW.setVisible(true);
    jLabelW.setText("W");

    jTextFieldW.setAlignmentX(0.0f);
    jTextFieldW.setVisible(true);
    jTextFieldW.setText("0");
    jTextFieldW.addKeyListener(new KeyAdapter(){
        public void keyReleased(KeyEvent e){
          jTextFieldWKeyReleased(e);
        }
      });

    jLabelS.setAlignmentX(0.0f);
    jLabelS.setVisible(true);
    jLabelS.setText("S");

    jTextFieldS.setAlignmentX(0.0f);
    jTextFieldS.setVisible(true);
    jTextFieldS.setText("0");
    jTextFieldS.addKeyListener(new KeyAdapter(){
        public void keyReleased(KeyEvent e){
          jTextFieldSKeyReleased(e);
        }
      });

    jLabelE.setAlignmentX(0.0f);
    jLabelE.setVisible(true);
    jLabelE.setText("E");

    jTextFieldE.setAlignmentX(0.0f);
    jTextFieldE.setVisible(true);
    jTextFieldE.setText("0");
    // E is shown grey and locked because it is computed as width times units per cell plus W.
    jTextFieldE.setBackground(Color.lightGray);
    jTextFieldE.setEditable(false);

    jLabelN.setAlignmentX(0.0f);
    jLabelN.setVisible(true);
    jLabelN.setText("N");

    jTextFieldN.setAlignmentX(0.0f);
    jTextFieldN.setVisible(true);
    jTextFieldN.setText("0");
    jTextFieldN.setBackground(Color.lightGray);
    jTextFieldN.setEditable(false);

    // Filled row by row: labels Width, Units per cell, W, E; then their fields; then Height, a
    // blank, S, N; then their fields. The blank JPanels keep S and N under W and E.
    GridLayout flatThinGrid = new GridLayout(4, 4);
    flatThinGrid.setHgap(10);
    flatThinGrid.setVgap(0);

    JPanel sizePanel = new JPanel();
    sizePanel.setLayout(flatThinGrid);
    sizePanel.setBorder(BorderFactory.createEmptyBorder(0,0,2,1));
    sizePanel.setAlignmentX(0.0f);
    sizePanel.add(jLabelRasterWidth);
    sizePanel.add(jLabelCoordUnitsPerCell);
    sizePanel.add(jLabelW);
    sizePanel.add(jLabelE);
    sizePanel.add(jTextFieldRasterWidth);
    sizePanel.add(jTextFieldCoordUnitsPerCell);
    sizePanel.add(jTextFieldW);
    sizePanel.add(jTextFieldE);
    sizePanel.add(jLabelRasterHeight);
    sizePanel.add(new JPanel());
    sizePanel.add(jLabelS);
    sizePanel.add(jLabelN);
    sizePanel.add(jTextFieldRasterHeight);
    sizePanel.add(new JPanel());
    sizePanel.add(jTextFieldS);
    sizePanel.add(jTextFieldN);
    this.add(sizePanel);

    jLabelScale.setSize(new Dimension(230, 20));
    jLabelScale.setBorder(BorderFactory.createEmptyBorder(10,0,2,0));
    jLabelScale.setAlignmentX(0.0f);
    jLabelScale.setVisible(true);
    jLabelScale.setText("Scale Of Coordinate Units");
    this.add(jLabelScale);

    // The 10000 width lets the box stretch across the panel while its height stays at 20.
    jTextFieldScale.setMaximumSize(new Dimension(10000,20));
    jTextFieldScale.setPreferredSize(new Dimension(10000,20));
    jTextFieldScale.setAlignmentX(0.0f);
    jTextFieldScale.setVisible(true);
    jTextFieldScale.setText("1");
    jTextFieldScale.setToolTipText("Enter the number of metres each coordinate unit represents");
    this.add(jTextFieldScale);

    jLabelCellValues.setSize(new Dimension(140, 20));
    jLabelCellValues.setVisible(true);
    jLabelCellValues.setText("Habitats");

    jButtonCellValues.setMaximumSize(new Dimension(90,20));
    jButtonCellValues.setVisible(true);
    jButtonCellValues.setText("add habitat");
    jButtonCellValues.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jButtonCellValsActionPerformed(e);
        }
      });

    jPanelCellValues.setLayout(new BoxLayout(jPanelCellValues, BoxLayout.X_AXIS));
    jPanelCellValues.setBorder(BorderFactory.createEmptyBorder(0,0,2,1));
    jPanelCellValues.setAlignmentX(0.0f);
    jPanelCellValues.add(jLabelCellValues);
    jPanelCellValues.add(Box.createHorizontalGlue());
    jPanelCellValues.add(jButtonCellValues);

    Vector fvCellValueColumnLabels = new Vector();
    fvCellValueColumnLabels.addElement("Map Value");
    fvCellValueColumnLabels.addElement("Label");
    fvCellValueColumnLabels.addElement("Group");
    // Column 0 (map value) is marked non-editable; column 2 holds the 1-based group number that
    // updateCategoryLabels matches against group rows.
    defaultTableModelCellValues.setColumnIdentifiers(fvCellValueColumnLabels);
    defaultTableModelCellValues.setColumnEditability(0, false);
    // Every change to this model, whatever rows or columns it covers, relabels the groups.
    defaultTableModelCellValues.addTableModelListener(new TableModelListener(){
        public void tableChanged(TableModelEvent e) {
          jTableCellValsChanged(e);
        }
      });

    // Reordering is disabled because getValueAt and setValueAt on the JTable use view column
    // indices, and the code here reads columns 0, 1 and 2 as fixed meanings.
    jTableCellValues.getTableHeader().setReorderingAllowed(false);
    jTableCellValues.setModel(defaultTableModelCellValues);
    jTableCellValues.setVisible(true);

    jScrollPaneCellValues.getViewport().add(jTableCellValues);
    jScrollPaneCellValues.setVisible(true);
    jScrollPaneCellValues.setAlignmentX(0.0f);

    JPanel cellValuesPanel = new JPanel();
    cellValuesPanel.setLayout(new BoxLayout(cellValuesPanel, BoxLayout.Y_AXIS));
    cellValuesPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    cellValuesPanel.setAlignmentX(0.0f);
    cellValuesPanel.add(jPanelCellValues);
    cellValuesPanel.add(jScrollPaneCellValues);

    jLabelCategories.setSize(new Dimension(140, 20));
    jLabelCategories.setVisible(true);
    jLabelCategories.setText("Habitat Groups");

    jButtonAddCategories.setMaximumSize(new Dimension(90,20));
    jButtonAddCategories.setVisible(true);
    jButtonAddCategories.setText("add group");
    jButtonAddCategories.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jButtonAddCatActionPerformed(e);
        }
      });

    jPanelCategories.setLayout(new BoxLayout(jPanelCategories, BoxLayout.X_AXIS));
    jPanelCategories.setBorder(BorderFactory.createEmptyBorder(0,0,2,1));
    jPanelCategories.setAlignmentX(0.0f);
    jPanelCategories.add(jLabelCategories);
    jPanelCategories.add(Box.createHorizontalGlue());
    jPanelCategories.add(jButtonAddCategories);

    Vector fvColumnLabels = new Vector();
    fvColumnLabels.addElement("Number");
    fvColumnLabels.addElement("Label");
    fvColumnLabels.addElement("Colour");
    defaultTableModelCategories.setColumnIdentifiers(fvColumnLabels);
    defaultTableModelCategories.setColumnEditability(0, false);
    // Only row-level events rebuild the group combo in the habitat table; see jTableCatsChanged.
    defaultTableModelCategories.addTableModelListener(new TableModelListener(){
        public void tableChanged(TableModelEvent e) {
          jTableCatsChanged(e);
        }
      });

    jTableCategories.getTableHeader().setReorderingAllowed(false);
    jTableCategories.setModel(defaultTableModelCategories);
    jTableCategories.setVisible(true);
    // Column 2 holds Color objects, so it gets a colour renderer and the selector-based editor
    // instead of text; column 0 is tinted grey to match its non-editable setting.
    TableColumn tableColumnColor = jTableCategories.getColumnModel().getColumn(2);
    ColorRenderer colorRenderer = new ColorRenderer(true);
    tableColumnColor.setCellRenderer(colorRenderer);
    setUpColorEditor(tableColumnColor);
    AndyTableModel.setTableColumnColour(jTableCategories, 0, Color.lightGray);
    jScrollPaneCategories.getViewport().add(jTableCategories);
    jScrollPaneCategories.setVisible(true);
    jScrollPaneCategories.setAlignmentX(0.0f);

    JPanel categoriesPanel = new JPanel();
    categoriesPanel.setLayout(new BoxLayout(categoriesPanel, BoxLayout.Y_AXIS));
    categoriesPanel.setBorder(BorderFactory.createEmptyBorder(0,10,0,0));
    categoriesPanel.setAlignmentX(0.0f);
    categoriesPanel.add(jPanelCategories);
    categoriesPanel.add(jScrollPaneCategories);

    JPanel tablesPanel = new JPanel();
    tablesPanel.setLayout(new BoxLayout(tablesPanel, BoxLayout.X_AXIS));
    tablesPanel.setBorder(BorderFactory.createEmptyBorder(10,0,2,1));
    tablesPanel.setAlignmentX(0.0f);
    tablesPanel.add(cellValuesPanel);
    tablesPanel.add(categoriesPanel);
    this.add(tablesPanel);

    jButtonHelp.setVisible(true);
    jButtonHelp.setText("Help");
    jButtonHelp.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Err.openHelpPage(helpFile);
        }
      });

    jButtonCancel.setVisible(true);
    jButtonCancel.setText("Cancel");
    jButtonCancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          closeFrame();
        }
      });

    jButtonOK.setVisible(true);
    jButtonOK.setText("OK");

    jPanelButtons.setLayout(new BoxLayout(jPanelButtons, BoxLayout.X_AXIS));
    jPanelButtons.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
    jPanelButtons.setAlignmentX(0.0f);
    jPanelButtons.add( Box.createHorizontalGlue() );
    jPanelButtons.add(jButtonHelp);
    jPanelButtons.add(Box.createRigidArea(new Dimension(10, 0)));
    jPanelButtons.add(jButtonOK);
    jPanelButtons.add(Box.createRigidArea(new Dimension(10, 0)));
    jPanelButtons.add(jButtonCancel);
    this.add(jPanelButtons);
  }

  private void closeFrame(){ // hides the enclosing dialog
    // Assumes the panel sits inside a JDialog: any other window makes the cast throw
    // ClassCastException, and no window gives a NullPointerException. The dialog is only hidden,
    // not disposed.
    JDialog topFrame = (JDialog) SwingUtilities.getWindowAncestor(this);
    topFrame.setVisible(false);
  }

  /**
   * Per-cell arrays and vectors in aIFWC are read from index 1 to ciNumCategories, with slot 0
   * kept apart; defaults chosen here are also written back into aIFWC.
   */
  public void setUpNewMapFileFrameRaster(InFileWithCoords aIFWC){
  	// Slot 0 of both label arrays is given the unknown entries; the loops below only read slots 1
  	// and up.
  	aIFWC.cs_AgeLabels[0]=InFileWithCoords.csUnknownMapLabel;
    aIFWC.cs_SexLabels[0]=InFileWithCoords.csUnknownColour;
    if (Err.DEBUG) System.out.println("Num cats = "+aIFWC.ciNumCategories);
    String fsFileType="raster";
    // Zero is raised to one, so at least one habitat row and one group row are built.
    if (aIFWC.ciNumCategories==0) aIFWC.ciNumCategories=1;
    Vector fvRowsCellVals=new Vector();
    Vector fvRowContentsCellVals=new Vector();
    Vector fvRowsCats=new Vector();
    Vector fvRowContentsCats=new Vector();
    // With no saved groups, habitat i goes to its own group i. Its map value is cvRasterCellVals
    // element i when that slot exists, else i. For example, with a vector of size 2 and two
    // habitats, habitat 1 takes element 1 and habitat 2 falls back to 2.
    if (aIFWC.cvRasterCellValCats.size()==0) { //create defaults
      for (int fiCellValNum=1; fiCellValNum<=aIFWC.ciNumCategories; fiCellValNum++) {
        fvRowContentsCellVals = new Vector();
        fvRowContentsCats=new Vector();
        Integer fICellVal=new Integer(fiCellValNum);
        if (aIFWC.cvRasterCellVals.size()>fiCellValNum) {
          fICellVal=(Integer)(aIFWC.cvRasterCellVals.elementAt(fiCellValNum));
        }
        fvRowContentsCats.addElement(fiCellValNum);
        fvRowContentsCats.addElement("habi"+fICellVal);
        // Group colour comes from the default palette by row number, the same numbering
        // getFreshColour scans from.
        Color fColor=Colour.getDefaultColour0to49(fiCellValNum);
        fvRowContentsCats.addElement(fColor);
        fvRowsCats.addElement(fvRowContentsCats);

        fvRowContentsCellVals.addElement(fICellVal);
        fvRowContentsCellVals.addElement("cellVal"+fICellVal);
        fvRowContentsCellVals.addElement(new Integer(fiCellValNum));
        fvRowsCellVals.addElement(fvRowContentsCellVals);
      }
    }
    else {
      // Saved groups must have one entry per habitat plus slot 0; a mismatch is reported but
      // loading continues.
      if (aIFWC.cvRasterCellValCats.size()!=(aIFWC.ciNumCategories+1)) {
        Err.boxBug("vector size="+aIFWC.cvRasterCellValCats.size()+" num cell vals="+aIFWC.ciNumCategories);
      }
      int fiHighestCat=0;
      // A group row is added only when a habitat's group exceeds the count of groups added so far.
      // For example, groups 1,1,2,3 for habitats 1 to 4 add rows at habitats 1, 3 and 4, each
      // coloured from that habitat's cs_SexLabels entry.
      for (int fiCellValNum=1; fiCellValNum<=aIFWC.ciNumCategories; fiCellValNum++) {
        int fiCat=Integer.parseInt(aIFWC.cvRasterCellValCats.elementAt(fiCellValNum).toString());
        if (fiCat>fiHighestCat) {
          fiHighestCat++;
          fvRowContentsCats = new Vector();
          fvRowContentsCats.addElement(new Integer(fiCat));
          // Group labels start as a placeholder; updateCategoryLabels rebuilds them from the
          // habitats.
          fvRowContentsCats.addElement("?");
          fvRowContentsCats.addElement(Colour.javaColorFromString(aIFWC.cs_SexLabels[fiCellValNum]));
          fvRowsCats.addElement(fvRowContentsCats);
        }
        fvRowContentsCellVals=new Vector();
        fvRowContentsCellVals.addElement((Integer)(aIFWC.cvRasterCellVals.elementAt(fiCellValNum)));
        fvRowContentsCellVals.addElement(aIFWC.cs_AgeLabels[fiCellValNum]);
        fvRowContentsCellVals.addElement(new Integer(fiCat));
        fvRowsCellVals.addElement(fvRowContentsCellVals);
      }
    }

    // Groups are loaded before habitats so that, if loading the habitat model fires its listener,
    // updateCategoryLabels already finds every group row to relabel.
    defaultTableModelCategories.setDataVectorWithoutHeaders(fvRowsCats);
    defaultTableModelCellValues.setDataVectorWithoutHeaders(fvRowsCellVals);
    // Size stays locked only for a file that is not "new" and already has nonzero columns and
    // rows. Otherwise a 30 by 30 grid at one unit per cell is written back into aIFWC.
    if (!aIFWC.csNewOrImportOrModify.equals("new") && aIFWC.ciRasterCols!=0 && aIFWC.ciRasterRows != 0) {
      jTextFieldRasterWidth.setEditable(false);
      jTextFieldRasterHeight.setEditable(false);
      jTextFieldRasterWidth.setBackground(Color.lightGray);
      jTextFieldRasterHeight.setBackground(Color.lightGray);
    }
    else { // set defaults
     aIFWC.ciRasterCols= 30;
     aIFWC.ciRasterRows = 30;
     aIFWC.cfCoordUnitsPerRasterCell = 1.0;
     // Max E and N take the grid size directly: 30 columns at 1 unit per cell give E = 30.
     aIFWC.cdMaxE=aIFWC.ciRasterCols;
     aIFWC.cdMaxN=aIFWC.ciRasterRows;
     jTextFieldRasterWidth.setEditable(true);
     jTextFieldRasterHeight.setEditable(true);
     jTextFieldRasterWidth.setBackground(Color.white);
     jTextFieldRasterHeight.setBackground(Color.white);
    }
    jTextFieldRasterWidth.setText(""+(aIFWC.ciRasterCols));
    jTextFieldRasterHeight.setText(""+(aIFWC.ciRasterRows));
    jTextFieldW.setText(""+aIFWC.cdMinE);
    jTextFieldS.setText(""+aIFWC.cdMinN);
    jTextFieldCoordUnitsPerCell.setText(""+aIFWC.cfCoordUnitsPerRasterCell);
    jTextFieldE.setText(""+aIFWC.cdMaxE);
    jTextFieldN.setText(""+aIFWC.cdMaxN);
    // A zero scale leaves the field at its initial 1.
    if (aIFWC.ciScale!=0) jTextFieldScale.setText(""+aIFWC.ciScale);
  }


  public Color getFreshColour() {
       // Returns the first default colour not already used by a category
       int colourNum=1;
       boolean colourFree=false;
       Color newColour=Color.red;
       Color currentColour;
       // Tries palette indices 1, 2, 3 and so on, stopping at the first colour that no row in
       // column 2 equals. For example, with groups coloured by indices 1 and 2, index 3 is
       // returned. colourNum is bumped after the check, so the colour returned is the one last
       // tested.
       while (colourFree==false) {
           colourFree=true;
           newColour=Colour.getDefaultColour0to49(colourNum);
           for (int fiCat=0;fiCat<jTableCategories.getRowCount();fiCat++) {
               currentColour=(Color)(jTableCategories.getValueAt(fiCat,2));
               if (newColour.equals(currentColour)) {
                   colourFree=false;
                   break;
               }
           }
           colourNum++;
       }
       return newColour;
  }


  public void jButtonAddCatActionPerformed(ActionEvent e) {
	// The new group's label is its future row number as text: with 3 rows it is "4", matching the
	// Number column addCatToTable writes.
	addCatToTable(""+(jTableCategories.getRowCount()+1),getFreshColour());
  }
  public void jButtonCellValsActionPerformed(ActionEvent e) {
    // While habitats are fewer than groups, the new habitat takes the group matching its own
    // number; otherwise it joins the last group. For example, 2 habitats and 3 groups give group
    // 3, and 4 habitats with 3 groups also give group 3.
    if (jTableCellValues.getRowCount()<jTableCategories.getRowCount()){
      addCellValToTable("cellVal"+(jTableCellValues.getRowCount()+1),jTableCellValues.getRowCount()+1);
    }
    else addCellValToTable("cellVal"+(jTableCellValues.getRowCount()+1),jTableCategories.getRowCount());
  }

  // Add a cell value, using given label and corresponding analysis category
  public void addCellValToTable(String asLabel,int aiAnCat) {
    Window parentWindow=SwingUtilities.getWindowAncestor(this);
    // At 49 rows the user is told and nothing is added.
    if(jTableCellValues.getRowCount()==49){
      Err.boxUser("a maximum of 49 map values are permitted\nif this is limiting for you, please let us know",parentWindow);
      return;
    }
    Vector fvRowContents = new Vector();
    // Map values are numbered by row position, so the new one is the row count plus one.
    fvRowContents.addElement(new Integer(jTableCellValues.getRowCount()+1));
    fvRowContents.addElement(asLabel);
    // A group beyond the current count is reported and replaced by the last group number.
    if (aiAnCat<=jTableCategories.getRowCount()) fvRowContents.addElement(new Integer(aiAnCat));
    else {
      Err.boxBug("in addCellValToTable() aiAnCat >= Cats");
      fvRowContents.addElement(new Integer(jTableCategories.getRowCount()));
    }
    defaultTableModelCellValues.addRow(fvRowContents);
    if (Err.DEBUG) System.out.println("in addCellValToTable added row : "+fvRowContents);
  }

  // Add an analysis category, with given label and colour
  public void addCatToTable(String asCat,Color acColor){
  Window parentWindow=SwingUtilities.getWindowAncestor(this);
    // Same 49-row cap as habitats; at the cap the user is told and no row is added.
    if(jTableCategories.getRowCount()==49){
      Err.boxUser("A maximum of 49 analysis categories are permitted.\nIf this is limiting for you, please let us know",parentWindow);
      return;
    }
    Vector fvRowContents = new Vector();
    // The Number column is the row count plus one, so group numbers stay 1..n in row order, which
    // updateCategoryLabels relies on.
    fvRowContents.addElement(new Integer(jTableCategories.getRowCount()+1));
    fvRowContents.addElement(asCat);
    fvRowContents.addElement(acColor);
    defaultTableModelCategories.addRow(fvRowContents);
    if (Err.DEBUG) System.out.println("in addCatToTable() added row : "+fvRowContents);
  }

  /**
   * Reset the labels of the Cats.
   */
  public void updateCategoryLabels() {
    String fsCatLabel;
    int fiCellVal,fiCat,fiCellValNum,fiNumCellValsPerCat;
    // Group number fiCat is taken to sit at row fiCat-1. Within each group, the first habitat in
    // table order gives the label and each later one appends + and its map value. For example,
    // habitats (3,wood,2), (5,scrub,2) and (6,fen,2) label group 2 as wood+5+6.
    for (fiCat=1;fiCat<=jTableCategories.getRowCount();fiCat++) {
      fsCatLabel="";
      fiNumCellValsPerCat=0;
      for (fiCellValNum=1;fiCellValNum<=jTableCellValues.getRowCount();fiCellValNum++) {
        // Map value and group are parsed from their text, so a non-numeric entry throws
        // NumberFormatException out of this listener.
        fiCellVal=Integer.parseInt(jTableCellValues.getValueAt(fiCellValNum-1,0).toString());
        if (fiCat==Integer.parseInt(jTableCellValues.getValueAt(fiCellValNum-1,2).toString())) {
          fiNumCellValsPerCat++;
          if (fiNumCellValsPerCat==1)
            fsCatLabel = jTableCellValues.getValueAt(fiCellValNum-1,1).toString();
          else if (fiNumCellValsPerCat==2) fsCatLabel=fsCatLabel+"+"+fiCellVal;
          else if (fiNumCellValsPerCat>2) fsCatLabel=fsCatLabel+"+"+fiCellVal;
        }
      }
      // A group with no habitats gets a fixed marker label instead of an empty string.
      if (fsCatLabel.equals("")) fsCatLabel="no_cell_values";
      jTableCategories.setValueAt(fsCatLabel,fiCat-1,1);
    }
  }


  /**
   * Rebuild the combo box editor of the group column from the current categories.
   */
  public void updateCategoryOptions() {
     JComboBox comboBox = new JComboBox();
     // Choices run from 0 to the group count inclusive, so 3 groups offer 0, 1, 2 and 3; each call
     // installs a new combo editor in place of the previous one.
     for (int fiCat=0;fiCat<=jTableCategories.getRowCount();fiCat++) {
       comboBox.addItem(new Integer(fiCat));
     }
     /**Set up the editor for the group cells.*/
     TableColumn tableColumn = jTableCellValues.getColumnModel().getColumn(2);
     tableColumn.setCellEditor(new DefaultCellEditor(comboBox));
  }


  public void jTableCellValsChanged(TableModelEvent e) {

    if (Err.DEBUG) System.out.println("IN jTableCellValsChanged");
    if (Err.DEBUG) System.out.println("column="+e.getColumn()+" 1st row="+e.getFirstRow()+" last row="+e.getLastRow()+" type="+e.getType());

    // Relabelling runs for every event, whatever rows or columns it reports.
    updateCategoryLabels();
    System.out.println("tablecellvalschanged");
  }

  /**
   * When whole rows change (column -1), the group options for the cell values are rebuilt.
   */
  public void jTableCatsChanged(TableModelEvent e) {
    if (Err.DEBUG) System.out.println("IN jTableCatsChanged");
    if (Err.DEBUG) System.out.println("column="+e.getColumn()+" 1st row="+e.getFirstRow()+" last row="+e.getLastRow()+" type="+e.getType());

    // Column -1 is TableModelEvent.ALL_COLUMNS, reported when whole rows change; an event naming
    // one column skips the rebuild.
    if (e.getColumn() ==-1) {
	    updateCategoryOptions();
	}


    System.out.println("tablecatschanged");
  }

  public void jTextFieldRasterWidthKeyReleased(KeyEvent e){
    // Empty text is skipped, so clearing the field leaves E as it was; other unparseable text is
    // ignored inside updateRasterMaxE.
    if(jTextFieldRasterWidth.getText().length()!=0) updateRasterMaxE();
  }
  public void jTextFieldRasterHeightKeyReleased(KeyEvent e){
    if(jTextFieldRasterHeight.getText().length()!=0) updateRasterMaxN();
  }
  public void jTextFieldCoordUnitsPerCellKeyReleased(KeyEvent e){
    // Units per cell feeds both extents, so both are recomputed.
    if(jTextFieldCoordUnitsPerCell.getText().length()!=0){
      updateRasterMaxE();
      updateRasterMaxN();
    }
  }
  public void jTextFieldWKeyReleased(KeyEvent e){
    if(jTextFieldW.getText().length()!=0) updateRasterMaxE();
  }
  public void jTextFieldSKeyReleased(KeyEvent e){
    if(jTextFieldS.getText().length()!=0) updateRasterMaxN();
  }

  public void updateRasterMaxE(){
    float fiNewVal;
    try {
      // E = width in cells × units per cell + W; for example, 30 × 2.5 + 100 gives 175.0. Width
      // must be a whole number: text such as 30.5 fails parseInt, and E keeps its old value.
      fiNewVal=Integer.parseInt(jTextFieldRasterWidth.getText())*Float.parseFloat(jTextFieldCoordUnitsPerCell.getText())+Float.parseFloat(jTextFieldW.getText());
    } catch (NumberFormatException ex) {
      return;
    }
    jTextFieldE.setText(""+fiNewVal);
  }

  public void updateRasterMaxN(){
    float fiNewVal;
    try {
      // N follows the same rule with height and S: 20 × 1.0 + 0 gives 20.0; any unparseable field
      // leaves N unchanged.
      fiNewVal=Integer.parseInt(jTextFieldRasterHeight.getText())*Float.parseFloat(jTextFieldCoordUnitsPerCell.getText())+Float.parseFloat(jTextFieldS.getText());
    } catch (NumberFormatException ex) {
      return;
    }
    jTextFieldN.setText(""+fiNewVal);
  }

  public void setUpColorEditor(TableColumn tableColumn) {
    //First, set up the button that brings up the dialog.
    JButton button = new JButton("") {
      public void setText(String s) {
              //noop, to make it not show the b-g colour
      }
    };
    button.setBackground(Color.white);
    button.setBorderPainted(false);
    button.setMargin(new Insets(0,0,0,0));

    //Second, create a new ColorEditor.
    final ColorEditor colorEditor=new ColorEditor(button);
    // Edits in the colour column go through this editor; pressing its button runs the listener
    // below, which reads and writes colorEditor.currentColor.
    tableColumn.setCellEditor(colorEditor);
    final JPanel panel=this;
    //Third, set up the editor's button behavior.
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // need to make sure choose colour starts with existing colours
        button.setBackground(colorEditor.currentColor);
        Window parentWindow=SwingUtilities.getWindowAncestor(panel);
        final Color previousColour=colorEditor.currentColor;
          // want to constrain colours to definite set
          ColourSelector colourSelector = new ColourSelector(colorEditor.currentColor);
          colourSelector.setVisible(true);

          // A null choice or the same colour as before leaves currentColor unchanged.
          if ((colourSelector.getNewColour()!=null)&&(!colourSelector.getNewColour().equals(previousColour))) {
            Color newColour=colourSelector.getNewColour();
            Color currentColour;
            // If any group already uses the chosen colour, a warning is shown and the first unused
            // palette colour is taken instead.
            for (int fiCat=0;fiCat<jTableCategories.getRowCount();fiCat++) {
              currentColour=(Color)(jTableCategories.getValueAt(fiCat,2));
              if (newColour.equals(currentColour)) {
                Err.boxWarningNoChoice("The selected colour is already in use. Please select a different colour.",parentWindow);
                newColour = getFreshColour();
                break;
              }
            }
            colorEditor.currentColor = newColour;
          }
          // The selector is disposed after each use; a new one is built on the next press.
          colourSelector.dispose();
      }
    });

  }


}
