/*
 * Shows and edits the label and coordinate data of the loaded file in two linked JTables. The
 * upper table has one row per range, line, shape, point group, raster category, habitat core or
 * survival record, depending on the file. The lower table holds the points or raster cells of the
 * selected row. The fill methods copy values out of mainFrame.inFileWithCoords into the table
 * models, and the table-model listeners copy user edits back, checking them with dialogs and then
 * refilling and repainting the map. While a fill replaces the range rows it clears
 * allowRangeTableUpdate, so the edit listener does not read the refill back as user input.
 */
package ranges;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 *  The range data panel contains the data - the range label details as a
 *  table and the coordinates of the selected range.
 */
public class RangeDataPanel extends JPanel {

    /**
     * Stores the owning frame before createControls runs, because every button handler, fill
     * method and listener reaches the loaded file and the map through mainFrame.
     */
    public RangeDataPanel(MainFrame mainFrame) {
        this.mainFrame = mainFrame;

        // A page-axis BoxLayout stacks the children in the order createControls adds them: range
        // button row, range table, location button row, location table, message label, chart row.
        this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        this.setVisible(true);
        this.setToolTipText("");
        createControls();
    }

    /**
     * This listener is called each time the grid for the ranges is edited,
     * unless the allowRangeTableUpdate variable is false. <p>
     * Once the changed value has been fixed if necessary, it checks whether the
     * current file is of type .edg, .rst or .kms. If it is, it returns. If it is not,
     * it updates the vectors containing the range details and refills the range
     * table.
     * <p>
     * If holes follow the range then their labels need
     * to be the same as their surrounding polygon.
     */
    public void jTableRangesChanged(TableModelEvent e) {

        int fiExceptionPos = 0;
        // fillTableRangesVector, fillTableRangesSurvival and fillTableRangesLocation clear this
        // flag around their setDataVector call. The events that call fires are dropped here, so a
        // refill is never read back and written into the file object as an edit.
        if (allowRangeTableUpdate == false) {
            return;
        }
        try {

            // setDataVector fires a structure-change event whose first and last rows are both -1,
            // the header row. Returning here also covers fills that do not clear
            // allowRangeTableUpdate, such as the raster, edge and RADA fills, since no single data
            // row can be read back from such an event.
            if ((e.getFirstRow() == -1) && (e.getLastRow() == -1)) {
                return;
            }
            // Column 0 holds the display number, written by the fill methods and by
            // updateRangeNumbersInTable. Edits there carry no label data, and returning here also
            // stops the setValueAt calls of updateRangeNumbersInTable from running this listener
            // any further.
            if (e.getColumn() == 0) {
                return;
            }
            // For these file kinds the range table is shown but never written back to the file
            // object.
            if ((mainFrame.inFileWithCoords.isEDG())
                    || (mainFrame.inFileWithCoords.isRST())
                    || (mainFrame.inFileWithCoords.isKMS()) ) {
                return;
            }
            // Only getFirstRow is read back, so one row is handled per event; every getter and
            // setter below is indexed by this row.
            int changedRange = e.getFirstRow();             //the first row that had a cell updated

            // Column cursor for the reads below. It starts at 1 because column 0 is the row
            // number. Each read advances it as the cell is fetched, before the text is parsed, so
            // when a parse throws the catch steps it back to the column that failed.
            int fiLabelNumToRead = 1;

            // If the ID cell cannot be read, the catch leaves the ID as "0" and the age and sex as
            // null. Those are the values the setters further down then receive.
            String fsLabelID = "0";
            String fsLabelAge = null;
            String fsLabelSex = null;
            int fiLabelMonth = mainFrame.inFileWithCoords.getLabelMonth(changedRange);
            int fiLabelYear = mainFrame.inFileWithCoords.getLabelYear(changedRange);
            // The nest coordinates are narrowed to float here, the same type that the
            // Float.parseFloat reads below produce, so both paths write back a float value.
            float ffLabelNestE = (float) mainFrame.inFileWithCoords.getLabelNestE(changedRange);
            float ffLabelNestN = (float) mainFrame.inFileWithCoords.getLabelNestN(changedRange);
            int fiLabelStartDay = mainFrame.inFileWithCoords.getLabelStartDay(changedRange);
            int fiLabelEndDay = mainFrame.inFileWithCoords.getLabelEndDay(changedRange);
            int fiLabelEndMonth = mainFrame.inFileWithCoords.getLabelEndMonth(changedRange);
            int fiLabelEndYear = mainFrame.inFileWithCoords.getLabelEndYear(changedRange);
            String fsLabelFateCode = mainFrame.inFileWithCoords.getLabelFateCode(changedRange);

            // If a number read throws, every field after it keeps the value stored for this row
            // above, which is what the grid row shows, and the setters further down write it back.
            try {
                //check label id for any funny characters that may have come from a paste
                fsLabelID = jTableRanges.getValueAt(changedRange, fiLabelNumToRead++).toString();
                // Pasted text is scrubbed by removing each character that the check rejects. For
                // example "A 12,b" becomes "A12b", after one warning to the user.
                if (fsLabelID.contains(" ")
                        || fsLabelID.contains("\\")
                        || fsLabelID.contains(",")
                        || fsLabelID.contains("~")) {
                    Err.boxUser("The label id contained illegal characters (\\, ~,"
                            + " comma or space). These characters will be removed.");
                    fsLabelID = fsLabelID.replace(" ", "");
                    fsLabelID = fsLabelID.replace("\\", "");
                    fsLabelID = fsLabelID.replace(",", "");
                    fsLabelID = fsLabelID.replace("~", "");
                }
                // The length limit is applied after the removals, so "AB CDEFGHIJKL" first loses
                // its space and is then cut to "ABCDEFGHIJ".
                if (fsLabelID.length() > 10) {
                    Err.boxUser("The label id can have a maximum of 10 characters. It has been shortened to this length.");
                    fsLabelID = fsLabelID.substring(0, 10);
                }
                // An ID left empty by the removals, such as a cell that held only spaces, falls
                // back to the one-based row number. Row index 4 therefore gets the ID "5".
                if (fsLabelID.length() == 0) {
                    fsLabelID = String.valueOf(changedRange + 1);
                }
                // Age is column 2 in the location, survival and vector layouts. It is taken as
                // text without any parsing, so it cannot start the number dialog.
                fsLabelAge = jTableRanges.getValueAt(changedRange, fiLabelNumToRead++).toString();
                // The location layout follows cvColumnLabelsRanges: 3 Sex, 4 Month, 5 Year, 6
                // focalE, 7 focalN. A full read leaves the cursor at 8.
                if (mainFrame.inFileWithCoords.isLOC()) {
                    fsLabelSex = jTableRanges.getValueAt(changedRange, fiLabelNumToRead++).toString();
                    fiLabelMonth = Integer.parseInt(jTableRanges.getValueAt(changedRange, fiLabelNumToRead++).toString());
                    fiLabelYear = Integer.parseInt(jTableRanges.getValueAt(changedRange, fiLabelNumToRead++).toString());
                    ffLabelNestE = Float.parseFloat(jTableRanges.getValueAt(changedRange, fiLabelNumToRead++).toString());
                    ffLabelNestN = Float.parseFloat(jTableRanges.getValueAt(changedRange, fiLabelNumToRead++).toString());
                } else if (mainFrame.inFileWithCoords.isSRV()) {
                    fsLabelSex = jTableRanges.getValueAt(changedRange, fiLabelNumToRead++).toString();
                    fiLabelStartDay = Integer.parseInt(jTableRanges.getValueAt(changedRange, fiLabelNumToRead++).toString());
                    fiLabelMonth = Integer.parseInt(jTableRanges.getValueAt(changedRange, fiLabelNumToRead++).toString());
                    fiLabelYear = Integer.parseInt(jTableRanges.getValueAt(changedRange, fiLabelNumToRead++).toString());
                    fiLabelEndDay = Integer.parseInt(jTableRanges.getValueAt(changedRange, fiLabelNumToRead++).toString());
                    fiLabelEndMonth = Integer.parseInt(jTableRanges.getValueAt(changedRange, fiLabelNumToRead++).toString());
                    fiLabelEndYear = Integer.parseInt(jTableRanges.getValueAt(changedRange, fiLabelNumToRead++).toString());
                    fsLabelFateCode = jTableRanges.getValueAt(changedRange, fiLabelNumToRead++).toString();
                }

            } catch (Exception ex) {
                if (Err.DEBUG) {
                    System.out.println("Exception generated in jTableRangesListener BUT may be OK " + ex);
                }
                fiLabelNumToRead--;
                // The cursor is 1 or 2 only when reading the ID or age cell failed. Those are text
                // cells, so no number is asked for and the method carries on with what was read.
                if ((fiLabelNumToRead != 1) && (fiLabelNumToRead != 2)) //it may be a number bug..
                {
                    // The loop ends only when a corrected value parses for the column that failed,
                    // so the user cannot leave it with a non-number. Cancel turns into "-9", which
                    // parses at once and ends the loop.
                    boolean fbInputIsANumber = false;
                    //Loop round this basic error trap until a number is acquired
                    while (!fbInputIsANumber) {
                        // The message names the failed column as the label number. For a survival
                        // row that failed at Start Month the cursor is 5, so it reads "label no.
                        // 5". The float literal 1E09F is printed as 1.0E9.
                        String fsCorrectedInput = JOptionPane.showInputDialog(
                                "There is a problem with one of your range label entries.\n"
                                + "Range no. " + (changedRange + 1) + ", label no. "
                                + fiLabelNumToRead + " label entry = "
                                + jTableRanges.getValueAt(changedRange, fiLabelNumToRead)
                                + "\nEither it is not an integer\nor it is too big (>" + 1E09F
                                + ").\n\nPlease enter a corrected value here");
                        //if cancel pressed set input to -9
                        if (fsCorrectedInput == null) {
                            fsCorrectedInput = "-9";
                        }
                        try {
                            // Each switch maps the cursor back to the field read from that column.
                            // For a location row 4 is month, 5 year, 6 nest E and 7 nest N.
                            if (mainFrame.inFileWithCoords.isLOC()) {
                                switch (fiLabelNumToRead) {
                                    case 1:
                                        fsLabelID = fsCorrectedInput;
                                        break;
                                    case 4:
                                        fiLabelMonth = Integer.parseInt(fsCorrectedInput);
                                        break;
                                    case 5:
                                        fiLabelYear = Integer.parseInt(fsCorrectedInput);
                                        break;
                                    case 6:
                                        ffLabelNestE = Float.parseFloat(fsCorrectedInput);
                                        break;
                                    case 7:
                                        ffLabelNestN = Float.parseFloat(fsCorrectedInput);
                                        break;
                                }
                            } else if (mainFrame.inFileWithCoords.isSRV()) {
                                // For a survival row 4 to 6 are the start day, month and year and
                                // 7 to 9 the end day, month and year. The Fate column is text and
                                // is not re-asked.
                                switch (fiLabelNumToRead) {
                                    case 1:
                                        fsLabelID = fsCorrectedInput;
                                        break;
                                    case 4:
                                        fiLabelStartDay = Integer.parseInt(fsCorrectedInput);
                                        break;
                                    case 5:
                                        fiLabelMonth = Integer.parseInt(fsCorrectedInput);
                                        break;
                                    case 6:
                                        fiLabelYear = Integer.parseInt(fsCorrectedInput);
                                        break;
                                    case 7:
                                        fiLabelEndDay = Integer.parseInt(fsCorrectedInput);
                                        break;
                                    case 8:
                                        fiLabelEndMonth = Integer.parseInt(fsCorrectedInput);
                                        break;
                                    case 9:
                                        fiLabelEndYear = Integer.parseInt(fsCorrectedInput);
                                        break;
                                }
                            }
                            // This line is reached once the parse in the matching case has not
                            // thrown. A cursor with no matching case also ends the loop, and that
                            // field keeps its preloaded value.
                            fbInputIsANumber = true;
                        }
                        catch (Exception e3) {
                            Err.boxUser(fsCorrectedInput + " still isn't an acceptable number either. Please try again.");
                        }
                    }//end while
                } //end if
            }


            // The setters run after the reads whether or not a read failed, so corrected, freshly
            // read and preloaded values all reach the file object for this row.
            mainFrame.inFileWithCoords.setLabelID(fsLabelID, changedRange);

            mainFrame.inFileWithCoords.setLabelAge(fsLabelAge, changedRange);

            //for vector files, if the row is followed by holes, mirror the change
            //in all rows below that are holes
            if (mainFrame.inFileWithCoords.isLOC()) {

                // All location fields are written for the edited row only, then the table is
                // rebuilt from the file object. The refill shows the cleaned ID in place of the
                // typed text, and its flag toggle stops it from re-entering this listener.
                mainFrame.inFileWithCoords.setLabelSex(fsLabelSex, changedRange);
                mainFrame.inFileWithCoords.setLabelMonth(fiLabelMonth, changedRange);
                mainFrame.inFileWithCoords.setLabelYear(fiLabelYear, changedRange);
                mainFrame.inFileWithCoords.setLabelNestE(ffLabelNestE, changedRange);
                mainFrame.inFileWithCoords.setLabelNestN(ffLabelNestN, changedRange);
                fillTableRangesLocation(true);

            } else if (mainFrame.inFileWithCoords.isSRV()) {
                // All eight survival fields are stored, including the fate code read as text,
                // before the table is rebuilt from stored values.
                mainFrame.inFileWithCoords.setLabelSex(fsLabelSex, changedRange);
                mainFrame.inFileWithCoords.setLabelStartDay(fiLabelStartDay, changedRange);
                mainFrame.inFileWithCoords.setLabelMonth(fiLabelMonth, changedRange);
                mainFrame.inFileWithCoords.setLabelYear(fiLabelYear, changedRange);
                mainFrame.inFileWithCoords.setLabelEndDay(fiLabelEndDay, changedRange);
                mainFrame.inFileWithCoords.setLabelEndMonth(fiLabelEndMonth, changedRange);
                mainFrame.inFileWithCoords.setLabelEndYear(fiLabelEndYear, changedRange);
                mainFrame.inFileWithCoords.setLabelFateCode(fsLabelFateCode, changedRange);
                fillTableRangesSurvival(true);

            } else {
                // Holes are stored as the rows directly after their polygon, so the loop walks
                // down from the edited row and stops at the first row that is not a hole. With a
                // polygon at row 3, holes at 4 and 5 and a polygon at 6, editing row 3 copies its
                // ID and age to rows 4 and 5 only.
                for (int holeRange = changedRange + 1; holeRange < jTableRanges.getRowCount(); holeRange++) {
                    if (mainFrame.inFileWithCoords.getIsHole(holeRange)) {
                        mainFrame.inFileWithCoords.setLabelID(fsLabelID, holeRange);
                        mainFrame.inFileWithCoords.setLabelAge(fsLabelAge, holeRange);
                    } else {
                        break;
                    }
                }
                fillTableRangesVector(true);
            }

            // Every fill method ends by selecting row 0, so the edited row is selected again and
            // scrolled into view. For location and vector files this selection change also refills
            // the locations table for that row.
            jTableRanges.setRowSelectionInterval(changedRange, changedRange);
            jTableRanges.scrollRectToVisible(new Rectangle(jTableRanges.getCellRect(changedRange, 0, true)));

        } catch (Exception ex) {
            // Any other exception is only printed. The method still goes on to repaint the map.
            System.out.println("Exception generated in jTableRangesChanged\n"
                    + "ExceptionPos " + fiExceptionPos + "\n" + ex);
        }
        // The repaint runs after a stored edit and after the outer catch, but not after the early
        // returns above.
        mainFrame.mapPanel.repaint();
    }

