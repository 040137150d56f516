/*
 * Reads a ranges data file in two steps and holds what it finds as mutable state: the type code,
 * extents, label tables, core percentages and one Range per labelled range. readInFile is the
 * entry point. It first calls readInFileAppendix, which looks in the last 3000 bytes for a line
 * starting with "~", parses the type code and hands the rest of that line's tokens to a reader for
 * that type. Label-bearing types then go to readInFileRangeLabels, which reads the file again from
 * the top and adds a Range for each accepted line until it meets the tilde. The type code in
 * ciFileType drives every is* predicate, and so decides parsing and descriptions; cvbRangeSelected
 * is then sized, filled with true and narrowed by applySelectionCriteriaRanges.
 */
package ranges;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.joda.time.LocalDate;

/** ********************************************************************
 InFile Class
 ********************************************************************** */
public class InFile {
    // constants
    String endl = System.getProperty("line.separator");   // carriage return chars

    /**
     * Path opened by every reader here; readInFileRangeLabels reads it again from the start after
     * readInFileAppendix has scanned its tail, and copyTo copies the whole file it names.
     */
    String csInFileName;   // the file name of this file
    /**
     * Type code from the appendix, -1 until one is read; the is* predicates and getFileType map
     * it, e.g. 0 location, 3 raster, 10 to 19 edge, 20 to 29 utilisation, 30 to 39 overlap, 50 to
     * 59 incremental, 777 image, 778 RDA, 800 survival and 801 KMS.
     */
    int ciFileType = -1;

    /**
     * Count of real age labels, which sit in cs_AgeLabels from index 1 upward because index 0
     * holds the "?" placeholder.
     */
    int ciNumAgeLabels;
    /**
     * Map readers set it straight from the appendix instead, and category names then occupy
     * cs_AgeLabels 1 to ciNumCategories.
     */
    int ciNumCategories;        // same as NumAgeLabels for LOCs and edges
    /**
     * For map files this counts colours, which readInFileAppendixMap stores as hex strings in
     * cs_SexLabels from index 1.
     */
    int ciNumSexLabels;
    /**
     * Number of location qualifying variables; their labels and spreads fill cs_LAVLabels and
     * cs_LAVSpreads from index 0, with no placeholder slot.
     */
    int ciNumLAVs;
    /**
     * Easting and northing extents read from the appendix; setAllToDefault resets them to a 0 to
     * 10 box, and isPointWithinFileExtents treats them as exclusive bounds.
     */
    double cdMinE, cdMaxE, cdMinN, cdMaxN;

    /**
     * One Range per accepted label line, in file order; every label getter and setter indexes into
     * it by range number, so a Range must be added before its fields are set.
     */
    Vector<Range> cvRanges = new Vector<>();

    /**
     * Taken from the appendix or, for overlap matrices, counted from the header row; it sizes
     * cvbRangeSelected and the selection loops.
     */
    int ciNumRangesInFile;
    /**
     * The readers here set it equal to ciNumRangesInFile, and applySelectionCriteriaRanges loops
     * over this count rather than over the range count.
     */
    int ciNumElementsInFile;   // no of polygons
    int ciScale;
    int ciNestIncluded;
    int ciMaxCoordsInRange;
    /**
     * Variant code whose meaning depends on the file type, e.g. the centre used for peeled
     * polygons or the kernel weighting, as decoded by createFileTypeDescription;
     * readInFileAppendixNotMap also copies it into ciMidlineLinearRange.
     */
    int ciContourFileType;
    /**
     * For kernel files a positive value is the hRef multiplier and 0, -1 or -2 pick an lscv
     * variant; for concave polygons a value below 1 is a fraction of the range span, otherwise
     * metres.
     */
    float cfContourSmoothConst;
    int ciGridWidth;
    /**
     * A "?" in the appendix is stored as 9; for cluster files any value of 0 or more means an
     * objective core was used.
     */
    int ciContourFitted;
    int ciNumCoresInFile;
    int ciLocResM;

    int ciRasterCols, ciRasterRows, ciNumCats4Analysis;
    /**
     * Easting span divided by ciRasterCols, e.g. extents 0 to 1000 over 250 columns give 4.0; it
     * stays 0 until a map appendix is read.
     */
    double cfCoordUnitsPerRasterCell = 0;

    /**
     * Length of every label array; since index 0 of the age and sex arrays is a placeholder, at
     * most 49 real labels pass the count check in readInFileAppendixNotMap.
     */
    static int MAXLABELSIZE = 50;
    static int ciMaxLabels = MAXLABELSIZE;
    static int ciMaxLAVs = MAXLABELSIZE;
    boolean tooManyLabels = false;        // indicates too many labels
    /**
     * Lookups in setLabelAge and setLabelSex walk these arrays until the first null, so the slots
     * after the last label must stay null.
     */
    String[] cs_AgeLabels = new String[ciMaxLabels];
    String[] cs_SexLabels = new String[ciMaxLabels];
    String[] cs_LAVLabels = new String[ciMaxLAVs];
    String[] cs_LAVSpreads = new String[ciMaxLAVs];

    /**
     * Raw core token from the appendix, either a shorthand such as "20-100/" or a slash list such
     * as "50/95/", parsed by setCorePercents.
     */
    String csCoresInFile;
    static int ciMaxCores = 20;  // maximum number of cores allowed in the format
    int ciNumHolesInFile = 0;

    /**
     * These flags say which criteria are active; clearRangeSelections resets only the flags, while
     * setAllToDefault also empties the stored vectors.
     */
    boolean cbAgeSelection = false;
    boolean cbSexSelection = false;
    boolean cbMonthSelection = false;
    boolean cbYearSelection = false;
    boolean cbRangeListSelection = false;
    /**
     * Boolean per range, grown strictly in index order by setRangeListSelections.
     */
    Vector cvbRangeListSelections = new Vector();
    boolean cb_AgeSelections[] = new boolean[ciMaxLabels];
    boolean cb_SexSelections[] = new boolean[ciMaxLabels];
    boolean cb_MonthSelections[] = new boolean[13];
    Vector cvYearSelections = new Vector();
    /**
     * When false, getNumSelectedCores and getSelectedCoreString treat every core as selected,
     * whatever cvbCoreSelections holds.
     */
    boolean cbCoreSelection = false;
    /**
     * Boolean per core, parallel to cvCorePercents, and set to true for every core by
     * setCorePercents.
     */
    Vector cvbCoreSelections = new Vector();
    /**
     * Core percentages kept as Strings such as "50"; callers parse them with Integer.parseInt, and
     * compareCorePercents compares the strings themselves.
     */
    Vector cvCorePercents = new Vector();
    Vector cvLAVSelections = new Vector();
    boolean cbLocSelection = false;

    boolean cbRandomSubsamplingOn = false;
    /**
     * Smallest and largest range year, worked out by readInFileRangeLabels as label lines are
     * accepted.
     */
    int ciLabelYearMax, ciLabelYearMin;
    /**
     * Placeholder for map category index 0; the colour at index 0 of cs_SexLabels is "#000000",
     * the same value as csUnknownColour.
     */
    static String csUnknownMapLabel = "?????";
    static String csUnknownColour = "#000000";
    /**
     * Set by checkForTimeLQVs when some LQV label is made only of the two-letter time codes.
     */
    boolean cbTimeLQVsPresent = false;
    /**
     * Rebuilt by createFileTypeDescription after each appendix that passes the type check, and
     * again by copyInFileAppendixFrom.
     */
    String csFileTypeDescription = "Ranges file";
    String csDisplayFile = "";   // display file named in incremental/utilisation appendices

    /**
     * Boolean per range; readInFile sizes it to ciNumRangesInFile and fills it with true, and
     * applySelectionCriteriaRanges then narrows it.
     */
    Vector cvbRangeSelected = new Vector();

    /**
     * readInFileAppendixNotMap copies ciContourFileType here, and createFileTypeDescription reads
     * it for type 17.
     */
    int ciMidlineLinearRange = 0;  // 1 for a midline linear range

    // for backwards compatability
    int ciOneForCTwoForBBC = 1;  // one if C coords, two if BBC

    /**
     * Index 0 holds 0 and each later entry holds the raster cell value for the category at that
     * index; these values are the keys of categoryColourHashMap.
     */
    Vector cvRasterCellVals = new Vector();

    int ciRandomSubsamplingNumber = 0;
    int ciRandomSubsamplingNumberType = 0;
    int ciRandomSubsamplingMinTimeBetweenSamples = 0;

    /**
     * Byte count read as the first token after the type code in an image appendix.
     */
    int totalImageBytes = 0;
    /**
     * Four image points paired by index with the four world points below; readInFileAppendixImage
     * fills both arrays.
     */
    Point2D.Double[] imageAlignmentCoordinates = new Point2D.Double[4];
    Point2D.Double[] worldAlignmentCoordinates = new Point2D.Double[4];
    TransformationMatrix transformMatrix;

    /**
     * Ellipsoid, longitude zone and latitude zone keep these defaults unless a "utm:" token
     * follows the type-specific fields in the appendix.
     */
    String cSReferenceEllipsoid = "WGS84";
    int ciLongitudeZone = -1;
    String cSLatitudeZone = "-";

    /**
     * Maps each raster cell value to the packed RGB int of its colour; built by
     * createCategoryColourHashMap.
     */
    Map<Integer, Integer> categoryColourHashMap = new HashMap<>();

    // below are RADA stuff
    int ciEdgeFileType = -1;
    RadaHabitatCore[][] radaHabitatCores;
    /**
     * Parsed from RDA appendix integers, where any value above zero means true.
     */
    boolean cbRadaRandomOn, cbRadaReplaceZeros = false;
    /**
     * Category names indexed from 0, unlike cs_AgeLabels; map readers copy cs_AgeLabels 1..n here
     * shifted down by one, and RDA files fill it directly.
     */
    String cs_CategoryLabels[] = new String[ciMaxLabels];

    // below are survival stuff
    int ciNumFateCodeLabels = 3; // Lost, Lived, Died
    /**
     * Filled by createFateCodes with "?" at 0 and three fates after it; slot 4 stays null and ends
     * the lookup loop in setLabelFateCode.
     */
    String cs_FateCodeLabels[] = new String[ciMaxLabels];

    public LocalDate firstStartDate = null;
    public LocalDate lastEndDate = null;

    // below are kms stuff
    int ciKmsInterval = -1;
    /**
     * The KMS counts stay -1 until readInFileAppendixKms parses them.
     */
    int ciKmsTotalIntervals = -1;
    int ciKmsTotalSets = -1;
    String csKmsSet1Name = "";
    String csKmsSet1FromDate = "";
    String csKmsSet1ToDate = "";
    String csKmsSet2Name = "";
    String csKmsSet2FromDate = "";
    String csKmsSet2ToDate = "";
    float kmsSet1Data[][];
    float kmsSet2Data[][];

    // Constructors
    public InFile() {
    }

    /**
     * Only stores the name; nothing is read until readInFile or readInFileType is called.
     */
    public InFile(String asInFileName) {
        if (Err.DEBUG) System.out.println("in IF constructor");
        setInFileName(asInFileName);
    }

    // -------- function setAllToDefault ----------
    public void setAllToDefault() {
        // Resets counts, extents, selection state and label text, but leaves cvRanges,
        // csCoresInFile, the file name, cs_CategoryLabels and categoryColourHashMap as they were.
        ciFileType = -1;                 // file type (LOC/EDG/RST/VEP/etc)
        ciNumElementsInFile = 0;
        ciNumRangesInFile = 0;
        ciNumLAVs = 0;

        ciNumAgeLabels = 0;
        ciNumSexLabels = 0;
        ciNumCategories = 0;      // number of map categories
        ciNumCats4Analysis = 0;
        ciMaxCoordsInRange = 0;

        // A fresh default extent is the box 0 to 10 in both directions rather than an empty one.
        cdMinE = 0;
        cdMaxE = 10;
        cdMinN = 0;
        cdMaxN = 10;
        ciNumHolesInFile = 0;

        // these are the various range selection techniques
        cbAgeSelection = false;
        cbSexSelection = false;
        cbMonthSelection = false;
        cbYearSelection = false;
        cbRangeListSelection = false;
        cvbRangeListSelections.clear();
        cvYearSelections.clear();

        // these are the various core selection techniques
        cbCoreSelection = false;
        cvbCoreSelections.clear();
        cvCorePercents.clear();

        cvLAVSelections.clear();
        cbLocSelection = false;
        cbRandomSubsamplingOn = false;

        cbTimeLQVsPresent = false;
        cvbRangeSelected.clear();
        ciMidlineLinearRange = 0;
        ciOneForCTwoForBBC = 1;
        cvRasterCellVals.clear();

        // clear and deallocate the Labelling data
        for (int i = 0; i < ciMaxLabels; i++) {
            // Every slot is nulled because label lookups stop at the first null, so stale labels
            // past a new, smaller count would otherwise still be matched.
            cs_AgeLabels[i] = null;
            cs_SexLabels[i] = null;
        }
        for (int i = 0; i < ciMaxLAVs; i++) {
            cs_LAVLabels[i] = null;
            cs_LAVSpreads[i] = null;
        }
    }

