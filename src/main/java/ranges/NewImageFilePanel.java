/*
 * Shows an image in a pannable, zoomable Swing panel where four draggable markers, A to D, pick
 * image pixels, and pairs each marker with world coordinates typed into a side grid. The shared
 * view state is imageAreaCentre, the image point drawn at the panel centre, and zoomFactor, in
 * screen pixels per image pixel. Mouse handlers, scroll and zoom buttons, painting and both
 * coordinate conversions all read or change those two fields. setUpNewImage must run before
 * markers exist; it fits the view, builds the markers and fills both text grids. Marker drags and
 * field edits keep each other in sync, and the caller reads the results through
 * getImageCoordinates and getWorldCoordinates.
 */
package ranges;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Label;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;

public class NewImageFilePanel extends JPanel
{
  /**
   * Builds listeners first, then the buttons and coordinate grid, then the cursors; the cursors
   * are only needed by handlers that run after construction, so this order works.
   */
  public NewImageFilePanel() {
    // With no layout manager every child keeps the bounds it is given, so buttons, the coordinate
    // panel and marker panels are placed by explicit setLocation calls.
    setLayout(null);
    setBackground(Color.white);
    this.setVisible(true);
    // A non-null tooltip text registers the panel with Swing's tooltip manager.
    setToolTipText("");
    initialisePanel();
    createControls();
    createCoordinatePanel();
    createCursors();
  }

/**
 * Initialise the panel's mouse, component and focus listeners.
 */
  private void initialisePanel() {
    // Specify actions to be taken if mouse wheel used
    addMouseWheelListener(new MouseWheelListener() {
        // Shifts the centre by ZOOM_STEP - 1, that is 0.2, of its offset to the pointer before
        // rescaling. Example: pointer at image x 100, centre 50, zoom 1; the centre becomes 60 and
        // zoom 1.2, so that point moves from 50 to 48 screen pixels right of centre.
        public void mouseWheelMoved(MouseWheelEvent e) {
    // Zoom in or out on mouse position
          Point2D.Double currentPosition = getImageCoordinatesFromDisplay(new Point(e.getX(), e.getY()));
          if (e.getWheelRotation() < 0) {
            imageAreaCentre.x += (currentPosition.x - imageAreaCentre.x)*(ZOOM_STEP - 1);
            imageAreaCentre.y += (currentPosition.y - imageAreaCentre.y)*(ZOOM_STEP - 1);
            zoomIn();
          } else {
            // Zooming out mirrors the step: the centre moves 0.2 of the offset away from the
            // pointer, then zoom is divided by 1.2.
            imageAreaCentre.x -= (currentPosition.x - imageAreaCentre.x)*(ZOOM_STEP - 1);
            imageAreaCentre.y -= (currentPosition.y - imageAreaCentre.y)*(ZOOM_STEP - 1);
            zoomOut();
          }
        }
      });
    // Setup mouse listener
    addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        try {
          // Only the left and right buttons start an operation; a middle click sets no flag, so
          // release and drag do nothing for it.
          switch (e.getButton()) {
            case MouseEvent.BUTTON1: // Start drag with left mouse
              dragging = true;
              break;
            case MouseEvent.BUTTON3: // Start area select with right mouse
              selectingArea = true;
              // The selection starts as a zero-size rectangle at the press point in panel
              // coordinates, and mouseDragged grows it.
              selectArea = new Rectangle(e.getX(), e.getY(), 0, 0);
              break;
          }
        } catch(Exception ex) {System.out.println(ex);}
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        try {
          // zoomToSelection runs before the flags are cleared, and changeCursor then sees both
          // flags false and restores the default cursor.
          if (selectingArea) { // Stop area select if active
            selectingArea = false;
            zoomToSelection();
          }
          if (dragging) { // Stop drag if active
            dragging = false;
          }
          changeCursor();
        } catch(Exception ex) {System.out.println(ex);}
      }
    });
    // Setup mouse motion listener
    addMouseMotionListener(new MouseMotionAdapter() {
      // Storing the last pointer position here gives mouseDragged a starting point for its first
      // delta.
      public void mouseMoved(MouseEvent e) {
        currentMousePosition = e.getPoint();
      }

      @Override
      public void mouseDragged(MouseEvent e) {
        try {
          if(selectingArea) { // Adjust size of selection area
            // Width and height go negative when the pointer moves left or above the start;
            // zoomToSelection ignores such rectangles.
            selectArea.width = e.getX() - selectArea.x;
            selectArea.height = e.getY() - selectArea.y;
            repaint();
          }
          if(dragging) { // Drag display by moving centre to match
            // The centre moves opposite the pointer, scaled to image units, so the image follows
            // the hand. Example: pointer moves 30 pixels right at zoom 2, so centre x drops by 15.
            imageAreaCentre = new Point2D.Double(
              imageAreaCentre.x + (float)((currentMousePosition.x - e.getX())/zoomFactor),
              imageAreaCentre.y + (float)((currentMousePosition.y - e.getY())/zoomFactor));

            repaint();
          }
          // Updated after both branches so the next drag event measures only its own movement.
          currentMousePosition = e.getPoint();
          changeCursor();
        } catch(Exception ex) {System.out.println(ex);}
      }
    });
    // Add component listener to reposition controls when the panel is resized
    addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent ce) {
        // Children of a null layout are not moved automatically, so the right-aligned controls are
        // re-anchored on each resize.
        redrawControls();
      }
    });
    // Force JTextFields to select all when focused on
    final PropertyChangeListener l = new PropertyChangeListener() {
      public void propertyChange(final PropertyChangeEvent e) {
        // The listener is registered with the global focus manager, so it fires for any JTextField
        // in the application that becomes the permanent focus owner, not only this panel's.
        if (e.getNewValue() instanceof JTextField) {
          // Deferring selectAll lets the focus change finish first.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              JTextField textField = (JTextField)e.getNewValue();
              textField.selectAll();
            }
          });
        }
      }
    };
    // Listens only to the permanentFocusOwner property, so temporary focus changes such as an open
    // popup do not select the text.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", l);
  }
