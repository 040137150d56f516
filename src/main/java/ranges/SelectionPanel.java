/*
 * Builds a selection dialog body from up to three sub-panels (ranges, cores, locations), each
 * shown only when its constructor flag is set, above a Clear/OK/Cancel button row. A caller fills
 * the shown sub-panels with updatePanel or updateWithPreviousSelections, places the panel in a
 * JDialog and later reads okClicked() and the selection-string getters. OK runs a fixed chain of
 * checks and, only if all pass and every sub-panel builds its selection string, records the OK and
 * hides the dialog. The cores table is placed inside the ranges panel when both are shown.
 */
package ranges;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SelectionPanel extends JPanel
{
	/**
	 * The three flags are stored before createControls runs because the layout built there depends
	 * on them.
	 */
	public SelectionPanel(boolean afShowRanges, boolean afShowCores, boolean afShowLocations)
	{
		showRanges = afShowRanges;
		showCores = afShowCores;
		showLocations = afShowLocations;
		createControls();
	}
	
	private void createControls()
	{
		JPanel selectionControlPanel = new JPanel();
		selectionControlPanel.setLayout(new BoxLayout(selectionControlPanel, BoxLayout.LINE_AXIS));
		if(showRanges)
		{
			selectionRangesPanel.setPreferredSize(new Dimension(660,1000));
			selectionControlPanel.add(selectionRangesPanel);
		}
		if(showCores)
		{
			if(showRanges)
			{
				// With ranges shown, the cores table sits inside the ranges panel's attribute
				// area, so it is kept narrow; shown alone it gets a full-width strip instead.
				selectionCoresPanel.setPreferredSize(new Dimension(330,120));
				selectionCoresPanel.setMaximumSize(new Dimension(630,120));
				selectionRangesPanel.rangesAttributesCoresPanel.add(selectionCoresPanel);
			}
			else
			{
				selectionCoresPanel.setPreferredSize(new Dimension(1000,120));
				selectionCoresPanel.setMaximumSize(new Dimension(1000,120));
				selectionControlPanel.add(selectionCoresPanel);
			}
		}
		if(showLocations)
		{
			selectionLocationsPanel.setPreferredSize(new Dimension(330,1000));
			selectionLocationsPanel.setMaximumSize(new Dimension(330,1000));
			selectionControlPanel.add(selectionLocationsPanel);
		}
		
		JButton jButtonOK = new JButton();
		jButtonOK.setSize(new Dimension(100,40));
		jButtonOK.setVisible(true);
		jButtonOK.setText("OK");
		// Kept in a local because inside the anonymous listener below, this refers to the listener
		// rather than the panel.
		final JPanel thisPanel = this;
		
		jButtonOK.addActionListener(new ActionListener()
		{ 
			public void actionPerformed(ActionEvent e)
			{
				Window parentWindow = SwingUtilities.getWindowAncestor(thisPanel);
				// Checks run in order and the first failure shows a message and leaves the dialog
				// open; for example, with minimumRanges 3 and 2 rows selected the first message
				// appears, while minimumRanges of 1 skips straight to the at-least-one test.
				if(minimumRanges>1 && selectionRangesPanel.jTableRanges.getSelectedRowCount()<minimumRanges)
				{
					Err.boxUser("This analysis requires at least " + minimumRanges +" ranges.\n\nYou can use the Clear button to return to all ranges selected or the Cancel button to return to previous selections.",parentWindow);
				}
				else if(showRanges && selectionRangesPanel.jTableRanges.getSelectedRowCount()<1)
				{
					Err.boxUser("Your selections have resulted in no ranges for analysis. Please choose again.\n\nYou can use the Clear button to return to all ranges selected or the Cancel button to return to previous selections.",parentWindow);
				}
				else if(showCores && selectionCoresPanel.jTableCores.getSelectedColumnCount()==0)
				{
					Err.boxUser("You have not selected any cores from the file.\n\nYou need to select a core for the analysis to work",parentWindow);				
				}
				else if(selectionRangesPanel.buildSelectionString() && selectionCoresPanel.buildSelectionString() && selectionLocationsPanel.buildSelectionString())
				{
					okClicked = true;
					closeFrame();
				}
			}
		});
	
		JButton jButtonClear = new JButton();
		jButtonClear.setSize(new Dimension(100,40));
		jButtonClear.setVisible(true);
		jButtonClear.setText("Clear");
		jButtonClear.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Clears all three sub-panels whatever the show flags are.
				clearSelections();
			}
		});	
		
		JButton jButtonCancel = new JButton();
		jButtonCancel.setSize(new Dimension(97,40));
		jButtonCancel.setVisible(true);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Cancel hides the dialog and clears an OK given at an earlier showing.
				okClicked = false;
				closeFrame();
			}
		});
		
		JPanel jPanelButtons = new JPanel();
		jPanelButtons.setLayout(new BoxLayout(jPanelButtons, BoxLayout.LINE_AXIS));
		jPanelButtons.setBorder(BorderFactory.createEmptyBorder(2,8,8,8));
		jPanelButtons.setAlignmentX( 0.0f );
		jPanelButtons.add( Box.createHorizontalGlue() );
		jPanelButtons.add(jButtonClear);
		jPanelButtons.add( Box.createRigidArea(new Dimension(10,0))); //make space
		jPanelButtons.add(jButtonOK);
		jPanelButtons.add( Box.createRigidArea(new Dimension(10,0))); //make space
		jPanelButtons.add(jButtonCancel);
		
		this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		this.add(selectionControlPanel);
		this.add(jPanelButtons);
	}
	
	/**
	 * Only the sub-panels being shown are initialised from the file; hidden ones keep whatever
	 * state they had.
	 */
	public void updatePanel(InFileWithCoords infileWithCoords)
	{
		if(showRanges)
		{
			selectionRangesPanel.initialiseRanges(infileWithCoords);
		}
		if(showCores)
		{
			selectionCoresPanel.initialiseCores(infileWithCoords);
		}
		if(showLocations)
		{
			selectionLocationsPanel.initialiseLocations(infileWithCoords);
		}
	}

	/**
	 * Same per-flag dispatch as updatePanel, but each shown sub-panel restores selections the file
	 * already holds instead of starting fresh.
	 */
	public void updateWithPreviousSelections(InFileWithCoords infileWithCoords)
	{
		if(showRanges)
		{
			selectionRangesPanel.updateWithPreviousSelections(infileWithCoords);
		}
		if(showCores)
		{
			selectionCoresPanel.updateWithPreviousSelections(infileWithCoords);
		}
		if(showLocations)
		{
			selectionLocationsPanel.updateWithPreviousSelections(infileWithCoords);
		}
	}

	public boolean okClicked()
	{
		return okClicked;
	}
	
	private void closeFrame()
	{
		// The panel must sit inside a JDialog or this cast throws ClassCastException; the dialog
		// is only hidden, not disposed, so it can be shown again.
		JDialog topFrame = (JDialog) SwingUtilities.getWindowAncestor(this);
		topFrame.setVisible(false);
	}
	
	private void clearSelections()
	{
		selectionRangesPanel.clearSelections();
		selectionCoresPanel.clearSelections();
		selectionLocationsPanel.clearSelections();
	}
	
	public void storeSelections(InFileWithCoords aInFile)
	{
		// Unlike updatePanel, all three sub-panels store into the file regardless of the show
		// flags.
		selectionRangesPanel.storeSelections(aInFile);
		selectionLocationsPanel.storeSelections(aInFile);
		selectionCoresPanel.storeSelections(aInFile);
	}
	
	public String getRangeSelectionString()
	{
		return selectionRangesPanel.getSelectionString();
	}
	
	public String getCoreSelectionString()
	{
		return selectionCoresPanel.getSelectionString();
	}
	
	public String getLocationSelectionString()
	{
		return selectionLocationsPanel.getSelectionString();
	}
	
	public String getRandomSubsampleSelectionString()
	{
		// The random-subsample setting is held by the locations sub-panel.
		return selectionLocationsPanel.getRandomSubsampleString();
	}
	
	public String getRangeSelectionDisplayString()
	{
		return selectionRangesPanel.getDisplayString();
	}
		
	public String getCoreSelectionDisplayString()
	{
		return selectionCoresPanel.getDisplayString();
	}
	
	public String getLocationSelectionDisplayString()
	{
		return selectionLocationsPanel.getDisplayString();
	}
	
	SelectionRangesPanel selectionRangesPanel = new SelectionRangesPanel();
	SelectionCoresPanel selectionCoresPanel = new SelectionCoresPanel();
	SelectionLocationsPanel selectionLocationsPanel = new SelectionLocationsPanel();
	boolean showRanges = true;
	boolean showCores = true;
	boolean showLocations = true;
	boolean okClicked = false;
	/**
	 * Set by the caller before the dialog is used; only values above 1 trigger the minimum-count
	 * message on OK.
	 */
	public int minimumRanges = 1;
}
