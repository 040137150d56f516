/*
 * Loads per-range statistics from text files of several kinds and serves them to callers by range
 * and value index. readData maps a short type code to one reader. The utilisation, incremental,
 * autocorrelation, inter-location and column readers parse rows themselves into cvY (one vector of
 * values per range) and into parallel per-range max and min vectors. The rada and kms readers hand
 * parsing to InFileWithCoords and keep that object for later queries. Getters read this shared
 * state, so they are only meaningful after a load, and the habitat-core bound getters need
 * calculateHabitatCoreBoundaries to have run first.
 */
package ranges;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One instance holds one file's data at a time: a new readData call clears cvY and the parallel
 * vectors and refills them.
 */
public class StatsFile {

	// vector of vectors, one vector of values per range
	boolean cbDataLoaded = false;
	String csInFileName = "";
	/**
	 * One Vector per range, at the same index as cvMaxPerRange and cvMinPerRange. Elements are
	 * Float objects except after a utilisation read, where they are the raw String tokens, which
	 * is why getStats parses each element through toString.
	 */
	Vector cvY = new Vector();
	/**
	 * Filled only when cbDispersalData is set, one vector per range matching cvY.
	 */
	Vector cvY2 = new Vector();  // Used for e.g. dispersal in inter-location stats
	/**
	 * One entry per range at the same index as cvY; utilisation reads leave it empty, since
	 * getMaxValueForRange and getMinValueForRange take those bounds from the values themselves.
	 */
	Vector cvMaxPerRange = new Vector();  // kept as float
	Vector cvMinPerRange = new Vector();  // kept as float
	/**
	 * Filled only by readAutocorr, one entry per data row; a TTI that does not parse is stored as
	 * -1, the same value getTTI1 returns for an index past the end.
	 */
	Vector cvAutocorrTTI1PerRange = new Vector();  // kept as float
	Vector cvAutocorrTTI2PerRange = new Vector();  // kept as float
	/**
	 * Read from the first and last interval columns of the autocorrelation header, e.g. a header
	 * token "4xMins" gives 4.
	 */
	int ciMinTimeIntervalMultiple = 0;
	int ciMaxTimeIntervalMultiple = 0;
	/**
	 * Recomputed on every autocorrelation data row from the multiples, so the values left are
	 * those of the last row read.
	 */
	float cfMinTimeInterval = 0;  // multiplied interval in hours
	float cfMaxTimeInterval = 0;
	/**
	 * Only the utilisation and incremental paths use it: readData needs its readInFile call to
	 * succeed before the same file is parsed again by readUtilisation or readIncremental.
	 */
	InFile inFile = new InFile();  // for stats type file - could be utilisation, incremental or autocorr
	/**
	 * Internal type name chosen in readData; getMaxValueForRange and getMinValueForRange branch on
	 * the value "utilisation".
	 */
	String csFileTypeChosen = "";
	boolean cbIsSite2LocFile = false;  // inter location stats files can be site2location stats files too
	boolean cbDispersalData = false;  // site2location stats files can have a dispersal column
	/**
	 * Description, short name, axis label and title are set from the header row by
	 * readInterLocStats; readStatsColumn sets only the description and short name, and
	 * readStatsValuesFromIFWC only the short name, so the others keep earlier values.
	 */
	String cSInterLocStatsDescription = " ";
	String cSInterLocStatsDescriptionShort = " ";
	String cSInterLocStatsAxisLabel = " ";
	String cSInterLocStatsTitle = " ";
	String cSDispersalLabel = "";
	String cSDispersalHeader = " ";
	/**
	 * Set by readRadaStats and read by the habitat-core and edge-type getters below; it stays null
	 * until a rada file is read, so those getters need a rada load first.
	 */
	InFileWithCoords cIFWCRada = null;
	
	/**
	 * Bounding box written by calculateHabitatCoreBoundaries and returned by the getCurrent
	 * getters; they keep the last computed core until the method is called again.
	 */
	float habitatCoreMinX;
	float habitatCoreMaxX;
	float habitatCoreMinY;
	float habitatCoreMaxY;
	/**
	 * Set by readKmsStats; the Kms getters at the end read interval and title fields from it, so
	 * they need a kms load first.
	 */
	InFileWithCoords cIFWCKms = null;

	public StatsFile() {
	}

	/**
	 * Maps the caller's type code to the internal name, resets the shared vectors and flags, then
	 * dispatches to one reader; cbDataLoaded ends up equal to that reader's result. An unknown
	 * code returns false before anything is cleared, so earlier data stays in place.
	 */
	public boolean readData(String asInFileName, String asFileTypeChosen)
	{
		if(Err.DEBUG)System.out.println("in start of statsFile.readData() file = "+asInFileName);
		
		csInFileName = asInFileName;
		
		if ( asFileTypeChosen.equals("uti_edg") )
			csFileTypeChosen  = "utilisation";
		else if ( asFileTypeChosen.equals("inc_loc") )
			csFileTypeChosen  = "incremental";
		else if ( asFileTypeChosen.equals("interloc") )
			csFileTypeChosen  = "interloc";
		else if ( asFileTypeChosen.equals("autocorr") )
			csFileTypeChosen  = "autocorr";
		else if ( asFileTypeChosen.equals("rada") )
			csFileTypeChosen  = "rada";
		else if ( asFileTypeChosen.equals("kms") )
			csFileTypeChosen  = "kms";
		else
		{
			Err.boxWarning("Unsupported stats file type " + asFileTypeChosen);
			cbDataLoaded = false;
			return false;
		}
			
		File file = new File(csInFileName);
		
		// empty vectors in case this is a new load
		cvY.clear();
		cvY2.clear();
		cbIsSite2LocFile = false;
		cbDispersalData = false;
		cvMaxPerRange.clear();
		cvMinPerRange.clear();
		cvAutocorrTTI1PerRange.clear();
		// Description labels, the time-interval fields and the cIFWCRada and cIFWCKms objects are
		// not reset, so they keep values from an earlier load until a reader overwrites them.
		cvAutocorrTTI2PerRange.clear();
		
		// Because the vectors were cleared above, a missing file leaves them empty and
		// getNumRanges returns 0.
		if(!file.exists()) {
			Err.boxWarning("The stats file " + csInFileName + " could not be found");
			cbDataLoaded = false;
			return false;
		} else {
		
			inFile.setInFileName(file.getPath());
			
			boolean fbSuccess = false; // success in reading the stats file
			
			// For uti_edg and inc_loc the InFile read must succeed first; if it fails, the later
			// branches test csFileTypeChosen, which is then "utilisation" or "incremental" and
			// matches none of them, so fbSuccess stays false.
			if ( asFileTypeChosen.equals("uti_edg") && inFile.readInFile("utilisation") ) 
			{
				fbSuccess = readUtilisation(file);
			} else if ( asFileTypeChosen.equals("inc_loc") && inFile.readInFile("incremental") )
				fbSuccess = readIncremental(file);
			else if ( csFileTypeChosen.equals("autocorr") )
				fbSuccess = readAutocorr(file);
			else if ( csFileTypeChosen.equals("interloc") )
				fbSuccess = readInterLocStats(file);
			else if ( csFileTypeChosen.equals("rada") )
				fbSuccess = readRadaStats(file);
			else if ( csFileTypeChosen.equals("kms") )
				fbSuccess = readKmsStats(file);

			cbDataLoaded = fbSuccess;
			return fbSuccess;
		}
	}
	
