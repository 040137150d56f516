/*
 * Holds one polygon as an ordered Vector of Location objects, with a separate location count,
 * bounding values, hole and core flags, and label fields. calcArea walks the vertices in stored
 * order through the relative-coordinate getters, which subtract cfMinE and cfMinN. deleteLocation
 * removes from the Vector and decrements the count, so the two stay in step.
 */
package ranges;

import java.util.Vector;

import org.joda.time.LocalDate;

/**
 * A single range polygon made of locations.
 */
public class Range {

	Vector		cvLocations = new Vector();

	int		ciNumLocs = 0;
	double	cfMinE = 0.0;
	double	cfMaxE = 0.0;
	double	cfMinN = 0.0;
	double	cfMaxN = 0.0;

	boolean	cbIsHole = false;
	boolean	cbHasHole = false;
		
	boolean	cbIsFirstPolyInCore = true;
	boolean	cbIsFirstPolyInRange = true;
	int		ciRangeNumForEdges = 0;
	int		ciNumSelectedLocs = 0;
	double	cfEdgeCentreE = -9.0;
	double	cfEdgeCentreN = -9.0;
	int		ciCorePercent = 0;

	double	cdMinTime = 2140828928L; //large start value so any real time is smaller
	double	cdMaxTime = 0.0;

	//label info
	String	cvLabelID = "?";
	int		ciLabelAge = -9;
	int		ciLabelSex = -9;
	int		ciLabelMonth = -9;
	int		ciLabelYear = -9;
	double	cfLabelNestE = -9.0;
	double	cfLabelNestN = -9.0;
	int		ciLabelStartDay = -9;
	int		ciLabelEndDay = -9;
	int		ciLabelEndMonth = -9;
	int		ciLabelEndYear = -9;
	int		ciLabelFateCode = 0;

	LocalDate survivalStartDate = null;
	LocalDate survivalEndDate = null;

	public Range (int aiRangeNumForEdges) {super(); ciRangeNumForEdges = aiRangeNumForEdges;}

	public Range() {super();}

	public void deleteLocation(int aiLocNum) {
		if (Err.DEBUG) System.out.println("in start of Range.deleteLocation()");
		if(aiLocNum > ciNumLocs) Err.boxBug("in Range.deleteLocation()\ntrying to delete location "+aiLocNum+"when the number of locations is only "+ciNumLocs);

		cvLocations.remove(aiLocNum);
		ciNumLocs--;
	}

	/**
	*  Calculate the area inside a polygon. Fewer than three locations give zero.
	*/
	public float calcArea() {
		try {
			double ldArea = 0.0;

			//fewer than three points have no area
			if(cvLocations.size() < 3) return 0f;

			//check number of locations match what the count says
			if (cvLocations.size() != ciNumLocs) System.out.println("##Warning, in calcArea ciNumLocs!=cvLocations.size()"+ciNumLocs+","+cvLocations.size());

			// Trapezoid (shoelace) sum over each edge: the mean N of its two ends times the drop
			// in E. For the unit square (0,0),(1,0),(1,1),(0,1) the edges give 0, 0 and 1, and the
			// closing edge below adds 0, so the area is 1.
			for (int i = 1; i< cvLocations.size(); i++) {
				double E1 = (getNrelRange(i-1) + getNrelRange(i)) /2.0;
				double E2 = getErelRange(i-1) - getErelRange(i);

				ldArea += E1 * E2;
			}

			// Closes the ring from the last vertex back to the first; without it the polygon would
			// be left open and the sum would fall short.
			double E1 = (getNrelRange(cvLocations.size()-1) + getNrelRange(0)) /2.0;
			double E2 = getErelRange(cvLocations.size()-1) - getErelRange(0);

			ldArea += E1 * E2;

			// The sign depends on winding direction, so the absolute value makes clockwise and
			// anticlockwise rings give the same area.
			ldArea = Math.abs(ldArea);

			return (float)ldArea;

		} catch (Exception e) {
			Err.boxBug("Problem in Range.calcArea()\nJava error= "+e+"\n"+
					"ciNumLocs= "+ciNumLocs+"Size of cvLocations = "+cvLocations.size());
		}
		return 0f;
	}

	public int getNumLocs() {return ciNumLocs;}
	public Vector getLocationsVector() {return cvLocations;}
	/**
	 * Casts each element to Location, so the Vector must hold only Location objects.
	 */
	public double getE(int aiLocNum) {
		return ((Location)cvLocations.elementAt(aiLocNum)).cfE;
	}
	public double getN(int aiLocNum) {
		return ((Location)cvLocations.elementAt(aiLocNum)).cfN;
	}
	/**
	 * Subtracting the minimum moves coordinates towards zero, which leaves the area unchanged but
	 * keeps the products smaller; while cfMinE is still 0 this returns the raw easting.
	 */
	public double getErelRange(int aiLocNum) {
		return ((Location)cvLocations.elementAt(aiLocNum)).cfE - cfMinE;
	}
	public double getNrelRange(int aiLocNum) {
		return ((Location)cvLocations.elementAt(aiLocNum)).cfN - cfMinN;
	}
	public boolean isLocSelected(int aiLocNum) {
		return ((Location)cvLocations.elementAt(aiLocNum)).cbLocSelected;
	}

}
