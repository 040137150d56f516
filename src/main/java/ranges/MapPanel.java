/*
 * Draws one loaded spatial data file, and optionally a background file, in a Swing panel whose
 * view is set by a centre point in data coordinates (dataAreaCentre) and a pixels-per-data-unit
 * factor (zoomFactor). Every paint routine projects eastings and northings through
 * getDisplayCoordinatesFromData, and mouse handling maps back through
 * getDataCoordinatesFromDisplay, so panning, wheel zoom, button zoom and rubber-band zoom only
 * need to change those two values and repaint. paintComponent runs in a fixed order: background
 * first, then the data layer chosen by file type, then the selection rectangle and control panels,
 * then the scale bar. Selections are read from, and written back to, the ranges and locations
 * tables held by the main frame, so map clicks and table selections stay in step. Two Swing timers
 * step a shared display counter to animate locations, either by sequence index or by elapsed
 * seconds.
 */
package ranges;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * Inherits the snapshotMode and paintScaleBar flags read in paintComponent from
 * ImageFileablePanel. That same panel is what is passed to the main frame when the map is saved as
 * an image.
 */
public class MapPanel extends ImageFileablePanel {
    /**
     * Every file, table and display option is reached through this frame: inFileWithCoords is the
     * main data, backgroundInFileWithCoords the background, and rangeDataPanel holds the ranges
     * and locations tables.
     */
    private MainFrame mainFrame;
    /**
     * The nine buttons are built once in createControls and sit over the white panels that
     * redrawControlPanels paints at matching pixel positions, so moving one means moving the
     * other.
     */
    private MapButton scrollLeftButton;
    private MapButton scrollRightButton;
    private MapButton scrollUpButton;
    private MapButton scrollDownButton;
    private MapButton zoomInButton;
    private MapButton zoomOutButton;
    private MapButton zoomToDocumentButton;
    private MapButton googleMapButton;
    private MapButton jpegButton;

    /**
     * initialisePanel runs first because it switches to a null layout, which the absolute
     * positions set in createControls depend on. The cursors are created last but before any key
     * or mouse event can use them.
     */
    public MapPanel(MainFrame aMainFrame) {
        mainFrame = aMainFrame;
        initialisePanel();
        createControls();
        createCursors();
    }

