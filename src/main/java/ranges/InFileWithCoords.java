package ranges;

import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;
import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/** ********************************************************************
 InFileWithCoords Class
 An InFile with its coordinates: cvRanges holds one Range per element (polygon, ring, hole or
 location set), and each Range holds its Locations.
 ********************************************************************** */
public class InFileWithCoords extends InFile {

    String csNewOrImportOrModify = "";		// "new", "import" or "modify"

    boolean cbAnimationTimesCalculated = false;
    boolean cbTimeLQVsPresentX = false;	// x axis of the interloc chart is time (secs since 1970)

    int ciRasterPartCols, ciRasterPartRows;
    boolean cbLoadRasterValues = true;
    String csSaveRasterOption = "all from all";
    int[][] rasterArray;
    Vector cvRasterCellValCats = new Vector();
    Vector cvRasterCatLabels = new Vector();
    BufferedImage bufferedImage;
    /**
     * The extents of the loaded part of the raster, set by setRasterPartExtentsToWhole, and its
     * first column and row within the whole map, set by setRasterPartRowsAndCols.
     */
    private double cdRasterPartMinE, cdRasterPartMaxE, cdRasterPartMinN, cdRasterPartMaxN;
    private int ciRasterPartFirstCol = 0, ciRasterPartFirstRow = 0;
    /**
     * Rasters with more cells than this are not loaded into rasterArray. They are shown from a
     * thinned image read straight from the file, as RangeDataPanel.isLargeRaster also assumes.
     */
    private static final long MAX_RASTER_CELLS_LOADED = 10000000L;
    /**
     * The temporary file an imported raster too large to load is streamed into.
     * MainFrame.importRaster renames it to the chosen name.
     */
    static final String TEMP_RASTER_FILE = "testrast.rst";

    /**
     * For each time part (YY, MO, DD, HH, MI, SS) the LQV that holds it, -1 if none, and the
     * position of its two characters within that LQV's label. Set by findTimeLQVpositions.
     */
    int[] ci_TimeLQVNum = null;
    int[] ci_TimeCharPos = null;
    static String[] cs_TimeStrings = {"YY", "MO", "DD", "HH", "MI", "SS"};

    //constructors
    public InFileWithCoords() {
        super();
    }

    public InFileWithCoords(String asInFileName) {
        super(asInFileName);
    }

    /**
     * Empties the elements and the raster and image buffers and resets the counts and labels, so
     * the object can be filled again as a new file or read again.
     */
    public void clearMemory() {
        setAllToDefault();
        cvRanges.clear();
        rasterArray = null;
        bufferedImage = null;
        cvRasterCellValCats.clear();
        cvRasterCatLabels.clear();
        cbAnimationTimesCalculated = false;
        cbTimeLQVsPresentX = false;
        ci_TimeLQVNum = null;
        ci_TimeCharPos = null;
    }

    // ----- elements and locations -----

    /**
     * Appends an empty element with default labels. Both the element and range counts go up, so
     * the new element is ciNumElementsInFile-1 and is a range of its own until told otherwise.
     */
    public void addARange() {
        addARange(new Range());
        setLabelsAllDefault(ciNumElementsInFile - 1);
    }

    /**
     * Appends the given element. Both the element and range counts go up. An unset age or sex
     * label becomes the unknown label 0, so the element can be shown and written.
     */
    public void addARange(Range aRange) {
        cvRanges.add(aRange);
        ciNumElementsInFile = cvRanges.size();
        ciNumRangesInFile++;
        aRange.ciRangeNumForEdges = ciNumElementsInFile - 1;
        if (aRange.ciLabelAge < 0) aRange.ciLabelAge = 0;
        if (aRange.ciLabelSex < 0) aRange.ciLabelSex = 0;
    }

    /**
     * Appends a new element made of the given Location objects.
     */
    public void addARangeVector(Vector avLocations) {
        Range fRange = new Range();
        fRange.cvLocations = avLocations;
        fRange.ciNumLocs = avLocations.size();
        addARange(fRange);
        checkAndSetRangeExtents(ciNumElementsInFile - 1);
    }

    /**
     * Inserts an empty element with default labels at aiElemNum. Both counts go up; a caller that
     * inserts a hole lowers ciNumRangesInFile again.
     */
    public void insertARange(int aiElemNum) {
        cvRanges.insertElementAt(new Range(), aiElemNum);
        ciNumElementsInFile = cvRanges.size();
        ciNumRangesInFile++;
        setLabelsAllDefault(aiElemNum);
    }

    /**
     * Removes the element. Holes are not counted as ranges, so removing one leaves the range
     * count alone.
     */
    public void deleteThisRange(int aiElemNum) {
        boolean fbIsHole = getIsHole(aiElemNum);
        cvRanges.remove(aiElemNum);
        ciNumElementsInFile--;
        if (!fbIsHole) {
            ciNumRangesInFile--;
        }
    }

