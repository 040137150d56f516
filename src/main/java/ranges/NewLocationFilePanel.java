/*
 * Builds a Swing form describing a location file: age and sex label sets, Location Qualifying
 * Variables (LQVs), coordinate scale, tracking resolution, nest inclusion, datum ellipsoid and UTM
 * zones, plus a row of buttons. setValuesFromFileToModify copies values from an InFileWithCoords
 * into the controls. newInFileLocations, with setAgeSexLabelsFromFrame, writes the controls back
 * into that object. The three list listeners show a matching text field only while "other" is
 * selected. Age and sex labels are stored from index 1 with index 0 set to "?", while LQV labels
 * start at index 0.
 */
package ranges;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Stacks the grid form above the button row; Cancel expects the panel to sit inside a JDialog.
 */
public class NewLocationFilePanel extends JPanel
{

    /**
     * Builds every control here, so the panel shows its default values as soon as it is
     * constructed.
     */
    public NewLocationFilePanel()
    {
	this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	this.setVisible(true);
	this.setToolTipText("");
	createControlsEx();
    }

    /**
     * Each list starts on index 0 with its "other" label and text field hidden. The form is a
     * two-column GridBagLayout with weightx 0.3 on the label column and 0.7 on the control column
     * in every row.
     */
    private void createControlsEx()
    {

	jLabelAgeLabels.setVisible(true);
	jLabelAgeLabels.setText("Age Labels");

	jLabelAgeLabelsOther.setVisible(false);
	jLabelAgeLabelsOther.setText("Other Age Labels");

	String[] fs_AgeLabels =
	{"J Y A", "other"};
	// The first entry is selected before the listener is added, so no change event fires; the text
	// field is hidden explicitly below instead.
	jListAgeLabels.setListData(fs_AgeLabels);
	jListAgeLabels.setSelectedIndex(0);
	jListAgeLabels.setBorder(Err.borderList);
	jListAgeLabels.setVisible(true);
	jListAgeLabels.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	jListAgeLabels.addListSelectionListener(new ListSelectionListener()
	{
	    @Override
	    public void valueChanged(ListSelectionEvent e)
	    {
		jListAgeLabelsValueChanged(e);
	    }
	});

	jTextFieldAgeLabels.setVisible(false);
	jLabelSexLabels.setVisible(true);
	jLabelSexLabels.setText("Sex Labels");

	jLabelSexLabelsOther.setVisible(false);
	jLabelSexLabelsOther.setText("Other Sex Labels");

	String[] fs_SexLabels =
	{"M F", "other"};
	jListSexLabels.setListData(fs_SexLabels);
	jListSexLabels.setSelectedIndex(0);
	jListSexLabels.setBorder(Err.borderList);
	jListSexLabels.setVisible(true);
	jListSexLabels.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	jListSexLabels.addListSelectionListener(new ListSelectionListener()
	{
	    @Override
	    public void valueChanged(ListSelectionEvent e)
	    {
		jListSexLabelsValueChanged(e);
	    }
	});

	jTextFieldSexLabels.setVisible(false);
	jLabelLAVs.setVisible(true);
	jLabelLAVs.setText("Location Qualifying Variables (LQVs)");

	jLabelLAVsOther.setVisible(false);
	jLabelLAVsOther.setText("Other LQVs");

	// Entries are space-separated so they can equal the string that setValuesFromFileToModify
	// builds by joining a file's LQV labels with single spaces.
	String[] fs_LAVs =
	{"none", "DD HH MI", "YY MO DD HH MI", "YY MO DD HH MI SS", "YYMODD HHMISS", "other"};
	jListLAVs.setListData(fs_LAVs);
	jListLAVs.setSelectedIndex(0);
	jListLAVs.setBorder(Err.borderList);
	jListLAVs.setVisible(true);
	jListLAVs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	jListLAVs.addListSelectionListener(new ListSelectionListener()
	{
	    @Override
	    public void valueChanged(ListSelectionEvent e)
	    {
		jListLAVsValueChanged(e);
	    }
	});

	jTextFieldLAVs.setVisible(false);
	jLabelScale.setVisible(true);
	jLabelScale.setText("Scale Of Coordinate Units ( 1 unit = x metres )");

	jTextFieldScale.setPreferredSize(new Dimension(60, 20));
	jTextFieldScale.setMaximumSize(new Dimension(60, 20));
	jTextFieldScale.setMinimumSize(new Dimension(60, 20));
	jTextFieldScale.setVisible(true);
	jTextFieldScale.setText("1");
	jLabelResolution.setVisible(true);
	jLabelResolution.setText("Tracking Resolution (metres)");

	jTextFieldResolution.setPreferredSize(new Dimension(60, 20));
	jTextFieldResolution.setMaximumSize(new Dimension(60, 20));
	jTextFieldResolution.setMinimumSize(new Dimension(60, 20));
	jTextFieldResolution.setVisible(true);
	jTextFieldResolution.setText("1");
	jLabelNest.setVisible(true);
	jLabelNest.setText("Include Nest/Focal Site In Locations");

	jComboBoxNest.setPreferredSize(new Dimension(60, 20));
	jComboBoxNest.setMaximumSize(new Dimension(60, 20));
	jComboBoxNest.setMinimumSize(new Dimension(60, 20));
	jComboBoxNest.setBackground(Color.white);
	jComboBoxNest.addItem("No");
	jComboBoxNest.addItem("Yes");
	jComboBoxNest.setVisible(true);
	JLabel jLabelEllipsoid = new JLabel();
	jLabelEllipsoid.setVisible(true);
	jLabelEllipsoid.setText("Coordinate System Datum Ellipsoid");
	// The combo box is replaced by one built from Err.fs_Ellipsoid, so the instance created with
	// the field is discarded; the same happens for both UTM zone boxes.
	jComboBoxEllipsoid = new JComboBox(Err.fs_Ellipsoid);
	// Index 21 is the default here and again in setValuesFromFileToModify; Err.fs_Ellipsoid needs
	// at least 22 entries or setSelectedIndex throws IllegalArgumentException.
	jComboBoxEllipsoid.setSelectedIndex(21);
	jComboBoxEllipsoid.setBackground(Color.white);
	jComboBoxEllipsoid.setPreferredSize(new Dimension(60, 20));
	jComboBoxEllipsoid.setMaximumSize(new Dimension(60, 20));
	jComboBoxEllipsoid.setMinimumSize(new Dimension(60, 20));
	jComboBoxEllipsoid.setToolTipText("Select the coordinate system datum ellipsoid from the list");
	JLabel jLabelUtmLatZone = new JLabel();
	jLabelUtmLatZone.setVisible(true);
	jLabelUtmLatZone.setText("UTM Latitude Zone");
	jComboBoxUtmLatZone = new JComboBox(Err.fs_UTMLatZone);
	jComboBoxUtmLatZone.setSelectedIndex(0);
	jComboBoxUtmLatZone.setBackground(Color.white);
	jComboBoxUtmLatZone.setPreferredSize(new Dimension(60, 20));
	jComboBoxUtmLatZone.setMaximumSize(new Dimension(60, 20));
	jComboBoxUtmLatZone.setMinimumSize(new Dimension(60, 20));
	jComboBoxUtmLatZone.setToolTipText("Select the UTM latitude zone from the list");
	JLabel jLabelUtmLongZone = new JLabel();
	jLabelUtmLongZone.setText("UTM Longitude Zone");
	jComboBoxUtmLongZone = new JComboBox(Err.fs_UTMLongZone);
	jComboBoxUtmLongZone.setPreferredSize(new Dimension(60, 20));
	jComboBoxUtmLongZone.setMaximumSize(new Dimension(60, 20));
	jComboBoxUtmLongZone.setMinimumSize(new Dimension(60, 20));
	jComboBoxUtmLongZone.setSelectedIndex(0);
	jComboBoxUtmLongZone.setBackground(Color.white);
	jComboBoxUtmLongZone.setToolTipText("Select the UTM longitude zone from the list");
	GridBagLayout gbl = new GridBagLayout();
	jPanelForm.setLayout(gbl);
	jPanelForm.setAlignmentX(0.0F);
	GridBagConstraints c = new GridBagConstraints();
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.weightx = 0.3;
	c.gridx = 0;
	c.gridy = 0;
	jPanelForm.add(jLabelAgeLabels, c);
	c.gridx = 1;
	c.weightx = 0.7;
	c.gridy = 0;
	// One constraints object is reused for every add, so each cell resets insets; the 10-pixel
	// left inset separates the two columns.
	c.insets = new Insets(0, 10, 0, 0);
	jPanelForm.add(jLabelAgeLabelsOther, c);
	c.weightx = 0.3;
	c.gridx = 0;
	c.gridy = 1;
	c.insets = new Insets(5, 0, 0, 0);
	jPanelForm.add(jListAgeLabels, c);
	c.weightx = 0.7;
	c.gridx = 1;
	c.gridy = 1;
	c.insets = new Insets(5, 10, 0, 0);
	jPanelForm.add(jTextFieldAgeLabels, c);
	c.gridx = 0;
	c.gridy = 2;
	c.weightx = 0.3;
	c.insets = new Insets(10, 0, 0, 0);
	jPanelForm.add(jLabelSexLabels, c);
	c.gridx = 1;
	c.gridy = 2;
	c.weightx = 0.7;
	c.insets = new Insets(10, 10, 0, 0);
	jPanelForm.add(jLabelSexLabelsOther, c);
	c.gridx = 0;
	c.gridy = 3;
	c.weightx = 0.3;
	c.insets = new Insets(5, 0, 0, 0);
	jPanelForm.add(jListSexLabels, c);
	c.gridx = 1;
	c.gridy = 3;
	c.weightx = 0.7;
	c.insets = new Insets(5, 10, 0, 0);
	jPanelForm.add(jTextFieldSexLabels, c);
	c.gridx = 0;
	c.gridy = 4;
	c.weightx = 0.3;
	c.insets = new Insets(10, 0, 0, 0);
	jPanelForm.add(jLabelLAVs, c);
	c.gridx = 1;
	c.gridy = 4;
	c.weightx = 0.7;
	c.insets = new Insets(10, 10, 0, 0);
	jPanelForm.add(jLabelLAVsOther, c);
	// Only the LQV list gets fill BOTH and weighty 1, so it absorbs extra height; both are reset
	// just after so the following rows do not stretch.
	c.fill = GridBagConstraints.BOTH;
	c.gridx = 0;
	c.gridy = 5;
	c.weightx = 0.3;
	c.weighty = 1;
	c.insets = new Insets(5, 0, 0, 0);
	jPanelForm.add(jListLAVs, c);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.gridx = 1;
	c.gridy = 5;
	c.weightx = 0.7;
	c.weighty = 0.0;
	c.insets = new Insets(5, 10, 0, 0);
	jPanelForm.add(jTextFieldLAVs, c);
	c.gridx = 0;
	c.gridy = 6;
	c.weightx = 0.3;
	c.insets = new Insets(10, 0, 0, 0);
	// From this row on, controls are anchored WEST instead of NORTHWEST.
	c.anchor = GridBagConstraints.WEST;
	jPanelForm.add(jLabelScale, c);
	c.gridx = 1;
	c.gridy = 6;
	c.weightx = 0.7;
	c.insets = new Insets(10, 10, 0, 0);
	jPanelForm.add(jTextFieldScale, c);
	c.gridx = 0;
	c.gridy = 7;
	c.weightx = 0.3;
	c.insets = new Insets(5, 0, 0, 0);
	jPanelForm.add(jLabelResolution, c);
	c.gridx = 1;
	c.gridy = 7;
	c.weightx = 0.7;
	c.insets = new Insets(5, 10, 0, 0);
	jPanelForm.add(jTextFieldResolution, c);
	c.gridx = 0;
	c.gridy = 8;
	c.weightx = 0.3;
	c.insets = new Insets(5, 0, 0, 0);
	jPanelForm.add(jLabelNest, c);
	c.gridx = 1;
	c.gridy = 8;
	c.weightx = 0.7;
	c.insets = new Insets(5, 10, 0, 0);
	jPanelForm.add(jComboBoxNest, c);
	c.gridx = 0;
	c.gridy = 9;
	c.weightx = 0.3;
	c.insets = new Insets(5, 0, 0, 0);
	jPanelForm.add(jLabelEllipsoid, c);
	c.gridx = 1;
	c.gridy = 9;
	c.weightx = 0.7;
	c.insets = new Insets(5, 10, 0, 0);
	jPanelForm.add(jComboBoxEllipsoid, c);
	c.gridx = 0;
	c.gridy = 10;
	c.weightx = 0.3;
	c.insets = new Insets(5, 0, 0, 0);
	jPanelForm.add(jLabelUtmLatZone, c);
	c.gridx = 1;
	c.gridy = 10;
	c.weightx = 0.7;
	c.insets = new Insets(5, 10, 0, 0);
	jPanelForm.add(jComboBoxUtmLatZone, c);
	c.gridx = 0;
	c.gridy = 11;
	c.weightx = 0.3;
	c.insets = new Insets(5, 0, 0, 0);
	jPanelForm.add(jLabelUtmLongZone, c);
	c.gridx = 1;
	c.gridy = 11;
	c.weightx = 0.7;
	c.insets = new Insets(5, 10, 0, 0);
	jPanelForm.add(jComboBoxUtmLongZone, c);
	this.add(jPanelForm);

	jButtonHelp.setVisible(true);
	jButtonHelp.setText("Help");
	jButtonHelp.addActionListener(new ActionListener()
	{
	    @Override
	    public void actionPerformed(ActionEvent e)
	    {
		Err.openHelpPage(helpFile);
	    }
	});

	jButtonCancel.setVisible(true);
	jButtonCancel.setText("Cancel");
	jButtonCancel.addActionListener(new ActionListener()
	{
	    @Override
	    public void actionPerformed(ActionEvent e)
	    {
		closeFrame();
	    }
	});
	jButtonOK.setVisible(true);
	jButtonOK.setText("OK");
	jButtonSample.setText("Sample");
	// Both spacers are kept in fields so their visibility can be changed together with the Sample
	// and Merge buttons, as setValuesFromFileToModify does.
	sampleButtonSpacer = javax.swing.Box.createRigidArea(new Dimension(10, 0));
	jButtonMerge.setText("Merge");
	mergeButtonSpacer = javax.swing.Box.createRigidArea(new Dimension(10, 0));
	jPanelButtons.setLayout(new BoxLayout(jPanelButtons, BoxLayout.LINE_AXIS));
	jPanelButtons.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	jPanelButtons.setAlignmentX(0.0F);
	jPanelButtons.add(Box.createHorizontalGlue());
	jPanelButtons.add(jButtonHelp);
	jPanelButtons.add(Box.createRigidArea(new Dimension(10, 0)));
	jPanelButtons.add(jButtonOK);
	jPanelButtons.add(Box.createRigidArea(new Dimension(10, 0)));
	jPanelButtons.add(jButtonSample);
	jPanelButtons.add(sampleButtonSpacer);
	jPanelButtons.add(jButtonMerge);
	jPanelButtons.add(mergeButtonSpacer);
	jPanelButtons.add(jButtonCancel);

	this.add(jPanelButtons);

    }

