package ranges;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Image;
import java.awt.Window;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.apache.commons.io.FilenameUtils;

/**Static utilities used throughout the program: message boxes, the progress file, output file
 * names and file filters, number formatting, and the licence state.
**/

public class Err
{
	// Flags
	public static boolean DEBUG = false;
	/** Legacy switch: overlap matrices are read through the appendix reader when set. */
	public static boolean BBC = false;
	/** Adds the midline analyses (items 7-9) to the Location analysis list. */
	public static boolean MIDLINE_OPTIONS = true;
	/** Asks "are you sure" before deletes and before the foreground is replaced. */
	public static boolean WARNINGS_ON = true;

	// Licence and version. USER is the licence tier: "DEMO", "LITE" or any other value for full.
	public static String USER = "DEMO";
	public static String LICENCE_KEY = "n/a";
	public static String VERSION_NUM = "9.0";
	static String csRegistrationNumber = "n/a";

	// Standard look of lists, text fields and titled borders
	public static Border borderList = BorderFactory.createLineBorder(new Color(122, 138, 153));
	public static Font borderTitleFont = new Font("Dialog", Font.BOLD, 12);

	/** Ellipsoid names; index 21 (WGS 84) is the default. Files store them with spaces removed. */
	public static String[] fs_Ellipsoid = {"Airy 1830", "Australian National", "Bessel 1841", "Bessel 1841 Nambia",
		"Clarke 1866", "Clarke 1880", "Everest 1830", "Fischer 1960 Mercury", "Fischer 1968", "GRS 1967",
		"GRS 1980", "Helmert 1906", "Hough 1960", "International 1924", "Krassovsky 1940", "Modified Airy",
		"Modified Everest", "Modified Fischer 1960", "South American 1969", "WGS 66", "WGS 72", "WGS 84"};
	/** UTM latitude bands; entry 0 "-" means none. */
	public static String[] fs_UTMLatZone = {"-", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N",
		"P", "Q", "R", "S", "T", "U", "V", "W", "X"};
	/** UTM longitude zones; the index equals the zone, entry 0 "-" means none. */
	public static String[] fs_UTMLongZone = createUTMLongZones();

	private static String[] createUTMLongZones()
	{
		String[] fs_Zones = new String[61];
		fs_Zones[0] = "-";
		for (int i = 1; i <= 60; i++) fs_Zones[i] = "" + i;
		return fs_Zones;
	}

	//  - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -  message boxes

	/**
	 * Shows a message box on the event thread, waiting for it when called from a worker thread.
	 * 
	 * @param abChoice	true for an OK/Cancel question
	 * @return		the option chosen (0 for OK), or -1 when closed
	**/
	private static int showBox(final Component aParent, final String asMessage, final String asTitle, final int aiType, final boolean abChoice)
	{
		final int[] fiResult = {JOptionPane.CLOSED_OPTION};
		Runnable fBox = new Runnable() {
			public void run() {
				if (abChoice) {
					fiResult[0] = JOptionPane.showConfirmDialog(aParent, asMessage, asTitle, JOptionPane.OK_CANCEL_OPTION, aiType);
				} else {
					JOptionPane.showMessageDialog(aParent, asMessage, asTitle, aiType);
					fiResult[0] = JOptionPane.OK_OPTION;
				}
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			fBox.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(fBox);
			} catch (Exception e) {
				System.out.println("Unable to show the message\n" + asMessage + "\n" + e);
			}
		}
		return fiResult[0];
	}