    //-------------- function readInFile --------------
    public boolean readInFile(String asFileTypeWanted)  // reads in an inFile
    {
        // Names rejected by Err.isFileNameRanges6Compatible end the read before the file is
        // opened.
        if (!Err.isFileNameRanges6Compatible(csInFileName)) return false;

        boolean fbReadSuccess = true;

        // Overlap matrices carry no appendix on this path, so only the range count is taken from
        // their header row; with Err.BBC set they go through the appendix path like the other
        // types.
        if (!Err.BBC && asFileTypeWanted.equals("overlap matrix")) {
            fbReadSuccess = readNumRangesFromOverlapMatrix();
        } else {
            fbReadSuccess = readInFileAppendix(asFileTypeWanted);
            // Map, utilisation and incremental reads stop after the appendix; other types read
            // their label lines and then start with every range selected.
            if (fbReadSuccess && !asFileTypeWanted.equals("map") && !asFileTypeWanted.equals("utilisation") && !asFileTypeWanted.equals("incremental")) {
                fbReadSuccess = readInFileRangeLabels(asFileTypeWanted);
                // setSize must come before the loop, because setRangeSelected ignores any index
                // not below the vector's size.
                cvbRangeSelected.setSize(ciNumRangesInFile);
                for (int fiRangeNum = 0; fiRangeNum < ciNumRangesInFile; fiRangeNum++) {
                    setRangeSelected(fiRangeNum, true);
                }
            }
        }
        return fbReadSuccess;
    }


    //-------------- readNumRangesFromOverlapMatrix --------------
    public boolean readNumRangesFromOverlapMatrix() {
        // Only the header row is read, then split on commas into column headings.
        try {
            String sLine;
            BufferedReader in = new BufferedReader(new FileReader(csInFileName));

            sLine = in.readLine();
            in.close();

            String[] tokens = sLine.split(",");
            int fiNumColumns = tokens.length;
            // A file whose first heading lacks "overlap" is rejected and reported through
            // Err.boxUser.
            if (!tokens[0].contains("overlap")) {
                Err.boxUser("This file is not an overlap matrix file." + "\n" + "\n" +
                        "Try recreating it again in overlap analysis." + "\n");
                return false;
            }
            // Headings before index 7, or before index 8 when heading 7 is a core percentage, are
            // label columns; each later heading containing "%" counts as one range, so 8 label
            // columns followed by "A%","B%","C%" give 3. A header shorter than 8 columns or an
            // empty file throws, and the catch reports it.
            int fiNumLabelColumns = 7;   // this number will be incremented below in next test
            if (tokens[7].contains("core%") || tokens[7].equalsIgnoreCase("\"CORE(%)\"")) {
                fiNumLabelColumns = 8;
            }
            ciNumRangesInFile = 0;
            for (int i = fiNumLabelColumns; i < fiNumColumns; i++) {
                if (tokens[i].contains("%")) {
                    ciNumRangesInFile++;
                }
            }
        } catch (Exception e) {
            Err.boxUser("Problem with reading overlap matrix file, perhaps it has been corrupted." + "\n" +
                    "Try recreating it again in overlap analysis." + "\n" + e);
            return false;
        }
        return true;
    }

    public String getLabelID(int aiShapeNum) {
        // An index past the end is reported and answered with "999" instead of throwing; a
        // negative index still throws.
        if (aiShapeNum >= cvRanges.size()) {
            Err.boxBug("In InFile.getLabelID trying to get an element beyond size of Vector" + "\n" +
                    "Vector size  =  " + cvRanges.size() + "\n" +
                    "Trying to get element " + aiShapeNum);
            return "999";
        } else {
            return ((Range) cvRanges.elementAt(aiShapeNum)).cvLabelID;
        }
    }

    public String getLabelAge(int aiRangeNum) {
        // Turns the stored age index into its text; index 0 gives the "?" placeholder.
        return cs_AgeLabels[getLabelAgeIndex(aiRangeNum)];
    }

    public int getLabelAgeIndex(int aiRangeNum) {
        return ((Range) cvRanges.elementAt(aiRangeNum)).ciLabelAge;
    }

    public String getAgeLabelByIndex(int aiIndex) {
        return cs_AgeLabels[aiIndex];
    }

    public void setAgeLabelByIndex(int aiIndex, String asLabel) {
        cs_AgeLabels[aiIndex] = asLabel;
    }

    /**
     * Map categories share cs_AgeLabels with age labels, so these accessors and the age ones read
     * and write the same slots.
     */
    public String getMapCatByIndex(int aiIndex) {
        return cs_AgeLabels[aiIndex];
    }

    public void setMapCatByIndex(int aiIndex, String asLabel) {
        cs_AgeLabels[aiIndex] = asLabel;
    }

    /**
     * Reads the zero-based category copy, so index 0 here is the category that getMapCatByIndex
     * finds at index 1.
     */
    public String getNewMapCatByIndex(int aiIndex) {
        return cs_CategoryLabels[aiIndex];
    }

    public void setNewMapCatByIndex(int aiIndex, String asLabel) {
        cs_CategoryLabels[aiIndex] = asLabel;
    }

    /**
     * An element's map category is stored in the age field of its Range.
     */
    public String getLabelMapCat(int aiElemNum) {
        return getLabelAge(aiElemNum);
    }

    public int getLabelMapCatIndex(int aiElemNum) {
        return getLabelAgeIndex(aiElemNum);
    }

    public String getLabelSex(int aiRangeNum) {
        // For map files this yields a colour hex string, because colours are stored in
        // cs_SexLabels.
        return cs_SexLabels[getLabelSexIndex(aiRangeNum)];
    }

    public int getLabelSexIndex(int aiRangeNum) {
        // A bad index is reported and answered with 0, the placeholder index.
        try {
            return ((Range) cvRanges.elementAt(aiRangeNum)).ciLabelSex;
        } catch (Exception e) {
            Err.boxBug("error in getLabelSexIndex()" +
                    "\n" + "trying to get Element at " + aiRangeNum + " size of vector = " + cvRanges.size() + "\n" + e);
            return 0;
        }
    }

    public int getLabelMonth(int aiRangeNum) {
        return ((Range) cvRanges.elementAt(aiRangeNum)).ciLabelMonth;
    }

    public int getLabelYear(int aiRangeNum) {
        return ((Range) cvRanges.elementAt(aiRangeNum)).ciLabelYear;
    }

    public double getLabelNestE(int aiRangeNum) {
        // -9 is the no-value marker, and it is also returned when the index is bad.
        double ff = -9;
        try {
            ff = ((Range) cvRanges.elementAt(aiRangeNum)).cfLabelNestE;
        } catch (Exception e) {
            System.out.println("possible problem in getLabelNestE, range=" + aiRangeNum +
                    " size of vector=" + cvRanges.size() + "\nJava error :" + e.toString());
        }
        return ff;
    }

    public String getLabelNestEasString(int aiRangeNum) {
        double ffE = ((Range) cvRanges.elementAt(aiRangeNum)).cfLabelNestE;
        String fsE = "";
        // Values within 0.00001 of a whole number print without decimals, e.g. 512300.0 gives
        // "512300" and -9.0 gives "-9", while 12.5 gives "12.5".
        if (Math.abs(ffE % 1.) < 0.00001) {
            fsE = "" + (int) ffE;
        } else {
            fsE = "" + ffE;
        }
        return fsE;
    }

    public double getLabelNestN(int aiRangeNum) {
        double ff = -9;
        try {
            ff = ((Range) cvRanges.elementAt(aiRangeNum)).cfLabelNestN;
        } catch (Exception e) {
            System.out.println("possible problem in getLabelNestN, range=" + aiRangeNum +
                    " size of vector=" + cvRanges.size() + "\nJava error :" + e.toString());
        }
        return ff;
    }

    public String getLabelNestNasString(int aiRangeNum) {
        double ffN = ((Range) cvRanges.elementAt(aiRangeNum)).cfLabelNestN;
        String fsN = "";
        // Same formatting rule as getLabelNestEasString, applied to the northing.
        if (Math.abs(ffN % 1.) < 0.00001) {
            fsN = "" + (int) ffN;
        } else {
            fsN = "" + ffN;
        }
        return fsN;
    }

    public boolean getRangeListSelections(int aiRangeNum) {
        // Throws if no Boolean was stored at that index.
        Boolean fB = (Boolean) cvbRangeListSelections.elementAt(aiRangeNum);
        return fB.booleanValue();
    }

    public boolean isCoreSelected(int aiCoreNum) {
        // A bad index is reported and answered with false.
        try {
            Boolean fB = (Boolean) cvbCoreSelections.elementAt(aiCoreNum);
            return fB.booleanValue();
        } catch (Exception e) {
            Err.boxBug("error in isCoreSelected()" +
                    "\n" + "CoreNum " + aiCoreNum + " size of vector = " + cvbCoreSelections.size() + "\n" + e);
            return false;
        }
    }

    public int getCoreFromCoreNum(int aiCoreNum) {
        try {
            // Percentages are stored as strings, so each lookup parses one; a bad index or text is
            // reported and answered with 0.
            int fiCore = Integer.parseInt(cvCorePercents.elementAt(aiCoreNum).toString());
            return fiCore;
        } catch (Exception e) {
            Err.boxBug("error in getCoreFromCoreNum()" +
                    "\n" + "CoreNum " + aiCoreNum + " size of vector = " + cvCorePercents.size() + "\n" + e);
            return 0;
        }
    }

    public int getCoreNumFromPercent(int aiCorePercent) {
        // for MCP files which do not have a core in the file
        boolean fbFoundMatch = false;
        int fiCoreNum = 0, fiCorePercentTest;

        // With a single core any requested percent maps to index 0.
        if (cvCorePercents.size() == 1) {
            return 0;
        }
        // Linear search for the first stored percent equal to the argument; setting the loop index
        // to the size ends the loop at that match. If none matches, Err.boxBug reports it and
        // index 0 is returned.
        for (int fiCoreTestNum = 0; fiCoreTestNum < cvCorePercents.size(); fiCoreTestNum++) {
            fiCorePercentTest = Integer.parseInt(cvCorePercents.elementAt(fiCoreTestNum).toString());
            if (fiCorePercentTest == aiCorePercent) {
                fiCoreNum = fiCoreTestNum;
                fiCoreTestNum = cvCorePercents.size();  // like Break but ok since no donext needed in this for loop
                fbFoundMatch = true;
            }
        }
        if (!fbFoundMatch) {
            Err.boxBug("failed to find match in getCoreNumFromPercent()" +
                    "\n" + "CorePercent " + aiCorePercent + " size of vector = " + cvCorePercents.size() + "\n");
        }
        return fiCoreNum;
    }

    public int getNumSelectedCores() {
        int fiNumSelectedCores = 0;
        for (int fiCoreNum = 0; fiCoreNum < cvbCoreSelections.size(); fiCoreNum++) {
            // Every core counts while core selection is off; otherwise only those marked true in
            // cvbCoreSelections.
            if (cbCoreSelection == false || isCoreSelected(fiCoreNum)) {
                fiNumSelectedCores++;
            }
        }
        return fiNumSelectedCores;
    }

    public String getSelectedCoreString() {
        String selectedCores = "";
        for (int fiCoreNum = 0; fiCoreNum < cvbCoreSelections.size(); fiCoreNum++) {
            if (cbCoreSelection == false || isCoreSelected(fiCoreNum)) {
                // Builds a slash-terminated list, e.g. cores 50 and 95 both selected give
                // "50/95/".
                selectedCores += getCoreFromCoreNum(fiCoreNum) + "/";
            }
        }
        return selectedCores;
    }
    // --- all the EDG functions

    /**
     * ****************************************************************************************************************
     * **** **** is the setInFileType, getFileType etc *** EDG == RangeEdgeProject LOC = Location Contour RST =
     * FixedBandwidthContour file OVE = Overlap matrix Axx = Axx vector Lxx = Lxx vector VEP VEL VEC xxx = general
     * matches
     * *****************************************************************************************************************
     */
    public String getFileType() {
        // Codes outside the listed values, including 800 and 801, give "unknown" even though isSRV
        // and isKMS recognise those two.
        if (ciFileType == 0) {
            return "LOC";
        }
        if (ciFileType == 1 || ciFileType == 6) {
            return "VEL";
        }
        if (ciFileType == 2 || ciFileType == 7) {
            return "VES";
        }
        if (ciFileType == 3) {
            return "RST";
        }
        if (ciFileType == 4 || ciFileType == 5) {
            return "VEP";
        }
        if (ciFileType >= 10 && ciFileType < 20) {
            return "EDG";
        }
        if (ciFileType >= 20 && ciFileType < 30) {
            return "UTI";
        }
        if (ciFileType >= 30 && ciFileType < 40) {
            return "OVE";
        }
        if (ciFileType >= 50 && ciFileType < 60) {
            return "INC";
        }
        if (ciFileType == 777) {
            return "IMA";
        }
        if (ciFileType == 778) {
            return "RDA";
        }
        return "unknown";
    }

    public boolean isLOC() {
        if (ciFileType == 0) {
            return true;
        }
        return false;
    }

    public boolean isVEP() {
        if (ciFileType == 4 ||
                ciFileType == 5) {
            return true;
        }
        return false;
    }