	/**
	 * Groups data rows into ranges of 17 counted lines and keeps only the ninth column of each
	 * row, so a complete range becomes a vector of 17 strings. Parsing stops with true at the
	 * first row whose first token is "~"; reaching end of file without it reports a bug and
	 * returns false.
	 */
	public boolean readUtilisation(File file)
	{
		int fiLineNumber = 0;

		try
		{
			BufferedReader in = new BufferedReader (new FileReader (file));
			String sLine;
			int fiRangeNum = 0;

			Vector fvCore = new Vector();    // values in each row for one range habitat core
			
			while ((sLine = in.readLine()) != null )
			{
				StringTokenizer st = new StringTokenizer (sLine);

				// Blank lines are skipped before counting, so they never shift the 17-line
				// grouping.
				if(st.countTokens() != 0)
				{
					// fiLineNumber counts every non-blank line after the header, rows starting
					// with -1 included.
					fiLineNumber++;

					String fsFirstStringInLine = st.nextToken();

					if ( fsFirstStringInLine.equals("~") )  // end of data, start of appendix
					{
						in.close();
						cbDataLoaded = true;						
						return true;
					}
					else
					{
						// header line is not counted as data
						if ( fiLineNumber == 1 && ( fsFirstStringInLine.equals("ID") || fsFirstStringInLine.equals("\"ID\"") ) )
						{
							fiLineNumber--;
							if(Err.DEBUG)System.out.println("ignoring header line line number put back to : " + fiLineNumber);
						}
						else
						{
							if ( fsFirstStringInLine.equals("-1") )  // rows starting with -1 are not range data
							{
								// do nothing - don't count line
							}
							else
							{
								int fiNumCores = 17;  // lines per range
								if ( fiLineNumber % fiNumCores == 1 )
									fvCore = new Vector();
								
								for (int i = 1; i < 8; i++)   // skip the next seven columns
									st.nextToken();
								
								// Kept as the raw String token; getStats turns it into a float
								// when read.
								fvCore.addElement(st.nextToken()); // the core habitat /utilisation score
								
								if ( fiLineNumber % fiNumCores == 0 )
									cvY.addElement(fvCore);
							}
						}
					}
				}
			}
			in.close();   				   		
			
			Err.boxBug("problem with the input file in StatsFile.readUtilisation()\n" + file.getPath() + "\nseems to be no appendix, shouldn't have got to here! method should have been exited when ~ reached");			
			return false;
		}
		
		catch (Exception except)
		{
			Err.boxUser("problem with the input file in StatsFile.readUtilisation()\n" + file.getPath() + "\n" + except.toString());
			return false;
		}
	}
		
	/**
	 * Treats each data row as one range: after the ID and six further columns, every remaining
	 * column except the last becomes a Float in that range's vector, and the row's max and min go
	 * into the parallel vectors. Like readUtilisation it returns true only on reaching a "~" row.
	 */
	public boolean readIncremental(File file)
	{
		if(Err.DEBUG)System.out.println("in start of statsFile.readIncremental()");
		int fiLineNumber = 0;
		BufferedReader in = null;
		try
		{
			String sLine;
			in = new BufferedReader (new FileReader (file));
			int fiRangeNum = 0;
			Vector fvAreas = new Vector();    // per range

			while ((sLine = in.readLine()) != null )
			{
				StringTokenizer st = new StringTokenizer (sLine);
				if(st.countTokens() != 0)
				{
					fiLineNumber++;
					String fsFirstStringInLine = st.nextToken();
					if ( fsFirstStringInLine.equals("~") )  // end of data, start of appendix
					{
						in.close();
						cbDataLoaded = true;
						return true;
					}
					else
					{
						if ( fiLineNumber == 1 && ( fsFirstStringInLine.equals("ID") || fsFirstStringInLine.equals("\"ID\"") ) )   // header line
						{						
							fiLineNumber--;
							if(Err.DEBUG)System.out.println("ignoring header line line number put back to : " + fiLineNumber);
						}
						else
						{
							if ( fsFirstStringInLine.equals("-1") )  // rows starting with -1 are not range data
							{
								// do nothing
							}
							else
							{
								fvAreas = new Vector();    // per range
								// Columns 2 to 7 are skipped, so the first area read is column 8.
								for (int i = 1; i < 7; i++)   // skip the next six columns
									st.nextToken();

								// The minimum starts high and the maximum at 0, so a row with
								// values 12, -9, 30 gives max 30 and min 12: -9 never lowers the
								// minimum, and negative values never raise the maximum above 0.
								float ffAreaMin = 1000000000;
								float ffAreaMax = 0;

								// The loop stops with one token left, leaving the last column
								// unread.
								while ( st.countTokens() != 1 ) // all remaining columns except the last one
								{
									float ffArea = Err.readString2Float(st.nextToken());
									fvAreas.addElement(new Float(ffArea));
									
									if(ffArea > ffAreaMax)
										ffAreaMax = ffArea;
									if( ffArea != -9 && ffArea < ffAreaMin)
										ffAreaMin = ffArea;
								}
								
								// cvY, cvMaxPerRange and cvMinPerRange grow together, keeping one
								// index per range.
								cvY.addElement(fvAreas);
								cvMaxPerRange.addElement(new Float(ffAreaMax));
								cvMinPerRange.addElement(new Float(ffAreaMin));
							}
						}  // not header line
					}  // not end of data ~
				}  // not blank line
			}
			in.close();
		
			Err.boxBug("problem with the input file in StatsFile.readIncremental()\n" + file.getPath() + "\nseems to be no appendix, shouldn't have got to here! method should have been exited when ~ reached");
			return false;
		}
		catch (Exception except)
		{
			Err.closeQuietly(in);
			Err.boxUser("problem with the input file in StatsFile.readIncremental()\n" + file.getPath() + "\n" + except.toString());
			return false;
		}
	}