/**
 * Create map panel controls
 */
  private void createControls() {
    // The arrow buttons sit at fixed offsets around the circle drawn by redrawControlPanels; their
    // listeners use mousePressed, so the action happens on press rather than click.
    scrollLeftButton = new MapButton("images/LeftArrow.png", 15, 30);
    scrollLeftButton.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {scrollLeft();}
    });
    add(scrollLeftButton);
    scrollRightButton = new MapButton("images/RightArrow.png", 45, 30);
    scrollRightButton.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {scrollRight();}
    });
    add(scrollRightButton);
    scrollUpButton = new MapButton("images/UpArrow.png", 30, 15);
    scrollUpButton.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {scrollUp();}
    });
    add(scrollUpButton);
    // Moves the up button to index 2 among the three children added so far, which changes its
    // painting and hit-testing order relative to the left and right buttons.
    setComponentZOrder(scrollUpButton, 2);
    scrollDownButton = new MapButton("images/DownArrow.png", 30, 45);
    scrollDownButton.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {scrollDown();}
    });
    add(scrollDownButton);
    // The zoom column runs top to bottom as plus at 75, fit-to-image at 97 and minus at 119,
    // inside the rectangle drawn by redrawControlPanels.
    zoomInButton = new MapButton("images/Plus.png", 30, 75);
    zoomInButton.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {zoomIn();}
    });
    add(zoomInButton);
    zoomOutButton = new MapButton("images/Minus.png", 30, 119);
    zoomOutButton.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent me) {zoomOut();}
    });
    add(zoomOutButton);
    zoomToDocumentButton = new MapButton("images/Rectangle.png", 30, 97);
    zoomToDocumentButton.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {zoomToData();}
    });
    add(zoomToDocumentButton);
    cancelButton = new JButton();
    cancelButton.setSize(new Dimension(80, 25));
    // The panel is still 0 by 0 while the constructor runs, so this position is off-panel until
    // componentResized calls redrawControls.
    cancelButton.setLocation(getWidth() - cancelButton.getWidth() - controlSpacing, getHeight() - cancelButton.getHeight() - controlSpacing);
    cancelButton.setText("Cancel");
    cancelButton.setToolTipText("Cancel image file creation");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeFrame();
      }
    });
    add(cancelButton);
    okButton = new JButton();
    okButton.setSize(new Dimension(80, 25));
    // No listener is added to okButton here; the field is public, so code holding the panel can
    // attach one.
    okButton.setLocation(getWidth() - cancelButton.getWidth() - okButton.getWidth() - controlSpacing*2, getHeight() - cancelButton.getHeight() - controlSpacing);
    okButton.setText("OK");
    okButton.setToolTipText("Create the image file with the specified alignment");
    add(okButton);
    helpButton = new JButton();
    helpButton.setSize(new Dimension(80, 25));
    helpButton.setLocation(getWidth() - cancelButton.getWidth() - okButton.getWidth() - helpButton.getWidth() - controlSpacing*3, getHeight() - cancelButton.getHeight() - controlSpacing);
    helpButton.setText("Help");
    helpButton.setToolTipText("Show help for image file creation");
    helpButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Delegates to Err.openHelpPage with a fixed page reference.
          Err.openHelpPage("Input_&_Graphics#Image_file_from_JPEG.2FGIF.2FPNG.2FBMP");
        }
      });
    add(helpButton);
  }

/**
 * Create image coordinates text boxes for this marker
 * @param imageCoordinatesPanel  the panel to add the marker coordinates text fields to
 * @param intPattern  the filter to use for text field entry
 * @param xTextField  the text field for the x coordinate
 * @param yTextField  the text field for the y coordinate
 * @param marker  the marker index
 */
  private void createImageCoordinateTextFields (final JPanel imageCoordinatesPanel,
                                                final PatternFilter intPattern,
                                                final JTextField xTextField,
                                                final JTextField yTextField,
                                                final int marker)
  {
    // The document filter limits what can be typed; the listeners below then turn accepted text
    // into a marker coordinate.
    AbstractDocument doc = (AbstractDocument)xTextField.getDocument();
    doc.setDocumentFilter(intPattern);
    xTextField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        JTextField textField = (JTextField)e.getSource();
        try {
          // Partial input such as "-" or an empty field fails to parse and is ignored, so the
          // marker stays at its last valid position.
          int value = Integer.parseInt(textField.getText());
          markers[marker].x = value;
          markers[marker].redraw();
        } catch (Exception ex) {
        }
      }
    });
    xTextField.addFocusListener(new FocusListener() {
          public void focusGained(FocusEvent e) {
          }

          public void focusLost(FocusEvent e) {
            JTextField textField = (JTextField)e.getSource();
            try {
              // Text that still does not parse when focus leaves is replaced by the marker's
              // floored coordinate, so the field never stays invalid.
              Integer.parseInt(textField.getText());
            } catch (Exception ex) { // Invalid value, restore last valid value
              textField.setText(Integer.toString((int)Math.floor(markers[marker].x)));
            }
          }
        });
    // x and y fields are added one after the other, so in the two-column grid each row holds one
    // marker.
    imageCoordinatesPanel.add(xTextField);
    doc = (AbstractDocument)yTextField.getDocument();
    doc.setDocumentFilter(intPattern);
    yTextField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        JTextField textField = (JTextField)e.getSource();
        try {
          int value = Integer.parseInt(textField.getText());
          markers[marker].y = value;
          markers[marker].redraw();
        } catch (Exception ex) {
        }
      }
    });
    yTextField.addFocusListener(new FocusListener() {
          public void focusGained(FocusEvent e) {
          }

          public void focusLost(FocusEvent e) {
            JTextField textField = (JTextField)e.getSource();
            try {
              Integer.parseInt(textField.getText());
            } catch (Exception ex) { // Invalid value, restore last valid value
              textField.setText(Integer.toString((int)Math.floor(markers[marker].y)));
            }
          }
        });
    imageCoordinatesPanel.add(yTextField);
  }

  /**
 * Display a double as an integer if it is a whole number.
 */
  private String doubleToString(double dbl) {
    // Whole numbers print without a decimal part: 5.0 gives "5", while 5.25 gives "5.25". Values
    // outside the int range saturate in the cast, fail the test and print through %s, e.g. 1.0E10.
    if (dbl == (int)dbl) return String.format("%d", (int)dbl);
    return String.format("%s", dbl);
  }

