/*
 * Builds the Swing panel for location analyses: the user picks an analysis from a fixed list,
 * loads a location file (plus a midline file for midline analyses), sets the options that analysis
 * needs, and the panel then writes a command file for the run. The selected position in
 * jListAnalysis is the state behind every isX predicate, and the selected position in jListOptions
 * gives the sub-option, so reordering either list changes what every predicate means. Selection
 * and key listeners all lead into updateJListOptions, updateOptionsPanel, updateOutputPanel and
 * updateHints, which show or hide controls, derive output file names and enable the Run button
 * only when the entries are complete. buildCommandFile validates the entries and fills
 * commandFile, and setResultParameters then chooses which files are displayed afterwards.
 */
package ranges;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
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
 * Analysis positions used throughout: 0 inter-location, 1 convex, 2 concave, 3 neighbour-linkage
 * clusters, 4 ellipses, 5 harmonic mean, 6 kernels and, only when Err.MIDLINE_OPTIONS is true, 7
 * midline inter-location, 8 midline linear ranges and 9 midline clusters.
 */
public class LocationAnalysisPanel extends BaseAnalysisPanel {

    /**
     * Builds the controls through the base class with the shared inFile, then brings the option,
     * selection and hint areas into their starting state before any analysis is chosen, so the
     * first hint asks the user to pick an analysis.
     */
    public LocationAnalysisPanel(ButtonPanel buttonPanel) {
        super(buttonPanel);
        
        // The browse handler later reloads this same inFile object through setInFileName and
        // readInFile rather than replacing it.
        createControls(inFile);
        
        initialiseControls();
        
        // updateOptionsPanel calls smootherStrut.setVisible, so createAnalysisOptionsPanel must
        // have run before this point or that field is still null.
        updateOptionsPanel();
        updateSelectionPanel();
        updateHints();

	// Update the output file names when the selection in the output
	// means list box changes.
        outputPanel.jListFileMeans.addListSelectionListener(new ListSelectionListener() {
            
            @Override
            public void valueChanged(ListSelectionEvent e) {
		// Err.listItemDeselected decides whether the event only cleared the selection; in that
		// case nothing is renamed or refreshed.
		if (Err.listItemDeselected((JList) e.getSource())) {
		    return;
		}
		
                // createAutoOutFileName appends "Means" when the first means entry is selected, so
                // the names are regenerated, but only while the means list is shown and the second
                // output is ticked; both fields then receive the same "stats"-type name.
                if (outputPanel.jListFileMeans.isVisible() && outputPanel.jCheckBoxOutFile2.isSelected()) {
                    String fsName = createAutoOutFileName("stats");
                    outputPanel.jTextFieldOutFile1.setText(fsName);
                    outputPanel.jTextFieldOutFile2.setText(fsName);
                }
                
                // Runs even when the names were not regenerated, so the output area always
                // reflects the new means choice.
                updateOutputPanel();
            }
        });
	
	// page name for the help system.
        analysisHelpPage = "Location_Analysis";
    }
    
