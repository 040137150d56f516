/*
 * Builds a two-part Swing panel where the user picks ranges of the current input file in one of
 * two ways: by clicking rows of a full ranges table, or by filtering on age, sex, month and year.
 * It then turns that choice into a coded selection string and a readable summary. initialiseRanges
 * loads an InFileWithCoords into the ranges table and four one-row attribute tables, and skips the
 * rebuild when the same file name comes back. In attribute mode every checkbox or column change
 * runs setRangeSelectionsFromAttributes, which rewrites the row selection of the ranges table; a
 * mouse press on that table switches to direct mode, where the filter returns at once.
 * storeSelections and updateWithPreviousSelections copy the mode, ticked boxes and chosen columns
 * or rows to and from a file object, while buildSelectionString and getDisplayString read the same
 * widgets.
 */
package ranges;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** This is the panel seen in the Section/Range editor.
The initialise function is called every time a new file is selected and handles setting up the ranges selection panel for that file.
*/

public class SelectionRangesPanel extends JPanel
{
	/**
	 * Holds the result of the last buildSelectionString call; it stays null until that method has
	 * run once, so getSelectionString returns null before then.
	 */
	private String sRangeSelStr;
/** Constructor sets up panel by calling two function:
 createControls() and createTableRanges().
*/
	public SelectionRangesPanel()
	{
		// createControls lays out the widgets, including the scroll pane that holds jTableRanges;
		// createTableRanges then sets that table's column labels, model and listeners. Neither
		// reads a file, so the tables stay empty until initialiseRanges is called.
		createControls();
		createTableRanges();
	}


/** Sets up all the controls of the selection ranges panel.
It sets all the listeners for the radio buttons and the checkboxes.
The creation of the scrollable central table displaying the ranges is done by
function createTableRanges().
*/
	public void createControls()
	{
		//rangesDirectly button
		rangesDirectlyRadioButton = new JRadioButton("Select ranges directly");
		rangesDirectlyRadioButton.setSelected(false);
		// An ItemListener fires on both select and deselect, so the isSelected test makes only the
		// select event act; it then passes the attribute scroll pane to Err.enableComponents with
		// false.
		rangesDirectlyRadioButton.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e)
			{
				if (rangesDirectlyRadioButton.isSelected()) Err.enableComponents(rangesAttributesScrollPane, false);
			}
		});
		//
		//rangesBy Attributes button
		rangesAttributesRadioButton = new JRadioButton("Select ranges by attributes");
		// Attribute mode is the starting choice. It is set before the listener is attached, so no
		// filtering runs while no file is loaded yet.
		rangesAttributesRadioButton.setSelected(true);
		rangesAttributesRadioButton.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e)
			{
				// The filter runs after this button is already selected, so the direct-mode early
				// return in setRangeSelectionsFromAttributes does not skip it; only then is the
				// attribute scroll pane passed to Err.enableComponents with true.
				if (rangesAttributesRadioButton.isSelected())
				{
					setRangeSelectionsFromAttributes();
					Err.enableComponents(rangesAttributesScrollPane, true);
				}
			}
		});
		//
		//group radio buttons
		ButtonGroup radioGroup = new ButtonGroup();
		// The group makes the two buttons exclusive, so selecting one fires a deselect event on
		// the other as well as a select event on itself.
		radioGroup.add(rangesDirectlyRadioButton);
		radioGroup.add(rangesAttributesRadioButton);
		//Total selected label
		//
		jLabelTotalRanges.setVisible(true);
		// Starts at zero; the selection listener set in createTableRanges rewrites this text with
		// the number of selected rows on every change.
		jLabelTotalRanges.setText("Total selected: 0");
		jLabelTotalRanges.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabelTotalRanges.setHorizontalAlignment(SwingConstants.RIGHT);

		//PutbuttongroupandlabelinaBoxLayout
		JPanel rangeButtonPane = new JPanel();
		rangeButtonPane.setLayout(new BoxLayout(rangeButtonPane, BoxLayout.LINE_AXIS));
		rangeButtonPane.add(rangesDirectlyRadioButton);
		rangeButtonPane.add(Box.createHorizontalGlue());
		rangeButtonPane.add(jLabelTotalRanges);

		//scrollpaneforrangesList
		JScrollPane rangesListScrollPane = new JScrollPane();
		rangesListScrollPane.setVisible(true);
		// jTableRanges is created with its field, so it can be placed here before
		// createTableRanges gives it a model.
		rangesListScrollPane.getViewport().add(jTableRanges);
		//
		//panel containing all the ranges selction elements
		JPanel rangesPanel = new JPanel();
		rangesPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),BorderFactory.createTitledBorder("<html><b>Ranges</b></html>")),BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		rangesPanel.setLayout(new BoxLayout(rangesPanel ,BoxLayout.PAGE_AXIS ));
		// Preferred and maximum size share the same 400 by 1000 value, which caps the width of
		// this half under the outer BoxLayout; the attributes half uses the same numbers.
		rangesPanel.setPreferredSize(new Dimension(400,1000));
		rangesPanel.setMaximumSize(new Dimension(400,1000));
		rangesPanel.setVisible(true);
		rangesPanel.add(rangeButtonPane);
		rangesPanel.add(rangesListScrollPane);
		//
		//PutbuttongroupandlabelinaBoxLayout
		JPanel rangeAttributesButtonPane = new JPanel();
		rangeAttributesButtonPane.setLayout(new BoxLayout(rangeAttributesButtonPane, BoxLayout.LINE_AXIS));
		rangeAttributesButtonPane.add(rangesAttributesRadioButton);
		rangeAttributesButtonPane.add(Box.createHorizontalGlue());
		//
		//Ageswitch
		jCheckBoxAge.setOpaque(false);
		jCheckBoxAge.setVisible(true);
		jCheckBoxAge.setText("age");
		jCheckBoxAge.setHorizontalTextPosition(SwingConstants.LEFT);
		jCheckBoxAge.setHorizontalAlignment(SwingConstants.RIGHT);
		// The listener is attached before setSelected(false), but a new checkbox already starts
		// unticked, so that call changes nothing and fires no event.
		jCheckBoxAge.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
			 	checkboxItemStateChanged(jCheckBoxAge, jTableAge, jScrollPaneAge, jLabelAge);
			}
		});
		jCheckBoxAge.setSelected(false);
		//ageNOTswitchedbutton->"allselected"label
		jLabelAge.setVisible(true);
		jLabelAge.setBackground(new java.awt.Color(192, 192, 192));
		jLabelAge.setOpaque(true);
		jLabelAge.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new java.awt.Color(122, 138, 153, 255)), BorderFactory.createEmptyBorder(0, 2, 0, 2)));
		jLabelAge.setText("all selected");
		//TableJTableAge
		jTableAge.setColumnSelectionAllowed(true);
		jTableAge.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jTableAge.setCellSelectionEnabled(true);
		jTableAge.setVisible(true);
		jTableAge.setOpaque(false);
		jTableAge.setRowSelectionAllowed(false);
		jTableAge.setRowHeight(20);

		// Listens on the column selection model because these tables select columns only. In
		// attribute mode every change re-filters the ranges table, including the clear or
		// select-all done when the box is ticked or unticked.
		jTableAge.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e)
			{
				setRangeSelectionsFromAttributes();
			}
		});
		//
		//TablesForRangesbyAttributesjScrollPaneAge
		//
		jScrollPaneAge.setOpaque(false);
		// Hidden at start because the checkbox starts unticked; it shares its grid cell with
		// jLabelAge, and checkboxItemStateChanged keeps exactly one of the two visible.
		jScrollPaneAge.setVisible(false);
	   	jScrollPaneAge.getViewport().add(jTableAge);
		jScrollPaneAge.setPreferredSize(new java.awt.Dimension(100, 20));
		// The table has a single row, so a vertical bar is never needed; only a horizontal bar can
		// appear when many columns overflow the pane.
		jScrollPaneAge.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		//
		//Sexswitch
		jCheckBoxSex.setOpaque(false);
		jCheckBoxSex.setVisible(true);
		jCheckBoxSex.setText("sex");
		jCheckBoxSex.setHorizontalTextPosition(SwingConstants.LEFT);
		jCheckBoxSex.setHorizontalAlignment(SwingConstants.RIGHT);
		jCheckBoxSex.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
			 	checkboxItemStateChanged(jCheckBoxSex, jTableSex, jScrollPaneSex, jLabelSex);
			}
		});
		jCheckBoxSex.setSelected(false);
		//sexNOTswitchedbutton->"allselected"label
		jLabelSex.setVisible(true);
		jLabelSex.setBackground(new java.awt.Color(192, 192, 192));
		jLabelSex.setOpaque(true);
		jLabelSex.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new java.awt.Color(122, 138, 153, 255)),BorderFactory.createEmptyBorder(0, 2, 0, 2)));
		jLabelSex.setText("all selected");
		//TableJTableSex
		jTableSex.setColumnSelectionAllowed(true);
		jTableSex.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jTableSex.setCellSelectionEnabled(true);
		jTableSex.setVisible(true);
		jTableSex.setOpaque(false);
		jTableSex.setRowSelectionAllowed(false);
		jTableSex.setRowHeight(20);

		jTableSex.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e)
			{
				setRangeSelectionsFromAttributes();
			}
		});

		//TablesForRangesbyAttributesjScrollPaneSex
		jScrollPaneSex.setOpaque(false);
		jScrollPaneSex.setVisible(false);
		jScrollPaneSex.getViewport().add(jTableSex);
		jScrollPaneSex.setPreferredSize(new java.awt.Dimension(100, 20));
		jScrollPaneSex.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		//
		//Monthswitch
		jCheckBoxMonth.setOpaque(false);
		jCheckBoxMonth.setVisible(true);
		jCheckBoxMonth.setText("month");
		jCheckBoxMonth.setHorizontalTextPosition(SwingConstants.LEFT);
		jCheckBoxMonth.setHorizontalAlignment(SwingConstants.RIGHT);
		jCheckBoxMonth.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
			 	checkboxItemStateChanged(jCheckBoxMonth, jTableMonth, jScrollPaneMonth, jLabelMonth);
			}
		});
		jCheckBoxMonth.setSelected(false);
		//monthNOTswitchedbutton->"allselected"label
		jLabelMonth.setVisible(true);
		jLabelMonth.setBackground(new java.awt.Color(192, 192, 192));
		jLabelMonth.setOpaque(true);
		jLabelMonth.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new java.awt.Color(122, 138, 153, 255)),BorderFactory.createEmptyBorder(0, 2, 0, 2)));
		jLabelMonth.setText("all selected");
		//TableJTableMonth
		jTableMonth.setColumnSelectionAllowed(true);
		jTableMonth.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jTableMonth.setCellSelectionEnabled(true);
		jTableMonth.setVisible(true);
		jTableMonth.setOpaque(false);
		jTableMonth.setRowSelectionAllowed(false);
		jTableMonth.setRowHeight(20);

		jTableMonth.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e)
			{
				setRangeSelectionsFromAttributes();
			}
		});
		//
		//TablesForRangesbyAttributesjScrollPaneMonth
		jScrollPaneMonth.setOpaque(false);
		jScrollPaneMonth.setVisible(false);
		jScrollPaneMonth.getViewport().add(jTableMonth);
		jScrollPaneMonth.setPreferredSize(new java.awt.Dimension(100, 20));
		jScrollPaneMonth.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		//
		//Yearswitch
		jCheckBoxYear.setOpaque(false);
		jCheckBoxYear.setVisible(true);
		jCheckBoxYear.setText("year");
		jCheckBoxYear.setHorizontalTextPosition(SwingConstants.LEFT);
		jCheckBoxYear.setHorizontalAlignment(SwingConstants.RIGHT);
		jCheckBoxYear.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
			 	checkboxItemStateChanged(jCheckBoxYear, jTableYear, jScrollPaneYear, jLabelYear);
			}
		});
		jCheckBoxYear.setSelected(false);
		//yearNOTswitchedbutton->"allselected"label
		jLabelYear.setVisible(true);
		jLabelYear.setBackground(new java.awt.Color(192, 192, 192));
		jLabelYear.setOpaque(true);
		jLabelYear.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new java.awt.Color(122, 138, 153, 255)),BorderFactory.createEmptyBorder(0, 2, 0, 2)));
		jLabelYear.setText("all selected");
		//TableJTableYear
		jTableYear.setColumnSelectionAllowed(true);
		jTableYear.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jTableYear.setCellSelectionEnabled(true);
		jTableYear.setVisible(true);
		jTableYear.setOpaque(false);
		jTableYear.setRowSelectionAllowed(false);
		jTableYear.setRowHeight(20);

		jTableYear.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e)
			{
				setRangeSelectionsFromAttributes();
			}
		});
		//
		//TablesForRangesbyAttributesjScrollPaneYear
		jScrollPaneYear.setOpaque(false);
		jScrollPaneYear.setVisible(false);
		jScrollPaneYear.getViewport().add(jTableYear);
		jScrollPaneYear.setPreferredSize(new java.awt.Dimension(100, 20));
		jScrollPaneYear.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		//
		//
		//set paneltorangesAttributesByScrollPaneusinggridbaglayout
		GridBagLayout gblColumns = new GridBagLayout();
		GridBagConstraints cColumns = new GridBagConstraints();

		JPanel rangesAttributesInnerPanel = new JPanel();
		rangesAttributesInnerPanel.setLayout(gblColumns);

		//agecheckboxincol1andlabel/table
		//setthegridsize/position
		cColumns.fill = GridBagConstraints.HORIZONTAL;
		cColumns.anchor = GridBagConstraints.NORTHWEST;
		cColumns.gridx = 0;
		cColumns.gridy = 0;
		cColumns.weightx = 0.1;
		cColumns.insets = new Insets(3, 3, 0, 0); //top,left,bottom,right
		rangesAttributesInnerPanel.add(jCheckBoxAge, cColumns);
		//
		cColumns.anchor = GridBagConstraints.WEST;
		cColumns.gridx = 1;
		cColumns.gridy = 0;
		cColumns.weightx = 0.9;
		cColumns.insets = new Insets(3, 0, 0, 3); //top,left,bottom,right
		rangesAttributesInnerPanel.add(jLabelAge, cColumns);
		//
		cColumns.anchor = GridBagConstraints.WEST;
		cColumns.gridx = 1;
		cColumns.gridy = 0;
		cColumns.weightx = 0.9;
		cColumns.insets = new Insets(3, 0, 0, 3); //top,left,bottom,right
		// Same cell (1,0) as jLabelAge: the label and the table overlay each other, and visibility
		// decides which one shows. Sex, month and year repeat this in rows 1 to 3.
		rangesAttributesInnerPanel.add(jScrollPaneAge, cColumns);
		//
		//sexcheckboxincol1andlabel/table
		cColumns.anchor = GridBagConstraints.NORTHWEST;
		cColumns.gridx = 0;
		cColumns.gridy = 1;
		cColumns.weightx = 0.1;
		cColumns.insets = new Insets(3, 3, 0, 0); //top,left,bottom,right
		rangesAttributesInnerPanel.add(jCheckBoxSex, cColumns);
		//
		cColumns.anchor = GridBagConstraints.WEST;
		cColumns.gridx = 1;
		cColumns.gridy = 1;
		cColumns.weightx = 0.9;
		cColumns.insets = new Insets(3, 0, 0, 3); //top,left,bottom,right
		rangesAttributesInnerPanel.add(jLabelSex, cColumns);
		//
		cColumns.anchor = GridBagConstraints.WEST;
		cColumns.gridx = 1;
		cColumns.gridy = 1;
		cColumns.weightx = 0.9;
		cColumns.insets = new Insets(3, 0, 0, 3); //top,left,bottom,right
		rangesAttributesInnerPanel.add(jScrollPaneSex, cColumns);

		//monthcheckboxincol1andlabel/table
		cColumns.anchor = GridBagConstraints.NORTHWEST;
		cColumns.gridx = 0;
		cColumns.gridy = 2;
		cColumns.weightx = 0.1;
		cColumns.insets = new Insets(3, 3, 0, 0); //top,left,bottom,right
		rangesAttributesInnerPanel.add(jCheckBoxMonth, cColumns);
		//
		cColumns.anchor = GridBagConstraints.WEST;
		cColumns.gridx = 1;
		cColumns.gridy = 2;
		cColumns.weightx = 0.9;
		cColumns.insets = new Insets(3, 0, 0, 3); //top,left,bottom,right
		rangesAttributesInnerPanel.add(jLabelMonth, cColumns);
		//
		cColumns.anchor = GridBagConstraints.WEST;
		cColumns.gridx = 1;
		cColumns.gridy = 2;
		cColumns.weightx = 0.9;
		cColumns.insets = new Insets(3, 0, 0, 3); //top,left,bottom,right
		rangesAttributesInnerPanel.add(jScrollPaneMonth, cColumns);

		//yearcheckboxincol1andlabel/table
		cColumns.anchor = GridBagConstraints.NORTHWEST;
		cColumns.gridx = 0;
		cColumns.gridy = 3;
		cColumns.weightx = 0.1;
		cColumns.insets = new Insets(3, 3, 0, 0); //top,left,bottom,right
		rangesAttributesInnerPanel.add(jCheckBoxYear, cColumns);
		//
		cColumns.anchor = GridBagConstraints.WEST;
		cColumns.gridx = 1;
		cColumns.gridy = 3;
		cColumns.weightx = 0.9;
		cColumns.insets = new Insets(3, 0, 0, 3); //top,left,bottom,right
		rangesAttributesInnerPanel.add(jLabelYear, cColumns);
		//
		cColumns.anchor = GridBagConstraints.WEST;
		cColumns.gridx = 1;
		cColumns.gridy = 3;
		cColumns.weightx = 0.9;
		cColumns.insets = new Insets(3, 0, 0, 3); //top,left,bottom,right
		rangesAttributesInnerPanel.add(jScrollPaneYear, cColumns);

		//column1-filler panel taking up the remaining space
		cColumns.anchor = GridBagConstraints.NORTHWEST;
		// fill switches to BOTH and weighty to 1.0 only for this last row, so the filler panels
		// absorb all spare height and keep the four attribute rows packed at the top; the rows
		// above keep weighty 0.
		cColumns.fill = GridBagConstraints.BOTH;
		cColumns.gridx = 0;
		cColumns.gridy = 4;
		cColumns.weightx = 0.1;
		cColumns.weighty = 1.0;
		cColumns.insets = new Insets(3, 3, 0, 0); //top,left,bottom,right
		JPanel col1Panel = new JPanel();
	  	rangesAttributesInnerPanel.add(col1Panel, cColumns);

		//column2-filler panel
		cColumns.gridx = 1;
		cColumns.gridy = 4;
		cColumns.weightx = 0.9;
		cColumns.insets = new Insets(3, 0, 0, 3); //top,left,bottom,right
		JPanel col2Panel = new JPanel();
	  	rangesAttributesInnerPanel.add(col2Panel, cColumns);
		//
		//
		rangesAttributesScrollPane.setVisible(true);
		// The inner grid panel becomes the view of this scroll pane, the same pane that the radio
		// listeners pass to Err.enableComponents.
		rangesAttributesScrollPane.getViewport().add(rangesAttributesInnerPanel);


		//panelcontainingrangeAttributesselctionelements
		JPanel rangesAttributesPanel = new JPanel();
		rangesAttributesPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5),BorderFactory.createTitledBorder("<html><b>Range Attributes</b></html>")),BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		rangesAttributesPanel.setLayout(new BoxLayout(rangesAttributesPanel ,BoxLayout.PAGE_AXIS ));
		rangesAttributesPanel.setPreferredSize(new Dimension(400,1000));
		rangesAttributesPanel.setMaximumSize(new Dimension(400,1000));
		rangesAttributesPanel.setVisible(true);
		rangesAttributesPanel.add(rangeAttributesButtonPane);
		rangesAttributesPanel.add(rangesAttributesScrollPane);
		//
		//panelcontaining rangesAttributesPanel(foralignmentpurposes)
		rangesAttributesCoresPanel = new JPanel();
		rangesAttributesCoresPanel.setLayout(new BoxLayout(rangesAttributesCoresPanel ,BoxLayout.PAGE_AXIS ));
		rangesAttributesCoresPanel.setPreferredSize(new Dimension(400,1000));
		rangesAttributesCoresPanel.setMaximumSize(new Dimension(400,1000));
		rangesAttributesCoresPanel.add(rangesAttributesPanel);
		//
		//
		//sectionpanel(mainpanelofthiswindow!)
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		setVisible(true);
		add(rangesPanel);
		add(rangesAttributesCoresPanel);
	}



