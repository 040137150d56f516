/*
 * Kaplan–Meier survival estimates are computed for one or two sets of tagged animals, and the rows
 * go to a CSV file, a progress file and a graph data file. doSurvivalAnalysis runs
 * SurvivalSet.analyse on each set, and analyse steps one day at a time from the analysis start
 * date, closing an interval every analysisInterval days or at each monthly boundary. Each closed
 * interval adds an entry to parallel lists of deaths, animals at risk, survival and two variances.
 * When two sets are chosen, those lists feed log-rank chi-squares and Z scores. The outer fields
 * for panel and dates are shared, so set 1 must be analysed before set 2.
 */
package ranges;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Holds the panel and the per-set analysis dates that SurvivalSet instances read and write. Those
 * instances are inner, non-static objects, so each one sees the outer fields of this object.
 */
public class KaplanMeierSurvival {


    /**
     * Returns true once both files are written and closed, and false if any exception reaches the
     * catch. The first output text field names the graph file and the second names the CSV file. A
     * set that analyse aborts still returns here normally, and its lists are then empty.
     */
    public boolean doSurvivalAnalysis(ModellingAnalysisPanel analysisPanel) {
        BufferedWriter kmsCsvBufferedWriter = null;
	BufferedWriter kmsGraphBufferedWriter = null;
        

		try {
                                    
                    modellingAnalysisPanel = analysisPanel;
                    // FileWriter truncates an existing file, so each run replaces both outputs.
                    kmsCsvBufferedWriter = new BufferedWriter(new FileWriter(modellingAnalysisPanel.outputPanel.jTextFieldOutFile2.getText()));
                    kmsGraphBufferedWriter = new BufferedWriter(new FileWriter(modellingAnalysisPanel.outputPanel.jTextFieldOutFile1.getText()));
 
                    // Selection index 0 keeps the interval at 0, which means calendar months. Any
                    // other index reads a day count from the text field, and a non-numeric entry
                    // throws NumberFormatException, which the outer catch handles.
                    int analysisInterval = 0;
                    if (modellingAnalysisPanel.jComboBoxInterval.getSelectedIndex() > 0) {
                        analysisInterval = Integer.parseInt(modellingAnalysisPanel.jTextFieldInterval.getText());
                    }

                    //****************************  Set 1  *********************
                    SurvivalSet survivalSet1 = new SurvivalSet();
                    
                    // Set 1 must run first because set 2 can copy set1AnalysisStartDate and
                    // set1AnalysisEndDate, which this call stores.
                    survivalSet1.analyse(1, modellingAnalysisPanel.inFileSurvival1.csInFileName,
                                    modellingAnalysisPanel.kmSet1AnalysisSelectionPanel.csRangeSelStr, 
                                    analysisInterval, kmsCsvBufferedWriter);
                    survivalSet1.outputGraphData(kmsGraphBufferedWriter);
                    // intervalCounter is one past the number of closed intervals, so subtracting 1
                    // gives the count of intervals in the lists.
                    int totalIntervals = survivalSet1.intervalCounter - 1;

                    int totalSets = 1;
                    //****************************  And Set 2  *********************
                    if (modellingAnalysisPanel.jListKmsOptions.getSelectedIndex() == 1) {
                        SurvivalSet survivalSet2 = new SurvivalSet();

                        survivalSet2.analyse(2, modellingAnalysisPanel.inFileSurvival2.csInFileName, 
                                        modellingAnalysisPanel.kmSet2AnalysisSelectionPanel.csRangeSelStr, 
                                        analysisInterval, kmsCsvBufferedWriter);
                        survivalSet2.outputGraphData(kmsGraphBufferedWriter);
                        // The graph header gives the longer of the two sets as the interval count.
                        totalIntervals = Math.max(survivalSet1.intervalCounter, survivalSet2.intervalCounter) - 1;
                        totalSets = 2;


                    //****************************  Now do Log Rank Chi square *********************
                       int totalIterations = Math.min(survivalSet1.intervalCounter, survivalSet2.intervalCounter) - 1;
                       // EX is the expected deaths in set 2. V1 and V2 are two variance sums for
                       // the log-rank statistic, and V2 carries the (n-d)/(n-1) correction.
                       float EX = 0;
                       float V1 = 0;
                       float V2 = 0;
                       int observedDeaths2 = 0;
                       int totalDeaths = 0;
                       // Only intervals present in both sets are compared, and index i is the same
                       // interval position in each set's lists. Intervals where neither set has
                       // animals at risk add nothing.
                       for (int index=0;index < totalIterations; index++) {
                           // expected deaths of set 2 and variances, per interval
                           int combinedDeaths = (survivalSet1.deaths.get(index) + survivalSet2.deaths.get(index));
                           int combinedEntries = (survivalSet1.entries.get(index) + survivalSet2.entries.get(index));
                           if (combinedEntries > 0) {
                               observedDeaths2 += survivalSet2.deaths.get(index);
                               totalDeaths += combinedDeaths;
                               // Example for one interval: n1=10, n2=10, d1=1, d2=3 gives
                               // combinedDeaths 4 and combinedEntries 20, so EX gains 4*10/20=2,
                               // V1 gains 4*100/400=1 and V2 gains 4*100*16/(19*400)≈0.842.
                               EX = EX + ((float) (combinedDeaths * survivalSet2.entries.get(index))/combinedEntries);
                               V1 = V1 + ((float)(combinedDeaths * survivalSet1.entries.get(index) * survivalSet2.entries.get(index))/
                                       (combinedEntries * combinedEntries));
                               // With a single animal at risk the (n-1) divisor would be zero, so
                               // that interval is left out of V2.
                               if (combinedEntries > 1) {
                                    V2 = V2 + ((float)(combinedDeaths * survivalSet1.entries.get(index) * survivalSet2.entries.get(index)*(combinedEntries - combinedDeaths))/
                                        ((combinedEntries - 1) * combinedEntries * combinedEntries));
                               }
                           }                           
                       }
                       // Carrying on from the example with observed deaths of 3: C1 = 1/0.842 ≈
                       // 1.19 and C2 = 1/1 = 1. Float division by a zero sum gives Infinity or NaN
                       // rather than throwing.
                       float C1 = ((observedDeaths2 - EX)*(observedDeaths2 - EX))/V2;
                       float C2 =  ((observedDeaths2 - EX)*(observedDeaths2 - EX))/V1;
                       // C3 uses expected deaths in both sets, EX for set 2 and totalDeaths-EX for
                       // set 1. In the example that is (3-2)² * (1/2+1/2) = 1.
                       float C3 = ((observedDeaths2 - EX)*(observedDeaths2 - EX))*((1/EX) + (1/(totalDeaths - EX)));
                       
                       kmsCsvBufferedWriter.write("          ,          ,          ,          ,          ,          ,          ,          ,          ,          ,          ," +  "       " + endl);
                       kmsCsvBufferedWriter.write("Log rank chi-squares," + "          " + "1 d.f.:," + Err.formatRadaFloat(C1) + "," + Err.formatRadaFloat(C2) + "," + Err.formatRadaFloat(C3) + ",          ,          ,          ,          ,          ,          ," +  "       "
                       + endl);
                       Err.addToProgressFile("Log rank chi-square values with 1 d.f.: " + Err.formatRadaFloat(C1) + ", " +
                               Err.formatRadaFloat(C2) + " and " + Err.formatRadaFloat(C3));
                        
                       
                    //****************************  And Standard Errors *********************       
                    // Z =  difference in two survival estimates / SE of difference in two survival estimates.
                        int lastIteration = totalIterations - 1;
                        // lastIteration is the last interval the two sets share. The Z line is
                        // only written when both Cox/Oakes variances there are positive, and a
                        // Cox/Oakes variance of 0 marks an interval that had no animals at risk.
                        if (lastIteration > -1 && survivalSet1.coxOakes.get(lastIteration) > 0 && 
                                survivalSet2.coxOakes.get(lastIteration) > 0) {
             
                            // The same survival difference is divided by two standard errors,
                            // first from the summed Greenwood variances and then from the summed
                            // Cox/Oakes variances.
                            kmsCsvBufferedWriter.write("Z for difference between," + 
                                Err.formatRadaFloat(survivalSet1.survival.get(lastIteration)) + ",and," + 
                                Err.formatRadaFloat(survivalSet2.survival.get(lastIteration)) + ":," + 
                                Err.formatRadaFloat((survivalSet1.survival.get(lastIteration) - survivalSet2.survival.get(lastIteration)) / 
                                (float) Math.sqrt(survivalSet1.greenwood.get(lastIteration) + survivalSet2.greenwood.get(lastIteration))) + "," + "(Greenwood),"  + 
                                Err.formatRadaFloat((survivalSet1.survival.get(lastIteration) - survivalSet2.survival.get(lastIteration)) / 
                                (float) Math.sqrt(survivalSet1.coxOakes.get(lastIteration) + survivalSet2.coxOakes.get(lastIteration))) + "," + "(Cox/Oakes),"  + 
                                "          ,          ,          ," + "       " + endl);

                            Err.addToProgressFile("\nZ for difference between " + Err.formatRadaFloat(survivalSet1.survival.get(lastIteration)) + " and " +
                                Err.formatRadaFloat(survivalSet2.survival.get(lastIteration)) + ": " + 
                                Err.formatRadaFloat((survivalSet1.survival.get(lastIteration) - survivalSet2.survival.get(lastIteration)) / 
                                (float) Math.sqrt(survivalSet1.greenwood.get(lastIteration) + survivalSet2.greenwood.get(lastIteration))) + " (Greenwood) and " +
                                Err.formatRadaFloat((survivalSet1.survival.get(lastIteration) - survivalSet2.survival.get(lastIteration)) / 
                                (float) Math.sqrt(survivalSet1.coxOakes.get(lastIteration) + survivalSet2.coxOakes.get(lastIteration))) + " (Cox/Oakes)");
                        }
                    }

    //****************************  And now add to the head and tail of the graph file *********************     
                        DateTimeFormatter df2 = DateTimeFormat.forPattern("dd/MM/yyyy");               
                        // "-1" and a blank line close the per-set interval lines that
                        // outputGraphData wrote.
                        kmsGraphBufferedWriter.write("-1" + endl + endl);
                           
                        // Header tokens are space-separated: interval, intervals, sets, then name,
                        // start and end for each set, closed by "801 ". Spaces in file names
                        // become &nbsp; so each name stays one token.
                        kmsGraphBufferedWriter.write("~ 801 " + analysisInterval + " " +
                            totalIntervals + " " + totalSets + " " + Err.getFilenameWithoutExtension(modellingAnalysisPanel.inFileSurvival1.csInFileName).replace(" ", "&nbsp;") + " " +
                            df2.print(set1AnalysisStartDate) + " " + df2.print(set1AnalysisEndDate) + " ");
                        // totalSets becomes 2 only inside the set-2 branch, and only then do the
                        // set-2 dates hold values.
                        if (totalSets > 1) {
                            kmsGraphBufferedWriter.write(Err.getFilenameWithoutExtension(modellingAnalysisPanel.inFileSurvival2.csInFileName).replace(" ", "&nbsp;") + " " + df2.print(set2AnalysisStartDate)+ " " + df2.print(set2AnalysisEndDate) + " ");
                        }
                        kmsGraphBufferedWriter.write("801 ");
                        
			// Both writers are closed before returning true. The finally block then closes them
			// again through Err.closeQuietly.
			kmsGraphBufferedWriter.close();
                      
                        kmsCsvBufferedWriter.close();

                        
                        return true;
		}
		catch(Exception ex){
			Err.boxUser("Exception in SurvivalSet.analyse \n" + ex);
			return false;
		}
		finally {
			// This also runs on the exception path, so a file opened before a failure still gets
			// closed.
			Err.closeQuietly(kmsGraphBufferedWriter);
			Err.closeQuietly(kmsCsvBufferedWriter);
		}
	}

	
		
// *****************************************************************
//   surviving tagged animals on successive dates
// *****************************************************************
    public class SurvivalSet {

