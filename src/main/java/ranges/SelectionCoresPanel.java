/*
 * Shows the cores of an input file as a one-row table and lets the user select them by column, not
 * by row. initialiseCores fills the table from the file's core string and selects every column.
 * updateWithPreviousSelections can then restore a stored choice, and storeSelections writes the
 * choice back to the file object. buildSelectionString and getDisplayString turn the selected
 * column values into a slash-separated parameter string and a readable summary.
 */
package ranges;

import java.awt.Dimension;
import java.awt.Window;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Select the edge contours to be used in the analysis.
 *
 */
public class SelectionCoresPanel extends JPanel {

  /**
   * Filled only by buildSelectionString, so it is null before that method is first called.
   */
  String	selectionString;

  public SelectionCoresPanel() {
    createControls();
  }

  private void createControls() {

    // label row for cores
    jLabelTotalCores.setVisible(true);
    jLabelTotalCores.setText("Total selected: 0");
    jLabelTotalCores.setHorizontalTextPosition(SwingConstants.CENTER);
    jLabelTotalCores.setHorizontalAlignment(SwingConstants.RIGHT);

    JPanel coreButtonPane = new JPanel();
    coreButtonPane.setLayout(new BoxLayout(coreButtonPane, BoxLayout.LINE_AXIS));
    coreButtonPane.add(Box.createHorizontalGlue());
    coreButtonPane.add(jLabelTotalCores);

    jLabelCores.setOpaque(false);
    jLabelCores.setVisible(true);
    jLabelCores.setText("core");

    // Column selection only, with rows turned off: each core is a column in a single row, so
    // selecting cores means selecting columns.
    jTableCores.setColumnSelectionAllowed(true);
    jTableCores.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    jTableCores.setCellSelectionEnabled(true);
    jTableCores.setVisible(true);
    jTableCores.setOpaque(false);
    jTableCores.setRowSelectionAllowed(false);
    jTableCores.setRowHeight(20);
    // Listens on the column model's selection, since column selections are recorded there, and
    // keeps the count label current.
    jTableCores.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        @Override
        public void valueChanged(ListSelectionEvent evt) {
          jLabelTotalCores.setText("Total selected: "+jTableCores.getSelectedColumns().length);
        }
    });

    jScrollPaneCores.setOpaque(false);
    jScrollPaneCores.setVisible(true);
    jScrollPaneCores.getViewport().add(jTableCores);
    jScrollPaneCores.setPreferredSize(new java.awt.Dimension(100, 20));
    jScrollPaneCores.setMaximumSize(new Dimension(1000, 20));
    jScrollPaneCores.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

    JPanel coresPanel = new JPanel();
    coresPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(5, 0, 5, 5), BorderFactory.createTitledBorder("<html><b>Cores</b></html>")), BorderFactory.createEmptyBorder(0, 5, 5, 5)));
    coresPanel.setLayout(new BoxLayout(coresPanel, BoxLayout.PAGE_AXIS));
    coresPanel.setPreferredSize(new java.awt.Dimension(400, 1000));
    coresPanel.setMaximumSize(new Dimension(400, 1000));

    coresPanel.add(coreButtonPane);
    coresPanel.add(jScrollPaneCores);

    // form frame
    setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
    add(coresPanel);
  }

  public void initialiseCores(InFile aInFileRange) {

    // get parent frame for boxUser
    Window parentWindow = SwingUtilities.getWindowAncestor(this);
    int fiNumCores = 0;

    //Create the cores
    String fsEdgeString = aInFileRange.csCoresInFile;
    // Splits on both slash and space, so "20/50/95/" yields three tokens; the trailing slash adds
    // no empty token.
    StringTokenizer st = new StringTokenizer(fsEdgeString, "/ ");
    String fsEdge;
    int fiEdge;
    AndyTableModel tableModelCores;

    // These two strings are a shorthand for cores 20 to 95 in steps of 5 (16 values) plus one
    // final core, which gives 17 columns.
    if (fsEdgeString.equals("20-100/") || fsEdgeString.equals("20-99/")) {
      fiNumCores = 17;
    } else {
      fiNumCores = st.countTokens();
    }
    tableModelCores = new AndyTableModel(1, fiNumCores, false);
    if (fsEdgeString.equals("20-100/") || fsEdgeString.equals("20-99/")) {
      for (int fiEdgeNum = 0; fiEdgeNum < fiNumCores - 1; fiEdgeNum++) {
        tableModelCores.setValueAt("" + (20 + fiEdgeNum * 5), 0, fiEdgeNum);
      }
      //last core is 99 or 100 depending on the file type
      if (aInFileRange.ciFileType == 16 || (aInFileRange.ciContourFitted == 1 && (aInFileRange.ciFileType == 18 || aInFileRange.ciFileType == 19))) {
        tableModelCores.setValueAt("99", 0, fiNumCores - 1);
      } else {
        tableModelCores.setValueAt("100", 0, fiNumCores - 1);
      }

    } else {
      int fiEdgeNum = 0;
      while (st.hasMoreTokens()) {
        fsEdge = st.nextToken();
        // The token is stored before it is checked, so on a bad value the method returns early
        // with the model filled only up to that column and never installed into the table.
        tableModelCores.setValueAt(fsEdge, 0, fiEdgeNum);

        //check integers between 1 and 100
        fiEdgeNum++;
        try {
          fiEdge = Integer.parseInt(fsEdge);
          // Accepts only 1 to 100, so a core of "0" or "101" stops initialisation with a message
          // to the user.
          if (fiEdge < 1 || fiEdge > 100) {
            Err.boxUser("One of the cores (" + fiEdge + ") from the edge file is not an integer between 1 & 100", parentWindow);
            return;
          }
        } catch (Exception e3) {
          Err.boxUser("One of the cores (" + fsEdge + ") from the edge file is not an integer ", parentWindow);
          return;
        }
      }
    }

    //now make all visible and set column preferences
    jTableCores.setModel(tableModelCores);
    jTableCores.setTableHeader(null);
    jTableCores.addNotify();

    //now set column properties
    if (fiNumCores < 15) {
      //small list, so can have whole width of scrollpane
      jScrollPaneCores.setPreferredSize(new java.awt.Dimension(320, 19));
      // With fewer than 15 cores the columns share the 320-pixel width, so no scrolling is needed.
      jTableCores.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
      jTableCores.setRowHeight(19);

    } else {
      //large list, so probably need horizontal scroll
      TableColumn myColumn;
      TableColumnModel colModelMonth = jTableCores.getColumnModel();
      jTableCores.setRowHeight(19);
      jScrollPaneCores.setMaximumSize(new Dimension(10000, 35));
      jScrollPaneCores.setPreferredSize(new java.awt.Dimension(320, 35));
      // From 15 cores upward each column asks for 25 pixels, so 17 columns need 425 pixels, wider
      // than the 320-pixel preferred pane.
      for (int i = 0; i < fiNumCores; i++) {
        myColumn = colModelMonth.getColumn(i);
        myColumn.setPreferredWidth(25);
      }
    }

    // Starts with every core selected, the same state used when no stored selection exists.
    jTableCores.selectAll();
  }


  public void updateWithPreviousSelections(InFile aInFile) {
    // select the cores which have previously been selected
    if (aInFile.cbCoreSelection ){
      // Clears first, so only the stored columns end up selected.
      jTableCores.clearSelection();
      for (int i = 0; i < aInFile.ciNumCoresInFile; i++) {
        if (aInFile.isCoreSelected(i)) jTableCores.addColumnSelectionInterval(i, i);
      }
    }
    else {
      jTableCores.selectAll();
    }
  }

  public void clearSelections() {
    // Clearing means going back to all cores selected, not to none.
    jTableCores.selectAll();
  }

  public void storeSelections(InFileWithCoords aInFile) {
    // Zero selected columns is stored as cbCoreSelection false, which updateWithPreviousSelections
    // turns back into all selected.
    if (jTableCores.getSelectedColumnCount() == 0) {
      aInFile.cbCoreSelection = false;
    }
    //more selected than cores in the file is treated the same as none
    else if (jTableCores.getSelectedColumnCount() <= aInFile.ciNumCoresInFile) {
      aInFile.cbCoreSelection = true;
      // Only the first ciNumCoresInFile columns are copied, each indexed by its column position.
      for (int i = 0; i < aInFile.ciNumCoresInFile; i++) {
        aInFile.setCoreSelections(jTableCores.isColumnSelected(i), i);
      }
    } else {
      aInFile.cbCoreSelection = false;
    }
  }

  public String getSelectionString() {
    return selectionString;
  }

  public boolean buildSelectionString() {
    //build parameter selection string for Job
    selectionString = "";
    // Selected column indices come back in ascending order, so selecting cores 20, 50 and 95 gives
    // "20/50/95/" with a trailing slash.
    int[] fi_SelectedCores = jTableCores.getSelectedColumns();
    for (int i=0; i < Array.getLength(fi_SelectedCores); i++){
      selectionString += jTableCores.getValueAt(0,fi_SelectedCores[i]).toString();
      selectionString += "/";}
    return true;
  }

  public String getDisplayString() {
    //add core info
    String displayString ="";
    // A full selection is summarised as all cores instead of being listed.
    if (jTableCores.getSelectedColumnCount() < jTableCores.getColumnCount()){
      int[] fi_SelectedCores = jTableCores.getSelectedColumns();
      String[] coreArray = new String[fi_SelectedCores.length];
      for (int i=0; i < Array.getLength(fi_SelectedCores); i++){
          coreArray[i] = jTableCores.getValueAt(0, fi_SelectedCores[i]).toString();
      }

      // Arrays.toString gives "[20, 50]"; dropping the first character and the closing bracket
      // leaves "20, 50".
      displayString += "core: "+ Arrays.toString(coreArray).substring(1).replaceAll("\\]$", "") + "\n";
    }
    else {displayString = "all cores selected";}
    // The total is added in both cases, for example "all cores selected\n\ntotal cores: 17\n".
    displayString += "\n\ntotal cores: " + jTableCores.getSelectedColumnCount() + "\n";
    return displayString;
  }

  JScrollPane jScrollPaneCores = new JScrollPane();
  JTable jTableCores = new JTable();
  JLabel jLabelCores = new JLabel();
  JLabel jLabelCoresInfo = new JLabel();
  // label to display how many cores are selected
  JLabel jLabelTotalCores = new JLabel();
}