    /**
     * Hides the enclosing dialog without disposing it, so the dialog and its control values can be
     * shown again.
     */
    private void closeFrame()
    {
	JDialog topFrame = (JDialog) SwingUtilities.getWindowAncestor(this);
	topFrame.setVisible(false);
    }

// set the controls from the values in the file to modify
    public void setValuesFromFileToModify(InFileWithCoords aIFWC)
    {

	// Scale and resolution become text, and ciNestIncluded is used directly as the combo index,
	// with 0 for "No" and 1 for "Yes".
	this.jTextFieldScale.setText("" + aIFWC.ciScale);
	this.jTextFieldResolution.setText("" + aIFWC.ciLocResM);
	this.jComboBoxNest.setSelectedIndex(aIFWC.ciNestIncluded);

	// Resets to the default first, so an ellipsoid that matches no entry selects index 21 rather
	// than keeping the previous choice. Entries are compared with spaces removed because
	// newInFileLocations stores the name that way.
	this.jComboBoxEllipsoid.setSelectedIndex(21);
	for (int i = 0; i < Err.fs_Ellipsoid.length; i++)
	{
	    if (Err.fs_Ellipsoid[i].replace(" ", "").equals(aIFWC.cSReferenceEllipsoid))
	    {
		this.jComboBoxEllipsoid.setSelectedIndex(i);
		break;
	    }
	}
	// An unmatched latitude zone falls back to index 0.
	this.jComboBoxUtmLatZone.setSelectedIndex(0);
	for (int i = 0; i < Err.fs_UTMLatZone.length; i++)
	{
	    if (Err.fs_UTMLatZone[i].equals(aIFWC.cSLatitudeZone))
	    {
		this.jComboBoxUtmLatZone.setSelectedIndex(i);
		break;
	    }
	}
	// Selects the index equal to ciLongitudeZone when it is inside the list. For example, 33
	// selects entry 33 if there are more than 33 entries. The -1 that newInFileLocations stores
	// for index 0 matches nothing and leaves index 0 selected.
	this.jComboBoxUtmLongZone.setSelectedIndex(0);
	for (int i = 0; i < Err.fs_UTMLongZone.length; i++)
	{
	    if (i == aIFWC.ciLongitudeZone)
	    {
		this.jComboBoxUtmLongZone.setSelectedIndex(i);
		break;
	    }
	}

// set age labels
	String fsAgeLabels = "";
	// Joins labels 1 to ciNumAgeLabels with single spaces. For example, J, Y and A give "J Y A",
	// which matches the first list entry; zero labels give an empty string.
	for (int fiI = 1; fiI <= aIFWC.ciNumAgeLabels; fiI++)
	{
	    fsAgeLabels += aIFWC.cs_AgeLabels[fiI];
	    if (fiI != aIFWC.ciNumAgeLabels)
	    {
		fsAgeLabels += " ";
	    }
	}

// see if it matches an existing label combination
	boolean fbMatchesExistingLabel = false;
	String fsLabel;
	for (int fiI = 0; fiI < this.jListAgeLabels.getModel().getSize(); fiI++)
	{
	    fsLabel = (String) this.jListAgeLabels.getModel().getElementAt(fiI);
	    if (fsAgeLabels.equals(fsLabel))
	    {
		this.jListAgeLabels.setSelectedIndex(fiI);
		fbMatchesExistingLabel = true;
		break;
	    }
	}
	// Selecting "other" fires the listener, which reveals the text field preset just before. The
	// listener's == test succeeds because the list element and its literal are the same interned
	// string constant.
	if (!fbMatchesExistingLabel) // set to other and preset the string field
	{
	    this.jTextFieldAgeLabels.setText(fsAgeLabels);
	    this.jListAgeLabels.setSelectedValue("other", true);
	}

// set sex labels
	String fsSexLabels = "";
	// Builds the sex string the same way from index 1. For example, M and F give "M F", the first
	// entry.
	for (int fiI = 1; fiI <= aIFWC.ciNumSexLabels; fiI++)
	{
	    fsSexLabels += aIFWC.cs_SexLabels[fiI];
	    if (fiI != aIFWC.ciNumSexLabels)
	    {
		fsSexLabels += " ";
	    }
	}
// see if it matches an existing label combination
	fbMatchesExistingLabel = false;
	for (int fiI = 0; fiI < this.jListSexLabels.getModel().getSize(); fiI++)
	{
	    fsLabel = (String) this.jListSexLabels.getModel().getElementAt(fiI);
	    if (fsSexLabels.equals(fsLabel))
	    {
		this.jListSexLabels.setSelectedIndex(fiI);
		fbMatchesExistingLabel = true;
		break;
	    }
	}
	if (!fbMatchesExistingLabel) // set to other and preset the string field
	{
	    this.jTextFieldSexLabels.setText(fsSexLabels);
	    this.jListSexLabels.setSelectedValue("other", true);
	}

// set LAV labels
	String fsLAVs = "";
	// LQV labels are read from index 0. For example, DD, HH and MI give "DD HH MI", which matches
	// list entry 1.
	for (int fiI = 0; fiI < aIFWC.ciNumLAVs; fiI++)
	{
	    fsLAVs += aIFWC.cs_LAVLabels[fiI];
	    if (fiI != aIFWC.ciNumLAVs - 1)
	    {
		fsLAVs += " ";
	    }
	}
// see if it matches an existing label combination
	fbMatchesExistingLabel = false;
	for (int fiI = 0; fiI < this.jListLAVs.getModel().getSize(); fiI++)
	{
	    fsLabel = (String) this.jListLAVs.getModel().getElementAt(fiI);
	    if (fsLAVs.equals(fsLabel))
	    {
		this.jListLAVs.setSelectedIndex(fiI);
		fbMatchesExistingLabel = true;
		break;
	    }
	}
	if (!fbMatchesExistingLabel) // set to other and preset the string field
	{
	    this.jTextFieldLAVs.setText(fsLAVs);
	    this.jListLAVs.setSelectedValue("other", true);
	}

	// Sample and Merge, with their spacers, are made visible on this path only.
	jButtonSample.setVisible(true);
	sampleButtonSpacer.setVisible(true);
	jButtonMerge.setVisible(true);
	mergeButtonSpacer.setVisible(true);
    }