    /**
     * This listener is called each time the grid for the locations is edited.
     * <p>
     * It may be due to the operator pressing the add or delete buttons, but can
     * happen as a result of an edit using the cut paste functions of ExcelAdapter.
     */
    public void jTableLocationsChanged(TableModelEvent e) {
        // Nothing is written back until cbDataLoaded is set. fillTableLocations sets it before
        // filling, so the events of its own setDataVector calls do reach the checks below.
        if (!mainFrame.cbDataLoaded) {
            return;
        }

        // Row removals come from jButtonDeleteLocationMouseClicked, which already updates the file
        // object, so a DELETE event needs no write-back here.
        if (e.getType() == TableModelEvent.DELETE) { //ie rows have been deleted
            return;
        }

        // Type 0 is TableModelEvent.UPDATE. An update whose last row is -1 only prints a debug
        // notice, and processing carries on.
        if ((e.getLastRow() == -1) && (e.getType() == 0)) {
            if (Err.DEBUG) {
                System.out.println("## warning in jTableLocations changed, bit removed 7/9/05 to get paste to work");
            }
        }

        // Edge files are read-only here, so the map is only repainted.
        if (mainFrame.inFileWithCoords.isEDG()) {
            if (Err.DEBUG) {
                System.out.println("tableLocations listener disabled for edge files");
            }
            mainFrame.mapPanel.repaint();
            return;
        }
        // In a raster table the event column is the raster column and the row is the raster row.
        // Each changed cell is checked against the cell values the file already holds.
        if (mainFrame.inFileWithCoords.isRST()) {

            // Column -1 means every column changed, as after setDataVector. The raster image is
            // rebuilt, and the loop below then returns on its first pass without checking cells.
            int fix = e.getColumn();
            if (fix == -1) {
                mainFrame.inFileWithCoords.createRasterImage();
            }
            for (int fiy = e.getFirstRow(); fiy <= e.getLastRow(); fiy++) {
                if (fix == -1 || (fiy == -1)) {
                    return;
                }
                // The typed value must already be one of the file's raster cell values. Any other
                // value is put back to "0" in the table and is not stored in the file.
                int fiCellVal = Err.string2PositiveIntInc0(
                        jTableLocations.getValueAt(fiy, fix).toString(), "raster cell value");
                if (!mainFrame.inFileWithCoords.isThisARasterCellValue(fiCellVal)) {
                    Err.boxUser("The new raster cell value " + fiCellVal
                            + " is not one of those "
                            + "already stored in the file; it will be reset to 0.\n\nUse 'modify' to add cell values to the map.");
                    jTableLocations.setValueAt("0", fiy, fix);
                } else {
                    // The arguments go in the order value, column, row, matching
                    // rasterArray[row][column] as filled by fillTableLocations.
                    mainFrame.inFileWithCoords.setRasterCell(fiCellVal, fix, fiy);
                }
            }
            return;
        }

        if (e.getColumn() == 0) {
            return;  //ie the number column, which is not part of the coordinate data
        }
        float ffE = 0;
        float ffN = 0;

        // Coordinates are written into the range selected in the ranges table. The selection
        // listener keeps the locations table showing that range, so row k here is location k of
        // that range.
        int fiRangeNum = jTableRanges.getSelectedRow();
        int fiCoordNum;
        // The whole table is scanned from row 0 on every edit, not just the edited cell. The scan
        // stops at the first row with an empty E or N, so fiCoordNum ends as the number of leading
        // filled rows, and the gap check below starts from it.
        for (fiCoordNum = 0; fiCoordNum < jTableLocations.getRowCount(); fiCoordNum++) {
            if ((jTableLocations.getValueAt(fiCoordNum, 1) == null)
                    || (jTableLocations.getValueAt(fiCoordNum, 2) == null)) {
                break;
            }
            boolean fbEOKFlag = false;
            try {
                // A cell whose text is the word "null" is treated like an empty cell and also ends
                // the scan.
                if (jTableLocations.getValueAt(fiCoordNum, 1).toString().equals("null")) {
                    break;
                }
                ffE = Float.parseFloat(jTableLocations.getValueAt(fiCoordNum, 1).toString());
                // In location files a negative coordinate is rejected unless it is exactly -9, the
                // value the warning below tells users to set on both coordinates of a location to
                // be ignored. A value above 1E9 is rejected for every file type.
                if (mainFrame.inFileWithCoords.isLOC() && ((ffE < 0) && (ffE != -9))) {
                    throw new Exception();
                }
                if (ffE > 1E09F) {
                    throw new Exception();
                }
                // The flag records that E passed, so the catch knows whether E or N caused the
                // failure.
                fbEOKFlag = true;
                if (jTableLocations.getValueAt(fiCoordNum, 2).toString().equals("null")) {
                    break;
                }
                ffN = Float.parseFloat(jTableLocations.getValueAt(fiCoordNum, 2).toString());
                if (mainFrame.inFileWithCoords.isLOC() && ((ffN < 0) && (ffN != -9))) {
                    throw new Exception();	//they aren't allowed negative coords in a location file
                }
                if (ffN > 1E09F) {
                    throw new Exception();
                }
                // A row typed into the blank padding gets its one-based number written into column
                // 0 once both coordinates parse.
                if (jTableLocations.getValueAt(fiCoordNum, 0) == null) {
                    jTableLocations.setValueAt(new Integer(fiCoordNum + 1), fiCoordNum, 0);
                }
            } catch (Exception e2) {
                // The replacement is the constant "0", which always parses, so each while loop
                // below shows its warning once. It then writes 0 both to the variable and to the
                // failing cell.
                String fsCorrectedInput = "0";
                boolean fbInputIsANumber = false;
                // When E was the bad value, N is read after E is corrected; a bad N is set to 0.
                if (fbEOKFlag) //ie E was ok just N not
                {
                    while (!fbInputIsANumber) {
                        Err.boxWarningNoChoice("Coordinates cannot be negative. This coordinate will be\npositioned on the axis.");
                        fsCorrectedInput = "0";
                        try {
                            ffN = Float.parseFloat(fsCorrectedInput);
                            fbInputIsANumber = true;
                        }
                        catch (Exception e3) {
                            Err.boxUser(fsCorrectedInput + " still is nt an acceptable number. Please try again.");
                        }
                    }//end while
                    jTableLocations.setValueAt(fsCorrectedInput, fiCoordNum, 2);
                } //end if EOKflag
                else {
                    while (!fbInputIsANumber) {
                        Err.boxWarningNoChoice("Coordinates cannot be negative. This coordinate will be\npositioned on the axis.");
                        fsCorrectedInput = "0";
                        try {
                            ffE = Float.parseFloat(fsCorrectedInput);
                            fbInputIsANumber = true;
                        }
                        catch (Exception e3) {
                            Err.boxUser(fsCorrectedInput + " still is not an acceptable number. Please try again");
                        }
                    }//end while
                    // Once E is set to 0, the N cell is checked by the same rules. A bad N is then
                    // set to 0 in the variable and the cell without a second warning.
                    jTableLocations.setValueAt(fsCorrectedInput, fiCoordNum, 1);
                    try {
                        ffN = Float.parseFloat(jTableLocations.getValueAt(fiCoordNum, 2).toString());
                        if ((mainFrame.inFileWithCoords.isLOC() && ((ffN < 0) && (ffN != -9))) || (ffN > 1E09F)) {
                            throw new Exception();
                        }
                    } catch (Exception e5) {
                        ffN = 0;
                        jTableLocations.setValueAt("0", fiCoordNum, 2);
                    }
                } //end else
            }

            // The values are stored by index, so table row fiCoordNum becomes location fiCoordNum
            // of the selected range.
            mainFrame.inFileWithCoords.setE(fiRangeNum, fiCoordNum, ffE);
            mainFrame.inFileWithCoords.setN(fiRangeNum, fiCoordNum, ffN);

            //set the corresponding row of lav entries to the object version :
            for (int fiLAVNum = 0; fiLAVNum < mainFrame.inFileWithCoords.ciNumLAVs; fiLAVNum++) {

                Object foLAV = jTableLocations.getValueAt(fiCoordNum, fiLAVNum + 3);
                // An empty LAV cell is stored as -9.
                double fdLAV = -9;
                if (foLAV != null) {
                    boolean fbIsAFloat = false;
                    String fsCorrectedInput = null;
                    try {
                        fdLAV = Double.parseDouble(foLAV.toString());
                    } catch (Exception e4) {

                        //Loop round this basic error trap until a number is acquired
                        while (!fbIsAFloat) {
                            // A bad LAV, unlike a bad coordinate, is corrected by asking the user.
                            // The loop repeats until the input parses as a double, and Cancel
                            // stores -9.
                            fsCorrectedInput = JOptionPane.showInputDialog(
                                    "One of your Location Qualifying Variable entries is not a number\n"
                                    + "location number " + (fiCoordNum + 1) + ", LQV ("
                                    + mainFrame.inFileWithCoords.cs_LAVLabels[fiLAVNum] + ")= " + jTableLocations.getValueAt(fiCoordNum, fiLAVNum + 3)
                                    + "\n\nPlease enter the correct value here\n(Beware that pressing cancel will close this file without saving)");

                            //if cancel pressed set input to -9
                            if (fsCorrectedInput == null) {
                                fsCorrectedInput = "-9";
                            }
                            //see if this new number works
                            try {
                                fdLAV = Double.parseDouble(fsCorrectedInput);
                                fbIsAFloat = true;
                            }
                            catch (Exception e2) {
                                Err.boxUser(fsCorrectedInput + " still isn't an acceptable number either, try again");
                            }
                        }//end while
                        // The corrected text replaces the cell, so the table and the stored value
                        // agree.
                        jTableLocations.setValueAt(fsCorrectedInput, fiCoordNum, fiLAVNum + 3);
                    }
                }
                mainFrame.inFileWithCoords.setLAV(fiRangeNum, fiCoordNum, fiLAVNum, fdLAV);
            }
        } //if e was on the last row and new E or N were entered check that both have been
        // The test compares text, so E "-9" with N "350" gives the warning, while both "-9" or
        // neither "-9" pass. A value typed as "-9.0" does not count as -9 here.
        if ((e.getLastRow() != -1)
                && (jTableLocations.getValueAt(e.getLastRow(), 1) != null)
                && (jTableLocations.getValueAt(e.getLastRow(), 2) != null)
                && ((jTableLocations.getValueAt(e.getLastRow(), 1).toString().equals("-9")
                && !jTableLocations.getValueAt(e.getLastRow(), 2).toString().equals("-9"))
                || ((!jTableLocations.getValueAt(e.getLastRow(), 1).toString().equals("-9"))
                && jTableLocations.getValueAt(e.getLastRow(), 2).toString().equals("-9")))) {
            Err.boxWarningNoChoice("One of the coordinates in the edited location is -9. This is an illegal location\n"
                    + "and to avoid unpredictable results, we suggest either changing this\n"
                    + "coordinate to a positive number or, if the location is to be ignored,\n"
                    + "changing the other coordinate to -9.");
        }
        //about to check that we don't have a gap in the list of coords eg where e & n have been set to blank
        for (int fiRowNum = fiCoordNum + 1; fiRowNum < jTableLocations.getRowCount(); fiRowNum++) {
            // A filled E or N in any row past the first empty one means data sits after a gap.
            // With rows 0 to 4 filled, row 5 blank and row 6 filled, the message reports
            // coordinates 6 to 6. The method then returns before padding, extents and repaint.
            if ((jTableLocations.getValueAt(fiRowNum, 1) != null) || (jTableLocations.getValueAt(fiRowNum, 2) != null)) {
                Err.boxUser("There is a gap in your coordinate table data\n"
                        + "starting at coordinate number " + (fiCoordNum + 1) + "\n"
                        + "finishing at coordinate number " + fiRowNum + "\n"
                        + "Any data after this is not displayed in the map\n"
                        + "and will be lost if you change range\n"
                        + "Fill the gap to solve this problem");
                return;
            }
        }
        // The table is topped up so that 50 blank rows follow the range's stored points. With 12
        // locations and 55 rows the call adds 50 - (55 - 12) = 7 rows.
        addBlankRowsToTableLocations(50 - (jTableLocations.getRowCount() - mainFrame.inFileWithCoords.getNumLocs(fiRangeNum)));
        System.out.println(jTableLocations.getRowCount());

        // The extents are recomputed only after the points of this range are stored, then the map
        // is repainted with them.
        mainFrame.inFileWithCoords.checkAndSetRangeExtents(fiRangeNum);
        mainFrame.mapPanel.repaint();
    }

