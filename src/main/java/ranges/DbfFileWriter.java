/*
 * Writes a dBase III attribute table from an InFileWithCoords. Each public write method picks a
 * column layout from the input's type: ID and Label for VEC, or ID, AGE, SEX, MONTH and YEAR,
 * optionally with CORE%. It then counts the records it will emit and passes that count to
 * writeHeader, calls writeRecord once per chosen element, and finishes with close(). writeHeader
 * fills the shared fields, NoFields and recLength state and sets the header flag that writeRecord
 * and writeRecords check before writing. Each of the five layout-building methods ends by closing
 * the single output stream, so one writer instance produces one file.
 */
package ranges;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 *
 * Class used to write a dBase iii file.
 *
 */
public class DbfFileWriter implements DbfConsts {
  /**
   * Copied from Err.DEBUG; it gates the record-length trace in writeHeader and the record-count
   * trace in writeRecords.
   */
  private static final boolean DEBUG = Err.DEBUG;
  /**
   * Prefix for debug output and for DbfFileException messages, so they can be traced to this
   * writer.
   */
  private static final String  DBC   = "DbFW>";

  /**
   * Column count, overwritten by writeHeader and compared against each record vector's size in
   * writeRecord.
   */
  int       NoFields = 1;
  /**
   * Record count as written into the header; only writeHeader sets it.
   */
  int       NoRecs   = 0;
  /**
   * Bytes per record, computed in writeHeader as the sum of the field widths plus one for the flag
   * byte that writeRecord writes first.
   */
  int       recLength = 0;
  /**
   * Column definitions copied from the array given to writeHeader; writeRecord reads each column's
   * width and type from here.
   */
  DbfFieldDef []fields ;
  LEDataOutputStream ls ;

  /**
   * Becomes true only after the whole header is written; writeRecord and writeRecords refuse to
   * write while it is false, since record bytes must follow the header bytes.
   */
  private boolean header = false;
  /**
   * Creates a new DbfFileWriter object with the specified filename
   *
   * @param file  name/path for new file
   *
   * @exception IOException if error occurs opening the file
   */
  public DbfFileWriter(String file) throws IOException {
    // FileOutputStream creates or truncates the file, so any existing file at this path is
    // replaced as soon as the writer is built.
    ls = new
        LEDataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
  }

