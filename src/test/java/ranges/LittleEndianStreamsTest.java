package ranges;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;

import org.junit.Test;

/**
 * The byte order rules the shapefile and dBase import and export rest on.
 */
public class LittleEndianStreamsTest {

	/**
	 * Streams start little-endian (dBase headers never set a mode); false switches to the
	 * big-endian of shapefile headers. What is written in a mode reads back in the same mode.
	 */
	@Test
	public void byteOrderFollowsModeAndRoundTrips() throws Exception {
		ByteArrayOutputStream fBytes = new ByteArrayOutputStream();
		LEDataOutputStream fOut = new LEDataOutputStream(fBytes);
		fOut.writeInt(1000);
		fOut.setLittleEndianMode(false);
		fOut.writeInt(9994); // shapefile file code
		fOut.writeDouble(-12.625);
		fOut.setLittleEndianMode(true);
		fOut.writeDouble(123456.789);
		fOut.writeShort(225);
		fOut.writeByte(' ');
		fOut.writeBytes("ID\0");
		fOut.close();
		byte[] fbData = fBytes.toByteArray();
		assertEquals(4 + 4 + 8 + 8 + 2 + 1 + 3, fbData.length);
		assertArrayEquals(new byte[] {(byte) 0xE8, 3, 0, 0, 0, 0, 0x27, 0x0A}, java.util.Arrays.copyOf(fbData, 8));

		LEDataInputStream fIn = new LEDataInputStream(new ByteArrayInputStream(fbData));
		assertEquals(1000, fIn.readInt());
		fIn.setLittleEndianMode(false);
		assertEquals(9994, fIn.readInt());
		assertEquals(-12.625, fIn.readDouble(), 0);
		fIn.setLittleEndianMode(true);
		assertEquals(123456.789, fIn.readDouble(), 0);
		assertEquals(225, fIn.readShort());
		assertEquals(' ', fIn.readUnsignedByte());
		assertEquals('I', fIn.readByte());
		assertEquals(1, fIn.skipBytes(1));
		assertEquals(0, fIn.readUnsignedByte());
	}

	/**
	 * ShapeFileAndy leaves its record loop on the EOFException thrown when skipBytes runs out of
	 * data, so skipBytes must throw rather than return a short count.
	 */
	@Test
	public void skipBytesPastEndThrowsEOF() throws Exception {
		LEDataInputStream fIn = new LEDataInputStream(new ByteArrayInputStream(new byte[12]));
		assertEquals(8, fIn.skipBytes(8));
		try {
			fIn.skipBytes(8);
			fail("no EOFException");
		}
		catch (EOFException e) {
		}
	}
}
