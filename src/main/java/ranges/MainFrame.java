/*
 * Runs the main window of a desktop tool for tracking and location data. It lets the user open,
 * create, import, modify, sample, merge, export and save one foreground data file, and open or
 * close one background file. The loaded data is shown in a table panel and a map panel placed side
 * by side. Each file action works on one of two shared objects, inFileWithCoords for the
 * foreground and backgroundInFileWithCoords for the background, which the panels are built around.
 * After any foreground change a fixed refresh sequence runs: the table is filled for the file
 * type, the map zoom is reset, the map panel, table panel and this frame adjust to the numeric
 * file type, and the background combo boxes are rebuilt. The file choosers, the two path text
 * fields and Settings carry file names and directories from one action to the next, and window
 * geometry is copied to Settings as it changes so it can be written when the window closes.
 */
package ranges;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

/**
 * Implements ClipboardOwner only so this frame can be passed as the owner when a panel image is
 * put on the system clipboard in saveMapAsImageFile.
 */
public class MainFrame extends JFrame implements ClipboardOwner {

   /**
    * Event when the clipboard no longer holds this class' ClipboardContent
    *
    * @param aClipboard the clipboard that changed
    * @param aContents the contents this class had put there
    */
   public void lostOwnership(Clipboard aClipboard, Transferable aContents) {
   }

   /**
    * Constructor.
    */
   public MainFrame() {
      // initComponents builds, packs and shows the whole window, so the frame is already visible
      // when the constructor returns.
      initComponents();
      csDataDirectory = Settings.csDataDirectory;
   }

   public void setRangesTitle() {
      // The title is rebuilt from Err's version name and version number each time this runs, so it
      // always matches the values Err currently reports.
      this.setTitle(Err.getVersionName() + " " + Err.VERSION_NUM + ". For the Analysis of Tracking and Location Data, Exampleworks Ltd.");
   }

   /**
    * Initialize the dialogue's components.
    */
   private void initComponents() {
      // Closing also reaches the window listener added below, which writes the settings file and
      // exits first, because Swing notifies windowClosing listeners before it applies the default
      // close operation.
      this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); // kill the prog when it closes

      //------------------------- data file panel --------------------------

      // panel to display data in jTable
      rangeDataPanel = new RangeDataPanel(this);

      // window containing map view - a panel
      mapPanel = new MapPanel(this);

      // The table panel goes on the left and the map on the right, and continuous layout is off so
      // the panels are laid out only when a divider drag ends. The 300-pixel starting divider is
      // the same value modifyComponentsForFileType restores for most file types.
      splitPanelDataAndGraph = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false, rangeDataPanel, mapPanel);
      splitPanelDataAndGraph.setDividerSize(5);
      splitPanelDataAndGraph.setDividerLocation(300);
      // Both sides get the same 300-pixel minimum width, so dragging the divider cannot shrink
      // either the table or the map below that width.
      Dimension minimumSize = new Dimension(300, 50);
      rangeDataPanel.setMinimumSize(minimumSize);
      mapPanel.setMinimumSize(minimumSize);


      //-------------------------                      -------------------------
      //-------------------------   GUI in top panel   -------------------------
      //-------------------------                      -------------------------


//----------------------------- foreground file frame ------------------------

      //...........................open button............................
      JButton openForegroundButton = new JButton();
      // All six foreground buttons share one 80 by 20 preferred and minimum size, so the GridBag
      // row gives them equal widths. Only the save button is kept in a field, because
      // importLocations, importSurvival and promptUserToSave trigger it with doClick.
      openForegroundButton.setPreferredSize(new Dimension(80, 20));
      openForegroundButton.setMinimumSize(new Dimension(80, 20));
      openForegroundButton.setVisible(true);
      openForegroundButton.setText("open");
      openForegroundButton.setToolTipText("Open a new data file");
      // Each button's listener only forwards the event to a named handler method further down,
      // which keeps the layout code free of file logic.
      openForegroundButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            openForegroundButton_Click(evt);
         }
      });

      //...........................new button............................
      JButton newForegroundButton = new JButton();
      newForegroundButton.setPreferredSize(new Dimension(80, 20));
      newForegroundButton.setMinimumSize(new Dimension(80, 20));
      newForegroundButton.setVisible(true);
      newForegroundButton.setText("new");
      newForegroundButton.setToolTipText("Create a new data file");
      newForegroundButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            newForegroundButton_Click(evt);
         }
      });

      //...........................import button............................
      JButton importForegroundButton = new JButton();
      importForegroundButton.setPreferredSize(new Dimension(80, 20));
      importForegroundButton.setMinimumSize(new Dimension(80, 20));
      importForegroundButton.setVisible(true);
      importForegroundButton.setText("import");
      importForegroundButton.setToolTipText("Import data from a non-Ranges format");
      importForegroundButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            importForegroundButton_Click(evt);
         }
      });

      //...........................modify button............................
      JButton modifyForegroundButton = new JButton();
      modifyForegroundButton.setPreferredSize(new Dimension(80, 20));
      modifyForegroundButton.setMinimumSize(new Dimension(80, 20));
      modifyForegroundButton.setVisible(true);
      modifyForegroundButton.setText("modify");
      modifyForegroundButton.setToolTipText("Modify data file settings");
      modifyForegroundButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            modifyForegroundButton_Click(evt);
         }
      });

      //...........................export button............................
      JButton exportForegroundButton = new JButton();
      exportForegroundButton.setPreferredSize(new Dimension(80, 20));
      exportForegroundButton.setMinimumSize(new Dimension(80, 20));
      exportForegroundButton.setVisible(true);
      exportForegroundButton.setText("export");
      exportForegroundButton.setToolTipText("Export data to a non-Ranges format");
      exportForegroundButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            exportForegroundButton_Click(evt);
         }
      });

      //...........................save button............................
      saveForegroundButton = new JButton();
      // saveForegroundButton is stored in a field, unlike the other buttons, so other methods can
      // press it programmatically and run the same save path as a user click.
      saveForegroundButton.setPreferredSize(new Dimension(80, 20));
      saveForegroundButton.setMinimumSize(new Dimension(80, 20));
      saveForegroundButton.setVisible(true);
      saveForegroundButton.setText("save");
      saveForegroundButton.setToolTipText("Save the data");
      saveForegroundButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            saveButtonActionPerformed(evt);
         }
      });

      //...........................foregroundFileTextField...............................

      foregroundFileTextField = new JTextField();
      // The size and location set here are replaced once the GridBagLayout of the parent panel
      // lays the field out in its six-column cell, so only the layout constraints decide where it
      // appears.
      foregroundFileTextField.setSize(new Dimension(300, 20));
      foregroundFileTextField.setLocation(new Point(10, 10));
      foregroundFileTextField.setVisible(true);
      // "no file" is the placeholder that chooseSaveFile checks to decide whether to suggest a
      // file name based on the open file, and clearForeground writes it back.
      foregroundFileTextField.setText("no file");
      foregroundFileTextField.setToolTipText("The open foreground file");
      foregroundFileTextField.setHorizontalAlignment(JTextField.RIGHT);
      foregroundFileTextField.setBorder
              (BorderFactory.createCompoundBorder
              (foregroundFileTextField.getBorder(),
              BorderFactory.createEmptyBorder(2, 2, 2, 2)));
      // Read-only because the path is only ever written by code: on load, on save, on import, or
      // with the "new ... file" labels.
      foregroundFileTextField.setEditable(false);
      foregroundFileTextField.setBackground(Color.WHITE);

      //................create the main file panel....................
      JPanel foregroundFilePanel = new JPanel();
      // The outer empty border leaves a 5-pixel gap on the right, next to the background panel.
      // The titled line border draws the "Data" frame, and the inner empty border pads the buttons
      // 5 pixels from that frame.
      foregroundFilePanel.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5),
              BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(122, 138, 153), 1), "Data")),
              BorderFactory.createEmptyBorder(5, 5, 5, 5)));
      GridBagLayout gbl = new GridBagLayout();
      foregroundFilePanel.setLayout(gbl);

      // A single GridBagConstraints object is reused for every cell, so a setting stays until it
      // is overwritten. HORIZONTAL fill and weight 0.5 apply to all six buttons, and the (0,5,0,0)
      // inset set for column 1 is repeated for columns 2 to 5.
      GridBagConstraints c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL; //...........buttons......................
      c.weightx = .5;
      c.gridx = 0;
      c.gridy = 0;
      foregroundFilePanel.add(openForegroundButton, c);

      c.gridx = 1;
      c.gridy = 0;
      // The 5-pixel left inset separates each button from the one before it. Column 0 has no
      // inset, so the row starts flush with the panel padding.
      c.insets = new Insets(0, 5, 0, 0);
      foregroundFilePanel.add(newForegroundButton, c);

      c.gridx = 2;
      c.gridy = 0;
      c.insets = new Insets(0, 5, 0, 0);
      foregroundFilePanel.add(importForegroundButton, c);

      c.gridx = 3;
      c.gridy = 0;
      c.insets = new Insets(0, 5, 0, 0);
      foregroundFilePanel.add(modifyForegroundButton, c);

      c.gridx = 4;
      c.gridy = 0;
      c.insets = new Insets(0, 5, 0, 0);
      foregroundFilePanel.add(exportForegroundButton, c);

      c.gridx = 5;
      c.gridy = 0;
      c.insets = new Insets(0, 5, 0, 0);
      foregroundFilePanel.add(saveForegroundButton, c);

      // gridy 2 with nothing placed in row 1 puts the text field right under the buttons, since
      // GridBagLayout gives an empty row no height. gridwidth 6 stretches the field under all six
      // buttons.
      c.gridx = 0;
      c.gridy = 2;
      c.gridwidth = 6;
      c.insets = new Insets(5, 0, 0, 0);
      foregroundFilePanel.add(foregroundFileTextField, c);


//----------------------------- background file frame ------------------------

      //...........................backgroundDisplayOptionsComboBox...............................
      backgroundDisplayOptionsComboBox.setPreferredSize(new Dimension(120, 20));
      backgroundDisplayOptionsComboBox.setMinimumSize(new Dimension(120, 20));
      backgroundDisplayOptionsComboBox.setVisible(false);
      // Item order is relied on by index elsewhere: 0 hide, 1 faint, 2 faded, 3 full.
      // displayBackground, faintBackground and fadeBackground test these indexes,
      // loadBackgroundFile selects 3, and runDemo selects 2.
      backgroundDisplayOptionsComboBox.addItem("hide");
      backgroundDisplayOptionsComboBox.addItem("faint");
      backgroundDisplayOptionsComboBox.addItem("faded");
      backgroundDisplayOptionsComboBox.addItem("full");
      backgroundDisplayOptionsComboBox.setToolTipText("hide or display the background");
      backgroundDisplayOptionsComboBox.addActionListener(
              new java.awt.event.ActionListener() {
                 public void actionPerformed(java.awt.event.ActionEvent evt) {
                    // A change in the display option can change whether the clipped box is shown,
                    // so the handler rebuilds both boxes before it repaints the map.
                    backgroundDisplayOptionsComboBox_Selected(evt);
                 }
              });

      //...........................backgroundClippedOptionsComboBox...............................
      backgroundClippedOptionsComboBox.setPreferredSize(new Dimension(120, 20));
      backgroundClippedOptionsComboBox.setMinimumSize(new Dimension(120, 20));
      backgroundClippedOptionsComboBox.setVisible(false);
      // Index 1 starts as "clipped" but modifyBackgroundDisplayCheckboxes may relabel it
      // "selected". clipBackground and selectedOnlyBackground both test index 1 and tell the two
      // meanings apart by the loaded file types.
      backgroundClippedOptionsComboBox.addItem("all");
      backgroundClippedOptionsComboBox.addItem("clipped");
      backgroundClippedOptionsComboBox.setToolTipText("display all or part of the background");
      backgroundClippedOptionsComboBox.addActionListener(
              new java.awt.event.ActionListener() {
                 public void actionPerformed(java.awt.event.ActionEvent evt) {
                    // The map reads this box through clipBackground and selectedOnlyBackground
                    // when it paints, so a repaint is enough to apply a new choice.
                    mapPanel.repaint();
                 }
              });

      JPanel displayCheckboxPanel = new JPanel();
      // With rows fixed at 1, GridLayout works out the column count from the number of children,
      // so the two combo boxes sit side by side with a 5-pixel gap.
      displayCheckboxPanel.setLayout(new GridLayout(1, 1, 5, 0));
      displayCheckboxPanel.add(backgroundDisplayOptionsComboBox);
      displayCheckboxPanel.add(backgroundClippedOptionsComboBox);

      //.....................blank space..................
      JPanel blankPanel = new JPanel();
      // The blank panel fills column 3 so the open and close buttons land in columns 4 and 5,
      // lining up with the modify and export buttons of the Data panel beside it.
      blankPanel.setPreferredSize(new Dimension(80, 20));
      blankPanel.setMinimumSize(new Dimension(80, 20));

      //...........................openBackgroundButton...................
      JButton openBackgroundButton = new JButton();
      openBackgroundButton.setPreferredSize(new Dimension(80, 20));
      openBackgroundButton.setMinimumSize(new Dimension(80, 20));
      openBackgroundButton.setVisible(true);
      openBackgroundButton.setText("open");
      openBackgroundButton.setToolTipText("Open a new background file");
      openBackgroundButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            openBackgroundButton_Click(evt);
         }
      });

      //...........................clearBackgroundButton...................
      closeBackgroundButton = new JButton();
      closeBackgroundButton.setPreferredSize(new Dimension(80, 20));
      closeBackgroundButton.setMinimumSize(new Dimension(80, 20));
      closeBackgroundButton.setVisible(true);
      // Disabled until a background file loads. loadBackgroundFile enables it and clearBackground
      // disables it again.
      closeBackgroundButton.setEnabled(false);
      closeBackgroundButton.setText("close");
      closeBackgroundButton.setToolTipText("Close background file");
      closeBackgroundButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            closeBackgroundButtonActionPerformed(evt);
         }
      });

      //...........................backgroundFileTextField...............................
      backgroundFileTextField = new JTextField();
      backgroundFileTextField.setSize(new Dimension(300, 20));
      backgroundFileTextField.setLocation(new Point(10, 10));
      backgroundFileTextField.setVisible(true);
      backgroundFileTextField.setText("no file");
      backgroundFileTextField.setToolTipText("The open background file");
      backgroundFileTextField.setHorizontalAlignment(JTextField.RIGHT);
      backgroundFileTextField.setBorder(
              BorderFactory.createCompoundBorder(backgroundFileTextField.getBorder(),
              BorderFactory.createEmptyBorder(2, 2, 2, 2)));
      backgroundFileTextField.setEditable(false);
      backgroundFileTextField.setBackground(Color.WHITE);

      //................create the main file panel....................
      JPanel backgroundFilePanel = new JPanel();
      backgroundFilePanel.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5),
              BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(122, 138, 153), 1), "Background")),
              BorderFactory.createEmptyBorder(5, 5, 5, 5)));
      backgroundFilePanel.setLayout(new GridBagLayout());

      // A fresh constraints object is used so that the insets and gridwidth left over from the
      // Data panel do not carry into this panel.
      c = new GridBagConstraints();
      // .......................checkboxes..........................
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = .5;
      c.gridx = 0;
      c.gridy = 0;
      // The combo panel spans columns 0 to 2, the same width as the first three buttons of the
      // Data panel.
      c.gridwidth = 3;
      backgroundFilePanel.add(displayCheckboxPanel, c);

      //...........................buttons..........................
      c.gridx = 3;
      c.gridy = 0;
      c.gridwidth = 1;
      c.insets = new Insets(0, 5, 0, 0);
      backgroundFilePanel.add(blankPanel, c);

      c.gridx = 4;
      c.gridy = 0;
      c.insets = new Insets(0, 5, 0, 0);
      backgroundFilePanel.add(openBackgroundButton, c);

      c.gridx = 5;
      c.gridy = 0;
      c.insets = new Insets(0, 5, 0, 0);
      backgroundFilePanel.add(closeBackgroundButton, c);

      //...........................text field..........................
      c.gridx = 0;
      c.gridy = 1;
      c.gridwidth = 6;
      c.insets = new Insets(5, 0, 0, 0);
      // As in the Data panel, the path field spans all six columns. Here it uses row 1 because
      // there is only one row of controls above it.
      backgroundFilePanel.add(backgroundFileTextField, c);