  /**
   * For polygon and polyline output this writes one record per range, taking the labels from the
   * first element of each range; any other shape type gets one record per element. The header
   * count is ciNumRangesInFile.
   */
  public void write(InFileWithCoords inFileWithCoords, String asArcViewShapeType) {
	  // Progress marker included in the error message, so a failure can be placed at a particular
	  // label getter.
	  int fiDebugPos = 0;
	  try {
		  // Column count: 5 for LOC (no CORE%), 2 for VEC (ID and Label), 6 otherwise.
		  int fiNumFields = 6;
		  
		  if (inFileWithCoords.isLOC()) {
			  fiNumFields = 5;
		  }
		  else {
		    if(inFileWithCoords.isVEC()) {
		      fiNumFields = 2;
		    }
		  }
		  
		  DbfFieldDef[] df = new DbfFieldDef[fiNumFields];
		  
		  if(inFileWithCoords.isVEC()) {
		    df[0] = new DbfFieldDef("ID",'C',17,0);
		    df[1] = new DbfFieldDef("Label",'C',17,0);
		  }
		  else {
		    df[0] = new DbfFieldDef("ID",'C',17,0);
		    
		    df[1] = new DbfFieldDef("AGE",'C',7,0);
		    
		    df[2] = new DbfFieldDef("SEX",'C',7,0);
		    
		    df[3] = new DbfFieldDef("MONTH",'C',7,0);

		    df[4] = new DbfFieldDef("YEAR",'C',7,0);
		    
		    if (inFileWithCoords.ciFileType != 0) {
		      df[5] = new DbfFieldDef("CORE%",'C',10,0);
		    }
		  }
		  
		  int fiNumPolys = inFileWithCoords.ciNumElementsInFile;
		  int fiNumShapes = inFileWithCoords.ciNumRangesInFile;
		  
		  //the record count has to match the number of shapes
		  writeHeader(df,fiNumShapes);
		  
		  fiDebugPos = 1;
		  
		  // Last range number that received a record; starting at -1 makes range 0 the first one
		  // expected.
		  int fiShapeNum = -1;
		  for (int fiPolyNum = 0; fiPolyNum < fiNumPolys; fiPolyNum++) {
			  boolean fbRecordNeeded = true; //assume true first
			  
			  if (asArcViewShapeType.equals("polygon") || asArcViewShapeType.equals("polyline")) {
				  fbRecordNeeded = false; //false first
				  
				  // A record is written only when the element's range number is exactly one past
				  // the last recorded range, so ranges must appear in ascending order with no
				  // gaps: range numbers 0,0,1,1,2 produce records at elements 0, 2 and 4.
				  if (inFileWithCoords.getRangeNumForEdges(fiPolyNum) == fiShapeNum + 1) {
					  fbRecordNeeded = true;
					  
					  fiShapeNum++;
				  }
			  }
			  
			  if (fbRecordNeeded) {
				  // Values are appended in the same order as the column definitions, because
				  // writeRecord matches them to columns by position.
				  Vector rec = new Vector(1);
				  
				  if(inFileWithCoords.isVEC()) {
				    // In VEC files the second column, declared as Label, receives the value of
				    // getLabelAge.
				    rec.addElement(inFileWithCoords.getLabelID(fiPolyNum)+"");
				    rec.addElement(inFileWithCoords.getLabelAge(fiPolyNum)+"");
				  }
				  else {
					  fiDebugPos = 2;
					  
					  rec.addElement(inFileWithCoords.getLabelID(fiPolyNum)+"");
					  
					  fiDebugPos = 3;
					  
					  rec.addElement(inFileWithCoords.getLabelAge(fiPolyNum)+"");
					  
					  fiDebugPos = 4;
					  
					  rec.addElement(inFileWithCoords.getLabelSex(fiPolyNum)+"");
					  
					  fiDebugPos = 5;
					  
					  rec.addElement(inFileWithCoords.getLabelMonth(fiPolyNum)+"");
					  
					  fiDebugPos = 6;
					  
					  rec.addElement(inFileWithCoords.getLabelYear(fiPolyNum)+"");
					  
					  fiDebugPos = 7;
					  
					  if (inFileWithCoords.isLOC()) {}
					  else {
						  // Every record gets the same file-wide core string with '/' turned into
						  // '%', e.g. "50/95" becomes "50%95"; writeRecord cuts off anything past
						  // the 10-character column width.
						  rec.addElement(inFileWithCoords.csCoresInFile.replace('/','%')+"");
					  }
				  }
				  
				  writeRecord(rec);
				  
				  rec = new Vector();
			  }
		  }
		  
		  // Writes the end-of-data byte and closes the stream; this is reached only when no
		  // exception was thrown above.
		  close();
	  }
	  catch (Exception e) {
		  // Exceptions are reported through Err.boxBug and not rethrown, so the caller returns
		  // normally either way.
		  Err.boxBug("Exception caught in DbfFileWriter.write()\n"+e+"\nDebugPos = "+fiDebugPos);
	  }
  }

