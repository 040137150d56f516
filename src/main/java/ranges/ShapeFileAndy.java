/*
 * Converts between shapefile data and an InFileWithCoords. The read methods parse a .shp file's
 * records into ranges and polys, and readDBF then reads the matching .dbf to give those polys
 * category labels. The write methods emit .shp and .shx files, with DbfFileWriter producing the
 * .dbf, from the same object. Reading runs read, which hands off to readPolyLineOrGonNew,
 * readPoint or readMultiPoint, and then readDBF, which relies on cvCumulativeNum2ryShapes filled
 * by the earlier step on the same instance. Writing sets ciFileType first, because the header
 * writers and each record read it. Base names are passed with their trailing dot, so "area."
 * becomes area.shp.
 */
package ranges;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Reads and writes ESRI shapefiles (.shp, .shx, .dbf) for Ranges files.
 */
class ShapeFileAndy {

    /**
     * Copied from Err.DEBUG when the class loads; it only gates console tracing.
     */
    private static boolean DEBUG = Err.DEBUG;

    /**
     * Shape type code written into file headers and into each record: 1 point, 3 polyline, 5
     * polygon, 8 multipoint. It is instance state, so each write method sets it before its header
     * writer reads it.
     */
    int ciFileType = 3;
    /**
     * Each 32-byte dbf field descriptor starts with a name this wide; shorter names are padded, so
     * the readers trim the string after building it from the raw bytes.
     */
    final static int DBF_NAMELEN = 11;  /* bytes in a dbf field name */
    final static int DBF_BUFFSIZE = 32;

	/**
	 * One entry per shp record read, appended by the read methods. Each entry is the cumulative
	 * count of extra rings through that record, less the records without parts so far: 0 for point types.
	 * readDBF reads it, so a read must fill it first on the same instance.
	 */
	Vector cvCumulativeNum2ryShapes = new Vector();

    // Default constructor
    public ShapeFileAndy() {
    }

    /**
     * Reads asBaseName + "shp" into inFileWithCoords, choosing the reader from the shape type in
     * the file header rather than from asShapeType. Returns what that reader returns, or false for
     * an unsupported type or any exception; readDBF is meant to be called afterwards on the same
     * instance.
     */
    public boolean read( InFileWithCoords inFileWithCoords, String asShapeType, String asBaseName) {
        boolean fbSuccess  = false;
		// Only "polygon" is accepted here; any other value raises a bug box but the read still
		// goes ahead, since the shape type actually used comes from the file header below.
		if (asShapeType.equals("polygon"))
	    	ciFileType = 5;
	    else Err.boxBug("At start of ShapeFileAndy.write(), unknown asShapeType = " + asShapeType);

		// Coordinates are stored as read, unscaled; the write methods multiply every coordinate by
		// ciScale, so 1 makes a later write reproduce the values.
		inFileWithCoords.ciScale = 1;
        InputStream inputStreamShp = null;
		try  {
		    // asBaseName carries its trailing dot, so "area." opens area.shp.
		    inputStreamShp = new FileInputStream(asBaseName+"shp");
		    LEDataInputStream lEDataInputStreamShp = null;
            BufferedInputStream bufferedInputStreamShp = new BufferedInputStream(inputStreamShp);
            lEDataInputStreamShp = new LEDataInputStream(bufferedInputStreamShp);

			// The shape type at byte 32 is little-endian in the shapefile format, unlike the
			// big-endian file code and file length before it, which are only skipped here.
			lEDataInputStreamShp.setLittleEndianMode(true);
			lEDataInputStreamShp.skipBytes(32); //fileCode + 5 empty + fileLength + version

			// Maps the file's shape type to the InFileWithCoords file type: polygon 5 becomes 7,
			// polyline 3 becomes 6, and point 1 and multipoint 8 both become 5. Polygons and
			// polylines share one reader, which is passed the type so it can skip the
			// ring-orientation test for polylines.
			int fiShapeFileType = lEDataInputStreamShp.readInt();
			lEDataInputStreamShp.setLittleEndianMode(false);
			if (fiShapeFileType == 5) {
			    inFileWithCoords.ciFileType = 7;
				fbSuccess = readPolyLineOrGonNew(inFileWithCoords, lEDataInputStreamShp, fiShapeFileType);
				return fbSuccess;
			}
			else if (fiShapeFileType == 3) {
			    inFileWithCoords.ciFileType = 6;
				fbSuccess = readPolyLineOrGonNew(inFileWithCoords, lEDataInputStreamShp, fiShapeFileType);
				return fbSuccess;
			}
			else if (fiShapeFileType == 1) {
			    inFileWithCoords.ciFileType = 5;
				fbSuccess = readPoint(inFileWithCoords, lEDataInputStreamShp);
				return fbSuccess;
			}
			else if (fiShapeFileType == 8) {
			    inFileWithCoords.ciFileType = 5;
				fbSuccess = readMultiPoint(inFileWithCoords, lEDataInputStreamShp);
				return fbSuccess;
			}
			else {
				// Any other type code ends the import with a warning and false, before any range
				// is added.
				Err.boxWarning("This shapefile type (" +fiShapeFileType
				+ ")cannot be imported to Ranges\nSupported shapefile types :\n    Point (type = 1)\n    Polyline (type = 3)\n    Polygon (type = 5)\n    Multipoint (type = 8)\n" +
				"import abandoned");
				return false;
			}
		} 
		catch (Exception e) {
			// Any I/O or parse failure, including a missing .shp, is reported and turned into
			// false; the finally block closes the underlying file stream on every path.
			Err.boxWarning("Problem with the shapefile in ShapeFileAndy.read()\n" + e);
			return false;
		} finally {
			Err.closeQuietly(inputStreamShp);
		}
	}

    /**
     * Reads every polyline or polygon record after the 100-byte header, storing each part (ring)
     * as its own poly in inFileWithCoords while remembering which record it came from. Poly
     * numbers run consecutively across records. Returns false only when an exception other than
     * EOFException occurs; polys added before such a failure stay in inFileWithCoords.
     */
    public boolean readPolyLineOrGonNew( InFileWithCoords inFileWithCoords, LEDataInputStream lEDataInputStreamShp, int aiShapeFileType ) {

		int fiShapeNumX = -1;
		// Index of the current record that has parts; records with no parts do not advance it, so
		// it counts non-empty records from 0.
		int fiShapeNum = -1;

		float ffMinE;
		float ffMinN;
		float ffMaxE;
		float ffMaxN;

		int fiMaxCoordsInPolygon = 0;
		
		try {
			// The stream sits just after the shape type read in read(), 36 bytes in; 64 more bytes
			// complete the 100-byte header.
			lEDataInputStreamShp.skipBytes(64); //rest of file header (=Box + MinMax for z & m)
			// fiNum2ryShapesTot counts the rings beyond the first in each record so far, and
			// fiNumEmptyRecords counts records with no parts; their difference is what goes into
			// cvCumulativeNum2ryShapes for each record.
			int fiNum2ryShapesTot = 0;
			int fiNumEmptyRecords = 0;
			// Each record starts with an 8-byte header of record number and content length. The
			// loop ends when fewer than 8 bytes can be skipped, while a read that runs out inside
			// a record ends it through EOFException instead.
			while ( (lEDataInputStreamShp.skipBytes(8)) == 8 ) {   //record num, record length
				fiShapeNumX++;
				// The per-record shape type is skipped; the file-level type passed in decides
				// polyline or polygon handling.
				lEDataInputStreamShp.skipBytes(4);  //shape type
				// Record contents are little-endian; the record header just skipped does not
				// depend on the mode.
				lEDataInputStreamShp.setLittleEndianMode(true);
				// The record's bounding box is narrowed to float and later given as the extents of
				// every ring in that record.
				ffMinE = (float)lEDataInputStreamShp.readDouble();
				ffMinN = (float)lEDataInputStreamShp.readDouble();
				ffMaxE = (float)lEDataInputStreamShp.readDouble();
				ffMaxN = (float)lEDataInputStreamShp.readDouble();

				int fiNumRings = lEDataInputStreamShp.readInt(); //numparts
				int fiNumPoints = lEDataInputStreamShp.readInt();

				if (fiNumRings>0) {
					fiShapeNum++;
					if (DEBUG) System.out.println("1ry shapenum "+ (fiShapeNum+1) +" Num Rings ="+fiNumRings + " Num Points ="+fiNumPoints);
					// Ring start indices are offsets into the record's point array, the first
					// being 0.
					Vector fvRingIndices = new Vector();
					for (int fiRingNum = 0; fiRingNum<fiNumRings; fiRingNum++) { //ring indices
						fvRingIndices.addElement(new Integer(lEDataInputStreamShp.readInt()));
					}
					// Copied into an array so the point loops below can look ahead to the next
					// ring's start index.
					int[] fi_RingIndices = new int[fiNumRings];
					for (int fiRingNum = 0; fiRingNum<fiNumRings; fiRingNum++) {
						fi_RingIndices[fiRingNum] = ((Integer)fvRingIndices.elementAt(fiRingNum)).intValue();
					}
					int fiNum2ryShapesShape = -1;   //= multiple shapes within a Shape (indices within the fi_ringindices vector)
					int fiPointsReadTot = 0;
					int fiPointsReadPrevious = 0;
					// A ring runs from its own start index up to the next ring's start, and the
					// last ring takes the points left over. Example: 10 points with indices 0 and
					// 6 give a 6-point ring and a 4-point ring.
					for (int fiRingNum = 0; fiRingNum<fiNumRings; fiRingNum++) {//num_rings
						int fiIndex = fi_RingIndices[fiRingNum];
						Vector fvX = new Vector();
						Vector fvY = new Vector();
						int fiPointsReadRing = 0;
						if (fiRingNum==fiNumRings-1) {//this is the last one
							while (fiPointsReadTot<fiNumPoints) {
								fvX.addElement(new Double(lEDataInputStreamShp.readDouble()) );
								fvY.addElement(new Double(lEDataInputStreamShp.readDouble()) );
								fiPointsReadTot++;
								fiPointsReadRing++;
							}//end while
						} else {
							while (fiPointsReadTot<fi_RingIndices[fiRingNum + 1]) {
								fvX.addElement(new Double(lEDataInputStreamShp.readDouble()) );
								fvY.addElement(new Double(lEDataInputStreamShp.readDouble()) );
								fiPointsReadTot++;
								fiPointsReadRing++;
							}//end while
						}

						// Set to this ring's point count just before addARange, so the value in
						// place when the new range is added is the size of that ring.
						inFileWithCoords.ciMaxCoordsInRange = fiPointsReadRing;
						// fiNum2ryShapesShape is 0 for a record's first ring, so only later rings
						// raise the running total. Poly number is record index plus extra rings so
						// far: records of 2, 1 and 3 rings give 0+0, 0+1, 1+1, 2+1, 2+2, 2+3, that
						// is polys 0-1, 2 and 3-5.
						fiNum2ryShapesShape++;
						if (fiNum2ryShapesShape>0) fiNum2ryShapesTot++;
						int fiPolyNum = fiShapeNum + fiNum2ryShapesTot;
						inFileWithCoords.addARange();
						// The ring stores its record index through setRangeNumForEdges and the
						// 1-based record number as its label, and each ring of a record gets that
						// record's box as its extents.
						inFileWithCoords.setRangeNumForEdges(fiShapeNum, fiPolyNum);
						inFileWithCoords.setLabelID(String.valueOf(fiShapeNum+1), fiPolyNum);
						inFileWithCoords.setRangeExtents(fiPolyNum, ffMaxE, ffMinE, ffMaxN, ffMinN );
						if (fiNum2ryShapesShape>0) {						
							// Only rings after the record's first are flagged here; the first ring
							// keeps whatever addARange left.
							inFileWithCoords.setIsFirstPolyInRange(false, fiPolyNum);
						}
						// Polyline parts are kept in file order and never treated as holes. For
						// polygons a clockwise ring is an outer ring, as in the shapefile format,
						// and is copied as is; an anticlockwise ring is a hole and is stored
						// reversed, so every stored ring runs clockwise and holes are told apart
						// only by setIsHole.
						if (aiShapeFileType==3 || isClockwise4(fvX, fvY) ) {  
							inFileWithCoords.setIsHole(false, fiPolyNum);
							for (int fiPointNum = 0; fiPointNum<fiPointsReadRing; fiPointNum++) {
								inFileWithCoords.setE(fiPolyNum, fiPointNum, ((Double )fvX.elementAt(fiPointNum)).floatValue() );
								inFileWithCoords.setN(fiPolyNum, fiPointNum, ((Double )fvY.elementAt(fiPointNum)).floatValue() );
							}
						}
						else {
							inFileWithCoords.setIsHole(true, fiPolyNum);
							if (DEBUG) System.out.println("HOLE in shape "+ (fiShapeNum+1) + " PolyNum ="+(fiPolyNum+1) +" polynum in this shape ="+(fiNum2ryShapesShape +1));						
							// Reversal puts file point k into slot n-1-k, so with 4 points file
							// order 0,1,2,3 lands in slots 3,2,1,0; the write methods reverse
							// holes again on output.
							for (int fiPointNum = fiPointsReadRing - 1; fiPointNum>=0; fiPointNum--) {
								inFileWithCoords.setE(fiPolyNum, fiPointsReadRing -1 - fiPointNum, ((Double )fvX.elementAt(fiPointNum)).floatValue() );
								inFileWithCoords.setN(fiPolyNum, fiPointsReadRing -1 - fiPointNum, ((Double )fvY.elementAt(fiPointNum)).floatValue() );
							}
						}
						fiPointsReadPrevious = fiPointsReadRing;
					}
					// One entry per record with parts, holding the running total of extra rings
					// after this record, less the records without parts so far. readDBF uses it
					// to map each dbf row to its polys.
					cvCumulativeNum2ryShapes.addElement(new Integer(fiNum2ryShapesTot - fiNumEmptyRecords));
				}
				else { 
				    // Records with no parts add no poly; their entry is one less than the one before.
				    fiNumEmptyRecords++;
				    // Example: a 2-ring record, then an empty one, then a 1-ring record give
				    // entries 1, 0 and 0, and readDBF then maps those dbf rows to polys 0-1, none,
				    // and 2.
				    cvCumulativeNum2ryShapes.addElement(new Integer(fiNum2ryShapesTot - fiNumEmptyRecords));
			    }
			} // end while	
		} catch (EOFException eofe) {
		    if (DEBUG) System.out.println("End of shapefile");
		    if (DEBUG) System.out.println("**at end of shapefile.readPolyLineOrGonNew, about to call rearrangeHolesInVector()");
			// Running out of data inside a read is the expected finish; rearrangeHolesInVector is
			// called on this path, after all rings are stored, and the method still returns true.
			inFileWithCoords.rearrangeHolesInVector();
		} catch (Exception e) {
			// Other failures, such as a malformed record, are reported with a stack trace and give
			// false.
			Err.boxWarning("Problem with the shapefile in ShapeFileAndy.readPolyLineOrGon()\n" + e);
			e.printStackTrace();
			return false; 
		}
		return true;
	}