/** Sets up the main ranges table, in which all the ranges for the current file are displayed: the column labels, the table model and the selection listeners.
*/
	public void createTableRanges()
	{
		// The eight labels must match the eight values fillTableRangesLocation puts in each row;
		// the vector is passed with the rows to setDataVector there. Clearing first keeps a second
		// call from adding the labels twice.
		cvColumnLabelsRanges.clear();
		cvColumnLabelsRanges.addElement("No.");
		cvColumnLabelsRanges.addElement("ID");
		cvColumnLabelsRanges.addElement("Age");
		cvColumnLabelsRanges.addElement("Sex");
		cvColumnLabelsRanges.addElement("Month");
		cvColumnLabelsRanges.addElement("Year");
		cvColumnLabelsRanges.addElement("focalE");
		cvColumnLabelsRanges.addElement("focalN");
		jTableRanges.setModel(defaultTableModelRanges);
		// Reordering is off, so the shown column order stays the order of these labels.
		jTableRanges.getTableHeader().setReorderingAllowed(false);
		jTableRanges.setVisible(true);
		// Registering a ListSelectionListener to count
		// how many rows are actually selected
		ListSelectionModel jTableRangesSelectionModel = jTableRanges.getSelectionModel();
		jTableRangesSelectionModel.addListSelectionListener( new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				 // Counts the selection in the view, so it also counts rows chosen by
				 // setRangeSelectionsFromAttributes and the select-all done in
				 // fillTableRangesLocation.
				 jLabelTotalRanges.setText("Total selected: " + jTableRanges.getSelectedRows().length);
			}
		});
		// Any press on the table, even on a row already selected, switches to direct mode; from
		// then on setRangeSelectionsFromAttributes returns at once, so hand-picked rows are not
		// overwritten by the attribute filter.
		jTableRanges.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
		 	{
				rangesDirectlyRadioButton.setSelected(true);
		 	}
		});
		defaultTableModelRanges.setWholeTableNonEditable(true);
	}