  //Writes one record per core
  public void writeEdge(InFileWithCoords inFileWithCoords, String asArcViewShapeType) {
	  // Writes one record per core, meaning each element where isFirstPolyInCore is true, using
	  // that element's labels and its own core percentage.
	  int fiDebugPos = 0;
	  try {
		  int fiNumFields = 6;
		  
		  if (inFileWithCoords.isLOC()) {
			  fiNumFields = 5;
		  }
		  else {
		    if(inFileWithCoords.isVEC()) {
		      fiNumFields = 2;
		    }
		  }
		  
		  DbfFieldDef[] df = new DbfFieldDef[fiNumFields];
		  
		  if(inFileWithCoords.isVEC()) {
		    df[0] = new DbfFieldDef("ID",'C',17,0);
		    df[1] = new DbfFieldDef("Label",'C',17,0);
		  }
		  else {
		    df[0] = new DbfFieldDef("ID",'C',17,0);
		    
		    df[1] = new DbfFieldDef("AGE",'C',7,0);
		    
		    df[2] = new DbfFieldDef("SEX",'C',7,0);
		    
		    df[3] = new DbfFieldDef("MONTH",'C',7,0);

		    df[4] = new DbfFieldDef("YEAR",'C',7,0);
		    
		    if (inFileWithCoords.isLOC()) {}
		    else {
		      df[5] = new DbfFieldDef("CORE%",'C',10,0);
		    }
		  }
		  
		  int fiNumPolys = inFileWithCoords.ciNumElementsInFile;
		  int fiNumShapes = inFileWithCoords.ciNumRangesInFile;
		  
		  // For edge files the header count is recomputed to the number of core-start elements,
		  // which matches the records the loop below writes; other files keep ciNumRangesInFile.
		  if (inFileWithCoords.isEDG()) { //for edge files only the cores are counted
			  //Count the number of cores
			  fiNumShapes = 0;
			  
			  for (int fiPolyNum = 0; fiPolyNum < fiNumPolys; fiPolyNum++) {
				  if (inFileWithCoords.isFirstPolyInCore(fiPolyNum)) {
					  fiNumShapes++;
				  }
			  }
		  }
		  
		  //the record count has to match the number of shapes
		  writeHeader(df,fiNumShapes);
		  
		  fiDebugPos = 1;
		  
		  for (int fiPolyNum = 0; fiPolyNum < fiNumPolys; fiPolyNum++) {
			  if (inFileWithCoords.isFirstPolyInCore(fiPolyNum)) {
				  Vector rec = new Vector(1);
				  
				  if(inFileWithCoords.isVEC()) {
				    rec.addElement(inFileWithCoords.getLabelID(fiPolyNum)+"");
				    rec.addElement(inFileWithCoords.getLabelAge(fiPolyNum)+"");
				  }
				  else {
					  fiDebugPos = 2;
					  
					  rec.addElement(inFileWithCoords.getLabelID(fiPolyNum)+"");
					  
					  fiDebugPos = 3;
					  
					  rec.addElement(inFileWithCoords.getLabelAge(fiPolyNum)+"");
					  
					  fiDebugPos = 4;
					  
					  rec.addElement(inFileWithCoords.getLabelSex(fiPolyNum)+"");
					  
					  fiDebugPos = 5;
					  
					  rec.addElement(inFileWithCoords.getLabelMonth(fiPolyNum)+"");
					  
					  fiDebugPos = 6;
					  
					  rec.addElement(inFileWithCoords.getLabelYear(fiPolyNum)+"");
					  
					  fiDebugPos = 7;
					  
					  if (inFileWithCoords.isLOC()) {}
					  else {
						  // The per-core percentage gets a literal "%" appended, unlike write(),
						  // which uses the file-wide core string.
						  rec.addElement(inFileWithCoords.getCorePercent(fiPolyNum)+"%");
					  }
				  }
				  
				  writeRecord(rec);
				  
				  rec = new Vector();
			  }
		  }
		  
		  close();
	  }
	  catch (Exception e) {
		  Err.boxBug("Exception caught in DbfFileWriter.write()\n"+e+"\nDebugPos = "+fiDebugPos);
	  }
  }

  
  //One per range for edges files
  public void writeOnePerRangeEdge(InFileWithCoords inFileWithCoords, String asArcViewShapeType, int aiRangeNum) {
	  // Writes one record per core within range aiRangeNum. The counting pass and the writing pass
	  // use the same test, so the header count equals the records written; a range with no cores
	  // yields a header and no records.
	  int fiDebugPos = 0;
	  try {
		  int fiNumFields = 6;
		  
		  if (inFileWithCoords.isLOC()) {
			  fiNumFields = 5;
		  }
		  else {
		    if(inFileWithCoords.isVEC()) {
		      fiNumFields = 2;
		    }
		  }
		  
		  DbfFieldDef[] df = new DbfFieldDef[fiNumFields];
		  
		  if(inFileWithCoords.isVEC()) {
		    df[0] = new DbfFieldDef("ID",'C',17,0);
		    df[1] = new DbfFieldDef("Label",'C',17,0);
		  }
		  else {
		    df[0] = new DbfFieldDef("ID",'C',17,0);
		    
		    df[1] = new DbfFieldDef("AGE",'C',7,0);
		    
		    df[2] = new DbfFieldDef("SEX",'C',7,0);
		    
		    df[3] = new DbfFieldDef("MONTH",'C',7,0);

		    df[4] = new DbfFieldDef("YEAR",'C',7,0);
		    
		    if (inFileWithCoords.isLOC()) {}
		    else {
		      df[5] = new DbfFieldDef("CORE%",'C',10,0);
		    }
		  }
		  
		  int fiNumPolys = inFileWithCoords.ciNumElementsInFile;
		  int fiNumShapes = 0;
		  
		  //Count the number of CORES for the Range Number
		  for (int fiPolyNum = 0; fiPolyNum < fiNumPolys; fiPolyNum++) {
			  if (inFileWithCoords.getRangeNumForEdges(fiPolyNum) == aiRangeNum && inFileWithCoords.isFirstPolyInCore(fiPolyNum)) {
				  fiNumShapes++;
			  }
		  }
			  
		  //the record count has to match the number of shapes
		  writeHeader(df,fiNumShapes);
		  
		  //Write records for each core records
		  
		  fiDebugPos = 1;
		  
		  for (int fiPolyNum = 0; fiPolyNum < fiNumPolys; fiPolyNum++) {
			  if (inFileWithCoords.getRangeNumForEdges(fiPolyNum) == aiRangeNum && inFileWithCoords.isFirstPolyInCore(fiPolyNum)) {
				  Vector rec = new Vector(1);
				  
				  if(inFileWithCoords.isVEC()) {
				    rec.addElement(inFileWithCoords.getLabelID(fiPolyNum)+"");
				    rec.addElement(inFileWithCoords.getLabelAge(fiPolyNum)+"");
				  }
				  else {
					  fiDebugPos = 2;
					  
					  rec.addElement(inFileWithCoords.getLabelID(fiPolyNum)+"");
					  
					  fiDebugPos = 3;
					  
					  rec.addElement(inFileWithCoords.getLabelAge(fiPolyNum)+"");
					  
					  fiDebugPos = 4;
					  
					  rec.addElement(inFileWithCoords.getLabelSex(fiPolyNum)+"");
					  
					  fiDebugPos = 5;
					  
					  rec.addElement(inFileWithCoords.getLabelMonth(fiPolyNum)+"");
					  
					  fiDebugPos = 6;
					  
					  rec.addElement(inFileWithCoords.getLabelYear(fiPolyNum)+"");
					  
					  fiDebugPos = 7;
					  
					  if (inFileWithCoords.isLOC()) {}
					  else {
						  rec.addElement(inFileWithCoords.getCorePercent(fiPolyNum)+"%");
					  }
				  }
				  
				  writeRecord(rec);
				  
				  rec = new Vector();
			  }
		  }
		  
		  close();
	  }
	  catch (Exception e) {
		  Err.boxBug("Exception caught in DbfFileWriter.write()\n"+e+"\nDebugPos = "+fiDebugPos);
	  }
  }
  
