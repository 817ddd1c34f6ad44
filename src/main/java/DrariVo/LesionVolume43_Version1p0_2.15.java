package DrariVo;

import java.awt.Point;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import javax.swing.JFrame;

@SuppressWarnings("serial")
public class LesionVolume43_Version1p0_2 extends JFrame implements WindowListener {
	ProjectData myProjectData = new ProjectData(1, 1, 1, 1);
	SectionData currentSectionData = new SectionData(1, 1);
	MyMethods myMethods = new MyMethods();

	/**
	 * These methods are used to communicate with the main
	 * segmentation methods that are then used to process the data. 
	 */
	public class MyMethods {
	
		/**
		 * This analyzes one single subject: the volumes of tissue, ventricles and
		 * subregions are integrated over all pairs of neighbouring existing sections.
		 */
	
		public void analyzeSubject(int subject){
			double area1=0, area2=0, distance=0, sliceVolume=0;
			double tissueVolume =0, tissueVolumeLeft =0, tissueVolumeRight =0;
			double ventricleVolume =0, ventricleVolumeLeft =0, ventricleVolumeRight =0;
			double[] udaVolume = new double[myProjectData.numberOfUDA];
			for (int udaCounter=0; udaCounter<myProjectData.numberOfUDA; udaCounter++) udaVolume[udaCounter]=0;
			// Volumes use the trapezoid rule between neighbouring levels, and a pair counts only
			// if both sections exist; a missing section drops both intervals next to it, so
			// nothing is bridged across the gap.
			for (int j=0; j<myProjectData.numberOfLevels-1; j++){
				if (myProjectData.sectionExists[subject][j] && myProjectData.sectionExists[subject][j+1]){
					distance = myProjectData.bregmaLevels[subject][j+1]-myProjectData.bregmaLevels[subject][j];
					// abs makes the result independent of whether the bregma levels ascend or
					// descend.
					distance = Math.abs(distance);
					// Section files are read only for the UDA pixel counts; tissue and ventricle
					// counts come from the project arrays.
					SectionData firstSectionData = myMethods.readSectionData(subject, j);
					SectionData secondSectionData = myMethods.readSectionData(subject, j+1);
				
					
					area1 =      myProjectData.numberOfTissuePixels[subject][j]      /myProjectData.conversionFactor;
					area2 =      myProjectData.numberOfTissuePixels[subject][j+1]    /myProjectData.conversionFactor;
					// e.g. areas 10 and 14 with a distance of 0.5 give 0.5*(10+14)/2 = 6.
					sliceVolume =distance*(area1+area2)/2;
					tissueVolume+=sliceVolume;
					
					area1 =      myProjectData.numberOfTissuePixelsLeft[subject][j]      /myProjectData.conversionFactor;
					area2 =      myProjectData.numberOfTissuePixelsLeft[subject][j+1]    /myProjectData.conversionFactor;
					sliceVolume =distance*(area1+area2)/2;
					tissueVolumeLeft+=sliceVolume;
					
					area1 =      myProjectData.numberOfTissuePixelsRight[subject][j]      /myProjectData.conversionFactor;
					area2 =      myProjectData.numberOfTissuePixelsRight[subject][j+1]    /myProjectData.conversionFactor;
					sliceVolume =distance*(area1+area2)/2;
					tissueVolumeRight+=sliceVolume;
					
					// -------------------- VENTRICLES  ------------------
					area1 =      myProjectData.numberOfVentriclePixels[subject][j]      /myProjectData.conversionFactor;
					area2 =      myProjectData.numberOfVentriclePixels[subject][j+1]    /myProjectData.conversionFactor;
					sliceVolume =distance*(area1+area2)/2;
					ventricleVolume+=sliceVolume;
					
					area1 =      myProjectData.numberOfVentriclePixelsLeft[subject][j]      /myProjectData.conversionFactor;
					area2 =      myProjectData.numberOfVentriclePixelsLeft[subject][j+1]    /myProjectData.conversionFactor;
					sliceVolume =distance*(area1+area2)/2;
					ventricleVolumeLeft+=sliceVolume;
					
					area1 =      myProjectData.numberOfVentriclePixelsRight[subject][j]      /myProjectData.conversionFactor;
					area2 =      myProjectData.numberOfVentriclePixelsRight[subject][j+1]    /myProjectData.conversionFactor;
					sliceVolume =distance*(area1+area2)/2;
					ventricleVolumeRight+=sliceVolume;
					
					for (int udaCounter=0; udaCounter<myProjectData.numberOfUDA; udaCounter++){
						area1 = firstSectionData.numberOfUdaPixels[udaCounter] /myProjectData.conversionFactor;
						area2 = secondSectionData.numberOfUdaPixels[udaCounter]/myProjectData.conversionFactor;
						sliceVolume =distance*(area1+area2)/2;
						udaVolume[udaCounter]+=sliceVolume;
					}
				}
			}
		
			myProjectData.tissueVolume[subject] 	= tissueVolume;
			myProjectData.tissueVolumeLeft[subject] 	= tissueVolumeLeft;
			myProjectData.tissueVolumeRight[subject] 	= tissueVolumeRight;
			myProjectData.ventricleVolume[subject] 	= ventricleVolume;
			myProjectData.ventricleVolumeLeft[subject] 	= ventricleVolumeLeft;
			myProjectData.ventricleVolumeRight[subject] 	= ventricleVolumeRight;	
		
			for (int udaCounter=0; udaCounter<myProjectData.numberOfUDA; udaCounter++) myProjectData.udaVolume[subject][udaCounter] = udaVolume[udaCounter];
		}
		
