/*
 * Builds a Swing form for importing a whitespace-separated location text file: it previews the
 * file's first lines and lets the user map file columns to fixed attributes (E, N, ID, Age, Sex,
 * Month, Year, Focal E, Focal N) and to a chosen number of extra LQV columns.
 * setUpImportLocFileFrame reads the file and passes the header tokens and rows to
 * fillTableFilePreview, which loads the table model and calls updatePositionComboBoxes to refill
 * every mapping combo box and guess a mapping. That method then drives the LQV count combo, whose
 * listener runs updatePanelLQV to show and fill one row per LQV. Toggling the header checkbox
 * rebuilds the headings and repeats the mapping guess, and setAgeSexLabelsFromFrame later copies
 * the age and sex label choices into the caller's InFileWithCoords.
 */
package ranges;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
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
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Stacks two children vertically: the form grid (jPanelForm) above a row of Help, OK and Cancel
 * buttons. State shared between handlers lives in the fields at the end of the class: the preview
 * table model, the column count and the header flag.
 */
public class ImportLocationFilePanel extends JPanel {

    /**
     * The empty border leaves a 10-pixel margin on every side. All controls are built and laid out
     * here, but the mapping combo boxes stay empty until setUpImportLocFileFrame loads a file.
     */
    public ImportLocationFilePanel() {
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        setVisible(true);
        setToolTipText("");
        createControlsEx();
    }