	/**
	 * Reads a comma-separated file whose first line gives the minimum and maximum interval
	 * multiples and whose other lines each give two TTI values, a base interval in minutes and a
	 * run of schoener values for one range. Unlike the other self-parsing readers it needs no "~"
	 * row and returns true at end of file.
	 */
	public boolean readAutocorr(File file)
	{
		if(Err.DEBUG)System.out.println("in start of statsFile.readAutocorr()");
		int fiLineNumber = 0;
		BufferedReader in = null;
		try
		{
			String sLine;
			in = new BufferedReader (new FileReader (file));
			int fiRangeNum = 0;
			Vector fvSch = new Vector();    // schoeners per time interval

			while ((sLine = in.readLine()) != null )
			{
				// Returning delimiters makes each field come back followed by its own "," token,
				// and an empty field between two commas appears only as ","; for "a,,b" the tokens
				// are a , , b. The fixed skips below count both kinds.
				StringTokenizer st = new StringTokenizer (sLine, "," , true); // delimiter is , not white space, delimiters are also returned as tokens

				if(st.countTokens() != 0)
				{
					fiLineNumber++;

					if ( fiLineNumber == 1 )    // header line holds the time interval multiples
					{
						// Twenty tokens are ten fields and their commas, so the next token is the
						// eleventh field, the first interval multiple.
						for (int i = 0; i < 20; i++)   // to the schoener values - 21st string token onwards
							st.nextToken();
		
						String fSMinIntervalMultiple = st.nextToken();
						String fSMaxIntervalMultiple = "0";
						// For header fields 1xMins through 96xMins the minimum is "1xMins" and the
						// maximum "96xMins"; if no field follows the first, the maximum stays "0".
						while ( st.hasMoreTokens() )
						{
							// keeps the last non-comma token
							String fS = st.nextToken();
							if ( !fS.equals(",") )
								fSMaxIntervalMultiple = fS;
						}
										
						try
						{
							// Removing "xMins" and quotes turns "4xMins" into 4; if a parse fails
							// a bug box is shown and whichever multiple did not parse keeps its
							// earlier value.
							ciMinTimeIntervalMultiple = 
									Integer.parseInt(fSMinIntervalMultiple.replace("xMins", "").replace("\"",""));
							ciMaxTimeIntervalMultiple =
									Integer.parseInt(fSMaxIntervalMultiple.replace("xMins", "").replace("\"",""));
						}
						catch ( Exception e )
						{
							// hopefully will survive this 
							Err.boxBug("Problem with reading max & min time intervals from autocorr file\nmin= " + fSMinIntervalMultiple + "\nmax= " + fSMaxIntervalMultiple);
						}
					}
					else
					{
						fvSch = new Vector();
						// Fourteen tokens are seven fields with their commas, so the TTI values
						// are fields 8 and 9, the interval is field 10 and the schoener values
						// start at field 11, lining up with the header's multiples.
						for (int i = 0; i < 14; i++)   // skip to the TTI values
							st.nextToken();
	
						String fSTTI1 = st.nextToken();
						st.nextToken(); // ','
						String fSTTI2 = st.nextToken();
						st.nextToken(); // ','
						try
						{
							// new Float(String) throws on text that is not a number, and the catch
							// stores -1 instead.
							cvAutocorrTTI1PerRange.add(new Float(fSTTI1));
						}	
						catch ( Exception except )
						{
							cvAutocorrTTI1PerRange.add(new Float(-1));
						}
						try
						{
							cvAutocorrTTI2PerRange.add(new Float(fSTTI2));
						}
						catch ( Exception except )
						{
							cvAutocorrTTI2PerRange.add(new Float(-1));
						}

						String fsInterval = st.nextToken();  // this needs multiplying by ciMinTimeIntervalMultiple and ciMaxTimeIntervalMultiple		
						st.nextToken(); // ','
						int fiInterval = 0;
						try
						{
							// If the interval does not parse it stays 0, which makes both time
							// intervals 0.
							fiInterval = Integer.parseInt(fsInterval);
						}
						catch ( Exception e )
						{
							// hopefully will survive this 
							Err.boxBug("Problem reading interval value from autocorr file\n");
						}
						// E.g. multiples 1 and 96 with a 15-minute interval give 0.25 and 24
						// hours.
						cfMinTimeInterval = (float) ciMinTimeIntervalMultiple * fiInterval / 60.0F;  // multiplier * interval in minutes / minutes per hour	
						cfMaxTimeInterval = (float) ciMaxTimeIntervalMultiple * fiInterval / 60.0F;
	
						float ffSchMin = 1000000000;
						float ffSchMax = 0;
						
						while ( st.hasMoreTokens() )
						{
							String fSToken = st.nextToken();

							float ffSch = 0;
							// A real value is followed by its comma, consumed here; an empty field
							// was already the comma, so it is stored as 0 without consuming
							// another token.
							if ( !fSToken.equals(",") ) // an empty value comes back as a ,
							{
								ffSch = Err.readString2Float(fSToken);
								st.nextToken(); // ','
							}
							fvSch.addElement(new Float(ffSch));
							if(Err.DEBUG)System.out.println("schoeners" + fvSch.size() + "from file = "+ fSToken + " stored as " + ffSch);
							
							// As in readIncremental, -9 is left out of the minimum and the maximum
							// never drops below 0.
							if(ffSch > ffSchMax)
								ffSchMax = ffSch;
							if( ffSch != -9 && ffSch < ffSchMin)
								ffSchMin = ffSch;
						}
						
						cvY.addElement(fvSch);
						
						if ( Err.DEBUG )System.out.println("Sch min=" + ffSchMin + " max=" + ffSchMax);
						
						cvMaxPerRange.addElement(new Float(ffSchMax));
						cvMinPerRange.addElement(new Float(ffSchMin));
					}
				}
			}
			in.close();

			return true;
		}
		catch (Exception except)
		{
			Err.closeQuietly(in);
			Err.boxUser("problem with the input file in StatsFile.readAutocorr()\n" + file.getPath() + "\n" + except.toString());
			return false;
		}
	}
	
	
	// the values read in as floats
	public boolean readInterLocStats(File file)
	{
		// Reads rows of ID, age and location columns, starting a new range whenever the ID or age
		// changes; each row adds one value, plus a dispersal value when the header has one. The
		// header row fixes the description, labels and whether the file is site-to-location, and
		// with that how many columns each data row skips. The "~" row ends the data: its ID
		// differs from the current one, so the last range is stored before the method returns.
		if(Err.DEBUG)System.out.println("in start of statsFile.readInterLocStats()");
		int fiLineNumber = 0;
		BufferedReader in = null;
		try
		{
			String sLine;
			in = new BufferedReader (new FileReader (file));
			
			// Starting at -1 means the first data row, whose ID differs from the placeholder,
			// stores nothing and moves the index to 0.
			int fiRangeNum = -1;  // incremented when the first range is found
			String fSCurrentRangeID ="NoOneWouldCallARangeThis";
			String fSCurrentRangeAge ="NoOneWouldCallARangeThis";
			Vector fvYPerRange = new Vector();    // values per range per location
			Vector fvY2PerRange = new Vector();    // second values per range per location
			float ffYMin = 1000000000;  // actual may be below 1!
			float ffYMax = 0;
			
			while ((sLine = in.readLine()) != null )
			{
				// Commas and double quotes are delimiters here, so quoted CSV fields come back
				// without their quotes.
				StringTokenizer st = new StringTokenizer (sLine, " \t\n\r\f,\"");
				if(st.countTokens() != 0)
				{
					fiLineNumber++;
					String fsFirstStringInLine = st.nextToken();
					if ( fiLineNumber == 1 && ( fsFirstStringInLine.equals("ID") || fsFirstStringInLine.equals("\"ID\"") ) )   // header line
					{
						fiLineNumber--;
						// Six tokens after the ID are skipped, making column 8 the description.
						for (int i = 1; i < 7; i++)   // to the last loc value
							st.nextToken();

						cSInterLocStatsDescription = st.nextToken();
						
						// The nextToken call in this test consumes column 9; if it is not
						// "Num_sections", column 10 replaces the description and the file is taken
						// as site-to-location.
						if ( st.countTokens() > 1 &&
								!st.nextToken().equals("Num_sections") )
						{
							cSInterLocStatsDescription = st.nextToken();
							cbIsSite2LocFile = true;
						}
						
						// A description outside these four cases leaves the axis label and title
						// as they were, so the title prefixes below attach to whatever title was
						// set before.
						switch ( cSInterLocStatsDescription )
						{
							case "Headings(degrees)":
								cSInterLocStatsAxisLabel = "Heading (degrees)";
								cSInterLocStatsTitle = "Headings Plot";
								break;
							case "Distances(m)":
								cSInterLocStatsAxisLabel = "Distance (m)";
								cSInterLocStatsTitle = "Distances Plot";
								break;
							case "Times(minutes)":
								cSInterLocStatsAxisLabel = "Time (mins)";
								cSInterLocStatsTitle = "Times Plot";
								break;
							case "Speeds(km/h)":
								cSInterLocStatsAxisLabel = "Speed (km/h)";
								cSInterLocStatsTitle = "Speeds Plot";
								break;
						}
						
						// for naming variables and related tags
						cSInterLocStatsDescriptionShort = cSInterLocStatsDescription;
						
						// The short name was taken before these suffixes, e.g. "Distances(m)"
						// gives description "Distances(m) inter-location", title "Inter-location
						// Distances Plot" and short name "Distances(m)".
						if ( cbIsSite2LocFile )
						{
							cSInterLocStatsDescription += " site to location";
							cSInterLocStatsTitle = "Site-to-location " + cSInterLocStatsTitle;
							cSInterLocStatsDescriptionShort += "Site2loc";
							
							// The column after the description is read as the dispersal header
							// only for site-to-location files.
							cSDispersalHeader = st.nextToken();
							// a dispersal column is recognised by its header
							if ( cSDispersalHeader.indexOf("Dispersal") != -1  )
							{
								cbDispersalData = true;
								cSInterLocStatsDescription += " " + cSDispersalHeader;
								// E.g. header "Dispersal(dist500)" gives label " Dispersal
								// Distance 500m".
								cSDispersalLabel = " Dispersal Distance " + cSDispersalHeader.replace("Dispersal(dist", "").replace(")", "") + "m";
							}
						}							
						else
						{
							cSInterLocStatsDescription += " inter-location";
							cSInterLocStatsTitle = "Inter-location " + cSInterLocStatsTitle;
						}
						
						if(Err.DEBUG)System.out.println("ignoring header line line number put back to : " + fiLineNumber);
					}
					else
					{
						if ( fsFirstStringInLine.equals("-1") )  // rows starting with -1 are not range data
						{
							// do nothing
						}
						else
						{
						
							String fsSecondStringInLine = st.nextToken();  // age			
							// After ID and age, columns 3 to 7 are skipped, mirroring the header
							// skip.
							for (int i = 2; i < 7; i++)   // to the last loc value
								st.nextToken();		
							 		
							// a change of ID or age means a new range
							if ( !fSCurrentRangeID.equals(fsFirstStringInLine) ||
								!fSCurrentRangeAge.equals(fsSecondStringInLine)   )
							{
								// store the previous range's values now that it has ended
								if ( fiRangeNum >= 0 )
								{
									if(Err.DEBUG)System.out.println("adding data for range" + fiRangeNum);
									cvY.addElement(fvYPerRange);
									cvMaxPerRange.addElement(new Float(ffYMax));
									cvMinPerRange.addElement(new Float(ffYMin));
									// Resetting the bounds here keeps one range's values from
									// affecting the next range's max and min.
									ffYMin = 1000000000;  // actual may be below 1!
									ffYMax = 0;
									// cvY2 gets a vector only when dispersal data is present, and
									// then cvY2 and cvY keep the same length.
									if ( cbDispersalData )
										cvY2.addElement(fvY2PerRange);
								}
								
								// maintain fsCurrentRange stuff
								fSCurrentRangeID = fsFirstStringInLine;
								fSCurrentRangeAge = fsSecondStringInLine;

								fiRangeNum++;
								fvYPerRange = new Vector();
								
								if ( cbDispersalData )
									fvY2PerRange = new Vector();
								
								// This test sits inside the new-range branch: "~" never matches
								// the current ID, so it always arrives here after the previous
								// range is stored.
								if ( fsFirstStringInLine.equals("~") )  // end of data, start of appendix
								{
									in.close();
									cbDataLoaded = true;
									return true;
								}
								
							}

							// site-to-location files have two extra columns here
							if ( cbIsSite2LocFile )
							{
								st.nextToken();
								st.nextToken();
							}
							
							// Site-to-location rows read column 10 here and other rows column 8,
							// the same columns the header used for the description.
							float ffY = Err.readString2Float(st.nextToken());
							
							fvYPerRange.add(new Float(ffY));
							
							if ( cbDispersalData )
							{
								// The dispersal value is the column after the main value, just as
								// its header followed the description.
								float ffY2 = Err.readString2Float(st.nextToken());
								fvY2PerRange.add(new Float(ffY2));
							}
								
							if(ffY > ffYMax)
								ffYMax = ffY;
							if( ffY < ffYMin && ffY != -9 )
								ffYMin = ffY;
						 }
					}
				}
			}
			in.close();
			
			// Unlike readUtilisation, reaching end of file without "~" still counts as loaded.
			Err.boxBug("problem with the input file in StatsFile.readInterLocStats()\n" + file.getPath() + "\nseems to be no appendix, shouldn't have got to here! method should have been exited when ~ reached\nBut may still work");
			cbDataLoaded = true;
			
			return true;
		}
		catch (Exception except)
		{
			Err.closeQuietly(in);
			Err.boxUser("problem with the input file in StatsFile.readInterLocStats()\n" + file.getPath() + "\n" + except.toString());
			return false;
		}
	}
	
