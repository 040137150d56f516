package ranges;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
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
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * Form for a new, imported or modified vector file: file type, coordinate scale, datum ellipsoid,
 * UTM zones and a table of categories, each with a number, label and colour.
 */
public class NewVectorFilePanel extends JPanel
{

public NewVectorFilePanel()
{
	setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
	setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
	setVisible( true );
	setToolTipText( "" );

	createControlsEx();
}

public void createControlsEx(){

	jLabelFileType.setAlignmentX( Component.LEFT_ALIGNMENT );
	jLabelFileType.setBorder( BorderFactory.createEmptyBorder( 0, 0, 2, 0 ) );
	jLabelFileType.setVisible( true );
	jLabelFileType.setText( "File Type" );

	add( jLabelFileType );

	jListFileType.setMaximumSize( new Dimension( 80, 20 ) );
	jListFileType.setPreferredSize( new Dimension( 80, 20 ) );
	jListFileType.setVisible( true );
	jListFileType.setVisibleRowCount( 3 );
	// Mode 0 is ListSelectionModel.SINGLE_SELECTION, so only one file type can be chosen.
	jListFileType.setSelectionMode( 0 );
	jListFileType.setToolTipText( "Select the vector file type" );

	final String[] fs_FileTypes = {
		"point",
		"line",
		"shape"
	};
	jListFileType.setListData( fs_FileTypes );
	// The default is set before the listener is added, so this first selection does not reach
	// jListFileTypeValueChanged.
	jListFileType.setSelectedIndex( 0 );
	jListFileType.addListSelectionListener( new ListSelectionListener()
	{

		public void valueChanged( ListSelectionEvent e ) {
			jListFileTypeValueChanged( e );
		}

	} );

	JScrollPane jScrollPane = new JScrollPane( jListFileType );
	jScrollPane.setAlignmentX( Component.LEFT_ALIGNMENT );
	// The 10000 width lets BoxLayout stretch the list to the panel width, while the fixed 56
	// height holds the three rows.
	jScrollPane.setMaximumSize( new Dimension( 10000, 56 ) );
	jScrollPane.setMinimumSize( new Dimension( 10000, 56 ) );
	jScrollPane.setPreferredSize( new Dimension( 10000, 56 ) );
	add( jScrollPane );

	jLabelScale.setSize( new Dimension( 230, 20 ) );
	jLabelScale.setBorder( BorderFactory.createEmptyBorder( 10, 0, 2, 0 ) );
	jLabelScale.setAlignmentX( Component.LEFT_ALIGNMENT );
	jLabelScale.setVisible( true );
	jLabelScale.setText( "Scale Of Coordinate Units" );

	add( jLabelScale );

	jTextFieldScale.setMaximumSize( new Dimension( 10000, 20 ) );
	jTextFieldScale.setPreferredSize( new Dimension( 10000, 20 ) );
	jTextFieldScale.setAlignmentX( Component.LEFT_ALIGNMENT );
	jTextFieldScale.setVisible( true );
	jTextFieldScale.setText( "1" );
	jTextFieldScale.setToolTipText( "Enter the number of metres each coordinate unit represents" );

	add( jTextFieldScale );

	// add a label, and a combobox for reference ellipsoid
	final JLabel jLabelEllipsoid = new JLabel();
	jLabelEllipsoid.setText( "Coordinate System Datum Ellipsoid" );
	jLabelEllipsoid.setBorder( BorderFactory.createEmptyBorder( 10, 0, 2, 0 ) );

	add( jLabelEllipsoid );
	jComboBoxEllipsoid = new JComboBox( Err.fs_Ellipsoid );
	// Index 21 is the default ellipsoid and is applied again in setUpNewMapFileFrameVector, so
	// change both together. Err.fs_Ellipsoid must have at least 22 entries, or setSelectedIndex
	// throws IllegalArgumentException.
	jComboBoxEllipsoid.setSelectedIndex( 21 );
	jComboBoxEllipsoid.setAlignmentX( LEFT_ALIGNMENT );
	jComboBoxEllipsoid.setBackground( Color.white );
	Err.setComboBorder( jComboBoxEllipsoid );
	jComboBoxEllipsoid.setPreferredSize( new Dimension( 10000, 20 ) );
	jComboBoxEllipsoid.setMaximumSize( new Dimension( 10000, 20 ) );
	jComboBoxEllipsoid.setToolTipText( "Select the coordinate system datum ellipsoid from the list" );
	add( jComboBoxEllipsoid );

	// add a label, and a combobox for UTM latitude zone
	final JLabel jLabelUtmLatZone = new JLabel();
	jLabelUtmLatZone.setText( "UTM Latitude Zone" );
	jLabelUtmLatZone.setBorder( BorderFactory.createEmptyBorder( 10, 0, 2, 0 ) );

	add( jLabelUtmLatZone );
	jComboBoxUtmLatZone = new JComboBox( Err.fs_UTMLatZone );
	jComboBoxUtmLatZone.setSelectedIndex( 0 );
	jComboBoxUtmLatZone.setAlignmentX( LEFT_ALIGNMENT );
	jComboBoxUtmLatZone.setBackground( Color.white );
	Err.setComboBorder( jComboBoxUtmLatZone );
	jComboBoxUtmLatZone.setPreferredSize( new Dimension( 10000, 20 ) );
	jComboBoxUtmLatZone.setMaximumSize( new Dimension( 10000, 20 ) );
	jComboBoxUtmLatZone.setToolTipText( "Select the UTM latitude zone from the list" );
	add( jComboBoxUtmLatZone );

	// add a label, and a combobox for UTM longitude zone
	final JLabel jLabelUtmLongZone = new JLabel();
	jLabelUtmLongZone.setText( "UTM Longitude Zone" );
	jLabelUtmLongZone.setBorder( BorderFactory.createEmptyBorder( 10, 0, 2, 0 ) );

	add( jLabelUtmLongZone );
	jComboBoxUtmLongZone = new JComboBox( Err.fs_UTMLongZone );
	jComboBoxUtmLongZone.setAlignmentX( LEFT_ALIGNMENT );
	jComboBoxUtmLongZone.setSelectedIndex( 0 );
	jComboBoxUtmLongZone.setBackground( Color.white );
	Err.setComboBorder( jComboBoxUtmLongZone );
	jComboBoxUtmLongZone.setPreferredSize( new Dimension( 10000, 20 ) );
	jComboBoxUtmLongZone.setMaximumSize( new Dimension( 10000, 20 ) );
	jComboBoxUtmLongZone.setToolTipText( "Select the UTM longitude zone from the list" );
	add( jComboBoxUtmLongZone );

	// categories label and add-category button in a panel
	jLabelCategories.setSize( new Dimension( 140, 20 ) );
	jLabelCategories.setVisible( true );
	jLabelCategories.setText( "Vector Categories" );

	jButtonAddCategories.setMaximumSize( new Dimension( 90, 20 ) );
	jButtonAddCategories.setVisible( true );
	jButtonAddCategories.setText( "add category" );
	jButtonAddCategories.addActionListener( new ActionListener()
	{

		public void actionPerformed( ActionEvent e ) {
			jButtonAddCatActionPerformed( e );
		}
	} );

	jPanelCategories.setLayout( new BoxLayout( jPanelCategories, BoxLayout.LINE_AXIS ) );
	jPanelCategories.setBorder( BorderFactory.createEmptyBorder( 10, 0, 2, 1 ) );
	jPanelCategories.setAlignmentX( Component.LEFT_ALIGNMENT );
	jPanelCategories.add( jLabelCategories );
	jPanelCategories.add( Box.createHorizontalGlue() );
	jPanelCategories.add( jButtonAddCategories );
	add( jPanelCategories );

	Vector fvColumnLabels = new Vector();
	fvColumnLabels.addElement( "Number" );
	fvColumnLabels.addElement( "Label" );
	fvColumnLabels.addElement( "Colour" );

	defaultTableModelCategories.setColumnIdentifiers( fvColumnLabels );
	// Category numbers are assigned by addCatToTable and must stay in step with row positions, so
	// users cannot edit them.
	defaultTableModelCategories.setColumnEditability( 0, false );
	defaultTableModelCategories.addTableModelListener( new TableModelListener()
	{

		public void tableChanged( TableModelEvent e ) {
			jTableCatsChanged( e );
		}
	} );

	// The colour column is addressed by view index 2 in getValueAt and getCellEditor, so letting
	// users drag columns would make those calls hit the wrong column.
	jTableCategories.getTableHeader().setReorderingAllowed( false );
	jTableCategories.setModel( defaultTableModelCategories );
	jTableCategories.setVisible( true );

	// Index 2 must match the position of "Colour" in fvColumnLabels above.
	TableColumn tableColumnColor = jTableCategories.getColumnModel().getColumn( 2 );
	tableColumnColor.setCellRenderer( new ColorRenderer( true ) );
	setUpColorEditor( tableColumnColor );
	AndyTableModel.setTableColumnColour( jTableCategories, 0, Color.lightGray );

	jScrollPaneCategories.getViewport().add( jTableCategories );
	jScrollPaneCategories.setVisible( true );
	jScrollPaneCategories.setAlignmentX( Component.LEFT_ALIGNMENT );
	add( jScrollPaneCategories );

	jButtonHelp.setVisible( true );
	jButtonHelp.setText( "Help" );
	jButtonHelp.addActionListener( new ActionListener()
	{

		public void actionPerformed( ActionEvent e ) {
			Err.openHelpPage( helpFile );
		}
	} );

	jButtonCancel.setVisible( true );
	jButtonCancel.setText( "Cancel" );
	jButtonCancel.addActionListener( new ActionListener()
	{

		public void actionPerformed( ActionEvent e ) {
			closeFrame();
		}
	} );

	jButtonOK.setVisible( true );
	jButtonOK.setText( "OK" );

	jPanelButtons.setLayout( new BoxLayout( jPanelButtons, BoxLayout.LINE_AXIS ) );
	jPanelButtons.setBorder( BorderFactory.createEmptyBorder( 10, 0, 0, 0 ) );
	jPanelButtons.setAlignmentX( Component.LEFT_ALIGNMENT );
	jPanelButtons.add( Box.createHorizontalGlue() );
	jPanelButtons.add( jButtonHelp );
	jPanelButtons.add( Box.createRigidArea( new Dimension( 10, 0 ) ) );
	jPanelButtons.add( jButtonOK );
	jPanelButtons.add( Box.createRigidArea( new Dimension( 10, 0 ) ) );
	jPanelButtons.add( jButtonCancel );
	add( jPanelButtons );

}


// close the frame that this panel is in
private void closeFrame(){
	// Assumes the panel sits inside a JDialog; any other window gives a ClassCastException. The
	// dialog is hidden rather than disposed, so it can be shown again.
	JDialog topFrame = ( JDialog ) SwingUtilities.getWindowAncestor( this );
	topFrame.setVisible( false );
}

// called externally to initialise the frame with neccessary info.
public void setUpNewMapFileFrameVector( InFileWithCoords aIFWC ) {
	if ( Err.DEBUG )System.out.println( "in setUpNewMapFileFrameVector" );

	// if 'new' set up an initial category label
	if ( aIFWC.csNewOrImportOrModify.equals( "new" ) ) {
		// Index 0 is the fallback label and index 1 the first category's label.
		aIFWC.cs_AgeLabels[ 0 ] = "1";
		aIFWC.cs_AgeLabels[ 1 ] = "1";
	}

	// set the file type
	if ( aIFWC.isVEP() ) {
		jListFileType.setSelectedIndex( 0 );
	}
	else if ( aIFWC.isVEL() ) {
		jListFileType.setSelectedIndex( 1 );
	}
	else if ( aIFWC.isVES() ) {
		jListFileType.setSelectedIndex( 2 );
	}

	// clear the current settings
	defaultTableModelCategories.setNumRows( 0 );
	jPanelCategories.setLocation( 100, 180 );

	// add catergories
	if ( aIFWC.ciNumCategories == 0 ) aIFWC.ciNumCategories = 1;
	for ( int fiCat = 1; fiCat <= aIFWC.ciNumCategories; fiCat++ ) {
		if ( Err.DEBUG )System.out.println( "label=" + aIFWC.cs_AgeLabels[ fiCat ] + " color=" + aIFWC.cs_SexLabels[ fiCat ] );

		// if no colour yet, make one
		if ( aIFWC.cs_SexLabels[ fiCat ] == null ) {
			Color fColor = Colour.getJavaColor( fiCat );
			aIFWC.cs_SexLabels[ fiCat ] = Colour.hexCodeFromJavaColor( fColor );
		}

		// convert the text embedded hex colour of file back into a java colour
		Color color = Colour.javaColorFromString( aIFWC.cs_SexLabels[ fiCat ] );
		addCatToTable( aIFWC.cs_AgeLabels[ fiCat ], color );
		if ( aIFWC.cs_AgeLabels[ fiCat ] == null ) aIFWC.cs_AgeLabels[ fiCat ] = aIFWC.cs_AgeLabels[ 0 ];
	}

        // set the scale to the number of metres in coordinate file units
	if ( aIFWC.ciScale != 0 )
		jTextFieldScale.setText( "" + aIFWC.ciScale );
	// set the reference ellipsoid
        // default selection
	jComboBoxEllipsoid.setSelectedIndex( 21 );
        // here get the name for the specific item number from the externally derived string in aIFWC
	for ( int i = 0; i < Err.fs_Ellipsoid.length; i++ ) {
		// List names are compared with their spaces removed, so an entry "A B" matches a stored
		// "AB". A null or unmatched value leaves the default index 21 in place.
		if ( Err.fs_Ellipsoid[ i ].replace( " ", "" ).equals( aIFWC.cSReferenceEllipsoid ) ) {
			jComboBoxEllipsoid.setSelectedIndex( i );
			break;
		}
	}
	// set the UTM latitude zone
        // default to the first entry
	jComboBoxUtmLatZone.setSelectedIndex( 0 );
       // here get the name for the specific item number from the externally derived string in aIFWC
	for ( int i = 0; i < Err.fs_UTMLatZone.length; i++ ) {
		// Needs an exact match; no match leaves the first entry selected.
		if ( Err.fs_UTMLatZone[ i ].equals( aIFWC.cSLatitudeZone ) ) {
			jComboBoxUtmLatZone.setSelectedIndex( i );
			break;
		}
	}
	// set the UTM longitude zone
        // default to the first entry
	jComboBoxUtmLongZone.setSelectedIndex( 0 );
       // here get the name for the specific item number from the externally derived int in aIFWC
	for ( int i = 0; i < Err.fs_UTMLongZone.length; i++ ) {
		// The longitude zone is used directly as a list index. A value outside 0 to length-1
		// leaves the first entry selected.
		if ( i == aIFWC.ciLongitudeZone ) {
			jComboBoxUtmLongZone.setSelectedIndex( i );
			break;
		}
	}
}

// button to add a new category to the table
public void jButtonAddCatActionPerformed( ActionEvent e ) {
	// The next category number is the row count plus one. It serves as the default label and also
	// picks the default colour, e.g. with 3 rows the new category is "4", coloured by
	// Colour.getJavaColor(4).
	int fiIndex = jTableCategories.getRowCount() +1;
	addCatToTable( "" + fiIndex, Colour.getJavaColor( fiIndex )  );
} // jButtonAddCatActionPerformed()



/**
 * Appends one category row whose number is its 1-based position. Both the add button and setup use
 * this path, so the 49-row cap applies to each.
 */
public void addCatToTable( String asCat, Color acColor ) {
	Window parentWindow = SwingUtilities.getWindowAncestor( this );

	// When the cap is reached, the user is told and no row is added.
	if ( jTableCategories.getRowCount() == 49 ) {
		Err.boxUser( "A maximum of 49 analysis categories are permitted.\nIf this is limiting for you, please let us know", parentWindow );
		return;
	}

	// Create a new row to be added to the data model for jTableCategories.
	Vector fvRowContents = new Vector();

	// category number.
	fvRowContents.addElement( new Integer( jTableCategories.getRowCount() + 1 ) );
	// add the category label string
	fvRowContents.addElement( asCat );
        // add the colour 
	fvRowContents.addElement( acColor );

	// Add the row to the table's model.  Adding the row will automatically
	// cause a row to be added to the JTable.
	defaultTableModelCategories.addRow( fvRowContents );

	if ( Err.DEBUG )System.out.println( "in addCatToTable() added row : " + fvRowContents );
} // addCatToTable()


// called when the contents of jTableCategories change
public void jTableCatsChanged( TableModelEvent e ) {
	final Window parentWindow = SwingUtilities.getWindowAncestor( this );
	if ( Err.DEBUG )System.out.println( "IN jTableCatsChanged" );
	if ( Err.DEBUG ) System.out.println( "column=" + e.getColumn() + " 1st row=" + e.getFirstRow() + " last row=" + e.getLastRow() + " type=" + e.getType() );
	// abort if it wasn't a colour update
	if ( e.getType() == TableModelEvent.DELETE ) return;
	if ( e.getFirstRow() == TableModelEvent.HEADER_ROW ) return;
	// Insertions arrive as ALL_COLUMNS, so new rows are checked as well as colour edits.
	if ( e.getColumn() != 2 && e.getColumn() != TableModelEvent.ALL_COLUMNS ) return;

	// run through all categories and check they are different enough
	for ( int fiCat = e.getFirstRow() + 1; fiCat <= e.getLastRow() + 1; fiCat++ )  { // new values 1 row at a time please
		// The event gives 0-based rows, and the loop runs over 1-based category numbers.
		Color fcColour = ( ( Color ) jTableCategories.getValueAt( fiCat - 1, 2 ) );         //java row counts from zero, categories from 1, so subtract one for the java row number
		String fsColour = Colour.hexCodeFromJavaColor( fcColour );
		// there must be a cleaner way than this to get a reference to the editor attached to the table column
		ColorEditor colorEditor = ( ColorEditor ) ( ColorEditor ) jTableCategories.getCellEditor( fiCat - 1, 2 );
		for ( int fiCat2 = 1; fiCat2 < fiCat; fiCat2++ )  { // old ones, for checking
			if ( fiCat == fiCat2 ) continue; // don't check it against itself!
			Color fcColour2 = ( ( Color ) jTableCategories.getValueAt( fiCat2 - 1, 2 ) );
			String fsColour2 = Colour.hexCodeFromJavaColor( fcColour2 );
			// the two colours are the same! tell user
			if ( fsColour.equals( fsColour2 ) ) {
				Err.boxUser( "Two of your category colours are too close to each other\ncategories " + fiCat + " & " + fiCat2 + "\ncolours = " + fcColour.getRed() + "/" + fcColour.getGreen() + "/" + fcColour.getBlue() + " & " + fcColour2.getRed() + "/" + fcColour2.getGreen() + "/" + fcColour2.getBlue() + "\nchoose another colour", parentWindow );
				// bring up the colour chooser for the offending category
				colorEditor.publicCopyOfEditorComponent.doClick();
			}
		}
	}
}

// method to over-ride the listSelectionListener default, to ensure that a selection is always made
public void jListFileTypeValueChanged( ListSelectionEvent e ) {
	// A ctrl-click can clear the selection. Restoring the anchor keeps one file type selected, and
	// the event this fires sees a valid index, so it does not loop.
	if ( jListFileType.getSelectedIndex() == -1 ) {
		jListFileType.setSelectedIndex( jListFileType.getAnchorSelectionIndex() );
	}
}

// set up the editor for the jTableCategories colour column
public void setUpColorEditor( TableColumn tableColumn ) {
	//First, set up the button that brings up the dialog.
	final JButton button = new JButton( "" ) {
		public void setText( String s ) {
			//Button never shows text -- only color.
		}
	};
	button.setBackground( Color.white );
	// With no border and zero margin, the button's background fills the whole cell, so the cell
	// shows only the colour.
	button.setBorderPainted( false );
	button.setMargin( new Insets( 0, 0, 0, 0 ) );

	//Now create an editor to encapsulate the button, and
	//set it up as the editor for this column.
	final ColorEditor colorEditor = new ColorEditor( button );
	tableColumn.setCellEditor( colorEditor );

	// set up what happens when the user clicks the colour column of the table to choose a colour
	button.addActionListener( new ActionListener()
	{

		public void actionPerformed( ActionEvent e ) {
			// getNewColour is read as soon as setVisible returns, so the selector must block until
			// it closes. A null result keeps the previous colour.
			button.setBackground( colorEditor.currentColor );
			ColourSelector colourSelector = new ColourSelector( colorEditor.currentColor );
			colourSelector.setVisible( true );
			if ( colourSelector.getNewColour() != null )
				colorEditor.currentColor = colourSelector.getNewColour();
			colourSelector.dispose();

		}
	} );
}

	// Instance declarations
	JLabel jLabelFileType = new JLabel();
	JList jListFileType = new JList();
	JLabel jLabelScale = new JLabel();
	JTextField jTextFieldScale = new JTextField();
	JLabel jLabelCategories = new JLabel();
	JButton jButtonAddCategories = new JButton();
	JPanel jPanelCategories = new JPanel();
	JScrollPane jScrollPaneCategories = new JScrollPane();
	JTable jTableCategories = new JTable();
	JButton jButtonHelp = new JButton();
	JButton jButtonCancel = new JButton();
	JButton jButtonOK = new JButton();
	JPanel jPanelButtons = new JPanel();
	// combo boxes for the reference ellipsoid and the UTM latitude and longitude zones
	JComboBox jComboBoxEllipsoid = new JComboBox();
	JComboBox jComboBoxUtmLatZone = new JComboBox();
	JComboBox jComboBoxUtmLongZone = new JComboBox();

	// table model
	AndyTableModel defaultTableModelCategories = new AndyTableModel();

	// name of help page
	public String helpFile = "Input_%26_Graphics#New";

} // NewVectorFilePanel
