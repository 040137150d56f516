/*
 * Geometry on the ranges held by the inherited file object: polygon and overlap areas,
 * point-to-vertex and point-to-edge distances, point-in-polygon tests and counts, stepping across
 * raster cells and reading one byte per cell, and building circle polygons around points. Easting
 * is always used as x and northing as y, read through the inherited getE/getN accessors. Overlaps
 * build Path2D or Polygon outlines, wrap them in java.awt.geom.Area and intersect them, which
 * overwrites the first Area. The result's PathIterator is then walked so that each closed subpath
 * becomes a list of Locations, stored either as new ranges or in one flat Vector. Methods ending
 * in M multiply by the inherited ciScale, once for distances and squared for areas.
 */
package ranges;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.io.RandomAccessFile;
import java.util.Vector;

public class AnalysisInFileWithCoords extends InFileWithCoords
{
	//constructors
  public AnalysisInFileWithCoords()
  {
  }

  /**
   * Passes the name to setInFileName; the trace line prints only when Err.DEBUG is set.
   */
  public AnalysisInFileWithCoords(String asInFileName)
  {
	  if (Err.DEBUG)
		  System.out.println("in IFWC constructor");
	  setInFileName (asInFileName);
  }

  /**
   * Runs only when the garbage collector finalizes this object, so when clearMemory is reached
   * cannot be predicted.
   */
  protected void finalize()
  {
      clearMemory();
  }

  //Calculates intersect polygon and returns area of intersect, and area of shape 1 and 2
  public double [] calcOverlapFromMultiPolyAreas (Area area1, Area area2, int aiMultiple)
  { double[] fd_Results = new double[3];

    double fdAreaShape1;
    double fdAreaShape2;
    double fdAreaOverlap;

    // Both shape areas must be measured before the intersect call below, because Area.intersect
    // replaces area1's contents with the overlap; measured afterwards, shape 1's area would equal
    // the overlap.
    fdAreaShape1 = Err.calcAreaFromMultiPolyArea (area1, aiMultiple);
    fdAreaShape2 = Err.calcAreaFromMultiPolyArea (area2, aiMultiple);
    area1.intersect (area2);
    fdAreaOverlap = Err.calcAreaFromMultiPolyArea (area1, aiMultiple);
    // The result layout is [overlap, shape 1, shape 2], and the same aiMultiple is passed to all
    // three area calculations so they stay comparable.
    fd_Results[0] = fdAreaOverlap;
    fd_Results[1] = fdAreaShape1;
    fd_Results[2] = fdAreaShape2;
    return fd_Results;
}

  public float calcAreaM(int aiElemNum)
  {
      // Area grows with the square of a linear scale factor; for example ciScale 2 and a raw area
      // of 10 give 40.
      float ffInM = ( ciScale * ciScale * calcArea(aiElemNum) );
      return ffInM;
  }

  //calculate area of range zero based
  public float calcArea (int aiElemNum)
  {
    // The index is zero based, so the valid range is 0 to ciNumElementsInFile - 1; an index out of
    // range is reported through Err.boxBug.
    if(aiElemNum >= ciNumElementsInFile)
      Err.boxBug("In IFWC.calcArea() trying to access element beyond bounds of ranges array\n" +aiElemNum+
                 " >= " +ciNumElementsInFile+ "\n");
  	float area = (getRange (aiElemNum)).calcArea();
    return area;
  }

  public float calcAreaAllPolysInFileM( )
  {
      float ffAreaAllPolys = calcAreaAllPolysInFile();
      float ffInM;
      // A zero scale is only reported; the product below then returns 0.
      if(ciScale == 0){
          System.out.println ("#####BEWARE in calcAreaAllPolysInFileM() scale = 0");
      }
      ffInM = ffAreaAllPolys * ciScale * ciScale;
      return ffInM;
  }

