package ranges;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the main window's start and Data panel (JOBS §1 A-B), driven through the program
 * as RangesMain starts it: one MainFrame, shared with MapAndChartJobsTest, started with its
 * licence dialog answered and reset between tests. Test files go in a temporary folder.
 */
public class MainFrameJobsTest {

	static MainFrame frame;
	static File dir;
	static String csStartForeground;
	static boolean cbStartDataLoaded, cbStartBackgroundLoaded, cbStartLocationDialogSet, cbStartRefusalShown;

	/** Two ranges of four locations, labels J Y A / M F, no LQVs, in UTM zone 30U. */
	static final String TWO_LOC =
		"bird1 3 1 5 2010 451000 231000\n"
		+ "4 451010.5 231020.5 451050.5 231000.5 451030.5 231060.5 451000.5 231040.5 -1 -1\n"
		+ "bird2 2 2 6 2010 -9 -9\n"
		+ "4 452000.5 232000.5 452040.5 232010.5 452030.5 232050.5 452005.5 232045.5 -1 -1\n"
		+ "-1\n\n"
		+ "~ 0 3 2 0 451000.5 452040.5 231000.5 232050.5 2 1 0 4 0 0 0 0 0 77 0 1 J Y A M F utm:WGS84/30/U 0\n";
	/** The same settings as TWO_LOC, one other range. */
	static final String MORE_LOC =
		"bird3 1 2 7 2011 -9 -9\n"
		+ "3 453000.5 233000.5 453040.5 233010.5 453030.5 233050.5 -1 -1\n"
		+ "-1\n\n"
		+ "~ 0 3 2 0 453000.5 453040.5 233000.5 233050.5 1 1 0 3 0 0 0 0 0 77 0 1 J Y A M F utm:WGS84/30/U 0\n";
	/** Two age labels instead of three: cannot be merged with TWO_LOC. */
	static final String OTHER_LOC =
		"bird4 1 1 7 2011 -9 -9\n"
		+ "3 453000.5 233000.5 453040.5 233010.5 453030.5 233050.5 -1 -1\n"
		+ "-1\n\n"
		+ "~ 0 2 2 0 453000.5 453040.5 233000.5 233050.5 1 1 0 3 0 0 0 0 0 77 0 1 J A M F 0\n";
	/** A 100% convex polygon of bird1. */
	static final String ONE_EDG =
		"bird1 3 1 5 2010 451000 231000\n"
		+ "100 0 451028.0 231030.0\n"
		+ "5 451010.5 231020.5 451050.5 231000.5 451030.5 231060.5 451000.5 231040.5 451010.5 231020.5 -1 -1\n"
		+ "-1\n\n"
		+ "~ 10 3 2 0 451000.5 451050.5 231000.5 231060.5 1 1 0 5 0 0 0 0 0 77 1 1 J Y A M F 100/ 10\n";
	/** A 100% convex polygon of bird2, same settings as ONE_EDG. */
	static final String TWO_EDG =
		"bird2 2 2 6 2010 -9 -9\n"
		+ "100 0 452020.0 232025.0\n"
		+ "5 452000.5 232000.5 452040.5 232010.5 452030.5 232050.5 452005.5 232045.5 452000.5 232000.5 -1 -1\n"
		+ "-1\n\n"
		+ "~ 10 3 2 0 452000.5 452040.5 232000.5 232050.5 1 1 0 5 0 0 0 0 0 77 1 1 J Y A M F 100/ 10\n";

