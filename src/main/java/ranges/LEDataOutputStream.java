package ranges;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes binary numbers in either byte order, as shapefiles and dBase files need (see
 * LEDataInputStream). The mode starts little-endian, which dBase headers use;
 * setLittleEndianMode(false) switches to big-endian for the shapefile headers.
 */
public class LEDataOutputStream extends FilterOutputStream {

	boolean cbLittleEndian = true;
	DataOutputStream cDataOutputStream;

	public LEDataOutputStream(OutputStream aOutputStream) {
		super(new DataOutputStream(aOutputStream));
		cDataOutputStream = (DataOutputStream) out;
	}

	public void setLittleEndianMode(boolean abLittleEndian) {
		cbLittleEndian = abLittleEndian;
	}

	public void writeInt(int aiValue) throws IOException {
		cDataOutputStream.writeInt(cbLittleEndian ? Integer.reverseBytes(aiValue) : aiValue);
	}

	public void writeShort(int aiValue) throws IOException {
		cDataOutputStream.writeShort(cbLittleEndian ? Short.reverseBytes((short) aiValue) : aiValue);
	}

	public void writeDouble(double adValue) throws IOException {
		long fiBits = Double.doubleToLongBits(adValue);
		cDataOutputStream.writeLong(cbLittleEndian ? Long.reverseBytes(fiBits) : fiBits);
	}

	public void writeByte(int aiValue) throws IOException {
		cDataOutputStream.writeByte(aiValue);
	}

	/**
	 * Writes the low byte of each character.
	 */
	public void writeBytes(String asText) throws IOException {
		cDataOutputStream.writeBytes(asText);
	}
}
