/*
 * Keeps application-wide settings in static fields and persists them to a plain text settings file
 * in a per-user data directory. Static initialisation first works out and creates that directory,
 * then derives the default data directory from it, so every file-name helper can append a bare
 * file name. readSettingsFile overlays stored values onto the static defaults, one "Key value"
 * line per setting, and writeSettingsFile writes every setting back in the same form. Window sizes
 * and locations can be reset from the current screen size with setDefaultWindowPositions.
 * Application-side paths are worked out from where the compiled classes or jar sit.
 */
package ranges;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;

import org.apache.commons.io.FileUtils;

/**Holds the settings values read from the settings file, globally accessible.
**/

public class Settings
{
	/**
	 * 
	 * Returns the user data directory, creating it if needed
	 * 
	 * @return		userDataDirectory
	**/
	public static String getUserDataDirectory()
	{
		// Both branches end the path with the separator, so callers such as settingsFileName
		// concatenate file names directly.
		String userDataDirectory = "";
	
		String slash = System.getProperty("file.separator");
		String os = System.getProperty("os.name");
		// Only an exact os.name of "Mac OS X" takes the home/Documents route; every other system
		// uses the file chooser's default directory.
		if(os.equals("Mac OS X"))
		{
			userDataDirectory = System.getProperty("user.home")+slash+"Documents"+slash+"Ranges"+slash;
		}
		else
		{
			userDataDirectory = new JFileChooser().getFileSystemView().getDefaultDirectory().toString()+slash+"Ranges"+slash;
		}
		if(!userDataDirectory.equals(""))
		{
			File folderExisting = new File(userDataDirectory);
			if(!folderExisting.exists())
			{
				// mkdirs also creates any missing parent folders, so the Ranges folder can be made
				// in one call.
				folderExisting.mkdirs();
			}
		}
			
		return userDataDirectory;	
	}

	/**
	 * 
	 * Returns the default settings file name
	 * 
	 * @return		Name of settings file
	**/
	public static String settingsFileName()
	{
		return userDataDirectory+"ranges9.settings";
	}
	
	/**
	 * 
	 * Returns the licence file name
	 * 
	 * @return		Name of licence file
	**/
	public static String licenceFileName()
	{
		return userDataDirectory+"ranges9.!$!";
	}

	/**
	 * 
	 * Returns the command file name
	 * 
	 * @return		Name of command file
	**/
	public static String commandFileName()
	{
		return userDataDirectory+"ranges.!^!";
	}
		
	/**
	 * 
	 * Returns the error file name
	 * 
	 * @return		Name of error file
	**/
	public static String errorFileName()
	{
		return userDataDirectory+"errorFile.txt";
	}
		
	/**
	 * 
	 * Returns the progress file name
	 * 
	 * @return		Name of progress file
	**/
	public static String progressFileName()
	{
		return userDataDirectory+"ranges_progress.out";
	}
	
	/**
	 * 
	 * Returns the application directory
	 * 
	 * @return		Name of the application directory
	**/
	public static String applicationDirectory()
	{
		String slash = System.getProperty("file.separator");
		// Starts from the location of the code source that loaded Err, which is either a classes
		// folder or a jar file.
		File classFile = new File(Err.class.getProtectionDomain().getCodeSource().getLocation().getPath());
		
		String applicationDirectory = classFile.getAbsolutePath();
		
		// Stripping the build folder or jar name leaves the containing folder with its trailing
		// separator; for example "/opt/app/ranges.jar" becomes "/opt/app/" and
		// "/proj/build/classes" becomes "/proj/".
		applicationDirectory = applicationDirectory.replace("build"+slash+"classes","");
		applicationDirectory = applicationDirectory.replace("ranges.jar","");
		applicationDirectory = applicationDirectory.replace("rangeslicence.jar","");
		// The location comes from a URL, so characters such as spaces arrive percent-encoded;
		// decoding turns "%20" back into a space.
		applicationDirectory = URLDecoder.decode(applicationDirectory);
		return applicationDirectory;
	}
	
	/**
	 * 
	 * Returns the default data directory on first install. Applies also when the settings file is not found.
	 * 
	 * @return		Name of default data directory
	**/
	public static String initialDataDirectory()
	{
		String slash = System.getProperty("file.separator");
		return userDataDirectory+"samples"+slash+"blackbird"+slash;
	}
	
	/**
	 * 
	 * Returns the help files directory
	 * 
	 * @return		Name of the help files directory
	**/
	public static String helpFilesDirectory()
	{
		String slash = System.getProperty("file.separator");
		// applicationDirectory already ends with a separator, so the folder name is appended
		// directly.
		return applicationDirectory()+"helpfiles"+slash;
	}
	
