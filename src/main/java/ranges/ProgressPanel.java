package ranges;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.text.DefaultCaret;

/**
 * Shows the progress file's contents and reloads them on a half-second timer while an analysis
 * runs.
 */
public class ProgressPanel extends JPanel {

	public ProgressPanel()
	{
		createControls();
	}


	// set up the panel
	private void createControls(){
		// set up the objects in the panel
		jTextAreaOutput.setVisible(true);
		jTextAreaOutput.setText("Starting analysis ...");
		// Style 0 is Font.PLAIN. A monospaced font keeps columns in the progress text aligned.
		jTextAreaOutput.setFont(new Font("monospaced", 0, 11));
		jTextAreaOutput.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		jTextAreaOutput.setEditable(false);
		jTextAreaOutput.setVisible(true);

		jScrollPaneOutput.setVisible(true);
		jScrollPaneOutput.getViewport().add(jTextAreaOutput);


		JPanel jPanelOutput = new JPanel();
		jPanelOutput.setLayout( new BoxLayout( jPanelOutput, BoxLayout.X_AXIS ));
		jPanelOutput.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		jPanelOutput.add( jScrollPaneOutput );

		// make the checkbox which controls disabling of autoscrolling
		jCheckBoxStopAutoScroll.setText("Disable autoscroll");
		jCheckBoxStopAutoScroll.setHorizontalTextPosition(SwingConstants.LEFT);
		jCheckBoxStopAutoScroll.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0)); // no border
		jCheckBoxStopAutoScroll.setFocusPainted(false); // might look better
		jCheckBoxStopAutoScroll.setAlignmentX((float) 0);
		jCheckBoxStopAutoScroll.setOpaque(false); // transparent backgd
		jCheckBoxStopAutoScroll.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				DefaultCaret caret = (DefaultCaret)jTextAreaOutput.getCaret();
				if ( jCheckBoxStopAutoScroll.isSelected() ) {
					// permit manual scroll beyond the end
					caret.setUpdatePolicy( DefaultCaret.NEVER_UPDATE );
				} else {
					// ALWAYS_UPDATE moves the caret to the end on every append, so the view
					// follows new output.
					caret.setUpdatePolicy( DefaultCaret.ALWAYS_UPDATE );
				}
			}
		});


		jButtonCancel.setSize(new Dimension(97, 40));
		jButtonCancel.setVisible(true);
		jButtonCancel.setText("Cancel Analysis");

		// checkbox and button in jPanelButtons
		JPanel jPanelButtons = new JPanel();
		jPanelButtons.setLayout(new BoxLayout(jPanelButtons, BoxLayout.X_AXIS));
		jPanelButtons.setBorder(BorderFactory.createEmptyBorder(2, 8, 8, 8));
		jPanelButtons.setAlignmentX(Component.LEFT_ALIGNMENT);
		jPanelButtons.add(jCheckBoxStopAutoScroll);
		jPanelButtons.add(Box.createHorizontalGlue());
		jPanelButtons.add(jButtonCancel);


		// this panel must be a BoxLayout, so things flow downwards through it
		this.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
		this.add( jPanelOutput );
		this.add(jPanelButtons);

		// set up a timer to increment the second count
		// and add more info which may be appended to the progress out file during the analysis
		ciSecs = 0;
		cdSecInterval = 0.5;
		// The delay is in milliseconds, so 0.5 s becomes 500.
		timer = new Timer( ( int ) ( cdSecInterval * 1000 ),
			new ActionListener() {
				public void actionPerformed( ActionEvent evt ) {
					ciTicks++;
					ciSecs = ( int ) ( ciTicks * cdSecInterval );
					// load the progress file data
					loadProgressFile();
				}
			});

	} // createControls()


        // hide the panel when the user closes the window
    void thisWindowClosing( WindowEvent e ) {
        setVisible(false);
    }



	/**
	 * start analysis progress reporting, also doing some initialisation of the displayed bits
	 */
	public void startTimer(){
		// do some initialisation
		Date cdStartTime = new Date();

		jTextAreaOutput.setText("");

		// put a starting message in progress out file
		Err.addToProgressFile( "Analysis started on "+cdStartTime +"\n\n" );
		Err.addToProgressFile( "Initialising analysis ... please wait ...\n\n" );

		// set button text
		jButtonCancel.setText("Cancel Analysis");

		// reset for this analysis
		ciSecs = 0;
		ciTicks = 0;

		// Loading once at once shows the starting messages without waiting for the first tick.
		loadProgressFile();

		// start the timer which reports more analysis info
		timer.start();
	} // startTimer()


	/**
	 * stop timer that produces progress reports and do final updates to the text area
	 */
	public void stopTimer(int aiExitStatus){
		// The timer is stopped before the final load and the closing note. Otherwise a later tick
		// would reload the file and wipe that note, which is only in the text area.
		timer.stop();
		ciSecs = 0;

		// set button text
		jButtonCancel.setText("Close");

		// do final update to progress: 0 = success, 1 = cancelled, 2 = failed
		switch (aiExitStatus) {
			case 0:
				Err.addToProgressFile("\n\nAnalysis completed successfully on "+new Date()+"\n\n");
				break;
			case 1:
				Err.addToProgressFile("\n\nAnalysis cancelled on "+new Date()+"\n\n");
				break;
			case 2:
				Err.addToProgressFile("\n\n########");
				Err.addToProgressFile("\nAnalysis failed on "+new Date()+"");
				Err.addToProgressFile("\nPlease report symptoms and messages to Anatrack.");
				Err.addToProgressFile("\n########\n\n");
				break;
			// Any other status adds no final message to the file.
			default:
		}

		// show final results
		loadProgressFile();

		// new message to user
		jTextAreaOutput.append("\nPress the button below to return to the main screen"+
			"\nThe progress of this run, displayed above, is also saved in "+
			"ranges_progress.out");

	} // stopTimer()



	/**
	 * load from the progress file and put in text area
	 */
	public void loadProgressFile(){
	// try to open the file
	try {
		// The whole file is re-read on every tick, replacing the displayed text.
		File file1 = new File( Settings.progressFileName() );
		BufferedReader in = new BufferedReader( new FileReader( file1 ) );
		String sLine = null;
		boolean startingLoad = true;
		// read lines from the file
		while ( ( sLine = in.readLine() ) != null ) {
			// delete the current file contents?
			if (startingLoad && !sLine.equals("")) {
				jTextAreaOutput.setText( "" );
				startingLoad = false;
			}
			jTextAreaOutput.append( sLine + "\n" );
		}
		// close file
		in.close();
	} catch ( Exception except ) {
		// A failed read only logs. This is expected before the analysis has created the file.
		System.out.println( "#couldn't access progress file at second " + ciSecs );
		System.out.println( " probably NOT a problem " + except.toString() );
	}

	} // loadProgressFile()


    // Instance declarations
    JPanel jPanelOutput = new JPanel();
    JPanel jPanelForButton = new JPanel();
    JScrollPane jScrollPaneOutput = new JScrollPane();
    JTextArea jTextAreaOutput = new JTextArea();
    JButton jButtonCancel = new JButton();
   JCheckBox jCheckBoxStopAutoScroll = new JCheckBox();

	// timer for obtaining progress info
	Timer timer;
	int ciSecs = 0;
	double cdSecInterval = 0.0;
	private int ciTicks = 0;
}
