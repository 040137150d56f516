package ranges;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//******************************************************************************
/**
 * Habitat composition of ranges: the area of each habitat category of a vector shapes (.ves) or
 * raster (.rst) map that lies inside each range core of an edge file. The analysis runs in Java.
 * Rada uses the same area calculations through calcEdgeHabitatAreasOneElement and
 * convertMapValueAreasToCatAreas.
 */
public class HabitatAnalysisPanel extends BaseAnalysisPanel
{
  /**
   * Used by Rada only as a calculator of habitat areas, so no controls are built and no
   * ButtonPanel is needed.
   */
  public HabitatAnalysisPanel()
  {
  }

  public HabitatAnalysisPanel(ButtonPanel buttonPanel)
  {
    super(buttonPanel);

    //call functions which are common to all analysis panels
    createControls(inFileEdge);
    initialiseControls();
    updateOptionsPanel();   //must follow initialise, so can immed change
    updateSelectionPanel(); //must follow initialise, so can immed change
    updateOutputPanel();    //must follow initialise, so can immed change
    updateHints();

    // This names the help page for this panel.
    analysisHelpPage = "Habitat_Analysis";
  }

  //---------------------------------------------------------------------------
  //create only relevant controls for analysis, the common ones are done in
  //the base class
  @Override
  protected JPanel createAnalysisAndInputPanel()
  {
    Vector fvAnalyses = new Vector();
    fvAnalyses.add("habitat composition of ranges");
    jListAnalysis.setListData(fvAnalyses);
    jListAnalysis.setMinimumSize(new Dimension(10, 200));
    jListAnalysis.setPreferredSize(new Dimension(1000, 200));
    jListAnalysis.setBorder(BorderFactory.createCompoundBorder(
      jTextFieldInFileMap.getBorder(),
      BorderFactory.createEmptyBorder(2, 2, 2, 2)));
    jListAnalysis.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jListAnalysis.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        // Adjusting events are ignored so the handler runs once per finished selection.
        if (!e.getValueIsAdjusting())
          jListAnalysisValueChanged(e);
      }
    });

    JPanel analysisSelectionPanel = new JPanel();
    analysisSelectionPanel.setLayout(new BorderLayout());
    analysisSelectionPanel.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createTitledBorder(null, "Habitat Analysis",
      TitledBorder.LEFT, TitledBorder.TOP, Err.
      borderTitleFont, Color.black),
      BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    analysisSelectionPanel.add(jListAnalysis);

    //----------------------------------------------------------
    jLabelInFileMap = inputFileLabel("map file");
    jButtonInFileMap = inputFileButton();
    jButtonInFileMap.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonInFileMapActionPerformed(e);
      }
    });
    JPanel jPanelMapFileButtons = inputFileButtonPanel(jLabelInFileMap, jButtonInFileMap, 0);
    // "no file" is the sentinel that the hint and file handlers compare against.
    jTextFieldInFileMap = inputFileTextField("The vector shapes or raster map for the analysis");
    jTextFieldInFileMap.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jTextFieldInFileMapActionPerformed(e);
      }
    });

    //----------------------------------------------------------
    jLabelInFileEdge = inputFileLabel("edge file");
    jButtonInFileEdge = inputFileButton();
    jButtonInFileEdge.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonInFileEdgeActionPerformed(e);
      }
    });
    JPanel jPanelEdgeFileButtons = inputFileButtonPanel(jLabelInFileEdge, jButtonInFileEdge, 10);
    jTextFieldInFileEdge = inputFileTextField("The edge file for the analysis");
    jTextFieldInFileEdge.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jTextFieldInFileEdgeActionPerformed(e);
      }
    });

    //----------------------------------------------------------
    JPanel fillerPanel = new JPanel(); //is only there so that jpanelinputfiles fully displayed
    fillerPanel.setPreferredSize(new Dimension(10000, 1000));

    inputFilesPanel.setLayout(new BoxLayout(inputFilesPanel, BoxLayout.Y_AXIS));
    inputFilesPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.
      createTitledBorder(null, "Input Files", TitledBorder.LEFT,
      TitledBorder.TOP, Err.borderTitleFont, Color.black),
      BorderFactory.createEmptyBorder(0, 5, 5, 5)));
    inputFilesPanel.add(jPanelMapFileButtons);
    inputFilesPanel.add(jTextFieldInFileMap);
    inputFilesPanel.add(jPanelEdgeFileButtons);
    inputFilesPanel.add(jTextFieldInFileEdge);
    inputFilesPanel.add(fillerPanel);

    //----------------------------------------------------------
    JPanel analysisAndInputPanel = new JPanel();
    analysisAndInputPanel.setLayout(new BoxLayout(analysisAndInputPanel,
      BoxLayout.Y_AXIS));
    analysisAndInputPanel.setAlignmentX((float) 0.0);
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
    //option for vector maps
    JList jListNoOptions = new JList();
    jListNoOptions.setListData(new String[]
    {
      "no options available"
    });
    jListNoOptions.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    jScrollPaneNoOptions = new JScrollPane(jListNoOptions);
    jScrollPaneNoOptions.setBorder(Err.borderList);
    jScrollPaneNoOptions.setPreferredSize(new Dimension(10, 78));
    jScrollPaneNoOptions.setMaximumSize(new Dimension(Integer.MAX_VALUE,
      jScrollPaneNoOptions.getPreferredSize().height));
    jScrollPaneNoOptions.setAlignmentX(Component.LEFT_ALIGNMENT);

    //raster calculation method; the index is passed on as the raster calculation option
    jLabelRasterCalc.setText("Raster calculation method");
    jLabelRasterCalc.setAlignmentX(Component.LEFT_ALIGNMENT);
    jComboBoxRasterCalc.addItem("count cell centres (quick)");
    jComboBoxRasterCalc.addItem("partial cell areas (slow)");
    jComboBoxRasterCalc.setAlignmentX(Component.LEFT_ALIGNMENT);
    Err.setComboBorder(jComboBoxRasterCalc);
    jComboBoxRasterCalc.setMaximumSize(new Dimension(Integer.MAX_VALUE,
      jComboBoxRasterCalc.getPreferredSize().height + 2));
    jComboBoxRasterCalc.setBackground(Color.white);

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
    analysisOptionsPanel.add(jScrollPaneNoOptions);
    analysisOptionsPanel.add(jLabelRasterCalc);
    analysisOptionsPanel.add(jComboBoxRasterCalc);
    analysisOptionsPanel.add(Box.createVerticalGlue());

    return analysisOptionsPanel;
  }

  //---------------------------------------------------------------------------
  //the raster calculation method is offered only once a raster map is chosen
  @Override
  protected void updateOptionsPanel()
  {
    boolean fbRasterMap = !jTextFieldInFileMap.getText().equals("no file")
      && inFileMap.isRST();

    jScrollPaneNoOptions.setVisible(!fbRasterMap);
    jLabelRasterCalc.setVisible(fbRasterMap);
    jComboBoxRasterCalc.setVisible(fbRasterMap);
  }

  //---------------------------------------------------------------------------
  private void updateSelectionPanel()
  {
    //ranges and cores are selected, locations are never shown
    analysisSelectionPanel.showHideRanges(true);
    analysisSelectionPanel.showHideCores(true);
    analysisSelectionPanel.showHideLocations(false);

    if (jListAnalysis.getSelectedIndex() == -1 || jTextFieldInFileEdge.getText().
      equals("no file"))
      return;

    analysisSelectionPanel.resetClearButtons();
  }

  //---------------------------------------------------------------------------
  //the stats output is only shown once an edge file has been chosen
  @Override
  public void updateOutputPanel()
  {
    outputPanel.hideControls();

    if (inFileEdge.ciFileType == -1)
      return;

    outputPanel.showOutput2("Habitat statistics file");
    setNameForOutFile2();
  }

  //---------------------------------------------------------------------------
  @Override
  public void setNameForOutFile2()
  {
    String fSFileType = "stats";
    String fSOutFileName = "";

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
    //output name is built from the input edge file name and the map file name
    // e.g. edge file wolves.edg and map forest.ves give "wolves_Habitat_forest.tmp" before
    // Err.createOutFileName applies the type
    String fsNameNew = Err.removeExtension(jTextFieldInFileEdge.getText());
    fsNameNew += "_Habitat_";
    fsNameNew += Err.getFilenameWithoutExtension(jTextFieldInFileMap.getText());
    fsNameNew += ".tmp";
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
    jButtonRun.setEnabled(false);

    if (jListAnalysis.getSelectedIndex() == -1)
    {
      jTextAreaHints.setText("<html><b>Hint:</b> begin by choosing a habitat"
        + " analysis</html>");
      return;
    }

    //-------------------------------------------------------------
    if (jTextFieldInFileMap.getText().equals("no file"))
    {
      jTextAreaHints.setText("<html><b>Hint:</b> choose an input vector shapes or raster"
        + " map file by clicking the <b>browse</b> button</html>");
      return;
    }

    //-------------------------------------------------------------
    if (jTextFieldInFileEdge.getText().equals("no file"))
    {
      jTextAreaHints.setText("<html><b>Hint:</b> choose an input edge file"
        + " by clicking the <b>browse</b> button</html>");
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
    if (jListAnalysis.getSelectedIndex() != -1)
      Err.enableComponents(inputFilesPanel, true);

    updateOptionsPanel();
    updateSelectionPanel();
    updateOutputPanel();
    updateHints();
  }

  //---------------------------------------------------------------------------
  public void jButtonInFileMapActionPerformed(ActionEvent e)
  {
    manageFileSelection("raster or vector shape", "raster or vector shape", inFileMap,
      jTextFieldInFileMap);
  }

  public void jButtonInFileEdgeActionPerformed(ActionEvent e)
  {
    manageFileSelection("edge", "edge", inFileEdge, jTextFieldInFileEdge);
  }

  public void jTextFieldInFileMapActionPerformed(ActionEvent e)
  {
    if (!csDataDirectory.isEmpty())
    {
      Settings.setDataDirectory(csDataDirectory);
    }

    if (jListAnalysis.getSelectedIndex() != -1
      && !jTextFieldInFileMap.getText().equals("no file"))
      Err.enableComponents(analysisOptionsPanel, true);

    updateOptionsPanel(); //deal with raster calculation method option
    updateOutputPanel();
    updateHints();
  }

  public void jTextFieldInFileEdgeActionPerformed(ActionEvent e)
  {
    // Selections are cleared before anything else so the label row matches the new file's columns.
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
      Err.enableComponents(this, true); //to enable rungroup
    }

    updateOptionsPanel();
    updateSelectionPanel();
    updateOutputPanel();
    updateHints();
  }

  //---------------------------------------------------------------------------
  @Override
  public boolean isJavaAnalysis()
  {
    return true;
  }

  //---------------------------------------------------------------------------
  @Override
  public boolean javaAnalyses()
  {
    boolean success = false;

    switch (jListAnalysis.getSelectedIndex())
    {
      case 0: // habitat composition of ranges

        success = calcHabitatAreas();
        break;

      default:
    }

    return success;
  }

  //---------------------------------------------------------------------------
  //no command file is needed, the analysis runs in Java through javaAnalyses
  @Override
  public boolean buildCommandFile()
  {
    return true;
  }

  //------------------------------------------------------------------------------
  //writes the area of each habitat category of the map, and the whole area, of each
  //selected core of each selected range of the edge file
  //----------------------------------------------------------------------------
  public boolean calcHabitatAreas()
  {
    BufferedWriter buffWriter = null;
    RandomAccessFile fRasterFile = null;
    AnalysisInFileWithCoords fiFWCMap = null;
    AnalysisInFileWithCoords fiFWCEdge = null;
    String asOutFileName = outputPanel.jTextFieldOutFile2.getText();

    try
    {
      String fsVectorOrRaster = "vector";
      if (inFileMap.isRST())
        fsVectorOrRaster = "raster";
      int fiRasterCalcOption = jComboBoxRasterCalc.getSelectedIndex();

      // read in map file
      fiFWCMap = new AnalysisInFileWithCoords(inFileMap.csInFileName);
      if (!fiFWCMap.readInFileWithCoords(fsVectorOrRaster))
        throw new InterruptedException();

      // Vector areas are in coordinate units squared and raster areas are cell counts, so each
      // is turned into m2 by its own factor. Raster cell values are grouped into the analysis
      // categories of the map. Category labels sit at index category + 1 like the areas.
      int fiNumMapValues = fiFWCMap.ciNumCategories;
      double fdHabAreaToM2 = fiFWCMap.ciScale * fiFWCMap.ciScale;
      Vector fvCatLabels = new Vector();
      for (int fiCatNum = 0; fiCatNum <= fiNumMapValues; fiCatNum++)
        fvCatLabels.add(fiFWCMap.getMapCatByIndex(fiCatNum));
      if (fsVectorOrRaster.equals("raster"))
      {
        fiFWCMap.setRasterCatsFromColours();
        fvCatLabels = fiFWCMap.cvRasterCatLabels;
        fdHabAreaToM2 *= fiFWCMap.cfCoordUnitsPerRasterCell * fiFWCMap.cfCoordUnitsPerRasterCell;
        fRasterFile = new RandomAccessFile(fiFWCMap.csInFileName, "r");
      }

      // read in edge file
      fiFWCEdge = new AnalysisInFileWithCoords(inFileEdge.csInFileName);
      if (!fiFWCEdge.readInFileWithCoords("edge"))
        throw new InterruptedException();

      int fiNumSelectedRanges = fiFWCEdge.applySelectionCriteriaRanges(
        analysisSelectionPanel.csRangeSelStr);
      if (fiNumSelectedRanges == 0) // then none selected
        throw new InterruptedException();

      Err.addToProgressFile("Analysing map file:\n   " + inFileMap.csInFileName + "\n");
      Err.addToProgressFile("with edge file:\n   " + inFileEdge.csInFileName + "\n\n");

      buffWriter = new BufferedWriter(new FileWriter(asOutFileName));

      // write out titles: the range labels, the core, the whole core area, then one column per
      // habitat category, all areas in hectares
      buffWriter.write("\"ID\",\"AGE\",\"SEX\",\"MONTH\",\"YEAR\",\"FOC-E\",\"FOC-N\",");
      buffWriter.write("\"CORE(%)\",\"AREA(ha)\"");
      for (int fiCatNum = 1; fiCatNum < fvCatLabels.size(); fiCatNum++)
        buffWriter.write(",\"" + fvCatLabels.elementAt(fiCatNum) + "(ha)\"");
      buffWriter.write("\n");

      // Elements of one range-core follow each other in the edge file, so a row is written
      // whenever the range or the core changes, and once more after the last element.
      float[] ff_HabAreas = new float[fiNumMapValues + 1]; //area of each habitat in this core
      float ffWholeCoreArea = 0f;
      int fiFirstElemInCore = -1;
      int previousRange = -1;
      int previousCore = -1;

      for (int fiElemNum = 0; fiElemNum < fiFWCEdge.ciNumElementsInFile; fiElemNum++)
      {
        if (Thread.interrupted()) // then cancel pressed
          throw new InterruptedException();

        int currentRange = fiFWCEdge.getRangeNumForEdges(fiElemNum);
        int currentCore = fiFWCEdge.getCorePercent(fiElemNum);
        int currentCoreNum = fiFWCEdge.getCoreNumFromPercent(currentCore);
        if (!fiFWCEdge.isRangeSelected(currentRange)
          || !((fiFWCEdge.ciNumCoresInFile == 1)
            || !inFileEdge.cbCoreSelection
            || inFileEdge.isCoreSelected(currentCoreNum)))
          continue;

        if (((currentRange != previousRange) || (currentCore != previousCore))
          && (fiFirstElemInCore > -1))
        {
          writeHabitatAreasRow(buffWriter, fiFWCMap, fiFWCEdge, fiFirstElemInCore, previousCore,
            ffWholeCoreArea, ff_HabAreas, fvCatLabels, fdHabAreaToM2);
          ff_HabAreas = new float[fiNumMapValues + 1];
          ffWholeCoreArea = 0f;
          fiFirstElemInCore = -1;
        }
        if (fiFirstElemInCore == -1)
          fiFirstElemInCore = fiElemNum;

        ffWholeCoreArea = (float) calcEdgeHabitatAreasOneElement(ff_HabAreas, fiFWCMap,
          fiFWCEdge, currentRange, fiElemNum, ffWholeCoreArea, fRasterFile != null, fRasterFile,
          fsVectorOrRaster, fiRasterCalcOption);

        previousRange = currentRange;
        previousCore = currentCore;
      } //next element

      if (fiFirstElemInCore > -1)
        writeHabitatAreasRow(buffWriter, fiFWCMap, fiFWCEdge, fiFirstElemInCore, previousCore,
          ffWholeCoreArea, ff_HabAreas, fvCatLabels, fdHabAreaToM2);

      buffWriter.close();
      if (fRasterFile != null)
        fRasterFile.close();
      Err.addToProgressFile("Results filed in\n" + asOutFileName + "\n");
      fiFWCEdge.clearMemory();
      fiFWCMap.clearMemory();
      return true;
    }
    catch (InterruptedException e) // pretend exception
    {
      try
      {
        System.out.println("Analysis stopped by Cancel or Exception");
        if (buffWriter != null)
          buffWriter.close();
        if (fRasterFile != null)
          fRasterFile.close();
      }
      catch (Exception e2)
      {
        System.out.println(
          "Exception in InterruptedException in calcHabitatAreas(), prob just trying to shut something not openened yet\n"
          + e2);
      }
    }
    catch (FileNotFoundException e)
    {
      Err.boxUser("in calcHabitatAreas unable to open the following file\n"
        + asOutFileName + "\n"
        + e);
    }
    catch (IOException e)
    {
      Err.boxUser("in calcHabitatAreas unable to write or close the following out file\n"
        + asOutFileName + "\n"
        + e);
    }
    catch (Exception e)
    {
      Err.boxBug("Problem in calcHabitatAreas may be related to the following out file\n"
        + asOutFileName + "\n"
        + e);
    }
    finally
    {
      Err.closeQuietly(buffWriter);
      Err.closeQuietly(fRasterFile);
    }
    return false;
  }

  //---------------------------------------------------------------------------
  //writes one stats row for a range-core: labels, core, whole area and habitat areas in ha
  private void writeHabitatAreasRow(BufferedWriter aBuffWriter,
    AnalysisInFileWithCoords aFWCMap, AnalysisInFileWithCoords aFWCEdge, int aiFirstElemNum,
    int aiCorePercent, float afWholeCoreArea, float[] af_HabAreas, Vector avCatLabels,
    double adHabAreaToM2) throws IOException
  {
    if (aFWCMap.isRST())
      convertMapValueAreasToCatAreas(af_HabAreas, aFWCMap);

    // 10000 m2 to the hectare
    float ffWholeCoreArea = (float) (afWholeCoreArea / 10000.0);
    aFWCEdge.writeRangeLabelCommaDelim(aBuffWriter, aiFirstElemNum);
    aBuffWriter.write(aiCorePercent + ",");
    aBuffWriter.write("" + ffWholeCoreArea);
    String fsResults = "Range " + aFWCEdge.getLabelID(aiFirstElemNum) + " core "
      + aiCorePercent + "% : " + ffWholeCoreArea + " ha\n";
    for (int fiCatNum = 1; fiCatNum < avCatLabels.size(); fiCatNum++)
    {
      float ffHabArea = (float) (af_HabAreas[fiCatNum] * adHabAreaToM2 / 10000.0);
      aBuffWriter.write("," + ffHabArea);
      fsResults += "   " + avCatLabels.elementAt(fiCatNum) + " : " + ffHabArea + " ha\n";
    }
    aBuffWriter.write("\n");
    Err.addToProgressFile(fsResults);
  }

  //------------------------------------------------------------------------------
  /**
   * Adds the area of each habitat of the map that lies inside edge element aiElemNum to
   * af_HabAreas, and returns afWholeCoreArea plus the element's own area in m2. A hole element
   * takes its areas away instead.
   * Habitat areas go at index category + 1 of a vector map (the category index of its shapes),
   * in coordinate units squared. For a raster map they go at the index of the cell value in
   * cvRasterCellVals, as cell counts (option 0: cells whose centre is inside; option 1: the
   * part of each cell that is inside); convertMapValueAreasToCatAreas then groups them by
   * category. Index 0 takes what has no category.
   * The raster file is read through aRasterFile when abRasterFileOpen, otherwise it is opened
   * for this call. aiRangeNum is the range of the element.
   */
  public double calcEdgeHabitatAreasOneElement(float[] af_HabAreas,
    AnalysisInFileWithCoords aFWCMap, AnalysisInFileWithCoords aFWCEdges,
    int aiRangeNum, int aiElemNum, float afWholeCoreArea,
    boolean abRasterFileOpen, RandomAccessFile aRasterFile,
    String asVectorOrRaster, int aiRasterCalcOption)
  {
    int fiSign = 1;
    if (aFWCEdges.getIsHole(aiElemNum))
      fiSign = -1;

    Area fAreaEdge = createAreaFromElement(aFWCEdges, aiElemNum);

    if (asVectorOrRaster.equalsIgnoreCase("raster"))
    {
      RandomAccessFile fRasterFile = aRasterFile;
      try
      {
        if (!abRasterFileOpen)
          fRasterFile = new RandomAccessFile(aFWCMap.csInFileName, "r");
        addRasterCellAreas(af_HabAreas, aFWCMap, fAreaEdge, fiSign, fRasterFile,
          aiRasterCalcOption);
        if (!abRasterFileOpen)
          fRasterFile.close();
      }
      catch (IOException e)
      {
        Err.boxBug("Problem in calcEdgeHabitatAreasOneElement() reading the raster file\n"
          + aFWCMap.csInFileName + "\n" + e);
      }
    }
    else
      addVectorShapeAreas(af_HabAreas, aFWCMap, fAreaEdge, fiSign);

    return afWholeCoreArea + fiSign * aFWCEdges.calcAreaM(aiElemNum);
  }

  //---------------------------------------------------------------------------
  //overlap of the edge area with every shape of the vector map, holes of the map subtract
  private void addVectorShapeAreas(float[] af_HabAreas, AnalysisInFileWithCoords aFWCMap,
    Area aAreaEdge, int aiSign)
  {
    setMapShapeAreas(aFWCMap);
    Rectangle2D fEdgeBounds = aAreaEdge.getBounds2D();

    for (int fiShapeNum = 0; fiShapeNum < aFWCMap.ciNumElementsInFile; fiShapeNum++)
    {
      if (!ca_MapShapeBounds[fiShapeNum].intersects(fEdgeBounds))
        continue;

      Area fAreaOverlap = new Area(aAreaEdge);
      fAreaOverlap.intersect(ca_MapShapeAreas[fiShapeNum]);
      if (fAreaOverlap.isEmpty())
        continue;

      double fdOverlap = Err.calcAreaFromMultiPolyArea(fAreaOverlap, 1);
      if (aFWCMap.getIsHole(fiShapeNum))
        fdOverlap = -fdOverlap;
      af_HabAreas[aFWCMap.getLabelMapCatIndex(fiShapeNum)] += aiSign * fdOverlap;
    }
  }

  //---------------------------------------------------------------------------
  //counts the raster cells, or parts of cells, inside the edge area by cell value
  private void addRasterCellAreas(float[] af_HabAreas, AnalysisInFileWithCoords aFWCMap,
    Area aAreaEdge, int aiSign, RandomAccessFile aRasterFile, int aiRasterCalcOption)
  {
    // Row 0 is the northern edge of the raster and column 0 the western edge.
    double fdCellE = (aFWCMap.cdMaxE - aFWCMap.cdMinE) / aFWCMap.ciRasterCols;
    double fdCellN = (aFWCMap.cdMaxN - aFWCMap.cdMinN) / aFWCMap.ciRasterRows;

    // index in cvRasterCellVals of each cell value 0-255, 0 for values not in the list
    int[] fi_CellValIndex = new int[256];
    for (int fiValNum = 1; fiValNum < aFWCMap.cvRasterCellVals.size(); fiValNum++)
      fi_CellValIndex[Integer.parseInt(aFWCMap.cvRasterCellVals.elementAt(fiValNum).toString())]
        = fiValNum;

    // only the cells under the edge's bounding box are looked at
    Rectangle2D fEdgeBounds = aAreaEdge.getBounds2D();
    int fiColMin = Math.max(0, (int) Math.floor((fEdgeBounds.getMinX() - aFWCMap.cdMinE) / fdCellE));
    int fiColMax = Math.min(aFWCMap.ciRasterCols - 1,
      (int) Math.floor((fEdgeBounds.getMaxX() - aFWCMap.cdMinE) / fdCellE));
    int fiRowMin = Math.max(0, (int) Math.floor((aFWCMap.cdMaxN - fEdgeBounds.getMaxY()) / fdCellN));
    int fiRowMax = Math.min(aFWCMap.ciRasterRows - 1,
      (int) Math.floor((aFWCMap.cdMaxN - fEdgeBounds.getMinY()) / fdCellN));

    for (int fiRow = fiRowMin; fiRow <= fiRowMax; fiRow++)
      for (int fiCol = fiColMin; fiCol <= fiColMax; fiCol++)
      {
        double fdCellMinE = aFWCMap.cdMinE + fiCol * fdCellE;
        double fdCellMinN = aFWCMap.cdMaxN - (fiRow + 1) * fdCellN;
        double fdPartOfCell = 0.0;

        if (aiRasterCalcOption == 1) // partial cell areas
        {
          Rectangle2D.Double fCellRect = new Rectangle2D.Double(fdCellMinE, fdCellMinN,
            fdCellE, fdCellN);
          if (aAreaEdge.contains(fCellRect))
            fdPartOfCell = 1.0;
          else if (aAreaEdge.intersects(fCellRect))
          {
            Area fAreaCell = new Area(fCellRect);
            fAreaCell.intersect(aAreaEdge);
            fdPartOfCell = Err.calcAreaFromMultiPolyArea(fAreaCell, 1) / (fdCellE * fdCellN);
          }
        }
        else // cell centres
        {
          if (aAreaEdge.contains(fdCellMinE + fdCellE / 2.0, fdCellMinN + fdCellN / 2.0))
            fdPartOfCell = 1.0;
        }

        if (fdPartOfCell == 0.0)
          continue;

        int fiCellVal = aFWCMap.getRasterVal(fiCol, fiRow, aRasterFile);
        af_HabAreas[fi_CellValIndex[fiCellVal]] += aiSign * fdPartOfCell;
      }
  }

  //---------------------------------------------------------------------------
  //the Areas of the shapes of a vector map are made once for each map
  private void setMapShapeAreas(AnalysisInFileWithCoords aFWCMap)
  {
    if (aFWCMap == cFWCMapOfShapeAreas
      && ca_MapShapeAreas.length == aFWCMap.ciNumElementsInFile)
      return;

    ca_MapShapeAreas = new Area[aFWCMap.ciNumElementsInFile];
    ca_MapShapeBounds = new Rectangle2D[aFWCMap.ciNumElementsInFile];
    for (int fiShapeNum = 0; fiShapeNum < aFWCMap.ciNumElementsInFile; fiShapeNum++)
    {
      ca_MapShapeAreas[fiShapeNum] = createAreaFromElement(aFWCMap, fiShapeNum);
      ca_MapShapeBounds[fiShapeNum] = ca_MapShapeAreas[fiShapeNum].getBounds2D();
    }
    cFWCMapOfShapeAreas = aFWCMap;
  }

  //---------------------------------------------------------------------------
  //the polygon of one element as an Area, missing locations (-9,-9) left out
  private Area createAreaFromElement(InFileWithCoords aFWC, int aiElemNum)
  {
    Path2D.Double fPath = new Path2D.Double();
    boolean fbIsFirst = true;
    for (int fiLocNum = 0; fiLocNum < aFWC.getNumLocs(aiElemNum); fiLocNum++)
    {
      double fdE = aFWC.getE(aiElemNum, fiLocNum);
      double fdN = aFWC.getN(aiElemNum, fiLocNum);
      if (fdE == -9 && fdN == -9)
        continue;
      if (fbIsFirst)
      {
        fPath.moveTo(fdE, fdN);
        fbIsFirst = false;
      }
      else
        fPath.lineTo(fdE, fdN);
    }
    if (!fbIsFirst)
      fPath.closePath();
    return new Area(fPath);
  }

  //------------------------------------------------------------------------------
  /**
   * Turns raster areas held by cell value (index = the value's index in cvRasterCellVals) into
   * areas by analysis category (index = category number, as in cvRasterCellValCats), in place.
   * Values of the same category are summed. Index 0 keeps what has no category.
   */
  public void convertMapValueAreasToCatAreas(float[] af_HabAreas,
    AnalysisInFileWithCoords aFWCMap)
  {
    float[] ff_CatAreas = new float[af_HabAreas.length];
    ff_CatAreas[0] = af_HabAreas[0];
    for (int fiValNum = 1; fiValNum < af_HabAreas.length
      && fiValNum < aFWCMap.cvRasterCellValCats.size(); fiValNum++)
    {
      int fiCat = Integer.parseInt(aFWCMap.cvRasterCellValCats.elementAt(fiValNum).toString());
      ff_CatAreas[fiCat] += af_HabAreas[fiValNum];
    }
    System.arraycopy(ff_CatAreas, 0, af_HabAreas, 0, af_HabAreas.length);
  }

  //---------------------------------------------------------------------------
  @Override
  public void setResultParameters()
  {
    // The edge file is shown over the map.
    outputForegroundFile = inFileEdge.csInFileName;
    outputBackgroundFile = inFileMap.csInFileName;
    outputStatsFile = outputPanel.jTextFieldOutFile2.getText();
    outputChartFile = "none";
    outputFileType = "edge";
    outputDisplayOption = 0;
    outputRangeCentresOption = 0;
    outputBackgroundVisibilityOption = 2;
    outputClippedBackground = 0;
  }

  //---------------------------------------------------------------------------
  InFileWithCoords inFileMap = new InFileWithCoords();
  InFileWithCoords inFileEdge = new InFileWithCoords();

  JLabel jLabelInFileMap = new JLabel();
  JButton jButtonInFileMap = new JButton();
  JTextField jTextFieldInFileMap = new JTextField();
  JLabel jLabelInFileEdge = new JLabel();
  JButton jButtonInFileEdge = new JButton();
  JTextField jTextFieldInFileEdge = new JTextField();

  JScrollPane jScrollPaneNoOptions = new JScrollPane();
  JLabel jLabelRasterCalc = new JLabel();
  JComboBox jComboBoxRasterCalc = new JComboBox();

  /**
   * The vector map whose shapes were last turned into Areas, with those Areas and their bounds.
   */
  AnalysisInFileWithCoords cFWCMapOfShapeAreas = null;
  Area[] ca_MapShapeAreas = null;
  Rectangle2D[] ca_MapShapeBounds = null;
}
//******************************************************************************