    public boolean isVEL() {
        if (ciFileType == 1 ||
                ciFileType == 6) {
            return true;
        }
        return false;
    }

    public boolean isVES() {
        if (ciFileType == 2 ||
                ciFileType == 7) {
            return true;
        }
        return false;
    }

    /**
     * True for every code of the point, line and shape predicates, i.e. codes 1, 2, 4, 5, 6 and 7.
     */
    public boolean isVEC() {
        if (ciFileType == 4 ||
                ciFileType == 5 ||
                ciFileType == 1 ||
                ciFileType == 6 ||
                ciFileType == 2 ||
                ciFileType == 7) {
            return true;
        }
        return false;
    }

    public boolean isRST() {
        if (ciFileType == 3) {
            return true;
        }
        return false;
    }

    public boolean isEDG() {
        // Same 10 to 19 band that getFileType reports as "EDG"; createFileTypeDescription shifts
        // utilisation and incremental codes onto this band.
        if (ciFileType >= 10 &&
                ciFileType <= 19) {
            return true;
        }
        return false;
    }

    public boolean isIMA() {
        if (ciFileType == 777) {
            return true;
        }
        return false;
    }

    public boolean isRDA() {
        if (ciFileType == 778) {
            return true;
        }
        return false;
    }

    public boolean isSRV() {
        if (ciFileType == 800) {
            return true;
        }
        return false;
    }

    public boolean isKMS() {
        if (ciFileType == 801) {
            return true;
        }
        return false;
    }

    public boolean isOVE() {
        if (ciFileType >= 30 &&
                ciFileType <= 39) {
            return true;
        }
        return false;
    }

    public boolean isUTI() {
        if (ciFileType >= 20 &&
                ciFileType <= 29) {
            return true;
        }
        return false;
    }

    public boolean isINC() {
        if (ciFileType >= 50 &&
                ciFileType <= 59) {
            return true;
        }
        return false;
    }

    public void setMinE(double adMinE) {
        cdMinE = adMinE;
    }

    void setInFileName(String as) {
        csInFileName = as;
    }

    // ----- function setLabelsAllDefault -----
    public void setLabelsAllDefault(int aiShapeNum) {
        // The Range at aiShapeNum must already be in cvRanges; every field is reset, with the ID
        // set one-based, e.g. index 0 gets ID "1".
        System.out.println("Setting first ID to" + (aiShapeNum + 1));
        setLabelID((aiShapeNum + 1) + "", aiShapeNum);  // if 1st element (0) labelID will be 1 because on screen always set from one
        setLabelAgeIndex(0, aiShapeNum);
        setLabelSexIndex(0, aiShapeNum);
        // -9 marks an unset date part or coordinate, the same value anyRangeHasFocalSite and
        // readInFileRangeLabels test for.
        setLabelStartDay(-9, aiShapeNum);
        setLabelMonth(-9, aiShapeNum);
        setLabelYear(-9, aiShapeNum);
        setLabelEndDay(-9, aiShapeNum);
        setLabelEndMonth(-9, aiShapeNum);
        setLabelEndYear(-9, aiShapeNum);
        setLabelNestE(-9.0, aiShapeNum);
        setLabelNestN(-9.0, aiShapeNum);
        setLabelFateCodeIndex(0, aiShapeNum);
    }

    // ----- function setLabelID -----
    public void setLabelID(String asLabelID, int aiShapeNum) {
        // Indices above the vector's size are reported through Err.boxBug and nothing is set.
        if (aiShapeNum > cvRanges.size()) {
            Err.boxBug("In InFile.setLabelID trying to set an element beyond size of Vector" + "\n" +
                    "Vector size  =  " + cvRanges.size() + "\n" +
                    "Trying to set element " + aiShapeNum);
        } else {
            ((Range) cvRanges.elementAt(aiShapeNum)).cvLabelID = asLabelID;
        }
    }

    // ----- function setLabelAgeIndex -----
    public void setLabelAgeIndex(int aiLabelAge, int aiShapeNum) {
        if (aiShapeNum > cvRanges.size()) {
            Err.boxBug("In InFile.setLabelAge(int, int) trying to set an element beyond size of Vector" + "\n" +
                    "Vector size  =  " + cvRanges.size() + "\n" +
                    "Trying to set element " + aiShapeNum);
        } else {
            ((Range) cvRanges.elementAt(aiShapeNum)).ciLabelAge = aiLabelAge;
        }
    }

    public boolean setLabelAge(String asLabelAge, int aiRangeNum) {
        int fiAgeLabelNum = -1;
        int fiAgeLabelNumTest;

        // Case-insensitive linear search up to the first null slot; with duplicate labels the last
        // match wins.
        for (fiAgeLabelNumTest = 0; cs_AgeLabels[fiAgeLabelNumTest] != null; fiAgeLabelNumTest++) {
            if (cs_AgeLabels[fiAgeLabelNumTest].compareToIgnoreCase(asLabelAge) == 0) {
                fiAgeLabelNum = fiAgeLabelNumTest;
            }
        }
        if (fiAgeLabelNum != -1) {
            setLabelAgeIndex(fiAgeLabelNum, aiRangeNum);
            // In vector files the colour index is set to the category index as well, so each
            // category takes the colour stored at the same position.
            if (isVEC()) {
                setLabelSexIndex(fiAgeLabelNum, aiRangeNum);
            }
            return true;
        } else {
            // On a miss the range is left unchanged; the printed message lists every known label
            // and false is returned.
            String fsAllLabels = "";
            for (fiAgeLabelNumTest = 0; cs_AgeLabels[fiAgeLabelNumTest] != null; fiAgeLabelNumTest++) {
                fsAllLabels += cs_AgeLabels[fiAgeLabelNumTest] + " ";
            }
            String fsText = "";
            if (isLOC()) {
                fsText = "range age label";
            } else {
                fsText = "map category label";
            }

            System.out.println("Problem with a " + fsText + "\n" +
                    "the following label : " + asLabelAge + "\n" +
                    "is not one of the label options" + "\n" +
                    fsAllLabels + "\n" + "the offending label will be set to " + cs_AgeLabels[0]);
            System.out.println("ciNumCategories=" + ciNumCategories);

            return false;
        }
    }

    // ----- function setLabelSexIndex -----
    public void setLabelSexIndex(int aiLabelSex, int aiShapeNum) {
        if (aiShapeNum > cvRanges.size()) {
            Err.boxBug("In InFile.setLabelSex(int, int) trying to set an element beyond size of Vector" + "\n" +
                    "Vector size  =  " + cvRanges.size() + "\n" +
                    "Trying to set element " + aiShapeNum);
        } else {
            ((Range) cvRanges.elementAt(aiShapeNum)).ciLabelSex = aiLabelSex;
        }
    }

    public boolean setLabelSex(String asLabelSex, int aiRangeNum) {
        int fiSexLabelNum = -1;
        int fiSexLabelNumTest;

        // Same case-insensitive search as setLabelAge, stopping at the first null and letting the
        // last duplicate win; a miss is reported through Err.boxUser and leaves the range
        // unchanged.
        for (fiSexLabelNumTest = 0; cs_SexLabels[fiSexLabelNumTest] != null; fiSexLabelNumTest++) {
            if (cs_SexLabels[fiSexLabelNumTest].compareToIgnoreCase(asLabelSex) == 0) {
                fiSexLabelNum = fiSexLabelNumTest;
            }
        }
        if (fiSexLabelNum != -1) {
            setLabelSexIndex(fiSexLabelNum, aiRangeNum);
            return true;
        } else {
            String fsAllLabels = "";
            for (fiSexLabelNumTest = 0; cs_SexLabels[fiSexLabelNumTest] != null; fiSexLabelNumTest++) {
                fsAllLabels += cs_SexLabels[fiSexLabelNumTest] + " ";
            }
            Err.boxUser("Problem with a range Sex label" + "\n" +
                    "the following label : " + asLabelSex + "\n" +
                    "is not one of the label options" + "\n" +
                    fsAllLabels + "\n" +
                    "the offending label will be set to ?");
            return false;
        }
    }

    // ----- function setLabelMonth -----
    public void setLabelMonth(int aiLabel, int aiRangeNum) {
        if (aiRangeNum > cvRanges.size()) {
            Err.boxBug("In InFile.setLabelMonth trying to set an element beyond size of Vector" + "\n" +
                    "Vector size  =  " + cvRanges.size() + "\n" +
                    "Trying to set element " + aiRangeNum);
        } else {
            ((Range) cvRanges.elementAt(aiRangeNum)).ciLabelMonth = aiLabel;
        }
    }

    // ----- function setLabelYear -----
    public void setLabelYear(int aiLabel, int aiRangeNum) {
        if (aiRangeNum > cvRanges.size()) {
            Err.boxBug("In InFile.setLabelYear trying to set an element beyond size of Vector" + "\n" +
                    "Vector size  =  " + cvRanges.size() + "\n" +
                    "Trying to set element " + aiRangeNum);
        } else {
            ((Range) cvRanges.elementAt(aiRangeNum)).ciLabelYear = aiLabel;
        }
    }

    // ----- function setLabelNestE -----
    public void setLabelNestE(double afLabel, int aiRangeNum) {
        if (aiRangeNum > cvRanges.size()) {
            Err.boxBug("In InFile.setLabelNestE trying to set an element beyond size of Vector" + "\n" +
                    "Vector size  =  " + cvRanges.size() + "\n" +
                    "Trying to set element " + aiRangeNum);
        } else {
            ((Range) cvRanges.elementAt(aiRangeNum)).cfLabelNestE = afLabel;
        }
    }

    // ----- function setLabelNestN -----
    public void setLabelNestN(double afLabel, int aiRangeNum) {
        if (aiRangeNum > cvRanges.size()) {
            Err.boxBug("In InFile.setLabelNestE trying to set an element beyond size of Vector" + "\n" +
                    "Vector size  =  " + cvRanges.size() + "\n" +
                    "Trying to set element " + aiRangeNum);
        } else {
            ((Range) cvRanges.elementAt(aiRangeNum)).cfLabelNestN = afLabel;
        }
    }

    public boolean anyRangeHasFocalSite() {
        boolean anyRangeHasFocalSite = false;

        for (int aiRangeNum = 0; aiRangeNum < cvRanges.size(); aiRangeNum++) {
            Range range = (Range) cvRanges.elementAt(aiRangeNum);
            // A range counts only when both coordinates differ from the -9.0 marker; one missing
            // coordinate does not qualify.
            if (range.cfLabelNestE != -9.0 && range.cfLabelNestN != -9.0) {
                anyRangeHasFocalSite = true;
                break;
            }
        }
        return anyRangeHasFocalSite;
    }

    // ----- function setRangeListSelections -----
    public void setRangeListSelections(boolean aB, int aiRangeNum) {
        // Entries must be written in index order: an index equal to the size appends, a smaller
        // one overwrites, and a larger one is reported and dropped.
        if (aiRangeNum == cvbRangeListSelections.size()) {
            cvbRangeListSelections.add(new Boolean(aB));
        } else if (aiRangeNum > cvbRangeListSelections.size()) {
            Err.boxBug("In InFile.setRangeListSelections trying to set an element beyond size of Vector" + "\n" +
                    "Vector size  =  " + cvbRangeListSelections.size() + "\n" +
                    "Trying to set element " + aiRangeNum);
        } else {
            cvbRangeListSelections.setElementAt(new Boolean(aB), aiRangeNum);
        }
    }

    // ----- function setCoreSelections -----
    public void setCoreSelections(boolean aB, int aiCoreNum) {
        // Same append-or-overwrite rule as setRangeListSelections; setCorePercents relies on it by
        // passing 0, 1, 2 and so on in turn.
        if (aiCoreNum == cvbCoreSelections.size()) {
            cvbCoreSelections.add(new Boolean(aB));
        } else if (aiCoreNum > cvbCoreSelections.size()) {
            Err.boxBug("In InFile.setCoreSelections trying to set an element beyond size of Vector" + "\n" +
                    "Vector size  =  " + cvbCoreSelections.size() + "\n" +
                    "Trying to set element " + aiCoreNum);
        } else {
            cvbCoreSelections.setElementAt(new Boolean(aB), aiCoreNum);
        }
    }

