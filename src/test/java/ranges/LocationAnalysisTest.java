package ranges;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Location analyses (JOBS §1 F), started from the demo as RangesMain starts the program, run
 * through the Location dialog's Run button and ButtonPanel.runAnalysis on the analysis engine's
 * stand-in: convex polygons with each option, the demo's refusal of the other analyses and the
 * rules on output names and input files the runs rest on.
 */
public class LocationAnalysisTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static MainFrame frame;
	static LocationAnalysisPanel panel;
	static boolean cbDemoSetUp;

	/**
	 * Range a: a 100 x 100 square of corners round an inner 20 x 20 square of four; range b: a
	 * triangle; range c: a 200 x 100 rectangle. Scale 1, tracking resolution 1 m, so buffered
	 * polygons reach half a metre beyond the locations.
	 */
	static final String ABC_LOC =
		"a 1 1 5 2010 -9 -9\n"
		+ "8 1000 1000 1100 1000 1100 1100 1000 1100 1040 1040 1060 1040 1060 1060 1040 1060 -1 -1\n"
		+ "b 1 2 5 2010 -9 -9\n"
		+ "3 3000 3000 3050 3000 3000 3050 -1 -1\n"
		+ "c 2 2 6 2011 -9 -9\n"
		+ "4 2000 2000 2200 2000 2200 2100 2000 2100 -1 -1\n"
		+ "-1\n\n"
		+ "~ 0 2 2 0 1000 3050 1000 3050 3 1 0 8 0 0 0 0 0 77 0 1 J A M F 0\n";
	/**
	 * One LQV, Q (1-3). Range a (male): a square; b (female): the corners of a 100 x 100 square,
	 * Q 1 or 2, and two far locations of Q 3; c (female): the corners of a 200 x 100 rectangle,
	 * Q 1 or 2, and one far location of Q 3.
	 */
	static final String LQV_LOC =
		"a 1 1 5 2010 -9 -9\n"
		+ "4 3000 3000 1 3100 3000 1 3100 3100 1 3000 3100 1 -1 -1\n"
		+ "b 2 2 5 2010 -9 -9\n"
		+ "6 1000 1000 1 1100 1000 2 1100 1100 1 1000 1100 2 5000 5000 3 5050 5000 3 -1 -1\n"
		+ "c 2 2 6 2011 -9 -9\n"
		+ "5 2000 2000 1 2200 2000 2 2200 2100 1 2000 2100 1 6000 6000 3 -1 -1\n"
		+ "-1\n\n"
		+ "~ 0 2 2 1 1000 6000 1000 6000 3 1 0 6 0 0 0 0 0 77 0 1 J A M F Q 1-3 0\n";

	@BeforeClass
	public static void startProgram() throws Exception {
		TestDialogs.start();
		WindowAnswers.start();
		// as RangesMain.createAndShowGUI does, the licence dialog aside: the demo sets up the
		// Location dialog
		SwingUtilities.invokeAndWait(() -> {
			Settings.initialiseSamplesFolder();
			Settings.setDefaultWindowPositions();
			Settings.readSettingsFile();
			frame = new MainFrame();
			frame.setRangesTitle();
			if (Err.isDemo()) frame.runDemo();
		});
		panel = frame.buttonPanel.locationAnalysisPanel;
		cbDemoSetUp = panel.jListAnalysis.getSelectedIndex() == 1 && panel.jListOptions.getSelectedIndex() == 0
			&& panel.jTextFieldInFile.getText().endsWith("blackbird.loc");
	}

	/**
	 * In the demo, 100% convex polygons of the blackbird sample, the demo's own set-up; then a run
	 * without the engine.
	 */
	@Test
	public void demoConvexPolygons() throws Exception {
		TestDialogs.start();
		assertTrue("the demo did not set up the Location dialog", cbDemoSetUp);
		run(() -> frame.runDemo());	// the demo's set-up again, whatever ran before
		openDialog();
		File edg = new File(tmp.getRoot(), "blackbird_x.edg");
		File stats = new File(tmp.getRoot(), "blackbird_x.csv");
		setOutputs(edg, stats);

		assertNull(run());

		AnalysisInFileWithCoords edges = readEdges(edg);
		assertEquals(4, edges.ciNumRangesInFile);
		InFileWithCoords locs = new InFileWithCoords(panel.jTextFieldInFile.getText());
		assertTrue(locs.readInFileWithCoords("location"));
		assertEveryLocationInside(locs, edges);
		// loc-center distances: one row per location
		assertEquals(locs.getTotalLocs(), frame.buttonPanel.statisticsPanel.jTable.getRowCount());
		assertEquals(edg.getPath(), frame.foregroundFileTextField.getText());
		assertEquals(panel.jTextFieldInFile.getText(), panel.getBackgroundFile());
		assertTrue(frame.cbBackgroundLoaded);

		// with the engine gone, the next run fails rather than passing for the one before
		File fEngine = new File(Settings.applicationDirectory() + "ranges_routines.exe");
		File fAway = new File(fEngine.getPath() + ".away");
		assertTrue(fEngine.renameTo(fAway));
		try {
			assertEquals("Analysis Failed", run());
		} finally {
			assertTrue(fAway.renameTo(fEngine));
		}
	}

	/** The demo offers convex polygons only: choosing another Location analysis is refused. */
	@Test
	public void demoRefusesOtherAnalyses() throws Exception {
		TestDialogs.start();
		openDialog();
		run(() -> panel.jListAnalysis.setSelectedIndex(3));
		assertTrue(TestDialogs.shown("Only convex polygons are enabled"));
		assertEquals(1, (int) onEDT(() -> panel.jListAnalysis.getSelectedIndex()));
	}

	/**
	 * Convex polygons on a file of our own, ranges a and c chosen in the Selections dialog: 100%,
	 * selected (peeled) cores, cores at 5% intervals with the utilisation chart, incremental areas
	 * with the incremental chart.
	 */
	@Test
	public void convexPolygonsEachOptionOnSelectedRanges() throws Exception {
		TestDialogs.start();
		File loc = write("abc.loc", ABC_LOC);
		openDialog();
		run(() -> {
			panel.jListAnalysis.setSelectedIndex(1);
			choose(loc);
		});
		selectRangesInDialog(0, 2);
		assertEquals("1:1,1:3,", panel.analysisSelectionPanel.getRangeSelectionString());

		// 100% cores
		File edg = new File(tmp.getRoot(), "abc_x.edg");
		run(() -> panel.jListOptions.setSelectedIndex(0));
		setOutputs(edg, new File(tmp.getRoot(), "abc_x.csv"));
		assertNull(run());
		AnalysisInFileWithCoords edges = readEdges(edg);
		assertEquals(2, edges.ciNumRangesInFile);
		assertEquals("a", edges.getLabelID(0));
		assertEquals("c", edges.getLabelID(1));
		assertEquals(1.0201, edges.calcAreaM(0) / 10000, 1e-6);	// 101 x 101 m
		assertEquals(2.0301, edges.calcAreaM(1) / 10000, 1e-6);	// 201 x 101 m
		assertEquals(12, frame.buttonPanel.statisticsPanel.jTable.getRowCount());	// 8 + 4 locations
		assertEquals(2, frame.inFileWithCoords.ciNumRangesInFile);

		// selected cores, peeled round the re-calculated arithmetic mean (the default)
		File edgCores = new File(tmp.getRoot(), "abc_xr_50%100%.edg");
		run(() -> {
			panel.jListOptions.setSelectedIndex(1);
			panel.jTextFieldCoresSelected.setText("50 100");
		});
		setOutputs(edgCores, new File(tmp.getRoot(), "abc_xr_50%100%.csv"));
		assertNull(run());
		edges = readEdges(edgCores);
		assertEquals("50/100/", edges.csCoresInFile);
		assertEquals(11, edges.ciFileType);
		assertEquals(50, edges.getCorePercent(0));
		assertEquals(0.0441, edges.calcAreaM(0) / 10000, 1e-6);	// the inner square of a, 21 x 21 m
		assertEquals(1.0201, edges.calcAreaM(1) / 10000, 1e-6);
		assertEquals(4, frame.buttonPanel.statisticsPanel.jTable.getRowCount());	// 2 ranges x 2 cores

		// cores at 5% intervals: the utilisation file and chart
		File edgUti = new File(tmp.getRoot(), "abc_xr_20to100%.edg");
		File uti = new File(tmp.getRoot(), "abc_xr_20to100%.uti");
		run(() -> panel.jListOptions.setSelectedIndex(2));
		setOutputs(edgUti, uti);
		assertNull(run());
		edges = readEdges(edgUti);
		assertEquals(17, edges.ciNumCoresInFile);
		assertEquals(34, edges.ciNumElementsInFile);
		assertNotNull("no utilisation chart", frame.rangeDataPanel.chartFrame);
		StatsFile statsFile = new StatsFile();
		assertTrue(statsFile.readData(uti.getPath(), "uti_edg"));
		assertEquals(2, statsFile.getNumRanges());
		assertEquals(1.0201f, statsFile.getStats(0, 0), 1e-5f);	// core 100 first
		assertEquals(0.0441f, statsFile.getStats(0, 10), 1e-5f);	// core 50

		// incremental area analysis: the incremental file and chart over the location file
		File inc = new File(tmp.getRoot(), "abc_xr_100%.inc");
		run(() -> {
			panel.jListOptions.setSelectedIndex(3);
			panel.jTextFieldCoreIncremental.setText("100");
		});
		setOutputs(null, inc);
		assertNull(run());
		assertEquals(inc.getPath(), frame.foregroundFileTextField.getText());
		assertEquals("inc_loc", frame.csFileTypeChosen);
		assertNotNull("no incremental chart", frame.rangeDataPanel.chartFrame);
		assertTrue(statsFile.readData(inc.getPath(), "inc_loc"));
		assertEquals(50, statsFile.inFile.ciFileType);	// incremental from plain convex polygons: at 100% no peel centre
		assertEquals(2, statsFile.getNumRanges());
		assertEquals(5, statsFile.getLastValueNum(0));	// areas for 3 to 8 locations of a
		assertEquals(1.0201f, statsFile.getStats(0, 5), 1e-5f);
		assertEquals(2.0301f, statsFile.getStats(1, 1), 1e-5f);
	}

	/**
	 * The Selections dialog's choices reach the run. Females by the sex attribute,
	 * locations of Q 1 to 2 and a random 75% of those: the command file carries the selection
	 * strings, and the edge file holds b and c only, each hull of 3 of its 4 corners.
	 */
	@Test
	public void selectionsReachTheRun() throws Exception {
		TestDialogs.start();
		File loc = write("lqv.loc", LQV_LOC);
		openDialog();
		run(() -> {
			panel.jListAnalysis.setSelectedIndex(1);
			choose(loc);
			panel.jListOptions.setSelectedIndex(0);
		});
		makeSelectionsInDialog(w -> {
			SelectionRangesPanel ranges = WindowAnswers.find(w, SelectionRangesPanel.class);
			ranges.rangesAttributesRadioButton.doClick();
			ranges.jCheckBoxSex.doClick();
			ranges.jTableSex.addColumnSelectionInterval(2, 2);	// F
			SelectionLocationsPanel locations = WindowAnswers.find(w, SelectionLocationsPanel.class);
			((JCheckBox) locations.jCheckBoxLAVArray.get(0)).doClick();
			((JTextField) locations.jTextFieldLAVValuesArray.get(0)).setText("1-2 2.5");
			locations.jTextFieldRandomSubsampleTotalLocations.setText("75");	// percent, the default
		});
		File edg = new File(tmp.getRoot(), "lqv_x.edg");
		setOutputs(edg, new File(tmp.getRoot(), "lqv_x.csv"));
		assertNull(run());

		CommandFile commandFile = new CommandFile();
		commandFile.readCommandFile();
		assertEquals("3:2,", commandFile.ccRangeSelStr);
		assertEquals("1:1-2,1:2.5,|75:1:0", commandFile.ccLAVSelStr);
		AnalysisInFileWithCoords edges = readEdges(edg);
		assertEquals(2, edges.ciNumRangesInFile);
		assertEquals("b", edges.getLabelID(0));
		assertEquals("c", edges.getLabelID(1));
		// any 3 corners: half the square or rectangle, buffered by half a metre
		assertEquals(0.5201, edges.calcAreaM(0) / 10000, 1e-6);	// 5000 + 2 x 100 x 0.5 + 1 m2
		assertEquals(1.0301, edges.calcAreaM(1) / 10000, 1e-6);	// 10000 + 300 x 0.5 + 1 m2
		assertEquals(6, frame.buttonPanel.statisticsPanel.jTable.getRowCount());	// 3 + 3 locations
	}

	/**
	 * The rules a run rests on: an output name that exists is overwritten only when the user says
	 * so (keeping a .bak copy), and an input file that has gone makes the run fail plainly.
	 */
	@Test
	public void existingOutputAndMissingInput() throws Exception {
		TestDialogs.start();
		File loc = write("gone.loc", ABC_LOC);
		File edg = write("gone_x.edg", "old");
		File stats = new File(tmp.getRoot(), "gone_x.csv");
		openDialog();
		run(() -> {
			panel.jListAnalysis.setSelectedIndex(1);
			choose(loc);
			panel.jListOptions.setSelectedIndex(0);
		});
		setOutputs(edg, stats);

		TestDialogs.answer = Integer.valueOf(JOptionPane.NO_OPTION);
		assertFalse(onEDT(() -> panel.outputPanel.checkOutFileNames()));
		assertTrue(TestDialogs.shown("exists already"));
		TestDialogs.answer = Integer.valueOf(JOptionPane.CLOSED_OPTION);	// closing the question is a No
		assertFalse(onEDT(() -> panel.outputPanel.checkOutFileNames()));
		assertTrue(edg.exists());
		TestDialogs.answer = null;
		assertTrue(onEDT(() -> panel.outputPanel.checkOutFileNames()));
		assertTrue(new File(edg.getPath() + ".bak").exists());
		assertFalse(edg.exists());

		assertTrue(loc.delete());
		String failed = run();
		assertEquals("Analysis Failed", failed);
		assertFalse(edg.exists());
		assertTrue(read(new File(Settings.progressFileName())).contains("Could not read the location file"));
	}

	/** Cancel Analysis stops the engine, and nothing of the run is loaded. */
	@Test
	public void cancelStopsTheRun() throws Exception {
		TestDialogs.start();
		File loc = write("cancel.loc", ABC_LOC);
		File edg = new File(tmp.getRoot(), "cancel_x.edg");
		openDialog();
		run(() -> {
			panel.jListAnalysis.setSelectedIndex(1);
			choose(loc);
			panel.jListOptions.setSelectedIndex(0);
		});
		setOutputs(edg, new File(tmp.getRoot(), "cancel_x.csv"));
		String fsForeground = frame.foregroundFileTextField.getText();
		// the progress dialog's Cancel Analysis is clicked as soon as the dialog shows
		WindowAnswers.onWindow(ProgressPanel.class, w -> {
			ProgressPanel progress = WindowAnswers.find(w, ProgressPanel.class);
			progress.jButtonCancel.dispatchEvent(new MouseEvent(progress.jButtonCancel, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
		assertNull(run());
		assertTrue(frame.buttonPanel.cbAnalysisAborted);
		assertEquals(fsForeground, frame.foregroundFileTextField.getText());
		assertEquals(0, WindowAnswers.pending());
	}

	// ---------------------------------------------------------------- helpers

	/** Opens the Location dialog with its button, as the user does. */
	static void openDialog() throws Exception {
		run(() -> WindowAnswers.button(frame.buttonPanel, "Location").doClick());
	}

	/** What BaseAnalysisPanel.manageFileSelection does once the location file is chosen. */
	static void choose(File loc) {
		panel.inFile.setInFileName(loc.getPath());
		assertTrue(panel.inFile.readInFile("location"));
		panel.jTextFieldInFile.setText(loc.getPath());
		panel.jTextFieldInFile.postActionEvent();
	}

	static void setOutputs(File out1, File out2) throws Exception {
		run(() -> {
			if (out1 != null) panel.outputPanel.jTextFieldOutFile1.setText(out1.getPath());
			panel.outputPanel.jTextFieldOutFile2.setText(out2.getPath());
		});
	}

	/** Chooses ranges by their rows in the Selections dialog and presses its OK. */
	static void selectRangesInDialog(int... rows) throws Exception {
		makeSelectionsInDialog(w -> {
			SelectionRangesPanel ranges = WindowAnswers.find(w, SelectionRangesPanel.class);
			ranges.rangesDirectlyRadioButton.doClick();
			ranges.jTableRanges.clearSelection();
			for (int row : rows) ranges.jTableRanges.addRowSelectionInterval(row, row);
		});
	}

	/** Opens the Selections dialog with Make Selections, makes the selections and presses its OK. */
	static void makeSelectionsInDialog(Consumer<Window> selections) throws Exception {
		WindowAnswers.onWindow(SelectionPanel.class, w -> {
			selections.accept(w);
			WindowAnswers.button(w, "OK").doClick();
		});
		final boolean[] done = new boolean[1];
		SwingUtilities.invokeLater(() -> {
			WindowAnswers.button(panel.analysisSelectionPanel, "Make Selections").doClick();
			done[0] = true;
		});
		MainFrameJobsTest.waitFor(() -> done[0], 20000);
		assertTrue("the Selections dialog did not close", done[0]);
	}

	/**
	 * Presses Run Analysis and waits for the run to end; returns null when it succeeded, else the
	 * title of the progress dialog left open (which is then closed).
	 */
	static String run() throws Exception {
		return runAnalysis(() -> panel.jButtonRun.doClick());
	}

	static String runAnalysis(Runnable start) throws Exception {
		final boolean[] done = new boolean[1];
		SwingUtilities.invokeLater(() -> {
			try {
				start.run();
			} finally {
				done[0] = true;
			}
		});
		String failed = null;
		long end = System.currentTimeMillis() + 60000;
		while (!done[0] && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()
						&& (((JDialog) window).getTitle().startsWith("Analysis Failed")
						|| ((JDialog) window).getTitle().startsWith("Analysis Cancelled"))) {
					failed = ((JDialog) window).getTitle();
					SwingUtilities.invokeLater(() -> window.setVisible(false));
				}
			}
		}
		assertTrue("the run did not end " + TestDialogs.messages(), done[0]);
		return failed;
	}

	static AnalysisInFileWithCoords readEdges(File edg) {
		assertTrue("no edge file " + TestDialogs.messages(), edg.exists());
		AnalysisInFileWithCoords edges = new AnalysisInFileWithCoords(edg.getPath());
		assertTrue(edges.readInFileWithCoords("edge"));
		return edges;
	}

	/** Every location of each range of the edge file lies inside that range's polygon. */
	static void assertEveryLocationInside(InFileWithCoords locs, AnalysisInFileWithCoords edges) {
		for (int e = 0; e < edges.ciNumElementsInFile; e++) {
			int r = 0;
			while (!locs.getLabelID(r).equals(edges.getLabelID(e))) r++;
			for (int i = 0; i < locs.getNumLocs(r); i++)
				assertTrue(edges.getLabelID(e) + " location " + i, edges.isPointInPoly(locs.getE(r, i), locs.getN(r, i), e));
		}
	}

	File write(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	static <T> T onEDT(Callable<T> call) throws Exception {
		return MainFrameJobsTest.onEDT(call);
	}

	static void run(MainFrameJobsTest.ThrowingRunnable step) throws Exception {
		MainFrameJobsTest.run(step);
	}
}
