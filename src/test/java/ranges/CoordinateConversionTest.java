package ranges;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * UTM conversion used by the KML/Google map export and by lat/long import.
 */
public class CoordinateConversionTest {

	/**
	 * Snyder's worked Transverse Mercator example (Map Projections - A Working Manual, p. 269):
	 * Clarke 1866, 40.5N 73.5W, central meridian 75W gives x = 127106.5 m, y = 4484124.4 m, i.e.
	 * UTM zone 18T 627106.5 E 4484124.4 N. Both directions are checked.
	 */
	@Test
	public void matchesPublishedExampleBothWays() {
		CoordinateConversion fConversion = new CoordinateConversion();
		double[] fdUTM = fConversion.latLon2UTM(40.5, -73.5, "Clarke1866");
		assertEquals(627106.5, fdUTM[0], 0.1);
		assertEquals(4484124.4, fdUTM[1], 0.1);
		assertEquals(18, (int) fdUTM[2]);
		assertEquals("T", fConversion.getLatZone(40.5));

		double[] fdLatLon = fConversion.utm2LatLon(627106.5, 4484124.4, "Clarke1866", "T", 18);
		assertEquals(40.5, fdLatLon[0], 1e-6);
		assertEquals(-73.5, fdLatLon[1], 1e-6);
	}

	/**
	 * Round trips in both hemispheres, near and far from the central meridian, with several
	 * ellipsoids; the band letter alone tells utm2LatLon the hemisphere.
	 */
	@Test
	public void roundTripsNorthAndSouth() {
		CoordinateConversion fConversion = new CoordinateConversion();
		double[][] fdPoints = {{-33.9, 18.4}, {-45.2, 170.1}, {-0.5, -78.4}, {51.5, -0.12}, {64.1, -21.9}};
		String[] fsEllipsoids = {"WGS84", "International1924", "SouthAmerican1969", "Airy1830", "WGS84"};
		for (int i = 0; i < fdPoints.length; i++) {
			double[] fdUTM = fConversion.latLon2UTM(fdPoints[i][0], fdPoints[i][1], fsEllipsoids[i]);
			String fsBand = fConversion.getLatZone(fdPoints[i][0]);
			assertEquals(fdPoints[i][0] < 0, fsBand.charAt(0) < 'N');
			double[] fdLatLon = fConversion.utm2LatLon(fdUTM[0], fdUTM[1], fsEllipsoids[i], fsBand, (int) fdUTM[2]);
			assertEquals(fdPoints[i][0], fdLatLon[0], 1e-7);
			assertEquals(fdPoints[i][1], fdLatLon[1], 1e-7);
		}
		// zone 34 south for Cape Town, band H; on a central meridian the southern northing mirrors
		// the northern one about the 10,000 km false northing, at 500 km east
		double[] fdUTM = fConversion.latLon2UTM(-33.9, 18.4, "WGS84");
		assertEquals(34, (int) fdUTM[2]);
		assertEquals("H", fConversion.getLatZone(-33.9));
		double[] fdSouth = fConversion.latLon2UTM(-20.0, 21.0, "WGS84");
		assertEquals(500000.0, fdSouth[0], 1e-6);
		assertEquals(10000000.0, fdSouth[1] + fConversion.latLon2UTM(20.0, 21.0, "WGS84")[1], 1e-6);
	}
}
