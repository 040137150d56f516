package ranges;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FilenameUtils;

/**
 * File chooser filter that shows directories and files with one of the given extensions,
 * ignoring case. The description lists the extensions, e.g. "Vector files (*.vep, *.vel, *.ves)".
 */
public class ExampleFileFilter extends FileFilter {

	String[] cs_Extensions;
	String csDescription;

	public ExampleFileFilter(String asExtension, String asDescription) {
		this(new String[] {asExtension}, asDescription);
	}

	public ExampleFileFilter(String[] asExtensions, String asDescription) {
		cs_Extensions = asExtensions;
		csDescription = asDescription;
	}

	public boolean accept(File aFile) {
		if (aFile.isDirectory()) return true;
		String fsExtension = FilenameUtils.getExtension(aFile.getName());
		for (int i = 0; i < cs_Extensions.length; i++) {
			if (fsExtension.equalsIgnoreCase(cs_Extensions[i])) return true;
		}
		return false;
	}

	public String getDescription() {
		String fsList = "";
		for (int i = 0; i < cs_Extensions.length; i++) {
			if (i > 0) fsList = fsList + ", ";
			fsList = fsList + "*." + cs_Extensions[i];
		}
		return csDescription + " (" + fsList + ")";
	}

	/**
	 * The first extension with its leading dot, to be appended to a file name typed without one.
	 */
	public String getFirstExtension() {
		return "." + cs_Extensions[0];
	}
}
