package ranges;

/**
 * Definition of one field of a dBase file, as written in the file header by DbfFileWriter.
 */
public class DbfFieldDef {

	/** The name, padded with NULs or cut to the 11 bytes a dBase field descriptor holds */
	public StringBuffer fieldname;
	public char fieldtype;
	public int fieldlen;
	public int fieldnumdec;

	public DbfFieldDef(String asName, char acType, int aiLength, int aiDecimalCount) {
		fieldname = new StringBuffer(asName);
		fieldname.setLength(11);
		fieldtype = acType;
		fieldlen = aiLength;
		fieldnumdec = aiDecimalCount;
	}
}
