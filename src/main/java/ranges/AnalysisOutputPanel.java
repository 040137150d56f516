/*
 * Builds a vertical Swing panel where the user picks up to two output file paths, a filing option
 * and a display option for an analysis, and checks those paths before they are used. A caller
 * first calls hideControls, then reveals the sections it needs with showOutput1, showOutput2,
 * showFileMeans and showDisplayOptions, and passes default names and file types through
 * updateFileName1 and updateFileName2. The browse buttons go through chooseOutFile, which adds a
 * missing suffix and moves an existing file aside to a .bak copy. checkOutFileNames applies the
 * same kind of checks to typed names and returns true only when every visible name passes. The two
 * path text fields are the state that both routes read and rewrite.
 */
package ranges;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for choosing the output files and the filing and display options of an analysis.
 */
public class AnalysisOutputPanel extends JPanel {

    /**
     * The font is used only for the title of the panel's border.
     */
    public AnalysisOutputPanel(Font borderTitleFont) {
        createControls(borderTitleFont);
    }

    /**
     * Configures each child component and adds them in top-to-bottom order; every control starts
     * visible except the no-graphical-output label, so hideControls is what switches to the
     * message-only state.
     */
    private void createControls(Font borderTitleFont) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The preferred height of 10000 is far above what the children need; the vertical glue
        // added last takes up whatever surplus height the panel is given.
        setPreferredSize(new Dimension(200, 10000));
        setAlignmentX(Component.LEFT_ALIGNMENT);

