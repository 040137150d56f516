/*
 * Checks that InFileWithCoords turns outside formats into program files and back. Each test builds
 * an input in a JUnit temporary folder and imports it through the same panel or import method the
 * program uses, then asserts the parsed values. It then writes the program's own file, reads it
 * again through read, and exports it, checking the export by reimporting it or by reading its
 * lines. Panel-driven imports run inside SwingUtilities.invokeAndWait, so the Swing panels are
 * built on the event thread while the test waits, and the boolean result comes out through a
 * one-element array. Tests that look for a refusal message call TestDialogs.start before the
 * refusal and TestDialogs.shown after it.
 */
package ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The imports (column text locations and vectors, ArcInfo and Idrisi rasters, images, survival
 * from a location file), the raster, image, survival and RADA files written and read back, and
 * the exports (text, Excel display, KML, ASCII raster, survival text, one edge file per range).
 */
public class InFileWithCoordsImportExportTest {

	/**
	 * Gives each test its own folder, removed when the test ends, so files such as birds.loc
	 * written by one test never meet another's.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates or overwrites the named file in the test folder; the writer is closed before
	 * returning, so a reader that opens the file next sees the whole text.
	 */
	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	/**
	 * Opens a file that is already in a program format; the message names the file and the type,
	 * so a failed read shows which step broke.
	 */
	private InFileWithCoords read(File f, String type) {
		InFileWithCoords ifwc = new InFileWithCoords();
		ifwc.setInFileName(f.getPath());
		assertTrue("read " + f.getName() + " as " + type, ifwc.readInFileWithCoords(type));
		return ifwc;
	}

