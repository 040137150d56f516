package ranges;

/**
 * Converts between latitude/longitude and UTM coordinates with the Transverse Mercator series
 * (Snyder, Map Projections - A Working Manual, USGS 1987, pp. 60-64). The ellipsoids are those of
 * Err.fs_Ellipsoid, named without spaces as stored in the files (e.g. "WGS84"); an unknown name
 * gives WGS84.
 */
public class CoordinateConversion {

	/** Semi-major axis in metres, in the order of Err.fs_Ellipsoid */
	static final double[] cd_SemiMajorAxis = {6377563.396, 6378160.0, 6377397.155, 6377483.865,
		6378206.4, 6378249.145, 6377276.345, 6378166.0, 6378150.0, 6378160.0, 6378137.0,
		6378200.0, 6378270.0, 6378388.0, 6378245.0, 6377340.189, 6377304.063,
		6378155.0, 6378160.0, 6378145.0, 6378135.0, 6378137.0};
	/** Inverse flattening 1/f, in the order of Err.fs_Ellipsoid */
	static final double[] cd_InverseFlattening = {299.3249646, 298.25, 299.1528128, 299.1528128,
		294.9786982, 293.465, 300.8017, 298.3, 298.3, 298.247167427, 298.257222101,
		298.3, 297.0, 297.0, 298.3, 299.3249646, 300.8017,
		298.3, 298.25, 298.25, 298.26, 298.257223563};

	static final double cdScaleFactor = 0.9996;
	static final double cdFalseEasting = 500000.0;
	static final double cdFalseNorthingSouth = 10000000.0;
	/** Latitude band letters from 80S, each 8 degrees high (X takes 72N to 84N) */
	static final String csLatZones = "CDEFGHJKLMNPQRSTUVWX";

	// the ellipsoid in use: semi-major axis, first and second eccentricity squared
	double cdA;
	double cdE2;
	double cdEp2;

	/**
	 * Converts a UTM position to {latitude, longitude} in degrees. The band letter only tells the
	 * hemisphere: letters before N are south of the equator.
	 */
	public double[] utm2LatLon(double easting, double northing, String ellipsoid, String latZone, int longZone) {
		setEllipsoid(ellipsoid);
		double fdA = cdA;
		double fdE2 = cdE2;
		double fdEp2 = cdEp2;
		if (latZone.toUpperCase().charAt(0) < 'N') northing = northing - cdFalseNorthingSouth;
		double fdX = easting - cdFalseEasting;

		// footpoint latitude from the meridional arc
		double fdM = northing / cdScaleFactor;
		double fdMu = fdM / (fdA * (1 - fdE2 / 4 - 3 * fdE2 * fdE2 / 64 - 5 * fdE2 * fdE2 * fdE2 / 256));
		double fdRoot = Math.sqrt(1 - fdE2);
		double fdE1 = (1 - fdRoot) / (1 + fdRoot);
		double fdPhi1 = fdMu + (3 * fdE1 / 2 - 27 * Math.pow(fdE1, 3) / 32) * Math.sin(2 * fdMu)
			+ (21 * fdE1 * fdE1 / 16 - 55 * Math.pow(fdE1, 4) / 32) * Math.sin(4 * fdMu)
			+ (151 * Math.pow(fdE1, 3) / 96) * Math.sin(6 * fdMu)
			+ (1097 * Math.pow(fdE1, 4) / 512) * Math.sin(8 * fdMu);

		double fdSin1 = Math.sin(fdPhi1);
		double fdCos1 = Math.cos(fdPhi1);
		double fdTan1 = Math.tan(fdPhi1);
		double fdC1 = fdEp2 * fdCos1 * fdCos1;
		double fdT1 = fdTan1 * fdTan1;
		double fdW = 1 - fdE2 * fdSin1 * fdSin1;
		double fdN1 = fdA / Math.sqrt(fdW);
		double fdR1 = fdA * (1 - fdE2) / Math.pow(fdW, 1.5);
		double fdD = fdX / (fdN1 * cdScaleFactor);

		double fdPhi = fdPhi1 - (fdN1 * fdTan1 / fdR1) * (fdD * fdD / 2
			- (5 + 3 * fdT1 + 10 * fdC1 - 4 * fdC1 * fdC1 - 9 * fdEp2) * Math.pow(fdD, 4) / 24
			+ (61 + 90 * fdT1 + 298 * fdC1 + 45 * fdT1 * fdT1 - 252 * fdEp2 - 3 * fdC1 * fdC1) * Math.pow(fdD, 6) / 720);
		double fdLambda = (fdD - (1 + 2 * fdT1 + fdC1) * Math.pow(fdD, 3) / 6
			+ (5 - 2 * fdC1 + 28 * fdT1 - 3 * fdC1 * fdC1 + 8 * fdEp2 + 24 * fdT1 * fdT1) * Math.pow(fdD, 5) / 120) / fdCos1;

		return new double[] {Math.toDegrees(fdPhi), centralMeridian(longZone) + Math.toDegrees(fdLambda)};
	}

