/*
 * Holds the program's run settings in memory and moves them to and from a plain text command file,
 * one value per line in a fixed order. Callers reset with setAllVariablesToDefault, load with
 * readCommandFile, adjust values through the package-private setters, and save with
 * fileCommandFile. The reader and the writer must keep the same line order, because each value is
 * found only by its position. readDataDirectory is a static shortcut that fetches the third line
 * without building an instance. ciRunID is static, so every instance shares one run ID.
 */
package ranges;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

import javax.swing.JOptionPane;

public class CommandFile {
	int ciMainRun;
	String ccProgDirectory;
	String ccDataDirectory;
	/**
	 * Shared by all instances and starts at 2; readCommandFile and setRunID overwrite it for every
	 * instance at once.
	 */
	static int ciRunID = 2;
	String ccInFile;

	String ccMapFile;
	String ccTempFile;
	String ccEdgeFile;
	String ccStatsFile;
	String ccMatrixFile;
	String ccRepeatMode;
	String ccBatchFiles;
	String ccRepeatFile;
	int ciMaxLocations;
	int ciNumRanges;
	int ciRunProgFlag;
	String ccRangeSelStr;
	String ccLAVSelStr;
	String ccWhichCores;
	int ciNumCores;
	int ciContourOption;
	int ciIncrementOption;
	int ciProbabilityOption;
	int ciKernelOption;
	int ciMeansOption;
	int ciOverOrLarge;
	int ciUseTrackingResForBuffer;
	int ciNonstop;
	int ciFileEdges;
	int ciF34;
	int ciLAVSelectOption;
	int ciFileStats;
	double cdSmoothFact;
	int ciGridWidth;
	double cdOverlayColours;
    String ccJumpToFile;
    int ciPolygonBuildMethod;
   
	/**
	 * Only the program directory is set here; every other instance field keeps its Java default
	 * (null, 0 or 0.0) until setAllVariablesToDefault or readCommandFile runs.
	 */
	public CommandFile(){
		//set default program directory.
    	File ffFile = new File (""); //empty string resolves to the working directory
       ccProgDirectory = ffFile.getAbsoluteFile().getParentFile().getPath(); //parent of the working directory

        Err.isFileNameDOSCompatible(ccProgDirectory);
        
        // Drops one trailing backslash so that later code can append a separator without doubling
        // it, e.g. "D:\Ranges\" becomes "D:\Ranges".
        if (ccProgDirectory.endsWith("\\")){
        	 String fsTemp = ccProgDirectory.substring(0, ccProgDirectory.length()-1);
        	 ccProgDirectory = fsTemp;
        }
	}

	/**
	 * Unlike the constructor, this does not call Err.isFileNameDOSCompatible, and it leaves the
	 * static ciRunID unchanged.
	 */
	public void setAllVariablesToDefault() {
		//set commandfile settings to default status, e.g. before reading the command file.

		ciMainRun = 0;

		//set default program directory
    	File ffFile = new File ("");
       ccProgDirectory = ffFile.getAbsoluteFile().getParentFile().getPath();
        
        if (ccProgDirectory.endsWith("\\")){
       	 String fsTemp = ccProgDirectory.substring(0, ccProgDirectory.length()-1);
       	 ccProgDirectory = fsTemp;
       }
       
		ccDataDirectory = null;
		ccInFile = null;
		// File-name settings that default to the string "0" rather than null are written back as
		// "0"; the ones left null are written as the text "null".
		ccMapFile = "0";
		ccTempFile = null;
		ccEdgeFile ="0";
		ccStatsFile = "0";
		ccMatrixFile = "0";
		ccRepeatMode = null;
		ccBatchFiles = null;
		ccRepeatFile = null;
		ciMaxLocations = 0;
		ciNumRanges = 0;
		ciRunProgFlag = 0;
		ccRangeSelStr = null;
		ccLAVSelStr = null;
		ccWhichCores = null;
		ciNumCores = 0;
		ciContourOption = 0;
		ciIncrementOption = 0;
		ciProbabilityOption = 0;
		ciKernelOption = 0;
		ciMeansOption = 0;
		ciOverOrLarge = 0;
		ciUseTrackingResForBuffer = 0;
		ciNonstop = 0;
		ciFileEdges = 0;
		ciF34 = 0;
		ciLAVSelectOption = 0;
		ciFileStats = 0;
		cdSmoothFact = 0.0;
		ciGridWidth = 0;
		cdOverlayColours = 0.0;
		// Default is the literal text "CLOSEWIN", not a file path.
		ccJumpToFile = "CLOSEWIN";
		ciPolygonBuildMethod = 0;
	}