/**
 * Create world coordinates text boxes for this marker
 * @param worldCoordinatesPanel  the panel to add the marker coordinates text fields to
 * @param doublePattern  the filter to use for text field entry
 * @param xTextField  the text field for the x coordinate
 * @param yTextField  the text field for the y coordinate
 * @param marker  the marker index
 */
  private void createWorldCoordinateTextFields (final JPanel worldCoordinatesPanel,
                                                final PatternFilter doublePattern,
                                                final JTextField xTextField,
                                                final JTextField yTextField,
                                                final int marker)
  {
    AbstractDocument doc = (AbstractDocument)xTextField.getDocument();
    doc.setDocumentFilter(doublePattern);
    xTextField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        JTextField textField = (JTextField)e.getSource();
        try {
          // Writes into the shared Point2D object, so the change is visible wherever that point is
          // referenced, including the InFileWithCoords it came from.
          double value = Double.parseDouble(textField.getText());
          worldCoordinates[marker].x = value;
        } catch (Exception ex) {
        }
      }
    });
    xTextField.addFocusListener(new FocusListener() {
          public void focusGained(FocusEvent e) {
          }

          public void focusLost(FocusEvent e) {
            JTextField textField = (JTextField)e.getSource();
            // Always rewrites the text from the stored value, so unparseable leftovers vanish and
            // forms like "3." show as "3".
            textField.setText(doubleToString(worldCoordinates[marker].x));
          }
        });
    worldCoordinatesPanel.add(xTextField);
    doc = (AbstractDocument)yTextField.getDocument();
    doc.setDocumentFilter(doublePattern);
    yTextField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        JTextField textField = (JTextField)e.getSource();
        try {
          double value = Double.parseDouble(textField.getText());
          worldCoordinates[marker].y = value;
        } catch (Exception ex) {
        }
      }
    });
    yTextField.addFocusListener(new FocusListener() {
          public void focusGained(FocusEvent e) {
          }

          public void focusLost(FocusEvent e) {
            JTextField textField = (JTextField)e.getSource();
            textField.setText(doubleToString(worldCoordinates[marker].y));
          }
        });
    worldCoordinatesPanel.add(yTextField);
  }

/**
 * Create coordinates panel for image and world coordinates
 */
  private void createCoordinatePanel() {
    // Every step of the grid build is inside one try, so an exception stops the rest of the build
    // silently.
    try {
      // Main coordinate panel
      coordinatePanel = new JPanel();
      coordinatePanel.setLayout(new BoxLayout(coordinatePanel, BoxLayout.X_AXIS));
      coordinatePanel.setBackground(Color.white);
      coordinatePanel.setSize(new Dimension(225, 125));
      coordinatePanel.setBorder(Err.borderList);
      // Anchored top-right; like the buttons, the real position only arrives through
      // redrawControls once the panel has a size.
      coordinatePanel.setLocation(getWidth() - coordinatePanel.getWidth() - controlSpacing, controlSpacing);
      add(coordinatePanel);
      // Marker name panel and names
      JPanel coordinateNamePanel = new JPanel();
      coordinateNamePanel.setLayout(new BoxLayout(coordinateNamePanel, BoxLayout.Y_AXIS));
      coordinateNamePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      coordinateNamePanel.setBackground(Color.white);
      coordinatePanel.add(coordinateNamePanel);
      // The 34-pixel strut and 19-pixel label heights set where the A to D labels sit beside the
      // grid rows.
      coordinateNamePanel.add(Box.createVerticalStrut(34));
      JLabel aLabel = new JLabel("A");
      aLabel.setMaximumSize(new Dimension(10, 19));
      aLabel.setPreferredSize(new Dimension(10, 19));
      coordinateNamePanel.add(aLabel);
      JLabel bLabel = new JLabel("B");
      bLabel.setMaximumSize(new Dimension(10, 19));
      bLabel.setPreferredSize(new Dimension(10, 19));
      coordinateNamePanel.add(bLabel);
      JLabel cLabel = new JLabel("C");
      cLabel.setMaximumSize(new Dimension(10, 19));
      cLabel.setPreferredSize(new Dimension(10, 19));
      coordinateNamePanel.add(cLabel);
      JLabel dLabel = new JLabel("D");
      dLabel.setMaximumSize(new Dimension(10, 19));
      dLabel.setPreferredSize(new Dimension(10, 19));
      coordinateNamePanel.add(dLabel);
      coordinateNamePanel.add(Box.createVerticalGlue());
      // Image panel label
      JPanel imagePanel = new JPanel();
      imagePanel.setLayout(new BoxLayout(imagePanel, BoxLayout.Y_AXIS));
      imagePanel.setBackground(Color.white);
      coordinatePanel.add(imagePanel);
      JLabel imageLabel = new JLabel();
      imageLabel.setText("Image Coords");
      imageLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
      imagePanel.add(imageLabel);
      imagePanel.add(Box.createVerticalStrut(2));
      // Image coordinates panel
      coordinatePanel.add(Box.createHorizontalStrut(3));
      JPanel imageCoordinatesPanel = new JPanel();
      // Five rows by two columns: a header row of axis labels, then one x and y row per marker, in
      // the order the helpers are called.
      GridLayout imageCoordinatesLayout = new GridLayout(5, 2,2,2);
      imageCoordinatesPanel.setLayout(imageCoordinatesLayout);
      imageCoordinatesPanel.setBorder(BorderFactory.createCompoundBorder(Err.borderList,BorderFactory.createEmptyBorder(0, 3, 2, 2)));
      imageCoordinatesPanel.setMaximumSize(new Dimension(140, 100));
      imageCoordinatesPanel.setPreferredSize(new Dimension(140, 100));
      imagePanel.add(imageCoordinatesPanel);
      imagePanel.add(Box.createVerticalGlue());
      Label imageXLabel = new Label("X");
      imageCoordinatesPanel.add(imageXLabel);
      Label imageYLabel = new Label("Y");
      imageCoordinatesPanel.add(imageYLabel);
      // The pattern accepts an optional minus followed by digits, such as "-12" or "340".
      PatternFilter intPattern = new PatternFilter("(\\-)?\\d+");
      // Marker indexes 0 to 3 match A to D and the markers array.
      createImageCoordinateTextFields(imageCoordinatesPanel, intPattern, imageAXTextField, imageAYTextField, 0);
      createImageCoordinateTextFields(imageCoordinatesPanel, intPattern, imageBXTextField, imageBYTextField, 1);
      createImageCoordinateTextFields(imageCoordinatesPanel, intPattern, imageCXTextField, imageCYTextField, 2);
      createImageCoordinateTextFields(imageCoordinatesPanel, intPattern, imageDXTextField, imageDYTextField, 3);
      // World panel label
      JPanel worldPanel = new JPanel();
      worldPanel.setLayout(new BoxLayout(worldPanel, BoxLayout.Y_AXIS));
      worldPanel.setBackground(Color.white);
      coordinatePanel.add(worldPanel);
      JLabel worldLabel = new JLabel();
      worldLabel.setText("World Coords");
      worldLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
      worldPanel.add(worldLabel);
      worldPanel.add(Box.createVerticalStrut(2));
      // World coordinates panel
      JPanel worldCoordinatesPanel = new JPanel();
      GridLayout worldCoordinatesLayout = new GridLayout(5,2,2,2);
      worldCoordinatesPanel.setLayout(worldCoordinatesLayout);
      worldCoordinatesPanel.setBorder(BorderFactory.createCompoundBorder(Err.borderList,BorderFactory.createEmptyBorder(0, 3, 2, 2)));
      worldCoordinatesPanel.setMaximumSize(new Dimension(140, 100));
      worldCoordinatesPanel.setPreferredSize(new Dimension(130, 100));
      worldPanel.add(worldCoordinatesPanel);
      worldPanel.add(Box.createVerticalGlue());
      Label worldXLabel = new Label("E");
      worldCoordinatesPanel.add(worldXLabel);
      Label worldYLabel = new Label("N");
      worldCoordinatesPanel.add(worldYLabel);
      // Adds an optional decimal point and fraction to the integer pattern, accepting forms such
      // as "-3", "3." and "3.25".
      PatternFilter doublePattern = new PatternFilter("(\\-)?\\d+(\\.)?(\\d+)?");
      createWorldCoordinateTextFields(worldCoordinatesPanel, doublePattern, worldAXTextField, worldAYTextField, 0);
      createWorldCoordinateTextFields(worldCoordinatesPanel, doublePattern, worldBXTextField, worldBYTextField, 1);
      createWorldCoordinateTextFields(worldCoordinatesPanel, doublePattern, worldCXTextField, worldCYTextField, 2);
      createWorldCoordinateTextFields(worldCoordinatesPanel, doublePattern, worldDXTextField, worldDYTextField, 3);
      coordinatePanel.add(Box.createHorizontalStrut(3));
    } catch(Exception e) {}
  }
