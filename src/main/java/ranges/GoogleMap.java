/*
 * Embeds a JavaFX WebView inside a Swing panel, loads a bundled HTML map page into it, and once a
 * load succeeds exposes a JavaApp object to the page as "app" and pushes the map data into the
 * page. The map data is a JSON string built from the foreground file and, optionally, the
 * background file. The loaders choose a builder by file type, read selection state from
 * MainFrame's combo boxes and ranges table, and convert UTM coordinates with the zone and
 * ellipsoid that getCoordinateConverter stores in fields, so that method must run before any load.
 * WebEngine work happens on the JavaFX thread, and error dialogs are posted to the Swing thread.
 * The currentShapeIsClockwise field carries an outer ring's winding from one loadRing call to the
 * hole rings that follow it.
 */
package ranges;

import java.awt.BorderLayout;
import java.awt.Color;
import java.net.URL;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

/**
 * A Swing panel whose only child is a JFXPanel hosting the WebView; the engine field stays null
 * until the scene task queued by createScene has run on the JavaFX thread.
 */
public class GoogleMap extends JPanel {

    private JFXPanel jfxPanel;
    private WebEngine engine;

    MainFrame mainFrame;
    InFileWithCoords foregroundFile;
    InFileWithCoords backgroundFile;
    CoordinateConversion coordinateConverter;
    String ellipsoid;
    int longitudeZone;
    String latitudeZone;
    /**
     * Set by loadRing for each outer ring and read by the hole rings after it, so rings must be
     * built in file order.
     */
    boolean currentShapeIsClockwise;

    public GoogleMap(MainFrame mainFrame)
    {
        // The two file references are read once here, so if MainFrame later assigns new objects to
        // those fields, this map keeps using the old ones.
        this.mainFrame = mainFrame;
        this.foregroundFile = mainFrame.inFileWithCoords;
        this.backgroundFile = mainFrame.backgroundInFileWithCoords;
        setLayout(new BorderLayout());
        initComponents();
        // Keeps the JavaFX runtime alive after its last window closes; without it the runtime can
        // shut down and later Platform.runLater calls from loadURL would never run.
        Platform.setImplicitExit(false);
    }

    private void initComponents()
    {
        // Constructing a JFXPanel starts the JavaFX toolkit, which has to happen before
        // createScene queues work with Platform.runLater.
        jfxPanel = new JFXPanel();
        createScene();
        add(jfxPanel, BorderLayout.CENTER);
    }