/** Fill the main ranges table with the ranges from the current file.
*/
	public void fillTableRangesLocation()
	{
		Vector fvRows = new Vector();
		Vector fvRowContents;

		// Rows are built from the range count of the current file, read through inFileWithCoords,
		// which initialiseRanges sets before calling this.
		int fiNumRanges = inFileWithCoords.ciNumRangesInFile;
		for (int fiRangeNum=0; fiRangeNum < fiNumRanges; fiRangeNum++)
		{
			fvRowContents = new Vector();
			// The 'No.' column is one-based, range index plus one, the same numbering
			// buildSelectionString and getDisplayString use.
			fvRowContents.addElement(new Integer(fiRangeNum+1));
			fvRowContents.addElement(inFileWithCoords.getLabelID(fiRangeNum));
			fvRowContents.addElement(new String(inFileWithCoords.getLabelAge(fiRangeNum)));
			fvRowContents.addElement(new String(inFileWithCoords.getLabelSex(fiRangeNum)));
			fvRowContents.addElement(new Integer(inFileWithCoords.getLabelMonth(fiRangeNum)));
			fvRowContents.addElement(new Integer(inFileWithCoords.getLabelYear(fiRangeNum)));
			fvRowContents.addElement(inFileWithCoords.getLabelNestEasString(fiRangeNum));
			fvRowContents.addElement(inFileWithCoords.getLabelNestNasString(fiRangeNum));

			fvRows.addElement(fvRowContents);
		}

		// setDataVector replaces both rows and column labels, so the table is fully rebuilt for
		// each new file.
		defaultTableModelRanges.setDataVector(fvRows, cvColumnLabelsRanges);

		AndyTableModel.setTableColumnColour(jTableRanges, 0, Color.lightGray);
		// Every row starts selected, which agrees with attribute mode with no box ticked, where
		// every range matches; with 3 ranges the interval is rows 0 to 2.
		jTableRanges.setRowSelectionInterval(0, (fiNumRanges-1)); //so it will syncronise with the "total selected" number
	}


