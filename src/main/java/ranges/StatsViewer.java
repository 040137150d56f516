/*
 * Shows a statistics file as a read-only table in its own frame, with an open-file row above a
 * scrolling table. Nothing is laid out until a caller invokes initComponents, which sizes the
 * frame and then has initComponentsExtra add the controls and wire the open button. The button
 * handler passes the chosen path to readStatsFileToTable, which picks the comma-aware parser for
 * names ending in csv and the whitespace parser for all others. Both parsers turn the first
 * counted line into headers, add a row-number column, pad rows to one width and refill the shared
 * andyTableModel. When Err.DEBUG is set, both print column-count traces to the console.
 */
package ranges;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StatsViewer extends JFrame 
{
  /**
   * No constructor here calls this, so the frame stays empty until a caller does. Any exception is
   * passed on to that caller.
   */
  public void initComponents() throws Exception 
  {
    jPanel1                     . setVisible     (true);
    // Axis 1 is BoxLayout.Y_AXIS, so the children stack from top to bottom.
    jPanel1                     . setLayout      (new BoxLayout(jPanel1,1));
    this                        . setLocation    (new Point(0, 0));
    this                        . setSize        (new Dimension(829, 516));
    this.getContentPane()       . setLayout      (new BorderLayout(0, 0));
    this                        . setTitle       ("r5win1.StatsViewer");
    // A null constraint places the panel in the center of the BorderLayout, so it fills the
    // content pane.
    this.getContentPane().add      (jPanel1, null);
    initComponentsExtra();
  }

  /**
   * Adds the controls to jPanel1 in display order: spacer, file row, spacer, table. It also
   * attaches the open button's listener.
   */
  public void initComponentsExtra() throws Exception 
  {
                    jPanel1.add          (Box.createRigidArea(new Dimension(0,5)));
                    jPanel1.add          (jPanelFileLoader);
           jPanelFileLoader.setVisible   (true);
           jPanelFileLoader.setLayout    (new BoxLayout(jPanelFileLoader,BoxLayout.X_AXIS));
           jPanelFileLoader.add          (jButtonInFileOpen);
           jButtonInFileOpen.setPreferredSize(new Dimension(200, 20));
           jButtonInFileOpen.setText     ("Open stats file");
           jButtonInFileOpen.setVisible  (true);
           jPanelFileLoader.add          (jTextFieldInFile);
           // The wide preferred size lets the field take the rest of the row beside the 200-pixel
           // button.
           jTextFieldInFile.setPreferredSize(new Dimension(9999, 20));
           jTextFieldInFile.setText      ("not loaded yet");
           jTextFieldInFile.setVisible   (true);

                    jPanel1.add          (Box.createRigidArea(new Dimension(0,5)));
                    jPanel1.add          (jScrollPaneTable);
           jScrollPaneTable.setVisible   (true);
           // The very large preferred size makes the vertical BoxLayout give the table all
           // leftover height.
           jScrollPaneTable.setPreferredSize   (new Dimension(9999, 9999));
           jScrollPaneTable.getViewport().add   (jTable);
                       jTable.setVisible (true);
                       jTable.setToolTipText ("Ctrl C to copy, (table non editable)");
           ExcelAdapter myExcelAdapter =    // copy cells like in Excel with Ctrl C
                       new ExcelAdapter(jTable);
                       jTable.setCellSelectionEnabled (true);
           jButtonInFileOpen.addActionListener (new ActionListener () {
                                                  public void actionPerformed (ActionEvent e) {
                                                    jButtonInFileOpenActionPerformed(e);
                                                  }
                                                });
  }

        JPanel         jPanel1           = new JPanel      ();
        JPanel         jPanelFileLoader  = new JPanel      ();
        JButton        jButtonInFileOpen = new JButton     ();
        JTextField     jTextFieldInFile  = new JTextField  ();
        JScrollPane    jScrollPaneTable  = new JScrollPane ();
        JTable         jTable            = new JTable      ();
        /**
         * One model is reused and refilled on every successful load.
         */
        AndyTableModel andyTableModel    = new AndyTableModel();
            /**
             * One chooser serves every open; its directory is reset each time.
             */
            final 
      JFileChooser jFileChooserIn
                                   = new JFileChooser  ();

        /**
         * Resets the chooser to Settings.csDataDirectory on every open. A cancelled dialog, or a
         * file for which Err.doesFileExist is false, loads nothing. The reader's boolean result is
         * not used, because each reader shows its own error box.
         */
        public void jButtonInFileOpenActionPerformed(ActionEvent e)
        {
          jFileChooserIn.setCurrentDirectory(new File(Settings.csDataDirectory));
          Err.setFileFilters           (jFileChooserIn, "stats");
          int returnVal               = jFileChooserIn.showOpenDialog(this);
          if(returnVal == JFileChooser.APPROVE_OPTION) 
          {
             File file                = jFileChooserIn.getSelectedFile();
             String fsInFileName      = file.getPath();
             if(!Err.doesFileExist(file)) {return;}
             readStatsFileToTable     (fsInFileName);
          } 
        };

      /**
       * Chooses the parser from the last three characters, ignoring case: "run.CSV" goes to the
       * CSV parser and "run.dat" to the whitespace parser.
       */
      public boolean readStatsFileToTable(String asInFileName)
      {
        if (asInFileName.substring(asInFileName.length()-3).equalsIgnoreCase("csv")) 
        {return readStatsFileToTableCSV   (asInFileName);} 
        else {return readStatsFileToTableNotCSV(asInFileName);}
      };

      /**
       * Splits each line on spaces, tabs, commas and quote marks and keeps none of them, so an
       * empty field between two commas vanishes and a quoted value with a space becomes two cells.
       */
      public boolean readStatsFileToTableNotCSV(String asInFileName)
      {
        String sLine;                      // line from the file
        BufferedReader in;                 // BufferedReader file
        int fiLineNumber            = 0;   // which row in the file you're in
        try 
        {
          in = new BufferedReader   (new FileReader(asInFileName));

          int  fiRangeNum                  = 0;
          Vector fvColumnHeaders           = new Vector();
          int  fiNumColsInHeader           = 0;
          Vector fvRows                    = new Vector();

          int  fiMaxColsInRow              = 0;
          String fsFirstStringInLine;
          while((sLine = in.readLine()) != null)
          {
            StringTokenizer st
              = new StringTokenizer(sLine, " \t\n\r\f,\"");
            if (st.countTokens() == 0) {continue;}
            // The counter moves before the "~" and "-1" checks, so skipped lines still use up row
            // numbers and leave gaps in the row column.
            fiLineNumber++;
            fsFirstStringInLine
              = st.nextToken();
            if (fsFirstStringInLine.equals("~")) {continue;}
            // Drops a line that starts with -1 and has fewer than three more tokens, such as "-1 0
            // 0"; "-1 2 3 4" is kept.
            if ((fsFirstStringInLine.equals("-1"))  &&  (st.countTokens() < 3)) {continue;}
            if(fiLineNumber == 1)
            {
              fvColumnHeaders        .addElement("row");
              fvColumnHeaders        .addElement(fsFirstStringInLine);
              fiNumColsInHeader = 2;
              while (st.countTokens() != 0)
              {
                fvColumnHeaders      .addElement(st.nextToken());
                fiNumColsInHeader++;
              }
              continue;                                 // skip line, this is header, not numbers to show
            }
            Vector fvRowContents = new Vector();
            fvRowContents            .addElement(""+(fiLineNumber - 1));
            fvRowContents            .addElement(fsFirstStringInLine);
            int fiNumColsInRow = 2;
            while (st.countTokens() != 0)
            {
              String fS = st.nextToken();
              fvRowContents          .addElement(fS);
              fiNumColsInRow++;
            }
            if (fiNumColsInRow > fiMaxColsInRow) {fiMaxColsInRow = fiNumColsInRow;}
            if (Err.DEBUG) {System.out.println("line"+fiLineNumber+" num cols= "+fiNumColsInRow);}
            // Pads with single-space cells until the row matches the header and every earlier row;
            // rows already stored are not widened later.
            while ((fiNumColsInRow < fiMaxColsInRow) || (fiNumColsInRow < fiNumColsInHeader))
            {
              fvRowContents          .addElement(" ");
              fiNumColsInRow++;
            }
            fvRows                   .addElement(fvRowContents);
          }
          in.close();
          if (Err.DEBUG) {System.out.println("NumColsInHeader="+fiNumColsInHeader+" MaxColsInRow="+fiMaxColsInRow);}
          // Names the extra columns by their index. With a 3-column header and a widest row of 5,
          // the headers "3" and "4" are added.
          while (fiNumColsInHeader < fiMaxColsInRow)
          {
              fvColumnHeaders        .addElement(""+fiNumColsInHeader);
              fiNumColsInHeader++;
              if (Err.DEBUG) {System.out.println("adding cols to header to "+fiNumColsInHeader);}
          }
          jTable.clearSelection();
          andyTableModel.setDataVector(fvRows, fvColumnHeaders);
          andyTableModel.setWholeTableNonEditable(true);
          jTable. setModel             (andyTableModel);
          if (fiNumColsInHeader > 17) // many columns: size each by its header length
          {
            jTable.setAutoResizeMode     (JTable.AUTO_RESIZE_OFF);
            TableColumn myColumn;
            TableColumnModel colModel    = jTable.getColumnModel();
            for (int i=0; i<colModel.getColumnCount(); i++)
              {
                myColumn                = colModel.getColumn(i);
                if (fvColumnHeaders.elementAt(i).toString().length() > 0)
                {
                  // Gives twelve pixels per header character, so "temperature" gets 132. An empty
                  // header keeps its default width.
                  myColumn.setPreferredWidth(12 * fvColumnHeaders.elementAt(i).toString().length());
                }
              }
            jTable.addNotify();
          }
        }
        catch(Exception except) 
        {
            // Shows the file name and the exception and returns false; the text field still names
            // the previous file.
            Err.boxUser("problem with the input file in readStatsFileToTableNotCSV()\n"+asInFileName+"\n"+except.toString());
            return false;
        }
        jTextFieldInFile.setText     (asInFileName);
        return true;
      };

      /**
       * Returns the delimiters tab, comma and quote as tokens, so empty fields can be detected.
       * Spaces are not delimiters and stay inside values.
       */
      public boolean readStatsFileToTableCSV(String asInFileName)
      {
        String sLine;                      // line from the file
        BufferedReader in;                 // BufferedReader file
        int fiLineNumber            = 0;   // which row in the file you're in
        try 
        {
          in = new BufferedReader   (new FileReader(asInFileName));

          int  fiRangeNum                  = 0;
          Vector fvColumnHeaders           = new Vector();
          int  fiNumColsInHeader           = 0;
          Vector fvRows                    = new Vector();

          int  fiMaxColsInRow              = 0;
          while((sLine = in.readLine()) != null)
          {
            StringTokenizer st
              = new StringTokenizer(sLine, "\t\n\r\f,\"", true);
            if (st.countTokens() == 0) {continue;}
            fiLineNumber++;
            String fS = st.nextToken();
            // For example, a first field of " ~" with one leading space.
            if (fS.indexOf("~") == 1)                       {continue;}  // skip lines with "~" as second character
            if (fS.equals("~"))                             {continue;}  // skip "~" line
            // The remaining count includes delimiter tokens: "-1,5" leaves 2 and is skipped, while
            // "-1,5,6" leaves 4 and is kept.
            if ((fS.equals("-1"))  &&  (st.countTokens() < 3))       {continue;}  // skip "-1" at end, but not -1 at beginning of line
            if(fiLineNumber == 1)
            {
              fvColumnHeaders        .addElement("row");
              fiNumColsInHeader = 1;
              // Only tokens that are not delimiters become headers, so "a,,b" gives row, a, b with
              // no empty column.
              while (fS != null)
              {
                if (!fS.equals("\t")) {if (!fS.equals("\n")) {if (!fS.equals("\r"))
                {if (!fS.equals("\f")) {if (!fS.equals(",")) {if (!fS.equals("\""))
                {
                    fvColumnHeaders  .addElement(fS);
                    fiNumColsInHeader++;
				}}}}}}
				fS                   = (st.countTokens() != 0) ? st.nextToken() : null;
              }
              continue;                                 // skip line, this is header, not numbers to show
            }
            // Counts the tokens after the first: "5" and "5," are skipped, and "5,6" is kept.
            if (st.countTokens() > 1)   // skip lines with no data after the first field
            {
              Vector fvRowContents = new Vector();
              fvRowContents            .addElement(""+(fiLineNumber - 1));
              int fiNumColsInRow = 1;
              boolean fbShouldBeDelimiter = false;
              // A leading comma gives a blank first cell, so ",a" yields " ", a. A trailing comma
              // is only consumed as a separator, so "a," yields just a.
              while (fS != null)
              {
                // Tokens are expected to alternate value, delimiter; quote tokens only wrap values
                // and are dropped. A comma or tab where a value is expected is an empty field: it
                // becomes " " and also serves as the next separator. Example: a,b,,c gives a, b,
                // " ", c.
                if (fS.equals("\"")) {}
                else if (fbShouldBeDelimiter) {fbShouldBeDelimiter = false;}
                else
                {
                  if (fS.equals(",") || fS.equals("\t")) {fS = " ";}  // empty field
                  else                {          fbShouldBeDelimiter = true;}
                  fvRowContents        .addElement(fS);
                  fiNumColsInRow++;
                }
                fS                   = (st.countTokens() != 0) ? st.nextToken() : null;
              }
              // fiNumColsInRow includes the row-number column, so "a,b" counts 3.
              if (fiNumColsInRow > fiMaxColsInRow) {fiMaxColsInRow = fiNumColsInRow;}
              if (Err.DEBUG) {System.out.println("line"+fiLineNumber+" num cols= "+fiNumColsInRow);}
              while ((fiNumColsInRow < fiMaxColsInRow) || (fiNumColsInRow < fiNumColsInHeader))
              {
                fvRowContents          .addElement(" ");
                fiNumColsInRow++;
              }
              fvRows                   .addElement(fvRowContents);
            }
          }
          in.close();
          if (Err.DEBUG) {System.out.println("in readStatsFileToTableCSV() NumColsInHeader="+fiNumColsInHeader+" MaxColsInRow="+fiMaxColsInRow);}
          // Adds index-named headers until the header count reaches the widest row.
          while (fiNumColsInHeader < fiMaxColsInRow)
          {
              fvColumnHeaders        .addElement(""+fiNumColsInHeader);
              fiNumColsInHeader++;
          }

          andyTableModel.setDataVector(fvRows, fvColumnHeaders);
          andyTableModel.setWholeTableNonEditable(true);
          jTable. setModel             (andyTableModel);
          if (fiNumColsInHeader > 17) // many columns: size each by its header length
          {
            jTable.setAutoResizeMode     (JTable.AUTO_RESIZE_OFF);
            TableColumn myColumn;
            TableColumnModel colModel    = jTable.getColumnModel();
            for (int i=0; i<colModel.getColumnCount(); i++)
              {
                myColumn                = colModel.getColumn(i);
                if (fvColumnHeaders.elementAt(i).toString().length() > 0)
                {
                  myColumn.setPreferredWidth(12 * fvColumnHeaders.elementAt(i).toString().length());
                }
              }
            jTable.addNotify();
          }
        }
        catch(Exception except) 
        {
            Err.boxUser("problem with the input file in readStatsFileToTableCSV()\n"+asInFileName+"\n"+except.toString());
            return false;
        }
        // Reached only when no exception was thrown; it shows which file the table now holds.
        jTextFieldInFile.setText     (asInFileName);
        return true;
      };
} // StatsViewer