/**
 * Initialise the alignment markers.
 * @param inFileImage  the image file with image to be aligned
 */
  private void initialiseMarkers(InFileWithCoords inFileImage) {
  // Create default markers with pre-defined icons
    String imagePointName = "Marker";
    // The (int) casts drop fractional alignment coordinates. Each Marker adds its panels to this
    // panel, so each call to this method adds four more marker and cross panels.
    markers[0] = new Marker(this, 0, imagePointName +  " A",
      "images/orange_marker0.png", (int)inFileImage.imageAlignmentCoordinates[0].x, (int)inFileImage.imageAlignmentCoordinates[0].y);
    markers[1] = new Marker(this, 1, imagePointName +  " B",
      "images/orange_marker1.png", (int)inFileImage.imageAlignmentCoordinates[1].x, (int)inFileImage.imageAlignmentCoordinates[1].y);
    markers[2] = new Marker(this, 2, imagePointName +  " C",
      "images/orange_marker2.png", (int)inFileImage.imageAlignmentCoordinates[2].x, (int)inFileImage.imageAlignmentCoordinates[2].y);
    markers[3] = new Marker(this, 3, imagePointName +  " D",
      "images/orange_marker3.png", (int)inFileImage.imageAlignmentCoordinates[3].x, (int)inFileImage.imageAlignmentCoordinates[3].y);
  }

/**
 * Update the image coordinates panel against marker locations.
 */
  private void updateImageCoordinatePanel() {
    // Math.floor, not a plain cast, rounds negative positions downward: -2.5 shows as -3.
    imageAXTextField.setText(Integer.toString((int)Math.floor(markers[0].x)));
    imageAYTextField.setText(Integer.toString((int)Math.floor(markers[0].y)));
    imageBXTextField.setText(Integer.toString((int)Math.floor(markers[1].x)));
    imageBYTextField.setText(Integer.toString((int)Math.floor(markers[1].y)));
    imageCXTextField.setText(Integer.toString((int)Math.floor(markers[2].x)));
    imageCYTextField.setText(Integer.toString((int)Math.floor(markers[2].y)));
    imageDXTextField.setText(Integer.toString((int)Math.floor(markers[3].x)));
    imageDYTextField.setText(Integer.toString((int)Math.floor(markers[3].y)));
  }

/**
 * Initialise the world coordinates.
 * @param inFileImage  the image file with image to be aligned
 */
  private void initialiseWorldCoordinates(InFileWithCoords inFileImage) {
  // Copy coordinates from the InFileWithCoords class
    worldCoordinates[0] = inFileImage.worldAlignmentCoordinates[0];
    // Assignment copies references, so the panel and the InFileWithCoords share these four point
    // objects and edits made in the world fields change both.
    worldCoordinates[1] = inFileImage.worldAlignmentCoordinates[1];
    worldCoordinates[2] = inFileImage.worldAlignmentCoordinates[2];
    worldCoordinates[3] = inFileImage.worldAlignmentCoordinates[3];
  }

