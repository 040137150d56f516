package ranges;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renderer for the options list of the location analysis panel. Options that cannot be chosen
 * are shown greyed and never highlighted: the empty place holders of the concave polygon list,
 * and times and speeds of inter-location analysis when the location file has no times.
 */
public class OptionsListRenderer extends DefaultListCellRenderer {

	LocationAnalysisPanel cLocationAnalysisPanel;

	public OptionsListRenderer(LocationAnalysisPanel aLocationAnalysisPanel) {
		cLocationAnalysisPanel = aLocationAnalysisPanel;
	}

	public Component getListCellRendererComponent(JList aList, Object aValue, int aiIndex, boolean abIsSelected, boolean abCellHasFocus) {
		boolean fbAllowed = isAllowed(aValue, aiIndex);
		super.getListCellRendererComponent(aList, aValue, aiIndex, abIsSelected && fbAllowed, abCellHasFocus && fbAllowed);
		if (!fbAllowed) {
			setEnabled(false);
			// an empty label would collapse to no height, and leave the list rows uneven
			if (getText().length() == 0) setText(" ");
		}
		return this;
	}

	private boolean isAllowed(Object aValue, int aiIndex) {
		if (aValue == null || aValue.toString().length() == 0) return false;
		if (cLocationAnalysisPanel.isInterloc() && !cLocationAnalysisPanel.inFile.cbTimeLQVsPresent && (aiIndex == 2 || aiIndex == 3)) return false;
		return true;
	}
}