  //Writes only the five LOC fields
  public void writeForOneRangePointsFile(InFileWithCoords inFileWithCoords, String asArcViewShapeType, int aiRangeNum) {
    // Writes getNumLocs(aiRangeNum) records using the five LOC columns, whatever the input type.
    int fiDebugPos = 0;
    
    try {
      int fiNumFields = 5; //ID, age, sex, month and year
      
      DbfFieldDef[] df = new DbfFieldDef[fiNumFields];
      
      df[0] = new DbfFieldDef("ID",'C',17,0);
      
      df[1] = new DbfFieldDef("AGE",'C',7,0);
      
      df[2] = new DbfFieldDef("SEX",'C',7,0);
      
      df[3] = new DbfFieldDef("MONTH",'C',7,0);

      df[4] = new DbfFieldDef("YEAR",'C',7,0);
      
      int fiNumRecords = inFileWithCoords.getNumLocs(aiRangeNum);
      
      //the record count has to match the number of shapes
      writeHeader(df, fiNumRecords);
      
      fiDebugPos = 1;
      
      for(int fiRecNum=0; fiRecNum<fiNumRecords; fiRecNum++) {
        Vector rec = new Vector(1);
        
        fiDebugPos = 2;
        
        // Every label getter is called with aiRangeNum rather than the loop index, so all records
        // in the file hold the same five values.
        rec.addElement(inFileWithCoords.getLabelID(aiRangeNum)+"");
        
        fiDebugPos = 3;
        
        rec.addElement(inFileWithCoords.getLabelAge(aiRangeNum)+"");
        
        fiDebugPos = 4;
        
        rec.addElement(inFileWithCoords.getLabelSex(aiRangeNum)+"");
        
        fiDebugPos = 5;
        
        rec.addElement(inFileWithCoords.getLabelMonth(aiRangeNum)+"");
        
        
        fiDebugPos = 6;
        
        rec.addElement(inFileWithCoords.getLabelYear(aiRangeNum)+"");
        
        fiDebugPos = 7;
       
        
        writeRecord(rec);
        
        rec = new Vector();
        
      }
      
      close();
      
    }
    catch (Exception e) {
      Err.boxBug("Exception caught in DbfFileWriter.writeForOneRangePointsFile()\n"+e+"\nDebugPos = "+fiDebugPos);
    }
  }
  