/** fillRangeAttributeTable table creates the small (one row) attribute tables next to Age, Sex, Month and Year.
@param table, scrollPanel, totalLables - refer to the table, its scrollpanel and number of labels (i.e. columns) recpectively.
@param labelArray - is the array of labels to fill the table columns with.
*/
	private void fillRangeAttributeTable(JTable table, JScrollPane scrollPane, int totalLabels, String[] labelArray)
	{
		// One row with totalLabels columns; labelArray must hold at least totalLabels entries, and
		// column i shows labelArray[i].
		AndyTableModel tableModel = new AndyTableModel(1, totalLabels, false);
		for (int i = 0; i < totalLabels; i++)
		{
			tableModel.setValueAt(labelArray[i], 0, i);
		}
		table.setModel(tableModel);
		// With the header removed, addNotify has the table reconfigure its enclosing scroll pane,
		// which sets the pane's column header view to the now-null header so no header strip stays
		// above the single row.
		table.setTableHeader(null);
		table.addNotify();

		//allocate the width of the columns according to number of columns
		if (totalLabels<5) //e.g.yes/no
		{
			// Fewer than 5 values, such as a short sex list: the columns stretch to share the
			// 100-pixel width, so nothing scrolls.
			scrollPane.setPreferredSize(new Dimension(100, 19));
			table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		}
		else //if values are 2-digit numbers
		{
			// 5 or more values, e.g. the 13 month columns: each is set to 20 pixels, 260 in all,
			// wider than the 100-pixel pane, so the table scrolls sideways, and the pane is 35
			// pixels high instead of 19, leaving room below the 19-pixel row.
			scrollPane.setPreferredSize(new Dimension(100, 35));
			TableColumn myColumn;
 			TableColumnModel colModelMonth = table.getColumnModel();
			table.setRowHeight(19);
			for (int i = 0; i < totalLabels; i++)
			{
				myColumn = colModelMonth.getColumn(i);
				myColumn.setPreferredWidth(20);
			}
		}
	}


