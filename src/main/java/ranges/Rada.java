package ranges;

import java.awt.Point;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Random;
import java.util.Vector;

/*
 * Class that does Rada calculations for multiple ranges
 */
public class Rada
{

	/**
	 * Constructor for RADA object.
	 */
	public Rada()
	{
	}

	/**
	 * Drops every NaN and infinite value and keeps the rest in their original order. The result
	 * may be shorter than the input, or empty, so callers check its length before indexing into
	 * it.
	 */
	private float [] cleanArray(float [] numArray)
	{
		ArrayList<Float> cleanedArrayList = new ArrayList<Float>();
		int length = numArray.length;
		for(int i = 0; i < length; i++)
			if(!Float.isInfinite(numArray[i]) && !Float.isNaN(numArray[i]))
				cleanedArrayList.add(numArray[i]);
		float [] cleanedArray = new float[cleanedArrayList.size()];
		int i = 0;
		for(Float f : cleanedArrayList)
			cleanedArray[i++] = (f != null ? f : Float.NaN);
		return cleanedArray;
	}

	/* ----------------------------------------------------------------------------------------------------------------------------
	   Mean
	   ---------------------------------------------------------------------------------------------------------------------------*/
	private float mean(float [] numArray)
	{
		// Arithmetic mean in float. An empty array gives 0/0, which is NaN rather than an
		// exception.
		float sum = 0f;
		int length = numArray.length;
		for(int i = 0; i < length; i++)
			sum += numArray[i];
		return sum / length;
	} //mean

	/**
	 * Sample variance around the supplied mean, dividing by n - 1; for example 1, 2, 3 with mean 2
	 * give (1 + 0 + 1) / 2 = 1. A single value makes the divisor zero.
	 */
	private float variance(float[] numArray, float mean)
	{
		float sum = 0f;
		int length = numArray.length;
		for(int i = 0; i < length; i++)
		{
			float dm = numArray[i] - mean;
			sum += dm * dm;
		}
		return sum / (length - 1);
	} //variance

	/* ----------------------------------------------------------------------------------------------------------------------------
	   R to z transform

	   The transformation is: 0.5 * log_e ((1 + r) / (1 - r))

	   ---------------------------------------------------------------------------------------------------------------------------*/

	private float rTransform(float [] numArray)
	{
		// Averages the Fisher z transform of each correlation, so the order of the array does not
		// matter; for r = 0.5 the term is 0.5 * ln(1.5 / 0.5) ≈ 0.549. An r of exactly 1 or -1
		// gives an infinite term, which makes the mean infinite.
		float sum = 0f;
		int length = numArray.length;
		for(int i = 0; i < length; i++)
		{
			float r = numArray[i];
			sum += 0.5 * Math.log((1 + r) / (1 - r));
		}
		return sum / length;
	}

	/* ----------------------------------------------------------------------------------------------------------------------------
	   Z value for Pearsons r difference between random and observed.

	   The z value  = Ztrans (observed) - Ztrans (expected) / Squareroot (1 / (nruns - 3) + 1 / (inliers - 3))
	   ---------------------------------------------------------------------------------------------------------------------------*/

	private float zr(float observedr, float meanRandomR, float randomrTransform, int numRanges, int totalIterations)
	{
		// Stays NaN when there are three or fewer ranges, because the term 1 / (numRanges - 3)
		// needs at least four; the sign step below leaves NaN as NaN.
		float z = Float.NaN;
		if(numRanges > 3)
		{
			float observedrTransform = (float) (0.5 * Math.log((1f + observedr) / (1 - observedr)));
			// The second term treats the random set as numRanges * totalIterations points; for 10
			// ranges and 99 iterations it is 1/7 + 1/987 ≈ 0.1439, giving a divisor of about
			// 0.379.
			float variance = 1f / (numRanges - 3f) + 1f / (numRanges * totalIterations - 3f);
			// Absolute difference between the transformed observed r and the mean transformed
			// random r, divided by the standard error; the sign is applied separately below.
			z = (float)(Math.abs(observedrTransform - randomrTransform) / Math.sqrt(variance));
		}
		// The sign depends on the raw mean random r, not on the transformed one. An observed r
		// above that mean gives a negative z; any other case gives a positive z.
		int multiplier = 1;
		if(meanRandomR < observedr)
			multiplier = -1;
		return multiplier * z;
	} //zr

	/* ----------------------------------------------------------------------------------------------------------------------------
	   Z value for proportion of ranges with no population

	   The z value  = observed proportion - expected proportion  /  Squareroot (expected proportion * (1 -  expected proportion) / number of ranges)

	 **The observed proportion is the proportion of ranges in this habitat-core that contain no area of this habitat**
	   ---------------------------------------------------------------------------------------------------------------------------*/

	private float zp(float observedPWithoutHabitats, float meanRandomPWithoutHabitats, int numRanges)
	{
		// NaN unless there is at least one range. Both arguments are proportions without the
		// habitat, so they are turned into proportions with it first; observed 0.2 and expected
		// 0.4 give 0.8 and 0.6, a denominator sqrt(0.6 * 0.4 / 10) ≈ 0.155 for 10 ranges, and z ≈
		// 1.29.
		float z = Float.NaN;
		if(numRanges > 0)
		{
			float observedP = 1 - observedPWithoutHabitats;
			float meanRandomP = 1 - meanRandomPWithoutHabitats;
			// An expected proportion of exactly 0 or 1 makes the denominator zero, giving an
			// infinite or NaN z.
			z = (float)((observedP - meanRandomP) / Math.sqrt((meanRandomP * (1 - meanRandomP) / numRanges)));
		}
		return z;
	} //zp


	/* ----------------------------------------------------------------------------------------------------------------------------
	   Median
	   ---------------------------------------------------------------------------------------------------------------------------*/
	private float median(float [] numArray)
	{
		// Assumes numArray is sorted ascending, as doRadaAnalysis ensures before calling. An even
		// length averages the two middle values (for 4 values, indices 1 and 2), an odd length
		// takes the middle one, and an empty array returns 0.
		float median = 0;
		if(numArray.length > 0)
		{
			if(numArray.length % 2 == 0)
				median = (numArray[numArray.length / 2] + numArray[numArray.length / 2 - 1]) / 2;
			else
				median = numArray[numArray.length / 2];
		}
		return median;
	} //median

	/* ----------------------------------------------------------------------------------------------------------------------------
	   minConfidence
	   ---------------------------------------------------------------------------------------------------------------------------*/
	private float minConfidence(float [] numArray)
	{
		// Lower 2.5% bound, read from a sorted array at index ceil(n * 0.025) - 1. For n = 100
		// that is ceil(2.5) - 1 = 2, and for any n up to 40 it is index 0. An empty array gives
		// index -1 and throws, which the caller avoids by requiring more than one value.
		return (float)numArray[(int)Math.ceil(numArray.length * 0.025) - 1];
	} //minConfidence

	/* ----------------------------------------------------------------------------------------------------------------------------
	   maxConfidence
	   ---------------------------------------------------------------------------------------------------------------------------*/
	private float maxConfidence(float [] numArray)
	{
		// Upper 97.5% bound at index floor(n * 0.975) of the sorted array. For n = 100 that is 97
		// and for n = 2 it is 1, so any non-empty array stays in range.
		return (float)numArray[(int)(numArray.length * 0.975)];
	} //maxConfidence

	/* ----------------------------------------------------------------------------------------------------------------------------
	   beyondR

	   Returns the number of random r values beyond the observed r
	   ---------------------------------------------------------------------------------------------------------------------------*/
	private int beyondR(float [] numArray, float observedr)
	{
		// Counts values strictly below observedr, in any order; values equal to it are not
		// counted. For random values 0.1, 0.3, 0.5 and an observed 0.3 the count is 1.
		int beyond = 0;
		int length = numArray.length;
		for(int i = 0; i < length; i++)
			if(numArray[i] < observedr)
				beyond++;
		return beyond;
	} //beyondR

	/**
	 * Orders points by their x coordinate.
	 */
	private class XCompare implements Comparator<Point2D.Double>
	{
		@Override
		public int compare(Point2D.Double o1, Point2D.Double o2)
		{
			// Boxes both x values and uses Double.compareTo, which gives a total order with NaN
			// sorting last, so the sort in calculateMcp always sees a consistent comparison.
			return (new Double(o1.x)).compareTo(new Double(o2.x));
		} //compare
	}

	/**
	 * Calculates the MCP (monotone chain convex hull) from the given data points.
	 *
	 * @param points The data points
	 *
	 * @return The MCP
	 */
	private ArrayList<Point2D.Double> calculateMcp(ArrayList<Point2D.Double> points)
	{
		// make a copy of the x sorted array
		ArrayList<Point2D.Double> xSorted = (ArrayList<Point2D.Double>) points.clone();
		// Sorts a shallow copy so the caller's list order is untouched; points with equal x keep
		// their input order because Collections.sort is stable.
		Collections.sort(xSorted, new XCompare());

		// At least two points are needed: get(0), get(1) and get(n - 2) are read without a size
		// check, so an empty or one-point list throws IndexOutOfBoundsException.
		int n = xSorted.size();

		// build upper hull
		Point2D.Double [] lUpper = new Point2D.Double[n];

		// lUpper is the maximum potential size
		lUpper[0] = xSorted.get(0);
		lUpper[1] = xSorted.get(1);

		// lUpperSize is the height of a stack holding the first chain, built from smallest to
		// largest x. The array is sized n because the chain can never hold more than every point.
		int lUpperSize = 2;

		for(int i = 2; i < n; i++)
		{
			lUpper[lUpperSize] = xSorted.get(i);
			lUpperSize++;

			// Pops the middle of the last three points until they make a turn with a positive
			// cross product (see rightTurn). Collinear points give zero and are removed too, so
			// only strict corners remain. Each point is pushed once and popped at most once, so
			// this pass is linear after sorting.
			while(lUpperSize > 2 && !rightTurn(lUpper[lUpperSize - 3], lUpper[lUpperSize - 2], lUpper[lUpperSize - 1]))
			{
				// Remove the middle point of the three last
				lUpper[lUpperSize - 2] = lUpper[lUpperSize - 1];
				lUpperSize--;
			}
		}
		// build lower hull
		Point2D.Double [] lLower = new Point2D.Double[n];
		// The second chain starts from the two points with the largest x and walks back to the
		// smallest using the same turn test, so it traces the opposite side of the hull.
		lLower[0] = xSorted.get(n - 1);
		lLower[1] = xSorted.get(n - 2);

		int lLowerSize = 2;

		for(int i = n - 3; i >= 0; i--)
		{
			lLower[lLowerSize] = xSorted.get(i);
			lLowerSize++;

			while(lLowerSize > 2 && !rightTurn(lLower[lLowerSize - 3], lLower[lLowerSize - 2], lLower[lLowerSize - 1]))
			{
				// Remove the middle point of the three last
				lLower[lLowerSize - 2] = lLower[lLowerSize - 1];
				lLowerSize--;
			}
		}

		//put the result in the return array
		ArrayList<Point2D.Double> result = new ArrayList<Point2D.Double>();
		// The first chain is output whole. The second chain's first and last entries are the
		// largest-x and smallest-x points, which the first chain already holds, so they are
		// skipped to avoid duplicate vertices and the result is one loop in order.
		for(int i = 0; i < lUpperSize; i++)
			result.add(lUpper[i]);
		for(int i = 1; i < lLowerSize - 1; i++)
			result.add(lLower[i]);

		return result;
	}