	/**
	 * Delegates the parse to a fresh InFileWithCoords kept in cIFWCRada, replacing any earlier one
	 * even when the read fails; cvY is not filled, so after readData the range getters see no
	 * ranges.
	 */
	public boolean readRadaStats(File file)
	{
		boolean success = false;
		
		cIFWCRada = new InFileWithCoords();
		cIFWCRada.setInFileName(file.getPath());
		if (cIFWCRada.readInFileWithCoords("rada")) 
		{
			cbDataLoaded = true;
			success = true;
		} 
			
		return success;
	}
	
	/**
	 * Same delegation as readRadaStats, keeping the parsed object in cIFWCKms for the Kms getters.
	 */
	public boolean readKmsStats(File file) {

		boolean success = false;
		
		cIFWCKms = new InFileWithCoords();
		cIFWCKms.setInFileName(file.getPath());
		if (cIFWCKms.readInFileWithCoords("kms")) 
		{
			cbDataLoaded = true;
			success = true;
		} 
			
		return success;
	}

	// generic method for reading any statistical column
	public boolean readStatsColumn(File file, int aiColumnToRead)
	{
		// Same range grouping as readInterLocStats, but the value column is chosen by
		// aiColumnToRead, counted from 1. It does not clear cvY or the per-range vectors, and
		// readData never calls it, so a caller clears them first or the new ranges follow the old
		// ones. Every value, -9 included, can lower the minimum, and end of file without "~" still
		// returns true.
		if(Err.DEBUG)System.out.println("in start of statsFile.readStatsColumn()");
		int fiLineNumber = 0;
		try
		{
			String sLine;
			BufferedReader in = new BufferedReader (new FileReader (file));
			
			int fiRangeNum = -1;
			String fSCurrentRangeID ="NoOneWouldCallARangeThis";
			String fSCurrentRangeAge ="NoOneWouldCallARangeThis";
			Vector fvYPerRange = new Vector();    // values per range per location
			float ffYMin = 1000000000;
			float ffYMax = 0;
			
			while ((sLine = in.readLine()) != null )
			{
				StringTokenizer st = new StringTokenizer (sLine, " \t\n\r\f,\"");
				if(st.countTokens() != 0)
				{
					fiLineNumber++;
					String fsFirstStringInLine = st.nextToken();
					if ( fiLineNumber == 1 && ( fsFirstStringInLine.equals("ID") || fsFirstStringInLine.equals("\"ID\"") ) )   // header line
					{
						fiLineNumber--;
						// With aiColumnToRead 8 the loop skips columns 2 to 7 and the description
						// comes from column 8.
						for (int i = 2; i < aiColumnToRead; i++)   // first col already read
							st.nextToken();

						// for naming variables and related tags
						cSInterLocStatsDescription = st.nextToken();
						cSInterLocStatsDescriptionShort = cSInterLocStatsDescription;
						
						if(Err.DEBUG)System.out.println("ignoring header line line number put back to : " + fiLineNumber);
					}
					else
					{
						if ( fsFirstStringInLine.equals("-1") )  // rows starting with -1 are not range data
						{
							// do nothing
						}
						else
						{
						
							String fsSecondStringInLine = st.nextToken();  // age	
							// ID and age are already read, so with aiColumnToRead 8 columns 3 to 7
							// are skipped and column 8 holds the value, the same column as the
							// header.
							for (int i = 3; i < aiColumnToRead; i++)   // to the column to read
								st.nextToken();		
							 		
							// a change of ID or age means a new range
							if ( !fSCurrentRangeID.equals(fsFirstStringInLine) ||
								!fSCurrentRangeAge.equals(fsSecondStringInLine)   )
							{
								// store the previous range's values now that it has ended
								if ( fiRangeNum >= 0 )
								{
									System.out.println("adding data for range" + ( fiRangeNum + 1));
									cvY.addElement(fvYPerRange);
									cvMaxPerRange.addElement(new Float(ffYMax));
									cvMinPerRange.addElement(new Float(ffYMin));
									ffYMin = 1000000000;  // actual may be below 1!
									ffYMax = 0;
								}
								
								// maintain fsCurrentRange stuff
								fSCurrentRangeID = fsFirstStringInLine;
								fSCurrentRangeAge = fsSecondStringInLine;

								fiRangeNum++;
								fvYPerRange = new Vector();
								
								if ( fsFirstStringInLine.equals("~") )  // end of data, start of appendix
								{
									in.close();
									cbDataLoaded = true;
									return true;
								}
								
							}
							float ffY = Err.readString2Float(st.nextToken());
							
							fvYPerRange.add(new Float(ffY));
								
							if(ffY > ffYMax)
								ffYMax = ffY;
							if( ffY < ffYMin )
								ffYMin = ffY;
						 }
					}
				}
			}
			in.close();
		
			System.out.println("in StatsFile.readStatsColumn()\n" + file.getPath() + "\nseems to have no appendix, not actually needed so may still work");
			cbDataLoaded = true;
			
			return true;
		}
		catch (Exception except)
		{
			Err.boxUser("problem with the input file in StatsFile.readStatsColumn()\n" + file.getPath() + "\n" + except.toString());
			return false;
		}
	}
	
