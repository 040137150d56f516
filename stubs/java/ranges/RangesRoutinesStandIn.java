package ranges;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

/**
 * A stand-in for the analysis engine ranges_routines.exe, the maker's separate native program,
 * which can't be had. stubs/ranges_routines.exe runs it. Like the engine, it reads the command
 * file (Settings.commandFileName()), appends to the progress file and prints SUCCESS only when it
 * has written its outputs. It computes only the analysis the demonstration offers: convex
 * polygons (MONOPOL, main run 1) with 100% cores, selected cores (peeled polygons), cores at 5%
 * intervals (with the utilisation file) and incremental area analysis (with the incremental
 * file). Every other analysis is reported as not computed and ends without SUCCESS.
 */
public class RangesRoutinesStandIn {

	CommandFile commandFile = new CommandFile();
	InFileWithCoords inFile = new InFileWithCoords();
	AnalysisInFileWithCoords edgeFile = new AnalysisInFileWithCoords();
	double cdBuffer = 0;		// half a tracking resolution cell in file units, 0 = no buffer

	public static void main(String[] args) {
		RangesRoutinesStandIn standIn = new RangesRoutinesStandIn();
		boolean fbSuccess = false;
		try {
			fbSuccess = standIn.run();
		} catch (Throwable e) {
			standIn.fail("The analysis stopped: " + e);
		}
		if (fbSuccess)
			System.out.println("SUCCESS");
		System.out.flush();
		System.exit(0);
	}

	/**
	 * Writes a line to the progress file.
	 */
	void report(String asText) {
		Err.addToProgressFile(asText + "\n");
	}

	/**
	 * Writes why the run failed to the progress file and to stderr.
	 */
	void fail(String asText) {
		System.err.println(asText);
		report(asText);
	}

	boolean isFileNameSet(String asName) {
		return asName != null && !asName.equals("0") && !asName.equals("null") && !asName.equals("?");
	}