    //allows for holes in the file also
    public float calcAreaAllPolysInFile ( )
  {
     float ffAreaAllPolys = 0.0F;
     float ffAreaPoly = 0.0F;
     double a1, a2; //just to simplify the otherwise very complex calculations

     System.out.println ("Calculating area for this many polygons : " +ciNumElementsInFile);
     // Each edge adds a trapezoid: the mean northing of its two ends times their easting
     // difference. For the square (E0,N0),(E0,N1),(E1,N1),(E1,N0) the edges give 0, -1 and 0, the
     // closing edge adds 0, and the sum is -1.
     for (int fiElemNum = 0; fiElemNum < ciNumElementsInFile; fiElemNum++)
     {
       ffAreaPoly = 0.0F;
       Vector fVLocs = (getRange (fiElemNum)).getLocationsVector();
       for ( int a = 1; a < fVLocs.size(); a++) {
           a1 = ( ((Location) fVLocs.elementAt(a-1)).cfN + ((Location) fVLocs.elementAt(a)).cfN ) / 2.0;
           a2 = ( (Location) fVLocs.elementAt(a-1)).cfE - ((Location) fVLocs.elementAt(a)).cfE;
           ffAreaPoly = (float) (ffAreaPoly + (a1 * a2) );
       }
       //connect first and last
       a1 = ( ((Location) fVLocs.elementAt( (fVLocs.size()-1) )).cfN + ((Location)fVLocs.elementAt(0)).cfN ) / 2.0;
       a2 = ((Location) fVLocs.elementAt( (fVLocs.size()-1) )).cfE - ((Location)fVLocs.elementAt(0)).cfE;
       ffAreaPoly = (float) (ffAreaPoly + (a1 * a2));
       // The sign depends on the order of the vertices, so the absolute value makes the result the
       // same for clockwise and anticlockwise input; the square above gives 1.
       ffAreaPoly = Math.abs(ffAreaPoly);

       // Hole ranges take away their area instead of adding it; an outer ring of 100 with a hole
       // of 20 gives 80.
       if(getIsHole(fiElemNum) )
       { ffAreaAllPolys -= ffAreaPoly;
       }
       else{
           ffAreaAllPolys += ffAreaPoly;
       }
     }
     return ffAreaAllPolys;
  }

  //return dist to nearest edge segment in shape
  public double distPoint2Poly (double afX, double afY, int aiShapeNum)
  { double ffMinDist;
    double ffDist;
    int fiPointNum = 0;

    // The first segment, from location 0 to 1, seeds the minimum, so the shape needs at least two
    // locations.
    ffMinDist = calcDistPoint2Line(afX, afY, aiShapeNum, fiPointNum, (fiPointNum + 1));

    // Only segments between consecutive stored locations are measured, from (1,2) up to (n-2,n-1).
    for (fiPointNum = 1; fiPointNum < getNumLocs (aiShapeNum) - 1; fiPointNum++)
    { ffDist = calcDistPoint2Line(afX, afY, aiShapeNum, fiPointNum, (fiPointNum + 1));
      if(ffDist < ffMinDist)
        ffMinDist = ffDist;
    }
    return ffMinDist;
  }

  public double distToClosestPoint(double afX, double afY, int aiShapeNum)
  {
      double ffMinDistSqr;
      double ffMinDist;
      double ffDistSqr;
      int fiPointNum = 0;

      // Squared distances are compared, and the root is taken once at the end; the root keeps the
      // order of values, so the same vertex is still the nearest.
      ffMinDistSqr = calcDistSqrToPoint(afX, afY, aiShapeNum, fiPointNum);

      for(fiPointNum = 1; fiPointNum < getNumLocs (aiShapeNum); fiPointNum++)
      {
          ffDistSqr = calcDistSqrToPoint(afX, afY, aiShapeNum, fiPointNum);
          if(ffDistSqr < ffMinDistSqr)
            ffMinDistSqr = ffDistSqr;
      }
      //square root of min distance
      ffMinDist = Math.sqrt(ffMinDistSqr);
      return ffMinDist;
  }

  public double distToClosestPointM(double afX, double afY, int aiShapeNum)
  {
      double ffMinDistM = (ciScale) * distToClosestPoint(afX, afY, aiShapeNum);
      return ffMinDistM;
  }