	/**
	 * True when the cross product of (b - a) and (c - a) is positive: a, b, c turn
	 * counter-clockwise with y up, or clockwise with y down. Collinear points give zero and count
	 * as false. Example: a(0,0), b(1,0), c(1,1) gives 1*1 - 0*1 = 1, so true.
	 */
	private boolean rightTurn(Point2D.Double a, Point2D.Double b, Point2D.Double c)
	{
		return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x) > 0;
	}

	/**
	 * Builds the convex hull envelope that randomised range-cores must fit inside, returning it as
	 * a closed Path2D and also writing it out as a one-range edge file. Of fiFWCEdge only the file
	 * name is used; fiFWCMcpEdge is filled, written and then cleared. Any failure, including the
	 * InterruptedException thrown to abort, is shown in a message box and null is returned.
	 */
	public Path2D buildMCPForEdgeFile(AnalysisInFileWithCoords fiFWCEdge, AnalysisInFileWithCoords fiFWCMcpEdge)
	{
		Path2D mcpPolygon = new Path2D.Float();

		try
		{
			// Core percent recorded on the hull. It stays 100 when a separate envelope file is
			// used; otherwise it becomes the largest selected core percent of the edge file.
			int mcpCore = 100;
			AnalysisInFileWithCoords fiFWCEnvelope = null;
			// Envelope option index 0, or no selection (-1), means the edge file itself is the
			// envelope; any higher index reads the separate envelope file.
			boolean edgeAsEnvelope = modellingAnalysisPanel.jListEnvelopeOptions.getSelectedIndex() < 1;
			if(edgeAsEnvelope)
			{
				// The edge file is read again into a new object so that selection criteria can be
				// applied to it apart from the caller's copy.
				fiFWCEnvelope = new AnalysisInFileWithCoords(fiFWCEdge.csInFileName);
				if(!fiFWCEnvelope.readInFileWithCoords("edge"))
					throw(new InterruptedException());

				int fiNumSelectedRanges = fiFWCEnvelope.applySelectionCriteriaRanges(modellingAnalysisPanel.analysisSelectionPanel.csRangeSelStr);
				// With no selected ranges there is nothing to enclose, so the build is aborted.
				if(fiNumSelectedRanges == 0)
					throw(new InterruptedException());
				mcpCore = modellingAnalysisPanel.inFileEdge.getMaxSelectedCorePercent();
			}
			else
			{
				fiFWCEnvelope = new AnalysisInFileWithCoords(modellingAnalysisPanel.inFileEnvelope.csInFileName);
				if(!fiFWCEnvelope.readInFileWithCoords("edge or location"))
					throw(new InterruptedException());
			}

			ArrayList<Point2D.Double> coreLocations = new ArrayList<Point2D.Double>();
			int fiNumEdgeElements = fiFWCEnvelope.ciNumElementsInFile;
			for(int fiElemNum = 0; fiElemNum < fiNumEdgeElements; fiElemNum++)
			{
				int currentRange = fiFWCEnvelope.getRangeNumForEdges(fiElemNum);
				// With the edge file as envelope, only selected ranges at the chosen core percent
				// add vertices, or any core if the file has only one; a separate envelope file
				// adds every element.
				if(!edgeAsEnvelope || (fiFWCEnvelope.isRangeSelected(currentRange) && (fiFWCEnvelope.ciNumCoresInFile == 1 || mcpCore == fiFWCEnvelope.getCorePercent(fiElemNum))))
				{
					for(int fiCoordNum = 0; fiCoordNum < fiFWCEnvelope.getNumLocs(fiElemNum); fiCoordNum++)
					{
						double ffE = fiFWCEnvelope.getE(fiElemNum, fiCoordNum);
						double ffN = fiFWCEnvelope.getN(fiElemNum, fiCoordNum);
						coreLocations.add(new Point2D.Double(ffE, ffN));
					} // for each Coord in Element
				} // if Range is selected
			} // for each ElemNum in Map file

			// Vertices from all contributing elements go into a single hull, so the envelope spans
			// every contributing range together.
			ArrayList<Point2D.Double> mcp = calculateMcp(coreLocations);

			Range fRPoly = new Range();
			int i = 0;
			for(Point2D.Double point : mcp)
			{
				fRPoly.getLocationsVector().addElement(new Location((float) point.x, (float) point.y));
				// The first hull vertex starts the path and the rest are joined by lines;
				// closePath joins the last back to the first, so no vertex is repeated.
				if(i < 1)
					mcpPolygon.moveTo(point.x, point.y);
				else
					mcpPolygon.lineTo(point.x, point.y);
				i++;
			}
			mcpPolygon.closePath();
			fRPoly.ciNumLocs = mcp.size();

			// The hull becomes the only range, element 0, of fiFWCMcpEdge, given a single core and
			// one age and one sex label so the edge-file writer has a complete header.
			fiFWCMcpEdge.addARange(fRPoly);
			fiFWCMcpEdge.setCorePercent(mcpCore, 0);
			fiFWCMcpEdge.setRangeNumForEdges(0, 0);
			fiFWCMcpEdge.setLabelID("mcp", 0);
			fiFWCMcpEdge.csCoresInFile = Integer.toString(mcpCore) + "/";
			fiFWCMcpEdge.ciNumCoresInFile = 1;
			fiFWCMcpEdge.ciNumAgeLabels = 1;
			fiFWCMcpEdge.cs_AgeLabels[1] = "X";
			fiFWCMcpEdge.ciNumSexLabels = 1;
			fiFWCMcpEdge.cs_SexLabels[1] = "X";
			fiFWCMcpEdge.ciScale = fiFWCEnvelope.ciScale;

			// The hull file name comes from the first output file by replacing ".rda" with
			// "_mcp.edg"; for example "out.rda" becomes "out_mcp.edg".
			String outputEdgeFile = modellingAnalysisPanel.outputPanel.jTextFieldOutFile1.getText().replace(".rda", "_mcp.edg");

			BufferedWriter mcpEdgeBufferedWriter = new BufferedWriter(new FileWriter(outputEdgeFile));
			try
			{
				fiFWCMcpEdge.ciFileType = 10; // edge
				fiFWCMcpEdge.writeInFileWithCoordsVector(mcpEdgeBufferedWriter, "edge");
				// Extents are computed after the coordinates are written and before the appendix,
				// which follows them in the same stream.
				fiFWCMcpEdge.checkAndSetFileExtents();
				fiFWCMcpEdge.writeAppendix(mcpEdgeBufferedWriter);
			}
			finally
			{
				// Closed in finally so the file handle is released even when writing throws; the
				// exception still reaches the outer catch.
				mcpEdgeBufferedWriter.close();
			}
			Err.addToProgressFile("Written envelope edge file to \n   " + outputEdgeFile + "\n");
			
			// The hull object's data is cleared once written; the returned Path2D was built from
			// its own separate point list.
			fiFWCMcpEdge.clearMemory();
			return mcpPolygon;
		}
		catch(Exception e)
		{
			Err.boxUser("in buildMCPForEdgeFile \n" + e);
			return null;
		}
	} // buildMCPForEdgeFile

	/**
	 * Unseeded, so every run draws different rotations, translations and source range-cores.
	 */
	Random randomGenerator = new Random();
	/**
	 * Index of the next element to write in the current rotated edge object. Callers reset it to 0
	 * before filling a new object, and randomRangeCoreProcessing advances it by one per element
	 * written.
	 */
	int newRandomElemNum = 0;
	/**
	 * Number of discrete rotation steps tried per range-core; each step is one bit of a
	 * rotationsFailed entry.
	 */
	static final int TOTAL_ROTATION_POSITIONS = 180;
	/**
	 * Translation steps per axis. A translation cell (x, y) is stored as bit x + 100 * y, so there
	 * are 100 * 100 cells.
	 */
	static final int TOTAL_TRANSLATION_POSITIONS = 100;
	/**
	 * Matches the 100 x 100 translation grid, so once a rotation's failed-cell count reaches it,
	 * that rotation has no cell left to try.
	 */
	int maximumTranslationPoints = 10000;
	ModellingAnalysisPanel modellingAnalysisPanel;
	HabitatAnalysisPanel habitatAnalysisPanel = new HabitatAnalysisPanel();
	/**
	 * For each source range index, the rotation steps already found not to fit the envelope.
	 * doRadaAnalysis recreates it for each core, and it is kept across that core's iterations so
	 * rotations that failed are not drawn again.
	 */
	BitSet [] rotationsFailed = null;
	/**
	 * For each source range and rotation step, the translation cells already found not to fit;
	 * randomRangeCoreProcessing creates each entry on first use.
	 */
	BitSet [][] rotationTranslationsFailed = null;

	/**
	 * Fraction of ranges that must contain a habitat for it to stay in resampled random runs;
	 * doRadaAnalysis overwrites it with the omission threshold field divided by 100.
	 */
	float resampleHabitatExclusionThreshold = 0.5f;
	
	private Point getRandomPoint(int randomRangeNum, int rotationRandom)
	{
		// Rejection sampling over the translation grid: a cell already marked failed is redrawn,
		// but checking stops once every cell has failed, so the loop cannot run forever. The
		// bitset for this range and rotation must already exist. With 9999 of 10000 cells failed,
		// about 10000 draws are needed on average.
		int shiftXRandom = 0;
		int shiftYRandom = 0;
		do
		{
			shiftXRandom = randomGenerator.nextInt(TOTAL_TRANSLATION_POSITIONS);
			shiftYRandom = randomGenerator.nextInt(TOTAL_TRANSLATION_POSITIONS);
		} while((rotationTranslationsFailed[randomRangeNum][rotationRandom].cardinality() < maximumTranslationPoints)
				&& (rotationTranslationsFailed[randomRangeNum][rotationRandom].get(shiftXRandom + TOTAL_TRANSLATION_POSITIONS * shiftYRandom)));
		return new Point(shiftXRandom, shiftYRandom);
	} //getRandomPoint


	private int getRandomNumber(int randomRangeNum)
	{
		// Same rejection sampling over the 180 rotation steps: a step already in rotationsFailed
		// is redrawn until an untried one appears, and when all 180 have failed the first draw is
		// returned. rotationsFailed[randomRangeNum] must be non-null.
		int random = 0;
		do
		{
			random = randomGenerator.nextInt(TOTAL_ROTATION_POSITIONS);
		} while((rotationsFailed[randomRangeNum].cardinality() < TOTAL_ROTATION_POSITIONS) &&
				(rotationsFailed[randomRangeNum].get(random)));
		return random;
	} //getRandomNumber

	/* ----------------------------------------------------------------------------------------------------------------------------
	Performs rotation, translation and MCP checking for a RangeCore
	---------------------------------------------------------------------------------------------------------------------------*/
	public void randomRangeCoreProcessing(int iteration, int newRangeNum, int randomRangeNum, RangeCore rangeCore,
										  AnalysisInFileWithCoords fiFWCEdge, AnalysisInFileWithCoords fiFWCRotatedEdge,
										  Path2D mcpPolygon)
	{
		// Places one copy of the range-core into fiFWCRotatedEdge. It tries random rotation steps
		// about the range-core centre and, for each rotation whose bounding box is smaller than
		// the envelope's, random grid translations until every vertex lies inside mcpPolygon. If
		// no combination fits, the source element coordinates are used without any rotation or
		// shift.
		Rectangle2D mcpBounds = mcpPolygon.getBounds2D();
		int rangeNum = 0;
		// One rotated Range per element, in the order of rangeCore.elements, reused for every
		// translation tried under the current rotation.
		Range [] rangeCoreRandomRanges = new Range[rangeCore.elements.size()];
		Range [] rangeCoreRandomTranslatedRanges = null;
		int rotationRandom = -1;

		// Created on first use for this source range. Once all 180 bits are set, later calls skip
		// the search and fall through to the unplaced copy.
		if(rotationsFailed[randomRangeNum] == null)
			rotationsFailed[randomRangeNum] = new BitSet(TOTAL_ROTATION_POSITIONS);
		boolean randomFitsMcp = false;
		while(!randomFitsMcp && (rotationsFailed[randomRangeNum].cardinality() < TOTAL_ROTATION_POSITIONS))
		{
			rotationRandom = getRandomNumber(randomRangeNum);
			// Rotation step k maps to 2*pi*k/179 radians; for example k = 90 gives about 3.159
			// radians.
			double rotationAngle = Math.PI * rotationRandom * 2d / (TOTAL_ROTATION_POSITIONS - 1d);

			// Bounding box of the rotated range-core, widened vertex by vertex in the loop below.
			double minX = 100000000d;
			double maxX = -Double.MAX_VALUE;
			double minY = 100000000d;
			double maxY = -Double.MAX_VALUE;

			rangeNum = 0;
			for(int fiElemNum : rangeCore.elements)
			{
				Range fRPoly = new Range();
				int totalCoordsInEdge = fiFWCEdge.getNumLocs(fiElemNum);
				for(int fiCoordNum = 0; fiCoordNum < totalCoordsInEdge; fiCoordNum++)
				{
					double ffE = fiFWCEdge.getE(fiElemNum, fiCoordNum);
					double ffN = fiFWCEdge.getN(fiElemNum, fiCoordNum);

					//all x,y points rotated here
					float newX = (float) (rangeCore.getCentre().x + (ffE - rangeCore.getCentre().x) * Math.cos(rotationAngle) - (ffN - rangeCore.getCentre().y) * Math.sin(rotationAngle));
					// Rotation about the centre (cx, cy): x' = cx + dx cos a - dy sin a and y' =
					// cy + dx sin a + dy cos a. For a = pi/2, a point one unit east of the centre
					// moves to one unit north of it.
					float newY = (float) (rangeCore.getCentre().y + (ffE - rangeCore.getCentre().x) * Math.sin(rotationAngle) + (ffN - rangeCore.getCentre().y) * Math.cos(rotationAngle));

					if(newX < minX)
						minX = newX;
					if(newX > maxX)
						maxX = newX;
					if(newY < minY)
						minY = newY;
					if(newY > maxY)
						maxY = newY;

					fRPoly.getLocationsVector().addElement(new Location(newX, newY));
				} // for each Coord in Element
				fRPoly.ciNumLocs = totalCoordsInEdge;
				rangeCoreRandomRanges[rangeNum] = fRPoly;
				rangeNum++;
			} // for each Element of Range-Core

			// The translation bitset is created even when the box test below fails, so the count
			// read after the loop always finds it.
			if(rotationTranslationsFailed[randomRangeNum][rotationRandom] == null)
				rotationTranslationsFailed[randomRangeNum][rotationRandom] = new BitSet(maximumTranslationPoints);

			// A strictly smaller width and height are needed for any shift to fit. If either is
			// not smaller, no translation is tried and the rotation is marked failed below.
			if(((maxX - minX) < mcpBounds.getWidth()) && ((maxY - minY) < mcpBounds.getHeight()))
			{
				//max and min limits for rotated range-core must be within mcp bounding rectangle, now need to check all seperate points
				double minShiftX = mcpBounds.getMinX() - minX;
				// minShift moves the rotated box's low edge onto the envelope box's low edge, and
				// maxShift moves its high edge onto the high edge. Any shift between them keeps
				// the box inside the envelope's box, and maxShift is above minShift because the
				// box is smaller.
				double maxShiftX = mcpBounds.getMaxX() - maxX;
				double minShiftY = mcpBounds.getMinY() - minY;
				double maxShiftY = mcpBounds.getMaxY() - maxY;

				while(!randomFitsMcp && (rotationTranslationsFailed[randomRangeNum][rotationRandom].cardinality() < maximumTranslationPoints))
				{
					rangeCoreRandomTranslatedRanges = new Range[rangeCore.elements.size()];
					Point shiftRandom = getRandomPoint(randomRangeNum, rotationRandom);
					// Grid index 0 gives minShift and index 99 gives maxShift, with even steps
					// between; minShiftX = -50 and maxShiftX = 49 give shiftX = 0 at index 50.
					double shiftX = minShiftX + shiftRandom.x * (maxShiftX - minShiftX) / (TOTAL_TRANSLATION_POSITIONS - 1);
					double shiftY = minShiftY + shiftRandom.y * (maxShiftY - minShiftY) / (TOTAL_TRANSLATION_POSITIONS - 1);

					// Assumed to fit until a vertex falls outside the envelope. The first vertex
					// outside marks this translation cell failed and drops the candidate, so
					// translated ranges are kept only when every element fits.
					randomFitsMcp = true;
					for(int elemNum = 0; elemNum < rangeCoreRandomRanges.length; elemNum++)
					{
						Range fRPoly = rangeCoreRandomRanges[elemNum];
						Vector locations = fRPoly.cvLocations;
						Vector newLocations = new Vector();
						for(int fiCoordNum = 0; fiCoordNum < locations.size(); fiCoordNum++)
						{
							Location location = (Location) locations.elementAt(fiCoordNum);
							Location newLocation = new Location();
							newLocation.cfE = (float) (location.cfE + shiftX);
							newLocation.cfN = (float) (location.cfN + shiftY);
							newLocations.add(newLocation);
							if(!mcpPolygon.contains(newLocation.cfE, newLocation.cfN))
							{
								rotationTranslationsFailed[randomRangeNum][rotationRandom].set(shiftRandom.x + TOTAL_TRANSLATION_POSITIONS * shiftRandom.y);
								randomFitsMcp = false;
								break; //for()
							}
						}
						if(!randomFitsMcp)
						{
							break; //for(elemenNum..
						}
						rangeCoreRandomTranslatedRanges[elemNum] = new Range();
						rangeCoreRandomTranslatedRanges[elemNum].cvLocations = newLocations;
						rangeCoreRandomTranslatedRanges[elemNum].ciNumLocs = newLocations.size();
					} //for(elemNum... only finish this if Range did actually fit MCP
				} // while
			} // if(((maxX-minX)<mcpBounds.getWidth())&&((maxY-minY)<mcpBounds.getHeight()))
			// Marks the rotation failed when its box was too large or all its translation cells
			// were used up; once all 180 are marked, the outer loop ends without a fit.
			if(!randomFitsMcp)
				rotationsFailed[randomRangeNum].set(rotationRandom);
		} //while

		// Number of failed translation cells for the last rotation drawn, or -1 when no rotation
		// was drawn because every rotation had already failed.
		int translationAttempts = -1;
		if(rotationRandom > -1)
			translationAttempts = rotationTranslationsFailed[randomRangeNum][rotationRandom].cardinality();

		rangeNum = 0;
		// Writes one output element per source element, in the same order. A fitted copy uses the
		// translated ranges; otherwise the new Range reuses the source element's location Vector
		// object by reference.
		for(int fiElemNum : rangeCore.elements)
		{
			if(randomFitsMcp)
			{
				fiFWCRotatedEdge.addARange(rangeCoreRandomTranslatedRanges[rangeNum]);
				rangeNum++;
			}
			else
			{
				Range newRange = new Range();
				newRange.cvLocations = fiFWCEdge.getRange(fiElemNum).cvLocations;
				newRange.ciNumLocs = fiFWCEdge.getRange(fiElemNum).ciNumLocs;
				fiFWCRotatedEdge.addARange(newRange);
			}
			// Metadata for element newRandomElemNum: the hole flag and core percent come from the
			// source element, while the range number and label become newRangeNum, so all elements
			// of this copy group under that output range.
			fiFWCRotatedEdge.setIsHole(fiFWCEdge.getIsHole(fiElemNum), newRandomElemNum);
			fiFWCRotatedEdge.setCorePercent(fiFWCEdge.getCorePercent(fiElemNum), newRandomElemNum);
			fiFWCRotatedEdge.setRangeNumForEdges(newRangeNum, newRandomElemNum);
			fiFWCRotatedEdge.setLabelID(newRangeNum + "", newRandomElemNum);
			fiFWCRotatedEdge.checkAndSetRangeExtents(newRandomElemNum);
			newRandomElemNum++;
		}
	} //randomRangeCoreProcessing

	/* ----------------------------------------------------------------------------------------------------------------------------
	Calculate logged areas
	zeroReplacementOn 	zero-replacement option is on, use log(x1 + 0.001) if the mean proportion of area taken up by analysed habitat is < 0.1
						and use log(x1 + 0.01) otherwise.
	areaZeros 			number of ordinate values = 0 and number of log-converted values that are infinite or NaN, e.g. due to ordinate value = 0
	---------------------------------------------------------------------------------------------------------------------------*/
	public ArrayList<Point2D.Float> calculateLogPoints(ArrayList<Point2D.Float> areaPoints, int [] areaZeros,
			boolean zeroReplacementOn)
	{
		// Each input point is (whole core area, habitat area) for one range, and each output point
		// is (log10 whole area, log10 habitat proportion). Null points and non-positive whole
		// areas are counted in areaZeros[0] and dropped. areaZeros is added to, not reset, so
		// callers can sum counts over many calls.
		float b = 0;
		if(zeroReplacementOn)
		{
			/* calculate mean proportion */
			float sumPart = 0;
			int totalPointsUsed = 0; //this will be less than areaPoints.size() if a point is missing or has no area
			for(Point2D.Float point : areaPoints)
			{
				if(point == null || !(point.x > 0))
					continue;
				totalPointsUsed++;
				// Mean habitat proportion over ranges with a positive whole area, used only to
				// choose the offset b.
				sumPart += point.y / point.x;

				float newY = (float) Math.log10(point.y / point.x);
				// In zero-replacement mode, habitat zeros are counted here in the first pass,
				// because the second pass keeps every such point.
				if(Float.isInfinite(newY) || Float.isNaN(newY))
					areaZeros[1]++;
			} // for each datapoint from the given map file

			// If no point has a positive whole area this is 0/0 = NaN; the comparison below is
			// then false and b becomes 0.01.
			float meanProportion = sumPart / totalPointsUsed;
			// Example: proportions 0.02, 0.05 and 0.2 have mean 0.09, so b = 0.001 and a zero
			// proportion maps to log10(0.001) = -3 instead of negative infinity.
			if(meanProportion < 0.1)
				b = 0.001f;
			else
				b = 0.01f;
		} // if zero-replacement is on
		ArrayList<Point2D.Float> logAreaPoints = new ArrayList<Point2D.Float>();
		for(Point2D.Float point : areaPoints)
		{
			boolean storePoint = false;
			// log10 of zero is negative infinity and of a negative number is NaN, so a null point,
			// a zero or a negative whole area is counted and left out.
			float newX = (point == null ? Float.NaN : (float) Math.log10(point.x));
			float newY = -1;
			if(Float.isInfinite(newX) || Float.isNaN(newX))
			{
				areaZeros[0]++;
			}
			else if(zeroReplacementOn)
			{
				// With the offset added, a zero habitat area still gives a finite y, so the point
				// is kept.
				newY = (float) Math.log10(b + point.y / point.x);
				storePoint = true; //we're following the zero-replacement method
			}
			else
			{
				// Without zero replacement a zero habitat area gives log10(0) = negative infinity;
				// such points are counted in areaZeros[1] and left out of the regression.
				newY = (float) Math.log10(point.y / point.x);
				if(Float.isInfinite(newY) || Float.isNaN(newY))
					areaZeros[1]++;
				else
					storePoint = true;
			}
			if(storePoint)
			{
				Point2D.Float lnPoint = new Point2D.Float(newX, newY);
				logAreaPoints.add(lnPoint);
			}
		} // for each point of one core or random-ranges core
		return logAreaPoints;
	} //calculateLogPoints

	/* ----------------------------------------------------------------------------------------------------------------------------
	Total areas with no habitat
	---------------------------------------------------------------------------------------------------------------------------*/
	public int getTotalAreasWithNoHabitat(ArrayList<Point2D.Float> areaPoints)
	{
		// Counts ranges whose habitat area is exactly 0; null entries, for ranges with no point,
		// are not counted.
		int zeros = 0;
		for(Point2D.Float point : areaPoints)
			if(point != null && point.y == 0)
				zeros++;
		return zeros;
	} //getTotalAreasWithNoHabitat

	/* ----------------------------------------------------------------------------------------------------------------------------
	performs regression
	---------------------------------------------------------------------------------------------------------------------------*/
	public RegressionResult calculateRegression(ArrayList<Point2D.Float> lnAreaPoints)
	{
		// Least-squares fit of y on x from running sums. The corrected sums Sxx, Syy and Sxy give
		// slope b = Sxy/Sxx, intercept c = meanY - b*meanX, r = Sxy/sqrt(Sxx*Syy) and slope error
		// sqrt((Syy - Sxy^2/Sxx) / ((N - 2) Sxx)). Example: (1,2), (2,4), (3,6) give Sxx = 2, Syy
		// = 8, Sxy = 4, so r = 1, b = 2, c = 0 and seb = 0.
		float sumX = 0f;
		float sumY = 0f;
		float squaresX = 0f;
		float squaresY = 0f;
		float covariance = 0f;

		// An empty list gives N = 0 and all-NaN results; one point, or points all sharing one x,
		// give Sxx = 0 and NaN or infinite r and b; two points make the seb divisor zero. Such
		// values are later removed by cleanArray.
		float N = lnAreaPoints.size(); //the number of points i.e. ranges
		for(Point2D.Float point : lnAreaPoints)
		{
			sumX = sumX + point.x;
			sumY = sumY + point.y;
			squaresX = squaresX + point.x * point.x;
			squaresY = squaresY + point.y * point.y;
			covariance = covariance + (point.x * point.y);
		}
		float sumSquaresX = squaresX - (sumX * sumX / N);
		float sumSquaresY = squaresY - (sumY * sumY / N);
		float sumXY = covariance - (sumX * sumY / N);
		float pearsonsR = sumXY / (float) Math.sqrt(sumSquaresX * sumSquaresY);

		float b = sumXY / sumSquaresX;
		float meanX = sumX / N;
		float meanY = sumY / N;
		float c = meanY - (b * meanX);
		float seb = (float) Math.sqrt((sumSquaresY - (sumXY * sumXY / sumSquaresX)) / ((N - 2) * sumSquaresX));

		return new RegressionResult(b, c, pearsonsR, seb);
	} //calculateRegression


	/* ----------------------------------------------------------------------------------------------------------------------------
	  Extract the habitat areas for a selected range-core
	  coreHabitatMatrix is not used
	---------------------------------------------------------------------------------------------------------------------------*/
	private void addAreaPoints(AnalysisInFileWithCoords fiFWCMap, //map file object
			float ffWholeCoreArea, //area of this ranges core
			float [] ff_HabAreas, //area occupied by each habitat in this range core
			int rangeNum, int coreNum, //range and core number
			int [] excludedHabitats,
			Point2D.Float[][][] areaPoints,  // input+output  [categories][core][rangenum]
			BufferedWriter coreHabitatMatrix //unused
	)
	{
		// Turns one range-core's measured areas into one point per non-excluded habitat category,
		// stored at areaPoints[habitat][coreNum][rangeNum]. x is the whole core area minus the
		// areas of excluded habitats, y is the habitat's own area, both scaled and multiplied by
		// 0.0001. ff_HabAreas is changed in place, so the caller replaces it before the next
		// range-core. Any exception is caught and ignored, leaving unfilled slots null.
		try
		{
			float [] ff_checkHabAreas = ff_HabAreas.clone();

			int fiNumMapCats = fiFWCMap.ciNumCategories;
			// For raster maps the areas arrive per map value and are summed into categories in
			// place, after which the category count for analysis applies.
			if(fiFWCMap.isRST())
			{
				//need to convert map values to their categories, summing where two or more values are in the same category
				habitatAnalysisPanel.convertMapValueAreasToCatAreas(ff_HabAreas, fiFWCMap);
				fiNumMapCats = fiFWCMap.ciNumCats4Analysis;
			}
			// Category i is held at index i + 1. Excluded areas are subtracted before the loop
			// below, which skips excluded categories and so never scales them; they are scaled
			// here instead, raster values by (coordinate units per raster cell)^2 * scale^2 and
			// vector values by scale^2.
			for(int fiExcludedHabNum = 0; fiExcludedHabNum < excludedHabitats.length; fiExcludedHabNum++)
				if(fiFWCMap.isRST())
				{
					ffWholeCoreArea -=
						ff_HabAreas[excludedHabitats[fiExcludedHabNum] + 1]
						* (fiFWCMap.cfCoordUnitsPerRasterCell * fiFWCMap.cfCoordUnitsPerRasterCell *
								fiFWCMap.ciScale * fiFWCMap.ciScale);
				}
				else
				{
					ffWholeCoreArea -=
						ff_HabAreas[excludedHabitats[fiExcludedHabNum] + 1]
						* (fiFWCMap.ciScale * fiFWCMap.ciScale);
				}

			for(int fiHabNum = 0; fiHabNum < fiNumMapCats; fiHabNum++)
				if(!Err.arrayContains(excludedHabitats, fiHabNum)) //skip excluded habitats
				{
					if(fiFWCMap.isRST())
					{
						ff_HabAreas[fiHabNum + 1] = (float)
													(ff_HabAreas[fiHabNum + 1] *
													 (fiFWCMap.cfCoordUnitsPerRasterCell * fiFWCMap.cfCoordUnitsPerRasterCell *
													  fiFWCMap.ciScale * fiFWCMap.ciScale));
					}
					else
					{
						ff_HabAreas[fiHabNum + 1] *= (fiFWCMap.ciScale * fiFWCMap.ciScale);
					}

					// A category with no area gives y = 0, which later counts as a range without
					// the habitat.
					Point2D.Float rangeCoreHabitatAreaPoint = new Point2D.Float(ffWholeCoreArea * 0.0001f, ff_HabAreas[fiHabNum + 1] * 0.0001f);
					areaPoints[fiHabNum][coreNum][rangeNum] = rangeCoreHabitatAreaPoint;
				} // for each category

		}
		catch(Exception e)
		{
		}
	} //addAreaPoints


	/**
	 * Prints the values to standard output separated by commas, with a trailing comma.
	 */
	private void outputArray(float [] input)
	{
		String s = "";
		for(int i = 0; i < input.length; i++)
			s += input[i] + ",";
		System.out.println(s);
	}

	private int [] getCoreExcludedHabitats(int [] excludedHabitats, InFileWithCoords fiFWCRada,
										   int coreNum, InFileWithCoords fiFWCMap)
	{
		// Starts from the globally excluded categories and adds each category this core marked
		// excludedInRandom, logging each addition; a category already listed is not added twice.
		// Every category must have a RadaHabitatCore at this core, since each entry is
		// dereferenced.
		int [] coreExcludedHabitats = excludedHabitats;
		int numCategories = fiFWCRada.radaHabitatCores.length;

		for(int i = 0; i < numCategories; i++)
		{
			if((fiFWCRada.radaHabitatCores[i][coreNum]).excludedInRandom && (!Err.arrayContains(coreExcludedHabitats, i))) {
				// Vector maps name the category through getMapCatByIndex; raster maps take the
				// label at the same 1-based position in cvRasterCatLabels.
				String habitat = fiFWCMap.getMapCatByIndex(i + 1);
				if(fiFWCMap.isRST())
					habitat = (String) fiFWCMap.cvRasterCatLabels.elementAt(i + 1);
				int corePercent = fiFWCRada.getCoreFromCoreNum(coreNum);

				Err.addToProgressFile("   habitat category " + habitat + " appears in less than " + (resampleHabitatExclusionThreshold * 100) + "% of ranges for core " + corePercent + "% and will be omitted.\n");
				coreExcludedHabitats = Err.addElement(coreExcludedHabitats, i);
			}
		}
		return coreExcludedHabitats;
	} //getCoreExcludedHabitats

	private boolean randomAreaPointsFull(int [] habitatRangePositions, int [] excludedHabitats,
										 RadaHabitatCore[][] radaHabitatCores, int coreNum)
	{
		// True once every non-excluded category has gathered as many random points as the observed
		// ranges had with non-zero habitat area; a category with observedTotalNonZero = 7 is full
		// at position 7. Excluded categories are ignored because no points are stored for them.
		boolean full = true;
		for(int i = 0; i < habitatRangePositions.length; i++)
			if(!Err.arrayContains(excludedHabitats, i))
				if(habitatRangePositions[i] < radaHabitatCores[i][coreNum].observedTotalNonZero)
				{
					full = false;
					break;
				}
		return full;
	} //randomAreaPointsFull

	private void resampleZerosMethod(Point2D.Float[][][] randomAreaPoints,
									 AnalysisInFileWithCoords fiFWCEdge, Path2D fiFWCEdgeMcp,
									 AnalysisInFileWithCoords fiFWCMap, int iterationNum,
									 RangeCore [][] rangeCores, int coreNum,
									 int fiNumMapValues, String fsVectorOrRaster, int rasterCalculationOption,
									 int [] excludedHabitats,
									 BufferedWriter coreHabitatMatrix,
									 Point2D.Float[][][] nonResampledRandomAreaPoints,
									 RadaHabitatCore[][] radaHabitatCores, int radaCoreNum)
	throws InterruptedException
	{
		// Fills randomAreaPoints[habitat][0] with non-zero habitat points only. Each pass picks a
		// random source range-core, places it in the envelope and measures it, keeping a
		// category's point only if its area is positive and the category still needs points.
		// Passes repeat until randomAreaPointsFull holds, or stop after 10000 times the number of
		// ranges (200000 for 20 ranges), leaving unfilled slots null.
		int []habitatRangePositions = new int [randomAreaPoints.length];
		int attempts = 0;
		do
		{
			HashSet<Integer> previousRandomRanges = new HashSet<Integer>();
			int randomRangeNum = -1;
			// Draws source indices until one not yet tried has a non-null range-core of positive
			// area. The set stops the loop once every index has been drawn, and the last draw is
			// then used whatever it holds.
			do
			{
				if(randomRangeNum > -1)
					previousRandomRanges.add(randomRangeNum);
				randomRangeNum = randomGenerator.nextInt(rangeCores.length);
			}
			while((previousRandomRanges.size() < rangeCores.length) &&
			(previousRandomRanges.contains(randomRangeNum) ||
			 (rangeCores[randomRangeNum][coreNum] == null) ||
			 !(rangeCores[randomRangeNum][coreNum].rangeCoreArea > 0)));

			float []ff_HabAreas = new float [fiNumMapValues + 1]; //hold total area of each habitat in this core
			float ffWholeCoreArea = 0f;
			// A null range-core here means every index was tried without finding one, so this core
			// has no range-cores and nothing is stored.
			if(rangeCores[randomRangeNum][coreNum] == null)
			{
				Err.addToProgressFile("   there are no range-cores for this core!\n");
				return;
			}

			//create one-range edge object to contain rotated data
			AnalysisInFileWithCoords fiFWCRandomEdges = new AnalysisInFileWithCoords();
			// A one-range, one-core edge object receives the placed copy; range number 0 is passed
			// so all its elements belong to that single range.
			fiFWCRandomEdges.csCoresInFile = fiFWCEdge.getCoreFromCoreNum(coreNum) + "/";
			fiFWCRandomEdges.ciNumCoresInFile = 1;
			fiFWCRandomEdges.ciNumRangesInFile = 1;
			fiFWCRandomEdges.ciScale = fiFWCEdge.ciScale;

			// Reset so the copy's elements start at index 0 of the new object.
			newRandomElemNum = 0;
			int rangeNum = 0;
			randomRangeCoreProcessing(iterationNum, rangeNum, randomRangeNum, rangeCores[randomRangeNum][coreNum], fiFWCEdge, fiFWCRandomEdges, fiFWCEdgeMcp);
			ffWholeCoreArea = 0f;
			ff_HabAreas = new float [fiNumMapValues + 1]; //hold total area of each habitat in this core
			for(int fiElemNum = 0; fiElemNum < fiFWCRandomEdges.ciNumElementsInFile; fiElemNum++)
			{
				if(Thread.interrupted())
					throw(new InterruptedException());

				// The running whole-core area is passed in and replaced by the returned value for
				// each element, and ff_HabAreas is passed along for the same elements.
				ffWholeCoreArea = (float) habitatAnalysisPanel.
								  calcEdgeHabitatAreasOneElement
				(ff_HabAreas, fiFWCMap, fiFWCRandomEdges,
				 rangeNum, fiElemNum, ffWholeCoreArea, false, null, fsVectorOrRaster,
				 rasterCalculationOption);
			} // for each range-poly in Range

			//save the area data in randomAreaPoints[][][]
			float [] ff_checkHabAreas = ff_HabAreas.clone();

			// Same conversion, exclusion and scaling as in addAreaPoints, done inline here because
			// only positive areas are kept.
			int fiNumMapCats = fiFWCMap.ciNumCategories;
			if(fiFWCMap.isRST())
			{
				//need to convert map values to their categories, summing where two or more values are in the same category
				habitatAnalysisPanel.convertMapValueAreasToCatAreas(ff_HabAreas, fiFWCMap);
				fiNumMapCats = fiFWCMap.ciNumCats4Analysis;
			}
			for(int fiExcludedHabNum = 0; fiExcludedHabNum < excludedHabitats.length; fiExcludedHabNum++)
				if(fiFWCMap.isRST())
					ffWholeCoreArea -=
						ff_HabAreas[excludedHabitats[fiExcludedHabNum] + 1]
						* (fiFWCMap.cfCoordUnitsPerRasterCell * fiFWCMap.cfCoordUnitsPerRasterCell *
						   fiFWCMap.ciScale * fiFWCMap.ciScale);
				else
					ffWholeCoreArea -=
						ff_HabAreas[excludedHabitats[fiExcludedHabNum] + 1]
						* (fiFWCMap.ciScale * fiFWCMap.ciScale);

			for(int fiHabNum = 0; fiHabNum < fiNumMapCats; fiHabNum++)
				if(!Err.arrayContains(excludedHabitats, fiHabNum)) //skip excluded habitats
				{
					if(fiFWCMap.isRST())
					{
						ff_HabAreas[fiHabNum + 1] = (float)
													(ff_HabAreas[fiHabNum + 1] *
													 (fiFWCMap.cfCoordUnitsPerRasterCell * fiFWCMap.cfCoordUnitsPerRasterCell *
													  fiFWCMap.ciScale * fiFWCMap.ciScale));
					}
					else
					{
						ff_HabAreas[fiHabNum + 1] *= (fiFWCMap.ciScale * fiFWCMap.ciScale);
					}
					Point2D.Float rangeCoreHabitatAreaPoint = new Point2D.Float(ffWholeCoreArea * 0.0001f, ff_HabAreas[fiHabNum + 1] * 0.0001f);
					// Each category fills its own run of slots; a zero-area point is skipped, so
					// the random sample matches the observed count of ranges that had the habitat.
					if((ff_HabAreas[fiHabNum + 1] > 0) && (habitatRangePositions[fiHabNum] < radaHabitatCores[fiHabNum][radaCoreNum].observedTotalNonZero))
					{
						randomAreaPoints[fiHabNum][0][habitatRangePositions[fiHabNum]] = rangeCoreHabitatAreaPoint;
						habitatRangePositions[fiHabNum]++;
					}

					// attempts counts passes, so these are the first rangeCores.length draws, one
					// per slot, zeros included, used later to count random zeros.
					if(attempts < rangeCores.length) //storing the non-resampled positions for the first range-cores pass
						nonResampledRandomAreaPoints[fiHabNum][0][attempts] = rangeCoreHabitatAreaPoint;

				} // for each category

			attempts++;
			// Pass limit: slots of categories not yet full stay null, and calculateLogPoints drops
			// them.
			if(attempts > (10000 * rangeCores.length))
			{
				 Err.addToProgressFile("   **WARNING** after " + (10000 * rangeCores.length) + " resample attempts, couldnt find enough habitat area points in this iteration. Remainder will be treated as zero area.\n");
				 return;
			}
		}
		while(!randomAreaPointsFull(habitatRangePositions, excludedHabitats, radaHabitatCores, radaCoreNum));
	} //resampleZerosMethod


	/* ----------------------------------------------------------------------------------------------------------------------------
	   Runs the RADA analysis for the observed ranges and, if selected, for random iterations, and writes the results
	   ---------------------------------------------------------------------------------------------------------------------------*/
	public boolean doRadaAnalysis(ModellingAnalysisPanel aPModellingAnalysisPanel)
	{
		// Runs the whole analysis. It returns false when an exception other than
		// InterruptedException is shown to the user, and true otherwise, including after
		// cancellation.
		RandomAccessFile in = null;
		try
		{
			// Stored in a field because buildMCPForEdgeFile reads panel settings through it.
			this.modellingAnalysisPanel = aPModellingAnalysisPanel;
			String fsVectorOrRaster = "vector";
			if(modellingAnalysisPanel.inFileMap.isRST())
				fsVectorOrRaster = "raster";
			int rasterCalculationOption = aPModellingAnalysisPanel.jComboBoxRasterCalc.getSelectedIndex();

			AnalysisInFileWithCoords fiFWCMap = new AnalysisInFileWithCoords(modellingAnalysisPanel.inFileMap.csInFileName);
			if(fsVectorOrRaster.equalsIgnoreCase("vector"))
			{
				if(!fiFWCMap.readInFileWithCoords("vector"))
					throw(new InterruptedException());
			}
			else if(fsVectorOrRaster.equalsIgnoreCase("raster"))
			{
				if(!fiFWCMap.readInFileWithCoords("raster"))
					throw(new InterruptedException());
				fiFWCMap.setRasterCatsFromColours();
				in = new RandomAccessFile(fiFWCMap.csInFileName, "r");
			}

			// Number of map values; per-range-core area arrays are one longer because slot 0 is
			// not a category.
			int fiNumMapValues = fiFWCMap.ciNumCategories;

			//read the entire edge file including all ranges

			AnalysisInFileWithCoords fiFWCEdge = new AnalysisInFileWithCoords(modellingAnalysisPanel.inFileEdge.csInFileName);
			if(!fiFWCEdge.readInFileWithCoords("edge"))
				throw(new InterruptedException());

			//apply any selection criteria
			int fiNumSelectedRanges = fiFWCEdge.applySelectionCriteriaRanges(modellingAnalysisPanel.analysisSelectionPanel.csRangeSelStr);
			// Aborts through InterruptedException, which is caught below and ends the run without
			// writing output.
			if(fiNumSelectedRanges == 0)
				throw(new InterruptedException());

			Err.addToProgressFile("Analysing map file:\n   " + modellingAnalysisPanel.inFileMap.csInFileName + "\n");
			Err.addToProgressFile("with edge file:\n   " + modellingAnalysisPanel.inFileEdge.csInFileName + "\n\n");

			// RADA option index 0 means observed only; indices 1, 2 and 3 add 99, 199 or 999
			// random iterations.
			boolean randomOn = modellingAnalysisPanel.jListRadaOptions.getSelectedIndex() > 0;
			// Zero option index 0 uses zero replacement, 2 uses resampling, and 1 uses neither, so
			// zero-area ranges are simply left out of each regression.
			boolean zeroReplacementOn = modellingAnalysisPanel.jListRadaZeroOptions.getSelectedIndex() == 0;
			boolean resampleZerosOn = (modellingAnalysisPanel.jListRadaZeroOptions.getSelectedIndex() == 2);

			int [] excludedHabitats = modellingAnalysisPanel.jListHabitatExclusion.getSelectedIndices();
			// The threshold field holds a whole percentage, so 50 becomes 0.5; non-numeric text
			// throws and is reported by the general catch.
			resampleHabitatExclusionThreshold = Integer.parseInt(modellingAnalysisPanel.jTextFieldOmissionThreshold.getText()) / 100f;


			String[] mapCategories = fiFWCMap.cs_CategoryLabels;
			int numCategories = fiFWCMap.ciNumCategories;
			if(fsVectorOrRaster.equalsIgnoreCase("raster"))
			{
				Object[] mapCategoriesObjects = fiFWCMap.cvRasterCatLabels.toArray();
				// Raster category labels skip position 0, matching the 1-based indexing of
				// category areas.
				mapCategories = Arrays.copyOfRange(mapCategoriesObjects, 1, mapCategoriesObjects.length, String[].class);
				numCategories = fiFWCMap.ciNumCats4Analysis;
			}

			//create InFileWithCoords object to store Rada data - includes header
			InFileWithCoords fiFWCRada = new InFileWithCoords();
			fiFWCRada.initialiseRada(fiFWCEdge.ciFileType, modellingAnalysisPanel.inFileEdge.getSelectedCoreString(),
									 modellingAnalysisPanel.inFileEdge.getNumSelectedCores(),
									 mapCategories, numCategories,
									 randomOn, zeroReplacementOn);

			// The previous selected element's range and core; a change in either marks the end of
			// a range-core.
			int previousRange = -1;
			int previousCore = -1;
			int previousCoreNum = -1;

			// Indexed by the consecutive number of the selected range, from 0, and by the edge
			// file's core index.
			RangeCore [][] rangeCores = new RangeCore[fiNumSelectedRanges][fiFWCEdge.ciNumCoresInFile]; //to store range core data for one observed range-core or for multiple random ranges
			RangeCore rangeCore = new RangeCore();
			float [] ff_HabAreas = new float [fiNumMapValues + 1]; //hold total area of each habitat in this core
			float ffWholeCoreArea = 0f;

			//Get the data from the spatial files ...
			Point2D.Float [][][]areaPoints = new Point2D.Float [numCategories][fiFWCEdge.ciNumCoresInFile][fiNumSelectedRanges];
			//loop through all edges in range file
			Err.addToProgressFile("Processing observed data ...\n");

			// newRangeNum numbers selected ranges 0, 1, 2, ... in file order, whatever their range
			// numbers in the file.
			int newRangeNum = 0;
			for(int fiElemNum = 0; fiElemNum < fiFWCEdge.ciNumElementsInFile; fiElemNum++)
			{
				if(Thread.interrupted())
					throw(new InterruptedException());

				int currentRange = fiFWCEdge.getRangeNumForEdges(fiElemNum);
				int currentCore = fiFWCEdge.getCorePercent(fiElemNum);
				int currentCoreNum = fiFWCEdge.getCoreNumFromPercent(currentCore);
				// An element is used only if its range passes the selection and, with several
				// cores, either core selection is off or its core is selected.
				if(fiFWCEdge.isRangeSelected(currentRange)
					&& ((fiFWCEdge.ciNumCoresInFile == 1)
						|| !modellingAnalysisPanel.inFileEdge.cbCoreSelection
						|| modellingAnalysisPanel.inFileEdge.isCoreSelected(currentCoreNum)))
				{

					// Elements are expected to be grouped by range and core: a change of either
					// closes the previous range-core, stores it with its area points and starts
					// new accumulators. The first selected element only sets the previous values.
					if(((currentRange != previousRange) || (currentCore != previousCore))
							&& (previousRange > -1) && (previousCore > -1))
					{
						rangeCores[newRangeNum][previousCoreNum] = rangeCore; //set up the rangecore
						rangeCore = new RangeCore();

						//add habitat area points for range-cores of them
						addAreaPoints(fiFWCMap, ffWholeCoreArea, ff_HabAreas, newRangeNum, //range number in selection of ranges to be processed
									  previousCoreNum,
									  excludedHabitats,
									  areaPoints, null);
						//RESET habitat areas to 0 for this core
						ff_HabAreas = new float [fiNumMapValues + 1]; //hold total area of each habitat in this core
						ffWholeCoreArea = 0f;
					}

					// Advanced after storing, so the closed range-core keeps the old number.
					if((currentRange != previousRange) && (previousRange > -1)) //range has changed
					{
						//increase newRangeNum
						newRangeNum++;
						Err.addToProgressFile("  processed observed range " + (previousRange + 1) + " of " + fiFWCEdge.ciNumRangesInFile + "\n");
					}

					//Add the edge data to calculate the total x and y for the range core
					int totalCoordsInEdge = fiFWCEdge.getNumLocs(fiElemNum);
					for(int fiCoordNum = 0; fiCoordNum < totalCoordsInEdge; fiCoordNum++)
					{
						//coordinate value accumulators
						rangeCore.totalX += fiFWCEdge.getE(fiElemNum, fiCoordNum);
						rangeCore.totalY += fiFWCEdge.getN(fiElemNum, fiCoordNum);
					}
					// These totals feed getCentre, which caches its result on first call, so all
					// elements are added before the random phase reads the centre.
					rangeCore.totalCoords += totalCoordsInEdge;
					rangeCore.rangeNum = fiFWCEdge.getRangeNumForEdges(fiElemNum);
					rangeCore.corePercent = fiFWCEdge.getCorePercent(fiElemNum);
					rangeCore.elements.add(fiElemNum);

					//calculate area of this range-core and this habitat
					ffWholeCoreArea = (float) habitatAnalysisPanel.
									  calcEdgeHabitatAreasOneElement
					(ff_HabAreas, fiFWCMap, fiFWCEdge,
					 currentRange, fiElemNum, ffWholeCoreArea, false, null,
					 fsVectorOrRaster, rasterCalculationOption);
					// The running whole area after this element, so the value after the last
					// element is the range-core's total.
					rangeCore.rangeCoreArea = ffWholeCoreArea;


					//set previous range and core numbers
					previousRange = currentRange;
					previousCore = currentCore;
					previousCoreNum = currentCoreNum;

				} // if range selected
			} // for each Element in Edge file

			// Stores the last range-core, which has no later change to close it.
			rangeCores[newRangeNum][previousCoreNum] = rangeCore; //set up the rangecore - dont need to set totalX and totalY again - done above

			//add habitat area points for range-cores
			addAreaPoints(fiFWCMap, ffWholeCoreArea, ff_HabAreas, newRangeNum, //range number in selection of ranges to be processed
						  previousCoreNum,
						  excludedHabitats,
						  areaPoints, null);

			Err.addToProgressFile("  processed observed range " + (previousRange + 1) + " of " + fiFWCEdge.ciNumRangesInFile + "\n");

			// Process ranges-core data for one range-core (observed)
			for(int habitatNum = 0; habitatNum < areaPoints.length; habitatNum++)
				for(int coreNum = 0; coreNum < areaPoints[habitatNum].length; coreNum++)
					if((fiFWCEdge.ciNumCoresInFile == 1)
							|| !modellingAnalysisPanel.inFileEdge.cbCoreSelection
							|| modellingAnalysisPanel.inFileEdge.isCoreSelected(coreNum))
					{
						// The RADA object numbers only the selected cores, so the edge core index
						// is mapped through its percent.
						int radaCoreNum = fiFWCRada.getCoreNumFromPercent(fiFWCEdge.getCoreFromCoreNum(coreNum));
						fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum] = new RadaHabitatCore(habitatNum, fiFWCEdge.getCoreFromCoreNum(coreNum));
						if(Err.arrayContains(excludedHabitats, habitatNum))
							fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].excluded = true;
						else
						{
							int [] observedAreaZeros = new int [2];
							ArrayList<Point2D.Float> hcAreaPoints = new ArrayList<Point2D.Float>(Arrays.asList(areaPoints[habitatNum][coreNum]));
							ArrayList<Point2D.Float> logAreaPoints = calculateLogPoints(hcAreaPoints, observedAreaZeros, zeroReplacementOn);
							RegressionResult observedRegressionResult = calculateRegression(logAreaPoints);
							fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].observedPearsonsR = observedRegressionResult.pearsonsR;
							fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].observedB = observedRegressionResult.b;
							fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].observedSEB = observedRegressionResult.seb;
							fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].observedC = observedRegressionResult.c;
							fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].logObservedAreaPoints = logAreaPoints;
							// Percentages are over all selected ranges; 3 dropped points out of 20
							// ranges give 15%.
							fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].observedCoreZerosPercent = (float) (observedAreaZeros[0] * 100) / fiNumSelectedRanges;
							fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].observedCoreHabitatZerosPercent = (float) (observedAreaZeros[1] * 100) / fiNumSelectedRanges;
							fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].excluded = false;
							fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].excludedInRandom = false;

							// observedTotalNonZero sets how many non-zero points resampling must
							// gather per category, and observedProportionZero is the fraction of
							// selected ranges with exactly zero habitat area.
							int totalZero = getTotalAreasWithNoHabitat(hcAreaPoints);
							fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].observedTotalNonZero = fiNumSelectedRanges - totalZero;
							// For the exclusion below, a 50% threshold excludes a habitat missing
							// from 60% of ranges (0.6 > 0.5); with 30% the limit is 0.7.
							fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].observedProportionZero = (totalZero / (float)fiNumSelectedRanges);
							//for resampling method, mark the core habitats as excluded if more than (1 - threshold) of observed ranges in the core have no area of the habitat
							if(resampleZerosOn)
								if(fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].observedProportionZero > (1f - resampleHabitatExclusionThreshold))
									fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].excludedInRandom = true;
						}
					}


			Err.addToProgressFile("   performed observed regression\n");

			int fiIterations = 0;
			AnalysisInFileWithCoords fiFWCMcpEdge = null;
			if(randomOn)
			{
				fiIterations = 99;
				if(modellingAnalysisPanel.jListRadaOptions.getSelectedIndex() == 2)
					fiIterations = 199;
				else if(modellingAnalysisPanel.jListRadaOptions.getSelectedIndex() == 3)
					fiIterations = 999;

				Err.addToProgressFile("Processing random data, " + fiIterations + " iterations ...\n");

				//build the MCP envelope that rotated and translated range-cores must fit into
				fiFWCMcpEdge = new AnalysisInFileWithCoords();
				// Built once and shared by every core and iteration; its edge file is written as a
				// side effect.
				Path2D fiFWCEdgeMcp = buildMCPForEdgeFile(fiFWCEdge, fiFWCMcpEdge);

				for(int coreNum = 0; coreNum < fiFWCEdge.ciNumCoresInFile; coreNum++)
				{
					if((fiFWCEdge.ciNumCoresInFile == 1)
							|| !modellingAnalysisPanel.inFileEdge.cbCoreSelection
							|| modellingAnalysisPanel.inFileEdge.isCoreSelected(coreNum))
					{
						Err.addToProgressFile("Processing core " + fiFWCEdge.getCoreFromCoreNum(coreNum) + "% ...\n");
						int radaCoreNum = fiFWCRada.getCoreNumFromPercent(fiFWCEdge.getCoreFromCoreNum(coreNum));
						// Failure records are reset per core because each core's range-cores have
						// different shapes; within a core they persist across iterations.
						rotationsFailed = new BitSet [rangeCores.length];
						rotationTranslationsFailed = new BitSet[rangeCores.length][TOTAL_ROTATION_POSITIONS];

						// One slot per iteration plus a last slot for the observed value, so the
						// observed value joins the distribution used for the summaries.
						float [][] r = new float [numCategories][fiIterations + 1];
						float [][] b = new float [numCategories][fiIterations + 1];
						float [][] seb = new float [numCategories][fiIterations + 1];
						float [][] c = new float [numCategories][fiIterations + 1];
						float [][] randomProportionZero = new float [numCategories][fiIterations + 1];

						// Zero counts add up over every iteration of this core, which is why the
						// percentages below divide by ranges times iterations.
						int [][] randomAreaZeros = new int[numCategories][2];
						int []nonResampledRandomAreaZeros = new int[numCategories]; //storing zeros for the first non-resampled range-cores pass

						//this stores the habitat categories that will be omitted from the current core (core number)
						// if too many observed ranges have no area of the habitat
						int []coreExcludedHabitats = null;
						if(resampleZerosOn)
							coreExcludedHabitats = getCoreExcludedHabitats(excludedHabitats, fiFWCRada, radaCoreNum, fiFWCMap);

						boolean displayTotalIterations = true;

						for(int iterationNum = 0; iterationNum < fiIterations; iterationNum++)
						{
							displayTotalIterations = true;

							if(Thread.interrupted())
								throw(new InterruptedException());


							if((iterationNum > 0) && (iterationNum % 10 == 0))
								Err.addToProgressFile("   " + iterationNum + " iterations complete ...\n");

							// New arrays for each iteration, with a single core index 0 and one
							// slot per selected range.
							Point2D.Float[][][] randomAreaPoints = new Point2D.Float[numCategories][1][fiNumSelectedRanges];
							Point2D.Float[][][] nonResampledRandomAreaPoints = new Point2D.Float[numCategories][1][fiNumSelectedRanges];

							if(resampleZerosOn)
							{
								resampleZerosMethod(randomAreaPoints, fiFWCEdge, fiFWCEdgeMcp, fiFWCMap, iterationNum,
													rangeCores, coreNum,
													fiNumMapValues, fsVectorOrRaster, rasterCalculationOption,
													coreExcludedHabitats, null,
													nonResampledRandomAreaPoints, fiFWCRada.radaHabitatCores, radaCoreNum);
							}
							else // standard method, i.e.resampleZerosOn == false
							{
								//create one-core edge object to contain rotated data
								AnalysisInFileWithCoords fiFWCRandomEdges = new AnalysisInFileWithCoords();
								fiFWCRandomEdges.csCoresInFile = fiFWCEdge.getCoreFromCoreNum(coreNum) + "/";
								fiFWCRandomEdges.ciNumCoresInFile = 1;
								fiFWCRandomEdges.ciNumRangesInFile = fiFWCEdge.getTotalSelectedRanges(); //i.e. number of unique ranges
								fiFWCRandomEdges.ciScale = fiFWCEdge.ciScale;

								// Each output slot draws its own source range-core, so one source
								// can appear in several slots of an iteration; the placed copy
								// takes the slot number as its range number.
								newRandomElemNum = 0;
								for(int rangeNum = 0; rangeNum < rangeCores.length; rangeNum++)
								{

									HashSet<Integer> previousRandomRanges = new HashSet<Integer>();
									int randomRangeNum = -1;
									do
									{
										if(randomRangeNum > -1)
											previousRandomRanges.add(randomRangeNum);
										randomRangeNum = randomGenerator.nextInt(rangeCores.length);
									}
									while((previousRandomRanges.size() < rangeCores.length) &&
									   (previousRandomRanges.contains(randomRangeNum) ||
										(rangeCores[randomRangeNum][coreNum] == null) ||
										!(rangeCores[randomRangeNum][coreNum].rangeCoreArea > 0)));

									if(rangeCores[randomRangeNum][coreNum] != null)
									{
										//rotate polygons
										randomRangeCoreProcessing(iterationNum, rangeNum, randomRangeNum, rangeCores[randomRangeNum][coreNum], fiFWCEdge, fiFWCRandomEdges, fiFWCEdgeMcp);
									}
								} // ranges to output

								// No placed elements means this core has no range-cores, so the
								// remaining iterations are skipped and the completion message is
								// suppressed.
								if(fiFWCRandomEdges.ciNumElementsInFile == 0)
								{
									Err.addToProgressFile("   there are no range-cores for this core!\n");
									displayTotalIterations = false;
									break;
								}

								//carry through and process rotated file
								//loop through edges next
								ff_HabAreas = new float [fiNumMapValues + 1]; //hold total area of each habitat in this core
								ffWholeCoreArea = 0f;
								// previousRange now tracks output slot numbers; a change stores
								// the accumulated areas for the slot just finished.
								previousRange = -1;
								for(int fiElemNum = 0; fiElemNum < fiFWCRandomEdges.ciNumElementsInFile; fiElemNum++)
								{
									if(Thread.interrupted())
										throw(new InterruptedException());

									int currentRange = fiFWCRandomEdges.getRangeNumForEdges(fiElemNum);
									if((currentRange != previousRange) && (previousRange > -1))
									{
										//add habitat area points for range-cores
										addAreaPoints(fiFWCMap, ffWholeCoreArea, ff_HabAreas, previousRange,
													  0, //core number is always 0 for imported ranges
													  excludedHabitats,
													  randomAreaPoints, null);

										//RESET habitat areas to 0 for this core
										ff_HabAreas = new float [fiNumMapValues + 1]; //hold total area of each habitat in this core
										ffWholeCoreArea = 0f;
									}

									//calculate area of this range-core and this habitat
									ffWholeCoreArea = (float) habitatAnalysisPanel.
													  calcEdgeHabitatAreasOneElement
									(ff_HabAreas, fiFWCMap, fiFWCRandomEdges,
									 currentRange, fiElemNum, ffWholeCoreArea, false, null,
									 fsVectorOrRaster, rasterCalculationOption);

									previousRange = currentRange;
								} // for each Element

								// processing the range-cores data for the multiple random ranges
								addAreaPoints(fiFWCMap, ffWholeCoreArea, ff_HabAreas,
											  previousRange, //as new range-number for each rotated range-core in this core
											  0, //core number is always 0 for imported ranges
											  excludedHabitats,
											  randomAreaPoints, null);
							} // standard method

							for(int habitatNum = 0; habitatNum < areaPoints.length; habitatNum++)
							{
								// Null slots, for ranges that got no point, are counted and
								// dropped in calculateLogPoints.
								ArrayList<Point2D.Float> hcAreaPoints = new ArrayList<Point2D.Float>(Arrays.asList(randomAreaPoints[habitatNum][0]));
								ArrayList<Point2D.Float> logAreaPoints = this.calculateLogPoints(hcAreaPoints, randomAreaZeros[habitatNum], zeroReplacementOn);

								RegressionResult randomRegressionResult = calculateRegression(logAreaPoints);
								r[habitatNum][iterationNum] = randomRegressionResult.pearsonsR;
								b[habitatNum][iterationNum] = randomRegressionResult.b;
								seb[habitatNum][iterationNum] = randomRegressionResult.seb;
								c[habitatNum][iterationNum] = randomRegressionResult.c;

								int randomAreaZerosThisHabitat = randomAreaZeros[habitatNum][1];

								// With resampling the random points hold no zeros, so zeros are
								// counted from the first-pass points instead.
								if(resampleZerosOn) //randomAreaZeros data is not processed in resampleZeros method but here instead
								{
									ArrayList<Point2D.Float>hcNonResampledAreaPoints =
										new ArrayList<Point2D.Float>(Arrays.asList(nonResampledRandomAreaPoints[habitatNum][0]));
									randomAreaZerosThisHabitat = getTotalAreasWithNoHabitat(hcNonResampledAreaPoints);
									nonResampledRandomAreaZeros[habitatNum] += randomAreaZerosThisHabitat;
								}
								randomProportionZero[habitatNum][iterationNum] = randomAreaZerosThisHabitat / fiNumSelectedRanges;
							} // for each habitat (category)
						} // one iteration

						//append the observed values after the random iterations
						for(int habitatNum = 0; habitatNum < areaPoints.length; habitatNum++)
						{
							// The observed values go in the extra last slot before cleaning and
							// sorting.
							r[habitatNum][fiIterations] = fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].observedPearsonsR;
							b[habitatNum][fiIterations] = fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].observedB;
							c[habitatNum][fiIterations] = fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].observedC;
							seb[habitatNum][fiIterations] = fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].observedSEB;
							randomProportionZero[habitatNum][fiIterations] = fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].observedProportionZero;

							//remove NaN and infinite values
							r[habitatNum] = cleanArray(r[habitatNum]);
							b[habitatNum] = cleanArray(b[habitatNum]);
							c[habitatNum] = cleanArray(c[habitatNum]);
							seb[habitatNum] = cleanArray(seb[habitatNum]);

							// More than one finite r is needed. Sorting is required by median,
							// minConfidence and maxConfidence; with 99 iterations plus the
							// observed value (100 values) the bounds are r[2] and r[97].
							if(r[habitatNum].length > 1) //if can calculate random values for this core-Habitat, e.g. at least 2 non-zero point areas in Random ranges-core
							{
								Arrays.sort(r[habitatNum]);

								float mean = mean(r[habitatNum]);
								fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].meanRandomPearsonsR = mean;
								fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].medianRandomPearsonsR = median(r[habitatNum]);
								// zr receives the iteration count, not the cleaned length, for its
								// variance term.
								fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].zr = zr(fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].observedPearsonsR, fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].meanRandomPearsonsR, rTransform(r[habitatNum]), fiNumSelectedRanges, fiIterations);
								fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].randomMinConfidence = minConfidence(r[habitatNum]);
								fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].randomMaxConfidence = maxConfidence(r[habitatNum]);
								fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].randomTotalBeyondR = beyondR(r[habitatNum], fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].observedPearsonsR);
							}
							// These means use whatever finite values remain; an empty array gives
							// NaN.
							fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].meanRandomB = mean(b[habitatNum]);
							fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].meanRandomSEB = mean(seb[habitatNum]);
							fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].meanRandomC = mean(c[habitatNum]);
							fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].randomCoreZerosPercent = (float) (randomAreaZeros[habitatNum][0] * 100) /
							(fiNumSelectedRanges * fiIterations);
							fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].randomCoreHabitatZerosPercent = (float) (randomAreaZeros[habitatNum][1] * 100) /
							(fiNumSelectedRanges * fiIterations);

							if(resampleZerosOn)
								fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].randomCoreHabitatZerosPercent = (float) (nonResampledRandomAreaZeros[habitatNum] * 100) /
								(fiNumSelectedRanges * fiIterations);

							// The expected proportion without the habitat is the random zero
							// percentage divided by 100.
							fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].zp = zp(fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].observedProportionZero,
									fiFWCRada.radaHabitatCores[habitatNum][radaCoreNum].randomCoreHabitatZerosPercent / 100f,
									fiNumSelectedRanges);
						} // for each category present in this rangecore

						if(displayTotalIterations)
							Err.addToProgressFile("   " + fiIterations + " iterations complete\n");

					} // if core selected
				} // for each core
			} // IF random data was called for

			if(fsVectorOrRaster.equalsIgnoreCase("raster"))
			{
				// Closed here on the raster path; the finally block closes it again quietly for
				// exits before this point, and it stays null for vector maps.
				in.close();
			}

			String outputRadaFile = modellingAnalysisPanel.outputPanel.jTextFieldOutFile1.getText();
			// Output files are written only when every step above has completed.
			fiFWCRada.writeInFileRada(outputRadaFile);
			String statsFileName = modellingAnalysisPanel.outputPanel.jTextFieldOutFile2.getText();

			fiFWCRada.writeInFileRadaCsv(statsFileName);
			fiFWCRada.clearMemory();

			Err.addToProgressFile("Written RADA data to \n   " + outputRadaFile + "\n");
			Err.addToProgressFile("Written area usage stats to \n   " + statsFileName + "\n");
		} // try
		catch(InterruptedException e)
		{
			// Cancellation and the aborts signalled above end here with nothing written, and the
			// method then returns true.
			try
			{
				System.out.println("Analysis stopped by Cancel or Exception");
			}
			catch(Exception e2)
			{
				System.out.println("Exception in InterruptedException in doRadaAnalysis(), prob just trying to shut something not openened yet\n" + e2);
			}
		} // catch InterruptedException

		catch(FileNotFoundException ex)
		{
			Err.boxUser("FileNotFoundException in doRadaAnalysis \n" + ex);
			return false;
		}

		catch(IOException ex)
		{
			Err.boxUser("IOException in doRadaAnalysis \n" + ex);
			return false;
		}

		catch(Exception ex)
		{
			Err.boxUser("in doRadaAnalysis \n" + ex);
			return false;
		}
		finally
		{
			Err.closeQuietly(in);
		}

		return true;
	}  //doRadaAnalysis

