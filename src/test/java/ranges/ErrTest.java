package ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

import org.junit.Test;

/**
 * Rules of Err that the jobs rest on: output file names, the licence check, number formatting
 * and the rejection of bad numbers typed by the user.
 */
public class ErrTest {

	@Test
	public void outputFileNamesReplaceTheExtensionByType() {
		// analysis panels add ".tmp" to the auto name, then the type gives the extension
		assertEquals("/data/fox_20to100%.uti", Err.createOutFileName("/data/fox_20to100%.tmp", "utilisation"));
		assertEquals("/data/fox_50%75%.edg", Err.createOutFileName("/data/fox_50%75%.tmp", "edge"));
		// a name without extension gets one; a dot in a folder name is not an extension
		assertEquals("/data/v1.2/fox.loc", Err.createOutFileName("/data/v1.2/fox", "location"));
		// "blank" keeps the dot, the base name of a shapefile's .shp and .dbf
		assertEquals("/data/roads.", Err.createOutFileName("/data/roads.shp", "blank"));
		assertEquals(Settings.userDataDirectory + "temp.csv", Err.createOutFileNameTemp("stats"));

		assertEquals("/data/v1.2/fox", Err.removeExtension("/data/v1.2/fox.loc"));
		assertEquals("/data/v1.2/fox", Err.removeExtension("/data/v1.2/fox"));
		assertEquals("fox den", Err.getFilenameWithoutExtension("/data/v1.2/fox den.srv"));

		assertTrue(Err.isFileNameWithSuffix("fox.EDG"));
		assertFalse(Err.isFileNameWithSuffix("fox"));
		assertFalse(Err.isFileNameWithSuffix("fox_50.5%"));
	}

	@Test
	public void licenceStaysRefusedWithALicenceFile() throws Exception {
		File fLicence = new File(Settings.licenceFileName());
		File fBackup = new File(Settings.licenceFileName() + ".errtest");
		boolean fbHadFile = fLicence.exists() && fLicence.renameTo(fBackup);
		try {
			FileWriter out = new FileWriter(fLicence);
			out.write("123456\nABCD-1234-EFGH-5678\n");
			out.close();

			assertFalse(Err.getLicenceDetails());
			assertTrue(Err.isDemo());
			assertEquals("DEMO", Err.USER);
			assertEquals("n/a", Err.getPaddedRegistrationNumber());
			assertEquals("n/a", Err.LICENCE_KEY);
		} finally {
			fLicence.delete();
			if (fbHadFile) fBackup.renameTo(fLicence);
		}
	}

	@Test
	public void radaFloatsHaveFourPlacesAndPointWhateverTheLocale() {
		Locale fDefault = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			assertEquals("0.7200", Err.formatRadaFloat(0.72f));
			assertEquals("-1.5000", Err.formatRadaFloat(-1.5f));
			// values not calculated start as NaN and must stay readable in csv files
			assertEquals("NaN", Err.formatRadaFloat(Float.NaN));
			assertEquals(-9f, Err.readString2Float("?"), 0f);
			assertEquals(12.5f, Err.readString2Float("\"12.5\""), 0f);
		} finally {
			Locale.setDefault(fDefault);
		}
	}

	@Test
	public void badWholeNumbersAreReportedAndThrown() {
		TestDialogs.start();
		assertEquals(12, Err.string2PositiveInt(" 12 ", "Coordinate Scale in metres"));
		for (String fsBad : new String[] {"abc", "0", "-3", "2.5"}) {
			try {
				Err.string2PositiveInt(fsBad, "Coordinate Scale in metres");
				fail("accepted " + fsBad);
			} catch (NumberFormatException e) {
				// expected
			}
		}
		assertTrue(TestDialogs.shown("Coordinate Scale in metres"));
		assertEquals(0, Err.string2PositiveIntInc0("0", "raster cell value"));
	}
}