	// adds stats values from InFileWithCoords
	public boolean readStatsValuesFromIFWC(InFileWithCoords aIFWC) 
	{
		// Rebuilds cvY, cvY2 and the max and min vectors from an already loaded InFileWithCoords:
		// the first label names the series and a second label containing "Dispersal" turns on the
		// second series. Each range's values are its locations' first LAV, plus the second LAV
		// when dispersal is on. It does not set cbDataLoaded or touch the autocorrelation vectors.
		if(Err.DEBUG)System.out.println("in start of statsFile.readStatsValuesFromIFWC");
		float ffYMin = 1000000000;
		float ffYMax = 0;
		try {
			// cs_LAVLabels needs at least two entries; a shorter array throws here, before the
			// clears, so the catch returns false with the earlier data still in place.
			cSInterLocStatsDescriptionShort = aIFWC.cs_LAVLabels[0];
			if (aIFWC.cs_LAVLabels[1].indexOf("Dispersal") != -1) {
				cbDispersalData = true;
			} else {
				cbDispersalData = false;
			}

			cvY.clear();
			cvY2.clear();
			cvMaxPerRange.clear();
			cvMinPerRange.clear();

			// now read through the data
			for (int fiRangeNum = 0; fiRangeNum < aIFWC.ciNumRangesInFile; fiRangeNum++) {
				Vector fvYPerRange = new Vector();
				Vector fvY2PerRange = new Vector();
				for (int fiLocNum = 0; fiLocNum < aIFWC.getNumLocs(fiRangeNum); fiLocNum++) {
					float ffY = (float) aIFWC.getLAV(fiRangeNum, fiLocNum, 0);  // first LAV, e.g. Heading
					fvYPerRange.add(new Float(ffY));
					if (cbDispersalData) {
						float ffY2 = (float) aIFWC.getLAV(fiRangeNum, fiLocNum, 1);
						fvY2PerRange.add(new Float(ffY2));
					}

					if (ffY > ffYMax) {
						ffYMax = ffY;
					}
					// Unlike the file readers, -9 is not left out of the minimum here.
					if (ffY < ffYMin) {
						ffYMin = ffY;
					}
				}
				cvY.add(fvYPerRange);
				if (cbDispersalData) {		
					cvY2.add(fvY2PerRange);
				}
				cvMaxPerRange.addElement(new Float(ffYMax));
				cvMinPerRange.addElement(new Float(ffYMin));
				// Resetting per range keeps each range's bounds independent.
				ffYMin = 1000000000;
				ffYMax = 0;
			}
			return true;
		} catch (Exception except) {
			Err.boxUser("problem with the input file in StatsFile.insertMissingCoordsForInterLocStats()\n"
				+ except.toString());
			return false;
		}
	}