/* ----------------------------------------------------------------------------------------------------------------------------
  Information about each range-core, e.g. total of x and y coordinates (for finding range centres)
---------------------------------------------------------------------------------------------------------------------------*/
	public class RangeCore
	{
		public double getArea()
		{
			// Always returns -1; the measured area is kept in rangeCoreArea.
			return -1;
		}

		public Point2D.Double getCentre()
		{
			// The centre is the mean of all accumulated vertex coordinates, not an area centroid,
			// and is cached on the first call, so later changes to the totals are not seen. With
			// no coordinates the result is NaN (0/0).
			if(rangeCentre == null)
			{
				double centreX = totalX / totalCoords;
				double centreY = totalY / totalCoords;
				rangeCentre = new Point2D.Double(centreX, centreY);
			}
			return rangeCentre;
		}

		int rangeNum = -1;
		int corePercent = -1;
		/**
		 * Running whole-core area; -1 until measured, and the random draws skip range-cores whose
		 * value is not positive.
		 */
		double rangeCoreArea = -1;
		double totalX = 0;
		double totalY = 0;
		int totalCoords = 0;
		Point2D.Double rangeCentre = null;
		/**
		 * Indices of the edge-file elements that make up this range-core, in file order.
		 */
		ArrayList<Integer> elements = new ArrayList<Integer>();
	} // RangeCore


/* ----------------------------------------------------------------------------------------------------------------------------
  calculate and store regression result for one habitat-core for one set of log10 area points
---------------------------------------------------------------------------------------------------------------------------*/
	class RegressionResult
	{
		public RegressionResult(float b, float c, float pearsonsR, float seb)
		{
			this.b = b;
			this.c = c;
			this.pearsonsR = pearsonsR;
			this.seb = seb;
		}

		/**
		 * b is the slope, c the intercept, pearsonsR the correlation and seb the slope's standard
		 * error, as computed by calculateRegression.
		 */
		float b, c, pearsonsR, seb;
	} // RegressionResult

} // class Rada