    //-------------- function readInFileAppendix --------------
    public boolean readInFileAppendix(String asFileTypeWanted)  // reads in an inFile
    {
        // Stays false unless a type-specific reader succeeds, so a wrong type or an absent
        // appendix returns false.
        boolean fbSuccess = false;
        RandomAccessFile in = null;

        try {
            String sLine;
            in = new RandomAccessFile(csInFileName, "r");
            StringTokenizer st, st2;

            long flFileLength = in.length();

            // Only the last 3000 bytes are scanned, so the appendix must lie within them; the
            // first line read after the seek may be partial, which only matters if it begins with
            // "~". RandomAccessFile.readLine maps each byte to one char, so multi-byte text is not
            // decoded.
            if (flFileLength > 3000) {
                in.seek(flFileLength - 3000);
            }

            boolean fbFileHasAnAppendix = false;

            // Every tilde line found is processed, so when there is more than one the last one
            // decides the final state.
            while ((sLine = in.readLine()) != null) {
                st = new StringTokenizer(sLine);
                if (st.countTokens() != 0) {
                    String fsFirstStringInLine = st.nextToken();
                    if (fsFirstStringInLine.equals("~")) {
                        fbFileHasAnAppendix = true;
                        boolean fbAppendixOnOtherLine = false;
                        if (st.countTokens() == 0) // if no data on the line after tilde, get next line
                        {
                            fbAppendixOnOtherLine = true;
                            // When the tilde stands alone, the data comes from the second line
                            // after it and the line in between is skipped.
                            sLine = in.readLine();
                            sLine = in.readLine();
                        }
                        st2 = new StringTokenizer(sLine);
                        if (!fbAppendixOnOtherLine) { // need to skip over the tilde
                            st2.nextToken();
                        }
                        // The type code is the first data token, and it must be stored before
                        // checkFileTypeInAppendix and the predicates below run.
                        ciFileType = Integer.parseInt(st2.nextToken());
                        // A type mismatch is reported there and nothing else is parsed, leaving
                        // fbSuccess false.
                        if (checkFileTypeInAppendix(asFileTypeWanted)) {
                            if (isVEC() || isRST()) {
                                fbSuccess = readInFileAppendixMap(st2, in);
                            } else if (isLOC() || isEDG()) {
                                fbSuccess = readInFileAppendixNotMap(st2, in);
                            } else if (isINC() || isUTI()) {
                                // Tokens are dropped until two remain; the first of those is the
                                // display file name, stored in the file with its spaces escaped.
                                while (st2.countTokens() != 2) {
                                    st2.nextToken();
                                }  // get rid of various inc/uti specs
                                csDisplayFile = Err.descapeSpaces(st2.nextToken());
                                fbSuccess = true;
                            } else if (isIMA()) {
                                fbSuccess = readInFileAppendixImage(st2, in);
                            } else if (isRDA()) {
                                fbSuccess = readInFileAppendixRada(st2, in);
                            } else if (isSRV()) {
                                fbSuccess = readInFileAppendixSurvival(st2, in);
                            } else if (isKMS()) {
                                fbSuccess = readInFileAppendixKms(st2, in);
                            }

                            // Tokens the type reader left over are scanned for
                            // "utm:ELLIPSOID/ZONE/LATITUDE", e.g. "utm:WGS84/33/N" sets zone 33
                            // and latitude zone "N". A tokenizer replaced inside
                            // readInFileAppendixMap is local to that method, so only tokens left
                            // on the tilde line are seen here.
                            while (st2.hasMoreTokens()) {
                                String nextToken = st2.nextToken();
                                if (nextToken.startsWith("utm:")) {
                                    String params = nextToken.replace("utm:", "");
                                    String[] utmParams = params.split("/");
                                    cSReferenceEllipsoid = utmParams[0];
                                    ciLongitudeZone = Integer.parseInt(utmParams[1]);
                                    cSLatitudeZone = utmParams[2];
                                }
                            }

                            // Each accepted appendix switches off the selection flags left by any
                            // earlier file.
                            clearStoredSelections();
                            if (fbFileHasAnAppendix) {
                                csFileTypeDescription = createFileTypeDescription();
                            }
                        }
                    }
                }
            }
            in.close();
            // Without any tilde line the problem is reported and false is returned.
            if (!fbFileHasAnAppendix) {
                Err.boxUser("Unable to open Ranges file in readInFileAppendix(). The file does not have an appropriate appendix.");
            }
        } catch (Exception except) {
            // On any exception, such as an absent file or a token that fails to parse, the file is
            // closed and false is returned.
            Err.closeQuietly(in);
            Err.boxUser("Error in function InFile.readInFileAppendix()." + "\n" +
                    " Filename:" + csInFileName + "\n" + except.toString());
            return false;
        }
        return fbSuccess;
    }

    public boolean checkFileTypeInAppendix(String asFileTypeWanted) {
        // Only the branch for the wanted type is tested; a wanted type with no branch here, such
        // as "map" or "survival", passes.
        boolean fbFileOK = true;

        if (asFileTypeWanted.equals("location") && !isLOC()) {
            Err.boxUser("This is not a location file. Please choose one.");
            fbFileOK = false;
        } else if ((asFileTypeWanted == "edge" || asFileTypeWanted == "uti_edg") && !isEDG()) {
            Err.boxUser("This is not an edge file. Please choose one.");
            fbFileOK = false;
        } else if (asFileTypeWanted == "overlap matrix" && !isOVE()) {
            Err.boxUser("This is not an overlap matrix file. Please choose one.");
            fbFileOK = false;
        } else if (asFileTypeWanted.equals("raster") && !isRST()) {
            Err.boxUser("This is not a raster file. Please choose one.");
            fbFileOK = false;
        } else if (asFileTypeWanted.equals("vector") && !isVEC()) {
            Err.boxUser("This is not a vector map file. Please choose one.");
            fbFileOK = false;
        } else if (asFileTypeWanted.equals("midline") && ciFileType != 6) {
            Err.boxUser("This is not a vector midline file. Please choose one.");
            fbFileOK = false;
        } else if (asFileTypeWanted.equals("edge or vector shape")) {
            if (!isVES() && !isEDG()) {
                Err.boxUser("This is not an edge or vector shape file. Please choose one.");
                fbFileOK = false;
            }
        } else if (asFileTypeWanted.equals("edge or location")) {
            if (!isLOC() && !isEDG()) {
                Err.boxUser("This is not an edge or location file. Please choose one.");
                fbFileOK = false;
            }
        } else if (asFileTypeWanted == "utilisation" && !isUTI()) {
            Err.boxUser("This is not a utilisation file. Please choose one.");
            fbFileOK = false;
        } else if (asFileTypeWanted == "incremental" && !isINC()) {
            Err.boxUser("This is not a incremental file. Please choose one.");
            fbFileOK = false;
        } else if (asFileTypeWanted == "site" && !isVEP()) {
            Err.boxUser("This is not a sites file. Please choose one.");
            fbFileOK = false;
        } else if (asFileTypeWanted == "raster or vector shape" && !isVES() && !isRST()) {
            Err.boxUser("This is not a vector or raster map file. Please choose one.");
            fbFileOK = false;
        }

        return fbFileOK;
    }

    //-------------- function readInFileAppendixNotMap --------------
    public boolean readInFileAppendixNotMap(StringTokenizer st2, RandomAccessFile in)  // reads in an inFile
    {
        String fsTmp;

        try {
            // Token order after the type: age, sex and LQV counts, the four extents, range count,
            // scale, nest flag, maximum coordinates, one ignored token, contour type, smoothing
            // constant, grid width, fitted flag, compatibility marker, core count and location
            // resolution; then labels, LQV labels, LQV spreads and, for edges, the core string.
            ciNumAgeLabels = Integer.parseInt(st2.nextToken());
            ciNumCategories = ciNumAgeLabels;   // total map categories (0 to ciNumCategories)
            ciNumSexLabels = Integer.parseInt(st2.nextToken());
            ciNumLAVs = Integer.parseInt(st2.nextToken());

            // Index 0 is reserved for "?", so counts must stay below ciMaxLabels; LQVs start at
            // index 0 and may fill all ciMaxLAVs slots.
            if (ciNumAgeLabels >= ciMaxLabels || ciNumSexLabels >= ciMaxLabels) {
                Err.boxUser("too many age or sex labels in this file, max allowed=" + (ciMaxLabels - 1));
                return false;
            }
            if (ciNumLAVs > ciMaxLAVs) {
                Err.boxUser("too many LQVs in this file, max allowed=" + ciMaxLAVs);
                return false;
            }

            setMinE(Double.parseDouble(st2.nextToken()));
            cdMaxE = Double.parseDouble(st2.nextToken());
            cdMinN = Double.parseDouble(st2.nextToken());
            cdMaxN = Double.parseDouble(st2.nextToken());
            ciNumRangesInFile = Integer.parseInt(st2.nextToken());
            // if no ranges defined in LOC then set to one
            if (ciNumRangesInFile == 0 && isLOC()) {
                ciNumRangesInFile = 1;
            }

            // Each range is one element for these types.
            ciNumElementsInFile = ciNumRangesInFile;

            ciScale = Integer.parseInt(st2.nextToken());
            ciNestIncluded = Integer.parseInt(st2.nextToken());
            ciMaxCoordsInRange = Integer.parseInt(st2.nextToken());
            st2.nextToken();
            ciContourFileType = Integer.parseInt(st2.nextToken());

            ciMidlineLinearRange = ciContourFileType;

            cfContourSmoothConst = Float.parseFloat(st2.nextToken());
            ciGridWidth = Integer.parseInt(st2.nextToken());
            fsTmp = st2.nextToken();
            // A "?" fitted flag is stored as 9.
            if (fsTmp.equals("?")) {
                fsTmp = "9";
            }
            ciContourFitted = Integer.parseInt(fsTmp);
            // The token "77" marks C coordinates; anything else marks the older BBC form.
            if (st2.nextToken().equals("77")) {
                ciOneForCTwoForBBC = 1;
            } // check for backwards compatability, BBC
            else {
                ciOneForCTwoForBBC = 2;
            }
            ciNumCoresInFile = Integer.parseInt(st2.nextToken());
            ciLocResM = Integer.parseInt(st2.nextToken());

            // Index 0 is the "?" placeholder that unknown ranges point to; real labels start at 1.
            cs_AgeLabels[0] = "?";
            for (int fiI = 1; fiI <= ciNumAgeLabels; fiI++) {
                cs_AgeLabels[fiI] = st2.nextToken();
            }
            cs_SexLabels[0] = "?";
            for (int fiI = 1; fiI <= ciNumSexLabels; fiI++) {
                cs_SexLabels[fiI] = st2.nextToken();
            }
            for (int fiI = 0; fiI < ciNumLAVs; fiI++) {
                cs_LAVLabels[fiI] = st2.nextToken();
            }
            // Time LQV detection needs only the labels, so it runs before the spreads are read.
            checkForTimeLQVs();
            for (int fiI = 0; fiI < ciNumLAVs; fiI++) {
                cs_LAVSpreads[fiI] = st2.nextToken();
            }

            // Only edge files carry the core string, and a failure in setCorePercents fails the
            // whole read.
            if (isEDG()) {
                csCoresInFile = st2.nextToken();
                boolean fbSuccess = setCorePercents();
                if (!fbSuccess) {
                    return false;
                }
            }
        } catch (Exception except) {
            Err.boxUser("problem with the input file in InFile.readInFileAppendixNotMap(): " + "\n" + csInFileName +
                    "\n" + except.toString());
            return false;
        }
        return true;
    }


    //-------------- function readInFileAppendixMap --------------
    public boolean readInFileAppendixMap(StringTokenizer st2, RandomAccessFile in)  // reads in an inFile
    {
        try {
            // Token order: category count, colour count, one ignored token, four extents, raster
            // columns, scale, an ignored token, raster rows, categories for analysis, a shape
            // flag, six ignored tokens, then category names, colours and, for rasters, cell
            // values.
            ciNumCategories = Integer.parseInt(st2.nextToken());
            ciNumSexLabels = Integer.parseInt(st2.nextToken());
            st2.nextToken();
            setMinE(Double.parseDouble(st2.nextToken()));
            cdMaxE = Double.parseDouble(st2.nextToken());
            cdMinN = Double.parseDouble(st2.nextToken());
            cdMaxN = Double.parseDouble(st2.nextToken());
            ciRasterCols = Integer.parseInt(st2.nextToken());
            ciScale = Integer.parseInt(st2.nextToken());
            st2.nextToken();
            ciRasterRows = Integer.parseInt(st2.nextToken());
            ciNumCats4Analysis = Integer.parseInt(st2.nextToken());

            // The division is in double, so zero columns give Infinity or NaN rather than an
            // exception; the result is rounded through float before being stored.
            cfCoordUnitsPerRasterCell = (float) ((cdMaxE - cdMinE) / ciRasterCols);

            // a vector shapes file with this value set to 1 becomes file type 5
            int fiVar14 = Integer.parseInt(st2.nextToken());
            if (ciFileType == 2 && fiVar14 == 1) {
                ciFileType = 5;
            }

            for (int i = 15; i < 21; i++) st2.nextToken();// skip the next six tokens

            // Category index 0 is the unknown label, so real categories run from 1 to
            // ciNumCategories.
            cs_AgeLabels[0] = csUnknownMapLabel;

            for (int fiI = 1; fiI <= ciNumCategories; fiI++) {
                cs_AgeLabels[fiI] = st2.nextToken();
                if (Err.DEBUG)
                    System.out.println("num categories=" + ciNumCategories + "  cat" + fiI + " = " + cs_AgeLabels[fiI]);
            }

            // category labels start as copies of the map category labels
            for (int fiI = 0; fiI < ciNumCategories; fiI++) {
                cs_CategoryLabels[fiI] = cs_AgeLabels[fiI + 1];
            }

            if (Err.DEBUG) System.out.println("after labels, tokens remaining=" + st2.countTokens());

            // The check is made only when the labels used up the line exactly; the new tokenizer
            // replaces st2 inside this method only.
            if (st2.countTokens() == 0) {  // colours continue on the next line
                String sLine = in.readLine();
                st2 = new StringTokenizer(sLine);
            }

            if (Err.DEBUG) System.out.println("numColours=" + ciNumSexLabels);
            // Colour 0 is "#000000" for the unknown category; each later colour token is converted
            // by Colour.colourStringToHex.
            cs_SexLabels[0] = "#000000";
            for (int fiI = 1; fiI <= ciNumSexLabels; fiI++) {
                cs_SexLabels[fiI] = Colour.colourStringToHex(st2.nextToken(), 4);
                if (Err.DEBUG) System.out.println("Colour" + fiI + " = " + cs_SexLabels[fiI]);
            }

            // Rasters then read their cell values from the same tokenizer and build the colour
            // map; a false from the cell list fails the read.
            if (isRST()) {
                if (readRasterCellValuesList(st2)) {
                    createCategoryColourHashMap();
                } else {
                    return false;
                }
            }

        } catch (Exception except) {
            Err.boxUser("problem with the input file in InFile.readInFileAppendixMap(): " + "\n" + csInFileName +
                    "\n" + except.toString());
            return false;
        }
        return true;
    }