	// extracts the data
	public float getStats(int aiRangeNum, int aiValueNum)  
	{
		// Only indices past the end are checked; they give a bug box and -9. Parsing each element
		// through toString lets the same path read the Strings stored for utilisation and the
		// Floats stored by the other readers.
		if ( aiRangeNum >= getNumRanges() || 
			aiValueNum >= getNumValues(aiRangeNum) )
		{
			Err.boxBug("In StatsFile.getStats() trying to access a non-existent Range or Value" +
					"\nNum Ranges = " + getNumRanges() + " requested one = " + aiRangeNum + 
					"Num Values = " + getNumValues(aiRangeNum) + " requested one = " + aiValueNum);
			return -9.0F;
		}
		
		Object fO =
			(Object)((Vector)cvY.elementAt(aiRangeNum)).elementAt(aiValueNum);

		return (Float.parseFloat(fO.toString()));
	}
	
	// extracts the second value series, e.g. dispersal for site-to-location stats
	public float getStats2(int aiRangeNum, int aiValueNum)  
	{
		// Checks against cvY2 rather than cvY, so it returns -9 for every range when no dispersal
		// data was loaded.
		if ( aiRangeNum >= cvY2.size() || 
			aiValueNum >= ((Vector)cvY2.elementAt(aiRangeNum)).size() )
		{
			Err.boxBug("In StatsFile.getStats2() trying to access a non-existent Range or StatsValue" +
							"\nNum Ranges=" + getNumRanges() + " vecsize=" + cvY2.size() + " requested one = " + aiRangeNum +
							"\nNum Values=" + getNumValues(aiRangeNum) + " vecsize=" + (aiRangeNum < cvY2.size() ? String.valueOf(((Vector)cvY2.elementAt(aiRangeNum)).size()) : "none") + " requested one = " + aiValueNum);
			return -9.0F;
		}
		
		Object fO =
			(Object)((Vector)cvY2.elementAt(aiRangeNum)).elementAt(aiValueNum);

		return (Float.parseFloat(fO.toString()));
	}

	// basic methods to get simple data
	public int getNumValues(int aiRangeNum)
	{
		// Returns 0 for a range that no longer exists, so loops bounded by this count simply do
		// nothing for it.
		if ( aiRangeNum >= cvY.size() ) 
		{
			System.out.println("Warning in statsFile.getNumValues() going beyond num ranges (prob because chart still open when new file loaded in Input & Graphics)");
			return 0;
		}
		else
			return ((Vector)cvY.elementAt(aiRangeNum)).size();
	}

	// get last value number, e.g. for statistics charting
	public int getLastValueNum(int aiRangeNum)
	{
		// Returns size - 1, so an empty range gives -1 while a missing range gives 0.
		if ( aiRangeNum >= cvY.size() ) 
		{
			System.out.println("Warning in statsFile.getLastValueNum() going beyond num ranges (prob because chart still open when new file loaded in Input & Graphics)");
			return 0;
		}
		else
			return ((Vector)cvY.elementAt(aiRangeNum)).size() - 1;
	}

	public int getMaxLastValueNum()
	{
		// Starts at 0, so the result is never negative even when every range is empty.
		int fiMaxLastValueNum = 0;
		for(int fiRangeNum = 0; fiRangeNum < getNumRanges() ; fiRangeNum++)
		{
			int fiThis = ((Vector)cvY.elementAt(fiRangeNum)).size() - 1;
			if ( fiThis > fiMaxLastValueNum )
				fiMaxLastValueNum = fiThis;
		}
		return fiMaxLastValueNum;
	}

	
	// extract max stat value across all values for a range
	// for utilisation the max is taken as the first value, otherwise the stored max is used
	public float getMaxValueForRange(int aiRangeNum) 
	{
		float ffValue = 0;
		// For utilisation the first and last stored values serve as max and min, relying on the
		// row order in the file; other types use the bounds saved while reading.
		if ( csFileTypeChosen.equals("utilisation") )
			ffValue = getStats( aiRangeNum, 0 );
		else
			ffValue = Float.parseFloat(cvMaxPerRange.elementAt(aiRangeNum).toString());  
		
		return ffValue;
	}
	
	public float getMaxValueForAllRanges() 
	{
		// Starting at 0 means that when every range's maximum is negative, or there are no ranges,
		// the result is 0.
		float ffMaxValue = 0;
		for(int fiRangeNum = 0; fiRangeNum < getNumRanges() ; fiRangeNum++)
		{
			float ffThis = getMaxValueForRange( fiRangeNum );
			if ( ffThis > ffMaxValue )
				ffMaxValue = ffThis;
		}
		return ffMaxValue;	
	}	
	
	public float getMinValueForRange(int aiRangeNum) 
	{
		float ffValue;
		if ( csFileTypeChosen.equals("utilisation") )
			ffValue = getStats( aiRangeNum, getLastValueNum(aiRangeNum) );
		else
			ffValue = Float.parseFloat(cvMinPerRange.elementAt(aiRangeNum).toString());  
		return ffValue;
	}	