    /**
     * Reads a point shapefile, making one range per record with a single coordinate at point slot
     * 0 and the 1-based record number as its label. Each record adds a 0 to
     * cvCumulativeNum2ryShapes, so readDBF maps dbf row r straight to range r. The end of data
     * returns true; other exceptions give false.
     */
    public boolean readPoint( InFileWithCoords inFileWithCoords, LEDataInputStream lEDataInputStreamShp ) {
		int fiShapeNum;
		double fdE;
		double fdN;

		int fiPointNum;
		// Every range holds one point, so this is set once before any addARange.
		inFileWithCoords.ciMaxCoordsInRange = 1;

		try {
			lEDataInputStreamShp.skipBytes(64); //rest of file header (=Box + MinMax for z & m)
			fiShapeNum = -1;
			while ( (lEDataInputStreamShp.skipBytes(8)) == 8 ) {   //record num, record length
				fiShapeNum++;
				// A point record's content is the 4-byte type then X and Y doubles; only the
				// doubles are kept, narrowed to float when stored.
				lEDataInputStreamShp.skipBytes(4);  //shape type
				lEDataInputStreamShp.setLittleEndianMode(true);
				fdE = lEDataInputStreamShp.readDouble();
				fdN = lEDataInputStreamShp.readDouble();
				
				if (DEBUG) System.out.println("1ry shapenum "+ (fiShapeNum+1) );
				inFileWithCoords.addARange();
				fiPointNum = 0;					
				inFileWithCoords.setE(fiShapeNum, fiPointNum, (float )fdE);
				inFileWithCoords.setN(fiShapeNum, fiPointNum, (float )fdN);
				inFileWithCoords.setLabelID(String.valueOf(fiShapeNum+1), fiShapeNum);

				cvCumulativeNum2ryShapes.addElement(new Integer(0));
			}
		} catch (EOFException eofe) {
		    if (DEBUG) System.out.println("End of point shapefile");
		} catch (Exception e) {
			Err.boxWarning("Problem with the shapefile in ShapeFileAndy.readPoint()\n" + e);
			return false;
		}
		return true;
	}

    /**
     * Reads a multipoint shapefile, turning each record into one range whose coordinates are all
     * of that record's points, labelled with its 1-based record number. A 0 goes into
     * cvCumulativeNum2ryShapes per record, as for points, and the end of data returns true.
     */
    public boolean readMultiPoint( InFileWithCoords inFileWithCoords, LEDataInputStream lEDataInputStreamShp ) {
		int fiShapeNum;
		double fdE;
		double fdN;

		int fiPointNum;

		try {
			lEDataInputStreamShp.skipBytes(64); //rest of file header (=Box + MinMax for z & m)
			fiShapeNum = -1;
			while ( (lEDataInputStreamShp.skipBytes(8)) == 8 ) {   //record num, record length
				fiShapeNum++;
				lEDataInputStreamShp.skipBytes(4);  //shape type
				
				//one multipoint shape holds several points, which together become one map Shape

				lEDataInputStreamShp.skipBytes(32);  //box
				lEDataInputStreamShp.setLittleEndianMode(true);
				// The point count follows the 32-byte box. The points are buffered in vectors
				// first, so ciMaxCoordsInRange can be raised to this record's count, when larger,
				// before its addARange.
				int fiNumPointsInShape = lEDataInputStreamShp.readInt();

				Vector fvE = new Vector();
				Vector fvN = new Vector();
				for (fiPointNum = 0; fiPointNum<fiNumPointsInShape; fiPointNum++) {
					fvE.addElement(new Double(lEDataInputStreamShp.readDouble()));
					fvN.addElement(new Double(lEDataInputStreamShp.readDouble()));
				}

				if (fiNumPointsInShape>inFileWithCoords.ciMaxCoordsInRange) 
					inFileWithCoords.ciMaxCoordsInRange = fiNumPointsInShape;

				if (DEBUG) System.out.println("1ry shapenum "+ (fiShapeNum+1) );
				inFileWithCoords.addARange();
				for (fiPointNum = 0; fiPointNum<fiNumPointsInShape; fiPointNum++) {
					fdE = ((Double)fvE.elementAt(fiPointNum)).doubleValue();
					fdN = ((Double)fvN.elementAt(fiPointNum)).doubleValue();
					inFileWithCoords.setE(fiShapeNum, fiPointNum, (float )fdE);
					inFileWithCoords.setN(fiShapeNum, fiPointNum, (float )fdN);
				}
				inFileWithCoords.setLabelID(String.valueOf(fiShapeNum+1), fiShapeNum);
				cvCumulativeNum2ryShapes.addElement(new Integer(0));
			}
		} catch (EOFException eofe) {
		    if (DEBUG) System.out.println("End of multi-point shapefile");
		} catch (Exception e) {
			Err.boxWarning("Problem with the shapefile in ShapeFileAndy.readMultiPoint()\n" + e);
			return false;
		}
		return true;
	}