	/**
	 * Any failure (missing file, a short file, or a numeric line that does not parse) is caught
	 * and reported through Err.boxBug. Fields read before the failure keep their new values and
	 * later fields keep their old ones, so a partly read file leaves a mix.
	 */
	public void readCommandFile(){
		//set from the command file
		if (Err.DEBUG) System.out.println("In start of CommandFile.readCommandFile");

		try (BufferedReader in = new BufferedReader(new FileReader(Settings.commandFileName()))) {

			// Each numeric line goes straight to Integer.parseInt, so a blank line or end of file
			// (readLine returns null) throws NumberFormatException and stops the whole read.
			ciMainRun = Integer.parseInt(in.readLine());	//MainLoop
			ccProgDirectory = in.readLine();	//MainDir
			ccDataDirectory = in.readLine(); //DataDir
			// Writes the static field, changing the run ID for all instances.
			ciRunID = Integer.parseInt(in.readLine()); //RunID
			// The value on this line is read only to keep later lines aligned; fileCommandFile
			// always writes "1" here.
			in.readLine(); //CmdDir - not used
			ccInFile = in.readLine(); //InFile

			ccMapFile = in.readLine(); // MapFile
			ccTempFile = in.readLine(); //TempFile
			ccEdgeFile = in.readLine(); //EdgeFile
			ccStatsFile= in.readLine(); //StatsFile
			ccMatrixFile= in.readLine(); //MatrixFile
			ccRepeatMode= in.readLine(); //RepeatMode
			ccBatchFiles = in.readLine();//BatchFiles
			ccRepeatFile = in.readLine();//RepeatFile
			// These two lines hold "?" when written by fileCommandFile, so they must be skipped
			// rather than parsed as numbers.
			in.readLine();//MaxReps - not used
			in.readLine();//MaxRepWidth - not used
			ciMaxLocations  = Integer.parseInt(in.readLine());//MaxLocations
			ciNumRanges = Integer.parseInt(in.readLine());//NumRanges
			// Skips the second copy of MaxLocations and NumRanges that fileCommandFile writes
			// straight after the first pair.
			in.readLine();//not used
			in.readLine();//not used
			ciRunProgFlag  = Integer.parseInt(in.readLine());//RunProgFlag
			ccRangeSelStr = in.readLine(); //RangeSelectStr
			ccLAVSelStr = in.readLine(); //LAVSelectStr
			ccWhichCores = in.readLine(); //WhichCores
			ciNumCores = Integer.parseInt(in.readLine());//NumCores
			ciContourOption = Integer.parseInt(in.readLine());//ContourOption
			ciIncrementOption = Integer.parseInt(in.readLine());//IncrementOption
			ciProbabilityOption = Integer.parseInt(in.readLine());//ProbabilityOption
			ciKernelOption = Integer.parseInt(in.readLine());//KernelOption
			ciMeansOption = Integer.parseInt(in.readLine());//MeansOption
			ciOverOrLarge = Integer.parseInt(in.readLine());//OverOrLarge
			ciUseTrackingResForBuffer = Integer.parseInt(in.readLine());//UsePrevForBuffer
			ciNonstop = Integer.parseInt(in.readLine());//Nonstop
			ciFileEdges = Integer.parseInt(in.readLine());//FileEdges
			ciF34 = Integer.parseInt(in.readLine());//F34
			ciLAVSelectOption = Integer.parseInt(in.readLine());//LAVSelectOption
			ciFileStats = Integer.parseInt(in.readLine());//FileStats
			// Doubles are written with Double.toString, e.g. 0.0, which Double.parseDouble reads
			// back unchanged.
			cdSmoothFact = Double.parseDouble(in.readLine());//SmoothFact
			ciGridWidth  = Integer.parseInt(in.readLine());//GridWidth
			cdOverlayColours = Double.parseDouble(in.readLine());//OverlayColours
			ccJumpToFile = in.readLine(); //JumpToFile
			ciPolygonBuildMethod  = Integer.parseInt(in.readLine());//PolygonBuildMethod
			in.close();

		}catch (Exception e){
			 Err.boxBug("Problem with the commandFile ranges.!^!\n"+e.toString());
		}
	}

	/**
	 * Reads just the first three lines and returns the third. Any exception returns "", but a file
	 * with fewer than three lines gives null, because readLine returns null at end of file without
	 * throwing.
	 */
	public static String readDataDirectory() {
		  //set from the command file; read without setting up all commandFile variables.
			try {
				
				BufferedReader in = new BufferedReader(new FileReader(Settings.commandFileName()));
				String sLine = in.readLine();	//MainLoop
				sLine = in.readLine();	//MainDir
				String fsDataDirectory = in.readLine(); //DataDir
				in.close();
				return fsDataDirectory;
				
			} catch (Exception e) {
				return "";
			}		
	}
	
