package ranges;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * A panel that MainFrame.saveMapAsImageFile can copy to the clipboard or save as an image file:
 * the base of MapPanel and ChartPanel. For the capture its controls are hidden and the subclass
 * paints in snapshot mode, with a scale bar when asked.
 */
public class ImageFileablePanel extends JPanel
{
	/**
	 * Set while the panel is captured: the subclass then leaves out its on-screen control panels
	 * (and MapPanel smooths the whole image).
	 */
	protected boolean snapshotMode = false;
	/**
	 * Set while the panel is captured with a scale bar: MapPanel then paints its scale bar.
	 */
	protected boolean paintScaleBar = false;

	/**
	 * Hides every child control for a capture and returns each one's visibility before, for
	 * showControls. Snapshot mode is on until showControls.
	 */
	public Map<Component, Boolean> hideControls(boolean abPaintScaleBar)
	{
		Map<Component, Boolean> fControlStatus = new HashMap<Component, Boolean>();
		for (Component fComponent : getComponents())
		{
			fControlStatus.put(fComponent, fComponent.isVisible());
			fComponent.setVisible(false);
		}
		snapshotMode = true;
		paintScaleBar = abPaintScaleBar;
		return fControlStatus;
	}

	/**
	 * Gives the controls back the visibility that hideControls recorded and ends snapshot mode.
	 * The caller repaints.
	 */
	public void showControls(Map<Component, Boolean> aControlStatus)
	{
		for (Map.Entry<Component, Boolean> fEntry : aControlStatus.entrySet())
		{
			fEntry.getKey().setVisible(fEntry.getValue());
		}
		snapshotMode = false;
		paintScaleBar = false;
	}
}
