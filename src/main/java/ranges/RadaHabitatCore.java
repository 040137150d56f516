/*
 * Holds one habitat ID and one core percentage with its observed and random-permutation
 * statistics, as package-private fields with no methods beyond the constructor. Float statistics
 * start as NaN and counts and percentages start at zero, so a float never filled in stays NaN.
 */
package ranges;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 *   Stores the habitat metrics for one habitat and core percentage.
 */
public class RadaHabitatCore {

	/**
	 * The argument order is habitat ID first, then core ID, and the core ID is stored as
	 * corePercent.
	 */
	public RadaHabitatCore(int ai_HabitatID, int ai_CoreID) {
		corePercent = ai_CoreID;
		habitatId = ai_HabitatID;
	}

	int corePercent = -1;
	int habitatId = -1;	
	float observedPearsonsR = Float.NaN;
	float observedB = Float.NaN;
	float observedSEB = Float.NaN;
	float observedC = Float.NaN;
	float observedSeb = Float.NaN;	
	float meanRandomPearsonsR = Float.NaN;
	float medianRandomPearsonsR = Float.NaN;
	float randomMinConfidence = Float.NaN;
	float randomMaxConfidence = Float.NaN;
	int randomTotalBeyondR = 0;
	float meanRandomB = Float.NaN;
	float meanRandomSEB = Float.NaN;
	float meanRandomC = Float.NaN;
	float randomSeb = Float.NaN;
	float zr = Float.NaN;
	boolean excluded = true;
	//whether actually excluded in the random permutations
	boolean excludedInRandom = true;	
	float observedCoreZerosPercent = 0.0f;
	float observedCoreHabitatZerosPercent = 0.0f;
	int observedTotalNonZero = 0;
	float observedProportionZero = 0.0f;
	float randomCoreZerosPercent = 0.0f;
	float randomCoreHabitatZerosPercent = 0.0f;
	float randomProportionZero = 0.0f;
	float zp = Float.NaN;
	ArrayList<Point2D.Float> logObservedAreaPoints = new ArrayList<Point2D.Float>();	
}