  /**
   * Declares exactly one record in the header. For polygon and polyline output, the first element
   * whose range number equals aiRangeNum supplies it, and fbGotFirstPolyInRange stops later
   * elements of that range from adding more. For other shape types every element gets a record.
   */
  public void writeOnePerRange(InFileWithCoords inFileWithCoords, String asArcViewShapeType, int aiRangeNum) {
	  int fiDebugPos = 0;
	  try {
		  int fiNumFields = 6;
		  
		  if (inFileWithCoords.isLOC()) {
			  fiNumFields = 5;
		  }
		  else {
		    if(inFileWithCoords.isVEC()) {
		      fiNumFields = 2;
		    }
		  }
		  
		  DbfFieldDef[] df = new DbfFieldDef[fiNumFields];
		  
		  if(inFileWithCoords.isVEC()) {
		    df[0] = new DbfFieldDef("ID",'C',17,0);
		    df[1] = new DbfFieldDef("Label",'C',17,0);
		  }
		  else {
		    df[0] = new DbfFieldDef("ID",'C',17,0);
		    
		    df[1] = new DbfFieldDef("AGE",'C',7,0);
		    
		    df[2] = new DbfFieldDef("SEX",'C',7,0);
		    
		    df[3] = new DbfFieldDef("MONTH",'C',7,0);

		    df[4] = new DbfFieldDef("YEAR",'C',7,0);
		    
		    if (inFileWithCoords.isLOC()) {}
		    else {
		      df[5] = new DbfFieldDef("CORE%",'C',10,0);
		    }
		  }
		  
		  int fiNumShapes = 1;
		  
		  int fiNumPolys = inFileWithCoords.ciNumElementsInFile;
		  
		  //the record count has to match the number of shapes
		  writeHeader(df,fiNumShapes);
		  
		  fiDebugPos = 1;
		  
		  boolean fbGotFirstPolyInRange = false;
		  
		  for (int fiPolyNum = 0; fiPolyNum < fiNumPolys; fiPolyNum++) {
			  boolean fbRecordNeeded = true; //assume true first
			  
			  if (asArcViewShapeType.equals("polygon") || asArcViewShapeType.equals("polyline")) {
				  fbRecordNeeded = false;  //false first
				  
				  if (inFileWithCoords.getRangeNumForEdges(fiPolyNum) == aiRangeNum) {
					  if (!fbGotFirstPolyInRange) {
						  fbGotFirstPolyInRange = true;
						  
						  fbRecordNeeded = true;
					  }
				  }
			  }
			  
			  if (fbRecordNeeded) {
				  Vector rec = new Vector(1);
				  
				  if(inFileWithCoords.isVEC()) {
				    rec.addElement(inFileWithCoords.getLabelID(fiPolyNum)+"");
				    rec.addElement(inFileWithCoords.getLabelAge(fiPolyNum)+"");
				  }
				  else {
					  fiDebugPos = 2;
					  
					  rec.addElement(inFileWithCoords.getLabelID(fiPolyNum)+"");
					  
					  fiDebugPos = 3;
					  
					  rec.addElement(inFileWithCoords.getLabelAge(fiPolyNum)+"");
					  
					  fiDebugPos = 4;
					  
					  rec.addElement(inFileWithCoords.getLabelSex(fiPolyNum)+"");
					  
					  fiDebugPos = 5;
					  
					  rec.addElement(inFileWithCoords.getLabelMonth(fiPolyNum)+"");
					  
					  fiDebugPos = 6;
					  
					  rec.addElement(inFileWithCoords.getLabelYear(fiPolyNum)+"");
					  
					  fiDebugPos = 7;
					  
					  if (inFileWithCoords.isLOC()) {}
					  else {
						  rec.addElement(inFileWithCoords.csCoresInFile.replace('/','%')+"");
					  }
				  }
				  
				  writeRecord(rec);
				  
				  rec = new Vector();
			  }
		  }
		  
		  close();
	  }
	  catch (Exception e) {
		  Err.boxBug("Exception caught in DbfFileWriter.write()\n"+e+"\nDebugPos = "+fiDebugPos);
	  }
  }  