    /**
     * Writes the form into aIFWC and returns true. It returns false when the user declines a
     * warning or when any exception is caught. Age and sex labels are written first, so they stay
     * updated even when a later warning is declined.
     */
    public boolean newInFileLocations(InFileWithCoords aIFWC)
    {
	try
	{
// initialise data storage
	    if (aIFWC.csNewOrImportOrModify.equals("new"))
	    {
		// Stored data is cleared only for "new"; import and modify keep the existing ranges, so
		// the check below on ciNumRangesInFile still sees them.
		aIFWC.clearMemory();
	    }
	    aIFWC.ciFileType = 0;

// get age sex labels
	    setAgeSexLabelsFromFrame(aIFWC);

	    // Choosing "none" while the file already holds LQVs asks for confirmation before the count
	    // is dropped to 0.
	    if (this.jListLAVs.getSelectedValue().equals("none")) // no LAVs
	    {
		if (aIFWC.ciNumLAVs > 0)
		{
		    int fiUserChoice = Err.boxWarning(
			    "You have chosen fewer Location Qualifying Variables than in the present file\nIf you proceed the extra LQVs will not be stored in the file");
		    if (fiUserChoice != JOptionPane.OK_OPTION)
		    {
			return false;
		    }
		}
		aIFWC.ciNumLAVs = 0;
	    }
	    else
	    {
		StringTokenizer st;
		String fsLAVs = null;
		if (this.jListLAVs.getSelectedValue().equals("other")) // use the text field
		{
		    fsLAVs = this.jTextFieldLAVs.getText();
		}
		else
		{
		    fsLAVs = this.jListLAVs.getSelectedValue().toString();
		}

		// Tokens split on whitespace or commas. For example, "YY,MO DD" gives 3 tokens, and an
		// empty field gives none.
		st = new StringTokenizer(fsLAVs, " \t\n\r\f,");
		if (Err.DEBUG)
		{
		    System.out.println("lavs = " + fsLAVs);
		}
		// Warns when fewer LQVs are entered than the file has. For example, a file with 5 and the
		// entry "DD HH MI" gives 3 < 5.
		if (st.countTokens() < aIFWC.ciNumLAVs)
		{
		    int fiUserChoice = Err.boxWarning(
			    "You have chosen fewer Location Qualifying Variables than in the present file\nIf you proceed the extra LQVs will not be stored in the file");
		    if (fiUserChoice != JOptionPane.OK_OPTION)
		    {
			return false;
		    }

		}
		// The count restarts at 0 and the tokens are written from index 0. More tokens than
		// cs_LAVLabels can hold raise an exception, which the outer catch reports before returning
		// false.
		aIFWC.ciNumLAVs = 0;
		while (st.countTokens() != 0)
		{
		    aIFWC.cs_LAVLabels[aIFWC.ciNumLAVs] = st.nextToken();
		    aIFWC.ciNumLAVs++;
		}
	    }
	    // Called after ciNumLAVs is final, so the space it adds follows the new LQV count.
	    aIFWC.addLAVSpace();

	    aIFWC.ciScale = Err.string2PositiveInt(this.jTextFieldScale.getText(), "Coordinate Scale in metres");
	    aIFWC.ciLocResM = Err.string2PositiveInt(this.jTextFieldResolution.getText(),
		    "Tracking resolution in metres");

	    aIFWC.ciNestIncluded = this.jComboBoxNest.getSelectedIndex();

	    // Spaces are stripped before storing, which is why setValuesFromFileToModify compares
	    // stripped entries.
	    aIFWC.cSReferenceEllipsoid = ((String) this.jComboBoxEllipsoid.getSelectedItem()).replace(" ", "");

	    aIFWC.cSLatitudeZone = (String) this.jComboBoxUtmLatZone.getSelectedItem();

	    // Index 0 is stored as -1, and any other index is stored as the zone number itself.
	    aIFWC.ciLongitudeZone = (this.jComboBoxUtmLongZone.getSelectedIndex() == 0)
		    ? -1 : this.jComboBoxUtmLongZone.getSelectedIndex();

	    // Only a file with no ranges gets one new Range with default labels; the loop runs once,
	    // and the element count is set to match.
	    if (aIFWC.ciNumRangesInFile == 0)
	    {
		aIFWC.ciNumRangesInFile = 1;
		for (int i = 0; i < aIFWC.ciNumRangesInFile; i++)
		{
		    aIFWC.cvRanges.add(new Range());
		    aIFWC.setLabelsAllDefault(i);
		}
		aIFWC.ciNumElementsInFile = aIFWC.ciNumRangesInFile;
	    }

	    // The easting and northing extent is reset to 0 to 100 on every call; min E goes through
	    // its setter while the others are set directly.
	    aIFWC.setMinE(0);
	    aIFWC.cdMaxE = 100;
	    aIFWC.cdMinN = 0;
	    aIFWC.cdMaxN = 100;

	}
	catch (Exception except)
	{
	    // Any exception is reported through Err.boxBug; fields already written to aIFWC before the
	    // failure keep their new values.
	    Err.boxBug("problem in newInFileLocations\n" + except.toString());
	    return false;
	}
	return true;
    }