		/**
		 * analyzes the color to determine the presence of tissue.
		 * @param color complete color information for a single pixel.
		 * @return true if the pixel counts as tissue.
		 */
		public boolean pixelIsTissue(int[] color){
			boolean isTissue = true;
	    	// This test has to come before the ratio test, which would otherwise divide by zero on
	    	// a black pixel.
	    	if ((color[0]+color[1]+color[2])==0)isTissue = false; //this is a black pixel -> background
	    	else    	if (100*(color[0]+color[2])/(color[0]+color[1]+color[2])<currentSectionData.colorTreshold)
	    		isTissue = false;
	    	// Applied after the ratio test, so a dark pixel is rejected even when its color ratio
	    	// passes.
	    	if ((color[0]+color[1]+color[2])<currentSectionData.intensityTreshold) isTissue = false;
			return isTissue;
		}
		/**
		 * calls the method pixelIsTissue for every pixels and stores that information as a boolean array.
		 * Pixels marked by hand as background or tissue, and a border of 3 pixels, override the color test.
		 * @param inputImage
		 * @return boolean array with all pixels and their stains status.
		 */
		public boolean[][] getTissuePixels(BufferedImage inputImage){
			boolean[][] tissuePixels = new boolean[inputImage.getWidth()][inputImage.getHeight()];
			int color[] = new int[3];
			Raster myRaster = inputImage.getRaster();
			for (int i=0; i<inputImage.getWidth(); i++)
				for (int j=0; j<inputImage.getHeight(); j++)  {
		    		// The same color array is passed in and filled again for each pixel instead of
		    		// allocating a new one.
		    		color = myRaster.getPixel(i, j, color);
					tissuePixels[i][j] = pixelIsTissue(color);
			    	// Order matters: a pixel marked both as background and as tissue ends up as
			    	// tissue, because the tissue mark is applied second.
			    	if (currentSectionData.markedAsBackground[i][j]) tissuePixels[i][j] = false;
			    	if (currentSectionData.markedAsTissue[i][j]) tissuePixels[i][j]     = true;
			    	// The 3-pixel frame is cleared after the hand marks, so it overrides them too;
			    	// findOutline and pixelIsNewOutline read and write at ±1 of object and outline
			    	// pixels without bounds checks, so tissue must stay off the outer edge for
			    	// those indexes to remain inside the array.
			    	if (i<3 || i>inputImage.getWidth()-4 || j<3 || j>inputImage.getHeight()-4) tissuePixels[i][j] = false;
				}
			// With no tissue at all, a single pixel is set at (3,3), the first position inside the
			// frame, so the later object and outline steps always have one pixel to work from.
			if (myMethods.countPixels(tissuePixels)==0) 		tissuePixels[3][3]     = true;
			return tissuePixels;
		}
		