	/**
	 * Starts the program as RangesMain.main does, once for the test classes that drive it: the
	 * licence dialog is answered with License, the licence wizard is given a registration and
	 * key, which the check refuses, and the demo then loads the blackbird sample.
	 */
	static synchronized MainFrame startOnce() throws Exception {
		if (frame != null) return frame;
		dir = Files.createTempDirectory("mainframejobs").toFile();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> FileUtils.deleteQuietly(dir)));
		TestDialogs.start();
		WindowAnswers.start();
		WindowAnswers.onWindow(AboutPanel.class, w -> WindowAnswers.button(w, "License").doClick());
		WindowAnswers.onWindow(LicenceWizard.class, w -> {
			LicenceWizard wizard = (LicenceWizard) w;
			wizard.jTextFieldRegistration.setText("1234");
			wizard.jTextFieldKey.setText("ABCD-EFGH");
			wizard.jButtonOK.doClick();
		});
		final java.util.List<Window> fvBefore = java.util.Arrays.asList(Window.getWindows());
		final Method createAndShowGUI = RangesMain.class.getDeclaredMethod("createAndShowGUI");
		createAndShowGUI.setAccessible(true);
		final AtomicReference<MainFrame> fStarted = new AtomicReference<MainFrame>();
		SwingUtilities.invokeLater(() -> {
			try {
				createAndShowGUI.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			MainFrame fFrame = null;
			for (Window w : Window.getWindows()) if (w instanceof MainFrame && !fvBefore.contains(w)) fFrame = (MainFrame) w;
			csStartForeground = fFrame.foregroundFileTextField.getText();
			cbStartDataLoaded = fFrame.cbDataLoaded;
			cbStartBackgroundLoaded = fFrame.cbBackgroundLoaded;
			cbStartLocationDialogSet = fFrame.buttonPanel.locationAnalysisPanel.jTextFieldInFile.getText().endsWith("blackbird.loc");
			cbStartRefusalShown = TestDialogs.shown("not accepted");
			fStarted.set(fFrame);
		});
		waitFor(() -> fStarted.get() != null, 30000);
		assertNotNull("the program did not start", fStarted.get());
		frame = fStarted.get();
		return frame;
	}

	@BeforeClass
	public static void startProgram() throws Exception {
		startOnce();
	}

	@Before
	public void reset() throws Exception {
		resetProgram();
	}

	/** Each test starts with no file loaded, no popups and no answers left over. */
	static void resetProgram() throws Exception {
		TestDialogs.start();
		WindowAnswers.start();
		run(() -> {
			frame.closePopups();
			frame.clearBackground();
			frame.clearForeground();
		});
	}

	// ---------------------------------------------------------------- helpers

	/** Runs the call on the event thread and returns its result. */
	static <T> T onEDT(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> thrown = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				thrown.set(e);
			}
		});
		if (thrown.get() != null) throw thrown.get();
		return result.get();
	}

	/** Runs the step on the event thread. */
	static void run(ThrowingRunnable step) throws Exception {
		onEDT(() -> { step.run(); return null; });
	}

	interface ThrowingRunnable { void run() throws Exception; }

	static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
		long flEnd = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < flEnd) Thread.sleep(20);
	}

	static File write(String name, String text) throws Exception {
		File file = new File(dir, name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/** Loads the file as the foreground, as the open button does after its chooser. */
	static void open(File file, String type) throws Exception {
		run(() -> frame.loadForegroundFile(file.getPath(), "none", type));
	}

	/** The panel of the non-modal new/import/modify dialog the last action opened. */
	static <T> T filePanel(Class<T> type) {
		assertNotNull("no file dialog open", frame.jDialogNewFile);
		T panel = WindowAnswers.find(frame.jDialogNewFile, type);
		assertNotNull("no " + type.getSimpleName() + " in the file dialog", panel);
		return panel;
	}

	// ---------------------------------------------------------------- A. program

	/** The start, the licence wizard's refusal, the demo loading the blackbird sample. */
	@Test
	public void startRefusesTheLicenceAndRunsTheDemo() throws Exception {
		assertTrue(cbStartRefusalShown);
		assertTrue(Err.isDemo());
		assertEquals("DEMO", Err.USER);
		assertTrue(frame.getTitle().startsWith(Err.getVersionName()));
		assertTrue("demo foreground " + csStartForeground, csStartForeground.endsWith("blackbird.loc"));
		assertTrue(cbStartDataLoaded);
		assertTrue(cbStartBackgroundLoaded);
		assertTrue(cbStartLocationDialogSet);
	}

	/** About shows the licence details of the demo and the environment. */
	@Test
	public void aboutShowsTheLicenceDetails() throws Exception {
		run(() -> WindowAnswers.button(frame.buttonPanel, "About").doClick());
		assertTrue(frame.buttonPanel.aboutFrame.isShowing());
		String fsText = frame.buttonPanel.aboutPanel.jTextAreaOutput.getDocument().getText(0, frame.buttonPanel.aboutPanel.jTextAreaOutput.getDocument().getLength());
		assertTrue(fsText, fsText.contains("Demo"));
		assertTrue(fsText, fsText.contains(System.getProperty("java.version")));
	}

	/** Closing the main window writes the settings file (and would end the program). */
	@Test
	public void exitWritesTheSettingsFile() throws Exception {
		File fSettings = new File(Settings.settingsFileName());
		fSettings.delete();
		run(() -> frame.setLocation(37, 41));
		waitFor(() -> Settings.ciMainWindowLocation.equals(new java.awt.Point(37, 41)), 3000);
		SecurityManager fOld = System.getSecurityManager();
		final boolean[] fbExit = {false};
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {}
			public void checkExit(int status) { fbExit[0] = true; throw new SecurityException("exit"); }
		});
		try {
			run(() -> {
				for (WindowListener l : frame.getWindowListeners()) {
					try {
						l.windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
					} catch (SecurityException e) {
						// the exit that ends the program
					}
				}
			});
		} finally {
			System.setSecurityManager(fOld);
		}
		assertTrue(fbExit[0]);
		assertTrue(read(fSettings).contains("MainWindowLocation 37,41"));
	}

	// ---------------------------------------------------------------- B. data file

	/** Open a location and an edge file through the open button; other types are refused. */
	@Test
	public void openLoadsLocationAndEdgeFilesAndRefusesOtherTypes() throws Exception {
		File fLoc = write("two.loc", TWO_LOC);
		WindowAnswers.chooseFile(fLoc);
		run(() -> frame.openForegroundButton_Click(null));
		assertEquals(fLoc.getPath(), frame.foregroundFileTextField.getText());
		assertTrue(frame.inFileWithCoords.isLOC());
		assertEquals(2, frame.rangeDataPanel.jTableRanges.getRowCount());
		assertEquals("bird1", frame.rangeDataPanel.jTableRanges.getValueAt(0, 1));
		assertEquals(451010.5, Double.parseDouble(String.valueOf(frame.rangeDataPanel.jTableLocations.getValueAt(0, 1))), 0.01);

		File fEdg = write("one.edg", ONE_EDG);
		WindowAnswers.chooseFile(fEdg);
		run(() -> frame.openForegroundButton_Click(null));
		assertTrue(frame.inFileWithCoords.isEDG());
		assertEquals(fEdg.getPath(), frame.foregroundFileTextField.getText());

		File fText = write("notranges.txt", "hello\n");
		WindowAnswers.chooseFile(fText);
		run(() -> frame.openForegroundButton_Click(null));
		assertTrue(TestDialogs.shown("Unsupported file type"));
		assertEquals(fEdg.getPath(), frame.foregroundFileTextField.getText());

		// an edge file named as a location file is refused, and the edge file stays open
		WindowAnswers.chooseFile(write("edgeinside.loc", ONE_EDG));
		run(() -> frame.openForegroundButton_Click(null));
		assertTrue(TestDialogs.shown("This is not a location file"));
		assertEquals(fEdg.getPath(), frame.foregroundFileTextField.getText());
		assertTrue(frame.inFileWithCoords.isEDG());
	}

	/** A new location file, a location typed into its grid, saved and read back. */
	@Test
	public void newLocationFileTypedInAndSaved() throws Exception {
		WindowAnswers.pickListItem("Location file");
		run(() -> frame.newForegroundButton_Click(null));
		run(() -> filePanel(NewLocationFilePanel.class).jButtonOK.doClick());
		assertTrue(frame.inFileWithCoords.isLOC());
		assertEquals("new location file", frame.foregroundFileTextField.getText());
		assertEquals(1, frame.rangeDataPanel.jTableRanges.getRowCount());

		run(() -> {
			frame.rangeDataPanel.jTableLocations.setValueAt("451000", 0, 1);
			frame.rangeDataPanel.jTableLocations.setValueAt("231000", 0, 2);
			frame.rangeDataPanel.jTableLocations.setValueAt("451100", 1, 1);
			frame.rangeDataPanel.jTableLocations.setValueAt("231100", 1, 2);
		});
		assertEquals(2, frame.inFileWithCoords.getNumLocs(0));

		File fOut = new File(dir, "typed.loc");
		WindowAnswers.chooseFile(fOut);
		run(() -> frame.saveButtonActionPerformed(null));
		assertTrue(TestDialogs.messages().toString(), fOut.exists());
		open(fOut, "location");
		assertEquals(2, frame.inFileWithCoords.getNumLocs(0));
		assertEquals(451100.0, frame.inFileWithCoords.getE(0, 1), 0.01);
	}

	/** New vector, raster and survival files, saved and opened again. */
	@Test
	public void newVectorRasterAndSurvivalFilesSavedAndOpened() throws Exception {
		WindowAnswers.pickListItem("Vector map file");
		run(() -> frame.newForegroundButton_Click(null));
		run(() -> filePanel(NewVectorFilePanel.class).jButtonOK.doClick());
		assertTrue(frame.inFileWithCoords.isVEC());
		saveAndReopen("vector", "newvec");
		assertTrue(frame.inFileWithCoords.isVEC());

		run(() -> frame.clearForeground());
		WindowAnswers.pickListItem("Raster map file");
		run(() -> frame.newForegroundButton_Click(null));
		run(() -> filePanel(NewRasterFilePanel.class).jButtonOK.doClick());
		assertTrue(frame.inFileWithCoords.isRST());
		saveAndReopen("raster", "newrst");
		assertTrue(frame.inFileWithCoords.isRST());

		run(() -> frame.clearForeground());
		WindowAnswers.pickListItem("Survival file");
		run(() -> frame.newForegroundButton_Click(null));
		run(() -> filePanel(NewSurvivalFilePanel.class).jButtonOK.doClick());
		assertTrue(frame.inFileWithCoords.isSRV());
		assertEquals(1, frame.rangeDataPanel.jTableRanges.getRowCount());
		saveAndReopen("survival", "newsrv");
		assertTrue(frame.inFileWithCoords.isSRV());
		assertEquals(1, frame.rangeDataPanel.jTableRanges.getRowCount());
	}

	/** A group colour of a new raster, chosen in the colour selector, is saved with the file. */
	@Test
	public void newRasterColourChosenAndSaved() throws Exception {
		WindowAnswers.pickListItem("Raster map file");
		run(() -> frame.newForegroundButton_Click(null));
		WindowAnswers.onWindow(ColourSelector.class, w -> {
			javax.swing.JTextField fHex = null;
			for (javax.swing.JTextField f : allTextFields(w)) if (f.getText().startsWith("#")) fHex = f;
			fHex.setText("#123456");
			fHex.dispatchEvent(new KeyEvent(fHex, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_6, '6'));
			WindowAnswers.button(w, "OK").doClick();
		});
		run(() -> {
			NewRasterFilePanel fPanel = filePanel(NewRasterFilePanel.class);
			fPanel.jTableCategories.editCellAt(0, 2);
			((javax.swing.AbstractButton) fPanel.jTableCategories.getEditorComponent()).doClick();
		});
		assertEquals(new java.awt.Color(0x123456), filePanel(NewRasterFilePanel.class).jTableCategories.getValueAt(0, 2));
		run(() -> filePanel(NewRasterFilePanel.class).jButtonOK.doClick());
		File fOut = new File(dir, "coloured.rst");
		WindowAnswers.chooseFile(fOut);
		run(() -> frame.saveButtonActionPerformed(null));
		assertTrue(read(fOut).toUpperCase().contains("#123456"));
	}

	static java.util.List<javax.swing.JTextField> allTextFields(java.awt.Container c) {
		java.util.List<javax.swing.JTextField> fFields = new java.util.ArrayList<javax.swing.JTextField>();
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof javax.swing.JTextField) fFields.add((javax.swing.JTextField) child);
			if (child instanceof java.awt.Container) fFields.addAll(allTextFields((java.awt.Container) child));
		}
		return fFields;
	}

	/** Saves the foreground through the save button under the base name, then opens the file written with the open button. */
	private void saveAndReopen(String type, String baseName) throws Exception {
		File fOut = new File(dir, baseName);
		WindowAnswers.chooseFile(fOut);
		run(() -> frame.saveButtonActionPerformed(null));
		File fWritten = new File(frame.foregroundFileTextField.getText());
		assertTrue("not written: " + fWritten, fWritten.exists());
		run(() -> frame.clearForeground());
		WindowAnswers.chooseFile(fWritten);
		run(() -> frame.openForegroundButton_Click(null));
		assertEquals(fWritten.getPath(), frame.foregroundFileTextField.getText());
		assertEquals(type, frame.csFileTypeChosen);
	}

	/** Locations imported from a column text file are saved as a location file and shown. */
	@Test
	public void importLocationsFromColumnText() throws Exception {
		File fText = write("fixes.txt", "ID E N\nfox1 451000 231000\nfox1 451020 231040\nfox2 452000 232000\nfox2 452030 232010\nfox2 452010 232050\n");
		File fOut = new File(dir, "fixes.loc");
		WindowAnswers.pickListItem("Location file from column text file");
		WindowAnswers.chooseFile(fText);
		run(() -> frame.importForegroundButton_Click(null));
		WindowAnswers.chooseFile(fOut);
		run(() -> filePanel(ImportLocationFilePanel.class).jButtonOK.doClick());
		assertTrue(TestDialogs.messages().toString(), fOut.exists());
		assertTrue(frame.inFileWithCoords.isLOC());
		assertEquals(2, frame.inFileWithCoords.ciNumRangesInFile);
		assertEquals(3, frame.inFileWithCoords.getNumLocs(1));
		open(fOut, "location");
		assertEquals(2, frame.inFileWithCoords.ciNumRangesInFile);
	}

	/** A vector map imported from a column text file. */
	@Test
	public void importVectorFromColumnText() throws Exception {
		File fText = write("lines.txt", "ID E N\nhedge1 451000 231000\nhedge1 451020 231040\nhedge2 452000 232000\nhedge2 452030 232010\n");
		WindowAnswers.pickListItem("Vector map from column text file");
		WindowAnswers.chooseFile(fText);
		run(() -> frame.importForegroundButton_Click(null));
		run(() -> filePanel(ImportVectorFilePanel.class).jButtonOK.doClick());
		assertTrue(frame.inFileWithCoords.isVEC());
		assertTrue(frame.inFileWithCoords.getTotalLocs() >= 4);
	}

	/** Rasters imported from an ArcInfo ASCII grid and from Idrisi ASCII, saved as raster files and shown. */
	@Test
	public void importRasterFromAsciiGridAndIdrisi() throws Exception {
		File fGrid = write("grid.asc", "ncols 3\nnrows 2\nxllcorner 1000\nyllcorner 2000\ncellsize 10\nNODATA_value -9999\n1 2 2\n3 1 1\n");
		File fOut = new File(dir, "grid.rst");
		WindowAnswers.pickListItem("Raster map from ArcInfo ASCII Grid format");
		WindowAnswers.chooseFile(fGrid);
		run(() -> frame.importForegroundButton_Click(null));
		WindowAnswers.chooseFile(fOut);
		run(() -> filePanel(NewRasterFilePanel.class).jButtonOK.doClick());
		assertTrue(TestDialogs.messages().toString(), fOut.exists());
		assertTrue(frame.inFileWithCoords.isRST());
		assertEquals(3, frame.inFileWithCoords.ciRasterCols);
		assertEquals(2, frame.inFileWithCoords.ciRasterRows);

		run(() -> frame.clearForeground());
		write("idrisi.rdc", "file format : IDRISI Raster A.1\nfile type   : ascii\ncolumns     : 2\nrows        : 3\n"
			+ "min. X      : 1000\nmax. X      : 1020\nmin. Y      : 2000\nmax. Y      : 2030\nflag value  : 0\n");
		File fImg = write("idrisi.img", "1\n2\n2\n3\n1\n1\n");
		File fIdrisiOut = new File(dir, "idrout.rst");
		WindowAnswers.pickListItem("Raster map from Idrisi ASCII format");
		WindowAnswers.chooseFile(fImg);
		run(() -> frame.importForegroundButton_Click(null));
		WindowAnswers.chooseFile(fIdrisiOut);
		run(() -> filePanel(NewRasterFilePanel.class).jButtonOK.doClick());
		assertTrue(TestDialogs.messages().toString(), fIdrisiOut.exists());
		assertTrue(frame.inFileWithCoords.isRST());
		assertEquals(2, frame.inFileWithCoords.ciRasterCols);
		assertEquals(3, frame.inFileWithCoords.ciRasterRows);

		// closing the overwrite question keeps the file that is there
		byte[] fKept = Files.readAllBytes(fIdrisiOut.toPath());
		run(() -> frame.clearForeground());
		WindowAnswers.pickListItem("Raster map from ArcInfo ASCII Grid format");
		WindowAnswers.chooseFile(fGrid);
		run(() -> frame.importForegroundButton_Click(null));
		WindowAnswers.chooseFile(fIdrisiOut);
		TestDialogs.answer = Integer.valueOf(JOptionPane.CLOSED_OPTION);
		run(() -> filePanel(NewRasterFilePanel.class).jButtonOK.doClick());
		TestDialogs.answer = null;
		assertArrayEquals(fKept, Files.readAllBytes(fIdrisiOut.toPath()));
	}

	/** A PNG picture imported and georeferenced is saved as an image file and shown. */
	@Test
	public void importImage() throws Exception {
		File fPng = new File(dir, "photo.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", fPng);
		File fOut = new File(dir, "photo.ima");
		WindowAnswers.pickListItem("Image file from JPEG/GIF/PNG/BMP");
		WindowAnswers.chooseFile(fPng);
		run(() -> frame.importForegroundButton_Click(null));
		waitFor(() -> frame.jDialogNewFile != null && frame.jDialogNewFile.isShowing(), 5000);

		// the up arrow brings the top of the picture into view, so a marker on it moves down
		NewImageFilePanel fImagePanel = filePanel(NewImageFilePanel.class);
		run(() -> fImagePanel.redrawMarkers());
		java.awt.Component fMarker = null, fUp = null;
		for (java.awt.Component c : fImagePanel.getComponents()) {
			if (fMarker == null && c.isVisible() && c.getClass().getEnclosingClass() == NewImageFilePanel.Marker.class) fMarker = c;
			if (c instanceof MapButton && c.getLocation().equals(new java.awt.Point(30, 15))) fUp = c;
		}
		int fiMarkerY = fMarker.getY();
		MapAndChartJobsTest.press(fUp, 5, 5, 0, java.awt.event.MouseEvent.BUTTON1);
		run(() -> fImagePanel.redrawMarkers());
		assertTrue(fiMarkerY + " " + fMarker.getY(), fMarker.getY() > fiMarkerY);

		WindowAnswers.chooseFile(fOut);
		run(() -> filePanel(NewImageFilePanel.class).okButton.doClick());
		assertTrue(TestDialogs.messages().toString(), fOut.exists());
		assertTrue(frame.inFileWithCoords.isIMA());
		assertTrue(frame.cbDataLoaded);
	}

	/** A survival file made from a location file, one row per range, saved and exported. */
	@Test
	public void importSurvivalFromLocationFile() throws Exception {
		File fLoc = write("forsurvival.loc", TWO_LOC);
		File fOut = new File(dir, "forsurvival.srv");
		WindowAnswers.pickListItem("Survival file from Ranges location file");
		WindowAnswers.chooseFile(fLoc);
		WindowAnswers.chooseFile(fOut);
		run(() -> frame.importForegroundButton_Click(null));
		assertTrue(frame.inFileWithCoords.isSRV());
		assertEquals(2, frame.rangeDataPanel.jTableRanges.getRowCount());
		assertTrue(TestDialogs.messages().toString(), fOut.exists());

		// a survival file exports as text
		File fText = new File(dir, "survival.txt");
		WindowAnswers.chooseFile(fText);
		run(() -> frame.exportForegroundButton_Click(null));
		assertTrue(read(fText).contains("bird2"));
	}

	/** An edge file exported as a polygon shapefile and imported back as a vector map. */
	@Test
	public void exportEdgeAsShapefileAndImportItBack() throws Exception {
		open(write("toshape.edg", ONE_EDG), "edge");
		File fShp = new File(dir, "edgeshape.shp");
		WindowAnswers.pickListItem("ArcView Shapefile Polygon");
		WindowAnswers.chooseFile(fShp);
		run(() -> frame.exportForegroundButton_Click(null));
		assertTrue(fShp.exists());
		assertTrue(new File(dir, "edgeshape.dbf").exists());

		File fText = new File(dir, "edge.txt");
		WindowAnswers.pickListItem("Text file for display in Excel");
		WindowAnswers.chooseFile(fText);
		run(() -> frame.exportForegroundButton_Click(null));
		assertTrue(read(fText).contains("bird1"));

		run(() -> frame.clearForeground());
		WindowAnswers.pickListItem("Vector map from ArcView shapefile");
		WindowAnswers.chooseFile(fShp);
		run(() -> frame.importForegroundButton_Click(null));
		assertTrue(frame.inFileWithCoords.isVES());
		assertEquals(1, frame.inFileWithCoords.ciNumElementsInFile);
	}

	/** A location file exported as text, KML and shapefiles; the points imported back. */
	@Test
	public void exportLocationsAndImportPointsShapefile() throws Exception {
		open(write("toexport.loc", TWO_LOC), "location");
		File fText = new File(dir, "exported.txt");
		WindowAnswers.pickListItem("Text file");
		WindowAnswers.chooseFile(fText);
		run(() -> frame.exportForegroundButton_Click(null));
		assertTrue(read(fText).contains("452040.5"));

		File fKml = new File(dir, "exported.kml");
		WindowAnswers.pickListItem("KML");
		WindowAnswers.chooseFile(fKml);
		run(() -> frame.exportForegroundButton_Click(null));
		assertTrue(read(fKml).contains("<kml"));

		// a file without UTM parameters is not exported as KML
		open(write("noutm.loc", OTHER_LOC), "location");
		WindowAnswers.pickListItem("KML");
		run(() -> frame.exportForegroundButton_Click(null));
		assertTrue(TestDialogs.shown("without UTM parameters"));
		// one range goes out as points, the header giving the file's length in 16-bit words
		WindowAnswers.pickListItem("ArcView Shapefile");
		WindowAnswers.chooseFile(new File(dir, "one.shp"));
		run(() -> frame.exportForegroundButton_Click(null));
		File fOne = new File(dir, "one_r1.shp");
		assertEquals(fOne.length(), 2 * ByteBuffer.wrap(Files.readAllBytes(fOne.toPath())).getInt(24));
		open(write("toexport.loc", TWO_LOC), "location");

		File fShp = new File(dir, "points.shp");
		WindowAnswers.pickListItem("ArcView Shapefile");
		WindowAnswers.chooseFile(fShp);
		run(() -> frame.exportForegroundButton_Click(null));
		assertTrue(fShp.exists());

		run(() -> frame.clearForeground());
		File fOut = new File(dir, "frompoints.loc");
		WindowAnswers.pickListItem("Location file from ArcView points shapefile");
		WindowAnswers.chooseFile(fShp);
		run(() -> frame.importForegroundButton_Click(null));
		WindowAnswers.chooseFile(fOut);
		run(() -> filePanel(ImportLocationFilePanel.class).jButtonOK.doClick());
		assertTrue(TestDialogs.messages().toString(), fOut.exists());
		assertEquals(8, frame.inFileWithCoords.getTotalLocs());
	}

	/** A raster exported as an ASCII grid. */
	@Test
	public void exportRasterAsAsciiGrid() throws Exception {
		WindowAnswers.pickListItem("Raster map file");
		run(() -> frame.newForegroundButton_Click(null));
		run(() -> filePanel(NewRasterFilePanel.class).jButtonOK.doClick());
		File fOut = new File(dir, "exported.asc");
		WindowAnswers.chooseFile(fOut);
		run(() -> frame.exportForegroundButton_Click(null));
		assertTrue(read(fOut).toLowerCase().contains("ncols"));
	}

	/** Modify changes a location file's settings and keeps its labels and ranges. */
	@Test
	public void modifyLocationFile() throws Exception {
		open(write("tomodify.loc", TWO_LOC), "location");
		run(() -> frame.modifyForegroundButton_Click(null));
		run(() -> {
			NewLocationFilePanel fPanel = filePanel(NewLocationFilePanel.class);
			java.lang.reflect.Field fScale = NewLocationFilePanel.class.getDeclaredField("jTextFieldScale");
			fScale.setAccessible(true);
			assertEquals("1", ((javax.swing.JTextField) fScale.get(fPanel)).getText());
			((javax.swing.JTextField) fScale.get(fPanel)).setText("10");
			fPanel.jButtonOK.doClick();
		});
		assertEquals(10, frame.inFileWithCoords.ciScale);
		assertNull(frame.jDialogNewFile);
		assertTrue(frame.inFileWithCoords.isLOC());
		assertEquals(3, frame.inFileWithCoords.ciNumAgeLabels);
		assertEquals(2, frame.rangeDataPanel.jTableRanges.getRowCount());
	}

	/** Sample and merge of location files; files with other labels are not merged. */
	@Test
	public void sampleAndMergeLocationFiles() throws Exception {
		File fLoc = write("tosample.loc", TWO_LOC);
		open(fLoc, "location");
		File fSample = new File(dir, "sampled.loc");
		WindowAnswers.onWindow(SelectionPanel.class, w -> WindowAnswers.button(w, "OK").doClick());
		WindowAnswers.chooseFile(fSample);
		run(() -> frame.modifyForegroundButton_Click(null));
		run(() -> filePanel(NewLocationFilePanel.class).jButtonSample.doClick());
		assertTrue(fSample.exists());
		assertEquals(fSample.getPath(), frame.foregroundFileTextField.getText());
		assertEquals(2, frame.inFileWithCoords.ciNumRangesInFile);

		File fMerged = new File(dir, "merged.loc");
		WindowAnswers.chooseFile(write("more.loc", MORE_LOC));
		WindowAnswers.chooseFile(fMerged);
		run(() -> frame.modifyForegroundButton_Click(null));
		run(() -> filePanel(NewLocationFilePanel.class).jButtonMerge.doClick());
		assertTrue(fMerged.exists());
		assertEquals(fMerged.getPath(), frame.foregroundFileTextField.getText());
		assertEquals(3, frame.inFileWithCoords.ciNumRangesInFile);
		assertEquals("bird3", frame.inFileWithCoords.getLabelID(2));

		WindowAnswers.chooseFile(write("other.loc", OTHER_LOC));
		run(() -> frame.modifyForegroundButton_Click(null));
		run(() -> filePanel(NewLocationFilePanel.class).jButtonMerge.doClick());
		assertTrue(TestDialogs.shown("cannot be merged"));
		assertEquals(3, frame.inFileWithCoords.ciNumRangesInFile);
	}

	/** Sample and merge of edge files. */
	@Test
	public void sampleAndMergeEdgeFiles() throws Exception {
		open(write("tosample.edg", ONE_EDG), "edge");
		File fSample = new File(dir, "sampled.edg");
		WindowAnswers.onWindow(SelectionPanel.class, w -> WindowAnswers.button(w, "OK").doClick());
		WindowAnswers.chooseFile(fSample);
		run(() -> frame.modifyForegroundButton_Click(null));
		run(() -> filePanel(NewEdgeFilePanel.class).jButtonSample.doClick());
		assertTrue(fSample.exists());
		assertTrue(frame.inFileWithCoords.isEDG());

		File fMerged = new File(dir, "merged.edg");
		WindowAnswers.chooseFile(write("two.edg", TWO_EDG));
		WindowAnswers.chooseFile(fMerged);
		run(() -> frame.modifyForegroundButton_Click(null));
		run(() -> filePanel(NewEdgeFilePanel.class).jButtonMerge.doClick());
		assertTrue(fMerged.exists());
		assertEquals(2, frame.inFileWithCoords.ciNumRangesInFile);
	}

	/** Save with no file loaded asks for no file and writes nothing. */
	@Test
	public void saveWithNoFileLoadedDoesNothing() throws Exception {
		File fOut = new File(dir, "nothing.loc");
		WindowAnswers.chooseFile(fOut);
		run(() -> frame.saveButtonActionPerformed(null));
		assertEquals(1, WindowAnswers.pending());
		assertFalse(fOut.exists());
	}

	/** Ranges added, corrected and deleted in the grid, locations deleted, pasted and copied. */
	@Test
	public void editRangesAndLocationsInTheGrids() throws Exception {
		open(write("toedit.loc", TWO_LOC), "location");
		RangeDataPanel fPanel = frame.rangeDataPanel;
		run(() -> {
			fPanel.jTableRanges.setRowSelectionInterval(1, 1);
			fPanel.jButtonAddRange.doClick();
		});
		assertEquals(3, frame.inFileWithCoords.ciNumRangesInFile);
		assertEquals(3, fPanel.jTableRanges.getRowCount());
		assertEquals(2, fPanel.jTableRanges.getSelectedRow());

		run(() -> fPanel.jTableRanges.setValueAt("bird9", 2, 1));
		assertEquals("bird9", frame.inFileWithCoords.getLabelID(2));
		// a month that is no number: the prompt quotes it, Cancel's -9 goes into the month, the rest of the row stays
		run(() -> fPanel.jTableRanges.setValueAt("May", 0, 4));
		assertTrue(TestDialogs.messages().toString(), TestDialogs.shown("label no. 4 label entry = May"));
		assertEquals(-9, frame.inFileWithCoords.getLabelMonth(0));
		assertEquals(2010, frame.inFileWithCoords.getLabelYear(0));
		assertEquals(451000, frame.inFileWithCoords.getLabelNestE(0), 0);

		// closing the question deletes nothing; Yes deletes
		TestDialogs.answer = Integer.valueOf(JOptionPane.CLOSED_OPTION);
		run(() -> {
			fPanel.jTableRanges.setRowSelectionInterval(2, 2);
			fPanel.jButtonDeleteRangeActionPerformed(null);
		});
		TestDialogs.answer = null;
		assertEquals(3, frame.inFileWithCoords.ciNumRangesInFile);
		run(() -> fPanel.jButtonDeleteRangeActionPerformed(null));
		assertEquals(2, frame.inFileWithCoords.ciNumRangesInFile);

		run(() -> {
			fPanel.jTableRanges.setRowSelectionInterval(0, 0);
			fPanel.jTableLocations.setRowSelectionInterval(3, 3);
			fPanel.jButtonDeleteLocationMouseClicked(null);
		});
		assertEquals(3, frame.inFileWithCoords.getNumLocs(0));

		// copy two locations of range 1 and paste them after the locations of range 2
		KeyStroke fCopy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		KeyStroke fPaste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		run(() -> {
			JTable fTable = RangeDataPanel.jTableLocations;
			fTable.changeSelection(0, 1, false, false);
			fTable.changeSelection(1, 2, false, true);
			SwingUtilities.notifyAction(fTable.getActionMap().get(fTable.getInputMap(JComponent.WHEN_FOCUSED).get(fCopy)), fCopy,
					new KeyEvent(fTable, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, 'c'), fTable, InputEvent.CTRL_DOWN_MASK);
			fPanel.jTableRanges.setRowSelectionInterval(1, 1);
			fTable.changeSelection(4, 1, false, false);
			SwingUtilities.notifyAction(fTable.getActionMap().get(fTable.getInputMap(JComponent.WHEN_FOCUSED).get(fPaste)), fPaste,
					new KeyEvent(fTable, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_V, 'v'), fTable, InputEvent.CTRL_DOWN_MASK);
		});
		assertEquals(6, frame.inFileWithCoords.getNumLocs(1));
		assertEquals(frame.inFileWithCoords.getE(0, 1), frame.inFileWithCoords.getE(1, 5), 0.01);
		assertEquals(frame.inFileWithCoords.getN(0, 1), frame.inFileWithCoords.getN(1, 5), 0.01);

		// an E that is no number goes to 0, and the N beside it stays
		run(() -> {
			fPanel.jTableRanges.setRowSelectionInterval(0, 0);
			RangeDataPanel.jTableLocations.setValueAt("x", 0, 1);
		});
		assertEquals(0, frame.inFileWithCoords.getE(0, 0), 0);
		assertEquals(231020.5, frame.inFileWithCoords.getN(0, 0), 0.01);
	}
}
