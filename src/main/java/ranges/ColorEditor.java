package ranges;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor for a table column of Color values. The cell is edited through the given button:
 * the owner adds its own listener to the button, which chooses a colour and puts it in
 * currentColor. The editor's own listener, added first and so called after the owner's, then
 * stops the edit, and the table stores currentColor in the cell.
 */
public class ColorEditor extends AbstractCellEditor implements TableCellEditor {

	public Color currentColor;
	/** The button that edits the cell, so a caller can open the colour choice with doClick */
	public JButton publicCopyOfEditorComponent;

	public ColorEditor(JButton aButton) {
		publicCopyOfEditorComponent = aButton;
		aButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireEditingStopped();
			}
		});
	}

	public Object getCellEditorValue() {
		return currentColor;
	}

	public Component getTableCellEditorComponent(JTable aTable, Object aValue, boolean abIsSelected, int aiRow, int aiColumn) {
		currentColor = (Color) aValue;
		publicCopyOfEditorComponent.setBackground(currentColor);
		return publicCopyOfEditorComponent;
	}
}
