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
import java.util.ArrayList;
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

    // H4
    int ciRasterPartCols, ciRasterPartRows;
    // H4
    boolean cbLoadRasterValues = true;
    // H4
    String csSaveRasterOption = "all from all";
    // H4
    int[][] rasterArray;
    // H4
    Vector cvRasterCellValCats = new Vector();
    // H4
    Vector cvRasterCatLabels = new Vector();
    // H4
    BufferedImage bufferedImage;

    //constructors
    public InFileWithCoords() {
        super();
    }

    public InFileWithCoords(String asInFileName) {
        super(asInFileName);
    }

    public void clearMemory() {
    }

    // ----- elements and locations -----

    public void addARange() {
    }

    public void addARange(Range aRange) {
    }

    public void addARangeVector(Vector avLocations) {
    }

    public void insertARange(int aiElemNum) {
    }

    public void deleteThisRange(int aiElemNum) {
    }

    public void updateShapeNums() {
    }

    public void deleteLocationFromRange(int aiLocNum, int aiElemNum) {
    }

    public double getE(int aiElemNum, int aiLocNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).getE(aiLocNum);
    }

    public double getN(int aiElemNum, int aiLocNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).getN(aiLocNum);
    }

    public void setE(int aiElemNum, int aiLocNum, double adE) {
    }

    public void setN(int aiElemNum, int aiLocNum, double adN) {
    }

    public int getNumLocs(int aiElemNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).ciNumLocs;
    }

    public int getTotalLocs() {
        return 0;
    }

    public Range getRange(int aiElemNum) {
        return (Range) cvRanges.elementAt(aiElemNum);
    }

    public boolean getIsHole(int aiElemNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).cbIsHole;
    }

    public void setIsHole(boolean abIsHole, int aiElemNum) {
    }

    public void setRangeNumForEdges(int aiRangeNum, int aiElemNum) {
    }

    public int getCorePercent(int aiElemNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).ciCorePercent;
    }

    public void setCorePercent(int aiCorePercent, int aiElemNum) {
    }

    public boolean isFirstPolyInCore(int aiElemNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).cbIsFirstPolyInCore;
    }

    public void setIsFirstPolyInRange(boolean abFirst, int aiElemNum) {
    }

    public void rearrangeHolesInVector() {
    }

    // ----- extents -----

    public void setRangeExtents(int aiElemNum, float afMaxE, float afMinE, float afMaxN, float afMinN) {
    }

    public void checkAndSetRangeExtents(int aiElemNum) {
    }

    public void checkAndSetFileExtents() {
    }

    public Rectangle2D.Double getShapeRectangle(int aiElemNum) {
        return new Rectangle2D.Double();
    }

    public double getRangeMinE(int aiElemNum) {
        return 0;
    }

    public double getRangeMinN(int aiElemNum) {
        return 0;
    }

    public boolean isClockwise4New(int aiElemNum) {
        return true;
    }

    public double getEdgeCentreE(int aiElemNum) {
        return -9;
    }

    public double getEdgeCentreN(int aiElemNum) {
        return -9;
    }

    public double[] calcOverlapAreaFromAreas(InFileWithCoords aIFWCClip, boolean abFileClips, Area aArea1, Area aArea2, double adMinE, double adMinN) {
        return new double[3];
    }

    // ----- LQVs and time -----

    public double getLAV(int aiElemNum, int aiLocNum, int aiLAVNum) {
        return -9;
    }

    public void setLAV(int aiElemNum, int aiLocNum, int aiLAVNum, double adValue) {
    }

    public void addLAVSpace() {
    }

    public int findTimeLQVpositions() {
        return 0;
    }

    public void calcTimeForAllLocsFromLQVs(int aiElemNum) {
    }

    public double getTimeForLoc(int aiElemNum, int aiLocNum) {
        return -9;
    }

    public double getTimeMinForRange(int aiElemNum) {
        return 0;
    }

    public double getTimeMaxForRange(int aiElemNum) {
        return 0;
    }

    public int readHHFromLQVs(int aiElemNum, int aiLocNum) {
        return -9;
    }

    public int readMOFromLQVs(int aiElemNum, int aiLocNum) {
        return -9;
    }

    public String createTimeStringFromSecs1970(double adSecs) {
        return "";
    }

    public String createTimeStringFromSecs1970Short(double adSecs, double adExtentSecs) {
        return "";
    }

    // ----- selection -----

    public boolean isLocSelected(int aiElemNum, int aiLocNum) {
        return ((Range) cvRanges.elementAt(aiElemNum)).isLocSelected(aiLocNum);
    }

    public int applySelectionCriteriaLocs(String asLAVSel, String asRandomSubsampleSel) {
        return 0;
    }

    public int getMaxSelectedCorePercent() {
        return 0;
    }

    // ----- reading -----

    public boolean readInFileWithCoords(String asFileTypeWanted) {
        return false;
    }

    // H4
    private boolean readInFileWithCoordsRaster(String asFileTypeWanted) {
        return false;
    }

    // H4
    private boolean readInFileWithCoordsImage() {
        return false;
    }

    // H4
    private boolean readInFileWithCoordsRada() {
        return false;
    }

    // H4
    private boolean readInFileWithCoordsKms() {
        return false;
    }

    public boolean readInFileEdgeCentresOnly(String asRangeSel) {
        return false;
    }

    // ----- writing -----

    public boolean writeInFileWithCoords(File aFile) {
        return false;
    }

    public void writeInFileWithCoordsVector(BufferedWriter aBW, String asKind) throws IOException {
    }

    public void writeAppendix(BufferedWriter aBW) throws IOException {
    }

    public boolean writeInFileWithCoordsLocationSelected(File aFile, String asRangeSel, String asLocSel, String asSubsampleSel) {
        return false;
    }

    public boolean writeInFileWithCoordsEdgeSelected(File aFile, String asRangeSel, String asCoreSel) {
        return false;
    }

    public void writeRangeLabelCommaDelim(BufferedWriter aBW, int aiRangeNum) throws IOException {
    }

    // H4
    public boolean writeInFileWithCoordsEdgeOnePerRange(File aFile) {
        return false;
    }

    // H4
    public void exportInFileWithCoords(String asKind, File aFile) {
    }

    // H4
    public void exportToKML(File aFile) {
    }

    // ----- imports and new files -----

    // H4
    public boolean importInFileLocation(ImportLocationFilePanel aPanel) {
        return false;
    }

    // H4
    public boolean importInFileVector(ImportVectorFilePanel aPanel) {
        return false;
    }

    // H4
    public boolean newInFileVector(NewVectorFilePanel aPanel) {
        return false;
    }

    // H4
    public void setDefaultVectorColours() {
    }

    // H4
    public void addStatsToLocFile(StatsFile aStatsFile) {
    }

    // ----- raster -----

    // H4
    public void setRasterPartExtentsToWhole() {
    }

    // H4
    public void setRasterPartRowsAndCols() {
    }

    // H4
    public boolean readInFileRasterData(String asFileTypeWanted) {
        return false;
    }

    // H4
    public void createRasterImage() {
    }

    // H4
    public boolean isThisARasterCellValue(int aiValue) {
        return false;
    }

    // H4
    public void setRasterCell(int aiValue, int aiCol, int aiRow) {
    }

    // H4
    public void setRasterCatsFromColours() {
    }

    // H4
    public boolean newInFileRaster(NewRasterFilePanel aPanel) {
        return false;
    }

    // H4
    public boolean importInFileRaster() {
        return false;
    }

    // H4
    public boolean importInFileIdrisiRaster() {
        return false;
    }

    // H4
    public boolean writeInFileRaster(File aFile) {
        return false;
    }

    // ----- image -----

    // H4
    public boolean importInFileImage() {
        return false;
    }

    // H4
    public void setImageAlignmentCoordinates(Point2D.Double[] aPoints) {
    }

    // H4
    public void setWorldAlignmentCoordinates(Point2D.Double[] aPoints) {
    }

    // H4
    public void resetTransformationMatrix() {
    }

    // H4
    public boolean writeInFileImage(File aFile) {
        return false;
    }

    // ----- survival and Kaplan-Meier -----

    // H4
    public boolean importInFileSurvival() {
        return false;
    }

    // H4
    public boolean writeInFileSurvival(String asFileName) {
        return false;
    }

    // H4
    public void exportSurvival(File aFile) {
    }

    // H4
    public int setSurvivalDates() {
        return 0;
    }

    // H4
    public Date getFirstStartDate() {
        return null;
    }

    // H4
    public Date getLastEndDate() {
        return null;
    }

    // ----- RADA -----

    // H4
    public void initialiseRada(int aiEdgeFileType, String asCoreString, int aiNumCores, String[] as_Categories, int aiNumCategories, boolean abRandomOn, boolean abReplaceZeros) {
    }

    // H4
    public boolean writeInFileRada(String asFileName) {
        return false;
    }

    // H4
    public boolean writeInFileRadaCsv(String asFileName) {
        return false;
    }
}
