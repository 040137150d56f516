/*
 * Starts the program: main sets the Metal look and feel, then schedules createAndShowGUI on the
 * Swing event thread. That method loads settings before it builds the main frame. When licence
 * details are not found, it blocks on a modal About dialog whose result either exits the program
 * or opens the licence wizard. It then titles the frame and runs the demo when this is a demo
 * build.
 */
package ranges;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Entry point of the Ranges program.
 */

public class RangesMain {

    private static void createAndShowGUI() {

        // Create and set up the window.
        Err.checkJavaVersion();
        Settings.initialiseSamplesFolder();
        Settings.setDefaultWindowPositions();
        Settings.readSettingsFile(); //do this at start, so can override size and position of main window

        MainFrame frame = new MainFrame();

        if (!Err.getLicenceDetails()) {
            final JDialog jDialogAbout = new JDialog();
            // Modal, so setVisible(true) below blocks until the dialog is hidden, and only then
            // can getResult be read.
            jDialogAbout.setModal(true);
            jDialogAbout.setAlwaysOnTop(true);

            final AboutPanel aboutPanel = new AboutPanel(true);
            jDialogAbout.getContentPane().add(aboutPanel, BorderLayout.CENTER);
            jDialogAbout.setTitle("About Ranges");
            jDialogAbout.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent ev) {
                    // Closing the window counts as choosing Close, so the switch below exits the
                    // program.
                    aboutPanel.setResult(AboutPanel.LicenceDialogResult.Close);
                    jDialogAbout.setVisible(false);
                }
            });

            jDialogAbout.setIconImages(Err.getIcons());
            jDialogAbout.pack();

            jDialogAbout.setSize(new Dimension(780, 600));
            jDialogAbout.setLocationRelativeTo(null);
            jDialogAbout.setVisible(true);

            // Any result other than Close or License matches no case, so the dialog is disposed
            // and startup continues with the main frame.
            switch (aboutPanel.getResult()) {
                case Close:
                    frame.dispose();
                    System.exit(0);
                    break;
                case License:
                    new LicenceWizard(frame, true);
                    break;
            }
            jDialogAbout.dispose();
        }

        frame.setRangesTitle();

        // for demo program, read the demo file
        if (Err.isDemo()) {
            frame.runDemo();
        }
    }

    /**
     * Main Method.
     * Uses the Metal look and feel.
     * @param args        the command line arguments
     */
    public static void main(String[] args) {
        try {
          UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        } catch (UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }

        // Turns off bold fonts in the Metal theme; it is set before any component is created on
        // the event thread.
        UIManager.put("swing.boldMetal", Boolean.FALSE);

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                createAndShowGUI();
            }
        });
    }
}
