/*
 * Drives the program's main window through its background, map, chart, statistics, log and help
 * features by setting combo boxes, clicking buttons and dispatching mouse events, then checking
 * fields, dialogs and the pixels the map draws. One shared frame is started once for the class and
 * reset before every test, so no test may rely on what an earlier one opened. The helpers convert
 * between map pixels and the coordinates the coordinates label prints, render the map panel into
 * an image, and count or compare its pixels. Most map checks compare one rendering or span with
 * another rather than with fixed values. File and list answers are set up with WindowAnswers
 * before the action that asks for them.
 */
package ranges;

import static org.junit.Assert.*;
import static ranges.MainFrameJobsTest.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the background panel, the map, the charts and the Statistics, Log and Help buttons
 * (JOBS §1 C-E), on the MainFrame MainFrameJobsTest starts, reset between tests.
 */
public class MapAndChartJobsTest {

	/** Two ranges with time LQVs YY MO DD HH MI, one location an hour. */
	static final String TIMED_LOC =
		"bird1 3 1 5 2010 -9 -9\n"
		+ "3 451000 231000 2010 5 1 10 0 451100 231050 2010 5 1 11 0 451200 231000 2010 5 1 12 0 -1 -1\n"
		+ "bird2 2 2 5 2010 -9 -9\n"
		+ "3 451500 231500 2010 5 1 10 30 451400 231600 2010 5 1 11 30 451300 231700 2010 5 1 12 30 -1 -1\n"
		+ "-1\n\n"
		+ "~ 0 3 2 5 451000 451500 231000 231700 2 1 0 3 0 0 0 0 0 77 0 1 J Y A M F YY MO DD HH MI 2010-2010 5-5 1-1 10-12 0-30 0\n";

	/**
	 * Runs once for the whole class, so every test uses the same frame that startOnce creates.
	 */
	@BeforeClass
	public static void startProgram() throws Exception {
		startOnce();
	}

	/**
	 * resetProgram runs before each test, so each test starts from the state it leaves rather than
	 * from what the previous test opened.
	 */
	@Before
	public void reset() throws Exception {
		resetProgram();
	}

