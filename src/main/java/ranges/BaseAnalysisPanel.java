/*
 * Base Swing panel that analysis views extend: subclasses supply the input and options panels
 * through overridable factory methods, and createControls places them in one row with a selection
 * panel and a shared output panel, above a strip holding a hints label and Help, Run Analysis and
 * Cancel buttons. Run Analysis checks the output file names, asks the subclass to build its
 * command file, hides the enclosing dialog and hands this panel to the ButtonPanel, whose caller
 * can then read the results through the getters. Helper methods build the standard input-file
 * controls, and manageFileSelection links the shared file chooser to an InFile. initialiseControls
 * disables panels that createControls assigns, so it is called after createControls.
 */
package ranges;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class BaseAnalysisPanel extends JPanel {
    /**
     * Receives this panel when Run Analysis succeeds; only the one-argument constructor sets it.
     */
    private ButtonPanel buttonPanel;

    /**
     * Leaves buttonPanel unset.
     */
    protected BaseAnalysisPanel() {
    }

    /**
     * The buttonPanel parameter allows the analysis to be triggered.
     * @param buttonPanel panel that runs the analysis
     */
    protected BaseAnalysisPanel(ButtonPanel buttonPanel) {
        this.buttonPanel = buttonPanel;
    }

    // - - - - - - - - - - - - - - - - - - - - - -     Methods giving default behaviour

    /**
     * Views override this function and return a JPanel populated with all the controls necessary to gather user input
     * defining the desired analysis.
     */
    protected JPanel createAnalysisAndInputPanel() {
        // createControls adds whatever this returns straight into analysisPanel, so the default
        // null is only a placeholder for views to replace.
        return null;
    }

    /**
     * Views override this function and return a JPanel populated with all the controls necessary to gather user input
     * defining the options to the desired analysis.
     */
    protected JPanel createAnalysisOptionsPanel() {
        return null;
    }

    protected JPanel createSelectionPanel() {
        return null;
    }

    /**
     * Views override this method. This is called to update the options panel when the user changes an option.
     */
    protected void updateOptionsPanel() {
    }

    /**
     * Empty default hook for views.
     */
    protected void updateOutputPanel() {

    }

    /**
     * Called by the first output check box's listener on every state change, before the browse
     * button's enabled state is updated.
     */
    protected void setNameForOutFile1() {

    }

    /**
     * Second-check-box counterpart of setNameForOutFile1.
     */
    protected void setNameForOutFile2() {

    }

    /**
     * Default gives an empty name; asFileType is ignored here.
     */
    protected String createAutoOutFileName(String asFileType) {
        return "";
    }

    protected void updateHints() {

    }

    /**
     * Run Analysis continues only when this returns true, so with this default the analysis never
     * starts.
     */
    protected boolean buildCommandFile() {
        return false;
    }

    /**
     * Both defaults report false.
     */
    public boolean isJavaAnalysis() {
        return false;
    }

    public boolean javaAnalyses() {
        return false;
    }

    /**
     * Empty default hook.
     */
    public void setResultParameters() {
    }

    // - - - - - - - - - - - - - - - - - - - - - - Standard controls for the input panel

    protected JLabel inputFileLabel(String labelText) {
        // creates the standard label for input files under the current analysis

        JLabel label = new JLabel();
        label.setText(labelText);
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        label.setHorizontalAlignment(SwingConstants.LEFT);
        return label;
    }

    protected JButton inputFileButton() {

        // creates the standard button for input files under any analysis

        JButton button = new JButton();
        // The maximum size keeps BoxLayout from stretching the button, so the glue in
        // inputFileButtonPanel can push it to the right edge.
        button.setMaximumSize(new Dimension(90, 20));
        button.setText("browse");
        return button;
    }

    protected JPanel inputFileButtonPanel(JLabel inputFileLabel, JButton inputFileButton, int topBorder) {

        // creates the standard panel holding the label and button for input files under any analysis

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        // Only the top inset varies, so callers can space stacked rows; the sides and bottom stay
        // 1, 2 and 0 pixels.
        panel.setBorder(BorderFactory.createEmptyBorder(topBorder, 1,2,0));
        panel.add(inputFileLabel);
        // Glue takes the spare width, which leaves the label on the left and the button on the
        // right.
        panel.add(Box.createHorizontalGlue());
        panel.add(inputFileButton);
        return panel;
    }

    protected JTextField inputFileTextField(String tooltip) {

        // creates the standard text field for input filenames under any analysis

        JTextField textField = new JTextField();
        // "no file" is the placeholder until a file is read; manageFileSelection copies this text
        // back into the InFile when a read fails.
        textField.setText("no file");
        textField.setToolTipText(tooltip);
        textField.setBorder(BorderFactory.createCompoundBorder(Err.borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        // Read-only, so the shown name changes only through manageFileSelection.
        textField.setEditable(false);
        textField.setBackground(Color.WHITE);
        textField.setHorizontalAlignment(SwingConstants.LEFT);
        return textField;
    }

    protected void manageFileSelection(String fileFilter, String readType, InFile inFile, JTextField jTextFieldIn) {

        // the standard chosen file control logic

        JFileChooser chooser = jFileChooser;
        // Filters are set on each call because one chooser serves every file selection on this
        // panel.
        Err.setFileFilters(chooser, fileFilter);
        // Only while no folder has been chosen yet does the chooser start in the Settings data
        // directory; after a choice the chooser keeps its own current directory.
        if (csDataDirectory.length() == 0)
            chooser.setCurrentDirectory(new File(Settings.csDataDirectory));

        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            File directory = chooser.getCurrentDirectory();
            // Storing the folder makes csDataDirectory non-empty, so later calls skip the default
            // directory.
            csDataDirectory = directory.getPath();
            inFile.setInFileName(file.getPath());
            // The file name is set before reading because readInFile works on the name held by
            // inFile.
            if (inFile.readInFile(readType)) {
                jTextFieldIn.setText(file.getPath());  // only if read ok
                // Fires the text field's action listeners so dependent controls can react to the
                // new file.
                jTextFieldIn.postActionEvent();
            } else {
                // restore the previously shown file name
                inFile.setInFileName(jTextFieldIn.getText());
            }
        }
    }

    // - - - - - - - - - - - - - - - - - - - - - - - -    Creates gui for any view

    protected void createControls(InFileWithCoords selectionInFile) {

        // Each panel is built before the row is assembled; the options panel is created after the
        // output panel, so a view's factory methods can refer to outputPanel.
        analysisAndInputPanel = createAnalysisAndInputPanel();

        outputPanel = new AnalysisOutputPanel(Err.borderTitleFont);
        analysisOptionsPanel = createAnalysisOptionsPanel();
        // The selection panel is always the standard AnalysisSelectionPanel built from the given
        // file.
        analysisSelectionPanel = new AnalysisSelectionPanel(selectionInFile);

        outputPanel.jCheckBoxOutFile1.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                setNameForOutFile1();
                // The browse button for an output file is usable only while its check box is
                // ticked.
                outputPanel.jButtonOutFile1.setEnabled(outputPanel.jCheckBoxOutFile1.isSelected());
            }
        });

        outputPanel.jCheckBoxOutFile2.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                setNameForOutFile2();
                outputPanel.jButtonOutFile2.setEnabled(outputPanel.jCheckBoxOutFile2.isSelected());
            }
        });

        // common code

        analysisPanel.setLayout(new BoxLayout(analysisPanel, BoxLayout.X_AXIS));
        // Panels are added left to right in the order input, options, selection, output.
        analysisPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        analysisPanel.add(analysisAndInputPanel);
        analysisPanel.add(analysisOptionsPanel);
        analysisPanel.add(analysisSelectionPanel);
        analysisPanel.add(outputPanel);

        jTextAreaHints.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(184, 207, 229)),  BorderFactory.createEmptyBorder(4,4,4,0)));
        // The very large preferred width lets the hints label take all the spare width of the
        // button row, pushing the buttons to the right.
        jTextAreaHints.setPreferredSize(new Dimension(100000, 40));

        jTextAreaHints.setOpaque(true);
        jTextAreaHints.setVisible(true);

        // Inside the anonymous listener, this is the listener, so the panel is captured here for
        // runAnalysis.
        final BaseAnalysisPanel me = this;  // needed for get this reference below ...

        jButtonRun.setSize(new Dimension(100, 40));
        jButtonRun.setVisible(true);
        jButtonRun.setText("Run Analysis");
        jButtonRun.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The nested ifs short-circuit: buildCommandFile runs only when the output file
                // names pass, and the run starts only when the command file is built.
                if (outputPanel.checkOutFileNames()) if (buildCommandFile()) {
                    // The dialog is hidden before runAnalysis is called.
                    closeFrame();
                    buttonPanel.runAnalysis(me);
                }
            }
        });

        jButtonHelp.setSize(new Dimension(100, 40));
        jButtonHelp.setVisible(true);
        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens whatever page analysisHelpPage holds, an empty string unless a view sets
                // it.
                Err.openHelpPage(analysisHelpPage);
            }
        });

        jButtonCancel.setSize(new Dimension(97, 40));
        jButtonCancel.setVisible(true);
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeFrame();
            }
        });

        JPanel jPanelButtons = new JPanel();
        jPanelButtons.setLayout(new BoxLayout(jPanelButtons, BoxLayout.LINE_AXIS));
        jPanelButtons.setBorder(BorderFactory.createEmptyBorder(2, 8, 8, 8));
        jPanelButtons.add(jTextAreaHints);
        jPanelButtons.add(Box.createRigidArea(new Dimension(10, 0)));
        jPanelButtons.add(jButtonHelp);
        jPanelButtons.add(Box.createRigidArea(new Dimension(10, 0)));
        jPanelButtons.add(jButtonRun);
        jPanelButtons.add(Box.createRigidArea(new Dimension(10, 0)));
        jPanelButtons.add(jButtonCancel);

        // Stacks the analysis row above the button row.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(analysisPanel);
        add(jPanelButtons);

    }

    protected void initialiseControls() {
        Err.enableComponents(inputFilesPanel, false);
        Err.enableComponents(analysisOptionsPanel, false);
        Err.enableComponents(analysisSelectionPanel, false);
        Err.enableComponents(outputPanel, false);
    }

    private void closeFrame() {
        // Hides rather than disposes the dialog, so its controls and their values stay available
        // if it is shown again.
        JDialog topFrame = (JDialog) SwingUtilities.getWindowAncestor(this);
        topFrame.setVisible(false);
    }

     // - - - - - - - - - - - - - - - - - - - - - -     Interface to user

    public String getForegroundFile() {
        // returns "no file" if the foreground file does not exist
        if (!new File(outputForegroundFile).exists()) {
            // When the expected output is missing the user is warned and the name is replaced, so
            // the caller receives "no file" instead of a missing path.
            Err.boxWarningNoChoice("No foreground file was created. Please check the log to see why that is so.");
            outputForegroundFile = "no file";
        }
        return outputForegroundFile;
    }

    /**
     * The remaining getters return the stored result values unchanged.
     */
    public String getBackgroundFile() {
        return outputBackgroundFile;
    }

    public String getStatsFile() {
        return outputStatsFile;
    }

    public String getChartFile() {
        return outputChartFile;
    }

    public String getFileType() {
        return outputFileType;
    }

    public int getDisplayOption() {
        return outputDisplayOption;
    }

    public int getRangeCentresOption() {
        return outputRangeCentresOption;
    }

    public int getBackgroundVisibilityOption() {
        return outputBackgroundVisibilityOption;
    }

    public int getClippedBackground() {
        return outputClippedBackground;
    }

    // generic properties created for each final panel
    protected CommandFile commandFile = new CommandFile();

    /**
     * An empty string means no folder has been picked on this panel yet; see manageFileSelection.
     */
    protected String csDataDirectory = "";
    protected String csDataDirectoryMidline = "";
    /**
     * Ten slots, each inner array null until assigned.
     */
    String[][] listOptions = new String[10][];

    // graphical components
    JPanel analysisPanel = new JPanel();
           /**
            * The indentation mirrors nesting inside analysisPanel; these stay null until
            * createControls assigns them.
            */
           JPanel analysisAndInputPanel = null;
               JPanel analysisOptionsPanel = null;
                   AnalysisSelectionPanel analysisSelectionPanel = null;
                   AnalysisOutputPanel outputPanel = null;

    JButton jButtonRun = new JButton();
    JButton jButtonHelp = new JButton();
    JButton jButtonCancel = new JButton();
    JLabel jTextAreaHints = new JLabel();
    JList jListAnalysis = new JList();


    /**
     * Created here rather than in createControls, and disabled by initialiseControls.
     */
    JPanel inputFilesPanel = new JPanel();

    JFileChooser jFileChooser = new JFileChooser(""); // common to all panels

    // outputs from this panel
    String outputForegroundFile;
    /**
     * Within this class only getForegroundFile's fallback assigns any of these output fields; they
     * are read through the public getters.
     */
    String outputBackgroundFile;
    String outputStatsFile;
    String outputChartFile;
    String outputFileType;
    int outputDisplayOption;
    int outputRangeCentresOption;
    int outputBackgroundVisibilityOption;
    int outputClippedBackground;

    /**
     * Passed to Err.openHelpPage by the Help button.
     */
    String analysisHelpPage = "";



}
