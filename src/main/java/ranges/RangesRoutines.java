package ranges;

import java.io.IOException;

/**
 * Runs the osx or Windows routines executable from the command line
 */
public class RangesRoutines {

	Process proc = null;
	StreamGobbler outputGobbler;

	public void start() {
		outputGobbler = null;
		try {
			String	osName=System.getProperty("os.name");
			// The executable gets three arguments, each a single space.
			String cmd[] = new String[4];
			String routinesName = "ranges_routines.exe";
			// Any OS name other than "Mac OS X" uses the .exe name.
			if (osName.equals("Mac OS X")) routinesName = "ranges_routines";
			cmd[0] = Settings.applicationDirectory()+routinesName;
			cmd[1] = " ";
			cmd[2] = " ";
			cmd[3] = " ";

			Runtime rt = Runtime.getRuntime();
			proc = rt.exec(cmd);

			// any error message?
			StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), "executable error");

			// any output?
			outputGobbler = new StreamGobbler(proc.getInputStream(), "executable output");

			// kick them off
			errorGobbler.start();
			outputGobbler.start();

			// wait for the executable to finish
			proc.waitFor();
			outputGobbler.join();
		} catch (IOException e) {
			System.err.println("IOException starting process!" + e);
		}
		catch (InterruptedException e) {
			System.err.println("Interrupted waiting for process!");
			proc.destroy();
		}
	}

	public void stop() {
		try {
			proc.destroy();
		} catch (Exception ex) {
			System.err.println("Problem destroying ranges routines process");
		}
	}

	/**
	 * False when start could not launch the executable.
	 */
	public boolean isSuccessful() {
		return outputGobbler != null && outputGobbler.success;
	}
}