    /**
     * Renumbers the elements of a vector file: each polygon starts a new shape and a hole keeps
     * the number of the polygon before it. The range count becomes the number of shapes.
     */
    public void updateShapeNums() {
        int fiShapeNum = -1;
        for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
            Range fRange = (Range) cvRanges.elementAt(fiElemNum);
            if (!fRange.cbIsHole || fiShapeNum < 0) {
                fiShapeNum++;
            }
            fRange.ciRangeNumForEdges = fiShapeNum;
            fRange.cbIsFirstPolyInCore = !fRange.cbIsHole || fiElemNum == 0;
        }
        ciNumElementsInFile = cvRanges.size();
        ciNumRangesInFile = fiShapeNum + 1;
    }

    public void deleteLocationFromRange(int aiLocNum, int aiElemNum) {
        ((Range) cvRanges.elementAt(aiElemNum)).deleteLocation(aiLocNum);
        checkAndSetRangeExtents(aiElemNum);
    }

    public double getE(int aiElemNum, int aiLocNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).getE(aiLocNum);
    }

    public double getN(int aiElemNum, int aiLocNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).getN(aiLocNum);
    }

    /**
     * Sets the easting of a location. A location number equal to the element's count appends a
     * new location (its northing and LQVs -9), which is how empty elements are filled.
     */
    public void setE(int aiElemNum, int aiLocNum, double adE) {
        getOrAppendLocation(aiElemNum, aiLocNum).cfE = adE;
    }

    /**
     * Sets the northing of a location, appending a new one as setE does.
     */
    public void setN(int aiElemNum, int aiLocNum, double adN) {
        getOrAppendLocation(aiElemNum, aiLocNum).cfN = adN;
    }

    private Location getOrAppendLocation(int aiElemNum, int aiLocNum) {
        Range fRange = (Range) cvRanges.elementAt(aiElemNum);
        if (aiLocNum == fRange.ciNumLocs) {
            Location fLoc = new Location();
            fLoc.setNumLAVs(ciNumLAVs);
            fRange.cvLocations.add(fLoc);
            fRange.ciNumLocs++;
            return fLoc;
        }
        return (Location) fRange.cvLocations.elementAt(aiLocNum);
    }

    public int getNumLocs(int aiElemNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).ciNumLocs;
    }

    public int getTotalLocs() {
        int fiTotal = 0;
        for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
            fiTotal += getNumLocs(fiElemNum);
        }
        return fiTotal;
    }

    public Range getRange(int aiElemNum) {
        return (Range) cvRanges.elementAt(aiElemNum);
    }

    public boolean getIsHole(int aiElemNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).cbIsHole;
    }

    /**
     * A hole never starts a shape or core, so it is never the first polygon in its core.
     */
    public void setIsHole(boolean abIsHole, int aiElemNum) {
        Range fRange = (Range) cvRanges.elementAt(aiElemNum);
        fRange.cbIsHole = abIsHole;
        fRange.cbIsFirstPolyInCore = !abIsHole;
    }

    public void setRangeNumForEdges(int aiRangeNum, int aiElemNum) {
        ((Range) cvRanges.elementAt(aiElemNum)).ciRangeNumForEdges = aiRangeNum;
    }

    /**
     * Edge and vector files hold several elements per range (or shape), so the range number is
     * stored with each element. In other files each element is its own range.
     */
    @Override
    public int getRangeNumForEdges(int aiElNum) {
        if (isEDG() || isVEC()) {
            return ((Range) cvRanges.elementAt(aiElNum)).ciRangeNumForEdges;
        }
        return aiElNum;
    }

    public int getCorePercent(int aiElemNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).ciCorePercent;
    }

    public void setCorePercent(int aiCorePercent, int aiElemNum) {
        ((Range) cvRanges.elementAt(aiElemNum)).ciCorePercent = aiCorePercent;
    }

    public boolean isFirstPolyInCore(int aiElemNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).cbIsFirstPolyInCore;
    }

    public void setIsFirstPolyInRange(boolean abFirst, int aiElemNum) {
        ((Range) cvRanges.elementAt(aiElemNum)).cbIsFirstPolyInRange = abFirst;
    }

    /**
     * Moves each hole directly after the polygon of the same shape that holds its first point
     * (holes must follow their polygon directly), then renumbers the shapes.
     */
    public void rearrangeHolesInVector() {
        Vector<Range> fvOrdered = new Vector<>();
        Vector<Range> fvHoles = new Vector<>();
        for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
            Range fRange = (Range) cvRanges.elementAt(fiElemNum);
            if (fRange.cbIsHole) {
                fvHoles.add(fRange);
            } else {
                fvOrdered.add(fRange);
            }
        }
        for (Range fRHole : fvHoles) {
            int fiInsertAfter = -1;
            for (int i = 0; i < fvOrdered.size(); i++) {
                Range fROuter = fvOrdered.elementAt(i);
                if (fROuter.cbIsHole || fROuter.ciRangeNumForEdges != fRHole.ciRangeNumForEdges) {
                    continue;
                }
                // the first polygon of the shape is used when none holds the hole
                boolean fbHolds = fRHole.ciNumLocs > 0 && makePath(fROuter).contains(fRHole.getE(0), fRHole.getN(0));
                if (fiInsertAfter < 0 || fRHole.ciNumLocs == 0 || fbHolds) {
                    fiInsertAfter = i;
                }
                if (fbHolds) {
                    break;
                }
            }
            if (fiInsertAfter < 0) {
                fvOrdered.add(fRHole);
            } else {
                fvOrdered.elementAt(fiInsertAfter).cbHasHole = true;
                // after the polygon and any holes already placed behind it
                int fiPos = fiInsertAfter + 1;
                while (fiPos < fvOrdered.size() && fvOrdered.elementAt(fiPos).cbIsHole) {
                    fiPos++;
                }
                fvOrdered.insertElementAt(fRHole, fiPos);
            }
        }
        cvRanges.clear();
        cvRanges.addAll(fvOrdered);
        updateShapeNums();
    }

    private java.awt.geom.Path2D.Double makePath(Range aRange) {
        java.awt.geom.Path2D.Double fPath = new java.awt.geom.Path2D.Double();
        for (int i = 0; i < aRange.ciNumLocs; i++) {
            if (i == 0) {
                fPath.moveTo(aRange.getE(i), aRange.getN(i));
            } else {
                fPath.lineTo(aRange.getE(i), aRange.getN(i));
            }
        }
        fPath.closePath();
        return fPath;
    }

    // ----- extents -----

    public void setRangeExtents(int aiElemNum, float afMaxE, float afMinE, float afMaxN, float afMinN) {
        Range fRange = (Range) cvRanges.elementAt(aiElemNum);
        fRange.cfMaxE = afMaxE;
        fRange.cfMinE = afMinE;
        fRange.cfMaxN = afMaxN;
        fRange.cfMinN = afMinN;
    }

    /**
     * Recomputes the element's extents from its locations; -9,-9 marks a missing location and is
     * left out.
     */
    public void checkAndSetRangeExtents(int aiElemNum) {
        Range fRange = (Range) cvRanges.elementAt(aiElemNum);
        double[] fd_Extents = calcExtents(fRange);
        if (fd_Extents != null) {
            fRange.cfMinE = fd_Extents[0];
            fRange.cfMaxE = fd_Extents[1];
            fRange.cfMinN = fd_Extents[2];
            fRange.cfMaxN = fd_Extents[3];
        }
    }

    /**
     * Recomputes the file extents over the locations of all elements, leaving out missing
     * (-9,-9) ones. A file without locations keeps its extents.
     */
    public void checkAndSetFileExtents() {
        boolean fbFirst = true;
        for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
            double[] fd_Extents = calcExtents((Range) cvRanges.elementAt(fiElemNum));
            if (fd_Extents == null) {
                continue;
            }
            if (fbFirst || fd_Extents[0] < cdMinE) cdMinE = fd_Extents[0];
            if (fbFirst || fd_Extents[1] > cdMaxE) cdMaxE = fd_Extents[1];
            if (fbFirst || fd_Extents[2] < cdMinN) cdMinN = fd_Extents[2];
            if (fbFirst || fd_Extents[3] > cdMaxN) cdMaxN = fd_Extents[3];
            fbFirst = false;
        }
    }

    /**
     * The extents {minE, maxE, minN, maxN} of an element's locations, missing (-9,-9) ones left
     * out; null when it has none.
     */
    private double[] calcExtents(Range aRange) {
        double[] fd_Extents = null;
        for (int i = 0; i < aRange.ciNumLocs; i++) {
            double fdE = aRange.getE(i);
            double fdN = aRange.getN(i);
            if (fdE == -9 && fdN == -9) {
                continue;
            }
            if (fd_Extents == null) {
                fd_Extents = new double[]{fdE, fdE, fdN, fdN};
            } else {
                fd_Extents[0] = Math.min(fd_Extents[0], fdE);
                fd_Extents[1] = Math.max(fd_Extents[1], fdE);
                fd_Extents[2] = Math.min(fd_Extents[2], fdN);
                fd_Extents[3] = Math.max(fd_Extents[3], fdN);
            }
        }
        return fd_Extents;
    }

    public Rectangle2D.Double getShapeRectangle(int aiElemNum) {
        Range fRange = (Range) cvRanges.elementAt(aiElemNum);
        return new Rectangle2D.Double(fRange.cfMinE, fRange.cfMinN, fRange.cfMaxE - fRange.cfMinE, fRange.cfMaxN - fRange.cfMinN);
    }

    public double getRangeMinE(int aiElemNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).cfMinE;
    }

    public double getRangeMinN(int aiElemNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).cfMinN;
    }

    /**
     * True when the element's vertices run clockwise (northings increase upwards), as
     * ShapeFileAndy.isClockwise4 decides it for shapefile rings.
     */
    public boolean isClockwise4New(int aiElemNum) {
        Vector fvE = new Vector();
        Vector fvN = new Vector();
        for (int i = 0; i < getNumLocs(aiElemNum); i++) {
            fvE.add(getE(aiElemNum, i));
            fvN.add(getN(aiElemNum, i));
        }
        return ShapeFileAndy.isClockwise4(fvE, fvN);
    }

    public double getEdgeCentreE(int aiElemNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).cfEdgeCentreE;
    }

    public double getEdgeCentreN(int aiElemNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).cfEdgeCentreN;
    }

    /**
     * Returns {overlap, area1, area2} of two areas built from coordinates shifted by adMinE and
     * adMinN. When abFileClips is set, the overlap polygons, shifted back, are added to aIFWCClip.
     */
    public double[] calcOverlapAreaFromAreas(InFileWithCoords aIFWCClip, boolean abFileClips, Area aArea1, Area aArea2, double adMinE, double adMinN) {
        double[] fd_Results = new double[3];
        fd_Results[1] = Err.calcAreaFromMultiPolyArea(aArea1, 1);
        fd_Results[2] = Err.calcAreaFromMultiPolyArea(aArea2, 1);
        aArea1.intersect(aArea2);
        fd_Results[0] = Err.calcAreaFromMultiPolyArea(aArea1, 1);
        if (abFileClips) {
            java.awt.geom.PathIterator fPath = aArea1.getPathIterator(null);
            double[] fd_Coords = new double[6];
            Vector fvClip = new Vector();
            while (!fPath.isDone()) {
                int fiType = fPath.currentSegment(fd_Coords);
                if (fiType == java.awt.geom.PathIterator.SEG_CLOSE) {
                    aIFWCClip.addARangeVector(fvClip);
                    fvClip = new Vector();
                } else {
                    fvClip.addElement(new Location(fd_Coords[0] + adMinE, fd_Coords[1] + adMinN));
                }
                fPath.next();
            }
        }
        return fd_Results;
    }

    // ----- LQVs and time -----

    public double getLAV(int aiElemNum, int aiLocNum, int aiLAVNum) {
        Location fLoc = (Location) ((Range) cvRanges.elementAt(aiElemNum)).cvLocations.elementAt(aiLocNum);
        if (aiLAVNum >= fLoc.cd_LAVs.length) {
            return -9;
        }
        return fLoc.cd_LAVs[aiLAVNum];
    }

    public void setLAV(int aiElemNum, int aiLocNum, int aiLAVNum, double adValue) {
        Location fLoc = (Location) ((Range) cvRanges.elementAt(aiElemNum)).cvLocations.elementAt(aiLocNum);
        if (aiLAVNum >= fLoc.cd_LAVs.length) {
            fLoc.setNumLAVs(Math.max(ciNumLAVs, aiLAVNum + 1));
        }
        fLoc.cd_LAVs[aiLAVNum] = adValue;
    }

    /**
     * Resizes every location's LQVs to ciNumLAVs; new values are -9 (missing).
     */
    public void addLAVSpace() {
        for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
            Range fRange = (Range) cvRanges.elementAt(fiElemNum);
            for (int i = 0; i < fRange.cvLocations.size(); i++) {
                ((Location) fRange.cvLocations.elementAt(i)).setNumLAVs(ciNumLAVs);
            }
        }
    }

    /**
     * Finds which LQV holds each time part (YY MO DD HH MI SS) and where its two characters sit in
     * the label, for labels made only of those pairs (as checkForTimeLQVs defines them). Returns
     * the number of time parts found, 0 if there are no time LQVs.
     */
    public int findTimeLQVpositions() {
        ci_TimeLQVNum = new int[cs_TimeStrings.length];
        ci_TimeCharPos = new int[cs_TimeStrings.length];
        for (int j = 0; j < cs_TimeStrings.length; j++) {
            ci_TimeLQVNum[j] = -1;
        }
        int fiNumFound = 0;
        for (int fiLAVNum = 0; fiLAVNum < ciNumLAVs; fiLAVNum++) {
            String fsLabel = cs_LAVLabels[fiLAVNum];
            if (fsLabel == null || fsLabel.length() == 0 || fsLabel.length() % 2 != 0 || !isTimeLabel(fsLabel)) {
                continue;
            }
            for (int i = 0; i < fsLabel.length(); i += 2) {
                int j = timeStringIndex(fsLabel.substring(i, i + 2));
                if (ci_TimeLQVNum[j] == -1) {
                    ci_TimeLQVNum[j] = fiLAVNum;
                    ci_TimeCharPos[j] = i;
                    fiNumFound++;
                }
            }
        }
        cbTimeLQVsPresentX = (fiNumFound > 0);
        return fiNumFound;
    }

    private int timeStringIndex(String as) {
        for (int j = 0; j < cs_TimeStrings.length; j++) {
            if (cs_TimeStrings[j].equals(as)) {
                return j;
            }
        }
        return -1;
    }

    private boolean isTimeLabel(String asLabel) {
        for (int i = 0; i < asLabel.length(); i += 2) {
            if (timeStringIndex(asLabel.substring(i, i + 2)) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * One time part (index into cs_TimeStrings) of a location, read from the digits of its LQV:
     * for "YYMODD" = 100513 the MO part is 5. A value with more digits than its label gives the
     * extra ones to the first part (20100513 gives YY 2010). -9 if the part or value is missing.
     */
    private int readTimePart(int aiElemNum, int aiLocNum, int aiPart) {
        if (ci_TimeLQVNum == null) {
            findTimeLQVpositions();
        }
        int fiLAVNum = ci_TimeLQVNum[aiPart];
        if (fiLAVNum < 0) {
            return -9;
        }
        double fdValue = getLAV(aiElemNum, aiLocNum, fiLAVNum);
        if (fdValue == -9 || fdValue < 0) {
            return -9;
        }
        int fiLabelLength = cs_LAVLabels[fiLAVNum].length();
        String fsDigits = Long.toString(Math.round(fdValue));
        while (fsDigits.length() < fiLabelLength) {
            fsDigits = "0" + fsDigits;
        }
        int fiExtra = fsDigits.length() - fiLabelLength;
        int fiPos = ci_TimeCharPos[aiPart];
        if (fiPos == 0) {
            return Integer.parseInt(fsDigits.substring(0, 2 + fiExtra));
        }
        return Integer.parseInt(fsDigits.substring(fiPos + fiExtra, fiPos + fiExtra + 2));
    }

    /**
     * Works out each location's time in seconds since 1970 (UTC) from the time LQVs, and the
     * element's first and last times. Parts that are absent default to 1970, January, day 1, 0h
     * 0m 0s; two-digit years below 70 are taken as 20xx. A missing value (-9) gives time -9.
     */
    public void calcTimeForAllLocsFromLQVs(int aiElemNum) {
        if (ci_TimeLQVNum == null) {
            findTimeLQVpositions();
        }
        Range fRange = (Range) cvRanges.elementAt(aiElemNum);
        fRange.cdMinTime = 2140828928L;
        fRange.cdMaxTime = 0.0;
        int[] fi_Defaults = {1970, 1, 1, 0, 0, 0};
        for (int fiLocNum = 0; fiLocNum < fRange.ciNumLocs; fiLocNum++) {
            Location fLoc = (Location) fRange.cvLocations.elementAt(fiLocNum);
            int[] fi_Parts = new int[cs_TimeStrings.length];
            boolean fbMissing = false;
            for (int j = 0; j < cs_TimeStrings.length; j++) {
                if (ci_TimeLQVNum[j] < 0) {
                    fi_Parts[j] = fi_Defaults[j];
                } else {
                    fi_Parts[j] = readTimePart(aiElemNum, fiLocNum, j);
                    if (fi_Parts[j] == -9) {
                        fbMissing = true;
                    }
                }
            }
            fLoc.cdTime = -9;
            if (fbMissing) {
                continue;
            }
            if (ci_TimeLQVNum[0] >= 0 && fi_Parts[0] < 100) {
                fi_Parts[0] += (fi_Parts[0] < 70) ? 2000 : 1900;
            }
            try {
                fLoc.cdTime = java.time.LocalDateTime.of(fi_Parts[0], fi_Parts[1], fi_Parts[2], fi_Parts[3], fi_Parts[4], fi_Parts[5])
                        .toEpochSecond(java.time.ZoneOffset.UTC);
            } catch (Exception e) {
                System.out.println("Invalid time in element " + (aiElemNum + 1) + " location " + (fiLocNum + 1));
                continue;
            }
            if (fLoc.cdTime < fRange.cdMinTime) fRange.cdMinTime = fLoc.cdTime;
            if (fLoc.cdTime > fRange.cdMaxTime) fRange.cdMaxTime = fLoc.cdTime;
        }
    }

    public double getTimeForLoc(int aiElemNum, int aiLocNum) {
        return ((Location) ((Range) cvRanges.elementAt(aiElemNum)).cvLocations.elementAt(aiLocNum)).cdTime;
    }

    public double getTimeMinForRange(int aiElemNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).cdMinTime;
    }

    public double getTimeMaxForRange(int aiElemNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).cdMaxTime;
    }

    /**
     * The hour (0-23) of a location, from the time LQV holding HH; -9 if missing.
     */
    public int readHHFromLQVs(int aiElemNum, int aiLocNum) {
        return readTimePart(aiElemNum, aiLocNum, 3);
    }

    /**
     * The month (1-12) of a location, from the time LQV holding MO; -9 if missing.
     */
    public int readMOFromLQVs(int aiElemNum, int aiLocNum) {
        return readTimePart(aiElemNum, aiLocNum, 1);
    }

    /**
     * Date and time, e.g. "13/05/2010 14:30:00" (UTC).
     */
    public String createTimeStringFromSecs1970(double adSecs) {
        return java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")
                .format(java.time.LocalDateTime.ofEpochSecond((long) adSecs, 0, java.time.ZoneOffset.UTC));
    }

    /**
     * A short axis label whose detail depends on the axis extent: the year over 3 years, month
     * and year over 60 days, the date over 3 days, and below that the time with "~AM"/"~PM".
     */
    public String createTimeStringFromSecs1970Short(double adSecs, double adExtentSecs) {
        double fdDay = 24 * 60 * 60;
        String fsPattern;
        if (adExtentSecs > 3 * 365 * fdDay) {
            fsPattern = "yyyy";
        } else if (adExtentSecs > 60 * fdDay) {
            fsPattern = "MM/yyyy";
        } else if (adExtentSecs > 3 * fdDay) {
            fsPattern = "dd/MM/yy";
        } else {
            fsPattern = "h:mm'~'a";
        }
        return java.time.format.DateTimeFormatter.ofPattern(fsPattern, java.util.Locale.UK)
                .format(java.time.LocalDateTime.ofEpochSecond((long) adSecs, 0, java.time.ZoneOffset.UTC)).toUpperCase();
    }

    // ----- selection -----

    public boolean isLocSelected(int aiElemNum, int aiLocNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).isLocSelected(aiLocNum);
    }

    /**
     * Selects locations by their LQVs and then by random subsampling, within the selected ranges.
     * The LQV string is as the locations selection panel builds it, "lqvNum:value" or
     * "lqvNum:min-max" entries separated by commas (lqvNum from 1): entries of one LQV are OR-ed
     * and different LQVs AND-ed. The subsample string is "number:type:minSecs" (type 0 a number
     * of locations, 1 a percentage), locations at least minSecs apart in time. Strings shorter
     * than 3 characters (e.g. "?") select nothing out. Returns the number of selected ranges with
     * selected locations.
     */
    public int applySelectionCriteriaLocs(String asLAVSel, String asRandomSubsampleSel) {
        try {
            // parse the LQV selections into one list of spans per LQV
            Vector<Integer> fvAttNums = new Vector<>();
            Vector<Vector<double[]>> fvSpans = new Vector<>();
            if (asLAVSel != null && asLAVSel.length() >= 3) {
                StringTokenizer st1 = new StringTokenizer(asLAVSel, ",");
                while (st1.hasMoreTokens()) {
                    StringTokenizer st2 = new StringTokenizer(st1.nextToken(), ":");
                    int fiAttNum = Integer.parseInt(st2.nextToken().trim()) - 1;
                    String fsThisSel = st2.nextToken().trim();
                    double[] fd_Span = new double[2];
                    int fiDash = fsThisSel.indexOf('-', 1);
                    if (fiDash < 0) {
                        fd_Span[0] = fd_Span[1] = Double.parseDouble(fsThisSel);
                    } else {
                        fd_Span[0] = Double.parseDouble(fsThisSel.substring(0, fiDash));
                        fd_Span[1] = Double.parseDouble(fsThisSel.substring(fiDash + 1));
                    }
                    int fiIndex = fvAttNums.indexOf(fiAttNum);
                    if (fiIndex < 0) {
                        fvAttNums.add(fiAttNum);
                        fvSpans.add(new Vector<double[]>());
                        fiIndex = fvAttNums.size() - 1;
                    }
                    fvSpans.elementAt(fiIndex).add(fd_Span);
                }
            }

            int fiSubsampleNumber = -1, fiSubsampleType = 0, fiSubsampleMinSecs = 0;
            if (asRandomSubsampleSel != null && asRandomSubsampleSel.length() >= 3) {
                StringTokenizer st = new StringTokenizer(asRandomSubsampleSel, ":");
                fiSubsampleNumber = Integer.parseInt(st.nextToken().trim());
                fiSubsampleType = Integer.parseInt(st.nextToken().trim());
                fiSubsampleMinSecs = Integer.parseInt(st.nextToken().trim());
                if (fiSubsampleMinSecs > 0 && findTimeLQVpositions() > 0) {
                    for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
                        calcTimeForAllLocsFromLQVs(fiElemNum);
                    }
                }
            }

            java.util.Random fRandom = new java.util.Random();
            int fiNumSelectedRanges = 0;
            for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
                Range fRange = (Range) cvRanges.elementAt(fiElemNum);
                Vector<Location> fvCandidates = new Vector<>();
                for (int fiLocNum = 0; fiLocNum < fRange.ciNumLocs; fiLocNum++) {
                    Location fLoc = (Location) fRange.cvLocations.elementAt(fiLocNum);
                    fLoc.cbLocSelected = true;
                    for (int a = 0; a < fvAttNums.size() && fLoc.cbLocSelected; a++) {
                        double fdValue = getLAV(fiElemNum, fiLocNum, fvAttNums.elementAt(a));
                        boolean fbInAny = false;
                        for (double[] fd_Span : fvSpans.elementAt(a)) {
                            if (fdValue >= fd_Span[0] && fdValue <= fd_Span[1]) {
                                fbInAny = true;
                                break;
                            }
                        }
                        fLoc.cbLocSelected = fbInAny;
                    }
                    if (fLoc.cbLocSelected) {
                        fvCandidates.add(fLoc);
                    }
                }

                if (fiSubsampleNumber >= 0) {
                    int fiWanted = fiSubsampleNumber;
                    if (fiSubsampleType == 1) {
                        fiWanted = (int) Math.round(fvCandidates.size() * fiSubsampleNumber / 100.0);
                    }
                    java.util.Collections.shuffle(fvCandidates, fRandom);
                    Vector<Location> fvChosen = new Vector<>();
                    for (Location fLoc : fvCandidates) {
                        boolean fbTake = fvChosen.size() < fiWanted;
                        if (fbTake && fiSubsampleMinSecs > 0 && fLoc.cdTime != -9) {
                            for (Location fLocChosen : fvChosen) {
                                if (fLocChosen.cdTime != -9 && Math.abs(fLocChosen.cdTime - fLoc.cdTime) < fiSubsampleMinSecs) {
                                    fbTake = false;
                                    break;
                                }
                            }
                        }
                        if (fbTake) {
                            fvChosen.add(fLoc);
                        } else {
                            fLoc.cbLocSelected = false;
                        }
                    }
                    fvCandidates = fvChosen;
                }
                fRange.ciNumSelectedLocs = fvCandidates.size();
                if (fRange.ciNumSelectedLocs > 0 && isRangeSelected(getRangeNumForEdges(fiElemNum))) {
                    fiNumSelectedRanges++;
                }
            }
            if (fiNumSelectedRanges == 0) {
                Err.boxUser("Your location selections resulted in no data being selected");
            }
            return fiNumSelectedRanges;
        } catch (Exception e) {
            Err.boxBug("Problem in applySelectionCriteriaLocs()" +
                    "\n" + "Location selection string = '" + asLAVSel + "'" +
                    "\n" + "Random subsample string = '" + asRandomSubsampleSel + "'" +
                    "\n" + "Java error= " + e);
            return 0;
        }
    }

    /**
     * The largest core percent among the selected cores (all cores when core selection is off).
     */
    public int getMaxSelectedCorePercent() {
        int fiMax = 0;
        for (int fiCoreNum = 0; fiCoreNum < cvCorePercents.size(); fiCoreNum++) {
            if (cbCoreSelection == false || isCoreSelected(fiCoreNum)) {
                fiMax = Math.max(fiMax, getCoreFromCoreNum(fiCoreNum));
            }
        }
        return fiMax;
    }

    // ----- reading -----

    /**
     * Reads a whole file: appendix, labels and data. Rasters, images, RADA and Kaplan-Meier files
     * have their own data readers; location, edge, vector and survival files are read as labels
     * (InFile.readInFile) and then the coordinate body, one element per polygon, ring, hole or
     * location set, each carrying a copy of its range's labels.
     * <p>
     * Body of location, edge and vector files, written by writeInFileWithCoordsVector: the label
     * lines of InFile (7 tokens: one per range in location and edge files, one per element in
     * vector files), then for each element of that label, in edge and vector files only, a
     * 4-token element line "core% isHole(0/1) centreE centreN", then the coordinate line
     * "n E1 N1 [LQVs] ... En Nn [LQVs] -1 -1" (LQVs only in location files; a line may be
     * split). The body ends with a "-1" line and a blank line before the "~" appendix.
     */
    public boolean readInFileWithCoords(String asFileTypeWanted) {
        cvRanges.clear();
        cbAnimationTimesCalculated = false;
        ci_TimeLQVNum = null;
        if (!readInFileType()) {
            return false;
        }
        if (isRST() || isIMA() || isRDA() || isKMS()) {
            // these files have no range labels, so the appendix is read on its own first
            if (!readInFileAppendix(asFileTypeWanted)) {
                return false;
            }
            if (isRST()) {
                return readInFileWithCoordsRaster(asFileTypeWanted);
            } else if (isIMA()) {
                return readInFileWithCoordsImage();
            } else if (isRDA()) {
                return readInFileWithCoordsRada();
            } else {
                return readInFileWithCoordsKms();
            }
        }
        if (!readInFile(asFileTypeWanted)) {
            return false;
        }
        if (isSRV()) {
            ciNumElementsInFile = ciNumRangesInFile = cvRanges.size();
            for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
                ((Range) cvRanges.elementAt(fiElemNum)).ciRangeNumForEdges = fiElemNum;
            }
            selectAllRanges();
            return true;
        }
        if (!isLOC() && !isEDG() && !isVEC()) {
            Err.boxUser("This file type (" + ciFileType + ") cannot be displayed or used here:\n" + csInFileName);
            return false;
        }
        return readInFileWithCoordsBody();
    }

    /**
     * Reads the coordinate body of a location, edge or vector file into new elements, using the
     * labels readInFile has put in cvRanges (one per label line, in order).
     */
    private boolean readInFileWithCoordsBody() {
        Vector<Range> fvLabels = new Vector<>(cvRanges);
        Vector<Range> fvElements = new Vector<>();
        int fiNumLAVsInFile = isLOC() ? ciNumLAVs : 0;
        int fiLineNumber = 0;
        String sLine = null;

        try {
            BufferedReader in = new BufferedReader(new FileReader(csInFileName));
            int fiLabelNum = -1;
            Range fRCurrent = null;			// the element the next coordinate line fills
            boolean fbCurrentFilled = false;
            Vector<String> fvPending = null;	// tokens of a coordinate line not yet complete
            int fiTokensNeeded = 0;

            while ((sLine = in.readLine()) != null) {
                fiLineNumber++;
                StringTokenizer st = new StringTokenizer(sLine, " \t\n\r\f,");
                int fiNumTokens = st.countTokens();
                if (fiNumTokens == 0) {
                    continue;
                }
                String[] fs_Tokens = new String[fiNumTokens];
                for (int i = 0; i < fiNumTokens; i++) {
                    fs_Tokens[i] = st.nextToken();
                }
                if (fs_Tokens[0].equals("~")) {
                    break;
                }

                if (fvPending == null) {
                    if (isRangeLabelLine(fs_Tokens)) {
                        fiLabelNum++;
                        if (fiLabelNum >= fvLabels.size()) {
                            throw new Exception("more range labels than were read");
                        }
                        fRCurrent = null;
                        if (!isEDG()) {
                            fRCurrent = newElementFromLabel(fvElements, fvLabels, fiLabelNum);
                            fbCurrentFilled = false;
                        }
                        continue;
                    }
                    if (fiNumTokens == 1 && fs_Tokens[0].equals("-1")) {
                        continue;   // end of data
                    }
                    if (fiLabelNum < 0) {
                        throw new Exception("coordinates before the first range label");
                    }
                    if ((isEDG() || isVEC()) && fiNumTokens == 4) {
                        if (isEDG() || fRCurrent == null || fbCurrentFilled) {
                            fRCurrent = newElementFromLabel(fvElements, fvLabels, fiLabelNum);
                            fbCurrentFilled = false;
                        }
                        fRCurrent.ciCorePercent = Integer.parseInt(fs_Tokens[0]);
                        fRCurrent.cbIsHole = fs_Tokens[1].equals("1");
                        fRCurrent.cfEdgeCentreE = Double.parseDouble(fs_Tokens[2]);
                        fRCurrent.cfEdgeCentreN = Double.parseDouble(fs_Tokens[3]);
                        continue;
                    }
                    // start of a coordinate line
                    if (fRCurrent == null || fbCurrentFilled) {
                        fRCurrent = newElementFromLabel(fvElements, fvLabels, fiLabelNum);
                    }
                    fbCurrentFilled = true;
                    int fiNumLocs = Integer.parseInt(fs_Tokens[0]);
                    fiTokensNeeded = fiNumLocs * (2 + fiNumLAVsInFile) + 2;
                    fvPending = new Vector<>();
                    for (int i = 1; i < fiNumTokens; i++) {
                        fvPending.add(fs_Tokens[i]);
                    }
                } else {
                    for (int i = 0; i < fiNumTokens; i++) {
                        fvPending.add(fs_Tokens[i]);
                    }
                }
                // the line is complete once the coordinates and the "-1 -1" ending are in
                if (fvPending.size() >= fiTokensNeeded) {
                    fillElement(fRCurrent, fvPending, fiNumLAVsInFile);
                    fvPending = null;
                }
            }
            in.close();
            if (fvPending != null) {
                throw new Exception("the last coordinate line is incomplete");
            }
        } catch (Exception e) {
            Err.boxUser("Problem with the coordinates of this file, line " + fiLineNumber + "\n" + csInFileName +
                    "\n" + e.toString());
            cvRanges.clear();
            return false;
        }

        cvRanges.clear();
        cvRanges.addAll(fvElements);
        ciNumElementsInFile = cvRanges.size();
        if (isVEC()) {
            updateShapeNums();
        } else {
            ciNumRangesInFile = fvLabels.size();
            // the first element of each range, and of each core of a range, starts it
            int fiRangePrevious = -1;
            Vector<Integer> fvCoresSeen = new Vector<>();
            for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
                Range fRange = (Range) cvRanges.elementAt(fiElemNum);
                if (fRange.ciRangeNumForEdges != fiRangePrevious) {
                    fiRangePrevious = fRange.ciRangeNumForEdges;
                    fvCoresSeen.clear();
                    fRange.cbIsFirstPolyInRange = true;
                } else {
                    fRange.cbIsFirstPolyInRange = false;
                }
                fRange.cbIsFirstPolyInCore = !fRange.cbIsHole && !fvCoresSeen.contains(fRange.ciCorePercent);
                fvCoresSeen.add(fRange.ciCorePercent);
                if (fRange.cbIsHole && fiElemNum > 0) {
                    ((Range) cvRanges.elementAt(fiElemNum - 1)).cbHasHole = true;
                }
            }
        }
        for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
            checkAndSetRangeExtents(fiElemNum);
        }
        selectAllRanges();
        return true;
    }

    /**
     * The same test InFile.readInFileRangeLabels uses to take a line as a range label.
     */
    private boolean isRangeLabelLine(String[] as_Tokens) {
        if (as_Tokens.length != 7 || ciFileType == 3 || as_Tokens[5].equals("-1")) {
            return false;
        }
        if ((isEDG() || isVEC()) && as_Tokens[0].equals("2")) {
            try {
                Integer.parseInt(as_Tokens[1]);
                Integer.parseInt(as_Tokens[2]);
            } catch (Exception e) {
                return false;   // a two-point line fragment
            }
        }
        return true;
    }

    private Range newElementFromLabel(Vector<Range> avElements, Vector<Range> avLabels, int aiLabelNum) {
        Range fRange = new Range(aiLabelNum);
        copyLabels((Range) avLabels.elementAt(aiLabelNum), fRange);
        avElements.add(fRange);
        return fRange;
    }

    private void fillElement(Range aRange, Vector<String> avTokens, int aiNumLAVs) {
        int fiNumLocs = (avTokens.size() - 2) / (2 + aiNumLAVs);
        int t = 0;
        for (int i = 0; i < fiNumLocs; i++) {
            Location fLoc = new Location(Double.parseDouble(avTokens.elementAt(t)), Double.parseDouble(avTokens.elementAt(t + 1)));
            t += 2;
            fLoc.setNumLAVs(ciNumLAVs);
            for (int l = 0; l < aiNumLAVs; l++) {
                fLoc.cd_LAVs[l] = Double.parseDouble(avTokens.elementAt(t++));
            }
            aRange.cvLocations.add(fLoc);
        }
        aRange.ciNumLocs = aRange.cvLocations.size();
    }

    /**
     * Copies the label fields of one Range into another.
     */
    private static void copyLabels(Range aFrom, Range aTo) {
        aTo.cvLabelID = aFrom.cvLabelID;
        aTo.ciLabelAge = aFrom.ciLabelAge;
        aTo.ciLabelSex = aFrom.ciLabelSex;
        aTo.ciLabelMonth = aFrom.ciLabelMonth;
        aTo.ciLabelYear = aFrom.ciLabelYear;
        aTo.cfLabelNestE = aFrom.cfLabelNestE;
        aTo.cfLabelNestN = aFrom.cfLabelNestN;
        aTo.ciLabelStartDay = aFrom.ciLabelStartDay;
        aTo.ciLabelEndDay = aFrom.ciLabelEndDay;
        aTo.ciLabelEndMonth = aFrom.ciLabelEndMonth;
        aTo.ciLabelEndYear = aFrom.ciLabelEndYear;
        aTo.ciLabelFateCode = aFrom.ciLabelFateCode;
    }

    /**
     * Sizes the range selections to ciNumRangesInFile with every range selected, as readInFile
     * does.
     */
    private void selectAllRanges() {
        cvbRangeSelected.setSize(ciNumRangesInFile);
        for (int fiRangeNum = 0; fiRangeNum < ciNumRangesInFile; fiRangeNum++) {
            setRangeSelected(fiRangeNum, true);
        }
    }

    private boolean readInFileWithCoordsRaster(String asFileTypeWanted) {
        // After the appendix: the habitat groups from the colours, then the whole map's cells.
        setRasterCatsFromColours();
        setRasterPartExtentsToWhole();
        setRasterPartRowsAndCols();
        return readInFileRasterData(asFileTypeWanted);
    }

    private boolean readInFileWithCoordsImage() {
        // after the appendix: the picture from the first totalImageBytes bytes
        try {
            RandomAccessFile in = new RandomAccessFile(csInFileName, "r");
            byte[] fb_Image = new byte[totalImageBytes];
            in.readFully(fb_Image);
            in.close();
            bufferedImage = ImageIO.read(new ByteArrayInputStream(fb_Image));
        } catch (Exception e) {
            bufferedImage = null;
        }
        if (bufferedImage == null) {
            Err.boxUser("The picture in this image file could not be read:\n" + csInFileName);
            return false;
        }
        resetTransformationMatrix();
        return true;
    }

    private boolean readInFileWithCoordsRada() {
        // after the appendix: one RadaHabitatCore per body line, as writeInFileRada wrote them
        try {
            radaHabitatCores = new RadaHabitatCore[ciNumCategories][ciNumCoresInFile];
            BufferedReader in = new BufferedReader(new FileReader(csInFileName));
            String sLine;
            int fiLineNum = 0;
            while ((sLine = in.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(sLine);
                if (st.countTokens() == 0) continue;
                String fsFirst = st.nextToken();
                if (fsFirst.equals("-1") || fsFirst.equals("~")) break;
                int fiHabitat = fiLineNum / ciNumCoresInFile;
                int fiCoreNum = fiLineNum % ciNumCoresInFile;
                fiLineNum++;
                RadaHabitatCore fHC = new RadaHabitatCore(Integer.parseInt(fsFirst), Integer.parseInt(st.nextToken()));
                fHC.excluded = st.nextToken().equals("1");
                fHC.excludedInRandom = st.nextToken().equals("1");
                fHC.observedPearsonsR = Float.parseFloat(st.nextToken());
                fHC.observedB = Float.parseFloat(st.nextToken());
                fHC.observedSEB = Float.parseFloat(st.nextToken());
                fHC.observedC = Float.parseFloat(st.nextToken());
                fHC.observedSeb = Float.parseFloat(st.nextToken());
                fHC.meanRandomPearsonsR = Float.parseFloat(st.nextToken());
                fHC.medianRandomPearsonsR = Float.parseFloat(st.nextToken());
                fHC.randomMinConfidence = Float.parseFloat(st.nextToken());
                fHC.randomMaxConfidence = Float.parseFloat(st.nextToken());
                fHC.randomTotalBeyondR = Integer.parseInt(st.nextToken());
                fHC.meanRandomB = Float.parseFloat(st.nextToken());
                fHC.meanRandomSEB = Float.parseFloat(st.nextToken());
                fHC.meanRandomC = Float.parseFloat(st.nextToken());
                fHC.randomSeb = Float.parseFloat(st.nextToken());
                fHC.zr = Float.parseFloat(st.nextToken());
                fHC.observedCoreZerosPercent = Float.parseFloat(st.nextToken());
                fHC.observedCoreHabitatZerosPercent = Float.parseFloat(st.nextToken());
                fHC.observedTotalNonZero = Integer.parseInt(st.nextToken());
                fHC.observedProportionZero = Float.parseFloat(st.nextToken());
                fHC.randomCoreZerosPercent = Float.parseFloat(st.nextToken());
                fHC.randomCoreHabitatZerosPercent = Float.parseFloat(st.nextToken());
                fHC.randomProportionZero = Float.parseFloat(st.nextToken());
                fHC.zp = Float.parseFloat(st.nextToken());
                int fiNumPoints = Integer.parseInt(st.nextToken());
                for (int i = 0; i < fiNumPoints; i++) {
                    fHC.logObservedAreaPoints.add(new Point2D.Float(Float.parseFloat(st.nextToken()), Float.parseFloat(st.nextToken())));
                }
                radaHabitatCores[fiHabitat][fiCoreNum] = fHC;
            }
            in.close();
        } catch (Exception e) {
            Err.boxUser("Problem reading the RADA file\n" + csInFileName + "\n" + e.toString());
            return false;
        }
        return true;
    }

    private boolean readInFileWithCoordsKms() {
        // After the appendix: one line per set, the number of intervals and, for each, survival,
        // Greenwood and Cox/Oakes variance (KaplanMeierSurvival.SurvivalSet.outputGraphData).
        try {
            BufferedReader in = new BufferedReader(new FileReader(csInFileName));
            String sLine;
            int fiSetNum = 0;
            while ((sLine = in.readLine()) != null && fiSetNum < ciKmsTotalSets) {
                StringTokenizer st = new StringTokenizer(sLine);
                if (st.countTokens() == 0) continue;
                String fsFirst = st.nextToken();
                if (fsFirst.equals("-1") || fsFirst.equals("~")) break;
                int fiNumIntervals = Integer.parseInt(fsFirst);
                float[][] ff_Data = new float[fiNumIntervals][3];
                for (int i = 0; i < fiNumIntervals; i++) {
                    for (int j = 0; j < 3; j++) {
                        ff_Data[i][j] = Float.parseFloat(st.nextToken());
                    }
                }
                fiSetNum++;
                if (fiSetNum == 1) {
                    kmsSet1Data = ff_Data;
                } else {
                    kmsSet2Data = ff_Data;
                }
            }
            in.close();
        } catch (Exception e) {
            Err.boxUser("Problem reading the Kaplan-Meier file\n" + csInFileName + "\n" + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Reads an edge file, applies the range selection and keeps only the edge centres of the
     * selected ranges (missing centres left out), all as locations of element 0.
     */
    public boolean readInFileEdgeCentresOnly(String asRangeSel) {
        if (!readInFileWithCoords("edge")) {
            return false;
        }
        if (applySelectionCriteriaRanges(asRangeSel) == 0) {
            return false;
        }
        Range fRCentres = new Range(0);
        int fiRangePrevious = -1;
        for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
            Range fRange = (Range) cvRanges.elementAt(fiElemNum);
            if (fRange.ciRangeNumForEdges == fiRangePrevious) {
                continue;
            }
            fiRangePrevious = fRange.ciRangeNumForEdges;
            if (isRangeSelected(fRange.ciRangeNumForEdges) && (fRange.cfEdgeCentreE != -9 || fRange.cfEdgeCentreN != -9)) {
                if (fRCentres.ciNumLocs == 0) {
                    copyLabels(fRange, fRCentres);
                }
                fRCentres.cvLocations.add(new Location(fRange.cfEdgeCentreE, fRange.cfEdgeCentreN));
                fRCentres.ciNumLocs++;
            }
        }
        cvRanges.clear();
        cvRanges.add(fRCentres);
        ciNumElementsInFile = 1;
        ciNumRangesInFile = 1;
        selectAllRanges();
        checkAndSetRangeExtents(0);
        checkAndSetFileExtents();
        return true;
    }

    // ----- writing -----

    /**
     * Writes the whole file, data then appendix, for location, edge, vector and survival files.
     */
    public boolean writeInFileWithCoords(File aFile) {
        try {
            BufferedWriter fBW = new BufferedWriter(new FileWriter(aFile));
            writeInFileWithCoordsVector(fBW, getFileTypeKind());
            checkAndSetFileExtents();
            writeAppendix(fBW);
            fBW.close();
        } catch (Exception e) {
            Err.boxUser("Problem writing the file\n" + aFile + "\n" + e.toString());
            return false;
        }
        return true;
    }

    private String getFileTypeKind() {
        if (isEDG()) return "edge";
        if (isVEC()) return "vector";
        if (isSRV()) return "survival";
        return "location";
    }

    /**
     * Writes the data section (see readInFileWithCoords for its layout) as asKind ("location",
     * "edge", "vector" or "survival"), ending with the "-1" line and a blank line. It sets the
     * range count and the largest number of locations per element that the appendix holds; for an
     * edge file without a core string one is made from the elements' cores.
     */
    public void writeInFileWithCoordsVector(BufferedWriter aBW, String asKind) throws IOException {
        int fiNumRanges = 0;
        int fiMaxCoords = 0;
        int fiRangePrevious = -1;
        boolean fbEdge = asKind.equals("edge");
        boolean fbVector = asKind.equals("vector");
        boolean fbSurvival = asKind.equals("survival");
        int fiNumLAVsToWrite = (fbEdge || fbVector || fbSurvival) ? 0 : ciNumLAVs;

        for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
            Range fRange = (Range) cvRanges.elementAt(fiElemNum);
            if (fbSurvival) {
                writeRangeLabel(aBW, fRange, true);
                fiNumRanges++;
                continue;
            }
            if (fbEdge) {
                if (fiElemNum == 0 || fRange.ciRangeNumForEdges != fiRangePrevious) {
                    fiRangePrevious = fRange.ciRangeNumForEdges;
                    writeRangeLabel(aBW, fRange, false);
                    fiNumRanges++;
                }
            } else {
                writeRangeLabel(aBW, fRange, false);
                if (!fbVector || !fRange.cbIsHole) {
                    fiNumRanges++;
                }
            }
            if (fbEdge || fbVector) {
                aBW.write(fRange.ciCorePercent + " " + (fRange.cbIsHole ? "1" : "0") + " " + fmt(fRange.cfEdgeCentreE) + " " + fmt(fRange.cfEdgeCentreN) + endl);
            }
            StringBuilder fSB = new StringBuilder();
            fSB.append(fRange.ciNumLocs);
            for (int fiLocNum = 0; fiLocNum < fRange.ciNumLocs; fiLocNum++) {
                Location fLoc = (Location) fRange.cvLocations.elementAt(fiLocNum);
                fSB.append(' ').append(fmt(fLoc.cfE)).append(' ').append(fmt(fLoc.cfN));
                for (int l = 0; l < fiNumLAVsToWrite; l++) {
                    fSB.append(' ').append(fmt(l < fLoc.cd_LAVs.length ? fLoc.cd_LAVs[l] : -9));
                }
            }
            fSB.append(" -1 -1");
            aBW.write(fSB.toString() + endl);
            fiMaxCoords = Math.max(fiMaxCoords, fRange.ciNumLocs);
        }
        aBW.write("-1" + endl + endl);

        ciNumRangesInFile = fiNumRanges;
        if (!fbSurvival) {
            ciMaxCoordsInRange = fiMaxCoords;
        }
        if (fbEdge && (csCoresInFile == null || csCoresInFile.length() == 0)) {
            TreeSet<Integer> fsCores = new TreeSet<>();
            for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
                fsCores.add(getCorePercent(fiElemNum));
            }
            csCoresInFile = "";
            for (Integer fiCore : fsCores) {
                csCoresInFile += fiCore + "/";
            }
            ciNumCoresInFile = fsCores.size();
            setCorePercents();
        }
    }

    /**
     * One label line: 7 tokens, or 12 for survival files.
     */
    private void writeRangeLabel(BufferedWriter aBW, Range aRange, boolean abSurvival) throws IOException {
        String fsLine = aRange.cvLabelID + " " + aRange.ciLabelAge + " " + aRange.ciLabelSex + " " + aRange.ciLabelMonth + " " +
                aRange.ciLabelYear + " " + fmt(aRange.cfLabelNestE) + " " + fmt(aRange.cfLabelNestN);
        if (abSurvival) {
            fsLine += " " + aRange.ciLabelStartDay + " " + aRange.ciLabelEndDay + " " + aRange.ciLabelEndMonth + " " +
                    aRange.ciLabelEndYear + " " + aRange.ciLabelFateCode;
        }
        aBW.write(fsLine + endl);
    }

    /**
     * Writes the "~" appendix line of a location, edge, vector or survival file in the order
     * InFile reads it, ending with the utm token (when the UTM zone is set) and the type code
     * again. Rasters have their own, createRasterAppendix.
     */
    public void writeAppendix(BufferedWriter aBW) throws IOException {
        StringBuilder fSB = new StringBuilder("~ " + ciFileType);
        if (isVEC()) {
            appendMapAppendix(fSB, ciNumSexLabels, ciNumElementsInFile, 0, cdMinE, cdMaxE, cdMinN, cdMaxN);
        } else if (isSRV()) {
            fSB.append(" " + ciNumAgeLabels + " " + ciNumSexLabels + " " + ciNumRangesInFile);
            appendAgeSexLabels(fSB);
        } else {
            fSB.append(" " + ciNumAgeLabels + " " + ciNumSexLabels + " " + ciNumLAVs);
            fSB.append(" " + fmt(cdMinE) + " " + fmt(cdMaxE) + " " + fmt(cdMinN) + " " + fmt(cdMaxN));
            fSB.append(" " + ciNumRangesInFile + " " + ciScale + " " + ciNestIncluded + " " + ciMaxCoordsInRange + " 0");
            fSB.append(" " + ciContourFileType + " " + fmt(cfContourSmoothConst) + " " + ciGridWidth + " " + ciContourFitted + " 77");
            fSB.append(" " + (isEDG() ? ciNumCoresInFile : 0) + " " + ciLocResM);
            appendAgeSexLabels(fSB);
            for (int l = 0; l < ciNumLAVs; l++) {
                fSB.append(" " + cs_LAVLabels[l]);
            }
            for (int l = 0; l < ciNumLAVs; l++) {
                fSB.append(" " + (isLOC() ? calcLAVSpread(l) : (cs_LAVSpreads[l] == null ? "-9--9" : cs_LAVSpreads[l])));
            }
            if (isEDG()) {
                fSB.append(" " + csCoresInFile);
            }
        }
        fSB.append(utmToken() + " " + ciFileType);
        aBW.write(fSB.toString() + endl);
    }

    /**
     * The map appendix of a vector or raster file after its type code, in the order
     * InFile.readInFileAppendixMap reads it: the category and colour counts, the extents, the
     * columns (the element count for vectors), scale, rows and analysis categories, then the
     * category labels and their colours.
     */
    private void appendMapAppendix(StringBuilder aSB, int aiNumColours, int aiCols, int aiRows, double adMinE, double adMaxE, double adMinN, double adMaxN) {
        aSB.append(" " + ciNumCategories + " " + aiNumColours + " 0 " + fmt(adMinE) + " " + fmt(adMaxE) + " " + fmt(adMinN) + " " + fmt(adMaxN));
        aSB.append(" " + aiCols + " " + ciScale + " 0 " + aiRows + " " + ciNumCats4Analysis + " 0 0 0 0 0 0 0");
        for (int fiI = 1; fiI <= ciNumCategories; fiI++) {
            aSB.append(" " + mapLabelToken(cs_AgeLabels[fiI]));
        }
        for (int fiI = 1; fiI <= aiNumColours; fiI++) {
            aSB.append(" " + (cs_SexLabels[fiI] == null ? csUnknownColour : cs_SexLabels[fiI]));
        }
    }

    private void appendAgeSexLabels(StringBuilder aSB) {
        for (int i = 1; i <= ciNumAgeLabels; i++) {
            aSB.append(" " + (cs_AgeLabels[i] == null ? "?" : cs_AgeLabels[i]));
        }
        for (int i = 1; i <= ciNumSexLabels; i++) {
            aSB.append(" " + (cs_SexLabels[i] == null ? "?" : cs_SexLabels[i]));
        }
    }

    /**
     * The "min-max" spread of one LQV over all locations, missing (-9) values left out; it is
     * also stored in cs_LAVSpreads.
     */
    private String calcLAVSpread(int aiLAVNum) {
        double fdMin = 0, fdMax = 0;
        boolean fbFirst = true;
        for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
            Range fRange = (Range) cvRanges.elementAt(fiElemNum);
            for (int i = 0; i < fRange.cvLocations.size(); i++) {
                Location fLoc = (Location) fRange.cvLocations.elementAt(i);
                if (aiLAVNum >= fLoc.cd_LAVs.length || fLoc.cd_LAVs[aiLAVNum] == -9) {
                    continue;
                }
                double fdValue = fLoc.cd_LAVs[aiLAVNum];
                if (fbFirst || fdValue < fdMin) fdMin = fdValue;
                if (fbFirst || fdValue > fdMax) fdMax = fdValue;
                fbFirst = false;
            }
        }
        cs_LAVSpreads[aiLAVNum] = fbFirst ? "-9--9" : fmt(fdMin) + "-" + fmt(fdMax);
        return cs_LAVSpreads[aiLAVNum];
    }

    /**
     * A number as plain decimal text, without a trailing ".0" or an exponent.
     */
    static String fmt(double ad) {
        if (ad == Math.rint(ad) && Math.abs(ad) < 1e15) {
            return Long.toString((long) ad);
        }
        return java.math.BigDecimal.valueOf(ad).stripTrailingZeros().toPlainString();
    }

    /**
     * Writes the selected ranges, and of those only the selected locations, as a new location
     * file. The selection strings are those of the selection panels ("?" for none). Returns false
     * if nothing is selected or the file cannot be written.
     */
    public boolean writeInFileWithCoordsLocationSelected(File aFile, String asRangeSel, String asLocSel, String asSubsampleSel) {
        selectAllRanges();
        if (applySelectionCriteriaRanges(asRangeSel) == 0) {
            return false;
        }
        if (applySelectionCriteriaLocs(asLocSel, asSubsampleSel) == 0) {
            return false;
        }
        InFileWithCoords fIFWCOut = new InFileWithCoords();
        fIFWCOut.copyInFileAppendixFrom(this);
        for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
            Range fRange = (Range) cvRanges.elementAt(fiElemNum);
            if (!isRangeSelected(getRangeNumForEdges(fiElemNum))) {
                continue;
            }
            Range fRNew = new Range();
            copyLabels(fRange, fRNew);
            for (int i = 0; i < fRange.ciNumLocs; i++) {
                if (fRange.isLocSelected(i)) {
                    fRNew.cvLocations.add(fRange.cvLocations.elementAt(i));
                }
            }
            fRNew.ciNumLocs = fRNew.cvLocations.size();
            fIFWCOut.cvRanges.add(fRNew);
        }
        fIFWCOut.ciNumElementsInFile = fIFWCOut.cvRanges.size();
        return fIFWCOut.writeInFileWithCoords(aFile);
    }

    /**
     * Writes the elements of the selected ranges and cores as a new edge file. The core string is
     * as the cores panel builds it ("50/95/"); an empty one or "?" keeps every core.
     */
    public boolean writeInFileWithCoordsEdgeSelected(File aFile, String asRangeSel, String asCoreSel) {
        selectAllRanges();
        if (applySelectionCriteriaRanges(asRangeSel) == 0) {
            return false;
        }
        Vector<Integer> fvCores = new Vector<>();
        if (asCoreSel != null && !asCoreSel.equals("?")) {
            StringTokenizer st = new StringTokenizer(asCoreSel, "/ ");
            while (st.hasMoreTokens()) {
                fvCores.add(Integer.parseInt(st.nextToken()));
            }
        }
        InFileWithCoords fIFWCOut = new InFileWithCoords();
        fIFWCOut.copyInFileAppendixFrom(this);
        if (fvCores.size() > 0) {
            String fsCores = "";
            int fiNumCores = 0;
            for (int fiCoreNum = 0; fiCoreNum < cvCorePercents.size(); fiCoreNum++) {
                if (fvCores.contains(getCoreFromCoreNum(fiCoreNum))) {
                    fsCores += getCoreFromCoreNum(fiCoreNum) + "/";
                    fiNumCores++;
                }
            }
            fIFWCOut.csCoresInFile = fsCores;
            fIFWCOut.ciNumCoresInFile = fiNumCores;
        }
        for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
            Range fRange = (Range) cvRanges.elementAt(fiElemNum);
            if (isRangeSelected(getRangeNumForEdges(fiElemNum)) && (fvCores.size() == 0 || fvCores.contains(fRange.ciCorePercent))) {
                fIFWCOut.cvRanges.add(fRange);
            }
        }
        if (fIFWCOut.cvRanges.size() == 0) {
            Err.boxUser("Your range and core selections resulted in no data being selected");
            return false;
        }
        fIFWCOut.ciNumElementsInFile = fIFWCOut.cvRanges.size();
        return fIFWCOut.writeInFileWithCoords(aFile);
    }

    /**
     * The 7 label fields of a range as comma-separated values, the text ones quoted, with a
     * trailing comma, under the header "ID","AGE","SEX","MONTH","YEAR","FOC-E","FOC-N",
     */
    public void writeRangeLabelCommaDelim(BufferedWriter aBW, int aiRangeNum) throws IOException {
        // Unquoted: the Statistics table splits data rows on quotes as well as commas.
        aBW.write(getLabelID(aiRangeNum) + "," + getLabelAge(aiRangeNum) + "," + getLabelSex(aiRangeNum) + "," +
                getLabelMonth(aiRangeNum) + "," + getLabelYear(aiRangeNum) + "," +
                getLabelNestEasString(aiRangeNum) + "," + getLabelNestNasString(aiRangeNum) + ",");
    }

    public boolean writeInFileWithCoordsEdgeOnePerRange(File aFile) {
        // One edge file per range, named from aFile with "_r" and the range number (from 1)
        // before the extension, as ShapeFileAndy.writeOnePerRangeEdge names its files.
        String fsBase = Err.removeExtension(aFile.getPath());
        String fsExt = aFile.getPath().substring(fsBase.length());
        for (int fiRangeNum = 0; fiRangeNum < ciNumRangesInFile; fiRangeNum++) {
            InFileWithCoords fIFWCOut = new InFileWithCoords();
            fIFWCOut.copyInFileAppendixFrom(this);
            for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
                if (getRangeNumForEdges(fiElemNum) == fiRangeNum) {
                    fIFWCOut.cvRanges.add(cvRanges.elementAt(fiElemNum));
                }
            }
            fIFWCOut.ciNumElementsInFile = fIFWCOut.cvRanges.size();
            if (!fIFWCOut.writeInFileWithCoords(new File(fsBase + "_r" + (fiRangeNum + 1) + fsExt))) {
                return false;
            }
        }
        return true;
    }

    public void exportInFileWithCoords(String asKind, File aFile) {
        // "excel display": comma-delimited, one row per location or vertex, the range labels
        // first (as writeRangeLabelCommaDelim writes them). "text": whitespace-delimited columns
        // with a header row, as the column text imports read them back: E N ID Age Sex Month Year
        // FocalE FocalN and the LQVs for locations, E N ID Category for vectors. " ": a raster as
        // an ArcInfo ASCII grid, anything else as "text".
        try {
            if (asKind.equals(" ") && isRST()) {
                exportRasterAsciiGrid(aFile);
                return;
            }
            BufferedWriter fOut = new BufferedWriter(new FileWriter(aFile));
            if (asKind.equals("excel display")) {
                if (isVEC()) {
                    fOut.write("\"ID\",\"CATEGORY\",\"COLOUR\",\"HOLE\",\"E\",\"N\"" + endl);
                } else {
                    fOut.write("\"ID\",\"AGE\",\"SEX\",\"MONTH\",\"YEAR\",\"FOC-E\",\"FOC-N\",");
                    if (isEDG()) fOut.write("\"CORE(%)\",\"HOLE\",");
                    fOut.write("\"E\",\"N\"");
                    for (int l = 0; l < ciNumLAVs && isLOC(); l++) fOut.write(",\"" + cs_LAVLabels[l] + "\"");
                    fOut.write(endl);
                }
                for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
                    for (int fiLocNum = 0; fiLocNum < getNumLocs(fiElemNum); fiLocNum++) {
                        if (isVEC()) {
                            fOut.write("\"" + getLabelID(fiElemNum) + "\",\"" + getLabelAge(fiElemNum) + "\",\"" + getLabelSex(fiElemNum) + "\","
                                    + (getIsHole(fiElemNum) ? 1 : 0) + ",");
                        } else {
                            writeRangeLabelCommaDelim(fOut, fiElemNum);
                            if (isEDG()) fOut.write(getCorePercent(fiElemNum) + "," + (getIsHole(fiElemNum) ? 1 : 0) + ",");
                        }
                        fOut.write(fmt(getE(fiElemNum, fiLocNum)) + "," + fmt(getN(fiElemNum, fiLocNum)));
                        for (int l = 0; l < ciNumLAVs && isLOC(); l++) fOut.write("," + fmt(getLAV(fiElemNum, fiLocNum, l)));
                        fOut.write(endl);
                    }
                }
            } else {
                if (isVEC()) {
                    fOut.write("E N ID Category" + endl);
                } else {
                    fOut.write("E N ID Age Sex Month Year FocalE FocalN");
                    for (int l = 0; l < ciNumLAVs; l++) fOut.write(" " + cs_LAVLabels[l]);
                    fOut.write(endl);
                }
                for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
                    for (int fiLocNum = 0; fiLocNum < getNumLocs(fiElemNum); fiLocNum++) {
                        fOut.write(fmt(getE(fiElemNum, fiLocNum)) + " " + fmt(getN(fiElemNum, fiLocNum)) + " " + getLabelID(fiElemNum) + " " + getLabelAge(fiElemNum));
                        if (!isVEC()) {
                            fOut.write(" " + getLabelSex(fiElemNum) + " " + getLabelMonth(fiElemNum) + " " + getLabelYear(fiElemNum)
                                    + " " + getLabelNestEasString(fiElemNum) + " " + getLabelNestNasString(fiElemNum));
                            for (int l = 0; l < ciNumLAVs; l++) fOut.write(" " + fmt(getLAV(fiElemNum, fiLocNum, l)));
                        }
                        fOut.write(endl);
                    }
                }
            }
            fOut.close();
        } catch (Exception e) {
            Err.boxUser("Problem exporting the file\n" + aFile.getPath() + "\n" + e.toString());
        }
    }

    /**
     * The whole raster as an ArcInfo ASCII grid, as importInFileRaster reads it. The cells come
     * from rasterArray when the whole map is loaded, otherwise from the raster file.
     */
    private void exportRasterAsciiGrid(File aFile) throws IOException {
        BufferedWriter fOut = new BufferedWriter(new FileWriter(aFile));
        fOut.write("ncols " + ciRasterCols + endl + "nrows " + ciRasterRows + endl + "xllcorner " + fmt(cdMinE) + endl
                + "yllcorner " + fmt(cdMinN) + endl + "cellsize " + fmt((cdMaxE - cdMinE) / ciRasterCols) + endl);
        boolean fbFromArray = cbLoadRasterValues && rasterArray != null && ciRasterPartCols == ciRasterCols && ciRasterPartRows == ciRasterRows;
        RandomAccessFile in = fbFromArray ? null : new RandomAccessFile(csInFileName, "r");
        byte[] fb_Row = new byte[ciRasterCols];
        for (int fiRow = 0; fiRow < ciRasterRows; fiRow++) {
            if (in != null) in.readFully(fb_Row);
            StringBuilder fsb = new StringBuilder();
            for (int fiCol = 0; fiCol < ciRasterCols; fiCol++) {
                if (fiCol > 0) fsb.append(' ');
                fsb.append(fbFromArray ? rasterArray[fiRow][fiCol] : (fb_Row[fiCol] & 0xFF));
            }
            fOut.write(fsb.toString() + endl);
        }
        if (in != null) in.close();
        fOut.close();
    }

    public void exportToKML(File aFile) {
        // Google Earth KML in latitude-longitude from the file's UTM zone: the locations of each
        // range as points in a folder, edge polygons and vector shapes as polygons, vector lines
        // as lines and vector points as points. Missing (-9,-9) locations are left out.
        try {
            CoordinateConversion fCoordConv = new CoordinateConversion();
            BufferedWriter fOut = new BufferedWriter(new FileWriter(aFile));
            fOut.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + endl + "<kml xmlns=\"http://www.opengis.net/kml/2.2\">" + endl
                    + "<Document>" + endl + "<name>" + xmlText(new File(csInFileName == null ? aFile.getPath() : csInFileName).getName()) + "</name>" + endl);
            for (int fiElemNum = 0; fiElemNum < cvRanges.size(); fiElemNum++) {
                String fsName = getLabelID(fiElemNum);
                if (isEDG()) fsName += " " + getCorePercent(fiElemNum) + "%";
                if (getIsHole(fiElemNum)) fsName += " (hole)";
                Vector fvCoords = new Vector();
                for (int fiLocNum = 0; fiLocNum < getNumLocs(fiElemNum); fiLocNum++) {
                    double fdE = getE(fiElemNum, fiLocNum);
                    double fdN = getN(fiElemNum, fiLocNum);
                    if (fdE == -9 && fdN == -9) continue;
                    double[] fd_LatLon = fCoordConv.utm2LatLon(fdE, fdN, cSReferenceEllipsoid, cSLatitudeZone, ciLongitudeZone);
                    fvCoords.add(fd_LatLon[1] + "," + fd_LatLon[0] + ",0");
                }
                if (fvCoords.size() == 0) continue;
                if (isLOC() || isVEP()) {
                    fOut.write("<Folder><name>" + xmlText(fsName) + "</name>" + endl);
                    for (int i = 0; i < fvCoords.size(); i++) {
                        fOut.write("<Placemark><name>" + (i + 1) + "</name><Point><coordinates>" + fvCoords.elementAt(i) + "</coordinates></Point></Placemark>" + endl);
                    }
                    fOut.write("</Folder>" + endl);
                } else if (isVEL() || ciFileType == 17) {
                    fOut.write("<Placemark><name>" + xmlText(fsName) + "</name><LineString><coordinates>");
                    for (int i = 0; i < fvCoords.size(); i++) fOut.write((i > 0 ? " " : "") + fvCoords.elementAt(i));
                    fOut.write("</coordinates></LineString></Placemark>" + endl);
                } else {
                    // a KML ring repeats its first point at the end
                    if (!fvCoords.firstElement().equals(fvCoords.lastElement())) fvCoords.add(fvCoords.firstElement());
                    fOut.write("<Placemark><name>" + xmlText(fsName) + "</name><Polygon><outerBoundaryIs><LinearRing><coordinates>");
                    for (int i = 0; i < fvCoords.size(); i++) fOut.write((i > 0 ? " " : "") + fvCoords.elementAt(i));
                    fOut.write("</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>" + endl);
                }
            }
            fOut.write("</Document>" + endl + "</kml>" + endl);
            fOut.close();
        } catch (Exception e) {
            Err.boxUser("Problem exporting the KML file\n" + aFile.getPath() + "\n" + e.toString());
        }
    }

    /**
     * Text with the XML special characters escaped.
     */
    private String xmlText(String as) {
        return as.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ----- imports and new files -----

    public boolean importInFileLocation(ImportLocationFilePanel aPanel) {
        // Reads the column text file csInFileName with the panel's choices: boxes 1 to 9 give the
        // columns of E, N, ID, age, sex, month, year, focal E and focal N ("absent" for none),
        // then the LQV columns and names. Rows with the same ID form one range, in the order the
        // IDs first appear. Latitude-longitude (E = longitude, N = latitude) is converted to UTM
        // in the zone of the first location.
        int fiLineNumber = 0;
        String sLine = null;
        try {
            int[] fi_Cols = new int[9];
            javax.swing.JComboBox[] f_Boxes = {aPanel.jComboBox1, aPanel.jComboBox2, aPanel.jComboBox3, aPanel.jComboBox4,
                    aPanel.jComboBox5, aPanel.jComboBox6, aPanel.jComboBox7, aPanel.jComboBox8, aPanel.jComboBox9};
            for (int i = 0; i < 9; i++) {
                fi_Cols[i] = ("absent".equals(f_Boxes[i].getSelectedItem())) ? -1 : f_Boxes[i].getSelectedIndex();
            }
            int fiNumLAVs = aPanel.jComboBoxNumLQVs.getSelectedIndex();
            if (fiNumLAVs < 0) fiNumLAVs = 0;
            int[] fi_LAVCols = new int[fiNumLAVs];
            String[] fs_LAVLabels = new String[fiNumLAVs];
            for (int l = 0; l < fiNumLAVs; l++) {
                fi_LAVCols[l] = ((javax.swing.JComboBox) aPanel.jComboBoxLQVPosition.get(l)).getSelectedIndex();
                String fsLabel = ((javax.swing.JTextField) aPanel.jTextFieldLQVLabel.get(l)).getText();
                fs_LAVLabels[l] = (fsLabel.trim().length() == 0) ? "LQV" + (l + 1) : fsLabel.trim().replace(' ', '_');
            }
            boolean fbLatLong = aPanel.jListCoordinateSystemConversion.getSelectedIndex() == 1;
            String fsEllipsoid = ((String) aPanel.jComboBoxEllipsoid.getSelectedItem()).replace(" ", "");
            CoordinateConversion fCoordConv = new CoordinateConversion();

            clearMemory();
            ciFileType = 0;
            ciNumLAVs = fiNumLAVs;
            for (int l = 0; l < fiNumLAVs; l++) {
                cs_LAVLabels[l] = fs_LAVLabels[l];
            }
            aPanel.setAgeSexLabelsFromFrame(this);
            ciNumCategories = ciNumAgeLabels;
            ciScale = Err.string2PositiveInt(aPanel.jTextFieldScale.getText(), "Coordinate Scale in metres");
            ciLocResM = Err.string2PositiveInt(aPanel.jTextFieldResolution.getText(), "Tracking resolution in metres");
            ciNestIncluded = aPanel.jComboBoxNest.getSelectedIndex();
            if (fbLatLong) {
                cSReferenceEllipsoid = fsEllipsoid;
            }

            LinkedHashMap<String, Range> fmRanges = new LinkedHashMap<String, Range>();
            BufferedReader in = new BufferedReader(new FileReader(csInFileName));
            boolean fbSkipHeader = aPanel.jCheckBoxHeaderRow.isSelected();
            while ((sLine = in.readLine()) != null) {
                fiLineNumber++;
                StringTokenizer st = new StringTokenizer(sLine);
                if (st.countTokens() == 0) continue;
                if (fbSkipHeader) {
                    fbSkipHeader = false;
                    continue;
                }
                String[] fs_Tokens = new String[st.countTokens()];
                for (int i = 0; i < fs_Tokens.length; i++) fs_Tokens[i] = st.nextToken();

                String fsID = (fi_Cols[2] < 0) ? "1" : fs_Tokens[fi_Cols[2]];
                Range fRange = fmRanges.get(fsID);
                if (fRange == null) {
                    int fiRangeNum = cvRanges.size();
                    fRange = new Range(fiRangeNum);
                    cvRanges.add(fRange);
                    fmRanges.put(fsID, fRange);
                    setLabelsAllDefault(fiRangeNum);
                    setLabelID(fsID, fiRangeNum);
                    if (fi_Cols[3] >= 0) setLabelAgeIndex(labelIndexFromText(fs_Tokens[fi_Cols[3]], cs_AgeLabels, ciNumAgeLabels), fiRangeNum);
                    if (fi_Cols[4] >= 0) setLabelSexIndex(labelIndexFromText(fs_Tokens[fi_Cols[4]], cs_SexLabels, ciNumSexLabels), fiRangeNum);
                    if (fi_Cols[5] >= 0) setLabelMonth(Integer.parseInt(fs_Tokens[fi_Cols[5]]), fiRangeNum);
                    if (fi_Cols[6] >= 0) setLabelYear(Integer.parseInt(fs_Tokens[fi_Cols[6]]), fiRangeNum);
                    if (fi_Cols[7] >= 0) setLabelNestE(Double.parseDouble(fs_Tokens[fi_Cols[7]]), fiRangeNum);
                    if (fi_Cols[8] >= 0) setLabelNestN(Double.parseDouble(fs_Tokens[fi_Cols[8]]), fiRangeNum);
                }
                double fdE = Double.parseDouble(fs_Tokens[fi_Cols[0]]);
                double fdN = Double.parseDouble(fs_Tokens[fi_Cols[1]]);
                Location fLoc = new Location(fdE, fdN);
                if (fbLatLong && !(fdE == -9 && fdN == -9) && !latLonToUTM(fLoc, fCoordConv, fsEllipsoid, fiLineNumber, "location")) {
                    in.close();
                    return false;
                }
                fLoc.setNumLAVs(fiNumLAVs);
                for (int l = 0; l < fiNumLAVs; l++) {
                    fLoc.cd_LAVs[l] = (fi_LAVCols[l] < fs_Tokens.length) ? Double.parseDouble(fs_Tokens[fi_LAVCols[l]]) : -9;
                }
                fRange.cvLocations.add(fLoc);
                fRange.ciNumLocs++;
            }
            in.close();
            if (cvRanges.size() == 0) {
                Err.boxUser("There are no locations in the file\n" + csInFileName);
                return false;
            }
        } catch (Exception e) {
            Err.boxUser("Problem with the import file at line " + fiLineNumber + "\n" + sLine + "\n" + e.toString());
            clearMemory();
            return false;
        }
        ciNumRangesInFile = cvRanges.size();
        ciNumElementsInFile = ciNumRangesInFile;
        ciMaxCoordsInRange = 0;
        for (int fiRangeNum = 0; fiRangeNum < ciNumRangesInFile; fiRangeNum++) {
            checkAndSetRangeExtents(fiRangeNum);
            ciMaxCoordsInRange = Math.max(ciMaxCoordsInRange, getNumLocs(fiRangeNum));
        }
        checkAndSetFileExtents();
        checkForTimeLQVs();
        csFileTypeDescription = createFileTypeDescription();
        selectAllRanges();
        return true;
    }

    /**
     * Converts an imported location given as longitude (E) and latitude (N) to UTM. The first one
     * sets the file's UTM zone; one in another zone is refused (false) with a message naming the
     * line and asWhat ("location" or "point").
     */
    private boolean latLonToUTM(Location aLoc, CoordinateConversion aCoordConv, String asEllipsoid, int aiLineNumber, String asWhat) {
        double[] fd_UTM = aCoordConv.latLon2UTM(aLoc.cfN, aLoc.cfE, asEllipsoid);
        if (ciLongitudeZone < 0) {
            ciLongitudeZone = (int) fd_UTM[2];
            cSLatitudeZone = aCoordConv.getLatZone(aLoc.cfN);
        } else if ((int) fd_UTM[2] != ciLongitudeZone) {
            Err.boxUser("Line " + aiLineNumber + " is in UTM zone " + (int) fd_UTM[2] + ", but the file's first " + asWhat + " is in zone "
                    + ciLongitudeZone + ".\nAll the " + asWhat + "s of a file must lie in one UTM zone.");
            return false;
        }
        aLoc.cfE = fd_UTM[0];
        aLoc.cfN = fd_UTM[1];
        return true;
    }

    /**
     * The index of a label given as text in an import file: a match with one of the labels 1..n
     * (any case), or the index itself when given as a number from 0 to n; otherwise 0, unknown.
     */
    private int labelIndexFromText(String asText, String[] as_Labels, int aiNumLabels) {
        for (int fiI = 1; fiI <= aiNumLabels; fiI++) {
            if (as_Labels[fiI] != null && as_Labels[fiI].equalsIgnoreCase(asText)) return fiI;
        }
        try {
            int fiI = Integer.parseInt(asText);
            if (fiI >= 0 && fiI <= aiNumLabels) return fiI;
        } catch (Exception e) {
        }
        return 0;
    }

    public boolean importInFileVector(ImportVectorFilePanel aPanel) {
        // Reads the column text file csInFileName with the panel's choices. Rows with the same
        // shape ID in a run form one element (one shape, line or group of points); without an ID
        // column all rows form one. Each distinct category value becomes a category, numbered in
        // the order it first appears and coloured by setDefaultVectorColours.
        int fiLineNumber = 0;
        String sLine = null;
        try {
            int fiColE = aPanel.jComboBoxE.getSelectedIndex();
            int fiColN = aPanel.jComboBoxN.getSelectedIndex();
            int fiColID = "absent".equals(aPanel.jComboBoxShapeID.getSelectedItem()) ? -1 : aPanel.jComboBoxShapeID.getSelectedIndex();
            int fiColCat = "absent".equals(aPanel.jComboBoxCategory.getSelectedItem()) ? -1 : aPanel.jComboBoxCategory.getSelectedIndex();
            boolean fbLatLong = aPanel.jListCoordinateSystemConversion.getSelectedIndex() == 1;
            String fsEllipsoid = ((String) aPanel.jComboBoxEllipsoid.getSelectedItem()).replace(" ", "");
            CoordinateConversion fCoordConv = new CoordinateConversion();
            int fiScale = Err.string2PositiveInt(aPanel.jTextFieldScale.getText(), "Coordinate Scale in metres");

            clearMemory();
            // points, lines or shapes, the codes ShapeFileAndy gives its imports
            int[] fi_Types = {5, 6, 7};
            ciFileType = fi_Types[Math.max(0, aPanel.jListVectorType.getSelectedIndex())];
            ciScale = fiScale;
            if (fbLatLong) {
                cSReferenceEllipsoid = fsEllipsoid;
            }
            cs_AgeLabels[0] = csUnknownMapLabel;
            ciNumCategories = 0;
            if (fiColCat < 0) {
                ciNumCategories = 1;
                cs_AgeLabels[1] = "category1";
            }

            BufferedReader in = new BufferedReader(new FileReader(csInFileName));
            boolean fbSkipHeader = aPanel.jCheckBoxHeaderRow.isSelected();
            String fsPreviousID = null;
            Range fRange = null;
            while ((sLine = in.readLine()) != null) {
                fiLineNumber++;
                StringTokenizer st = new StringTokenizer(sLine);
                if (st.countTokens() == 0) continue;
                if (fbSkipHeader) {
                    fbSkipHeader = false;
                    continue;
                }
                String[] fs_Tokens = new String[st.countTokens()];
                for (int i = 0; i < fs_Tokens.length; i++) fs_Tokens[i] = st.nextToken();

                String fsID = (fiColID < 0) ? "1" : fs_Tokens[fiColID];
                if (fRange == null || !fsID.equals(fsPreviousID)) {
                    int fiElemNum = cvRanges.size();
                    fRange = new Range(fiElemNum);
                    cvRanges.add(fRange);
                    fsPreviousID = fsID;
                    setLabelsAllDefault(fiElemNum);
                    setLabelID(mapLabelToken(fsID), fiElemNum);
                    int fiCat = 1;
                    if (fiColCat >= 0) {
                        String fsCat = mapLabelToken(fs_Tokens[fiColCat]);
                        fiCat = 0;
                        for (int fiI = 1; fiI <= ciNumCategories; fiI++) {
                            if (cs_AgeLabels[fiI].equals(fsCat)) fiCat = fiI;
                        }
                        if (fiCat == 0) {
                            if (ciNumCategories + 1 >= ciMaxLabels) {
                                in.close();
                                Err.boxUser("A maximum of " + (ciMaxLabels - 1) + " categories is permitted.");
                                return false;
                            }
                            ciNumCategories++;
                            cs_AgeLabels[ciNumCategories] = fsCat;
                            fiCat = ciNumCategories;
                        }
                    }
                    setLabelAgeIndex(fiCat, fiElemNum);
                    setLabelSexIndex(fiCat, fiElemNum);
                }
                double fdE = Double.parseDouble(fs_Tokens[fiColE]);
                double fdN = Double.parseDouble(fs_Tokens[fiColN]);
                Location fLoc = new Location(fdE, fdN);
                if (fbLatLong && !latLonToUTM(fLoc, fCoordConv, fsEllipsoid, fiLineNumber, "point")) {
                    in.close();
                    return false;
                }
                fRange.cvLocations.add(fLoc);
                fRange.ciNumLocs++;
            }
            in.close();
            if (cvRanges.size() == 0) {
                Err.boxUser("There are no points in the file\n" + csInFileName);
                return false;
            }
        } catch (Exception e) {
            Err.boxUser("Problem with the import file at line " + fiLineNumber + "\n" + sLine + "\n" + e.toString());
            clearMemory();
            return false;
        }
        ciNumAgeLabels = ciNumCategories;
        ciNumCats4Analysis = ciNumCategories;
        for (int fiI = 0; fiI < ciNumCategories; fiI++) {
            cs_CategoryLabels[fiI] = cs_AgeLabels[fiI + 1];
        }
        setDefaultVectorColours();
        ciNumElementsInFile = cvRanges.size();
        ciNumRangesInFile = ciNumElementsInFile;
        for (int fiElemNum = 0; fiElemNum < ciNumElementsInFile; fiElemNum++) {
            checkAndSetRangeExtents(fiElemNum);
        }
        checkAndSetFileExtents();
        csFileTypeDescription = createFileTypeDescription();
        selectAllRanges();
        return true;
    }

    public boolean newInFileVector(NewVectorFilePanel aPanel) {
        // The reverse of NewVectorFilePanel.setUpNewMapFileFrameVector: the type, the categories
        // with their colours, the scale and the UTM settings. A new file gets one empty element of
        // category 1 and extents 0 to 100.
        try {
            int fiScale = Err.string2PositiveInt(aPanel.jTextFieldScale.getText(), "Coordinate Scale in metres");
            int fiType = aPanel.jListFileType.getSelectedIndex();
            // points, lines or shapes; a modified file keeps its own code for the same kind
            if (fiType == 0 && !isVEP()) ciFileType = 5;
            if (fiType == 1 && !isVEL()) ciFileType = 6;
            if (fiType == 2 && !isVES()) ciFileType = 7;

            if (aPanel.jTableCategories.isEditing()) aPanel.jTableCategories.getCellEditor().stopCellEditing();
            int fiNumCats = aPanel.jTableCategories.getRowCount();
            cs_AgeLabels[0] = csUnknownMapLabel;
            cs_SexLabels[0] = csUnknownColour;
            for (int fiRow = 0; fiRow < fiNumCats; fiRow++) {
                cs_AgeLabels[fiRow + 1] = mapLabelToken("" + aPanel.jTableCategories.getValueAt(fiRow, 1));
                cs_SexLabels[fiRow + 1] = Colour.hexCodeFromJavaColor((Color) aPanel.jTableCategories.getValueAt(fiRow, 2));
                cs_CategoryLabels[fiRow] = cs_AgeLabels[fiRow + 1];
            }
            ciNumCategories = fiNumCats;
            ciNumAgeLabels = fiNumCats;
            ciNumSexLabels = fiNumCats;
            ciNumCats4Analysis = fiNumCats;
            ciScale = fiScale;
            cSReferenceEllipsoid = ((String) aPanel.jComboBoxEllipsoid.getSelectedItem()).replace(" ", "");
            cSLatitudeZone = (String) aPanel.jComboBoxUtmLatZone.getSelectedItem();
            // list index 0 is stored as -1, as in NewLocationFilePanel
            ciLongitudeZone = (aPanel.jComboBoxUtmLongZone.getSelectedIndex() == 0) ? -1 : aPanel.jComboBoxUtmLongZone.getSelectedIndex();

            if (csNewOrImportOrModify.equals("new")) {
                cvRanges.clear();
                cvRanges.add(new Range(0));
                setLabelsAllDefault(0);
                setLabelAgeIndex(1, 0);
                setLabelSexIndex(1, 0);
                ciNumElementsInFile = 1;
                ciNumRangesInFile = 1;
                selectAllRanges();
                setMinE(0);
                cdMaxE = 100;
                cdMinN = 0;
                cdMaxN = 100;
            }
            csFileTypeDescription = createFileTypeDescription();
        } catch (Exception e) {
            Err.boxBug("problem in newInFileVector\n" + e.toString());
            return false;
        }
        return true;
    }

    public void setDefaultVectorColours() {
        // one default colour per category, as NewVectorFilePanel gives a category without one
        cs_SexLabels[0] = csUnknownColour;
        for (int fiCat = 1; fiCat <= ciNumCategories; fiCat++) {
            cs_SexLabels[fiCat] = Colour.hexCodeFromJavaColor(Colour.getJavaColor(fiCat));
        }
        ciNumSexLabels = ciNumCategories;
    }

    public void addStatsToLocFile(StatsFile aStatsFile) {
        // The inter-location statistic of each location becomes LQV 0, named by the statistic,
        // and the dispersal value, when the stats have one, LQV 1 named by its header (which
        // holds "Dispersal"), as StatsFile.readStatsValuesFromIFWC reads them back. Locations
        // with no value get -9. The file's other LQVs are replaced.
        ciNumLAVs = aStatsFile.cbDispersalData ? 2 : 1;
        cs_LAVLabels[0] = mapLabelToken(aStatsFile.cSInterLocStatsDescriptionShort);
        if (aStatsFile.cbDispersalData) {
            cs_LAVLabels[1] = mapLabelToken(aStatsFile.cSDispersalHeader);
        }
        for (int fiRangeNum = 0; fiRangeNum < cvRanges.size(); fiRangeNum++) {
            Range fRange = (Range) cvRanges.elementAt(fiRangeNum);
            Vector fvY = (fiRangeNum < aStatsFile.cvY.size()) ? (Vector) aStatsFile.cvY.elementAt(fiRangeNum) : new Vector();
            Vector fvY2 = (aStatsFile.cbDispersalData && fiRangeNum < aStatsFile.cvY2.size()) ? (Vector) aStatsFile.cvY2.elementAt(fiRangeNum) : new Vector();
            for (int fiLocNum = 0; fiLocNum < fRange.ciNumLocs; fiLocNum++) {
                Location fLoc = (Location) fRange.cvLocations.elementAt(fiLocNum);
                fLoc.cd_LAVs = new double[ciNumLAVs];
                fLoc.cd_LAVs[0] = (fiLocNum < fvY.size()) ? ((Float) fvY.elementAt(fiLocNum)).doubleValue() : -9;
                if (ciNumLAVs > 1) {
                    fLoc.cd_LAVs[1] = (fiLocNum < fvY2.size()) ? ((Float) fvY2.elementAt(fiLocNum)).doubleValue() : -9;
                }
            }
        }
        checkForTimeLQVs();
    }

    // ----- raster -----

    public void setRasterPartExtentsToWhole() {
        // cdMinE..cdMaxN always hold the whole map, as in the appendix. The loaded part is kept
        // apart in the part fields, so the whole map can still be written back around it.
        cdRasterPartMinE = cdMinE;
        cdRasterPartMaxE = cdMaxE;
        cdRasterPartMinN = cdMinN;
        cdRasterPartMaxN = cdMaxN;
    }

    public void setRasterPartRowsAndCols() {
        // Cell sizes come from the whole map. Row 0 is the north edge, as in MapPanel.
        double fdCellWidth = (cdMaxE - cdMinE) / ciRasterCols;
        double fdCellHeight = (cdMaxN - cdMinN) / ciRasterRows;
        ciRasterPartFirstCol = (int) Math.round((cdRasterPartMinE - cdMinE) / fdCellWidth);
        ciRasterPartFirstRow = (int) Math.round((cdMaxN - cdRasterPartMaxN) / fdCellHeight);
        ciRasterPartCols = (int) Math.round((cdRasterPartMaxE - cdRasterPartMinE) / fdCellWidth);
        ciRasterPartRows = (int) Math.round((cdRasterPartMaxN - cdRasterPartMinN) / fdCellHeight);
        if (ciRasterPartFirstCol < 0) ciRasterPartFirstCol = 0;
        if (ciRasterPartFirstRow < 0) ciRasterPartFirstRow = 0;
        if (ciRasterPartFirstCol + ciRasterPartCols > ciRasterCols) ciRasterPartCols = ciRasterCols - ciRasterPartFirstCol;
        if (ciRasterPartFirstRow + ciRasterPartRows > ciRasterRows) ciRasterPartRows = ciRasterRows - ciRasterPartFirstRow;
    }

    public boolean readInFileRasterData(String asFileTypeWanted) {
        // The .rst body is one byte per cell, row by row from the north edge, starting at byte 0
        // (AnalysisInFileWithCoords.getRasterVal reads it the same way). A raster has no
        // elements, so none of a file read before into this object is kept.
        cvRanges.clear();
        try {
            RandomAccessFile in = new RandomAccessFile(csInFileName, "r");
            byte[] fb_Row = new byte[ciRasterPartCols];
            long flPartCells = (long) ciRasterPartCols * ciRasterPartRows;
            if (flPartCells <= MAX_RASTER_CELLS_LOADED) {
                cbLoadRasterValues = true;
                rasterArray = new int[ciRasterPartRows][ciRasterPartCols];
                for (int fiRow = 0; fiRow < ciRasterPartRows; fiRow++) {
                    in.seek((long) (ciRasterPartFirstRow + fiRow) * ciRasterCols + ciRasterPartFirstCol);
                    in.readFully(fb_Row);
                    for (int fiCol = 0; fiCol < ciRasterPartCols; fiCol++) {
                        rasterArray[fiRow][fiCol] = fb_Row[fiCol] & 0xFF;
                    }
                }
                createRasterImage();
            } else {
                // too large to hold: only every n-th cell of every n-th row goes into the image
                cbLoadRasterValues = false;
                rasterArray = null;
                int fiStep = (int) Math.ceil(Math.sqrt((double) flPartCells / MAX_RASTER_CELLS_LOADED));
                int fiImageCols = (ciRasterPartCols + fiStep - 1) / fiStep;
                int fiImageRows = (ciRasterPartRows + fiStep - 1) / fiStep;
                bufferedImage = new BufferedImage(fiImageCols, fiImageRows, BufferedImage.TYPE_INT_ARGB);
                for (int fiImageRow = 0; fiImageRow < fiImageRows; fiImageRow++) {
                    in.seek((long) (ciRasterPartFirstRow + fiImageRow * fiStep) * ciRasterCols + ciRasterPartFirstCol);
                    in.readFully(fb_Row);
                    for (int fiImageCol = 0; fiImageCol < fiImageCols; fiImageCol++) {
                        bufferedImage.setRGB(fiImageCol, fiImageRow, getRasterColour(fb_Row[fiImageCol * fiStep] & 0xFF));
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            Err.boxUser("Problem reading the raster cell values of\n" + csInFileName + "\n" + e.toString());
            return false;
        }
        return true;
    }

    public void createRasterImage() {
        // one pixel per loaded cell, coloured from categoryColourHashMap
        if (rasterArray == null) return;
        bufferedImage = new BufferedImage(ciRasterPartCols, ciRasterPartRows, BufferedImage.TYPE_INT_ARGB);
        for (int fiRow = 0; fiRow < ciRasterPartRows; fiRow++) {
            for (int fiCol = 0; fiCol < ciRasterPartCols; fiCol++) {
                bufferedImage.setRGB(fiCol, fiRow, getRasterColour(rasterArray[fiRow][fiCol]));
            }
        }
    }

    /**
     * The colour of a cell value; a value with no colour is drawn in the colour of cell value 0.
     */
    private int getRasterColour(int aiCellVal) {
        Integer fIColour = categoryColourHashMap.get(aiCellVal);
        if (fIColour == null) {
            return Colour.javaColorFromString(csUnknownColour).getRGB();
        }
        return fIColour;
    }

    public boolean isThisARasterCellValue(int aiValue) {
        // entry 0 is cell value 0, so 0 is always allowed
        return cvRasterCellVals.contains(new Integer(aiValue));
    }

    public void setRasterCell(int aiValue, int aiCol, int aiRow) {
        rasterArray[aiRow][aiCol] = aiValue;
        if (bufferedImage != null && aiCol < bufferedImage.getWidth() && aiRow < bufferedImage.getHeight()) {
            bufferedImage.setRGB(aiCol, aiRow, getRasterColour(aiValue));
        }
    }

    public void setRasterCatsFromColours() {
        // Cell values with the same colour form one habitat group; groups are numbered from 1 in
        // the order their colours first appear, and each takes the label of its first cell value.
        // Entry 0 of both vectors belongs to cell value 0, which is in no group.
        cvRasterCellValCats.clear();
        cvRasterCatLabels.clear();
        cvRasterCellValCats.add(new Integer(0));
        cvRasterCatLabels.add(csUnknownMapLabel);
        Vector fvGroupColours = new Vector();
        fvGroupColours.add("");
        for (int fiCellValNum = 1; fiCellValNum <= ciNumCategories; fiCellValNum++) {
            String fsColour = ("" + cs_SexLabels[fiCellValNum]).toUpperCase();
            int fiGroup = fvGroupColours.indexOf(fsColour);
            if (fiGroup == -1) {
                fvGroupColours.add(fsColour);
                fiGroup = fvGroupColours.size() - 1;
                cvRasterCatLabels.add(cs_AgeLabels[fiCellValNum]);
            }
            cvRasterCellValCats.add(new Integer(fiGroup));
        }
        ciNumCats4Analysis = fvGroupColours.size() - 1;
    }

    public boolean newInFileRaster(NewRasterFilePanel aPanel) {
        // The reverse of NewRasterFilePanel.setUpNewMapFileFrameRaster: cell values with their
        // labels and groups, and the groups with their labels and colours. Each cell value takes
        // the colour of its group.
        try {
            int fiCols = Err.string2PositiveInt(aPanel.jTextFieldRasterWidth.getText(), "raster width");
            int fiRows = Err.string2PositiveInt(aPanel.jTextFieldRasterHeight.getText(), "raster height");
            double fdUnitsPerCell = Double.parseDouble(aPanel.jTextFieldCoordUnitsPerCell.getText());
            double fdMinE = Double.parseDouble(aPanel.jTextFieldW.getText());
            double fdMinN = Double.parseDouble(aPanel.jTextFieldS.getText());
            int fiScale = Err.string2PositiveInt(aPanel.jTextFieldScale.getText(), "Coordinate Scale in metres");

            if (aPanel.jTableCellValues.isEditing()) aPanel.jTableCellValues.getCellEditor().stopCellEditing();
            if (aPanel.jTableCategories.isEditing()) aPanel.jTableCategories.getCellEditor().stopCellEditing();
            int fiNumCellVals = aPanel.jTableCellValues.getRowCount();
            int fiNumGroups = aPanel.jTableCategories.getRowCount();
            if (fiNumCellVals >= ciMaxLabels) {
                Err.boxUser("A maximum of " + (ciMaxLabels - 1) + " raster cell values is permitted.");
                return false;
            }

            cvRasterCatLabels.clear();
            cvRasterCatLabels.add(csUnknownMapLabel);
            Vector fvGroupColours = new Vector();
            fvGroupColours.add(csUnknownColour);
            for (int fiGroup = 0; fiGroup < fiNumGroups; fiGroup++) {
                cvRasterCatLabels.add(("" + aPanel.jTableCategories.getValueAt(fiGroup, 1)).trim().replace(' ', '_'));
                fvGroupColours.add(Colour.hexCodeFromJavaColor((Color) aPanel.jTableCategories.getValueAt(fiGroup, 2)));
            }

            cvRasterCellVals.clear();
            cvRasterCellValCats.clear();
            cvRasterCellVals.add(new Integer(0));
            cvRasterCellValCats.add(new Integer(0));
            cs_AgeLabels[0] = csUnknownMapLabel;
            cs_SexLabels[0] = csUnknownColour;
            for (int fiRow = 0; fiRow < fiNumCellVals; fiRow++) {
                int fiCellValNum = fiRow + 1;
                int fiCellVal = Integer.parseInt(("" + aPanel.jTableCellValues.getValueAt(fiRow, 0)).trim());
                int fiGroup = Integer.parseInt(("" + aPanel.jTableCellValues.getValueAt(fiRow, 2)).trim());
                if (fiCellVal < 0 || fiCellVal > 255) {
                    Err.boxUser("Raster cell values must be between 0 and 255, not " + fiCellVal);
                    return false;
                }
                if (fiGroup < 1 || fiGroup > fiNumGroups) {
                    Err.boxUser("Cell value " + fiCellVal + " is in group " + fiGroup + ", which is not one of the habitat groups.");
                    return false;
                }
                cvRasterCellVals.add(new Integer(fiCellVal));
                cvRasterCellValCats.add(new Integer(fiGroup));
                cs_AgeLabels[fiCellValNum] = ("" + aPanel.jTableCellValues.getValueAt(fiRow, 1)).trim().replace(' ', '_');
                cs_SexLabels[fiCellValNum] = (String) fvGroupColours.elementAt(fiGroup);
            }
            ciNumCategories = fiNumCellVals;
            ciNumAgeLabels = fiNumCellVals;
            ciNumSexLabels = fiNumCellVals;
            ciNumCats4Analysis = fiNumGroups;
            for (int fiI = 0; fiI < ciNumCategories; fiI++) {
                cs_CategoryLabels[fiI] = cs_AgeLabels[fiI + 1];
            }
            categoryColourHashMap.clear();
            createCategoryColourHashMap();

            ciFileType = 3;
            ciScale = fiScale;
            cfCoordUnitsPerRasterCell = fdUnitsPerCell;
            setMinE(fdMinE);
            cdMinN = fdMinN;
            cdMaxE = fdMinE + fiCols * fdUnitsPerCell;
            cdMaxN = fdMinN + fiRows * fdUnitsPerCell;

            // A new grid starts at 0. A grid whose size is unchanged keeps its values.
            if (cbLoadRasterValues) {
                if (rasterArray == null || ciRasterCols != fiCols || ciRasterRows != fiRows || ciRasterPartCols != fiCols || ciRasterPartRows != fiRows) {
                    int[][] fi_New = new int[fiRows][fiCols];
                    if (rasterArray != null) {
                        for (int fiRow = 0; fiRow < Math.min(fiRows, rasterArray.length); fiRow++) {
                            for (int fiCol = 0; fiCol < Math.min(fiCols, rasterArray[fiRow].length); fiCol++) {
                                fi_New[fiRow][fiCol] = rasterArray[fiRow][fiCol];
                            }
                        }
                    }
                    rasterArray = fi_New;
                }
            }
            ciRasterCols = fiCols;
            ciRasterRows = fiRows;
            setRasterPartExtentsToWhole();
            setRasterPartRowsAndCols();
            if (cbLoadRasterValues) createRasterImage();
            csFileTypeDescription = createFileTypeDescription();
        } catch (Exception e) {
            Err.boxUser("Problem with the raster details\n" + e.toString());
            return false;
        }
        return true;
    }

    public boolean importInFileRaster() {
        // ArcInfo ASCII grid: a header of ncols, nrows, xllcorner (or xllcenter), yllcorner (or
        // yllcenter), cellsize and an optional NODATA_value, then the cells row by row from the
        // north edge. NODATA cells become 0.
        try {
            BufferedReader in = new BufferedReader(new FileReader(csInFileName));
            int fiCols = -1, fiRows = -1;
            double fdXll = 0, fdYll = 0, fdCellSize = -1;
            boolean fbCentre = false;
            String fsNoData = null;
            StringTokenizer st = null;
            String sLine;
            while ((sLine = in.readLine()) != null) {
                st = new StringTokenizer(sLine);
                if (st.countTokens() == 0) continue;
                String fsKey = st.nextToken();
                if (Character.isLetter(fsKey.charAt(0))) {
                    String fsValue = st.nextToken();
                    fsKey = fsKey.toLowerCase();
                    if (fsKey.equals("ncols")) fiCols = Integer.parseInt(fsValue);
                    else if (fsKey.equals("nrows")) fiRows = Integer.parseInt(fsValue);
                    else if (fsKey.equals("xllcorner")) fdXll = Double.parseDouble(fsValue);
                    else if (fsKey.equals("yllcorner")) fdYll = Double.parseDouble(fsValue);
                    else if (fsKey.equals("xllcenter")) { fdXll = Double.parseDouble(fsValue); fbCentre = true; }
                    else if (fsKey.equals("yllcenter")) { fdYll = Double.parseDouble(fsValue); fbCentre = true; }
                    else if (fsKey.equals("cellsize")) fdCellSize = Double.parseDouble(fsValue);
                    else if (fsKey.equals("nodata_value")) fsNoData = fsValue;
                } else {
                    // the first cell value line; st is put back to its start below
                    st = new StringTokenizer(sLine);
                    break;
                }
            }
            if (fiCols <= 0 || fiRows <= 0 || fdCellSize <= 0) {
                in.close();
                Err.boxUser("This is not an ArcInfo ASCII raster file:\n" + csInFileName + "\nncols, nrows and cellsize are needed in the header.");
                return false;
            }
            if (fbCentre) {
                fdXll -= fdCellSize / 2;
                fdYll -= fdCellSize / 2;
            }
            boolean fbOK = importRasterCells(in, st, fiCols, fiRows, fsNoData, fdXll, fdYll, fdCellSize);
            in.close();
            return fbOK;
        } catch (Exception e) {
            Err.boxUser("Problem importing the ArcInfo ASCII raster file\n" + csInFileName + "\n" + e.toString());
            return false;
        }
    }

    /**
     * Reads fiCols x fiRows cell values, from the tokens left in st and then from the lines of in,
     * and sets up this file as an imported raster. The values are kept in rasterArray when the
     * raster is small enough, otherwise they are streamed into TEMP_RASTER_FILE.
     */
    private boolean importRasterCells(BufferedReader in, StringTokenizer st, int aiCols, int aiRows, String asNoData,
            double adMinE, double adMinN, double adCellSize) throws IOException {
        cbLoadRasterValues = ((long) aiCols * aiRows <= MAX_RASTER_CELLS_LOADED);
        FileOutputStream fTempOut = null;
        byte[] fb_Row = new byte[aiCols];
        if (cbLoadRasterValues) {
            rasterArray = new int[aiRows][aiCols];
        } else {
            rasterArray = null;
            fTempOut = new FileOutputStream(TEMP_RASTER_FILE);
        }
        TreeSet<Integer> fsCellVals = new TreeSet<Integer>();
        for (int fiRow = 0; fiRow < aiRows; fiRow++) {
            for (int fiCol = 0; fiCol < aiCols; fiCol++) {
                while (st == null || !st.hasMoreTokens()) {
                    st = new StringTokenizer(in.readLine());
                }
                String fsCell = st.nextToken();
                int fiCellVal;
                if (fsCell.equals(asNoData)) {
                    fiCellVal = 0;
                } else {
                    double fdCellVal = Double.parseDouble(fsCell);
                    fiCellVal = (int) Math.round(fdCellVal);
                    if (fiCellVal < 0 || fiCellVal > 255 || fiCellVal != fdCellVal) {
                        if (fTempOut != null) fTempOut.close();
                        Err.boxUser("Raster cell values must be whole numbers from 0 to 255.\nRow " + (fiRow + 1) + " column " + (fiCol + 1) + " holds " + fsCell);
                        return false;
                    }
                }
                if (fiCellVal != 0) fsCellVals.add(fiCellVal);
                if (cbLoadRasterValues) {
                    rasterArray[fiRow][fiCol] = fiCellVal;
                } else {
                    fb_Row[fiCol] = (byte) fiCellVal;
                }
            }
            if (fTempOut != null) fTempOut.write(fb_Row);
        }
        if (fTempOut != null) fTempOut.close();
        if (fsCellVals.size() >= ciMaxLabels) {
            Err.boxUser("This raster has " + fsCellVals.size() + " different cell values.\nA maximum of " + (ciMaxLabels - 1) + " is permitted.");
            return false;
        }

        ciFileType = 3;
        ciRasterCols = aiCols;
        ciRasterRows = aiRows;
        cfCoordUnitsPerRasterCell = adCellSize;
        setMinE(adMinE);
        cdMinN = adMinN;
        cdMaxE = adMinE + aiCols * adCellSize;
        cdMaxN = adMinN + aiRows * adCellSize;
        if (ciScale == 0) ciScale = 1;
        // The cell values found; their labels, groups and colours are set in NewRasterFilePanel.
        cvRasterCellVals.clear();
        cvRasterCellVals.add(new Integer(0));
        cvRasterCellVals.addAll(fsCellVals);
        cvRasterCellValCats.clear();
        ciNumCategories = fsCellVals.size();
        setRasterPartExtentsToWhole();
        setRasterPartRowsAndCols();
        return true;
    }

    public boolean importInFileIdrisiRaster() {
        // Idrisi ASCII raster: a documentation file (.rdc or .doc) of "key : value" lines giving
        // columns, rows, min. X, max. X, min. Y, max. Y and the flag value, and a data file (.img
        // or .rst) of the cell values from the north-west corner. Either file may be chosen.
        try {
            String fsBase = Err.removeExtension(csInFileName);
            String fsExt = csInFileName.substring(fsBase.length()).toLowerCase();
            File fDocFile = null;
            File fDataFile = null;
            if (fsExt.equals(".rdc") || fsExt.equals(".doc")) {
                fDocFile = new File(csInFileName);
            } else {
                fDataFile = new File(csInFileName);
            }
            String[] fs_Exts = (fDocFile == null) ? new String[]{".rdc", ".doc", ".RDC", ".DOC"} : new String[]{".img", ".rst", ".IMG", ".RST"};
            for (int i = 0; i < fs_Exts.length; i++) {
                File fFile = new File(fsBase + fs_Exts[i]);
                if (fFile.exists()) {
                    if (fDocFile == null) fDocFile = fFile;
                    else fDataFile = fFile;
                    break;
                }
            }
            if (fDocFile == null || fDataFile == null) {
                Err.boxUser("An Idrisi raster needs both its documentation file (.rdc or .doc)\nand its data file (.img or .rst) in the same folder.\n" + csInFileName);
                return false;
            }

            int fiCols = -1, fiRows = -1;
            double fdMinX = 0, fdMaxX = 0, fdMinY = 0, fdMaxY = 0;
            String fsNoData = null;
            BufferedReader in = new BufferedReader(new FileReader(fDocFile));
            String sLine;
            while ((sLine = in.readLine()) != null) {
                int fiColon = sLine.indexOf(':');
                if (fiColon < 0) continue;
                String fsKey = sLine.substring(0, fiColon).trim().toLowerCase();
                String fsValue = sLine.substring(fiColon + 1).trim();
                if (fsKey.equals("columns")) fiCols = Integer.parseInt(fsValue);
                else if (fsKey.equals("rows")) fiRows = Integer.parseInt(fsValue);
                else if (fsKey.equals("min. x")) fdMinX = Double.parseDouble(fsValue);
                else if (fsKey.equals("max. x")) fdMaxX = Double.parseDouble(fsValue);
                else if (fsKey.equals("min. y")) fdMinY = Double.parseDouble(fsValue);
                else if (fsKey.equals("max. y")) fdMaxY = Double.parseDouble(fsValue);
                else if (fsKey.equals("flag value")) fsNoData = fsValue;
                else if (fsKey.equals("file type") && !fsValue.toLowerCase().startsWith("ascii")) {
                    in.close();
                    Err.boxUser("Only Idrisi ASCII rasters can be imported. This one is of file type " + fsValue);
                    return false;
                }
            }
            in.close();
            if (fiCols <= 0 || fiRows <= 0 || fdMaxX <= fdMinX) {
                Err.boxUser("The Idrisi documentation file does not give the columns, rows and extents of the raster.\n" + fDocFile.getPath());
                return false;
            }
            in = new BufferedReader(new FileReader(fDataFile));
            boolean fbOK = importRasterCells(in, null, fiCols, fiRows, fsNoData, fdMinX, fdMinY, (fdMaxX - fdMinX) / fiCols);
            in.close();
            return fbOK;
        } catch (Exception e) {
            Err.boxUser("Problem importing the Idrisi raster file\n" + csInFileName + "\n" + e.toString());
            return false;
        }
    }

    public boolean writeInFileRaster(File aFile) {
        // The cells as bytes from byte 0, then the appendix. With csSaveRasterOption:
        // "all from all": the whole raster; when its values are not loaded the cells are already
        //   in aFile (an imported raster's temporary file) and only the appendix is written.
        // "all from part same file" / "all from part new file": the loaded part is written into
        //   the whole map already in aFile (MainFrame copies it first for a new file).
        // "part from part": only the loaded part, as a raster of its own.
        try {
            boolean fbPartOnly = csSaveRasterOption.equals("part from part");
            if (csSaveRasterOption.startsWith("all from part") || (!cbLoadRasterValues && !fbPartOnly)) {
                RandomAccessFile fOut = new RandomAccessFile(aFile, "rw");
                if (cbLoadRasterValues) {
                    for (int fiRow = 0; fiRow < ciRasterPartRows; fiRow++) {
                        fOut.seek((long) (ciRasterPartFirstRow + fiRow) * ciRasterCols + ciRasterPartFirstCol);
                        fOut.write(getRasterRowBytes(fiRow));
                    }
                }
                fOut.setLength((long) ciRasterCols * ciRasterRows);
                fOut.seek(fOut.length());
                fOut.write(createRasterAppendix(ciRasterCols, ciRasterRows, cdMinE, cdMaxE, cdMinN, cdMaxN).getBytes("ISO-8859-1"));
                fOut.close();
            } else {
                FileOutputStream fOut = new FileOutputStream(aFile);
                for (int fiRow = 0; fiRow < ciRasterPartRows; fiRow++) {
                    fOut.write(getRasterRowBytes(fiRow));
                }
                if (fbPartOnly) {
                    fOut.write(createRasterAppendix(ciRasterPartCols, ciRasterPartRows, cdRasterPartMinE, cdRasterPartMaxE, cdRasterPartMinN, cdRasterPartMaxN).getBytes("ISO-8859-1"));
                } else {
                    fOut.write(createRasterAppendix(ciRasterCols, ciRasterRows, cdMinE, cdMaxE, cdMinN, cdMaxN).getBytes("ISO-8859-1"));
                }
                fOut.close();
            }
        } catch (Exception e) {
            Err.boxUser("Problem writing the raster file\n" + aFile.getPath() + "\n" + e.toString());
            return false;
        }
        return true;
    }

    /**
     * One row of the loaded part of the raster as cell bytes.
     */
    private byte[] getRasterRowBytes(int aiRow) {
        byte[] fb_Row = new byte[ciRasterPartCols];
        for (int fiCol = 0; fiCol < ciRasterPartCols; fiCol++) {
            fb_Row[fiCol] = (byte) rasterArray[aiRow][fiCol];
        }
        return fb_Row;
    }

    /**
     * The text after the cell bytes of a raster file: the end of its binary data
     * (createBinaryDataEnd), then the map appendix with the cell values of each category
     * (InFile.readInFileAppendixMap).
     */
    private String createRasterAppendix(int aiCols, int aiRows, double adMinE, double adMaxE, double adMinN, double adMaxN) {
        StringBuilder fsb = new StringBuilder(createBinaryDataEnd() + "~ 3");
        appendMapAppendix(fsb, ciNumCategories, aiCols, aiRows, adMinE, adMaxE, adMinN, adMaxN);
        for (int fiI = 1; fiI <= ciNumCategories; fiI++) {
            fsb.append(" " + (fiI < cvRasterCellVals.size() ? cvRasterCellVals.elementAt(fiI) : fiI));
        }
        fsb.append(utmToken() + " 3" + endl);
        return fsb.toString();
    }

    /**
     * What follows the bytes of a raster or image file before its appendix: a blank line long
     * enough to keep those bytes out of the last 3000 bytes that InFile.readInFileAppendix scans
     * (a byte 126 at a line start would otherwise read as an appendix "~"), then "-1" and an empty
     * line.
     */
    private String createBinaryDataEnd() {
        StringBuilder fsb = new StringBuilder(endl);
        for (int i = 0; i < 3000; i++) fsb.append(' ');
        return fsb.append(endl + "-1" + endl + endl).toString();
    }

    /**
     * A label as one appendix token: spaces become underscores and an empty label is unknown.
     */
    private String mapLabelToken(String asLabel) {
        if (asLabel == null || asLabel.trim().length() == 0) return csUnknownMapLabel;
        return asLabel.trim().replace(' ', '_');
    }

    /**
     * The " utm:ELLIPSOID/LONGZONE/LATZONE" appendix token, or "" when the UTM zone is not set.
     */
    private String utmToken() {
        if (ciLongitudeZone < 0 || cSLatitudeZone == null || cSLatitudeZone.equals("-")) return "";
        return " utm:" + cSReferenceEllipsoid.replace(" ", "") + "/" + ciLongitudeZone + "/" + cSLatitudeZone;
    }

    // ----- image -----

    public boolean importInFileImage() {
        // The picture goes into bufferedImage. The alignment points start a quarter in from the
        // corners, and the world points put the image north up at one unit per pixel, so that
        // NewImageFilePanel has all eight points to show.
        try {
            bufferedImage = ImageIO.read(new File(csInFileName));
        } catch (Exception e) {
            bufferedImage = null;
        }
        if (bufferedImage == null) {
            Err.boxUser("This image file could not be read:\n" + csInFileName);
            return false;
        }
        double fdW = bufferedImage.getWidth();
        double fdH = bufferedImage.getHeight();
        double[] fd_X = {fdW / 4, fdW * 3 / 4, fdW / 4, fdW * 3 / 4};
        double[] fd_Y = {fdH / 4, fdH / 4, fdH * 3 / 4, fdH * 3 / 4};
        for (int i = 0; i < 4; i++) {
            imageAlignmentCoordinates[i] = new Point2D.Double(fd_X[i], fd_Y[i]);
            worldAlignmentCoordinates[i] = new Point2D.Double(fd_X[i], fdH - fd_Y[i]);
        }
        ciFileType = 777;
        ciScale = 1;
        resetTransformationMatrix();
        return true;
    }

    public void setImageAlignmentCoordinates(Point2D.Double[] aPoints) {
        // copies, since the panel keeps editing its own points
        for (int i = 0; i < 4; i++) {
            imageAlignmentCoordinates[i] = new Point2D.Double(aPoints[i].x, aPoints[i].y);
        }
    }

    public void setWorldAlignmentCoordinates(Point2D.Double[] aPoints) {
        for (int i = 0; i < 4; i++) {
            worldAlignmentCoordinates[i] = new Point2D.Double(aPoints[i].x, aPoints[i].y);
        }
    }

    public void resetTransformationMatrix() {
        // The image to world transform, and the file extents from the image corners in world units
        // so that the map can zoom to the image.
        transformMatrix = new TransformationMatrix(imageAlignmentCoordinates, worldAlignmentCoordinates);
        if (bufferedImage == null) return;
        double fdW = bufferedImage.getWidth();
        double fdH = bufferedImage.getHeight();
        double[][] fd_Corners = {{0, 0}, {fdW, 0}, {0, fdH}, {fdW, fdH}};
        for (int i = 0; i < 4; i++) {
            Point2D.Double fPoint = transformMatrix.affineTransformCoordinates(new Point2D.Double(fd_Corners[i][0], fd_Corners[i][1]));
            if (i == 0 || fPoint.x < cdMinE) setMinE(fPoint.x);
            if (i == 0 || fPoint.x > cdMaxE) cdMaxE = fPoint.x;
            if (i == 0 || fPoint.y < cdMinN) cdMinN = fPoint.y;
            if (i == 0 || fPoint.y > cdMaxN) cdMaxN = fPoint.y;
        }
    }

    public boolean writeInFileImage(File aFile) {
        // The picture as PNG bytes (totalImageBytes of them), the end of the binary data
        // (createBinaryDataEnd), then the image appendix (InFile.readInFileAppendixImage).
        try {
            ByteArrayOutputStream fImageBytes = new ByteArrayOutputStream();
            ImageIO.write(bufferedImage, "png", fImageBytes);
            totalImageBytes = fImageBytes.size();
            StringBuilder fsb = new StringBuilder(createBinaryDataEnd() + "~ 777 " + totalImageBytes);
            for (int i = 0; i < 4; i++) {
                fsb.append(" " + imageAlignmentCoordinates[i].x + " " + imageAlignmentCoordinates[i].y);
            }
            for (int i = 0; i < 4; i++) {
                fsb.append(" " + worldAlignmentCoordinates[i].x + " " + worldAlignmentCoordinates[i].y);
            }
            fsb.append(utmToken() + " 777" + endl);
            FileOutputStream fOut = new FileOutputStream(aFile);
            fImageBytes.writeTo(fOut);
            fOut.write(fsb.toString().getBytes("ISO-8859-1"));
            fOut.close();
        } catch (Exception e) {
            Err.boxUser("Problem writing the image file\n" + aFile.getPath() + "\n" + e.toString());
            return false;
        }
        return true;
    }

    // ----- survival and Kaplan-Meier -----

    public boolean importInFileSurvival() {
        // csInFileName is a location file. Each of its ranges becomes one survival record with
        // the same labels, starting on the day of its first timed location and ending on the day
        // of its last. Without time LQVs the start month and year come from the range label and
        // the days stay -9. The fate is left unknown for the user to set.
        InFileWithCoords fIFWCLoc = new InFileWithCoords(csInFileName);
        if (!fIFWCLoc.readInFileWithCoords("location")) return false;
        boolean fbTimes = fIFWCLoc.findTimeLQVpositions() != 0;

        cvRanges.clear();
        ciFileType = 800;
        ciNumAgeLabels = fIFWCLoc.ciNumAgeLabels;
        ciNumSexLabels = fIFWCLoc.ciNumSexLabels;
        for (int fiI = 0; fiI <= ciNumAgeLabels; fiI++) cs_AgeLabels[fiI] = fIFWCLoc.cs_AgeLabels[fiI];
        for (int fiI = 0; fiI <= ciNumSexLabels; fiI++) cs_SexLabels[fiI] = fIFWCLoc.cs_SexLabels[fiI];
        createFateCodes();
        cSReferenceEllipsoid = fIFWCLoc.cSReferenceEllipsoid;
        ciLongitudeZone = fIFWCLoc.ciLongitudeZone;
        cSLatitudeZone = fIFWCLoc.cSLatitudeZone;

        for (int fiRangeNum = 0; fiRangeNum < fIFWCLoc.ciNumRangesInFile; fiRangeNum++) {
            cvRanges.add(new Range());
            setLabelsAllDefault(fiRangeNum);
            setLabelID(fIFWCLoc.getLabelID(fiRangeNum), fiRangeNum);
            setLabelAgeIndex(fIFWCLoc.getLabelAgeIndex(fiRangeNum), fiRangeNum);
            setLabelSexIndex(fIFWCLoc.getLabelSexIndex(fiRangeNum), fiRangeNum);
            setLabelNestE(fIFWCLoc.getLabelNestE(fiRangeNum), fiRangeNum);
            setLabelNestN(fIFWCLoc.getLabelNestN(fiRangeNum), fiRangeNum);
            setLabelMonth(fIFWCLoc.getLabelMonth(fiRangeNum), fiRangeNum);
            setLabelYear(fIFWCLoc.getLabelYear(fiRangeNum), fiRangeNum);
            if (fbTimes) {
                fIFWCLoc.calcTimeForAllLocsFromLQVs(fiRangeNum);
                double fdFirst = -9, fdLast = -9;
                for (int fiLocNum = 0; fiLocNum < fIFWCLoc.getNumLocs(fiRangeNum); fiLocNum++) {
                    double fdTime = fIFWCLoc.getTimeForLoc(fiRangeNum, fiLocNum);
                    if (fdTime <= 1) continue;  // no time for this location
                    if (fdFirst == -9 || fdTime < fdFirst) fdFirst = fdTime;
                    if (fdLast == -9 || fdTime > fdLast) fdLast = fdTime;
                }
                if (fdFirst != -9) {
                    LocalDate fStart = new LocalDate((long) (fdFirst * 1000), DateTimeZone.UTC);
                    LocalDate fEnd = new LocalDate((long) (fdLast * 1000), DateTimeZone.UTC);
                    setLabelStartDay(fStart.getDayOfMonth(), fiRangeNum);
                    setLabelMonth(fStart.getMonthOfYear(), fiRangeNum);
                    setLabelYear(fStart.getYear(), fiRangeNum);
                    setLabelEndDay(fEnd.getDayOfMonth(), fiRangeNum);
                    setLabelEndMonth(fEnd.getMonthOfYear(), fiRangeNum);
                    setLabelEndYear(fEnd.getYear(), fiRangeNum);
                }
            }
        }
        ciNumRangesInFile = cvRanges.size();
        ciNumElementsInFile = ciNumRangesInFile;
        selectAllRanges();
        return true;
    }

    public boolean writeInFileSurvival(String asFileName) {
        // 12-token label lines and the survival appendix, as writeInFileWithCoords writes them
        return writeInFileWithCoords(new File(asFileName));
    }

    public void exportSurvival(File aFile) {
        // A comma-delimited text file with the columns of the survival table, labels as text.
        try {
            BufferedWriter fOut = new BufferedWriter(new FileWriter(aFile));
            fOut.write("\"ID\",\"AGE\",\"SEX\",\"START DAY\",\"START MONTH\",\"START YEAR\",\"END DAY\",\"END MONTH\",\"END YEAR\",\"FATE\"" + endl);
            for (int fiRangeNum = 0; fiRangeNum < ciNumRangesInFile; fiRangeNum++) {
                fOut.write(getLabelID(fiRangeNum) + "," + getLabelAge(fiRangeNum) + "," + getLabelSex(fiRangeNum) + ","
                        + getLabelStartDay(fiRangeNum) + "," + getLabelMonth(fiRangeNum) + "," + getLabelYear(fiRangeNum) + ","
                        + getLabelEndDay(fiRangeNum) + "," + getLabelEndMonth(fiRangeNum) + "," + getLabelEndYear(fiRangeNum) + ","
                        + getLabelFateCode(fiRangeNum) + endl);
            }
            fOut.close();
        } catch (Exception e) {
            Err.boxUser("Problem exporting the survival file\n" + aFile.getPath() + "\n" + e.toString());
        }
    }

    public int setSurvivalDates() {
        // For each selected range, the start and end dates from its labels. A range whose dates
        // are not real dates, ends before it starts, or has no known fate (1 Lost, 2 Lived,
        // 3 Died) keeps no dates and is counted; it is left out of the survival analysis.
        int fiNumBad = 0;
        firstStartDate = null;
        lastEndDate = null;
        for (int fiRangeNum = 0; fiRangeNum < ciNumRangesInFile; fiRangeNum++) {
            Range fRange = (Range) cvRanges.elementAt(fiRangeNum);
            fRange.survivalStartDate = null;
            fRange.survivalEndDate = null;
            if (!isRangeSelected(fiRangeNum)) continue;
            LocalDate fStart, fEnd;
            try {
                fStart = new LocalDate(fRange.ciLabelYear, fRange.ciLabelMonth, fRange.ciLabelStartDay);
                fEnd = new LocalDate(fRange.ciLabelEndYear, fRange.ciLabelEndMonth, fRange.ciLabelEndDay);
            } catch (Exception e) {
                fiNumBad++;
                continue;
            }
            if (fEnd.isBefore(fStart) || fRange.ciLabelFateCode < 1 || fRange.ciLabelFateCode > 3) {
                fiNumBad++;
                continue;
            }
            fRange.survivalStartDate = fStart;
            fRange.survivalEndDate = fEnd;
            if (firstStartDate == null || fStart.isBefore(firstStartDate)) firstStartDate = fStart;
            if (lastEndDate == null || fEnd.isAfter(lastEndDate)) lastEndDate = fEnd;
        }
        return fiNumBad;
    }

    public Date getFirstStartDate() {
        setSurvivalDates();
        if (firstStartDate == null) return null;
        return firstStartDate.toDate();
    }

    public Date getLastEndDate() {
        setSurvivalDates();
        if (lastEndDate == null) return null;
        return lastEndDate.toDate();
    }

    // ----- RADA -----

    public void initialiseRada(int aiEdgeFileType, String asCoreString, int aiNumCores, String[] as_Categories, int aiNumCategories, boolean abRandomOn, boolean abReplaceZeros) {
        // Everything InFile.readInFileAppendixRada reads back, and one RadaHabitatCore per habitat
        // and core, indexed [habitat][core number in the core string].
        ciFileType = 778;
        ciEdgeFileType = aiEdgeFileType;
        csCoresInFile = asCoreString;
        ciNumCoresInFile = aiNumCores;
        setCorePercents();
        ciNumAgeLabels = aiNumCategories;
        ciNumCategories = aiNumCategories;
        for (int fiI = 0; fiI < aiNumCategories; fiI++) {
            cs_CategoryLabels[fiI] = as_Categories[fiI];
        }
        cbRadaRandomOn = abRandomOn;
        cbRadaReplaceZeros = abReplaceZeros;
        radaHabitatCores = new RadaHabitatCore[aiNumCategories][aiNumCores];
        for (int fiHabitat = 0; fiHabitat < aiNumCategories; fiHabitat++) {
            for (int fiCoreNum = 0; fiCoreNum < aiNumCores; fiCoreNum++) {
                radaHabitatCores[fiHabitat][fiCoreNum] = new RadaHabitatCore(fiHabitat, getCoreFromCoreNum(fiCoreNum));
            }
        }
        csFileTypeDescription = createFileTypeDescription();
    }

    public boolean writeInFileRada(String asFileName) {
        // One line per habitat and core (habitat by habitat, cores in core string order) holding
        // every RadaHabitatCore field, ending with the count and the points of
        // logObservedAreaPoints. Then -1 and the RADA appendix.
        try {
            BufferedWriter fOut = new BufferedWriter(new FileWriter(asFileName));
            for (int fiHabitat = 0; fiHabitat < radaHabitatCores.length; fiHabitat++) {
                for (int fiCoreNum = 0; fiCoreNum < radaHabitatCores[fiHabitat].length; fiCoreNum++) {
                    RadaHabitatCore fHC = radaHabitatCores[fiHabitat][fiCoreNum];
                    StringBuilder fsb = new StringBuilder();
                    fsb.append(fHC.habitatId + " " + fHC.corePercent + " " + (fHC.excluded ? 1 : 0) + " " + (fHC.excludedInRandom ? 1 : 0)
                            + " " + fHC.observedPearsonsR + " " + fHC.observedB + " " + fHC.observedSEB + " " + fHC.observedC + " " + fHC.observedSeb
                            + " " + fHC.meanRandomPearsonsR + " " + fHC.medianRandomPearsonsR + " " + fHC.randomMinConfidence + " " + fHC.randomMaxConfidence
                            + " " + fHC.randomTotalBeyondR + " " + fHC.meanRandomB + " " + fHC.meanRandomSEB + " " + fHC.meanRandomC + " " + fHC.randomSeb
                            + " " + fHC.zr + " " + fHC.observedCoreZerosPercent + " " + fHC.observedCoreHabitatZerosPercent + " " + fHC.observedTotalNonZero
                            + " " + fHC.observedProportionZero + " " + fHC.randomCoreZerosPercent + " " + fHC.randomCoreHabitatZerosPercent
                            + " " + fHC.randomProportionZero + " " + fHC.zp + " " + fHC.logObservedAreaPoints.size());
                    for (int i = 0; i < fHC.logObservedAreaPoints.size(); i++) {
                        fsb.append(" " + fHC.logObservedAreaPoints.get(i).x + " " + fHC.logObservedAreaPoints.get(i).y);
                    }
                    fOut.write(fsb.toString() + endl);
                }
            }
            fOut.write("-1" + endl + endl);
            fOut.write("~ 778 " + ciEdgeFileType + " " + ciNumCategories + " " + ciNumCoresInFile + " " + (cbRadaRandomOn ? 1 : 0) + " "
                    + (cbRadaReplaceZeros ? 1 : 0) + " " + cdMinE + " " + cdMaxE + " " + cdMinN + " " + cdMaxN + " " + csCoresInFile);
            for (int fiI = 0; fiI < ciNumCategories; fiI++) {
                fOut.write(" " + mapLabelToken(cs_CategoryLabels[fiI]));
            }
            fOut.write(utmToken() + " 778" + endl);
            fOut.close();
        } catch (Exception e) {
            Err.boxUser("Problem writing the RADA file\n" + asFileName + "\n" + e.toString());
            return false;
        }
        return true;
    }

    public boolean writeInFileRadaCsv(String asFileName) {
        // The area usage stats: the rows and columns of the RADA table (RangeDataPanel
        // .fillTableRangesRada), the random columns only when random runs were made.
        try {
            BufferedWriter fOut = new BufferedWriter(new FileWriter(asFileName));
            fOut.write("\"Map Cat Id\",\"Map Category\",\"Core\",\"Exclusion Status\",\"r observed\",\"b observed\",\"SEb observed\",\"c observed\",\"0-core % observed\",\"0-habitat % observed\"");
            if (cbRadaRandomOn) {
                fOut.write(",\"r mean random\",\"r median random\",\"z(r)\",\"+ r 95% CL\",\"- r 95% CL\",\"Beyond r\",\"b mean random\",\"SEb mean random\",\"c mean random\",\"0-habitat % random\",\"z(p)\"");
            }
            fOut.write(endl);
            for (int fiHabitat = 0; fiHabitat < radaHabitatCores.length; fiHabitat++) {
                for (int fiCoreNum = radaHabitatCores[fiHabitat].length - 1; fiCoreNum > -1; fiCoreNum--) {
                    RadaHabitatCore fHC = radaHabitatCores[fiHabitat][fiCoreNum];
                    String fsExcluded = "";
                    if (fHC.excluded) {
                        fsExcluded = "excluded";
                    } else if (fHC.excludedInRandom) {
                        fsExcluded = "omitted in random";
                    }
                    fOut.write(fHC.habitatId + "," + getNewMapCatByIndex(fHC.habitatId) + "," + fHC.corePercent + "%," + fsExcluded + ","
                            + Err.formatRadaFloat(fHC.observedPearsonsR) + "," + Err.formatRadaFloat(fHC.observedB) + ","
                            + Err.formatRadaFloat(fHC.observedSEB) + "," + Err.formatRadaFloat(fHC.observedC) + ","
                            + Err.formatRadaFloat(fHC.observedCoreZerosPercent) + "," + Err.formatRadaFloat(fHC.observedCoreHabitatZerosPercent));
                    if (cbRadaRandomOn) {
                        fOut.write("," + Err.formatRadaFloat(fHC.meanRandomPearsonsR) + "," + Err.formatRadaFloat(fHC.medianRandomPearsonsR) + ","
                                + Err.formatRadaFloat(fHC.zr) + "," + Err.formatRadaFloat(fHC.randomMaxConfidence) + ","
                                + Err.formatRadaFloat(fHC.randomMinConfidence) + "," + fHC.randomTotalBeyondR + ","
                                + Err.formatRadaFloat(fHC.meanRandomB) + "," + Err.formatRadaFloat(fHC.meanRandomSEB) + ","
                                + Err.formatRadaFloat(fHC.meanRandomC) + "," + Err.formatRadaFloat(fHC.randomCoreHabitatZerosPercent) + ","
                                + Err.formatRadaFloat(fHC.zp));
                    }
                    fOut.write(endl);
                }
            }
            fOut.close();
        } catch (Exception e) {
            Err.boxUser("Problem writing the RADA stats file\n" + asFileName + "\n" + e.toString());
            return false;
        }
        return true;
    }
}