/** initialiseRanges - before filling up any of the tables it checks whether the ranges filename has changed since the last time this file was opened and displayed - if it hasn't, then all previously constructed tables are preserved on the screen.
*/
	 public void initialiseRanges(InFileWithCoords aInFileRange)
	 {
	 	// Thirteen month columns: column 0 shows -9 and columns 1 to 12 show months 1 to 12, so a
	 	// month's column index equals its number; the filter and the 0 to 12 loops in
	 	// storeSelections and updateWithPreviousSelections rely on this.
	 	String[] monthLabels = {"-9", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};

		//only re--initialise if this file is not the same file displayed last time
	 	if ((inFileWithCoords == null) || (!inFileWithCoords.csInFileName.equals(aInFileRange.csInFileName)))
		{
			// Stored before fillTableRangesLocation, which reads the file through this field. The
			// age and sex tables below get one more column than their label count, so cs_AgeLabels
			// and cs_SexLabels must hold count plus one entries.
			inFileWithCoords = aInFileRange;
			//**TABLEOFRANGES
			fillTableRangesLocation();
			//
			//**AGESTABLE
			fillRangeAttributeTable(jTableAge, jScrollPaneAge, aInFileRange.ciNumAgeLabels + 1, aInFileRange.cs_AgeLabels);
			//
			//**SEXTABLE
			fillRangeAttributeTable(jTableSex, jScrollPaneSex, aInFileRange.ciNumSexLabels + 1, aInFileRange.cs_SexLabels);
			//
			//**MONTHSTABLE
			fillRangeAttributeTable(jTableMonth, jScrollPaneMonth, monthLabels.length, monthLabels);
			//
			//**YEARSTABLE works for all years from the minimum year in the file to the maximum year
			int totalYears = 1 + aInFileRange.ciLabelYearMax - aInFileRange.ciLabelYearMin;
			// One column per year from min to max inclusive: with min 1998 and max 2001,
			// totalYears is 4 and the labels are 1998 to 2001, so column i stands for min plus i.
			String[] yearLabels = new String[totalYears];
			for (int i = 0; i < totalYears; i++)
			{
				yearLabels[i] = "" + (aInFileRange.ciLabelYearMin + i);
			}
			fillRangeAttributeTable(jTableYear, jScrollPaneYear, totalYears, yearLabels);
		}
	 }

	/**
	 * Restores a saved choice from aInFile into the widgets, the reverse of storeSelections. Each
	 * setSelected call can fire the radio and checkbox listeners, and each added column fires the
	 * filter again, so in attribute mode the ranges table is rewritten several times and the last
	 * pass matches the restored columns. Column counts come from aInFile and must fit the tables
	 * built by initialiseRanges.
	 */
	public void updateWithPreviousSelections(InFile aInFile)
	{
		//rangesDirectly
		if (aInFile.cbRangeListSelection)
		{
			// Cleared before switching to direct mode, then rows with a true stored flag are added
			// one by one; once direct mode is on, the attribute changes further down leave these
			// rows alone.
			jTableRanges.clearSelection();
			rangesDirectlyRadioButton.setSelected(true);
			for (int i=0; i < aInFile.ciNumRangesInFile; i++)
			{
				if (aInFile.getRangeListSelections(i))
				{
					jTableRanges.addRowSelectionInterval(i, i);
				}
			}
		}
		else
		{
			// Selecting attribute mode re-runs the filter only if the mode actually changes; the
			// checkbox and column changes below trigger it again anyway.
			rangesAttributesRadioButton.setSelected(true);
		}
		//
		//Age
		if (aInFile.cbAgeSelection)
		{
			jCheckBoxAge.setSelected(true);
			// setSelected(true) clears the table only when the box was unticked before, through
			// checkboxItemStateChanged; this explicit clear covers a box that was already ticked,
			// so stale columns do not mix with the restored ones.
			jTableAge.clearSelection();
			for (int i = 0; i < aInFile.ciNumAgeLabels + 1; i++)
			{
				if (aInFile.cb_AgeSelections[i]) jTableAge.addColumnSelectionInterval(i, i);
			}
		}
		else
		{
			jCheckBoxAge.setSelected(false);
		}
		//
		//Sex
		if (aInFile.cbSexSelection)
		{
			jCheckBoxSex.setSelected(true);
			jTableSex.clearSelection();
			for (int i = 0; i < aInFile.ciNumSexLabels + 1; i++)
			{
				if (aInFile.cb_SexSelections[i]) jTableSex.addColumnSelectionInterval(i, i);
			}
		}
		else
		{
			jCheckBoxSex.setSelected(false);
		}
		//
		//Month
		if (aInFile.cbMonthSelection)
		{
			jCheckBoxMonth.setSelected(true);
			jTableMonth.clearSelection();
			// Month always has 13 columns, indexes 0 to 12, matching the monthLabels set in
			// initialiseRanges.
			for (int i = 0; i <= 12; i++)
			{
				if (aInFile.cb_MonthSelections[i]) jTableMonth.addColumnSelectionInterval(i, i);
			}
		}
		else
		{
			jCheckBoxMonth.setSelected(false);
		}
		//
		//Year
		if (aInFile.cbYearSelection)
		{
			jCheckBoxYear.setSelected(true);

			jTableYear.clearSelection();
			// Year columns start at the stored min year, so index i is year min plus i;
			// cvYearSelections holds one Boolean per column, in order.
			int fiYears = 1 + aInFile.ciLabelYearMax - aInFile.ciLabelYearMin;
			for (int i = 0; i < fiYears; i++)
			{
				if (((Boolean)aInFile.cvYearSelections.get(i)).booleanValue()) jTableYear.addColumnSelectionInterval(i, i);
			}
		}
		else
		{
			jCheckBoxYear.setSelected(false);
		}
	}


	/**
	 * Ticking clears the table, so in attribute mode no range matches that attribute until a
	 * column is picked; unticking selects every column and shows the 'all selected' label.
	 * clearSelection and selectAll fire the column listener only when the selection changes, so
	 * the call at the end makes sure the filter runs at least once.
	 */
	public void checkboxItemStateChanged(JCheckBox checkbox, JTable table, JScrollPane tableScrollPane, JLabel label)
	{
		if (checkbox.isSelected())
		{
			table.clearSelection();
			tableScrollPane.setVisible(true);
			label.setVisible(false);
		}
		else
		{
			table.selectAll();
			tableScrollPane.setVisible(false);
			label.setVisible(true);
		}
		setRangeSelectionsFromAttributes();
	}