    /**
     * Action performed if the add button is pushed. It tells the bb object to
     * insert a new, empty range after the selected one and refills the range
     * table. If the following range is a hole, no range is added.
     */
    public void jButtonAddRangeActionPerformed(ActionEvent e) {
        mainFrame.closePopups();
        if (!mainFrame.cbDataLoaded) {
            Err.boxUser("No file loaded yet, use open or new first");
            return;
        }
        // With no selection getSelectedRow is -1, so the new range goes in at index 0.
        int fiNewRangeNum = jTableRanges.getSelectedRow() + 1;
        // An insert at index n + 1 is refused when that index is already a hole, because the new
        // range would separate the hole from the polygon above it.
        if ((fiNewRangeNum < mainFrame.inFileWithCoords.cvRanges.size())
                && (mainFrame.inFileWithCoords.getIsHole(jTableRanges.getSelectedRow() + 1))) {
            Err.boxWarningNoChoice("You cannot add a range between a hole and its boundary polygon");
            return;
        }
        // All the label setters below address fiNewRangeNum, so insertARange must run first to
        // create that row.
        mainFrame.inFileWithCoords.insertARange(fiNewRangeNum);
        // After insertARange, ciNumRangesInFile - 1 is used as the shape number of the new row and
        // ciNumRangesInFile as its ID text. A count of 6 gives shape number 5 and ID "6".
        int shapeNum = mainFrame.inFileWithCoords.ciNumRangesInFile - 1;
        mainFrame.inFileWithCoords.setRangeNumForEdges(shapeNum, fiNewRangeNum);
        // Text labels start as "?" and number labels as -9, the same placeholders the fill methods
        // put into a fresh table.
        if (mainFrame.inFileWithCoords.isLOC()) {
            mainFrame.inFileWithCoords.setLabelID(Integer.toString(mainFrame.inFileWithCoords.ciNumRangesInFile), fiNewRangeNum);
            mainFrame.inFileWithCoords.setLabelAge("?", fiNewRangeNum);
            mainFrame.inFileWithCoords.setLabelSex("?", fiNewRangeNum);
            mainFrame.inFileWithCoords.setLabelMonth(-9, fiNewRangeNum);
            mainFrame.inFileWithCoords.setLabelYear(-9, fiNewRangeNum);
            mainFrame.inFileWithCoords.setLabelNestE(-9.0, fiNewRangeNum);
            mainFrame.inFileWithCoords.setLabelNestN(-9.0, fiNewRangeNum);
            fillTableRangesLocation(true);
        } else if (mainFrame.inFileWithCoords.isSRV()) {
            mainFrame.inFileWithCoords.setLabelID(Integer.toString(mainFrame.inFileWithCoords.ciNumRangesInFile), fiNewRangeNum);
            mainFrame.inFileWithCoords.setLabelAge("?", fiNewRangeNum);
            mainFrame.inFileWithCoords.setLabelSex("?", fiNewRangeNum);
            mainFrame.inFileWithCoords.setLabelStartDay(-9, fiNewRangeNum);
            mainFrame.inFileWithCoords.setLabelMonth(-9, fiNewRangeNum);
            mainFrame.inFileWithCoords.setLabelYear(-9, fiNewRangeNum);
            mainFrame.inFileWithCoords.setLabelEndDay(-9, fiNewRangeNum);
            mainFrame.inFileWithCoords.setLabelEndMonth(-9, fiNewRangeNum);
            mainFrame.inFileWithCoords.setLabelEndYear(-9, fiNewRangeNum);
            mainFrame.inFileWithCoords.setLabelFateCode("?", fiNewRangeNum);
            fillTableRangesSurvival(true);
        } else {
            mainFrame.inFileWithCoords.setLabelID(Integer.toString(mainFrame.inFileWithCoords.ciNumRangesInFile), fiNewRangeNum);
            // Vector files store the category by index. Index 1 is the first entry of the combo
            // box built in fillTableRangesVector, which lists cs_AgeLabels from index 1.
            mainFrame.inFileWithCoords.setLabelAgeIndex(1, fiNewRangeNum);
            mainFrame.inFileWithCoords.setLabelSexIndex(1, fiNewRangeNum);
            fillTableRangesVector(true);
        }
        // The refill moves the selection to row 0, so the new row is selected again and scrolled
        // into view.
        jTableRanges.setRowSelectionInterval(fiNewRangeNum, fiNewRangeNum);
        jTableRanges.scrollRectToVisible(new Rectangle(jTableRanges.getCellRect(fiNewRangeNum, 0, true)));
    }