	/** Imports a column text file the way MainFrame does: panel set up from the file, then OK. */
	private InFileWithCoords importLocations(File f, final boolean latLong) throws Exception {
		// Marks the object as an import before the panel is set up from it, as the program does
		// for a new import.
		final InFileWithCoords ifwc = new InFileWithCoords();
		ifwc.csNewOrImportOrModify = "import";
		ifwc.setInFileName(f.getPath());
		// The Runnable can only change final locals, so the result of importInFileLocation is
		// passed out through this one-element array.
		final boolean[] ok = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ImportLocationFilePanel panel = new ImportLocationFilePanel();
				assertTrue(panel.setUpImportLocFileFrame(ifwc));
				// With latLong the second entry of the conversion list is picked; the latitude and
				// longitude test relies on it to get UTM eastings and northings.
				if (latLong) panel.jListCoordinateSystemConversion.setSelectedIndex(1);
				ifwc.ciFileType = 0;
				ok[0] = ifwc.importInFileLocation(panel);
			}
		});
		assertTrue(ok[0]);
		return ifwc;
	}

	@Test
	public void locationsImportedFromColumnTextSaveAndExportAsText() throws Exception {
		TestDialogs.start();
		// The blank line is skipped, and the last row joins b1 as its third location although it
		// comes after b2; b2 has -9 for both focal columns, and YYMODD, the only column past the
		// focal ones, becomes the single LAV.
		File text = write("birds.txt",
				"E N ID Age Sex Month Year FocalE FocalN YYMODD\n"
				+ "451010.5 231020 b1 A M 5 2010 451000 231000 100501\n"
				+ "451050 231000.5 b1 A M 5 2010 451000 231000 100502\n"
				+ "\n"
				+ "452000 232000 b2 J F 6 2010 -9 -9 100601\n"
				+ "451030 231060 b1 A M 5 2010 451000 231000 100503\n");
		InFileWithCoords ifwc = importLocations(text, false);
		assertEquals(0, ifwc.ciFileType);
		assertEquals(2, ifwc.ciNumRangesInFile);
		assertEquals("b1", ifwc.getLabelID(0));
		assertEquals(3, ifwc.getNumLocs(0));      // rows of one ID join their range
		// E of b1's third location is the last row's 451030, so rows keep their file order within
		// a range.
		assertEquals(451030, ifwc.getE(0, 2), 0);
		assertEquals("A", ifwc.getLabelAge(0));
		assertEquals("F", ifwc.getLabelSex(1));
		assertEquals(6, ifwc.getLabelMonth(1));
		assertEquals(451000, ifwc.getLabelNestE(0), 0);
		assertEquals(1, ifwc.ciNumLAVs);
		assertEquals("YYMODD", ifwc.cs_LAVLabels[0]);
		assertEquals(100601, ifwc.getLAV(1, 0, 0), 0);
		// The largest N, 232000, comes from b2, so the extents cover every range.
		assertEquals(232000, ifwc.cdMaxN, 0);

		// saved and opened again
		File loc = new File(tmp.getRoot(), "birds.loc");
		assertTrue(ifwc.writeInFileWithCoords(loc));
		InFileWithCoords back = read(loc, "location");
		assertEquals(2, back.ciNumRangesInFile);
		assertEquals(451050, back.getE(0, 1), 0);
		assertEquals(100503, back.getLAV(0, 2, 0), 0);

		// the text export is a column text file that imports to the same locations
		File exported = new File(tmp.getRoot(), "export.txt");
		back.exportInFileWithCoords("text", exported);
		InFileWithCoords again = importLocations(exported, false);
		assertEquals(2, again.ciNumRangesInFile);
		assertEquals("b2", again.getLabelID(1));
		assertEquals("J", again.getLabelAge(1));
		assertEquals(231060, again.getN(0, 2), 0);
		assertEquals(100502, again.getLAV(0, 1, 0), 0);

		// the Excel display export: a header and one row per location, labels first
		File excel = new File(tmp.getRoot(), "excel.csv");
		back.exportInFileWithCoords("excel display", excel);
		List<String> lines = Files.readAllLines(excel.toPath());
		// Five lines: the header and the four locations, with the blank line gone.
		assertEquals(5, lines.size());
		assertTrue(lines.get(0).startsWith("\"ID\",\"AGE\",\"SEX\",\"MONTH\",\"YEAR\",\"FOC-E\",\"FOC-N\",\"E\",\"N\",\"YYMODD\""));
		// b2 is the last row and keeps -9 in its focal columns rather than leaving them empty.
		assertEquals("b2,J,F,6,2010,-9,-9,452000,232000,100601", lines.get(4));

		// a row that is not a number is refused with its line
		File bad = write("bad.txt", "E N ID\n1 2 a\nx 3 a\n");
		InFileWithCoords badIfwc = new InFileWithCoords();
		badIfwc.setInFileName(bad.getPath());
		// A final copy, so the Runnable below can use the object.
		final InFileWithCoords fBad = badIfwc;
		final boolean[] ok = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ImportLocationFilePanel panel = new ImportLocationFilePanel();
				panel.setUpImportLocFileFrame(fBad);
				ok[0] = fBad.importInFileLocation(panel);
			}
		});
		assertFalse(ok[0]);
		assertTrue(TestDialogs.shown("line 3"));
	}

	@Test
	public void latitudeLongitudeLocationsBecomeUtmAndExportToKml() throws Exception {
		File text = write("ll.txt",
				"Longitude Latitude ID\n"
				+ "-3.0 51.5 a\n"
				+ "-2.99 51.51 a\n"
				+ "-2.98 51.5 a\n");
		InFileWithCoords ifwc = importLocations(text, true);
		// Longitude -3 lies in UTM zone 30 (-6 to 0 degrees) and latitude 51.5 in band U (48 to 56
		// degrees north).
		assertEquals(30, ifwc.ciLongitudeZone);
		assertEquals("U", ifwc.cSLatitudeZone);
		assertEquals("WGS84", ifwc.cSReferenceEllipsoid);
		// -3 degrees is the central meridian of zone 30
		assertEquals(500000, ifwc.getE(0, 0), 1);
		// Only the easting is checked closely; the northing may differ by up to 5000 units.
		assertEquals(5705000, ifwc.getN(0, 0), 5000);

		File kml = new File(tmp.getRoot(), "ll.kml");
		ifwc.exportToKML(kml);
		String s = new String(Files.readAllBytes(kml.toPath()));
		assertTrue(s.contains("<kml"));
		// Takes the text of the first coordinates element and splits it on commas; its first two
		// values must give back the first location's longitude and latitude, so the KML is written
		// in degrees, not in UTM.
		int i = s.indexOf("<coordinates>") + "<coordinates>".length();
		String[] lonLat = s.substring(i, s.indexOf("</coordinates>", i)).split(",");
		assertEquals(-3.0, Double.parseDouble(lonLat[0]), 1e-6);
		assertEquals(51.5, Double.parseDouble(lonLat[1]), 1e-6);
	}

	@Test
	public void vectorImportedFromColumnText() throws Exception {
		// Three elements of three points each; f1 and f3 share the category wood and f2 is crop,
		// so two categories result.
		File text = write("fields.txt",
				"E N ID Category\n"
				+ "0 0 f1 wood\n10 0 f1 wood\n10 10 f1 wood\n"
				+ "20 20 f2 crop\n30 20 f2 crop\n30 30 f2 crop\n"
				+ "40 40 f3 wood\n50 40 f3 wood\n50 50 f3 wood\n");
		final InFileWithCoords ifwc = new InFileWithCoords();
		ifwc.csNewOrImportOrModify = "import";
		ifwc.setInFileName(text.getPath());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ImportVectorFilePanel panel = new ImportVectorFilePanel();
				assertTrue(panel.setUpImportVectorFileFrame(ifwc));
				panel.jListVectorType.setSelectedIndex(2);   // shapes
				// The scale typed into the panel ends up in ciScale.
				panel.jTextFieldScale.setText("5");
				ifwc.ciFileType = 0;
				assertTrue(ifwc.importInFileVector(panel));
			}
		});
		assertTrue(ifwc.isVES());
		assertEquals(3, ifwc.ciNumElementsInFile);
		assertEquals(2, ifwc.ciNumCategories);
		// Vector categories are held as age labels by element index: element 2 (f3) reads wood and
		// element 1 (f2) reads crop.
		assertEquals("wood", ifwc.getLabelAge(2));
		assertEquals("crop", ifwc.getLabelAge(1));
		// The colour of crop is kept as a sex label, as the hex code of Colour number 2.
		assertEquals(Colour.hexCodeFromJavaColor(Colour.getJavaColor(2)), ifwc.getLabelSex(1));
		assertEquals(5, ifwc.ciScale);
		// The largest E, 50, comes from f3.
		assertEquals(50, ifwc.cdMaxE, 0);

		File ves = new File(tmp.getRoot(), "fields.ves");
		assertTrue(ifwc.writeInFileWithCoords(ves));
		InFileWithCoords back = read(ves, "vector");
		assertEquals(3, back.ciNumElementsInFile);
		assertEquals("crop", back.getLabelAge(1));
		// The N of f2's third point is 30, so the coordinates come back from the .ves file
		// unchanged.
		assertEquals(30, back.getN(1, 2), 0);
	}

	/** A raster imported, given its labels and groups in NewRasterFilePanel, saved and reopened. */
	private InFileWithCoords saveImportedRaster(final InFileWithCoords ifwc, File rst) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				NewRasterFilePanel panel = new NewRasterFilePanel();
				panel.setUpNewMapFileFrameRaster(ifwc);
				// The file type is set after the panel set-up and before newInFileRaster.
				ifwc.ciFileType = 3;
				assertTrue(ifwc.newInFileRaster(panel));
			}
		});
		assertTrue(ifwc.writeInFileRaster(rst));
		// Memory is cleared before rereading, so the assertions see only what was written to the
		// .rst file, not what the import left behind.
		ifwc.clearMemory();
		ifwc.setInFileName(rst.getPath());
		assertTrue(ifwc.readInFileWithCoords("raster"));
		return ifwc;
	}

	@Test
	public void asciiAndIdrisiRastersImportSaveAndExport() throws Exception {
		TestDialogs.start();
		// A 4 by 3 grid with its lower-left corner at (100, 200) and cells of 10, so maxE = 100 +
		// 4·10 = 140 and maxN = 200 + 3·10 = 230; the NODATA cell at row 0, column 3 becomes 0.
		File asc = write("hab.asc",
				"ncols 4\nnrows 3\nxllcorner 100\nyllcorner 200\ncellsize 10\nNODATA_value -9999\n"
				+ "1 1 2 -9999\n"
				+ "126 2 2 1\n"
				+ "10 10 1 2\n");
		InFileWithCoords ifwc = new InFileWithCoords();
		ifwc.csNewOrImportOrModify = "import";
		ifwc.setInFileName(asc.getPath());
		assertTrue(ifwc.importInFileRaster());
		assertEquals(4, ifwc.ciRasterCols);
		assertEquals(3, ifwc.ciRasterRows);
		assertEquals(140, ifwc.cdMaxE, 0);
		assertEquals(230, ifwc.cdMaxN, 0);
		assertEquals(4, ifwc.ciNumCategories);   // 1, 2, 10 and 126; NODATA is 0
		// rasterArray is indexed [row][column] with row 0 the first data line of the file, so 126
		// opens row 1.
		assertEquals(126, ifwc.rasterArray[1][0]);
		assertEquals(0, ifwc.rasterArray[0][3]);

		File rst = new File(tmp.getRoot(), "hab.rst");
		InFileWithCoords back = saveImportedRaster(ifwc, rst);
		assertTrue(back.isRST());
		assertTrue(back.cbLoadRasterValues);
		assertEquals(4, back.ciNumCategories);
		assertEquals(4, back.ciNumCats4Analysis);    // one group per cell value by default
		assertEquals(126, back.rasterArray[1][0]);
		assertEquals(2, back.rasterArray[2][3]);
		assertEquals(4, back.bufferedImage.getWidth());
		// Pixel (1, 1) is cell [1][1], whose value 2 is drawn in default colour 2.
		assertEquals(Colour.getDefaultColour0to49(2).getRGB(), back.bufferedImage.getRGB(1, 1));
		// the body is one byte per cell, as the analyses read it
		AnalysisInFileWithCoords aifwc = new AnalysisInFileWithCoords(rst.getPath());
		assertTrue(aifwc.readInFileWithCoords("raster"));
		RandomAccessFile raf = new RandomAccessFile(rst, "r");
		// getRasterVal takes the column first and then the row, the reverse of rasterArray: (0, 1)
		// is [1][0] = 126 and (1, 2) is [2][1] = 10.
		assertEquals(126, aifwc.getRasterVal(0, 1, raf));
		assertEquals(10, aifwc.getRasterVal(1, 2, raf));
		raf.close();

		// an edited cell is saved
		back.setRasterCell(10, 3, 0);
		back.csSaveRasterOption = "all from all";
		File rst2 = new File(tmp.getRoot(), "hab2.rst");
		assertTrue(back.writeInFileRaster(rst2));
		assertEquals(10, read(rst2, "raster").rasterArray[0][3]);

		// the ASCII grid export imports to the same cells
		File out = new File(tmp.getRoot(), "out.asc");
		// The export type " " writes an ASCII grid; importInFileRaster reads it back with the same
		// corner, 100, and the edited cell.
		back.exportInFileWithCoords(" ", out);
		InFileWithCoords again = new InFileWithCoords();
		again.setInFileName(out.getPath());
		assertTrue(again.importInFileRaster());
		assertEquals(100, again.cdMinE, 0);
		assertEquals(10, again.rasterArray[0][3]);
		assertEquals(126, again.rasterArray[1][0]);

		// Idrisi ASCII: documentation and data files, either of which may be chosen
		write("idr.rdc", "file format : IDRISI Raster A.1\nfile type   : ascii\ndata type   : byte\n"
				+ "columns     : 3\nrows        : 2\nmin. X      : 0\nmax. X      : 30\nmin. Y      : 0\nmax. Y      : 20\nflag value  : 255\n");
		File img = write("idr.img", "5\n6\n255\n6\n5\n5\n");
		InFileWithCoords idr = new InFileWithCoords();
		idr.csNewOrImportOrModify = "import";
		idr.setInFileName(img.getPath());
		assertTrue(idr.importInFileIdrisiRaster());
		assertEquals(3, idr.ciRasterCols);
		assertEquals(2, idr.ciRasterRows);
		assertEquals(10, idr.cfCoordUnitsPerRasterCell, 0);
		assertEquals(2, idr.ciNumCategories);
		assertEquals(0, idr.rasterArray[0][2]);
		assertEquals(6, idr.rasterArray[1][0]);
		InFileWithCoords idrBack = saveImportedRaster(idr, new File(tmp.getRoot(), "idr.rst"));
		// Row 1, column 2 of the data list, 5, survives the save and reopen.
		assertEquals(5, idrBack.rasterArray[1][2]);

		// a raster of more values than a byte holds is refused
		File big = write("big.asc", "ncols 2\nnrows 1\nxllcorner 0\nyllcorner 0\ncellsize 1\n3 300\n");
		InFileWithCoords bigIfwc = new InFileWithCoords();
		bigIfwc.setInFileName(big.getPath());
		assertFalse(bigIfwc.importInFileRaster());
	}

	@Test
	public void imageImportedSavedAndReopened() throws Exception {
		// A 40 by 20 black picture with one red pixel at (3, 4), to show that pixels survive the
		// .ima round trip.
		BufferedImage picture = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		picture.setRGB(3, 4, Color.red.getRGB());
		File png = new File(tmp.getRoot(), "photo.png");
		ImageIO.write(picture, "png", png);

		InFileWithCoords ifwc = new InFileWithCoords();
		ifwc.csNewOrImportOrModify = "import";
		ifwc.setInFileName(png.getPath());
		assertTrue(ifwc.importInFileImage());
		for (int i = 0; i < 4; i++) {
			assertNotNull(ifwc.imageAlignmentCoordinates[i]);
			assertNotNull(ifwc.worldAlignmentCoordinates[i]);
		}
		// Image corners, with x to the right and y down, paired with world corners: 400 units
		// across 40 pixels and 200 units down 20 pixels give 10 units per pixel, and N falls down
		// the image.
		Point2D.Double[] image = {new Point2D.Double(0, 0), new Point2D.Double(40, 0), new Point2D.Double(0, 20), new Point2D.Double(40, 20)};
		Point2D.Double[] world = {new Point2D.Double(1000, 2200), new Point2D.Double(1400, 2200), new Point2D.Double(1000, 2000), new Point2D.Double(1400, 2000)};
		ifwc.ciFileType = 777;
		ifwc.setImageAlignmentCoordinates(image);
		ifwc.setWorldAlignmentCoordinates(world);
		File ima = new File(tmp.getRoot(), "photo.ima");
		assertTrue(ifwc.writeInFileImage(ima));

		InFileWithCoords back = read(ima, "image");
		assertTrue(back.isIMA());
		assertEquals(40, back.bufferedImage.getWidth());
		assertEquals(Color.red.getRGB(), back.bufferedImage.getRGB(3, 4));
		assertEquals(1400, back.worldAlignmentCoordinates[1].x, 0);
		assertEquals(20, back.imageAlignmentCoordinates[3].y, 0);
		assertNotNull(back.transformMatrix);
		// the extents are the image corners as drawn, which TransformationMatrix shifts by half a
		// pixel (10 units here)
		assertEquals(1005, back.cdMinE, 1e-6);
		assertEquals(2195, back.cdMaxN, 1e-6);
	}

	@Test
	public void survivalImportedFromLocationFileSavedAndExported() throws Exception {
		TestDialogs.start();
		// a1's dates are out of order; its earliest, 100503, and latest, 100720, give a start of
		// 3/5/2010 and an end of 20/7/2010, whatever the row order.
		File text = write("track.txt",
				"E N ID Age Sex Month Year FocalE FocalN YYMODD\n"
				+ "1 1 a1 A M 5 2010 -9 -9 100503\n"
				+ "2 2 a1 A M 5 2010 -9 -9 100720\n"
				+ "3 3 a1 A M 5 2010 -9 -9 100611\n"
				+ "4 4 a2 J F 6 2011 -9 -9 110601\n"
				+ "5 5 a2 J F 6 2011 -9 -9 110602\n");
		File loc = new File(tmp.getRoot(), "track.loc");
		// The survival import reads a written .loc file, not the text file.
		assertTrue(importLocations(text, false).writeInFileWithCoords(loc));

		InFileWithCoords srv = new InFileWithCoords();
		srv.csNewOrImportOrModify = "import";
		srv.setInFileName(loc.getPath());
		srv.ciFileType = 800;
		assertTrue(srv.importInFileSurvival());
		assertEquals(2, srv.ciNumRangesInFile);
		assertEquals("a1", srv.getLabelID(0));
		assertEquals("A", srv.getLabelAge(0));
		assertEquals(3, srv.getLabelStartDay(0));
		assertEquals(5, srv.getLabelMonth(0));
		assertEquals(2010, srv.getLabelYear(0));
		assertEquals(20, srv.getLabelEndDay(0));
		assertEquals(7, srv.getLabelEndMonth(0));
		// A location file holds no fate, so each record gets the unknown code "?".
		assertEquals("?", srv.getLabelFateCode(0));
		// without a known fate a record is left out of the survival dates
		assertEquals(2, srv.setSurvivalDates());
		assertEquals(null, srv.firstStartDate);

		// For a1, fate index 3 reads back as Died; a2 gets index 2.
		srv.setLabelFateCodeIndex(3, 0);
		srv.setLabelFateCodeIndex(2, 1);
		File srvFile = new File(tmp.getRoot(), "track.srv");
		assertTrue(srv.writeInFileSurvival(srvFile.getPath()));
		InFileWithCoords back = read(srvFile, "survival");
		assertEquals(2, back.ciNumRangesInFile);
		assertEquals("Died", back.getLabelFateCode(0));
		// With both fates known, no record is left out; the first start is a1's 3/5/2010 and the
		// last end is a2's 2/6/2011.
		assertEquals(0, back.setSurvivalDates());
		assertEquals(new LocalDate(2010, 5, 3), back.firstStartDate);
		assertEquals(new LocalDate(2011, 6, 2), back.lastEndDate);
		assertEquals(new LocalDate(2010, 5, 3).toDate(), back.getFirstStartDate());
		// a record ending before it starts is bad
		back.setLabelEndYear(2009, 1);
		assertEquals(1, back.setSurvivalDates());
		// With a2 now bad, only a1 counts, so the last end falls back to its 20/7/2010.
		assertEquals(new LocalDate(2010, 7, 20), back.lastEndDate);

		File exported = new File(tmp.getRoot(), "track.csv");
		back.exportSurvival(exported);
		List<String> lines = Files.readAllLines(exported.toPath());
		// A header and one line per record.
		assertEquals(3, lines.size());
		assertEquals("a1,A,M,3,5,2010,20,7,2010,Died", lines.get(1));
	}

	@Test
	public void radaFileWrittenAndReadBack() throws Exception {
		InFileWithCoords rada = new InFileWithCoords();
		// Two habitats and the cores 50 and 95; radaHabitatCores is indexed [habitat][core], so
		// [1][1] is habitat 1 at 95%.
		rada.initialiseRada(10, "50/95/", 2, new String[]{"wood land", "crop"}, 2, true, false);
		assertTrue(rada.isRDA());
		assertEquals(95, rada.radaHabitatCores[1][1].corePercent);
		assertEquals(1, rada.radaHabitatCores[1][1].habitatId);
		// Only habitat 0 at 95% is given results; the other entries keep what initialiseRada set.
		RadaHabitatCore hc = rada.radaHabitatCores[0][1];
		hc.excluded = false;
		hc.observedPearsonsR = 0.75f;
		hc.meanRandomPearsonsR = -0.25f;
		hc.randomTotalBeyondR = 7;
		hc.observedTotalNonZero = 12;
		hc.logObservedAreaPoints.add(new Point2D.Float(1.5f, -2f));
		hc.logObservedAreaPoints.add(new Point2D.Float(3f, 4.25f));
		File file = new File(tmp.getRoot(), "out.rda");
		assertTrue(rada.writeInFileRada(file.getPath()));

		InFileWithCoords back = read(file, "rada");
		assertEquals(10, back.ciEdgeFileType);
		assertTrue(back.cbRadaRandomOn);
		// The space in "wood land" is written as an underscore.
		assertEquals("wood_land", back.getNewMapCatByIndex(0));
		assertEquals(2, back.radaHabitatCores.length);
		assertEquals(2, back.radaHabitatCores[0].length);
		RadaHabitatCore hcBack = back.radaHabitatCores[0][1];
		assertEquals(95, hcBack.corePercent);
		assertFalse(hcBack.excluded);
		assertTrue(hcBack.excludedInRandom);
		assertEquals(0.75f, hcBack.observedPearsonsR, 0);
		assertEquals(-0.25f, hcBack.meanRandomPearsonsR, 0);
		// observedB was never set, and it reads back as NaN.
		assertTrue(Float.isNaN(hcBack.observedB));
		assertEquals(7, hcBack.randomTotalBeyondR);
		assertEquals(12, hcBack.observedTotalNonZero);
		assertEquals(2, hcBack.logObservedAreaPoints.size());
		assertEquals(4.25f, hcBack.logObservedAreaPoints.get(1).y, 0);
		assertEquals(50, back.radaHabitatCores[1][0].corePercent);

		// the area usage stats: a header and one row per habitat and core, with the random columns
		File csv = new File(tmp.getRoot(), "out.csv");
		assertTrue(back.writeInFileRadaCsv(csv.getPath()));
		List<String> lines = Files.readAllLines(csv.toPath());
		// Five lines: the header plus 2 habitats times 2 cores.
		assertEquals(5, lines.size());
		assertEquals(21, lines.get(0).split(",").length);
		// The first row is habitat 0's 95% entry, marked as omitted in the random runs because
		// excludedInRandom read back true.
		assertTrue(lines.get(1).startsWith("0,wood_land,95%,omitted in random,"));
	}

	@Test
	public void edgeFileExportedAsOneFilePerRange() throws Exception {
		// Two ranges, each one 100% element of four points that repeats its first point to close;
		// bird2 has no focal point (-9 -9).
		File edg = write("two.edg",
				"bird1 1 1 5 2010 451000 231000\n"
				+ "100 0 451028 231030\n"
				+ "4 451010 231020 451050 231000 451030 231060 451010 231020 -1 -1\n"
				+ "bird2 2 2 6 2010 -9 -9\n"
				+ "100 0 452020 232020\n"
				+ "4 452000 232000 452040 232010 452030 232050 452000 232000 -1 -1\n"
				+ "-1\n\n"
				+ "~ 10 2 2 0 451010 452040 231000 232050 2 1 0 4 0 0 0 0 0 77 1 1 J A M F 100/ utm:WGS84/30/U 10\n");
		InFileWithCoords ifwc = read(edg, "edge");
		File out = new File(tmp.getRoot(), "per.edg");
		// Each range goes to its own file beside per.edg, named with _r and the 1-based range
		// number.
		assertTrue(ifwc.writeInFileWithCoordsEdgeOnePerRange(out));
		InFileWithCoords r2 = read(new File(tmp.getRoot(), "per_r2.edg"), "edge");
		assertEquals(1, r2.ciNumRangesInFile);
		assertEquals("bird2", r2.getLabelID(0));
		assertEquals(452040, r2.getE(0, 1), 0);
		// The UTM zone from the appendix is carried into each file written per range.
		assertEquals(30, r2.ciLongitudeZone);
		assertEquals("bird1", read(new File(tmp.getRoot(), "per_r1.edg"), "edge").getLabelID(0));

		// KML: one polygon per element, closed
		File kml = new File(tmp.getRoot(), "two.kml");
		ifwc.exportToKML(kml);
		String s = new String(Files.readAllBytes(kml.toPath()));
		// Splitting on the tag and subtracting one counts the <Polygon> tags, one per element.
		assertEquals(2, s.split("<Polygon>").length - 1);
		// Each placemark name joins the range ID and its core percent.
		assertTrue(s.contains("bird1 100%"));
	}
}