    /**
     * If this is an image, get the information on coordinates from the appendix.
     */
    public boolean readInFileAppendixImage(StringTokenizer st2, RandomAccessFile in) {
        try {
            // Seventeen tokens: the byte count, then four image x y pairs and four world x y pairs
            // in matching order; a short line throws and returns false.
            totalImageBytes = Integer.parseInt(st2.nextToken());
            imageAlignmentCoordinates[0] = new Point2D.Double(Double.parseDouble(st2.nextToken()), Double.parseDouble(st2.nextToken()));
            imageAlignmentCoordinates[1] = new Point2D.Double(Double.parseDouble(st2.nextToken()), Double.parseDouble(st2.nextToken()));
            imageAlignmentCoordinates[2] = new Point2D.Double(Double.parseDouble(st2.nextToken()), Double.parseDouble(st2.nextToken()));
            imageAlignmentCoordinates[3] = new Point2D.Double(Double.parseDouble(st2.nextToken()), Double.parseDouble(st2.nextToken()));
            worldAlignmentCoordinates[0] = new Point2D.Double(Double.parseDouble(st2.nextToken()), Double.parseDouble(st2.nextToken()));
            worldAlignmentCoordinates[1] = new Point2D.Double(Double.parseDouble(st2.nextToken()), Double.parseDouble(st2.nextToken()));
            worldAlignmentCoordinates[2] = new Point2D.Double(Double.parseDouble(st2.nextToken()), Double.parseDouble(st2.nextToken()));
            worldAlignmentCoordinates[3] = new Point2D.Double(Double.parseDouble(st2.nextToken()), Double.parseDouble(st2.nextToken()));
            // Image coordinates use scale 1.
            ciScale = 1;
        } catch (Exception except) {
            Err.boxUser("problem with the input file in InFile.readInFileAppendixImage(): " + "\n" + csInFileName +
                    "\n" + except.toString());
            return false;
        }
        return true;
    }

    public boolean readRasterCellValuesList(StringTokenizer st2) {
        int fiVal;
        // files without a readable cell value list get a sequential list instead, so this never fails
        try {
            // Index 0 is fixed at 0 so list positions line up with category indices.
            cvRasterCellVals.clear();
            cvRasterCellVals.addElement(new Integer(0));
            for (int fiI = 1; fiI <= ciNumCategories; fiI++) {
                fiVal = new Integer(st2.nextToken()).intValue();
                // A zero is not appended, so every later value sits one position lower than its
                // category.
                if (fiVal == 0) {
                    System.out.println("##warning stopping adding a later 0 to rasterCellValues");
                } else {
                    cvRasterCellVals.add(fiVal);
                }
                if (Err.DEBUG)
                    System.out.println("num cellvals=" + ciNumCategories + "  val" + fiI + " = " + cvRasterCellVals.elementAt(fiI));
            }
        } catch (Exception e) {
            // Any parse failure or missing token replaces the whole list with 0 followed by 1 to
            // ciNumCategories, e.g. [0, 1, 2, 3] for three categories, so this method returns true
            // in every case.
            cvRasterCellVals.clear();
            cvRasterCellVals.addElement(new Integer(0));
            for (int fiI = 1; fiI <= ciNumCategories; fiI++) {
                cvRasterCellVals.add(new Integer(fiI));
            }
            System.out.println("Reading new raster cell vals list, probably a r6 file, creating sequential list up to " + ciNumCategories);
        }
        return true;
    }

    public void createCategoryColourHashMap() {
        // Pairs the cell value at each index 0 to ciNumCategories with the colour at the same
        // index of cs_SexLabels, so cell value 0 maps to the colour "#000000"; both lists need
        // ciNumCategories + 1 entries or elementAt throws, which readInFileAppendixMap catches and
        // reports.
        for (int x = 0; x < ciNumCategories + 1; x++) {
            categoryColourHashMap.put((Integer) cvRasterCellVals.elementAt(x), Colour.javaColorFromString(cs_SexLabels[x]).getRGB());
        }
    }

    public boolean compareCorePercents(InFile aIFWCToCompare) {
        boolean theSame = true;

        // Lists of different lengths differ; otherwise entries are compared as strings in order,
        // so "50" and "050" differ, and so do the same percents in another order.
        if (cvCorePercents.size() != aIFWCToCompare.cvCorePercents.size()) return false;

        for (int core = 0; core < cvCorePercents.size(); core++) {
            String percent = (String) cvCorePercents.get(core);
            String comparePercent = (String) aIFWCToCompare.cvCorePercents.get(core);

            if (!percent.equals(comparePercent)) {
                theSame = false;
                break;
            }
        }
        return theSame;
    }

    //-------------- function setCorePercents --------------
    public boolean setCorePercents() {
        // Rebuilds cvCorePercents and cvbCoreSelections from csCoresInFile and marks every core
        // selected.
        int fiCoreNum;

        cvCorePercents.clear();
        cvbCoreSelections.clear();

        int fiNumCores = 0;
        StringTokenizer stCore;
        // Splitting on slash and space turns "50/95/" into the tokens "50" and "95".
        stCore = new StringTokenizer(csCoresInFile, "/ ");

        int fiLargestCore = 100;

        if (csCoresInFile.equals("20-100/") || csCoresInFile.equals("20-99/")) {
            // 17 cores from 20 in steps of 5, the last one being the largest core
            fiNumCores = 17;
            // The last core is 99 instead of 100 for ellipses, for kernel or harmonic mean files
            // with ciContourFitted 1, and for RDA files written as "20-99/"; so "20-100/" on a
            // kernel file with fitted 0 gives 20, 25, ..., 95, 100.
            if (ciFileType == 16 ||
                    (ciFileType == 18 || ciFileType == 19) && ciContourFitted == 1 ||
                    ciFileType == 778 && csCoresInFile.equals("20-99/"))
            {
                fiLargestCore = 99;
            }
            for (fiCoreNum = 0; fiCoreNum < fiNumCores; fiCoreNum++) {
                setCoreSelections(true, fiCoreNum);
            }
            // The first 16 percents step by 5 from 20 up to 95, then the largest core is appended
            // as the 17th.
            for (fiCoreNum = 0; fiCoreNum < fiNumCores - 1; fiCoreNum++) {
                cvCorePercents.add("" + (20 + fiCoreNum * 5));
            }
            cvCorePercents.add("" + fiLargestCore);
        } else {
            // Any other string is a literal list; each entry must be an integer from 1 to 100, and
            // a bad one stops with false, leaving the entries already added in place.
            fiNumCores = stCore.countTokens();
            fiCoreNum = 0;

            while (stCore.hasMoreTokens()) {
                String fsEdge = stCore.nextToken();
                cvCorePercents.add(fsEdge);
                setCoreSelections(true, fiCoreNum);   // set the core as selected
                fiCoreNum++;
                try {
                    int fiEdge = Integer.parseInt(fsEdge);
                    if (fiEdge >= 1 && fiEdge <= 100) {
                        if (Err.DEBUG) System.out.println("core " + (fiCoreNum + 1) + " = " + fiEdge);
                    } else {
                        Err.boxUser("one of the cores (" + fiEdge + ") from the edge file is not an integer between 1 & 100");
                        return false;
                    }
                } catch (Exception e3) {
                    Err.boxUser("one of the cores (" + fsEdge + ") from the edge file is not an integer ");
                    return false;
                }
            }
        }
        if (Err.DEBUG) {
            System.out.println("Core string =" + csCoresInFile);
            for (fiCoreNum = 0; fiCoreNum < fiNumCores; fiCoreNum++) {
                System.out.println((fiCoreNum + 1) + " " + cvCorePercents.elementAt(fiCoreNum));
            }
        }
        return true;
    }


    public boolean copyInFileAppendixFrom(InFile inFileOther) {
        int fiI;

        try {

            // Copies appendix-level state only; ranges, selections, raster cell values, the colour
            // map and the display file stay as they were.
            ciFileType = inFileOther.ciFileType;   // file type (LOC/EDG/RST/VEP)

            ciNumAgeLabels = inFileOther.ciNumAgeLabels;
            // The category count is taken from the age count for every type, as
            // readInFileAppendixNotMap does.
            ciNumCategories = ciNumAgeLabels;   // total map categories (0 to ciNumCategories)
            ciNumSexLabels = inFileOther.ciNumSexLabels;
            ciNumLAVs = inFileOther.ciNumLAVs;

            setMinE(inFileOther.cdMinE);
            cdMaxE = inFileOther.cdMaxE;
            cdMinN = inFileOther.cdMinN;
            cdMaxN = inFileOther.cdMaxN;
            ciNumRangesInFile = inFileOther.ciNumRangesInFile;

            ciNumElementsInFile = inFileOther.ciNumRangesInFile;
            ciRasterCols = inFileOther.ciRasterCols;
            ciScale = inFileOther.ciScale;
            ciNestIncluded = inFileOther.ciNestIncluded;
            ciMaxCoordsInRange = inFileOther.ciMaxCoordsInRange;
            ciRasterRows = inFileOther.ciRasterRows;
            ciNumCats4Analysis = inFileOther.ciNumCats4Analysis;

            ciContourFileType = inFileOther.ciContourFileType;

            cfContourSmoothConst = inFileOther.cfContourSmoothConst;
            ciGridWidth = inFileOther.ciGridWidth;
            ciContourFitted = inFileOther.ciContourFitted;
            ciNumCoresInFile = inFileOther.ciNumCoresInFile;

            ciLocResM = inFileOther.ciLocResM;

            // Label copies run from 0 to the count inclusive so the placeholder slot comes along;
            // LQVs start at 0.
            for (fiI = 0; fiI <= ciNumAgeLabels; fiI++) {
                cs_AgeLabels[fiI] = inFileOther.cs_AgeLabels[fiI];
            }
            for (fiI = 0; fiI <= ciNumSexLabels; fiI++) {
                cs_SexLabels[fiI] = inFileOther.cs_SexLabels[fiI];
            }
            for (fiI = 0; fiI < ciNumLAVs; fiI++) {
                cs_LAVLabels[fiI] = inFileOther.cs_LAVLabels[fiI];
            }
            checkForTimeLQVs();

            for (fiI = 0; fiI < ciNumLAVs; fiI++) {
                cs_LAVSpreads[fiI] = inFileOther.cs_LAVSpreads[fiI];
            }

            csCoresInFile = inFileOther.csCoresInFile;

            // Only element references are copied into the cleared list, so the percent strings are
            // shared between the two objects.
            cvCorePercents.clear();
            for (fiI = 0; fiI < inFileOther.cvCorePercents.size(); fiI++) {
                cvCorePercents.add(inFileOther.cvCorePercents.elementAt(fiI));
            }

            // Rebuilt only after the fields it reads have been copied.
            csFileTypeDescription = createFileTypeDescription();

            cSReferenceEllipsoid = inFileOther.cSReferenceEllipsoid;
            ciLongitudeZone = inFileOther.ciLongitudeZone;
            cSLatitudeZone = inFileOther.cSLatitudeZone;
        } catch (Exception except) {
            Err.boxUser("problem with copyInFileAppendixFrom(): " + "\n" + except.toString());
            return false;
        }

        return true;
    }