	/**
	 * Reads the command file and runs convex polygons; any other analysis is refused.
	 */
	boolean run() throws Exception {
		commandFile.setAllVariablesToDefault();
		commandFile.readCommandFile();
		if (!"MONOPOL".equals(commandFile.ccRepeatMode) || commandFile.ciMainRun != 1) {
			fail("The analysis engine stand-in does not compute this analysis (" + commandFile.ccRepeatMode +
				", main run " + commandFile.ciMainRun + ", option " + commandFile.ciContourOption + ").\n" +
				"Only convex polygons are computed by this stand-in for the analysis engine.");
			return false;
		}

		inFile.setInFileName(commandFile.ccInFile);
		if (!inFile.readInFileWithCoords("location")) {
			fail("Could not read the location file " + commandFile.ccInFile);
			return false;
		}
		inFile.applySelectionCriteriaRanges(commandFile.ccRangeSelStr);
		int fiBar = commandFile.ccLAVSelStr.indexOf('|');
		inFile.applySelectionCriteriaLocs(commandFile.ccLAVSelStr.substring(0, fiBar), commandFile.ccLAVSelStr.substring(fiBar + 1));
		if (commandFile.ciUseTrackingResForBuffer == 1)
			cdBuffer = inFile.ciLocResM / (double) inFile.ciScale / 2.0;

		// the output edge file takes the location file's labels and appendix, then its own type and cores
		edgeFile.copyInFileAppendixFrom(inFile);
		edgeFile.ciNumElementsInFile = 0;
		edgeFile.ciFileType = (commandFile.ciGridWidth == 0 || commandFile.ciContourOption == 0) ? 10 : 11;
		edgeFile.ciContourFileType = edgeFile.ciFileType == 11 ? commandFile.ciGridWidth : 0;
		edgeFile.csCoresInFile = commandFile.ccWhichCores;
		edgeFile.setCorePercents();
		edgeFile.ciNumCoresInFile = edgeFile.cvCorePercents.size();
		edgeFile.csFileTypeDescription = edgeFile.createFileTypeDescription();

		report("Convex polygons (" + edgeFile.csFileTypeDescription.trim() + ") for " + inFile.csInFileName);
		if (commandFile.ciIncrementOption == 4)
			return runIncremental();

		BufferedWriter fbwStats = null;
		if (commandFile.ciFileStats == 1 && isFileNameSet(commandFile.ccStatsFile)) {
			fbwStats = new BufferedWriter(new FileWriter(commandFile.ccStatsFile));
			if (commandFile.ciContourOption == 0) {
				fbwStats.write("\"ID\",\"AGE\",\"SEX\",\"MONTH\",\"YEAR\",\"FOC-E\",\"FOC-N\",\"LOC\",\"E\",\"N\",\"CENTRE-E\",\"CENTRE-N\",\"DIST(m)\"\n");
			} else if (commandFile.ciContourOption == 1) {
				fbwStats.write("\"ID\",\"AGE\",\"SEX\",\"MONTH\",\"YEAR\",\"FOC-E\",\"FOC-N\",\"CORE(%)\",\"LOCS\",\"AREA(ha)\",\"CENTRE-E\",\"CENTRE-N\"\n");
			} else {
				fbwStats.write("ID AGE SEX MONTH YEAR FOC-E FOC-N CORE AREA(ha)\n");
			}
		}

		int fiNumOutRanges = 0;
		for (int fiRangeNum = 0; fiRangeNum < inFile.ciNumRangesInFile; fiRangeNum++) {
			if (!inFile.isRangeSelected(fiRangeNum))
				continue;
			Vector<double[]> fvLocs = getSelectedLocs(fiRangeNum);
			if (fvLocs.size() < 3) {
				report("Range " + inFile.getLabelID(fiRangeNum) + " has fewer than 3 locations selected, no polygon");
				continue;
			}
			double[] fdCentre = calcPeelCentre(fvLocs, fiRangeNum);
			int fiOutRangeNum = fiNumOutRanges++;
			for (int fiCoreNum = 0; fiCoreNum < edgeFile.ciNumCoresInFile; fiCoreNum++) {
				int fiCore = edgeFile.getCoreFromCoreNum(fiCoreNum);
				Vector<double[]> fvCore = peel(fvLocs, fdCentre, fiCore);
				int fiElemNum = addPolygon(calcHull(fvCore), fiRangeNum, fiOutRangeNum, fiCore, fdCentre);
				float ffAreaHa = edgeFile.calcAreaM(fiElemNum) / 10000f;
				report("Range " + inFile.getLabelID(fiRangeNum) + " core " + fiCore + "%: " + fvCore.size() +
					" locations, area " + ffAreaHa + " ha");
				if (fbwStats != null && commandFile.ciContourOption == 1) {
					inFile.writeRangeLabelCommaDelim(fbwStats, fiRangeNum);
					fbwStats.write(fiCore + "," + fvCore.size() + "," + ffAreaHa + "," + InFileWithCoords.fmt(fdCentre[0]) + "," + InFileWithCoords.fmt(fdCentre[1]) + "\n");
				}
			}
			if (fbwStats != null && commandFile.ciContourOption == 0) {
				for (int i = 0; i < fvLocs.size(); i++) {
					double[] fdLoc = fvLocs.elementAt(i);
					inFile.writeRangeLabelCommaDelim(fbwStats, fiRangeNum);
					fbwStats.write((int) fdLoc[2] + "," + InFileWithCoords.fmt(fdLoc[0]) + "," + InFileWithCoords.fmt(fdLoc[1]) + "," +
						InFileWithCoords.fmt(fdCentre[0]) + "," + InFileWithCoords.fmt(fdCentre[1]) + "," +
						(float) (Math.hypot(fdLoc[0] - fdCentre[0], fdLoc[1] - fdCentre[1]) * inFile.ciScale) + "\n");
				}
			} else if (fbwStats != null && commandFile.ciContourOption == 2) {
				// utilisation scores from the largest core down, the order the utilisation chart plots them
				int fiFirstElem = edgeFile.ciNumElementsInFile - edgeFile.ciNumCoresInFile;
				for (int fiCoreNum = edgeFile.ciNumCoresInFile - 1; fiCoreNum >= 0; fiCoreNum--) {
					fbwStats.write(getRangeLabel(fiRangeNum) + " " + edgeFile.getCoreFromCoreNum(fiCoreNum) + " " +
						edgeFile.calcAreaM(fiFirstElem + fiCoreNum) / 10000f + "\n");
				}
			}
		}
		if (fiNumOutRanges == 0) {
			fail("No range has 3 or more selected locations");
			if (fbwStats != null) fbwStats.close();
			return false;
		}
		if (commandFile.ciFileEdges == 1 && isFileNameSet(commandFile.ccEdgeFile)) {
			edgeFile.setInFileName(commandFile.ccEdgeFile);
			if (!edgeFile.writeInFileWithCoords(new File(commandFile.ccEdgeFile))) {
				fail("Could not write the edge file " + commandFile.ccEdgeFile);
				return false;
			}
			report("Edge file written: " + commandFile.ccEdgeFile);
		}
		if (fbwStats != null) {
			if (commandFile.ciContourOption == 2) {
				fbwStats.write("-1\n\n~ " + (edgeFile.ciFileType + 10) + " " + edgeFile.ciContourFileType + " " +
					edgeFile.csCoresInFile + " " + commandFile.ccEdgeFile.replace(" ", "&nbsp;") + " " + (edgeFile.ciFileType + 10) + "\n");
			}
			fbwStats.close();
			report("Stats file written: " + commandFile.ccStatsFile);
		}
		return true;
	}

