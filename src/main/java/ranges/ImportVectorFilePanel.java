/*
 * Builds a dialog form that previews a whitespace-delimited text file and lets the user map its
 * columns to vector attributes. The constructor lays out every control once;
 * setUpImportVectorFileFrame then reads the file, fills the preview table and calls
 * updatePositionComboBoxes to rebuild the four column boxes with guessed defaults. The header
 * check box moves the first line between the table headings and the data, and
 * cbUsingFirstRowAsHeader records which side it is on. The vector type and conversion lists react
 * to selection changes, and importInFileVector reads the public controls after OK.
 */
package ranges;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A form for mapping the columns of a whitespace-delimited vector file to E, N, shape ID and
 * category, with the vector type, scale and coordinate conversion options. It is the vector twin
 * of ImportLocationFilePanel: no listener is attached to jButtonOK in this class, and
 * InFileWithCoords.importInFileVector reads the public fields.
 */
public class ImportVectorFilePanel extends JPanel {

    /**
     * The panel stacks two children top to bottom: the form panel, then the button row. Field
     * initializers have already run here, so createControlsEx can configure every control.
     */
    public ImportVectorFilePanel() {
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        setVisible(true);
        createControlsEx();
    }

    /**
     * Runs once, from the constructor; a second call would add every control and listener again.
     */
    private void createControlsEx() {
        jLabelInputDataSummary.setText("Input Data Summary");
        jCheckBoxHeaderRow.setBorder(null);
        jCheckBoxHeaderRow.setText("Header Row");
        jCheckBoxHeaderRow.addActionListener(
                new ActionListener() {
                    public void actionPerformed( ActionEvent e)
                    {
                        jCheckBoxHeaderRowActionPerformed(e);
                    }
                });

        // Column reordering is turned off so the preview's column order stays the same as the item
        // order of the column boxes, whose item index is the file column.
        jTableFilePreview.getTableHeader().setReorderingAllowed( false);
        jScrollPanePreview.setMinimumSize(new Dimension(100,100));
        jScrollPanePreview.getViewport().add(jTableFilePreview);

        jLabelAttributeMapAttribute.setText("<html><b>Attribute</b></html>");
        jLabelAttributeMapColumn.setText("<html><b>Column</b></html>");
        jLabelE.setText("E");
        jLabelN.setText("N");
        jLabelShapeID.setText("Shape ID");
        jLabelCategory.setText("Category");

        GridBagLayout gblColumns = new GridBagLayout();
        GridBagConstraints cColumns = new GridBagConstraints();
        jPanelColumns.setLayout( gblColumns);
        jPanelColumns.setBorder(jTextFieldScale.getBorder());
        cColumns.fill = GridBagConstraints.HORIZONTAL;
        cColumns.anchor = GridBagConstraints.NORTHWEST;
        // Parallel arrays with one grid row per entry: row 0 holds the two bold headings, so its
        // box slot is null and is never used.
        JLabel [] f_Labels = { jLabelAttributeMapAttribute, jLabelE, jLabelN, jLabelShapeID, jLabelCategory};
        JComboBox [] f_Boxes = { null, jComboBoxE, jComboBoxN, jComboBoxShapeID, jComboBoxCategory};
        for ( int i=0; i < f_Labels.length; i++) {
            cColumns.gridx = 0;
            cColumns.gridy = i;
            cColumns.weightx = 0.3;
            cColumns.insets = new Insets(3,3,0,0);
            jPanelColumns.add( f_Labels[i], cColumns);
            cColumns.gridx = 1;
            cColumns.weightx = 0.7;
            cColumns.insets = new Insets(2,0,0,3);  //top,left,bottom,right
            // Only row 0 puts the "Column" heading in the second grid column; rows 1 to 4 put
            // their combo box there.
            if ( i == 0) {
                jPanelColumns.add( jLabelAttributeMapColumn, cColumns);
            } else {
                f_Boxes[i].setMaximumSize(new Dimension(500,20));
                f_Boxes[i].setMinimumSize(new Dimension(50,20));
                jPanelColumns.add( f_Boxes[i], cColumns);
            }
        }

        jLabelVectorType.setText("Vector Type");
        // The list order gives the index used by importInFileVector: 0 points, 1 lines, 2 shapes,
        // as in NewVectorFilePanel.jListFileType.
        String [] fs_VectorTypes = { "points", "lines", "shapes"};
        // The "points" default is selected here, so the list never starts empty.
        jListVectorType.setListData(fs_VectorTypes);
        jListVectorType.setSelectedIndex(0);
        jListVectorType.setBorder(jTextFieldScale.getBorder());
        jListVectorType.setSelectionMode( javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jListVectorType.addListSelectionListener(
                new javax.swing.event.ListSelectionListener() {
                    public void valueChanged( ListSelectionEvent e)
                    { jListVectorTypeValueChanged( e); }
                });

        jLabelCoordinateSystemConversion.setText("Coordinate System Conversion");
        jLabelCoordinateSystemDatum.setVisible(false);
        jLabelCoordinateSystemDatum.setText("Reference Ellipsoid");
        // Index 1 is the one updatePositionComboBoxes selects for longitude columns, and the one
        // jListCoordinateSystemConversionValueChanged tests to show the ellipsoid.
        String [] fs_CoordinateSystemConversion = { "none", "latitude-longitude to utm"};
        jListCoordinateSystemConversion.setListData(fs_CoordinateSystemConversion);
        jListCoordinateSystemConversion.setSelectedIndex(0);
        jListCoordinateSystemConversion.setBorder(jTextFieldScale.getBorder());
        jListCoordinateSystemConversion.setSelectionMode( javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jListCoordinateSystemConversion.addListSelectionListener(
                new javax.swing.event.ListSelectionListener() {
                    public void valueChanged( ListSelectionEvent e)
                    { jListCoordinateSystemConversionValueChanged( e); }
                });
        // The field's initial empty box is replaced here, before it is added to jPanelForm, so the
        // box shown and the public field are the same object.
        jComboBoxEllipsoid = new JComboBox( Err.fs_Ellipsoid);
        // index 21 is WGS 84, as in ImportLocationFilePanel
        jComboBoxEllipsoid.setSelectedIndex(21);
        // Hidden until the conversion list selects index 1, together with the datum label.
        jComboBoxEllipsoid.setVisible(false);
        jComboBoxEllipsoid.setBackground( Color.white);
        jComboBoxEllipsoid.setPreferredSize( new Dimension(60,20));
        jComboBoxEllipsoid.setMaximumSize( new Dimension(60,20));
        jComboBoxEllipsoid.setMinimumSize( new Dimension(60,20));

        jLabelScale.setText("Scale Of Coordinate Units ( 1 unit = x metres )");
        jTextFieldScale.setPreferredSize( new Dimension(60,20));
        jTextFieldScale.setMaximumSize( new Dimension(60,20));
        jTextFieldScale.setMinimumSize( new Dimension(60,20));
        // The default of 1 means one coordinate unit is one metre; importInFileVector parses this
        // text as a positive integer.
        jTextFieldScale.setText("1");

        GridBagLayout gbl = new GridBagLayout();
        jPanelForm.setLayout( gbl);
        GridBagConstraints c = new GridBagConstraints();
        // The form grid has six rows: title and header check box, the preview, the columns panel
        // with the vector type, the two conversion rows, and the scale row.
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.3;
        jPanelForm.add( jLabelInputDataSummary, c);
        c.anchor = GridBagConstraints.NORTHEAST;
        c.gridx = 1;
        c.weightx = 0.7;
        jPanelForm.add( jCheckBoxHeaderRow, c);
        //set up scroll pane for table file preview
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 0.3;
        // Only the preview row gets vertical weight, so it takes any extra height; weighty goes
        // back to 0 below, before the next row.
        c.weighty = 1;
        c.gridx = 0;
        c.gridy = 1;
        // The preview spans both grid columns; gridwidth is reset to 1 for the rows after it.
        c.gridwidth = 2;
        c.insets = new Insets(5,0,0,0);
        jPanelForm.add( jScrollPanePreview, c);
        //set up attribute column panel and the vector type list
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 0;
        c.gridwidth = 1;
        c.gridy = 2;
        c.insets = new Insets(10,0,0,0);
        jPanelForm.add( jPanelColumns, c);
        JPanel fPanelType = new JPanel();
        fPanelType.setLayout( new BoxLayout(fPanelType, BoxLayout.Y_AXIS));
        fPanelType.add( jLabelVectorType);
        fPanelType.add( jListVectorType);
        c.gridx = 1;
        c.weightx = 0.7;
        c.insets = new Insets(10,10,0,0);
        jPanelForm.add( fPanelType, c);
        //set up coordinate system section
        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 0.3;
        c.insets = new Insets(10,0,0,0);
        jPanelForm.add( jLabelCoordinateSystemConversion, c);
        c.gridx = 1;
        c.weightx = 0.7;
        c.insets = new Insets(10,10,0,0);
        jPanelForm.add( jLabelCoordinateSystemDatum, c);
        c.gridx = 0;
        c.gridy = 4;
        c.weightx = 0.3;
        c.insets = new Insets(5,0,0,0);
        jPanelForm.add( jListCoordinateSystemConversion, c);
        c.gridx = 1;
        c.weightx = 0.7;
        c.insets = new Insets(5,10,0,0);
        jPanelForm.add( jComboBoxEllipsoid, c);
        //set up scale
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 5;
        c.weightx = 0.3;
        c.insets = new Insets(10,0,0,0);
        jPanelForm.add( jLabelScale, c);
        c.gridx = 1;
        c.weightx = 0.7;
        c.insets = new Insets(10,10,0,0);
        jPanelForm.add( jTextFieldScale, c);
        add(jPanelForm);

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(
                new java.awt.event.ActionListener()
                {public void actionPerformed(ActionEvent e)
                { Err.openHelpPage("Input_%26_Graphics#Vector_map_from_column_text_file"); }
                });
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(
                new java.awt.event.ActionListener()
                {public void actionPerformed(ActionEvent e)
                { closeFrame(); }
                });
        // No listener is attached to OK in this class.
        jButtonOK.setText("OK");
        jPanelButtons.setLayout( new BoxLayout(jPanelButtons, BoxLayout.LINE_AXIS));
        jPanelButtons.setBorder( BorderFactory.createEmptyBorder(10,0,0,0)) ;
        jPanelButtons.setAlignmentX(0);
        jPanelButtons.add(Box.createHorizontalGlue());  // pushes buttons to right
        jPanelButtons.add(jButtonHelp);
        jPanelButtons.add(Box.createRigidArea(new Dimension(10,0)));
        jPanelButtons.add(jButtonOK);
        jPanelButtons.add(Box.createRigidArea(new Dimension(10,0)));
        jPanelButtons.add(jButtonCancel);
        add(jPanelButtons);
    }

    /**
     * Hides the dialog that contains this panel, as in ImportLocationFilePanel.
     */
    private void closeFrame() {
        // The panel must sit inside a JDialog; otherwise this cast throws ClassCastException. The
        // dialog is only hidden, not disposed, so it can be shown again.
        JDialog topFrame = (JDialog) SwingUtilities.getWindowAncestor( (JPanel) this );
        topFrame.setVisible( false);
    }

    /**
     * Loads a preview of the first lines of aIFWC.csInFileName into the table and rebuilds the
     * column boxes. On a read error it shows a message and returns false.
     */
    public boolean setUpImportVectorFileFrame( InFileWithCoords aIFWC) {
        // The first line read always becomes the headings, so the flag and the check box start in
        // the header state.
        cbUsingFirstRowAsHeader = true;
        String sLine = null;
        int fiLineNumber = 0;
        Vector fvColumnLabels = new Vector();
        Vector fvRows = new Vector();
        try {
            BufferedReader in = new BufferedReader( new FileReader( aIFWC.csInFileName));
            while ((sLine = in.readLine()) != null) {
                StringTokenizer st = new StringTokenizer( sLine);
                // blank lines are skipped; only the first lines are kept for the preview
                if ((st.countTokens() != 0) && (fiLineNumber <= 10)) {
                    Vector fvRowContents = new Vector();
                    fiLineNumber++;
                    int fiNumTokens = st.countTokens();
                    for ( int i = 0; i < fiNumTokens; i++) {
                        // Tokens of the first non-blank line become the column labels; those of
                        // each later line form one preview row.
                        if (fiLineNumber == 1)
                            fvColumnLabels.addElement( st.nextToken());
                        else
                            fvRowContents.addElement( st.nextToken());
                    }
                    if (fiLineNumber > 1)
                        fvRows.addElement( fvRowContents);
                }
            }
            in.close();
        } catch (Exception e) {
            // The row number reported counts only non-blank lines, so it can differ from the
            // file's line number.
            Err.boxUser("problem with the import file when reading the first 10 lines for display"
                    +"\nrow number "+ fiLineNumber +"\nrow= "+ sLine
                    +"\njava error message="+ e.toString());
            return false;
        }
        jCheckBoxHeaderRow.setSelected(true);
        defaultTableModelFile.setWholeTableNonEditable( true);
        defaultTableModelFile.setDataVector( fvRows, fvColumnLabels);
        jTableFilePreview.setModel( defaultTableModelFile );
        updatePositionComboBoxes( fvColumnLabels);
        // With more than 12 columns, auto-resize is turned off so the columns keep their width and
        // the scroll pane scrolls sideways.
        if ( fvColumnLabels.size() <= 12) {
            jTableFilePreview.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS);
        } else {
            jTableFilePreview.setAutoResizeMode( JTable.AUTO_RESIZE_OFF);
        }
        return true;
    }

    /**
     * Moves the first row between the headings and the data, as in ImportLocationFilePanel, and
     * rebuilds the column boxes from the new headings.
     */
    public void jCheckBoxHeaderRowActionPerformed( ActionEvent e) {
        Vector fvRows = defaultTableModelFile.getDataVector();
        Vector fvColumnHeadings = new Vector();
        boolean fbChanged = false;
        // Only a change between the check box and the flag is acted on; a click that leaves them
        // equal changes nothing.
        if (jCheckBoxHeaderRow.isSelected() && ! cbUsingFirstRowAsHeader) {
            // Headings on: the first data row becomes the headings and is removed from the rows,
            // e.g. the row "ID E N" turns into the three headings.
            fvColumnHeadings = (Vector)fvRows.elementAt( 0);
            fvRows.removeElementAt( 0);
            cbUsingFirstRowAsHeader = true;
            fbChanged = true;
        } else if ( ! jCheckBoxHeaderRow.isSelected() && cbUsingFirstRowAsHeader) {
            // Headings off: the current headings go back in as row 0, and the new headings are the
            // numbers 1 to the column count, e.g. "1","2","3" for three columns.
            Vector fvFirstRow = new Vector();
            for ( int i=0 ;i < defaultTableModelFile.getColumnCount(); i++) {
                fvFirstRow.addElement( defaultTableModelFile.getColumnName(i) );
            }
            fvRows.insertElementAt( fvFirstRow, 0);
            for (int i =1; i <= defaultTableModelFile.getColumnCount(); i++) {
                fvColumnHeadings.add(""+i);
            }
            cbUsingFirstRowAsHeader = false;
            fbChanged = true;
        }
        if (fbChanged) {
            // The width of column 0 is read before setDataVector rebuilds the columns, then
            // applied to every new column so the preview keeps one column width.
            TableColumnModel tableColumnModel = jTableFilePreview.getColumnModel();
            TableColumn myColumn = tableColumnModel.getColumn( 0);
            int fiWidth = myColumn.getPreferredWidth();
            defaultTableModelFile.setDataVector( fvRows, fvColumnHeadings);
            for ( int i=0; i < fvColumnHeadings.size(); i++) {
                myColumn = tableColumnModel.getColumn( i);
                myColumn.setPreferredWidth( fiWidth);
            }
            // The boxes are rebuilt from the new headings, so earlier choices in them give way to
            // the guessed defaults.
            updatePositionComboBoxes( fvColumnHeadings);
        }
    }

    /**
     * Rebuilds the four attribute boxes. The item index is the file column, and the shape ID and
     * category boxes end with "absent".
     */
    public void updatePositionComboBoxes( Vector avColumnLabels) {
        // The item index in each box is the token index that importInFileVector reads from every
        // data row; "absent", appended after the columns, is the only extra item.
        int fiNumColumnsInFile = avColumnLabels.size();
        DefaultComboBoxModel modelE = new DefaultComboBoxModel();
        DefaultComboBoxModel modelN = new DefaultComboBoxModel();
        DefaultComboBoxModel modelShapeID = new DefaultComboBoxModel();
        DefaultComboBoxModel modelCategory = new DefaultComboBoxModel();
        for ( int i = 0; i < fiNumColumnsInFile; i++) {
            modelE.addElement( avColumnLabels.elementAt(i));
            modelN.addElement( avColumnLabels.elementAt(i));
            modelShapeID.addElement( avColumnLabels.elementAt(i));
            modelCategory.addElement( avColumnLabels.elementAt(i));
        }
        modelShapeID.addElement("absent");
        modelCategory.addElement("absent");
        jComboBoxE.setModel( modelE);
        jComboBoxN.setModel( modelN);
        jComboBoxShapeID.setModel( modelShapeID);
        jComboBoxCategory.setModel( modelCategory);
        // Shape ID and category default to "absent" and are only moved off it below when the file
        // has enough columns.
        jComboBoxShapeID.setSelectedItem("absent");
        jComboBoxCategory.setSelectedItem("absent");
        // With two or more columns, E starts at column 0 and N at column 1; matching headings then
        // override, and "Longitude" wins over "E" because it is checked later. Example headings
        // "ID Longitude Latitude": E becomes Longitude, N becomes Latitude, the conversion list
        // moves to index 1, and its listener shows the ellipsoid box.
        if (fiNumColumnsInFile > 1) {
            jComboBoxE.setSelectedIndex( 0);
            if (modelE.getIndexOf("E") > -1)
                jComboBoxE.setSelectedItem("E");
            if (modelE.getIndexOf("Longitude") > -1) {
                jComboBoxE.setSelectedItem("Longitude");
                jListCoordinateSystemConversion.setSelectedIndex( 1);  //'latitude-longitude to utm'
            }
            jComboBoxN.setSelectedIndex( 1);
            if (modelN.getIndexOf("N") > -1)
                jComboBoxN.setSelectedItem("N");
            if (modelN.getIndexOf("Latitude") > -1)
                jComboBoxN.setSelectedItem("Latitude");
        }
        // With three or more columns, shape ID starts at column 2, and a heading "Id" or "ID"
        // overrides it. In the example above, "ID" at column 0 replaces the default "Latitude".
        if (fiNumColumnsInFile > 2) {
            jComboBoxShapeID.setSelectedIndex( 2);
            if (modelShapeID.getIndexOf("Id") > -1)
                jComboBoxShapeID.setSelectedItem("Id");
            if (modelShapeID.getIndexOf("ID") > -1)
                jComboBoxShapeID.setSelectedItem("ID");
        }
        // With four or more columns, category starts at column 3; "CATEGORY" is checked after
        // "Category", so it wins when both exist.
        if (fiNumColumnsInFile > 3) {
            jComboBoxCategory.setSelectedIndex( 3);
            if (modelCategory.getIndexOf("Category") > -1)
                jComboBoxCategory.setSelectedItem("Category");
            if (modelCategory.getIndexOf("CATEGORY") > -1)
                jComboBoxCategory.setSelectedItem("CATEGORY");
        }
    }

    public void jListVectorTypeValueChanged( ListSelectionEvent e) {
        // keep an item selected when the user deselects the current one
        Err.listItemDeselected( jListVectorType);
    }

    public void jListCoordinateSystemConversionValueChanged( ListSelectionEvent e) {
        if ( Err.listItemDeselected( jListCoordinateSystemConversion))
            return;
        // Index 1 is latitude-longitude to UTM; only then are the ellipsoid label and box shown.
        boolean fbConvert = jListCoordinateSystemConversion.getSelectedIndex() == 1;
        jLabelCoordinateSystemDatum.setVisible( fbConvert);
        jComboBoxEllipsoid.setVisible( fbConvert);
    }

    //--------- GUI components -----------
    private JPanel jPanelForm = new JPanel();
    private JLabel jLabelInputDataSummary = new JLabel();
    public JCheckBox jCheckBoxHeaderRow = new JCheckBox();
    private JTable jTableFilePreview = new JTable( );
    private JScrollPane jScrollPanePreview = new JScrollPane();
    private JPanel jPanelColumns = new JPanel();
    private JLabel jLabelAttributeMapAttribute = new JLabel();
    private JLabel jLabelAttributeMapColumn = new JLabel();
    private JLabel jLabelE = new JLabel();
    private JLabel jLabelN = new JLabel();
    private JLabel jLabelShapeID = new JLabel();
    private JLabel jLabelCategory = new JLabel();
    /**
     * These four boxes are read by index in importInFileVector; E and N have no "absent" item, so
     * they always name a file column.
     */
    public JComboBox jComboBoxE = new JComboBox();
    public JComboBox jComboBoxN = new JComboBox();
    public JComboBox jComboBoxShapeID = new JComboBox();
    public JComboBox jComboBoxCategory = new JComboBox();
    private JLabel jLabelVectorType = new JLabel();
    /**
     * importInFileVector maps the selected index 0, 1 or 2 to file type 5, 6 or 7.
     */
    public JList jListVectorType = new JList();
    private JLabel jLabelCoordinateSystemConversion = new JLabel();
    private JLabel jLabelCoordinateSystemDatum = new JLabel();
    public JList jListCoordinateSystemConversion = new JList();
    public JComboBox jComboBoxEllipsoid = new JComboBox();
    private JLabel jLabelScale = new JLabel();
    public JTextField jTextFieldScale = new JTextField();
    private JPanel jPanelButtons = new JPanel();
    private JButton jButtonHelp = new JButton();
    private JButton jButtonCancel = new JButton();
    public JButton jButtonOK = new JButton();
    private AndyTableModel defaultTableModelFile = new AndyTableModel();

    /**
     * Records whether the table model's headings currently come from the first file line.
     */
    boolean cbUsingFirstRowAsHeader = true;
}
