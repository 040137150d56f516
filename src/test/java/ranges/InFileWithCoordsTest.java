/*
 * Builds location, edge, vector and survival data in memory the way the program's own code does,
 * writes each file and reads it back. The reads go through InFileWithCoords and through InFile, so
 * both readers are checked on labels and appendix values. makeLocationFile is the shared fixture:
 * three ranges with two LQVs and one added -9 location, used by the round-trip, refusal and
 * selection tests. Further tests open the bundled sample files by relative path and check that the
 * readers refuse a wrong type, a missing appendix or a short coordinate line with a message. The
 * last test checks the writers that keep only selected ranges, locations or cores.
 */
package ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Location, edge, vector and survival files written the program's way and read back through
 * InFileWithCoords and through InFile (labels and appendix), the sample files, the readers'
 * refusals, and the selected-locations and selected-edges writers.
 */
public class InFileWithCoordsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A location file of 3 ranges with the LQVs YYMODD and HHMI, built as the program does. */
	private InFileWithCoords makeLocationFile() {
		InFileWithCoords f = new InFileWithCoords();
		// Memory is cleared first, so the label arrays and counters start empty before they are
		// filled by hand below.
		f.clearMemory();
		f.ciFileType = 0;
		// Index 0 of each label array holds the unknown "?", and the counts cover only the labels
		// after it, so age index 1 is Adult and index 2 is Young.
		f.ciNumAgeLabels = 2; f.cs_AgeLabels[0] = "?"; f.cs_AgeLabels[1] = "Adult"; f.cs_AgeLabels[2] = "Young";
		f.ciNumSexLabels = 1; f.cs_SexLabels[0] = "?"; f.cs_SexLabels[1] = "F";
		f.ciNumLAVs = 2; f.cs_LAVLabels[0] = "YYMODD"; f.cs_LAVLabels[1] = "HHMI";
		f.ciScale = 10; f.ciLocResM = 3;
		f.cSReferenceEllipsoid = "WGS84"; f.ciLongitudeZone = 30; f.cSLatitudeZone = "U";
		// b1 gets 4 locations, b2 gets 1 and b3 gets 3; location i of range r has E = 45000.5 +
		// 10r + i, N = 23000 + 2.25i, and the LQVs 100513 + i and 1430 + i.
		int[] numLocs = {4, 1, 3};
		for (int r = 0; r < 3; r++) {
			f.addARange();
			f.setLabelID("b" + (r + 1), r);
			f.setLabelAgeIndex(r == 1 ? 2 : 1, r);
			f.setLabelSexIndex(1, r);
			f.setLabelYear(2010, r);
			f.setLabelMonth(5, r);
			if (r == 0) { f.setLabelNestE(45100.5, r); f.setLabelNestN(23100, r); }
			for (int i = 0; i < numLocs[r]; i++) {
				f.setE(r, i, 45000.5 + 10 * r + i);
				f.setN(r, i, 23000 + i * 2.25);
				f.setLAV(r, i, 0, 100513 + i);
				f.setLAV(r, i, 1, 1430 + i);
			}
		}
		// a missing location
		f.setE(2, 3, -9);
		f.setN(2, 3, -9);
		return f;
	}

	@Test
	public void locationFileRoundTripThroughInFileWithCoordsAndInFile() throws Exception {
		File file = new File(tmp.getRoot(), "birds.loc");
		assertTrue(makeLocationFile().writeInFileWithCoords(file));

		InFileWithCoords f = new InFileWithCoords(file.getPath());
		assertTrue(f.readInFileWithCoords("location"));
		assertEquals(3, f.ciNumRangesInFile);
		assertEquals(3, f.ciNumElementsInFile);
		assertEquals(4, f.getNumLocs(0));
		assertEquals(1, f.getNumLocs(1));
		assertEquals(4, f.getNumLocs(2));
		assertEquals(4, f.ciMaxCoordsInRange);
		assertEquals(45010.5, f.getE(1, 0), 1e-9);
		// N of location 2 is 23000 + 2 × 2.25 = 23004.5.
		assertEquals(23004.5, f.getN(0, 2), 1e-9);
		assertEquals(-9, f.getE(2, 3), 0);
		assertEquals(100514, f.getLAV(0, 1, 0), 0);
		assertEquals(1432, f.getLAV(2, 2, 1), 0);
		assertEquals(-9, f.getLAV(2, 3, 1), 0);
		assertEquals("b2", f.getLabelID(1));
		assertEquals("Young", f.getLabelAge(1));
		assertEquals(45100.5, f.getLabelNestE(0), 1e-9);
		assertEquals(10, f.ciScale);
		assertEquals("HHMI", f.cs_LAVLabels[1]);
		// The spread of YYMODD runs from b1's first location, 100513, to its fourth, 100516.
		assertEquals("100513-100516", f.cs_LAVSpreads[0]);
		assertEquals(30, f.ciLongitudeZone);
		assertEquals("U", f.cSLatitudeZone);
		assertTrue(f.csFileTypeDescription.startsWith("Location file"));
		// extents leave out the missing location
		assertEquals(45000.5, f.cdMinE, 1e-9);
		// The largest E is b3's location 2: 45000.5 + 20 + 2 = 45022.5.
		assertEquals(45022.5, f.cdMaxE, 1e-9);

		// times from the time LQVs: 13/05/2010 14:31 for location 1 of range 0 (UTC)
		assertEquals(5, f.findTimeLQVpositions());
		f.calcTimeForAllLocsFromLQVs(0);
		// Location 0 is 13/05/2010 14:30, that is 1273761000 s after 1970 UTC; location 1 adds one
		// day (100514) and one minute (1431), giving 1273761060 + 86400.
		assertEquals(1273761060.0 + 86400, f.getTimeForLoc(0, 1), 0);
		assertEquals(14, f.readHHFromLQVs(0, 1));
		assertEquals(5, f.readMOFromLQVs(0, 1));
		// The range minimum is location 0's time.
		assertEquals(1273761000.0, f.getTimeMinForRange(0), 0);
		assertEquals("14/05/2010 14:31:00", f.createTimeStringFromSecs1970(f.getTimeForLoc(0, 1)));

		// InFile alone reads the same labels and appendix: the one-location line has 7 tokens
		// and must not be taken as a range
		InFile in = new InFile(file.getPath());
		assertTrue(in.readInFile("location"));
		assertEquals(3, in.cvRanges.size());
		assertEquals("b3", in.getLabelID(2));
		assertEquals(2010, in.getLabelYear(2));
		assertEquals(2, in.ciNumLAVs);
		assertTrue(in.cbTimeLQVsPresent);
	}

	@Test
	public void edgeAndVectorFilesBuiltInMemoryRoundTrip() throws Exception {
		// an edge file built from scratch, as an analysis writes one: range 0 has a 100% polygon
		// with a hole, range 1 a 50% and a 100% polygon and a two-point line
		InFileWithCoords e = new InFileWithCoords();
		e.ciFileType = 10;
		e.ciNumAgeLabels = 1; e.cs_AgeLabels[0] = "?"; e.cs_AgeLabels[1] = "A";
		e.ciNumSexLabels = 1; e.cs_SexLabels[0] = "?"; e.cs_SexLabels[1] = "M";
		e.ciScale = 1;
		// The square's corners (0,10), (10,10), (10,0), (0,0) close on the first and turn
		// clockwise with N upward; each element shifts the square by shift[el] + 2.5 in E and 3 in
		// N, element 1 is at half size and element 4 keeps only two points.
		double[][] square = {{0, 10}, {10, 10}, {10, 0}, {0, 0}, {0, 10}};
		int[] ranges = {0, 0, 1, 1, 1};
		int[] cores = {100, 100, 50, 100, 100};
		double[] shift = {0, 0, 100, 100, 200};
		for (int el = 0; el < 5; el++) {
			e.addARange();
			e.setRangeNumForEdges(ranges[el], el);
			e.setCorePercent(cores[el], el);
			e.setLabelID(ranges[el] == 0 ? "r1" : "r2", el);
			e.setLabelAgeIndex(1, el);
			e.setLabelSexIndex(1, el);
			int n = (el == 4) ? 2 : 5;
			for (int i = 0; i < n; i++) {
				double scale = (el == 1) ? 0.5 : 1;
				e.setE(el, i, shift[el] + 2.5 + square[i][0] * scale);
				e.setN(el, i, 3 + square[i][1] * scale);
			}
		}
		e.setIsHole(true, 1);
		e.getRange(2).cfEdgeCentreE = 105.5;
		e.getRange(2).cfEdgeCentreN = 8;
		File edge = new File(tmp.getRoot(), "birds.edg");
		assertTrue(e.writeInFileWithCoords(edge));

		InFileWithCoords f = new InFileWithCoords(edge.getPath());
		assertTrue(f.readInFileWithCoords("edge"));
		assertEquals(5, f.ciNumElementsInFile);
		assertEquals(2, f.ciNumRangesInFile);
		// Cores are listed in ascending order, each once.
		assertEquals("50/100/", f.csCoresInFile);
		assertEquals(2, f.ciNumCoresInFile);
		assertEquals(1, f.getRangeNumForEdges(3));
		assertTrue(f.getIsHole(1));
		// Element 1 is the hole after range 0's first 100% polygon and element 4 is range 1's
		// second 100% element, so neither starts a core; elements 2 and 3 start range 1's 50% and
		// 100% cores.
		assertFalse(f.isFirstPolyInCore(1));
		assertTrue(f.isFirstPolyInCore(2));
		assertTrue(f.isFirstPolyInCore(3));
		assertFalse(f.isFirstPolyInCore(4));
		assertEquals(50, f.getCorePercent(2));
		assertEquals("r2", f.getLabelID(4));
		assertEquals(2, f.getNumLocs(4));
		// 212.5 = 200 + 2.5 + 10, the second point of the two-point line.
		assertEquals(212.5, f.getE(4, 1), 0);
		assertEquals(105.5, f.getEdgeCentreE(2), 0);
		// Element 0 was given no centre, so it reads -9.
		assertEquals(-9, f.getEdgeCentreN(0), 0);
		assertTrue(f.isClockwise4New(0));
		assertEquals(2.5, f.getShapeRectangle(0).getX(), 0);
		assertEquals(10, f.getShapeRectangle(0).getWidth(), 0);
		assertEquals(212.5, f.cdMaxE, 0);
		// InFile sees one label per range and the cores
		InFile in = new InFile(edge.getPath());
		assertTrue(in.readInFile("edge"));
		assertEquals(2, in.cvRanges.size());
		assertEquals("r2", in.getLabelID(1));
		assertEquals(2, in.cvCorePercents.size());

		// a vector shapes file: a polygon with a hole and a second polygon, one label per element
		InFileWithCoords v = new InFileWithCoords();
		v.ciFileType = 2;
		// Vector categories sit in the age labels and their colours in the sex labels; index 0
		// holds the unknown label and black.
		v.ciNumCategories = 2; v.cs_AgeLabels[0] = InFile.csUnknownMapLabel; v.cs_AgeLabels[1] = "wood"; v.cs_AgeLabels[2] = "field";
		v.ciNumSexLabels = 2; v.cs_SexLabels[0] = "#000000"; v.cs_SexLabels[1] = "#00FF00"; v.cs_SexLabels[2] = "#FFFF00";
		v.ciScale = 1;
		for (int el = 0; el < 3; el++) {
			v.addARange();
			v.setLabelAgeIndex(el == 2 ? 2 : 1, el);
			v.setLabelSexIndex(el == 2 ? 2 : 1, el);
			for (int i = 0; i < 4; i++) {
				v.setE(el, i, 50 * el + square[i][0]);
				v.setN(el, i, square[i][1]);
			}
		}
		v.setIsHole(true, 1);
		// updateShapeNums joins the hole to the polygon before it, so 3 elements make 2 shapes.
		v.updateShapeNums();
		assertEquals(2, v.ciNumRangesInFile);
		File ves = new File(tmp.getRoot(), "map.ves");
		assertTrue(v.writeInFileWithCoords(ves));
		InFileWithCoords g = new InFileWithCoords(ves.getPath());
		assertTrue(g.readInFileWithCoords("vector"));
		assertTrue(g.isVES());
		assertEquals(3, g.ciNumElementsInFile);
		assertEquals(2, g.ciNumRangesInFile);
		assertTrue(g.getIsHole(1));
		assertEquals(0, g.getRangeNumForEdges(1));
		assertEquals(1, g.getRangeNumForEdges(2));
		assertEquals("field", g.getLabelAge(2));
		assertEquals("#FFFF00", g.cs_SexLabels[2]);
		// Element 2 starts at E 100, so its second point is at 110.
		assertEquals(110, g.getE(2, 1), 0);

		// as a shapefile import leaves them: one shape of two polygons, its hole read before the
		// polygon that holds it; the hole is moved behind that polygon and the shapes counted
		InFileWithCoords s = new InFileWithCoords();
		s.ciFileType = 2;
		// Element 0 is a square over 0 to 10, element 1 a 4-unit hole over E 52 to 56 and N 2 to
		// 6, and element 2 a square over E 50 to 60 that holds the hole.
		double[][] origins = {{0, 0}, {52, 2}, {50, 0}};
		double[] sizes = {10, 4, 10};
		for (int el = 0; el < 3; el++) {
			s.addARange();
			s.setRangeNumForEdges(0, el);
			for (int i = 0; i < 4; i++) {
				s.setE(el, i, origins[el][0] + square[i][0] * sizes[el] / 10);
				s.setN(el, i, origins[el][1] + square[i][1] * sizes[el] / 10);
			}
		}
		s.setIsHole(true, 1);
		s.rearrangeHolesInVector();
		assertEquals(2, s.ciNumRangesInFile);
		// The square over 50 to 60 now sits at index 1, with the hole behind it at index 2 in
		// shape 1.
		assertEquals(50, s.getE(1, 0), 0);
		assertTrue(s.getIsHole(2));
		assertEquals(1, s.getRangeNumForEdges(2));
	}

	@Test
	public void survivalFileRoundTrip() throws Exception {
		InFileWithCoords s = new InFileWithCoords();
		s.ciFileType = 800;
		s.ciNumAgeLabels = 1; s.cs_AgeLabels[0] = "?"; s.cs_AgeLabels[1] = "Adult";
		s.ciNumSexLabels = 2; s.cs_SexLabels[0] = "?"; s.cs_SexLabels[1] = "M"; s.cs_SexLabels[2] = "F";
		// Fate codes are created before any fate index is set.
		s.createFateCodes();
		for (int r = 0; r < 2; r++) {
			s.addARange();
			s.setLabelID("s" + r, r);
			s.setLabelSexIndex(r + 1, r);
			s.setLabelStartDay(3, r);
			s.setLabelMonth(4, r);
			s.setLabelYear(2011, r);
			s.setLabelEndDay(20, r);
			s.setLabelEndMonth(9, r);
			s.setLabelEndYear(2011, r);
			// Fate index r + 2 gives s1 index 3, which reads back as Died.
			s.setLabelFateCodeIndex(r + 2, r);
		}
		File file = new File(tmp.getRoot(), "fates.srv");
		assertTrue(s.writeInFileWithCoords(file));

		InFileWithCoords f = new InFileWithCoords(file.getPath());
		assertTrue(f.readInFileWithCoords("survival"));
		assertTrue(f.isSRV());
		assertEquals(2, f.ciNumRangesInFile);
		assertEquals("F", f.getLabelSex(1));
		assertEquals(20, f.getLabelEndDay(0));
		assertEquals("Died", f.getLabelFateCode(1));
		InFile in = new InFile(file.getPath());
		assertTrue(in.readInFile("survival"));
		assertEquals(2, in.cvRanges.size());
		assertEquals(9, in.getLabelEndMonth(1));
	}

	@Test
	public void sampleFilesOpen() {
		// Relative paths resolve from the working directory, so the samples folder must be found
		// there.
		InFileWithCoords loc = new InFileWithCoords("samples/blackbird/blackbird.loc");
		assertTrue(loc.readInFileWithCoords("location"));
		assertEquals(4, loc.ciNumRangesInFile);
		assertTrue(loc.getNumLocs(0) >= 10);
		assertTrue(loc.findTimeLQVpositions() > 0);
		loc.calcTimeForAllLocsFromLQVs(0);
		assertTrue(loc.getTimeForLoc(0, 0) > 1);
		assertTrue(loc.ciLongitudeZone > 0);

		InFileWithCoords edg = new InFileWithCoords("samples/blackbird/blackbird_x.edg");
		assertTrue(edg.readInFileWithCoords("edge"));
		assertEquals(4, edg.ciNumRangesInFile);
		assertEquals(100, edg.getCorePercent(3));
		// The edge file holds the same birds in the same order as the location file.
		assertEquals(loc.getLabelID(3), edg.getLabelID(3));
	}

	@Test
	public void readersRefuseOtherTypesAndBrokenFiles() throws Exception {
		TestDialogs.start();
		File loc = new File(tmp.getRoot(), "a.loc");
		assertTrue(makeLocationFile().writeInFileWithCoords(loc));
		assertFalse(new InFileWithCoords(loc.getPath()).readInFileWithCoords("edge"));
		assertTrue(TestDialogs.shown("This is not an edge file"));

		File noAppendix = new File(tmp.getRoot(), "b.loc");
		// A range line and one coordinate line, with no appendix line after them.
		Files.write(noAppendix.toPath(), "b1 1 1 5 2010 -9 -9\n2 1 1 2 2 -1 -1\n".getBytes());
		assertFalse(new InFileWithCoords(noAppendix.getPath()).readInFileWithCoords("location"));
		assertTrue(TestDialogs.shown("appropriate appendix"));

		// a coordinate line cut short
		String text = new String(Files.readAllBytes(loc.toPath()));
		File broken = new File(tmp.getRoot(), "c.loc");
		try (FileWriter w = new FileWriter(broken)) {
			// The first line that starts with "4 " is cut down to a single E N pair.
			w.write(text.replaceFirst("\n4 [^\n]*\n", "\n4 45000.5 23000\n"));
		}
		assertFalse(new InFileWithCoords(broken.getPath()).readInFileWithCoords("location"));
		assertTrue(TestDialogs.shown("Problem with the coordinates"));
	}

	@Test
	public void selectedLocationsAndEdgesAreWrittenAndReadBack() throws Exception {
		TestDialogs.start();
		InFileWithCoords f = makeLocationFile();
		f.ciNumRangesInFile = 3;
		File out = new File(tmp.getRoot(), "sel.loc");
		// ranges 1 and 3, locations whose HHMI is 1431 to 1432
		assertTrue(f.writeInFileWithCoordsLocationSelected(out, "1:1,1:3,", "2:1431-1432,", "?"));
		InFileWithCoords g = new InFileWithCoords(out.getPath());
		assertTrue(g.readInFileWithCoords("location"));
		assertEquals(2, g.ciNumRangesInFile);
		assertEquals("b3", g.getLabelID(1));
		// Range numbers are 1-based: b1 keeps its locations 1 and 2, and b3 keeps its locations 1
		// and 2 while dropping the -9 one.
		assertEquals(2, g.getNumLocs(0));
		assertEquals(1431, g.getLAV(0, 0, 1), 0);
		assertEquals(2, g.getNumLocs(1));
		// a random subsample of 2 locations of each range
		assertTrue(f.writeInFileWithCoordsLocationSelected(out, "?", "?", "2:0:0"));
		g = new InFileWithCoords(out.getPath());
		assertTrue(g.readInFileWithCoords("location"));
		assertEquals(3, g.ciNumRangesInFile);
		assertEquals(2, g.getNumLocs(0));
		// b2 has only one location, so the subsample keeps just that one.
		assertEquals(1, g.getNumLocs(1));
		// a selection that leaves nothing is refused
		assertFalse(f.writeInFileWithCoordsLocationSelected(out, "?", "2:9999,", "?"));
		assertTrue(TestDialogs.shown("no data being selected"));

		// edges of one core
		File edgeFile = new File(tmp.getRoot(), "cores.edg");
		InFileWithCoords e = new InFileWithCoords();
		e.ciFileType = 10;
		e.ciScale = 1;
		e.csCoresInFile = "50/95/";
		e.ciNumCoresInFile = 2;
		// The core percents are set up from csCoresInFile before any element is given a core.
		e.setCorePercents();
		// Elements 0 and 1 form range 0 and elements 2 and 3 form range 1, at 50% and then 95%;
		// point i of element el has E = el + i.
		for (int el = 0; el < 4; el++) {
			e.addARange();
			e.setRangeNumForEdges(el / 2, el);
			e.setCorePercent(el % 2 == 0 ? 50 : 95, el);
			for (int i = 0; i < 3; i++) {
				e.setE(el, i, el + i);
				e.setN(el, i, i * i);
			}
		}
		assertTrue(e.writeInFileWithCoords(edgeFile));
		InFileWithCoords h = new InFileWithCoords(edgeFile.getPath());
		assertTrue(h.readInFileWithCoords("edge"));
		File sel = new File(tmp.getRoot(), "core95.edg");
		assertTrue(h.writeInFileWithCoordsEdgeSelected(sel, "?", "95/"));
		InFileWithCoords k = new InFileWithCoords(sel.getPath());
		assertTrue(k.readInFileWithCoords("edge"));
		assertEquals("95/", k.csCoresInFile);
		assertEquals(2, k.ciNumElementsInFile);
		assertEquals(2, k.ciNumRangesInFile);
		assertEquals(95, k.getCorePercent(1));
		// Element 3 is the second 95% element kept, so its first E is 3 + 0.
		assertEquals(3, k.getE(1, 0), 0);
	}
}