	/**
	 * Incremental area analysis: the area of the core polygon of the first 3, 4, ... locations of
	 * each range, one line per range.
	 */
	boolean runIncremental() throws Exception {
		int fiCore = edgeFile.getCoreFromCoreNum(0);
		BufferedWriter fbwInc = new BufferedWriter(new FileWriter(commandFile.ccStatsFile));
		String fsHeader = "ID AGE SEX MONTH YEAR FOC-E FOC-N";
		StringBuffer fsbRows = new StringBuffer();
		int fiMaxLocs = 0;
		for (int fiRangeNum = 0; fiRangeNum < inFile.ciNumRangesInFile; fiRangeNum++) {
			if (!inFile.isRangeSelected(fiRangeNum))
				continue;
			Vector<double[]> fvLocs = getSelectedLocs(fiRangeNum);
			if (fvLocs.size() < 3) {
				report("Range " + inFile.getLabelID(fiRangeNum) + " has fewer than 3 locations selected, no areas");
				continue;
			}
			fsbRows.append(getRangeLabel(fiRangeNum));
			for (int fiNumLocs = 3; fiNumLocs <= fvLocs.size(); fiNumLocs++) {
				Vector<double[]> fvFirst = new Vector<double[]>(fvLocs.subList(0, fiNumLocs));
				double[] fdCentre = calcPeelCentre(fvFirst, fiRangeNum);
				int fiElemNum = addPolygon(calcHull(peel(fvFirst, fdCentre, fiCore)), fiRangeNum, 0, fiCore, fdCentre);
				fsbRows.append(" " + edgeFile.calcAreaM(fiElemNum) / 10000f);
				if (fiNumLocs > fiMaxLocs) {
					fsHeader += " LOCS" + fiNumLocs;
					fiMaxLocs = fiNumLocs;
				}
			}
			fsbRows.append(" -1\n");
			report("Range " + inFile.getLabelID(fiRangeNum) + " core " + fiCore + "%: incremental areas for 3 to " + fvLocs.size() + " locations");
		}
		if (fsbRows.length() == 0) {
			fail("No range has 3 or more selected locations");
			fbwInc.close();
			return false;
		}
		fbwInc.write(fsHeader + "\n" + fsbRows + "-1\n\n~ " + (edgeFile.ciFileType + 40) + " " + edgeFile.ciContourFileType + " " +
			fiCore + "/ " + inFile.csInFileName.replace(" ", "&nbsp;") + " " + (edgeFile.ciFileType + 40) + "\n");
		fbwInc.close();
		report("Incremental file written: " + commandFile.ccStatsFile);
		return true;
	}

	/**
	 * The range's label fields, space separated as in a location file.
	 */
	String getRangeLabel(int aiRangeNum) {
		return inFile.getLabelID(aiRangeNum) + " " + inFile.getLabelAgeIndex(aiRangeNum) + " " + inFile.getLabelSexIndex(aiRangeNum) + " " +
			inFile.getLabelMonth(aiRangeNum) + " " + inFile.getLabelYear(aiRangeNum) + " " +
			inFile.getLabelNestEasString(aiRangeNum) + " " + inFile.getLabelNestNasString(aiRangeNum);
	}

	/**
	 * The selected locations of a range (missing -9 locations left out), with the focal site
	 * added when the file includes it as a location: {E, N, location number (0 = focal site)}.
	 */
	Vector<double[]> getSelectedLocs(int aiRangeNum) {
		Vector<double[]> fvLocs = new Vector<double[]>();
		for (int i = 0; i < inFile.getNumLocs(aiRangeNum); i++) {
			if (inFile.isLocSelected(aiRangeNum, i) && !(inFile.getE(aiRangeNum, i) == -9 && inFile.getN(aiRangeNum, i) == -9))
				fvLocs.add(new double[]{inFile.getE(aiRangeNum, i), inFile.getN(aiRangeNum, i), i + 1});
		}
		if (inFile.ciNestIncluded == 1 && inFile.getLabelNestE(aiRangeNum) != -9 && inFile.getLabelNestN(aiRangeNum) != -9)
			fvLocs.add(new double[]{inFile.getLabelNestE(aiRangeNum), inFile.getLabelNestN(aiRangeNum), 0});
		return fvLocs;
	}