/** Selects the appropriate rows in the Range selection Table depending on selections in the Ranges Attribute tables (i.e. age,
sex, month and year). An attribute whose checkbox is not ticked matches every range.
*/
	public void setRangeSelectionsFromAttributes()
	{

		// Returns at once in direct mode so rows picked by hand are kept; this is why radio,
		// checkbox and column listeners can all call it.
		if (rangesDirectlyRadioButton.isSelected()) return;
		// Rows are rebuilt from nothing on each call, and each range is tested against all four
		// attributes; a range is selected only when all four tests pass. It reads
		// inFileWithCoords, which initialiseRanges sets.
		jTableRanges.clearSelection();
		for (int range = 0; range < inFileWithCoords.ciNumRangesInFile; range++)
		{
			// Each flag starts false and becomes true either when its box is unticked or when a
			// selected column matches the range; a ticked box with no selected columns therefore
			// matches no range, leaving the table with no rows selected.
			boolean fbSelectedForAge = false, fbSelectedForSex = false, fbSelectedForMonth = false, fbSelectedForYear = false;
			//age
			if (jCheckBoxAge.isSelected())
			{
				int[] fi_SelectedAges = jTableAge.getSelectedColumns();
				for (int i = 0; i < Array.getLength(fi_SelectedAges); i++)
				{
					// Age and sex compare the selected column index with the range's label index,
					// so the column order must follow the order of the file's label arrays.
					if (fi_SelectedAges[i] == inFileWithCoords.getLabelAgeIndex(range))
					{
						fbSelectedForAge = true;
						break;
					}
				}
			}
			else
			{
				fbSelectedForAge = true;
			}
			//
			//sex
			if (jCheckBoxSex.isSelected())
			{
				int[] fi_SelectedSexes = jTableSex.getSelectedColumns();
				for (int i = 0; i < Array.getLength(fi_SelectedSexes); i++)
				{
					if (fi_SelectedSexes[i] == inFileWithCoords.getLabelSexIndex(range))
					{
						fbSelectedForSex = true;
						break;
					}
				}
			}
			else
			{
				fbSelectedForSex = true;
			}
			//
			//month
			if (jCheckBoxMonth.isSelected())
			{
				int[] fi_SelectedMonths = jTableMonth.getSelectedColumns();
				for (int i = 0; i < Array.getLength(fi_SelectedMonths); i++)
				{
					// Columns 1 to 12 hold months 1 to 12, so index equals month. Column 0 holds
					// -9 and is matched by the test below: a range with month -9 matches when
					// column 0 is selected.
					if (fi_SelectedMonths[i] == inFileWithCoords.getLabelMonth(range))
					{
						fbSelectedForMonth = true;
						break;
					}
					if ((fi_SelectedMonths[i] == 0) && (inFileWithCoords.getLabelMonth(range) == -9))
					{
						fbSelectedForMonth = true;
						break;
					}
				}
			}
			else
			{
				fbSelectedForMonth = true;
			}
			//
			//year
			if (jCheckBoxYear.isSelected())
			{
				int [] fi_SelectedYears = jTableYear.getSelectedColumns();
				for (int i = 0; i < Array.getLength(fi_SelectedYears); i++)
				{
					// Year column i stands for ciLabelYearMin plus i: with min 1998, column 2
					// matches a range from year 2000.
					if (inFileWithCoords.ciLabelYearMin + fi_SelectedYears[i] == inFileWithCoords.getLabelYear(range))
					{
						fbSelectedForYear = true;
						break;
					}
				}
			}
			else
			{
				fbSelectedForYear = true;
			}
			//
			if (fbSelectedForAge && fbSelectedForSex && fbSelectedForMonth && fbSelectedForYear) jTableRanges.addRowSelectionInterval(range, range);
		}
	}


/** Resets the choice to 'radioButton-rangesByAttributes' with all attribute checkboxes off (allRanges selected).
*/
	public void clearSelections()
	{
		// The radio is set first so the filter is not skipped by the direct-mode return; each
		// untick that changes a box fires checkboxItemStateChanged, which selects the whole table
		// and shows the 'all selected' label. With no box ticked every range matches.
		rangesAttributesRadioButton.setSelected(true);

		jCheckBoxAge.setSelected(false);
		jCheckBoxSex.setSelected(false);
		jCheckBoxMonth.setSelected(false);
		jCheckBoxYear.setSelected(false);
	}