/**
 * Update the world coordinates panel.
 */
  private void updateWorldCoordinatePanel() {
    // Needs initialiseWorldCoordinates first; the array starts with null entries.
    worldAXTextField.setText(doubleToString(worldCoordinates[0].x));
    worldAYTextField.setText(doubleToString(worldCoordinates[0].y));
    worldBXTextField.setText(doubleToString(worldCoordinates[1].x));
    worldBYTextField.setText(doubleToString(worldCoordinates[1].y));
    worldCXTextField.setText(doubleToString(worldCoordinates[2].x));
    worldCYTextField.setText(doubleToString(worldCoordinates[2].y));
    worldDXTextField.setText(doubleToString(worldCoordinates[3].x));
    worldDYTextField.setText(doubleToString(worldCoordinates[3].y));
  }

/**
 * Redraw map panel markers.
 */
  public void redrawMarkers() {
    // Null checks let paint run before setUpNewImage has created markers.
    for (int markerIndex = 0; markerIndex < markers.length; markerIndex++)
      if (markers[markerIndex] != null) markers[markerIndex].redraw();
  }

/**
 * Redraw control panels against map panel.
 *
 * @param graphics  the graphics area
 */
  private void redrawControlPanels(Graphics2D graphics) {
    // Shadow is 50% grey at half alpha so the image stays visible through it.
    Color shadowColour = new Color(0x80, 0x80, 0x80, 0x80);
    Color backgroundColour = Color.white;
    Color borderColour = new Color(103, 137, 204, 255);
  // Control panel shadows
    graphics.setColor(shadowColour);
    // Shadows sit 3 pixels right and down from the white shapes; child buttons paint after
    // paintComponent, so they appear on top of these shapes.
    graphics.fillOval(15, 15, 50, 50);
    graphics.fillRect(31, 77, 19, 62);
  // Control panels
    graphics.setColor(backgroundColour);
    graphics.fillOval(12, 12, 50, 50);
    graphics.fillRect(28, 74, 19, 62);
    graphics.setColor(borderColour);
    graphics.drawOval(12, 12, 50, 50);
    graphics.drawRect(28, 74, 19, 62);

  // Coordinate panel shadow
    graphics.setColor(shadowColour);
    // The same 3-pixel offset from the coordinate panel's position in redrawControls; the opaque
    // coordinate panel covers all of the shadow but its right and bottom strips.
    graphics.fillRect(getWidth() - coordinatePanel.getWidth() - controlSpacing + 3, controlSpacing + 3, coordinatePanel.getWidth(), coordinatePanel.getHeight());
  }

/**
 * Redraw a red rectangle for selecting a portion of the panel contents.
 *
 * @param g2D  the graphics area
 */
  private void redrawSelectionArea(Graphics2D g2D) {
    // Drawn only during a right-button drag; after release the flag is false, so the rectangle
    // disappears on the next paint.
    if (selectingArea) {
      g2D.setColor(Color.red);
      g2D.draw(selectArea);
    }
  }

/**
 * Reposition panel controls when panel is resized.
 */
  private void redrawControls() {
    // Button x positions stack leftward from the right edge with 5 pixel gaps, all on one baseline
    // above the bottom margin.
    coordinatePanel.setLocation(getWidth() - coordinatePanel.getWidth() - controlSpacing, controlSpacing);
    cancelButton.setLocation(getWidth() - cancelButton.getWidth() - controlSpacing, getHeight() - cancelButton.getHeight() - controlSpacing);
    okButton.setLocation(getWidth() - cancelButton.getWidth() - okButton.getWidth() - controlSpacing - 5, getHeight() - cancelButton.getHeight() - controlSpacing);
    helpButton.setLocation(getWidth() - cancelButton.getWidth() - okButton.getWidth() - helpButton.getWidth() - controlSpacing - 10, getHeight() - cancelButton.getHeight() - controlSpacing);
  }

/**
 * Create a cursor for each mouse operation.
 */
  private void createCursors() {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Image image = toolkit.getImage(getClass().getResource("images/handGrabbingCursor.png"));
    // The hotspot at (15, 15) sets which pixel of each cursor image counts as the pointer
    // position.
    dragCursor = toolkit.createCustomCursor(image, new Point(15, 15), "dragCursor");
    image = toolkit.getImage(getClass().getResource("images/crossCursor.png"));
    selectAreaCursor = toolkit.createCustomCursor(image, new Point(15, 15), "selectAreaCursor");

    defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
  }

/**
 * Change the cursor shape based on mouse state.
 */
  private void changeCursor() {
    // Drag takes priority if both flags are somehow set.
    if (dragging) {
      setCursor(dragCursor);
    } else if (selectingArea) {
      setCursor(selectAreaCursor);
    } else {
      setCursor(defaultCursor);
    }
  }

/**
 * Close enclosing frame
 */
  private void closeFrame() {
    // The cast assumes the window ancestor is a JDialog; the dialog is hidden, not disposed, so it
    // can be shown again.
    JDialog topFrame = (JDialog)SwingUtilities.getWindowAncestor(this);
    topFrame.setVisible(false);
  }

/**
 * Paint the background image, if defined
 * @param g2D  the graphics area
 */
  public void paintBackgroundImage(Graphics2D g2D) {
    if (backgroundImage != null) {
      // Applies the same mapping as getDisplayCoordinatesFromImage: screen = zoom * image + (half
      // size - zoom * centre). Example: width 800, zoom 2, centre x 100 gives shiftX 200, so image
      // x 0 lands at screen 200.
      double shiftX = getWidth()/2d - zoomFactor*imageAreaCentre.x;
      double shiftY = getHeight()/2d - zoomFactor*imageAreaCentre.y;
      AffineTransform affineTransform = new AffineTransform();
      affineTransform.translate(shiftX, shiftY);
      affineTransform.scale(zoomFactor, zoomFactor);
      // Passing the panel as observer lets it repaint as an asynchronously loaded image arrives.
      g2D.drawImage(backgroundImage, affineTransform, this);
    }
  }