    /**
     * Sets the text and sizes of every control, wires each listener to its handler method, and
     * places everything in three grids: jPanel2 for the attribute mapping, jPanelLQV (via
     * createLQVControls) for the LQV rows, and jPanelForm for the whole form. The order matters
     * only where a control must exist before it is added, such as lqvButtonPane and jPanel2 before
     * jPanelForm.
     */
    private void createControlsEx() {
        jLabelInputDataSummary.setVisible(true);
        jLabelInputDataSummary.setText("Input Data Summary");

        jCheckBoxHeaderRow.setVisible(true);
        jCheckBoxHeaderRow.setBorder(null);
        jCheckBoxHeaderRow.setText("Header Row");
        // Each click goes to jCheckBoxHeaderRowActionPerformed, which moves the first row into or
        // out of the column headings and then redoes the whole column mapping.
        jCheckBoxHeaderRow.addActionListener(
                new ActionListener() {
                    public void actionPerformed( ActionEvent e)
                    {
                        jCheckBoxHeaderRowActionPerformed(e);
                    }
                });

        // Fixed column order keeps the preview columns in file order, so column n shown in the
        // table is item n offered in every mapping combo box.
        jTableFilePreview.getTableHeader().setReorderingAllowed( false);
        jTableFilePreview.setVisible(true);
        jScrollPanePreview.setMinimumSize(new Dimension(100,100));
        jScrollPanePreview.setVisible(true);
        jScrollPanePreview.getViewport().add(jTableFilePreview);

        jLabelRange.setText("Attribute Mapping");
        jLabelRange.setVisible(true);

        jLabelLQV.setText("LQVs");
        jLabelLQV.setVisible(true);
        jLabelLQV.setBorder(null);
        jLabelNumLQVs.setText("No.");
        jLabelNumLQVs.setVisible(true);
        jLabelNumLQVs.setBorder(null);

        // Item 0 is "none" and item k is the string of k, so the selected index equals the number
        // of LQVs; updatePanelLQV relies on this when it reads getSelectedIndex as a count.
        jComboBoxNumLQVs.addItem("none");
        for ( int i=1; i <= InFile.ciMaxLAVs; i++)
            jComboBoxNumLQVs.addItem(""+i);
        jComboBoxNumLQVs.setMaximumSize(new Dimension(50,20));
        jComboBoxNumLQVs.setBorder(BorderFactory.createEmptyBorder());
        jComboBoxNumLQVs.addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(
                            ActionEvent e)
                    { jComboBoxNumLQVsActionPerformed(e); }
                });
        jComboBoxNumLQVs.setVisible(true);
        // A small row for the LQV heading, with the glue pushing the "No." label and the count
        // combo to the right edge of the grid cell.
        JPanel lqvButtonPane = new JPanel();
        lqvButtonPane.setLayout( new BoxLayout(lqvButtonPane, BoxLayout.LINE_AXIS));
        lqvButtonPane.setBorder(null);
        lqvButtonPane.add( jLabelLQV);
        lqvButtonPane.add(Box.createHorizontalGlue());  // pushes the count selector to the right
        lqvButtonPane.add(jLabelNumLQVs);
        lqvButtonPane.add(Box.createRigidArea(new Dimension(10,0)));
        lqvButtonPane.add(jComboBoxNumLQVs);

        jLabelAttributeMapAttribute.setVisible(true);
        jLabelAttributeMapAttribute.setText("<html><b>Attribute</b></html>");
        jLabelAttributeMapColumn.setVisible(true);
        jLabelAttributeMapColumn.setText("<html><b>Column</b></html>");

        jLabel1.setVisible(true);
        jLabel1.setText("E");
        jLabel2.setVisible(true);
        jLabel2.setText("N");
        jLabel3.setVisible(true);
        jLabel3.setText("ID");
        jLabel4.setVisible(true);
        jLabel4.setText("Age");
        jLabel5.setVisible(true);
        jLabel5.setText("Sex");
        jLabel6.setVisible(true);
        jLabel6.setText("Month");
        jLabel7.setVisible(true);
        jLabel7.setText("Year");
        jLabel8.setVisible(true);
        jLabel8.setText("Focal E");
        jLabel9.setVisible(true);
        jLabel9.setText("Focal N");

        // A 20-pixel maximum height stops each mapping combo box from growing taller than one row
        // when the grid has spare height.
        jComboBox1.setMaximumSize(new Dimension(500,20));
        jComboBox1.setMinimumSize(new Dimension(50,20));
        jComboBox1.setLocation( new Point( 70, 20));
        jComboBox1.setVisible(true);
        jComboBox2.setMaximumSize(new Dimension(500,20));
        jComboBox2.setMinimumSize(new Dimension(50,20));
        jComboBox2.setLocation( new Point( 70, 40));
        jComboBox2.setVisible(true);
        jComboBox3.setMaximumSize(new Dimension(500,20));
        jComboBox3.setMinimumSize(new Dimension(50,20));
        jComboBox3.setLocation( new Point( 70, 60));
        jComboBox3.setVisible(true);
        jComboBox4.setMaximumSize(new Dimension(500,20));
        jComboBox4.setMinimumSize(new Dimension(50,20));
        jComboBox4.setLocation( new Point( 70, 80));
        jComboBox4.setVisible(true);
        jComboBox5.setMaximumSize(new Dimension(500,20));
        jComboBox5.setMinimumSize(new Dimension(50,20));
        jComboBox5.setLocation( new Point( 70, 100));
        jComboBox5.setVisible(true);
        jComboBox6.setMaximumSize(new Dimension(500,20));
        jComboBox6.setMinimumSize(new Dimension(50,20));
        jComboBox6.setLocation( new Point( 70, 120));
        jComboBox6.setVisible(true);
        jComboBox7.setMaximumSize(new Dimension(500,20));
        jComboBox7.setMinimumSize(new Dimension(50,20));
        jComboBox7.setLocation( new Point( 70, 140));
        jComboBox7.setVisible(true);
        jComboBox8.setMaximumSize(new Dimension(500,20));
        jComboBox8.setMinimumSize(new Dimension(50,20));
        jComboBox8.setLocation( new Point( 70, 160));
        jComboBox8.setVisible(true);
        jComboBox9.setMaximumSize(new Dimension(500,20));
        jComboBox9.setMinimumSize(new Dimension(50,20));
        jComboBox9.setLocation( new Point( 70, 180));
        jComboBox9.setVisible(true);

        // Two-column grid: attribute name labels in column 0 (weight 0.3) and their column-choice
        // combo boxes in column 1 (weight 0.7), one attribute per row from 1 to 9 under the
        // headings in row 0. Combo box n maps the attribute named by label n.
        GridBagLayout gblColumns = new GridBagLayout();
        GridBagConstraints cColumns = new GridBagConstraints();
        jPanel2.setLayout( gblColumns);
        // Borrows the scale text field's border so the mapping grid is framed like an input box;
        // the same border is reused for the three label lists below.
        jPanel2.setBorder(jTextFieldScale.getBorder());
        jPanel2.setVisible(true);
        // One constraints object is reused for every add because GridBagLayout copies the
        // constraints at each add call; each add therefore must set every field it needs, since
        // values left from the previous add carry over.
        cColumns.fill = GridBagConstraints.HORIZONTAL;
        cColumns.anchor = GridBagConstraints.NORTHWEST;
        //set up headings
        cColumns.gridx = 0;
        cColumns.gridy = 0;
        cColumns.weightx = 0.3;
        cColumns.insets = new Insets(3,3,0,0);
        jPanel2.add( jLabelAttributeMapAttribute, cColumns);
        cColumns.gridx = 1;
        cColumns.gridy = 0;
        cColumns.weightx = 0.7;
        cColumns.insets = new Insets(3,0,0,3);  //top,left,bottom,right
        jPanel2.add( jLabelAttributeMapColumn, cColumns);
        //set up label for Easting
        cColumns.gridx = 0;
        cColumns.gridy = 1;
        cColumns.weightx = 0.3;
        cColumns.insets = new Insets(5,3,0,0);
        jPanel2.add( jLabel1, cColumns);
        cColumns.gridx = 1;
        cColumns.gridy = 1;
        cColumns.weightx = 0.7;
        cColumns.insets = new Insets(3,0,0,3);
        jPanel2.add( jComboBox1, cColumns);
        //set up label for Northing
        cColumns.gridx = 0;
        cColumns.gridy = 2;
        cColumns.weightx = 0.3;
        cColumns.insets = new Insets(3,3,0,0);
        jPanel2.add( jLabel2, cColumns);
        cColumns.gridx = 1;
        cColumns.gridy = 2;
        cColumns.weightx = 0.7;
        cColumns.insets = new Insets(2,0,0,3);
        jPanel2.add( jComboBox2, cColumns);
        //set up label for ID
        cColumns.gridx = 0;
        cColumns.gridy = 3;
        cColumns.weightx = 0.3;
        cColumns.insets = new Insets(3,3,0,0);
        jPanel2.add( jLabel3, cColumns);
        cColumns.gridx = 1;
        cColumns.gridy = 3;
        cColumns.weightx = 0.7;
        cColumns.insets = new Insets(2,0,0,3);
        jPanel2.add( jComboBox3, cColumns);
        //set up label for Age
        cColumns.gridx = 0;
        cColumns.gridy = 4;
        cColumns.weightx = 0.3;
        cColumns.insets = new Insets(3,3,0,0);
        jPanel2.add( jLabel4, cColumns);
        cColumns.gridx = 1;
        cColumns.gridy = 4;
        cColumns.weightx = 0.7;
        cColumns.insets = new Insets(2,0,0,3);  //top,left,bottom,right
        jPanel2.add( jComboBox4, cColumns);
        cColumns.gridx = 0;
        cColumns.gridy = 5;
        cColumns.weightx = 0.3;
        cColumns.insets = new Insets(3,3,0,0);
        jPanel2.add( jLabel5, cColumns);
        cColumns.gridx = 1;
        cColumns.gridy = 5;
        cColumns.weightx = 0.7;
        cColumns.insets = new Insets(2,0,0,3);  //top,left,bottom,right
        jPanel2.add( jComboBox5, cColumns);
        cColumns.gridx = 0;
        cColumns.gridy = 6;
        cColumns.weightx = 0.3;
        cColumns.insets = new Insets(3,3,0,0);
        jPanel2.add( jLabel6, cColumns);
        cColumns.gridx = 1;
        cColumns.gridy = 6;
        cColumns.weightx = 0.7;
        cColumns.insets = new Insets(2,0,0,3);  //top,left,bottom,right
        jPanel2.add( jComboBox6, cColumns);
        cColumns.gridx = 0;
        cColumns.gridy = 7;
        cColumns.weightx = 0.3;
        cColumns.insets = new Insets(3,3,0,0);
        jPanel2.add( jLabel7, cColumns);
        cColumns.gridx = 1;
        cColumns.gridy = 7;
        cColumns.weightx = 0.7;
        cColumns.insets = new Insets(2,0,0,3);  //top,left,bottom,right
        jPanel2.add( jComboBox7, cColumns);
        cColumns.gridx = 0;
        cColumns.gridy = 8;
        cColumns.weightx = 0.3;
        cColumns.insets = new Insets(3,3,0,0);
        jPanel2.add( jLabel8, cColumns);
        cColumns.gridx = 1;
        cColumns.gridy = 8;
        cColumns.weightx = 0.7;
        cColumns.insets = new Insets(2,0,0,3);  //top,left,bottom,right
        jPanel2.add( jComboBox8, cColumns);
        cColumns.gridx = 0;
        cColumns.gridy = 9;
        cColumns.weightx = 0.3;
        // The last row gets a 3-pixel bottom inset on both cells so the grid does not end flush
        // against its border.
        cColumns.insets = new Insets(3,3,3,0);
        jPanel2.add( jLabel9, cColumns);
        cColumns.gridx = 1;
        cColumns.gridy = 9;
        cColumns.weightx = 0.7;
        cColumns.insets = new Insets(2,0,3,3);  //top,left,bottom,right
        jPanel2.add( jComboBox9, cColumns);

        // The layout must be set before createLQVControls runs, since that method adds components
        // with GridBagConstraints that only a GridBagLayout uses.
        GridBagLayout gblLQVs = new GridBagLayout();
        jPanelLQV.setLayout( gblLQVs);
        jPanelLQV.setVisible(true);
        createLQVControls();
        jScrollPaneLQV.getViewport().add(jPanelLQV);
        jScrollPaneLQV.setVisible(true);

        jLabelAgeLabels.setVisible(true);
        jLabelAgeLabels.setText("Age Labels");
        jLabelAgeLabelsOther.setVisible(false);
        jLabelAgeLabelsOther.setText("Other Age Labels");
        // Index 0 ("J Y A") is the preset; choosing "other" reveals a free-text field, and
        // setAgeSexLabelsFromFrame reads whichever applies.
        String [] fs_AgeLabels = { "J Y A", "other"};
        jListAgeLabels.setListData(fs_AgeLabels);
        jListAgeLabels.setSelectedIndex(0);
        jListAgeLabels.setBorder(jTextFieldScale.getBorder());
        jListAgeLabels.setVisible(true);
        // Single selection plus the re-select step in jListAgeLabelsValueChanged keeps exactly one
        // entry selected, so getSelectedValue never returns null when labels are read.
        jListAgeLabels.setSelectionMode( javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jListAgeLabels.addListSelectionListener(
                new javax.swing.event.ListSelectionListener() {
                    public void valueChanged( ListSelectionEvent e)
                    { jListAgeLabelsValueChanged( e); }
                });
        jTextFieldAgeLabels.setVisible(false);
        jLabelSexLabels.setVisible(true);
        jLabelSexLabels.setText("Sex Labels");
        jLabelSexLabelsOther.setVisible(false);
        jLabelSexLabelsOther.setText("Other Sex Labels");
        // Same pattern as the age labels: "M F" preset at index 0, "other" reveals a text field.
        String [] fs_SexLabels = { "M F", "other"};
        jListSexLabels.setListData(fs_SexLabels);
        jListSexLabels.setSelectedIndex(0);
        jListSexLabels.setBorder(jTextFieldScale.getBorder());
        jListSexLabels.setVisible(true);
        jListSexLabels.setSelectionMode( javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jListSexLabels.addListSelectionListener(
                new javax.swing.event.ListSelectionListener() {
                    public void valueChanged( ListSelectionEvent e)
                    { jListSexLabelsValueChanged( e); }
                });
        jTextFieldSexLabels.setVisible(false);
        jLabelCoordinateSystemConversion.setVisible(true);
        jLabelCoordinateSystemConversion.setText("Coordinate System Conversion");
        jLabelCoordinateSystemDatum.setVisible(false);
        jLabelCoordinateSystemDatum.setText("Reference Ellipsoid");
        // Index 1 is selected automatically by updatePositionComboBoxes when a column named
        // "Longitude" is found; any selection other than "none" reveals the ellipsoid chooser.
        String [] fs_CoordinateSystemConversion = { "none", "latitude-longitude to utm"};
        jListCoordinateSystemConversion.setListData(fs_CoordinateSystemConversion);
        jListCoordinateSystemConversion.setSelectedIndex(0);
        jListCoordinateSystemConversion.setBorder(jTextFieldScale.getBorder());
        jListCoordinateSystemConversion.setVisible(true);
        jListCoordinateSystemConversion.setSelectionMode( javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jListCoordinateSystemConversion.addListSelectionListener(
                new javax.swing.event.ListSelectionListener() {
                    public void valueChanged( ListSelectionEvent e)
                    { jListCoordinateSystemConversionValueChanged( e); }
                });
        // A new combo box built from Err.fs_Ellipsoid replaces the one created by the field
        // initialiser, so any reference to the old instance taken before this point is stale.
        // Index 21 is the preset choice, and the box stays hidden until a conversion is selected.
        jComboBoxEllipsoid = new JComboBox( Err.fs_Ellipsoid);
        jComboBoxEllipsoid.setSelectedIndex(21);
        jComboBoxEllipsoid.setVisible(false);
        jComboBoxEllipsoid.setBackground( Color.white);
        jComboBoxEllipsoid.setPreferredSize( new Dimension(60,20));
        jComboBoxEllipsoid.setMaximumSize( new Dimension(60,20));
        jComboBoxEllipsoid.setMinimumSize( new Dimension(60,20));

        jLabelScale.setVisible(true);
        jLabelScale.setText("Scale Of Coordinate Units ( 1 unit = x metres )");
        jTextFieldScale.setPreferredSize( new Dimension(60,20));
        jTextFieldScale.setMaximumSize( new Dimension(60,20));
        jTextFieldScale.setMinimumSize( new Dimension(60,20));
        jTextFieldScale.setVisible(true);
        // Default scale 1, meaning one coordinate unit is one metre as the label states.
        jTextFieldScale.setText("1");

        jLabelResolution.setVisible(true);
        jLabelResolution.setText("Tracking Resolution (metres)");
        jTextFieldResolution.setPreferredSize( new Dimension(60,20));
        jTextFieldResolution.setMaximumSize( new Dimension(60,20));
        jTextFieldResolution.setMinimumSize( new Dimension(60,20));
        jTextFieldResolution.setVisible(true);
        // Default tracking resolution of 10 metres.
        jTextFieldResolution.setText("10");

        jLabelNest.setVisible(true);
        jLabelNest.setText("Include Nest/Focal Site In Locations");
        jComboBoxNest.setPreferredSize( new Dimension(60,20));
        jComboBoxNest.setMaximumSize( new Dimension(60,20));
        jComboBoxNest.setMinimumSize( new Dimension(60,20));
        // "No" is item 0 and "Yes" item 1, so the selected index reads directly as false or true.
        jComboBoxNest.addItem("No");
        jComboBoxNest.addItem("Yes");
        jComboBoxNest.setVisible(true);
        
        // Main form grid: column 0 (weight 0.3) holds section labels and lists, column 1 (weight
        // 0.7) holds the matching controls, over rows 0 to 12 from the data summary down to the
        // nest option.
        GridBagLayout gbl = new GridBagLayout();
        jPanelForm.setLayout( gbl);
        GridBagConstraints c = new GridBagConstraints();
        //set up label for Input Data Summary
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.3;
        jPanelForm.add( jLabelInputDataSummary, c);
        //set up checkBox for header
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0.7;
        jPanelForm.add( jCheckBoxHeaderRow, c);
        //set up scroll pane for table file preview
        c.fill = GridBagConstraints.BOTH;
        // The preview is the only component in this grid with weighty 1, so all spare height goes
        // to it; it spans both columns through gridwidth 2.
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 0.3;
        c.weighty = 1;
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 2;
        c.insets = new Insets(5,0,0,0);
        jPanelForm.add( jScrollPanePreview, c);
        //set up label for Attribute Mapping
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 0.3;
        // Weighty and gridwidth go back to 0 and 1 here, since the reused constraints would
        // otherwise give every later row spare height and a two-column span.
        c.weighty = 0;
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.insets = new Insets(10,0,0,0);
        jPanelForm.add( jLabelRange, c);
        //set up label for LQV section
        c.gridx = 1;
        c.weightx = 0.7;
        c.gridy = 2;
        c.insets = new Insets(10,10,0,0);
        jPanelForm.add( lqvButtonPane, c);
        //set up attribute column panel
        c.weightx = 0.3;
        c.gridx = 0;
        c.gridy = 3;
        c.insets = new Insets(0,0,0,0);
        jPanelForm.add( jPanel2, c);
        //set up table for LQV map column  - table includes label
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 0.7;
        c.gridx = 1;
        c.gridy = 3;
        c.insets = new Insets(0,10,0,0);
        jPanelForm.add( jScrollPaneLQV, c);
        //set up label for Age labels section
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 0.3;
        c.gridx = 0;
        c.gridy = 4;
        c.insets = new Insets(10,0,0,0);
        jPanelForm.add( jLabelAgeLabels, c);
        //set up label for Other Age labels section
        c.gridx = 1;
        c.weightx = 0.7;
        c.gridy = 4;
        c.insets = new Insets(10,10,0,0);
        jPanelForm.add( jLabelAgeLabelsOther, c);
        //set up age list box
        c.weightx = 0.3;
        c.gridx = 0;
        c.gridy = 5;
        c.insets = new Insets(5,0,0,0);
        jPanelForm.add( jListAgeLabels, c);
        //set up other age label text edit box
        c.weightx = 0.7;
        c.gridx = 1;
        c.gridy = 5;
        c.insets = new Insets(5,10,0,0);
        jPanelForm.add( jTextFieldAgeLabels, c);
        //set up label for Sex labels section
        c.gridx = 0;
        c.gridy = 6;
        c.weightx = 0.3;
        c.insets = new Insets(10,0,0,0);
        jPanelForm.add( jLabelSexLabels, c);
        //set up label for Other Sex labels section
        c.gridx = 1;
        c.gridy = 6;
        c.weightx = 0.7;
        c.insets = new Insets(10,10,0,0);
        jPanelForm.add( jLabelSexLabelsOther, c);
        c.gridx = 0;
        c.gridy = 7;
        c.weightx = 0.3;
        c.insets = new Insets(5,0,0,0);
        jPanelForm.add( jListSexLabels, c);
        c.gridx = 1;
        c.gridy = 7;
        c.weightx = 0.7;
        c.insets = new Insets(5,10,0,0);
        jPanelForm.add( jTextFieldSexLabels, c);
        //set up label for coordinate system section
        c.gridx = 0;
        c.gridy = 8;
        c.weightx = 0.3;
        c.insets = new Insets(10,0,0,0);
        jPanelForm.add( jLabelCoordinateSystemConversion, c);
        c.gridx = 1;
        c.gridy = 8;
        c.weightx = 0.7;
        c.insets = new Insets(10,10,0,0);
        jPanelForm.add( jLabelCoordinateSystemDatum, c);
        c.gridx = 0;
        c.gridy = 9;
        c.weightx = 0.3;
        c.insets = new Insets(5,0,0,0);
        jPanelForm.add( jListCoordinateSystemConversion, c);
        c.gridx = 1;
        c.gridy = 9;
        c.weightx = 0.7;
        c.insets = new Insets(5,10,0,0);
        jPanelForm.add( jComboBoxEllipsoid, c);
        //set up label for coordinate system unit scale
        c.gridx = 0;
        c.gridy = 10;
        c.weightx = 0.3;
        c.insets = new Insets(10,0,0,0);
        // The WEST anchor set here stays in force for all remaining rows, centring the scale,
        // resolution and nest controls vertically in their cells.
        c.anchor = GridBagConstraints.WEST;
        jPanelForm.add( jLabelScale, c);
        //set up edit for grid unit scale
        c.gridx = 1;
        c.gridy = 10;
        c.weightx = 0.7;
        c.insets = new Insets(10,10,0,0);
        jPanelForm.add( jTextFieldScale, c);
        //set up label for Tracking resolution
        c.gridx = 0;
        c.gridy = 11;
        c.weightx = 0.3;
        c.insets = new Insets(5,0,0,0);
        jPanelForm.add( jLabelResolution, c);
        //set up edit for tracking digitisation resolution
        c.gridx = 1;
        c.gridy = 11;
        c.weightx = 0.7;
        c.insets = new Insets(5,10,0,0);
        jPanelForm.add( jTextFieldResolution, c);
        //set up label for Nest location section
        c.gridx = 0;
        c.gridy = 12;
        c.weightx = 0.3;
        c.insets = new Insets(5,0,0,0);
        jPanelForm.add( jLabelNest, c);
        //set up combo box for inclusion of nests
        c.gridx = 1;
        c.gridy = 12;
        c.weightx = 0.7;
        c.insets = new Insets(5,10,0,0);
        jPanelForm.add( jComboBoxNest, c);

        // Adds the form above the buttons; BoxLayout on this panel stacks them in add order.
        add(jPanelForm);  //add form grid to containing panel
        jButtonHelp.setSize(new Dimension(70,40));
        jButtonHelp.setLocation( new Point(140,420));
        jButtonHelp.setVisible(true);
        jButtonHelp.setText("Help");
        // Opens a help page section via Err.openHelpPage; the argument carries an already
        // percent-encoded ampersand.
        jButtonHelp.addActionListener(
                new java.awt.event.ActionListener()
                {public void actionPerformed(ActionEvent e)
                { Err.openHelpPage("Input_%26_Graphics#Location_file_from_column_text_file"); }
                });
        jButtonCancel.setSize(new Dimension(97,40));
        jButtonCancel.setLocation( new Point(230,420));
        jButtonCancel.setVisible(true);
        jButtonCancel.setText("Cancel");
        // Cancel only hides the enclosing dialog through closeFrame; nothing entered in the form
        // is reset.
        jButtonCancel.addActionListener(
                new java.awt.event.ActionListener()
                {public void actionPerformed(ActionEvent e)
                { closeFrame(); }
                });
        // jButtonOK is public, so code holding this panel can attach the action that reads the
        // mapping; it is placed between Help and Cancel.
        jButtonOK.setSize(new Dimension(100,40));
        jButtonOK.setLocation( new Point(350,420));
        jButtonOK.setVisible(true);
        jButtonOK.setText("OK");
        // Horizontal glue first pushes the three buttons to the right edge, with 10-pixel rigid
        // gaps between them.
        jPanelButtons.setLayout( new BoxLayout(jPanelButtons, BoxLayout.LINE_AXIS));
        jPanelButtons.setBorder( BorderFactory.createEmptyBorder(10,0,0,0)) ;
        jPanelButtons.setAlignmentX(0);
        jPanelButtons.add(Box.createHorizontalGlue());  // pushes buttons to right
        jPanelButtons.add(jButtonHelp);
        jPanelButtons.add(Box.createRigidArea(new Dimension(10,0)));
        jPanelButtons.add(jButtonOK);
        jPanelButtons.add(Box.createRigidArea(new Dimension(10,0)));
        jPanelButtons.add(jButtonCancel);
        add(jPanelButtons);  // add button pane to this panel

    }

    /**
     * Assumes this panel sits inside a JDialog; the cast fails with a ClassCastException in any
     * other window and throws a NullPointerException if the panel has no window yet. The dialog is
     * hidden, not disposed, so it can be shown again with its state intact.
     */
    private void closeFrame() {
        // hide the dialog that contains this panel
        JDialog topFrame = (JDialog) SwingUtilities.getWindowAncestor( (JPanel) this );
        topFrame.setVisible( false);
    }
    
    /**
     * Creates InFile.ciMaxLAVs hidden rows up front, each a name label, a column combo box and a
     * label text field, and places row i at gridy i+1 under the headings. updatePanelLQV later
     * only toggles visibility and refills items, so the three lists must stay index-aligned with
     * the LQV number minus one.
     */
    public void createLQVControls() {
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        jLabelLQVMapColumn.setText("<html><b>Column<b></html>");
        jLabelLQVMapColumn.setVisible(true);
        jLabelLQVMapName.setText("<html><b>LQV Name</b></html>");
        jLabelLQVMapName.setVisible(true);
        //generate column headings
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.1;
        c.insets = new Insets(6,3,0,0);
        // An empty panel stands over the label column, which has no heading text.
        jPanelLQV.add( new JPanel());
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0.45;
        c.insets = new Insets(2,0,0,3);
        c.insets = new Insets(4,0,0,3);
        jPanelLQV.add( jLabelLQVMapColumn, c);
        c.gridx = 2;
        c.gridy = 0;
        c.weightx = 0.45;
        c.insets = new Insets(2,0,0,3);
        c.insets = new Insets(4,0,0,3);
        jPanelLQV.add( jLabelLQVMapName, c);
        //add a label, column combo box and name field for each possible LQV
        for ( int i=0 ; i < InFile.ciMaxLAVs; i++) {
            // Elements are appended in step, so index i in all three lists belongs to LQV i+1; the
            // lists hold raw Objects and each use needs a cast.
            jLabelLQVName.add( new JLabel());
            jComboBoxLQVPosition.add( new JComboBox());
            jTextFieldLQVLabel.add( new JTextField());
            ((JLabel)jLabelLQVName.get(i)).setVisible(false);
            ((JComboBox)jComboBoxLQVPosition.get(i)).setVisible(false);
            ((JTextField)jTextFieldLQVLabel.get(i)).setVisible(false);
            ((JLabel)jLabelLQVName.get(i)).setText("LQV " + (i+1));
            ((JComboBox)jComboBoxLQVPosition.get(i)).setPreferredSize( new Dimension(500,20));
            ((JComboBox)jComboBoxLQVPosition.get(i)).setMaximumSize( new Dimension(500,20));
            ((JComboBox)jComboBoxLQVPosition.get(i)).setMinimumSize( new Dimension(50,20));
            ((JTextField)jTextFieldLQVLabel.get(i)).setMaximumSize( new Dimension(500,21));
            ((JTextField)jTextFieldLQVLabel.get(i)).setMinimumSize( new Dimension(50,21));
            ((JComboBox)jComboBoxLQVPosition.get(i)).addActionListener(
                    new java.awt.event.ActionListener() {
                        public void actionPerformed(
                                ActionEvent e)
                        { jComboBoxLQVPositionActionPerformed(e); }
                    });
            //setVisible( true) done in updatePanelLQV
            c.gridx = 0;
            c.gridy = i+1;
            c.weightx = 0.1;
            c.insets = new Insets(3,3,0,0);
            // The first row gets a larger top inset to clear the headings.
            if ( i<1) {
                c.insets = new Insets(6,3,0,0);
            }
            jPanelLQV.add( (JLabel)jLabelLQVName.get(i), c);
            c.gridx = 1;
            c.gridy = i+1;
            c.weightx = 0.45;
            c.insets = new Insets(2,0,0,3);
            if ( i < 1)
                c.insets = new Insets(4,0,0,3);
            jPanelLQV.add( (JComboBox)jComboBoxLQVPosition.get(i), c);
            c.gridx = 2;
            c.gridy = i+1;
            c.weightx = 0.45;
            c.insets = new Insets(2,0,0,3);
            if ( i < 1)
                c.insets = new Insets(4,0,0,3);
            jPanelLQV.add( (JTextField)jTextFieldLQVLabel.get(i), c);
        } // next i
        //put a dummy empty panel in this layout, to pad the bottom of the table
        c.gridwidth = 3;
        c.weighty=1;
        jPanelLQV.add( new JPanel(), c);
    }
    
    /**
     * Reads aIFWC.csInFileName and splits each line on whitespace. The first non-blank line
     * becomes the column labels and up to the next 10 non-blank lines become preview rows, 11
     * lines in all. Returns false after telling the user through Err.boxUser if reading fails, and
     * true once the preview and mapping have been filled.
     */
    public boolean setUpImportLocFileFrame( InFileWithCoords aIFWC) {
        if (Err.DEBUG)
            System.out.println("in start of setUpImportLocFileFrame( )");
        // Resets the header flag to match the checkbox, which fillTableFilePreview selects, so the
        // first-row handling starts from the same state each time a file is loaded.
        cbUsingFirstRowAsHeader = true;
        aIFWC.ciFileType = 0;
        String sLine = null;
        int fiLineNumber = 0;
        Vector fvColumnLabels = new Vector();
        Vector fvRows = new Vector();
        BufferedReader in = null;
        try {
            in = new BufferedReader( new FileReader(
                    aIFWC.csInFileName));
            // The whole file is read to the end; the line-count test only limits which lines are
            // kept.
            while ((sLine = in.readLine()) != null) {
                StringTokenizer st = new StringTokenizer( sLine);
                // blank lines are skipped; only the first lines are kept for the preview
                if ((st.countTokens() != 0) && (fiLineNumber <= 10)) {
                    if (Err.DEBUG) System.out.println("line: "+sLine);
                    Vector fvRowContents = new Vector();
                    fiLineNumber++;
                    int fiNumTokens = st.countTokens();
                    for ( int i = 0; i < fiNumTokens; i++) {
                        if (fiLineNumber == 1)
                            fvColumnLabels.addElement( st.nextToken());
                        else
                            fvRowContents.addElement( st.nextToken());
                    }  //  next field
                    if (fiLineNumber > 1)
                        fvRows.addElement( fvRowContents);
                }
            }
        } catch (Exception e) {
            // The message reports the count of lines kept so far and the text of the line being
            // handled when the error occurred.
            Err.boxUser("problem with the import file when reading the first 10 lines for display"
                    +"\nrow number "+ fiLineNumber +"\nrow= "+ sLine
                    +"\njava error message="+ e.toString());
            return false;
        } finally {
            // Runs on success and on failure, so the reader is closed before the preview is filled
            // or false is returned.
            Err.closeQuietly(in);
        }
        // Reached only after a successful read, so a failed read leaves the previous preview and
        // mapping in place.
        fillTableFilePreview( fvRows, fvColumnLabels);
        return true;
    }

    /**
     * Loads the rows and labels into the read-only table model, then rebuilds the mapping combo
     * boxes from the labels. Selecting the checkbox first keeps it in step with
     * cbUsingFirstRowAsHeader, which the caller has just set to true.
     */
    public void fillTableFilePreview( Vector avRows, Vector avColumnLabels) {
        jCheckBoxHeaderRow.setSelected(true);
        defaultTableModelFile.setWholeTableNonEditable( true);
        defaultTableModelFile.setDataVector( avRows, avColumnLabels);
        jTableFilePreview.setModel( defaultTableModelFile );
        updatePositionComboBoxes( avColumnLabels);
        // Up to 12 columns are squeezed to fit the view; with 13 or more, auto-resize is off so
        // columns keep their width and the scroll pane scrolls sideways.
        int fiTableResizeThreshold = 12;
        if ( avColumnLabels.size() <= fiTableResizeThreshold) {
            jTableFilePreview.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS);
        } else {
            jTableFilePreview.setAutoResizeMode( JTable.AUTO_RESIZE_OFF);
        }
    }
    
    /**
     * Fires whenever the LQV count combo is set, including by the two setSelectedIndex calls at
     * the end of updatePositionComboBoxes.
     */
    public void jComboBoxNumLQVsActionPerformed( ActionEvent e) {
        updatePanelLQV();
    }
        
    /**
     * Compares the count now selected with the count shown before (ciNumLQVs), hides rows dropped
     * from the end, and shows and refills rows added at the end. Rows that stay visible keep their
     * current items and selections.
     */
    public void updatePanelLQV() {
        if (Err.DEBUG) System.out.println("in updatePanelLQV");
        int fiNumLQVsBefore = ciNumLQVs;
        // ciNumLQVs is set to the index of the currently selected menu item
        ciNumLQVs = jComboBoxNumLQVs.getSelectedIndex();  // e.g. if selected 6  gives no 6
        if (Err.DEBUG) System.out.println("numLQVs before ="+ fiNumLQVsBefore +" now="+ ciNumLQVs);
        int fiComponentHeight = 23;  // pixels
        int fiPanelHeight;
        // One 23-pixel row per LQV plus one for the headings, plus 4 pixels; for 3 LQVs the height
        // is 4 × 23 + 4 = 96 pixels.
        fiPanelHeight = ( ciNumLQVs + 1)* fiComponentHeight + 4;
        jPanelLQV.setPreferredSize( new Dimension(210, fiPanelHeight));
        // On a decrease from 5 to 2, rows 2, 3 and 4 (LQVs 3 to 5) are hidden, keeping their
        // items.
        if ( fiNumLQVsBefore > ciNumLQVs) {
            for ( int i=ciNumLQVs; i < fiNumLQVsBefore ; i++) {
                ((JLabel)jLabelLQVName.get(i)).setVisible(false);
                ((JComboBox)jComboBoxLQVPosition.get(i)).setVisible( false);
                ((JTextField)jTextFieldLQVLabel.get(i)).setVisible( false);
            } // next box
        } else if ( fiNumLQVsBefore < ciNumLQVs) {
            // On an increase from 0 to 3, rows 0, 1 and 2 are made visible and given the current
            // column headings as items.
            for ( int i=fiNumLQVsBefore; i < ciNumLQVs ; i++) {
                ((JLabel)jLabelLQVName.get(i)).setVisible(true);
                ((JComboBox)jComboBoxLQVPosition.get(i)).removeAllItems();
                // After filling, the default column for row i is i+9 when that column exists (the
                // first nine columns go to the fixed attributes), else i+3, else the first item.
                // With 12 columns, rows 0 to 2 pick columns 9, 10 and 11; with 6 columns, rows 0
                // and 1 pick columns 3 and 4.
                for ( int fiColNum=0; fiColNum < ciNumColumnsInFile; fiColNum++) {
                    String fsColHeader = defaultTableModelFile.getColumnName( fiColNum);
                    ((JComboBox)jComboBoxLQVPosition.get(i)).addItem( fsColHeader);
                }  // next column
                // fill LQVs from default columns, 10th item for LQV 0 , i.e. initial item = 9
                if ((ciNumColumnsInFile > 9) && (i+9 < ciNumColumnsInFile)) {
                    ((JComboBox)jComboBoxLQVPosition.get(i)).setSelectedIndex( i+9);
                } else if ((ciNumColumnsInFile > 3) && (i+3 < ciNumColumnsInFile))  {
                    ((JComboBox)jComboBoxLQVPosition.get(i)).setSelectedIndex( i+3);
                }
                ((JComboBox)jComboBoxLQVPosition.get(i)).setVisible( true);
                // fill in name of column for label only if HeaderRow was true
                // setSelectedIndex() will call jComboBoxLQVPositionActionPerformed
                if ( jCheckBoxHeaderRow.isSelected()) {
                    // Copies the selected column's heading into the LQV name field; each
                    // removeAllItems, addItem and setSelectedIndex above also fires
                    // jComboBoxLQVPositionActionPerformed, which writes the same heading.
                    int fiSelectedColumn = ((JComboBox)jComboBoxLQVPosition.get(i)).getSelectedIndex();
                    ((JTextField)jTextFieldLQVLabel.get(i)).setText(
                            defaultTableModelFile.getColumnName( fiSelectedColumn).toString());
                }  // end if header row
                ((JTextField)jTextFieldLQVLabel.get(i)).setVisible( true);
            }  // next i
        }
    } 
    
    /**
     * Finds which LQV row fired the event by comparing the source with each stored combo box by
     * identity, then copies the newly selected column's heading into that row's name field,
     * replacing any text the user typed.
     */
    public void jComboBoxLQVPositionActionPerformed( ActionEvent e) {
        for ( int i=0; i < jComboBoxLQVPosition.size() ; i++) {
            if ( e.getSource() == jComboBoxLQVPosition.get(i) ) {
                int fiSelectedColumn = ((JComboBox)jComboBoxLQVPosition.get(i)).getSelectedIndex();
                // Index -1 occurs while removeAllItems has emptied the box in updatePanelLQV;
                // getColumnName needs a valid column, so the field is left unchanged.
                if ( fiSelectedColumn != -1) {
                    if (Err.DEBUG) {
                        System.out.println("in jComboBoxLQVPositionActionPerformed for box "
                        +i+" selected col="+ fiSelectedColumn);
                    }
                    ((JTextField)jTextFieldLQVLabel.get(i)).setText(
                            defaultTableModelFile.getColumnName( fiSelectedColumn).toString());
                }
            }  // end if
        }  // next i
    }

    
    /**
     * Records the column count, gives all nine mapping combo boxes the labels in file order, and
     * guesses a mapping from the label names. It finishes by resetting the LQV count to the number
     * of columns left after the fixed attributes, which rebuilds the LQV rows.
     */
    public void updatePositionComboBoxes( Vector avColumnLabels) {
        if (Err.DEBUG) System.out.println("in ImportLocFileFrame.updatePositionComboBoxes "+ avColumnLabels);
        ciNumColumnsInFile = avColumnLabels.size();
        jComboBox1.removeAllItems();
        jComboBox2.removeAllItems();
        jComboBox3.removeAllItems();
        jComboBox4.removeAllItems();
        jComboBox5.removeAllItems();
        jComboBox6.removeAllItems();
        jComboBox7.removeAllItems();
        jComboBox8.removeAllItems();
        jComboBox9.removeAllItems();
        // Each combo box gets its own model because a Swing combo box model also holds the
        // selection; sharing one would make all nine boxes show the same choice.
        DefaultComboBoxModel model1 = new DefaultComboBoxModel();
        DefaultComboBoxModel model2 = new DefaultComboBoxModel();
        DefaultComboBoxModel model3 = new DefaultComboBoxModel();
        DefaultComboBoxModel model4 = new DefaultComboBoxModel();
        DefaultComboBoxModel model5 = new DefaultComboBoxModel();
        DefaultComboBoxModel model6 = new DefaultComboBoxModel();
        DefaultComboBoxModel model7 = new DefaultComboBoxModel();
        DefaultComboBoxModel model8 = new DefaultComboBoxModel();
        DefaultComboBoxModel model9 = new DefaultComboBoxModel();
        // Index n in every model is file column n; models 3 to 9 then get a trailing "absent"
        // item, so ID through Focal N can be left unmapped, while E and N must name a column.
        for ( int i = 0; i < ciNumColumnsInFile; i++) {
            model1.addElement( avColumnLabels.elementAt(i));
            model2.addElement( avColumnLabels.elementAt(i));
            model3.addElement( avColumnLabels.elementAt(i));
            model4.addElement( avColumnLabels.elementAt(i));
            model5.addElement( avColumnLabels.elementAt(i));
            model6.addElement( avColumnLabels.elementAt(i));
            model7.addElement( avColumnLabels.elementAt(i));
            model8.addElement( avColumnLabels.elementAt(i));
            model9.addElement( avColumnLabels.elementAt(i));
        }  // next column
        // allow options to exclude columns in case record is 'absent' from file
        model3.addElement("absent");  // ID col
        model4.addElement("absent");  // age col
        model5.addElement("absent");  // sex col
        model6.addElement("absent");  // Month col
        model7.addElement("absent");  // Year col
        model8.addElement("absent");  // Central east col
        model9.addElement("absent");  // Central north col
        jComboBox1.setModel( model1 );
        jComboBox2.setModel( model2 );
        jComboBox3.setModel( model3 );
        jComboBox4.setModel( model4 );
        jComboBox5.setModel( model5 );
        jComboBox6.setModel( model6 );
        jComboBox7.setModel( model7 );
        jComboBox8.setModel( model8 );
        jComboBox9.setModel( model9 );

        // Boxes 3 to 9 are enabled on each rebuild, so a mapping box disabled by other code
        // becomes usable again.
        jComboBox3.setEnabled(true);
        jComboBox4.setEnabled(true);
        jComboBox5.setEnabled(true);
        jComboBox6.setEnabled(true);
        jComboBox7.setEnabled(true);
        jComboBox8.setEnabled(true);
        jComboBox9.setEnabled(true);
        // Every optional attribute starts as "absent"; the name checks below replace this only
        // when a matching heading exists.
        jComboBox3.setSelectedItem("absent");
        jComboBox4.setSelectedItem("absent");
        jComboBox5.setSelectedItem("absent");
        jComboBox6.setSelectedItem("absent");
        jComboBox7.setSelectedItem("absent");
        jComboBox8.setSelectedItem("absent");
        jComboBox9.setSelectedItem("absent");
        //try to match columns to expected attributes
        int attributeColumnsUsed=0;
        // With at least 2 columns, E defaults to column 0 and N to column 1 unless a column is
        // named "E"/"Longitude" or "N"/"Latitude". With a single column neither is set and the
        // boxes keep their first item.
        if (ciNumColumnsInFile > 1) {
        	jComboBox1.setSelectedIndex( 0);
        		if (model1.getIndexOf("E") > -1)
        			jComboBox1.setSelectedItem("E");
        		if (model1.getIndexOf("Longitude") > -1) {
        			jComboBox1.setSelectedItem("Longitude");
        			// A "Longitude" heading also selects "latitude-longitude to utm", which fires
        			// the list listener and reveals the ellipsoid chooser. Without such a heading
        			// the conversion list keeps its previous selection.
        			jListCoordinateSystemConversion.setSelectedIndex( 1);  //'latitude-longitude to utm'
        		}
        	jComboBox2.setSelectedIndex( 1);
        		if (model2.getIndexOf("N") > -1)
        			jComboBox2.setSelectedItem("N");
        		if (model2.getIndexOf("Latitude") > -1) {
        			jComboBox2.setSelectedItem("Latitude");
        		}
        	// attributeColumnsUsed ends as the smaller of the column count and 9 when there are at
        	// least 2 columns, and 0 otherwise; 12 columns give 9 used and 3 LQVs, 5 columns give
        	// 5 used and no LQVs.
        	attributeColumnsUsed = 2;
        }
        if (ciNumColumnsInFile > 2) {
            if (model3.getIndexOf("Id") > -1)
                jComboBox3.setSelectedItem("Id");
            // When both spellings are present, the later check wins, so "ID" takes precedence over
            // "Id"; the same holds for the upper-case names below.
            if (model3.getIndexOf("ID") > -1)
                jComboBox3.setSelectedItem("ID");
            attributeColumnsUsed++;
        }
        if (ciNumColumnsInFile > 3) {
            attributeColumnsUsed++;
            if (model4.getIndexOf("Age") > -1)
                jComboBox4.setSelectedItem("Age");
            if (model4.getIndexOf("AGE") > -1)
                jComboBox4.setSelectedItem("AGE");
        }
        if (ciNumColumnsInFile > 4) {
            attributeColumnsUsed++;
            if (model5.getIndexOf("Sex") > -1)
                jComboBox5.setSelectedItem("Sex");
            if (model5.getIndexOf("SEX") > -1)
                jComboBox5.setSelectedItem("SEX");
        }
        if (ciNumColumnsInFile > 5) {
            attributeColumnsUsed++;
            if (model6.getIndexOf("Month") > -1)
                jComboBox6.setSelectedItem("Month");
            if (model6.getIndexOf("MONTH") > -1)
                jComboBox6.setSelectedItem("MONTH");
        }
        if (ciNumColumnsInFile > 6) {
            attributeColumnsUsed++;
            if (model7.getIndexOf("Year") > -1)
                jComboBox7.setSelectedItem("Year");
            if (model7.getIndexOf("YEAR") > -1)
                jComboBox7.setSelectedItem("YEAR");
        }
        if (ciNumColumnsInFile > 7) {
            attributeColumnsUsed++;
            if (model8.getIndexOf("FocalE") > -1)
                jComboBox8.setSelectedItem("FocalE");
            if (model8.getIndexOf("FOCALE") > -1)
                jComboBox8.setSelectedItem("FOCALE");
        }
        if (ciNumColumnsInFile > 8) {
            attributeColumnsUsed++;
            if (model9.getIndexOf("FocalN") > -1)
                jComboBox9.setSelectedItem("FocalN");
            if (model9.getIndexOf("FOCALN") > -1)
                jComboBox9.setSelectedItem("FOCALN");
        }
        // Selecting 0 first makes updatePanelLQV hide every visible row, so the next call refills
        // all rows from the new headings instead of keeping stale items. The difference must not
        // exceed InFile.ciMaxLAVs, the highest count offered; one column gives index 1 because
        // nothing was used.
        jComboBoxNumLQVs.setSelectedIndex( 0);
        jComboBoxNumLQVs.setSelectedIndex( ciNumColumnsInFile - attributeColumnsUsed);
    }
    
    /**
     * Writes labels into 1-based slots of the caller's arrays, with slot 0 set to "?", and stores
     * the count in ciNumAgeLabels or ciNumSexLabels. Each list is either the preset or the user's
     * text, chosen by the list selection.
     */
    public void setAgeSexLabelsFromFrame( InFileWithCoords aIFWC) {
        aIFWC.cs_AgeLabels[ 0] = "?";
        aIFWC.cs_SexLabels[ 0] = "?";
        StringTokenizer st = null;
        // The preset fills slots 1 to 3 with J, Y and A and sets the count to 3.
        if ( jListAgeLabels.getSelectedValue().equals("J Y A")) {
            aIFWC.ciNumAgeLabels = 3;
            aIFWC.cs_AgeLabels[ 1] = "J";
            aIFWC.cs_AgeLabels[ 2] = "Y";
            aIFWC.cs_AgeLabels[ 3] = "A";
        } else {
            // The other-labels text is split on whitespace and commas, so "juv, ad" gives 2
            // labels: juv in slot 1 and ad in slot 2. Empty text gives a count of 0; the slot
            // count of the arrays bounds how many labels fit.
            st = new StringTokenizer( jTextFieldAgeLabels.getText(), " \t\n\r\f,");
            aIFWC.ciNumAgeLabels = 0;
            while (st.countTokens() != 0) {
                String fsLabel = st.nextToken();
                aIFWC.ciNumAgeLabels++;
                aIFWC.cs_AgeLabels[ aIFWC.ciNumAgeLabels] = fsLabel;
            } // end while (stringTokenizer != 0)
        }
        // The preset fills slots 1 and 2 with M and F and sets the count to 2.
        if ( jListSexLabels.getSelectedValue().equals("M F")) {
            aIFWC.ciNumSexLabels = 2;
            aIFWC.cs_SexLabels[ 1] = "M";
            aIFWC.cs_SexLabels[ 2] = "F";
        } else {
            st = new StringTokenizer( jTextFieldSexLabels.getText(), " \t\n\r\f,");
            aIFWC.ciNumSexLabels = 0;
            while (st.countTokens() != 0) {
                String fsLabel = st.nextToken();
                aIFWC.ciNumSexLabels++;
                aIFWC.cs_SexLabels[ aIFWC.ciNumSexLabels] = fsLabel;
            }
        }
    }  // end setAgeSexLabelsFromFrame( void)
    
    /**
     * Switches the preview between using the first row as headings and numbered headings.
     * cbUsingFirstRowAsHeader records the table's current state, so only a real change between it
     * and the checkbox alters the data. The vector from getDataVector is edited in place and
     * passed back to setDataVector.
     */
    public void jCheckBoxHeaderRowActionPerformed( ActionEvent e) {
        Vector fvRows = defaultTableModelFile.getDataVector();
        Vector fvColumnHeadings = new Vector();
        boolean fbChanged = false;
        // Checking the box turns the first data row into the headings and removes it from the
        // rows.
        if (jCheckBoxHeaderRow.isSelected() && ! cbUsingFirstRowAsHeader) {
            fvColumnHeadings = (Vector)fvRows.elementAt( 0);
            fvRows.removeElementAt( 0);
            cbUsingFirstRowAsHeader = true;
            fbChanged = true;
        } else if ( ! jCheckBoxHeaderRow.isSelected() && cbUsingFirstRowAsHeader) {
            // Unchecking pushes the current headings back in as row 0 and numbers the columns from
            // 1, so headings E, N and ID become 1, 2 and 3 with E, N, ID as the first row.
            Vector fvFirstRow = new Vector();
            for ( int i=0 ;i < defaultTableModelFile.getColumnCount(); i++) {
                fvFirstRow.addElement( defaultTableModelFile.getColumnName(i) );
            }            
            fvRows.insertElementAt( fvFirstRow, 0);
            fvColumnHeadings.clear();
            for (int i =1; i <= defaultTableModelFile.getColumnCount(); i++) {
                fvColumnHeadings.add(""+i);
            }
            cbUsingFirstRowAsHeader = false;
            fbChanged = true;
        }
        // Column 0's width is read before setDataVector rebuilds the columns, then applied to
        // every new column so the table does not jump back to default widths.
        if (fbChanged) {
            TableColumnModel tableColumnModel = jTableFilePreview.getColumnModel();
            TableColumn myColumn = tableColumnModel.getColumn( 0);
            int fiWidth = myColumn.getPreferredWidth();
            defaultTableModelFile.setDataVector( fvRows, fvColumnHeadings);
            for ( int i=0; i < fvColumnHeadings.size(); i++) {
                myColumn = tableColumnModel.getColumn( i);
                myColumn.setPreferredWidth( fiWidth);
            }
            // New headings mean new mapping items, so the whole mapping guess and the LQV rows are
            // redone, discarding the user's earlier choices.
            updatePositionComboBoxes( fvColumnHeadings);
        }
    }  // end public void jCheckBoxHeaderRowActionPerformed

    /**
     * Keeps a selection in the list and shows the other-labels text field only while "other" is
     * selected.
     */
    public void jListAgeLabelsValueChanged( ListSelectionEvent e) {
        // keep an item selected when the user deselects the current one
        if ( jListAgeLabels.getSelectedIndex() == -1) {
            // A deselection, such as a ctrl-click on the selected entry, is undone by re-selecting
            // the anchor; that call fires this handler again, which then sets the visibility, so
            // this pass can return.
            jListAgeLabels.setSelectedIndex( jListAgeLabels.getAnchorSelectionIndex() );
            return;
        }
        // Identity comparison matches because the selected value is the same "other" literal
        // passed to setListData, and equal string literals are one interned object.
        if ( jListAgeLabels.getSelectedValue() == "other") {
            jLabelAgeLabelsOther.setVisible( true);
            jTextFieldAgeLabels.setVisible( true);
        } else {
            jLabelAgeLabelsOther.setVisible( false);
            jTextFieldAgeLabels.setVisible( false);
        }
    }
    
    /**
     * Same pattern as the age list: re-select on deselection, and show the other-labels field only
     * for "other".
     */
    public void jListSexLabelsValueChanged( ListSelectionEvent e) {
        if ( jListSexLabels.getSelectedIndex() == -1 ) {
            jListSexLabels.setSelectedIndex( jListSexLabels.getAnchorSelectionIndex() );
            return; }
        if ( jListSexLabels.getSelectedValue() == "other") {
            jLabelSexLabelsOther.setVisible( true);
            jTextFieldSexLabels.setVisible( true);            
        } else {
            jLabelSexLabelsOther.setVisible( false);
            jTextFieldSexLabels.setVisible( false);            
        }
    }
    
    /**
     * Same re-select guard; the reference ellipsoid label and chooser are shown for any choice
     * except "none".
     */
    public void jListCoordinateSystemConversionValueChanged( ListSelectionEvent e) {
        if ( jListCoordinateSystemConversion.getSelectedIndex() == -1 ) {
            jListCoordinateSystemConversion.setSelectedIndex( jListCoordinateSystemConversion.getAnchorSelectionIndex() );
            return;
        }
        if ( jListCoordinateSystemConversion.getSelectedValue() == "none") {
            jLabelCoordinateSystemDatum.setVisible( false);
            jComboBoxEllipsoid.setVisible( false);
        } else {
            jLabelCoordinateSystemDatum.setVisible( true);
            jComboBoxEllipsoid.setVisible( true);
        }
    }

    //--------- GUI components used for the spreadsheet layout -----------
    private JPanel jPanelForm = new JPanel();
    private JLabel jLabelInputDataSummary = new JLabel();
    /**
     * The public controls can be read and set by code holding this panel, such as the checkbox and
     * the mapping boxes behind the OK action.
     */
    public JCheckBox jCheckBoxHeaderRow = new JCheckBox();
    private JTable jTableFilePreview = new JTable( );
    private JScrollPane jScrollPanePreview = new JScrollPane();

    private JLabel jLabelRange = new JLabel();
    private JLabel jLabelLQV = new JLabel();
    private JLabel jLabelNumLQVs = new JLabel();
    /**
     * Its index is the LQV count in force; ciNumLQVs holds the count last applied to the rows.
     */
    public JComboBox jComboBoxNumLQVs = new JComboBox();
    private JPanel jPanel2 = new JPanel();
    /**
     * Boxes 1 to 9 map E, N, ID, Age, Sex, Month, Year, Focal E and Focal N in that order; boxes 3
     * to 9 end with an "absent" item.
     */
    public JComboBox jComboBox1 = new JComboBox();
    public JComboBox jComboBox2 = new JComboBox();
    public JComboBox jComboBox3 = new JComboBox();
    public JComboBox jComboBox4 = new JComboBox();
    public JComboBox jComboBox5 = new JComboBox();
    public JComboBox jComboBox6 = new JComboBox();
    public JComboBox jComboBox7 = new JComboBox();
    public JComboBox jComboBox8 = new JComboBox();
    public JComboBox jComboBox9 = new JComboBox();
    private JLabel jLabel1 = new JLabel();
    private JLabel jLabel2 = new JLabel();
    private JLabel jLabel3 = new JLabel();
    private JLabel jLabel4 = new JLabel();
    private JLabel jLabel5 = new JLabel();
    private JLabel jLabel6 = new JLabel();
    private JLabel jLabel7 = new JLabel();
    private JLabel jLabel8 = new JLabel();
    private JLabel jLabel9 = new JLabel();
    private JLabel jLabelAttributeMapAttribute = new JLabel();
    private JLabel jLabelAttributeMapColumn = new JLabel();
    private JScrollPane jScrollPaneLQV = new JScrollPane();
    private JPanel jPanelLQV = new JPanel();
    private JLabel jLabelLQVMapColumn = new JLabel();
    private JLabel jLabelLQVMapName = new JLabel();

    private JLabel jLabelAgeLabels = new JLabel();
    private JLabel jLabelAgeLabelsOther = new JLabel();
    private JList jListAgeLabels = new JList();
    private JTextField jTextFieldAgeLabels = new JTextField();  // for Age labels other than J Y A
    private JLabel jLabelSexLabels = new JLabel();
    private JLabel jLabelSexLabelsOther = new JLabel();
    private JList jListSexLabels = new JList();
    private JTextField jTextFieldSexLabels = new JTextField();  // for Sex labels other than M F
    private JLabel jLabelCoordinateSystemConversion = new JLabel();
    private JLabel jLabelCoordinateSystemDatum = new JLabel();
    public JList jListCoordinateSystemConversion = new JList();
    /**
     * This initial instance is replaced in createControlsEx by one built from Err.fs_Ellipsoid.
     */
    public JComboBox jComboBoxEllipsoid = new JComboBox();
    private JLabel jLabelScale = new JLabel();
    public JTextField jTextFieldScale = new JTextField();
    private JLabel jLabelResolution = new JLabel();
    public JTextField jTextFieldResolution = new JTextField();
    private JLabel jLabelNest = new JLabel();
    public JComboBox jComboBoxNest = new JComboBox();
    private JPanel jPanelButtons = new JPanel();
    private JButton jButtonHelp = new JButton();
    private JButton jButtonCancel = new JButton();
    public JButton jButtonOK = new JButton();
    /**
     * Holds the preview rows and headings; the LQV code reads column names from it, so its
     * headings must match the items in the mapping combo boxes.
     */
    private AndyTableModel defaultTableModelFile = new AndyTableModel();

    //--------- LQV mapping rows -----------
    ArrayList jLabelLQVName = new ArrayList();
    /**
     * Parallel lists created in createLQVControls: index i holds the label, column combo box and
     * name field of LQV i+1.
     */
    ArrayList jComboBoxLQVPosition = new ArrayList();
    ArrayList jTextFieldLQVLabel = new ArrayList();

    /**
     * Set only by updatePositionComboBoxes from the number of headings; updatePanelLQV uses it to
     * fill and preselect the LQV combo boxes.
     */
    int ciNumColumnsInFile = 0;
    /**
     * Count of LQV rows currently shown; starts at 0 because all rows are created hidden.
     */
    int ciNumLQVs = 0;
    
    /**
     * True while the table's headings come from the file's first row; compared with the checkbox
     * so the header toggle acts only on a real change.
     */
    boolean cbUsingFirstRowAsHeader = true;
    
}