/** Stores the current selections of the panel in the given file object.
*/
	public void storeSelections(InFileWithCoords aInFile)
	{
		// Only one mode is stored: in direct mode every attribute flag is forced false, and in
		// attribute mode the range-list flag is false and the per-range flags keep their old
		// values.
		if (rangesDirectlyRadioButton.isSelected())
		{
			aInFile.cbRangeListSelection = true;
			for (int i = 0; i < aInFile.ciNumRangesInFile; i++)
			{
				// One flag per range row, in table order, taken from the row selection.
				aInFile.setRangeListSelections(jTableRanges.isRowSelected(i), i);
			}

			//set all other checkboxes, even if they are invisible (disabled) because of the radio button 'rangesList'
			aInFile.cbAgeSelection = false;
			aInFile.cbSexSelection = false;
			aInFile.cbMonthSelection = false;
			aInFile.cbYearSelection = false;
		}
		else
		{
			aInFile.cbRangeListSelection = false;

			//Age
			aInFile.cbAgeSelection = false;
			if (jCheckBoxAge.isSelected())
			{
				aInFile.cbAgeSelection = true;
				// The <= bound covers ciNumAgeLabels plus one columns, the same count
				// initialiseRanges gives the age table; cb_AgeSelections must be at least that
				// long, and the same holds for sex below.
				for (int i=0; i <= aInFile.ciNumAgeLabels; i++)
				{
					aInFile.cb_AgeSelections[i] = jTableAge.isColumnSelected(i);
				}
			}
			//
			//Sex
			aInFile.cbSexSelection = false;
			if (jCheckBoxSex.isSelected())
			{
				aInFile.cbSexSelection = true;
				for (int i = 0; i <= aInFile.ciNumSexLabels; i++)
				{
					aInFile.cb_SexSelections[i] = jTableSex.isColumnSelected(i);
				}
			}
			//
			//Month
			aInFile.cbMonthSelection = false;
			if (jCheckBoxMonth.isSelected())
			{
				aInFile.cbMonthSelection = true;
				for (int i = 0; i <= 12; i++)
				{
					aInFile.cb_MonthSelections[i] = jTableMonth.isColumnSelected(i);
				}
			}
			//
			//Year
			aInFile.cbYearSelection = false;
			if (jCheckBoxYear.isSelected())
			{
				aInFile.cbYearSelection = true;
				int fiYears = 1 + aInFile.ciLabelYearMax - aInFile.ciLabelYearMin;
				// The year vector is cleared and rebuilt with one Boolean per column, because the
				// span of years depends on the file: min 1998 and max 2001 give 4 entries.
				aInFile.cvYearSelections.clear();
				for (int i=0; i < fiYears; i++)
				{
					aInFile.cvYearSelections.add(i, new Boolean(jTableYear.isColumnSelected(i)));
				}
			}
		}
	}

/** Returns the selection string last built by buildSelectionString().
*/
	public String getSelectionString()
	{
		return sRangeSelStr;
	}


/** Build selection string for the ranges selected, either directly from the whole range list or by attributes.
@return: always returns true.
*/
	public boolean buildSelectionString()
	{
		int 	fiSeriesStart; //--firstrangenumberinaselectedseries
		int 	fiLastSelectedRangeIndex;
		int[] 	fi_SelectedRanges;
		int[] 	fi_SelectedAges;
		int[] 	fi_SelectedSexes;
		int[] 	fi_SelectedMonths;
		int[] 	fi_SelectedYears;

		// Starts empty on each call, so a mode with nothing selected yields an empty string.
		sRangeSelStr = ""; //...assumesnooptionisselected

		if (rangesDirectlyRadioButton.isSelected())
		{
			fi_SelectedRanges = jTableRanges.getSelectedRows();
			if (fi_SelectedRanges.length > 0)
			{
				// Writes comma-ended entries prefixed 1:, with one-based range numbers and
				// consecutive rows joined as start-end. With rows 0, 1, 2, 5 and 7 selected, the
				// run 0 to 2 ends at i 2 and gives 1:1-3, row 5 alone gives 1:6 and row 7 gives
				// 1:8, so the string is '1:1-3,1:6,1:8,'.
				fiSeriesStart = fi_SelectedRanges[0]+1;
				fiLastSelectedRangeIndex = Array.getLength(fi_SelectedRanges) - 1;
				for (int i=0; i <= fiLastSelectedRangeIndex; i++)
				{
					// The last-index test comes first so that i+1 is never read past the end of
					// the array; the last element always closes the current run.
					if ((i == fiLastSelectedRangeIndex) || (fi_SelectedRanges[i] != fi_SelectedRanges[i+1] - 1))
					{
						// A run of one row has its start equal to its own number, so no dash is
						// written.
						if (fiSeriesStart == fi_SelectedRanges[i]+1)
						{
							sRangeSelStr += "1:" + (fi_SelectedRanges[i]+1) + ",";
						}
						else
						{
							sRangeSelStr += "1:" + fiSeriesStart + "-" + (fi_SelectedRanges[i]+1) + ",";
						}
						// The next run starts at the following selected row, one-based; skipped
						// after the last element because there is none.
						if (i != fiLastSelectedRangeIndex) fiSeriesStart = fi_SelectedRanges[i+1]+1;
					}
				}
			}
		}
		else //any option other than listed ranges iselected
		{
			//Age
			if (jCheckBoxAge.isSelected() && jTableAge.getSelectedColumn() != -1)
			{
				// The getSelectedColumn() != -1 test skips a ticked box with nothing chosen. Age,
				// sex and month write column indexes after 2:, 3: and 4:; for month, column 0 is
				// the -9 column and columns 1 to 12 are the months.
				fi_SelectedAges = jTableAge.getSelectedColumns();
				for (int i = 0; i < Array.getLength(fi_SelectedAges); i++)
				{
					sRangeSelStr += "2:" + fi_SelectedAges[i] + ",";
				}
			}
			//
			//Sex
			if (jCheckBoxSex.isSelected() && jTableSex.getSelectedColumn() != -1)
			{
				fi_SelectedSexes = jTableSex.getSelectedColumns();
				for (int i = 0; i < Array.getLength(fi_SelectedSexes); i++)
				{
					sRangeSelStr += "3:" + fi_SelectedSexes[i] + ",";
				}
			}
			//
			//Month
			if (jCheckBoxMonth.isSelected() && jTableMonth.getSelectedColumn() != -1)
			{
				fi_SelectedMonths = jTableMonth.getSelectedColumns();
				for (int i = 0; i < Array.getLength(fi_SelectedMonths); i++)
				{
					sRangeSelStr += "4:" + fi_SelectedMonths[i] + ",";
				}
			}
			//
			//Year
			if (jCheckBoxYear.isSelected() && jTableYear.getSelectedColumn() != -1)
			{
				fi_SelectedYears = jTableYear.getSelectedColumns();
				for (int i=0; i < Array.getLength(fi_SelectedYears); i++)
				{
					// Year writes the label shown in the cell, the year itself, not the column
					// index: with min 1998, column 2 gives '5:2000,'.
					sRangeSelStr += "5:" + jTableYear.getValueAt(0, fi_SelectedYears[i]) + ",";
				}
			}
		}
		return true;
	}