	/**
	 * 
	 * Copies the installation samples folder to the user data directory
	**/
	public static void initialiseSamplesFolder()
	{
		File fromDirectory = new File(applicationDirectory()+"samples");
		File toDirectory = new File(userDataDirectory+"samples");
		try
		{
			// Copies recursively and merges into an existing destination, overwriting files of the
			// same name.
			FileUtils.copyDirectory(fromDirectory, toDirectory);
		}
		catch(IOException e)
		{
			// A failed copy is only printed to standard output; startup continues without the
			// samples.
			System.out.println("Unable to copy samples folder. Exception: "+e);
		}
	}
	
	/**
	 * 
	 * Sets the data directory name given as string
	 * 
	 * @param			asString data directory
	**/
	public static void setDataDirectory(String asString)
	{
		csDataDirectory=asString;
	}

	/**
	 * 
	 * Sets the show licence dialog flag given as a boolean value
	 * 
	 * @param			afValue Show licence dialog
	**/	
	public static void setShowLicenceDialog(boolean afValue)
	{
		cfShowLicenceDialog = afValue;
	}

	
	/**
	 * 
	 * Sets the window sizes and locations to default values
	**/
	public static void setDefaultWindowPositions()
	{
		// Worked example on a 1920x1080 screen: main 1900x980 at (10,20), analysis 1000x600
		// centred at (460,240), log 600x980 at (1300,50), statistics and chart 700x480 at (20,50)
		// and (20,550), and the last window 800x500 at (1070,530).
		Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
		ciMainWindowSize = new Dimension(screenDimension.width-20,screenDimension.height-100);
		ciMainWindowLocation = new Point(10,20);
		// This assigns the same Dimension object as the minimum analysis size, not a copy, so an
		// in-place change to either is seen through both fields.
		ciAnalysisWindowSize = ciMinimumAnalysisWindowSize;
		ciAnalysisWindowLocation = new Point((int)((screenDimension.getWidth()-ciMinimumAnalysisWindowSize.width)/2),(int)((screenDimension.getHeight()-ciMinimumAnalysisWindowSize.height)/2));
		ciLogWindowSize = new Dimension(600,screenDimension.height-100);
		ciLogWindowLocation = new Point(screenDimension.width-620,50);
		ciStatisticsWindowSize = new Dimension(700,screenDimension.height/2-60);
		ciStatisticsWindowLocation = new Point(20,50);		
		ciChartWindowSize = new Dimension(700,screenDimension.height/2-60);
		ciChartWindowLocation = new Point(20,screenDimension.height-ciChartWindowSize.height-50);		
		ciGoogleMapWindowSize = new Dimension(800,500);
		ciGoogleMapWindowLocation = new Point(screenDimension.width-ciGoogleMapWindowSize.width-50,screenDimension.height-ciGoogleMapWindowSize.height-50);		
	}
	/**
	 * 
	 * Parses a window location from a string, keeping it within the screen
	 * 
	 * @param			windowLocation location returned if parsing fails
	 * @param			location string
	 * @return 			Point
	**/
	public static Point parseWindowLocation(Point windowLocation,String location)
	{
		Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
		// Expects "x,y" with no spaces; extra comma parts are ignored.
		String[] locationArray = location.split(",");
		try
		{
			windowLocation = new Point(Integer.parseInt(locationArray[0]),Integer.parseInt(locationArray[1]));
			int newX = windowLocation.x;
			int newY = windowLocation.y;
			// Only coordinates past the right or bottom edge less 100 pixels are pulled back, so
			// at least part of the window stays on screen; for example "2500,300" on a 1920x1080
			// screen becomes (1820,300), and negative values pass unchanged.
			if(windowLocation.x>screenDimension.getWidth()-100)
			{
				newX = (int)screenDimension.getWidth()-100;
			}
			if(windowLocation.y>screenDimension.getHeight()-100)
			{
				newY = (int)screenDimension.getHeight()-100;
			}
			windowLocation = new Point(newX,newY);
		}
		catch(Exception e)
		{
			
		}
		return windowLocation;		
	}
	/**
	 * 
	 * Parses a window dimension from a string
	 * 
	 * @param			windowDimension dimension returned if parsing fails
	 * @param			size string
	 * @return 			Dimension
	**/
	public static Dimension parseWindowSize(Dimension windowDimension,String size)
	{
		// Expects "width,height"; on a missing part or non-integer text the passed-in dimension
		// comes back unchanged, and values are not limited to the screen.
		String[] sizeArray = size.split(",");
		try
		{
			windowDimension = new Dimension(Integer.parseInt(sizeArray[0]),Integer.parseInt(sizeArray[1]));
		}
		catch(Exception e)
		{
			
		}
		return windowDimension;
	}