  public double calcDistSqrToPoint (double afX, double afY, int aiShapeNum, int aiPointNum)
  {
      // The vertex easting is paired with afX and its northing with afY.
      double ffDistSqr = Math.pow( (getE (aiShapeNum, aiPointNum) - afX), 2 ) +
                         Math.pow( (getN (aiShapeNum, aiPointNum) - afY), 2 );
      return ffDistSqr;
  }


  //calculate distance between two points
  public double calcDist (double afX, double afY, double afX2, double afY2)
  { float ffDistSqr = (float) (Math.pow ( (afX2 - afX), 2) + Math.pow ( (afY2 - afY), 2) );
    // The squared sum is narrowed to float before the root, so the result has float precision even
    // though it is returned as double.
    return (float) Math.sqrt (ffDistSqr);
  }

  public double calcDistSqr (double afX, double afY, double afX2, double afY2)
  { double ffDistSqr = Math.pow ( (afX2 - afX), 2) + Math.pow ( (afY2 - afY), 2) ;
    return ffDistSqr;
  }

  public double calcDistSqr (int aiX, int aiY, int aiX2, int aiY2)
  { double ffDistSqr = Math.pow ( (aiX2 - aiX), 2) + Math.pow ( (aiY2 - aiY), 2) ;
    return ffDistSqr;
  }

  public double calcDistM(double afX, double afY, double afX2, double afY2)
  {
      // A raw distance of 3 with ciScale 10 returns 30.
      double ffDistM = ciScale * calcDist(afX, afY, afX2, afY2);
      return ffDistM;
  }

  //return distance from point to the line segment between locations aiLoc1 and aiLoc2 of a shape
  public double calcDistPoint2Line (double afX, double afY, int aiShapeNum, int aiLoc1, int aiLoc2)
  { double ffDist;
    // Looks up the E/N coordinates of the two locations and passes them to the coordinate overload
    // below.
    ffDist = calcDistPoint2Line (afX, afY, getE (aiShapeNum, aiLoc1), getN (aiShapeNum, aiLoc1), getE (aiShapeNum, aiLoc2), getN (aiShapeNum, aiLoc2) );
    return ffDist;
  }

  public double calcDistPoint2Line (double afX, double afY, double afLineX1, double afLineY1,
                                           double afLineX2, double afLineY2)
  { java.awt.geom.Line2D.Double line;
    double ffDist;
    line = new java.awt.geom.Line2D.Double (afLineX1, afLineY1, afLineX2, afLineY2);
    // ptSegDist measures to the finite segment, clamped at its ends: for the segment (0,0)-(2,0)
    // and the point (3,1) it returns the distance to (2,0), about 1.414, not the distance 1 to the
    // infinite line.
    ffDist = line.ptSegDist(afX, afY);
    return ffDist;
  }

  public double calcDistPoint2LineSq (double afX, double afY, int aiShapeNum, int aiLoc1, int aiLoc2)
  { double ffDist;
    ffDist = calcDistPoint2LineSq (afX, afY, getE (aiShapeNum, aiLoc1), getN (aiShapeNum, aiLoc1), getE (aiShapeNum, aiLoc2), getN (aiShapeNum, aiLoc2) );
    return ffDist;
  }

  public double calcDistPoint2LineSq (double afX, double afY, double afLineX1, double afLineY1,
                                           double afLineX2, double afLineY2)
  { java.awt.geom.Line2D.Double line;
    double ffDist;
    line = new java.awt.geom.Line2D.Double (afLineX1, afLineY1, afLineX2, afLineY2);
    // Returns the squared segment distance, which needs no root and orders candidates the same way
    // as the plain distance.
    ffDist = line.ptSegDistSq(afX, afY);
    return ffDist;
  }