/**
 * Redraw the panel.
 */
  @Override
  public void paintComponent(Graphics graphics) {
    // The background image goes first so markers, the selection box and control shapes draw over
    // it; antialiasing is switched on only after the image is drawn.
    super.paintComponent(graphics);
    final Graphics2D g2D = (Graphics2D)graphics;
    paintBackgroundImage(g2D);
// Additional Graphics 2D drawing:
    g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // Only repositions the marker child panels; Swing paints them afterwards as children.
    redrawMarkers();
    redrawSelectionArea(g2D);
    redrawControlPanels(g2D);
  }

/**
 * Set up a newly imported image for NewImageFile panel
 * @param inFileImage  the image file to import
 */
  public void setUpNewImage(InFileWithCoords inFileImage) {
    // setZoomAndPositionToWindow reads this image and sets imageAreaCentre, which Marker.redraw
    // needs before it will place anything, so it must come before the marker steps.
    backgroundImage = inFileImage.bufferedImage;
  // Set the default zoom factor and position
    setZoomAndPositionToWindow();
  // Initialise the aligning markers
    initialiseMarkers(inFileImage);
  // Show the marker coordinates
    updateImageCoordinatePanel();
  // Initialise the world coordinates
    initialiseWorldCoordinates(inFileImage);
  // Show the world coordinates
    updateWorldCoordinatePanel();
  }

  public void loadImage() {
    try {
      // Reads a fixed file and fits the view to it; on an IOException the previous image and view
      // stay unchanged.
      String path = "D:\\Websites\\Example\\misc\\WindyEdge.jpg";
      File url = new File(path);
      backgroundImage = ImageIO.read(url);
      setZoomAndPositionToWindow();
    } catch (IOException imageException) {
    }
  }

/**
 * Convert coordinates from the display to the underlying image pixel system.
 *
 * @param displayCoordinates  screen coordinates
 * @return  coordinates in data/image system
 */
  private Point2D.Double getImageCoordinatesFromDisplay(Point displayCoordinates) {
    // Inverse of getDisplayCoordinatesFromImage, without rounding. Example: width 800, zoom 2,
    // centre x 100; screen x 400 gives 100 - 200 + 200 = 100, the centre, and screen x 0 gives
    // image x 0.
    double dataX = imageAreaCentre.x - (getWidth()/(2d*zoomFactor)) + (displayCoordinates.x/zoomFactor);
    double dataY = imageAreaCentre.y - (getHeight()/(2d*zoomFactor)) + (displayCoordinates.y/zoomFactor);
    return new Point2D.Double(dataX, dataY);
  }

/**
 * Convert coordinates from the underlying image pixel system to the screen.
 *
 * @param dataCoordinates  coordinates in data/image system
 * @return  screen coordinates
 */
  private Point getDisplayCoordinatesFromImage(Point2D.Double dataCoordinates) {
    // Rounds to whole screen pixels, so converting back gives the image point only to within half
    // a screen pixel divided by zoom.
    int screenX = (int)Math.round((zoomFactor*(dataCoordinates.x - imageAreaCentre.x) + getWidth()/2d));
    int screenY = (int)Math.round((zoomFactor*(dataCoordinates.y - imageAreaCentre.y) + getHeight()/2d));
    return new Point(screenX, screenY);
  }

/**
 * Compute a defined zoom factor and position to suit window
 */
  public void setZoomAndPositionToWindow() {
  // Use the whole image, centred
    imageArea = new Rectangle2D.Double(0d, 0d, backgroundImage.getWidth(), backgroundImage.getHeight());
    // Centring uses the image's own size, so after a fit its middle sits at the panel centre.
    imageAreaCentre = new Point2D.Double(backgroundImage.getWidth()/2d, backgroundImage.getHeight()/2d);
  // Compute zoom factor to make the image fit the window
    double adjustedWorkspaceWidth = getWidth() - WORKSPACE_OFFSET*2d;
    double adjustedWorkspaceHeight = getHeight() - WORKSPACE_OFFSET*2d;
    // Compares aspect ratios to find the limiting side. Example: panel 920 by 620 leaves 800 by
    // 500 (ratio 0.625); a 1600 by 800 image (0.5) is width-limited, so zoom 0.5 shows it at 800
    // by 400. A panel narrower than 120 pixels makes the workspace negative.
    if (imageArea.height/imageArea.width > adjustedWorkspaceHeight/adjustedWorkspaceWidth)
      zoomFactor = adjustedWorkspaceHeight/imageArea.height;
    else
      zoomFactor = adjustedWorkspaceWidth/imageArea.width;
  }

/**
 * Scroll left, i.e. adjust map coordinates to make map scroll right.
 */
  public void scrollLeft() {
    // Each step moves a tenth of the panel width converted to image units. Example: width 800 at
    // zoom 2 moves the centre 40 image pixels, which is 80 screen pixels.
    imageAreaCentre.x -= (float)(getWidth()/(10d*zoomFactor));
    repaint();
  }

/**
 * Scroll up, i.e. adjust map coordinates to make map scroll down.
 */
  public void scrollUp() {
    imageAreaCentre.y -= (float)(getHeight()/(10d*zoomFactor));
    repaint();
  }

/**
 * Scroll right, i.e. adjust map coordinates to make map scroll left.
 */
  public void scrollRight() {
    imageAreaCentre.x += (float)(getWidth()/(10d*zoomFactor));
    repaint();
  }

/**
 * Scroll down, i.e. adjust map coordinates to make map scroll up.
 */
  public void scrollDown() {
    imageAreaCentre.y += (float)(getHeight()/(10d*zoomFactor));
    repaint();
  }

/**
 * Zoom in
 */
  public void zoomIn() {
    // No limits apply, so repeated steps scale by 1.2 each time without bound.
    zoomFactor *= ZOOM_STEP;
    repaint();
  }

/**
 * Zoom out
 */
  public void zoomOut() {
    // Division undoes one zoomIn exactly up to floating-point rounding.
    zoomFactor /= ZOOM_STEP;
    repaint();
  }