        /**
         * Writes one graph line: the number of closed intervals, then a survival, Greenwood
         * variance and Cox/Oakes variance triple for each interval, in order. An IOException is
         * only reported, so the caller goes on to write the rest of the file.
         */
        protected void outputGraphData (BufferedWriter kmsGraphBufferedWriter) {
           
           try {
               kmsGraphBufferedWriter.write((intervalCounter - 1) + " ");
               for (int i = 0; i < (intervalCounter - 1); i++) {
                   kmsGraphBufferedWriter.write(survival.get(i) + " " + greenwood.get(i) + " " + coxOakes.get(i) + " ");
               }
               kmsGraphBufferedWriter.write(endl);
               
           } catch (IOException ex) {
               Err.boxUser("IOException in SurvivalSet.outputGraphData \n" + ex);
           }
        }
        
        /**
         * Starts from the earliest animal start date. For set 2, option 1 takes the picker date
         * and option 2 copies set 1's start. For set 1, option 1 takes the picker date.
         */
        private LocalDate getAnalysisStartDate(int set, LocalDate firstStartDate, LocalDate lastEndDate) {

                LocalDate startDate = firstStartDate;
                if (set > 1) {
                    if (modellingAnalysisPanel.jComboBoxSet2StartTimeType.getSelectedIndex() == 1) {
                        startDate = new LocalDate(modellingAnalysisPanel.jDatePickerSet2StartDate.getDate());
                    } else if (modellingAnalysisPanel.jComboBoxSet2StartTimeType.getSelectedIndex() == 2) {
                        startDate = set1AnalysisStartDate;
                    }
                } else {
                    if (modellingAnalysisPanel.jComboBoxSet1StartTimeType.getSelectedIndex() == 1) {
                        startDate = new LocalDate(modellingAnalysisPanel.jDatePickerSet1StartDate.getDate());
                    }
                }
                // A start before the first animal or after the last end date falls back to the
                // first animal start date. That keeps the later do-while walk from firstStartDate
                // to the start date finite.
                if (startDate.isBefore(firstStartDate)) {
                     startDate = firstStartDate;
                     Err.addToProgressFile("   *** analysis set " + set + " start date before animal start date: using animal start date for analysis\n");
                }
                if (startDate.isAfter(lastEndDate)) {
                    startDate = firstStartDate;
                    Err.addToProgressFile("   *** analysis set " + set + " start date after animal end date! Using animal start date for analysis\n");
                }
                return startDate;
        }
                