    /**
     * Index 0 of both label arrays is set to "?" and real labels start at index 1. "J Y A" and "M
     * F" are filled directly; otherwise the text field is tokenised. For example, "J, A" gives
     * ciNumAgeLabels 2 with [1]="J" and [2]="A", and an empty field gives a count of 0.
     */
    public void setAgeSexLabelsFromFrame(InFileWithCoords aIFWC)
    {
	if (Err.DEBUG)
	{
	    System.out.println("in setAgeSexLabelsFromFrame");
	}
// set the age sex string array
	aIFWC.cs_AgeLabels[0] = "?";
	aIFWC.cs_SexLabels[0] = "?";
	StringTokenizer st = null;

	if (jListAgeLabels.getSelectedValue().equals("J Y A"))
	{
	    aIFWC.ciNumAgeLabels = 3;
	    aIFWC.cs_AgeLabels[1] = "J";
	    aIFWC.cs_AgeLabels[2] = "Y";
	    aIFWC.cs_AgeLabels[3] = "A";
	}
	else
	{
	    st = new StringTokenizer(jTextFieldAgeLabels.getText(), " \t\n\r\f,");
	    aIFWC.ciNumAgeLabels = 0;
	    String fsLabel;
	    // The count is incremented before storing, so each label lands one slot after the previous
	    // and the arrays need count + 1 slots.
	    while (st.countTokens() != 0)
	    {
		fsLabel = st.nextToken();
		aIFWC.ciNumAgeLabels++;
		aIFWC.cs_AgeLabels[aIFWC.ciNumAgeLabels] = fsLabel;
	    }
	}
	if (jListSexLabels.getSelectedValue().equals("M F"))
	{
	    aIFWC.ciNumSexLabels = 2;
	    aIFWC.cs_SexLabels[1] = "M";
	    aIFWC.cs_SexLabels[2] = "F";
	}
	else
	{
	    st = new StringTokenizer(jTextFieldSexLabels.getText(), " \t\n\r\f,");
	    aIFWC.ciNumSexLabels = 0;
	    String fsLabel;
	    while (st.countTokens() != 0)
	    {
		fsLabel = st.nextToken();
		aIFWC.ciNumSexLabels++;
		aIFWC.cs_SexLabels[aIFWC.ciNumSexLabels] = fsLabel;
	    }
	}
    }