    // paints the map on startup and when repaint() is called
    @Override
    public void paintComponent(Graphics g) {
        // The superclass call clears the panel to the white background set in initialisePanel
        // before any layer is drawn.
        super.paintComponent(g);
        Graphics2D g2D = (Graphics2D) g;
        // In snapshot mode antialiasing is on for the background and data too. On screen it is
        // only switched on after those two layers, so they render without it.
        if (snapshotMode) {
            g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        redrawBackground(g2D);
        redrawData(g2D);
        // Controls and the selection rectangle are left out of snapshots, so a saved image holds
        // only the map and the optional scale bar.
        if (!snapshotMode) {
            g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            redrawSelectionArea(g2D);
            redrawControlPanels(g2D);
        }
        // Drawn last so the bar and its label sit on top of every other layer.
        if (paintScaleBar) {
            paintScaleBar(g2D);
        }
    }

    private void displayComboBox_Selected(ActionEvent e) {
        // Any running animation is stopped first, so choosing a new option never leaves two timers
        // advancing the shared display counter.
        stopAnimationTimer();
        timeLabel.setVisible(false);
        // The selection can be null while modifyComponentsForFileType empties and refills the box,
        // because Swing can fire the action event during that rebuild.
        if (displayComboBox.getSelectedItem() != null) {
            // Matching is done on the lower-cased item text. Any option other than the two
            // animations hides the animation controls and just repaints, and the chart frame is
            // redrawn too when one is open.
            switch (displayComboBox.getSelectedItem().toString().toLowerCase()) {
                case "animate locations by sequence":
                    animateLocsSequential();
                    break;
                case "animate locations by time":
                    animateLocsByTime();
                    break;
                default:
                    animationSpeedComboBox.setVisible(false);
                    animationTailComboBox.setVisible(false);
                    repaint();
                    if (mainFrame.rangeDataPanel.chartFrame != null) {
                        mainFrame.rangeDataPanel.chartFrame.getContentPane().repaint();
                    }
            }
        }
    }

    private void rangeCentresComboBox_Selected(ActionEvent e) {
        repaint();
    }

    private void lineColourComboBox_Selected(ActionEvent e) {
        repaint();
    }

    /**
     * The timer is null until the first animation starts, so the check lets this run at any time,
     * including from the main frame before any animation.
     */
    public void stopAnimationTimer() {
        if (animationTimer != null) {
            animationTimer.stop();
        }
    }

    /**
     * Rebuilds the overlay controls for a new file type. Everything is hidden first, then the
     * display and colour boxes are refilled and shown for the normalised type, and finally the
     * controls are laid out again.
     */
    public void modifyComponentsForFileType(int aiFileType) {
        try {
            coordinatesLabel.setVisible(false);
            timeLabel.setVisible(false);

            // Several type codes share one control set: 10 to 19 become 10, 5 becomes 4, 6 becomes
            // 1 and 7 becomes 2. A code with no case below, such as 3, leaves the display box
            // empty and hidden.
            if (aiFileType >= 10 && aiFileType <= 19) {
                aiFileType = 10; // edge file types
            } else if (aiFileType == 5) {
                aiFileType = 4;
            } else if (aiFileType == 6) {
                aiFileType = 1;
            } else if (aiFileType == 7) {
                aiFileType = 2;
            }

            displayComboBox.setVisible(false);
            rangeCentresComboBox.setVisible(false);
            lineColourComboBox.setVisible(false);
            lineThicknessComboBox.setVisible(false);
            animationSpeedComboBox.setVisible(false);
            animationTailComboBox.setVisible(false);

            // With nine fixed colour options and four LAV options left from the last file, the
            // count is 13 and the loop removes indices 12 down to 9, leaving 0 to 8.
            int fiNumOptionsIncLAVs = lineColourComboBox.getItemCount();
            // remove the LAV options from the lineColourComboBox, leaving 0-8 (selection, black, pale, sex, pale sex, range, age, month, year)
            for (int fiExtraOptionNum = fiNumOptionsIncLAVs - 1; fiExtraOptionNum > 8; fiExtraOptionNum--) {
                lineColourComboBox.removeItemAt(fiExtraOptionNum);
            }

            // Clearing here means every file type starts from an empty list, so options from a
            // previous file can never be left behind.
            displayComboBox.removeAllItems();
            switch (aiFileType) {
                case 0: // locations
                    displayComboBox.addItem("display selected range(s)");
                    displayComboBox.addItem("display all ranges");
                    displayComboBox.addItem("animate locations by sequence");
                    displayComboBox.addItem("animate locations by time");
                    displayComboBox.addItem("display selected as path");
                    displayComboBox.addItem("display all as paths");
                    displayComboBox.setVisible(true);
                    // LAV options are appended after the nine fixed colours, and getElementColour
                    // relies on that order to turn a box index back into a LAV number.
                    for (int fiLAVNum = 0; fiLAVNum < mainFrame.inFileWithCoords.ciNumLAVs; fiLAVNum++) {
                        lineColourComboBox.addItem("lqv: " + mainFrame.inFileWithCoords.cs_LAVLabels[fiLAVNum]);
                    }
                    lineColourComboBox.setVisible(true);
                    break;
                case 1: // lines
                    displayComboBox.addItem("display selected line(s)");
                    displayComboBox.addItem("display all, selection colours");
                    displayComboBox.addItem("display all, category colours");
                    // Index 2 is the category-colour option, so lines, shapes and points open
                    // coloured by category.
                    displayComboBox.setSelectedIndex(2);
                    displayComboBox.setVisible(true);
                    break;
                case 2: // shapes
                    displayComboBox.addItem("display selected shapes");
                    displayComboBox.addItem("display all, selection colours");
                    displayComboBox.addItem("display all, category colours");
                    displayComboBox.setSelectedIndex(2);
                    displayComboBox.setVisible(true);
                    break;
                case 4: // points
                    displayComboBox.addItem("display selected point groups");
                    displayComboBox.addItem("display all, selection colours");
                    displayComboBox.addItem("display all, category colours");
                    displayComboBox.setSelectedIndex(2);
                    displayComboBox.setVisible(true);
                    break;
                case 10: // edges
                    displayComboBox.addItem("display selected edge(s)");
                    displayComboBox.addItem("display 1st selected range");
                    displayComboBox.addItem("display cores same as 1st selected");
                    displayComboBox.addItem("display all");
                    displayComboBox.setVisible(true);
                    // Edges open on index 3, which displays every edge; rangeCentresComboBox is
                    // then reset to include the range centres.
                    displayComboBox.setSelectedIndex(3);
                    rangeCentresComboBox.setVisible(true);
                    rangeCentresComboBox.setSelectedIndex(0);
                    lineColourComboBox.setVisible(true);
                    break;
                default:
                    break;
            }
            // Layout runs after the visibility changes because redrawControls closes the gap left
            // by a hidden range-centres box.
            redrawControls();
        } catch (Exception e) {
            // Any failure is reported through Err.boxBug instead of being thrown back to the
            // file-loading code.
            Err.boxBug("problem in modifyComponentsForFileType\n" + e.toString());
        }
    }

    private void initialisePanel() {
        // A null layout lets every button, combo box and label keep the exact pixel position it is
        // given.
        setLayout(null);
        setBackground(Color.white);
        setToolTipText("");
        setVisible(true);

        // create the actions that are triggered by holding control or shift
        // control button = draw new location -> cursor becomes pen icon
        controlButtonPressedAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setCursor(drawCursor);
                controlButtonPressedAction.setEnabled(false);
            }
        };
        // map the 'control' key to when it is pressed and released and give those events our action names
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control pressed CONTROL"), "controlPressed");
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("released CONTROL"), "controlReleased");
        this.getActionMap().put("controlPressed", controlButtonPressedAction);
        // On release the press action is enabled again and the cursor falls back to whatever drag
        // or area state is active.
        this.getActionMap().put("controlReleased", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // when control is released re-enable the action
                controlButtonPressedAction.setEnabled(true);
                changeCursor();
            }
        });

        // shift button = select shape or point -> cursor becomes hand
        shiftButtonPressedAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setCursor(selectCursor);
                shiftButtonPressedAction.setEnabled(false);
            }
        };
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("shift pressed SHIFT"), "shiftPressed");
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("released SHIFT"), "shiftReleased");
        this.getActionMap().put("shiftPressed", shiftButtonPressedAction);
        this.getActionMap().put("shiftReleased", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                shiftButtonPressedAction.setEnabled(true);
                changeCursor();
            }
        });

        // Each wheel step zooms by one ZOOM_STEP and shifts the centre part of the way toward or
        // away from the point under the cursor, so the map zooms roughly around the mouse.
        addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // The value is 0.2, so the centre moves one fifth of the way. With the centre at
                // (1000, 500) and the cursor over (1100, 500), zooming in moves the centre to
                // (1020, 500).
                double scrollTowards = 1 - 0.8; // 1 = always scroll right to the point of mouse cursor
                Point2D.Double currentPosition = getDataCoordinatesFromDisplay(new Point(e.getX(), e.getY()));
                // A negative rotation, the wheel turned away from the user, zooms in; the test
                // compares the current visible real-world width with MIN_REALWORLD_WIDTH, so a
                // step is refused once the view is 1 metre wide or less.
                if (e.getWheelRotation() < 0) {
                    if (getScale() * getWidth() / zoomFactor > MIN_REALWORLD_WIDTH) { //dont zoom in too much
                        dataAreaCentre.x = dataAreaCentre.x + ((currentPosition.x - dataAreaCentre.x) * scrollTowards);
                        dataAreaCentre.y = dataAreaCentre.y + ((currentPosition.y - dataAreaCentre.y) * scrollTowards);
                        zoomIn();
                    }
                } else if (getScale() * getWidth() / zoomFactor < MAX_REALWORLD_WIDTH) { //dont zoom out too much
                    dataAreaCentre.x = dataAreaCentre.x - ((currentPosition.x - dataAreaCentre.x) * scrollTowards);
                    dataAreaCentre.y = dataAreaCentre.y - ((currentPosition.y - dataAreaCentre.y) * scrollTowards);
                    zoomOut();
                }
            }
        });

        // Button 1 adds a point with control, selects with shift and otherwise starts a pan.
        // Button 3 removes the last point with control and otherwise starts a rubber-band zoom.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                try {
                    switch (e.getButton()) {
                        case MouseEvent.BUTTON1:
                            // addPoint and selectShape both read the click position from the
                            // event, so they need the event and not just the map state.
                            if (e.isControlDown()) {
                                addPoint(e);
                            } else if (e.isShiftDown()) {
                                selectShape(e);
                            } else {
                                dragging = true; // start dragging the whole map
                            }
                            // Repainting here shows the new point or selection at once, before any
                            // drag follows.
                            repaint();
                            break;
                        case MouseEvent.BUTTON3:
                            if (e.isControlDown()) {
                                // Removal ignores where the click lands; it always drops the last
                                // location of the selected range.
                                removePoint();
                            } else {
                                selectingArea = true;
                                // The rectangle is anchored at the press point with zero size.
                                // mouseDragged grows it and mouseReleased hands it to
                                // zoomToSelection.
                                selectArea = new Rectangle(e.getX(), e.getY(), 0, 0);
                            }
                            break;
                    }
                } catch (Exception ex) {
                    // Errors from a press or release are printed to standard output and otherwise
                    // dropped, so one failed click does not break later mouse handling.
                    System.out.println(ex);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                try {
                    // Ending an area selection zooms straight away. Both flags are cleared here so
                    // changeCursor shows the normal cursor again.
                    if (selectingArea) {
                        selectingArea = false;
                        zoomToSelection();
                    }
                    if (dragging) {
                        dragging = false;
                    }
                    // The cursor follows the modifiers still held at release, so a user still
                    // holding control or shift keeps the pen or hand cursor.
                    if (e.isControlDown()) {
                        setCursor(drawCursor);
                    } else if (e.isShiftDown()) {
                        setCursor(selectCursor);
                    } else {
                        changeCursor();
                    }
                } catch (Exception ex) {
                    System.out.println(ex);
                }
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // Storing the position on every move gives mouseDragged a starting point for its
                // first drag delta.
                updateCoordinatesLabel(e.getPoint());
                currentMousePosition = e.getPoint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                try {
                    updateCoordinatesLabel(e.getPoint());
                    // Width and height are measured from the anchor and become negative when the
                    // user drags left or up; zoomToSelection then does nothing because it needs
                    // both to be positive.
                    if (selectingArea) {
                        selectArea.width = e.getX() - selectArea.x;
                        selectArea.height = e.getY() - selectArea.y;
                        repaint();
                    }
                    // The centre moves opposite to the mouse in x and with it in y, because screen
                    // y grows downward while northing grows upward. Dragging 20 pixels right at
                    // zoomFactor 2 lowers the centre easting by 10.
                    if (dragging) {
                        dataAreaCentre = new Point2D.Double(dataAreaCentre.x + (float) ((currentMousePosition.x - e.getX()) / zoomFactor), dataAreaCentre.y - (float) ((currentMousePosition.y - e.getY()) / zoomFactor));
                        repaint();
                    }
                    // Updating after the move makes each event apply only the delta since the
                    // previous event, not since the drag began.
                    currentMousePosition = e.getPoint();
                    changeCursor();
                } catch (Exception ex) {
                    System.out.println(ex);
                }
            }
        });

        // Resizing moves the right-aligned combo boxes and the bottom labels with the new panel
        // edges.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                redrawControls();
            }
        });
    }

    /**
     * Lays the top boxes out right to left with 10-pixel gaps. At a width of 1000 the colour box
     * (105 wide) starts at 885, the centres box (200 wide) at 675, and the display box at 465 when
     * the centres box is shown or 675 when it is hidden.
     */
    private void redrawControls() { // needs to be called whenever map panel is resized too
        lineColourComboBox.setLocation(new Point(this.getWidth() - lineColourComboBox.getWidth() - 10, 10));
        rangeCentresComboBox.setLocation(new Point(lineColourComboBox.getX() - rangeCentresComboBox.getWidth() - 10, 10));
        // When the centres box is hidden, the display box is placed against the colour box so no
        // empty slot is left.
        int displayComboPreviousLeft = lineColourComboBox.getX(); // if rangeCentreComboBox is not seen then don't leave it a blank gap
        if (rangeCentresComboBox.isVisible()) {
            displayComboPreviousLeft = rangeCentresComboBox.getX();
        }
        displayComboBox.setLocation(new Point(displayComboPreviousLeft - displayComboBox.getWidth() - 10, 10));
        animationTailComboBox.setLocation(new Point(displayComboBox.getX() - animationTailComboBox.getWidth() - 10, 10));
        animationSpeedComboBox.setLocation(new Point(animationTailComboBox.getX() - animationSpeedComboBox.getWidth() - 10, 10));
        // Both labels are pinned 5 pixels above the bottom edge, which is why this must run again
        // after every resize.
        coordinatesLabel.setLocation(10, this.getHeight() - coordinatesLabel.getHeight() - 5); //snaps to bottom left
        timeLabel.setLocation(200, this.getHeight() - timeLabel.getHeight() - 5); //snaps to bottom
    }

    /**
     * Builds the map buttons and overlay controls once. Their listeners call the scroll, zoom and
     * save methods, and each combo box is given its fixed items here, except the display box,
     * which modifyComponentsForFileType fills per file type.
     */
    private void createControls() {
        int x, y;

        scrollLeftButton = new MapButton("images/LeftArrow.png", 15, 30);
        scrollLeftButton.setToolTipText("Scroll left");
        scrollLeftButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                scrollLeft();
            }
        });
        add(scrollLeftButton);

        scrollRightButton = new MapButton("images/RightArrow.png", 45, 30);
        scrollRightButton.setToolTipText("Scroll right");
        scrollRightButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                scrollRight();
            }
        });
        add(scrollRightButton);

        scrollUpButton = new MapButton("images/UpArrow.png", 30, 15);
        scrollUpButton.setToolTipText("Scroll up");
        scrollUpButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                scrollUp();
            }
        });
        add(scrollUpButton);

        scrollDownButton = new MapButton("images/DownArrow.png", 30, 45);
        scrollDownButton.setToolTipText("Scroll down");
        scrollDownButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                scrollDown();
            }
        });
        add(scrollDownButton);

        zoomInButton = new MapButton("images/Plus.png", 30, 75);
        zoomInButton.setToolTipText("Zoom in");
        // Zoom in is allowed only while the visible width, scale times panel width divided by
        // zoomFactor, is more than MIN_REALWORLD_WIDTH. With no file loaded getScale returns 0, so
        // this button does nothing.
        zoomInButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (getScale() * getWidth() / zoomFactor > MIN_REALWORLD_WIDTH) { //dont zoom in too much
                    zoomIn();
                }
            }
        });
        add(zoomInButton);

        zoomOutButton = new MapButton("images/Minus.png", 30, 119);
        zoomOutButton.setToolTipText("Zoom out");
        zoomOutButton.addMouseListener(new MouseAdapter() {

            // Zoom out stops once the visible width reaches MAX_REALWORLD_WIDTH. With a scale of 0
            // the test always passes.
            @Override
            public void mousePressed(MouseEvent me) {
                if (getScale() * getWidth() / zoomFactor < MAX_REALWORLD_WIDTH) { //dont zoom out too much
                    zoomOut();
                }
            }
        });
        add(zoomOutButton);

        zoomToDocumentButton = new MapButton("images/Rectangle.png", 30, 97);
        zoomToDocumentButton.setToolTipText("Zoom to fit");
        zoomToDocumentButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                zoomToData();
            }
        });
        add(zoomToDocumentButton);

        // save map as image button
        ImageFileablePanel me = this;
        jpegButton = new MapButton("images/save_as_image.png", 32, 149, 18, 18);
        jpegButton.setToolTipText("Save map as image file or copy to clipboard");
        jpegButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                mainFrame.saveMapAsImageFile(me);
            }
        });
        add(jpegButton);

        // google map button
        googleMapButton = new MapButton("images/google.png", 29, 180, 18, 18);
        googleMapButton.setToolTipText("Show on Google Maps");
        googleMapButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showGoogleMap();
            }
        });
        add(googleMapButton);

        // display combobox
        x = 0;
        // These starting positions only last until redrawControls, which
        // modifyComponentsForFileType and every resize call, places the boxes from the right edge.
        y = 15;
        displayComboBox.setSize(new Dimension(200, 20));
        displayComboBox.setLocation(new Point(x + 100, y));
        displayComboBox.setVisible(false);
        displayComboBox.setToolTipText("Set the display options");
        displayComboBox.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                displayComboBox_Selected(e);
            }
        });
        add(displayComboBox);

        // rangecentres combobox
        rangeCentresComboBox.setSize(new Dimension(200, 20));
        rangeCentresComboBox.setLocation(new Point(x + 100, y));
        rangeCentresComboBox.setVisible(false);
        rangeCentresComboBox.setToolTipText("Display or hide the range centres");
        // The index order matters: paintEdge treats 1 as hiding the centres and 2 as showing the
        // centres only.
        rangeCentresComboBox.addItem("include range centres");
        rangeCentresComboBox.addItem("hide range centres");
        rangeCentresComboBox.addItem("range centres only");
        rangeCentresComboBox.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                rangeCentresComboBox_Selected(e);
            }
        });
        add(rangeCentresComboBox);

        // linecolour combobox
        lineColourComboBox.setSize(new Dimension(105, 20));
        lineColourComboBox.setLocation(new Point(displayComboBox.getX() + displayComboBox.getWidth() + 10, y));
        lineColourComboBox.setVisible(false);
        lineColourComboBox.setToolTipText("Set the range colours");
        lineColourComboBox.addItem("selection");
        lineColourComboBox.addItem("black");
        lineColourComboBox.addItem("pale");
        lineColourComboBox.addItem("sex");
        lineColourComboBox.addItem("pale sex");
        lineColourComboBox.addItem("range");
        lineColourComboBox.addItem("age");
        lineColourComboBox.addItem("month");
        lineColourComboBox.addItem("year");
        lineColourComboBox.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                lineColourComboBox_Selected(e);
            }
        });
        add(lineColourComboBox);

        // animationspeed combobox
        animationSpeedComboBox.setSize(new Dimension(110, 20));
        // The item texts are matched, lower-cased, by both animation timers, and any text they do
        // not recognise behaves as pause.
        animationSpeedComboBox.setLocation(new Point(lineThicknessComboBox.getX() + lineThicknessComboBox.getWidth() + 10, y));
        animationSpeedComboBox.setVisible(false);
        animationSpeedComboBox.setToolTipText("Animation Speed");
        animationSpeedComboBox.addItem("Play fast");
        animationSpeedComboBox.addItem("Play med");
        animationSpeedComboBox.addItem("Play slow");
        animationSpeedComboBox.addItem("Play slower");
        animationSpeedComboBox.addItem("Play ultra slow");
        animationSpeedComboBox.addItem("Pause");
        add(animationSpeedComboBox);

        // animation tail length combobox
        animationTailComboBox.setSize(new Dimension(50, 20));
        animationTailComboBox.setLocation(new Point(animationSpeedComboBox.getX() + animationSpeedComboBox.getWidth() + 10, y));
        animationTailComboBox.setVisible(false);
        animationTailComboBox.setToolTipText("Animation Tail Length");
        animationTailComboBox.addItem("1");
        animationTailComboBox.addItem("3");
        animationTailComboBox.addItem("5");
        animationTailComboBox.addItem("10");
        animationTailComboBox.addItem("20");
        animationTailComboBox.addItem("50");
        animationTailComboBox.addItem("100");
        animationTailComboBox.setSelectedIndex(3);
        add(animationTailComboBox);

        // coordinates label
        coordinatesLabel.setVisible(false);
        coordinatesLabel.setSize(new Dimension(200, 20));
        coordinatesLabel.setLocation(10, this.getHeight() - coordinatesLabel.getHeight() - 5); //snaps to bottom left
        coordinatesLabel.setText("<html><b>E:</b> unknown  <b>N:</b> unknown</html>");
        coordinatesLabel.setToolTipText("Position of mouse cursor");
        add(coordinatesLabel);

        // animation time label
        timeLabel.setVisible(false);
        timeLabel.setSize(new Dimension(250, 20));
        timeLabel.setLocation(10, this.getHeight() - timeLabel.getHeight() - 5); //snaps to bottom left
        timeLabel.setText("<html><b>Time:</b> unknown</html>");
        timeLabel.setToolTipText("Animation time");
        add(timeLabel);

        // A lower z-order index paints on top, so the combo boxes at 1 to 5 keep their drop-down
        // lists above the buttons. Sixteen children are added by this point, so index 10 is within
        // range.
        this.setComponentZOrder(scrollUpButton, 10);
        this.setComponentZOrder(displayComboBox, 1);
        this.setComponentZOrder(rangeCentresComboBox, 2);
        this.setComponentZOrder(lineColourComboBox, 3);
        this.setComponentZOrder(animationSpeedComboBox, 4);
        this.setComponentZOrder(animationTailComboBox, 5);
    }

    /**
     * The grab and cross cursors use the pixel at (15, 15) as their hotspot; the pen cursor uses
     * the image's top-left pixel.
     */
    private void createCursors() {

        Toolkit toolkit = Toolkit.getDefaultToolkit();

        Image image = toolkit.getImage(getClass().getResource("images/handGrabbingCursor.png"));
        dragCursor = toolkit.createCustomCursor(image, new Point(15, 15), "dragCursor");

        image = toolkit.getImage(getClass().getResource("images/penCursor.png"));
        drawCursor = toolkit.createCustomCursor(image, new Point(0, 0), "drawCursor");

        selectCursor = new Cursor(Cursor.HAND_CURSOR);

        image = toolkit.getImage(getClass().getResource("images/crossCursor.png"));
        selectAreaCursor = toolkit.createCustomCursor(image, new Point(15, 15), "selectAreaCursor");

        defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    }

    /**
     * Hit-tests a click against the shape outlines that paintShapes last stored, in display
     * pixels, so the answer always matches the most recent paint. If no outline contains the point
     * the previous selection is returned unchanged.
     */
    public int getRangeAtLocation(Point clickPoint, int previouslySelected) {
        int selectedRange = previouslySelected; // default to the previouslySelected if no range is under the click
        // Later shapes are painted over earlier ones, so searching from the highest index down
        // returns the shape the user can actually see under the click.
        for (int fiRangeNumCounter = cvRangePath2Ds.length - 1; fiRangeNumCounter > -1; fiRangeNumCounter--) { // start on top range, work down to bottom range
            if (cvRangePath2Ds[fiRangeNumCounter].contains(clickPoint.x, clickPoint.y)) {
                selectedRange = fiRangeNumCounter;
                break;
            }
        }
        return selectedRange;
    }

    /**
     * Control-click digitising. For a raster the clicked cell gets the selected category's value;
     * for vector or location files a new location is appended to the selected range through the
     * locations table model.
     */
    private void addPoint(MouseEvent e) {
        // Users of the DEMO and LITE builds, as held in Err.USER, get an information box and
        // nothing changes.
        if (Err.USER.equals("DEMO") || Err.USER.equals("LITE")) {
            Err.boxInfo("Vector digitising is not enabled in this version of Ranges. Please contact Samplecorp to discuss upgrading to the latest full version.");
            return;
        }
        Point clickPoint = e.getPoint();
        Point2D.Double dataPoint = getDataCoordinatesFromDisplay(clickPoint);
        if (mainFrame.inFileWithCoords.isRST()) {
            if (mainFrame.rangeDataPanel.jTableRanges.getSelectedRowCount() < 1) {
                Err.boxInfo("Please select a category before attempting to change raster cells.");
            } else {
                int selectedCategoryIndex = mainFrame.rangeDataPanel.jTableRanges.getSelectedRow();
                // The new cell value is read from column 0 of the selected category row and must
                // be an Integer for this cast.
                int fiCellVal = (Integer) mainFrame.rangeDataPanel.jTableRanges.getValueAt(selectedCategoryIndex, 0);
                int fiSelCol = -1;
                int fiSelRow = -1;
                if (dataPoint.x < mainFrame.inFileWithCoords.cdMinE || dataPoint.x > mainFrame.inFileWithCoords.cdMaxE || dataPoint.y < mainFrame.inFileWithCoords.cdMinN || dataPoint.y > mainFrame.inFileWithCoords.cdMaxN) {
                    // don't do anything for click outside of raster
                } else {
                    // Data coordinates map to raster cells linearly, with rows counted down from
                    // the top edge. With minE 0, maxE 100 and 50 columns, an easting of 37 gives
                    // floor(37 * 50 / 100), which is column 18.
                    fiSelCol = (int) Math.floor((dataPoint.x - mainFrame.inFileWithCoords.cdMinE) * mainFrame.inFileWithCoords.ciRasterCols / (mainFrame.inFileWithCoords.cdMaxE - mainFrame.inFileWithCoords.cdMinE));
                    fiSelRow = (int) Math.floor((mainFrame.inFileWithCoords.cdMaxN - dataPoint.y) * mainFrame.inFileWithCoords.ciRasterRows / (mainFrame.inFileWithCoords.cdMaxN - mainFrame.inFileWithCoords.cdMinN));
                    // Selecting the cell before writing it keeps the table highlight on the edited
                    // cell, and the scroll brings that cell into view.
                    mainFrame.rangeDataPanel.jTableLocations.setRowSelectionInterval(fiSelRow, fiSelRow);
                    mainFrame.rangeDataPanel.jTableLocations.setColumnSelectionInterval(fiSelCol, fiSelCol);
                    mainFrame.rangeDataPanel.jTableLocations.setValueAt(fiCellVal, fiSelRow, fiSelCol);
                    Rectangle fRect = mainFrame.rangeDataPanel.jTableLocations.getCellRect(fiSelRow, fiSelCol, true);
                    mainFrame.rangeDataPanel.jTableLocations.scrollRectToVisible(fRect);
                    repaint();
                }
            }
        } else if (mainFrame.inFileWithCoords.isVEC() || mainFrame.inFileWithCoords.isLOC()) {
            AndyTableModel model = (AndyTableModel) mainFrame.rangeDataPanel.jTableLocations.getModel();
            // Coordinates are written with at most two decimals using the symbols from
            // Err.ukNumberSymbols; an easting of 1234.567 is stored as 1234.57.
            DecimalFormat df = new DecimalFormat("#.##", Err.ukNumberSymbols());
            int selectedRange = mainFrame.rangeDataPanel.jTableRanges.getSelectedRow();
            // Using the current location count as the insert row appends at the end of the range,
            // and the first column shows the 1-based number, so the fifth location is labelled 5.
            int newPointNumber = mainFrame.inFileWithCoords.getNumLocs(selectedRange);
            model.insertRow(newPointNumber, new Object[]{Integer.valueOf(newPointNumber + 1).toString(), df.format(dataPoint.x), df.format(dataPoint.y)});
            mainFrame.rangeDataPanel.jTableLocations.scrollRectToVisible(new Rectangle(mainFrame.rangeDataPanel.jTableLocations.getCellRect(newPointNumber, 0, true)));
        }
    }

    /**
     * Undoes digitising by removing the last location of the selected range from both the table
     * model and the data file; the user restrictions are the same as in addPoint.
     */
    private void removePoint() {
        if (Err.USER.equals("DEMO") || Err.USER.equals("LITE")) {
            Err.boxInfo("Vector digitising is not enabled in this version of Ranges. Please contact Samplecorp to discuss upgrading to the latest full version.");
            return;
        }
        // Raster and other file types are left untouched, and no repaint is done for them.
        if (mainFrame.inFileWithCoords.isVEC() || mainFrame.inFileWithCoords.isLOC()) {
            AndyTableModel model = (AndyTableModel) mainFrame.rangeDataPanel.jTableLocations.getModel();
            int selectedRange = mainFrame.rangeDataPanel.jTableRanges.getSelectedRow();
            int lastPointNumber = mainFrame.inFileWithCoords.getNumLocs(selectedRange) - 1;
            // An empty range gives -1, and then nothing is removed and no scroll is attempted.
            if (lastPointNumber > -1) {
                model.removeRow(lastPointNumber);
                mainFrame.inFileWithCoords.deleteLocationFromRange(lastPointNumber, selectedRange);
                mainFrame.rangeDataPanel.jTableLocations.scrollRectToVisible(new Rectangle(mainFrame.rangeDataPanel.jTableLocations.getCellRect(lastPointNumber, 0, true)));
            }
            repaint();
        }
    }

    /**
     * Shift-click selection. For rasters the clicked cell is selected in the locations table. For
     * other files the location of the selected shape nearest the click is selected, together with
     * every location at exactly the same coordinates.
     */
    private void selectShape(MouseEvent e) {
        Point clickPoint = e.getPoint();
        int clickButton = e.getButton();
        // Without loaded data there is nothing to select, so the click is ignored.
        if (mainFrame.cbDataLoaded) {
            if (mainFrame.inFileWithCoords.isRST()) {
                // When raster values were not loaded there are no cells in the table to select.
                if (!mainFrame.inFileWithCoords.cbLoadRasterValues) {
                    return;
                }
                Point2D.Double dataPoint = getDataCoordinatesFromDisplay(clickPoint);
                int fiSelCol = -1;
                int fiSelRow = -1;
                if (dataPoint.x < mainFrame.inFileWithCoords.cdMinE || dataPoint.x > mainFrame.inFileWithCoords.cdMaxE || dataPoint.y < mainFrame.inFileWithCoords.cdMinN || dataPoint.y > mainFrame.inFileWithCoords.cdMaxN) {
                    // don't do anything for click outside of raster
                } else {
                    fiSelCol = (int) Math.floor((dataPoint.x - mainFrame.inFileWithCoords.cdMinE) * mainFrame.inFileWithCoords.ciRasterCols / (mainFrame.inFileWithCoords.cdMaxE - mainFrame.inFileWithCoords.cdMinE));
                    fiSelRow = (int) Math.floor((mainFrame.inFileWithCoords.cdMaxN - dataPoint.y) * mainFrame.inFileWithCoords.ciRasterRows / (mainFrame.inFileWithCoords.cdMaxN - mainFrame.inFileWithCoords.cdMinN));
                }
                // Both indices stay -1 for a click outside the raster, which leaves the table
                // selection unchanged.
                if (fiSelCol > -1 && fiSelRow > -1) {
                    mainFrame.rangeDataPanel.jTableLocations.setRowSelectionInterval(fiSelRow, fiSelRow);
                    mainFrame.rangeDataPanel.jTableLocations.setColumnSelectionInterval(fiSelCol, fiSelCol);
                }
                Rectangle fRect = mainFrame.rangeDataPanel.jTableLocations.getCellRect(fiSelRow, fiSelCol, true);
                mainFrame.rangeDataPanel.jTableLocations.scrollRectToVisible(fRect);
            } else {
                Point2D.Double dataCoordinates = getDataCoordinatesFromDisplay(clickPoint);
                int fiShapeNum = mainFrame.rangeDataPanel.jTableRanges.getSelectedRow();
                // Edge rows are numbered range times cores plus core, and the core is mirrored so
                // the top shape matches the top row. With 3 cores, row 3 (range 1, core 0) becomes
                // core 2, giving row 5.
                if (mainFrame.inFileWithCoords.isEDG()) {
                    int totalCores = mainFrame.inFileWithCoords.ciNumCoresInFile;
                    int rangeNum = fiShapeNum / totalCores;
                    int coreNum = fiShapeNum % totalCores;
                    coreNum = totalCores - coreNum - 1; // reverse core number so that top core is selected by clicking top shape
                    fiShapeNum = rangeNum * totalCores + coreNum; // update the 'selected range' number with the flipped core number
                }
                // For vector shapes a left click first moves the range selection to the shape
                // under the cursor, so the nearest-location search below runs on that shape.
                if (mainFrame.inFileWithCoords.isVES() && (clickButton == MouseEvent.BUTTON1)) { // left click to 'select' in ves file
                    int fiSelectedRange = getRangeAtLocation(clickPoint, mainFrame.rangeDataPanel.jTableRanges.getSelectedRow());
                    mainFrame.rangeDataPanel.jTableRanges.setRowSelectionInterval(fiSelectedRange, fiSelectedRange);
                    fiShapeNum = fiSelectedRange;
                    Rectangle selectedRowRectangle = mainFrame.rangeDataPanel.jTableRanges.getCellRect(fiSelectedRange, 0, true);
                    mainFrame.rangeDataPanel.jTableRanges.scrollRectToVisible(selectedRowRectangle);
                }
                int fiCoordNum = 0;
                int fiSelectedCoord = 0;
                double ffE = 0;
                double ffN = 0;
                double ffMinDistIndex = 0;
                double ffDistIndex = 0;
                // The first location seeds the minimum and each closer one replaces it, so the
                // result is the lowest index among equally near locations.
                if (mainFrame.inFileWithCoords.getNumLocs(fiShapeNum) > 0) {
                    if (fiShapeNum > mainFrame.inFileWithCoords.ciNumElementsInFile) {
                        Err.boxBug("in mapMouseClicked trying to access a non existent range\nfiShapeNum=" + (fiShapeNum + 1) + " NumRangesInFile=" + mainFrame.inFileWithCoords.ciNumElementsInFile);
                    }
                    for (fiCoordNum = 0; fiCoordNum < mainFrame.inFileWithCoords.getNumLocs(fiShapeNum); fiCoordNum++) {
                        ffE = mainFrame.inFileWithCoords.getE(fiShapeNum, fiCoordNum);
                        ffN = mainFrame.inFileWithCoords.getN(fiShapeNum, fiCoordNum);
                        // Squared distance ranks locations the same as true distance without
                        // taking a square root.
                        ffDistIndex = ((dataCoordinates.x - ffE) * (dataCoordinates.x - ffE)) + ((dataCoordinates.y - ffN) * (dataCoordinates.y - ffN)); //(x1-x2)^2 + (y1-y2)^2
                        if ((fiCoordNum == 0) || ffDistIndex < ffMinDistIndex) {
                            ffMinDistIndex = ffDistIndex;
                            fiSelectedCoord = fiCoordNum;
                        }
                    }
                    // select the closest location of this range in the locations table
                    mainFrame.rangeDataPanel.jTableLocations.changeSelection(fiSelectedCoord, 0, false, false);
                    Rectangle fRect = mainFrame.rangeDataPanel.jTableLocations.getCellRect(fiSelectedCoord, 0, true);
                    mainFrame.rangeDataPanel.jTableLocations.scrollRectToVisible(fRect);
                    // also select all locations of this range with the same coordinates
                    double ffSelectedE = mainFrame.inFileWithCoords.getE(fiShapeNum, fiSelectedCoord);
                    double ffSelectedN = mainFrame.inFileWithCoords.getN(fiShapeNum, fiSelectedCoord);
                    for (fiCoordNum = 0; fiCoordNum < mainFrame.inFileWithCoords.getNumLocs(fiShapeNum); fiCoordNum++) {
                        ffE = mainFrame.inFileWithCoords.getE(fiShapeNum, fiCoordNum);
                        ffN = mainFrame.inFileWithCoords.getN(fiShapeNum, fiCoordNum);
                        // Exact equality picks out repeated fixes at one spot and adds them to the
                        // selection that changeSelection began.
                        if (ffE == ffSelectedE && ffN == ffSelectedN) {
                            mainFrame.rangeDataPanel.jTableLocations.addRowSelectionInterval(fiCoordNum, fiCoordNum);
                        }
                    }
                }
            }

        }
    }

    // controlPanels are the circles, rectangle sticks etc used to provide ui to zoom scroll etc
    private void redrawControlPanels(Graphics2D aGraphics) {
        // Each white panel has a copy offset 3 pixels down and right in translucent grey, so it
        // appears to cast a shadow; the border is drawn last over the white fill.
        Color shadowColour = new Color(128, 128, 128, 128);
        Color backgroundColour = Color.white;
        Color borderColour = new Color(99, 130, 191, 255);
        // draw shadow
        aGraphics.setColor(shadowColour);
        aGraphics.fillOval(15, 15, 50, 50);
        aGraphics.fillRect(31, 77, 19, 62);
        aGraphics.fillRect(31, 151, 19, 19);
        aGraphics.fillRect(31, 182, 19, 19);
        // draw content background
        aGraphics.setColor(backgroundColour);
        aGraphics.fillOval(12, 12, 50, 50); // x y width height
        aGraphics.fillRect(28, 74, 19, 62);
        aGraphics.fillRect(28, 148, 19, 19);
        aGraphics.fillRect(28, 179, 19, 19);
        // draw border
        aGraphics.setColor(borderColour);
        aGraphics.drawOval(12, 12, 50, 50); // x y width height
        aGraphics.drawRect(28, 74, 19, 62);
        aGraphics.drawRect(28, 148, 19, 19);
        aGraphics.drawRect(28, 179, 19, 19);
    }

    /**
     * Converts the mouse pixel to data coordinates and shows them to two decimals. Nothing happens
     * until data or a background is loaded, so the label keeps its initial text and stays hidden.
     */
    private void updateCoordinatesLabel(Point displayCoordinates) {
        if (mainFrame.cbDataLoaded || mainFrame.cbBackgroundLoaded) {
            Point2D.Double dataCoordinates = getDataCoordinatesFromDisplay(displayCoordinates);

            coordinatesLabel.setText("<html><b>E:</b> " + String.format(Locale.UK, "%.2f%n", dataCoordinates.x) + "  <b>N:</b> " + String.format(Locale.UK, "%.2f%n", dataCoordinates.y) + "</html>");
            coordinatesLabel.setVisible(true);
        }
    }

    /**
     * ciDisplayTime holds seconds after the earliest location time, so adding cdStartSeconds gives
     * the absolute time that the file formats.
     */
    private void updateTimeLabel() {
        double fdSeconds1970 = cdStartSeconds + ciDisplayTime;
        String fSTimeString = mainFrame.inFileWithCoords.createTimeStringFromSecs1970(fdSeconds1970);
        timeLabel.setText("<html><b>Time:</b> " + fSTimeString + "</html>");
        timeLabel.setVisible(true);
    }

    /**
     * Dragging takes priority over area selection, and with neither active the default cursor is
     * restored.
     */
    private void changeCursor() {
        if (dragging) {
            this.setCursor(dragCursor);
        } else if (selectingArea) {
            this.setCursor(selectAreaCursor);
        } else {
            this.setCursor(defaultCursor);
        }
    }

    /**
     * Elements with a single colour per shape use location 0 for any per-location LAV lookup.
     */
    public void setElementColour(Graphics2D g, int aiShapeNum) {
        setElementColour(g, aiShapeNum, 0);
    }

    public void setElementColour(Graphics2D g, int aiShapeNum, int aiLocNum) {
        Color elementColour = getElementColour(aiShapeNum, aiLocNum);
        g.setColor(elementColour);
    }

    /**
     * Picks a colour from the colour box's index. Indices 0 to 8 are the fixed schemes in the
     * order createControls adds them, and higher indices are LAV options appended per file by
     * modifyComponentsForFileType.
     */
    public Color getElementColour(int aiShapeNum, int aiLocNum) {
        int fiColourOption;

        fiColourOption = lineColourComboBox.getSelectedIndex();

        boolean fbRowSelected = mainFrame.rangeDataPanel.isElementSelectedInTableRanges(aiShapeNum);

        // Black is the starting value, so option 0 draws unselected elements black and only rows
        // selected in the ranges table blue.
        Color elementColour = Color.black;
        int fiSex;
        switch (fiColourOption) {
            case 0:
                if (fbRowSelected) {
                    elementColour = Color.blue; //selection colour
                }
                break;
            case 1:
                elementColour = Color.black; //black
                break;
            case 2:
                elementColour = Color.lightGray; //pale
                break;
            // Sex index 0 is unknown, 1 male and 2 female; any higher index falls through to the
            // general palette.
            case 3: // Sex
                fiSex = mainFrame.inFileWithCoords.getLabelSexIndex(aiShapeNum);
                switch (fiSex) {
                    case 0:
                        elementColour = Color.black; //unknown
                        break;
                    case 1:
                        elementColour = Color.blue; //male
                        break;
                    case 2:
                        elementColour = Color.red; //female
                        break;
                    default:
                        elementColour = Colour.getDefaultColour0to12(fiSex); //other
                        break;
                }
                break;
            case 4: // Pale Sex
                fiSex = mainFrame.inFileWithCoords.getLabelSexIndex(aiShapeNum);
                switch (fiSex) {
                    case 0:
                        elementColour = Color.lightGray; //unknown
                        break;
                    case 1:
                        elementColour = Color.cyan; //male
                        break;
                    case 2:
                        elementColour = Color.pink; //female
                        break;
                    default:
                        elementColour = Colour.getDefaultColour0to12(fiSex); //other
                        break;
                }
                break;
            case 5: // range
                // Files with fewer than 8 ranges use the smaller palette and larger files the
                // 0-to-12 one. The range number comes from getRangeNumForEdges for every file
                // type.
                if (mainFrame.inFileWithCoords.ciNumRangesInFile < 8) {
                    elementColour = Colour.getDefaultColour0to6(mainFrame.inFileWithCoords.getRangeNumForEdges(aiShapeNum));
                } else {
                    elementColour = Colour.getDefaultColour0to12(mainFrame.inFileWithCoords.getRangeNumForEdges(aiShapeNum));
                }
                break;
            case 6: // age
                int fiAge = mainFrame.inFileWithCoords.getLabelAgeIndex(aiShapeNum);
                int fiNumAgeLabels = mainFrame.inFileWithCoords.ciNumAgeLabels;
                // The palette grows with the number of age labels: under 4 uses the 0-to-3
                // palette, under 7 the 0-to-6 palette, and otherwise the 0-to-12 palette.
                if (fiNumAgeLabels < 4) {
                    elementColour = Colour.getDefaultColour0to3(fiAge);
                } else if (fiNumAgeLabels < 7) {
                    elementColour = Colour.getDefaultColour0to6(fiAge);
                } else {
                    elementColour = Colour.getDefaultColour0to12(fiAge);
                }
                break;
            case 7: // month
                int fiMonth = mainFrame.inFileWithCoords.getLabelMonth(aiShapeNum);
                elementColour = Colour.getDefaultColour0to12(fiMonth);
                break;
            case 8: // year
                int fiYear = mainFrame.inFileWithCoords.getLabelYear(aiShapeNum);
                elementColour = Colour.getDefaultColour0to12(fiYear);
                break;
            // The LAV number is the box index plus the LAV count minus the item count. With 9
            // fixed options and 3 LAVs there are 12 items, so index 10 gives 10 + 3 - 12, which is
            // LAV 1.
            default: // LAV options
                int fiLAVNum = fiColourOption;
                fiLAVNum = fiLAVNum + mainFrame.inFileWithCoords.ciNumLAVs - lineColourComboBox.getItemCount();
                int fiLAV = (int)mainFrame.inFileWithCoords.getLAV(aiShapeNum, aiLocNum, fiLAVNum);
                // A label containing MO but not equal to it is colour-coded by the month read from
                // the LQVs, and likewise a label containing HH uses the hour on a 0-to-24 palette;
                // an exact MO label or any other label uses the LAV value itself.
                if (mainFrame.inFileWithCoords.cs_LAVLabels[fiLAVNum].indexOf("MO") != -1 && !mainFrame.inFileWithCoords.cs_LAVLabels[fiLAVNum].equals("MO")) {
                    int fiMO = mainFrame.inFileWithCoords.readMOFromLQVs(aiShapeNum, aiLocNum);
                    elementColour = Colour.getDefaultColour0to12(fiMO);
                } else if (mainFrame.inFileWithCoords.cs_LAVLabels[fiLAVNum].equals("MO")) {
                    elementColour = Colour.getDefaultColour0to12(fiLAV);
                } else if (mainFrame.inFileWithCoords.cs_LAVLabels[fiLAVNum].indexOf("HH") != -1 && !mainFrame.inFileWithCoords.cs_LAVLabels[fiLAVNum].equals("HH")) {
                    int fiHH = mainFrame.inFileWithCoords.readHHFromLQVs(aiShapeNum, aiLocNum);
                    elementColour = Colour.getDefaultColour0to24(fiHH);
                } else {
                    elementColour = Colour.getDefaultColour0to12(fiLAV);
                }
                break;
        }
        return elementColour;
    }

    /**
     * Marks a range's focal site with a 12-pixel cross drawn in the colour already set on the
     * graphics.
     */
    public void paintFocalSiteForThisRange(Graphics2D g2D, int aiRangeNum) {
        double ffE;
        double ffN;
        ffE = mainFrame.inFileWithCoords.getLabelNestE(aiRangeNum);
        ffN = mainFrame.inFileWithCoords.getLabelNestN(aiRangeNum);
        // Nothing is drawn only when both coordinates equal the -9 missing code; one real
        // coordinate is enough to draw.
        if (ffE != -9 || ffN != -9) {
            Point point = getDisplayCoordinatesFromData(new Point2D.Double(ffE, ffN));
            // The five vertices run corner, opposite corner, centre, third corner and fourth
            // corner, which traces both diagonals in a single polyline.
            int[] xPoints = {point.x - 6, point.x + 6, point.x, point.x + 6, point.x - 6};
            int[] yPoints = {point.y - 6, point.y + 6, point.y, point.y - 6, point.y + 6};
            g2D.drawPolyline(xPoints, yPoints, 5);
        }
    }

    // draw """"""""""""""""""""""""""""""""""""locs""""""""""""""""""""""""""""""""""""""".
    public void paintLocations(Graphics2D g2D, int aiFirstSelectedShapeNum) {
        // Draws every displayed range's locations as small squares, joining them with lines in the
        // two path modes and outlining locations selected in the locations table in red for the
        // first selected range.
        int fiShapeNum;
        int fiCoordNum;

        double ffE;
        double ffN;

        Point current;
        Point previous;

        Point point;

        for (fiShapeNum = 0; fiShapeNum < mainFrame.inFileWithCoords.ciNumElementsInFile; fiShapeNum++) {
            // only draw the record if: "display all options" has been selected or "display selected" is selected and the record is selected
            if ((displayComboBox.getSelectedIndex() == 1) || (displayComboBox.getSelectedItem().toString().equalsIgnoreCase("display all as paths")) || mainFrame.rangeDataPanel.jTableRanges.isRowSelected(fiShapeNum)) {
                current = null;
                previous = null;
                for (fiCoordNum = 0; fiCoordNum < mainFrame.inFileWithCoords.getNumLocs(fiShapeNum); fiCoordNum++) {

                    // The colour is set for each location, not each range, because LAV colour
                    // options can change from one location to the next.
                    setElementColour(g2D, fiShapeNum, fiCoordNum);

                    ffE = mainFrame.inFileWithCoords.getE(fiShapeNum, fiCoordNum);
                    ffN = mainFrame.inFileWithCoords.getN(fiShapeNum, fiCoordNum);

                    // Each step shifts current into previous, so a segment can be drawn from the
                    // last location to this one.
                    previous = current;
                    point = getDisplayCoordinatesFromData(new Point2D.Double(ffE, ffN)); // changes for current x and current y
                    current = point;

                    // don't draw location for missing data code
                    if (ffE != -9 || ffN != -9) {
                        // show this location as the selected location if its range is selected
                        if (fiShapeNum == aiFirstSelectedShapeNum && mainFrame.rangeDataPanel.jTableLocations.isRowSelected(fiCoordNum)) {
                            // The red box is drawn 8 pixels wide around the usual 4-pixel square,
                            // and the range colour is restored before that square is drawn.
                            Color fColorPrev = g2D.getColor();
                            g2D.setColor(Color.red);
                            g2D.drawRect(point.x - 4, point.y - 4, 8, 8);
                            g2D.setColor(fColorPrev);
                            g2D.drawRect(point.x - 2, point.y - 2, 4, 4);
                        } else {
                            g2D.drawRect(point.x - 2, point.y - 2, 4, 4);
                        }
                    }

                    // draw paths connecting the points if called for
                    if (displayComboBox.getSelectedItem().toString().equalsIgnoreCase("display selected as path") || displayComboBox.getSelectedItem().toString().equalsIgnoreCase("display all as paths")) {
                        if (previous != null) {
                            if (ffE != -9 && ffN != -9) { // don't draw paths leading onto -9
                                g2D.drawLine(previous.x, previous.y, current.x, current.y);
                            }
                        }

                    }
                }
                // Draw the 'Focal Site' for each displayed range
                paintFocalSiteForThisRange(g2D, fiShapeNum);
            }
        }
    }

    /**
     * Draws each range's latest locations whose time is before the animated display time, working
     * back to at most the tail length, and joins them with lines. For the first selected range the
     * shown locations are also selected in the locations table.
     */
    public void paintAnimatedLocationsByTime(Graphics2D g2D, int aiFirstSelectedShapeNum) {
        int fiCoordNum;
        int fiDisplayCoordNum; // to count displayed locations
        double ffE;
        double ffN;

        int fiDisplayTimeOfLoc;

        Point current;
        Point previous;

        Point point;
        int firstPoint;
        int lastPoint;
        boolean isLastLoc;

        int fiShapeNum;

        // Once display time passes the span between the first and last location times, the
        // animation wraps to the start.
        if (ciDisplayTime > ciDuration) { // when the end is reached start again from 0
            ciDisplayTime = 0;
        }

        //now limit the number of points from the selected display time backwards to the needed tail length.
        int pointsToDisplay = Integer.parseInt(animationTailComboBox.getSelectedItem().toString());

        // Each range starts a fresh search, so every range shows its own tail ending at its latest
        // location before the display time.
        for (fiShapeNum = 0; fiShapeNum < mainFrame.inFileWithCoords.ciNumElementsInFile; fiShapeNum++) {
            firstPoint = 0;
            lastPoint = 0;
            isLastLoc = true;
            current = null;
            previous = null;
            fiDisplayCoordNum = 0;
            // Walking backward from the last location means the first match found is the most
            // recent one, and counting stops after the tail length.
            for (fiCoordNum = mainFrame.inFileWithCoords.getNumLocs(fiShapeNum) - 1; fiCoordNum >= 0; fiCoordNum--) { // work backwards from the last location
                // Times are turned into whole seconds after cdStartSeconds so they can be compared
                // with ciDisplayTime.
                fiDisplayTimeOfLoc = (int) (mainFrame.inFileWithCoords.getTimeForLoc(fiShapeNum, fiCoordNum) - cdStartSeconds);

                // The comparison is strict, so a location exactly at the display time appears one
                // tick later.
                if (fiDisplayTimeOfLoc < ciDisplayTime) {
                    if (fiDisplayCoordNum < pointsToDisplay) {

                        fiDisplayCoordNum++;

                        setElementColour(g2D, fiShapeNum, fiCoordNum);

                        ffE = mainFrame.inFileWithCoords.getE(fiShapeNum, fiCoordNum);
                        ffN = mainFrame.inFileWithCoords.getN(fiShapeNum, fiCoordNum);

                        previous = current;
                        point = getDisplayCoordinatesFromData(new Point2D.Double(ffE, ffN)); // changes for current x and current y
                        current = point;

                        // don't draw location for missing data code
                        if (ffE != -9 || ffN != -9) {
                            g2D.drawRect(point.x - 4, point.y - 4, 8, 8);
                        }

                        if (previous != null) {
                            g2D.drawLine(previous.x, previous.y, current.x, current.y);
                        }

                        // The newest location drawn gets two extra nested squares so the head of
                        // the tail stands out.
                        if (isLastLoc) {
                            g2D.drawRect(point.x - 3, point.y - 3, 6, 6);
                            g2D.drawRect(point.x - 2, point.y - 2, 4, 4);
                            lastPoint = fiCoordNum;
                        }
                        isLastLoc = false;
                        firstPoint = fiCoordNum;
                    }
                }
            }
            // firstPoint ends as the oldest index drawn and lastPoint as the newest. With a tail
            // of 10 ending at location 40, rows 31 to 40 are selected; a range with nothing shown
            // selects row 0.
            if (fiShapeNum == aiFirstSelectedShapeNum) {
                mainFrame.rangeDataPanel.jTableLocations.setRowSelectionInterval(firstPoint, lastPoint);
                mainFrame.rangeDataPanel.jTableLocations.setColumnSelectionInterval(0, 0); // or it jumps maximally left and right and up and down
            }
        }
        updateTimeLabel();
    }

    /**
     * Starts time-based animation. Location times are worked out once from the time LQVs, the
     * earliest and latest times set the range, and a 100-millisecond timer steps the display time
     * forward and repaints.
     */
    public void animateLocsByTime() {
        animationSpeedComboBox.setVisible(true);
        animationTailComboBox.setVisible(true);
        // Times are computed only once per file; the flag on the file skips this on later runs.
        if (!mainFrame.inFileWithCoords.cbAnimationTimesCalculated) {
            if (mainFrame.inFileWithCoords.findTimeLQVpositions() == 0) {
                Err.boxUser("no "
                        + "Time Location Qualifying Variables for this file so can't animate by time"
                        + "\nYou need LQVs labelled with combinations of YY MO DD HH MI SS"
                        + "\nYou could animate by sequence");
                // With no time LQVs the display box is switched to index 2, animate by sequence,
                // and that selection change starts sequential animation through
                // displayComboBox_Selected.
                displayComboBox.setSelectedIndex(2);
                return;
            } else {
                for (int fiRangeNum = 0; fiRangeNum < mainFrame.inFileWithCoords.ciNumRangesInFile; fiRangeNum++) {
                    mainFrame.inFileWithCoords.calcTimeForAllLocsFromLQVs(fiRangeNum);
                    mainFrame.inFileWithCoords.cbAnimationTimesCalculated = true;
                }
            }

        }
        // need to find start and stop times all over again

        double fdTime;
        // The start time begins high enough that any real location time replaces it, while the
        // stop time begins at 0.
        cdStartSeconds = 1000000000 * 3.1536;
        cdStopSeconds = 0;
        int fiLocNum;
        for (int fiRangeNum = 0; fiRangeNum < mainFrame.inFileWithCoords.ciNumRangesInFile; fiRangeNum++) {
            for (fiLocNum = 0; fiLocNum < mainFrame.inFileWithCoords.getNumLocs(fiRangeNum); fiLocNum++) {
                fdTime = mainFrame.inFileWithCoords.getTimeForLoc(fiRangeNum, fiLocNum);
                // Times of 1 or less are left out, so locations without a usable time do not
                // stretch the range.
                if (fdTime > 1) {
                    if (fdTime > cdStopSeconds) {
                        cdStopSeconds = fdTime;
                    }
                    if (fdTime < cdStartSeconds) {
                        cdStartSeconds = fdTime;
                    }
                }
            }
        }

        // The duration is cut to whole seconds and is where paintAnimatedLocationsByTime wraps.
        ciDuration = (int) (cdStopSeconds - cdStartSeconds);
        ciDisplayTime = 0; // this is the tail stop time
        int delay = 100; //milliseconds
        animationTimer = new Timer(delay, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // One step at fast speed is a hundredth of the duration. For a one-day span of
                // 86400 seconds that is 864 seconds per tick; play slow divides it by 12, giving
                // 72 seconds per tick.
                int fiFastInterval = ciDuration / 100;
                int speedFactor = 0;
                String speedString = animationSpeedComboBox.getSelectedItem().toString().toLowerCase();
                switch (speedString) {
                    case "play fast":
                        speedFactor = 1;
                        break;
                    case "play med":
                        speedFactor = 3;
                        break;
                    case "play slow":
                        speedFactor = 12;
                        break;
                    case "play slower":
                        speedFactor = 48;
                        break;
                    case "play ultra slow":
                        speedFactor = 96;
                        break;
                    default: //"pause"
                        break;
                }
                if (speedFactor > 0) {
                    // The step is at least 1 second, so a short duration divided by a large speed
                    // factor still advances.
                    ciDisplayTime = ciDisplayTime + Math.max(1, fiFastInterval / speedFactor);
                    repaint();
                }
            }
        });
        animationTimer.start();

    }

    /**
     * Sequential animation. ciDisplayTime is a location index, and each range shows the locations
     * from that index back through the tail length, joined by lines.
     */
    public void paintAnimatedLocationsSequential(Graphics2D g2D, int aiFirstSelectedShapeNum) {
        // The animation wraps once the index reaches the longest range's location count.
        if (ciDisplayTime >= mainFrame.inFileWithCoords.ciMaxCoordsInRange) {
            ciDisplayTime = 0;
        }
        int pointsToDisplay = Integer.parseInt(animationTailComboBox.getSelectedItem().toString());
        // firstPoint is an exclusive lower bound. At index 12 with a tail of 10 it is 2, so
        // locations 12 down to 3 are drawn; it is raised to -1 so location 0 can be included.
        int firstPoint = ciDisplayTime - pointsToDisplay;
        if (firstPoint < 0) {
            firstPoint = -1;
        }
        int lastPoint = ciDisplayTime;

        int fiShapeNum;
        int fiCoordNum;

        double ffE;
        double ffN;

        Point current;
        Point previous;

        Point point;

        for (fiShapeNum = 0; fiShapeNum < mainFrame.inFileWithCoords.ciNumElementsInFile; fiShapeNum++) {
            current = null;
            previous = null;
            for (fiCoordNum = lastPoint; fiCoordNum > firstPoint; fiCoordNum--) {
                // Ranges shorter than the current index are skipped location by location, so short
                // ranges stop drawing while longer ones continue.
                if (fiCoordNum < mainFrame.inFileWithCoords.getNumLocs(fiShapeNum)) {
                    setElementColour(g2D, fiShapeNum, fiCoordNum);

                    ffE = mainFrame.inFileWithCoords.getE(fiShapeNum, fiCoordNum);
                    ffN = mainFrame.inFileWithCoords.getN(fiShapeNum, fiCoordNum);

                    previous = current;
                    point = getDisplayCoordinatesFromData(new Point2D.Double(ffE, ffN)); // changes for current x and current y
                    current = point;

                    // don't draw location for missing data code
                    if (ffE != -9 || ffN != -9) {
                        g2D.drawRect(point.x - 4, point.y - 4, 8, 8);
                    }

                    if (previous != null) {
                        g2D.drawLine(previous.x, previous.y, current.x, current.y);
                    }

                    // The newest location of the tail gets the two extra squares that mark its
                    // head.
                    if (fiCoordNum == lastPoint) {
                        g2D.drawRect(point.x - 3, point.y - 3, 6, 6);
                        g2D.drawRect(point.x - 2, point.y - 2, 4, 4);
                    }
                }
            }
            if (fiShapeNum == aiFirstSelectedShapeNum) {
                // firstPoint + 1 is the oldest index drawn. The selection is limited to the rows
                // the locations table has.
                int fiNumRows = mainFrame.rangeDataPanel.jTableLocations.getRowCount();
                if (firstPoint + 1 < fiNumRows) {
                    mainFrame.rangeDataPanel.jTableLocations.setRowSelectionInterval(firstPoint + 1, Math.min(lastPoint, fiNumRows - 1)); // +1 as firstPoint itself is not displayed
                    mainFrame.rangeDataPanel.jTableLocations.setColumnSelectionInterval(0, 0); // or it jumps maximally left and right and up and down
                }
            }
        }
    }

    /**
     * Starts sequential animation at index 0 with a 100-millisecond timer; each speed setting is
     * the number of ticks per one-location step.
     */
    public void animateLocsSequential() {
        animationSpeedComboBox.setVisible(true);
        animationTailComboBox.setVisible(true);
        ciDisplayTime = 0;
        int delay = 100; //milliseconds
        animationTimer = new Timer(delay, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                int speedFactor = 0;
                String speedString = animationSpeedComboBox.getSelectedItem().toString().toLowerCase();
                switch (speedString) {
                    case "play fast":
                        speedFactor = 1;
                        break;
                    case "play med":
                        speedFactor = 3;
                        break;
                    case "play slow":
                        speedFactor = 5;
                        break;
                    case "play slower":
                        speedFactor = 10;
                        break;
                    case "play ultra slow":
                        speedFactor = 20;
                        break;
                    default: //"pause"
                        break;
                }
                // Pause leaves speedFactor at 0, and skipping it here also keeps the modulo below
                // from dividing by zero.
                if (speedString.lastIndexOf("pause") == -1) {
                    // advance one location every speedFactor ticks
                    ciSpeedTimer++;
                    // At play med the factor is 3, so the index advances every third tick, once
                    // every 300 milliseconds.
                    if (ciSpeedTimer % speedFactor == 0) {
                        ciDisplayTime++;
                        ciSpeedTimer = 0;
                        repaint();
                    }
                }
            }
        });
        animationTimer.start();

    }

    // draw """"""""""""""""""""""""""""""""edges""""""""""""""""""""""""""""".

    public void paintEdgesSelectedLinear(Graphics2D g, int aiFirstSelectedShapeNum) {
        // Draws each range selected in the ranges table as an open line through its locations,
        // with the focal site and edge centre, and red boxes on the locations selected in the
        // table for the first selected range.
        int fiShapeNum;
        int fiCoordNum;

        double ffE;
        double ffN;

        Point point;

        Point current;
        Point previous;

        for (fiShapeNum = 0; fiShapeNum < mainFrame.inFileWithCoords.ciNumElementsInFile; fiShapeNum++) {
            if (mainFrame.rangeDataPanel.jTableRanges.isRowSelected(fiShapeNum)) {

                setElementColour(g, fiShapeNum, aiFirstSelectedShapeNum);

                current = null;
                previous = null;
                for (fiCoordNum = 0; fiCoordNum < mainFrame.inFileWithCoords.getNumLocs(fiShapeNum); fiCoordNum++) {
                    ffE = mainFrame.inFileWithCoords.getE(fiShapeNum, fiCoordNum);
                    ffN = mainFrame.inFileWithCoords.getN(fiShapeNum, fiCoordNum);

                    previous = current;
                    point = getDisplayCoordinatesFromData(new Point2D.Double(ffE, ffN)); // changes for current x and current y
                    current = point;

                    // Lines start from the second location because the first has no previous
                    // point.
                    if (fiCoordNum > 0) {
                        g.drawLine(previous.x, previous.y, current.x, current.y);
                    }

                    // Table rows are location indices of the first selected shape only, so the red
                    // boxes are drawn just for that shape.
                    if (fiShapeNum == aiFirstSelectedShapeNum) {
                        if (mainFrame.rangeDataPanel.jTableLocations.isRowSelected(fiCoordNum)) {
                            Color fColorPrev = g.getColor();
                            g.setColor(Color.red);
                            g.drawRect(point.x - 4, point.y - 4, 8, 8);
                            g.setColor(fColorPrev);
                        }
                    }
                }
                paintFocalSiteForThisRange(g, fiShapeNum);
                paintEdgeCentreForThisRange(g, fiShapeNum);
            }
        }
    }

    /**
     * Draws edge polygons filtered by the display option. The first selected row is turned into a
     * range and core, the polygon holding that pair is found, and the filters compare other
     * polygons with it.
     */
    public void paintEdges(Graphics2D g2D, int aiFirstSelectedShapeNum) {
        // Rows are laid out range by range with one row per core, so with 3 cores row 7 is range
        // 2, core 1.
        int fiRangeNum = aiFirstSelectedShapeNum / mainFrame.inFileWithCoords.ciNumCoresInFile;
        int fiCoreNum = aiFirstSelectedShapeNum % mainFrame.inFileWithCoords.ciNumCoresInFile;
        int fiCorePercent = mainFrame.inFileWithCoords.getCoreFromCoreNum(fiCoreNum);

        // paint the linear ranges as selected ranges only and then stop
        if (mainFrame.inFileWithCoords.ciFileType == 17 && mainFrame.inFileWithCoords.ciMidlineLinearRange == 0) {
            paintEdgesSelectedLinear(g2D, aiFirstSelectedShapeNum);
            return;
        }

        // find the polygon of the first selected range and core
        int fiPolyNum = 0;
        // Walks the polygons until one matches both the range and the core percent. If the walk
        // enters the range's block and leaves it without a match, it steps back to the last
        // polygon of that range.
        boolean fbStartedCheckingRange = false;
        int fiRangeNum2Assess = mainFrame.inFileWithCoords.getRangeNumForEdges(fiPolyNum);
        int fiCorePercent2Assess = mainFrame.inFileWithCoords.getCorePercent(fiPolyNum);
        while ((fiRangeNum2Assess != fiRangeNum || fiCorePercent2Assess != fiCorePercent) && fiPolyNum < mainFrame.inFileWithCoords.ciNumElementsInFile - 1) {
            if (fiRangeNum2Assess == fiRangeNum) {
                fbStartedCheckingRange = true;
            }
            if (fbStartedCheckingRange && fiRangeNum2Assess != fiRangeNum) {
                fiPolyNum--;
                break;
            }
            fiPolyNum++;
            fiRangeNum2Assess = mainFrame.inFileWithCoords.getRangeNumForEdges(fiPolyNum);
            fiCorePercent2Assess = mainFrame.inFileWithCoords.getCorePercent(fiPolyNum);
        }
        aiFirstSelectedShapeNum = fiPolyNum;

        ArrayList<Integer> selectedShapes = new ArrayList<Integer>();
        int fiFirstSelectedRangeNum = mainFrame.inFileWithCoords.getRangeNumForEdges(aiFirstSelectedShapeNum);
        int fiFirstSelectedCoreNum = mainFrame.inFileWithCoords.getCorePercent(aiFirstSelectedShapeNum);

        // only draw the shapes overlapping the data area. When the zoom is high we don't want to bother drawing anything off the screen.
        Rectangle2D.Double displayRectangle = getDataRectangleFromDisplay();
        // Polygons whose bounding box lies entirely outside the visible data rectangle are skipped
        // before any filtering.
        for (int fiShapeNum = 0; fiShapeNum < mainFrame.inFileWithCoords.ciNumElementsInFile; fiShapeNum++) {
            Rectangle2D.Double shapeRectangle = mainFrame.inFileWithCoords.getShapeRectangle(fiShapeNum);
            if (shapeRectangle.intersects(displayRectangle)) {
                int fiRangeNumPoly = mainFrame.inFileWithCoords.getRangeNumForEdges(fiShapeNum);
                int fiCorePercentPoly = mainFrame.inFileWithCoords.getCorePercent(fiShapeNum);
                int fiCoreNumPoly = mainFrame.inFileWithCoords.getCoreNumFromPercent(fiCorePercentPoly);
                // The polygon's table row is built the same way the selection rows are numbered,
                // so range 2, core 1 with 3 cores maps to row 7.
                int fiRowForThisPoly = fiCoreNumPoly + (fiRangeNumPoly * mainFrame.inFileWithCoords.ciNumCoresInFile);

                // if (1. option=selectedRange & this range is selected) | (2.option=selectedCore & core as 1st selected) | (3.option=all) then paint range as map line color
                if (!(displayComboBox.getSelectedIndex() == 0 && mainFrame.rangeDataPanel.jTableRanges.isRowSelected(fiRowForThisPoly))) {
                    if (!(displayComboBox.getSelectedIndex() == 1 && mainFrame.inFileWithCoords.getRangeNumForEdges(fiShapeNum) == mainFrame.inFileWithCoords.getRangeNumForEdges(aiFirstSelectedShapeNum))) {
                        if (!(displayComboBox.getSelectedIndex() == 2 && mainFrame.inFileWithCoords.getCorePercent(fiShapeNum) == fiFirstSelectedCoreNum)) {
                            if (!(displayComboBox.getSelectedIndex() == 3)) {
                                if (!(displayComboBox.getSelectedIndex() == 4)) {
                                    continue; // draw nothing.
                                }
                            }
                        }
                    }
                }
                // selected shapes are painted last so they appear on top
                if (mainFrame.rangeDataPanel.isElementSelectedInTableRanges(fiShapeNum)) {
                    selectedShapes.add(fiShapeNum);
                } else {
                    paintEdge(g2D, fiShapeNum);
                }
            }
        }
        for (int i = 0; i < (selectedShapes.size()); i++) {
            paintEdge(g2D, selectedShapes.get(i));

        }
    }

    /**
     * Marks a range's edge centre with a 12-pixel plus sign; nothing is drawn when both
     * coordinates are the -9 missing code.
     */
    public void paintEdgeCentreForThisRange(Graphics2D g2D, int aiRangeNum) {
        double ffE;
        double ffN;

        Point point;

        ffE = mainFrame.inFileWithCoords.getEdgeCentreE(aiRangeNum);
        ffN = mainFrame.inFileWithCoords.getEdgeCentreN(aiRangeNum);

        // draw the 'edge centre' for non missing data
        if (ffE != -9 || ffN != -9) {
            point = getDisplayCoordinatesFromData(new Point2D.Double(ffE, ffN));
            int[] xPoints = {point.x - 6, point.x + 6, point.x, point.x, point.x};
            int[] yPoints = {point.y, point.y, point.y, point.y - 6, point.y + 6};
            g2D.drawPolyline(xPoints, yPoints, 5);
        }
    }

    /**
     * Finds the last shape after the given one that shares its core percent, then visits every
     * shape once in circular order starting just after it, so that shape's centre is drawn last
     * and ends up on top.
     */
    public void paintRangeCentresAllxxx(Graphics2D g, int aiFirstSelectedShapeNum, int aiCorePercent) {
        int fiShapeNum;
        int fiLastShapeNumToPaint;

        for (fiLastShapeNumToPaint = 1 + aiFirstSelectedShapeNum; fiLastShapeNumToPaint < mainFrame.inFileWithCoords.ciNumElementsInFile; fiLastShapeNumToPaint++) {
            if (aiCorePercent != mainFrame.inFileWithCoords.getCorePercent(fiLastShapeNumToPaint)) {
                break;
            }
        }
        fiLastShapeNumToPaint--;
        if (fiLastShapeNumToPaint == mainFrame.inFileWithCoords.ciNumElementsInFile) {
            fiLastShapeNumToPaint = 0;
        }

        // go once round all shapes, starting after the last one to paint
        fiShapeNum = fiLastShapeNumToPaint;
        boolean fbFirstTimeThrough = true;
        while (!(fiShapeNum == fiLastShapeNumToPaint) || fbFirstTimeThrough) {
            fiShapeNum++;
            if (fiShapeNum >= mainFrame.inFileWithCoords.ciNumElementsInFile) {
                fiShapeNum = 0;
                fbFirstTimeThrough = false;
            }

            setElementColour(g, fiShapeNum, aiFirstSelectedShapeNum);
            paintEdgeCentreForThisRange(g, fiShapeNum);
        }
    }

    /**
     * Projects a shape's locations to display pixels and wraps the polygon in an Area so it can be
     * combined for clipping.
     */
    public Area getClipAreaPolygon(int aiShapeNum) {
        double ffE;
        double ffN;
        Polygon polygon;
        Point point;
        int fiCoordNum;

        polygon = new Polygon();

        for (fiCoordNum = 0; fiCoordNum < mainFrame.inFileWithCoords.getNumLocs(aiShapeNum); fiCoordNum++) {
            ffE = mainFrame.inFileWithCoords.getE(aiShapeNum, fiCoordNum);
            ffN = mainFrame.inFileWithCoords.getN(aiShapeNum, fiCoordNum);

            point = getDisplayCoordinatesFromData(new Point2D.Double(ffE, ffN));

            polygon.addPoint(point.x, point.y);
        }
        return new Area(polygon);
    }

    /**
     * Sets the graphics clip to the union of the polygons picked by the display option, minus hole
     * polygons, limited to the panel, so the background is drawn only inside the chosen ranges.
     */
    public void getClipArea(Graphics2D g2D, int aiFirstSelectedShapeNum) {
        Area clipToArea = new Area();
        int fiPolyNum;
        int fiRangeNum;
        int fiCoreNum;
        int fiCorePercent;

        boolean fbStartedCheckingRange;
        int fiRangeNumPoly;
        int fiCorePercentPoly;
        int fiCoreNumPoly;
        int fiRowForThisPoly;
        int fiFirstSelectedCoreNum;

        // The same search as in paintEdges finds the polygon of the first selected range and core.
        fiRangeNum = aiFirstSelectedShapeNum / mainFrame.inFileWithCoords.ciNumCoresInFile;
        fiCoreNum = aiFirstSelectedShapeNum % mainFrame.inFileWithCoords.ciNumCoresInFile;
        fiCorePercent = mainFrame.inFileWithCoords.getCoreFromCoreNum(fiCoreNum);

        fiPolyNum = 0;
        fbStartedCheckingRange = false;
        int fiRangeNum2Assess = mainFrame.inFileWithCoords.getRangeNumForEdges(fiPolyNum);
        int fiCorePercent2Assess = mainFrame.inFileWithCoords.getCorePercent(fiPolyNum);
        while ((fiRangeNum2Assess != fiRangeNum || fiCorePercent2Assess != fiCorePercent) && fiPolyNum < mainFrame.inFileWithCoords.ciNumElementsInFile - 1) {
            if (fiRangeNum2Assess == fiRangeNum) {
                fbStartedCheckingRange = true;
            }
            if (fbStartedCheckingRange && fiRangeNum2Assess != fiRangeNum) {
                fiPolyNum--;
                break;
            }
            fiPolyNum++;
            fiRangeNum2Assess = mainFrame.inFileWithCoords.getRangeNumForEdges(fiPolyNum);
            fiCorePercent2Assess = mainFrame.inFileWithCoords.getCorePercent(fiPolyNum);
        }
        aiFirstSelectedShapeNum = fiPolyNum;

        fiRangeNum = mainFrame.inFileWithCoords.getRangeNumForEdges(aiFirstSelectedShapeNum);
        fiFirstSelectedCoreNum = mainFrame.inFileWithCoords.getCorePercent(aiFirstSelectedShapeNum);

        for (int fiShapeNum = 0; fiShapeNum < mainFrame.inFileWithCoords.ciNumElementsInFile; fiShapeNum++) {

            fiRangeNumPoly = mainFrame.inFileWithCoords.getRangeNumForEdges(fiShapeNum);
            fiCorePercentPoly = mainFrame.inFileWithCoords.getCorePercent(fiShapeNum);
            fiCoreNumPoly = mainFrame.inFileWithCoords.getCoreNumFromPercent(fiCorePercentPoly);
            fiRowForThisPoly = fiCoreNumPoly + (fiRangeNumPoly * mainFrame.inFileWithCoords.ciNumCoresInFile);

            // if (1. option=selectedRange & this range is selected) | (2.option=selectedCore & core as 1st selected) | (3.option=all) then include the range in the clip area
            if (!(displayComboBox.getSelectedIndex() == 0 && mainFrame.rangeDataPanel.jTableRanges.isRowSelected(fiRowForThisPoly))) {
                if (!(displayComboBox.getSelectedIndex() == 1 && mainFrame.inFileWithCoords.getRangeNumForEdges(fiShapeNum) == mainFrame.inFileWithCoords.getRangeNumForEdges(aiFirstSelectedShapeNum))) {
                    if (!(displayComboBox.getSelectedIndex() == 2 && mainFrame.inFileWithCoords.getCorePercent(fiShapeNum) == fiFirstSelectedCoreNum)) {
                        if (!(displayComboBox.getSelectedIndex() == 3)) {
                            continue; // draw nothing.
                        }
                    }
                }
            }

            // Holes are subtracted and other polygons added in file order, so a hole only removes
            // area already added to the union.
            Area areaSub = getClipAreaPolygon(fiShapeNum);
            if (mainFrame.inFileWithCoords.getIsHole(fiShapeNum)) {
                clipToArea.subtract(areaSub);
            } else {
                clipToArea.add(areaSub);
            }
        }
        // Limiting the union to the panel keeps the clip within what is visible.
        Area bounds = new Area(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
        clipToArea.intersect(bounds);

        g2D.setClip(clipToArea);
    }

    /**
     * Display index 1 shows rows selected in the ranges table in blue; indices 0 and 1 otherwise
     * use black, index 2 uses the shape's own hex colour, and any other index keeps blue.
     */
    private Color getShapeColourFromElement(int fiShapeNum) {
        Color shapeColour = Color.blue;
        // work out the shape colour
        if (displayComboBox.getSelectedIndex() == 1 && mainFrame.rangeDataPanel.jTableRanges.isRowSelected(fiShapeNum)) {
            shapeColour = Color.blue;
        } else {
            if (displayComboBox.getSelectedIndex() == 0 || displayComboBox.getSelectedIndex() == 1) {
                shapeColour = Color.black;
            } else if (displayComboBox.getSelectedIndex() == 2) {
                // The hex colour comes from the sex label field, and a missing value falls back to
                // black.
                String fsColour = mainFrame.inFileWithCoords.getLabelSex(fiShapeNum); // hex colour field
                if (fsColour == null) {
                    fsColour = "#000000";
                }
                shapeColour = Colour.javaColorFromString(fsColour);
            }
        }
        return shapeColour;
    }

    /**
     * Draws one edge polygon with its focal site, then its edge centre, following the
     * range-centres box: index 2 draws only the centre and index 1 hides it.
     */
    public void paintEdge(Graphics2D g, int aiShapeNum) {
        setElementColour(g, aiShapeNum);
        if (rangeCentresComboBox.getSelectedIndex() != 2) { // 2 = range centres only
            double ffE;
            double ffN;

            Point point;
            Point current;
            Point previous;
            int fiCoordNum;

            Polygon poly = new Polygon();
            current = null;
            previous = null;
            for (fiCoordNum = 0; fiCoordNum < mainFrame.inFileWithCoords.getNumLocs(aiShapeNum); fiCoordNum++) {
                ffE = mainFrame.inFileWithCoords.getE(aiShapeNum, fiCoordNum);
                ffN = mainFrame.inFileWithCoords.getN(aiShapeNum, fiCoordNum);

                previous = current;
                point = getDisplayCoordinatesFromData(new Point2D.Double(ffE, ffN)); // changes for current x and current y
                current = point;

                // Type 17 files are drawn as open centre lines, segment by segment, instead of
                // closed polygons.
                if (mainFrame.inFileWithCoords.ciFileType == 17) { // if this is a midline (linear .edg) then draw the centre lines
                    if (fiCoordNum > 0) {
                        g.drawLine(previous.x, previous.y, current.x, current.y);
                    }
                } else if (!(previous != null && (previous.x == current.x && previous.y == current.y))) { // starting or not duplicate
                    poly.addPoint(point.x, point.y); // add the point to the polygon being constructed
                }
            }
            if (mainFrame.inFileWithCoords.ciFileType != 17) {
                g.drawPolygon(poly); // now draw the polygon
            }
            paintFocalSiteForThisRange(g, aiShapeNum);
        }
        if (!(rangeCentresComboBox.getSelectedIndex() == 1)) { // 1 = hide range centres
            paintEdgeCentreForThisRange(g, aiShapeNum);
        }
    }

    public void paintEdgesAllxxx(Graphics2D g, int aiFirstSelectedShapeNum) {
    }

    // draw """"""""""""""""""""""""""""""""points""""""""""""""""""""""""""""""".
    public void paintPoints(Graphics g2D, int aiFirstSelectedShapeNum) {
        // Draws each point group as small squares in its category or selection colour, then
        // redraws the first selected group on top with framed markers and red boxes for the
        // locations selected in the table.
        ArrayList<Point> selectedGroup = null;
        Color selectedColour = Color.blue;
        // only draw the points overlapping the data area. When the zoom is high we don't want to bother drawing anything off the screen.
        Rectangle2D.Double displayRectangle = getDataRectangleFromDisplay();
        for (int fiShapeNum = 0; fiShapeNum < mainFrame.inFileWithCoords.ciNumElementsInFile; fiShapeNum++) {
            Rectangle2D.Double shapeRectangle = mainFrame.inFileWithCoords.getShapeRectangle(fiShapeNum);
            // A single-point group has an empty bounding rectangle, and Rectangle2D.intersects
            // returns false for empty rectangles, so the isEmpty test keeps such groups from being
            // culled.
            if (shapeRectangle.isEmpty() || shapeRectangle.intersects(displayRectangle)) {
                // if (display selected | display all) then draw
                if (!(displayComboBox.getSelectedIndex() == 1) && !(displayComboBox.getSelectedIndex() == 2)) {
                    // if this range is unselected then skip drawing
                    if (!mainFrame.rangeDataPanel.jTableRanges.isRowSelected(fiShapeNum)) {
                        continue;
                    }
                }
                ArrayList<Point> pointGroup = new ArrayList<Point>();
                Point currentPoint = null;
                Point previousPoint = null;
                Color shapeColour = getShapeColourFromElement(fiShapeNum);
                for (int fiCoordNum = 0; fiCoordNum < mainFrame.inFileWithCoords.getNumLocs(fiShapeNum); fiCoordNum++) {
                    g2D.setColor(shapeColour);
                    double ffE = mainFrame.inFileWithCoords.getE(fiShapeNum, fiCoordNum);
                    double ffN = mainFrame.inFileWithCoords.getN(fiShapeNum, fiCoordNum);
                    previousPoint = currentPoint;
                    currentPoint = getDisplayCoordinatesFromData(new Point2D.Double(ffE, ffN));
                    // don't draw location for missing data code
                    if (ffE != -9 || ffN != -9) {
                        // Consecutive locations on the same pixel are added once, so the
                        // selected-group markers below are not stacked.
                        if (!(previousPoint != null && (previousPoint.x == currentPoint.x && previousPoint.y == currentPoint.y))) { // starting or not duplicate
                            pointGroup.add(new Point(currentPoint.x, currentPoint.y));
                            g2D.drawRect(currentPoint.x - 2, currentPoint.y - 2, 4, 4);
                        }
                    }
                }
                // The group and colour of the first selected row are kept so they can be redrawn
                // over everything else after the loop.
                if (fiShapeNum == aiFirstSelectedShapeNum) {
                    selectedColour = shapeColour;
                    selectedGroup = pointGroup;
                }
            }
        }
        if (selectedGroup != null) {
            Point currentPoint;
            for (int p = 0; p < selectedGroup.size(); p++) {
                currentPoint = selectedGroup.get(p);
                // fill
                g2D.setColor(selectedColour);
                g2D.fillRect(currentPoint.x - 1, currentPoint.y - 1, 3, 3);
                // white around
                g2D.setColor(Color.white);
                g2D.drawRect(currentPoint.x - 2, currentPoint.y - 2, 4, 4);
                // black a bit more
                g2D.setColor(Color.black);
                g2D.drawRect(currentPoint.x - 3, currentPoint.y - 3, 6, 6);
            }
            // The table row index is used as a position in the kept group, giving each location
            // selected in the table a red frame.
            for (int p = 0; p < selectedGroup.size(); p++) { // draw the red selection marker on the corresponding location point in selected shape-group
                if (mainFrame.rangeDataPanel.jTableLocations.isRowSelected(p)) {
                    currentPoint = selectedGroup.get(p);
                    // white around
                    g2D.setColor(Color.white);
                    g2D.drawRect(currentPoint.x - 4, currentPoint.y - 4, 8, 8);
                    // then red
                    g2D.setColor(Color.red);
                    g2D.drawRect(currentPoint.x - 5, currentPoint.y - 5, 10, 10);
                    // fill
                    g2D.fillRect(currentPoint.x - 1, currentPoint.y - 1, 3, 3);
                    // white around
                    g2D.setColor(Color.white);
                    g2D.drawRect(currentPoint.x - 2, currentPoint.y - 2, 4, 4);
                    // black a bit more
                    g2D.setColor(Color.black);
                    g2D.drawRect(currentPoint.x - 3, currentPoint.y - 3, 6, 6);
                }
            }
        }
    }

    // draw """"""""""""""""""""""""""""""""lines""""""""""""""""""""""""""""""".
    public void paintLine(Graphics2D g2D, ArrayList<Point> line) {
        // draw a simple line to the graphics with no selections etc
        if (line.size() > 1) {
            // Fewer than two points draws nothing, as there is no segment.
            Point previousPoint = line.get(0);
            Point currentPoint = null;
            for (int p = 1; p < line.size(); p++) {
                currentPoint = line.get(p);
                g2D.drawLine(previousPoint.x, previousPoint.y, currentPoint.x, currentPoint.y);
                previousPoint = currentPoint;
            }
        }
    }

    /**
     * Draws each displayed line in its shape colour, then redraws the first selected line on top
     * with vertex markers and red frames for the locations selected in the table.
     */
    public void paintLines(Graphics2D g2D, int aiFirstSelectedShapeNum) {
        ArrayList<Point> selectedLine = null;
        Color selectedColour = Color.blue;
        // only draw the lines overlapping the data area. When the zoom is high we don't want to bother drawing anything off the screen.
        Rectangle2D.Double displayRectangle = getDataRectangleFromDisplay();
        for (int fiShapeNum = 0; fiShapeNum < mainFrame.inFileWithCoords.ciNumElementsInFile; fiShapeNum++) {
            Rectangle2D.Double shapeRectangle = mainFrame.inFileWithCoords.getShapeRectangle(fiShapeNum);
            // The isEmpty test keeps lines whose bounding rectangle has no area, such as a
            // perfectly straight horizontal or vertical line, which intersects would reject.
            if (shapeRectangle.isEmpty() || shapeRectangle.intersects(displayRectangle)) {
                // if (display selected | display all) then draw
                if (!(displayComboBox.getSelectedIndex() == 1) && !(displayComboBox.getSelectedIndex() == 2)) {
                    // if this range is unselected then skip drawing
                    if (!mainFrame.rangeDataPanel.jTableRanges.isRowSelected(fiShapeNum)) {
                        continue;
                    }
                }
                ArrayList<Point> line = new ArrayList<Point>();
                Point currentPoint = null;
                Point previousPoint = null;
                for (int fiCoordNum = 0; fiCoordNum < mainFrame.inFileWithCoords.getNumLocs(fiShapeNum); fiCoordNum++) {
                    double ffE = mainFrame.inFileWithCoords.getE(fiShapeNum, fiCoordNum);
                    double ffN = mainFrame.inFileWithCoords.getN(fiShapeNum, fiCoordNum);
                    previousPoint = currentPoint;
                    currentPoint = getDisplayCoordinatesFromData(new Point2D.Double(ffE, ffN));
                    // don't draw location for missing data code
                    if (ffE != -9 || ffN != -9) {
                        // if not duplicate
                        if (!(previousPoint != null && (previousPoint.x == currentPoint.x && previousPoint.y == currentPoint.y))) {
                            line.add(new Point(currentPoint.x, currentPoint.y));
                        }
                    }
                }
                // draw the line at least
                Color shapeColour = getShapeColourFromElement(fiShapeNum);
                // Every displayed line is drawn here; the selected one is drawn again after the
                // loop so it sits above any line crossing it.
                g2D.setColor(shapeColour);
                paintLine(g2D, line);

                if (fiShapeNum == aiFirstSelectedShapeNum) {
                    // draw the points only of the selected line
                    selectedColour = shapeColour;
                    selectedLine = line;
                }
            }
        }
        // A null selectedLine means the first selected row was culled, filtered out or absent, and
        // no highlight is drawn.
        if (selectedLine != null) { // a line must have been selected for display
            // draw the selected line on top
            g2D.setColor(selectedColour);
            paintLine(g2D, selectedLine);
            // draw small points
            Point currentPoint;
            for (int p = 0; p < selectedLine.size(); p++) {
                currentPoint = selectedLine.get(p);
                // fill
                g2D.setColor(selectedColour);
                g2D.fillRect(currentPoint.x - 1, currentPoint.y - 1, 3, 3);
                // white around
                g2D.setColor(Color.white);
                g2D.drawRect(currentPoint.x - 2, currentPoint.y - 2, 4, 4);
                // black a bit more
                g2D.setColor(Color.black);
                g2D.drawRect(currentPoint.x - 3, currentPoint.y - 3, 6, 6);
            }
            for (int p = 0; p < selectedLine.size(); p++) { // draw the red selection marker on the corresponding location point in selected line
                if (mainFrame.rangeDataPanel.jTableLocations.isRowSelected(p)) {
                    currentPoint = selectedLine.get(p);
                    // white around
                    g2D.setColor(Color.white);
                    g2D.drawRect(currentPoint.x - 4, currentPoint.y - 4, 8, 8);
                    // then red
                    g2D.setColor(Color.red);
                    g2D.drawRect(currentPoint.x - 5, currentPoint.y - 5, 10, 10);
                    // fill
                    g2D.fillRect(currentPoint.x - 1, currentPoint.y - 1, 3, 3);
                    // white around
                    g2D.setColor(Color.white);
                    g2D.drawRect(currentPoint.x - 2, currentPoint.y - 2, 4, 4);
                    // black a bit more
                    g2D.setColor(Color.black);
                    g2D.drawRect(currentPoint.x - 3, currentPoint.y - 3, 6, 6);
                }
            }
        }
    }

    /**
     * Builds the painting order of the shapes: each hole is inserted just before the last
     * non-hole shape added so far, so holes are collected for clipping before that shape is filled.
     * @param inFileWithCoords InFileWithCoords that holds the shapes to be ordered
     * @return list of shape numbers in painting order
     */
    private ArrayList<Integer> reorderShapesForHoles(InFileWithCoords inFileWithCoords) {
        ArrayList<Integer> reorderedShapeList = new ArrayList<Integer>();

        for (int fiShapeNum = 0; fiShapeNum < inFileWithCoords.ciNumElementsInFile; fiShapeNum++) {
            if (inFileWithCoords.getIsHole(fiShapeNum)) {
                // For shapes 0 outer, 1 hole, 2 hole, 3 outer, the list grows [0], then [1, 0],
                // then [1, 2, 0], then [1, 2, 0, 3], so both holes come before shape 0 that they
                // cut.
                reorderedShapeList.add(reorderedShapeList.size() - 1, fiShapeNum);
            } else {
                reorderedShapeList.add(fiShapeNum);
            }
        }
        return reorderedShapeList;
    }

    // draw """"""""""""""""""""""""""""""""shapes""""""""""""""""""""""""""""""".
    public void paintShapes(Graphics2D g2D, int aiFirstSelectedShapeNum) {
        // Initiate an array of Path2Ds, one for each shape in the file, for use in e.g. clicking to select a shape
        cvRangePath2Ds = new Path2D[mainFrame.inFileWithCoords.ciNumElementsInFile];

        // Draws filled shapes. Holes subtract from a clipping area applied to the next filled
        // shape, every outline is drawn, and the first selected shape is redrawn on top with
        // vertex markers; a hit-test path is kept for every shape.
        Polygon selectedPoly = null;
        Color selectedColour = Color.blue;
        // only draw the shapes overlapping the data area. When the zoom is high we don't want to bother drawing anything off the screen.
        Rectangle2D.Double displayRectangle = getDataRectangleFromDisplay();
        // The clipping area starts as the whole panel, and each hole cuts a piece out of it.
        Area holesClippingArea = new Area(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
        boolean hasHoles = false;
        ArrayList<Integer> reorderedShapes = reorderShapesForHoles(mainFrame.inFileWithCoords);
        boolean ignoreHoles = false;
        // Above 10000 shapes the hole subtraction is skipped, so holes are only outlined and the
        // fill beneath them shows.
        if (reorderedShapes.size() > 10000) {
            ignoreHoles = true;
        }
        for (Integer reorderedShapeNum : reorderedShapes) {
            // holes are subtracted from the clipping area, which is applied when the following non-hole shape is filled
            int fiShapeNum = reorderedShapeNum;
            Polygon poly = new Polygon();

            Rectangle2D.Double shapeRectangle = mainFrame.inFileWithCoords.getShapeRectangle(fiShapeNum);
            // The label lets an unselected shape leave this block while still reaching the code
            // after it, which stores a hit-test path.
            shapeBlock:
            if (shapeRectangle.isEmpty() || shapeRectangle.intersects(displayRectangle)) {
                // if (display selected | display all) then draw
                if (!(displayComboBox.getSelectedIndex() == 1) && !(displayComboBox.getSelectedIndex() == 2)) {
                    // if this range is unselected then skip drawing
                    if (!mainFrame.rangeDataPanel.jTableRanges.isRowSelected(fiShapeNum)) {
                        break shapeBlock;
                    }
                }

                Point previous;
                Point current;
                Point point;

                previous = null;
                current = null;
                for (int fiCoordNum = 0; fiCoordNum < mainFrame.inFileWithCoords.getNumLocs(fiShapeNum); fiCoordNum++) {
                    double ffE = mainFrame.inFileWithCoords.getE(fiShapeNum, fiCoordNum);
                    double ffN = mainFrame.inFileWithCoords.getN(fiShapeNum, fiCoordNum);

                    previous = current;
                    point = getDisplayCoordinatesFromData(new Point2D.Double(ffE, ffN));
                    current = point;

                    // don't draw location for missing data code
                    if (ffE != -9 || ffN != -9) {
                        if (!(previous != null && (previous.x == current.x && previous.y == current.y))) { // starting or not duplicate
                            poly.addPoint(point.x, point.y); // add the point to the polygon being constructed
                        }
                    }
                }
                // clip holes
                if (mainFrame.inFileWithCoords.getIsHole(fiShapeNum)) {
                    // if mode = selected and one range is selected then dont clip the selected hole
                    if (!(displayComboBox.getSelectedIndex() == 0 && mainFrame.rangeDataPanel.jTableRanges.getSelectedRowCount() == 1)) {
                        if (!ignoreHoles) { // too many shapes to clip holes
                            Area area = new Area(poly);
                            holesClippingArea.subtract(area);
                            hasHoles = true;
                        }
                    }
                }

                Color shapeColour = getShapeColourFromElement(fiShapeNum);

                // fill not holes
                if (!(mainFrame.inFileWithCoords.getIsHole(fiShapeNum))) { // draw a solid fill if it is not a hole
                    // The collected holes clip only the next filled shape, after which the area is
                    // reset so they cannot affect later shapes.
                    if (hasHoles) {
                        g2D.setClip(holesClippingArea);
                        holesClippingArea = new Area(new Rectangle2D.Double(0, 0, getWidth(), getHeight())); // reset.
                    }
                    hasHoles = false;
                    g2D.setColor(shapeColour);
                    g2D.fillPolygon(poly);
                    // The clip goes back to the full panel so outlines and later shapes are drawn
                    // in full.
                    g2D.setClip(0, 0, getWidth(), getHeight());
                }

                // outlines
                g2D.setColor(shapeColour);
                g2D.drawPolygon(poly); // now draw the polygon

                if (fiShapeNum == aiFirstSelectedShapeNum) {
                    // draw the points only of the selected shape
                    selectedColour = shapeColour;
                    selectedPoly = poly;
                }
            }
            // A path is stored for every shape, including skipped ones, whose empty polygon never
            // contains a click, so getRangeAtLocation can index the array by any shape number.
            Path2D path = new Path2D.Double(poly);
            cvRangePath2Ds[fiShapeNum] = path;
        }

        // The selected shape is drawn after every fill so its outline and vertex markers cannot be
        // covered.
        if (selectedPoly != null) { // a shape must have been selected for display

            // draw the selected shape path on top
            g2D.setColor(selectedColour);
            g2D.drawPolygon(selectedPoly);

            // draw small points
            for (int p = 0; p < selectedPoly.npoints; p++) {
                // fill
                g2D.setColor(selectedColour);
                g2D.fillRect(selectedPoly.xpoints[p] - 1, selectedPoly.ypoints[p] - 1, 3, 3);
                // white around
                g2D.setColor(Color.white);
                g2D.drawRect(selectedPoly.xpoints[p] - 2, selectedPoly.ypoints[p] - 2, 4, 4);
                // black a bit more
                g2D.setColor(Color.black);
                g2D.drawRect(selectedPoly.xpoints[p] - 3, selectedPoly.ypoints[p] - 3, 6, 6);
            }

            // draw the red selection marker on the corresponding location point in selected shape
            for (int p = 0; p < selectedPoly.npoints; p++) {
                if (mainFrame.rangeDataPanel.jTableLocations.isRowSelected(p)) {
                    // white around
                    g2D.setColor(Color.white);
                    g2D.drawRect(selectedPoly.xpoints[p] - 4, selectedPoly.ypoints[p] - 4, 8, 8);
                    // then red
                    g2D.setColor(Color.red);
                    g2D.drawRect(selectedPoly.xpoints[p] - 5, selectedPoly.ypoints[p] - 5, 10, 10);
                    // fill
                    g2D.fillRect(selectedPoly.xpoints[p] - 1, selectedPoly.ypoints[p] - 1, 3, 3);
                    // white around
                    g2D.setColor(Color.white);
                    g2D.drawRect(selectedPoly.xpoints[p] - 2, selectedPoly.ypoints[p] - 2, 4, 4);
                    // black a bit more
                    g2D.setColor(Color.black);
                    g2D.drawRect(selectedPoly.xpoints[p] - 3, selectedPoly.ypoints[p] - 3, 6, 6);
                }
            }
        }
    }

    // draw """"""""""""""""""""""""""""""""raster""""""""""""""""""""""""""""""".
    public void paintRaster(Graphics2D g2D) {
        // Draws the raster image scaled and shifted to match the map view, then outlines the cell
        // selected in the locations table.
        Image rstImage = mainFrame.inFileWithCoords.bufferedImage;
        double dataAreaWidth = mainFrame.inFileWithCoords.cdMaxE - mainFrame.inFileWithCoords.cdMinE;
        double dataAreaHeight = mainFrame.inFileWithCoords.cdMaxN - mainFrame.inFileWithCoords.cdMinN;
        // imageZoom is data units per image pixel. A raster 1000 units wide stored in 500 pixels
        // gives 2, and at zoomFactor 0.5 each image pixel becomes one display pixel.
        double imageZoom = dataAreaWidth / rstImage.getWidth(null);
        // The shift puts the image's top-left corner, easting minE and northing maxN, at the
        // display point that getDisplayCoordinatesFromData gives for that corner.
        double shiftX = getWidth() / 2 - zoomFactor * (dataAreaCentre.x - mainFrame.inFileWithCoords.cdMinE);
        double shiftY = getHeight() / 2 - zoomFactor * (mainFrame.inFileWithCoords.cdMaxN - dataAreaCentre.y);
        AffineTransform affineTransform = new AffineTransform();
        affineTransform.translate(shiftX, shiftY);
        Double zoom = imageZoom * zoomFactor;
        affineTransform.scale(zoom, zoom);
        g2D.drawImage(rstImage, affineTransform, null);
        // outline the selected cell
        int fiSelRow = mainFrame.rangeDataPanel.jTableLocations.getSelectedRow();
        int fiSelCol = mainFrame.rangeDataPanel.jTableLocations.getSelectedColumn();
        if (fiSelRow > -1 && fiSelCol > -1) {
            // Cell edges come from the part row and column counts, with rows counted down from
            // maxN.
            double dataX1 = mainFrame.inFileWithCoords.cdMinE + fiSelCol * dataAreaWidth / mainFrame.inFileWithCoords.ciRasterPartCols;
            double dataY1 = mainFrame.inFileWithCoords.cdMaxN - fiSelRow * dataAreaHeight / mainFrame.inFileWithCoords.ciRasterPartRows;
            double dataX2 = dataX1 + dataAreaWidth / mainFrame.inFileWithCoords.ciRasterPartCols;
            double dataY2 = dataY1 - dataAreaHeight / mainFrame.inFileWithCoords.ciRasterPartRows;
            Point p1 = getDisplayCoordinatesFromData(new Point2D.Double(dataX1, dataY1));
            Point p2 = getDisplayCoordinatesFromData(new Point2D.Double(dataX2, dataY2));
            g2D.setColor(Color.white);
            // Cells under 8 pixels wide are marked with a fixed 8-pixel box at the cell centre so
            // the selection stays visible.
            if (p2.x - p1.x < 8) {
                int x = (p2.x + p1.x) / 2;
                int y = (p2.y + p1.y) / 2;
                g2D.drawRect(x - 4, y - 4, 8, 8);
                g2D.setColor(Color.black);
                g2D.drawRect(x - 4 - 1, y - 4 - 1, 10, 10);
            } else {
                g2D.drawRect(p1.x, p1.y, p2.x - p1.x, p2.y - p1.y);
                g2D.setColor(Color.black);
                g2D.drawRect(p1.x - 1, p1.y - 1, (p2.x - p1.x) + 2, (p2.y - p1.y) + 2);
            }
        }
    }

    /**
     * Draws an aligned image. A display-to-data transform is fitted to the four panel corners,
     * inverted and combined with the image's own alignment, so image pixels land on their data
     * positions.
     */
    public void paintImage(Graphics2D g2D) {
        AffineTransform imageToDataTransform = mainFrame.inFileWithCoords.transformMatrix.getAlignmentTransform();
        Point2D.Double[] displayPoints = new Point2D.Double[4];
        displayPoints[0] = new Point2D.Double(0, 0); // Top left corner
        displayPoints[1] = new Point2D.Double(this.getWidth(), 0); // Top right corner
        displayPoints[2] = new Point2D.Double(0, this.getHeight()); // Bottom left corner
        displayPoints[3] = new Point2D.Double(this.getWidth(), this.getHeight()); // Bottom right corner
        Point2D.Double[] dataPoints = new Point2D.Double[4];
        dataPoints[0] = getDataCoordinatesFromDisplay(new Point(0, 0)); // Top left corner
        dataPoints[1] = getDataCoordinatesFromDisplay(new Point(this.getWidth(), 0)); // Top right corner
        dataPoints[2] = getDataCoordinatesFromDisplay(new Point(0, this.getHeight())); // Bottom left corner
        dataPoints[3] = getDataCoordinatesFromDisplay(new Point(this.getWidth(), this.getHeight())); // Bottom right corner
        // Each panel corner is paired with its data coordinates from the current view, which is
        // the input TransformationMatrix fits.
        TransformationMatrix displayToDataTransformMatrix = new TransformationMatrix(displayPoints, dataPoints);
        AffineTransform displayToDataTransform = displayToDataTransformMatrix.getAlignmentTransform();
        try {
            // If the inverse cannot be made, the fitted transform is used unchanged.
            displayToDataTransform = displayToDataTransform.createInverse();
        } catch (Exception e) {
        }
        // Concatenating applies the image-to-data transform first and then the data-to-display
        // transform.
        displayToDataTransform.concatenate(imageToDataTransform);
        g2D.drawImage(mainFrame.inFileWithCoords.bufferedImage, displayToDataTransform, this);
    }

    private void redrawData(Graphics2D g2D) {
        // The first selected row, or -1 with no selection, is passed on so each painter can
        // highlight that element.
        int fiFirstSelectedShapeNum = mainFrame.rangeDataPanel.jTableRanges.getSelectedRow();

        // The type string picks the painter; for location files the display box also picks between
        // the two animations and the static view.
        switch (mainFrame.inFileWithCoords.getFileType()) {
            case "RST":
                paintRaster(g2D);
                break;
            case "LOC":
                if (displayComboBox.getSelectedItem().toString().equalsIgnoreCase("animate locations by sequence")) {
                    paintAnimatedLocationsSequential(g2D, fiFirstSelectedShapeNum);
                } else if (displayComboBox.getSelectedItem().toString().equalsIgnoreCase("animate locations by time")) {
                    paintAnimatedLocationsByTime(g2D, fiFirstSelectedShapeNum);
                } else {
                    paintLocations(g2D, fiFirstSelectedShapeNum);
                }
                break;
            case "EDG":
                paintEdges(g2D, fiFirstSelectedShapeNum);
                break;
            case "VEP":
                paintPoints(g2D, fiFirstSelectedShapeNum);
                break;
            case "VEL":
                paintLines(g2D, fiFirstSelectedShapeNum);
                break;
            case "VES":
                paintShapes(g2D, fiFirstSelectedShapeNum);
                break;
            case "IMA":
                paintImage(g2D);
                break;
            default:
                break;
        }

    }

    /**
     * Draws background locations as grey squares. When only selected ranges are shown, a
     * background range is drawn only if it matches a selected main-file range.
     */
    public void paintBackgroundLocations(Graphics2D g2D) {
        g2D.setColor(Color.gray);
        int fiShapeNum;
        int fiCoordNum;
        boolean showRange;

        double ffE;
        double ffN;

        Point point;

        for (fiShapeNum = 0; fiShapeNum < mainFrame.backgroundInFileWithCoords.ciNumElementsInFile; fiShapeNum++) {
            showRange = true;
            // With selectedOnlyBackground set, each background range starts hidden and is shown
            // only if it matches a selection.
            if (mainFrame.selectedOnlyBackground()) {
                showRange = false;
                if (mainFrame.inFileWithCoords.isEDG()) {
                    for (int selectedRow : mainFrame.rangeDataPanel.jTableRanges.getSelectedRows()) {
                        // Main-file edge rows hold one row per core, so dividing by the core count
                        // gives the range number compared with the background range.
                        int edgeRange = selectedRow / mainFrame.inFileWithCoords.ciNumCoresInFile;
                        if (edgeRange == fiShapeNum) {
                            showRange = true;
                            break;
                        }
                    }
                } else {
                    showRange = mainFrame.rangeDataPanel.jTableRanges.isRowSelected(fiShapeNum);
                }
            }

            if (showRange) {
                for (fiCoordNum = 0; fiCoordNum < mainFrame.backgroundInFileWithCoords.getNumLocs(fiShapeNum); fiCoordNum++) {
                    ffE = mainFrame.backgroundInFileWithCoords.getE(fiShapeNum, fiCoordNum);
                    ffN = mainFrame.backgroundInFileWithCoords.getN(fiShapeNum, fiCoordNum);

                    point = getDisplayCoordinatesFromData(new Point2D.Double(ffE, ffN)); // changes for current x and current y

                    // don't draw location for missing data code
                    if (ffE != -9 || ffN != -9) {
                        g2D.drawRect(point.x - 2, point.y - 2, 4, 4);
                    }
                }
            }
        }
    }

    /**
     * Draws background edges in grey, skipping any outside the view and, in selected-only mode,
     * any whose range number is not selected in the main file.
     */
    public void paintBackgroundEdges(Graphics2D g2D) {
        g2D.setColor(Color.gray);
        int fiShapeNum;
        int fiCoordNum;
        boolean showEdge;

        double ffE;
        double ffN;

        Point point;

        // don't draw anything that's not within the display rectangle
        Rectangle2D.Double displayRectangle = getDataRectangleFromDisplay();
        for (fiShapeNum = 0; fiShapeNum < mainFrame.backgroundInFileWithCoords.ciNumElementsInFile; fiShapeNum++) {
            showEdge = true;
            if (mainFrame.selectedOnlyBackground()) {
                showEdge = false;
                if (mainFrame.inFileWithCoords.isEDG()) {
                    for (int selectedRow : mainFrame.rangeDataPanel.jTableRanges.getSelectedRows()) {
                        if (mainFrame.inFileWithCoords.getRangeNumForEdges(selectedRow) == mainFrame.backgroundInFileWithCoords.getRangeNumForEdges(fiShapeNum)) {
                            showEdge = true;
                            break;
                        }
                    }
                } else {
                    // For other main-file types the background edge's range number is used
                    // directly as a ranges-table row.
                    showEdge = mainFrame.rangeDataPanel.jTableRanges.isRowSelected(mainFrame.backgroundInFileWithCoords.getRangeNumForEdges(fiShapeNum));
                }
            }
            Rectangle2D.Double shapeRectangle = mainFrame.backgroundInFileWithCoords.getShapeRectangle(fiShapeNum);
            if (showEdge && shapeRectangle.intersects(displayRectangle)) {
                Polygon poly = new Polygon();

                Point previous;
                Point current;

                previous = null;
                current = null;

                for (fiCoordNum = 0; fiCoordNum < mainFrame.backgroundInFileWithCoords.getNumLocs(fiShapeNum); fiCoordNum++) {
                    ffE = mainFrame.backgroundInFileWithCoords.getE(fiShapeNum, fiCoordNum);
                    ffN = mainFrame.backgroundInFileWithCoords.getN(fiShapeNum, fiCoordNum);

                    previous = current;
                    point = getDisplayCoordinatesFromData(new Point2D.Double(ffE, ffN)); // changes for current x and current y
                    current = point;

                    // Type 17 backgrounds are drawn as open centre lines; other types build a
                    // closed polygon with repeated pixels dropped.
                    if (mainFrame.backgroundInFileWithCoords.ciFileType == 17) { // if this is a midline (linear .edg) then draw the centre lines
                        if (fiCoordNum > 0) {
                            g2D.drawLine(previous.x, previous.y, current.x, current.y);
                        }
                    } else if (!(previous != null && (previous.x == current.x && previous.y == current.y))) { // starting or not duplicate
                        poly.addPoint(point.x, point.y); // add the point to the polygon being constructed
                    }
                }
                if (mainFrame.backgroundInFileWithCoords.ciFileType != 17) {
                    g2D.drawPolygon(poly); // now draw the polygon
                }
            }
        }
    }

    /**
     * Draws background points as small squares, each coloured from its shape's hex colour field
     * with black as the fallback.
     */
    public void paintBackgroundPoints(Graphics g2D) {
        g2D.setColor(Color.gray);
        int fiShapeNum;
        int fiCoordNum;

        double ffE;
        double ffN;

        Point point;

        for (fiShapeNum = 0; fiShapeNum < mainFrame.backgroundInFileWithCoords.ciNumElementsInFile; fiShapeNum++) {
            for (fiCoordNum = 0; fiCoordNum < mainFrame.backgroundInFileWithCoords.getNumLocs(fiShapeNum); fiCoordNum++) {
                ffE = mainFrame.backgroundInFileWithCoords.getE(fiShapeNum, fiCoordNum);
                ffN = mainFrame.backgroundInFileWithCoords.getN(fiShapeNum, fiCoordNum);

                point = getDisplayCoordinatesFromData(new Point2D.Double(ffE, ffN)); // changes for current x and current y
                if (ffE != -9 || ffN != -9) { // don't draw location for missing data code

                    String fsColour = mainFrame.backgroundInFileWithCoords.getLabelSex(fiShapeNum); // hex colour field
                    if (fsColour == null) {
                        fsColour = "#000000";
                    }
                    g2D.setColor(Colour.javaColorFromString(fsColour));
                    g2D.drawRect(point.x - 2, point.y - 2, 4, 4);
                }
            }
        }
    }

    /**
     * Uses the same translate-and-scale transform as paintRaster, applied to the background file's
     * extents.
     */
    public void paintBackgroundRaster(Graphics2D g2D) {
        Image rstImage = mainFrame.backgroundInFileWithCoords.bufferedImage;
        double dataAreaWidth = mainFrame.backgroundInFileWithCoords.cdMaxE - mainFrame.backgroundInFileWithCoords.cdMinE;
        double dataAreaHeight = mainFrame.backgroundInFileWithCoords.cdMaxN - mainFrame.backgroundInFileWithCoords.cdMinN;
        double imageZoom = dataAreaWidth / rstImage.getWidth(null);
        double shiftX = getWidth() / 2 - zoomFactor * (dataAreaCentre.x - mainFrame.backgroundInFileWithCoords.cdMinE);
        double shiftY = getHeight() / 2 - zoomFactor * (mainFrame.backgroundInFileWithCoords.cdMaxN - dataAreaCentre.y);
        AffineTransform affineTransform = new AffineTransform();
        affineTransform.translate(shiftX, shiftY);
        Double zoom = imageZoom * zoomFactor;
        affineTransform.scale(zoom, zoom);
        g2D.drawImage(rstImage, affineTransform, null);
    }

    /**
     * Uses the same four-corner fit, inverse and concatenation as paintImage, applied to the
     * background file's image and alignment.
     */
    public void paintBackgroundImage(Graphics2D g2D) {
        AffineTransform imageToDataTransform = mainFrame.backgroundInFileWithCoords.transformMatrix.getAlignmentTransform();
        Point2D.Double[] displayPoints = new Point2D.Double[4];
        displayPoints[0] = new Point2D.Double(0, 0); // Top left corner
        displayPoints[1] = new Point2D.Double(this.getWidth(), 0); // Top right corner
        displayPoints[2] = new Point2D.Double(0, this.getHeight()); // Bottom left corner
        displayPoints[3] = new Point2D.Double(this.getWidth(), this.getHeight()); // Bottom right corner
        Point2D.Double[] dataPoints = new Point2D.Double[4];
        dataPoints[0] = getDataCoordinatesFromDisplay(new Point(0, 0)); // Top left corner
        dataPoints[1] = getDataCoordinatesFromDisplay(new Point(this.getWidth(), 0)); // Top right corner
        dataPoints[2] = getDataCoordinatesFromDisplay(new Point(0, this.getHeight())); // Bottom left corner
        dataPoints[3] = getDataCoordinatesFromDisplay(new Point(this.getWidth(), this.getHeight())); // Bottom right corner
        TransformationMatrix displayToDataTransformMatrix = new TransformationMatrix(displayPoints, dataPoints);
        AffineTransform displayToDataTransform = displayToDataTransformMatrix.getAlignmentTransform();
        try {
            displayToDataTransform = displayToDataTransform.createInverse();
        } catch (Exception e) {
        }
        displayToDataTransform.concatenate(imageToDataTransform);
        g2D.drawImage(mainFrame.backgroundInFileWithCoords.bufferedImage, displayToDataTransform, this);
    }

    /**
     * Draws background lines segment by segment in each line's hex colour; a segment is drawn when
     * its end location is not the -9 missing code.
     */
    public void paintBackgroundLines(Graphics2D g2D) {
        g2D.setColor(Color.gray);
        int fiShapeNum;
        int fiCoordNum;

        double ffE;
        double ffN;

        Point point;

        Point current;
        Point previous;

        for (fiShapeNum = 0; fiShapeNum < mainFrame.backgroundInFileWithCoords.ciNumElementsInFile; fiShapeNum++) {
            current = null;
            previous = null;
            for (fiCoordNum = 0; fiCoordNum < mainFrame.backgroundInFileWithCoords.getNumLocs(fiShapeNum); fiCoordNum++) {
                ffE = mainFrame.backgroundInFileWithCoords.getE(fiShapeNum, fiCoordNum);
                ffN = mainFrame.backgroundInFileWithCoords.getN(fiShapeNum, fiCoordNum);

                previous = current;
                point = getDisplayCoordinatesFromData(new Point2D.Double(ffE, ffN)); // changes for current x and current y
                current = point;
                if (ffE != -9 || ffN != -9) { // don't draw location for missing data code
                    String fsColour = mainFrame.backgroundInFileWithCoords.getLabelSex(fiShapeNum); // hex colour field
                    if (fsColour == null) {
                        fsColour = "#000000";
                    }
                    g2D.setColor(Colour.javaColorFromString(fsColour));
                    if (fiCoordNum > 0) {
                        g2D.drawLine(previous.x, previous.y, current.x, current.y);
                    }
                }
            }
        }
    }

    /**
     * Fills background shapes in their hex colours, using the same hole ordering and clipping as
     * paintShapes but without outlines, selection highlights or hit-test paths.
     */
    public void paintBackgroundShapes(Graphics g2D) {
        // only draw the shapes overlapping the data area. When the zoom is high we don't want to bother drawing anything off the screen.
        Rectangle2D.Double displayRectangle = getDataRectangleFromDisplay();
        // The clip is read first because redrawBackground may already have clipped to the selected
        // ranges, and holes must be cut from that clip and not from the whole panel.
        Shape currentClip = g2D.getClip();
        Area holesClippingArea = new Area(currentClip);
        boolean hasHoles = false;
        ArrayList<Integer> reorderedShapes = reorderShapesForHoles(mainFrame.backgroundInFileWithCoords);
        boolean ignoreHoles = false;
        if (reorderedShapes.size() > 10000) {
            ignoreHoles = true;
        }
        for (Integer reorderedShapeNum : reorderedShapes) {
            int fiShapeNum = reorderedShapeNum;
            Rectangle2D.Double shapeRectangle = mainFrame.backgroundInFileWithCoords.getShapeRectangle(fiShapeNum);
            if (shapeRectangle.intersects(displayRectangle)) {
                Polygon poly = new Polygon();

                Point previous = null;
                Point current = null;
                Point point;
                for (int fiCoordNum = 0; fiCoordNum < mainFrame.backgroundInFileWithCoords.getNumLocs(fiShapeNum); fiCoordNum++) {
                    double ffE = mainFrame.backgroundInFileWithCoords.getE(fiShapeNum, fiCoordNum);
                    double ffN = mainFrame.backgroundInFileWithCoords.getN(fiShapeNum, fiCoordNum);
                    previous = current;
                    point = getDisplayCoordinatesFromData(new Point2D.Double(ffE, ffN)); // changes for current x and current y
                    current = point;
                    // don't draw location for missing data code
                    if (ffE != -9 || ffN != -9) {
                        if (!(previous != null && (previous.x == current.x && previous.y == current.y))) { // starting or not duplicate
                            poly.addPoint(point.x, point.y); // add the point to the polygon being constructed
                        }
                    }
                }
                if (mainFrame.backgroundInFileWithCoords.getIsHole(fiShapeNum)) {
                    if (!ignoreHoles) {
                        Area area = new Area(poly);
                        holesClippingArea.subtract(area);
                        hasHoles = true;
                    }
                }
                String fsColour = mainFrame.backgroundInFileWithCoords.getLabelSex(fiShapeNum); // hex colour field
                if (fsColour == null) {
                    fsColour = "#000000";
                }
                Color shapeColour = Colour.javaColorFromString(fsColour);

                // fill only shapes that are not holes
                if (!(mainFrame.backgroundInFileWithCoords.getIsHole(fiShapeNum))) {
                    if (hasHoles) {
                        g2D.setClip(holesClippingArea);
                        // Reset to the starting clip after use, so the collected holes affect only
                        // the shape just filled.
                        holesClippingArea = new Area(currentClip);
                    }
                    g2D.setColor(shapeColour);
                    g2D.fillPolygon(poly);
                    // The freshly reset area equals the starting clip, so this puts the clip back
                    // after the clipped fill.
                    if (hasHoles) {
                        g2D.setClip(holesClippingArea);
                    }
                    hasHoles = false;
                }
            }
        }
    }
    /**
     * Draws the background file by its type, optionally clipped to the selected ranges, then
     * resets the clip and lays a translucent white wash over it to faint or fade it.
     */
    private void redrawBackground(Graphics2D g2D) {
        if (mainFrame.displayBackground()) {
            if (mainFrame.clipBackground()) {
                // clip to the first selected range
                getClipArea(g2D, mainFrame.rangeDataPanel.jTableRanges.getSelectedRow());
            }
            switch (mainFrame.backgroundInFileWithCoords.getFileType()) {
                case "RST":
                    paintBackgroundRaster(g2D);
                    break;
                case "LOC":
                    paintBackgroundLocations(g2D);
                    break;
                case "EDG":
                    paintBackgroundEdges(g2D);
                    break;
                case "VEP":
                    paintBackgroundPoints(g2D);
                    break;
                case "VEL":
                    paintBackgroundLines(g2D);
                    break;
                case "VES":
                    paintBackgroundShapes(g2D);
                    break;
                case "IMA":
                    paintBackgroundImage(g2D);
                    break;
                default:
                    break;
            }
        }
        // The clip is reset even with no background, so the data layer drawn next is never clipped
        // by getClipArea.
        g2D.setClip(0, 0, getWidth(), getHeight());
        if (mainFrame.faintBackground()) {
            // The wash alpha is 200 of 255 for faint and 100 of 255 for fade, so faint hides more
            // of the background.
            g2D.setColor(new Color(255, 255, 255, 200)); // add white with transparency to cover it 0(=transparent) to 255(=opaque)
            g2D.fillRect(0, 0, getWidth(), getHeight());
        } else if (mainFrame.fadeBackground()) {
            g2D.setColor(new Color(255, 255, 255, 100)); // add white with transparency to cover it 0(=transparent) to 255(=opaque)
            g2D.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * The rectangle is drawn in red only while a right-button drag is in progress.
     */
    private void redrawSelectionArea(Graphics2D g2D) {
        if (selectingArea) {
            g2D.setColor(Color.red); // selection color
            g2D.draw(selectArea);
        }
    }

    /**
     * The scale from the main data takes priority and the background's is used when only a
     * background is shown. Zero means nothing is loaded, which blocks zoom-in and hides the scale
     * bar.
     */
    private int getScale() {
        int scale = 0;
        if (mainFrame.cbDataLoaded) {
            scale = mainFrame.inFileWithCoords.ciScale;
        } else if (mainFrame.displayBackground()) {
            scale = mainFrame.backgroundInFileWithCoords.ciScale;
        }
        return scale;
    }

    /**
     * Picks a round bar length under the visible width. At scale 1, a width of 800 pixels and
     * zoomFactor 2 the view is 400 metres, so the bar is 50 m and 100 pixels long.
     */
    public void paintScaleBar(Graphics2D g2D) {
        int scale = getScale();
        if (scale > 0) {
            //determine size of the map in metres, rounded up to nearest 'sensible' value
            double displayWidthM = scale * this.getWidth() / zoomFactor;
            float barSizeM = 0;
            if (displayWidthM < 0.1) {
                barSizeM = 0.01f;
            } else if (displayWidthM < 1) {
                barSizeM = 0.1f;
            } else if (displayWidthM < 2) {
                barSizeM = 0.2f;
            } else if (displayWidthM < 5) {
                barSizeM = 0.5f;
            } else if (displayWidthM < 10) {
                barSizeM = 1;
            } else if (displayWidthM < 20) {
                barSizeM = 2;
            } else if (displayWidthM < 50) {
                barSizeM = 5;
            } else if (displayWidthM < 100) {
                barSizeM = 10;
            } else if (displayWidthM < 200) {
                barSizeM = 20;
            } else if (displayWidthM < 500) {
                barSizeM = 50;
            } else if (displayWidthM < 1000) {
                barSizeM = 100;
            } else if (displayWidthM < 2000) {
                barSizeM = 200;
            } else if (displayWidthM < 5000) {
                barSizeM = 500;
            } else if (displayWidthM < 10000) {
                barSizeM = 1000;
            } else if (displayWidthM < 20000) {
                barSizeM = 2000;
            } else if (displayWidthM < 50000) {
                barSizeM = 5000;
            } else if (displayWidthM < 100000) {
                barSizeM = 10000;
            } else if (displayWidthM < 200000) {
                barSizeM = 20000;
            } else if (displayWidthM < 500000) {
                barSizeM = 50000;
            } else if (displayWidthM < 1000000) {
                barSizeM = 100000;
            } else if (displayWidthM < 2000000) {
                barSizeM = 200000;
            } else if (displayWidthM < 5000000) {
                barSizeM = 500000;
            } else if (displayWidthM < 10000000) {
                barSizeM = 1000000;
            } else if (displayWidthM < 20000000) {
                barSizeM = 2000000;
            } else if (displayWidthM < 50000000) {
                barSizeM = 5000000;
            } else {
                barSizeM = 10000000;
            }

            // Bars under 1 metre are labelled in centimetres and bars over 999 metres in
            // kilometres. The 100.001 and 999.999 factors keep truncation from losing a unit when
            // the float value lies just below the round number: 0.5f gives 50cm and 2000 gives
            // 2km.
            int barSizeForLabel = (int) barSizeM;
            String scaleBarUnits = "m";

            if (barSizeM < 1) {
                barSizeForLabel = (int) (100.001 * barSizeM);
                scaleBarUnits = "cm";
            } else if (barSizeM > 999) {
                barSizeForLabel = (int) (barSizeM / 999.999);
                scaleBarUnits = "km";
            }

            String barLabel = barSizeForLabel + scaleBarUnits;

            // Dividing metres by scale gives data units, and zoomFactor turns those into pixels.
            float barSize = barSizeM / scale;
            int displayBarWidth = (int) (barSize * zoomFactor);
            int displayBarX = (int) (this.getWidth() - displayBarWidth - 10);
            int displayBarY = this.getHeight() - 15;
            int labelX = displayBarX + 5;
            int labelY = displayBarY - 5;

            //  highlight
            g2D.setColor(Color.white);
            // White bars 1 pixel larger sit behind the black ones so the bar shows on dark maps.
            g2D.fillRect(displayBarX - 3, displayBarY - 9, 4, 20);
            g2D.fillRect(displayBarX - 1, displayBarY - 1, displayBarWidth + 2, 4);
            g2D.fillRect(displayBarX + displayBarWidth - 1, displayBarY - 9, 4, 12);

            // draw scale bar
            g2D.setColor(Color.black);
            g2D.drawString(barLabel, labelX, labelY);
            g2D.fillRect(displayBarX - 2, displayBarY - 8, 2, 18);
            g2D.fillRect(displayBarX, displayBarY, displayBarWidth, 2);
            g2D.fillRect(displayBarX + displayBarWidth, displayBarY - 9, 2, 11);

        }

    }

    /**
     * Panel pixel (0, 0) maps to the top-left of the view and the opposite corner to the
     * bottom-right, so the rectangle's y comes from the bottom corner because northing grows
     * upward.
     */
    private Rectangle2D.Double getDataRectangleFromDisplay() {
        Point2D.Double point1 = getDataCoordinatesFromDisplay(new Point(0, 0));
        Point2D.Double point2 = getDataCoordinatesFromDisplay(new Point(this.getWidth(), this.getHeight()));
        return new Rectangle2D.Double(point1.x, point2.y, point2.x - point1.x, point1.y - point2.y);
    }

    /**
     * With the panel 800 by 600, zoomFactor 2 and centre (1000, 500), pixel (0, 0) gives (800,
     * 650) and pixel (400, 300) gives (1000, 500). Screen y is flipped because it grows downward.
     */
    private Point2D.Double getDataCoordinatesFromDisplay(Point displayCoordinates) {
        double dataX = dataAreaCentre.x - ((this.getWidth()) / (2.0 * zoomFactor)) + (displayCoordinates.x / zoomFactor);
        double dataY = dataAreaCentre.y - ((this.getHeight()) / (2.0 * zoomFactor)) + ((this.getHeight() - displayCoordinates.y) / zoomFactor);
        return new Point2D.Double(dataX, dataY);
    }

    /**
     * Reverses getDataCoordinatesFromDisplay and rounds to whole pixels; with the same view, data
     * point (1000, 500) lands at pixel (400, 300).
     */
    private Point getDisplayCoordinatesFromData(Point2D.Double dataCoordinates) {
        int screenX = (int) Math.round(zoomFactor * (dataCoordinates.x - dataAreaCentre.x) + (this.getWidth() / 2.0));
        int screenY = this.getHeight() - (int) Math.round(zoomFactor * (dataCoordinates.y - dataAreaCentre.y) + (this.getHeight() / 2.0));
        return new Point(screenX, screenY);
    }

    /**
     * Fits the view to the data, the background, or both when both are shown, by centring on their
     * combined extents and choosing the zoom that fills the panel less a margin.
     */
    public void setZoomAndPositionToWindow() {
        double minE = 0;
        double minN = 0;
        double maxE = 0;
        double maxN = 0;
        // With data and a background both shown, the view spans the union of their extents, so
        // neither is left off screen.
        if (mainFrame.cbDataLoaded && mainFrame.inFileWithCoords.getTotalLocs() > 0 && mainFrame.displayBackground()) {
            mainFrame.inFileWithCoords.checkAndSetFileExtents();
            mainFrame.backgroundInFileWithCoords.checkAndSetFileExtents();
            minE = Math.min(mainFrame.inFileWithCoords.cdMinE, mainFrame.backgroundInFileWithCoords.cdMinE);
            minN = Math.min(mainFrame.inFileWithCoords.cdMinN, mainFrame.backgroundInFileWithCoords.cdMinN);
            maxE = Math.max(mainFrame.inFileWithCoords.cdMaxE, mainFrame.backgroundInFileWithCoords.cdMaxE);
            maxN = Math.max(mainFrame.inFileWithCoords.cdMaxN, mainFrame.backgroundInFileWithCoords.cdMaxN);
        } else if (mainFrame.displayBackground()) {
            mainFrame.backgroundInFileWithCoords.checkAndSetFileExtents();
            minE = mainFrame.backgroundInFileWithCoords.cdMinE;
            minN = mainFrame.backgroundInFileWithCoords.cdMinN;
            maxE = mainFrame.backgroundInFileWithCoords.cdMaxE;
            maxN = mainFrame.backgroundInFileWithCoords.cdMaxN;
        } else if (mainFrame.cbDataLoaded) {
            mainFrame.inFileWithCoords.checkAndSetFileExtents();
            minE = mainFrame.inFileWithCoords.cdMinE;
            minN = mainFrame.inFileWithCoords.cdMinN;
            maxE = mainFrame.inFileWithCoords.cdMaxE;
            maxN = mainFrame.inFileWithCoords.cdMaxN;
        }
        // With nothing loaded all extents stay 0 and the centre becomes (0, 0).
        dataArea = new java.awt.geom.Rectangle2D.Double(minE, minN, maxE - minE, maxN - minN);
        dataAreaCentre = new Point2D.Double(minE + dataArea.width / 2, minN + dataArea.height / 2);
        // 120 pixels are taken off each dimension, leaving a 60-pixel margin on every side.
        double adjustedWorkspaceWidth = this.getWidth() - 120; // leave a margin around the data
        double adjustedWorkspaceHeight = this.getHeight() - 120;
        if (dataArea.width == 0 && dataArea.height == 0) {
            // a single point or no data has no extent to fit, so the current zoom is kept
        } else if (dataArea.height / dataArea.width > adjustedWorkspaceHeight / adjustedWorkspaceWidth) {
            zoomFactor = adjustedWorkspaceHeight / dataArea.height;
        } else {
            zoomFactor = adjustedWorkspaceWidth / dataArea.width;
        }
    }

    /**
     * Each scroll moves a tenth of the panel; at a width of 800 and zoomFactor 2 that is 40 data
     * units.
     */
    public void scrollLeft() {
        dataAreaCentre.x -= (float) (this.getWidth() / (10 * zoomFactor));
        repaint();
    }

    public void scrollUp() {
        dataAreaCentre.y += (float) (this.getHeight() / (10 * zoomFactor));
        repaint();
    }

    public void scrollRight() {
        dataAreaCentre.x += (float) (this.getWidth() / (10 * zoomFactor));
        repaint();
    }

    public void scrollDown() {
        dataAreaCentre.y -= (float) (this.getHeight() / (10 * zoomFactor));
        repaint();
    }

    /**
     * Zooming multiplies or divides by ZOOM_STEP, so one step in and one out restore the zoom
     * apart from rounding. The size limits are checked by the callers, not here.
     */
    public void zoomIn() {
        zoomFactor *= ZOOM_STEP;
        repaint();
    }

    public void zoomOut() {
        zoomFactor /= ZOOM_STEP;
        repaint();
    }

    /**
     * Refits the view to all loaded data and repaints.
     */
    public void zoomToData() {
        setZoomAndPositionToWindow();
        repaint();
    }

    /**
     * If the point lies outside the visible data rectangle the view is refitted to all the data,
     * which brings it into view without centring on it.
     */
    public void makeVisible(double x, double y) {
        Point2D.Double dataCoordinates = new Point2D.Double(x, y);
        Rectangle2D.Double dataRectangle = getDataRectangleFromDisplay();
        if (!dataRectangle.contains(dataCoordinates)) {
            setZoomAndPositionToWindow();
        }
        repaint();
    }

    /**
     * Zooms to a rubber-band rectangle by centring on it and scaling its tighter side to the
     * panel. Only rectangles dragged down and right are used, and the minimum-width check uses the
     * current zoom.
     */
    private void zoomToSelection() {
        if (selectArea.width > 0 && selectArea.height > 0) {
            // dont zoom in too much
            if (getScale() * this.getWidth() / zoomFactor > MIN_REALWORLD_WIDTH) {

                // The centre pixel of the rectangle becomes the new data centre, converted before
                // zoomFactor changes.
                int selectAreaCentreX = Math.round((float) (selectArea.x + (selectArea.width / 2f)));
                int selectAreaCentreY = Math.round((float) (selectArea.y + (selectArea.height / 2f)));
                Point2D.Double newDataAreaCentre = getDataCoordinatesFromDisplay(new Point(selectAreaCentreX, selectAreaCentreY));

                double newZoomFactor = zoomFactor;
                // A 100 by 50 box in an 800 by 600 panel has ratio 0.5 against 0.75, so the width
                // sets the new zoom: 800 divided by 100 is 8 times the current zoom.
                if (((double) selectArea.height / (double) selectArea.width) > ((double) this.getHeight() / (double) this.getWidth())) {
                    newZoomFactor = getHeight() * zoomFactor / selectArea.height;
                } else {
                    newZoomFactor = getWidth() * zoomFactor / selectArea.width;
                }
                zoomFactor = newZoomFactor;
                dataAreaCentre = newDataAreaCentre;
            }
            repaint();
        }
    }

    /**
     * Delegates to the main frame, which does the work using its own state.
     */
    private void showGoogleMap() {
        mainFrame.openGoogleMap();
    }

    //==== User Interface (UI) components =======================================
    public JComboBox displayComboBox = new JComboBox();
    public JComboBox rangeCentresComboBox = new JComboBox();
    /**
     * Indices 0 to 8 hold the fixed colour schemes, and LAV options for location files follow from
     * index 9.
     */
    public JComboBox lineColourComboBox = new JComboBox();
    public JComboBox lineThicknessComboBox = new JComboBox();
    public JComboBox animationSpeedComboBox = new JComboBox();
    public JComboBox animationTailComboBox = new JComboBox();
    public JLabel coordinatesLabel = new JLabel();
    public JLabel timeLabel = new JLabel();
    // Data properties:
    private java.awt.geom.Rectangle2D.Double dataArea;
    /**
     * The data coordinate shown at the panel centre. Both conversion methods dereference it, so it
     * needs a value from setZoomAndPositionToWindow before they run.
     */
    private Point2D.Double dataAreaCentre;

    // Zoom properties:
    // zoom is simple multiplication of the dataCoordinates
    private double zoomFactor = 1;

    // Display window properties:
    private boolean dragging = false;
    /**
     * At most one of these is set at a time by mousePressed; mouseReleased clears both, and
     * changeCursor reads them.
     */
    private boolean selectingArea = false;
    /**
     * Kept in panel pixels, not data units, and reused for each new area selection.
     */
    private Rectangle selectArea = new Rectangle();
    /**
     * The last mouse pixel seen, used as the reference point for each drag delta.
     */
    private Point currentMousePosition;

    // range surface areas for display selection
    Path2D[] cvRangePath2Ds = new Path2D[0];

    // Cursor types:
    private Cursor defaultCursor;
    /**
     * The cursors are built by createCursors and switched by changeCursor, the key bindings and
     * mouseReleased.
     */
    private Cursor dragCursor;
    private Cursor selectAreaCursor;
    private Cursor drawCursor;
    private Cursor selectCursor;

    // animation times based variables
    private int ciDisplayTime = 0;
    /**
     * ciDisplayTime above is seconds after cdStartSeconds in time animation and a location index
     * in sequential animation; this counter holds ticks since the last sequential step.
     */
    private int ciSpeedTimer = 0;
    /**
     * Only one timer is kept. Each animation start replaces it, and stopAnimationTimer stops the
     * current one.
     */
    private Timer animationTimer;
    /**
     * Earliest and latest usable location times, filled by animateLocsByTime from times above 1.
     */
    private double cdStartSeconds = 0;
    private double cdStopSeconds = 0;
    /**
     * Whole seconds between those times; the time animation wraps here and divides it by 100 for
     * its fast step.
     */
    private int ciDuration = 0;

    //Constants:
    static final double ZOOM_STEP = 1.2;
    static final int POINTSIZE_VERYBIG = 12;
    static final int POINTSIZE_BIGGER = 10;
    static final int POINTSIZE_BIG = 8;
    static final int POINTSIZE_MEDIUM = 6;
    static final int POINTSIZE_SMALL = 4;
    static final int POINTSIZE_TINY = 2;
    static final int WORKSPACE_OFFSET = 60;
    /**
     * Both limits are compared with scale times panel width divided by zoomFactor, the visible
     * width, by the wheel and zoom buttons.
     */
    static final int MIN_REALWORLD_WIDTH = 1; // metres
    static final int MAX_REALWORLD_WIDTH = 20000000;

    // menu related
    AbstractAction controlButtonPressedAction;
    /**
     * These two press actions disable themselves when fired and are enabled again by the matching
     * key-release actions set up in initialisePanel.
     */
    AbstractAction shiftButtonPressedAction;

}