    //-------------- function readInFileType --------------
    public boolean readInFileType()  // reads in an inFile's type from its appendix
    {
        // Uses the same tail scan as readInFileAppendix but stores only the type code, so with
        // several tilde lines the last one wins; without any it reports the problem and returns
        // false.
        RandomAccessFile in = null;
        try {
            String sLine;
            in = new RandomAccessFile(csInFileName, "r");
            StringTokenizer st;
            StringTokenizer st2;
            int fiRangeNum = 0;

            long flFileLength = in.length();

            if (flFileLength > 3000) {
                in.seek(flFileLength - 3000);
            }

            boolean fbFileHasAnAppendix = false;

            while ((sLine = in.readLine()) != null) {
                st = new StringTokenizer(sLine);
                if (st.countTokens() != 0) {
                    String fsFirstStringInLine = st.nextToken();
                    if (fsFirstStringInLine.equals("~")) {
                        fbFileHasAnAppendix = true;
                        boolean fbAppendixOnOtherLine = false;
                        if (st.countTokens() == 0) // if no data on the line after tilde, get next line
                        {
                            fbAppendixOnOtherLine = true;
                            sLine = in.readLine();
                            sLine = in.readLine();
                        }
                        st2 = new StringTokenizer(sLine);
                        if (!fbAppendixOnOtherLine) { // need to skip over the tilde
                            st2.nextToken();
                        }
                        if (Err.DEBUG) System.out.println("appendix2: " + sLine);
                        ciFileType = Integer.parseInt(st2.nextToken());
                    }
                }
            }
            if (!fbFileHasAnAppendix) {
                Err.boxUser("Unable to read Ranges file type. File does not have the appropriate appendix.");
            }
            in.close();
            return fbFileHasAnAppendix;
        } catch (Exception except) {
            Err.closeQuietly(in);
            Err.boxUser("problem with the input file in InFile.readInFileType(): " + "\n" + csInFileName +
                    "\n" + except.toString());
            return false;
        }
    }

    public void checkForTimeLQVs() {
        // Two passes over the LQV labels: the first warns once if any label exactly matches a near
        // miss such as "MM" or "date", the second flags genuine time LQVs.
        cbTimeLQVsPresent = false;
        String fsLabel, fsTwoChars;
        String[] fs_TimeStrings = {"YY", "MO", "DD", "HH", "MI", "SS"};  // MI = minutes - could also be miles run together

        boolean fbNotQuiteTimeLQVsPresent = false;

        String[] fs_NotQuiteTimeStrings = {"MM", "yy", "mo", "dd", "hh", "mi", "ss", "date", "time", "hours", "minutes", "Date", "Time", "Hours", "Minutes"};

        for (int fiLAVNum = 0; fiLAVNum < ciNumLAVs; fiLAVNum++) {  // check for MM, yy etc.. if present warn user about time LQV capability
            for (int j = 0; j < Array.getLength(fs_NotQuiteTimeStrings); j++) {
                if (cs_LAVLabels[fiLAVNum].equals(fs_NotQuiteTimeStrings[j])) {
                    fbNotQuiteTimeLQVsPresent = true;
                    break;
                }
            }
        }
        if (fbNotQuiteTimeLQVsPresent) {
            Err.boxWarningNoChoice("One of your Location Qualifying Variables is one of the following:" + "\n" +
                    "    MM, yy, mo, dd, hh, mi, ss, date, time, hours, minutes, Date, Time, Hours, Minutes" + "\n" +
                    "This is fine unless you wanted that LQV to code time information." + "\n" +
                    "TIME LQV labels must be uppercase (YY,MO,DD,HH,MI,SS)." + "\n" +
                    "Note particularly that MM does not code time (MO=months, MI=minutes)."
                    + "\n" + "\n" +
                    "Use MODIFY in 'Input and Graphics' to change LQV labels." + "\n" + "\n");
        }

        // now to see if they are any of the timeLQVs
        for (int fiLAVNum = 0; fiLAVNum < ciNumLAVs; fiLAVNum++) {
            // A label is a time LQV when its length is even and every two-character chunk is one
            // of the codes, e.g. "YYMODD" qualifies, "YYMM" fails at "MM", and odd-length "HHMIS"
            // is not tested.
            fsLabel = cs_LAVLabels[fiLAVNum];
            // first check that label has an even length
            if (fsLabel.length() % 2 == 0) {
                for (int i = 0; i < fsLabel.length(); i += 2) {
                    fsTwoChars = fsLabel.substring(i, i + 2);
                    // The flag is reset for each chunk and the loop breaks on a miss, so after the
                    // loop it is true only when every chunk matched.
                    cbTimeLQVsPresent = false;
                    for (int j = 0; j < Array.getLength(fs_TimeStrings); j++) {
                        if (fsTwoChars.equals(fs_TimeStrings[j])) {
                            cbTimeLQVsPresent = true;
                            break;
                        }
                    }
                    // if there's a 2 char part of the label thats not a time string, then stop looking further down the label
                    if (cbTimeLQVsPresent == false) {
                        break;
                    }
                }
                if (cbTimeLQVsPresent == true) {
                    fiLAVNum = ciNumLAVs;
                } // got one, don't need to check any more LQVs
            }
            if (Err.DEBUG) System.out.println("Label" + fiLAVNum + " " + fsLabel + " timeLQV status= " + cbTimeLQVsPresent);
        }
    }

    //-------------- function readInFileRangeLabels --------------
    public boolean readInFileRangeLabels(String asFileTypeWanted)  // reads in an inFile
    {
        // Reads the file from its first line, turning label lines into Ranges until the tilde
        // line, which returns true; reaching the end without a tilde returns false.
        String sLine;
        int fiLineNumber = 0;
        StringTokenizer st;
        int fiRangeNum;
        int totalLabels;
        BufferedReader in = null;

        try {
            in = new BufferedReader(new FileReader(csInFileName));
            fiRangeNum = 0;

            while ((sLine = in.readLine()) != null) {
                st = new StringTokenizer(sLine, " \t\n\r\f,");   // the default tokenizer delims plus comma
                // if a blank line don't add anything and don't increment counters
                if (st.countTokens() != 0) {
                    fiLineNumber++;
                    String fsFirstStringInLine = st.nextToken();
                    boolean fbIsA2PointLine;
                    // The tilde line ends the label section and the read succeeds.
                    if (fsFirstStringInLine.equals("~")) {
                        in.close();
                        return true;
                    }
                    // a first line starting with ID in incremental/utilisation or area stats files is a header and isn't counted
                    if (!(asFileTypeWanted.equals("incremental or utilisation") || asFileTypeWanted.equals("area stats")) || fiLineNumber != 1 || (!fsFirstStringInLine.equals("ID") && !fsFirstStringInLine.equals("\"ID\""))) {

                        if (st.countTokens() != 0 &&
                                ((st.countTokens() == 6 && (ciFileType != 3)) || (asFileTypeWanted == "overlap matrix" && !fsFirstStringInLine.equals("ID")) ||
                                        (ciFileType >= 50 && ciFileType <= 59) ||
                                        (ciFileType >= 20 && ciFileType <= 29 && fiLineNumber % 17 == 1) ||
                                        (ciFileType >= 779))) {

                            // Survival lines carry 12 fields and others 7; extra tokens are
                            // ignored, and too few throw and fail the read.
                            if (asFileTypeWanted == "survival") {
                                totalLabels = 12;
                            } else {
                                totalLabels = 7;
                            }

                            Vector fvLabel = new Vector();
                            fvLabel.addElement(fsFirstStringInLine);
                            for (int fiLabelNum = 1; fiLabelNum < (totalLabels); fiLabelNum++) {
                                fvLabel.addElement(st.nextToken());
                            }

                            // a line starting with 2 whose next two elements aren't integers is a two point line fragment,
                            // skip this ranges information

                            fbIsA2PointLine = false;

                            // For edge and vector files, a line whose first field is "2" and whose
                            // next two fields are not integers is treated as a two-point line
                            // fragment and skipped.
                            if ((isEDG() || isVEC()) && fsFirstStringInLine.equals("2")) {
                                try {
                                    Integer.parseInt(fvLabel.get(1).toString());
                                    Integer.parseInt(fvLabel.get(2).toString());
                                } catch (Exception e) {
                                    fbIsA2PointLine = true;
                                }
                            }

                            // A nest easting of exactly "-1" also drops the line; fiRangeNum
                            // advances only for kept lines, so cvRanges has no gaps.
                            if (!fvLabel.get(5).toString().equals("-1") && !fbIsA2PointLine) {
                                // The Range is appended first because each setter below writes
                                // into cvRanges at fiRangeNum.
                                cvRanges.add(new Range());

                                setLabelID(fvLabel.get(0).toString(), fiRangeNum);
                                setLabelAgeIndex(Integer.parseInt(fvLabel.get(1).toString()), fiRangeNum);
                                setLabelSexIndex(Integer.parseInt(fvLabel.get(2).toString()), fiRangeNum);
                                setLabelMonth(Integer.parseInt(fvLabel.get(3).toString()), fiRangeNum);
                                setLabelYear(Integer.parseInt(fvLabel.get(4).toString()), fiRangeNum);
                                setLabelNestE(Float.parseFloat(fvLabel.get(5).toString()), fiRangeNum);
                                setLabelNestN(Float.parseFloat(fvLabel.get(6).toString()), fiRangeNum);
                                if (asFileTypeWanted == "survival") { // starts at 7 now
                                    setLabelStartDay(Integer.parseInt(fvLabel.get(7).toString()), fiRangeNum);
                                    setLabelEndDay(Integer.parseInt(fvLabel.get(8).toString()), fiRangeNum);
                                    setLabelEndMonth(Integer.parseInt(fvLabel.get(9).toString()), fiRangeNum);
                                    setLabelEndYear(Integer.parseInt(fvLabel.get(10).toString()), fiRangeNum);
                                    setLabelFateCodeIndex(Integer.parseInt(fvLabel.get(11).toString()), fiRangeNum);
                                }

                                // The first kept range sets both bounds and later years only widen
                                // them, e.g. 2001, 1998, 2005 give minimum 1998 and maximum 2005.
                                if (fiRangeNum == 0) {
                                    ciLabelYearMin = ciLabelYearMax = getLabelYear(fiRangeNum);
                                } else if (getLabelYear(fiRangeNum) < ciLabelYearMin) {
                                    ciLabelYearMin = getLabelYear(fiRangeNum);
                                } else if (getLabelYear(fiRangeNum) > ciLabelYearMax) {
                                    ciLabelYearMax = getLabelYear(fiRangeNum);
                                }

                                if (Err.DEBUG)
                                    System.out.println("range label " + (fiRangeNum +1) + "= " + getLabelID(fiRangeNum) + " " + getLabelAge(fiRangeNum) + " " + getLabelSex(fiRangeNum) + " " +
                                            getLabelMonth(fiRangeNum) + " " + getLabelYear(fiRangeNum) + " " +
                                            getLabelNestEasString(fiRangeNum) + " " + getLabelNestNasString(fiRangeNum));
                                // Outside vector files, a range with exactly one focal coordinate
                                // at -9 triggers a warning but is still kept.
                                if (!isVEC() &&
                                        ((getLabelNestE(fiRangeNum) != -9.0 && getLabelNestN(fiRangeNum) ==
                                                -9.0) || (getLabelNestE(fiRangeNum) ==
                                                -9.0 && getLabelNestN(fiRangeNum) != -9.0))) {
                                    Err.boxWarningNoChoice("One of the focal site coordinates in range " + (fiRangeNum +1) + "\n" + "is missing, this may cause problems with analyses" + "\n" +
                                            "Open the file in Data Entry to edit the focal site coords");
                                }
                                fiRangeNum++;
                            }
                        }
                    } else {
                        fiLineNumber--;
                    }
                }
            }
            in.close();
            Err.boxBug("problem with the input file in InFile.readInFileRangeLabels()" + "\n" + csInFileName +
                    "\n" + "seems to be no appendix, shouldn't have got to here! method should have been exited when ~ reached");
            return false;
        } catch (Exception except) {
            Err.closeQuietly(in);
            Err.boxUser("problem with the input file in InFile.readInFileRangeLabels()" + "\n" + csInFileName +
                    "\n" + except.toString());
            return false;
        }
    }


    // ----- function clearRangeSelections -----
    public void clearRangeSelections() {
        // Only the criteria flags are reset; cvbRangeSelected and the stored selection vectors
        // keep their contents.
        cbAgeSelection = false;
        cbSexSelection = false;
        cbMonthSelection = false;
        cbYearSelection = false;
        cbRangeListSelection = false;
    }

    //-------------- function clearCoreSelections --------------
    public void clearCoreSelections() {
        cbCoreSelection = false;
    }

    //-------------- function clearLocationSelections --------------
    public void clearLocationSelections() {
        // Switches off location selection and random subsampling; the subsampling numbers are left
        // as they were.
        cbLocSelection = false;
        cbRandomSubsamplingOn = false;
    }

    // ----- function clearStoredSelections -----
    public void clearStoredSelections() {
        // Called after every appendix that passes the type check in readInFileAppendix.
        clearRangeSelections();
        clearCoreSelections();
        clearLocationSelections();
    }

    // ----- function checkForEllipseLAVs -----
    // looks for the ellipse LQVs X-VAR/Y-VAR/COVAR or MARAD/MIRAD/THETA, returns which set was found or "NONE"
    public String checkForEllipseLAVs() {
        // Each set must appear in order among the LQV labels; unrelated labels between them are
        // ignored, but a repeated first label restarts the match, e.g. X-VAR, DIST, Y-VAR, COVAR
        // gives "COVAR". When both sets are present, the covariance set wins.
        int i, fiSuccessLevel;

        fiSuccessLevel = 0;
        for (i = 0; i < ciNumLAVs; i++) {
            if (cs_LAVLabels[i].equals("X-VAR")) {
                fiSuccessLevel = 1;
            } else {
                if (cs_LAVLabels[i].equals("Y-VAR") && fiSuccessLevel == 1) {
                    fiSuccessLevel = 2;
                } else {
                    if (cs_LAVLabels[i].equals("COVAR") && fiSuccessLevel == 2) {
                        fiSuccessLevel = 3;
                        break;
                    }
                }
            }
        }
        if (fiSuccessLevel == 3) {
            return "COVAR";
        } else {
            fiSuccessLevel = 0;
            for (i = 0; i < ciNumLAVs; i++) {
                if (cs_LAVLabels[i].equals("MARAD")) {
                    fiSuccessLevel = 1;
                } else {
                    if (cs_LAVLabels[i].equals("MIRAD") && fiSuccessLevel == 1) {
                        fiSuccessLevel = 2;
                    } else {
                        if (cs_LAVLabels[i].equals("THETA") && fiSuccessLevel == 2) {
                            fiSuccessLevel = 3;
                            break;
                        }
                    }
                }
            }
            if (fiSuccessLevel == 3) {
                return "THETA";
            } else {
                return "NONE";
            }
        }
    }