	/**
	 * 
	 * Reads settings from settings file
	**/
	public static void readSettingsFile()
	{
		try
		{
			File file = new File(settingsFileName());
			// With no settings file the static defaults stay in place.
			if(!file.exists())
			{
				return;
			}
			BufferedReader in = new BufferedReader(new FileReader(file));
			String sLine = null;	
			String sWord = null;
			while((sLine=in.readLine())!=null)
			{
				StringTokenizer st = new StringTokenizer(sLine);
				// Blank lines give no token and are skipped; unrecognised keys are ignored, and
				// keys match regardless of case.
				if(st.hasMoreTokens())
				{
					sWord=st.nextToken().toString();
					if(sWord.equalsIgnoreCase("DataDirectory") && st.hasMoreTokens())
					{
						// The data directory takes the whole rest of the line after the key,
						// trimmed, so paths containing spaces survive; every other key reads only
						// the next token.
						sWord=sLine.substring(sLine.indexOf(sWord)+sWord.length()).trim();
						setDataDirectory(sWord);
					}
					if(sWord.equalsIgnoreCase("ShowLicenceDialog") && st.hasMoreTokens())
					{
						sWord=st.nextToken().toString();
						// Only the exact lowercase text "true" turns the flag on; anything else
						// turns it off.
						setShowLicenceDialog(sWord.equals("true"));
					}
					if(sWord.equalsIgnoreCase("MainWindowLocation") && st.hasMoreTokens())
					{
						sWord=st.nextToken().toString();
						ciMainWindowLocation = parseWindowLocation(ciMainWindowLocation,sWord);
					}
					if(sWord.equalsIgnoreCase("MainWindowSize") && st.hasMoreTokens())
					{
						sWord=st.nextToken().toString();
						ciMainWindowSize = parseWindowSize(ciMainWindowSize,sWord);
					}
					if(sWord.equalsIgnoreCase("AnalysisWindowLocation") && st.hasMoreTokens())
					{
						sWord=st.nextToken().toString();
						ciAnalysisWindowLocation = parseWindowLocation(ciAnalysisWindowLocation,sWord);
					}
					if(sWord.equalsIgnoreCase("AnalysisWindowSize") && st.hasMoreTokens())
					{
						sWord=st.nextToken().toString();
						ciAnalysisWindowSize = parseWindowSize(ciAnalysisWindowSize,sWord);
					}
					if(sWord.equalsIgnoreCase("LogWindowLocation") && st.hasMoreTokens())
					{
						sWord=st.nextToken().toString();
						ciLogWindowLocation = parseWindowLocation(ciLogWindowLocation,sWord);
					}
					if(sWord.equalsIgnoreCase("LogWindowSize") && st.hasMoreTokens())
					{
						sWord=st.nextToken().toString();
						ciLogWindowSize = parseWindowSize(ciLogWindowSize,sWord);
					}
					if(sWord.equalsIgnoreCase("StatisticsWindowLocation") && st.hasMoreTokens())
					{
						sWord=st.nextToken().toString();
						ciStatisticsWindowLocation = parseWindowLocation(ciStatisticsWindowLocation,sWord);
					}
					if(sWord.equalsIgnoreCase("StatisticsWindowSize") && st.hasMoreTokens())
					{
						sWord=st.nextToken().toString();
						ciStatisticsWindowSize = parseWindowSize(ciStatisticsWindowSize,sWord);
					}
					if(sWord.equalsIgnoreCase("ChartWindowLocation") && st.hasMoreTokens())
					{
						sWord=st.nextToken().toString();
						ciChartWindowLocation = parseWindowLocation(ciChartWindowLocation,sWord);
					}
					if(sWord.equalsIgnoreCase("ChartWindowSize") && st.hasMoreTokens())
					{
						sWord=st.nextToken().toString();
						ciChartWindowSize = parseWindowSize(ciChartWindowSize,sWord);
					}
					if(sWord.equalsIgnoreCase("GoogleMapWindowLocation") && st.hasMoreTokens())
					{
						sWord=st.nextToken().toString();
						ciGoogleMapWindowLocation = parseWindowLocation(ciGoogleMapWindowLocation,sWord);
					}
					if(sWord.equalsIgnoreCase("GoogleMapWindowSize") && st.hasMoreTokens())
					{
						sWord=st.nextToken().toString();
						ciGoogleMapWindowSize = parseWindowSize(ciGoogleMapWindowSize,sWord);
					}
				}
			}
			in.close();
		}
		catch(Exception e)
		{
			
		}
	}
	/**
	 * 
	 * Writes settings to settings file
	**/
	public static void writeSettingsFile()
	{
		try
		{
			File file = new File(settingsFileName());
			// The FileWriter replaces any existing settings file rather than appending.
			BufferedWriter buffWriter = new BufferedWriter(new FileWriter(file));
			// Each line uses the "Key value" form that readSettingsFile parses, with sizes as
			// "width,height" and locations as "x,y"; line order does not matter to the reader.
			buffWriter.write("DataDirectory "+csDataDirectory);
			buffWriter.newLine();
			buffWriter.write("ShowLicenceDialog "+cfShowLicenceDialog);
			buffWriter.newLine();
			buffWriter.write("MainWindowSize "+ciMainWindowSize.width+","+ciMainWindowSize.height);
			buffWriter.newLine();
			buffWriter.write("MainWindowLocation "+ciMainWindowLocation.x+","+ciMainWindowLocation.y);
			buffWriter.newLine();
			buffWriter.write("AnalysisWindowSize "+ciAnalysisWindowSize.width+","+ciAnalysisWindowSize.height);
			buffWriter.newLine();
			buffWriter.write("AnalysisWindowLocation "+ciAnalysisWindowLocation.x+","+ciAnalysisWindowLocation.y);
			buffWriter.newLine();
			buffWriter.write("LogWindowSize "+ciLogWindowSize.width+","+ciLogWindowSize.height);
			buffWriter.newLine();
			buffWriter.write("LogWindowLocation "+ciLogWindowLocation.x+","+ciLogWindowLocation.y);
			buffWriter.newLine();
			buffWriter.write("StatisticsWindowSize "+ciStatisticsWindowSize.width+","+ciStatisticsWindowSize.height);
			buffWriter.newLine();
			buffWriter.write("StatisticsWindowLocation "+ciStatisticsWindowLocation.x+","+ciStatisticsWindowLocation.y);
			buffWriter.newLine();
			buffWriter.write("ChartWindowSize "+ciChartWindowSize.width+","+ciChartWindowSize.height);
			buffWriter.newLine();
			buffWriter.write("ChartWindowLocation "+ciChartWindowLocation.x+","+ciChartWindowLocation.y);
			buffWriter.newLine();
			buffWriter.write("GoogleMapWindowSize "+ciGoogleMapWindowSize.width+","+ciGoogleMapWindowSize.height);
			buffWriter.newLine();
			buffWriter.write("GoogleMapWindowLocation "+ciGoogleMapWindowLocation.x+","+ciGoogleMapWindowLocation.y);
			buffWriter.newLine();
			buffWriter.close();
		}
		catch(Exception e)
		{
			
		}
	}
	