        /**
         * Starts from the latest animal end date. For set 2, option 1 takes the picker date,
         * option 2 takes the start plus a day count and option 3 copies set 1's end. For set 1,
         * options 1 and 2 work the same way.
         */
        private LocalDate getAnalysisEndDate(int set, LocalDate firstStartDate, LocalDate lastEndDate) {

            LocalDate endDate = lastEndDate;
            if (set > 1) {
                if (modellingAnalysisPanel.jComboBoxSet2EndTimeType.getSelectedIndex() == 1) {
                    endDate = new LocalDate(modellingAnalysisPanel.jDatePickerSet2EndDate.getDate());
                } else if (modellingAnalysisPanel.jComboBoxSet2EndTimeType.getSelectedIndex() == 2) {
                    // This needs set2AnalysisStartDate, which analyse assigns before calling here.
                    // For example, a duration of 30 gives an end date 30 days after the start.
                    endDate = (set2AnalysisStartDate.plusDays(Integer.parseInt(modellingAnalysisPanel.jTextFieldSet2DurationDays.getText())));
                } else if (modellingAnalysisPanel.jComboBoxSet2EndTimeType.getSelectedIndex() == 3) {
                    endDate = set1AnalysisEndDate;
                }
            } else {
                if (modellingAnalysisPanel.jComboBoxSet1EndTimeType.getSelectedIndex() == 1) {
                    endDate = new LocalDate(modellingAnalysisPanel.jDatePickerSet1EndDate.getDate());
                } else if (modellingAnalysisPanel.jComboBoxSet1EndTimeType.getSelectedIndex() == 2) {
                    endDate = (set1AnalysisStartDate.plusDays(Integer.parseInt(modellingAnalysisPanel.jTextFieldSet1DurationDays.getText())));
                }
            }
            if (endDate.isAfter(lastEndDate)) {
                endDate = lastEndDate;
                Err.addToProgressFile("   *** analysis set " + set + " end date after animal end date: using animal end date for analysis\n");
            }
            // An end before the first animal start is replaced by lastEndDate, not by the start
            // date.
            if (endDate.isBefore(firstStartDate)) {
                endDate = lastEndDate;
                Err.addToProgressFile("   *** analysis set " + set + " end date after animal start date! Using animal start date for analysis\n");
            }
            return endDate;
        }
            
		
	
