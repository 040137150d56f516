package ranges;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Overlap, Interaction and Modelling jobs (JOBS §1 G-J), which the licence check keeps from
 * the demo: each panel is the one ButtonPanel creates, set up as the user would and run through
 * ButtonPanel.runAnalysis, as its Run button does. Err.USER stays "DEMO".
 */
public class AnalysesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static MainFrame frame;

	/** Ranges p (0,0)-(100,100), q (50,0)-(150,100) and r (300,100)-(400,200), core 100, scale 1. */
	static final String PQR_EDG =
		"p 1 1 5 2010 -9 -9\n"
		+ "100 0 50 50\n"
		+ "5 0 0 0 100 100 100 100 0 0 0 -1 -1\n"
		+ "q 1 2 5 2010 -9 -9\n"
		+ "100 0 100 40\n"
		+ "5 50 0 50 100 150 100 150 0 50 0 -1 -1\n"
		+ "r 1 2 6 2010 -9 -9\n"
		+ "100 0 350 150\n"
		+ "5 300 100 300 200 400 200 400 100 300 100 -1 -1\n"
		+ "-1\n\n"
		+ "~ 10 1 2 0 0 400 0 200 3 1 0 5 0 0 0 0 0 77 1 1 A M F 100/ 10\n";
	/** Range x: 3 locations in p, 2 in q; range y: far from everything. */
	static final String XY_LOC =
		"x 1 1 5 2010 -9 -9\n"
		+ "4 10 10 20 20 75 50 110 20 -1 -1\n"
		+ "y 1 2 5 2010 -9 -9\n"
		+ "2 900 900 910 910 -1 -1\n"
		+ "-1\n\n"
		+ "~ 0 1 2 0 10 910 10 910 2 1 0 4 0 0 0 0 0 77 0 1 A M F 0\n";
	/** Ranges x and y, four locations each at 08:00, 08:30, 09:00 and 09:30 (a time LQV, HHMI). */
	static final String XY_TIMES_LOC =
		"x 1 1 5 2010 -9 -9\n"
		+ "4 10 10 800 20 20 830 75 50 900 110 20 930 -1 -1\n"
		+ "y 1 2 5 2010 -9 -9\n"
		+ "4 15 15 800 25 25 830 70 55 900 100 30 930 -1 -1\n"
		+ "-1\n\n"
		+ "~ 0 1 2 1 10 110 10 55 2 1 0 4 0 0 0 0 0 77 0 1 A M F HHMI 800-930 0\n";
	/** Four site points at the corners of (0,0)-(120,100), one level with the lowest point. */
	static final String SITES_VEP =
		"sites 1 1 -9 -9 -9 -9\n"
		+ "0 0 -9 -9\n"
		+ "4 0 0 120 0 120 100 0 100 -1 -1\n"
		+ "-1\n\n"
		+ "~ 4 1 1 0 0 120 0 100 1 1 0 0 1 0 0 0 0 0 0 0 sites #FF0000 4\n";

	@BeforeClass
	public static void startProgram() throws Exception {
		TestDialogs.start();
		SwingUtilities.invokeAndWait(() -> {
			Settings.initialiseSamplesFolder();
			Settings.setDefaultWindowPositions();
			Settings.readSettingsFile();
			frame = new MainFrame();
		});
	}

	/** The % of each location range inside each edge range, the edge file shown over the locations. */
	@Test
	public void overlapOfRangesOnLocations() throws Exception {
		TestDialogs.start();
		OverlapAnalysisPanel panel = frame.buttonPanel.overlapAnalysisPanel;
		File edg = write("pqr.edg", PQR_EDG), loc = write("xy.loc", XY_LOC);
		File csv = new File(tmp.getRoot(), "pqr_on_xy.csv");
		prepare(panel, () -> {
			panel.jListAnalysis.setSelectedIndex(1);
			choose(panel.inFileEdge, "edge", edg, panel.jTextFieldInFileEdge);
			choose(panel.inFileLoc, "location", loc, panel.jTextFieldInFileLoc);
			panel.outputPanel.jTextFieldOutFile2.setText(csv.getPath());
		});
		assertNull(runAnalysis(panel));

		List<String> rows = lines(csv);
		assertEquals(4, rows.size());
		assertTrue(rows.get(0).startsWith("\"overlapID\""));
		assertTrue(rows.get(0).endsWith("\"x(%)\",\"y(%)\""));
		assertTrue(rows.get(1), rows.get(1).startsWith("p,") && rows.get(1).endsWith(",100,75,0"));
		assertTrue(rows.get(2), rows.get(2).startsWith("q,") && rows.get(2).endsWith(",100,50,0"));
		assertTrue(rows.get(3), rows.get(3).endsWith(",100,0,0"));
		assertEquals(3, frame.buttonPanel.statisticsPanel.jTable.getRowCount());
		assertEquals(edg.getPath(), frame.foregroundFileTextField.getText());
		assertTrue(frame.cbBackgroundLoaded);
	}

	/**
	 * Range overlap reaches the analysis engine with its command file and fails there plainly (the
	 * stand-in computes convex polygons only); with fewer than two ranges selected it does not run.
	 */
	@Test
	public void rangeOverlapGoesToTheEngine() throws Exception {
		TestDialogs.start();
		OverlapAnalysisPanel panel = frame.buttonPanel.overlapAnalysisPanel;
		File edg = write("pqr.edg", PQR_EDG);
		prepare(panel, () -> {
			panel.jListAnalysis.setSelectedIndex(0);
			choose(panel.inFileEdge, "edge", edg, panel.jTextFieldInFileEdge);
			panel.outputPanel.jTextFieldOutFile1.setText(new File(tmp.getRoot(), "ovlap.edg").getPath());
			panel.outputPanel.jTextFieldOutFile2.setText(new File(tmp.getRoot(), "ovlap.csv").getPath());
		});
		assertEquals("Analysis Failed", runAnalysis(panel));
		List<String> command = lines(new File(Settings.commandFileName()));
		assertEquals("OVERLAP", command.get(11));
		assertEquals(edg.getPath(), command.get(5));
		assertTrue(read(new File(Settings.progressFileName())).contains("does not compute this analysis (OVERLAP"));

		// one range selected, as the Selections dialog leaves it
		panel.analysisSelectionPanel.csRangeSelStr = "1:2,";
		assertFalse(onEDT(() -> panel.buildCommandFile()));
		assertTrue(TestDialogs.shown("at least two ranges"));
		panel.analysisSelectionPanel.csRangeSelStr = "";
	}

	/**
	 * Autocorrelations and dynamic interactions reach the analysis engine with their command files
	 * (INTACT, main run 0 and 1) and fail there plainly; dynamic interactions by time send the
	 * same-time threshold typed in.
	 */
	@Test
	public void autocorrelationsAndDynamicInteractionsGoToTheEngine() throws Exception {
		TestDialogs.start();
		InteractionAnalysisPanel panel = frame.buttonPanel.interactionAnalysisPanel;
		File loc = write("xy_times.loc", XY_TIMES_LOC);
		File csv = new File(tmp.getRoot(), "xy_times.csv");
		prepare(panel, () -> {
			panel.jListAnalysis.setSelectedIndex(0);
			choose(panel.inFileLoc, "location", loc, panel.jTextFieldInFileLoc);
			panel.outputPanel.jTextFieldOutFile2.setText(csv.getPath());
		});
		assertEquals("Analysis Failed", runAnalysis(panel));
		CommandFile command = new CommandFile();
		command.readCommandFile();
		assertEquals("INTACT", command.ccRepeatMode);
		assertEquals(0, command.ciMainRun);
		assertEquals(loc.getPath(), command.ccInFile);
		assertEquals(csv.getPath(), command.ccEdgeFile);
		assertEquals(172800, command.ciProbabilityOption);	// plot for up to 48 hours
		assertTrue(read(new File(Settings.progressFileName())).contains("does not compute this analysis (INTACT, main run 0"));

		prepare(panel, () -> {
			panel.jListAnalysis.setSelectedIndex(1);	// same-time by time attributes, the file has times
			panel.jTextFieldSameTime.setText("15");	// typed in: the field's key listener updates the hints
			KeyEvent released = new KeyEvent(panel.jTextFieldSameTime, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_5, '5');
			for (KeyListener listener : panel.jTextFieldSameTime.getKeyListeners()) listener.keyReleased(released);
			panel.outputPanel.jTextFieldOutFile2.setText(csv.getPath());
		});
		assertEquals("Analysis Failed", runAnalysis(panel));
		command.readCommandFile();
		assertEquals("INTACT", command.ccRepeatMode);
		assertEquals(1, command.ciMainRun);
		assertEquals(900, command.ciKernelOption);	// 15 minutes
		assertEquals(1, command.ciMeansOption);
		assertEquals(500, command.ciF34);	// randomisation sample
		assertTrue(read(new File(Settings.progressFileName())).contains("does not compute this analysis (INTACT, main run 1"));
	}

	/** Observed and random distances from the locations to the nearest site. */
	@Test
	public void locationPointDistances() throws Exception {
		TestDialogs.start();
		InteractionAnalysisPanel panel = frame.buttonPanel.interactionAnalysisPanel;
		File loc = write("xy.loc", XY_LOC), sites = write("sites.vep", SITES_VEP);
		File csv = new File(tmp.getRoot(), "xy_sites.csv");
		prepare(panel, () -> {
			panel.jListAnalysis.setSelectedIndex(2);
			choose(panel.inFileLoc, "location", loc, panel.jTextFieldInFileLoc);
			choose(panel.inFileSite, "site", sites, panel.jTextFieldInFileSite);
			panel.jListOptions.setSelectedIndex(0);	// inclusive polygon
			panel.jListOptions2.setSelectedIndex(3);	// buffer suppressed: the envelope is the sites' rectangle
			panel.jTextFieldRandom.setText("500");
			panel.outputPanel.jTextFieldOutFile2.setText(csv.getPath());
		});
		assertNull(runAnalysis(panel));

		List<String> rows = lines(csv);
		assertEquals(3, rows.size());
		String[] x = rows.get(1).split(","), y = rows.get(2).split(",");
		assertEquals("x", x[0]);
		assertEquals("4", x[7]);	// Nobs: all of x within the envelope
		assertEquals((Math.sqrt(200) + Math.sqrt(800) + Math.sqrt(4525) + Math.sqrt(500)) / 4, Double.parseDouble(x[8]), 1e-3);
		assertEquals("500", x[15]);	// Nran
		assertEquals("0", y[7]);	// y lies outside the envelope
		assertEquals(2, frame.buttonPanel.statisticsPanel.jTable.getRowCount());
		assertEquals(loc.getPath(), frame.foregroundFileTextField.getText());
	}

	/** Nearest-neighbour spacing of the range centres against random spacing. */
	@Test
	public void rangeCentreSpacing() throws Exception {
		TestDialogs.start();
		InteractionAnalysisPanel panel = frame.buttonPanel.interactionAnalysisPanel;
		File edg = write("pqr.edg", PQR_EDG);
		File csv = new File(tmp.getRoot(), "pqr_spacing.csv");
		prepare(panel, () -> {
			panel.jListAnalysis.setSelectedIndex(3);
			choose(panel.inFileEdge, "edge", edg, panel.jTextFieldInFileEdge);
			panel.jListOptions.setSelectedIndex(0);	// inclusive polygon
			panel.jTextFieldRandom.setText("500");
			panel.outputPanel.jTextFieldOutFile2.setText(csv.getPath());
		});
		assertNull(runAnalysis(panel));

		List<String> rows = lines(csv);
		assertEquals(2, rows.size());
		String[] values = rows.get(1).split(",");
		assertEquals("3", values[0]);
		assertEquals((2 * Math.hypot(50, 10) + Math.hypot(250, 110)) / 3, Double.parseDouble(values[1]), 1e-3);
		// Clark and Evans: expected SE = 0.26136 / sqrt(N * density), density (N - 1) / area
		assertEquals(0.26136 / Math.sqrt(3 * 2 / Double.parseDouble(values[5])), Double.parseDouble(values[7]), 1e-2);
		assertEquals(1, frame.buttonPanel.statisticsPanel.jTable.getRowCount());
		assertEquals(edg.getPath(), frame.foregroundFileTextField.getText());
		assertTrue(frame.cbBackgroundLoaded);	// the centres' envelope
	}

	/**
	 * RADA end to end: the graph file is written and shown with its chart, its stats open
	 * in the Statistics table, and the log names water, in one range of four, as omitted.
	 */
	@Test
	public void resourceAreaDependence() throws Exception {
		TestDialogs.start();
		ModellingAnalysisPanel panel = frame.buttonPanel.modellingAnalysisPanel;
		// p 1 ha of forest, q 2 ha half off the map, r in water, s 3 ha of forest
		File edg = write("pqrs.edg",
			"p 1 1 5 2010 -9 -9\n100 0 50 50\n5 0 0 0 100 100 100 100 0 0 0 -1 -1\n"
			+ "q 1 2 5 2010 -9 -9\n100 0 50 200\n5 0 100 0 300 100 300 100 100 0 100 -1 -1\n"
			+ "r 1 2 6 2010 -9 -9\n100 0 350 150\n5 300 100 300 200 400 200 400 100 300 100 -1 -1\n"
			+ "s 1 1 6 2010 -9 -9\n100 0 75 100\n5 0 0 0 200 150 200 150 0 0 0 -1 -1\n"
			+ "-1\n\n~ 10 1 2 0 0 400 0 300 4 1 0 5 0 0 0 0 0 77 1 1 A M F 100/ 10\n");
		File map = write("habitat.ves",
			"f1 1 1 -9 -9 -9 -9\n0 0 -9 -9\n5 0 0 0 200 200 200 200 0 0 0 -1 -1\n"
			+ "w1 2 2 -9 -9 -9 -9\n0 0 -9 -9\n5 200 0 200 200 400 200 400 0 200 0 -1 -1\n"
			+ "-1\n\n~ 2 2 2 0 0 400 0 200 2 1 0 0 0 0 0 0 0 0 0 0 forest water #00ff00 #0000ff 2\n");
		File rda = new File(tmp.getRoot(), "pqr.rda"), csv = new File(tmp.getRoot(), "pqr_rada.csv");
		prepare(panel, () -> {
			panel.jListAnalysis.setSelectedIndex(0);
			choose(panel.inFileMap, "raster or vector shape", map, panel.jTextFieldInFileMap);
			choose(panel.inFileEdge, "edge", edg, panel.jTextFieldInFileEdge);
			panel.jListRadaOptions.setSelectedIndex(1);	// 99 random iterations, resampling zeros
			panel.outputPanel.jTextFieldOutFile1.setText(rda.getPath());
			panel.outputPanel.jTextFieldOutFile2.setText(csv.getPath());
		});
		assertNull(runAnalysis(panel));

		assertTrue(rda.exists() && csv.exists());
		assertEquals("rada", frame.csFileTypeChosen);
		assertNotNull("no RADA chart", frame.rangeDataPanel.chartFrame);
		assertTrue(read(new File(Settings.progressFileName())).contains("category water appears in less than 50.0% of ranges"));
		onEDT(() -> frame.buttonPanel.statisticsPanel.readStatsFileToTable(csv.getPath()));
		assertEquals("forest", frame.buttonPanel.statisticsPanel.jTable.getValueAt(0, 2));
		assertEquals("100%", frame.buttonPanel.statisticsPanel.jTable.getValueAt(0, 3));
		// SEb = √(SSE / ((N - 2)·Sxx)) of the log points (0, 0), (log 2, -log 2), (log 3, 0)
		assertEquals("0.7123", frame.buttonPanel.statisticsPanel.jTable.getValueAt(0, 7));
	}

	/** Kaplan-Meier survival of one set, its graph file, table and chart; two sets compared. */
	@Test
	public void kaplanMeierSurvival() throws Exception {
		TestDialogs.start();
		ModellingAnalysisPanel panel = frame.buttonPanel.modellingAnalysisPanel;
		// four animals from 1 Jan 2010: died in March and mid April, lived to June, lost in June
		File srv = write("birds.srv",
			"s1 1 1 1 2010 -9 -9 1 1 3 2010 3\n"
			+ "s2 1 1 1 2010 -9 -9 1 15 4 2010 3\n"
			+ "s3 1 1 1 2010 -9 -9 1 1 6 2010 2\n"
			+ "s4 1 1 1 2010 -9 -9 1 1 6 2010 1\n"
			+ "-1\n\n~ 800 1 1 4 A M 800\n");
		File kms = new File(tmp.getRoot(), "birds.kms"), csv = new File(tmp.getRoot(), "birds_km.csv");
		prepare(panel, () -> {
			panel.jListAnalysis.setSelectedIndex(1);
			panel.jListKmsOptions.setSelectedIndex(0);	// one set
			choose(panel.inFileSurvival1, "survival", srv, panel.jTextFieldInFileSurvival1);
			panel.jComboBoxInterval.setSelectedIndex(0);	// one month
			panel.outputPanel.jTextFieldOutFile1.setText(kms.getPath());
			panel.outputPanel.jTextFieldOutFile2.setText(csv.getPath());
		});
		assertNull(runAnalysis(panel));

		StatsFile statsFile = new StatsFile();
		assertTrue(statsFile.readData(kms.getPath(), "kms"));
		assertEquals(1, statsFile.cIFWCKms.ciKmsTotalSets);
		float[][] set1 = statsFile.cIFWCKms.kmsSet1Data;
		assertTrue(set1.length >= 4);
		assertEquals(1f, set1[0][0], 1e-4f);	// January: no deaths
		assertEquals(0.5f, set1[set1.length - 1][0], 1e-4f);	// two of four died
		assertEquals("kms", frame.csFileTypeChosen);
		assertNotNull("no Kaplan-Meier chart", frame.rangeDataPanel.chartFrame);
		assertTrue(frame.buttonPanel.statisticsPanel.jTable.getRowCount() > 0);

		// intervals of 45 days close every 45 days only, not at the month ends as well
		File csv45 = new File(tmp.getRoot(), "birds_45.csv");
		prepare(panel, () -> {
			panel.jComboBoxInterval.setSelectedIndex(1);	// days
			panel.jTextFieldInterval.setText("45");
			panel.outputPanel.jTextFieldOutFile1.setText(new File(tmp.getRoot(), "birds_45.kms").getPath());
			panel.outputPanel.jTextFieldOutFile2.setText(csv45.getPath());
		});
		assertNull(runAnalysis(panel));
		String table = read(csv45);
		assertTrue(table, table.contains("\n1,15/02,") && table.contains("\n2,01/04,"));
		assertFalse(table, table.contains("31/01"));

		// two sets alike until the first ends, the second with one more death later: the
		// log-rank test compares the common intervals only, where the sets are the same
		File pair1 = write("pair1.srv", "p1 1 1 1 2010 -9 -9 1 1 3 2010 3\np2 1 1 1 2010 -9 -9 1 1 6 2010 2\n-1\n\n~ 800 1 1 2 A M 800\n");
		File pair2 = write("pair2.srv", "q1 1 1 1 2010 -9 -9 1 1 3 2010 3\nq2 1 1 1 2010 -9 -9 1 1 8 2010 3\n-1\n\n~ 800 1 1 2 A M 800\n");
		File csvPair = new File(tmp.getRoot(), "pair.csv");
		prepare(panel, () -> {
			panel.jComboBoxInterval.setSelectedIndex(0);
			panel.jListKmsOptions.setSelectedIndex(1);	// two sets
			choose(panel.inFileSurvival1, "survival", pair1, panel.jTextFieldInFileSurvival1);
			choose(panel.inFileSurvival2, "survival", pair2, panel.jTextFieldInFileSurvival2);
			panel.outputPanel.jTextFieldOutFile1.setText(new File(tmp.getRoot(), "pair.kms").getPath());
			panel.outputPanel.jTextFieldOutFile2.setText(csvPair.getPath());
		});
		assertNull(runAnalysis(panel));
		String[] rank = read(csvPair).split("Log rank chi-squares")[1].split(",");
		assertEquals("0.0000 0.0000 0.0000", rank[2] + " " + rank[3] + " " + rank[4]);
	}

	// ---------------------------------------------------------------- helpers

	/** Sets the panel up on the event thread and checks it is ready, as its Run button does. */
	static void prepare(BaseAnalysisPanel panel, MainFrameJobsTest.ThrowingRunnable setUp) throws Exception {
		boolean ready = onEDT(() -> {
			setUp.run();
			return panel.jButtonRun.isEnabled() && panel.outputPanel.checkOutFileNames() && panel.buildCommandFile();
		});
		assertTrue(panel.getClass().getSimpleName() + " not ready to run: " + panel.jTextAreaHints.getText() + " " + TestDialogs.messages(), ready);
	}

	/** Runs the panel through ButtonPanel.runAnalysis: null on success, else the failed dialog's title. */
	static String runAnalysis(BaseAnalysisPanel panel) throws Exception {
		return LocationAnalysisTest.runAnalysis(() -> frame.buttonPanel.runAnalysis(panel));
	}

	/** What BaseAnalysisPanel.manageFileSelection does once a file is chosen. */
	static void choose(InFile inFile, String readType, File file, JTextField textField) {
		inFile.setInFileName(file.getPath());
		assertTrue(file.getName(), inFile.readInFile(readType));
		textField.setText(file.getPath());
		textField.postActionEvent();
	}

	File write(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	static List<String> lines(File file) throws Exception {
		List<String> lines = Files.readAllLines(file.toPath());
		lines.removeIf(s -> s.trim().isEmpty());
		return lines;
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	static <T> T onEDT(java.util.concurrent.Callable<T> call) throws Exception {
		return MainFrameJobsTest.onEDT(call);
	}
}
