/*
 * Shows a modal dialog for picking a colour, keeping several synchronised views of one HSV value:
 * a hue-saturation plane, a brightness strip, HSV and RGB spinners, a preview swatch and a
 * hexadecimal text field. Hue and saturation are stored in HSPanel and brightness in VPanel, and
 * the other controls are recomputed from those three floats, each in the range 0 to 1, after an
 * edit. Mouse edits reach the panel through HSVChangedEvent callbacks, while spinner and text
 * edits write into the panels directly. A shared flag stops spinner values set by code from
 * re-entering the spinner handlers. The caller constructs the dialog with a starting colour, shows
 * it, and after it is hidden reads getNewColour, which holds a value only if OK was pressed.
 */
package ranges;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Provides an easy to use colour editor dialog.
 */
public class ColourSelector extends JDialog {
    ColourSelectorPanel colourSelectorPanel;

    /**
     * Builds the whole editor from currentColour, which must be non-null because its RGB channels
     * are read while the controls are created. Being modal, the dialog's setVisible(true) blocks
     * the caller until the OK or Cancel handler hides it.
     */
    public ColourSelector(Color currentColour) {
        colourSelectorPanel = new ColourSelectorPanel(currentColour);
        this.setIconImages(Err.getIcons());
        this.getContentPane().add(colourSelectorPanel, BorderLayout.CENTER);
        this.setModal(true);
        this.setAlwaysOnTop(true);
        this.setTitle("Select Colour");
        this.setSize(new Dimension(560, 400));
    }

    /**
     * Returns null unless OK was pressed, since Cancel or closing the window leaves the panel's
     * newColour at its initial null.
     */
    public Color getNewColour() {
        return colourSelectorPanel.getNewColour();
    }

    /**
     * Callback invoked by HSPanel and VPanel after a mouse press or drag has changed their stored
     * values. The event carries only the source panel, so receivers read the new values back from
     * the panels.
     */
    public interface HSVChangedListener {
        public void HSVChanged(ColourSelectorPanel.HSVChangedEvent e);
    }

    /** Provides a full-featured colour editor interface.
     */
    public class ColourSelectorPanel extends JPanel {
        // -- Constructor
        public ColourSelectorPanel(Color currentColour) {
            // Must be assigned before createControlsEx runs, because that method derives every
            // initial control value from it.
            this.currentColour = currentColour;

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            this.setVisible(true);
            this.setToolTipText("");
            this.createControlsEx();
        }

