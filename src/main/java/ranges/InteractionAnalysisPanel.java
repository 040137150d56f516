package ranges;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Stack;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The GUI for range interaction analysis
 */
public class InteractionAnalysisPanel extends BaseAnalysisPanel {

    /**
     * Creates a new instance of this GUI
     * @param abp parent button panel
     */
    public InteractionAnalysisPanel(ButtonPanel abp) {
        super(abp);
        createControls(inFileLoc);

        // The edge selection panel is bound to inFileEdge, takes position 2 of analysisPanel and
        // starts disabled. jTextFieldInFileEdgeActionPerformed enables it once range centre
        // spacing has an edge file. It has to exist before updateSelectionPanel runs below,
        // because that method sets its visibility and the field has no initialiser.
        edgeAnalysisSelectionPanel = new AnalysisSelectionPanel(inFileEdge);
        analysisPanel.add(edgeAnalysisSelectionPanel, 2);
        Err.enableComponents(edgeAnalysisSelectionPanel, false);

        // The update calls run in this order so that the shown input rows, option lists, selection
        // panel and output controls all match the initial analysis selection. updateHints comes
        // last because it tests the visibility and text set by the earlier calls.
        initialiseControls();
        initialiseSelectionPanels();
        updateInputPanel();
        updateOptionsPanel();
        updateSelectionPanel();
        updateOutputPanel();
        updateHints();
        // When the means/all choice changes and automatic naming (jCheckBoxOutFile2) is on, the
        // stats name is rebuilt, because createAutoOutFileName adds "Means" only while entry 0 is
        // selected. For input "deer.loc" and dynamic interactions, switching to entry 0 gives a
        // name built from "..._dynintMeans.tmp". The same name is written into both output text
        // fields.
        outputPanel.jListFileMeans.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (Err.listItemDeselected((JList)e.getSource()))
                    return;

                if (outputPanel.jListFileMeans.isVisible() && outputPanel.jCheckBoxOutFile2.isSelected()) {
                    String fsName = createAutoOutFileName("stats");
                    outputPanel.jTextFieldOutFile1.setText(fsName);
                    outputPanel.jTextFieldOutFile2.setText(fsName);
                }
            }
        });
        analysisHelpPage =  "Interaction_Analysis";
    }

    protected JPanel createAnalysisAndInputPanel() {
        //  setup the components and sort out the text, tooltips etc
        Vector fvAnalyses = new Vector();
        // The position of each entry is the index that every switch on jListAnalysis tests: 0
        // autocorrelations, 1 dynamic interactions, 2 location-point distances, 3 range centre
        // spacing. Those switches also group index 4 with 1, using the same settings but the
        // "_dynint_new" file suffix.
        fvAnalyses.add("autocorrelations");
        fvAnalyses.add("dynamic interactions");
        fvAnalyses.add("location-point distances");
        fvAnalyses.add("range centre spacing");

        jListAnalysis.setListData(fvAnalyses);
        jListAnalysis.setMinimumSize(new Dimension(10, 200));
        jListAnalysis.setPreferredSize(new Dimension(1000, 200));
        jListAnalysis.setBorder(BorderFactory.createCompoundBorder(jTextFieldInFileEdge.getBorder(),
                                                                   BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        jListAnalysis.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Only the final event of a selection gesture is acted on (getValueIsAdjusting false), so
        // the full update chain in jListAnalysisValueChanged runs once per change and not while a
        // selection is still moving.
        jListAnalysis.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting())
                    jListAnalysisValueChanged(e);
            }
        });
        JPanel analysisPanel = new JPanel();
        analysisPanel.setLayout(new BorderLayout());
        analysisPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null,
                                                                                                   "Interaction Analysis",
                                                                                                   TitledBorder.LEFT,
                                                                                                   TitledBorder.TOP,
                                                                                                   Err.borderTitleFont,
                                                                                                   Color.black),
                                                                  BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        analysisPanel.add(jListAnalysis);

        // Each input file gets three parts: a label, a browse button that calls the matching
        // manageFileSelection handler, and a text field whose action event runs the matching
        // update handler. All five rows are created visible here; updateInputPanel then hides or
        // shows them.
        jLabelInFileLoc = inputFileLabel("location file");
        jButtonInFileLoc = inputFileButton();
        jButtonInFileLoc.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonInFileLocActionPerformed(e);
            }
        });
        jPanelLocFileButtons = inputFileButtonPanel(jLabelInFileLoc, jButtonInFileLoc, 0);
        jTextFieldInFileLoc = inputFileTextField("The edge file for the analysis");
        jTextFieldInFileLoc.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jTextFieldInFileLocActionPerformed(e);
            }
        });

        jLabelInFileEdge = inputFileLabel("edge file");
        jButtonInFileEdge = inputFileButton();
        jButtonInFileEdge.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonInFileEdgeActionPerformed(e);
            }
        });
        jPanelEdgeFileButtons = inputFileButtonPanel(jLabelInFileEdge, jButtonInFileEdge, 0);
        jTextFieldInFileEdge = inputFileTextField("The edge file for the analysis");
        jTextFieldInFileEdge.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jTextFieldInFileEdgeActionPerformed(e);
            }
        });

        jLabelInFileSite = inputFileLabel("points file");
        jButtonInFileSite = inputFileButton();
        jButtonInFileSite.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonInFileSiteActionPerformed(e);
            }
        });
        jPanelSiteFileButtons = inputFileButtonPanel(jLabelInFileSite, jButtonInFileSite, 10);
        jTextFieldInFileSite = inputFileTextField("The points file for the analysis");
        jTextFieldInFileSite.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jTextFieldInFileSiteActionPerformed(e);
            }
        });

        jLabelInFileMap = inputFileLabel("edge/vector file");
        jButtonInFileMap = inputFileButton();
        jButtonInFileMap.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonInFileMapActionPerformed(e);
            }
        });
        jPanelMapFileButtons = inputFileButtonPanel(jLabelInFileMap, jButtonInFileMap, 10);
        jTextFieldInFileMap = inputFileTextField("The map file for the analysis");
        jTextFieldInFileMap.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jTextFieldInFileMapActionPerformed(e);
            }
        });

        jLabelInFileOverlap = inputFileLabel("overlap file");
        jButtonInFileOverlap = inputFileButton();
        jButtonInFileOverlap.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonInFileOverlapActionPerformed(e);
            }
        });
        jPanelOverlapFileButtons = inputFileButtonPanel(jLabelInFileOverlap, jButtonInFileOverlap, 10);
        jTextFieldInFileOverlap = inputFileTextField("The overlap file for the analysis");
        jTextFieldInFileOverlap.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jTextFieldInFileOverlapActionPerformed(e);
            }
        });

        //  filler takes up the spare space below the input files
        JPanel fillerPanel =  new JPanel();
        fillerPanel.setPreferredSize(new Dimension(10000, 1000));
        inputFilesPanel.setLayout(new BoxLayout(inputFilesPanel, BoxLayout.Y_AXIS));
        inputFilesPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null,
                                                                                                      "Input Files",
                                                                                                      TitledBorder.LEFT,
                                                                                                      TitledBorder.TOP,
                                                                                                      Err.borderTitleFont,
                                                                                                      Color.black),
                                                                     BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        // Rows are added in pairs, button row then text field, in the order location, edge,
        // points, map, overlap. Hiding both members of a pair in updateInputPanel takes that file
        // out of view without changing the order of the others.
        inputFilesPanel.add(jPanelLocFileButtons);
        inputFilesPanel.add(jTextFieldInFileLoc);
        inputFilesPanel.add(jPanelEdgeFileButtons);
        inputFilesPanel.add(jTextFieldInFileEdge);
        inputFilesPanel.add(jPanelSiteFileButtons);
        inputFilesPanel.add(jTextFieldInFileSite);
        inputFilesPanel.add(jPanelMapFileButtons);
        inputFilesPanel.add(jTextFieldInFileMap);
        inputFilesPanel.add(jPanelOverlapFileButtons);
        inputFilesPanel.add(jTextFieldInFileOverlap);
        inputFilesPanel.add(fillerPanel);

        JPanel analysisAndInputPanel = new JPanel();
        analysisAndInputPanel.setLayout(new BoxLayout(analysisAndInputPanel, BoxLayout.Y_AXIS));
        analysisAndInputPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        analysisAndInputPanel.setPreferredSize(new Dimension(200, 10000));
        analysisAndInputPanel.add(analysisPanel);
        analysisAndInputPanel.add(Box.createVerticalStrut(5));
        analysisAndInputPanel.add(inputFilesPanel);
        return analysisAndInputPanel;
    }

    protected JPanel createAnalysisOptionsPanel() {
        // The label text and the placeholder entry are replaced by updateOptionsPanel whenever the
        // analysis changes. This list holds the individual selection or envelope choice, which
        // later picks the input files, the buffer list and the contour option.
        jLabelOptions.setText("Option label");
        jLabelOptions.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jLabelOptions.setAlignmentX(Component.LEFT_ALIGNMENT);
        jListOptions.setListData(new String[] { "no options available"});
        jListOptions.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jListOptions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListOptions.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                jListOptionsValueChanged(e);
            }
        });
        jScrollPaneOptions = new JScrollPane(jListOptions);
        jScrollPaneOptions.setBorder(Err.borderList);
        jScrollPaneOptions.setPreferredSize(new Dimension(10, 78));
        // The maximum height is pinned to the preferred height so the BoxLayout does not stretch
        // this list when spare height is available. The other scroll panes and text fields below
        // repeat the same pattern.
        jScrollPaneOptions.setMaximumSize(new Dimension(Integer.MAX_VALUE, jScrollPaneOptions.getPreferredSize().height));
        jScrollPaneOptions.setAlignmentX(Component.LEFT_ALIGNMENT);

        //  time interval
        jLabelTimeInterval.setText("Minimum time interval");
        jLabelTimeInterval.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jLabelTimeInterval.setAlignmentX(Component.LEFT_ALIGNMENT);
        Vector fvTimeInterval = new Vector();
        // Entry 1 reveals jPanelTextFieldTimeInterval through jListTimeIntervalValueChanged; with
        // entry 0, buildCommandFile leaves the kernel option unset for autocorrelation. Index 0 is
        // selected before the listener is attached, so no change event fires for that default.
        fvTimeInterval.add("minimum interval from data");
        fvTimeInterval.add("enter minimum interval (mins)");
        jListTimeInterval.setListData(fvTimeInterval);
        jListTimeInterval.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jListTimeInterval.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListTimeInterval.setSelectedIndex(0);
        jListTimeInterval.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                jListTimeIntervalValueChanged(e);
            }
        });
        jScrollPaneTimeInterval = new JScrollPane(jListTimeInterval);
        jScrollPaneTimeInterval.setBorder(Err.borderList);
        jScrollPaneTimeInterval.setPreferredSize(new Dimension(10, 78));
        jScrollPaneTimeInterval.setMaximumSize(new Dimension(Integer.MAX_VALUE, jScrollPaneTimeInterval.getPreferredSize().height));
        jScrollPaneTimeInterval.setAlignmentX(Component.LEFT_ALIGNMENT);

        jTextFieldTimeInterval.setAlignmentX(Component.LEFT_ALIGNMENT);
        jTextFieldTimeInterval.setMaximumSize(new Dimension(Integer.MAX_VALUE, jTextFieldTimeInterval.getPreferredSize().height));
        jTextFieldTimeInterval.setBorder(BorderFactory.createCompoundBorder(Err.borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        jTextFieldTimeInterval.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                updateHints();
            }
        });
        jPanelTextFieldTimeInterval.setLayout(new BoxLayout(jPanelTextFieldTimeInterval, BoxLayout.Y_AXIS));
        jPanelTextFieldTimeInterval.setAlignmentX(Component.LEFT_ALIGNMENT);
        jPanelTextFieldTimeInterval.setMaximumSize(new Dimension(Integer.MAX_VALUE, jTextFieldTimeInterval.getPreferredSize().height + 10));
        jPanelTextFieldTimeInterval.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jPanelTextFieldTimeInterval.add(jTextFieldTimeInterval);
        // Hidden until entry 1 of jListTimeInterval is chosen; updateHints and buildCommandFile
        // parse the text only while this panel is visible.
        jPanelTextFieldTimeInterval.setVisible(false);

        //  plot time
        jLabelPlotTime.setText("Plot time");
        jLabelPlotTime.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jLabelPlotTime.setAlignmentX(Component.LEFT_ALIGNMENT);
        Vector fvPlotTime = new Vector();
        // In buildCommandFile, entry 0 maps to a plot time of 172800 seconds (48 × 3600). Entry 1
        // shows jPanelTextFieldPlotTime, whose hours are multiplied by 3600.
        fvPlotTime.add("plot for up to 48 hours");
        fvPlotTime.add("enter plot time (hours)");
        jListPlotTime.setListData(fvPlotTime);
        jListPlotTime.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jListPlotTime.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListPlotTime.setSelectedIndex(0);
        jListPlotTime.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                jListPlotTimeValueChanged(e);
            }
        });
        jScrollPanePlotTime = new JScrollPane(jListPlotTime);
        jScrollPanePlotTime.setBorder(Err.borderList);
        jScrollPanePlotTime.setPreferredSize(new Dimension(10, 78));
        jScrollPanePlotTime.setMaximumSize(new Dimension(Integer.MAX_VALUE, jScrollPanePlotTime.getPreferredSize().height));
        jScrollPanePlotTime.setAlignmentX(Component.LEFT_ALIGNMENT);

        jTextFieldPlotTime.setAlignmentX(Component.LEFT_ALIGNMENT);
        jTextFieldPlotTime.setMaximumSize(new Dimension(Integer.MAX_VALUE, jTextFieldPlotTime.getPreferredSize().height+10));
        jTextFieldPlotTime.setBorder(BorderFactory.createCompoundBorder(Err.borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        jTextFieldPlotTime.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                updateHints();
            }
        });
        jPanelTextFieldPlotTime.setLayout(new BoxLayout(jPanelTextFieldPlotTime, BoxLayout.Y_AXIS));
        jPanelTextFieldPlotTime.setAlignmentX(Component.LEFT_ALIGNMENT);
        jPanelTextFieldPlotTime.setMaximumSize(new Dimension(Integer.MAX_VALUE, jTextFieldPlotTime.getPreferredSize().height + 10));
        jPanelTextFieldPlotTime.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jPanelTextFieldPlotTime.add(jTextFieldPlotTime);
        jPanelTextFieldPlotTime.setVisible(false);

        // Groups the time interval and plot time controls so updateOtherOptions can show or hide
        // them together; they are shown only for autocorrelations.
        autoCorrelationPanel.setLayout(new BoxLayout(autoCorrelationPanel, BoxLayout.Y_AXIS));
        autoCorrelationPanel.add(jLabelTimeInterval);
        autoCorrelationPanel.add(jScrollPaneTimeInterval);
        autoCorrelationPanel.add(jPanelTextFieldTimeInterval);
        autoCorrelationPanel.add(jLabelPlotTime);
        autoCorrelationPanel.add(jScrollPanePlotTime);
        autoCorrelationPanel.add(jPanelTextFieldPlotTime);

        //  options 2
        jLabelOptions2.setText("Options 2");
        jLabelOptions2.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jLabelOptions2.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Placeholder until updateOtherOptions fills the list: same-time definitions for dynamic
        // interactions, buffer sizes for the two envelope-based analyses. Its selected index is
        // passed on as the means option in buildCommandFile and picks the buffer in the distance
        // analyses.
        jListOptions2.setListData(new String[] { "no options available"});
        jListOptions2.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jListOptions2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListOptions2.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                jListOptions2ValueChanged(e);
            }
        });
        jScrollPaneOptions2 = new JScrollPane(jListOptions2);
        jScrollPaneOptions2.setBorder(Err.borderList);
        jScrollPaneOptions2.setPreferredSize(new Dimension(10, 78));
        jScrollPaneOptions2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jScrollPaneOptions2.getPreferredSize().height));
        jScrollPaneOptions2.setAlignmentX(Component.LEFT_ALIGNMENT);

        jLabelSameTime1.setText("Input threshold between same-time");
        jLabelSameTime1.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jLabelSameTime1.setAlignmentX(Component.LEFT_ALIGNMENT);
        jLabelSameTime2.setText("observations (minutes)");
        jLabelSameTime2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jLabelSameTime2.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The field starts empty, so while it is visible updateHints shows a hint and Run stays
        // disabled until a positive integer is typed. Every key release re-runs updateHints.
        jTextFieldSameTime.setText("");
        jTextFieldSameTime.setAlignmentX(Component.LEFT_ALIGNMENT);
        jTextFieldSameTime.setMaximumSize(new Dimension(Integer.MAX_VALUE, jTextFieldSameTime.getPreferredSize().height));
        jTextFieldSameTime.setBorder(BorderFactory.createCompoundBorder(Err.borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        jTextFieldSameTime.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                updateHints();
            }
        });

        jLabelRandom1.setText("Maximum randomisation sample");
        jLabelRandom1.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jLabelRandom1.setAlignmentX(Component.LEFT_ALIGNMENT);
        jLabelRandom2.setText("(500 to 5000, lower is faster)");
        jLabelRandom2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jLabelRandom2.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Starting value only: updateOtherOptions overwrites it with ciMaxRand whenever it shows
        // this field, and rewrites the label below with the same upper bound.
        jTextFieldRandom.setText("5000");
        jTextFieldRandom.setAlignmentX(Component.LEFT_ALIGNMENT);
        jTextFieldRandom.setMaximumSize(new Dimension(Integer.MAX_VALUE, jTextFieldRandom.getPreferredSize().height));
        jTextFieldRandom.setBorder(BorderFactory.createCompoundBorder(Err.borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        jTextFieldRandom.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                updateHints();
            }
        });

        JPanel analysisOptionsPanel = new JPanel();
        analysisOptionsPanel.setLayout(new BoxLayout(analysisOptionsPanel, BoxLayout.Y_AXIS));
        analysisOptionsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0),
                BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null, "Analysis Options",
                                                                                    TitledBorder.LEFT,
                                                                                    TitledBorder.TOP,
                                                                                    Err.borderTitleFont, Color.black),
                                                   BorderFactory.createEmptyBorder(5, 5, 5, 5))));
        analysisOptionsPanel.setPreferredSize(new Dimension(200, 10000));
        // Components are stacked in a fixed order. The visibility of each group is set separately
        // by updateOptionsPanel, updateOtherOptions, updateSecondOptions and the list listeners,
        // and the vertical glue at the end keeps the visible groups packed at the top.
        analysisOptionsPanel.add(jLabelOptions);
        analysisOptionsPanel.add(jScrollPaneOptions);
        analysisOptionsPanel.add(autoCorrelationPanel);
        analysisOptionsPanel.add(jLabelOptions2);
        analysisOptionsPanel.add(jScrollPaneOptions2);
        analysisOptionsPanel.add(jLabelSameTime1);
        analysisOptionsPanel.add(jLabelSameTime2);
        analysisOptionsPanel.add(jTextFieldSameTime);
        analysisOptionsPanel.add(jLabelRandom1);
        analysisOptionsPanel.add(jLabelRandom2);
        analysisOptionsPanel.add(jTextFieldRandom);
        analysisOptionsPanel.add(Box.createVerticalGlue());
        return analysisOptionsPanel;
    }

    /**
     * configure comps for the options
     */
    private void updateInputPanel() {
        // All file rows are hidden first, so only the rows the current analysis and option need
        // are shown afterwards. updateHints checks for "no file" only in visible fields, so the
        // rows shown here decide which files must be chosen before Run is enabled.
        jPanelLocFileButtons.setVisible(false);
        jTextFieldInFileLoc.setVisible(false);
        jPanelEdgeFileButtons.setVisible(false);
        jTextFieldInFileEdge.setVisible(false);
        jPanelSiteFileButtons.setVisible(false);
        jTextFieldInFileSite.setVisible(false);
        jPanelMapFileButtons.setVisible(false);
        jTextFieldInFileMap.setVisible(false);
        jPanelOverlapFileButtons.setVisible(false);
        jTextFieldInFileOverlap.setVisible(false);

        switch(jListAnalysis.getSelectedIndex()) {
            case 0:      //  "autocorrelations",
                jPanelLocFileButtons.setVisible(true);
                jTextFieldInFileLoc.setVisible(true);
                break;
            case 1:      //  "dynamic interactions",
            case 4:
                jPanelLocFileButtons.setVisible(true);
                jTextFieldInFileLoc.setVisible(true);

                // Reads jListOptions as it currently stands, and after an analysis change that can
                // still be the previous list. updateOptionsPanel then resets the list data, which
                // clears the selection, and selects entry 0. The resulting selection event reaches
                // jListOptionsValueChanged, which calls this method again unless
                // Err.listItemDeselected filters the event out.
                switch(jListOptions.getSelectedIndex()) {
                    case 0:     //  "all",
                        break;
                    case 1:     //  "overlapping quadrats",
                        break;
                    case 2:     //  "overlapping ranges",
                        // Only the overlapping ranges choice needs an overlap file;
                        // buildCommandFile then requires it to hold the same number of ranges as
                        // the location file.
                        jPanelOverlapFileButtons.setVisible(true);
                        jTextFieldInFileOverlap.setVisible(true);
                        break;
                    case 3:     //  "the same focal site",
                        break;
                    case 4:
                        break;
                }
                break;
            case 2:      //  "location-point distances",
                jPanelLocFileButtons.setVisible(true);
                jTextFieldInFileLoc.setVisible(true);
                // The points file is always needed for location-point distances. A user defined
                // envelope (entry 1) also needs the edge/vector map file, which
                // doLocPointAnalysisAllRanges reads as the envelope.
                jPanelSiteFileButtons.setVisible(true);
                jTextFieldInFileSite.setVisible(true);
                switch(jListOptions.getSelectedIndex()) {
                    case 0:     //  inclusive polygon",
                        break;
                    case 1:     //  "user defined envelope",
                        jPanelMapFileButtons.setVisible(true);
                        jTextFieldInFileMap.setVisible(true);
                        break;
                    case 2:     //  "point-centred circles",
                        break;
                }
                break;
            case 3:      //  "range centre spacing",
                // Range centre spacing reads range centres from an edge file instead of the
                // location file, so the location row stays hidden and updateHints checks the edge
                // field instead.
                jPanelEdgeFileButtons.setVisible(true);
                jTextFieldInFileEdge.setVisible(true);
                switch(jListOptions.getSelectedIndex()) {
                    case 0:     //  "inclusive polygon",
                        break;
                    case 1:     //  "user defined envelope",
                        jPanelMapFileButtons.setVisible(true);
                        jTextFieldInFileMap.setVisible(true);
                        break;
                }
                break;
            // Any other index falls back to showing only the location file row.
            default:    //  for anything new
                jPanelLocFileButtons.setVisible(true);
                jTextFieldInFileLoc.setVisible(true);
                break;
        }
    }

    protected void updateOptionsPanel() {
        // Hidden first, so autocorrelations, which has no first-level options, leaves the list
        // hidden. The three listed analyses clear and refill cvOptions, reset the list and select
        // entry 0. With no analysis selected (index -1), the default branch shows only the
        // placeholder entry and sets no selection.
        jLabelOptions.setVisible(false);
        jScrollPaneOptions.setVisible(false);

        switch(jListAnalysis.getSelectedIndex()) {
            case 0:      //  "autocorrelations",
                break;
            case 1:      //  "dynamic interactions",
            case 4:
                jLabelOptions.setText("Individual selection");
                jLabelOptions.setVisible(true);
                // Entry order matters: index 2 (overlapping ranges) is the one updateInputPanel
                // and buildCommandFile test for the overlap file, and the index is passed on as
                // the contour option.
                cvOptions.clear();
                cvOptions.add("all");
                cvOptions.add("overlapping quadrats");
                cvOptions.add("overlapping ranges");
                cvOptions.add("the same focal site");
                jListOptions.setListData(cvOptions);
                jListOptions.setSelectedIndex(0);
                jScrollPaneOptions.setVisible(true);
                break;
            case 2:      //  "location-point distances",
                jLabelOptions.setText("Envelope");
                jLabelOptions.setVisible(true);
                cvOptions.clear();
                // Index 1 (user defined envelope) is tested throughout to require the map file and
                // to leave out the buffer list. Index 2 (point-centred circles) changes both how
                // locations are accepted and how random distances are measured in
                // doLocPointAnalysisAllRanges.
                cvOptions.add("inclusive polygon");
                cvOptions.add("user defined envelope");
                cvOptions.add("point-centred circles");
                jListOptions.setListData(cvOptions);
                jListOptions.setSelectedIndex(0);
                jScrollPaneOptions.setVisible(true);
                break;
            case 3:      //  "range centre spacing",
                jLabelOptions.setText("Envelope");
                jLabelOptions.setVisible(true);
                cvOptions.clear();
                cvOptions.add("inclusive polygon");
                cvOptions.add("user defined envelope");
                jListOptions.setListData(cvOptions);
                jListOptions.setSelectedIndex(0);
                jScrollPaneOptions.setVisible(true);
                break;
            default:
                cvOptions.clear();
                cvOptions.add("no options available");
                jListOptions.setListData(cvOptions);
                jScrollPaneOptions.setVisible(true);
                break;
        }
        // The second-level controls depend on the first-level list that was just reset, so they
        // are rebuilt only after it.
        updateOtherOptions();
    }

    /**
     * configure comps for the options both by jListAnalysis and jListOptions
     */
    protected void updateOtherOptions() {
        // Everything this method can show is hidden first, and each branch then shows its own
        // group, so controls from a previously selected analysis do not stay visible.
        autoCorrelationPanel.setVisible(false);
        jLabelOptions2.setVisible(false);
        jScrollPaneOptions2.setVisible(false);
        jLabelSameTime1.setVisible(false);
        jLabelSameTime2.setVisible(false);
        jTextFieldSameTime.setVisible(false);
        jLabelRandom1.setVisible(false);
        jLabelRandom2.setVisible(false);
        jTextFieldRandom.setVisible(false);

        switch(jListAnalysis.getSelectedIndex()) {
            case 0:      //  "autocorrelations",
                autoCorrelationPanel.setVisible(true);
                break;
            case 1:      //  "dynamic interactions",
            case 4:
                jLabelOptions2.setText("Same-time observations defined by");
                jLabelOptions2.setVisible(true);
                cvOptions2.clear();
                cvOptions2.add("sequence of locations");
                // The time-attributes entry is added only when the location file has time
                // variables, and selecting the last entry makes it the default when it is present.
                // With it selected (index 1), jListOptions2ValueChanged shows the same-time
                // threshold field.
                if (inFileLoc.cbTimeLQVsPresent)
                    cvOptions2.add("time attributes of locations");
                jListOptions2.setListData(cvOptions2);
                jListOptions2.setSelectedIndex(cvOptions2.size()-1);
                jScrollPaneOptions2.setVisible(true);

                // The sample bound is the square of the largest number of locations in a range,
                // clamped to 500..5000. For example, 30 locations give 900, 20 give 400, which is
                // raised to 500, and 100 give 10000, which is cut to 5000. updateHints and
                // buildCommandFile accept only values from 500 up to this bound.
                ciMaxRand = inFileLoc.ciMaxCoordsInRange * inFileLoc.ciMaxCoordsInRange;
                if (ciMaxRand < 500)
                    ciMaxRand = 500;
                else if (ciMaxRand > 5000)
                    ciMaxRand = 5000;
                jLabelRandom2.setText("(500 to " + Integer.toString(ciMaxRand) + ", lower is faster)");
                jTextFieldRandom.setText(Integer.toString(ciMaxRand));
                jLabelRandom1.setVisible(true);
                jLabelRandom2.setVisible(true);
                jTextFieldRandom.setVisible(true);
                break;
            case 2:      //  "location-point distances",
                // A user defined envelope (entry 1) gets no buffer list, since its outline comes
                // from the map file. Point-centred circles (entry 2) leave out "suppressed", so
                // the buffer, which is also the radius used for acceptance, always comes from the
                // nearest neighbour statistics.
                if (jListOptions.getSelectedIndex() != 1) {
                    jLabelOptions2.setText("Buffers");
                    jLabelOptions2.setVisible(true);
                    cvOptions2.clear();
                    cvOptions2.add("mean n-n distance / 2");
                    cvOptions2.add("max. n-n distance / 2");
                    cvOptions2.add("min. n-n distance / 2");
                    if (jListOptions.getSelectedIndex() != 2)
                        cvOptions2.add("suppressed");
                    jListOptions2.setListData(cvOptions2);
                    jListOptions2.setSelectedIndex(0);
                    jScrollPaneOptions2.setVisible(true);
                }
                // Both envelope-based analyses use a fixed upper bound of 1000 for the
                // randomisation sample, whatever the size of the location file.
                ciMaxRand = 1000;
                jLabelRandom2.setText("(500 to " + Integer.toString(ciMaxRand) + ", lower is faster)");
                jTextFieldRandom.setText(Integer.toString(ciMaxRand));
                jLabelRandom1.setVisible(true);
                jLabelRandom2.setVisible(true);
                jTextFieldRandom.setVisible(true);

                break;
            case 3:      //  "range centres spacing",
                // Same buffer choices as location-point distances but without "suppressed", so the
                // hull built in doRangeCentreSpacingAllRanges always gets one of the three nearest
                // neighbour buffers.
                if (jListOptions.getSelectedIndex() != 1) {
                    jLabelOptions2.setText("Buffers");
                    jLabelOptions2.setVisible(true);
                    cvOptions2.clear();
                    cvOptions2.add("mean n-n distance / 2");
                    cvOptions2.add("max. n-n distance / 2");
                    cvOptions2.add("min. n-n distance / 2");
                    jListOptions2.setListData(cvOptions2);
                    jListOptions2.setSelectedIndex(0);
                    jScrollPaneOptions2.setVisible(true);
                }
                ciMaxRand = 1000;
                jLabelRandom2.setText("(500 to " + Integer.toString(ciMaxRand) + ", lower is faster)");
                jTextFieldRandom.setText(Integer.toString(ciMaxRand));
                jLabelRandom1.setVisible(true);
                jLabelRandom2.setVisible(true);
                jTextFieldRandom.setVisible(true);
                break;
        }
    }

    /**
     * set the visibility of some controls following selection of Options comp
     */
    private void updateSecondOptions() {
        // Runs when only the envelope choice changes, so it redoes just the buffer-list part of
        // updateOtherOptions and leaves the randomisation fields as they are. Other analyses need
        // nothing here.
        switch(jListAnalysis.getSelectedIndex()) {
            case 2:      //  "location-point distances",
                jLabelOptions2.setVisible(false);
                jScrollPaneOptions2.setVisible(false);
                if (jListOptions.getSelectedIndex() != 1) {
                    jLabelOptions2.setVisible(true);
                    cvOptions2.clear();
                    cvOptions2.add("mean n-n distance / 2");
                    cvOptions2.add("max. n-n distance / 2");
                    cvOptions2.add("min. n-n distance / 2");
                    if (jListOptions.getSelectedIndex() != 2)
                        cvOptions2.add("suppressed");
                    jListOptions2.setListData(cvOptions2);
                    jListOptions2.setSelectedIndex(0);
                    jScrollPaneOptions2.setVisible(true);
                }
                break;
            case 3:      //  "range centres spacing",
                // For range centre spacing the list contents do not depend on the envelope choice,
                // so only visibility is toggled and the previous buffer selection is kept.
                jLabelOptions2.setVisible(false);
                jScrollPaneOptions2.setVisible(false);
                if (jListOptions.getSelectedIndex() != 1) {
                    jLabelOptions2.setVisible(true);
                    jScrollPaneOptions2.setVisible(true);
                }
                break;
        }
    }

    private void initialiseSelectionPanels() {
        //  hide some comps
        analysisSelectionPanel.showHideCores(false);
        edgeAnalysisSelectionPanel.showHideCores(false);
        edgeAnalysisSelectionPanel.showHideLocations(false);
    }

    /**
     * choose the right selection panel to show, "range centre spacing" shows the EDG panel,
     * everything else shows the LOC panel
     */
    private void updateSelectionPanel() {
        boolean showEdgeFileSelection = jListAnalysis.getSelectedIndex() == 3;
        analysisSelectionPanel.setVisible(!showEdgeFileSelection);
        edgeAnalysisSelectionPanel.setVisible(showEdgeFileSelection);
    }

    // set up the output display panel for this analysis
    public void updateOutputPanel() {
        // Controls are hidden and the placeholder text is reset first; then only the stats output
        // (file 2) is shown. Range centre spacing also gets a note about what the graphical output
        // displays.
        outputPanel.hideControls();
        outputPanel.resetNoGraphicalOutputText();
        if (jListAnalysis.getSelectedIndex() == 3) {
            outputPanel.setNoGraphicalOutputText("For this analysis, the range centres " +
                                                                 "and the envelope will be displayed on the " +
                                                                 "graphical output.");
        }

        outputPanel.showOutput2("Output statistics file");
        setNameForOutFile2();

        if (jListAnalysis.getSelectedIndex() == 1 ||
            jListAnalysis.getSelectedIndex() == 2 ||
            jListAnalysis.getSelectedIndex() == 4) {
            // For analyses 1, 2 and 4 the means/all choice is offered with entry 0 preselected.
            // That index also drives the "Means" suffix in createAutoOutFileName, the setFileEdges
            // value in buildCommandFile and the all-values mode of doLocPointAnalysisAllRanges.
            outputPanel.jLabelFileMeans.setVisible(true);
            outputPanel.jListFileMeans.setSelectedIndex(0);
            outputPanel.jScrollPaneFileMeans.setVisible(true);
        }
    }

    //  for this analysis don't do output files for creating edges
    protected void setNameForOutFile1() {
    }

    //  set the suggested name for the stats file
    public void setNameForOutFile2() {
        // With automatic naming on, the name is derived from the input file and the analysis;
        // otherwise a temporary name is used. Either way updateFileName2 receives the "stats"
        // type.
        String fSFileType = "stats";
        String fSOutFileName = "";
        if (outputPanel.jCheckBoxOutFile2.isSelected())
            fSOutFileName =  createAutoOutFileName(fSFileType);
        else
            fSOutFileName =  Err.createOutFileNameTemp(fSFileType);
        outputPanel.updateFileName2(fSOutFileName, fSFileType);
    }

    /**
     * @param asFileType file extension type, e.g. _stats
     * @return the final output file name with filesuffix but not the possible number added for duplicates
     */
    protected String createAutoOutFileName(String asFileType) {
        // The base name comes from the edge file for range centre spacing and from the location
        // file otherwise, matching the file that analysis reads. Example: location text
        // "deer.loc", analysis 2, points text "nests.txt" and entry 0 of a visible means list give
        // removeExtension("deer.loc") + "_locpoint" + the points name without its extension +
        // "Means.tmp". Err.createOutFileName then combines that with the file type.
        String fsInFileName = jTextFieldInFileLoc.getText();
        if (jListAnalysis.getSelectedIndex() == 3) {
            fsInFileName = jTextFieldInFileEdge.getText();
        }
        String fsNameNew = Err.removeExtension(fsInFileName);

        switch(jListAnalysis.getSelectedIndex()) {
            case 0:      //  "autocorrelations",
                fsNameNew += "_autocorr";
                break;
            case 1:      //  "dynamic interactions",
                fsNameNew += "_dynint";
                break;
            case 2:      //  "location-point distances",
                fsNameNew += "_locpoint";
                fsNameNew += Err.getFilenameWithoutExtension(jTextFieldInFileSite.getText());
                break;
            case 3:      //  "range centre spacing",
                fsNameNew += "_rcspace";
                break;
            case 4:
                fsNameNew += "_dynint_new";
                break;
            default:
                break;
        }
        if (outputPanel.jListFileMeans.isVisible() && outputPanel.jListFileMeans.getSelectedIndex() == 0)
            fsNameNew += "Means";
        fsNameNew += ".tmp";

        return Err.createOutFileName(fsNameNew, asFileType);
    }

    /**
     * update the hints based on the present state of the program
     */
    protected void updateHints() {
        // The checks run in a fixed order, and each failure shows one hint and returns, so the
        // user sees only the first missing file or bad value. Run is disabled at the start and
        // enabled again only when every check on a visible control passes. Hidden controls are not
        // checked, which is why the update methods must set visibility before this runs.
        String fsReadyMsg = "<html><b>Ready for analysis</b>. Alter options or press the <b>Run Analysis</b> button.</html>";
        jTextAreaHints.setText("");
        jButtonRun.setEnabled(false);

        if (jListAnalysis.getSelectedIndex() == -1) {
            jTextAreaHints.setText("<html><b>Hint:</b> begin by choosing an interaction analysis</html>");
            return;
        }

        // A file field counts as unset while it still holds the text "no file". Only visible
        // fields are tested, so files the current options do not need are ignored.
        if (jTextFieldInFileLoc.isVisible() && jTextFieldInFileLoc.getText().equals("no file")) {
            jTextAreaHints.setText("<html><b>Hint:</b> choose an input location file by clicking the <b>browse</b> button</html>");
            return;
        }

        if (jTextFieldInFileEdge.isVisible() && jTextFieldInFileEdge.getText().equals("no file")) {
            jTextAreaHints.setText("<html><b>Hint:</b> choose an input edge file by clicking the <b>browse</b> button</html>");
            return;
        }

        if (jTextFieldInFileSite.isVisible() && jTextFieldInFileSite.getText().equals("no file")) {
            jTextAreaHints.setText("<html><b>Hint:</b> choose an input points file by clicking the <b>browse</b> button</html>");
            return;
        }

        if (jTextFieldInFileOverlap.isVisible() && jTextFieldInFileOverlap.getText().equals("no file")) {
            jTextAreaHints.setText("<html><b>Hint:</b> choose an input overlap file by clicking the <b>browse</b> button</html>");
            return;
        }

        if (jTextFieldInFileMap.isVisible() && jTextFieldInFileMap.getText().equals("no file")) {
            jTextAreaHints.setText("<html><b>Hint:</b> choose an edge or vector file by clicking the <b>browse</b> button</html>");
            return;
        }

        // Integer.parseInt throws on empty or non-numeric text, and values of zero or below are
        // sent into the same catch, so one hint covers every invalid input. For example, "", "abc"
        // and "0" all fail, while "5" passes.
        if (jTextFieldSameTime.isVisible()) {
            try {
                int sameTime = Integer.parseInt(jTextFieldSameTime.getText());
                if (sameTime <= 0)
                    throw new Exception();
            } catch (Exception ex) {
                jTextAreaHints.setText("<html><b>Hint:</b> enter a positive integer threshold between same-time observations</html>");
                return;
            }
        }

        // Accepts 500 to ciMaxRand inclusive: with ciMaxRand at 1000, "499" and "1001" fail and
        // "1000" passes. The local variable reuses the name from the block above but holds the
        // sample size.
        if (jTextFieldRandom.isVisible()) {
            try {
                int sameTime = Integer.parseInt(jTextFieldRandom.getText());
                if (sameTime < 500 || sameTime > ciMaxRand)
                    throw new Exception();
            } catch (Exception ex) {
                jTextAreaHints.setText("<html><b>Hint:</b> enter the max randomisation sample as a positive integer between the values indicated</html>");
                return;
            }
        }

        // Autocorrelation needs time variables in the location file; without them Run stays
        // disabled whatever the other fields hold. The two typed values are checked only when
        // their panels are visible.
        if (jListAnalysis.getSelectedIndex() == 0) {
            if (!inFileLoc.cbTimeLQVsPresent) {
                jTextAreaHints.setText("<html><b>Hint:</b> your loc file has no time variables (LQVs), autocorrelation analysis not possible</html>");
                return;
            }

            if (jPanelTextFieldTimeInterval.isVisible()) {
                try {
                    int timeInterval = Integer.parseInt(jTextFieldTimeInterval.getText());
                    if (timeInterval <= 0)
                        throw new Exception();
                }
                catch (Exception ex) {
                    jTextAreaHints.setText("<html><b>Hint:</b> enter a positive integer time interval in minutes or select the default</html>");
                    return;
                }
            }

            if (jPanelTextFieldPlotTime.isVisible()) {
                try {
                    int plotTime = Integer.parseInt(jTextFieldPlotTime.getText());
                    if (plotTime <= 0)
                        throw new Exception();
                }
                catch (Exception ex) {
                    jTextAreaHints.setText("<html><b>Hint:</b> enter a positive integer plot time or select the default option of 48 hours</html>");
                    return;
                }
            }
        }

        // The hint is still empty here only when no check returned early, so this is the only
        // place that enables Run.
        if (jTextAreaHints.getText().length() == 0) {
            jTextAreaHints.setForeground(Color.black);
            jTextAreaHints.setText(fsReadyMsg);
            jButtonRun.setEnabled(true);
        }
    }

    /**
     * A selection enables the input file panel. The options, selection and output panels are
     * enabled only when the file this analysis reads (the edge file for index 3, the location file
     * otherwise) is already chosen. With no selection (index -1) neither test matches, so the else
     * branch enables them. The update chain then runs in the same order as in the constructor.
     */
    public void jListAnalysisValueChanged(ListSelectionEvent e) {
        if (jListAnalysis.getSelectedIndex() != -1)
            Err.enableComponents(inputFilesPanel, true);

        if ((jListAnalysis.getSelectedIndex() == 3 && jTextFieldInFileEdge.getText().equals("no file")) ||
            (jListAnalysis.getSelectedIndex() != -1 && jListAnalysis.getSelectedIndex() != 3 &&
             jTextFieldInFileLoc.getText().equals("no file"))) {
            Err.enableComponents(analysisOptionsPanel, false);
            Err.enableComponents(analysisSelectionPanel, false);
            Err.enableComponents(outputPanel, false);
        }
        else {
            Err.enableComponents(analysisOptionsPanel, true);
            Err.enableComponents(analysisSelectionPanel, true);
            Err.enableComponents(outputPanel, true);
        }

        updateInputPanel();
        updateOptionsPanel();
        updateSelectionPanel();
        updateOutputPanel();
        updateHints();
    }

    /**
     * Each browse handler passes two description strings, the InFileWithCoords that will hold the
     * loaded file and the text field that shows its name to manageFileSelection.
     */
    public void jButtonInFileLocActionPerformed(ActionEvent e) {
        manageFileSelection("location", "location", inFileLoc, jTextFieldInFileLoc);
    }

    public void jButtonInFileEdgeActionPerformed(ActionEvent e) {
        manageFileSelection("edge", "edge", inFileEdge, jTextFieldInFileEdge);
    }

    public void jButtonInFileSiteActionPerformed(ActionEvent e) {
        manageFileSelection("point or location", "site", inFileSite, jTextFieldInFileSite);
    }

    public void jButtonInFileOverlapActionPerformed(ActionEvent e) {
        manageFileSelection("overlap", "overlap matrix", inFileOverlap, jTextFieldInFileOverlap);
    }

    public void jButtonInFileMapActionPerformed(ActionEvent e) {
        manageFileSelection("edge or vector shape", "edge or vector shape", inFileMap, jTextFieldInFileMap);
    }

    /**
     * Clears the location selection panel. If a location-based analysis is selected and a file is
     * named, it enables the options panel, the selection panel and the whole panel, then rebuilds
     * options, selection and output. updateOptionsPanel is needed because the dynamic interaction
     * list and ciMaxRand depend on the loaded file's time variables and maximum coordinate count.
     */
    public void jTextFieldInFileLocActionPerformed(ActionEvent e) {
        analysisSelectionPanel.clearAllSelections();       //  resets rank counts for doRangeSelection
        if (jListAnalysis.getSelectedIndex() != -1 &&
            jListAnalysis.getSelectedIndex() != 3 &&
            !jTextFieldInFileLoc.getText().equals("no file")) {
            Err.enableComponents(analysisOptionsPanel, true);
            Err.enableComponents(analysisSelectionPanel, true);
            Err.enableComponents(this, true);
        }
        updateOptionsPanel();
        updateSelectionPanel();
        updateOutputPanel();
        updateHints();
    }

    /**
     * Edge-file counterpart of the location handler: it enables panels only for range centre
     * spacing, and it clears and enables the edge selection panel instead of the location one.
     */
    public void jTextFieldInFileEdgeActionPerformed(ActionEvent e) {
        edgeAnalysisSelectionPanel.clearAllSelections(); //  resets rank counts for doRangeSelection
        if (jListAnalysis.getSelectedIndex() == 3 &&
            !jTextFieldInFileEdge.getText().equals("no file")) {
            Err.enableComponents(analysisOptionsPanel, true);
            Err.enableComponents(edgeAnalysisSelectionPanel, true);
            Err.enableComponents(this, true);
        }
        updateOptionsPanel();
        updateSelectionPanel();
        updateOutputPanel();
        updateHints();
    }

    /**
     * The points, overlap and map fields affect only the hints here; their visibility is set by
     * updateInputPanel and their loaded data is read when the analysis is built or run.
     */
    public void jTextFieldInFileSiteActionPerformed(ActionEvent e) {
        updateHints();
    }

    public void jTextFieldInFileOverlapActionPerformed(ActionEvent e) {
        updateHints();
    }

    public void jTextFieldInFileMapActionPerformed(ActionEvent e) {
        updateHints();
    }

    /**
     * A new envelope or individual selection choice can change which input files are needed and,
     * for the envelope analyses, the buffer list, so both are refreshed before the hints.
     */
    public void jListOptionsValueChanged(ListSelectionEvent e) {
        if (Err.listItemDeselected((JList)e.getSource()))
            return;
        updateInputPanel();
        updateSecondOptions();
        updateHints();
    }

    /**
     * Shows the minutes field only for entry 1. Hiding it for entry 0 also stops updateHints and
     * buildCommandFile from parsing it.
     */
    public void jListTimeIntervalValueChanged(ListSelectionEvent e) {
        if (Err.listItemDeselected((JList)e.getSource()))
            return;
        if (jListTimeInterval.getSelectedIndex() == 1)
            jPanelTextFieldTimeInterval.setVisible(true);
        else
            jPanelTextFieldTimeInterval.setVisible(false);
        updateHints();
    }

    /**
     * Shows the hours field only for entry 1; for entry 0, buildCommandFile sends the 48-hour
     * default.
     */
    public void jListPlotTimeValueChanged(ListSelectionEvent e) {
        if (Err.listItemDeselected((JList)e.getSource()))
             return;
        if (jListPlotTime.getSelectedIndex() == 1)
            jPanelTextFieldPlotTime.setVisible(true);
        else
            jPanelTextFieldPlotTime.setVisible(false);
        updateHints();
    }

    /**
     * The same-time threshold applies only to dynamic interactions with time attributes chosen
     * (index 1). If the file lacks time variables, the selection is forced back to entry 0, which
     * fires this listener again and takes the hiding branch. Any other combination hides the
     * threshold controls, so buildCommandFile neither parses nor sends the value.
     */
    public void jListOptions2ValueChanged(ListSelectionEvent e) {
        if (Err.listItemDeselected((JList)e.getSource()))
            return;
        if ((jListAnalysis.getSelectedIndex() == 1 || jListAnalysis.getSelectedIndex() == 4) &&
            jListOptions2.getSelectedIndex() == 1) {
            if (inFileLoc.cbTimeLQVsPresent) {
                jLabelSameTime1.setVisible(true);
                jLabelSameTime2.setVisible(true);
                jTextFieldSameTime.setVisible(true);
            }
            else {
                jListOptions2.setSelectedIndex(0);
            }
        }
        else {
            jLabelSameTime1.setVisible(false);
            jLabelSameTime2.setVisible(false);
            jTextFieldSameTime.setVisible(false);
        }
        updateHints();
    }


    /**
     * True for indices 2 and 3, the two analyses that javaAnalyses computes in this class;
     * buildCommandFile returns true for the same indices without writing a command file.
     */
    public boolean isJavaAnalysis() {
        boolean isJavaAnalysis = false;
        switch(jListAnalysis.getSelectedIndex()) {
            case 2:      //  "location-point distances",
            case 3:      //  "range centre spacing",
                isJavaAnalysis = true;
                break;
            default:
                break;
        }
        return isJavaAnalysis;
    }

    /**
     * Runs the in-class analysis for the selected index and returns its result; any other index
     * returns false without doing anything.
     */
    public boolean javaAnalyses() {
        boolean success = false;
        switch(jListAnalysis.getSelectedIndex()) {
            case 2:      //  "location-point distances",
                success = doLocPointAnalysisAllRanges();
                break;
            case 3:      //  "range centre spacing",
                success = doRangeCentreSpacingAllRanges();
                break;
            default:
                break;
        }
        return success;
    }

    /**
     * sets up the command file from the present GUI selections
     * @return true if completed successfully
     * calls checks before returning
     */
    public boolean buildCommandFile() {
        // Indices 2 and 3 are computed by javaAnalyses, so nothing is written for them and the
        // method reports success at once. For the other analyses, commandFile is reset to its
        // defaults before any value is set.
        if (jListAnalysis.getSelectedIndex() == 2 || jListAnalysis.getSelectedIndex() == 3) {
            return true;
        }
        Window parentWindow = SwingUtilities.getWindowAncestor(this);
        commandFile.setAllVariablesToDefault();
        int fiPlotTime = 0;
        int fiTimeInterval = 0;
        int fiSameTime = 0;
        int fiRandom = 0;

        if (jListAnalysis.getSelectedIndex() == 1 ||
            jListAnalysis.getSelectedIndex() == 4) {
            // Dynamic interactions need more than one range, so a location file with a single
            // range is refused and focus moves to its browse button.
            if (inFileLoc.ciNumRangesInFile == 1) {
                Err.boxUser("The input location file you have chosen only contains a single range and \n" +
                                 "more than one range is required for dynamic interaction analysis\n" +
                                 "Please choose another file", parentWindow);
                jButtonInFileLoc.requestFocus();
                return false;
            }
        }
        else if (jListAnalysis.getSelectedIndex() == 3) {
            if (inFileEdge.ciNumRangesInFile == 1) {
                Err.boxUser("The input edge file you have chosen only contains a single range and \n" +
                                 "more than one range is required for range centre spacing analysis\n" +
                                 "Please choose another file", parentWindow);
                jButtonInFileEdge.requestFocus();
                return false;
            }
        }

        if (jTextFieldSameTime.isVisible()) {
            try {
                // The threshold is entered in minutes and stored in seconds, so "15" gives 900.
                // Any value that is not a positive integer stops the build with a message.
                fiSameTime = 60 * Integer.parseInt(jTextFieldSameTime.getText());
                if (fiSameTime <= 0)
                    throw new Exception();
            } catch (Exception ex) {
                Err.boxUser("Please enter a positive integer threshold between\nsame-time observations", parentWindow);
                return false;
            }
        }

        if (jTextFieldRandom.isVisible()) {
            try {
                // updateHints already applies these limits; this repeats the check at build time
                // and returns false with the accepted range in the message.
                fiRandom = Integer.parseInt(jTextFieldRandom.getText());
                if (fiRandom < 500 || fiRandom > ciMaxRand)
                    throw new Exception();
            } catch (Exception ex) {
                Err.boxUser("Please enter the max randomisation sample as\n" +
                                 "an integer between 500 and " + Integer.toString(ciMaxRand), parentWindow);
                return false;
            }
        }

        if (jListAnalysis.getSelectedIndex() == 0) {
            if (jPanelTextFieldTimeInterval.isVisible()) {
                try {
                    // Minutes become seconds (×60) and, below, hours become seconds (×3600): a
                    // 30-minute interval gives 1800 and a 12-hour plot time gives 43200.
                    fiTimeInterval = 60 * Integer.parseInt(jTextFieldTimeInterval.getText());
                    if (fiTimeInterval <= 0)
                        throw new Exception();
                }
                catch (Exception ex) {
                    Err.boxUser("Please enter a positive integer for the time interval in minutes\nor select the default option", parentWindow);
                    return false;
                }
            }

            if (jPanelTextFieldPlotTime.isVisible()) {
                try {
                    fiPlotTime = 3600 * Integer.parseInt(jTextFieldPlotTime.getText());
                    if (fiPlotTime <= 0)
                        throw new Exception();
                }
                catch (Exception ex) {
                    Err.boxUser("Please enter a positive integer plot time or select\nthe default option of 48 hours", parentWindow);
                    return false;
                }
            }
        }

        // The selected analysis index is written directly as the main run value, so reordering the
        // analysis list changes what is written.
        commandFile.setMainRun(jListAnalysis.getSelectedIndex());
        commandFile.setDataDirectory(Settings.csDataDirectory);
        // Range centre spacing reads the edge file and everything else the location file, so the
        // input, batch and repeat file names, and further down the maximum locations and range
        // count, all come from the same InFileWithCoords.
        if (jListAnalysis.getSelectedIndex() == 3) {
            commandFile.setInFile(inFileEdge.csInFileName);
            commandFile.setBatchFiles(inFileEdge.csInFileName);
            commandFile.setRepeatFile(inFileEdge.csInFileName);
        }
        else {
            commandFile.setInFile(inFileLoc.csInFileName);
            commandFile.setBatchFiles(inFileLoc.csInFileName);
            commandFile.setRepeatFile(inFileLoc.csInFileName);
        }
        // With overlapping ranges chosen, the overlap file is sent as the temp file. It must hold
        // the same number of ranges as the location file, otherwise the build stops with a
        // message.
        if ((jListAnalysis.getSelectedIndex() == 1 ||
             jListAnalysis.getSelectedIndex() == 4) && jListOptions.getSelectedIndex() == 2) {  //  overlapping ranges
            if (inFileOverlap.ciNumRangesInFile != inFileLoc.ciNumRangesInFile) {
                Err.boxUser("The location and overlap files must contain the same ranges but\n" +
                                 "yours contain different numbers of ranges (" + inFileLoc.ciNumRangesInFile +
                                 " in the location file, " + inFileOverlap.ciNumRangesInFile + " in the overlap file)\n" +
                                 "Try repeating the creation of the edge & overlap files from your loc file.");
                return false;
            }
            commandFile.setTempFile(inFileOverlap.csInFileName);
        }
        else if (jListAnalysis.getSelectedIndex() == 2) {      //  location-point distances,
            commandFile.setMapFile(inFileSite.csInFileName);
            if (jListOptions.getSelectedIndex() == 1) {     //  user defined envelope
                commandFile.setTempFile(inFileMap.csInFileName);
            }
        }
        else if (jListAnalysis.getSelectedIndex() == 3) {      //  range centre spacing
            if (jListOptions.getSelectedIndex() == 1) {     //  user defined envelope
                commandFile.setTempFile(inFileMap.csInFileName);
            }
        }
        commandFile.setRepeatMode("INTACT");
        if (jListAnalysis.getSelectedIndex() == 3) {
            commandFile.setMaxLocations(inFileEdge.ciMaxCoordsInRange);
            commandFile.setNumRanges(inFileEdge.ciNumRangesInFile);
        }
        else {
            commandFile.setMaxLocations(inFileLoc.ciMaxCoordsInRange);
            commandFile.setNumRanges(inFileLoc.ciNumRangesInFile);
        }
        commandFile.setRunProgFlag(-5);
        // The range selection string is kept in a local because it is also length-checked and used
        // to count the selected ranges further down.
        String rangeSelectionString = analysisSelectionPanel.getRangeSelectionString();
        commandFile.setRangeSelStr(rangeSelectionString);
        commandFile.setLAVSelStr(analysisSelectionPanel.getFullLocationSelectionString());
        //  the first options list is passed through the contour option
        if (jListAnalysis.getSelectedIndex() == 1 ||
            jListAnalysis.getSelectedIndex() == 2 ||
            jListAnalysis.getSelectedIndex() == 3 ||
            jListAnalysis.getSelectedIndex() == 4) {
            commandFile.setContourOption(jListOptions.getSelectedIndex());
        }
        // For autocorrelation the plot time is always sent: 172800 seconds (48 hours) for the
        // default entry, otherwise the entered hours converted to seconds.
        if (jListAnalysis.getSelectedIndex() == 0) {
            if (jListPlotTime.getSelectedIndex() == 0)
                commandFile.setProbabilityOption(172800);
            else
                commandFile.setProbabilityOption(fiPlotTime);
        }
        // The kernel option carries the minimum time interval for autocorrelation, only when one
        // was typed, or the same-time threshold for dynamic interactions, only when that field is
        // visible.
        if (jListAnalysis.getSelectedIndex() == 0) {
            if (jListTimeInterval.getSelectedIndex() != 0)
                commandFile.setKernelOption(fiTimeInterval);
        }
        else if ((jListAnalysis.getSelectedIndex() == 1 ||
                  jListAnalysis.getSelectedIndex() == 4) && jTextFieldSameTime.isVisible()) {
            commandFile.setKernelOption(fiSameTime);
        }
        // For dynamic interactions, the index of jListOptions2 says how same-time observations are
        // defined: 0 by the sequence of locations, 1 by time attributes when these are present.
        if (jListAnalysis.getSelectedIndex() == 1 ||
            jListAnalysis.getSelectedIndex() == 4)
            commandFile.setMeansOption(jListOptions2.getSelectedIndex());
        commandFile.setNonstop(0);
        // The stats output path is passed as the edge file. setFileEdges gets 2 when the means
        // list is visible with entry 1 selected and 1 otherwise, matching the "Means" suffix that
        // createAutoOutFileName adds for entry 0.
        commandFile.setEdgeFile(outputPanel.jTextFieldOutFile2.getText());
        if (outputPanel.jListFileMeans.isVisible() && outputPanel.jListFileMeans.getSelectedIndex() == 1)
            commandFile.setFileEdges(2);
        else
            commandFile.setFileEdges(1);
        //  the randomisation sample size
        if (jTextFieldRandom.isVisible())
            commandFile.setF34(Integer.parseInt(jTextFieldRandom.getText()));
        if (jListAnalysis.getSelectedIndex() == 2 || jListAnalysis.getSelectedIndex() == 3) {
            commandFile.setLAVSelectOption(jListOptions2.getSelectedIndex());
        }

        int fiMaxStringLength = 91;
        // Strings longer than 91 characters are refused with a message suggesting fewer selections
        // or more grouped rank selections; a string of exactly 91 characters is accepted.
        if (rangeSelectionString.length() > fiMaxStringLength)
        {
            Err.boxUser("The range selection string is too big.\nIt is " + rangeSelectionString.length() + "chars, it needs to be < " + fiMaxStringLength + "\n" +
                             "Please reduce the number of selections or\n" +
                             "change so that selections by rank are more grouped." +
                             "RangeSelStr is :\n" + rangeSelectionString, parentWindow);
            return false;
        }

        // The location file is read again and the range selection applied to count how many ranges
        // are actually selected. Dynamic interactions need at least two; the other analyses only
        // need the read to succeed. The method finally returns the result of writing the command
        // file.
        AnalysisInFileWithCoords fiFWCLoc = new AnalysisInFileWithCoords(inFileLoc.csInFileName);
        if (!fiFWCLoc.readInFileWithCoords("location")){
            Err.boxUser("Unable to check selections for interaction analysis.", parentWindow);
            return false;
        }
        int fiNumSelectedRanges = fiFWCLoc.applySelectionCriteriaRanges(rangeSelectionString);
        if (fiNumSelectedRanges < 2 && (jListAnalysis.getSelectedIndex() == 1 ||
                                        jListAnalysis.getSelectedIndex() == 4)) {
            Err.boxUser("You need to select at least two ranges for there to be an interaction.", parentWindow);
            return false;

        }
        if (!commandFile.fileCommandFile(Settings.commandFileName()))
            return false;

        return true;
    }

    /**
     * sets up the Strings and boolean following an analysis
     */
    public void setResultParameters() {
        // The defaults describe a location-file display with no background. Autocorrelation shows
        // the stats file as its chart. Range centre spacing switches to the edge file, with the
        // background taken from csHullFileName for the inclusive polygon or from the map file for
        // a user envelope. csHullFileName is set by doRangeCentreSpacingAllRanges, so this must
        // run after that analysis for the hull name to be current.
        outputForegroundFile = inFileLoc.csInFileName;
        outputBackgroundFile = "no file";
        outputStatsFile = outputPanel.jTextFieldOutFile2.getText();
        outputChartFile = "none";
        outputFileType = "location";
        outputDisplayOption = 0;
        outputRangeCentresOption = 0;
        outputBackgroundVisibilityOption = 1;
        outputClippedBackground = 0;
        switch(jListAnalysis.getSelectedIndex()) {
            case 0:      //  "autocorrelations",
                outputFileType = "autocorr";
                outputChartFile = outputStatsFile;
                break;
            case 3:      //  "range centre spacing",
                outputFileType = "edge";
                outputDisplayOption = 3;
                outputRangeCentresOption = 2;
                outputForegroundFile = inFileEdge.csInFileName;
                outputBackgroundFile = (jListOptions.getSelectedIndex() == 0) ? csHullFileName : inFileMap.csInFileName;
                break;
            default:
                break;
        }
    }

    /**
     * Location to point distance analysis for all selected ranges, results are output to the stats file
     * @return true if completed successfully
     */
    public boolean doLocPointAnalysisAllRanges() {
        // Reads the location and points files, applies the range and location selections, and
        // builds an envelope. It then draws random points inside the envelope to get a single set
        // of random distance statistics. For each selected range, it compares distances from that
        // range's locations inside the envelope to the nearest point against that random set.
        // Returns false on a read or selection failure, a single point, an exception or an
        // interruption.
        int fiErrLoc = 0;
        String fsOutFileName = outputPanel.jTextFieldOutFile2.getText();
        boolean fbFileAll = false;
        // Entry 1 of the means list also writes every individual distance alongside the summaries;
        // entry 0 writes summaries only.
        if (outputPanel.jListFileMeans.getSelectedIndex() == 1)       //  all of obs and rnd sub
            fbFileAll = true;

        BufferedWriter buffWriter = null;
        try {
            AnalysisInFileWithCoords fiFWCLoc  = new AnalysisInFileWithCoords(inFileLoc.csInFileName);
            AnalysisInFileWithCoords fiFWCSite    = new AnalysisInFileWithCoords(inFileSite.csInFileName);
            if (!fiFWCLoc.readInFileWithCoords("location with nest"))
                return false;
            if (!fiFWCSite.readInFileWithCoords("vector"))
                return false;
            int fiNumRanges = fiFWCLoc.ciNumRangesInFile;
            int fiNumShapes = fiFWCSite.ciNumElementsInFile;
            // Only group 0 of the points file is used by the distance and nearest neighbour calls
            // below, so extra groups produce a warning in the progress file and are ignored.
            if (fiNumShapes > 1)
                Err.addToProgressFile("### Warning the points file contains multiple groups of points, only the first will be used.\n" +
                                      "copy the points into a single group if you wish all of them to be used.\n");

            //  put in the selection criteria
            int fiNumSelectedRanges = fiFWCLoc.applySelectionCriteriaRanges(analysisSelectionPanel.csRangeSelStr);
            // Selection is applied in two stages, ranges first and then locations within them. If
            // either stage leaves no range selected, the analysis ends with false before any
            // output file is created.
            if (fiNumSelectedRanges == 0)
                return false;
            //  go throught the LAV selection as well
            fiNumSelectedRanges = fiFWCLoc.applySelectionCriteriaLocs(analysisSelectionPanel.csLAVSelStr, analysisSelectionPanel.csRandomSubsampleStr);
            if (fiNumSelectedRanges == 0)
                return false;

            AnalysisInFileWithCoords fiFWCEnvelope = new AnalysisInFileWithCoords();
            double ffEnvelopeBuffer = 0.0;
            //  for all except the user defined envelope the nearest neighbour distances
            //  are needed first to calc the envelope buffer
            if (jListOptions.getSelectedIndex() != 1) {
                // A nearest neighbour distance needs at least two points, so with one point or
                // none the routine logs an error and stops.
                if (fiFWCSite.getNumLocs(0) <= 1) {
                    Err.addToProgressFile("### Error there is just a single point.\nNearest neighbour statistics cannot be calculated on that, exiting routine.\n");
                    return false;
                }
                double ffNNDistMax = 0.0;
                // The minimum starts at 1e9 so the first real distance replaces it.
                double ffNNDistMin = 1000000000;
                double ffNNDistSum = 0.0;
                double ffNNDistSoS = 0.0;
                //  nearest neighbour distance for each site
                for (int fiLocNum =0; fiLocNum < fiFWCSite.getNumLocs(0); fiLocNum++) {
                    double ffDist = fiFWCSite.calcNearestNeighbourDist(0, fiLocNum);
                    ffNNDistSum += ffDist;
                    ffNNDistSoS += ffDist;
                    if (ffDist > ffNNDistMax)
                        ffNNDistMax = ffDist;
                    if (ffDist < ffNNDistMin)
                        ffNNDistMin = ffDist;
                }
                // The buffer is half of the chosen statistic: nearest neighbour distances of 40,
                // 60 and 80 give 30 for the mean, 40 for the max and 20 for the min. "suppressed"
                // leaves it at 0.0.
                double ffNNDistMean = ffNNDistSum / fiFWCSite.getNumLocs(0);
                switch(jListOptions2.getSelectedIndex()) {
                    case 0:          //  "mean n-n distance / 2",
                        ffEnvelopeBuffer = ffNNDistMean / 2.0;
                        break;
                    case 1:          //  "max. n-n distance / 2",
                        ffEnvelopeBuffer = ffNNDistMax / 2.0;
                        break;
                    case 2:          //  "min. n-n distance / 2",
                        ffEnvelopeBuffer = ffNNDistMin / 2.0;
                        break;
                    default:      //  "suppressed", no buffer
                        break;
                }
            }

            //  sort out the boundary
            switch(jListOptions.getSelectedIndex()) {
                case 0:      //  "inclusive polygon",
                {
                    // The hull is built from the points of every range held by the points file
                    // object (argument -1), and the buffer is added only when it is positive. The
                    // popped outline points are stored as range 0 of the envelope, and its extents
                    // are then recomputed; the random sampling below draws within cdMinE..cdMaxE
                    // and cdMinN..cdMaxN.
                    Stack s = convexHull(fiFWCSite, -1);
                    Stack s2 = s;
                    if (ffEnvelopeBuffer > 0.0)   //  add in the buffer
                        s2 = addBufferToHull(s, ffEnvelopeBuffer);
                    //  now store the outline in the envelope file
                    fiFWCEnvelope.addARange();
                    int fiPointNum = 0;
                    while (!s2.empty()) {
                        point tpoint = (point)s2.pop();
                        fiFWCEnvelope.setE(0, fiPointNum, tpoint.x);
                        fiFWCEnvelope.setN(0, fiPointNum, tpoint.y);
                        ++fiPointNum;
                    }
                    fiFWCEnvelope.checkAndSetRangeExtents(0);
                    fiFWCEnvelope.checkAndSetFileExtents();
                    break;
                }
                case 1:      //  "user defined envelope",
                    // A user envelope is read from the map file, and the analysis stops if that
                    // read fails. No buffer was computed for this choice, so none is applied.
                    fiFWCEnvelope.setInFileName(inFileMap.csInFileName);
                    if (!fiFWCEnvelope.readInFileWithCoords("vector or edge"))
                        return false;
                    break;
                case 2:      //  "point-centred circles",
                {
                    // The first two arguments, buffer + 10 each, are the same coordinates the
                    // random trials below measure their distances from; the third argument is the
                    // buffer itself.
                    fiFWCEnvelope.createOneCircle(ffEnvelopeBuffer+10, ffEnvelopeBuffer+10, ffEnvelopeBuffer);
                    break;
                }
            }   // end of creating the boundary

            fiErrLoc = 1;
            // The stats file is opened only after the envelope is ready, so the earlier failures
            // leave no partial file. The header row lists the columns written for each range
            // below.
            buffWriter = new BufferedWriter(new FileWriter(fsOutFileName));

            buffWriter.write("\"ID\",\"AGE\",\"SEX\",\"MONTH\",\"YEAR\",\"FOC-E\",\"FOC-N\",");
            buffWriter.write("\"Nobs\",\"AMEANObs\",\"SUMObs\",\"SoSobs\",\"GMEANobs\",\"LSUMobs\",\"LSoSobs\",\"MEDobs\",");
            buffWriter.write("\"Nran\",\"AMEANran\",\"SUMran\",\"SoSran\",\"GMEANran\",\"LSUMran\",\"LSoSran\",\"MEDran\",");
            buffWriter.write("\"JacobsAMEAN\",\"JacobsGMEAN\",\"JacobsMED\"");
            // When all values are requested, the header gains a note column, and a row of raw
            // random distances follows it before the per-range rows.
            if (fbFileAll)
                buffWriter.write(",\"Random values in next row, observed in following rows\"");
            buffWriter.write("\n");

            // The sample size is parsed again from the text field; updateHints enables Run only
            // when it lies within 500..ciMaxRand.
            int fiNumRndTrials = Integer.parseInt(jTextFieldRandom.getText());
            float ffSumDistsRnd = 0.0f;
            float ffSumSqsDistsRnd = 0.0f;
            float ffSumLogDistsRnd = 0.0f;
            float ffSumSqsLogDistsRnd = 0.0f;
            Vector fvDistsRnd = new Vector();
            int fiRndTrialNum = 0;
            int fiTrialCounterInclRejected = 0;
            // Rejection sampling: a point drawn in the envelope's bounding box counts only if it
            // lies in one of the envelope polygons, so the loop ends after fiNumRndTrials accepted
            // points however many are rejected. Every 200 attempts, accepted or not, progress is
            // logged and an interrupt ends the analysis through InterruptedException.
            while (fiRndTrialNum < fiNumRndTrials) {
                ++fiTrialCounterInclRejected;
                if ((fiTrialCounterInclRejected % 200) == 0) {
                    Err.addToProgressFile("Total random trials =" + fiTrialCounterInclRejected + "  accepted =" + fiRndTrialNum + "  number to go =" + (fiNumRndTrials-fiRndTrialNum) + "\n");
                    if (Thread.interrupted())
                        throw new InterruptedException();
                }
                // The upper bound passed to Err.genRand is one unit beyond the envelope's maximum
                // extent on each axis.
                double ffRndE = Err.genRand(fiFWCEnvelope.cdMinE , 1.0 + fiFWCEnvelope.cdMaxE);
                double ffRndN = Err.genRand(fiFWCEnvelope.cdMinN , 1.0 + fiFWCEnvelope.cdMaxN);
                if (fiFWCEnvelope.isPointInAnyPolysInFile(ffRndE, ffRndN)) {
                    double ffDistM = 0.0;
                    if (jListOptions.getSelectedIndex() == 2) {  //  if using point-centred circles distance is distance from centre
                        ffDistM = fiFWCSite.calcDistM(ffRndE, ffRndN, ffEnvelopeBuffer+10, ffEnvelopeBuffer+10);
                    }
                    else    //  otherwise distance from closest site point
                        ffDistM = fiFWCSite.distToClosestPointM(ffRndE, ffRndN, 0);
                    ffSumDistsRnd += ffDistM;
                    ffSumSqsDistsRnd += (ffDistM * ffDistM);
                    // Each distance is logged as log10(d + 1), so a zero distance gives 0 instead
                    // of negative infinity; the geometric mean is recovered as 10^(mean log) − 1.
                    // For distances 9 and 99 the logs are 1 and 2, the mean log is 1.5, and the
                    // geometric mean is 10^1.5 − 1 ≈ 30.6.
                    float ffLogDist = (float) ((Math.log(ffDistM + 1)) / (Math.log(10)));
                    ffSumLogDistsRnd += ffLogDist;
                    ffSumSqsLogDistsRnd += (ffLogDist * ffLogDist);
                    fvDistsRnd.add(new Float(ffDistM));
                    ++fiRndTrialNum;
                }
            }
            Err.addToProgressFile("Completed random trials\n");

            // The random means divide by the requested sample size, which equals the number of
            // accepted points because the loop above ends only once that many are accepted. These
            // random figures are computed once and reused for every range.
            float ffMeanRnd = ffSumDistsRnd / fiNumRndTrials;
            float ffGeoMeanRnd = (float) Math.pow(10, ffSumLogDistsRnd / fiNumRndTrials) - 1f;
            if (fbFileAll) {
                for (int fii = 0; fii < fvDistsRnd.size(); fii++)
                    buffWriter.write(fvDistsRnd.elementAt(fii)+",");
                buffWriter.write("\n");
            }
            //  next collect up the nearest Site info for the real data
            //for each range
            for (int fiRangeNum=0; fiRangeNum <fiNumRanges; fiRangeNum++)
                if (fiFWCLoc.isRangeSelected(fiRangeNum))  {
                    if (Thread.interrupted())
                        throw new InterruptedException();
                    // Each selected range gets its own observed totals, and only selected
                    // locations that fall inside the envelope count towards them.
                    int fiNumLocs = fiFWCLoc.getNumLocs(fiRangeNum);
                    int fiNumObs = 0;
                    float ffSumDistsObs = 0.0f;
                    float ffSumSqsDistsObs = 0.0f;
                    float ffSumLogDistsObs = 0.0f;
                    float ffSumSqsLogDistsObs = 0.0f;
                    Vector fvDistsObs = new Vector();
                    for (int fiLocNum = 0; fiLocNum < fiNumLocs; fiLocNum++) {
                        if (fiFWCLoc.isLocSelected(fiRangeNum, fiLocNum)) {
                            fiErrLoc = 5;
                            double ffLocE = fiFWCLoc.getE(fiRangeNum, fiLocNum);
                            double ffLocN = fiFWCLoc.getN(fiRangeNum, fiLocNum);
                            boolean fbWithinEnvelope = false;
                            // With point-centred circles, a location counts if it lies within one
                            // buffer of its nearest point; otherwise it must lie inside an
                            // envelope polygon. Either way, the recorded distance is to the
                            // nearest point of group 0.
                            if (jListOptions.getSelectedIndex() == 2) { //  if using point-centred circles the buffer round the closest site point is the envelope
                                if (fiFWCSite.distToClosestPoint(ffLocE, ffLocN, 0) <= ffEnvelopeBuffer)
                                    fbWithinEnvelope = true;
                            }
                            else {
                                fbWithinEnvelope = fiFWCEnvelope.isPointInAnyPolysInFile(ffLocE, ffLocN);
                            }
                            if (fbWithinEnvelope) {        //  if its within the buffer
                                double ffDistM = fiFWCSite.distToClosestPointM(ffLocE, ffLocN, 0);
                                fiNumObs++;
                                ffSumDistsObs += ffDistM;
                                ffSumSqsDistsObs += (ffDistM * ffDistM);
                                float ffLogDist = (float) ((Math.log(ffDistM + 1)) / (Math.log(10)));
                                ffSumLogDistsObs += ffLogDist;
                                ffSumSqsLogDistsObs += (ffLogDist * ffLogDist);
                                fvDistsObs.add(new Float(ffDistM));
                            }
                        }
                    }        //end of adding the distances for the range
                    float ffMeanObs = 0.0f;
                    float ffGeoMeanObs = 0.0f;
                    float ffMedianObs = 0.0f;
                    float ffMedianRnd = 0.0f;
                    float ffJacMean = 0.0f;
                    float ffJacGeoMean = 0.0f;
                    float ffJacMedian = 0.0f;
                    // A range with no accepted locations writes zeros for all observed summaries,
                    // for the random median and for the three Jacobs indices, since these are
                    // computed only when fiNumObs > 0. Otherwise the random median is recomputed
                    // from fvDistsRnd for each range.
                    if (fiNumObs > 0) {
                        //  calc the means, medians and Jacobs indices
                        ffMeanObs = ffSumDistsObs / fiNumObs;
                        ffGeoMeanObs = (float) Math.pow(10, ffSumLogDistsObs / fiNumObs) - 1f;
                        ffMedianObs = Err.sortVectorAndCalcMedian(fvDistsObs);
                        ffMedianRnd = Err.sortVectorAndCalcMedian(fvDistsRnd);
                        ffJacMean = calcJacobsIndex(ffMeanObs, ffMeanRnd);
                        ffJacGeoMean = calcJacobsIndex(ffGeoMeanObs, ffGeoMeanRnd);
                        ffJacMedian = calcJacobsIndex(ffMedianObs, ffMedianRnd);
                    }
                    //  write all these to the progress file
                    BufferedWriter bWProgress = new BufferedWriter(new FileWriter(Settings.progressFileName(), true));
                    bWProgress.write("range " + (fiRangeNum + 1) + " of " + fiNumRanges + "\n");
                    bWProgress.write("Num. comparisons observed = " + fiNumObs);
                    bWProgress.write(" randomised = " + fiNumRndTrials + "\n");
                    bWProgress.write("Mean    obs:" + ffMeanObs);
                    bWProgress.write(" \trnd:" + ffMeanRnd);
                    bWProgress.write(" \tJacobs: " + ffJacMean + "\n");
                    bWProgress.write("GeoMean obs:" + ffGeoMeanObs);
                    bWProgress.write(" \trnd:" + ffGeoMeanRnd);
                    bWProgress.write(" \tJacobs: " + ffJacGeoMean + "\n");
                    bWProgress.write("Median  obs:" + ffMedianObs);
                    bWProgress.write(" \trnd:" + ffMedianRnd);
                    bWProgress.write(" \tJacobs: " + ffJacMedian + "\n");
                    bWProgress.close();

                    //  write to comma del stats file
                    fiFWCLoc.writeRangeLabelCommaDelim(buffWriter,fiRangeNum);
                    // Column order follows the header: observed count, mean, sum, sum of squares,
                    // geometric mean, log sum, log sum of squares and median, then the same eight
                    // values for the random sample, then the three Jacobs indices.
                    buffWriter.write(fiNumObs + ",");
                    buffWriter.write(ffMeanObs + ",");
                    buffWriter.write(ffSumDistsObs + ",");
                    buffWriter.write(ffSumSqsDistsObs + ",");
                    buffWriter.write(ffGeoMeanObs + ",");
                    buffWriter.write(ffSumLogDistsObs + ",");
                    buffWriter.write(ffSumSqsLogDistsObs + ",");
                    buffWriter.write(ffMedianObs + ",");
                    buffWriter.write(fiNumRndTrials + ",");
                    buffWriter.write(ffMeanRnd + ",");
                    buffWriter.write(ffSumDistsRnd + ",");
                    buffWriter.write(ffSumSqsDistsRnd + ",");
                    buffWriter.write(ffGeoMeanRnd + ",");
                    buffWriter.write(ffSumLogDistsRnd + ",");
                    buffWriter.write(ffSumSqsLogDistsRnd + ",");
                    buffWriter.write(ffMedianRnd + ",");
                    buffWriter.write(ffJacMean + ",");
                    buffWriter.write(ffJacGeoMean + ",");
                    buffWriter.write(ffJacMedian + ",");

                    // In all-values mode, a range's observed distances follow a -1 marker on the
                    // same row; ranges with no observations write no marker.
                    if (fbFileAll && fiNumObs > 0) {
                        buffWriter.write(-1 + ",");
                        for (int fii = 0; fii < fvDistsObs.size(); fii++)
                            buffWriter.write(fvDistsObs.elementAt(fii)+",");
                    }
                    buffWriter.write("\n");
                }
            buffWriter.close();
            fiFWCLoc.clearMemory();
            fiFWCSite.clearMemory();
            fiFWCEnvelope.clearMemory();
            return true;
        }
        catch (InterruptedException e) {
            try {
                buffWriter.close();
            }
            catch (Exception e2) {
                Err.boxBug("Problem in InterruptedException in doLocPointAnalysisAllRanges()\n" + e2);
            }
        }
        catch (Exception e) {
            Err.boxBug("Problem in doLocPointAnalysisAllRanges()\n" + e);
        }
        return false;
    }

    /**
     * Range centre spacing analysis, results are output to the stats file
     * only "inclusive polygon" & "user defined envelope" buffers options
     * @return true if completed successfully
     */
    public boolean doRangeCentreSpacingAllRanges() {
        // Reads only the centres of the ranges selected in the edge selection panel and measures
        // each centre's nearest neighbour distance. It compares their mean with an expected value
        // from the centre density and with random points inside an envelope, then writes one stats
        // row and a summary to the progress file. For the inclusive polygon it also writes the
        // buffered hull to a temporary edge file named in csHullFileName.
        int fiErrLoc = 0;
        String asOutFileName= outputPanel.jTextFieldOutFile2.getText();
        BufferedWriter buffWriter = null;
        try {
            AnalysisInFileWithCoords fiFWCCentres = new AnalysisInFileWithCoords(inFileEdge.csInFileName);
            // Centres are filtered by the edge panel's range selection string, and the code below
            // treats them as the locations of group 0.
            if (!fiFWCCentres.readInFileEdgeCentresOnly(edgeAnalysisSelectionPanel.csRangeSelStr))
                return false;

            buffWriter = new BufferedWriter(new FileWriter(asOutFileName));

            buffWriter.write("\"Nobs\",\"MEANObs\",\"SUMObs\",\"SoSobs\",\"SEobs\",");
            buffWriter.write("\"AREA\",\"MEANest\",\"SEest\",\"t-obs/est\",");
            buffWriter.write("\"Nran\",\"MEANran\",\"SUMran\",\"SoSran\",\"SEran\",\"t-obs/ran\",");
            buffWriter.write("\n");
            int fiNumCentres = fiFWCCentres.getNumLocs(0);

            // At least two centres are needed for nearest neighbour distances. The stats file has
            // already been opened with its header, so it is closed before returning false.
            if (fiFWCCentres.getNumLocs(0)  <= 1) {
                Err.boxUser("A single range centre has been selected.\n" +
                                 "Range centre analysis needs more than one centre to run.\n");
                buffWriter.close();
                return false;
            }
            AnalysisInFileWithCoords fiFWCEnvelope = new AnalysisInFileWithCoords();
            // The envelope copies the edge file's appendix but starts with no ranges or elements,
            // so addARange below creates range 0 for the hull.
            fiFWCEnvelope.copyInFileAppendixFrom(inFileEdge);
            fiFWCEnvelope.ciNumRangesInFile = 0;
            fiFWCEnvelope.ciNumElementsInFile = 0;
            double ffEnvelopeBuffer = 0.0;
            double ffNNDistMax = 0.0;
            double ffNNDistMin = 1000000000;
            int fiNNDistNum = 0;
            double ffNNDistSum = 0.0;
            double ffNNDistSoS = 0.0;
            // Each centre contributes one distance, its square, and an update to the running min
            // and max; fiNNDistNum ends equal to fiNumCentres.
            for (int fiCentreNum=0; fiCentreNum < fiNumCentres; fiCentreNum++) {
                double ffDist = fiFWCCentres.calcNearestNeighbourDist(0, fiCentreNum); //  nearest neighbour distance
                ++fiNNDistNum;
                ffNNDistSum += ffDist;
                ffNNDistSoS += (ffDist * ffDist);
                if (ffDist > ffNNDistMax)
                    ffNNDistMax = ffDist;

                if (ffDist < ffNNDistMin)
                    ffNNDistMin = ffDist;
            }
            double ffNNDistMean = ffNNDistSum / fiNNDistNum;
            //  calc the envelope buffer size required
            switch(jListOptions2.getSelectedIndex()) {
                case 0:          //  "mean n-n distance / 2",
                    ffEnvelopeBuffer = ffNNDistMean / 2.0;
                    break;
                case 1:          //  "max. n-n distance / 2",
                    ffEnvelopeBuffer = ffNNDistMax / 2.0;
                    break;
                case 2:          //  "min. n-n distance / 2",
                    ffEnvelopeBuffer = ffNNDistMin / 2.0;
                    break;
                default:
                    break;
            }
            //  sort out the boundary
            switch(jListOptions.getSelectedIndex()) {
                case 0:      //  "inclusive polygon",
                {
                    Stack s = convexHull(fiFWCCentres, -1);
                    // The buffer is always added here, since range centre spacing offers no
                    // "suppressed" choice.
                    Stack s2 = addBufferToHull(s, ffEnvelopeBuffer);
                    //  now store the outline in the envelope file
                    fiFWCEnvelope.addARange();
                    int fiPointNum = 0;
                    double firstX = 0.0;
                    double firstY = 0.0;
                    while (!s2.empty())                       {
                        point tpoint = (point)s2.pop();
                        fiFWCEnvelope.setE(0, fiPointNum, tpoint.x);
                        fiFWCEnvelope.setN(0, fiPointNum, tpoint.y);
                        if (fiPointNum == 0) {
                            firstX = tpoint.x;
                            firstY = tpoint.y;
                        }
                        ++fiPointNum;
                    }
                    //  close the polygon by repeating the first point as the last

                    fiFWCEnvelope.setE(0, fiPointNum, firstX);
                    fiFWCEnvelope.setN(0, fiPointNum, firstY);
                    fiFWCEnvelope.checkAndSetRangeExtents(0);
                    fiFWCEnvelope.checkAndSetFileExtents();
                    // The envelope takes the centres' ciScale before it is written out, so the
                    // temporary hull file carries the same scale.
                    fiFWCEnvelope.ciScale = fiFWCCentres.ciScale;
                    //  write the hull to a temporary edge file, used as the background of the output
                    csHullFileName = Err.createOutFileNameTemp("edge");
                    File fFileOut = new File(csHullFileName);
                    fiFWCEnvelope.writeInFileWithCoords(fFileOut);
                    break;
                }
                case 1:      //  "user defined envelope",
                    fiFWCEnvelope.setInFileName(inFileMap.csInFileName);
                    // A failed read of the user envelope closes the already-opened stats file
                    // before returning false.
                    if (!fiFWCEnvelope.readInFileWithCoords("vector or edge")) {
                        buffWriter.close();
                        return false;
                    }
                    break;
                default:
                    break;
            }
            // Same rejection sampling as in the location-point routine, but distances are to the
            // nearest centre and no log values are kept.
            int fiNumRndTrials = Integer.parseInt(jTextFieldRandom.getText());
            float ffSumDistsRnd = 0.0f;
            float ffSumSqsDistsRnd = 0.0f;
            Vector fvDistsRnd = new Vector();
            int fiRndTrialNum = 0;
            int fiTrialCounterInclRejected = 0;
            while (fiRndTrialNum < fiNumRndTrials) {
                ++fiTrialCounterInclRejected;
                if ((fiTrialCounterInclRejected % 200) == 0) {
                    Err.addToProgressFile("Total random trials =" + fiTrialCounterInclRejected + "  accepted =" + fiRndTrialNum + "  number to go =" + (fiNumRndTrials-fiRndTrialNum) + "\n");
                    if (Thread.interrupted())
                        throw new InterruptedException();
                }
                // The draws are cast to float before being stored as doubles, so random
                // coordinates have only float precision here.
                double ffRndE = (float) Err.genRand(fiFWCEnvelope.cdMinE, 1.0 + fiFWCEnvelope.cdMaxE);
                double ffRndN = (float) Err.genRand(fiFWCEnvelope.cdMinN, 1.0 + fiFWCEnvelope.cdMaxN);
                if (fiFWCEnvelope.isPointInAnyPolysInFile(ffRndE, ffRndN)) {
                    double ffDistM = fiFWCCentres.distToClosestPointM(ffRndE, ffRndN,0);   //  distance to the nearest centre
                    ffSumDistsRnd += ffDistM;
                    ffSumSqsDistsRnd += (ffDistM * ffDistM);
                    fvDistsRnd.add(new Float(ffDistM));
                    ++fiRndTrialNum;
                }
            }
            // The random mean divides by the number of accepted trials. The nearest neighbour sum,
            // mean, min and max are then multiplied by ciScale, and the sum of squares by its
            // square, so every later figure uses scaled values; with ciScale 10, a mean of 15
            // becomes 150.
            float ffMeanRnd = ffSumDistsRnd / fiNumRndTrials;
            ffNNDistSum *= fiFWCCentres.ciScale;
            ffNNDistSoS *= (fiFWCCentres.ciScale * fiFWCCentres.ciScale);
            ffNNDistMean *= fiFWCCentres.ciScale;
            ffNNDistMin *= fiFWCCentres.ciScale;
            ffNNDistMax *= fiFWCCentres.ciScale;

            double ffNNDistSE = Err.calcSE(fiNNDistNum, ffNNDistSum, ffNNDistSoS);
            double ffArea = fiFWCEnvelope.calcAreaAllPolysInFileM();
            // Density is one less than the number of centres divided by the envelope area, and the
            // expected mean distance is 1 / (2·√density). Example: 11 centres in an area of
            // 1,000,000 give a density of 1e-5 and √ = 0.003162, so the expected mean is ≈ 158.1
            // and the expected SE is 0.26136 / √(11 × 1e-5) ≈ 24.9.
            double ffSiteDensity = (fiNNDistNum - 1) / ffArea;
            double ffExpMean = (float) (1.0 / (2.0 * Math.sqrt(ffSiteDensity)));
            double ffExpSE = (float)  (0.26136 / Math.sqrt(fiNNDistNum * ffSiteDensity));
            // Each t value divides the difference of two means by the root of their summed squared
            // standard errors. An observed mean of 200 against the expected 158.1, with SEs of 20
            // and 24.9, gives 41.9 / √(400 + 620) ≈ 1.31.
            double fftObsExp = (float) ((ffNNDistMean - ffExpMean) / (Math.sqrt((ffNNDistSE * ffNNDistSE) + (ffExpSE * ffExpSE))));
            float ffSERnd = Err.calcSE(fiNumRndTrials, ffSumDistsRnd, ffSumSqsDistsRnd);
            float fftObsRnd = (float) ((ffNNDistMean - ffMeanRnd) / (Math.sqrt((ffNNDistSE * ffNNDistSE) + (ffSERnd * ffSERnd))));

            // Values are written in the header's column order, as a single row for the whole file.
            buffWriter.write(fiNNDistNum + ",");
            buffWriter.write(ffNNDistMean + ",");
            buffWriter.write(ffNNDistSum + ",");
            buffWriter.write(ffNNDistSoS + ",");
            buffWriter.write(ffNNDistSE + ",");
            buffWriter.write(ffArea + ",");
            buffWriter.write(ffExpMean + ",");
            buffWriter.write(ffExpSE + ",");
            buffWriter.write(fftObsExp + ",");
            buffWriter.write(fiNumRndTrials + ",");
            buffWriter.write(ffMeanRnd + ",");
            buffWriter.write(ffSumDistsRnd + ",");
            buffWriter.write(ffSumSqsDistsRnd + ",");
            buffWriter.write(ffSERnd + ",");
            buffWriter.write(fftObsRnd + ",");
            buffWriter.write("\n");
            buffWriter.close();

            BufferedWriter bWProgress = new BufferedWriter(new FileWriter(Settings.progressFileName(), true));
            bWProgress.write("Completed random trials\n\n");
            bWProgress.write("Nearest Neighbour Distances (m)\n");
            // R is the ratio of the observed mean to each comparison mean, so values above 1 go
            // with observed distances longer than the comparison.
            bWProgress.write("Observed (N=" + fiNNDistNum + ")" + "\t\t" + "mean = " + Err.roundDecimalPlacesAuto(ffNNDistMean, 1) + "\tse(+/-): " + Err.roundDecimalPlacesAuto(ffNNDistSE, 1));
            bWProgress.write("  min:" + Err.roundDecimalPlacesAuto(ffNNDistMin, 0) + "  max:" + Err.roundDecimalPlacesAuto(ffNNDistMax, 1) + "\n");
            bWProgress.write("Random (est., N=" + fiNNDistNum + ")" + "\t" + "mean = " + Err.roundDecimalPlacesAuto(ffExpMean, 1) + "\tse(+/-): " + Err.roundDecimalPlacesAuto(ffExpSE, 1));
            bWProgress.write("\tR=" + Err.roundDecimalPlacesAuto(ffNNDistMean / ffExpMean, 1) + "\tt=" + Err.roundDecimalPlacesAuto(fftObsExp, 1) + "\n");
            bWProgress.write("Randomised (N=" + fiNumRndTrials + ")" + "\t" + "mean = " + Err.roundDecimalPlacesAuto(ffMeanRnd, 1) + "\tse(+/-): " + Err.roundDecimalPlacesAuto(ffSERnd, 1));
            bWProgress.write("\tR=" + Err.roundDecimalPlacesAuto(ffNNDistMean / ffMeanRnd, 1) + "\tt=" + Err.roundDecimalPlacesAuto(fftObsRnd, 1) + "\n");
            // The regular-versus-clumped wording depends only on the comparison with the expected
            // mean, not on the randomised one.
            if (ffNNDistMean >= ffExpMean)
                bWProgress.write("\nAs observed distances are greater than random/randomised distances this indicates regular spacing.\n" +
                        "Please check t-values for the significance.\n");
            else
                bWProgress.write("\nAs observed distances are shorter than random/randomised distances this indicates clumping.\n" +
                                 "Please check t-values for the significance.\n");
            bWProgress.close();
            fiFWCCentres.clearMemory();
            fiFWCEnvelope.clearMemory();
            return true;
        }
        catch (InterruptedException e) {
            try {
                buffWriter.close();
            }
            catch (Exception e2) {
                Err.boxBug("Problem in InterruptedException in doRangeCentreSpacingAllRanges()\n" + e2);
            }
        }
        catch (Exception e) {
            Err.boxBug("Problem in doRangeCentreSpacingAllRanges()\n" + e);
        }
        return false;
    }

    /**
     * Returns (r − o) / (r + o − 2ro), where o and r are the observed and random shares of their
     * sum; because the shares add to 1, the denominator is 1 − 2ro. Observed 50 and random 150
     * give r = 0.75 and o = 0.25, so the index is 0.5 / 0.625 = 0.8. Positive values mean observed
     * distances shorter than random; if only one value is zero the index is +1 or −1. Both zero
     * returns 0 with a console warning instead of dividing by zero.
     */
    public float calcJacobsIndex(float afObs, float afRnd) {
        if (afRnd == 0 && afObs == 0) {
            System.out.println("*BEWARE in Jacobs calculation both Obs & Rnd = 0, returning 0");
            return 0;
        }
        float ffRndP = afRnd / (afRnd + afObs);
        float ffObsP = afObs / (afRnd + afObs);
        float ffJacobs = (ffRndP - ffObsP) / (ffRndP + ffObsP - (2.0f * ffRndP * ffObsP));
        return ffJacobs;
    }

    /**
     * convexHull - calculates the external edge of a set of points
     * @param aIFWC  file with the coords
     * @param aiWhichRangeOrAll either the range number or -1 for all locs
     * @return left/bottom to left/bottom
     */
    private Stack convexHull(AnalysisInFileWithCoords aIFWC, int aiWhichRangeOrAll) {
        // Graham scan: gathers the chosen range's points, or every range's for -1, finds the
        // lowest point, sorts the points by angle from it and keeps only points that make left
        // turns on a stack. The lowest point is at the bottom and the hull runs counterclockwise
        // towards the top, so popping yields it clockwise. On an exception a message is shown and
        // the stack built so far is returned.
        int fiErrLoc = 0;
        Stack s = new Stack();
        try {
            //  look through coords and get data in a temp array
            int ptcount = 0;
            if (aiWhichRangeOrAll == -1)    //  all
                for (int fiRangeNum =0; fiRangeNum <aIFWC.ciNumRangesInFile; fiRangeNum++)
                    ptcount += aIFWC.getNumLocs(fiRangeNum);
            else
                ptcount = aIFWC.getNumLocs(aiWhichRangeOrAll);

            // The array has one slot more than there are points. That last slot stays null during
            // the sort, which stops partition's upward scan at the end of the array.
            point[] temp = new point[ptcount+1];
            fiErrLoc = 1;
            //setup the stack
            int fiPointNum = 0;
            if (aiWhichRangeOrAll == -1)
                for (int fiRangeNum = 0; fiRangeNum < aIFWC.ciNumRangesInFile; fiRangeNum++)
                    for (int fiLocNum = 0; fiLocNum < aIFWC.getNumLocs(fiRangeNum); fiLocNum++) {
                        temp[fiPointNum] = new point(aIFWC.getE(fiRangeNum, fiLocNum) , aIFWC.getN(fiRangeNum, fiLocNum));
                        ++fiPointNum;
                    }
            else
                for (int fiLocNum =0; fiLocNum < aIFWC.getNumLocs(aiWhichRangeOrAll); fiLocNum++) {
                    temp[fiPointNum] = new point(aIFWC.getE(aiWhichRangeOrAll,fiLocNum), aIFWC.getN(aiWhichRangeOrAll,fiLocNum));
                    ++fiPointNum;
                }
            fiErrLoc = 2;
            //extract the lowest point
            point lowest = new point(temp[0].x, temp[0].y);
            // Lowest means smallest northing, with ties broken by smallest easting, so no point
            // lies below it and any point at the same height lies to its east; this keeps every
            // angle within 0..180.
            for(int i=0; i<ptcount; i++) {
                if (temp[i].y < lowest.y){
                    lowest = temp[i];
                }
                else if (temp[i].y == lowest.y){
                    if (temp[i].x < lowest.x){
                        lowest = temp[i];
                    }
                }
            }
            // calculate the slope to the lowest point for all other points
            for(int i=0; i<ptcount; i++) {
                // The lowest point, and any exact duplicate of it, get angle -1 and sort to the
                // front. A point due east of it gets 0, and a point directly above it 90.
                temp[i].angle = calc_angle(lowest,temp[i]);
            }
            fiErrLoc = 3;
            // Sorts indices 0 to ptcount-1 inclusive by angle only. Equal angles end up in no
            // particular order, but no other point ties with the lowest point's -1.
            QuickSort(temp,0,ptcount-1); //sort by angle
            temp[ptcount] = temp[0];
            //setup pointers & stack
            int i = 0;
            // The lowest point (angle -1) and the first point by angle start the stack. Each later
            // point is pushed, and then, while the last three points fail to make a left turn, the
            // middle one is removed.
            s.push(temp[i++]);
            s.push(temp[i++]);
            point begin, end, middle;
            fiErrLoc = 4;
            while (i < ptcount) {
                s.push(temp[i++]);
                end = (point)s.pop(); //take end, pop end,middle, find the begin
                middle = (point)s.pop();
                begin = (point)s.pop();
                s.push(begin);
                s.push(middle);
                s.push(end);
                // Removal also stops when the end point lies due east of the lowest point (angle
                // 0) or when only three points remain on the stack.
                while (!Turn(begin,middle,end) && end.angle != 0.0 && s.size() > 3) {
                    point tp = (point)s.pop();
                    s.pop(); //get rid of the bad middle, remove it from the stack
                    s.push(tp);
                    end = (point)s.pop(); //take end, pop end,middle, find the begin
                    middle = (point)s.pop();
                    begin = (point)s.pop();
                    s.push(begin);
                    s.push(middle);
                    s.push(end);

                }
            }
        }
        catch (Exception e) {
            Err.boxBug("Problem in convexHull()\n" + "Error location = " + fiErrLoc  + "\n" + e);
        }
        return s;
    }

    /**
     * @param sOld stack with points outlining the range, 1st point = lower left
     * @param afBufDist distance to push the outline away from the range
     * @return new stack with bufferred polygon
     */
    public Stack addBufferToHull(Stack sOld, double afBufDist) {
        // Walks the hull in pop order with begin, middle and end, starting with the second stored
        // point as begin and the bottom (lowest) point as middle, so each hull point is the middle
        // exactly once. At each middle, square corners offset by the buffer on both axes are added
        // on the outer side, one for each compass quadrant the heading passes through, giving one
        // to three corners per vertex. Popping empties sOld.
        Stack sNew = new Stack();
        point begin  = new point(((point)sOld.elementAt(1)).x,((point)sOld.elementAt(1)).y);
        point middle = new point(((point)sOld.elementAt(0)).x,((point)sOld.elementAt(0)).y);
        point end;
        while (!sOld.empty()) {
            end = (point)sOld.pop();
            //calc the headings begin to middle and middle to end
            double fdAngleFrom = calcHeadingBetweenTwoPoints(begin.x, begin.y, middle.x, middle.y);
            double fdAngleTo = calcHeadingBetweenTwoPoints(middle.x, middle.y, end.x, end.y);
            //two corners,if the end has turned into the next quadrant otherwise one corner
            if (fdAngleFrom < 90.0) {
                storeVertex(sNew, afBufDist, middle, 1);
                if (fdAngleTo > 90.0) {
                    storeVertex(sNew, afBufDist, middle, 2);
                    if (fdAngleTo > 180.0)
                        storeVertex(sNew, afBufDist, middle, 3);
                }
            }
            else if (fdAngleFrom < 180.0) {
                storeVertex(sNew, afBufDist, middle, 2);
                if (fdAngleTo > 180.0) {
                    storeVertex(sNew, afBufDist, middle, 3);
                    if (fdAngleTo > 270.0)
                        storeVertex(sNew, afBufDist, middle, 4);
                }
            }
            else if (fdAngleFrom < 270.0) {
                storeVertex(sNew, afBufDist, middle, 3);
                if (fdAngleTo > 270.0 || fdAngleTo < 90.0) {
                    storeVertex(sNew, afBufDist, middle, 4);
                    if (fdAngleTo < 90.0)
                        storeVertex(sNew, afBufDist, middle, 1);
                }
            }
            else if (fdAngleFrom >= 270.0 && fdAngleFrom < 360.0) {
                storeVertex(sNew, afBufDist, middle, 4);
                if (fdAngleTo > 0.0 && fdAngleTo < 180.0) {
                    storeVertex(sNew, afBufDist, middle, 1);
                    if (fdAngleTo > 90.0)
                        storeVertex(sNew, afBufDist, middle, 2);
                }
            }
            //  move on to the next vertex
            begin.setXY(middle.x, middle.y);
            middle.setXY(end.x, end.y);
        }
        //  reverse the stack so the points come out in the order they were stored
        Stack sNewReversed = new Stack();
        while (!sNew.empty()) {
            sNewReversed.push(sNew.pop());
        }
        return sNewReversed;
    }

    /**
     * Calculates the compass bearing between two points using trigonometry.
     *
     * @param afE1 easting of the initial point.
     * @param afN1 northing of the initial point.
     * @param afE2 easting of the terminal point.
     * @param afN2 northing of the terminal point.
     * @return angle from initial point to terminal point, in degrees.
     */
    double calcHeadingBetweenTwoPoints(double afE1, double afN1, double afE2, double afN2)  {
        // Equal northings would make dN zero in the division, so they are handled separately: 270
        // when heading west, 90 otherwise (including identical points). Due south also gets its
        // own branch, since the quadrant adjustments below need an easting change. Other cases
        // take |atan(dE/dN)| and place it in its quadrant: from (0,0), (1,1) gives 45, (1,−1)
        // gives 135, (−1,−1) gives 225 and (−1,1) gives 315. Radians are converted to degrees by
        // the factor 180/π.
        double fdRadians = 0.0;
        int i = 0;
        if (afN2 == afN1 && afE1 > afE2) {
            fdRadians = 4.5 * Math.PI / 3;   //  270 degrees
            i=1;
        }
        else if (afN2 == afN1) {
            fdRadians = Math.PI / 2;   //  90 degrees
            i=2;
        }
        else if (afE2 == afE1 && afN1 > afN2) {
            fdRadians = Math.PI;   //  180 degrees
            i=3;
        }
        else {
            fdRadians = Math.abs(Math.atan((afE2 - afE1) / (afN2 - afN1)));
            i=4;
        }
        if (afE2 > afE1 && afN2 <  afN1)
            fdRadians = Math.PI - fdRadians;  //  180 degrees - theta;
        else if (afE2 < afE1 && afN2 <  afN1)
            fdRadians = Math.PI + fdRadians;  //  180 degrees + theta;
        else if (afE2 < afE1 && afN2 >  afN1)
            fdRadians = 2 * Math.PI -fdRadians;  //  360 degrees - theta;

        double fdBearing = 57.29577951308232 * fdRadians;
        return  fdBearing;
    }

    /**
     * helper method for addBufferToHull(), adds a new point to sNew
     * @param s working stack
     * @param afBuffer buffer size
     * @param middle working point
     * @param aiQuadrant the quadrant to add this point in
     */
    public void storeVertex(Stack s, double afBuffer, point middle, int aiQuadrant) {
        // Quadrants run clockwise from the north-west: relative to middle, 1 is (−b, +b), 2 is
        // (+b, +b), 3 is (+b, −b) and 4 is (−b, −b). With middle (5,5) and buffer 2, quadrant 2
        // stores (7,7).
        point fpTemp = new point(0.0, 0.0);
        switch(aiQuadrant) {
            case 1:
                fpTemp.x = middle.x - afBuffer;
                fpTemp.y = middle.y + afBuffer;
                break;
            case 2:
                fpTemp.x = middle.x + afBuffer;
                fpTemp.y = middle.y + afBuffer;
                break;
            case 3:
                fpTemp.x = middle.x + afBuffer;
                fpTemp.y = middle.y - afBuffer;
                break;
            case 4:
                fpTemp.x = middle.x - afBuffer;
                fpTemp.y = middle.y - afBuffer;
                break;
        }
        s.push(fpTemp);
    }

    /**
     * QuickSort algorithm, recursive
     * @param A array of point to be sorted by QuickSort using angle param
     * @param p first of the section of array to be sorted
     * @param q last of the section of array to be sorted
     */
    void QuickSort(point[] A, int p, int q) {
        // Sorts A[p..q] inclusive by angle. partition receives q + 1 as an exclusive upper end,
        // and the pivot's final position j is left out of both recursive calls.
        if (p<q) {
            int j=partition(A,p,q+1);
            QuickSort(A,p,j-1);
            QuickSort(A,j+1,q);
        }
    }

    /**
     * partition() helper method for QuickSort
     * @param A array of point to be sorted
     * @param m first of the section of array to be sorted
     * @param p last of the section of array to be sorted
     */
    int partition(point[] A, int m, int p) {
        // Partitions around the angle of A[m]: i scans up past smaller angles and j scans down
        // past larger ones, swapping out-of-place pairs until they cross; the pivot copy is then
        // placed at j. The slot at p is never swapped. It is either the null slot after the array
        // or an earlier pivot, and either one stops the upward scan; the downward scan stops at
        // A[m] at the latest, since its angle equals the pivot's.
        point pivot = new point(A[m].x, A[m].y);
        pivot.angle = A[m].angle;
        point temp = new point(0.0,0.0);
        int i = m;
        int j = p;
        while (i < j) {
            do {
                ++i;
            } while(A[i] != null && A[i].angle < pivot.angle);
            do {
                --j;
            } while(A[j] != null && A[j].angle > pivot.angle);
            if (i < j) {
                temp = A[i];
                A[i] = A[j];
                A[j] = temp;
            }
        }
        A[m] = A[j];
        A[j] = pivot;
        return j;
    }

    /**
     * From (0,0), the point (1,1) gives atan(1) = 0.7854, × 360 / 6.283 ≈ 45.0. The point (−1,1)
     * gives about −45, which becomes 180 − 45 = 135. Since no point lies below the lowest one,
     * negative atan results come only from points to its west.
     */
    double calc_angle(point lowest,point pt) {
        //calculate angle relative to lowest point
        if ((lowest.x == pt.x) && (lowest.y == pt.y))
            return -1.0;
        if (lowest.x == pt.x)
            return 90.0;
        double yd = pt.y-lowest.y;
        double xd = pt.x-lowest.x;
        double angle = Math.atan(yd/xd);
        angle = (angle * (360)) / (6.283); //convert to degrees
        if (angle < 0)
            return 180 + angle;
        else
            return angle;
    }

    /**
     * calculate the turn direction of three points
     * @param b  end point
     * @param m  middle
     * @param e  beginning point
     * @return true if the points make a positive turn
     */
    boolean Turn(point b,point m,point e) {
        // Twice the signed area of triangle b, m, e, which is positive when the three points turn
        // counterclockwise (left) with northing increasing upward. For example, b (0,0), m (1,0),
        // e (1,1) gives 1, a left turn. Collinear points give 0 and count as no turn, so
        // convexHull can drop middle points that lie on a straight edge.
        double temp = (b.x * (m.y - e.y)) - (m.x * (b.y - e.y)) + (e.x * (b.y - m.y));
        if (temp <= 0)
            return false;
        else
            return true;
    }

    //  internal point class for the hull calculations
    class point {
        /**
         * x is the easting and y the northing. angle is filled in by convexHull from calc_angle
         * and is the sort key for QuickSort and partition; setXY leaves it unchanged.
         */
        double x;
        double y;
        double angle;

        point(double nx, double ny) {
            x = nx;
            y = ny;
            angle = 0.0;
        }

        void setXY(double nx, double ny) {
            x = nx;
            y = ny;
        }

        String getXYAsString() {
            String s = x+","+y;
            return s;
        }
    }

    //  class vars
    final JFileChooser jFileChooser = new JFileChooser("");
    /**
     * Loaded input file for each role, filled by the browse handlers through manageFileSelection.
     * The update and analysis methods read their names, range counts, maximum coordinate counts
     * and time-variable flag.
     */
    InFileWithCoords inFileLoc = new InFileWithCoords();
    InFileWithCoords inFileEdge = new InFileWithCoords();
    InFileWithCoords inFileSite = new InFileWithCoords();
    InFileWithCoords inFileMap = new InFileWithCoords();
    InFileWithCoords inFileOverlap = new InFileWithCoords();
    /**
     * Path of the temporary edge file holding the buffered hull. doRangeCentreSpacingAllRanges
     * sets it for the inclusive polygon, setResultParameters reads it as the display background,
     * and it holds "no file" until then.
     */
    private String csHullFileName = "no file";
    /**
     * Backing vectors for jListOptions and jListOptions2, cleared and refilled whenever the lists
     * are rebuilt; the positions of their entries are the indices the rest of the class tests.
     */
    Vector  cvOptions = new Vector();
    Vector  cvOptions2 = new Vector();
    /**
     * Upper bound of the randomisation sample, set by updateOtherOptions from the analysis and the
     * location file. updateHints and buildCommandFile use it as the largest accepted value; while
     * it is 0, no value passes.
     */
    int    ciMaxRand = 0;


    //  panel1 controls, input files
    JLabel jLabelInFileLoc = new JLabel();
    JButton jButtonInFileLoc = new JButton();
    JPanel jPanelLocFileButtons = new JPanel();
    JTextField jTextFieldInFileLoc = new JTextField();

    //  Edge files
    JLabel jLabelInFileEdge = new JLabel();
    JButton jButtonInFileEdge = new JButton();
    JPanel jPanelEdgeFileButtons = new JPanel();
    JTextField jTextFieldInFileEdge = new JTextField();

    //  Points file
    JLabel jLabelInFileSite = new JLabel();
    JButton jButtonInFileSite = new JButton();
    JPanel jPanelSiteFileButtons = new JPanel();
    JTextField jTextFieldInFileSite = new JTextField();

    //  edge or vector for the boundary
    JLabel jLabelInFileMap = new JLabel();
    JButton jButtonInFileMap = new JButton();
    JPanel jPanelMapFileButtons = new JPanel();
    JTextField jTextFieldInFileMap = new JTextField();

    JLabel jLabelInFileOverlap = new JLabel();
    JButton jButtonInFileOverlap = new JButton();
    JPanel jPanelOverlapFileButtons = new JPanel();
    JTextField jTextFieldInFileOverlap = new JTextField();

    JLabel jLabelOptions = new JLabel();
    JList jListOptions = new JList();
    JScrollPane jScrollPaneOptions = new JScrollPane();

    /**
     * Autocorrelation-only controls: each list chooses between a default value and a typed value,
     * and each text field's panel is shown only when the typed value is chosen.
     */
    JPanel autoCorrelationPanel = new JPanel();
    JLabel jLabelTimeInterval = new JLabel();
    JList jListTimeInterval = new JList();
    JScrollPane jScrollPaneTimeInterval = new JScrollPane();
    JTextField jTextFieldTimeInterval = new JTextField();
    JPanel jPanelTextFieldTimeInterval = new JPanel();

    JLabel jLabelPlotTime = new JLabel();
    JList jListPlotTime = new JList();
    JScrollPane jScrollPanePlotTime = new JScrollPane();
    JTextField jTextFieldPlotTime = new JTextField();
    JPanel jPanelTextFieldPlotTime = new JPanel();

    JLabel jLabelOptions2 = new JLabel();
    JList jListOptions2 = new JList();
    JScrollPane jScrollPaneOptions2 = new JScrollPane();

    /**
     * Same-time threshold in minutes, shown only for dynamic interactions defined by time
     * attributes.
     */
    JLabel jLabelSameTime1 = new JLabel();
    JLabel jLabelSameTime2 = new JLabel();
    JTextField jTextFieldSameTime = new JTextField();

    /**
     * Randomisation sample size field and its two labels; the second label's text shows the
     * current 500..ciMaxRand range.
     */
    JLabel jLabelRandom1 = new JLabel();
    JLabel jLabelRandom2 = new JLabel();
    JTextField jTextFieldRandom = new JTextField();

    /**
     * Gui to manage the selection of Ranges (& their locs) for edge analysis
     * the full (non rank) level versions is found in analysisSelectionPanel
     */
    AnalysisSelectionPanel edgeAnalysisSelectionPanel;
}