  /**
   * Write the complete header of a dbf file (Must be the first method called)
   *
   * @param f fieldsdescriptor vector
   * @param nrecs number of records
   * @throws IOException if error occurs writing to file
   */
  public void writeHeader(DbfFieldDef[] f, int nrecs) throws
      IOException {
    // The field definitions are copied by reference into fields, so every later record is laid out
    // by this array.
    NoFields = f.length;
    NoRecs = nrecs;
    fields = new DbfFieldDef [NoFields];
    for (int i = 0; i < NoFields; i++) {
      fields[i] = f[i];
    }
    // The dBase III version byte, followed by the last-update date as year minus 1900, month (+1
    // because Calendar months start at 0) and day of month.
    ls.writeByte(3);
    Calendar calendar = new GregorianCalendar();
    Date trialTime = new Date();
    calendar.setTime(trialTime);
    ls.writeByte( calendar.get(Calendar.YEAR)-1900);
    ls.writeByte( calendar.get(Calendar.MONTH) +1);
    ls.writeByte( calendar.get(Calendar.DATE));//day
    // Header length is a 32-byte fixed part, 32 bytes per field descriptor and one terminator
    // byte; with six fields that is 32*6+32+1 = 225.
    int dataOffset = 32 * NoFields + 32 + 1;
    // Sum of the field widths plus the flag byte: the six-column layout gives 17+7+7+7+7+10+1 =
    // 56, and the VEC layout gives 17+17+1 = 35. recLength is added to, never reset, so
    // writeHeader is meant to be called once per writer.
    for (int i = 0; i < NoFields; i++){ recLength += fields[i].fieldlen;}
    recLength++;
    if (DEBUG) System.out.println(DBC+"rec length " +recLength);
    // The record count, header length and record length follow the date, and 20 zero bytes
    // complete the 32-byte fixed part (1+3+4+2+2+20).
    ls.writeInt( NoRecs );
    ls.writeShort( dataOffset);
    ls.writeShort( recLength );
    for (int i = 0; i < 20; i++) {
      ls.writeByte(0);
    }
    //Write every field
    for (int i = 0; i < NoFields; i++) {
      // Each descriptor is written as name bytes, type character, 4 zero bytes, width, decimal
      // count and 14 zero bytes. The name is written as DbfFieldDef holds it, so each descriptor
      // fills 32 bytes only when that name has the matching width.
      ls.writeBytes(fields[i].fieldname.toString());
      ls.writeByte(fields[i].fieldtype ); //fieldtype
      for (int j = 0; j < 4; j++) {
        ls.writeByte(0);
      }
      ls.writeByte(fields[i].fieldlen);
      ls.writeByte(fields[i].fieldnumdec);
      for (int j = 0; j < 14; j++) {
        ls.writeByte( 0); //Reserved 14 bytes
      }
    }
    // 13 (carriage return) marks the end of the field descriptors; record data starts right after
    // it, at dataOffset.
    ls.writeByte(13); //Header (Field descriptor) terminator

    header = true;
  }

