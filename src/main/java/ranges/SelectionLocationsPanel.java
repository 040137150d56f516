/*
 * Builds a Swing panel that lets a user filter a file's locations by attribute values and by
 * random subsampling, then turns the controls back into strings and stored settings.
 * initialiseLocations must run first for a file: it reads each attribute's label and "start-stop"
 * spread and adds one check box row per attribute, kept in three parallel lists indexed by
 * attribute number. The check box listener swaps each row between an "all selected" label and an
 * editable values field. updateWithPreviousSelections and clearSelections push settings into the
 * controls, while storeSelections, buildSelectionString, getRandomSubsampleString and
 * getDisplayString read them back out. The subsampling fields accept only typed digits, and the
 * percent option caps the count at 100.
 */
package ranges;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Two stacked sections: a scrollable list of location attribute rows whose contents depend on the
 * loaded file, and a fixed random subsampling grid built once in the constructor.
 */
public class SelectionLocationsPanel extends JPanel {

    /**
     * Only the static controls exist after construction; the attribute rows stay empty until
     * initialiseLocations is given a file.
     */
    public SelectionLocationsPanel() {
        createControls();
    }/* end SelectionLocationsPanel constructor */

    /**
     * Lays out both sections and wires the listeners on the subsampling controls. The field
     * initialisers have already created the shared controls, so this method only configures them
     * and places them.
     */
    private void createControls() {
        // Create and populate the Location Attributes panel -----------------------------
        JLabel jLabelInstructions = new JLabel();
        // The example shows the syntax that buildSelectionString later checks: single numbers, or
        // a "start-stop" spread with no spaces.
        jLabelInstructions.setText( "Enter numbers or sequences (e.g. 1 3 5-9)" );
        jLabelInstructions.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabelInstructions.setHorizontalAlignment(SwingConstants.RIGHT);

        JPanel locationAttributesButtonPane = new JPanel();
        locationAttributesButtonPane.setLayout(new BoxLayout(locationAttributesButtonPane, BoxLayout.LINE_AXIS));
        locationAttributesButtonPane.setBorder( BorderFactory.createEmptyBorder( 0, 0, 5, 0) );
        locationAttributesButtonPane.add(jLabelInstructions);
        locationAttributesButtonPane.add(Box.createHorizontalGlue());

        // Set the inner location attributes panel to use GridBagLayout
        GridBagLayout gblColumns = new GridBagLayout();
        // The inner panel stays empty here; initialiseLocations fills it with one GridBag row per
        // attribute.
        locationAttributesInnerPanel.setLayout( gblColumns );

        // Set the main scroll pane panel -------------------------------------------------
        locationAttributesScrollPane.setVisible( true );
        // Making the inner panel the viewport's view means a file with many attributes scrolls
        // instead of stretching the section.
        locationAttributesScrollPane.getViewport().add( locationAttributesInnerPanel );

        // Compile the main location attributes panel
        JPanel locationAttributesPanel = new JPanel();
        locationAttributesPanel.setBorder(BorderFactory.createCompoundBorder(
                                BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder(5, 0, 5, 5), 
                                                                    BorderFactory.createTitledBorder("<html><b>Location Attributes</b></html>")),
                                                                    BorderFactory.createEmptyBorder(0, 5, 5, 5))
                                );

        locationAttributesPanel.setLayout( new BoxLayout( locationAttributesPanel, BoxLayout.PAGE_AXIS ) );
        // Preferred and maximum size are both fixed, so the BoxLayout of this panel gives the
        // attribute section at most 400 by 1000 pixels, whatever the number of rows.
        locationAttributesPanel.setPreferredSize( new java.awt.Dimension( 400, 1000 ) );
        locationAttributesPanel.setMaximumSize( new java.awt.Dimension( 400, 1000 ) );
        locationAttributesPanel.add(locationAttributesButtonPane);
        locationAttributesPanel.add( locationAttributesScrollPane );

        // Create and populate the random subsampling panel ------------------------------
        buttonGroupNumberType.add( jRadioButtonRandomSubsampleNumberTypeAbsolute );
        // Grouping the two radio buttons makes them exclusive, so
        // buttonGroupNumberType.getSelection() always shows which number type is active once one
        // has been selected.
        buttonGroupNumberType.add( jRadioButtonRandomSubsampleNumberTypePercent );

        jLabelNumberType.setText( "number type" );
        jRadioButtonRandomSubsampleNumberTypePercent.setText( "percent" );
        // Percent is the default type, which matches the "%" unit label set further down and the
        // reset in clearSelections.
        jRadioButtonRandomSubsampleNumberTypePercent.setSelected(true);
        jRadioButtonRandomSubsampleNumberTypePercent.addItemListener( new ItemListener() {
            // Runs only on the transition to selected. It clamps the count already typed, for
            // example 250 becomes 100, before the unit label changes to "%".
            public void itemStateChanged( ItemEvent e ) {
                // Check value selected
                if( e.getStateChange() == ItemEvent.SELECTED ) {
                    // Limit percentage to 100 max
                    checkPercentageValue();
                    jLabelNumberOfLocationsType.setText( "%" );
                }
            }
        });

