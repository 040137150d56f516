/*
 * A panel that shows the current range, core and location selections held in an InFileWithCoords
 * and lets the user change or clear them. "Make Selections" opens a modal dialog holding a
 * SelectionPanel built from the in-file. When the user clicks OK, the selections are written back
 * into the in-file, and the selection strings and display text are copied into this panel's
 * fields. Each of the three sections has a "clear" button that resets its strings, its text area
 * and the in-file's selection for that kind. The getters replace empty strings with defaults, and
 * the show/hide methods decide which sections both this panel and the dialog present.
 */
package ranges;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class AnalysisSelectionPanel extends JPanel {
    /**
     * Stores the in-file before the controls are built, because the clear handlers and the dialog
     * handler read it each time they run.
     */
    public AnalysisSelectionPanel(InFileWithCoords selectionInFile) {
        this.selectionInFile = selectionInFile;
        createControls();
    }

    /**
     * Clearing empties the string, so a later getRangeSelectionString call returns "?". The button
     * is disabled because there is nothing left to clear, and the in-file drops its range
     * selection as well, so the panel and the in-file stay in step.
     */
    private void clearRangeSelections() {
        csRangeSelStr = "";
        jTextAreaRangeSelect.setText("all ranges selected");
        jButtonSelectedRanges.setEnabled(false);
        selectionInFile.clearRangeSelections();
    }

    private void clearCoreSelections() {
        csCoreSelStr = "";
        jTextAreaCoreSelect.setText("all cores selected");
        jButtonSelectedCores.setEnabled(false);
        selectionInFile.clearCoreSelections();
    }

    /**
     * Both the location string and the random subsample string are reset, because either one being
     * non-empty is what enables the locations clear button and feeds the location display.
     */
    private void clearLocationSelections() {
        csLAVSelStr = "";
        csRandomSubsampleStr = "";
        jTextAreaLocationSelect.setText("all locations selected");
        jButtonSelectedLocations.setEnabled(false);
        selectionInFile.clearLocationSelections();
    }

    /**
     * Resets all three sections in turn, and each one clears its part of the in-file as well as
     * its text.
     */
    public void clearAllSelections() {
        clearRangeSelections();
        clearCoreSelections();
        clearLocationSelections();
    }

    /**
     * Only ever disables buttons and never enables them. Note that the getters below overwrite
     * empty strings with "?" or the core list, so once a getter has run, the matching string is no
     * longer empty and this check leaves that button as it is.
     */
    public void resetClearButtons() {
        if (csRangeSelStr.equals("")) {
            jButtonSelectedRanges.setEnabled(false);
        }
        if (csCoreSelStr.equals("")) {
            jButtonSelectedCores.setEnabled(false);
        }
        // Mirrors the enable rule used after the dialog closes: the locations button counts as
        // clear only when both the location string and the subsample string are empty.
        if (csLAVSelStr.equals("") && csRandomSubsampleStr.equals("")) {
            jButtonSelectedLocations.setEnabled(false);
        }
    }

    /**
     * builds the form in the GUI - should only be called from the class constructor
     */
    protected void createControls() {
        // Captures the panel itself for the anonymous listener, where "this" would mean the
        // listener; it is used to find the enclosing dialog's title.
        final JPanel me = this;

        jButtonMakeSelections.setText("Make Selections");
        jButtonMakeSelections.setAlignmentX(JButton.LEFT_ALIGNMENT);
        jButtonMakeSelections.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 22));
        jButtonMakeSelections.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                //set up the dialog in which to show the selection in file properties
                final JDialog jDialogSelections = new JDialog();
                jDialogSelections.setIconImages(Err.getIcons());
                // Because the dialog is modal, setVisible(true) blocks until it closes, so
                // okClicked is read only after the user has finished.
                jDialogSelections.setModal(true);
                jDialogSelections.setAlwaysOnTop(true);
                // The size of 1000x500 applies only when both ranges and locations are shown. With
                // no ranges the dialog shrinks to 400x150, and with ranges but no locations it is
                // 660x500.
                jDialogSelections.setSize(new Dimension(1000, 500));

                //adjust the displayed size for different selection panel combinations of properties
                if (!jScrollPaneRangeSelect.isVisible()) {
                    //no ranges presented
                    jDialogSelections.setSize(new Dimension(400, 150));
                } else if (!jScrollPaneLocationSelect.isVisible()) {
                    //ranges presented but no locations
                    jDialogSelections.setSize(new Dimension(660, 500));
                }

                jDialogSelections.setLocationRelativeTo(null);  //set location to centre of screen

                // The dialog gets the same section visibility as this panel, so a section hidden
                // by showHideRanges, showHideCores or showHideLocations is hidden in the dialog
                // too. minimumRanges is copied in each time the dialog opens.
                SelectionPanel selectionPanel = new SelectionPanel(jScrollPaneRangeSelect.isVisible(), jScrollPaneCoreSelect.isVisible(), jScrollPaneLocationSelect.isVisible());
                selectionPanel.minimumRanges = minimumRanges;
                selectionPanel.updatePanel(selectionInFile);

                // The previous selections are applied after updatePanel has filled the panel from
                // the in-file, so they land on controls that already exist.
                selectionPanel.updateWithPreviousSelections(selectionInFile); //add coordinates and preselections
                jDialogSelections.getContentPane().add(selectionPanel, BorderLayout.CENTER);
                // The cast requires this panel to sit inside a JDialog. Any other window type
                // throws ClassCastException, and having no window at all yields null, which then
                // fails on getTitle.
                jDialogSelections.setTitle("Data Selection For " + ((JDialog)SwingUtilities.getWindowAncestor(me)).getTitle());
                jDialogSelections.setVisible(true);

                // On cancel, nothing is touched: the fields, the text areas and the in-file keep
                // their earlier values.
                if (selectionPanel.okClicked()) {
                    //store the selections in the selection in-file
                    selectionPanel.storeSelections(selectionInFile);


                    //set up local variables for display purposes and further processing in the form
                    csRangeSelStr = selectionPanel.getRangeSelectionString();

                    csCoreSelStr = selectionPanel.getCoreSelectionString();
                    
                    csLAVSelStr = selectionPanel.getLocationSelectionString();

                    csRandomSubsampleStr = selectionPanel.getRandomSubsampleSelectionString();


                    jTextAreaRangeSelect.setText(selectionPanel.getRangeSelectionDisplayString());
                    // An empty string back from the dialog means "all selected", so the clear
                    // button is enabled only when a real selection string was returned.
                    jButtonSelectedRanges.setEnabled(!"".equals(csRangeSelStr));

                    jTextAreaCoreSelect.setText(selectionPanel.getCoreSelectionDisplayString());
                    jButtonSelectedCores.setEnabled(!"".equals(csCoreSelStr));

                    jTextAreaLocationSelect.setText(selectionPanel.getLocationSelectionDisplayString());
                    jButtonSelectedLocations.setEnabled(!"".equals(csLAVSelStr) || !"".equals(csRandomSubsampleStr));
                }
            }
        });

        // The vertical BoxLayout stacks the button, then each strut, header row and scroll pane in
        // order. The tall preferred height lets the panel take whatever height its container
        // offers.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setPreferredSize(new java.awt.Dimension(200, 10000));
        setAlignmentX(LEFT_ALIGNMENT);

        // The border is kept in a field so that setTitle can change its text later.
        titledBorder = BorderFactory.createTitledBorder(null, 
                "Selections", TitledBorder.LEFT, TitledBorder.TOP, Err.borderTitleFont, Color.black);

        setBorder(
                BorderFactory.createCompoundBorder(
                    titledBorder,
                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        add(jButtonMakeSelections);

        JLabel jLabelSelectedRanges = new JLabel();
        jLabelSelectedRanges.setText("selected ranges");
        jLabelSelectedRanges.setHorizontalTextPosition(JLabel.CENTER);
        jLabelSelectedRanges.setHorizontalAlignment(JLabel.LEFT);

        jButtonSelectedRanges.setMaximumSize(new java.awt.Dimension(90, 20));
        jButtonSelectedRanges.setText("clear");
        jButtonSelectedRanges.setEnabled(false);
        jButtonSelectedRanges.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                clearRangeSelections();
            }
        });

        jPanelSelectedRangesButtons.setLayout(new BoxLayout(jPanelSelectedRangesButtons, BoxLayout.LINE_AXIS));
        jPanelSelectedRangesButtons.setBorder(BorderFactory.createEmptyBorder(0, 1, 2, 0));
        jPanelSelectedRangesButtons.setAlignmentX(LEFT_ALIGNMENT);
        jPanelSelectedRangesButtons.add(jLabelSelectedRanges);
        jPanelSelectedRangesButtons.add(Box.createHorizontalGlue());
        jPanelSelectedRangesButtons.add(jButtonSelectedRanges);

        jTextAreaRangeSelect.setText("all ranges selected");
        jTextAreaRangeSelect.setToolTipText("displays a list of current range selections");
        jTextAreaRangeSelect.setBackground(Color.WHITE);
        jTextAreaRangeSelect.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jTextAreaRangeSelect.setEditable(false);
        jScrollPaneRangeSelect.getViewport().add(jTextAreaRangeSelect);
        jScrollPaneRangeSelect.setAlignmentX(LEFT_ALIGNMENT);
        // The very large preferred size makes BoxLayout share the spare space among the visible
        // scroll panes rather than giving it to the header rows.
        jScrollPaneRangeSelect.setPreferredSize(new java.awt.Dimension(2000, 10000));

        // The struts are fields, not local values, so that the show/hide methods can remove each
        // section's spacing along with the section itself.
        add(rangesStrut);

        add(jPanelSelectedRangesButtons);
        add(jScrollPaneRangeSelect);

        jTextAreaCoreSelect.setText("all cores selected");
        jTextAreaCoreSelect.setToolTipText("displays a list of current location selections");
        jTextAreaCoreSelect.setBackground(Color.WHITE);
        jTextAreaCoreSelect.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jTextAreaCoreSelect.setEditable(false);
        jScrollPaneCoreSelect.getViewport().add(jTextAreaCoreSelect);
        jScrollPaneCoreSelect.setAlignmentX(LEFT_ALIGNMENT);
        jScrollPaneCoreSelect.setPreferredSize(new java.awt.Dimension(2000, 10000));

        JLabel jLabelSelectedCores = new JLabel();
        jLabelSelectedCores.setText("selected cores");
        jLabelSelectedCores.setHorizontalTextPosition(JLabel.CENTER);
        jLabelSelectedCores.setHorizontalAlignment(JLabel.LEFT);

        jButtonSelectedCores.setMaximumSize(new java.awt.Dimension(90, 20));
        jButtonSelectedCores.setText("clear");
        jButtonSelectedCores.setEnabled(false);
        jButtonSelectedCores.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearCoreSelections();
            }
        });

        jPanelSelectedCoresButtons.setLayout(new BoxLayout(jPanelSelectedCoresButtons, BoxLayout.LINE_AXIS));
        jPanelSelectedCoresButtons.setBorder(BorderFactory.createEmptyBorder(0, 1, 2, 0));
        jPanelSelectedCoresButtons.setAlignmentX(LEFT_ALIGNMENT);
        jPanelSelectedCoresButtons.add(jLabelSelectedCores);
        jPanelSelectedCoresButtons.add(Box.createHorizontalGlue());
        jPanelSelectedCoresButtons.add(jButtonSelectedCores);

        add(coresStrut);
        add(jPanelSelectedCoresButtons);
        add(jScrollPaneCoreSelect);

        jTextAreaLocationSelect.setText("all locations selected");
        jTextAreaLocationSelect.setToolTipText("displays a list of current location selections");
        jTextAreaLocationSelect.setBackground(Color.WHITE);
        jTextAreaLocationSelect.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jTextAreaLocationSelect.setEditable(false);
        jScrollPaneLocationSelect.getViewport().add(jTextAreaLocationSelect);
        jScrollPaneLocationSelect.setAlignmentX(LEFT_ALIGNMENT);
        jScrollPaneLocationSelect.setPreferredSize(new java.awt.Dimension(2000, 10000));

        JLabel jLabelSelectedLocations = new JLabel();
        jLabelSelectedLocations.setText("selected locations");
        jLabelSelectedLocations.setHorizontalTextPosition(JLabel.CENTER);
        jLabelSelectedLocations.setHorizontalAlignment(JLabel.LEFT);

        jButtonSelectedLocations.setMaximumSize(new java.awt.Dimension(90, 20));
        jButtonSelectedLocations.setText("clear");
        jButtonSelectedLocations.setEnabled(false);
        jButtonSelectedLocations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearLocationSelections();
            }
        });

        jPanelSelectedLocationsButtons.setLayout(new BoxLayout(jPanelSelectedLocationsButtons, BoxLayout.LINE_AXIS));
        jPanelSelectedLocationsButtons.setBorder(BorderFactory.createEmptyBorder(0, 1, 2, 0));
        jPanelSelectedLocationsButtons.setAlignmentX(LEFT_ALIGNMENT);
        jPanelSelectedLocationsButtons.add(jLabelSelectedLocations);
        jPanelSelectedLocationsButtons.add(Box.createHorizontalGlue());
        jPanelSelectedLocationsButtons.add(jButtonSelectedLocations);

        add(locationsStrut);
        add(jPanelSelectedLocationsButtons);
        add(jScrollPaneLocationSelect);

        // Wrapping the text in html lets the label break over several lines in the narrow panel.
        jLabelNoSelectionsAvailable.setText("<html>No selections are available for this analysis.</html>");
        jLabelNoSelectionsAvailable.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        jLabelNoSelectionsAvailable.setVisible(false);

        // The filler takes up the space left when every section is hidden, so the label stays near
        // the top.
        noSelectionsAvailableFillerPanel.setPreferredSize(new Dimension(10000, 1000));
        noSelectionsAvailableFillerPanel.setVisible(false);

        add(jLabelNoSelectionsAvailable);
        add(noSelectionsAvailableFillerPanel);
    }

    /**
     * handle the displaying and hiding of the ranges portion of the component
     * @param bShowRanges - true to show and false to hide
     */
    public void showHideRanges(boolean bShowRanges) {
        // The strut, header row and scroll pane are toggled together. The scroll pane's visibility
        // is also what the dialog handler reads to size the dialog and to configure the
        // SelectionPanel.
        rangesStrut.setVisible(bShowRanges);
        jPanelSelectedRangesButtons.setVisible(bShowRanges);
        jScrollPaneRangeSelect.setVisible(bShowRanges);
    }

    /**
     * handle the displaying and hiding of the cores portion of the component
     * @param bShowCores - true to show and false to hide
     */
    public void showHideCores(boolean bShowCores) {
        coresStrut.setVisible(bShowCores);
        jPanelSelectedCoresButtons.setVisible(bShowCores);
        jScrollPaneCoreSelect.setVisible(bShowCores);
    }

    /**
     * handle the displaying and hiding of the locations portion of the component
     * @param bShowLocations - true to show and false to hide
     */
    public void showHideLocations(boolean bShowLocations) {
        locationsStrut.setVisible(bShowLocations);
        jPanelSelectedLocationsButtons.setVisible(bShowLocations);
        jScrollPaneLocationSelect.setVisible(bShowLocations);
    }

    /**
     * Hides the make-selections button and every section, then shows the explanatory label and the
     * filler. The button is not shown again by any method here.
     */
    public void setNoSelectionsAvailable() {
        jButtonMakeSelections.setVisible(false);
        showHideRanges(false);
        showHideCores(false);
        showHideLocations(false);

        jLabelNoSelectionsAvailable.setVisible(true);
        noSelectionsAvailableFillerPanel.setVisible(true);
    }

    /**
     * Changes the border text created in createControls. The repaint is needed because changing a
     * border's title does not redraw the panel by itself.
     */
    public void setTitle(String csTitle) {
        titledBorder.setTitle(csTitle);
        repaint(); //repaint so the new title is shown
    }

    /**
     * Writes the "?" placeholder into the field, so after this call csRangeSelStr is no longer
     * empty.
     */
    public String getRangeSelectionString() {
        if (csRangeSelStr.equals("")) {
            csRangeSelStr = "?"; //provide a dummy set for when there are no selections made
        }
        return csRangeSelStr;
    }

    /**
     * With no core selection, the result is the in-file's full core list, and that list is stored
     * in the field.
     */
    public String getCoreSelectionString() {
        if (csCoreSelStr.equals("")) {
            csCoreSelStr = selectionInFile.csCoresInFile; //if there is no selection, then make it the complete core collection
        }
        return csCoreSelStr;
    }

    /**
     * Joins the two location strings with "|". If neither has been set, both getters substitute
     * "?" and the result is "?|?".
     */
    public String getFullLocationSelectionString() {
        return getLocationSelectionString() + "|" + getSubsampleSelectionString();
    }

    public String getLocationSelectionString() {
        if (csLAVSelStr.equals("")) {
            csLAVSelStr = "?";
        }
        return csLAVSelStr;
    }

    public String getSubsampleSelectionString() {
        if (csRandomSubsampleStr.equals("")) {
            csRandomSubsampleStr = "?";
        }
        return csRandomSubsampleStr;
    }

    private InFileWithCoords selectionInFile = null;
    /**
     * An empty string in any of these four fields means no selection; the dialog handler and the
     * clear methods set them, and the getters may replace them.
     */
    public String csRangeSelStr = new String(); //contains the string representing the range selections
    public String csCoreSelStr = new String(); //string representing the core selections
    public String csLAVSelStr = new String(); //contains the string representing the location selections
    public String csRandomSubsampleStr = new String(); //contains string representing a random subsample of locations
    JButton jButtonMakeSelections = new JButton();
    JPanel jPanelSelectedRangesButtons = new JPanel();
    JScrollPane jScrollPaneRangeSelect = new JScrollPane();
    JTextArea jTextAreaRangeSelect = new JTextArea();
    JButton jButtonSelectedRanges = new JButton();
    Component rangesStrut = Box.createVerticalStrut(5);
    JPanel jPanelSelectedCoresButtons = new JPanel();
    JScrollPane jScrollPaneCoreSelect = new JScrollPane();
    JTextArea jTextAreaCoreSelect = new JTextArea();
    JButton jButtonSelectedCores = new JButton();
    Component coresStrut = Box.createVerticalStrut(5);
    JPanel jPanelSelectedLocationsButtons = new JPanel();
    JScrollPane jScrollPaneLocationSelect = new JScrollPane();
    JTextArea jTextAreaLocationSelect = new JTextArea();
    JButton jButtonSelectedLocations = new JButton();
    Component locationsStrut = Box.createVerticalStrut(5);
    JLabel jLabelNoSelectionsAvailable = new JLabel();
    JPanel noSelectionsAvailableFillerPanel = new JPanel();
    /**
     * Copied into each new SelectionPanel when the dialog opens, so a change here takes effect the
     * next time the dialog is shown.
     */
    public int minimumRanges = 1; //minimum number of ranges to be selected for the analysis

    //variables shared among methods
    TitledBorder titledBorder = null;  //used to reset the title of the component from classes referencing this class
}