    private void createScene()
    {
        // The WebView, the engine and all listeners are created on the JavaFX thread, because
        // WebView must be built there. Because loadURL also uses runLater and queued tasks run in
        // order, a loadURL call made after construction finds engine already set.
        Platform.runLater(new Runnable() {
            @Override
            public void run()
            {
                WebView view = new WebView();
                engine = view.getEngine();

                engine.setOnStatusChanged(new EventHandler<WebEvent<String>>() {
                    @Override
                    public void handle(final WebEvent<String> event)
                    {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run()
                            {
                            }
                        });
                    }
                });

                engine.locationProperty().addListener(new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> ov, final String oldValue, final String newValue)
                    {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run()
                            {
                            }
                        });
                    }
                });

                engine.getLoadWorker().workDoneProperty().addListener(new ChangeListener<Number>() {
                    @Override
                    public void changed(ObservableValue<? extends Number> observableValue, Number oldValue, Number newValue)
                    {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run()
                            {
                            }
                        });
                    }
                });

                engine.getLoadWorker().exceptionProperty().addListener(new ChangeListener<Throwable>() {
                    @Override
                    public void changed(
                            ObservableValue<? extends Throwable> o,
                            Throwable old,
                            final Throwable value)
                    {
                        // The exception property can change outside a failed load, so the dialog
                        // appears only when the load worker is actually in the FAILED state.
                        if (engine.getLoadWorker().getState() == Worker.State.FAILED)
                        {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run()
                                {
                                    // The dialog shows the page location followed by the exception
                                    // message, or by "Unexpected error." when no throwable was
                                    // supplied.
                                    JOptionPane.showMessageDialog(
                                            null,
                                            (value != null)
                                                    ? engine.getLocation() + "\n" + value.getMessage()
                                                    : engine.getLocation() + "\nUnexpected error.",
                                            "Loading error...",
                                            JOptionPane.ERROR_MESSAGE);
                                }
                            });
                        }
                    }
                });

                engine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
                    @Override
                    public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState)
                    {
                        // This fires after every successful load, so each reload binds "app" again
                        // and pushes the map data again.
                        if (newState == Worker.State.SUCCEEDED)
                        {
                            // Fetches the page's global window object so a Java object can be
                            // attached to it as a property.
                            JSObject win = (JSObject) engine.executeScript("window");
                            win.setMember("app", new JavaApp());
                            // Runs on the JavaFX thread inside this listener, after "app" is
                            // bound, so page script can reach app as soon as the data arrives.
                            loadMapData();
                        }
                    }
                });

                jfxPanel.setScene(new Scene(view));
            }
        });
    }

    public void loadURL()
    {
        Platform.runLater(
            new Runnable() {
                @Override
                public void run()
                {
                    // getResource returns null when the page is not on the classpath, and the load
                    // below then throws NullPointerException.
                    URL mapURL = getClass().getResource("/web/ranges_map.htm");
                    // The system property ranges.mapsScript, when set, is the URL of the maps
                    // script the page loads instead of Google's. The page reads it after the '#'.
                    String mapsScript = System.getProperty("ranges.mapsScript");
                    // With the property unset the page loads by its plain resource URL; with it
                    // set, the URL gets "#" followed by the property value as its fragment.
                    engine.load(mapURL.toExternalForm() + ((mapsScript != null) ? "#" + mapsScript : ""));
                }
            }
        );
    }

    // Exposed to the page's JavaScript as "app"
    public class JavaApp {
        public void exit()
        {
            // Stops the JavaFX runtime; with implicit exit turned off in the constructor, an
            // explicit call like this is what ends it.
            Platform.exit();
        }
    }

    /**
     * Removes at most one trailing comma, so "a,b," becomes "a,b" and an empty string stays empty.
     * The builders rely on this to close JSON arrays that were written with a comma after every
     * item.
     */
    private String removeTrailingComma(String input)
    {
        if (input.endsWith(","))
        {
            input = input.substring(0, input.length()-1);
        }
        return input;
    }

    /**
     * HTML-escapes first because the text is shown as HTML in the popup, then JSON-escapes it
     * because it sits inside a JSON string built by concatenation. For example, a"<b becomes
     * a&quot;&lt;b, so no raw quote reaches the JSON. A null value is output as the text null.
     */
    private String labelText(Object value)
    {
        return escapeJson(escapeHtml(String.valueOf(value)));
    }

    /**
     * Replaces the five HTML-special characters with entities and copies every other character
     * unchanged, so "<b>" becomes "&lt;b&gt;". The capacity is only a size hint.
     */
    private String escapeHtml(String input)
    {
        StringBuilder sb = new StringBuilder(input.length());
        for (char c : input.toCharArray())
        {
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private String escapeJson(String input)
    {
        // String.valueOf turns a null argument into the text "null", so this method never
        // dereferences null.
        String text = String.valueOf(input);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray())
        {
            // Backslash-escapes the quote, the backslash and the slash; "\/" is a legal JSON
            // escape, so the output stays valid JSON.
            if (c == '"' || c == '\\' || c == '/')
            {
                sb.append('\\').append(c);
            }
            else if (c < 0x20 || c == '\u2028' || c == '\u2029')
            {
                sb.append(String.format("\\u%04x", (int) c));
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns one comma-separated JSON object per qualifying element, with no surrounding
     * brackets, or an empty string when nothing qualifies. Elements with no locations are always
     * skipped.
     */
    private String loadLocationData(InFileWithCoords inFile, boolean isForeground)
    {
        String locationData = "";

        String displayChoice = "";
        int backgroundChoice = -1;
        if (isForeground)
        {
            // The foreground filter matches on the text of the selected display option, while the
            // background filter uses the index of its own combo box.
            displayChoice = mainFrame.mapPanel.displayComboBox.getSelectedItem().toString();
        }
        else
        {
            backgroundChoice = mainFrame.backgroundClippedOptionsComboBox.getSelectedIndex();
        }

        for (int fiElementNum = 0; fiElementNum < inFile.ciNumElementsInFile; fiElementNum++)
        {
            if (inFile.getNumLocs(fiElementNum) > 0)
            {
                // Every background element passes this test. A foreground element passes when the
                // display option text contains "display all" or "animate", or when its table row
                // is selected.
                if (
                    !isForeground ||
                    displayChoice.contains("display all") ||
                    displayChoice.contains("animate") ||
                    mainFrame.rangeDataPanel.jTableRanges.isRowSelected(fiElementNum)
                )
                {
                    // Every foreground element passes this test. For the background, index 0 lets
                    // every element through, index 1 lets through only those whose row is
                    // selected, and any other index lets none through.
                    if (
                        isForeground ||
                        (backgroundChoice == 0) ||
                        (backgroundChoice == 1 && mainFrame.rangeDataPanel.jTableRanges.isRowSelected(fiElementNum))
                    )
                    {
                        String rangeData = "{";
                        // Only foreground elements can become lines, when the option text contains
                        // "animate" or "path"; every background element is written as a point.
                        if (
                            isForeground && (
                                displayChoice.contains("animate") ||
                                displayChoice.contains("path")
                            )
                        )
                        {
                            rangeData = rangeData + "\"type\": \"line\",";
                            rangeData = rangeData + "\"showPoints\": \"true\",";
                        }
                        else
                        {
                            rangeData = rangeData + "\"type\": \"point\",";
                        }
                        rangeData = rangeData + "\"name\": \"<b>ID:</b> " + labelText(inFile.getLabelID(fiElementNum)) + "\",";
                        rangeData = rangeData + "\"description\": \"";
                        rangeData = rangeData + " <b>Age:</b> " + labelText(inFile.getLabelAge(fiElementNum)) + "<br/>";
                        rangeData = rangeData + " <b>Sex:</b> " + labelText(inFile.getLabelSex(fiElementNum)) + "<br/>";
                        rangeData = rangeData + " <b>Sex:</b> " + labelText(inFile.getLabelSex(fiElementNum)) + "<br/>";
                        rangeData = rangeData + " <b>Month:</b> " + labelText(inFile.getLabelMonth(fiElementNum)) + "<br/>";
                        rangeData = rangeData + " <b>Year:</b> " + labelText(inFile.getLabelYear(fiElementNum)) + "<br/>\",";
                        // Background elements stay black, and foreground elements take their
                        // colour from the map panel.
                        String colourString = Colour.hexCodeFromJavaColor(java.awt.Color.black);
                        if (isForeground)
                        {
                            colourString = Colour.hexCodeFromJavaColor(mainFrame.mapPanel.getElementColour(fiElementNum, -1));
                        }
                        // The leading '#' is removed, so the page receives a bare hex code.
                        rangeData = rangeData + " \"colour\": \"" + colourString.replace("#", "") + "\",";
                        rangeData = rangeData + " \"locations\": [";
                        for (int fiCoordNum = 0; fiCoordNum < inFile.getNumLocs(fiElementNum); fiCoordNum++)
                        {
                            // Converts UTM easting and northing using the zone and ellipsoid set
                            // by getCoordinateConverter. That method must have run first, or
                            // coordinateConverter is null. Element 0 is written as lat and element
                            // 1 as lng.
                            double[] latLng = coordinateConverter.utm2LatLon(inFile.getE(fiElementNum, fiCoordNum), inFile.getN(fiElementNum, fiCoordNum), ellipsoid, latitudeZone, longitudeZone);
                            // Each location becomes one lat/lng object followed by a comma, which
                            // is stripped once the loop ends.
                            rangeData = rangeData + "{ \"lat\": " + Double.toString(latLng[0]) + ", \"lng\": " + Double.toString(latLng[1]) + "},";
                        }
                        // Strips the comma after the last location, closes the array and the
                        // object, then adds a comma to separate this element from the next.
                        rangeData = removeTrailingComma(rangeData);
                        rangeData = rangeData + " ]";
                        rangeData = rangeData + " },";
                        locationData = locationData + rangeData;
                    }
                }
            }
        }
        // Strips the separator after the last element, so two elements give "{...},{...}".
        return removeTrailingComma(locationData);
    }

    /**
     * Computes the shoelace sum x1*y2 - x2*y1 over each edge of the ring, using easting as x and
     * northing as y. For the square (0,0),(1,0),(1,1),(0,1) the terms are 0, 1, 1 and 0, so the
     * sum is 2 and the result is true. An empty ring gives 0 and therefore false.
     */
    private boolean isClockwise(InFileWithCoords inFile, int fiShapeNum)
    {
        double area = 0;

        for (int fiCoordNum = 0; fiCoordNum < inFile.getNumLocs(fiShapeNum); fiCoordNum++)
        {
            double x1 = inFile.getE(fiShapeNum, fiCoordNum);
            double y1 = inFile.getN(fiShapeNum, fiCoordNum);
            int nextCoord = fiCoordNum+1;
            // On the last vertex, nextCoord wraps to 0, which closes the ring. With three vertices
            // the edges are 0→1, 1→2 and 2→0.
            if (fiCoordNum+2 > inFile.getNumLocs(fiShapeNum))
                nextCoord = 0;
            double x2 = inFile.getE(fiShapeNum, nextCoord);
            double y2 = inFile.getN(fiShapeNum, nextCoord);
            area = area + ((x1*y2) - (x2*y1));
        }
        return area > 0;
    }

    /**
     * Returns one JSON array of lat/lng objects for a ring, followed by a comma so the caller can
     * append more rings. An outer ring records its winding in currentShapeIsClockwise, and a hole
     * is compared against the most recent outer ring.
     */
    private String loadRing(InFileWithCoords inFile, int fiShapeNum, boolean isHole)
    {
        String ringString = "[";

        boolean reverseDirection = false;
        if (isHole)
        {
            boolean holeIsClockwise = isClockwise(inFile, fiShapeNum);
            System.out.println("Hole is " + (holeIsClockwise ? "clockwise" : "anti"));
            // A hole with the same winding result as its outer ring is written in reverse, so a
            // hole always ends up with the opposite winding to its outer ring.
            if ((currentShapeIsClockwise && holeIsClockwise) || (!currentShapeIsClockwise && !holeIsClockwise))
            {
                reverseDirection = true;
                System.out.println("Reversing...");
            }
        }
        else
        {
            currentShapeIsClockwise = isClockwise(inFile, fiShapeNum);
            System.out.println("Shape is " + (currentShapeIsClockwise ? "clockwise" : "anti"));
        }
        for (int fiCoordNum = 0; fiCoordNum < inFile.getNumLocs(fiShapeNum); fiCoordNum++)
        {
            int actualCoordNum = fiCoordNum;
            if (reverseDirection)
            {
                // Walks the vertices backwards; with four vertices, fiCoordNum 0..3 reads indices
                // 3, 2, 1, 0.
                actualCoordNum = inFile.getNumLocs(fiShapeNum) - fiCoordNum - 1;
            }
            double[] latLng = coordinateConverter.utm2LatLon(inFile.getE(fiShapeNum, actualCoordNum), inFile.getN(fiShapeNum, actualCoordNum), ellipsoid, latitudeZone, longitudeZone);
            ringString = ringString + "{ \"lat\": " + Double.toString(latLng[0]) + ", \"lng\": " + Double.toString(latLng[1]) + "},";
        }
        // Strips the comma after the last vertex, then adds the ring separator; callers remove the
        // comma after the final ring.
        return removeTrailingComma(ringString) + "],";
    }

    /**
     * Groups shapes into polygons: each non-hole shape opens a polygon, and the hole shapes that
     * follow it become extra rings of that polygon. Returns comma-separated polygon objects, or an
     * empty string.
     */
    private String loadEdgeData(InFileWithCoords inFile, boolean isForeground)
    {
        String edgeData = "";

        int displayIndex = -1;
        int backgroundChoice = -1;
        if (isForeground)
        {
            displayIndex = mainFrame.mapPanel.displayComboBox.getSelectedIndex();
        }
        else
        {
            backgroundChoice = mainFrame.backgroundClippedOptionsComboBox.getSelectedIndex();
        }

        // Get the range and core of the first selected row
        int aiFirstSelectedShapeNum =  mainFrame.rangeDataPanel.jTableRanges.getSelectedRow();
        // Table rows are numbered range * ciNumCoresInFile + core. With 3 cores, row 7 gives range
        // 2 and core 1. With no row selected getSelectedRow is -1, which gives range 0 and core
        // index -1.
        int fiRangeNum = aiFirstSelectedShapeNum/inFile.ciNumCoresInFile;
        int fiCoreNum = aiFirstSelectedShapeNum%inFile.ciNumCoresInFile;
        int fiCorePercent = inFile.getCoreFromCoreNum(fiCoreNum);

        // The search and the output are skipped only when the file type is 17 and
        // ciMidlineLinearRange is 0; in that case an empty string is returned.
        if (inFile.ciFileType != 17 || inFile.ciMidlineLinearRange != 0)
        {
            // Find the first shape for the selected range and core
            int fiPolyNum = 0;
            boolean fbStartedCheckingRange = false;
            int fiRangeNum2Assess = inFile.getRangeNumForEdges( fiPolyNum );
            int fiCorePercent2Assess = inFile.getCorePercent( fiPolyNum );
            // Scans shapes from index 0 until one matches both the selected range and the selected
            // core percent, or until the last element is reached. If the scan enters the selected
            // range and then leaves it without a match, it steps back one. For example, with shape
            // ranges 0,0,1,1,2 and no core match in range 1, the scan stops at shape 3, the last
            // shape of range 1.
            while
            (
                ( !( fiRangeNum2Assess == fiRangeNum && fiCorePercent2Assess == fiCorePercent ) )
                && ( fiPolyNum < inFile.ciNumElementsInFile - 1 )
            )
            {
                if ( fiRangeNum2Assess == fiRangeNum )
                {
                    fbStartedCheckingRange = true;
                }
                if ( (fbStartedCheckingRange) && (fiRangeNum2Assess != fiRangeNum) )
                {
                    fiPolyNum--;
                    break;
                }
                fiPolyNum++;
                fiRangeNum2Assess = inFile.getRangeNumForEdges( fiPolyNum );
                fiCorePercent2Assess = inFile.getCorePercent( fiPolyNum );
            }
            // From here on this variable holds a shape index instead of a table row.
            aiFirstSelectedShapeNum = fiPolyNum;
            // Holds the core percent of the shape found above; display index 2 compares against
            // it.
            int fiFirstSelectedCoreNum = inFile.getCorePercent( aiFirstSelectedShapeNum );

            String rangeData = "";
            for (int fiShapeNum = 0; fiShapeNum < inFile.ciNumElementsInFile; fiShapeNum++)
            {
                int fiRangeNumPoly = inFile.getRangeNumForEdges( fiShapeNum );
                int fiCorePercentPoly = inFile.getCorePercent( fiShapeNum );
                int fiCoreNumPoly = inFile.getCoreNumFromPercent( fiCorePercentPoly );
                // Maps this shape back to its table row using the same range-times-cores formula
                // as above.
                int fiRowForThisPoly = fiCoreNumPoly + ( fiRangeNumPoly * inFile.ciNumCoresInFile );

                if (inFile.getNumLocs(fiShapeNum) > 0)
                {
                    // Background shapes always pass this test. For the foreground, display index 0
                    // needs the shape's row to be selected, 1 needs the same range as the found
                    // shape, 2 needs the same core percent, 3 and 4 show everything, and any other
                    // index shows nothing.
                    if (!isForeground ||
                        (displayIndex == 0 && mainFrame.rangeDataPanel.jTableRanges.isRowSelected(fiRowForThisPoly)) ||
                        (displayIndex == 1 && (inFile.getRangeNumForEdges( fiShapeNum ) == inFile.getRangeNumForEdges( aiFirstSelectedShapeNum ))) ||
                        (displayIndex == 2 && (inFile.getCorePercent( fiShapeNum ) == fiFirstSelectedCoreNum)) ||
                        (displayIndex == 3) ||
                        (displayIndex == 4)
                    )
                    {
                        // The background test with index 1 checks the table row at the shape's own
                        // index, not the row computed from its range and core.
                        if (
                            isForeground ||
                            (backgroundChoice == 0) ||
                            (backgroundChoice == 1 && mainFrame.rangeDataPanel.jTableRanges.isRowSelected(fiShapeNum))
                        )
                        {
                            // A hole is appended as another ring only while a polygon is open. A
                            // hole that comes first starts a polygon of its own in the branch
                            // below.
                            if (rangeData != "" && inFile.getIsHole(fiShapeNum))
                            {
                                rangeData = rangeData + loadRing(inFile, fiShapeNum, true);
                            }
                            else
                            {
                                if (rangeData != "")
                                {
                                    // Closes the polygon being built: drops the comma after its
                                    // last ring, closes the rings array and the object, and moves
                                    // it into edgeData before a new polygon starts.
                                    rangeData = rangeData.substring(0, rangeData.length() - 1);
                                    rangeData = rangeData + " ]},";
                                    edgeData = edgeData + rangeData;
                                }

                                rangeData = "{";
                                rangeData = rangeData + "\"type\": \"polygon\",";
                                rangeData = rangeData + "\"name\": \"<b>ID:</b> " + labelText(inFile.getLabelID(fiShapeNum)) + "\",";
                                rangeData = rangeData + "\"description\": \"";
                                rangeData = rangeData + " <b>Age:</b> " + labelText(inFile.getLabelAge(fiShapeNum)) + "<br/>";
                                rangeData = rangeData + " <b>Sex:</b> " + labelText(inFile.getLabelSex(fiShapeNum)) + "<br/>";
                                rangeData = rangeData + " <b>Sex:</b> " + labelText(inFile.getLabelSex(fiShapeNum)) + "<br/>";
                                rangeData = rangeData + " <b>Month:</b> " + labelText(inFile.getLabelMonth(fiShapeNum)) + "<br/>";
                                rangeData = rangeData + " <b>Year:</b> " + labelText(inFile.getLabelYear(fiShapeNum)) + "<br/>";
                                // The core percent is an int, so it is written without escaping.
                                rangeData = rangeData + " <b>Core:</b> " + inFile.getCorePercent(fiShapeNum) + "%<br/>\",";
                                String colourString = Colour.hexCodeFromJavaColor(java.awt.Color.black);
                                if (isForeground)
                                {
                                    colourString = Colour.hexCodeFromJavaColor(mainFrame.mapPanel.getElementColour(fiShapeNum, -1));
                                }
                                rangeData = rangeData + " \"colour\": \"" + colourString.replace("#", "") + "\",";
                                rangeData = rangeData + " \"rings\": [";
                                // The outer ring is written as a non-hole so that it sets the
                                // winding used by the holes that follow.
                                rangeData = rangeData + loadRing(inFile, fiShapeNum, false);
                            }
                        }
                    }
                }
            }
            // The last open polygon is still pending after the loop and is closed here the same
            // way.
            if (rangeData != "")
            {
                rangeData = removeTrailingComma(rangeData);
                rangeData = rangeData + " ]},";
                edgeData = edgeData + rangeData;
            }
        }
        return removeTrailingComma(edgeData);
    }

    /**
     * Writes each qualifying shape as one point or line object, with showPoints always "false" for
     * lines. Unlike loadLocationData, a shape with no locations is still written, with an empty
     * locations array.
     */
    private String loadPointOrLineData(InFileWithCoords inFile, boolean isForeground, boolean line)
    {
        String data = "";
        // The display index is read even for the background file, but the filter below only
        // consults it for the foreground.
        int displayIndex = mainFrame.mapPanel.displayComboBox.getSelectedIndex();
        for (int fiShapeNum = 0; fiShapeNum < inFile.ciNumElementsInFile; fiShapeNum++)
        {
            // A foreground shape is shown when the display index is 1 or 2, or when its table row
            // is selected; every background shape is shown.
            if (!isForeground || displayIndex == 1 || displayIndex == 2 || mainFrame.rangeDataPanel.jTableRanges.isRowSelected(fiShapeNum))
            {
                String rangeData = "{";
                if (line)
                {
                    rangeData = rangeData + "\"type\": \"line\",";
                    rangeData = rangeData + "\"showPoints\": \"false\",";
                }
                else
                {
                    rangeData = rangeData + "\"type\": \"point\",";
                }
                rangeData = rangeData + "\"name\": \"<b>ID:</b> " + labelText(inFile.getLabelID(fiShapeNum)) + "\",";
                rangeData = rangeData + "\"description\": \"";
                rangeData = rangeData + " <b>Age:</b> " + labelText(inFile.getLabelAge(fiShapeNum)) + "<br/>";
                rangeData = rangeData + " <b>Sex:</b> " + labelText(inFile.getLabelSex(fiShapeNum)) + "<br/>";
                rangeData = rangeData + " <b>Sex:</b> " + labelText(inFile.getLabelSex(fiShapeNum)) + "<br/>";
                rangeData = rangeData + " <b>Month:</b> " + labelText(inFile.getLabelMonth(fiShapeNum)) + "<br/>";
                rangeData = rangeData + " <b>Year:</b> " + labelText(inFile.getLabelYear(fiShapeNum)) + "<br/>\",";
                // The colour is taken from the getLabelSex value, with "#000000" used when that is
                // null. After '#' is removed it is JSON-escaped only, with no HTML escaping.
                String colourString = inFile.getLabelSex(fiShapeNum);
                if (colourString == null) colourString = "#000000";
                rangeData = rangeData + " \"colour\": \"" + escapeJson(colourString.replace("#", "")) + "\",";
                rangeData = rangeData + " \"locations\": [";
                for (int fiCoordNum = 0; fiCoordNum < inFile.getNumLocs(fiShapeNum); fiCoordNum++)
                {
                    double[] latLng = coordinateConverter.utm2LatLon(inFile.getE(fiShapeNum, fiCoordNum), inFile.getN(fiShapeNum, fiCoordNum), ellipsoid, latitudeZone, longitudeZone);
                    rangeData = rangeData + "{ \"lat\": " + Double.toString(latLng[0]) + ", \"lng\": " + Double.toString(latLng[1]) + "},";
                }
                rangeData = removeTrailingComma(rangeData);
                rangeData = rangeData + " ]";
                rangeData = rangeData + " },";
                data = data + rangeData;
            }
        }
        return removeTrailingComma(data);
    }

    /**
     * Uses the same polygon-and-hole grouping as loadEdgeData, but filters only by display index
     * and row selection, with no range or core matching.
     */
    private String loadShapeData(InFileWithCoords inFile, boolean isForeground)
    {
        String data = "";

        int displayIndex = mainFrame.mapPanel.displayComboBox.getSelectedIndex();

        String rangeData = "";
        for (int fiShapeNum = 0; fiShapeNum < inFile.ciNumElementsInFile; fiShapeNum++)
        {
            if (!isForeground || displayIndex == 1 || displayIndex == 2 || mainFrame.rangeDataPanel.jTableRanges.isRowSelected(fiShapeNum))
            {
                // A hole is added as another ring only while a polygon is open; otherwise it opens
                // a new polygon.
                if (rangeData != "" && inFile.getIsHole(fiShapeNum))
                {
                    rangeData = rangeData + loadRing(inFile, fiShapeNum, true);
                }
                else
                {
                    if (rangeData != "")
                    {
                        // Closes the previous polygon by dropping the comma after its last ring,
                        // ending the rings array and the object, and adding the polygon to data.
                        rangeData = rangeData.substring(0, rangeData.length() - 1);
                        rangeData = rangeData + " ]},";
                        data = data + rangeData;
                    }

                    rangeData = "{";
                    rangeData = rangeData + "\"type\": \"polygon\",";
                    rangeData = rangeData + "\"name\": \"<b>ID:</b> " + labelText(inFile.getLabelID(fiShapeNum)) + "\",";
                    rangeData = rangeData + "\"description\": \"";
                    rangeData = rangeData + " <b>Age:</b> " + labelText(inFile.getLabelAge(fiShapeNum)) + "<br/>";
                    rangeData = rangeData + " <b>Sex:</b> " + labelText(inFile.getLabelSex(fiShapeNum)) + "<br/>";
                    rangeData = rangeData + " <b>Sex:</b> " + labelText(inFile.getLabelSex(fiShapeNum)) + "<br/>";
                    rangeData = rangeData + " <b>Month:</b> " + labelText(inFile.getLabelMonth(fiShapeNum)) + "<br/>";
                    rangeData = rangeData + " <b>Year:</b> " + labelText(inFile.getLabelYear(fiShapeNum)) + "<br/>\",";
                    String colourString = inFile.getLabelSex(fiShapeNum);
                    if (colourString == null) colourString = "#000000";
                    rangeData = rangeData + " \"colour\": \"" + escapeJson(colourString.replace("#", "")) + "\",";
                    rangeData = rangeData + " \"rings\": [";
                    rangeData = rangeData + loadRing(inFile, fiShapeNum, false);
                }
            }
        }
        // Closes the polygon still open after the last shape.
        if (rangeData != "")
        {
            rangeData = removeTrailingComma(rangeData);
            rangeData = rangeData + " ]},";
            data = data + rangeData;
        }
        return removeTrailingComma(data);
    }

    /**
     * Picks the builder by the file type string. RST, IMA and any unlisted type produce an empty
     * string, which loadMapData treats as having nothing to draw.
     */
    private String loadData(InFileWithCoords inFile, boolean isForeground)
    {
        String data = "";
        switch (inFile.getFileType())
        {
            case "LOC":
                data = loadLocationData(inFile, isForeground);
            break;

            case "EDG":
                data = loadEdgeData(inFile, isForeground);
            break;

            case "VEP":
                data = loadPointOrLineData(inFile, isForeground, false);
            break;

            case "VEL":
                data = loadPointOrLineData(inFile, isForeground, true);
            break;

            case "VES":
                data = loadShapeData(inFile, isForeground);
            break;

            case "RST":
            case "IMA": default:
            break;
        }
        // Prints the generated JSON to standard output on every load.
        System.out.println(data);
        return data;
    }

    /**
     * Creates a new converter on each call and copies the UTM zones and ellipsoid from the
     * foreground file, or from the background file when the foreground's zones fail the check and
     * the background is displayed. Returns false when neither file qualifies; the zone fields then
     * keep whatever values they had before.
     */
    public boolean getCoordinateConverter()
    {
        coordinateConverter = new CoordinateConversion();
        boolean converterAvailable = false;
        // The non-short-circuit & evaluates both sides, but both are plain field reads, so the
        // result is the same as with &&.
        if (((foregroundFile.ciLongitudeZone > -1) & (foregroundFile.cSLatitudeZone != "-")))
        {
            ellipsoid = foregroundFile.cSReferenceEllipsoid;
            longitudeZone = foregroundFile.ciLongitudeZone;
            latitudeZone = foregroundFile.cSLatitudeZone;
            converterAvailable = true;
        }
        else
        {
            if (mainFrame.displayBackground())
            {
                if (((backgroundFile.ciLongitudeZone > -1) & (backgroundFile.cSLatitudeZone != "-")))
                {
                    ellipsoid = backgroundFile.cSReferenceEllipsoid;
                    longitudeZone = backgroundFile.ciLongitudeZone;
                    latitudeZone = backgroundFile.cSLatitudeZone;
                    converterAvailable = true;
                }
            }
        }
        return converterAvailable;
    }

    private void loadMapData()
    {
        String foregroundData = loadData(foregroundFile, true);
        String backgroundData = "";
        // Background data is built only when the background display option index is above 0.
        if (mainFrame.backgroundDisplayOptionsComboBox.getSelectedIndex() > 0) backgroundData = loadData(backgroundFile, false);
        // When both strings are empty no script runs, so the page is not handed any data.
        if (foregroundData != "" || backgroundData != "")
        {
            // A comma is added only when both parts are non-empty, so a foreground "{A}" and a
            // background "{B}" give { "ranges" : [{A},{B}]}.
            String mapData = "{ \"ranges\" : [" + foregroundData + ((foregroundData != "" && backgroundData != "") ? "," : "") + backgroundData + "]}";
            String tempStr = "mapData = " + mapData;
            // The JSON is run as script source, where it is a valid object literal, assigning the
            // page's global mapData.
            engine.executeScript(tempStr);
            // Runs after the assignment above, so mapData already holds the new data when
            // initialiseGoogle is called.
            engine.executeScript("initialiseGoogle()");
        }
    }
}
