package ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Habitat job (habitat composition of range cores over a vector shapes or raster map), run
 * from behind the licence check as ButtonPanel runs it, and Rada's use of its two calculations.
 *
 * Test data, all at scale 10 (m per coordinate unit):
 * map: forest square (0,0)-(10,10) with a hole (2,2)-(4,4); water square (10,0)-(20,10);
 * raster of 5x5 unit cells over (0,0)-(20,10), values row 0 (north) 1 1 2 3, row 1 1 2 2 3,
 * values 1 and 2 share a colour, so they make one analysis category.
 * edges: range a, core 100 (0,0)-(15,10) with a hole (12,2)-(14,4); range b, core 50
 * (18,0)-(20,5) and core 100 (18,0)-(25,5).
 */
public class HabitatAnalysisTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static MainFrame mainFrame;

	@BeforeClass
	public static void startProgram() throws Exception {
		TestDialogs.start();
		Settings.initialiseSamplesFolder();
		Settings.setDefaultWindowPositions();
		Settings.readSettingsFile();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { mainFrame = new MainFrame(); }
		});
	}

	/** The job on a vector shapes map: areas of each habitat in each range core, in ha. */
	@Test
	public void habitatJobOnVectorMap() throws Exception {
		TestDialogs.start();
		File map = writeVectorMap();
		File edges = writeEdges();
		File stats = new File(tmp.getRoot(), "hab_vec.csv");

		runHabitatJob(map, edges, stats, 0);

		List<String[]> rows = readCsv(stats);
		String[] header = rows.get(0);
		assertEquals(4, rows.size()); // header, a 100%, b 50% and b 100%
		int core = column(header, "CORE(%)");
		int area = column(header, "AREA(ha)");
		int forest = column(header, "forest(ha)");
		int water = column(header, "water(ha)");
		// a: 150 - 4 (edge hole) units2; forest 100 - 4 (map hole); water 50 - 4 (edge hole)
		assertEquals(1.46, value(rows.get(1), area), 1e-4);
		assertEquals(0.96, value(rows.get(1), forest), 1e-4);
		assertEquals(0.46, value(rows.get(1), water), 1e-4);
		// b 50%: 10 units2, all water
		assertEquals(50, value(rows.get(2), core), 0);
		assertEquals(0.10, value(rows.get(2), area), 1e-4);
		assertEquals(0.10, value(rows.get(2), water), 1e-4);
		// b 100%: 35 units2, 10 of them on water, the rest off the map
		assertEquals(100, value(rows.get(3), core), 0);
		assertEquals(0.35, value(rows.get(3), area), 1e-4);
		assertEquals(0.0, value(rows.get(3), forest), 1e-4);
		assertEquals(0.10, value(rows.get(3), water), 1e-4);

		// the stats file fills the Statistics table
		StatisticsPanel statisticsPanel = mainFrame.buttonPanel.statisticsPanel;
		assertEquals(stats.getPath(), statisticsPanel.jTextFieldInFile.getText());
		AndyTableModel table = statisticsPanel.andyTableModel;
		assertEquals(3, table.getRowCount());
		assertEquals("a", table.getValueAt(0, table.findColumn("ID")));
		assertEquals("1.46", table.getValueAt(0, table.findColumn("AREA(ha)")));
		assertEquals("0.1", table.getValueAt(2, table.findColumn("water(ha)")));
		assertTrue(Err.isDemo());
	}

	/** The job on a raster map, counting cell centres (option 0) and partial cells (option 1). */
	@Test
	public void habitatJobOnRasterMapBothCalculations() throws Exception {
		TestDialogs.start();
		File map = writeRasterMap();
		File edges = writeEdges();

		// cell centres: a holds 3 cells of value 1 and 3 of value 2, one of them under its hole;
		// b (100%, the last row) holds no cell centre
		File stats = new File(tmp.getRoot(), "hab_rst0.csv");
		runHabitatJob(map, edges, stats, 0);
		List<String[]> rows = readCsv(stats);
		assertEquals(4, rows.size());
		String[] header = rows.get(0);
		int area = column(header, "AREA(ha)");
		int area1 = column(header, "AREA(ha)") + 1;
		int area2 = column(header, "AREA(ha)") + 2;
		assertEquals(header.length, area2 + 1); // two analysis categories
		assertEquals(1.46, value(rows.get(1), area), 1e-4);
		assertEquals(5 * 0.25, value(rows.get(1), area1), 1e-4);
		assertEquals(0.0, value(rows.get(1), area2), 1e-4);
		assertEquals(0.0, value(rows.get(3), area2), 1e-4);

		// partial cells: a loses 4/25 of a cell to its hole; b covers 10/25 of a value 3 cell
		stats = new File(tmp.getRoot(), "hab_rst1.csv");
		runHabitatJob(map, edges, stats, 1);
		rows = readCsv(stats);
		assertEquals((6 - 0.16) * 0.25, value(rows.get(1), area1), 1e-4);
		assertEquals(0.0, value(rows.get(1), area2), 1e-4);
		assertEquals(0.4 * 0.25, value(rows.get(3), area2), 1e-4);
		assertEquals(0.0, value(rows.get(3), area1), 1e-4);
	}

	/**
	 * Rada's calls: habitat areas in map units (vector) or cells (raster) at index category + 1,
	 * holes subtracting, the whole area returned in m2; raster values grouped into categories.
	 */
	@Test
	public void radaCalculationsPerElement() throws Exception {
		TestDialogs.start();
		HabitatAnalysisPanel calculator = new HabitatAnalysisPanel();
		AnalysisInFileWithCoords edges = new AnalysisInFileWithCoords(writeEdges().getPath());
		assertTrue(edges.readInFileWithCoords("edge"));
		AnalysisInFileWithCoords vector = new AnalysisInFileWithCoords(writeVectorMap().getPath());
		assertTrue(vector.readInFileWithCoords("vector"));

		float[] habAreas = new float[vector.ciNumCategories + 1];
		float whole = 0f;
		for (int elem = 0; elem < edges.ciNumElementsInFile; elem++)
			if (edges.getRangeNumForEdges(elem) == 0)
				whole = (float) calculator.calcEdgeHabitatAreasOneElement(habAreas, vector, edges,
					0, elem, whole, false, null, "vector", 0);
		assertEquals(14600f, whole, 0.01f);
		assertEquals(96f, habAreas[1], 1e-3f);
		assertEquals(46f, habAreas[2], 1e-3f);

		AnalysisInFileWithCoords raster = new AnalysisInFileWithCoords(writeRasterMap().getPath());
		assertTrue(raster.readInFileWithCoords("raster"));
		raster.setRasterCatsFromColours();
		habAreas = new float[raster.ciNumCategories + 1];
		whole = 0f;
		for (int elem = 0; elem < edges.ciNumElementsInFile; elem++)
			if (edges.getRangeNumForEdges(elem) == 0)
				whole = (float) calculator.calcEdgeHabitatAreasOneElement(habAreas, raster, edges,
					0, elem, whole, false, null, "raster", 1);
		assertEquals(14600f, whole, 0.01f);
		assertEquals(3f, habAreas[1], 1e-4f); // value 1
		assertEquals(2.84f, habAreas[2], 1e-4f); // value 2
		assertEquals(0f, habAreas[3], 1e-4f); // value 3

		calculator.convertMapValueAreasToCatAreas(habAreas, raster);
		assertEquals(2, raster.ciNumCats4Analysis);
		assertEquals(5.84f, habAreas[1], 1e-4f); // values 1 and 2
		assertEquals(0f, habAreas[2], 1e-4f); // value 3
		assertEquals(0f, habAreas[3], 1e-4f);
	}

	//---------------------------------------------------------------------------
	/** Sets the panel up as a user would and runs it through ButtonPanel.runAnalysis. */
	private void runHabitatJob(final File map, final File edges, final File stats,
			final int rasterCalcOption) throws Exception {
		final ButtonPanel buttonPanel = mainFrame.buttonPanel;
		final HabitatAnalysisPanel panel = buttonPanel.habitatAnalysisPanel;
		final boolean[] ready = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				panel.jListAnalysis.setSelectedIndex(0);
				chooseFile(panel.inFileMap, "raster or vector shape", map, panel.jTextFieldInFileMap);
				chooseFile(panel.inFileEdge, "edge", edges, panel.jTextFieldInFileEdge);
				panel.jComboBoxRasterCalc.setSelectedIndex(rasterCalcOption);
				panel.outputPanel.jTextFieldOutFile2.setText(stats.getPath());
				ready[0] = panel.jButtonRun.isEnabled() && panel.outputPanel.checkOutFileNames()
					&& panel.buildCommandFile();
			}
		});
		assertTrue("the Habitat panel is not ready to run", ready[0]);

		final boolean[] done = new boolean[1];
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					buttonPanel.runAnalysis(panel);
				} finally {
					done[0] = true;
				}
			}
		});
		// A failed run leaves its progress dialog open until it is closed.
		long end = System.currentTimeMillis() + 60000;
		String failed = null;
		while (!done[0] && failed == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing()
						&& ((JDialog) window).getTitle().startsWith("Analysis Failed")) {
					failed = ((JDialog) window).getTitle();
					window.setVisible(false);
				}
		}
		assertTrue("the Habitat job did not finish: " + failed + " " + TestDialogs.messages(),
			done[0] && failed == null);
		assertTrue("no stats file: " + TestDialogs.messages(), stats.exists());
	}

	/** What BaseAnalysisPanel.manageFileSelection does once a file is chosen. */
	private static void chooseFile(InFile inFile, String readType, File file, JTextField textField) {
		inFile.setInFileName(file.getPath());
		assertTrue(inFile.readInFile(readType));
		textField.setText(file.getPath());
		textField.postActionEvent();
	}

	private static List<String[]> readCsv(File file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1)) {
			if (line.trim().isEmpty()) continue;
			String[] fields = line.split(",");
			for (int i = 0; i < fields.length; i++) fields[i] = fields[i].replace("\"", "").trim();
			rows.add(fields);
		}
		return rows;
	}

	private static int column(String[] header, String name) {
		int index = Arrays.asList(header).indexOf(name);
		assertTrue(name + " not in " + Arrays.toString(header), index >= 0);
		return index;
	}

	private static double value(String[] row, int column) {
		return Double.parseDouble(row[column]);
	}

	//---------------------------------------------------------------------------
	// test files, written in the program's text format (binary cells for the raster)

	private File writeText(String name, String text) throws IOException {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	private File writeEdges() throws IOException {
		return writeText("ranges.edg",
			"a 0 0 -9 -9 -9 -9\n"
			+ "100 0 -9 -9\n"
			+ "5 0 0 15 0 15 10 0 10 0 0 -1 -1\n"
			+ "100 1 -9 -9\n"
			+ "5 12 2 14 2 14 4 12 4 12 2 -1 -1\n"
			+ "b 0 0 -9 -9 -9 -9\n"
			+ "50 0 -9 -9\n"
			+ "5 18 0 20 0 20 5 18 5 18 0 -1 -1\n"
			+ "100 0 -9 -9\n"
			+ "5 18 0 25 0 25 5 18 5 18 0 -1 -1\n"
			+ "-1\n"
			+ "\n"
			+ "~ 10 0 0 0 0 25 0 10 2 10 0 5 0 0 0 0 0 77 2 1 50/100/ 10\n");
	}

	private File writeVectorMap() throws IOException {
		return writeText("habitat.ves",
			"f1 1 1 -9 -9 -9 -9\n"
			+ "0 0 -9 -9\n"
			+ "5 0 0 10 0 10 10 0 10 0 0 -1 -1\n"
			+ "f1 1 1 -9 -9 -9 -9\n"
			+ "0 1 -9 -9\n"
			+ "5 2 2 4 2 4 4 2 4 2 2 -1 -1\n"
			+ "w1 2 2 -9 -9 -9 -9\n"
			+ "0 0 -9 -9\n"
			+ "5 10 0 20 0 20 10 10 10 10 0 -1 -1\n"
			+ "-1\n"
			+ "\n"
			+ "~ 2 2 2 0 0 20 0 10 3 10 0 0 0 0 0 0 0 0 0 0 forest water #00ff00 #0000ff 2\n");
	}

	private File writeRasterMap() throws IOException {
		File file = new File(tmp.getRoot(), "habitat.rst");
		FileOutputStream out = new FileOutputStream(file);
		// one byte per cell, row by row from the north
		out.write(new byte[] {1, 1, 2, 3, 1, 2, 2, 3});
		out.write(("\n~ 3 3 3 0 0 20 0 10 4 10 0 2 0 0 0 0 0 0 0 0 forest grass water"
			+ " #00ff00 #00ff00 #0000ff 1 2 3 3\n").getBytes(StandardCharsets.ISO_8859_1));
		out.close();
		return file;
	}
}
