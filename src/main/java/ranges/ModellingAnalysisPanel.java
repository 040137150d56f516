/*
 * Builds and drives a Swing panel for two modelling analyses, resource area dependence (RADA) and
 * Kaplan-Meier survival, on top of BaseAnalysisPanel. The constructor creates every control, then
 * runs updateInputPanel, updateOptionsPanel, updateSelectionPanel, updateOutputPanel and
 * updateHints in that order, and the listeners rerun part of that chain whenever a list, combo
 * box, file field or text field changes. The controls' visibility flags are the shared state: each
 * update method first hides everything and then re-shows only what the selected analysis and
 * options need, and later steps read those flags with isVisible to decide which inputs to check.
 * updateHints validates the visible inputs and enables the Run button only when no hint is left,
 * and javaAnalyses then passes this panel to Rada or KaplanMeierSurvival.
 */
package ranges;

import com.michaelbaranov.microba.calendar.DatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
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
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for the modelling analyses: jListAnalysis index 0 selects resource area dependence and
 * index 1 selects Kaplan-Meier survival, and nearly every method below switches on those two
 * indices.
 */
public class ModellingAnalysisPanel extends BaseAnalysisPanel {
	//Constructor
	public ModellingAnalysisPanel() {
		// Only the base constructor runs here, with a freshly built ButtonPanel and MainFrame;
		// none of this class's own setup steps (createControls, createKMSelectionPanel or the
		// update chain) are called by this constructor.
		super(new ButtonPanel(new MainFrame()));//call this to instantiate outputpanel and analysisselectionpanel
	}

	//Constructor
	public ModellingAnalysisPanel(ButtonPanel buttonPanelArg) {
		// When super returns, Java runs this class's field initializers before the next statement,
		// so inFileEdge and the other fields are already non-null when createControls receives
		// them. The calls then run in a fixed order: the KM selection panels exist before
		// updateSelectionPanel toggles them, updateInputPanel sets the file-field visibility that
		// updateOptionsPanel and updateHints read, and the hints come last so they see the final
		// layout.
		super(buttonPanelArg);//call this to instantiate outputpanel and analysisselectionpanel
		createControls(inFileEdge);
		createKMSelectionPanel();
		initialiseControls();
		updateInputPanel();//initially show dummy values
		// No analysis is selected yet (index -1), so the options switch takes its default branch
		// and shows only the "no options available" list.
		updateOptionsPanel();
		// Index -1 is not above 0, so the default analysisSelectionPanel is shown and both KM set
		// panels stay hidden.
		updateSelectionPanel();
		updateOutputPanel();
		// With nothing selected, updateHints stops at its first check, shows the prompt to choose
		// an analysis and leaves Run disabled.
		updateHints();
		analysisHelpPage = "Modelling_Analysis";
	}

	/**
	 * Builds the left column: a single-selection list of the two analyses above a vertical "Input
	 * Files" panel that holds a label-and-browse row plus a text field for each of five input
	 * files. The list order fixes the indices that every other method tests, so reordering the two
	 * items would change which analysis each index runs. The survival rows start hidden here, and
	 * updateInputPanel decides the visibility of all rows afterwards.
	 */
	@Override
	protected JPanel createAnalysisAndInputPanel() {
		java.util.Vector fvAnalyses = new Vector();
		fvAnalyses.add("resource area dependence");
		fvAnalyses.add("kaplan meier survival");
		jListAnalysis.setListData(fvAnalyses);
		jListAnalysis.setMinimumSize(new Dimension(10, 200));
		jListAnalysis.setPreferredSize(new Dimension(1000, 200));
		// The border is copied from the map text field as it stands at this point, the one from
		// the field initializer; the map field itself is replaced with a new text field further
		// down this method.
		jListAnalysis.setBorder(BorderFactory.createCompoundBorder(jTextFieldInFileMap.getBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		jListAnalysis.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListAnalysis.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skipping adjusting events means the panels are rebuilt once per settled
				// selection, not for every intermediate event while the mouse moves over the list.
				if (e.getValueIsAdjusting()) return;
				jListAnalysisValueChanged(e);
			}
		});