  //calculate the distance from the nearest neighbour inthe range
  public double calcNearestNeighbourDist (int aiRangeNum, int aiLocNum)
  { double ffMinDistSqr;
    double ffDistSqr;
    float ffMinDist;
    double ffE, ffN;
    ffE = getE(aiRangeNum, aiLocNum);
    ffN = getN(aiRangeNum, aiLocNum);
    // Large starting value; if the range has no other location, the result is its root, about
    // 31622.78.
    ffMinDistSqr = 1000000000;
    for(int fiPointNum = 0; fiPointNum < getNumLocs(aiRangeNum); fiPointNum++)
    { if(fiPointNum != aiLocNum){
            ffDistSqr = calcDistSqrToPoint(ffE, ffN, aiRangeNum, fiPointNum);
            if(ffDistSqr < ffMinDistSqr){
                ffMinDistSqr = ffDistSqr;
            }
        }
    }
   // The root is narrowed to float before it is returned as double.
   ffMinDist =(float)Math.sqrt(ffMinDistSqr);

    return ffMinDist;
  }


  public boolean rasterWindrose8multi (int[] ai_NewCellCoords, int x, int y, int no_moves, int[] array_direcs)
  {      int direction;
         // Moves are taken in order from the first no_moves entries of array_direcs; north raises
         // y and east raises x. For example a start of (2,3) with moves [1, 2] ends at (4,4).
         for (int move = 0; move < no_moves; move++)
         {
             direction = array_direcs[move];

             // A direction outside 0 to 7 matches no case and leaves the position unchanged.
             switch(direction)
             {
                 case 0:       //North
                     y = y + 1;
                     break;
                 case 1:       //NE
                     x = x + 1;
                     y = y + 1;
                     break;
                 case 2:        //E
                     x = x + 1;
                     break;
                 case 3:        //SE
                     x = x + 1;
                     y = y - 1;
                     break;
                 case 4:        //S
                     y = y - 1;
                     break;
                 case 5:        //SW
                     x = x - 1;
                     y = y - 1;
                     break;
                 case 6:        //W
                     x = x - 1;
                     break;
                 case 7:        //NW
                     x = x - 1;
                     y = y + 1;
                     break;
             }
         }
         //Test final cell lies within the raster
         if (x >= 0 && x < ciRasterCols && y >= 0 && y < ciRasterRows)
         {
             ai_NewCellCoords[0] = x;
             ai_NewCellCoords[1] = y;
             return true;
         }
         return false;
    }


    public int getRasterVal(int aiLocECol, int aiLocNRow, RandomAccessFile in)
    { try{
            //find actual pos by multiplying the row (Northing) and how many columns you have eastwards
            in.seek (((aiLocNRow * ciRasterCols) + aiLocECol));
            // RandomAccessFile.read returns the unsigned byte as 0 to 255, or -1 past the end of
            // the file.
            int fiCellVal = in.read();
            return fiCellVal;
      } catch (Exception e){
          System.out.println ("Problem in getRasterVal()\n"+e);
          // A failed read returns -1, as read() does at end of file, so it cannot be taken for a
          // cell value.
          return -1;
      }
    }

  //create circular polygons centred on point locations in a file
  public boolean createCircularPolygonsFromPoints (InFileWithCoords aiFWCPolys, float afBufDist, int aiShapeNum)
  { int fiPointNum;
    double ffE, ffN;
    int fiErrPos = 0;
    Range fRCircle;

    // A zero radius is refused with a warning and nothing is added.
    if(afBufDist == 0){
      Err.boxWarning("Problem trying to create circles of radius 0, exiting routine\n");
      return false;
    }


    try
    {
        aiFWCPolys.ciFileType = 7;

        // One circle range is appended to aiFWCPolys for each location of shape aiShapeNum.
        for (fiPointNum = 0; fiPointNum < getNumLocs(aiShapeNum); fiPointNum++)
        { fiErrPos = 1;
          fiErrPos = 2;
          ffE = getE(aiShapeNum, fiPointNum);
          ffN = getN(aiShapeNum, fiPointNum);

          fiErrPos = 3;
          fRCircle = new Range();
          Err.fillVectorWithCircleCoords(fRCircle, ffE, ffN, afBufDist);
          System.out.println("bufdist="+afBufDist+" num points in circle = " +fRCircle.getNumLocs() );
          aiFWCPolys.addARange(fRCircle);
          // The circle just added is the last element, so it is tagged with its own index in both
          // arguments.
          aiFWCPolys.setRangeNumForEdges( (aiFWCPolys.ciNumElementsInFile - 1), (aiFWCPolys.ciNumElementsInFile - 1) );
          System.out.println("Point" + fiPointNum + "of " + getNumLocs(aiShapeNum) + "polyNum in poly file =" +
                             (aiFWCPolys.ciNumElementsInFile - 1) );
          fiErrPos = 4;
        }
        // Extents are recomputed once, after all the circles have been added.
        aiFWCPolys.checkAndSetFileExtents();
        fiErrPos = 5;

        return true;
      } catch (Exception e)
      { Err.boxBug ("Problem in createCircularPolygonsFromPoints()\n"+
                    "Error position " +fiErrPos+ "\n"+
                    "Java error= " +e);
        return false;
      }
  }

