package ranges;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a table cell holding a Color as a patch of that colour. When bordered, the patch is
 * framed in the table background, or in the selection colour while the cell is selected.
 */
public class ColorRenderer extends JLabel implements TableCellRenderer {

	boolean cbIsBordered;

	public ColorRenderer(boolean abIsBordered) {
		cbIsBordered = abIsBordered;
		setOpaque(true); // else the background is not painted
	}

	public Component getTableCellRendererComponent(JTable aTable, Object aColor, boolean abIsSelected, boolean abHasFocus, int aiRow, int aiColumn) {
		setBackground((Color) aColor);
		if (cbIsBordered) {
			Color fBorderColor = abIsSelected ? aTable.getSelectionBackground() : aTable.getBackground();
			Border fBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, fBorderColor);
			setBorder(fBorder);
		}
		return this;
	}
}