	/**
	 * Returns false without touching the file if it exists but cannot be written. Otherwise
	 * FileWriter replaces the whole file with the 42 lines below, in the exact order
	 * readCommandFile expects.
	 */
	public boolean fileCommandFile(String asFileName){
		//write to the command file
		try {
			
			File file = new File(asFileName);
			if (file.exists()){
				if (!file.canWrite()){
					Err.boxUser("An important file for running the program is not writeable.\nThis may be because it has been set to read only or is open in another application.\nTo solve the problem, please check the status of file " + Settings.userDataDirectory + asFileName + "\n");
					return false;
				}
			}
			
			// FileWriter encodes with the platform default charset; these two lines log it. The
			// second may show a historical encoding name that differs from the Charset name.
			System.out.println("Default Charset=" + Charset.defaultCharset());
			System.out.println("Default Charset in Use=" + getDefaultCharSet());
			
			PrintWriter out= new PrintWriter(new BufferedWriter(new FileWriter(asFileName)));

			// A null String field is printed as the text "null", which readCommandFile later reads
			// back as that text and not as null.
			out.println(ciMainRun );	//MainLoop
			out.println(ccProgDirectory);//MainDir
			out.println(ccDataDirectory);	//DataDir
			out.println(ciRunID);//RunID
			out.println("1");//CmdDir
			out.println(ccInFile);//InFile
			
			out.println(ccMapFile);//MapFile
			out.println( ccTempFile);//TempFile
			out.println( ccEdgeFile);//EdgeFile
			out.println( ccStatsFile);//StatsFile
			out.println(ccMatrixFile);//MatrixFile
			out.println(ccRepeatMode);//RepeatMode
			out.println(ccBatchFiles);//BatchFiles
			out.println(ccRepeatFile);//RepeatFile
			out.println("?");//MaxReps
			out.println("?");//MaxRepWidth
			
			// MaxLocations and NumRanges are written twice; readCommandFile takes the first pair
			// and skips the second.
			out.println(ciMaxLocations);//StudyMaxLoc
			out.println(ciNumRanges);//StudyNumRange
			out.println(ciMaxLocations);//StudyMaxLoc
			out.println(ciNumRanges);//StudyNumRange
			out.println(ciRunProgFlag);//RunProgFlag
			out.println(ccRangeSelStr);//RangeSelStr
			out.println(ccLAVSelStr);//LAVSelStr
			out.println(ccWhichCores);//WhichCores
			out.println(ciNumCores);//NumCores
			out.println(ciContourOption);//ContourOption
			out.println(ciIncrementOption);//IncrementOption
			out.println(ciProbabilityOption);//ProbabilityOption
			out.println(ciKernelOption);//KernelOption
			out.println(ciMeansOption);//MeansOption
			out.println(ciOverOrLarge);//OverOrLarge
			out.println(ciUseTrackingResForBuffer);//UsePrevForBuffer
			out.println(ciNonstop);//Nonstop
			out.println(ciFileEdges);//FileEdges
			out.println(ciF34);//F34
			out.println(ciLAVSelectOption);//LAVSelectOption
			out.println(ciFileStats);//FileStats
			out.println(cdSmoothFact);//SmoothFact
			out.println(ciGridWidth);//GridWidth
			out.println(cdOverlayColours);//OverlayColours
			out.println(ccJumpToFile);//JumpToFile
			out.println(ciPolygonBuildMethod);//PolygonBuildMethod 

			// PrintWriter does not throw on I/O errors. It records them instead, including a
			// failure while closing, so checkError after close is the only way a failed write is
			// detected.
			out.close();//flush and close the file.
			if (out.checkError()){
				Err.boxBug("in CommandFile.fileCommandFile\nError writing file " + asFileName);
				return false;
			}
			
			return true; //wrote file ok

			}catch (Exception e){
				Err.boxBug("in CommandFile.fileCommandFile\n" + e.toString());
				return false;
			}
	}
	