    /**
     * Converts a point or multipoint shapefile and its dbf into a tab-separated text file,
     * tmpshapefile.txt in Settings.userDataDirectory, rather than filling inFileWithCoords. The
     * header row is E, N, ID and the dbf field names. Each shape point gets a row with its
     * coordinates, its 1-based record number and that record's dbf values, so a multipoint record
     * repeats the same dbf values on each of its rows. Other shape types give a warning and false.
     */
    public boolean readPointOrMultiPointAndDbfToText( InFileWithCoords inFileWithCoords, String asBaseName ) {
		boolean fbSuccess = false;
        InputStream inputStreamShp = null;
        InputStream inputStreamDbf = null;
	    BufferedWriter buffWriter = null;
		try  {
			inputStreamShp = new FileInputStream(asBaseName+"shp");
			LEDataInputStream lEDataInputStreamShp = null;
			BufferedInputStream bufferedInputStreamShp = new BufferedInputStream(inputStreamShp);
			lEDataInputStreamShp = new LEDataInputStream(bufferedInputStreamShp);

			lEDataInputStreamShp.setLittleEndianMode(true);
			lEDataInputStreamShp.skipBytes(32); //fileCode + 5 empty + fileLength + version

			int fiShapeFileType = lEDataInputStreamShp.readInt();
			// Only point (1) and multipoint (8) are handled; the warning points polyline and
			// polygon files to the vector import instead.
			if (fiShapeFileType!=1 && fiShapeFileType!=8) { //point or multipoint
				Err.boxWarning("This shapefile type (" +fiShapeFileType
				+ ")cannot be imported as a Ranges location file\n Point (type=1) & Multipoint (type=8)\n files may be imported to a Location file\n "
				+" ( Polyline (type=3) & Polygon (type=5) files\n   may be imported to a Ranges Vector file )\n"
				+ "import abandoned");
				return false;
			}

			// The text file is recreated on each call, since FileWriter without append truncates
			// it.
			buffWriter = new BufferedWriter(new FileWriter(Settings.userDataDirectory+"tmpshapefile.txt") );

			boolean fbDBF = true;
			LEDataInputStream lEDataInputStreamDbf = null;
			// A missing dbf shows a warning and clears fbDBF, which skips the dbf header parse and
			// the dbf values written at the end of each row.
			try  {
				inputStreamDbf = new FileInputStream(asBaseName+"dbf");
				BufferedInputStream bufferedInputStreamDbf = new BufferedInputStream(inputStreamDbf);
				lEDataInputStreamDbf = new LEDataInputStream(bufferedInputStreamDbf);
			} catch (FileNotFoundException fnfe) { //allow shapefiles without dbf files to be imported
				Err.boxWarning("No .dbf file found to accompany the file " + asBaseName + ".shp\nTherefore map categories not set");
				fbDBF = false;
			}
		
			int rec_size = 0;
			int numfields = 0;
			int[] fieldlen = null;
			if (fbDBF) {

				// dBase header: a version byte, 3 date bytes, the record count, the header length
				// and the record length, then 20 reserved bytes to reach byte 32.
				int code = lEDataInputStreamDbf.readUnsignedByte(); // version
			 
				 code = lEDataInputStreamDbf.readUnsignedByte(); // last update = 3 bytes
				 code = lEDataInputStreamDbf.readUnsignedByte();
				 code = lEDataInputStreamDbf.readUnsignedByte();
	 
				 int last_rec = lEDataInputStreamDbf.readInt();
				 if (DEBUG) System.out.println("last rec "+last_rec); // # of records
	 
				 int data_offset = lEDataInputStreamDbf.readShort();
				 if (DEBUG) System.out.println("data offset "+data_offset); // # of bytes in header
	 
				 rec_size = lEDataInputStreamDbf.readShort();
				 if (DEBUG) System.out.println("rec_size "+ rec_size); // size of one record
				 
				 int filesize = rec_size * last_rec + data_offset + 1; // for double checking...
				 // Field descriptors are 32 bytes each between the 32-byte header and a 1-byte
				 // terminator, so a 129-byte header gives (129-32-1)/32 = 3 fields.
				 numfields = (data_offset - 32 - 1)/32;
				 if (DEBUG) System.out.println("num fields "+numfields);
				 if (DEBUG) System.out.println("file size "+filesize);
	 				 
				 // skip reserved bytes
				 lEDataInputStreamDbf.skipBytes(20); // 32-12
				  
			 	 fieldlen = new int[numfields];
				 int fieldnumdec[] = new int[numfields];
				 
				 buffWriter.write( "E\tN\tID\t");
				 // Each descriptor is an 11-byte name, a type byte, 4 skipped bytes, a length
				 // byte, a decimal-count byte and 14 more skipped bytes, 32 in all. Spaces and
				 // commas in names become underscores, so a name holds neither.
				 for (int fieldnum = 0; fieldnum < numfields; fieldnum++)	{
					byte[] strbuf = new byte[DBF_NAMELEN];
					for (int i=0; i<DBF_NAMELEN; ++i) {
					  strbuf[i] = lEDataInputStreamDbf.readByte();
					}
					String fsFieldHeader = new String(strbuf).trim();
					String fsFieldHeader2 = fsFieldHeader.replace(' ', '_');
					String fsFieldHeader3 = fsFieldHeader2.replace(',','_');
					buffWriter.write(fsFieldHeader3 + "\t");
					
					char fieldtype = (char)lEDataInputStreamDbf.readUnsignedByte(); // type of field
					 
					lEDataInputStreamDbf.skipBytes(4); // field data address
		 
					fieldlen[fieldnum] = lEDataInputStreamDbf.readUnsignedByte(); // length of field
		 
					fieldnumdec[fieldnum] = lEDataInputStreamDbf.readUnsignedByte(); // # of decimal places
					lEDataInputStreamDbf.skipBytes(14);
					if (DEBUG) System.out.println("field" +(fieldnum+1)+" "+ new String(strbuf).trim() +" type="+ fieldtype
					+" length="+fieldlen[fieldnum]+" numdec="+fieldnumdec[fieldnum]);
				}
					 
				buffWriter.write("\n");
				// The terminator byte after the descriptors leaves the stream at the first data
				// record.
				lEDataInputStreamDbf.skipBytes(1); //end of field definitions marker
			}		
		
		
			int fiShapeNum;
			double fdE;
			double fdN;
	
			lEDataInputStreamShp.setLittleEndianMode(false);
			// The shp stream still sits after the type int at byte 36; 64 skipped bytes reach the
			// first record, and skipping does not depend on the endian mode.
			lEDataInputStreamShp.skipBytes(64); //rest of file header (=Box + MinMax for z & m)
			fiShapeNum = -1;
			
			lEDataInputStreamShp.setLittleEndianMode(true);
			while ( (lEDataInputStreamShp.skipBytes(8)) == 8 ) {   //record num, record length
				fiShapeNum++;
				// A point record is the 4-byte type and one X,Y pair; a multipoint record has the
				// type, a 32-byte box and a point count before its pairs, hence the 36 skipped
				// bytes.
				int fiNumPointsInShape = 1;
				
				if (fiShapeFileType==1) { //point
					lEDataInputStreamShp.skipBytes(4);  //shape type
				}
				else if (fiShapeFileType==8) { //multipoint
					lEDataInputStreamShp.skipBytes(36);  //shape type + box
					fiNumPointsInShape = lEDataInputStreamShp.readInt();				
				}			

				// One dbf record is read for each shape record, in step, so dbf row n supplies the
				// values for shape n; each record is rec_size bytes taken as chars.
				Vector fvRecords = new Vector();
				StringBuffer record = new StringBuffer(rec_size + numfields);
				for (int i = 0; i < rec_size; ++i) {
					record.append((char) lEDataInputStreamDbf.readUnsignedByte());
				}

				String field="";
				// Byte 0 of a dbf record is its deletion flag, so fields start at 1. Example:
				// field lengths 4 and 10 take chars 1-4 and 5-14. Values are trimmed, spaces and
				// commas become underscores and an empty value becomes -9.
				int pos = 1;
				for (int fieldnum = 0; fieldnum < numfields; fieldnum++) {
					field=(record.substring(pos, pos+fieldlen[fieldnum])).trim();
					pos = pos + fieldlen[fieldnum];
					String field2 = field.replace(' ', '_');
					String field3 = field2.replace(',','_');
					if (field3.equals("")) field3="-9";
					fvRecords.addElement(field3);
				}

				// Every point of the shape gets its own row; for a point file the count stays 1.
				for (int fiPointNum=0; fiPointNum<fiNumPointsInShape; fiPointNum++) {	
					fdE = lEDataInputStreamShp.readDouble();
					fdN = lEDataInputStreamShp.readDouble();
					buffWriter.write(fdE + "\t");
					buffWriter.write(fdN + "\t");
					buffWriter.write( (fiShapeNum + 1) +"\t");
					if (fbDBF)	{	
						for (int fiRecNum = 0; fiRecNum<fvRecords.size(); fiRecNum++) {
							buffWriter.write(fvRecords.elementAt(fiRecNum).toString() +"\t");
						}
					}
					buffWriter.write("\n");
				}
				
			}
			// When the shp ends between records the loop exits and the writer is closed here; an
			// EOFException part way through skips this, and the close below the finally block
			// covers that path.
			buffWriter.close();
		} catch (EOFException eofe) {
		    // Running out of shp data inside a record leads on to the final close and a true
		    // result.
		    if (DEBUG) System.out.println("End of reading shapefile to Location file");
		} catch (Exception e) {
			Err.boxWarning("Problem with the shapefile in ShapeFileAndy.readPointOrMultiPointAndDbfToText()\n" + e);
			// On other errors the writer is closed so the partial text file is released, and false
			// is returned.
			Err.closeQuietly(buffWriter);
			return false;
		} finally {
			Err.closeQuietly(inputStreamShp);
			Err.closeQuietly(inputStreamDbf);
		}
		// Reached after both the normal end and the EOFException end; a failure to close is
		// reported and gives false.
		try {
			buffWriter.close();
			return true;
		} catch (Exception e) {
			Err.boxWarning("Problem with closing output file in ShapeFileAndy.readPointOrMultiPointAndDbfToText()\n" + e);
			return false;
		}
	}

	/**
	 * Decides the orientation of a ring given as parallel vectors of Double E and N values,
	 * returning true for clockwise. It looks only at the leftmost point and its nearest distinct
	 * neighbours before and after it, wrapping around the ends; the ring is convex at that vertex,
	 * so which neighbour lies further round from north toward south settles the direction. Rings
	 * under 3 points return true; any exception shows a bug box and returns false.
	 */
	public static boolean isClockwise4( Vector fvX, Vector fvY ) {
		try {
			int fiMinEpos = 0;
			// Start value for the minimum search; a point is taken only when its E is strictly
			// below the current minimum, so the first of several equal minima wins.
			double fdMinE = 1000000000;
			if (fvX.size()<3) {
				System.out.println("Warning in isClockwise - with shape with only "+ fvX.size() + " points - just returns clockwise");
				return true;
			}
	
			double fdE = 0;
			double fdN = 0;
			double fdEtemp = 0;
			double fdNtemp = 0;
			
			for (int i=0; i< fvX.size(); i++) {
				fdEtemp = ((Double)fvX.elementAt(i)).doubleValue();
				fdNtemp = ((Double)fvY.elementAt(i)).doubleValue();
				if (fdMinE>fdEtemp){
					fdMinE=fdEtemp;
					fiMinEpos = i;
					fdE=fdEtemp;
					fdN=fdNtemp;					
				}
			}
			
			int fiMinEposBef = fiMinEpos;
			int fiMinEposAft = fiMinEpos;
			double fdNBef = fdN;
			double fdNAft = fdN;
			double fdEBef = fdE;
			double fdEAft = fdE;
	
			int fiLoopNum = 0;  //needed to account for situation where there are the same points more than 3 times at the MinE point 
			
			// Steps backwards, wrapping from index 0 to the last index, until it finds a point
			// that differs from the leftmost one, so repeated copies of that point, such as a
			// ring's closing duplicate, are passed over. fiLoopNum counts wraps and is shared with
			// the forward walk, so both walks stop once it passes 1 when every point is the same.
			while ( fdE==fdEBef && fdN==fdNBef && fiLoopNum<=1) {
				fiMinEposBef--;
				if (fiMinEposBef<0) {
					fiMinEposBef = fvX.size()-1;
					fiLoopNum++;
				}
				fdNBef = ((Double)fvY.elementAt(fiMinEposBef)).doubleValue();
				fdEBef = ((Double)fvX.elementAt(fiMinEposBef)).doubleValue();
			}
	
			// The same walk forwards, wrapping from the end back to index 0.
			while ( fdE==fdEAft && fdN==fdNAft && fiLoopNum<=1) { 		
				fiMinEposAft++;
				if (fiMinEposAft==fvX.size()) {
					fiMinEposAft = 0;
					fiLoopNum++;
				}
				fdEAft = ((Double)fvX.elementAt(fiMinEposAft)).doubleValue();
				fdNAft = ((Double)fvY.elementAt(fiMinEposAft)).doubleValue();
			}
			if (fiLoopNum>1) System.out.println("Problem with shape seems to just have same points");
			// Each neighbour direction becomes a number that grows as the direction turns
			// clockwise from north, through east, to south. A neighbour at or above gives
			// atan(dE/dN), from 0 straight up to about 1.571 due east, where dN of 0 makes the
			// ratio infinite; one below gives 90 plus atan(dN/dE), which is above every value of
			// the first kind. No neighbour lies west, since the leftmost point has the smallest E.
			double fdAngleBef = 0;
			double fdAngleAft = 0;
			if (fdN>fdNBef) 
				fdAngleBef = 90 + Math.atan( (fdN-fdNBef) / (fdEBef-fdE) );
			else fdAngleBef = Math.atan( (fdEBef-fdE) / (fdNBef-fdN) );
	
			if (fdN>fdNAft) 
				fdAngleAft = 90 + Math.atan( (fdN-fdNAft) / (fdEAft-fdE) );
			else fdAngleAft = Math.atan( (fdEAft-fdE) / (fdNAft-fdN) );
	
			// Going clockwise round the leftmost vertex, the ring arrives from the more southern
			// direction and leaves toward the more northern one, so a larger value before than
			// after means clockwise. Example: square (0,0),(0,1),(1,1),(1,0): the leftmost point
			// is index 0, its neighbour before is (1,0) giving about 1.571 and its neighbour after
			// is (0,1) giving 0, so the result is true. Equal values fall back to comparing the
			// neighbours' N.
			if (fdAngleBef<fdAngleAft) return false;
			else if (fdAngleBef>fdAngleAft) return true;
			else if (fdNBef>fdNAft) return false;
			else return true;
		}
		catch ( Exception e ) {
			Err.boxBug("Exception caught in ShapeFileAndy.isClockwise4()\n" + e);
			return false;
		}
	}  

