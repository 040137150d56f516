package ranges;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Table model with editability set per column for the first 100 columns, plus a whole-table
 * override. Rows whose first cell contains "hole" are locked.
 */
class AndyTableModel extends DefaultTableModel {
    //can either give overall table permission through the constructor
    //or specify which columns are edited

    int ciMaxTableColumns = 100;
    /**
     * Has a fixed size of ciMaxTableColumns. Columns at or beyond it are always treated as
     * editable unless the whole table is locked.
     */
    boolean[] cb_EditableColumns = new boolean[ciMaxTableColumns];

    boolean cbWholeTableNonEditable = false;

    boolean holesRowsNotEditable = true;

    public AndyTableModel() {
        for (int i = 0; i < ciMaxTableColumns; i++) {
            cb_EditableColumns[i] = true; //default - editable
        }
    }

    /**
     * Constructs a model with the given column names and number of rows,
     * with all columns editable.
     *
     * @param   columnNames  <code>vector</code> containing the names
     *                          of the new columns; if this is
     *                          <code>null</code> then the model has no columns
     * @param numRows         number of rows this table contains
     */
    public AndyTableModel(Vector columnNames, int numRows) {
          setColumnIdentifiers(columnNames);
          dataVector = new Vector();
          // Fills the empty data vector with numRows rows.
          setNumRows(numRows);
          for (int i = 0; i < ciMaxTableColumns; i++)
            cb_EditableColumns[i] = true;
    }

    public AndyTableModel(int numRows, int numCols, boolean abEditable) {
        super(numRows, numCols);
        for (int i = 0; i < ciMaxTableColumns; i++)
            cb_EditableColumns[i] = true;

        if (abEditable)
            cbWholeTableNonEditable = false;
        else
            cbWholeTableNonEditable = true;
    }

    /**
     * Switches back from whole-table mode to per-column mode. Indexes of 100 or more are reported
     * and ignored. A negative index throws ArrayIndexOutOfBoundsException.
     */
    public void setColumnEditability(int aiCol, boolean abEditable) {
        if (aiCol >= ciMaxTableColumns) {
            Err.boxBug("in AndyTableModel.setColEditability()\ncolumn exceeds the maximum\ncol="+ aiCol+ " maxTableColumns="+ ciMaxTableColumns);
          return;
        }

        cb_EditableColumns[aiCol] = abEditable;
        cbWholeTableNonEditable = false;
    }

    public void setWholeTableNonEditable(boolean abNonEditable) {
        cbWholeTableNonEditable = abNonEditable;
    }

    public boolean isCellEditable(int row, int col) {
        boolean fbEditability = true;


        if (cbWholeTableNonEditable)
            fbEditability = false;
        else {
            if (col < ciMaxTableColumns)
                fbEditability = cb_EditableColumns[col];
            else //columns beyond the maximum are editable by default
                fbEditability = true;
        }

        // Checked last, so it overrides both the column and the whole-table setting. The match is
        // case-sensitive and anywhere in the text, e.g. "Core hole 3". The table needs at least
        // one column.
        if (holesRowsNotEditable && (getValueAt(row,0) != null) && (getValueAt(row,0).toString().contains("hole")) )
            fbEditability = false;


        return fbEditability;
    }

    /**
     * A fresh renderer replaces whatever renderer the column had before.
     */
    static void setTableColumnColour(JTable aJTable, int aiColumnIndex, Color aColor) {
        TableColumn tableColumn = aJTable.getColumnModel().getColumn(aiColumnIndex);
        DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
        defaultTableCellRenderer.setBackground(aColor);
        tableColumn.setCellRenderer(defaultTableCellRenderer);
    }

    static void setWholeTableColour(JTable aJTable, Color aColor) {
        for (int fiColumnIndex = 0; fiColumnIndex < aJTable.getColumnCount(); fiColumnIndex++) {
            TableColumn tableColumn = aJTable.getColumnModel().getColumn(fiColumnIndex);
            DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
            defaultTableCellRenderer.setBackground(aColor);
            tableColumn.setCellRenderer(defaultTableCellRenderer);
        }
    }

    /**
     * Replaces the current <code>dataVector</code> instance variable
     * with the new Vector of rows, <code>newData</code>, keeping the
     * column headers. Each row is represented in <code>newData</code>
     * as a <code>Vector</code> of <code>Object</code> values.
     * Fires a data-changed notification for all rows.
     *
     * @param   newData         the new <code>vector</code> of rows; each row
     *                          is a <code>vector</code> of objects
     * @exception       IllegalArgumentException        if <code>newData</code> is
     *                                                      <code>null</code>
     * @see             #getDataVector
     */
    public void setDataVectorWithoutHeaders(Vector newData)
    {
        // A null argument is rejected before the existing data is touched.
        if (newData == null) {
            throw new IllegalArgumentException("setDataVector() - Null parameter");
        }
        dataVector = new Vector(0);
        dataVector = newData;
        // The caller's Vector itself becomes the model's storage, so later edits to it bypass
        // table events. Rows shown before are replaced, so all rows are reported changed.
        fireTableDataChanged();
    }

}