	// userDataDirectory must be set before initialDataDirectory() reads it
	static String userDataDirectory = getUserDataDirectory();
	/**
	 * Starts as the samples folder under the user data directory and is replaced by any
	 * DataDirectory line in the settings file.
	 */
	static String csDataDirectory = initialDataDirectory();
	static boolean cfShowLicenceDialog = true;

	static Point ciMainWindowLocation = new Point(10,10);
	/**
	 * The Minimum fields are never changed by the methods here; the analysis minimum also seeds
	 * the default analysis size and its centring.
	 */
	static Dimension ciMinimumMainWindowSize = new Dimension(1020,600);
	static Dimension ciMainWindowSize = new Dimension(1200,700);
	
	static Dimension ciMinimumAnalysisWindowSize = new Dimension(1000,600);
	static Dimension ciAnalysisWindowSize = new Dimension(1000,600);
	static Point ciAnalysisWindowLocation = new Point(100,100);
	
	static Dimension ciMinimumLogWindowSize = new Dimension(100,100);
	static Dimension ciLogWindowSize = new Dimension(1000,600);
	static Point ciLogWindowLocation = new Point(100,100);
	
	static Dimension ciMinimumStatisticsWindowSize = new Dimension(300,100);
	static Dimension ciStatisticsWindowSize = new Dimension(1000,600);
	static Point ciStatisticsWindowLocation = new Point(100,100);
	
	static Dimension ciMinimumChartWindowSize = new Dimension(100,100);
	static Dimension ciChartWindowSize = new Dimension(1000,600);
	static Point ciChartWindowLocation = new Point(100,100);
	
	static Dimension ciMinimumGoogleMapWindowSize = new Dimension(100,100);
	static Dimension ciGoogleMapWindowSize = new Dimension(800,500);
	static Point ciGoogleMapWindowLocation = new Point(0,0);
}