    /**
     * Action performed if the delete button is pushed. It tells the bb object
     * to delete the selected ranges and refills the range table. A range whose
     * holes are not all being deleted is kept.
     */
    public void jButtonDeleteRangeActionPerformed(ActionEvent e) {
        try {
            mainFrame.closePopups();

            // The confirmation is asked only while Err.WARNINGS_ON is set. Otherwise the delete
            // goes ahead at once.
            if (Err.WARNINGS_ON) {
                int fiOption = JOptionPane.showConfirmDialog(this, "This will remove the selected ranges from the display\n"
                        + "If you later save the file with the same name\n"
                        + "they will be deleted from the file too\n"
                        + "Do you wish to proceed ?", Err.getVersionName(), JOptionPane.YES_NO_OPTION);
                if (fiOption != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            // Deleting every element is refused, so at least one row remains for the row-0
            // selection that each fill method makes.
            if (jTableRanges.getSelectedRowCount() >= mainFrame.inFileWithCoords.ciNumElementsInFile) {
                Err.boxUser("<html>Rather than delete all the contents of a file "
                        + "click the <strong>new</strong> "
                        + "button if you want to create a new file</html>");
                return;
            }
            if (jTableRanges.getSelectedRowCount() == 0) {
                Err.boxBug("Please select a row to delete");
                return;
            }
            int fiSelectedRange = 0;
            // Selected rows are handled from the highest index down, so deleting one row does not
            // shift the indices of the selected rows still to come.
            for (int fiSelectionNum = jTableRanges.getSelectedRowCount() - 1; fiSelectionNum >= 0; fiSelectionNum--) {
                fiSelectedRange = jTableRanges.getSelectedRows()[fiSelectionNum];
                //check whether some of the holes may be left over because
                //they aren't all selected
                if (mainFrame.inFileWithCoords.getIsHole(fiSelectedRange)
                        || (fiSelectedRange >= mainFrame.inFileWithCoords.cvRanges.size() - 1)
                        || !mainFrame.inFileWithCoords.getIsHole(fiSelectedRange + 1)) {
                    mainFrame.inFileWithCoords.deleteThisRange(fiSelectedRange);
                } else {
                    // The range is named by its shape number plus one, the numbering shown in the
                    // first column of the vector tables.
                    Err.boxWarningNoChoice("Range " + (1 + mainFrame.inFileWithCoords.getRangeNumForEdges(fiSelectedRange))
                            + " has holes that are not being deleted. It "
                            + "cannot be deleted until they are.");
                }
            }
            //see which type of file and call the appropriate fillTable function
            if ((mainFrame.inFileWithCoords.isVEC())) {
                //update the range nums for each element
                mainFrame.inFileWithCoords.updateShapeNums();
                //Fill ranges tables
                fillTableRangesVector(true);
            } else if (mainFrame.inFileWithCoords.isSRV()) {
                fillTableRangesSurvival(true);
            } else {
                fillTableRangesLocation(true);
            }
            // fiSelectedRange ends as the lowest selected row. That index is selected again, or
            // the last row if the list is now shorter. Deleting rows 8 and 9 of 10 leaves 8
            // elements, so row 7 is selected.
            if (fiSelectedRange >= mainFrame.inFileWithCoords.ciNumElementsInFile) {
                jTableRanges.setRowSelectionInterval(mainFrame.inFileWithCoords.ciNumElementsInFile - 1,
                        mainFrame.inFileWithCoords.ciNumElementsInFile - 1);
            } else {
                jTableRanges.setRowSelectionInterval(fiSelectedRange, fiSelectedRange);
            }
        } catch (Exception ex) {
            System.out.println("Exception generated in jButtonDeleteRangeActionPerformed()\n" + ex);
        }
    }

    /**
     * Action performed if the Hole button is pushed. It tells the bb object to
     * insert a new, empty range after the selected one and refills the range
     * table. It also sets the isHole field of the File for this range to true.
     * It copies the label ID and age of the previous range to make
     * sure the hole has the same range name label as the polygon on which it lies
     */
    public void jButtonHoleActionPerformed(ActionEvent e) {
        // The hole goes directly after the selected row and takes that row's shape number. This
        // lets the code that walks down from a polygon, in jTableRangesChanged and the delete
        // check, find it as one of that polygon's holes.
        int fiNewRangeNum = jTableRanges.getSelectedRow() + 1;
        mainFrame.inFileWithCoords.insertARange(fiNewRangeNum);
        int shapeNum = mainFrame.inFileWithCoords.getRangeNumForEdges(fiNewRangeNum - 1);

        mainFrame.inFileWithCoords.setRangeNumForEdges(shapeNum, fiNewRangeNum);

        mainFrame.inFileWithCoords.setIsHole(true, fiNewRangeNum);


        // The ID and age are copied from the row above, so the hole shows the same label as its
        // polygon.
        mainFrame.inFileWithCoords.setLabelID(mainFrame.inFileWithCoords.getLabelID(fiNewRangeNum - 1), fiNewRangeNum);

        mainFrame.inFileWithCoords.setLabelAge(mainFrame.inFileWithCoords.getLabelAge(fiNewRangeNum - 1), fiNewRangeNum);
        // The range count is lowered by one because the new row shares the shape number of the row
        // above instead of being a range of its own.
        mainFrame.inFileWithCoords.ciNumRangesInFile--;
        fillTableRangesVector(true);
        jTableRanges.setRowSelectionInterval(fiNewRangeNum, fiNewRangeNum);
        jTableRanges.scrollRectToVisible(new Rectangle(jTableRanges.getCellRect(fiNewRangeNum, 0, true)));
    }

    /**
     * Action performed if the delete button for the locations (coordinate pairs)
     * is pushed. It removes the selected rows and tells the bb object to delete
     * the marked coordinate pairs for this range.
     */
    public void jButtonDeleteLocationMouseClicked(MouseEvent e) {
        int fiSelectedLocation = 0;
        mainFrame.closePopups();

        if (Err.WARNINGS_ON) {
            int fiOption = JOptionPane.showConfirmDialog(this, "This will remove the selected locations from the display\n"
                    + "If you later save the file with the same name\n"
                    + "they will be deleted from the file too\n"
                    + "Do you wish to proceed ?", Err.getVersionName(), JOptionPane.YES_NO_OPTION);
            if (fiOption != JOptionPane.YES_OPTION) {
                return;
            }
        }
        if (jTableLocations.getSelectedRowCount() == 0) {
            Err.boxWarning("Please select rows for deletion");
            return;
        }
        //report the range and coord number to the BB object
        //(remember that range and location array numbers start at 0)
        int fiSelectedRange = jTableRanges.getSelectedRow();
        int fiNumLocs = 0;
        // Rows go from the highest selected index down, so each removeRow leaves lower indices
        // valid. A row is removed from the file object only if its index is below the stored
        // count. With 10 points and rows 3 and 12 selected, row 12 leaves only the table and row 3
        // leaves both.
        for (int fiSelectionNum = jTableLocations.getSelectedRowCount() - 1; fiSelectionNum >= 0; fiSelectionNum--) {
            fiSelectedLocation = jTableLocations.getSelectedRows()[fiSelectionNum];
            defaultTableModelLocations.removeRow(fiSelectedLocation);
            fiNumLocs = mainFrame.inFileWithCoords.getNumLocs(fiSelectedRange);
            if ((fiNumLocs != 0) && (fiSelectedLocation < fiNumLocs)) {
                mainFrame.inFileWithCoords.deleteLocationFromRange(fiSelectedLocation, fiSelectedRange);
            }
        }
        // The selection moves to the row now at the lowest deleted position, or to the last point
        // if that position is past the end. Nothing is selected once the range has no points.
        fiNumLocs = mainFrame.inFileWithCoords.getNumLocs(fiSelectedRange);
        if (fiNumLocs != 0)
        {
            if (fiSelectedLocation >= fiNumLocs)
            {
                jTableLocations.setRowSelectionInterval(fiNumLocs - 1, fiNumLocs - 1);
            } else {
                jTableLocations.setRowSelectionInterval(fiSelectedLocation, fiSelectedLocation);
            }
        }
        //now fill the gap in the locations table with blanks
        addBlankRowsToTableLocations(50 - (jTableLocations.getRowCount() - mainFrame.inFileWithCoords.getNumLocs(fiSelectedRange)));
    }

    /**
     * Generate the ranges window GUI.
     */
    private void createControls() {

        jLabelRanges.setSize(new Dimension(90, 20));
        jLabelRanges.setVisible(true);
        jLabelRanges.setText("No data loaded");
        jLabelRanges.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabelRanges.setHorizontalAlignment(SwingConstants.LEFT);

        jButtonAddRange.setMaximumSize(new Dimension(90, 20));
        jButtonAddRange.setEnabled(true);
        // The edit buttons start hidden. modifyComponentsForFileType shows the ones that suit the
        // loaded file.
        jButtonAddRange.setVisible(false);
        jButtonAddRange.setText("add");
        
        // Each button only forwards to its handler method, so the handlers can also be called
        // directly.
        jButtonAddRange.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonAddRangeActionPerformed(e);
            }
        });
        jButtonDeleteRange.setMaximumSize(new Dimension(110, 20));
        jButtonDeleteRange.setEnabled(true);
        jButtonDeleteRange.setVisible(false);
        jButtonDeleteRange.setText("delete");
        jButtonDeleteRange.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonDeleteRangeActionPerformed(e);
            }
        });
        jButtonHole.setMaximumSize(new Dimension(110, 20));
        jButtonHole.setEnabled(true);
        jButtonHole.setVisible(false);
        jButtonHole.setText("hole");
        jButtonHole.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonHoleActionPerformed(e);
            }
        });
        // holeSpacing is the gap after the hole button, and it is shown and hidden together with
        // that button.
        holeSpacing.setVisible(false);
        JPanel rangeButtonPane = new JPanel();

        // In each button row the label sits at the left, horizontal glue pushes the buttons to the
        // right, and a 10-pixel rigid area separates add from the next button.
        rangeButtonPane.setLayout(new BoxLayout(rangeButtonPane, BoxLayout.LINE_AXIS));
        rangeButtonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        rangeButtonPane.add(jLabelRanges);
        rangeButtonPane.add(Box.createHorizontalGlue());
        rangeButtonPane.add(jButtonAddRange);
        rangeButtonPane.add(Box.createRigidArea(new Dimension(10, 0)));
        rangeButtonPane.add(jButtonHole);
        rangeButtonPane.add(holeSpacing);
        rangeButtonPane.add(jButtonDeleteRange);
        rangeButtonPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(rangeButtonPane);

        jScrollPaneRanges.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        // 120 pixels is the default height. modifyComponentsForFileType resets it and enlarges it
        // for large rasters, RADA and survival files.
        jScrollPaneRanges.setPreferredSize(new Dimension(1000, 120));
        jScrollPaneRanges.setMaximumSize(new Dimension(1000, 120));
        jScrollPaneRanges.setVisible(true);
        jScrollPaneRanges.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(jScrollPaneRanges);


        jLabelLocations.setSize(new Dimension(90, 20));
        jLabelLocations.setVisible(false);
        jLabelLocations.setText("Locations");
        jLabelLocations.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabelLocations.setHorizontalAlignment(SwingConstants.LEFT);

        jButtonAddLocationRows.setMaximumSize(new Dimension(90, 20));
        jButtonAddLocationRows.setEnabled(true);
        jButtonAddLocationRows.setVisible(false);
        jButtonAddLocationRows.setText("add");

        jButtonDeleteLocation.setMaximumSize(new Dimension(110, 20));
        jButtonDeleteLocation.setEnabled(true);
        jButtonDeleteLocation.setVisible(false);
        jButtonDeleteLocation.setText("delete");
        jButtonDeleteLocation.setToolTipText("Delete selected rows");
        // This button is driven by mouseClicked, so its handler receives a MouseEvent rather than
        // an ActionEvent.
        jButtonDeleteLocation.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                jButtonDeleteLocationMouseClicked(e);
            }
        });
        JPanel locationButtonPane = new JPanel();
        locationButtonPane.setLayout(new BoxLayout(locationButtonPane, BoxLayout.LINE_AXIS));
        locationButtonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        locationButtonPane.add(jLabelLocations);
        locationButtonPane.add(Box.createHorizontalGlue());
        locationButtonPane.add(jButtonAddLocationRows);
        locationButtonPane.add(Box.createRigidArea(new Dimension(10, 0)));
        locationButtonPane.add(jButtonDeleteLocation);
        locationButtonPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(locationButtonPane);

        jScrollPaneLocations.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        jScrollPaneLocations.setVisible(true);
        jScrollPaneLocations.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(jScrollPaneLocations);

        //Create the table which will appear in the scroll pane for range descriptions
        createTableRanges();
        // The message label is added below the tables and stays hidden until the survival cases of
        // modifyComponentsForFileType show it.
        jLabelRangeDataMessage.setAlignmentX(Component.LEFT_ALIGNMENT);
        jLabelRangeDataMessage.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        add(jLabelRangeDataMessage);

        jLabelChart.setSize(new Dimension(90, 20));
        jLabelChart.setVisible(true);
        jLabelChart.setText("Chart Label");
        jLabelChart.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabelChart.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonChart.setMaximumSize(new Dimension(110, 20));
        jButtonChart.setVisible(true);
        jButtonChart.setText("display");
        // The display button calls showChart, which first closes any open chart dialog.
        jButtonChart.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showChart();
            }
        });
        chartButtonPane.setLayout(new BoxLayout(chartButtonPane, BoxLayout.LINE_AXIS));
        chartButtonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        chartButtonPane.add(jLabelChart);
        chartButtonPane.add(Box.createHorizontalGlue());

        chartButtonPane.add(jButtonChart);
        // The chart row stays hidden until showChart reads a stats file.
        chartButtonPane.setVisible(false);
        chartButtonPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(chartButtonPane);
    }

    /**
     * When a new file is opened its table and buttons are modified appropriately
     */
    public void modifyComponentsForFileType(int aiFileType) {
        try {
            if (Err.DEBUG) {
                System.out.println("In modifyComponentsForFileType file type ="
                        + aiFileType + " csFileTypeChosen = " + mainFrame.csFileTypeChosen);
            }

            // Several type codes are folded onto the one whose layout they share before the
            // switch: 10 to 19 become 10, 5 becomes 4, 6 becomes 1 and 7 becomes 2.
            if ((aiFileType >= 10) && (aiFileType <= 19)) {
                aiFileType = 10;
            } else if (aiFileType == 5) {
                aiFileType = 4;
            } else if (aiFileType == 6)
            {
                aiFileType = 1;
            } else if (aiFileType == 7)
            {
                aiFileType = 2;
            }

            // Every control is first reset to the hidden "No data loaded" state, so each case
            // below only has to show its own controls. When no data is loaded the method stops
            // after this reset.
            jLabelRanges.setVisible(true);
            jLabelRanges.setText("No data loaded");
            jLabelLocations.setVisible(false);
            jScrollPaneRanges.setVisible(false);
            jScrollPaneRanges.setPreferredSize(new Dimension(1000, 120));
            jScrollPaneRanges.setMaximumSize(new Dimension(1000, 120));
            jScrollPaneLocations.setVisible(false);
            chartButtonPane.setVisible(false);
            jButtonAddRange.setVisible(false);
            jButtonDeleteRange.setVisible(false);
            jButtonHole.setVisible(false);
            holeSpacing.setVisible(false);
            jButtonDeleteLocation.setVisible(false);
            jButtonAddLocationRows.setVisible(false);
            jLabelRangeDataMessage.setVisible(false);

            // A chart left from the previous file is disposed.
            if (chartFrame != null) {
                chartFrame.dispose();
                chartFrame = null;
            }
            if (mainFrame.cbDataLoaded) {
                jTableRanges.setVisible(true);
                jTableLocations.setVisible(true);
                // Multiple selection is the default. The raster, RADA and survival cases switch to
                // single selection.
                jTableRanges.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

                // When a stats file name is set, the whole ranges table is made read-only and grey
                // and the chart is opened before the per-type case runs.
                if (mainFrame.csStatsFileName != "none")
                {
                    defaultTableModelRanges.setWholeTableNonEditable(true);
                    AndyTableModel.setWholeTableColour(jTableRanges, Color.lightGray);
                    showChart();
                }
                switch (aiFileType) {
                    case 0:
                        jLabelRanges.setText("Ranges");
                        jLabelLocations.setText("Locations");
                        jLabelLocations.setVisible(true);
                        // For type 0 the add and delete buttons are shown only when there is no
                        // stats file, so result tables from an analysis cannot be edited.
                        if (mainFrame.csStatsFileName == "none")
                        {
                            jButtonAddRange.setText("add");
                            jButtonAddRange.setToolTipText("Add a range after the currently selected one and edit its details in the grid");
                            jButtonDeleteRange.setText("delete");
                            jButtonDeleteRange.setToolTipText("Delete the selected ranges");
                            jButtonDeleteLocation.setText("delete");
                            jButtonDeleteLocation.setToolTipText("Delete the selected locations. Add new locations by holding down the CTRL key and clicking on map or by typing or pasting into the grid.");
                            jButtonAddRange.setVisible(true);
                            jButtonDeleteRange.setVisible(true);
                            jButtonDeleteLocation.setVisible(true);
                        }
                        jScrollPaneRanges.setVisible(true);
                        jScrollPaneLocations.setVisible(true);
                        return;

                    case 1:
                        jLabelRanges.setText("Lines");
                        jLabelLocations.setText("Line Vertices");
                        jButtonAddRange.setText("add");
                        jButtonAddRange.setToolTipText("Add a line after the currently selected one and edit its details in the grid");
                        jButtonDeleteRange.setText("delete");
                        jButtonDeleteRange.setToolTipText("Delete the selected line");
                        jButtonDeleteLocation.setText("delete");
                        jButtonDeleteLocation.setToolTipText("Delete the selected line vertices. Add new vertices by holding down the CTRL key and clicking on map or by typing or pasting into the grid.");
                        jLabelRanges.setVisible(true);
                        jLabelLocations.setVisible(true);
                        jButtonAddRange.setVisible(true);
                        jButtonDeleteRange.setVisible(true);
                        jButtonDeleteLocation.setVisible(true);
                        jScrollPaneRanges.setVisible(true);
                        jScrollPaneLocations.setVisible(true);
                        return;

                    case 2:
                        jLabelRanges.setText("Shapes");
                        jLabelLocations.setText("Shape Vertices");
                        jButtonAddRange.setText("add");
                        jButtonAddRange.setToolTipText("Add a shape after the currently selected one and edit its details in the grid");
                        jButtonDeleteRange.setText("delete");
                        jButtonDeleteRange.setToolTipText("Delete the selected shape");
                        jButtonDeleteLocation.setText("delete");
                        jButtonDeleteLocation.setToolTipText("Delete the selected shape vertices. Add new vertices by holding down the CTRL key and clicking on map or by typing or pasting into the grid.");
                        jButtonHole.setVisible(true);
                        jButtonHole.setToolTipText("Add a hole and draw it as you would a polygon. Be careful to keep the hole inside its boundary polygon.");
                        holeSpacing.setVisible(true);
                        jLabelRanges.setVisible(true);
                        jLabelLocations.setVisible(true);
                        jButtonAddRange.setVisible(true);
                        jButtonDeleteRange.setVisible(true);
                        jButtonDeleteLocation.setVisible(true);
                        jScrollPaneRanges.setVisible(true);
                        jScrollPaneLocations.setVisible(true);
                        return;

                    // For rasters above the isLargeRaster limit the cell table stays hidden, and
                    // the ranges pane grows to 300 pixels instead.
                    case 3:
                        jLabelRanges.setText("Map Categories");
                        jLabelRanges.setVisible(true);
                        jScrollPaneRanges.setVisible(true);
                        jTableRanges.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                        if (!this.isLargeRaster()) {
                            jLabelLocations.setText("Raster Cell Values");
                            jLabelLocations.setVisible(true);
                            jScrollPaneLocations.setVisible(true);
                        } else {
                            jScrollPaneRanges.setPreferredSize(new Dimension(1000, 300));
                            jScrollPaneRanges.setMaximumSize(new Dimension(1000, 300));
                            jLabelLocations.setText("The raster is too large for cell table");
                            jLabelLocations.setVisible(true);
                        }
                        return;
                    case 4:
                        jLabelRanges.setText("Point Groups");
                        jLabelLocations.setText("Points");
                        jButtonAddRange.setText("add");
                        jButtonAddRange.setToolTipText("Add a point group after the currently selected one and edit its details in the grid");
                        jButtonDeleteRange.setText("delete");
                        jButtonDeleteRange.setToolTipText("Delete the selected group");
                        jButtonDeleteLocation.setText("delete");
                        jButtonDeleteLocation.setToolTipText("Delete the selected points. Add new points by holding down the CTRL key and clicking on map or by typing or pasting into the grid.");
                        jLabelRanges.setVisible(true);
                        jLabelLocations.setVisible(true);
                        jButtonAddRange.setVisible(true);
                        jButtonDeleteRange.setVisible(true);
                        jButtonDeleteLocation.setVisible(true);
                        jScrollPaneRanges.setVisible(true);
                        jScrollPaneLocations.setVisible(true);
                        return;
                    case 10:
                        jLabelRanges.setText("Edge Shapes");
                        jLabelLocations.setText("Edge Vertices");
                        // Edge files are shown read-only and grey in both tables.
                        defaultTableModelRanges.setWholeTableNonEditable(true);
                        defaultTableModelLocations.setWholeTableNonEditable(true);
                        AndyTableModel.setWholeTableColour(jTableRanges, Color.lightGray);
                        AndyTableModel.setWholeTableColour(jTableLocations, Color.lightGray);
                        jLabelLocations.setVisible(true);
                        jScrollPaneRanges.setVisible(true);
                        jScrollPaneLocations.setVisible(true);
                        return;
                    // An image file only changes the label text. Both tables stay hidden.
                    case 777:
                        jLabelRanges.setText("Image file loaded. Press modify to realign.");
                        return;
                    case 778:
                        jLabelRanges.setText("RADA Habitat Cores");
                        jLabelRanges.setVisible(true);
                        jScrollPaneRanges.setVisible(true);
                        jTableRanges.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                        // A preferred and maximum height of 10000 lets the ranges pane take all
                        // the vertical space the BoxLayout has left.
                        jScrollPaneRanges.setPreferredSize(new Dimension(1000, 10000));
                        jScrollPaneRanges.setMaximumSize(new Dimension(1000, 10000));
                        return;
                    case 800:
                        jLabelRanges.setText("Animal Survival");
                        jLabelRanges.setVisible(true);
                        jScrollPaneRanges.setVisible(true);
                        jTableRanges.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                        jScrollPaneRanges.setPreferredSize(new Dimension(1000, 10000));
                        jScrollPaneRanges.setMaximumSize(new Dimension(1000, 10000));
                        jButtonAddRange.setText("add");
                        jButtonAddRange.setToolTipText("Add a shape after the currently selected one and edit its details in the grid");
                        jButtonAddRange.setVisible(true);
                        jButtonDeleteRange.setText("delete");
                        jButtonDeleteRange.setToolTipText("Delete the selected shape");
                        jButtonDeleteRange.setVisible(true);

                        //there is no break here
                    case 801:
                        // Type 800 falls through into this case, so for it the "Animal Survival"
                        // text is replaced by "Kaplan Meier Survival" and the message is shown
                        // after its add and delete buttons.
                        jLabelRanges.setText("Kaplan Meier Survival");
                        jLabelRangeDataMessage.setVisible(true);
                        jLabelRangeDataMessage.setText("<html>This analysis has no range data. Click "
                                + "<b>display</b> to redisplay the survival plot.</html>");
                }
            } //if DataLoaded

        } catch (Exception e) {
            Err.boxBug("problem in modifyComponentsForFileType\n" + e.toString());
        }
    }

    /*************************************************
     * This function creates the range window (table)
     * ***********************************************
     */
    public void createTableRanges() {
        if (Err.DEBUG) {
            System.out.println("in createTableRanges");
        }
        // These eight headings are the location-file layout that fillTableRangesLocation installs
        // and jTableRangesChanged reads. The other fill methods pass their own heading vectors.
        cvColumnLabelsRanges.clear();
        cvColumnLabelsRanges.addElement("No.");
        cvColumnLabelsRanges.addElement("ID");
        cvColumnLabelsRanges.addElement("Age");
        cvColumnLabelsRanges.addElement("Sex");
        cvColumnLabelsRanges.addElement("Month");
        cvColumnLabelsRanges.addElement("Year");
        cvColumnLabelsRanges.addElement("focalE");
        cvColumnLabelsRanges.addElement("focalN");

        jTableRanges.setModel(defaultTableModelRanges);
        jTableRanges.getTableHeader().setReorderingAllowed(false);
        jScrollPaneRanges.getViewport().add(jTableRanges);
        jTableRanges.setVisible(true);
        // The edit listener is attached once to defaultTableModelRanges. The fill methods replace
        // its rows with setDataVector and keep the same model, so the listener stays in place.
        defaultTableModelRanges.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                jTableRangesChanged(e);
            }
        });


        //ListSelectionListener - this is called when selection changes in the Ranges table
        ListSelectionModel jTableRangesSelectionModel = jTableRanges.getSelectionModel();
        jTableRangesSelectionModel.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {

                try {
                    if (Err.DEBUG) {
                        System.out.println("jTableRanges selection changed - should display range "
                                + jTableRanges.getSelectedRow());
                    }
                    //if we have selected a row then display its contents, else
                    //reselect a row so that something is displayed

                    if (!e.getValueIsAdjusting() && (jTableRanges.getRowCount() > 0)) {
                        // For file kinds whose rows have points, a settled selection refills the
                        // locations table for the first selected row and repaints an open chart.
                        // Raster, RADA and survival rows have no per-row points, so nothing is
                        // refilled for them.
                        if ((jTableRanges.getSelectedRow() >= 0)
                                && !mainFrame.inFileWithCoords.isRST()
                                && !mainFrame.inFileWithCoords.isRDA()
                                && !mainFrame.inFileWithCoords.isSRV()) {
                            fillTableLocations(jTableRanges.getSelectedRow());
                            if (panelChart != null) {
                                panelChart.repaint();
                            }
                        } else if (jTableRanges.getSelectedRow() == -1) {
                            int fiRowToSelect = jTableRanges.getSelectionModel().getAnchorSelectionIndex();
                            if (fiRowToSelect >= jTableRanges.getRowCount()) {
                                fiRowToSelect = jTableRanges.getRowCount() - 1;
                            }
                            if (fiRowToSelect < 0) {
                                fiRowToSelect = 0;
                            }
                            if (Err.DEBUG) {
                                System.out.println("##about to try to set selected row in tableRanges to :" + fiRowToSelect);
                            }
                            jTableRanges.setRowSelectionInterval(fiRowToSelect, fiRowToSelect);
                        }
                    }
                } catch (Exception ex) {
                    Err.boxBug("Exception generated in TableRangesSelection Listener\n" + ex);
                }
            }
        });

        // The number column is made read-only once here, and the fill methods only set columns
        // from 1 upward.
        defaultTableModelRanges.setColumnEditability(0, false);
    }

    /**
     * Builds one row per category, from 0 to ciNumCategories inclusive, so a file with 4
     * categories gives 5 rows of cell value, label, habitat group and colour.
     */
    public void fillTableRangesRaster() {
        if (Err.DEBUG) {
            System.out.println("in fillTableRangesRaster");
        }
        Vector fvRows = new Vector();
        if (Err.DEBUG) {
            System.out.println("Num cell values = " + mainFrame.inFileWithCoords.ciNumCategories);
        }
        int fiNumCellValues = mainFrame.inFileWithCoords.ciNumCategories;
        for (int fiCellValNum = 0; fiCellValNum <= fiNumCellValues; fiCellValNum++) {
            Vector fvRowContents = new Vector();
            // When cvRasterCellVals has fewer entries than the row index, the row shows its own
            // index as the cell value and a warning is printed.
            if (mainFrame.inFileWithCoords.cvRasterCellVals.size() <= fiCellValNum) {
                System.out.println("*Warning* cvRasterCellVals.size()=" + mainFrame.inFileWithCoords.cvRasterCellVals.size());
                fvRowContents.addElement(new Integer(fiCellValNum));
            } else {
                if (Err.DEBUG) {
                    System.out.println(" adding cellVal catnum=" + fiCellValNum + " cellval=" + mainFrame.inFileWithCoords.cvRasterCellVals.elementAt(fiCellValNum));
                }
                fvRowContents.addElement(mainFrame.inFileWithCoords.cvRasterCellVals.elementAt(fiCellValNum));
            }
            // The label comes from cs_AgeLabels at the category index. The colour comes from
            // cs_SexLabels at the same index, as text that Colour.javaColorFromString turns into a
            // Color.
            String fsLabel = mainFrame.inFileWithCoords.cs_AgeLabels[fiCellValNum];
            fvRowContents.addElement(fsLabel);
            fvRowContents.addElement(mainFrame.inFileWithCoords.cvRasterCellValCats.elementAt(fiCellValNum));
            if (Err.DEBUG) {
                System.out.println(" colour = " + mainFrame.inFileWithCoords.cs_SexLabels[fiCellValNum]);
            }

            fsLabel = mainFrame.inFileWithCoords.cs_SexLabels[fiCellValNum];
            Color color = Colour.javaColorFromString(fsLabel);
            fvRowContents.addElement(color);
            fvRows.addElement(fvRowContents);
        }
        Vector fvMapTableHeadings = new Vector();
        fvMapTableHeadings.add("Cell Value");
        fvMapTableHeadings.add("Label");
        fvMapTableHeadings.add("Hab. group");
        fvMapTableHeadings.add("Colour");
        // This setDataVector is not wrapped in allowRangeTableUpdate. Its events are dropped by
        // the -1 row and raster checks in jTableRangesChanged.
        defaultTableModelRanges.setDataVector(fvRows, fvMapTableHeadings);

        // The raster cell table is filled once here, because the ranges selection listener does
        // not refill it for rasters.
        fillTableLocations(0);
        // Column 3 draws its Color through ColorRenderer. Columns 1 to 3 are made read-only here,
        // and column 0 was made read-only in createTableRanges.
        TableColumn tableColumnColor = jTableRanges.getColumnModel().getColumn(3);
        tableColumnColor.setCellRenderer(new ColorRenderer(true));
        defaultTableModelRanges.setColumnEditability(3, false);
        defaultTableModelRanges.setColumnEditability(1, false);
        defaultTableModelRanges.setColumnEditability(2, false);
        AndyTableModel.setTableColumnColour(jTableRanges, 1, Color.lightGray);
        AndyTableModel.setTableColumnColour(jTableRanges, 2, Color.lightGray);
        AndyTableModel.setTableColumnColour(jTableRanges, 0, Color.lightGray);
    }

    /**
     * Reading from the file gives one row per element. The No. column counts only polygons, and
     * each hole repeats its polygon's number with "(hole)": polygon, hole, polygon shows "1",
     * "1(hole)", "2". Without the file a single row is built with ID 1 and the first age label.
     */
    public void fillTableRangesVector(boolean abFromFile) {
        if (Err.DEBUG) {
            System.out.println("in fillTableRangesVector");
        }
        Vector fvRows = new Vector();
        if (abFromFile) {
            int fiNumPolys = mainFrame.inFileWithCoords.ciNumElementsInFile;
            int rangeId = 0;

            for (int fiPolyNum = 0; fiPolyNum < fiNumPolys; fiPolyNum++) {
                Vector fvRowContents = new Vector();
                String holeString = "";
                if (mainFrame.inFileWithCoords.getIsHole(fiPolyNum)) {
                    holeString += "(hole)";
                } else {
                    rangeId += 1;
                }
                String fsCol0 = "" + rangeId + holeString;
                fvRowContents.addElement(fsCol0);
                String fsID = mainFrame.inFileWithCoords.getLabelID(fiPolyNum);
                fvRowContents.addElement(fsID);
                fvRowContents.addElement(mainFrame.inFileWithCoords.getLabelAge(fiPolyNum));
                fvRows.addElement(fvRowContents);
            }
        } else {
            int fiNumPolys = 1;
            for (int fiPolyNum = 0; fiPolyNum < fiNumPolys; fiPolyNum++) {
                Vector fvRowContents = new Vector();
                fvRowContents.addElement(new Integer(fiPolyNum + 1));
                fvRowContents.addElement(new Integer(fiPolyNum + 1));

                fvRowContents.addElement(mainFrame.inFileWithCoords.cs_AgeLabels[0]);
                fvRows.addElement(fvRowContents);
            }
        }
        Vector fvMapTableHeadings = new Vector();
        fvMapTableHeadings.add("No.");
        fvMapTableHeadings.add("ID");
        fvMapTableHeadings.add("Category");
        allowRangeTableUpdate = false;
        defaultTableModelRanges.setDataVector(fvRows, fvMapTableHeadings);
        allowRangeTableUpdate = true;
        // The Category column is edited through a combo box of cs_AgeLabels 1 to ciNumCategories,
        // so index 0 is never offered.
        TableColumn labelColumn = jTableRanges.getColumnModel().getColumn(2);
        JComboBox comboBox = new JComboBox();
        for (int fiCat = 1; fiCat <= mainFrame.inFileWithCoords.ciNumCategories; fiCat++) {
            comboBox.addItem(mainFrame.inFileWithCoords.cs_AgeLabels[fiCat]);
        }
        labelColumn.setCellEditor(new DefaultCellEditor(comboBox));
        // Only ID and Category are made editable, the two columns jTableRangesChanged reads for
        // vector files.
        for (int fiEditableColNum = 1; fiEditableColNum < 3; fiEditableColNum++) {
            defaultTableModelRanges.setColumnEditability(fiEditableColNum, true);
        }
        jTableRanges.setRowSelectionInterval(0, 0);
        AndyTableModel.setTableColumnColour(jTableRanges, 0, Color.lightGray);
    }

    /**
     * Builds one row per element, numbered by shape number plus one, with "(hole)" added for
     * holes. Only a build from the file is expected, and any other call reports a bug.
     */
    public void fillTableRangesEdgesPaths(boolean abFromFile) {
        if (Err.DEBUG) {
            System.out.println("in fillTableRangesEdgesPaths");
        }
        Vector fvRows = new Vector();
        if (abFromFile) {
            int fiNumPolys = mainFrame.inFileWithCoords.ciNumElementsInFile;
            for (int fiPolyNum = 0; fiPolyNum < fiNumPolys; fiPolyNum++) {
                Vector fvRowContents = new Vector();
                String fsCol0 = "" + (1 + mainFrame.inFileWithCoords.getRangeNumForEdges(fiPolyNum));
                if (mainFrame.inFileWithCoords.getIsHole(fiPolyNum)) {
                    fsCol0 = fsCol0 + "(hole)";
                }
                fvRowContents.addElement(fsCol0);
                fvRowContents.addElement(mainFrame.inFileWithCoords.getLabelID(fiPolyNum));
                fvRowContents.addElement(new String(mainFrame.inFileWithCoords.getLabelAge(fiPolyNum)));
                fvRowContents.addElement(new String(mainFrame.inFileWithCoords.getLabelSex(fiPolyNum)));

                // getCorePercent gives a whole number, shown with a percent sign, so 95 appears as
                // "95%".
                String fsLabel = mainFrame.inFileWithCoords.getCorePercent(fiPolyNum) + "%";
                fvRowContents.addElement(fsLabel);
                fvRows.addElement(fvRowContents);
            }

        } else {
            Err.boxBug("Trying to set up an edge file from scratch in DataEntry "
                    + "and that shouldn't happen");
        }

        Vector fvTableHeadings = new Vector();
        fvTableHeadings.add("Range No.");
        fvTableHeadings.add("ID");
        fvTableHeadings.add("Age");
        fvTableHeadings.add("Sex");
        fvTableHeadings.add("Core");
        defaultTableModelRanges.setDataVector(fvRows, fvTableHeadings);
        jTableRanges.setRowSelectionInterval(0, 0);
        AndyTableModel.setTableColumnColour(jTableRanges, 0, Color.lightGray);
    } //end fillTableRangesEdgesPaths

    /**
     * Builds ciNumCoresInFile rows for each range, so the row for range r and core c is r * cores
     * + c. fillTableLocationsEdges and isElementSelectedInTableRanges undo this with division and
     * remainder.
     */
    public void fillTableRangesEdges(boolean abFromFile) {
        if (Err.DEBUG) {
            System.out.println("in fillTableRangesEdges numRanges=" + mainFrame.inFileWithCoords.ciNumRangesInFile + " numCores=" + mainFrame.inFileWithCoords.ciNumCoresInFile);
        }
        // After the warning, loading carries on assuming 1 core.
        if (mainFrame.inFileWithCoords.ciNumCoresInFile == 0) {
            Err.boxWarning("problem with this file, number of cores is set to 0\n"
                    + "trying to load it assuming 1 core\n"
                    + "if that doesn't work try re-running the analysis");
            mainFrame.inFileWithCoords.ciNumCoresInFile = 1;
        }

        Vector fvRows = new Vector();
        if (abFromFile) {
            // fiPolyNum is not reset between ranges. Elements are taken to be in range order, so
            // each scan resumes where the previous one stopped and moves forward to the first
            // element whose shape number reaches the current range.
            int fiPolyNum = 0;
            for (int fiRangeNum = 0; fiRangeNum < mainFrame.inFileWithCoords.ciNumRangesInFile; fiRangeNum++) {
                int fiStop = 0;
                //Find the first poly in this range
                while ((mainFrame.inFileWithCoords.getRangeNumForEdges(fiPolyNum) < fiRangeNum) && (fiStop == 0)) {
                    // When the scan reaches the last element it prints a warning and stops
                    // advancing for this range.
                    if (fiPolyNum >= mainFrame.inFileWithCoords.ciNumElementsInFile - 1) {
                        System.out.println("#Warning glitch in fillTableRangesEdges, getting attributes for range" + (fiRangeNum + 1) + " from poly" + (fiPolyNum + 1) + " (the last in the file)");
                        fiStop = 1;
                    }
                    fiPolyNum++;
                }
                for (int fiCoreNum = 0; fiCoreNum < mainFrame.inFileWithCoords.ciNumCoresInFile; fiCoreNum++) {
                    if (Err.DEBUG) {
                        System.out.println("filling rows range" + (fiRangeNum + 1) + ", core" + (fiCoreNum + 1) + " 1stpolyinrange=" + (fiPolyNum + 1));
                    }
                    Vector fvRowContents = new Vector();
                    fvRowContents.addElement(new Integer(fiRangeNum + 1));
                    fvRowContents.addElement(mainFrame.inFileWithCoords.getLabelID(fiPolyNum));
                    fvRowContents.addElement(new String(mainFrame.inFileWithCoords.getLabelAge(fiPolyNum)));
                    fvRowContents.addElement(new String(mainFrame.inFileWithCoords.getLabelSex(fiPolyNum)));
                    fvRowContents.addElement(new Integer(mainFrame.inFileWithCoords.getLabelMonth(fiPolyNum)));
                    fvRowContents.addElement(new Integer(mainFrame.inFileWithCoords.getLabelYear(fiPolyNum)));
                    if (mainFrame.inFileWithCoords.ciNumCoresInFile == 1) //ie old style file with one core specified per range
                    {
                        //the core of the first poly of the range
                        fvRowContents.addElement(mainFrame.inFileWithCoords.getCorePercent(fiPolyNum) + "%");
                    } else {
                        // With several cores each row shows the percent for its own core number,
                        // the same list for every range. Two cores and three ranges give six rows.
                        fvRowContents.addElement(mainFrame.inFileWithCoords.getCoreFromCoreNum(fiCoreNum) + "%");
                    }
                    fvRows.addElement(fvRowContents);
                }
            }//end main for

        } else {
            Err.boxBug("Trying to set up an edge file from scratch in DataEntry "
                    + "and that shouldn't happen");
        }
        Vector fvTableHeadings = new Vector();
        fvTableHeadings.add("Range No.");
        fvTableHeadings.add("ID");
        fvTableHeadings.add("Age");
        fvTableHeadings.add("Sex");
        fvTableHeadings.add("Month");
        fvTableHeadings.add("Year");
        fvTableHeadings.add("Core");
        defaultTableModelRanges.setDataVector(fvRows, fvTableHeadings);
        jTableRanges.setRowSelectionInterval(0, 0);
        AndyTableModel.setTableColumnColour(jTableRanges, 0, Color.lightGray);
    } //end fillTableRangesEdges

    /**
     * Builds one row per habitat core, walking x upward and y from the last index down to 0, so
     * within each x the cores appear in reverse y order. Every inner array is taken to have the
     * length of the first. The random columns and their headings both depend on cbRadaRandomOn, so
     * the row and heading counts match.
     */
    public void fillTableRangesRada() {
        Vector fvRows = new Vector();
        RadaHabitatCore[][] radaHabitatCores = mainFrame.inFileWithCoords.radaHabitatCores;
        for (int x = 0; x < radaHabitatCores.length; x++) {
            for (int y = radaHabitatCores[0].length - 1; y > -1; y--) {
                Vector fvRowContents = new Vector();
                fvRowContents.addElement(radaHabitatCores[x][y].habitatId);
                String category = mainFrame.inFileWithCoords.getNewMapCatByIndex(radaHabitatCores[x][y].habitatId);
                fvRowContents.addElement(category);
                fvRowContents.addElement(radaHabitatCores[x][y].corePercent + "%");
                String excludedOutput = "";
                // "excluded" takes precedence over "omitted in random", and a core with neither
                // flag gets an empty cell.
                if (radaHabitatCores[x][y].excluded) {
                    excludedOutput = "excluded";
                } else if (radaHabitatCores[x][y].excludedInRandom) {
                    excludedOutput = "omitted in random";
                }
                fvRowContents.addElement(excludedOutput);
                fvRowContents.addElement(Err.formatRadaFloat(radaHabitatCores[x][y].observedPearsonsR));
                fvRowContents.addElement(Err.formatRadaFloat(radaHabitatCores[x][y].observedB));
                fvRowContents.addElement(Err.formatRadaFloat(radaHabitatCores[x][y].observedSEB));
                fvRowContents.addElement(Err.formatRadaFloat(radaHabitatCores[x][y].observedC));
                fvRowContents.addElement(Err.formatRadaFloat(radaHabitatCores[x][y].observedCoreZerosPercent));
                fvRowContents.addElement(Err.formatRadaFloat(radaHabitatCores[x][y].observedCoreHabitatZerosPercent));
                if (mainFrame.inFileWithCoords.cbRadaRandomOn) {
                    fvRowContents.addElement(Err.formatRadaFloat(radaHabitatCores[x][y].meanRandomPearsonsR));
                    fvRowContents.addElement(Err.formatRadaFloat(radaHabitatCores[x][y].medianRandomPearsonsR));
                    fvRowContents.addElement(Err.formatRadaFloat(radaHabitatCores[x][y].zr));
                    fvRowContents.addElement(Err.formatRadaFloat(radaHabitatCores[x][y].randomMaxConfidence));
                    fvRowContents.addElement(Err.formatRadaFloat(radaHabitatCores[x][y].randomMinConfidence));
                    fvRowContents.addElement(radaHabitatCores[x][y].randomTotalBeyondR);
                    fvRowContents.addElement(Err.formatRadaFloat(radaHabitatCores[x][y].meanRandomB));
                    fvRowContents.addElement(Err.formatRadaFloat(radaHabitatCores[x][y].meanRandomSEB));
                    fvRowContents.addElement(Err.formatRadaFloat(radaHabitatCores[x][y].meanRandomC));
                    fvRowContents.addElement(Err.formatRadaFloat(radaHabitatCores[x][y].randomCoreHabitatZerosPercent));
                    fvRowContents.addElement(Err.formatRadaFloat(radaHabitatCores[x][y].zp));
                }
                fvRows.addElement(fvRowContents);
            }
        }
        Vector fvTableHeadings = new Vector();
        fvTableHeadings.add("Map Cat Id");
        fvTableHeadings.add("Map Category");
        fvTableHeadings.add("Core");
        fvTableHeadings.add("Exclusion Status");
        fvTableHeadings.add("r observed");
        fvTableHeadings.add("b observed");
        fvTableHeadings.add("SEb observed");
        fvTableHeadings.add("c observed");
        fvTableHeadings.add("0-core % observed ");
        fvTableHeadings.add("0-habitat % observed");
        if (mainFrame.inFileWithCoords.cbRadaRandomOn) {
            fvTableHeadings.add("r mean random");
            fvTableHeadings.add("r median random");
            fvTableHeadings.add("z(r)");
            fvTableHeadings.add("+ r 95% CL");
            fvTableHeadings.add("- r 95% CL");
            fvTableHeadings.add("Beyond r");
            fvTableHeadings.add("b mean random ");
            fvTableHeadings.add("SEb mean random ");
            fvTableHeadings.add("c mean random");
            fvTableHeadings.add("0-habitat % random");
            fvTableHeadings.add("z(p)");
        }

        defaultTableModelRanges.setDataVector(fvRows, fvTableHeadings);
        jTableRanges.setRowSelectionInterval(0, 0);
        AndyTableModel.setTableColumnColour(jTableRanges, 0, Color.lightGray);
        // cbDataLoaded is set here because RADA files never pass through fillTableLocations, which
        // sets it for other kinds.
        mainFrame.cbDataLoaded = true;
    } //end fillTableRangesRada

    /**
     * Builds the eleven-column survival layout that jTableRangesChanged reads back by column
     * number. Without the file, a single row of "?" and "-9" placeholders is built with ID 1.
     */
    public void fillTableRangesSurvival(boolean abFromFile) {
        try {
            if (Err.DEBUG) {
                System.out.println("in fillTableRangesSurvival from file =" + abFromFile);
            }

            Vector fvRows = new Vector();
            if (abFromFile) {
                int fiNumRanges = mainFrame.inFileWithCoords.ciNumRangesInFile;
                for (int fiRangeNum = 0; fiRangeNum < fiNumRanges; fiRangeNum++) {
                    if (Err.DEBUG) {
                        mainFrame.inFileWithCoords.printLabelForRange(fiRangeNum);
                    }
                    Vector fvRowContents = new Vector();
                    fvRowContents.addElement(new Integer(fiRangeNum + 1));
                    fvRowContents.addElement(mainFrame.inFileWithCoords.getLabelID(fiRangeNum));
                    fvRowContents.addElement(new String(mainFrame.inFileWithCoords.getLabelAge(fiRangeNum)));
                    fvRowContents.addElement(new String(mainFrame.inFileWithCoords.getLabelSex(fiRangeNum)));
                    fvRowContents.addElement(new Integer(mainFrame.inFileWithCoords.getLabelStartDay(fiRangeNum)));
                    fvRowContents.addElement(new Integer(mainFrame.inFileWithCoords.getLabelMonth(fiRangeNum)));
                    fvRowContents.addElement(new Integer(mainFrame.inFileWithCoords.getLabelYear(fiRangeNum)));
                    fvRowContents.addElement(new Integer(mainFrame.inFileWithCoords.getLabelEndDay(fiRangeNum)));
                    fvRowContents.addElement(new Integer(mainFrame.inFileWithCoords.getLabelEndMonth(fiRangeNum)));
                    fvRowContents.addElement(new Integer(mainFrame.inFileWithCoords.getLabelEndYear(fiRangeNum)));
                    fvRowContents.addElement(new String(mainFrame.inFileWithCoords.getLabelFateCode(fiRangeNum)));
                    fvRows.addElement(fvRowContents);
                }
            } else {
                int fiNumRanges = 1;
                for (int fiRangeNum = 0; fiRangeNum < fiNumRanges; fiRangeNum++) {
                    Vector fvRowContents = new Vector();
                    fvRowContents.addElement(new Integer(fiRangeNum + 1));
                    fvRowContents.addElement(new Integer(fiRangeNum + 1));
                    fvRowContents.addElement("?");
                    fvRowContents.addElement("?");
                    fvRowContents.addElement("-9");
                    fvRowContents.addElement("-9");
                    fvRowContents.addElement("-9");
                    fvRowContents.addElement("-9");
                    fvRowContents.addElement("-9");
                    fvRowContents.addElement("-9");
                    fvRowContents.addElement("?");
                    fvRows.addElement(fvRowContents);
                }
            }
            Vector fvTableHeadings = new Vector();
            fvTableHeadings.clear();
            fvTableHeadings.addElement("No.");
            fvTableHeadings.addElement("ID");
            fvTableHeadings.addElement("Age");
            fvTableHeadings.addElement("Sex");
            fvTableHeadings.addElement("Start Day");
            fvTableHeadings.addElement("Start Month");
            fvTableHeadings.addElement("Start Year");
            fvTableHeadings.addElement("End Day");
            fvTableHeadings.addElement("End Month");
            fvTableHeadings.addElement("End Year");
            fvTableHeadings.addElement("Fate");
            allowRangeTableUpdate = false;
            defaultTableModelRanges.setDataVector(fvRows, fvTableHeadings);
            allowRangeTableUpdate = true;

            //set  editable columns - column 0 is set editable - false in createtableranges
            for (int fiEditableColNum = 1; fiEditableColNum < 11; fiEditableColNum++) {
                defaultTableModelRanges.setColumnEditability(fiEditableColNum, true);
            }

            TableColumn tableColumnAge = jTableRanges.getColumnModel().getColumn(2);
            JComboBox comboBoxAge = new JComboBox();
            // The Age, Sex and Fate combos list labels from index 0 through the count inclusive,
            // so a ciNumAgeLabels of 3 offers four entries. The two month combos offer -9 and then
            // 1 to 12, while the day and year columns are free text.
            for (int i = 0; i <= mainFrame.inFileWithCoords.ciNumAgeLabels; i++) {
                comboBoxAge.addItem(mainFrame.inFileWithCoords.cs_AgeLabels[i]);
            }
            tableColumnAge.setCellEditor(new DefaultCellEditor(comboBoxAge));

            TableColumn tableColumnSex = jTableRanges.getColumnModel().getColumn(3);
            JComboBox comboBoxSex = new JComboBox();
            for (int i = 0; i <= mainFrame.inFileWithCoords.ciNumSexLabels; i++) {
                comboBoxSex.addItem(mainFrame.inFileWithCoords.cs_SexLabels[i]);
            }
            tableColumnSex.setCellEditor(new DefaultCellEditor(comboBoxSex));

            TableColumn tableColumnMonth = jTableRanges.getColumnModel().getColumn(5);
            JComboBox comboBoxMonth = new JComboBox();
            comboBoxMonth.addItem(new Integer(-9));
            for (int i = 1; i <= 12; i++) {
                comboBoxMonth.addItem(new Integer(i));
            }
            tableColumnMonth.setCellEditor(new DefaultCellEditor(comboBoxMonth));

            TableColumn tableColumnEndMonth = jTableRanges.getColumnModel().getColumn(8);
            JComboBox comboBoxEndMonth = new JComboBox();
            comboBoxEndMonth.addItem(new Integer(-9));
            for (int i = 1; i <= 12; i++) {
                comboBoxEndMonth.addItem(new Integer(i));
            }
            tableColumnEndMonth.setCellEditor(new DefaultCellEditor(comboBoxEndMonth));

            TableColumn tableColumnFateCode = jTableRanges.getColumnModel().getColumn(10);
            JComboBox comboBoxFateCode = new JComboBox();
            for (int i = 0; i <= mainFrame.inFileWithCoords.ciNumFateCodeLabels; i++) {
                comboBoxFateCode.addItem(mainFrame.inFileWithCoords.cs_FateCodeLabels[i]);
            }
            tableColumnFateCode.setCellEditor(new DefaultCellEditor(comboBoxFateCode));

            jTableRanges.setRowSelectionInterval(0, 0);
            AndyTableModel.setTableColumnColour(jTableRanges, 0, Color.lightGray);
            // Survival files set cbDataLoaded here, since they never reach fillTableLocations.
            mainFrame.cbDataLoaded = true;
        } catch (Exception e) {
            Err.boxBug("problem in fillTableRangesSurvival()\n" + e.toString());
        }
    } //end fillTableRangesSurvival

    /**
     * Builds the eight-column layout of cvColumnLabelsRanges, with the nest coordinates as the
     * text the file object returns. Without the file, a single row of "?" and "-9" placeholders is
     * built. Its combo boxes follow the survival fill, with one month combo on column 4.
     */
    public void fillTableRangesLocation(boolean abFromFile) {
        try {
            if (Err.DEBUG) {
                System.out.println("in fillTableRangesLocation from file =" + abFromFile);
            }

            Vector fvRows = new Vector();
            if (abFromFile) {
                int fiNumRanges = mainFrame.inFileWithCoords.ciNumRangesInFile;
                for (int fiRangeNum = 0; fiRangeNum < fiNumRanges; fiRangeNum++) {
                    if (Err.DEBUG) {
                        mainFrame.inFileWithCoords.printLabelForRange(fiRangeNum);
                    }
                    Vector fvRowContents = new Vector();
                    fvRowContents.addElement(new Integer(fiRangeNum + 1));
                    fvRowContents.addElement(mainFrame.inFileWithCoords.getLabelID(fiRangeNum));
                    fvRowContents.addElement(new String(mainFrame.inFileWithCoords.getLabelAge(fiRangeNum)));
                    fvRowContents.addElement(new String(mainFrame.inFileWithCoords.getLabelSex(fiRangeNum)));

                    fvRowContents.addElement(new Integer(mainFrame.inFileWithCoords.getLabelMonth(fiRangeNum)));

                    fvRowContents.addElement(new Integer(mainFrame.inFileWithCoords.getLabelYear(fiRangeNum)));


                    fvRowContents.addElement(mainFrame.inFileWithCoords.getLabelNestEasString(fiRangeNum));
                    fvRowContents.addElement(mainFrame.inFileWithCoords.getLabelNestNasString(fiRangeNum));

                    fvRows.addElement(fvRowContents);
                }
            } else {
                int fiNumRanges = 1;
                for (int fiRangeNum = 0; fiRangeNum < fiNumRanges; fiRangeNum++) {
                    Vector fvRowContents = new Vector();
                    fvRowContents.addElement(new Integer(fiRangeNum + 1));
                    fvRowContents.addElement(new Integer(fiRangeNum + 1));
                    fvRowContents.addElement("?");
                    fvRowContents.addElement("?");
                    fvRowContents.addElement("-9");
                    fvRowContents.addElement("-9");
                    fvRowContents.addElement("-9");
                    fvRowContents.addElement("-9");
                    fvRows.addElement(fvRowContents);
                }
            }
            //set  editable columns - column 0 is set editable - false in createtableranges
            for (int fiEditableColNum = 1; fiEditableColNum < 8; fiEditableColNum++) {
                defaultTableModelRanges.setColumnEditability(fiEditableColNum, true);
            }
            allowRangeTableUpdate = false;
            defaultTableModelRanges.setDataVector(fvRows, cvColumnLabelsRanges);
            allowRangeTableUpdate = true;

            TableColumn tableColumnAge = jTableRanges.getColumnModel().getColumn(2);
            JComboBox comboBoxAge = new JComboBox();
            for (int i = 0; i <= mainFrame.inFileWithCoords.ciNumAgeLabels; i++) {
                comboBoxAge.addItem(mainFrame.inFileWithCoords.cs_AgeLabels[i]);
            }
            tableColumnAge.setCellEditor(new DefaultCellEditor(comboBoxAge));

            TableColumn tableColumnSex = jTableRanges.getColumnModel().getColumn(3);
            JComboBox comboBoxSex = new JComboBox();
            for (int i = 0; i <= mainFrame.inFileWithCoords.ciNumSexLabels; i++) {
                comboBoxSex.addItem(mainFrame.inFileWithCoords.cs_SexLabels[i]);
            }
            tableColumnSex.setCellEditor(new DefaultCellEditor(comboBoxSex));

            TableColumn tableColumnMonth = jTableRanges.getColumnModel().getColumn(4);
            JComboBox comboBoxMonth = new JComboBox();
            comboBoxMonth.addItem(new Integer(-9));
            for (int i = 1; i <= 12; i++) {
                comboBoxMonth.addItem(new Integer(i));
            }
            tableColumnMonth.setCellEditor(new DefaultCellEditor(comboBoxMonth));

            jTableRanges.setRowSelectionInterval(0, 0);
            AndyTableModel.setTableColumnColour(jTableRanges, 0, Color.lightGray);

        } catch (Exception e) {
            Err.boxBug("problem in fillTableRangesLocation()\n" + e.toString());
        }
    } //end fillTableRangesLocation

    /**
     * Installs a fresh model on jTableLocations for the loaded file and attaches the edit and
     * selection listeners. The tables are static and their selection models outlive each model, so
     * the previous selection listeners, kept in static fields, are removed before the new ones are
     * added.
     */
    public void createTableLocations() {
        if (Err.DEBUG) {
            System.out.println("in createTableLocations");
        }
        //image, RADA and survival files have no locations table
        if ((mainFrame.inFileWithCoords.isIMA())
                || (mainFrame.inFileWithCoords.isRDA()) || mainFrame.inFileWithCoords.isSRV()) {
            return;
        }
        cvColumnLabelsLocations.clear();
        if (mainFrame.inFileWithCoords.isRST()) {
            // Raster columns are headed by their index, one Integer per raster column.
            for (int fiCol = 0; fiCol < mainFrame.inFileWithCoords.ciRasterPartCols; fiCol++) {
                cvColumnLabelsLocations.addElement(new Integer(fiCol));
            }
        } else {
            createColumnLabelsLocations();
        }
        // The model starts with zero rows. fillTableLocations and fillTableLocationsEdges add the
        // data and the blank padding rows.
        defaultTableModelLocations = new AndyTableModel(cvColumnLabelsLocations, 0);

        jTableLocations.clearSelection();
        jTableLocations.setModel(defaultTableModelLocations);
        jTableLocations.setToolTipText("Ctrl C to copy, Ctrl V to paste");
        // A raster table has no header and does not auto-resize, so the 30-pixel column widths set
        // in fillTableLocations hold.
        if (mainFrame.inFileWithCoords.isRST()) {
            jTableLocations.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            jTableLocations.setTableHeader(null);
            jTableLocations.addNotify();
            jTableLocations.setCellSelectionEnabled(true);
        } else {
            jTableLocations.setTableHeader(new JTableHeader(jTableLocations.getColumnModel()));
        }
        jTableLocations.setCellSelectionEnabled(true);	 //ie allow individual cell selection
        new ExcelAdapter(jTableLocations); //implements copy and paste
        jScrollPaneLocations.getViewport().add(jTableLocations);

        jTableLocations.getModel()
                .addTableModelListener(new TableModelListener() {
                    @Override
                    public void tableChanged(TableModelEvent e) {
                        jTableLocationsChanged(e);
                    }
                });


        //	ListSelectionListener - this is called when selection changes in the tables
        ListSelectionModel jTableLocationsSelectionModel = jTableLocations.getSelectionModel();
        jTableLocationsSelectionModel.removeListSelectionListener(cLocationsRowListener);
        jTableLocationsSelectionModel.addListSelectionListener(cLocationsRowListener = new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                //if the number column has been selected then extend the selection
                //to the whole row, but only if we aren't in the raster table
                if (!e.getValueIsAdjusting() && (jTableLocations.getRowCount() > 0) //ie wait until displaying of table finished
                        && !mainFrame.inFileWithCoords.isRST()
                        && (jTableLocations.getSelectedColumn() == 0)) {
                    // A selection that reaches the number column is widened to all columns, so the
                    // whole row is selected for deleting or copying.
                    jTableLocations.addColumnSelectionInterval(0, jTableLocations.getColumnCount() - 1);
                } //end if anything selected in locations table

                // The map panel is repainted on every row selection change, including while the
                // selection is still adjusting.
                mainFrame.mapPanel.repaint();
            } //end ValueChanged
        }); //end jTableLocations ListSelectionModel AddListSelectionListener

        //	Add another listener to the column selection model because we still need
        //	to repaint the map even if we are in cols mode
        ListSelectionModel jTableLocationsColumnSelectionModel =
                jTableLocations.getColumnModel().getSelectionModel();
        jTableLocationsColumnSelectionModel.removeListSelectionListener(cLocationsColumnListener);
        // The column selection model gets its own repaint listener, so the map also updates when
        // only the selected columns change.
        jTableLocationsColumnSelectionModel.addListSelectionListener(cLocationsColumnListener = new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                mainFrame.mapPanel.repaint();
            }
        });
    }

    /**
     * Builds the headings No., E, N and then one per LAV label, the column layout that
     * jTableLocationsChanged reads, with LAV k at column k + 3.
     */
    public void createColumnLabelsLocations() {
        cvColumnLabelsLocations.clear();
        cvColumnLabelsLocations.addElement("No.");
        cvColumnLabelsLocations.addElement("E");
        cvColumnLabelsLocations.addElement("N");
        for (int i = 0; i < mainFrame.inFileWithCoords.ciNumLAVs; i++) {
            cvColumnLabelsLocations.addElement(mainFrame.inFileWithCoords.cs_LAVLabels[i]);
        }
    }

    /**
     * The row count becomes the current count plus aiNumRows, so a negative argument removes rows
     * from the end. Any exception, such as one from a total below zero, is only printed.
     */
    public void addBlankRowsToTableLocations(int aiNumRows) {
        try {
            defaultTableModelLocations.setNumRows(aiNumRows + defaultTableModelLocations.getRowCount());
        } catch (Exception e) {
            System.out.println("Error in addBlankRowsToTableLocations" + e + "trying to add " + aiNumRows + " to a table with this many rows already :" + defaultTableModelLocations.getRowCount());
        }
    } //end addBlankRowsToTableLocations

    private boolean isLargeRaster() {
        // The product is taken as a long so that rows times columns cannot overflow an int. More
        // than 10,000,000 cells counts as large: 4000 x 3000 = 12,000,000 is large, and 3000 x
        // 3000 = 9,000,000 is not.
        long rasterSize = (long) mainFrame.inFileWithCoords.ciRasterPartRows * mainFrame.inFileWithCoords.ciRasterPartCols;
        if (rasterSize > 10000000) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Fills the lower table for one ranges-table row. Edge files go to the per-core fill, rasters
     * get one table row per raster row, and other kinds get one row per point of the range plus 50
     * blank rows for typing or pasting new points.
     */
    public void fillTableLocations(int aiRangeNum) {
        try {
            if (Err.DEBUG) {
                System.out.println("in fillTableLocations for range " + aiRangeNum
                        + "midline linear range=" + mainFrame.inFileWithCoords.ciMidlineLinearRange);
            }
            // Edge files use the per-core layout, except file type 17 with ciMidlineLinearRange 0,
            // which is shown one element per row like the other vector kinds.
            if (mainFrame.inFileWithCoords.isEDG() && (mainFrame.inFileWithCoords.ciFileType != 17 || mainFrame.inFileWithCoords.ciMidlineLinearRange != 0)) {
                fillTableLocationsEdges(aiRangeNum);
                return;
            }

            // The flag is set before the fill, so the change events of the setDataVector calls
            // below pass the cbDataLoaded check in jTableLocationsChanged.
            mainFrame.cbDataLoaded = true;
            if (mainFrame.inFileWithCoords.isRST()) {

                if (!this.isLargeRaster()) {

                    Runtime runtime = Runtime.getRuntime();
                    runtime.freeMemory();
                    // The heap figures are only printed to standard output and do not affect what
                    // is filled.
                    long MAX_HEAP_SIZE = runtime.maxMemory();
                    long vmUsedMem = runtime.totalMemory() - runtime.freeMemory();

                    System.out.println("max:" + Long.toString(MAX_HEAP_SIZE));
                    System.out.println("Used Memory:" + Long.toString(vmUsedMem));
                    System.out.println("Remaining:" + Long.toString(MAX_HEAP_SIZE - vmUsedMem));

                    // When raster values are not loaded, the cell table is hidden and its label
                    // cleared instead of filled.
                    if (!mainFrame.inFileWithCoords.cbLoadRasterValues) {
                        jScrollPaneLocations.setVisible(false);
                        jLabelLocations.setText("");
                        return;
                    }

                    defaultTableModelLocations.setColumnEditability(0, true);

                    jTableLocations.clearSelection();
                    Vector rowVector = new Vector();
                    // rasterArray is indexed [row][column], so table cell (r, c) is raster cell r,
                    // c. This is the order in which jTableLocationsChanged passes column and row
                    // to setRasterCell.
                    for (int x = 0; x < mainFrame.inFileWithCoords.ciRasterPartRows; x++) {
                        Vector colVector = new Vector();
                        for (int y = 0; y < mainFrame.inFileWithCoords.ciRasterPartCols; y++) {
                            colVector.add(mainFrame.inFileWithCoords.rasterArray[x][y]);
                        }
                        rowVector.add(colVector);
                    }

                    defaultTableModelLocations.setDataVector(rowVector, cvColumnLabelsLocations);
                    TableColumnModel colModel = jTableLocations.getColumnModel();
                    int i = 0;
                    for (i = 0; i < mainFrame.inFileWithCoords.ciRasterPartCols; i++) {
                        TableColumn myColumn = colModel.getColumn(i);
                        myColumn.setPreferredWidth(30);
                    }
                }

            } else {
                //the number of Locations in the File for the range
                //(remember that range and location array numbers start at 0)
                int fiNumLocs = mainFrame.inFileWithCoords.getNumLocs(aiRangeNum);
                Vector fvRows = new Vector();
                for (int fiLocNum = 0; fiLocNum < fiNumLocs; fiLocNum++) {
                    Vector fvRowContents = new Vector();
                    fvRowContents.addElement(new Integer(fiLocNum + 1));
                    double ffE = mainFrame.inFileWithCoords.getE(aiRangeNum, fiLocNum);
                    // Whole coordinates are shown as Integer and others as Float, so 250.0 shows
                    // as 250 and 250.5 as 250.5.
                    if (ffE % 1 == 0) {
                        fvRowContents.addElement(new Integer((int) ffE));
                    } else {
                        fvRowContents.addElement(new Float(ffE));
                    }
                    double ffN = mainFrame.inFileWithCoords.getN(aiRangeNum, fiLocNum);
                    if (ffN % 1 == 0) {
                        fvRowContents.addElement(new Integer((int) ffN));
                    } else {
                        fvRowContents.addElement(new Float(ffN));
                    }
                    for (int fiLAVNum = 0; fiLAVNum < mainFrame.inFileWithCoords.ciNumLAVs; fiLAVNum++) {
                        double fdLAV = mainFrame.inFileWithCoords.getLAV(aiRangeNum, fiLocNum, fiLAVNum);
                        // A LAV counts as whole when its remainder lies in [0, 0.00001), so
                        // 3.000004 shows as 3 and -9 shows as -9. A value such as -2.5 has a
                        // negative remainder and stays a Double.
                        if ((fdLAV % 1 >= 0) && (fdLAV % 1 < 0.00001)) {
                            fvRowContents.addElement(new Integer((int) fdLAV));
                        } else {
                            fvRowContents.addElement(new Double(fdLAV));
                        }
                    } //end for each LAV
                    fvRows.addElement(fvRowContents);
                } //end for each coord
                jTableLocations.clearSelection();
                if (fvRows.size() == 0) {
                    jTableLocations.clearSelection();
                } else if (jTableLocations.getSelectedRow() >= fvRows.size()) {
                    jTableLocations.setRowSelectionInterval(0, 0);
                }
                try {
                    defaultTableModelLocations.setDataVector(fvRows, cvColumnLabelsLocations);
                } catch (Exception e2) {
                    System.out.println("Error at setDataVector in fillTableLocations " + e2.toString() + "\nvector size=" + fvRows.size());
                } //end catch
                jTableLocations.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                // Fifty blank rows follow the points, the same padding that jTableLocationsChanged
                // and the delete handler restore after their changes.
                addBlankRowsToTableLocations(50);
                defaultTableModelLocations.setColumnEditability(0, false);
                AndyTableModel.setTableColumnColour(jTableLocations, 0, Color.lightGray);
                // Edge files of type 17 that reach this branch are shown read-only and grey like
                // the per-core edge tables.
                if (mainFrame.inFileWithCoords.isEDG()) {
                    defaultTableModelLocations.setWholeTableNonEditable(true);
                    AndyTableModel.setWholeTableColour(jTableLocations, Color.lightGray);
                }
            }   //if not raster

            jTableLocations.scrollRectToVisible(new Rectangle(jTableRanges.getCellRect(0, 0, true)));
        } catch (Exception e) {
            System.out.println("Error in fillTableLocations " + e
                    + "\n jTableLocations selectedRow=" + jTableLocations.getSelectedRow()
                    + " Table rowCount =" + jTableLocations.getRowCount()
                    + " TableModel rowCount =" + defaultTableModelLocations.getRowCount());
        }
    } //end fillTableLocations

    public void fillTableLocationsEdges(int aiSelRow) {
        //each row of the ranges table is one core of one range
        int fiRangeNum = aiSelRow / mainFrame.inFileWithCoords.ciNumCoresInFile;
        int fiCoreNum = aiSelRow % mainFrame.inFileWithCoords.ciNumCoresInFile;

        int fiCorePercent = 0;

        // With one core, the percent comes from the first element of the range, found by the same
        // forward scan as in fillTableRangesEdges, starting from element 0.
        if (mainFrame.inFileWithCoords.ciNumCoresInFile == 1) {
            int fiPolyNum = 0;
            int fiStop = 0;
            while ((mainFrame.inFileWithCoords.getRangeNumForEdges(fiPolyNum) < fiRangeNum) && (fiStop == 0)) {
                if (fiPolyNum >= mainFrame.inFileWithCoords.ciNumElementsInFile - 1) {
                    System.out.println("#Warning glitch in fillTableLocationsEdges, getting attributes for range" + (fiRangeNum + 1) + " from poly" + (fiPolyNum + 1) + " (the last in the file)");
                    fiStop = 1;
                }
                fiPolyNum++;
            }
            fiCorePercent = mainFrame.inFileWithCoords.getCorePercent(fiPolyNum);
        } else {
            fiCorePercent = mainFrame.inFileWithCoords.getCoreFromCoreNum(fiCoreNum);
        }

        if (Err.DEBUG) {
            System.out.println("in fillTableLocationsEdges for range " + (fiRangeNum + 1) + " core" + (fiCoreNum + 1));
        }

        mainFrame.cbDataLoaded = true;
        Vector fvRows = new Vector();
        // Every element with this shape number and core percent is joined into one list. Numbering
        // restarts at 1 for each element, so the No. column repeats when a range has several
        // pieces.
        for (int fiPoly = 0; fiPoly < mainFrame.inFileWithCoords.ciNumElementsInFile; fiPoly++) {
            if (
                    (mainFrame.inFileWithCoords.getRangeNumForEdges(fiPoly) == fiRangeNum)
                    && (mainFrame.inFileWithCoords.getCorePercent(fiPoly) == fiCorePercent)) {
                // this poly has the same range and core as requested
                int fiNumLocs = mainFrame.inFileWithCoords.getNumLocs(fiPoly);
                for (int fiLocNum = 0; fiLocNum < fiNumLocs; fiLocNum++) {
                    Vector fvRowContents = new Vector();
                    fvRowContents.addElement(new Integer(fiLocNum + 1));
                    double ffE = mainFrame.inFileWithCoords.getE(fiPoly, fiLocNum);
                    if (ffE % 1 == 0) {
                        fvRowContents.addElement(new Integer((int) ffE));
                    } else {
                        fvRowContents.addElement(new Float(ffE));
                    }
                    double ffN = mainFrame.inFileWithCoords.getN(fiPoly, fiLocNum);
                    if (ffN % 1 == 0) {
                        fvRowContents.addElement(new Integer((int) ffN));
                    } else {
                        fvRowContents.addElement(new Float(ffN));
                    }
                    fvRows.addElement(fvRowContents);
                } // for each coord
            } //if current poly should be displayed
        } // for each poly
        // A selected row past the new list length is cleared before the data is replaced.
        if (jTableLocations.getSelectedRow() >= fvRows.size()) {
            jTableLocations.clearSelection();
        }
        jTableLocations.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        defaultTableModelLocations.setDataVector(fvRows, cvColumnLabelsLocations);
        defaultTableModelLocations.setWholeTableNonEditable(true);
        AndyTableModel.setWholeTableColour(jTableLocations, Color.lightGray);
    } //end fillTableLocationsEdges

    //checks whether the row of the ranges table that holds this element is selected
    public boolean isElementSelectedInTableRanges(int aiElementNum) {
        // Maps an element to its ranges-table row. Edge files, other than type 17 with
        // ciMidlineLinearRange 0, use core number + shape number * cores, so shape 2, core 1 of 3
        // cores is row 7. Every other kind has one row per element.
        boolean fbOneRowPerElement = true;

        if ((mainFrame.inFileWithCoords.ciFileType == 17)
                && (mainFrame.inFileWithCoords.ciMidlineLinearRange == 0)) {
            fbOneRowPerElement = true;
        } else if (mainFrame.inFileWithCoords.isEDG()) {
            fbOneRowPerElement = false;
        }

        int fiRowForThisPoly = aiElementNum; //default is one row per element
        if (!fbOneRowPerElement) {
            int fiRangeNumPoly = mainFrame.inFileWithCoords.getRangeNumForEdges(aiElementNum);
            int fiCorePercentPoly = mainFrame.inFileWithCoords.getCorePercent(aiElementNum);
            int fiCoreNumPoly = mainFrame.inFileWithCoords.getCoreNumFromPercent(fiCorePercentPoly);
            fiRowForThisPoly = fiCoreNumPoly + (fiRangeNumPoly * mainFrame.inFileWithCoords.ciNumCoresInFile);
        }
        return jTableRanges.isRowSelected(fiRowForThisPoly);
    } //end isElementSelectedInTableRanges

    /**
     * Disposes the chart dialog if one is open and clears the reference, so the next showChart
     * builds a new one.
     */
    public void closeChart() {
        if (chartFrame != null) {
            chartFrame.dispose();
            chartFrame = null;
        }
    }

    /**
     * The title suffix and the chart label both follow csFileTypeChosen. The dialog and chart
     * panel are built first, but only when readData returns true is the chart row shown, the
     * dialog made visible and true returned.
     */
    private boolean showChart() {
        closeChart();
        boolean chartShown = false;
        String fSTitle = "Ranges ";
        if ((mainFrame.csFileTypeChosen).equals("uti_edg")) {
            fSTitle = fSTitle + "Utilisation Plot";
        } else if ((mainFrame.csFileTypeChosen).equals("inc_loc")) {
            fSTitle = fSTitle + "Incremental Area Plot";
        } else if ((mainFrame.csFileTypeChosen).equals("autocorr")) {
            fSTitle = fSTitle + "Autocorrelation Plot";
        } else if ((mainFrame.csFileTypeChosen).equals("interloc")) {
            fSTitle = fSTitle + "Interlocation Plot";
        } else if ((mainFrame.csFileTypeChosen).equals("rada")) {
            fSTitle = fSTitle + "RADA Plot";
        } else if ((mainFrame.csFileTypeChosen).equals("kms")) {
            fSTitle = fSTitle + "Kaplan Meier Survival Plot";
            }

        chartFrame = new JDialog((JFrame) SwingUtilities.getWindowAncestor(this), fSTitle);
        chartFrame.setIconImages(Err.getIcons());
        panelChart = new ChartPanel(this.mainFrame);
        if (panelChart.statsFile.readData(this.mainFrame.csStatsFileName,
                this.mainFrame.csFileTypeChosen)) {
            chartButtonPane.setVisible(true);
            switch (this.mainFrame.csFileTypeChosen) {
                case "uti_edg":
                    jLabelChart.setText("Utilisation Plots");
                    break;
                case "inc_loc":
                    jLabelChart.setText("Incremental Areas");
                    break;
                case "autocorr":
                    jLabelChart.setText("Autocorrelation Plots");
                    break;
                case "interloc":
                    jLabelChart.setText("Interlocation Plots");
                    break;
                case "rada":
                    jLabelChart.setText("RADA Plots");
                    break;
                case "kms":
                    jLabelChart.setText(" ");
 
                    break;
                default:
                    break;
                }

            chartFrame.getContentPane().add(panelChart, BorderLayout.CENTER);
            panelChart.setVisible(true);

            // The dialog opens at the stored position and size. The listener writes each move and
            // resize back into the static Settings fields, so the next chart opens where this one
            // was left.
            chartFrame.setLocation(Settings.ciChartWindowLocation);
            chartFrame.setSize(Settings.ciChartWindowSize);
            chartFrame.setMinimumSize(Settings.ciMinimumChartWindowSize);
            chartFrame.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentMoved(ComponentEvent e) {
                            Settings.ciChartWindowLocation = chartFrame.getLocation();
                }

                @Override
                public void componentResized(ComponentEvent e) {
                            Settings.ciChartWindowSize = chartFrame.getSize();
                }
            });

            chartFrame.setVisible(true);

            chartShown = true;
        } else {
            System.out.println("Problem with reading stats file for plot display");
        }
        return chartShown;
    }

    /**
     * A leading '-' in a label ID marks the row as a hole. Adding it turns a polygon into a hole
     * of the shape above, and removing it turns a hole back into a polygon with a new shape number
     * at the end. With 5 ranges, clearing the '-' raises the count to 6 and gives the row shape
     * number 5.
     */
    public void checkVectorHolesInTableRanges(int aiRangeNum, String asLabelID) {
        if (aiRangeNum > mainFrame.inFileWithCoords.ciNumRangesInFile) {
            return;
        }

        if ((asLabelID.charAt(0) == '-') && !mainFrame.inFileWithCoords.getIsHole(aiRangeNum)) {
            //set this range as a hole
            //first check we aren't making a hole the first range in the file
            if (aiRangeNum == 0) {
                // The first row has no polygon above it, so the first '-' is stripped back out of
                // the ID cell and nothing else changes.
                Err.boxWarningNoChoice("This hole does not have a containing polygon");
                jTableRanges.setValueAt(asLabelID.replaceFirst("\\-", ""), aiRangeNum, 1);
                return;
            }
            int shapeNum = mainFrame.inFileWithCoords.getRangeNumForEdges(aiRangeNum - 1);

            mainFrame.inFileWithCoords.setRangeNumForEdges(shapeNum, aiRangeNum);
            mainFrame.inFileWithCoords.setIsHole(true, aiRangeNum);
            // The new hole now shares the shape number of the row above, so the range count drops
            // by one.
            mainFrame.inFileWithCoords.ciNumRangesInFile--;
            updateRangeNumbersInTable();
        } else if ((asLabelID.charAt(0) != '-') && mainFrame.inFileWithCoords.getIsHole(aiRangeNum)) {
            //set this range as a polygon
            mainFrame.inFileWithCoords.ciNumRangesInFile++;

            mainFrame.inFileWithCoords.setRangeNumForEdges(mainFrame.inFileWithCoords.ciNumRangesInFile - 1, aiRangeNum);
            mainFrame.inFileWithCoords.setIsHole(false, aiRangeNum);
            updateRangeNumbersInTable();
        }
    } //end checkVectorHolesInTableRanges

    /**
     * Rewrites column 0 for every element. Location and VEP files get plain one-based row numbers,
     * and others get shape number plus one with "(hole)" for holes. jTableRangesChanged ignores
     * column-0 events, so these writes are not read back.
     */
    public void updateRangeNumbersInTable() {
        for (int i = 0; i < mainFrame.inFileWithCoords.ciNumElementsInFile; i++) {
            if ((mainFrame.inFileWithCoords.isLOC())
                    || (mainFrame.inFileWithCoords.isVEP())) {
                jTableRanges.setValueAt(new Integer(i + 1), i, 0);
            } else {
                String fsCol0 = "" + (1 + mainFrame.inFileWithCoords.getRangeNumForEdges(i));

                if (mainFrame.inFileWithCoords.getIsHole(i)) {
                    fsCol0 = fsCol0 + "(hole)";
                }
                jTableRanges.setValueAt(fsCol0, i, 0);
            }
        }
    }

    /**
     * Cleared by the fill methods around setDataVector so jTableRangesChanged ignores the events
     * it fires.
     */
    boolean allowRangeTableUpdate = true;
    MainFrame mainFrame;
    /**
     * Set by showChart. The ranges selection listener repaints it when it is not null.
     */
    ChartPanel panelChart;
    JLabel jLabelRanges = new JLabel();
    JButton jButtonAddRange = new JButton();
    JButton jButtonDeleteRange = new JButton();
    JButton jButtonHole = new JButton();
    Component holeSpacing = Box.createRigidArea(new Dimension(10, 0));
    JLabel jLabelLocations = new JLabel();
    JButton jButtonAddLocationRows = new JButton();
    JButton jButtonDeleteLocation = new JButton();
    JLabel jLabelChart = new JLabel();
    JButton jButtonChart = new JButton();
    JScrollPane jScrollPaneRanges = new JScrollPane();
    JScrollPane jScrollPaneLocations = new JScrollPane();
    JPanel chartButtonPane = new JPanel();
    /**
     * Both JTables are static, so every RangeDataPanel shares the same two tables, and
     * createTableLocations keeps its selection listeners in static fields to match.
     */
    static JTable jTableRanges = new JTable();
    Vector cvColumnLabelsRanges = new Vector();   //the text of the column labels
    /**
     * The same model stays installed for the whole session. Each fill replaces its rows and
     * headings with setDataVector, and its edit listener is added once in createTableRanges.
     */
    AndyTableModel defaultTableModelRanges = new AndyTableModel();

    static JTable jTableLocations = new JTable();	//this is the one which will be filled from the file
    Vector cvColumnLabelsLocations = new Vector();   //the text of the column labels
    /**
     * createTableLocations replaces this with a fresh model for each file and installs it on
     * jTableLocations.
     */
    AndyTableModel defaultTableModelLocations = new AndyTableModel();
    /**
     * Null whenever no chart dialog is open.
     */
    JDialog chartFrame;
    /**
     * These hold the current selection listeners of the static jTableLocations, so
     * createTableLocations can remove them before adding new ones.
     */
    private static ListSelectionListener cLocationsRowListener;
    private static ListSelectionListener cLocationsColumnListener;
    /**
     * Shown only for the survival file types, with text that points the user to the display
     * button.
     */
    JLabel jLabelRangeDataMessage = new JLabel();
}
