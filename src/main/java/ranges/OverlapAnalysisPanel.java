/*
 * Builds the Swing panel for two overlap analyses and turns its choices into a run. "range
 * overlap" writes a command file through buildCommandFile, while "overlap of ranges on locations"
 * is computed here in calcLocsInEdges. The analysis list, the options list, the two file fields
 * and the hints text share state: each event handler updates cSAnalysis or a file field, then
 * calls the update methods again, so visibility, output names and the Run button always reflect
 * the current selections. The base class drives creation and asks isJavaAnalysis, javaAnalyses,
 * buildCommandFile and setResultParameters when a run happens.
 */
package ranges;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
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

//******************************************************************************
public class OverlapAnalysisPanel extends BaseAnalysisPanel
{
  public OverlapAnalysisPanel(ButtonPanel buttonPanel)
  {
    // Subclass field initialisers such as inFileEdge run after super returns and before the next
    // line, so the objects passed to createControls already exist.
    super(buttonPanel);

    //call functions which are common to all analysis panels
    createControls(inFileEdge);
    initialiseControls();
    updateOptionsPanel();   //must follow initialise, so can immed change
    updateSelectionPanel(); //must follow initialise, so can immed change
    updateOutputPanel();    //must follow initialise, so can immed change
    updateHints();

    analysisHelpPage = "Overlap_Analysis";
  }