    // ----- function createFileTypeDescription -----
    public String createFileTypeDescription() {
        // cbCoresNeeded starts true; the types whose description already covers the core, or that
        // have none, clear it so no core list is appended.
        String fsDescription = "";
        boolean cbCoresNeeded = true;
        int fiFileType = ciFileType;

        if (Err.DEBUG) System.out.println("in createFileTypeDescription, fileType= " + ciFileType);

        // Utilisation and incremental codes are shifted onto the edge band, e.g. 28 and 58 both
        // become 18, so the prefix is followed by the description of the source edge type.
        if (fiFileType >= 20 && fiFileType < 30) {
            fsDescription += "Utilisation file from ";
            fiFileType -= 10;
        } else if (fiFileType >= 50 && fiFileType < 60) {
            fsDescription += "Incremental file from ";
            fiFileType -= 40;
        }

        // Codes with no case, such as 13, add nothing beyond any prefix.
        switch (fiFileType) {
            case 0:
                fsDescription += "Location file ";
                break;
            case 1:
                fsDescription += "Vector lines file ";
                break;
            case 2:
                fsDescription += "Vector shapes file ";
                break;
            case 3:
                fsDescription += "Raster file ";
                break;
            case 4:
                fsDescription += "Vector points file ";
                break;
            case 5:
                fsDescription += "Vector points file ";
                break;
            case 6:
                fsDescription += "Vector lines file ";
                break;
            case 7:
                fsDescription += "Vector shapes file ";
                break;

            case 10:
                fsDescription += "Minimum convex polygons ";
                break;
            case 11:
                fsDescription += "Minimum convex polygons peeled centred on ";
                // The peeling centre comes from ciContourFileType codes 1 to 5; any other value
                // adds no centre text.
                if (ciContourFileType == 1) {
                    fsDescription += "focal site ";
                } else if (ciContourFileType == 2) {
                    fsDescription += "harmonic mean centre ";
                } else if (ciContourFileType == 3) {
                    fsDescription += "kernel centre ";
                } else if (ciContourFileType == 4) {
                    fsDescription += "arithmetic mean centre ";
                } else if (ciContourFileType == 5) {
                    fsDescription += "recalculated arithmetic mean ";
                }
                break;
            case 12:
                fsDescription += "Cluster, ";
                // Grid width 0 means convex clusters, split by a smoothing constant of 0 into
                // separate polygons and otherwise one inclusive polygon; any other width means
                // concave.
                if (ciGridWidth == 0) {
                    fsDescription += "convex, ";
                    if (cfContourSmoothConst == 0) {
                        fsDescription += "separate ";
                    } else {
                        fsDescription += "single inclusive ";
                    }
                } else {
                    fsDescription += "concave ";
                }
                fsDescription += "polygons, ";
                // A fitted value of 0 or more means an objective core with outlier exclusion,
                // which replaces the core list; a negative value describes the joining method
                // instead.
                if (ciContourFitted >= 0) {
                    fsDescription += "objective core, outlier exclusion by ";
                    cbCoresNeeded = false;
                    if (ciContourFitted == 0) {
                        fsDescription += ">5% of distance distribution";
                    } else if (ciContourFitted == 1) {
                        fsDescription += "iteration, alpha 1%";
                    } else if (ciContourFitted == 5) {
                        fsDescription += "iteration, alpha 0.5%";
                    } else if (ciContourFitted == 9) {
                        fsDescription += "iteration, alpha 0.1%";
                    }
                } else {
                    if (ciContourFileType == 0) {
                        fsDescription += "nearest neighbour joining ";
                    } else {
                        fsDescription += "centroid joining ";
                    }
                }
                break;
            case 14:  // concave contour polygons
                fsDescription += "Concave polygons, ";
                fsDescription += "edge restriction = " + cfContourSmoothConst;
                // e.g. 0.5 gives "edge restriction = 0.5 * range span " and 200 gives "edge
                // restriction = 200.0m ".
                if (cfContourSmoothConst < 1) {
                    fsDescription += " * range span ";
                } else {
                    fsDescription += "m ";
                }
                cbCoresNeeded = false;
                break;
            case 15:             // location contour circles
                fsDescription += "Location centred circles ";
                cbCoresNeeded = false;
                break;
            case 16:
                fsDescription += "Ellipses ";
                break;
            case 17:
                if (ciMidlineLinearRange == 1) {
                    fsDescription += "Midline linear range ";
                } else {
                    fsDescription += "Midline inter-location paths ";
                }
                break;
            case 18:
                // e.g. contour type 2, fitted 0, smoothing 1.0 and grid 40 with cores "50/95/"
                // give "Kernel contours, fixed, fitted to locations hRef * 1.0 matrix:40 core
                // %s:50/95/ ".
                fsDescription += "Kernel contours, ";
                if (ciContourFileType == 2) {
                    fsDescription += "fixed, ";
                } else if (ciContourFileType == 3) {
                    fsDescription += "tail weighted, ";
                } else if (ciContourFileType == 4) {
                    fsDescription += "core weighted, ";
                }
                if (ciContourFitted == 0) {
                    fsDescription += "fitted to locations ";
                } else if (ciContourFitted == 1) {
                    fsDescription += "not fitted to locations ";
                }

                if (cfContourSmoothConst > 0) {
                    fsDescription += "hRef * " + cfContourSmoothConst + " ";
                } else if (cfContourSmoothConst == 0) {
                    fsDescription += "lscv(inflexion) ";
                } else if (cfContourSmoothConst == -1) {
                    fsDescription += "lscv(local min.) ";
                } else if (cfContourSmoothConst == -2) {
                    fsDescription += "lscv(global min.) ";
                }
                fsDescription += "matrix:" + ciGridWidth + " ";
                break;
            case 19:
                fsDescription += "Harmonic mean contours ";
                if (ciContourFileType == 0) {
                    fsDescription += "unmodified ";
                } else if (ciContourFileType == 1) {
                    fsDescription += "centred in cells ";
                }
                if (ciContourFitted == 0) {
                    fsDescription += "fitted to locations ";
                } else if (ciContourFitted == 1) {
                    fsDescription += "not fitted to locations ";
                }
                fsDescription += "matrix:" + ciGridWidth + " ";
                break;
            default:
                break;
        }
        // isEDG tests the real type code, so utilisation and incremental descriptions, whose codes
        // lie outside 10 to 19, get no core list.
        if (isEDG() && cbCoresNeeded) {
            fsDescription += "core %s:" + csCoresInFile + " ";
        }
        return fsDescription;
    }

    // ----- function applySelectionCriteriaRanges -----
    public int applySelectionCriteriaRanges(String aSRangeSel) {
        // Takes comma-separated "attribute:value" or "attribute:min-max" items: 1 is the one-based
        // range number, 2 the age index, 3 the sex index, 4 the month, 5 the year. Consecutive
        // items with the same attribute are ORed, and each group is ANDed into cvbRangeSelected,
        // e.g. "2:1-2,2:4,5:1999-2001" keeps ranges with age index 1, 2 or 4 and year 1999 to
        // 2001.
        int fiNumSelectedRanges = 0;
        int fiNumSelections, fiAttNum;
        int fiAttPrevious;
        StringTokenizer st1, st2, st3;
        float ffMin, ffMax;
        String fsThisSel;

        boolean[] tempSelection = new boolean[ciNumRangesInFile];

        try {
            // A string shorter than 3 characters applies no criteria and returns the full range
            // count without touching the selection.
            if (aSRangeSel.length() < 3) {
                return ciNumRangesInFile;
            }

            st1 = new StringTokenizer(aSRangeSel, ",");
            fiNumSelections = st1.countTokens();

            fiAttPrevious = -1;

            // setSize keeps existing entries and pads any growth with null.
            cvbRangeSelected.setSize(ciNumRangesInFile);
            for (int fiSelNum = 0; fiSelNum < fiNumSelections; fiSelNum++) {   // for each selection loop
                st2 = new StringTokenizer(st1.nextToken(), ":");
                fiAttNum = Integer.parseInt(st2.nextToken());
                fsThisSel = st2.nextToken();
                st3 = new StringTokenizer(fsThisSel, "-");
                ffMax = 0;
                ffMin = 0;
                // Because "-" separates the bounds, a single value sets min and max equal; more
                // than two parts stop the method with 0.
                if (st3.countTokens() == 1) {
                    ffMax = ffMin = Float.parseFloat(st3.nextToken());
                } else if (st3.countTokens() == 2) {
                    ffMin = Float.parseFloat(st3.nextToken());
                    ffMax = Float.parseFloat(st3.nextToken());
                } else {
                    System.out.println("Problem in applying selection criteria fsThisSel = '" + fsThisSel + "'");
                    return 0;
                }

                if (fiSelNum == 0) {  // if first selection then if it's a range number selection set everything (rangenum) to 'false' first
                    // A range-number item first in the string clears every selection, then selects
                    // the listed numbers directly rather than through tempSelection.
                    if (fiAttNum == 1) {
                        for (int fiRangeNum = 0; fiRangeNum < ciNumRangesInFile; fiRangeNum++) {
                            setRangeSelected(fiRangeNum, false);
                        }
                    }
                } else // a new attribute: AND the previous attribute's OR-ed selections into the selection vector and clear the array
                {
                    // Range-number groups write straight into the selection, so only groups with
                    // attributes above 1 are ANDed when the attribute changes.
                    if (fiAttPrevious != fiAttNum && fiAttPrevious > 1) {
                        for (int i = 0; i < ciNumRangesInFile; i++) {
                            setRangeSelected(i, (isRangeSelected(i) && tempSelection[i]));
                            tempSelection[i] = false;
                        }
                    }
                }

                // do for all edges (or only polygons when first edge in the polygon is found)
                int fiElNum;
                int fiRangeNum, fiRangeNumPrevious = -1;
                for (fiElNum = 0; fiElNum < ciNumElementsInFile; fiElNum++) {

                    // For edge files, elements map to ranges through getRangeNumForEdges, and only
                    // the first element of each range is tested.
                    if (isEDG()) {
                        fiRangeNum = getRangeNumForEdges(fiElNum);
                    } else {
                        fiRangeNum = fiElNum;
                    }

                    if (fiRangeNum != fiRangeNumPrevious) { // if this is the first code for the range in question
                        fiRangeNumPrevious = fiRangeNum;  // update this!
                        int fiAttVal = -1;
                        switch (fiAttNum) {
                            case 1:
                                // Range numbers are compared one-based, so "1:3-5" selects indices
                                // 2 to 4.
                                fiAttVal = fiRangeNum +1;
                                break; // do polygon number, inc CORE
                            case 2:
                                fiAttVal = getLabelAgeIndex(fiElNum);
                                break; // do Age
                            case 3:
                                fiAttVal = getLabelSexIndex(fiElNum);
                                break; // do Sex
                            case 4:
                                fiAttVal = getLabelMonth(fiElNum);
                                break; // do month
                            case 5:
                                fiAttVal = getLabelYear(fiElNum);
                                break; // do year
                        }

                        if (fiAttNum == 1) // if we are doing a Range number type selection
                        {
                            if (fiAttVal >= ffMin && fiAttVal <= ffMax) {
                                setRangeSelected(fiRangeNum, true);
                            }
                        } else {
                            // Values are tested as floats against inclusive bounds, e.g. year 2001
                            // passes "5:1999-2001".
                            if (fiAttVal >= ffMin && fiAttVal <= ffMax) {
                                tempSelection[fiRangeNum] = true;
                            }
                        }
                        if (Err.DEBUG)
                            System.out.println("Selection span=" + ffMin + " - " + ffMax + " value=" + fiAttVal + "selection=" + isRangeSelected(fiRangeNum));
                    } // end if first edge in the range
                } // end for all edges

                fiAttPrevious = fiAttNum;
            } // end for each selection
            // The last attribute group has no following change to trigger its AND, so it is
            // applied here.
            if (fiAttPrevious > 1) {
                for (int i = 0; i < ciNumRangesInFile; i++) {
                    setRangeSelected(i, (isRangeSelected(i) && tempSelection[i]));
                }
            }

            fiNumSelectedRanges = 0;
            for (int fiRangeNum = 0; fiRangeNum < ciNumRangesInFile; fiRangeNum++) {
                if (isRangeSelected(fiRangeNum)) fiNumSelectedRanges++;
            }
            // When nothing is left, the result is reported through Err.boxUser and 0 is returned,
            // with every selection entry false.
            if (fiNumSelectedRanges == 0) {
                Err.boxUser("Your range selections resulted in no data being selected");
                return 0;
            } else {
                return fiNumSelectedRanges;
            }

        } catch (Exception e) {
            // Parse errors, such as a non-numeric attribute, are reported and give 0, possibly
            // after part of the selection was already changed.
            Err.boxBug("Problem in applySelectionCriteriaRanges()" +
                    "\n" + "Range selection string = '" + aSRangeSel + "'" +
                    "\n" + "Java error= " + e);
            return 0;
        }
    }

