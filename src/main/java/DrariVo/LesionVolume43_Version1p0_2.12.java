package DrariVo;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LesionVolume43_Version1p0_2 extends JFrame implements WindowListener {
		
	static JScrollPane middleScrollPane = new JScrollPane();
	static JScrollPane rightScrollPane = new JScrollPane();
	
	ProjectData myProjectData = new ProjectData(1,1,1,1);
	SectionData currentSectionData = new SectionData(1,1);
	LR_DivideMiddlePanel lr_divideMiddlePanel = new LR_DivideMiddlePanel();
	LR_DivideRightSidePanel lr_DivideRightSidePanel = new LR_DivideRightSidePanel();
	MyMethods myMethods = new MyMethods();
	
	
		private class LR_DivideMiddlePanel extends JPanel implements MouseListener, MouseMotionListener {
			//Integers used for whichever image the user is working on
			int subject=0, section=0; //index numbers		
			//Images to be displayed for this section	
			BufferedImage LR_LinesImage = new BufferedImage(2000,2000,BufferedImage.TYPE_INT_RGB);
			BufferedImage LR_ResultsImage = new BufferedImage(2000,2000,BufferedImage.TYPE_INT_RGB);

			public LR_DivideMiddlePanel() {
				//To get mouse input
				addMouseListener(this);	
				addMouseMotionListener(this);
			}			

			//mouseClicked needed 
			public void mouseClicked(MouseEvent event) {
				if (event.getButton() == MouseEvent.BUTTON1) { //draw a point
					newDrawPoint(event.getPoint());
				} //end if left button was pressed.
				// Right click rebuilds both images so the detected areas reflect the lines drawn
				// so far.
				if (event.getButton() == MouseEvent.BUTTON3) { //update image
					lr_divideMiddlePanel.generateLR_LinesImage();
					lr_divideMiddlePanel.generateLR_AreasImage();
					lr_divideMiddlePanel.repaint();
				} //end if right button was pressed
			} //end mouseClicked

			public void mouseDragged(MouseEvent event) {
				// Each drag event adds a point joined to the last one, so a drag gives a
				// continuous stroke.
				newDrawPoint(event.getPoint());
			}//end mouseDragged

			public void mouseMoved(MouseEvent event) { }
			public void mousePressed(MouseEvent event) { }
			public void mouseReleased(MouseEvent event) { }
			public void mouseEntered(MouseEvent event) { }
			public void mouseExited(MouseEvent event) { }

			public void whenClickedInTree(int currentSubject, int currentSection) {
				myMethods.setWaitCursor();
				subject = currentSubject;
				section = currentSection;
				currentSectionData = myMethods.readSectionData(subject,section);			
				generateLR_LinesImage();
				generateLR_AreasImage();

				
				//Add panels to the Scroll Panes
				rightScrollPane.getViewport().add(lr_DivideRightSidePanel);
				middleScrollPane.getViewport().add(lr_divideMiddlePanel);				
				// Room for the two images stacked plus 100 pixels; paint() resets this to the
				// zoomed size.
				lr_divideMiddlePanel.setPreferredSize(new Dimension(LR_LinesImage.getWidth(),2*LR_LinesImage.getHeight()+100));

				myMethods.setCustomCursor();

			} //end of whenClickedInTree()

			public void whenLeftInTree() {
				myMethods.setWaitCursor();

				// Regenerate areas before saving so the stored pixel counts match the latest
				// lines.
				generateLR_AreasImage();
				//save changes;
				myMethods.saveSectionData(subject,section,currentSectionData);
				myMethods.updateSectionResultsObject(subject,section);
				myMethods.analyzeSubject(subject);

				myMethods.setCustomCursor();
			} //end of whenLeftInTree()

			public void newDrawPoint(Point newPoint) {
				//Convert coordinates of new point
				newPoint.x = 100*newPoint.x/myProjectData.zoomFactor;
				newPoint.y = 100*newPoint.y/myProjectData.zoomFactor;
				// A segment needs two points, so a point only draws when a start point already
				// exists; otherwise the else branch just records it as the start.
				if (newPoint.x < LR_LinesImage.getWidth() && newPoint.y < LR_LinesImage.getHeight()
						&& newPoint.x > -1 && newPoint.y > -1 && currentSectionData.lrHaveStartPoint) {//must have a previous point
					//Change previous point to current point; Create new current point.
					currentSectionData.lrPreviousPoint = currentSectionData.lrCurrentPoint;
					currentSectionData.lrCurrentPoint = newPoint;
					//draw line between new current point and previous point
					currentSectionData.lrDividePixels = myMethods.drawLineBoolean(currentSectionData.lrDividePixels,currentSectionData.lrPreviousPoint,
							currentSectionData.lrCurrentPoint);
					//Create new boolean array with line pixels thicker if desired.
					boolean[][] linePixels = myMethods.widenLine(currentSectionData.lrDividePixels,myProjectData.lineWidth);
					// The whole lrDividePixels array is widened and painted each time, so earlier
					// strokes are repainted along with the new segment.
					myMethods.changePixelsInImage(LR_LinesImage, linePixels, myProjectData.lineColor);
					//To make these repaint
					repaint();
					revalidate();
				} //end if all inside & existing currentPoint
				else if (newPoint.x < LR_LinesImage.getWidth() && newPoint.y < LR_LinesImage.getHeight()
						&& newPoint.x > -1 && newPoint.y > -1) {//inside, but no current point
					//Change previous point to current point first point.
					currentSectionData.lrPreviousPoint = newPoint;
					currentSectionData.lrCurrentPoint = newPoint;
					currentSectionData.lrHaveStartPoint = true;
				}
			}//end newDrawPoint
			
			public void clearLines() {
				// Dropping the start point makes the next click begin a new stroke instead of
				// joining the cleared one.
				currentSectionData.lrHaveStartPoint = false;
				// Loops over image width and height, so lrDividePixels must be at least that size
				// and is indexed [x][y].
				for (int i=0; i < LR_LinesImage.getWidth(); i++) {
					for (int j=0; j < LR_LinesImage.getHeight(); j++) {
						currentSectionData.lrDividePixels[i][j] = false;						
					}
				}
				lr_divideMiddlePanel.generateLR_LinesImage();	
				lr_divideMiddlePanel.generateLR_AreasImage();	
				repaint();
			}

			public void generateLR_LinesImage() {
				//Need to create a new BufferedImage to use
				try {
					//Read the original image for this section
					File adjustedImageFile = new File(myMethods.getOriginalImageFileName(subject,section));
					// If the read fails, the previous LR_LinesImage stays and is drawn over again.
					LR_LinesImage = ImageIO.read(adjustedImageFile);
				} catch (IOException error) {	
				}
				//Add the user's background and tissue markings
				myMethods.changePixelsInImage(LR_LinesImage,currentSectionData.markedAsBackground,
						myProjectData.addBackgroundColor);
				myMethods.changePixelsInImage(LR_LinesImage,currentSectionData.markedAsTissue,
						myProjectData.addTissueColor);
    			//Create new boolean array with line pixels thicker if desired.
				boolean[][] linePixels = myMethods.widenLine(currentSectionData.lrDividePixels,myProjectData.lineWidth);
				myMethods.changePixelsInImage(LR_LinesImage, linePixels, myProjectData.lineColor);
			}

			public void generateLR_AreasImage() {
				//Need to create a new BufferedImage to use
				try {
					//Read the original image for this section
					File adjustedImageFile = new File(myMethods.getOriginalImageFileName(subject,section));
					LR_ResultsImage = ImageIO.read(adjustedImageFile);
				} catch (IOException error) {	
				}
					
				//Get the tissue pixels (original NOT changed with user input)
				boolean[][] tissuePixels = myMethods.getTissuePixels(LR_ResultsImage);
				//Get the largest object, presumed to be brain
				boolean[][] tissuePixelsLargest = myMethods.newGetLargestTissueObject(tissuePixels);
				//find outline and start position for filling inside
				boolean[][] outline = myMethods.findOutline(tissuePixelsLargest,LR_ResultsImage.getWidth(),LR_ResultsImage.getHeight());
				Point startPosition = myMethods.findStartPositionFromOutline(outline);	
				//Now fill inside; this is tissue (includes ventricles)
				boolean[][] fullTissuePixels = myMethods.newFillInside(outline,startPosition);
				//find only those that are ventricle pixels
				boolean[][] ventriclePixels = myMethods.getVentriclePixels(tissuePixels,fullTissuePixels);
				
				//Get the boolean array that is left; this is from drawing the lines
				boolean[][] isLeft = myMethods.isLeftFromArray(currentSectionData.lrDividePixels);

				//Now paint regular image with user input
				myMethods.changePixelsInImage(LR_ResultsImage,currentSectionData.markedAsBackground,
						myProjectData.addBackgroundColor);
				myMethods.changePixelsInImage(LR_ResultsImage,currentSectionData.markedAsTissue,
						myProjectData.addTissueColor);
				//This makes it possible to actually change pixels in image
				WritableRaster raster2 = LR_ResultsImage.getRaster();
				int leftTissuePixels = 0, rightTissuePixels=0, leftVentriclePixels=0, rightVentriclePixels=0;
				int[] yellowArray = {255,255,0};
				int[] redArray = {255,0,0};
				int[] blueArray = {0,0,255};
				int[] greenArray = {0,255,0};
				//Now paint over the image with all of these tissue and ventricle pixels
				for (int i=0; i<LR_ResultsImage.getWidth(); i++) {
					for (int j=0; j<LR_ResultsImage.getHeight(); j++) {	
						if (tissuePixels[i][j] && isLeft[i][j]) {
							raster2.setPixel(i,j,redArray);
							leftTissuePixels++;
						}
						if (tissuePixels[i][j] && ! isLeft[i][j]) {
							raster2.setPixel(i,j,yellowArray);
							rightTissuePixels++;
						}
						if (ventriclePixels[i][j] && isLeft[i][j]) {
							raster2.setPixel(i,j,blueArray);
							leftVentriclePixels++;
						}
						if (ventriclePixels[i][j] && ! isLeft[i][j]) {
							raster2.setPixel(i,j,greenArray);
							rightVentriclePixels++;
						}
					} //end loop over j; number of rows
				} //end loop over i; number of columns
				
				//Now save the pixel counts into the project data
				myProjectData.numberOfTissuePixelsLeft[subject][section] = leftTissuePixels;
				myProjectData.numberOfTissuePixelsRight[subject][section] = rightTissuePixels;
				myProjectData.numberOfVentriclePixelsLeft[subject][section] = leftVentriclePixels;
				myProjectData.numberOfVentriclePixelsRight[subject][section] = rightVentriclePixels;
			
			} //end generateLR_AreasImage()

			@Override
			public void paint(Graphics g) {
				super.paint(g);
				int intTemp = 0, intTemp2 = 0;
				//To get actual images
				intTemp = LR_LinesImage.getWidth();
				intTemp2 = LR_LinesImage.getHeight();
                //To get images at current zoom factor
				intTemp = intTemp*myProjectData.zoomFactor/100;
				intTemp2 = intTemp2*myProjectData.zoomFactor/100;
				// Extra 300 pixels of width leaves space for the labels to the right of the
				// images.
				lr_divideMiddlePanel.setPreferredSize(new Dimension(intTemp+300,2*intTemp2));
				g.drawString("Draw line here",intTemp+10,15);
				g.drawImage(LR_LinesImage,0,0,intTemp,intTemp2,this);
				g.drawString("Detected areas",intTemp+10,intTemp2+15);
				g.drawImage(LR_ResultsImage,0,intTemp2,intTemp,intTemp2,this);
				//To make these repaint
				revalidate();
			} //end paint()
		} //end of private class LR_DivideMiddlePanel()
		
	public class LR_DivideRightSidePanel extends JPanel implements ActionListener {
		JLabel info1Label = new JLabel("Left click or drag to draw outline");
		JLabel info1Label2 = new JLabel("Right click to update detected areas");
		JButton clearLinesButton = new JButton("Clear Lines");
		JButton updateSectionButton;
	
		//Constructor method
		public LR_DivideRightSidePanel() {
			clearLinesButton.addActionListener(this);
			//Initialize
			updateSectionButton = new JButton("Update Section");
			updateSectionButton.addActionListener(this);

			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();		
			//Add various Components to the panel
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.insets = new Insets(10,5,5,5);
			c.anchor = GridBagConstraints.PAGE_START;
			add(info1Label,c);
			c.gridy++;
			c.insets = new Insets(5,5,5,5);
			add(info1Label2,c);
			c.gridy++;
			c.insets = new Insets(20,5,5,5);
			add(clearLinesButton,c);
			c.insets = new Insets(5,5,5,5);
			// weighty on the last row takes the spare height, keeping the components at the top of
			// the panel.
			c.gridy++; c.weighty = 1.0;
			add(updateSectionButton,c);

		} //end of Constructor method

		//actionPerformed required by ActionListener
		public void actionPerformed(ActionEvent e) {
			if (e.getSource()==clearLinesButton) {
				lr_divideMiddlePanel.clearLines();
			}
			if (e.getSource()==updateSectionButton) {
				lr_divideMiddlePanel.generateLR_LinesImage();
				lr_divideMiddlePanel.generateLR_AreasImage();
				lr_divideMiddlePanel.repaint();
			}
		} //end actionPerformed required by ActionListener

	} //end of class LR_DivideRightSidePanel()

}