/**
 * Zoom to fit data/map
 */
  public void zoomToData() {
    setZoomAndPositionToWindow();
    repaint();
  }

/**
 * Zoom to fit the area highlighted with right mouse drag
 */
  private void zoomToSelection() {
    // Only rectangles dragged right and down have positive sizes; any other drag, or a plain
    // click, leaves the view unchanged.
    if (selectArea.width > 0 && selectArea.height > 0) {
    // Compute centre of selection area in terms of data
      int selectAreaCentreX = Math.round(selectArea.x + selectArea.width/2f);
      int selectAreaCentreY = Math.round(selectArea.y + selectArea.height/2f);
      Point2D.Double newDataAreaCentre = getImageCoordinatesFromDisplay(new Point(selectAreaCentreX, selectAreaCentreY));
    // Compute zoom factor
      double newZoomFactor  = zoomFactor;
      // Fits the limiting side of the selection to the panel. Example: panel 800 by 600 (0.75),
      // selection 200 by 100 (0.5), so width limits and zoom becomes 4 times the old value.
      if ((double)selectArea.height/selectArea.width > (double)getHeight()/getWidth())
        newZoomFactor = zoomFactor*getHeight()/selectArea.height;
      else
        newZoomFactor = zoomFactor*getWidth()/selectArea.width;
      zoomFactor = newZoomFactor;
      imageAreaCentre = newDataAreaCentre;
      repaint();
    }
  }

/**
 * Get the current image coordinates from the panel.
 *
 * @return  list of image coordinates
 */
  public Point2D.Double[] getImageCoordinates() {
    Point2D.Double[] imageCoordinates = new Point2D.Double[4];
    // getPoint truncates to whole pixels, so these are integer-valued even when markers hold
    // fractional positions.
    imageCoordinates[0] = markers[0].getPoint();
    imageCoordinates[1] = markers[1].getPoint();
    imageCoordinates[2] = markers[2].getPoint();
    imageCoordinates[3] = markers[3].getPoint();
    return imageCoordinates;
  }

/**
 * Get the current world coordinates from the panel.
 *
 * @return  list of world coordinate
 */
  public Point2D.Double[] getWorldCoordinates() {
    // Returns the internal array itself, so callers share the live points the text fields edit.
    return worldCoordinates;
  }

/**
 * Alignment marker class.
 *
 */
  protected class Marker {
    /**
     * The panel the marker adds its two child panels to and repaints while dragged.
     */
    private JPanel parent;
    private int index;
    private JPanel markerPanel;
    private BufferedImage markerImage;
    private JPanel dragCrossPanel;
    private BufferedImage dragCrossImage;

/**
 * Marker constructor.
 *
 * @param parent  parent JPanel
 * @param index  index for marker
 * @param markerName  marker name
 * @param iconFileName  icon file name
 * @param x  data coordinate
 * @param y  data coordinate
 */
    protected Marker(JPanel parent, int index, String markerName, String iconFileName, int x, int y) {
      // Fields declared inside Marker, such as dragging, shadow the panel's fields of the same
      // name in this code, while setCursor and the cursor fields resolve to the enclosing panel.
      try {
        this.parent = parent;
        final NewImageFilePanel.Marker marker = this;
        this.index = index;
        // Icons load from class resources relative to this class's package; a missing resource
        // throws, and the catch below stops construction silently.
        markerImage = ImageIO.read(getClass().getResourceAsStream(iconFileName));
        // Draws the icon at the panel's top-left; the panel size matches the image, so the icon
        // fills it.
        markerPanel =  new JPanel() {
          @Override
          public void paintComponent(Graphics g) {
            super.paintComponents(g);
            final Graphics2D graphics2d = (Graphics2D)g;
            graphics2d.drawImage(markerImage, 0, 0, null);
          }
        };
        markerPanel.setSize(markerImage.getWidth(), markerImage.getHeight());
        markerPanel.addMouseListener(new MouseAdapter() {
          @Override
          public void mousePressed(MouseEvent e) {
            // Sets this marker's own dragging flag, which makes redraw show the cross and lift the
            // icon.
            dragging = true;
            // Screen-absolute pointer positions are used because the marker panel itself moves
            // during the drag.
            currentMarkerMousePosition = MouseInfo.getPointerInfo().getLocation();
            marker.parent.repaint();
            setCursor(dragCursor);
          }

          @Override
          public void mouseReleased(MouseEvent e) {
            dragging = false;
            marker.parent.repaint();
            setCursor(defaultCursor);
          }

        });
        markerPanel.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
              try {
              // Get the pointer location and backdate for initial drag location
                Point newMousePosition = MouseInfo.getPointerInfo().getLocation();
                // The added half width and full height plus jump turn the panel's top-left into
                // the target point, undoing the offsets redraw applies while dragging. Example:
                // panel at (100, 50), 20 by 30 icon, pointer moved (5, 3); the new target is (115,
                // 103) in panel coordinates.
                int adjustmentX = newMousePosition.x - currentMarkerMousePosition.x + markerPanel.getWidth()/2;
                int adjustmentY = newMousePosition.y - currentMarkerMousePosition.y + markerPanel.getHeight() + markerJumpHeight;
                Point newDisplayPosition = new Point(markerPanel.getX() + adjustmentX, markerPanel.getY() + adjustmentY);
                Point2D.Double newMarkerPosition = getImageCoordinatesFromDisplay(newDisplayPosition);
                // Stored unrounded; the text fields floor the value and getPoint truncates it.
                marker.x = (newMarkerPosition.x);
                marker.y = (newMarkerPosition.y);
                marker.parent.repaint();
                // Refreshes all eight image fields, so any unsaved typing in another image field
                // is overwritten.
                updateImageCoordinatePanel();
                // Resetting the reference makes each event move the marker only by the movement
                // since the previous event.
                currentMarkerMousePosition = newMousePosition;
              } catch(Exception ex) {System.out.println(ex);}
           }
          }
        );
        // The panel has no layout manager, so the new child stays unplaced until redraw calls
        // setLocation.
        parent.add(markerPanel);
    // Add drag cross marker
        dragCrossImage = ImageIO.read(getClass().getResourceAsStream("images/drag_cross.png"));
        dragCrossPanel =  new JPanel() {
          @Override
          public void paintComponent(Graphics g) {
            super.paintComponents(g);
            final Graphics2D graphics2d = (Graphics2D)g;
            graphics2d.drawImage(dragCrossImage, 0, 0, null);
          }
        };
        dragCrossPanel.setSize(dragCrossImage.getWidth(), dragCrossImage.getHeight());
        // Added after the marker panel, so the cross comes later in the parent's child order.
        parent.add(dragCrossPanel);
        redrawOnLoad = false;
        dragging = false;
        // x and y are assigned last; if anything earlier throws, they stay at 0.
        this.x = (double)x;
        this.y = (double)y;
      } catch (Exception e) {}
    }