	public float getMinValueForAllRanges() 
	{
		// With no ranges the start value 1000000000 is returned.
		float ffMinValue = 1000000000;
		for(int fiRangeNum = 0; fiRangeNum < getNumRanges() ; fiRangeNum++)
		{
			float ffThis = getMinValueForRange( fiRangeNum );
			if ( ffThis < ffMinValue )
				ffMinValue = ffThis;
		}
		return ffMinValue;						
	}
	
	public int getNumRanges() 
	{
		return cvY.size();		
	}
	
	public float getTTI1(int aiRangeNum) {
		if (aiRangeNum >= cvAutocorrTTI1PerRange.size() ) {
			Err.boxBug("In StatsFile.getTTI1() trying to access a non-existent TTI1\nNum TTIs = "
				+ cvAutocorrTTI1PerRange.size() + " requested one = " + aiRangeNum);
			return -1;
		}

		// Unboxes the stored Float; a -1 here cannot be told apart from a TTI that failed to
		// parse.
		Float fF = (Float) cvAutocorrTTI1PerRange.elementAt(aiRangeNum);
		return (fF);
	}

	public float getTTI2(int aiRangeNum) {
		if (aiRangeNum >= cvAutocorrTTI2PerRange.size() ) {
			Err.boxBug("In StatsFile.getTTI2() trying to access a non-existent TTI2\nNum TTIs = "
				+ cvAutocorrTTI2PerRange.size() + " requested one = " + aiRangeNum);
			return -1;
		}

		// Same lookup as getTTI1 for the second TTI value.
		Float fF = (Float) cvAutocorrTTI2PerRange.elementAt(aiRangeNum);
		return (fF);
	}
	
	/**
	 * Scans logObservedAreaPoints for the smallest x; with no points the start value 100000000 is
	 * returned.
	 */
	public float getMinXValueForRadaHabitatCore(int ciRadaHabitatId, int ciRadaCoreId) {
		
		float minX = (float)100000000;
		RadaHabitatCore habitatCore = cIFWCRada.radaHabitatCores[ciRadaHabitatId][ciRadaCoreId];
		for (Point2D.Float point : habitatCore.logObservedAreaPoints) {
			if (point.x < minX) {
				minX = point.x;
			}
		}
		return minX;
	}
	
	/**
	 * Computes a box around the core's observed points, then widens only the Y range so both
	 * fitted lines, y = B*x + C for observed and mean random, fit between the two X ends. E.g.
	 * points with x 1 to 3 and y 2 to 5 with observedB 2 and observedC 0.5 give line heights 2.5
	 * and 6.5, so max Y becomes 6.5. A NaN slope or intercept makes every comparison false,
	 * leaving the bounds as they were.
	 */
	public void calculateHabitatCoreBoundaries(int ciRadaHabitatId, int ciRadaCoreId) {
		
		// Inverted start values let the first point set all four bounds; with no points they stay,
		// and the line heights below are taken at those extreme X values.
		habitatCoreMinX = (float)100000000;
		habitatCoreMaxX = (float)-100000000;
		habitatCoreMinY = (float)100000000;
		habitatCoreMaxY = (float)-100000000;

		// bounds of the observed points
		RadaHabitatCore habitatCore = cIFWCRada.radaHabitatCores[ciRadaHabitatId][ciRadaCoreId];
		for (Point2D.Float point : habitatCore.logObservedAreaPoints) {
			if (point.x < habitatCoreMinX) {
				habitatCoreMinX = point.x;
			}
			if (point.x > habitatCoreMaxX) {
				habitatCoreMaxX = point.x;
			}
			if (point.y < habitatCoreMinY) {
				habitatCoreMinY = point.y;
			}
			if (point.y > habitatCoreMaxY) {
				habitatCoreMaxY = point.y;
			}
		}
		// widen the Y bounds to include the observed and random lines at both X ends
		float ffObservedLineMinPosY = (habitatCoreMinX * habitatCore.observedB) + habitatCore.observedC;
		
		if (ffObservedLineMinPosY < habitatCoreMinY) {
			habitatCoreMinY = ffObservedLineMinPosY;
		}

		if (ffObservedLineMinPosY > habitatCoreMaxY) {
			habitatCoreMaxY = ffObservedLineMinPosY;
		}
		
		float ffObservedLineMaxPosY = (habitatCoreMaxX * habitatCore.observedB) + habitatCore.observedC;
		if (ffObservedLineMaxPosY < habitatCoreMinY) {
			habitatCoreMinY = ffObservedLineMaxPosY;
		}

		if (ffObservedLineMaxPosY > habitatCoreMaxY) {
			habitatCoreMaxY = ffObservedLineMaxPosY;
		}

		float ffRandomLineMinPosY = (habitatCoreMinX * habitatCore.meanRandomB) + habitatCore.meanRandomC;
		if (ffRandomLineMinPosY < habitatCoreMinY) {
			habitatCoreMinY = ffRandomLineMinPosY;
		}

		if (ffRandomLineMinPosY > habitatCoreMaxY) {
			habitatCoreMaxY = ffRandomLineMinPosY;
		}

		float ffRandomLineMaxPosY = (habitatCoreMaxX * habitatCore.meanRandomB) + habitatCore.meanRandomC;
		if (ffRandomLineMaxPosY < habitatCoreMinY) {
			habitatCoreMinY = ffRandomLineMaxPosY;
		}

		if (ffRandomLineMaxPosY > habitatCoreMaxY) {
			habitatCoreMaxY = ffRandomLineMaxPosY;
		}
	}

	public float getCurrentMinXValueForRadaHabitatCore() {
		return habitatCoreMinX;
	}

	public float getCurrentMaxXValueForRadaHabitatCore() {
		return habitatCoreMaxX;
	}

	public float getCurrentMinYValueForRadaHabitatCore() {
		return habitatCoreMinY;
	}

	public float getCurrentMaxYValueForRadaHabitatCore() {
		return habitatCoreMaxY;
	}

	public boolean hasNoObservedData(int ciRadaHabitatId, int ciRadaCoreId) 
	{
		RadaHabitatCore habitatCore = cIFWCRada.radaHabitatCores[ciRadaHabitatId][ciRadaCoreId];
		boolean insufficientData = false;
		// A NaN in either observed coefficient means the observed line cannot be evaluated.
		if (Float.isNaN(habitatCore.observedB) || Float.isNaN(habitatCore.observedC)) 
		{
			insufficientData = true;
		}
		return insufficientData;
	}

