package ranges;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Copy and paste between a table and spreadsheets through the system clipboard. Ctrl C copies
 * the selected cells as text, cells separated by tabs and rows by new lines. Ctrl V pastes such
 * text into the table, starting at the first selected cell. Pasting goes through the table's
 * setValueAt, so the model's listeners see each change; cells outside the table or not editable
 * are left alone.
 */
public class ExcelAdapter implements ActionListener {

	JTable cJTable;

	public ExcelAdapter(JTable aJTable) {
		cJTable = aJTable;
		KeyStroke fKeyStrokeCopy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, false);
		KeyStroke fKeyStrokePaste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK, false);
		cJTable.registerKeyboardAction(this, "Copy", fKeyStrokeCopy, JComponent.WHEN_FOCUSED);
		cJTable.registerKeyboardAction(this, "Paste", fKeyStrokePaste, JComponent.WHEN_FOCUSED);
	}

	public void actionPerformed(ActionEvent e) {
		Clipboard fClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		int[] fiRows = cJTable.getSelectedRows();
		int[] fiCols = cJTable.getSelectedColumns();
		if (fiRows.length == 0 || fiCols.length == 0) {
			Err.boxUser("Please select the cells to " + (e.getActionCommand().equals("Copy") ? "copy" : "paste into") + " first");
			return;
		}

		if (e.getActionCommand().equals("Copy")) {
			StringBuffer fsbText = new StringBuffer();
			for (int i = 0; i < fiRows.length; i++) {
				for (int j = 0; j < fiCols.length; j++) {
					Object fValue = cJTable.getValueAt(fiRows[i], fiCols[j]);
					fsbText.append(fValue == null ? "" : fValue.toString());
					if (j < fiCols.length - 1) fsbText.append("\t");
				}
				fsbText.append("\n");
			}
			StringSelection fStringSelection = new StringSelection(fsbText.toString());
			fClipboard.setContents(fStringSelection, fStringSelection);
		}
		else if (e.getActionCommand().equals("Paste")) {
			String fsText;
			try {
				fsText = (String) fClipboard.getData(DataFlavor.stringFlavor);
			}
			catch (Exception ex) {
				Err.boxUser("The clipboard holds no text to paste");
				return;
			}
			String[] fsLines = fsText.split("\r?\n");
			for (int i = 0; i < fsLines.length; i++) {
				String[] fsCells = fsLines[i].split("\t", -1);
				int fiRow = fiRows[0] + i;
				for (int j = 0; j < fsCells.length; j++) {
					int fiCol = fiCols[0] + j;
					if (fiRow < cJTable.getRowCount() && fiCol < cJTable.getColumnCount() && cJTable.isCellEditable(fiRow, fiCol)) {
						cJTable.setValueAt(fsCells[j], fiRow, fiCol);
					}
				}
			}
		}
	}
}
