package ranges;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.Arrays;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ChartPanel extends ImageFileablePanel {
	public ChartPanel(MainFrame mainFrame) {
		this.mainFrame=mainFrame;
		// A null layout leaves child components at the bounds they are given instead of placing
		// them.
		setLayout(null);
		setBackground(Color.white);
		createControls();
		// A non-null tooltip text registers the panel with the tooltip manager, so chartMouseMoved
		// can later update the text.
		setToolTipText("");
		addMouseMotionListener(
			new MouseMotionAdapter() {
				public void mouseMoved(MouseEvent e){
					chartMouseMoved(e);
				}
			}
		);
		// Any change in range or location selection, or in line colour, repaints the chart.
		ListSelectionModel jTableRangesSelectionModel = mainFrame.rangeDataPanel.jTableRanges.getSelectionModel();
		jTableRangesSelectionModel.addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					repaint(); // redraw displayed data when user selects/deselects range
				}
			}
		);	
		ListSelectionModel jTableLocationsSelectionModel = mainFrame.rangeDataPanel.jTableLocations.getSelectionModel();
		jTableLocationsSelectionModel.addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					repaint(); // redraw displayed data when user selects/deselects location
				}
			}
		);	
		mainFrame.mapPanel.lineColourComboBox.addActionListener(
			new ActionListener() {
				public void actionPerformed( ActionEvent e ) {
					repaint(); // redraw displayed data when user changes the selected item
				}
			}
		);	
	}

	public void paintComponent(Graphics g) { // called whenever repaint() is called (after super.paintComponent(g))
		super.paintComponent(g);
		Graphics2D g2D = (Graphics2D)g;
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Font font = new Font("Arial",Font.PLAIN,12);
		g2D.setFont(font);		
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2D.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		if(mainFrame.cbDataLoaded && statsFile.cbDataLoaded) {
			if(statsFile.csFileTypeChosen!="kms") { 
				// Get the range, and so set the variable ciRangeNum.
				int fiSelRow=mainFrame.rangeDataPanel.jTableRanges.getSelectedRow(); // get the selected row
				// With no selected row, nothing beyond the background is painted: no axes, no data
				// and no control box.
				if(fiSelRow==-1)return;
				String fsRangeNum=mainFrame.rangeDataPanel.jTableRanges.getValueAt(fiSelRow,0).toString();
				if(fsRangeNum.endsWith("(hole)")){
					fsRangeNum=fsRangeNum.substring(0,fsRangeNum.length()-6); //remove any suffix " (hole)"
				}
				ciRangeNum=Integer.parseInt(fsRangeNum);
				ciRangeNum=ciRangeNum-1; // as rangenums are listed from 1 up, but numbered from 0 up
				csRangeID=mainFrame.rangeDataPanel.jTableRanges.getValueAt(fiSelRow,1).toString();

				// For RADA graphs
				if(statsFile.cIFWCRada!=null){
					// Rows run through habitats in blocks of ciNumCoresInFile, with core ids
					// counting down within each block. Example: with 4 cores, row 6 gives habitat
					// 1 and core 4-1-2 = 1.
					ciRadaHabitatId=(int)(Math.floor(mainFrame.rangeDataPanel.jTableRanges.getSelectedRow() / statsFile.cIFWCRada.ciNumCoresInFile));
					ciRadaCoreId=(statsFile.cIFWCRada.ciNumCoresInFile-1 - (mainFrame.rangeDataPanel.jTableRanges.getSelectedRow() % statsFile.cIFWCRada.ciNumCoresInFile));
				}
			}
			// Axes must be painted before the data, because they set the axis ranges that the
			// X2PosX and Y2PosY calls in paintData use.
			paintAxes(g2D); // sets cfAxisMinX, cfAxisMaxX, cfAxisMinY and cfAxisMaxY from the data
			paintData(g2D); // complex procedure to paint the dat points and lines based on axes
			if(!snapshotMode)redrawControlPanels(g2D);
		}
		return;
	}
	
	public void createControls(){
		// Captured so the anonymous listener can pass the panel itself; inside it, this would be
		// the MouseAdapter.
		ImageFileablePanel me=this;
		MapButton fbPngButton=new MapButton("images/save_as_image.png",16,13,18,18);
		fbPngButton.setToolTipText("Save chart as image file or copy to clipboard");
		fbPngButton.addMouseListener(
			new MouseAdapter(){ 
				public void mousePressed(MouseEvent mE){
					mainFrame.saveMapAsImageFile(me);
				}
			} 
		);
		add(fbPngButton);
		return;
	}
	
	/**
	 * Draws a 19-pixel white box with a translucent shadow 3 pixels down and right. Swing paints
	 * child components after paintComponent, so the save button shows over it.
	 */
	private void redrawControlPanels(Graphics2D g){
		Color jPanelShadowColor=new Color(128,128,128,128);
		Color jPanelBackgroundColor=Color.white;
		Color jPanelBorderColor=new Color(99,130,191,255);
		// small shadow square, 1 small at the bottom right
		g.setColor(jPanelShadowColor);
		g.fillRect(12+3,12+3,19,19);
		g.setColor(jPanelBackgroundColor);
		g.fillRect(12,12,19,19);
		g.setColor(jPanelBorderColor);
		g.drawRect(12,12,19,19);// draw border
	} //end of ChartPanel.redrawControlPanels
	
	// Paint axis labels
	
	public void displayXAxisLabel(Graphics2D g, String str){
		FontMetrics fm=g.getFontMetrics();
		Rectangle2D rect=fm.getStringBounds(str,g);
		int labelWidth=(int)rect.getWidth();
		int labelHeight=(int)rect.getHeight();
		// Centred horizontally, with the baseline 10 pixels above the bottom edge.
		g.drawString(str,(int)((getWidth()-labelWidth)/2.0),getHeight()-10);
	} // end of ChartPanel.displayXAxisLabel
	
	public void displayYAxisLabel(Graphics2D g, String str){
		AffineTransform oldAT=g.getTransform();
		AffineTransform at=new AffineTransform();
		FontMetrics fm=g.getFontMetrics();
		Rectangle2D rect=fm.getStringBounds(str,g);
		int labelWidth=(int)rect.getWidth();
		int labelHeight=(int)rect.getHeight();
		// Translated to x 12 and the vertical middle of the plot, then rotated 270 degrees, so a
		// label centred on the new origin reads upward. The transform is built from the identity,
		// and the old one is restored afterwards because setTransform replaces rather than
		// combines.
		at.setToTranslation(12,(int)((getHeight()+ciTopSpace)/2.0));
		at.rotate(Math.toRadians(270), 0,0);// rotate by 270 degrees so the text reads up the page
	    g.setTransform(at);
	    g.drawString(str, (int)(labelWidth/-2.0), (int)(labelHeight/2.0));
	    g.setTransform(oldAT);
	} // end of ChartPanel.displayYAxisLabel

	/**
	 * Labels use a larger 15-point font, which is then restored to the 12 points the tick labels
	 * use.
	 */
	public void displayAxisLabels(Graphics2D g, String xAxisLabel, String yAxisLabel){
		g.setColor(Color.black);
		g.setFont(new Font("Arial",Font.PLAIN,15));
		displayXAxisLabel(g,xAxisLabel);
		displayYAxisLabel(g,yAxisLabel);
		g.setFont(new Font("Arial",Font.PLAIN,12));
	}	
	
	// Paint axes by calling appropriate function for each data type
	
	public void paintAxes(Graphics2D g){// set cfMinX and cfMaxX for scaling
		if(Err.DEBUG)System.out.println("in start of panelChart.paintAxes()");
		g.setColor(Color.black);
		// Borders and axis positions are set before the switch because every per-type axis painter
		// and the scaling methods read them.
		ciLeftBorder=50; 
		if(statsFile.csFileTypeChosen=="interloc")ciLeftBorder=80;// need a bigger space for decimal points in interloc differences
		if(statsFile.csFileTypeChosen=="rada")ciLeftBorder=60;// need a bigger space for decimal points for rada ln(A) scales
		ciAxisOriginPosX=ciLeftBorder;
		ciAxisOriginPosY=getHeight()-ciBottomBorder;
		ciAxisMaxPosY=ciTopBorder+ciTopSpace;
		ciAxisMaxPosX=getWidth()-ciRightBorder;
		switch(statsFile.csFileTypeChosen){
			case "utilisation": paintAxesUtilisation(g); displayAxisLabels(g,"Core (%)","Area (%)");break;
			case "incremental": paintAxesIncremental(g); displayAxisLabels(g,"Num. Locations","Area (%)");break;
			case "autocorr": paintAxesAutocorr(g); displayAxisLabels(g,"Time Interval (Hours)","Schoeners Index");break;
			case "interloc": paintAxesInterloc(g); displayAxisLabels(g,"Date/Time",statsFile.cSInterLocStatsAxisLabel);break;
			case "rada": paintAxesRada(g); displayAxisLabels( g, "log(A)", "log(a/A)");break;
			case "kms": paintAxesKms(g); displayAxisLabels( g, "Time ("+statsFile.getKmsIntervalUnits()+")", "Survival (%)");break;
			default: break;
		} // end of switch
		// Drawn after the switch so the black axis lines lie over the grey grid lines that each
		// type draws.
		g.drawLine(ciAxisOriginPosX,ciAxisOriginPosY,ciAxisMaxPosX,ciAxisOriginPosY); // horizontal axis line
		g.drawLine(ciAxisOriginPosX,ciAxisOriginPosY,ciAxisOriginPosX,ciAxisMaxPosY); // vertical axis line
		g.setColor(Color.black);
		return;
	} // end of chartPanel.paintAxes
	
	public void paintAxesUtilisation(Graphics2D g){ // draw axes, labels, division lines
		cfAxisMaxX=105;	cfAxisMinX=20;
		ciMinimumXDivisionPixels=20;
		double ffOptimumDivisionXValue=getOptimumDivisionValue(cfAxisMaxX-cfAxisMinX,getWidth()-ciLeftBorder-ciRightBorder);
		FontMetrics fm=g.getFontMetrics();
		if(ffOptimumDivisionXValue<1)ffOptimumDivisionXValue=1;
		// Offsets 5 to 85 from the axis start are labelled 105 minus the offset. The core axis
		// therefore reads 100 at the left down to 20 at the right.
		for(int i=5;i<=(int)cfAxisMaxX-cfAxisMinX;i=(int)(i+ffOptimumDivisionXValue)){
			int fiPosX=X2PosX(i);
			String label=(int)cfAxisMaxX-i+"";
			Rectangle2D rect=fm.getStringBounds(label,g);
			int labelWidth=(int)rect.getWidth();
			int labelHeight=(int)rect.getHeight();
			g.setColor(new Color(238,238,238));
			g.drawLine(fiPosX,ciAxisOriginPosY,fiPosX,ciAxisMaxPosY); // long division
			g.setColor(Color.black);
			g.drawLine(fiPosX,ciAxisOriginPosY,fiPosX,ciAxisOriginPosY+2); // short division
			g.drawString(label,fiPosX-(int)(labelWidth/2.0),ciAxisOriginPosY+5+labelHeight);
		}
		cfAxisMaxY=100;
		cfAxisMinY=0;
		double ffOptimumDivisionYValue=getOptimumDivisionValue(cfAxisMaxY-cfAxisMinY,getHeight()-ciTopBorder-ciBottomBorder-ciTopSpace);
		for(int i=(int)(cfAxisMinY);i<=cfAxisMaxY;i=(int)(i+ffOptimumDivisionYValue)){
			int fiYPos=Y2PosY(i);
			String label=i+"";
			Rectangle2D rect=fm.getStringBounds(label,g);
			int labelWidth=(int)rect.getWidth();
			int labelHeight=(int)rect.getHeight();
			g.setColor(new Color(238,238,238));
			g.drawLine(ciAxisOriginPosX,fiYPos,ciAxisMaxPosX,fiYPos); // long division
			g.setColor(Color.black);
			g.drawLine(ciAxisOriginPosX-2,fiYPos,ciAxisOriginPosX,fiYPos); // short division
			g.drawString(label,ciLeftBorder-labelWidth-5,fiYPos+(int)(labelHeight/2.0)-2);
		} // end of for each division of y axis
		// The Y labels above were drawn for 0 to 100. Replacing cfAxisMaxY afterwards makes this
		// range's largest area reach the top of the plot, so the labels read as a percent of that
		// maximum. These steps must stay after the label loop.
		cfAxisMaxY=statsFile.getMaxValueForRange(ciRangeNum); // maximum area for this range
		cfAxisMinY=0;
		// if multiple ranges displayed, set the maximum Y value across them
		if(mainFrame.rangeDataPanel.jTableRanges.getSelectedRowCount()>1){
			int fiRangeDone=0;
			// Rows here are file elements, and the table row index is read as the element index.
			// Only the first row of each new range number is tested, which relies on range numbers
			// rising through the rows.
			for(int fiRow=0;fiRow<mainFrame.inFileWithCoords.ciNumElementsInFile;fiRow++){
				int fiRangeNum=mainFrame.inFileWithCoords.getRangeNumForEdges(fiRow);
				if(fiRangeNum>fiRangeDone){
					if(mainFrame.rangeDataPanel.jTableRanges.isRowSelected(fiRow) && statsFile.getMaxValueForRange(fiRangeNum)>cfAxisMaxY){
						cfAxisMaxY=statsFile.getMaxValueForRange(fiRangeNum);
					}
					fiRangeDone=fiRangeNum;
				}	// if it is the first location in a range
			} // for each location in the file		
		} // if more than one range drawn
		return;
	} // end of chartPanel.paintAxesUtilisation

	public void paintAxesIncremental(Graphics g){ 
			if(Err.DEBUG)System.out.println("in start of panelChart.paintAxesIncremental()");
			cfAxisMinX=0;
			// Incremental values start at 3 locations, so the last value sits at its index plus 3.
			cfAxisMaxX=getOptimumAxisMax(statsFile.getLastValueNum(ciRangeNum)+3);			
			for(int fiRangeNum=0;fiRangeNum<statsFile.getNumRanges();fiRangeNum++){
				// Here table rows are read as range numbers. In the means modes (index 1 or 2
				// here, against 2 or 3 for utilisation), every range can widen the axis; otherwise
				// only selected ones can.
				if(mainFrame.mapPanel.displayComboBox.getSelectedIndex()==1 || mainFrame.mapPanel.displayComboBox.getSelectedIndex()==2 || mainFrame.rangeDataPanel.jTableRanges.isRowSelected(fiRangeNum)){
					if(statsFile.getLastValueNum(fiRangeNum)>cfAxisMaxX){
						cfAxisMaxX=getOptimumAxisMax(statsFile.getLastValueNum(fiRangeNum)+3);
					}
				}
			}
			double ffAxisXtent=cfAxisMaxX-cfAxisMinX;
			ciMinimumXDivisionPixels=20;
			double ffOptimumDivisionXValue=getOptimumDivisionValue(ffAxisXtent,getWidth()-ciLeftBorder-ciRightBorder);
			FontMetrics fm=g.getFontMetrics();
			if(ffOptimumDivisionXValue<1)ffOptimumDivisionXValue=1;
			for(int i=0;i<=(int)ffAxisXtent;i=(int)(i+ffOptimumDivisionXValue)){
				int fiPosX=X2PosX(i);
				String label=i+"";
				Rectangle2D rect=fm.getStringBounds(label,g);
				int labelWidth=(int)rect.getWidth();
				int labelHeight=(int)rect.getHeight();
				g.setColor(new Color(238,238,238));
				g.drawLine(fiPosX,ciAxisOriginPosY,fiPosX,ciAxisMaxPosY); // long division
				g.setColor(Color.black);
				g.drawLine(fiPosX,ciAxisOriginPosY,fiPosX,ciAxisOriginPosY+2); // short division
				g.drawString(label,fiPosX-(int)(labelWidth/2.0),ciAxisOriginPosY+5+labelHeight);
			}
			cfAxisMaxY=100;
			cfAxisMinY=0;
			double ffOptimumDivisionYValue=getOptimumDivisionValue(cfAxisMaxY-cfAxisMinY,getHeight()-ciTopBorder-ciBottomBorder-ciTopSpace);
			for(int i=(int)(cfAxisMinY);i<=cfAxisMaxY;i=(int)(i+ffOptimumDivisionYValue)){
				int fiYPos=Y2PosY(i);
				String label=i+"";
				Rectangle2D rect=fm.getStringBounds(label,g);
				int labelWidth=(int)rect.getWidth();
				int labelHeight=(int)rect.getHeight();
				g.setColor(new Color(238,238,238));
				g.drawLine(ciAxisOriginPosX,fiYPos,ciAxisMaxPosX,fiYPos); // long division
				g.setColor(Color.black);
				g.drawLine(ciAxisOriginPosX-2,fiYPos,ciAxisOriginPosX,fiYPos); // short division
				g.drawString(label,ciLeftBorder-labelWidth-5,fiYPos+(int)(labelHeight/2.0)-2);
			} // end of for each division of y axis
			if(Err.DEBUG)System.out.println("end of panelChart.paintAxesIncremental()");
			return;
	} // end of chartPanel.paintAxesIncremental
	
	public void paintAxesAutocorr(Graphics g){	
		cfAxisMinX=0;
		cfAxisMaxX=getOptimumAxisMax(statsFile.cfMaxTimeInterval);
		double ffAxisXtent=cfAxisMaxX-cfAxisMinX;
		ciMinimumXDivisionPixels=20;
		double ffOptimumDivisionXValue=getOptimumDivisionValue(ffAxisXtent,getWidth()-ciLeftBorder-ciRightBorder);
		FontMetrics fm=g.getFontMetrics();
		if(ffOptimumDivisionXValue<1)ffOptimumDivisionXValue=1;
		for(int i=0;i<=cfAxisMaxX;i=(int)(i+ffOptimumDivisionXValue)){
			int fiPosX=X2PosX(i);
			String label=i+"";
			Rectangle2D rect=fm.getStringBounds(label,g);
			int labelWidth=(int)rect.getWidth();
			int labelHeight=(int)rect.getHeight();
			g.setColor(new Color(238,238,238));
			g.drawLine(fiPosX,ciAxisOriginPosY,fiPosX,ciAxisMaxPosY); // long division
			g.setColor(Color.black);
			g.drawLine(fiPosX,ciAxisOriginPosY,fiPosX,ciAxisOriginPosY+2); // short division
			g.drawString(label,fiPosX-(int)(labelWidth/2.0),ciAxisOriginPosY+5+labelHeight);
		}
		// The Y scale is fixed at 0 to 8 whatever the data. Larger values are marked with "^" in
		// paintOneRangeAutocorr.
		cfAxisMaxY=8;
		cfAxisMinY=0;
		double ffOptimumDivisionYValue=getOptimumDivisionValue(cfAxisMaxY-cfAxisMinY,getHeight()-ciTopBorder-ciBottomBorder-ciTopSpace);
		for(double i=cfAxisMinY;i<=cfAxisMaxY;i=(i+ffOptimumDivisionYValue)){
			int fiYPos=Y2PosY(i);
			DecimalFormat df= new DecimalFormat("0.0",Err.ukNumberSymbols());
			String label=df.format(i);
			Rectangle2D rect=fm.getStringBounds(label,g);
			int labelWidth=(int)rect.getWidth();
			int labelHeight=(int)rect.getHeight();
			g.setColor(new Color(238,238,238));
			g.drawLine(ciAxisOriginPosX,fiYPos,ciAxisMaxPosX,fiYPos); // long division
			g.setColor(Color.black);
			g.drawLine(ciAxisOriginPosX-2,fiYPos,ciAxisOriginPosX,fiYPos); // short division
			g.drawString(label,ciLeftBorder-labelWidth-5,fiYPos+(int)(labelHeight/2.0)-2);
		} // end of for each division of y axis
		// Draw the broken index lines.
		Graphics2D g2D = (Graphics2D)g;
		// The dash pattern is 10 pixels on, 10 off, for the reference lines at y 1 and 2. The
		// stroke is reset to solid afterwards because the same Graphics then draws the axis lines
		// and data.
		Stroke s = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10f,  new float[] {10,10}, 0);
		g2D.setStroke(s);
		g2D.setColor(Color.green);
		g2D.drawLine(ciAxisOriginPosX,Y2PosY(1),ciAxisMaxPosX,Y2PosY(1));
		g2D.setColor(Color.orange);
		g2D.drawLine(ciAxisOriginPosX,Y2PosY(2),ciAxisMaxPosX,Y2PosY(2));
		g2D.setStroke(new BasicStroke(1f)); // revert to solid for remaining lines

		return;
	} // end of chartPanel.paintAxesAutocorr

	public void paintAxesInterloc(Graphics g){ 
		// Get the min and max x axis value for this range and time, depending whether x axis is time or not
		double daysPerPixel=0;
		int secondsInADay=24*60*60;
		if(mainFrame.inFileWithCoords.cbTimeLQVsPresentX){
			cfAxisMinX=(float)mainFrame.inFileWithCoords.getTimeMinForRange(ciRangeNum);
			cfAxisMaxX=(float)mainFrame.inFileWithCoords.getTimeMaxForRange(ciRangeNum);
			// Time axes are widened outward to whole days, counted in seconds since 1970. For
			// non-time axes secondsInADay becomes 1, so the loop step below stays in plain axis
			// units.
			int minDays=(int)java.lang.Math.floor(cfAxisMinX/(float)secondsInADay);
			int maxDays=(int)java.lang.Math.ceil(cfAxisMaxX/(float)secondsInADay);
			daysPerPixel=(maxDays-minDays)/(double)(ciAxisMaxPosX-ciAxisOriginPosX);			
			cfAxisMinX=minDays*secondsInADay;
			cfAxisMaxX=maxDays*secondsInADay;
		} else {
			cfAxisMinX=0;
			cfAxisMaxX=statsFile.getLastValueNum(ciRangeNum);
			daysPerPixel=(cfAxisMaxX-cfAxisMinX)/(double)(ciAxisMaxPosX-ciAxisOriginPosX);
			secondsInADay=1;
		}
		double ffAxisXtent=cfAxisMaxX-cfAxisMinX;
		// The desired spacing of lines is to be at least 50 pixels.
		int minimumDivisionPixels=50;
		// Example: 30 days over 600 pixels is 0.05 days per pixel, times 50 is 2.5. That is power
		// 1 and multiplier 2.5, so 5 days per division, a loop step of 432000 seconds.
		double maximumDaysPerDivision=daysPerPixel*minimumDivisionPixels;
		// If it is ? days per division, we want 10^? divisions, best to 2 power.
		double daysPerDivisionPower=java.lang.Math.pow(10,java.lang.Math.floor(java.lang.Math.log10(maximumDaysPerDivision)));
		double divisionMultiplier=maximumDaysPerDivision/daysPerDivisionPower;
		int optimumMultiplier=2; // so get 2*10^? days per division
		if(divisionMultiplier>=5){
			optimumMultiplier=10; // will be 10*10^? days per division
		} else if(divisionMultiplier>=2){
			optimumMultiplier=5; // will be 5*10^? days per division, e.g 5*10^3 = 5000 days per division
		}
		double optimumDaysPerDivision=optimumMultiplier*daysPerDivisionPower;
		if(!(optimumDaysPerDivision*secondsInADay>=1))optimumDaysPerDivision=1.0/secondsInADay; // loop step of at least one axis unit

		// Draw time/date
		int fiXAxisLabelWidth;
		for(int i=(int)cfAxisMinX;i<=(int)cfAxisMaxX;i=(int)(i+optimumDaysPerDivision*secondsInADay)){
			int fiPosX=X2PosX((float)i);
			if(mainFrame.inFileWithCoords.cbTimeLQVsPresentX){
				String [] fSTimeArray=null;		
				String fSTimeString=(String)mainFrame.inFileWithCoords.createTimeStringFromSecs1970Short(i,ffAxisXtent);
				// The time string may carry a second part after "~". That part is drawn on a
				// second line only when divisions are shorter than a day.
				if(fSTimeString.contains("~")){
					fSTimeArray=fSTimeString.split("~"); //fSTimeArray[0] will be date minus "~", and [1] will be 12AM/PM
					fSTimeString=fSTimeArray[0];
				}
				// draw the string
				fiXAxisLabelWidth=g.getFontMetrics().stringWidth(fSTimeString);
				g.drawString(fSTimeString,fiPosX-(int)fiXAxisLabelWidth/2+1, ciAxisOriginPosY+15);
				if(fSTimeArray!=null && optimumDaysPerDivision<1){// If the divisions are less than a day part0 is time and part1 is AM/PM
					// draw the second part of the string
					fiXAxisLabelWidth=g.getFontMetrics().stringWidth(fSTimeArray[1]);
					g.drawString(fSTimeArray[1], fiPosX-fiXAxisLabelWidth/2+1, ciAxisOriginPosY+28);
				}
			} else { // for non time related X axis
				fiXAxisLabelWidth=g.getFontMetrics().stringWidth(i+"");
				g.drawString(i+"",fiPosX-(int)fiXAxisLabelWidth/2+1, ciAxisOriginPosY+15);
			}
			g.setColor(new Color(238,238,238));
			g.drawLine(fiPosX,ciAxisOriginPosY,fiPosX,ciAxisMaxPosY); // long division
			g.setColor(Color.black);
			g.drawLine(fiPosX,ciAxisOriginPosY,fiPosX,ciAxisOriginPosY+2); // short division
		}
		
		// Headings fix the scale at 0 to 360. Other statistics round their maximum up with
		// getOptimumAxisMax.
		if(statsFile.cSInterLocStatsDescription.indexOf("Headings")!=-1){
			cfAxisMaxY=360; // for headings
		} else {
			cfAxisMaxY=(float)getOptimumAxisMax(statsFile.getMaxValueForRange(ciRangeNum));
		}
		cfAxisMinY=0;
		
		// Now draw the y labels
		int fiYAxisStringHeight=g.getFontMetrics().getMaxAscent(); 
		int fiMinimumYDivisionPixels=20;
		// Based on the minimum pixel distance, divisions are then 1,2 or 5 x 10^..
		double ffYValuePerPixel=(cfAxisMaxY-cfAxisMinY)/(getHeight()-ciTopBorder-ciBottomBorder-ciTopSpace);
		double ffMaximumDivisionYValue=ffYValuePerPixel*fiMinimumYDivisionPixels;
		// If it is 4.56, we want 10^0 divisions, best to 5 power.
		double ffDivisionYValuePower=java.lang.Math.pow(10,java.lang.Math.floor(java.lang.Math.log10(ffMaximumDivisionYValue)));
		double ffDivisionYMultiplier=ffMaximumDivisionYValue/ffDivisionYValuePower;
		int ffOptimumYMultiplier=2; // will be 2*10^? per division
		if(ffDivisionYMultiplier>=5){
			ffOptimumYMultiplier=10; // will be 10*10^? per division
		} else if(ffDivisionYMultiplier>=2){
			ffOptimumYMultiplier=5; // will be 5*10^? per division
		}
		double ffOptimumDivisionYValue=ffOptimumYMultiplier*ffDivisionYValuePower;
		double ffFirstDivisionYValue=ffOptimumDivisionYValue*java.lang.Math.ceil(cfAxisMinY/ffOptimumDivisionYValue);
		int fiTotalVisibleYDivisions=(int)(java.lang.Math.floor((cfAxisMaxY-ffFirstDivisionYValue)/ffOptimumDivisionYValue));
		int fiTotalYDivisions=(int)java.lang.Math.floor((getHeight()-ciTopBorder-ciBottomBorder)/(double)(fiMinimumYDivisionPixels));
		// When fewer than 18 minimum-height divisions fit, the heading step becomes 360 over 8, 4,
		// 2 or 1 divisions, which is 45, 90, 180 or 360. All of these are whole, so the integer
		// division loses nothing. Example: 50 usable pixels fit 2 divisions, giving steps of 180.
		if(statsFile.cSInterLocStatsDescription.indexOf("Headings")!=-1 && fiTotalYDivisions<18){// for headings
			fiTotalVisibleYDivisions=8;
			if(fiTotalYDivisions<2){
				fiTotalVisibleYDivisions=1;
			} else if(fiTotalYDivisions<4){
				fiTotalVisibleYDivisions=2;
			} else if(fiTotalYDivisions<8){
				fiTotalVisibleYDivisions=4;
			}
			ffOptimumDivisionYValue=360/fiTotalVisibleYDivisions;
		}
		
		// Based on log10 of the division size, decide on how many decimal places to show
		DecimalFormat decimalFormatPlaces=new DecimalFormat("0",Err.ukNumberSymbols()); // default is no decimal places
		// Decimal places follow the step's order of magnitude. A step of 0.05 has a log10 of about
		// -1.3, floor -2, so two places. Steps of 1 or more keep the whole-number format. At most
		// 10 places can be taken from the zero string.
		int fiYDecimalPlaces=-(int)java.lang.Math.floor(java.lang.Math.log10(ffOptimumDivisionYValue));
		if(fiYDecimalPlaces>0){
			decimalFormatPlaces=new DecimalFormat("0."+"0000000000".substring(0,fiYDecimalPlaces),Err.ukNumberSymbols());
		}
		
		// Starts at 0 because cfAxisMinY is 0 on this chart. The +1 gives labels at both ends.
		for(int i=0;i<fiTotalVisibleYDivisions+1;i++){// must start at 0 for fiPosY value
			double fdY=i*ffOptimumDivisionYValue;
			int fiYPos=Y2PosY((float)fdY);
			String fSYAxisLabel=decimalFormatPlaces.format(fdY);
			Rectangle2D rect=g.getFontMetrics().getStringBounds(fSYAxisLabel, g);
			int labelWidth=(int)rect.getWidth();
			int fiYAxisXPosition=ciLeftBorder-labelWidth-5;
			g.drawString(fSYAxisLabel,fiYAxisXPosition, fiYPos+fiYAxisStringHeight/2-1);
			g.setColor(new Color(238,238,238));
			g.drawLine(ciAxisOriginPosX,fiYPos,ciAxisMaxPosX,fiYPos); // long division
			g.setColor(Color.black);
			g.drawLine(ciAxisOriginPosX-2,fiYPos,ciAxisOriginPosX,fiYPos); // short division
		}
		return;
	} // end of chartPanel.paintAxesInterloc
	
	public void paintAxesRada(Graphics g){
		// Without observed data, no ticks are drawn here, and paintRadaHabitatCore shows a message
		// instead.
		if(statsFile.hasNoObservedData(ciRadaHabitatId,ciRadaCoreId))return;
		// Must run before the getCurrent calls below, which read the boundaries it sets.
		statsFile.calculateHabitatCoreBoundaries(ciRadaHabitatId,ciRadaCoreId); // set boundary values for currently selected habitat and core
		cfAxisMinX=statsFile.getCurrentMinXValueForRadaHabitatCore();
		cfAxisMaxX=statsFile.getCurrentMaxXValueForRadaHabitatCore();
		double ffAxisXtent=cfAxisMaxX-cfAxisMinX;
		// Widens the X range by 10% of its extent on each side, so the extent grows by 20%.
		// Example: 2 to 7 becomes 1.5 to 7.5, and extent 5 becomes 6.
		cfAxisMinX=cfAxisMinX-(ffAxisXtent/10.0); // widen x by 10% of the range on each side
		cfAxisMaxX=cfAxisMaxX+(ffAxisXtent/10.0);
		ffAxisXtent=ffAxisXtent*1.2f; // 20% larger
		ciMinimumXDivisionPixels=30;
		double ffOptimumDivisionXValue=getOptimumDivisionValue(ffAxisXtent,getWidth()-ciLeftBorder-ciRightBorder);
		// Decide on how many decimal places to show from the division value
		int decimalPlaces=decimalPlaces(ffOptimumDivisionXValue);
		DecimalFormat df= new DecimalFormat("0."+zeros(decimalPlaces),Err.ukNumberSymbols());
		FontMetrics fm=g.getFontMetrics();
		// The first tick is the first multiple of the step at or above the widened minimum. With
		// minimum 1.5 and step 1 it is 2.
		float minTickX=(float)ffOptimumDivisionXValue*(float)java.lang.Math.ceil(cfAxisMinX/ffOptimumDivisionXValue);
		for(float i=minTickX;i<=cfAxisMaxX;i=(float)(i+ffOptimumDivisionXValue)){// use a float as we want this too for x axis values
			int fiPosX=X2PosX(i);
			String label=df.format(i);
			Rectangle2D rect=fm.getStringBounds(label,g);
			int labelWidth=(int)rect.getWidth();
			int labelHeight=(int)rect.getHeight();
			g.setColor(new Color(238,238,238));
			g.drawLine(fiPosX,ciAxisOriginPosY,fiPosX,ciAxisMaxPosY); // long division
			g.setColor(Color.black);
			g.drawLine(fiPosX,ciAxisOriginPosY,fiPosX,ciAxisOriginPosY+2); // short division
			g.drawString(label,fiPosX-(int)(labelWidth/2.0),ciAxisOriginPosY+5+labelHeight);
		} // end of each x axis division
		float maxY=statsFile.getCurrentMaxYValueForRadaHabitatCore();
		float minY=statsFile.getCurrentMinYValueForRadaHabitatCore();
		float ySpan=maxY-minY;
		// Spans over 1 are rounded outward to whole numbers, others to tenths. The 1e-6 nudge
		// moves a value lying exactly on a boundary one step further out. The small extra on the
		// maximum keeps the top tick inside the loop despite float accumulation. Examples: max 3.4
		// and min -0.7 give 4.01 and -1; max 0.43 and min 0.12 give 0.501 and 0.1.
		if(ySpan>1.0){
			cfAxisMaxY=Math.ceil(maxY+1e-6)+.01;
			cfAxisMinY=Math.floor(minY-1e-6);
			df= new DecimalFormat("0.0",Err.ukNumberSymbols());
		} else {
			cfAxisMaxY=Math.ceil(maxY*10f+1e-6)/10.0+.001;
			cfAxisMinY=Math.floor(minY*10f-1e-6)/10.0;
			df= new DecimalFormat("0.00",Err.ukNumberSymbols());
		}
		double ffOptimumDivisionYValue=getOptimumDivisionValue(cfAxisMaxY-cfAxisMinY,getHeight()-ciTopBorder-ciBottomBorder-ciTopSpace);
		for(float i=(float)cfAxisMinY;i<=(float)cfAxisMaxY;i=(float)(i+ffOptimumDivisionYValue)){// use a float as we want this too for y axis values
			int fiYPos=Y2PosY(i);
			String label=df.format(i);
			Rectangle2D rect=fm.getStringBounds(label,g);
			int labelWidth=(int)rect.getWidth();
			int labelHeight=(int)rect.getHeight();
			g.setColor(new Color(238,238,238));
			g.drawLine(ciAxisOriginPosX,fiYPos,ciAxisMaxPosX,fiYPos); // long division
			g.setColor(Color.black);
			g.drawLine(ciAxisOriginPosX-2,fiYPos,ciAxisOriginPosX,fiYPos); // short division
			g.drawString(label,ciLeftBorder-labelWidth-5,fiYPos+(int)(labelHeight/2.0)-2);
		} // end of for each division of y axis
		return;
	} // end of chartPanel.paintAxesRada
	
	public void paintAxesKms(Graphics g){	
		cfAxisMinX=0;
		cfAxisMaxX=statsFile.getMaxXValueForKms();
		double ffAxisXtent=cfAxisMaxX-cfAxisMinX;
		ciMinimumXDivisionPixels=30; // extra pixels required for x axis text
		double ffOptimumDivisionXValue=getOptimumDivisionValue(ffAxisXtent,getWidth()-ciLeftBorder-ciRightBorder);
		if(ffOptimumDivisionXValue<1)ffOptimumDivisionXValue=1; // no decimal places allowed
		
		DecimalFormat df= new DecimalFormat("0",Err.ukNumberSymbols());
		
		FontMetrics fm=g.getFontMetrics();
		float minTickX=(float)ffOptimumDivisionXValue*(float)java.lang.Math.ceil(cfAxisMinX/ffOptimumDivisionXValue);
		for(float i=minTickX;i<=cfAxisMaxX;i=(float)(i+ffOptimumDivisionXValue)){// use a float as we want this too for x axis values
			int fiPosX=X2PosX(i);
			String label=df.format(i);
			Rectangle2D rect=fm.getStringBounds(label,g);
			int labelWidth=(int)rect.getWidth();
			int labelHeight=(int)rect.getHeight();
			g.setColor(new Color(238,238,238));
			g.drawLine(fiPosX,ciAxisOriginPosY,fiPosX,ciAxisMaxPosY); // long division
			g.setColor(Color.black);
			g.drawLine(fiPosX,ciAxisOriginPosY,fiPosX,ciAxisOriginPosY+2); // short division
			g.drawString(label,fiPosX-(int)(labelWidth/2.0),ciAxisOriginPosY+5+labelHeight);
		} // end of each x axis division
					
		// Y axis is always 0 to 100, 110 is to push 100 out from the top edge
		cfAxisMaxY=110;
		int cfAxisMaxYForDisplay=100; 
		cfAxisMinY=0;
		double ffOptimumDivisionYValue=getOptimumDivisionValue(cfAxisMaxY-cfAxisMinY,getHeight()-ciTopBorder-ciBottomBorder-ciTopSpace);
		for(int i=(int)cfAxisMinY;i<=cfAxisMaxYForDisplay;i=(int)(i+ffOptimumDivisionYValue)){
			int fiYPos=Y2PosY(i);
			String label=i+"";
			Rectangle2D rect=fm.getStringBounds(label,g);
			int labelWidth=(int)rect.getWidth();
			int labelHeight=(int)rect.getHeight();
			g.setColor(new Color(238,238,238));
			g.drawLine(ciAxisOriginPosX,fiYPos,ciAxisMaxPosX,fiYPos); // long division
			g.setColor(Color.black);
			g.drawLine(ciAxisOriginPosX-2,fiYPos,ciAxisOriginPosX,fiYPos); // short division
			g.drawString(label,ciLeftBorder-labelWidth-5,fiYPos+(int)(labelHeight/2.0)-2);
		} // end of for each division of y axis
		return;
	} // end of chartPanel.paintAxesKms
	
	/**
	 * Rounds a maximum up to a tidy value. Below 2 times a power of ten it rounds to the next
	 * tenth of that power, below 5 to the next half, and otherwise to the next whole multiple.
	 * Examples: 1.23 gives 1.3, 37 gives 40, 73 gives 80. afMaxAxis must be positive, as the power
	 * of ten comes from its log10.
	 */
	private double getOptimumAxisMax(double afMaxAxis){
		double ffValueAmplitudePower=java.lang.Math.pow(10,java.lang.Math.floor(java.lang.Math.log10(afMaxAxis)));
		double ffValueMultiplier=afMaxAxis/ffValueAmplitudePower;
		double ffOptimumMaxYAxis=Math.ceil(ffValueMultiplier);
		if(ffValueMultiplier<2){
			ffOptimumMaxYAxis=Math.ceil(ffValueMultiplier*10.0)/10.0;
		} else if(ffValueMultiplier<5){
			ffOptimumMaxYAxis=Math.ceil(ffValueMultiplier*2.0)/2.0;
		}
		return ffOptimumMaxYAxis*ffValueAmplitudePower;
	} // end of chartPanel.getOptimumAxisMax

	
	/**
	 * Returns the value step between ticks such that ticks sit at least ciMinimumXDivisionPixels
	 * apart. The step is 2, 5 or 10 times a power of ten. Because the multiplier lies in [1,10),
	 * the step is never below the raw minimum. Y axes read the same field, so whichever value was
	 * last assigned sets their spacing too. Example: extent 85 over 425 pixels at 20 pixels gives
	 * 4, power 1, multiplier 4, so a step of 5.
	 */
	private double getOptimumDivisionValue(double afAxixExtent, int availablePixels){
		// Get the optimum separation between divisions on an axis.
		double ffXValuePerPixel=afAxixExtent/availablePixels;
		double ffMaximumDivisionXValue=ffXValuePerPixel*ciMinimumXDivisionPixels;
		// Based on the minimum pixel distance, divisions are then 1,2 or 5 x 10^..
		// If it is 4.56, we want 10^0 divisions, best to 5 power.
		double ffDivisionXValuePower=java.lang.Math.pow(10,java.lang.Math.floor(java.lang.Math.log10(ffMaximumDivisionXValue)));
		double ffDivisionXMultiplier=ffMaximumDivisionXValue/ffDivisionXValuePower;
		int ffOptimumXMultiplier=2; // so get 2*10^? per division
		if(ffDivisionXMultiplier>=5){
			ffOptimumXMultiplier=10; // will be 10*10^? per division
		} else if(ffDivisionXMultiplier>=2){
			ffOptimumXMultiplier=5; // will be 5*10^? per division
		}
		double ffOptimumDivisionXValue=ffOptimumXMultiplier*ffDivisionXValuePower;
		return ffOptimumDivisionXValue;
	} // end of chartPanel.getOptimumDivisionValue
		
	// Chart title functions

	// display chart title and size
	public int chartTitle(Graphics2D g, String str){
		g.setFont(new Font("Arial",Font.PLAIN,18)); // font for title
		FontMetrics fm=g.getFontMetrics();
		Rectangle2D rect=fm.getStringBounds(str,g);
		int labelWidth=(int)rect.getWidth();
		int labelHeight=(int)rect.getHeight();
		// The baseline is the text height plus 6. The returned 5 plus height is where the subtitle
		// starts.
		g.drawString(str,(int)((getWidth()-labelWidth)/2.0),labelHeight+6);
		g.setFont(new Font("Arial",Font.PLAIN,12));
		return 5+labelHeight;
	} // end of ChartPanel.chartTitle

	public void chartSubTitle(Graphics2D g, String str, int top){ // top is the position below the main title
		g.setFont(new Font("Arial",Font.PLAIN,15)); // font for subtitle
		FontMetrics fm=g.getFontMetrics();
		Rectangle2D rect=fm.getStringBounds(str,g);
		int labelWidth=(int)rect.getWidth();
		int labelHeight=(int)rect.getHeight();
		g.drawString(str,(int)((getWidth()-labelWidth)/2.0),top+labelHeight+4);
		g.setFont(new Font("Arial",Font.PLAIN,12));
		return;
	} // end of ChartPanel.chartSubTitle
	
	// Paint data graph
	public void paintData(Graphics2D g){
		g.setColor(Color.black);
		
		String fsHeading="";
		String fsSubHeading="";
		switch(statsFile.csFileTypeChosen){
			case "utilisation": 
				fsHeading="Utilisation Plot For Selected Ranges";
				fsSubHeading="Max. area: "+Err.roundDecimalPlacesAuto(cfAxisMaxY,2)+" ha";
				// If many ranges are plotted, draw mean points/lines
				if(mainFrame.mapPanel.displayComboBox.getSelectedIndex()==2 || mainFrame.mapPanel.displayComboBox.getSelectedIndex()==3 ){
					fsHeading="Mean Utilisation For All Ranges";
					fsSubHeading="Areas as % of max for all ranges";
					paintMeansUtilisation(g);
					break;
				} // if means
				if(mainFrame.rangeDataPanel.jTableRanges.getSelectedRowCount()==1){// one range
					paintOneRangeUtilisation(g,ciRangeNum);
				} else { // multiple ranges selected
					int fiRangeDone=-1;
					// Same row walk as in paintAxesUtilisation: each selected range is painted
					// once, at its first selected row with a higher range number.
					for(int fiRow=0;fiRow<mainFrame.inFileWithCoords.ciNumElementsInFile;fiRow++){
						int fiRangeNum=mainFrame.inFileWithCoords.getRangeNumForEdges(fiRow);
						if(mainFrame.rangeDataPanel.jTableRanges.isRowSelected(fiRow) && fiRangeNum>fiRangeDone){
							paintOneRangeUtilisation(g,fiRangeNum);
							fiRangeDone=fiRangeNum;
						}	// if it is the first location in a range and then displayed
					} // for each location in the file		
				} // end of paint on range or for each range selected
				break;
			case "incremental": // display points for one range or for each selected range
				// If many ranges are plotted, draw mean points/lines
				if(mainFrame.mapPanel.displayComboBox.getSelectedIndex()==1 || mainFrame.mapPanel.displayComboBox.getSelectedIndex()==2 ){
					fsHeading="Mean Incremental For All Ranges";
					fsSubHeading="Areas as % of max for all ranges";
					paintMeansIncremental(g);
					break;
				} // if means
				if(mainFrame.rangeDataPanel.jTableRanges.getSelectedRowCount()==1){
					fsHeading="Incremental Plot For Selected Range";
					fsSubHeading="Max. range area "+statsFile.getMaxValueForRange(mainFrame.rangeDataPanel.jTableRanges.getSelectedRow())+" ha";
				} else {
					fsHeading="Incremental Plot For Selected Ranges";
					fsSubHeading="Area as % of max for that range";
				}
				for(int fiRangeNum=0;fiRangeNum<statsFile.getNumRanges();fiRangeNum++){
					if(mainFrame.rangeDataPanel.jTableRanges.isRowSelected(fiRangeNum)){
						paintOneRangeIncremental(g, fiRangeNum);
					}
				}
				break;
			case "autocorr":
				fsHeading="Autocorrelation Plot For Selected Range";
				fsSubHeading="Green = TTI 1, Orange = TTI 2";
				int fiFirstSelectedRange=mainFrame.rangeDataPanel.jTableRanges.getSelectedRow();// get the first selected
				paintOneRangeAutocorr(g,fiFirstSelectedRange);
				break;
			case "interloc":
				if (Err.DEBUG)System.out.println("In paintData for interloc, numRanges="+statsFile.getNumRanges());
				fsHeading=statsFile.cSInterLocStatsTitle;
				fsSubHeading="Range "+(ciRangeNum+1)+" (ID "+csRangeID+")"+statsFile.cSDispersalLabel;				
				fiFirstSelectedRange=mainFrame.rangeDataPanel.jTableRanges.getSelectedRow();// get the first selected
				if (Err.DEBUG)System.out.println("calling paintOneRangeInterloc for interloc range"+fiFirstSelectedRange);				
				paintOneRangeInterloc(g,fiFirstSelectedRange);
				break;
			case "rada":
				fsHeading="RADA Plot For Habitat "+statsFile.cIFWCRada.getNewMapCatByIndex(ciRadaHabitatId);
				fsHeading+=", "+statsFile.getEdgeFileType();
				fsHeading+=", Core "+statsFile.cIFWCRada.getCoreFromCoreNum(ciRadaCoreId)+"%";
				if(statsFile.isExcluded(ciRadaHabitatId,ciRadaCoreId)){
					fsSubHeading="Habitat Excluded";
				} else {
					if(!statsFile.hasNoObservedData(ciRadaHabitatId,ciRadaCoreId)){
						fsSubHeading="Green = Observed (r: "+statsFile.getObservedPearsonsR(ciRadaHabitatId,ciRadaCoreId)+", intersect: "+statsFile.getObservedIntersect(ciRadaHabitatId,ciRadaCoreId)+") ";
					}
					if(!statsFile.isExcludedInRandom(ciRadaHabitatId,ciRadaCoreId) && !statsFile.hasNoRandomData(ciRadaHabitatId,ciRadaCoreId) && statsFile.cIFWCRada.cbRadaRandomOn){
						fsSubHeading+="Orange = Random (r: "+statsFile.getRandomPearsonsR(ciRadaHabitatId,ciRadaCoreId)+", intersect: "+statsFile.getRandomIntersect(ciRadaHabitatId,ciRadaCoreId)+")";
					}
				}
				paintRadaHabitatCore(g); // uses ciRadaHabitatId and ciRadaCoreId
				break;
			case "kms":
				fsHeading="Kaplan Meier Survival Plot";
				fsSubHeading="for set 1: "+statsFile.getKmsSet1Title();
				if(statsFile.cIFWCKms.ciKmsTotalSets>1){
					fsSubHeading+=" (blue)";
					fsSubHeading+=" and set 2: "+statsFile.getKmsSet2Title()+" (red)";
				}
				paintKmsData(g); // uses info in object statsFile.cIFWCKms
				break;
			default: System.out.println("Error in panelChart.paintData, unrecognised file type, should be utilisation or incremental is '"+statsFile.csFileTypeChosen+"'");break;
		} // end of switch
		g.setColor(Color.black);
		int titlePosition=chartTitle(g,fsHeading);
		chartSubTitle(g,fsSubHeading,titlePosition);
		return;
	} // end of ChartPanel.paintData 
	
	// Paint data points for periodicity
	public void paintOneRangeAutocorr(Graphics g, int aiRangeNum){
		if(Err.DEBUG)System.out.println("In paintOneRangeAutocorr for range "+aiRangeNum+" lastValueNum="+statsFile.getLastValueNum(aiRangeNum));
		int fiAreaNum=0;
		int fiPosXPrev=0;
		int fiPosYPrev=0;
		for(int i=0;i<=statsFile.getLastValueNum(aiRangeNum);i++){
			// Value i is plotted at (i+1) times cfMinTimeInterval. With an interval of 2, index 0
			// is at 2 and index 3 at 8.
			int fiPosX=X2PosX((i*statsFile.cfMinTimeInterval)+statsFile.cfMinTimeInterval);
			float ffValY=statsFile.getStats(aiRangeNum,i);
			// Values of zero or less are not drawn. A value equal to cfAxisMaxY is drawn as a
			// square; larger ones are drawn as "^" just above the top of the axis.
			int fiPosY=Y2PosY(ffValY);
			// Draw the point unless it is zero
			if(ffValY>0 && ffValY<=cfAxisMaxY){
				//Draw a square for the station
				g.drawRect(fiPosX-ciPSml/2,fiPosY-ciPSml/2,ciPSml,ciPSml);
			} else if(ffValY>=cfAxisMaxY){
				g.drawString("^",fiPosX,Y2PosY(cfAxisMaxY*1.0050f));
			}
			fiPosXPrev=fiPosX;
			fiPosYPrev=fiPosY;
			fiAreaNum++;
		} // end of for each data point
		float ffTTI1=statsFile.getTTI1(aiRangeNum);
		if(ffTTI1>0){
			int fiPosXTTI=X2PosX(ffTTI1);
			g.setColor(Color.green);
			g.drawLine((int)fiPosXTTI,Y2PosY(cfAxisMinY),(int)fiPosXTTI,Y2PosY(cfAxisMaxY));
		}
		float ffTTI2=statsFile.getTTI2(aiRangeNum);
		if(ffTTI2>0){
			int fiPosXTTI=X2PosX(ffTTI2);
			g.setColor(Color.orange);
			g.drawLine((int)fiPosXTTI,Y2PosY(cfAxisMinY),(int)fiPosXTTI,Y2PosY(cfAxisMaxY));
		}
		if(Err.DEBUG)System.out.println("at end of paintOneRangeAutocorr");
		return;
	}

	// Paint data points and line graph for one range
	public void paintOneRangeIncremental(Graphics g, int aiRangeNum){
		int fiAreaNum=0;
		int fiPosXPrev=0;
		int fiPosYPrev=0;
		// Replaces the axis maximum for each range after the 0 to 100 labels were drawn, so each
		// range fills the plot height and reads as a percent of its own maximum. The last painted
		// range's value stays in cfAxisMaxY, where the tooltip then reads it.
		cfAxisMaxY=statsFile.getMaxValueForRange(aiRangeNum); // set maximum area for this range
		if(Err.DEBUG)System.out.println("In paintOneRangeIncremental for range "+aiRangeNum+" lastAreaNum="+statsFile.getLastValueNum(aiRangeNum)+" maxY="+cfAxisMaxY);
		for(int i=0;i<=statsFile.getLastValueNum(aiRangeNum);i++){
			int fiNumLocs=i+3; // first location num for incremental data
			int fiPosX=X2PosX(fiNumLocs);
			int fiPosY=Y2PosY(statsFile.getStats(aiRangeNum,i));
			//Draw a square for the station
			g.drawRect(fiPosX-ciPSml/2,fiPosY-ciPSml/2,ciPSml,ciPSml);
			g.setColor(Color.black);
			//Draw a line from the previous point
			if(fiAreaNum>0)g.drawLine(fiPosX,fiPosY,fiPosXPrev,fiPosYPrev);
			fiPosXPrev=fiPosX;
			fiPosYPrev=fiPosY;
			fiAreaNum++;
		} // end of for each data point
			if(Err.DEBUG)System.out.println("at end of paintOneRangeIncremental");
		return;
	}

	public void paintOneRangeInterloc(Graphics g, int aiRangeNum){
		int fiAreaNum=0;
		int fiPosXPrev=0;
		int fiPosYPrev=0;
		float ffYPrev=0;
		// Interlocation statsFile.lastValueNum normally = inFileWithCoords.getNumLocs(fiRangeNum)-1,
		// except when a file has number of locations as different to num LAVs, 
		// then statsFile.lastValueNum is set as one less than then number of LAVs, and just these values are plotted
		if(Err.DEBUG)System.out.println("In paintOneRangeInterloc for range "+aiRangeNum+" lastAreaNum="+statsFile.getLastValueNum(aiRangeNum)+" num coords="+mainFrame.inFileWithCoords.getNumLocs(aiRangeNum)+" maxY="+cfAxisMaxY);
		for(int i=0;i<=statsFile.getLastValueNum(aiRangeNum);i++){
			g.setColor(Color.black);
			int fiPosX=0;
			if(mainFrame.inFileWithCoords.cbTimeLQVsPresentX){
				fiPosX=X2PosX((float)mainFrame.inFileWithCoords.getTimeForLoc(aiRangeNum,i));
			} else { // x axis is increasing number
			 	fiPosX=X2PosX(i);
			}
			float ffY=statsFile.getStats(aiRangeNum,i);
			// the y axis value may be -9 if this location has data missing
			int fiPosY=0; // this will be y axis value of larger value or y = 0 if either endpoint has missing data
			// -9 marks missing data. The point is drawn on the x axis, and no line joins it to
			// either neighbour.
			if(ffY==-9f){
				fiPosY=Y2PosY(0);
			} else {
				fiPosY=Y2PosY(ffY);
			}
			int fiPSml=4;
			// Rows in the locations table are matched to value index i. A selected location is
			// drawn red and 2 pixels larger.
			if(mainFrame.rangeDataPanel.jTableLocations.isRowSelected(i)){
				g.setColor(Color.red);
				fiPSml=fiPSml+2;
			}
			//Draw a square for the station
			g.drawRect(fiPosX-fiPSml/2,fiPosY-fiPSml/2,fiPSml,fiPSml);
			// if require, and possible, set colour and draw line from previous data point
			setElementColour(g,aiRangeNum,i);
			if(fiAreaNum>0 && ffY!=-9f && ffYPrev!=-9f)g.drawLine(fiPosX,fiPosY,fiPosXPrev,fiPosYPrev);
			fiPosXPrev=fiPosX;
			fiPosYPrev=fiPosY;
			ffYPrev=ffY;
			fiAreaNum++;
		} // end of for each data point
		// For dispersals, a vertical line is drawn at the first dispersed point
		if(statsFile.cbDispersalData){
			int fiDispersed=0;
			// Stops at the first value whose getStats2 is positive, so at most one dispersal line
			// is drawn.
			for(int i=0;i<=statsFile.getLastValueNum(aiRangeNum) && fiDispersed==0;i++){
				float ffY=statsFile.getStats2(aiRangeNum,i); // get whether this is a dispersal event
				if(ffY>0){
					fiDispersed=1;
					int fiPosX=0;
					if(mainFrame.inFileWithCoords.cbTimeLQVsPresentX){
						fiPosX=X2PosX((float)mainFrame.inFileWithCoords.getTimeForLoc(aiRangeNum,i));
					} else { // x axis is increasing number
					 	fiPosX=X2PosX(i);
					}
					g.setColor(Color.red);
					g.drawLine(fiPosX,ciAxisOriginPosY,fiPosX,ciAxisMaxPosY);
				}
			}
		}
		return;
	}
	
	//Paint data points and line graph for one range
	public void paintOneRangeUtilisation(Graphics g, int aiRangeNum){
		int fiCoreNum=0;
		int fiPosXPrev=0;
		int fiPosYPrev=0;
		// Core values step by 5 from offset 5 to 85, giving 17 points. Stats index 0 lands on the
		// tick labelled 100 and index 16 on the one labelled 20.
		for(int i=5;i<=(int)cfAxisMaxX-cfAxisMinX;i=i+5){
			float ffArea=statsFile.getStats(aiRangeNum,fiCoreNum);
			int fiPosX=X2PosX(i);
			int fiPosY=Y2PosY(ffArea);
			//Draw a square for the station
			g.drawRect(fiPosX-ciPSml/2,fiPosY-ciPSml/2,ciPSml,ciPSml);
			//Draw a line from the previous point
			if(fiCoreNum>0)g.drawLine(fiPosX,fiPosY,fiPosXPrev,fiPosYPrev);
			fiPosXPrev=fiPosX;
			fiPosYPrev=fiPosY;
			fiCoreNum++;
		} // end of for each data point
		return;
	}

	public void paintRadaHabitatCore(Graphics g){
		if(statsFile.hasNoObservedData(ciRadaHabitatId,ciRadaCoreId)){
			String label="No data for this habitat core";
			g.setFont(new Font("Arial",Font.PLAIN,18));
			FontMetrics fm=g.getFontMetrics();
			Rectangle2D rect=fm.getStringBounds(label,g);
			int labelWidth=(int)rect.getWidth();
			int labelHeight=(int)rect.getHeight();
			g.drawString(label,(int)((getWidth()-labelWidth)/2.0),(int)((getHeight()-labelHeight)/2.0));
			g.setFont(new Font("Arial",Font.PLAIN,12));
		} else {
			// Indexed by habitat, then core, using the ids set in paintComponent.
			RadaHabitatCore habitatCore=statsFile.cIFWCRada.radaHabitatCores[ciRadaHabitatId][ciRadaCoreId];
			g.setColor(Color.green);
			// Draw real line, plus mean random line
			
			// Draw straight regression line, y=bx+c for real
			int fiMinPosX=X2PosX(statsFile.habitatCoreMinX);
			// Regression lines are drawn as y = b x + c between the habitat core's minimum and
			// maximum x: observed in green, mean random in orange.
			float ffRealLineMinPosY=statsFile.habitatCoreMinX*habitatCore.observedB+habitatCore.observedC;
			int fiRealLineMinPosY=Y2PosY(ffRealLineMinPosY);
			int fiMaxPosX=X2PosX(statsFile.habitatCoreMaxX);
			float ffRealLineMaxPosY=statsFile.habitatCoreMaxX*habitatCore.observedB+habitatCore.observedC;
			int fiRealLineMaxnPosY=Y2PosY(ffRealLineMaxPosY);
			g.drawLine(fiMinPosX,fiRealLineMinPosY,fiMaxPosX,fiRealLineMaxnPosY);
			if(!statsFile.hasNoRandomData(ciRadaHabitatId,ciRadaCoreId) && !statsFile.isExcludedInRandom(ciRadaHabitatId,ciRadaCoreId)){
				// Draw straight regression line, y=bx+c for mean random
				g.setColor(Color.orange);
				float ffRandomLineMinPosY=statsFile.habitatCoreMinX*habitatCore.meanRandomB+habitatCore.meanRandomC;
				int fiRandomLineMinPosY=Y2PosY(ffRandomLineMinPosY);
				float ffRandomLineMaxPosY=statsFile.habitatCoreMaxX*habitatCore.meanRandomB+habitatCore.meanRandomC;
				int fiRandomLineMaxnPosY=Y2PosY(ffRandomLineMaxPosY);
				g.drawLine(fiMinPosX,fiRandomLineMinPosY,fiMaxPosX,fiRandomLineMaxnPosY);
			}
			g.setColor(Color.black);	
			for(Point2D.Float point:habitatCore.logObservedAreaPoints){
				int fiPosX=X2PosX(point.x);
				int fiPosY=Y2PosY(point.y);
				g.drawRect(fiPosX-ciPSml/2,fiPosY-ciPSml/2,ciPSml,ciPSml);
			}
		} // if has any data
		return;
	} // end of paintRadaHabitatCore
	
	private void paintOneKmsSet(Graphics g, float kmsData[][], int twoSetsOffset, int variance){ // paint one split line of survival data
		Graphics2D g2=(Graphics2D)g;
		g2.setStroke(new BasicStroke(1f));
		// Draw line for each value onwards
		int x1=X2PosX(0); // start entry goes down to x axis
		int y1=Y2PosY(100);
		for(int i=0; i<kmsData.length; i++){
			int x2=(int)X2PosX((i+1)*statsFile.getKmsIntervalSize())+twoSetsOffset;
			// Column 0 holds survival as a fraction, scaled here to percent. The line starts at
			// 100% at time 0 and joins straight to each interval end at (i+1) times the interval
			// size.
			int y2=Y2PosY(100f*kmsData[i][0]);
			g.drawLine(x1,y1,x2,y2);
			x1=x2;
			y1=y2;
		}
		// Draw confidence interval vertical bar for each point
		g2.setStroke(new BasicStroke(3f));
		// Get current set colour and make transparent
		g.setColor(new Color(g.getColor().getRed(),g.getColor().getGreen(),g.getColor().getBlue(),100));
		for(int i=0; i<kmsData.length; i++){
			if(kmsData[i][variance]>0){ // draw a line for this interval
				int x=(int)X2PosX((i+1)*statsFile.getKmsIntervalSize())+twoSetsOffset;
				// Each bar spans 1.96 standard deviations on each side. Example: survival 0.8 with
				// variance 0.0025 gives sd 0.05 and a bar from 70.2% to 89.8%. Variances of zero
				// or less draw no bar.
				y1=Y2PosY(100.0*(kmsData[i][0]+1.96*Math.sqrt(kmsData[i][variance])));
				int y2=Y2PosY(100.0*(kmsData[i][0]-1.96*Math.sqrt(kmsData[i][variance])));
				g.drawLine(x,y1,x,y2);
			}
		}
		g2.setStroke(new BasicStroke(1f)); // go back to thin stroke	
	} // end of paintOneKmsSet
	
	private void paintKmsData(Graphics g){ // paint one or two sets of Kms data
		int variance=2; // column of the variance in the kms data
		int twoSetsOffset=0;
		// With two sets, set 1 shifts 2 pixels left and set 2 shifts 2 pixels right so their
		// points and bars do not overlap. The start point at time 0 is not shifted.
		if(statsFile.cIFWCKms.ciKmsTotalSets>1)twoSetsOffset=2; // offset that all set2 values move to right
		// draw first split line
        g.setColor(new Color(70,123,167));// blue for set 1
		paintOneKmsSet(g,statsFile.cIFWCKms.kmsSet1Data,-1*twoSetsOffset,variance);
		// draw second split line if defined
		if(statsFile.cIFWCKms.ciKmsTotalSets>1){
			g.setColor(new Color(233,0,6)); // red for set 2
			paintOneKmsSet(g,statsFile.cIFWCKms.kmsSet2Data,twoSetsOffset,variance);
		}
	} // end of paintKmsData
	
	public void paintMeansIncremental(Graphics g){
		int fiPosXPrev=0;
		int fiPosYPrev=0;
		cfAxisMaxY=100; // Set the maximum of Y as 100%, since all ranges converted to percents
		cfAxisMinY=0;
		// Loop for each data point in each range and calculate the percent of area, then plot
		for(int i=0;i<=statsFile.getMaxLastValueNum();i++){// maxLastValueNum is held in statsFile
			int fiNumLocs=i+3;
			float ffPercentAreaTot=0f;
			int fiAreaNum=0;
			for(int fiRangeNum=0;fiRangeNum<statsFile.getNumRanges();fiRangeNum++){
				// Ranges with fewer values drop out of both the dots and the mean at this index.
				// Each range is scaled to its own maximum here, unlike the utilisation means.
				if(i<=statsFile.getLastValueNum(fiRangeNum)){
					float ffArea=statsFile.getStats(fiRangeNum,i);
					float ffPercentArea=100f * ffArea / (float)statsFile.getMaxValueForRange(fiRangeNum);
					int fiPosX=X2PosX(fiNumLocs);
					int fiPosY=Y2PosY(ffPercentArea);
					//Draw a square for the station
					g.setColor(Color.black);
					g.drawRect(fiPosX-ciPSml/2,fiPosY-ciPSml/2,ciPSml,ciPSml);
					ffPercentAreaTot=ffPercentAreaTot+ffPercentArea;
					fiAreaNum++;
				}
			}
			float ffPercentAreaMean=ffPercentAreaTot/fiAreaNum;
			// draw a line for the mean
			int fiPosX=X2PosX(fiNumLocs);
			int fiPosY=Y2PosY(ffPercentAreaMean);
			g.setColor(Color.blue);
			// draw line from previous point
			if(i>0)g.drawLine(fiPosX,fiPosY,fiPosXPrev,fiPosYPrev);
			fiPosXPrev=fiPosX;
			fiPosYPrev=fiPosY;
		} // end of for each data point
		return;
	}
	
	//Paint data points for all ranges and a line graph of their mean
	public void paintMeansUtilisation(Graphics g){
		// Set Y axis
		cfAxisMaxY=100;
		cfAxisMinY=0;
		// Loop for each data point in each range and calculate the percent of area, then plot
		int fiCoreNum=0;
		int fiPosXPrev=0;
		int fiPosYPrev=0;
		for(int i=5;i<=(int)cfAxisMaxX-cfAxisMinX;i=i+5){
			float ffPercentAreaTot=0f;
			for(int fiRangeNum=0;fiRangeNum<statsFile.getNumRanges();fiRangeNum++){
				float ffArea=statsFile.getStats(fiRangeNum,fiCoreNum);
				// All ranges are scaled by one common maximum, so the mean line keeps their
				// relative sizes.
				float ffPercentArea=100f * ffArea / (float)statsFile.getMaxValueForAllRanges();
				ffPercentAreaTot=ffPercentAreaTot+ffPercentArea;
				int fiPosX=X2PosX(i);
				int fiPosY=Y2PosY(ffPercentArea);
				//Draw a square for the station
				g.drawRect(fiPosX-ciPSml/2,fiPosY-ciPSml/2,ciPSml,ciPSml);
			}
			float ffPercentAreaMean=ffPercentAreaTot/statsFile.getNumRanges();
			// draw a line for the mean
			int fiPosX=X2PosX(i);
			int fiPosY=Y2PosY(ffPercentAreaMean);
			// draw line from previous point
			if(fiCoreNum>0)g.drawLine(fiPosX,fiPosY,fiPosXPrev,fiPosYPrev);
			fiPosXPrev=fiPosX;
			fiPosYPrev=fiPosY;
			fiCoreNum++;
		} // end of for each data point
		return;
	}

	// Scaling the axes
	
	public int X2PosX(int aiX){
		int fiAxisPosLengthX=getWidth()-ciLeftBorder-ciRightBorder;
		double ffPosOnAxisX=(aiX)*fiAxisPosLengthX/(cfAxisMaxX-cfAxisMinX);
		int fiPosX=ciLeftBorder+(int)ffPosOnAxisX;
		return fiPosX;
	}

	public int X2PosX(float afX){
		int fiAxisPosLengthX=getWidth()-ciLeftBorder-ciRightBorder;
		double ffPosOnAxisX=(afX-cfAxisMinX)*fiAxisPosLengthX/(cfAxisMaxX-cfAxisMinX);
		int fiPosX=ciLeftBorder+(int)ffPosOnAxisX;
		return fiPosX;
	}

	/**
	 * Maps a value onto the plot height, which leaves out ciTopSpace. So cfAxisMaxY lands at
	 * ciTopBorder+ciTopSpace, the same row as ciAxisMaxPosY. Example: height 400, borders 50 and
	 * 50 and top space 10 give 290 pixels. On a 0 to 100 axis the value 50 is 145 pixels up, at
	 * row 400-50-145 = 205.
	 */
	public int Y2PosY(double afY){
		int fiAxisPosLengthY=getHeight()-ciTopBorder-ciBottomBorder-ciTopSpace;
		double ffPosOnAxisY=(afY-cfAxisMinY)*fiAxisPosLengthY/(cfAxisMaxY-cfAxisMinY);
		int fiPosOnAxisY=(int)ffPosOnAxisY;
		int fiPosY=getHeight()-ciBottomBorder-fiPosOnAxisY;
		return fiPosY;
	}

	/**
	 * Inverse of Y2PosY, with the offset cut to whole pixels. For the same 400-pixel panel and 0
	 * to 100 axis, row 205 is 145 of 290 pixels up, which gives 50.
	 */
	public double PosY2Y(float afPosY){ // get the corresponding y axis value for this y position
		int fiAxisPosLengthY=getHeight()-ciTopBorder-ciBottomBorder-ciTopSpace;
		int fiPosOnAxisY=(int)(getHeight()-afPosY-ciBottomBorder);
		double ffY=cfAxisMinY+(((float)fiPosOnAxisY/fiAxisPosLengthY)*(cfAxisMaxY-cfAxisMinY));
		return ffY;
	}
	
	public double PosX2X(float afPosX){ // get the corresponding x axis value for this x position
		int fiAxisPosLengthX=getWidth()-ciLeftBorder-ciRightBorder;
		int fiPosOnAxisX=(int)(afPosX-ciLeftBorder);
		double ffX=cfAxisMinX+(((float)fiPosOnAxisX/fiAxisPosLengthX)*(cfAxisMaxX-cfAxisMinX));
		return ffX;
	}
	
	// Mouse tip for point
	
	public void chartMouseMoved(MouseEvent e) { // post the y value of the mouse location
		Point fCursorLocation=e.getPoint(); // this gives location of mouse pointer relative to this panel
		String fSTipText="";
		// Only these types get tip text; for the others it stays empty.
		if(statsFile.csFileTypeChosen.equals("utilisation") || statsFile.csFileTypeChosen.equals("incremental")){
			fSTipText+=" y="+Err.roundDecimalPlacesAuto(PosY2Y((float)fCursorLocation.getY()),1);			
		} else if(statsFile.csFileTypeChosen.equals("interloc")){
			double fdSecs=PosX2X((float)fCursorLocation.getX()); // get the x date/time at this position
			// The "~" between the two parts of the time string becomes a space in the tip.
			String fSTimeString=(String)mainFrame.inFileWithCoords.createTimeStringFromSecs1970Short(fdSecs,cfAxisMaxX-cfAxisMinX);
			fSTipText+="x="+fSTimeString.replace("~"," ")+" y="+Err.roundDecimalPlacesAuto(PosY2Y((float)fCursorLocation.getY()),1);			
		} else if(statsFile.csFileTypeChosen.equals("autocorr")){ // for autocorrelation scans
			fSTipText+="x="+Err.roundDecimalPlacesAuto(PosX2X((float)fCursorLocation.getX()),1)+" y="+Err.roundDecimalPlacesAuto(PosY2Y((float)fCursorLocation.getY()),1);			
		}
		setToolTipText(fSTipText);
		return; 
	} // end of ChartPanel.chartMouseMoved

	// Colour lines and data points
	
	public void setElementColour(Graphics g, int aiShapeNum, int aiLocNum){
		int fiColourOption=mainFrame.mapPanel.lineColourComboBox.getSelectedIndex();
		boolean fbRowSelected=mainFrame.rangeDataPanel.isElementSelectedInTableRanges(aiShapeNum);

		switch(fiColourOption){
			case 0: if(fbRowSelected){g.setColor(Color.blue);} else {g.setColor(Color.black);}break;// by item in range list, selected or not
			case 1: g.setColor(Color.black);break;// black
			case 2: g.setColor(Color.lightGray);break;// grey
			case 3: 	// by sex or label
				int fiSex=mainFrame.inFileWithCoords.getLabelSexIndex(aiShapeNum);
				if(fiSex==0){
					g.setColor(Color.black);
				} else if(fiSex==1){
					g.setColor(Color.blue);
				} else if(fiSex==2){ 
					g.setColor(Color.red);
				} else {
					g.setColor(Colour.getDefaultColour0to12(fiSex));
				}
				break;
			case 4: 	// by sex or label
				fiSex=mainFrame.inFileWithCoords.getLabelSexIndex(aiShapeNum);
				if(fiSex==0){
					g.setColor(Color.lightGray);
				} else if(fiSex==1){
					g.setColor(Color.cyan);
				} else if(fiSex==2){ 
					g.setColor(Color.pink);
				} else {
					g.setColor(Colour.getDefaultColour0to12(fiSex));
				}
				break;
			case 5: // by range
				// Fewer than 8 ranges use the smaller palette.
				if(mainFrame.inFileWithCoords.ciNumRangesInFile<8){
					g.setColor(Colour.getDefaultColour0to6(mainFrame.inFileWithCoords.getRangeNumForEdges(aiShapeNum)));
				} else {
					g.setColor(Colour.getDefaultColour0to12(mainFrame.inFileWithCoords.getRangeNumForEdges(aiShapeNum)));
				}
				break;
			case 6: // by age
				int fiAge=mainFrame.inFileWithCoords.getLabelAgeIndex(aiShapeNum);
				int fiNumAgeLabels=mainFrame.inFileWithCoords.ciNumAgeLabels;
				// Palette size follows the number of age labels: under 4, under 7, or 7 and up.
				if(fiNumAgeLabels<4){
					g.setColor(Colour.getDefaultColour0to3(fiAge));
				} else if (fiNumAgeLabels<7){
					g.setColor(Colour.getDefaultColour0to6(fiAge));
				} else { // 7+
					g.setColor(Colour.getDefaultColour0to12(fiAge));
				}
				break;
			case 7: 
				int fiMonth=mainFrame.inFileWithCoords.getLabelMonth(aiShapeNum);
				g.setColor(Colour.getDefaultColour0to12(fiMonth));
				break;
			case 8: 
				int fiYear=mainFrame.inFileWithCoords.getLabelYear(aiShapeNum);
				g.setColor(Colour.getDefaultColour0to12(fiYear));
				break;
			default:  // by LAVs
				int fiLAVNum=fiColourOption;
				// The LAV entries come last in the combo box, so subtracting the fixed items maps
				// the index onto a LAV index. Example: 12 items with 3 LAVs maps index 9 to 0 and
				// index 11 to 2.
				fiLAVNum=fiLAVNum+mainFrame.inFileWithCoords.ciNumLAVs-mainFrame.mapPanel.lineColourComboBox.getItemCount(); // map the combo box index onto the LAV index
				int fiLAV=(int)mainFrame.inFileWithCoords.getLAV(aiShapeNum, aiLocNum, fiLAVNum); // get LabelAndValues for point
				// check if this is a special case
				if(mainFrame.inFileWithCoords.cs_LAVLabels[fiLAVNum].indexOf("MO")!=-1 && !mainFrame.inFileWithCoords.cs_LAVLabels[fiLAVNum].equals("MO")){
					int fiMO=mainFrame.inFileWithCoords.readMOFromLQVs(aiShapeNum,aiLocNum);
					g.setColor(Colour.getDefaultColour0to12(fiMO));
				} else if(mainFrame.inFileWithCoords.cs_LAVLabels[fiLAVNum].equals("MO")){
					g.setColor(Colour.getDefaultColour0to12(fiLAV));
				} else if(mainFrame.inFileWithCoords.cs_LAVLabels[fiLAVNum].indexOf("HH")!=-1 && !mainFrame.inFileWithCoords.cs_LAVLabels[fiLAVNum].equals("HH")){
					int fiHH=mainFrame.inFileWithCoords.readHHFromLQVs(aiShapeNum,aiLocNum);
					g.setColor(Colour.getDefaultColour0to24(fiHH));
				} else {
					g.setColor(Colour.getDefaultColour0to12(fiLAV));
				}
				break; 
		}
		return;
	}
	
	// Number of digits after the decimal point in the string form of the number
	private int decimalPlaces(double number){
		// Counts characters after the last "." in String.valueOf: 0.25 gives 2, 5.0 gives 1.
		String[] s = String.valueOf(number).split("\\.");
		return s[s.length-1].length();
	}
	
	// String of the given number of '0' characters
	private String zeros(int number) {
		// Builds the zero run for DecimalFormat patterns such as "0.00".
		char[] fill = new char[number];
		Arrays.fill(fill, '0');
		return new String(fill);
	}

	// Instance variable definitions
	
	int ciLeftBorder=50;
	int ciRightBorder=25;
	int ciTopBorder=50; // includes space for chart title
	int ciBottomBorder=50; // excludes space for title
	int ciTopSpace=10; // ensures the top of the chart is shown
	/**
	 * The axis value ranges are set by paintAxes on every paint and read by the scaling methods,
	 * the data painters and the tooltip.
	 */
	double cfAxisMinX=0;
	double cfAxisMaxX=0;
	double cfAxisMinY=0;
	double cfAxisMaxY=0;
	int ciAxisOriginPosX=0;
	int ciAxisOriginPosY=0;
	int ciAxisMaxPosX=0;
	int ciAxisMaxPosY=0;
	int ciPSml=6; // the small area symbol size
	int ciRangeNum=0; // this range number (also stored in ranges table)
	String csRangeID="0"; // the id of the range to print for 
	/**
	 * Stay -1 until a row is selected while RADA data is present.
	 */
	int ciRadaHabitatId=-1;
	int ciRadaCoreId=-1;
	// stats file currently displayed
	StatsFile statsFile=new StatsFile();
	MainFrame mainFrame;

	/**
	 * Read by getOptimumDivisionValue for Y axes as well as X.
	 */
	int ciMinimumXDivisionPixels=20; // minimum pixels between divisions on x axis
}