	/**
	 * The peel centre chosen in the command file (grid width): 1 focal site, 2 harmonic mean
	 * centre, 3 kernel centre, 4 arithmetic mean centre, 5 (and 0) the arithmetic mean, which for
	 * 5 is re-calculated as each location is peeled.
	 */
	double[] calcPeelCentre(Vector<double[]> avLocs, int aiRangeNum) {
		double[] fdMean = calcMean(avLocs);
		switch (commandFile.ciGridWidth) {
			case 1:
				if (inFile.getLabelNestE(aiRangeNum) == -9 || inFile.getLabelNestN(aiRangeNum) == -9) {
					report("Range " + inFile.getLabelID(aiRangeNum) + " has no focal site, its arithmetic mean centre is used");
					return fdMean;
				}
				return new double[]{inFile.getLabelNestE(aiRangeNum), inFile.getLabelNestN(aiRangeNum)};
			case 2:	// the location with the smallest harmonic mean distance to the others
			case 3:	// the location with the largest kernel density (normal kernel, reference smoothing)
				double fdMinDist = Math.max(inFile.ciLocResM / (double) inFile.ciScale, 1e-6);
				double[] fdSD = calcSD(avLocs, fdMean);
				double fdH = Math.sqrt((fdSD[0] * fdSD[0] + fdSD[1] * fdSD[1]) / 2.0) * Math.pow(avLocs.size(), -1.0 / 6.0);
				double fdBest = -1;
				double[] fdCentre = fdMean;
				for (double[] fdLoc : avLocs) {
					double fdSum = 0;
					for (double[] fdOther : avLocs) {
						double fdDist = Math.hypot(fdLoc[0] - fdOther[0], fdLoc[1] - fdOther[1]);
						if (commandFile.ciGridWidth == 2)
							fdSum += 1.0 / Math.max(fdDist, fdMinDist);
						else
							fdSum += fdH > 0 ? Math.exp(-fdDist * fdDist / (2 * fdH * fdH)) : 1;
					}
					if (fdSum > fdBest) {
						fdBest = fdSum;
						fdCentre = fdLoc;
					}
				}
				return fdCentre;
			default:
				return fdMean;
		}
	}

	double[] calcMean(Vector<double[]> avLocs) {
		double[] fdMean = new double[2];
		for (double[] fdLoc : avLocs) {
			fdMean[0] += fdLoc[0] / avLocs.size();
			fdMean[1] += fdLoc[1] / avLocs.size();
		}
		return fdMean;
	}

	double[] calcSD(Vector<double[]> avLocs, double[] adMean) {
		double[] fdSD = new double[2];
		for (double[] fdLoc : avLocs) {
			fdSD[0] += (fdLoc[0] - adMean[0]) * (fdLoc[0] - adMean[0]) / avLocs.size();
			fdSD[1] += (fdLoc[1] - adMean[1]) * (fdLoc[1] - adMean[1]) / avLocs.size();
		}
		fdSD[0] = Math.sqrt(fdSD[0]);
		fdSD[1] = Math.sqrt(fdSD[1]);
		return fdSD;
	}

	/**
	 * Keeps the core % of locations nearest the centre (at least 3). For the re-calculated
	 * arithmetic mean the location furthest from the mean of those left is peeled, one at a time.
	 */
	Vector<double[]> peel(Vector<double[]> avLocs, double[] adCentre, int aiCore) {
		int fiKeep = Math.min(avLocs.size(), Math.max(3, (int) Math.round(avLocs.size() * aiCore / 100.0)));
		Vector<double[]> fvKept = new Vector<double[]>(avLocs);
		double[] fdCentre = adCentre;
		while (fvKept.size() > fiKeep) {
			if (commandFile.ciGridWidth == 5)
				fdCentre = calcMean(fvKept);
			int fiFurthest = 0;
			double fdMaxDist = -1;
			for (int i = 0; i < fvKept.size(); i++) {
				double fdDist = Math.hypot(fvKept.elementAt(i)[0] - fdCentre[0], fvKept.elementAt(i)[1] - fdCentre[1]);
				if (fdDist > fdMaxDist) {
					fdMaxDist = fdDist;
					fiFurthest = i;
				}
			}
			fvKept.remove(fiFurthest);
		}
		return fvKept;
	}