	/**
	 * Prints to standard output the same lines, in the same order, that fileCommandFile writes, so
	 * the console output can be compared with a saved file.
	 */
	public void printCommandFile(){
		//here for debug

		try {
			System.out.println(ciMainRun);
			System.out.println(ccProgDirectory);
			System.out.println(ccDataDirectory);
			System.out.println(ciRunID);
			System.out.println("1");
			System.out.println(ccInFile);		
			
			System.out.println(ccMapFile);
			System.out.println( ccTempFile);
			System.out.println( ccEdgeFile);
			System.out.println( ccStatsFile);
			System.out.println(ccMatrixFile);
			System.out.println(ccRepeatMode);
			System.out.println(ccBatchFiles);
			System.out.println(ccRepeatFile);
			System.out.println("?");//MaxReps
			System.out.println("?");//MaxRepWidth
			
			System.out.println(ciMaxLocations);
			System.out.println(ciNumRanges);
			System.out.println(ciMaxLocations);
			System.out.println(ciNumRanges);
			System.out.println(ciRunProgFlag);
			System.out.println(ccRangeSelStr);
			System.out.println(ccLAVSelStr);
			System.out.println(ccWhichCores);
			System.out.println(ciNumCores);
			System.out.println(ciContourOption);
			System.out.println(ciIncrementOption);
			System.out.println(ciProbabilityOption);
			System.out.println(ciKernelOption);
			System.out.println(ciMeansOption);
			System.out.println(ciOverOrLarge);
			System.out.println(ciUseTrackingResForBuffer);
			System.out.println(ciNonstop);
			System.out.println(ciFileEdges);
			System.out.println(ciF34);
			System.out.println(ciLAVSelectOption);
			System.out.println(ciFileStats);
			System.out.println(cdSmoothFact);
			System.out.println(ciGridWidth);
			System.out.println(cdOverlayColours);
			System.out.println(ccJumpToFile);
			System.out.println(ciPolygonBuildMethod);

			}catch (Exception e){
				JOptionPane.showMessageDialog(null, "Pat Exception - "+e.toString(),"Ranges Error",JOptionPane.ERROR_MESSAGE);
				System.err.println("Pat Exception in commandFile - "+e.toString());
			}
	}
	
	void setMainRun(int ai){
		ciMainRun = ai;
	}
	void setProgDirectory(String as){
		ccProgDirectory = as;
	}
	void setDataDirectory(String as){
		ccDataDirectory = as;
	}
	/**
	 * Sets the static run ID shared by all instances, not a per-instance value.
	 */
	void setRunID(int ai){
		ciRunID = ai;
	}
	void setInFile(String as){
		ccInFile = as;
	}
	void setMapFile(String as){
		ccMapFile = as;
	}
	void setTempFile(String as){
		ccTempFile = as;
	}
	void setEdgeFile(String as){
		ccEdgeFile = as;
	}
	void setStatsFile(String as){
		ccStatsFile = as;
	}
	void setMatrixFile(String as){
		ccMatrixFile = as;
	}
	void setRepeatMode(String as){
		ccRepeatMode = as;
	}
	void setBatchFiles(String as){
		ccBatchFiles = as;
	}
	void setRepeatFile(String as){
		ccRepeatFile = as;
	}
	void setMaxLocations(int ai){
		ciMaxLocations = ai;
	}
	void setNumRanges(int ai){
		ciNumRanges = ai;
	}
	void setRunProgFlag(int ai){
		ciRunProgFlag = ai;
	}
	void setRangeSelStr(String as){
		ccRangeSelStr = as;
	}
	void setLAVSelStr(String as){
		ccLAVSelStr = as;
	}
	void setWhichCores(String as){
		ccWhichCores = as;
	}
	void setNumCores(int ai){
		ciNumCores = ai;
	}
	void setContourOption(int ai){
		ciContourOption = ai;
	}
	void setIncrementOption(int ai){
		ciIncrementOption = ai;
	}
	void setProbabilityOption(int ai){
		ciProbabilityOption = ai;
	}
	void setKernelOption(int ai){
		ciKernelOption = ai;
	}
	void setMeansOption(int ai){
		ciMeansOption = ai;
	}
	void setOverOrLarge(int ai){
		ciOverOrLarge = ai;
	}
	void setUseTrackingResForBuffer(int ai){
		ciUseTrackingResForBuffer = ai;
	}
	void setNonstop(int ai){
		ciNonstop = ai;
	}
	void setFileEdges(int ai){
		ciFileEdges = ai;
	}
	void setF34(int ai){
		ciF34 = ai;
	}
	void setLAVSelectOption(int ai){
		ciLAVSelectOption = ai;
	}
	void setFileStats(int ai){
		ciFileStats = ai;
	}
	void setSmoothFact(double ad){
		cdSmoothFact = ad;
	}
	void setGridWidth(int ai){
		ciGridWidth = ai;
	}
	void setOverlayColours(double ad){
		cdOverlayColours = ad;
	}
	void setJumpToFile(String as){
		ccJumpToFile = as;
	}
	void setPolygonBuildMethod(int ai){
		ciPolygonBuildMethod = ai;
	}
	int getKernelOption(){
		return ciKernelOption;
	}
	int getProbabilityOption(){
		return ciProbabilityOption;
	}
	int getRunID(){
		return ciRunID;
	}
	
	/**
	 * Builds a writer over an in-memory buffer only to ask which encoding an OutputStreamWriter
	 * picks by default; nothing is written and no file is opened.
	 */
	private static String getDefaultCharSet(){
		OutputStreamWriter writer = new OutputStreamWriter(new ByteArrayOutputStream());
		String enc = writer.getEncoding();
		return enc;
	}
}
