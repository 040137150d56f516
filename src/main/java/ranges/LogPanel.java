package ranges;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The analysis log: the progress output of every run since the program started. The progress
 * file is cleared at each run start, so the log keeps its own text; ButtonPanel moves this one
 * panel into a new dialog each time the Log button is pressed.
 */
public class LogPanel extends JPanel {

	public LogPanel()
	{
		createControls();
	}


	// set up the panel
	private void createControls(){
		jTextAreaLog.setText("");
		// Style 0 is Font.PLAIN, monospaced like the progress dialog, so the columns stay aligned.
		jTextAreaLog.setFont(new Font("monospaced", 0, 11));
		jTextAreaLog.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		jTextAreaLog.setEditable(false);
		jTextAreaLog.setVisible(true);

		jScrollPaneLog.setVisible(true);
		jScrollPaneLog.getViewport().add(jTextAreaLog);

		// this panel must be a BoxLayout, so the text area fills it
		this.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		this.add( jScrollPaneLog );
	} // createControls()


	/**
	 * Appends the progress file of the run just ended to the log text.
	 */
	public void appendProgressFile(){
	try {
		File file1 = new File( Settings.progressFileName() );
		BufferedReader in = new BufferedReader( new FileReader( file1 ) );
		String sLine = null;
		while ( ( sLine = in.readLine() ) != null ) {
			jTextAreaLog.append( sLine + "\n" );
		}
		in.close();
	} catch ( Exception except ) {
		// A run that failed before writing any progress leaves nothing to add.
		System.out.println( "#couldn't read progress file for the log " + except.toString() );
	}

	} // appendProgressFile()


    // Instance declarations
    JScrollPane jScrollPaneLog = new JScrollPane();
    JTextArea jTextAreaLog = new JTextArea();
}