	/**
	 * Converts latitude and longitude in degrees to {easting, northing, longitude zone} in the
	 * standard UTM zone of the longitude (1 to 60). Southern latitudes get the 10,000 km false
	 * northing.
	 */
	public double[] latLon2UTM(double latitude, double longitude, String ellipsoid) {
		setEllipsoid(ellipsoid);
		double fdA = cdA;
		double fdE2 = cdE2;
		double fdEp2 = cdEp2;
		int fiLongZone = (int) Math.floor((longitude + 180) / 6) + 1;
		if (fiLongZone > 60) fiLongZone = 60;
		if (fiLongZone < 1) fiLongZone = 1;

		double fdPhi = Math.toRadians(latitude);
		double fdSin = Math.sin(fdPhi);
		double fdCos = Math.cos(fdPhi);
		double fdTan = Math.tan(fdPhi);
		double fdN = fdA / Math.sqrt(1 - fdE2 * fdSin * fdSin);
		double fdT = fdTan * fdTan;
		double fdC = fdEp2 * fdCos * fdCos;
		double fdAA = Math.toRadians(longitude - centralMeridian(fiLongZone)) * fdCos;
		double fdE4 = fdE2 * fdE2;
		double fdE6 = fdE4 * fdE2;
		// meridional arc from the equator
		double fdM = fdA * ((1 - fdE2 / 4 - 3 * fdE4 / 64 - 5 * fdE6 / 256) * fdPhi
			- (3 * fdE2 / 8 + 3 * fdE4 / 32 + 45 * fdE6 / 1024) * Math.sin(2 * fdPhi)
			+ (15 * fdE4 / 256 + 45 * fdE6 / 1024) * Math.sin(4 * fdPhi)
			- (35 * fdE6 / 3072) * Math.sin(6 * fdPhi));

		double fdEasting = cdFalseEasting + cdScaleFactor * fdN * (fdAA + (1 - fdT + fdC) * Math.pow(fdAA, 3) / 6
			+ (5 - 18 * fdT + fdT * fdT + 72 * fdC - 58 * fdEp2) * Math.pow(fdAA, 5) / 120);
		double fdNorthing = cdScaleFactor * (fdM + fdN * fdTan * (fdAA * fdAA / 2
			+ (5 - fdT + 9 * fdC + 4 * fdC * fdC) * Math.pow(fdAA, 4) / 24
			+ (61 - 58 * fdT + fdT * fdT + 600 * fdC - 330 * fdEp2) * Math.pow(fdAA, 6) / 720));
		if (latitude < 0) fdNorthing = fdNorthing + cdFalseNorthingSouth;

		return new double[] {fdEasting, fdNorthing, fiLongZone};
	}

	/**
	 * The UTM latitude band letter, C (80S to 72S) to X (72N to 84N). Latitudes beyond are given
	 * the end bands.
	 */
	public String getLatZone(double latitude) {
		int fiBand = (int) Math.floor((latitude + 80) / 8);
		if (fiBand < 0) fiBand = 0;
		if (fiBand > 19) fiBand = 19;
		return csLatZones.substring(fiBand, fiBand + 1);
	}

	private double centralMeridian(int aiLongZone) {
		return aiLongZone * 6 - 183;
	}

	private void setEllipsoid(String asEllipsoid) {
		int fiEllipsoid = Err.fs_Ellipsoid.length - 1; // WGS84
		String fsName = (asEllipsoid == null) ? "" : asEllipsoid.replace(" ", "");
		for (int i = 0; i < Err.fs_Ellipsoid.length; i++) {
			if (Err.fs_Ellipsoid[i].replace(" ", "").equalsIgnoreCase(fsName)) fiEllipsoid = i;
		}
		cdA = cd_SemiMajorAxis[fiEllipsoid];
		double fdF = 1 / cd_InverseFlattening[fiEllipsoid];
		cdE2 = fdF * (2 - fdF);
		cdEp2 = cdE2 / (1 - cdE2);
	}
}