	/** Sends a mouse press and its release to the component. */
	static void press(Component target, int x, int y, int modifiers, int button) throws Exception {
		// Both events use the same point, modifiers and button with a click count of 1, and no
		// MOUSE_CLICKED event is sent. Callers pass masks such as SHIFT_DOWN_MASK or
		// CTRL_DOWN_MASK in modifiers to pick the action the map takes.
		run(() -> {
			target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), modifiers, x, y, 1, false, button));
			target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), modifiers, x, y, 1, false, button));
		});
	}

	/** The map coordinates the coordinates label shows for a pixel of the map. */
	static double[] mapCoordinatesAt(int x, int y) throws Exception {
		MapPanel fMap = frame.mapPanel;
		// A move event makes the map write the coordinates under (x, y) into coordinatesLabel,
		// which is read straight after.
		run(() -> fMap.dispatchEvent(new MouseEvent(fMap, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, y, 0, false)));
		// Tags are turned into spaces, then "E:" is dropped and the text is split at "N:". For
		// example, "<html>E: 451000<br>N: 231000</html>" gives " 451000 " and " 231000 ", returned
		// as {east, north}.
		String fsText = fMap.coordinatesLabel.getText().replaceAll("<[^>]*>", " ");
		String[] fs = fsText.replace("E:", "").split("N:");
		return new double[] {Double.parseDouble(fs[0].trim()), Double.parseDouble(fs[1].trim())};
	}

	/** The map pixel of a data point, worked out from the coordinates the map shows. */
	static Point pixelOf(double e, double n) throws Exception {
		// Samples two pixels 100 apart on both axes. The zoom, in pixels per map unit, comes from
		// the east difference alone, so it assumes both axes share one scale.
		double[] fd0 = mapCoordinatesAt(0, 0);
		double[] fd1 = mapCoordinatesAt(100, 100);
		double fdZoom = 100 / (fd1[0] - fd0[0]);
		// y uses top north minus n because north falls as y grows. For example, if (0,0) shows E
		// 451000 N 231100 and (100,100) shows E 451050, the zoom is 2, and E 451030.5 N 231060.5
		// maps to (61, 79).
		return new Point((int) Math.round((e - fd0[0]) * fdZoom), (int) Math.round((fd0[1] - n) * fdZoom));
	}

	/** The map as drawn now. */
	static BufferedImage mapImage() throws Exception {
		// Paints the panel into a new RGB image the size of the panel, so tests can inspect what
		// the map draws without a screen capture.
		return onEDT(() -> {
			BufferedImage fImage = new BufferedImage(frame.mapPanel.getWidth(), frame.mapPanel.getHeight(), BufferedImage.TYPE_INT_RGB);
			frame.mapPanel.paint(fImage.getGraphics());
			return fImage;
		});
	}

	/**
	 * Returns false at the first pixel that differs. b must be at least as large as a, or getRGB
	 * throws.
	 */
	static boolean samePixels(BufferedImage a, BufferedImage b) {
		for (int x = 0; x < a.getWidth(); x++)
			for (int y = 0; y < a.getHeight(); y++)
				if (a.getRGB(x, y) != b.getRGB(x, y)) return false;
		return true;
	}

	/**
	 * Counts only from column 80 and row 40 onward; pixels left of or above that corner are not
	 * counted.
	 */
	static int nonWhitePixels(BufferedImage image) {
		int fiCount = 0;
		for (int x = 80; x < image.getWidth(); x++)
			for (int y = 40; y < image.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xffffff) != 0xffffff) fiCount++;
		return fiCount;
	}

	// ---------------------------------------------------------------- C. background

	/** A background opened under the data, restyled, clipped to selected and closed. */
	@Test
	public void backgroundOpenedRestyledAndClosed() throws Exception {
		// Opens a location file as the foreground first, so the edge file is loaded as a
		// background under it.
		open(write("fore.loc", TWO_LOC), "location");
		File fEdg = write("back.edg", ONE_EDG);
		WindowAnswers.chooseFile(fEdg);
		run(() -> frame.openBackgroundButton_Click(null));
		assertTrue(frame.cbBackgroundLoaded);
		assertTrue(frame.backgroundInFileWithCoords.isEDG());
		assertEquals("full", frame.backgroundDisplayOptionsComboBox.getSelectedItem());
		assertTrue(frame.displayBackground());

		// "faint" keeps the background shown but faint; "hide" stops it being drawn and also hides
		// the clipping combo box.
		run(() -> frame.backgroundDisplayOptionsComboBox.setSelectedItem("faint"));
		assertTrue(frame.faintBackground());
		run(() -> frame.backgroundDisplayOptionsComboBox.setSelectedItem("hide"));
		assertFalse(frame.displayBackground());
		assertFalse(frame.backgroundClippedOptionsComboBox.isVisible());

		// Closing must both clear the loaded flag and empty the background data, leaving zero
		// locations.
		run(() -> WindowAnswers.button(frame, "close").doClick());
		assertFalse(frame.cbBackgroundLoaded);
		assertTrue(frame.backgroundInFileWithCoords.getTotalLocs() == 0);

		// the sample's edges over its locations, range for range: the background can show only
		// the ranges selected in the table
		String fsSample = Settings.initialDataDirectory();
		open(new File(fsSample + "blackbird.loc"), "location");
		// loadBackgroundFile takes a path directly, so no file answer is set up for this load.
		run(() -> frame.loadBackgroundFile(fsSample + "blackbird_x.edg"));
		assertTrue(frame.backgroundClippedOptionsComboBox.isVisible());
		assertEquals("selected", frame.backgroundClippedOptionsComboBox.getItemAt(1));
		// One range is selected before the first count, so the "selected" clipping below has fewer
		// ranges to draw than the unclipped view.
		run(() -> frame.rangeDataPanel.jTableRanges.setRowSelectionInterval(0, 0));
		int fiAll = nonWhitePixels(mapImage());
		run(() -> frame.backgroundClippedOptionsComboBox.setSelectedItem("selected"));
		assertTrue(frame.selectedOnlyBackground());
		assertTrue(nonWhitePixels(mapImage()) < fiAll);
	}

	/** A raster is refused as the background of a raster; opened after an edge background, it keeps its own extent. */
	@Test
	public void rasterRefusedAsBackgroundOfRaster() throws Exception {
		// The list answer picks the raster type in the list that newForegroundButton_Click shows;
		// the OK click then creates a raster foreground.
		WindowAnswers.pickListItem("Raster map file");
		run(() -> frame.newForegroundButton_Click(null));
		run(() -> WindowAnswers.find(frame.jDialogNewFile, NewRasterFilePanel.class).jButtonOK.doClick());
		File fRst = new File(dir, "back.rst");
		WindowAnswers.chooseFile(fRst);
		run(() -> frame.saveButtonActionPerformed(null));
		assertTrue(fRst.exists());
		// With a raster as the foreground, loading a raster as the background must show a refusal
		// dialog and leave nothing loaded.
		run(() -> frame.loadBackgroundFile(fRst.getPath()));
		assertTrue(TestDialogs.shown("cannot be used as a background"));
		assertFalse(frame.cbBackgroundLoaded);

		// fBack is taken before the later open, so the final assertion passes only if the raster
		// is loaded into this same background object. The raster extent is saved now because
		// opening fore.loc replaces the foreground.
		InFileWithCoords fBack = frame.backgroundInFileWithCoords, fRaster = frame.inFileWithCoords;
		double[] fdRasterExtent = {fRaster.cdMinE, fRaster.cdMaxE, fRaster.cdMinN, fRaster.cdMaxN};
		open(write("fore.loc", TWO_LOC), "location");
		File fEdg = write("back.edg", ONE_EDG);
		// An edge background is loaded first, so the raster opened next replaces an edge
		// background and must take its own extent, not the edge file's.
		run(() -> frame.loadBackgroundFile(fEdg.getPath()));
		WindowAnswers.chooseFile(fRst);
		run(() -> frame.openBackgroundButton_Click(null));
		assertArrayEquals(fdRasterExtent, new double[]{fBack.cdMinE, fBack.cdMaxE, fBack.cdMinN, fBack.cdMaxN}, 1e-6);
	}

	// ---------------------------------------------------------------- D. map, charts, images

	/** The scroll, zoom and fit buttons, dragging, area zoom and the wheel move the map under the coordinates shown. */
	@Test
	public void mapButtonsScrollZoomAndFit() throws Exception {
		open(write("navigate.loc", TWO_LOC), "location");
		MapPanel fMap = frame.mapPanel;
		// The coordinates at (200, 200) after opening are the reference for the scroll, fit and
		// drag checks.
		double[] fdStart = mapCoordinatesAt(200, 200);
		assertTrue(fMap.coordinatesLabel.isVisible());

		// (5, 5) is inside the button's own coordinates. Scrolling left must lower east and leave
		// north unchanged within 0.01.
		press(MapButtonAt.find(fMap, "Scroll left"), 5, 5, 0, MouseEvent.BUTTON1);
		double[] fdLeft = mapCoordinatesAt(200, 200);
		assertTrue(fdLeft[0] < fdStart[0]);
		assertEquals(fdStart[1], fdLeft[1], 0.01);

		press(MapButtonAt.find(fMap, "Zoom in"), 5, 5, 0, MouseEvent.BUTTON1);
		double[] fdA = mapCoordinatesAt(0, 0), fdB = mapCoordinatesAt(100, 0);
		double fdSpanIn = fdB[0] - fdA[0];
		press(MapButtonAt.find(fMap, "Zoom out"), 5, 5, 0, MouseEvent.BUTTON1);
		fdA = mapCoordinatesAt(0, 0);
		fdB = mapCoordinatesAt(100, 0);
		// Zooming out after zooming in must widen a 100-pixel span by ZOOM_STEP. If the zoomed-in
		// span is s map units, the span afterwards is s × ZOOM_STEP.
		assertEquals(fdSpanIn * MapPanel.ZOOM_STEP, fdB[0] - fdA[0], 0.05);

		// Fit must return to the view seen right after opening, which shows that opening a file
		// fits the map.
		press(MapButtonAt.find(fMap, "Zoom to fit"), 5, 5, 0, MouseEvent.BUTTON1);
		double[] fdFit = mapCoordinatesAt(200, 200);
		assertEquals(fdStart[0], fdFit[0], 0.01);
		assertEquals(fdStart[1], fdFit[1], 0.01);

		// a left drag pans: the point under the pointer follows it
		run(() -> {
			// The move, press, drag and release carry time 0, and the press and drag carry
			// BUTTON1_DOWN_MASK. After a 50-pixel drag, (250, 200) must show the east that (200,
			// 200) showed before.
			fMap.dispatchEvent(new MouseEvent(fMap, MouseEvent.MOUSE_MOVED, 0, 0, 200, 200, 0, false));
			fMap.dispatchEvent(new MouseEvent(fMap, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 200, 200, 1, false, MouseEvent.BUTTON1));
			fMap.dispatchEvent(new MouseEvent(fMap, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 250, 200, 1, false, MouseEvent.BUTTON1));
			fMap.dispatchEvent(new MouseEvent(fMap, MouseEvent.MOUSE_RELEASED, 0, 0, 250, 200, 1, false, MouseEvent.BUTTON1));
		});
		double[] fdDragged = mapCoordinatesAt(250, 200);
		assertEquals(fdStart[0], fdDragged[0], 0.01);

		// a right drag over an area zooms in on it; the wheel zooms back out
		double fdSpanFit = mapCoordinatesAt(100, 0)[0] - mapCoordinatesAt(0, 0)[0];
		run(() -> {
			// A right drag from (100, 100) to (200, 150) marks a 100 by 50 pixel area; zooming to
			// it must more than halve the span of 100 pixels.
			fMap.dispatchEvent(new MouseEvent(fMap, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 100, 100, 1, false, MouseEvent.BUTTON3));
			fMap.dispatchEvent(new MouseEvent(fMap, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON3_DOWN_MASK, 200, 150, 1, false, MouseEvent.BUTTON3));
			fMap.dispatchEvent(new MouseEvent(fMap, MouseEvent.MOUSE_RELEASED, 0, 0, 200, 150, 1, false, MouseEvent.BUTTON3));
		});
		double fdSpanArea = mapCoordinatesAt(100, 0)[0] - mapCoordinatesAt(0, 0)[0];
		assertTrue(fdSpanArea < fdSpanFit / 2);
		// One wheel unit with a positive rotation zooms out by one ZOOM_STEP from the area view.
		run(() -> fMap.dispatchEvent(new MouseWheelEvent(fMap, MouseEvent.MOUSE_WHEEL, 0, 0, 200, 200, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
		assertEquals(fdSpanArea * MapPanel.ZOOM_STEP, mapCoordinatesAt(100, 0)[0] - mapCoordinatesAt(0, 0)[0], 0.05);
	}

	/** Finds a map button by its tool tip. */
	static class MapButtonAt {
		/**
		 * Checks only the direct children of c and returns the first whose tool tip matches
		 * exactly, or null if none does.
		 */
		static MapButton find(java.awt.Container c, String tip) {
			for (Component child : c.getComponents())
				if (child instanceof MapButton && tip.equals(((MapButton) child).getToolTipText())) return (MapButton) child;
			return null;
		}
	}

	/** Display all ranges draws more than the selected range alone; colour options redraw. */
	@Test
	public void displayOptionsChangeTheMap() throws Exception {
		open(write("display.loc", TWO_LOC), "location");
		MapPanel fMap = frame.mapPanel;
		assertTrue(fMap.displayComboBox.isVisible());
		// The selected-range count is the baseline that "display all ranges" must exceed.
		run(() -> fMap.displayComboBox.setSelectedItem("display selected range(s)"));
		int fiSelected = nonWhitePixels(mapImage());
		run(() -> fMap.displayComboBox.setSelectedItem("display all ranges"));
		int fiAll = nonWhitePixels(mapImage());
		// On failure the message shows both pixel counts.
		assertTrue(fiSelected + " " + fiAll, fiAll > fiSelected);
		run(() -> fMap.displayComboBox.setSelectedItem("display all as paths"));
		assertTrue(nonWhitePixels(mapImage()) > 0);
		// The path view and the colour-by-sex option are only checked to draw something, not
		// compared with another view.
		run(() -> fMap.lineColourComboBox.setSelectedItem("sex"));
		assertTrue(nonWhitePixels(mapImage()) > 0);
	}

	/** Animation by sequence and by time steps on with the timer. */
	@Test
	public void animationBySequenceAndByTime() throws Exception {
		open(write("timed.loc", TIMED_LOC), "location");
		MapPanel fMap = frame.mapPanel;
		// Choosing an animation option must also show the speed combo box.
		run(() -> fMap.displayComboBox.setSelectedItem("animate locations by sequence"));
		assertTrue(fMap.animationSpeedComboBox.isVisible());
		BufferedImage fImage1 = mapImage();
		boolean fbChanged = false;
		// Polls up to 30 times, 120 ms apart, until a rendering differs from the first one.
		for (int i = 0; i < 30 && !fbChanged; i++) {
			Thread.sleep(120);
			fbChanged = !samePixels(fImage1, mapImage());
		}
		assertTrue(fbChanged);

		run(() -> fMap.displayComboBox.setSelectedItem("animate locations by time"));
		// TIMED_LOC has the time LQVs YY MO DD HH MI, so no refusal to animate by time may appear.
		assertFalse(TestDialogs.shown("can't animate by time"));
		mapImage();
		String fsTime1 = fMap.timeLabel.getText();
		// The map is rendered before each read of timeLabel, for up to 30 rounds, until the label
		// text changes.
		for (int i = 0; i < 30 && fsTime1.equals(fMap.timeLabel.getText()); i++) {
			Thread.sleep(120);
			mapImage();
		}
		assertTrue(fMap.timeLabel.isVisible());
		// The first time shown must contain the data's year, 2010, and must change as the
		// animation steps on.
		assertTrue(fsTime1, fsTime1.contains("2010"));
		assertNotEquals(fsTime1, fMap.timeLabel.getText());
		// Leaving the animation options must hide the speed combo box again.
		run(() -> fMap.displayComboBox.setSelectedItem("display all ranges"));
		assertFalse(fMap.animationSpeedComboBox.isVisible());
	}

	/** Shift-click on the map selects the nearest location of the range in the table. */
	@Test
	public void shiftClickSelectsTheNearestLocation() throws Exception {
		open(write("select.loc", TWO_LOC), "location");
		// pixelOf derives the pixel from the coordinates the map prints, so the click follows the
		// current zoom and pan. The press lands one pixel east of that point.
		Point fPixel = pixelOf(451030.5, 231060.5);
		press(frame.mapPanel, fPixel.x + 1, fPixel.y, InputEvent.SHIFT_DOWN_MASK, MouseEvent.BUTTON1);
		assertEquals(2, frame.rangeDataPanel.jTableLocations.getSelectedRow());
	}

	/** Digitising is refused in the demo and adds no location. */
	@Test
	public void digitisingRefusedInTheDemo() throws Exception {
		open(write("digitise.loc", TWO_LOC), "location");
		// A control-click with the left button must show the refusal, and one with the right
		// button must not add a location either: range 0 keeps 4.
		press(frame.mapPanel, 300, 200, InputEvent.CTRL_DOWN_MASK, MouseEvent.BUTTON1);
		assertTrue(TestDialogs.shown("digitising is not enabled"));
		press(frame.mapPanel, 300, 200, InputEvent.CTRL_DOWN_MASK, MouseEvent.BUTTON3);
		assertEquals(4, frame.inFileWithCoords.getNumLocs(0));
		assertEquals("DEMO", Err.USER);
	}

	/** The map saved as png, jpeg, gif and bitmap and copied to the clipboard, controls back after. */
	@Test
	public void mapSavedAsImagesAndCopied() throws Exception {
		open(write("image.loc", TWO_LOC), "location");
		MapPanel fMap = frame.mapPanel;
		// Each pair holds the list item to pick and the output file name.
		String[][] fsTypes = {{"save as png (best quality for size)", "map.png"}, {"save as jpeg", "map.jpg"},
			{"save as gif", "map.gif"}, {"save as bitmap", "map.bmp"}};
		for (String[] fsType : fsTypes) {
			File fOut = new File(dir, fsType[1]);
			WindowAnswers.pickListItem(fsType[0]);
			WindowAnswers.chooseFile(fOut);
			run(() -> frame.saveMapAsImageFile(fMap));
			// ImageIO.read returns null when no reader accepts the file, so assertNotNull checks
			// that each file is a readable image. Its width must match the panel's.
			BufferedImage fImage = ImageIO.read(fOut);
			assertNotNull(fsType[1], fImage);
			assertEquals(fMap.getWidth(), fImage.getWidth());
		}
		// After the saves the display combo box must be visible again, so the hidden controls are
		// restored.
		assertTrue(fMap.displayComboBox.isVisible());

		WindowAnswers.pickListItem("copy to clipboard");
		run(() -> frame.saveMapAsImageFile(fMap));
		assertTrue(TestDialogs.shown("copied to the clipboard"));
		// The clipboard must offer the image flavour after the copy.
		assertTrue(Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor));
	}

	/** hideControls hides the controls for the capture and showControls gives back each one's visibility. */
	@Test
	public void controlsHiddenForTheCaptureAndRestored() throws Exception {
		open(write("controls.loc", TWO_LOC), "location");
		MapPanel fMap = frame.mapPanel;
		// Hiding and restoring run in one block, so the checks see both states without a repaint
		// in between.
		run(() -> {
			boolean fbComboShown = fMap.displayComboBox.isVisible();
			boolean fbTimeShown = fMap.timeLabel.isVisible();
			// hideControls returns each child's earlier visibility. showControls takes that map
			// back, restores the same visibility and clears snapshotMode and paintScaleBar, which
			// hideControls(true) set.
			Map<Component, Boolean> fStatus = fMap.hideControls(true);
			for (Component c : fMap.getComponents()) assertFalse(c.isVisible());
			assertTrue(fMap.snapshotMode);
			assertTrue(fMap.paintScaleBar);
			fMap.showControls(fStatus);
			assertEquals(fbComboShown, fMap.displayComboBox.isVisible());
			assertEquals(fbTimeShown, fMap.timeLabel.isVisible());
			assertFalse(fMap.snapshotMode);
			assertFalse(fMap.paintScaleBar);
		});
	}

	/** An incremental stats file opens its location file with its chart, and the chart saves as png. */
	@Test
	public void incrementalFileShowsItsChart() throws Exception {
		File fLoc = write("incsource.loc", TWO_LOC);
		// The closing line names fLoc's path, so opening the .inc file loads that location file.
		// The text field still shows the .inc path.
		File fInc = write("areas.inc", "ID AGE SEX MONTH YEAR FOC-E FOC-N 3 4 end\n"
			+ "bird1 3 1 5 2010 451000 231000 100 150 200 0\n"
			+ "bird2 2 2 6 2010 -9 -9 120 160 210 0\n"
			+ "-1\n\n"
			+ "~ 50 " + fLoc.getPath() + " 50\n");
		WindowAnswers.chooseFile(fInc);
		run(() -> frame.openForegroundButton_Click(null));
		assertEquals(fInc.getPath(), frame.foregroundFileTextField.getText());
		assertTrue(frame.inFileWithCoords.isLOC());
		assertNotNull(frame.rangeDataPanel.chartFrame);
		assertTrue(frame.rangeDataPanel.chartFrame.isShowing());
		assertTrue(frame.rangeDataPanel.chartButtonPane.isVisible());

		ChartPanel fChart = WindowAnswers.find(frame.rangeDataPanel.chartFrame, ChartPanel.class);
		File fOut = new File(dir, "chart.png");
		WindowAnswers.pickListItem("save as png (best quality for size)");
		WindowAnswers.chooseFile(fOut);
		// saveMapAsImageFile also accepts the chart panel, with the same list and file answers as
		// for the map.
		run(() -> frame.saveMapAsImageFile(fChart));
		assertNotNull(ImageIO.read(fOut));

		// After the chart is closed, the chart button must open the chart frame again.
		run(() -> frame.rangeDataPanel.closeChart());
		run(() -> frame.rangeDataPanel.jButtonChart.doClick());
		assertTrue(frame.rangeDataPanel.chartFrame.isShowing());
	}

	/** A Kaplan-Meier graph file opens straight into its chart. */
	@Test
	public void kaplanMeierFileShowsItsChart() throws Exception {
		File fKms = write("survival.kms", "3 1.0 0.0 0.0 0.8 0.05 0.1 0.6 0.08 0.2\n-1\n\n~ 801 0 3 1 set1 01/01/2010 01/04/2010 801 ");
		WindowAnswers.chooseFile(fKms);
		run(() -> frame.openForegroundButton_Click(null));
		// The failure message lists the dialogs shown, so a rejected file shows its reason.
		assertEquals(TestDialogs.messages().toString(), fKms.getPath(), frame.foregroundFileTextField.getText());
		assertTrue(frame.inFileWithCoords.isKMS());
		assertNotNull(frame.rangeDataPanel.chartFrame);
		assertTrue(frame.rangeDataPanel.chartFrame.isShowing());
	}

	// ---------------------------------------------------------------- E. statistics, log, help

	/** Statistics shows the table of a stats file opened in it. */
	@Test
	public void statisticsOpensAStatsFileIntoTheTable() throws Exception {
		// A CSV file with a quoted header and two rows must fill two table rows.
		File fCsv = write("stats.csv", "\"ID\",\"AREA\"\n\"bird1\",12.5\n\"bird2\",20\n");
		run(() -> WindowAnswers.button(frame.buttonPanel, "Statistics").doClick());
		assertTrue(frame.buttonPanel.statisticsFrame.isShowing());
		WindowAnswers.chooseFile(fCsv);
		run(() -> WindowAnswers.button(frame.buttonPanel.statisticsPanel, "open").doClick());
		assertEquals(2, frame.buttonPanel.statisticsPanel.jTable.getRowCount());
		// The ID lands in column 1 and the area in column 2, and the area is compared as the
		// string "12.5".
		assertEquals("bird1", frame.buttonPanel.statisticsPanel.jTable.getValueAt(0, 1));
		assertEquals("12.5", frame.buttonPanel.statisticsPanel.jTable.getValueAt(0, 2));
	}

	/** The log keeps the progress of every run and moves into each new Log dialog. */
	@Test
	public void logKeepsEveryRun() throws Exception {
		LogPanel fLog = frame.buttonPanel.logPanel;
		File fProgress = new File(Settings.progressFileName());
		// The progress file is overwritten each time, so the log holds both lines only if each
		// appendProgressFile call adds to the text rather than replacing it.
		Files.write(fProgress.toPath(), "first run done\n".getBytes());
		run(() -> fLog.appendProgressFile());
		Files.write(fProgress.toPath(), "second run done\n".getBytes());
		run(() -> fLog.appendProgressFile());
		run(() -> WindowAnswers.button(frame.buttonPanel, "Log").doClick());
		assertTrue(frame.buttonPanel.logFrame.isShowing());
		assertTrue(fLog.isShowing());
		// A second click on Log must leave the log panel showing rather than closing it.
		run(() -> WindowAnswers.button(frame.buttonPanel, "Log").doClick());
		assertTrue(fLog.isShowing());
		assertEquals("first run done\nsecond run done\n", fLog.jTextAreaLog.getText());
		// Closes the log window so it is not left showing.
		run(() -> frame.buttonPanel.closeLog());
	}

	/** Every Help button opens a help page that is there, at an anchor that is there. */
	@Test
	public void helpButtonsOpenTheirPages() throws Exception {
		// Clicks 9 Help buttons: the main one, one for each of the five analysis panels and three
		// on new file panels.
		run(() -> {
			WindowAnswers.button(frame.buttonPanel, "Help").doClick();
			for (BaseAnalysisPanel fPanel : new BaseAnalysisPanel[] {frame.buttonPanel.locationAnalysisPanel, frame.buttonPanel.overlapAnalysisPanel,
					frame.buttonPanel.interactionAnalysisPanel, frame.buttonPanel.habitatAnalysisPanel, frame.buttonPanel.modellingAnalysisPanel})
				WindowAnswers.button(fPanel, "Help").doClick();
			WindowAnswers.button(new NewLocationFilePanel(), "Help").doClick();
			WindowAnswers.button(new ImportLocationFilePanel(), "Help").doClick();
			NewEdgeFilePanel fModify = new NewEdgeFilePanel();
			// This panel is given the Modify anchor of the Input and Graphics page, so the anchor
			// check below covers it.
			fModify.helpFile = "Input_%26_Graphics#Modify";
			WindowAnswers.button(fModify, "Help").doClick();
		});
		// Waits up to 3000 ms until at least 9 dialog messages are recorded, one for each Help
		// click.
		waitFor(() -> TestDialogs.messages().size() >= 9, 3000);
		assertFalse(TestDialogs.messages().toString(), TestDialogs.shown("could not be found"));
		// The page must contain each anchor as a name attribute, so every anchor the buttons open
		// exists.
		String fsPage = read(new File(Settings.helpFilesDirectory() + "Input_&_Graphics.htm"));
		for (String fsAnchor : new String[] {"New", "Modify", "Location_file_from_column_text_file", "Image_file_from_JPEG.2FGIF.2FPNG.2FBMP"})
			assertTrue(fsAnchor, fsPage.contains("name=\"" + fsAnchor + "\""));
	}
}