/**
 * Redraw marker at the correct coordinates, if valid.
 */
    private void redraw() {
      // Does nothing until setZoomAndPositionToWindow has set a centre.
      if (imageAreaCentre != null) {
        // Converts the marker's image point with the current view, so calling redraw after any pan
        // or zoom keeps the marker pinned to the same image pixel.
        Point displayCoordinates = getDisplayCoordinatesFromImage(new Point2D.Double(x, y));
  // Add the drag cross if marker is being dragged
        if (dragging) {
        // Put the centre of the cross at marker position
          Point crossCoordinates = new Point(displayCoordinates.x - dragCrossPanel.getWidth()/2, displayCoordinates.y - dragCrossPanel.getHeight()/2);
          // The cross is centred exactly on the target point while the marker is held.
          dragCrossPanel.setLocation(crossCoordinates);
          dragCrossPanel.setVisible(true);
        // To get the marker above the cross, the marker bitmap target point has to drop
          displayCoordinates = new Point(displayCoordinates.x - markerPanel.getWidth()/2, displayCoordinates.y - markerPanel.getHeight() - markerJumpHeight);
        } else {
        // To make marker bitmap target point match marker location, displace marker up and left
          displayCoordinates =  new Point(displayCoordinates.x - markerPanel.getWidth()/2, displayCoordinates.y - markerPanel.getHeight());
          dragCrossPanel.setVisible(false);
        }
        // Outside a drag the icon's bottom-centre sits on the target; during a drag it sits
        // markerJumpHeight pixels higher, above the cross.
        markerPanel.setLocation(displayCoordinates);
        markerPanel.setVisible(true);
      }
    }

/**
 * Return the current marker coordinates as a data system Point.
 *
 * @return  the current marker coordinates
 */
    public Point2D.Double getPoint() {
      // The (int) casts truncate toward zero: 12.7 gives 12 and -0.5 gives 0.
      return new Point2D.Double((int)x, (int)y);
    }

    private boolean redrawOnLoad = false;
    /**
     * Set on press and cleared on release of this marker only; the panel's own dragging flag is
     * separate.
     */
    private boolean dragging = false;
    private double x;
    private double y;
    private Point currentMarkerMousePosition;
    /**
     * How many pixels the icon is lifted above its target while dragged; the drag handler adds the
     * same amount back.
     */
    private int markerJumpHeight = 20;
  }

  /**
   * Margin in pixels between the panel edges and the right-aligned coordinate panel and buttons.
   */
  private int controlSpacing = 15;
  private MapButton scrollLeftButton;
  private MapButton scrollRightButton;
  private MapButton scrollUpButton;
  private MapButton scrollDownButton;
  private MapButton zoomInButton;
  private MapButton zoomOutButton;
  private MapButton zoomToDocumentButton;
  private JPanel coordinatePanel;
  private JTextField imageAXTextField = new JTextField();
  private JTextField imageAYTextField = new JTextField();
  private JTextField imageBXTextField = new JTextField();
  private JTextField imageBYTextField = new JTextField();
  private JTextField imageCXTextField = new JTextField();
  private JTextField imageCYTextField = new JTextField();
  private JTextField imageDXTextField = new JTextField();
  private JTextField imageDYTextField = new JTextField();
  private JTextField worldAXTextField = new JTextField();
  private JTextField worldAYTextField = new JTextField();
  private JTextField worldBXTextField = new JTextField();
  private JTextField worldBYTextField = new JTextField();
  private JTextField worldCXTextField = new JTextField();
  private JTextField worldCYTextField = new JTextField();
  private JTextField worldDXTextField = new JTextField();
  private JTextField worldDYTextField = new JTextField();
  public JButton okButton;
  private JButton cancelButton;
  private JButton helpButton;

  private Rectangle2D.Double imageArea;
  /**
   * Image pixel drawn at the panel centre; null until setZoomAndPositionToWindow runs.
   */
  private Point2D.Double imageAreaCentre;
  /**
   * Screen pixels per image pixel; values above 1 magnify the image.
   */
  private double zoomFactor = 1d;
  private boolean dragging = false;
  private boolean selectingArea = false;
  /**
   * Held in panel coordinates while a right-button drag is in progress.
   */
  private Rectangle selectArea = new Rectangle();
  private Point currentMousePosition;
  Vector cvRangePath2Ds = new Vector();
  private Cursor defaultCursor;
  private Cursor dragCursor;
  private Cursor selectAreaCursor;
  /**
   * Factor for each zoom step: zoomIn multiplies by it and zoomOut divides by it.
   */
  static final double ZOOM_STEP = 1.2d;
  /**
   * Margin in pixels kept free on every side of the image when fitting it to the panel.
   */
  static final int WORKSPACE_OFFSET = 60;

  BufferedImage backgroundImage = null;

  AbstractAction buttonPressedAction;
  /**
   * Always four slots, indexed 0 to 3 for A to D; each stays null until setUpNewImage.
   */
  private Marker[] markers = new Marker[4];
  /**
   * Fixed at four entries that setUpNewImage fills with references to the image file's world
   * points.
   */
  private Point2D.Double[] worldCoordinates = new Point2D.Double[4];

  public String helpFile = "Input_%26_Graphics#New";

}