    /**
     * Reads the dbf that goes with a shapefile just read, asks the user which field sets the
     * categories, and gives the polys of each dbf row a label index by that row's value. Labels
     * are numbered from 1 in the order values are first met; cs_AgeLabels holds their names and
     * the same index is set as age and sex label. Returns true when labels are set, when the user
     * opts out, or when no dbf exists; false on cancel or any other error.
     */
    public boolean readDBF(InFileWithCoords inFileWithCoords, String asShapeType, String asBaseName ) {

        InputStream inputStreamDbf = null;

        try {
			inputStreamDbf = new FileInputStream(asBaseName+"dbf");
			BufferedInputStream bufferedInputStreamDbf = new BufferedInputStream(inputStreamDbf);
			LEDataInputStream lEDataInputStreamDbf = new LEDataInputStream(bufferedInputStreamDbf);
			// Same header and descriptor parse as in readPointOrMultiPointAndDbfToText; here the
			// field names, field lengths and record count are used afterwards.
			int code = lEDataInputStreamDbf.readUnsignedByte(); // version
			 
			code = lEDataInputStreamDbf.readUnsignedByte(); // last update = 3 bytes
			code = lEDataInputStreamDbf.readUnsignedByte();
			code = lEDataInputStreamDbf.readUnsignedByte();
	 
			int last_rec = lEDataInputStreamDbf.readInt();
			if (DEBUG) System.out.println("last rec "+last_rec); // # of records
	 
			int data_offset = lEDataInputStreamDbf.readShort();
			if (DEBUG) System.out.print("data offset "); if (DEBUG) System.out.println(data_offset); // # of bytes in header
	 
			int rec_size = lEDataInputStreamDbf.readShort();
			if (DEBUG) System.out.println("rec_size "+ rec_size); // size of one record
				 
			int filesize = rec_size * last_rec + data_offset + 1; // for double checking...
			int numfields = (data_offset - 32 - 1)/32;
			if (DEBUG) System.out.println("num fields "+numfields);
			if (DEBUG) System.out.println("file size "+filesize);
	 				 
			// skip reserved bytes
			lEDataInputStreamDbf.skipBytes(20); // 32-12
			  
			int[] fieldlen = new int[numfields];
			int fieldnumdec[] = new int[numfields];
			Vector fvFieldHeaders = new Vector();
			
			 for (int fieldnum = 0; fieldnum < numfields; fieldnum++)	{
				byte[] strbuf = new byte[DBF_NAMELEN];
				for (int i=0; i<DBF_NAMELEN; ++i) {
				  strbuf[i] = lEDataInputStreamDbf.readByte();
				}
				fvFieldHeaders.addElement(new String(strbuf).trim());
				char fieldtype = (char)lEDataInputStreamDbf.readUnsignedByte(); // type of field
				 
				lEDataInputStreamDbf.skipBytes(4); // field data address
	 
				fieldlen[fieldnum] = lEDataInputStreamDbf.readUnsignedByte(); // length of field
	 
				fieldnumdec[fieldnum] = lEDataInputStreamDbf.readUnsignedByte(); // # of decimal places
				lEDataInputStreamDbf.skipBytes(14);
				if (DEBUG) System.out.println("field" +(fieldnum+1)+" "+ new String(strbuf).trim() +" type="+ fieldtype
				+" length="+fieldlen[fieldnum]+" numdec="+fieldnumdec[fieldnum]);
			}

			lEDataInputStreamDbf.skipBytes(1); //end of field definitions marker

			// An extra last entry lets the user opt out of categories; its index, size-1, is
			// tested after the dialog. Entry 0 is preselected.
			fvFieldHeaders.addElement("do not set categories from shapefile");
			JList jListFieldHeaders = new JList();
			jListFieldHeaders.setVisible(true);
			jListFieldHeaders.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jListFieldHeaders.setListData(fvFieldHeaders);
			jListFieldHeaders.setSelectedIndex(0);
			JScrollPane jScrollPaneFieldHeaders = new JScrollPane();
			jScrollPaneFieldHeaders.getViewport().add(jListFieldHeaders);
			jScrollPaneFieldHeaders.setSize( new Dimension(120,60) ) ;
			jScrollPaneFieldHeaders.setVisible(true);

			// showConfirmDialog blocks until the user answers; the list selection is read whatever
			// the answer, but only an OK uses it.
			int fiChoice = JOptionPane.showConfirmDialog(null, jScrollPaneFieldHeaders, "Choose category column", 
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			int fiFieldChosen = jListFieldHeaders.getSelectedIndex();
		
			
			if (fiChoice==JOptionPane.OK_OPTION) {

				// Opting out gives a single category named category1 at label index 1, with
				// cs_AgeLabels[0] set to "1", and sets label index 1 on every element from 0 to
				// ciNumElementsInFile-1.
				if (fiFieldChosen==fvFieldHeaders.size()-1) { //non map categories chosen
					inFileWithCoords.cs_AgeLabels[1] = "category1";
					inFileWithCoords.ciNumCategories = 1;
					inFileWithCoords.ciNumSexLabels = 1;
					inFileWithCoords.cs_AgeLabels[0] = "1";
					for(int i=0; i<inFileWithCoords.ciNumElementsInFile; i++) {
						inFileWithCoords.setLabelAgeIndex(1, i);
						inFileWithCoords.setLabelSexIndex(1, i);
					}
					return true;
				}

				// Reads all last_rec records, keeping only the chosen field's trimmed text, so
				// fvRecords holds one value per dbf row in row order.
				Vector fvRecords = new Vector();
				for (int recnum = 0; recnum < last_rec; recnum++)	{
					StringBuffer record = new StringBuffer(rec_size + numfields);
					for (int i = 0; i < rec_size; i++) {
						record.append((char) lEDataInputStreamDbf.readUnsignedByte());
					}
					if (DEBUG) System.out.println("record"+(recnum+1)+" : " + record);
					String field="";
					int pos = 1;
					for (int fieldnum = 0; fieldnum < numfields; fieldnum++) {
						field=(record.substring(pos, pos+fieldlen[fieldnum])).trim();
						pos = pos + fieldlen[fieldnum];
						if (fieldnum == fiFieldChosen)
							fvRecords.addElement(field);
					}
				}

				// Row 0 opens label 1 with its value, spaces turned into underscores and an empty
				// value named undefined, and covers polys 0 to cvCumulativeNum2ryShapes[0]: for a
				// first record of 2 rings that entry is 1, so polys 0 and 1, while an empty first
				// record, whose entry is -1, covers none.
				int fiNumLabels = 1;		
				String fsFirstRecord = fvRecords.elementAt(0).toString().replace(' ', '_'); 
				if (fsFirstRecord.isEmpty()) fsFirstRecord = "undefined";
				inFileWithCoords.cs_AgeLabels[fiNumLabels] = fsFirstRecord;
				
				for (int i=0; i<=((Integer)cvCumulativeNum2ryShapes.elementAt(0)).intValue(); i++) {  //for any 2ry shapes in the 1st 1ry shape
					inFileWithCoords.setLabelAgeIndex(fiNumLabels, i);  //1st shapes get the 1st label
					inFileWithCoords.setLabelSexIndex(fiNumLabels, i);
				}

				boolean fbNewLabel = true;
				boolean fbLabelsExceeded = false;

				// Row r covers polys r + entry[r-1] to r + entry[r], inclusive, the poly numbers
				// readPolyLineOrGonNew gave that record's rings. Example with records of 2, 1 and
				// 3 rings and entries 1, 1, 3: row 1 covers poly 2 and row 2 covers polys 3 to 5.
				// An empty record gives a last index below the first, so no poly is set, and point
				// reads, with all entries 0, give row r poly r alone.
				for (int recnum = 1; recnum < last_rec; recnum++)	{
					String fsRecord = fvRecords.elementAt(recnum).toString();

					if (fsRecord.isEmpty()) fsRecord = "undefined";

					int fiFirstShapeForThisLabel = recnum + ((Integer)cvCumulativeNum2ryShapes.elementAt(recnum-1)).intValue();
					int fiLastShapeForThisLabel = 0;

					fiLastShapeForThisLabel = recnum + ((Integer)cvCumulativeNum2ryShapes.elementAt(recnum)).intValue();

					// Linear search of the labels so far; a value equal to an existing name, after
					// space replacement, reuses that label index.
					for (int labelnum = 1; labelnum <= fiNumLabels; labelnum++) {
						fbNewLabel = true;
						if (fsRecord.replace(' ', '_').equals(inFileWithCoords.cs_AgeLabels[labelnum])) {
							for (int i=fiFirstShapeForThisLabel; i<=fiLastShapeForThisLabel; i++) {
								inFileWithCoords.setLabelAgeIndex(labelnum, i);
								inFileWithCoords.setLabelSexIndex(labelnum, i);
							}
							fbNewLabel= false;
							break;
						}
					}
					if (fbNewLabel) { //this field not found so far so add it as a new label
						// Labels are capped at 49; once 49 exist, each further new value is not
						// added, its polys get label index 1, and a warning follows the loop.
						if (fiNumLabels==49) { 
							for (int i=fiFirstShapeForThisLabel; i<=fiLastShapeForThisLabel; i++) { //put the extra shapes into the first category
								inFileWithCoords.setLabelAgeIndex(1, i);
								inFileWithCoords.setLabelSexIndex(1, i);
							}					
							fbNewLabel = false;
							fbLabelsExceeded = true;
						}
						else {
							fiNumLabels++;
							fbNewLabel = false;

							String fsRecordNoSpaces = fsRecord.replace(' ', '_');
							inFileWithCoords.cs_AgeLabels[fiNumLabels] = fsRecordNoSpaces;
							
							for (int i=fiFirstShapeForThisLabel; i<=fiLastShapeForThisLabel; i++) {
								inFileWithCoords.setLabelAgeIndex(fiNumLabels, i);
								inFileWithCoords.setLabelSexIndex(fiNumLabels, i);
							}
						}
					}
				}
				if (fbLabelsExceeded)
					Err.boxWarning("The number of categories specified in the chosen column\n" +
					"was greater than 49\n" +
					"Ranges vector files are currently restricted to 49 categories\n" +
					"If this is a major limitation for you please get in touch with us.\n" +
					"Categories > 49 have been put into category 0.");
							
				// The count of distinct labels becomes both category counts, as in the opt-out
				// branch with its single label.
				inFileWithCoords.ciNumCategories = fiNumLabels;
				inFileWithCoords.ciNumSexLabels = fiNumLabels;
				inFileWithCoords.cs_AgeLabels[0] = "1";
			}
			else return false;
			
		} 
		catch (FileNotFoundException fnfe) { //allow shapefiles without dbf files to be imported
			// A missing dbf is not treated as an error: a warning is shown and true is returned
			// with labels left as they were.
			Err.boxWarning("No .dbf file found to accompany the file " + asBaseName + ".shp\nTherefore map categories not set");
		}
		catch  ( Exception e ) {
			Err.boxBug("Exception caught in ShapeFileAndy.readDBF()\n" + e);
			return false;
		} finally {
			Err.closeQuietly(inputStreamDbf);
		}
		return true;
	}

    /**
     * Writes inFileWithCoords as one shapefile set named asBaseName plus shp and shx, with
     * DbfFileWriter writing the dbf. For polygon and polyline, consecutive polys with the same
     * getRangeNumForEdges value form one record, one ring per poly; for multipoint each poly is
     * its own record. Errors are reported by bug box and not returned, and the finally block
     * closes both file streams.
     */
    public void write( InFileWithCoords inFileWithCoords, String asShapeType, String asBaseName ) {
	    
	    // ciFileType must be set before writeHeader, which sizes records from it; an unknown name
	    // leaves the previous value and only shows a bug box.
	    if (asShapeType.equals("polygon"))
	    	ciFileType = 5;
	    else if (asShapeType.equals("polyline"))
	    	ciFileType = 3;
	    else if (asShapeType.equals("multipoint"))
	    	ciFileType = 8;
	    else Err.boxBug("At start of ShapeFileAndy.write(), unknown asShapeType = " + asShapeType);

        OutputStream outputStreamShp = null;
        OutputStream outputStreamShx = null;
        try {
			outputStreamShp = new FileOutputStream(asBaseName+"shp");
			outputStreamShx = new FileOutputStream(asBaseName+"shx");
			
			LEDataOutputStream lEDataOutputStreamShp = null;
			BufferedOutputStream bufferedOutputStreamShp = new BufferedOutputStream(outputStreamShp);
			lEDataOutputStreamShp = new LEDataOutputStream(bufferedOutputStreamShp);

			LEDataOutputStream lEDataOutputStreamShx = null;
			BufferedOutputStream bufferedOutputStreamShx = new BufferedOutputStream(outputStreamShx);
			lEDataOutputStreamShx = new LEDataOutputStream(bufferedOutputStreamShx);
		
			if (DEBUG) System.out.println("Writing header for .shp & .shx  file");
			// Both headers are written first, with the file length already computed from the data,
			// because the streams are written strictly in order and never revisited.
			writeHeader(lEDataOutputStreamShp, inFileWithCoords, "shp");
			writeHeader(lEDataOutputStreamShx, inFileWithCoords, "shx");
			// Offset of the next record in 16-bit words, as the .shx index needs; the 100-byte
			// header is 50 words.
			int pos = 50;
			
			int fiNumShapes = inFileWithCoords.ciNumRangesInFile;
			int fiNumPolys = inFileWithCoords.ciNumElementsInFile;

			DbfFileWriter dbfFileWriter = new DbfFileWriter(asBaseName+"dbf");
			dbfFileWriter.write(inFileWithCoords, asShapeType);

			int fiShapeNum = -1;

			for (int fiPolyNum = 0; fiPolyNum < fiNumPolys; fiPolyNum++) {

				int fiNumPointsInPoly = inFileWithCoords.getNumLocs(fiPolyNum);
				int fiNumPointsInShape = fiNumPointsInPoly;
				boolean fbFirstPolyInShape = false;
				if (DEBUG) System.out.println("Polygon"+(fiPolyNum+1)+" (max="+fiNumPolys+") NumPoints = "+fiNumPointsInPoly);

				int fiNumRings = 1;
				if (asShapeType.equals("polygon") || asShapeType.equals("polyline")) {
					// A poly starts a new record only when its range number is exactly one above
					// the last record's; the loop then counts the following polys with that same
					// number as further rings and adds their points. Example: range numbers 0,0,1
					// give a 2-ring record then a 1-ring record. A poly matching the current
					// record is a ring already written, and any other value is reported as a jump.
					if ( inFileWithCoords.getRangeNumForEdges(fiPolyNum) == fiShapeNum + 1) {
						fbFirstPolyInShape = true;
						fiShapeNum++;
						while (fiPolyNum+fiNumRings<fiNumPolys && 
								inFileWithCoords.getRangeNumForEdges(fiPolyNum+fiNumRings) == fiShapeNum) {
							fiNumRings++;
							fiNumPointsInShape += inFileWithCoords.getNumLocs(fiPolyNum+fiNumRings-1);
							if (DEBUG) System.out.println("Num points with poly" +(fiPolyNum+1+fiNumRings-1)+ " = "+fiNumPointsInShape);
						}
					}
					else if (inFileWithCoords.getRangeNumForEdges(fiPolyNum) != fiShapeNum)
						Err.boxBug("Error in ShapeFileAndy.write()\nshape num has gone up more than 1\n" +
						"from " + (fiShapeNum+1) + " to " + (1+inFileWithCoords.getRangeNumForEdges(fiPolyNum)));
				}
				// Multipoint writes a record for every poly; polygon and polyline write only at a
				// record's first poly, which also writes its other rings.
				if (!(asShapeType.equals("polygon") || asShapeType.equals("polyline")) || fbFirstPolyInShape) {

					if (DEBUG) System.out.println("First poly in shape"+(fiShapeNum+1)+" = "+(fiPolyNum+1)+" Num Rings = "+fiNumRings);

					lEDataOutputStreamShp.setLittleEndianMode(false); //need think re. index recs ???
					lEDataOutputStreamShp.writeInt(fiShapeNum+1);
					int fiRecordLength = 0;
					// Record content length in 16-bit words: 44 bytes for type, box, part count
					// and point count, 4 per part index and 16 per point, with polygons adding one
					// closing point per ring. Example: a polygon with rings of 4 and 3 points
					// gives (44+8+9*16)/2 = 98 words; a multipoint has 40 bytes before its points.
					if (asShapeType.equals("polygon")) {
						fiRecordLength = (44+4*fiNumRings+(fiNumPointsInShape+fiNumRings)*16)/2;         
					}
					else if (asShapeType.equals("polyline")) {
						fiRecordLength = (44+4*fiNumRings+fiNumPointsInShape*16)/2;         
					}
					else 
						fiRecordLength = (40+fiNumPointsInShape*16)/2;

					lEDataOutputStreamShp.writeInt(fiRecordLength);

					if (DEBUG) System.out.println("Record Length = "+fiRecordLength);

					lEDataOutputStreamShx.setLittleEndianMode(false); //need think re. index recs ???
					// Each .shx entry is the record's offset and content length, both in words and
					// big-endian; pos then moves past the 4-word record header and the content.
					// Example: the first record sits at 50 and one of 98 words moves the next to
					// 152.
					lEDataOutputStreamShx.writeInt(pos);
					lEDataOutputStreamShx.writeInt(fiRecordLength);
					
					pos += 4;
					pos = pos + fiRecordLength;
		
					// From the shape type onward, record content is little-endian.
					lEDataOutputStreamShp.setLittleEndianMode(true);
					lEDataOutputStreamShp.writeInt(ciFileType);  

					//Shape extents are set to the file extents
					lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMinE); //need to think re. values ???
					lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMinN);
					lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMaxE);
					lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMaxN);
					if (DEBUG) System.out.println("shape extents actually set to file extents wesn: "+inFileWithCoords.ciScale * inFileWithCoords.cdMinE 
						+" "+inFileWithCoords.ciScale * inFileWithCoords.cdMaxE 
						+" "+ inFileWithCoords.ciScale * inFileWithCoords.cdMinN 
						+" "+inFileWithCoords.ciScale * inFileWithCoords.cdMaxN);

					// For polygons the point count includes each ring's repeated closing point, so
					// it agrees with the record length computed above.
					if (asShapeType.equals("polygon") || asShapeType.equals("polyline") ) { 
						lEDataOutputStreamShp.writeInt(fiNumRings);
						if (asShapeType.equals("polyline")) {
							lEDataOutputStreamShp.writeInt(fiNumPointsInShape);
						}
						else {
							lEDataOutputStreamShp.writeInt(fiNumPointsInShape+fiNumRings);
						}
						lEDataOutputStreamShp.writeInt(0);  //index of first ring
					}
					else if (asShapeType.equals("multipoint") ) { 
						lEDataOutputStreamShp.writeInt(fiNumPointsInShape);
					}
					else
						Err.boxBug("unknown shape type in ShapeFileAndy : " + asShapeType);

					if (asShapeType.equals("polygon") || asShapeType.equals("polyline") ) {
					
						// Part indices after the first are running sums of the earlier rings'
						// point counts, plus one per ring for polygons. Example: rings of 4 and 3
						// points give indices 0 and 5 as a polygon, 0 and 4 as a polyline.
						int fiIndex = 0;
						for (int fiRingNum = 2; fiRingNum<=fiNumRings; fiRingNum++) {
							if (asShapeType.equals("polyline"))	
								fiIndex = fiIndex + inFileWithCoords.getNumLocs(fiPolyNum+fiRingNum-2); //points of the previous ring
							else 
								fiIndex = fiIndex + inFileWithCoords.getNumLocs(fiPolyNum+fiRingNum-2) + 1; //points of the previous ring plus final entry which matches start entry
							lEDataOutputStreamShp.writeInt(fiIndex);
							if (DEBUG) System.out.println("Index of first point in shape"+(fiShapeNum+1)+"ring"+fiRingNum+" = "+fiIndex);
						}
		
						// Holes are written from last point to first, undoing the reversal
						// readPolyLineOrGonNew applies to them. A polygon ring is then closed with
						// the point written first: point n-1 for a hole, point 0 otherwise.
						if (inFileWithCoords.getIsHole(fiPolyNum)) { 
							if (DEBUG) System.out.println("HOLE poly"+(fiPolyNum+1)+"in shape "+(fiShapeNum+1));						
							for (int fiPointNum = fiNumPointsInPoly-1; fiPointNum>=0; fiPointNum--) {
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNum, fiPointNum) ); 
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNum, fiPointNum));
								if (DEBUG) System.out.println(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNum, fiPointNum) 
								 + ", " + inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNum, fiPointNum));
							}
							if (asShapeType.equals("polygon"))  {
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNum, fiNumPointsInPoly-1));
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNum, fiNumPointsInPoly-1));
							}
						}
						else {
							if (DEBUG) System.out.println("not hole poly"+(fiPolyNum+1)+"in shape "+(fiShapeNum+1));	
							for (int fiPointNum = 0; fiPointNum<fiNumPointsInPoly; fiPointNum++) {
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNum, fiPointNum)); 
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNum, fiPointNum));
							}
							if (asShapeType.equals("polygon"))  {
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNum, 0)); //match 1st value for polygon
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNum, 0)); //match 1st value for polygon
							}					
						}
						// The rest of the record's rings follow in poly order, polys fiPolyNum+1
						// up to fiPolyNum+fiNumRings-1, each written the same way as the first.
						for (int fiRingNum = 2; fiRingNum<=fiNumRings; fiRingNum++) {
							int fiPolyNumOfRing = fiPolyNum+fiRingNum-1;
							int fiNumPointsInRing = inFileWithCoords.getNumLocs(fiPolyNumOfRing);
							if (inFileWithCoords.getIsHole(fiPolyNumOfRing)) { 
								if (DEBUG) System.out.println("HOLE poly"+(fiPolyNumOfRing+1)+"in shape "+(fiShapeNum+1));						
								for (int fiPointNum = fiNumPointsInRing-1; fiPointNum>=0; fiPointNum--) {
									lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNumOfRing, fiPointNum) ); 
									lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNumOfRing, fiPointNum));
									if (DEBUG) System.out.println(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNumOfRing, fiPointNum) 
									 + ", " + inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNumOfRing, fiPointNum));
								}
								if (asShapeType.equals("polygon"))  {
									lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNumOfRing, fiNumPointsInRing-1));
									lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNumOfRing, fiNumPointsInRing-1));
								}
							}
							else {
								if (DEBUG) System.out.println("not hole poly"+(fiPolyNumOfRing+1)+"in shape "+(fiShapeNum+1));	
								for (int fiPointNum = 0; fiPointNum<fiNumPointsInRing; fiPointNum++) {
									lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNumOfRing, fiPointNum)); 
									lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNumOfRing, fiPointNum));
								}
								if (asShapeType.equals("polygon"))  {
									lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNumOfRing, 0)); //match 1st value for polygon
									lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNumOfRing, 0)); //match 1st value for polygon
								}					
							}
						}
					}
					else {
						// Multipoint content is just the poly's points, with no closing point.
						for (int fiPointNum = 0; fiPointNum<fiNumPointsInPoly; fiPointNum++) {
							lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNum, fiPointNum)); 
							lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNum, fiPointNum));
						}
					}
				}
			}

			// Flushing and closing the LEDataOutputStream wrappers pushes buffered bytes to the
			// files; the finally block closes the raw streams again if an error came first.
			lEDataOutputStreamShp.flush();
			lEDataOutputStreamShp.close();
			lEDataOutputStreamShx.flush();
			lEDataOutputStreamShx.close();
		} 
		catch (Exception e) {
			Err.boxBug("Exception caught in ShapeFileAndy.write()\n" + e);
		} finally {
			Err.closeQuietly(outputStreamShp);
			Err.closeQuietly(outputStreamShx);
		}		
	}

    /**
     * Writes one point shapefile set per range, each holding that range's locations as separate
     * point records numbered from 1. Each name drops asBaseName's last character and adds _r, the
     * 1-based range number and a dot, so "area." gives area_r1.shp, area_r2.shp and so on. A
     * failure in one range is reported and the loop moves on to the next.
     */
    public void writeOneRangeLocsAsPoints( InFileWithCoords inFileWithCoords, String asShapeType, String asBaseName) {
	
	    // Point type 1, read by the header writer and written into each record.
	    ciFileType = 1;

        OutputStream outputStreamShp = null;


		for (int fiFileNum = 0; fiFileNum<inFileWithCoords.ciNumRangesInFile; fiFileNum++) {
			String fsFileNameAdd = "_r"+(fiFileNum+1);

			try {
				String fsBaseName = asBaseName.substring(0, asBaseName.length()-1) + fsFileNameAdd + ".";
				outputStreamShp = new FileOutputStream(fsBaseName+"shp");
				OutputStream outputStreamShx = new FileOutputStream(fsBaseName+"shx");
			
				LEDataOutputStream lEDataOutputStreamShp = null;
				BufferedOutputStream bufferedOutputStreamShp = new BufferedOutputStream(outputStreamShp);
				lEDataOutputStreamShp = new LEDataOutputStream(bufferedOutputStreamShp);

				LEDataOutputStream lEDataOutputStreamShx = null;
				BufferedOutputStream bufferedOutputStreamShx = new BufferedOutputStream(outputStreamShx);
				lEDataOutputStreamShx = new LEDataOutputStream(bufferedOutputStreamShx);
		
				if (DEBUG) System.out.println("Writing header for .shp file");
				writeHeaderOneRangeLocsAsPoints(lEDataOutputStreamShp, inFileWithCoords, "shp", fiFileNum);
				if (DEBUG) System.out.println("Writing header for .shx file");
				writeHeaderOneRangeLocsAsPoints(lEDataOutputStreamShx, inFileWithCoords, "shx", fiFileNum);
				int pos = 50;
				
				int fiNumShapes = 1;
				
				DbfFileWriter dbfFileWriter = new DbfFileWriter(fsBaseName+"dbf");
				dbfFileWriter.writeForOneRangePointsFile(inFileWithCoords, asShapeType, fiFileNum);
	
				int fiNumPoints = inFileWithCoords.getNumLocs(fiFileNum);

				for (int fiPointNum = 0; fiPointNum<fiNumPoints; fiPointNum++) {
					lEDataOutputStreamShp.setLittleEndianMode(false); //need think re. index recs ???
					lEDataOutputStreamShp.writeInt(fiPointNum+1);
					
					 // A point record holds a 4-byte type and two 8-byte doubles, 20 bytes or 10
					 // words, so every record has the same size and pos moves 14 words each time.
					 int fiRecordLength = 10;      //point shape record

					lEDataOutputStreamShp.writeInt(fiRecordLength);

					if (DEBUG) System.out.println("Record Length = "+fiRecordLength);

					lEDataOutputStreamShx.setLittleEndianMode(false);
					lEDataOutputStreamShx.writeInt(pos);
					lEDataOutputStreamShx.writeInt(fiRecordLength);
					pos += 4;
					pos = pos + fiRecordLength;
		
					lEDataOutputStreamShp.setLittleEndianMode(true);
					lEDataOutputStreamShp.writeInt(ciFileType);  

					
					lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiFileNum,fiPointNum)); //need to think re. values ???
					lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiFileNum,fiPointNum));
				}
			
				lEDataOutputStreamShp.flush();
				lEDataOutputStreamShp.close();
				lEDataOutputStreamShx.flush();
				lEDataOutputStreamShx.close();
			} 
			catch (Exception e) {
				Err.boxBug("Exception caught in ShapeFileAndy.writeOnePerRange()\n" + e);
			}		
		}
	}

	/**
	 * Writes the 100-byte header for one range's point file. The shp length is 50 header words
	 * plus 14 per location (4 for the record header, 2 for the type, 8 for the point); the shx
	 * length is 50 plus 4 per location. The box written is the whole file's extents, not just this
	 * range's.
	 */
	private void writeHeaderOneRangeLocsAsPoints( LEDataOutputStream lEDataOutputStream, InFileWithCoords inFileWithCoords, String asShpOrShx, int aiFileNum ) {

		try {
			int fileCode = 9994; //need to think re. values ???
			int fileLength = -1;
			int version = 1000;
			int pos = 0;
			// Per the shapefile format, the file code, five unused ints and the file length are
			// big-endian and the rest of the header little-endian.
			lEDataOutputStream.setLittleEndianMode(false);
			lEDataOutputStream.writeInt(fileCode);
		
			pos = pos + 4;
			for (int i = 0; i < 5; i++) {
				lEDataOutputStream.writeInt(0);
				pos = pos + 4;
			}

			int fiNumRecords = inFileWithCoords.getNumLocs(aiFileNum);
			
			fileLength = 0;
			if (asShpOrShx.equals("shp")) {
				for (int fiRecNum=0; fiRecNum<fiNumRecords; fiRecNum++) {
					fileLength += 4; //Record header
					fileLength += 2;  //shape type
					fileLength += 8;  //1 point
				}

				fileLength = fileLength + 50;
				if (DEBUG) System.out.println("Total fileLength ="+fileLength);
			}
			else if (asShpOrShx.equals("shx")) {
				fileLength = 50 + 4*inFileWithCoords.getNumLocs(aiFileNum);  //file header plus one index record per shape (4 two byte words each in shx)
				if (DEBUG) System.out.println("###outputting fileLength to shx file as " + fileLength);
			}
			else Err.boxBug("In ShapeFileAndy.writeHeader() asShpOrShx ="+asShpOrShx);

			lEDataOutputStream.writeInt(fileLength);
			pos = pos + 4;
	
			lEDataOutputStream.setLittleEndianMode(true);
			lEDataOutputStream.writeInt(version);
			pos = pos + 4;
			lEDataOutputStream.writeInt(ciFileType); 
			pos = pos + 4;

//Shape extents are set to the file extents
			lEDataOutputStream.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMinE);
			lEDataOutputStream.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMinN);
			lEDataOutputStream.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMaxE);
			lEDataOutputStream.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMaxN);
			pos = pos + 32;

			// Four zero doubles fill the Z and M ranges, bringing the header to 100 bytes.
			for (int i = 0; i < 4; i++) {
				lEDataOutputStream.writeDouble(0);
				pos = pos + 8;
			}
		} 
		catch (Exception e) {
			Err.boxBug("Exception caught in ShapeFileAndy.writeHeaderOneRangeLocsAsPoints()\n" + e);
		}		
	}

    /**
     * Like write(), but records are grouped by isFirstPolyInCore: a flagged poly starts a record
     * and the unflagged polys after it join as extra rings until the next flagged one. Polygon and
     * polyline records are both written with a closing point per ring and the polygon part-index
     * rule. The dbf comes from DbfFileWriter.writeEdge, and errors are reported by bug box.
     */
    public void writeEdge( InFileWithCoords inFileWithCoords, String asShapeType, String asBaseName) {

	    if (asShapeType.equals("polygon"))
	    	ciFileType = 5;
	    else if (asShapeType.equals("polyline"))
	    	ciFileType = 3;
	    else if (asShapeType.equals("multipoint"))
	    	ciFileType = 8;
	    else Err.boxBug("At start of ShapeFileAndy.write(), unknown asShapeType = " + asShapeType);

        OutputStream outputStreamShp = null;
        try {
			outputStreamShp = new FileOutputStream(asBaseName+"shp");
			OutputStream outputStreamShx = new FileOutputStream(asBaseName+"shx");
			
			LEDataOutputStream lEDataOutputStreamShp = null;
			BufferedOutputStream bufferedOutputStreamShp = new BufferedOutputStream(outputStreamShp);
			lEDataOutputStreamShp = new LEDataOutputStream(bufferedOutputStreamShp);

			LEDataOutputStream lEDataOutputStreamShx = null;
			BufferedOutputStream bufferedOutputStreamShx = new BufferedOutputStream(outputStreamShx);
			lEDataOutputStreamShx = new LEDataOutputStream(bufferedOutputStreamShx);
		
			if (DEBUG) System.out.println("Writing header for .shp & .shx files");
			writeHeaderEdge(lEDataOutputStreamShp, inFileWithCoords, "shp");
			writeHeaderEdge(lEDataOutputStreamShx, inFileWithCoords, "shx");
			int pos = 50;
			
			int fiNumPolys = inFileWithCoords.ciNumElementsInFile;

			DbfFileWriter dbfFileWriter = new DbfFileWriter(asBaseName+"dbf");
			dbfFileWriter.writeEdge(inFileWithCoords, asShapeType);

			int fiShapeNum = -1;

			for (int fiPolyNum = 0; fiPolyNum < fiNumPolys; fiPolyNum++) {

				int fiNumPointsInPoly = inFileWithCoords.getNumLocs(fiPolyNum);
				int fiNumPointsInShape = fiNumPointsInPoly;

				if (DEBUG) System.out.println("Polygon"+(fiPolyNum+1)+" (max="+fiNumPolys+") NumPoints = "+fiNumPointsInPoly);

				int fiNumRings = 1;
				// Counts rings and points ahead of the record: flags first, not, not, first give a
				// 3-ring record, then the fourth poly starts a new one.
				if (  (asShapeType.equals("polygon") || asShapeType.equals("polyline")) && inFileWithCoords.isFirstPolyInCore(fiPolyNum) ) {
					fiShapeNum++;
					if (DEBUG) System.out.print("new shape num"+(fiShapeNum+1)+" core"+inFileWithCoords.getCorePercent(fiPolyNum)+
					 " polys: " +fiPolyNum);
					while ( fiPolyNum+fiNumRings<fiNumPolys && !(inFileWithCoords.isFirstPolyInCore(fiPolyNum+fiNumRings)) ) {
						fiNumRings++;
						fiNumPointsInShape += inFileWithCoords.getNumLocs(fiPolyNum+fiNumRings-1);
					}
					if (DEBUG) System.out.println("\n rings="+fiNumRings+" pointsinshape="+ fiNumPointsInShape);
				}

				// Unflagged polys were written as rings of the preceding record, so they are
				// passed over here.
				if ( inFileWithCoords.isFirstPolyInCore(fiPolyNum) ) {

					if (DEBUG) System.out.println("First poly in shape"+(fiShapeNum+1)+" = "+(fiPolyNum+1)+" Num Rings = "+fiNumRings);

					lEDataOutputStreamShp.setLittleEndianMode(false); //need think re. index recs ???
					lEDataOutputStreamShp.writeInt(fiShapeNum+1);
					int fiRecordLength = 0;
		
					if (asShapeType.equals("polygon") || asShapeType.equals("polyline")) {
						// The same length rule serves polylines and polygons here, since both get
						// closing points; rings of 4 and 3 points give 98 words either way.
						fiRecordLength = (44+4*fiNumRings+(fiNumPointsInShape+fiNumRings)*16)/2;         
					}
					else fiRecordLength = (40+fiNumPointsInShape*16)/2;    

					lEDataOutputStreamShp.writeInt(fiRecordLength);

					if (DEBUG) System.out.println("Record Length = "+fiRecordLength);

					lEDataOutputStreamShx.setLittleEndianMode(false); //need think re. index recs ???
					lEDataOutputStreamShx.writeInt(pos);
					lEDataOutputStreamShx.writeInt(fiRecordLength);
					
					pos += 4;
					pos = pos + fiRecordLength;
		
					lEDataOutputStreamShp.setLittleEndianMode(true);
					lEDataOutputStreamShp.writeInt(ciFileType);  

					//Shape extents are set to the file extents
					lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMinE); //need to think re. values ???
					lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMinN);
					lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMaxE);
					lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMaxN);

					if (DEBUG) System.out.println("shape extents actually set to file extents wesn: "+inFileWithCoords.ciScale * inFileWithCoords.cdMinE 
						+" "+inFileWithCoords.ciScale * inFileWithCoords.cdMaxE 
						+" "+ inFileWithCoords.ciScale * inFileWithCoords.cdMinN 
						+" "+inFileWithCoords.ciScale * inFileWithCoords.cdMaxN);

					if (asShapeType.equals("polygon") || asShapeType.equals("polyline")) {
						lEDataOutputStreamShp.writeInt(fiNumRings);
						lEDataOutputStreamShp.writeInt(fiNumPointsInShape+fiNumRings); //each ring repeats its 1st point
						lEDataOutputStreamShp.writeInt(0);  //index of first ring
					}
					else if (asShapeType.equals("multipoint")) { 
						lEDataOutputStreamShp.writeInt(fiNumPointsInShape);
					}
					else Err.boxBug("unknown shape type in ShapeFileAndy : " + asShapeType);
		
					// Multipoint records carry only the current poly's points.
					if (!(asShapeType.equals("polygon") || asShapeType.equals("polyline"))) {
						for (int fiPointNum = 0; fiPointNum<fiNumPointsInPoly; fiPointNum++) {
							lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNum, fiPointNum)); 
							lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNum, fiPointNum));
						}						
					}
					else {
						int fiIndex = 0;
						for (int fiRingNum = 2; fiRingNum<=fiNumRings; fiRingNum++) {
							fiIndex = fiIndex + inFileWithCoords.getNumLocs(fiPolyNum+fiRingNum-2) + 1; //points of the previous ring plus final entry which matches start entry
							lEDataOutputStreamShp.writeInt(fiIndex);
							if (DEBUG) System.out.println("Index of first point in shape"+(fiShapeNum+1)+"ring"+fiRingNum+" = "+fiIndex);
						}
		
						if (inFileWithCoords.getIsHole(fiPolyNum)) { 
							if (DEBUG) System.out.println("HOLE poly"+(fiPolyNum+1)+"in shape "+(fiShapeNum+1));						
							for (int fiPointNum = fiNumPointsInPoly-1; fiPointNum>=0; fiPointNum--) {
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNum, fiPointNum) ); 
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNum, fiPointNum));
								if (DEBUG) System.out.println(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNum, fiPointNum) 
								 + ", " + inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNum, fiPointNum));
							}
							lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNum, fiNumPointsInPoly-1));
							lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNum, fiNumPointsInPoly-1));
						}
						else {
							if (DEBUG) System.out.println("not hole poly"+(fiPolyNum+1)+"in shape "+(fiShapeNum+1));	
							for (int fiPointNum = 0; fiPointNum<fiNumPointsInPoly; fiPointNum++) {
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNum, fiPointNum)); 
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNum, fiPointNum));
							}
							lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNum, 0)); //match 1st value for polygon
							lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNum, 0)); //match 1st value for polygon
						}
						for (int fiRingNum = 2; fiRingNum<=fiNumRings; fiRingNum++) {
							int fiPolyNumOfRing = fiPolyNum+fiRingNum-1;
							int fiNumPointsInRing = inFileWithCoords.getNumLocs(fiPolyNumOfRing);
							if (inFileWithCoords.getIsHole(fiPolyNumOfRing)) { 
								if (DEBUG) System.out.println("HOLE poly"+(fiPolyNumOfRing+1)+"in shape "+(fiShapeNum+1));						
								for (int fiPointNum = fiNumPointsInRing-1; fiPointNum>=0; fiPointNum--) {
									lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNumOfRing, fiPointNum) ); 
									lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNumOfRing, fiPointNum));
									if (DEBUG) System.out.println(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNumOfRing, fiPointNum) 
									 + ", " + inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNumOfRing, fiPointNum));
								}		
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNumOfRing, fiNumPointsInRing-1));
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNumOfRing, fiNumPointsInRing-1));
							}
							else {
								if (DEBUG) System.out.println("not hole poly"+(fiPolyNumOfRing+1)+"in shape "+(fiShapeNum+1));	
								for (int fiPointNum = 0; fiPointNum<fiNumPointsInRing; fiPointNum++) {
									lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNumOfRing, fiPointNum)); 
									lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNumOfRing, fiPointNum));
								}
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNumOfRing, 0)); //match 1st value for polygon
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNumOfRing, 0)); //match 1st value for polygon
							}
						}
					}
				}
			}
			
			lEDataOutputStreamShp.flush();
			lEDataOutputStreamShp.close();
			lEDataOutputStreamShx.flush();
			lEDataOutputStreamShx.close();
	    
		} 
		catch (Exception e) {
			Err.boxBug("Exception caught in ShapeFileAndy.write()\n" + e);
		}		
	}
	
    /**
     * Writes one shapefile set per range, named as in writeOneRangeLocsAsPoints, each holding the
     * records that start at polys whose getRangeNumForEdges equals that range index. Within a
     * range, records are grouped by isFirstPolyInCore as in writeEdge. Records are written with
     * ring counts, part indices and closing points whatever asShapeType is; errors in one range
     * are reported and the next range is tried.
     */
    public void writeOnePerRangeEdge( InFileWithCoords inFileWithCoords, String asShapeType, String asBaseName) {

	    if (asShapeType.equals("polygon"))
	    	ciFileType = 5;
	    else if (asShapeType.equals("polyline"))
	    	ciFileType = 3;
	    else if (asShapeType.equals("multipoint"))
	    	ciFileType = 8;
	    else Err.boxBug("At start of ShapeFileAndy.write(), unknown asShapeType = " + asShapeType);

        OutputStream outputStreamShp = null;


		for (int fiFileNum = 0; fiFileNum<inFileWithCoords.ciNumRangesInFile; fiFileNum++) {
			String fsFileNameAdd = "_r"+(fiFileNum+1);

			try {
				String fsBaseName = asBaseName.substring(0, asBaseName.length()-1) + fsFileNameAdd + ".";
				outputStreamShp = new FileOutputStream(fsBaseName+"shp");
				OutputStream outputStreamShx = new FileOutputStream(fsBaseName+"shx");
			
				LEDataOutputStream lEDataOutputStreamShp = null;
				BufferedOutputStream bufferedOutputStreamShp = new BufferedOutputStream(outputStreamShp);
				lEDataOutputStreamShp = new LEDataOutputStream(bufferedOutputStreamShp);

				LEDataOutputStream lEDataOutputStreamShx = null;
				BufferedOutputStream bufferedOutputStreamShx = new BufferedOutputStream(outputStreamShx);
				lEDataOutputStreamShx = new LEDataOutputStream(bufferedOutputStreamShx);
		
				if (DEBUG) System.out.println("Writing header for .shp & .shx file");
				writeHeaderOnePerRangeEdge(lEDataOutputStreamShp, inFileWithCoords, "shp", fiFileNum);
				writeHeaderOnePerRangeEdge(lEDataOutputStreamShx, inFileWithCoords, "shx", fiFileNum);
				int pos = 50;
				
				int fiNumPolys = inFileWithCoords.ciNumElementsInFile;

				DbfFileWriter dbfFileWriter = new DbfFileWriter(fsBaseName+"dbf");
				dbfFileWriter.writeOnePerRangeEdge(inFileWithCoords, asShapeType, fiFileNum);

				int fiShapeNum = -1;
				for (int fiPolyNum = 0; fiPolyNum < fiNumPolys; fiPolyNum++) {

					int fiNumPointsInPoly = inFileWithCoords.getNumLocs(fiPolyNum);
					int fiNumPointsInShape = fiNumPointsInPoly;
					int fiNumRings = 1;

					int fiRangeNum = inFileWithCoords.getRangeNumForEdges(fiPolyNum);

					// A record starts at a poly of this range that is flagged first in its core;
					// the following unflagged polys are taken as its rings.
					if (fiRangeNum == fiFileNum && inFileWithCoords.isFirstPolyInCore(fiPolyNum)) {
						fiShapeNum++;
						while ( fiPolyNum+fiNumRings<fiNumPolys && !inFileWithCoords.isFirstPolyInCore(fiPolyNum+fiNumRings)) {
							fiNumRings++;
							fiNumPointsInShape += inFileWithCoords.getNumLocs(fiPolyNum+fiNumRings-1);
						}
					}

					// Same condition as above, so the record is written where its ring count was
					// gathered.
					if ( inFileWithCoords.isFirstPolyInCore(fiPolyNum) && inFileWithCoords.getRangeNumForEdges(fiPolyNum) == fiFileNum) {
						if (DEBUG) System.out.println("First poly in shape"+(fiFileNum+1)+" = "+(fiPolyNum+1)+" Num Rings = "+fiNumRings);

						lEDataOutputStreamShp.setLittleEndianMode(false); //need think re. index recs ???
						// fiShapeNum restarts at -1 for each range, so record numbers run 1, 2 and
						// so on within each file.
						lEDataOutputStreamShp.writeInt(fiShapeNum+1);
						int fiRecordLength = 0;
			
						if (asShapeType.equals("polygon") || asShapeType.equals("polyline")) {
							fiRecordLength = (44+4*fiNumRings+(fiNumPointsInShape+fiNumRings)*16)/2;         
						}
						else fiRecordLength = (40+fiNumPointsInShape*16)/2;    

						lEDataOutputStreamShp.writeInt(fiRecordLength);

						if (DEBUG) System.out.println("Record Length = "+fiRecordLength);

						lEDataOutputStreamShx.setLittleEndianMode(false); //need think re. index recs ???
						lEDataOutputStreamShx.writeInt(pos);
						lEDataOutputStreamShx.writeInt(fiRecordLength);
						
						pos += 4;
						pos = pos + fiRecordLength;
			
						lEDataOutputStreamShp.setLittleEndianMode(true);
						lEDataOutputStreamShp.writeInt(ciFileType);  

						//Shape extents are set to the file extents
						lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMinE); //need to think re. values ???
						lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMinN);
						lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMaxE);
						lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMaxN);

						if (DEBUG) System.out.println("shape extents actually set to file extents wesn: "+inFileWithCoords.ciScale * inFileWithCoords.cdMinE 
							+" "+inFileWithCoords.ciScale * inFileWithCoords.cdMaxE 
							+" "+ inFileWithCoords.ciScale * inFileWithCoords.cdMinN 
							+" "+inFileWithCoords.ciScale * inFileWithCoords.cdMaxN);

						lEDataOutputStreamShp.writeInt(fiNumRings);
						lEDataOutputStreamShp.writeInt(fiNumPointsInShape+fiNumRings); //each ring repeats its 1st point
						lEDataOutputStreamShp.writeInt(0);  //index of first ring
	
						int fiIndex = 0;
						for (int fiRingNum = 2; fiRingNum<=fiNumRings; fiRingNum++) {
							fiIndex = fiIndex + inFileWithCoords.getNumLocs(fiPolyNum+fiRingNum-2) + 1; //points of the previous ring plus final entry which matches start entry
							lEDataOutputStreamShp.writeInt(fiIndex);
							if (DEBUG) System.out.println("Index of first point in shape"+(fiFileNum+1)+"ring"+fiRingNum+" = "+fiIndex);
						}
		
						if (inFileWithCoords.getIsHole(fiPolyNum)) { 
							if (DEBUG) System.out.println("HOLE poly"+(fiPolyNum+1)+"in shape "+(fiFileNum+1));						
							for (int fiPointNum = fiNumPointsInPoly-1; fiPointNum>=0; fiPointNum--) {
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNum, fiPointNum) ); 
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNum, fiPointNum));
								if (DEBUG) System.out.println(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNum, fiPointNum) 
									+ ", " + inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNum, fiPointNum));
							}
							lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNum, fiNumPointsInPoly-1));
							lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNum, fiNumPointsInPoly-1));
						}
						else {
							if (DEBUG) System.out.println("not hole poly"+(fiPolyNum+1)+"in shape "+(fiFileNum+1));	
							for (int fiPointNum = 0; fiPointNum<fiNumPointsInPoly; fiPointNum++) {
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNum, fiPointNum)); 
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNum, fiPointNum));
							}
							lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNum, 0)); //match 1st value for polygon
							lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNum, 0)); //match 1st value for polygon
						}
						for (int fiRingNum = 2; fiRingNum<=fiNumRings; fiRingNum++) {
							int fiPolyNumOfRing = fiPolyNum+fiRingNum-1;
							int fiNumPointsInRing = inFileWithCoords.getNumLocs(fiPolyNumOfRing);
							if (inFileWithCoords.getIsHole(fiPolyNumOfRing)) { 
								if (DEBUG) System.out.println("HOLE poly"+(fiPolyNumOfRing+1)+"in shape "+(fiFileNum+1));						
								for (int fiPointNum = fiNumPointsInRing-1; fiPointNum>=0; fiPointNum--) {
									lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNumOfRing, fiPointNum) ); 
									lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNumOfRing, fiPointNum));
									if (DEBUG) System.out.println(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNumOfRing, fiPointNum) 
									 + ", " + inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNumOfRing, fiPointNum));
								}		
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNumOfRing, fiNumPointsInRing-1));
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNumOfRing, fiNumPointsInRing-1));
							}
							else {
								if (DEBUG) System.out.println("not hole poly"+(fiPolyNumOfRing+1)+"in shape "+(fiFileNum+1));	
								for (int fiPointNum = 0; fiPointNum<fiNumPointsInRing; fiPointNum++) {
									lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNumOfRing, fiPointNum)); 
									lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNumOfRing, fiPointNum));
								}
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getE(fiPolyNumOfRing, 0)); //match 1st value for polygon
								lEDataOutputStreamShp.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.getN(fiPolyNumOfRing, 0)); //match 1st value for polygon		
							}
						}
					}
				}
			
				lEDataOutputStreamShp.flush();
				lEDataOutputStreamShp.close();
				lEDataOutputStreamShx.flush();
				lEDataOutputStreamShx.close();
			} 
			catch (Exception e) {
				Err.boxBug("Exception caught in ShapeFileAndy.writeOnePerRangeEdge()\n" + e);
			}		
		}
	}

	/**
	 * Writes the 100-byte header for write(). The .shp length must equal what write() then emits,
	 * so it is rebuilt poly by poly with the same grouping: a poly whose range number is one above
	 * the last adds 28 words (4 of record header, 24 for type, box, counts and first part index),
	 * any other poly adds 2 for its part index, and each poly adds 8 words a point, plus one
	 * closing point for polygons. The .shx length is 50 plus 4 words per range.
	 */
	private void writeHeader( LEDataOutputStream lEDataOutputStream, InFileWithCoords inFileWithCoords, String asShpOrShx ) {

		try {
			int fileCode = 9994; //need to think re. values ???
			int fileLength = -1;
			int version = 1000;
			int pos = 0;
			lEDataOutputStream.setLittleEndianMode(false);
			lEDataOutputStream.writeInt(fileCode);
		
			pos = pos + 4;
			for (int i = 0; i < 5; i++) {
				lEDataOutputStream.writeInt(0);
				pos = pos + 4;
			}

			int fiNumShapes = inFileWithCoords.ciNumRangesInFile;
			int fiNumPolys = inFileWithCoords.ciNumElementsInFile;

if (DEBUG) System.out.println("### In writeHeader() numShapes = "+fiNumShapes+" numPolys = "+fiNumPolys);

			int fiShapeNum = -1;
			
			fileLength = 0;
			if (asShpOrShx.equals("shp")) {
				// Example: one polygon record with rings of 4 and 3 points adds 28+40+2+32 = 102
				// words, the 98-word content plus its 4-word record header.
				for (int fiPolyNum = 0; fiPolyNum < fiNumPolys; fiPolyNum++) {
					if ((ciFileType == 5) || (ciFileType == 3)) {
					if (inFileWithCoords.getRangeNumForEdges(fiPolyNum) == fiShapeNum + 1) {
						fileLength += 4; //Record header
						fileLength += 24; //extents etc
						fiShapeNum++;
					}
					else fileLength += 2;
					if (ciFileType == 3)  //polyline
						fileLength += inFileWithCoords.getNumLocs(fiPolyNum) * 8;
					else
						fileLength += (inFileWithCoords.getNumLocs(fiPolyNum) + 1 ) * 8;  //polygon - anticlockwise from N
					if (DEBUG) System.out.println("fileLength for polygon or line = " + fileLength);			
					} else if (ciFileType == 8) {
						// A multipoint record adds 24 words, 4 of record header and 20 for type,
						// box and count, plus 8 a point.
						fileLength += 4; //Record header
						fileLength += 20; //extents etc
						fileLength += inFileWithCoords.getNumLocs(fiPolyNum) * 8;	
					} else if (ciFileType == 1) {
						fileLength += 4; //Record header
						fileLength += 6; //1 point shape
						fileLength += 8;  //1 point
					} else
						Err.boxBug("wrong fileType in ShapeFileAndy.writeHeader : " + ciFileType);				
				}

				fileLength = fileLength + 50;
				if (DEBUG) System.out.println("Total fileLength ="+fileLength);
			}else if (asShpOrShx.equals("shx")) {
				fileLength = 50 + 4*fiNumShapes;  //file header plus one index record per shape (4 two byte words each in shx)
				if (DEBUG) System.out.println("###outputting fileLength to shx file as " + fileLength + "  numShapes="+ fiNumShapes);
			}else Err.boxBug("In ShapeFileAndy.writeHeader() asShpOrShx ="+asShpOrShx);

			lEDataOutputStream.writeInt(fileLength);  //measured in two byte words
			pos = pos + 4;
	
			lEDataOutputStream.setLittleEndianMode(true);
			lEDataOutputStream.writeInt(version);
			pos = pos + 4;
			lEDataOutputStream.writeInt(ciFileType);
			pos = pos + 4;
//Shape extents are set to the file extents
			lEDataOutputStream.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMinE);
			lEDataOutputStream.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMinN);
			lEDataOutputStream.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMaxE);
			lEDataOutputStream.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMaxN);
			pos = pos + 32;
			for (int i = 0; i < 4; i++) {
				lEDataOutputStream.writeDouble(0);
				pos = pos + 8;
			}
		} 
		catch (Exception e) {
			Err.boxBug("Exception caught in ShapeFileAndy.writeHeader()\n" + e);
		}		
	}

	/**
	 * Header for writeEdge, with lengths counted under that method's grouping: a poly flagged
	 * first in its core adds 28 words, any other adds 2, and each adds 8 words per point plus one
	 * closing point, whether the type is polygon or polyline. The .shx length counts the flagged
	 * polys, 4 words each, on top of 50.
	 */
	private void writeHeaderEdge( LEDataOutputStream lEDataOutputStream, InFileWithCoords inFileWithCoords, String asShpOrShx ) {

		try {
			int fileCode = 9994; //need to think re. values ???
			int fileLength = -1;
			int version = 1000;
			int pos = 0;
			lEDataOutputStream.setLittleEndianMode(false);
			lEDataOutputStream.writeInt(fileCode);
		
			pos = pos + 4;
			for (int i = 0; i < 5; i++) {
				lEDataOutputStream.writeInt(0);
				pos = pos + 4;
			}

			int fiNumPolys = inFileWithCoords.ciNumElementsInFile;
			
			fileLength = 0;
			if (asShpOrShx.equals("shp")) {
				for (int fiPolyNum = 0; fiPolyNum < fiNumPolys; fiPolyNum++) {
					if ((ciFileType == 5) || (ciFileType == 3)) {
					if ( inFileWithCoords.isFirstPolyInCore(fiPolyNum)) {
						fileLength += 4; //Record header
						fileLength += 24; //extents etc
					}
					else fileLength += 2;

					fileLength += (inFileWithCoords.getNumLocs(fiPolyNum) + 1 ) * 8;  //polygon - anticlockwise from N
					
					if (DEBUG) System.out.println("fileLength for polygon or line = " + fileLength);			
					} else if (ciFileType == 8) {
						fileLength += 4; //Record header
						fileLength += 20; //extents etc
						fileLength += inFileWithCoords.getNumLocs(fiPolyNum) * 8;	
					} else
						Err.boxBug("wrong fileType in ShapeFileAndy.writeHeaderEdge() : " + ciFileType);				
				}

				fileLength = fileLength + 50;
				if (DEBUG) System.out.println("Total fileLength ="+fileLength);
			}else if (asShpOrShx.equals("shx")) {
				int fiNumShapes = 0;
				for (int fiPolyNum = 0; fiPolyNum < fiNumPolys; fiPolyNum++) {
					if ( inFileWithCoords.isFirstPolyInCore(fiPolyNum)) fiNumShapes++;
				}
				if (DEBUG) System.out.println("in writeHeaderEdge numshapes="+fiNumShapes);
				fileLength = 50 + 4*fiNumShapes;

				if (DEBUG) System.out.println("###outputting fileLength to shx file as " + fileLength + "  numShapes="+ fiNumShapes);
			}else Err.boxBug("In ShapeFileAndy.writeHeaderEdge() asShpOrShx ="+asShpOrShx);

			lEDataOutputStream.writeInt(fileLength);  //measured in two byte words
			pos = pos + 4;
	
			lEDataOutputStream.setLittleEndianMode(true);
			lEDataOutputStream.writeInt(version);
			pos = pos + 4;
			lEDataOutputStream.writeInt(ciFileType);
			pos = pos + 4;
//Shape extents are set to the file extents
			lEDataOutputStream.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMinE);
			lEDataOutputStream.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMinN);
			lEDataOutputStream.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMaxE);
			lEDataOutputStream.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMaxN);
			pos = pos + 32;
			for (int i = 0; i < 4; i++) {
				lEDataOutputStream.writeDouble(0);
				pos = pos + 8;
			}
		} 
		catch (Exception e) {
			Err.boxBug("Exception caught in ShapeFileAndy.writeHeaderEdge()\n" + e);
		}		
	}

	/**
	 * Header for one range's file in writeOnePerRangeEdge, counting only polys whose
	 * getRangeNumForEdges equals aiFileNum: flagged ones add 28 words, the range's other polys 2,
	 * and each adds 8 words per point plus a closing point. The .shx length is 50 plus 4 per
	 * flagged poly of the range.
	 */
	private void writeHeaderOnePerRangeEdge( LEDataOutputStream lEDataOutputStream, InFileWithCoords inFileWithCoords, String asShpOrShx, int aiFileNum ) {
		try {
			int fileCode = 9994; //need to think re. values ???
			int fileLength = -1;
			int version = 1000;
			int pos = 0;
			lEDataOutputStream.setLittleEndianMode(false);
			lEDataOutputStream.writeInt(fileCode);
		
			pos = pos + 4;
			for (int i = 0; i < 5; i++) {
				lEDataOutputStream.writeInt(0);
				pos = pos + 4;
			}

			int fiNumPolys = inFileWithCoords.ciNumElementsInFile;
			
			fileLength = 0;
			if (asShpOrShx.equals("shp")) {
				for (int fiPolyNum = 0; fiPolyNum < fiNumPolys; fiPolyNum++) {
					if (inFileWithCoords.getRangeNumForEdges(fiPolyNum) == aiFileNum && inFileWithCoords.isFirstPolyInCore(fiPolyNum)) {
						fileLength += 4; //Record header
						fileLength += 24; //extents etc
					}
					else if (inFileWithCoords.getRangeNumForEdges(fiPolyNum)==aiFileNum) fileLength += 2;

					if (inFileWithCoords.getRangeNumForEdges(fiPolyNum)==aiFileNum) 
						fileLength += (inFileWithCoords.getNumLocs(fiPolyNum) + 1 ) * 8;  //polygon - anticlockwise from N
					
					if (DEBUG) System.out.println("fileLength for polygon or line = " + fileLength);			
				}

				fileLength = fileLength + 50;
				if (DEBUG) System.out.println("Total fileLength ="+fileLength);
			}else if (asShpOrShx.equals("shx")) {
				int fiNumShapes = 0;
				for (int fiPolyNum = 0; fiPolyNum < fiNumPolys; fiPolyNum++) {
					if (inFileWithCoords.getRangeNumForEdges(fiPolyNum)==aiFileNum && inFileWithCoords.isFirstPolyInCore(fiPolyNum)) 
						fiNumShapes++;
				}

				fileLength = 50 + 4*fiNumShapes;

				if (DEBUG) System.out.println("###outputting fileLength to shx file as " + fileLength + "  numShapes="+ fiNumShapes);
			}else Err.boxBug("In ShapeFileAndy.writeHeader() asShpOrShx ="+asShpOrShx);

			lEDataOutputStream.writeInt(fileLength);  //measured in two byte words
			pos = pos + 4;
	
			lEDataOutputStream.setLittleEndianMode(true);
			lEDataOutputStream.writeInt(version);
			pos = pos + 4;
			lEDataOutputStream.writeInt(ciFileType);
			pos = pos + 4;
//Shape extents are set to the file extents
			lEDataOutputStream.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMinE);
			lEDataOutputStream.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMinN);
			lEDataOutputStream.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMaxE);
			lEDataOutputStream.writeDouble(inFileWithCoords.ciScale * inFileWithCoords.cdMaxN);
			pos = pos + 32;
			for (int i = 0; i < 4; i++) {
				lEDataOutputStream.writeDouble(0);
				pos = pos + 8;
			}
		} catch (Exception e) {
			Err.boxBug("Exception caught in ShapeFileAndy.writeHeaderOnePerRangeEdge()\n" + e);
		}
	}	
}