		/**
		 * finds the largest tissue object in the picture and returns a boolean array with its pixels.
		 * @param tissuePixels boolean array with information about each pixel
		 * @return
		 */
		public boolean[][] newGetLargestTissueObject(boolean[][] tissuePixels){
			int width   = tissuePixels.length;
			int height  = tissuePixels[0].length;
		    int numberOfTissuePixels=countObjectSize(tissuePixels, width, height);
			int x=0, y=0;
			int sizeOfLargestObject=0, currentObjectSize=0;
			boolean[][] largestObject = new boolean[width][height];
			boolean[][] currentObject = new boolean[width][height];
			boolean[][] partOfAnObject= new boolean[width][height];
			for (int i=0; i<width; i++)
				for (int j=0; j<height; j++){
					largestObject[i][j]  = false;
					currentObject[i][j]  = false;
					partOfAnObject[i][j] = false;
				}
			// search the right half first; stop as soon as an object holds more than half of all tissue pixels
			for (x=width/2; x<width; x++){
				for (y=0; y<height; y++) 
				if (!partOfAnObject[x][y] && tissuePixels[x][y]){ // whole nonempty regions where we have not been already
					currentObject = newFillObject(tissuePixels, currentObject, new Point(x, y));
					currentObjectSize = countObjectSize(currentObject, width, height);		
					for (int i=0; i<width; i++)for (int j=0; j<height; j++) if (currentObject[i][j]) partOfAnObject[i][j] = true; // set the parts as previously used
					
					if (currentObjectSize>sizeOfLargestObject){
						sizeOfLargestObject = currentObjectSize;
						// The values are copied because currentObject is cleared and refilled by
						// newFillObject for every new object.
						for (int i=0; i<width; i++)for (int j=0; j<height; j++) largestObject[i][j] = currentObject[i][j];
						// Once an object holds more than half of all tissue pixels plus 5, no
						// other object can be larger, so the search stops; e.g. 1000 tissue pixels
						// gives a limit of 505.
						if (sizeOfLargestObject>5+numberOfTissuePixels/2) return largestObject;
					}
				}
				
			}
			for (x=0; x<width/2; x++){
				for (y=0; y<height; y++) 
				if (!partOfAnObject[x][y] && tissuePixels[x][y]){ // whole nonempty regions where we have not been already
					currentObject = newFillObject(tissuePixels, currentObject, new Point(x, y));
					currentObjectSize = countObjectSize(currentObject, width, height);		
					for (int i=0; i<width; i++)for (int j=0; j<height; j++) if (currentObject[i][j]) partOfAnObject[i][j] = true; // set the parts as previously used
					
					if (currentObjectSize>sizeOfLargestObject){
						sizeOfLargestObject = currentObjectSize;
						for (int i=0; i<width; i++)for (int j=0; j<height; j++) largestObject[i][j] = currentObject[i][j];
						if (sizeOfLargestObject>5+numberOfTissuePixels/2) return largestObject;
					}
				}
				
			}
			return largestObject;
		}
	
		
		/**
		 * fills a boolean array with the tissue pixels that are
		 * connected to the starting point.
		 * @param tissuePixels all tissue pixels
		 * @param currentObject array that is cleared and then filled
		 * @param startPosition starting point
		 * @return
		 */
		public boolean[][] newFillObject(boolean[][] tissuePixels, boolean[][] currentObject, Point startPosition){
			int width   = tissuePixels.length;
			int height  = tissuePixels[0].length;
			boolean foundMore=true;
			boolean[][] isChecked=new boolean[width][height];
			for (int x=0; x<width; x++) for (int y=0; y<height; y++){
				currentObject[x][y] = false;
				isChecked[x][y] = false;
			}
			currentObject[startPosition.x][startPosition.y] = true;// start
			// Forward and backward sweeps alternate so growth spreads in both directions within
			// one pass; isChecked makes each pixel expand its neighbours only once.
			while (foundMore){
				foundMore   = false;
				for (int x=0; x<width; x++) for (int y=0; y<height; y++)
					if (currentObject[x][y] && !isChecked[x][y]) {
						try{
							// Neighbours outside the array throw an index exception, which is
							// caught so that they are simply skipped.
							if(!currentObject[x][y-1] && tissuePixels[x][y-1]) {currentObject[x][y-1] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!currentObject[x][y+1] && tissuePixels[x][y+1]) {currentObject[x][y+1] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!currentObject[x-1][y] && tissuePixels[x-1][y]) {currentObject[x-1][y] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!currentObject[x+1][y] && tissuePixels[x+1][y]) {currentObject[x+1][y] = true; foundMore = true;}
						}catch (Exception error){}
						isChecked[x][y] = true;
					}
				if (!foundMore) return currentObject;
				foundMore=false;
				for (int x=width-1; x>=0; x--) for (int y=height-1; y>=0; y--)
					if (currentObject[x][y] && !isChecked[x][y]) {
						try{
							if(!currentObject[x][y-1] && tissuePixels[x][y-1]) {currentObject[x][y-1] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!currentObject[x][y+1] && tissuePixels[x][y+1]) {currentObject[x][y+1] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!currentObject[x-1][y] && tissuePixels[x-1][y]) {currentObject[x-1][y] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!currentObject[x+1][y] && tissuePixels[x+1][y]) {currentObject[x+1][y] = true; foundMore = true;}
						}catch (Exception error){}
						isChecked[x][y] = true;
					}
			}
			return currentObject;
		}
		
