/*
 * Swing panel for choosing the age and sex label sets of a survival-type InFileWithCoords. Each
 * set is picked from a list holding one preset and "other"; choosing "other" reveals a text field
 * for free-form labels. setValuesFromFileToModify loads an existing file's labels into these
 * controls and shows the extra OK and Sample button. newInFileSurvival, or
 * setAgeSexLabelsFromFrame on its own, later reads the same list selections and text fields back
 * into the file. The label arrays are used from index 1, and index 0 is set to "?".
 */
package ranges;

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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Contains the GUI for choosing the age and sex labels of a new survival file.
 * */
public class NewSurvivalFilePanel extends JPanel {
	/**
	 * Uses a vertical BoxLayout so the label form sits above the button row, both added by
	 * createControlsEx.
	 */
	public NewSurvivalFilePanel() {
		super();
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		this.setVisible(true);
		this.setToolTipText("");
		createControlsEx();
	}

	/** build the label form and the buttons. */
	private void createControlsEx() {
		//ages
		this.jLabelAgeLabels.setVisible(true);
		this.jLabelAgeLabels.setText("Age Labels");
		this.jLabelAgeLabelsOther.setVisible(false);
		this.jLabelAgeLabelsOther.setText("Other Age Labels");
		// Index 0 is the preset and index 1 is "other". Selecting index 0 at start keeps the text
		// field hidden until the user chooses "other".
		String [] fs_AgeLabels = {"J Y A", "other"};
		this.jListAgeLabels.setListData(fs_AgeLabels);
		this.jListAgeLabels.setSelectedIndex(0);
		this.jListAgeLabels.setBorder(Err.borderList);
		this.jListAgeLabels.setVisible(true);
		this.jListAgeLabels.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The listener passes every selection change to jListAgeLabelsValueChanged, which shows or
		// hides the free-text controls.
		this.jListAgeLabels.addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						jListAgeLabelsValueChanged(e);
					}
				});
		this.jTextFieldAgeLabels.setVisible(false);
		//sex
		this.jLabelSexLabels.setVisible(true);
		this.jLabelSexLabels.setText("Sex Labels");
		this.jLabelSexLabelsOther.setVisible(false);
		this.jLabelSexLabelsOther.setText("Other Sex Labels");
		String [] fs_SexLabels = {"M F", "other"};
		this.jListSexLabels.setListData(fs_SexLabels);
		this.jListSexLabels.setSelectedIndex(0);
		this.jListSexLabels.setBorder(Err.borderList);
		this.jListSexLabels.setVisible(true);
		this.jListSexLabels.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.jListSexLabels.addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						jListSexLabelsValueChanged(e);
					}
				});
		this.jTextFieldSexLabels.setVisible(false);
		//
		GridBagLayout gbl = new GridBagLayout();
		this.jPanelForm.setLayout(gbl);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		// The two columns share width 0.3 to 0.7. Rows 0 to 3 hold the age label, age list and
		// field, sex label, then sex list and field.
		c.weightx =.3;
		c.gridx = 0;
		c.gridy = 0;
		this.jPanelForm.add(jLabelAgeLabels, c);
		c.gridx = 1;
		c.weightx =.7;
		c.gridy = 0;
		// The left inset of 10 on column 1 separates the columns, and later top insets space out
		// the rows.
		c.insets = new Insets(0,10,0,0);
		this.jPanelForm.add(jLabelAgeLabelsOther, c);
		//
		c.weightx =.3;
		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(5,0,0,0);
		this.jPanelForm.add(jListAgeLabels, c);
		c.weightx =1.0-.3;
		c.gridx = 1;
		c.gridy = 1;
		c.insets = new Insets(5,10,0,0);
		// The constraints object is reused, so every add sets gridx, gridy, weightx and insets
		// again rather than relying on earlier values.
		this.jPanelForm.add(jTextFieldAgeLabels, c);
		//
		c.gridx = 0;
		c.gridy = 2;
		c.weightx =.3;
		c.insets = new Insets(10,0,0,0);
		this.jPanelForm.add(jLabelSexLabels, c);
		c.gridx = 1;
		c.gridy = 2;
		c.weightx =1.0-.3;
		c.insets = new Insets(10,10,0,0);
		this.jPanelForm.add(jLabelSexLabelsOther, c);
		//
		c.gridx = 0;
		c.gridy = 3;
		c.weightx =.3;
		c.insets = new Insets(5,0,0,0);
		this.jPanelForm.add(jListSexLabels, c);
		c.gridx = 1;
		c.gridy = 3;
		c.weightx =1.0-.3;
		c.insets = new Insets(5,10,0,0);
		this.jPanelForm.add(jTextFieldSexLabels, c);
		//
		this.add(jPanelForm);
		//buttons
		this.jButtonHelp.setSize(new Dimension(70, 40));
		this.jButtonHelp.setVisible(true);
		this.jButtonHelp.setText("Help");
		this.jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {              
				Err.openHelpPage(helpFile); 
			}
		});
		this.jButtonCancel.setSize(new Dimension(97, 40));
		this.jButtonCancel.setVisible(true);
		this.jButtonCancel.setText("Cancel");
		this.jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {              
				closeFrame(); 
			}
		});
		this.jButtonOK.setSize(new Dimension(100, 40));
		this.jButtonOK.setVisible(true);
		// No listener is attached here, so the code that owns the public OK button must react to
		// it, typically by calling newInFileSurvival.
		this.jButtonOK.setText("OK");
    this.jButtonOKandSample.setSize(new Dimension(200, 40));
    this.jButtonOKandSample.setVisible(false);
    this.jButtonOKandSample.setText("OK and Sample");
    // The spacer is hidden together with the OK and Sample button, so the hidden button leaves no
    // extra gap before Cancel.
    this.sampleButtonSpacer = Box.createRigidArea(new Dimension(10, 0));
    this.sampleButtonSpacer.setVisible(false);
		this.jPanelButtons.setLayout(new BoxLayout(jPanelButtons, BoxLayout.LINE_AXIS));
		this.jPanelButtons.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
		this.jPanelButtons.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Leading glue pushes the buttons to the right edge of the row.
		this.jPanelButtons.add(Box.createHorizontalGlue());
		this.jPanelButtons.add(jButtonHelp);
		this.jPanelButtons.add(Box.createRigidArea(new Dimension(10, 0)));
		this.jPanelButtons.add(jButtonOK);
    this.jPanelButtons.add(Box.createRigidArea(new Dimension(10, 0)));
    this.jPanelButtons.add(jButtonOKandSample);
    this.jPanelButtons.add(sampleButtonSpacer);
		this.jPanelButtons.add(jButtonCancel);
		this.add(jPanelButtons);
	}

	private void closeFrame() {
		// Assumes the panel is hosted in a JDialog. The dialog is only hidden, not disposed.
		JDialog topFrame = (JDialog) SwingUtilities.getWindowAncestor(this);
		topFrame.setVisible(false);
	}

	private JPanel jPanelForm = new JPanel();
		private JLabel jLabelAgeLabels = new JLabel();
		private JLabel jLabelAgeLabelsOther = new JLabel();
		/**
		 * Holds the strings set in createControlsEx, which is why the selected value is cast to
		 * String when read back.
		 */
		private JList jListAgeLabels = new JList();
		private JTextField jTextFieldAgeLabels = new JTextField();
		private JLabel jLabelSexLabels = new JLabel();
		private JLabel jLabelSexLabelsOther = new JLabel();
		private JList jListSexLabels = new JList();
		private JTextField jTextFieldSexLabels = new JTextField();
		
	private JPanel jPanelButtons = new JPanel();
		private JButton jButtonHelp = new JButton();
		private JButton jButtonCancel = new JButton();
		/**
		 * Public so the caller can attach its own listener.
		 */
		public JButton jButtonOK = new JButton();
    public JButton jButtonOKandSample = new JButton();
    /**
     * Package-visible and assigned only in createControlsEx. setValuesFromFileToModify relies on
     * it being non-null.
     */
    Component sampleButtonSpacer;
	
	//
	public String helpFile = "Input_%26_Graphics#New";
	
	/**query the InFileWithCoords and set the age and sex labels for the frame*/
	public void setValuesFromFileToModify(InFileWithCoords aIFWC) {
		// Joins labels 1 through ciNumAgeLabels with single spaces. For example, J, Y and A become
		// "J Y A", which matches the preset at index 0.
		String fsAgeLabels = "";
		for (int fiI=1; fiI<=aIFWC.ciNumAgeLabels; fiI++) {
			fsAgeLabels += aIFWC.cs_AgeLabels[fiI];
			if (fiI!=aIFWC.ciNumAgeLabels) {
				fsAgeLabels += " ";
			}
		}
		boolean fbMatchesExistingLabel=false;
		for (int fiI=0; fiI<jListAgeLabels.getModel().getSize(); fiI++) {
			String fsLabel = (String) jListAgeLabels.getModel().getElementAt(fiI);
			if (fsAgeLabels.equals(fsLabel)) {
				jListAgeLabels.setSelectedIndex(fiI);
				fbMatchesExistingLabel=true;
				break;
			}
		}
		// With no preset match, for example labels Egg and Chick, the text field gets "Egg Chick"
		// and "other" is selected. That selection fires the listener, which shows the field.
		if (!fbMatchesExistingLabel) {
			jTextFieldAgeLabels.setText(fsAgeLabels);
			jListAgeLabels.setSelectedValue("other", true);
		}
		//
		String fsSexLabels = "";
		for (int fiI=1; fiI<=aIFWC.ciNumSexLabels; fiI++) {
			fsSexLabels += aIFWC.cs_SexLabels[fiI];
			if (fiI!=aIFWC.ciNumSexLabels) {
				fsSexLabels += " ";
			}
		}
		fbMatchesExistingLabel=false;
		for (int fiI=0; fiI<jListSexLabels.getModel().getSize(); fiI++) {
			String fsLabel = (String) jListSexLabels.getModel().getElementAt(fiI);
			if (fsSexLabels.equals(fsLabel)) {
				jListSexLabels.setSelectedIndex(fiI);
				fbMatchesExistingLabel=true;
				break;
			}
		}
		if (!fbMatchesExistingLabel) {
			jTextFieldSexLabels.setText(fsSexLabels);
			jListSexLabels.setSelectedValue("other", true);
		}
		//
		String fsLAVs = "";
    for (int fiI=0; fiI<aIFWC.ciNumLAVs; fiI++) {
      fsLAVs += aIFWC.cs_LAVLabels[fiI];
      if (fiI!=aIFWC.ciNumLAVs) {
        fsLAVs += " ";
      }
    }
    // Only forms filled from an existing file show the OK and Sample button. A freshly built panel
    // keeps it hidden.
    jButtonOKandSample.setVisible(true);
    sampleButtonSpacer.setVisible(true);
	}
	/** set up the InFileWithCoords as a survival file using the labels
	 * chosen in the form, creating one default range if it has none */
	public boolean newInFileSurvival(InFileWithCoords aIFWC) {
		try {
			// Only a "new" file has its memory cleared. Import and modify keep existing content,
			// including any ranges.
			if (aIFWC.csNewOrImportOrModify.equals("new")) {
				aIFWC.clearMemory();
			}
			aIFWC.ciFileType = 800;
			//ages and sex
			setAgeSexLabelsFromFrame(aIFWC);
			//Fate codes
			aIFWC.createFateCodes();
			
			//init file
			//ranges or locations
			if (aIFWC.ciNumRangesInFile==0) {  //need to create 1 ranges
				/*create a new range set to start*/
				aIFWC.ciNumRangesInFile=1;
				for (int i=0; i<aIFWC.ciNumRangesInFile; i++) {
					Range fRange = new Range();
					aIFWC.cvRanges.add(fRange);
					aIFWC.setLabelsAllDefault(i);
				}
				aIFWC.ciNumElementsInFile = aIFWC.ciNumRangesInFile;
			}
			return true;
		} catch(Exception except) {
			Err.boxBug("problem in newInFileLocations\n" + except.toString());
			return false;
		}
	}
	
	/**set the age and sex labels for the InFileWithCoords*/
	public void setAgeSexLabelsFromFrame(InFileWithCoords aIFWC) {
		if (Err.DEBUG) {System.out.println("in setAgeSexLabelsFromFrame");}
		aIFWC.cs_AgeLabels[0] = "?";
		aIFWC.cs_SexLabels[0] = "?";
		// Tokens are split on whitespace and commas. For example, "1, 2 3" yields three labels
		// stored at indices 1 to 3, and empty text yields zero labels. Each label array must have
		// one slot per token beyond index 0.
		StringTokenizer st=null;
		//ages
		//note that jTextFieldAgeLabels should only be visible if 
		//jListAgeLabels.getSelectedValue().equals("other")
		if (jListAgeLabels.getSelectedValue().equals("J Y A")) {
			aIFWC.ciNumAgeLabels = 3;
			aIFWC.cs_AgeLabels[1] = "J";  aIFWC.cs_AgeLabels[2] = "Y"; aIFWC.cs_AgeLabels[3] = "A";
		} else {
			st = new StringTokenizer(jTextFieldAgeLabels.getText()," \t\n\r\f,");
			aIFWC.ciNumAgeLabels = 0;
			while (st.countTokens() != 0) {
				String fsLabel = st.nextToken();
				aIFWC.ciNumAgeLabels++;
				aIFWC.cs_AgeLabels[aIFWC.ciNumAgeLabels] = fsLabel;
			}
		}
		//sex
		//note that jTextFieldSexLabels should only be visible if 
		//jListSexLabels.getSelectedValue().equals("other")
		if (jListSexLabels.getSelectedValue().equals("M F")) {
			aIFWC.ciNumSexLabels = 2;
			aIFWC.cs_SexLabels[1] = "M";  aIFWC.cs_SexLabels[2] = "F";
		} else {
			st = new StringTokenizer(jTextFieldSexLabels.getText()," \t\n\r\f,");
			aIFWC.ciNumSexLabels = 0;
			while (st.countTokens() != 0) {
				String fsLabel = st.nextToken();
				aIFWC.ciNumSexLabels++;
				aIFWC.cs_SexLabels[aIFWC.ciNumSexLabels] = fsLabel;
			}
		}
	}

	public void jListAgeLabelsValueChanged(ListSelectionEvent e) {
		// The selection can be cleared, for example by deselecting the only chosen item.
		// Reselecting the anchor index fires this listener again, and that second call updates the
		// visibility.
		if (this.jListAgeLabels.getSelectedIndex()==-1) {
			//don't allow empty selections
			this.jListAgeLabels.setSelectedIndex(this.jListAgeLabels.getAnchorSelectionIndex());
			return;
		}
		// Reference comparison works here because the list holds the same "other" literal that is
		// tested.
		if (this.jListAgeLabels.getSelectedValue()=="other") {
			this.jLabelAgeLabelsOther.setVisible(true);
			this.jTextFieldAgeLabels.setVisible(true);
		} else {
			this.jLabelAgeLabelsOther.setVisible(false);
			this.jTextFieldAgeLabels.setVisible(false);
		}
	}
	/**
	 * Mirrors jListAgeLabelsValueChanged for the sex list. The sex text field and its label are
	 * visible only while "other" is selected.
	 */
	public void jListSexLabelsValueChanged(ListSelectionEvent e) {
		if (this.jListSexLabels.getSelectedIndex()==-1) {
			//don't allow empty selections
			this.jListSexLabels.setSelectedIndex(this.jListSexLabels.getAnchorSelectionIndex());
			return;
		}
		if (this.jListSexLabels.getSelectedValue()=="other") {
			this.jLabelSexLabelsOther.setVisible(true);
			this.jTextFieldSexLabels.setVisible(true);
		} else {
			this.jLabelSexLabelsOther.setVisible(false);
			this.jTextFieldSexLabels.setVisible(false);
		}
	}

}