    /**
     * Builds the left column: the analysis list on top and the input-file area below, returned as
     * one vertically stacked panel of preferred width 200.
     */
    @Override
    protected JPanel createAnalysisAndInputPanel() {
        // The order of these entries fixes the indices tested by isInterlocEuclid, isConvex and
        // the other predicates and by the switch statements in updateOptionsPanel,
        // createAutoOutFileName and buildCommandFile; inserting an entry anywhere but the end
        // shifts them all.
        Vector fvAnalyses = new Vector();
        fvAnalyses.add("inter-location measures");
        fvAnalyses.add("convex polygons");
        fvAnalyses.add("concave polygons");
        fvAnalyses.add("neighbour-linkage");
        fvAnalyses.add("ellipses");
        fvAnalyses.add("harmonic mean contours");
        fvAnalyses.add("kernel contours");
        
        // The three midline entries exist only with Err.MIDLINE_OPTIONS, so indices 7 to 9 can be
        // selected only then, although fillListOptionsArray always builds rows for them.
        if (Err.MIDLINE_OPTIONS == true) {
            fvAnalyses.add("midline inter-location");
            fvAnalyses.add("midline linear ranges");
            fvAnalyses.add("midline clusters");
        }
        
        jListAnalysis.setListData(fvAnalyses);
        jListAnalysis.setBorder(BorderFactory.createCompoundBorder(jTextFieldInFile.getBorder(),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        // Single selection matters because every predicate reads one index from getSelectedIndex.
        jListAnalysis.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListAnalysis.addListSelectionListener(new ListSelectionListener() {
            
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Only settled selections are forwarded, so dragging across the list triggers one
                // update rather than one per row passed.
                if (!e.getValueIsAdjusting()) {
                    jListAnalysisValueChanged(e);
                }
            }
        });

        JPanel analysisPanel = new JPanel(); 
        analysisPanel.setLayout(new BorderLayout());
        analysisPanel.setBorder(BorderFactory.createCompoundBorder(
	    BorderFactory.createTitledBorder(null, "Location Analysis", TitledBorder.LEFT, TitledBorder.TOP,
		Err.borderTitleFont, Color.black), BorderFactory.createEmptyBorder(5, 5, 5, 5))); 
        analysisPanel.add(jListAnalysis);

	// input file panel
	
	jLabelInFile.setText("location file");
	jLabelInFile.setHorizontalTextPosition(SwingConstants.CENTER);
	jLabelInFile.setHorizontalAlignment(SwingConstants.LEFT);
	jButtonInFile.setMaximumSize(new Dimension(90, 20));
	jButtonInFile.setText("browse");
	jButtonInFile.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		jButtonLocFileActionPerformed(e);
	    }
	});
	
	JPanel jPanelLocFileButtons = new JPanel();
	jPanelLocFileButtons.setLayout(new BoxLayout(jPanelLocFileButtons, BoxLayout.LINE_AXIS));
	jPanelLocFileButtons.setBorder(BorderFactory.createEmptyBorder(0, 1, 2, 0));
	jPanelLocFileButtons.add(jLabelInFile);
	jPanelLocFileButtons.add(Box.createHorizontalGlue());
	jPanelLocFileButtons.add(jButtonInFile);

	// "no file" is the sentinel that updateJListOptions, updateSelectionPanel, updateOutputPanel
	// and updateHints compare against to tell that no location file has been loaded; changing this
	// text means changing every such comparison.
	jTextFieldInFile.setText("no file");
	jTextFieldInFile.setToolTipText("The edge file for the analysis");
	jTextFieldInFile.setBorder(BorderFactory.createCompoundBorder(Err.borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
	// Not editable, so the text changes only through the browse handler, which sets it and then
	// calls postActionEvent to fire the listener below.
	jTextFieldInFile.setEditable(false);
	jTextFieldInFile.setBackground(Color.WHITE);
	jTextFieldInFile.setHorizontalAlignment(SwingConstants.LEFT);
	// Fires on postActionEvent from both browse handlers and reruns the full refresh in
	// jTextFieldInFileActionPerformed.
	jTextFieldInFile.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
	    	jTextFieldInFileActionPerformed(e);
	    }
	});

	// midline file panel.
	
	jLabelInFileMidline.setText("midline file");
	jLabelInFileMidline.setHorizontalTextPosition(SwingConstants.CENTER);
	jLabelInFileMidline.setHorizontalAlignment(SwingConstants.LEFT);
	jButtonInFileMidline.setMaximumSize(new Dimension(90, 20));
	jButtonInFileMidline.setText("browse");
	jButtonInFileMidline.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
	    	jButtonMidlineFileActionPerformed(e);
	    }
	});
	
	// The midline row starts hidden; jListAnalysisValueChanged shows it and its path field only
	// for analyses 7 to 9 while midline options are enabled.
	jPanelMidlineFileButtons.setLayout(new BoxLayout(jPanelMidlineFileButtons, BoxLayout.LINE_AXIS));
	jPanelMidlineFileButtons.setBorder(BorderFactory.createEmptyBorder(10, 1, 2, 0));
	jPanelMidlineFileButtons.setVisible(false);
	jPanelMidlineFileButtons.add(jLabelInFileMidline);
	jPanelMidlineFileButtons.add(Box.createHorizontalGlue());
	jPanelMidlineFileButtons.add(jButtonInFileMidline);

	// Uses the same "no file" sentinel as the location field; updateHints and buildCommandFile
	// test it before a midline analysis may run.
	jTextFieldInFileMidline.setText("no file");
	jTextFieldInFileMidline.setToolTipText("The midline file for the analysis");
	jTextFieldInFileMidline.setBorder(BorderFactory.createCompoundBorder(Err.borderList, 
	    BorderFactory.createEmptyBorder(2, 2, 2, 2)));
	jTextFieldInFileMidline.setEditable(false);
	jTextFieldInFileMidline.setVisible(false);
	jTextFieldInFileMidline.setBackground(Color.WHITE);
	jTextFieldInFileMidline.setHorizontalAlignment(SwingConstants.LEFT);
        
        JPanel fillerPanel = new JPanel();
	// The large preferred size soaks up spare height in the vertical BoxLayout, keeping the file
	// rows packed at the top of the titled area.
	fillerPanel.setPreferredSize(new Dimension(10000, 1000));
        
	inputFilesPanel.setLayout(new BoxLayout(inputFilesPanel, BoxLayout.Y_AXIS));
	inputFilesPanel.setBorder(BorderFactory.createCompoundBorder(
	    BorderFactory.createTitledBorder(null, "Input Files", TitledBorder.LEFT, TitledBorder.TOP, Err.borderTitleFont,
	    Color.black), BorderFactory.createEmptyBorder(0, 5, 5, 5)));

	// Adding order is screen order: location row, location path, midline row, midline path, then
	// the filler.
	inputFilesPanel.add(jPanelLocFileButtons);
	inputFilesPanel.add(jTextFieldInFile);
	inputFilesPanel.add(jPanelMidlineFileButtons);
	inputFilesPanel.add(jTextFieldInFileMidline);
	inputFilesPanel.add(fillerPanel);

        JPanel analysisAndInputPanel = new JPanel();
	analysisAndInputPanel.setLayout(new BoxLayout(analysisAndInputPanel, BoxLayout.Y_AXIS));
	analysisAndInputPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	// A preferred height of 10000 lets this column take all vertical space offered, and the width
	// of 200 matches the options column.
	analysisAndInputPanel.setPreferredSize(new Dimension(200, 10000));

        analysisAndInputPanel.add(analysisPanel);
	analysisAndInputPanel.add(Box.createVerticalStrut(5));
	analysisAndInputPanel.add(inputFilesPanel);
        
        return analysisAndInputPanel;
    }
    
    /**
     * Builds the right column holding every option control any analysis can use; each is
     * configured once here and updateOptionsPanel later decides which are visible.
     */
    @Override
    protected JPanel createAnalysisOptionsPanel() {
	// listOptions must hold rows before any list reads them. At this point jListLinkage has no
	// data yet, so its selected index is -1 and both cluster rows get the four-entry version;
	// updateJListOptions rebuilds the rows later.
	fillListOptionsArray();
	
	// options panel
	
        jListOptions.setCellRenderer(new OptionsListRenderer(this));
	// Placeholder row until updateJListOptions installs the row for the chosen analysis.
	jListOptions.setListData(new String[] {"no options available"});
	jListOptions.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	jListOptions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	jListOptions.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		// Only settled selections trigger the option refresh.
		if (e.getValueIsAdjusting() == false) {
		    jListOptionsValueChanged(e);
		}
	    }
	});
	JScrollPane jScrollPaneOptions = new JScrollPane(jListOptions); 
	jScrollPaneOptions.setBorder(Err.borderList);
	// set size so that the options (distances, times etc.) are visible.
	jScrollPaneOptions.setPreferredSize(new Dimension(10, 78));
	// The maximum height is pinned to the preferred height so the vertical BoxLayout never
	// stretches this list.
	jScrollPaneOptions.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jScrollPaneOptions.getPreferredSize().height));
	jScrollPaneOptions.setAlignmentX(Component.LEFT_ALIGNMENT);

	// between locations panel
	
        jLabelBetweenLocs.setText("Between which locations");
	jLabelBetweenLocs.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	jLabelBetweenLocs.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The three between-locations choices; updateOptionsPanel installs either all three or
        // only the first two as list data, withholding focal site (2) from times and speeds.
        listBetweenLocs[0] = "first to last";
	listBetweenLocs[1] = "location interval";
	listBetweenLocs[2] = "focal site to location";
	jListBetweenLocs.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	jListBetweenLocs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	jListBetweenLocs.setAlignmentX(Component.LEFT_ALIGNMENT);
	jListBetweenLocs.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting() == false) {
		    jListBetweenLocsValueChanged(e);
		}
	    }
	});
	// updateOptionsPanel supplies this list's data and itself falls back to index 1 when nothing
	// is selected.
	jListBetweenLocs.setSelectedIndex(1);
	jScrollPaneBetweenLocs.setBorder(Err.borderList);
	jScrollPaneBetweenLocs.setPreferredSize(new Dimension(10, 60));
	jScrollPaneBetweenLocs.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jScrollPaneBetweenLocs.getPreferredSize().height));
	jScrollPaneBetweenLocs.setAlignmentX(Component.LEFT_ALIGNMENT);
	
	// between locations interval panel

        jLabelLocInterval.setText("Per number of locations");
	jLabelLocInterval.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	jLabelLocInterval.setAlignmentX(Component.LEFT_ALIGNMENT);
	// Default interval of one location; noGraphicalOutput treats any interval text other than "1"
	// as giving no graphical output.
	jTextFieldLocInterval.setText("1");
	jTextFieldLocInterval.setAlignmentX(Component.LEFT_ALIGNMENT);
	jTextFieldLocInterval.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jTextFieldLocInterval.getPreferredSize().height));
	jTextFieldLocInterval.setBorder(BorderFactory.createCompoundBorder(
	    Err.borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
	// Each keystroke refreshes the output names, which contain "Int" plus this text, and the
	// hints, which check that the field is not empty.
	jTextFieldLocInterval.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyReleased(KeyEvent e) {
		updateOutputPanel();
		updateHints();
	    }
	});

	// dispersal panel
	
	jCheckBoxDispersal.setOpaque(false);
	// The dispersal checkbox sits in jPanelDispersalOuter, which jListBetweenLocsValueChanged
	// shows only for inter-location distances from focal site to location.
	jCheckBoxDispersal.setHorizontalTextPosition(SwingConstants.LEFT);
	jCheckBoxDispersal.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	jCheckBoxDispersal.setFocusPainted(false);
	jCheckBoxDispersal.setAlignmentX(Component.LEFT_ALIGNMENT);
	jCheckBoxDispersal.setText("Dispersal detection");
	// Ticking toggles the inner panel with the distance and alpha; buildCommandFile sends those
	// values only while both dispersal panels are visible.
	jCheckBoxDispersal.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		jCheckBoxDispersalActionPerformed();
	    }
	});
	jLabelDispersal2.setText("Minimum dispersal distance (m)");
	jLabelDispersal2.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	jLabelDispersal2.setAlignmentX(Component.LEFT_ALIGNMENT);
	jTextFieldDispersal2.setAlignmentX(Component.LEFT_ALIGNMENT);
	jTextFieldDispersal2.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jTextFieldDispersal2.getPreferredSize().height));
	jTextFieldDispersal2.setBorder(BorderFactory.createCompoundBorder(
	    Err.borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
	// Refreshes the hints so an empty distance keeps Run disabled; the integer check itself
	// happens in buildCommandFile.
	jTextFieldDispersal2.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyReleased(KeyEvent e) {
		updateOutputPanel();
		updateHints();
	    }
	});
	jLabelDispersal3.setText("Alpha for dispersal detection");
	jLabelDispersal3.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	jLabelDispersal3.setAlignmentX(Component.LEFT_ALIGNMENT);
	// Indices 0 to 3 are translated into kernel option values 0, 1, 5 and 9 in buildCommandFile.
	jComboBoxDispersal3.addItem("none");		// 0
	jComboBoxDispersal3.addItem("1%");		// 1
	jComboBoxDispersal3.addItem("5%");		// 2
	jComboBoxDispersal3.addItem("10%");		// 3
	jComboBoxDispersal3.setAlignmentX(Component.LEFT_ALIGNMENT);
	Err.setComboBorder(jComboBoxDispersal3);
	jComboBoxDispersal3.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jComboBoxDispersal3.getPreferredSize().height + 2));
	jComboBoxDispersal3.setBackground(Color.white);
	jPanelDispersalInner.setLayout(new BoxLayout(jPanelDispersalInner, BoxLayout.PAGE_AXIS));
	jPanelDispersalInner.setAlignmentX(Component.LEFT_ALIGNMENT);
	jPanelDispersalInner.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	jPanelDispersalInner.add(jLabelDispersal2);
	jPanelDispersalInner.add(jTextFieldDispersal2);
	jPanelDispersalInner.add(jLabelDispersal3);
	jPanelDispersalInner.add(jComboBoxDispersal3);
	jPanelDispersalOuter.setLayout(new BoxLayout(jPanelDispersalOuter, BoxLayout.PAGE_AXIS));
	jPanelDispersalOuter.setAlignmentX(Component.LEFT_ALIGNMENT);
	jPanelDispersalOuter.add(jCheckBoxDispersal);
	jPanelDispersalOuter.add(jPanelDispersalInner);

	// core selections panel
	
	jLabelCores.setText("Cores (%) e.g. 50 75 90");
	jLabelCores.setAlignmentX(Component.LEFT_ALIGNMENT);
	jLabelCores.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	// buildCommandFile parses this text into a core string such as "50/75/95/" with three cores,
	// and createAutoOutFileName puts it in the name with spaces turned into percent signs.
	jTextFieldCoresSelected.setText("50 75 95");
	jTextFieldCoresSelected.setAlignmentX(Component.LEFT_ALIGNMENT);
	jTextFieldCoresSelected.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jTextFieldCoresSelected.getPreferredSize().height));
	jTextFieldCoresSelected.setBorder(BorderFactory.createCompoundBorder(
	    Err.borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
	jTextFieldCoresSelected.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyReleased(KeyEvent e) {
		updateOutputPanel();
		updateHints();
	    }
	});
	jLabelIncrementalCore.setText("Core (%) e.g. 75");
	jLabelIncrementalCore.setAlignmentX(Component.LEFT_ALIGNMENT);
	jLabelIncrementalCore.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	// Starts at "100"; updateOptionsPanel swaps it to "99" for ellipses and density-only contours
	// and back again otherwise, and hides the convex peel-centre controls while it reads "100" for
	// incremental analysis.
	jTextFieldCoreIncremental.setText("100");
	jTextFieldCoreIncremental.setAlignmentX(Component.LEFT_ALIGNMENT);
	jTextFieldCoreIncremental.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jTextFieldCoreIncremental.getPreferredSize().height));
	jTextFieldCoreIncremental.setBorder(BorderFactory.createCompoundBorder(
	    Err.borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
	jTextFieldCoreIncremental.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyReleased(KeyEvent e) {
		updateOutputPanel();
		updateHints();
	    }
	});
        jLabelPeelCentre.setText("Peel centre");
	jLabelPeelCentre.setAlignmentX(Component.LEFT_ALIGNMENT);
	jLabelPeelCentre.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	// The peel-centre index becomes a grid width of 1 to 5 in buildCommandFile (index plus one)
	// and a letter f, h, k, a or r in the output name.
	String[] peelCentres = new String[]{"focal site", 			// 0
					    "harmonic mean centre (Hc)",	// 1
					    "kernel centre (Kc)",		// 2
					    "arithmetic mean centre (Ac)",	// 3
	                                    "re-calculated ac (rAc)"};		// 4
	jListPeelCentre.setListData(peelCentres);
	// Defaults to the re-calculated arithmetic centre, giving grid width 5 and letter r.
	jListPeelCentre.setSelectedIndex(4);
	jListPeelCentre.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	jListPeelCentre.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	jListPeelCentre.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		// A real change refreshes names and hints because the peel-centre letter is part of the
		// output name; a bare deselection changes nothing.
		if (Err.listItemDeselected((JList) e.getSource())) {
                    return;
                }

		updateOutputPanel();
		updateHints();
	    }
	});
        jScrollPanePeelCentre.setBorder(Err.borderList);
	jScrollPanePeelCentre.setPreferredSize(new Dimension(10, 96));
	jScrollPanePeelCentre.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jScrollPanePeelCentre.getPreferredSize().height));
	jScrollPanePeelCentre.setAlignmentX(Component.LEFT_ALIGNMENT);

	// edge restriction panel
	
        jLabelEdgeRestrict.setText("Edge restriction (0.x or m)");
	jLabelEdgeRestrict.setAlignmentX(Component.LEFT_ALIGNMENT);
	jLabelEdgeRestrict.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	jTextFieldEdgeRestrict.setText("0.5");
	jTextFieldEdgeRestrict.setAlignmentX(Component.LEFT_ALIGNMENT);
	jTextFieldEdgeRestrict.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jTextFieldEdgeRestrict.getPreferredSize().height));
	jTextFieldEdgeRestrict.setBorder(BorderFactory.createCompoundBorder(
	    Err.borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
	jTextFieldEdgeRestrict.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyReleased(KeyEvent e) {
		updateOutputPanel();
		updateHints();
	    }
	});

	// neighbour-linkage panel
	
	jLabelLinkageMethod.setText("Linkage method");
	jLabelLinkageMethod.setAlignmentX(Component.LEFT_ALIGNMENT);
	jLabelLinkageMethod.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	// The linkage index is sent as the cluster grid width (0 and 1 as they are, 2 remapped to 1),
	// chooses the cluster name letters, and decides which extra controls updateOptionsPanel shows.
	String[] clusterConcaveOrVex = new String[] {"cluster convex polygons",		// 0
						     "cluster concave polygons",	// 1
                                                     "outlier-restricted-edge polygons"};	// 2
	jListLinkage.setListData(clusterConcaveOrVex);
	jListLinkage.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	jListLinkage.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	jListLinkage.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
		    jListClusterConcaveOrVexValueChanged(e);
		}
	    }
	});
        // Selecting outlier-restricted-edge polygons fires the listener, but updateJListOptions
        // returns at once while no analysis is chosen.
        jListLinkage.setSelectedIndex(2);
        jScrollPaneLinkage.setBorder(Err.borderList);
	jScrollPaneLinkage.setPreferredSize(new Dimension(10, 60));
	jScrollPaneLinkage.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jScrollPaneLinkage.getPreferredSize().height));
	jScrollPaneLinkage.setAlignmentX(Component.LEFT_ALIGNMENT);
        
	// set joining priority (closest neighbour or centroid of cluster)
	
	jLabelCluster1.setText("Joining priority");
	jLabelCluster1.setAlignmentX(Component.LEFT_ALIGNMENT);
	jLabelCluster1.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	// updateOptionsPanel replaces these entries, swapping between the two joining priorities and
	// four outlier-exclusion entries depending on whether objective cores are selected.
	jComboBoxCluster1.addItem("nearest neighbour(default)"); 
	jComboBoxCluster1.addItem("centroid");
	jComboBoxCluster1.setAlignmentX(Component.LEFT_ALIGNMENT);
	Err.setComboBorder(jComboBoxCluster1);
	jComboBoxCluster1.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jComboBoxCluster1.getPreferredSize().height + 2));
	jComboBoxCluster1.setBackground(Color.white);
	// Only the output area is refreshed because this index feeds the cluster part of the output
	// name.
	jComboBoxCluster1.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		updateOutputPanel();
	    }
	});
	
	// separate cluster polygons or a single inclusive polygon
	jLabelInclusivePolygon.setText("Inclusive or cluster");
	jLabelInclusivePolygon.setAlignmentX(Component.LEFT_ALIGNMENT);
	jLabelInclusivePolygon.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	// Index 0 adds "s" and index 1 adds "i" to the name, and the index is sent as the kernel
	// option for convex-cluster linkage.
	String[] inclusivePolygon = new String[] {"separate cluster polygons", 	// 0
				                  "single inclusive polygon"};	// 1
	jListInclusivePolygon.setListData(inclusivePolygon);
	jListInclusivePolygon.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	jListInclusivePolygon.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	jListInclusivePolygon.setSelectedIndex(0);
	jListInclusivePolygon.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		if (Err.listItemDeselected((JList) e.getSource())) {
                    return;
                }
		updateOutputPanel();
		updateHints();
	    }
	});
	jScrollPaneInclusivePolygon.setBorder(Err.borderList);
	jScrollPaneInclusivePolygon.setPreferredSize(new Dimension(10, 42));
	jScrollPaneInclusivePolygon.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jScrollPaneInclusivePolygon.getPreferredSize().height));
	jScrollPaneInclusivePolygon.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        jLabelClusterConcaveRestriction.setText("Edge restriction (0.01 - 1.0)");
	jLabelClusterConcaveRestriction.setAlignmentX(Component.LEFT_ALIGNMENT);
	jLabelClusterConcaveRestriction.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	// Cluster concave edge fraction; buildCommandFile accepts it only from 0.0099 up to but not
	// including 1, for example "0.5", and its digits without the point go into the output name.
	jTextFieldFraction.setText("0.5");
	jTextFieldFraction.setAlignmentX(Component.LEFT_ALIGNMENT);
	jTextFieldFraction.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jTextFieldFraction.getPreferredSize().height));
	jTextFieldFraction.setBorder(BorderFactory.createCompoundBorder(
	    Err.borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
	jTextFieldFraction.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyReleased(KeyEvent e) {
		updateOutputPanel();
		updateHints();
	    }
	});
	// Edge restriction metric for outlier-restricted-edge polygons: index 0 sends smoothing factor
	// 3 and puts "nn" in the name, index 1 sends 4 and "k"; index 1 is the default.
	jComboPERDEdgeRestriction.addItem("NNED + strip");
	jComboPERDEdgeRestriction.addItem("KED + strip");
	jComboPERDEdgeRestriction.setSelectedIndex(1);
	jComboPERDEdgeRestriction.setAlignmentX(Component.LEFT_ALIGNMENT);
	Err.setComboBorder(jComboPERDEdgeRestriction);
	jComboPERDEdgeRestriction.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jComboPERDEdgeRestriction.getPreferredSize().height + 2));
	jComboPERDEdgeRestriction.setBackground(Color.white);
	jComboPERDEdgeRestriction.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		updateOutputPanel();
	    }
	});

	// panels specific to kernels
	
	jLabelKernel.setText("Kernel type");
	jLabelKernel.setAlignmentX(Component.LEFT_ALIGNMENT);
	jLabelKernel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	// The index is sent as the kernel option and appears in the name as f, t or c.
	jComboBoxKernel.addItem("fixed kernels (default)"); 
	jComboBoxKernel.addItem("tail weighting, 'adaptive'");
	jComboBoxKernel.addItem("core weighting");
	jComboBoxKernel.setAlignmentX(Component.LEFT_ALIGNMENT);
	Err.setComboBorder(jComboBoxKernel);
	jComboBoxKernel.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jComboBoxKernel.getPreferredSize().height + 2));
	jComboBoxKernel.setBackground(Color.white);
	jComboBoxKernel.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		updateOutputPanel();
	    }
	});

	// panels for harmonic mean and kernels
	
	jLabelContours.setText("Contours");
	jLabelContours.setAlignmentX(Component.LEFT_ALIGNMENT);
	jLabelContours.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	// Index 1, density only, caps cores at 99 in updateOptionsPanel and buildCommandFile and is
	// sent as the probability option; updateOptionsPanel rebuilds these two items and reselects
	// index 1 each time it shows kernel or harmonic controls.
	jComboBoxContours.addItem("fitted to locations"); 
	jComboBoxContours.addItem("location density only (default)");
	jComboBoxContours.setAlignmentX(Component.LEFT_ALIGNMENT);
	Err.setComboBorder(jComboBoxContours);
	jComboBoxContours.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jComboBoxContours.getPreferredSize().height + 2));
	jComboBoxContours.setBackground(Color.white);
	jComboBoxContours.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		updateOutputPanel();
	    }
	});
        
	// contours for harmonic mean only

	jLabelCentring.setText("Location centring");
	jLabelCentring.setAlignmentX(Component.LEFT_ALIGNMENT);
	jLabelCentring.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	// For harmonic means index 0 raises the default cell count from 40 to 150, and the index is
	// sent as the means option.
	jComboBoxCentring.addItem("unmodified (default)");
	jComboBoxCentring.addItem("within matrix cells");
	jComboBoxCentring.setAlignmentX(Component.LEFT_ALIGNMENT);
	Err.setComboBorder(jComboBoxCentring);
	jComboBoxCentring.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jComboBoxCentring.getPreferredSize().height + 2));
	jComboBoxCentring.setBackground(Color.white);
	// Centring can change the default matrix size, so the defaults are reapplied before the output
	// name is rebuilt.
	jComboBoxCentring.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		updateContourMatrixDefault();
		updateOutputPanel();
	    }
	});
	
	// contours for kernels only

	jLabelSmoother.setText("Smoothing Multiplier");
	jLabelSmoother.setAlignmentX(Component.LEFT_ALIGNMENT);
	jLabelSmoother.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        // Index 0 uses the multiplier typed in jTextFieldhRef, which must be 0.1 to 2; indices 1
        // to 3 send smoothing factors 0, -1 and -2 and put li, ll or lg in the name.
        jComboBoxSmoother.addItem("fixed multiplier");
        jComboBoxSmoother.addItem("LSCV inflection");
        jComboBoxSmoother.addItem("LSCV local min.");
        jComboBoxSmoother.addItem("LSCV global min.");
        Err.setComboBorder(jComboBoxSmoother);
	jComboBoxSmoother.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jComboBoxSmoother.getPreferredSize().height + 2));
	jComboBoxSmoother.setBackground(Color.white);
	jComboBoxSmoother.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
                // The multiplier field and its spacer appear only for the fixed multiplier, the
                // one choice that reads the typed value.
                if (jComboBoxSmoother.getSelectedIndex() == 0) {
                    smootherStrut.setVisible(true);
                    jTextFieldhRef.setVisible(true);
                } else {
                    smootherStrut.setVisible(false);
                    jTextFieldhRef.setVisible(false);
                }

		updateOutputPanel();
		updateHints();
	    }
	});
        // Default multiplier of 1, which gives "1" in a kernel output name such as "_kdf1n40".
        jTextFieldhRef.setText("1");
	jTextFieldhRef.setPreferredSize(new Dimension(30, 24));
	jTextFieldhRef.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jTextFieldhRef.getPreferredSize().height));
	jTextFieldhRef.setBorder(BorderFactory.createCompoundBorder(
	    Err.borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
	jTextFieldhRef.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyReleased(KeyEvent e) {
		updateOutputPanel();
		updateHints();
	    }
	});
	// smootherStrut is created only here, after the listener above that refers to it; that
	// listener runs only on later user actions, by which time the field is set.
	smootherStrut = Box.createHorizontalStrut(10);
	jPanelSmoother.setLayout(new BoxLayout(jPanelSmoother, BoxLayout.LINE_AXIS));
	jPanelSmoother.setAlignmentX(Component.LEFT_ALIGNMENT);
        jPanelSmoother.setPreferredSize(new Dimension(Integer.MAX_VALUE, 22));
	jPanelSmoother.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jPanelSmoother.getPreferredSize().height));
	jPanelSmoother.add(jComboBoxSmoother);
	jPanelSmoother.add(smootherStrut);
	jPanelSmoother.add(jTextFieldhRef);
	
	// matrix panel
	
        jLabelMatrixCells.setText("Matrix cells");
	jLabelMatrixCells.setAlignmentX(Component.LEFT_ALIGNMENT);
	jLabelMatrixCells.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	// Index 0 means the size field holds a cell count, checked to be 5 to 500; index 1 means it
	// holds a cell size in metres, at least 1.
	jComboBoxMatrixCells.addItem("matrix, set no. cells");
	jComboBoxMatrixCells.addItem("matrix, set size of cells");
	jComboBoxMatrixCells.setAlignmentX(Component.LEFT_ALIGNMENT);
	Err.setComboBorder(jComboBoxMatrixCells);
	jComboBoxMatrixCells.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jComboBoxMatrixCells.getPreferredSize().height + 2));
	jComboBoxMatrixCells.setBackground(Color.white);
	// A count and a size in metres are not interchangeable, so switching mode overwrites the size
	// field with the default for the new mode.
	jComboBoxMatrixCells.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		updateContourMatrixDefault();
	    }
	});
        jLabelMatrixSize.setText("Cells (default 40)");
	jLabelMatrixSize.setAlignmentX(Component.LEFT_ALIGNMENT);
	jLabelMatrixSize.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	// Starting count; updateContourMatrixDefault replaces it with 40, 150 or a cell size derived
	// from the tracking resolution.
	jTextFieldMatrixSize.setText("40");
	jTextFieldMatrixSize.setAlignmentX(Component.LEFT_ALIGNMENT);
	jTextFieldMatrixSize.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jTextFieldMatrixSize.getPreferredSize().height));
	jTextFieldMatrixSize.setBorder(BorderFactory.createCompoundBorder(
	    Err.borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
	jTextFieldMatrixSize.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyReleased(KeyEvent e) {
		updateOutputPanel();
		updateHints();
	    }
	});
	// Fired by the postActionEvent in updateContourMatrixDefault as well as by Enter, so a changed
	// default also refreshes the name, which ends with the matrix text.
	jTextFieldMatrixSize.addActionListener(new java.awt.event.ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		updateOutputPanel();
		updateHints();
	    }
	});
        jLabelMatrixRescaling.setText("Matrix rescaling");
	jLabelMatrixRescaling.setAlignmentX(Component.LEFT_ALIGNMENT);
	jLabelMatrixRescaling.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	// Shown only in cell-count mode; in that mode buildCommandFile sends its index in the
	// core-count field.
	jComboBoxMatrixRescaling.addItem("rescale to fit matrix (default)");
	jComboBoxMatrixRescaling.addItem("freeze matrix");
	jComboBoxMatrixRescaling.setSelectedItem("rescale to fit matrix (default)");
	jComboBoxMatrixRescaling.setAlignmentX(Component.LEFT_ALIGNMENT);
	Err.setComboBorder(jComboBoxMatrixRescaling);
	jComboBoxMatrixRescaling.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jComboBoxMatrixRescaling.getPreferredSize().height + 2));
	jComboBoxMatrixRescaling.setBackground(Color.white);
        
	// link midline to locations
        jCheckBoxLinkMidlinePathToLocs.setText("Link midline to locations");
	// Shown only for midline inter-location distances; when ticked, buildCommandFile sends
	// probability option 1.
	jCheckBoxLinkMidlinePathToLocs.setOpaque(false);
	jCheckBoxLinkMidlinePathToLocs.setHorizontalTextPosition(SwingConstants.LEFT);
	jCheckBoxLinkMidlinePathToLocs.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	jCheckBoxLinkMidlinePathToLocs.setFocusPainted(false);
	jCheckBoxLinkMidlinePathToLocs.setAlignmentX(Component.LEFT_ALIGNMENT);

	// polygon construction method for convex, concave and neighbour-linkage.
        jLabelPolygonBuildMethod.setText("Polygon display method");
	jLabelPolygonBuildMethod.setAlignmentX(Component.LEFT_ALIGNMENT);
	jLabelPolygonBuildMethod.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	
        // The index goes to setPolygonBuildMethod; updateJListOptions resets it to 1 on every
        // options rebuild and updateOptionsPanel sets 0 for outlier-restricted-edge polygons.
        String[] polygonBuildMethods = new String[] {
	    "curve & hole polygons",            // 0
            "corner & cell polygons"};          // 1
	jListPolygonBuildMethod.setListData(polygonBuildMethods);
        jListPolygonBuildMethod.setSelectedIndex(1);
        jListPolygonBuildMethod.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	jListPolygonBuildMethod.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	// This choice does not enter the output name or the hints, so nothing is refreshed here; it is
	// read only when the command file is built.
	jListPolygonBuildMethod.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		if (Err.listItemDeselected((JList) e.getSource())) {
                    return;
                }
	    }
	});
	jScrollPanePolygonBuildMethod.setBorder(Err.borderList);
	jScrollPanePolygonBuildMethod.setPreferredSize(new Dimension(10, 42));
	jScrollPanePolygonBuildMethod.setMaximumSize(new Dimension(
	    Integer.MAX_VALUE, jScrollPanePolygonBuildMethod.getPreferredSize().height));
	jScrollPanePolygonBuildMethod.setAlignmentX(Component.LEFT_ALIGNMENT);

	// optionally buffer polygons by the tracking resolution
	jCheckBoxPolyBorder.setText("Buffer by tracking resolution");
	jCheckBoxPolyBorder.setHorizontalTextPosition(SwingConstants.LEFT);
	jCheckBoxPolyBorder.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	jCheckBoxPolyBorder.setFocusPainted( false );
	jCheckBoxPolyBorder.setAlignmentX(Component.LEFT_ALIGNMENT);
	// Selected by default, which sends buffer flag 1 for convex, concave and cluster runs;
	// unticked, "_nobuffer" is added to convex and concave names.
	jCheckBoxPolyBorder.setSelected(true);
	jCheckBoxPolyBorder.setOpaque(false);
	jCheckBoxPolyBorder.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		updateOutputPanel();
	    }
	});
	
	JPanel analysisOptionsPanel = new JPanel();
        analysisOptionsPanel.setLayout(new BoxLayout(analysisOptionsPanel, BoxLayout.Y_AXIS));
	analysisOptionsPanel.setBorder(BorderFactory.createCompoundBorder(
	    BorderFactory.createEmptyBorder(0, 5, 0, 0), BorderFactory.createCompoundBorder(
	    BorderFactory.createTitledBorder(null, "Analysis Options", TitledBorder.LEFT, TitledBorder.TOP,
	    Err.borderTitleFont, Color.black), BorderFactory.createEmptyBorder(5, 5, 5, 5))));
	analysisOptionsPanel.setPreferredSize(new Dimension(200, 10000));
	
	// Adding order is display order; every control is added here once and visibility alone decides
	// what the user sees.
	analysisOptionsPanel.add(jScrollPaneOptions);
	analysisOptionsPanel.add(jLabelBetweenLocs);
	analysisOptionsPanel.add(jScrollPaneBetweenLocs);
	analysisOptionsPanel.add(jLabelLocInterval);
	analysisOptionsPanel.add(jTextFieldLocInterval);
	analysisOptionsPanel.add(jCheckBoxLinkMidlinePathToLocs);
	analysisOptionsPanel.add(jPanelDispersalOuter);
	analysisOptionsPanel.add(jLabelCores);
        analysisOptionsPanel.add(jTextFieldCoresSelected);
	analysisOptionsPanel.add(jLabelIncrementalCore);
        analysisOptionsPanel.add(jTextFieldCoreIncremental);
	analysisOptionsPanel.add(jLabelPeelCentre);
	analysisOptionsPanel.add(jScrollPanePeelCentre);
	analysisOptionsPanel.add(jLabelEdgeRestrict);
        analysisOptionsPanel.add(jTextFieldEdgeRestrict);
	analysisOptionsPanel.add(jLabelLinkageMethod);
	analysisOptionsPanel.add(jScrollPaneLinkage);
        analysisOptionsPanel.add(jLabelCluster1);
	analysisOptionsPanel.add(jComboBoxCluster1);
	analysisOptionsPanel.add(jLabelInclusivePolygon);
	analysisOptionsPanel.add(jScrollPaneInclusivePolygon);
	analysisOptionsPanel.add(jLabelClusterConcaveRestriction);
        analysisOptionsPanel.add(jTextFieldFraction);
	analysisOptionsPanel.add(jComboPERDEdgeRestriction);
        analysisOptionsPanel.add(jLabelKernel);
        analysisOptionsPanel.add(jComboBoxKernel);
        analysisOptionsPanel.add(jLabelContours);
        analysisOptionsPanel.add(jComboBoxContours);
	analysisOptionsPanel.add(jLabelCentring);
        analysisOptionsPanel.add(jComboBoxCentring);
	analysisOptionsPanel.add(jLabelSmoother);
        analysisOptionsPanel.add(jPanelSmoother);
	analysisOptionsPanel.add(jLabelMatrixCells);
	analysisOptionsPanel.add(jComboBoxMatrixCells);
	analysisOptionsPanel.add(jLabelMatrixSize);
	analysisOptionsPanel.add(jTextFieldMatrixSize);
	analysisOptionsPanel.add(jLabelMatrixRescaling);
	analysisOptionsPanel.add(jComboBoxMatrixRescaling);
	analysisOptionsPanel.add(jLabelPolygonBuildMethod);
	analysisOptionsPanel.add(jScrollPanePolygonBuildMethod);
	analysisOptionsPanel.add(jCheckBoxPolyBorder);
	// Vertical glue pushes the visible controls to the top when many are hidden.
	analysisOptionsPanel.add(Box.createVerticalGlue());
        
        return analysisOptionsPanel;
    }
    
    /**
     * Handles the location browse button. For an approved, existing file it records the chooser's
     * directory, points inFile at the new path and reads it; success updates the path field and
     * fires its listener, while failure restores inFile's name from the field, so inFile keeps
     * naming the last loaded file or the "no file" sentinel.
     */
    private void jButtonLocFileActionPerformed(ActionEvent e) {
        int returnVal;

        Err.setFileFilters(jFileChooserLocFile, "location");

        // Only while the panel has no remembered directory does the chooser start in the global
        // data directory; afterwards the same chooser instance reopens wherever it was last.
        if (csDataDirectory.length() == 0) {
            jFileChooserLocFile.setCurrentDirectory(new File(Settings.csDataDirectory));
        }

        returnVal = jFileChooserLocFile.showOpenDialog(LocationAnalysisPanel.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = jFileChooserLocFile.getSelectedFile();
            // Err.doesFileExist decides; for a missing file the method returns before any state is
            // touched.
            if (!Err.doesFileExist(file)) return;
            File directory = jFileChooserLocFile.getCurrentDirectory();
            // Remembered so jTextFieldInFileActionPerformed can save it as the global data
            // directory.
            csDataDirectory = directory.getPath();

            inFile.setInFileName(file.getPath());
            if (inFile.readInFile("location")) {
                jTextFieldInFile.setText(file.getPath());
                // postActionEvent runs jTextFieldInFileActionPerformed, which clears selections
                // and refreshes all panels for the new file.
                jTextFieldInFile.postActionEvent();
                // The cell-size default depends on the new file's tracking resolution, so it is
                // recomputed after loading.
                updateContourMatrixDefault();
            } else {
                // Reading failed, so the name reverts to the path still shown in the field.
                inFile.setInFileName(jTextFieldInFile.getText());
            }
        }
    }

    /**
     * Handles the midline browse button like the location one, but with its own chooser,
     * remembered directory and inFileMidline object.
     */
    public void jButtonMidlineFileActionPerformed(ActionEvent e) {
        int returnVal;

        Err.setFileFilters(jFileChooserMidline, "midline");

        // Unlike the location chooser, this one is always pointed at the remembered midline
        // directory, which falls back to the global data directory.
        if (csDataDirectoryMidline.length() == 0) {
            csDataDirectoryMidline = Settings.csDataDirectory;
        }

        jFileChooserMidline.setCurrentDirectory(new File(csDataDirectoryMidline));

        returnVal = jFileChooserMidline.showOpenDialog(LocationAnalysisPanel.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = jFileChooserMidline.getSelectedFile();
	    if (!Err.doesFileExist(file))
		return;

            File directory = jFileChooserMidline.getCurrentDirectory();
            csDataDirectoryMidline = directory.getPath();

            inFileMidline.setInFileName(file.getPath());

            if (inFileMidline.readInFile("midline")) {
                jTextFieldInFileMidline.setText(file.getPath());

            } else {
                inFileMidline.setInFileName(jTextFieldInFileMidline.getText());
            }
        }

        // Fires for every outcome, a cancelled dialog included, so selections are cleared and
        // panels refreshed even when the midline file did not change.
        jTextFieldInFile.postActionEvent();
    }

    /**
     * Rebuilds all ten rows of listOptions, one per analysis index. Positions inside a row matter:
     * 1 is selected cores, 2 the 5% interval cores read by isUtilisation and 3 incremental areas
     * for the analyses that offer them, which is why the concave row keeps empty strings at 0 and
     * 2.
     */
    private void fillListOptionsArray() {
        int fiPrimaryAnalysis;
        for (fiPrimaryAnalysis = 0; fiPrimaryAnalysis < 10; fiPrimaryAnalysis++) {
            switch (fiPrimaryAnalysis) {
                case 0:     // inter-location
                    // Times and speeds need time data, so without it the inter-location row
                    // shrinks to headings and distances, a two-entry list.
                    if (inFile.cbTimeLQVsPresent == true) {
			listOptions[0] = new String[4];
                        listOptions[0][0] = "headings";
                        listOptions[0][1] = "distances";
                        listOptions[0][2] = "times";
                        listOptions[0][3] = "speeds";
                    } else {
			listOptions[0] = new String[2];
                        listOptions[0][0] = "headings";
                        listOptions[0][1] = "distances";
                    }
                    break;
                case 1:     // convex 
		    listOptions[1] = new String[4];
                    listOptions[1][0] = "100% cores";
                    listOptions[1][1] = "selected cores";
                    listOptions[1][2] = "cores at 5% intervals";
                    listOptions[1][3] = "incremental area analysis";
                    break;
                case 2:     // concave
		    listOptions[2] = new String[4];
                    listOptions[2][0] = "";
                    listOptions[2][1] = "selected edge restriction";
                    listOptions[2][2] = "";
                    listOptions[2][3] = "incremental area analysis";
                    break;
                case 3:     // clusters
		    // With outlier-restricted-edge linkage selected only objective cores exist, so the
		    // cluster row becomes a single entry.
		    if (jListLinkage.getSelectedIndex() == 2) {
			listOptions[3] = new String[1];
			listOptions[3][0] = "objective cores";
		    } else {
			listOptions[3] = new String[4];
			listOptions[3][0] = "objective cores";
			listOptions[3][1] = "selected cores";
			listOptions[3][2] = "cores at 5% intervals";
			listOptions[3][3] = "incremental area analysis";
		    }
                    break;
                case 4:     // ellipse
                    listOptions[4] = new String[4];
                    listOptions[4][0] = "99% cores";
                    listOptions[4][1] = "selected cores";
                    listOptions[4][2] = "cores at 5% intervals";
                    listOptions[4][3] = "incremental area analysis";
                    break;
                case 5:     // harmonic mean
                    listOptions[5] = new String[4];
                    listOptions[5][0] = "locations Hc & stats";
                    listOptions[5][1] = "selected cores";
                    listOptions[5][2] = "cores at 5% intervals";
                    listOptions[5][3] = "incremental area analysis";
                    break;
                case 6:     // kernels
                    listOptions[6] = new String[4];
                    listOptions[6][0] = "locations Kc & stats";
                    listOptions[6][1] = "selected cores";
                    listOptions[6][2] = "cores at 5% intervals";
                    listOptions[6][3] = "incremental area analysis";
                    break;

                case 7:     // midline inter-location
                    if(inFile.cbTimeLQVsPresent == true) {
			listOptions[7] = new String[4];
                        listOptions[7][0] = "headings";
                        listOptions[7][1] = "distances";
                        listOptions[7][2] = "times";
                        listOptions[7][3] = "speeds";
                    } else {
			listOptions[7] = new String[2];
                        listOptions[7][0] = "headings";
                        listOptions[7][1] = "distances";
                    }
                    break;
                case 8:     // midline linear ranges
                    // Linear ranges have one fixed option, which updateJListOptions always
                    // selects.
                    listOptions[8] = new String[1];
                    listOptions[8][0] = "100%";
                    break;
                case 9:     // midline clusters
		    if (jListLinkage.getSelectedIndex() == 2) {
			listOptions[9] = new String[1];
			listOptions[9][0] = "objective cores";
		    } else {
			listOptions[9] = new String[4];
			listOptions[9][0] = "objective cores";
			listOptions[9][1] = "selected cores";
			listOptions[9][2] = "cores at 5% intervals";
			listOptions[9][3] = "incremental area analysis";
		    }
                    break;
            }
        }
    }
    
    /**
     * Reacts to a settled analysis choice. When Err.USER names a restricted level, a disallowed
     * analysis is replaced: "DEMO" forces convex (1) and "LITE" forces inter-location (0) in place
     * of a midline analysis. Each forced setSelectedIndex fires this listener again, so the nested
     * call refreshes for the allowed analysis before this call continues.
     */
    public void jListAnalysisValueChanged(ListSelectionEvent e) {
        if (Err.USER.equals("DEMO")) {
            if (!isConvex()) {
                Err.boxInfo("Only convex polygons are enabled in the demo version of Ranges.\n" +
                        "Please contact Northfield Software to discuss upgrading to the latest full version. ");
                jListAnalysis.setSelectedIndex(1);
            }
        }
        
        if (Err.USER.equals("LITE")) {
            if (isMidline()) {
                Err.boxInfo("Midline analysis is not enabled in this version of Ranges.\n" +
                        "Please contact Northfield Software to discuss upgrading to the latest full version.");
                jListAnalysis.setSelectedIndex(0);
            }
        }
        
        // The input-file area is enabled as soon as any analysis is chosen.
        if (jListAnalysis.getSelectedIndex() != -1) {
            Err.enableComponents(inputFilesPanel, true);
        }
        
        // Midline file controls appear only for analyses 7 to 9 while midline options are enabled.
        if (Err.MIDLINE_OPTIONS && isMidline()) {
            jPanelMidlineFileButtons.setVisible(true);
            jTextFieldInFileMidline.setVisible(true);
        } else {
            jPanelMidlineFileButtons.setVisible(false);
            jTextFieldInFileMidline.setVisible(false);
        }
        
        // The options list is rebuilt for the new analysis, though updateJListOptions does nothing
        // until a location file is loaded.
        updateJListOptions();
        updateHints();
    }
    
    /**
     * Reacts to a new sub-option, then rebuilds the visible option controls, the output names and
     * the hints in that order, because the names read controls that updateOptionsPanel has just
     * shown or hidden.
     */
    public void jListOptionsValueChanged(ListSelectionEvent e) {
	if (Err.listItemDeselected((JList) e.getSource())) {
            return;
        }

	// times and speeds need time data in the location file
        if (isInterloc() && inFile.cbTimeLQVsPresent == false) {
            // Without time data a times or speeds choice on an inter-location analysis is reset to
            // distances; the setSelectedIndex fires this listener again.
            if (isTimes() || isSpeeds()) {
                jListOptions.setSelectedIndex(1);
            }
        }
        
        updateOptionsPanel();
        updateOutputPanel();
        updateHints();
    }

    /**
     * Reacts to a new between-locations choice, forcing allowed combinations and showing the
     * interval field and the dispersal panel only where they apply.
     */
    public void jListBetweenLocsValueChanged(ListSelectionEvent e) {
        if (Err.listItemDeselected((JList) e.getSource())) {
            return;
        }

	// focal site to location is not offered for times or speeds
        if ((isTimes() || isSpeeds()) && jListBetweenLocs.getSelectedIndex() == 2) {
            // Forcing index 1 fires this listener again, so the nested call sets up the controls
            // for the interval choice.
            jListBetweenLocs.setSelectedIndex(1);
        }
        
        // The interval field and its label exist only for the location-interval choice.
        if (jListBetweenLocs.getSelectedIndex() == 1) {	// location interval
            jTextFieldLocInterval.setVisible(true);
            jLabelLocInterval.setText("Per number of locations");
            jLabelLocInterval.setVisible(true);
        } else {
            jTextFieldLocInterval.setVisible(false);
            jLabelLocInterval.setVisible(false);
        }

	// show/hide dispersal detection options
        if (!isInterlocEuclid() && !isInterlocMidline() || !isDistances() ||
            jListBetweenLocs.getSelectedIndex() != 2) {	// site to location

            // The condition groups as (not inter-location) or (not distances) or (not focal site),
            // so the dispersal panel shows only for inter-location distances measured from the
            // focal site to each location.
            jPanelDispersalOuter.setVisible(false);
        } else {
            jPanelDispersalOuter.setVisible(true);
        }

	// show/hide dispersal detection options
        jCheckBoxDispersalActionPerformed();
    }

    /**
     * Mirrors the checkbox onto the inner dispersal panel and refreshes names and hints;
     * jListBetweenLocsValueChanged also calls it so the inner panel matches the checkbox whenever
     * the outer panel reappears.
     */
    public void jCheckBoxDispersalActionPerformed() {
        if (jCheckBoxDispersal.isSelected()) {
            jPanelDispersalInner.setVisible(true);
        } else {
            jPanelDispersalInner.setVisible(false);
        }
        
        updateOutputPanel();
        updateHints();
    }
    
    /**
     * Runs whenever a path is posted to the location field; selections are cleared because they
     * refer to the previous file.
     */
    public void jTextFieldInFileActionPerformed(ActionEvent e) {
        analysisSelectionPanel.clearAllSelections();
        
        // Settings.setDataDirectory is called only once a browse directory has been remembered.
        if (csDataDirectory.length() > 0) {
            Settings.setDataDirectory(csDataDirectory);
        }

	// Enable components once an analysis and a file are chosen
        if (jListAnalysis.getSelectedIndex() != -1 && !jTextFieldInFile.getText().equals("no file")) {
            // Enabling waits for both an analysis and a loaded file; before that the option and
            // selection areas keep their current state.
            Err.enableComponents(analysisOptionsPanel, true);
            Err.enableComponents(analysisSelectionPanel, true);
            Err.enableComponents(this, true);
        }
        
        // Order matters: the options list first, then the selection panel, then output names and
        // hints, which read the new option index.
        updateJListOptions();
        updateSelectionPanel();
        updateOutputPanel();
        updateHints();
    }

    /**
     * A linkage change alters the cluster rows, with outlier-restricted-edge offering only
     * objective cores, so the options list is rebuilt.
     */
    public void jListClusterConcaveOrVexValueChanged(ListSelectionEvent e) {
        if (Err.listItemDeselected((JList) e.getSource())) {
            return;
        }

	// The list of options depends on the linkage method
        updateJListOptions();
    }

    /**
     * Installs the options row for the chosen analysis and reselects an entry, keeping the
     * previous index where it still fits. Example: inter-location with speeds (3) selected, then a
     * file without time data: the row has two entries, 3 is past the end, and headings (0) is
     * chosen. Each setSelectedIndex fires jListOptionsValueChanged, which refreshes the dependent
     * panels.
     */
    public void updateJListOptions() {
        // Returns early until an analysis and a file exist, leaving the placeholder row in place.
        if (jListAnalysis.getSelectedIndex() == -1 || jTextFieldInFile.getText().equals("no file")) {
            return;
        }
        
        // default to corner & cell polygons each time
	jListPolygonBuildMethod.setSelectedIndex(1);

        // Read before setListData replaces the data, which would clear the selection.
        int fiList2Selection = jListOptions.getSelectedIndex();
        if (fiList2Selection == -1) {
	    fiList2Selection = 0;
	}

        // rebuild list options only for analysis where list can depend on loc file
        if (isInterloc() || isCluster()) {
            // Only the inter-location and cluster rows can change, through time data in the file
            // or the linkage choice; other rows keep what fillListOptionsArray built first.
            fillListOptionsArray();
        }

        // The analysis index picks the row directly, so listOptions must have a row for every
        // index jListAnalysis can offer.
        jListOptions.setListData(listOptions[jListAnalysis.getSelectedIndex()]);

        if (isConcave() && (fiList2Selection == 0 || fiList2Selection == 2)) {
            // concave polygons have no option at positions 0 and 2
            jListOptions.setSelectedIndex(1);

        } else if (isInterlocMidline()) {
            // midline inter-location defaults to distances
            jListOptions.setSelectedIndex(1);

        } else if (isRangesMidline()) {
            // linear ranges only have a single measurement option
            jListOptions.setSelectedIndex(0);

        } else if (fiList2Selection > jListOptions.getModel().getSize() - 1) {
            // the new list may not be long enough to include the previous index.
            jListOptions.setSelectedIndex(0);

        } else {
            // The previous index is kept when it fits the new row, e.g. switching from convex
            // selected cores (1) to ellipse keeps selected cores.
            jListOptions.setSelectedIndex(fiList2Selection);
        }
        
        // turn off dispersal if not between site and location
        if (!isInterlocEuclid() && !isInterlocMidline() || !isDistances() ||
            jListBetweenLocs.getSelectedIndex() != 2) {	// site to location
            // Same condition as in jListBetweenLocsValueChanged, repeated because the option may
            // have moved away from distances.
            jPanelDispersalOuter.setVisible(false);
        } else {
            jPanelDispersalOuter.setVisible(true);
        }
    }
    
    /**
     * Shows exactly the option controls the current analysis and sub-option need by hiding every
     * control first and then turning on the required ones; a new option control must also be added
     * to the hide list, or it stays visible after switching analysis.
     */
    @Override
    public void updateOptionsPanel() {
        // Suppresses updateOutputPanel during the rebuild: setSelectedIndex, removeAllItems and
        // addItem below fire listeners that would otherwise rename output files from half-updated
        // controls; the flag is cleared at the end.
        ignoreOutputUpdate = true;

	// turn everything off first
        jLabelBetweenLocs.setVisible(false);
        jScrollPaneBetweenLocs.setVisible(false);
        jLabelLocInterval.setVisible(false);
        jTextFieldLocInterval.setVisible(false);
	jCheckBoxLinkMidlinePathToLocs.setVisible(false);
        jPanelDispersalOuter.setVisible(false);
        jLabelCores.setVisible(false);
        jTextFieldCoresSelected.setVisible(false);
        jLabelIncrementalCore.setVisible(false);
        jTextFieldCoreIncremental.setVisible(false);
        jLabelPeelCentre.setVisible(false);
	jScrollPanePeelCentre.setVisible(false);
	jLabelPolygonBuildMethod.setVisible(false);
	jScrollPanePolygonBuildMethod.setVisible(false);
	jCheckBoxPolyBorder.setVisible(false);
        jLabelEdgeRestrict.setVisible(false);
        jTextFieldEdgeRestrict.setVisible(false);
        jLabelLinkageMethod.setVisible(false);
	jScrollPaneLinkage.setVisible(false);
        jLabelCluster1.setVisible(false);
        jComboBoxCluster1.setVisible(false);
	jLabelInclusivePolygon.setVisible(false);
	jScrollPaneInclusivePolygon.setVisible(false);
        jLabelClusterConcaveRestriction.setVisible(false);
        jTextFieldFraction.setVisible(false);
	jComboPERDEdgeRestriction.setVisible(false);
        jLabelKernel.setVisible(false);
        jComboBoxKernel.setVisible(false);
        jLabelContours.setVisible(false);
        jComboBoxContours.setVisible(false);
        jLabelCentring.setVisible(false);
        jComboBoxCentring.setVisible(false);
        jLabelSmoother.setVisible(false);
        jPanelSmoother.setVisible(false);
        smootherStrut.setVisible(false);
        jTextFieldhRef.setVisible(false);
        jLabelMatrixCells.setVisible(false);
        jComboBoxMatrixCells.setVisible(false);
        jLabelMatrixSize.setVisible(false);
        jTextFieldMatrixSize.setVisible(false);
        jLabelMatrixRescaling.setVisible(false);
        jComboBoxMatrixRescaling.setVisible(false);
	
	// selectively turn on only those components required
        switch (jListAnalysis.getSelectedIndex()) {
            // Inter-location and midline inter-location share the between-locations list.
            case 0:     // inter-locations
            case 7:     // midline
		// Keeps the current choice, defaulting to interval (1) when nothing is selected.
		int fiListSelection = 1;
		if (jListBetweenLocs.getSelectedIndex() > -1)
		    fiListSelection = jListBetweenLocs.getSelectedIndex();
		
		// Headings and distances get all three choices; times and speeds get the first two and a
		// focal-site choice (2) falls back to interval, so switching from distances with focal
		// site to times leaves interval selected.
		if (isHeadings() || isDistances()) {
		    // headings and distances offer all options
		    jListBetweenLocs.setListData(listBetweenLocs);
		} else {
		    String[] tempOptions = new String[2];
		    tempOptions[0] = listBetweenLocs[0];
		    tempOptions[1] = listBetweenLocs[1];
		    jListBetweenLocs.setListData(tempOptions);
		    if (fiListSelection > 1) {
			fiListSelection = 1;
		    }
		}
		// Reselecting fires jListBetweenLocsValueChanged, which sets up the interval and dispersal
		// controls.
		jListBetweenLocs.setSelectedIndex(fiListSelection);
                jScrollPaneBetweenLocs.setVisible(true);
		
		jLabelBetweenLocs.setText("Between which locations");
                jLabelBetweenLocs.setVisible(true);
                break;
            case 2:     // edge restricted monopolygon (no heading options)
                
                jTextFieldEdgeRestrict.setVisible(true);
                jLabelEdgeRestrict.setText("Edge restriction (0.x or m)");
                jLabelEdgeRestrict.setVisible(true);
		jCheckBoxPolyBorder.setVisible(true);
		jLabelPolygonBuildMethod.setVisible(true);
		jScrollPanePolygonBuildMethod.setVisible(true);
		break;
            default:    // all other analyses
                // For the remaining analyses index 1 shows the cores field and index 3 the
                // incremental field; both reuse jLabelCores with different text, while
                // jLabelIncrementalCore stays hidden.
                switch(jListOptions.getSelectedIndex()) {
                    case 1:
                        jTextFieldCoresSelected.setVisible(true);
                        jLabelCores.setVisible(true);
                        jLabelCores.setText("Core %s (e.g. 50 75 95)");
                        break;
                    case 3:
                        jTextFieldCoreIncremental.setVisible(true);
                        jLabelCores.setVisible(true);
                        jLabelCores.setText("Single core % (e.g. 75)");
                        break;
                    default:
                }
                
                // The peel centre is shown unless the run is incremental with a single 100% core;
                // in that case createAutoOutFileName omits the peel letter and buildCommandFile
                // sends grid width 0.
                if (isConvex()) {
                    if (!isIncremental() || !jTextFieldCoreIncremental.getText().equals("100")) {
                        jLabelPeelCentre.setVisible(true);
			jScrollPanePeelCentre.setVisible(true);
		    }
		    jLabelPolygonBuildMethod.setVisible(true);
		    jScrollPanePolygonBuildMethod.setVisible(true);
		    jCheckBoxPolyBorder.setVisible(true);
                } else if (isContour() && !isContourStatsOnly()) {
                    // Contour controls are skipped for the stats-only option, whose name and
                    // command ignore every matrix setting; the matrix size is reset to the current
                    // mode's default before it is shown.
                    updateContourMatrixDefault();
                    jComboBoxContours.setVisible(true);
                    jLabelContours.setVisible(true);
		    jLabelMatrixSize.setVisible(true);
		    jTextFieldMatrixSize.setVisible(true);
                    // Rescaling applies only when the field holds a cell count.
                    if (jComboBoxMatrixCells.getSelectedIndex() == 0) {
                        jLabelMatrixRescaling.setVisible(true);
                        jComboBoxMatrixRescaling.setVisible(true);
                    }
                    jLabelMatrixCells.setVisible(true);
                    jComboBoxMatrixCells.setVisible(true);
                    
                    if (isKernel()) {
                        jLabelKernel.setVisible(true);
                        jComboBoxKernel.setVisible(true);
                        jPanelSmoother.setVisible(true);
                        if (jComboBoxSmoother.getSelectedIndex() == 0) {
                            jTextFieldhRef.setVisible(true);
                            smootherStrut.setVisible(true);
                        }
                        jLabelSmoother.setVisible(true);
                        // The two contour items are rebuilt and index 1 reselected on every call,
                        // so the contour choice returns to density only whenever the panel is
                        // refreshed for kernels or harmonic means.
                        jComboBoxContours.removeAllItems();
                        jComboBoxContours.addItem("fitted to locations");
                        jComboBoxContours.addItem("location density only (default)");
                        jComboBoxContours.setSelectedIndex(1);
                    } else if (isHarmonic()) {
                        jComboBoxCentring.setVisible(true);
                        jLabelCentring.setVisible(true);
                        jComboBoxContours.removeAllItems();
                        jComboBoxContours.addItem("fitted to locations");
                        jComboBoxContours.addItem("location density only (default)");
                        jComboBoxContours.setSelectedIndex(1);
                    }

                } else if (isCluster()) {
		    jLabelLinkageMethod.setVisible(true);
		    jScrollPaneLinkage.setVisible(true);
		    jLabelCluster1.setVisible(true);
		    jComboBoxCluster1.setVisible(true);

		    // Linkage 0 shows the separate-or-inclusive list, 1 the fraction field and 2 the
		    // edge-metric combo.
		    if (jListLinkage.getSelectedIndex() == 0) {
			jLabelInclusivePolygon.setVisible(true);
			jScrollPaneInclusivePolygon.setVisible(true);
		    } else if (jListLinkage.getSelectedIndex() == 1) {
			jLabelClusterConcaveRestriction.setText("Edge restriction (0.01 - 1.0)");
			jLabelClusterConcaveRestriction.setVisible(true);
			jTextFieldFraction.setVisible(true);
		    } else {
			jLabelClusterConcaveRestriction.setText("Edge restriction");
			jLabelClusterConcaveRestriction.setVisible(true);
			jComboPERDEdgeRestriction.setVisible(true);
                        
                        // outlier-restricted-edge polygons use curve & hole polygons
                        jListPolygonBuildMethod.setSelectedIndex(0);
                    }

		    // Saves the selection before the combo is rebuilt. setSelectedItem below restores it
		    // only if the same entry exists in the new list; otherwise the first entry added,
		    // which a combo selects automatically when it was empty, stays selected.
		    Object oComboClusterValue = jComboBoxCluster1.getSelectedItem();
		    if (isClusterObjective()) {
			jLabelCluster1.setText("Outlier exclusion");
			jComboBoxCluster1.removeAllItems();
			jComboBoxCluster1.addItem(">5% of distance distribution");
			jComboBoxCluster1.addItem("iteration alpha 1%");
			jComboBoxCluster1.addItem("iteration alpha 0.5%");
			jComboBoxCluster1.addItem("iteration alpha 0.1%");
		    } else {
			jLabelCluster1.setText("Joining priority");
			jComboBoxCluster1.removeAllItems();
			jComboBoxCluster1.addItem("nearest neighbour(default)"); 
			jComboBoxCluster1.addItem("centroid");
		    }

		    if (oComboClusterValue != null) {
			jComboBoxCluster1.setSelectedItem(oComboClusterValue);
		    }

		    jCheckBoxPolyBorder.setVisible(true);
		    jLabelPolygonBuildMethod.setVisible(true);
		    jScrollPanePolygonBuildMethod.setVisible(true);
                }
        }
        
	// Adjust top core between 100 and 99 when the analysis limits it to 99.
        if (jTextFieldCoreIncremental.isVisible()) {
            if (isEllipse() || (isContour() && jComboBoxContours.getSelectedIndex() == 1)) {
                if (jTextFieldCoreIncremental.getText().equals("100")) {
                    jTextFieldCoreIncremental.setText("99");
		}
            } else {
                if (jTextFieldCoreIncremental.getText().equals("99")) {
                    jTextFieldCoreIncremental.setText("100");
		}
            }
        }
        
        // enable choice of midline links to locations
        if (Err.MIDLINE_OPTIONS && isInterlocMidline() && isDistances()) { 
            // The midline path-linking checkbox applies only to midline inter-location distances.
            jCheckBoxLinkMidlinePathToLocs.setVisible(true);
        } else {
            jCheckBoxLinkMidlinePathToLocs.setVisible(false);
	}
        
        // jListOptionsValueChanged calls updateOutputPanel right after this method, once the flag
        // is cleared.
        ignoreOutputUpdate = false;
    }
    
    /**
     * Resets the selection panel: showHideCores(false) runs each time, and resetClearButtons only
     * once an analysis and a file exist.
     */
    public void updateSelectionPanel() {
	analysisSelectionPanel.showHideCores(false);

	if (jListAnalysis.getSelectedIndex() != -1 && !jTextFieldInFile.getText().equals("no file")) {
	    analysisSelectionPanel.resetClearButtons();
	}
    }
    
    /**
     * Rebuilds the output area: everything is hidden, then the outputs needed for the current
     * analysis are shown and given generated names; the controls are enabled only once an option
     * is chosen and a file loaded.
     */
    @Override
    public void updateOutputPanel() {
        // Skipped while updateOptionsPanel is rebuilding controls.
        if (ignoreOutputUpdate) {
            return;
        }

	// turn everything off
        outputPanel.hideControls();
        
	// show options that are required
        if (isInterloc()) {
            // Inter-location is tested first because its option index 3 (speeds) would otherwise
            // be taken as incremental; the stats-augmented location file is offered only when
            // noGraphicalOutput reports something to draw.
            if (!noGraphicalOutput()) {
                outputPanel.showOutput1("Add stats to loc file");
            }
            
            outputPanel.showOutput2("Output inter-location file");
            outputPanel.showFileMeans();

	    // show filenames after their respective checkboxes
            setNameForOutFile1();
            setNameForOutFile2();
            
            // Display options apply to midline inter-location distances only.
            if (isInterlocMidline() && isDistances()) { 
                outputPanel.showDisplayOptions();
            }
        } else if (Err.MIDLINE_OPTIONS && isRangesMidline()) {
            outputPanel.showOutput1("Output linear range file");
            outputPanel.showOutput2("Output range lengths file");
            
            setNameForOutFile1();
            setNameForOutFile2();
        } else if (isIncremental()) {
            // Incremental analysis and stats-only contours produce a single file, so only the
            // second output appears.
            outputPanel.showOutput2("Output incremental file");
            setNameForOutFile2();
        } else if (isContourStatsOnly()) {
            outputPanel.showOutput2("Output range statistics file");
            setNameForOutFile2();
        } else {
            outputPanel.showOutput1("Output edge file");
            setNameForOutFile1();
            
            
            // The second output's label follows the option index; index 0 for convex is the 100%
            // core, whose second file holds location-to-centre distances.
            switch(jListOptions.getSelectedIndex()) {
                case -1:    // no option selected
                    outputPanel.showOutput2("Output stats file");
		    break;
                case 0:
                    if (isConvex()) {
                        outputPanel.showOutput2("Output loc-center distances");
                    } else {
                        outputPanel.showOutput2("Output stats & areas file");
                    }
                    break;
                case 1:
                    outputPanel.showOutput2("Output stats & areas file");
                    break;
                case 2:
                    outputPanel.showOutput2("Output utilisation file");
                    break;
            }
            setNameForOutFile2();
        }
        
        // With no option or no file, the outputs stay shown but their controls are not enabled.
        if (jListOptions.getSelectedIndex() != -1 && !jTextFieldInFile.getText().equals("no file")) {
            outputPanel.showControls();
        }
    }

    /**
     * Names the first output: "edge" for home-range analyses and midline linear ranges, "location"
     * for inter-location, otherwise "stats". A ticked checkbox gets a descriptive name from
     * createAutoOutFileName, an unticked one a temporary name from Err.createOutFileNameTemp.
     */
    @Override
    protected void setNameForOutFile1() {
	String fSFileType = "stats";
	if (isHomeRange() == true || isRangesMidline() == true) {
	    fSFileType = "edge";
	} else if (isInterloc() == true) {
	    fSFileType = "location";
	}

	String fsOutFileName = "";
	if (outputPanel.jCheckBoxOutFile1.isSelected()) {
	    fsOutFileName = createAutoOutFileName(fSFileType);
	} else {
	    fsOutFileName = Err.createOutFileNameTemp(fSFileType);
	}
	outputPanel.updateFileName1(fsOutFileName, fSFileType);
    }

    /**
     * Names the second output: "incremental" or "utilisation" for home-range analyses with those
     * options, otherwise "stats", with the same ticked-or-temporary rule as the first output.
     */
    @Override
    public void setNameForOutFile2() {
        String fSFileType = "stats";
	String fSOutFileName = "";

	if (isHomeRange() && isIncremental()) {
            fSFileType = "incremental";
	} else if (isHomeRange() && isUtilisation()) {
            fSFileType = "utilisation";
	}

        if (outputPanel.jCheckBoxOutFile2.isSelected()) {
	    fSOutFileName = createAutoOutFileName(fSFileType);
        } else {
            fSOutFileName = Err.createOutFileNameTemp(fSFileType);
        }
        outputPanel.updateFileName2(fSOutFileName, fSFileType);
    }
    
    /** 
     * fsNameNew is an abbreviated name of the analysis method and options
     * with no spaces, appended to the input file name.
     */
    @Override
    protected String createAutoOutFileName (String asFileType) {
        // Starts from the input path with its extension removed by Err.removeExtension, appends
        // analysis and option codes, then ".tmp", and lets Err.createOutFileName build the final
        // name for asFileType. Example: convex, selected cores "50 75 95", peel centre rAc, buffer
        // on gives the base plus "_xr_50%75%95%".
        String fsInFileName = jTextFieldInFile.getText();
	String fsNameNew = Err.removeExtension(fsInFileName);
	
        switch(jListAnalysis.getSelectedIndex()) {
            case 0:     // inter-loc
            case 7:     // midline
                // Inter-location codes: the measurement (Heads, Dists, or Paths for a "line" file
                // type, Times, Speeds), then the between-locations part, then "Means" when the
                // first means entry is chosen. Example: distances, interval "5", means not chosen
                // give the base plus "DistsInt5".
                switch(jListOptions.getSelectedIndex()) {
                    case 0:
                        fsNameNew = fsNameNew + "Heads";
                        break;
                    case 1:
			if (asFileType.equals("line"))
			    fsNameNew = fsNameNew + "Paths";
			else
			    fsNameNew = fsNameNew + "Dists";
                        break;
                    case 2:
                        fsNameNew = fsNameNew + "Times";
                        break;
                    case 3:
                        fsNameNew = fsNameNew + "Speeds";
			break;
                }
                switch(jListBetweenLocs.getSelectedIndex()) {
                    case 0:
                        fsNameNew = fsNameNew + "FirstToLast";
                        break;
                    case 1:
                        fsNameNew = fsNameNew + "Int" + jTextFieldLocInterval.getText();
                        break;
                    case 2:
                        fsNameNew = fsNameNew + "SiteToLoc";
			break;
		}

		if (outputPanel.jListFileMeans.getSelectedIndex() == 0)
		    fsNameNew = fsNameNew + "Means";
                break;
            case 1:     // convex polygon
                fsNameNew = fsNameNew + "_x";
		// No peel letter for the 100% core option or for incremental runs whose peel centre is
		// hidden, matching the grid-width rules in buildCommandFile.
		if (isConvex100() || (isIncremental() && !jScrollPanePeelCentre.isVisible())) {
                    // don't put in peel centre
		} else {
		    switch(jListPeelCentre.getSelectedIndex()) {
			case 0:
			    fsNameNew = fsNameNew + "f";
			    break;
			case 1:
			    fsNameNew = fsNameNew + "h";
			    break;
			case 2:
			    fsNameNew = fsNameNew + "k";
			    break;
			case 3:
			    fsNameNew = fsNameNew + "a";
			    break;
			case 4:
			    fsNameNew = fsNameNew + "r";
			    break;
		    }
		}
		
		if (!jCheckBoxPolyBorder.isSelected()) {
		    fsNameNew = fsNameNew + "_nobuffer";
		}
                break;
            case 2:     // edge restriction concave shape
                fsNameNew = fsNameNew + "_v";

		// put edge restraint value in file name
                String fsFract = jTextFieldEdgeRestrict.getText();
		// The edge restriction goes in without its decimal point, so "0.5" gives "_v05"; text with
		// no point is treated as metres and gets an "m", so "20" gives "_v20m".
		int fiPointIndex = fsFract.indexOf('.');
		if (fiPointIndex == -1) {
		    fsNameNew = fsNameNew + fsFract;
		    fsNameNew = fsNameNew + "m";
                } else {
		    fsNameNew = fsNameNew + fsFract.substring(0, fiPointIndex);
		    fsNameNew = fsNameNew + fsFract.substring(fiPointIndex + 1, fsFract.length());
		}
		
		if (!jCheckBoxPolyBorder.isSelected()) {
		    fsNameNew = fsNameNew + "_nobuffer";
		}
                break;
            case 3:     // cluster
	    case 9:     // midline cluster
		// Cluster code: "_c", then v (concave), x (convex) or nothing (outlier-restricted-edge),
		// then "o" with the exclusion code or n/c for joining priority, then the linkage detail.
		// Example: objective cores, outlier-restricted-edge, first exclusion entry and the KED
		// metric give "_cotk".
		fsNameNew = fsNameNew + "_c";
		int fiConvexOrCave = jListLinkage.getSelectedIndex();
		if (fiConvexOrCave == 1) {
		    fsNameNew = fsNameNew + "v";
		} else if (fiConvexOrCave == 0) {
		    fsNameNew = fsNameNew + "x";
		}
		// include outlier options
		if (isClusterObjective()) {
		    fsNameNew = fsNameNew + "o";
		    switch(jComboBoxCluster1.getSelectedIndex()) {
			case 0:
			    fsNameNew = fsNameNew + "t";
			    break;
			case 1:
			    fsNameNew = fsNameNew + "i10";
			    break;
			case 2:
			    fsNameNew = fsNameNew + "i05";
			    break;
			case 3:
			    fsNameNew = fsNameNew + "i01";
			    break;
		    }
		} else {   // order should be c + linkage + n/c
		    if (jComboBoxCluster1.getSelectedIndex() == 0) {
			fsNameNew = fsNameNew + "n";
		    } else {
			fsNameNew = fsNameNew + "c";
		    }
		}

		if (fiConvexOrCave == 2) {	// outlier-restricted-edge polygons
		    if (jComboPERDEdgeRestriction.getSelectedIndex() == 0) {
			fsNameNew = fsNameNew + "nn";
		    } else {
			fsNameNew = fsNameNew + "k";
		    }
		} else if (fiConvexOrCave == 1) {	// cluster concave polygons
		    fsFract = jTextFieldFraction.getText();
		    fiPointIndex = fsFract.indexOf('.');

		    if (fiPointIndex != -1) {
			fsNameNew = fsNameNew + fsFract.substring(0, fiPointIndex);
			fsNameNew = fsNameNew + fsFract.substring(fiPointIndex + 1, fsFract.length());
		    } else {
			fsNameNew = fsNameNew + fsFract;
		    }
		} else if (fiConvexOrCave == 0) {   // convex polygons, separate or inclusive
		    if (jListInclusivePolygon.getSelectedIndex() == 0) {
			fsNameNew = fsNameNew + "s";
		    } else {
			fsNameNew = fsNameNew + "i";
		    }
		}

		if (Err.MIDLINE_OPTIONS && isClusterMidline()) {
		    fsNameNew = fsNameNew + "Midline";
		}
                break;
            case 4:     // ellipse
                fsNameNew = fsNameNew + "_e";
                break;
            case 8:     // linear ranges
                fsNameNew = fsNameNew + "_linear_range";
		break;
            // Contours: "_k" or "_h", then, unless stats only, the contour, kernel or centring and
            // smoothing codes, then n (cell count) or s (cell size) plus the matrix text. Example:
            // kernel, density only, fixed kernel, multiplier "1", 40 cells give "_kdf1n40". The
            // stats-only break leaves the whole switch, so those names get no matrix part.
            default:     // contours (kernels, harmonic mean)
		if (isKernel()) {
		    fsNameNew = fsNameNew + "_k";

		    if (isContourStatsOnly()) {
			break;
		    }

		    if (jComboBoxContours.getSelectedIndex() == 0) {
			fsNameNew = fsNameNew + "l";
		    } else {
			fsNameNew = fsNameNew + "d";
		    }

		    switch(jComboBoxKernel.getSelectedIndex()) {
			case 0:
			    fsNameNew = fsNameNew + "f";
			    break;
			case 1:
			    fsNameNew = fsNameNew + "t";
			    break;
			case 2:
			    fsNameNew = fsNameNew + "c";
			    break;
		    }

		    if (jComboBoxSmoother.getSelectedIndex() == 1) {
			fsNameNew = fsNameNew + "li";
		    } else if (jComboBoxSmoother.getSelectedIndex() == 2) {
			fsNameNew = fsNameNew + "ll";
		    } else if (jComboBoxSmoother.getSelectedIndex() == 3) {
			fsNameNew = fsNameNew + "lg";
		    } else if (jComboBoxSmoother.getSelectedIndex() == 0) {
			// The multiplier goes in without its point, so "0.8" adds "08".
			fsFract = jTextFieldhRef.getText();
			fiPointIndex = fsFract.indexOf('.');
			if (fiPointIndex != -1) {
			    fsNameNew = fsNameNew + fsFract.substring(0, fiPointIndex);
			    fsNameNew = fsNameNew + fsFract.substring(fiPointIndex + 1, fsFract.length());
			} else {
			    fsNameNew = fsNameNew + fsFract;
			}
		    }
		} else if (isHarmonic()) {
		    fsNameNew = fsNameNew + "_h";

		    if (isContourStatsOnly()) {
			break;
		    }

		    if (jComboBoxContours.getSelectedIndex() == 0) {
			fsNameNew = fsNameNew + "l";
		    } else {
			fsNameNew = fsNameNew + "d";
		    }
			
		    if (jComboBoxCentring.getSelectedIndex() == 0) {
			fsNameNew = fsNameNew + "u";
		    } else {
			fsNameNew = fsNameNew + "c";
		    }
		}

		if (jComboBoxMatrixCells.getSelectedIndex() == 0) {
		    fsNameNew = fsNameNew + "n" + jTextFieldMatrixSize.getText();
                } else {
		    fsNameNew = fsNameNew + "s" + jTextFieldMatrixSize.getText();
		}
		break;
        }
        
        // Core suffix for home-range analyses other than concave: selected cores become "_" plus
        // the text with spaces replaced by "%" and a trailing "%"; utilisation gives "_20to99%" or
        // "_20to100%"; incremental gives "_" plus the core and "%", e.g. "_75%".
        if (!isInterloc() && !isRangesMidline() && !isConcave()) {
            if (isSelectedCores()) {
                fsNameNew = fsNameNew + "_" + jTextFieldCoresSelected.getText().replace(' ', '%');
                fsNameNew = fsNameNew + "%";
		    
            } else if (isUtilisation()) {
		if (isEllipse() || ((isContour()) && jComboBoxContours.getSelectedIndex() == 1)) {
		    // these analyses have a maximum core of 99%
		    fsNameNew = fsNameNew + "_20to99%";
		} else {
		    fsNameNew = fsNameNew + "_20to100%";
		}
            } else if (isIncremental()) {
		fsNameNew = fsNameNew + "_" + jTextFieldCoreIncremental.getText();
		fsNameNew = fsNameNew + "%";
            }
        }

	// Add a temporary extension, then build the output file name
	fsNameNew = fsNameNew + ".tmp";
	// The ".tmp" ending is added before Err.createOutFileName builds the name for the requested
	// file type.
	return Err.createOutFileName(fsNameNew, asFileType);
    }
    
    /**
     * Update default values depending on type of contour matrix
     */
    public void  updateContourMatrixDefault() {
        // Applies the matrix-size default for the current contour analysis. Cell-count mode
        // defaults to 150 for harmonic means with unmodified centring and 40 otherwise; cell-size
        // mode uses the tracking resolution in metres, halved with integer division for harmonic
        // means and raised to 1 if that gives 0, so 5 m gives 2 and 1 m gives 1. Other analyses
        // and stats-only contours are left alone.
        if (isContour() && !isContourStatsOnly()) {
            if (jComboBoxMatrixCells.getSelectedIndex() == 0) { // enter number of cells
                jLabelMatrixRescaling.setVisible(true);
                jComboBoxMatrixRescaling.setVisible(true);
                if (isHarmonic() && jComboBoxCentring.getSelectedIndex() == 0) {
                    jTextFieldMatrixSize.setText("150");
                    jLabelMatrixSize.setText("Cells (default = 150)");
                } else {
                    jTextFieldMatrixSize.setText("40");
                    jLabelMatrixSize.setText("Cells (default = 40)");
                }
            } else if (jComboBoxMatrixCells.getSelectedIndex() == 1) {	// size of cells
                jLabelMatrixRescaling.setVisible(false);
                jComboBoxMatrixRescaling.setVisible(false);
                jLabelMatrixSize.setText("Cell size (m)");
		if (isHarmonic()) {	// half the tracking resolution, at least 1
		    int fiCellSize = inFile.ciLocResM / 2;
		    if (fiCellSize == 0) {
			fiCellSize = 1;
		    }
		    jTextFieldMatrixSize.setText(fiCellSize + "");
		} else {
		    jTextFieldMatrixSize.setText(inFile.ciLocResM + "");
		}
            }
            
            // Fires the field's action listener so the output name and hints pick up the new
            // value.
            jTextFieldMatrixSize.postActionEvent();
        }
    }
    
    /**
     * Shows the first unmet requirement as a hint and keeps Run disabled; checks run in order from
     * analysis choice through file, option and analysis-specific fields, each returning on
     * failure. Only when no hint was set does it show the ready message and enable Run.
     */
    @Override
    protected void updateHints () {
        String fsReadyMsg = "<html><b>Ready for analysis</b>. Alter options or press the <b>Run Analysis</b> button.</html>";
	
	jTextAreaHints.setText("");
	// Disabled up front so every early return leaves Run off, except the dispersal hint, which
	// enables it itself.
	jButtonRun.setEnabled(false);
	
        if (jListAnalysis.getSelectedIndex() == -1) {
            jTextAreaHints.setText("<html><b>Hint:</b> begin by choosing a location analysis</html>");
            return;
        }
        
        if (jTextFieldInFile.getText().equals("no file")) {
            jTextAreaHints.setText("<html><b>Hint:</b> choose an input file by clicking <b>browse</b> and selecting one</html>");
            return;
        }
        
        if (jListOptions.getSelectedIndex() == -1) {
            jTextAreaHints.setText("<html><b>Hint:</b> choose the analysis option</html>");
            return;
        }
        
        // Midline checks apply only with midline options enabled; a midline analysis without its
        // file stops here and focus moves to the midline browse button.
        if (!Err.MIDLINE_OPTIONS) {
        } else if (isMidline()) {
            if (jTextFieldInFileMidline.getText().equals("no file")) {
                jTextAreaHints.setText("<html><b>Hint:</b> midline analyses require a vector midline file. Click <b>browse</b> to load one.</html>");
		jButtonInFileMidline.requestFocus();
                return;
            } else if (isInterlocMidline()) {
                if (isHeadings()) {
                    jTextAreaHints.setText("<html><b>Please note:</b> midline analysis does not offer headings.");
                    return;
                }
            }
        }
        
        if (isInterloc()) {
            if (jListBetweenLocs.getSelectedIndex() == -1) {
                jTextAreaHints.setText("<html><b>Hint:</b> choose between which locations</html>");
                return;
            }
            
            // Only emptiness is checked here; the positive-integer check happens in
            // buildCommandFile.
            if (jListBetweenLocs.getSelectedIndex() == 1) {
                if (jTextFieldLocInterval.getText().length() == 0) {
                    jTextAreaHints.setText("<html><b>Hint:</b> enter a location interval (an integer number of locations)</html>");
                    jTextFieldLocInterval.requestFocus();
                    return;
                }
	    } else if (jListBetweenLocs.getSelectedIndex() == 2) {
                // Focal site to location needs at least one range with a focal site, as reported
                // by inFile.anyRangeHasFocalSite.
                if (!inFile.anyRangeHasFocalSite()) {
                    jTextAreaHints.setText("<html><b>Hint:</b> none of the ranges for this location file have a focal site </html>");
                    return;
		} else if (isDistances() && jListBetweenLocs.getSelectedIndex() == 2 && jPanelDispersalOuter.isVisible()) {
		    // An unticked dispersal box is a valid run, so the hint is shown with Run enabled.
		    if (!jCheckBoxDispersal.isSelected()) {
			jTextAreaHints.setText("<html><b>Hint:</b> for dispersal detection tick the box, otherwise alter options or click <b>Run Analysis</b> button</html>");
			jButtonRun.setEnabled(true);
			return;
		    } else if (jTextFieldDispersal2.getText().length() == 0) {
			jTextAreaHints.setText("<html><b>Hint:</b> enter a minimum dispersal detection distance in integer metres or 0 to be distance independent</html>");
			jTextFieldDispersal2.requestFocus();
			return;
		    }
		}
	    }
	} else if (isConcave()) {
	    // Concave polygons accept only option 1 or 3, the non-empty entries of their row.
	    if (jListOptions.getSelectedIndex() == 1 || jListOptions.getSelectedIndex() == 3) {
		if (jTextFieldEdgeRestrict.getText().length() == 0) {
                    jTextAreaHints.setText("<html><b>Hint:</b> enter an edge restriction either as a proportion of range span or in metres</html>");
                    jTextFieldEdgeRestrict.requestFocus();
                    return;
                }
	    } else {
		jTextAreaHints.setText("<html><b>Hint:</b> choose an analysis options</html>");
		jListOptions.requestFocus();
		return;
	    }
	} else if (isSelectedCores()) {
            if (jTextFieldCoresSelected.getText().length() == 0) {
		jTextAreaHints.setText("<html><b>Hint:</b> enter edge core percentages separated by spaces or commas</html>");
                jTextFieldCoresSelected.requestFocus();
                return;
            }
        } else if (isIncremental() && !isConcave()) {
            if (jTextFieldCoreIncremental.getText().length() == 0) {
                jTextAreaHints.setText("<html><b>Hint:</b> enter a single core percentage (an integer between 1 to 100)</html>");
		jTextFieldCoreIncremental.requestFocus();
                return;
            }
        }

        if (isClusterMidline() && Err.MIDLINE_OPTIONS) {
            if (jTextFieldInFileMidline.getText().equals("no file chosen yet")) {
                jTextAreaHints.setText("<html><b>Hint:</b> midline analyses require a vector midline file." +
				       " Click <b>browse</b> to load one.</html>");
		jButtonInFileMidline.requestFocus();
                return;
	    }
	}
	
	// The peel centre must be chosen unless the incremental core reads "100".
	if (isConvex() && !jTextFieldCoreIncremental.getText().equals("100")) {
            if (jListPeelCentre.getSelectedIndex() == -1) {
                jTextAreaHints.setText("<html><b>Hint:</b> choose the peel centre</html>");
                return;
            }
	} else if (isCluster() && jListLinkage.getSelectedIndex() == 1) {  // cluster concave polygons
	    if (jTextFieldFraction.getText().length() == 0) {
		jTextAreaHints.setText("<html><b>Hint:</b> enter an edge restriction span fraction</html>");
		jTextFieldFraction.requestFocus();
		return;
	    }
	} else if ((isCluster() || isClusterMidline()) && jListLinkage.getSelectedIndex() == 2) {  // outlier-restricted-edge
	    // Outlier-restricted-edge clusters with any option but objective cores get a note and Run
	    // stays disabled.
	    if (jListOptions.getSelectedIndex() != 0) {
	        // Display a notice to warn the user that cores and incremental areas shall not be available.
		jTextAreaHints.setText("<html><b>Note:</b> cores and incremental areas are not currently supported by OREP</html>");
		return;
	    }
	} else if (isContour() && !isContourStatsOnly()) {
	    if (jTextFieldMatrixSize.getText().length() == 0) {
		jTextAreaHints.setText("<html><b>Hint:</b> enter a size for the contour matrix</html>");
		return;
	    }
	}

	if (isKernel() && !isContourStatsOnly() && jTextFieldhRef.isVisible()) {
	    if (jTextFieldhRef.getText().length() == 0) {
		jTextAreaHints.setText("<html><b>Hint:</b> enter a multiplier for the smoothing parameter (between 0.1 and 2) or select LSCV to find an optimal multiplier</html>");
		return;
	    }
	}
	
        // Reached only when no check above wrote a hint.
        if (jTextAreaHints.getText().length() == 0) {
	    jTextAreaHints.setForeground(Color.black);
	    jTextAreaHints.setText(fsReadyMsg);
	    jButtonRun.setEnabled(true);
	}
    }

    /**
     * Validates the entries, translates them into commandFile's codes and writes the command file;
     * at the first invalid entry it shows a message through Err.boxUser and returns false, and it
     * also returns false when writing fails. commandFile is reset to defaults first, so values not
     * set here keep those defaults.
     */
    @Override
    protected boolean buildCommandFile() {
	// Set default command file values, then overwrite them.
        commandFile.setAllVariablesToDefault();
        
        // Starting values: no core string, one core and minimum dispersal distance 0; the branches
        // below overwrite them.
        String fsCoreSelStr = "";
        int fiNumCores = 1;
        int fiMinDist = 0;

        Window parentWindow = SwingUtilities.getWindowAncestor(this);

        if (jListAnalysis.getSelectedIndex() == -1) {
            Err.boxUser("Please choose an analysis.", parentWindow);
            return false;
        }

        if (jListOptions.getSelectedIndex() == -1) {
            Err.boxUser("Please choose an analysis option", parentWindow);
            return false;
        }
        
        if (isInterloc()) {
            if (jListBetweenLocs.getSelectedIndex() == -1) {
		Err.boxUser("Please choose between which locations", parentWindow);
		return false;
            } else if (jListBetweenLocs.getSelectedIndex() == 1) {
                // The interval must parse as a positive integer, so "0" or "abc" is rejected and
                // focus returns to the field.
                try {
                    int fiInterval = Integer.parseInt(jTextFieldLocInterval.getText());
                    if (fiInterval <= 0) {
                        throw new Exception();
                    }
                } catch(Exception e) {
                    Err.boxUser("Please enter a location interval (an integer number of locations) first", parentWindow);
                    jTextFieldLocInterval.requestFocus();
                    return false;
                }
            } else if (jPanelDispersalInner.isVisible() && jPanelDispersalOuter.isVisible()) {
                // Checked only while both dispersal panels are visible; 0 is allowed and means
                // distance-independent detection.
                try {
                    fiMinDist = Integer.parseInt(jTextFieldDispersal2.getText());
                    if (fiMinDist < 0) {
			throw new Exception();
                    }
                } catch(Exception e) {
                    Err.boxUser("Please enter a minimum distance for dispersal detection\nas an" +
				" integer number of metres or 0 for dispersal detection to be independent of distance",
	            parentWindow);
                    jTextFieldDispersal2.requestFocus();
		    return false;
		}
	    }
	} else if (isConcave()) {
            if (jTextFieldEdgeRestrict.getText().equals("")) {
		Err.boxUser("Please enter an edge restriction, either as " +
		    "a proportion of edge length or in metres", parentWindow);
                return false;
            }
            // An integer of 1 or more is read as metres; anything else must parse as a fraction
            // from 0.0099 to 1. So "20" passes the first test, "0.5" fails it and passes the
            // second, and "0" fails both.
            try {
                int fiEdge = Integer.parseInt(jTextFieldEdgeRestrict.getText());
                if (fiEdge < 1) {
                    throw new Exception();
                }
            } catch (Exception e3) {
                try {
                    float ffEdge = Float.parseFloat(jTextFieldEdgeRestrict.getText());
                    if (ffEdge > 1 || ffEdge < 0.0099) {
                        throw new Exception();
                    }
                } catch(Exception e4) {
                    Err.boxUser(
		        "Please enter a single edge restriction\neither as a proportion of edge length (0.01 to 0.99)" +
				" or as an integer number of metres.",
		        parentWindow);
                    jTextFieldEdgeRestrict.requestFocus();
                    return false;
                }
            }
	    // Concave polygons always use a single 100% core.
	    fsCoreSelStr = "100/";
        } else if (isSelectedCores()) {
            String fsCores = jTextFieldCoresSelected.getText();
            if (fsCores.equals("")) {
		Err.boxUser("Please enter selected core percentages separated by spaces or commas.", parentWindow);
                jTextFieldCoresSelected.requestFocus();
                return false;
            } else {
                fiNumCores = 0;
                // Separators are whitespace and commas, so "50,75 95" gives tokens 50, 75 and 95.
                StringTokenizer st = new StringTokenizer(fsCores, " \t\n\r\f,");
                int fiPreviousCore = 0;

                while (st.hasMoreTokens()) {
                    String fsCore = st.nextToken();

                    try {
                        int fiCore = Integer.parseInt(fsCore);
			
			// 100% is lowered to 99% for ellipses and density-only contours, with a notice; other
			// values outside 1 to 100 are rejected.
			if (fiCore == 100 && (isEllipse() || (isContour() && jComboBoxContours.getSelectedIndex() == 1))) {
			    // these analyses have a maximum core of 99%
			    Err.boxUser(
				"For this analysis the maximum core is 99%\nYour choice of 100% has been set to 99%.",
				parentWindow);
			    fiCore = 99;
			} else if (fiCore < 1 || fiCore > 100) {
			    Err.boxUser("One of the cores (" + fiCore + ") is not an integer between 1 & 100",
					parentWindow);
			    jTextFieldCoresSelected.requestFocus();
			    return false;
                        }

                        // Cores must not decrease; equal values pass because of >=. Example: "50
                        // 75 95" builds "50/75/95/" with fiNumCores 3, while "75 50" fails at 50.
                        if (fiCore >= fiPreviousCore) {
			    fiPreviousCore = fiCore;
			    fsCoreSelStr = fsCoreSelStr + fiCore + "/";
			    fiNumCores++;
                        } else {
			    Err.boxUser("Cores must be entered in ascending order.", parentWindow);
			    jTextFieldCoresSelected.requestFocus();
			    return false;
			}

                    } catch(Exception e3) {
			Err.boxUser("One of the cores (" + fsCore + ") is not an integer.", parentWindow);
			jTextFieldCoresSelected.requestFocus();
			return false;
		    }
		}
	    }
        } else if (jListOptions.getSelectedIndex() == 0) {
            // Option 0 is the full range: 99% for ellipses, 100% otherwise.
            if (isEllipse()) {
                fsCoreSelStr = "99/";
            } else {
                fsCoreSelStr = "100/";
            }
        } else if (isUtilisation()) {
            if (isEllipse() || (isContour() && jComboBoxContours.getSelectedIndex() == 1)) {
                fsCoreSelStr = "20-99/";
            } else {
		fsCoreSelStr = "20-100/";
	    }
            // 17 cores cover 20% to 100% in 5% steps (20, 25, ..., 100).
            fiNumCores = 17;
        } else if (isIncremental() && !isConcave()) {
            // The incremental core must be 1 to 100; 100 is rewritten to 99 in the field for
            // capped analyses, and the core string is read from the field after that rewrite, e.g.
            // "75/".
            try {
                int fiCore = Integer.parseInt(jTextFieldCoreIncremental.getText());
                if (fiCore <= 0 || fiCore > 100) {
                    throw new Exception();
                } else if (fiCore == 100 && (isEllipse() || (isContour() && jComboBoxContours.getSelectedIndex() == 1))) {
                    // these analyses have a maximum core of 99%.
                    Err.boxUser("For this analysis the maximum core is 99%\nYour choice of 100% has been set to 99%",
				parentWindow);
                    jTextFieldCoreIncremental.setText("99");
                }

                fsCoreSelStr = jTextFieldCoreIncremental.getText() + "/";

            } catch (Exception e3) {
		Err.boxUser("For incremental please enter a single core % 1-100", parentWindow);
                jTextFieldCoreIncremental.requestFocus();
                return false;
            }
        }
        
        // A visible peel centre must have a selection.
        if (isConvex() && jScrollPanePeelCentre.isVisible()) {
            if (jListPeelCentre.getSelectedIndex() == -1) {
		Err.boxUser("Please choose the peel centre", parentWindow);
                return false;
            }
	// confirm that contour matrix size has not been entered incorrectly
	// before actual analysis begins.
	} else if (isContour() && !isContourStatsOnly()) {
	    // Cell counts must be 5 to 500; cell sizes at least 1 metre.
	    int fiMatrixMaxDimension = 500;
            try {
                int fiMatrixSize = Integer.parseInt(jTextFieldMatrixSize.getText());
                if (jComboBoxMatrixCells.getSelectedIndex() == 0) {
                    if (fiMatrixSize < 5 || fiMatrixSize > fiMatrixMaxDimension) {
                        throw new Exception();
                    }
                } else {
                    if (fiMatrixSize < 1) {
                        throw new Exception();
                    }
                }
            } catch(Exception eContourMatrixSize) {
                if (jComboBoxMatrixCells.getSelectedIndex() == 0) {
		    Err.boxUser("Contour matrix size has to be an integer greater than 5" +
		    	" & less than " + fiMatrixMaxDimension + "\n", parentWindow);
                } else {
                    Err.boxUser("Contour matrix cell size has to be an integer greater than 0\n", parentWindow);
                }
                jTextFieldMatrixSize.requestFocus();
                return false;
            }
	    
	    // confirm some simple warnings
	    if (isHarmonic() && jComboBoxCentring.getSelectedIndex() == 0) {	   // no location centring on harmonic mean
		// Only a warning; the run continues after it.
		if (inFile.ciLocResM == 1) {
		    Err.boxWarningNoChoice(
			"The tracking resolution is set to 1m for your input file\n" +
			"Harmonic mean analyses without location centring\n" +
			"can produce undersmoothed contours (tight rings around locations)\n" + 
			"if an inapropriate tracking resolution is used.\n" +
			"You may get a warning message after the run saying : Matrix interval enlarged\n" +
			"If this happens we suggest you read the help files, and, if necessary,\n" +
			"open the file in Data Entry and use Modify to change the Tracking Resolution.",
			parentWindow);
		}
	    }
	}
        
        // set default code variables some of which vary depending on the analysis method
        String fsRepeatMode = "";
        // These codes change meaning with the analysis: fiGridWidth holds the peel centre for
        // convex runs, the linkage for clusters and the matrix count for contours.
        int fiMainRun = 0;
        int fiProbabilityOption = 0;
        int fiKernelOption = 0;
        int fiMeansOption = 0;
        int fiUseTrackingResForBuffer = 0;
        double fdSmoothFact = 0;
        int fiGridWidth = 0;
	int fiF34 = 0;
        
        switch(jListAnalysis.getSelectedIndex()) {
            case 0:     // inter-location stats or headings
                fsRepeatMode = "RANGDIS";
                // Inter-location runs send no cores.
                fiNumCores = 0;
                break;
            case 1:     // convex
                fsRepeatMode = "MONOPOL";
                fiMainRun = 1;
                // Grid width is the peel index plus one, 1 to 5, e.g. focal site (0) gives 1;
                // incremental runs with the peel centre hidden send 0.
                if (isConvex100()) {
                    fiGridWidth = 1 + jListPeelCentre.getSelectedIndex();   // 1 to 5
                } else if (isIncremental() && !jScrollPanePeelCentre.isVisible()) {
                    fiGridWidth = 0;
                } else {
                    fiGridWidth = 1 + jListPeelCentre.getSelectedIndex();
                }
		if (jCheckBoxPolyBorder.isSelected()) {		// default = 1
		    fiUseTrackingResForBuffer = 1;
		}
                break;
            case 2:     // edge restriction on concave
                fsRepeatMode = "MONOPOL";
                fiMainRun = 2;
                // Already validated above, so the parse succeeds; "20" becomes 20.0 metres and
                // "0.5" stays a fraction.
                fdSmoothFact = Double.parseDouble(jTextFieldEdgeRestrict.getText());
		if (jCheckBoxPolyBorder.isSelected()) {		// default = 1
		    fiUseTrackingResForBuffer = 1;
		}
                break;
            case 3:     // cluster
	    case 9:     // midline cluster
                fsRepeatMode = "CLUSTER";
                // Objective cores map exclusion entries 0 to 3 onto probability options 0, 1, 5
                // and 9; otherwise the joining priority index is sent as the means option.
                if (isClusterObjective()) {
                    switch(jComboBoxCluster1.getSelectedIndex()) {
                        case 0:
                            fiProbabilityOption = 0;
                            break;
                        case 1:
                            fiProbabilityOption = 1;
                            break;
                        case 2:
                            fiProbabilityOption = 5;
                            break;
                        case 3:
                            fiProbabilityOption = 9;
                            break;
                    }
                } else {
		    fiMeansOption = jComboBoxCluster1.getSelectedIndex();  // joining priority
                }
                
		fiGridWidth = jListLinkage.getSelectedIndex();
		// Outlier-restricted-edge is sent as grid width 1 with smoothing factor 3 (NNED) or 4
		// (KED); with these two entries both branches leave fiMeansOption at 0, replacing the
		// joining priority set above.
		if (fiGridWidth == 2) {	    // outlier-restricted-edge polygons
		    fiGridWidth = 1;
		    
		    // Means option is used for the metric (nn vs kernel).
		    if (jComboPERDEdgeRestriction.getSelectedIndex() < 1) {
			fdSmoothFact = 3;	// nn
			fiMeansOption = jComboPERDEdgeRestriction.getSelectedIndex();
		    } else {
			fdSmoothFact = 4;   // kernel
			fiMeansOption = jComboPERDEdgeRestriction.getSelectedIndex() - 1;
		    }
		} else if (fiGridWidth == 1) {	// cluster concave polygons
		    // The fraction must be at least 0.0099 and below 1, e.g. "0.5".
		    try {  // check that edge restriction is less than one
			fdSmoothFact = Double.parseDouble(jTextFieldFraction.getText());
			if (fdSmoothFact < 0.0099 || fdSmoothFact >= 1) {
			    throw new Exception();
			}
		    } catch(Exception exEdgeRestrict) {
			Err.boxUser("Edge restriction must be a fraction of the cluster span greater than 0.01 & less than 1.",
				parentWindow);
			jTextFieldFraction.requestFocus();
			return false;
		    }
		} else if (fiGridWidth == 0) {  // separate or inclusive polygon
		    // Convex clusters send separate (0) or inclusive (1) as the kernel option.
		    fiKernelOption = jListInclusivePolygon.getSelectedIndex();
		}
                
		if (isClusterMidline() && Err.MIDLINE_OPTIONS) {
		    if (    jTextFieldInFileMidline.getText().equals("no file")
			|| jTextFieldInFileMidline.getText().equals("")) {
			Err.boxUser("Please select a midline file.", parentWindow);
			return false;
		    }
		    // Midline clusters require a midline file and set the F34 flag.
		    fiF34 = 1;	// allows midline as file 34
		}
		if (jCheckBoxPolyBorder.isSelected()) {		// default = 1
		    fiUseTrackingResForBuffer = 1;
		}
                break;
            case 4:     // ellipse
                fsRepeatMode = "ELLIPSE";
                fiProbabilityOption = 1;
                break;
            case 8:     // midline linear ranges calculation
                // Linear ranges set means option 1 and then fall through to take the midline
                // inter-location settings.
                fiMeansOption = 1;
                // falls through to the midline inter-location settings
            case 7:     // midline inter-location stats or headings
                fiNumCores = 0;
		// With midline options off, repeat mode and main run keep their starting values.
		if (Err.MIDLINE_OPTIONS) {
		    if (	jTextFieldInFileMidline.getText().equals("no file")
			|| jTextFieldInFileMidline.getText().equals("")) {
			
			Err.boxUser("Please select a midline file.", parentWindow);
			return false;
		    }
                    fsRepeatMode = "RANGLINE";
                    // Main run -1 is used as the line-length flag.
                    fiMainRun = -1; // line length flag
                    if (jCheckBoxLinkMidlinePathToLocs.isSelected()) {
                        fiProbabilityOption = 1;
                    }
		}
                break;
            default:    // contours kernels or harmonic mean
                fsRepeatMode = "CONTOUR";
                if (isKernel()) {
                    fiMainRun = 1;
                    fiMeansOption = 2;
                } else if (isHarmonic()) {
                    fiMeansOption = jComboBoxCentring.getSelectedIndex();
                }
                
                try {
                // In cell-count mode fiNumCores carries the rescaling index and fiGridWidth the
                // count; in cell-size mode fiNumCores carries the negated cell size and
                // fiGridWidth is 500. Example: cell size "25" gives 25 - 50 = -25.
                if (jComboBoxMatrixCells.getSelectedIndex() == 0) {
		    fiNumCores = jComboBoxMatrixRescaling.getSelectedIndex();
		    fiGridWidth = Integer.parseInt(jTextFieldMatrixSize.getText());
                } else {
		    fiNumCores = Integer.parseInt(jTextFieldMatrixSize.getText());
		    fiNumCores = fiNumCores - (fiNumCores * 2); // negative value passes the cell size
		    fiGridWidth = 500;
		}
                } catch (NumberFormatException eMatrixSize) {
                    Err.boxUser("Contour matrix size has to be an integer\n", parentWindow);
                    return false;
                }
                
		fiProbabilityOption = jComboBoxContours.getSelectedIndex();
                fiKernelOption = jComboBoxKernel.getSelectedIndex();
                // A fixed multiplier must be 0.1 to 2; LSCV inflection, local minimum and global
                // minimum are sent as 0, -1 and -2.
                switch(jComboBoxSmoother.getSelectedIndex()) {
                    case 0:     // fixed smoothing parameter
                        try {
                            fdSmoothFact = Double.parseDouble(jTextFieldhRef.getText());
                            if (fdSmoothFact < 0.1 || fdSmoothFact > 2) {
                                throw new Exception();
                            }
                        } catch(Exception exSmootherMulipler) {
                            Err.boxUser("The smoothing fraction applied to hRef\nmust be a decimal between 0.1 and 2.0.",
				parentWindow);
                            jTextFieldhRef.requestFocus();
                            return false;
                        }
                        break;
                    case 1:     // LSCV inflection point
                        fdSmoothFact = 0;
                        break;
                    case 2:     // local minimum
                        fdSmoothFact = -1;
                        break;
                    case 3:     // global minimum
                        fdSmoothFact = -2;
                        break;
                }
                break;
        }
        
        // set-up command file according to requirements from previous decisions
        commandFile.setMainRun(fiMainRun);
        
        // set map file if it should be required for the analysis.
        commandFile.setDataDirectory(Settings.csDataDirectory);
        // The input file, data directory and main run are set before the output files.
        commandFile.setInFile(inFile.csInFileName);
        
        // Midline analyses name the midline file as the map file; others send "0".
        if (isMidline()) {
            commandFile.setMapFile(inFileMidline.csInFileName);
        } else {
            commandFile.setMapFile("0");
        }
        
        // set output edge area files if they should be required for the analysis.
	// Interloc may create an output edge to join locs.
        if (isInterloc() || isRangesMidline()) {
            // Inter-location and linear ranges send the second output as the temp file; midline
            // inter-location writes its paths to temp_paths.edg in the user data directory, which
            // setResultParameters later displays.
            if (outputPanel.jCheckBoxOutFile2.isVisible()) {
                commandFile.setTempFile(outputPanel.jTextFieldOutFile2.getText());
	    }
            
            if (isInterlocMidline()) {
                commandFile.setEdgeFile(Settings.userDataDirectory + "temp_paths.edg");
            } else if (isRangesMidline()) {
                commandFile.setEdgeFile(outputPanel.jTextFieldOutFile1.getText());
	    }
            
	    // set dispersal detection option
            if (jPanelDispersalInner.isVisible() && jPanelDispersalOuter.isVisible()) {
                switch(jComboBoxDispersal3.getSelectedIndex()) {
                    case 0:
                        fiKernelOption = 0;
                        break;
                    case 1:
                        fiKernelOption = 1;
                        break;
                    case 2:
                        fiKernelOption = 5;
                        break;
                    case 3:
                        fiKernelOption = 9;
                        break;
		}
	    }
	} else if (isIncremental()) {
            // the incremental output file is used as both temp and stats file.
            if (outputPanel.jCheckBoxOutFile2.isVisible()) {
                // The incremental output serves as both the temp file and the stats file.
                commandFile.setTempFile(outputPanel.jTextFieldOutFile2.getText());
                commandFile.setStatsFile(outputPanel.jTextFieldOutFile2.getText());
	    }
	} else {
            // Other analyses use the input as the temp file and send edge and stats names only for
            // outputs that are visible.
            commandFile.setTempFile(inFile.csInFileName);
            // set the name of the optional output edge polygon file name.
            if (outputPanel.jCheckBoxOutFile1.isVisible()) {
                commandFile.setEdgeFile(outputPanel.jTextFieldOutFile1.getText());
	    }
            // set the name of the optional output stats or area file name.
            if (outputPanel.jCheckBoxOutFile2.isVisible()) {
                commandFile.setStatsFile(outputPanel.jTextFieldOutFile2.getText());
	    }
            
	}
	
        // The stats-file field also carries the between-locations choice: the interval text, "s"
        // for site to location, or "1" for linear ranges.
        if (isInterloc()) {
            if (jTextFieldLocInterval.isVisible()) {
                commandFile.setStatsFile(jTextFieldLocInterval.getText());
            } else if (jListBetweenLocs.getSelectedIndex() == 2) {  // site to location
                commandFile.setStatsFile("s");
            }
        } else if (isRangesMidline()) {
            commandFile.setStatsFile("1");
	}
        
        commandFile.setRepeatMode(fsRepeatMode);
        commandFile.setBatchFiles(inFile.csInFileName);
        commandFile.setRepeatFile(inFile.csInFileName);
        commandFile.setMaxLocations(inFile.ciMaxCoordsInRange);
        commandFile.setNumRanges(inFile.ciNumRangesInFile);
        commandFile.setRunProgFlag(-5);
        
        String rangeSelectionString = analysisSelectionPanel.getRangeSelectionString();
        commandFile.setRangeSelStr(rangeSelectionString);
        commandFile.setLAVSelStr(analysisSelectionPanel.getFullLocationSelectionString());
        
        // set up analysis option specific to particular analyses
	if (fsCoreSelStr.equals("")) {
	    // "?" is sent when no branch set a core string, e.g. for every inter-location analysis.
	    fsCoreSelStr = "?";
	}
	commandFile.setWhichCores(fsCoreSelStr);
        commandFile.setNumCores(fiNumCores);
        
        // Linear ranges always send contour option 1; other analyses send their option index.
        if (isRangesMidline()) {
            commandFile.setContourOption(1);
        } else {
			commandFile.setContourOption(jListOptions.getSelectedIndex());
		}
        if (isIncremental()) {
            // Incremental analysis adds increment option 4.
            commandFile.setIncrementOption(4);
	}
        commandFile.setProbabilityOption(fiProbabilityOption);
        commandFile.setKernelOption(fiKernelOption);
        commandFile.setMeansOption(fiMeansOption);
        commandFile.setUseTrackingResForBuffer(fiUseTrackingResForBuffer);
        
        // Edges are filed when inter-location has a visible second output or a home-range analysis
        // has a visible first output.
        if (isInterloc() && outputPanel.jCheckBoxOutFile2.isVisible()) {	// line output joins locations
            commandFile.setFileEdges(1);

        } else if (isInterlocEuclid()) {
            commandFile.setFileEdges(0);

        } else if (outputPanel.jCheckBoxOutFile1.isVisible()) {
            commandFile.setFileEdges(1);

        } else {
            commandFile.setFileEdges(0);
	}
	
	commandFile.setF34(fiF34); // flag to load file 34 (midline)
        
        // Means statistics are requested when the first means entry is chosen.
        if (outputPanel.jListFileMeans.isVisible() && outputPanel.jListFileMeans.getSelectedIndex() == 0) {
            // calculate means stats
            commandFile.setLAVSelectOption(1);
	}
        
        // Inter-location sends the minimum dispersal distance only while dispersal is active;
        // other analyses send 1 when a stats file is expected, else 0.
        if (isInterloc()) {
            if (jPanelDispersalInner.isVisible() && jPanelDispersalOuter.isVisible()) {
                commandFile.setFileStats(fiMinDist);
	    }
        } else if (outputPanel.jCheckBoxOutFile2.isVisible() || isIncremental()) {
            commandFile.setFileStats(1);
        } else {
            commandFile.setFileStats(0);
	}
        
        commandFile.setSmoothFact(fdSmoothFact);
        commandFile.setGridWidth(fiGridWidth);
	commandFile.setPolygonBuildMethod(jListPolygonBuildMethod.getSelectedIndex());
        
        // command file strings have a max of 91 chars
        int fiMaxStringLength = 91;
        // Checked after every setting is made but before writing; a 120-character range selection
        // string, for example, is refused with a message.
        if (rangeSelectionString.length() > fiMaxStringLength) {
            Err.boxUser("The range selection string is too big.\nIt is " + rangeSelectionString.length() +
			"chars, it needs to be < " + fiMaxStringLength + "\nPlease reduce the number of selections or\n" +
			"change so that selections by rank are more grouped.RangeSelStr is :\n" + rangeSelectionString,
			parentWindow);
            return false;
        }
        
        // write command file to disk
        if (!commandFile.fileCommandFile(Settings.commandFileName())) {
            // A failed write stops the run.
            return false;
        }
        
        return true;
    }

    /**
     * Decides whether an inter-location run has something to draw. Euclidean runs have nothing for
     * first to last, for means, or for an interval other than "1"; midline runs have nothing
     * unless measuring distances. Example: interval "2" gives true, interval "1" without means
     * gives false.
     */
    private boolean noGraphicalOutput() {
        boolean noGraphicalOutput = false;
	
        if (isInterlocEuclid()) {
            if (jListBetweenLocs.getSelectedIndex() == 0) {		// first to last
                noGraphicalOutput = true;
            } else if (outputPanel.jListFileMeans.getSelectedIndex() == 0) {
		noGraphicalOutput = true;
	    } else if (jListBetweenLocs.getSelectedIndex() == 1 && !jTextFieldLocInterval.getText().equals("1")) {
		noGraphicalOutput = true;
	    }
	} else if (isInterlocMidline() && !isDistances()) {
	    noGraphicalOutput = true;
        }
	
	return noGraphicalOutput;
    }
    
    /**
     * Sets what is displayed after the run: the command file's input with no background by
     * default, then overrides per analysis; stats-only contours keep the defaults.
     */
    @Override
    public void setResultParameters() {
        outputForegroundFile = commandFile.ccInFile;
	outputBackgroundFile = "no file";
        outputStatsFile = outputPanel.jTextFieldOutFile2.getText();
        outputChartFile = "none";

	outputFileType = "location";
        outputDisplayOption = 0;
        outputRangeCentresOption = 0;

	outputBackgroundVisibilityOption = 2;
        outputClippedBackground = 0;
	
        if (isInterlocEuclid()) {
	    if (!noGraphicalOutput()) {
		// Reads the stats file just produced and a fresh copy of the input location file, so the
		// stats can be merged into a displayable location file.
		StatsFile statsFile = new StatsFile();
                statsFile.readData(outputPanel.jTextFieldOutFile2.getText(), "interloc");
                InFileWithCoords inFileWithCoordsTemp = new InFileWithCoords(commandFile.ccInFile);
		
		if (inFileWithCoordsTemp.readInFileWithCoords("location")) {
		    File fFileOut = new File(outputPanel.jTextFieldOutFile1.getText());

                    // Apply selections so that only the selected ranges
		    // are saved in the new file.
                    if (    analysisSelectionPanel.getRangeSelectionString() != "?"
		         || analysisSelectionPanel.getLocationSelectionString() != "?"
		         || analysisSelectionPanel.getSubsampleSelectionString() != "?") {
			
			// The three selection strings are tested against "?" to decide whether only the
			// selected ranges, locations and subsamples are first written to the first output file
			// and re-read, so the stats are added to that subset.
			inFileWithCoordsTemp.writeInFileWithCoordsLocationSelected(fFileOut,
				analysisSelectionPanel.getRangeSelectionString(),
				analysisSelectionPanel.getLocationSelectionString(),
				analysisSelectionPanel.getSubsampleSelectionString());
			
                        inFileWithCoordsTemp = new InFileWithCoords(outputPanel.jTextFieldOutFile1.getText());
			inFileWithCoordsTemp.readInFileWithCoords("location");
		    }
		    
		    // The merged file overwrites the first output and becomes the foreground, with the
		    // stats file as chart and display option 4.
		    inFileWithCoordsTemp.addStatsToLocFile(statsFile);
		    inFileWithCoordsTemp.writeInFileWithCoords(fFileOut);
		    outputForegroundFile = outputPanel.jTextFieldOutFile1.getText();
		    outputChartFile = outputStatsFile;
		    outputFileType = "interloc";
		    outputDisplayOption = 4;
                }
            }
        } else if (isInterlocMidline()) {	// display midline lines between locations
            // Midline inter-location shows the midline file behind the temporary paths file.
            outputBackgroundFile = jTextFieldInFileMidline.getText();
            if (!noGraphicalOutput()) {
		outputForegroundFile = Settings.userDataDirectory + "temp_paths.edg";
		outputFileType = "edge";
	    }
        } else if (isIncremental()) {
            // Incremental results are charted from the second output.
            outputStatsFile = outputPanel.jTextFieldOutFile2.getText();
            outputFileType = "inc_loc";
	    outputChartFile = outputStatsFile;
	    
        } else if (isUtilisation()) {
            // Utilisation shows the edge output over a clipped view of the input locations.
            outputForegroundFile = outputPanel.jTextFieldOutFile1.getText();
            outputBackgroundFile = commandFile.ccInFile;
            outputChartFile = outputStatsFile;
            outputFileType = "uti_edg";

            outputDisplayOption = 1;
	    outputClippedBackground = 1;

        } else if (!isContourStatsOnly()) {
            // Other home-range analyses show their edge output over the clipped input locations.
            outputForegroundFile = outputPanel.jTextFieldOutFile1.getText();
            outputBackgroundFile = commandFile.ccInFile;
            outputFileType = "edge";
            outputDisplayOption = 1;
	    outputClippedBackground = 1;
        }
    }
    
    /**
     * True only at position 0; isInterloc also covers midline inter-location.
     */
    public boolean isInterlocEuclid() {
        if (jListAnalysis.getSelectedIndex() == 0) {
            return true;
	}
        return false;
    }
    
    /**
     * Shared test for both inter-location analyses, 0 and 7.
     */
    public boolean isInterloc() {
        if (isInterlocEuclid() || isInterlocMidline()) {
            return true;
	}
        return false;
    }
    
    public boolean isConvex() {
        if (jListAnalysis.getSelectedIndex() == 1) {
            return true;
	}
        return false;
    }
    
    public boolean isConcave() {
        if (jListAnalysis.getSelectedIndex() == 2) {
            return true;
	}
        return false;
    }
    
    public boolean isMonopol() {  // monopolygon.
        if (isConvex() || isConcave()) {
            return true;
	}
        return false;
    }
    
    /**
     * Also true for midline clusters, so cluster branches apply to both; isClusterMidline tells
     * them apart.
     */
    public boolean isCluster() {
        if (jListAnalysis.getSelectedIndex() == 3 || isClusterMidline()) {
            return true;
	}
        return false;
    }
    
    public boolean isEllipse() {
        if (jListAnalysis.getSelectedIndex() == 4) {
            return true;
	}
        return false;
    }
    
    public boolean isHarmonic() {
        if (jListAnalysis.getSelectedIndex() == 5) {
            return true;
	}
        return false;
    }
    
    public boolean isKernel() {
        if (jListAnalysis.getSelectedIndex() == 6) {
            return true;
	}
        return false;
    }
    
    /**
     * Harmonic mean and kernels share the contour matrix controls.
     */
    public boolean isContour() {  // kernels and harmonic.
        if (isHarmonic() || isKernel()) {
            return true;
	}
        return false;
    }

    public boolean isInterlocMidline() {
        if (jListAnalysis.getSelectedIndex() == 7) {
            return true;
	}
        return false;
    }

    public boolean isRangesMidline() {
        if (jListAnalysis.getSelectedIndex() == 8) {
            return true;
	}
        return false;
    }

    public boolean isClusterMidline() {
        if (jListAnalysis.getSelectedIndex() == 9) {
            return true;
	}
        return false;
    }
    
    /**
     * Any of positions 7, 8 or 9.
     */
    public boolean isMidline() {  // any midline analysis
        if (isInterlocMidline() || isRangesMidline() || isClusterMidline()) {
            return true;
	}
        return false;
    }

    // any home range analysis (polygons, ellipses, contours, clusters).
    public boolean isHomeRange() {
        // isCluster already covers midline clusters, so they count as home range too.
        if (isMonopol() || isEllipse() || isContour() || isCluster()) {
            return true;
	}
        return false;
    }
    
    /**
     * The option predicates test only the options index, so their meaning depends on the analysis:
     * index 1 is distances for inter-location but selected cores elsewhere, and index 3 is speeds
     * or incremental; callers test the analysis type first where that matters.
     */
    public boolean isHeadings() {
        if (jListOptions.getSelectedIndex() == 0) {
            return true;
	}
        return false;
    }
    
    public boolean isDistances() {
        if (jListOptions.getSelectedIndex() == 1) {
            return true;
	}
        return false;
    }
    
    public boolean isTimes() {
        if (jListOptions.getSelectedIndex() == 2) {
            return true;
	}
        return false;
    }
    
    public boolean isSpeeds() {
        if (jListOptions.getSelectedIndex() == 3) {
            return true;
	}
        return false;
    }
    
    /**
     * The first contour option is the locations-centre-and-stats run, which needs no matrix.
     */
    public boolean isContourStatsOnly() {
        if (isContour()) {
            if (jListOptions.getSelectedIndex() == 0) {
                return true;
	    }
        }
        return false;
    }
    
    /**
     * Objective cores are the first entry of both cluster rows.
     */
    public boolean isClusterObjective() {
        if (isCluster()) {	// [3 or 9]
            if (jListOptions.getSelectedIndex() == 0) {  // objective cores option
                return true;
	    }
        }
        return false;
    }
    
    /**
     * The first convex option is the 100% core.
     */
    public boolean isConvex100() {
        if (isConvex()) {
            if (jListOptions.getSelectedIndex() == 0) {  // only 100% core option
                return true;
	    }
        }
        return false;
    }

    public boolean isSelectedCores() {
        if (jListOptions.getSelectedIndex() == 1) {
            return true;
	}
        return false;
    }
    
    /**
     * Concave polygons are excluded because index 2 of their row is an empty placeholder.
     */
    public boolean isUtilisation() {
        if (!isConcave()) {  // no utilisation for concave polygons
            if (jListOptions.getSelectedIndex() == 2) {
                return true;
	    }
        }
        return false;
    }
    
    /**
     * Also true for inter-location speeds, which share index 3.
     */
    public boolean isIncremental() {
        if (jListOptions.getSelectedIndex() == 3) {
            return true;
	}
        return false;
    }
    
    // general components
    String[] listBetweenLocs = new String[3];
    
    /**
     * Hidden until a midline analysis is selected.
     */
    JPanel jPanelMidlineFileButtons = new JPanel();
    JLabel jLabelInFile = new JLabel();
    JButton jButtonInFile = new JButton();
    /**
     * Holds the loaded location path or the "no file" sentinel.
     */
    JTextField jTextFieldInFile = new JTextField();
    /**
     * Kept for the panel's lifetime, so the chooser remembers its last directory between browses.
     */
    final JFileChooser jFileChooserLocFile = new JFileChooser("");
    /**
     * Public and read throughout for time data, tracking resolution, focal sites and range counts.
     */
    public InFileWithCoords inFile = new InFileWithCoords();
    
    JLabel jLabelInFileMidline = new JLabel();
    JButton jButtonInFileMidline = new JButton();
    JTextField jTextFieldInFileMidline = new JTextField();
    final JFileChooser jFileChooserMidline = new JFileChooser("");    
    /**
     * Loaded by the midline browse handler; its name becomes the map file for midline analyses.
     */
    final InFileWithCoords inFileMidline = new InFileWithCoords();

    // options panel
    JList jListOptions = new JList();

    // between locs panel
    JLabel jLabelBetweenLocs = new JLabel();
    JList jListBetweenLocs = new JList();
    JScrollPane jScrollPaneBetweenLocs = new JScrollPane(jListBetweenLocs);

    // inter loc panel
    JLabel jLabelLocInterval = new JLabel();
    JTextField jTextFieldLocInterval = new JTextField();

    // midline check box links path between successive locations
    JCheckBox jCheckBoxLinkMidlinePathToLocs = new JCheckBox();

    // dispersal panel
    JCheckBox jCheckBoxDispersal = new JCheckBox();
    JLabel jLabelDispersal2 = new JLabel();
    JTextField jTextFieldDispersal2 = new JTextField();
    JLabel jLabelDispersal3 = new JLabel();
    JComboBox jComboBoxDispersal3 = new JComboBox();

    // core selection panel
    JLabel jLabelCores = new JLabel();
    JTextField jTextFieldCoresSelected = new JTextField();	// only selected cores.
    JLabel jLabelIncrementalCore = new JLabel();
    JTextField jTextFieldCoreIncremental = new JTextField();
    JLabel jLabelPeelCentre = new JLabel();
    JList jListPeelCentre = new JList();
    JScrollPane jScrollPanePeelCentre = new JScrollPane(jListPeelCentre);

    // polygon build panel
    JLabel jLabelPolygonBuildMethod = new JLabel();
    JList jListPolygonBuildMethod = new JList();
    JScrollPane jScrollPanePolygonBuildMethod = new JScrollPane(jListPolygonBuildMethod);
    JCheckBox jCheckBoxPolyBorder = new JCheckBox();

    // edge restricted polygon panel
    JLabel jLabelEdgeRestrict = new JLabel();
    JTextField jTextFieldEdgeRestrict = new JTextField();

    // cluster panel
    JLabel jLabelLinkageMethod = new JLabel();
    JList jListLinkage = new JList();
    JScrollPane jScrollPaneLinkage = new JScrollPane(jListLinkage);

    JLabel jLabelCluster1 = new JLabel();
    JComboBox jComboBoxCluster1 = new JComboBox();

    JLabel jLabelInclusivePolygon = new JLabel();
    JList jListInclusivePolygon = new JList();
    JScrollPane jScrollPaneInclusivePolygon = new JScrollPane(jListInclusivePolygon);

    JLabel jLabelClusterConcaveRestriction = new JLabel();
    JTextField jTextFieldFraction = new JTextField(); // edge restriction fraction of span of the cluster
    JComboBox jComboPERDEdgeRestriction = new JComboBox();

    JLabel jLabelKernel = new JLabel();
    JComboBox jComboBoxKernel = new JComboBox();

    // contour panels
    JLabel jLabelContours = new JLabel();
    JComboBox jComboBoxContours = new JComboBox();

    // harmonic mean panel
    JLabel jLabelCentring = new JLabel();
    JComboBox jComboBoxCentring = new JComboBox();

    // smoothing panel
    JLabel jLabelSmoother = new JLabel();
    JPanel jPanelSmoother = new JPanel();
    JComboBox jComboBoxSmoother = new JComboBox();
    /**
     * Null until createAnalysisOptionsPanel creates it.
     */
    Component smootherStrut = null;
    JTextField jTextFieldhRef = new JTextField();	// smoothing multiplier

    // contour matrix panel
    JLabel jLabelMatrixCells = new JLabel();
    JComboBox jComboBoxMatrixCells = new JComboBox();

    JLabel jLabelMatrixSize = new JLabel();
    JTextField jTextFieldMatrixSize = new JTextField();

    JLabel jLabelMatrixRescaling = new JLabel();
    JComboBox jComboBoxMatrixRescaling = new JComboBox();
    
    // dispersal panels (visibility depends on other components)
    JPanel jPanelDispersalOuter = new JPanel();
    /**
     * buildCommandFile treats both dispersal panels being visible as dispersal detection switched
     * on.
     */
    JPanel jPanelDispersalInner = new JPanel();
    
    // working variables
    boolean ignoreOutputUpdate = false;
}