	/**
	 * The convex hull (monotone chain) of the locations, or of the corners of their tracking
	 * resolution cells when buffered, clockwise.
	 */
	Vector<double[]> calcHull(Vector<double[]> avLocs) {
		Vector<double[]> fvPoints = new Vector<double[]>();
		for (double[] fdLoc : avLocs) {
			if (cdBuffer > 0) {
				fvPoints.add(new double[]{fdLoc[0] - cdBuffer, fdLoc[1] - cdBuffer});
				fvPoints.add(new double[]{fdLoc[0] - cdBuffer, fdLoc[1] + cdBuffer});
				fvPoints.add(new double[]{fdLoc[0] + cdBuffer, fdLoc[1] - cdBuffer});
				fvPoints.add(new double[]{fdLoc[0] + cdBuffer, fdLoc[1] + cdBuffer});
			} else {
				fvPoints.add(fdLoc);
			}
		}
		fvPoints.sort((a, b) -> a[0] != b[0] ? Double.compare(a[0], b[0]) : Double.compare(a[1], b[1]));
		double[][] fdHull = new double[2 * fvPoints.size()][];
		int k = 0;
		for (int fiPass = 0; fiPass < 2; fiPass++) {	// lower then upper chain
			int fiStart = k;
			for (int j = 0; j < fvPoints.size(); j++) {
				double[] p = fvPoints.elementAt(fiPass == 0 ? j : fvPoints.size() - 1 - j);
				while (k >= fiStart + 2 && (fdHull[k - 1][0] - fdHull[k - 2][0]) * (p[1] - fdHull[k - 2][1]) -
					(fdHull[k - 1][1] - fdHull[k - 2][1]) * (p[0] - fdHull[k - 2][0]) <= 0)
					k--;
				fdHull[k++] = p;
			}
			k--;	// the last point starts the other chain
		}
		Vector<double[]> fvHull = new Vector<double[]>();
		for (int i = Math.max(k, 1) - 1; i >= 0; i--)	// anticlockwise chain reversed
			fvHull.add(fdHull[i]);
		return fvHull;
	}

	/**
	 * Adds one polygon to the output edge file, closed by repeating its first vertex, and returns
	 * its element number.
	 */
	int addPolygon(Vector<double[]> avHull, int aiInRangeNum, int aiOutRangeNum, int aiCore, double[] adCentre) {
		edgeFile.addARange();
		int fiElemNum = edgeFile.ciNumElementsInFile - 1;
		for (int i = 0; i <= avHull.size(); i++) {
			double[] fdPoint = avHull.elementAt(i % avHull.size());
			edgeFile.setE(fiElemNum, i, fdPoint[0]);
			edgeFile.setN(fiElemNum, i, fdPoint[1]);
		}
		edgeFile.setCorePercent(aiCore, fiElemNum);
		edgeFile.setRangeNumForEdges(aiOutRangeNum, fiElemNum);
		edgeFile.setIsFirstPolyInRange(aiCore == edgeFile.getCoreFromCoreNum(0), fiElemNum);
		edgeFile.getRange(fiElemNum).cfEdgeCentreE = adCentre[0];
		edgeFile.getRange(fiElemNum).cfEdgeCentreN = adCentre[1];
		edgeFile.setLabelID(inFile.getLabelID(aiInRangeNum), fiElemNum);
		edgeFile.setLabelAgeIndex(inFile.getLabelAgeIndex(aiInRangeNum), fiElemNum);
		edgeFile.setLabelSexIndex(inFile.getLabelSexIndex(aiInRangeNum), fiElemNum);
		edgeFile.setLabelMonth(inFile.getLabelMonth(aiInRangeNum), fiElemNum);
		edgeFile.setLabelYear(inFile.getLabelYear(aiInRangeNum), fiElemNum);
		edgeFile.setLabelNestE(inFile.getLabelNestE(aiInRangeNum), fiElemNum);
		edgeFile.setLabelNestN(inFile.getLabelNestN(aiInRangeNum), fiElemNum);
		edgeFile.checkAndSetRangeExtents(fiElemNum);
		return fiElemNum;
	}
}