/** This function builds the string which is displayed in the select ranges button of the section/pick window. String contains the lists of selected ranges in the case of user selecting the direct ranges (radio button "rangesDirlctly" is set), or the attributes seperately (age, sex, month and year) in the case of user selecting the radioButton 'selctByAttributes").
*/
	public String getDisplayString()
	{
		String displayString = "";
		// Read once before the mode test, so the trailing total counts the ranges table's current
		// row selection in both modes, including rows chosen by the attribute filter.
		int[] fi_SelectedRanges = jTableRanges.getSelectedRows();

		if (rangesDirectlyRadioButton.isSelected())
		{
			String [] rangesArray= new String [fi_SelectedRanges.length];
			for (int i=0; i<fi_SelectedRanges.length; i++)
			{
				rangesArray[i]=Integer.toString(fi_SelectedRanges[i]+1);
			}
			// Arrays.toString gives text like [1, 2, 3]; substring(1) drops the opening bracket
			// and the regex removes the closing one, leaving 1, 2, 3. With nothing selected this
			// is 'ranges: ' on its own line, which is not empty, so the total line still follows.
			displayString = displayString + "ranges: " + (Arrays
			.toString(rangesArray)).substring(1).replaceAll("\\]$", "") + "\n";

		}
		else //askfortheattributesselctions(iftherearesuchones)
		{
			//Age
			if (jCheckBoxAge.isSelected() && jTableAge.getSelectedColumn() != -1)
			{
				int[] fi_SelectedAges = jTableAge.getSelectedColumns();
				String[] agesArray  = new String [fi_SelectedAges.length];
				for (int i = 0; i < fi_SelectedAges.length; i++)
				{
					// Shows the cell text, the label from the file, rather than the column index
					// that buildSelectionString writes.
					agesArray [i] =  jTableAge.getValueAt(0, fi_SelectedAges[i]).toString();
				}
				displayString = displayString + "age: " + (Arrays
				.toString(agesArray)).substring(1).replaceAll("\\]$", "") + "\n";

			}
			//
			//Sex
			if (jCheckBoxSex.isSelected() && jTableSex.getSelectedColumn() != -1)
			{
				int[] fi_SelectedSexes = jTableSex.getSelectedColumns();
				String[] sexArray  = new String [fi_SelectedSexes.length];
				for (int i = 0; i < Array.getLength(fi_SelectedSexes); i++)
				{
					sexArray [i]=  jTableSex.getValueAt(0, fi_SelectedSexes[i]).toString();
				}
				displayString = displayString + "sex: " + (Arrays
				.toString(sexArray)).substring(1).replaceAll("\\]$", "") + "\n";

			}
			//
			//Month
			if (jCheckBoxMonth.isSelected() && jTableMonth.getSelectedColumn() != -1)
			{
				int[] fi_SelectedMonths = jTableMonth.getSelectedColumns();
				String[] monthArray  = new String [fi_SelectedMonths.length];
				for (int i = 0; i < Array.getLength(fi_SelectedMonths); i++)
				{
					monthArray [i]=   jTableMonth.getValueAt(0, fi_SelectedMonths[i]).toString();
				}
				displayString = displayString + "month: " + (Arrays
				.toString(monthArray)).substring(1).replaceAll("\\]$", "") + "\n";

			}
			//
			//Year
			if (jCheckBoxYear.isSelected() && jTableYear.getSelectedColumn() != -1)
			{
				int[] fi_SelectedYears = jTableYear.getSelectedColumns();
				String[] yearArray  = new String [fi_SelectedYears.length];
				for (int i = 0; i < Array.getLength(fi_SelectedYears); i++)
				{
					yearArray [i]=   jTableYear.getValueAt(0, fi_SelectedYears[i]).toString();
				}
				displayString = displayString + "year: " + (Arrays
				.toString(yearArray)).substring(1).replaceAll("\\]$", "") + "\n";

			}
		}
		// Empty only in attribute mode when no ticked box has a selected column; direct mode
		// always adds its 'ranges:' line.
		if (displayString.equals(""))
		{
			displayString = "all ranges selected";
		}
		else
		{
			displayString += "\ntotal ranges: " + fi_SelectedRanges.length + "\n";
		}
		return displayString;
	}



	//Variables
	//----------------------------------------------------------------
	private InFileWithCoords inFileWithCoords = null;

	//topbuttonstoselectbetween"ranges"and"rangesbyattributes")
	JRadioButton rangesDirectlyRadioButton;
	JRadioButton rangesAttributesRadioButton;
	/**
	 * Shows the count of selected rows in jTableRanges; its text is written by the listener set in
	 * createTableRanges.
	 */
	JLabel 		jLabelTotalRanges = new JLabel();
	/**
	 * Holds the grid of attribute rows; the radio listeners pass it to Err.enableComponents.
	 */
	JScrollPane rangesAttributesScrollPane = new JScrollPane();

	//MainRangesTable
	JTable jTableRanges = new JTable();
	/**
	 * Column labels for jTableRanges, filled by createTableRanges and passed with the rows to
	 * setDataVector.
	 */
	Vector cvColumnLabelsRanges = new Vector();
	AndyTableModel defaultTableModelRanges = new AndyTableModel();

	//agedata
	JCheckBox jCheckBoxAge = new JCheckBox();
	JLabel jLabelAge = new JLabel();
	JScrollPane jScrollPaneAge = new JScrollPane();
	JTable jTableAge = new JTable();

	//sexdata
	JCheckBox jCheckBoxSex = new JCheckBox();
	JLabel jLabelSex = new JLabel();
	JScrollPane jScrollPaneSex = new JScrollPane();
	JTable jTableSex = new JTable();

	//monthdata
	JCheckBox jCheckBoxMonth = new JCheckBox();
	JLabel jLabelMonth = new JLabel();
	JScrollPane jScrollPaneMonth = new JScrollPane();
	JTable jTableMonth = new JTable();

	//yeardata
	JCheckBox jCheckBoxYear = new JCheckBox();
	JLabel jLabelYear = new JLabel();
	JScrollPane jScrollPaneYear = new JScrollPane();
	JTable jTableYear = new JTable();

	public JPanel rangesAttributesCoresPanel;

}