		/**
		 * counts the number of pixels in the
		 * current large object.
		 * @param currentObject to be checked
		 * @param width
		 * @param height
		 * @return size of the object
		 */
		public int countObjectSize(boolean[][] currentObject, int width, int height){
			int objectSize = 0;
			for (int i=0; i<width; i++) for (int j=0; j<height; j++) if (currentObject[i][j]) objectSize++;
			return objectSize;
		}
		
		public boolean [][] findOutline(boolean[][]objectPixels, int width, int height){
			int i=0, j=0;
			boolean[][] outlinePixels=new boolean[width][height], pixelIsChecked=new boolean[width][height];
			boolean foundEdge=false, foundMore=true;
			for (i=0; i<width; i++) for (j=0; j<height; j++){
				outlinePixels[i][j]=false;
				pixelIsChecked[i][j]=false;
			}
			for (i=0; i<width; i++ ){ 		// once from top
				foundEdge = false;
				// Each of the four scans marks the pixel just outside the first object pixel met
				// from that side; the write at j-1 (and at j+1, i-1, i+1 below) needs the object
				// to keep off the array edge.
				for (j=0; j<height; j++) if (!foundEdge) if (objectPixels[i][j]){
					outlinePixels[i][j-1] = true;
					foundEdge = true;
				}
			}
			for (i=0; i<width; i++ ){ 		// once from bottom
				foundEdge = false;
				for (j=height-1; j>-1; j--) if (!foundEdge) if (objectPixels[i][j]){
					outlinePixels[i][j+1] = true;
					foundEdge = true;
				}
			}
			for (j=0; j<height; j++ ){ 		// once from left
				foundEdge = false;
				for (i=0; i<width; i++) if (!foundEdge) if (objectPixels[i][j]){
					outlinePixels[i-1][j] = true;
					foundEdge = true;
				}
			}
			for (j=0; j<height; j++ ){ 		// once from right
				foundEdge = false;
				for (i=width-1; i>-1; i--) if (!foundEdge) if (objectPixels[i][j]){
					outlinePixels[i+1][j] = true;
					foundEdge = true;
				}
			}
			
			// grow the outline along the object until no new outline pixel is found
			foundMore   = true;
			while (foundMore){
				foundMore   = false;
				// An outline pixel grows into any free neighbour that touches both the outline and
				// the object, so the ring follows the object's boundary until it closes.
				for (i=1; i<width-1; i++) for (j=1; j<height-1; j++){
					if (outlinePixels[i][j] && !pixelIsChecked[i][j]){
						if (pixelIsNewOutline(outlinePixels, objectPixels,i+1, j)){
							outlinePixels[i+1][j] = true;
							foundMore = true;
						}
						if (pixelIsNewOutline(outlinePixels, objectPixels,i-1, j)){
							outlinePixels[i-1][j] = true;
							foundMore = true;
						}
						if (pixelIsNewOutline(outlinePixels, objectPixels, i, j+1)){
							outlinePixels[i][j+1] = true;
							foundMore = true;
						}
						if (pixelIsNewOutline(outlinePixels, objectPixels, i, j-1)){
							outlinePixels[i][j-1] = true;
							foundMore = true;
						}
						pixelIsChecked[i][j] = true;
					}
				}
			}
			return outlinePixels;
		}
		