    public int getTotalSelectedRanges() {
        int totalSelectedRanges = 0;
        // Every entry must be a Boolean; a null left by setSize would throw NullPointerException
        // when unboxed.
        for (int i = 0; i < cvbRangeSelected.size(); i++)
            if ((Boolean) cvbRangeSelected.elementAt(i)) totalSelectedRanges++;

        return totalSelectedRanges;
    }

    // ----- function isRangeSelected -----
    public boolean isRangeSelected(int aiRangeNum) {
        try {
            // A bad index or a null entry is printed and treated as not selected.
            return ((Boolean) cvbRangeSelected.elementAt(aiRangeNum)).booleanValue();
        } catch (Exception e) {
            System.out.println("Problem in isRangeSelected() rangeNum = " + aiRangeNum + "\n" + "Java error= " + e);
            return false;
        }
    }

    // ----- function setRangeSelected -----
    public void setRangeSelected(int aiRangeNum, boolean abTorF) {
        // Indices not below the size are printed and ignored, so the vector must be sized first.
        if (aiRangeNum >= cvbRangeSelected.size()) {
            System.out.println("problem in setRangeSelected() cvbRangeSelected.size()=" + cvbRangeSelected.size() + " trying to access element :" + aiRangeNum);
        } else {
            cvbRangeSelected.setElementAt(new Boolean(abTorF), aiRangeNum);
        }
    }

    // ----- function getRangeNumForEdges -----
    public int getRangeNumForEdges(int aiElNum) {
        return aiElNum;  // by default all polygons have a unique range number
    }

    public boolean isPointWithinFileExtents(double afE, double afN) {
        // Bounds are exclusive, so with extents 0 to 10 the point (10, 5) is outside and (9.99, 5)
        // is inside.
        if (afE >= cdMaxE || afE <= cdMinE || afN >= cdMaxN || afN <= cdMinN) {
            return false;
        } else {
            return true;
        }
    }

    // ----- function printLabelForRange -----
    public void printLabelForRange(int aiRangeNum) {
        System.out.println("num" + aiRangeNum + " id" + getLabelID(aiRangeNum) + " age" + getLabelAge(aiRangeNum) + " sex" + getLabelSex(aiRangeNum) + " mnth" + getLabelMonth(aiRangeNum) +
                " yr" + getLabelYear(aiRangeNum) + " nstE" + getLabelNestEasString(aiRangeNum) + " nstN" + getLabelNestNasString(aiRangeNum)); //debug
    }

    /**
     * Copies this file to the given destination file.
     *
     * @param destFile the file to copy to
     * @throws IOException if the copy fails
     */
    public void copyTo(File destFile) throws IOException {
        // Copies the bytes of the file named by csInFileName, with FileOutputStream creating or
        // truncating the destination; closing each channel in finally also closes the stream it
        // came from.
        FileChannel source = null;
        FileChannel destination = null;

        try {
            File srcFile = new File(csInFileName);
            source = new FileInputStream(srcFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }


    public boolean readInFileAppendixRada(StringTokenizer st2, RandomAccessFile in) {
        try {
            // Token order after the type: edge file type, category count, core count, random and
            // replace-zeros flags, four extents, the core string, then the category names from
            // index 0.
            ciEdgeFileType = Integer.parseInt(st2.nextToken());
            ciNumAgeLabels = Integer.parseInt(st2.nextToken());
            ciNumCategories = ciNumAgeLabels;
            ciNumCoresInFile = Integer.parseInt(st2.nextToken());
            cbRadaRandomOn = Integer.parseInt(st2.nextToken()) > 0;
            cbRadaReplaceZeros = Integer.parseInt(st2.nextToken()) > 0;
            setMinE(Double.parseDouble(st2.nextToken()));
            cdMaxE = Double.parseDouble(st2.nextToken());
            cdMinN = Double.parseDouble(st2.nextToken());
            cdMaxN = Double.parseDouble(st2.nextToken());

            csCoresInFile = st2.nextToken();

            // setCorePercents sees ciFileType 778 here, which is what lets "20-99/" end at 99.
            boolean fbSuccess = setCorePercents();
            if (!fbSuccess) {
                return false;
            }

            // Names go into cs_CategoryLabels only; cs_AgeLabels is not filled for RDA files.
            for (int fiI = 0; fiI < ciNumCategories; fiI++) {
                cs_CategoryLabels[fiI] = st2.nextToken();
            }
        } catch (Exception except) {
            Err.boxUser("problem with the input file in InFile.readInFileAppendixRada(): " + "\n" + csInFileName +
                    "\n" + except.toString());
            return false;
        }
        return true;
    }

    public int getLabelStartDay(int aiRangeNum) {
        return ((Range) cvRanges.elementAt(aiRangeNum)).ciLabelStartDay;
    }

    public int getLabelEndDay(int aiRangeNum) {
        return ((Range) cvRanges.elementAt(aiRangeNum)).ciLabelEndDay;
    }

    public int getLabelEndMonth(int aiRangeNum) {
        return ((Range) cvRanges.elementAt(aiRangeNum)).ciLabelEndMonth;
    }

    public int getLabelEndYear(int aiRangeNum) {
        return ((Range) cvRanges.elementAt(aiRangeNum)).ciLabelEndYear;
    }

    public String getLabelFateCode(int aiRangeNum) {
        // Needs createFateCodes to have run, otherwise the array slot is null.
        return cs_FateCodeLabels[getLabelFateCodeIndex(aiRangeNum)];
    }

    public int getLabelFateCodeIndex(int aiRangeNum) {
        return ((Range) cvRanges.elementAt(aiRangeNum)).ciLabelFateCode;
    }

    // ----- function setLabelEndMonth -----
    public void setLabelEndMonth(int aiLabel, int aiRangeNum) {
        if (aiRangeNum > cvRanges.size()) {
            Err.boxBug("In InFile.setLabelEndMonth trying to set an element beyond size of Vector" + "\n" +
                    "Vector size  =  " + cvRanges.size() + "\n" +
                    "Trying to set element " + aiRangeNum);
        } else {
            ((Range) cvRanges.elementAt(aiRangeNum)).ciLabelEndMonth = aiLabel;
        }
    }

    // ----- function setLabelStartDay -----
    public void setLabelStartDay(int aiLabel, int aiRangeNum) {
        if (aiRangeNum > cvRanges.size()) {
            Err.boxBug("In InFile.setLabelStartDay trying to set an element beyond size of Vector" + "\n" +
                    "Vector size  =  " + cvRanges.size() + "\n" +
                    "Trying to set element " + aiRangeNum);
        } else {
            ((Range) cvRanges.elementAt(aiRangeNum)).ciLabelStartDay = aiLabel;
        }
    }

    // ----- function setLabelEndDay -----
    public void setLabelEndDay(int aiLabel, int aiRangeNum) {
        if (aiRangeNum > cvRanges.size()) {
            Err.boxBug("In InFile.setLabelEndDay trying to set an element beyond size of Vector" + "\n" +
                    "Vector size  =  " + cvRanges.size() + "\n" +
                    "Trying to set element " + aiRangeNum);
        } else {
            ((Range) cvRanges.elementAt(aiRangeNum)).ciLabelEndDay = aiLabel;
        }
    }

    // ----- function setLabelEndYear -----
    public void setLabelEndYear(int aiLabel, int aiRangeNum) {
        if (aiRangeNum > cvRanges.size()) {
            Err.boxBug("In InFile.setLabelEndYear trying to set an element beyond size of Vector" + "\n" +
                    "Vector size  =  " + cvRanges.size() + "\n" +
                    "Trying to set element " + aiRangeNum);
        } else {
            ((Range) cvRanges.elementAt(aiRangeNum)).ciLabelEndYear = aiLabel;
        }
    }

    // ----- function setLabelFateCodeIndex -----
    public void setLabelFateCodeIndex(int aiLabelFateCode, int aiShapeNum) {
        if (aiShapeNum > cvRanges.size()) {
            Err.boxBug("In InFile.setLabelFateCode(int, int) trying to set an element beyond size of Vector" + "\n" +
                    "Vector size  =  " + cvRanges.size() + "\n" +
                    "Trying to set element " + aiShapeNum);
        } else {
            ((Range) cvRanges.elementAt(aiShapeNum)).ciLabelFateCode = aiLabelFateCode;
        }
    }

    /**
     * Same case-insensitive search as setLabelAge, e.g. "died" matches index 3; a miss prints the
     * options and leaves the range unchanged.
     */
    public boolean setLabelFateCode(String asLabelFateCode, int aiRangeNum) {
        int fiFateCodeLabelNum = -1;
        int fiFateCodeLabelNumTest;

        for (fiFateCodeLabelNumTest = 0; cs_FateCodeLabels[fiFateCodeLabelNumTest] != null; fiFateCodeLabelNumTest++) {
            if (cs_FateCodeLabels[fiFateCodeLabelNumTest].compareToIgnoreCase(asLabelFateCode) == 0) {
                fiFateCodeLabelNum = fiFateCodeLabelNumTest;
            }
        }

        if (fiFateCodeLabelNum != -1) {
            setLabelFateCodeIndex(fiFateCodeLabelNum, aiRangeNum);
            return true;
        } else {
            String fsAllLabels = "";
            for (fiFateCodeLabelNumTest = 0; cs_FateCodeLabels[fiFateCodeLabelNumTest] != null; fiFateCodeLabelNumTest++) {
                fsAllLabels += cs_FateCodeLabels[fiFateCodeLabelNumTest] + " ";
            }
            System.out.println("Problem with a fate code" + "\n" +
                    "the following code : " + asLabelFateCode + "\n" +
                    "is not one of the label options" + "\n" +
                    fsAllLabels + "\n" +
                    "the offending label will be set to " + cs_FateCodeLabels[0]);
            return false;
        }
    }

    // ----- function createFateCodes -----
    public void createFateCodes() {
        // Slot 4 stays null, which ends the lookup loops in setLabelFateCode.
        cs_FateCodeLabels[0] = "?";
        cs_FateCodeLabels[1] = "Lost";
        cs_FateCodeLabels[2] = "Lived";
        cs_FateCodeLabels[3] = "Died";
    }

    public boolean readInFileAppendixSurvival(StringTokenizer st2, RandomAccessFile in) {
        try {
            // Token order after the type: age count, sex count, range count, then age and sex
            // labels after their "?" placeholders; no extents are read. The range lines are later
            // read with 12 fields when the wanted type is "survival".
            ciNumAgeLabels = Integer.parseInt(st2.nextToken());
            ciNumSexLabels = Integer.parseInt(st2.nextToken());
            ciNumRangesInFile = Integer.parseInt(st2.nextToken());

            ciNumElementsInFile = ciNumRangesInFile;

            cs_AgeLabels[0] = "?";
            for (int fiI = 1; fiI <= ciNumAgeLabels; fiI++) {
                cs_AgeLabels[fiI] = st2.nextToken();
            }
            cs_SexLabels[0] = "?";
            for (int fiI = 1; fiI <= ciNumSexLabels; fiI++) {
                cs_SexLabels[fiI] = st2.nextToken();
            }

            createFateCodes();
        } catch (Exception except) {
            Err.boxUser("problem with the input file in InFile.readInFileAppendixSurvival(): " + "\n" + csInFileName +
                    "\n" + except.toString());
            return false;
        }
        return true;
    }


    public boolean readInFileAppendixKms(StringTokenizer st2, RandomAccessFile in) {
        try {
            // Token order after the type: interval, interval count, set count, then the name, from
            // date and to date of the first set.
            ciKmsInterval = Integer.parseInt(st2.nextToken());
            ciKmsTotalIntervals = Integer.parseInt(st2.nextToken());
            ciKmsTotalSets = Integer.parseInt(st2.nextToken());

            // Set names are single tokens, so spaces are stored as "&nbsp;" and restored here.
            csKmsSet1Name = st2.nextToken().replace("&nbsp;", " ");
            csKmsSet1FromDate = st2.nextToken();
            csKmsSet1ToDate = st2.nextToken();

            // The second set is read only when the set count exceeds 1; otherwise its fields keep
            // their previous values, which start empty.
            if (ciKmsTotalSets > 1) {
                csKmsSet2Name = st2.nextToken().replace("&nbsp;", " ");
                csKmsSet2FromDate = st2.nextToken();
                csKmsSet2ToDate = st2.nextToken();
            }
        } catch (Exception except) {
            Err.boxUser("problem with the input file in InFile.readInFileAppendixKms(): " + "\n" + csInFileName +
                    "\n" + except.toString());
            return false;
        }
        return true;
    }
}
