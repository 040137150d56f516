package ranges;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads binary numbers in either byte order, as a shapefile needs: its file and record headers
 * are big-endian, the record contents and the dBase file little-endian. The mode starts
 * little-endian; setLittleEndianMode(false) switches to big-endian. Reading past the end throws
 * EOFException, skipBytes included.
 */
public class LEDataInputStream extends FilterInputStream {

	boolean cbLittleEndian = true;
	DataInputStream cDataInputStream;

	public LEDataInputStream(InputStream aInputStream) {
		super(new DataInputStream(aInputStream));
		cDataInputStream = (DataInputStream) in;
	}

	public void setLittleEndianMode(boolean abLittleEndian) {
		cbLittleEndian = abLittleEndian;
	}

	public int readInt() throws IOException {
		int fiValue = cDataInputStream.readInt();
		return cbLittleEndian ? Integer.reverseBytes(fiValue) : fiValue;
	}

	public short readShort() throws IOException {
		short fiValue = cDataInputStream.readShort();
		return cbLittleEndian ? Short.reverseBytes(fiValue) : fiValue;
	}

	public double readDouble() throws IOException {
		long fiBits = cDataInputStream.readLong();
		return Double.longBitsToDouble(cbLittleEndian ? Long.reverseBytes(fiBits) : fiBits);
	}

	public byte readByte() throws IOException {
		return cDataInputStream.readByte();
	}

	public int readUnsignedByte() throws IOException {
		return cDataInputStream.readUnsignedByte();
	}

	/**
	 * Skips exactly aiNum bytes and returns aiNum, or throws EOFException if the stream ends first.
	 */
	public int skipBytes(int aiNum) throws IOException {
		int fiLeft = aiNum;
		while (fiLeft > 0) {
			long fiSkipped = in.skip(fiLeft);
			if (fiSkipped > 0) {
				fiLeft -= (int) fiSkipped;
			}
			else {
				// skip may return 0 without being at the end, so a read decides
				if (in.read() == -1) throw new EOFException();
				fiLeft--;
			}
		}
		return aiNum;
	}
}
