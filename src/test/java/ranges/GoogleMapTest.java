/*
 * Opens a two-range location file in a new main window, then checks the Google map page against
 * it. openLocationFile writes the file with a chosen appendix ending and loads it on the Swing
 * thread. The first test opens the map and polls the page in the embedded JavaFX view through
 * pageScript, comparing its counts and one position with CoordinateConversion's own result. The
 * second test gives no UTM parameters and expects a dialog and no map frame. Swing objects are
 * touched only through invokeAndWait and the page only through Platform.runLater.
 */
package ranges;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Show on Google Maps: the page web/ranges_map.htm with the maps stand-in
 * (stubs/googlemaps/maps.js, through the system property ranges.mapsScript).
 */
public class GoogleMapTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Two ranges of 4 locations; the appendix ends with the given tokens. */
	private MainFrame openLocationFile(String asAppendixEnd) throws Exception {
		File file = folder.newFile("birds.loc");
		// Each range is a name line, then its point count and coordinate pairs closed by -1 -1; a
		// lone -1 ends the ranges and the ~ line carries the appendix.
		Files.write(file.toPath(), ("bird1 3 1 5 2010 451000 5731000\n"
			+ "4 451010.5 5731020.5 451050.5 5731000.5 451030.5 5731060.5 451000.5 5731040.5 -1 -1\n"
			+ "bird2 2 2 6 2010 -9 -9\n"
			+ "4 452000.5 5732000.5 452040.5 5732010.5 452030.5 5732050.5 452005.5 5732045.5 -1 -1\n"
			+ "-1\n\n"
			+ "~ 0 3 2 0 451000.5 452040.5 5731000.5 5732050.5 2 1 0 4 0 0 0 0 0 77 0 1 J Y A M F " + asAppendixEnd + "\n")
			.getBytes(StandardCharsets.ISO_8859_1));
		// The one-element array lets the lambda hand out the frame, since a lambda can only
		// capture effectively final locals.
		final MainFrame[] frame = new MainFrame[1];
		// invokeAndWait returns only after the frame is built and the file loaded, so the caller
		// gets a ready frame.
		SwingUtilities.invokeAndWait(() -> {
			Settings.setDefaultWindowPositions();
			frame[0] = new MainFrame();
			frame[0].loadForegroundFile(file.getPath(), "", "location");
		});
		return frame[0];
	}

	/** Runs the script in the page once it has loaded, on the JavaFX thread; null on time-out. */
	private Object pageScript(final JFXPanel jfxPanel, final String script) throws Exception {
		// Allows 30 seconds in all; each try blocks on the JavaFX thread, then waits 200 ms.
		long flEnd = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < flEnd) {
			FutureTask<Object> task = new FutureTask<Object>(() -> {
				// A missing scene or an unfinished page load gives null, which the loop treats as
				// not ready yet.
				if (jfxPanel.getScene() == null) return null;
				WebEngine engine = ((WebView) jfxPanel.getScene().getRoot()).getEngine();
				if (engine.getLoadWorker().getState() != Worker.State.SUCCEEDED) return null;
				return engine.executeScript(script);
			});
			Platform.runLater(task);
			Object result = task.get();
			if (result != null) return result;
			Thread.sleep(200);
		}
		return null;
	}

	/** The ranges reach the page in latitude and longitude, and it draws every location. */
	@Test
	public void showsRangesInLatitudeAndLongitude() throws Exception {
		TestDialogs.start();
		// The page reads this property, so it must be set before the map opens.
		System.setProperty("ranges.mapsScript", new File("stubs/googlemaps/maps.js").toURI().toString());
		// This appendix ending gives the file UTM zone 30, band U, on WGS84.
		final MainFrame frame = openLocationFile("utm:WGS84/30/U 0");
		SwingUtilities.invokeAndWait(() -> {
			frame.mapPanel.displayComboBox.setSelectedIndex(1); // display all ranges
			frame.openGoogleMap();
		});
		JFXPanel jfxPanel = (JFXPanel) ((GoogleMap) frame.googleMapsFrame.getContentPane().getComponent(0)).getComponent(0);

		// A time-out becomes the text "null", so the first check fails instead of throwing a
		// NullPointerException.
		String[] fs_Page = String.valueOf(pageScript(jfxPanel, "mapData.ranges.length + ' ' + document.querySelectorAll('#map circle').length"
			+ " + ' ' + mapData.ranges[1].locations[2].lat + ' ' + mapData.ranges[1].locations[2].lng")).split(" ");
		assertEquals("2", fs_Page[0]);
		// Eight circles: 2 ranges of 4 locations each.
		assertEquals("8", fs_Page[1]);
		// The third location of bird2, converted the same way the export must convert it.
		double[] fd_LatLon = new CoordinateConversion().utm2LatLon(452030.5, 5732050.5, "WGS84", "U", 30);
		assertEquals(fd_LatLon[0], Double.parseDouble(fs_Page[2]), 1e-9);
		assertEquals(fd_LatLon[1], Double.parseDouble(fs_Page[3]), 1e-9);
		SwingUtilities.invokeAndWait(() -> {
			frame.googleMapsFrame.dispose();
			frame.dispose();
		});
	}

	/** Without UTM parameters in any open file, the map is refused. */
	@Test
	public void refusesWithoutUtmParameters() throws Exception {
		TestDialogs.start();
		// An appendix ending in "0" leaves the file without UTM parameters.
		final MainFrame frame = openLocationFile("0");
		SwingUtilities.invokeAndWait(() -> frame.openGoogleMap());
		assertTrue(TestDialogs.shown("at least one open file has UTM parameters"));
		assertNull(frame.googleMapsFrame);
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}
}