	/**
	 * 
	 * Reports an internal program error to the user and appends it to the error file
	**/
	public static void boxBug(String asMessage)
	{
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(Settings.errorFileName(), true));
			out.write(new Date() + " " + getVersionName() + " " + VERSION_NUM + "\n" + asMessage + "\n\n");
			out.close();
		} catch (Exception e) {
			System.out.println("Unable to write to the error file " + Settings.errorFileName() + "\n" + e);
		}
		showBox(null, "A program error has occurred:\n\n" + asMessage + "\n\nDetails have been added to " + Settings.errorFileName(),
			getVersionName() + " - program error", JOptionPane.ERROR_MESSAGE, false);
	}

	/**
	 * 
	 * Tells the user of a problem with their data or choices
	**/
	public static void boxUser(String asMessage)
	{
		showBox(null, asMessage, getVersionName(), JOptionPane.ERROR_MESSAGE, false);
	}

	public static void boxUser(String asMessage, Window aParent)
	{
		showBox(aParent, asMessage, getVersionName(), JOptionPane.ERROR_MESSAGE, false);
	}

	/**
	 * 
	 * Warns the user and asks whether to go on
	 * 
	 * @return		0 (JOptionPane.OK_OPTION) when OK is chosen
	**/
	public static int boxWarning(String asMessage)
	{
		return showBox(null, asMessage, getVersionName(), JOptionPane.WARNING_MESSAGE, true);
	}

	public static void boxWarningNoChoice(String asMessage)
	{
		showBox(null, asMessage, getVersionName(), JOptionPane.WARNING_MESSAGE, false);
	}

	public static void boxWarningNoChoice(String asMessage, Window aParent)
	{
		showBox(aParent, asMessage, getVersionName(), JOptionPane.WARNING_MESSAGE, false);
	}

	public static void boxInfo(String asMessage)
	{
		showBox(null, asMessage, getVersionName(), JOptionPane.INFORMATION_MESSAGE, false);
	}

	public static void boxSuccess(String asMessage, String asTitle)
	{
		showBox(null, asMessage, asTitle, JOptionPane.INFORMATION_MESSAGE, false);
	}

	//  - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -  progress file

	/**
	 * 
	 * Appends the text as given to the progress file; callers add their own line ends
	**/
	public static void addToProgressFile(String asText)
	{
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(Settings.progressFileName(), true));
			out.write(asText);
			out.close();
		} catch (Exception e) {
			System.out.println("Unable to write to the progress file " + Settings.progressFileName() + "\n" + e);
		}
	}

	/**
	 * 
	 * Empties the progress file before a run
	**/
	public static void clearProgressFile()
	{
		try {
			new FileWriter(Settings.progressFileName()).close();
		} catch (Exception e) {
			System.out.println("Unable to clear the progress file " + Settings.progressFileName() + "\n" + e);
		}
	}

	//  - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -  file names

	/**
	 * 
	 * Returns the extension given to output files of a type, e.g. "edg" for "edge". The type
	 * "blank" gives "", and an unknown type null.
	**/
	private static String getExtension(String asType)
	{
		switch (asType) {
			case "blank": return "";
			case "location": return "loc";
			case "edge": return "edg";
			case "raster": return "rst";
			case "ima": return "ima";
			case "image": return "ima";
			case "point": return "vep";
			case "line": return "vel";
			case "shape": return "ves";
			case "midline": return "vel";
			case "utilisation": return "uti";
			case "incremental": return "inc";
			case "stats": return "csv";
			case "overlap": return "csv";
			case "rada": return "rda";
			case "survival": return "srv";
			case "kms": return "kms";
			case "text": return "txt";
			case "excel display": return "txt";
			case "import": return "txt";
			case "dxf": return "dxf";
			case "ascii raster": return "asc";
			case "idrisi raster": return "rst";
			case "shapefile": return "shp";
			case "kml": return "kml";
			case "png": return "png";
			case "jpg": return "jpg";
			case "gif": return "gif";
			case "bmp": return "bmp";
			default: return null;
		}
	}

	/** Every suffix the program gives or accepts, for isFileNameWithSuffix. */
	private static final String[] cs_AcceptedSuffixes = {"loc", "edg", "rst", "ima", "vep", "vel", "ves", "uti",
		"inc", "csv", "rda", "srv", "kms", "txt", "dxf", "asc", "shp", "kml", "png", "jpg", "jpeg", "gif", "bmp"};

	/**
	 * 
	 * Returns the name with its extension, if any, replaced by the one for the type. "blank"
	 * keeps the dot, giving the base name of a shapefile's .shp and .dbf files. No number is added
	 * for names already in use.
	 * 
	 * @param asName	file name, with or without a folder and extension
	 * @param asType	file type, e.g. "edge" or "stats"
	 * @return		e.g. "C:\data\fox_20to100%.uti" for "C:\data\fox_20to100%.tmp" and "utilisation"
	**/
	public static String createOutFileName(String asName, String asType)
	{
		String fsExtension = getExtension(asType);
		if (fsExtension == null) {
			boxBug("In Err.createOutFileName() unknown file type = " + asType);
			return asName;
		}
		return removeExtension(asName) + "." + fsExtension;
	}

	/**
	 * 
	 * Returns a scratch output name of the type in the user data directory, "temp.<ext>";
	 * files named temp.* are replaced without asking
	**/
	public static String createOutFileNameTemp(String asType)
	{
		return createOutFileName(Settings.userDataDirectory + "temp.tmp", asType);
	}

	/**
	 * 
	 * Returns the path without the extension of its file name
	**/
	public static String removeExtension(String asName)
	{
		return FilenameUtils.removeExtension(asName);
	}

	/**
	 * 
	 * Returns the file name alone, without folder or extension
	**/
	public static String getFilenameWithoutExtension(String asName)
	{
		return FilenameUtils.getBaseName(asName);
	}

	/**
	 * 
	 * Returns true when the name ends in one of the suffixes the program uses, e.g. ".edg"
	**/
	public static boolean isFileNameWithSuffix(String asName)
	{
		String fsSuffix = FilenameUtils.getExtension(asName);
		for (int i = 0; i < cs_AcceptedSuffixes.length; i++) {
			if (fsSuffix.equalsIgnoreCase(cs_AcceptedSuffixes[i])) return true;
		}
		return false;
	}

	/**
	 * 
	 * Checks that a file name holds no character the analysis routines of Ranges 6 cannot take:
	 * only printable ASCII, and none of * ? " < > |. Only the name is checked, not its folder.
	 * Tells the user and returns false otherwise.
	**/
	public static boolean isFileNameRanges6Compatible(String asName)
	{
		String fsName = FilenameUtils.getName(asName);
		for (int i = 0; i < fsName.length(); i++) {
			char fc = fsName.charAt(i);
			if (fc < 32 || fc > 126 || "*?\"<>|".indexOf(fc) >= 0) {
				boxUser("The file name " + fsName + " contains the character '" + fc + "',\n" +
					"which cannot be used in file names. Please choose another name.");
				return false;
			}
		}
		return true;
	}

	/**
	 * 
	 * Checks that the program folder holds only ASCII characters, which the analysis routines
	 * need; warns the user otherwise
	**/
	public static boolean isFileNameDOSCompatible(String asName)
	{
		for (int i = 0; i < asName.length(); i++) {
			if (asName.charAt(i) > 126) {
				boxWarningNoChoice("The folder " + asName + "\ncontains characters the analysis routines may not read.\n" +
					"If analyses fail, please install the program in a folder with a plain name.");
				return false;
			}
		}
		return true;
	}

	/**
	 * 
	 * Returns true if the file exists; tells the user otherwise
	**/
	public static boolean doesFileExist(File aFile)
	{
		if (aFile.exists()) return true;
		boxUser("The file " + aFile.getPath() + " does not exist.");
		return false;
	}

	/**
	 * 
	 * Closes a file left open by a failed read or write; a problem in closing is only printed
	**/
	public static void closeQuietly(Closeable aFile)
	{
		if (aFile == null) return;
		try {
			aFile.close();
		} catch (IOException e) {
			System.out.println("Problem closing a file\n" + e);
		}
	}

	/**
	 * 
	 * Restores the spaces of a file name stored as one token, where they are written as &nbsp;
	**/
	public static String descapeSpaces(String asName)
	{
		return asName.replace("&nbsp;", " ");
	}

	/**
	 * 
	 * Replaces the chooser's filters with those for the type and selects the first. Every filter
	 * is an ExampleFileFilter, whose first extension is appended to names typed without one.
	**/
	public static void setFileFilters(JFileChooser aChooser, String asType)
	{
		ExampleFileFilter fFilter;
		switch (asType) {
			case "location": fFilter = new ExampleFileFilter("loc", "Location files"); break;
			case "edge": fFilter = new ExampleFileFilter("edg", "Edge map files"); break;
			case "raster": fFilter = new ExampleFileFilter("rst", "Raster map files"); break;
			case "ima": fFilter = new ExampleFileFilter("ima", "Image files"); break;
			case "image": fFilter = new ExampleFileFilter(new String[] {"jpg", "jpeg", "gif", "png", "bmp"}, "Pictures"); break;
			case "point": fFilter = new ExampleFileFilter("vep", "Vector point files"); break;
			case "line": fFilter = new ExampleFileFilter("vel", "Vector line files"); break;
			case "shape": fFilter = new ExampleFileFilter("ves", "Vector shape files"); break;
			case "midline": fFilter = new ExampleFileFilter("vel", "Vector midline files"); break;
			case "utilisation": fFilter = new ExampleFileFilter("uti", "Utilisation files"); break;
			case "incremental": fFilter = new ExampleFileFilter("inc", "Incremental files"); break;
			case "stats": fFilter = new ExampleFileFilter(new String[] {"csv", "txt"}, "Statistics files"); break;
			case "overlap": fFilter = new ExampleFileFilter("csv", "Overlap matrix files"); break;
			case "rada": fFilter = new ExampleFileFilter("rda", "RADA files"); break;
			case "survival": fFilter = new ExampleFileFilter("srv", "Survival files"); break;
			case "kms": fFilter = new ExampleFileFilter("kms", "Kaplan Meier survival graph files"); break;
			case "text": fFilter = new ExampleFileFilter("txt", "Text files"); break;
			case "excel display": fFilter = new ExampleFileFilter("txt", "Text files for display in Excel"); break;
			case "import": fFilter = new ExampleFileFilter(new String[] {"txt", "csv"}, "Column text files"); break;
			case "dxf": fFilter = new ExampleFileFilter("dxf", "DXF files"); break;
			case "ascii raster": fFilter = new ExampleFileFilter(new String[] {"asc", "txt"}, "ArcInfo ASCII grid files"); break;
			case "idrisi raster": fFilter = new ExampleFileFilter("rst", "Idrisi raster files"); break;
			case "shapefile": fFilter = new ExampleFileFilter("shp", "ArcView shapefiles"); break;
			case "kml": fFilter = new ExampleFileFilter("kml", "KML files"); break;
			case "png": fFilter = new ExampleFileFilter("png", "PNG images"); break;
			case "jpg": fFilter = new ExampleFileFilter(new String[] {"jpg", "jpeg"}, "JPEG images"); break;
			case "gif": fFilter = new ExampleFileFilter("gif", "GIF images"); break;
			case "bmp": fFilter = new ExampleFileFilter("bmp", "Bitmap images"); break;
			case "point or location": fFilter = new ExampleFileFilter(new String[] {"vep", "loc"}, "Vector point or location files"); break;
			case "edge or location": fFilter = new ExampleFileFilter(new String[] {"edg", "loc"}, "Edge or location files"); break;
			case "edge or vector shape": fFilter = new ExampleFileFilter(new String[] {"edg", "ves"}, "Edge or vector shape files"); break;
			case "raster or vector shape": fFilter = new ExampleFileFilter(new String[] {"rst", "ves"}, "Raster or vector shape files"); break;
			default:
				boxBug("In Err.setFileFilters() unknown file type = " + asType);
				return;
		}
		aChooser.resetChoosableFileFilters();
		aChooser.addChoosableFileFilter(fFilter);
		aChooser.setFileFilter(fFilter);
	}

	/**
	 * 
	 * Opens a help page in the desktop browser. The pages are local files named after the page:
	 * helpfiles/<page name, with %26 decoded to &>.htm, "" naming index.htm; the part after '#' is
	 * the anchor within the page. E.g. "Input_%26_Graphics#Modify" opens
	 * helpfiles/Input_&_Graphics.htm at #Modify. Without a browser the user is told where the
	 * page is.
	**/
	public static void openHelpPage(String asPage)
	{
		String fsPage = asPage;
		String fsAnchor = null;
		int fiHash = asPage.indexOf('#');
		if (fiHash >= 0) {
			fsPage = asPage.substring(0, fiHash);
			fsAnchor = asPage.substring(fiHash + 1);
		}
		fsPage = fsPage.replace("%26", "&");
		if (fsPage.length() == 0) fsPage = "index";
		File fFile = new File(Settings.helpFilesDirectory() + fsPage + ".htm");
		if (!fFile.exists()) {
			boxUser("The help page " + fFile.getPath() + " could not be found.");
			return;
		}
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				URI fURI = fFile.toURI();
				if (fsAnchor != null) fURI = new URI(fURI.getScheme(), null, fURI.getPath(), fsAnchor);
				Desktop.getDesktop().browse(fURI);
				return;
			}
		} catch (Exception e) {
			if (DEBUG) System.out.println("Unable to open the help page in a browser\n" + e);
		}
		boxUser("Help could not be opened in a web browser.\nPlease open the page " + fFile.getPath() + " in your browser.");
	}

	//  - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -  swing helpers

	/**
	 * 
	 * Enables or disables the container and every component within it
	**/
	public static void enableComponents(Container aContainer, boolean abEnable)
	{
		aContainer.setEnabled(abEnable);
		Component[] fComponents = aContainer.getComponents();
		for (int i = 0; i < fComponents.length; i++) {
			if (fComponents[i] instanceof Container) {
				enableComponents((Container) fComponents[i], abEnable);
			} else {
				fComponents[i].setEnabled(abEnable);
			}
		}
	}

	/**
	 * 
	 * For list selection listeners: returns true for an event to be ignored, i.e. while the
	 * selection is still changing, or when the user has deselected the only item (ctrl-click), in
	 * which case the anchor item is selected again, which fires a further event.
	**/
	public static boolean listItemDeselected(JList aList)
	{
		if (aList.getValueIsAdjusting()) return true;
		if (aList.getSelectedIndex() == -1) {
			int fiAnchor = aList.getAnchorSelectionIndex();
			if (fiAnchor >= 0 && fiAnchor < aList.getModel().getSize()) aList.setSelectedIndex(fiAnchor);
			return true;
		}
		return false;
	}

	/**
	 * 
	 * Gives a combo box the standard border used for lists and text fields
	**/
	public static void setComboBorder(JComboBox aCombo)
	{
		aCombo.setBorder(borderList);
	}

	/**
	 * 
	 * Returns the program icon for window title bars
	**/
	public static List<Image> getIcons()
	{
		List<Image> fIcons = new ArrayList<Image>();
		try {
			fIcons.add(ImageIO.read(Err.class.getResource("/ranges/images/Ranges128x128.png")));
		} catch (Exception e) {
			boxBug("Unable to load the program icon\n" + e);
		}
		return fIcons;
	}

	/**
	 * 
	 * Number symbols with '.' as the decimal point, whatever the locale
	**/
	public static DecimalFormatSymbols ukNumberSymbols()
	{
		return new DecimalFormatSymbols(Locale.UK);
	}

	/**
	 * 
	 * Warns the user when the Java runtime is older than the program needs (Java 17)
	**/
	public static void checkJavaVersion()
	{
		int fiVersion = Runtime.version().feature();
		if (fiVersion < 17) {
			boxWarningNoChoice("This program needs Java 17 or later, but Java " + fiVersion + " is running.\n" +
				"Some functions may not work. Please update Java.");
		}
	}

	//  - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -  numbers and strings

	/**
	 * 
	 * Rounds for display to the given decimal places, dropping trailing zeros. A non-zero value
	 * that would round to 0 gets more places, up to its first significant digit (e.g. 0.004 with
	 * 1 place gives "0.004").
	**/
	public static String roundDecimalPlacesAuto(double adValue, int aiPlaces)
	{
		int fiPlaces = aiPlaces;
		if (adValue != 0 && !Double.isNaN(adValue) && !Double.isInfinite(adValue)) {
			while (fiPlaces < 10 && Math.abs(adValue) < 0.5 * Math.pow(10, -fiPlaces)) fiPlaces++;
		}
		DecimalFormat df = new DecimalFormat("0", ukNumberSymbols());
		df.setMaximumFractionDigits(fiPlaces);
		return df.format(adValue);
	}

	/**
	 * 
	 * Formats a RADA or survival value with four decimal places for tables and csv files. NaN
	 * (not calculated) and infinite values are written as "NaN" and "Infinity".
	**/
	public static String formatRadaFloat(float afValue)
	{
		if (Float.isNaN(afValue) || Float.isInfinite(afValue)) return "" + afValue;
		return new DecimalFormat("0.0000", ukNumberSymbols()).format(afValue);
	}

	/**
	 * 
	 * Pads with spaces on the right to the column width; longer text is kept whole
	**/
	public static String rightPad(String asText, int aiWidth)
	{
		StringBuilder fsPadded = new StringBuilder(asText);
		while (fsPadded.length() < aiWidth) fsPadded.append(' ');
		return fsPadded.toString();
	}

	public static String rightPad(int aiValue, int aiWidth)
	{
		return rightPad("" + aiValue, aiWidth);
	}

	/**
	 * 
	 * Reads a number token from a stats file, ignoring quotes and spaces; a token that is not a
	 * number (e.g. "?") gives the missing value -9
	**/
	public static float readString2Float(String asToken)
	{
		try {
			return Float.parseFloat(asToken.replace("\"", "").trim());
		} catch (Exception e) {
			if (DEBUG) System.out.println("readString2Float: '" + asToken + "' read as -9");
			return -9f;
		}
	}

	/**
	 * 
	 * Standard error of the mean from the count, sum and sum of squares; 0 for fewer than 2 values
	**/
	public static double calcSE(int aiN, double adSum, double adSumSq)
	{
		if (aiN < 2) return 0.0;
		double fdVariance = (adSumSq - (adSum * adSum / aiN)) / (aiN - 1);
		if (fdVariance < 0) fdVariance = 0; // rounding of equal values
		return Math.sqrt(fdVariance / aiN);
	}

	public static float calcSE(int aiN, float afSum, float afSumSq)
	{
		return (float) calcSE(aiN, (double) afSum, (double) afSumSq);
	}

	/**
	 * 
	 * Sorts the values in place and returns their median; 0 when there are none
	**/
	public static float sortVectorAndCalcMedian(Vector<Float> avValues)
	{
		int fiSize = avValues.size();
		if (fiSize == 0) return 0f;
		Collections.sort(avValues);
		if (fiSize % 2 == 1) return avValues.get(fiSize / 2);
		return (avValues.get(fiSize / 2 - 1) + avValues.get(fiSize / 2)) / 2f;
	}

	/**
	 * 
	 * Uniform random number from adLow (inclusive) to adHigh (exclusive)
	**/
	public static double genRand(double adLow, double adHigh)
	{
		return adLow + Math.random() * (adHigh - adLow);
	}

	/**
	 * 
	 * Reads a whole number greater than 0 typed by the user
	 * 
	 * @param asFieldName	the field's name, for the message
	 * @throws NumberFormatException	after telling the user, when the text is not such a number
	**/
	public static int string2PositiveInt(String asText, String asFieldName)
	{
		return string2Int(asText, asFieldName, 1);
	}

	/**
	 * 
	 * As string2PositiveInt, but 0 is allowed
	**/
	public static int string2PositiveIntInc0(String asText, String asFieldName)
	{
		return string2Int(asText, asFieldName, 0);
	}

	private static int string2Int(String asText, String asFieldName, int aiMin)
	{
		int fiValue;
		try {
			fiValue = Integer.parseInt(asText.trim());
		} catch (NumberFormatException e) {
			fiValue = aiMin - 1;
		}
		if (fiValue < aiMin) {
			boxUser("The value '" + asText + "' for " + asFieldName + " is not valid.\n" +
				"Please enter a whole number of " + aiMin + " or more.");
			throw new NumberFormatException("invalid " + asFieldName + ": " + asText);
		}
		return fiValue;
	}

	public static boolean arrayContains(int[] aiArray, int aiValue)
	{
		for (int i = 0; i < aiArray.length; i++) {
			if (aiArray[i] == aiValue) return true;
		}
		return false;
	}

	/**
	 * 
	 * Returns a copy of the array with the value added at the end
	**/
	public static int[] addElement(int[] aiArray, int aiValue)
	{
		int[] fiNew = new int[aiArray.length + 1];
		System.arraycopy(aiArray, 0, fiNew, 0, aiArray.length);
		fiNew[aiArray.length] = aiValue;
		return fiNew;
	}

	//  - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -  geometry

	/** Number of points around a circle made by fillVectorWithCircleCoords. */
	static int ciCirclePoints = 72;

	/**
	 * 
	 * Fills the range with locations on a circle, closed by repeating the first point, and sets
	 * its number of locations and extents
	**/
	public static void fillVectorWithCircleCoords(Range aRange, double adCentreE, double adCentreN, double adRadius)
	{
		aRange.cvLocations.clear();
		for (int i = 0; i <= ciCirclePoints; i++) {
			double fdAngle = (2.0 * Math.PI * (i % ciCirclePoints)) / ciCirclePoints;
			aRange.cvLocations.add(new Location(adCentreE + adRadius * Math.sin(fdAngle), adCentreN + adRadius * Math.cos(fdAngle)));
		}
		aRange.ciNumLocs = aRange.cvLocations.size();
		aRange.cfMinE = adCentreE - Math.abs(adRadius);
		aRange.cfMaxE = adCentreE + Math.abs(adRadius);
		aRange.cfMinN = adCentreN - Math.abs(adRadius);
		aRange.cfMaxN = adCentreN + Math.abs(adRadius);
	}

	/**
	 * 
	 * Area of an Area made of one or more rings whose coordinates were multiplied by aiMultiple.
	 * Holes wind the other way, so they are subtracted.
	**/
	public static double calcAreaFromMultiPolyArea(Area aArea, int aiMultiple)
	{
		double fdArea = 0.0;
		double[] fdCoords = new double[6];
		double fdStartX = 0, fdStartY = 0, fdLastX = 0, fdLastY = 0;
		for (PathIterator it = aArea.getPathIterator(null); !it.isDone(); it.next()) {
			switch (it.currentSegment(fdCoords)) {
				case PathIterator.SEG_MOVETO:
					fdStartX = fdLastX = fdCoords[0];
					fdStartY = fdLastY = fdCoords[1];
					break;
				case PathIterator.SEG_LINETO:
					fdArea += (fdLastX * fdCoords[1]) - (fdCoords[0] * fdLastY);
					fdLastX = fdCoords[0];
					fdLastY = fdCoords[1];
					break;
				case PathIterator.SEG_CLOSE:
					fdArea += (fdLastX * fdStartY) - (fdStartX * fdLastY);
					fdLastX = fdStartX;
					fdLastY = fdStartY;
					break;
				default:
					break;
			}
		}
		return Math.abs(fdArea / 2.0) / ((double) aiMultiple * aiMultiple);
	}

	//  - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -  licence

	/**
	 * 
	 * Reads the registration number and key (one a line) from the licence file and has them
	 * checked. Until a pair passes, the program stays a demonstration (USER "DEMO").
	 * 
	 * @return		true only for a licence that passes the check
	**/
	public static boolean getLicenceDetails()
	{
		File fFile = new File(Settings.licenceFileName());
		if (!fFile.exists()) return false;
		String fsRegistration = "";
		String fsKey = "";
		try {
			BufferedReader in = new BufferedReader(new FileReader(fFile));
			String sLine = in.readLine();
			if (sLine != null) fsRegistration = sLine.trim();
			sLine = in.readLine();
			if (sLine != null) fsKey = sLine.trim();
			in.close();
		} catch (Exception e) {
			if (DEBUG) System.out.println("Unable to read the licence file\n" + e);
			return false;
		}
		if (!LicenceKeyCheck.isKeyValid(fsRegistration, fsKey)) return false;
		// The tier of an accepted key is the maker's check's to give; USER is left as it is.
		csRegistrationNumber = fsRegistration;
		LICENCE_KEY = fsKey;
		return true;
	}

	public static boolean isDemo()
	{
		return USER.equals("DEMO");
	}

	public static String getFunctionality()
	{
		if (USER.equals("DEMO")) return "Demo";
		if (USER.equals("LITE")) return "Lite";
		return "Full";
	}

	public static String getUsers()
	{
		return "Unlimited Users";
	}

	/**
	 * 
	 * The registration number with leading zeros to six digits, or "n/a" without a licence
	**/
	public static String getPaddedRegistrationNumber()
	{
		if (csRegistrationNumber.equals("n/a")) return csRegistrationNumber;
		String fsPadded = csRegistrationNumber;
		while (fsPadded.length() < 6) fsPadded = "0" + fsPadded;
		return fsPadded;
	}

	/**
	 * 
	 * The program name for titles, with the tier for demonstration and lite licences
	**/
	public static String getVersionName()
	{
		if (USER.equals("DEMO")) return "Ranges Demo";
		if (USER.equals("LITE")) return "Ranges Lite";
		return "Ranges";
	}
}