		public boolean pixelIsNewOutline(boolean[][] outlinePixels, boolean[][] objectPixels, int i, int j){
			boolean pixelIsOutline = false, nextToOutline = false, nextToTissue=false;
			if (!outlinePixels[i][j] && !objectPixels[i][j]){
								
				if (outlinePixels[i][j+1]) nextToOutline=true;
				if (outlinePixels[i][j-1]) nextToOutline=true;
				if (outlinePixels[i+1][j]) nextToOutline=true;
				if (outlinePixels[i-1][j]) nextToOutline=true;

				if (nextToOutline){
					if (objectPixels[i][j+1]) nextToTissue=true;
					if (objectPixels[i][j-1]) nextToTissue=true;
					if (objectPixels[i+1][j]) nextToTissue=true;
					if (objectPixels[i-1][j]) nextToTissue=true;

					// Diagonal neighbours count as well, so the outline also closes around corners
					// of the object.
					if (objectPixels[i+1][j+1]) nextToTissue=true;
					if (objectPixels[i-1][j-1]) nextToTissue=true;
					if (objectPixels[i+1][j-1]) nextToTissue=true;
					if (objectPixels[i-1][j+1]) nextToTissue=true;
					
					if (nextToTissue) pixelIsOutline = true;		
					
				}
				
			}	
			return pixelIsOutline;
		}
	
	
		/**
		 * 4-connected fill of every pixel not on the outline, starting at startPoint; object
		 * pixels are not a barrier, so only the outline limits the fill, and a gap in it lets the
		 * fill spread to the whole image.
		 */
		public boolean[][] newFillInside(boolean[][] outlinePixels, Point startPoint){
			int width  = outlinePixels.length, height = outlinePixels[0].length;
			boolean foundMore=true;
			boolean[][] insidePixels =new boolean[width][height];
			for (int i=0; i<width; i++) for (int j=0; j<height; j++) insidePixels[i][j] = false;
			insidePixels[startPoint.x][startPoint.y] = true;// starting pixel
			while (foundMore){
				foundMore   = false;
				for (int x=0; x<width; x++) for (int y=0; y<height; y++)
					if (insidePixels[x][y]) {
						try{
							if(!insidePixels[x][y-1] && !outlinePixels[x][y-1]) {insidePixels[x][y-1] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!insidePixels[x][y+1] && !outlinePixels[x][y+1]) {insidePixels[x][y+1] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!insidePixels[x-1][y] && !outlinePixels[x-1][y]) {insidePixels[x-1][y] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!insidePixels[x+1][y] && !outlinePixels[x+1][y]) {insidePixels[x+1][y] = true; foundMore = true;}
						}catch (Exception error){}
					}
				if (!foundMore) return insidePixels;
				foundMore=false;
				for (int x=width-1; x>=0; x--) for (int y=height-1; y>=0; y--)
					if (insidePixels[x][y]) {
						try{
							if(!insidePixels[x][y-1] && !outlinePixels[x][y-1]) {insidePixels[x][y-1] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!insidePixels[x][y+1] && !outlinePixels[x][y+1]) {insidePixels[x][y+1] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!insidePixels[x-1][y] && !outlinePixels[x-1][y]) {insidePixels[x-1][y] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!insidePixels[x+1][y] && !outlinePixels[x+1][y]) {insidePixels[x+1][y] = true; foundMore = true;}
						}catch (Exception error){}
					}
			}
			return insidePixels;
		}
		
		public Point findStartPositionFromOutline(boolean[][] outlinePixels){
			int i, j;
			boolean foundStartPoint = false, foundEdge = false;
			Point startPoint=new Point();
			for (i=0; i<outlinePixels.length; i++){
				foundEdge=false;
				for (j=0; j<outlinePixels[0].length-1; j++){
					// Only the first outline pixel of each column is tried, because foundEdge is
					// set after the test; the first column whose top outline pixel has a
					// non-outline pixel below it wins.
					if (!foundStartPoint && !foundEdge && outlinePixels[i][j] && !outlinePixels[i][j+1]){
						startPoint.x   = i;
						startPoint.y   = j+1;
						foundStartPoint = true;
					}
				 	if (outlinePixels[i][j]) 	foundEdge = true;
				}
			}
			// Stays at (0,0) if no column qualifies.
			return startPoint;
		}
		
				
		public boolean[][] getVentriclePixels(boolean[][]tissuePixels, boolean[][]insidePixels){
			boolean[][] ventriclePixels=new boolean[tissuePixels.length][tissuePixels[0].length];
			for (int i=0; i<tissuePixels.length; i++) for (int j=0; j<tissuePixels[0].length; j++){
				// Ventricles are the pixels enclosed by the outline that are not tissue, i.e. the
				// holes inside the largest object.
				if (!tissuePixels[i][j] && insidePixels[i][j]) 	ventriclePixels[i][j] = true;
				else 											ventriclePixels[i][j] = false;
			}
			return ventriclePixels;
		}
		
	}
}