        // set the border
        TitledBorder titledBorder1 = BorderFactory.createTitledBorder(
                null, "Output Files", TitledBorder.LEFT, TitledBorder.TOP, borderTitleFont, Color.black);
        // Compound border: the titled outline on the outside, then 5 pixels of padding on every
        // side between the outline and the controls.
        setBorder(BorderFactory.createCompoundBorder(titledBorder1, BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        // setup labels and controls
        jLabelNoGraphicalOutput.setText(defaultNoGraphicalOutputText);
        jLabelNoGraphicalOutput.setBorder(BorderFactory.createEmptyBorder(0, 1, 2, 0));
        jLabelNoGraphicalOutput.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Stays hidden until hideControls shows it; showOutput1 hides it again.
        jLabelNoGraphicalOutput.setVisible(false);

        jCheckBoxOutFile1.setText("Output file 1");
        jCheckBoxOutFile1.setOpaque(false);
        jCheckBoxOutFile1.setHorizontalTextPosition(SwingConstants.RIGHT);
        // A zero-inset border removes the check box's default margins, so its left edge sits at
        // the panel's padding like the other controls.
        jCheckBoxOutFile1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxOutFile1.setFocusPainted(false);
        jCheckBoxOutFile1.setAlignmentX(Component.LEFT_ALIGNMENT);

        jLabelOutFile1.setText("file name");
        jLabelOutFile1.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabelOutFile1.setHorizontalAlignment(SwingConstants.LEFT);

        // Caps the button at 90 by 20 pixels so the row's horizontal BoxLayout does not stretch
        // it.
        jButtonOutFile1.setMaximumSize(new Dimension(90, 20));
        jButtonOutFile1.setText("browse");
        jButtonOutFile1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonOutFile1ActionPerformed(e);
            }
        });

        jPanelOutFile1Buttons.setLayout(new BoxLayout(jPanelOutFile1Buttons, BoxLayout.LINE_AXIS));
        jPanelOutFile1Buttons.setBorder(BorderFactory.createEmptyBorder(0, 1, 2, 0));
        jPanelOutFile1Buttons.setAlignmentX(Component.LEFT_ALIGNMENT);
        jPanelOutFile1Buttons.add(jLabelOutFile1);
        // The glue takes the spare width, keeping the label at the left and the browse button at
        // the right edge of the row.
        jPanelOutFile1Buttons.add(Box.createHorizontalGlue());
        jPanelOutFile1Buttons.add(jButtonOutFile1);

        // Starting text; the browse handler turns whatever this field holds into the chooser's
        // preselected file, until updateFileName1 or a browse replaces it.
        jTextFieldOutFile1.setText("no file");
        jTextFieldOutFile1.setToolTipText("Outfile 1 Tooltip");
        jTextFieldOutFile1.setBorder(BorderFactory.createCompoundBorder(Err.borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        jTextFieldOutFile1.setBackground(Color.WHITE);
        jTextFieldOutFile1.setAlignmentX(Component.LEFT_ALIGNMENT);
        jTextFieldOutFile1.setHorizontalAlignment(SwingConstants.LEFT);
        // Unlimited maximum width but height pinned to the preferred height, so the vertical
        // BoxLayout widens the field with the panel without making it taller.
        jTextFieldOutFile1.setMaximumSize(
                new Dimension(Integer.MAX_VALUE, jTextFieldOutFile1.getPreferredSize().height));

        jCheckBoxOutFile2.setText("Output file 2");
        jCheckBoxOutFile2.setOpaque(false);
        jCheckBoxOutFile2.setHorizontalTextPosition(SwingConstants.RIGHT);
        // The 10-pixel top inset separates the second output block from the first.
        jCheckBoxOutFile2.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jCheckBoxOutFile2.setFocusPainted(false);
        jCheckBoxOutFile2.setAlignmentX(Component.LEFT_ALIGNMENT);

        jLabelOutFile2.setText("file name");
        jLabelOutFile2.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabelOutFile2.setHorizontalAlignment(SwingConstants.LEFT);

        jButtonOutFile2.setMaximumSize(new Dimension(90, 20));
        jButtonOutFile2.setText("browse");
        jButtonOutFile2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonOutFile2ActionPerformed(e);
            }
        });

        jPanelOutFile2Buttons.setLayout(new BoxLayout(jPanelOutFile2Buttons, BoxLayout.LINE_AXIS));
        jPanelOutFile2Buttons.setBorder(BorderFactory.createEmptyBorder(0, 1, 2, 0));
        jPanelOutFile2Buttons.setAlignmentX(Component.LEFT_ALIGNMENT);
        jPanelOutFile2Buttons.add(jLabelOutFile2);
        jPanelOutFile2Buttons.add(Box.createHorizontalGlue());
        jPanelOutFile2Buttons.add(jButtonOutFile2);

        jTextFieldOutFile2.setText("no file");
        jTextFieldOutFile2.setToolTipText("Outfile 2 Tooltip");
        jTextFieldOutFile2.setBorder(BorderFactory.createCompoundBorder(Err.borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        jTextFieldOutFile2.setBackground(Color.WHITE);
        jTextFieldOutFile2.setAlignmentX(Component.LEFT_ALIGNMENT);
        jTextFieldOutFile2.setHorizontalAlignment(SwingConstants.LEFT);
        jTextFieldOutFile2.setMaximumSize(
                new Dimension(Integer.MAX_VALUE, jTextFieldOutFile1.getPreferredSize().height));

        jLabelFileMeans.setText("Filing option");
        jLabelFileMeans.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jLabelFileMeans.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Index order: 0 is means for each range, 1 is all values.
        String[] fs_FileMeans = {
                "means for each range",
                "all values"
        };

        jListFileMeans.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jListFileMeans.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListFileMeans.setAlignmentX(Component.LEFT_ALIGNMENT);
        jListFileMeans.setListData(fs_FileMeans);
        // The default selection is index 1, all values; single-selection mode means at most one
        // entry is selected at a time.
        jListFileMeans.setSelectedIndex(1);

        jScrollPaneFileMeans.setBorder(Err.borderList);
        // The 42-pixel height is also set as the maximum, so the two-entry list does not grow
        // vertically; the small preferred width matters little because the unlimited maximum width
        // lets the panel stretch it.
        jScrollPaneFileMeans.setPreferredSize(new Dimension(10, 42));
        jScrollPaneFileMeans.setMaximumSize(
                new Dimension(Integer.MAX_VALUE, jScrollPaneFileMeans.getPreferredSize().height));
        jScrollPaneFileMeans.setAlignmentX(Component.LEFT_ALIGNMENT);

        jLabelDisplayOption.setText("Display option");
        jLabelDisplayOption.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jLabelDisplayOption.setAlignmentX(Component.LEFT_ALIGNMENT);

        String[] fs_DisplayOptions = {
                "midline paths",
                "inter-location graphs"
        };
        jListDisplayOption.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jListDisplayOption.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListDisplayOption.setAlignmentX(Component.LEFT_ALIGNMENT);
        jListDisplayOption.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
            }
        });
        jListDisplayOption.setListData(fs_DisplayOptions);
        // The default display option is index 0, midline paths.
        jListDisplayOption.setSelectedIndex(0);

        jScrollPaneDisplayOption.setBorder(Err.borderList);
        jScrollPaneDisplayOption.setPreferredSize(new Dimension(10, 42));
        jScrollPaneDisplayOption.setMaximumSize(
                new Dimension(Integer.MAX_VALUE, jScrollPaneDisplayOption.getPreferredSize().height));
        jScrollPaneDisplayOption.setAlignmentX(Component.LEFT_ALIGNMENT);

        // connect the controls to the main panel
        add(jLabelNoGraphicalOutput);
        // The order of the add calls is the on-screen order; each output block is check box,
        // label-and-button row, then path field.
        add(jCheckBoxOutFile1);
        add(jPanelOutFile1Buttons);
        add(jTextFieldOutFile1);
        add(jCheckBoxOutFile2);
        add(jPanelOutFile2Buttons);
        add(jTextFieldOutFile2);
        add(jLabelFileMeans);
        add(jScrollPaneFileMeans);
        add(jLabelDisplayOption);
        add(jScrollPaneDisplayOption);
        // Absorbs surplus height so the controls stay packed at the top.
        add(Box.createVerticalGlue());

        jFileChooserOut1.setDialogTitle("choose output file name");
        jFileChooserOut2.setDialogTitle("choose output file name");

    }

    /**
     * Switches to the message-only state: shows the no-graphical-output label and hides every
     * other control. Text, selections and check box states are left as they were, so a later show
     * call brings a section back unchanged.
     */
    public void hideControls() {
        jLabelNoGraphicalOutput.setVisible(true);
        jCheckBoxOutFile1.setVisible(false);
        jPanelOutFile1Buttons.setVisible(false);
        jTextFieldOutFile1.setVisible(false);
        jCheckBoxOutFile2.setVisible(false);
        jPanelOutFile2Buttons.setVisible(false);
        jTextFieldOutFile2.setVisible(false);
        jLabelFileMeans.setVisible(false);
        jScrollPaneFileMeans.setVisible(false);
        jLabelDisplayOption.setVisible(false);
        jScrollPaneDisplayOption.setVisible(false);
    }

    /**
     * Sets the check box label and reveals the first output block; it also hides the no-output
     * message, so after hideControls this is the call that removes that message.
     */
    public void showOutput1(String checkBoxLabel) {
        jLabelNoGraphicalOutput.setVisible(false);
        jCheckBoxOutFile1.setText(checkBoxLabel);
        jCheckBoxOutFile1.setVisible(true);
        jPanelOutFile1Buttons.setVisible(true);
        jTextFieldOutFile1.setVisible(true);
    }

    /**
     * Unlike showOutput1 this leaves the no-output label alone, so after hideControls the message
     * stays visible unless showOutput1 is called too.
     */
    public void showOutput2(String checkBoxLabel) {
        jCheckBoxOutFile2.setText(checkBoxLabel);
        jCheckBoxOutFile2.setVisible(true);
        jPanelOutFile2Buttons.setVisible(true);
        jTextFieldOutFile2.setVisible(true);
    }

    public void showFileMeans() {
        jLabelFileMeans.setVisible(true);
        jScrollPaneFileMeans.setVisible(true);
    }

    public void showDisplayOptions() {
        jLabelDisplayOption.setVisible(true);
        jScrollPaneDisplayOption.setVisible(true);
    }

    /**
     * Changes no visibility: it enables each browse button only if its check box is selected at
     * the moment of the call.
     */
    public void showControls() {
        jButtonOutFile1.setEnabled(jCheckBoxOutFile1.isSelected());
        jButtonOutFile2.setEnabled(jCheckBoxOutFile2.isSelected());
    }

    /**
     * Acts only when the new name differs from the field's text: it then sets the field, reloads
     * the chooser's filters for the type and records the type used for suffixing in
     * checkOutFileNames. Passing the same name with a different type changes neither filters nor
     * recorded type. A null name throws NullPointerException from equals.
     */
    public void updateFileName1(String asOutFileName, String asFileType) {
        if (!asOutFileName.equals(jTextFieldOutFile1.getText())) {
            jTextFieldOutFile1.setText(asOutFileName);
            Err.setFileFilters(jFileChooserOut1, asFileType);
            csOutFile1Type = asFileType;
        }
    }

    /**
     * Same rule as updateFileName1, applied to the second field, its chooser and its recorded
     * type.
     */
    public void updateFileName2(String asOutFileName, String asFileType) {
        if (!asOutFileName.equals(jTextFieldOutFile2.getText())) {
            jTextFieldOutFile2.setText(asOutFileName);
            Err.setFileFilters(jFileChooserOut2, asFileType);
            csOutFile2Type = asFileType;
        }
     }

    /**
     * Seeds the chooser with the field text as the selected file, then writes the chosen path back
     * only when chooseOutFile returns true; on cancel, refusal or failure the field keeps its old
     * text.
     */
    public void jButtonOutFile1ActionPerformed(ActionEvent e) {
        jFileChooserOut1.setSelectedFile(new File(jTextFieldOutFile1.getText()));
        if (chooseOutFile(jFileChooserOut1)) {
             jTextFieldOutFile1.setText(jFileChooserOut1.getSelectedFile().getPath());
        }
    }

    /**
     * Same flow as the first browse handler, using the second chooser and field.
     */
    public void jButtonOutFile2ActionPerformed(ActionEvent e) {
        jFileChooserOut2.setSelectedFile(new File(jTextFieldOutFile2.getText()));
        if (chooseOutFile(jFileChooserOut2)) {
            jTextFieldOutFile2.setText(jFileChooserOut2.getSelectedFile().getPath());
        }
    }

    /**
     * Shows the chooser with an OK button and returns true only when the user approves, the final
     * name passes Err.isFileNameRanges6Compatible, and the file either does not exist or was
     * renamed to a .bak copy after the user agreed. Any false result leaves the caller's field
     * unchanged.
     */
    public boolean chooseOutFile(JFileChooser aFileChooser) {
        Window parentWindow = SwingUtilities.getWindowAncestor(this);
        int returnVal = aFileChooser.showDialog(parentWindow, "OK");

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // When Err.isFileNameWithSuffix rejects the name, the active filter's first extension
            // is appended as is, with no separator added here, and the chooser's selection is
            // replaced so later checks and the caller see the suffixed file.
            if (!Err.isFileNameWithSuffix(aFileChooser.getSelectedFile().getName())) {
                // The cast requires the active filter to be an ExampleFileFilter; a filter of any
                // other class throws ClassCastException.
                ExampleFileFilter fileFilter = (ExampleFileFilter) aFileChooser.getFileFilter();
                String fsExtension = fileFilter.getFirstExtension();
                String fsName = aFileChooser.getSelectedFile().toString() + fsExtension;
                aFileChooser.setSelectedFile(new File(fsName));
            }
            // Checked after suffixing, so the validated name is the one that will be used; a
            // rejected name returns false before any existence check or backup.
            if (!Err.isFileNameRanges6Compatible(aFileChooser.getSelectedFile().getName())) {
                return false;
            }

            File file = aFileChooser.getSelectedFile();
            if (file.exists()) {
                // a file exists, ask if it should be overwritten
                int fiYesOrNo;
                // The dialog title comes from Err.getVersionName().
                fiYesOrNo = JOptionPane.showConfirmDialog(parentWindow, "The file '"
                        + file.getPath() + "'"
                        + " exists already.\n"
                        + "Are you sure you want to overwrite (a copy will be saved with a .bak extension)?",
                        Err.getVersionName(), JOptionPane.YES_NO_OPTION);
                if (fiYesOrNo == JOptionPane.YES_OPTION) {
                    // backup the file
                    String backupFilename = file.getPath() + ".bak";
                    // Clears any old backup first so the rename target is free; for example
                    // overwriting out.edg deletes out.edg.bak, then renames out.edg to
                    // out.edg.bak.
                    new File(backupFilename).delete(); // delete any older backup version
                    // The rename moves the existing file off the path; if it fails the user is
                    // told, the file stays where it was and false is returned.
                    if (!file.renameTo(new File(backupFilename))) {
                        Err.boxUser("Unable to create a backup for the file to be overwritten\n" +
                                "Do you have it open in another application ?", parentWindow);
                        return false;
                    }
                } else {
                    // Declining the overwrite counts as not choosing a file.
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks each visible output name in order, output 1 then output 2, and stops with false at
     * the first problem. Whether a name is checked depends on its check box being visible, not
     * selected. Along the way it changes state: missing suffixes are written into the fields,
     * existing temp. files are deleted and existing files the user agrees to overwrite are renamed
     * to .bak.
     */
    public boolean checkOutFileNames() {
        Window parentWindow = SwingUtilities.getWindowAncestor(this);

        // if the file name of a visible output is blank, ask for a filename
        if (jCheckBoxOutFile1.isVisible()) {
            // Only the exact empty string is caught here; any other text, such as spaces, goes on
            // to the later checks.
            if (jTextFieldOutFile1.getText().equals("")) {
                Err.boxUser("Please choose an output filename\n or de-select " +
                                jCheckBoxOutFile1.getText(), parentWindow);
                jTextFieldOutFile1.requestFocus();
                return false;
            }
            if (!Err.isFileNameRanges6Compatible(jTextFieldOutFile1.getText())) {
                return false;
            }
            // The suffix type is csOutFile1Type, the type last recorded by updateFileName1; it
            // keeps its initial value if that method never changed the name.
            if (!Err.isFileNameWithSuffix(jTextFieldOutFile1.getText())) {
                String fsNameWithSuffix = Err.createOutFileName(jTextFieldOutFile1.getText(), csOutFile1Type);
                jTextFieldOutFile1.setText(fsNameWithSuffix);
            }

            // make sure the file for output is not an existing one
            File file = new File(jTextFieldOutFile1.getText());
            // Existing files whose name starts with temp. are deleted without asking and without a
            // backup; for example temp.edg is removed, while mytemp.edg goes through the overwrite
            // prompt.
            boolean fbTempFile = (file.getName().startsWith("temp."));
            if (file.exists() && fbTempFile) {
                // automatically delete any temp files
                file.delete();
            } else {
                if (file.exists()) {
                    // a file exists, ask if it should be overwritten
                    int fiYesOrNo;
                    String fsMessage = "The file '" + file.getPath() + "'"
                            + " exists already.\n"
                            + "Are you sure you want to overwrite it (a copy will be saved with a .bak extension) ?";
                    // add more info to the request if this is an .edg file
                    if (jTextFieldOutFile1.getText().endsWith(".edg")) {
                        File fFileUti = new File(Err.createOutFileName(jTextFieldOutFile1.getText(),"utilisation"));
                        // test to see if a utilisation file pre-exists
                        if (fFileUti.exists()) {
                            fsMessage += "\nNote that the associated utilisation file (.uti) will be deleted too";
                        }
                    }
                    fiYesOrNo = JOptionPane.showConfirmDialog(parentWindow, fsMessage, Err.getVersionName(),
                            JOptionPane.YES_NO_OPTION);
                    if (fiYesOrNo == JOptionPane.YES_OPTION) {
                        // backup the file
                        String backupFilename = file.getPath() + ".bak";
                        new File(backupFilename).delete(); // delete any older backup version
                        if (!file.renameTo(new File(backupFilename))) {
                            Err.boxUser("There was a problem creating a backup for the file to be overwritten.\n" +
                                    "Do you have it open in another application?", parentWindow);
                            return false;
                        }
                        // The companion utilisation file is deleted, not backed up, and only after
                        // the backup of the .edg file succeeded.
                        if (jTextFieldOutFile1.getText().endsWith(".edg")) {
                            File fFileUti = new File(Err.createOutFileName(jTextFieldOutFile1.getText(),"utilisation"));
                            if (fFileUti.exists()){
                                fFileUti.delete(); // delete any associated utilisation file
                            }
                        }

                    } else {
                        // Declining the overwrite returns false with focus in the field so another
                        // name can be typed.
                        jTextFieldOutFile1.requestFocus();
                        return false;
                    }
                }
            }
        }
        // The second output gets the same checks as the first, without the .edg utilisation
        // handling.
        if (jCheckBoxOutFile2.isVisible()) {
            if (jTextFieldOutFile2.getText().equals("")) {
                Err.boxUser("Please choose an output filename\nor de-select " +
                        jCheckBoxOutFile2.getText(), parentWindow);
                jTextFieldOutFile2.requestFocus();
                return false;
            }
            if (!Err.isFileNameRanges6Compatible(jTextFieldOutFile2.getText())) {
                return false;
            }
            if (!Err.isFileNameWithSuffix(jTextFieldOutFile2.getText())) {
                String fsNameWithSuffix = Err.createOutFileName(jTextFieldOutFile2.getText(), csOutFile2Type);
                jTextFieldOutFile2.setText(fsNameWithSuffix);
            }

            // make sure the file for output is not an existing one
            File file = new File(jTextFieldOutFile2.getText());
            boolean fbTempFile = (file.getName().startsWith("temp."));
            if (file.exists() && fbTempFile) {
                // automatically delete any temp files
                file.delete();
            } else {
                if (file.exists()) {
                    // a file exists, ask if it should be overwritten
                    int fiYesOrNo;
                    String fsMessage = "The file '" + file.getPath() + "'"
                            + " exists already.\n"
                            + "Are you sure you want to overwrite it (a copy will be saved with a .bak extension) ?";

                    fiYesOrNo = JOptionPane.showConfirmDialog(parentWindow, fsMessage, Err.getVersionName(),
                            JOptionPane.YES_NO_OPTION);
                    if (fiYesOrNo == JOptionPane.YES_OPTION) {
                        // backup the file
                        String backupFilename = file.getPath() + ".bak";
                        new File(backupFilename).delete(); // delete any older backup version
                        if (!file.renameTo(new File(backupFilename))) {
                            Err.boxUser("There was a problem creating a backup for the file to be overwritten.\n" +
                                    "Do you have it open in another application?", parentWindow);
                            return false;
                        }
                    } else {
                        jTextFieldOutFile2.requestFocus();
                        return false;
                    }
                }
            }

            // check that the file names are distinct
            if (jCheckBoxOutFile1.isVisible()) {
                if (jTextFieldOutFile2.getText().equals(jTextFieldOutFile1.getText())) {
                    Err.boxUser("you can't use the same name for both output files");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Wrapping in html tags makes the label render HTML, which lets long text wrap across lines.
     */
    public void setNoGraphicalOutputText(String graphicalOutputText) {
        jLabelNoGraphicalOutput.setText("<html>" + graphicalOutputText + "</html>");
    }

    /**
     * Restores the text set at construction.
     */
    public void resetNoGraphicalOutputText() {
        jLabelNoGraphicalOutput.setText(defaultNoGraphicalOutputText);
    }

    /**
     * File types recorded by updateFileName1 and updateFileName2, used by checkOutFileNames to
     * build a missing suffix.
     */
    String csOutFile1Type = "";
    String csOutFile2Type = "";
    /**
     * Shown by the label at start and again after resetNoGraphicalOutputText.
     */
    String defaultNoGraphicalOutputText =
            "<html>There is no graphical output for this analysis. Input files will be displayed.</html>";

    JLabel jLabelNoGraphicalOutput = new JLabel();

    JCheckBox jCheckBoxOutFile1 = new JCheckBox();
    JLabel jLabelOutFile1 = new JLabel();
    JButton jButtonOutFile1 = new JButton();
    JPanel jPanelOutFile1Buttons = new JPanel();
    JTextField jTextFieldOutFile1 = new JTextField();

    JCheckBox jCheckBoxOutFile2 = new JCheckBox();
    JLabel jLabelOutFile2 = new JLabel();
    JButton jButtonOutFile2 = new JButton();
    JPanel jPanelOutFile2Buttons = new JPanel();
    JTextField jTextFieldOutFile2 = new JTextField();

    JLabel jLabelFileMeans = new JLabel();
    /**
     * The only public control; index 0 is means for each range and 1 is all values.
     */
    public JList jListFileMeans = new JList();
    JScrollPane jScrollPaneFileMeans = new JScrollPane(jListFileMeans) ;

    JLabel jLabelDisplayOption = new JLabel();
    JList jListDisplayOption = new JList();
    JScrollPane jScrollPaneDisplayOption = new JScrollPane(jListDisplayOption) ;

    /**
     * One chooser per output, created once and reused, so each keeps its own filters and current
     * directory between browse clicks.
     */
    final JFileChooser jFileChooserOut1 = new JFileChooser("");
    final JFileChooser jFileChooserOut2 = new JFileChooser("");
}