    public boolean createOneCircle (double afCentreE, double afCentreN, double afBufDist)
    //centre coordinates for the circl and the distance from the centre for the boundary of the circle
    { int fiErrPos = 0;
        Range fRCircle;

        if(afBufDist == 0){
            Err.boxWarning("Problem trying to create circles of radius 0, exiting routine\n");
            return false;
        }

        try
        {
            // Unlike the method above, this one changes this object: its file type, its ranges and
            // its extents.
            ciFileType = 7;

                fRCircle = new Range();
                Err.fillVectorWithCircleCoords(fRCircle, afCentreE, afCentreN, afBufDist);
                addARange(fRCircle);
                // The new circle is tagged with range number 0 at element 0, whatever its actual
                // position.
                setRangeNumForEdges(0, 0);
                fiErrPos = 4;

            checkAndSetFileExtents();
            fiErrPos = 5;

            return true;
        } catch (Exception e)
        { Err.boxBug ("Problem in createOneCircle()\n"+
                "Error position " +fiErrPos+ "\n"+
                "Java error= " +e);
            return false;
        }
    }

    public double[] getOverlapClipCoords(InFileWithCoords aiFWCClip, boolean abFileClips, int aiShape1, Vector obj2)
  { double ffE, ffN;
    double minE, minN;
    boolean isFirst = true;
        // With fewer than three vertices there is no area to overlap, and a two-element array of
        // zeros is returned.
        if(getNumLocs(aiShape1) < 3 || obj2.size() < 3){
            System.out.println("One polygon contains less than 3 vertices");
            double emptyoverlaps[] = new double[2];
            return emptyoverlaps;
        }
        //notes on floating point higher render in java.awt.Polygon not fine enough
        //so use Path2D method instead with double not int's
        java.awt.geom.Path2D.Double p1 = new java.awt.geom.Path2D.Double() ;
        java.awt.geom.Path2D.Double p2 = new java.awt.geom.Path2D.Double() ;

      // Both outlines are shifted by shape 1's minimum easting and northing so that their
      // coordinates start near zero; the offsets are passed on together with the areas.
      minE = getRangeMinE(aiShape1);
      minN = getRangeMinN(aiShape1);
        // The paths are never closed explicitly; the Area constructor closes any open subpath.
        for (int a = 0; a < getNumLocs (aiShape1); a++) {
            ffE = getE (aiShape1, a) - minE;
            ffN = getN (aiShape1, a) - minN;
            if(isFirst){
                p1.moveTo(ffE, ffN);
                isFirst = false;
            }
            else{
            p1.lineTo(ffE, ffN);
            }
        }
        //reset
        isFirst = true;

        for (int a = 0; a < obj2.size(); a++) {
            ffE = ((Location) obj2.elementAt(a)).cfE - minE;
            ffN = ((Location) obj2.elementAt(a)).cfN - minN;
            if(isFirst){
                p2.moveTo(ffE, ffN);
                isFirst = false;
            }
            else {
                p2.lineTo(ffE, ffN);
            }
        }
                Area area1 = new Area(p1);
                Area area2 = new Area(p2);

        // The intersection, its storage and the result values come from calcOverlapAreaFromAreas.
        return calcOverlapAreaFromAreas (aiFWCClip, abFileClips, area1, area2, minE, minN);
    }