    /**
     * Clearing the selection reselects the anchor index so one entry always stays selected; the
     * reselection fires this handler again, and that call sets visibility, so this one returns.
     */
    public void jListAgeLabelsValueChanged(ListSelectionEvent e)
    {
	if (jListAgeLabels.getSelectedIndex() == -1)  // nothing selected, restore last selection
	{
	    jListAgeLabels.setSelectedIndex(jListAgeLabels.getAnchorSelectionIndex());
	    return;
	}
	// The label and text field for other age labels are shown only while "other" is selected.
	if (jListAgeLabels.getSelectedValue() == "other")
	{
	    this.jLabelAgeLabelsOther.setVisible(true);
	    this.jTextFieldAgeLabels.setVisible(true);
	}
	else
	{
	    this.jLabelAgeLabelsOther.setVisible(false);
	    this.jTextFieldAgeLabels.setVisible(false);
	}
    }

    /**
     * Keeps a sex label selection the same way as the age list and toggles the sex text field.
     */
    public void jListSexLabelsValueChanged(ListSelectionEvent e)
    {
	if (jListSexLabels.getSelectedIndex() == -1)  // nothing selected, restore last selection
	{
	    jListSexLabels.setSelectedIndex(jListSexLabels.getAnchorSelectionIndex());
	    return;
	}
	if (jListSexLabels.getSelectedValue() == "other")
	{
	    this.jLabelSexLabelsOther.setVisible(true);
	    this.jTextFieldSexLabels.setVisible(true);
	}
	else
	{
	    this.jLabelSexLabelsOther.setVisible(false);
	    this.jTextFieldSexLabels.setVisible(false);
	}
    }