	/**
	 * Day counters are cleared by estimateSurvival before each day. The pre-start pass in analyse
	 * skips this so its counts add up over every day before the start.
	 */
	protected void initialiseDayValues() {		
		dayAdded = 0;
		dayLost = 0;
                dayLived = 0;
		dayDied = 0;
	}
		
	/**
	 * intervalSurvival and intervalGreenwood are not cleared here. They therefore carry cumulative
	 * values across all intervals.
	 */
	protected void initialiseIntervalValues() {		
		intervalAdded = 0;
		intervalLost = 0;
		intervalExits = 0;
                intervalDied = 0;
	}
	
        
	/**
	 * Monthly interval ends are counted from the analysis start, not from the previous end. With a
	 * start on day 15, interval 1 ends on day 14 of the next month, and interval 2 ends on day 14
	 * of the month after that.
	 */
	private LocalDate getLastIntervalDay(LocalDate analysisStartDate) {		
                return (analysisStartDate.plusMonths(intervalCounter).minusDays(1));
        }
		
	private LocalDate incrementDate(LocalDate date) {		
                return (date.plusDays(1));
        }
		
	/**
	 * Adds into the day counters rather than setting them, so each caller decides when to reset.
	 */
	private void accumlateFatesForDay(InFileWithCoords survivalInFile, LocalDate operatingDate) {		
		for (int rangeNum = 0; rangeNum < survivalInFile.ciNumRangesInFile; rangeNum++) {
			Range range = (Range)survivalInFile.cvRanges.elementAt(rangeNum);
                        // Ranges that are not selected, or that have no survival start date, are
                        // skipped.
                        if (survivalInFile.isRangeSelected(rangeNum) && range.survivalStartDate != null) {
                            if (range.survivalStartDate.equals(operatingDate)) {
                                dayAdded += 1;
                            }
                            if (range.survivalEndDate.equals(operatingDate)) {
                                // Fate codes: 1 counts as lost, or as dead when the lost-as-dead
                                // box is ticked. 3 counts as dead and 2 as lived (censored alive).
                                // Any other code adds nothing, though the animal was still counted
                                // as added.
                                switch (range.ciLabelFateCode) {
                                    case 1:
                                        if (modellingAnalysisPanel.jCheckBoxLostAsDead.isSelected()) {
                                            dayDied += 1;
                                        } else {
                                            dayLost += 1;
                                        }
                                        break;
                                    case 3:
                                        dayDied += 1;
                                        break;
                                    case 2:
                                        dayLived += 1;
                                        break;
                                }
                            }
			}
		}
	}
		
				
	/**
	 * Handles one day. It updates the day, interval and whole-analysis counts, applies the
	 * Kaplan–Meier factor, and closes the interval when its last day is reached.
	 */
	private void estimateSurvival(InFileWithCoords survivalInFile, LocalDate analysisStartDate, 
                LocalDate operatingDate, BufferedWriter kmsCsvBufferedWriter) {
		
		
            try {
		initialiseDayValues();
                accumlateFatesForDay(survivalInFile, operatingDate);		
		
		intervalAdded += dayAdded;
		analysisAdded += dayAdded;
                intervalDied += dayDied;
		analysisDied += dayDied;
		intervalExits += (dayLived + dayLost);
		analysisExits += (dayLived + dayLost);
		intervalLost += dayLost;
		analysisLost += dayLost;
		// tagDays adds the animals at risk at the start of this day, before today's changes.
		tagDays += animalsRemaining;

                // Today's deaths are divided by the animals at risk from before today, so animals
                // added today are not at risk until tomorrow. Example: 20 at risk and 2 deaths
                // multiply survival by 0.9 and add 2/(20*18)≈0.0056 to the Greenwood sum.
                if (animalsRemaining > 0) {
                    intervalSurvival  = (float)((double)intervalSurvival * 
                            (1 - ((double)dayDied / animalsRemaining)));
                    if (animalsRemaining - dayDied > 0) {
                        // When every animal at risk dies, the Greenwood denominator would be zero,
                        // so the term is left out.
                        intervalGreenwood = (float) (intervalGreenwood + ((double)dayDied / 
                                (animalsRemaining * (animalsRemaining - dayDied))));
                    }
                }
                
		// Every exit leaves the risk set, whatever its fate, and additions join it.
		animalsRemaining = animalsRemaining + (dayAdded - dayDied - dayLost - dayLived);
		
		// A day-based interval closes every analysisInterval days only; a monthly one (0) at the
		// month boundary from getLastIntervalDay.
		if (analysisInterval > 0 ? dayCounter == analysisInterval : 
                        operatingDate.equals(getLastIntervalDay(analysisStartDate))) {              
                                          
                    
                        // deaths and entries grow by one for each closed interval, in step with
                        // survival, greenwood and coxOakes.
                        deaths.add(intervalDied); 
                        // Works back to the animals present at the start of the interval. Example:
                        // 20 at start, 3 added, 2 dead and 1 exit leave 20 remaining, and
                        // (20+2+1)-3 = 20.
                        int animalsEntered = (animalsRemaining + intervalDied + intervalExits) - intervalAdded;
                        entries.add(animalsEntered); 

            	        DateTimeFormatter df2 = DateTimeFormat.forPattern("dd/MM");
			kmsCsvBufferedWriter.write(intervalCounter + "," + df2.print(operatingDate) + "," + 
                                animalsEntered + "," + animalsRemaining + "," + intervalDied + "," + intervalLost + "," + 
				(intervalExits - intervalLost) + "," + intervalAdded + "," + Err.formatRadaFloat(intervalSurvival) + ",");
                        
                        Err.addToProgressFile("\n" + Err.rightPad(intervalCounter, 6) + Err.rightPad(df2.print(operatingDate), 7) + 
                                Err.rightPad(animalsEntered, 6) + Err.rightPad(animalsRemaining, 4) + Err.rightPad(intervalDied, 5) + Err.rightPad(intervalLost, 5) + 
				Err.rightPad((intervalExits - intervalLost), 6) + Err.rightPad(intervalAdded, 4) + 
                                Err.rightPad(Err.formatRadaFloat(intervalSurvival), 9));

                        // intervalCounter-2 indexes the previous interval's survival, because the
                        // current one is not yet in the list.
                        float previousSurvival = 1;
                        if (intervalCounter > 1) { previousSurvival = survival.get(intervalCounter - 2);}
                        if (previousSurvival > 0) {
                            // Interval mortality. Example: 0.72 after 0.8 gives 1 - 0.9 = 0.1. With
                            // no survival before it, "-" holds the column's place.
                            kmsCsvBufferedWriter.write(Err.formatRadaFloat((1 - (intervalSurvival / previousSurvival))) + ",");  
                            Err.addToProgressFile(Err.rightPad(Err.formatRadaFloat((1 - (intervalSurvival / previousSurvival))), 9));
                        } else {
                            kmsCsvBufferedWriter.write("-,");
                            Err.addToProgressFile("-        ");
                        }
                        // Greenwood variance is the cumulative survival squared times the
                        // cumulative sum. Example: 0.9² * 0.0056 ≈ 0.0045.
                        float adjustedIntervalGreenwood = intervalSurvival * intervalSurvival * intervalGreenwood;
			kmsCsvBufferedWriter.write(Err.formatRadaFloat(adjustedIntervalGreenwood) + ",");                 
                        Err.addToProgressFile(Err.rightPad(Err.formatRadaFloat(intervalSurvival * intervalSurvival * intervalGreenwood), 10));
    
                        survival.add(intervalSurvival);
                        greenwood.add(adjustedIntervalGreenwood);
                        // Cox/Oakes variance is S²(1-S)/N, with N the animals at the interval
                        // start. Example: 0.81*0.1/20 ≈ 0.004. An interval with nobody entering
                        // stores 0, which the Z test treats as unusable.
                        if (animalsEntered > 0) {
                            kmsCsvBufferedWriter.write(Err.formatRadaFloat((intervalSurvival * intervalSurvival) * 
                                (1 - intervalSurvival) / animalsEntered) + endl);
                            Err.addToProgressFile(Err.rightPad(Err.formatRadaFloat((intervalSurvival * intervalSurvival) * 
                                (1 - intervalSurvival) / animalsEntered), 9));
                            coxOakes.add((intervalSurvival * intervalSurvival) * 
                                (1 - intervalSurvival) / animalsEntered);
                        } else {
                            kmsCsvBufferedWriter.write("-" + endl);
                            Err.addToProgressFile("-        ");
                            coxOakes.add(0f);
                        }
                        
                        // Resetting dayCounter to 0 works because analyse adds 1 straight after
                        // this call, so the next interval again counts from 1.
                        initialiseIntervalValues();
			dayCounter = 0;
			intervalCounter += 1;
		}		
            }
            catch(IOException ex){
                Err.boxUser("IOException in SurvivalSet.analyse \n" + ex);
            }
	}
		     
	
	/**
	 * Reads and filters the survival file, sets and stores the analysis dates, tallies fates
	 * before the start, then walks the days to the end date or until no animals remain. It ends
	 * with a totals row. Each failure throws InterruptedException, so the method returns early
	 * with no interval rows written.
	 */
	private void analyse(int set, String survivalFileName, String rangeSelectionString, int analysisInterval, 
                BufferedWriter kmsCsvBufferedWriter) {
		
             try {  
                 this.analysisInterval = analysisInterval;
                 AnalysisInFileWithCoords analysisInFile = new AnalysisInFileWithCoords(survivalFileName);
		 // The three checks abort in order: the file cannot be read, no ranges pass the selection,
		 // or there are no usable start and end dates.
		 if (!analysisInFile.readInFileWithCoords("survival")) {
                    throw new InterruptedException();
                 }

                 int fiNumSelectedRanges = analysisInFile.applySelectionCriteriaRanges(rangeSelectionString);
                 if (fiNumSelectedRanges == 0) {
                    throw new InterruptedException();
                 }
                                  
                 // setSurvivalDates returns how many ranges it could not use.
                 int ignoredRanges = analysisInFile.setSurvivalDates();
                 if (ignoredRanges > 0) {
                     Err.addToProgressFile("   *** " + ignoredRanges + 
                         " range(s) will be ignored as they have badly set dates or an unknown fate code.\n");     
                 }
                 if (analysisInFile.firstStartDate == null || analysisInFile.lastEndDate == null) {
                     Err.boxUser("There was no valid start or end date range for survival file " + 
			    survivalFileName + " - please check the values.");
                    throw new InterruptedException();
                 }
                    
                 // The start date is stored before getAnalysisEndDate runs, because the duration
                 // option reads it from the outer field.
                 LocalDate analysisStartDate = getAnalysisStartDate(set, analysisInFile.firstStartDate, 
                         analysisInFile.lastEndDate);    
                 if (set > 1) {
                     set2AnalysisStartDate = analysisStartDate;
                 } else {
                     set1AnalysisStartDate = analysisStartDate;
                 }
                
                 LocalDate analysisEndDate = getAnalysisEndDate(set, analysisInFile.firstStartDate, 
                         analysisInFile.lastEndDate);    
                 if (set > 1) {
                     set2AnalysisEndDate = analysisEndDate;
                 } else {
                     set1AnalysisEndDate = analysisEndDate;
                 }
                 
            	 DateTimeFormatter df2 = DateTimeFormat.forPattern("dd/MM/yyyy");
                 File survivalFile = new File(survivalFileName);
                 // Only set 1 gets the extra leading cell, so set 2's block follows set 1's rows
                 // in the same CSV.
                 if (set < 2) {
                    kmsCsvBufferedWriter.write("          ,");
                 }
                 kmsCsvBufferedWriter.write( "          ,          ,          ,          ,          ,          ,          ,          ,          ,          ,       ,       " + endl);
                 kmsCsvBufferedWriter.write("File:," + survivalFile.getName() + ",,Dates:," + df2.print(analysisStartDate) + 
                                ", to, " + df2.print(analysisEndDate) + ",,,,,," + endl);
                 Err.addToProgressFile("Analysing survival file:\n   " + survivalFileName + "\n");
                 Err.addToProgressFile("   between " + df2.print(analysisStartDate) + 
                                " and " + df2.print(analysisEndDate) + "\n");
                        
                        
    //****************************  Now calc any deaths etc before the start date *********************                     
                 LocalDate operatingDate = analysisStartDate;
                 // Every day from the first animal start up to the day before the analysis start
                 // is tallied. Nothing is reset in between, so the day counters end up as totals
                 // for the whole pre-start period.
                 if (analysisInFile.firstStartDate.isBefore(analysisStartDate)) {
                     operatingDate = analysisInFile.firstStartDate;
     		     do {
			 accumlateFatesForDay(analysisInFile, operatingDate);
                         operatingDate = incrementDate(operatingDate);
                     }
                     while (operatingDate.isBefore(analysisStartDate));
                 } else {
                     // Here the analysis start equals the first animal start, because
                     // getAnalysisStartDate never returns an earlier date. That day is tallied
                     // now, so the main loop begins on the following day.
                     accumlateFatesForDay(analysisInFile, operatingDate);
                     operatingDate = incrementDate(operatingDate);
                 }
                 // Deaths and censorings before the start are reported separately and never enter
                 // the survival product.
                 if ((dayDied + dayLived + dayLost) > 0) {
                    beforeStartDied = dayDied;
                    beforeStartCensored = dayLived + dayLost;
                    Err.addToProgressFile("   losses before start: " + dayDied + " dead, " + (dayLived + dayLost) + " censored.\n");
                    kmsCsvBufferedWriter.write("Before start:," + dayDied + " dead," + (dayLived + dayLost) + " censored," + 
                                "          ,          ,          ,          ,          ,          ,          ,          ,       " + endl);
                 }
                 // The starting risk set is everything added before the start, minus everything
                 // that left.
                 animalsRemaining = dayAdded - (dayDied + dayLived + dayLost);
                        
    //****************************  Now calc the first detail and write headers *********************   
                 String intervalUnit = "Months";
                 // 0 gives months, 7 gives weeks, 1 gives days, and any other value gives "N
                 // Days". The progress-file header still labels the first column Month.
                 if (analysisInterval > 0) {
                     if (analysisInterval == 7) { intervalUnit = "Weeks";  
                     } else if (analysisInterval == 1) { intervalUnit = "Days"; 
                     } else { intervalUnit = analysisInterval + " Days"; }
                 }
                        
                 kmsCsvBufferedWriter.write("          ,          ,          ,          ,          ,          ,          ,          ,          ,          ,          ,       " + endl);
                 kmsCsvBufferedWriter.write("Interval," + ",Present At,"  + ",,Censor,," + "," + "Survival" + ",,Variance" + endl);
                 kmsCsvBufferedWriter.write("(" + intervalUnit + ")" + ",Ending,Start,End,Dead" + "," + "Lost,Lived,Add" + ",Total,Decrease,Greenwood,Cox/Oakes" + endl);

                 Err.addToProgressFile("\n\n             Present at     Censor         Survival          Variance");
                 Err.addToProgressFile("\nMonth Ending Start End Dead Lost Lived Add Total    Decrease Greenwood Cox/Oakes");
		 // The do-while always processes at least one day, even when no animals remain at the
		 // start.
		 do {
                     estimateSurvival(analysisInFile, analysisStartDate, operatingDate, kmsCsvBufferedWriter);

                     operatingDate = incrementDate(operatingDate); 
                     dayCounter += 1;
                 }
                 while (!operatingDate.isAfter(analysisEndDate) && animalsRemaining > 0); /* finish at the end date or when no animals remain */
                        
                        
                 // The totals row shows the cumulative survival from intervalSurvival, even if the
                 // last interval was not closed before the loop stopped.
                 kmsCsvBufferedWriter.write( " ,,," + animalsRemaining + "," +
                          	analysisDied + "," + analysisLost + ","	+ (analysisExits - analysisLost) + "," + 
				analysisAdded + ","	+ Err.formatRadaFloat(intervalSurvival) + 
                                "," + Err.formatRadaFloat(1 - intervalSurvival) + ","	+ 
                                Err.formatRadaFloat(intervalSurvival * intervalSurvival * intervalGreenwood) + "," );

                 Err.addToProgressFile("\n--------------------------------------------------------------------------------");
		 Err.addToProgressFile("\n                   " + Err.rightPad(animalsRemaining, 4) + 
                          	Err.rightPad(analysisDied, 5) + Err.rightPad(analysisLost, 5) + Err.rightPad((analysisExits - analysisLost), 6) + 
				Err.rightPad(analysisAdded, 4) + Err.rightPad(Err.formatRadaFloat(intervalSurvival), 9) + 
                                Err.rightPad(Err.formatRadaFloat(1 - intervalSurvival), 9) + 
                                Err.rightPad(Err.formatRadaFloat(intervalSurvival * intervalSurvival * intervalGreenwood), 10));
                        
                        
		 // This Cox/Oakes figure divides by the animals remaining at the end, where the interval
		 // rows divide by those present at each interval start.
		 if (animalsRemaining > 0) {
                    kmsCsvBufferedWriter.write(Err.formatRadaFloat((intervalSurvival * intervalSurvival) * 
                            (1 - intervalSurvival) / animalsRemaining) + endl);
                    Err.addToProgressFile(Err.rightPad(Err.formatRadaFloat((intervalSurvival * intervalSurvival) * 
                        (1 - intervalSurvival) / animalsRemaining), 9));
	         } else {
                     kmsCsvBufferedWriter.write("-" + endl);
                     Err.addToProgressFile("-         ");
	   	}        
		// Tag days sums the animals at risk over every processed day.
		kmsCsvBufferedWriter.write("Tag days:," +  tagDays + ",,,,,,,,,," + endl);
                Err.addToProgressFile("\nTag days: " + tagDays + "\n\n");
             }
                    
             catch(InterruptedException interruptedExcep) {
                 try {
		    System.out.println ("Analysis stopped by Cancel or Exception");
		 }
                 catch(Exception e2){
		    System.out.println ("Exception in InterruptedException in SurvivalSet.analyse, prob just trying to shut something not openened yet\n" + e2);
                 }
             }
                    
             catch(IOException ex){
                 Err.boxUser("IOException in SurvivalSet.analyse \n" + ex);
             }
             
             catch(Exception ex) {
                 Err.boxUser("in SurvivalSet.analyse \n" + ex);
             }
	}
        
                
	/**
	 * Day counters are filled by accumlateFatesForDay and summed into the interval and analysis
	 * totals.
	 */
	public int dayAdded = 0;
	public int dayLost = 0;
        public int dayLived = 0;
        public int dayDied = 0;
        
