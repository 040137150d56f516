/*
 * Builds the row of toolbar buttons for the main window and owns the dialogs they open: About, one
 * dialog per analysis type, Statistics and Log, plus a Help page link. runAnalysis takes an
 * analysis panel and runs either its Java analysis or the C routines behind a modal progress
 * dialog. Unless the run failed or was cancelled, it then loads the results into the statistics
 * table and the main frame. The flag cbAnalysisAborted is shared by the worker, the cancel and
 * close listeners and runAnalysis, and it decides whether results are loaded. Every dialog writes
 * its position and size back into static Settings fields when moved or resized, so the next dialog
 * of that kind reopens in the same place.
 */
package ranges;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ButtonPanel extends JPanel
{
   /**
    * Field initializers run before this body, and they build the nine buttons, the reusable panels
    * and the RangesRoutines instance, so createControls can read aboutButton's font and add
    * ready-made buttons.
    */
   public ButtonPanel(MainFrame mainFrame)
   {
      this.mainFrame = mainFrame;

      // With a non-zero row count, GridLayout ignores the column argument and makes one column per
      // component, so the nine buttons added later sit in one row of nine equal-width cells with
      // 5-pixel gaps between them.
      setLayout(new GridLayout(1, 8, 5, 0));
      // Draws a 1-pixel grey line along the bottom edge only, with 5 pixels of padding on every
      // side inside it.
      setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(122, 138, 153)),
                                                   BorderFactory.createEmptyBorder(5, 5, 5, 5)));
      createControls();
   }

   private void createControls()
   {
      // Derives a 16-point copy of the default button font once and shares it across all nine
      // buttons.
      Font buttonFont = aboutButton.getFont().deriveFont(16f);

      aboutButton.setText("About");
      aboutButton.setMnemonic('A');
      aboutButton.setFont(buttonFont);
      // Each button gets its own anonymous listener; About, Statistics and Log open dialogs owned
      // by this panel, and the analysis buttons go through showAnalysisDialog.
      aboutButton.addActionListener(new ActionListener()
                                    {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                          showAboutDialog();
                                       }
                                    });
      add(aboutButton);

      locationButton.setText("Location");
      locationButton.setMnemonic('L');
      locationButton.setFont(buttonFont);
      locationButton.addActionListener(new ActionListener()
                                       {
                                          public void actionPerformed(ActionEvent e)
                                          {
                                             // Location analysis has no edition check, unlike the
                                             // four analysis buttons that follow.
                                             showAnalysisDialog(locationAnalysisPanel, "Location Analysis");
                                          }
                                       });
      add(locationButton);

      overlapButton.setText("Overlap");
      overlapButton.setMnemonic('O');
      overlapButton.setFont(buttonFont);
      overlapButton.addActionListener(new ActionListener()
                                      {
                                         public void actionPerformed(ActionEvent e)
                                         {
                                            // When Err.USER is DEMO or LITE, the dialog is never
                                            // opened and an information box is shown instead; the
                                            // same check guards Interaction, Habitat and
                                            // Modelling.
                                            if (Err.USER.equals("DEMO") || Err.USER.equals("LITE"))
                                               Err.boxInfo("Overlap analysis is not enabled in this version of Ranges. Please contact Northfield Software to discuss upgrading to the latest full version.");
                                            else
                                               showAnalysisDialog(overlapAnalysisPanel, "Overlap Analysis");
                                         }
                                      });
      add(overlapButton);

      interactionButton.setText("Interaction");
      interactionButton.setMnemonic('I');
      interactionButton.setFont(buttonFont);
      interactionButton.addActionListener(new ActionListener()
                                          {
                                             public void actionPerformed(ActionEvent e)
                                             {
                                                if (Err.USER.equals("DEMO") || Err.USER.equals("LITE"))
                                                   Err.boxInfo("Interaction analysis is not enabled in this version of Ranges. Please contact Northfield Software to discuss upgrading to the latest full version.");
                                                else
                                                   showAnalysisDialog(interactionAnalysisPanel, "Interaction Analysis");
                                             }
                                          });
      add(interactionButton);

      habitatButton.setText("Habitat");
      habitatButton.setMnemonic('H');
      habitatButton.setFont(buttonFont);
      habitatButton.addActionListener(new ActionListener()
                                      {
                                         public void actionPerformed(ActionEvent e)
                                         {
                                            if (Err.USER.equals("DEMO") || Err.USER.equals("LITE"))
                                               Err.boxInfo("Habitat analysis is not enabled in this version of Ranges. Please contact Northfield Software to discuss upgrading to the latest full version.");
                                            else
                                               showAnalysisDialog(habitatAnalysisPanel, "Habitat Analysis");
                                         }
                                      });
      add(habitatButton);

      modellingButton.setText("Modelling");
      modellingButton.setMnemonic('M');
      modellingButton.setFont(buttonFont);
      modellingButton.addActionListener(new ActionListener()
                                      {
                                         public void actionPerformed(ActionEvent e)
                                         {
                                            if (Err.USER.equals("DEMO") || Err.USER.equals("LITE"))
                                               Err.boxInfo("Modelling is not enabled in this version of Ranges. Please contact Northfield Software to discuss upgrading to the latest full version.");
                                            else
                                               showAnalysisDialog(modellingAnalysisPanel, "Modelling");
                                         }
                                      });
      add(modellingButton);

      statisticsButton.setText("Statistics");
      statisticsButton.setMnemonic('S');
      statisticsButton.setFont(buttonFont);
      statisticsButton.addActionListener(new ActionListener()
                                         {
                                            public void actionPerformed(ActionEvent e)
                                            {
                                               showStatistics();
                                            }
                                         });
      add(statisticsButton);

      logButton.setText("Log");
      // Log and Help use 'g' and 'e'; 'L' and 'H' already belong to Location and Habitat, so each
      // Alt key in the row maps to exactly one button.
      logButton.setMnemonic('g');
      logButton.setFont(buttonFont);
      logButton.addActionListener(new ActionListener()
                                  {
                                     public void actionPerformed(ActionEvent e)
                                     {
                                        showLog();
                                     }
                                  });
      add(logButton);

      helpButton.setText("Help");
      helpButton.setMnemonic('e');
      helpButton.setFont(buttonFont);
      helpButton.addActionListener(new ActionListener()
                                 {
                                    public void actionPerformed(ActionEvent e)
                                    {
                                       Err.openHelpPage("");
                                    }
                                 });
      add(helpButton);
   }

   /**
    * Disposes the About dialog and clears the reference, so calling this again, or before About
    * was ever opened, does nothing.
    */
   public void closeAbout()
   {
      if (aboutFrame != null)
      {
         aboutFrame.dispose();
         aboutFrame = null;
      }
   }

   /**
    * mainFrame.closePopups runs before the new dialog is built; aboutPanel is reused across
    * openings, and updateLicenceDetails is called on it before each display.
    */
   private void showAboutDialog()
   {
      mainFrame.closePopups();

      aboutPanel.updateLicenceDetails();

      // The owner is the window that contains this panel, cast to JFrame; a new JDialog is made on
      // every click and kept in aboutFrame for closeAbout.
      aboutFrame = new JDialog((JFrame) SwingUtilities.getWindowAncestor(this));
      aboutFrame.getContentPane().add(aboutPanel, BorderLayout.CENTER);
      aboutFrame.setTitle("About");
      // pack lays the panel out first, then setSize replaces the packed size with a fixed 780 by
      // 786; a null reference component centres the dialog on the screen.
      aboutFrame.pack();
      aboutFrame.setSize(new Dimension(780, 786));
      aboutFrame.setLocationRelativeTo(null);
      aboutFrame.setVisible(true);
   }

   /**
    * Disposes and clears jDialogAnalysis; this does nothing when no analysis dialog is open.
    */
   public void closeAnalysisDialog()
   {
      if (jDialogAnalysis != null)
      {
         jDialogAnalysis.dispose();
         jDialogAnalysis = null;
      }
   }

   /**
    * Calls mainFrame.closePopups first, then creates a fresh dialog and stores it in
    * jDialogAnalysis, which closeAnalysisDialog later disposes.
    */
   private void showAnalysisDialog(BaseAnalysisPanel analysisPanel, String analysisTitle)
   {
      mainFrame.closePopups();

      jDialogAnalysis = new JDialog((JFrame) SwingUtilities.getWindowAncestor(this));
      // Geometry comes from Settings, and the listener below writes every move or resize back, so
      // each analysis dialog, whatever its type, reopens where the last one was left.
      jDialogAnalysis.setLocation(Settings.ciAnalysisWindowLocation);
      jDialogAnalysis.setSize(Settings.ciAnalysisWindowSize);
      jDialogAnalysis.setMinimumSize(Settings.ciMinimumAnalysisWindowSize);
      jDialogAnalysis.addComponentListener(new ComponentAdapter()
                                           {
                                              public void componentMoved(ComponentEvent componentEvent)
                                              {
                                                 Settings.ciAnalysisWindowLocation = jDialogAnalysis.getLocation();
                                              }

                                              public void componentResized(ComponentEvent componentEvent)
                                              {
                                                 Settings.ciAnalysisWindowSize = jDialogAnalysis.getSize();
                                              }
                                           });
      // The same panel instance is added at every opening; Swing removes a component from its old
      // parent when it is added to a new one, so the panel keeps its field values between
      // openings.
      jDialogAnalysis.getContentPane().add(analysisPanel, BorderLayout.CENTER);
      jDialogAnalysis.setTitle(analysisTitle);
      jDialogAnalysis.setVisible(true);
   }

   public void runAnalysis(final BaseAnalysisPanel analysisPanel)
   {
      // Err.clearProgressFile is called before either path starts, and so before that path's
      // logPanel.appendProgressFile at the end.
      Err.clearProgressFile();

      // Both call paths block until their modal progress dialog is hidden, so cbAnalysisAborted
      // holds the final outcome when the check below runs.
      if (analysisPanel.isJavaAnalysis())
         callJavaAnalysis(analysisPanel);
      else
         callCAnalysis();

      // A failure, a Cancel click or closing the progress window each set cbAnalysisAborted, and
      // any of them skips this block. For example, a C run where isSuccessful is false and no
      // cancel was clicked reaches the Failed branch, which sets the flag, so no results are
      // loaded.
      if (!cbAnalysisAborted)
      {
         // The wait cursor covers result loading, in this order: set the panel's result
         // parameters, read its stats file into the statistics table, reopen the statistics
         // dialog, then have the main frame load the display results.
         mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         analysisPanel.setResultParameters();
         statisticsPanel.readStatsFileToTable(analysisPanel.getStatsFile());
         showStatistics();
         mainFrame.loadDisplayResults(analysisPanel);
         mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
   }

   /**
    * Runs rangesRoutines behind a modal progress dialog and returns only once that dialog is
    * hidden.
    */
   public void callCAnalysis()
   {
      final ProgressPanel progressPanel = new ProgressPanel();
      progressPanel.startTimer();

      // The progress dialog uses the log window's Settings geometry, and its listener updates
      // those same fields, so moving it also moves where the next log dialog opens.
      final JDialog progressFrame = new JDialog();
      progressFrame.setIconImages(Err.getIcons());
      progressFrame.setModal(true);
      progressFrame.setSize(Settings.ciLogWindowSize);
      progressFrame.setLocation(Settings.ciLogWindowLocation);
      progressFrame.setMinimumSize(Settings.ciMinimumLogWindowSize);
      progressFrame.addComponentListener(new ComponentAdapter()
                                   {
                                      public void componentMoved(ComponentEvent componentEvent)
                                      {
                                         Settings.ciLogWindowLocation = progressFrame.getLocation();
                                      }

                                      public void componentResized(ComponentEvent componentEvent)
                                      {
                                         Settings.ciLogWindowSize = progressFrame.getSize();
                                      }
                                   });
      progressFrame.getContentPane().add(progressPanel, BorderLayout.CENTER);
      progressFrame.setTitle("Running analysis ...");

      // construct starts rangesRoutines, and finished reports the outcome through the dialog title
      // and the status passed to stopTimer: 0 complete, 1 cancelled, 2 failed.
      final SwingWorker worker = new SwingWorker()
                                 {
                                    public Object construct()
                                    {
                                       rangesRoutines.start();
                                       return true;
                                    }

                                    public void finished()
                                    {
                                       try
                                       {
                                          // Waits one second before reading the outcome; any
                                          // exception in this block, including an interrupt during
                                          // the wait, is caught and ignored, leaving the title and
                                          // timer unchanged.
                                          Thread.sleep(1000);

                                          int fbStatus = 0;

                                          // Success is checked before the abort flag, so a run
                                          // where isSuccessful is true reports complete even if
                                          // cancel was pressed; only this branch hides the dialog
                                          // itself, and the others leave it open for the user to
                                          // close.
                                          if (rangesRoutines.isSuccessful())
                                          {
                                             progressFrame.setTitle("Analysis Complete");
                                             progressFrame.setVisible(false);
                                          }
                                          else if (cbAnalysisAborted)
                                          {
                                             progressFrame.setTitle("Analysis Cancelled");
                                             fbStatus = 1;
                                          }
                                          else
                                          {
                                             progressFrame.setTitle("Analysis Failed");
                                             // Setting the flag here is what keeps runAnalysis
                                             // from loading results after a failure.
                                             cbAnalysisAborted = true;
                                             fbStatus = 2;
                                          }

                                          progressPanel.stopTimer(fbStatus);
                                          logPanel.appendProgressFile();
                                       }
                                       catch (Exception e)
                                       {}
                                    }
                                 };

      // A click while the button still reads Cancel Analysis stops the routines, marks the run
      // aborted and interrupts the worker; any click then hides the dialog, which lets the blocked
      // setVisible call return.
      progressPanel.jButtonCancel.addMouseListener(new MouseAdapter()
                                                   {
                                                      public void mouseClicked(MouseEvent mouseEvent)
                                                      {
                                                         if (progressPanel.jButtonCancel.getText().equals("Cancel Analysis"))
                                                         {
                                                            rangesRoutines.stop();
                                                            cbAnalysisAborted = true;
                                                            worker.interrupt();
                                                         }

                                                         progressFrame.setVisible(false);
                                                      }
                                                   });

      // Closing the window always marks the run aborted but stops rangesRoutines only while the
      // button still reads Cancel Analysis; JDialog's default close action hides the dialog, which
      // releases setVisible.
      progressFrame.addWindowListener(new WindowAdapter()
                                      {
                                         public void windowClosing(WindowEvent event)
                                         {
                                            if (progressPanel.jButtonCancel.getText().equals("Cancel Analysis"))
                                               rangesRoutines.stop();
                                            cbAnalysisAborted = true;
                                            worker.interrupt();
                                         }
                                      });

      // The flag is reset before the worker starts, and the worker must start before setVisible,
      // because setVisible(true) on a modal dialog blocks until the dialog is hidden; dispose
      // frees the dialog once control returns.
      cbAnalysisAborted = false;
      worker.start();
      progressFrame.setVisible(true);
      progressFrame.dispose();
   }

   /**
    * Follows the same flow as callCAnalysis, but the work is analysisPanel.javaAnalyses, whose
    * boolean decides the outcome, and cancelling only sets the flag and interrupts the worker,
    * with no stop call.
    */
   public void callJavaAnalysis(final BaseAnalysisPanel analysisPanel)
   {
      final ProgressPanel progressPanel = new ProgressPanel();
      progressPanel.startTimer();

      final JDialog progressFrame = new JDialog();
      progressFrame.setIconImages(Err.getIcons());
      progressFrame.setModal(true);
      progressFrame.setSize(Settings.ciLogWindowSize);
      progressFrame.setLocation(Settings.ciLogWindowLocation);
      progressFrame.setMinimumSize(Settings.ciMinimumLogWindowSize);
      progressFrame.addComponentListener(new ComponentAdapter()
                                   {
                                      public void componentMoved(ComponentEvent componentEvent)
                                      {
                                         Settings.ciLogWindowLocation = progressFrame.getLocation();
                                      }

                                      public void componentResized(ComponentEvent componentEvent)
                                      {
                                         Settings.ciLogWindowSize = progressFrame.getSize();
                                      }
                                   });
      progressFrame.getContentPane().add(progressPanel, BorderLayout.CENTER);
      progressFrame.setTitle("Running analysis ...");

      final SwingWorker worker = new SwingWorker()
                                 {
                                    public Object construct()
                                    {
                                       // cbJavaSuccess carries the result from construct to
                                       // finished and is written only here.
                                       cbJavaSuccess = analysisPanel.javaAnalyses();
                                       return true;
                                    }

                                    public void finished()
                                    {
                                       int fbStatus = 0;

                                       // Unlike the C path, there is no one-second wait and no try
                                       // block; success is again checked before the abort flag,
                                       // and only the success branch hides the dialog.
                                       if (cbJavaSuccess)
                                       {
                                          progressFrame.setTitle("Analysis Complete");
                                          progressFrame.setVisible(false);
                                       }
                                       else if (cbAnalysisAborted)
                                       {
                                          progressFrame.setTitle("Analysis Cancelled");
                                          fbStatus = 1;
                                       }
                                       else
                                       {
                                          progressFrame.setTitle("Analysis Failed");
                                          cbAnalysisAborted = true;
                                          fbStatus = 2;
                                       }

                                       progressPanel.stopTimer(fbStatus);
                                       logPanel.appendProgressFile();
                                    }
                                 };

      progressPanel.jButtonCancel.addMouseListener(new MouseAdapter()
                                                   {
                                                      public void mouseClicked(MouseEvent mouseEvent)
                                                      {
                                                         if (progressPanel.jButtonCancel.getText().equals("Cancel Analysis"))
                                                         {
                                                            cbAnalysisAborted = true;
                                                            worker.interrupt();
                                                         }

                                                         progressFrame.setVisible(false);
                                                      }
                                                   });

      // Closing sets the abort flag every time and interrupts the worker; this path has no routine
      // to stop.
      progressFrame.addWindowListener(new WindowAdapter()
                                      {
                                         public void windowClosing(WindowEvent event)
                                         {
                                            cbAnalysisAborted = true;
                                            worker.interrupt();
                                         }
                                      });

      cbAnalysisAborted = false;
      worker.start();
      progressFrame.setVisible(true);
      progressFrame.dispose();
   }

   /**
    * Disposes and clears statisticsFrame; calling this when nothing is open does nothing.
    */
   public void closeStatistics()
   {
      if (statisticsFrame != null)
      {
         statisticsFrame.dispose();
         statisticsFrame = null;
      }
   }

   /**
    * Closes any open statistics dialog first, so at most one exists; the shared statisticsPanel
    * moves into the new dialog and keeps the table that runAnalysis filled.
    */
   private void showStatistics()
   {
      closeStatistics();

      statisticsFrame = new JDialog((JFrame) SwingUtilities.getWindowAncestor(this), "Ranges Statistics");
      statisticsFrame.setIconImages(Err.getIcons());
      statisticsFrame.getContentPane().add(statisticsPanel, BorderLayout.CENTER);
      statisticsPanel.setVisible(true);
      // Geometry is restored from Settings and saved back to it, so the next statistics dialog
      // opens where this one was left.
      statisticsFrame.setSize(Settings.ciStatisticsWindowSize);
      statisticsFrame.setLocation(Settings.ciStatisticsWindowLocation);
      statisticsFrame.setMinimumSize(Settings.ciMinimumStatisticsWindowSize);
      statisticsFrame.addComponentListener(new ComponentAdapter()
                                {
                                   public void componentMoved(ComponentEvent componentEvent)
                                   {
                                      Settings.ciStatisticsWindowLocation = statisticsFrame.getLocation();
                                   }

                                   public void componentResized(ComponentEvent componentEvent)
                                   {
                                      Settings.ciStatisticsWindowSize = statisticsFrame.getSize();
                                   }
                                });
      statisticsFrame.setVisible(true);
   }

   /**
    * Disposes and clears logFrame; calling this when no log dialog is open does nothing.
    */
   public void closeLog()
   {
      if (logFrame != null)
      {
         logFrame.dispose();
         logFrame = null;
      }
   }

   /**
    * Follows the pattern of showStatistics: closes any open log dialog, then moves the shared
    * logPanel, on which each analysis run calls appendProgressFile, into a fresh dialog.
    */
   private void showLog()
   {
      closeLog();

      logFrame = new JDialog((JFrame) SwingUtilities.getWindowAncestor(this), "Ranges Analysis Log");
      logFrame.setIconImages(Err.getIcons());
      logFrame.getContentPane().add(logPanel, BorderLayout.CENTER);
      logPanel.setVisible(true);
      // Uses the same log geometry fields as the progress dialogs, so both kinds open at one
      // shared position and size.
      logFrame.setSize(Settings.ciLogWindowSize);
      logFrame.setLocation(Settings.ciLogWindowLocation);
      logFrame.setMinimumSize(Settings.ciMinimumLogWindowSize);
      logFrame.addComponentListener(new ComponentAdapter()
                                     {
                                        public void componentMoved(ComponentEvent componentEvent)
                                        {
                                           Settings.ciLogWindowLocation = logFrame.getLocation();
                                        }

                                        public void componentResized(ComponentEvent componentEvent)
                                        {
                                           Settings.ciLogWindowSize = logFrame.getSize();
                                        }
                                     });
      logFrame.setVisible(true);
   }

   /**
    * The owner window; this class calls its closePopups, setCursor and loadDisplayResults.
    */
   private MainFrame mainFrame;

   private JButton aboutButton = new JButton();
   private JButton locationButton = new JButton();
   private JButton overlapButton = new JButton();
   private JButton interactionButton = new JButton();
   private JButton habitatButton = new JButton();
   private JButton modellingButton = new JButton();

   private JButton statisticsButton = new JButton();
   private JButton logButton = new JButton();
   private JButton helpButton = new JButton();

   /**
    * Each dialog field is null while that dialog is closed; the matching close method disposes it
    * and resets the field.
    */
   JDialog aboutFrame;
   /**
    * Panels here are built once and reused at every opening, so their state outlives any single
    * dialog.
    */
   AboutPanel aboutPanel = new AboutPanel(false);

   JDialog jDialogAnalysis;
   /**
    * Each analysis panel is given this ButtonPanel when it is constructed.
    */
   LocationAnalysisPanel locationAnalysisPanel = new LocationAnalysisPanel(this);
   OverlapAnalysisPanel overlapAnalysisPanel = new OverlapAnalysisPanel(this);
   InteractionAnalysisPanel interactionAnalysisPanel = new InteractionAnalysisPanel(this);
   HabitatAnalysisPanel habitatAnalysisPanel = new HabitatAnalysisPanel(this);
   ModellingAnalysisPanel modellingAnalysisPanel = new ModellingAnalysisPanel(this);

   JDialog statisticsFrame;
   StatisticsPanel statisticsPanel = new StatisticsPanel();

   JDialog logFrame;
   LogPanel logPanel = new LogPanel();

   /**
    * One instance serves every C run; the worker starts it, and the cancel and close listeners
    * stop it.
    */
   RangesRoutines rangesRoutines = new RangesRoutines();

   /**
    * Reset by each call method before its worker starts, written by the failure branches and the
    * cancel and close listeners, and read by runAnalysis to decide whether to load results.
    */
   boolean cbAnalysisAborted = false;
   /**
    * Holds the result of the latest javaAnalyses call, passed from the worker's construct step to
    * its finished step.
    */
   boolean cbJavaSuccess = false;
}
