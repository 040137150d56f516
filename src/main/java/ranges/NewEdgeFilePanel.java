/*
 * A Swing form for editing the coordinate settings of an InFileWithCoords: scale, tracking
 * resolution, datum ellipsoid and UTM latitude and longitude zones. The constructor builds the
 * controls with defaults. setValuesFromFileToModify copies a file's values into the controls and
 * shows the Sample and Merge buttons. modifyInFileEdges writes the controls back into the object.
 * OK, Sample and Merge get no listeners here; they are public so the enclosing code can attach its
 * own actions, while Help opens helpFile and Cancel hides the enclosing dialog.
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

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class NewEdgeFilePanel extends JPanel {
    public NewEdgeFilePanel() {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        this.setVisible(true);
        this.setToolTipText("");
        // Field initialisers run before this constructor body, so every control that
        // createControlsEx configures already exists, apart from the spacers, which it creates
        // itself.
        this.createControlsEx();
    }

    private void createControlsEx() {
            jLabelScale.setVisible(true);
            jLabelScale.setText("Scale Of Coordinate Units ( 1 unit = x metres )");
            // Pinning preferred, maximum and minimum to one size keeps the field 20 pixels high;
            // with HORIZONTAL fill GridBagLayout can still stretch its width to the column.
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
            JLabel jLabelEllipsoid = new JLabel();
            jLabelEllipsoid.setVisible(true);
            jLabelEllipsoid.setText("Coordinate System Datum Ellipsoid");
             // Replaces the empty combo from the field initialiser. Index 21 is the default, and
             // setValuesFromFileToModify falls back to it too; Err.fs_Ellipsoid needs at least 22
             // entries or setSelectedIndex throws IllegalArgumentException.
             jComboBoxEllipsoid = new JComboBox(Err.fs_Ellipsoid);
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
            // Two columns, labels at gridx 0 and inputs at gridx 1. Extra width is split about
            // 30/70 by weightx. A top inset of 5 spaces rows 1 to 4, and a left inset of 10
            // separates each input from its label.
            GridBagLayout gbl = new GridBagLayout();
            jPanelForm.setLayout(gbl);
            // Alignment 0 left-aligns the form inside the vertical BoxLayout, matching
            // jPanelButtons so both rows share a left edge.
            jPanelForm.setAlignmentX(0.0f);
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.WEST;
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 0.3;
            c.insets = new Insets(0, 0, 0, 0);
            jPanelForm.add(jLabelScale, c);
            c.gridx = 1;
            c.gridy = 0;
            c.weightx = 0.7;
            c.insets = new Insets(0, 10, 0, 0);
            jPanelForm.add(jTextFieldScale, c);
            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 0.3;
            c.insets = new Insets(5, 0, 0, 0);
            jPanelForm.add(jLabelResolution, c);
            c.gridx = 1;
            c.gridy = 1;
            c.weightx = 0.7;
            c.insets = new Insets(5, 10, 0, 0);
            jPanelForm.add(jTextFieldResolution, c);
            c.gridx = 0;
            c.gridy = 2;
            c.weightx = 0.3;
            c.insets = new Insets(5, 0, 0, 0);
            jPanelForm.add(jLabelEllipsoid, c);
            c.gridx = 1;
            c.gridy = 2;
            c.weightx = 0.7;
            c.insets = new Insets(5, 10, 0, 0);
            jPanelForm.add(jComboBoxEllipsoid, c);
            c.gridx = 0;
            c.gridy = 3;
            c.weightx = 0.3;
            c.insets = new Insets(5, 0, 0, 0);
            jPanelForm.add(jLabelUtmLatZone, c);
            c.gridx = 1;
            c.gridy = 3;
            c.weightx = 0.7;
            c.insets = new Insets(5, 10, 0, 0);
            jPanelForm.add(jComboBoxUtmLatZone, c);
            c.gridx = 0;
            c.gridy = 4;
            c.weightx = 0.3;
            c.insets = new Insets(5, 0, 0, 0);
            jPanelForm.add(jLabelUtmLongZone, c);
            c.gridx = 1;
            c.gridy = 4;
            c.weightx = 0.7;
            c.insets = new Insets(5, 10, 0, 0);
            jPanelForm.add(jComboBoxUtmLongZone, c);
            // Row 5 holds two empty filler panels with weighty 1. They take all spare height, so
            // rows 0 to 4 stay packed at the top. weighty is only set here, after every real row
            // is added, so no other row receives vertical weight.
            c.gridx = 0;
            c.gridy = 5;
            c.weightx = 0.3;
            c.weighty = 1;
            c.insets = new Insets(0, 0, 0, 0);
            jPanelForm.add(new JPanel(), c);
            c.gridx = 1;
            c.gridy = 5;
            c.weightx = 0.7;
            c.weighty = 1;
            c.insets = new Insets(0, 0, 0, 0);
            jPanelForm.add(new JPanel(), c);
            this.add(jPanelForm);
            jButtonHelp.setVisible(true);
            jButtonHelp.setText("Help");
            jButtonHelp.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // helpFile is read at click time, so a value assigned to the public field
                    // before the click is the page opened.
                    Err.openHelpPage(helpFile);
                }
            });
            jButtonCancel.setVisible(true);
            jButtonCancel.setText("Cancel");
            jButtonCancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Hides the dialog rather than disposing it, so the same dialog and panel can
                    // be shown again with their current values.
                    closeFrame();
                }
            });
            jButtonOK.setVisible(true);
            jButtonOK.setText("OK");

            // Sample and Merge stay hidden for a new file; only setValuesFromFileToModify makes
            // them visible.
            jButtonSample.setText("Sample");
            jButtonSample.setVisible(false);

            // The spacer is hidden with its button because BoxLayout gives no space to invisible
            // components; a visible spacer would leave a stray 10 pixel gap.
            sampleButtonSpacer = Box.createRigidArea(new Dimension(10, 0));
            sampleButtonSpacer.setVisible(false);

            jButtonMerge.setText("Merge");
            jButtonMerge.setVisible(false);

            mergeButtonSpacer = Box.createRigidArea(new Dimension(10, 0));
            mergeButtonSpacer.setVisible(false);

            jPanelButtons.setLayout(new BoxLayout(jPanelButtons, BoxLayout.LINE_AXIS));
            jPanelButtons.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
            jPanelButtons.setAlignmentX(0.0f);
            // Leading glue pushes the buttons to the right edge, in the order Help, OK, Sample,
            // Merge, Cancel.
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

    private void closeFrame() {
        // Requires the panel to sit inside a JDialog: another window type makes the cast throw
        // ClassCastException, and no window at all gives a null ancestor.
        JDialog topFrame = (JDialog)SwingUtilities.getWindowAncestor(this);
        topFrame.setVisible(false);
    }

    public void setValuesFromFileToModify(InFileWithCoords aIFWC) {
        jTextFieldScale.setText(""+aIFWC.ciScale);
        jTextFieldResolution.setText(""+aIFWC.ciLocResM);
        // Each combo is reset to its default before searching, so a stored value with no match
        // leaves the default selected rather than the previous file's choice.
        jComboBoxEllipsoid.setSelectedIndex(21);
        for (int i = 0; i < Err.fs_Ellipsoid.length; i++) {
            // List entries are compared with spaces removed, because modifyInFileEdges stores the
            // ellipsoid name without spaces.
            if (Err.fs_Ellipsoid[i].replace(" ","").equals( aIFWC.cSReferenceEllipsoid)) {
                jComboBoxEllipsoid.setSelectedIndex(i);
                break;
            }
        }
        jComboBoxUtmLatZone.setSelectedIndex(0);
        for (int i = 0; i < Err.fs_UTMLatZone.length; i++) {
            if (Err.fs_UTMLatZone[i].equals( aIFWC.cSLatitudeZone)) {
                jComboBoxUtmLatZone.setSelectedIndex(i);
                break;
            }
        }
        jComboBoxUtmLongZone.setSelectedIndex(0);
        // Selects the index equal to ciLongitudeZone if it lies in range. A stored -1 (written
        // when index 0 was chosen) matches nothing, so index 0 stays selected. Zone 33 selects
        // index 33 if the list has at least 34 entries.
        for (int i = 0; i < Err.fs_UTMLongZone.length; i++) {
            if (i == aIFWC.ciLongitudeZone) {
                jComboBoxUtmLongZone.setSelectedIndex(i);
                break;
            }
        }
        // Showing these marks the panel as editing an existing file; nothing here hides them
        // again.
        jButtonSample.setVisible(true);
        sampleButtonSpacer.setVisible(true);
        jButtonMerge.setVisible(true);
        mergeButtonSpacer.setVisible(true);
    }

    /**
     * Returns true once every field is written. Any exception is reported through Err.boxBug and
     * gives false. Assignments happen in order, so a failure on the resolution text leaves ciScale
     * already changed.
     */
    public boolean modifyInFileEdges(InFileWithCoords aIFWC) {
        try {
            aIFWC.ciScale = Err.string2PositiveInt(jTextFieldScale.getText(), "Coordinate Scale in metres");
            aIFWC.ciLocResM = Err.string2PositiveInt(jTextFieldResolution.getText(), "Tracking resolution in metres");
            // Spaces are stripped so the stored name matches the comparison in
            // setValuesFromFileToModify.
            aIFWC.cSReferenceEllipsoid = ((String)jComboBoxEllipsoid.getSelectedItem()).replace(" ", "");
            aIFWC.cSLatitudeZone = (String)jComboBoxUtmLatZone.getSelectedItem();
            // Index 0 is stored as -1 and any other index is stored unchanged. Index 5 gives 5,
            // and index 0 gives -1, which loads back as index 0.
            aIFWC.ciLongitudeZone = (jComboBoxUtmLongZone.getSelectedIndex() == 0) ? -1 : (jComboBoxUtmLongZone.getSelectedIndex()) ;
            return true;
        } catch (Exception except) {
            Err.boxBug("problem in modifyInFileEdges\n" + except.toString());
            return false;
        }
    }

    private JPanel jPanelForm = new JPanel();

    private JLabel jLabelScale = new JLabel();
    private JTextField jTextFieldScale = new JTextField();
    private JLabel jLabelResolution = new JLabel();
    private JTextField jTextFieldResolution = new JTextField();
    /**
     * These three are package-private and replaced in createControlsEx, so the empty instances
     * created here are never shown.
     */
    JComboBox jComboBoxEllipsoid = new JComboBox();
    JComboBox jComboBoxUtmLatZone = new JComboBox();
    JComboBox jComboBoxUtmLongZone = new JComboBox();
    private JPanel jPanelButtons = new JPanel();
    private JButton jButtonHelp = new JButton();
    private JButton jButtonCancel = new JButton();
    public JButton jButtonOK = new JButton();
    public JButton jButtonSample = new JButton();
    /**
     * Assigned only in createControlsEx; the constructor always calls it before
     * setValuesFromFileToModify can be used.
     */
    Component sampleButtonSpacer;
    public JButton jButtonMerge = new JButton();
    Component mergeButtonSpacer;

    /**
     * Public so callers can point Help at another page before it is clicked.
     */
    public String helpFile = "Input_%26_Graphics#New";

}