        /**
         * These hold the deaths and censorings counted before the analysis start date.
         */
        public int beforeStartDied = 0;
        public int beforeStartCensored = 0;
        
        /**
         * This is the cumulative Kaplan–Meier survival. It starts at 1 and is never reset, so at
         * each interval close it gives survival from the analysis start.
         */
        public float intervalSurvival = 1f;
        /**
         * This is the running Greenwood sum of d/(n(n-d)) over all days. The variance is this sum
         * times the survival squared.
         */
        public float intervalGreenwood = 0f;
        
	public int intervalAdded = 0 ;     
	public int intervalLost = 0;
	public int intervalExits = 0;
	public int intervalDied = 0;
	
	public int analysisAdded = 0;
	public int analysisLost = 0;        
	public int analysisExits = 0;
	public int analysisDied = 0;
		
	/**
	 * dayCounter starts at 1 so the first processed day counts as day 1 of the first interval.
	 */
	public int dayCounter = 1;
	/**
	 * intervalCounter is the number of the interval now open, so it is always one more than the
	 * entries in each list.
	 */
	public int intervalCounter = 1;
	public int tagDays = 0;
	/**
	 * analyse overwrites this with the size of the starting risk set before the daily loop reads
	 * it.
	 */
	public int animalsRemaining = -1;
	public int lastIntervalDay = -1;
        /**
         * analysisInterval holds a day length for each interval, and 0 selects calendar months.
         */
        public int analysisInterval = 0;
		
	/**
	 * These five lists run in parallel: index i describes closed interval i+1. deaths and entries
	 * feed the log-rank sums, and the other three feed the graph and the Z scores.
	 */
	List <Integer> deaths = new ArrayList<>();  
	List <Integer> entries = new ArrayList<>(); 
        List <Float> survival = new ArrayList<>(); 
        List <Float> greenwood = new ArrayList<>(); 
        List <Float> coxOakes = new ArrayList<>(); 

	}


        /**
         * endl is the platform line separator, used for every line written to both output files.
         */
        String endl = System.getProperty("line.separator");
        /**
         * Set 1's dates are written by its analyse call and read by set 2's date options and by
         * the graph header.
         */
        LocalDate set1AnalysisStartDate = null;
        LocalDate set2AnalysisStartDate = null;
        LocalDate set1AnalysisEndDate = null;
        LocalDate set2AnalysisEndDate = null;
        /**
         * modellingAnalysisPanel is assigned at the start of doSurvivalAnalysis. SurvivalSet reads
         * it for file names, selections, date options and the lost-as-dead choice.
         */
        ModellingAnalysisPanel modellingAnalysisPanel;

}