    //count locations of obj2 lying inside shape aiShape1, for loc density calculation
    public int countPointsInPoly(int aiShape1, Vector obj2) {
        Path2D.Double p1 = new Path2D.Double();
        boolean isFirst = true;

        // The outline uses the stored coordinates directly, without an offset or scaling.
        for (int a = 0; a < getNumLocs (aiShape1); a++)
        {
            if(isFirst){
                p1.moveTo(getE (aiShape1, a), getN (aiShape1, a));
                isFirst = false;
            }
            else
            p1.lineTo(getE (aiShape1, a), getN (aiShape1, a));
        }

        int fiPointsInPoly = 0;
        for (int fiPointNum = 0; fiPointNum < obj2.size(); fiPointNum++) {
            double ffE = ((Location) obj2.elementAt(fiPointNum)).cfE;
            double ffN = ((Location) obj2.elementAt(fiPointNum)).cfN;

            // Path2D.contains follows the Shape rules for points on the boundary, so a point lying
            // exactly on an edge may or may not be counted.
            if(p1.contains(ffE, ffN)){
                fiPointsInPoly++;
            }
        }

        return fiPointsInPoly;
    }


  //count selected points in a poly for loc density calculation
  public int countPointsSelectedInPoly( int aiShape1, int aiLocRangeNum, InFileWithCoords aiFWCLoc) {
    Path2D.Double p1 = new Path2D.Double() ;
    boolean isFirst = true;

    for (int a = 0; a < getNumLocs (aiShape1); a++)
    {
      if(isFirst){
        p1.moveTo(getE (aiShape1, a), getN (aiShape1, a));
        isFirst = false;
      }
      else
        p1.lineTo(getE (aiShape1, a), getN (aiShape1, a));
    }

    int fiPointsInPoly = 0;
    for (int fiPointNum = 0; fiPointNum < aiFWCLoc.getNumLocs(aiLocRangeNum); fiPointNum++) {
      // Unselected locations are skipped before any containment test, so only selected ones can
      // add to the count.
      if (aiFWCLoc.isLocSelected(aiLocRangeNum, fiPointNum)) {
        double ffE = aiFWCLoc.getE(aiLocRangeNum, fiPointNum);
        double ffN = aiFWCLoc.getN(aiLocRangeNum, fiPointNum);

        if (p1.contains(ffE, ffN)) {
          fiPointsInPoly++;
        }
      }
    }
    return fiPointsInPoly;
  }

  //checks whether the point lies in any polygon in the file
  public boolean isPointInAnyPolysInFile(double afE, double afN)
  {boolean fbPointInAPoly = false;
    // The loop stops at the first polygon that contains the point; with no ranges the result is
    // false.
    for(int fiShapeNum = 0; fiShapeNum < ciNumElementsInFile && !fbPointInAPoly; fiShapeNum++)
         fbPointInAPoly = isPointInPoly(afE, afN, fiShapeNum);
    return fbPointInAPoly;
  }

  //returns whether the point lies in the given polygon
  public boolean isPointInPoly(double afE, double afN, int aiShapeNum)
  {
      // Any exception while reading the shape, such as a bad shape index, is reported and treated
      // as not inside.
      try{
          Path2D.Double p1 = new Path2D.Double() ;
          boolean isFirst = true;
          for (int a = 0; a < getNumLocs (aiShapeNum); a++)
          {
              if(isFirst){
                  p1.moveTo(getE (aiShapeNum, a), getN (aiShapeNum, a));
                  isFirst = false;
              }
              else
                  p1.lineTo(getE (aiShapeNum, a), getN (aiShapeNum, a));
          }

          boolean fbInPoly = false;
          if(p1.contains(afE, afN)){
              fbInPoly = true;
          }
          return fbInPoly;
      } catch(Exception e){
          Err.boxBug("in isPointInPoly() for shape" +aiShapeNum+ "\n"+e);
          return false;
      }
  }