        jRadioButtonRandomSubsampleNumberTypeAbsolute.setText( "absolute" );
        jRadioButtonRandomSubsampleNumberTypeAbsolute.addItemListener( new ItemListener() {
            // Absolute counts have no unit, so the unit label is blanked; no upper limit is
            // applied in this mode.
            public void itemStateChanged( ItemEvent e ) {
                // Check value selected
                if( e.getStateChange() == ItemEvent.SELECTED ) {
                    jLabelNumberOfLocationsType.setText( "" );
                }
            }
        });

        jLabelNumberOfLocations.setText( "locations to use" );
        jTextFieldRandomSubsampleTotalLocations.setText( "" );

        // Filters keystrokes before they reach the document: any non-digit is consumed with a
        // beep.
        jTextFieldRandomSubsampleTotalLocations.addKeyListener( new KeyAdapter() {
            public void keyTyped( KeyEvent e ) {
                char c = e.getKeyChar();
                if( !Character.isDigit(c) ||   (c == KeyEvent.VK_BACK_SPACE) ||  (c == KeyEvent.VK_DELETE) ) {
                    getToolkit().beep();
                    e.consume();
                }
                // keyTyped sees the text before the new character is inserted, so a key is refused
                // once 10 characters are present, which caps typed input at 10 digits. Ten digits
                // can exceed Integer.MAX_VALUE, which is why storeSelections parses with Long and
                // clamps.
                if( jTextFieldRandomSubsampleTotalLocations.getText().length() > 9 ) {
                    getToolkit().beep();
                    e.consume();
                }
            }
        });