    /**
     * Keeps an LQV selection the same way and toggles the LQV text field; the selected text is
     * read again only in newInFileLocations.
     */
    public void jListLAVsValueChanged(ListSelectionEvent e)
    {
	if (jListLAVs.getSelectedIndex() == -1)  // nothing selected, restore last selection
	{
	    jListLAVs.setSelectedIndex(jListLAVs.getAnchorSelectionIndex());
	    return;
	}
	if (jListLAVs.getSelectedValue() == "other")
	{
	    this.jLabelLAVsOther.setVisible(true);
	    this.jTextFieldLAVs.setVisible(true);
	}
	else
	{
	    this.jLabelLAVsOther.setVisible(false);
	    this.jTextFieldLAVs.setVisible(false);
	}
    }

    private JPanel jPanelForm = new JPanel();
    private JLabel jLabelAgeLabels = new JLabel();
    private JLabel jLabelAgeLabelsOther = new JLabel();
    private JList jListAgeLabels = new JList();
    private JTextField jTextFieldAgeLabels = new JTextField();
    private JLabel jLabelSexLabels = new JLabel();
    private JLabel jLabelSexLabelsOther = new JLabel();
    private JList jListSexLabels = new JList();
    private JTextField jTextFieldSexLabels = new JTextField();
    private JLabel jLabelLAVs = new JLabel();
    private JList jListLAVs = new JList();
    private JLabel jLabelLAVsOther = new JLabel();
    private JTextField jTextFieldLAVs = new JTextField();
    private JLabel jLabelScale = new JLabel();
    private JTextField jTextFieldScale = new JTextField();
    private JLabel jLabelResolution = new JLabel();
    private JTextField jTextFieldResolution = new JTextField();
    private JLabel jLabelNest = new JLabel();
    private JComboBox jComboBoxNest = new JComboBox();
    /**
     * These three combo boxes are package-visible, and createControlsEx replaces them with
     * instances built from the Err arrays.
     */
    JComboBox jComboBoxEllipsoid = new JComboBox();
    JComboBox jComboBoxUtmLatZone = new JComboBox();
    JComboBox jComboBoxUtmLongZone = new JComboBox();

    private JPanel jPanelButtons = new JPanel();
    private JButton jButtonHelp = new JButton();
    private JButton jButtonCancel = new JButton();
    /**
     * OK, Sample and Merge are public and get no action listener in this class.
     */
    public JButton jButtonOK = new JButton();
    public JButton jButtonSample = new JButton();
    Component sampleButtonSpacer;
    public JButton jButtonMerge = new JButton();
    Component mergeButtonSpacer;
    /**
     * Passed to Err.openHelpPage when Help is pressed; it is public, so it can be changed before
     * the button is used.
     */
    public String helpFile = "Input_%26_Graphics#New";
}