  //---------------------------------------------------------------------------
  //create only relevant controls for analysis, the common ones are done in
  //the base class
  @Override
  protected JPanel createAnalysisAndInputPanel()
  {
    // The order of these two entries fixes the indices 0 and 1 that every switch and index test in
    // this class relies on; reordering them changes which analysis each branch runs.
    Vector fvAnalyses = new Vector();
    fvAnalyses.add("range overlap");
    fvAnalyses.add("overlap of ranges on locations");
    jListAnalysis.setListData(fvAnalyses);
    jListAnalysis.setMinimumSize(new Dimension(10, 200));
    jListAnalysis.setPreferredSize(new Dimension(1000, 200));
    // This reads the edge text field's border before it is replaced further down, so the list gets
    // that field's default border, not Err.borderList.
    jListAnalysis.setBorder(BorderFactory.createCompoundBorder(
      jTextFieldInFileEdge.getBorder(),
      BorderFactory.createEmptyBorder(2, 2, 2, 2)));
    jListAnalysis.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jListAnalysis.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        // Acting only once the selection settles means a single handler call per user choice, not
        // one per intermediate adjusting event.
        if (!e.getValueIsAdjusting())
          jListAnalysisValueChanged(e);
      }
    });

    // This local panel hides the inherited analysisSelectionPanel inside this method; the other
    // methods' calls on analysisSelectionPanel go to the inherited object, not to this one.
    JPanel analysisSelectionPanel = new JPanel();
    analysisSelectionPanel.setLayout(new BorderLayout());
    analysisSelectionPanel.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createTitledBorder(null, "Overlap Analysis",
      TitledBorder.LEFT, TitledBorder.TOP, Err.
      borderTitleFont, Color.black),
      BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    analysisSelectionPanel.add(jListAnalysis);

    //----------------------------------------------------------

    jLabelInFileEdge.setText("edge file");
    jLabelInFileEdge.setHorizontalTextPosition((int) JLabel.CENTER);
    jLabelInFileEdge.setHorizontalAlignment((int) JLabel.LEFT);

    jButtonInFileEdge.setMaximumSize(new Dimension(90, 20));
    jButtonInFileEdge.setText("browse");
    jButtonInFileEdge.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonInFileEdgeActionPerformed(e);
      }
    });

    JPanel jPanelEdgeFileButtons = new JPanel();
    jPanelEdgeFileButtons.setLayout(new BoxLayout(jPanelEdgeFileButtons,
      BoxLayout.LINE_AXIS));
    jPanelEdgeFileButtons.setBorder(BorderFactory.createEmptyBorder(0, 1, 2, 0));
    jPanelEdgeFileButtons.add(jLabelInFileEdge);
    jPanelEdgeFileButtons.add(Box.createHorizontalGlue());
    jPanelEdgeFileButtons.add(jButtonInFileEdge);

    jTextFieldInFileEdge.setText("no file");
    jTextFieldInFileEdge.setToolTipText("The edge file for the analysis");
    jTextFieldInFileEdge.setBorder(BorderFactory.createCompoundBorder(Err.
      borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
    // The path is not typed in; it is set through the browse button, so the field is read-only and
    // forced white so it does not look disabled.
    jTextFieldInFileEdge.setEditable(false);
    jTextFieldInFileEdge.setBackground(Color.WHITE);
    jTextFieldInFileEdge.setHorizontalAlignment((int) JTextField.LEFT);
    jTextFieldInFileEdge.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jTextFieldInFileEdgeActionPerformed(e);
      }
    });

    //----------------------------------------------------------
    jLabelInFileLoc.setText("location file");
    jLabelInFileLoc.setHorizontalTextPosition((int) JLabel.CENTER);
    jLabelInFileLoc.setHorizontalAlignment((int) JLabel.LEFT);

    jButtonInFileLoc.setMaximumSize(new Dimension(90, 20));
    jButtonInFileLoc.setText("browse");
    jButtonInFileLoc.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonInFileLocActionPerformed(e);
      }
    });

    jPanelLocFileButtons.setLayout(new BoxLayout(jPanelLocFileButtons,
      BoxLayout.LINE_AXIS));
    jPanelLocFileButtons.setBorder(BorderFactory.createEmptyBorder(10, 1, 2, 0));
    // Hidden at start; jListAnalysisValueChanged makes it visible only while index 1 is selected.
    jPanelLocFileButtons.setVisible(false); // only visible for overlap on locations
    jPanelLocFileButtons.add(jLabelInFileLoc);
    jPanelLocFileButtons.add(Box.createHorizontalGlue());
    jPanelLocFileButtons.add(jButtonInFileLoc);

    jTextFieldInFileLoc.setText("no file");
    jTextFieldInFileLoc.setToolTipText(
      "The location file to run the analysis on");
    jTextFieldInFileLoc.setBorder(BorderFactory.createCompoundBorder(Err.
      borderList, BorderFactory.createEmptyBorder(2, 2, 2, 2)));
    jTextFieldInFileLoc.setVisible(false); // only visible for overlap on locations
    jTextFieldInFileLoc.setBackground(Color.WHITE);
    jTextFieldInFileLoc.setHorizontalAlignment((int) JTextField.LEFT);
    jTextFieldInFileLoc.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jTextFieldInFileLocActionPerformed(e);
      }
    });

    //----------------------------------------------------------
    JPanel fillerPanel = new JPanel(); //is only there so that jpanelinputfiles fully displayed
    // The oversized preferred size lets this panel take up spare vertical space in the Y_AXIS
    // BoxLayout, so the file rows above keep their natural heights at the top.
    fillerPanel.setPreferredSize(new Dimension(10000, 1000));

    inputFilesPanel.setLayout(new BoxLayout(inputFilesPanel, BoxLayout.Y_AXIS));
    inputFilesPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.
      createTitledBorder(null, "Input Files", TitledBorder.LEFT,
      TitledBorder.TOP, Err.borderTitleFont, Color.black),
      BorderFactory.createEmptyBorder(0, 5, 5, 5)));
    inputFilesPanel.add(jPanelEdgeFileButtons);
    inputFilesPanel.add(jTextFieldInFileEdge);
    inputFilesPanel.add(jPanelLocFileButtons);
    inputFilesPanel.add(jTextFieldInFileLoc);
    inputFilesPanel.add(fillerPanel);

    //----------------------------------------------------------
    JPanel analysisAndInputPanel = new JPanel();
    analysisAndInputPanel.setLayout(new BoxLayout(analysisAndInputPanel,
      BoxLayout.Y_AXIS));
    analysisAndInputPanel.setAlignmentX((float) 0.0);
    // The very large preferred height makes this column fill the available height, not size itself
    // to its contents.
    analysisAndInputPanel.setPreferredSize(new Dimension(200, 10000));
    analysisAndInputPanel.add(analysisSelectionPanel);
    analysisAndInputPanel.add(Box.createVerticalStrut(5));
    analysisAndInputPanel.add(inputFilesPanel);

    return analysisAndInputPanel;
  }

  //---------------------------------------------------------------------------
  @Override
  protected JPanel createAnalysisOptionsPanel()
  {
    //----------------------------------------------------------
    jListOptions.setListData(new String[]
    {
      "no options available"
    });
    jListOptions.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    jListOptions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jListOptions.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        // When the helper reports a deselection, the listener returns before recording any index,
        // so previousOptionSelection keeps the last real choice.
        if (Err.listItemDeselected((JList) e.getSource()))
          return;

        if (!e.getValueIsAdjusting())
        {
          //remember the option so it can be restored when the list is rebuilt
          if (jListOptions.getSelectedIndex() > -1)
            previousOptionSelection = jListOptions.getSelectedIndex();
          // This runs only after the selection settles, so updateOutputPanel sees the final option
          // index.
          jListOptionsValueChanged(e);
        }
      }
    });
    JScrollPane jScrollPaneOptions = new JScrollPane(jListOptions);
    jScrollPaneOptions.setBorder(Err.borderList);
    jScrollPaneOptions.setPreferredSize(new Dimension(10, 78));
    // Capping the maximum height at the 78 pixel preferred height stops BoxLayout from stretching
    // the list vertically; the width may still grow.
    jScrollPaneOptions.setMaximumSize(new Dimension(Integer.MAX_VALUE,
      jScrollPaneOptions.getPreferredSize().height));
    jScrollPaneOptions.setAlignmentX((float) .0);

    //----------------------------------------------------------
    JPanel analysisOptionsPanel = new JPanel();
    analysisOptionsPanel.setLayout(new BoxLayout(analysisOptionsPanel,
      BoxLayout.Y_AXIS));
    analysisOptionsPanel.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createEmptyBorder(0, 5, 0, 0),
      BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null,
      "Analysis Options", TitledBorder.LEFT, TitledBorder.TOP,
      Err.borderTitleFont, Color.black), BorderFactory.createEmptyBorder(5, 5, 5, 5))));
    analysisOptionsPanel.setPreferredSize(new Dimension(200, 10000));
    analysisOptionsPanel.add(jScrollPaneOptions);
    analysisOptionsPanel.add(Box.createVerticalGlue());

    return analysisOptionsPanel;
  }

  //---------------------------------------------------------------------------
  @Override
  protected void updateOptionsPanel()
  {
    // Resetting to the placeholder first means any analysis other than index 0 shows no selectable
    // options and leaves getSelectedIndex at -1.
    jListOptions.setListData(new String[]
    {
      "no options available"
    });

    if (jListAnalysis.getSelectedIndex() == 0) // range overlap
    {
      String[] listOptions =
      {
        "new range per overlapped pair",
        "union of overlaps",
        "no edge output"
      };
      // setListData clears the selection, so the stored index is applied again; it starts at 1, so
      // "union of overlaps" is preselected the first time range overlap is chosen.
      jListOptions.setListData(listOptions);
      // The option indices 0 to 2 are later passed unchanged to setContourOption in
      // buildCommandFile, so this list's order is part of what the command file means.
      jListOptions.setSelectedIndex(previousOptionSelection);
    }
  }

  //---------------------------------------------------------------------------
  private void updateSelectionPanel()
  {
    //locations are never shown; buttons reset once analysis and edge file chosen
    analysisSelectionPanel.showHideLocations(false);

    // Until both an analysis and an edge file exist, only the hide step above is applied and the
    // clear buttons are left as they are.
    if (jListAnalysis.getSelectedIndex() == -1 || jTextFieldInFileEdge.getText().
      equals("no file"))
      return;

    analysisSelectionPanel.resetClearButtons();
  }

  //---------------------------------------------------------------------------
  //outputs are only shown once an edge file has been chosen
  @Override
  public void updateOutputPanel()
  {
    outputPanel.hideControls();

    // A file type of -1 leaves every output hidden.
    if (inFileEdge.ciFileType == -1)
      return;

    // Index 2, "no edge output", suppresses the edge output; a selected index of -1 also passes
    // this test, so the edge output shows while no option is chosen.
    if (cSAnalysis.equals("2D") && jListOptions.getSelectedIndex() < 2)
    {
      outputPanel.showOutput1("Overlap edge file");
      setNameForOutFile1();
    }

    // The statistics output is shown for both analyses, including ranges on locations, where
    // calcLocsInEdges writes its table to it.
    outputPanel.showOutput2("Overlap matrix file");
    setNameForOutFile2();
  }

  //---------------------------------------------------------------------------
  @Override
  protected void setNameForOutFile1()
  {
    String fSFileType = "edge";
    String fsOutFileName = "";

    // When the box is ticked, the name is derived from the input file names; otherwise a temporary
    // name for the type is used.
    if (outputPanel.jCheckBoxOutFile1.isSelected())
      fsOutFileName = createAutoOutFileName(fSFileType);
    else
      fsOutFileName = Err.createOutFileNameTemp(fSFileType);

    outputPanel.updateFileName1(fsOutFileName, fSFileType);
  }

  //---------------------------------------------------------------------------
  @Override
  public void setNameForOutFile2()
  {
    String fSFileType = "stats";
    String fSOutFileName = "";

    // Mirrors setNameForOutFile1 for the second output, with "stats" as the file type.
    if (outputPanel.jCheckBoxOutFile2.isSelected())
      fSOutFileName = createAutoOutFileName(fSFileType);
    else
      fSOutFileName = Err.createOutFileNameTemp(fSFileType);

    outputPanel.updateFileName2(fSOutFileName, fSFileType);
  }

  //---------------------------------------------------------------------------
  @Override
  protected String createAutoOutFileName(String asFileType)
  {
    //output name is built from the input edge file name

    String fsInFileName = jTextFieldInFileEdge.getText();
    // The name always starts from the edge file path without its extension; the location file part
    // is added only for ranges on locations.
    String fsNameNew = Err.removeExtension(fsInFileName);

    if (cSAnalysis.equals("ranges_on_locs"))
    {
      fsNameNew += "_on_";
      fsNameNew += Err.getFilenameWithoutExtension(jTextFieldInFileLoc.getText());
    }
    else if (cSAnalysis.equals("2D"))
    {
      // "ovlap" is appended with no separator, so an edge name ending in "foxes" gives
      // "foxesovlap" before ".tmp" is added.
      fsNameNew += "ovlap";
    }

    fsNameNew += ".tmp";
    // The ".tmp" suffix is added before the name and type are handed to Err.createOutFileName,
    // which builds the final name.
    return Err.createOutFileName(fsNameNew, asFileType);
  }

  //---------------------------------------------------------------------------
  @Override
  protected void updateHints()
  {
    String fsReadyMsg = "<html><b>Ready for analysis</b>."
      + " Alter options or press the <b>Run Analysis</b> button.</html>";

    //clear hints and disable run, they are set again below
    jTextAreaHints.setText("");
    // Run stays disabled unless every check below passes; each failed check sets its hint and
    // returns with the button still off.
    jButtonRun.setEnabled(false);

    if (jListAnalysis.getSelectedIndex() == -1)
    {
      jTextAreaHints.setText("<html><b>Hint:</b> begin by choosing an overlap"
        + " analysis</html>");
      return;
    }

    //-------------------------------------------------------------
    if (jTextFieldInFileEdge.getText().equals("no file"))
    {
      jTextAreaHints.setText("<html><b>Hint:</b> choose an input edge file"
        + " by clicking the <b>browse</b> button</html>");
      return;
    }

    //---------------------------------------------------------------------
    if (jListAnalysis.getSelectedIndex() == 0 //range overlap
      && jListOptions.getSelectedIndex() == -1)
    {
      jTextAreaHints.setText("<html><b>Hint:</b> choose the analysis option</html>");
      return;
    }

    //---------------------------------------------------------------------
    if (jListAnalysis.getSelectedIndex() == 1 //ranges on locations
      && jTextFieldInFileLoc.getText().equals("no file"))
    {
      jTextAreaHints.setText(
        "<html><b>Hint:</b> overlap of ranges on locations requires a location file</html>");
      return;
    }

    //no hint set, so ready to run
    if (jTextAreaHints.getText().length() == 0)
    {
      jTextAreaHints.setForeground(Color.black);
      jTextAreaHints.setText(fsReadyMsg);
      jButtonRun.setEnabled(true);
    }
  }

  //---------------------------------------------------------------------------
  public void jListAnalysisValueChanged(ListSelectionEvent e)
  {
    boolean fbLocFileNeeded = false;

    // Input file controls are enabled once any analysis is chosen; a cleared selection leaves them
    // in their current state.
    if (jListAnalysis.getSelectedIndex() != -1)
      Err.enableComponents(inputFilesPanel, true);

    switch (jListAnalysis.getSelectedIndex())
    {
      case 0: // range overlap

        cSAnalysis = "2D";
        // Range overlap requires at least two ranges in the selection panel, which
        // buildCommandFile checks again before writing; ranges on locations sets no minimum.
        analysisSelectionPanel.minimumRanges = 2;
        break;

      case 1: // range overlap on locations

        cSAnalysis = "ranges_on_locs";
        analysisSelectionPanel.minimumRanges = 0;
        fbLocFileNeeded = true;
        break;

      default:
    }

    // fbLocFileNeeded is true only in case 1, so the location row is hidden for range overlap and
    // when nothing is selected.
    jPanelLocFileButtons.setVisible(fbLocFileNeeded);
    jTextFieldInFileLoc.setVisible(fbLocFileNeeded);

    // The options list is rebuilt before the output and hint updates, because both read
    // jListOptions' selected index.
    updateOptionsPanel();

    updateOutputPanel();
    updateHints();
  }

  //---------------------------------------------------------------------------
  public void jListOptionsValueChanged(ListSelectionEvent e)
  {
    updateOutputPanel();
  }

  //---------------------------------------------------------------------------
  public void jButtonInFileEdgeActionPerformed(ActionEvent e)
  {
    // The chosen file is loaded into inFileEdge and its name shown in the text field.
    manageFileSelection("edge", "edge", inFileEdge, jTextFieldInFileEdge);
  }

  public void jButtonInFileLocActionPerformed(ActionEvent e)
  {
    manageFileSelection("location", "location", inFileLoc, jTextFieldInFileLoc);
  }

  public void jTextFieldInFileEdgeActionPerformed(ActionEvent e)
  {
    // Clearing first ensures the label row has the correct number of elements for the new file.
    analysisSelectionPanel.clearAllSelections(); // ensures label row
    // has correct number of elements when switch between different files

    if (!csDataDirectory.isEmpty())
    {
      Settings.setDataDirectory(csDataDirectory);
    }

    if (jListAnalysis.getSelectedIndex() != -1
      && !jTextFieldInFileEdge.getText().equals("no file"))
    {
      Err.enableComponents(analysisOptionsPanel, true);
      Err.enableComponents(analysisSelectionPanel, true);
      // Enabling the whole panel is what also enables the run group.
      Err.enableComponents(this, true); //to enable rungroup
    }

    // All four updates run in the same order as in the constructor, so options exist before
    // outputs and hints read them.
    updateOptionsPanel();
    updateSelectionPanel();
    updateOutputPanel();
    updateHints();
  }

  //---------------------------------------------------------------------------
  public void jTextFieldInFileLocActionPerformed(ActionEvent e)
  {
    // Choosing a location file affects only selection, outputs and hints; the options list does
    // not depend on it.
    updateSelectionPanel();
    updateOutputPanel();
    updateHints();
  }

  //---------------------------------------------------------------------------
  @Override
  public boolean isJavaAnalysis()
  {
    boolean isJavaAnalysis = false;

    switch (jListAnalysis.getSelectedIndex())
    {
      case 1: // range overlap on locations

        // Only index 1 is computed in Java; index 0 goes through buildCommandFile, and -1 reports
        // false.
        isJavaAnalysis = true;
        break;

      default:
    }

    return isJavaAnalysis;
  }

  //---------------------------------------------------------------------------
  @Override
  public boolean javaAnalyses()
  {
    boolean success = false;

    switch (jListAnalysis.getSelectedIndex())
    {
      case 1: // range overlap on locations

        // For any other index nothing is computed and false is returned.
        success = calcLocsInEdges();
        break;

      default:
    }

    return success;
  }

  //---------------------------------------------------------------------------
  //creates and writes the command file to disk
  //----------------------------------------------------------------------------
  @Override
  public boolean buildCommandFile()
  {
    // Only index 0 uses a command file, so the Java analysis and an unselected list return true
    // without writing anything.
    if (jListAnalysis.getSelectedIndex() != 0) //if not one that calls command
      return true;

    Window parentWindow = SwingUtilities.getWindowAncestor(this);

    // These two type warnings only inform the user; the build still continues for both.
    if (inFileEdge.ciFileType == 17) //it's midline paths or linear
    {
      Err.boxUser("The edge file you have chosen is a midline path or"
        + " linear range file.\nOverlap analyses are not designed"
        + " to work on these linear files and may produce strange results",
        parentWindow);
    }
    else if (inFileEdge.ciFileType == 15) //it's locn buffers
    {
      Err.boxUser("The edge file you have chosen is a location buffers file.\n"
        + "This may contain multiple overlapping shapes for each range\n"
        + "as such it may produce strange results in overlap analysis\n"
        + "e.g. the overlap of a range on itself may be greater than 100%");
    }

    int fiMainRun = 0;
    int fiBackMapType = 0;
    int fiOverOrLarge = 0;
    double fdDash = 0;

    String fsInFile = inFileEdge.csInFileName;
    String fsMapFile = inFileEdge.csInFileName;
    String fsEdgeFile = outputPanel.jTextFieldOutFile1.getText();
    String fsStatsFile = outputPanel.jTextFieldOutFile2.getText();
    String fsRepeatMode = "OVERLAP";

    // Resetting every command variable first keeps values from an earlier analysis out of this
    // command file before the overlap-specific ones are set.
    commandFile.setAllVariablesToDefault();
    commandFile.setMainRun(fiMainRun);
    commandFile.setDataDirectory(Settings.csDataDirectory);
    commandFile.setInFile(fsInFile);
    // For overlap the edge file serves as both the input file and the map file.
    commandFile.setMapFile(fsMapFile);                // MD MapFile
    commandFile.setTempFile("?");
    commandFile.setEdgeFile(fsEdgeFile);
    commandFile.setStatsFile(fsStatsFile);
    commandFile.setMatrixFile("?");
    commandFile.setRepeatMode(fsRepeatMode);
    commandFile.setBatchFiles(fsInFile);
    commandFile.setRepeatFile(fsInFile);
    commandFile.setMaxLocations(inFileEdge.ciMaxCoordsInRange);  // MD maxElements
    commandFile.setNumRanges(inFileEdge.ciNumRangesInFile);
    // The flag -5 tells the external program which kind of run to perform; nothing else in this
    // class reads it.
    commandFile.setRunProgFlag(-5);
    //-------------------------

    String rangeSelectionString = analysisSelectionPanel.getRangeSelectionString();
    commandFile.setRangeSelStr(rangeSelectionString);              // MD RangeSelStr
    commandFile.setLAVSelStr("?");          // Linear area / volume
    String fsCoreSelStr = analysisSelectionPanel.getCoreSelectionString();

    commandFile.setNumCores(inFileEdge.getNumSelectedCores());
    commandFile.setWhichCores(fsCoreSelStr);

    // Passes the options list index (0, 1 or 2) directly, so it must stay aligned with the list
    // built in updateOptionsPanel.
    commandFile.setContourOption(jListOptions.getSelectedIndex()); // MD ContourOption
    commandFile.setMeansOption(fiBackMapType);
    commandFile.setOverOrLarge(fiOverOrLarge);
    commandFile.setNonstop(0);                                     // MD Nonstop
    // The grid width is set to the number of ranges in the file, matching the range count given to
    // setNumRanges.
    commandFile.setGridWidth(inFileEdge.ciNumRangesInFile);
    commandFile.setOverlayColours(fdDash);

    //-----------BEGIN HEADER VALIDATE COMMAND ARGS---------------
    int fiMaxStringLength = 91;
    // A selection string longer than 91 characters is rejected before anything is written; for
    // example, a 95 character string stops the build here.
    if (rangeSelectionString.length() > fiMaxStringLength)
    {
      Err.boxUser("The range selection string is too big.\n"
        + "It is " + rangeSelectionString.length() + "chars, it needs to be < "
        + fiMaxStringLength
        + "\nPlease reduce the number of selections or"
        + "\nchange so that selections by rank are more grouped."
        + "RangeSelStr is :\n" + rangeSelectionString, parentWindow);
      return false;
    }

    //check at least two ranges selected

    AnalysisInFileWithCoords fiFWCEdge = new AnalysisInFileWithCoords(inFileEdge.
      csInFileName);
    // The edge file is read again so that the selection string can be applied and the selected
    // ranges counted; if it cannot be read, the build fails.
    if (!fiFWCEdge.readInFileWithCoords("edge"))
    {
      Err.boxUser("Unable to check selections for overlpa analysis.",
        parentWindow);
      return false;
    }
    int fiNumSelectedRanges = fiFWCEdge.applySelectionCriteriaRanges(
      rangeSelectionString);

    // Overlap needs at least two ranges; one or zero selected ranges stops the build, so no
    // command file is written.
    if (fiNumSelectedRanges < 2)
    {
      Err.boxUser("You need to select at least two ranges for there to be"
        + " an overlap.", parentWindow);
      return false;
    }

    //------------END HEADER VALIDATE COMMAND ARGS----------------
    //create command file on disk
    if (!commandFile.fileCommandFile(Settings.commandFileName()))
    {
      return false;
    }

    // True here means the command file was written to Settings.commandFileName().
    return true;
  }

  //------------------------------------------------------------------------------
  //writes the percentage of each selected location range that falls inside
  //each selected core of each selected edge range
  //----------------------------------------------------------------------------
  public boolean calcLocsInEdges() 
  {
    BufferedWriter buffWriter = null;
    AnalysisInFileWithCoords fiFWCEdge = null;
    AnalysisInFileWithCoords fiFWCLoc = null;
    // Results go to the second output file, whose name was built by setNameForOutFile2.
    String asOutFileName = outputPanel.jTextFieldOutFile2.getText();

    try
    {
      buffWriter = new BufferedWriter(new FileWriter(asOutFileName));
      // read in edge file
      fiFWCEdge = new AnalysisInFileWithCoords(inFileEdge.csInFileName);
      fiFWCLoc = new AnalysisInFileWithCoords(inFileLoc.csInFileName);
      if (!fiFWCEdge.readInFileWithCoords("edge")
        || !fiFWCLoc.readInFileWithCoords("location"))
        throw new InterruptedException();

      // Only the edge file's selection is applied here; isRangeSelected on the location file
      // reflects whatever selection that object already holds.
      int fiNumSelectedRanges = fiFWCEdge.applySelectionCriteriaRanges(
        analysisSelectionPanel.csRangeSelStr);
      if (fiNumSelectedRanges == 0) // then none selected
        throw new InterruptedException();

      int fiNumCores = fiFWCEdge.ciNumCoresInFile;
      int fiNumEdgeRanges = fiFWCEdge.ciNumRangesInFile;
      int fiNumEdgeElements = fiFWCEdge.ciNumElementsInFile;
      int fiNumLocRanges = fiFWCLoc.ciNumRangesInFile;
      // The counts array is sized to all location ranges and indexed by the raw location range
      // number, so skipped ranges simply keep a count of zero.
      int fiNumSelectedLocRanges = fiNumLocRanges;
      int fiCorePercent;
      String fSResults;

      if (fiNumEdgeElements == 0 || fiNumEdgeRanges == 0 || fiNumCores == 0
        || fiNumLocRanges == 0)
      {
        Err.addToProgressFile(
          "Problem with input file in calcLocsInEdges one of the following is 0 when shouldn't be\n"
          + fiNumEdgeElements
          + " elements in edge file\n" + fiNumEdgeRanges
          + " ranges in edge file\n" + fiNumCores + " cores in edge file\n"
          + fiNumLocRanges + " ranges in loc file\n");
        throw new InterruptedException();
      }

      // write out titles
      buffWriter.write(
        "\"overlapID\",\"AGE\",\"SEX\",\"MONTH\",\"YEAR\",\"FOC-E\",\"FOC-N\",");
      buffWriter.write("\"CORE(%)\",");
      for (int fiLocRangeNum = 0; fiLocRangeNum < fiNumLocRanges;
        fiLocRangeNum++)
      {
        if (!fiFWCLoc.isRangeSelected(fiLocRangeNum))
          continue;
        if (fiLocRangeNum > 0)
          buffWriter.write(",");
        buffWriter.write("\"" + fiFWCLoc.getLabelID(fiLocRangeNum) + "(%)\"");
      }
      buffWriter.write("\n");

      int fiRangeNum, fiSelectedRangeNum = -1;
      for (fiRangeNum = 0; fiRangeNum < fiNumEdgeRanges; fiRangeNum++)
      {
        fSResults = "";
        // Checked once per edge range, so a cancel takes effect at the next range boundary, not in
        // the middle of one.
        if (Thread.interrupted()) // then cancel pressed
          throw new InterruptedException();
        if (!fiFWCEdge.isRangeSelected(fiRangeNum))
          continue;
        fiSelectedRangeNum++;

        int fiCoreNum, fiSelectedCoreNum = -1;
        for (fiCoreNum = 0; fiCoreNum < fiNumCores; fiCoreNum++)
        {
          // Every core is processed when the file has one core or core selection is off; otherwise
          // only selected cores are used.
          if (fiNumCores != 1 && inFileEdge.cbCoreSelection
            && !inFileEdge.isCoreSelected(fiCoreNum))
            continue;
          fiSelectedCoreNum++;
          fiCorePercent = fiFWCEdge.getCoreFromCoreNum(fiCoreNum); // corePercent
          // A fresh array for each core means each output row counts only that core's polygons.
          int[] fi_NumLocsInEachLocRange = new int[fiNumSelectedLocRanges];

          int j, fiPolyNumInRang = -1;
          for (j = 0; j < fiNumEdgeElements; j++) // go through edge file lines
          {
            // Only elements that belong to this range and have this core percentage contribute;
            // every other element is skipped.
            if (fiRangeNum != fiFWCEdge.getRangeNumForEdges(j) ||
              fiCorePercent != fiFWCEdge.getCorePercent(j)) // corePercent
              continue;

            fiPolyNumInRang++;
            // The range label and core percentage are written just once, before the first matching
            // polygon, so each core becomes one row.
            if (fiPolyNumInRang == 0) // then first element in core
            {
              fiFWCEdge.writeRangeLabelCommaDelim(buffWriter, j);
              buffWriter.write(fiCorePercent + ","); // corePercent
            }

            for (int fiLocRangeNum = 0; fiLocRangeNum < fiNumLocRanges;
              fiLocRangeNum++)
            {
              if (!fiFWCLoc.isRangeSelected(fiLocRangeNum))
                continue;

              // check all coords
              int fiNumPointsInPoly = fiFWCEdge.countPointsSelectedInPoly(j,
                fiLocRangeNum, fiFWCLoc);
              // Holes subtract their points, so an outer polygon with 10 points of location range
              // 0 and a hole inside it with 3 gives a net 7.
              if (fiFWCEdge.getIsHole(j))
                fi_NumLocsInEachLocRange[fiLocRangeNum] -= fiNumPointsInPoly;
              else
                fi_NumLocsInEachLocRange[fiLocRangeNum] += fiNumPointsInPoly;

            } //next loc range
          } //next elel

          fSResults += "Locations in " + fiCorePercent + "% core : \n"; // corePercent
          for (int fiLocRangeNum = 0; fiLocRangeNum < fiNumLocRanges;
            fiLocRangeNum++)
          {
            if (!fiFWCLoc.isRangeSelected(fiLocRangeNum))
              continue;
            // Multiplying by 100 before the integer division keeps whole-percent precision; 7 of 9
            // locations gives 700 / 9 = 77, truncated, not rounded.
            int fiPercent = 100 * fi_NumLocsInEachLocRange[fiLocRangeNum]
              / fiFWCLoc.
              getNumLocs(fiLocRangeNum);

            if (fiLocRangeNum > 0)
              buffWriter.write(",");
            buffWriter.write(fiPercent + "");
            fSResults += "Loc file range " + fiLocRangeNum + " : "
              + fi_NumLocsInEachLocRange[fiLocRangeNum]
              + " (" + fiPercent + "%)\n";
          }
          buffWriter.write("\n");

        } //next core
        // Range numbers are reported from 1; fSResults holds the summary for every core of this
        // range.
        Err.addToProgressFile(
          "Edge file range " + (fiRangeNum + 1) + " of " + fiNumEdgeRanges
          + "\n" + fSResults);
      } //next edge range

      // Memory is released only after a full run; the catch blocks release it on the failure
      // paths.
      buffWriter.close();
      Err.addToProgressFile(
        "Results filed in\n" + asOutFileName + "\n");
      fiFWCEdge.clearMemory();
      fiFWCLoc.clearMemory();
      // Only this path returns true; every catch falls through to the final return false.
      return true;

    }
    catch (InterruptedException e) // pretend exception
    {
      try
      {
        System.out.println("Analysis stopped by Cancel or Exception");
        // The writer may not yet exist if the abort came before it was opened, hence the null
        // check; any other failure in this cleanup is caught below.
        if (buffWriter != null)
          buffWriter.close();
        fiFWCEdge.clearMemory();
        fiFWCLoc.clearMemory();
      }
      catch (Exception e2)
      {
        System.out.println(
          "Exception in InterruptedException in calcLocsInEdges(), prob just trying to shut something not openened yet\n"
          + e2);
      }
    }
    catch (FileNotFoundException e)
    {
      Err.boxUser("in calcLocsInEdges unable to open the following out file\n"
        + asOutFileName + "\n"
        + e);
    }
    catch (IOException e)
    {
      Err.boxUser("in calcLocsInEdges unable to close the following out file\n"
        + asOutFileName + "\n"
        + e);
    }
    catch (Exception e)
    {
      Err.boxBug("Problem in calcLocsInEdges may be related to the following out file\n"
        + asOutFileName + "\n"
        + e);
    }
    finally
    {
      // Closing quietly here covers the exception paths; after the explicit close on success it is
      // a second close.
      Err.closeQuietly(buffWriter);
    }
    return false;
  }

  //---------------------------------------------------------------------------
  @Override
  public void setResultParameters()
  {
    // Defaults show the input edge file in the foreground with no background; the switch replaces
    // these for each analysis.
    outputForegroundFile = inFileEdge.csInFileName;
    outputBackgroundFile = "no file";
    outputStatsFile = outputPanel.jTextFieldOutFile2.getText();
    outputChartFile = "none";
    outputFileType = "edge";
    outputDisplayOption = 0;
    outputRangeCentresOption = 0;
    outputBackgroundVisibilityOption = 2;
    outputClippedBackground = 0;

    switch (jListAnalysis.getSelectedIndex())
    {
      case 0:

        // Options 0 and 1, which produce an overlap edge file, show that output in place of the
        // input edge file; option 2 keeps the input file.
        if (jListOptions.getSelectedIndex() < 2)
          outputForegroundFile = outputPanel.jTextFieldOutFile1.getText();
        break;

      case 1: // range overlap on locations

        // For ranges on locations the location file is shown behind the input edge ranges.
        outputBackgroundFile = inFileLoc.csInFileName;
        break;

      default:
    }
  }

  //---------------------------------------------------------------------------
  String cSAnalysis = "not yet chosen"; //set by jListAnalysisValueChanged

  /**
   * These hold the loaded edge and location files; manageFileSelection fills them and
   * buildCommandFile and calcLocsInEdges read their names and counts.
   */
  InFileWithCoords inFileEdge = new InFileWithCoords();
  InFileWithCoords inFileLoc = new InFileWithCoords();

  javax.swing.JLabel jLabelInFileEdge = new javax.swing.JLabel();
  javax.swing.JButton jButtonInFileEdge = new javax.swing.JButton();
  javax.swing.JTextField jTextFieldInFileEdge = new javax.swing.JTextField();
  javax.swing.JLabel jLabelInFileLoc = new javax.swing.JLabel();
  javax.swing.JButton jButtonInFileLoc = new javax.swing.JButton();
  javax.swing.JTextField jTextFieldInFileLoc = new javax.swing.JTextField();
  JPanel jPanelLocFileButtons = new JPanel();

  JList jListOptions = new JList();
  /**
   * Last real option index chosen, restored by updateOptionsPanel whenever the list is rebuilt.
   */
  int previousOptionSelection = 1;
}
//******************************************************************************