        // -- Public Business Methods
        // Initialises View components.
        public void createControlsEx() {
            /* Create base components.
             */
            JPanel colourPanel = new JPanel();

            /* Creates the HS panel.
             */
            float hsv[] = Color.RGBtoHSB(currentColour.getRed(), currentColour.getGreen(), currentColour.getBlue(), null);
            // RGBtoHSB returns hue, saturation and brightness each in 0..1. Hue and saturation
            // seed the plane, and brightness seeds the strip created below.
            hsPanel = new HSPanel(hsv[0], hsv[1]);
            // The oversized preferred size lets this panel take whatever horizontal space the
            // BoxLayout leaves after the fixed-width strip and controls column.
            hsPanel.setPreferredSize(new Dimension(10000, 10000));
            hsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), BorderFactory.createLineBorder(Color.black, 1)));
            hsPanel.addHSVChangedListener(new HSVChangedListener() {
                public void HSVChanged(HSVChangedEvent e) {
                    // The flag is raised before any setValue, because JSpinner fires its
                    // ChangeListeners for programmatic changes too and they must skip their own
                    // handling. It is lowered only after every view has been refreshed.
                    noSpinnerHandler = true;
                    setSelectedColour();
                    // The strip's gradient depends on hue and saturation, so it must be given the
                    // new pair before it can repaint correctly.
                    vPanel.setHS(hsPanel.getH(), hsPanel.getS());
                    setHSVSpinners();
                    setRGBSpinners();
                    setHexColour();
                    noSpinnerHandler = false;
                }
            });
            /* Creates the V panel.
             */
            vPanel = new VPanel(hsv[2]);
            vPanel.setPreferredSize(new Dimension(40, 10000));
            vPanel.setMinimumSize(new Dimension(40, 100));
            vPanel.setMaximumSize(new Dimension(40, 10000));
            vPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0), BorderFactory.createLineBorder(Color.black, 1)));
            vPanel.setHS(hsPanel.getH(), hsPanel.getS());
            vPanel.addHSVChangedListener(new HSVChangedListener() {
                public void HSVChanged(HSVChangedEvent e) {
                    noSpinnerHandler = true;
                    // Only brightness changes in the strip, so unlike the plane's handler this one
                    // does not call setHS.
                    setSelectedColour();
                    setHSVSpinners();
                    setRGBSpinners();
                    setHexColour();
                    noSpinnerHandler = false;
                }
            });
            /* Creates the selected colour panel.
             */
            JLabel selectedColourLabel = new JLabel();
            selectedColourLabel.setText("Selected Colour");
            selectedColourLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
            // selectedColourPanel comes from its field initialiser, which runs before the
            // constructor body, so it already exists when it is configured here.
            selectedColourPanel.setBorder(BorderFactory.createLineBorder(Color.black, 1));
            selectedColourPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            // Reads both hsPanel and vPanel, so it has to follow their creation.
            setSelectedColour();
            /* Sets HSV spinners.
             */
            GridLayout hsvSpinnerPanelLayout = new GridLayout(2, 3);
            hsvSpinnerPanelLayout.setHgap(10);
            hsvSpinnerPanelLayout.setVgap(0);
            JPanel hsvSpinnerPanel = new JPanel();
            hsvSpinnerPanel.setLayout(hsvSpinnerPanelLayout);
            hsvSpinnerPanel.setMaximumSize(new Dimension(2000, 50));
            hsvSpinnerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            hsvSpinnerPanel.add(new JLabel("H"));
            hsvSpinnerPanel.add(new JLabel("S"));
            hsvSpinnerPanel.add(new JLabel("V"));
            // Each HSV component is shown as an integer from 0 to 255 rather than 0 to 1. For
            // example, a hue of 0.5 becomes (int)127.5 = 127, because the cast truncates.
            hSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
            // The value is set before the listener is attached, so this initial assignment
            // triggers no update.
            hSpinner.setValue((int)(hsv[0] * 255.0f));
            hSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // Ignores changes made by code. It then raises the flag itself, so the RGB
                    // spinners it rewrites do not feed back into the panels.
                    if (!noSpinnerHandler) {
                        noSpinnerHandler = true;
                        int spinnerValue = ((Integer)hSpinner.getValue()).intValue();
                        // Dividing by 255 returns to the 0..1 scale the panels use. Spinner value
                        // 255 maps to hue 1.0, which getHSBColor paints the same as hue 0.
                        hsPanel.setH(((float)spinnerValue / 255.0f));
                        setSelectedColour();
                        vPanel.setHS(hsPanel.getH(), hsPanel.getS());
                        // setHSVSpinners is not needed because the edited spinner already shows
                        // the value and the other two are unchanged.
                        setRGBSpinners();
                        setHexColour();
                        noSpinnerHandler = false;
                    }
                }
            });
            hsvSpinnerPanel.add(hSpinner);
            sSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
            sSpinner.setValue((int)(hsv[1] * 255.0f));
            sSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (!noSpinnerHandler) {
                        noSpinnerHandler = true;
                        int spinnerValue = ((Integer)sSpinner.getValue()).intValue();
                        hsPanel.setS(((float)spinnerValue / 255.0f));
                        setSelectedColour();
                        vPanel.setHS(hsPanel.getH(), hsPanel.getS());
                        setRGBSpinners();
                        setHexColour();
                        noSpinnerHandler = false;
                    }
                }
            });
            hsvSpinnerPanel.add(sSpinner);
            vSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
            vSpinner.setValue((int)(hsv[2] * 255.0f));
            vSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (!noSpinnerHandler) {
                        noSpinnerHandler = true;
                        int spinnerValue = ((Integer)vSpinner.getValue()).intValue();
                        // Brightness is stored only in VPanel, so the plane and the strip's copy
                        // of hue and saturation stay as they are.
                        vPanel.setV(((float)spinnerValue / 255.0f));
                        setSelectedColour();
                        setRGBSpinners();
                        setHexColour();
                        noSpinnerHandler = false;
                    }
                }
            });
            hsvSpinnerPanel.add(vSpinner);
            /* Sets RGB spinners.
             */
            JPanel rgbSpinnerPanel = new JPanel();
            rgbSpinnerPanel.setLayout(hsvSpinnerPanelLayout);
            rgbSpinnerPanel.setMaximumSize(new Dimension(2000, 50));
            rgbSpinnerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            rgbSpinnerPanel.add(new JLabel("R"));
            rgbSpinnerPanel.add(new JLabel("G"));
            rgbSpinnerPanel.add(new JLabel("B"));
            rSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
            rSpinner.setValue(currentColour.getRed());
            rSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (!noSpinnerHandler) {
                        noSpinnerHandler = true;
                        // All three RGB spinners are read together, so changing one channel
                        // recomputes the full HSV triple. A grey such as 128,128,128 gives
                        // saturation 0 and hue 0, which moves the plane's marker to the top-left
                        // corner.
                        float newHsv[] = Color.RGBtoHSB((Integer)rSpinner.getValue(), (Integer)gSpinner.getValue(), (Integer)bSpinner.getValue(), null);
                        hsPanel.setH(newHsv[0]);
                        hsPanel.setS(newHsv[1]);
                        vPanel.setV(newHsv[2]);
                        // The strip gets the new hue and saturation only after they are stored in
                        // the plane, so it repaints its gradient for the new colour.
                        vPanel.setHS(hsPanel.getH(), hsPanel.getS());
                        setHSVSpinners();
                        setSelectedColour();
                        setHexColour();
                        noSpinnerHandler = false;
                    }
                }
            });
            rgbSpinnerPanel.add(rSpinner);
            gSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
            gSpinner.setValue(currentColour.getGreen());
            gSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (!noSpinnerHandler) {
                        noSpinnerHandler = true;
                        float newHsv[] = Color.RGBtoHSB((Integer)rSpinner.getValue(), (Integer)gSpinner.getValue(), (Integer)bSpinner.getValue(), null);
                        hsPanel.setH(newHsv[0]);
                        hsPanel.setS(newHsv[1]);
                        vPanel.setV(newHsv[2]);
                        vPanel.setHS(hsPanel.getH(), hsPanel.getS());
                        // These HSV spinner writes happen while the flag is raised, so the HSV
                        // handlers ignore them.
                        setHSVSpinners();
                        setSelectedColour();
                        setHexColour();
                        noSpinnerHandler = false;
                    }
                }
            });
            rgbSpinnerPanel.add(gSpinner);
            bSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
            bSpinner.setValue(currentColour.getBlue());
            bSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (!noSpinnerHandler) {
                        noSpinnerHandler = true;
                        float newHsv[] = Color.RGBtoHSB((Integer)rSpinner.getValue(), (Integer)gSpinner.getValue(), (Integer)bSpinner.getValue(), null);
                        hsPanel.setH(newHsv[0]);
                        hsPanel.setS(newHsv[1]);
                        vPanel.setV(newHsv[2]);
                        vPanel.setHS(hsPanel.getH(), hsPanel.getS());
                        setHSVSpinners();
                        setSelectedColour();
                        setHexColour();
                        noSpinnerHandler = false;
                    }
                }
            });
            rgbSpinnerPanel.add(bSpinner);
            /* Sets Hexadecimal text field.
             */
            JLabel hexColourLabel = new JLabel();
            hexColourLabel.setText("Hexadecimal");
            hexColourLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
            hexColourLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
            hexColourTextField = new JTextField();
            hexColourTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
            hexColourTextField.setMaximumSize(new Dimension(1000, 20));
            hexColourTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    // Raised at once so the spinner writes below do not trigger their handlers.
                    // This handler never rewrites the text field from HSV, so the typed text stays
                    // as entered.
                    noSpinnerHandler = true;
                    // Keeps a leading '#', so typing FF8000 becomes #FF8000 as soon as the first
                    // key is released.
                    if (!hexColourTextField.getText().startsWith("#")) {
                        hexColourTextField.setText("#" + hexColourTextField.getText());
                    }
                    // Only a full seven-character #RRGGBB string is decoded. Shorter or longer
                    // text leaves every other control unchanged, so #FF80 is ignored until two
                    // more digits are typed.
                    if (hexColourTextField.getText().length() == 7) {
                        try {
                            // Color.decode reads the '#' prefix as hexadecimal, so #FF8000 gives
                            // red 255, green 128 and blue 0. Text that is not a number throws
                            // before any control is updated, and the empty catch leaves the
                            // previous colour in place.
                            Color newColour = Color.decode(hexColourTextField.getText());
                            float newHsv[] = Color.RGBtoHSB(newColour.getRed(), newColour.getGreen(), newColour.getBlue(), null);
                            hsPanel.setH(newHsv[0]);
                            hsPanel.setS(newHsv[1]);
                            vPanel.setV(newHsv[2]);
                            vPanel.setHS(hsPanel.getH(), hsPanel.getS());
                            setHSVSpinners();
                            setRGBSpinners();
                            setSelectedColour();
                        }
                        catch (Exception ex) {
                        }
                    }
                    // Lowered on every key release, whether or not the text was decoded.
                    noSpinnerHandler = false;
                }
            });
            // Needs the text field created above. Because the hex digits are computed from the HSV
            // values, the initial text is the HSV-to-RGB conversion of currentColour.
            setHexColour();
            /* Sets buttons.
             */
            JButton okButton = new JButton();
            okButton.setVisible(true);
            okButton.setText("OK");
            okButton.setMaximumSize(new Dimension(1000, 20));
            okButton.setPreferredSize(new Dimension(1000, 20));
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Reads the preview panel's background, which setSelectedColour keeps equal to
                    // the current HSV selection. This is the only place newColour is assigned.
                    newColour = selectedColourPanel.getBackground();
                    closeFrame();
                }
            });
            JButton cancelButton = new JButton();
            cancelButton.setVisible(true);
            cancelButton.setText("Cancel");
            cancelButton.setMaximumSize(new Dimension(1000, 20));
            cancelButton.setPreferredSize(new Dimension(1000, 20));
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Hides the dialog without touching newColour, so getNewColour returns null
                    // unless OK has been pressed.
                    closeFrame();
                }
            });
            GridLayout buttonPanelLayout = new GridLayout(1, 2);
            buttonPanelLayout.setHgap(10);
            buttonPanelLayout.setVgap(0);
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(buttonPanelLayout);
            buttonPanel.setMaximumSize(new Dimension(2000, 30));
            buttonPanel.setPreferredSize(new Dimension(2000, 30));
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
            buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);
            /* Sets the spinner panel.
            */
            JPanel spinnerPanel = new JPanel();
            spinnerPanel.setLayout(new BoxLayout(spinnerPanel, BoxLayout.Y_AXIS));
            // The fixed 170-pixel width keeps the controls column from growing, while its height
            // can still stretch.
            spinnerPanel.setPreferredSize(new Dimension(170, 10000));
            spinnerPanel.setMinimumSize(new Dimension(170, 100));
            spinnerPanel.setMaximumSize(new Dimension(170, 10000));
            spinnerPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            spinnerPanel.add(selectedColourLabel);
            spinnerPanel.add(selectedColourPanel);
            spinnerPanel.add(hsvSpinnerPanel);
            spinnerPanel.add(rgbSpinnerPanel);
            spinnerPanel.add(hexColourLabel);
            spinnerPanel.add(hexColourTextField);
            spinnerPanel.add(buttonPanel);
            /* Sets up base components.
            */
            colourPanel.setLayout(new BoxLayout(colourPanel, BoxLayout.LINE_AXIS));
            colourPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 2, 1));
            colourPanel.setAlignmentX(LEFT_ALIGNMENT);
            colourPanel.add(hsPanel);
            // The glue soaks up any extra width between the plane, the strip and the controls
            // column.
            colourPanel.add(Box.createHorizontalGlue());
            colourPanel.add(vPanel);
            colourPanel.add(Box.createHorizontalGlue());
            colourPanel.add(spinnerPanel);
            add(colourPanel);
        }

        // -- Public Accessor Functions
        public Color getNewColour() {
            return newColour;
        }

        // -- Private Business Methods
        private void closeFrame() {
            // The window ancestor is the ColourSelector dialog this panel was added to. Hiding it
            // returns control to the caller's modal setVisible(true) call.
            JDialog topFrame = (JDialog)SwingUtilities.getWindowAncestor(this);
            topFrame.setVisible(false);
        }

        /**
         * Combines the plane's hue and saturation with the strip's brightness. These three floats
         * are the single source from which the preview, the RGB spinners and the hex text are
         * derived.
         */
        private void setSelectedColour() {
            float h = hsPanel.getH();
            float s = hsPanel.getS();
            float v = vPanel.getV();
            Color selectedColour = Color.getHSBColor(h, s, v);
            selectedColourPanel.setBackground(selectedColour);
        }

        private void setHSVSpinners() {
            // Scales each 0..1 value to 0..255 and truncates, the same mapping the spinner
            // handlers divide back out.
            hSpinner.setValue((int)(hsPanel.getH() * 255.0f));
            sSpinner.setValue((int)(hsPanel.getS() * 255.0f));
            vSpinner.setValue((int)(vPanel.getV() * 255.0f));
        }

        /**
         * Recomputes RGB from HSV instead of keeping the previous spinner values, so after an HSV
         * edit the channels show getHSBColor's rounded result.
         */
        private void setRGBSpinners() {
            float h = hsPanel.getH();
            float s = hsPanel.getS();
            float v = vPanel.getV();
            Color selectedColour = Color.getHSBColor(h, s, v);
            rSpinner.setValue(selectedColour.getRed());
            gSpinner.setValue(selectedColour.getGreen());
            bSpinner.setValue(selectedColour.getBlue());
        }

        /**
         * Writes upper-case #RRGGBB, so red 255, green 128 and blue 0 gives #FF8000.
         */
        private void setHexColour() {
            float h = hsPanel.getH();
            float s = hsPanel.getS();
            float v = vPanel.getV();
            Color selectedColour = Color.getHSBColor(h, s, v);
            hexColourTextField.setText(
                "#" +
                toBrowserHexValue(selectedColour.getRed()) +
                toBrowserHexValue(selectedColour.getGreen()) +
                toBrowserHexValue(selectedColour.getBlue())
            );
        }

        /**
         * Masks to the low byte, converts to hexadecimal and left-pads with zeros to two digits.
         * For example, 10 becomes a, then 0a, then 0A, and 255 becomes FF.
         */
        private String toBrowserHexValue(int number) {
            StringBuilder builder = new StringBuilder(Integer.toHexString(number & 0xff));
            while (builder.length() < 2){
                builder.insert(0, "0");
            }
            return builder.toString().toUpperCase();
        }

        // -- Private Attributes
        private Color currentColour = null;
        /**
         * Holds the current hue and saturation, and is the store the other views read those two
         * components from.
         */
        private HSPanel hsPanel;
        /**
         * Holds the current brightness, plus its own copy of hue and saturation that is used only
         * to paint the gradient.
         */
        private VPanel vPanel;
        /**
         * Its background is both the preview colour and the value the OK button returns.
         */
        private JPanel selectedColourPanel = new JPanel();
        private JSpinner hSpinner;
        private JSpinner sSpinner;
        private JSpinner vSpinner;
        private JSpinner rSpinner;
        private JSpinner gSpinner;
        private JSpinner bSpinner;
        private JTextField hexColourTextField;
        /**
         * Re-entrancy guard shared by every handler. While it is true, the spinner ChangeListeners
         * do nothing, and each handler that writes other controls raises it first and lowers it
         * when done.
         */
        private boolean noSpinnerHandler = false;
        /**
         * Stays null until OK is pressed.
         */
        private Color newColour = null;

        // -- Public events.
        public class HSVChangedEvent extends EventObject {
            /**
             * The source is whichever HSPanel or VPanel changed its values.
             */
            public HSVChangedEvent(Object source) {
                super(source);
            }
        }

        /**
         * Two-dimensional picker mapping x to hue and y to saturation, each running from 0 at the
         * top-left to 1 at the right and bottom edges. Its background image is drawn at full
         * brightness.
         */
        public class HSPanel extends JPanel {
            // -- Constructor
            public HSPanel(float h, float s) {
                currentH = h;
                currentS = s;
                this.addMouseListener(new MouseAdapter() {
                    public void mousePressed(MouseEvent e) {
                        handleMouse(e);
                    }
                });
                this.addMouseMotionListener(new MouseMotionAdapter() {
                    public void mouseDragged(MouseEvent e) {
                        handleMouse(e);
                    }
                });
                // The colour map is rebuilt only when the panel is resized, so its image matches
                // the current size, and no map exists before the first resize.
                this.addComponentListener(new ComponentAdapter() {
                    public void componentResized(ComponentEvent e) {
                        createColourMap();
                    }
                });
            }

            // -- Public Accessor Functions
            public void setH(float h) {
                // Unlike mouse input, the setters neither clamp the value nor fire
                // HSVChangedEvent, so callers must refresh the other views themselves.
                currentH = h;
                this.repaint();
            }

            public float getH() {
                return currentH;
            }

            public void setS(float s) {
                currentS = s;
                this.repaint();
            }

            public float getS() {
                return currentS;
            }

            // -- Private Business Methods
            private void handleMouse(MouseEvent e) {
                // Divides the pixel position by the panel size, so a click at x=150 on a
                // 300-pixel-wide panel gives hue 0.5. Dragging past an edge gives values below 0
                // or above 1, which the clamps pull back into range.
                currentH = (float)e.getX() / getWidth();
                if (currentH < 0.0f) {
                    currentH = 0.0f;
                }
                if (currentH > 1.0f) {
                    currentH = 1.0f;
                }
                currentS = (float)e.getY() / getHeight();
                if (currentS < 0.0f) {
                    currentS = 0.0f;
                }
                if (currentS > 1.0f) {
                    currentS = 1.0f;
                }
                this.repaint();
                // Listeners are called after the new values are stored, so they can read them
                // through getH and getS.
                fireHSVChangedEvent();
            }

            /**
             * Fills one pixel for each hue-saturation pair at brightness 1, calling getHSBColor
             * width times height times: 90,000 calls for a 300 by 300 panel. It runs on resize
             * only, not on every paint.
             */
            private void createColourMap() {
                // -- Create the image buffer for the colour map.
                colourMap = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_RGB);
                // -- Create the graphics object for working with the image buffer.
                Graphics2D g2 = colourMap.createGraphics();
                for (int x = 0; x < getWidth(); x++) {
                    for (int y = 0; y < getHeight(); y++) {
                        float h = (float)x / getWidth();
                        float s = (float)y / getHeight();
                        Color pixelColour = Color.getHSBColor(h, s, 1.0f);
                        g2.setColor(pixelColour);
                        g2.drawLine(x, y, x, y);
                    }
                }
                g2.dispose();
            }

            // -- Public events.
            public synchronized void addHSVChangedListener(HSVChangedListener l) {
                // Listeners are kept and called in registration order, and adding the same
                // listener twice makes it run twice.
                listeners.add(l);
            }

            public synchronized void removeHSVChangedListener(HSVChangedListener l) {
                listeners.remove(l);
            }

            /**
             * Runs on the thread that delivered the mouse event. Being synchronized, it makes add
             * and remove calls from other threads wait until dispatch finishes.
             */
            private synchronized void fireHSVChangedEvent() {
                HSVChangedEvent hsvChangedEvent = new HSVChangedEvent(this);
                Iterator listenerIterator = listeners.iterator();
                while (listenerIterator.hasNext()) {
                    ((HSVChangedListener)listenerIterator.next()).HSVChanged(hsvChangedEvent);
                }
            }

            // -- Protected Methods
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2D = (Graphics2D)g;
                g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // -- Paint the colour map.
                g2D.drawImage(colourMap, 0, 0, null);
                // Subtracting 3 roughly centres the 7-pixel circle on the selected point. For
                // example, hue 0.5 on a 300-pixel-wide panel draws the circle from x=147 to 154.
                int currentX = (int)(currentH * getWidth()) - 3;
                int currentY = (int)(currentS * getHeight()) - 3;
                g2D.setColor(Color.BLACK);
                g2D.drawOval(currentX, currentY, 7, 7);
            }

            // -- Private Attributes.
            private float currentH;
            private float currentS;
            private BufferedImage colourMap;
            private List listeners = new ArrayList();
        }

        /**
         * Vertical brightness strip with brightness 0 at the bottom and 1 at the top, coloured
         * with the hue and saturation last passed to setHS.
         */
        public class VPanel extends JPanel {
            // -- Constructor
            public VPanel(float v) {
                currentV = v;
                this.addMouseListener(new MouseAdapter() {
                    public void mousePressed(MouseEvent e) {
                        handleMouse(e);
                    }
                });
                this.addMouseMotionListener(new MouseMotionAdapter() {
                    public void mouseDragged(MouseEvent e) {
                        handleMouse(e);
                    }
                });
            }

            // -- Public Business Methods
            public void setHS(float h, float s) {
                // Changes only how the gradient looks and fires no event, so the stored brightness
                // is unaffected.
                currentH = h;
                currentS = s;
                this.repaint();
            }

            public void setV(float v) {
                currentV = v;
                this.repaint();
            }

            public float getV() {
                return currentV;
            }

            // -- Public events.
            public synchronized void addHSVChangedListener(HSVChangedListener l) {
                listeners.add(l);
            }

            public synchronized void removeHSVChangedListener(HSVChangedListener l) {
                listeners.remove(l);
            }

            private synchronized void fireHSVChangedEvent() {
                HSVChangedEvent hsvChangedEvent = new HSVChangedEvent(this);
                Iterator listenerIterator = listeners.iterator();
                while (listenerIterator.hasNext()) {
                    ((HSVChangedListener)listenerIterator.next()).HSVChanged(hsvChangedEvent);
                }
            }

            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                // Draws one horizontal line per row, inset 10 pixels from each side, with
                // brightness y/height counted from the bottom. On a 200-pixel strip, row y=50 is
                // drawn 150 pixels from the top at brightness 0.25.
                for (int y = 0; y < getHeight(); y++) {
                    float v = (float)y / getHeight();
                    Color pixelColour = Color.getHSBColor(currentH, currentS, v);
                    g.setColor(pixelColour);
                    g.drawLine(10, getHeight() - y, getWidth() - 10, getHeight() - y);
                }
                // The pointer is a triangle against the right edge, 6 pixels wide and 12 pixels
                // tall, with its point at width-8 on the row for the current brightness.
                int pointerX[] = new int[3];
                pointerX[0] = getWidth() - 8;
                pointerX[1] = getWidth() - 2;
                pointerX[2] = getWidth() - 2;
                int pointerY[] = new int[3];
                // Inverts brightness into a row, so brightness 1 sits at the top and 0 at the
                // bottom.
                pointerY[0] = (int)((1.0f - currentV) * getHeight());
                pointerY[1] = (int)((1.0f - currentV) * getHeight()) - 6;
                pointerY[2] = (int)((1.0f - currentV) * getHeight()) + 6;
                g.setColor(Color.BLACK);
                g.fillPolygon(pointerX, pointerY, 3);
            }

            // -- Private Business Methods
            private void handleMouse(MouseEvent e) {
                // The inverse of the painting mapping: on a 200-pixel strip, a press at y=50 gives
                // 1 - 0.25 = 0.75. Only y is used, so the horizontal position within the strip
                // does not matter.
                currentV = 1.0f - (float)e.getY() / getHeight();
                if (currentV < 0.0f) {
                    currentV = 0.0f;
                }
                if (currentV > 1.0f) {
                    currentV = 1.0f;
                }
                this.repaint();
                // Notifies listeners only after clamping, so they always read a brightness between
                // 0 and 1.
                fireHSVChangedEvent();
            }

            // -- Private Attributes
            private float currentH;
            private float currentS;
            private float currentV;
            private List listeners = new ArrayList();
        }
    }
}