//----------------------------- create file panel ------------------------

      JPanel filePanel = new JPanel();
      // A 1-by-2 GridLayout gives the foreground and background panels equal widths however wide
      // the window becomes.
      filePanel.setLayout(new GridLayout(1, 2));
      filePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 8, 0));
      filePanel.add(foregroundFilePanel);
      filePanel.add(backgroundFilePanel);

      //-------------------------                      -------------------------
      //---- the main panel that holds the file panel and the notebook panel ----
      //-------------------------                      -------------------------

      splitPanelMain = new JPanel();
      // The file panels take their preferred height at the top, and the table/map split pane takes
      // all the remaining space in the centre.
      splitPanelMain.setLayout(new BorderLayout(0, 0));
      splitPanelMain.add(filePanel, BorderLayout.PAGE_START);
      splitPanelMain.add(splitPanelDataAndGraph, BorderLayout.CENTER);

      //-------------------------                      -------------------------
      //-------------------------    the full frame   -------------------------
      //-------------------------                      -------------------------

      buttonPanel = new ButtonPanel(this);

      Container contentPane = getContentPane();
      contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.PAGE_AXIS));
      contentPane.add(buttonPanel);
      contentPane.add(splitPanelMain);

      // pack makes the frame displayable and computes preferred sizes. The saved location and size
      // from Settings then replace the packed geometry.
      pack();

      setLocation(Settings.ciMainWindowLocation);
      setSize(Settings.ciMainWindowSize);
      // The minimum size from Settings stops the user from shrinking the window below what the
      // layout needs.
      this.setMinimumSize(Settings.ciMinimumMainWindowSize);
      setRangesTitle();
      setIconImages(Err.getIcons());

      this.addWindowListener(
              new WindowAdapter() {
                 public void windowClosing(WindowEvent e) {
                    // Settings are written here, before exit, so the window geometry and data
                    // directory collected during the session are kept.
                    Settings.writeSettingsFile();
                    System.exit(0);
                 }
              });
      // Location and size are copied into Settings on every move and resize, so writeSettingsFile
      // at close saves the last geometry without having to query the window.
      this.addComponentListener(new ComponentAdapter() {
         public void componentMoved(ComponentEvent e) {
            Settings.ciMainWindowLocation = getLocation();
         }

         public void componentResized(ComponentEvent e) {
            Settings.ciMainWindowSize = getSize();
         }
      });

      setVisible(true);
   }

   public boolean displayBackground() {
      // True only when a background is loaded (the box is visible) and the option is not "hide".
      // For example, index 2 "faded" returns true, as do index 1 and 3.
      return backgroundDisplayOptionsComboBox.isVisible() && backgroundDisplayOptionsComboBox.getSelectedIndex() != 0;
   }

   public boolean faintBackground() {
      // Index 1 "faint"; a hidden box always yields false, so no faint drawing happens when there
      // is no background.
      return backgroundDisplayOptionsComboBox.isVisible() && backgroundDisplayOptionsComboBox.getSelectedIndex() == 1;
   }

   public boolean fadeBackground() {
      // Index 2 "faded". For example, with index 3 "full" both this and faintBackground return
      // false while displayBackground returns true.
      return backgroundDisplayOptionsComboBox.isVisible() && backgroundDisplayOptionsComboBox.getSelectedIndex() == 2;
   }

   public boolean selectedOnlyBackground() {
      // Index 1 means "selected" only when modifyBackgroundDisplayCheckboxes labelled it so, for
      // location or edge files with equal range counts. The map code is expected to use this
      // together with the file types.
      return backgroundClippedOptionsComboBox.isVisible() && backgroundClippedOptionsComboBox.getSelectedIndex() == 1;
   }

   public boolean clipBackground() {
      // This needs the same file-type pairing (an edge foreground over a raster or isVES
      // background) under which modifyBackgroundDisplayCheckboxes labels index 1 "clipped". With
      // other pairings index 1 never means clipping.
      return backgroundClippedOptionsComboBox.isVisible() && backgroundClippedOptionsComboBox.getSelectedIndex() == 1
              && inFileWithCoords.isEDG() && (backgroundInFileWithCoords.isRST() || backgroundInFileWithCoords.isVES());
   }

   /**
    * Computes times for every location from the LQV columns, range by range, when
    * findTimeLQVpositions reports that they exist. It is used when loading incremental,
    * autocorrelation and interloc results.
    */
   public void updateTimesForLocFile() {
      int fiRangeNum;

      // findTimeLQVpositions returning 0 skips the per-range loop entirely. For example, a file
      // with 4 ranges and LQV times gets calcTimeForAllLocsFromLQVs called for ranges 0 to 3.
      if (inFileWithCoords.findTimeLQVpositions() != 0) { // if LQV and times should be present
         for (fiRangeNum = 0; fiRangeNum < inFileWithCoords.ciNumRangesInFile; fiRangeNum++) {
            inFileWithCoords.calcTimeForAllLocsFromLQVs(fiRangeNum);
         }
      }
      // The flag is set whether or not any times were calculated.
      inFileWithCoords.cbAnimationTimesCalculated = true;
   }

   /**
    * Reads a data file into a new InFileWithCoords first, and makes it the foreground only if the
    * read succeeds, so a failed read leaves the current foreground and table as they were.
    * asFileTypeChosen picks both the reader mode and the table layout.
    */
   public void loadForegroundFile(String asInFileName, String asStatsFileName, String asFileTypeChosen) {
      int fiFileType;

      try {
         // Every exit path below, including the early return and the catch, puts the default
         // cursor back.
         setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); // wait loading mouse cursor in whole window

         // The "no file" placeholder or an empty name clears the foreground instead of reading
         // anything.
         if (asInFileName == "no file" || asInFileName == "") {
            clearForeground();
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return; // returns

         } else {
            InFileWithCoords tempInFileWithCoords = new InFileWithCoords();
            tempInFileWithCoords.setInFileName(asInFileName);

            if (tempInFileWithCoords.readInFileWithCoords(asFileTypeChosen)) { // reads file into private arrays
               // The old foreground object is replaced only here, after a successful read, along
               // with the chosen type and stats name.
               inFileWithCoords = tempInFileWithCoords;
               csFileTypeChosen = asFileTypeChosen;
               csStatsFileName = asStatsFileName;

               // For result types the field shows the stats file the user opened, not the file
               // actually read. For example, opening an .inc file reads the location file named in
               // its appendix, but the field shows the .inc path.
               if (csFileTypeChosen.equals("inc_loc") || csFileTypeChosen.equals("uti_edg") || csFileTypeChosen.equals("autocorr") || csFileTypeChosen.equals("interloc") || csFileTypeChosen.equals("rada") || csFileTypeChosen.equals("kms")) {
                  foregroundFileTextField.setText(csStatsFileName);
               } else {
                  foregroundFileTextField.setText(asInFileName);
               }

               // The location table is recreated before any fill method runs, so rows from the
               // previous file never remain.
               rangeDataPanel.createTableLocations();

               if (csFileTypeChosen.equals("location")) {
                  rangeDataPanel.fillTableRangesLocation(true);

               } else if (csFileTypeChosen.equals("vector")) {
                  rangeDataPanel.fillTableRangesVector(true);

               } else if (csFileTypeChosen.equals("raster")) {
                  // Any background is dropped when a raster becomes the foreground. The background
                  // chooser then stops offering raster and image files, and loadBackgroundFile
                  // rejects raster backgrounds.
                  clearBackground();
                  rangeDataPanel.fillTableRangesRaster();

               } else if (csFileTypeChosen.equals("edge") || csFileTypeChosen.equals("uti_edg")) {
                  // Edge data with ciFileType 17 and ciMidlineLinearRange 0 is filled as paths;
                  // all other edge and utilisation data is filled as ordinary edges.
                  if (inFileWithCoords.ciFileType == 17 && inFileWithCoords.ciMidlineLinearRange == 0) {
                     rangeDataPanel.fillTableRangesEdgesPaths(true);
                  } else {
                     rangeDataPanel.fillTableRangesEdges(true);
                  }
               } else if (csFileTypeChosen.equals("inc_loc") || csFileTypeChosen.equals("autocorr") || csFileTypeChosen.equals("interloc")) {
                  // Incremental, autocorrelation and interloc results need per-location times
                  // before the table is filled, so the times are calculated first.
                  updateTimesForLocFile();
                  rangeDataPanel.fillTableRangesLocation(true);
               } else if (csFileTypeChosen.equals("image")) {
                  // Image and kms data have no table fill, so cbDataLoaded is set directly here;
                  // it is what allows saving.
                  cbDataLoaded = true;
               } else if (csFileTypeChosen.equals("rada")) {
                  rangeDataPanel.fillTableRangesRada();
               } else if (csFileTypeChosen.equals("survival")) {
                  rangeDataPanel.fillTableRangesSurvival(true);
               } else if (csFileTypeChosen.equals("kms")) {
                  cbDataLoaded = true; // no map
               }

               // From here the standard refresh order runs: reset zoom, let the map, the table
               // panel and this frame adapt to the type code, then rebuild the background boxes,
               // whose options depend on the new foreground type.
               fiFileType = inFileWithCoords.ciFileType;

               mapPanel.setZoomAndPositionToWindow(); // sets zoom level, centre of map on screen
               mapPanel.modifyComponentsForFileType(fiFileType);
               rangeDataPanel.modifyComponentsForFileType(fiFileType);
               this.modifyComponentsForFileType(fiFileType);
               this.modifyBackgroundDisplayCheckboxes();
               foregroundFileTextField.setToolTipText(inFileWithCoords.csFileTypeDescription);
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         }
      } catch (Exception e2) {
         // Any exception from reading or filling is reported to the user. The foreground object
         // may already have been swapped if the failure came after the read.
         Err.boxUser("There was a problem loading the data file.\nJava error = " + e2.toString());
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
   }

   /**
    * Unlike the foreground, the background is read into the existing backgroundInFileWithCoords
    * object, whose name is set before the type is known. A rejected or failed load is handled
    * separately below.
    */
   public void loadBackgroundFile(String asFileName) {
      boolean fbFileLoaded;

      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); // wait loading mouse cursor in whole window

      if (asFileName == "no file" || asFileName == "") {
         clearBackground();
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         return;

      } else {
         // The new name is set before reading, so the object holds the new name even if the read
         // fails, until it is reset further down.
         backgroundInFileWithCoords.setInFileName(asFileName);

         // Only the type header is read first, so a raster-on-raster pair can be rejected before
         // any bulk data is loaded.
         if (backgroundInFileWithCoords.readInFileType()) {
            // A raster foreground cannot take a raster background. The background is cleared and
            // its flag reset, but the close button and combo boxes are left as they were.
            if (backgroundInFileWithCoords.isRST() && inFileWithCoords.isRST()) {
               setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
               Err.boxWarningNoChoice("A raster map cannot be used as a background for another raster map\nthe background map has been closed");
               backgroundFileTextField.setText("no file");
               backgroundInFileWithCoords.clearMemory();
               cbBackgroundLoaded = false;
               return;
            }

            fbFileLoaded = false;

            if (backgroundInFileWithCoords.isRST()) {
               // A raster background is read in stages: appendix, extents set to the whole map,
               // rows and columns derived, then the cell data. So the whole map is loaded, never a
               // part.
               backgroundInFileWithCoords.readInFileAppendix("background");
               backgroundInFileWithCoords.setRasterPartExtentsToWhole();
               backgroundInFileWithCoords.setRasterPartRowsAndCols();
               backgroundInFileWithCoords.readInFileRasterData("background");
               fbFileLoaded = true;

            } else if (backgroundInFileWithCoords.readInFileWithCoords("background")) {
               fbFileLoaded = true;

            } else {
               // On a failed read, the object is given back the name shown in the text field,
               // which still names the previous background or holds the placeholder.
               backgroundInFileWithCoords.setInFileName(backgroundFileTextField.getText()); // so correct name displayed
            }

            // Only a successful load updates the path, the tooltip and the close button, and
            // forces the display option to "full".
            if (fbFileLoaded) {
               cbBackgroundLoaded = true;
               backgroundFileTextField.setText(asFileName);
               backgroundFileTextField.setToolTipText(backgroundInFileWithCoords.csFileTypeDescription);
               backgroundDisplayOptionsComboBox.setSelectedIndex(3); // full in case of previous setting of "faint"
               closeBackgroundButton.setEnabled(true);
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         }
      }
   }

   public void modifyBackgroundDisplayCheckboxes() {
      // The clipped-box index is saved before item 1 is removed, because removing the selected
      // item moves the selection. It is restored at the end so a "clipped" or "selected" choice
      // survives the rebuild.
      int selectedClipped = backgroundClippedOptionsComboBox.getSelectedIndex();

      backgroundDisplayOptionsComboBox.setVisible(cbBackgroundLoaded);
      if (cbBackgroundLoaded && displayBackground()) {
         // An edge foreground over an isVES or raster background offers "clipped". The item is
         // removed and re-added so the label is correct even if it previously read "selected".
         if (inFileWithCoords.isEDG() && (backgroundInFileWithCoords.isVES() || backgroundInFileWithCoords.isRST())) {
            backgroundClippedOptionsComboBox.removeItemAt(1); // "clipped"
            backgroundClippedOptionsComboBox.addItem("clipped");
            backgroundClippedOptionsComboBox.setVisible(true);
         } else if (((inFileWithCoords.isLOC() || inFileWithCoords.isEDG()) && (backgroundInFileWithCoords.isLOC() || backgroundInFileWithCoords.isEDG()))
                 && inFileWithCoords.ciNumRangesInFile == backgroundInFileWithCoords.ciNumRangesInFile) {
            // Location or edge files on both sides with the same range count offer "selected". For
            // example, a 12-range foreground over a 12-range background shows it; 12 over 11 hides
            // the box.
            backgroundClippedOptionsComboBox.removeItemAt(1); // "clipped"
            backgroundClippedOptionsComboBox.addItem("selected");
            backgroundClippedOptionsComboBox.setVisible(true);
         } else {
            backgroundClippedOptionsComboBox.setVisible(false);
         }
      } else {
         backgroundClippedOptionsComboBox.setVisible(false);
      }
      // The index is restored even when the box is hidden. clipBackground and
      // selectedOnlyBackground test visibility, so a hidden box still reads as "all".
      backgroundClippedOptionsComboBox.setSelectedIndex(selectedClipped);
   }

   private void modifyComponentsForFileType(int aiFileType) {
      // Every other type resets the divider to 300, so a wide layout left by a previous rada or
      // survival file does not carry over. chooseSaveFile maps 778 to "rada" and 800 to
      // "survival".
      if (aiFileType != 778 && aiFileType != 800) {
         splitPanelDataAndGraph.setDividerLocation(300);
      } else { // rada and survival files get a wider data panel
         splitPanelDataAndGraph.setDividerLocation(900);
      }
   }


   /**
    * refreshes the data and map panels after a new file has been created
    */
   public void receiveNewInFile() {
      // Newly created files fill the table with a false argument, while loads and modifications
      // pass true. Types other than location, survival and raster are filled as vectors.
      int fiFileType;

      rangeDataPanel.createTableLocations();
      if (inFileWithCoords.isLOC()) {
         rangeDataPanel.fillTableRangesLocation(false);
      } else if (inFileWithCoords.isSRV()) {
         rangeDataPanel.fillTableRangesSurvival(false);
      } else if (inFileWithCoords.isRST()) {
         rangeDataPanel.fillTableRangesRaster();
      } else {
         rangeDataPanel.fillTableRangesVector(false);
      }

      fiFileType = inFileWithCoords.ciFileType;
      // A new file has no stats file behind it, so csStatsFileName goes back to "none".
      csStatsFileName = "none";

      mapPanel.setZoomAndPositionToWindow(); // sets zoom level, centre of map on screen
      mapPanel.modifyComponentsForFileType(fiFileType);
      rangeDataPanel.modifyComponentsForFileType(fiFileType);
      this.modifyComponentsForFileType(fiFileType);
      this.modifyBackgroundDisplayCheckboxes();
      foregroundFileTextField.setToolTipText(inFileWithCoords.csFileTypeDescription);
   }

   /**
    * refreshes the data and map panels after the file has been imported or modified
    */
   public void receiveModifiedInFile() {
      try {
         // Set before the fill so that saving is allowed even for image files, which have no
         // table. It is reset to false only if the fill throws.
         cbDataLoaded = true;

         if (inFileWithCoords.isLOC()) {
            rangeDataPanel.createTableLocations();
            rangeDataPanel.fillTableRangesLocation(true);
         } else if (inFileWithCoords.isEDG()) {
            rangeDataPanel.createTableLocations();
            rangeDataPanel.fillTableRangesEdges(true);
         } else if (inFileWithCoords.isRST()) {
            // A raster table is recreated only after an import that loaded the raster values. A
            // plain raster modification keeps its table and refills it.
            if (inFileWithCoords.csNewOrImportOrModify.equals("import") && inFileWithCoords.cbLoadRasterValues) {
               rangeDataPanel.createTableLocations();
            }
            rangeDataPanel.fillTableRangesRaster();
         } else if (inFileWithCoords.isIMA()) {
            // Image data has no table. Resetting the transformation matrix makes new alignment
            // coordinates, such as those set in the modify dialog, take effect.
            inFileWithCoords.resetTransformationMatrix();
         } else if (inFileWithCoords.isSRV()) {
            rangeDataPanel.fillTableRangesSurvival(true);
         } else {
            rangeDataPanel.createTableLocations();
            rangeDataPanel.fillTableRangesVector(true);
         }
      } catch (Exception e) {
         // After a failure the refresh below still runs, so the panels adjust to whatever type the
         // object now holds.
         Err.boxBug("Problem loading modified file.\n\nJava error : " + e.toString());
         cbDataLoaded = false;
      }

      // The same refresh order as receiveNewInFile, keyed on the current type code, so layout and
      // background options follow the imported or modified data.
      csStatsFileName = "none";
      mapPanel.setZoomAndPositionToWindow(); // sets zoom level, centre of map on screen
      mapPanel.modifyComponentsForFileType(inFileWithCoords.ciFileType);
      rangeDataPanel.modifyComponentsForFileType(inFileWithCoords.ciFileType);
      this.modifyComponentsForFileType(inFileWithCoords.ciFileType);
      this.modifyBackgroundDisplayCheckboxes();
      foregroundFileTextField.setToolTipText(inFileWithCoords.csFileTypeDescription);
   }

   public void promptUserToSave() {
      // Edge data is skipped entirely. For other data, a Yes answer runs the normal save path
      // through the save button; doClick runs its listeners before returning, so the save finishes
      // before the caller continues.
      if (inFileWithCoords.isEDG()) {
         return; // edges are not highlighted or changed in the edge display panel

      } else if (Err.WARNINGS_ON) {
         int fiOption = JOptionPane.showConfirmDialog(this, "If you have modified and not saved the foreground data,\nyou will lose the changes.\nDo you want to save it now?",
                 Err.getVersionName(), JOptionPane.YES_NO_OPTION);
         if (fiOption == JOptionPane.YES_OPTION) {
            saveForegroundButton.doClick();
         }
      }
   }

   public void sampleInFileLoc() {
      // The selection dialog is modal, so setVisible blocks until it closes and okClicked can then
      // be read.
      JDialog jDialogModifyFile = new JDialog();
      jDialogModifyFile.setIconImages(Err.getIcons());
      jDialogModifyFile.setModal(true);
      jDialogModifyFile.setAlwaysOnTop(true);
      jDialogModifyFile.setSize(new Dimension(1000, 500));
      jDialogModifyFile.setLocationRelativeTo(null);

      SelectionPanel selectionPanel = new SelectionPanel(true, false, true);
      selectionPanel.updatePanel(inFileWithCoords);

      jDialogModifyFile.getContentPane().add(selectionPanel, BorderLayout.CENTER);

      jDialogModifyFile.setTitle("Data Selection For Sampled File");
      jDialogModifyFile.setVisible(true);

      if (selectionPanel.okClicked()) {
         // "modify" makes chooseSaveFile suggest a location or edge name and title the dialog for
         // sampled data. Cancelling returns null and nothing is written.
         File fFileOut = chooseSaveFile("modify", true);

         if (fFileOut != null) {
            // Only the selected ranges and locations, including any random subsample, are written.
            // The output is then loaded as the new foreground, and the loaded object is written
            // back to the same file.
            if (inFileWithCoords.writeInFileWithCoordsLocationSelected(fFileOut, selectionPanel.getRangeSelectionString(), selectionPanel.getLocationSelectionString(), selectionPanel.getRandomSubsampleSelectionString())) {
               loadForegroundFile(fFileOut.getAbsolutePath(), "none", "location");
               inFileWithCoords.writeInFileWithCoords(fFileOut);
            }
         }
      }
   }

   public void mergeInFileLoc() {
      File fFileOut;
      // parentWindow is used only as the owner of the mismatch message.
      Window parentWindow = SwingUtilities.getWindowAncestor(this);
      int fiRangeNum;

      // resetChoosableFileFilters drops the filters left by earlier dialogs on this shared chooser
      // before the location filter is added.
      foregroundFileChooser.resetChoosableFileFilters();
      foregroundFileChooser.addChoosableFileFilter(new ExampleFileFilter("loc", "Location files"));
      foregroundFileChooser.setDialogTitle("Select file to merge");
      int fileChooserOption = foregroundFileChooser.showOpenDialog(this);

      if (fileChooserOption == JFileChooser.APPROVE_OPTION) {
         File mergeFile = foregroundFileChooser.getSelectedFile();

         InFileWithCoords mergeInFileWithCoords = new InFileWithCoords();
         mergeInFileWithCoords.setInFileName(mergeFile.getAbsolutePath());

         if (mergeInFileWithCoords.readInFileWithCoords("location")) {
            // Files merge only when age labels, sex labels, LAV count, scale and location
            // resolution all match. Otherwise the user is told and the foreground is not changed.
            if (inFileWithCoords.ciNumAgeLabels == mergeInFileWithCoords.ciNumAgeLabels
                    && inFileWithCoords.ciNumSexLabels == mergeInFileWithCoords.ciNumSexLabels
                    && inFileWithCoords.ciNumLAVs == mergeInFileWithCoords.ciNumLAVs
                    && inFileWithCoords.ciScale == mergeInFileWithCoords.ciScale
                    && inFileWithCoords.ciLocResM == mergeInFileWithCoords.ciLocResM) {
               // The output file is chosen before the loop, so cancelling leaves the in-memory
               // foreground unchanged.
               fFileOut = chooseSaveFile("merge", true);

               if (fFileOut != null) {
                  // Each merged range adds one range and one element. For example, 3 ranges plus a
                  // 2-range file gives 5 ranges and 5 elements, which are then written and
                  // reloaded from the new file.
                  for (fiRangeNum = 0; fiRangeNum < mergeInFileWithCoords.cvRanges.size(); fiRangeNum++) {
                     inFileWithCoords.cvRanges.add((Range) mergeInFileWithCoords.cvRanges.get(fiRangeNum));
                     inFileWithCoords.ciNumRangesInFile++;
                     inFileWithCoords.ciNumElementsInFile++;
                  }

                  inFileWithCoords.writeInFileWithCoords(fFileOut);
                  loadForegroundFile(fFileOut.getAbsolutePath(), "none", "location");
               }

            } else {
               Err.boxUser("These files have different settings and cannot be merged. Please see merge in Help.", parentWindow);
            }
         }
      }
   }


   // expects inFileWithCoords in memory; sampling goes through a temporary edge file
   public void sampleInFileEdge() {
      String tempInFileName = Err.createOutFileNameTemp("edge");
      File tempInFile = new File(tempInFileName);
      // The current edge data is written to a temporary file and read back into a separate object
      // that only populates the selection panel. The selections are then stored into
      // inFileWithCoords, and the selected output is written from inFileWithCoords.
      inFileWithCoords.writeInFileWithCoords(tempInFile); // saves temporarily edge file to cache

      InFileWithCoords sampleInFile = new InFileWithCoords();
      sampleInFile.setInFileName(tempInFileName);
      // If the temporary copy cannot be read back, no dialog opens and nothing changes.
      if (!sampleInFile.readInFile("edge")) {
         Err.boxBug("Unable to create temporary file for sampling edges. Please report this issue to Exampleworks.");
         return;
      }

      JDialog jDialogModifyFile = new JDialog();
      jDialogModifyFile.setIconImages(Err.getIcons());
      jDialogModifyFile.setModal(true);
      jDialogModifyFile.setAlwaysOnTop(true);
      jDialogModifyFile.setSize(new Dimension(660, 500));
      jDialogModifyFile.setLocationRelativeTo(null); // center windows

      SelectionPanel selectionPanel = new SelectionPanel(true, true, false);
      selectionPanel.updatePanel(sampleInFile);

      jDialogModifyFile.getContentPane().add(selectionPanel, BorderLayout.CENTER);

      jDialogModifyFile.setTitle("Data Selection For Sampled File");
      jDialogModifyFile.setVisible(true);

      if (selectionPanel.okClicked()) {
         selectionPanel.storeSelections(inFileWithCoords);
         File fFileOut = chooseSaveFile("modify", true);

         if (fFileOut != null) {
            // Writes only the selected ranges and core percentages, then loads the written file as
            // the new foreground.
            if (inFileWithCoords.writeInFileWithCoordsEdgeSelected(fFileOut, selectionPanel.getRangeSelectionString(), selectionPanel.getCoreSelectionString())) {
               loadForegroundFile(fFileOut.getAbsolutePath(), "none", "edge");
            }
         }
      }
   }

   public void mergeInFileEdge() {
      File fFileOut;
      Window parentWindow = SwingUtilities.getWindowAncestor(this);
      // currentRangeInMerge tracks the range of the previous merged element, so each run of
      // elements with the same range number becomes one new range.
      int currentRangeInMerge, fiElemNum;

      foregroundFileChooser.resetChoosableFileFilters();
      foregroundFileChooser.addChoosableFileFilter(new ExampleFileFilter("edg", "Edge files"));
      foregroundFileChooser.setDialogTitle("Select file to merge");
      int fileChooserOption = foregroundFileChooser.showOpenDialog(this);

      if (fileChooserOption == JFileChooser.APPROVE_OPTION) {
         File mergeFile = foregroundFileChooser.getSelectedFile();

         InFileWithCoords mergeInFileWithCoords = new InFileWithCoords();
         mergeInFileWithCoords.setInFileName(mergeFile.getAbsolutePath());

         if (mergeInFileWithCoords.readInFileWithCoords("edge")) {
            // Edge files must match on the same five settings as location files and also on their
            // core percentages, tested by compareCorePercents.
            if (inFileWithCoords.ciNumAgeLabels == mergeInFileWithCoords.ciNumAgeLabels
                    && inFileWithCoords.ciNumSexLabels == mergeInFileWithCoords.ciNumSexLabels
                    && inFileWithCoords.ciNumLAVs == mergeInFileWithCoords.ciNumLAVs
                    && inFileWithCoords.ciScale == mergeInFileWithCoords.ciScale
                    && inFileWithCoords.ciLocResM == mergeInFileWithCoords.ciLocResM
                    && inFileWithCoords.compareCorePercents(mergeInFileWithCoords)) {
               fFileOut = chooseSaveFile("merge", true);

               if (fFileOut != null) {
                  // Starting at -1 makes the first element open a new range for any non-negative
                  // range number.
                  currentRangeInMerge = -1;

                  for (fiElemNum = 0; fiElemNum < mergeInFileWithCoords.ciNumElementsInFile; fiElemNum++) {
                     // Example: the foreground has 2 ranges and 4 elements, and the merged
                     // elements carry ranges 0, 0, 1. Elements 4 and 5 are assigned range 2, and
                     // element 6 opens range 3, giving 4 ranges and 7 elements. A range number
                     // that reappears later, not next to its earlier elements, is counted as
                     // another new range.
                     if (currentRangeInMerge != mergeInFileWithCoords.getRangeNumForEdges(fiElemNum)) { // checks if the i-th element is a member of the same range as the previous element
                        inFileWithCoords.ciNumRangesInFile++;
                        currentRangeInMerge = mergeInFileWithCoords.getRangeNumForEdges(fiElemNum);
                     }

                     inFileWithCoords.cvRanges.add((Range) mergeInFileWithCoords.cvRanges.get(fiElemNum));
                     inFileWithCoords.ciNumElementsInFile++;
                     // Each appended element is assigned to the newest range, using zero-based
                     // indexes, so the range count minus one and the element count minus one.
                     inFileWithCoords.setRangeNumForEdges(inFileWithCoords.ciNumRangesInFile - 1, inFileWithCoords.ciNumElementsInFile - 1);
                  }

                  inFileWithCoords.writeInFileWithCoords(fFileOut);
                  loadForegroundFile(fFileOut.getAbsolutePath(), "none", "edge");
               }

            } else {
               Err.boxUser("These files have different settings and cannot be merged. Please see merge in Help.", parentWindow);
            }
         }
      }
   }


   public void importLocations(ImportLocationFilePanel importLocationFilePanel) {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); // wait loading mouse cursor in whole window

      // On success the panels are refreshed and the save path runs at once, so the imported data
      // is written to a file the user chooses. The map then switches to display option 1 when it
      // offers more than one option.
      if (inFileWithCoords.importInFileLocation(importLocationFilePanel)) { // test needed not to overwrite original if unsuccessful
         receiveModifiedInFile();
         saveForegroundButton.doClick();
         if (mapPanel.displayComboBox.getItemCount() > 1) {
            mapPanel.displayComboBox.setSelectedIndex(1);
         }
      }
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
   }

   public void importVector(ImportVectorFilePanel importVectorFileFrame) {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); // wait loading mouse cursor in whole window
      // Unlike the location import, no result is checked here, so the refresh runs even if the
      // import reports nothing.
      inFileWithCoords.importInFileVector(importVectorFileFrame);
      receiveModifiedInFile();
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
   }
   
   /**
    * Returns true only when raster data has been written to a file the user approved and read back
    * as raster. Any cancel, rejected name, declined overwrite or failed re-read returns false, and
    * the caller then keeps its old foreground.
    */
   public boolean importRaster(NewRasterFilePanel newRasterFilePanel, InFileWithCoords tempInFileWithCoords) {
      File fFileOut = null;
      String fSChosenFileName;
      boolean fbOK;
      int returnVal, fiYesOrNo;

      // Type code 3 is the one chooseSaveFile's save switch treats as raster, so the new raster
      // follows the raster paths. The panel settings are then applied, and a refusal ends the
      // import before any dialog or wait cursor.
      tempInFileWithCoords.ciFileType = 3;
      fbOK = tempInFileWithCoords.newInFileRaster(newRasterFilePanel);
      if (!fbOK) {return false;}

      Err.setFileFilters(foregroundFileChooser, "raster");
      // The suggested name is derived from the imported source file with the raster file type, so
      // the user starts from a name next to the source.
      fFileOut = new File(Err.createOutFileName(tempInFileWithCoords.csInFileName, "raster"));
      foregroundFileChooser.setSelectedFile(fFileOut);
      foregroundFileChooser.setDialogTitle("Save Imported Raster");

      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); // wait loading mouse cursor in whole window

      returnVal = foregroundFileChooser.showSaveDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
         // A name that Err.isFileNameRanges6Compatible rejects cancels the import silently here,
         // the same as pressing Cancel.
         if (!Err.isFileNameRanges6Compatible(foregroundFileChooser.getSelectedFile().getName())) {
            fFileOut = null;

         } else {
            fFileOut = foregroundFileChooser.getSelectedFile();

            if (fFileOut.exists()) {
               fiYesOrNo = JOptionPane.showConfirmDialog(this,
                       "File " + fFileOut.getPath() + "  already exists.\nAre you sure you want to overwrite ?",
                       Err.getVersionName(), JOptionPane.YES_NO_OPTION);

               // Any answer but Yes, closing the box too, cancels the import.
               if (fiYesOrNo != JOptionPane.YES_OPTION) {
                  fFileOut = null;
               }
            }
         }
      } else {
         fFileOut = null;
      }

      // When the raster values were not loaded, the raster data sits in the temporary file named
      // below. Any existing file at the chosen path is deleted first so the rename has no existing
      // target.
      if (fFileOut != null && !tempInFileWithCoords.cbLoadRasterValues) {
         fSChosenFileName = fFileOut.getPath();
         if (fFileOut.exists() == true) {
            if (!fFileOut.delete()) {
               System.out.println("** failure to delete " + fFileOut.getPath());
            }
         }

         fFileOut = new File("testrast.rst"); // this TEMP file has been moved to the new chosen name
         fFileOut.renameTo(new File(fSChosenFileName));
         fFileOut = new File(fSChosenFileName);
      }

      if (fFileOut != null) {
         // The chosen path goes into the foreground field, and the re-read below takes its name
         // from that field.
         foregroundFileTextField.setText(fFileOut.getPath());
      } else { // return is from saveDialog
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         return false;
      }

      // The object is written, emptied and then re-read from the chosen file, so the foreground
      // afterwards holds exactly what was saved.
      tempInFileWithCoords.writeInFileRaster(fFileOut);
      tempInFileWithCoords.clearMemory();

      // The "import" mark makes receiveModifiedInFile recreate the raster table when the values
      // were loaded.
      tempInFileWithCoords.csNewOrImportOrModify = "import";
      tempInFileWithCoords.setInFileName(foregroundFileTextField.getText());
      if (!tempInFileWithCoords.readInFileWithCoords("raster")) {
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         return false;
      }

      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      return true;
   }

   /**
    * Follows the same save-dialog pattern as importRaster, but the image is written only after the
    * user approves a file name. Returns false on any cancel or failed re-read, leaving the old
    * foreground in place.
    */
   private boolean importImage(NewImageFilePanel newImageFilePanel, InFileWithCoords tempInFileWithCoords) {
      File fFileOut = null;
      int returnVal, fiYesOrNo;

      Err.setFileFilters(foregroundFileChooser, "ima");
      fFileOut = new File(Err.createOutFileName(tempInFileWithCoords.csInFileName, "image"));
      foregroundFileChooser.setSelectedFile(fFileOut);
      foregroundFileChooser.setDialogTitle("Save Imported Image");

      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); // wait loading mouse cursor in whole window

      returnVal = foregroundFileChooser.showSaveDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
         if (!Err.isFileNameRanges6Compatible(foregroundFileChooser.getSelectedFile().getName())) {
            fFileOut = null;

         } else {
            fFileOut = foregroundFileChooser.getSelectedFile();

            if (fFileOut.exists()) {
               fiYesOrNo = JOptionPane.showConfirmDialog(this,
                       "File " + fFileOut.getPath() + " already exists.\nAre you sure you want to overwrite ?",
                       Err.getVersionName(), JOptionPane.YES_NO_OPTION);

               if (fiYesOrNo != JOptionPane.YES_OPTION) {
                  fFileOut = null;
               }
            }
         }

      } else {
         fFileOut = null;
      }

      if (fFileOut != null) {
         foregroundFileTextField.setText(fFileOut.getPath());
      } else { // return is from saveDialog
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         return false;
      }

      // Type code 777 is mapped to "ima" by chooseSaveFile. The alignment points from the panel
      // pair image positions with world coordinates before the image file is written.
      tempInFileWithCoords.ciFileType = 777;
      tempInFileWithCoords.setImageAlignmentCoordinates(newImageFilePanel.getImageCoordinates());
      tempInFileWithCoords.setWorldAlignmentCoordinates(newImageFilePanel.getWorldCoordinates());
      tempInFileWithCoords.writeInFileImage(fFileOut);

      tempInFileWithCoords.csNewOrImportOrModify = "import";
      tempInFileWithCoords.setInFileName(foregroundFileTextField.getText());
      // The written image file is read back as the foreground data, the same way importRaster
      // re-reads its output.
      if (!tempInFileWithCoords.readInFileWithCoords("image")) {
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         return false;
      }

      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      return true;
   }

   public void importSurvival() {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); // wait loading mouse cursor in whole window

      // The survival import reads the location file whose name was set on inFileWithCoords. Only a
      // successful import refreshes the panels, saves and switches the map display option.
      if (inFileWithCoords.importInFileSurvival()) { // test needed not to overwrite original if unsuccessful
         receiveModifiedInFile();
         saveForegroundButton.doClick();
         if (mapPanel.displayComboBox.getItemCount() > 1) {
            mapPanel.displayComboBox.setSelectedIndex(1);
         }
      }
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
   }


   public boolean exportEdge() {
      File fFileOut;
      // The list order fixes the meaning of the selected index in the switch below: 0 polyline, 1
      // polyline with one file per range, 2 polygon, 3 spreadsheet text, 4 one edge file per
      // range, 5 KML.
      Vector fvOptions = new Vector();
      JList jListFileType;
      int fiChoice;
      boolean fbExistingFileWarning;
      String fsFileBaseName;

      fvOptions.add("ArcView Shapefile Polyline");
      fvOptions.add("ArcView Shapefile Polyline - 1 per range");
      fvOptions.add("ArcView Shapefile Polygon");
      fvOptions.add("Text file for display in Excel");
      fvOptions.add("Separate Ranges Edge files - 1 per range");
      fvOptions.add("KML");
      jListFileType = new JList();
      jListFileType.setSize(new Dimension(120, 60));
      jListFileType.setVisible(true);
      jListFileType.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jListFileType.setListData(fvOptions);
      jListFileType.setSelectedIndex(0);
      // A double click sets fbListDoubleClicked and disposes the dialog window. The option pane
      // then returns CLOSED_OPTION, and the flag is what lets that count as OK.
      jListFileType.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) { // if double clicked then do ok
               Window frame = SwingUtilities.getWindowAncestor((JList) e.getSource());
               fbListDoubleClicked = true;
               frame.dispose();
            }
         }
      });
      fbListDoubleClicked = false;

      fiChoice = optionPane.showConfirmDialog(this, jListFileType, "Choose export file type", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

      // Cancel or closing the window aborts, unless the close came from a double click on the
      // list.
      if (fbListDoubleClicked == false && (fiChoice == JOptionPane.CANCEL_OPTION || fiChoice == JOptionPane.CLOSED_OPTION)) {
         return false;
      } // "cancel clicked" or clicked to close window so cancel

      fbExistingFileWarning = true; // always warn user about overwriting existing file
      switch (jListFileType.getSelectedIndex()) {
         case 0:
            csFileTypeChosen = "shapefile polyline";
            break;
         case 1:
            // Cases 0 and 1 share one type string, so one-per-range output is detected later by
            // re-reading the list index.
            csFileTypeChosen = "shapefile polyline";
            // The files are named from the chosen name plus _r and the range number.
            fiChoice = Err.boxWarning("This will create a shapefile for each of the " + inFileWithCoords.ciNumRangesInFile + " ranges in your file.\nThe filenames will be based on the name you choose\nwith _r[range_num] added to each.\nAny existing files with the same will be overwritten without prompting.");
            if (fiChoice != JOptionPane.OK_OPTION) {
               return false;
            }  // ok not clicked
            // The per-range warning replaces the overwrite prompt, since many files are written
            // without asking.
            fbExistingFileWarning = false;
            break;
         case 2:
            csFileTypeChosen = "shapefile polygon";
            break;
         case 3:
            csFileTypeChosen = "excel display";
            break;
         case 4:
            csFileTypeChosen = "edge";
            fiChoice = Err.boxWarning("This will create a ranges edge file for each of the " + inFileWithCoords.ciNumRangesInFile + " ranges in your file.\nThe filenames will be based on the name you choose\nwith _r[range_num] added to each.\nAny existing files with the same will be overwritten without prompting.");
            if (fiChoice != JOptionPane.OK_OPTION) {
               return false;
            }  // ok not clicked
            fbExistingFileWarning = false;
            break;
         case 5:
            // KML needs UTM parameters. A negative longitude zone or a "-" latitude zone stops the
            // export before any file dialog.
            if (inFileWithCoords.ciLongitudeZone < 0 || inFileWithCoords.cSLatitudeZone == "-") {
               Err.boxWarningNoChoice("Unable to export to KML without UTM parameters defined.");
               return false;
            }
            csFileTypeChosen = "kml";
            break;
      }

      // chooseSaveFile maps both shapefile strings to the "shapefile" filter, and skips the
      // overwrite prompt when the per-range warning was already accepted.
      fFileOut = chooseSaveFile(csFileTypeChosen, fbExistingFileWarning);

      if (fFileOut != null) {
         if (csFileTypeChosen.equals("shapefile polygon") || csFileTypeChosen.equals("shapefile polyline")) {
            ShapeFileAndy shapeFileAndy = new ShapeFileAndy();
            // The shapefile writer receives a base name produced by Err.createOutFileName with
            // "blank", not the chosen file itself.
            fsFileBaseName = Err.createOutFileName(fFileOut.toString(), "blank");
            if (jListFileType.getSelectedIndex() == 1) {
               shapeFileAndy.writeOnePerRangeEdge(inFileWithCoords, "polyline", fsFileBaseName);
            } else if (csFileTypeChosen.equals("shapefile polyline")) {
               shapeFileAndy.writeEdge(inFileWithCoords, "polyline", fsFileBaseName);
            } else {
               shapeFileAndy.writeEdge(inFileWithCoords, "polygon", fsFileBaseName);
            }
         } else if (csFileTypeChosen.equals("excel display")) {
            inFileWithCoords.exportInFileWithCoords(csFileTypeChosen, fFileOut);
         } else if (csFileTypeChosen.equals("edge")) {
            inFileWithCoords.writeInFileWithCoordsEdgeOnePerRange(fFileOut);
         } else if (csFileTypeChosen.equals("kml")) {
            inFileWithCoords.exportToKML(fFileOut);
         } else {
            Err.boxBug("in jButtonInFileExport file type = " + csFileTypeChosen);
            return false;
         }
      }

      // Returns true even when the save dialog was cancelled. False means the type choice, the
      // per-range warning or the KML check stopped the export, or the type was not handled.
      return true;
   }

   /**
    * Offers text, shapefile, spreadsheet text and KML exports. The shapefile geometry follows the
    * data type: LOC and VEP give multipoint, VEL polyline, VES polygon.
    */
   public void exportLocOrVector() {
      File fFileOut;
      int fiChoice;
      Vector fvOptions = new Vector();
      JList jListFileType;

      fvOptions.add("Text file");
      fvOptions.add("ArcView Shapefile");
      fvOptions.add("Text file for display in Excel");
      fvOptions.add("KML");
      jListFileType = new JList();
      jListFileType.setSize(new Dimension(120, 60));
      jListFileType.setVisible(true);
      jListFileType.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jListFileType.setListData(fvOptions);
      jListFileType.setSelectedIndex(0);
      jListFileType.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) { // if double clicked then do ok
               Window frame = SwingUtilities.getWindowAncestor((JList) e.getSource());
               fbListDoubleClicked = true;
               frame.dispose();
            }
         }
      });
      fbListDoubleClicked = false;

      // Uses the same double-click rule as exportEdge: a double click disposes the dialog, and the
      // flag turns the resulting CLOSED_OPTION into OK.
      fiChoice = optionPane.showConfirmDialog(this, jListFileType, "Choose export file type", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

      if (fbListDoubleClicked == false && (fiChoice == JOptionPane.CANCEL_OPTION || fiChoice == JOptionPane.CLOSED_OPTION)) {
         return;
      } // "cancel clicked" or clicked to close window so cancel

      if (jListFileType.getSelectedIndex() == 0) {
         csFileTypeChosen = "text";
      } else if (jListFileType.getSelectedIndex() == 1) {
         if (inFileWithCoords.isLOC()) {
            csFileTypeChosen = "shapefile multipoint";
         } else if (inFileWithCoords.isVEP()) {
            csFileTypeChosen = "shapefile multipoint";
         } else if (inFileWithCoords.isVEL()) {
            csFileTypeChosen = "shapefile polyline";
         } else if (inFileWithCoords.isVES()) {
            csFileTypeChosen = "shapefile polygon";
         } else {
            Err.boxBug("Unknown fileType in DataEntryPane.jButtonInFileExportActionPerformed()");
         }
      } else if (jListFileType.getSelectedIndex() == 2) {
         csFileTypeChosen = "excel display";
      } else if (jListFileType.getSelectedIndex() == 3) {
         if (inFileWithCoords.ciLongitudeZone < 0 || inFileWithCoords.cSLatitudeZone == "-") {
            Err.boxWarningNoChoice("Unable to export to KML without UTM parameters defined.");
            return;
         }
         csFileTypeChosen = "kml";
      }

      fFileOut = chooseSaveFile(csFileTypeChosen, true);

      if (fFileOut != null) {
         if (csFileTypeChosen.equals("shapefile multipoint") || csFileTypeChosen.equals("shapefile polyline") || csFileTypeChosen.equals("shapefile polygon")) {
            ShapeFileAndy shapeFileAndy = new ShapeFileAndy();
            String fsFileBaseName = Err.createOutFileName(fFileOut.toString(), "blank");
            // The geometry word is the type string without its prefix. For example, "shapefile
            // polygon" becomes "polygon".
            String fileType = csFileTypeChosen.replace("shapefile ", "");

            // A location file with exactly one range is written as individual points. Every other
            // multipoint, polyline or polygon export goes through the general writer.
            if (inFileWithCoords.isLOC() && inFileWithCoords.ciNumRangesInFile == 1 && csFileTypeChosen.equals("shapefile multipoint")) {
               shapeFileAndy.writeOneRangeLocsAsPoints(inFileWithCoords, fileType, fsFileBaseName);
            } else {
               shapeFileAndy.write(inFileWithCoords, fileType, fsFileBaseName);
            }
         } else if (csFileTypeChosen.equals("kml")) {
            inFileWithCoords.exportToKML(fFileOut);
         } else {
            // Handles the "text" and "excel display" choices, the only ones not caught above.
            inFileWithCoords.exportInFileWithCoords(csFileTypeChosen, fFileOut);
         }
      }
   }
   
   /**
    * Shows the shared save chooser and returns the file to write, or null when the user cancels,
    * the name is rejected, an overwrite is declined or a raster part-from-part save would
    * overwrite the open map. asSaveOrExport picks the filter, the title and the suffix rule;
    * "save" derives them from the foreground type.
    */
   public File chooseSaveFile(String asSaveOrExport, boolean abExistingFileWarning) {
      File fFileIn = null;
      int returnVal, fiYesOrNo;
      File fFileOut;
      String fsWithSuffix, fsFileType = "";

      if (asSaveOrExport.equals("save")) {
         // For a plain save the type code picks the filter: 0 location, 1 and 6 line, 2 and 7
         // shape, 3 raster, 4 and 5 point, 777 ima, 778 rada, 800 survival, 801 kms. Other codes
         // give "edge" when isEDG, otherwise an empty filter type.
         switch (inFileWithCoords.ciFileType) {
            case 0:
               fsFileType = "location";
               break;
            case 1:
               fsFileType = "line";
               break;
            case 2:
               fsFileType = "shape";
               break;
            case 3: // raster
               fsFileType = "raster";
               break;
            case 4:
               fsFileType = "point";
               break;
            case 5:
               fsFileType = "point";
               break;
            case 6:
               fsFileType = "line";
               break;
            case 7:
               fsFileType = "shape";
               break;
            case 777:
               fsFileType = "ima";
               break;
            case 778:
               fsFileType = "rada";
               break;
            case 800:
               fsFileType = "survival";
               break;
            case 801:
               fsFileType = "kms";
               break;
            default:
               if (inFileWithCoords.isEDG()) {
                  fsFileType = "edge";
               }
         }
      } else if (asSaveOrExport.equals("shapefile polygon") || asSaveOrExport.equals("shapefile polyline") || asSaveOrExport.equals("shapefile multipoint")) {
         fsFileType = "shapefile";
      } else if (asSaveOrExport.equals("text")) {
         fsFileType = "text";
      } else if (asSaveOrExport.equals("excel display")) {
         fsFileType = "excel display";
      } else if (asSaveOrExport.equals("dxf")) {
         fsFileType = "dxf";
      } else if (asSaveOrExport.equals("ascii raster")) {
         fsFileType = "ascii raster";
      } else if (asSaveOrExport.equals("edge")) {
         fsFileType = "edge";
      } else if (asSaveOrExport.equals("modify")) {
         // Sampled and merged output keeps the foreground kind: an edge name for edge data,
         // otherwise a location name.
         fsFileType = "location";
         if (inFileWithCoords.isEDG()) {
            fsFileType = "edge";
         }
      } else if (asSaveOrExport.equals("merge")) {
         fsFileType = "location";
         if (inFileWithCoords.isEDG()) {
            fsFileType = "edge";
         }
      } else if (asSaveOrExport.equals("kml")) {
         fsFileType = "kml";
      } else if (asSaveOrExport.equals("image")) {
         fsFileType = "image";
      } else if (asSaveOrExport.equals("png") || asSaveOrExport.equals("jpg") || asSaveOrExport.equals("gif") || asSaveOrExport.equals("bmp")) {
         // Image formats use the format itself as the filter type, so saveMapAsImageFile gets a
         // matching filter and suffix.
         fsFileType = asSaveOrExport;
      } else {
         // An unknown argument is reported, but the dialog still opens with an empty filter type.
         Err.boxBug("In DataEntryPane.chooseSaveFile() unknown arg = " + asSaveOrExport);
      }

      Err.setFileFilters(saveFileChooser, fsFileType);
      if (asSaveOrExport.equals("save") && fsFileType.equals("raster") && inFileWithCoords.csSaveRasterOption.equals("part from part")) {
         fFileIn = new File("");
      } else {
         fFileIn = new File(foregroundFileTextField.getText());
      }

      // With no open file, or a path that no longer exists, the chooser opens in the data
      // directory. Otherwise it pre-selects a name derived from the open file for the target type.
      if (foregroundFileTextField.getText().equals("no file") || fFileIn.exists() == false) { // no existing file to start from
         saveFileChooser.setCurrentDirectory(new File(Settings.csDataDirectory));
         saveFileChooser.setSelectedFile(new File(""));
      } else { // suggest a name based on the open file
         fFileIn = new File(Err.createOutFileName(foregroundFileTextField.getText(), fsFileType));
         saveFileChooser.setSelectedFile(fFileIn);
      }

      if (asSaveOrExport.equals("modify")) {
         saveFileChooser.setDialogTitle("Choose a file to save sampled data");
      } else if (asSaveOrExport.equals("merge")) {
         saveFileChooser.setDialogTitle("Choose a file to save merged data");
      } else if (asSaveOrExport.equals("save")) {
         saveFileChooser.setDialogTitle("Save");
      } else {
         saveFileChooser.setDialogTitle("Export");
      }

      returnVal = saveFileChooser.showSaveDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
         // A name that fails Err.isFileNameRanges6Compatible returns null with no message shown
         // here.
         if (!Err.isFileNameRanges6Compatible(saveFileChooser.getSelectedFile().getName())) {
            return null;
         }  // if the filename contains chars disallowed in Ranges 6

         // A name without an accepted suffix gets one added. Plain saves, samples, merges, dxf
         // and shapefile use the type-based suffix. Other exports use asSaveOrExport itself, for
         // example "kml" or "png".
         if (Err.isFileNameWithSuffix(saveFileChooser.getSelectedFile().getName()) == false) {
            fsWithSuffix = "";
            if (asSaveOrExport.equals("save") || asSaveOrExport.equals("modify") || asSaveOrExport.equals("merge") || fsFileType.equals("dxf") || fsFileType.equals("shapefile")) { // if has or could have other suffixes
               // For example, a plain save of "mydata" for location data gets the location-type
               // suffix, while a KML export named "mydata" gets a name built with "kml".
               fsWithSuffix = Err.createOutFileName(saveFileChooser.getSelectedFile().getName(), fsFileType); // if file name has no accepted suffix
            } else {
               fsWithSuffix = Err.createOutFileName(saveFileChooser.getSelectedFile().getName(), asSaveOrExport);
            }
            // The corrected name is placed in the chosen file's parent directory, so only the file
            // name part changes.
            fFileOut = new File(saveFileChooser.getSelectedFile().getParentFile().getPath() + System.getProperty("file.separator") + fsWithSuffix);
         } else {
            fFileOut = saveFileChooser.getSelectedFile();
         }

         if (saveFileChooser.getCurrentDirectory().toString().length() > 0) {
            // The chooser's directory becomes the stored data directory, so the next open dialog
            // starts there.
            Settings.setDataDirectory(saveFileChooser.getCurrentDirectory().toString());
         }

         if (fFileOut.exists()) {
            // Saving the loaded part of a raster under the whole map's own path is refused
            // outright, even when no overwrite prompt would be shown.
            if (inFileWithCoords.isRST() && inFileWithCoords.csSaveRasterOption.equals("part from part") && fFileOut.toString().equals(foregroundFileTextField.getText())) {
               Err.boxUser("You have chosen to save the loaded portion of the raster map\nto a file with the same name as the the whole map.\nThis is not allowed to avoid the risk of overwriting data.\nSave cancelled\nEither choose to save the whole map in which case you can use the same filename,\nor to save the portion of the map to a new file");
               return null;
            }
            // The overwrite question is asked only when the caller wants it; one-per-range exports
            // pass false and overwrite without asking.
            if (abExistingFileWarning) {
               fiYesOrNo = JOptionPane.showConfirmDialog(this,
                       "<html>File <b>" + fFileOut.getPath() + "</b> already exists.<br />Are you sure you want to overwrite?</html>",
                       Err.getVersionName(), JOptionPane.YES_NO_OPTION);
               if (fiYesOrNo != JOptionPane.YES_OPTION) {
                  return null;
               }
            }
         }

         // For a whole-map save taken from a loaded part, the option string is extended with "
         // same file" or " new file". saveButtonActionPerformed resets it to "all from all" before
         // each save, so the suffixes never pile up.
         if (inFileWithCoords.isRST() && inFileWithCoords.csSaveRasterOption.equals("all from part")) {
            if (fFileOut.toString().equals(foregroundFileTextField.getText())) {
               inFileWithCoords.csSaveRasterOption += " same file";
            } else {
               inFileWithCoords.csSaveRasterOption += " new file";

               // ............copy old map to new file for all from part option....................................
               try (FileInputStream in = new FileInputStream(foregroundFileTextField.getText());
                    FileOutputStream out = new FileOutputStream(fFileOut.toString())) {
                  // Copies the open map file byte by byte into the new file, up to and including
                  // the first byte equal to 126. The starting value 1 only lets the loop run its
                  // first read.
                  int intRead = 1;
                  
                  while (intRead != 126) {
                     intRead = in.read();
                     out.write(intRead);
                  }
                  
                  in.close();
                  out.close();
               } catch (Exception e) {
                  // A copy failure is reported, but the file is still returned and the save goes
                  // on.
                  Err.boxBug("problem with copying files in raster chooseSaveFile()\n" + e.toString());
               }
            }
         }


         return fFileOut;
      }

      return null; // no chosen files
   }


   /**
    * Shows the open dialog, turns the file extension into a type string, redirects result files to
    * the data file they display, then calls loadForegroundFile. Any exception along the way is
    * reported as a corrupted file.
    */
   public void openForegroundButton_Click(ActionEvent e) {
      int returnVal;
      File file;
      String fsInFileName, fsStatsFileName;
      InFile finFileTemp;

      try {
         // Open popups are closed first so no chart or analysis dialog keeps working on the
         // foreground that is about to be replaced.
         closePopups();

         foregroundFileChooser.setCurrentDirectory(new File(Settings.csDataDirectory));
         foregroundFileChooser.setDialogTitle("Open");
         foregroundFileChooser.resetChoosableFileFilters();

         //Add custom file filters
         ExampleFileFilter allFilesFilter = new ExampleFileFilter(new String[]{"loc", "vep", "vel", "ves", "rst", "edg", "ima", "uti", "inc", "rda", "srv", "kms"}, "All Ranges files");
         foregroundFileChooser.addChoosableFileFilter(allFilesFilter);
         foregroundFileChooser.addChoosableFileFilter(new ExampleFileFilter("loc", "Location files"));
         foregroundFileChooser.addChoosableFileFilter(new ExampleFileFilter(new String[]{"vep", "vel", "ves"}, "Vector files"));
         foregroundFileChooser.addChoosableFileFilter(new ExampleFileFilter("rst", "Raster map files"));
         foregroundFileChooser.addChoosableFileFilter(new ExampleFileFilter("edg", "Edge map files"));
         foregroundFileChooser.addChoosableFileFilter(new ExampleFileFilter("ima", "Image files"));
         foregroundFileChooser.addChoosableFileFilter(new ExampleFileFilter("uti", "Utilisation files"));
         foregroundFileChooser.addChoosableFileFilter(new ExampleFileFilter("inc", "Incremental files"));
         foregroundFileChooser.addChoosableFileFilter(new ExampleFileFilter("rda", "RADA files"));
         foregroundFileChooser.addChoosableFileFilter(new ExampleFileFilter("srv", "Survival files"));
         foregroundFileChooser.addChoosableFileFilter(new ExampleFileFilter("kms", "Kaplan Meier survival graph files"));
         foregroundFileChooser.setFileFilter(allFilesFilter); // display all ranges files by default

         returnVal = foregroundFileChooser.showOpenDialog(this);

         if (returnVal == JFileChooser.APPROVE_OPTION) {
            // The map animation stops before a new file replaces the data it is animating.
            mapPanel.stopAnimationTimer();

            file = foregroundFileChooser.getSelectedFile();
            fsInFileName = file.getPath();

            // The extension is lowercased, so "DATA.LOC" and "data.loc" pick the same type.
            String fsFileExtension = FilenameUtils.getExtension(fsInFileName).toLowerCase();

            fsStatsFileName = "none";
            String fsFileTypeChosen = "";

            switch (fsFileExtension) {
               case "loc":
                  fsFileTypeChosen = "location";
                  break;
               case "vep":
                  // The empty cases fall through, so vep, vel and ves all become "vector".
                  ;
               case "vel":
                  ;
               case "ves":
                  fsFileTypeChosen = "vector";
                  break;
               case "rst":
                  fsFileTypeChosen = "raster";
                  break;
               case "edg":
                  fsFileTypeChosen = "edge";
                  break;
               case "uti":
                  fsFileTypeChosen = "uti_edg";
                  break;
               case "inc":
                  fsFileTypeChosen = "inc_loc";
                  break;
               // csv has no filter of its own, so it can only be picked through the chooser's
               // accept-all filter.
               case "csv":
                  fsFileTypeChosen = "autocorr";
                  break;
               case "ima":
                  fsFileTypeChosen = "image";
                  break;
               case "rda":
                  fsFileTypeChosen = "rada";
                  break;
               case "srv":
                  fsFileTypeChosen = "survival";
                  break;
               case "kms":
                  fsFileTypeChosen = "kms";
                  break;
               default:
                  Err.boxUser("Unsupported file type. Please select another type.");
                  return;
            }

            // A .uti file becomes the stats file, and the edge file named in its "utilisation"
            // appendix is what gets loaded. If that edge file is missing the open stops with
            // instructions.
            if (fsFileTypeChosen.equals("uti_edg") && fsFileExtension.equals("uti")) {// edg file that corresponds to uti
               fsStatsFileName = fsInFileName;
               finFileTemp = new InFile(fsStatsFileName);
               finFileTemp.readInFileAppendix("utilisation");
               fsInFileName = finFileTemp.csDisplayFile; // display file named in the appendix
               File fileCheck = new File(fsInFileName);
               if (!fileCheck.exists()) {
                  Err.boxUser("The edge file that corresponds to this utilisation file\n( " + fsInFileName + " )\ncannot be found, and is needed for the display\nTo solve the problem : \nrepeat the utilisation analysis from within 'location analyses'\n");
                  return;
               }
            } else if (fsFileTypeChosen.equals("inc_loc")) {// location file that the incremental file was created from
               // An .inc file works the same way through its "incremental" appendix: the location
               // file it names is loaded and must still exist.
               fsStatsFileName = fsInFileName;
               finFileTemp = new InFile(fsStatsFileName);
               finFileTemp.readInFileAppendix("incremental");
               fsInFileName = finFileTemp.csDisplayFile; // display file named in the appendix
               File fileCheck = new File(fsInFileName);

               if (!fileCheck.exists()) { // test for file that was associated with incremental analysis existing
                  Err.boxUser("There is a problem with loading the location file \n( " + fsInFileName + " )\nthat was used to create this incremental file.\nEither the location file has been renamed\nor the incremental analysis was run in a version of Ranges earlier than 7\nThe location file is needed to display the incremental file.\nTo solve the problem either : \na) repeat the incremental analysis from within 'location analyses'\nb) rename the location file back to the name above (if it is a sensible filename)\n");
                  return;
               }
            } else if (fsFileTypeChosen.equals("autocorr")) {
               fsStatsFileName = fsInFileName;
               // An autocorrelation csv keeps its own path as the stats file, and the data is
               // loaded from temp.loc in the user data directory.
               fsInFileName = Settings.userDataDirectory + "\\temp.loc";
            } else if (fsFileTypeChosen.equals("rada")) {
               fsStatsFileName = fsInFileName;
            } else if (fsFileTypeChosen.equals("kms")) {
               fsStatsFileName = fsInFileName;
            }

            // The directory is stored only after a supported type was chosen and any linked file
            // was found, so the early returns leave the stored directory as it was.
            Settings.setDataDirectory(foregroundFileChooser.getCurrentDirectory().toString());

            loadForegroundFile(fsInFileName, fsStatsFileName, fsFileTypeChosen);
         } else if (returnVal == JFileChooser.CANCEL_OPTION) {
         }
      } catch (Exception e2) {
         Err.boxUser("The file you are trying to load seems to have been corrupted\nJava error = " + e2.toString());
      }
   }

   /**
    * Opens a background file and then always rebuilds the background boxes, resets the zoom and
    * repaints, whether the dialog was approved or cancelled.
    */
   public void openBackgroundButton_Click(ActionEvent e) {
      int returnVal;
      File file;

      closePopups();

      backgroundFileChooser.setCurrentDirectory(new File(Settings.csDataDirectory));
      backgroundFileChooser.resetChoosableFileFilters();

      //Add custom file filters
      ExampleFileFilter allFilesFilter = new ExampleFileFilter(new String[]{"loc", "vep", "vel", "ves", "rst", "edg", "ima"}, "All Ranges files");
      backgroundFileChooser.addChoosableFileFilter(allFilesFilter);
      backgroundFileChooser.addChoosableFileFilter(new ExampleFileFilter("loc", "Location files"));
      backgroundFileChooser.addChoosableFileFilter(new ExampleFileFilter(new String[]{"vep", "vel", "ves"}, "Vector files"));
      backgroundFileChooser.addChoosableFileFilter(new ExampleFileFilter("edg", "Edge map files"));
      // Raster and image files are offered only when the foreground is not a raster, matching the
      // raster-on-raster check in loadBackgroundFile.
      if (!inFileWithCoords.isRST()) { // can't use raster as background for raster
         backgroundFileChooser.addChoosableFileFilter(new ExampleFileFilter("rst", "Raster map files"));
         backgroundFileChooser.addChoosableFileFilter(new ExampleFileFilter("ima", "Image files"));
      }
      backgroundFileChooser.setFileFilter(allFilesFilter);

      if (backgroundFileTextField.getText().equals("no file") || backgroundFileTextField.getText().equals("")) {
         backgroundFileChooser.setCurrentDirectory(new File(Settings.csDataDirectory));
      }

      returnVal = backgroundFileChooser.showOpenDialog(this);

      if (returnVal == JFileChooser.APPROVE_OPTION) {
         file = backgroundFileChooser.getSelectedFile();

         // A missing file returns before the refresh below, so nothing on screen changes.
         if (!Err.doesFileExist(file)) {
            return;
         }
         Settings.setDataDirectory(backgroundFileChooser.getCurrentDirectory().toString());
         loadBackgroundFile(file.getPath());

      } else if (returnVal == JFileChooser.CANCEL_OPTION) {
      }

      modifyBackgroundDisplayCheckboxes();
      mapPanel.setZoomAndPositionToWindow(); // sets zoom level, centre of map on screen
      mapPanel.repaint();
   }

   /**
    * Asks for a file type, then opens a non-modal dialog for it. The foreground is replaced only
    * when that dialog's OK button is pressed, so closing the dialog in any other way keeps the old
    * data.
    */
   public void newForegroundButton_Click(ActionEvent e) {
      closePopups();
      int fiChoice;

      if (cbDataLoaded) {
         // The save prompt appears only when data is loaded, and before the type list, so any
         // changes are saved before they could be replaced.
         promptUserToSave();
      }

      Object[] fo_OpenOptions = {"Location file", "Vector map file", "Raster map file", "Survival file"};
      JList jListFileType;

      jListFileType = new JList();
      jListFileType.setSize(new Dimension(120, 60));
      jListFileType.setVisible(true);
      jListFileType.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jListFileType.setListData(fo_OpenOptions);
      jListFileType.setSelectedIndex(0);
      jListFileType.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) { // if double clicked then do ok
               Window frame = SwingUtilities.getWindowAncestor((JList) e.getSource());
               fbListDoubleClicked = true;
               frame.dispose();
            }
         }
      });
      fbListDoubleClicked = false;

      // Uses the same double-click rule as the export lists, through fbListDoubleClicked.
      fiChoice = optionPane.showConfirmDialog(this, jListFileType, "Choose new file type", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

      if (fbListDoubleClicked == false && (fiChoice == JOptionPane.CANCEL_OPTION || fiChoice == JOptionPane.CLOSED_OPTION)) {
         return;
      } // "cancel clicked" or clicked to close window so cancel

      // A new empty object marked "new" collects the settings. Each OK listener below captures it
      // and swaps it in as the foreground.
      InFileWithCoords tempInFileWithCoords = new InFileWithCoords();
      tempInFileWithCoords.csNewOrImportOrModify = "new";

      // The dialog is owned by this frame and is not modal, so this method returns while the
      // dialog stays open; closeFileDialog disposes it later.
      jDialogNewFile = new JDialog(this);
      jDialogNewFile.setIconImages(Err.getIcons());

      switch (jListFileType.getSelectedIndex()) {
         case 0:
            csFileTypeChosen = "location";
            // The type codes set for new files (0, 1, 3, 800) are the ones chooseSaveFile maps to
            // location, line, raster and survival.
            tempInFileWithCoords.ciFileType = 0;

            final NewLocationFilePanel newLocationFilePanel = new NewLocationFilePanel();
            // Sample and merge need existing data, so they are hidden for a new file and shown
            // again by modifyForegroundButton_Click.
            newLocationFilePanel.jButtonSample.setVisible(false);
            newLocationFilePanel.sampleButtonSpacer.setVisible(false);
            newLocationFilePanel.jButtonMerge.setVisible(false);
            newLocationFilePanel.mergeButtonSpacer.setVisible(false);
            newLocationFilePanel.setVisible(true);
            newLocationFilePanel.jButtonOK.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  foregroundFileTextField.setText("new location file");
                  // The swap must come first because the fill and receiveNewInFile work on
                  // inFileWithCoords, not on the temporary object.
                  inFileWithCoords = tempInFileWithCoords;  // do not insert any code before this line
                  newLocationFilePanel.newInFileLocations(inFileWithCoords);
                  receiveNewInFile();
                  closeFileDialog();
               }
            });
            jDialogNewFile.getContentPane().add(newLocationFilePanel, BorderLayout.CENTER);
            jDialogNewFile.pack();
            jDialogNewFile.setSize(new Dimension(500, 560));
            jDialogNewFile.setTitle("New Location File");
            jDialogNewFile.setLocationRelativeTo(null); // center windows
            jDialogNewFile.setVisible(true);
            break;
         case 1:
            csFileTypeChosen = "vector";
            tempInFileWithCoords.ciFileType = 1;

            final NewVectorFilePanel newVectorFilePanel = new NewVectorFilePanel();
            newVectorFilePanel.setUpNewMapFileFrameVector(tempInFileWithCoords);
            newVectorFilePanel.setVisible(true);
            newVectorFilePanel.jButtonOK.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  foregroundFileTextField.setText("new vector file");
                  inFileWithCoords = tempInFileWithCoords; // do not insert any code before this line
                  inFileWithCoords.newInFileVector(newVectorFilePanel);
                  receiveNewInFile();
                  closeFileDialog();
               }
            });
            jDialogNewFile.getContentPane().add(newVectorFilePanel, BorderLayout.CENTER);
            jDialogNewFile.pack();
            jDialogNewFile.setSize(new Dimension(500, 560));
            jDialogNewFile.setTitle("New Vector File");
            jDialogNewFile.setLocationRelativeTo(null); // center windows
            jDialogNewFile.setVisible(true);
            break;
            
         case 2: // new raster
            csFileTypeChosen = "raster";
            tempInFileWithCoords.ciFileType = 3;
            final NewRasterFilePanel newRasterFilePanel = new NewRasterFilePanel();
            newRasterFilePanel.setUpNewMapFileFrameRaster(tempInFileWithCoords);
            newRasterFilePanel.setVisible(true);
            newRasterFilePanel.jButtonOK.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  foregroundFileTextField.setText("new raster file");
                  inFileWithCoords = tempInFileWithCoords; // do not insert any code before this line
                  inFileWithCoords.newInFileRaster(newRasterFilePanel);
                  receiveNewInFile();
                  closeFileDialog();
               }
            });
            jDialogNewFile.getContentPane().add(newRasterFilePanel, BorderLayout.CENTER);
            jDialogNewFile.pack();
            jDialogNewFile.setSize(new Dimension(500, 560));
            jDialogNewFile.setTitle("New Raster File");

            jDialogNewFile.setLocationRelativeTo(null); // center windows
            jDialogNewFile.setVisible(true);
            break;
         case 3: // new survival
            csFileTypeChosen = "survival";
            tempInFileWithCoords.ciFileType = 800;

            final NewSurvivalFilePanel newSurvivalFilePanel = new NewSurvivalFilePanel();
            newSurvivalFilePanel.setVisible(true);
            newSurvivalFilePanel.jButtonOK.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  foregroundFileTextField.setText("new survival file");
                  inFileWithCoords = tempInFileWithCoords; // do not insert any code before this line
                  newSurvivalFilePanel.newInFileSurvival(inFileWithCoords);
                  receiveNewInFile();
                  closeFileDialog();
               }
            });
            jDialogNewFile.getContentPane().add(newSurvivalFilePanel, BorderLayout.CENTER);
            jDialogNewFile.pack();
            // The survival dialog is set to a shorter height than the other new-file dialogs.
            jDialogNewFile.setSize(new Dimension(500, 220));
            jDialogNewFile.setTitle("New Survival File");
            jDialogNewFile.setLocationRelativeTo(null); // center windows
            jDialogNewFile.setVisible(true);
            break;
         default:
            Err.boxUser("You haven't selected a file type - new cancelled");
      }
   }

   /**
    * Asks for an import format and a source file. It then either opens a non-modal settings dialog
    * whose OK swaps in a new object and imports, or reads shapefile polygons and survival data
    * straight away.
    */
   public void importForegroundButton_Click(ActionEvent e) {
      int returnVal, fiChoice;
      File file;
      String fsFileBaseName;
      boolean fbNewFileOK;
      Object[] fo_OpenOptions = {"Location file from column text file", "Vector map from column text file",
         "Vector map from ArcView shapefile", "Location file from ArcView points shapefile", "Raster map from ArcInfo ASCII Grid format",
         "Raster map from Idrisi ASCII format", "Image file from JPEG/GIF/PNG/BMP", "Survival file from Ranges location file"};
      JList jListFileType;

      closePopups();

      if (cbDataLoaded) {
         promptUserToSave();
      }


      jListFileType = new JList();
      jListFileType.setSize(new Dimension(120, 60));
      jListFileType.setVisible(true);
      jListFileType.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jListFileType.setListData(fo_OpenOptions);
      jListFileType.setSelectedIndex(0);
      jListFileType.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) { // if double clicked then do ok
               Window frame = SwingUtilities.getWindowAncestor((JList) e.getSource());
               fbListDoubleClicked = true;
               frame.dispose();
            }
         }
      });
      fbListDoubleClicked = false;

      fiChoice = optionPane.showConfirmDialog(this, jListFileType, "Choose a file type to import", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

      if (fbListDoubleClicked == false && (fiChoice == JOptionPane.CANCEL_OPTION || fiChoice == JOptionPane.CLOSED_OPTION)) {
         return;
      } // "cancel clicked" or clicked to close window so cancel

      // List indexes 0 to 7 map in order to the eight format strings. An index of -1, when nothing
      // is selected, ends the import.
      if (jListFileType.getSelectedIndex() == 0) {
         csFileTypeChosen = "location";
      } else if (jListFileType.getSelectedIndex() == 1) {
         csFileTypeChosen = "vector";
      } else if (jListFileType.getSelectedIndex() == 2) {
         csFileTypeChosen = "shapefile";
      } else if (jListFileType.getSelectedIndex() == 3) {
         csFileTypeChosen = "shapefileLoc";
      } else if (jListFileType.getSelectedIndex() == 4) {
         csFileTypeChosen = "raster";
      } else if (jListFileType.getSelectedIndex() == 5) {
         csFileTypeChosen = "idrisi raster";
      } else if (jListFileType.getSelectedIndex() == 6) {
         csFileTypeChosen = "image";
      } else if (jListFileType.getSelectedIndex() == 7) {
         csFileTypeChosen = "survival";
      } else {
         return;
      }

      foregroundFileChooser.setCurrentDirectory(new File(Settings.csDataDirectory));
      foregroundFileChooser.setDialogTitle("Select file to import");
      // Both shapefile choices share one filter, and a survival import browses location files
      // because it is built from one.
      if (csFileTypeChosen.equals("shapefile") || csFileTypeChosen.equals("shapefileLoc")) {
         Err.setFileFilters(foregroundFileChooser, "shapefile");
      } else if (csFileTypeChosen.equals("raster")) {
         Err.setFileFilters(foregroundFileChooser, "ascii raster");
      } else if (csFileTypeChosen.equals("idrisi raster")) {
         Err.setFileFilters(foregroundFileChooser, "idrisi raster");
      } else if (csFileTypeChosen.equals("image")) {
         Err.setFileFilters(foregroundFileChooser, "image");
      } else if (csFileTypeChosen.equals("survival")) {
         Err.setFileFilters(foregroundFileChooser, "location");
      } else {
         Err.setFileFilters(foregroundFileChooser, "import");
      }

      returnVal = foregroundFileChooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
         file = foregroundFileChooser.getSelectedFile();

         // A file that Err.doesFileExist rejects ends the import before any object is created.
         if (!Err.doesFileExist(file)) {
            return;
         }

         Settings.setDataDirectory(foregroundFileChooser.getCurrentDirectory().toString());

         // The temporary object is marked "import" and named after the source file. The current
         // foreground is replaced only on success.
         final InFileWithCoords tempInFileWithCoords = new InFileWithCoords();
         tempInFileWithCoords.csNewOrImportOrModify = "import";
         tempInFileWithCoords.setInFileName(file.getPath());

         jDialogNewFile = new JDialog(this);
         jDialogNewFile.setIconImages(Err.getIcons());

         ShapeFileAndy shapeFileAndy = new ShapeFileAndy();

         fbNewFileOK = false;
         switch (csFileTypeChosen) {
            case "location":
               final ImportLocationFilePanel importLocationFilePanel = new ImportLocationFilePanel();
               importLocationFilePanel.setUpImportLocFileFrame(tempInFileWithCoords);
               importLocationFilePanel.setVisible(true);
               importLocationFilePanel.jButtonOK.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                     foregroundFileTextField.setText("new location file");
                     inFileWithCoords = tempInFileWithCoords; // do not insert any code before this line
                     // The type is set to 0, location, before importLocations, which saves through
                     // the normal save path.
                     inFileWithCoords.ciFileType = 0;
                     importLocations( importLocationFilePanel);
                     closeFileDialog();
                  }
               });
               jDialogNewFile.getContentPane().add(importLocationFilePanel, BorderLayout.CENTER);
               jDialogNewFile.pack();
               jDialogNewFile.setSize(new Dimension(700, 765));
               jDialogNewFile.setTitle("Import Location Data");
               jDialogNewFile.setLocationRelativeTo(null); // center windows
               jDialogNewFile.setVisible(true);
               break;
            case "vector":
               final ImportVectorFilePanel importVectorFilePanel = new ImportVectorFilePanel();
               importVectorFilePanel.setUpImportVectorFileFrame(tempInFileWithCoords);
               importVectorFilePanel.setVisible(true);
               importVectorFilePanel.jButtonOK.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                     foregroundFileTextField.setText("new vector file");
                     inFileWithCoords = tempInFileWithCoords; // do not insert any code before this line
                     inFileWithCoords.ciFileType = 0;
                     importVector(importVectorFilePanel);
                     closeFileDialog();
                  }
               });
               jDialogNewFile.getContentPane().add(importVectorFilePanel, BorderLayout.CENTER);
               jDialogNewFile.pack();
               jDialogNewFile.setSize(new Dimension(700, 410));
               jDialogNewFile.setTitle("Import Vector Data");
               jDialogNewFile.setLocationRelativeTo(null); // center windows
               jDialogNewFile.setVisible(true);
               break;
            case "shapefile":
               fsFileBaseName = Err.createOutFileName(file.getPath(), "blank");
               // Both the geometry and the DBF attributes must read successfully; && skips the DBF
               // read when the geometry fails. On success the data gets default vector colours and
               // is refreshed without a dialog.
               fbNewFileOK = shapeFileAndy.read(tempInFileWithCoords, "polygon", fsFileBaseName);
               fbNewFileOK = fbNewFileOK && shapeFileAndy.readDBF(tempInFileWithCoords, "polygon", fsFileBaseName);
               if (fbNewFileOK) {
                  foregroundFileTextField.setText("new vector file");
                  inFileWithCoords = tempInFileWithCoords; // do not insert any code before this line
                  inFileWithCoords.setDefaultVectorColours();
                  receiveModifiedInFile();
               }
               break;
            case "shapefileLoc":
               fsFileBaseName = Err.createOutFileName(file.getPath(), "blank");
               // Point shapefile data is turned into a column text file, and the normal location
               // import dialog then reads that text file instead of the shapefile.
               fbNewFileOK = shapeFileAndy.readPointOrMultiPointAndDbfToText(tempInFileWithCoords, fsFileBaseName);
               if (fbNewFileOK) {
                  // the shapefile points have been written to a temporary text file for the location import
                  tempInFileWithCoords.setInFileName(Settings.userDataDirectory + "tmpshapefile.txt");

                  final ImportLocationFilePanel importShapeFileLocationFilePanel = new ImportLocationFilePanel();
                  importShapeFileLocationFilePanel.setUpImportLocFileFrame(tempInFileWithCoords);
                  importShapeFileLocationFilePanel.setVisible(true);
                  importShapeFileLocationFilePanel.jButtonOK.addActionListener(new ActionListener() {
                     public void actionPerformed(ActionEvent e) {
                        foregroundFileTextField.setText("new location file");
                        inFileWithCoords = tempInFileWithCoords; // do not insert any code before this line
                        inFileWithCoords.ciFileType = 0;
                        importLocations(importShapeFileLocationFilePanel);
                        closeFileDialog();
                     }
                  });
                  jDialogNewFile.getContentPane().add(importShapeFileLocationFilePanel, BorderLayout.CENTER);
                  jDialogNewFile.pack();
                  jDialogNewFile.setSize(new Dimension(700, 765));
                  jDialogNewFile.setTitle("Import Location Data");
                  jDialogNewFile.setLocationRelativeTo(null); // center windows
                  jDialogNewFile.setVisible(true);
               }
               break;
            case "raster":  // fall thru to next case
            case "idrisi raster":
               // Both raster formats lead to the same settings dialog; only the reader differs. On
               // OK, importRaster must succeed before the foreground is swapped, and the dialog
               // closes either way.
               if (csFileTypeChosen.equals("raster")) {
                  fbNewFileOK = tempInFileWithCoords.importInFileRaster();
               } else {
                  fbNewFileOK = tempInFileWithCoords.importInFileIdrisiRaster();
               }

               if (fbNewFileOK) {
                  final NewRasterFilePanel newRasterFilePanel = new NewRasterFilePanel();
                  newRasterFilePanel.setUpNewMapFileFrameRaster(tempInFileWithCoords);
                  newRasterFilePanel.setVisible(true);
                  newRasterFilePanel.jButtonOK.addActionListener(new ActionListener() {
                     public void actionPerformed(ActionEvent e) {
                        if(importRaster(newRasterFilePanel, tempInFileWithCoords)) {
                           inFileWithCoords = tempInFileWithCoords;
                           receiveModifiedInFile();
                        }
                        closeFileDialog();
                     }
                  });
                  jDialogNewFile.getContentPane().add(newRasterFilePanel, BorderLayout.CENTER);
                  jDialogNewFile.pack();
                  jDialogNewFile.setSize(new Dimension(470, 450));
                  jDialogNewFile.setTitle("New Raster File");

                  jDialogNewFile.setLocationRelativeTo(null); // center windows
                  jDialogNewFile.setVisible(true);
               }
               break;
            case "image":
               fbNewFileOK = tempInFileWithCoords.importInFileImage();
               if (fbNewFileOK) {
                  final NewImageFilePanel newImageFilePanel = new NewImageFilePanel();
                  newImageFilePanel.setVisible(true);
                  newImageFilePanel.okButton.addActionListener(new ActionListener() {
                     public void actionPerformed(ActionEvent e) {
                        // The image becomes the foreground only after importImage has written it
                        // and read it back.
                        if (importImage(newImageFilePanel, tempInFileWithCoords)) {
                           inFileWithCoords = tempInFileWithCoords;
                           receiveModifiedInFile();
                        }
                        closeFileDialog();
                     }
                  });
                  jDialogNewFile.getContentPane().add(newImageFilePanel, BorderLayout.CENTER);
                  jDialogNewFile.pack();
                  jDialogNewFile.setSize(new Dimension(900, 600));
                  jDialogNewFile.setTitle("New Image File");

                  jDialogNewFile.setLocationRelativeTo(null); // center windows
                  jDialogNewFile.addComponentListener(new ComponentAdapter() { // image is set up once the dialog is shown
                     public void componentShown(ComponentEvent e) {
                        newImageFilePanel.setUpNewImage(tempInFileWithCoords);
                     }
                  });
                  jDialogNewFile.setVisible(true);
               }
               break;
            case "survival":
               foregroundFileTextField.setText("new survival file");
               inFileWithCoords = tempInFileWithCoords; // do not insert any code before this line
               // Survival import has no dialog: the object takes type 800 and importSurvival reads
               // the chosen location file.
               inFileWithCoords.ciFileType = 800;
               importSurvival();
               break;
            default:
         }
      }
   }


   /**
    * Opens a non-modal settings dialog for the current foreground type. Unlike new and import, OK
    * changes inFileWithCoords in place, because no temporary copy is made.
    */
   public void modifyForegroundButton_Click(ActionEvent e) {
      closePopups();
      // The "modify" mark is set before any dialog opens, so every path below sees the foreground
      // as being modified.
      inFileWithCoords.csNewOrImportOrModify = "modify";
      String helpFile = "Input_%26_Graphics#Modify";

      jDialogNewFile = new JDialog(this);
      jDialogNewFile.setIconImages(Err.getIcons());

      // The checks run in order: vector, raster, location, edge, image. Other types, such as
      // survival, rada or kms, get no dialog.
      if (inFileWithCoords.isVEC()) {
         final NewVectorFilePanel newVectorFilePanel = new NewVectorFilePanel();
         newVectorFilePanel.setUpNewMapFileFrameVector(inFileWithCoords);
         newVectorFilePanel.helpFile = helpFile;
         newVectorFilePanel.setVisible(true);
         newVectorFilePanel.jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               inFileWithCoords.newInFileVector(newVectorFilePanel);
               receiveModifiedInFile();
               closeFileDialog();
            }
         });
         jDialogNewFile.getContentPane().add(newVectorFilePanel, BorderLayout.CENTER);
         jDialogNewFile.pack();
         jDialogNewFile.setSize(new Dimension(500, 560));
         jDialogNewFile.setTitle("Modify Vector File");
         jDialogNewFile.setLocationRelativeTo(null); // center windows
         jDialogNewFile.setVisible(true);

      } else if (inFileWithCoords.isRST()) {
         final NewRasterFilePanel newRasterFilePanel = new NewRasterFilePanel();
         newRasterFilePanel.setUpNewMapFileFrameRaster(inFileWithCoords);
         newRasterFilePanel.helpFile = helpFile;
         newRasterFilePanel.setVisible(true);
         newRasterFilePanel.jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               inFileWithCoords.newInFileRaster(newRasterFilePanel);
               receiveModifiedInFile();
               closeFileDialog();
            }
         });
         jDialogNewFile.getContentPane().add(newRasterFilePanel, BorderLayout.CENTER);
         jDialogNewFile.pack();
         jDialogNewFile.setSize(new Dimension(500, 560));
         jDialogNewFile.setTitle("Modify Raster File");
         jDialogNewFile.setLocationRelativeTo(null); // center windows
         jDialogNewFile.setVisible(true);

      } else if (inFileWithCoords.isLOC()) {
         final NewLocationFilePanel newLocationFilePanel = new NewLocationFilePanel();
         newLocationFilePanel.setValuesFromFileToModify(inFileWithCoords);
         newLocationFilePanel.helpFile = helpFile;
         newLocationFilePanel.jButtonSample.setVisible(true);
         newLocationFilePanel.sampleButtonSpacer.setVisible(true);
         newLocationFilePanel.jButtonMerge.setVisible(true);
         newLocationFilePanel.mergeButtonSpacer.setVisible(true);
         newLocationFilePanel.setVisible(true);
         newLocationFilePanel.jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newLocationFilePanel.newInFileLocations(inFileWithCoords);
                receiveModifiedInFile();
                closeFileDialog();
            }
         });
         newLocationFilePanel.jButtonSample.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Sampling and merging replace the foreground through their own load calls.
               // Afterwards the modify dialog is closed without applying its fields.
               sampleInFileLoc();
               closeFileDialog();
            }
         });
         newLocationFilePanel.jButtonMerge.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               mergeInFileLoc();
               closeFileDialog();
            }
         });
         jDialogNewFile.getContentPane().add(newLocationFilePanel, BorderLayout.CENTER);
         jDialogNewFile.pack();
         jDialogNewFile.setSize(new Dimension(570, 560));
         jDialogNewFile.setTitle("Modify Location File");
         jDialogNewFile.setLocationRelativeTo(null); // center windows
         jDialogNewFile.setVisible(true);

      } else if (inFileWithCoords.isEDG()) {
         final NewEdgeFilePanel newEdgeFilePanel = new NewEdgeFilePanel();
         newEdgeFilePanel.setValuesFromFileToModify(inFileWithCoords);
         newEdgeFilePanel.helpFile = helpFile;
         newEdgeFilePanel.jButtonSample.setVisible(true);
         newEdgeFilePanel.sampleButtonSpacer.setVisible(true);
         newEdgeFilePanel.jButtonMerge.setVisible(true);
         newEdgeFilePanel.mergeButtonSpacer.setVisible(true);
         newEdgeFilePanel.setVisible(true);
         newEdgeFilePanel.jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newEdgeFilePanel.modifyInFileEdges(inFileWithCoords);
                receiveModifiedInFile();
                closeFileDialog();
            }
         });
         newEdgeFilePanel.jButtonSample.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               sampleInFileEdge();
               closeFileDialog();
            }
         });
         newEdgeFilePanel.jButtonMerge.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               mergeInFileEdge();
               closeFileDialog();
            }
         });
         jDialogNewFile.getContentPane().add(newEdgeFilePanel, BorderLayout.CENTER);
         jDialogNewFile.pack();
         jDialogNewFile.setSize(new Dimension(570, 214));
         jDialogNewFile.setTitle("Modify Edge File");
         jDialogNewFile.setLocationRelativeTo(null); // center windows
         jDialogNewFile.setVisible(true);

      } else if (inFileWithCoords.isIMA()) {
         final NewImageFilePanel newImageFilePanel = new NewImageFilePanel();
         newImageFilePanel.helpFile = helpFile;
         newImageFilePanel.setVisible(true);
         newImageFilePanel.okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // New alignment points are stored, and receiveModifiedInFile then resets the
               // transformation matrix so the map uses them.
               inFileWithCoords.setImageAlignmentCoordinates(newImageFilePanel.getImageCoordinates());
               inFileWithCoords.setWorldAlignmentCoordinates(newImageFilePanel.getWorldCoordinates());
               receiveModifiedInFile();
               closeFileDialog();
            }
         });
         jDialogNewFile.getContentPane().add(newImageFilePanel, BorderLayout.CENTER);
         jDialogNewFile.pack();
         jDialogNewFile.setLocationRelativeTo(null); // center windows
         jDialogNewFile.setSize(new Dimension(900, 600));
         jDialogNewFile.setTitle("Modify Image File");

         jDialogNewFile.addComponentListener(new ComponentAdapter() { // image is set up once the dialog is shown
            public void componentShown(ComponentEvent e) {
               newImageFilePanel.setUpNewImage(inFileWithCoords);
            }
         });
         jDialogNewFile.setVisible(true);
      }
   }

   public void exportForegroundButton_Click(ActionEvent e) {
      File fFileOut;
      closePopups();

      // kms and rada files have no export, so nothing happens for them.
      if (inFileWithCoords.isKMS() || inFileWithCoords.isRDA()) {
         ;
      } else if (inFileWithCoords.isEDG()) {
         exportEdge();
      } else if (inFileWithCoords.isLOC() || inFileWithCoords.isVEC()) {
         exportLocOrVector();
      } else if (inFileWithCoords.isSRV()) {
         // Survival data is exported as text through its own writer.
         fFileOut = chooseSaveFile("text", true);
         if (fFileOut != null) {
            inFileWithCoords.exportSurvival(fFileOut);
         }
      } else {
         fFileOut = null;
         if (inFileWithCoords.isRST()) {
            // A raster is exported through the "ascii raster" filter and suffix, and any other
            // type as text. Both then go through exportInFileWithCoords with a single space as the
            // type argument.
            fFileOut = chooseSaveFile("ascii raster", true);
         } else {
            fFileOut = chooseSaveFile("text", true);
         }

         if (fFileOut != null) {
            inFileWithCoords.exportInFileWithCoords(" ", fFileOut);
         }
      }
   }

   /**
    * Saves the foreground to a file the user chooses. Nothing happens when cbDataLoaded is false.
    */
   public void saveButtonActionPerformed(ActionEvent e) {
      File fFileOut;

      if (cbDataLoaded) {
         closePopups();

         try { // to ensure that any editing cells are set to the changed value when save is selected straight after a modification
            // Exceptions are ignored, for example when a table is empty or has too few rows for
            // the cell used.
            RangeDataPanel.jTableRanges.editCellAt(1, 1);
            RangeDataPanel.jTableLocations.editCellAt(1, 1);
         } catch (Exception e1) {
         }

         // Every save starts from "all from all"; the raster questions below and chooseSaveFile
         // may change it.
         inFileWithCoords.csSaveRasterOption = "all from all"; // overwritten if modified then cancelled in chooseSaveFile()

         fFileOut = null;

         // A raster shown only in part (columns or rows differ from the whole map) asks whether to
         // save the whole file or the part. For example, a 1000 by 800 map with a 200 by 100 part
         // loaded asks; a fully loaded map does not.
         if (inFileWithCoords.isRST() && (inFileWithCoords.ciRasterCols != inFileWithCoords.ciRasterPartCols || inFileWithCoords.ciRasterRows != inFileWithCoords.ciRasterPartRows)) {
            Object[] fo_SaveRaster = {"the whole file", "the map portion as a new file"};
            JList jListSaveRaster;

            jListSaveRaster = new JList();
            jListSaveRaster.setSize(new Dimension(140, 40));
            jListSaveRaster.setVisible(true);
            jListSaveRaster.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            jListSaveRaster.setListData(fo_SaveRaster);
            jListSaveRaster.setSelectedIndex(0);

            int fiChoice = JOptionPane.showConfirmDialog(this, jListSaveRaster, "Save ...", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

            if (fiChoice == JOptionPane.CANCEL_OPTION || fiChoice == JOptionPane.CLOSED_OPTION) {
               return;
            } // "cancel clicked" or clicked to close window so cancel
            if (jListSaveRaster.getSelectedIndex() == 0) {
               inFileWithCoords.csSaveRasterOption = "all from part";
            } else if (jListSaveRaster.getSelectedIndex() == 1) {
               inFileWithCoords.csSaveRasterOption = "part from part";
            } else {
               Err.boxUser("You did not specify whether to save all or part of the raster map.\n\nSave cancelled.");
               return;
            }
         }

         // For rasters whose values were not loaded, only a part-from-part save continues; any
         // other raster choice ends here without writing.
         if ((!inFileWithCoords.isRST()) || (inFileWithCoords.cbLoadRasterValues || inFileWithCoords.csSaveRasterOption.equals("part from part"))) { // if not rst file, or raster values loaded, or part is saved from part
            fFileOut = chooseSaveFile("save", true);

            if (fFileOut != null) {
               // The path field is updated before writing, so later saves and exports suggest
               // names from the new file.
               foregroundFileTextField.setText(fFileOut.getPath());

               if (inFileWithCoords.isRST()) {
                  inFileWithCoords.writeInFileRaster(fFileOut);
               } else if (inFileWithCoords.isIMA()) {
                  inFileWithCoords.writeInFileImage(fFileOut);
               } else if (inFileWithCoords.isRDA()) {
                  inFileWithCoords.writeInFileRada(fFileOut.getPath());
               } else if (inFileWithCoords.isSRV()) {
                  inFileWithCoords.writeInFileSurvival(fFileOut.getPath());
               } else if (inFileWithCoords.isKMS()) {
                  try {
                     // A kms file is copied as it is, not rewritten. A copy failure is reported
                     // but does not undo the path change above.
                     inFileWithCoords.copyTo(fFileOut);
                  } catch (Exception ex) {
                     Err.boxBug("Problem saving kms file\n" + ex.toString());
                  }
               } else {
                  inFileWithCoords.writeInFileWithCoords(fFileOut);
               }
            }
         }
      }
   }


////////////////////////event listeners////////////////////////

   public void backgroundDisplayOptionsComboBox_Selected(ActionEvent e) {
      // Rebuilds the boxes because "hide" can make the clipped box disappear.
      modifyBackgroundDisplayCheckboxes();
      mapPanel.repaint();
   }

   public void jCheckBoxClipBackgroundItemStateChanged(ItemEvent e) {
      mapPanel.repaint();
   }

   public void closeBackgroundButtonActionPerformed(ActionEvent e) {
      clearBackground();
   }


   private void closeFileDialog() {
      // Safe to call repeatedly: after the first call the reference is null and later calls do
      // nothing.
      if (jDialogNewFile != null) {
         jDialogNewFile.dispose();
         jDialogNewFile = null;
      }
   }
   /**
    * close popup windows
    */
   public void closePopups() {
      // Called at the start of the open, new, import, modify and export handlers, and the save
      // handler when data is loaded, so no chart, statistics, log, analysis or file dialog stays
      // open across a foreground change.
      rangeDataPanel.closeChart();
      buttonPanel.closeAbout();
      buttonPanel.closeStatistics();
      buttonPanel.closeLog();
      buttonPanel.closeAnalysisDialog();
      closeFileDialog();
   }

   /**
    * loads and displays the results of an analysis
    */
   public void loadDisplayResults(BaseAnalysisPanel analysisPanel) {
      // The foreground loads first because background options depend on its type. The analysis
      // settings are applied after loadBackgroundFile, which forces the display option to "full",
      // so the analysis choice wins. A "no file" background name clears the background.
      loadForegroundFile(analysisPanel.getForegroundFile(), analysisPanel.getChartFile(), analysisPanel.getFileType());
      loadBackgroundFile(analysisPanel.getBackgroundFile());
      
      // The map's combo boxes may still be hidden for non-location results, so their indexes are
      // set only when visible.
      if (mapPanel.displayComboBox.isVisible()) { // has not yet been set if not a location-based analysis
         mapPanel.displayComboBox.setSelectedIndex(analysisPanel.getDisplayOption());
      }
      
      if (mapPanel.rangeCentresComboBox.isVisible()) { // has not yet been set if not a location-based analysis
         mapPanel.rangeCentresComboBox.setSelectedIndex(analysisPanel.getRangeCentresOption());
      }

      backgroundDisplayOptionsComboBox.setSelectedIndex(analysisPanel.getBackgroundVisibilityOption());
      backgroundClippedOptionsComboBox.setSelectedIndex(analysisPanel.getClippedBackground());
      // Zooming to the data comes last, after both files and all display options are in place.
      mapPanel.zoomToData();
   }

   public void clearForeground() {
      // The flag drops first, which disables saving and the save prompt. The object is emptied,
      // not replaced, so panels that hold it see the empty state.
      cbDataLoaded = false;
      foregroundFileTextField.setText("no file");
      inFileWithCoords.clearMemory();
      mapPanel.setZoomAndPositionToWindow(); // sets zoom level, centre of map on screen
      mapPanel.repaint();
   }

   public void clearBackground() {
      cbBackgroundLoaded = false;
      backgroundFileTextField.setText("no file");
      backgroundInFileWithCoords.clearMemory();
      closeBackgroundButton.setEnabled(false);
      // With the flag now false, the rebuild hides both background boxes.
      modifyBackgroundDisplayCheckboxes();

      mapPanel.setZoomAndPositionToWindow(); // sets zoom level, centre of map on screen
      mapPanel.repaint();
   }

   public void openGoogleMap() {
      // Any previous map window is disposed first, including the empty dialog the field starts
      // with, so at most one map window is open.
      if (googleMapsFrame != null) {
         googleMapsFrame.dispose();
         googleMapsFrame = null;
      }

      GoogleMap googleMap = new GoogleMap(this);
      // When the map cannot set up a coordinate converter from any open file's UTM settings, only
      // a warning is shown and no window is created.
      if (googleMap.getCoordinateConverter() == false) { // no UTM parameters available
         Err.boxWarningNoChoice("Please make sure that at least one open file has UTM parameters supplied.");

      } else {
         googleMap.loadURL();

         googleMapsFrame = new JDialog(this, "Ranges on Google Maps");
         googleMapsFrame.setIconImages(Err.getIcons());
         googleMapsFrame.setPreferredSize(Settings.ciGoogleMapWindowSize);
         googleMapsFrame.setLocation(Settings.ciGoogleMapWindowLocation);
         googleMapsFrame.setMinimumSize(Settings.ciMinimumGoogleMapWindowSize);
         // Position and size are copied into Settings on every move and resize, as for the main
         // window, so the next map window reopens where it was.
         googleMapsFrame.addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent e) {
               Settings.ciGoogleMapWindowLocation = googleMapsFrame.getLocation();
            }

            public void componentResized(ComponentEvent e) {
               Settings.ciGoogleMapWindowSize = googleMapsFrame.getSize();
            }
         });
         googleMapsFrame.getContentPane().add(googleMap);
         googleMapsFrame.pack();
         googleMapsFrame.setVisible(true);
      }
   }
   
   /**
    * Copies the chosen panel to the clipboard or saves it as an image file. Controls are hidden
    * while the image is captured and restored from the visibility map hideControls returns. Any
    * exception is reported as a bug.
    */
   public void saveMapAsImageFile(final ImageFileablePanel imageFileablePanel) {
      try {
         // At least one of the foreground or background must be loaded.
         if (cbDataLoaded == false && cbBackgroundLoaded == false) {
            Err.boxWarningNoChoice("Please make sure that either the foreground or background is loaded.");

         } else {
            JLabel jLabelFileType = new JLabel();
            jLabelFileType.setText("Transfer method");
            jLabelFileType.setAlignmentX(Component.LEFT_ALIGNMENT);

            String fsFileType;
            Object[] fileTypes = {"copy to clipboard", "save as png (best quality for size)", "save as jpeg", "save as gif", "save as bitmap"};
            JList jListFileType;

            jListFileType = new JList();
            jListFileType.setVisible(true);
            jListFileType.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            jListFileType.setListData(fileTypes);
            jListFileType.setSelectedIndex(0);
            jListFileType.setAlignmentX(Component.LEFT_ALIGNMENT);
            jListFileType.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

            JScrollPane jScrollPaneFileType;

            jScrollPaneFileType = new JScrollPane(jListFileType);
            jScrollPaneFileType.setBorder(Err.borderList);
            jScrollPaneFileType.setPreferredSize(new Dimension(120, 96));
            jScrollPaneFileType.setMaximumSize(new Dimension(Integer.MAX_VALUE, jScrollPaneFileType.getPreferredSize().height));
            jScrollPaneFileType.setAlignmentX(Component.LEFT_ALIGNMENT);

            JCheckBox jCheckBoxScalebar = new JCheckBox();
            jCheckBoxScalebar.setOpaque(false);
            jCheckBoxScalebar.setHorizontalTextPosition(SwingConstants.LEFT);
            jCheckBoxScalebar.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
            jCheckBoxScalebar.setFocusPainted(false);
            jCheckBoxScalebar.setAlignmentX(Component.LEFT_ALIGNMENT);
            jCheckBoxScalebar.setText("Display scale bar");
            jCheckBoxScalebar.setSelected(true);

            JPanel imageOptionsPanel = new JPanel();
            imageOptionsPanel.setLayout(new BoxLayout(imageOptionsPanel, BoxLayout.Y_AXIS));
            imageOptionsPanel.add(jLabelFileType);
            imageOptionsPanel.add(jScrollPaneFileType);
            // The scale bar checkbox is offered only for the map panel; other panels receive its
            // default checked state.
            if (imageFileablePanel instanceof MapPanel) { // only include scalebar checkbox for map
               imageOptionsPanel.add(jCheckBoxScalebar);
            }

            int fiChoice = JOptionPane.showConfirmDialog(getRootPane(), imageOptionsPanel, "Save Or Copy Options", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

            if (fiChoice == JOptionPane.CANCEL_OPTION || fiChoice == JOptionPane.CLOSED_OPTION) {
               return;
            } // "cancel clicked" or clicked to close window so cancel

            // Index 0, or -1 when nothing is selected, copies to the clipboard.
            if (jListFileType.getSelectedIndex() < 1) {
               Map<Component, Boolean> controlStatus = imageFileablePanel.hideControls(jCheckBoxScalebar.isSelected());
               // The repaint is needed because hidden controls stay in the captured image until
               // the panel is painted again.
               imageFileablePanel.repaint(); // because controls erased from screen but still on image until next repaint
               BufferedImage image = ScreenImage.createImage(imageFileablePanel);
               TransferableImage trans = new TransferableImage(image);
               Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
               c.setContents(trans, this); // "this" cos implements ClipboardOwner
               imageFileablePanel.showControls(controlStatus);
               imageFileablePanel.repaint();
               Err.boxSuccess("The map was copied to the clipboard", "Copy Success");

            } else {
               // The default "png" covers index 1; indexes 2 to 4 pick jpg, gif or bmp, which
               // chooseSaveFile uses as filter and suffix.
               fsFileType = "png";
               switch (jListFileType.getSelectedIndex()) {
                  case 2:
                     fsFileType = "jpg";
                     break;
                  case 3:
                     fsFileType = "gif";
                     break;
                  case 4:
                     fsFileType = "bmp";
                     break;
                  default:
               }

               File fFileOut = chooseSaveFile(fsFileType, true);
               if (fFileOut != null) {
                  Map<Component, Boolean> controlStatus = imageFileablePanel.hideControls(jCheckBoxScalebar.isSelected());
                  imageFileablePanel.repaint(); // because controls erased from screen but still on image until next repaint

                  BufferedImage image = ScreenImage.createImage(imageFileablePanel);
                  ScreenImage.writeImage(image, fFileOut.toString());

                  imageFileablePanel.showControls(controlStatus);
                  imageFileablePanel.repaint();
                  Err.boxSuccess("The image was saved to " + fFileOut.toString(), "Save Success");
               }
            }
         }
      } catch (Exception ex) {
         Err.boxBug("problem in saveMapAsImageFile\n" + ex.toString());
      }
   }

   /**
    * run demonstration
    */
   public void runDemo() {
      String fileName;

      // The demo resets the data directory to its initial value and selects fixed analysis
      // options, list index 1 and option 0, on the location analysis panel.
      Settings.csDataDirectory = Settings.initialDataDirectory();
      buttonPanel.locationAnalysisPanel.jListAnalysis.setSelectedIndex(1);
      buttonPanel.locationAnalysisPanel.jListOptions.setSelectedIndex(0);
      buttonPanel.locationAnalysisPanel.inFile.setInFileName(Settings.initialDataDirectory() + "blackbird.loc");
      if (buttonPanel.locationAnalysisPanel.inFile.readInFile("location")) {
         buttonPanel.locationAnalysisPanel.jTextFieldInFile.setText(buttonPanel.locationAnalysisPanel.inFile.csInFileName);
         // Posting the action event makes the analysis panel react as if the path had been typed
         // and Enter pressed, but only when the sample file was read.
         buttonPanel.locationAnalysisPanel.jTextFieldInFile.postActionEvent(); // simulates entry of text and CR
      }

      fileName = Settings.userDataDirectory + "samples" + System.getProperty("file.separator") + "blackbird" + System.getProperty("file.separator");
      // The sample location file becomes the foreground and its edge file the background; both
      // come from the samples folder in the user data directory.
      loadForegroundFile(fileName + "blackbird.loc", "none", "location");       // uses InFileWithCoords
      loadBackgroundFile(fileName + "blackbird_x.edg");
      if (mapPanel.displayComboBox.isVisible()) { // button has not yet been made visible
         mapPanel.displayComboBox.setSelectedIndex(2);
      }
      // The display options are set after loadBackgroundFile, which forces "full": faded
      // background at index 2 and all shown at index 0.
      backgroundDisplayOptionsComboBox.setSelectedIndex(2); // fade
      backgroundClippedOptionsComboBox.setSelectedIndex(0); // all
      mapPanel.zoomToData();
   }


   /**
    * Shared by open, merge and import. Each use resets or replaces its filters, and it keeps the
    * last directory between uses.
    */
   private JFileChooser foregroundFileChooser = new JFileChooser("");
   /**
    * Kept separate from the open chooser so save and export keep their own directory and filters.
    */
   private JFileChooser saveFileChooser = new JFileChooser("");
   private JButton saveForegroundButton;
   private JButton closeBackgroundButton;
   private JTextField backgroundFileTextField;
   private JFileChooser backgroundFileChooser = new JFileChooser("");
   /**
    * Public so other classes can read the background options. Index meanings are fixed by the add
    * order in initComponents.
    */
   public JComboBox backgroundDisplayOptionsComboBox = new JComboBox();
   public JComboBox backgroundClippedOptionsComboBox = new JComboBox();

   /**
    * Copied from Settings in the constructor. Directory changes during the session go through
    * Settings.setDataDirectory instead.
    */
   private String csDataDirectory = new String();
   /**
    * Shared by the open, new, import and export handlers. Each sets it for its own action, so it
    * holds whatever the last action chose.
    */
   public String csFileTypeChosen = new String(); // "text", "shapefile", "excel display" // "polygon", "polyline"
   /**
    * "none" means the foreground is not a result file. For uti, inc, csv, rda and kms opens it
    * holds the file the user picked.
    */
   public String csStatsFileName = "none";

   /**
    * cbDataLoaded allows saving and triggers the save prompt. cbBackgroundLoaded controls whether
    * the background boxes are shown.
    */
   public boolean cbDataLoaded = false;
   public boolean cbBackgroundLoaded = false;

   JOptionPane optionPane = new JOptionPane();
   /**
    * One flag shared by every list dialog, reset just before each is shown. A double click sets it
    * so the handler treats the close as OK.
    */
   boolean fbListDoubleClicked = false;

   public InFileWithCoords inFileWithCoords = new InFileWithCoords();  // must be initiated or can't use set method before shown
   public InFileWithCoords backgroundInFileWithCoords = new InFileWithCoords();  // must be initiated or can't use set method before shown

   /**
    * Holds only the most recent file dialog; creating a new one replaces the reference, and
    * closeFileDialog disposes whichever is current.
    */
   JDialog jDialogNewFile;
   /**
    * Starts as an empty dialog, so the first call to openGoogleMap disposes it before creating the
    * real window.
    */
   JDialog googleMapsFrame = new JDialog();

   /**
    * Public so the button panel and analysis code can reach the table and map. The map panel is
    * also repainted and zoomed from here after every file change.
    */
   public RangeDataPanel rangeDataPanel;
   public MapPanel mapPanel;

   public ButtonPanel buttonPanel;
   private javax.swing.JSplitPane splitPanelDataAndGraph;
   public javax.swing.JTextField foregroundFileTextField;
   private JPanel splitPanelMain;

}