    public int getOverlapClipCoordsFromAreas(InFileWithCoords aiFWCClip, Area area1, Area area2, int aiMultiple)
{ Vector fvClip = new Vector();  //used for list of overlap polygons
  Location fLoc;

  // Area.intersect overwrites area1, so the caller's first Area holds only the overlap afterwards.
  area1.intersect(area2);

// Get the points of the clipping region
      PathIterator path = area1.getPathIterator (null);
      float[] coords = new float[6];
      double areaovr = 0;
      float initx = 0, inity = 0;
      int fiNumPolysInClip = 0;

      while (path.isDone() == false)
      {
          // currentSegment fills coords and returns the segment type; an Area built from polygons
          // gives MOVETO, LINETO and CLOSE segments.
          int type = path.currentSegment (coords);
          if (type == PathIterator.SEG_MOVETO)
          {
              initx = coords[0];
              inity = coords[1];
          }
          // A CLOSE segment carries no coordinates, so the start of the subpath is written in,
          // which repeats the first vertex at the end of the ring.
          if (type == PathIterator.SEG_CLOSE)
          {
              coords[0] = initx;
              coords[1] = inity;
          }
          // Dividing by aiMultiple undoes the scaling used to build the areas; with aiMultiple
          // 100, 250.0 becomes 2.5.
          fLoc = new Location ( coords[0] / aiMultiple, coords[1] / aiMultiple );
          fvClip.addElement (fLoc);
          //after closing a polygon create a new poly for the segments
          if(type== PathIterator.SEG_CLOSE){
              aiFWCClip.addARangeVector(fvClip);
              fvClip = new Vector();
              fiNumPolysInClip++;
          }
          path.next();
      }
      // Counts the polygons added; an empty intersection yields 0.
      return  fiNumPolysInClip;
}

  public void addPolysFromAreaObject (Area area1, int aiRangeNum, int aiCorePercent)
  { Vector fvClip = new Vector();  //used for list of overlap polygons
    Location fLoc;

    PathIterator path = area1.getPathIterator (null);
    float[] coords = new float[6];
    float initx = 0, inity = 0;
    float prevx = 0, prevy = 0;

    while (path.isDone() == false)
    {
        // The iterator is walked in the same way as in the intersection methods, with each CLOSE
        // repeating the start vertex.
        int type = path.currentSegment (coords);
        if (type == PathIterator.SEG_MOVETO)
        {
            initx = coords[0];
            inity = coords[1];
            prevx = initx;
            prevy = inity;
        }
        if (type == PathIterator.SEG_LINETO)
        {
            prevx = coords[0];
            prevy = coords[1];
        }
        if (type == PathIterator.SEG_CLOSE)
        {
            coords[0] = initx;
            coords[1] = inity;
        }
        // Coordinates are stored as given, with no division, so the Area must already be in file
        // units.
        fLoc = new Location ( coords[0], coords[1] );
        fvClip.addElement (fLoc);
        //after closing a polygon create a new poly for the segments
        if(type== PathIterator.SEG_CLOSE){
            addARangeVector(fvClip);
            //anticlockwise polygons are holes
            if(!isClockwise4New(ciNumElementsInFile -1)){
                setIsHole(true, ciNumElementsInFile -1);
            }
            setRangeNumForEdges(aiRangeNum, (ciNumElementsInFile - 1));
            // The label is one more than the range number, so range 0 is labelled "1"; all rings
            // from one call share the same range number, label and core percent.
            setLabelID(String.valueOf(aiRangeNum+1), (ciNumElementsInFile - 1));
            setCorePercent(aiCorePercent, (ciNumElementsInFile - 1));

            fvClip = new Vector();
        }
        path.next();
    }
 }

