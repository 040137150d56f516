package ranges;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and files with one of the given extensions,
 * ignoring case. The description lists the extensions, e.g. "Vector files (*.vep, *.vel, *.ves)".
 */
public class ExampleFileFilter extends FileFilter {

	String[] csExtensions;
	String csDescription;

	public ExampleFileFilter(String asExtension, String asDescription) {
		this(new String[] {asExtension}, asDescription);
	}

	public ExampleFileFilter(String[] asExtensions, String asDescription) {
		csExtensions = asExtensions;
		csDescription = asDescription;
	}

	public boolean accept(File aFile) {
		if (aFile == null) return false;
		if (aFile.isDirectory()) return true;
		String fsName = aFile.getName();
		int fiDot = fsName.lastIndexOf('.');
		if (fiDot < 0) return false;
		String fsExtension = fsName.substring(fiDot + 1);
		for (int i = 0; i < csExtensions.length; i++) {
			if (fsExtension.equalsIgnoreCase(csExtensions[i])) return true;
		}
		return false;
	}

	public String getDescription() {
		String fsList = "";
		for (int i = 0; i < csExtensions.length; i++) {
			if (i > 0) fsList = fsList + ", ";
			fsList = fsList + "*." + csExtensions[i];
		}
		return csDescription + " (" + fsList + ")";
	}

	/**
	 * The first extension with its leading dot, to be appended to a file name typed without one.
	 */
	public String getFirstExtension() {
		return "." + csExtensions[0];
	}
}