  /**
   * Write records to dbf file. Must have already called writeHeader()
   *
   * @param recs record vectors, must match record field description
   * @throws IOException if error occurs writing to file
   * @throws DbfFileException if headers unwritten or records don't match headers
   */
  public void writeRecords(Vector[] recs) throws DbfFileException,
      IOException {
    // Checks the header flag once, then checks each vector's size before passing it to
    // writeRecord, which repeats both checks.
    if (!header) {
      throw new DbfFileException("Must write header before records");
    }
    int i = 0;
    try {
      if (DEBUG) System.out.println(DBC+":writeRecords writing " + recs.length + " records");
      for (i = 0; i < recs.length; i++) {
        if (recs[i].size() != NoFields) {
          throw new
              DbfFileException("wrong number of records in " + i + "th record " +
                               recs[i].size() + " expected " + NoFields);
        }
        writeRecord(recs[i]);
      }
    }
    catch (DbfFileException e) {
      // A DbfFileException is rewrapped with the index of the failing record; an IOException
      // passes through unwrapped.
      throw new DbfFileException(DBC+"at rec " + i + "\n" + e);
    }
  }

  /**
   * Write one record
   *
   * @param rec record vector, must match record field description
   * @throws IOException if error occurs writing to file
   * @throws DbfFileException if headers unwritten or records don't match headers
   */
  public void writeRecord(Vector rec) throws DbfFileException,
      IOException {
    if (!header) {
      throw new DbfFileException(DBC+"Must write header before records");
    }
    if (rec.size() != NoFields) {
      throw new DbfFileException(DBC+"wrong number of fields " + rec.size() + " expected " + NoFields);
    }
    // A leading space is the dBase flag marking the record as not deleted; it is the extra byte
    // counted in recLength.
    ls.writeByte( ' ');
    for (int i = 0; i < NoFields; i++) {
      int len = fields[i].fieldlen;
      Object o = rec.elementAt(i);
      switch (fields[i].fieldtype) {
        case 'C': //Character field
        case 'G':
        case 'L': //Logical field
        case 'M':
        case 'c': {
            StringBuffer tmps = new StringBuffer( (String) o);
            tmps.setLength(fields[i].fieldlen);
            ls.writeBytes(tmps.toString());
            break;
          }
        // Columns of any other type write no bytes.
        default:
          break;
      }
    }
  }
  /**
   * write end of data marker
   *
   * @throws IOException if error occurs writing to file
   */
  public void close() throws IOException {
    // 26 (0x1A) is the dBase end-of-data marker, written after the last record and before the
    // stream closes.
    ls.writeByte(26);
    ls.close();
  }

  int dp = 2;
}