    public Vector getOverlapClipCoordsAsVectorOld(int aiShape1, int aiShape2)
    { Vector fvClip = new Vector();  //used for list of overlap polygons
        Location fLoc;
        //notes on floating point higher render in java.awt.Polygon not fine enough
        java.awt.Polygon p1 = new java.awt.Polygon () ;
        java.awt.Polygon p2 = new java.awt.Polygon () ;
        // The int-based Polygon is fed coordinates times 100, truncated, so hundredths survive:
        // 12.345 becomes 1234 and comes back as 12.34.
        int fiMultiple = 100;
        for (int a = 0; a < getNumLocs (aiShape1); a++)
        { p1.addPoint ( (int) (getE (aiShape1, a) * fiMultiple), (int) (getN (aiShape1, a) * fiMultiple));
        }
        for (int a = 0; a < getNumLocs (aiShape2); a++)
        { p2.addPoint ( (int) (getE (aiShape2, a) * fiMultiple), (int) (getN (aiShape2, a) * fiMultiple));
        }
        Area area1 = new Area(p1);
        Area area2 = new Area(p2);

        // The intersection overwrites area1, which was built locally, so the stored shapes are
        // unchanged.
        area1.intersect(area2);

// Get the points of the clipping region
        PathIterator path = area1.getPathIterator (null);
        float[] coords = new float[6];
        double areaovr = 0;
        float initx = 0, inity = 0;

        while (path.isDone() == false)
        {
            int type = path.currentSegment (coords);
            if (type == PathIterator.SEG_MOVETO)
            {
                initx = coords[0];
                inity = coords[1];
            }
            if (type == PathIterator.SEG_CLOSE)
            {
                coords[0] = initx;
                coords[1] = inity;
            }
            // Every subpath is appended to one flat vector; rings can be told apart only by the
            // repeated start vertex that closes each one.
            fLoc = new Location ( coords[0] / fiMultiple, coords[1] / fiMultiple );
            fvClip.addElement (fLoc);
            path.next();
        }
        return fvClip;
    }


  public Vector getOverlapClipCoordsAsVectorOld (int aiShape1, Vector obj2)
  { Vector fvClip = new Vector();  //used for list of overlap polygons
    //notes on floating point higher render in java.awt.Polygon not fine enough
    java.awt.Polygon p1 = new java.awt.Polygon () ;
    java.awt.Polygon p2 = new java.awt.Polygon () ;
    int fiMultiple = 100;
    for (int a = 0; a < getNumLocs (aiShape1); a++)
    { p1.addPoint ( (int) (getE (aiShape1, a) * fiMultiple), (int) (getN (aiShape1, a) * fiMultiple));
    }
    for (int a = 0; a < obj2.size(); a++)
    { p2.addPoint ( (int) (((Location) obj2.elementAt(a)).cfE * fiMultiple), (int) (((Location) obj2.elementAt(a)).cfN * fiMultiple));
    }
    Area area1 = new Area(p1);
    Area area2 = new Area(p2);

    // The shared routine fills fvClip with the overlap, already divided back by fiMultiple.
    doOverlapsFromAreasOld(fvClip, area1, area2, fiMultiple);
    return fvClip;
  }

    public void doOverlapsFromAreasOld(Vector avClip, Area area1,  Area area2, int aiMultiple)
    { Location fLoc;
      // Overwrites the caller's area1 with the overlap and appends to the caller's avClip without
      // clearing it first.
      area1.intersect(area2);

    // Get the points of the clipping region
      PathIterator path = area1.getPathIterator (null);
      float[] coords = new float[6];
      double areaovr = 0;
      float initx = 0, inity = 0;

      while (path.isDone() == false)
      {
          int type = path.currentSegment (coords);
          if (type == PathIterator.SEG_MOVETO)
          {
              initx = coords[0];
              inity = coords[1];
          }
          if (type == PathIterator.SEG_CLOSE)
          {
              coords[0] = initx;
              coords[1] = inity;
          }
          fLoc = new Location ( coords[0] / aiMultiple, coords[1] / aiMultiple );
          // Points from all subpaths go into the same vector, in iterator order.
          avClip.addElement(fLoc);
          path.next();
      }
    }
}
