package ranges;

/**
 * One location (or polygon vertex) of a range: its coordinates, its location qualifying values
 * (LQVs) and its time in seconds since 1970 worked out from the time LQVs.
 */
public class Location {

	double	cfE = -9.0;
	double	cfN = -9.0;
	boolean	cbLocSelected = true;	//everything starts selected

	double[]	cd_LAVs = new double[0];	//one per LQV, -9 = missing
	double	cdTime = -9.0;				//secs since 1970, -9 = not calculated

	public Location() {super();}

	public Location(double adE, double adN) {super(); cfE = adE; cfN = adN;}

	/**
	 * Resize the LQV array to aiNumLAVs, keeping the values already there; new slots get -9.
	 */
	void setNumLAVs(int aiNumLAVs) {
		if (cd_LAVs.length == aiNumLAVs) return;
		double[] fd_New = new double[aiNumLAVs];
		for (int i = 0; i < aiNumLAVs; i++)
			fd_New[i] = (i < cd_LAVs.length) ? cd_LAVs[i] : -9.0;
		cd_LAVs = fd_New;
	}
}
