package ranges;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains one output stream of the routines executable line by line, echoing each line to the
 * console with the stream type in front. A line that reports success (it contains "success" in
 * any case, but not "unsuccess") sets success, which RangesRoutines.isSuccessful reads.
 */
public class StreamGobbler extends Thread {

	InputStream cInputStream;
	String csType;
	public volatile boolean success = false;

	public StreamGobbler(InputStream aInputStream, String asType) {
		cInputStream = aInputStream;
		csType = asType;
	}

	public void run() {
		try {
			BufferedReader fBufferedReader = new BufferedReader(new InputStreamReader(cInputStream));
			String fsLine;
			while ((fsLine = fBufferedReader.readLine()) != null) {
				System.out.println(csType + "> " + fsLine);
				String fsLower = fsLine.trim().toLowerCase();
				if (fsLower.contains("success") && !fsLower.contains("unsuccess")) {
					success = true;
				}
			}
		}
		catch (IOException e) {
			System.err.println("Problem reading " + csType + "\n" + e);
		}
	}
}