	public boolean hasNoRandomData(int ciRadaHabitatId, int ciRadaCoreId) 
	{
		RadaHabitatCore habitatCore = cIFWCRada.radaHabitatCores[ciRadaHabitatId][ciRadaCoreId];
		boolean insufficientData = false;
		if (Float.isNaN(habitatCore.meanRandomB) || Float.isNaN(habitatCore.meanRandomC)) 
		{
			insufficientData = true;
		}
		return insufficientData;
	}
	
	public String getEdgeFileType() {
		String edgeFileType = "Unknown edge type";

		// Codes 10, 11, 12, 14, 15, 16, 18 and 19 have names; any other value, 13 and 17 included,
		// keeps "Unknown edge type".
		switch (cIFWCRada.ciEdgeFileType) {
			case 10:
				edgeFileType = "MCP";
				break;
			case 11:
				edgeFileType = "Peeled convex";
				break;
			case 12:
				edgeFileType = "Cluster";
				break;
			case 14:
				edgeFileType = "Concave";
				break;
			case 15:
				edgeFileType = "Loc buffers";
				break;
			case 16:
				edgeFileType = "Ellipses";
				break;
			case 18:
				edgeFileType = "Kernels";
				break;
			case 19:
				edgeFileType = "Harmonic means";
				break;
		}

		return edgeFileType;
	}

	public boolean isExcluded(int ciRadaHabitatId, int ciRadaCoreId) {
		RadaHabitatCore habitatCore = cIFWCRada.radaHabitatCores[ciRadaHabitatId][ciRadaCoreId];
		return habitatCore.excluded;
	}

	public boolean isExcludedInRandom(int ciRadaHabitatId, int ciRadaCoreId) {
		RadaHabitatCore habitatCore = cIFWCRada.radaHabitatCores[ciRadaHabitatId][ciRadaCoreId];
		return habitatCore.excludedInRandom;
	}

	public String getObservedPearsonsR(int ciRadaHabitatId, int ciRadaCoreId) {
		RadaHabitatCore habitatCore = cIFWCRada.radaHabitatCores[ciRadaHabitatId][ciRadaCoreId];
		String r = "-";

		// NaN or infinite R gives "-"; otherwise String.valueOf gives the float's decimal text,
		// rounded half up to three places, e.g. 0.1235 becomes "0.124" and -0.5 becomes "-0.500".
		if (!Float.isNaN(habitatCore.observedPearsonsR) && !Float.isInfinite(habitatCore.observedPearsonsR)) 
		{
			// 3 decimal places
			BigDecimal decimal = new BigDecimal(String.valueOf(habitatCore.observedPearsonsR)).setScale(3,
				BigDecimal.ROUND_HALF_UP);
			r = decimal.toPlainString();
		}
		return r;
	}

	public String getRandomPearsonsR(int ciRadaHabitatId, int ciRadaCoreId) {
		RadaHabitatCore habitatCore = cIFWCRada.radaHabitatCores[ciRadaHabitatId][ciRadaCoreId];
		String r = "-";

		// Same formatting as getObservedPearsonsR, applied to the mean random R.
		if (!Float.isNaN(habitatCore.meanRandomPearsonsR) && !Float.isInfinite(habitatCore.meanRandomPearsonsR)) 
		{
			// 3 decimal places
			BigDecimal decimal = new BigDecimal(String.valueOf(habitatCore.meanRandomPearsonsR)).setScale(3,
				BigDecimal.ROUND_HALF_UP);
			r = decimal.toPlainString();
		}
		return r;
	}

	public String getObservedIntersect(int ciRadaHabitatId, int ciRadaCoreId) {
		RadaHabitatCore habitatCore = cIFWCRada.radaHabitatCores[ciRadaHabitatId][ciRadaCoreId];
		String intersectString = "\u221e";

		// The intersect is where y = B*x + C reaches 0; e.g. C 2 and B -4 give 0.5, shown as
		// "0.500". A zero slope has no crossing, so the infinity sign is returned instead.
		if (habitatCore.observedB != 0) // Intersect = -c / b
		{
			float intersect = (-1 * habitatCore.observedC) / (habitatCore.observedB);
			BigDecimal decimal = new BigDecimal(String.valueOf(intersect)).setScale(3,
				BigDecimal.ROUND_HALF_UP);
			intersectString = decimal.toPlainString();
		}
		return intersectString;
	}

	public String getRandomIntersect(int ciRadaHabitatId, int ciRadaCoreId) {
		RadaHabitatCore habitatCore = cIFWCRada.radaHabitatCores[ciRadaHabitatId][ciRadaCoreId];
		String intersectString = "\u221e";

		// Same calculation for the mean random line.
		if (habitatCore.meanRandomB != 0) // Intersect = -c / b
		{
			float intersect = (-1 * habitatCore.meanRandomC) / (habitatCore.meanRandomB);
			BigDecimal decimal = new BigDecimal(String.valueOf(intersect)).setScale(3,
				BigDecimal.ROUND_HALF_UP);
			intersectString = decimal.toPlainString();
		}
		return intersectString;
	}


	// Kms interval stats
	public String getKmsIntervalUnits() {

		// A positive ciKmsInterval means intervals counted in days of that size; otherwise each
		// interval is one month. The next two methods apply the same test.
		String unit = "Months";
		
		if (cIFWCKms.ciKmsInterval > 0) {
		
			unit = "Days";
		}
		
		return unit;
	}

	public int getMaxXValueForKms() {

		// E.g. 10 intervals of 7 give an X axis ending at 70 days; with ciKmsInterval 0 the axis
		// ends at 10 months.
		int maxValue = cIFWCKms.ciKmsTotalIntervals;

		if (cIFWCKms.ciKmsInterval > 0) {

			maxValue = cIFWCKms.ciKmsTotalIntervals * cIFWCKms.ciKmsInterval;
		}

		return maxValue;
	}

	public int getKmsIntervalSize() {

		// 1 for monthly data, otherwise the interval length in days.
		int intervalSize = 1;
		
		if (cIFWCKms.ciKmsInterval > 0) {
			
			intervalSize = cIFWCKms.ciKmsInterval;
		}
		
		return intervalSize;
	}

	// Kms header with name and date range

	public String getKmsSet1Title() {

		// Joins name and date range as "name, from - to"; fields are used as stored, so a null
		// field appears as "null".
		return cIFWCKms.csKmsSet1Name + ", " + cIFWCKms.csKmsSet1FromDate + " - " + cIFWCKms.csKmsSet1ToDate;
	}

	public String getKmsSet2Title() {

		return cIFWCKms.csKmsSet2Name + ", " + cIFWCKms.csKmsSet2FromDate + " - " + cIFWCKms.csKmsSet2ToDate;
	}
}