		JPanel analysisPanel = new JPanel();
		analysisPanel.setLayout(new BorderLayout());
		analysisPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null, "Modelling Analysis", TitledBorder.LEFT, TitledBorder.TOP, Err.borderTitleFont, Color.black), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		analysisPanel.add(jListAnalysis);

		jLabelInFileMap = inputFileLabel("map file");
		jButtonInFileMap = inputFileButton();
		jButtonInFileMap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInFileMapActionPerformed(e);
			}
		});
		// The last argument is 0 for the map row and the first survival row and 10 for the rows
		// that follow them; since updateInputPanel never shows the map and survival groups
		// together, the first visible row of either analysis gets 0.
		jPanelMapFileButtons = inputFileButtonPanel(jLabelInFileMap, jButtonInFileMap, 0);
		jTextFieldInFileMap = inputFileTextField("The map file for the analysis");
		// A JTextField fires its action listeners when Enter is pressed in it, so typing a file
		// name and pressing Enter re-reads the map and refreshes the panels.
		jTextFieldInFileMap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jTextFieldInFileMapActionPerformed(e);
			}
		});

		jLabelInFileEdge = inputFileLabel("edge file");
		jButtonInFileEdge = inputFileButton();
		jButtonInFileEdge.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInFileEdgeActionPerformed(e);
			}
		});
		jPanelEdgeFileButtons = inputFileButtonPanel(jLabelInFileEdge, jButtonInFileEdge, 10);
		jTextFieldInFileEdge = inputFileTextField("The edge file for the analysis");
		jTextFieldInFileEdge.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jTextFieldInFileEdgeActionPerformed(e);
			}
		});

		jLabelInFileEnvelope = inputFileLabel("edge/location file");
		jButtonInFileEnvelope = inputFileButton();
		jButtonInFileEnvelope.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInFileEnvelopeActionPerformed(e);
			}
		});
		jPanelEnvelopeFileButtons = inputFileButtonPanel(jLabelInFileEnvelope, jButtonInFileEnvelope, 10);
		jTextFieldInFileEnvelope = inputFileTextField("The envelope will be the mcp for all points in the file");
		jTextFieldInFileEnvelope.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jTextFieldInFileEnvelopeActionPerformed(e);
			}
		});

		jLabelInFileSurvival1 = inputFileLabel("set 1 survival file");
		jButtonInFileSurvival1 = inputFileButton();
		jButtonInFileSurvival1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInFileSurvival1ActionPerformed(e);
			}
		});
		jPanelSurvival1FileButtons = inputFileButtonPanel(jLabelInFileSurvival1, jButtonInFileSurvival1, 0);
		// The survival rows start hidden; updateInputPanel re-shows them only while the survival
		// analysis is selected.
		jPanelSurvival1FileButtons.setVisible(false);
		jTextFieldInFileSurvival1 = inputFileTextField("The survival file for the analysis");
		jTextFieldInFileSurvival1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jTextFieldInFileSurvival1ActionPerformed(e);
			}
		});
		jTextFieldInFileSurvival1.setVisible(false);

		jLabelInFileSurvival2 = inputFileLabel("set 2 survival file");
		jButtonInFileSurvival2 = inputFileButton();
		jButtonInFileSurvival2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInFileSurvival2ActionPerformed(e);
			}
		});
		jPanelSurvival2FileButtons = inputFileButtonPanel(jLabelInFileSurvival2, jButtonInFileSurvival2, 10);
		jPanelSurvival2FileButtons.setVisible(false);
		jTextFieldInFileSurvival2 = inputFileTextField("A second survival file for the analysis");
		jTextFieldInFileSurvival2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jTextFieldInFileSurvival2ActionPerformed(e);
			}
		});
		jTextFieldInFileSurvival2.setVisible(false);


		// The filler asks for far more height than the file rows need, so in the Y-axis BoxLayout
		// below it takes up the leftover space beneath them.
		JPanel fillerPanel = new JPanel();
		fillerPanel.setPreferredSize(new Dimension(10000, 1000));
		
		// inputFilesPanel is inherited; the order of the adds that follow is the top-to-bottom
		// order on screen, with each button row directly above its text field.
		inputFilesPanel.setLayout(new BoxLayout(inputFilesPanel, BoxLayout.Y_AXIS));
		inputFilesPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null, "Input Files", TitledBorder.LEFT, TitledBorder.TOP, Err.borderTitleFont, Color.black), BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		inputFilesPanel.add(jPanelMapFileButtons);
		inputFilesPanel.add(jTextFieldInFileMap);
		inputFilesPanel.add(jPanelEdgeFileButtons);
		inputFilesPanel.add(jTextFieldInFileEdge);
		inputFilesPanel.add(jPanelEnvelopeFileButtons);
		inputFilesPanel.add(jTextFieldInFileEnvelope);
		inputFilesPanel.add(jPanelSurvival1FileButtons);
		inputFilesPanel.add(jTextFieldInFileSurvival1);
		inputFilesPanel.add(jPanelSurvival2FileButtons);
		inputFilesPanel.add(jTextFieldInFileSurvival2);
		inputFilesPanel.add(fillerPanel);

		JPanel analysisAndInputPanel = new JPanel();
		analysisAndInputPanel.setLayout(new BoxLayout(analysisAndInputPanel, BoxLayout.Y_AXIS));
		analysisAndInputPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		// A 10000-pixel preferred height lets this column ask for all available height inside
		// whatever container createControls places it in.
		analysisAndInputPanel.setPreferredSize(new Dimension(200, 10000));
		
		analysisAndInputPanel.add(analysisPanel);
		analysisAndInputPanel.add(Box.createVerticalStrut(5));
		analysisAndInputPanel.add(inputFilesPanel);
		return analysisAndInputPanel;
	}

	/**
	 * Builds one horizontal row of a label, a 10-pixel gap and a text field. Label text shorter
	 * than two characters gets a fixed 12 by 22 preferred size, so single-character labels share
	 * one width; the row's maximum height is pinned to its preferred 22 pixels so a BoxLayout
	 * parent stretches it only sideways, and topBorder adds empty space above the row.
	 */
	private JPanel createCoordPanel(JLabel jLabelCoord, JTextField jTextFieldCoord, String labelText, int topBorder) {
		JPanel jPanelCoord = new JPanel();
		if (labelText.length() < 2) jLabelCoord.setPreferredSize(new Dimension(12, 22));
		jLabelCoord.setAlignmentX(Component.LEFT_ALIGNMENT);
		jLabelCoord.setText(labelText);
		jPanelCoord.setLayout(new BoxLayout(jPanelCoord, BoxLayout.LINE_AXIS));
		jPanelCoord.setAlignmentX(Component.LEFT_ALIGNMENT);
		jPanelCoord.setBorder(BorderFactory.createEmptyBorder(topBorder, 0, 0, 0));
		jPanelCoord.setPreferredSize(new Dimension(Integer.MAX_VALUE, 22));
		jPanelCoord.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelCoord.getPreferredSize().height));
		jPanelCoord.add(jLabelCoord);
		jPanelCoord.add(Box.createHorizontalStrut(10));
		jPanelCoord.add(jTextFieldCoord);
		return jPanelCoord;
	}

	/**
	 * Wires the start-date and end-date rows for one survival set; it is called once for set 1 and
	 * once for set 2 with that set's own controls. Each row is a combo box, a strut and the
	 * widgets for the chosen mode, and the combo listeners show the date picker (index 1) or, for
	 * the end row, the duration field (index 2), then call updateHints. Set 2's combos get an
	 * extra last item referring to set 1's dates, start index 2 and end index 3, which show no
	 * extra widget.
	 */
	private void survivalFileSpecificOptionsPanels(String setName, JLabel jLabelSetStartTimeType, JComboBox jComboBoxSetStartTimeType, final Component strutSetStartDate, final DatePicker jDatePickerSetStartDate, JPanel jPanelSetStartDate, JLabel jLabelSetEndTimeType, final JComboBox jComboBoxSetEndTimeType, final Component strutSetEndDate, final DatePicker jDatePickerSetEndDate, final JTextField jTextFieldSetDurationDays, JPanel jPanelSetEndDate) {
		// Setting UTC on the shared formatter before it is handed to the pickers makes all four
		// pickers format dates in UTC instead of the local zone; the second call, for set 2, sets
		// the same zone again.
		datePickerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		//set start time
		jLabelSetStartTimeType.setText(setName + " start date");
		jLabelSetStartTimeType.setAlignmentX(Component.LEFT_ALIGNMENT);
		jLabelSetStartTimeType.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		jComboBoxSetStartTimeType.addItem("first animal start date");
		jComboBoxSetStartTimeType.addItem("specified date");
		// Only set 2 gets the option to reuse set 1's start date, which lands at index 2.
		if (setName == "set 2") jComboBoxSetStartTimeType.addItem("set 1 start date");
		jComboBoxSetStartTimeType.setAlignmentX(Component.LEFT_ALIGNMENT);
		Err.setComboBorder(jComboBoxSetStartTimeType);
		jComboBoxSetStartTimeType.setMaximumSize(new Dimension(Integer.MAX_VALUE, 24));
		jComboBoxSetStartTimeType.setBackground(Color.white);
		// Every change first hides the strut and picker and lets the combo stretch again; only
		// index 1 (specified date) caps the combo at 120 pixels and shows the strut and picker
		// beside it. Any other index, including set 2's "set 1 start date", leaves the combo alone
		// in the row.
		jComboBoxSetStartTimeType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				strutSetStartDate.setVisible(false);
				jDatePickerSetStartDate.setVisible(false);
				jComboBoxSetStartTimeType.setMaximumSize(new Dimension(Integer.MAX_VALUE, 24));
				if (jComboBoxSetStartTimeType.getSelectedIndex() == 1) {
					jComboBoxSetStartTimeType.setPreferredSize(new Dimension(120, 24));
					jComboBoxSetStartTimeType.setMaximumSize(new Dimension(120, 24));
					jComboBoxSetStartTimeType.setMinimumSize(new Dimension(120, 24));
					strutSetStartDate.setVisible(true);
					jDatePickerSetStartDate.setVisible(true);
				}
				updateHints();
			}	
		});

		// The strut starts hidden here; updateOptionsPanel also hides the picker and re-shows both
		// only when a specified date is chosen.
		strutSetStartDate.setVisible(false);
		jDatePickerSetStartDate.setAlignmentX(Component.LEFT_ALIGNMENT);
		jDatePickerSetStartDate.setMaximumSize(new Dimension(Integer.MAX_VALUE, 24));
		// Each set's two pickers share datePickerFormat, a two-digit day, abbreviated month and
		// two-digit year pattern.
		jDatePickerSetStartDate.setDateFormat(datePickerFormat);
		jDatePickerSetStartDate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateHints();
			}	
		});

		jPanelSetStartDate.setLayout(new BoxLayout(jPanelSetStartDate, BoxLayout.LINE_AXIS));
		jPanelSetStartDate.setAlignmentX(Component.LEFT_ALIGNMENT);
		jPanelSetStartDate.setPreferredSize(new Dimension(Integer.MAX_VALUE, 28));
		jPanelSetStartDate.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSetStartDate.getPreferredSize().height));
		jPanelSetStartDate.add(jComboBoxSetStartTimeType);
		jPanelSetStartDate.add(strutSetStartDate);
		jPanelSetStartDate.add(jDatePickerSetStartDate);
		
		//set end time
		jLabelSetEndTimeType.setText(setName + " end date");
		jLabelSetEndTimeType.setAlignmentX(Component.LEFT_ALIGNMENT);
		jLabelSetEndTimeType.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		jComboBoxSetEndTimeType.addItem("last animal end date");
		jComboBoxSetEndTimeType.addItem("specified date");
		jComboBoxSetEndTimeType.addItem("duration (days)");
		// Only set 2 gets the option to reuse set 1's end date, which lands at index 3 after the
		// duration item.
		if (setName == "set 2") jComboBoxSetEndTimeType.addItem("set 1 end date");
		jComboBoxSetEndTimeType.setAlignmentX(Component.LEFT_ALIGNMENT);
		Err.setComboBorder(jComboBoxSetEndTimeType);
		jComboBoxSetEndTimeType.setMaximumSize(new Dimension(Integer.MAX_VALUE, 24));
		jComboBoxSetEndTimeType.setBackground(Color.white);
		// Index 1 shows the strut and end-date picker, index 2 the strut and duration field; index
		// 0 and set 2's index 3 show neither. The maximum width is reset to unbounded first so
		// that going back to index 0 lifts the 120-pixel cap an earlier choice put on the combo.
		jComboBoxSetEndTimeType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				strutSetEndDate.setVisible(false);
				jDatePickerSetEndDate.setVisible(false);
				jTextFieldSetDurationDays.setVisible(false);
				if (jComboBoxSetEndTimeType.getSelectedIndex() == 1) {
					strutSetEndDate.setVisible(true);
					jDatePickerSetEndDate.setVisible(true);
				} else if (jComboBoxSetEndTimeType.getSelectedIndex() == 2) {
					strutSetEndDate.setVisible(true);
					jTextFieldSetDurationDays.setVisible(true);
				}
				jComboBoxSetEndTimeType.setMaximumSize(new Dimension(Integer.MAX_VALUE, 24));
				if (jComboBoxSetEndTimeType.getSelectedIndex() > 0) {//only want to fix the size if not displaying first item, ie. box width determined by the selected item
					jComboBoxSetEndTimeType.setPreferredSize(new Dimension(120, 24));
					jComboBoxSetEndTimeType.setMaximumSize(new Dimension(120, 24));
					jComboBoxSetEndTimeType.setMinimumSize(new Dimension(120, 24));
				}
				updateHints();
			}	
		});

		strutSetEndDate.setVisible(false);
		jDatePickerSetEndDate.setAlignmentX(Component.LEFT_ALIGNMENT);
		jDatePickerSetEndDate.setMaximumSize(new Dimension(Integer.MAX_VALUE, 24));
		jDatePickerSetEndDate.setDateFormat(datePickerFormat);
		jDatePickerSetEndDate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateHints();
			}	
		});

		jTextFieldSetDurationDays.setAlignmentX(Component.LEFT_ALIGNMENT);
		jTextFieldSetDurationDays.setMaximumSize(new Dimension(Integer.MAX_VALUE, 24));
		jTextFieldSetDurationDays.setBorder(BorderFactory.createCompoundBorder(Err.borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		// Hints are recomputed on every key release, so the duration check in updateHints sees
		// each edit as it is typed and Run is enabled or disabled straight away.
		jTextFieldSetDurationDays.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent e) {
				updateHints();
			}			
		});

		jPanelSetEndDate.setLayout(new BoxLayout(jPanelSetEndDate, BoxLayout.LINE_AXIS));
		jPanelSetEndDate.setAlignmentX(Component.LEFT_ALIGNMENT);
		jPanelSetEndDate.setPreferredSize(new Dimension(Integer.MAX_VALUE, 28));
		jPanelSetEndDate.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSetEndDate.getPreferredSize().height));
		jPanelSetEndDate.add(jComboBoxSetEndTimeType);
		jPanelSetEndDate.add(strutSetEndDate);
		jPanelSetEndDate.add(jDatePickerSetEndDate);
		jPanelSetEndDate.add(jTextFieldSetDurationDays);
	}


	/**
	 * Builds the middle column, stacking the option controls for both analyses in one Y-axis
	 * panel: a placeholder list for when no analysis applies, the RADA iteration, zero-handling,
	 * habitat-exclusion, envelope, raster-method and omission-threshold controls, then the
	 * Kaplan-Meier set-count, interval, per-set date rows and lost-as-dead checkbox. Everything is
	 * added at once and updateOptionsPanel decides what is visible. Each scroll pane's maximum
	 * height is pinned to its preferred height so the BoxLayout stretches it only horizontally.
	 */
	protected JPanel createAnalysisOptionsPanel() {
		//option for non-rada analyses
		JList jListNoOptions = new JList();
		jListNoOptions.setListData(new String[]{"no options available"});
		jListNoOptions.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		jScrollPaneNoOptions = new JScrollPane(jListNoOptions);
		jScrollPaneNoOptions.setBorder(Err.borderList);
		jScrollPaneNoOptions.setPreferredSize(new Dimension(10, 78));
		jScrollPaneNoOptions.setMaximumSize(new Dimension(Integer.MAX_VALUE, jScrollPaneNoOptions.getPreferredSize().height));
		jScrollPaneNoOptions.setAlignmentX(Component.LEFT_ALIGNMENT);		
		//rada options
		java.util.Vector fvRadaOptions = new Vector();
		fvRadaOptions.add("observed only");
		fvRadaOptions.add("observed and 99 random iterations");
		fvRadaOptions.add("observed and 199 random iterations");
		fvRadaOptions.add("observed and 999 random iterations");
		jListRadaOptions.setListData(fvRadaOptions);
		// Index 0 (observed only) is the default; updateInputPanel, updateOptionsPanel and
		// createAutoOutFileName all treat any index above 0 as a run with random iterations, and
		// indices 1 to 3 map to 99, 199 and 999 in the auto file name.
		jListRadaOptions.setSelectedIndex(0);
		jListRadaOptions.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		jListRadaOptions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListRadaOptions.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// There is no getValueIsAdjusting filter here; jListRadaOptionsValueChanged
				// returns early instead when Err.listItemDeselected reports a deselection.
				jListRadaOptionsValueChanged(e);
			}
		});
		jScrollPaneRadaOptions = new JScrollPane(jListRadaOptions);
		jScrollPaneRadaOptions.setBorder(Err.borderList);
		jScrollPaneRadaOptions.setPreferredSize(new Dimension(10, 78));
		jScrollPaneRadaOptions.setMaximumSize(new Dimension(Integer.MAX_VALUE, jScrollPaneRadaOptions.getPreferredSize().height));
		jScrollPaneRadaOptions.setAlignmentX(Component.LEFT_ALIGNMENT);
		//rada zero options
		jLabelZeroHandling.setText("Zero handling");
		jLabelZeroHandling.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		jLabelZeroHandling.setAlignmentX(Component.LEFT_ALIGNMENT);
		java.util.Vector fvRadaZeroOptions = new Vector();
		fvRadaZeroOptions.add("replace zeros (add 0.01 or 0.001)");
		fvRadaZeroOptions.add("ignore zeros");
		fvRadaZeroOptions.add("resample zeros");
		jListRadaZeroOptions.setListData(fvRadaZeroOptions);
		// Index 2, resample zeros, is the default, and it is the one zero option for which
		// updateOptionsPanel shows the omission threshold, provided random iterations are also
		// chosen.
		jListRadaZeroOptions.setSelectedIndex(2);//default
		jListRadaZeroOptions.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		jListRadaZeroOptions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Shares the handler with the iterations list because both choices feed the same
		// visibility rule for the envelope and omission threshold.
		jListRadaZeroOptions.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				jListRadaOptionsValueChanged(e);
			}
		});
		jScrollPaneRadaZeroOptions = new JScrollPane(jListRadaZeroOptions);
		jScrollPaneRadaZeroOptions.setBorder(Err.borderList);
		jScrollPaneRadaZeroOptions.setPreferredSize(new Dimension(10, 60));
		jScrollPaneRadaZeroOptions.setMaximumSize(new Dimension(Integer.MAX_VALUE, jScrollPaneRadaZeroOptions.getPreferredSize().height));
		jScrollPaneRadaZeroOptions.setAlignmentX(Component.LEFT_ALIGNMENT);

		
		
		//rada habitat exclusion
		jLabelHabitatExclusion.setText("Exclude habitats");
		jLabelHabitatExclusion.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		jLabelHabitatExclusion.setAlignmentX(Component.LEFT_ALIGNMENT);
		jLabelHabitatExclusion2.setText("(Hold CTRL for multiple or to deselect)");
		jLabelHabitatExclusion2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jLabelHabitatExclusion2.setAlignmentX(Component.LEFT_ALIGNMENT);
		// A DefaultListModel is installed here so jTextFieldInFileMapActionPerformed can cast the
		// model and refill it with the map's categories; until a map is read the list is empty.
		jListHabitatExclusion.setModel(new DefaultListModel());
		jListHabitatExclusion.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		// Multiple-interval selection lets several habitats be excluded at once; updateHints
		// rejects the case where every listed habitat is selected.
		jListHabitatExclusion.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListHabitatExclusion.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) return;
				updateHints();
			}
		});
		jScrollPaneHabitatExclusion = new JScrollPane(jListHabitatExclusion);
		jScrollPaneHabitatExclusion.setBorder(Err.borderList);
		jScrollPaneHabitatExclusion.setPreferredSize(new Dimension(10, 96));
		jScrollPaneHabitatExclusion.setMaximumSize(new Dimension(Integer.MAX_VALUE, jScrollPaneHabitatExclusion.getPreferredSize().height));
		jScrollPaneHabitatExclusion.setAlignmentX(Component.LEFT_ALIGNMENT);
		//rada envelope options
		jLabelEnvelope.setText("Envelope");
		jLabelEnvelope.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		jLabelEnvelope.setAlignmentX(Component.LEFT_ALIGNMENT);
		java.util.Vector fvEnvelopeOptions = new Vector();
		fvEnvelopeOptions.add("mcp around max edge file core");
		fvEnvelopeOptions.add("user defined");
		jListEnvelopeOptions.setListData(fvEnvelopeOptions);
		jListEnvelopeOptions.setSelectedIndex(0);
		jListEnvelopeOptions.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		jListEnvelopeOptions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Choosing "user defined" (index 1) makes updateInputPanel show the envelope file row, as
		// long as random iterations are selected, and updateHints then asks for that file.
		jListEnvelopeOptions.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (Err.listItemDeselected((JList)e.getSource())) return;//deselection event
				updateInputPanel();
				updateHints();
			}
		});
		jScrollPaneEnvelopeOptions = new JScrollPane(jListEnvelopeOptions);
		jScrollPaneEnvelopeOptions.setBorder(Err.borderList);
		jScrollPaneEnvelopeOptions.setPreferredSize(new Dimension(10, 42));
		jScrollPaneEnvelopeOptions.setMaximumSize(new Dimension(Integer.MAX_VALUE, jScrollPaneEnvelopeOptions.getPreferredSize().height));
		jScrollPaneEnvelopeOptions.setAlignmentX(Component.LEFT_ALIGNMENT);
		//rada raster calculation method
		jLabelRasterCalc.setText("Raster calculation method");
		jLabelRasterCalc.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		jLabelRasterCalc.setAlignmentX(Component.LEFT_ALIGNMENT);
		jComboBoxRasterCalc.addItem("count cell centres (quick)");
		// Index 0, count cell centres, is the default; the combo is shown only when the map file
		// is a raster.
		jComboBoxRasterCalc.addItem("partial cell areas (slow)");
		jComboBoxRasterCalc.setAlignmentX(Component.LEFT_ALIGNMENT);
		Err.setComboBorder(jComboBoxRasterCalc);
		jComboBoxRasterCalc.setMaximumSize(new Dimension(Integer.MAX_VALUE, jComboBoxRasterCalc.getPreferredSize().height + 2));
		jComboBoxRasterCalc.setBackground(Color.white);
		//rada omission threshold
		jLabelOmissionThreshold.setText("Omission threshold (%)");
		jLabelOmissionThreshold.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		jLabelOmissionThreshold.setAlignmentX(Component.LEFT_ALIGNMENT);
		// 50 is the starting threshold; updateHints accepts only whole numbers from 0 to 100, so
		// text such as "50.5" or "101" produces a hint and disables Run.
		jTextFieldOmissionThreshold.setText("50");
		jTextFieldOmissionThreshold.setAlignmentX(Component.LEFT_ALIGNMENT);
		jTextFieldOmissionThreshold.setMaximumSize(new Dimension(Integer.MAX_VALUE, jTextFieldOmissionThreshold.getPreferredSize().height));
		jTextFieldOmissionThreshold.setBorder(BorderFactory.createCompoundBorder(Err.borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		jTextFieldOmissionThreshold.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent e) {
				updateHints();
			}		
		});

		//kaplan meier options
		java.util.Vector fvKmsOptions = new Vector();
		fvKmsOptions.add("one set");
		fvKmsOptions.add("two sets for comparison");
		jListKmsOptions.setListData(fvKmsOptions);
		jListKmsOptions.setSelectedIndex(0);//one set default
		jListKmsOptions.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		jListKmsOptions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The full chain runs because the second survival file row, set 2's date rows, set 2's
		// selection panel and the auto output name all depend on whether one or two sets are
		// compared.
		jListKmsOptions.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateInputPanel();
				updateOptionsPanel();
				updateSelectionPanel();
				updateOutputPanel();
				updateHints();
			}
		});
		jScrollPaneKmsOptions = new JScrollPane(jListKmsOptions);
		jScrollPaneKmsOptions.setBorder(Err.borderList);
		jScrollPaneKmsOptions.setPreferredSize(new Dimension(10, 42));
		jScrollPaneKmsOptions.setMaximumSize(new Dimension(Integer.MAX_VALUE, jScrollPaneRadaOptions.getPreferredSize().height));
		jScrollPaneKmsOptions.setAlignmentX(Component.LEFT_ALIGNMENT);

		jLabelInterval.setText("time interval");
		jLabelInterval.setAlignmentX(Component.LEFT_ALIGNMENT);
		jLabelInterval.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		jComboBoxInterval.addItem("one month");
		jComboBoxInterval.addItem("days");
		Err.setComboBorder(jComboBoxInterval);
		jComboBoxInterval.setAlignmentX(Component.LEFT_ALIGNMENT);
		jComboBoxInterval.setMaximumSize(new Dimension(Integer.MAX_VALUE, jComboBoxInterval.getPreferredSize().height + 2));
		jComboBoxInterval.setBackground(Color.white);
		// Index 0 (one month) hides the day-count field, and updateHints then uses a fixed 31
		// days; index 1 (days) shows the field, whose whole-number text replaces 31.
		jComboBoxInterval.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (jComboBoxInterval.getSelectedIndex() > 0) {
					intervalStrut.setVisible(true);
					jTextFieldInterval.setVisible(true);
				} else {
					intervalStrut.setVisible(false);
					jTextFieldInterval.setVisible(false);
				}
				updateOutputPanel();
				updateHints();
			}
		});

		// The strut is created here rather than in its field declaration, so it stays null until
		// this method runs; the interval combo's listener relies on it having been set by then.
		intervalStrut = Box.createHorizontalStrut(10);
		intervalStrut.setVisible(false);
		// One day is the starting value when the "days" interval is picked.
		jTextFieldInterval.setText("1");
		jTextFieldInterval.setVisible(false);
		jTextFieldInterval.setPreferredSize(new Dimension(30, 24));
		jTextFieldInterval.setMaximumSize(new Dimension(Integer.MAX_VALUE, jTextFieldInterval.getPreferredSize().height));
		jTextFieldInterval.setBorder(BorderFactory.createCompoundBorder(Err.borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		jTextFieldInterval.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent e) {
				updateOutputPanel();
				updateHints();
			}		
		});

		jPanelInterval.setLayout(new BoxLayout(jPanelInterval, BoxLayout.LINE_AXIS));
		jPanelInterval.setAlignmentX(Component.LEFT_ALIGNMENT);
		jPanelInterval.setPreferredSize(new Dimension(Integer.MAX_VALUE, 22));
		jPanelInterval.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelInterval.getPreferredSize().height));
		jPanelInterval.add(jComboBoxInterval);
		jPanelInterval.add(intervalStrut);
		jPanelInterval.add(jTextFieldInterval);

		// Both sets get identical controls; only the name string differs, and that string alone
		// decides whether the extra set-1 items are added to the combos.
		survivalFileSpecificOptionsPanels("set 1", jLabelSet1StartTimeType, jComboBoxSet1StartTimeType, strutSet1StartDate, jDatePickerSet1StartDate, jPanelSet1StartDate, jLabelSet1EndTimeType, jComboBoxSet1EndTimeType, strutSet1EndDate, jDatePickerSet1EndDate, jTextFieldSet1DurationDays, jPanelSet1EndDate);
		survivalFileSpecificOptionsPanels("set 2", jLabelSet2StartTimeType, jComboBoxSet2StartTimeType, strutSet2StartDate, jDatePickerSet2StartDate, jPanelSet2StartDate, jLabelSet2EndTimeType, jComboBoxSet2EndTimeType, strutSet2EndDate, jDatePickerSet2EndDate, jTextFieldSet2DurationDays, jPanelSet2EndDate);

		jCheckBoxLostAsDead.setText("treat lost as dead");
		jCheckBoxLostAsDead.setHorizontalTextPosition(SwingConstants.LEFT);
		jCheckBoxLostAsDead.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		jCheckBoxLostAsDead.setFocusPainted(false);
		jCheckBoxLostAsDead.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Unticked by default; updateOptionsPanel shows it only for the survival analysis.
		jCheckBoxLostAsDead.setSelected(false);
		jCheckBoxLostAsDead.setOpaque(false);
		jCheckBoxLostAsDead.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {

			}
		});

		
		JPanel analysisOptionsPanel = new JPanel();
		analysisOptionsPanel.setLayout(new BoxLayout(analysisOptionsPanel, BoxLayout.Y_AXIS));
		analysisOptionsPanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(0, 5, 0, 0), BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null, "Analysis Options", TitledBorder.LEFT, TitledBorder.TOP, Err.borderTitleFont, Color.black), BorderFactory.createEmptyBorder(5, 5, 5, 5))));
		analysisOptionsPanel.setPreferredSize(new Dimension(200, 10000));

		// Every component is added regardless of the analysis and in this on-screen order;
		// updateOptionsPanel hides and re-shows them later.
		analysisOptionsPanel.add(jScrollPaneNoOptions);
		analysisOptionsPanel.add(jScrollPaneRadaOptions);
		analysisOptionsPanel.add(jLabelZeroHandling);
		analysisOptionsPanel.add(jScrollPaneRadaZeroOptions);
		analysisOptionsPanel.add(jLabelHabitatExclusion);
		analysisOptionsPanel.add(jLabelHabitatExclusion2);
		analysisOptionsPanel.add(jScrollPaneHabitatExclusion);
		analysisOptionsPanel.add(jLabelEnvelope);
		analysisOptionsPanel.add(jScrollPaneEnvelopeOptions);
		analysisOptionsPanel.add(jLabelRasterCalc);
		analysisOptionsPanel.add(jComboBoxRasterCalc);
		analysisOptionsPanel.add(jLabelOmissionThreshold);
		analysisOptionsPanel.add(jTextFieldOmissionThreshold);
		analysisOptionsPanel.add(jScrollPaneKmsOptions);
		analysisOptionsPanel.add(jLabelInterval);
		analysisOptionsPanel.add(jPanelInterval);
		analysisOptionsPanel.add(jLabelSet1StartTimeType);
		analysisOptionsPanel.add(jPanelSet1StartDate);
		analysisOptionsPanel.add(jLabelSet1EndTimeType);
		analysisOptionsPanel.add(jPanelSet1EndDate);
		analysisOptionsPanel.add(jLabelSet2StartTimeType);
		analysisOptionsPanel.add(jPanelSet2StartDate);
		analysisOptionsPanel.add(jLabelSet2EndTimeType);
		analysisOptionsPanel.add(jPanelSet2EndDate);
		analysisOptionsPanel.add(jCheckBoxLostAsDead);
		// The vertical glue takes up the leftover height, so the visible options stay packed at
		// the top of the column.
		analysisOptionsPanel.add(Box.createVerticalGlue());

		return analysisOptionsPanel;
	}

	/**
	 * Hides all five file rows, then re-shows those the selected analysis needs: map and edge for
	 * RADA, plus the envelope file only when random iterations (index above 0) and a user-defined
	 * envelope (index 1) are both selected; the first survival file for Kaplan-Meier, plus the
	 * second when two sets are compared. With no selection (-1) the default shows map and edge.
	 * Later steps read these flags with isVisible, so this must run before updateOptionsPanel and
	 * updateHints; for example, 199 iterations with a user-defined envelope shows the envelope
	 * row, while observed only hides it whatever the envelope choice.
	 */
	private void updateInputPanel() {
		//by default hide all inputs
		jPanelMapFileButtons.setVisible(false);
		jTextFieldInFileMap.setVisible(false);
		jPanelEdgeFileButtons.setVisible(false);
		jTextFieldInFileEdge.setVisible(false);
		jPanelEnvelopeFileButtons.setVisible(false);
		jTextFieldInFileEnvelope.setVisible(false);
		jPanelSurvival1FileButtons.setVisible(false);
		jTextFieldInFileSurvival1.setVisible(false);
		jPanelSurvival2FileButtons.setVisible(false);
		jTextFieldInFileSurvival2.setVisible(false);

		//determine inputs to show
		switch (jListAnalysis.getSelectedIndex()) {
			case 0:
				jPanelMapFileButtons.setVisible(true);
				jTextFieldInFileMap.setVisible(true);
				jPanelEdgeFileButtons.setVisible(true);
				jTextFieldInFileEdge.setVisible(true);
				if (jListRadaOptions.getSelectedIndex() > 0) {
					if (jListEnvelopeOptions.getSelectedIndex() == 1) {//user-defined envelope
						jPanelEnvelopeFileButtons.setVisible(true);
						jTextFieldInFileEnvelope.setVisible(true);
					}
				}
				break;
			case 1:
				jPanelSurvival1FileButtons.setVisible(true);
				jTextFieldInFileSurvival1.setVisible(true);
				if (jListKmsOptions.getSelectedIndex() > 0) {
					jPanelSurvival2FileButtons.setVisible(true);
					jTextFieldInFileSurvival2.setVisible(true);
				}
				break;
			default://should not be possible but just in case something is wrong
				jPanelMapFileButtons.setVisible(true);
				jTextFieldInFileMap.setVisible(true);
				jPanelEdgeFileButtons.setVisible(true);
				jTextFieldInFileEdge.setVisible(true);
		}

	}

	/**
	 * Hides every option control, then re-shows the set that matches the current choices. For RADA
	 * the envelope list needs random iterations, and the omission threshold needs both random
	 * iterations and "resample zeros". For Kaplan-Meier each date row re-shows its picker or
	 * duration field from its combo's current index, so values chosen earlier come back, and set
	 * 2's rows appear only when two sets are compared.
	 */
	protected void updateOptionsPanel() {
		//hide all
		jScrollPaneNoOptions.setVisible(false);
		jScrollPaneRadaOptions.setVisible(false);
		jLabelZeroHandling.setVisible(false);
		jScrollPaneRadaZeroOptions.setVisible(false);
		jLabelHabitatExclusion.setVisible(false);
		jLabelHabitatExclusion2.setVisible(false);
		jScrollPaneHabitatExclusion.setVisible(false);
		jLabelEnvelope.setVisible(false);
		jScrollPaneEnvelopeOptions.setVisible(false);
		jLabelRasterCalc.setVisible(false);
		jComboBoxRasterCalc.setVisible(false);
		jLabelOmissionThreshold.setVisible(false);
		jTextFieldOmissionThreshold.setVisible(false);
		jScrollPaneKmsOptions.setVisible(false);
		jLabelInterval.setVisible(false);
		jPanelInterval.setVisible(false);
		jLabelSet1StartTimeType.setVisible(false);
		jPanelSet1StartDate.setVisible(false);
		strutSet1StartDate.setVisible(false);
		jDatePickerSet1StartDate.setVisible(false);
		jLabelSet1EndTimeType.setVisible(false);
		jPanelSet1EndDate.setVisible(false);
		strutSet1EndDate.setVisible(false);
		jDatePickerSet1EndDate.setVisible(false);
		jTextFieldSet1DurationDays.setVisible(false);
		jLabelSet2StartTimeType.setVisible(false);
		jPanelSet2StartDate.setVisible(false);
		strutSet2StartDate.setVisible(false);
		jDatePickerSet2StartDate.setVisible(false);
		jLabelSet2EndTimeType.setVisible(false);
		jPanelSet2EndDate.setVisible(false);
		strutSet2EndDate.setVisible(false);
		jDatePickerSet2EndDate.setVisible(false);
		jTextFieldSet2DurationDays.setVisible(false);
		jCheckBoxLostAsDead.setVisible(false);
		
		//re-show only those that should be visible
		if (jTextFieldInFileMap.isVisible()) {
			if (!jTextFieldInFileMap.getText().equals("no file")) {//a map has been selected or used to get catgories
				if (inFileMap.isRST()) {
					jLabelRasterCalc.setVisible(true);
					jComboBoxRasterCalc.setVisible(true);
				}
			}
		}
		switch (jListAnalysis.getSelectedIndex()) {
			case 0:
				jScrollPaneRadaOptions.setVisible(true);
				jLabelZeroHandling.setVisible(true);
				jScrollPaneRadaZeroOptions.setVisible(true);
				jScrollPaneRadaOptions.setVisible(true);
				jLabelHabitatExclusion.setVisible(true);
				jLabelHabitatExclusion2.setVisible(true);
				jScrollPaneHabitatExclusion.setVisible(true);
				if (jListRadaOptions.getSelectedIndex() > 0) {//not observed only
					jLabelEnvelope.setVisible(true);
					jScrollPaneEnvelopeOptions.setVisible(true);
					if (jListRadaZeroOptions.getSelectedIndex() == 2) {//resample zeros
						jLabelOmissionThreshold.setVisible(true);
						jTextFieldOmissionThreshold.setVisible(true);
					}
				}
				break;
			case 1:
				jScrollPaneKmsOptions.setVisible(true);
				jLabelInterval.setVisible(true);
				jPanelInterval.setVisible(true);
				jLabelSet1StartTimeType.setVisible(true);
				jPanelSet1StartDate.setVisible(true);
				// Set 1's start combo has only two items, so an index above 0 can only mean
				// "specified date".
				if (jComboBoxSet1StartTimeType.getSelectedIndex() > 0) {//set1 start user-specified date
					strutSet1StartDate.setVisible(true);
					jDatePickerSet1StartDate.setVisible(true);
				}
				jLabelSet1EndTimeType.setVisible(true);
				jPanelSet1EndDate.setVisible(true);
				if (jComboBoxSet1EndTimeType.getSelectedIndex() == 1) {//set 1 end user-specified date
					strutSet1EndDate.setVisible(true);
					jDatePickerSet1EndDate.setVisible(true);
				} else if (jComboBoxSet1EndTimeType.getSelectedIndex() == 2) {//set 1 end duration in days option
					strutSet1EndDate.setVisible(true);
					jTextFieldSet1DurationDays.setVisible(true);
				}
				// The set 2 rows depend on jListKmsOptions alone; their combo indices are checked
				// only when two sets are compared.
				if (jListKmsOptions.getSelectedIndex() > 0) {//two survival files
					jLabelSet2StartTimeType.setVisible(true);
					jPanelSet2StartDate.setVisible(true);
					if (jComboBoxSet2StartTimeType.getSelectedIndex() == 1) {//set 2 user-specified start date
						strutSet2StartDate.setVisible(true);
						jDatePickerSet2StartDate.setVisible(true);
					}
					jLabelSet2EndTimeType.setVisible(true);
					jPanelSet2EndDate.setVisible(true);
					if (jComboBoxSet2EndTimeType.getSelectedIndex() == 1) {//set 2 end user-specified date
						strutSet2EndDate.setVisible(true);
						jDatePickerSet2EndDate.setVisible(true);
					} else if (jComboBoxSet2EndTimeType.getSelectedIndex() == 2) {//set 2 end duration in days option
						strutSet2EndDate.setVisible(true);
						jTextFieldSet2DurationDays.setVisible(true);
					}
				}
				jCheckBoxLostAsDead.setVisible(true);
				break;
			default:
				jScrollPaneNoOptions.setVisible(true);
				break;
		}
	}

	/**
	 * Hides all selection panels, then shows the default analysisSelectionPanel with range and
	 * core controls for RADA or no selection, or, for Kaplan-Meier, the container with set 1's
	 * panel limited to ranges, plus set 2's panel when two sets are compared. resetClearButtons is
	 * called on the default panel whenever any analysis is selected and the edge field holds a
	 * file name, even when Kaplan-Meier is the one selected.
	 */
	private void updateSelectionPanel() {
		analysisSelectionPanel.setVisible(false);
		kmSet1AnalysisSelectionPanel.setVisible(false);
		kmSet2AnalysisSelectionPanel.setVisible(false);
		kmAnalysisSelectionPanel.setVisible(false);
		
		if ((jListAnalysis.getSelectedIndex() != -1) && !jTextFieldInFileEdge.getText().equals("no file")) {
			analysisSelectionPanel.resetClearButtons();
		}
		if (jListAnalysis.getSelectedIndex() > 0) {//kaplan meier
			kmSet1AnalysisSelectionPanel.setVisible(true);
			kmSet1AnalysisSelectionPanel.showHideRanges(true);
			kmSet1AnalysisSelectionPanel.showHideCores(false);
			kmSet1AnalysisSelectionPanel.showHideLocations(false);
			kmAnalysisSelectionPanel.setVisible(true);
			if (jListKmsOptions.getSelectedIndex() > 0) {//two survival files
				kmSet2AnalysisSelectionPanel.setVisible(true);
				kmSet2AnalysisSelectionPanel.showHideRanges(true);//allow for the time range option
				kmSet2AnalysisSelectionPanel.showHideCores(false);
				kmSet2AnalysisSelectionPanel.showHideLocations(false);
			}
		} else {//otherwise use default selections panel
			analysisSelectionPanel.setVisible(true);
			analysisSelectionPanel.showHideRanges(true);
			analysisSelectionPanel.showHideCores(true);
			analysisSelectionPanel.showHideLocations(false);
		}
	}

	/**
	 * Creates one AnalysisSelectionPanel for each survival file, each given its own
	 * InFileWithCoords, and stacks both in kmAnalysisSelectionPanel, which is inserted at position
	 * 2 of the inherited analysisPanel. The container starts disabled;
	 * jTextFieldInFileSurvival1ActionPerformed enables it once a first survival file is named
	 * while Kaplan-Meier is selected. The two set panels stay null until this runs, so it has to
	 * come before the first updateSelectionPanel.
	 */
	private void createKMSelectionPanel() {
		kmSet1AnalysisSelectionPanel = new AnalysisSelectionPanel(inFileSurvival1);
		kmSet1AnalysisSelectionPanel.setTitle("Set 1 Selections");
		kmSet2AnalysisSelectionPanel = new AnalysisSelectionPanel(inFileSurvival2);
		kmSet2AnalysisSelectionPanel.setTitle("Set 2 Selections");
		kmAnalysisSelectionPanel.setLayout(new BoxLayout(kmAnalysisSelectionPanel, BoxLayout.Y_AXIS));
		kmAnalysisSelectionPanel.add(kmSet1AnalysisSelectionPanel);
		kmAnalysisSelectionPanel.add(kmSet2AnalysisSelectionPanel);
		analysisPanel.add(kmAnalysisSelectionPanel, 2);
		Err.enableComponents(kmAnalysisSelectionPanel, false);//disable for now
	}	

	/**
	 * Hides the output controls, then shows output 1, labelled for the chosen graph file, and
	 * refreshes its name. Output 2, the statistics file, is shown and renamed in every case,
	 * including no selection, where output 1 stays hidden.
	 */
	public void updateOutputPanel() {
		outputPanel.hideControls();
		switch (jListAnalysis.getSelectedIndex()) {
			case 0://raster resource area dependence
				outputPanel.showOutput1("RADA graph file");
				setNameForOutFile1();
				break;
			case 1://survival
				outputPanel.showOutput1("Kaplan-Meier survival graph file");
				setNameForOutFile1();
				break;
		}		
		//both rada and kms have an output stats file
		outputPanel.showOutput2("Output statistics file");
		setNameForOutFile2();
	}
	
	/**
	 * Picks the file-type tag "rada" or "kms" from the analysis, keeping "edge" when neither is
	 * selected. If output 1's checkbox is ticked the name comes from createAutoOutFileName;
	 * otherwise Err.createOutFileNameTemp builds it from the tag alone, and both the name and the
	 * tag go to the output panel.
	 */
	protected void setNameForOutFile1() {
		String fSFileType = "edge";
		if (isRada()) fSFileType = "rada";
		if (isSurvival()) fSFileType = "kms";
		String fsOutFileName = "";
		if (outputPanel.jCheckBoxOutFile1.isSelected()) {
			fsOutFileName = createAutoOutFileName(fSFileType);
		} else {
			fsOutFileName = Err.createOutFileNameTemp(fSFileType);
		}
		outputPanel.updateFileName1(fsOutFileName, fSFileType);		
	}

	/**
	 * Same scheme as output 1 but with the fixed tag "stats", since both analyses write a
	 * statistics file.
	 */
	public void setNameForOutFile2() {
		String fSFileType = "stats";
		String fSOutFileName = "";
		if (outputPanel.jCheckBoxOutFile2.isSelected()) {
			fSOutFileName = createAutoOutFileName(fSFileType); 
		} else {
			fSOutFileName = Err.createOutFileNameTemp(fSFileType); 
		}
		outputPanel.updateFileName2(fSOutFileName, fSFileType);
	}
	
	/**
	 * Base name of the map file; RADA auto output names use it, so outputs from different maps and
	 * the same edge file get different names.
	 */
	private String getMapFileName() {
		return Err.getFilenameWithoutExtension(jTextFieldInFileMap.getText());
	}
	
	/**
	 * Starts from the edge file name, or the first survival file name for Kaplan-Meier, strips its
	 * extension and appends analysis-specific parts before passing the string and the type tag to
	 * Err.createOutFileName. Example for RADA with edge "herd.txt", map "veg.shp" and 199
	 * iterations: if the Err helpers reduce these to "herd" and "veg", the string passed on is
	 * "herd_Rada_veg_199random.tmp". For two-set survival the second file's base name is appended,
	 * and the stats file also gets "_kms".
	 */
	protected String createAutoOutFileName(String asFileType) {
		String fsInFileName = jTextFieldInFileEdge.getText();
		if (jListAnalysis.getSelectedIndex() == 1) fsInFileName = jTextFieldInFileSurvival1.getText();
		String fsNameNew =  Err.removeExtension(fsInFileName);

		switch (jListAnalysis.getSelectedIndex()) {
			case 0://rada - include map name and rada options in auto filename
				fsNameNew += "_Rada_";
				fsNameNew += getMapFileName();
				String iterations = "_observedonly";
				if (jListRadaOptions.getSelectedIndex() == 1) {
					iterations = "_99random";
				} else if (jListRadaOptions.getSelectedIndex() == 2) {
					iterations = "_199random";
				} else if (jListRadaOptions.getSelectedIndex() == 3) {
					iterations = "_999random";
				}
				fsNameNew += iterations;
				break;
			case 1://survival - include filename of second survival file if given
				if (jListKmsOptions.getSelectedIndex() == 1) {//two sets for comparison
					fsNameNew += "_" + Err.getFilenameWithoutExtension(jTextFieldInFileSurvival2.getText());
				}
				if (asFileType.equals("stats")) fsNameNew += "_kms";
				break;
		}

		fsNameNew += ".tmp";
		return Err.createOutFileName(fsNameNew, asFileType);		
	}
		
	
	/**
	 * Checks the current inputs in a fixed order and shows the first problem as an HTML hint. Run
	 * is switched off at the start and enabled only if the hint area is still empty at the end, so
	 * every early return leaves it disabled. Only visible fields are checked, so the visibility
	 * set by the update methods decides which rules apply: RADA checks the file names, habitat
	 * exclusions and omission threshold, while survival checks the files, interval, durations and
	 * the start and end dates of each set.
	 */
	protected void updateHints() {
		String fsReadyMsg = "<html><b>Ready for analysis</b>. Alter options or press the <b>Run Analysis</b> button.</html>";
				
		jTextAreaHints.setText("");
		jButtonRun.setEnabled(false);
		
		if (jListAnalysis.getSelectedIndex() == -1) {
			jTextAreaHints.setText("<html><b>Hint:</b> begin by choosing a modelling analysis</html>");
			return;
		}

		if (isRada()) {
			if (jTextFieldInFileMap.isVisible() && jTextFieldInFileMap.getText().equals("no file")) {//map file not specified
				jTextAreaHints.setText("<html><b>Hint:</b> choose an input raster or shape vector file by clicking the <b>browse</b> button</html>");
				return;				
			} else if (jTextFieldInFileEdge.isVisible() && jTextFieldInFileEdge.getText().equals("no file")) {//edge file not specified
				jTextAreaHints.setText("<html><b>Hint:</b> choose an input edge file by clicking the <b>browse</b> button</html>");
				return;
			} else if (jTextFieldInFileEnvelope.isVisible() && jTextFieldInFileEnvelope.getText().equals("no file")) {//file not specified
				jTextAreaHints.setText("<html><b>Hint:</b> choose an envelope edge or location file by clicking the <b>browse</b> button</html>");
				return;				
			} else if (jListHabitatExclusion.getSelectedIndices().length == jListHabitatExclusion.getModel().getSize()) {// exclude all
				jTextAreaHints.setText("<html><b>Hint:</b> you cannot exclude all the habitats</html>");
				return;
			}
			if (jTextFieldOmissionThreshold.isVisible()) {//omission threshold
				if (jTextFieldOmissionThreshold.getText().length() == 0) {
					jTextAreaHints.setText("<html><b>Hint:</b> enter an omission threshold as a percentage between 0 and 100</html>");
					jTextFieldOmissionThreshold.requestFocus();
					return;
				} else {
					try {
						// An empty field is caught above, "abc" fails the parse, and "-5" or "150"
						// fail the range test; all three end in the same hint, and requestFocus
						// puts the cursor back in the field.
						int omissionThreshold = Integer.parseInt(jTextFieldOmissionThreshold.getText());
						if (omissionThreshold < 0 || omissionThreshold > 100) throw new Exception();
					}  catch (Exception e3) {
						jTextAreaHints.setText("<html><b>Hint:</b> enter an omission threshold as a percentage between 0 and 100</html>");
						jTextFieldOmissionThreshold.requestFocus();
						return;
					}
				}
			}

		}
		if (isSurvival()) {
			if (jTextFieldInFileSurvival1.isVisible() && jTextFieldInFileSurvival1.getText().equals("no file")) {//survival 1 survival file not specified
				jTextAreaHints.setText("<html><b>Hint:</b> choose a survival file by clicking the <b>browse</b> button</html>");
				return;				
			} else if (jTextFieldInFileSurvival2.isVisible() && jTextFieldInFileSurvival2.getText().equals("no file")) {//survival 2 file not specified
				jTextAreaHints.setText("<html><b>Hint:</b> choose a second survival file by clicking the <b>browse</b> button</html>");
				return;
			}

			// 31 days stands for the "one month" choice; when the day-count field is visible its
			// whole number replaces it, and text such as "1.5" or an empty field stops here.
			int interval = 31;//one month in days
			if (jTextFieldInterval.isVisible()) {
				try {
					interval = Integer.parseInt(jTextFieldInterval.getText());
				}  catch (Exception ex) {
					jTextAreaHints.setText("<html><b>Hint:</b> enter the interval as a whole number of days</html>");
					return;
				}
			}
			int analysis1Duration = 0;
			if (jTextFieldSet1DurationDays.isVisible()) {
				try {
					analysis1Duration = Integer.parseInt(jTextFieldSet1DurationDays.getText());
					if (analysis1Duration < 1) throw new Exception();
				}  catch (Exception ex) {
					jTextAreaHints.setText("<html><b>Hint:</b> enter the set 1 duration days as a whole number of days</html>");
					return;
				}
				// Example: a set 1 duration of 20 days with the default 31-day interval fails
				// here, while 31 or more passes.
				if (analysis1Duration < interval) {
					jTextAreaHints.setText("<html><b>Hint:</b> there is not enough time for one interval over the analysis period for set 1.</html>");
					return;
				}
			}
			if (jDatePickerSet1StartDate.isVisible()) {
				if (jDatePickerSet1EndDate.isVisible() && jDatePickerSet1StartDate.getDate().after(jDatePickerSet1EndDate.getDate())) {
					jTextAreaHints.setText("<html><b>Hint:</b> set 1 start date is after the end date</html>");
					return;
				}
				// TimeUnit.DAYS.convert truncates toward zero, so a span of 30 days and 23 hours
				// counts as 30 and is rejected for a 31-day interval. The comparison runs only
				// while the end picker is visible; a duration-based end is covered by the duration
				// check instead.
				if (jDatePickerSet1EndDate.isVisible() && (interval > TimeUnit.DAYS.convert(jDatePickerSet1EndDate.getDate().getTime() - jDatePickerSet1StartDate.getDate().getTime(), TimeUnit.MILLISECONDS))) {
					jTextAreaHints.setText("<html><b>Hint:</b> there is not enough time for one interval over the analysis period for set 1</html>");
					return;
				}
			}
			if (jTextFieldSet2DurationDays.isVisible()) {
				try {
					// Here the interval comparison sits inside the try, but it returns with its
					// own hint, so only parse failures and values below 1 reach the catch.
					int e = Integer.parseInt(jTextFieldSet2DurationDays.getText());
					if (e < 1) throw new Exception();
					if (e < interval) {
						jTextAreaHints.setText("<html><b>Hint:</b> there is not enough time for one interval over the analysis period for set 2.</html>");
						return;
					}
				}  catch (Exception ex) {
					jTextAreaHints.setText("<html><b>Hint:</b> enter the set 2 duration days as a whole number of days</html>");
					return;
				}
			}
			if (jDatePickerSet2StartDate.isVisible()) {
				if (jDatePickerSet2EndDate.isVisible() && jDatePickerSet2StartDate.getDate().after(jDatePickerSet2EndDate.getDate())) {
					jTextAreaHints.setText("<html><b>Hint:</b> set 2 start date is after the end date</html>");
					return;
				}
				if (jDatePickerSet2EndDate.isVisible() && (interval > TimeUnit.DAYS.convert(jDatePickerSet2EndDate.getDate().getTime() - jDatePickerSet2StartDate.getDate().getTime(), TimeUnit.MILLISECONDS))) {
					jTextAreaHints.setText("<html><b>Hint:</b> there is not enough time for one interval over the analysis period for set 2</html>");
					return;
				}
			}			
		}
				
		// Reaching here means no check returned, so the hint area is still empty; only then is the
		// ready message shown in black and Run enabled.
		if (jTextAreaHints.getText().length() == 0) {//no messages
			jTextAreaHints.setForeground(Color.black);
			jTextAreaHints.setText(fsReadyMsg);
			jButtonRun.setEnabled(true);
		}
	}
	
	/**
	 * Runs once the analysis choice settles. The input files are enabled as soon as anything is
	 * selected; the options, selection and output panels are disabled if the chosen analysis still
	 * lacks its key file (edge for RADA, first survival file for Kaplan-Meier) and enabled
	 * otherwise, including when nothing is selected, since neither condition then matches. The
	 * full update chain then brings visibility, output names and hints in line with the new
	 * choice.
	 */
	public void jListAnalysisValueChanged(ListSelectionEvent e) {
		if (jListAnalysis.getSelectedIndex() != -1) Err.enableComponents(inputFilesPanel, true);
		
		if ((jListAnalysis.getSelectedIndex() == 0 && jTextFieldInFileEdge.getText().equals("no file")) || (jListAnalysis.getSelectedIndex() == 1 && jTextFieldInFileSurvival1.getText().equals("no file"))) {//not ready for analysis
			Err.enableComponents(analysisOptionsPanel, false);
			Err.enableComponents(analysisSelectionPanel, false);
			Err.enableComponents(outputPanel, false);
		} else {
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
	 * Hands the description strings, the InFileWithCoords that holds the map and the text field
	 * that shows its name to the inherited manageFileSelection; the other browse handlers below
	 * follow the same pattern with their own file and field.
	 */
	public void jButtonInFileMapActionPerformed(ActionEvent e) {
		manageFileSelection("raster or vector shape", "raster or vector shape", inFileMap, jTextFieldInFileMap);
	}

	public void jButtonInFileEdgeActionPerformed(ActionEvent e) {
		manageFileSelection("edge", "edge", inFileEdge, jTextFieldInFileEdge);
	}

	public void jButtonInFileEnvelopeActionPerformed(ActionEvent e) {
		manageFileSelection("edge or location", "edge or location", inFileEnvelope, jTextFieldInFileEnvelope);
	}

	/**
	 * Once the file is chosen, set 1's pickers are preset to the file's first start and last end
	 * dates; if reading those throws, the exception is dropped and the pickers keep their earlier
	 * dates.
	 */
	public void jButtonInFileSurvival1ActionPerformed(ActionEvent e) {
		manageFileSelection("survival", "survival", inFileSurvival1, jTextFieldInFileSurvival1);
		try {
			jDatePickerSet1StartDate.setDate(inFileSurvival1.getFirstStartDate());
			jDatePickerSet1EndDate.setDate(inFileSurvival1.getLastEndDate());
		} catch (Exception e1) {
			
		}
	}

	/**
	 * Same as set 1 but fills set 2's pickers from the second survival file.
	 */
	public void jButtonInFileSurvival2ActionPerformed(ActionEvent e) {
		manageFileSelection("survival", "survival", inFileSurvival2, jTextFieldInFileSurvival2);
		try {
			jDatePickerSet2StartDate.setDate(inFileSurvival2.getFirstStartDate());
			jDatePickerSet2EndDate.setDate(inFileSurvival2.getLastEndDate());
		} catch (Exception e1) {
			
		}
	}

	/**
	 * Enables the options panel and this panel only when RADA is selected and a map is named, then
	 * refills the habitat-exclusion list from inFileMap. Vector maps supply categories 1 through
	 * ciNumCategories via getMapCatByIndex; raster maps first run setRasterCatsFromColours, then
	 * add labels 1 through ciNumCats4Analysis from cvRasterCatLabels, so index 0 of either source
	 * is never listed. Clearing the model first drops any exclusions chosen for the previous map,
	 * and the refresh after it shows the raster-method combo for a raster map.
	 */
	public void jTextFieldInFileMapActionPerformed(ActionEvent e) {
		if ((jListAnalysis.getSelectedIndex() == 0) && !jTextFieldInFileMap.getText().equals("no file")) {//rada analysis selected
			Err.enableComponents(analysisOptionsPanel, true);
			Err.enableComponents(this, true);
		}
		DefaultListModel listModel = (DefaultListModel)jListHabitatExclusion.getModel();
		listModel.clear();
		if (inFileMap.isVEC()) {
			for (int i = 1; i <= inFileMap.ciNumCategories; i++) {
				listModel.addElement(inFileMap.getMapCatByIndex(i));
			}
		} else if (inFileMap.isRST()) {
			inFileMap.setRasterCatsFromColours();
			for (int i = 1; i <= inFileMap.ciNumCats4Analysis; i++) {
				listModel.addElement((String)inFileMap.cvRasterCatLabels.elementAt(i));
			}
		}
		updateOptionsPanel();//deal with raster calculation method option
		updateSelectionPanel();
		updateOutputPanel();
		updateHints();
	}
	
	/**
	 * Clears the default panel's selections before anything else, since they were made against the
	 * previous edge file; the panels are enabled only when RADA is selected and a name other than
	 * "no file" is present.
	 */
	public void jTextFieldInFileEdgeActionPerformed(ActionEvent e) {//user hand enters edge name into box
		analysisSelectionPanel.clearAllSelections();
		if ((jListAnalysis.getSelectedIndex() == 0) && !jTextFieldInFileEdge.getText().equals("no file")) {//rada analysis selected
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
	 * Only the hints depend on the envelope file name, so nothing else is refreshed.
	 */
	public void jTextFieldInFileEnvelopeActionPerformed(ActionEvent e) {
		updateHints();
	}
	
	/**
	 * Clears set 1's selections, enables the options and KM selection panels when Kaplan-Meier is
	 * selected and a file is named, then refreshes visibility, output names and hints.
	 */
	public void jTextFieldInFileSurvival1ActionPerformed(ActionEvent e) {
		kmSet1AnalysisSelectionPanel.clearAllSelections();
		if ((jListAnalysis.getSelectedIndex() == 1) && !jTextFieldInFileSurvival1.getText().equals("no file")) {//kaplan-meier selected
			Err.enableComponents(analysisOptionsPanel, true);
			Err.enableComponents(kmAnalysisSelectionPanel, true);
			Err.enableComponents(this, true);
		}
		updateOptionsPanel();
		updateSelectionPanel();
		updateOutputPanel();
		updateHints();
	}

	
	/**
	 * Clears set 2's selections and refreshes the panels; unlike set 1, it changes no enabled
	 * state.
	 */
	public void jTextFieldInFileSurvival2ActionPerformed(ActionEvent e) {
		kmSet2AnalysisSelectionPanel.clearAllSelections();
		updateOptionsPanel();
		updateSelectionPanel();
		updateOutputPanel();
		updateHints();
	}

	/**
	 * Shared by the iterations and zero-handling lists. It refreshes the input rows (for the
	 * envelope file), the options, the output name (whose iteration suffix depends on the list)
	 * and the hints, but not the selection panels.
	 */
	public void jListRadaOptionsValueChanged(ListSelectionEvent e) {
		if (Err.listItemDeselected((JList)e.getSource())) return;//deselection event
		updateInputPanel();
		updateOptionsPanel();
		updateOutputPanel();
		updateHints();
	}
	
	/**
	 * Returns true unconditionally; both analyses on this panel are run through javaAnalyses.
	 */
	public boolean isJavaAnalysis() {
		return true;
	}

	/**
	 * Passes this panel to Rada for index 0 or to KaplanMeierSurvival for index 1 and returns
	 * their result; with no selection neither runs and false is returned.
	 */
	public boolean javaAnalyses() {
		boolean success = false;
		switch (jListAnalysis.getSelectedIndex()) {
			case 0:
				success = rada.doRadaAnalysis(this);
				break;
			case 1:
				success = kaplanMeierSurvival.doSurvivalAnalysis(this);
				break;
		}
		return success;		
	}

	/**
	 * Returns true without writing anything; the analyses here run through javaAnalyses.
	 */
	public boolean buildCommandFile() {
		return true;
	}
	
	/**
	 * Fills the inherited result fields: defaults first, with the statistics file taken from
	 * output 2 and type "location", then RADA or survival sets its own type and uses output 1 for
	 * both foreground and chart. With no selection the defaults stay, so foreground is "no file"
	 * and chart "none".
	 */
	public void setResultParameters() {
		outputForegroundFile = "no file";
		outputBackgroundFile = "no file";
		outputStatsFile = outputPanel.jTextFieldOutFile2.getText();
		outputChartFile = "none";
		outputFileType = "location";
		
		//defaults
		outputDisplayOption = 0;
		outputRangeCentresOption = 0;
		outputBackgroundVisibilityOption = 1;
		outputClippedBackground = 0;
		
		switch (jListAnalysis.getSelectedIndex()) {//depends on analysis type
			case 0://rada
				outputFileType = "rada";
				outputForegroundFile = outputPanel.jTextFieldOutFile1.getText();
				outputChartFile = outputPanel.jTextFieldOutFile1.getText();
				break;
			case 1://survival
				outputFileType = "kms";
				outputForegroundFile = outputPanel.jTextFieldOutFile1.getText();
				outputChartFile = outputPanel.jTextFieldOutFile1.getText();
				break;
		}
	}

	/**
	 * True only for index 0; with no selection both this and isSurvival return false.
	 */
	public boolean isRada() {
		if (jListAnalysis.getSelectedIndex() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only for index 1.
	 */
	public boolean isSurvival() {
		if (jListAnalysis.getSelectedIndex() == 1) {
			return true;
		}
		return false;
	}

	//declare general variables
	String endl = System.getProperty("line.separator");
	/**
	 * One Rada and one KaplanMeierSurvival instance per panel; javaAnalyses reuses them on each
	 * run.
	 */
	Rada rada = new Rada();
	KaplanMeierSurvival kaplanMeierSurvival = new KaplanMeierSurvival();
	final JFileChooser jFileChooser = new JFileChooser("");
	/**
	 * Each InFileWithCoords is handed to manageFileSelection together with its text field;
	 * inFileMap is also read for its type and categories, and the two survival files back the KM
	 * selection panels and preset the date pickers.
	 */
	InFileWithCoords inFileMap = new InFileWithCoords();
	InFileWithCoords inFileEdge = new InFileWithCoords();
	InFileWithCoords inFileEnvelope = new InFileWithCoords();
	InFileWithCoords inFileSurvival1 = new InFileWithCoords();
	InFileWithCoords inFileSurvival2 = new InFileWithCoords();
	java.util.Vector cvOptions = new java.util.Vector();
	int ciMaxRand = 0;
	
	JLabel jLabelInFileMap = new JLabel();
	JButton jButtonInFileMap = new JButton();
	JPanel jPanelMapFileButtons = new JPanel();
	JTextField jTextFieldInFileMap = new JTextField();
	JLabel jLabelInFileEdge = new JLabel();
	JButton jButtonInFileEdge = new JButton();
	JPanel jPanelEdgeFileButtons = new JPanel();
	JTextField jTextFieldInFileEdge = new JTextField();
	JLabel jLabelInFileEnvelope = new JLabel();
	JButton jButtonInFileEnvelope = new JButton();
	JPanel jPanelEnvelopeFileButtons = new JPanel();
	JTextField jTextFieldInFileEnvelope = new JTextField();
	JLabel jLabelInFileSurvival1 = new JLabel();
	JButton jButtonInFileSurvival1 = new JButton();
	JPanel jPanelSurvival1FileButtons = new JPanel();
	JTextField jTextFieldInFileSurvival1 = new JTextField();
	JLabel jLabelInFileSurvival2 = new JLabel();
	JButton jButtonInFileSurvival2 = new JButton();
	JPanel jPanelSurvival2FileButtons = new JPanel();
	JTextField jTextFieldInFileSurvival2 = new JTextField();

	JScrollPane jScrollPaneNoOptions = new JScrollPane();
	JList jListRadaOptions = new JList();
	JScrollPane jScrollPaneRadaOptions = new JScrollPane();
	JLabel jLabelZeroHandling = new JLabel();
	JList jListRadaZeroOptions = new JList();
	JScrollPane jScrollPaneRadaZeroOptions = new JScrollPane();
	JLabel jLabelHabitatExclusion = new JLabel();
	JLabel jLabelHabitatExclusion2 = new JLabel();
	JList jListHabitatExclusion = new JList();
	JScrollPane jScrollPaneHabitatExclusion = new JScrollPane();
	JLabel jLabelEnvelope = new JLabel();
	JList jListEnvelopeOptions = new JList();
	JScrollPane jScrollPaneEnvelopeOptions = new JScrollPane();
	JLabel jLabelRasterCalc = new JLabel();
	JComboBox jComboBoxRasterCalc = new JComboBox();
	JLabel jLabelOmissionThreshold = new JLabel();
	JTextField jTextFieldOmissionThreshold = new JTextField();
	JList jListKmsOptions = new JList();
	JScrollPane jScrollPaneKmsOptions = new JScrollPane();
	JLabel jLabelInterval = new JLabel();
	JComboBox jComboBoxInterval = new JComboBox();
	/**
	 * Stays null until createAnalysisOptionsPanel creates the strut, unlike the date-row struts,
	 * which are created with the field declarations below.
	 */
	Component intervalStrut = null;
	JTextField jTextFieldInterval = new JTextField();
	JPanel jPanelInterval = new JPanel();
	JLabel jLabelSet1StartTimeType = new JLabel();
	JComboBox jComboBoxSet1StartTimeType = new JComboBox();
	Component strutSet1StartDate = Box.createHorizontalStrut(10);
	DatePicker jDatePickerSet1StartDate = new DatePicker();
	JPanel jPanelSet1StartDate = new JPanel();
	JLabel jLabelSet1EndTimeType = new JLabel();
	JComboBox jComboBoxSet1EndTimeType = new JComboBox();
	DatePicker jDatePickerSet1EndDate = new DatePicker();
	JTextField jTextFieldSet1DurationDays = new JTextField();
	Component strutSet1EndDate = Box.createHorizontalStrut(10);
	JPanel jPanelSet1EndDate = new JPanel();
	JLabel jLabelSet2StartTimeType = new JLabel();
	JComboBox jComboBoxSet2StartTimeType = new JComboBox();
	Component strutSet2StartDate = Box.createHorizontalStrut(10);
	DatePicker jDatePickerSet2StartDate = new DatePicker();
	JPanel jPanelSet2StartDate = new JPanel();
	JLabel jLabelSet2EndTimeType = new JLabel();
	JComboBox jComboBoxSet2EndTimeType = new JComboBox();
	DatePicker jDatePickerSet2EndDate = new DatePicker();
	JTextField jTextFieldSet2DurationDays = new JTextField();
	Component strutSet2EndDate = Box.createHorizontalStrut(10);
	JPanel jPanelSet2EndDate = new JPanel();
	/**
	 * One formatter shared by all four date pickers; survivalFileSpecificOptionsPanels sets its
	 * zone to UTC.
	 */
	SimpleDateFormat datePickerFormat = new SimpleDateFormat("dd-MMM-yy");
	JCheckBox jCheckBoxLostAsDead = new JCheckBox();

	
	String cSWarningMessages = "";
	boolean writeLabels = false;

	/**
	 * Both stay null until createKMSelectionPanel runs; updateSelectionPanel and the survival
	 * text-field handlers dereference them.
	 */
	AnalysisSelectionPanel kmSet1AnalysisSelectionPanel;
	AnalysisSelectionPanel kmSet2AnalysisSelectionPanel;
	/**
	 * Container for the two set panels; it is shown in place of the default selection panel while
	 * Kaplan-Meier is selected.
	 */
	JPanel kmAnalysisSelectionPanel = new JPanel(); //panel to hold the analysis selection panels
}