        // Leaving the field re-applies the 100 cap. Typed digits alone do not trigger it, so a
        // value over 100 is corrected only on focus loss or on switching to percent.
        jTextFieldRandomSubsampleTotalLocations.addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent e ) {
                checkPercentageValue();
            }
        });

        jLabelNumberOfLocationsType.setText( "%" );
        jLabelMinTimeBetweenLocs.setText( "min time between locs" );
        jTextFieldRandomSubsampleMinTimeBetweenSamples.setText( "" );

        // Same digit-only, 10-character filter as the location count field, for the minimum time
        // in seconds.
        jTextFieldRandomSubsampleMinTimeBetweenSamples.addKeyListener( new KeyAdapter() {
            public void keyTyped( KeyEvent e ) {
                char c = e.getKeyChar();
                if( !Character.isDigit(c) ||   (c == KeyEvent.VK_BACK_SPACE) ||  (c == KeyEvent.VK_DELETE) ) {
                    getToolkit().beep();
                    e.consume();
                }
                if( jTextFieldRandomSubsampleMinTimeBetweenSamples.getText().length() > 9 ) {
                    getToolkit().beep();
                    e.consume();
                }
            }
        });

        // Unit label for the minimum time; it is enabled and disabled together with its field in
        // initialiseLocations.
        jLabelRandomSubsampleSecs.setText( "secs" );

        JPanel randomSubsamplingPanel = new JPanel();
        randomSubsamplingPanel.setBorder(BorderFactory.createCompoundBorder(
                                BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder(5, 0, 5, 5), 
                                                                    BorderFactory.createTitledBorder("<html><b>Random Subsampling</b></html>")),
                                                                    BorderFactory.createEmptyBorder(0, 5, 5, 5))
                                                                    );

        randomSubsamplingPanel.setLayout( new BoxLayout(locationAttributesPanel, BoxLayout.PAGE_AXIS) );
        randomSubsamplingPanel.setPreferredSize( new java.awt.Dimension( 400, 100 ) );
        randomSubsamplingPanel.setMaximumSize( new java.awt.Dimension( 400, 100 ) );
        // This GridBagLayout is the layout the panel ends up with; it replaces the one set just
        // above.
        randomSubsamplingPanel.setLayout( new GridBagLayout() );

        GridBagConstraints cColumns = new GridBagConstraints();

        // Three columns are used: column 0 holds the labels with weight 0.5, columns 1 and 2 hold
        // the inputs and units with weight 0.25 each, so extra width goes half to the labels.
        cColumns.fill = GridBagConstraints.HORIZONTAL;
        cColumns.anchor = GridBagConstraints.WEST;
        cColumns.gridx = 0;
        cColumns.gridy = 0;
        cColumns.weightx = 0.5;
        cColumns.insets = new Insets( 3, 3, 0, 0 );
        // Row 0 holds the number type label, followed by the absolute and percent buttons.
        randomSubsamplingPanel.add( jLabelNumberType,cColumns );

        cColumns.anchor = GridBagConstraints.WEST;
        cColumns.gridx = 1;
        cColumns.gridy = 0;
        cColumns.weightx = 0.25;
        cColumns.insets = new Insets( 3, 0, 0, 3 );
        randomSubsamplingPanel.add( jRadioButtonRandomSubsampleNumberTypeAbsolute,cColumns );

        cColumns.anchor = GridBagConstraints.WEST;
        cColumns.gridx = 2;
        cColumns.gridy = 0;
        cColumns.weightx = 0.25;
        cColumns.insets = new Insets( 3, 0, 0, 3 );
        randomSubsamplingPanel.add( jRadioButtonRandomSubsampleNumberTypePercent,cColumns );

        cColumns.fill = GridBagConstraints.HORIZONTAL;
        cColumns.anchor = GridBagConstraints.WEST;
        cColumns.gridx = 0;
        cColumns.gridy = 1;
        cColumns.weightx = 0.5;
        cColumns.insets = new Insets( 3, 3, 0, 0 );
        // Row 1 holds the location count field, with the "%" or blank unit label beside it in
        // column 2.
        randomSubsamplingPanel.add( jLabelNumberOfLocations,cColumns );
        
        cColumns.anchor = GridBagConstraints.WEST;
        cColumns.gridx = 1;
        cColumns.gridy = 1;
        cColumns.weightx = 0.25;
        cColumns.insets = new Insets( 3, 0, 0, 3 );
        randomSubsamplingPanel.add( jTextFieldRandomSubsampleTotalLocations,cColumns );
        
        cColumns.anchor = GridBagConstraints.WEST;
        cColumns.gridx = 2;
        cColumns.gridy = 1;
        cColumns.weightx = 0.25;
        cColumns.insets = new Insets( 3, 0, 0, 3 );
        randomSubsamplingPanel.add( jLabelNumberOfLocationsType,cColumns );
        
        cColumns.fill = GridBagConstraints.HORIZONTAL;
        cColumns.anchor = GridBagConstraints.WEST;
        cColumns.gridx = 0;
        cColumns.gridy = 2;
        cColumns.weightx = 0.5;
        cColumns.insets = new Insets( 3, 3, 0, 0 );
        // Row 2 holds the minimum time between locations, in seconds.
        randomSubsamplingPanel.add( jLabelMinTimeBetweenLocs,cColumns );
        
        cColumns.anchor = GridBagConstraints.WEST;
        cColumns.gridx = 1;
        cColumns.gridy = 2;
        cColumns.weightx = 0.25;
        cColumns.insets = new Insets( 3, 0, 0, 3 );
        randomSubsamplingPanel.add( jTextFieldRandomSubsampleMinTimeBetweenSamples,cColumns );
        
        cColumns.anchor = GridBagConstraints.WEST;
        cColumns.gridx = 2;
        cColumns.gridy = 2;
        cColumns.weightx = 0.25;
        cColumns.insets = new Insets( 3, 0, 0, 3 );
        randomSubsamplingPanel.add( jLabelRandomSubsampleSecs,cColumns );
        
        cColumns.anchor = GridBagConstraints.WEST;
        // The empty panels in row 3 take all extra height through weighty 1.0, which pins the
        // three real rows to the top of the section.
        cColumns.fill = GridBagConstraints.BOTH;       
        cColumns.gridx = 0;
        cColumns.gridy = 3;
        cColumns.weightx = 0.5;
        cColumns.weighty = 1.0;
        cColumns.insets = new Insets( 3, 3, 0, 0 );
        randomSubsamplingPanel.add( new JPanel(), cColumns );
        
        cColumns.gridx = 1;
        cColumns.gridy = 3;
        cColumns.weightx = 0.25;
        cColumns.insets = new Insets( 3, 0, 0, 3 );
        randomSubsamplingPanel.add( new JPanel(), cColumns );
        
        cColumns.gridx = 1;
        cColumns.gridy = 3;
        cColumns.weightx = 0.25;
        cColumns.insets = new Insets( 3, 0, 0, 3 );
        randomSubsamplingPanel.add( new JPanel(), cColumns );

        // Compile and display ---------------------------------------------------------
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        add( locationAttributesPanel );
        add( randomSubsamplingPanel );

    }/* end createControls */

    /**
     * Builds one row per location attribute of the given file and loads its subsampling settings.
     * The rows are rebuilt only when no file is linked yet or the file name differs, so showing
     * the panel again for the same file keeps whatever the user has typed. The file must be
     * non-null, and its ciNumLAVs must match the lengths of cs_LAVSpreads and cs_LAVLabels.
     */
    public void initialiseLocations( InFileWithCoords aInFileLoc ) {

        // Avoid reinitializing the same dialog if selections are made and the dialog reshown
         if(  ( inFileWithCoords == null ) ||
            ( !inFileWithCoords.csInFileName.equals( aInFileLoc.csInFileName ) ) ) {

            // Make a link to the file
            inFileWithCoords = aInFileLoc;

            // Start and stop values of each attribute spread
            float[] ff_StartVal = new float[ aInFileLoc.ciNumLAVs  ];
            // These arrays are sized by ciNumLAVs and only feed the range text shown on each check
            // box.
            float[] ff_StopVal = new float[ aInFileLoc.ciNumLAVs  ];

            // Clear the location attributes panel and the objects of the previous file
            locationAttributesInnerPanel.removeAll();
            // The three lists are cleared together because every method relies on index j meaning
            // the same attribute in each list.
            jCheckBoxLAVArray.clear();
            jLabelLAVSelectedArray.clear();
            jTextFieldLAVValuesArray.clear();

            GridBagConstraints cColumns = new GridBagConstraints();

            // If location attributes present build the panels
            for( int i=0; i<aInFileLoc.ciNumLAVs; i++ ) {

                // Get the actual spread values
                int fiPosInString = aInFileLoc.cs_LAVSpreads[ i ].indexOf( "-", 1 );
                // Searching from index 1 lets the start value carry a minus sign: for "-5-10" the
                // separator is found at index 2, giving start "-5" and stop "10". A spread with no
                // '-' after its first character makes substring throw.
                int fiStringLength = aInFileLoc.cs_LAVSpreads[ i ].length();
                String fsStartVal = aInFileLoc.cs_LAVSpreads[ i ].substring(0, fiPosInString );
                String fsStopVal = aInFileLoc.cs_LAVSpreads[ i ].substring( fiPosInString + 1, fiStringLength );
                ff_StartVal[ i ] = Float.parseFloat( fsStartVal );
                ff_StopVal[ i ] = Float.parseFloat( fsStopVal );
                String lavRange = " (" + ff_StartVal[ i ] + "-" + ff_StopVal[ i ] + ")";
                // Whole-number spreads drop the ".0". For "2-8" the floats print as " (2.0-8.0)"
                // but both remainders are 0, so the text becomes " (2-8)"; for "1.5-3" the
                // remainder 0.5 keeps " (1.5-3.0)".
                if( ( Math.abs( ff_StartVal[ i ] % 1 ) < 0.00001 ) && ( Math.abs( ff_StopVal[ i ] % 1 ) < 0.00001 ) ) {
                    lavRange =  " (" + (int)ff_StartVal[ i ] + "-" + (int)ff_StopVal[ i ] + ")";
                }

                // Create objects
                // Label and checkbox
                JCheckBox jCheckBoxLAV = new JCheckBox();
                jCheckBoxLAV.setOpaque(false);
                // The check box text carries the label and its range. buildSelectionString and
                // getDisplayString reuse this same text in their messages.
                jCheckBoxLAV.setText( aInFileLoc.cs_LAVLabels[ i ] + lavRange );
                jCheckBoxLAV.setHorizontalTextPosition( SwingConstants.LEFT );
                jCheckBoxLAV.setHorizontalAlignment( SwingConstants.RIGHT );
                // Every check box goes to one shared handler, which finds the row by the event's
                // source.
                jCheckBoxLAV.addItemListener( new ItemListener() {
                    public void itemStateChanged( ItemEvent e ) {
                        jCheckBoxLAVItemStateChanged( e );
                    }
                });

                // Label replaced by JTextField when selected
                JLabel jLabelLAVSelected = new JLabel();
                // Grey background and a line border make the unselected placeholder look like a
                // disabled input in the cell the text field will take over.
                jLabelLAVSelected.setBackground( new Color( 192, 192, 192 ) );
                jLabelLAVSelected.setOpaque( true );
                jLabelLAVSelected.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(122, 138, 153, 255)),
                                               BorderFactory.createEmptyBorder(0, 2, 0, 2)));
                jLabelLAVSelected.setText( "all selected" );

                // String showing selected values for each attribute
                JTextField jTextFieldLAVValues = new JTextField();
                // The values field starts hidden. It and the label occupy the same grid cell, and
                // only one of them is visible at a time.
                jTextFieldLAVValues.setVisible( false );

                cColumns.fill = GridBagConstraints.HORIZONTAL;
                cColumns.anchor = GridBagConstraints.NORTHWEST;
                cColumns.gridx = 0;
                // Each attribute uses grid row i. The check box column takes weight 0.1 and the
                // value column 0.9, so the value column takes most of the width.
                cColumns.gridy = i;
                cColumns.weightx = 0.1;
                cColumns.insets = new Insets( 3, 3, 0, 0 );
                locationAttributesInnerPanel.add( jCheckBoxLAV,cColumns );
                
                cColumns.anchor = GridBagConstraints.WEST;
                cColumns.gridx = 1;
                cColumns.gridy = i;
                cColumns.weightx = 0.9;
                cColumns.insets = new Insets( 3, 0, 0, 3 );
                locationAttributesInnerPanel.add( jLabelLAVSelected,cColumns );
                
                cColumns.anchor = GridBagConstraints.WEST;
                cColumns.gridx = 1;
                cColumns.gridy = i;
                cColumns.weightx = 0.9;
                cColumns.insets = new Insets( 3, 0, 0, 3 );
                // Same constraints as the label, so the two components overlap exactly; visibility
                // decides which one the user sees.
                locationAttributesInnerPanel.add( jTextFieldLAVValues,cColumns );
                
                // Set up arrays to handle objects
                jCheckBoxLAVArray.add( jCheckBoxLAV );
                jLabelLAVSelectedArray.add( jLabelLAVSelected );
                jTextFieldLAVValuesArray.add( jTextFieldLAVValues );
            }
            // A filler row after the last attribute, with weighty 1.0, absorbs extra height so the
            // rows sit at the top of the scroll pane.
            cColumns.gridx = 0;
            cColumns.gridy = aInFileLoc.ciNumLAVs;
            cColumns.weightx = 0.1;
            cColumns.weighty = 1.0;
            cColumns.insets = new Insets( 3, 3, 0, 0 );
            locationAttributesInnerPanel.add( new JPanel(), cColumns );
        
            cColumns.gridx = 1;
            cColumns.gridy = aInFileLoc.ciNumLAVs;
            cColumns.weightx = 0.9;
            cColumns.insets = new Insets( 3, 0, 0, 3 );
            locationAttributesInnerPanel.add( new JPanel(), cColumns );
        
            // Display the values selected
            if( aInFileLoc.cbRandomSubsamplingOn ) {

                // The stored count is shown before the type buttons change, so selecting percent
                // can clamp it through the listener, but only if percent was not already selected.
                jTextFieldRandomSubsampleTotalLocations.setText( Integer.toString( aInFileLoc.ciRandomSubsamplingNumber ) );

                // Type 0 means absolute and 1 means percent. Deselecting a button that belongs to
                // a ButtonGroup has no effect, so the line that passes true decides the selection.
                jRadioButtonRandomSubsampleNumberTypeAbsolute.setSelected( aInFileLoc.ciRandomSubsamplingNumberType == 0 );
                jRadioButtonRandomSubsampleNumberTypePercent.setSelected( aInFileLoc.ciRandomSubsamplingNumberType == 1 );

                // A stored minimum time of 0 means none and is shown as an empty field.
                jTextFieldRandomSubsampleMinTimeBetweenSamples.setText( aInFileLoc.ciRandomSubsamplingMinTimeBetweenSamples == 0 ? "" : Integer.toString( aInFileLoc.ciRandomSubsamplingMinTimeBetweenSamples ) );
            }

            // Indicate that there is no random subsampling
            else {

                jTextFieldRandomSubsampleTotalLocations.setText( "" );

                // With subsampling off the controls go back to their defaults: an empty count in
                // percent mode.
                jRadioButtonRandomSubsampleNumberTypePercent.setSelected( true );

                jTextFieldRandomSubsampleMinTimeBetweenSamples.setText( "" );
            }

            // If there are no time values then switch off min time between selected locations
            if( !aInFileLoc.cbTimeLQVsPresent  ) {
                // Without time values in the file a minimum time cannot apply, so its label, field
                // and unit are all disabled.
                jLabelMinTimeBetweenLocs.setEnabled( false );
                jTextFieldRandomSubsampleMinTimeBetweenSamples.setEnabled( false );
                jLabelRandomSubsampleSecs.setEnabled( false );
            }
            else {
                jLabelMinTimeBetweenLocs.setEnabled( true );
                jTextFieldRandomSubsampleMinTimeBetweenSamples.setEnabled( true );
                jLabelRandomSubsampleSecs.setEnabled( true );
            }
         }
    }/* end initialiseLocations */

    /**
     * Previous selections are been made so the gui needs to show them.
     *
     * @param   aInFile the file holding the previous selections
     */
    public void updateWithPreviousSelections( InFile aInFile ) {

        // Check if previous selections have been made
        if( aInFile.cbLocSelection  ) {

            //  Update the attribute selection fields
            for( int j=0; j<jCheckBoxLAVArray.size(); j++ ) {
                // A non-empty stored string means the attribute was selected. Checking the box
                // fires the item listener, which shows the values field now holding that string.
                if( !( ((String)aInFile.cvLAVSelections.get( j )).equals( "" ) ) ) {
                    ((JCheckBox)jCheckBoxLAVArray.get( j )).setSelected( true );
                    ((JTextField)jTextFieldLAVValuesArray.get( j )).setText( (String)aInFile.cvLAVSelections.get( j ) );
                }
                else {
                    ((JCheckBox)jCheckBoxLAVArray.get( j )).setSelected( false );
                }
            }
        }

        // Indicate that there is no location attribute selection
        else {

            // With no attribute selection stored, every row is unchecked and its text cleared, the
            // same as in clearSelections.
            for( int j=0; j<jCheckBoxLAVArray.size(); j++ ) {
                ((JCheckBox)jCheckBoxLAVArray.get( j )).setSelected( false );
                ((JTextField)jTextFieldLAVValuesArray.get( j )).setText( "" );
            }
        }

        // Update the random subsample fields
        if( aInFile.cbRandomSubsamplingOn ) {

            // Same order as in initialiseLocations: count first, then type, so a percent value can
            // be clamped when the percent button becomes selected.
            jTextFieldRandomSubsampleTotalLocations.setText( Integer.toString( aInFile.ciRandomSubsamplingNumber ) );

            jRadioButtonRandomSubsampleNumberTypeAbsolute.setSelected( aInFile.ciRandomSubsamplingNumberType == 0 );
            jRadioButtonRandomSubsampleNumberTypePercent.setSelected( aInFile.ciRandomSubsamplingNumberType == 1 );

            jTextFieldRandomSubsampleMinTimeBetweenSamples.setText( aInFile.ciRandomSubsamplingMinTimeBetweenSamples == 0 ? "" : Integer.toString( aInFile.ciRandomSubsamplingMinTimeBetweenSamples ) );

            // The summary pairs the count with " locations" for type 0 or "%" otherwise, for
            // example "50%, 30 secs".
            String subsampleSummary = "random subsample: \n  " + Integer.toString( aInFile.ciRandomSubsamplingNumber );
            subsampleSummary += aInFile.ciRandomSubsamplingNumberType == 0 ? " locations"  : "%";
            if( aInFile.ciRandomSubsamplingNumber > 0 ) {
                 subsampleSummary += ", " + Integer.toString( aInFile.ciRandomSubsamplingMinTimeBetweenSamples ) + " secs";
            }
        }

        // Indicate that there is no random subsampling
        else {

            jTextFieldRandomSubsampleTotalLocations.setText( "" );

            jRadioButtonRandomSubsampleNumberTypePercent.setSelected( true );

            jTextFieldRandomSubsampleMinTimeBetweenSamples.setText( "" );
        }
    }/* end updateWithPreviousSelections */
        
    /**
     * Finds the row whose check box raised the event by identity and shows either its values field
     * (checked) or its "all selected" label (unchecked).
     */
    public void jCheckBoxLAVItemStateChanged( ItemEvent e ) {

        for( int i=0; i < jCheckBoxLAVArray.size(); i ++ ) {
            if( e.getSource() == jCheckBoxLAVArray.get( i ) ) {
                if( ((JCheckBox)jCheckBoxLAVArray.get( i )).isSelected() ) {
                    ((JTextField)jTextFieldLAVValuesArray.get(i)).setVisible( true );
                    ((JLabel)jLabelLAVSelectedArray.get(i)).setVisible( false );
                }
                else {
                    ((JTextField)jTextFieldLAVValuesArray.get(i)).setVisible( false );
                    ((JLabel)jLabelLAVSelectedArray.get(i)).setVisible( true );
                }
                // Each check box belongs to only one row, so the search stops at the first match.
                break;
            }
        }
    }/* end jCheckBoxLAVItemStateChanged */
    
    /**
     * Applies only in percent mode. An empty field is skipped so parsing never sees "", and Long
     * parsing accepts every 10-digit entry the key filter allows.
     */
    private void checkPercentageValue() {
        // Limit a percentage to 100 at most
        if( buttonGroupNumberType.getSelection() == jRadioButtonRandomSubsampleNumberTypePercent.getModel() ) {
            if( ( jTextFieldRandomSubsampleTotalLocations.getText().length() > 0 ) &&
                ( Long.parseLong( jTextFieldRandomSubsampleTotalLocations.getText() ) > 100 ) ) {
                // Any count over 100 is replaced by exactly "100", so a stored percentage cannot
                // exceed the whole set.
                jTextFieldRandomSubsampleTotalLocations.setText( "100" );
            }
        }
    }/* end checkPercentageValue */

    /**
     * Resets every control to its default without relinking or rebuilding the rows. Unchecking
     * each box hides its values field through the listener.
     */
    public void clearSelections() {
        for( int j=0; j<jCheckBoxLAVArray.size(); j++ ) {
            ((JCheckBox)jCheckBoxLAVArray.get( j )).setSelected( false );
            ((JTextField)jTextFieldLAVValuesArray.get( j )).setText( "" );
        }
        
        //Clear random selection number and switch on percentages
        jTextFieldRandomSubsampleTotalLocations.setText( "" );
        jRadioButtonRandomSubsampleNumberTypePercent.setSelected( true );
        //Clear random selection minimum time between samples
        jTextFieldRandomSubsampleMinTimeBetweenSamples.setText( "" );
    }/* end clearSelections */

    /**
     * Copies the controls into the file's settings. cbLocSelection ends true if at least one box
     * is checked, even if its text is empty; that case is rejected by buildSelectionString, not
     * here.
     */
    public void storeSelections( InFileWithCoords aInFile  ) {
        //-------------------------------------------------------------------------------------
        // Check for Location Attribute selections
        aInFile.cbLocSelection = false;
        aInFile.cbRandomSubsamplingOn = false;
        for( int j=0; j<jCheckBoxLAVArray.size(); j++ ) {      
            // Store the selection of each attribute, empty if not selected
            if( ( (JCheckBox)jCheckBoxLAVArray.get( j ) ).isSelected() ) {
                // Each row's value is added to cvLAVSelections at index j, the selected text or ""
                // for an unchecked row, matching the index updateWithPreviousSelections reads
                // back.
                aInFile.cvLAVSelections.add( j, ((JTextField)jTextFieldLAVValuesArray.get( j ) ).getText() );
                aInFile.cbLocSelection = true;
            }
            else {
                aInFile.cvLAVSelections.add( j, "" );
            }
        }
    
        String fsRandomSelectionNumber = "";
        fsRandomSelectionNumber = jTextFieldRandomSubsampleTotalLocations.getText();
        if( fsRandomSelectionNumber.length() > 0 ) {
            // Up to 10 digits can be typed, so the value is parsed as a long and clamped:
            // "9999999999" is stored as 2147483647. Subsampling counts as on only when the count
            // field is non-empty.
            aInFile.ciRandomSubsamplingNumber = (int)Math.min( Long.parseLong( fsRandomSelectionNumber ), Integer.MAX_VALUE );
            aInFile.cbRandomSubsamplingOn = true;
        }

        // Check whether the number is absolute or a percentage
        aInFile.ciRandomSubsamplingNumberType = 0;
        if( buttonGroupNumberType.getSelection() == jRadioButtonRandomSubsampleNumberTypePercent.getModel() ) {
            aInFile.ciRandomSubsamplingNumberType = 1;
        }

        // Check for minimum time between samples
        aInFile.ciRandomSubsamplingMinTimeBetweenSamples = 0;
        String fsRandomSelectionMinTimeBetweenSamples = jTextFieldRandomSubsampleMinTimeBetweenSamples.getText();
        if( fsRandomSelectionMinTimeBetweenSamples.length() > 0 ) {
            aInFile.ciRandomSubsamplingMinTimeBetweenSamples = (int)Math.min( Long.parseLong( fsRandomSelectionMinTimeBetweenSamples ), Integer.MAX_VALUE );
        }

    }/* end storeSelections */

    // Returns the selection string made by the last buildSelectionString
    public String getSelectionString() {
        // Returns null until buildSelectionString has run for the first time.
        return sLAVSelStr;
    }/* end getSelectionString */

    // Return true for successfully built and false for selections having errors
    public boolean buildSelectionString() {
        //-------------------------------------------------------------------------------------
        // Check for Location Attribute selections
        sLAVSelStr = "";
        int fiSelectionNum = 0;
        // The enclosing window, if any, is passed along with each message so it can be tied to the
        // dialog showing this panel.
        Window parentWindow = SwingUtilities.getWindowAncestor(this);
        
        for( int j=0; j<jCheckBoxLAVArray.size(); j++ ) {      
            
            if( ((JCheckBox)jCheckBoxLAVArray.get( j )).isSelected() ) {
                // A checked box with no text is rejected, since an empty selection cannot be told
                // apart from an unchecked attribute in the stored list.
                if( ((JTextField)jTextFieldLAVValuesArray.get( j )).getText().equals( "" ) ) {
                    Err.boxUser( "Location attribute selection is switched on for attribute " + ((JCheckBox)jCheckBoxLAVArray.get( j )).getText() + " but " + 
                                "there is no selection string.\nEither de-select the tick box or type in selections.",parentWindow );
                    return false;
                }
                
                //Check value of selection string       
                
                StringTokenizer st =  new StringTokenizer( ((JTextField)jTextFieldLAVValuesArray.get( j )).getText(), " \t\n\r\f," );
                while( st.hasMoreTokens() ) {
                    String fsSelection = st.nextToken();
                    
                    // Extract single number values for selection
                    try {
                        // A single number is accepted when it parses as a float, and it is stored
                        // as typed rather than reformatted.
                        Float.parseFloat( fsSelection);
                        sLAVSelStr = sLAVSelStr + (j+1) + ":" + fsSelection + ",";
                        fiSelectionNum += 1;
                    }
                    // Otherwise expect a spread of two numbers separated by -
                    catch( Exception e ) {
                        StringTokenizer st2 =  new StringTokenizer( fsSelection, "-" );
                        try {
                            // A spread must split on '-' into exactly two pieces. "5-" gives one
                            // piece and "1-2-3" gives three, so both are rejected.
                            if( st2.countTokens() != 2  ) {
                                throw new Exception();
                            }
                            String fsStart = st2.nextToken();
                            Float.parseFloat( fsStart );
                            String fsStop = st2.nextToken();
                            Float.parseFloat( fsStop );
                        }
                        catch( Exception e2 ) {
                            Err.boxUser( "Location attribute " + ((JCheckBox)jCheckBoxLAVArray.get( j )).getText() + " has a bad selection element (" + fsSelection + ").\nSingle values need to be numbers separated by spaces, \nspreads need to be separated by - with no spaces e.g. 7 9.5-10 21.7",parentWindow );
                            return false;
                        }

                        // A valid spread is also appended as typed, for example "3:5-9,".
                        sLAVSelStr = sLAVSelStr + (j+1) + ":" + fsSelection + ",";
                        fiSelectionNum += 1;
                    }
                }
            }
        
        
        }
        

        // Reached only when every element of every checked attribute passed.
        return true;
        
    }/* end buildSelectionString */

    /**
     * Encodes the subsampling settings as "count:type:minTime", where type is 1 for percent and 0
     * for absolute and an empty minimum time becomes 0. A count of 50 in percent with no time
     * gives "50:1:0". Returns "" when the count field is empty, whatever the other controls hold.
     */
    public String getRandomSubsampleString() {
        String sRandomSubsampleStr = "";
        
        // Check for Random Subsample selections
        String fsRandomSelectionNumber = jTextFieldRandomSubsampleTotalLocations.getText();
        if( !fsRandomSelectionNumber.equals( "" ) ) {

            String fsRandomSelectionNumberType = "0";
            if( buttonGroupNumberType.getSelection() == jRadioButtonRandomSubsampleNumberTypePercent.getModel() ) {
                fsRandomSelectionNumberType = "1";
            }
            
            String fsRandomSelectionMinTimeBetweenSamples = jTextFieldRandomSubsampleMinTimeBetweenSamples.getText();
            if( fsRandomSelectionMinTimeBetweenSamples.length() == 0 ) {
                fsRandomSelectionMinTimeBetweenSamples = "0";
            }
            
            sRandomSubsampleStr = fsRandomSelectionNumber + ":" + fsRandomSelectionNumberType + ":" + fsRandomSelectionMinTimeBetweenSamples;
        }
        
        return sRandomSubsampleStr;
    }/* end getRandomSubsampleString */

    // Display the selection string to the user
    public String getDisplayString() {
        String displayString = "";
        int fiSelectionNum = 0;
        
        for( int j=0; j<jCheckBoxLAVArray.size(); j++ ) {      
            if( ((JCheckBox)jCheckBoxLAVArray.get( j )).isSelected() ) {
                // The values text is shown exactly as typed, without the checks made by
                // buildSelectionString.
                displayString += ((JCheckBox)jCheckBoxLAVArray.get( j )).getText().toLowerCase() + " : " + ((JTextField)jTextFieldLAVValuesArray.get( j )).getText() + "\n";
            }
        }
        
        //-------------------------------------------------------------------------------------
        // Check for Random Subsample selections
        String fsRandomSelectionNumber = jTextFieldRandomSubsampleTotalLocations.getText();
        
        // The subsampling part appears only when a count is entered; a minimum time alone is not
        // shown.
        if( !fsRandomSelectionNumber.equals( "" ) ) {
            
            String fsRandomSelectionNumberType = "0";
            if( buttonGroupNumberType.getSelection() == jRadioButtonRandomSubsampleNumberTypePercent.getModel() ) {
                fsRandomSelectionNumberType = "1";
            }
            
            String fsRandomSelectionMinTimeBetweenSamples = jTextFieldRandomSubsampleMinTimeBetweenSamples.getText();
            if( fsRandomSelectionMinTimeBetweenSamples.length() == 0 ) {
                fsRandomSelectionMinTimeBetweenSamples = "0";
            }
            
            String subsampleSummary = "Random subsample: \n  " + fsRandomSelectionNumber;
            // Absolute counts read " locations" and percent counts read "%", for example "Random
            // subsample: \n  20 locations".
            subsampleSummary += fsRandomSelectionNumberType == "0"  ? " locations" : "%";
            // A minimum time of 0 or blank is omitted, so 50 percent with 30 seconds reads "50%,
            // 30 secs" and with no time just "50%".
            if( ( fsRandomSelectionMinTimeBetweenSamples.length() > 0 ) && !fsRandomSelectionMinTimeBetweenSamples.equals( "0" ) )  {
                 subsampleSummary += ",  " + fsRandomSelectionMinTimeBetweenSamples + " secs";
            }

            displayString += subsampleSummary;
        }

        // If nothing selected for anything
        if( displayString.equals( "" ) ) {
            displayString = "all locations selected";
        }

        return displayString;
    }/* end getDisplayString */

    
    /**
     * The file whose attributes the rows show. Its name decides whether initialiseLocations
     * rebuilds the rows or leaves them as they are.
     */
    private InFileWithCoords inFileWithCoords = null;

    /**
     * The GridBag panel inside the scroll pane. It is emptied and refilled for each new file.
     */
    JPanel locationAttributesInnerPanel = new JPanel();
    JScrollPane locationAttributesScrollPane = new JScrollPane();
    /**
     * Holds the absolute and percent buttons. Its selected model is compared with the percent
     * button's model to read the number type.
     */
    ButtonGroup buttonGroupNumberType = new ButtonGroup();
    JLabel jLabelNumberType = new JLabel();
    JLabel jLabelMinTimeBetweenLocs = new JLabel();
    JLabel jLabelNumberOfLocations = new JLabel();
    JRadioButton jRadioButtonRandomSubsampleNumberTypeAbsolute = new JRadioButton();
    JRadioButton jRadioButtonRandomSubsampleNumberTypePercent = new JRadioButton();
    JTextField jTextFieldRandomSubsampleMinTimeBetweenSamples = new JTextField();
    /**
     * The count of locations to keep, either absolute or as a percentage depending on the selected
     * button. It is clamped to 100 in percent mode.
     */
    JTextField jTextFieldRandomSubsampleTotalLocations = new JTextField();
    JLabel jLabelNumberOfLocationsType = new JLabel();
    JLabel jLabelRandomSubsampleSecs = new JLabel();
    
    /**
     * Parallel lists: index j in each holds the check box, the "all selected" label and the values
     * field of attribute j. They are untyped, so every read casts to the component type.
     */
    ArrayList jCheckBoxLAVArray = new ArrayList();
    ArrayList jLabelLAVSelectedArray = new ArrayList();
    ArrayList jTextFieldLAVValuesArray = new ArrayList();

    // Location attribute selection string made by buildSelectionString
    private String sLAVSelStr;


   
}
